/*
 * Keeps a set of observer function objects and notifies them by handing a snapshot of the set, the
 * arguments and a function adapter to a CollectionFunctionApplier, which applies the adapter to
 * each observer. Without a notification thread the applier runs on the caller's thread, and the
 * exception it records is rethrown to the caller. With one, each notification is queued on a
 * single-thread executor and runs later, so no failure reaches the caller. Observer membership is
 * guarded by the observers collection's own monitor, while shutdown and task submission share this
 * object's monitor. After shutdown every notify call throws.
 */
package com.melbevik.pattern;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.functor.CollectionFunctionApplier;
import com.melbevik.pattern.functor.Function;
import com.melbevik.pattern.functor.Function0To10ArgsAdapter;
import com.melbevik.pattern.functor.FunctionAdapter;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***********************************************************************************************************************
 *
 * Implements observer design pattern.  When using thread, notification and observer methods are asynchronous and must
 * be shutdown or go to infinite execution.  Note that observer does not have to implement Observable interface.
 *
 ***********************************************************************************************************************/

public class Observable<T extends Function>
{
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(Observable.class);

    protected final String id;
    protected final FunctionAdapter<T> adapter;
    protected final boolean isUsingNotificationThread;
    protected final Collection<T> observers;

    protected ExecutorService notifierThread;
    protected boolean isShutdown;

    /**
     * Copied into each new applier when a notification starts, so a change affects only
     * notifications started afterwards.
     */
    private boolean isAbortOnException = true;

    public Observable() throws SplkIllegalArgumentException
    {
        this("");
    }

    public Observable(String id) throws SplkIllegalArgumentException
    {
        this(id, new Function0To10ArgsAdapter());
    }

    public Observable(String id, FunctionAdapter<T> adapter) throws SplkIllegalArgumentException
    {
        this(id, adapter, false);
    }

    public Observable(String id, FunctionAdapter<T> adapter, boolean isUsingNotificationThread)
        throws SplkIllegalArgumentException
    {
        this(id, adapter, isUsingNotificationThread, new HashSet<T>());
    }

