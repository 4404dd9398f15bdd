package com.melbevik.util.connection;

import com.melbevik.exception.SplkIOException;

/**
 * This exception class is thrown when an error occurs with the socket
 * connect process.
 */
public class SplkConnectException extends SplkIOException
{
	/**
	 * The key to get Host out of the exception
	 */
	public static final String EXCEPTION_KEY_HOST = "Host";
	
	/**
	 * The key to get port out of the exception
	 */
	public static final String EXCEPTION_KEY_PORT = "Port";

	/**
	 * Default constructor.
	 */
	public SplkConnectException()
	{
		// Every constructor passes its arguments straight to SplkIOException. This class adds only
		// the host and port key constants.
		super();
	}

	/**
	 * Constructor.
	 * @param _msg The message for this exception.
	 */
	public SplkConnectException(String _msg)
	{
		super(_msg);
	}

	/**
	 * Constructor.
	 * @param _nestedException The nested exception for this exception.
	 */
	public SplkConnectException( Throwable _nestedException)
	{
		super(_nestedException);
	}

	/**
	 * Constructor
	 * @param _message The message for this exception.
	 * @param _nestedException The nested exception for this exception.
	 */
	public SplkConnectException(String _message, Throwable _nestedException)
	{
		super(_message, _nestedException);
	}

    /**
     * Constructor
     * @param _errorNumber The server error number associated with this exception
     * @param _message The message for this exception.
     */
    public SplkConnectException(int _errorNumber, String _message)
    {
        // The error number is passed through unchanged, together with the message.
        super(_errorNumber, _message);
    }

     /**
	 * Constructor
	 * @param _errorNumber The server error number associated with this exception
	 * @param _message The message for this exception.
	 * @param _nestedException The nested exception for this exception.
	 */
	public SplkConnectException(int _errorNumber, String _message, Throwable _nestedException)
    {
        // The nested exception is kept as the cause, alongside the error number and message.
        super(_errorNumber, _message, _nestedException);
    }
}
