package com.melbevik.pattern.functor.helper;

/**
 *  Test base class used solely for validating that Functor will run if passed base object.
 */
public interface ITestBaseClass {
    /**
     * Lets tests pass an implementing class where only this interface type is declared.
     */
    void doIt();
}
