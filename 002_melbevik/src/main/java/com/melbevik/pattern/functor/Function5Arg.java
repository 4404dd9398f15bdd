package com.melbevik.pattern.functor;

/**
 *  Interface for a 5 argument function.
 */
public interface Function5Arg<T1, T2, T3, T4, T5> extends Function {

    /**
     * Void like the other arities; results travel through arguments or implementor state.
     */
    public void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
}
