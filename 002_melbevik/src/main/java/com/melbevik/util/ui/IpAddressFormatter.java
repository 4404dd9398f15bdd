package com.melbevik.util.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A DefaultFormatter that ensures a text component
 * only contains a valid IP address.
 */

public class IpAddressFormatter extends DefaultFormatter {

    /** The number of segments. */
    private int numberOfSegments = 4;

    /**
     * Constructor.
     */
    public IpAddressFormatter() {
    }

    /**
     * Constructor.
     *
     * @param numberOfSegments the number of segments the IP address should have.
     */
    public IpAddressFormatter(int numberOfSegments) {
        this.numberOfSegments = numberOfSegments;
    }

    /**
     * Is the specified text a valid IP address.
     *
     * @param text             the text to test.
     * @param numberOfSegments the number of segments the IP address should have.
     * @return true if the text is a valid IP address.
     */
    public static boolean isValid(String text, int numberOfSegments) {
        // Empty text is invalid here. Callers that want empty text to pass must check for it
        // first.
        return getInvalidOffset(text, numberOfSegments) == -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        int errorOffset = -1;

        if ((errorOffset = getInvalidOffset(text, numberOfSegments)) == -1) {
            return super.stringToValue(text);
        }

        throw new ParseException("stringToValue passed invalid value", errorOffset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String valueToString(Object value) throws ParseException {
        String stringValue = (null == value ? "" : value.toString());
        int errorOffset = -1;

        if ((errorOffset = getInvalidOffset(stringValue, numberOfSegments)) == -1) {
            return stringValue;
        }

        throw new ParseException("valueToString passed invalid value", errorOffset);
    }

    /**
     * Get the invalid offset within a string.
     *
     * @param text             the string to search.
     * @param numberOfSegments the number of segments the IP address should have.
     * @return the starting offset where the text is invalid, -1 if text is a valid IP address.
     */
    private static int getInvalidOffset(String text, int numberOfSegments) {
        // the empty string is invalid
        if (text.length() == 0) {
            return 0;
        }

        StringBuilder segmentValue = new StringBuilder();
        // Holds the last character read. The final check uses it to spot a one-digit '0' segment.
        char aChar = '0';
        int counter = 0;
        // Segments count from 1, and each '.' moves to the next one.
        int segment = 1;
        int digit = 0;
        int max = text.length();

        // search through the string looking for a bad ip address
        for (; counter < max; counter++) {
            aChar = text.charAt(counter);

            // end of segment
            if ('.' == aChar) {
                // A dot with no digits before it, as in ".1" or "1..2", fails at that dot.
                if (0 == digit) {
                    return counter;
                }

                // Too many dots. With 4 segments, "1.2.3.4.5" fails at offset 7, the fourth dot.
                if (++segment > numberOfSegments) {
                    return counter;
                }

                if (segmentValue.length() == 0) {
                    return counter;
                }

                // segment must be <= 255
                if (new Integer(segmentValue.toString()) > 255) {
                    return counter;
                }

                digit = 0;
                segmentValue.delete(0, segmentValue.length());
            } else if (Character.isDigit(aChar)) {
                // only 3 digits per segment
                if (++digit > 3) {
                    return counter;
                }

                // if leading digit == 0, the string is invalid
                if (1 == digit && '0' == aChar) {
                    return counter;
                }

                segmentValue.append(aChar);
            } else {
                // Any other character, including a space, fails at its own offset.
                return counter;
            }
        }

        // last segment healthcheck
        if (segment == numberOfSegments && 0 != digit && digit <= 3) {
            // if leading digit == 0, the string is invalid
            if (1 == digit && '0' == aChar) {
                return counter;
            }

            if (segmentValue.length() == 0) {
                return counter;
            }

            // segment must be <= 255
            if (new Integer(segmentValue.toString()) > 255) {
                return counter;
            }

            return -1;
        }

        // Reached with too few segments or a trailing dot. The offset is the text length, so
        // "1.2.3." returns 6.
        return counter;
    }
}
