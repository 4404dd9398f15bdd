package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.DefaultObserverFilter;
import com.melbevik.pattern.IObserverFilter;
import com.melbevik.pattern.Observable;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for MelbevikEventObservable under JUnit 3. Tests that register observers and deliver
 * events run only when SetupTestEnvironment reports functional testing is on. The rest check
 * constructors, toString, setters and argument checks without observers.
 */
public class MelbevikEventObservableTest extends TestCase {

    static {
        // Runs once when the class is loaded, before any constructor or test method. The
        // configuration read by isDoFunctionalTest and getTimeout is therefore in place for every
        // test.
        SetupTestEnvironment.setup();
    }

    /**
     * Default wait in milliseconds. It is kept as a String because getTimeout takes the default in
     * that form alongside the configuration key.
     */
    public final String THREAD_START_SLEEP_TIME = "200";

    /**
     * Configuration key looked up by getTimeout. When set, its value replaces
     * THREAD_START_SLEEP_TIME as the wait before observers are added.
     */
    public final String CONFIG_THREAD_START_SLEEP_TIME = "socket.event.thread.start.wait";

    /**
     * Create the test case
     *
     * @param testName
     *            name of the test case
     */
    public MelbevikEventObservableTest(String testName) {
        super(testName);
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        // JUnit 3 builds the suite by reflection from every public void method whose name starts
        // with "test".
        return new TestSuite(MelbevikEventObservableTest.class);
    }

    /**
     * Allow running this test case using the TestRunner framework.
     */
    public static void main(String[] args) {
        TestRunner.run(MelbevikEventObservableTest.class);
        suite();
    }

