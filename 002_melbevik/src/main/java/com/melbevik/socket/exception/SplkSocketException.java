/*
 * Socket-specific subtype of SplkIOException. Each constructor hands its arguments unchanged to
 * the matching superclass constructor, so messages, nested causes and error numbers behave as they
 * do in the parent.
 */
package com.melbevik.socket.exception;

import com.melbevik.exception.SplkIOException;

public class SplkSocketException extends SplkIOException {
  public SplkSocketException() {
    super();
  }

  public SplkSocketException(String inMessage) {
    super(inMessage);
  }

  public SplkSocketException(Throwable inNestedException) {
    super(inNestedException);
  }

  public SplkSocketException(String inMessage, Throwable inNestedException) {
    super(inMessage, inNestedException);
  }

  public SplkSocketException(int inErrorNumber, String inMessage) {
    super(inErrorNumber, inMessage);
  }

  public SplkSocketException(int inErrorNumber, String inMessage, Throwable inNestedException) {
    super(inErrorNumber, inMessage, inNestedException);
  }
}
