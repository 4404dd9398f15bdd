package com.melbevik.concurrency;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Utility and helper methods for dealing with thread concurrency and locking problems.  This class provides a set
 * of wait (block) methods similar to the windows API methods.  The blocking call will block the calling thread until
 * the "wait condition" is satisfied.
 */
public final class Concurrency
{
  /** Used when the method is supported a max time to wait parameter; if the method is not supplied a max time, this is used. */
  public static final long INFINITE = -1L;
  // When waiting for multiple, this determines the condition (all or any) to consider the wait successfully complete.
  public static enum WaitType {WaitForAny, WaitForAll};

  /**
   * Blocks the calling thread until the specified waitable object is in a signaled state.
   * See {@link #waitForSingleObject(Waitable, long)} for more details of how this works.
   *
   * @param waitable the object to wait on.
   * @return index of the signaled waitable, -1 if none signaled.
   * @throws SplkIllegalArgumentException if the given waitable is null.
   */
  public static int waitForSingleObject(Waitable waitable) throws SplkIllegalArgumentException
  {
    // INFINITE is negative, which adjustWaitTime turns into an effectively unbounded wait.
    return waitForSingleObject(waitable, Concurrency.INFINITE);
  }

  /**
   * Blocks the calling thread until the specified waitable object is in a signaled state, the time-out interval elapses, or the calling thread is interrupted.
   * Delegates to the wait-for-any logic with a single element list.
   *
   * @param waitable the object to wait on.
   * @param waitTimeMS the waitTimeMS interval.  A negative value means wait forever.
   * @return index of the signaled waitable, -1 if none signaled.
   * @throws SplkIllegalArgumentException if the given waitable is null.
   */
  public static int waitForSingleObject(Waitable waitable, long waitTimeMS)
    throws SplkIllegalArgumentException
  {
    // Validation happens before any subscription is created, so a null argument leaves no waitable
    // touched.
    ExceptionUtils.isNull(waitable, "Waitable");
    List<Waitable> waitableList = new ArrayList<Waitable>();
    waitableList.add(waitable);
    return waitForAny(waitableList, waitTimeMS);
  }

  /**
   * Blocks the calling thread until one or all waitable objects have become signaled.
   * See {@link #waitForMultipleObjects(java.util.List, Concurrency.WaitType, long)} for more details.
   *
   * @param waitableList the objects to wait for.
   * @param waitType: wait for any/all conditions.
   * @return for WaitForAny the index of the signaled waitable, -1 if none signaled; for WaitForAll 0 if all signaled, -1 if not.
   * @throws SplkIllegalArgumentException if the list is null, empty or contains null, or the wait type is null.
   */
   public static int waitForMultipleObjects(List<Waitable> waitableList, WaitType waitType)
     throws SplkIllegalArgumentException
   {
    return waitForMultipleObjects(waitableList, waitType, Concurrency.INFINITE);
   }

  /**
   * Blocks the calling thread until one or all waitable objects have become signaled, the time-out interval elapses, or the calling thread is interrupted.
   *
   * @param waitableList the objects to wait for.
   * @param waitType: wait for any/all conditions.
   * @param waitTimeMS the waitTimeMS interval.  A negative value (such as Concurrency.INFINITE) means wait forever.
   * @return for WaitForAny the index of the signaled waitable, -1 if none signaled; for WaitForAll 0 if all signaled, -1 if not.
   * @throws SplkIllegalArgumentException if the list is null, empty or contains null, or the wait type is null.
   */
  public static int waitForMultipleObjects(List<Waitable> waitableList, WaitType waitType, long waitTimeMS)
    throws SplkIllegalArgumentException
  {
    ExceptionUtils.isNullOrContainsNull(waitableList, "Waitable list");
    // Rejects an empty list with a size below the minimum of 1.
    ExceptionUtils.belowMin(waitableList.size(), 1, "Waitable list size");
    ExceptionUtils.isNull(waitType, "Waitable type");

    // Ok we have a list of at least one waitable.  Determine which kind of wait is being performed and perform it.
    if (Concurrency.WaitType.WaitForAny == waitType)
    {
      // We are only interested in the first event, which makes this easier.
      return waitForAny(waitableList, waitTimeMS);
    }
    else
    {
      // Need to wait for all of these events.
      return waitForAll(waitableList, waitTimeMS);
    }
  }

