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
 * Functional tests that drive SocketConnectionImplementer through a ConnectionManager against a
 * SampleSocketService listening on the local host. Each test connects, disturbs the service, and
 * then checks the connection state the manager and the implementer report.
 */
public class SocketConnectionImplementerTest extends TestCase {

	/**
	 * ConnectionManager="1 valid service, use channel", [BEFORE] connect()="ok",
	 * doRecovery=false,
	 * [AFTER="client socket closed, sleep"],
	 * isConnected=true, host=1 valid service hostname, port=1 valid service port,
	 * SocketConnectionInformation=same 1 valid service connection information data,
	 * inetSocketAddress=same 1 valid service connection information data
	 */
	public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel() throws Exception {
		// When functional tests are disabled, the test returns at once and counts as passed; every
		// test here starts with this guard.
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		// With true, the two-argument constructor is used; the tests without "UseChannel" in their
		// name call the one-argument constructor.
		boolean useChannel = true;

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		// Each getPort() call gives the port for one listener or list entry. The same value is
		// used both to bind the service and to build the SocketConnectionInformation, so the two
		// must match.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel", useChannel);

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(10);

		try {
			// A connect failure is turned into fail() so the report names the scenario instead of
			// surfacing an exception.
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// Unlike the assertXxx calls, these plain assert statements only run when the JVM is
		// started with assertions enabled (-ea); otherwise they are skipped and the test still
		// passes.
		assert (0 < manager.getLastOperationTime());
		
		// The current connection info must equal the list entry it came from. The host name,
		// address and port are checked separately, through both the plain getters and the
		// InetSocketAddress.
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Recovery is turned off after the server closed its side, so the manager is expected to
		// keep reporting the same connection. The assertions below repeat the pre-close checks
		// unchanged.
		manager.doRecovery(false);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		// resetClient runs before shutdown, so the service thread is left without a client when
		// run exits.
		serviceThread.resetClient();
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
	}

	/**
	 * ConnectionManager="2 valid services", [BEFORE] connect()="ok", doRecovery=true,
	 * [AFTER="1st service shut down, sleep"],
	 * isConnected=false, host="", port=0, SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="2nd service started, sleep"],
	 * isConnected=true, host=2nd valid service hostname, port=2nd valid service port,
	 * SocketConnectionInformation=same 2nd valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 2nd valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// Two separate getPort() calls give two ports, but only the first one gets a listener
		// before connect.
		int serverPort2 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		InetSocketAddress socketAddress2 = new InetSocketAddress(localHost, serverPort2);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService");

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// Valid
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort2);
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
		// The recovery interval is the only tuning knob set here. It has to let recovery retry
		// within the sleeps that follow, or the reconnect assertions will fail.
		manager.setRecoveryInterval(500);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		// Both services are listening only on the first port at connect time. The first list entry
		// is the one expected to be chosen.
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		// The wait lets the close finish before the next step changes the service state again.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// The order matters here: both the client socket and the listener are closed before
		// recovery is switched on, so recovery finds neither listed service reachable. Port 2 has
		// no listener yet at this point.
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		// While in recovery with nothing reachable, the implementer is expected to clear its
		// state: host becomes an empty string rather than null, the address and connection info
		// become null, and the port becomes 0. The last operation time stays above 0, so it is not
		// reset.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
				
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		
		// Let's create a 2nd valid service
		serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress2;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Let's give the client threads some time to run recovery (1sec).
		Thread.sleep(1000);
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		// Recovery must switch to the second entry, because the first entry's listener was shut
		// down earlier and is never restarted.
		assertEquals(service2, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, sockAddr.getPort());

		// resetClient comes before doClose here. The first test, by contrast, closes first and
		// resets only at the end.
		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
	}

	/**
	 * ConnectionManager="2 valid services, use channel", [BEFORE] connect()="ok", doRecovery=true,
	 * [AFTER="1st service shut down, sleep"],
	 * isConnected=false, host="", port=0, SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="2nd service started, sleep"],
	 * isConnected=true, host=2nd valid service hostname, port=2nd valid service port,
	 * SocketConnectionInformation=same 2nd valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 2nd valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		boolean useChannel = true;

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		int serverPort2 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		InetSocketAddress socketAddress2 = new InetSocketAddress(localHost, serverPort2);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		// Same scenario as the previous test, but with useChannel set to true.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel", useChannel);

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// Valid
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort2);
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(500);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// As in the non-channel test, both the close and the shutdown happen before recovery is
		// turned on.
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		
		// Let's create a 2nd valid service
		serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress2;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Let's give the client threads some time to run recovery (1sec).
		Thread.sleep(1000);
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service2, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, sockAddr.getPort());

		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
	}

	/**
	 * ConnectionManager="1 valid service, 1 service without a listener", [BEFORE] connect()="ok",
	 * doRecovery=true,
	 * [AFTER="0 services, sleep"],
	 * isConnected=false, host="", port=0,
	 * SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="1 valid service, sleep"],
	 * isConnected=true, host=1 valid service hostname, port=1 valid service port,
	 * SocketConnectionInformation=same 1 valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 1 valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidService() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		// The one-argument constructor is used here, even though the service list mixes a valid
		// entry with one that has no listener.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService");

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// No service listens on this port
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
		// A short interval is used so that recovery retries several times within each sleep below.
		manager.setRecoveryInterval(50);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		// Clearing the list and passing it again leaves recovery with no candidate at all, instead
		// of only unreachable ones. The same list object is reused below.
		hosts.clear();
		connImpl.setRemoteServices(hosts);
		
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		// With an empty service list, recovery cannot connect and is expected to stay in recovery,
		// with the state cleared as below.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		// The listener on the first port was never shut down in this test, so putting only
		// service1 back is enough for recovery to reconnect to it.
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
	}

}
