package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function5Arg;

/**
 * Function with 5 arguments to be used to validate FunctorDispatchers. It is similar to
 * MyFunction1Int1String1Bool1EnumArg but uses a base class as the last.  This ensure that derived classes
 * used for test and can validate such calls.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1Int1String1Bool1Enum1DeriveArg implements Function5Arg<Integer,
        String,
        Boolean,
        FuncEnum,
        ITestBaseClass> {
    public boolean isCalled;
    public int arg1;
    public String arg2;
    public Boolean arg3;
    public FuncEnum arg4;
    public ITestBaseClass arg5;

    public MyFunction1Int1String1Bool1Enum1DeriveArg() {
        isCalled = false;  //default
        // -1 marks that apply has not stored a value yet; a call passing -1 looks the same.
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1, String arg2, Boolean arg3, FuncEnum arg4, ITestBaseClass arg5) {
        isCalled = true;
        // Unboxing a null Integer throws NullPointerException here, after isCalled is already
        // true.
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;

    }
}
