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
 * Test SocketConnectionImplementer
 */
public class SocketConnectionImplementerTest extends TestCase {

    /*
     * ************************************************
     * Support classes/interfaces
     * ************************************************
     */

    class MySendHeartBeat implements ISendHeartBeat {
        // a value of 0 or less means no limit
        private int maxSuccessfulSend = -1;
        /**
         * Counts only sends that returned normally. The throw below happens before the increment,
         * so a refused send never changes it.
         */
        private int count = 0;

        public MySendHeartBeat() {}

        @Override
        public String toString() {
            return "MySendHeartBeat{}";
        }

        /**
         * Takes effect on the next send. 1 lets exactly one send through, 3 lets three through,
         * and 0 or a negative value removes the limit.
         */
        public void setMaxSuccessfulSend(int maxSuccessfulSend) {
            this.maxSuccessfulSend = maxSuccessfulSend;
        }

        /**
         * Equals the number of successful sends since creation or the last resetCount(), so a test
         * can compare it with the limit it set.
         */
        public int getCount() {
            return count;
        }

        public void resetCount() {
            count = 0;
        }

        /**
         * Fake sender for the manager. It succeeds until count reaches the limit, then throws
         * SplkConnectException on that call and every later one, since count stops growing. With a
         * limit of 3, calls one to three succeed and call four throws, leaving count at 3.
         */
        @Override
        public void sendHeartBeat() throws SplkConnectException {
            // A limit of 0 or less skips the check, so every send succeeds and count grows without
            // bound.
            if (maxSuccessfulSend > 0) {
                if (count >= maxSuccessfulSend) {
                    SplkConnectException e =
                            new SplkConnectException("Reach max successful send");
                    throw e;
                }
            }
            ++count;
        }
    }

    /*
     * ************************************************
     * Tests for connect() methods
     * ************************************************
     */

    /**
     * ConnectionManager.connect() with hosts list containing 1 valid service
     * and HeartBeat disabled.
     *
     * @throws Exception
     */
    public void testConnectionManagerconnect1ValidServiceHBDisabled()
            throws Exception {

        // When functional tests are turned off, the test returns here and passes without opening
        // any socket.
        if (! SetupTestEnvironment.isDoFunctionalTest()) return;

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        // Each test takes its own port so the servers started by these tests do not collide when
        // binding.
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress socketAddress =
                new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService(
                "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBDisabled ServiceThread"
        );

        // initialize() sets up server and listens on specified port
        serviceThread.bindAddress = socketAddress;
        // bindAddress has to be set before initialize(), which binds and listens on it.
        serviceThread.initialize();

        serviceThread.start();
        serviceThread
                .waitForThreadToStart(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.thread.start.wait",
                        "100"
                ));
        // Stops the test early if the server thread did not start within the wait.
        assertTrue(serviceThread.isAlive());

