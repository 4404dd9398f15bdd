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
 * Functional tests that run a ConnectionManager over a SocketConnectionImplementer against a
 * SampleSocketService listening on the local host. Each test returns at once unless
 * SetupTestEnvironment.isDoFunctionalTest() is true. Each test takes its own port from
 * UniqueServerPort and closes its service at the end, so no test can rely on state left by
 * another.
 */
public class SocketConnectionImplementerTest extends TestCase
{
    /*
     * testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect
     * 
     * TestCase: The following tests the following with the services: Test
     * ConnectionImplementer and ConnectionManager operation To start, there
     * will be 1 valid service, and no other valid services.
     * 
     * Initial condition for the tests:
     *     1 socket service, available and listening
     * 
     * The tests will have the ConnectionManager doRecovery() parameter as false
     * and will indicate the expected condition of the ConnectionManager and
     * contained implementation SocketConnectionImplementer upon return from
     * method ConnectionManager.doRecovery(). After the checks, to reset 
     * the current connection, the following will occur in the following order:
     * 
     *     1.) clear the client connection of the SampleSocketService
     *     2.) send close op to SampleSocketService, which closes the
     *         server connection to the ConnectionManager
     *     3.) shutdown SampleSocketService thread so socket service stops
     *         listening
     * 
     * so the return state of the manager and the implementation cannot be 
     * assumed for the next test. 
     */
    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect() throws Exception {
        // 0. if functional tests are not enabled, just return
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) return;
        
        // 1. Set up the SampleSocketService so that it can test the connection
        //    in the ConnectionManager
        
        //       !! 1 INETADDRESS FOR LOCALHOST !!
        final InetAddress localHostAddr = InetAddress.getLocalHost();
        // The same name goes into the SocketConnectionInformation and is later compared with
        // manager1.getHost() and connImpl1.getHostName(). Those checks pass only if the
        // implementer reports the name it was given.
        final String localHostName = localHostAddr.getHostName();
        
        //       !! 1 SAMPLESOCKETSERVICE FOR 1 VALID SERVICE !!
        
        // create 1 ports for the service to bind to and retrieve them by the
        // server that the service will bind to
        final int port1 = UniqueServerPort.getInstance().getPort();
        
        // create bind address to bind addresses to the port, in this case, the
        // address will link the localhost to the specified port
        final InetSocketAddress bindAddr1 = new InetSocketAddress(localHostAddr,port1);
        
        // create instance of the connection service thread and bind it to the bind addresses
        final SampleSocketService ss1 = new SampleSocketService("SocketConnectionImplementer." +
                    "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect ServiceThread");
        // bindAddress is assigned before initialize(), which is the point where the service uses
        // it.
        ss1.bindAddress = bindAddr1;
        ss1.initialize();
        
        // start the service thread and verify that it should start up
        ss1.start();
        // Timeouts come from SetupTestEnvironment by key. The string argument is the default used
        // when the key is not configured.
        ss1.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(ss1.isAlive());
        
        // run the accept op on the service so it will accept client 
        // connections from the SocketConnectionImplementer
        ss1.runOp(SampleSocketOp.ACCEPT);
        // ACCEPT is issued and waited on before any client exists, so the service is already
        // accepting when manager1.connect() runs.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 2. Setup the SocketConnectionImplementer that will be encapsulated
        //    by the ConnectionManager
        final SocketConnectionImplementer connImpl1 =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect");
        
        // set the valid communication service locations
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        
        //       !! 1 SAMPLESOCKETSERVICE -> 1 COMMUNICATION SERVICE !!
        final SocketConnectionInformation connInfo1 =
            new SocketConnectionInformation(localHostName, port1);
        // Only one remote service is configured, so connect() can succeed only by reaching ss1 on
        // port1.
        hosts.add(connInfo1);
        
        // set the communication service locations
        connImpl1.setRemoteServices(hosts);

