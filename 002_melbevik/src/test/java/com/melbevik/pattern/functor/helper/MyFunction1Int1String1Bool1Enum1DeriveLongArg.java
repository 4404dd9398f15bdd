package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function6Arg;

/**
 * Function with 6 arguments to be used to validate FunctorDispatchers. It is similar to
 * MyFunction1Int1String1Bool1EnumArg but uses a base class as the 2nd to last. And Long object as last.  This ensures
 * that derived classes used for test and can validate such calls.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1Int1String1Bool1Enum1DeriveLongArg implements Function6Arg<Integer,
        String,
        Boolean,
        FuncEnum,
        ITestBaseClass,
        Long> {
    public boolean isCalled;
    public int arg1;
    public String arg2;
    public Boolean arg3;
    public FuncEnum arg4;
    public ITestBaseClass arg5;
    public Long arg6;

    public MyFunction1Int1String1Bool1Enum1DeriveLongArg() {
        isCalled = false;  //default
        // -1 marks that no value was stored yet; a passed -1 is indistinguishable.
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1,
                      String arg2,
                      Boolean arg3,
                      FuncEnum arg4,
                      ITestBaseClass arg5,
                      Long arg6) {
        isCalled = true;
        // A null Integer throws NullPointerException on unboxing, leaving isCalled true and the
        // other fields unchanged.
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        // Keeps whatever implementation was passed, such as MyTestDeriveClass, though declared as
        // the interface.
        this.arg5 = arg5;
        this.arg6 = arg6;

    }

}
