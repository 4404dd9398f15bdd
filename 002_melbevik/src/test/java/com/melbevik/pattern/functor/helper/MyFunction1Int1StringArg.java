package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function2Arg;

/**
 * Function with with Int and String argument to be used to validate FunctorDispatchers.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction1Int1StringArg implements Function2Arg<Integer, String> {
    public boolean isCalled;
    public int arg1;
    public String arg2;
    public MyFunction1Int1StringArg() {
        isCalled = false;  //default
        // -1 marks no stored value; a passed -1 looks the same.
        arg1 = -1;
    }

    @Override
    public void apply(Integer arg1, String arg2) {
        isCalled = true;
        // A null Integer throws on unboxing, after isCalled is set.
        this.arg1 = arg1;
        this.arg2= arg2;
    }
}
