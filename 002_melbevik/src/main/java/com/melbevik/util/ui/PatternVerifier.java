package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * The purpose of this class is to verify that the text in a JTextField matches a given regular expression
 * pattern.
 *
 */
public class PatternVerifier extends AbstractVerifier {

  /*
   * pattern is used to match text.
   */
  private final String pattern;

  /**
   * When true, empty text passes without ever being matched against the pattern.
   */
  private final boolean isEmptyStringValid;


  /**
   * Returns a <code>PatternVerifier</code> where an empty string is NOT valid.
   *
   * @param component
   *          not null.
   *
   * @param message
   *          not null, not empty.
   *
   * @param pattern
   *          not null, not empty.
   */
  public PatternVerifier(JComponent component, String message, String pattern) throws SplkIllegalArgumentException {
    this(component, message, pattern, false);
  }


  /**
   * Returns a <code>PatternVerifier</code>.
   *
   * @param component
   *          not null.
   *
   * @param message
   *          not null, not empty.
   *
   * @param pattern
   *          not null, not empty.
   *
   * @param isEmptyStringValid
   *          - {@code true} - pass verification if the string being verified is empty. NOTE: Use this if this field is
   *          not mandatory, but if it is provided the pattern must be matched.<br>
   *          - {@code false} - fail verification if the string being verified is empty.
   *
   */
  public PatternVerifier(JComponent component, String message, String pattern, boolean isEmptyStringValid)
        throws SplkIllegalArgumentException {

    super((JDialog) null, component, message);

    // Java requires super(...) to run first, so the pattern is checked only after the base
    // constructor has handled component and message.
    ExceptionUtils.isNullOrEmpty(pattern, "Pattern");

    this.pattern = pattern;
    this.isEmptyStringValid = isEmptyStringValid;
  }


  /**
   * Specifies if an empty string is valid (meaning the field being verified is NOT mandatory).
   *
   * @return {@code true} if an empty string is valid.
   */
  public boolean isEmptyStringValid() {
    return this.isEmptyStringValid;
  }


  @Override
  protected boolean validationCriteria(JComponent component) {

    // Components other than a JTextField always pass.
    if (!(component instanceof JTextField)) return true;

    JTextField tf = (JTextField) component;
    String str = tf.getText();

    // Empty text is decided by the flag alone. A pattern such as "\\d*" would accept "" on its
    // own, but here the flag still decides.
    if (str.length() == 0) return this.isEmptyStringValid;

    // String.matches must match the whole text, not a substring: with "\\d+", "12" passes and
    // "12a" fails. The pattern is compiled again on every call.
    return str.matches(this.pattern);
  }
}
