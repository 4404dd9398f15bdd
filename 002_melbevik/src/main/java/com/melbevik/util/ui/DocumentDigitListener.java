package com.melbevik.util.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that will remove non-numeric characters from the text field.
 */

public class DocumentDigitListener implements DocumentListener {

    /**
     * The text field associated with the listener.
     */
    private JTextField textField;

    /**
     * The maximum length of text allowed.
     */
    private int maxLength;

    /**
     * The value to be set.
     */
    private String newValue;

    /**
     * Constructor with the specified text field and maximum text length.
     *
     * @param textField
     *            the text field associated with the listener.
     *
     * @param maxLength
     *            the maximum length allowed.
     */
    public DocumentDigitListener(JTextField textField, int maxLength) {
        super();
        newValue = "";
        this.textField = textField;
        this.maxLength = maxLength;
    }

    /**
     * {@inheritDoc}
     */
    public void insertUpdate(DocumentEvent event) {

        // While text is selected, the inserted text is neither filtered nor truncated.
        if (textField.getSelectedText() != null) {
            return;
        }

        // The whole field is checked, not only the inserted text.
        if (!textField.getText().matches("\\d+")) {
            // If the text contains non-numeric values, beep
            // to warn the user and remove the non-numeric chars.
            Toolkit.getDefaultToolkit().beep();
            // Filtering comes before the length check. removeNonDigits truncates on its own if the
            // digits alone exceed maxLength.
            removeNonDigits();
        } else if (textField.getText().length() > maxLength) {
            // Don't allow more than maxLength digits
            Toolkit.getDefaultToolkit().beep();
            truncateText();
        }
    }

    public void removeUpdate(DocumentEvent event) {
    }

    public void changedUpdate(DocumentEvent event) {
    }

    /**
     * Gets the new value.
     *
     * @return the new value.
     */
    private synchronized String getNewValue() {
        return newValue;
    }

    /**
     * Sets the new value.
     *
     * @param newValue
     *            the new value.
     */
    private synchronized void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    /**
     * This methods makes sure that only numbers are entered in the text field. If we type an invalid (non-digit)
     * character, we can catch this here and remove the character.
     */
    private void removeNonDigits() {
        String value = textField.getText();

        StringBuilder result = new StringBuilder();
        int size = value.length();

        for (int i = 0; i < size; i++) {
            char charValue = value.charAt(i);

            if (charValue >= '0' && charValue <= '9') {
                result.append(charValue);
            }
        }

        // Stored in a field that the deferred task reads later, behind the synchronized accessors.
        setNewValue(result.toString());

        // The document cannot be changed during its own listener notification, so setText is
        // deferred to the event queue.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textField.setText(getNewValue());
            }
        });

        if (result.length() > maxLength) {
            // Queued after the setText above, so it cuts the already filtered text. Example: with
            // maxLength 3, "12a34" becomes "1234" and then "123".
            truncateText();
        }
    }

    private void truncateText() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This setText fires insertUpdate again. The shortened text passes both checks, so
                // no further change is queued.
                textField.setText(textField.getText().substring(0, maxLength));
            }
        });
    }
}