  /**
   * Method to block until the first occurrence of any waitable objects.
   *
   * @param waitableList  The objects to wait for.
   * @param waitTimeMS  Maximum time to wait for it to happen; a negative value is infinite.
   * @return  Index of the signaled waitable, -1 if none signaled.
   */
  private static int waitForAny(List<Waitable> waitableList, long waitTimeMS)
  {
    // A single lock and condition are shared by every subscription. A signal on any one waitable
    // therefore wakes the single await below.
    ReentrantLock   lock = new ReentrantLock(true);
    Condition       cond = lock.newCondition();
    List<Subscription> subscriptionList = new ArrayList<Subscription>();
    int          result = -1;

    // The lock is held while subscribing and until await releases it. A signaler must take this
    // lock (Waitable.signalAutoReset), so it cannot signal between the state check and the await
    // and be missed.
    lock.lock();
    try
    {
      for (Waitable obj : waitableList)
      {
        subscriptionList.add(new Subscription(lock, cond, obj));
      }

      // Subscribing to an already signaled waitable marks the subscription Signaled at once, and
      // an auto-reset waitable's signal is consumed. That case is found here without waiting.
      result = getWaitResult(subscriptionList);
      // A wait time of 0 only polls the current states.
      if ((-1 == result) && (0 != waitTimeMS))
      {
        // await returns false on timeout, and the result then stays -1.
        if (cond.await(adjustWaitTime(waitTimeMS), TimeUnit.MILLISECONDS))
        {
          result = getWaitResult(subscriptionList);
        }
      }
    }
    catch (InterruptedException e)
    {
      // Return the result gathered so far, keeping the interrupt status for the caller.
      Thread.currentThread().interrupt();
    }
    finally
    {
      // Every subscription is unsubscribed, including those on waitables that never signaled.
      // Otherwise a later signal could be delivered to this finished wait and lost.
      try
      {
        // Cleanup all the subscriptions no matter what happened.
        for (Subscription subscribe : subscriptionList)
        {
          subscribe.unsubscribe();
        }
      }
      finally
      {
        lock.unlock();
      }
    }

    return result;
  }

  /**
   * Method to block until all the waitable objects occur.
   *
   * @param waitableList  The objects to wait for.
   * @param waitTimeMS  Maximum time to wait for each of them; a negative value is infinite.
   * @return  0 if all happened, -1 if they didn't all happen.
   */
  private static int waitForAll(List<Waitable> waitableList, long waitTimeMS)
  {
    // Each waitable gets its own lock and condition, so the waits below happen one waitable at a
    // time.
    List<ReentrantLock> lockList = new ArrayList<ReentrantLock>();
    List<Condition>     conditionList = new ArrayList<Condition>();
    List<Subscription>  subscriptionList = new ArrayList<Subscription>();
    // Create the subscriptions
    createLockConditionSubscriptionForWaitables(waitableList, lockList, conditionList, subscriptionList);

    // Now after all that setup, we are finally ready to do a wait.  Wait for each object to happen.
    int result = 0;
    // The same timeout applies to each waitable in turn. With 3 waitables and 100 ms, the call can
    // block for up to about 300 ms.
    waitTimeMS = adjustWaitTime(waitTimeMS);
    int max = waitableList.size();
    // The loop stops at the first waitable that times out.
    for (int i = 0; i < max && 0 == result; i++)
    {
      ReentrantLock lock = lockList.get(i);
      // The state check and the wait both happen under this waitable's lock. A signal arriving
      // between them would need the same lock, so it is not missed.
      lock.lock();
      try
      {
        Subscription subscribe = subscriptionList.get(i);
        // A subscription already Signaled or Destroyed is not waited on and does not set the
        // result to -1.
        if (subscribe.getState() == Subscription.SubscriptionState.Unsignaled)
        {
          // waitMilli reports an interrupt as false, so an interrupted wait ends the wait as not
          // all signaled.
          if (!subscribe.waitMilli(waitTimeMS))
          {
            // The condition timed out.  This will result in the totally failed wait condition.
            result = -1;
          }
        }
      }
      finally
      {
        lock.unlock();
      }
    }

    // This runs on success and on timeout, so no subscription stays queued on its waitable.
    unsubscribeAllSubscriptions(lockList, subscriptionList);

    return result;
  }

