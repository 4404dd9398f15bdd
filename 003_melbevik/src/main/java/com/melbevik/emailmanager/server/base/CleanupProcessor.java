package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.cleanup.CleanupDeletedTask;
import com.melbevik.emailmanager.server.base.cleanup.CleanupHandledTask;
import com.melbevik.emailmanager.server.base.cleanup.CleanupReviewsTask;
import com.melbevik.emailmanager.server.base.cleanup.CleanupSentTask;
import com.melbevik.emailmanager.server.base.cleanup.CleanupSystemStatusTask;
import com.melbevik.emailmanager.server.base.cleanup.CleanupTask;

/**
 * Periodic cleanup processor, runs every 24 hours in a separate background thread.
 */
public class CleanupProcessor implements Runnable {
    private static final SplkLoggerEEM log = new SplkLoggerEEM(CleanupProcessor.class);

    /**
     * 1000*60*60*24 = 86,400,000 ms, which is 24 hours and fits in an int.
     */
    public static final int    CLEANUP_PERIOD = (1000*60*60*24);
    /**
     * Static instances shared by every processor, run in this order on each pass.
     */
    private static final CleanupTask[] TASKS = {
            new CleanupDeletedTask(), new CleanupHandledTask(), new CleanupSentTask(),
            new CleanupSystemStatusTask(), new CleanupReviewsTask()
    };

    private Server server;
    private volatile boolean shutdown;
    private Thread thread;

    /**
     * Constructor
     * @param server server whose messages are cleaned up
     */
    public CleanupProcessor(Server server) {
        this.server = server;
        this.shutdown = false;
        this.thread = new Thread(this, "CleanupProcessor");
    }

    /**
     * Start the cleanup thread.
     */
    public synchronized void start() {
        if (!thread.isAlive()) {
            shutdown = false;
            thread.start();
        }
    }

    /**
     * Shutdown the cleanup thread.
     */
    public synchronized void shutdown() {
        if (thread.isAlive()) {
            shutdown = true;
            thread.interrupt();
        }
    }

    /**
     * Periodic cleanup task thread.
     * 1. Checks if cleanup task needs to run by looking at configuration, i.e. cleanup enabled.
     * 2. Performs cleanup of all relevant lists when needed.
     */
    @Override
    public void run() {
        log.callBegin();
        try {
            while (!shutdown) {
                for (CleanupTask task: TASKS) {
                    // Read again for each task, so configuration changes apply from the next task.
                    Configuration config = server.getConfiguration();
                    try {
                        if (task.shouldRun(config)) task.doCleanup(server);
                    } catch (Exception e) {
                        log.debug("Unable to cleanup messages.");
                        log.stack(e);
                    }
                }

                try {
                    // An interrupt without a shutdown ends the sleep early, so all tasks run again
                    // right away.
                    Thread.sleep(CLEANUP_PERIOD);
                } catch (InterruptedException e) {
                    log.debug("Interrupted.");
                }
            }
            // Normal shutdown.
            log.debug("Shutting down.");
        } finally {
            log.callEnd();
        }
    }
}
