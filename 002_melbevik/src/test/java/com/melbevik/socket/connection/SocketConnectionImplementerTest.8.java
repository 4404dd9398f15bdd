package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Functional tests of SocketConnectionImplementer, driven through ConnectionManager against a
 * SampleSocketService on the local host. Each test does nothing and passes unless
 * SetupTestEnvironment.isDoFunctionalTest() is true. Every test lists three services, and only the
 * last can accept. The tests differ in when that service starts, in the manager's retry settings,
 * and in the implementer constructor used.
 */
public class SocketConnectionImplementerTest extends TestCase {
	
	/**
	 * Two dead ports and one listening service, with trying all services turned off. The first
	 * connect() fails, and recovery must then connect to the third service.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// serverPort1 is the only port a SampleSocketService binds. service1 and service2 each
		// take a further port from UniqueServerPort that nothing in this test listens on, so they
		// are the two invalid entries.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse ServiceThread");
		serviceThread.bindAddress = socketAddress;
		// The bind address is assigned before initialize(), and the thread is started only after
		// that, in every test here.
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		// The thread must be running before operations are queued to it with runOp().
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// The service must already be accepting before connect() runs, so service3 can be reached.
		// Waiting here keeps the ACCEPT request from racing the client.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		// The valid entry is added last, so reaching it means getting past both dead entries
		// first.
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse",
				connImpl);
		// With trying all services turned off, connect() is expected to throw even though the
		// third entry is listening. The manager has to reach service3 through its later attempts,
		// not through this call.
		manager.setTryAllServices(false);
		// The recovery interval must be short enough for retries to reach service3 within the 4000
		// ms pause below.
		manager.setRecoveryInterval(10);
		try {
			manager.connect();
			// fail() throws an AssertionFailedError, which the SplkConnectException handler below
			// does not catch. So if connect() succeeds, the test fails.
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		// This is a fixed 4000 ms pause, unlike the configurable waits. It must be long enough for
		// the later attempts to get past the two dead ports to service3, or isConnected() below
		// fails.
		Thread.sleep(4000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// Every entry was built with the name from InetAddress.getLocalHost(), so the host
		// reported back must match it exactly.
		assertEquals(localHostName, manager.getHost());
		// These assert statements run only when the JVM has assertions enabled (-ea). Without that
		// flag they are skipped, and only the assertXxx calls check anything.
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		// The connection must have ended on the third list entry, compared by
		// SocketConnectionInformation equality.
		assertEquals(service3, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		// Each request to the service thread is followed by a wait for it to finish, so the close
		// has completed before shutdown is requested.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the test above, with the implementer built with the extra true argument
	 * that the UseChannel variants pass.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel", connImpl);
		manager.setTryAllServices(false);
		manager.setRecoveryInterval(10);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(4000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Two dead ports and one listening service, with recovery turned off, so the manager must end
	 * up disconnected.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled "
						+ "ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled", connImpl);
		// With recovery disabled the failed connect() is final. After the wait the manager must
		// still be disconnected and not in recovery, even though service3 is listening.
		manager.setRecoveryEnabled(false);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		// This pause gives any background attempt time to happen, so the disconnected checks below
		// would catch one.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// This is the never-connected state: an empty host string, zero operation time, null
		// connection information and addresses, and port 0.
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the test above, built with the UseChannel constructor.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel()
			throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel "
						+ "ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel", connImpl);
		manager.setRecoveryEnabled(false);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * No service is listening on any of the three ports when connect() runs, so all three fail at
	 * first. The service on serverPort1 starts only after the manager is seen in recovery. The
	 * test then checks that recovery connects to it.
	 */
	public void testConnectionManagerconnect3InvalidThen1ValidService() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"connect3InvalidThen1ValidService");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("connect3InvalidThen1ValidService", connImpl);
		// Recovery stays enabled here, unlike the recovery-disabled tests, because the manager
		// must keep retrying until the service appears.
		manager.setRecoveryInterval(20);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		// After the failed connect() the manager must be retrying in the background. It still
		// reports the same empty connection state as a manager that never connected.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// The service binds serverPort1 only now, after the failed connect(), so service3 becomes
		// reachable while the manager is already recovering.
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer.testConnectionManagerconnect3InvalidThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		// This fixed pause gives a recovery attempt time to find the newly listening service3
		// before the connected-state checks.
		Thread.sleep(3000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as testConnectionManagerconnect3InvalidThen1ValidService, built with the
	 * UseChannel constructor.
	 */
	public void testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(20);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer.testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		Thread.sleep(3000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}
}
