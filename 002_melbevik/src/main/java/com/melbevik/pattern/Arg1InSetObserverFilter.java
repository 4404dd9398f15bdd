/*
 * Filters observer events by their first argument: isInterested answers true only when that
 * argument equals a member of a private HashSet of T values. Constructors and setElements fill the
 * set, and getElements hands back a read-only copy. The three public methods lock the same
 * instance, so reads and writes of the set don't overlap.
 */
package com.melbevik.pattern;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Arg1InSetObserverFilter<T> implements IObserverFilter {
    //********************************************************
    //* Members
    //********************************************************
    private final Set<T> elements = new HashSet<>();

    //********************************************************
    //* Constructors
    //********************************************************
    public Arg1InSetObserverFilter() {}
    public Arg1InSetObserverFilter(T element) {
        elements.add(element);
    }
    public Arg1InSetObserverFilter(Collection<T> elements) {
        this.elements.addAll(elements);
    }

    //********************************************************
    //* Public Methods
    //********************************************************
    synchronized public Set<T> getElements() {
        // Although this function will return an
        // immutable set, the elements must also
        // be immutable ... If you can modify the
        // elements then we have a problem.
        //
        return Collections.unmodifiableSet(new HashSet<>(elements));
    }

    /**
     * Merges into the current members, so values already present stay, and a null collection is
     * ignored.
     */
    synchronized public void setElements(Collection<T> elements) {
        if (null != elements) {
            this.elements.addAll(elements);
        }
    }

    //********************************************************
    //* Overridden Methods
    //********************************************************
    @Override
    synchronized public boolean isInterested(Object... args) {
        // Only the first argument is tested, and a call with no arguments gives false.
        return (args.length > 0 ? elements.contains(args[0]) : false);
    }
}
