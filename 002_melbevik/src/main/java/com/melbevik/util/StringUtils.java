package com.melbevik.util;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for string manipulation.
 *
 */
public final class StringUtils {
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(StringUtils.class);

    /**
     * Private constructor to prevent instantiation.
     */
    private StringUtils() {
    }

    /**
     * Test to determine whether or not a string is empty.
     *
     * @param string The string to check.
     * @return boolean True if the string is empty.
     */
    public static boolean isEmpty(String string) {
        // Throws NullPointerException for a null argument; use isNullOrEmpty where null is
        // possible.
        return string.length() < 1;
    }

    /**
     * Test to determine whether or not a string has a value.
     *
     * @param string The string to check.
     * @return boolean True if the string is not empty.
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * Test to determine whether or not a string is null or empty.
     *
     * @param string The string to check.
     * @return True if the string is null or empty.
     */
    public static boolean isNullOrEmpty(String string) {
        // The null test must come first; the short-circuit keeps isEmpty from being called on
        // null.
        return (null == string) || isEmpty(string);
    }

    /**
     * Test to determine whether or not a string has a value.
     *
     * @param string The string to check.
     * @return True if the string is NOT null or empty.
     */
    public static boolean isNotNullOrEmpty(String string) {
        return !isNullOrEmpty(string);
    }

    /**
     * Test to determine if a string is empty or null after it is trimmed.
     *
     * @param string The string to check.
     * @return True if the string is either null or empty after it is trimmed.
     */
    public static boolean isNullOrEmptyAfterTrim(String string) {
        // trim strips every character at or below a space, so "  \t" counts as empty.
        return (null == string) || isEmpty(string.trim());
    }

    /**
     * Indicate whether or not a string is a string of digits or not. The
     * criteria used to qualify a string is that each character must be one of
     * decimal digit;  no other characters are allowed.
     *
     *@param value String to test.
     * @return True of the string is a string of digits, false if the string
     * is not a string of digits. null is allowed; and will be considered a
     * digit string. The client is responsible for validating a null string
     * if required for the given context.
     */
    public static boolean isDigitString(String value) {
        if (null == value) {
            return true;
        }
        // The pattern also matches "", so an empty string passes; without the
        // UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0-9.
        return value.matches("^\\d*$");
    }

    /**
     * Indicate whether or not a string is a string of digits or not. The
     * criteria used to qualify a string is that each character must be one of
     * decimal digit;  no other characters are allowed. Note that a null (invalid)
     * or empty (valid) string will return false.
     *
     * @param value String to test.
     * @return True of the string is a string of digits, false if the string
     * is not a string of digits.
     */
    public static boolean isNotNullOrEmptyDigitString(String value) {
        // Checking for null and empty first overrides isDigitString's acceptance of both: "0123"
        // gives true, while "" and null give false.
        return (isNotNullOrEmpty(value) && isDigitString(value));
    }

    /**
     * Create a Java integer from a string value.
     *
     * @param value String representation of an integer.
     * @return Integer value.
     * @throws SplkIllegalArgumentException if the string is not a valid integer.
     */
    public static Integer getInteger(String value) throws SplkIllegalArgumentException {
        try {
            // Accepts an optional sign, so "-12" parses; "12 ", null, and values outside int range
            // such as "2147483648" all fail.
            Integer newInteger = new Integer(value);
            return newInteger;
        } catch (Throwable nestedException) {
            SplkIllegalArgumentException e;

            // Every parse failure is wrapped, logged at warn level, and rethrown, so callers see
            // only this exception type.
            e = new SplkIllegalArgumentException(String.format("<%s> is not a valid integer.", value), nestedException);
            e.logWarn();
            throw e;
        }
    }

    /**
     * Concatenates a variable number of Strings.
     *
     * @param strings Varargs of strings to concatenate.
     * @return The concatenated result.
     */
    public static String concatenateStrings(String... strings) {
        StringBuilder buffer = new StringBuilder();

        // A null array yields ""; a null element is appended as the text "null".
        if (null != strings) {
            for (String string : strings) {
                buffer.append(string);
            }
        }

        return buffer.toString();
    }

    /**
     * Trims whitespace from the beginning and end of a string.
     *
     * @param value The source string to trim.
     * @return The trimmed string.  It is guaranteed not to be null.
     */
    public static String trim(String value) {
        if (null == value) {
            return "";
        }
        return value.trim();
    }

