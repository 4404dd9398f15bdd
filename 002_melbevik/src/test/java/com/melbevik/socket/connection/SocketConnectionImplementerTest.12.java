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
 * Drives ConnectionManager through SocketConnectionImplementer with one configured service and
 * checks what both report after doRecovery. Tests ending in UseChannel pass true as the second
 * constructor argument; the others use the one-argument constructor, so each scenario is run both
 * ways.
 */
public class SocketConnectionImplementerTest extends TestCase {

    /**
     * This test needs no functional-test switch because it starts no listener. After
     * doRecovery(false) every getter must still hold its empty value: "" for host names, null for
     * addresses and the current service, and 0 for port and last operation time.
     */
    public void testConnectionManagerdoRecoveryFalse1InvalidServicesUseChannel() throws Exception {
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalse1InvalidServicesUseChannel", true);
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        // Port 9999 is fixed and nothing in this test binds it, unlike the other tests, which
        // start their own service first.
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("testConnectionManagerdoRecoveryFalse1InvalidServicesUseChannel connection manager", connImpl);
        manager.doRecovery(false);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
    }

    public void testConnectionManagerdoRecoveryTrue1ValidServices() throws Exception {
        // Functional tests return at once, and so pass, unless SetupTestEnvironment enables them,
        // because they open real sockets on the local host.
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        // The port comes from UniqueServerPort rather than a fixed number. The same value goes to
        // the listener's bind address and to the SocketConnectionInformation, so the client
        // targets this test's own service.
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread =
            new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServices ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        // Waits are read from SetupTestEnvironment by key, with the literal string passed
        // alongside. Every test uses the same keys, so one setting changes that wait in all of
        // them.
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        // The listener is put into ACCEPT and the test waits for that op before building the
        // client, so the service is ready before anything tries to reach it.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1ValidServices");
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("ConnectionManagerdoRecoveryTrue1ValidServices", connImpl);
        // doRecovery(true) is called without a prior connect(). The assertions below require it to
        // leave the manager disconnected and the implementer with no current service, even though
        // a listener is up on the configured host and port.
        manager.doRecovery(true);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // Teardown order: drop the client, close, wait, then shut the service thread down and wait
        // again.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerdoRecoveryTrue1ValidServicesUseChannel() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread =
            new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1ValidServicesUseChannel", true);
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("testConnectionManagerdoRecoveryTrue1ValidServicesUseChannel", connImpl);
        manager.doRecovery(true);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerdoRecoveryFalse1ValidServices() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread =
            new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryFalse1ValidServices ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1ValidServices");
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("ConnectionManagerdoRecoveryFalse1ValidServices", connImpl);
        // Same setup as the doRecovery(true) case, and the expected state is identical, so the
        // flag changes nothing when connect() has not been called.
        manager.doRecovery(false);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerdoRecoveryFalse1ValidServicesUseChannel() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread =
            new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryFalse1ValidServicesUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalse1ValidServicesUseChannel", true);
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("testConnectionManagerdoRecoveryFalse1ValidServicesUseChannel", connImpl);
        manager.doRecovery(false);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Unlike the tests above, this one calls connect() first, so doRecovery(true) runs against a
     * live connection and must leave it in place.
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        final SampleSocketService serviceThread =
                new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect");
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect", connImpl);
        // A recovery interval of 10 is set before connect(); this is the only manager setting
        // these two tests add.
        manager.setRecoveryInterval(10);
        try {
            // A SplkConnectException from connect() becomes a test failure with a message. Any
            // other exception still propagates, since the method declares throws Exception.
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // getHost() must equal the name given in SocketConnectionInformation, not a textual form
        // of the resolved address.
        assertEquals(localHostName, manager.getHost());
        // These Java assert statements are evaluated only when the JVM runs with assertions
        // enabled (-ea); the JUnit assertEquals and assertTrue calls beside them always run.
        assert 0 < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        // assertEquals compares with equals(), so currentInfo must equal service1 by value; being
        // the same instance is not required.
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert null != addr;
        // The host name must resolve to the same address the listener was bound to. Both the
        // address and the port must also match the InetSocketAddress the implementer reports.
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        manager.doRecovery(true);
        // The pause, read from sock.conn.impl.client.wait, gives anything started by
        // doRecovery(true) time to act before the state is read again.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
        // After recovery on a live connection every value must match the checks made before it:
        // still connected, not in recovery, and the same service, address and port.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert 0 < manager.getLastOperationTime();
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
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Same scenario as the test above, built with the true constructor flag.
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectUseChannel() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        final InetAddress localHost = InetAddress.getLocalHost();
        final String localHostName = localHost.getHostName();
        final int serverPort1 = UniqueServerPort.getInstance().getPort();
        final InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        final SampleSocketService serviceThread =
            new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        final SocketConnectionImplementer connImpl =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectUseChannel", true);
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        final SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        final ConnectionManager manager = 
            new ConnectionManager("testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectUseChannel", connImpl);
        manager.setRecoveryInterval(10);
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert 0 < manager.getLastOperationTime();
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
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
        manager.doRecovery(true);
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert 0 < manager.getLastOperationTime();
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
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

}
