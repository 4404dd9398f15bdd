package com.melbevik.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Util
 * Misc static methods to assist log classes.
 */
abstract class Util {
	private Util() {}
	
	/**
	 * @param str
	 * @return true if null or empty after trim
	 */
	public static boolean isNullOrEmptyAfterTrim(final String str)
	{
		// Returns true for null, "" and whitespace-only strings such as " \t".
		return ! (null != str && 0 < str.trim().length());
	}
	
	/** Adds single quotes around str or the word null if str is null
	 * @param str
	 * @return
	 */
	public static String quote(final String str) {
		return (null == str ? "null" : "'" + str + "'");
	}
	
	/** Adds double quotes around str or the word Null if str is null
	 * @param str
	 * @return
	 */
	public static String dquote(final String str) {
		return (null == str ? "Null" : "\"" + str + "\"");
	}

	 /** Loads properties from a file or from a resource in the classpath
	 * @param filename Name of file containing properties
	 * @param useClasspath true to load the file from the classpath
	 * @return the loaded properties (empty for xml files), or null if filename is null or empty
	 */
	public static Properties loadProperties(final String filename, final boolean useClasspath) throws IOException
	{
		if ( isNullOrEmptyAfterTrim(filename) ) {
			return null;
		}
		
		InputStream istream = null;
		Properties props = new Properties();
		
		try
		{
			if ( useClasspath ) {
				istream = Util.class.getClassLoader().getResourceAsStream(filename);
			} else {
				istream = new FileInputStream( new File( filename ) );
			}
			
			// Only the classpath branch can yield null here; a missing file makes FileInputStream
			// throw instead.
			if (null == istream) {
				throw new IOException("Resource " + dquote(filename) + " not found in classpath");
			}
			
			// XML files are opened but never parsed, so the caller gets an empty Properties
			// object.
			if ( !isXmlFile(filename) )
			{
				props.load(istream);
			}
		}
		finally
		{
			if (istream != null) {
				// The stream is closed even when load throws.
				istream.close();
			}
		}
		return props;
	}
	
	/** Determines if filename contains a period followed by extension "xml"
	 * @param filename
	 * @return if filename contains a period followed by extension "xml"
	 */
	public static boolean isXmlFile(final String filename) {
		final String elements[] = filename.split("\\.");
		
		boolean isXml = false;
		if ( elements.length > 0 ) {
			// Only the last dot-separated part counts and case is ignored: "conf/log.XML" gives
			// true, "log.xml.bak" gives false.
			isXml = "xml".equalsIgnoreCase(elements[elements.length - 1]);
  	}
	  return isXml;
	}
}
