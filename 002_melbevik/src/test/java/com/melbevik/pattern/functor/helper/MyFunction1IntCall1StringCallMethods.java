package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function;

/**
 * Class to be used to validate calling methods by name with args.  call() methods are overloaded so
 * this helps to validate overloaded call() with different arg type get calkled correctly.
 */
public class MyFunction1IntCall1StringCallMethods implements Function {
    public boolean isCalled;
    public Integer intArg1;
    public String strArg1;

    public MyFunction1IntCall1StringCallMethods() {
        isCalled = false;  //default
        // intArg1 starts at 0, not null, so an unset value reads as 0.
        intArg1 = 0;
        strArg1 = null;
    }

    /**
     * The overloads differ only by parameter type; each records into its own field, so a test can
     * tell which one ran.
     */
    public void call(Integer arg1) {
        isCalled = true;
        intArg1 = arg1;
    }

    public void call(String arg1) {
        isCalled = true;
        strArg1 = arg1;
    }


}
