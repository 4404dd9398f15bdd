package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/*
 * Tests for ConnectionManager: connect, disconnect and recovery behaviour with valid and
 * invalid services.
 */
public class ConnectionManagerTest extends TestCase {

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

}
