/*
 * A one-shot result holder tagged with a sequence number. A producer calls setResult, setException
 * or cancel; each runs under the object's monitor and wakes every waiter, while consumers block in
 * get until one of them has happened. The flags are volatile, so isDone and isCancelled can be
 * read without the lock. get returns the event only after setResult, and reports cancellation or
 * failure as an ExecutionException.
 */
package com.melbevik.socket.event;

import com.melbevik.socket.event.dto.MelbevikEvent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MelbevikEventFuture implements Future<MelbevikEvent> {
    private MelbevikEvent result;
    private Throwable exception;
    private volatile boolean isCancelled = false;
    private volatile boolean isDone = false;
    private final long sequence;

    public MelbevikEventFuture(long sequence) {
        super();
        this.sequence = sequence;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public boolean isCancelled() {
        return (isCancelled);
    }

    @Override
    public boolean isDone() {
        return (isDone);
    }

    @Override
    public MelbevikEvent get() throws InterruptedException, ExecutionException {
        MelbevikEvent result = null;
        try {
            // Passing -1 takes the untimed branch, so the loop only exits once finished and the
            // TimeoutException rewrap is not expected to trigger.
            result = get(-1L, null);
            return result;
        } catch (TimeoutException e) {
            throw new ExecutionException("get timed out.", e);
        }
    }

    @Override
    public MelbevikEvent get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        MelbevikEvent result = null;
        synchronized(this) {
            long waited = 0L;
            while (!isFinished()) {
                // A zero or negative timeout waits without limit; unit is only read in the other
                // branch, so it may be null here.
                if (timeout <= 0) {
                    wait();
                } else {
                    // The remaining time is cut by the time actually spent waiting, so early
                    // wakeups shorten the next wait; with 100 ms and a first wake after 30 ms, the
                    // next wait is 70 ms.
                    long ms = unit.toMillis(timeout) - waited;
                    if (ms <= 0) {
                        break;
                    }
                    waited += waitRtnHowLong(ms);
                }
            }
            if (!isFinished()) {
                throw new TimeoutException();
            }
            // isDone is set only by setResult, so a null result still returns null here rather
            // than throwing.
            if (isDone) {
                result = this.result;
            } else {
                // Cancellation is checked before the stored cause, so a future that was cancelled
                // and later given an exception reports cancellation.
                if (isCancelled) {
                    throw new ExecutionException("Future was cancelled.", null);
                }
                if (exception != null) {
                    throw new ExecutionException("Future failed.", exception);
                }
            }

        }
        return result;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "WA_NOT_IN_LOOP", justification = "legacy code. caller does loop.")
    private long waitRtnHowLong(long ms) throws InterruptedException {
        long startWaitTime = System.currentTimeMillis();
        wait(ms);
        return System.currentTimeMillis() - startWaitTime;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("MelbevikEventFuture{");
        {
            buffer.append("sequence=").append(sequence);
            buffer.append(",isCancelled=").append(isCancelled);
            buffer.append(",isDone=").append(isDone);
            buffer.append('}');
        }
        return buffer.toString();
    }

    /**
     * @see Future#cancel(boolean)
     */
    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // On an already finished future nothing changes, and the call returns true only if it was
        // cancelled before.
        if (!isFinished()) {
            isCancelled = true;
            done();
        }
        return isCancelled;
    }

    public synchronized void setException(Throwable cause) {
        exception = cause;
        done();
    }

    public synchronized void setResult(MelbevikEvent result) {
        this.result = result;
        this.isDone = true;
        done();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NN_NAKED_NOTIFY", justification = "legacy code. changed done by caller.")
    private void done() {
        synchronized(this) {
            notifyAll();
        }
    }

    private boolean isFinished() {
        // setException sets no flag, so the non-null exception is what ends the wait after a
        // failure.
        return isDone || isCancelled || result != null || exception != null;
    }

}
