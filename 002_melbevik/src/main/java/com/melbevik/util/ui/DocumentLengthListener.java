package com.melbevik.util.ui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Limits the amount of text that can be entered into a TextField.
 */

public final class DocumentLengthListener implements DocumentListener {
    private JTextField textField;

    private int maxLen;

    /**
     * Constructor.
     *
     * @param textField
     *            the text field to listen to.
     * @param maxLen
     *            the maximum length the text field is allowed.
     */
    public DocumentLengthListener(JTextField textField, int maxLen) {
        super();
        this.textField = textField;
        this.maxLen = maxLen;
    }

    /**
     * {@inheritDoc}
     */
    public void insertUpdate(DocumentEvent event) {
        // If a substring of the text in the text field is selected
        // then we will just ignore it.
        if (textField.getSelectedText() != null) {
            return;
        }

        // Checks the whole text, so a paste past the limit is cut back to the first maxLen
        // characters. Example: maxLen 5 turns "abcdefg" into "abcde".
        if (textField.getText().length() > maxLen) {
            // Don't allow more than maxLen characters
            Toolkit.getDefaultToolkit().beep();
            truncateText();
        }
    }

    public void removeUpdate(DocumentEvent e) {
    }

    public void changedUpdate(DocumentEvent e) {
    }

    private void truncateText() {
        // Deferred because the document cannot be changed while it is notifying its listeners.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textField.setText(textField.getText().substring(0, maxLen));
            }
        });
    }
}
