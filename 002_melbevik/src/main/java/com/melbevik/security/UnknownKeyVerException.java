/*
 * Exception type with no state or behaviour of its own beyond a fixed serialVersionUID. Each
 * constructor passes its arguments unchanged to the matching SplkException constructor, taking a
 * message, a cause, or an error code and message id, with or without a cause.
 */
package com.melbevik.security;

import com.melbevik.exception.SplkException;

public class UnknownKeyVerException extends SplkException {
	private static final long serialVersionUID = 1L;

public UnknownKeyVerException(){
    super();
  }

  public UnknownKeyVerException(String string) {
    super(string);
  }

  public UnknownKeyVerException(Throwable exception) {
    super(exception);
  }

  public UnknownKeyVerException(String string, Throwable exception) {
    super(string, exception);
  }

  public UnknownKeyVerException(int errorCode,
      String messageID) {
    super(errorCode, messageID);
  }

  public UnknownKeyVerException(int errorCode, String messageID, Throwable exception) {
    super(errorCode, messageID, exception);
  }
}
