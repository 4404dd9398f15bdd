package com.melbevik.util.connection;

import com.melbevik.util.SplkLoggerSSFJ;

/**
 * Abstract base class for notification threads. This class provides an
 * interface to notify threads when work is available and also determine when
 * it is time to shutdown.
 *
 */
public abstract class AbstractNotificationThread extends Thread {
    /**
     * Log File writer.
     */
    private final SplkLoggerSSFJ log = new SplkLoggerSSFJ(AbstractNotificationThread.class);

    /**
     * Indicates if the thread is shutting down.
     */
    private boolean isShutdown = false;

    /**
     * Indicates if thread should wakeUp and run again.  Check once thread
     * attempts to go to sleep in case thread was told to wakeup at a point
     * in time he was already running (in order to avoid losing the notify).
     * Can be accessed while synchronized on this thread method.
     */
    private boolean notified = false;

    /**
     * Constructor.
     */
    public AbstractNotificationThread() {
        super();
    }

    /**
     * Sets the name of the thread.
     *
     * @param name The thread name.
     */
    public AbstractNotificationThread(String name) {
        super(name);
        log.debug("Name <%s>.", getName());
    }

    /**
     * Determine if the thread is shutting down. If so the thread should die
     * to allow the loader to terminate.
     *
     * @return True if the thread is shutting down.
     */
    public boolean isShutdown() {
        log.trace("Is shutdown <%b>.", isShutdown);
        return isShutdown;
    }

    /**
     * Shutdown the loader thread.
     */
    public synchronized void shutdown() {
        log.debug("Shutting down.");
        // The flag is set before wakeup so a waiting thread sees shutdown as soon as it returns.
        isShutdown = true;
        wakeup();
    }

    /**
     * Kick the loader thread.
     */
    public synchronized void wakeup() {
        // Recording the wakeup lets a notify that arrives while the thread is busy make the next
        // sleepForPeriod return immediately instead of being lost.
        notified = true;
        notifyAll();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"WA_NOT_IN_LOOP"},
            justification = "legacy code. caller does loop.")
    protected synchronized void sleepForPeriod(long sleepTime) {

        try {
            log.trace("Sleeping for <%d> msecs.", sleepTime);

            // if not told to wakeUp yet, then go to sleep.
            if (!notified) {
                // A sleepTime of 0 waits with no timeout; a negative value throws
                // IllegalArgumentException. The wait can also end on timeout or spuriously, so
                // callers loop and recheck isShutdown.
                wait(sleepTime);
            }

            // reset variable so loader can go back to sleep.
            notified = false;
        } catch (InterruptedException e) {
            // The interrupt ends the sleep early, and the method returns normally.
            log.dump("Received interrupt exception when sleep ended.");
        }
    }
}
