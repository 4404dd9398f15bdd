/*
 * Exception type for the XML package that adds no state or behaviour of its own; each constructor
 * passes its message, nested cause and optional error number unchanged to SplkException.
 */
package com.melbevik.xml;

import com.melbevik.exception.SplkException;

public class SplkUnknownXmlTagException extends SplkException {

	public SplkUnknownXmlTagException() {

		super();
	}

	public SplkUnknownXmlTagException(String message) {

		super(message);
	}

	public SplkUnknownXmlTagException(Throwable nestedException) {

		super(nestedException);
	}

	public SplkUnknownXmlTagException(String message, Throwable nestedException) {

		super(message, nestedException);
	}

	public SplkUnknownXmlTagException(int errorNumber, String message) {

		super(errorNumber, message);
	}

	public SplkUnknownXmlTagException(int errorNumber, String message, Throwable nestedException) {

		super(errorNumber, message, nestedException);
	}
}
