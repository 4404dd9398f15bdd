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
 * Functional tests that drive SocketConnectionImplementer through ConnectionManager against a
 * SampleSocketService bound to the local host on a port from UniqueServerPort.
 */
public class SocketConnectionImplementerTest extends TestCase {
    public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidServiceUseChannel() throws Exception {
        // Functional tests are opt-in; when they are disabled every test returns here and so
        // passes without touching the network.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        //setup server threads
        InetAddress localHost = java.net.InetAddress.getLocalHost(); //is name and address of localhost on current box
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort(); //next available server port number
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        //start a service
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidServiceUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue( serviceThread.isAlive() ); //note: not same as isConnected or isInRecovery

        //accept a socket connection and wait for the op to finish
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400") );

        //now start testing with the local host name/ip/port
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidServiceUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        // service2 gets a fresh port on which nothing is bound, so of the two entries only
        // service1 can accept; connect must still succeed and must settle on service1.
        SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
        hosts.add(service2);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidServiceUseChannel", connImpl);
        // The recovery interval is kept short so recovery can retry repeatedly before each sleep
        // below ends; the timed checks that follow depend on that.
        manager.setRecoveryInterval(50);
        try {
            // connect() must succeed on the first call; a SplkConnectException is turned into a
            // test failure rather than propagated.
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        // In every state these tests check, connected and in recovery are never both true:
        // connected, in recovery, or neither.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // getHost() reports the name from the chosen service entry, here the local host name.
        assertEquals(localHostName, manager.getHost());
        // The bare assert statements here and below are checked only when the JVM runs with
        // assertions enabled (-ea); without that flag they are skipped, and only the JUnit assertX
        // calls take effect.
        assert  (0 < manager.getLastOperationTime());
        // While connected, the implementer holds the chosen entry plus its host name, resolved
        // address and port, and each must match service1 and the local host.
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        // Only service1 has a listening service, so it is the entry the implementer must report.
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert (null != addr);
        // InetAddress equality compares addresses, not names, so this holds as long as the local
        // host name resolves to the same address getLocalHost() returned.
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        //client is connected, now change the connection info to no services and recover
        hosts.clear(); //update the list of connection information
        // The same list object is cleared and passed in again, so the implementer now has no
        // services at all.
        connImpl.setRemoteServices(hosts); //set a new list of connection information

        // Recovery is requested while connected but with an empty service list, so the live
        // connection is dropped and there is nothing to reconnect to; the manager has to stay in
        // recovery through the sleep below.
        manager.doRecovery(true);
        //sleep to let the client attempt recovery and set up the recovery state
        Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // While in recovery the host reads as an empty string, not null, and the implementer's
        // fields are cleared to null, "" and port 0.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        // No entry is current while in recovery, so the entry and socket address read as null.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //client should still be in-recovery, so add the 1 valid service again and connect
        hosts.add(service1);
        // Only service1 is put back, into the same list object, while the manager is still in
        // recovery; the ongoing recovery attempts must pick up the new list and reconnect within
        // the next sleep, without another doRecovery call.
        connImpl.setRemoteServices(hosts); //set the list of connection information again

        //sleep to let the client attempt recovery and set up the reconnected state
        Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // Reconnected to service1 with the same host, address and port as after the first connect.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        // The entry chosen on reconnect must equal service1, the only one offered.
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

        //close the client connection, then close the socket and wait for the close op to finish
        serviceThread.resetClient();
        // Teardown order: drop the accepted client, close its socket, then shut the service down,
        // waiting on each op so it finishes before the next starts.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //close the service and wait for the close op to finish
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Connects to one service, disconnects explicitly, then checks that doRecovery(true) neither
     * brings the connection back nor enters recovery.
     */
    public void testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        //setup server threads
        InetAddress localHost = java.net.InetAddress.getLocalHost(); //is name and address of localhost on current box
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort(); //next available server port number
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        //start a service
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
		serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue( serviceThread.isAlive() ); //note: not same as isConnected or isInRecovery

        //accept a socket connection and wait for the op to finish
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //now start testing with the local host name/ip/port
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("ConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect", connImpl);
        manager.setRecoveryInterval(50);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert  (0 < manager.getLastOperationTime());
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

        // An explicit disconnect clears the same fields as recovery does, but leaves isInRecovery
        // false.
        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        // After disconnect no entry is current, and the address fields read null, "" and 0 as in
        // recovery.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //run recovery after the disconnect - the client should stay disconnected
        manager.doRecovery(true);
        //sleep to let the client attempt recovery
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // Recovery requested after a deliberate disconnect must not reconnect or enter recovery,
        // even though service1 is still listening; the state must match the one right after
        // disconnect.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //close the client connection, then close the socket and wait for the close op to finish
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //close the service and wait for the close op to finish
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Same steps as testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect, with the
     * implementer created with true as the second argument.
     */
    public void testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnectUseChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        //setup server threads
        InetAddress localHost = java.net.InetAddress.getLocalHost(); //is name and address of localhost on current box
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort(); //next available server port number
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        //start a service
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnectUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
		serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue( serviceThread.isAlive() ); //note: not same as isConnected or isInRecovery

        //accept a socket connection and wait for the op to finish
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //now start testing with the local host name/ip/port
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnectUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnectUseChannel", connImpl);
        manager.setRecoveryInterval(50);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert  (0 < manager.getLastOperationTime());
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
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //run recovery after the disconnect - the client should stay disconnected
        manager.doRecovery(true);
        //sleep to let the client attempt recovery
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // As in the test above, recovery after a deliberate disconnect must leave the manager idle
        // and its fields cleared.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //close the client connection, then close the socket and wait for the close op to finish
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //close the service and wait for the close op to finish
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Same steps as testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect, but recovery is
     * requested with false.
     */
    public void testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        //setup server threads
        InetAddress localHost = java.net.InetAddress.getLocalHost(); //is name and address of localhost on current box
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort(); //next available server port number
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        //start a service
        SampleSocketService serviceThread = new SampleSocketService("testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnect.testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
		serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue( serviceThread.isAlive() ); //note: not same as isConnected or isInRecovery

        //accept a socket connection and wait for the op to finish
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //now start testing with the local host name/ip/port
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalseAfterConnectThenDisconnect");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("ConnectionManagerdoRecoveryFalseAfterConnectThenDisconnect", connImpl);
        manager.setRecoveryInterval(50);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert  (0 < manager.getLastOperationTime());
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
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //run recovery with false after the disconnect - the client should stay disconnected
        manager.doRecovery(false);
        //sleep to let the client attempt recovery
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // doRecovery(false) after a disconnect also leaves the manager disconnected, not in
        // recovery, with every field still cleared.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //close the client connection, then close the socket and wait for the close op to finish
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //close the service and wait for the close op to finish
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * The doRecovery(false) case with the implementer created with true as the second argument.
     */
    public void testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnectUseChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        //setup server threads
        InetAddress localHost = java.net.InetAddress.getLocalHost(); //is name and address of localhost on current box
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort(); //next available server port number
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

        //start a service
        SampleSocketService serviceThread = new SampleSocketService("testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnectUseChannel.testConnectionManagerdoRecoveryTrueAfterConnectThenDisconnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
		serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue( serviceThread.isAlive() ); //note: not same as isConnected or isInRecovery

        //accept a socket connection and wait for the op to finish
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //now start testing with the local host name/ip/port
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnectUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryFalseAfterConnectThenDisconnectUseChannel", connImpl);
        manager.setRecoveryInterval(50);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert  (0 < manager.getLastOperationTime());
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
        } catch (SplkConnectException e) {
            fail("ConnectionManager.disconnect() 1 valid service connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //run recovery with false after the disconnect - the client should stay disconnected
        manager.doRecovery(false);
        //sleep to let the client attempt recovery
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // Expected state is identical to the one right after disconnect.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert  (0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        //close the client connection, then close the socket and wait for the close op to finish
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        //close the service and wait for the close op to finish
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }
}
