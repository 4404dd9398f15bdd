package com.melbevik.exception;

/** 
 * SplkIOException
 * 
 * ---------------------
 * String message    : Comment String (IN)
 * Throwable nested  : Nested exception, where present (IN) 
 */

public class SplkIOException extends SplkException
{
    /**
     * Construct an exception without any exception code.
     */
    public SplkIOException()
    {
        // Every constructor passes its arguments unchanged to the matching SplkException
        // constructor. The error number stays 0 unless one is given.
        super();
    }
    
    /**
     * Construct an exception with a message.
     * 
     * @param message - Exception message text
     */
    public SplkIOException( String message )
    {
        super(message);
    }
    
    /**
     * Construct an exception wrapping a nested exception.
     * 
     * @param nestedException - Nested exception
     */
    public SplkIOException( Throwable nestedException )
    {
        // Message handling is inherited, so with only a nested exception getMessage reports the
        // nested exception's own message.
        super( nestedException );
    }
    
    /**
     * Construct an exception with a message wrapping a nested exception.
     * 
     * @param message - Exception message text
     * @param nestedException - Nested exception
     */
    public SplkIOException( String message, Throwable nestedException )
    {
        // The superclass joins the message with the nested message as "message: nested message".
        super( message, nestedException );
    }
    
    /**
     * Construct an exception with a specified error number and message.
     *
     * @param errorNumber - Exception code
     * @param message - Exception message text
     */
    public SplkIOException(int errorNumber, String message)
    {
        super( errorNumber, message);
    }

    /**
     * Construct an exception with a specified error number, message and nested exception.
     *
     * @param errorNumber - Exception code
     * @param message - Exception message text
     * @param nestedException - Nested exception
     */
    public SplkIOException(int errorNumber, String message, Throwable nestedException)
    {
        super( errorNumber, message, nestedException );
    }
}
