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
 * Functional tests that drive SocketConnectionImplementer through ConnectionManager connect,
 * shutdown and doRecovery against a SampleSocketService on the local host. Each test returns at
 * once, and so passes, unless SetupTestEnvironment enables functional tests.
 */
public class SocketConnectionImplementerTest extends TestCase {

    /**
     * ConnectionManager.doRecovery(false)
     * <p>
     * 1 invalid service configuration, after connect, before recovery interval,
     * <p>
     * Should recover once the service is running
     *
     * @throws Exception
     */
    public void testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel()
            throws Exception {

        // Without functional tests enabled the test passes without opening any socket.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // do not run test
            return;
        }

        // test variables
        InetSocketAddress expectedSockAddr = null;
        InetAddress addr = null;

        // create client
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        // The tests whose names end in UseChannel build the implementer with the second argument
        // true; the others use the one-argument constructor.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel", true);

        // service not yet running
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        // Nothing is bound to this port yet, so the connect below has no listener to reach.
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel", connImpl);
        // The 30 s interval is far longer than every wait in this test. The recovery seen later
        // therefore comes from the explicit doRecovery call, not a timed retry, which keeps the
        // test "before recovery interval".
        manager.setRecoveryInterval(30000);

        try {
            // Must throw, since no service listens on serverPort1 yet; reaching the next line
            // fails the test.
            manager.connect();
            fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException exception) {

            // connection failed

        }

        // After a failed first connect the manager is in recovery, and nothing from a connection
        // is recorded: the host is "" and the last operation time is 0.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
        // The implementer holds no endpoint after a failed connect: null objects, "" host name and
        // port 0.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        // The service is bound to the same host and port as service1, so the configured entry
        // becomes reachable without changing the client.
        expectedSockAddr = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel ServiceThread");
        serviceThread.bindAddress = expectedSockAddr;
        serviceThread.initialize();
        serviceThread.start();
        // getTimeout values feed Thread.sleep, so they are milliseconds; the string is the value
        // given for the key.
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        // ACCEPT is queued before doRecovery so the service is ready to take the client's
        // connection when recovery reconnects.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // tell ConnectionManager to attempt recovery
        manager.doRecovery(false);

        // The assertions below require the reconnect to have finished within this wait. A slower
        // reconnect makes them fail.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // ConnectionManager has connected to a server
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // A plain Java assert runs only when the JVM has assertions enabled (-ea); otherwise this
        // check is skipped, unlike assertTrue.
        assert (0 < manager.getLastOperationTime());

