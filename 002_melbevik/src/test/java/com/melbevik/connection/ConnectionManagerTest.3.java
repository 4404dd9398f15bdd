package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Test cases for the ConnectionManager class.
 */
public class ConnectionManagerTest extends TestCase {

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
}
