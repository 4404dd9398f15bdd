/*
 * Exception type for illegal-state errors that adds no behavior of its own: each constructor
 * passes its message, error number and nested exception straight to SplkException.
 */
package com.melbevik.exception;

public class SplkIllegalStateException extends SplkException {
    public SplkIllegalStateException () { super (); }
    public SplkIllegalStateException (String message) { super (message); }
    public SplkIllegalStateException (Throwable nestedException) { super (nestedException); }
    public SplkIllegalStateException (String message, Throwable nestedException) { super (message, nestedException); }

    /**
     * The numbered forms attach an error code that callers can later read back through
     * getErrorNumber.
     */
    public SplkIllegalStateException (int errorNumber, String message)
    {
        super (errorNumber, message);
    }

    public SplkIllegalStateException (int errorNumber, String message, Throwable nestedException)
    {
        super (errorNumber, message, nestedException);
    }
}
