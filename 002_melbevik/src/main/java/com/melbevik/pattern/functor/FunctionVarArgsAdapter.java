/*
 * Adapter that hands the argument array unchanged to a FunctionVarArg, for callers holding it only
 * as a Function.
 */
package com.melbevik.pattern.functor;

import com.melbevik.exception.SplkIllegalArgumentException;

/**
 *  Function adapter that provides the values as varargs.
 */
public class FunctionVarArgsAdapter<T extends Function> extends AbstractFunctionAdapter<T> {

    public FunctionVarArgsAdapter() {
    }

    @Override
    public String toString() {
        return "FunctionVarArgsAdapter{}";
    }

    /**
     * The cast means a func of another Function type throws ClassCastException, and a null func
     * throws NullPointerException.
     */
    @Override
    protected void doApplyNoCheck(T func, Object... args) throws SplkIllegalArgumentException {
        ((FunctionVarArg) func).apply(args);
    }

}
