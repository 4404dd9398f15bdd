package com.melbevik.config;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.EncodingUtils;
import com.melbevik.util.FileUtils;

/**
 * Base class for anything that converts a configuration to and from persisted storage.
 */
public abstract class AbstractConfigurationSerializer {

	/**
	 * Name of the default charset to use.
	 */
	public static final String DEFAULT_CHARSET = MelbevikSystem.isWindows() ? "windows-1252" : "UTF-8";
	
	/**
	 * Character set used by the configuration file.
	 */
	private String charset = DEFAULT_CHARSET;

	/**
	 * Line separator to use when saving the config file.
	 */
	protected String lineSeparator = FileUtils.NEW_LINE;

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Constructors.
	//
	// //////////////////////////////////////////////////////////////////////////////

	public AbstractConfigurationSerializer() throws SplkIllegalArgumentException {
		// The default also goes through setCharset validation, so DEFAULT_CHARSET ("windows-1252"
		// on Windows, "UTF-8" elsewhere) must pass EncodingUtils or every no-arg construction
		// throws.
		this(DEFAULT_CHARSET);
	}

	public AbstractConfigurationSerializer(final String charset) throws SplkIllegalArgumentException {
		// An invalid charset makes construction fail instead of leaving the default in place.
		setCharset(charset);
	}

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Properties.
	//
	// //////////////////////////////////////////////////////////////////////////////

	public String getCharset() {
		return charset;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setCharset(final String charset) throws SplkIllegalArgumentException {
		// On an invalid name the current charset is left unchanged; the exception is logged at
		// debug level before it is thrown.
		if (!EncodingUtils.isValidCharacterSet(charset)) {
			final SplkIllegalArgumentException e = new SplkIllegalArgumentException(String.format("Charset %s is invalid.", charset));
			e.logDebug();
			throw e;
		}
		
		this.charset = charset;
	}

	/**
	 * Sets the line separator to use when saving the config file.
	 * 
	 * @param lineSeparator New line separator.
	 */
	public void setLineSeparator(final String lineSeparator) {
		// Null is ignored and the previous separator kept; an empty string is accepted and stored.
		if (null != lineSeparator) {
			this.lineSeparator = lineSeparator;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Methods.
	//
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder("AbstractConfigurationSerializer{");
		buffer.append("charset='").append(charset);
		// The separator is appended raw, so a newline separator shows up as a real line break
		// inside the quotes.
		buffer.append("',lineSeparator='").append(lineSeparator).append("'}");

		return buffer.toString();
	}

	/**
	 * Takes a Configuration object and returns a byte[] representation of it.
	 * 
	 * @param config Configuration object to serialize.
	 * @return byte[] representation of the object.
	 */
	public abstract byte[] serialize(Configuration config);

	/**
	 * Takes a byte[] and creates and initializes a Configuration from it.
	 * 
	 * @param buffer byte[] to deserialize.
	 * @return A newly created and initialized Configuration object.
	 * @throws SplkIllegalArgumentException
	 */
	public abstract Configuration deserialize(byte[] buffer) throws SplkIllegalArgumentException;

	/**
	 * Creates and returns a new instance of this serializer.
	 * 
	 * @return A new instance of this serializer.
	 */
	public abstract AbstractConfigurationSerializer newInstance();
}
