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
 * Functional tests of SocketConnectionImplementer driven through ConnectionManager against a
 * SampleSocketService on the local host. Every test returns at once, and so passes, unless
 * SetupTestEnvironment.isDoFunctionalTest() is true.
 */
public class SocketConnectionImplementerTest extends TestCase {

    public void testSetBindPointValidAddressGotPortConnectDoRecoveryTrue() throws Exception {

        // With functional tests off, nothing below runs and no socket or thread is created.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        // Port the sample service listens on; the client connects to it and getPort() is expected
        // to report it.
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortConnectDoRecoveryTrue ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        // The string argument is the fallback used when the key is not configured.
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        // The accept is requested before the client is built, so connect() below has a listener on
        // serverPort1.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // Single-argument constructor; the UseChannel tests pass true as a second argument and
        // otherwise run the same steps.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortConnectDoRecoveryTrue"
        );

        // Exactly one remote service, so connect() has one candidate and the host and port checks
        // below can only match service1.
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortConnectDoRecoveryTrue connection manager", connImpl
        );

        // Second port, used as the client's local bind point; the local-port checks below tell it
        // apart from serverPort1 only if the two values differ.
        int serverPort2 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try {
            // The bind point is set before connect(), so the client socket is bound to serverPort2
            // rather than an ephemeral port. The local address and port checks depend on this
            // order.
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException e) {
            // Turns the checked exception into a test failure with a message; any other exception
            // leaves through the method's throws clause.
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException: " + e);
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // getHost() returns the host name string given to SocketConnectionInformation, not a
        // resolved address.
        assertEquals(localHostName, manager.getHost());
        // Plain Java assert statements are checked only when the JVM runs with assertions enabled.
        // The JUnit assert methods are checked on every run.
        assert(0 < manager.getLastOperationTime());

        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        // Compared with equals(), so an equal SocketConnectionInformation passes; it need not be
        // the same instance as service1.
        assertEquals(service1, currentInfo);

        assertEquals(localHostName, connImpl.getHostName());

        InetAddress addr = connImpl.getInetAddress();
        assert(null != addr);
        // The name from localHost resolves back to localHost, so the remote address is expected to
        // equal it.
        assertEquals(localHost, addr);

        assertEquals(serverPort1, connImpl.getPort());

        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert(null != sockAddr);
        addr = sockAddr.getAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort1, sockAddr.getPort());

        // Local side of the connection: it comes from the bind point, not from the remote service.
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        // The service drops its current client before the client side is recovered. The same call
        // comes before the disconnect and the final close.
        serviceThread.resetClient();

        // Recovery is forced on a connection that is still up. The sleep below gives it time to
        // finish before the state is checked; a recovery slower than the configured wait fails the
        // assertions.
        manager.doRecovery(true);

        // getTimeout values are in milliseconds here, since they go to Thread.sleep; the fallback
        // is 1000 ms.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // After recovery the state must match the first connect: the same service, the same remote
        // port, and not in recovery.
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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        // The client is still bound to serverPort2 after recovery, so the bind point outlives the
        // reconnect.
        assertEquals(serverPort2, connImpl.getLocalPort());

        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        // Teardown order: drop the client, close the service, then stop its thread, waiting after
        // each step. These steps run only when every assertion above passes, because they are not
        // in a finally block.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }


    /**
     * Same steps as the test above, with the implementer built with true as its second argument.
     */
    public void testSetBindPointValidAddressGotPortUseChannelConnectDoRecoveryTrue() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortUseChannelConnectDoRecoveryTrue ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // The true argument is the only difference from the non-channel variant of this test.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortUseChannelConnectDoRecoveryTrue", true
        );

        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortUseChannelConnectDoRecoveryTrue connection manager", connImpl
        );

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException e) {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException: " + e);
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());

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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();

        manager.doRecovery(true);

        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Connect, disconnect, then connect again with the same implementer and manager. This checks
     * that disconnect clears the remote state, keeps the bind point, and that a second connect
     * restores everything.
     */
    public void testSetBindPointValidAddressGotPortConnectDisconnectConnect() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortConnectDisconnectConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("testSetBindPointValidAddressGotPortConnectDisconnectConnect");

        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
            new ConnectionManager("testSetBindPointValidAddressGotPortConnectDisconnectConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException e) {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());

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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        // The service releases its client before the client side disconnects.
        serviceThread.resetClient();
        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
        }

        // After disconnect the manager reports an empty host, not null, and keeps a positive last
        // operation time.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        // Every remote-side value is cleared: null info, address and socket address, an empty host
        // name, and port 0.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // The local address and port survive disconnect because the bind point is kept. The
        // reconnect below therefore binds serverPort2 again.
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        // The socket is dropped on disconnect, so getSocket() is null until the next connect.
        socket = connImpl.getSocket();
        assertEquals(null, socket);
        // Reconnects through the same manager and implementer without another ACCEPT request to
        // the service.
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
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

        // After reconnect the remote port is serverPort1 again and the local port is serverPort2
        // again.
        assertEquals(serverPort1, connImpl.getPort());

        sockAddr = connImpl.getInetSocketAddress();
        assert(null != sockAddr);
        addr = sockAddr.getAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort1, sockAddr.getPort());

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }


    /**
     * Connect, disconnect and connect again, as above, with the implementer built with true as its
     * second argument.
     */
    public void testSetBindPointValidAddressGotPortUseChannelConnectDisconnectConnect() throws Exception {

        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortUseChannelConnectDisconnectConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // The true argument is the only difference from the non-channel connect-disconnect-connect
        // test.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortUseChannelConnectDisconnectConnect", true
        );

        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortUseChannelConnectDisconnectConnect connection manager", connImpl
        );

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException e) {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());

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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
        }

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // As in the non-channel test, the host is an empty string after disconnect, not null.
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // The bind point is kept through disconnect in this variant too, so the local address and
        // port are unchanged.
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        socket = connImpl.getSocket();
        assertEquals(null, socket);
        // The second connect must again bind to serverPort2; the checks below compare the new
        // socket against it.
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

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

        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);

        assertEquals(serverPort2, connImpl.getLocalPort());

        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }


}