        // 3. Create the ConnectionManager using the Connection Implementer
        final ConnectionManager manager1 = new ConnectionManager(
                "ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect", connImpl1);

        // set the recovery interval so the ConnectionManager can recover
        // within manager.doRecovery() hidden method call
        manager1.setRecoveryInterval(10);
        
        // 4. call connection to connect to the communication service, this
        //    should generate a new connection (with contact to 
        //    service involved) and will be used to verify that the
        //    ConnectionManager and the contained
        //    SocketConnectionImplementer store this data properly in
        //    their states within their allowable methods
        try { 
            // A failed connect is reported through fail() with a message. No exception escapes the
            // test, and the state checks that follow are never reached.
            manager1.connect();
        } catch (SplkConnectException connE) {
            fail("ConnectionManager.connect() 1 valid service throw " +
                    "SplkConnectException");
        }
        
        // 5. verify the Connection Manager state and the Connection
        //    Implementer state plus verify that there is a connection to the
        //    socket service (this is done two ways, one where you grab
        //    the InetAddress from the local host and use that to compare
        //    with the ConnectionManager and conn Implementer states, and two
        //    where you get the InetSocketAddress of the
        //    SocketConnectionImplementer and compare its information with
        //    the local host information).
        assertTrue(manager1.isConnected());
        // A successful connect leaves the manager connected and not in recovery.
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        // This is a Java assert statement, not a JUnit assertion. It is evaluated only when the
        // JVM runs with assertions enabled (-ea). The same applies to every assert(...) line in
        // this class.
        assert(0 < manager1.getLastOperationTime());
        
        // After connect() the implementer exposes the service it chose; here that can only be
        // connInfo1.
        SocketConnectionInformation connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        // This relies on SocketConnectionInformation equality. The implementer must report the
        // configured entry, or one equal to it, as its current service.
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        InetAddress inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        // The implementer's resolved address must equal the one from InetAddress.getLocalHost().
        // If the host name resolved to a different local address, this check would fail.
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        // This is the second check path: the same address and port read back through the
        // implementer's InetSocketAddress.
        InetSocketAddress inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        // The port in the socket address must match the port the service was bound to.
        assertEquals(port1,inetSockAddr.getPort());
        
        // 6. call doRecovery with the check connected option
        // turned off so connection to the localhost is maintained
        manager1.doRecovery(false);
        
        // 7. verify the the output state doRecovery() leaves the ConnectionManager
        //    in and that SocketConnectionImplementer is what is expected based on
        //    the current succession and test cases

        // verify that the connection is kept and the lastOperationTime is
        // still a valid time
        assertTrue(manager1.isConnected());
        // Without the connection check, doRecovery(false) leaves a connected manager out of
        // recovery.
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        // doRecovery(false) on a healthy connection keeps the last operation time positive.
        assert(0 < manager1.getLastOperationTime());
        
        connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        // The implementer still points at the same service after recovery; nothing was re-chosen.
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        
        inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        // The socket address is read again after recovery, and its port is unchanged.
        assertEquals(port1,inetSockAddr.getPort());
        
        // 8. clear the client connection and shut down socket server
        
        // 8.1. clear client connection
        ss1.resetClient();
        
        // 8.2. close the client connection by sending 
        // close op to SampleSocketService, so that it closes the
        // server connection to the ConnectionManager
        ss1.doClose();
        // The service's close operation must complete before shutdown, which is the order given in
        // the method header.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 8.3. shutdown the SampleSocketService thread
        ss1.shutdown();
        // Shutdown is waited on with the same operation timeout, so the service thread has stopped
        // listening before the test returns.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /*
     * testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectUseChannel
     * 
     * Same as testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnect
     * only that the SocketConnectionImplementer is going to be allowed to
     * use the channel APIs.
     */
    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectUseChannel() throws Exception {
        // 0. if functional tests are not enabled, just return
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) return;
        
