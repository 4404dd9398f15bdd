package com.melbevik.thread;

public final class ThreadUtils {
    /**
     * This is the longest sleep between isAlive checks, in milliseconds.
     */
    public static final long WAIT_FOR_THREAD_START_POLL_TIME = 50L;

    /**
     * Waits for a thread to go alive.  Polls Thread.isAlive to determine when thread is alive.
     *
     * Wraps a sleep call that might be interrupted.  Any interruption Exception is discarded and the
     * spin loop waits for the thread to go alive.
     *
     * Already alive threads return true.
     *
     * @param thread the thread to wait for
     * @param waitTimeMS how long to wait for thread to go alive, in milliseconds.
     *        A negative value waits without limit.
     * @return True if op success and thread is running, False otherwise. */
    public static boolean waitForStart(Thread thread, long waitTimeMS) {
        // A null thread returns false at once without waiting.
        if (null == thread) {
            return false;
        }

        // A negative wait means no deadline. For example, waitTimeMS 200 gives an end time 200 ms
        // from now.
        final long endTime =
            (waitTimeMS >= 0) ? System.currentTimeMillis() + waitTimeMS : Long.MAX_VALUE;

        // Never sleep longer than the whole wait. waitTimeMS 20 gives 20 ms sleeps, 200 gives 50
        // ms sleeps, and 0 gives a single check.
        final long pollTime =
            (WAIT_FOR_THREAD_START_POLL_TIME > waitTimeMS && waitTimeMS >= 0)
                ? waitTimeMS
                : WAIT_FOR_THREAD_START_POLL_TIME;

        boolean result = false;
        while (!result) {
            if (thread.isAlive()) {
                result = true;
            } else if (Thread.State.TERMINATED == thread.getState()) {
                break;
            } else {
                if (System.currentTimeMillis() >= endTime) {
                    break;
                }

                // An interrupted sleep just returns early; the loop checks again.
                ThreadUtils.sleepForPeriod(pollTime);
            }
        }

        return result;
    }

    /**
     * Sleeps for the given number of milliseconds, ignoring interruption.
     */
    public static void sleepForPeriod(long msec) {
        try {
            // The interrupted status is cleared when InterruptedException is thrown and is not
            // restored, so the caller does not see the interrupt.
            Thread.sleep(msec);
        } catch (InterruptedException ex) {
            // ignored
        }
    }

    private ThreadUtils() {
        super();
    }
}
