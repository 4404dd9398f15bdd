package com.melbevik.util.socket;

import com.melbevik.exception.SplkException;

/**
 * Generic socket exception.
 */
public class SplkSocketException extends SplkException
{

  /**
   * Create a new exception.
   */
  public SplkSocketException()
  {
  }

  /**
   * Create a new exception with a meaningful message.
   * 
   * @param message for this exception
   */
  public SplkSocketException(final String message)
  {
    // Base type for the socket exceptions in this package. Each constructor forwards its arguments
    // unchanged to SplkException.
    super(message);
  }

  /**
   * Create a new exception with a nested exception.
   * 
   * @param value nested exception
   */
  public SplkSocketException(final Throwable value)
  {
    super(value);
  }

  /**
   * Create a new exception with a meaningful message and nested exception.
   * 
   * @param message for this exception
   * @param value nested exception
   */  
  public SplkSocketException(final String message, final Throwable value)
  {
    super(message, value);
  }
  
  /**
   * Create a new exception with a meaningful message and a specific error number.
   * 
   * @param message for this exception
   * @param errorNumber relevant to this exception
   */
   
  public SplkSocketException(final int errorNumber, final String message)
  {
    super(errorNumber, message);
  }

  /**
   * Create a new exception with a meaningful message, specific error number, and nested exception.
   * 
   * @param message for this exception
   * @param errorNumber for this exception
   * @param value the nested exception.
   */  
  public SplkSocketException(final int errorNumber, final String message, final Throwable value)
  {
    // For stream-based writes, SocketUtils wraps IOException and IllegalBlockingModeException in
    // this type, keeping the original as the cause.
    super(errorNumber, message, value);
  }
}
