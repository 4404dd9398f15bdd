package com.melbevik.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One waiter's registration on a Waitable. The lock and condition belong to the waiting call, and
 * the Waitable uses them to wake that waiter.
 */
class Subscription
{
  /**
   * The state enumeration for the subscription.
   */
  public enum SubscriptionState { Unsignaled, Signaled, Destroyed };

  private final ReentrantLock lock;
  private final Condition condition;
  private final Waitable waitable;
  private SubscriptionState state;

  /**
   * Constructor.
   *
   * @param lock The lock for this subscription
   * @param condition The condition associated with the subscription
   * @param waitable The object to subscribe to
   */
  public Subscription(ReentrantLock lock, Condition condition, Waitable waitable)
  {
    this.lock = lock;
    this.waitable = waitable;
    this.condition = condition;
    this.state = SubscriptionState.Unsignaled;

    // Fields are assigned before subscribing because subscribe may call setState at once, and a
    // later signal uses lock and condition. Callers hold the lock here so no signal is missed
    // before they await.
    waitable.subscribe(this);
  }

  /**
   * @return the state
   */
  public SubscriptionState getState()
  {
    return state;
  }

  /**
   * @param state the state to set
   */
  public void setState(SubscriptionState state)
  {
    this.state = state;
  }

  /**
   * String representation of the Subscription object.
   * @return The object in string format
   */
  public String toString()
  {
    StringBuilder buffer = new StringBuilder("Subscription{");
    buffer.append("state=").append(state).append("}");
    return buffer.toString();
  }

  /**
   * Helper method to block on the condition in specified milliseconds.
   * @param waitUntil amount of time to block in milliseconds
   * @return false if the wait timed out or was interrupted, true otherwise.
   */
  public boolean waitMilli(long waitUntil)
  {
    try
    {
      // The caller must hold lock. A ReentrantLock condition throws IllegalMonitorStateException
      // otherwise.
      return (condition.await(waitUntil, TimeUnit.MILLISECONDS));
    }
    catch (InterruptedException e)
    {
      // An interrupt ends the wait; the interrupt status is restored and the wait is reported as ended.
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * Shortcut to the lock lock method.
   */
  public void lock()
  {
    lock.lock();
  }

  /**
   * Shortcut to the lock unlock method.
   */
  public void unlock()
  {
    lock.unlock();
  }

  /**
   * Shortcut to the lock condition signal method.
   */
  public void signal()
  {
    // As with await, the lock must be held. signalAutoReset and signalAllThreads take it first.
    condition.signal();
  }

  /**
   * Remove this subscription from the waitable's list of waiters, unless the waitable was destroyed.
   * This also happens during garbage collection.
   */
  public void unsubscribe()
  {
    // A destroyed Waitable has already cleared its queue, so there is nothing to remove.
    if (state != SubscriptionState.Destroyed)
    {
      waitable.unsubscribe(this);
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    unsubscribe();
    super.finalize();
  }
}
