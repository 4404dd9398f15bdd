/*
 * Tests Event construction, toString, signal and reset, plus two functional cases that block a
 * ConcurrencyBlocker thread on an already signaled event. The functional cases check that a wait
 * on an auto-reset event consumes the signal and that a wait on a manual-reset event leaves it
 * set.
 */
package com.melbevik.concurrency;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EventTest
    extends TestCase
{
  static
  {
    // Loads the test properties before any test runs, which isDoFunctionalTest relies on.
    SetupTestEnvironment.setup();
  }

  /**
   * Return the tests suite to run if using this file like a resource.
   *
   * @return The tests to run.
   */
  public static Test suite()
  {
    return new TestSuite(EventTest.class);
  }

  /**
   * This method will be called to run just this class' test cases.
   *
   * @param args Command line arguments; not used.
   */
  public static void main(String[] args)
  {
    TestRunner.run(EventTest.class);
    suite();
  }

  public EventTest(String testName)
  {
    super(testName);
  }

  public void testConstructorNoArg() throws Exception
  {
    Event waitable = new Event();
    assertNotNull(waitable);
    // The no-argument constructor yields auto-reset and unsignaled.
    assertTrue(waitable.isAutoReset());
    assertFalse(waitable.isSignaled());
  }

  public void testConstructorTrueAutoReset() throws Exception
  {
    Event waitable = new Event(true);
    assertNotNull(waitable);
    assertTrue(waitable.isAutoReset());
    assertFalse(waitable.isSignaled());
  }

  public void testConstructorFalseAutoReset() throws Exception
  {
    Event waitable = new Event(false);
    assertNotNull(waitable);
    assertFalse(waitable.isAutoReset());
    assertFalse(waitable.isSignaled());
  }

  public void testConstructorTrueAutoResetFalseSignalled() throws Exception
  {
    Event waitable = new Event(true, false);
    assertNotNull(waitable);
    assertTrue(waitable.isAutoReset());
    assertFalse(waitable.isSignaled());
  }

  public void testConstructorTrueAutoResetTrueSignalled() throws Exception
  {
    Event waitable = new Event(true, true);
    assertNotNull(waitable);
    assertTrue(waitable.isAutoReset());
    assertTrue(waitable.isSignaled());
  }

  public void testConstructorFalseAutoResetTrueSignalled() throws Exception
  {
    Event waitable = new Event(false, true);
    assertNotNull(waitable);
    assertFalse(waitable.isAutoReset());
    assertTrue(waitable.isSignaled());
  }

  public void testConstructorFalseAutoResetFalseSignalled() throws Exception
  {
    Event waitable = new Event(false, false);
    assertNotNull(waitable);
    assertFalse(waitable.isAutoReset());
    assertFalse(waitable.isSignaled());
  }

  public void testToStringNoArg() throws Exception
  {
    Event waitable = new Event();
    // Event wraps the Waitable text in its own braces.
    assertEquals("Event{Waitable{autoReset=true,signaled=false}}", waitable.toString());
  }

  public void testToStringTrueAutoResetFalseSignalled() throws Exception
  {
    Event waitable = new Event(true, false);
    assertEquals("Event{Waitable{autoReset=true,signaled=false}}", waitable.toString());
  }

  public void testToStringFalseAutoResetTrueSignalled() throws Exception
  {
    Event waitable = new Event(false, true);
    assertEquals("Event{Waitable{autoReset=false,signaled=true}}", waitable.toString());
  }

  public void testSignalNotSignalled() throws Exception
  {
    Event waitable = new Event();
    assertFalse(waitable.isSignaled());
    // With no subscriptions queued, an auto-reset signal just sets the flag, so it reads true
    // here.
    waitable.signal();
    assertTrue(waitable.isSignaled());
  }

  public void testSignalAlreadySignalled() throws Exception
  {
    Event waitable = new Event();
    assertFalse(waitable.isSignaled());
    waitable.signal();
    assertTrue(waitable.isSignaled());
    // Still no waiter, so the flag stays set rather than toggling.
    waitable.signal();
    assertTrue(waitable.isSignaled());
  }

  public void testSignalAfterReset() throws Exception
  {
    Event waitable = new Event();
    assertFalse(waitable.isSignaled());
    waitable.signal();
    assertTrue(waitable.isSignaled());
    // reset clears the flag, and the next signal sets it again because nobody is waiting.
    waitable.reset();
    assertFalse(waitable.isSignaled());
    waitable.signal();
    assertTrue(waitable.isSignaled());
  }

  public void testResetNotSignalled() throws Exception
  {
    Event waitable = new Event();
    assertFalse(waitable.isSignaled());
    waitable.reset();
    assertFalse(waitable.isSignaled());
  }

  public void testResetAlreadySignalled() throws Exception
  {
    Event waitable = new Event();
    waitable.signal();
    assertTrue(waitable.isSignaled());
    waitable.reset();
    assertFalse(waitable.isSignaled());
  }

  public void testAutoResetAfterConcurrencyWait() throws Exception
  {
    // Returns early unless test.realsystem is true, so these cases pass without running.
    if (!SetupTestEnvironment.isDoFunctionalTest())
    {
      return;
    }

    Event waitable = new Event();
    // Signaling first makes the Subscription constructor see a signaled event and mark itself
    // Signaled at once, so the wait never blocks.
    waitable.signal();
    assertTrue(waitable.isSignaled());
    ConcurrencyBlocker test = new ConcurrencyBlocker(waitable);
    Thread t = new Thread(test);
    t.start();
    // Waits up to a second for the worker to finish; a worker still blocked fails the isAlive
    // check below.
    t.join(1000);
    assertFalse(t.isAlive());
    // Subscribing to a signaled auto-reset event clears its flag.
    assertFalse(waitable.isSignaled());
    // 0 is the index of the only waitable in the one-element list built by waitForSingleObject.
    assertEquals(0, test.result);
    assertEquals(null, test.exception);
  }

  public void testManualResetAfterConcurrencyWait() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest())
    {
      return;
    }

    Event waitable = new Event(false);
    waitable.signal();
    assertTrue(waitable.isSignaled());
    ConcurrencyBlocker test = new ConcurrencyBlocker(waitable);
    Thread t = new Thread(test);
    t.start();
    t.join(1000);
    assertFalse(t.isAlive());
    // Subscribe clears the flag only for auto-reset events, so a manual-reset event stays
    // signaled.
    assertTrue(waitable.isSignaled());
    assertEquals(0, test.result);
    assertEquals(null, test.exception);
  }

  private void sleepForPeriod(long msec)
  {
    try
    {
      Thread.sleep(msec);
    }
    catch (InterruptedException e)
    {
      // Okay.. interrupted during sleep
    }
  }

}
