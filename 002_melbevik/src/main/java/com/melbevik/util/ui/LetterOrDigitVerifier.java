package com.melbevik.util.ui;

import com.melbevik.exception.SplkIllegalArgumentException;

import javax.swing.JComponent;

/**
 * A verifier used to validate a component with a numeric and/or alpha value.
 */

public class LetterOrDigitVerifier extends PatternVerifier {

    /**
     * The default message.
     */
    public static final String DEFAULT_MESSAGE = "Only alpha-numeric characters are valid.";

    /**
     * Constructor that uses DEFAULT_MESSAGE as the message.
     *
     * @param component
     *            the component to validate.
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public LetterOrDigitVerifier(JComponent component) throws SplkIllegalArgumentException {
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
    public LetterOrDigitVerifier(JComponent component, String message) throws SplkIllegalArgumentException {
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
    public LetterOrDigitVerifier(JComponent component, String message, boolean isEmptyStringValid)
            throws SplkIllegalArgumentException {
        // By default, \p{Alnum} matches ASCII letters and digits only. So this pattern rejects
        // underscores, as LetterOrDigitFormatter does, and does not accept accented letters.
        super(component, message, "\\p{Alnum}+", isEmptyStringValid);
    }
}
