/*
 * Exercises an IDispatcher obtained from the shared DispatcherFactory, using JUnit 3 test methods
 * that each fetch a dispatcher under their own name. Every check follows one pattern: reset the
 * throwException flag, make a single call inside try, record whether SplkIllegalArgumentException
 * was thrown, then assert the expected flag. Null listeners, null or empty names and null arrays
 * must throw; repeated, unknown or empty registrations must not. Registrations are keyed by
 * string, and the delivery checks use each event's runtime class name as that key, counting what
 * arrives through the recording TestListener inner class.
 */
package com.melbevik.util.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DispatcherTest extends TestCase
{
	/**
	 * Static initializers run in textual order, so this setup runs before the dispatcherFactory
	 * field below calls DispatcherFactory.getInstance(); moving that field above this block would
	 * reverse the order.
	 */
	static
	{
		SetupTestEnvironment.setup();
	}
	
	/**
	 * Returns a test suite.
	 * @return The test suite.
	 */
	public static Test suite()
	{
		// JUnit 3 builds one test per public method whose name starts with "test", each run on a
		// fresh DispatcherTest instance.
		return new TestSuite(DispatcherTest.class);
	}
	
	public static void main(String[] args)
	{
		// Runs every test with the text runner, which prints the results to the console.
		TestRunner.run(DispatcherTest.class);
		suite();
	}

	/**
	 * Held statically so that all test instances, one per test method, share the same factory.
	 */
	private static DispatcherFactory dispatcherFactory = DispatcherFactory.getInstance(); 
	
	/**
	 * For a JUnit test, the fields and methods of the test
	 * case should be public. JUnit will call the default
	 * constructor of the test case and will perform the
	 * tests as they were methods of the test case, provided
	 * that the methods start with "test".
	 * @param name The name of the test.
	 */
	public DispatcherTest(String name)
	{
		super(name);
	}

   /**
    * Test add listener.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testAddListener() throws Exception
	{
		// The dispatcher name equals the test name and no other test here uses it, so the
		// registrations made here are requested under a name of their own.
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testAddListener");
		boolean 			throwException;
		
		throwException	= false;
		try
		{
			// A null listener must be rejected even though the event name is valid.
			dispatcher.addListener(null, "abc");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null listener argument.", true, throwException);

		throwException = false;
		IEventListener listener = new TestListener();
		try
		{
			// The cast selects the single-name overload; a bare null would be ambiguous between
			// the String and String[] versions and would not compile.
			dispatcher.addListener(listener, (String)null);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null event name argument.", true, throwException);
		
		throwException = false;
		try
		{
			// An empty name is rejected just like a null one, as the addListener contract states.
			dispatcher.addListener(listener, "");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Empty event name argument.", true, throwException);
		
		throwException = false;
		try
		{
			dispatcher.addListener(listener, "com.melbevik.util.connection.DispatcherTest#TestEvent");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Valid arguments.", false, throwException);

		throwException = false;
		try
		{
			// Registering the same listener under the same name a second time must be accepted
			// rather than reported as an error.
			dispatcher.addListener(listener, "com.melbevik.util.connection.DispatcherTest#TestEvent");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event.", false, throwException);

		throwException = false;
		try
		{
			// One listener may be registered under several names.
			dispatcher.addListener(listener, "com.melbevik.util.connection.DispatcherTest#TestEvent2");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and different event.", false, throwException);

		throwException = false;
		IEventListener listener2 = new TestListener();
		try
		{
			// Several listeners may share one event name.
			dispatcher.addListener(listener2, "com.melbevik.util.connection.DispatcherTest#TestEvent");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Different listener and existing event.", false, throwException);

		throwException = false;
		IEventListener listener3 = new TestListener();
		try
		{
			dispatcher.addListener(listener3, "com.melbevik.util.connection.DispatcherTest#TestEvent3");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Different listener and different event.", false, throwException);
	}

   /**
    * Test add listener multiple.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testAddListenerMultiple() throws Exception
	{
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testAddListenerMultiple");
		boolean 			throwException;
		
		throwException = false;
		// An empty array is still a valid array, so the only fault in this call is the null
		// listener.
		String[] events = new String[0];
		try
		{
			dispatcher.addListener(null, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null listener argument.", true, throwException);

		throwException = false;
		IEventListener listener = new TestListener();
		// events is declared String[], so this call resolves to the array overload without a cast.
		events = null;
		try
		{
			dispatcher.addListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null events argument.", true, throwException);

		throwException = false;
		events = new String[0];
		try
		{
			// An empty array registers nothing and must not throw, matching the interface's "can
			// be an empty list".
			dispatcher.addListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("No events argument.", false, throwException);

		throwException = false;
		events = new String[1];
		events[0] = "com.melbevik.util.connection.DispatcherTest#TestEvent";
		try
		{
			dispatcher.addListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Valid arguments.", false, throwException);

		throwException = false;
		try
		{
			dispatcher.addListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event.", false, throwException);

		throwException = false;
		// Reusing the one-element array with a new name registers the same listener under a second
		// name.
		events[0] = "com.melbevik.util.connection.DispatcherTest#TestEvent2";
		try
		{
			dispatcher.addListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and different event.", false, throwException);

		throwException = false;
		IEventListener listener2 = new TestListener();
		events[0] = "com.melbevik.util.connection.DispatcherTest#TestEvent";
		try
		{
			dispatcher.addListener(listener2, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Different listener and existing event.", false, throwException);

		throwException = false;
		IEventListener listener3 = new TestListener();
		events[0] = "com.melbevik.util.connection.DispatcherTest#TestEvent3";
		try
		{
			dispatcher.addListener(listener3, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Different listener and different event.", false, throwException);
	}
	
   /**
    * Test remove listener.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testRemoveListener() throws Exception
	{
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testRemoveListener");
		boolean 			throwException;
		
		throwException	= false;
		try
		{
			dispatcher.removeListener(null, "abc");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null listener argument.", true, throwException);

		throwException = false;
		IEventListener listener = new TestListener();
		try
		{
			dispatcher.removeListener(listener, (String)null);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null event name argument.", true, throwException);
		
		throwException = false;
		try
		{
			dispatcher.removeListener(listener, "");
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Empty event name argument.", true, throwException);
		
		throwException = false;
		// TestEvent is an inner class, so getClass().getName() yields its binary name with a '$',
		// e.g. com.melbevik.util.connection.DispatcherTest$TestEvent; this string is the key used
		// for the registrations and deliveries below.
		IEvent event = new TestEvent("1", "2");
		String eventName = event.getClass().getName();
		try
		{
			// Removing something that was never registered must be a silent no-op.
			dispatcher.removeListener(listener, eventName);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Non existing listener nor event name.", false, throwException);

		TestListener listener2 = new TestListener();
		// listener2 is now the only listener under TestEvent's name and stays so until it is
		// removed further down.
		dispatcher.addListener(listener2, eventName);
		
		throwException = false;
		try
		{
			dispatcher.removeListener(listener, eventName);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Non existing listener and existing event name.", false, throwException);

		throwException	= false;
		IEvent event2	= new TestEvent2("3", "4");
		eventName		= event2.getClass().getName();
		try
		{
			// TestEvent2 extends TestEvent but has its own class name, so this removal must leave
			// listener2's TestEvent registration intact, which the submit below checks.
			dispatcher.removeListener(listener2, eventName);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and non existing event name.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and non existing event name - submit.", false, throwException);
		// The count is checked as soon as submit returns, so the test relies on the dispatcher
		// having delivered to listener2 by then.
		assertEquals("Existing listener and non existing event name - got event", 1, listener2.size());
		
		throwException	= false;
		// Cleared so the next count reflects only the submit made after the removal.
		listener2.clear();
		eventName		= event.getClass().getName();
		try
		{
			dispatcher.removeListener(listener2, eventName);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event name.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event name - submit.", false, throwException);
		// Zero deliveries shows the removal took effect, since listener2 had exactly one
		// registration, under TestEvent's name.
		assertEquals("Existing listener and event name - did not get event", 0, listener2.size());
	}
	
   /**
    * Test remove listener multi.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testRemoveListenerMulti() throws Exception
	{
		// Mirrors testRemoveListener through the String[] overload, using one-element arrays that
		// hold the same names.
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testRemoveListenerMulti");
		boolean 			throwException;
		
		throwException	= false;
		String[] events = new String[0];
		try
		{
			dispatcher.removeListener(null, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null listener argument.", true, throwException);

		throwException = false;
		events = null;
		IEventListener listener = new TestListener();
		try
		{
			dispatcher.removeListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null events argument.", true, throwException);
		
		throwException = false;
		events = new String[0];
		try
		{
			dispatcher.removeListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("No events argument.", false, throwException);
		
		throwException = false;
		IEvent event = new TestEvent("1", "2");
		events = new String[1];
		events[0] = event.getClass().getName();
		try
		{
			dispatcher.removeListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Non existing listener nor event name.", false, throwException);
		
		TestListener listener2 = new TestListener();
		// Registers through the single-name overload and removes through the array overload, so
		// both overloads must act on the same registrations.
		dispatcher.addListener(listener2, events[0]);
		
		throwException = false;
		try
		{
			dispatcher.removeListener(listener, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Non existing listener and existing event name.", false, throwException);

		throwException	= false;
		IEvent event2 = new TestEvent2("3", "4");
		events[0] = event2.getClass().getName();
		try
		{
			dispatcher.removeListener(listener2, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and non existing event name.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and non existing event name - submit.", false, throwException);
		// The array removal under TestEvent2's name left the TestEvent registration in place, so
		// exactly one event arrives.
		assertEquals("Existing listener and non existing event name - got event", 1, listener2.size());
		
		throwException	= false;
		listener2.clear();
		events[0] = event.getClass().getName();
		try
		{
			dispatcher.removeListener(listener2, events);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event name.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener and event name - submit.", false, throwException);
		assertEquals("Existing listener and event name - did not get event", 0, listener2.size());
	}
	
   /**
    * Test remove listener none.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testRemoveListenerNone() throws Exception
	{
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testRemoveListenerNone");
		boolean 			throwException;
		
		throwException	= false;
		try
		{
			// No cast is needed: the one-argument overload is the only removeListener taking a
			// single parameter.
			dispatcher.removeListener(null);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null listener argument.", true, throwException);

		throwException = false;
		IEventListener listener = new TestListener();
		try
		{
			dispatcher.removeListener(listener);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		// Removing every name of a listener that was never registered must succeed even when the
		// dispatcher holds no registrations at all.
		assertEquals("Non existing listener. No other listeners registered", false, throwException);
		
		TestListener listener2 = new TestListener();
		IEvent event = new TestEvent("1", "2");
		String eventName = event.getClass().getName();
		dispatcher.addListener(listener2, eventName);
		
		throwException = false;
		try
		{
			dispatcher.removeListener(listener);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		// Removing an unknown listener must not disturb listener2's registration.
		assertEquals("Non existing listener. 1 other listener registered.", false, throwException);

		throwException	= false;
		// event2 serves only for its class name, used as a second key further down.
		IEvent event2	= new TestEvent2("3", "4");
		// listener2 is added again under a name it already holds; the zero count asserted after
		// the listener-only removal must hold however the dispatcher treated that duplicate.
		dispatcher.addListener(listener2, eventName);
		try
		{
			dispatcher.removeListener(listener2);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener for 1 event.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener for 1 event - submit.", false, throwException);
		assertEquals("Existing listener for 1 event - got event", 0, listener2.size());
		
		throwException = false;
		listener2.clear();
		dispatcher.addListener(listener2, eventName);
		// With two different names registered, the listener-only removal must clear both.
		dispatcher.addListener(listener2, event2.getClass().getName());
		try
		{
			dispatcher.removeListener(listener2);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener for 2 events.", false, throwException);
		
		throwException = false;
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Existing listener for 2 events - submit.", false, throwException);
		// A count of 0 confirms the TestEvent registration was dropped together with the
		// TestEvent2 one.
		assertEquals("Existing listener for 2 events - did not get event", 0, listener2.size());
	}

   /**
    * Test remove all.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testRemoveAllListeners() throws Exception
	{
		final IDispatcher	dispatcher	= dispatcherFactory.getDispatcher("testRemoveAllListeners");
		boolean 			throwException;
		
		throwException = false;
		IEvent event = new TestEvent("1", "2");
		String eventName = event.getClass().getName();
		TestListener listener = new TestListener();
		dispatcher.addListener(listener, eventName);
		// Clears every registration on this dispatcher, so the submit below finds no listener and
		// still must not throw.
		dispatcher.removeAllListeners();
		
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Submit throw exception.", false, throwException);
		assertEquals("Submit - listener did not get event", 0, listener.size());
	}

   /**
    * Test submit.
    * @throws Exception Thrown on any unhandled error.
    */
	public void testSubmit() throws Exception
	{
		final IDispatcher	dispatcher = dispatcherFactory.getDispatcher("testSubmit");
		boolean 			throwException;
		
		throwException = false;
		try
		{
			// Unlike an event that simply has no listeners, a null event is an argument error.
			dispatcher.submit(null);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Null argument.", true, throwException);

		throwException = false;
		IEvent event = new TestEvent("1", "2");
		try
		{
			// No listener is registered under TestEvent's name yet, so this submit delivers
			// nothing and must not throw.
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Valid argument - No listener.", false, throwException);
		
		throwException = false;
		// The key comes from the first instance, but every TestEvent has the same class name, so
		// the fresh instance created next is delivered too.
		String eventName = event.getClass().getName();
		event = new TestEvent("1", "2");
		TestListener listener = new TestListener();
		dispatcher.addListener(listener, eventName);
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Got listener.", false, throwException);
		assertEquals("Got listener - Listener got event", 1, listener.size());
		IEvent event2 = listener.first();
		// The listener sees the submitted instance's data: the constructor's second argument "2"
		// is the component name, while the first, "1", is the host.
		assertEquals("Got listener - Event receive component name value", "2", event2.getComponentName());
		
		throwException = false;
		// listener stays registered and only its record is cleared, so it receives the next event
		// along with listener2.
		listener.clear();
		event		= new TestEvent("2", "3");
		IEvent event3 = new TestEvent2("3", "4");
		TestListener listener2 = new TestListener();
		TestListener listener3 = new TestListener();
		dispatcher.addListener(listener2, eventName);
		// listener3 is keyed to the subclass name TestEvent2; the final assertion expects that a
		// listener keyed to a subclass's name does not receive a plain TestEvent.
		dispatcher.addListener(listener3, event3.getClass().getName());
		try
		{
			dispatcher.submit(event);
		}
		catch (SplkIllegalArgumentException e)
		{
			throwException = true;
		}
		assertEquals("Multi listener.", false, throwException);
		assertEquals("Multi listener - Listener1 got event", 1, listener.size());
		event2 = listener.first();
		// TestEvent("2", "3") carries component name "3", so each listener that receives it must
		// report "3".
		assertEquals("Multi listener - Listener1 - Event receive component name value", "3", event2.getComponentName());
		assertEquals("Multi listener - Listener2 got event", 1, listener2.size());
		event2 = listener2.first();
		assertEquals("Multi listener - Listener2 - Event receive component name value", "3", event2.getComponentName());
		assertEquals("Multi listener - Listener3 did not get event", 0, listener3.size());
	}

    /**
     * Non-static inner class, so instances are created from a DispatcherTest instance, as every
     * test here does; only the component name is read by the tests, the host being reachable
     * through getHost alone.
     */
    public class TestEvent implements IEvent
    {
    	private String host;
    	private String componentName;
    	
    	public TestEvent(String host, String componentName)
    	{
    		super();
    		this.host = host;
    		this.componentName = componentName;
    	}
    	
    	/**
    	 * @return host
    	 */
    	public String getHost()
    	{
    		return host;
    	}

    	/**
    	 * @return componentName
    	 */
    	@Override
    	public String getComponentName()
    	{
    		return componentName;
    	}
    }
    
    /**
     * Adds nothing but a distinct runtime class, so its class name serves as a second event key
     * while its instances still pass as TestEvent.
     */
    public class TestEvent2 extends TestEvent
    {
    	public TestEvent2(String host, String componentName)
    	{
    		super(host, componentName);
    	}
    }
    
    /**
     * Records events instead of processing them so tests can count and inspect deliveries; every
     * method synchronizes on the listener, so counts read by the test thread see each completed
     * submit whichever thread the dispatcher calls from.
     */
    public class TestListener implements IEventListener
    {
		private List<IEvent> events = new ArrayList<IEvent>();
		
		/* (non-Javadoc)
		 * @see com.melbevik.util.connection.IEventListener#submit(com.melbevik.util.connection.IEvent)
		 */
		@Override
		public synchronized void submit(IEvent event) throws SplkIllegalArgumentException
		{
			ExceptionUtils.checkIfNull(event, 9999, "Event is null.");
			// Appended in arrival order, so first() returns the earliest event still held.
			events.add(event);
		}
		
		public synchronized void clear()
		{
			events.clear();
		}
		
		public synchronized int size()
		{
			return events.size();
		}

		public synchronized IEvent first()
		{
			// Throws IndexOutOfBoundsException when nothing has been received, which is why the
			// tests assert size() before calling this.
			return events.get(0);
		}
		
		public synchronized void pop()
		{
			// Removes the earliest event; on an empty list ArrayList.remove(0) throws
			// IndexOutOfBoundsException.
			events.remove(0);
		}
	}
}
