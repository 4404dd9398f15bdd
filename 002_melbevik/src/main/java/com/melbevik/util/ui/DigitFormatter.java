package com.melbevik.util.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A DefaultFormatter that can be used to format an input string value to only allow digits.
 */

public class DigitFormatter extends DefaultFormatter {

    /**
     * Constructor.
     */
    public DigitFormatter() {
        // Edits that would leave the text invalid are rejected as they are typed, not on commit.
        setAllowsInvalid(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        int errorOffset = -1;
        // An empty string, or any non-digit, throws with the offset of the first bad character.
        if ((errorOffset = getInvalidOffset(text)) == -1) {
            return super.stringToValue(text);
        }

        throw new ParseException("stringToValue passed invalid value",
            errorOffset);
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // Null is treated as the empty string, which is invalid, so a null value throws with
        // offset 0.
        String stringValue = (null == value ? "" : value.toString());
        int errorOffset = -1;
        if ((errorOffset = getInvalidOffset(stringValue)) == -1) {
            return stringValue;
        }
        throw new ParseException("valueToString passed invalid value",
            errorOffset);
    }

    /**
     * Get the invalid offset within a string.
     *
     * @param text The string to search
     * @return The starting offset where the text is invalid
     */
    private int getInvalidOffset(String text) {
        // the empty string is invalid
        if (text.length() == 0) {
            return 0;
        }
        int max = text.length();

        // search through the string looking for a character that is not a digit
        for (int counter = 0; counter < max; counter++) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
            if (!Character.isDigit(text.charAt(counter))) {
                return counter;
            }
        }

        // the string must be composed of only digits
        return -1;
    }

}
