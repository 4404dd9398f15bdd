package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.IConnectionStatusListener;
import com.melbevik.connection.ISendHeartBeat;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import junit.framework.TestCase;

public class SocketConnectionImplementerTest extends TestCase {

    /**
     * Runs one live service and a heartbeat sender that fails after its first successful send,
     * then drops the service and checks that the manager and the implementer both report the lost
     * connection.
     */
    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect() throws Exception {
        // When functional tests are turned off, the test returns at once and counts as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // Assume we have one valid services.
        // 1. test connect
        //   a. no exception thrown
        //   b. state of all of the object is correct
        // 2. allow connection to drop
        // 3. validate that the object state change
        // 4. cleanup

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        // Each test takes its own port from the shared source so tests on one machine do not bind
        // the same port.
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        // 1 need service to accept connect
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // setup the connection implementer and the connection manager
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect", connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        MySendHeartBeat heartBeatSender2 = new MySendHeartBeat();
        // With a limit of 1, the first send succeeds (count 0 becomes 1) and every later send
        // throws SplkConnectException.
        heartBeatSender2.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        // This replaces the first sender after heartbeats are already enabled, so the failing
        // sender is the one in place when connect runs.
        manager.setHeartBeatSender(heartBeatSender2);

        // connect to the service thread
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // test the connection manager to make sure we are connected
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // A plain assert statement is checked only when the JVM runs with assertions enabled
        // (-ea); otherwise these checks are skipped.
        assert(0L < manager.getLastOperationTime());

        // test the connection impl to make sure we are connected via SocketConnectionInformation socketConnectionInformation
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

        // Simulate drop connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // Gives the client side time to notice the closed socket before the state checks; raise
        // this timeout if the asserts below fail on a slow machine.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // test the connection manager to make sure the connection is broken
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        // After the drop, the host is reported as an empty string, not null.
        assertEquals("", manager.getHost());
        assert(0L < manager.getLastOperationTime());

        // test the connection impl to make sure the connection is broken
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // cleanup
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Same scenario as the test above; the only difference is the extra true argument to the
     * implementer constructor.
     */
    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnectUseChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // Assume we have one valid services.
        // 1. test connect
        //   a. no exception thrown
        //   b. state of all of the object is correct
        // 2. allow connection to drop
        // 3. validate that the object state change
        // 4. cleanup

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnectUseChannel ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        // 1 need service to accept connect
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // setup the connection implementer and the connection manager
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnectUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnectUseChannel", connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        MySendHeartBeat heartBeatSender2 = new MySendHeartBeat();
        heartBeatSender2.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(heartBeatSender);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        manager.setHeartBeatSender(heartBeatSender2);

        // connect to the service thread
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // test the connection manager to make sure we are connected
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0L < manager.getLastOperationTime());

        // test the connection impl to make sure we are connected via SocketConnectionInformation socketConnectionInformation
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

        // Simulate drop connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // test the connection manager to make sure the connection is broken
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert(0L < manager.getLastOperationTime());

        // test the connection impl to make sure the connection is broken
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // cleanup
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * Heartbeat sender for tests that succeeds a set number of times and then throws on every
     * call.
     */
    class MySendHeartBeat implements ISendHeartBeat {

        /**
         * Any value of 0 or less means no limit, so every send succeeds and only the count grows.
         */
        private int maxSuccessfulSend = -1;
        private int count = 0;

        public MySendHeartBeat() {
        }

        @Override
        public String toString() {
            return "MySendHeartBeat{}";
        }

        public void setMaxSuccessfulSend(int maxSuccessfulSend) {
            this.maxSuccessfulSend = maxSuccessfulSend;
        }

        public int getCount() {
            return count;
        }

        public void resetCount() {
            count = 0;
        }

        public void sendHeartBeat() throws SplkConnectException {

            if (maxSuccessfulSend > 0) {
                // Once count reaches the limit it stops growing, so getCount() never goes above
                // maxSuccessfulSend while a limit is set.
                if (count >= maxSuccessfulSend) {
                    SplkConnectException e = new SplkConnectException("Reach max successful send");
                    throw e;
                } else {
                    count++;
                }
            } else {
                count++;
            }
        }
    }

    /**
     * Records each status change in arrival order so a test can read the events back one at a
     * time.
     */
    class MyConnectionStatusListener implements IConnectionStatusListener {

        public class Status {

            public boolean isUpFlag;
            /**
             * Starts as an empty string, so a Status built with the no-argument constructor never
             * returns a null host.
             */
            public String host = "";

            public Status() {
            }

            public Status(boolean isUp, String host) {
                this.isUpFlag = isUp;
                this.host = host;
            }

            public boolean isUp() {
                return isUpFlag;
            }

            public String getHost() {
                return host;
            }
        }

        private Queue<Status> events;

        public MyConnectionStatusListener() {
            // The queue holds at most 100 events. offer() drops any event past that limit without
            // an error.
            events = new ArrayBlockingQueue<Status>(100);
        }

        @Override
        public String toString() {
            return "MyConnectionStatusListener{}";
        }

        /**
         * Removes and returns the oldest event, or null when none are queued.
         */
        public synchronized Status front() {
            Status result = null;
            if (events.size() > 0) {
                result = events.poll();
            }
            return result;
        }

        public synchronized int size() {
            return events.size();
        }

        public synchronized void reset() {
            events.clear();
        }

        /**
         * Boxing isUp into the boolean field throws NullPointerException if null is passed.
         */
        public synchronized void statusChanged(Boolean isUp, String host) {
            Status status = new Status(isUp, host);
            events.offer(status);
        }
    }
}
