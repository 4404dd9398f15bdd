package com.melbevik.pattern.functor;

/**
 *  Interface for a "any N argument" function.
 */
public interface FunctionVarArg extends Function {
    /**
     * Called with no arguments, args is an empty array. An explicit null array arrives as null.
     */
    public void apply(Object... args);
}
