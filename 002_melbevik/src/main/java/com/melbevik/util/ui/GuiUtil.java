package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComponentInputMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;
import javax.swing.text.MaskFormatter;

public class GuiUtil {

    /**
     * Read once when the class loads, so later resolution changes are not seen. On a headless
     * system Toolkit.getScreenSize throws, which makes loading GuiUtil itself fail. The Dimension
     * is mutable and shared, so writing to its fields changes it for every caller. centerComponent
     * divides the vertical gap by 2.6 rather than 2, which places windows above true centre. For a
     * 400-high window on a 1080-high screen that gives (1080 - 400) / 2.6 = 261, against 340 for
     * true centre. The component must already be sized, otherwise a width and height of 0 put its
     * top-left corner at that point.
     */
    public static final Dimension SCREEN = Toolkit.getDefaultToolkit().getScreenSize();

    public static final Font EVAL_FONT_BOLD = new Font(null, Font.BOLD, 14);
    public static final int TEXT_LIMIT = 32;
    public static final int TEXT_WIDTH = 20;
    public static final int LINE_LIMIT = 80;
    public static final String DEFAULT_OK_LABEL = "OK";

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(GuiUtil.class);

    //Prevent instantiation.
    private GuiUtil(){}
    
    /**
     * This method will run a doRun.run() in the event dispatch thread.
     * doRun.run() runs immediately if called in the event dispatch thread,
     * otherwise it runs after all events currently on the event dispatch thread
     * have been processed.
     *
     * @param doRun - This is a runnable object. Look at definition of 
     * Runnable.run.
     */
    public static void runGuiUpdate(Runnable doRun) {
        // On the event dispatch thread this runs synchronously, ahead of any runnables already
        // queued with invokeLater. Off that thread the method returns before the update has
        // happened.
        if (SwingUtilities.isEventDispatchThread()) {
            doRun.run();
        } else {
            SwingUtilities.invokeLater(doRun);
        }
    }

    /**
     * Centers a component. This component should be the top component loaded into an application.
     * Child components should be centered to their parent components.
     *
     * @param component This is the top component of the application.
     */
    public static void centerComponent(Component component) {

        // Place the component on screen.
        component.setLocation((SCREEN.width - component.getWidth()) / 2,
                (int) ((SCREEN.height - component.getHeight()) / 2.6));

    }

    /**
     * Wraps a panel in a new panel that uses the given layout.
     *
     * @param panel This panel will become a sub-panel of the returned panel.
     * @param flowLayout The layout of the returned panel.
     * @return a JPanel panel.
     */
    public static JPanel createPanelWithLayout(JPanel panel, LayoutManager flowLayout) {
        JPanel containingPanel = new JPanel(flowLayout);
        containingPanel.add(panel);
        return containingPanel;
    }
    
    /**
     * Create a JButton, add <code>listener</code> to it call 
     * <code>JButton.setActionCommand</code> with <code>label</code>
     * as the argument, and add the JButton to <code>panel</code>.
     * 
     * @param panel The button will be added to this panel.
     * @param label This label will be assigned to the button.
     * @param mnemonic The mnemonic char will be assigned to the button.
     * @param listener The listener to be added to button.
     * @return JButton button
     */
    public static JButton createAndAddButton(JPanel panel, String label, int mnemonic, ActionListener listener) {
    	JButton button = createButton(label, mnemonic, listener);
    	panel.add(button);
    	return button;
    }
    
    /**
     * Create a button. Add listener and set ActionCommand for
     * button to command. Add this button to panel.
     *
     * @param panel The panel button will be added to.
     * @param label The label the JButton will be displaying.
     * @param command The action command of the button.
     * @param listener This listener will listen to the button.
     * @return a handle to the created JButton.
     */
    public static JButton createAndAddButton(JPanel panel, String label, String command, ActionListener listener) {
    	JButton button = createButton(label, command, listener);
    	panel.add(button);
    	return button;
    }

    /**
     * This methods creates a button that displays an ImageIcon.
     * It creates a button, adds a listener, and sets a border. Then it 
     * adds the button to the panel. 
     *
     * @param panel The panel to which this button will be added.
     * @param buttonIcon an ImageIcon.
     * @param actionCommand The command to listen for.
     * @param listener A listener listening to button.
     * @return handle to newly created button.
     */
    public static JButton createAndAddButton(JPanel panel, ImageIcon buttonIcon, String actionCommand, ActionListener listener) {
    	JButton button = createButton(buttonIcon, actionCommand, listener);
    	panel.add(button);
    	return button;
    }

    /**
     * This method adds a check box labeled text to panel, 
     * with a listener listening.
     *
     * @param panel The check box will be added to this panel.
     * @param text A label on the check box.
     * @param checked If true, check box will be initially checked.
     * @param listener A listener listening to the check box.
     * @return a handle to created check box.
     */
    public static JCheckBox createAndAddCheckBox(JPanel panel, String text, boolean checked, ActionListener listener) {
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.addActionListener(listener);
        // setSelected fires no ActionEvent, so the listener is not told about the initial state.
        checkBox.setSelected(checked);
        panel.add(checkBox);
        return checkBox;
    }
    
    /**
     * This method adds a check box labeled text to panel, 
     * with a listener listening. It also sets given action command
     *
     * @param panel The check box will be added to this panel.
     * @param text A label on the check box.
     * @param command The action command of the check box.
     * @param checked If true, check box will be initially checked.
     * @param listener A listener listening to the check box.
     * @return a handle to created check box.
     */
    public static JCheckBox createAndAddCheckBox(JPanel panel,
    											 String text,
    											 String command,
    											 boolean checked,
    											 ActionListener listener) {
    	 JCheckBox checkBox = new JCheckBox(text);
         checkBox.addActionListener(listener);
         checkBox.setSelected(checked);
         checkBox.setActionCommand(command);
         panel.add(checkBox);
         return checkBox;
    }
    
    /**
     * This method adds a check box labeled text to panel, 
     * with a listener listening.
     *
     * @param panel The check box will be added to this panel.
     * @param text A label on the check box.
     * @param checked If true, check box will be initially checked.
     * @param listener A listener listening to the check box.
     * @precond panel has a grid layout
     * @return a handle to created check box.
     */
    public static JCheckBox createAndAddCheckBoxFieldGrid(JPanel panel, 
    		String text, 
    		boolean checked, 
    		ActionListener listener) {

    	JPanel jPanel = new JPanel(false);	
    	// Each check box gets its own wrapper panel so it aligns inside its grid cell. This
    	// overload aligns right; the overload with a command centres.
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        JCheckBox checkBox = GuiUtil.createAndAddCheckBox(jPanel, text, checked, listener);
        return checkBox;
    }
    
    /**
     * This method adds a check box labeled text to panel, 
     * with a listener (listening) and an action command
     *
     * @param panel The check box will be added to this panel.
     * @param text A label on the check box.
     * @param command An action command
     * @param checked If true, check box will be initially checked.
     * @param listener A listener listening to the check box.
     * @return a handle to created check box.
     */
    public static JCheckBox createAndAddCheckBoxFieldGrid(JPanel panel, 
    		String text, 
    		String command,
    		boolean checked, 
    		ActionListener listener) {

    	JPanel jPanel = new JPanel(false);	
    	jPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    	panel.add(jPanel);
        JCheckBox checkBox = GuiUtil.createAndAddCheckBox(jPanel, text, command, checked, listener);
        return checkBox;
    }
    
    
    /**
     * Adds a bold, centred heading and an 8-pixel vertical strut under it. The strut and the X
     * alignment only make sense if panel uses a vertical BoxLayout.
     */
    public static JLabel createAndAddLabelHeading(JPanel panel,
    									  String title) {
        JLabel label = new JLabel(title);
        label.setFont(GuiUtil.EVAL_FONT_BOLD);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(label);
        panel.add(Box.createVerticalStrut(8));
        return label;
    }
    
