/*
 * A TimerTask that MessageRouter.start schedules every CHECK_INTERVAL milliseconds to decide
 * whether CSQs must be re-read. Each run takes a RouterState snapshot under the router's monitor
 * and asks it to compare itself with the last state and refresh times. On a positive answer it
 * calls readCSQs, which blocks until the readers finish.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.TimerTask;

public class MessageReader extends TimerTask
{
  private static final SplkLoggerEEM log = new SplkLoggerEEM(MessageReader.class);

  public static final long CHECK_INTERVAL = 1000L;
  private MessageRouter router;
  private long lastRefreshTime;
  private long lastTotalRefreshTime;
  /**
   * State from the last refresh; it is null until the first read and is passed to shouldRead as
   * the previous state.
   */
  private RouterState state;

  public MessageReader(MessageRouter router)
  {
    this.router = router;
    state = null;
    lastRefreshTime = 0L;
    lastTotalRefreshTime = 0L;
  }

  public void run()
  {
    log.callBegin();
    try 
    {
      log.trace("Checking state.", new Object[0]);
      if (this.router.isShutdown())
      {
        log.debug("Router is shutdown.", new Object[0]);
        return;
      }

      if (this.router.isConfigured())
      {
        RouterState newState;
        synchronized (this.router)
        {
          newState = new RouterState(this.router);
        }

        // Any positive result triggers a read. A result of 2 also stamps lastTotalRefreshTime,
        // which stays 0 until such a read happens.
        int shouldRead = newState.shouldRead(this.state, this.lastRefreshTime, this.lastTotalRefreshTime);
        if (shouldRead > 0)
        {
          log.debug("Refreshing CSQ Information.", new Object[0]);
          this.router.readCSQs(newState);
          log.debug("Done.", new Object[0]);
          // Updated only after readCSQs returns, so a read that throws leaves the previous state
          // and times in place.
          this.state = newState;
          this.lastRefreshTime = System.currentTimeMillis();
          if (shouldRead == 2) {
            this.lastTotalRefreshTime = this.lastRefreshTime;
          }
        }
      }
      else {
        log.debug("Router is not yet configured.", new Object[0]);
      }
    }
    finally {
      log.callEnd();
    }
  }
}
