package com.melbevik.pattern;

/**
 * A filter that is interested in everything.
 */
public class DefaultObserverFilter implements IObserverFilter {
    /**
     * Accepts every event, whatever the arguments.
     */
    @Override
    public boolean isInterested(Object... args) {
        return true;
    }
}