    /**
     * This method creates a label with bold font and an etched border.
     * 
     * @param panel the panel to which the label will be added.
     * @param title the title of the label
     * @return the JLabel
     */
    public static JLabel createAndAddTitleWithBorder(JPanel panel, String title) {
    	JLabel label = new JLabel(title);
        label.setFont(GuiUtil.EVAL_FONT_BOLD);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
    	JPanel titlePanel = new JPanel(false);
    	titlePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    	titlePanel.add(label);
    	panel.add(titlePanel);
        return label;
    }

    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel, String label, int len) {

        // Label text field.
    	JPanel jPanel = new JPanel(false);	
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(new JLabel(label));

        // Create the text field and limit the length it can contain.
        JPasswordField textField = new SPasswordField(TEXT_WIDTH);
        textField.getDocument().addDocumentListener(new DocumentLengthListener(textField, len));
        // Fixes the echo character as '*' whatever the look and feel would use.
        textField.setEchoChar('*');
        jPanel.add(textField);

        return textField;
    }
    
    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @param text The default text value of the field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel, String label, int len, String text) {

        // Label text field.
    	JPanel jPanel = new JPanel(false);	
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(new JLabel(label));

        // Create the text field and limit the length it can contain.
        JPasswordField textField = new SPasswordField(text, TEXT_WIDTH);
        textField.getDocument().addDocumentListener(new DocumentLengthListener(textField, len));
        textField.setEchoChar('*');
        jPanel.add(textField);

        return textField;
    }
    
    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @param listener The listener for the password field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel, String label, int len, DocumentListener listener){
    	// The length-limiting listener is attached first and the caller's listener after it, on
    	// the same document.
    	JPasswordField passwordField = createAndAddPasswordFieldGrid(panel, label, len);
    	passwordField.getDocument().addDocumentListener(listener);
    	return passwordField;
    }
    
    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @param listener The listener for the password field.
     * @param text The default text value of the field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel, String label, int len, DocumentListener listener, String text){
    	JPasswordField passwordField = createAndAddPasswordFieldGrid(panel, label, len, text);
    	passwordField.getDocument().addDocumentListener(listener);
    	return passwordField;
    }
    
    
    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @param listener The listener for the password field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel,
    							  							   String label,
    							  							   int len,
    							  							   FocusListener listener){
    	JPasswordField passwordField = createAndAddPasswordFieldGrid(panel, label, len);
    	passwordField.addFocusListener(listener);
    	return passwordField;
    }
    
    /**
     * <p>Create a password field that has maximum length enforcement
     * and add it to panel. The JPasswordField is labeled with <code>
     * label</code>.</p>
     *
     * @precond panel is in grid layout.
     *
     * @param panel The password field will be added this this panel.
     * @param label This label is on the password field.
     * @param len The maximum length of the password field.
     * @param listener The listener for the password field.
     * @param text The default text value of the field.
     * @return a handle to the created password field.
     */
    public static JPasswordField createAndAddPasswordFieldGrid(JPanel panel, 
    		String label, 
    		int len, 
    		FocusListener listener,
    		String text){
    	JPasswordField passwordField = createAndAddPasswordFieldGrid(panel, label, len, text);
    	passwordField.addFocusListener(listener);
    	return passwordField;
    }
    
    /** 
     * Create an unlabeled radio button, add action listener, set action command then add this button to <code>panel</code>.
     *
     * @param panel The panel to add this button to.
     * @param label The action command of the button.
     * @param listener This listener will listen to button.
     * @return handle to radio button created.
     */
    public static JRadioButton createAndAddRadioButton(JPanel panel, String label, ActionListener listener) {

        JRadioButton button = new JRadioButton();
        button.setActionCommand(label);
        if (listener != null) {
            button.addActionListener(listener);
        }
        panel.add(button);
        return button;
    }
    
    /** 
     * Create a radio button, add action listener, set label then add this button to <code>panel</code>.
     *
     * @param panel The panel to add this button to.
     * @param label This label will be on the button.
     * @param listener This listener will listen to button.
     * @return handle to radio button created.
     */
    public static JRadioButton createAndAddRadioButton(JPanel panel, String label, boolean isPreselected, ActionListener listener) {

        JRadioButton button = new JRadioButton(label);
        button.setActionCommand(label);
        if(isPreselected){
        	button.setSelected(true);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        panel.add(button);
        return button;
    }
    
    /** 
     * Create a radio button, add action listener, set label then add this button to <code>panel</code>.
     *
     * @param panel The panel to add this button to.
     * @param label This label will be on the button.
     * @param listener This listener will listen to button.
     * @return handle to radio button created.
     */
    public static JRadioButton createAndAddRadioButton(JPanel panel, 
    												 String label, 
    												 String command,
    												 boolean isPreselected,
    												 ActionListener listener) {

        JRadioButton button = new JRadioButton(label);
        button.setActionCommand(command);
        if(isPreselected){
        	button.setSelected(true);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        panel.add(button);
        return button;
    }
    
    /**
     * Create a text field with a maximum length of TEXT_LIMIT and add to <code>panel</code>.
     *
     * @param panel The JTextField will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @return handle to the created text field.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, String label) {

        return createAndAddLimitedTextField(panel, new JLabel(label), TEXT_LIMIT);
    }
    
    /**
     * Create a text field with a maximum length of TEXT_LIMIT and add to <code>panel</code>.
     *
     * @param panel The JTextField will be added to this JPanel.
     * @param labelString This label will be on the JTextField.
     * @param textString The text field will contain this text.
     * @return handle to the created text field.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, String labelString, String textString) {
    	JLabel label = new JLabel(labelString);
    	return createAndAddLimitedTextField(panel, label, TEXT_LIMIT, textString);
    }

    /**
     * Create a text field with a maximum length of <code>len</code> and add to <code>panel</code>.
     *
     * @param panel The JTextField will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len The maximum length of the JTextField.
     * @return handle to the created JTextField.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, String label, int len) {

        return createAndAddLimitedTextField(panel, new JLabel(label), len);
    }
    
    /**
     * Create a text field with a maximum length of <code>length</code> and add to <code>panel</code>.
     *
     * @param panel The JTextField will be added to this JPanel.
     * @param labelString This label will be on the JTextField.
     * @param length The maximum length of the JTextField.
     * @param textString The text field will contain this text.
     * @return handle to the created JTextField.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, String labelString, int length, String textString) {

        return createAndAddLimitedTextField(panel, new JLabel(labelString), length, textString);
    }
    
    /**
     * Create a limited text field containing <code>text</code>, add it to <code>panel</code>
     * and add <code>listener</code> to its document.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param length Maximum allowable length of text in the text field.
     * @param text The text field will contain this text.
     * @param listener A DocumentListener
     * @return handle to the created JTextField.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel,
    													  String label,
    													  int length,
    													  String text,
    													  DocumentListener listener){
    	JTextField textField = createAndAddLimitedTextField(panel, new JLabel(label), length, text);
    	textField.getDocument().addDocumentListener(listener);
    	return textField;
    }
    
    
    /**
     * Add a DocumentLengthListener, set the maximum length to be displayed,
     * add <code>label</code> to <code>panel</code>, create a JTextField, add listener
     * to the document and add text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param listener A DocumentListener
     * @return a text field with a maximum length of TEXT_LIMIT.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, String label, DocumentListener listener) {
    	return createAndAddLimitedTextField(panel, label, TEXT_LIMIT, listener);
    }
    
    /**
     * Add a DocumentLengthListener, set the maximum length to be displayed,
     * add <code>label</code> to <code>panel</code>, create a JTextField, add listener
     * to the document and add text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len Maximum allowable length of text in the text field.
     * @param listener A DocumentListener
     *
     * @return a text field with a maximum length of len.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel,
    													  String label,
    													  int len,
    													  DocumentListener listener) {
        return createAndAddLimitedTextField(panel, new JLabel(label), len, listener);
    }
    
	/**
	 * Create a limited text field, add it to <code>panel</code> and add
	 * <code>listener</code> to its document.
	 *
	 * @param panel The text field will be added to this JPanel.
	 * @param label This label will be on the JTextField.
	 * @param len Maximum allowable length of text in the text field.
	 * @param listener A DocumentListener
	 * @return handle to the created JTextField.
	 */
	public static JTextField createAndAddLimitedTextField(JPanel panel,
														  JLabel label, 
														  int len, 	
														  DocumentListener listener){
		JTextField textField = createAndAddLimitedTextField(panel, label, len);
    	textField.getDocument().addDocumentListener(listener);
    	return textField;
	}

    /**
     * Set the limit on the maximum number of characters displayed in a text field.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len Maximum allowable length of text in the text field.
     * @return a text field with a maximum length of len.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, JLabel label, int len) {

    	JPanel jPanel = new JPanel(false);
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(label);
        
        // Width is always TEXT_WIDTH columns; len limits only the content length, not the visible
        // width.
        JTextField textField = new STextField(TEXT_WIDTH);
        Document document = textField.getDocument();
        document.addDocumentListener(new DocumentLengthListener(textField, len));
        jPanel.add(textField);
        
        return textField;
    }

    
    /**
     * Create a limited text field containing <code>text</code> and add it to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len Maximum allowable length of text in the text field.
     * @param text The text field will contain this text.
     * @return handle to the created JTextField.
     */
    public static JTextField createAndAddLimitedTextField(JPanel panel, JLabel label, int len, String text) {

    	JPanel jPanel = new JPanel(false);
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(label);

        JTextField textField = new STextField(text, TEXT_WIDTH);
        Document document = textField.getDocument();
        document.addDocumentListener(new DocumentLengthListener(textField, len));
        jPanel.add(textField);

        return textField;
    }

    /**
     * Create a limited text field that accepts only digits. Then then add text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len Maximum allowable length of text in the text field.
     * @param text The text field will contain this text.
     * @param listener A DocumentListener
     * @return handle to JTextField.
     */
    public static JTextField createAndAddLimitedDigitTextField(JPanel panel, 
    		String label, 
    		int len, 
    		String text,
    		DocumentListener listener){
    	JTextField textField = createAndAddLimitedDigitTextField(panel, new JLabel(label), len, text);
    	textField.getDocument().addDocumentListener(listener);
    	return textField;
    }
    
    /**
     * Create a limited text field that accepts only digits. Then then add text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len Maximum allowable length of text in the text field.
     * @param text The text field will contain this text.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddLimitedDigitTextField(JPanel panel, 
    		String label, 
    		int len, 
    		String text) {
        return createAndAddLimitedDigitTextField(panel, new JLabel(label), len, text);
    }
    
    /**
     * Create a limited text field that accepts only digits. It then adds a text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len The JTextField will contain no more than len digits.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddLimitedDigitTextField(JPanel panel, JLabel label, int len, String text) {

    	JPanel jPanel = new JPanel(false);
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(label);

        JTextField textField = new STextField(text, TEXT_WIDTH);
        Document document = textField.getDocument();
        document.addDocumentListener(new DocumentDigitListener(textField, len));
        jPanel.add(textField);

        return textField;
    }
    
    
    /**
     * Create a limited text field that accepts only touch tone digits and ABCD. It then adds a text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len The JTextField will contain no more than len digits.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddLimitedTouchToneTextField(JPanel panel, 
    		String label, 
    		int len, 
    		String text) {
        return createAndAddLimitedTouchToneTextField(panel, new JLabel(label), len, text);
    }
    
    
    /**
     * Create a limited text field that accepts only digits and ABCD. It then adds a text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param len The JTextField will contain no more than len digits.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddLimitedTouchToneTextField(JPanel panel, 
    		JLabel label, 
    		int len, 
    		String text) {

    	JPanel jPanel = new JPanel(false);
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(label);

        JTextField textField = new STextField(text, TEXT_WIDTH);
        Document document = textField.getDocument();
        document.addDocumentListener(new DocumentTouchToneListener(textField, len));
        jPanel.add(textField);

        return textField;
    }
    

    /**
     * Create a text field with a the maximum length of TEXT_LIMIT. It then adds a text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will appear on the text field.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddTextField(JPanel panel, String label) {

        return createAndAddTextField(panel, label, TEXT_LIMIT);
    }
    
    /**
     * Create a read-only text field and add it to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will appear on the text field.
     * @param length The maximum len of JTextField.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddTextField(JPanel panel, String label, int length) {

        return createAndAddTextField(panel, new JLabel(label), length);
    }

    /**
     * Create a text field with a the maximum length of <code>length</code>. It then adds a text field to <code>panel</code>.
     *
     * @param panel The text field will be added to this JPanel.
     * @param label This label will be on the JTextField.
     * @param length The maximum len of JTextField.
     * @return handle to JTextField.
     */
    public static JTextField createAndAddTextField(JPanel panel, JLabel label, int length) {

    	JPanel jPanel = new JPanel(false);
    	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    	panel.add(jPanel);
        jPanel.add(label);

        JTextField textField = new STextField(TEXT_WIDTH);
        textField.setEditable(false);
        jPanel.add(textField);

        return textField;
    }
    
    /**
     * Create a numeric mask formatter. Set the valid characters to the digits.
     *
     * @return a MaskFormatter.
     */
    public static MaskFormatter getNumericFormatter() {
        MaskFormatter formatter = new MaskFormatter();
        formatter.setValidCharacters("0123456789");
        return formatter;
    }

    /**
     * Create an alphanumeric mask formatter. Set the valid characters to letters and digits.
     *
     * @return a MaskFormatter.
     */
    public static MaskFormatter getAlphaNumericFormatter() {
        MaskFormatter formatter = new MaskFormatter();
        formatter.setValidCharacters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
        return formatter;
    }

    /**
     * Create a button with a listener listening. Also call <code>JButton.setActionCommand</code>
     * with <code>command</code> as the argument.
     *
     * @param command This label will be set to the button.
     * @param listener The listener to be added to button.
     * @return a new JButton.
     */
    public static JButton createButton(String command, ActionListener listener) {
        JButton button = new JButton(command);
        // The visible label doubles as the action command.
        button.setActionCommand(command);
		button.addActionListener(listener);
        return button;
    }
    
    /**
     * Create a button with a listener listening. Call ActionCommand on
     * button with <code>command</code> as the argument and label the button
     * with <code>label</code>.
     *
     * @param label This label will be set to the button.
     * @param command The action command of the button.
     * @param listener The listener to be added to button.
     * @return a new JButton.
     */
    public static JButton createButton(String label, String command, ActionListener listener) {
        JButton button = new JButton(label);
        button.setActionCommand(command);
		button.addActionListener(listener);
        return button;
    }

    /**
     * This method creates a button that displays an ImageIcon.
     * It creates a button, adds a listener, and sets a border.
     *
     * @param buttonIcon an ImageIcon.
     * @param actionCommand The command to listen for.
     * @param listener A listener listening to button.
     * @return handle to newly created button.
     */
    public static JButton createButton(ImageIcon buttonIcon, String actionCommand, ActionListener listener) {

        JButton button = new JButton(buttonIcon);
        // Replaces the look-and-feel border with a raised bevel.
        button.setBorder(BorderFactory.createRaisedBevelBorder());
        button.setActionCommand(actionCommand);
        button.addActionListener(listener);

        return button;
    }

    /**
     * Create a button, on the button show <code>label</code>, assign <code>mnemonic</code>
     * to the button. Add listening.
     *
     * @param label This label will be on the button.
     * @param mnemonic Mnemonic key for this button.
     * @param listener A listener listening on this button.
     * @return a JButton
     */
    public static JButton createButton(String label, int mnemonic, ActionListener listener) {

        JButton button = createButton(label, listener);
        button.setMnemonic(mnemonic);
        return button;
    }

    /**
     * Create a button. Add listening. Add mnemonic. Add as default button.
     * On the button, show <code>label</code>.
     *
     * @param label This label will be on the button.
     * @param mnemonic Mnemonic will be on the button.
     * @param listener A listener listening on the button.
     * @param rootPane Add button as default button to this JRootPane.
     *
     * @return a new JButton
     */
    public static JButton createButton(String label, int mnemonic, ActionListener listener, JRootPane rootPane) {

        JButton button = createButton(label, mnemonic, listener);
        // The button becomes the root pane's default button, so Enter activates it.
        rootPane.setDefaultButton(button);
        return button;
    }

    /**
     * Create a button with an icon.
     *
     * @param label This label will be on the button.
     * @param mnemonic Mnemonic will be on the button.
     * @param listener A listener listening on the button.
     * @param iconPath The path, inside the jar, to load the icon from. Must be in the 'images' directory.
     *
     * @return a new JButton
     */
    public static JButton createButton(String label, int mnemonic, ActionListener listener, String iconPath) {

    	JButton button = createButton(label, mnemonic, listener);
    	button.setIcon(createImageIcon(iconPath));
    	return button;
    }

    /**
     * Create a button with an icon and no label.
     *
     * @param actionCommand The action command of the button.
     * @param listener A listener listening on the button.
     * @param iconPath The path, inside the jar, to load the icon from. Must be in the 'images' directory.
     *
     * @return a new JButton
     */
    public static JButton createButton(String actionCommand, ActionListener listener, String iconPath) {

    	JButton button = new JButton();
    	button.setActionCommand(actionCommand);
    	button.addActionListener(listener);
    	button.setIcon(createImageIcon(iconPath));
    	return button;
    }
    
    private static ImageIcon createImageIcon(String imageIcon){
    	// There is no leading slash, so the path resolves relative to this class's package, under
    	// its images directory. A missing resource gives a null URL, and ImageIcon then fails.
    	return new ImageIcon(GuiUtil.class.getResource("images/" + imageIcon));
	}
    
    
      /**
     * <p>This method is used to create a heading for String <code>heading</code>.</p>
     *
     * <p>It returns the created heading. The label for this heading is centered.
     * It's font is bold, it's Java X alignment is center alignment;</p>
     *
     * <p>This label is not added to any panel. That is up the developer to do.</p>
     *
     * @param heading The String on this heading.
     * @return a handle to the created JLabel.
     */
    public static JLabel createLabelHeading(String heading) {
        JLabel label = new JLabel(heading);
        label.setFont(EVAL_FONT_BOLD);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        return label;
    }
    
    /**
     * <p> This method creates a panel and associates the created label heading
     * with it. The panel created has a etched border.</p>
     *
     * @param heading This string will the main heading for this panel.
     * @return a JPanel that is used to make a heading for a page, or section of a page.
     */
    public static JPanel createLabelHeadingPanel(String heading) {
        JPanel panel = new JPanel();

        // Used to separate headings from the rest of the page.
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(createLabelHeading(heading));
        return panel;
    }


    /**
     * <p>A simple confirm dialog that asks if the user really wants to cancel.</p>
     *
     * <p>If null is passed in for the text argument that the default text
     * is: Do you really want to cancel?</p>
     *
     * @param parent The parent on the confirmation dialog.
     * @param text This text will describe what will be lost if there was a cancellation.
     * @return true if user says they want to cancel.
     */
    public static boolean confirmCancellation(JDialog parent, String text){

        boolean confirm = false;

        String textToDisplay = "Do you really want to cancel?";
        if (text != null) {
            textToDisplay = text + "\nDo you really want to cancel?";
        }

        // Ask the user if they really want to cancel.
        int ans = JOptionPane.showConfirmDialog(parent,
            textToDisplay,
            "Cancel",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);

        // Only an explicit Yes returns true; No and closing the dialog both return false.
        if (JOptionPane.YES_OPTION == ans) {
            confirm = true;
        }

        return confirm;
    }

    public static JMenu createMenu(String menuName, int mnemonic){
        JMenu menu = new JMenu(menuName);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    /**
     * The item's text is also its action command.
     */
    public static JMenuItem createMenuItem(String menuItemName, ActionListener listener){

        JMenuItem menuItem  = new JMenuItem(menuItemName);
        menuItem.addActionListener(listener);
        menuItem.setActionCommand(menuItemName);
        return menuItem;
    }
    
    /**
     * The displayed name is reused as the action command.
     */
    public static JMenuItem createMenuItem(String menuItemName, int mnemonic, ActionListener listener){
    	return createMenuItem(menuItemName, mnemonic, listener, menuItemName);
    }
    
    public static JMenuItem createMenuItem(String menuItemName, int mnemonic, ActionListener listener, String command){

        JMenuItem menuItem  = new JMenuItem(menuItemName, mnemonic);
        menuItem.addActionListener(listener);
        menuItem.setActionCommand(command);
        return menuItem;
    }

    /**
     * Create a panel in BoxLayout.X_AXIS and a JLabel with label text <code>questionText</code>.
     *
     * @param questionText The JLabel will contain this text.
     * @return handle to the created JPanel.
     */
    public static JPanel createQuestionPanel(String questionText) {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel(questionText));
        panel.add(Box.createHorizontalStrut(10));
        return panel;
    }

    private static JPanel createQuestionRow(String question,
                                     		JTextField textField,
                                     		ButtonGroup bgroup) {

          JPanel panel = new JPanel();
          panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
          // The leading glue here and the trailing glue added by the public overloads together
          // centre the row's contents.
          panel.add(Box.createHorizontalGlue());
          panel.add(new JLabel(question));
          panel.add(Box.createHorizontalStrut(2));
          panel.add(textField);
          panel.add(Box.createHorizontalStrut(8));

          JRadioButton button = null;

          for(Enumeration e = bgroup.getElements(); e.hasMoreElements(); ) {

        	  // The group must contain only JRadioButtons, or this cast throws ClassCastException.
        	  // Adding a button here moves it out of any panel it was in before.
        	  button = (JRadioButton) e.nextElement();
        	  panel.add(button);
        	  panel.add(Box.createHorizontalStrut(2));
          }

          return panel;
      }

    /**
     * Create a row with a question, a text field, the buttons of a button group
     * and an optional extra button.
     *
     * @param question The question in String form.
     * @param textField Text field next to the question.
     * @param bgroup a ButtonGroup whose buttons are added after the text field.
     * @param adjustButton an optional button added at the end of the row.
     * @return a handle to the JPanel that was created.
     */
    public static JPanel createQuestionRow(String question,
    		JTextField textField,
    		ButtonGroup bgroup,
    		JButton adjustButton) {

    	JPanel panel = createQuestionRow(question, textField, bgroup);

    	if(adjustButton != null){
    		panel.add(Box.createHorizontalStrut(4));
    		panel.add(adjustButton);
    	}

    	panel.add(Box.createHorizontalGlue());
    	return panel;
    }
    
    public static JPanel createQuestionRow(String question, 
    		JTextField textField, 
    		ButtonGroup bgroup, 
    		JLabel scoreLabel){
    	
    	JPanel panel = createQuestionRow(question, textField, bgroup);
    	
    	if(scoreLabel != null){
    		panel.add(Box.createHorizontalStrut(4));
    		panel.add(scoreLabel);
    	}

    	panel.add(Box.createHorizontalGlue());
    	return panel;
    }
    

    public static JRadioButton createRadioButton(String label, boolean selected, ActionListener listener) {

        JRadioButton button = new JRadioButton(label);
        button.setActionCommand(label);
        if (selected) {
            button.setSelected(true);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        return button;
    }


    /**
     * Radio button group that is the answer to a question.
     *
     * @param buttons The radio button group.
     * @return A JPanel with a single row radio button group.
     */
    public static JPanel createRadioGroup(JRadioButton[] buttons) {
        // The ButtonGroup is local to this method but stays reachable through the buttons' models,
        // so mutual exclusion still works. If several buttons are preselected, only the first one
        // added stays selected.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        ButtonGroup bgroup = new ButtonGroup();

        for (int i = 0; i < buttons.length; i++) {
            bgroup.add(buttons[i]);
            panel.add(buttons[i]);
        }

        return panel;
    }

    /**
     * This method will create a group of JRadioButtons originating out
     * of a handle of an already created a ButtonGroup.
     *
     * @param bgroup A not null ButtonGroup that already exists.
     * @param labels All labels in this array will be assigned to buttons.
     * @return a JRadioButton group.
     */
    public static JPanel createRadioGroup(ButtonGroup bgroup, String[] labels) {
        // -1 selects no button.
        return createRadioGroup(bgroup, labels, null, -1, null);
    }

    /**
     * This method will create a group of JRadioButtons originating out
     * of a handle of an already created a ButtonGroup.
     *
     * @param bgroup A not null ButtonGroup that already exists.
     * @param labels All labels in this array will be assigned to a button.
     * @param selected This radio button will be preSelected.
     * @return a JRadioButton group.
     */
    public static JPanel createRadioGroup(ButtonGroup bgroup, String[] labels, int selected) {
        return createRadioGroup(bgroup, labels, null, selected, null);
    }

    /**
     * This method will create a group of JRadioButtons originating out
     * of a handle of an already created a ButtonGroup.
     *
     * @param bgroup A not null ButtonGroup that already exists.
     * @param labels All labels in this array will be assigned to a button.
     * @param keys Mnemonics for the buttons, used only if there is one per label.
     * @param selected Select the JRadioButton number Selected.
     * @return a JRadioButton group.
     */
    public static JPanel createRadioGroup(ButtonGroup bgroup, String[] labels, int[] keys, int selected) {
        return createRadioGroup(bgroup, labels, keys, selected, null);
    }

    /**
     * This method will create a group of JRadioButtons originating out
     * of a handle of an already created a ButtonGroup.
     *
     * @param bgroup A not null ButtonGroup that already exists.
     * @param labels All labels in this array will be assigned to buttons.
     * @param keys Mnemonics for the buttons, used only if there is one per label.
     * @param selectedIndex Select the JRadioButton with this index.
     * @param listener An optional listener listening to the buttons.
     * @return a JRadioButton group.
     */
    public static JPanel createRadioGroup(ButtonGroup bgroup, String[] labels, int[] keys, int selectedIndex, ActionListener listener) {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        JRadioButton button = null;
        int n = labels.length;
        for (int i = 0; i < n; i++) {
        	
        	// Truncate labels longer than LINE_LIMIT and end them with "...".
        	String label = labels[i];
        	if(label.length() > LINE_LIMIT){
        		// Keeps the first LINE_LIMIT characters and overwrites the last three with dots. A
        		// 100-character label becomes 77 characters plus "...", 80 in all. A null label
        		// throws NullPointerException.
        		StringBuilder sbuf = new StringBuilder(label.substring(0, LINE_LIMIT));
        		sbuf.setCharAt(LINE_LIMIT-3, '.');
        		sbuf.setCharAt(LINE_LIMIT-2, '.');
        		sbuf.setCharAt(LINE_LIMIT-1, '.');
        		label = sbuf.toString();
        	}
        	
            button = new JRadioButton(label);

            // this will assign a shortcut for a particular ActionCommand button
            if (keys !=  null && keys.length == labels.length) {
                // Mnemonics apply only when keys has exactly one entry per label. Any other length
                // is ignored, with no error.
                button.setMnemonic(keys[i]);
            }

            // An index of -1, or any out-of-range value, preselects nothing.
            if (i == selectedIndex) {
                button.setSelected(true);
            }

            if (listener != null) {
                button.addActionListener(listener);
            }

            // The action command is always the full, untruncated label, so listeners compare
            // against the original strings.
            button.setActionCommand(labels[i]);
            // If bgroup already has a selected button, ButtonGroup.add deselects a newly added
            // selected button. A preselect here only holds when the group had no selection.
            bgroup.add(button);
            panel.add(button);
        }

        return panel;
    }

    public static JPanel createRadioGroup(String question, String[] labels, ActionListener listener) {

        JPanel panel = GuiUtil.createQuestionPanel(question);
        panel.add(GuiUtil.createRadioGroup(new ButtonGroup(), labels, null, -1, listener));
        return panel;
    }

    public static JPanel createRadioQuestion(String question,
                                             ButtonGroup bgroup,
                                             String[] btnLabels,
                                             int selected) {

        JPanel panel = GuiUtil.createQuestionPanel(question);
        panel.add(GuiUtil.createRadioGroup(bgroup, btnLabels, selected));
        return panel;
    }


   /**
    * A QUESTION AND THE FULL RADIO GROUP.
    *
    * @param question - The question that will be asked for a certain answer.
    * @param answer - The answers to the question.
    * @return a JPanel that contains the question and the radio button group.
    */
    public static JPanel createRadioQuestion(String question, JRadioButton[] answer) {

        JPanel panel = createQuestionPanel(question);
        panel.add(createRadioGroup(answer));
        return panel;
    }
   
   /**
    * This method will return a ButtonGroup. The labels in 'labels'
    * will become it's buttons.
    *     
    * @param labels The labels on the radio buttons in the buttonGroup.
    * @param selected index of the button in labels that will be preselected
    * @return the generated radio button group.
    */
    public static ButtonGroup createRadioButtonGroup(String[] labels, int selected,
                                                     ActionListener listener) {

        // The buttons are not placed in any panel. Callers reach them through getElements, as
        // createQuestionRow does.
        ButtonGroup bgroup = new ButtonGroup();

        for(int i = 0; i < labels.length; i++) {

           JRadioButton button = new JRadioButton(labels[i]);
           button.setActionCommand(labels[i]);
           if(i == selected) {
               button.setSelected(true);
           }
           // A null listener adds nothing.
           button.addActionListener(listener);
           bgroup.add(button);
        }

        return bgroup;
    }

   /**
    * THIS METHOD CREATES A QUESTION FOLLOWED BY A TEXT FIELD.
    *
    * @param question - This is question for which an answer will be input into the text field.
    * @param listener - This is the listener listening to the text field.
    */
   public static JPanel createTextFieldPanel(String question, FocusListener listener) {

       JPanel panel = createQuestionPanel(question);
       // The question text doubles as the field's action command.
       JTextField textField = GuiUtil.createTextField("", TEXT_WIDTH);
       textField.setActionCommand(question);

       textField.addFocusListener(listener);

       panel.add(textField);
       return panel;
   }
   
   public static JPanel createTextFieldPanel(String question, 
   		String defaultText, 
   		String actionCommand, 
   		int len, 
   		FocusListener listener) {

       JPanel panel = createQuestionPanel(question);
       JTextField textField = createTextField(defaultText, len);
       textField.setActionCommand(actionCommand);

       textField.addFocusListener(listener);

       panel.add(textField);
       return panel;
   }
   
   public static JPanel createTextFieldPanel(String question,
                                             String defaultText,
                                             String actionCommand,
                                             FocusListener listener) {

       JPanel panel = createQuestionPanel(question);
       JTextField textField = GuiUtil.createTextField(defaultText, TEXT_WIDTH);
       textField.setActionCommand(actionCommand);

       textField.addFocusListener(listener);

       panel.add(textField);
       return panel;
   }
   
   public static JPanel createTextFieldPanel(String question, String t, int len) {

       JPanel panel = createQuestionPanel(question);
       JTextField textField = new JTextField(t, len);
       panel.add(textField);
       return panel;
   }


   /**
    * THIS METHOD CREATES A QUESTION FOLLOWED BY A TEXT FIELD AND ADDS IT TO <code>panel</code>.
    *
    * @param question - This is question for which an answer will be input into the text field.
    * @param t - The text field will contain this text.
    * @param len - The number of columns of the text field.
    * @param panel - The question panel will be added to this panel.
    * @return the created JTextField.
    */
   public static JTextField createTextFieldPanel(String question, String t, int len, JPanel panel) {

       JPanel ppanel = GuiUtil.createQuestionPanel(question);
       JTextField textField = GuiUtil.createTextField(t, len);
       ppanel.add(textField);
       panel.add(ppanel);
       // The strut goes into the outer panel after the question panel, spacing it from whatever is
       // added next.
       panel.add(Box.createHorizontalStrut(5));
       return textField;
   }

   /**
    * THIS METHOD CREATES A QUESTION FOLLOWED BY A TEXT FIELD.
    *
    * @param question - This is question for which an answer will be input into the text field.
    * @param textField - a TextField to be placed next to question.
    * @return a JPanel.
    */
   public static JPanel createTextFieldPanel(String question, JTextField textField) {

       JPanel panel = GuiUtil.createQuestionPanel(question);
       panel.add(textField);
       return panel;
   }
   
   public static JPanel createTextFieldPanel(String question, JTextField textField, FocusListener listener) {

       JPanel panel = GuiUtil.createQuestionPanel(question);
       textField.addFocusListener(listener);
       panel.add(textField);
       return panel;
   }
   
   public static JTextField createTextField(String t) {
	   // Null text falls back to TEXT_WIDTH columns; otherwise the column count equals the text
	   // length.
	   int length = TEXT_WIDTH;
	   if(t != null){
		   length = t.length();
	   }
       return createTextField(t, length, null);
   }
   
   public static JTextField createTextField(int len) {
       return createTextField("", len, null);
   }
   
   public static JTextField createTextField(String t, int len) {
       return createTextField(t, len, null);
   }

   public static JTextField createTextField(FocusListener listener) {
       return createTextField("", TEXT_WIDTH, listener);
   }
   
   public static JTextField createTextField(String t, FocusListener listener) {
       return createTextField(t, TEXT_WIDTH, listener);
   }
   
   public static JTextField createTextField(String t, int len, FocusListener listener) {

       JTextField text = new JTextField(t, len);
       // The action command is the initial text, not a question or key.
       text.setActionCommand(t);
       Dimension d = text.getPreferredSize();
       // The maximum width is 10 pixels per column, so 20 columns gives 200. Capping the maximum
       // at the preferred height stops BoxLayout from stretching the field. An empty string from
       // createTextField(String) gives 0 columns and so a maximum width of 0.
       d.width = len * 10;
       text.setMaximumSize(d);

       if(listener != null){
           text.addFocusListener(listener);
       }

       return text;
   }

   //
   // BEGINNING OF IP ADDRESS TEXT FIELD
   //

   // Preset instances.
   public static JPanel createIpAddressTextFieldPanel(String questionText, String text) {
	   return createIpAddressTextFieldPanel(questionText,text,
			   "IP address must be in xxx.xxx.xxx.xxx format where xxx is a number from 1 to 255.");
   }

   /**
    * <p>A complete question panel. The user can only enter a maximum of four numbers
    * separated by periods.</p>
    */
   public static JPanel createIpAddressTextFieldPanel(String questionText, String text,
		   											 String validStringMessage) {
       // By default four numeric groups are allowed.
       return createIpAddressTextFieldPanel(questionText, text, validStringMessage, 4);
   }

   public static JPanel createIpAddressTextFieldPanel(String questionText,
		   											 String text,
		   											 String validStringMessage,
		   											 int numberOfDigits) {
       return createIpAddressTextFieldPanel(questionText, text, validStringMessage, numberOfDigits, false);
   }

   public static JPanel createIpAddressTextFieldPanel(String questionText,
		   											 String text,
		   											 String validStringMessage,
		   											 int numberOfDigits,
		   											 boolean isEmptyTextFieldValid) {

       JPanel panel = createQuestionPanel(questionText);

       JFormattedTextField textField = new JFormattedTextField(new IpAddressFormatter(numberOfDigits));
       // The field's value is the raw String; the formatter decides how it is shown and parsed.
       textField.setValue(text);

       try {
			// If the verifier constructor rejects its arguments, the error is printed and the
			// field is still added, only without verification. The same holds for the other
			// verifier panels below.
			textField.setInputVerifier(new IpAddressVerifier(textField, 
			           validStringMessage, 
			           numberOfDigits, 
			           isEmptyTextFieldValid));
		} catch (SplkIllegalArgumentException e) {
			System.err.println(e);
		}

       panel.add(textField);
       return panel;
   }

   /**
    * <p>Create a question panel with a formatted text field.
    */
   public static JPanel createFormattedTextFieldPanel(String questionText, String text) {

       JPanel panel = createQuestionPanel(questionText);
       JFormattedTextField textField = new JFormattedTextField();
       textField.setValue(text);
       panel.add(textField);
       return panel;
   }

   public static JPanel createRequiredTextFieldPanel(String questionText, String text) {

       JPanel panel = createQuestionPanel(questionText);
       JFormattedTextField textField = new JFormattedTextField();
       textField.setValue(text);

       try {
			textField.setInputVerifier(new NotEmptyVerifier(textField, "Field cannot be empty."));
			
		} catch (SplkIllegalArgumentException e) {
			System.err.println(e);
		}

       panel.add(textField);
       return panel;
   }
   
   
   public static JPanel createRequiredTextFieldPanel(String questionText, String text, String validStringMessage) {

       JPanel panel = createQuestionPanel(questionText);
       JFormattedTextField textField = new JFormattedTextField();
       textField.setValue(text);

       try {
			textField.setInputVerifier(new NotEmptyVerifier(textField, validStringMessage));
			
		} catch (SplkIllegalArgumentException e) {
			System.err.println(e);
		}

       panel.add(textField);
       return panel;
   }

   /**
    * <p>Create a panel that only allows digits.
    */
   public static JPanel createDigitTextFieldPanel(String questionText, String text) {
       return createDigitTextFieldPanel(questionText, text, "Only numeric characters are valid.", false);
   }
   
   /**
    * <p>Create a panel that only allows digits.
    */
   public static JPanel createDigitTextFieldPanel(String questionText, String text, String validStringMessage) {
       return GuiUtil.createDigitTextFieldPanel(questionText, text, validStringMessage, false);
   }

   /**
    * <p>Create a panel that only allows digits.
    */
   public static JPanel createDigitTextFieldPanel(String questionText, 
   														 String text, 
   														 String validStringMessage,
   														 boolean isEmptyTextFieldValid) {
	   
       JPanel panel = createQuestionPanel(questionText);

       JFormattedTextField textField = new JFormattedTextField(new DigitFormatter());
       textField.setValue(text);

       try {
			textField.setInputVerifier(new DigitVerifier(textField, validStringMessage, isEmptyTextFieldValid));
			
		} catch (SplkIllegalArgumentException e) {
			System.err.println(e);
		}

       panel.add(textField);
       
       return panel;
   }
   
   /**
    * <p>Create a panel that only allows alphanumeric.
    */
   public static JPanel createLetterOrDigitTextFieldPanel(String questionText, String text) {
       return createLetterOrDigitTextFieldPanel(questionText, text, 
    		   							"Only alpha-numeric characters are valid.", false);
   }   
   
   /**
    * <p>Create a panel that only allows alphanumeric.
    */
   public static JPanel createLetterOrDigitTextFieldPanel(String questionText, String text, 
   														 String validStringMessage) {
       return GuiUtil.createLetterOrDigitTextFieldPanel(questionText, text, validStringMessage, false);
   }

   /**
    * <p>Create a panel that only allows alphanumeric.
    */
   public static JPanel createLetterOrDigitTextFieldPanel(String questionText, 
   														 String text, 
   														 String validStringMessage,
   														 boolean isEmptyTextFieldValid) {
	   
       JPanel panel = createQuestionPanel(questionText);

       JFormattedTextField textField = new JFormattedTextField(new LetterOrDigitFormatter());
       textField.setValue(text);

       try {
			textField.setInputVerifier(new LetterOrDigitVerifier(textField, validStringMessage, isEmptyTextFieldValid));
			
		} catch (SplkIllegalArgumentException e) {
			System.err.println(e);
		}

       panel.add(textField);
       
       return panel;
   }

   public static JPanel createPasswordFieldPanel(String question, String t, int len) {

       JPanel panel = createQuestionPanel(question);
       JPasswordField textField = new JPasswordField(t, len);
       panel.add(textField);
       return panel;
   }


   /**
    * Create the first field, add a strut then add the other two fields.
    *
    * PRECONDITS:  'first' is not null.
    *
    * @param first The first JPanel.
    * @param second A second JPanel.
    * @param third A third JPanel.
    * @return a composite of three JPanels.
    */
   public static JPanel createTwoComboboxPanel(JLabel first, JPanel second, JPanel third) {

   	JPanel panel = new JPanel();
   	panel.add(first);
   	panel.add(Box.createHorizontalStrut(4));
   	panel.add(second);
   	panel.add(third);
   	return panel;
   }

   /**
    * This will create a combo box in a panel.
    *
    * @param panel The combo box will be added to this panel.
    * @param label This label will be on the left of the combo box.
    * @param items Items in the combo box.
    * @param selected The index of the selected item.
    * @return the created combo box.
    */
   public static JComboBox createAndAddComboBox(JPanel panel, JLabel label, String[] items, int selected) {

   	JPanel jPanel = new JPanel(false);
   	jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
       jPanel.add(label);
       panel.add(jPanel);

       JComboBox comboBox = new JComboBox(items);
       // JComboBox rejects indexes below -1 or past the last item with IllegalArgumentException;
       // -1 leaves nothing selected.
       comboBox.setSelectedIndex(selected);
       jPanel.add(comboBox);
       return comboBox;
   }
   
   /**
    * This will create a combo box in a panel.
    *
    * @param panel The combo box will be added to this panel.
    * @param label This label will be on the left of the combo box.
    * @param items Items in the combo box.
    * @param selected The index of the selected item.
    * @return the created combo box.
    */
   public static JComboBox createAndAddComboBox(JPanel panel, String label, String[] items, int selected) {
       return createAndAddComboBox(panel, new JLabel(label), items, selected);
   }
   
   /**
    * @param panel Add combo box to this panel.
    * @param label Make this label a label for the combo box.
    * @param items These items will be on the combo box.
    * @param selected Index of the value selected initially on combo box.
    * @param listener This listener will listen to the combo box.
    * @return the created combo box.
    */
   public static JComboBox createAndAddComboBox(JPanel panel, String label, String[] items, int selected, ActionListener listener){
   	JComboBox comboBox = createAndAddComboBox(panel, new JLabel(label), items, selected);
   	// The listener is added after the initial selection, so it does not hear that selection.
   	comboBox.addActionListener(listener);
   	return comboBox;
   }

   /**
    * Create a check box menu item whose action command is its name.
    *
    * @param name The text of the menu item.
    * @param listener This listener will listen to the menu item.
    * @param checked If true, the menu item will be initially checked.
    * @return the created menu item.
    */
   public static JMenuItem createCheckBoxMenuItem(String name, ActionListener listener, boolean checked) {
   	JCheckBoxMenuItem mitem  = new JCheckBoxMenuItem(name, checked);
   	mitem.addActionListener(listener);
   	mitem.setActionCommand(name);
   	return mitem;
   }
   
   /**
    * Create a panel with one button with text 'OK' on it. If this button is
    * pushed, the 'listener' will be notified. This button will also become a
    * default button.
    *
    * @param listener Listen to the OK button.
    * @param rootPane The OK button becomes the default button of this JRootPane.
    * @return a panel with a button that says OK.
    */
   public static JPanel createOkButtonPanel(ActionListener listener, JRootPane rootPane) throws SplkIllegalArgumentException  {
   	JPanel panel = createOkButtonPanel(listener);
   	// createButtonPanel adds only buttons, so component 0 is the single OK button.
   	rootPane.setDefaultButton((JButton)panel.getComponent(0));
   	return panel;
   }

   /**
    * Create a panel with one button with text 'OK' on it. If this button is
    * pushed, the 'listener' will be notified.
    *
    * @return a panel with a button that says OK.
    * @throws SplkIllegalArgumentException 
    */
   public static JPanel createOkButtonPanel(ActionListener listener) throws SplkIllegalArgumentException  {
	   try{ 
		   log.callBegin();
		   return createButtonPanel(listener, DEFAULT_OK_LABEL);}
	   finally{ log.callEnd();}
   }

   /**
    * This method will create a panel with buttons on it. The buttons
    * will have their preferred size set so they all appear to have the
    * same width.
    * 
    * @param listener Listen to the buttons created.
    * @param labels Labels that will be on the created buttons.
    * @return a JPanel with buttons on it.
 * @throws SplkIllegalArgumentException 
    */
   public static JPanel createButtonPanel(ActionListener listener, String...labels) throws SplkIllegalArgumentException{
	   try{
		   log.callBegin();
	   
	   // Check for null and number of arguments.
	   ExceptionUtils.isNull(listener, "Listener");
	   // Called with no labels, the varargs array is empty rather than null. It is the length
	   // check below that covers that case.
	   ExceptionUtils.isNull(labels, "Arguments");
		  
	   ExceptionUtils.belowMin(Integer.valueOf(labels.length), Integer.valueOf(1), "Buttons");
	   
	   JPanel panel = new JPanel();
	
	   JButton[] buttons = new JButton[labels.length];
	
	   for(int i = 0; i < labels.length; i++){
		   // Each label doubles as the action command, so the listener tells buttons apart by
		   // label text. Duplicate labels cannot be distinguished.
		   buttons[i] = createAndAddButton(panel, labels[i], labels[i], listener);	
	   }
	
	   // Give all buttons the same preferred size.
	   setPreferredSize(getMaxSize(buttons), buttons);       
	
	   return panel;
	   } finally { log.callEnd(); }
   }

   /**
    * This method will find the maximum preferred size of buttons.
    * 
    * @param buttons The buttons to measure.
    * @return the largest preferred width and height among the buttons.
    */
   public static Dimension getMaxSize(JButton... buttons){
	   
	   // Width and height are maximised independently. Buttons 60x25 and 90x23 give 90x25, and an
	   // empty array gives 0x0.
	   int width = 0;
	   int height = 0;
	   
	   for(int i = 0; i < buttons.length; i++){
	   	Dimension size = buttons[i].getPreferredSize();
	   	if(size.height > height ){
	   		height = size.height;
	   	}
	   	if(size.width > width){
	   		width = size.width;
	   	}
	   	size = null;
	   }
	   
	   return new Dimension(width, height);
   }
   
   /**
    * This method will set the value of the preferred size.
    * 
    * @param dim The preferred size to set.
    * @param buttons The buttons whose preferred size is set.
    */
   public static void setPreferredSize(Dimension dim, JButton... buttons){
	   // Every button gets the same Dimension, so in a FlowLayout the buttons line up at equal
	   // width.
	   for(int i = 0; i < buttons.length; i++){
		   buttons[i].setPreferredSize(dim);
	   }  
   }
   
   /**
    * PRECONDITION: ScrollPane must contain a table.
    *
    * In the given JTable, set the background color of the table viewport
    * to the background color of the first cell of the first column in the table.
    * 
    * @param scrollPane
    */
   public static void setViewportBackgroundColor(JScrollPane scrollPane){
   	
   	Object obj = scrollPane.getViewport().getView();
   	if(null != obj && obj instanceof JTable){
   		// A view other than a JTable, or an empty table, leaves the viewport colour unchanged.
   		JTable table = (JTable)obj;
   		// Only look at the table if it has at least one row.
   		if(table.getRowCount() > 0){
   			// Get the value of the first cell of the first row
   			obj = table.getModel().getValueAt(0, 0);
   			// Get the cell renderer for the first cell in the first row
   			TableCellRenderer renderer = table.getCellRenderer(0, 0);
   			// Get the component that is used to draw the first cell of the first row.	        	
   			Component comp = renderer.getTableCellRendererComponent(table, obj,false,false, 0, 0);
   			// Set the table viewport to the background color.
   			scrollPane.getViewport().setBackground(comp.getBackground());	        	
   		}
   	}
   }
   
   /**
    *@ param table
    *
    * Given table model, this method iterates over the cell contents of each
    * column to find the preferred width of the column. The preferred width
    * of each column will be set to either the width of the column header text
    * or the maximum width of cell contents, which ever is wider.
    */
   public static void initColumnSizes(JTable table) {	   
	   // The model must be an AbstractTableModel, or this cast throws ClassCastException.
	   AbstractTableModel model = (AbstractTableModel)table.getModel();
       TableColumn column = null;
       Component comp = null;
       int headerWidth = 0;
       int cellWidth = 0;
      int rowCount = model.getRowCount();
       TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
       int max = table.getModel().getColumnCount();
       for (int i = 0; i < max; i++) {
       	cellWidth = 0;
           // The loop runs over model column indices but fetches view columns. It assumes the
           // column model holds every model column in model order.
           column = table.getColumnModel().getColumn(i);
           // The header is measured with the table header's default renderer, not any renderer set
           // on the column.
           comp = headerRenderer.getTableCellRendererComponent(table,column.getHeaderValue(),false, false, 0, 0);
           headerWidth = comp.getPreferredSize().width;
           // Loop through each row
           for(int j=0; j < rowCount; j++){
           	// Every cell is rendered once, so the cost is rows times columns.
           	Object obj = model.getValueAt(j, i); 
               TableCellRenderer renderer = table.getCellRenderer(j, i);
               comp = renderer.getTableCellRendererComponent(table, obj,false,false, j, i);
               int c = comp.getPreferredSize().width;
           	cellWidth = Math.max(c, cellWidth);
           	obj = null;
           	renderer = null;
           }
           comp = null;
           // For example, a header 60 wide with cells up to 85 gives 85. With no rows, the header
           // width alone is used.
           int width = Math.max(headerWidth,cellWidth);
           column.setPreferredWidth(width);
           column = null;
       }
   }

   /**
    * This method will set shortcuts for the input controls.
    * 
    * PRECONDITION: All objects passed in MUST implement IShortcutCommands
    * 
 * @throws SplkIllegalArgumentException 
 *    *
    */
   public static void setShortcuts(JComponent[] comps) throws SplkIllegalArgumentException{	
	   try{
	   log.callBegin();
	
	   // Every entry is validated before any map is built. A single bad component therefore throws
	   // before any component's bindings are touched.
	   checkIfNullOrNotIShortcutCommands(comps);
	
	   // In this map we map keystrokes and Action maps.
	   InputMap keys = new InputMap();
	
	   // In this map we map Action maps and Action listeners.
	   ActionMap actions = new ActionMap();
	
	   initializeInputMapAndActionMap(comps, keys, actions);
	   
	   assignComponentInputAndActionMaps(comps, keys, actions);
	   
   } finally { log.callEnd(); }
   }
   
   private static void checkIfNullOrNotIShortcutCommands(Object[] comps) throws SplkIllegalArgumentException{
	   
	   for(int i = 0; i < comps.length; i++){
		   // The instanceof test also rejects null, so the null test only makes the intent plain.
		   // A null comps array fails with NullPointerException before this loop runs.
		   if(null == comps[i] || !(comps[i] instanceof IShortcutCommands)){
			   SplkIllegalArgumentException e = new SplkIllegalArgumentException("Internal error: Object <" +
					   comps[i] + "> is null or not an IShortcutCommands.");
			   e.logDebug();
			   throw e;
		   }
	   }
   }
   
   private static void initializeInputMapAndActionMap(JComponent[] comps, InputMap keys, ActionMap actions){
	   try{
		   log.callBegin();
		   
		// Loop through each component to assign the correct listener and the values in the InputMap and
		// ActionMap to each component.
		for(int i = 0; i < comps.length; i++){
		  	
			IShortcutCommands.ShortcutCommand[] shortcutComponents = ((IShortcutCommands)comps[i]).getShortcutCommands();
		
			// Loop through each component and add the needed values in the InputMap and the ActionMap
			for(int j = 0; j < shortcutComponents.length; j++){
		
				// Final copies are needed because the anonymous action below captures them. Each
				// action forwards to the component that declared the command.
				final JComponent component = comps[i];
				
				final String command = shortcutComponents[j].getCommand();
		
				log.trace("Adding shortcut <%s> command <%s> for component <%s>.", 
						shortcutComponents[j].getShortcut(),
						command,
						component);
				
				// The InputMap is shared across all components too. A keystroke declared twice
				// keeps only the command put last. KeyStroke.getKeyStroke returns null for a
				// malformed string rather than throwing.
				keys.put(KeyStroke.getKeyStroke(shortcutComponents[j].getShortcut()),
						command);
		
				// The ActionMap is keyed by command text, and one map is shared by every
				// component. If two components declare the same command, the later put replaces
				// the earlier action, so the key then reaches only the component registered last.
				actions.put(command, new AbstractAction(command){
					
					// The event is rebuilt with the shortcut's command, so the component's
					// actionPerformed can dispatch on getActionCommand as if a button had fired.
					// The cast requires each component to also be an ActionListener. Only
					// IShortcutCommands is checked up front, so this cast happens at key press,
					// not at registration.
					public void actionPerformed(ActionEvent e) {
						((ActionListener)component).actionPerformed(
								new ActionEvent(e.getSource(), e.getID(), command, e.getWhen(), e.getModifiers()));
					}
				});
			}		
		}
	   } finally { log.callEnd(); } 
   }
   
   private static void assignComponentInputAndActionMaps(JComponent[] comps, InputMap keys, ActionMap actions){
	   try{
		   log.callBegin();
		   
	   for(int i = 0; i < comps.length; i++){
		   InputMap compMap = comps[i].getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		   // Assign the correct ComponentInputMap to the component.
		   if(null == compMap || !(compMap instanceof ComponentInputMap)){
			   // setInputMap for WHEN_IN_FOCUSED_WINDOW only accepts a ComponentInputMap whose
			   // component is this one. That is why any other map is replaced by a new one bound
			   // to comps[i].
			   compMap = new ComponentInputMap(comps[i]);
				   log.trace("Component <%s> does not have ComponentInputMap. Createing one.",
						   comps[i]);
		   }
  
		   // Assign the correct key shortcuts for the component.
		   KeyStroke[] k = keys.allKeys();
		   for(int j = 0; j < k.length; j++){
			   // Every component's window map gets every shortcut of every component, not just its
			   // own. All of them resolve through the same shared ActionMap, so any of these
			   // components triggers the same forwarding action.
			   compMap.put(k[j], keys.get(k[j]));
		   }
  
		   // The window map keeps whatever bindings it already had, with the shortcuts added on
		   // top.
		   comps[i].setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, compMap);
  
		   // Assign the correct InputMap.
		   comps[i].setInputMap(JComponent.WHEN_FOCUSED, keys);
		   // This map and the WHEN_FOCUSED one just above are the same shared instance, built with
		   // no parent. Any bindings these conditions held before are no longer consulted.
		   comps[i].setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keys);
		   // This replaces the component's own ActionMap with the shared one. Actions that are not
		   // shortcuts must be re-added here if they are still wanted.
		   comps[i].setActionMap(actions);
	   }
	   } finally { log.callEnd(); } 
   }
}