    /**
     * Checks that the MelbevikEventObservable() constructor is functioning correctly.
     */
    public void testConstructorNoArg() throws Exception {
        Observable observable = new MelbevikEventObservable();

        // With no id, the observable reports an empty string, not null. The null-id and empty-id
        // constructors are expected to give the same result.
        assertEquals("", observable.getId());
        assertTrue(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        // This is a Java assert statement, not a JUnit assertion. It is checked only when the JVM
        // runs with assertions enabled (-ea).
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String) constructor is functioning correctly with null value.
     */
    public void testConstructorNullId() throws Exception {
        Observable observable = new MelbevikEventObservable(null);

        // A null id is reported as an empty string.
        assertEquals("", observable.getId());
        assertTrue(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String) constructor is functioning correctly with an empty string.
     */
    public void testConstructorEmptyId() throws Exception {
        Observable observable = new MelbevikEventObservable("");

        assertEquals("", observable.getId());
        assertTrue(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String) constructor is functioning correctly with a valid string.
     */
    public void testConstructorNotEmptyId() throws Exception {
        Observable observable = new MelbevikEventObservable("hello");

        assertEquals("hello", observable.getId());
        assertTrue(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String, boolean) constructor is functioning correctly with null and
     * false.
     */
    public void testConstructorNullIdFalse() throws Exception {
        // The boolean sets isUsingNotificationThread only. isAbortOnException stays true whichever
        // value is passed.
        Observable observable = new MelbevikEventObservable(null, false);

        assertEquals("", observable.getId());
        assertFalse(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String, boolean) constructor is functioning correctly with an empty
     * string and false.
     */
    public void testConstructorEmptyIdFalse() throws Exception {
        Observable observable = new MelbevikEventObservable("", false);

        assertEquals("", observable.getId());
        assertFalse(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String, boolean) constructor is functioning correctly with an valid
     * string and true.
     */
    public void testConstructorNotEmptyIdTrue() throws Exception {
        Observable observable = new MelbevikEventObservable("hello", true);

        assertEquals("hello", observable.getId());
        assertTrue(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Checks that the MelbevikEventObservable(String, boolean) constructor is functioning correctly with an valid
     * string and false.
     */
    public void testConstructorNotEmptyIdFalse() throws Exception {
        Observable observable = new MelbevikEventObservable("hello", false);

        assertEquals("hello", observable.getId());
        assertFalse(observable.isUsingNotificationThread());
        assertTrue(observable.isAbortOnException());
        assertFalse(observable.isShutdown());
        assert (null != observable.getApplier());
    }

    /**
     * Validates the output from toString().
     *
     * @throws Exception
     *             if the test case fails.
     */
    public void testToStringDefault() throws Exception {
        Observable observable = new MelbevikEventObservable();

        // The expected string fixes the field names, their order and the adapter's text. Any
        // change to the toString output of Observable or its adapter breaks this exact match.
        assertEquals("MelbevikEventObservable{Observable{id='',adapter=IMelbevikEventObserverFunctionAdapter{},isUsingNotificationThread=true,isAbortOnException=true}}",
                observable.toString());
    }

    /**
     * Tests the output from toString() after setting up the Observable.
     *
     * @throws Exception
     *             if the test case fails.
     */
    public void testToStringValidIdFalse() throws Exception {
        Observable observable = new MelbevikEventObservable("hello", false);
        // A value set after construction must show up in toString, so the string reflects the
        // current setting, not the constructor's.
        observable.setIsAbortOnException(false);

        assertEquals("MelbevikEventObservable{Observable{id='hello',adapter=IMelbevikEventObserverFunctionAdapter{},isUsingNotificationThread=false,isAbortOnException=false}}",
                observable.toString());
    }

    /**
     * Checks that setIsAbortOnException() changes the value reported by isAbortOnException().
     *
     * @throws Exception
     *             if the test fails.
     */
    public void testSetIsAbortOnExceptionFalseThenTrue() throws Exception {
        Observable observable = new MelbevikEventObservable();
        assertTrue(observable.isAbortOnException());

        observable.setIsAbortOnException(false);
        // The setter works in both directions, so a false value can be set back to true.
        assertFalse(observable.isAbortOnException());

        observable.setIsAbortOnException(true);
        assertTrue(observable.isAbortOnException());
    }

    /**
     * Test adding null observer to observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testAddObserverNullObserver() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            observable.addObserver(null);
            // fail throws an AssertionFailedError that the catch below does not match, so the test
            // fails only when addObserver(null) returns normally.
            fail("addObserver(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }
    }

    /**
     * Test adding valid observer to observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testAddObserverValidObserver() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // Functional tests return early and so count as passed when functional testing is off.
            // In that case only the non-functional tests check anything.
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        IMelbevikEventObserver observer = new MyMelbevikEventObserver();

        // Wait for the notification thread to start; the wait time is configurable.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        try {
            observable.addObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("addObserver(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test adding the same valid observer twice to observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testAddObserverSameObserverTwice() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // The second argument false turns off the notification thread, so notifyObservers delivers
        // on the calling thread and the queue can be checked straight after the call without
        // waiting.
        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        try {
            observable.addObserver(observer);
            // Registering the same observer a second time must not add a second entry. The size
            // check of 1 below fails if the observer is notified twice.
            observable.addObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("addObserver(valid) throw SplkIllegalArgumentException");
        }

        MelbevikEvent event = new MelbevikEvent();
        observable.notifyObservers(event);
        assertEquals(1, observer.queue.size());
        assertEquals(event, observer.queue.poll());
    }

    /**
     * Test adding valid observer to observable after shutdown.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testAddObserverAfterShutdown() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        // After shutdown, addObserver must not throw. Only SplkIllegalArgumentException is turned
        // into a failure message; any other exception leaves the method and JUnit reports it as an
        // error.
        observable.shutdown();

        try {
            observable.addObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("addObserver(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test removing null observer to observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveObserverNullObserver() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            observable.removeObserver(null);
            fail("removeObserver(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }
    }

    /**
     * Test removing valid and not added observer from observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveObserverValidNotAddedObserver() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        try {
            // Removing an observer that was never added must be a silent no-op.
            observable.removeObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("removeObserver(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test removing a valid and previously added observer from observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveObserverValidAddedObserver() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        // This call sits outside the try, so an exception here is reported as an error rather than
        // through the fail message.
        observable.addObserver(observer);

        try {
            observable.removeObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("removeObserver(valid) throw SplkIllegalArgumentException");
        }

        // Ensure the observer was removed and is not notified.
        MelbevikEvent event = new MelbevikEvent();
        observable.notifyObservers(event);
        // Delivery is synchronous here, so an empty queue right after the call shows the observer
        // is no longer registered.
        assertEquals(0, observer.queue.size());
    }

    /**
     * Test removing valid and previously removed observer from observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveObserverValidRemovedObserver() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        observable.addObserver(observer);

        try {
            observable.removeObserver(observer);
            // The second removal finds nothing to remove and must not throw.
            observable.removeObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("removeObserver(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test removing valid observer after shutdown from observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveObserverAfterShutdown() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);
        observable.shutdown();

        try {
            // Removing after shutdown must not throw, even though the observer was registered
            // before the shutdown.
            observable.removeObserver(observer);
        } catch (SplkIllegalArgumentException ex1) {
            fail("removeObserver(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test removing all observer on observable with no observers.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveAllObserversNoObserver() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        // Nothing should be thrown since we are removing all, but none
        // existing.
        observable.removeAllObservers();
    }

    /**
     * Test removing all observer on observable with existing observers.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveAllObservers1Observer() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        observable.removeAllObservers();

        // Ensure the observer was removed and is not notified.
        MelbevikEvent event = new MelbevikEvent();
        observable.notifyObservers(event);
        // Delivery is synchronous here, so an empty queue right after the call shows
        // removeAllObservers dropped the observer.
        assertEquals(0, observer.queue.size());
    }

    /**
     * Test removing all observer on observable with existing observers.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testRemoveAllObservers2Observer() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();
        MyMelbevikEventObserver observer2 = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);
        observable.addObserver(observer2);

        observable.removeAllObservers();

        // Ensure the observers were removed and are not notified.
        MelbevikEvent event = new MelbevikEvent();
        observable.notifyObservers(event);
        assertEquals(0, observer.queue.size());
        assertEquals(0, observer2.queue.size());
    }

    /**
     * Test notifying no observers from observable and no argument passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversNoArgNoObservers() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            // With no observers registered, an empty argument list is accepted. Compare
            // testNotifyObserversNoArg1Observers, where the same call throws once an observer is
            // registered.
            observable.notifyObservers();
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers() throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test notifying no observers from observable and MelbevikEvent is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArgNoObservers() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();
        MelbevikEvent event = new MelbevikEvent();

        try {
            observable.notifyObservers(event);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(event) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test notifying no observers from observable and an argument is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers1IntArgNoObservers() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            observable.notifyObservers(5);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(5) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test notifying no observers from observable and two arguments are passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers2IntArgNoObservers() throws Exception {
        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            observable.notifyObservers(5, 6);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(5, 6) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Test notifying 1 observer from observable and no argument is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversNoArg1Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        try {
            observable.notifyObservers();
            // Reached only if the call returns normally. fail throws AssertionFailedError, which
            // is not a SplkIllegalArgumentException, so it escapes the catch and fails the test.
            fail("notifyObservers() did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }
    }

    /**
     * Test notifying 1 observer from observable and MelbevikEvent is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArg1Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        MelbevikEvent event = new MelbevikEvent();
        observable.addObserver(observer);

        try {
            observable.notifyObservers(event);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(event) throw SplkIllegalArgumentException");
        }

        // Ensure we the correct notification arrived.
        assertEquals(1, observer.queue.size());
        assertEquals(event, observer.queue.poll());
    }

    /**
     * Test notifying 1 observer from observable and two arguments are passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers2IntArg1Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        try {
            observable.notifyObservers(5, 6);
            fail("notifyObservers(5, 6) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }
    }

    /**
     * Test notifying 1 observer from observable and a String argument is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers1StrArg1Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        try {
            // Once an observer is registered, only MelbevikEvent arguments are accepted. A String
            // is rejected with SplkIllegalArgumentException.
            observable.notifyObservers("hello");
            fail("notifyObservers(hello) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }
    }

    /**
     * Test notifying 2 observers from observable and MelbevikEvent is passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArg2Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();
        // Observers are added before the start-up wait in this test. Delivery is still expected to
        // reach both of them.
        observable.addObserver(observer);
        MyMelbevikEventObserver observer2 = new MyMelbevikEventObserver();
        observable.addObserver(observer2);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        MelbevikEvent event = new MelbevikEvent();

        try {
            observable.notifyObservers(event);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(event) throw SplkIllegalArgumentException");
        }

        // Ensure we the correct notification arrived at each observer.
        assertEquals(1, observer.queue.size());
        // poll removes the head, so the queue is empty again after this check. The same instance
        // that was passed in is the one expected back.
        assertEquals(event, observer.queue.poll());
        assertEquals(1, observer2.queue.size());
        assertEquals(event, observer2.queue.poll());
    }

    /**
     * Test notifying 2 observers from observable and two arguments are passed.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers2IntArg2Observers() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();
        observable.addObserver(observer);
        MyMelbevikEventObserver observer2 = new MyMelbevikEventObserver();
        observable.addObserver(observer2);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        try {
            // Without the notification thread the argument check runs on the caller, so two int
            // arguments throw here and neither observer receives anything.
            observable.notifyObservers(5, 6);
            fail("notifyObservers(5, 6) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex1) {
            // Swallow the expected exception raised.
        }

        // Ensure no notification arrived at either observer.
        assertEquals(0, observer.queue.size());
        assertEquals(0, observer2.queue.size());
    }

    /**
     * Test notifying 2 observers from observable using the notification thread and two arguments are passed; no
     * notification arrives at the observers and no exception reaches the caller.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObservers2IntArg2ObserversNotifyThr() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // The default Observable uses the notification thread.
        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();
        observable.addObserver(observer);
        MyMelbevikEventObserver observer2 = new MyMelbevikEventObserver();
        observable.addObserver(observer2);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));

        try {
            // With the notification thread on, the invalid arguments that throw in the synchronous
            // case do not reach the caller as SplkIllegalArgumentException. The only visible
            // outcome is that nothing is delivered.
            observable.notifyObservers(5, 6);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(5, 6) throw SplkIllegalArgumentException");
        }

        // Sleep for a short period to ensure the observable had enough time to
        // perform the notification.
        sleepForPeriod(10);

        // Ensure no notification arrived at either observer.
        assertEquals(0, observer.queue.size());
        assertEquals(0, observer2.queue.size());
    }

    /**
     * Test notifying 1 observers from observable and MelbevikEvent is passed; observable is not using the
     * notification thread, so notification should block.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArg1ObserversBlocking() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        // A delay of 30 makes each onNotified call sleep 30 ms before recording the event. The
        // timing assertion below compares against this same value, so both must change together.
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver(30);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        MelbevikEvent event = new MelbevikEvent();
        long startTime = System.currentTimeMillis();
        try {
            observable.notifyObservers(event);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(event) throw SplkIllegalArgumentException");
        }
        long stopTime = System.currentTimeMillis();

        // The observer sleeps 30 ms inside onNotified before queuing, and without the notification
        // thread that sleep runs on this thread. For example, start 1000 and stop 1030 gives 30,
        // which passes. A gap of 29 means the call did not wait for the observer.
        assertTrue((stopTime - startTime) >= 30);
    }

    /**
     * Test notifying 1 observers from observable and MelbevikEvent is passed; observable is using the notification
     * thread, so notification should not block.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArg1ObserversBlockingNotifyThr() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // The default Observable uses the notification thread.
        MelbevikEventObservable observable = new MelbevikEventObservable();
        // The 30 ms delay therefore runs on the notification thread, not on the caller.
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver(30);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        MelbevikEvent event = new MelbevikEvent();
        long startTime = System.currentTimeMillis();
        try {
            observable.notifyObservers(event);
        } catch (SplkIllegalArgumentException ex1) {
            fail("notifyObservers(event) throw SplkIllegalArgumentException");
        }
        long stopTime = System.currentTimeMillis();

        // With the notification thread the call only hands the event off, so it returns before the
        // observer's 30 ms delay has passed. The bound assumes the hand-off itself takes under 30
        // ms.
        assertTrue((stopTime - startTime) < 30);
    }

    /**
     * Test notifying 1 observers from observable and MelbevikEvent is passed, but observable is shutting down and
     * notification should not occur.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testNotifyObserversEventArg1ObserversAfterShutdown() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable("hi", false);
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);

        MelbevikEvent event = new MelbevikEvent();
        // Shutdown comes after the observer is registered but before notifying. Notifying must
        // then throw SplkIllegalStateException rather than the argument exception, and must not
        // deliver.
        observable.shutdown();

        try {
            observable.notifyObservers(event);
            fail("notifyObservers(event) throw SplkIllegalStateException");
        } catch (SplkIllegalStateException ex1) {
            // Swallow the expected exception raised.
        }

        // Ensure the correct notification did not arrive at the observer.
        assertEquals(0, observer.queue.size());
    }

    /**
     * Test shutting down an Observable.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testShutdown() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);
        assertFalse(observable.isShutdown());

        observable.shutdown();

        // Ensure the Observable reports that it is shut down.
        assertTrue(observable.isShutdown());
    }

    /**
     * Test shutting down an Observable after shutdown.
     *
     * @throws Exception
     *             if the test case fails
     */
    public void testShutdownAfterShutdown() throws Exception {
        // Ensure we only test if we are supposed to perform functional tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MelbevikEventObservable observable = new MelbevikEventObservable();
        MyMelbevikEventObserver observer = new MyMelbevikEventObserver();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                THREAD_START_SLEEP_TIME));
        observable.addObserver(observer);
        assertFalse(observable.isShutdown());

        observable.shutdown();

        // Ensure the Observable reports that it is shut down.
        assertTrue(observable.isShutdown());

        // Ensure a second shutdown call does not throw an exception
        observable.shutdown();
        // A second shutdown is a no-op: it throws nothing and the state stays shut down.
        assertTrue(observable.isShutdown());
    }

    /**
     * Thread.sleep takes milliseconds. An interrupt ends the wait early and is swallowed here, so
     * the caller cannot tell that it slept less than asked. Thread.sleep clears the interrupted
     * status before throwing.
     */
    protected void sleepForPeriod(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex2) {
            // Swallow the expected exception.
        }
    }

    /**
     * Observer that records every received event and can optionally delay each notification.
     */
    private class MyMelbevikEventObserver implements IMelbevikEventObserver {
        /**
         * Each observer holds its own filter instance, and getFilter returns that same instance on
         * every call.
         */
        public IObserverFilter filter = new DefaultObserverFilter();
        /**
         * Capacity 100. ArrayBlockingQueue.add throws IllegalStateException when full instead of
         * waiting. Each test here delivers at most one event per observer.
         */
        public BlockingQueue<MelbevikEvent> queue = new ArrayBlockingQueue<MelbevikEvent>(100);
        /**
         * A negative value means no delay. Zero still calls sleepForPeriod, which then sleeps for
         * zero milliseconds.
         */
        public int sleepTime = -1;

        public MyMelbevikEventObserver() {
        }

        public MyMelbevikEventObserver(int sleepTime) {
            this.sleepTime = sleepTime;
        }

        public IObserverFilter getFilter() {
            return filter;
        }

        public void onNotified(MelbevikEvent eventObj) {
            // The delay comes before the event is queued, so an event is visible in the queue only
            // after the full delay has elapsed.
            if (sleepTime >= 0) {
                sleepForPeriod(sleepTime);
            }

            queue.add(eventObj);
        }
    }
}
