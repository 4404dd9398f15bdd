package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Handles the display of non-modal error/information dialogs.
 */
public final class NonModalMessageDialog extends JDialog implements ActionListener {

    /** The number of rows in the message display. */
    public static final int ROWS = 5;

    /** The number of columns in the message display. */
    public static final int COLUMNS = 30;

    /** The default dialog title. */
    public static final String DEFAULT_TITLE = "Message(s)";

    /** The default OK button label. */
    public static final String DEFAULT_OK_LABEL = "OK";

    /** Logger. */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(NonModalMessageDialog.class);

    /** Used in the display of the message. */
    private static final NonModalMessageDialog instance = new NonModalMessageDialog();

    /** The operating system's new line character. */
    private static final String newline = System.getProperty("line.separator");

    /** The title of the dialog. */
    private String title = DEFAULT_TITLE;

    /** The OK button label. */
    private String okLabel = DEFAULT_OK_LABEL;

    /** Displays the messages in a scrollable text area. */
    private final JTextArea messages;

    /**
     * Gets the singleton message dialog.
     *
     * @return the MessageDialog
     */
    public static NonModalMessageDialog getInstance() {
        // The instance is built once when the class loads and shared by all callers. Their
        // messages pile up in the same text area until OK is pressed.
        return instance;
    }

    /**
     * Show/Construct a message dialog.
     *
     * @param message the message to display.
     * @throws SplkIllegalArgumentException if message is null or empty.
     */
    public static void showMessageDialog(String message) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Message <%s>.", message);

            // Checked on the caller's thread, so a null or empty message throws to the caller and
            // not inside the GUI task.
            ExceptionUtils.isNullOrEmpty(message, "Message");

            // Copied to a final local so the anonymous Runnable can capture it.
            final String newMessage = message;
            // addMessage changes Swing components, so it is passed to GuiUtil.runGuiUpdate and not
            // run directly here.
            GuiUtil.runGuiUpdate(new Runnable() {
                @Override
                public void run() {
                    try {
                        instance.addMessage(newMessage);
                    } catch (SplkIllegalArgumentException e) {
                        // addMessage declares this exception but does not throw it.
                        log.debug("Caught <%s> which should not happen.", e);
                    }
                }
            });
        } finally {
            log.callEnd();
        }
    }

    /**
     * Private constructor to enforce singleton.
     */
    private NonModalMessageDialog() {
        super();

        // Assigned before the try so the final field is set even when the catch path runs.
        messages = new JTextArea(ROWS, COLUMNS);

        try {
            log.callBegin();

            // The title is set here from the field's initial value.
            setTitle(title);

            messages.setEditable(false);

            JScrollPane scrollPane = new JScrollPane(messages);

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane, BorderLayout.CENTER);
            panel.add(GuiUtil.createOkButtonPanel(this, this.getRootPane()), BorderLayout.PAGE_END);

            add(panel);
        } catch (SplkIllegalArgumentException e) {
            log.debug("Caught <%s> which should not happen.", e);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Gets the number of rows in the message display.
     *
     * @return the number of rows in the message display.
     */
    public int getRows() {
        return messages.getRows();
    }

    /**
     * Gets the number of columns in the message display.
     *
     * @return the number of columns in the message display.
     */
    public int getColumns() {
        return messages.getColumns();
    }

    /**
     * Gets the dialog title.
     *
     * @return the dialog title.
     */
    public String getDialogTitle() {
        return title;
    }

    /**
     * Gets the OK button label.
     *
     * @return the OK button label.
     */
    public String getOkLabel() {
        return okLabel;
    }

    /**
     * Sets the number of rows in the message display.
     *
     * @param rows the number of rows in the message display.
     * @throws SplkIllegalArgumentException if the number of rows is below the minimum of 0.
     */
    public void setRows(int rows) throws SplkIllegalArgumentException {
        // Zero rows is allowed; only negative values throw.
        ExceptionUtils.belowMin(rows, 0, "Rows");

        messages.setRows(rows);
    }

    /**
     * Sets the number of columns in the message display.
     *
     * @param columns the number of columns in the message display.
     * @throws SplkIllegalArgumentException if the number of columns is below the minimum of 0.
     */
    public void setColumns(int columns) throws SplkIllegalArgumentException {
        // Zero columns is allowed; only negative values throw.
        ExceptionUtils.belowMin(columns, 0, "Columns");

        messages.setColumns(columns);
    }

    /**
     * Sets the dialog title.
     *
     * @param title the dialog title.
     * @throws SplkIllegalArgumentException if title is null or empty.
     */
    public void setDialogTitle(String title) throws SplkIllegalArgumentException {
        ExceptionUtils.isNullOrEmpty(title, "Title");

        this.title = title;
        setTitle(title);
    }

    /**
     * Sets the OK button label.
     *
     * @param okLabel the OK button label.
     * @throws SplkIllegalArgumentException if okLabel is null or empty.
     */
    public void setOkLabel(String okLabel) throws SplkIllegalArgumentException {
        ExceptionUtils.isNullOrEmpty(okLabel, "OK button label");

        this.okLabel = okLabel;
        // The OK button is the root pane's default button; its text is also its action command.
        JButton okButton = getRootPane().getDefaultButton();
        okButton.setText(okLabel);
        okButton.setActionCommand(okLabel);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent event) {
        try {
            log.callBegin("Receive action <%s>.", event);

            // The action command is compared with okLabel as currently set. Any other command is
            // only logged.
            if (okLabel.equals(event.getActionCommand())) {
                log.trace("User clicked OK.");

                // Clearing on OK means the next time the dialog shows, it holds only new messages.
                messages.setText("");
                GuiUtil.centerComponent(this);
                setVisible(false);
            } else {
                log.trace("Unknown command <%s>.", event.getActionCommand());
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Adds the specified message to the dialog.
     *
     * @param message the message to add.
     * @throws SplkIllegalArgumentException declared for callers; not thrown here.
     */
    private void addMessage(String message) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Message <%s>.", message);

            messages.append(message);
            // Each message ends with the platform line separator, so messages stack one per line.
            messages.append(newline);

            messages.revalidate();
            // The dialog is repacked, recentred and shown for every message, even when it is
            // already visible.
            pack();
            GuiUtil.centerComponent(this);
            setVisible(true);
        } finally {
            log.callEnd();
        }
    }
}
