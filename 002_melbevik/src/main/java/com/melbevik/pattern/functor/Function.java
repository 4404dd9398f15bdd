package com.melbevik.pattern.functor;

/**
 * Marker interface used to unify all the FunctionXArg types.
 *
 */
public interface Function
{
    // marker interface which Function1Arg, Function2Arg, etc... derive from
}
