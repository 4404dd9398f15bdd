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
 * Functional tests pairing ConnectionManager with SocketConnectionImplementer against a local
 * SampleSocketService. Each test binds its own port, has the service accept one client, then
 * connects, disconnects and checks state on both the manager and the implementer.
 */
public class SocketConnectionImplementerTest
    extends TestCase
{
    /**
     * One reachable service and keep-alive left at its default. A single disconnect must fully
     * tear the connection down and reset the host, address and port getters to their empty values.
     */
    public void testConnectionManagerdisconnect1ValidServicesConnected() throws Exception {
        // With functional tests switched off, the test returns at once and is reported as passed
        // without touching the network.
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        // The port comes from UniqueServerPort rather than a literal, so tests in this class do
        // not try to bind the same port.
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            localHost, serverPort1
        );
        final SampleSocketService serviceThread =
            new SampleSocketService(
                "SocketConnectionImplementer."
                +"testConnectionManagerdisconnect1ValidServicesConnected "
                +"ServiceThread"
            );
        // The bind address is set before initialize(), which runs before start(). The service
        // thread needs its address before it begins.
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        // The wait is capped by a timeout read under this key, with "100" as the fallback when the
        // key is not set. The isAlive check below fails if the thread has not started by then.
        serviceThread.waitForThreadToStart(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.thread.start.wait",
                "100"
            )
        );
        assertTrue( serviceThread.isAlive() );
        // ACCEPT is queued and waited on before connect() so the service is ready for the client.
        // Connecting earlier could fail and throw SplkConnectException.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );

        // Run the actual test
        SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer(
                "ConnectionManagerdisconnect1ValidServicesConnected"
            );
        // The list holds exactly one entry built from localHostName and the test port. Later host
        // and port checks compare against these same values.
        List<SocketConnectionInformation> hosts =
            new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "ConnectionManagerdisconnect1ValidServicesConnected", connImpl
        );
        try {
            // fail() throws, so a SplkConnectException here ends the test. No statement after it
            // in the catch block runs.
            manager.connect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.connect() 1 valid service throw"
                +" SplkConnectException"
            );
            // unreachable
        }
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        // The manager reports the host as given in SocketConnectionInformation. That is the name
        // from getHostName(), not a textual IP address.
        assertEquals(localHostName, manager.getHost());
        // This is a Java assert statement, not a JUnit assertion. It is checked only when the JVM
        // runs with assertions enabled (-ea); otherwise it is skipped.
        assert 0L < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo =
            connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        // The implementer's current entry must equal the one entry handed to setRemoteServices.
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert null != addr;
        // The address resolved from localHostName must equal InetAddress.getLocalHost(). On a host
        // where that name resolves differently, this check fails.
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        try {
            // With keep-alive at its default, disconnect() really closes the connection.
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" throw SplkConnectException"
            );
            // unreachable
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // After a full disconnect, the host is reported as an empty string, not null.
        assertEquals("",manager.getHost());
        // The last operation time is not reset by disconnect. It stays positive from the connect.
        assert 0L < manager.getLastOperationTime();
        // Every connection detail on the implementer is cleared. Objects become null, the host
        // name becomes "" and the port becomes 0.
        assertEquals(null,connImpl.getSocketConnectionInformation());
        assertEquals(null,connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null,connImpl.getInetAddress());
        assertEquals(0,connImpl.getPort());
        // Teardown order: drop the service's client, close, wait, then shut the thread down and
        // wait again. Each wait means the next step starts only after the previous operation has
        // finished or its timeout has passed.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
    }

    /**
     * Same scenario as the first test. The only difference is the implementer is built with the
     * two-argument constructor passing true. The connect and disconnect results must match
     * exactly.
     */
    public void testConnectionManagerdisconnect1ValidServicesConnectedUseChannel() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            localHost, serverPort1
        );
        final SampleSocketService serviceThread =
            new SampleSocketService(
                "SocketConnectionImplementer."
                +
                "testConnectionManagerdisconnect1ValidServicesConnectedUseChannel"
                +" ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.thread.start.wait",
                "100"
            )
        );
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );

        // Run the actual test
        SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer(
                "testConnectionManagerdisconnect1ValidServicesConnectedUseChannel",
                true
            );
        List<SocketConnectionInformation> hosts =
            new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testConnectionManagerdisconnect1ValidServicesConnectedUseChannel",
            connImpl
        );
        try {
            manager.connect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.connect() 1 valid service throw"
                +" SplkConnectException"
            );
            // unreachable
        }
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo =
            connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1,connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        try {
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" throw SplkConnectException"
            );
            // unreachable
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("",manager.getHost());
        assert 0L < manager.getLastOperationTime();
        assertEquals(null,connImpl.getSocketConnectionInformation());
        assertEquals(null,connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null,connImpl.getInetAddress());
        assertEquals(0,connImpl.getPort());
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
    }

    /**
     * Keep-alive is enabled before connecting. disconnect() must then leave the connection up,
     * with every getter unchanged.
     */
    public void testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrue() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            localHost, serverPort1
        );
        final SampleSocketService serviceThread =
            new SampleSocketService(
                "SocketConnectionImplementer."
                +"testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrue"
                +" ServiceThread"
            );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.thread.start.wait",
                "100"
            )
        );
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );

        // Run the actual test
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer(
                "ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrue"
            );
        final List<SocketConnectionInformation> hosts =
            new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = new ConnectionManager(
            "ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrue",
            connImpl
        );
        // Keep-alive is set before connect(). The checks after disconnect() below depend on it
        // already being true.
        manager.setKeepConnectionAlive(true);
        try {
            manager.connect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.connect() 1 valid service throw"
                +" SplkConnectException"
            );
            // unreachable
        }
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo =
            connImpl.getSocketConnectionInformation();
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
        try {
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" throw SplkConnectException"
            );
            // unreachable
        }
        // Even after disconnect(), the manager still reports connected and not in recovery. The
        // implementer keeps the same entry, address and port as before the call.
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        currentInfo = connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        // The service side is closed here while the client connection is still open, because
        // keep-alive stopped disconnect() from closing it.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
    }

    /**
     * Keep-alive scenario again, with the implementer built using the two-argument constructor
     * passing true. A disconnect must leave it connected just as in the single-argument case.
     */
    public void testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueUseChannel() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            localHost, serverPort1
        );
        final SampleSocketService serviceThread =
            new SampleSocketService(
                "SocketConnectionImplementer."
                +
                "testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueUseChannel"
                +" ServiceThread"
            );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.thread.start.wait",
                "100"
            )
        );
        assertTrue( serviceThread.isAlive() );
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );

        // Run the actual test
        SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer(
                "testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueUseChannel",
                true
            );
        List<SocketConnectionInformation> hosts =
            new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueUseChannel",
            connImpl
        );
        manager.setKeepConnectionAlive(true);
        try {
            manager.connect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.connect() 1 valid service throw"
                +" SplkConnectException"
            );
            // unreachable
        }
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo =
            connImpl.getSocketConnectionInformation();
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
        try {
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" throw SplkConnectException"
            );
            // unreachable
        }
        // As with the single-argument constructor, keep-alive keeps every connection detail intact
        // across disconnect().
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        currentInfo = connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
    }

    /**
     * First disconnect runs with keep-alive on and must be ignored. Keep-alive is then turned off,
     * and a second disconnect must fully close the connection. This shows the flag is read at
     * disconnect time, not fixed at connect.
     */
    public void testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(
            localHost, serverPort1
        );
        final SampleSocketService serviceThread =
            new SampleSocketService(
                "SocketConnectionImplementer."
                +"testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse"
                +" ServiceThread"
            );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.thread.start.wait",
                "100"
            )
        );
        assertTrue( serviceThread.isAlive() );
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );

        // Run the actual test
        SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer(
                "ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse"
            );
        List<SocketConnectionInformation> hosts =
            new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse",
            connImpl
        );
        manager.setKeepConnectionAlive(true);
        try {
            manager.connect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.connect() 1 valid service throw"
                +" SplkConnectException"
            );
            // unreachable
        }
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo =
            connImpl.getSocketConnectionInformation();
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
        try {
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" keepalive true throw SplkConnectException"
            );
            // unreachable
        }
        // State after the first disconnect must be identical to before it, so the second
        // disconnect still starts from a live connection.
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals(localHostName, manager.getHost());
        assert 0L < manager.getLastOperationTime();
        currentInfo = connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        // Turning keep-alive off while connected does not close anything by itself. The connection
        // is only dropped by the disconnect() that follows.
        manager.setKeepConnectionAlive(false);
        try {
            manager.disconnect();
        } catch(final SplkConnectException e) {
            fail(
                "ConnectionManager.disconnect() 1 valid service connected"
                +" keepalive true throw SplkConnectException"
            );
            // unreachable
        }
        // The second disconnect leaves the same reset state as a plain disconnect without
        // keep-alive. The last operation time still stays positive.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert 0L < manager.getLastOperationTime();
        assertEquals(null,connImpl.getSocketConnectionInformation());
        assertEquals(null,connImpl.getInetSocketAddress());
        assertEquals("",connImpl.getHostName());
        assertEquals(null,connImpl.getInetAddress());
        assertEquals(0,connImpl.getPort());
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
            SetupTestEnvironment.getTimeout(
                "sock.conn.impl.operation.wait",
                "400"
            )
        );
    }
}
