package com.melbevik.util.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens in to editing events on a text field and removes the values that are not touch tone specific.
 */

public class DocumentTouchToneListener implements DocumentListener {

    /**
     * The text field to which the document listener is listening
     */
    private JTextField textField;

    /**
     * The maximum length of the text field
     */
    private int maxLength;

    /**
     * The new value
     */
    private String newValue;

    /**
     * Constructor with the specified text field and maximim text length.
     *
     * @param textField the text field to which the document listener is listening
     * @param maxLength the maximum length of the text field
     */
    public DocumentTouchToneListener(JTextField textField, int maxLength) {
        super();
        newValue = "";
        this.textField = textField;
        this.maxLength = maxLength;
    }

    /**
     * Called when an insertion of text into a JTextField occurs.
     *
     * @param event the document event
     */
    public void insertUpdate(DocumentEvent event) {

        if (textField.getSelectedText() != null) {
            return;
        }

        // Valid text is one or more of the ASCII digits, '*' and '#'. The whole field is checked,
        // not only the inserted text.
        if (!textField.getText().matches("[0-9*#]+")) {

            // If the text contains non-valid touch tone values,
            // play a beep to warn the user and remove
            // the non valid values.
            Toolkit.getDefaultToolkit().beep();
            // Filtering comes before the length check. removeNonTouchTones truncates on its own if
            // the kept characters exceed maxLength.
            removeNonTouchTones();
        } else if (textField.getText().length() > maxLength) {

            // Only reached when every character is already valid.
            Toolkit.getDefaultToolkit().beep();
            truncateText();
        }
    }

    /**
     * Does nothing.
     *
     * @param event the document event
     */
    public void removeUpdate(DocumentEvent event) {
    }

    /**
     * Does nothing.
     *
     * @param event the document event
     */
    public void changedUpdate(DocumentEvent event) {
    }

    /**
     * Gets the new value
     *
     * @return the new value
     */
    private synchronized String getNewValue() {
        return newValue;
    }

    /**
     * Sets the new value.
     *
     * @param newValue the new value
     */
    private synchronized void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    /**
     * This methods makes sure that only valid values are entered in the text field.  If we type an invalid character, we can catch this here
     * and remove the character from the text field.
     */
    private void removeNonTouchTones() {
        String value = textField.getText();

        StringBuilder result = new StringBuilder();
        int size = value.length();

        for (int i = 0; i < size; i++) {
            char charValue = value.charAt(i);

            if ((charValue >= '0' && charValue <= '9') || charValue == '*' || charValue == '#') {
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
            // Queued after the setText above, so it cuts the filtered text. Example: with
            // maxLength 4, "12*a#5" becomes "12*#5" and then "12*#".
            truncateText();
        }
    }

    /**
     * Truncates the text field.
     */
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
