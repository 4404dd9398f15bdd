package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function8Arg;

/**
 * Function with eight Int arguments to be used to validate FunctorDispatchers.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction8IntArg  implements Function8Arg<Integer, Integer, Integer, Integer, Integer, Integer, Integer, Integer> {
    public boolean isCalled;

    public int arg1;
    public int arg2;
    public int arg3;
    public int arg4;
    public int arg5;
    public int arg6;
    public int arg7;
    public int arg8;

    public MyFunction8IntArg() {
        isCalled = false;  //default
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1, Integer arg2, Integer arg3, Integer arg4, Integer arg5, Integer arg6, Integer arg7, Integer arg8) {
        isCalled = true;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
    }
}
