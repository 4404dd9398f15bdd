package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function4Arg;

/**
 * Function with 4 arguments to be used to validate FunctorDispatchers. The 4th parameter is an enum. Ensures
 * calls with Enum(s) are being called correctly.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1Int1String1Bool1EnumArg implements Function4Arg<Integer, String,  Boolean, FuncEnum> {
    public boolean isCalled;

    public int arg1;
    public String arg2;
    public Boolean arg3;
    public FuncEnum arg4;

    public MyFunction1Int1String1Bool1EnumArg() {
        isCalled = false;  //default
        // -1 marks no value stored yet; a call passing -1 looks identical.
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1, String arg2, Boolean arg3, FuncEnum arg4) {
        isCalled = true;
        // A null Integer throws NullPointerException here, after isCalled is already true.
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;

    }
}
