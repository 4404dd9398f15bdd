package com.melbevik.pattern.functor.helper;

/**
 * Simple class which derives from a basic interface to test if a Functor will run correctly
 * when passed a derived type.
 */
public class MyTestDeriveClass implements ITestBaseClass {
    /**
     * Does nothing, so passing it to a functor has no side effects.
     */
    @Override
    public void doIt() {
        //noop
    }
}
