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
 * JUnit 3 test case; methods are found by their "test" prefix. Each scenario appears twice, once
 * with the one-argument SocketConnectionImplementer constructor and once ("UseChannel") with a
 * second argument of true, and the pair must assert identical state.
 */
public class SocketConnectionImplementerTest extends TestCase
{
	/**
	 * Test ConnectionManager.connect() 3 invalid services.
	 * Then ConnectionManager.setRecoveryEnabled(false).
	 */
	public void testConnectionManagerconnect3InvalidThenDisableRecovery()
		throws Exception
	{
		// Skipped unless functional tests are enabled, because this test resolves the local host
		// name and opens real sockets.
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// build a list of services that don't exist
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// This port is reserved before the other two but nothing ever listens on it, so the three
		// services get three distinct ports from UniqueServerPort and all three connect attempts
		// are expected to fail.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("connect3InvalidThenDisableRecovery");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service1);
		// create 2nd connection info class
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service2);
		// create 3rd connection info class
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName,
			serverPort1); // this port is not being opened
		hosts.add(service3);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		// The implementer must have its service list before it is handed to the manager, since
		// connect() picks from that list.
		ConnectionManager manager = new ConnectionManager("connect3InvalidThenDisableRecovery", connImpl);
		// set recovery interval
		manager.setRecoveryInterval(20);
		// ConnectionManager.connect()
		try
		{
			manager.connect();
			// fail() throws a JUnit assertion error, not SplkConnectException, so the catch below
			// does not swallow it; a connect that succeeds still fails the test.
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce)
		{
			// ok
		}
		// The state checks run only after this wait (key "sock.conn.impl.client.wait", default
		// "1000"), so they see the manager after its failed connect has had time to settle, not
		// the instant connect() returns.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// When every service fails, the manager is left in recovery rather than idle, yet no host
		// is chosen: host is "", last operation time stays 0, and the implementer keeps no
		// service, address or port.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// disable recovery
		manager.setRecoveryEnabled(false);
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// Disabling recovery must clear the in-recovery flag at once, without another connect()
		// call, and must not alter any of the empty connection state checked before it.
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.connect() 3 invalid services using a channel.
	 * Then ConnectionManager.setRecoveryEnabled(false).
	 */
	public void testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// build a list of services that don't exist
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Same port layout as the test above: the reserved port is used for the third service and
		// is never opened.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// The only difference from the test above is the true second argument; every assertion
		// below must match the non-channel run.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service1);
		// create 2nd connection info class
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service2);
		// create 3rd connection info class
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName,
			serverPort1); // this port is not being opened
		hosts.add(service3);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel", connImpl);
		// set recovery interval
		manager.setRecoveryInterval(20);
		// ConnectionManager.connect()
		try
		{
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce)
		{
			// ok
		}
		// Same settle wait as the non-channel test; the checks below rely on it.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// A failed connect over a channel must also leave the manager in recovery with no host
		// recorded.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// disable recovery
		manager.setRecoveryEnabled(false);
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// Turning recovery off must drop the in-recovery flag in channel mode too.
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.connect() 1 valid services on 1st call after shutting down the connection manager.
	 */
	public void testConnectionManagerconnect1ValidServiceAfterShutdown() 
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// build the socket address class
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceAfterShutdown ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		// The service thread must be started and accepting before connect() is called below, or
		// the single service would refuse the connection.
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// create a SocketConnectionImplementer
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceAfterShutdown");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			serverPort1); // this port is being listened on
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceAfterShutdown", connImpl);
		// shutdown the connection manager
		manager.shutdown();
		// test ConnectionManager.connect()
		try
		{
			// connect() is issued after shutdown() on purpose: a shut-down manager must still
			// connect normally when asked.
			manager.connect();
		}
		catch (SplkConnectException ce)
		{
			// Only SplkConnectException is turned into a test failure here; any other exception
			// propagates through "throws Exception".
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		// The selected connection information must equal the single service passed in, since it is
		// the only entry in the list.
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert(null != addr);
		// The host name taken from the local address must resolve back to that same address, so
		// the implementer's address equals localHost.
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		// Shutdown order matters: the client is reset and the socket closed, and that close must
		// finish, before the thread itself is shut down.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// Each waitForOpToComplete blocks until the previous request is done, so shutdown is never
		// sent while the close is still running.
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.connect() 1 valid services on 1st call after shutting down the connection manager.
	 */
	public void testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel() 
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Unlike the invalid-service tests, this port is bound by the service thread below, so the
		// single service is reachable.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// build the socket address class
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// create a SocketConnectionImplementer
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			serverPort1); // this port is being listened on
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel", connImpl);
		// shutdown the connection manager
		manager.shutdown();
		// test ConnectionManager.connect()
		try
		{
			// Channel mode must also allow connect() after shutdown().
			manager.connect();
		}
		catch (SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.disconnect() no services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnectNoServices()
		throws Exception
	{
		// No functional-test guard: nothing here opens a socket, so the test always runs.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnectNoServices");
		ConnectionManager manager = new ConnectionManager("disconnectNoServices connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// disconnect() on a manager that never connected and has no services must not throw.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A disconnect that had nothing to close must not record an operation time.
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}
	
	/**
	 * Test ConnectionManager.disconnect() 1 invalid services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1InvalidServicesNotConnected()
		throws Exception
	{
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Port 9999 is only stored in the service list; disconnect() is expected neither to
		// resolve nor to record it, so the implementer's state stays empty.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1InvalidServicesNotConnected");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
		// With one service listed but no connect() call, disconnect() must still leave host "",
		// port 0 and null addresses.
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("disconnect1InvalidServicesNotConnected connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.disconnect() 1 invalid services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel()
		throws Exception
	{
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Channel-mode variant of the test above; the assertions must be the same.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			// disconnect() in channel mode must not throw when there is no live connection.
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.disconnect() 1 valid service ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1ValidServicesNotConnected()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// create server thread and put it into a listen state
		// build the socket address class
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// This port is bound by the service thread, so a connection would succeed; the test checks
		// that disconnect() does not make one.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.ConnectionManagerdisconnect1ValidServicesNotConnected ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// done we have a server running
		
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesNotConnected");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("disconnect1ValidServicesNotConnected connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// Even with a reachable service listening, disconnect() must not open a connection or
			// select the service.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// Last operation time stays 0 because no connect ever happened.
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		// The service thread is closed after the checks even though no client connected, so its
		// port is released for later tests.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.disconnect() 1 valid service ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// create server thread and put it into a listen state
		// build the socket address class
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// done we have a server running
		
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// Channel mode must also leave a reachable service untouched when only disconnect() is
			// called.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		// Port 0 here means no service was selected, not the listening port.
		assertEquals(0, connImpl.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

}
