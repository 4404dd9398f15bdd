/*
 * Exercises Observable through JUnit 3 tests covering construction defaults, toString, the
 * abort-on-exception flag, adding and removing observers, notification with the built-in or a
 * per-call adapter, and shutdown. Each test builds a fresh Observable and registers helper
 * functors that record what happened to them (isCalled, queue, args). It then calls
 * notifyObservers or notifyObserversWithAdapter and asserts on that recorded state or on the
 * exception type thrown. Tests that need a notification thread or wall-clock timing return early
 * unless SetupTestEnvironment enables functional tests. The nested OrderedObservable fixes the
 * visiting order for the abort tests, and MyFunctionAdapter records whether it was the adapter
 * actually applied.
 */
package com.melbevik.pattern;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.IConnectionStatusListener;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.pattern.functor.Function;
import com.melbevik.pattern.functor.Function0To10ArgsAdapter;
import com.melbevik.pattern.functor.FunctionAdapter;
import com.melbevik.pattern.functor.FunctionVarArgsAdapter;
import com.melbevik.pattern.functor.helper.MyFunction1IntArg;
import com.melbevik.pattern.functor.helper.MyFunctionVarArgs;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for {@link Observable}.
 * 
 */
public class ObservableTest extends TestCase
{
	/**
	 * Default pause in milliseconds. It is a string because it is the fallback handed to
	 * SetupTestEnvironment.getProperty and then parsed with Integer.parseInt, so a non-numeric
	 * value would stop the notification-thread tests with NumberFormatException before any
	 * assertion.
	 */
	@SuppressWarnings("javadoc")
	public final String THREAD_START_SLEEP_TIME = "200";

	/**
	 * Property key whose value, if present, replaces THREAD_START_SLEEP_TIME. The thread-timing
	 * tests wait this long after building an Observable with a notification thread, so thread
	 * start-up does not fall inside the interval they measure.
	 */
	@SuppressWarnings("javadoc")
	public final String CONFIG_THREAD_START_SLEEP_TIME = "observable.thread.start.wait";

	/**
	 * Setup the test environment.
	 */
	static
	{
		// Runs once when the class is loaded, before suite() or any test method. Every test,
		// including those calling isDoFunctionalTest or getProperty, therefore sees a configured
		// environment.
		SetupTestEnvironment.setup();
	}

	/**
	 * To test that notifying the observers to execute their in the order they were added you can
	 * override a subclass and override {@link Observable#getObservers()} method and make it return an ordered observable.
	 * 
	 * @param <T>
	 *            class
	 */
	public class OrderedObservable<T extends Function> extends Observable<T>
	{

		/**
		 * Delegates with an empty id, the same value the plain Observable tests expect for a
		 * missing or null id.
		 */
		@SuppressWarnings("javadoc")
		public OrderedObservable() throws SplkIllegalArgumentException
		{
			this("");
		}

		@SuppressWarnings("javadoc")
		public OrderedObservable(String id) throws SplkIllegalArgumentException
		{
			// Chains to the adapter constructor with a fresh Function0To10ArgsAdapter, matching
			// the default applier that the no-applier Observable tests check through toString.
			this(id, new Function0To10ArgsAdapter<T>());
		}

		@SuppressWarnings("javadoc")
		public OrderedObservable(String id, FunctionAdapter<T> applier)
				throws SplkIllegalArgumentException
		{
			// Defaults to no notification thread, so observers run on the calling thread and their
			// exceptions reach the test directly.
			this(id, applier, false);
		}

		@SuppressWarnings("javadoc")
		public OrderedObservable(String id, FunctionAdapter<T> applier, boolean isUsingNotificationThread)
				throws SplkIllegalArgumentException
		{
			// Hands the superclass an ArrayList as its observer collection; a list keeps insertion
			// order, which the abort tests rely on to know the throwing observer is visited second
			// and the third after it.
			super(id, applier, isUsingNotificationThread, new ArrayList<T>());
		}

		/**
		 * Returns a snapshot rather than the live collection, so the notification loop iterates
		 * over a fixed copy even if observers are added or removed meanwhile.
		 */
		@Override
		protected Collection<T> getObservers()
		{
			// Holds the monitor of observers while copying, so other code that synchronizes on the
			// same object cannot change the collection mid-copy; the lock is released when the
			// method returns.
			synchronized(observers)
			{
				// The ArrayList copy constructor keeps the source's iteration order, so when
				// observers is the list given to the constructor, observers are visited in the
				// order they were added.
				return new ArrayList<T>(observers);
			}

		}
	}