        // 1. Set up the SampleSocketService so that it can test the connection
        //    in the ConnectionManager
        
        //       !! 1 INETADDRESS FOR LOCALHOST !!
        final InetAddress localHostAddr = InetAddress.getLocalHost();
        final String localHostName = localHostAddr.getHostName();
        
        //       !! 1 SAMPLESOCKETSERVICE FOR 1 VALID SERVICES !!
        
        // create 1 ports for the service to bind to and retrieve them by the
        // server that the service will bind to
        final int port1 = UniqueServerPort.getInstance().getPort();
        
        // create bind address to bind addresses to the port, in this case, the
        // address will link the localhost to the specified port
        final InetSocketAddress bindAddr1 = new InetSocketAddress(localHostAddr,port1);
        
        // create instance of the connection service thread and bind it to the bind addresses
        final SampleSocketService ss1 = new SampleSocketService("SocketConnectionImplementer." +
                    "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectUseChannel ServiceThread");
        // The setup matches the non-channel test. Only the implementer's constructor flag differs,
        // so any assertion difference between the two tests comes from the channel path.
        ss1.bindAddress = bindAddr1;
        ss1.initialize();
        
        // start the service thread and verify that it should start up
        ss1.start();
        ss1.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(ss1.isAlive());
        
        // run the accept op on the service so it will accept client 
        // connections from the SocketConnectionImplementer
        ss1.runOp(SampleSocketOp.ACCEPT);
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 2. Setup the SocketConnectionImplementer that will be encapsulated
        //    by the ConnectionManager
        
