package com.melbevik.pattern.functor;

/**
 * Java generic defines a function (or method) that takes 2 arguments.
 *
 * @param <T1> the first generic argument.
 * @param <T2> the second generic argument.
 *
 */
public interface Function2Arg<T1, T2> extends Function
{
    /**
     * Arguments are positional: arg1 has type T1 and arg2 has type T2.
     */
    void apply(T1 arg1, T2 arg2);
}