	/**
	 * Test implementation.
	 */
	public class MyConnectionStatusListener implements IConnectionStatusListener
	{
		/**
		 * Set only by statusChanged and never cleared, so it shows whether the listener was
		 * reached at least once.
		 */
		@SuppressWarnings("javadoc")
		public boolean isCalled;

		/**
		 * Last status delivered; the Boolean argument is unboxed into this primitive, so a null
		 * status would throw NullPointerException inside statusChanged.
		 */
		@SuppressWarnings("javadoc")
		public boolean isUp;

		/**
		 * Last host delivered, stored exactly as passed, null included.
		 */
		@SuppressWarnings("javadoc")
		public String host;

		/**
		 * Default constructor.
		 */
		public MyConnectionStatusListener()
		{
			super();
		}

		/**
		 * Stores the call and both arguments without other logic, so the tests can check that the
		 * custom adapter mapped args[0] and args[1] to the right parameters.
		 */
		@Override
		public void statusChanged(Boolean isUp, String host)
		{
			isCalled = true;
			this.isUp = isUp;
			this.host = host;
		}
	}

	/**
	 * @return the suite
	 */
	public static Test suite()
	{
		// JUnit 3 collects by reflection every public method of this class whose name starts with
		// test.
		return new TestSuite(ObservableTest.class);
	}

