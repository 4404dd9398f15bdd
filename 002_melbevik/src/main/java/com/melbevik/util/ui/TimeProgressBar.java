package com.melbevik.util.ui;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Panel with a progress bar and four read-only time fields, advanced by a Swing timer. Call
 * setDuration before start; while the timer runs the duration cannot change.
 */
public class TimeProgressBar extends JPanel {

  public static final String TIME_ELAPSE_LABEL = "Time elapse:";

  public static final String TIME_REMAINING_LABEL = "Time remaining:";

  public static final String BEGIN_TIME_LABEL = "Begin time:";

  public static final String END_TIME_LABEL = "End time:";

  public static final String TIMER_END = "Timer end.";

  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(TimeProgressBar.class);

  private JProgressBar progressBar;

  private Timer timer;

  // In seconds.
  private long duration = 0L;

  /*
   * When the duration is longer than Integer.MAX_VALUE then the progress
   * bar will display a percentage of seconds for the time elapsed, not raw
   * seconds.
   */
  private boolean isLong = false;

  // In milliseconds.
  private long startTime = 0;

  private JTextField timeElapse;

  private JTextField timeRemaining;

  private JTextField beginTime;

  private JTextField endTime;

  /**
   * Notified once per stop that finds the timer running. The list keeps registration order and
   * allows duplicates.
   */
  private List<ActionListener> listeners = new ArrayList<>();

  // Format of the begin and end times.
  private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");


  /**
   * The purpose of this panel is to track the time of the progress bar.
   *
   * @param title
   *          for the panel.
   *
   * @param updateInterval
   *          in seconds
   */
  public TimeProgressBar(String title, int updateInterval) {
    this(title, updateInterval, TIME_ELAPSE_LABEL, TIME_REMAINING_LABEL, BEGIN_TIME_LABEL, END_TIME_LABEL);
  }


