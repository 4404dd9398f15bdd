package com.melbevik.pattern.functor.helper;

import com.melbevik.pattern.functor.Function;

/**
 * Function with with Int argument to be used to validate FunctorDispatchers.
 * NOTE: Simply sets member variable to passed parameter and marks the bool 'isCalled' as true when 'call' is called.
 * Used to validate that exceptions thrown from the call method are not eaten but instead are propagated.
 */
public class MyFunction1IntCallMethod implements Function {
    public boolean isCalled;
    public int arg1;
    public boolean isThrowException;

    public MyFunction1IntCallMethod() {
        isCalled = false;  //default
    }

    /**
     * This constructor leaves isCalled at Java's default false and arg1 at 0.
     */
    public MyFunction1IntCallMethod(boolean isThrowException) {
        this.isThrowException = isThrowException;
    }

    public void call(Integer arg1) throws Exception {
        isCalled = true;
        this.arg1 = arg1;

        // The fields are set before throwing, so a test still sees isCalled true and arg1 stored
        // when the exception propagates.
        if( isThrowException) {
            throw(new Exception());
        }

    }
}
