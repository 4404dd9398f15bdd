package com.melbevik.pattern.functor;

/**
 *  Interface for a 7 argument function.
 */
public interface Function7Arg<T1, T2, T3, T4, T5, T6, T7> extends Function {

    /**
     * Void return; callers get results only through arguments or implementor state.
     */
    public void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6, T7 arg7);
}