	/**
	 * Main
	 * 
	 * @param args
	 *            args
	 */
	public static void main(String[] args)
	{
		// Runs every test method through the text runner, which prints results to the console.
		TestRunner.run(ObservableTest.class);
		suite();
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name
	 */
	public ObservableTest(String name)
	{
		// JUnit 3 passes the test method name here; TestCase uses it to select which method runs.
		super(name);
	}

	/**
	 * Verify null adapter valid id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorValidIdNullApplier() throws Exception
	{
		try
		{
			// An explicitly null applier is expected to be rejected, unlike a null id, which the
			// later tests expect to become the empty string.
			new Observable<MyFunction1IntArg>("hello", null);
			// Reached only if the constructor returned normally instead of throwing.
			this.fail("Null applier in constructor did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Verify valid adapter valid id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorValidIdFunction0To10ArgsAdapter() throws Exception
	{
		// The same instance goes to the constructor, so getApplier can be checked with
		// assertEquals against it.
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			observable = new Observable<MyFunction1IntArg>("hello", adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Valid id Function0To10ArgsAdapter in constructor throw SplkIllegalArgumentException");
		}

		// Expected state after the two-argument constructor: id kept as given, the applier
		// returned, no notification thread, abort-on-exception on, and not shut down.
		this.assertEquals("hello", observable.getId());
		this.assertEquals(adapter, observable.getApplier());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify valid adapter valid id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorValidIdFunctionVarArgsAdapter() throws Exception
	{
		// Same checks with the varargs adapter, showing the constructor accepts either
		// FunctionAdapter kind.
		@SuppressWarnings("unchecked")
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = null;

		try
		{
			observable = new Observable<MyFunctionVarArgs>("hello", adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Valid id FunctionVarArgsAdapter in constructor throw SplkIllegalArgumentException");
		}

		this.assertEquals("hello", observable.getId());
		this.assertEquals(adapter, observable.getApplier());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify valid adapter null id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorNullIdValidApplier() throws Exception
	{
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			// A null id with a valid adapter is expected to be accepted rather than rejected.
			observable = new Observable<MyFunction1IntArg>(null, adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Null id valid adapter in constructor throw SplkIllegalArgumentException");
		}

		// The null id is expected to read back as the empty string, so getId does not return null
		// here.
		this.assertEquals("", observable.getId());
		this.assertEquals(adapter, observable.getApplier());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify valid adapter empty id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorEmptyIdValidApplier() throws Exception
	{
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			observable = new Observable<MyFunction1IntArg>("", adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Empty id valid adapter in constructor throw SplkIllegalArgumentException");
		}

		// An empty id is kept as the empty string, giving the same result as the null-id case.
		this.assertEquals("", observable.getId());
		this.assertEquals(adapter, observable.getApplier());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify no adapter valid id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorValidIdNoApplier() throws Exception
	{
		// This adapter is only a reference for toString; the Observable builds its own default
		// applier, so the two objects are different instances and only their text is compared.
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			observable = new Observable<MyFunction1IntArg>("hello");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Valid id in constructor throw SplkIllegalArgumentException");
		}

		this.assertEquals("hello", observable.getId());
		// toString comparison checks the kind of the default applier; per testToStringDefault it
		// renders as Function0To10ArgsAdapter{}.
		this.assertEquals(adapter.toString(), observable.getApplier().toString());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify no adapter null id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorNullIdNoApplier() throws Exception
	{
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			// Single-argument constructor with null: expected to fall back to both the empty id
			// and the default applier.
			observable = new Observable<MyFunction1IntArg>(null);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Null id valid adapter in constructor throw SplkIllegalArgumentException");
		}

		this.assertEquals("", observable.getId());
		this.assertEquals(adapter.toString(), observable.getApplier().toString());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify no adapter empty id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorEmptyIdNoApplier() throws Exception
	{
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			// Empty id through the single-argument constructor gives the same state as the null
			// case.
			observable = new Observable<MyFunction1IntArg>("");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("Empty id valid adapter in constructor throw SplkIllegalArgumentException");
		}

		this.assertEquals("", observable.getId());
		this.assertEquals(adapter.toString(), observable.getApplier().toString());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Verify no adapter no id.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testConstructorNoIdNoApplier() throws Exception
	{
		@SuppressWarnings("unchecked")
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = null;

		try
		{
			// The no-argument constructor is expected to match the null-id, no-applier case on
			// every checked property.
			observable = new Observable<MyFunction1IntArg>();
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("No arg in constructor throw SplkIllegalArgumentException");
		}

		this.assertEquals("", observable.getId());
		this.assertEquals(adapter.toString(), observable.getApplier().toString());
		this.assertFalse(observable.isUsingNotificationThread());
		this.assertTrue(observable.isAbortOnException());
		this.assertFalse(observable.isShutdown());
	}

	/**
	 * Default value path.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testToStringDefault() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		// Expected layout: id in single quotes, then the adapter's own toString, then
		// isUsingNotificationThread and isAbortOnException; the defaults give '', false and true.
		this.assertEquals(
				"Observable{id='',adapter=Function0To10ArgsAdapter{},isUsingNotificationThread=false,isAbortOnException=true}",
				observable.toString());
	}

	/**
	 * Changed value path.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testToStringValidIdValidApplier() throws Exception
	{
		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		// The third argument true requests a notification thread, which is why this test shuts the
		// observable down in finally.
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hello", adapter, true);
		// Flips the other flag too, so both booleans in the expected string differ from their
		// defaults.
		observable.setIsAbortOnException(false);
		try
		{
			this.assertEquals(
					"Observable{id='hello',adapter=Function0To10ArgsAdapter{},isUsingNotificationThread=true,isAbortOnException=false}",
					observable.toString());
		}
		finally
		{
			// Runs even if the assertion throws, so the notification thread started above does not
			// outlive the test.
			observable.shutdown();
		}
	}

	/**
	 * Test false then true.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testSetIsAbortOnExceptionFalseThenTrue() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		this.assertTrue(observable.isAbortOnException());
		// Toggling false then true shows the setter stores whatever it is given rather than only
		// clearing or only setting the flag.
		observable.setIsAbortOnException(false);
		this.assertFalse(observable.isAbortOnException());
		observable.setIsAbortOnException(true);
		this.assertTrue(observable.isAbortOnException());
	}

	/**
	 * Test add observer with null observer.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testAddObserverNullObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// A null observer is expected to be rejected with SplkIllegalArgumentException.
			observable.addObserver(null);
			this.fail("addObserver(null) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Test addobserver with valid observer.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testAddObserverValidObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		try
		{
			// Only SplkIllegalArgumentException is caught; any other exception escapes and makes
			// the test an error rather than a failure.
			observable.addObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("addObserver(valid) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Add same observer twice; it is notified only once.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testAddObserverSameObserverTwice() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		try
		{
			// Adding the same instance twice is expected to be accepted without an exception.
			observable.addObserver(observer);
			observable.addObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("addObserver(valid) throw SplkIllegalArgumentException");
		}

		// Notifies once with 5, an Integer that matches MyFunction1IntArg's single parameter.
		observable.notifyObservers(5);

		this.assertTrue("isCalled", observer.isCalled);
		// A queue size of 1 means the observer ran exactly once, so the second add did not produce
		// a second notification.
		this.assertEquals(1, observer.queue.size());

	}

	/**
	 * Add after shutdown.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testAddObserverAfterShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		// Shutdown comes first; the test only checks that a later addObserver does not throw
		// SplkIllegalArgumentException.
		observable.shutdown();

		try
		{
			observable.addObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("addObserver(valid) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test removeObserver with null removeObserver.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveObserverNullObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// A null observer is rejected on removal as well as on add.
			observable.removeObserver(null);
			this.fail("removeObserver(null) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Test removeobserver with valid observer no in set.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveObserverValidNotAddedObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		try
		{
			// Removing an observer that was never added is expected to be a quiet no-op.
			observable.removeObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("removeObserver(valid) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Observer added then removed.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveObserverValidAddedObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		observable.addObserver(observer);

		try
		{
			observable.removeObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("removeObserver(valid) throw SplkIllegalArgumentException");
		}

		// After removal the notification reaches no one, so the observer's isCalled must stay
		// false.
		observable.notifyObservers(5);

		this.assertFalse("isCalled", observer.isCalled);
	}

	/**
	 * Test second remove with add.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveObserverValidRemovedObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		observable.addObserver(observer);

		try
		{
			observable.removeObserver(observer);
			// A second removal of the same observer is tolerated just like the first.
			observable.removeObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("removeObserver(valid) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test remove after shudown.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveObserverAfterShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		observable.addObserver(observer);

		observable.shutdown();

		try
		{
			// Removing after shutdown is expected not to throw SplkIllegalArgumentException.
			observable.removeObserver(observer);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("removeObserver(valid) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Remove all observers when none were added.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveAllObserversNoObserver() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		// Clearing an empty observer set passes if no exception escapes.
		observable.removeAllObservers();
	}

	/**
	 * Test remove with 1 observer.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveAllObservers1Observer() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();

		observable.addObserver(observer);

		observable.removeAllObservers();

		// After removeAllObservers the notification with a matching argument reaches no one.
		observable.notifyObservers(5);

		this.assertFalse("isCalled", observer.isCalled);
	}

	/**
	 * Test removing 2 observer and make sure they are not called.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testRemoveAllObservers2Observer() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		MyFunction1IntArg observer2 = new MyFunction1IntArg();

		observable.addObserver(observer);
		observable.addObserver(observer2);

		// One call clears both observers, so neither is notified afterwards.
		observable.removeAllObservers();

		observable.notifyObservers(5);

		this.assertFalse("isCalled", observer.isCalled);
		this.assertFalse("isCalled", observer2.isCalled);
	}

	/**
	 * Try to notify observers when no observers are there.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversNoArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// With no observers, zero arguments do not throw. Compare
			// testNotifyObserversNoArg1Observers, where the same call throws once an observer is
			// present; argument checks are expected only when there is an observer to apply them
			// to.
			observable.notifyObservers();
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers() throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test notify observers without an id set and no observers.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1IntArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test notify observers without an id set and no observers.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers2IntArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// Two arguments with no observers are likewise expected not to throw.
			observable.notifyObservers(5, 6);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test notify observers without an id set and no args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversNoArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			// With one single-int observer, zero arguments are expected to raise
			// SplkIllegalArgumentException.
			observable.notifyObservers();
			this.fail("notifyObservers() did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Test for notify with 1 observer 1 int arg.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1IntArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			// One Integer matches the observer's one parameter, so it is expected to run once.
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());
	}

	/**
	 * Observers is Function1, verify if Functions take 2 args then error.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers2IntArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			// Two arguments for a one-argument observer are expected to be rejected.
			observable.notifyObservers(5, 6);
			this.fail("notifyObservers(5, 6) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea Task Exception
		}
	}

	/**
	 * Observers is Function1, verify if Function take Str then error.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1StrArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			// A String where an int is expected is rejected with SplkIllegalArgumentException, the
			// same type as a wrong argument count.
			observable.notifyObservers("hello");
			this.fail("notifyObservers(hello) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea Task Exception
		}
	}

	/**
	 * Verify notify multiple observers works.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1IntArg2Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			// Both observers receive the same single notification.
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());

		this.assertTrue("isCalled", observer2.isCalled);
		this.assertEquals(1, observer2.queue.size());
	}

	/**
	 * Verify if fail later on abort.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1IntArg3Observers2ndThrow() throws Exception
	{
		// OrderedObservable makes the visiting order the insertion order, so the throwing observer
		// is known to be second.
		OrderedObservable<MyFunction1IntArg> observable = new OrderedObservable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		// Built with true; the assertions below expect notification to stop with
		// SplkIllegalArgumentException at this observer while its isCalled stays false.
		MyFunction1IntArg observer2 = new MyFunction1IntArg(true);
		observable.addObserver(observer2);
		MyFunction1IntArg observer3 = new MyFunction1IntArg();
		observable.addObserver(observer3);

		try
		{
			observable.notifyObservers(5);
			this.fail("notifyObservers(5) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}

		// With abort-on-exception at its default of true, the first observer has run exactly once
		// and the third is never reached.
		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());

		this.assertFalse("isCalled", observer2.isCalled);
		this.assertFalse("isCalled", observer3.isCalled);
	}

	/**
	 * Verify api when args dont match.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers2IntArg2Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			// Two ints for single-int observers: expected to throw before any observer records a
			// call.
			observable.notifyObservers(5, 6);
			this.fail("notifyObservers(5, 6) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}

		// Neither observer ran, so no observer received a partial delivery before the error.
		this.assertFalse("isCalled", observer.isCalled);
		this.assertFalse("isCalled", observer2.isCalled);
	}

	/**
	 * Verify async throw works.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers2IntArg2ObserversNotifyThr() throws Exception
	{
		// Returns early, and so passes, unless functional tests are enabled, because the result
		// depends on a background thread and sleeping.
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hi", adapter, true);
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			// With a notification thread, the wrong argument count is not reported to the caller:
			// the call is expected to return normally.
			observable.notifyObservers(5, 6);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5, 6) throw SplkIllegalArgumentException");
		}

		// Gives the notification thread 10 ms before checking that neither observer was invoked.
		this.sleepForPeriod(10);

		this.assertFalse("isCalled", observer.isCalled);
		this.assertFalse("isCalled", observer2.isCalled);
	}

	/**
	 * Verify thread is blocking.
	 * 
	 * @throws Exception
	 *             if occurs.
	 */
	public void testNotifyObservers1IntArg1ObserversBlocking() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		// The timing assertion below expects this observer to take at least 30 ms when applied.
		MyFunction1IntArg observer = new MyFunction1IntArg(30);
		observable.addObserver(observer);

		// Wall-clock start; the observer runs on this thread, so its delay falls inside the
		// measured interval.
		long startTime = System.currentTimeMillis();
		try
		{
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}
		long stopTime = System.currentTimeMillis();
		// Without a notification thread, notifyObservers blocks until the observer finishes; for
		// example, start 1000 and stop 1031 passes, stop 1020 fails.
		this.assertTrue(stopTime - startTime >= 30L);
	}

