/*
 * Exception type with no behavior of its own: each of its six constructors passes its arguments,
 * in the same order, straight to the matching SplkException constructor.
 */
package com.melbevik.exception;

public class SplkInterruptedException extends SplkException
{
	public SplkInterruptedException()
	{
	}

	public SplkInterruptedException(String msg)
	{
		super(msg);
	}

	public SplkInterruptedException(Throwable t)
	{
		super(t);
	}

	public SplkInterruptedException(String msg, Throwable t)
	{
		super(msg, t);
	}

	public SplkInterruptedException(int errno, String msg)
	{
		super(errno, msg);
	}

	public SplkInterruptedException(int errno, String msg, Throwable t)
	{
		super(errno, msg, t);
	}
}
