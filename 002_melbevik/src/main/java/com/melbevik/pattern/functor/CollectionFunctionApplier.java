/*
 * Runnable that applies one adapter, with a fixed argument array, to every function in a
 * collection. Because run cannot throw checked exceptions, the outcome is left in exceptionCaught
 * for the caller to read afterwards. isCheck chooses between the adapter's apply, which
 * null-checks each function, and applyNoCheck. isAbortOnException decides whether the first
 * failure stops the loop or is recorded while the rest continue. The collection, arguments and
 * both flags are set through constructors or setters before run, and run clears any previous
 * result first.
 */
package com.melbevik.pattern.functor;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.ArrayList;
import java.util.Collection;

/**
 **
 ** Apply arguments to function in collection.
 **/

public class CollectionFunctionApplier<T extends Function> implements Runnable
{
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(CollectionFunctionApplier.class);

    private final FunctionAdapter<T> adapter;

    /**
     * The adapter-only constructor leaves this empty, so run applies nothing until setCollection
     * is called.
     */
    private Collection<T> collection = new ArrayList<T>();
    /**
     * An empty array instead of null means adapters always receive an array, matching how null
     * arguments are handled in the constructor and setArgs.
     */
    private Object[] args = new Object[0];

    /**
     * Defaults to false, so unless setIsCheck(true) is called, functions go through applyNoCheck.
     */
    private boolean isCheck;
    private boolean isAbortOnException = true;
    /**
     * Holds a failure from the most recent run. When several functions fail and abort is off, each
     * failure overwrites the previous one.
     */
    private SplkIllegalArgumentException exceptionCaught;

    /**
     **
     ** @param adapter              Function adapter.
     **
     ** @throws SplkIllegalArgumentException    If adapter is null.
     **/

    public CollectionFunctionApplier(FunctionAdapter<T> adapter) throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Function adapter <%s>.", adapter);

            ExceptionUtils.isNull(adapter, "Function adapter");

            this.adapter = adapter;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param adapter              Function adapter.
     ** @param collection           Collection of functions to be apply with args.
     ** @param args                 Arguments to be passed to function.
     **
     ** @throws SplkIllegalArgumentException    If adapter or collection are null.
     **/

    public CollectionFunctionApplier(FunctionAdapter<T> adapter, Collection<T> collection, Object[] args)
            throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Function adapter <%s>.", adapter);

            ExceptionUtils.isNull(adapter, "Function adapter");
            ExceptionUtils.isNull(collection, "Collection");

            this.adapter = adapter;
            this.collection = collection;
            // Null arguments become an empty array, so the adapter is still called once per
            // function with zero arguments.
            this.args = (null == args) ? new Object[0] : args;
        }
        finally
        {
            log.callEnd();
        }
    }

    public FunctionAdapter<T> getAdapter()
    {
        return adapter;
    }

    public Collection<T> getCollection()
    {
        return collection;
    }

    public Object[] getArgs()
    {
        // Returns a shallow copy, so replacing elements in the result does not change what run
        // passes. The argument objects themselves are shared.
        return args.clone();
    }

    public boolean isCheck()
    {
        return isCheck;
    }

    public boolean isAbortOnException()
    {
        return isAbortOnException;
    }

    /**
     **
     ** @return                     SplkIllegalArgumentException caught or null if no exception caught.
     **/

    public SplkIllegalArgumentException getExceptionCaught()
    {
        return exceptionCaught;
    }

    /**
     **
     ** @param collection           Collection of functions to be apply with args.
     **
     ** @throws SplkIllegalArgumentException    If collection is null.
     **/

    public void setCollection(Collection<T> collection) throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin();

            ExceptionUtils.isNull(collection, "Collection");

            this.collection = collection;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param args                 Arguments to be passed to function.
     **                               Set to null if no argument to be passed to function.
     **/

    public void setArgs(Object[] args)
    {
        try
        {
            log.callBegin();

            this.args = (null == args) ? new Object[0] : args;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param isCheck              If apply check (true) or no check (false).
     **/

    public void setIsCheck(boolean isCheck)
    {
        try
        {
            log.callBegin("Begin. Is check <%b>.", isCheck);

            this.isCheck = isCheck;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     **
     ** @param isAbortOnException     If abort apply on exception (true) or continue run (false).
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
        return String.format("CollectionFunctionApplier{adapter=%s}", adapter);
    }

    public void run()
    {
        try
        {
            log.callBegin();

            // Cleared so that a reused applier does not report a failure from an earlier run.
            exceptionCaught = null;

            if (isCheck)
            {
                runWithCheck();
            }
            else
            {
                runWithWithoutCheck();
            }
        }
        catch (Exception e)
        {
            log.debug("Caught unexpected exception <%s>.", e);

            exceptionCaught =
                new SplkIllegalArgumentException("Unexpected exception caught in run.", e);
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Take three functions where the second fails. With abort on, the third is skipped and the
     * second's exception is recorded. With abort off, the third is still applied and the second's
     * exception stays unless the third also fails.
     */
    private void runWithCheck()
    {
        for (T func : collection)
        {
            try
            {
                adapter.apply(func, args);
            }
            catch (SplkIllegalArgumentException e)
            {
                log.debug("Caught exception <%s> when apply to function object <%s>.", e, func);

                exceptionCaught = e;

                if (isAbortOnException)
                {
                    break;
                }
            }
        }
    }

    /**
     * Same loop and abort rules as runWithCheck, but it calls applyNoCheck, so a null function is
     * not rejected up front.
     */
    private void runWithWithoutCheck()
    {
        for (T func : collection)
        {
            try
            {
                adapter.applyNoCheck(func, args);
            }
            catch (SplkIllegalArgumentException e)
            {
                log.debug("Caught exception <%s> when apply no check to function object <%s>.", e, func);

                exceptionCaught = e;

                if (isAbortOnException)
                {
                    break;
                }
            }
        }
    }
}