  /**
   * For all of the given subscriptions, get the index of the signaled status subscriptions (the first signaled found).
   * @param subscriptionList the subscriptions to search for the signaled status.
   * @return the signaled subscription index, -1 of not found.
   */
  private static int getWaitResult(List<Subscription> subscriptionList)
  {
    int result = -1;

    int max = subscriptionList.size();
    // The lowest signaled index wins. If indexes 1 and 2 are both Signaled, the result is 1.
    for (int i = 0; i < max && -1 == result; i++)
    {
      Subscription subscribe = subscriptionList.get(i);
      if (subscribe.getState() == Subscription.SubscriptionState.Signaled)
      {
        result = i;
      }
    }

    return result;
  }

  /**
   * Performs the adjustment of the time to an effectively "infinite" time when a negative time is specified.
   * @param waitTimeMS given waitTimeMS to check.
   * @return adjusted time
   */
  private static long adjustWaitTime(long waitTimeMS)
  {
    if (waitTimeMS < 0)
    {
      // Long.MAX_VALUE milliseconds never elapses in practice, so this acts as waiting forever.
      waitTimeMS = Long.MAX_VALUE;
    }
    return waitTimeMS;
  }

  /**
   * Creates and populates the {@link java.util.concurrent.locks.ReentrantLock}, {@link java.util.concurrent.locks.Condition},
   * and {@link Subscription}
   * for use with each of the {@link Waitable} objects in the waitableList.
   * @param waitableList - the list of waitable objects to set up the support information for.
   * @param lockList - every Waitable will have a ReentrantLock associated with it.
   * @param conditionList - every lock will have a Condition associated with it.
   * @param subscriptionList - every Waitable will have a Subscription associated with it.
   */
  private static void createLockConditionSubscriptionForWaitables(List<Waitable> waitableList,
                                                                  List<ReentrantLock>   lockList,
                                                                  List<Condition>       conditionList,
                                                                  List<Subscription>    subscriptionList)
  {
    for (Waitable obj : waitableList)
    {
      ReentrantLock lock = new ReentrantLock(true);
      Condition     cond = lock.newCondition();

      lockList.add(lock);
      conditionList.add(cond);
      // Acquire the lock before creating and using the Subscription objects.
      lock.lock();
      try
      {
        // A signal that arrives after the unlock below sets the subscription state. waitForAll
        // checks that state before it waits.
        subscriptionList.add(new Subscription(lock, cond, obj));
      }
      finally
      {
        // Release the lock now that the Subscription object was created and activated against the Waitable object.
        lock.unlock();
      }
    }
  }

  /**
   * Loops through all of the subscriptions, locking on its lock, and calling {@link Subscription#unsubscribe()}.
   * @param lockList the locks to lock on before unsubscribe.
   * @param subscriptionList the subscription to begin unsubscribe.
   */
  private static void unsubscribeAllSubscriptions(List<ReentrantLock> lockList, List<Subscription> subscriptionList)
  {
    // Cleanup all the lock conditions...
    int max = subscriptionList.size();
    for (int i = 0; i < max; i++)
    {
      ReentrantLock lock = lockList.get(i);
      lock.lock();
      try
      {
        subscriptionList.get(i).unsubscribe();
      }
      finally
      {
        lock.unlock();
      }
    }
  }

  /**
   * Holds only static helpers, so no instances are made.
   */
  private Concurrency() { }
}
