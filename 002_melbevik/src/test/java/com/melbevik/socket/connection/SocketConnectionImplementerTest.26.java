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
 * Functional tests that connect a ConnectionManager to a local SampleSocketService. Each test
 * takes its own port from UniqueServerPort so that services bound by different tests do not
 * collide on one address.
 */
public class SocketConnectionImplementerTest extends TestCase {

    /**
     * Heartbeat sender that only counts calls and never touches the socket. A test can make it
     * start failing after a set number of successful sends.
     */
    class MySendHeartBeat implements ISendHeartBeat {
        
        /**
         * Any value of zero or below turns the limit off, so the default of -1 means sends never
         * fail.
         */
        private int maxSuccessfulSend = -1;
        private int count = 0;
        
        public MySendHeartBeat() {
        }
        
        public @Override String toString() {
            return "MySendHeartBeat{}";
        }
        
        public void setMaxSuccessfulSend(int maxSuccessfulSend) {
            this.maxSuccessfulSend = maxSuccessfulSend;
        }
        
        public int getCount() {
            return count;
        }
        
        /**
         * Clearing the count also re-arms the limit. Without this, a sender that has already
         * reached its maximum would fail on its very next send.
         */
        public void resetCount() {
            count = 0;
        }

        // Fails once the configured number of successful sends has been reached
        public @Override void sendHeartBeat() throws SplkConnectException {
            // The count is not incremented when a send fails, so getCount never exceeds
            // maxSuccessfulSend. For example, with a limit of 3, sends one to three succeed, and
            // every later send throws while the count stays at 3.
            if (maxSuccessfulSend > 0 && count >= maxSuccessfulSend) {
                SplkConnectException e = new SplkConnectException("Reach max successful send");
                throw e;
            }
            count++;
        }
        
    }

    public void testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnect() throws Exception {
        // When functional tests are disabled, the test returns at once and is reported as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        // Get a unique server port
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = com.melbevik.socket.helper.UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;

        // Initialize the service ...
        serviceThread.initialize();
        // ...and start it
        serviceThread.start();
        serviceThread.waitForThreadToStart(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
                
        // Have the service accept a pending connection request
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));        
        
        // Create the socket connection implementation
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnect");

        // ...provide list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<>();
        // The host name comes from the same InetAddress the service is bound to, so the later
        // host, address and port checks can compare against localHost and serverPort1.
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        // ...and setup the connection manager
        ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnect", connImpl);
        
        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // The first three heartbeats succeed and the fourth throws SplkConnectException. The check
        // after the second connect therefore expects a count of 2 or 3.
        heartBeatSender.setMaxSuccessfulSend(3);
        
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

        // Now connect to the server
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // This is a Java assert statement rather than a JUnit assertion. It is only evaluated when
        // the JVM runs with assertions enabled (-ea) and is skipped otherwise.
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

        // After shutdown and a wait, the manager must report disconnected and not in recovery. The
        // implementer must report no host (""), port 0 and null connection objects.
        manager.shutdown();
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait","1000"));
        
        // Sanity check results
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The last operation time is expected to stay positive after shutdown; it is not reset to
        // zero.
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        
        // The count is reset before reconnecting so the limit of 3 applies to the new connection
        // only. If the count were left over from the first connection, the first heartbeat could
        // throw straight away.
        heartBeatSender.resetCount();
        
        // Now connect to the server
        try {
            // Reconnecting after shutdown must restore the same host, address and port as the
            // first connect, showing that shutdown leaves the implementer reusable.
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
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
        // The wait must cover at least two heartbeat intervals for the count check below to pass.
        // Because of the limit set earlier, the count can never be more than 3.
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.hb.wait", "500"));
        assert(1 < heartBeatSender.getCount()); // We want at least 2 heartbeat messages
        
        // The client side is reset before closing the service. Closing and shutting down are each
        // followed by a wait, so the port is released before the next test runs.
        serviceThread.resetClient();

        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnectUseChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        // Get a unique server port
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = com.melbevik.socket.helper.UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnectUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;

        // Initialize the service ...
        serviceThread.initialize();
        // ...and start it
        serviceThread.start();
        serviceThread.waitForThreadToStart(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
                
        // Have the service accept a pending connection request
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));        
        
