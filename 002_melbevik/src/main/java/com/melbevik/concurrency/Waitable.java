package com.melbevik.concurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class for waitable objects, implementing the design of Windows Events.
 * Subclasses such as {@link Event} expose signaling and resetting; the protected methods here provide the mechanism.
 */
public class Waitable
{
  private boolean autoReset;
  private boolean signaled;
  /**
   * Subscriptions still waiting for a signal. All access is through synchronized methods, so this
   * object's monitor guards the list.
   */
  private final List<Subscription> waitingThreads = new ArrayList<Subscription>();

  /**
   * Constructor for objects extending waitable; wrapper that defaults the Waitable to autoReset=true, nonsignaled.
   */
  public Waitable()
  {
    this(true);
  }

  /**
   * Constructor for objects extending waitable; wrapper for a default of nonsignaled.
   *
   * @param autoReset back to nonsignaled state when first found signaled.
   */
  public Waitable(boolean autoReset)
  {
    this(autoReset, false);
  }

  /**
   * Constructor for objects extending waitable;.
   *
   * @param autoReset back to nonsignaled state when first found signaled.
   * @param signaled sets the signaled state initially.
   */
  public Waitable(boolean autoReset, boolean signaled)
  {
    this.autoReset = autoReset;
    this.signaled = signaled;
  }

  /**
   * Accessor to check if in signaled state.
   *
   * @return the signaled
   */
  public boolean isSignaled()
  {
    return signaled;
  }

  /**
   * Accessor to check if design will auto reset.
   *
   * @return the autoReset
   */
  public boolean isAutoReset()
  {
    return autoReset;
  }

  /**
   * Return a string representation of this object.
   *
   * @return the reset and signaled state in String format.
   */
  public String toString()
  {
    StringBuilder buffer = new StringBuilder("Waitable{");
    buffer.append("autoReset=").append(autoReset);
    buffer.append(",signaled=").append(signaled).append("}");
    return buffer.toString();
  }

  /**
   * Method fires when the waitable object is destroyed; it signals all threads that the Event was Destroyed.
   */
  public synchronized void destroyed()
  {
    // Every queued subscription wakes with state Destroyed rather than Signaled.
    signalAllThreads(Subscription.SubscriptionState.Destroyed);
  }

  @Override
  protected void finalize() throws Throwable
  {
    destroyed();
    super.finalize();
  }

  /**
   * @param autoReset the autoReset to set
   */
  protected void setAutoReset(boolean autoReset)
  {
    this.autoReset = autoReset;
  }

  /**
   * @param signaled the signaled to set
   */
  protected void setSignaled(boolean signaled)
  {
    // Sets only the flag. No subscription is notified.
    this.signaled = signaled;
  }

  /**
   * Signals this Waitable.
   * Auto reset signals only the first waiting subscription, or stays signaled if none is waiting.
   * Manual reset sets the signaled state and notifies all waiting subscriptions.
   */
  protected synchronized void signal()
  {
    if (isAutoReset())
    {
      this.signalAutoReset();
    }
    else
    {
      // The flag stays set after notifying, so later subscribers see it as signaled until reset.
      setSignaled(true);
      this.signalAllThreads(Subscription.SubscriptionState.Signaled);
    }
  }

  /**
   * Subscribes to this waitable object; if signaled trigger the subscription immediately or add to the waiting threads
   * list for signaling when the next occurrence happens.
   *
   * @param subscription the thread to subscribe for signaling.
   */
   protected synchronized void subscribe(Subscription subscription)
   {
      if (isSignaled())
      {
        // The subscription is marked Signaled and never queued, so the waiting code skips its
        // await.
        subscription.setState(Subscription.SubscriptionState.Signaled);

        // Only one subscriber consumes an auto-reset signal. With two subscribers, the first is
        // Signaled and the second is queued.
        if (isAutoReset())
        {
          // An auto-reset event resets itself if it was signaled.
          setSignaled(false);
        }
      }
      else // (!isSignaled)
      {
        // Add the subscriptions waiting on a signal for this Waitable object.
        waitingThreads.add(subscription);
      }
    }

  /**
   * Unsubscribes from this waitable object; the subscription is no longer interested in the signal event.
   *
   * @param subscription the thread to unsubscribe from signaling.
   */
   protected synchronized void unsubscribe(Subscription subscription)
   {
      // Remove this subscriber from the list of active subscriptions waiting on a signal from this Waitable object.
      for (Subscription thread : waitingThreads)
      {
        // Subscription does not override equals, so this matches the same instance.
        if (thread.equals(subscription))
        {
          waitingThreads.remove(thread);
          // Stopping right after the remove avoids iterating a modified list, which would throw
          // ConcurrentModificationException.
          break;
        }
      }
    }

  /**
   * Helper method to signalling the auto-reset subscription.  This will notify only the first subscription in the queue.
   */
  private synchronized void signalAutoReset()
  {
    // With no waiter, the signal is kept in the flag for the next subscriber.
    if (waitingThreads.size() == 0)
    {
      // Nobody is waiting for this event. Mark it as signalled for the next one to wait on it.
      setSignaled(true);
      return;
    }

    // Pull the first waiting thread off the queue of waiting threads. Notify it only.
    Subscription thread = waitingThreads.get(0);
    // The waiter's lock is needed to call signal on its condition. It also keeps the waiter from
    // being between its state check and its await.
    thread.lock();
    try
    {
      thread.setState(Subscription.SubscriptionState.Signaled);
      thread.signal();
      // Remove the thread from the waiting queue since it has been notified of the signal.
      waitingThreads.remove(thread);
      // The queued waiter consumed this signal, so the event is left unsignaled.
      setSignaled(false);
    }
    finally
    {
      thread.unlock();
    }
  }

  /**
   * Helper method to signal all threads with the given state triggered.  This is used with Manual-reset or objects
   * in the Destroyed status.
   * @param state threads will be triggered to wake up with the specified state.
   */
  private synchronized void signalAllThreads(Subscription.SubscriptionState state)
  {
    // Grab all locks for all objects waiting before signaling and triggering from waiting in wait methods.
    for (Subscription thread : waitingThreads)
    {
      // Every waiter's lock is held at once, so all waiters observe the new state together.
      thread.lock();
    }

    // Now that all the locks have been acquired for all the subscriptions, the threads can be signaled.
    for (Subscription thread : waitingThreads)
    {
      thread.setState(state);
      thread.signal();
    }

    // Now unlock all of the locks.
    for (Subscription thread : waitingThreads)
    {
      thread.unlock();
    }

    // All threads have been signaled so they can be removed from the wait queue.
    waitingThreads.clear();
  }
}