  /**
   * The purpose of this panel is to track the time of the progress bar.
   *
   * @param title
   *          for the panel.
   *
   * @param updateInterval
   *          in seconds.
   *
   * @param timeElapseLabel
   *          displayed in the text element label.
   *
   * @param timeRemainingLabel
   *          displayed in the text element label.
   *
   * @param beginTimeLabel
   *          displayed in the text element label.
   *
   * @param endTimeLabel
   *          displayed in the text element label.
   */
  public TimeProgressBar(
        String title,
        int updateInterval,
        String timeElapseLabel,
        String timeRemainingLabel,
        String beginTimeLabel,
        String endTimeLabel
  ) {

    try {
      log.callBegin("Begin. Title <%s> Update interval <%d> Time elapse label <%s> Time remaining label <%s> "
            + "Begin time label <%s> End time label <%s>.", title, updateInterval, timeElapseLabel,
            timeRemainingLabel, beginTimeLabel, endTimeLabel);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BorderFactory.createTitledBorder(title));

      // The order matters: the bar must exist before setDuration can set its maximum, and the
      // timer is created last. The time fields are built while duration is still 0.
      addProgressBar();
      addTimeFields(timeElapseLabel, timeRemainingLabel, beginTimeLabel, endTimeLabel);
      // The interval is given in seconds; Timer takes milliseconds, e.g. 5 gives a 5000 ms delay.
      addTimer(updateInterval);
    } finally {
      log.callEnd();
    }
  }


  /**
   * @return the duration, in seconds, for the progress bar.
   */
  public synchronized long getDuration() {
    return duration;
  }


  /**
   * @return the start time, in milliseconds, for this progress bar.
   */
  public synchronized long getStartTime() {
    return startTime;
  }


  /**
   * Sets the duration, in seconds, for this progress bar.
   *
   * @param duration
   *          in seconds.
   */
  public synchronized void setDuration(long duration) throws SplkIllegalStateException {
    try {
      log.callBegin("Begin Duration <%d>.", duration);

      // Tick arithmetic and the bar maximum are derived from duration, so it is fixed while
      // running.
      if (timer.isRunning()) {
        throw new SplkIllegalStateException("Duration cannot be change while timer for progress bar is running.");
      }
      this.duration = duration;
      // Beyond Integer.MAX_VALUE seconds (about 68 years) the maximum no longer fits the int range
      // of JProgressBar, so the bar shows percent on a 0-100 scale.
      if (duration > Integer.MAX_VALUE) {
        isLong = true;
        progressBar.setMaximum(100);
      } else {
        isLong = false;
        // The "remaining" field keeps its old text until the first tick.
        progressBar.setMaximum((int) duration);
      }
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * Add a listener to a list that will be notified when the progress bar stops.
   */
  public synchronized void addListener(ActionListener listener) throws SplkIllegalArgumentException {
    ExceptionUtils.isNull(listener, "Listener");
    listeners.add(listener);
  }


  public synchronized void start() throws SplkIllegalStateException {

    try {
      log.callBegin();

      if (timer.isRunning()) {
        throw new SplkIllegalStateException("Timer for progress bar is already started.");
      }

      // The wait cursor stays until stop calls setCursor(null), which makes the panel inherit its
      // parent's cursor again.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      startTime = System.currentTimeMillis();
      beginTime.setText(dateTimeFormat.format(new Date(startTime)));
      // This is the planned end, e.g. duration 90 gives start plus 90000 ms. stop overwrites it
      // with the actual stop time.
      endTime.setText(dateTimeFormat.format(new Date(startTime + (this.duration * 1000L))));
      // Swing timers fire on the event dispatch thread; the first tick comes one interval after
      // start.
      timer.start();
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * Stop the progress bar and notify all listeners.
   */
  public void stop() {
    try {
      log.callBegin();

      List<ActionListener> localListenersSeq = new ArrayList<>();

      // stop itself is not synchronized, so listeners are called outside this lock.
      synchronized (this) {
        // stop() can be called by the timer or by the user of this class
        if (timer.isRunning()) {
          // Only a call that finds the timer running does this work, so a second stop, from the
          // timer or the caller, changes nothing.
          Toolkit.getDefaultToolkit().beep();
          timer.stop();
          endTime.setText(dateTimeFormat.format(new Date(System.currentTimeMillis())));
          setCursor(null);
          // Set the progress bar to show that it is done.
          progressBar.setValue(progressBar.getMinimum());

          // Get a local hold of the listeners.
          localListenersSeq = new ArrayList<>(listeners);
        }
      }

      // Send the event after the lock is released.
      ActionEvent event = new ActionEvent(this, 1, TIMER_END);

      // Notify all the listeners.
      for (ActionListener listener : localListenersSeq) {
        // If the timer was not running, this is the empty list created above and no listener is
        // called.
        listener.actionPerformed(event);
      }
    }
    finally {
      log.callEnd();
    }
  }


  private synchronized void addProgressBar() {

    try {
      log.callBegin();

      // The maximum is 1 until setDuration replaces it.
      progressBar = new JProgressBar(0, 1);
      progressBar.setValue(0);
      progressBar.setStringPainted(true);

      // the JProgressBar will be centered via a FlowLayout
      JPanel progressBarPanel = new JPanel();
      progressBarPanel.add(progressBar);
      add(progressBarPanel);
    }
    finally {
      log.callEnd();
    }
  }


  private synchronized void addTimeFields(String timeElapseLabel, String timeRemainingLabel, String beginTimeLabel, String endTimeLabel) {
    try {
      log.callBegin("Begin. Time elapse label <%s> Time remaining label <%s> Begin time label <%s> End time label <%s>.",
            timeElapseLabel, timeRemainingLabel, beginTimeLabel, endTimeLabel);

      JPanel textFieldsPanel = new JPanel();
      // Zero rows and two columns give a row per label/field pair: four rows here.
      textFieldsPanel.setLayout(new GridLayout(0, 2));
      timeElapse = new JTextField(formatTime(0), 8);
      timeElapse.setEditable(false);
      // duration is still 0 while the constructor runs, so this shows "00:00:00".
      timeRemaining = new JTextField(formatTime(duration), 8);
      timeRemaining.setEditable(false);
      beginTime = new JTextField("", 8);
      beginTime.setEditable(false);
      endTime = new JTextField("", 8);
      endTime.setEditable(false);

      addLabelField(textFieldsPanel, timeElapseLabel, TIME_ELAPSE_LABEL, this.timeElapse);
      addLabelField(textFieldsPanel, timeRemainingLabel, TIME_REMAINING_LABEL, this.timeRemaining);
      addLabelField(textFieldsPanel, beginTimeLabel, BEGIN_TIME_LABEL, this.beginTime);
      addLabelField(textFieldsPanel, endTimeLabel, END_TIME_LABEL, this.endTime);
      add(textFieldsPanel);
    } finally {
      log.callEnd();
    }
  }


  private void addLabelField(JPanel fieldsPanel, String newLabel, String defaultLabel, JTextField field) {
    // A null or empty custom label falls back to the default label.
    if ((null != newLabel) && (newLabel.length() > 0)) {
      fieldsPanel.add(new JLabel(newLabel));
    } else {
      fieldsPanel.add(new JLabel(defaultLabel));
    }
    fieldsPanel.add(field);
  }


  private synchronized void addTimer(int updateInterval) {
    try {
      log.callBegin("Begin Update interval <%d>.", updateInterval);

      // Elapsed time comes from the clock, not from counting ticks, so late ticks do not add
      // drift.
      timer = new Timer(updateInterval * 1000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {

          long elapse = (System.currentTimeMillis() - getStartTime());
          long remaining = (getDuration() * 1000L) - elapse;

          // With duration 10 and interval 3, the ticks near 3, 6 and 9 s update the display and
          // the tick near 12 s stops the timer. stop resets the bar to its minimum, so the bar
          // never shows full.
          if (remaining > 0L) {
            // Integer division truncates, e.g. 2999 ms elapsed shows 2 s and 7001 ms remaining
            // shows 7 s.
            setTime((elapse / 1000L), (remaining / 1000L));
          } else {
            stop();
          }
        }
      });
    }
    finally {
      log.callEnd();
    }
  }


  private synchronized void setTime(long elapse, long remaining) {
    try {
      log.callBegin("Begin Elapse <%d> Remaining <%d>.", elapse, remaining);

      // For example, 1000000000 s elapsed of a 4000000000 s duration shows 25.
      if (this.isLong) {
        // Show the elapsed time as a percentage of the duration.
        progressBar.setValue((int) ((elapse * 100) / duration));
      } else {
        // remaining > 0 means elapse < duration <= Integer.MAX_VALUE here, so the int cast keeps
        // the value.
        progressBar.setValue((int) elapse);
      }

      timeElapse.setText(formatTime(elapse));
      timeRemaining.setText(formatTime(remaining));
    }
    finally {
      log.callEnd();
    }
  }


  /**
   * The purpose of this method is to convert the specified duration, into the format-- hh:mm:ss. Examples:
   *
   * <pre>
   * 100       ==>   "00:01:40"
   * 1000      ==>   "00:16:40"
   * 10000     ==>   "02:46:40"
   * 100000    ==>   "27:46:40"
   * </pre>
   *
   * @param duration
   *          NOTE: MUST BE SECONDS.
   *
   * @return duration as "hh:mm:ss"
   */
  private String formatTime(long duration) {

    StringBuilder decimalStr = new StringBuilder();
    // Time is broken-up into three parts.
    long second = duration % 60L;
    long minute = ((duration / 60L) % 60L);
    // Hours do not wrap at 24, e.g. 3725 gives "01:02:05" and 100000 gives "27:46:40".
    long hour = (duration / 3600L);
    int minimumStringSize = 2;
    char emptyDigit = '0';

    decimalStr.append(leftPad(hour, minimumStringSize, emptyDigit)).append(':');
    decimalStr.append(leftPad(minute, minimumStringSize, emptyDigit)).append(':');
    decimalStr.append(leftPad(second, minimumStringSize, emptyDigit));

    return decimalStr.toString();
  }


  /**
   * Obtain a String representation for a numeric value of at least <code>minSize</code> characters by adding the
   * <code>padChar</code> to the left of the numeric value.
   *
   * @param value
   *          Long value for which the String is generated.
   * @param minSize
   *          int minimum length of the number string to produce.
   * @param padChar
   *          char used to pad the output number.
   *
   * @return String representing the number
   */
  private String leftPad(long value, int minSize, char padChar) {

    String numberStr = Long.valueOf(value).toString();

    StringBuilder decimalStr = new StringBuilder();

    // When the number is already minSize or longer, sz is zero or negative and no padding is
    // added, e.g. 123 stays "123" and -5 stays "-5".
    int sz = minSize - numberStr.length();

    for (int i = 0; i < sz; i++) {
      decimalStr.append(padChar);
    }

    decimalStr.append(numberStr);

    return decimalStr.toString();
  }
}
