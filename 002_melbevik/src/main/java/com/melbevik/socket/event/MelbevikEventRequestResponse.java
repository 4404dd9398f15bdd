package com.melbevik.socket.event;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.Arg1InSetObserverFilter;
import com.melbevik.pattern.IObserverFilter;
import com.melbevik.socket.event.dto.MelbevikConfirmationEvent;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.socket.event.handler.DefaultMelbevikEventResponseHandler;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends request events through the observable and routes each notified event to the handler
 * registered for its canonical class name, or else to the default handler. Futures track the
 * sequences of requests still waiting for a response.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MelbevikEventRequestResponse
  implements IMelbevikEventObserver
{

  /** static class logger */
  protected static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikEventRequestResponse.class);

  /** store of the observable object this is observing */
  protected final MelbevikEventObservable observable;

  /** store of the filter for what events we are interested in */
  protected final IObserverFilter filter;

  /** store of the Futures that are waiting for a response to their MelbevikEvent */
  protected final MelbevikEventFutures futures;

  /** store of the default handler to be notified when no specific handler is registered for the event */
  protected IMelbevikEventHandler defaultHandler;

  /** store of the handler to be notified when there is the specific MelbevikEvent type */
  protected final Map<String, IMelbevikEventHandler> handlers;

  /**
   * @param observable the observable where registration is done for being notified
   * @throws SplkIllegalArgumentException
   */
  public MelbevikEventRequestResponse(MelbevikEventObservable observable)
    throws SplkIllegalArgumentException
  {
    // calls other constructor with default filter
    this(observable, new Arg1InSetObserverFilter(MelbevikConfirmationEvent.class.getCanonicalName()));
  }

  /**
   * Constructs by setting the observable and the default Handler.
   *
   * @param observable the observable where registration is done for being notified
   * @param filter the filter for what events this object is interested in
   * @throws SplkIllegalArgumentException
   */
  public MelbevikEventRequestResponse(MelbevikEventObservable observable, IObserverFilter filter)
    throws SplkIllegalArgumentException
  {
    try
    {
      // logger
      log.callBegin("Begin. Observable <%s> Filter <%s>.", observable, filter);

      // validate
      ExceptionUtils.isNull(observable, "Observable");
      ExceptionUtils.isNull(filter, "Filter");

      // initialize
      this.futures = new MelbevikEventFutures();
      this.handlers = new HashMap<>();
      this.observable = observable;
      this.filter = filter;
      // The default handler is given this instance's futures store. All fields are assigned before
      // the registration below, so a notification delivered right after registering finds them
      // set.
      this.defaultHandler = new DefaultMelbevikEventResponseHandler(futures);

      // register this object with the observable
      observable.addObserver(this);
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  public MelbevikEventObservable getObservable()
  {
    return observable;
  }

  /** {@inheritDoc} */
  @Override
  public IObserverFilter getFilter()
  {
    return filter;
  }

  public MelbevikEventFutures getFutures()
  {
    return futures;
  }

  public synchronized IMelbevikEventHandler getHandler(String className)
  {
    return handlers.get(className);
  }

  public synchronized IMelbevikEventHandler getDefaultHandler()
  {
    return defaultHandler;
  }

  public synchronized Map<String, IMelbevikEventHandler> getHandlers()
  {
    // This is a read-only view of the live map, so later setHandler calls show through it. Reading
    // it outside this object's lock is not synchronized.
    return Collections.unmodifiableMap(handlers);
  }

  public synchronized boolean isValidSequence(long sequence)
  {
    return futures.isValidSequence(sequence);
  }

  public synchronized MelbevikEventFuture getFuture(long sequence)
  {
    return futures.getFuture(sequence);
  }

  /**
   * Set a handler for a MelbevikEvent.
   *
   * @param className the canonical class name of the MelbevikEvent
   * @param handler the handler to be notified
   * @throws SplkIllegalArgumentException
   */
  public synchronized void setHandler(String className, IMelbevikEventHandler handler)
    throws SplkIllegalArgumentException
  {
    try
    {
      // logger
      log.callBegin("Begin. Class name <%s> Handler <%s>.", className, handler);

      // validate
      ExceptionUtils.isNullOrEmpty(className, "Class name");
      ExceptionUtils.isNull(handler, "Handler");

      // update
      handlers.put(className, handler);
      // Called after every put, so the filter's name set always covers every registered handler.
      updateFilterForHandlerEvents();
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  /**
   * Set the default handler for any MelbevikEvent when there is not handler
   * registered for it.
   *
   * @param handler the handler to be notified
   * @throws SplkIllegalArgumentException
   */
  public synchronized void setDefaultHandler(IMelbevikEventHandler handler)
    throws SplkIllegalArgumentException
  {
    try
    {
      // logger
      log.callBegin("Begin. Handler <%s>.", handler);

      // validate
      ExceptionUtils.isNull(handler, "Handler");

      // update
      defaultHandler = handler;
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  @Override
  public String toString()
  {
    final StringBuilder buffer = new StringBuilder("MelbevikEventRequestResponse{");

    buffer.append("observable=").append(observable);
    // Read through the synchronized getter because setDefaultHandler can replace the handler at
    // any time.
    buffer.append(",defaultHandler=").append(getDefaultHandler());
    buffer.append('}');

    return buffer.toString();
  }

  /**
   * Submit a request and get a future to see the response.
   *
   * @param request the request to submit to any listeners
   * @return the future where one can wait for a response
   * @throws SplkIllegalArgumentException
   * @throws SplkIllegalStateException
   */
  public MelbevikEventFuture submit(MelbevikEvent request)
    throws SplkIllegalArgumentException, SplkIllegalStateException
  {
    try
    {
      // logger
      log.callBegin("Begin. Request <%s>.", request);

      // validate
      ExceptionUtils.isNull(request, "Request");

      // always want to create a response first (newFuture will add the sequence to the list of expected responses)
      MelbevikEventFuture future = futures.newFuture(request.getSequence());

      // notify observers by sending them the event
      observable.notifyObservers(request);
      return future;
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  /**
   * Submit a request without expecting a response; just notify observers.
   *
   * @param request the request to submit to any listeners
   * @throws SplkIllegalArgumentException
   * @throws SplkIllegalStateException
   */
  public void submitNoResponse(MelbevikEvent request)
    throws SplkIllegalArgumentException, SplkIllegalStateException
  {
    // No future is created, so nothing waits on this request's sequence.
    try
    {
      // logger
      log.callBegin("Begin. Request <%s>.", request);

      // validate
      ExceptionUtils.isNull(request, "Request");

      // notify observers by sending them the event
      observable.notifyObservers(request);
    }
    finally
    {
      // logger
      log.callEnd();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onNotified(MelbevikEvent eventObj)
  {
    // look for handler based on class
    IMelbevikEventHandler handler = getHandler(eventObj.getClass().getCanonicalName());
    // The lookup key is the canonical class name, so setHandler must use that same form. eventObj
    // must not be null.
    if (null != handler)
    {
      // got a handler; tell it about the event
      handler.handleEvent(eventObj);
    }
    else
    {
      // no handler found; use default instead
      IMelbevikEventHandler theDefaultHandler = getDefaultHandler();
      // When neither a specific handler nor a default handler is set, the event is dropped.
      if (null != theDefaultHandler)
      {
        // got a default handler; tell it about the event
        theDefaultHandler.handleEvent(eventObj);
      }
    }
  }

  public synchronized void removeFuture(long sequence)
  {
    futures.removeFuture(sequence);
  }

  public synchronized void removeAllFutures()
  {
    futures.removeAllFutures();
  }

  public synchronized void updateFilterForHandlerEvents()
  {
    // Only an Arg1InSetObserverFilter is updated; any other filter keeps whatever it was given.
    if (filter instanceof Arg1InSetObserverFilter)
    {
      // get the event names that we have handlers for
      Set<String> names = new HashSet<>(handlers.keySet());

      // add in the response event name since we essentially have a handler for it but do not use a handler object for it
      names.add(MelbevikConfirmationEvent.class.getCanonicalName());

      // update filter
      Arg1InSetObserverFilter<String> argFilter = (Arg1InSetObserverFilter) filter;
      // The names are rebuilt from the handlers each time. For example, handlers for A and B give
      // {A, B, MelbevikConfirmationEvent}, whatever else the filter held before.
      argFilter.setElements(names);
    }
  }
}