    /**
     * Removes trailing whitespace characters.
     * @param s Input string to remove trailing whitespace.
     * @return Input parameter string with trailing whitespaces removed.
     */
    public static String trimRight(String s) {
        if (null == s || s.length() == 0) {
            return "";
        }

        // Walks back from the last character; i stops on the last non-whitespace index, or -1 if
        // all are whitespace.
        int i = s.length() - 1;
        for (; i >= 0; i--) {
            if (Character.isWhitespace(s.charAt(i))) {
                continue;
            }
            break;
        }

        // Pre-increment turns the index into an exclusive end: "ab  " stops at 1 and gives "ab"; "
        // " gives "".
        return s.substring(0, ++i);
    }

    /**
     * Determines what type of line separator is used in the
     * dataBuffer by finding the first occurance of known line-separator
     * strings.
     *
     * @param dataBuffer Buffer of data.
     * @return the string used as a line separator, or an empty string if it
     * the line separator could not be determined.
     */
    public static String getLineSeparator(byte[] dataBuffer) {
        // If the JVM does not support this charset, the overload catches the exception and returns
        // "".
        return getLineSeparator(dataBuffer, "ISO-10646-UCS-2");
    }

    /**
     * Determines what type of line separator is used in the
     * dataBuffer by finding the first occurance of known line-separator
     * strings.
     *
     * @param dataBuffer Buffer of data.
     * @param charset    Character set used by data buffer.
     * @return the string used as a line separator, or an empty string if it
     * the line separator could not be determined.
     */
    public static String getLineSeparator(byte[] dataBuffer, String charset) {
        if ((null == dataBuffer) || (0 == dataBuffer.length)) {
            return "";
        }

        String result = "";
        try {
            String buf = new String(dataBuffer, charset);
            // Starting at the length means any real match is closer.
            int closest = buf.length();

            // "\r\n" must be listed before "\r". Both match at the same index, and the strict
            // comparison below keeps the first one found. For "a\r\nb" this gives "\r\n", not
            // "\r".
            String NEWLINE_TYPES[] = {
                    "\r\n",
                    "\r",
                    "\n"
            };
            // find the first occurrence of the new-line type
            for (int i = 0; i < NEWLINE_TYPES.length; i++) {
                int idx = buf.indexOf(NEWLINE_TYPES[i]);
                if ((idx >= 0) && (idx < closest)) {
                    closest = idx;
                    result = NEWLINE_TYPES[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset is logged only at debug level; the caller gets "".
            log.debug("Invalid charset <%s> specified: %s.", charset, e);
        }

        return result;
    }

    /**
     * Determines what type of line separator is used in the dataBuffer,
     * replaces them all with the selected separator, and then returns
     * the split buffer.
     *
     * @param dataBuffer Buffer of data.
     * @return list of lines; one element for each line.
     */
    public static List<String> getLines(byte[] dataBuffer) {
        return getLines(dataBuffer, "ISO-10646-UCS-2");
    }

    /**
     * Determines what type of line separator is used in the dataBuffer,
     * replaces them all with the selected separator, and then returns
     * the split buffer.
     *
     * @param dataBuffer Buffer of data.
     * @param charset    Character set used by data buffer.
     * @return list of lines; one element for each line.
     */
    public static List<String> getLines(byte[] dataBuffer, String charset) {
        if ((null == dataBuffer) || (0 == dataBuffer.length) || (null == charset)) {
            return new ArrayList<String>();
        }

        try {
            String buf = new String(dataBuffer, charset);

            // Initial input can be any of '\r\n', '\r', or '\n'.
            // replace '\r\n' while in the input
            buf = buf.replaceAll("\r\n", "\n");
            // then replace any occurances of '\r'
            buf = buf.replaceAll("\r", "\n");

            // Carriage returns are converted before splitting so "\r\n" does not become two breaks
            // and add an empty line. split drops trailing empty strings: "a\n\nb\n" gives [a, "",
            // b].
            String theLines[] = buf.split("\n");
            // Copied into a new ArrayList, so the caller always gets a mutable list.
            return new ArrayList<String>(CollectionUtils.newList(theLines));
        } catch (UnsupportedEncodingException e) {
            log.debug("Invalid charset <%s> specified: %s.", charset, e);
        }
        // Reached only when the charset is unsupported.
        return new ArrayList<String>();
    }
}
