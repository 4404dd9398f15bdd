package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A base verifier.
 */

public abstract class AbstractVerifier extends InputVerifier implements KeyListener {

    /**
     * The color to display when the component does not comply with the criteria.
     */
    public static final Color DEFAULT_INVALID_COLOR = Color.PINK;

    /**
     * The color to display when the component does comply with the criteria.
     */
    public static final Color DEFAULT_VALID_COLOR = Color.WHITE;

    /** The default icon displayed when the component has an invalid value. */
    private static final ImageIcon DEFAULT_INVALID_ICON = new ImageIcon("error.jpg");

    /**
     * Undecorated window that shows the icon and message under an invalid component. It is owned
     * by the JFrame or JDialog passed in, or has no owner when that parent is null.
     */
    private JDialog popup;

    /**
     * Typed as Object so either a JDialog or a JFrame can be stored. It is only used to notify a
     * parent that implements WantsValidationStatus.
     */
    private Object parent;

    private JLabel messageLabel;

    private JLabel image;

    private Color invalidColor = DEFAULT_INVALID_COLOR;

    private Color validColor = DEFAULT_VALID_COLOR;

    /**
     * Constructor.
     *
     * @param parent
     *            the parent dialog.
     * @param component
     *            the component to watch.
     * @param message
     *            the invalid message.
     *
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public AbstractVerifier(JDialog parent, JComponent component, String message) throws SplkIllegalArgumentException {
        // The shared constructor runs first, so the null check on component and both labels are
        // done before initializePopup adds the labels.
        this(component, message);

        this.parent = parent;

        if (null == parent) {
            popup = new JDialog();
        } else {
            popup = new JDialog(parent);
        }

        initializePopup();
    }

    /**
     * Constructor.
     *
     * @param parent
     *            the parent.
     * @param component
     *            the component to watch.
     * @param message
     *            the invalid message.
     *
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    public AbstractVerifier(JFrame parent, JComponent component, String message) throws SplkIllegalArgumentException {
        this(component, message);

        this.parent = parent;

        if (null == parent) {
            popup = new JDialog();
        } else {
            popup = new JDialog(parent);
        }

        initializePopup();
    }

    /**
     * Disallow empty constructor.
     */
    private AbstractVerifier() {
    }

    /**
     * Constructor.
     *
     * @param component
     *            the component to watch.
     * @param message
     *            the invalid message.
     *
     * @throws SplkIllegalArgumentException
     *             if component is null.
     */
    private AbstractVerifier(JComponent component, String message) throws SplkIllegalArgumentException {
        this();

        // Throws before the key listener is registered, so a null component leaves nothing
        // attached.
        ExceptionUtils.isNull(component, "Component");

        // Any key press on the watched component hides the popup; see keyPressed.
        component.addKeyListener(this);

        // The trailing space is added only here. setMessage replaces the text without it.
        messageLabel = new JLabel(message + " ");
        image = new JLabel(DEFAULT_INVALID_ICON);
    }

    /**
     * Gets the valid color.
     *
     * @return the valid color.
     */
    public Color getValidColor() {
        return validColor;
    }

    /**
     * Gets the invalid color.
     *
     * @return the invalid color.
     */
    public Color getInvalidColor() {
        return invalidColor;
    }

    /**
     * Sets the valid color.
     *
     * @param color
     *            the valid color.
     *
     * @throws SplkIllegalArgumentException
     *             if color is null.
     */
    public void setValidColor(Color color) throws SplkIllegalArgumentException {
        ExceptionUtils.isNull(color, "Color");

        this.validColor = color;
    }

    /**
     * Sets the invalid color.
     *
     * @param color
     *            the invalid color.
     *
     * @throws SplkIllegalArgumentException
     *             if color is null.
     */
    public void setInvalidColor(Color color) throws SplkIllegalArgumentException {
        ExceptionUtils.isNull(color, "Color");

        this.invalidColor = color;
    }

    /**
     * Sets the icon to display when the component has an invalid value.
     *
     * @param icon
     *            the icon to display when the component has an invalid value.
     * @throws SplkIllegalArgumentException
     *             if icon is null.
     */
    public void setIcon(ImageIcon icon) throws SplkIllegalArgumentException {
        ExceptionUtils.isNull(icon, "Icon");

        image.setIcon(icon);
    }

    @Override
    public boolean verify(JComponent component) {
        // On failure the parent is notified before the popup is shown. On success it is notified
        // after the popup is hidden.
        if (!validationCriteria(component)) {

            if (parent instanceof WantsValidationStatus) {
                ((WantsValidationStatus) parent).validateFailed();
            }

            component.setBackground(invalidColor);
            // Shrinking to zero first makes setLocationRelativeTo place a zero-sized window at the
            // component's centre, so the location read next is that centre point.
            popup.setSize(0, 0);

            popup.setLocationRelativeTo(component);

            // Position the popup centered horizontally with the component,
            // below the component.
            Point point = popup.getLocation();
            Dimension componentDimension = component.getSize();
            // The casts bind before the divisions, so the halves use integer division. Example: a
            // 200x21 component centred at (500,300) moves the corner to (400,310), the component's
            // bottom-left.
            popup.setLocation(point.x - (int) componentDimension.getWidth() / 2, point.y
                    + (int) componentDimension.getHeight() / 2);

            // Packing after positioning keeps the computed top-left corner and only resizes the
            // window to fit the labels.
            popup.pack();
            popup.setVisible(true);

            return false;
        }

        component.setBackground(validColor);
        popup.setVisible(false);

        if (parent instanceof WantsValidationStatus) {
            ((WantsValidationStatus) parent).validatePassed();
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void keyPressed(KeyEvent e) {
        // Hides the message while the user corrects the field. The next verify shows it again if
        // the text is still invalid.
        popup.setVisible(false);
    }

    /**
     * {@inheritDoc}
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Tests whether the component complies with the verifier criteria.
     *
     * @param component
     *            the component to validate.
     *
     * @return true if the component complies with the verifier criteria, false otherwise.
     */
    protected abstract boolean validationCriteria(JComponent component);

    /**
     * Sets the invalid message display.
     *
     * @param message
     *            the invalid message to display.
     */
    protected void setMessage(String message) {
        // Unlike the constructor, this does not append a trailing space.
        messageLabel.setText(message);
    }

    /**
     * Initializes the popup for displaying the invalid message/icon.
     */
    private void initializePopup() {
        popup.getContentPane().setLayout(new FlowLayout());
        popup.setUndecorated(true);

        // Uses the invalid color in effect at construction. A later setInvalidColor changes only
        // the component background.
        popup.getContentPane().setBackground(invalidColor);

        popup.getContentPane().add(image);
        popup.getContentPane().add(messageLabel);

        // Keeps the popup from taking keyboard focus away from the component being edited.
        popup.setFocusableWindowState(false);
    }
}
