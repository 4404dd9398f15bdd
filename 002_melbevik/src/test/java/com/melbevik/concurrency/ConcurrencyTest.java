package com.melbevik.concurrency;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.concurrency.Concurrency.WaitType;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *
 * THIS TEST IS NON-DETERMINISTIC AND MIGHT FAIL RANDOMLY.
 * <br>
 * Increase the "concurrency.thread.start.wait" and "concurrency.thread.signal.wait" timeouts if the test is too flaky.
 * 
 */
public class ConcurrencyTest extends TestCase {

    // Test will start a thread followed by a calls to sleephForPeriod(), this timeout needs to be set long
    // enough to allow the thread time to do it's work and complete. Increase this if tests start flaking.
    final public String THREAD_START_SLEEP_TIME = "200";
    /**
     * Key read by every start-period sleep, with the "200" above passed beside it. The start
     * period has to cover thread start-up plus the 10 ms blocker timeouts used below, so 200
     * leaves about 190 ms of slack. When tests flake, raise the configured value rather than the
     * code.
     */
    final public String CONFIG_THREAD_START_SLEEP_TIME = "concurrency.thread.start.wait";

    // Test will start a thread, and then signal a waitable.  A sleephForPeriod() will be called to give that thread
    // time to do it's work and complete. Increase this if tests start flaking.
    final public String THREAD_SIGNAL_SLEEP_TIME = "80";
    /**
     * Key read by the sleeps that follow a signal, with "80" passed beside it. Those sleeps only
     * need the released thread to wake and return, which is why this default is shorter than the
     * start period.
     */
    final public String CONFIG_THREAD_SIGNAL_SLEEP_TIME = "concurrency.thread.signal.wait";

    /**
     * JUnit 3 builds one instance per test method through this name constructor, so it has to
     * stay.
     */
    public ConcurrencyTest(String name) {
        super(name);
    }

    /**
     * Runs every test in this class with the JUnit text runner.
     */
    public static void main(String args[]) {
        TestRunner.run(ConcurrencyTest.class);

        suite();
    }

    /**
     * JUnit 3 runners look up this static method. Building the suite from the class picks up every
     * public void method whose name starts with "test".
     */
    public static Test suite() {
        TestSuite suite = new TestSuite(ConcurrencyTest.class);
        return suite;
    }

