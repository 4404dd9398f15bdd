package com.melbevik.exception;

/**
 * An exception class thrown when a function receives an invalid argument.
 */
public class SplkIllegalArgumentException extends SplkException {
	/**
	 * default constructor
	 */
	public SplkIllegalArgumentException() {
		// Every constructor here only forwards to the matching SplkException constructor.
		super() ;
	}

	/**
	 * message constructor
	 * @param message exception message string
	 */
	public SplkIllegalArgumentException(String message) {
		super(message) ;
	}

	/**
	 * nested exception constructor
	 * @param nestedException exception to nest
	 */
	public SplkIllegalArgumentException(Throwable nestedException) {
		super(nestedException) ;
	}

	/**
	 * nested exception constructor
	 * @param nestedException exception to nest
	 * @param message exception message string
	 */
	public SplkIllegalArgumentException(String message, Throwable nestedException) {
		// Message comes before the nested exception here, matching the SplkException constructor
		// it forwards to.
		super(message, nestedException) ;
	}

	/**
	 * error number constructor - no nested exception
	 * @param errorNumber error number
	 * @param message error message string
	 */
	public SplkIllegalArgumentException(int errorNumber, String message) {
		// Error number, message text and nested handling all come from SplkException.
		super(errorNumber, message) ;
	}

	/**
	 * error number constructor - with nested exception
	 * @param errorNumber error number
	 * @param message error message string
	 * @param nestedException exception to nest
	 */
	public SplkIllegalArgumentException(int errorNumber, String message, Throwable nestedException) {
		super(errorNumber, message, nestedException) ;
	}
}
