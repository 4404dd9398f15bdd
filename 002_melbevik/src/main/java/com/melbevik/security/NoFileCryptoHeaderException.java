/*
 * Exception type whose six constructors each pass their arguments unchanged to the matching
 * SplkException constructor, carrying a message, a cause, or an error code with a message ID.
 */
package com.melbevik.security;

import com.melbevik.exception.SplkException;

public class NoFileCryptoHeaderException extends SplkException {
	private static final long serialVersionUID = -4907312444102784384L;

public NoFileCryptoHeaderException(){
    super();
  }

  public NoFileCryptoHeaderException(String string) {
    super(string);
  }

  public NoFileCryptoHeaderException(Throwable exception) {
    super(exception);
  }

  public NoFileCryptoHeaderException(String string, Throwable exception) {
    super(string, exception);
  }

  public NoFileCryptoHeaderException(int errorCode,
      String messageID) {
    super(errorCode, messageID);
  }

  public NoFileCryptoHeaderException(int errorCode, String messageID, Throwable exception) {
    super(errorCode, messageID, exception);
  }
}
