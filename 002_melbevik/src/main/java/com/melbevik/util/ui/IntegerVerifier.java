package com.melbevik.util.ui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Verifies the contents of a text component contains an integer between min and max, inclusive.
 */

public class IntegerVerifier extends InputVerifier {

    /**
     * The minimum acceptable vale.
     */
    private int min;

    /**
     * The maximum acceptable value.
     */
    private int max;

    /**
     * Optional status display.
     */
    private JLabel statusLabel;

    /**
     * Constructor.
     *
     * @param min         the minimum acceptable vale.
     * @param max         the maximum acceptable value.
     * @param statusLabel the optional status display.
     */
    public IntegerVerifier(int min, int max, JLabel statusLabel) {
        super();
        this.min = min;
        this.max = max;
        this.statusLabel = statusLabel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean verify(JComponent comp) {
        // Components other than JTextField always pass, and the status text is cleared.
        if (!(comp instanceof JTextField)) {
            if (null != statusLabel) {
                statusLabel.setText("");
            }

            return true;
        }

        JTextField tf = (JTextField) comp;

        String sVal = tf.getText();

        try {
            // parseInt accepts a leading sign but not spaces. Empty text, " 5" and values beyond
            // the int range all fail as "not an integer".
            int iVal = Integer.parseInt(sVal);

            // Both bounds are inclusive. With min 1 and max 10, the values 1 and 10 pass while 0
            // and 11 fail. If min is above max, every value fails.
            if (iVal < min || iVal > max) {
                // Selecting the text lets the next typed value replace it.
                tf.selectAll();

                if (null != statusLabel) {
                    statusLabel.setText("Input must be between " + min + " and " + max);
                }

                return false;
            }
        } catch (NumberFormatException ex) {
            tf.selectAll();

            if (null != statusLabel) {
                statusLabel.setText("Input must be an integer.");
            }

            return false;
        }

        if (null != statusLabel) {
            statusLabel.setText("");
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldYieldFocus(JComponent input) {
        // Focus stays on the field until its text verifies. The status label is updated on every
        // attempt.
        return verify(input);
    }
}