    /**
     * Runs whether or not functional tests are enabled. The null argument is expected to be
     * rejected up front, so no thread or sleep is involved.
     */
    public void testWaitForSingleObjectNullWaitable() throws Exception
    {
        try
        {
            // Must throw SplkIllegalArgumentException. Any other exception type escapes the catch
            // below and fails the test as an error.
            Concurrency.waitForSingleObject(null);
            fail("Concurrency.waitForSingleObject(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * A wait with no timeout on an unsignalled event has to stay blocked until another thread
     * signals it, and then return 0.
     */
    public void testWaitForSingleObjectNotSignalledWaitable() throws Exception
    {
        // Functional tests depend on real thread scheduling and sleeps. They return early, and so
        // pass, unless the environment switches them on.
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event);

        // The wait runs on its own thread so this thread can inspect its state and signal the
        // event while it is blocked.
        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed
        // and get into event.wait()
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is still executing and blocked on event.wait()
        assertTrue(thread.isAlive());

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        // Have alternate thread signal the event to allow the blocked thread to complete.
        event.signal();

        // Give alternate thread time to run.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // 0 is the result expected from a successful wait; the timed tests expect -1 when the wait
        // runs out.
        assertEquals(0, blocker.result);

        // An exception thrown on the worker thread would not fail this test on its own, so the
        // test checks the field the blocker exposes for it.
        assertEquals(null, blocker.exception);
    }

    /**
     * An event signalled before the wait starts has to satisfy the wait at once, and the wait has
     * to consume the signal.
     */
    public void testWaitForSingleObjectSignalledWaitable() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();
        // Signalled before the thread starts, so the wait finds the event already set on entry
        // rather than being woken by it.
        event.signal();
        assertTrue(event.isSignaled());

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event);

        Thread thread = new Thread(blocker);

        // Start the thread.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Same null check with a 10 ms timeout. Unlike the untimed version, this one is skipped when
     * functional tests are off.
     */
    public void testWaitForSingleObjectNullWaitable10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        try
        {
            // A timeout does not bypass argument checking: null must still be rejected.
            Concurrency.waitForSingleObject(null, 10);

            fail("Concurrency.waitForSingleObject(null, 10) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * With a 10 ms timeout and no signal, the wait has to give up on its own well inside the start
     * sleep and report -1.
     */
    public void testWaitForSingleObjectNotSignalledWaitable10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();

        // 10 ms timeout. The start sleep that follows has to stay well above this, or the isAlive
        // check races the timeout.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, 10);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        // -1 marks a timed-out wait.
        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A pre-signalled event satisfies a 10 ms wait immediately with result 0, and the wait clears
     * it.
     */
    public void testWaitForSingleObjectSignalledWaitable10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, 10);

        Thread thread = new Thread(blocker);

        // Start the thread.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms timeout acts as a poll: with nothing signalled it returns -1 without blocking.
     */
    public void testWaitForSingleObjectNotSignalledWaitable0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();

        // 0 means do not wait, not wait forever. The negative value further down is the one
        // expected to block.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, 0);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll still succeeds and consumes the signal when the event is already set.
     */
    public void testWaitForSingleObjectSignalledWaitable0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, 0);

        Thread thread = new Thread(blocker);

        // Start the thread.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * With -1 the wait has no deadline. The thread has to still be waiting after the start sleep
     * and finish only once signalled.
     */
    public void testWaitForSingleObjectNotSignalledWaitableNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();

        // -1 behaves unlike 0 and 10 here: the test expects the thread still blocked after the
        // start sleep, not a -1 result.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed
        // and into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        try
        {
            // Make sure the thread is still executing.
            assertEquals(Thread.State.TIMED_WAITING, thread.getState());

            // Make sure the event is not signalled
            assertFalse(event.isSignaled());
        }
        finally
        {
            // Only this signal can release the thread; without it the isAlive check below fails.
            event.signal();
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // A released unbounded wait reports 0, the same as any successful wait.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A pre-signalled event satisfies an unbounded wait at once and is cleared by it.
     */
    public void testWaitForSingleObjectSignalledWaitableNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        
        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(event, -1);

        Thread thread = new Thread(blocker);

        // Start the thread.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * The list overload has to reject a null list before looking at the wait type.
     */
    public void testWaitForMultipleObjectsNullListWaitForAny() throws Exception
    {
        try
        {
            Concurrency.waitForMultipleObjects(null, WaitType.WaitForAny);
            fail("Concurrency.waitForSingleObject(null, WaitForAny) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * The list holds one valid event, so only the null wait type can trigger the expected
     * exception.
     */
    public void testWaitForMultipleObjectsEmptyListNullWaitType() throws Exception
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            waitableList.add(new Event());

            // The null here is the wait type, not the list.
            Concurrency.waitForMultipleObjects(waitableList, null);
            fail("Concurrency.waitForSingleObject(1 not null value list, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * The list is non-empty, but its only element is null. The call has to check the elements, not
     * just the list itself.
     */
    public void testWaitForMultipleObjectsContainsNullListWaitForAny() throws Exception 
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            waitableList.add(null);

            Concurrency.waitForMultipleObjects(waitableList, WaitType.WaitForAny);
            fail("Concurrency.waitForSingleObject(1 null value list, WaitForAny) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * An empty list has to be rejected with the exception rather than returning or waiting.
     */
    public void testWaitForMultipleObjectsEmptyListWaitForAny() throws Exception 
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            // An empty list with a valid wait type isolates the emptiness check.
            Concurrency.waitForMultipleObjects(waitableList, WaitType.WaitForAny);
            fail("Concurrency.waitForSingleObject(empty list, WaitForAny) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * WaitForAny on a single unsignalled event has to block until that event is signalled, then
     * return its index, 0.
     */
    public void testWaitForMultipleObjects1NotSignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        // The constructor without a timeout argument; the test expects it to block with no
        // deadline.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is still executing and blocked on wait.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        event.signal();

        // This post-signal sleep uses the start period rather than the signal period, which gives
        // the released thread the longer allowance.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // WaitForAny reports the list index of the event that satisfied it; the only event is at
        // index 0.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * With its only event already set, WaitForAny returns index 0 immediately and clears that
     * event.
     */
    public void testWaitForMultipleObjects1SignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        // Start the thread.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Two unsignalled events; signalling one of them is enough to release WaitForAny.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // TIMED_WAITING, not WAITING, is required even though no timeout was given. The blocked
        // thread therefore has to sit in a timed wait, such as a sleep or a wait with a deadline;
        // an untimed wait would fail here.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        // Checked before signalling, so a signal left set from construction cannot be mistaken for
        // the release.
        assertFalse(event2.isSignaled());

        // Signal one of the events to stop the blocked thread.
        event1.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * The signalled event is first in the list, so the expected index is 0.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        // List order decides the reported index: the signalled event is at 0 here and at 1 in the
        // next test.
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * The signalled event is second in the list, so the expected index is 1.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        // Placing the signalled event at index 1 shows the result is a position in the list, not
        // simply 0 for success.
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events are set. WaitForAny has to report the lower index, 0, and the test expects both
     * events cleared afterwards, not just the reported one.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAny() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the event has been reset.
        assertFalse(event1.isSignaled());

        // Make sure the event has been reset.
        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * WaitForAll with nothing signalled stays blocked until every event has been signalled, then
     * returns 0.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAll() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        // For WaitForAll the success result is 0 rather than an index.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure thread is still executing.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Signal both events to stop the blocked thread.
        event1.signal();

        // Both signals are needed. With only event1 set, the thread would still be waiting and the
        // isAlive check would fail.
        event2.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * WaitForAll with one event pre-set. The test expects that event to be cleared while the wait
     * is still blocked on the other one, and a single signal to the other then completes the wait
     * with 0.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAll() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure thread is still executing and blocked on wait.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(unsignalledEvent.isSignaled());

        // The pre-signalled event is expected to read as unsignalled here even though the wait has
        // not finished, so the wait has already consumed it.
        assertFalse(signalledEvent.isSignaled());

        // Stop the blocked thread.
        unsignalledEvent.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Same as the previous test with the list order reversed. The consumed signal still has to
     * count towards completion, and the order must not change the outcome.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAll() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure thread is still executing and blocked on wait.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(signalledEvent.isSignaled());

        assertFalse(unsignalledEvent.isSignaled());

        // Stop the blocked thread.
        unsignalledEvent.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events pre-set: WaitForAll returns 0 at once and clears both.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAll() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because both events are already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the blocker picked up the signalled events.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Timed list overload: a null list has to be rejected regardless of the 10 ms timeout.
     */
    public void testWaitForMultipleObjectsNullListWaitForAny10Msec() throws Exception
    {
        try
        {
            Concurrency.waitForMultipleObjects(null, WaitType.WaitForAny, 10);
            fail("Concurrency.waitForSingleObject(null, WaitForAny, 10) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Timed variant with one valid event, so only the null wait type can cause the exception.
     */
    public void testWaitForMultipleObjectsEmptyListNullWaitType10Msec() throws Exception
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            waitableList.add(new Event());

            Concurrency.waitForMultipleObjects(waitableList, null, 10);
            fail("Concurrency.waitForSingleObject(1 not null value list, null, 10) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Timed variant with a list whose only element is null.
     */
    public void testWaitForMultipleObjectsContainsNullListWaitForAny10Msec() throws Exception
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            waitableList.add(null);

            Concurrency.waitForMultipleObjects(waitableList, WaitType.WaitForAny, 10);
            fail("Concurrency.waitForSingleObject(1 null value list, WaitForAny, 10) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Timed variant with an empty list and a valid wait type.
     */
    public void testWaitForMultipleObjectsEmptyListWaitForAny10Msec() throws Exception 
    {
        try
        {
            List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
            Concurrency.waitForMultipleObjects(waitableList, WaitType.WaitForAny, 10);
            fail("Concurrency.waitForSingleObject(empty list, WaitForAny, 10) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * WaitForAny, 10 ms, nothing signalled: the thread has to time out inside the start sleep with
     * -1.
     */
    public void testWaitForMultipleObjects1NotSignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        // 10 ms against the 200 ms default start sleep leaves roughly 190 ms for the timeout to
        // fire and the thread to exit.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Pre-set single event: index 0 within the 10 ms limit, and the event is cleared.
     */
    public void testWaitForMultipleObjects1SignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because the event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Two unsignalled events and a 10 ms limit: result -1, and neither event becomes set.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events are not signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Index 0 is expected because the signalled event is first; the unsignalled one has to stay
     * untouched.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Index 1 is expected because the signalled event is second.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events set: the lower index, 0, is reported, and both events are expected to be
     * cleared.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAny10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * WaitForAll, 10 ms, nothing signalled: result -1.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAll10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 10);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events are not signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * WaitForAll times out with -1 because one event never arrives, yet the pre-set event is still
     * expected to be cleared. A failed all-wait does not give the signal back.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAll10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should time out because 1 event is not signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the wait timed out.
        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Same as the previous test with the list order reversed; the outcome must not depend on
     * order.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAll10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should time out because 1 event is not signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the wait timed out.
        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events pre-set: WaitForAll succeeds with 0 inside the 10 ms limit and clears both.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAll10Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 10);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because both events are already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the blocker picked up the signalled events.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll on one unsignalled event returns -1 at once.
     */
    public void testWaitForMultipleObjects1NotSignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll still succeeds with index 0 when the event is already set.
     */
    public void testWaitForMultipleObjects1SignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because the event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll over two unsignalled events returns -1.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events are not signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll returns index 0 when the first element is signalled.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll returns index 1 when the second element is signalled, so the poll has to check
     * past the first element.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A 0 ms poll with both events set returns index 0 and clears both.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAny0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A WaitForAll 0 ms poll with nothing set returns -1.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAll0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 0);

        Thread thread = new Thread(blocker);

        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events are not signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A WaitForAll 0 ms poll with one of two events set returns -1, and the set event is still
     * expected to be cleared.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAll0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should time out because 1 event is not signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the wait timed out.
        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Reverse order of the previous test, with the same -1 result and the same clearing.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAll0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should time out because 1 event is not signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the signalled event has been reset.
        assertFalse(signalledEvent.isSignaled());

        // Make sure the unsignalled event is still not signalled
        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the wait timed out.
        assertEquals(-1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A WaitForAll 0 ms poll with both events set returns 0 and clears both.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAll0Msec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, 0);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because both events are already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the blocker picked up the signalled events.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * WaitForAny with -1 blocks with no deadline until signalled, then reports index 0 and clears
     * the event.
     */
    public void testWaitForMultipleObjects1NotSignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        // -1 disables the deadline for the list overload too; 0 or 10 would have returned -1
        // before the state check.
        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is still executing.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure the event is not signalled
        assertFalse(event.isSignaled());

        // This is the only way out of the unbounded wait; without it the thread stays in
        // TIMED_WAITING.
        event.signal();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * A pre-set event satisfies an unbounded WaitForAny at once with index 0.
     */
    public void testWaitForMultipleObjects1SignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event = new Event();
        event.signal();
        assertTrue(event.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because the event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the event has been reset.
        assertFalse(event.isSignaled());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Unbounded WaitForAny over two events, released by signalling the first one. The result is
     * index 0, and both events are unset afterwards.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is still executing.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Signal one of the events to stop the blocked thread.
        event1.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Unbounded WaitForAny returns at once with index 0 when the first element is set.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(signalledEvent.isSignaled());

        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Unbounded WaitForAny returns at once with index 1 when the second element is set.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(unsignalledEvent.isSignaled());

        assertFalse(signalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(1, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events set: index 0 is returned, both events are cleared, and there is no blocking.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAnyNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAny, -1);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because 1 event is already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Unbounded WaitForAll needs both signals, and afterwards both events are expected to be
     * cleared.
     */
    public void testWaitForMultipleObjects2NotSignalledListWaitForAllNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();

        Event event2 = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is still executing.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Signal both events to stop the blocked thread.
        event1.signal();

        // Without this second signal the unbounded WaitForAll would never return, and the thread
        // would stay alive.
        event2.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Unbounded WaitForAll: the pre-set event is cleared while the wait is still pending, and
     * signalling the other event alone completes the wait with 0.
     */
    public void testWaitForMultipleObjects1NotSignalled1SignalledListWaitForAllNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event unsignalledEvent = new Event();

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(unsignalledEvent);
        waitableList.add(signalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure thread is still executing and blocked on wait.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(unsignalledEvent.isSignaled());

        assertFalse(signalledEvent.isSignaled());

        // Stop the blocked thread.
        unsignalledEvent.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(unsignalledEvent.isSignaled());

        assertFalse(signalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Reverse order of the previous test, with the same expectations.
     */
    public void testWaitForMultipleObjects1Signalled1NotSignalledListWaitForAllNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event signalledEvent = new Event();
        signalledEvent.signal();
        assertTrue(signalledEvent.isSignaled());

        Event unsignalledEvent = new Event();

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(signalledEvent);
        waitableList.add(unsignalledEvent);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, -1);

        Thread thread = new Thread(blocker);

        thread.start();

        // We use the sleep period here to give the thread time to get executed and get into wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure thread is still executing and blocked on wait.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());

        // Make sure neither event is signalled
        assertFalse(signalledEvent.isSignaled());

        assertFalse(unsignalledEvent.isSignaled());

        // Stop the blocked thread.
        unsignalledEvent.signal();

        // Give the thread time to run and complete.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_SIGNAL_SLEEP_TIME, THREAD_SIGNAL_SLEEP_TIME));

        // Make sure neither event is signalled
        assertFalse(signalledEvent.isSignaled());

        assertFalse(unsignalledEvent.isSignaled());

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the blocker picked up the signalled event.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Both events pre-set: unbounded WaitForAll returns 0 at once and clears both.
     */
    public void testWaitForMultipleObjects2SignalledListWaitForAllNegMsec() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }

        Event event1 = new Event();
        event1.signal();
        assertTrue(event1.isSignaled());

        Event event2 = new Event();
        event2.signal();
        assertTrue(event2.isSignaled());

        List<Waitable> waitableList = new ArrayList<Waitable>();  // java6 syntax
        waitableList.add(event1);
        waitableList.add(event2);

        ConcurrencyBlocker blocker = new ConcurrencyBlocker(waitableList, WaitType.WaitForAll, -1);

        Thread thread = new Thread(blocker);

        // Start the thread, that thread should not block on wait because both events are already signalled.
        thread.start();

        // Give thread time to run and ensure that it has completed.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME, THREAD_START_SLEEP_TIME));

        // Make sure the thread is no longer executing.
        assertFalse(thread.isAlive());

        // Make sure the events have been reset.
        assertFalse(event1.isSignaled());

        assertFalse(event2.isSignaled());

        // Make sure the blocker picked up the signalled events.
        assertEquals(0, blocker.result);

        assertEquals(null, blocker.exception);
    }

    /**
     * Sleeps on the test thread so the worker can reach its wait, or finish, before the next
     * assertions read its state.
     */
    private void sleepForPeriod(long msec)
    {
        // Sleep for a while to give thread a chance to run and complete.
        try
        {
            // An interrupt ends the sleep early and is swallowed, so the assertions then run with
            // less time than configured.
            Thread.sleep(msec);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Runs once when the class is loaded, before main or any test method. Every test therefore
     * sees a prepared environment, including the argument tests that never check the functional
     * switch.
     */
    static
    {
        SetupTestEnvironment.setup();
    }
}