        // accept a client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        // The accept is requested before connect() is called, so the server side is already
        // waiting when the client arrives. The wait only bounds how long setup can block.
        serviceThread
                .waitForOpToComplete(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        SocketConnectionImplementer connImpl =
                new SocketConnectionImplementer(
                        "ConnectionManagerconnect1ValidServiceHBDisabled");

        // A single-entry list, so connect() has exactly one service to choose and the checks below
        // can compare against it.
        List<SocketConnectionInformation> hosts =
                new ArrayList<SocketConnectionInformation>();

        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);

        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
                new ConnectionManager(
                        "ConnectionManagerconnect1ValidServiceHBDisabled", connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // Heart beat is not enabled in this test. The checks after the sleep expect the connection
        // to still be up even though this sender allows only one send.
        heartBeatSender.setMaxSuccessfulSend(1);

        manager.setHeartBeatSender(heartBeatSender);

        // Set the heart beat interval
        manager.setHeartBeatInterval(5);

        try {
            // method under test
            manager.connect();
        }
        catch (SplkConnectException exception) {
            // Any connect failure ends the test here, since nothing after it makes sense without a
            // connection.
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        // Plain assert statements run only when the JVM has assertions enabled (-ea). Otherwise
        // these null and time checks are skipped and only the JUnit assertions take effect.
        assert 0 < manager.getLastOperationTime();

        SocketConnectionInformation currentInfo =
                connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        // The implementer must report the entry it connected to. The comparison uses equals(), not
        // identity.
        assertEquals(service1, currentInfo);

        assertEquals(localHostName, connImpl.getHostName());

        InetAddress addr = connImpl.getInetAddress();
        assert null != addr;
        // The resolved address has to match the local host that the server bound to, not just the
        // host name string.
        assertEquals(localHost, addr);

        assertEquals(serverPort1, connImpl.getPort());

        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // Timeouts are strings read through SetupTestEnvironment, with the given default. This one
        // is passed to Thread.sleep, so its default is 1000 ms. The wait gives the manager time to
        // run any periodic work before the state is checked again.
        Thread.sleep(SetupTestEnvironment.getTimeout(
                "sock.conn.impl.client.wait",
                "1000"
        ));

        // Same state as right after connect(). With heart beat off, the elapsed wait must neither
        // disconnect nor start recovery.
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

        // reset server side to allow additional connection request from client
        serviceThread.resetClient();
        // tell server thread to close the connection
        serviceThread.doClose();
        // Each server command is followed by a bounded wait so the next command, or the next test,
        // does not race the server thread.
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
        // tell server thread to exit
        serviceThread.shutdown();
        // The server thread has to exit so its port and thread do not outlive the test.
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
    }

    /**
     * ConnectionManager.connect() with hosts list containing 1 valid service
     * and HeartBeat disabled using Channel.
     *
     * @throws Exception
     */
    public void testConnectionManagerconnect1ValidServiceHBDisabledUseChannel()
            throws Exception {

        if (! SetupTestEnvironment.isDoFunctionalTest()) return;

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress socketAddress =
                new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService(
                "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBDisabledUseChannel " +
                        "ServiceThread"
        );

        // initialize() sets up server and listens on specified port
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();
        serviceThread
                .waitForThreadToStart(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.thread.start.wait",
                        "100"
                ));
        assertTrue(serviceThread.isAlive());

        // accept a client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread
                .waitForOpToComplete(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        // The second argument true makes this the channel variant of the test above. Setup, steps
        // and expected state are otherwise identical.
        SocketConnectionImplementer connImpl =
                new SocketConnectionImplementer(
                        "testConnectionManagerconnect1ValidServiceHBDisabledUseChannel", true);

        List<SocketConnectionInformation> hosts =
                new ArrayList<SocketConnectionInformation>();

        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);

        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
                new ConnectionManager(
                        "testConnectionManagerconnect1ValidServiceHBDisabledUseChannel", connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // Heart beat stays disabled here too, so this limit must not cause a disconnect during the
        // wait.
        heartBeatSender.setMaxSuccessfulSend(1);

        manager.setHeartBeatSender(heartBeatSender);

        // Set the heart beat interval
        manager.setHeartBeatInterval(5);

        try {
            // method under test
            manager.connect();
        }
        catch (SplkConnectException exception) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        // Like the other plain asserts, this check runs only with assertions enabled.
        assert 0 < manager.getLastOperationTime();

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

        Thread.sleep(SetupTestEnvironment.getTimeout(
                "sock.conn.impl.client.wait",
                "1000"
        ));

        // The channel variant must also keep the connection through the wait while heart beat is
        // off.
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

        // reset server side to allow additional connection request from client
        serviceThread.resetClient();
        // tell server thread to close the connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
        // tell server thread to exit
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
    }

    /**
     * ConnectionManager.connect() with hosts list containing 1 valid service
     * and HeartBeat enabled. Client-side heart beat first check fails.
     *
     * @throws Exception
     */
    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFail()
            throws Exception {

        if (! SetupTestEnvironment.isDoFunctionalTest()) return;

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress socketAddress =
                new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService(
                "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFail ServiceThread"
        );

        // initialize() sets up server and listens on specified port
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();
        serviceThread
                .waitForThreadToStart(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.thread.start.wait",
                        "100"
                ));
        assertTrue(serviceThread.isAlive());

        // accept a client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread
                .waitForOpToComplete(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        SocketConnectionImplementer connImpl =
                new SocketConnectionImplementer(
                        "ConnectionManagerconnect1ValidServiceHBEnabled1stHBFail");

        List<SocketConnectionInformation> hosts =
                new ArrayList<SocketConnectionInformation>();

        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);

        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
                new ConnectionManager(
                        "ConnectionManagerconnect1ValidServiceHBEnabled1stHBFail",
                        connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // Limit 1: the first heart beat succeeds and the second throws. That thrown exception is
        // the failure the manager must react to, and count ends at 1.
        heartBeatSender.setMaxSuccessfulSend(1);

        manager.setHeartBeatSender(heartBeatSender);

        // Set the heart beat interval
        manager.setHeartBeatInterval(5);

        // Enable heart beat
        manager.setHeartBeatEnabled(true);

        // connect() itself must still succeed. The heart beat failure is expected only afterwards,
        // during the wait.
        try {
            // method under test
            manager.connect();
        }
        catch (SplkConnectException exception) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        assert 0 < manager.getLastOperationTime();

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

        // tell server thread to close the connection
        serviceThread.doClose();
        // Bounded wait for the server-side close before the heart beat wait starts.
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        // wait for the heart beat to be checked
        Thread.sleep(SetupTestEnvironment.getTimeout(
                "sock.conn.impl.client.wait",
                "1000"
        ));

        // the failed heart beat should leave the manager disconnected and in recovery

        assertFalse(manager.isConnected());
        // The server accepts only one client until resetClient() below, so recovery cannot succeed
        // during the wait and the manager must still be in recovery here.
        assertTrue(manager.isInRecovery());
        // A dropped connection reports an empty host, not the last host it was connected to.
        assertEquals(
                "",
                manager.getHost());
        // The last operation time is not cleared by the failure. It stays positive from the
        // earlier connect and heart beat.
        assert 0 < manager.getLastOperationTime();

        // On failure the implementer clears its current target: null info and addresses, an empty
        // host name and port 0.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // verify that heart beat count is 1
        assertEquals(1, heartBeatSender.getCount());

        // reset server side to allow additional connection request from client
        serviceThread.resetClient();
        // tell server thread to close the connection
        serviceThread.doClose();
        // Cleanup uses the same reset, close and shutdown sequence as the other tests, each step
        // with its own bounded wait.
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
        // tell server thread to exit
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
    }

    /**
     * ConnectionManager.connect() with hosts list containing 1 valid service
     * and HeartBeat enabled. Client-side heart beat first check fails using channel.
     *
     * @throws Exception
     */
    public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailUseChannel()
            throws Exception {

        if (! SetupTestEnvironment.isDoFunctionalTest()) return;

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress socketAddress =
                new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService(
                "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailUseChannel " +
                        "ServiceThread"
        );

        // initialize() sets up server and listens on specified port
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();
        serviceThread
                .waitForThreadToStart(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.thread.start.wait",
                        "100"
                ));
        assertTrue(serviceThread.isAlive());

        // accept a client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread
                .waitForOpToComplete(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        // Channel variant of the first-failure test. The expected state after the failure is the
        // same as without the channel.
        SocketConnectionImplementer connImpl =
                new SocketConnectionImplementer(
                        "testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailUseChannel", true);

        List<SocketConnectionInformation> hosts =
                new ArrayList<SocketConnectionInformation>();

        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);

        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
                new ConnectionManager(
                        "testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailUseChannel",
                        connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // Limit 1 again: one successful send, then a throw that must move the manager into
        // recovery.
        heartBeatSender.setMaxSuccessfulSend(1);

        manager.setHeartBeatSender(heartBeatSender);

        // Set the heart beat interval
        manager.setHeartBeatInterval(5);

        // Enable heart beat
        manager.setHeartBeatEnabled(true);

        try {
            // method under test
            manager.connect();
        }
        catch (SplkConnectException exception) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        assert 0 < manager.getLastOperationTime();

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

        // tell server thread to close the connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        // wait for the heart beat to be checked
        Thread.sleep(SetupTestEnvironment.getTimeout(
                "sock.conn.impl.client.wait",
                "1000"
        ));

        // the failed heart beat should leave the manager disconnected and in recovery

        assertFalse(manager.isConnected());
        // Recovery cannot complete because the server has not been reset to accept a second
        // client.
        assertTrue(manager.isInRecovery());
        assertEquals(
                "",
                manager.getHost());
        assert 0 < manager.getLastOperationTime();

        // The channel path must clear the same fields as the plain socket path.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // verify that heart beat count is 1
        assertEquals(1, heartBeatSender.getCount());

        // reset server side to allow additional connection request from client
        serviceThread.resetClient();
        // tell server thread to close the connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
        // tell server thread to exit
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
    }

    /**
     * ConnectionManager.connect() with hosts list containing 1 valid service
     * and HeartBeat enabled. Client-side heart beat third check fails.
     *
     * @throws Exception
     */
    public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFail()
            throws Exception {

        if (! SetupTestEnvironment.isDoFunctionalTest()) return;

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();

        InetSocketAddress socketAddress =
                new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService(
                "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFail ServiceThread"
        );

        // initialize() sets up server and listens on specified port
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();
        serviceThread
                .waitForThreadToStart(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.thread.start.wait",
                        "100"
                ));
        assertTrue(serviceThread.isAlive());

        // accept a client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread
                .waitForOpToComplete(SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        SocketConnectionImplementer connImpl =
                new SocketConnectionImplementer(
                        "ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFail");

        List<SocketConnectionInformation> hosts =
                new ArrayList<SocketConnectionInformation>();

        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);

        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        ConnectionManager manager =
                new ConnectionManager(
                        "ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFail",
                        connImpl);

        MySendHeartBeat heartBeatSender = new MySendHeartBeat();
        // Limit 3: three heart beats succeed and the fourth throws. The 1000 ms default wait must
        // therefore cover at least four of the intervals set below. A longer interval or a shorter
        // wait would leave the manager connected and fail the checks after the sleep.
        heartBeatSender.setMaxSuccessfulSend(3);

        manager.setHeartBeatSender(heartBeatSender);

        // Set the heart beat interval
        manager.setHeartBeatInterval(5);

        // Enable heart beat
        manager.setHeartBeatEnabled(true);

        try {
            // method under test
            manager.connect();
        }
        catch (SplkConnectException exception) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // Heart beats are enabled here, but right after connect() none has failed yet, so the
        // state still matches a healthy connection.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        assert 0 < manager.getLastOperationTime();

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

        // tell server thread to close the connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));

        // wait for the heart beats to be checked
        Thread.sleep(SetupTestEnvironment.getTimeout(
                "sock.conn.impl.client.wait",
                "1000"
        ));

        // the failed heart beat should leave the manager disconnected and in recovery

        assertFalse(manager.isConnected());
        // As in the first-failure test, recovery cannot reconnect because the server has accepted
        // its one client.
        assertTrue(manager.isInRecovery());
        assertEquals(
                "",
                manager.getHost());
        // The failure leaves the last operation time positive from the earlier successful heart
        // beats.
        assert 0 < manager.getLastOperationTime();

        // The implementer resets its target fields the same way whether the failure came on the
        // first heart beat or a later one.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // verify that heart beat count is 3
        assertEquals(3, heartBeatSender.getCount());

        // reset server side to allow additional connection request from client
        serviceThread.resetClient();
        // tell server thread to close the connection
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
        // tell server thread to exit
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(
                        "sock.conn.impl.operation.wait",
                        "400"
                ));
    }

}
