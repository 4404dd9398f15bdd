package com.melbevik.util.ui;

import com.melbevik.exception.SplkIllegalArgumentException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * The purpose of this class is to verify that the text in a JTextField is not empty (not an empty String).
 *
 */
public class NotEmptyVerifier extends AbstractVerifier {

  /**
   * The message will be used by the constructors if one is NOT provided in their parameter list.
   *
   */
  public static final String DEFAULT_MESSAGE = "Field cannot be empty.";


  public NotEmptyVerifier(JComponent component) throws SplkIllegalArgumentException {
    this(component, DEFAULT_MESSAGE);
  }


  public NotEmptyVerifier(JComponent component, String message) throws SplkIllegalArgumentException {
    super((JDialog) null, component, message);
  }


  @Override
  protected boolean validationCriteria(JComponent component) {

    // Components other than a JTextField always pass, so attaching this verifier to another
    // component never blocks input.
    if (!(component instanceof JTextField)) return true;

    JTextField tf = (JTextField) component;
    String str = tf.getText();

    // Only the exact empty string fails; whitespace-only text such as " " passes.
    if (str.equals("")) {
      return false;
    }

    return true;
  }
}
