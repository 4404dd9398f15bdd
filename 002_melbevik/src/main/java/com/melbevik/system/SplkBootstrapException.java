package com.melbevik.system;

import com.melbevik.exception.SplkException;

/**
 * The SplkBootstrapException class is the bootstrap specific exception that
 * functions as a base class for all bootstrap exceptions.
 *
 */
public class SplkBootstrapException extends SplkException {
    /**
     * Default ctor. Constructs this object.
     */
    public SplkBootstrapException() {
    }

    /**
     * Custom ctor. Constructs this object with the specified detailed message.
     *
     * @param message the detailed message describing the error.
     */
    public SplkBootstrapException(final String message) {
        // The public no-arg constructor above lets both test classes instantiate this class by
        // name as a type that is neither a Paths nor an IProductBootstrapper. Without it,
        // newInstance would fail first and those tests would never reach the type checks.
        super(message);
    }

    /**
     * Custom ctor. Constructs this object with the specified nested exception.
     *
     * @param nestedException the cause of the error.
     */
    public SplkBootstrapException(final Throwable nestedException) {
        // The cause is passed unchanged to SplkException.
        super(nestedException);
    }

    /**
     * Custom ctor. Constructs this object with the specified detailed message
     * and nested exception.
     *
     * @param message the detailed message describing the error.
     * @param nestedException the cause of the error.
     */
    public SplkBootstrapException(final String message, final Throwable nestedException) {
        // Both the message and the cause are kept, which is how wrapped failures keep their
        // original stack.
        super(message, nestedException);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Error number ctors

    /**
     * Custom ctor. Constructs this object with the specified error number
     * and detailed message.
     *
     * @param errorNumber the error number.
     * @param message the detailed message describing the error.
     */
    public SplkBootstrapException(final int errorNumber, final String message) {
        // The error number is passed to SplkException unchanged, and no range is checked here.
        super(errorNumber, message);
    }

    /**
     * Custom ctor. Constructs this object with the specified error number,
     * detailed message and nested exception.
     *
     * @param errorNumber the error number.
     * @param message the detailed message describing the error.
     * @param nestedException the cause of the error.
     */
    public SplkBootstrapException(final int errorNumber, final String message, final Throwable nestedException) {
        // Same as above, but with a cause attached.
        super(errorNumber, message, nestedException);
    }

}
