/*
 * Runs one of the four Concurrency wait overloads on its own thread so a test can block a worker
 * and check the outcome afterwards. The constructor used picks both the overload and the
 * arguments, and run stores either the returned value or a thrown argument exception in public
 * fields, which the test reads after joining the thread.
 */
package com.melbevik.concurrency;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

/**
 * This is a runnable target class for integration testing of blocking.
 * The public members are used for test logic results checking.
 */
public class ConcurrencyBlocker implements Runnable
{
  /**
   * Each constructor sets this to match the arguments it takes, and run dispatches on it.
   */
  public enum TestMethod { SINGLE, SINGLE_TIME, MULTI, MULTI_TIME }

  public TestMethod method = TestMethod.SINGLE;
  public Waitable waitable;
  public List<Waitable> waitableList;
  public Concurrency.WaitType waitType;
  public long waitTimeMS;
  /**
   * Stays at its default of 0 when an exception is thrown, so tests check exception together with
   * result.
   */
  public int result;
  public Exception exception;

  public ConcurrencyBlocker(Waitable waitable)
  {
    this.waitable = waitable;
    this.method = TestMethod.SINGLE;
  }

  public ConcurrencyBlocker(Waitable waitable, long waitTimeMS)
  {
    this.waitable = waitable;
    this.waitTimeMS = waitTimeMS;
    this.method = TestMethod.SINGLE_TIME;
  }

  public ConcurrencyBlocker(List<Waitable> waitableList, Concurrency.WaitType waitType)
  {
    this.waitableList = waitableList;
    this.waitType = waitType;
    this.method = TestMethod.MULTI;
  }

  public ConcurrencyBlocker(List<Waitable> waitableList, Concurrency.WaitType waitType, long waitTimeMS)
  {
    this.waitableList = waitableList;
    this.waitType = waitType;
    this.waitTimeMS = waitTimeMS;
    this.method = TestMethod.MULTI_TIME;
  }

  @Override
  public void run()
  {
    try
    {
      if (TestMethod.SINGLE == method)
      {
        this.result = Concurrency.waitForSingleObject(waitable);
      }
      else if (TestMethod.SINGLE_TIME == method)
      {
        this.result = Concurrency.waitForSingleObject(waitable, waitTimeMS);
      }
      else if (TestMethod.MULTI == method)
      {
        this.result = Concurrency.waitForMultipleObjects(waitableList, waitType);
      }
      else if (TestMethod.MULTI_TIME == method)
      {
        this.result = Concurrency.waitForMultipleObjects(waitableList, waitType, waitTimeMS);
      }
    }
    catch (SplkIllegalArgumentException e)
    {
      // Only argument errors are captured; result keeps its earlier value.
      this.exception = e;
    }
  }
}
