package com.melbevik.util.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A DefaultFormatter that can be used to format an input string value to only allow digits and letters (upper and
 * lower case).
 */

public class LetterOrDigitFormatter extends DefaultFormatter {

    /**
     * Constructor.
     */
    public LetterOrDigitFormatter() {
        // Edits that would leave the text invalid are rejected as they are typed, not on commit.
        setAllowsInvalid(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        int errorOffset = -1;
        // An empty string, or any character that is not a letter or digit, throws with the offset
        // of the first bad one.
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

        // search through the string looking for a character that is not a letter or digit
        for (int counter = 0; counter < max; counter++) {
            // isLetterOrDigit accepts Unicode letters and digits such as accented letters. Spaces,
            // punctuation and underscore are rejected.
            if (!Character.isLetterOrDigit(text.charAt(counter))) {
                return counter;
            }
        }

        // the string must be composed of only letters and digits
        return -1;
    }

}
