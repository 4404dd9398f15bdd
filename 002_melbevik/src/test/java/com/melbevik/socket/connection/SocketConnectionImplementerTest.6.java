package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.InetAddressFamily;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests for SocketConnectionImplementer, covering default property values, string output,
 * and connection behaviour through ConnectionManager, including valid and invalid remote services.
 */
public class SocketConnectionImplementerTest extends TestCase {

    /**
     * Connects with the channel variant (second constructor argument true) after setting a 5-byte
     * send buffer, then checks that the connection is up and that getSendBufferSize still reports
     * 5.
     */
    public void testSetSendBufferSize5UseChannelConnect() throws Exception {
        // Needs a live listener on the local host, so it returns early and passes unless
        // functional tests are enabled.
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        // Each test takes its own port from UniqueServerPort so listeners from different tests do
        // not collide on bind.
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress( localHost, serverPort1 );

        // Set up the service
        SampleSocketService serviceThread = new SampleSocketService(
            "SocketConnectionImplementer.testSetSendBufferSize5UseChannelConnect ServiceThread" );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        // The string defaults ("100", "400", "1000") apply only when the environment defines no
        // value for the key, so slow machines can lengthen these waits without code changes.
        serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout( "sock.conn.impl.thread.start.wait", "100" ) );
        assertTrue( serviceThread.isAlive() );

