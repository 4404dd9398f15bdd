/*
 * Wraps any object as a Function so that equality and hashing are those of the wrapped object.
 */
package com.melbevik.pattern.functor;

/**
 *  Used to project non-observable classes to the observer interface.
 */
public class ObserverAdapter<T> implements Function {


    public final T observer;

    public ObserverAdapter(T observer) {
        this.observer = observer;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) { return true; }
        if (null == that) { return false; }
        // Requiring the exact same class means the cast in convert cannot fail; a null observer
        // makes equals and hashCode throw NullPointerException.
        if (that.getClass() != this.getClass()) { return false; }
        return this.observer.equals(convert(that).observer);
    }

    @Override
    public int hashCode() {
        return this.observer.hashCode();
    }

    private ObserverAdapter<T> convert(Object obj) {
        return (ObserverAdapter<T>) obj;
    }

}
