package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The purpose of this panel is to provide a convenient way of using and accessing a set of radio buttons. The radio
 * buttons are added in the order their labels appear in the provided label array.
 *
 * <pre>
 * The user of this class should do the following:
 * 1) Call addListener(ActionListener) to add the listener which will receive a
 *    ActionEvent when the selected radio button changes. The source of the event
 *    will be the radio button, the action command will be the radio button's label.
 * 2) Call getIndex() and getSelectedButtonLabel() as needed (i.e., calling these methods
 *    at the beginning or end of the ActionEvent's actionPerformed()).
 * </pre>
 */
public class RadioButtonsPanel extends JPanel implements ActionListener {

  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(RadioButtonsPanel.class);

  // The radio button labels. In the same order that they appear in this JPanel.
  private String[] buttonLabels;

  /**
   * buttons[i] is the button for buttonLabels[i]; setIndex depends on this pairing.
   */
  private JRadioButton[] buttons;

  // Index of the selected radio button. Range is [ 0, buttonLabels.length - 1 ]
  private int index;

  /*
   * The set of listeners that will be notified whenever the selected radio button changes.
   */
  private Set<ActionListener> listeners = new HashSet<>();


  /**
   * <pre>
   * The user of this class should do the following:
   * 1) Call addListener(ActionListener) to add the listener which will receive a
   *    ActionEvent when the selected radio button changes. The source of the event
   *    will be the radio button, the action command will be the radio button's label.
   * 2) Call getIndex() and getSelectedButtonLabel() as needed (i.e., calling these methods
   *    at the beginning or end of the ActionEvent's actionPerformed()).
   * </pre>
   *
   * @param buttonsPanelLabel
   *          the label to display above this panel. If null or empty no label will be displayed.
   *
   * @param index
   *          points to the default selected radio button. Range is [ 0, buttonLabels.length - 1 ]
   *
   * @param rows
   *          the number of rows containing the radio buttons. >= 0.
   *
   * @param columns
   *          the number of columns containing the radio buttons. >= 0.
   *
   * @param buttonLabels
   *          the radio button labels. Length must be > 0.
   */
  public RadioButtonsPanel(
        String buttonsPanelLabel,
        int index,
        int rows,
        int columns,
        String... buttonLabels) throws SplkIllegalArgumentException {

    try {

      log.callBegin();

      // The null check must come before the index checks, which read buttonLabels.length.
      ExceptionUtils.isNull(buttonLabels, "Button labels array");
      ExceptionUtils.belowMin(index, 0, "Index");
      ExceptionUtils.aboveMax(index, buttonLabels.length - 1, "Index");
      ExceptionUtils.belowMin(rows, 0, "Rows");
      ExceptionUtils.belowMin(columns, 0, "Columns");
      ExceptionUtils.belowMin(buttonLabels.length, 1, "Button labels");

      // A null or empty title leaves the panel without a titled border.
      if ((null != buttonsPanelLabel) && (buttonsPanelLabel.length() > 0)) {
        this.setBorder(BorderFactory.createTitledBorder(buttonsPanelLabel));
      }

      // A zero in rows or columns lets GridLayout derive that dimension from the button count,
      // e.g. rows 0 and columns 2 with five labels gives three rows.
      setLayout(new GridLayout(rows, columns));

      this.index = index;
      this.buttonLabels = buttonLabels;
      this.buttons = new JRadioButton[buttonLabels.length];

      // The group keeps at most one button selected at a time.
      ButtonGroup group = new ButtonGroup();

      // Buttons are added in label order, so grid position, array index and label index agree;
      // only the button at index starts selected.
      for (int i = 0; i < buttonLabels.length; i++) {
        // The 'this' indicates that this instance will handle the button selection
        buttons[i] = GuiUtil.createRadioButton( buttonLabels[i], i == index, this );
        group.add(buttons[i]);
        add(buttons[i]);
      }
    }
    finally {
      log.callEnd();
    }
  }


  // NOTE: The user of this class should call this method at the beginning or end of the ActionEvent's actionPerformed().
  public synchronized int getIndex() {
    // Reads under the same lock that actionPerformed and setIndex write under.
    return index;
  }


  /**
   * Returns the selected button's label. <br>
   * <br>
   * NOTE: The user of this class should call this method at the beginning or end of the ActionEvent's actionPerformed().
   *
   * @return the selected button's label.
   */
  public synchronized String getSelectedButtonLabel() {
    // The constructor and setIndex keep index in range, so this lookup stays in bounds.
    return buttonLabels[index];
  }


  /**
   * <pre>
   * Sets the index of the selected radio button and clicks that button.
   * </pre>
   *
   * @param index
   *          must point to the index of one of the radio buttons.
   */
  public synchronized void setIndex(int index) throws SplkIllegalArgumentException {
    try {
      log.callBegin();

      ExceptionUtils.belowMin(index, 0, "Index");
      ExceptionUtils.aboveMax(index, buttons.length - 1, "Index");

      // The index is stored before the click. The resulting actionPerformed then finds i == index
      // and notifies no listeners, so setIndex changes the selection silently.
      this.index = index;
      buttons[index].doClick();
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * <pre>
   * Add a listener to the set of listeners that will be notified when the selected radio button changes.
   *
   * The source of the event will be the selected radio button.
   * The command of the event will be the new selected radio button's label.
   * </pre>
   */
  public synchronized void addListener(ActionListener l) throws SplkIllegalArgumentException {
    try {
      log.callBegin();

      ExceptionUtils.isNull(l, "Listener");
      // A HashSet registers the same listener only once, and notification order is not defined.
      listeners.add(l);
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * Remove a listener from the set of listeners that will be notified when the selected radio button changes.
   */
  public synchronized void removeListener(ActionListener l) throws SplkIllegalArgumentException {
    try {
      log.callBegin();

      ExceptionUtils.isNull(l, "Listener");
      // Removing a listener that was never added leaves the set unchanged.
      listeners.remove(l);
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * Handles the selection of one of the radio buttons.
   */
  @Override
  public synchronized void actionPerformed(ActionEvent e) {
    try {
      log.callBegin();

      String label = e.getActionCommand();

      for (int i = 0; i < buttonLabels.length; i++) {

        // Clicking the already selected button sends nothing; listeners hear only about changes.
        // The loop does not stop at the first matching label.
        if (buttonLabels[i].equals(label) && (i != index)) {
          // Remember the change for the next event notification.
          index = i;
          // Notify listeners of the selection change.
          notifyListeners(e);
        }
      }
    }
    finally {
      log.callEnd();
    }
  }


  /*
   * Posts the event to all registered listeners.
   *
   * NOTE: The radio button that was selected is the source of the ActionEvent. NOT this instance.
   */
  private synchronized void notifyListeners(ActionEvent ev) {

    // Listeners run on the calling thread while this panel's lock is held. They can call getIndex
    // and getSelectedButtonLabel, because the lock is reentrant, and they see the new index.
    Iterator<ActionListener> iter = listeners.iterator();

    while (iter.hasNext()) {

      ActionListener l = iter.next();
      // The original event is passed through unchanged, so its source is the clicked radio button.
      l.actionPerformed(ev);
    }
  }
}
