package com.melbevik.util.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.NDC;

/**
 * This class is a thread that processes queued events, handing each
 * one to its process event listener.
 */
public class EventProcessingThread extends Thread
{
	/**
	 * This is the class logger
	 */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(EventProcessingThread.class);

	/**
	 * Listener for performing the actual processing of the event.
	 */
	private final IProcessEventListener listener;

	/**
	 * Blocking queue of events to be processed
	 */
	private final List<IEvent> eventQueue = new ArrayList<IEvent>();

	/**
	 * If set to true then the thread should shutdown.
	 */
	private boolean isShutdown;

	/**
	 * Static creator for a event processing thread.
	 *
	 * @param name The name of the thread.
	 * @param listener The event listener object.
	 * @return A daemon thread that has been created and started.
	 * @throws SplkIllegalArgumentException Thrown on invalid name or listener.
	 */
	public static EventProcessingThread createReceiverThread(final String name, final IProcessEventListener listener)
	throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin();
			ExceptionUtils.isNullOrEmpty(name, "Name");
			ExceptionUtils.isNull(listener, "Listener");
			log.call("Creating %s.", name);
			final EventProcessingThread eventProcessingThread = new EventProcessingThread(name, listener);
			// Must be set before start(), which otherwise throws IllegalThreadStateException. As a
			// daemon, this thread does not keep the JVM alive.
			eventProcessingThread.setDaemon(true);
			eventProcessingThread.start();
			log.call("Created %s.", name);
			return eventProcessingThread;
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Constructor.
	 *
	 * @param name the name of the thread
	 * @param listener the event processor
	 */
	public EventProcessingThread(String name, IProcessEventListener listener)
	{
		super(name);
		this.listener = listener;
	}

	/**
	 * @return if the thread has been shutdown
	 */
	public boolean isShutdown()
	{
		log.trace("Is shutdown <%b>.",isShutdown);
		return isShutdown;
	}

	/**
	 * The main thread's loop. Takes events from the queue and passes
	 * them to the listener until the thread is shut down.
	 *
	 * @see Thread#run()
	 */
	@Override
	public void run()
	{
		try
		{
			log.callBegin();
			while (!isShutdown())
			{
				IEvent socketEvent = getEventFromQueue();
				// Checked again after waking, so once shut down the thread stops even if it has
				// just taken an event.
				if (isShutdown())
				{
					break;
				}
				// Null means the wait ended on interruption, shutdown or a caught error; the loop
				// keeps going until shutdown is seen.
				if (null == socketEvent)
				{
					log.trace("Event is null.");
					continue;
				}
				listener.processEvent(socketEvent);
			}
			log.call("Thread stopped.");
		}
		finally
		{
			log.callEnd();
			// Clears this thread's log4j nested diagnostic context before the thread ends.
			NDC.remove();
		}
	}


	/**
	 * Stops this thread and wakes up any wait on the event queue.
	 */
	public synchronized void shutdown()
	{
		try
		{
			log.callBegin();
			// Set before notifying, so a woken waiter sees the flag when it re-checks the loop
			// condition.
			isShutdown = true;
			synchronized (eventQueue)
			{
				eventQueue.notifyAll();
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Submits the given event to the eventProcessingThread queue.
	 * The event is ignored if the thread has been shut down.
	 *
	 * @param socketEvent the given event
	 * @throws SplkIllegalArgumentException thrown if the event is null
	 */
	public void submit(IEvent socketEvent) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Event <%s>.", socketEvent);
			ExceptionUtils.isNull(socketEvent, "Event");
			// Events submitted after shutdown are dropped without an error.
			if (!isShutdown())
			{
				synchronized (eventQueue)
				{
					eventQueue.add(socketEvent);
					eventQueue.notifyAll();
				}
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Get event from the eventQueue, waiting until one is available.
	 *
	 * @return the next event in the eventQueue, or null on shutdown or interruption
	 */
	private IEvent getEventFromQueue()
	{
		try
		{
			log.trace("Getting event from queue.");
			IEvent socketEvent = null;
			synchronized (eventQueue)
			{
				try
				{
					do
					{
						// The queue is checked again after every wake-up, so a spurious wake-up
						// just waits again. remove(0) keeps events in arrival order.
						if (!eventQueue.isEmpty())
						{
							socketEvent = eventQueue.remove(0);
							log.call("Got event <%s>.",socketEvent);
							return socketEvent;
						}
						if (!isShutdown())
						{
							eventQueue.wait();
						}
					} while (!isShutdown());
					log.call("Is shutdown. End.");
					return null;
				}
				catch (InterruptedException e)
				{
					// wait() clears the interrupt status when it throws. The null returned here
					// lets run keep looping unless the thread is shut down.
					log.debug("%s interrupted.",getName());
				}
				return socketEvent;
			}
		}
		catch (Throwable t)
		{
			if (t instanceof OutOfMemoryError)
			{
				log.SSFJ2004(t);
			}
			else
			{
				log.debug("Caught <%s> which should not happen.",t);
			}
			return null;
		}
	}
}
