package com.melbevik.util.socket;

/**
 * Socket packet format exception.
 */
public class SplkInvalidPacketException extends SplkSocketException
{
  /**
   * Create a new exception.
   */
  public SplkInvalidPacketException()
  {
  }

  /**
   * Create a new exception with a meaningful message.
   * 
   * @param message for this exception
   */
  public SplkInvalidPacketException(final String message)
  {
    // SocketUtils throws this type when a channel write fails with an IOException or runs past the
    // socket's SO_TIMEOUT.
    super(message);
  }

  /**
   * Create a new exception with a nested exception.
   * 
   * @param value nested exception
   */
  public SplkInvalidPacketException(final Throwable value)
  {
    super(value);
  }

  /**
   * Create a new exception with a meaningful message and nested exception.
   * 
   * @param message for this exception
   * @param value nested exception
   */  
  public SplkInvalidPacketException(final String message, final Throwable value)
  {
    // It extends SplkSocketException, so a catch of that type also receives it. SocketService's
    // RequestHandler catches it alone to unregister, close and cancel the client.
    super(message, value);
  }
  
  /**
   * Create a new exception with a meaningful message and a specific error number.
   * 
   * @param message for this exception
   * @param errorNumber relevant to this exception
   */
   
  public SplkInvalidPacketException(final int errorNumber, final String message)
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
  public SplkInvalidPacketException(final int errorNumber, final String message, final Throwable value)
  {
    super(errorNumber, message, value);
  }
}
