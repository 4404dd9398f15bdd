package com.melbevik.pattern;

import com.melbevik.pattern.functor.Function;

/**
 * An interface used to filter what subjects a observer registers
 * with.  This can be used to filter based on the <code>Arg1</code>
 * parameter or any other parameter.
 */
public interface IObserverFilter extends Function {
    /**
     * Determines if the observer, by way of the filter, is
     * interested in the given event.
     * @param args The arguments of the event.
     * @return true, if the function is interested, otherwise the
     * function returns false.
     */
    public boolean isInterested(Object... args);
}
