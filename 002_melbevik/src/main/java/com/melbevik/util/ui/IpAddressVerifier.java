package com.melbevik.util.ui;

import com.melbevik.exception.SplkIllegalArgumentException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * A verifier used to validate a component with a IP address value.
 */

public class IpAddressVerifier extends AbstractVerifier {
    /** The default message. */
    public static final String DEFAULT_MESSAGE = "IP address must be in xxx.xxx.xxx.xxx format where "
            + "xxx is a number from 1 to 255.";

    /** The number of segments between each period in the IP address. */
    private final int numberOfSegments;

    /** true if an empty string is valid. */
    private final boolean isEmptyStringValid;

    /**
     * Constructor.
     *
     * @param component        the component to validate.
     * @param message          the invalid message.
     * @param numberOfSegments the number of segments between each period in the IP address.
     * @throws SplkIllegalArgumentException if component is null.
     */
    public IpAddressVerifier(JComponent component, String message, int numberOfSegments)
            throws SplkIllegalArgumentException {
        // By default an empty string is not a valid value.
        this(component, message, numberOfSegments, false);
    }

    /**
     * Constructor.
     *
     * @param component        the component to validate.
     * @param message          the invalid message.
     * @param numberOfSegments the number of segments the IP Address must have.
     * @param isEmptyStringValid true if an empty string is valid.
     * @throws SplkIllegalArgumentException if component is null.
     */
    public IpAddressVerifier(JComponent component, String message, int numberOfSegments,
        boolean isEmptyStringValid) throws SplkIllegalArgumentException {
        // The cast selects the JDialog constructor. With a null parent the popup has no owner and
        // no WantsValidationStatus parent is notified.
        super((JDialog) null, component, message);
        this.numberOfSegments = numberOfSegments;
        this.isEmptyStringValid = isEmptyStringValid;
    }

    /**
     * Is an empty string considered a valid value.
     *
     * @return true if an empty string is considered a valid value.
     */
    public boolean isEmptyStringValid() {
        return isEmptyStringValid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean validationCriteria(JComponent component) {
        // return true if the component is not a JTextField
        if (!(component instanceof JTextField)) {
            // Other component types always pass.
            return true;
        }

        String text = ((JTextField) component).getText();
        if (isEmptyStringValid && (text == null || text.isEmpty())) {
            return true;
        }

        // The segment count given here must match the text exactly. Otherwise empty text fails,
        // because IpAddressFormatter treats it as invalid.
        return IpAddressFormatter.isValid(text, numberOfSegments);
    }
}
