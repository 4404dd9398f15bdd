/*
 * Adds no fields or behaviour of its own: every constructor passes its arguments unchanged to
 * SplkRuntimeException, so message, nested cause and error number are stored and formatted there.
 */
package com.melbevik.exception;

public class SplkUnknownException extends SplkRuntimeException {
	
	public SplkUnknownException()	{
		super();
	}
	
	public SplkUnknownException(String msg)	{
		super(msg);
	}

	public SplkUnknownException(Throwable nestedException)	{
		super(nestedException);
	}

	public SplkUnknownException(String msg, Throwable nestedException)	{
		super(msg, nestedException);
	}

	
	// Constructors with Error Numbers
	// 
	public SplkUnknownException(int errNum, String msg)	{
		super(errNum, msg);
	}

	public SplkUnknownException(int errNum, String msg, Throwable nestedException)	{
		super(errNum, msg, nestedException);
	}

}
