package com.melbevik.pattern.functor;

/**
 *  Interface for a 6 argument function.
 */
public interface Function6Arg<T1, T2, T3, T4, T5, T6> extends Function {

    /**
     * Void return; any output goes through arguments or the implementor's state.
     */
    public void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6);
}
