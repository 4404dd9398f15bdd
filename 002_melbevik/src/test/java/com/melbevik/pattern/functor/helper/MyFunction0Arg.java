package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function0Arg;

/**
 * Function with no argument to be used to validate FunctorDispatchers.
 * NOTE: Simply marks the bool 'isCalled' as true when 'apply' is called.
 */
public class MyFunction0Arg implements Function0Arg {
    /**
     * Only apply sets this and nothing resets it, so it records whether apply ran at least once.
     */
    public boolean isCalled;

    public MyFunction0Arg () {
        isCalled = false;  //default
    }

    @Override
    public void apply() {
        isCalled = true;
    }
}
