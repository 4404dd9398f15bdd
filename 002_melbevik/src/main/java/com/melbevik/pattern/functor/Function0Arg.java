package com.melbevik.pattern.functor;

/**
 * Defines a function (or method) that takes 0 arguments.
 *
 */
public interface Function0Arg extends Function
{
    /**
     * Takes nothing and returns nothing, so any result must come from side effects.
     */
    void apply();
}
