package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function3Arg;

/**
 * Function with with Int, String, and Bool argument to be used to validate FunctorDispatchers.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1Int1String1BoolArg  implements Function3Arg<Integer, String, Boolean> {
    public boolean isCalled;
    public int arg1;
    public String arg2;
    public Boolean arg3;

    public MyFunction1Int1String1BoolArg() {
        isCalled = false;  //default
        // -1 marks no stored value; a passed -1 looks the same.
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1, String arg2, Boolean arg3) {
        isCalled = true;
        // Unboxing a null Integer throws here, after isCalled is set.
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;

    }
}
