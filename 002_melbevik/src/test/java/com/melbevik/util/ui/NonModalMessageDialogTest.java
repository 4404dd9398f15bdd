package com.melbevik.util.ui;

import com.melbevik.SetupTestEnvironment;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Test the non-modal message dialog (needs a display).
 */
public class NonModalMessageDialogTest extends TestCase {
  static {
    SetupTestEnvironment.setup();
  }

  /**
   * Pressing the OK button after the caller set a new OK label hides the dialog.
   */
  public void testOkWithNewLabelHidesDialog() throws Exception {
    final NonModalMessageDialog dialog = NonModalMessageDialog.getInstance();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          dialog.setOkLabel("Close");
          NonModalMessageDialog.showMessageDialog("hello");
          dialog.getRootPane().getDefaultButton().doClick();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });

    assertFalse(dialog.isVisible());
  }
}
