package com.melbevik.pattern.functor;

/**
 * Java generic defines a function (or method) that takes 3 arguments.
 *
 * @param <T1> the first generic argument.
 * @param <T2> the second generic argument.
 * @param <T3> the third generic argument.
 *
 */
public interface Function3Arg<T1, T2, T3> extends Function
{
    /**
     * Arguments are positional, argN having type TN, and nothing is returned.
     */
    void apply(T1 arg1, T2 arg2, T3 arg3);
}