	/**
	 * Test using a notification thread. Test something larger than thread startup wait time.
	 * Warning this may return true if your global thread wait time has gone up.
	 * 
	 * @throws Exception
	 *             if occurs.
	 */
	public void testNotifyObservers1IntArg1ObserversBlockingNotifyThr() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hi", adapter, true);
		// Waits for the notification thread to start (200 ms unless configured) so start-up cost
		// is kept out of the interval measured below.
		this.sleepForPeriod(Integer.parseInt(SetupTestEnvironment.getProperty(
				this.CONFIG_THREAD_START_SLEEP_TIME, this.THREAD_START_SLEEP_TIME)));

		// Used only in the bound and message; it has to equal the 30 given to the observer below
		// for the check to mean anything.
		int sleepTime = 30;
		MyFunction1IntArg observer = new MyFunction1IntArg(30);
		observable.addObserver(observer);

		long startTime = System.currentTimeMillis();
		try
		{
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}
		long stopTime = System.currentTimeMillis();
		// Narrowed to int for the %d format and the comparison; the measured interval is only
		// milliseconds long.
		int elapsedTime = (int)(stopTime - startTime);
		// Because the observer runs on the notification thread, the call is expected to return
		// before the observer's 30 ms are over; for example, 2 passes and 31 fails.
		assertTrue(String.format("Elapsed time %d was not less than sleep time %d", elapsedTime, sleepTime),
				(elapsedTime < sleepTime));
	}

	/**
	 * Test function with 1 vararg call, notify 0 args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversNoArg1VarArgObservers() throws Exception
	{
		// The varargs adapter is expected to accept any argument count, including none.
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			observable.notifyObservers();
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers() throw SplkIllegalArgumentException");
		}

		// Zero arguments still invoke the varargs observer.
		this.assertTrue("isCalled", observer.isCalled);
	}

	/**
	 * Test function with 1 vararg call and notify 1 arg.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1Arg1VarArgObservers() throws Exception
	{
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			observable.notifyObservers(5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		// args holds exactly what was passed; 5 is boxed to Integer, so assertEquals compares it
		// with equals against the stored value.
		this.assertEquals(1, observer.args.length);
		this.assertEquals(5, observer.args[0]);
	}

	/**
	 * Test function with 1 vararg call and notify 2 arg.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers2Arg1VarArgObservers() throws Exception
	{
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			observable.notifyObservers(5, "hello");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5, hello) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		// Mixed argument types pass through unchanged and in call order.
		this.assertEquals(2, observer.args.length);
		this.assertEquals(5, observer.args[0]);
		this.assertEquals("hello", observer.args[1]);
	}

	/**
	 * Test IConnectionStatusListener call style.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversIConnectionStatusListenerObservers() throws Exception
	{
		// Anonymous adapter mapping the generic argument array onto statusChanged's two typed
		// parameters. Only doApplyNoCheck is overridden, so any argument checking comes from
		// AbstractFunctionAdapter.
		Observable<IConnectionStatusListener> observable = new Observable<IConnectionStatusListener>("hi",
				new AbstractFunctionAdapter<IConnectionStatusListener>()
				{
					@Override
					protected void doApplyNoCheck(IConnectionStatusListener func, Object... args)
							throws SplkIllegalArgumentException
					{
						// The casts expect a Boolean and then a String; other types raise
						// ClassCastException, and fewer than two arguments raise
						// ArrayIndexOutOfBoundsException inside the adapter.
						func.statusChanged((Boolean)args[0], (String)args[1]);
					}
				});
		MyConnectionStatusListener observer = new MyConnectionStatusListener();
		observable.addObserver(observer);

		try
		{
			// true is boxed to Boolean and "hello" passes as the host, in the order the adapter
			// reads them.
			observable.notifyObservers(true, "hello");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObservers(5) throw SplkIllegalArgumentException");
		}

		// All three fields confirm the listener ran and that the arguments were not swapped.
		this.assertTrue("isCalled", observer.isCalled);
		this.assertTrue("isUp", observer.isUp);
		this.assertEquals("hello", observer.host);
	}

	/**
	 * Test for notify after shutdown with 1 observer.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObservers1IntArg1ObserversAfterShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		// Shut down with the observer still registered.
		observable.shutdown();

		try
		{
			// After shutdown, notification is expected to throw SplkIllegalStateException, a
			// different type than argument errors.
			observable.notifyObservers(5);
			this.fail("notifyObservers(5) throw SplkIllegalStateException");
		}
		catch(SplkIllegalStateException e)
		{
			// Yea Task exception
		}

		// The registered observer is not run once the observable is shut down.
		this.assertFalse("isCalled", observer.isCalled);
	}

	/**
	 * Try to notifyObserversWithAdapter with null adapter.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterNullArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// A null adapter is rejected even with no observers and no arguments.
			observable.notifyObserversWithAdapter(null);
			this.fail("notifyObserversWithAdapter(null) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Try to notifyObserversWithAdapter with null adapter and no args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterNullAdapterNoArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			// Same rejection through a typed null variable instead of a bare literal.
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = null;
			observable.notifyObserversWithAdapter(adapter);
			this.fail("notifyObserversWithAdapter(null adapter) throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Try to notifyObserversWithAdapter with valid adapter and no args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapterNoArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// A valid adapter with no observers and no arguments is expected to pass quietly.
			observable.notifyObserversWithAdapter(adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Try to notifyObserversWithAdapter with valid adapter and args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Try to notifyObserversWithAdapter with valid adapter and 2 args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter2IntArgNoObservers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// With no observers, two arguments are accepted here as in the plain notifyObservers
			// case.
			observable.notifyObserversWithAdapter(adapter, 5, 6);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5, 6) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * Test for notifyObserversWithAdapter without an id set and no args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapterNoArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// Once an observer is registered, zero arguments are rejected through the explicit
			// adapter as well.
			observable.notifyObserversWithAdapter(adapter);
			this.fail("notifyObserversWithAdapter(valid adapter) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Test for notifyObserversWithAdapter without an id set and args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// The explicit adapter applies the single Integer to the observer once.
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());
	}

	/**
	 * Test for notifyObserversWithAdapter too many args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter2IntArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// Too many arguments are rejected through the explicit adapter too.
			observable.notifyObserversWithAdapter(adapter, 5, 6);
			this.fail("notifyObserversWithAdapter(valid adapter, 5, 6) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea Task Exception
		}
	}

	/**
	 * Test for notifyObserversWithAdapter wrong arg type.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1StrArg1Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// A String argument is rejected through the explicit adapter too.
			observable.notifyObserversWithAdapter(adapter, "hello");
			this.fail("notifyObserversWithAdapter(valid adapter, hello) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}
	}

	/**
	 * Verify notifyObserversWithAdapter multiple observers works.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArg2Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// One call with the explicit adapter reaches both registered observers once.
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());

		this.assertTrue("isCalled", observer2.isCalled);
		this.assertEquals(1, observer2.queue.size());
	}

	/**
	 * Verify if fail later on abort.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArg3Observers2ndThrow() throws Exception
	{
		// Ordered copy again, so the throwing observer is visited second.
		OrderedObservable<MyFunction1IntArg> observable = new OrderedObservable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg(true);
		observable.addObserver(observer2);
		MyFunction1IntArg observer3 = new MyFunction1IntArg();
		observable.addObserver(observer3);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// The exception from the second observer propagates out of the call under the default
			// abort setting.
			observable.notifyObserversWithAdapter(adapter, 5);
			this.fail("notifyObserversWithAdapter(valid adapter, 5) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}

		// The first observer ran once; the throwing one and the one after it did not record a
		// call.
		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());

		this.assertFalse("isCalled", observer2.isCalled);
		this.assertFalse("isCalled", observer3.isCalled);
	}

	/**
	 * Verify api when args dont match.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter2IntArg2Observers() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// Wrong count through the explicit adapter is reported before either observer records
			// a call.
			observable.notifyObserversWithAdapter(adapter, 5, 6);
			this.fail("notifyObserversWithAdapter(valid adapter, 5, 6) did not throw SplkIllegalArgumentException");
		}
		catch(SplkIllegalArgumentException e)
		{
			// Yea task exception
		}

		this.assertFalse("isCalled", observer.isCalled);
		this.assertFalse("isCalled", observer2.isCalled);
	}

	/**
	 * Verify async throw works.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter2IntArg2ObserversNotifyThr() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		// The same adapter is given to the constructor and to the call below.
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hi", adapter, true);
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunction1IntArg observer2 = new MyFunction1IntArg();
		observable.addObserver(observer2);

		try
		{
			// As with notifyObservers, a notification thread means the argument error is not
			// thrown back to the caller.
			observable.notifyObserversWithAdapter(adapter, 5, 6);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5, 6) throw SplkIllegalArgumentException");
		}

		// Short pause so the notification thread has had time to act before the checks.
		this.sleepForPeriod(10);

		this.assertFalse("isCalled", observer.isCalled);
		this.assertFalse("isCalled", observer2.isCalled);
	}

	/**
	 * Verify thread is blocking.
	 * 
	 * @throws Exception
	 *             if occurs.
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArg1ObserversBlocking() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg(30);
		observable.addObserver(observer);

		long startTime = System.currentTimeMillis();
		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// The call blocks for the observer's 30 ms because there is no notification thread.
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}
		long stopTime = System.currentTimeMillis();
		this.assertTrue(stopTime - startTime >= 30L);
	}

	/**
	 * Test using a notification thread. Test something larger than thread startup wait time.
	 * Warning this may return true if your global thread wait time has gone up.
	 * 
	 * @throws Exception
	 *             if occurs.
	 */
	public void testNotifyObserversWithAdapterValidAdapter1IntArg1ObserversBlockingNotifyThr() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest())
		{
			return;
		}

		Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hi", adapter, true);
		// Wait for the notification thread to start, so start-up time is not measured.
		this.sleepForPeriod(Integer.parseInt(SetupTestEnvironment.getProperty(
				this.CONFIG_THREAD_START_SLEEP_TIME, this.THREAD_START_SLEEP_TIME)));

		int sleepTime = 30;
		MyFunction1IntArg observer = new MyFunction1IntArg(30);
		observable.addObserver(observer);

		long startTime = System.currentTimeMillis();
		try
		{
			// Expected to return before the observer's 30 ms, with the work handed to the
			// notification thread.
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}
		long stopTime = System.currentTimeMillis();
		int elapsedTime = (int)(stopTime - startTime);
		assertTrue(String.format("Elapsed time %d was not less than sleep time %d", elapsedTime, sleepTime),
				(elapsedTime < sleepTime));
	}

	/**
	 * Test function with 1 vararg call, notify 0 args.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapterNoArg1VarArgObservers() throws Exception
	{
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			// Explicit varargs adapter with no arguments still invokes the observer.
			observable.notifyObserversWithAdapter(adapter);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
	}

	/**
	 * Test function with 1 vararg call and notify 1 arg.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidAdapter1Arg1VarArgObservers() throws Exception
	{
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			// One argument is delivered as a one-element args array.
			observable.notifyObserversWithAdapter(adapter, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.args.length);
		this.assertEquals(5, observer.args[0]);
	}

	/**
	 * Test function with 1 vararg call and notify 2 arg.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapter2Arg1VarArgObservers() throws Exception
	{
		FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
		Observable<MyFunctionVarArgs> observable = new Observable<MyFunctionVarArgs>("hi", adapter);
		MyFunctionVarArgs observer = new MyFunctionVarArgs();
		observable.addObserver(observer);

		try
		{
			// Both arguments arrive in order with their own types.
			observable.notifyObserversWithAdapter(adapter, 5, "hello");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5, hello) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(2, observer.args.length);
		this.assertEquals(5, observer.args[0]);
		this.assertEquals("hello", observer.args[1]);
	}

	/**
	 * Test IConnectionStatusListener call style.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterIConnectionStatusListenerObservers() throws Exception
	{
		// Kept in a variable so the same adapter serves both the constructor and the explicit call
		// below.
		AbstractFunctionAdapter<IConnectionStatusListener> adapter = new AbstractFunctionAdapter<IConnectionStatusListener>()
		{
			@Override
			protected void doApplyNoCheck(IConnectionStatusListener func, Object... args)
					throws SplkIllegalArgumentException
			{
				func.statusChanged((Boolean)args[0], (String)args[1]);
			}
		};

		Observable<IConnectionStatusListener> observable = new Observable<IConnectionStatusListener>("hi", adapter);
		MyConnectionStatusListener observer = new MyConnectionStatusListener();
		observable.addObserver(observer);

		try
		{
			// The explicit adapter receives true and "hello" and maps them onto statusChanged.
			observable.notifyObserversWithAdapter(adapter, true, "hello");
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertTrue("isUp", observer.isUp);
		this.assertEquals("hello", observer.host);
	}

	/**
	 * Test for notify after shutdown with 1 observer.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapter1IntArg1ObserversAfterShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		// Shut down before notifying through an explicit adapter.
		observable.shutdown();

		try
		{
			@SuppressWarnings("unchecked")
			Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
			// Shutdown is expected to take precedence, throwing SplkIllegalStateException even
			// though adapter and argument are valid.
			observable.notifyObserversWithAdapter(adapter, 5);
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalStateException");
		}
		catch(SplkIllegalStateException e)
		{
			// Yea Task exception
		}

		this.assertFalse("isCalled", observer.isCalled);
	}

	/**
	 * Test that adapter can be overriden in notifyObserversWithAdapter.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testNotifyObserversWithAdapterValidDiffAdapter1IntArg1Observers() throws Exception
	{
		// Two separate recording adapters: the first is installed at construction, the second is
		// passed only to the call.
		MyFunctionAdapter adapter1 = new MyFunctionAdapter();
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>("hi", adapter1);
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);
		MyFunctionAdapter adapter2 = new MyFunctionAdapter();

		try
		{
			// The observer is expected to be applied through adapter2 rather than the
			// constructor's adapter.
			observable.notifyObserversWithAdapter(adapter2, 5);
		}
		catch(SplkIllegalArgumentException e)
		{
			this.fail("notifyObserversWithAdapter(valid adapter, 5) throw SplkIllegalArgumentException");
		}

		this.assertTrue("isCalled", observer.isCalled);
		this.assertEquals(1, observer.queue.size());

		// Only the adapter given to the call was used; the constructor's adapter is bypassed for
		// this notification.
		this.assertFalse("isCalled", adapter1.isCalled);
		this.assertTrue("isCalled", adapter2.isCalled);
	}

	/**
	 * Verify isShutdownTest.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		// A newly built observable reports not shut down, even with an observer registered.
		this.assertFalse(observable.isShutdown());

		observable.shutdown();

		// shutdown flips isShutdown to true.
		this.assertTrue(observable.isShutdown());
	}

	/**
	 * Verify isShutdown after second call.
	 * 
	 * @throws Exception
	 *             if occurs
	 */
	public void testShutdownAfterShutdown() throws Exception
	{
		Observable<MyFunction1IntArg> observable = new Observable<MyFunction1IntArg>();
		MyFunction1IntArg observer = new MyFunction1IntArg();
		observable.addObserver(observer);

		this.assertFalse(observable.isShutdown());

		observable.shutdown();

		this.assertTrue(observable.isShutdown());

		// A second shutdown is allowed
		observable.shutdown();

		// The second shutdown leaves the state shut down and raises no exception.
		this.assertTrue(observable.isShutdown());
	}

	/**
	 * Adapter that records whether it was used to call the observers.
	 */
	private class MyFunctionAdapter extends AbstractFunctionAdapter<MyFunction1IntArg>
	{
		/**
		 * Set on first application and never reset, so it shows whether this adapter was used at
		 * all, not how many times.
		 */
		public boolean isCalled;

		@Override
		protected void doApplyNoCheck(MyFunction1IntArg func, Object... args) throws SplkIllegalArgumentException
		{
			this.isCalled = true;

			// Casts the first argument to Integer before applying the observer; any other type
			// raises ClassCastException here.
			func.apply((Integer)args[0]);
		}

	}

	/**
	 * Sleep for a period of time.
	 * 
	 * @param sleepTime
	 *            period in milliseconds.
	 */
	protected void sleepForPeriod(int sleepTime)
	{
		try
		{
			// An interrupt ends the wait early, and the caller carries on with a shorter pause
			// than requested.
			Thread.sleep(sleepTime);
		}
		catch(InterruptedException e)
		{
			// Woke up ok
		}
	}
}
