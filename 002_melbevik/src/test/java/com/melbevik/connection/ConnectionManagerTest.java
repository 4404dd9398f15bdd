package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.connection.SplkConnectException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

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

}
