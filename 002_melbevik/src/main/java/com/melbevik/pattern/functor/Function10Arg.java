package com.melbevik.pattern.functor;

/**
 * Java generic defines a function (or method) that takes 10 arguments.
 *
 * @param <T1> the first generic argument
 * @param <T2> the second generic argument
 * @param <T3> the third generic argument
 * @param <T4> the fourth generic argument
 * @param <T5> the fifth generic argument
 * @param <T6> the sixth generic argument
 * @param <T7> the seventh generic argument
 * @param <T8> the eighth generic argument
 * @param <T9> the nineth generic argument
 * @param <T10> the tenth generic argument
 *
 */
public interface Function10Arg<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> extends Function
{
    /**
     * Ten is the highest arity in this family. Arguments are positional, argN having type TN, and
     * the void return means effects travel through state.
     */
    void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5,
        T6 arg6, T7 arg7, T8 arg8, T9 arg9, T10 arg10);
}
