package com.melbevik.util.socket;

/**
 * Not yet connected exception.
 */
public class SplkNotYetConnectedException extends SplkSocketException
{
  /**
   * Create a new exception.
   */
  public SplkNotYetConnectedException()
  {
  }

  /**
   * Create a new exception with a meaningful message.
   * 
   * @param message for this exception
   */
  public SplkNotYetConnectedException(final String message)
  {
    // SocketUtils throws this type when a socket yields no output stream, or when a channel write
    // reports the channel is not connected.
    super(message);
  }

  /**
   * Create a new exception with a nested exception.
   * 
   * @param value nested exception
   */
  public SplkNotYetConnectedException(final Throwable value)
  {
    super(value);
  }

  /**
   * Create a new exception with a meaningful message and nested exception.
   * 
   * @param message for this exception
   * @param value nested exception
   */  
  public SplkNotYetConnectedException(final String message, final Throwable value)
  {
    // As a SplkSocketException subtype, it is also caught by callers that catch only the base
    // type. The cause is the underlying library exception.
    super(message, value);
  }
  
  /**
   * Create a new exception with a meaningful message and a specific error number.
   * 
   * @param message for this exception
   * @param errorNumber relevant to this exception
   */
   
  public SplkNotYetConnectedException(final int errorNumber, final String message)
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
  public SplkNotYetConnectedException(final int errorNumber, final String message, final Throwable value)
  {
    super(errorNumber, message, value);
  }
}
