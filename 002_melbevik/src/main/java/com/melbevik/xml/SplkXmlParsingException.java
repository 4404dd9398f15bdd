/*
 * Defines an exception type for XML parsing failures that adds no state or behaviour of its own:
 * each constructor passes its arguments unchanged to the matching SplkException constructor, so
 * message, error number and nested cause are handled there.
 */
package com.melbevik.xml;

import com.melbevik.exception.SplkException;

public class SplkXmlParsingException extends SplkException {

	public SplkXmlParsingException() {
		super();
	}

	public SplkXmlParsingException(String message) {
		super(message);
	}

	public SplkXmlParsingException(Throwable nestedException) {
		super(nestedException);
	}

	public SplkXmlParsingException(String message, Throwable nestedException) {
		super(message, nestedException);
	}

	public SplkXmlParsingException(int errorNumber, String message) {
		super(errorNumber, message);
	}

	public SplkXmlParsingException(int errorNumber, String message, Throwable nestedException) {
		super(errorNumber, message, nestedException);
	}

}
