package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.FunctionVarArg;

/**
 * Function with variable arguments to be used to validate FunctorDispatchers.
 * NOTE: Simply stores the passed arguments and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunctionVarArgs implements FunctionVarArg {
    public boolean isCalled;
    public Object[] args;

    public MyFunctionVarArgs() {
        isCalled = false;
    }

    @Override
    public void apply(Object... args) {
        isCalled = true;
        // Stores the array reference itself; apply() with no arguments yields an empty array, not
        // null.
        this.args = args;
    }
}