    /**
     * Lets a subclass supply its own collection. That collection is also the lock object for every
     * membership operation, so it must not be replaced or shared with code that locks it
     * differently.
     */
    protected Observable(String id,
                         FunctionAdapter<T> adapter,
                         boolean isUsingNotificationThread,
                         Collection<T> observers) throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. ID <%s> Function adapter <%s> Is using notification thread <%b>.",
                               id,
                               adapter,
                               isUsingNotificationThread);

            ExceptionUtils.isNull(adapter, "Function adapter");
            ExceptionUtils.isNull(observers, "Observers collection");

            this.adapter = adapter;
            // A null id becomes empty, so getId, toString and the shutdown error message never
            // show null.
            this.id = (null == id) ? "" : id;
            this.isUsingNotificationThread = isUsingNotificationThread;
            this.observers = observers;

            // The executor exists only in threaded mode; shutdown and submit test or rely on the
            // same flag before touching it.
            if (isUsingNotificationThread)
            {
                // One worker thread means queued notifications run one at a time, in the order
                // they were submitted.
                notifierThread = Executors.newFixedThreadPool(1);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    public String getId()
    {
        return id;
    }

    public FunctionAdapter<T> getApplier()
    {
        return adapter;
    }

    public boolean isUsingNotificationThread()
    {
        return isUsingNotificationThread;
    }

    public boolean isAbortOnException()
    {
        return isAbortOnException;
    }

    public boolean isShutdown()
    {
        return isShutdown;
    }

    /**
     **
     ** @param isAbortOnException     If notify observers abort when exception caught (true) or continue process (false).
     **/

    public void setIsAbortOnException(boolean isAbortOnException)
    {
        try
        {
            log.callBegin("Begin. Is abort on exception <%b>.", isAbortOnException);

            this.isAbortOnException = isAbortOnException;
        }
        finally
        {
            log.callEnd();
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder("Observable{id='").append(id);
        buffer.append("',adapter=").append(adapter);
        buffer.append(",isUsingNotificationThread=").append(isUsingNotificationThread);
        buffer.append(",isAbortOnException=").append(isAbortOnException).append('}');

        return buffer.toString();
    }

    public int size()
    {
        // Locks the same monitor as add, remove and snapshot, so the count is not read halfway
        // through a change.
        synchronized (observers)
        {
            return observers.size();
        }
    }

    /**
     **
     ** @param observer             Function object to be notified.  Added only once.
     **
     ** @throws SplkIllegalArgumentException    If observer is null.
     **/

    public void addObserver(T observer) throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Observer <%s>.", observer);

            ExceptionUtils.isNull(observer, "Observer");

            synchronized (observers)
            {
                // With the default HashSet, add already ignores an equal element. The explicit
                // check keeps the add-once rule when a subclass supplies a list or another
                // collection that allows duplicates.
                if (!observers.contains(observer))
                {
                    observers.add(observer);
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param observer             Observer object to be removed.
     **
     ** @throws SplkIllegalArgumentException    If observer is null.
     **/

    public void removeObserver(T observer) throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Observer <%s>.", observer);

            ExceptionUtils.isNull(observer, "Observer");

            synchronized (observers)
            {
                // Removing an observer that is not registered leaves the collection unchanged and
                // raises no error.
                observers.remove(observer);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    public void removeAllObservers()
    {
        try
        {
            log.callBegin();

            synchronized (observers)
            {
                observers.clear();
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param args                 Arguments passed to observers update.  Set to null if no additional arguments
     **                               needed to update observers.
     **
     ** @throws SplkIllegalStateException             If Observable has been shutdown.
     ** @throws SplkIllegalArgumentException          If updating an observer failed when not using thread.
     **/

    public void notifyObservers(Object... args) throws SplkIllegalArgumentException,
                                                       SplkIllegalStateException
    {
        // Uses the adapter given at construction. When none is given, the default is a
        // Function0To10ArgsAdapter.
        notifyObserversWithAdapter(adapter, args);
    }

    /**
     **
     ** @param adapter              Function adapter to be used when update observers.
     ** @param args                 Arguments passed to observers update.  Set to null if no additional arguments
     **                               needed to update observers.
     **
     ** @throws SplkIllegalStateException             If Observable has been shutdown.
     ** @throws SplkIllegalArgumentException          If adapter is null or updating an observer failed when not
     **                                                 using thread.
     **/

    public void notifyObserversWithAdapter(FunctionAdapter<T> adapter, Object... args)
        throws SplkIllegalArgumentException, SplkIllegalStateException
    {
        try
        {
            log.callBegin();

            // The adapter is validated before the shutdown state, so a null adapter is reported
            // even on a shut-down instance.
            ExceptionUtils.isNull(adapter, "Function adapter");

            throwIfShutdown();

            // getObservers passes a copy, so observers added or removed while notification is
            // under way do not change this run. Null args become an empty array inside the
            // applier.
            CollectionFunctionApplier<T> notifier =
                new CollectionFunctionApplier<>(adapter, getObservers(), args);

            notifier.setIsAbortOnException(isAbortOnException());

            // In this branch exceptions recorded by the applier are never read, so a failing
            // observer is only logged at debug level.
            if (isUsingNotificationThread())
            {
                // Shares the monitor with shutdown. Rechecking the flag here means submit is never
                // called on an executor that shutdown has already stopped, which would reject the
                // task.
                synchronized (this)
                {
                    throwIfShutdown();
                    notifierThread.submit(notifier);
                }
            }
            else
            {
                // run never throws a checked exception; failures come back only through
                // getExceptionCaught. If abort is off, every observer is still applied, and the
                // last failure is thrown afterwards.
                notifier.run();

                SplkIllegalArgumentException e = notifier.getExceptionCaught();

                if (null != e)
                {
                    throw e;
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Synchronized so it cannot interleave with the recheck-and-submit block in
     * notifyObserversWithAdapter.
     */
    public synchronized void shutdown()
    {
        try
        {
            log.callBegin();

            if (isUsingNotificationThread)
            {
                // Executor shutdown lets notifications already queued finish but refuses new ones.
                // It does not wait for them, so observers may still be running when this returns.
                notifierThread.shutdown();
            }

            isShutdown = true;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Copies under the lock so iteration happens outside it. The copy is a HashSet, so
     * notification order is unspecified and equal elements collapse into one.
     */
    protected Collection<T> getObservers()
    {
        synchronized (observers)
        {
            return new HashSet<>(observers);
        }
    }

    /**
     * The flag is read without a lock here. The submit path calls this again inside the
     * synchronized block.
     */
    protected void throwIfShutdown() throws SplkIllegalStateException
    {
        if (isShutdown)
        {
            SplkIllegalStateException e =
                new SplkIllegalStateException(String.format("Observable %s is shutdown.", getId()));

            e.logDebug();

            throw e;
        }
    }
}
