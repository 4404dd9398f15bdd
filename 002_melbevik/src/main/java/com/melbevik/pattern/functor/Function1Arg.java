package com.melbevik.pattern.functor;

/**
 * Java generic defines a function (or method) that takes 1 argument.
 *
 * @param <T1> the generic argument.
 *
 */
public interface Function1Arg<T1> extends Function
{
    /**
     * Returns nothing, so callers observe effects only through state the function changes.
     */
    void apply(T1 arg1);
}
