package com.melbevik.exception;

/**
 * Indicates that we don't have read/write permission to a target,
 * i.e. file.
 *
 */

public class SplkAccessException extends SplkException {

  /** No argument Constructor. */
  public SplkAccessException() {
    // Every constructor only forwards to SplkException, and this class adds no state. It differs
    // from its parent only by type, which lets callers catch access failures separately.
    super();
  }

  /**
   * Constructor.
   * @param message Description of the exception
   */
  public SplkAccessException(final String message) {
    super(message);
  }

  /**
   * Constructor.
   * @param nestedException  nestedException
   */
  public SplkAccessException(final Throwable nestedException) {
    super(nestedException);
  }

  /**
   * Constructor.
   * @param message Description of the exception
   * @param nestedException nestedException
   */
  public SplkAccessException(final String message
                           , final Throwable nestedException) {
    super(message, nestedException);
  }

  /**
   * Constructor.
   * @param errorNumber      An error number
   * @param message          Description of the exception
   */
  public SplkAccessException(final int errorNumber, final String message) {
    // The error number is passed unchanged to SplkException.
    super(errorNumber, message);
  }

  /**
   * Constructor.
   * @param errorNumber      An error number
   * @param message          Description of the exception
   * @param nestedException  nestedException
   */
  public SplkAccessException(final int errorNumber, final String message
                           , final Throwable nestedException) {
    super(errorNumber, message, nestedException);
  }
}
