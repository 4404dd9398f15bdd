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
 * Drives SocketConnectionImplementer through ConnectionManager against a SampleSocketService
 * thread in the same JVM. Tests that open sockets return early, and so pass, unless
 * SetupTestEnvironment enables functional tests. The shutdown tests bind no service and always
 * run.
 */
public class SocketConnectionImplementerTest extends TestCase
{
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue()
			throws Exception
	{
	    // Returning here makes the test pass without checking anything when functional tests are
	    // off.
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		// The service is given its ACCEPT operation and allowed to finish starting it before the
		// client connects.
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// These checks use the Java assert statement, which is evaluated only when the JVM runs
		// with assertions enabled. The JUnit assert calls around them always run.
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert(null != addr);
		// InetAddress equality compares IP addresses, so localHostName must resolve back to the
		// same address as getLocalHost().
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		manager.setKeepConnectionAlive(true);
		// Recovery is forced while the service is still reachable. The checks below expect the
		// same service, host and port afterwards, with the manager connected and not in recovery.
		manager.doRecovery(true);
		// Thread.sleep takes milliseconds, so the default wait is 1000 ms. This gives recovery
		// time to run at the 50 interval set above before the state is checked.
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		currentInfo = connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		// Teardown runs in this order: client reset, close, then shutdown. Each close and shutdown
		// is followed by a wait so the thread finishes before the test returns.
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the previous test. The only difference is the extra true passed to the
	 * SocketConnectionImplementer constructor, which the name marks as the channel variant.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		// The true argument is what separates this test from its non-channel twin.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		currentInfo = connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * The service is closed after a successful connect and before recovery is forced. Recovery
	 * then has nowhere to reconnect, and the manager must stay in recovery.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		// The close has to finish, which is what the wait is for, before doRecovery runs.
		// Otherwise recovery could still reach the old service.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		// After failed recovery, every accessor is expected to report the empty state: "" host,
		// null info and addresses, port 0.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// The last operation time is still positive here. It keeps the value from the earlier
		// successful connect rather than being reset by the failure.
		assert(0 < manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// The service was already closed above. The client reset, second close and shutdown still
		// run so the thread ends.
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Channel variant of the closed-service recovery test. It differs only in the true passed to
	 * the SocketConnectionImplementer constructor.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		// The close completes before recovery so that recovery can only fail.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert(0 < manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * With no remote services set and no connect attempted, shutdown must leave every field at its
	 * default. That means 0L operation time, "" host and port 0.
	 */
	public void testConnectionManagershutdownNoServices()
			throws Exception
	{
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdownNoServices");
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdownNoServices",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * The port comes from UniqueServerPort, but no service is bound to it in this test. The entry
	 * therefore counts as an invalid service, yet shutdown alone never tries it.
	 */
	public void testConnectionManagershutdown1InvalidServices()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdown1InvalidServices");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdown1InvalidServices",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// 0L shows no operation was recorded, since connect() was never called.
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	public void testConnectionManagershutdown1InvalidServicesUseChannel()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagershutdown1InvalidServicesUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagershutdown1InvalidServicesUseChannel",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * A connect attempt against an unbound port must throw. It leaves the manager in recovery, and
	 * shutdown must then clear that recovery state.
	 */
	public void testConnectionManagershutdown1InvalidServiceAfterConnect()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdown1InvalidServiceAfterConnect");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdown1InvalidServiceAfterConnect",
			connImpl);
		try
		{
			// fail() is reached only if connect() returns normally instead of throwing
			// SplkConnectException.
			manager.connect();
			fail("ConnectionManager.connect() 1 invalid service throw SplkConnectException");
		}
		catch(SplkConnectException ce)
		{
		}
		assertFalse(manager.isConnected());
		// A failed connect puts the manager into recovery without ever recording a host or an
		// operation time.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// Shutdown must take the manager out of recovery. The checks that follow are identical to
		// the pre-shutdown ones except isInRecovery, which flips to false.
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

}
