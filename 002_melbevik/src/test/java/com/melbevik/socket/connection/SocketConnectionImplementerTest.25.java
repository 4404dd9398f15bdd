package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.ISendHeartBeat;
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
 * Functional tests for SocketConnectionImplementer, driven through ConnectionManager against a
 * SampleSocketService on the local host. Each test returns at once, and so passes, when
 * SetupTestEnvironment.isDoFunctionalTest() is false.
 */
public class SocketConnectionImplementerTest extends TestCase {

	/**
	 * Heartbeat stub that counts successful sends. Once a limit is set, every send after the limit
	 * is reached fails.
	 */
	class MySendHeartBeat implements ISendHeartBeat {
		private int maxSuccessfulSend;
		private int count;

		/**
		 * A limit of -1 means no limit. sendHeartBeat only throws when the limit is above zero, so
		 * 0 or any negative value never fails.
		 */
		public MySendHeartBeat() {
			this.maxSuccessfulSend = -1;
			this.count = 0;
		}

		@Override
		public String toString() {
			return "MySendHeartBeat{" +
					'}';
		}

		public void setMaxSuccessfulSend(int maxSuccessfulSend) {
			this.maxSuccessfulSend = maxSuccessfulSend;
		}

		public int getCount() {
			return this.count;
		}

		public void resetCount() {
			this.count = 0;
		}

		@Override
		public void sendHeartBeat() throws SplkConnectException {
			// The count only grows on success. Once the limit is hit, every later call throws and
			// leaves the count where it is.
			if (0 < maxSuccessfulSend && this.count >= maxSuccessfulSend) {
				SplkConnectException e = new SplkConnectException("Reach max successful send");
				throw e;
			}
			this.count += 1;
		}
	}

	/**
	 * Heartbeat is enabled at connect and then turned off. Closing and shutting down the server
	 * must then leave the manager connected and not in recovery, with the implementer still
	 * holding the same host, address and port. This variant builds the implementer with the second
	 * constructor argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		// The server is bound to this port on the local address, and the client is given the local
		// host name with the same port. The address checks below rely on that name resolving to
		// InetAddress.getLocalHost() on this machine.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		// The accept is queued and allowed to start before connect(), so the client has a
		// listening peer when the manager connects.
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		// With a limit of 3, heartbeat calls one to three take the count from 0 to 3, and the
		// fourth and every later call throws SplkConnectException.
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		// The flag stays false when connect() returns normally. fail() is used instead of letting
		// the exception propagate, so the report names the call that failed.
		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		// Plain Java assert statements only run when the JVM has assertions enabled. The
		// assertEquals checks around them run either way.
		assert (0L < manager.getLastOperationTime());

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

		// Heartbeat is turned off before the server side goes away. The checks after the wait
		// expect the manager state to be unchanged after the peer closes.
		manager.setHeartBeatEnabled(false);

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		// Thread.sleep takes milliseconds, so the default value gives the client 1000 ms before
		// its state is read.
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		// The server is closed and shut down again after resetClient, using the same teardown
		// sequence the other tests run.
		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Connects with heartbeat enabled and a sender limited to three sends, then disconnects
	 * explicitly. Afterwards the manager and implementer must report the empty state: not
	 * connected, not in recovery, empty host, null address and connection info, and port 0.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		// throwException is still false here, because a true value after connect() already ended
		// the test in fail(). A true value now can only come from disconnect().
		try {
			manager.disconnect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		// Disconnect clears the host and address, but the last operation time is still expected to
		// be above zero.
		assert (0L < manager.getLastOperationTime());

		// After disconnect the implementer returns null for its connection info and socket
		// address, an empty host name and port 0, rather than the values of the last service.
		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		// Server-side client state is reset before the server is closed and shut down. Each step
		// waits for its operation to finish before the next one starts.
		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same flow as the disconnect test, with the implementer built with the second constructor
	 * argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		try {
			manager.disconnect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same flow as the disconnect test, but the connection is ended with manager.shutdown(), which
	 * must leave the same empty state: not connected, empty host, null address and info, port 0.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		// Unlike disconnect(), shutdown() is not wrapped, so any exception it throws ends the test
		// as an error rather than through fail().
		manager.shutdown();

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		// Shutdown, like disconnect, still leaves a last operation time above zero.
		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same shutdown flow, with the implementer built with the second constructor argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		manager.shutdown();

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

}
