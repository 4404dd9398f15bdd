/*
 * Exception raised by the keystore merge when both stores hold the same key version but with
 * different key material. Each of its six constructors passes its arguments unchanged to the
 * matching SplkException constructor.
 */
package com.melbevik.security;

import com.melbevik.exception.SplkException;

public class FileCryptoKeyVerConflictException extends SplkException {
	private static final long serialVersionUID = 1617876763549774089L;

public FileCryptoKeyVerConflictException(){
    super();
  }

  public FileCryptoKeyVerConflictException(String string) {
    super(string);
  }

  public FileCryptoKeyVerConflictException(Throwable exception) {
    super(exception);
  }

  public FileCryptoKeyVerConflictException(String string, Throwable exception) {
    super(string, exception);
  }

  public FileCryptoKeyVerConflictException(int errorCode,
      String messageID) {
    super(errorCode, messageID);
  }

  public FileCryptoKeyVerConflictException(int errorCode, String messageID, Throwable exception) {
    super(errorCode, messageID, exception);
  }
}
