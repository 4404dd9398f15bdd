package com.melbevik.exception;

/**
 * Declares no fields of its own. Every constructor passes its arguments straight to the matching
 * SplkException constructor, so the error number, message and nested exception are handled
 * entirely by SplkException. Callers can catch this type apart from other SplkException subclasses
 * and still catch it as a SplkException.
 */
public class SplkObjectNotFoundException extends SplkException 
{

  /**
   * The no arg constructor calls the super no arg constructor
   * without passing in any message or base exception.
   */
  public SplkObjectNotFoundException()
  {
    super();
  }
  
  /**
   * The one arg constructor calls the super constructor
   * with the supplied String.
   * 
   * @param msg The String passed in declaring the message.
   */
  public SplkObjectNotFoundException(String msg)
  {
    super(msg);
  }

  /**
   * Wraps the given base exception.
   * 
   * @param base Base exception that is being wrapped by this exception.
   */
  public SplkObjectNotFoundException(Throwable base)
  {
    super(base);
  }

  /**
   * The first arg supplied will be used as the message for
   * the exception, and the base exception will be wrapped
   * by this exception.
   * 
   * @param msg The String passed in declaring the message.
   * @param base Base exception that is being wrapped by this exception.
   */
  public SplkObjectNotFoundException(String msg,
                               Throwable base)
  {
    super(msg, base);
  }
  
  /**
   * Constructor that takes in an error number other than the default.
   * 
   * @param errNum Error number that calling class assumes this
   * exception should be representing.
   * @param msg The String passed in declaring the message.
   */
  public SplkObjectNotFoundException(int errNum, String msg)
  {
    super(errNum, msg);
  }
  
  /**
   * Constructor that takes in an error number other than the default
   * and a base exception to wrap.
   * 
   * @param errNum Error number that calling class assumes this
   * exception should be representing.
   * @param msg The String passed in declaring the message.
   * @param base Base exception that is being wrapped by this exception.
   */
  public SplkObjectNotFoundException(int errNum, String msg, Throwable base)
  {
    super(errNum, msg, base);
  }

}
