package com.melbevik.util.socket;

/**
 * Adds no fields or behaviour. Each constructor passes its arguments straight to
 * SplkSocketException, so message joining, error numbers and nesting work exactly as they do
 * there.
 */
public class SplkSocketServiceException extends SplkSocketException
{

    public SplkSocketServiceException()
	{
		super();
	}

	/**
	 * @param msg - String
	 */
    public SplkSocketServiceException(String msg)
	{
		super(msg);
	}

	/**
	 * @param e - Throwable
	 */
    public SplkSocketServiceException(Throwable e)
	{
		super(e);
	}

	/**
	 * @param msg - String
	 * @param e - Throwable
	 */
    public SplkSocketServiceException(String msg, Throwable e)
	{
		super(msg, e);
	}

	/**
	 * @param errorNumber - int
	 * @param msg - String
	 */
    public SplkSocketServiceException(int errorNumber, String msg)
	{
		super(errorNumber, msg);
	}

	/**
	 * @param errorNumber - int
	 * @param msg - String
	 * @param e - Throwable
	 */
    public SplkSocketServiceException(int errorNumber, String msg, Throwable e)
	{
		super(errorNumber, msg, e);
	}
}