        // Create the socket connection implementation, using a channel
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnectUseChannel", true);

        // ...provide list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        // ...and setup the connection manager
        ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled1stConnectShutdownConnectUseChannel", connImpl);
        
        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // The same limit of 3 as the plain socket variant, so both variants are held to identical
        // heartbeat expectations.
        heartBeatSender.setMaxSuccessfulSend(3);
        
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

        // Now connect to the server
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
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

        manager.shutdown();
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait","1000"));
        
        // Sanity check results
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        
        heartBeatSender.resetCount();
        
        // Now connect to the server
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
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
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.hb.wait", "500"));
        assert(1 < heartBeatSender.getCount()); // We want at least 2 heartbeat messages
        
        serviceThread.resetClient();

        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        // Get a unique server port
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = com.melbevik.socket.helper.UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;

        // Initialize the service ...
        serviceThread.initialize();
        // ...and start it
        serviceThread.start();
        serviceThread.waitForThreadToStart(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
                
        // Have the service accept a pending connection request
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));        
        
        // Create the socket connection implementation
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect");

        // ...provide list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        // ...and setup the connection manager
        ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect", connImpl);
        
        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // If this sender were ever used, it would fail on its second heartbeat. A count of 0 at
        // the end shows it was never called.
        heartBeatSender.setMaxSuccessfulSend(1);
        
        MySendHeartBeat heartBeatSender2 = new MySendHeartBeat();
        
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        // The sender is replaced after heartbeats are enabled but before connect. The test expects
        // the most recently set sender to be the one used once connected, even though enabling
        // happened while the first sender was set.
        manager.setHeartBeatSender(heartBeatSender2);

        // Now connect to the server
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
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

        // The service is closed and shut down while the manager is still connected. Heartbeats
        // here never write to the socket, so they cannot fail on the closed server. The checks
        // after the wait expect the manager to still report connected, with host, address and port
        // unchanged.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait","1000"));

        // Sanity check results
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
        // A count of 0 on the first sender confirms that the replacement made before connect took
        // effect.
        assertEquals(0, heartBeatSender.getCount());
        
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.hb.wait", "500"));
        // The second sender has no limit, so any count of two or more within the wait passes.
        assert(1 < heartBeatSender2.getCount()); // We want at least 2 heartbeat messages
        
        // These closing steps repeat the earlier close and shutdown of the same service, so they
        // run against a service that has already been stopped.
        serviceThread.resetClient();

        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnectUseChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        // Get a unique server port
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = com.melbevik.socket.helper.UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnectUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;

        // Initialize the service ...
        serviceThread.initialize();
        // ...and start it
        serviceThread.start();
        serviceThread.waitForThreadToStart(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());
                
        // Have the service accept a pending connection request
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));        
        
        // Create the socket connection implementation, using a channel
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnectUseChannel", true);

        // ...provide list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        // ...and setup the connection manager
        ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnectUseChannel", connImpl);
        
        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // The same setup as the plain socket variant: a sender limited to one success is installed
        // and then replaced before connect. This checks that sender replacement also holds when
        // the implementer uses a channel.
        heartBeatSender.setMaxSuccessfulSend(1);
        
        MySendHeartBeat heartBeatSender2 = new MySendHeartBeat();
        
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        manager.setHeartBeatSender(heartBeatSender2);

        // Now connect to the server
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Sanity check results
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

        // As in the plain socket variant, closing the service is not expected to disconnect the
        // manager, because the counting sender never writes to the channel.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait","1000"));

        // Sanity check results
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
        // The replaced sender must never have been called through the channel implementation
        // either.
        assertEquals(0, heartBeatSender.getCount());
        
        Thread.sleep(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.hb.wait", "500"));
        assert(1 < heartBeatSender2.getCount()); // We want at least 2 heartbeat messages
        
        serviceThread.resetClient();

        serviceThread.doClose();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(com.melbevik.SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

}