        // set to allow channel operations
        final SocketConnectionImplementer connImpl1 =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectUseChannel",
                    true);
        
        // set the valid communication service locations
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        
        //       !! 1 SAMPLESOCKETSERVICE -> 1 COMMUNICATION SERVICE !!
        final SocketConnectionInformation connInfo1 =
            new SocketConnectionInformation(localHostName, port1);
        // The same single-service list as the socket-only test, so the channel implementer can
        // reach only ss1.
        hosts.add(connInfo1);
        
        // set the communication service locations
        connImpl1.setRemoteServices(hosts);

        // 3. Create the ConnectionManager using the Connection Implementer
        final ConnectionManager manager1 = new ConnectionManager(
                "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectUseChannel", connImpl1);

        // set the recovery interval so the ConnectionManager can recover
        // within manager.doRecovery() hidden method call
        manager1.setRecoveryInterval(10);
        
        // 4. call connection to connect to the communication service, this
        //    should generate a new connection (with contact to 
        //    service involved) and will be used to verify that the
        //    ConnectionManager and the contained
        //    SocketConnectionImplementer store this data properly in
        //    their states within their allowable methods
        try { 
            manager1.connect();
        } catch (SplkConnectException connE) {
            // As in the socket-only test, a connect failure ends the test here.
            fail("ConnectionManager.connect() 1 valid service throw " +
                    "SplkConnectException");
        }
        
        // 5. verify the Connection Manager state and the Connection
        //    Implementer state plus verify that there is a connection to the
        //    socket service (this is done two ways, one where you grab
        //    the InetAddress from the local host and use that to compare
        //    with the ConnectionManager and conn Implementer states, and two
        //    where you get the InetSocketAddress of the
        //    SocketConnectionImplementer and compare its information with
        //    the local host information).
        assertTrue(manager1.isConnected());
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        // This is also a Java assert statement and is skipped unless assertions are enabled.
        assert(0 < manager1.getLastOperationTime());
        
        SocketConnectionInformation connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        // The channel implementer must report the same connection information as the socket-only
        // one.
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        InetAddress inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        InetSocketAddress inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        // The channel path must expose the same port through its socket address.
        assertEquals(port1,inetSockAddr.getPort());
        
        // 6. call doRecovery with the check connected option
        // turned off so connection to the localhost is maintained
        manager1.doRecovery(false);
        
        // 7. verify the the output state doRecovery() leaves the ConnectionManager
        //    in and that SocketConnectionImplementer is what is expected based on
        //    the current succession and test cases

        // verify that the connection is kept and the lastOperationTime is
        // still a valid time
        assertTrue(manager1.isConnected());
        // doRecovery(false) leaves the channel connection in place.
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        
        inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        assertEquals(port1,inetSockAddr.getPort());
        
        // 8. clear the client connection and shut down socket server
        
        // 8.1. clear client connection
        ss1.resetClient();
        
        // 8.2. close the client connection by sending 
        // close op to SampleSocketService, so that it closes the
        // server connection to the ConnectionManager
        ss1.doClose();
        // The service is closed before shutdown, mirroring the socket-only test.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 8.3. shutdown the SampleSocketService thread
        ss1.shutdown();
        // The test waits for shutdown so the port's listener is gone before the test returns.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    
    /*
     * testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidService
     * 
     * TestCase: The following tests the following with the services: Test
     * ConnectionImplementer and ConnectionManager operation To start, there
     * will be 1 valid service, which is closed after the connection is made.
     * 
     * Initial condition for the tests:
     *     1 socket service, available and listening
     * 
     * The tests will have the ConnectionManager doRecovery() parameter as true
     * and will indicate the expected condition of the ConnectionManager and
     * contained implementation SocketConnectionImplementer upon return from
     * method ConnectionManager.doRecovery(). After the checks, to reset 
     * the current connection, the following will occur in the following order:
     * 
     *     1.) clear the client connection of the SampleSocketService
     *     2.) shutdown SampleSocketService thread so socket service stops
     *         listening
     * 
     * so the return state of the manager and the implementation cannot be 
     * assumed for the next test. 
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // 0. if functional tests are not enabled, just return
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) return;
        
        // 1. Set up the SampleSocketService so that it can test the connection
        //    in the ConnectionManager
        
        //       !! 1 INETADDRESS FOR LOCALHOST !!
        final InetAddress localHostAddr = InetAddress.getLocalHost();
        final String localHostName = localHostAddr.getHostName();
        
        //       !! 1 SAMPLESOCKETSERVICE FOR 1 VALID SERVICES !!
        
        // create 1 ports for the service to bind to and retrieve them by the
        // server that the service will bind to
        final int port1 = UniqueServerPort.getInstance().getPort();
        
        // create bind address to bind addresses to the port, in this case, the
        // address will link the localhost to the specified port
        final InetSocketAddress bindAddr1 = new InetSocketAddress(localHostAddr,port1);
        
        // create instance of the connection service thread and bind it to the bind addresses
        final SampleSocketService ss1 = new SampleSocketService("SocketConnectionImplementer." +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidService ServiceThread");
        ss1.bindAddress = bindAddr1;
        ss1.initialize();
        
        // start the service thread and verify that it should start up
        ss1.start();
        
        // This test waits for the thread to start before checking isAlive(), the same as the other
        // tests.
        ss1.waitForThreadToStart(
                SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(ss1.isAlive());
        
        // run the accept op on the service so it will accept client 
        // connections from the SocketConnectionImplementer
        ss1.runOp(SampleSocketOp.ACCEPT);
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 2. Setup the SocketConnectionImplementer that will be encapsulated
        //    by the ConnectionManager
        final SocketConnectionImplementer connImpl1 =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect");
        
        // set the valid communication service locations
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        
        //       !! 1 SAMPLESOCKETSERVICE -> 1 COMMUNICATION SERVICE !!
        final SocketConnectionInformation connInfo1 =
            new SocketConnectionInformation(localHostName, port1);
        // A single-entry host list is what makes this a "no valid service" case once the service
        // closes: there is no other host to fail over to.
        hosts.add(connInfo1);
        
        // set the communication service locations
        connImpl1.setRemoteServices(hosts);

        // 3. Create the ConnectionManager using the Connection Implementer
        final ConnectionManager manager1 = new ConnectionManager(
                "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnect", connImpl1);

        // set the recovery interval so the ConnectionManager can recover
        // within manager.doRecovery() hidden method call
        manager1.setRecoveryInterval(10);
        
        // 4. call connection to connect to the communication service, this
        //    should generate a new connection (with contact to 
        //    service involved) and will be used to verify that the
        //    ConnectionManager and the contained
        //    SocketConnectionImplementer store this data properly in
        //    their states within their allowable methods
        try { 
            // The initial connect must succeed before the close-and-recover step means anything.
            manager1.connect();
        } catch (SplkConnectException connE) {
            fail("ConnectionManager.connect() 1 valid service throw " +
                    "SplkConnectException");
        }
        
        // 5. verify the Connection Manager state and the Connection
        //    Implementer state plus verify that there is a connection to the
        //    socket service (this is done two ways, one where you grab
        //    the InetAddress from the local host and use that to compare
        //    with the ConnectionManager and conn Implementer states, and two
        //    where you get the InetSocketAddress of the
        //    SocketConnectionImplementer and compare its information with
        //    the local host information).
        assertTrue(manager1.isConnected());
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        SocketConnectionInformation connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        InetAddress inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        // This reference is captured before recovery. Its checks apply only to the state while
        // connected; after recovery getInetSocketAddress() is expected to be null.
        final InetSocketAddress inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        assertEquals(port1,inetSockAddr.getPort());
        
        // 6. close the server connection of the SampleSocketService
        ss1.doClose();
        // The service must finish closing before doRecovery(true) runs. Otherwise the connection
        // check could still see a live link and the test would not reach the no-service state.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 7. call doRecovery with the check connected option
        // turned on so connection to the localhost is removed
        // and no other valid servers are found
        manager1.doRecovery(true);
        
        // give the connection implementer time to detect that the
        // connection is gone
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
        
        // 8. verify the the output state doRecovery() leaves the ConnectionManager
        //    in and that SocketConnectionImplementer is what is expected based on
        //    the current succession and test cases
        
        // verify that the manager is in recovery and the lastOperationTime is
        // still a valid time
        assertFalse(manager1.isConnected());
        // With only one configured service and that service closed, doRecovery(true) has nothing
        // to reconnect to. The manager is left disconnected and in recovery.
        assertTrue(manager1.isInRecovery());
        // When not connected, the host is reported as an empty string rather than null. This
        // assertion pins that.
        assertEquals("",manager1.getHost());
        // The last operation time set by connect() stays positive after a failed recovery;
        // recovery does not reset it to zero.
        assert(0 < manager1.getLastOperationTime());
        
        // check that the connection information of the socket is now null because
        // there was no valid service
        assertEquals(null,connImpl1.getSocketConnectionInformation());
        // Once recovery drops the link, the implementer clears its socket address as well as its
        // connection info.
        assertEquals(null,connImpl1.getInetSocketAddress());
        assertEquals("",connImpl1.getHostName());
        assertEquals(null,connImpl1.getInetAddress());
        // With no current service the port reads 0, while the address and connection info read
        // null and the host name reads empty.
        assertEquals(0,connImpl1.getPort());
        
        // 9. clear the client connection and shut down socket server
        
        // 9.1. clear client connection
        ss1.resetClient();
        
        // 9.2. shutdown the SampleSocketService thread
        ss1.shutdown();
        // The service's connection was already closed in step 6, so teardown here is only reset
        // and shutdown.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /*
     * testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidServiceUseChannel
     * 
     * Same as testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidService
     * only that the SocketConnectionImplementer is going to be allowed to
     * use the channel APIs.
     */
    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidServiceUseChannel() throws Exception {
        // 0. if functional tests are not enabled, just return
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) return;
        
        // 1. Set up the SampleSocketService so that it can test the connection
        //    in the ConnectionManager
        
        //       !! 1 INETADDRESS FOR LOCALHOST !!
        final InetAddress localHostAddr = InetAddress.getLocalHost();
        final String localHostName = localHostAddr.getHostName();
        
        //       !! 1 SAMPLESOCKETSERVICE FOR 1 VALID SERVICES !!
        
        // create 1 ports for the service to bind to and retrieve them by the
        // server that the service will bind to
        final int port1 = UniqueServerPort.getInstance().getPort();
        
        // create bind address to bind addresses to the port, in this case, the
        // address will link the localhost to the specified port
        final InetSocketAddress bindAddr1 = new InetSocketAddress(localHostAddr,port1);
        
        // create instance of the connection service thread and bind it to the bind addresses
        final SampleSocketService ss1 = new SampleSocketService("SocketConnectionImplementer." +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidServiceUseChannel ServiceThread");
        ss1.bindAddress = bindAddr1;
        ss1.initialize();
        
        // start the service thread and verify that it should start up
        ss1.start();
        
        // The thread start wait uses the same key and default as the other tests.
        ss1.waitForThreadToStart(
                SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(ss1.isAlive());
        
        // run the accept op on the service so it will accept client 
        // connections from the SocketConnectionImplementer
        ss1.runOp(SampleSocketOp.ACCEPT);
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 2. Setup the SocketConnectionImplementer that will be encapsulated
        //    by the ConnectionManager
        
        // set to allow channel operations
        final SocketConnectionImplementer connImpl1 =
            new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidServiceUseChannel",
                        true);
        
        // set the valid communication service locations
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        
        //       !! 1 SAMPLESOCKETSERVICE -> 1 COMMUNICATION SERVICE !!
        final SocketConnectionInformation connInfo1 =
            new SocketConnectionInformation(localHostName, port1);
        // A single entry, as in the socket-only variant, so after the close there is no service to
        // recover to.
        hosts.add(connInfo1);
        
        // set the communication service locations
        connImpl1.setRemoteServices(hosts);

        // 3. Create the ConnectionManager using the Connection Implementer
        final ConnectionManager manager1 = new ConnectionManager(
                "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectThenNoValidServiceUseChannel", connImpl1);

        // set the recovery interval so the ConnectionManager can recover
        // within manager.doRecovery() hidden method call
        manager1.setRecoveryInterval(10);
        
        // 4. call connection to connect to the communication service, this
        //    should generate a new connection (with contact to 
        //    service involved) and will be used to verify that the
        //    ConnectionManager and the contained
        //    SocketConnectionImplementer store this data properly in
        //    their states within their allowable methods
        try { 
            // Connect through the channel implementer before closing the service.
            manager1.connect();
        } catch (SplkConnectException connE) {
            fail("ConnectionManager.connect() 1 valid service throw " +
                    "SplkConnectException");
        }
        
        // 5. verify the Connection Manager state and the Connection
        //    Implementer state plus verify that there is a connection to the
        //    socket service (this is done two ways, one where you grab
        //    the InetAddress from the local host and use that to compare
        //    with the ConnectionManager and conn Implementer states, and two
        //    where you get the InetSocketAddress of the
        //    SocketConnectionImplementer and compare its information with
        //    the local host information).
        assertTrue(manager1.isConnected());
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        SocketConnectionInformation connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        InetAddress inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        final InetSocketAddress inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        assertEquals(port1,inetSockAddr.getPort());
        
        // 6. close the server connection of the SampleSocketService
        ss1.doClose();
        // The close must complete before doRecovery(true) checks the channel connection.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 7. call doRecovery with the check connected option
        // turned on so connection to the localhost is removed
        // and no other valid servers are found
        manager1.doRecovery(true);
        
        // give the connection implementer time to detect that the
        // connection is gone
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
        
        // 8. verify the the output state doRecovery() leaves the ConnectionManager
        //    in and that SocketConnectionImplementer is what is expected based on
        //    the current succession and test cases
        
        // verify that the manager is in recovery and the lastOperationTime is
        // still a valid time
        assertFalse(manager1.isConnected());
        // The channel implementer must also leave the manager in recovery once its only service is
        // gone.
        assertTrue(manager1.isInRecovery());
        // The host reads empty here, matching the socket-only variant.
        assertEquals("",manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        // check that the connection information of the socket is now null because
        // there was no valid service
        assertEquals(null,connImpl1.getSocketConnectionInformation());
        // The channel path clears its socket address the same way.
        assertEquals(null,connImpl1.getInetSocketAddress());
        assertEquals("",connImpl1.getHostName());
        assertEquals(null,connImpl1.getInetAddress());
        // The port resets to 0 on the channel path too.
        assertEquals(0,connImpl1.getPort());
        
        // 9. clear the client connection and shut down socket server
        
        // 9.1. clear client connection
        ss1.resetClient();
        
        // 9.2. shutdown the SampleSocketService thread
        ss1.shutdown();
        // Shut the service down after the client reset; the close already happened earlier.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    
    /*
     * testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidService
     * 
     * TestCase: The following tests the following with the services: Test
     * ConnectionImplementer and ConnectionManager operation To start, there
     * will be 1 valid service, which is closed after the connection is made.
     * 
     * Initial condition for the tests:
     *     1 socket service, available and listening
     * 
     * The tests will have the ConnectionManager doRecovery() parameter as false
     * and will indicate the expected condition of the ConnectionManager and
     * contained implementation SocketConnectionImplementer upon return from
     * method ConnectionManager.doRecovery(). After the checks, to reset 
     * the current connection, the following will occur in the following order:
     * 
     *     1.) clear the client connection of the SampleSocketService
     *     2.) shutdown SampleSocketService thread so socket service stops
     *         listening
     * 
     * so the return state of the manager and the implementation cannot be 
     * assumed for the next test. 
     */
    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // 0. if functional tests are not enabled, just return
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) return;
        
        // 1. Set up the SampleSocketService so that it can test the connection
        //    in the ConnectionManager
        
        //       !! 1 INETADDRESS FOR LOCALHOST !!
        final InetAddress localHostAddr = InetAddress.getLocalHost();
        // Hold the local name for later comparisons, which still expect it even after the service
        // closes.
        final String localHostName = localHostAddr.getHostName();
        
        //       !! 1 SAMPLESOCKETSERVICE FOR 1 VALID SERVICES !!
        
        // create 1 ports for the service to bind to and retrieve them by the
        // server that the service will bind to
        final int port1 = UniqueServerPort.getInstance().getPort();
        
        // create bind address to bind addresses to the port, in this case, the
        // address will link the localhost to the specified port
        final InetSocketAddress bindAddr1 = new InetSocketAddress(localHostAddr,port1);
        
        // create instance of the connection service thread and bind it to the bind addresses
        final SampleSocketService ss1 = new SampleSocketService("SocketConnectionImplementer." +
            "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidService ServiceThread");
        ss1.bindAddress = bindAddr1;
        ss1.initialize();
        
        // start the service thread and verify that it should start up
        ss1.start();
        
        ss1.waitForThreadToStart(
                SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(ss1.isAlive());
        
        // run the accept op on the service so it will accept client 
        // connections from the SocketConnectionImplementer
        ss1.runOp(SampleSocketOp.ACCEPT);
        // The service accepts before connect so the initial link can be made.
        ss1.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 2. Setup the SocketConnectionImplementer that will be encapsulated
        //    by the ConnectionManager
        final SocketConnectionImplementer connImpl1 =
            new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidService");
        
        // set the valid communication service locations
        final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        
        //       !! 1 SAMPLESOCKETSERVICE -> 1 COMMUNICATION SERVICE !!
        final SocketConnectionInformation connInfo1 =
            new SocketConnectionInformation(localHostName, port1);
        hosts.add(connInfo1);
        
        // set the communication service locations
        connImpl1.setRemoteServices(hosts);

        // 3. Create the ConnectionManager using the Connection Implementer
        final ConnectionManager manager1 = new ConnectionManager(
                "ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidService", connImpl1);

        // set the recovery interval so the ConnectionManager can recover
        // within manager.doRecovery() hidden method call
        manager1.setRecoveryInterval(10);
        
        // 4. call connection to connect to the communication service, this
        //    should generate a new connection (with contact to 
        //    service involved) and will be used to verify that the
        //    ConnectionManager and the contained
        //    SocketConnectionImplementer store this data properly in
        //    their states within their allowable methods
        try { 
            // Connect before the close so there is an established link for doRecovery(false) to
            // leave alone.
            manager1.connect();
        } catch (SplkConnectException connE) {
            fail("ConnectionManager.connect() 1 valid service throw " +
                    "SplkConnectException");
        }
        
        // 5. verify the Connection Manager state and the Connection
        //    Implementer state plus verify that there is a connection to the
        //    socket service (this is done two ways, one where you grab
        //    the InetAddress from the local host and use that to compare
        //    with the ConnectionManager and conn Implementer states, and two
        //    where you get the InetSocketAddress of the
        //    SocketConnectionImplementer and compare its information with
        //    the local host information).
        assertTrue(manager1.isConnected());
        assertFalse(manager1.isInRecovery());
        assertEquals(localHostName,manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        SocketConnectionInformation connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        InetAddress inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        InetSocketAddress inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        assertEquals(port1,inetSockAddr.getPort());
        
        // 6. close the server connection of the SampleSocketService
        ss1.doClose();
        // The connection is closed here as in the recovery-true test. The only difference in this
        // test is the false flag passed to doRecovery.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        
        // 7. call doRecovery with the check connected option
        // turned off so connection to the localhost is maintained
        manager1.doRecovery(false);

        // 8. verify the the output state doRecovery() leaves the ConnectionManager
        //    in and that SocketConnectionImplementer is what is expected based on
        //    the current succession and test cases
        
        // give the connection implementer time to react to the closed
        // connection
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
        
        // verify that the connection is kept and the lastOperationTime is
        // still a valid time
        assertTrue(manager1.isConnected());
        // The service closed its side and the test slept, yet the manager still reports connected.
        // doRecovery(false) does not probe the link, so a dead peer goes unnoticed until something
        // else checks it.
        assertFalse(manager1.isInRecovery());
        // The host is still the local name, because recovery without the check did not drop the
        // connection.
        assertEquals(localHostName,manager1.getHost());
        assert(0 < manager1.getLastOperationTime());
        
        // check that the connection information of the socket is unchanged
        connInfo = connImpl1.getSocketConnectionInformation();
        assert(null != connInfo);
        // The implementer keeps its original service info even though the peer has closed.
        assertEquals(connInfo1,connInfo);
        assertEquals(localHostName,connImpl1.getHostName());
        
        inetAddr = connImpl1.getInetAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        
        // verify the the port of the InetSocketAddress is the same as the
        // port the service was bound to
        assertEquals(port1,connImpl1.getPort());
        
        inetSockAddr = connImpl1.getInetSocketAddress();
        assert(null != inetSockAddr);
        
        // The socket address is still populated after the peer closed, unlike in the recovery-true
        // test.
        inetAddr = inetSockAddr.getAddress();
        assert(null != inetAddr);
        assertEquals(localHostAddr,inetAddr);
        assertEquals(port1,inetSockAddr.getPort());
        
        // 9. clear the client connection and shut down socket server
        
        // 9.1. clear client connection
        ss1.resetClient();
        
        // 9.2. shutdown the SampleSocketService thread
        ss1.shutdown();
        // Wait for shutdown so the port is released before the test returns.
        ss1.waitForOpToComplete(
                SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }
    
}
