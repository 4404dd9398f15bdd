/*
 * Base for function adapters that handles the shared checks and leaves the actual call to the
 * subclass. apply rejects a null function and then goes through applyNoCheck. applyNoCheck runs
 * the subclass's doApplyNoCheck and turns a ClassCastException from a wrong function or argument
 * type into a SplkIllegalArgumentException that keeps the cause. Subclasses can also use the two
 * helpers to validate the argument count and null arguments.
 */
package com.melbevik.pattern.functor;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

public abstract class AbstractFunctionAdapter<T extends Function> implements FunctionAdapter<T>
{
    public void apply(T func, Object... args) throws SplkIllegalArgumentException
    {
        ExceptionUtils.isNull(func, "Function");
        applyNoCheck(func, args);
    }

    public void applyNoCheck(T func, Object... args) throws SplkIllegalArgumentException
    {
        try
        {
            doApplyNoCheck(func, args);
        }
        catch (ClassCastException nestedException)
        {
            SplkIllegalArgumentException e =
                new SplkIllegalArgumentException(String.format("Function type %s is not a FunctionVarArg.", func),
                                                 nestedException);

            e.logDebug();

            throw e;
        }
    }

    protected abstract void doApplyNoCheck(T func, Object... args) throws SplkIllegalArgumentException;

    /**
     * For example, actual 2 and expected 3 fail with a message naming both numbers; equal counts
     * pass silently.
     */
    protected void throwIfNotExpectedNumberOfArgs(int actual, int expected) throws SplkIllegalArgumentException
    {
        if (actual != expected)
        {
            SplkIllegalArgumentException e =
                new SplkIllegalArgumentException(String.format("Number of arguments %d is not expected number of "
                                                                 + "arguments %d.",
                                                               actual,
                                                               expected));

            e.logDebug();

            throw e;
        }
    }

    /**
     * Checks elements in index order and labels each with its index. For (a, null, c), the element
     * at index 1 is reported as "Argument 1".
     */
    protected void throwIfHasNullArgs(Object... args) throws SplkIllegalArgumentException
    {
        for (int i = 0; i < args.length; i++)
        {
            ExceptionUtils.isNull(args[i], String.format("Argument %d", i));
        }
    }
}
