package com.melbevik.concurrency;

/**
 * Class to design a Waitable object like Windows Events.  This is implemented in java as either
 * a manual-reset or auto-reset object.  Manual-reset requires the code to manually reset and sets
 * the waitable to unsignaled state.  Auto-reset will automatically reset the waitable to unsignaled
 * state when the waitable object is successfully signaled and waited.
 */
public class Event extends Waitable
{
  /** Constructor creates an auto-reset unsignaled Event. */
  public Event()
  {
    // The default is auto-reset and unsignaled, matching Waitable().
    this(true);
  }

  /**
   * @param autoReset sets the state to auto-reset.
   * Construct an unsignaled Event with the specified reset state.
   */
  public Event(boolean autoReset)
  {
    this(autoReset, false);
  }

  /**
   * Construct an Event with the specified reset state and initial signaled state.
   *
   * @param autoReset sets the auto-reset state.
   * @param startSignaled the initial signal state.
   */
  public Event(boolean autoReset, boolean startSignaled)
  {
    super(autoReset, startSignaled);
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder("Event{");
    buffer.append(super.toString()).append("}");
    return buffer.toString();
  }

  /**
   * Signals the event waitable objects.  This method has public access to allow any object the ability to access this.
   */
  @Override
  public void signal()
  {
    // This override makes signal public. In Waitable it is protected.
    super.signal();
  }

  /**
   * Manually resets the waitable event.
   */
  public synchronized void reset()
  {
    // Only clears the flag. Waiting subscriptions are neither notified nor removed.
    setSignaled(false);
  }
}
