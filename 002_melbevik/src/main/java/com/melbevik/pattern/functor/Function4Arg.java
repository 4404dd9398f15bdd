package com.melbevik.pattern.functor;

/**
 *  Interface for a 4 argument function.
 */
public interface Function4Arg<T1, T2, T3, T4> extends Function {

    /**
     * Returns nothing, so any result must come back through the arguments or the implementor's own
     * state.
     */
    public void apply(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
}
