/*
 * Shows a label beside a pair of radio buttons and keeps the boolean they select. Each button
 * reports clicks to this panel, which sets the value by comparing the event's action command with
 * the true label. Registered listeners get the event only when the value actually changes.
 * setValue clicks a button rather than writing the field, so changes made in code follow the same
 * path.
 */
package com.melbevik.util.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TrueFalsePanel extends JPanel implements ActionListener {
   public static final String TRUE_LABEL = "true";
   public static final String FALSE_LABEL = "false";

   private static final int FALSE_INDEX = 0;
   private static final int TRUE_INDEX = 1;

   private String trueLabel;
   private String falseLabel;

   private JRadioButton[] buttons = new JRadioButton[2];

   private boolean value;

   private Set<ActionListener> listeners = new HashSet<ActionListener>();

   public TrueFalsePanel(String panelLabel, boolean defaultValue) {
      this(panelLabel, defaultValue, null, null);
   }

   public TrueFalsePanel(String panelLabel, boolean defaultValue, String trueLabel, String falseLabel) {
      setLayout(new BorderLayout());

      value = defaultValue;
      setTrueLabel(trueLabel);
      setFalseLabel(falseLabel);

      // Must run after the label setters, because the buttons take the resolved labels and not the
      // raw arguments.
      buttons[FALSE_INDEX] = GuiUtil.createRadioButton(this.falseLabel, !defaultValue, this);
      buttons[TRUE_INDEX] = GuiUtil.createRadioButton(this.trueLabel, defaultValue, this);

      add(new JLabel(panelLabel), BorderLayout.WEST);
      add(GuiUtil.createRadioGroup(buttons), BorderLayout.EAST);
   }

   public synchronized boolean isTrue() {
      return value;
   }

   public boolean isTrueValue(String value) {
      // A null or unmatched command reads as false, so if both labels are equal text, every click
      // reads as true.
      if (trueLabel.equals(value)) {
         return true;
      }

      return false;
   }

   public synchronized void setValue(boolean isTrue) {
      // doClick fires actionPerformed synchronously; clicking the already selected button leaves
      // the value as it is and notifies no one.
      buttons[(isTrue ? TRUE_INDEX : FALSE_INDEX)].doClick();
   }

   public synchronized void addListener(ActionListener listener) {
      listeners.add(listener);
   }

   public synchronized void removeListener(ActionListener listener) {
      listeners.remove(listener);
   }

   @Override
   public synchronized void actionPerformed(ActionEvent event) {
      boolean previousValue = value;

      value = isTrueValue(event.getActionCommand());

      // If the value actually changed, notify interested listeners
      if (previousValue != value) {
         notifyListeners(event);
      }
   }

   private synchronized void notifyListeners(ActionEvent event) {
      // The listeners are held in a HashSet, so a listener added twice is called once and the call
      // order is unspecified.
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
         ActionListener listener = (ActionListener) iterator.next();

         listener.actionPerformed(event);
      }
   }

   private void setTrueLabel(String trueLabel) {
      // Check if empty string was sent
      if (null == trueLabel || trueLabel.length() <= 0) {
         this.trueLabel = TRUE_LABEL;
      } else {
         this.trueLabel = trueLabel;
      }
   }

   private void setFalseLabel(String falseLabel) {
      // Check if empty string was sent
      if (null == falseLabel || falseLabel.length() <= 0) {
         this.falseLabel = FALSE_LABEL;
      } else {
         this.falseLabel = falseLabel;
      }
   }
}