        // Accept the connection.
        serviceThread.runOp( SampleSocketOp.ACCEPT );
        // The ACCEPT is queued before connect() so the service thread is already accepting when
        // the client dials in.
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );

        // Create and configure the connection implementer
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetSendBufferSize5UseChannelConnect", true );
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, serverPort1 );
        hosts.add(service1);
        // The remote services list is set before the manager is built; connect() uses whatever
        // list the implementer holds at that moment.
        connImpl.setRemoteServices(hosts );
        connImpl.setSendBufferSize( 5 );


        // Create the connection manager
        ConnectionManager manager = new ConnectionManager(
                "testSetSendBufferSize5UseChannelConnect connection manager", connImpl );

        // Call connect
        try {
            manager.connect();
        } catch ( SplkConnectException e ) {
            fail( "ConnectionManager.connect() 1 valid service throw SplkConnectException" );
        }

        // Validate the connectionManager's state
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals( localHostName, manager.getHost() );
        // A plain Java assert only runs when the JVM has assertions enabled (-ea); the
        // assertEquals calls check regardless.
        assert ( 0 < manager.getLastOperationTime() );

        // Validate the connectionImplementer's state
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert ( null != currentInfo );
        assertEquals( service1, currentInfo );
        assertEquals( localHostName, connImpl.getHostName() );
        InetAddress addr = connImpl.getInetAddress();
        assert ( null != addr );
        assertEquals( localHost, addr );
        assertEquals( serverPort1, connImpl.getPort() );

        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert ( null != sockAddr );
        addr = sockAddr.getAddress();
        assert ( null != addr );
        assertEquals( localHost, addr );
        assertEquals( serverPort1, sockAddr.getPort() );

        Socket socket = connImpl.getSocket();
        assert ( null != socket );

        // The 5 set before connecting must survive the connect.
        assertEquals( 5, connImpl.getSendBufferSize() );


        // Cause the server socket to close and shutdown the thread.
        serviceThread.resetClient();
        // Teardown order matters: drop the accepted client, close the server socket, then stop the
        // thread, waiting after each step so the port is free for later runs.
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
    }

    /**
     * Before any connect the implementer holds no connection info, address or socket. The host
     * name is "" rather than null, and the port is 0.
     */
    public void testGetSocketConnectionInformationDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( null, impl.getSocketConnectionInformation() );
    }

    public void testGetInetSocketAddressDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( null, impl.getInetSocketAddress() );
    }

    public void testGetHostNameDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( "", impl.getHostName() );
    }

    public void testGetInetAddressDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( null, impl.getInetAddress() );
    }

    public void testGetPortDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( 0, impl.getPort() );
    }

    public void testToStringDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello world" );
        // Exact match: any change to field order, a default value or the separators in toString
        // breaks this. Defaults shown are keep-alive and reuse-address on, linger -1, traffic
        // class -1 and both buffers 8192.
        assertEquals( "SocketConnectionImplementer{name='hello world',isUsingSocketChannel=false,addressFamily=ANY,bindpoint=null,remoteServices={},connectTimeout=0,isKeepAlive=true,isReuseAddress=true,lingerTime=-1,socketTimeout=0,trafficClass=-1,receiveBufferSize=8192,sendBufferSize=8192,currentSocket=null}", impl.toString() );
    }

    public void testToStringWithChanges() throws Exception {
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }

        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello world", true );
        // Port-only constructor: wildcard address with port 5, so the bindpoint text depends on
        // how InetSocketAddress prints that address.
        InetSocketAddress bindpoint = new InetSocketAddress( 5 );
        impl.setBindPoint( bindpoint );

        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( "service1", 1 );
        services.add( service1 );
        SocketConnectionInformation service2 = new SocketConnectionInformation( "service2", 2 );
        services.add( service2 );

        impl.setAddressFamily( InetAddressFamily.IPV6 );
        impl.setRemoteServices( services );
        impl.setConnectTimeout( 1 );
        impl.setKeepAlive( false );
        impl.setReuseAddress( false );
        // With linger enabled, toString shows the time (10); the default above shows -1.
        impl.setLingerTime( true, 10 );
        impl.setSocketTimeout( 2 );
        impl.setTrafficClass( 3 );
        impl.setReceiveBufferSize( 4 );
        impl.setSendBufferSize( 5 );

        StringBuilder expected = new StringBuilder(
                "SocketConnectionImplementer{name='hello world',isUsingSocketChannel=true," +
                        "addressFamily=IPV6,bindpoint=" );
        expected.append( bindpoint ).append( ",remoteServices={" );
        // Every remote service is followed by a comma, including the last, giving "{a,b,}".
        expected.append( service1 ).append( "," ).append( service2 ).append( "," );
        expected.append( "},connectTimeout=1,isKeepAlive=false,isReuseAddress=false,lingerTime=10," +
                         "socketTimeout=2,trafficClass=3,receiveBufferSize=4,sendBufferSize=5,currentSocket=null}" );
        assertEquals( expected.toString(), impl.toString() );
    }

    public void testGetConnectionDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer( "hello" );
        assertEquals( null, impl.getSocket() );
    }
    
    /**
     * The constructor must accept a SocketConnectionImplementer without throwing
     * SplkIllegalArgumentException.
     */
    public void testConnectionManagerConstructorWithSocketConnectionImplementer() throws Exception {
        IConnectionImplementer connImpl = new SocketConnectionImplementer( "constuctConnectionManagerWithSocketConnectionImplementer" );
        try{
            new ConnectionManager( "constuctConnectionManagerWithSocketConnectionImplementer", connImpl );
        } catch ( SplkIllegalArgumentException e ) {
            fail( "ConnectionManager with SocketConnectionImplementer throw SplkIllegalArgumentException" );
        }
    }

    public void testConnectionManagergetConnectionImplementer() throws Exception {
        IConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagergetConnectionImplementer" );
        ConnectionManager manager = new ConnectionManager( "ConnectionManagergetConnectionImplementer", connImpl );
        assertEquals( connImpl, manager.getConnectionImplementer() );
    }

    /**
     * With an empty service list, connect() throws SplkObjectNotFoundException, not
     * SplkConnectException. The manager is not left in recovery, unlike the failed-connect cases
     * below.
     */
    public void testConnectionManagerconnectNoServices() throws Exception {
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagerconnectNoServices" );
        ConnectionManager manager = new ConnectionManager( "ConnectionManagerconnectNoServices", connImpl );

        // Call connect
        try {
            manager.connect();

            fail( "ConnectionManager.connect() no services did not throw SplkObjectNotFoundException" );
        } catch ( SplkObjectNotFoundException e ) {
            // This is good
        }

        // Validate the state of the connectionManager.
        assertFalse( manager.isConnected() );
        // No services means nothing to retry, so recovery stays off.
        assertFalse( manager.isInRecovery() );
        assertEquals( "", manager.getHost() );
        // 0 means no operation has ever succeeded.
        assertEquals( 0L, manager.getLastOperationTime() );

        // Validate the state of the connectionImplementer.
        assertEquals( null, connImpl.getSocketConnectionInformation() );
        assertEquals( null, connImpl.getInetSocketAddress() );
        assertEquals( "", connImpl.getHostName() );
        assertEquals( null, connImpl.getInetAddress() );
        assertEquals( 0, connImpl.getPort() );
    }

    /**
     * Port 9999 on the local host is expected to have no listener; if something does listen there,
     * this test fails.
     */
    public void testConnectionManagerconnect1InvalidService() throws Exception {
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagerconnect1InvalidService" );
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, 9999 );
        hosts.add(service1);
        connImpl.setRemoteServices(hosts );

        ConnectionManager manager = new ConnectionManager( "ConnectionManagerconnect1InvalidService", connImpl );

        // Call connect
        try {
            manager.connect();

            fail( "ConnectionManager.connect() 1 invalid service did not throw SplkConnectException" );
        } catch ( SplkConnectException e ) {
            // This is good
        }

        // Validate the state of the connectionManager.
        assertFalse( manager.isConnected() );
        // A failed connect to a configured service puts the manager into recovery, while every
        // implementer field stays at its default.
        assertTrue( manager.isInRecovery() );
        assertEquals( "", manager.getHost() );
        assertEquals( 0L, manager.getLastOperationTime() );

        // Validate the state of the connectionImplementer.
        assertEquals( null, connImpl.getSocketConnectionInformation() );
        assertEquals( null, connImpl.getInetSocketAddress() );
        assertEquals( "", connImpl.getHostName() );
        assertEquals( null, connImpl.getInetAddress() );
        assertEquals( 0, connImpl.getPort() );
        // Neither a socket nor a channel is kept after a failed attempt.
        assertEquals( null, connImpl.getSocket() );
        assertEquals( null, connImpl.getChannel() );
    }

    /**
     * Both services fail, so connect() must try the whole list and still throw one
     * SplkConnectException. Ports 9998 and 9999 must stay unused on the host.
     */
    public void testConnectionManagerconnect2InvalidService() throws Exception {
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagerconnect2InvalidService" );
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, 9999 );
        hosts.add(service1);
        SocketConnectionInformation service2 = new SocketConnectionInformation( localHostName, 9998 );
        hosts.add(service2);
        connImpl.setRemoteServices(hosts );

        ConnectionManager manager = new ConnectionManager( "ConnectionManagerconnect2InvalidService", connImpl );

        // Call connect
        try {
            manager.connect();

            fail( "ConnectionManager.connect() 2 invalid service did not throw SplkConnectException" );
        } catch ( SplkConnectException e ) {
            // This is good
        }

        // Validate the state of the connectionManager.
        assertFalse( manager.isConnected() );
        assertTrue( manager.isInRecovery() );
        assertEquals( "", manager.getHost() );
        assertEquals( 0L, manager.getLastOperationTime() );

        // Validate the state of the connectionImplementer.
        assertEquals( null, connImpl.getSocketConnectionInformation() );
        assertEquals( null, connImpl.getInetSocketAddress() );
        assertEquals( "", connImpl.getHostName() );
        assertEquals( null, connImpl.getInetAddress() );
        assertEquals( 0, connImpl.getPort() );
    }


    /*
      Verifies that the manager stays disconnected and in recovery even after
      the recovery interval has passed.
     */
    public void testConnectionManagerconnect2InvalidServiceEvenAfterRecoveryTime() throws Exception {
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagerconnect2InvalidServiceEvenAfterRecoveryTime" );
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, 9999 );
        hosts.add( service1 );
        SocketConnectionInformation service2 = new SocketConnectionInformation( localHostName, 9998 );
        hosts.add( service2 );
        connImpl.setRemoteServices( hosts );

        ConnectionManager manager = new ConnectionManager( "ConnectionManagerconnect2InvalidServiceEvenAfterRecoveryTime", connImpl );
        // Short interval so that recovery attempts fall inside the sleep below.
        manager.setRecoveryInterval( 10 );

        // Call connect
        try {
            manager.connect();

            fail( "ConnectionManager.connect() 2 invalid service did not throw SplkConnectException" );
        } catch ( SplkConnectException e ) {
            // This is good
        }

        // Validate the state of the connectionManager.
        assertFalse( manager.isConnected() );
        assertTrue( manager.isInRecovery() );
        assertEquals( "", manager.getHost() );
        assertEquals( 0L, manager.getLastOperationTime() );

        // Validate the state of the connectionImplementer.
        assertEquals( null, connImpl.getSocketConnectionInformation() );
        assertEquals( null, connImpl.getInetSocketAddress() );
        assertEquals( "", connImpl.getHostName() );
        assertEquals( null, connImpl.getInetAddress() );
        assertEquals( 0, connImpl.getPort() );

        // The sleep (1000 by default) must outlast the recovery interval. Since both services stay
        // unreachable, recovery cannot succeed and every state below must match the state just
        // after the failed connect.
        Thread.sleep( SetupTestEnvironment.getTimeout( "sock.conn.impl.client.wait", "1000" ) );

        assertFalse( manager.isConnected() );
        assertTrue( manager.isInRecovery() );
        assertEquals( "", manager.getHost() );
        assertEquals( 0L, manager.getLastOperationTime() );

        // Validate the state of the connectionImplementer.
        assertEquals( null, connImpl.getSocketConnectionInformation() );
        assertEquals( null, connImpl.getInetSocketAddress() );
        assertEquals( "", connImpl.getHostName() );
        assertEquals( null, connImpl.getInetAddress() );
        assertEquals( 0, connImpl.getPort() );
    }

    /**
     * Plain-socket variant: after a successful connect the manager reports the configured host
     * name and the implementer reports the chosen service, its resolved address and port.
     */
    public void testConnectionManagerconnect1ValidService() throws Exception {
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress( localHost, serverPort1 );

        // Set up the service
        SampleSocketService serviceThread = new SampleSocketService(
            "SocketConnectionImplementer.testConnectionManagerconnect1ValidService ServiceThread" );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout( "sock.conn.impl.thread.start.wait", "100" ) );
        assertTrue( serviceThread.isAlive() );

        // Accept the connection.
        serviceThread.runOp( SampleSocketOp.ACCEPT );
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );

        // Create and configure the connection implementer
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "ConnectionManagerconnect1ValidService" );
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, serverPort1 );
        hosts.add(service1);
        connImpl.setRemoteServices(hosts );

        // Create the connection manager
        ConnectionManager manager = new ConnectionManager( "ConnectionManagerconnect1ValidService", connImpl );

        // Call connect
        try {
            manager.connect();
        } catch ( SplkConnectException e ) {
            fail( "ConnectionManager.connect() 1 valid service throw SplkConnectException" );
        }

        // Validate the connectionManager's state
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        // getHost returns the host name as configured in SocketConnectionInformation, so this
        // matches localHostName and not an address string.
        assertEquals( localHostName, manager.getHost() );
        assert( 0 < manager.getLastOperationTime() );

        // Validate the connectionImplementer's state
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert ( null != currentInfo );
        assertEquals( service1, currentInfo );
        assertEquals( localHostName, connImpl.getHostName() );
        InetAddress addr = connImpl.getInetAddress();
        assert ( null != addr );
        // The resolved address must equal InetAddress.getLocalHost() because the service was
        // registered under that host's name.
        assertEquals( localHost, addr );
        assertEquals( serverPort1, connImpl.getPort() );
        
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert ( null != sockAddr );
        addr = sockAddr.getAddress();
        assert ( null != addr );
        assertEquals( localHost, addr );
        assertEquals( serverPort1, sockAddr.getPort() );

        // Without the channel flag, connect uses a plain Socket and no SocketChannel is kept.
        assertEquals( null, connImpl.getChannel() );

        // Cause the server socket to close and shutdown the thread.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
    }

    /**
     * Same flow as the plain-socket test, but with the channel flag set, so after connecting
     * getChannel must return a non-null SocketChannel.
     */
    public void testConnectionManagerconnect1ValidServiceUseChannel() throws Exception {
        if ( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress( localHost, serverPort1 );

        // Set up the service
        SampleSocketService serviceThread = new SampleSocketService(
            "SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceUseChannel ServiceThread" );
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart( SetupTestEnvironment.getTimeout( "sock.conn.impl.thread.start.wait", "100" ) );
        assertTrue( serviceThread.isAlive() );

        // Accept the connection.
        serviceThread.runOp( SampleSocketOp.ACCEPT );
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );

        // Create and configure the connection implementer
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer( "testConnectionManagerconnect1ValidServiceUseChannel", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation( localHostName, serverPort1 );
        hosts.add(service1);
        connImpl.setRemoteServices(hosts );


        // Create the connection manager
        ConnectionManager manager = new ConnectionManager( "testConnectionManagerconnect1ValidServiceUseChannel", connImpl );

        // Call connect
        try {
            manager.connect();
        } catch ( SplkConnectException e ) {
            fail( "ConnectionManager.connect() 1 valid service throw SplkConnectException" );
        }

        // Validate the connectionManager's state
        assertTrue( manager.isConnected() );
        assertFalse( manager.isInRecovery() );
        assertEquals( localHostName, manager.getHost() );
        assert( 0 < manager.getLastOperationTime() );

        // Validate the connectionImplementer's state
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert ( null != currentInfo );
        assertEquals( service1, currentInfo );
        assertEquals( localHostName, connImpl.getHostName() );
        InetAddress addr = connImpl.getInetAddress();
        assert ( null != addr );
        assertEquals( localHost, addr );
        assertEquals( serverPort1, connImpl.getPort() );

        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert ( null != sockAddr );
        addr = sockAddr.getAddress();
        assert ( null != addr );
        assertEquals( localHost, addr );
        assertEquals( serverPort1, sockAddr.getPort() );

        // With the channel flag, connect leaves the channel available alongside the address state
        // checked above.
        SocketChannel channel = connImpl.getChannel();
        assert ( null != channel );

        // Cause the server socket to close and shutdown the thread.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete( SetupTestEnvironment.getTimeout( "sock.conn.impl.operation.wait", "400" ) );
    }

}
