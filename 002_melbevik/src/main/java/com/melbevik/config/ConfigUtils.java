package com.melbevik.config;

import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.FileUtils;
import com.melbevik.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class with miscellaneous methods to help with configuration.
 */
public final class ConfigUtils {

	// //////////////////////////////////////////////////////////////////////////
	//
	// Constructors.
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor - prevent instantiation.
	 */
	private ConfigUtils() {
		// Prevents instantiation; all members are static.
		super();
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Methods.
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * This method returns all the lines from the specified config file that
	 * belong to a section with the given name.
	 * 
	 * Note that the {@link Configuration} class is also able to give you lines
	 * of the supplied section. These lines are already parsed and are made string
	 * data of name - value pairs. However this format may not be helpful if you
	 * need the lines in unparsed format.
	 * 
	 * @param filename The name of the file to get the value from.
	 * @param section The section to get the values from.
	 * @return A list of lines that are in the given section of the given file.
	 * @throws SplkIllegalArgumentException
	 * @throws SplkObjectNotFoundException
	 * @throws SplkAccessException
	 */
	public static List<String> getConfigStringList(final String filename, final String section) throws SplkIllegalArgumentException,
			SplkObjectNotFoundException, SplkAccessException {
		// Always decodes as UTF-8, even on Windows where
		// AbstractConfigurationSerializer.DEFAULT_CHARSET is "windows-1252".
		return getConfigStringList(filename, section, "UTF-8");
	}

	/**
	 * This method returns all the lines from the specified config file that
	 * belong to a section with the given name.
	 * 
	 * Note that the {@link Configuration} class is also able to give you lines
	 * of the supplied section. These lines are already parsed and are made string
	 * data of name - value pairs. However this format may not be helpful if you
	 * need the lines in unparsed format.
	 * 
	 * @param filename The name of the file to get the value from.
	 * @param section The section to get the values from.
	 * @param charset The character set used to decode the file.
	 * @return A list of lines that are in the given section of the given file.
	 * @throws SplkIllegalArgumentException
	 * @throws SplkObjectNotFoundException
	 * @throws SplkAccessException
	 */
	public static List<String> getConfigStringList(final String filename, final String section, final String charset)
			throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkAccessException {
		// Get all the lines of the file and then parse the lines for what is
		// necessary.

		final ByteBuffer buffer = FileUtils.getFileContent(filename);
		// array() decodes the whole backing array, regardless of the buffer's position and limit.
		final List<String> allLines = StringUtils.getLines(buffer.array(), charset);

		// An empty file yields an empty list without scanning.
		if (allLines.size() == 0) {
			return allLines;
		}

		// Collect the non-empty lines of the requested section.
		final List<String> lines = new ArrayList<String>();
		boolean isRightSection = false;

		for (final String line : allLines) {
			final String tmp = line.trim();

			// A header is a line starting with '[' (no leading whitespace); the name runs up to the
			// last ']' and is compared exactly, so "[ Main ]" does not match "Main".
			if ((line.length() > 0) && (line.charAt(0) == '[')) {

				// We have a section name, determine if it's the right one.
				final int end = tmp.lastIndexOf(']');
				// A '[' line with no closing ']' leaves the current section state unchanged; "[]"
				// names the "" section.
				if (end > 0) {
					isRightSection = section.equals(tmp.substring(1, end));
				}

			} else {
				// Add the line.
				if (isRightSection && (line.length() > 0)) {
					lines.add(line);
				}
			}
		}

		return lines;
	}
}
