package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Option getters and setters are checked on a bare implementer with no network. Every test that
 * calls ConnectionManager.connect() returns early unless the functional-test flag is on, because
 * it needs a real host or a local listening service.
 */
public class SocketConnectionImplementerTest extends TestCase {

	/**
	 * A 1 msec. connect timeout is too short to reach the remote service, so
	 * the connect fails and nothing about the host is resolved.
	 */
	public void testSetConnectTimeout1Connect() throws Exception {
		// Without the functional-test flag this test passes without doing anything.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetConnectTimeout1Connect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				"www.vendor.example", 80);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// The connect timeout is in milliseconds, as the method comment says, and 1 msec leaves no
		// time for a remote handshake.
		connImpl.setConnectTimeout(1);

		ConnectionManager manager = new ConnectionManager(
				"testSetConnectTimeout1Connect connection manager", connImpl);
		try {
			manager.connect();
			// fail() sits inside the try so that a connect returning normally is reported. Its
			// assertion error is not a SplkConnectException, so the catch does not swallow it.
			fail("ConnectionManager.connect() 1 valid service with 1 msec timeout did not throw SplkConnectException");
		} catch (SplkConnectException e) {
			// pass
		}

		// all 0's
		assertFalse(manager.isConnected());
		// A failed connect leaves the manager not connected but in recovery, with no operation
		// time recorded (0).
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());

		// No service was reached, so the implementer keeps nothing from the attempt: null objects,
		// an empty host name and port 0, not the values of the listed service.
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	public void testGetKeepAliveDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// Keep-alive defaults to on. The true-setter test therefore only shows that setting it
		// leaves it on, and the false case is the one that proves the setter works.
		assertEquals(true, impl.getKeepAlive());
	}

	public void testSetKeepAliveTrue() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setKeepAlive(true);
		assertTrue(impl.getKeepAlive());
	}

	public void testSetKeepAliveFalse() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setKeepAlive(false);
		assertFalse(impl.getKeepAlive());
	}

	/**
	 * This non-channel implementer case tests all the connection properties of
	 * the socket and the resolved hostname/ip/etc. from the connection manager
	 * for one attemptConnect.
	 */
	public void testSetKeepAliveTrueConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Each test takes its own port from UniqueServerPort so that a listener left by another
		// test cannot collide with this one.
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetKeepAliveTrueConnect ServiceThread");
		// The service must be bound, started and put into ACCEPT before the client connects. The
		// waits use timeouts from the test environment, with 100 and 400 as fallback values.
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
				"testSetKeepAliveTrueConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// The local host name is used so that the host reported by the manager and the implementer
		// can be compared with it as given, and the resolved address with localHost.
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// The option is set before connect() so that it applies to the socket the connect creates.
		// The value is read back after connecting.
		connImpl.setKeepAlive(true);

		ConnectionManager manager = new ConnectionManager(
				"testSetKeepAliveTrueConnect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// These Java assert statements run only when the JVM has assertions enabled, while the
		// JUnit assert calls around them always run.
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		// With a single-entry list, the chosen connection information must be that entry.
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		// The address resolved from the host name must equal the one the test listener is bound
		// to, both directly and through the socket address.
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertTrue(connImpl.getKeepAlive());

		// close the client and shut the service down
		serviceThread.resetClient();
		// Teardown runs in order: drop the client side, close and wait, then shut the service
		// thread down and wait.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetReuseAddressDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		assertEquals(true, impl.getReuseAddress());
	}

	public void testSetReuseAddressTrue() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setReuseAddress(true);
		assertTrue(impl.getReuseAddress());
	}

	public void testSetReuseAddressFalse() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setReuseAddress(false);
		assertFalse(impl.getReuseAddress());
	}

	public void testSetReuseAddressFalseConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetReuseAddressFalseConnect ServiceThread");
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
				"testSetReuseAddressFalseConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setReuseAddress(false);

		ConnectionManager manager = new ConnectionManager(
				"testSetReuseAddressFalseConnect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service1, currentInfo);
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertFalse(connImpl.getReuseAddress());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testSetReuseAddressFalseUseChannelConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetReuseAddressFalseUseChannelConnect ServiceThread");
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
				"testSetReuseAddressFalseUseChannelConnect", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setReuseAddress(false);

		ConnectionManager manager = new ConnectionManager(
				"testSetReuseAddressFalseUseChannelConnect connection manager",
				connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service1, currentInfo);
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertFalse(connImpl.getReuseAddress());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetLingerTimeDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// -1 is the linger value meaning linger is off. It is the default and also what any
		// setLingerTime(false, n) leaves.
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeTrue0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(true, 0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,0) throw SplkIllegalArgumentException");
		}
		// 0 is a valid linger time when linger is on and is stored as 0, distinct from the -1
		// "off" value.
		assertEquals(0, impl.getLingerTime());
	}

	public void testSetLingerTimeTrue1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(true, 1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, impl.getLingerTime());
	}

	public void testSetLingerTimeTrueMAXINT() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// The implementer stores Integer.MAX_VALUE unchanged, so no upper bound is applied at
			// this level.
			impl.setLingerTime(true, Integer.MAX_VALUE);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,Integer.MAX_VALUE) throw SplkIllegalArgumentException");
		}
		assertEquals(Integer.MAX_VALUE, impl.getLingerTime());
	}

	public void testSetLingerTimeTrueNeg() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// A negative linger time is rejected when linger is on.
			impl.setLingerTime(true, -1);
			fail("SocketConnectionImplementer.setLingerTime(true,-1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// pass
		}
	}

	public void testSetLingerTimeFalse0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(false, 0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(false,0) throw SplkIllegalArgumentException");
		}
		// With linger off, the time argument is dropped and the getter reports -1 for any
		// non-negative value passed.
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeFalse1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(false, 1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(false,1) throw SplkIllegalArgumentException");
		}
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeFalsNeg() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// The time is still validated when linger is off, so -1 throws even though it would be
			// ignored.
			impl.setLingerTime(false, -1);
			fail("SocketConnectionImplementer.setLingerTime(false,-1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// pass
		}
	}

	public void testSetLingerTime5Connect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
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
				"testSetLingerTime5Connect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// 5 is a valid linger time, and the same value must still be reported after the connect
		// has applied it.
		connImpl.setLingerTime(true, 5);

		ConnectionManager manager = new ConnectionManager(
				"testSetLingerTime5Connect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service1, currentInfo);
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertEquals(5, connImpl.getLingerTime());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testSetLingerTime5UseChannelConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetLingerTime5UseChannelConnect ServiceThread");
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
				"testSetLingerTime5UseChannelConnect", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setLingerTime(true, 5);

		ConnectionManager manager = new ConnectionManager(
				"testSetLingerTime5UseChannelConnect connection manager",
				connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service1, currentInfo);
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertEquals(5, connImpl.getLingerTime());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetSocketTimeoutDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// The socket timeout defaults to 0. The setter also accepts 0, and 1 is stored as given.
		assertEquals(0, impl.getSocketTimeout());
	}

	public void testSetSocketTimeout0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setSocketTimeout(0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setSocketTimeout(0) throw SplkIllegalArgumentException");
		}
		assertEquals(0, impl.getSocketTimeout());
	}

	public void testSetSocketTimeout1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setSocketTimeout(1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setSocketTimeout(1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, impl.getSocketTimeout());
	}

}
