package com.melbevik.util.ui;

import com.melbevik.util.SplkLoggerSSFJ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Provides a check box menu item which shows / hides a panel whenever it is selected.
 */
public class ShowHidePanel implements ActionListener {

  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(ShowHidePanel.class);

  private final JMenuItem menuItem;

  private final JPanel panel;

  private final String label;

  /**
   * The constructor never calls panel.setVisible, so the panel must already be in the state given
   * by isVisible. Toggles flip this flag rather than reading the panel or the check box.
   */
  private boolean isVisible;


  /**
   * The purpose of this constructor is to control an added panel's visibility.<br>
   *
   * @param panel
   *          this panel will be hidden / shown.
   *
   * @param label
   *          the label associated with this panel.
   *
   * @param isVisible
   *          whether this panel is visible or not.
   */
  public ShowHidePanel(JPanel panel, String label, boolean isVisible) {

    try {
      log.callBegin("Panel <%s> label <%s> is visible <%b>.", panel, label, isVisible);

      this.panel = panel;
      this.label = label;
      this.isVisible = isVisible;

      // The menu item gets this instance as its listener; actionPerformed reacts only to events
      // whose action command equals label.
      menuItem = GuiUtil.createCheckBoxMenuItem(label, this, isVisible);
    } finally {
      log.callEnd();
    }
  }


  public JMenuItem getShowHideMenuItem() {
    return this.menuItem;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      log.callBegin("Receive action <%s>.", e);

      String menuSelection = e.getActionCommand();

      // Events with any other command are ignored, so one listener can sit on several items.
      if (label.equals(menuSelection)) {

        // Toggle the panel's visibility.
        isVisible = !isVisible;
        panel.setVisible(isVisible);
      }
    } finally {
      log.callEnd();
    }
  }
}
