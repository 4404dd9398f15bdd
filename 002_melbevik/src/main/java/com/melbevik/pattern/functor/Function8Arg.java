package com.melbevik.pattern.functor;

/**
 *  Interface for a 8 argument function.
 */
public interface Function8Arg<T1, T2, T3, T4, T5, T6, T7, T8> extends Function {

    /**
     * Void return; output reaches callers only through arguments or implementor state.
     */
    public void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6, T7 arg7, T8 arg8);
}
