package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.connection.SplkConnectException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import com.melbevik.exception.SplkObjectNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Unit test for a generic {@link ConnectionManager} implementation.
 */
public class ConnectionManagerTest
		extends TestCase {

	/**
	 *  Test heartbeat sender
	 *  
	 * 	Returns success, then throw an exception 
	 */
	private class MySendHeartBeat implements ISendHeartBeat {
		
		/**
		 * Any value of zero or below disables the cap. The rule is applied in sendHeartBeat.
		 */
		private int maxSuccessfulSend = -1; // sending successful heartbeat until the max is reached
		private int count = 0;
		
		public MySendHeartBeat() {
			
		}
		@Override
		public String toString() {
			// The text is fixed and does not include the cap or the count.
			return "MySendHeartBeat{}";
		}
		public void setMaxSuccessfulSend(int max) {
			maxSuccessfulSend = max;
		}
		
		public int getCount() {
			return count;
		}
		
		/**
		 * This clears only the counter. The cap set through setMaxSuccessfulSend stays in force,
		 * so sends succeed again until the counter reaches the cap once more.
		 */
		public void resetCount() {
			count = 0;
		}
		@Override
		public void sendHeartBeat() throws SplkConnectException {
			// A cap of zero or below, including the initial -1, means no cap, and every call
			// succeeds. With a cap of 3, the first three calls succeed and bring count to 3. Every
			// later call throws, and count stays at 3.
			if ( maxSuccessfulSend > 0 && count >=  maxSuccessfulSend)
			{
				SplkConnectException e = new SplkConnectException("Reach max successful send");
				throw e;
			}
			// Only successful sends are counted, because the throw above leaves before this line
			// is reached.
			count++;
		}
		
	}
	
	// Configuration keys and small values for the connection manager wait times
	final String MANAGER_CONNECT_SLEEP_TIME = "300";
	final String CONFIG_MANAGER_CONNECT_SLEEP_TIME = "conn.manager.connect.wait";
	
	final String MINIMUM_SLEEP_TIME = "40";
	final String CONFIG_MINIMUM_SLEEP_TIME = "conn.manager.minimum.wait";
	
	

	/**
	 * By static initialization, we guarantee SetupTestEnvironment called first.
	 */
	static {
		// This runs once when the class is loaded, so before the constructor and before any test
		// method of this class.
		SetupTestEnvironment.setup();
	}
	
	/**
	 * @return the suite of tests being tested.
	 */
	public static Test suite() {
		// TestSuite picks up every public method whose name starts with "test" and builds one
		// instance per method.
		return new TestSuite(ConnectionManagerTest.class);
	}

	/**
	 * Runs the tests from the command line.
	 * 
	 * @param args from the command line.
	 */
	public static void main(String[] args) {
		TestRunner.run(ConnectionManagerTest.class);
		
		suite();
	}

	/**
	 * @param name of test case, used in reporting.
	 */
	public ConnectionManagerTest(String name) {
		// In JUnit 3 the name selects which test method this instance runs, and it is used in
		// reports.
		super(name);
	}

	/* 
	 * Build tests starting w/a constructor w/interesting empty inputs and variations of interesting name,implementerObject,etc
	 * 
	 * Then enumerating all the public, abstract methods of the thing under test, those with no args, the default case,
	 *   then normal variations, then edge condition, then invalid case
	 */

	/**
	 * 1st test creates ConnectionManager created w/invalid name "", coupled w/a MyConnectionImplementer
	 *
	 */
	public void testConstructorEmptyName() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		try {
			// Only the empty name is tested here. A null name is not exercised by this test.
			new ConnectionManager("", connImpl);
			fail("ConnectionManager with empty name did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
	}

	/**
	 * Test creates ConnectionManager created w/null IConnectionImplementer
	 *
	 */
	public void testConstructorNullImpl() throws Exception {
		IConnectionImplementer connImpl = null; 
		try {
			// The name is valid here, so only the null implementer can cause the expected
			// exception.
			new ConnectionManager("hi", connImpl);
			fail("ConnectionManager with null impl did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
	}

	/**
	 * Test creates ConnectionManager normally w/MyConnectionImplementer; this should work
	 *
	 */
	public void testConstructorValid() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		try {
			new ConnectionManager("testConstructorValid", connImpl);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("ConnectionManager with valid args throw SplkIllegalArgumentException");
		}
	}
	
	/**
	 * Test the ConnectionManager.getConnectionImplementer() normal behavior; expects the correct result
	 *
	 */
	public void testGetConnectionImplementer() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetConnectionImplementer", connImpl);
		// assertEquals uses equals(), which without an override means the manager must hand back
		// the same implementer it was built with.
		assertEquals(connImpl, manager.getConnectionImplementer());
	}

	/**
	 * Test get name after construction; get name should succeed always
	 *
	 */
	public void testGetName() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetName", connImpl);
		// The name comes back exactly as given to the constructor.
		assertEquals("testGetName", manager.getName());
	}

	/**
	 * Test get name after ConnectionManager.shutdown(); get name should succeed always
	 */
	public void testGetNameAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetNameAfterShutdown", connImpl);
		manager.shutdown();
		// The name must stay readable after shutdown.
		assertEquals("testGetNameAfterShutdown", manager.getName());
	}

	/**
	 * Tests default case for ConnectionManager.getHeartBeatSender() with no heartbeat sender given; expects null
	 */
	public void testGetHeartBeatSenderDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatSenderDefault", connImpl);
		// A new manager has no heartbeat sender until one is set.
		assertTrue(null == manager.getHeartBeatSender());
	}

	/**
	 * Tests normal variation case ConnectionManager.getHeartBeatSender() after setHeartBeatSender(ISendHeartBeat); expects the sender back
	 */
	public void testGetHeartBeatSenderHasSender() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatSenderHasSender", connImpl);
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		assertEquals(sender, manager.getHeartBeatSender());
	}

	/**
	 * Test get heart beat sender after ConnectionManager.setHeartBeatSender with a valid sender/ConnectionManager.setHeartBeatEnabled(false)
	 * an edge variation; setting the ctnr heartbeat to false after setting heartbeat sender should not impact
	 */
	public void testGetHeartBeatSenderHasSenderHBDisabled() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatSenderHasSenderHBDisabled", connImpl);
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		// The sender is set first and heartbeat is disabled afterwards. Disabling heartbeat must
		// not drop the sender.
		manager.setHeartBeatEnabled(false);
		assertEquals(sender, manager.getHeartBeatSender());
	}

	/**
	 * Test get heart beat sender after ConnectionManager.setHeartBeatSender with a valid sender
	 * an edge variation; shutting down the ctnr before setting Sender should not impact
	 */
	public void testGetHeartBeatSenderHasSenderAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatSenderHasSenderAfterShutdown", connImpl);
		// Shutdown comes first here. Setting a sender must still work on a shut-down manager.
		manager.shutdown();
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		assertEquals(sender, manager.getHeartBeatSender());
	}

	/**
	 * Test setHeartBeatSender(null) default case after constructor; no heartbeat sender originally.
	 * setting a heartbeat sender to null is the same as not setting it.
	 */
	public void testSetHeartBeatSenderNullSenderDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatSenderNullSenderDefault", connImpl);
		ISendHeartBeat sender = null;
		manager.setHeartBeatSender(sender);
		// Setting null on a manager that never had a sender must not throw, and the getter must
		// still return null.
		assertTrue(null == manager.getHeartBeatSender());
	}

	/**
	 * Test setHeartBeatSender(sender) default case after constructor; no heartbeat sender originally.
	 * the sender should succeed.
	 */
	public void testSetHeartBeatSenderValidSenderDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatSenderValidSenderDefault", connImpl);
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		assertEquals(sender, manager.getHeartBeatSender());
	}

	/**
	 * Test setHeartBeatSender(null) after setHeartBeatSender with a valid sender after constructor.
	 * setting a heartbeat sender to null is the same as not setting it.
	 */
	public void testSetHeartBeatSenderNullSenderAfterValidSender() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatSenderNullSenderAfterValidSender", connImpl);
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		assertEquals(sender, manager.getHeartBeatSender());
		ISendHeartBeat sender2 = null;
		manager.setHeartBeatSender(sender2);
		// Passing null clears a previously set sender. It is neither ignored nor rejected.
		assertTrue(null == manager.getHeartBeatSender());
	}

	/**
	 * Test setHeartBeatSender(sender) default case after shutdown; no heartbeat sender originally.
	 * the sender should succeed.
	 */
	public void testSetHeartBeatSenderValidSenderDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatSenderValidSenderDefaultAfterShutdown", connImpl);
		manager.shutdown();
		ISendHeartBeat sender = new MySendHeartBeat();
		manager.setHeartBeatSender(sender);
		assertEquals(sender, manager.getHeartBeatSender());
	}

	/**
	 * Test isHeartBeatEnabled default case after constructor; heartbeat should be false by default
	 */
	public void testIsHeartBeatEnabledDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testIsHeartBeatEnabledDefault", connImpl);
		assertFalse(manager.isHeartBeatEnabled());
	}

	/**
	 * Test isHeartBeatEnabled default after shutdown; heartbeat should be false by default
	 */
	public void testIsHeartBeatEnabledDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testIsHeartBeatEnabledDefaultAfterShutdown", connImpl);
		manager.shutdown();
		// Shutdown must not switch heartbeat on. It stays at its default of false.
		assertFalse(manager.isHeartBeatEnabled());
	}

	/**
	 * Test setHeartBeatEnabled(true) default case after constructor; heartbeat should be true 
	 * when calling setHeartBeatEnabled(true) after constructor/before shutdown
	 */
	public void testSetHeartBeatEnabledTrueDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatEnabledTrueDefault", connImpl);
		manager.setHeartBeatEnabled(true);
		assertTrue(manager.isHeartBeatEnabled());
	}

	/**
	 * Test setHeartBeatEnabled(true) then setHeartBeatEnabled(false) after constructor; heartbeat should be true,
	 * then false
	 */
	public void testSetHeartBeatEnabledTrueThenFalse() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatEnabledTrueThenFalse", connImpl);
		manager.setHeartBeatEnabled(true);
		// The true state is checked before switching back, so the test shows that both directions
		// take effect.
		assertTrue(manager.isHeartBeatEnabled());
		manager.setHeartBeatEnabled(false);
		assertFalse(manager.isHeartBeatEnabled());
	}

	/**
	 * Test setHeartBeatEnabled(true) default case after shutdown; heartbeat should be true 
	 * when calling setHeartBeatEnabled(true) after shutdown
	 */
	public void testSetHeartBeatEnabledTrueDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatEnabledTrueDefaultAfterShutdown", connImpl);
		manager.shutdown();
		// Enabling heartbeat is still accepted and stored after shutdown.
		manager.setHeartBeatEnabled(true);
		assertTrue(manager.isHeartBeatEnabled());
	}

	/**
	 * Test getHeartBeatInterval() default case after constructor; service interval default
	 */
	public void testGetHeartBeatIntervalDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatIntervalDefault", connImpl);
		// A new manager reports a heartbeat interval of 30000.
		assertEquals(30000, manager.getHeartBeatInterval());
	}

	/**
	 * Test getHeartBeatInterval with a normal positive value while heartbeat is disabled
	 */
	public void testGetHeartBeatIntervalHBDisabled() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatIntervalHBDisabled", connImpl);
		// The interval is set before heartbeat is disabled. The stored interval must not depend on
		// the enabled flag.
		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(false);
		assertFalse(manager.isHeartBeatEnabled());
		assertEquals(5, manager.getHeartBeatInterval());
	}

	/**
	 * Test getHeartBeatInterval() default case after shutdown; interval default
	 */
	public void testGetHeartBeatIntervalDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetHeartBeatIntervalDefaultAfterShutdown", connImpl);
		manager.shutdown();
		// Shutdown must not reset or change the heartbeat interval default.
		assertEquals(30000, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(negative) results in error.
	 */
	public void testSetHeartBeatIntervalNeg() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalNeg", connImpl);
		try {
			manager.setHeartBeatInterval(-1);
			fail("setHeartBeatEnabled(neg) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		// The rejected call must leave the interval untouched, so the 30000 default is still
		// reported. A setter that stored the value before validating it would fail here.
		assertEquals(30000, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(0) results in error.
	 */
	public void testSetHeartBeatIntervalZero() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalZero", connImpl);
		try {
			manager.setHeartBeatInterval(0);
			fail("setHeartBeatEnabled(0) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		assertEquals(30000, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(1) 
	 */
	public void testSetHeartBeatIntervalOne() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalOne", connImpl);
		try {
			manager.setHeartBeatInterval(1);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setHeartBeatEnabled(1) throw SplkIllegalArgumentException");
		}
		// 1 is the smallest accepted interval. Zero and negative values are rejected by the tests
		// above.
		assertEquals(1, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(Integer.MAX_VALUE) 
	 */
	public void testSetHeartBeatIntervalIntMax() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalIntMax", connImpl);
		try {
			manager.setHeartBeatInterval(Integer.MAX_VALUE);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setHeartBeatEnabled(Integer.MAX_VALUE) throw SplkIllegalArgumentException");
		}
		// The upper end of int is accepted and stored unchanged, without clamping.
		assertEquals(Integer.MAX_VALUE, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(Integer.MAX_VALUE + 1)
	 */
	public void testSetHeartBeatIntervalIntMaxPlus1() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalIntMaxPlus1", connImpl);
		try {
			// Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE in int arithmetic, so this is the
			// value such a sum would actually pass in. It must be rejected like any other negative
			// interval.
			manager.setHeartBeatInterval(Integer.MIN_VALUE);
			fail("setHeartBeatEnabled(Integer.MAX_VALUE+1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		assertEquals(30000, manager.getHeartBeatInterval());
	}

	/**
	 * Test setHeartBeatInterval(1) after a ConnectionManager.shutdown
	 */
	public void testSetHeartBeatIntervalOneAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetHeartBeatIntervalOneAfterShutdown", connImpl);
		manager.shutdown();
		try {
			manager.setHeartBeatInterval(1);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setHeartBeatEnabled(1) throw SplkIllegalArgumentException");
		}
		// Interval setters keep validating and storing values after shutdown.
		assertEquals(1, manager.getHeartBeatInterval());
	}

	/**
	 * Test that default case for isRecoveryEnabled is true; after constructor
	 */
	public void testIsRecoveryEnabledDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testIsRecoveryEnabledDefault", connImpl);
		assertTrue(manager.isRecoveryEnabled());
	}

	/**
	 * Test that default case for isRecoveryEnabled is true; after shutdown
	 */
	public void testIsRecoveryEnabledDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testIsRecoveryEnabledDefaultAfterShutdown", connImpl);
		manager.shutdown();
		// Shutdown must not switch recovery off. It stays at its default of true.
		assertTrue(manager.isRecoveryEnabled());
	}

	/**
	 * Test that default case with setRecoveryEnabled(false) sets recovery false; after constructor
	 */
	public void testSetRecoveryEnabledFalseDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryEnabledFalseDefault", connImpl);
		manager.setRecoveryEnabled(false);
		assertFalse(manager.isRecoveryEnabled());
	}

	/**
	 * Test setRecoveryEnabled(false) then (true) sets recovery true
	 */
	public void testSetRecoveryEnabledFalseThenTrue() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryEnabledFalseThenTrue", connImpl);
		manager.setRecoveryEnabled(false);
		assertFalse(manager.isRecoveryEnabled());
		// The false state is checked first, so the test shows that recovery can be turned back on
		// after being turned off.
		manager.setRecoveryEnabled(true);
		assertTrue(manager.isRecoveryEnabled());
	}

	/**
	 * Test that default case with setRecoveryEnabled(false) sets recovery false; after shutdown
	 */
	public void testSetRecoveryEnabledFalseDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryEnabledFalseDefaultAfterShutdown", connImpl);
		manager.shutdown();
		manager.setRecoveryEnabled(false);
		assertFalse(manager.isRecoveryEnabled());
	}

	/**
	 * Test that default case for getRecoveryInterval default 
	 */
	public void testGetRecoveryIntervalDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetRecoveryIntervalDefault", connImpl);
		// A new manager reports a recovery interval of 15000.
		assertEquals(15000, manager.getRecoveryInterval());
	}

	/**
	 * Test that default case for getRecoveryInterval can be changed, and ConnectionManager doesn't care for disabled state.
	 */
	public void testGetRecoveryIntervalRecoveryDisabled() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetRecoveryIntervalRecoveryDisabled", connImpl);
		manager.setRecoveryInterval(5);
		// The interval is changed before recovery is disabled. Disabling recovery must keep the
		// interval as set.
		manager.setRecoveryEnabled(false);
		assertFalse(manager.isRecoveryEnabled());
		assertEquals(5, manager.getRecoveryInterval());
	}

	/**
	 * Test that default case for getRecoveryInterval default after shutdown
	 */
	public void testGetRecoveryIntervalDefaultAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetRecoveryIntervalDefaultAfterShutdown", connImpl);
		manager.shutdown();
		// Shutdown must not reset or change the recovery interval default.
		assertEquals(15000, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(negative) throws exception
	 */
	public void testSetRecoveryIntervalNeg() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalNeg", connImpl);
		try {
			manager.setRecoveryInterval(-1);
			fail("setRecoveryInterval(neg) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		assertEquals(15000, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(0) throws exception
	 */
	public void testSetRecoveryIntervalZero() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalZero", connImpl);
		try {
			manager.setRecoveryInterval(0);
			fail("setRecoveryInterval(0) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		assertEquals(15000, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(1) works
	 */
	public void testSetRecoveryIntervalOne() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalOne", connImpl);
		try {
			manager.setRecoveryInterval(1);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setRecoveryInterval(1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(Integer.MAX_VALUE) works
	 */
	public void testSetRecoveryIntervalIntMax() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalIntMax", connImpl);
		try {
			manager.setRecoveryInterval(Integer.MAX_VALUE);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setRecoveryInterval(Integer.MAX_VALUE) throw SplkIllegalArgumentException");
		}
		assertEquals(Integer.MAX_VALUE, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(Integer.MAX_VALUE+1) fails
	 */
	public void testSetRecoveryIntervalIntMaxPlusOne() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalIntMaxPlusOne", connImpl);
		try {
			// As with the heartbeat interval, Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE, so
			// this stands for the overflowed sum and must be rejected.
			manager.setRecoveryInterval(Integer.MIN_VALUE);
			fail("setRecoveryInterval(Integer.MAX_VALUE+1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		// A rejected recovery interval must leave the 15000 default in place, not a partly applied
		// value.
		assertEquals(15000, manager.getRecoveryInterval());
	}

	/**
	 * Test setRecoveryInterval(1) after a ConnectionManager.shutdown
	 */
	public void testSetRecoveryIntervalOneAfterShutdown() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetRecoveryIntervalOneAfterShutdown", connImpl);
		manager.shutdown();
		try {
			manager.setRecoveryInterval(1);
			// correct way to go
		} catch (SplkIllegalArgumentException e) {
			fail("setRecoveryInterval(1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, manager.getRecoveryInterval());
	}

	/**
	 * Test getConnectionPolicy() default case after constructor; default policy, zeroStart policy
	 */
	public void testGetConnectionPolicyDefault() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testGetConnectionPolicyDefault", connImpl);
		IConnectionPolicy policy = manager.getConnectionPolicy();
		assertTrue(null != policy);
		// This compares exact classes, so a default that were a subclass of
		// ZeroStartConnectionPolicy would fail this check.
		assertEquals(ZeroStartConnectionPolicy.class, policy.getClass());
	}

	/**
	 * Test setConnectionPolicy(null) results in exception, and no policy changes
	 */
	public void testSetConnectionPolicyNull() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetConnectionPolicyNull", connImpl);
		IConnectionPolicy policy = null;
		try {
			manager.setConnectionPolicy(policy);
			fail("setConnectionPolicy(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// correct way to go
		}
		policy = manager.getConnectionPolicy();
		assertTrue(null != policy);
		// A rejected null policy must leave the default policy in place, not clear it.
		assertEquals(ZeroStartConnectionPolicy.class, policy.getClass());
	}

	/**
	 * Test setConnectionPolicy(ZeroStartConnectionPolicy) works
	 */
	public void testSetConnectionPolicyZeroStartConnectionPolicy() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetConnectionPolicyZeroStartConnectionPolicy", connImpl);
		IConnectionPolicy policy = new ZeroStartConnectionPolicy();
		try {
			manager.setConnectionPolicy(policy);
		} catch (SplkIllegalArgumentException e) {
			fail("setConnectionPolicy(ZeroStartConnectionPolicy) throw SplkIllegalArgumentException");
		}
		IConnectionPolicy policy2 = manager.getConnectionPolicy();
		assertTrue(null != policy2);
		// assertEquals uses equals(). Unless the policy classes override it, this requires the
		// getter to return the very instance that was passed in.
		assertEquals(policy, policy2);
	}

	/**
	 * Test setConnectionPolicy(LastPlusOneConnectionPolicy) works
	 */
	public void testSetConnectionPolicyLastPlusOneConnectionPolicy() throws Exception {
		IConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testSetConnectionPolicyLastPlusOneConnectionPolicy", connImpl);
		IConnectionPolicy policy = new LastPlusOneConnectionPolicy();
		try {
			manager.setConnectionPolicy(policy);
		} catch (SplkIllegalArgumentException e) {
			fail("setConnectionPolicy(LastPlusOneConnectionPolicy) throw SplkIllegalArgumentException");
		}
		IConnectionPolicy policy2 = manager.getConnectionPolicy();
		assertTrue(null != policy2);
		assertEquals(policy, policy2);
	}

    /**
     * Records every status change the manager reports, in arrival order, so a test can read them
     * back one at a time.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener {

        public class Status {
            public boolean isUpFlag;
            public String host = "";

            public Status(boolean isUp, String host) {
                this.isUpFlag = isUp;
                this.host = host;
            }

            public boolean isUp() {
                return isUpFlag;
            }

            public String getHost() {
                return host;
            }
        }

        /**
         * Holds at most 100 events. offer returns false when the queue is full, so later changes
         * are dropped rather than blocking the notifying thread.
         */
        private Queue<Status> events = new ArrayBlockingQueue<Status>(100);

        public MyConnectionStatusListener() {
        }

        @Override
        public String toString() {
            String result = "MyConnectionStatusListener{";
            result += "}";

            return result;
        }

        /**
         * Removes and returns the oldest event, or null when nothing is queued.
         */
        public Status front() {
            Status result = null;

            // The size check and the poll share the lock with statusChanged, so no event can be
            // added or taken between them.
            synchronized (events) {
                if(events.size() > 0) {
                    result = events.poll();
                }
            }

            return result;
        }

        /**
         * The result is a snapshot; events may arrive as soon as the lock is released.
         */
        public int size(){
            int result = 0;

            synchronized (events) {
                result = events.size();
            }

            return result;
        }

        @Override
        public void statusChanged(Boolean isUp, String host) {
            synchronized (events) {
                events.offer(new Status(isUp, host));
            }
        }
    }

    public void testIsTryAllServicesDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsTryAllServicesDefault", connImpl);
        // The cast selects assertEquals(boolean, boolean), so the flag is compared as a primitive.
        assertEquals(false, mgr.isTryAllServices());
    }

    /**
     * shutdown must not fail and must not change this flag.
     */
    public void testIsTryAllServicesDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsTryAllServicesDefaultAfterShutdown", connImpl);

        mgr.shutdown();
        assertEquals(false, mgr.isTryAllServices());
    }

    public void testSetTryAllServicesTrueDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueDefault", connImpl);

        mgr.setTryAllServices(true);
        assertEquals(true, mgr.isTryAllServices());
    }

    public void testSetTryAllServicesTrueTrueThenFalse() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueTrueThenFalse", connImpl);

        mgr.setTryAllServices(true);
        assertEquals(true, mgr.isTryAllServices());

        mgr.setTryAllServices(false);
        assertEquals(false, mgr.isTryAllServices());
    }

    /**
     * Setters keep working after shutdown, and the values set are read back unchanged.
     */
    public void testSetTryAllServicesTrueTrueThenFalseAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueTrueThenFalseAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setTryAllServices(true);
        assertEquals(true, mgr.isTryAllServices());

        mgr.setTryAllServices(false);
        assertEquals(false, mgr.isTryAllServices());
    }

    public void testIsKeepConnectionAlive() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsKeepConnectionAlive", connImpl);

        assertEquals(false, mgr.isKeepConnectionAlive());
    }

    public void testIsKeepConnectionAliveAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsKeepConnectionAliveAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals(false, mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueDefault", connImpl);

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueThanFalse() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueThanFalse", connImpl);

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, mgr.isKeepConnectionAlive());

        mgr.setKeepConnectionAlive(false);
        assertEquals(false, mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, mgr.isKeepConnectionAlive());
    }

    /**
     * A new manager reports 0 until setLastOperationTime is first called. The connect tests below
     * expect 0 after every failed connect.
     */
    public void testGetLastOperationTimeDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetLastOperationTimeDefault", connImpl);

        assertEquals(0L, mgr.getLastOperationTime());
    }

    public void testGetLastOperationTimeDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetLastOperationTimeDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals(0L, mgr.getLastOperationTime());
    }

    public void testSetLastOperationTimeOnce() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeOnce", connImpl);

        mgr.setLastOperationTime();
        assertTrue(0L < mgr.getLastOperationTime());
    }

    public void testSetLastOperationTimeTwice() throws Exception {
        // Skipped unless functional tests are enabled, because it sleeps and depends on the wall
        // clock.
        if(!SetupTestEnvironment.isDoFunctionalTest()) return;

        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeTwice", connImpl);

        mgr.setLastOperationTime();
        long first = mgr.getLastOperationTime();
        assertTrue(0L < first);

        // The pause makes the second timestamp strictly later. Without it both calls can land on
        // the same clock tick and first < second fails.
        sleepForPeriod(20);

        mgr.setLastOperationTime();
        long second = mgr.getLastOperationTime();
        assertTrue(0L < second);

        assertTrue(first < second);
    }

    public void testSetLastOperationTimeOnceAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeOnceAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setLastOperationTime();
        assertTrue(0L < mgr.getLastOperationTime());
    }

    /**
     * The expected value before any connection is the empty string, not null.
     */
    public void testGetHostDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetHostDefault", connImpl);

        assertEquals("", mgr.getHost());
    }

    public void testGetHostDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetHostDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals("", mgr.getHost());
    }

    /**
     * Pins the exact field order, separators and defaults of ConnectionManager.toString: heartbeat
     * off at 30000, recovery on at 15000, and a ZeroStartConnectionPolicy. Changing any default or
     * the field order means updating this string.
     */
    public void testToStringDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringDefault", connImpl);

        String expectedResult = "ConnectionManager{name='testToStringDefault'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=null";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=false";
        expectedResult += ","; expectedResult += "heartBeatInterval=30000";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=true";
        expectedResult += ","; expectedResult += "recoveryInterval=15000";

        // A fresh policy reports -1 for both indices.
        String policyDump = "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=false";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=false";

        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=0";
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * Every settable field gets a non-default value, so a field missing from toString, or printed
     * from the wrong member, shows up as a mismatch.
     */
    public void testToStringSetValues() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringSetValues", connImpl);

        ISendHeartBeat sender = new MySendHeartBeat();
        mgr.setHeartBeatSender(sender);
        mgr.setHeartBeatEnabled(true);
        mgr.setHeartBeatInterval(10);
        mgr.setRecoveryEnabled(false);
        mgr.setRecoveryInterval(11);

        IConnectionPolicy policy = new LastPlusOneConnectionPolicy();

        // These are set before the policy is handed over; the dump expects 2 and 7, so the manager
        // must print the policy it was given, not a default one.
        policy.setIndexOfConnectionInfoInLastAttempt(2);
        policy.setIndexOfConnectionInfoInLastSuccessful(7);
        mgr.setConnectionPolicy(policy);

        mgr.setTryAllServices(true);
        mgr.setKeepConnectionAlive(true);
        mgr.setLastOperationTime();
        // The time comes from the clock, so it is read back and put into the expected string
        // instead of being predicted.
        long lastTime = mgr.getLastOperationTime();

        String expectedResult = "ConnectionManager{name='testToStringSetValues'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=MySendHeartBeat{}";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=true";
        expectedResult += ","; expectedResult += "heartBeatInterval=10";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=false";
        expectedResult += ","; expectedResult += "recoveryInterval=11";

        String policyDump = "LastPlusOneConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=2,indexOfLastSuccessful=7}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=true";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=true";

        // Only configuration changed and connect was never called, so the state flags stay at
        // their defaults.
        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=";expectedResult += Long.toString(lastTime);
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * shutdown must leave every default in place, so this dump matches testToStringDefault apart
     * from the name.
     */
    public void testToStringDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        String expectedResult = "ConnectionManager{name='testToStringDefaultAfterShutdown'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=null";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=false";
        expectedResult += ","; expectedResult += "heartBeatInterval=30000";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=true";
        expectedResult += ","; expectedResult += "recoveryInterval=15000";

        String policyDump = "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=false";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=false";

        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=0";
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * A null listener is rejected with SplkIllegalArgumentException.
     */
    public void testAddListenerNullListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerNullListener", connImpl);
        IConnectionStatusListener listener = null;

        try {
            mgr.addListener(listener);
            fail("addListener(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // correct path
        }
    }

    public void testAddListenerValidListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerValidListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testAddListenerDifferentListeners() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerDifferentListeners", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 1) throw SplkIllegalArgumentException");
        }

        IConnectionStatusListener listener2 = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 2) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Adding the same listener twice must not throw. Whether it is then notified twice is not
     * checked here.
     */
    public void testAddListenerSameListenerTwice() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerSameListenerTwice", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) 2nd time throw SplkIllegalArgumentException");
        }
    }

    public void testAddListenerValidListenerAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerValidListenerAfterShutdown", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        mgr.shutdown();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerNullListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerNullListener", connImpl);
        IConnectionStatusListener listener = null;

        try {
            mgr.removeListener(listener);
            fail("removeListener(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // correct path
        }
    }

    /**
     * Removing a listener that was never added must not throw.
     */
    public void testRemoveListenerValidNotAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidNotAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerValidAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * A second removal of the same listener must not throw either.
     */
    public void testRemoveListenerTwiceValidAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerTwiceValidAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) 2nd time throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerAdd2ListenersRemove1() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerAdd2ListenersRemove1", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 1) throw SplkIllegalArgumentException");
        }

        IConnectionStatusListener listener2 = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 2) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid 1) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Removing a listener still works after shutdown.
     */
    public void testRemoveListenerValidAddedListenerAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidAddedListenerAfterShutdown", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        mgr.shutdown();

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * With no hosts configured, connect fails with SplkObjectNotFoundException rather than
     * SplkConnectException.
     */
    public void testConnectNoServices() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnectNoServices", connImpl);

        try {
            mgr.connect();
            fail("connect() no services did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // correct path
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        // With no hosts there is nothing to retry, so the manager must not enter recovery.
        assertEquals(false, mgr.isInRecovery());

        // connected host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * One configured host that connect cannot reach; the expected exception and recovery state
     * differ from the no-host case.
     */
    public void testConnect1InvalidServices() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect1InvalidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        connImpl.setHosts(hosts);

        try {
            mgr.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        // A failed attempt against configured hosts puts the manager into recovery, unlike the
        // no-host case.
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * Every configured host fails, so connect still ends in SplkConnectException and no host is
     * recorded.
     */
    public void testConnect2InvalidServices() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect2InvalidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        hosts.add("me");
        connImpl.setHosts(hosts);

        try {
            mgr.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * The recovery interval is cut to 10 so a short sleep can outlast it.
     */
    public void testConnect2InvalidServicesEvenAfterRecoveryTime() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect2InvalidServicesEvenAfterRecoveryTime", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        hosts.add("me");
        connImpl.setHosts(hosts);
        mgr.setRecoveryInterval(10);

        try {
            mgr.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());

        sleepForPeriod(15); // wait past the recovery interval

        // connection state
        assertEquals(false, mgr.isConnected());
        // The hosts are still unreachable after the interval, so the manager must remain
        // disconnected and in recovery.
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

	/**
	 * Connect to one valid host on the default connection policy.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1ValidServices() throws Exception {
		// Only the host passed to setSuccessfulConnectHost is expected to accept, and every other
		// listed host fails. With none set, all hosts fail, which the three-invalid tests rely on.
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidServices", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		
		// These checks run straight after connect() with no wait. A first host that accepts must
		// therefore leave the manager connected by the time connect() returns.
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		// A positive time shows that an operation has taken place. The never-connected cases
		// expect exactly 0.
		assertTrue(0 < manager.getLastOperationTime());
	}
	
	/**
	 * Connect to one invalid and one valid host 
	 * on the default connection policy.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1InvalidAnd1ValidServices() throws Exception {
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1InvalidAnd1ValidServices", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server2");

		try {
			// With the default policy, connect() is expected to throw once server1 fails, even
			// though server2 would accept. Reaching server2 is left to recovery after the call has
			// returned.
			manager.connect();
			fail("connect() 1 invalid and 1 valid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		// The manager is expected to become connected to server2 only after connect() threw. That
		// is why the state is checked after the wait and not right after the exception.
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts 
	 * on the default connection policy.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServices() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			// Returning early counts as a pass. With functional tests off, this scenario is not
			// checked at all.
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServices", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");

		try {
			// Two failing hosts sit ahead of server3, so recovery must get past both within the
			// connect wait before the checks below.
			manager.connect();
			fail("connect() 2 invalid and 1 valid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server3", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts with try all is true. 
	 * 
	 * on the default connection policy.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServicesTryAllTrue() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServicesTryAllTrue", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");
		manager.setTryAllServices(true);
		
		try {
			// With tryAllServices on, connect() is expected to move past server1 and server2 and
			// succeed on server3 without throwing.
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 2 invalid and 1 valid service try all true throw SplkConnectException");
		}

		// There is no wait before these checks, so the connection must already be in place when
		// connect() returns.
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server3", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts with recovery disabled. 
	 * 
	 * on the default connection policy.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServicesRecoveryDisabled() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServicesRecoveryDisabled", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");
		manager.setRecoveryEnabled(false);
		
		try {
			manager.connect();
			// With recovery disabled, the first failure is final. The exception is expected, and
			// server3 is never reached afterwards.
			fail("connect() 2 invalid and 1 valid service recovery disabled did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- short wait 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

		// Only a short wait is used because nothing retries in the background. The host stays
		// empty and the time stays 0, which are the never-connected values.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// When no connection exists, getHost() is expected to return an empty string rather than
		// null.
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Connect to three invalid hosts, then one of them becomes valid and the test
	 * waits for the recovery.
	 * 
	 * on the default connection policy.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect3InvalidServiceThan1Valid() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect3InvalidServiceThan1Valid", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);

		// A short recovery interval makes retries frequent enough for a newly accepting host to be
		// picked up within the waits below.
		manager.setRecoveryInterval(20);
		
		try {
			manager.connect();
			fail("connect() 3 invalid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		// The short wait is enough here because only the recovery state is checked. The connection
		// itself is awaited after server3 starts accepting.
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
	
		assertFalse(manager.isConnected());
		// All three hosts fail, so the manager stays in recovery instead of giving up, and it has
		// recorded no operation yet.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		
		// server3 starts accepting while recovery is already running. The next retry is expected
		// to connect to it without another connect() call.
		connImpl.setSuccessfulConnectHost("server3");
		
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server3", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to three invalid hosts, waits for a while and disables recovery.
	 * 
	 * on the default connection policy.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect3InvalidServiceThanDisableRecovery() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect3InvalidServiceThanDisableRecovery", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);

		manager.setRecoveryInterval(20);
		
		try {
			manager.connect();
			fail("connect() 3 invalid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
	
		// After the full connect wait, with every host still failing, recovery is still active and
		// no operation time has been recorded.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		
		// Turning recovery off while it is running is expected to stop it within the short wait.
		// This leaves the manager disconnected and out of recovery.
		manager.setRecoveryEnabled(false);
		
		//--- short wait 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	//---------------------------  LastPlusOneConnectionPolicy tests  ---------------------------

	/**
	 * Connecting to one valid service with the connection policy set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1ValidServiceLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		
		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}
	
	/**
	 * Connect to one invalid and one valid host with the connection policy set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1InvalidAnd1ValidServiceLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1InvalidAnd1ValidServiceLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server2");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		
		try {
			manager.connect();
			// LastPlusOne does not change how the first call ends. connect() still throws when
			// server1 fails, and server2 is reached only afterwards.
			fail("connect() 1 invalid and 1 valid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts with the connection policy set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServiceLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServiceLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		
		try {
			manager.connect();
			fail("connect() 2 invalid and 1 valid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server3", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts with try all is true with the connection policy set 
	 * to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServiceTryAllTrueLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServiceTryAllTrueLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		// Combined with LastPlusOne, tryAllServices still keeps connect() from throwing when only
		// server3 accepts.
		manager.setTryAllServices(true);
		
		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 2 invalid and 1 valid service try all true throw SplkConnectException");
		}

		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server3", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to two invalid and one valid hosts with recovery disabled with the connection policy set 
	 * to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect2InvalidAnd1ValidServiceRecoveryDisabledLastPlusOneConnectionPolicy() throws Exception {

		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect2InvalidAnd1ValidServiceRecoveryDisabledLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server3");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setRecoveryEnabled(false);
		
		try {
			manager.connect();
			fail("connect() 2 invalid and 1 valid service recovery disabled did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		// Even under LastPlusOne, disabling recovery means server3 is never reached after the
		// first failure.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Connect to three invalid hosts, then one of them becomes valid and the test
	 * waits for the recovery. The connection policy is set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect3InvalidServiceThan1ValidLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect3InvalidServiceThan1ValidLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setRecoveryInterval(20);
		
		try {
			manager.connect();
			fail("connect() 3 invalid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
	
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		
		// Under LastPlusOne, recovery is expected to find server2 even though it sits between two
		// hosts that keep failing.
		connImpl.setSuccessfulConnectHost("server2");
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to three invalid hosts, waits for a while and disables recovery.
	 * The connection policy is set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect3InvalidServiceThanDisableRecoveryLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect3InvalidServiceThanDisableRecoveryLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		hosts.add("server3");
		connImpl.setHosts(hosts);
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setRecoveryInterval(20);
		
		try {
			manager.connect();
			fail("connect() 3 invalid service did not throw SplkConnectException");
		} catch (SplkConnectException ex) {}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
	
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		
		manager.setRecoveryEnabled(false);
		
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	//---------------------------  Connect, Disconnect, Reconnect tests  ---------------------------

	/**
	 * Connect to one valid host then it is disconnected, finally reconnected.
	 * The connection policy is set to LastPlusOne
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1ValidServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		
		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
		
		try {
			manager.disconnect();
		} catch (SplkConnectException ex) {
			fail("disconnect() 1 valid service throw SplkConnectException");
		}
		
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// disconnect() clears the host but leaves the last operation time above 0. A manager that
		// never connected reports exactly 0 instead.
		assertTrue(0 < manager.getLastOperationTime());

		try {
			// The same manager must accept a second connect() after an explicit disconnect() and
			// reach server1 again.
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 valid service 2nd time throw SplkConnectException");
		}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Connect to one invalid and one valid hosts with try all is true then it is
	 * disconnected, finally reconnected. The connection policy is set to LastPlusOne.
	 * 
	 * This is a long functional test.
	 * 
	 * @throws Exception when the test fails. 
	 */
	public void testConnect1InvalidAnd1ValidServiceTryAllServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy() throws Exception {
		
		//--- run only when functional tests are enabled
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1InvalidAnd1ValidServiceTryAllServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy", connImpl);
		
		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server2");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setTryAllServices(true);

		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
		
		try {
			manager.disconnect();
		} catch (SplkConnectException ex) {
			fail("disconnect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		
		// After disconnect() the manager is expected to leave recovery as well, rather than start
		// retrying the hosts.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
		
		// This is the same host as before, so the second connect() is expected to succeed again on
		// server2 without throwing.
		connImpl.setSuccessfulConnectHost("server2");

		try {
			manager.connect();
		} catch (SplkConnectException ex) {
			fail("connect() 1 invalid and 1 valid service 2nd time throw SplkConnectException");
		}
		
		//--- wait before checking the state 
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test connect to two server hosts which uses LastPlusOne connection policy. (with tryAllServices true)
	 * @throws Exception
	 */
	public void testConnect1InvalidAnd1ValidServiceTryAllServiceAfterConnectAndDisconnectService1ValidLastPlusOneConnectionPolicy()
	                  throws Exception {

	    // Unless the environment enables functional tests, this test returns at once and passes
	    // without checking anything. The tests that never need a connection have no such guard.
	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		// The stub connects only to the host given to setSuccessfulConnectHost. Every other listed
		// host fails, and with none set, all hosts fail.
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1InvalidAnd1ValidServiceTryAllServiceAfterConnectAndDisconnectService1ValidLastPlusOneConnectionPolicy", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server2");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		// With this flag set, a failing host does not make connect throw. The manager goes on to
		// the other hosts in the list.
		manager.setTryAllServices(true);

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		// The assertions below read state set by the connect, so the wait has to cover it. Its
		// length comes from the conn.manager.connect.wait setting, with "300" as the default.
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// Only server2 can succeed, so the manager must have passed over server1 without throwing.
		assertEquals("server2", manager.getHost());
		// The time starts at 0, so a positive value shows the connect was recorded.
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// After disconnect the host reads as an empty string, not null.
		assertEquals("", manager.getHost());
		// The time recorded before the disconnect stays positive after it.
		assertTrue(0 < manager.getLastOperationTime());

		// After the first connect settled on server2, only server1 can succeed now. The second
		// connect must still reach it, so the search cannot stop after the last host it used.
		connImpl.setSuccessfulConnectHost("server1");

		// connect 2nd time
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service 2nd time throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test connect to two server hosts which uses LastPlusOne connection policy. (with tryAllServices true)
	 * @throws Exception
	 */
	public void testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy()
	 			  throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectLastPlusOneConnectionPolicy", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setTryAllServices(true);

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// The same host stays valid, so after a disconnect the second connect must return to
		// server1.
		connImpl.setSuccessfulConnectHost("server1");

		// connect 2nd time
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service 2nd time throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test connect to two server hosts which uses LastPlusOne connection policy. (with tryAllServices true)
	 * @throws Exception
	 */
	public void testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectService1ValidLastPlusOneConnectionPolicy()
	               throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectService1ValidLastPlusOneConnectionPolicy", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setTryAllServices(true);

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// Only server2 succeeds now. With all services tried, the second connect must find it even
		// though server1 was the last host used.
		connImpl.setSuccessfulConnectHost("server2");

		// connect 2nd time
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service 2nd time throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server2", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test connect to two server hosts which uses LastPlusOne connection policy. (with tryAllServices true)
	 * @throws Exception
	 */
	public void testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectServiceNoValidLastPlusOneConnectionPolicy()
	               throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidAnd1InvalidServiceTryAllServiceAfterConnectAndDisconnectServiceNoValidLastPlusOneConnectionPolicy", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");
		manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
		manager.setTryAllServices(true);

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 invalid and 1 valid service throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// server4 is not in the host list, so no host can succeed. This drives a manager that was
		// once connected into recovery.
		connImpl.setSuccessfulConnectHost("server4");

		// connect, since there are no more valid services it should throw exception
		try {
			manager.connect();
			// Reaching this line means connect reported success with no reachable host.
			fail("connect() no valid service did not throw SplkConnectException");
		}
		catch (SplkConnectException e) {
		}
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A failed connect keeps the time from the earlier successful operations. In the recovery
		// test the time stays 0 because nothing there ever succeeded.
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test connect to a single valid server host after shutdown was called.
	 * @throws Exception
	 */
	public void testConnect1ValidServiceAfterShutdown() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceAfterShutdown", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// Shutdown before any connect must not stop a later connect from succeeding.
		manager.shutdown();

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * In disconnected state (isConnected false) no services defined.
	 * @throws Exception
	 */
	public void testDisconnectNoServices() throws Exception {

		// There is no functional-test guard here, so this test runs in every environment.
		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnectNoServices", connImpl);

		// no services, it should not throw an exception
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() no service throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// Disconnect with nothing connected counts as no operation: no exception, the host stays
		// empty and the time stays 0.
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * In disconnected state (isConnected false) 1 invalid service available (not valid because it is not connected).
	 * @throws Exception
	 */
	public void testDisconnect1InvalidServicesNotConnected() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1InvalidServicesNotConnected", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		//valid host is not defined, so server1 is invalid

		// 1 invalid services
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 invalid service not connected throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A listed host that never connected is not disconnected either, so all state stays at its
		// initial values.
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * In disconnected state (isConnected false) 1 valid service available (valid, but it is not connected).
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesNotConnected() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesNotConnected", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// 1 valid service, not connected
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service not connected throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A valid host that was never connected is handled the same as having no host at all.
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * In connected state (isConnected true) 1 valid service available (valid, and it is connected).
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesConnected() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesConnected", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service connected throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A completed disconnect clears the host but keeps the operation time positive.
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * In connected state (isConnected true) 1 valid service available (valid, and it is connected).
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesConnectedKeepAliveTrue() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesConnectedKeepAliveTrue", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// set keep alive
		manager.setKeepConnectionAlive(true); // keep alive flag, do not disconnect

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service connected keepalive true throw SplkConnectException");
		}
		// With keep-alive set, disconnect returns without error and leaves the connection and host
		// in place.
		assertTrue(manager.isConnected()); // because the keep alive flag is set
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * In connected state (isConnected true) 1 valid service available - valid and is connected.
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesConnectedKeepAliveTrueThanFalse() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesConnectedKeepAliveTrueThanFalse", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// set keep alive
		manager.setKeepConnectionAlive(true); // keep alive flag, do not disconnect

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service connected keepalive true throw SplkConnectException");
		}
		assertTrue(manager.isConnected()); // because the keep alive flag is set
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// To make the disconnect() to work we are changing the keep alive to false
		manager.setKeepConnectionAlive(false);

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service connected keepalive false throw SplkConnectException");
		}
		// Once keep-alive is cleared, the same disconnect call closes the connection and clears
		// the host.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// The operation time stays positive through both the kept-alive and the real disconnect.
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Failing connection and disconnect during recovery.
	 * In recovery state (isConnected false) 2 invalid services available.
	 * @throws Exception
	 */
	public void testDisconnect2InvalidServicesDuringRecovery() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect2InvalidServicesDuringRecovery", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		hosts.add("server2");
		connImpl.setHosts(hosts);
		// servers are invalid, for this test no valid host is defined (i.e. neither server1 nor server2 is valid)

		// connect must be failing
		try {
			manager.connect();
			// Reaching this line means connect reported success although every host fails.
			fail("connect() 2 invalid service did not throw SplkConnectException");
		}
		catch (SplkConnectException e) {
		}
		assertFalse(manager.isConnected());
		// With neither host able to succeed, connect throws and the manager stays unconnected but
		// in recovery.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// The failed connect leaves the operation time at 0, so only a successful operation sets
		// it.
		assertEquals(0L, manager.getLastOperationTime());

		// disconnect
		try {
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 2 invalid service in recovery throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		// Disconnect ends recovery even though no host ever connected, and it must not throw.
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Failing disconnect (in connected state) 1 valid service available - valid and is connected.
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesConnectedDisconnectFails() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesConnectedDisconnectFails", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		// From here on the stub reports every disconnect as failed.
		connImpl.setIsSuccessfulDisconnect(false); // disconnect fails now, for the test

		// disconnect must be failing
		try {
			manager.disconnect();
			// Reaching this line means disconnect hid the stub's failure.
			fail("disconnect() 1 valid service connected did not throw SplkConnectException");
		}
		catch (SplkConnectException e) {
		}
		// A failed disconnect throws but leaves the connected state, the host and the operation
		// time unchanged.
		assertTrue(manager.isConnected()); // because the disconnect failed
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * In connected state (isConnected true) 1 valid service available (valid, and it is connected) but shutdown was called.
	 * @throws Exception
	 */
	public void testDisconnect1ValidServicesConnectedAfterShutdown() throws Exception {

	    if (!SetupTestEnvironment.isDoFunctionalTest()) {
	        return;
	    }

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDisconnect1ValidServicesConnectedAfterShutdown", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		connImpl.setSuccessfulConnectHost("server1");

		// connect
		try {
			manager.connect();
		}
		catch (SplkConnectException e) {
			fail("connect() 1 valid service throw SplkConnectException");
		}
		sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); //wait for the connect
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("server1", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());

		manager.shutdown();

		// disconnect
		try {
			// Even after shutdown, disconnect on a connected manager must succeed and clear both
			// host and connection state.
			manager.disconnect();
		}
		catch (SplkConnectException e) {
			fail("disconnect() 1 valid service connected throw SplkConnectException");
		}
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertTrue(0 < manager.getLastOperationTime());
	}

	/**
	 * Test doRecovery with status true.
	 * No services defined.
	 * @throws Exception
	 */
	public void testDoRecoveryTrueNoServices() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDoRecoveryTrueNoServices", connImpl);

		// With no hosts, doRecovery neither connects nor leaves the manager in recovery, and the
		// time stays 0.
		manager.doRecovery(true);

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Test doRecovery with status false.
	 * No services defined.
	 * @throws Exception
	 */
	public void testDoRecoveryFalseNoServices() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDoRecoveryFalseNoServices", connImpl);

		// The false flag gives the same idle state as true when no hosts are defined.
		manager.doRecovery(false);

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Test doRecovery with status true.
	 * 1 invalid service defined.
	 * @throws Exception
	 */
	public void testDoRecoveryTrue1InvalidServices() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1InvalidServices", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		// server1 is not successful
		// so the host is invalid

		manager.doRecovery(true);

		// doRecovery with a host that cannot succeed must not throw or leave the manager in
		// recovery.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

	/**
	 * Test doRecovery with status false.
	 * 1 invalid service defined.
	 * @throws Exception
	 */
	public void testDoRecoveryFalse1InvalidServices() throws Exception {

		MyConnectionImplementer connImpl = new MyConnectionImplementer();
		ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1InvalidServices", connImpl);

		List<String> hosts = new ArrayList<String>();
		hosts.add("server1");
		connImpl.setHosts(hosts);
		// server1 is not successful
		// so the host is invalid

		manager.doRecovery(false);

		// This matches the result with true: the flag makes no difference when no host can
		// succeed.
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
	}

    /**
     * Without a prior connect, doRecovery(true) must leave every field at its initial value: not
     * connected, not in recovery, empty host and a last operation time of 0.
     */
    public void testDoRecoveryTrue1ValidServices() throws Exception {
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServices", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // do recovery without ever having connected
        manager.doRecovery(true);
        // confirm state (unchanged)
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        // A last operation time of 0 marks a manager that has never done anything; every test that
        // connects expects a positive value from then on, even after a failed recovery or a
        // disconnect.
        assertEquals(0, manager.getLastOperationTime());
    }

    /**
     * Same as the test above with doRecovery(false): the flag makes no difference before the first
     * connect.
     */
    public void testDoRecoveryFalse1ValidServices() throws Exception {
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServices", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // do recovery without ever having connected
        manager.doRecovery(false);
        // confirm state (unchanged)
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            // Returning here makes the test pass without asserting anything when functional
            // testing is off.
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            // Connect is followed by the "conn.manager.connect.wait" period, the longer of the two
            // waits used here ("300" against "40"), so the attempt has time to complete before the
            // checks.
            manager.connect();
        }
        catch(SplkConnectException e) {
            // Only SplkConnectException becomes a failure with a message; any other exception
            // leaves through "throws Exception" and reports as a JUnit error.
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // Only the sign of the last operation time is checked, never its value, so these checks
        // hold whatever clock unit it uses.
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        // With server1 still accepting, recovery must end back on server1 and out of recovery
        // after the wait.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery
        manager.doRecovery(false);
        // confirm state (should not change)
        assertEquals(true, manager.isConnected());
        // doRecovery(false) on a live connection must change nothing, and no wait is needed to see
        // that.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectThenNoValidService", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to fail
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(false, manager.isConnected());
        // A recovery in which no host accepts leaves the manager disconnected, still in recovery
        // and with an empty host. It does not fall back to the old connection.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The last operation time survives the failed recovery rather than resetting to 0.
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectThenNoValidService", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(false);
        // wait for any connection attempt
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state (should not change)
        assertEquals(true, manager.isConnected());
        // Although server1 now refuses, doRecovery(false) must keep the existing connection. Only
        // the short "conn.manager.minimum.wait" is used because no attempt is expected.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        // List order matters to the policy tests: server1 is index 0 and server2 is index 1.
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // attempt to make a connection
        try {
            // The recovery interval of 10 set above lets recovery retry several times within one
            // connect wait. The second half of this test relies on that.
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(false, manager.isConnected());
        // The short wait lets these checks see recovery while every host still refuses, before
        // server2 is made to accept.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // now modify successfulConnectHost so that connect(host) for the second host will succeed
        connImpl.setSuccessfulConnectHost("server2");
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Server1 still refuses after the change, so server2 is the only host recovery can reach.
        // This result does not show where the default policy starts.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceLastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceLastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(false, manager.isConnected());
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // now modify successfulConnectHost so that connect(host) for the second host will succeed
        connImpl.setSuccessfulConnectHost("server2");
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state ( must be server 2 because last was server1, last plus one is server2 )
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Here server1 refuses anyway, so this ends on server2 just as the default-policy test
        // does. The next test, where every host accepts, is the one that separates the policies.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo1LastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo1LastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // Only server1 accepts for the first connect. It is swapped for the whole list before
        // recovery.
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Both hosts accept at this point, yet recovery must move to server2. The policy's start
        // index picks the host, not which host is available: last index 0, plus one, gives index
        // 1.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo2LastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo2LastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // Only server2 accepts, so the first connect can reach it only by moving past a refused
        // server1.
        connImpl.setSuccessfulConnectHost("server2");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // try all services so the connect reaches the second host
        manager.setTryAllServices(true);
        // attempt to make a connection
        try {
            // tryAllServices is on for this connect so it continues from server1 to server2. It is
            // switched off before recovery, so recovery makes a single attempt at the host the
            // policy picks.
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // turn off tryAllServices flag so that only one recovery attempt is tried
        manager.setTryAllServices(false);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // From server2 the next index is 1 + 1 = 2, past the end of the two-host list. Ending on
        // server1 means the index wraps to 0.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo1ZeroStartConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo1ZeroStartConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start at the first host
        manager.setConnectionPolicy(new ZeroStartConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // ZeroStart sends recovery back to index 0, which is the host it was already on. The short
        // wait is enough because the first attempt succeeds.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo2ZeroStartConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo2ZeroStartConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server2");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start at the first host
        manager.setConnectionPolicy(new ZeroStartConnectionPolicy());
        // try all services so the connect reaches the second host
        manager.setTryAllServices(true);
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // turn off tryAllServices flag so that only one recovery attempt is tried
        manager.setTryAllServices(false);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Recovery restarts at index 0 and lands on server1 even though server2 was the last host.
        // With LastPlusOne the same start gives server1 only through the wrap.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrueAfterConnectThenDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrueAfterConnectThenDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // confirm state
        assertEquals(false, manager.isConnected());
        // Disconnect clears the connected flag and the host but keeps the last operation time.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery (which will not run because only run when "connected")
        manager.doRecovery(true);
        // confirm state
        assertEquals(false, manager.isConnected());
        // Recovery runs only on a connected manager, so after disconnect even doRecovery(true)
        // changes nothing.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalseAfterConnectThenDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalseAfterConnectThenDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // confirm state
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery (which will not run because only run when "connected")
        manager.doRecovery(false);
        // confirm state
        assertEquals(false, manager.isConnected());
        // The same holds for doRecovery(false) after a disconnect.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // confirm state
        assertEquals(false, manager.isConnected());
        // No wait precedes these checks, so doRecovery(true) must already have dropped the
        // connection and entered recovery by the time it returns.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            // Disconnect is called while recovery is still active and no host accepts. It must not
            // throw in that state.
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 invalid service throw SplkConnectException");
        }
        // confirm state ( disconnect ends recovery )
        assertEquals(false, manager.isConnected());
        // Besides ending recovery, disconnect leaves the host empty and the last operation time
        // positive, as it does after a normal connection.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }
    public void testDoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception
    {
        // Timing-dependent tests return early, and so pass without checking anything, unless
        // functional testing is switched on.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect records a positive last operation time.
        assertTrue(0 < manager.getLastOperationTime());

        // From here on connect attempts cannot succeed, so any reconnect the manager tried would
        // leave it disconnected.
        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        manager.doRecovery(false);

        // The state matches the asserts before doRecovery(false), so that call neither dropped nor
        // replaced the live connection, even though no host could be reached any more.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        try {
            manager.disconnect();
        }
        catch (SplkConnectException e) {
            fail("disconnect() 1 invalid service throw SplkConnectException");
        }

        // Verify
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // disconnect() resets the host to an empty string, while getLastOperationTime() keeps its
        // earlier positive value.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Disabling recovery first turns doRecovery(true) into a plain disconnect: the manager
        // ends up disconnected and not in recovery.
        manager.setRecoveryEnabled(false);
        manager.doRecovery(true);

        // Verify
        assertFalse(manager.isConnected());
        // These are checked with no wait, so the disconnect has completed by the time
        // doRecovery(true) returns.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        manager.setRecoveryEnabled(false);
        // With recovery disabled, doRecovery(false) leaves the connection untouched, the same as
        // with recovery enabled.
        manager.doRecovery(false);

        // Verify
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        // doRecovery(true) drops the working connection; since no host can connect now, the
        // manager stays disconnected and in recovery.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The shorter minimum wait is enough here because only the disconnect is awaited, not a
        // new connection.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Turning recovery off ends a recovery in progress; the asserts below run without a wait,
        // so this takes effect before setRecoveryEnabled returns.
        manager.setRecoveryEnabled(false);

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        manager.doRecovery(false);

        // Let the things happen.
        // Even the service is invalid now this connection will be preserved.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Disabling recovery does not touch an existing connection either.
        manager.setRecoveryEnabled(false);

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * A connect() that fails still leaves the manager in recovery, and a later doRecovery() starts
     * a fresh attempt that picks up the host that has become valid.
     */
    public void testDoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        // No successful host is set yet, so the first connect() must fail with
        // SplkConnectException.
        connImpl.setHosts(hosts);

        // Set the interval high in order to prevent the recovery coming before doRecovery() will not be called.
        manager.setRecoveryInterval(30000);

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e) {
            // Expected exception.
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // Zero means no operation has succeeded yet; the later asserts expect a positive value
        // once a connect succeeds.
        assertEquals(0, manager.getLastOperationTime());

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // With the 30000 interval the scheduled retry cannot come within the connect wait, so the
        // connection asserted below comes from this doRecovery() call.
        connImpl.setSuccessfulConnectHost("server1");       // One valid service.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * Same as the test above but with doRecovery(false): while disconnected the flag makes no
     * difference and the retry still connects.
     */
    public void testDoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // Set the interval high in order to prevent the recovery coming before doRecovery() will not be called.
        manager.setRecoveryInterval(30000);

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e) {
            // Expected exception.
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        connImpl.setSuccessfulConnectHost("server1");       // One valid service.
        manager.doRecovery(false);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * A failing disconnect of the old connection does not block recovery: doRecovery(true) moves
     * to server2, the only host that accepts connections now.
     */
    public void testDoRecoveryTrue2ValidServicesAfterConnectDisconnectFails() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectDisconnectFails", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // Both settings come after the first connect so that it goes to server1 as asserted above;
        // they only affect the recovery below.
        connImpl.setSuccessfulConnectHost("server2");
        connImpl.setIsSuccessfulDisconnect(false);

        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * doRecovery(false) keeps server1 although server2 is available and a disconnect would fail,
     * so no switch happens and the short wait is enough.
     */
    public void testDoRecoveryFalse2ValidServicesAfterConnectDisconnectFails() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse2ValidServicesAfterConnectDisconnectFails", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        connImpl.setSuccessfulConnectHost("server2");
        connImpl.setIsSuccessfulDisconnect(false);

        manager.doRecovery(false);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectShutdown() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectShutdown", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // After shutdown() the disconnect requested by doRecovery cannot be started, yet the
        // manager afterwards reports itself disconnected and not in recovery.
        manager.shutdown();
        manager.doRecovery(true);

        // Let the things happen - there should be disconnecting attempt but it cannot be initiated, because it is shut down.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());        // Connection is removed and preserve is ignored.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectShutdown() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectShutdown", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        manager.shutdown();
        // The end state is the same as with doRecovery(true): once shut down, the flag makes no
        // difference.
        manager.doRecovery(false);

        // Let the things happen - there should be disconnecting attempt but it cannot be initiated, because it is shut down.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // With keep-alive set, doRecovery(true) keeps the existing connection to server1 as long
        // as that host still accepts connections.
        manager.setKeepConnectionAlive(true);

        // Do recovery with isConnectionProblem true.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        // KeepConnectionAlive = true, there should be the same connection as before.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // Keep-alive is set exactly as in the test above; the only difference is the invalid host
        // below, which makes the manager drop the connection and enter recovery anyway.
        manager.setKeepConnectionAlive(true);

        // Make the hostname changing to invalid
        connImpl.setSuccessfulConnectHost("");

        // Do recovery with isConnectionProblem true.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // Service becomes invalid KeepConnectionAlive does not care = disconnected and in recovery.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * This test and the next run without the functional-test guard and without waits, because no
     * connect() happens and the outcome is checked right after the call.
     */
    public void testDoRecoveryDiffConn1ValidServices() throws Exception
    {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryDiffConn1ValidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // Do recovery with diff connection (there was no connect before this call).
        manager.doRecovery(new Object());

        // A connection object the manager does not hold is ignored: no state changes and the last
        // operation time stays zero.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoveryNullConn1ValidServices() throws Exception
    {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryNullConn1ValidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // Do recovery with null connection (there was no connect before this call).
        manager.doRecovery(null);

        // A null connection is accepted without an exception and, like an unknown object, changes
        // nothing.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoverySameConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoverySameConn1ValidServicesAfterConnect", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The current connection is captured so the recovery below can be given exactly this
        // object and the result compared against it.
        Object origConn = connImpl.internalGetConnection();

        // Do recovery with the same connection as for the connect().
        manager.doRecovery(origConn);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The connection object differs from the captured one, so passing the current connection
        // made the manager reconnect, even though it ended up on the same host.
        assertFalse(origConn.equals(connImpl.internalGetConnection()));
    }

    public void testDoRecoveryDiffConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testDoRecoveryDiffConn1ValidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // Connect state is only asserted after waiting for the period named
        // conn.manager.connect.wait, with "300" passed as its fallback value.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect sets a positive last operation time. A manager that never connected
        // keeps 0.
        assertTrue(0L < manager.getLastOperationTime());

        // Keep the live connection so the test can check afterwards that recovery did not replace
        // it.
        Object origConn = connImpl.internalGetConnection();
        Object conn     = new Object();
        // This object is not the manager's current connection, so recovery for it is expected to
        // be ignored.
        manager.doRecovery(conn);
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
        // The connection must be the same as before, which shows that a recovery request for an
        // unrelated connection leaves a healthy link untouched.
        assertTrue(origConn.equals(connImpl.internalGetConnection()));
    }

    public void testDoRecoveryNullConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testDoRecoveryNullConn1ValidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        Object origConn = connImpl.internalGetConnection();
        // A null connection must be ignored in the same way as an unrelated one.
        Object conn     = null;
        manager.doRecovery(conn);
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
        assertTrue(origConn.equals(connImpl.internalGetConnection()));
    }

    public void testShutdownNoServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdownNoServices", connImpl);

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // A manager with no host reports an empty string, not null.
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1InvalidServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1InvalidServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1ValidServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1ValidServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1InvalidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1InvalidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        try
        {
            manager.connect();
            // Reaching fail means connect returned normally. The expected SplkConnectException is
            // swallowed by the empty catch below.
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        // A failed connect leaves the manager in recovery rather than simply disconnected.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        // Shutdown must also end recovery mode, not only an open connection.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1ConnectedServicest() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1ConnectedServicest", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // After shutdown the host is cleared, but the last operation time keeps its positive value
        // from the earlier connect.
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdownTwiceAfter1ConnectedServices() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdownTwiceAfter1ConnectedServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A second shutdown must leave exactly the same state as the first one.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DisconnectedServices() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DisconnectedServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        try
        {
            // An explicit disconnect clears the host but does not start recovery.
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DoRecoveryTrueService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DoRecoveryTrueService", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // With no successful host configured, every later reconnect attempt fails.
        connImpl.setSuccessfulConnectHost("");
        // doRecovery(true) drops the connection and enters recovery. The state is asserted without
        // a sleep, so the switch must already be visible when the call returns.
        manager.doRecovery(true);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DoRecoveryFalseService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DoRecoveryFalseService", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");
        // doRecovery(false) must leave a working connection alone, even though a reconnect would
        // now fail.
        manager.doRecovery(false);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testAddListenerBeforeConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // Extra 50 wait so the listener notification, which may arrive after the connected state
        // is visible, is queued before it is counted.
        this.sleepForPeriod(50);
        // One successful connect yields exactly one up event carrying the connected host.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testAddListenerAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Waits for the period named conn.manager.minimum.wait, with "40" passed as its fallback
        // value.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // A listener added after the connect gets no replay of the current state.
        assertEquals(0, myListener.size());
    }

    public void testAddListenerBeforeInvalidConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeInvalidConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // A failed connect produces no down event, so the listener stays empty.
        assertEquals(0, myListener.size());
    }

    public void testAddListenerAfterInvalidConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterInvalidConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertEquals(0, myListener.size());
    }

    public void testAddListenerBeforeInvalidConnectThatRecover() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeInvalidConnectThatRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // A recovery interval of 20, below the default minimum wait of 40, lets background retries
        // run several times during the waits that follow.
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // While every retry keeps failing, still no event is sent.
        assertEquals(0, myListener.size());

        // The next background retry now succeeds. No further connect call is made; recovery alone
        // must reconnect within the connect wait.
        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A recovery that succeeds sends exactly one up event, just like a direct connect.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testAddListenerAfterInvalidConnectThatRecover() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterInvalidConnectThatRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        // The listener is registered while recovery is already running.
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertEquals(0, myListener.size());

        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A listener added during recovery still receives the up event when recovery succeeds.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test verifies that a call to ConnectionManager::addListener()
     * on a newly constructed connection manager that has not been connected
     * succeeds, and that a following disconnect fires no event.
     */
    public void testAddListenerBeforeDisconnectWhenNotConnected() throws Exception {
        // With functional tests turned off, the test returns at once and passes without checking
        // anything.
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDisconnectWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        // Only "server1" is set to accept a connection. Tests that skip this call make connect()
        // fail.
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() non connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // A manager that was never connected reports no host and an operation time of 0, even
        // after disconnect().
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // This waits before asserting that no event arrived, so a late notification would still be
        // counted.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // disconnect() on a manager that was never connected fires no event.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that adding a connection listener to
     * a newly constructed connection works, and triggers a fire
     * message when the connection is disconnected.
     */
    public void testAddListenerBeforeDisconnectWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDisconnectWhenConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // This waits for the connection to come up before its state is checked.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect records a nonzero operation time.
        assertTrue(0 < manager.getLastOperationTime());

        // The event count is checked only after a further wait, so the up event has had time to
        // reach the listener.
        sleepForPeriod(50);   // let the listener receive the event

        // Exactly one event, the up from connect(). Reading it with front() empties the queue, so
        // the next count covers only the disconnect.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // After disconnect the host reads "" but the last operation time stays above 0. Only a
        // manager that was never connected reports 0.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the event

        // The earlier up event was consumed by front(), so this single event is the down from
        // disconnect().
        assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        // The down event still names "server1" even though getHost() already returns "".
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that adding a connection listener to
     * a connection manager after a disconnect works as expected, and
     * that the listener receives no event.
     */
    public void testAddListenerAfterDisconnectWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDisconnectWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() non connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // An early disconnect() leaves the initial state untouched.
        assertEquals(0, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The listener is added after the disconnect, and no earlier state change is replayed to
        // it.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that adding a connection listener to
     * a connection manager after a disconnect works as expected.
     */
    public void testAddListenerAfterDisconnectWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDisconnectWhenConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The operation time stays above 0 after the disconnect, unlike a manager that was never
        // connected.
        assertTrue(0 < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The earlier up and down events are not replayed to a listener added after them.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a connection manager
     * that was never connected changes nothing and fires no event to a
     * listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // we are not started, timing loop should not be active
        manager.doRecovery(true);

        // doRecovery(true) on a manager that was never connected leaves every value at its initial
        // state.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a connected manager
     * runs a single recovery cycle, firing a down and then an up event
     * to a listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the event

        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // The manager is connected again after one minimum wait, so both the down and the up must
        // happen within that wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the events

        // Two events in firing order, down first and then up; front() returns the oldest first.
        assertEquals(2, myListener.size());
        status = myListener.front();   ///< for the down action from the doRecovery()
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
        status = myListener.front();   ///< for the up action from the doRecovery()
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that doRecovery(false) on a connection manager
     * that was never connected changes nothing and fires no event to a
     * listener added before.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // we are not started, timing loop should not be active
        manager.doRecovery(false);

        // doRecovery(false) on a manager that was never connected also leaves every value at its
        // initial state.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(false) on a connected manager
     * leaves it connected and fires no further event to a listener
     * added before.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the event

        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        manager.doRecovery(false);

        // Unlike doRecovery(true), doRecovery(false) on a connected manager neither reconnects nor
        // fires events.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // The up event was already consumed by front(), so any count here comes from
        // doRecovery(false) alone.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a manager that is in
     * recovery after a failed connect keeps it in recovery and fires no
     * event to a listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        // No successful host is set, so connect() must fail and leave the manager in recovery.
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
            // fail() throws an AssertionFailedError, not a SplkConnectException, so the empty
            // catch below does not swallow it. Only the expected connect failure is swallowed.
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // After the failed connect there is no host and the time is still 0. No event fires
        // because the manager was never up.
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // doRecovery(true) while the manager is in recovery and was never up fires no down event
        // and does not leave recovery.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that a manager in recovery after a failed connect
     * stays in recovery after doRecovery(true), and recovers with a single
     * up event once the host becomes reachable.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenInvalidConnectedThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenInvalidConnectedThenRecover", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Shortened before connect() so the recovery loop retries soon after the host becomes
        // valid. The later wait of 50 spans two intervals of 25.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        // The forced recovery does not end recovery while no host accepts a connection.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());

        // No new connect() call is made; the recovery loop that is already running has to pick up
        // the valid host on a later attempt.
        connImpl.setSuccessfulConnectHost("server1");   // now its a valid connection
        sleepForPeriod(50);   ///< for the recover

        // should be out of recovery mode now...
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Only an up event arrives. The manager was never up before, so recovery fires no down.
        assertEquals(1, myListener.size());   ///< the rec up message
        MyConnectionStatusListener.Status status = myListener.front();   ///< for the up action from the recovery
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that a manager in recovery after a failed connect
     * stays in recovery after doRecovery(false), and recovers with a single
     * up event once the host becomes reachable.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Shortened before connect() so the recovery loop retries within the connect wait after
        // the host becomes valid.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // This waits before asserting that the failed connect fired nothing.
        sleepForPeriod(50);   // give the listener time to receive any event

        assertEquals(0, myListener.size());

        manager.doRecovery(false);

        sleepForPeriod(50);

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        // The manager stays in recovery while no host accepts a connection.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());

        connImpl.setSuccessfulConnectHost("server1");   // now its a valid connection
        // The longer connect wait is used here, not 50, to give the recovery loop time to reach
        // the now valid host.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); ///< for the recover

        // should be out of recovery mode now...
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Only an up event arrives, with no down before it, since the manager was never up.
        assertEquals(1, myListener.size());   ///< the rec up message
        MyConnectionStatusListener.Status status = myListener.front();   ///< for the up action from the recovery
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that a listener added to a connection manager
     * that is still in recovery receives no event.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDoRecoveryTrueWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // No listener is attached yet, so any events from the failed connect and the forced
        // recovery are lost to the test.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // Gives the restarted recovery loop time to start before its state is checked.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));   ///< for the recover start-up

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // still in recovery, so no event is expected
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // The listener joins while the manager is still in recovery, so it receives neither
        // earlier events nor any new one.
        assertEquals(0, myListener.size());
    }
    
    public void testAddListenerAfterDoRecoveryTrueWhenInvalidConnectedThenRecover() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenInvalidConnectedThenRecover", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        // A short recovery interval is set so that retries fall within the sleeps used below.
        manager.setRecoveryInterval( 20 );
        
        try {
            // No host has been marked as successful yet, so connect() must fail. The assertions
            // below show that the failure puts the manager into recovery without setting a host.
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        // State right after the failed connect: not connected, in recovery, no host, no operation
        // time.
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        // The last operation time stays zero until a connection succeeds. Later checks only
        // require it to be positive, because its exact value is not known.
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - true
        manager.doRecovery( true );
        final int RECOVERY_SLEEP = 5;
        // A short fixed pause, separate from the configurable minimum wait used elsewhere. It only
        // gives the recovery call time to act before the state is checked.
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify is connected after the connect timeout period
        connImpl.setSuccessfulConnectHost( "server1" );
        // The wait must cover at least one recovery retry plus the connect itself. The default is
        // 300 and can be overridden through the conn.manager.connect.wait setting.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_3 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_3 = false;
        final String EXPECTED_HOST_3 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_3 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_3, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_3, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_3, manager.getHost() );
        // Only checks that a successful operation time was recorded, not its exact value.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_3 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }
    
    /**
     * doRecovery(false) while already in recovery, with the host never made reachable. The manager
     * stays in recovery, and a listener added later must receive nothing.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenInvalidConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenInvalidConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        manager.setRecoveryInterval( 20 );
        
        try {
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        sleepForPeriod( 15 );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * Same as the test above, except the host becomes reachable after the listener is added.
     * Recovery must still complete and deliver one up event even though doRecovery was called with
     * false.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenInvalidConnectedThenRecover() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenInvalidConnectedThenRecover", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        manager.setRecoveryInterval( 20 );
        
        try {
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify is connected after the connect timeout period
        connImpl.setSuccessfulConnectHost( "server1" );
        // A fixed 500 rather than the conn.manager.connect.wait setting, so this test does not
        // shorten if that setting is lowered.
        sleepForPeriod( 500 );
        final boolean EXPECTED_IS_CONNECTED_3 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_3 = false;
        final String EXPECTED_HOST_3 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_3 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_3, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_3, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_3, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_3 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }
    
    /**
     * doRecovery(true) on a manager that never connected must not start recovery. No host,
     * operation time or notification results from it.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        // doRecovery() - true
        manager.doRecovery( true );
        // The suffix 0 marks the state before any connect attempt; it should still equal a freshly
        // built manager.
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * A listener added after the connection is already up gets no catch-up event for the current
     * state. Notifications only report later changes.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // doRecovery() - true
        manager.doRecovery( true );
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_2 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        // Checked without a wait, because nothing after addListener should change the connection
        // state.
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    public void testAddListenerAfterDoRecoveryFalseWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        // A reachable host is configured but connect() is never called. The checks below show that
        // doRecovery(false) alone does not open a connection.
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications after a minimum wait time
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Same as the connected case above, but with doRecovery(false). The connection and its
     * operation time must survive the call unchanged.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        // A minimum wait gives any state change triggered by doRecovery(false) time to show before
        // the checks.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final boolean EXPECTED_IS_CONNECTED_2 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Shutdown of a manager that never connected is a no-op for listeners. No down event is sent
     * even though a listener is registered.
     */
    public void testAddListenerBeforeShutdownWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerBeforeShutdownWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // shutdown should not have a status of connected
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );

        // verify listener was not notified of event after a minimum wait time
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * Full cycle with one listener registered before connect: exactly one up event on connect,
     * then exactly one down event on shutdown, both naming server1.
     */
    public void testAddListenerBeforeShutdownWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerBeforeShutdownWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP_1 = true;
        assertEquals( EXPECTED_STATUS_IS_UP_1, status.isUp() );
        final String EXPECTED_STATUS_HOST_1 = "server1";
        assertEquals( EXPECTED_STATUS_HOST_1, status.getHost() );
        
        // A synchronous shutdown: the state checks that follow run without waiting.
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        // Unlike the host, the last operation time is not reset to zero by shutdown(), so it stays
        // positive.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        // Still exactly one event, because front() above already removed the up event. Only the
        // down event from shutdown() remains.
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        status = myListener.front();
        assertTrue( null != status );
        // Shutdown of a live connection reports down, and it reports it with the host that had
        // been connected. Meanwhile getHost() on the manager already returns the empty string.
        final boolean EXPECTED_STATUS_IS_UP_2 = false;
        assertEquals( EXPECTED_STATUS_IS_UP_2, status.isUp() );
        final String EXPECTED_STATUS_HOST_2 = "server1";
        assertEquals( EXPECTED_STATUS_HOST_2, status.getHost() );
    }
    
    /**
     * Shutdown before any connect leaves all state at its initial values. A listener added
     * afterwards must stay silent.
     */
    public void testAddListenerAfterShutdownWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterShutdownWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * After a connect and shutdown cycle, a newly added listener must not be told of either past
     * transition.
     */
    public void testAddListenerAfterShutdownWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterShutdownWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // shutdown
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        // The operation time recorded while connected remains after shutdown.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Only listeners registered at the time of a change are notified. The second listener, added
     * after the up event, must not receive it late.
     */
    public void testAddListener1BeforeConnectAnd1After() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListener1BeforeConnectAnd1After", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED = true;
        final boolean EXPECTED_IS_IN_RECOVERY = false;
        final String EXPECTED_HOST = "server1";
        final long EXPECTED_LAST_OPERATION_TIME = 0;
        assertEquals( EXPECTED_IS_CONNECTED, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME < manager.getLastOperationTime() );

        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
        
        // verify no event yet for the second listener
        assertEquals( 0, myListener2.size() );
        
        // add second listener
        try {
            manager.addListener( myListener2 );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener2) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications after a minimum wait time
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        // The minimum wait gives any late or replayed notification time to arrive before the
        // second listener's queue is checked.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener2.size() );
    }
    
    /**
     * Two listeners registered before connect must each receive the same single up event. Each
     * listener has its own queue, so the counts are independent.
     */
    public void testAddListener2BeforeConnect() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListener2BeforeConnect", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        try {
            manager.addListener( myListener2 );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener2) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED = true;
        final boolean EXPECTED_IS_IN_RECOVERY = false;
        final String EXPECTED_HOST = "server1";
        final long EXPECTED_LAST_OPERATION_TIME = 0;
        assertEquals( EXPECTED_IS_CONNECTED, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME < manager.getLastOperationTime() );

        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
        
        // verify second listener notified
        assertEquals( 1, myListener2.size() );
        // The same expected values as for the first listener apply, since both were notified of
        // the same transition.
        status = myListener2.front();
        assertTrue( null != status );
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }

    /**
     * A first connect that fails leaves the manager in recovery. Neither a listener added before
     * it nor one added during recovery receives any event while recovery keeps failing.
     */
    public void testAddListener1BeforeInvalidConnectAnd1After() throws Exception {
        // With functional tests disabled, the test returns at once and counts as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListener1BeforeInvalidConnectAnd1After", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        manager.setRecoveryInterval(20);

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            // No successful host is set, so the only host fails and connect() is expected to
            // throw.
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         // After a failed first connect, no host is recorded and the operation time stays 0. The
         // manager is already retrying.
         assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // A failed connect and failed recovery attempts produce no down event.
         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait","40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());
    }

    /**
     * The same as the test above, but recovery is then allowed to succeed. Both listeners get
     * exactly one up event, including the one added mid-recovery.
     */
    public void testAddListener1BeforeInvalidConnectAnd1AfterThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListener1BeforeInvalidConnectAnd1AfterThenRecover",
                connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        manager.setRecoveryInterval(20);

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // The interval is changed after a listener is added and before connect(), so the retries
        // run at 25.
        manager.setRecoveryInterval(25);

         try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         // Tell next connect to succeed
        connImpl.setSuccessfulConnectHost("server1");

        // Allow a recovery to succeed
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         // The host must have been reached by a recovery attempt, since connect() itself threw.
         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // Exactly one event: the earlier failures queued nothing, so this up event is the only
         // entry.
         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * tryAllServices is left at its setting from construction. connect() tries server1, fails and
     * throws, even though server2 would succeed. Recovery then reaches server2.
     */
    public void testAddListener2BeforeConnect2ndValidServiceTryAllFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         // Register two listeners against the connection manager.
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListener2BeforeConnect2ndValidServiceTryAllFalse",
                connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server2");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
            // The test requires connect() to throw here; moving on to the second host is left to
            // recovery.
            fail("connect() 2nd valid did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         // The connect wait gives recovery time to move from server1 to server2.
         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());
    }

    /**
     * With tryAllServices on, the same hosts as the test above connect inside connect() itself.
     * connect() is then expected not to throw.
     */
    public void testAddListener2BeforeConnect2ndValidServiceTryAllTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // Register two listeners against the connection manager.

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListener2BeforeConnect2ndValidServiceTryAllTrue", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // The end state of ths test we want to be connected to "server2".
        connImpl.setSuccessfulConnectHost("server2");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         manager.setTryAllServices(true);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // An extra pause so that the listener event has been delivered before the queues are
         // counted.
         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());
    }

    // Tests the scenario where there are two connection managers but they both have the same listener.
    public void testAddListenerDiffConnMgrBeforeConnect() throws Exception {
        // One listener registered on two managers must receive events from each, and the two
        // managers' states stay separate.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionImplementer connImpl2 = new MyConnectionImplementer();
        // manager2 reuses manager's name. The assertions below still expect separate connection
        // state and separate listener lists.
        ConnectionManager manager2 = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl2);

         List<String> hosts2 = new ArrayList<String>();
        hosts2.add("server2");
        connImpl2.setHosts(hosts2);
        connImpl2.setSuccessfulConnectHost("server2");

         try {
            manager2.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }


         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // Allow some time for the listeners to get the event.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertEquals(1, myListener.size());
        // front() consumes the server1 event, so the next size() counts only events that arrive
        // after this point.
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         try {
            manager2.connect();
        } catch (SplkConnectException e) {
            fail("connect2() 1 valid service throw SplkConnectException");
        }

         // Checked without a wait: a successful connect() is expected to leave the manager
         // connected when it returns. Only the listener event is waited for below.
         assertTrue(manager2.isConnected());
        assertFalse(manager2.isInRecovery());
        assertEquals("server2", manager2.getHost());
        assertTrue(0 < manager2.getLastOperationTime());

         sleepForPeriod(50);

         // One new event, from manager2, shows that manager raised nothing further when manager2
         // connected.
         assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         // manager2's connect must not have disturbed manager's connection.
         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    // Will have the listeners on different connection managers and ensure that they run independent
    // of the others.
    public void testAddListenerDiffListenerToDiffConnMgrBeforeConnect() throws Exception {
        // Each listener is registered on one manager only, and must see only that manager's
        // events.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerDiffListenerToDiffConnMgrBeforeConnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionImplementer connImpl2 = new MyConnectionImplementer();
        ConnectionManager manager2 = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl2);

         List<String> hosts2 = new ArrayList<String>();
        hosts2.add("server2");
        connImpl2.setHosts(hosts2);
        connImpl2.setSuccessfulConnectHost("server2");

         MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager2.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener2(valid listener2) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        // manager2 has not connected yet, so its listener must still be empty.
        assertEquals(0, myListener2.size());

         MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         try {
            manager2.connect();
        } catch (SplkConnectException e) {
            fail("connect2() 1 valid service throw SplkConnectException");
        }

         assertTrue(manager2.isConnected());
        assertFalse(manager2.isInRecovery());
        assertEquals("server2", manager2.getHost());
        assertTrue(0 < manager2.getLastOperationTime());

         // Allow some time for the listeners to get the event.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         // myListener's only event was consumed above; manager2 connecting must add nothing to it.
         assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

         status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * Shutdown of a connected manager raises one down event that still names the host it was
     * connected to.
     */
    public void testAddListenerBeforeShutdownWhenConnectedThenConnectAgain() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListenerBeforeShutdownWhenConnectedThenConnectAgain",
                connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         // Synchronous: the state checks below run straight after it returns.
         manager.shutdown();

         assertFalse(manager.isConnected());
        // Shutdown does not start recovery, unlike a failed connect.
        assertFalse(manager.isInRecovery());
        // getHost() is cleared, but the operation time keeps a nonzero value.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        // The down event carries "server1" even though getHost() now returns "".
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * A listener removed before connect() receives nothing when the connect succeeds.
     */
    public void testRemoveListenerAfterAddListenerAndBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerAndBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.removeListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // No up event reached the removed listener.
         assertEquals(0, myListener.size());
    }

    /**
     * Removing a listener that was never added must not throw, and must not affect the listener
     * that is registered.
     */
    public void testRemoveListenerAfterAddListenerDiffAndBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerDiffAndBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            // myListener2 was never registered with this manager.
            manager.removeListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         // The registered listener still gets its single up event.
         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * A listener added while already connected is not told the current state. Once removed, it is
     * not told about the disconnect either.
     */
    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDisconnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDisconnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Added after the connection is up, so no up event is expected for it.
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.removeListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            // Like shutdown, disconnect leaves the manager out of recovery with the host cleared.
            // The state is asserted right after the call returns.
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }

         assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // Neither the earlier connect nor the disconnect reached this listener.
         assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDisconnect()
        throws Exception
    {
        // Functional tests pass without running anything unless the test environment enables them.
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDisconnect",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // Connecting is not checked straight away; the test waits for the environment-configured
        // connect period before asserting state.
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // The host reads as empty once disconnected, but the last operation time stays set from
        // earlier work.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        // Waits before counting so that notifications sent from the disconnect have time to be
        // recorded.
        sleepForPeriod(50);
        // The removed listener must get nothing, while the listener that stayed registered gets
        // exactly one event.
        assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        // The down event carries the host that was connected before the disconnect ("server1"),
        // even though getHost() now returns "".
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListener1TwiceAfterAddListener2AndAfterConnectBeforeDisconnect()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1TwiceAfterAddListener2AndAfterConnectBeforeDisconnect",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            // Removing a listener that is no longer registered must not throw. A second removal is
            // accepted quietly, and the remaining listener still sees exactly one event.
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(50);
        assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryTrue()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryTrue",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Recovery that is forced while connected reconnects to the same host. Even with no
        // listeners left, the manager must end up connected and out of recovery.
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryTrue()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryTrue",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
        // A forced recovery produces two events for a still-registered listener: first down, then
        // up. Both carry "server1", and the removed listener gets neither.
        assertEquals(2, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());

        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryFalse()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryFalse",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Here doRecovery(false) is checked with no wait at all. While connected it leaves the
        // state unchanged.
        manager.doRecovery(false);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryFalse()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryFalse",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // With false, even the remaining listener gets no events. The short minimum wait gives any
        // unexpected notification a chance to arrive before the count.
        manager.doRecovery(false);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBecomeInvalidServiceDoRecoveryTrueThenRecover()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBecomeInvalidServiceDoRecoveryTrueThenRecover",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // A 20 ms retry interval lets several reconnect attempts fall inside the 50 ms sleep
        // further down.
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // An empty successful host makes every connect attempt fail, so the forced recovery below
        // cannot complete and the manager stays in recovery.
        connImpl.setSuccessfulConnectHost("");
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        // While recovery keeps failing, the manager is disconnected, still in recovery and reports
        // no host.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        // The listener, still registered at this point, gets exactly one down event for "server1".
        // No further events arrive while attempts keep failing.
        assertEquals(1, myListener.size());
        // Taking the event here leaves the queue empty, so the later size check counts only events
        // delivered after the removal.
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Lets the next retry succeed. The listener was removed before this, so it must not get
        // the up event when recovery finishes.
        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(50);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeShutdown()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeShutdown",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Makes any connect attempt fail from here on, so shutdown is checked without a reconnect
        // being possible.
        connImpl.setSuccessfulConnectHost("");
        // Unlike a failed recovery, shutdown leaves the manager out of recovery as well as
        // disconnected. These states are asserted at once, without waiting.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.minimum.wait", "40"));
        // The removed listener gets nothing from the shutdown.
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeShutdown()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeShutdown",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Shutdown is called while "server1" is still the successful host.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertEquals(0, myListener.size());
        // Only the listener that stayed registered gets an event: a single down event for the host
        // that was connected before shutdown.
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testConnect1ValidServiceHBDisabled() throws Exception {
        // Functional tests are skipped by returning early, so a disabled run passes without
        // checking anything.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBDisabled", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        // Heartbeats are never enabled here, so the limit of one send is expected not to affect
        // the connection.
        manager.setHeartBeatInterval(5);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled1stHBFail() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFail", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled3rdHBFail() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFail", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        // Two heartbeats fit in each connect wait. With the default of 300 ms the interval is 150
        // ms, so three successful sends and the failing fourth fall inside the later wait of 600
        // ms.
        manager.setHeartBeatInterval(connTimeout / 2);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 2);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(3, myHB.getCount()); // send three times
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // Once the connection is lost and cannot be re-established, no heartbeat is sent, so the
        // count must not move while recovery keeps failing.
        assertEquals(3, myHB.getCount()); // count should still be 3 until recovered
    }

    public void testConnect1ValidServiceHBEnabled3rdHBFailThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFailThenRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        manager.setHeartBeatInterval(connTimeout / 2);
        manager.setHeartBeatEnabled(true);
        // The recovery interval matches the heartbeat interval, 150 ms by default, so at least one
        // reconnect attempt runs within the 300 ms wait after the host is made connectable again.
        manager.setRecoveryInterval(connTimeout / 2);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 2);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(3, myHB.getCount()); // send three times
        // recover connection
        connImpl.setSuccessfulConnectHost("server1");
        // Raising the limit above the current count of 3 lets heartbeats succeed again after
        // recovery, so the count can grow past 3.
        myHB.setMaxSuccessfulSend(30);
        sleepForPeriod(connTimeout);

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(connTimeout * 3);
        assertTrue(3 < myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(20);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Asserted with no sleep, so connect() is expected to have finished connecting by the time
        // it returns.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");
        // At a 20 ms interval the fourth heartbeat fails after roughly 80 ms, well inside this
        // wait.
        sleepForPeriod(500);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(10);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // expect no failure
        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(20);
        assertFalse(manager.isConnected());
        // A requested disconnect is not expected to start recovery, unlike a heartbeat failure.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The heartbeat limit is 1, so at most one send can have been counted before the
        // disconnect.
        assertTrue(1 >= myHB.getCount()); // at most one heartbeat succeeds
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(10);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // expect no failure
        manager.shutdown();
        sleepForPeriod(20);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertTrue(1 >= myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stConnectShutdownConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stConnectShutdownConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(100);
        // expect no failure
        manager.shutdown();
        sleepForPeriod(100);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The sender has no limit here, so at a 5 ms interval the extra 100 ms wait gives room for
        // more than one send.
        assertTrue(1 < myHB.getCount());
        // test connect again
        myHB.resetCount();
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(100);
        assertTrue(1 < myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        MySendHeartBeat myHB2 = new MySendHeartBeat();
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        // Replacing the sender before connect means myHB, the one with a limit, is never called,
        // so its count must stay 0.
        manager.setHeartBeatSender(myHB2);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // The replacement sender never fails, and the connection is not re-established while it
        // stays up, so clearing the connectable host has no effect.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(50);
        assertEquals(0, myHB.getCount());
        assertTrue(1 < myHB2.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        MySendHeartBeat myHB2 = new MySendHeartBeat();
        myHB2.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        // The interval is twice the connect wait, 600 ms by default. The first send succeeds and
        // the second fails, both within the 1800 ms wait below.
        manager.setHeartBeatInterval(connTimeout * 2);
        manager.setHeartBeatEnabled(true);
        manager.setHeartBeatSender(myHB2);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 6);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(0, myHB.getCount());
        // myHB2 allows one successful send, so its count stops at exactly 1 after the failure.
        assertEquals(1, myHB2.getCount());
    }



    protected void sleepForPeriod(int sleepTime) {
        try {
            // An interrupt ends the sleep early, and the assertions that follow then run before
            // the full period has passed.
            Thread.sleep(sleepTime);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Test stub for the connection layer. It connects only to hosts listed as connectable and can
     * be set to fail on disconnect.
     */
    private class MyConnectionImplementer implements IConnectionImplementer {

        /**
         * Host currently in use.
         */
        private String currentHost;

        private List<String> hosts = new ArrayList<String>();

        /**
         * The hosts to succeed in connect
         */
        private List<String> successfulConnectHosts = new ArrayList<String>();
        private boolean isSuccessfulDisconnectFlag = true;
        /**
         * Sample connection object
         */
        private Object connection;


        /**
         * Constructor
         */
        public MyConnectionImplementer() {
        }

        /**
         * @return Returns String representation of <code>MyConnectionImplementer</code>
         */
        public String toString() {
            return "MyConnectionImplementer{" + '}';
        }

        public void setHosts(List<String> hosts) {
            // The list is stored without copying, so later changes by the caller change the hosts
            // seen here.
            this.hosts = hosts;
        }

        public void setSuccessfulConnectHost(String successfulConnectHost) {
            // Replaces the whole set of connectable hosts with this one. If the list form was used
            // before, the caller's own list is cleared.
            this.successfulConnectHosts.clear();
            this.successfulConnectHosts.add(successfulConnectHost);
        }

        public void setSuccessfulConnectHost(List<String> successfulConnectHosts) {
            // Stored without copying, so the caller's list and this stub share later changes.
            this.successfulConnectHosts = successfulConnectHosts;
        }


        public void setIsSuccessfulDisconnect(boolean successfulDisconnect) {
            this.isSuccessfulDisconnectFlag = successfulDisconnect;
        }


        /**
         * Indices run from 0 to hosts.size() - 1. Any index past the last host throws
         * SplkObjectNotFoundException. With one host, index 0 returns it and index 1 throws.
         */
        public String useServiceConnectionInfo(int index) throws SplkObjectNotFoundException {
            if (index > hosts.size() - 1) {
                SplkObjectNotFoundException e = new SplkObjectNotFoundException("Reached max.");
                throw e;
            }
            // Sets the host that establishConnection and throwIfCurrentHostIsEmpty check, so this
            // must run before a connect.
            currentHost = hosts.get(index);
            return currentHost;
        }

        public void establishConnection() throws SplkConnectException {
            throwIfCurrentHostIsEmpty();

            // The connect succeeds only when the current host is one of the hosts set through
            // setSuccessfulConnectHost. In every other case it throws.
            for (int i = 0; i < successfulConnectHosts.size(); i++) {
                if (successfulConnectHosts.get(i) == currentHost) {
                    connection = new Object();
                    return;
                }
            }
            SplkConnectException e = new SplkConnectException("Connect failed.");
            throw e;
        }

        public void disconnectConnection() throws SplkConnectException {
            // A failed disconnect leaves currentHost and connection unchanged.
            if (!isSuccessfulDisconnectFlag) {
                SplkConnectException e = new SplkConnectException("Disconnect failed.");
                throw e;
            } else {
                // Resetting to an empty host makes getHost() report no host after a disconnect and
                // makes any later establishConnection throw until a host is chosen again.
                currentHost = "";
                connection = null;
            }
        }

        public Object internalGetConnection() {
            return connection;
        }

        private void throwIfCurrentHostIsEmpty() throws SplkConnectException {
            // currentHost is null until useServiceConnectionInfo has run, so calling this before
            // then throws NullPointerException.
            if (currentHost.length() == 0) {
                SplkConnectException e = new SplkConnectException("Current host is empty.");
                throw e;
            }
        }
    }

}
