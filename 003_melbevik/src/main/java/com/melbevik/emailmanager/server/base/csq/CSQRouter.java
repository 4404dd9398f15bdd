/*
 * Worker loop run by each thread of MessageRouter's router pool. It keeps asking the router for a
 * routing task and runs it, backing off while idle, until the router is shut down.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.SplkLoggerEEM;

@SuppressWarnings("nls")
public class CSQRouter implements Runnable {
  private final static SplkLoggerEEM log = new SplkLoggerEEM(CSQRouter.class);

  private final static long SLEEP_TIME  = 100l;

  // upper bound for the idle back-off between empty polls
  private final static long MAX_SLEEP_TIME = 1000l;

  private MessageRouter                     router;

  public CSQRouter(MessageRouter router) {
    this.router = router;
  }

  public void run() {
    log.callBegin();

    long sleepTime = SLEEP_TIME;
    try {
      while (!router.isShutdown()) {
        try {
          Runnable task = router.getRoutingTask();
          // Shutdown is checked again because getRoutingTask can block on a router permit for a
          // while; after shutdown, a task obtained here is not run.
          if (router.isShutdown()) { break; }
          if (task != null) {
            task.run();
            sleepTime = SLEEP_TIME;
          } else {
            try {
              Thread.sleep(sleepTime);
            } catch (InterruptedException ie) {
              // nothing to do here, resume work on CSQS
            }

            // The back-off grows by 100 ms per empty poll: 100, 200 and so on, reaching the 1000
            // cap after nine empty polls. It resets to 100 once a task runs.
            sleepTime = Math.min(sleepTime + 100L, MAX_SLEEP_TIME);
            log.dump("Sleep time increased to <%d>.", sleepTime);
          }
        } catch (Exception e) {
          // catch everything so that the thread does not die
          log.debug("Exception occured, should not happen <%s>", e.getMessage());
          log.stack(e);
        }
      }

      log.debug("Router is shutdown, exiting thread.");
    } finally {
      log.callEnd();
    }
  }
}
