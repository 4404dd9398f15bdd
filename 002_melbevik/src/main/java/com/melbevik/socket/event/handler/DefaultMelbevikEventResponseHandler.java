package com.melbevik.socket.event.handler;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.event.MelbevikEventFutures;
import com.melbevik.socket.event.IMelbevikEventHandler;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.SplkLoggerSSFJ;

/**
 * The default handler just sets the contents of the passed in event to the indicated future.
 */
public class DefaultMelbevikEventResponseHandler implements IMelbevikEventHandler {
  protected static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(DefaultMelbevikEventResponseHandler.class);

  /**
   * Shared with subclasses, and set once from a checked, non-null argument.
   */
  protected final MelbevikEventFutures futures;

  /**
   * Public constructor. Event responses will be mapped into the indicated futures.
   * @param inFutures
   *            the futures to fill out when responses come back.
   * @throws SplkIllegalArgumentException
   *            bad inputs.
   */
  public DefaultMelbevikEventResponseHandler(final MelbevikEventFutures inFutures) throws SplkIllegalArgumentException {
    try {
      log.callBegin("Begin. Futures <%s>.", inFutures);

      // Checked before assignment so that handleEvent can use futures without its own null check.
      ExceptionUtils.isNull(inFutures, "Futures");
      this.futures = inFutures;
    } finally {
      log.callEnd();
    }
  }

  /**
   * Retrieve the futures this will be used for.
   * @return the futures this will be used for.
   */
  public MelbevikEventFutures getFutures() {
    return futures;
  }

  public String toString() {
    return "DefaultMelbevikEventResponseHandler{}";
  }

  public void handleEvent(MelbevikEvent inEvent) {
    // Every event is passed on, whatever its type. Subclasses override this method to filter
    // events.
    futures.setAndRemoveFuture(inEvent);
  }
}
