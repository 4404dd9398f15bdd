package com.melbevik.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/** ToStringHelper
 */
class ToStringHelper {
	/**
	 * Default pattern, used when no date format is given.
	 */
	private static SimpleDateFormat dateFmt_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	private StringBuffer buf_;
	private String prefix_ = "";
	private String delimiter_ = "=";
	
	/** Default Constructor. */
	public ToStringHelper() {
		buf_ = new StringBuffer();
	}
	
	/** Constructor
	 * @param delimiter
	 */
	public ToStringHelper(final String delimiter) {
		this();
		// A null delimiter keeps the "=" default.
		if ( null != delimiter ) {
			delimiter_ = delimiter;
		}	
	}
	
	/** Constructor
	 * @param prefix Prefix String
	 * @param delimiter
	 */
	public ToStringHelper(final String prefix, final String delimiter) {
		this(delimiter);
		if ( null != prefix ) {
			prefix_ = prefix;
		}
	}
	
	/** Adds String to buffer
	 * @param str String to add
	 * @return this
	 */
	public ToStringHelper append(final String str) {
		if ( null != str ) {
			buf_.append(str);
		}
		return this;
	}
	
	/** Adds string plus end of line.
	 * @param str String
	 * @return this
	 */
	public ToStringHelper addLine(final String str) {
		if ( null != str ) {
			buf_.append(str).append('\n');
		}
		return this;
	}

	private void left(final String label) {
		// Each field line is prefix + label + delimiter + value + newline. For example, prefix "
		// " and delimiter ": " give "  age: 33" for add("age", 33).
		buf_.append(prefix_).append(label).append(delimiter_);
	}
	
	/** Add
	 * @param label String to prepend
	 * @param obj Object (String, Number, etc).
	 * @return this
	 */
	public ToStringHelper add(final String label, final Object obj) {
		left(label);
		// Numbers and Booleans are written bare. Everything else is single-quoted, and null is
		// written as null without quotes.
		if (obj instanceof Number || obj instanceof Boolean) {
			buf_.append( obj.toString() );
		} else {
			buf_.append( Util.quote(obj == null ? null : obj.toString()) );
		}
		buf_.append('\n');
		
		return this;
	}
	
	public ToStringHelper add(final String label, final Date value) {
		// The cast selects addDate, which falls back to the default pattern.
		return addDate(label, value, (SimpleDateFormat)null);
	}
	
	public ToStringHelper add(final String label, final Date value, final String dateFormat) {
		SimpleDateFormat fmt = dateFmt_;
		// A non-null pattern builds a new formatter on every call. An invalid pattern makes the
		// SimpleDateFormat constructor throw IllegalArgumentException.
		if ( null != dateFormat ) {
			fmt = new SimpleDateFormat(dateFormat);
		}
		return addDate(label, value, fmt);

	}
	
	private ToStringHelper addDate(final String label, final Date value, SimpleDateFormat fmt) {
		if ( null == value ) {
			// The cast routes to add(String, Object), so a null date is written as label=null.
			return add(label, (String)null );
		}
		if ( null == fmt ) {
			fmt = dateFmt_;
		}

		final String text;
		synchronized (fmt) {
			text = fmt.format(value);
		}
		return add(label, text );
	}
	
	/**
	 * Convert the object to a string for pretty-print display.
	 * @return
	 */
	public String toString()
	{
		return buf_.toString();
	}
	
	// Test
	public static void main(String[] args) {
		final ToStringHelper tsh = new ToStringHelper();
		tsh.addLine("======= MyObject: =======");
		tsh.add("name", "Bob Smith");
		tsh.add("birthdate", new Date());
		tsh.add("age", Integer.valueOf(33));
		tsh.add("isMale", Boolean.valueOf(true));
		tsh.add("nullTest", (String)null);

		System.out.println( tsh.toString() );
	}

}
