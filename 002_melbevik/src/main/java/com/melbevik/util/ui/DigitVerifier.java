package com.melbevik.util.ui;

import com.melbevik.exception.SplkIllegalArgumentException;

import javax.swing.JComponent;

/**
 * A verifier used to validate a component with a numeric value.
 */

public class DigitVerifier extends PatternVerifier {

    /**
     * The default message.
     */
    public static final String DEFAULT_MESSAGE = "Only numeric characters are valid.";

    /**
     * Constructor that uses DEFAULT_MESSAGE as the message.
     *
     * @param component
     *            the component to validate.
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public DigitVerifier(JComponent component) throws SplkIllegalArgumentException {
        this(component, DEFAULT_MESSAGE);
    }

    /**
     * Constructor.
     *
     * @param component
     *            the component to validate.
     * @param message
     *            the invalid message.
     *
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public DigitVerifier(JComponent component, String message) throws SplkIllegalArgumentException {
        // By default an empty string is not a valid value.
        this(component, message, false);
    }

    /**
     * Constructor.
     *
     * @param isEmptyStringValid
     *            true if an empty string is considered a valid value.
     * @param component
     *            the component to validate.
     * @param message
     *            the invalid message.
     *
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public DigitVerifier(JComponent component, String message, boolean isEmptyStringValid)
            throws SplkIllegalArgumentException {
        // The pattern needs at least one digit. Whether empty text passes is left to the
        // isEmptyStringValid flag.
        super(component, message, "\\d+", isEmptyStringValid);
    }
}
