/*
 * Response handler that forwards only MelbevikConfirmationEvent instances to the futures held by
 * its parent class. Any other event is dropped without touching the futures.
 */
package com.melbevik.socket.event.handler;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.event.MelbevikEventFutures;
import com.melbevik.socket.event.dto.MelbevikConfirmationEvent;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.SplkLoggerSSFJ;

//
// Only confirmation events are passed on to the futures; all others are ignored.
//
public class MelbevikConfirmationEventResponseHandler extends DefaultMelbevikEventResponseHandler {
  /**
   * This field hides the parent's static log, so calls made in this class are logged under this
   * class.
   */
  protected static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikConfirmationEventResponseHandler.class);

  public MelbevikConfirmationEventResponseHandler(final MelbevikEventFutures inFutures) throws SplkIllegalArgumentException {
    super(inFutures);
    try {
      log.callBegin();

    } finally {
      log.callEnd();
    }
  }

  public String toString() {
    return "MelbevikConfirmationEventResponseHandler{}";
  }

  public void handleEvent(final MelbevikEvent inEventObj) {
    // A null event fails the instanceof test and is ignored as well.
    if(inEventObj instanceof MelbevikConfirmationEvent)
      futures.setAndRemoveFuture(inEventObj);
  }
}