        // ConnectionManager.doRecovery() sets the correct endpoint
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        // Recovery must pick the one configured entry, equal to service1.
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());

        addr = connImpl.getInetAddress();
        assert (null != addr);
        // The host name resolves back to the same address InetAddress.getLocalHost returned.
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // cleanup
        serviceThread.resetClient();
        // Drop and close the accepted client connection, and wait, before shutting the service
        // thread down.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    }

    /**
     * ConnectionManager.doRecovery(true)
     * <p>
     * 1 valid service configuration, after connect, shutdown, AforceReconnect=true
     * <p>
     * Should Not recover - shutdown is in effect
     *
     * @throws Exception
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdown() throws Exception {

        // Same skip rule as above.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // do not run test
            return;
        }

        // test variables
        InetSocketAddress expectedSockAddr = null;
        InetAddress addr = null;
        SocketConnectionInformation currentInfo = null;

        // start server
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        // Here the service is started before the client is created, so the first connect is
        // expected to succeed.
        expectedSockAddr = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdown ServiceThread");
        serviceThread.bindAddress = expectedSockAddr;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        // ACCEPT must be pending before manager.connect, or the connect has no accepted peer.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // create client
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdown");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager("ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdown", connImpl);
        // A 50 ms interval is short enough that, if shutdown did not block recovery, the 1000 ms
        // wait below would span many intervals and a reconnect would show.
        manager.setRecoveryInterval(50);

        // connection
        try {
            manager.connect();
        } catch (SplkConnectException seException) {
            // A valid, listening service must connect on the first attempt.
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // A successful connect records a non-zero last operation time.
        assert (0 < manager.getLastOperationTime());

        // ConnectionManager.connect() sets the correct endpoint
        currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());

        addr = connImpl.getInetAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // cause shutdown
        manager.shutdown();

        // tell ConnectionManager to attempt recovery
        manager.doRecovery(true);
        // The wait gives any recovery the chance to run; the assertions below require that none
        // did, even with forceReconnect true.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // shutdown state
        assertFalse(manager.isConnected());
        // Shutdown leaves the manager out of recovery as well as disconnected, unlike the
        // failed-connect case, where isInRecovery is true.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The last operation time is still above 0 after shutdown, unlike a manager that never
        // connected, where it is 0.
        assert (0 < manager.getLastOperationTime());
        // Shutdown resets the implementer endpoint to the same null, "" and 0 values seen before
        // any connect.
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());

        // cleanup
        serviceThread.resetClient();
        // The service side still holds the accepted connection after the client shut down, so it
        // is closed here.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    }

    /**
     * ConnectionManager.doRecovery(true)
     * <p>
     * 1 valid service configuration, after connect, shutdown, AforceReconnect=true
     * <p>
     * Should Not recover - shutdown is in effect
     *
     * @throws Exception
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdownUseChannel() throws Exception {

        // Same scenario as the previous test, with the implementer built with the second argument
        // true.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // do not run test
            return;
        }

        // test variables
        InetSocketAddress expectedSockAddr = null;
        InetAddress addr = null;
        SocketConnectionInformation currentInfo = null;

        // start server
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        expectedSockAddr = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdownUseChannel ServiceThread");
        serviceThread.bindAddress = expectedSockAddr;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // create client
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdownUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectShutdownUseChannel", connImpl);
        // Short interval so that a recovery, if shutdown allowed one, would happen within the wait
        // below.
        manager.setRecoveryInterval(50);

        // connection
        try {
            manager.connect();
        } catch (SplkConnectException seException) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert (0 < manager.getLastOperationTime());

        // ConnectionManager.connect() sets the correct endpoint
        currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());

        addr = connImpl.getInetAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // cause shutdown
        manager.shutdown();

        // tell ConnectionManager to attempt recovery
        manager.doRecovery(true);

        // Any reconnect after shutdown would show up within this wait.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // shutdown state
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // Shutdown keeps the last operation time from the earlier successful connect.
        assert (0 < manager.getLastOperationTime());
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
     * ConnectionManager.doRecovery(false)
     * <p>
     * 1 valid service configuration, after connect, shutdown, AforceReconnect=false
     * <p>
     * Should Not recover - shutdown is in effect
     *
     * @throws Exception
     */
    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdown() throws Exception {

        // Same as the shutdown test above, but doRecovery(false): a non-forced recovery must not
        // reconnect after shutdown either.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // do not run test
            return;
        }

        // test variables
        InetSocketAddress expectedSockAddr = null;
        InetAddress addr = null;
        SocketConnectionInformation currentInfo = null;

        // start server
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        expectedSockAddr = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdown ServiceThread");
        serviceThread.bindAddress = expectedSockAddr;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // create client
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdown");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager("ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdown", connImpl);
        // 50 ms interval: several intervals pass during the later wait, so a blocked recovery is
        // really tested.
        manager.setRecoveryInterval(50);

        // connection
        try {
            manager.connect();
        } catch (SplkConnectException seException) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert (0 < manager.getLastOperationTime());

        // ConnectionManager.connect() sets the correct endpoint
        currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());

        addr = connImpl.getInetAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // cause shutdown
        manager.shutdown();

        // tell ConnectionManager to attempt recovery
        manager.doRecovery(false);

        // The assertions below require that no recovery happened during this wait.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // shutdown state
        assertFalse(manager.isConnected());
        // Shutdown also takes the manager out of recovery with forceReconnect false.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert (0 < manager.getLastOperationTime());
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
     * ConnectionManager.doRecovery(false)
     * <p>
     * 1 valid service configuration, after connect, shutdown, AforceReconnect=false
     * <p>
     * Should Not recover - shutdown is in effect
     *
     * @throws Exception
     */
    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdownUseChannel() throws Exception {

        // UseChannel variant of the doRecovery(false) after-shutdown test.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            // do not run test
            return;
        }

        // test variables
        InetSocketAddress expectedSockAddr = null;
        InetAddress addr = null;
        SocketConnectionInformation currentInfo = null;

        // start server
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        expectedSockAddr = new InetSocketAddress(localHost, serverPort1);

        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdownUseChannel ServiceThread");
        serviceThread.bindAddress = expectedSockAddr;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // create client
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdownUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectShutdownUseChannel", connImpl);
        manager.setRecoveryInterval(50);

        // connection
        try {
            manager.connect();
        } catch (SplkConnectException seException) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert (0 < manager.getLastOperationTime());

        // ConnectionManager.connect() sets the correct endpoint
        currentInfo = connImpl.getSocketConnectionInformation();
        assert (null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());

        addr = connImpl.getInetAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // cause shutdown
        manager.shutdown();

        // tell ConnectionManager to attempt recovery
        manager.doRecovery(false);

        // The assertions below require that no reconnect happened within this wait.
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // shutdown state
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert (0 < manager.getLastOperationTime());
        // The endpoint is cleared by shutdown, as in the non-channel variant.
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


}
