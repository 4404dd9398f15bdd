package com.melbevik.util;

/**
 * Class implements sleep and wake up functionality. To use this object
 * a worker thread would perform some work followed by an sleep until another thread
 * performs an action that requires the worker thread to wake up. This class contains the logic
 * and the related state to support these actions.<p>
 *
 * This class honors the contract of java.lang.Object.wait, notifyAll() so using synchronized
 * instead.
 */

public final class Blocker
{
    private final SplkLoggerSSFJ log = new SplkLoggerSSFJ(Blocker.class);
    /**
     * Set by wakeup and cleared when a sleep ends, so a wakeup that happens before the sleeper
     * reaches wait is not lost.
     */
    private boolean notified;
    private boolean isTimeout;

    /**
     * Called after sleep has finished. This method will report
     * if the sleep ended because another thread deemed it was time
     * to wake up or if the inactivity sleep ended.
     * @return True is the sleep ended naturally. False if another thread woke it up.
     */
    public synchronized boolean isTimeout()
    {
        return isTimeout;
    }

    /**
     * Reports whether another thread has requested a wake up.
     * @return True if thread was awaken. False if it hasn't been called yet.
     */
    public synchronized boolean isNotified()
    {
        return notified;
    }

    /**
     * Makes the calling thread sleep for a specified period.
     * @param msec Amount of time caller wants to sleep.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "WA_NOT_IN_LOOP", justification = "legacy code. caller does loop.")
    public synchronized void sleepForPeriod(long msec)
    {
        // A wakeup that came before this call leaves notified set, so the wait is skipped and the
        // call returns at once. Clearing the flag afterwards means one wakeup cuts short only one
        // sleep.
        try
        {
            log.trace("Sleeping for <%d> msecs.", msec);

            // use the notified state variable so that we know
            // what to do once we wake up and return from wait.
            // call wait instead of sleep so that we can wake the
            // thread up when needed.
            if (!notified)
            {
                //indicate that we are not waking up.
                isTimeout = true;

                // wait releases this monitor so wakeup can run, and returns early on its
                // notifyAll. isTimeout stays true unless wakeup cleared it in the meantime.
                this.wait(msec);

                log.trace("Returned from wait. Is timeout <%b> notified <%b>.", isTimeout, notified);
            }

            //reset notification status since we are now awake.
            notified = false;
        }
        catch (InterruptedException e)
        {
            log.dump("Received interrupt exception when sleep ended.");
        }
    }

    /**
     * Wakes up any thread sleeping on this blocker.
     */
    public synchronized void wakeup()
    {
        notified = true;
        isTimeout = false;

        log.dump("Waking blocker.");

        // Wakes every thread waiting on this blocker, not just one.
        this.notifyAll();
    }

    /**
     * Reset so that that data can be reused by another thread.
     */
    public synchronized void reset()
    {
        notified = false;
        isTimeout = false;
    }

}
