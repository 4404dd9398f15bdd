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

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import com.melbevik.socket.BufferUtils;
import java.nio.ByteBuffer;
import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.InetAddressFamily;
import java.nio.channels.SocketChannel;
import com.melbevik.socket.InetAddressUtils;
import com.melbevik.connection.ISendHeartBeat;
import com.melbevik.connection.IConnectionStatusListener;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Tests for SocketConnectionImplementer.
 */
public class SocketConnectionImplementerTest extends TestCase {

    /**
     * The number of milliseconds to sleep in tests to wait for the service thread to start.
     */
    public static final String THREAD_START_SLEEP_TIME = "100";

    /**
     * The config key for the number of milliseconds to sleep in tests to wait for the service
     * thread to start.
     */
    public static final String CONFIG_THREAD_START_SLEEP_TIME
            = "sock.conn.impl.thread.start.wait";

    /**
     * The number of milliseconds to sleep in tests to perform a service operation.
     */
    public static final String OP_SLEEP_TIME = "400";

    /**
     * The config key for the number of milliseconds to sleep in tests to perform a service
     * operation. 
     */
    public static final String CONFIG_OP_SLEEP_TIME = "sock.conn.impl.operation.wait";

    /**
     * The number of milliseconds to sleep in tests generating the heartbeat type request.
     */
    public static final String HB_SLEEP_TIME = "500";

    /**
     * The config key for the number of milliseconds to sleep in tests generating the heartbeat
     * type request.
     */
    public static final String CONFIG_HB_SLEEP_TIME = "sock.conn.impl.hb.wait";

    /**
     * The number of milliseconds to sleep in tests performing a client operation whose result
     * is dependent on timers going off.
     */
    public static final String CLIENT_SLEEP_TIME = "1000";


    /**
     * The config key for the number of milliseconds to sleep in tests performing a client
     * operation whose result is dependent on timers going off.
     */
    public static final String CONFIG_CLIENT_SLEEP_TIME = "sock.conn.impl.client.wait";

    //
    //Static Test Infrastructure
    //

    static {
        // Runs once when the class loads, before any test and before the functional-test flag
        // below is read, so every test sees the same prepared environment.
        SetupTestEnvironment.setup();
    }

    /**
     * @return the Suite of Tests
     */
    public static Test suite() {
        return new TestSuite(SocketConnectionImplementerTest.class);
    }

    /**
     * Command interface to SocketConnectionImplementerTest
     * 
     * @param args Command line args
     */
    public static void main(final String[] args) {
        TestRunner.run(SocketConnectionImplementerTest.class);
        SocketConnectionImplementerTest.suite();
    }

    //
    //Constructors
    //

    /**
     * Constructor.
     * 
     * @param name test name
     */
    public SocketConnectionImplementerTest(final String name) {
        // JUnit 3 builds one instance per test method and passes the method name to this
        // constructor.
        super(name);
    }

    //
    //Unit Tests
    //

    /**
     * Basic test for SocketConnectionImplementer() constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorNullName() throws Exception {
        try {
            // The name is required: null must be rejected when the implementer is constructed.
            new SocketConnectionImplementer(null);
            fail("SocketConnectionImplementer(null) did not throw"
                    + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException uaex) {
            //this is what we want, so we don't do anything
        }
    }

    /**
     * Basic test for SocketConnectionImplementer() constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorEmptyName() throws Exception {
        try {
            // An empty name is rejected just as null is.
            new SocketConnectionImplementer("");
            fail("SocketConnectionImplementer(empty) did not throw"
                    + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException uaex) {
            //this is what we want, so we don't do anything
        }
    }

    /**
     * Basic test for SocketConnectionImplementer() constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorValidName() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        //test the values in the object
        assertEquals("hello", impl.getName());
        // The single-argument constructor defaults to not using a socket channel.
        assertFalse(impl.isUsingSocketChannel());
    }

    /**
     * Basic test for SocketConnectionImplementer(name, useSocketChannel) constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorNullNameTrue() throws Exception {
        try {
            new SocketConnectionImplementer(null, true);
            fail("SocketConnectionImplementer(null, true) did not throw"
                    + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException uaex) {
            //this is what we want, so we don't do anything
        }
    }

    /**
     * Basic test for SocketConnectionImplementer(name, useSocketChannel) constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorEmptyNameTrue() throws Exception {
        try {
            new SocketConnectionImplementer("", true);
            fail("SocketConnectionImplementer(empty, true) did not throw"
                    + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException uaex) {
            //this is what we want, so we don't do anything
        }
    }

    /**
     * Basic test for SocketConnectionImplementer(name, useSocketChannel) constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorValidNameTrue() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello", true);
        
        //test the values in the object
        assertEquals("hello", impl.getName());
        // Passing true to the two-argument constructor turns on socket-channel mode, and the name
        // is kept as given.
        assertTrue(impl.isUsingSocketChannel());
    }

    /**
     * Basic test for SocketConnectionImplementer(name, useSocketChannel) constructor
     * 
     * @throws Exception if the test fails
     */
    public void testConstructorValidNameFalse() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello", false);
        
        //test the values in the object
        assertEquals("hello", impl.getName());
        assertFalse(impl.isUsingSocketChannel());
    }

    /**
     * Basic test for SocketConnectionImplementer.getLocalAddress()
     * 
     * @throws Exception if the test fails
     */
    public void testGetLocalAddressDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        //test the value when no bindpoint is set
        assertEquals(null, impl.getLocalAddress());
    }

    /**
     * Test for SocketConnectionImplementer.getLocalAddress() with a bindpoint of just a port.
     * 
     * @throws Exception if the test fails
     */
    public void testGetLocalAddressBindPointSetWithNoAddress() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        //test the value when no bindpoint is set
        assertEquals(null, impl.getLocalAddress());

        // Port 5 is only stored. The unit tests never connect, so nothing is opened on it.
        InetSocketAddress bindpoint = new InetSocketAddress(5);

        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is set
        InetAddress localAddress = impl.getLocalAddress();
        // An InetSocketAddress built from a port alone carries the wildcard address. Until a
        // connection exists, getLocalAddress reports that wildcard rather than null.
        InetAddress expectedAddress = InetAddress.getByName("0.0.0.0");
        assertEquals(expectedAddress, localAddress);
    }

    /**
     * Test for SocketConnectionImplementer.getLocalAddress() with a bindpoint of an address and
     * port.
     * 
     * @throws Exception if the test fails
     */
    public void testGetLocalAddressBindPointSetWithValidAddress() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        //test the value when no bindpoint is set
        assertEquals(null, impl.getLocalAddress());

        InetAddress localHost = InetAddress.getLocalHost();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, 5);

        impl.setBindPoint(bindpoint);

        InetAddress localAddress = impl.getLocalAddress();
        // When the bindpoint names a concrete address, getLocalAddress returns that address
        // unchanged, unlike the wildcard case above.
        assertEquals(localHost, localAddress);
    }

    /**
     * Basic test for SocketConnectionImplementer.getLocalPort()
     * 
     * @throws Exception if the test fails
     */
    public void testGetLocalPortDefault() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        // With no bindpoint, the local port is -1, not 0. Callers must treat -1 as "not set".
        assertEquals(-1, impl.getLocalPort());
    }

    /**
     * Test for SocketConnectionImplementer.getLocalPort()
     * 
     * @throws Exception if the test fails
     */
    public void testGetLocalPortBindPointSet() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        InetSocketAddress bindpoint = new InetSocketAddress(5);

        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is set
        assertEquals(5, impl.getLocalPort());
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointNull() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        InetSocketAddress bindpoint = null;
        // A null bindpoint is accepted and leaves the implementer in its unbound state: address
        // null and port -1.
        impl.setBindPoint(bindpoint);

        //test the values after setting a null bindpoint
        InetAddress localAddress = impl.getLocalAddress();
        assertEquals(null, localAddress);
        assertEquals(-1, impl.getLocalPort());
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointUnresolved() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        // The InetSocketAddress constructor tries to resolve "hello". The assertTrue checks that
        // resolution failed, so a failure here points at the test host rather than at
        // setBindPoint.
        InetSocketAddress bindpoint = new InetSocketAddress("hello", 5);
        assertTrue(bindpoint.isUnresolved());

        try {
            // An unresolved bindpoint must be rejected with SplkIllegalArgumentException. It must
            // not be stored for a later bind.
            impl.setBindPoint(bindpoint);
            fail("SocketConnectionImplementer.setBindPoint(unresolved) did not throw"
                    + " SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex) {
            // this is what we want so we do nothing
        }
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointNoAddress() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        InetSocketAddress bindpoint = new InetSocketAddress(5);

        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is set
        InetAddress localAddress = impl.getLocalAddress();
        InetAddress expectedAddress = InetAddress.getByName("0.0.0.0");
        assertEquals(expectedAddress, localAddress);
        // A port-only bindpoint yields the wildcard address together with the given port, 5.
        assertEquals(5, impl.getLocalPort());
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointValidAddressPort() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        InetAddress localHost = InetAddress.getLocalHost();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, 5);

        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is set
        InetAddress localAddress = impl.getLocalAddress();
        assertEquals(localHost, localAddress);
        assertEquals(5, impl.getLocalPort());
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointNullAfterValidAddressPort() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");

        InetAddress localHost = InetAddress.getLocalHost();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, 5);

        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is set
        InetAddress localAddress = impl.getLocalAddress();
        assertEquals(localHost, localAddress);
        assertEquals(5, impl.getLocalPort());

        bindpoint = null;
        // Setting null after a valid bindpoint clears both values back to their defaults, null and
        // -1. A bindpoint is therefore not sticky once set.
        impl.setBindPoint(bindpoint);

        //test the value when the bindpoint is cleared
        localAddress = impl.getLocalAddress();
        assertEquals(null, localAddress);
        assertEquals(-1, impl.getLocalPort());
    }

    //
    //Functional Tests
    //

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointNoAddressGotPortConnect() throws Exception {
        // Functional tests need a live service socket on the local host. When functional testing
        // is off they return at once and JUnit counts them as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        
        //create and start a service thread to client connect with
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        // The service listens on the local host's address rather than the wildcard, so the remote
        // address the client reports can be compared directly with localHost.
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService(
                    "SocketConnectionImplementer.testSetBindPointNoAddressGotPortConnect"
                    + " ServiceThread");

        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();

        // The thread-start wait is looked up under CONFIG_THREAD_START_SLEEP_TIME, with
        // THREAD_START_SLEEP_TIME ("100") passed as the default.
        serviceThread.waitForThreadToStart(
                SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                                                THREAD_START_SLEEP_TIME));

        // If the service thread failed to start, the test stops here and not at a later,
        // harder-to-read connect failure.
        assertTrue(serviceThread.isAlive());

        //cause the service to accept the client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);

        // This wait has a fixed length of 8000 ms instead of a configured timeout.
        serviceThread.waitForOpToComplete(8000);

        //now create an implementer and set it to connect to the service
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
                "testSetBindPointNoAddressGotPortConnect");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        // Entries are built from the host name, while assertions below compare addresses with
        // localHost. This relies on the name resolving back to the same InetAddress.
        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        // A single-entry list, so the connect can only pick service1.
        connImpl.setRemoteServices(hosts);

        //create manager and set it on implementer
        ConnectionManager manager = new ConnectionManager(
                "testSetBindPointNoAddressGotPortConnect connection manager", connImpl);

        // A second wait, after the manager has been created and before the bindpoint and connect.
        serviceThread.waitForOpToComplete(2000);

        // This local port is taken separately from serverPort1, so the client does not try to bind
        // the port the service is listening on.
        int serverPort2 = UniqueServerPort.getInstance().getPort();

        //now bind a local port
        InetSocketAddress bindpoint = new InetSocketAddress(serverPort2);

        try {
            // The bindpoint is set after the ConnectionManager has been built but before
            // connect(). The test therefore relies on setBindPoint taking effect at the next
            // connect, not at construction.
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException exec) {
            fail("SocketConnectionImplementer.setBindPoint(no address and valid port)"
                    + " throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException cex) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // The manager reports the host name from the connection entry, not a resolved address.
        assertEquals(localHostName, manager.getHost());
        // A successful connect must record a positive last-operation time. Assert statements run
        // only when the JVM has assertions enabled; the assertEquals checks run regardless.
        assert 0 < manager.getLastOperationTime();

        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert null != currentInfo;
        // The implementer must report the same connection entry that was passed to
        // setRemoteServices, since there is only one service in the list.
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        // getPort is the remote service port, serverPort1. getLocalPort is the bound client port,
        // serverPort2; the two must not be confused.
        assertEquals(serverPort1, connImpl.getPort());

        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert null != sockAddr;
        addr = sockAddr.getAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        //now make sure the local values are set correctly
        addr = connImpl.getLocalAddress();
        assert null != addr;
        // The bindpoint had no address, yet after connecting the local address is the local host,
        // not the wildcard seen before connecting. After connect, getLocalAddress reflects the
        // connected socket rather than the stored bindpoint.
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());

        // Checks the real Socket as well as the implementer's getters. This proves the bindpoint
        // was applied when the socket was bound and was not only kept as a field.
        Socket socket = connImpl.getSocket();
        assert null != socket;
        addr = socket.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());


        //shutdown the client
        serviceThread.resetClient();
        serviceThread.doClose();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //shutdown the service
        serviceThread.shutdown();

        // Waiting after shutdown gives the service thread time to stop before the next test asks
        // for ports and starts its own service.
        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointNoAddressGotPortUseChannelConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        //create and start a service thread to client connect with
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService(
                    "SocketConnectionImplementer.testSetBindPointNoAddressGotPortUseChannelConnect"
                    + " ServiceThread");

        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();

        serviceThread.waitForThreadToStart(
                SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                                                THREAD_START_SLEEP_TIME));

        assertTrue(serviceThread.isAlive());

        //cause the service to accept the client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);

        // This wait is 4000 ms, where the plain-socket variant waits 8000 ms and the address
        // variants use the configured operation timeout.
        serviceThread.waitForOpToComplete(4000);

        //now create an implementer and set it to connect to the service
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
                "testSetBindPointNoAddressGotPortUseChannelConnect", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        //create manager and set it on implementer
        ConnectionManager manager = new ConnectionManager(
                "testSetBindPointNoAddressGotPortUseChannelConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        //now bind a local port
        InetSocketAddress bindpoint = new InetSocketAddress(serverPort2);

        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException exec) {
            fail("SocketConnectionImplementer.setBindPoint(no address and valid port)"
                    + " throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException cex) {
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

        //now make sure the local values are set correctly
        addr = connImpl.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());

        // With the socket-channel constructor, getSocket still returns a java.net.Socket. Its
        // local address and port must match the bindpoint just as they do in the plain-socket
        // tests.
        Socket socket = connImpl.getSocket();
        assert null != socket;
        addr = socket.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());


        //shutdown the client
        serviceThread.resetClient();
        serviceThread.doClose();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //shutdown the service
        serviceThread.shutdown();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointValidAddressGotPortConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        //create and start a service thread to client connect with
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService(
                   "SocketConnectionImplementer.testSetBindPointValidAddressGotPortConnect"
                    + " ServiceThread");

        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();

        serviceThread.waitForThreadToStart(
                SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                                                THREAD_START_SLEEP_TIME));

        assertTrue(serviceThread.isAlive());

        //cause the service to accept the client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //now create an implementer and set it to connect to the service
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
                "testSetBindPointValidAddressGotPortConnect");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        //create manager and set it on implementer
        ConnectionManager manager = new ConnectionManager(
                "testSetBindPointValidAddressGotPortConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        //now bind a local port
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);

        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException exec) {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port)"
                    + " throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException cex) {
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

        //now make sure the local values are set correctly
        addr = connImpl.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        // Both the explicit-address and port-only cases must end with the same local port,
        // serverPort2, on the connected socket.
        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert null != socket;
        addr = socket.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());


        //shutdown the client
        serviceThread.resetClient();
        serviceThread.doClose();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //shutdown the service
        serviceThread.shutdown();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));
    }

    /**
     * Basic test for SocketConnectionImplementer.setBindPoint(bindpoint)
     * 
     * @throws Exception if the test fails
     */
    public void testSetBindPointValidAddressGotPortUseChannelConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        //create and start a service thread to client connect with
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService(
                    "SocketConnectionImplementer.testSetBindPointValidAddressGotPortUseChannelConnect"
                    + " ServiceThread");

        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();

        serviceThread.start();

        serviceThread.waitForThreadToStart(
                SetupTestEnvironment.getTimeout(CONFIG_THREAD_START_SLEEP_TIME,
                                                THREAD_START_SLEEP_TIME));

        assertTrue(serviceThread.isAlive());

        //cause the service to accept the client connection
        serviceThread.runOp(SampleSocketOp.ACCEPT);

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //now create an implementer and set it to connect to the service
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
                "testSetBindPointValidAddressGotPortUseChannelConnect", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 =
                new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        //create manager and set it on implementer
        ConnectionManager manager = new ConnectionManager(
                "testSetBindPointValidAddressGotPortUseChannelConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();

        //now bind a local port
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);

        try {
            connImpl.setBindPoint(bindpoint);
        } catch (SplkIllegalArgumentException exec) {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port)"
                    + " throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
        } catch (SplkConnectException cex) {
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

        //now make sure the local values are set correctly
        addr = connImpl.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());

        Socket socket = connImpl.getSocket();
        assert null != socket;
        addr = socket.getLocalAddress();
        assert null != addr;
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());


        //shutdown the client
        serviceThread.resetClient();
        serviceThread.doClose();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));

        //shutdown the service
        serviceThread.shutdown();

        serviceThread.waitForOpToComplete(
                SetupTestEnvironment.getTimeout(CONFIG_OP_SLEEP_TIME,
                                                OP_SLEEP_TIME));
    }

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
    public void testSetBindPointValidAddressGotPortConnectShutdownConnect()
        throws Exception
    {
        // Functional tests are skipped unless the environment enables them, because they need a
        // live local listener and free ports.
        if (false == SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread
            = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortConnectShutdownConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        // The service thread must be running before an operation is queued on it. Otherwise runOp
        // has nothing to hand the operation to.
        assertTrue(serviceThread.isAlive());

        // The service starts accepting before the client connects, so manager.connect() below
        // finds a listener on serverPort1.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortConnectShutdownConnect");
        List<SocketConnectionInformation> hosts = new ArrayList();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortConnectShutdownConnect connection manager", connImpl);

        // A second unique port is used for the client side. The asserts below can then tell the
        // local port (serverPort2) apart from the remote port (serverPort1).
        int serverPort2 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try
        {
            // The bind point is set before connect() so the client socket is bound to serverPort2
            // when the connection is made.
            connImpl.setBindPoint(bindpoint);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // The manager reports the host of the service it reached, and getLastOperationTime must
        // have advanced past zero.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // A plain Java assert only runs when the JVM is started with assertions enabled (-ea).
        // Without that flag this line and the other assert lines check nothing. Only the assertX
        // calls always run.
        assert(0 < manager.getLastOperationTime());

        // With one entry in the service list, the connection information must be that same entry.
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
        // The local side must match the bind point: the local host address and serverPort2.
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
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // After shutdown the remote details are cleared. Host name becomes "" rather than null,
        // remote port becomes 0, and the socket is null.
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        // The local address and port still read back the bind point after shutdown. The bind point
        // outlives the connection and is reused by the next connect().
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assertEquals(null, socket);

        // The reconnect uses the same ConnectionManager and implementer without calling
        // setBindPoint again. It must land on serverPort1 and bind locally to serverPort2 once
        // more.
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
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

        // Teardown closes the client on the service side first, then shuts the service down. Each
        // step waits for its operation to complete, so the thread has finished before the test
        // returns.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }
    
    /**
     * Same sequence as the test above, but with the implementer built with its second constructor
     * argument set to true. Every expectation is identical, so both modes must report the same
     * connected and shut-down state.
     */
    public void testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect()
        throws Exception
    {
        if (false == SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread
            = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect", true);
        List<SocketConnectionInformation> hosts = new ArrayList();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try
        {
            connImpl.setBindPoint(bindpoint);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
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
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assertEquals(null, socket);

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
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

    /**
     * A new implementer returns an empty service list, not null, so callers can take its size
     * without a null check.
     */
    public void testGetRemoteServicesDefault()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        assertEquals(0, impl.getRemoteServices().size());
    }

    public void testGetRemoteServicesHas1Service()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        impl.setRemoteServices(services);
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(1, result.size());
        assertEquals(service1, result.get(0));
    }

    public void testGetRemoteServicesHas2Service()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        SocketConnectionInformation service2 = new SocketConnectionInformation("service2", 2);
        services.add(service2);
        impl.setRemoteServices(services);
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(2, result.size());
        assertEquals(service1, result.get(0));
        assertEquals(service2, result.get(1));
    }

    /**
     * A null list is rejected.
     */
    public void testSetRemoteServicesNull()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setRemoteServices(null);
            fail("SocketConnectionImplementer.setRemoteServices(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
        // The rejected call must leave the list as it was: still empty.
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(0, result.size());
    }

    /**
     * An empty list is accepted. It is not an error to have no services configured.
     */
    public void testSetRemoteServicesEmpty()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(empty) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(0, result.size());
    }

    /**
     * A list holding a null entry is rejected as a whole.
     */
    public void testSetRemoteServicesHasNull()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        services.add(null);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(has null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * An entry made with the no-argument constructor is rejected.
     */
    public void testSetRemoteServicesHaMutable()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        services.add(new SocketConnectionInformation());
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(has mutable) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * The host name is empty while the port (1) is in range, so only the host check can reject
     * this entry. The entry is filled through fromBytes, which leaves the check to
     * setRemoteServices.
     */
    public void testSetRemoteServices1EmptyHostInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", 1);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(1 empty host info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Port 0 is rejected. Port 1, used by the valid-entry tests, is accepted.
     */
    public void testSetRemoteServices0PortInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 0);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(0 port info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Port 65536 is rejected. It is one past the highest TCP port, 65535.
     */
    public void testSetRemoteServices65536PortInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 65536);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(65536 port info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * A valid entry is stored and returned in the same position.
     */
    public void testSetRemoteServices1Info()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(1 info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(1, result.size());
        assertEquals(service1, result.get(0));
    }

    /**
     * Three entries come back in the order they were given.
     */
    public void testSetRemoteServices3Info()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        SocketConnectionInformation service2 = new SocketConnectionInformation("service2", 2);
        services.add(service2);
        SocketConnectionInformation service3 = new SocketConnectionInformation("service3", 3);
        services.add(service3);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(3 info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(3, result.size());
        assertEquals(service1, result.get(0));
        assertEquals(service2, result.get(1));
        assertEquals(service3, result.get(2));
    }

    /**
     * Duplicate entries are not removed. Adding the same entry twice yields a list of size 2.
     */
    public void testSetRemoteServicesDuplicates()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        services.add(service1);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(2 dup info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(2, result.size());
    }

    /**
     * The connect timeout defaults to 0.
     */
    public void testGetConnectTimeoutDefault()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        assertEquals(0, impl.getConnectTimeout());
    }

    /**
     * A negative timeout is rejected.
     */
    public void testSetConnectTimeoutNegative()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(-1);
            fail("SocketConnectionImplementer.setConnectTimeout(neg) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Zero is accepted and read back unchanged.
     */
    public void testSetConnectTimeoutZero()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(0);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(0) did not throw SplkIllegalArgumentException");
        }
        assertEquals(0, impl.getConnectTimeout());
    }

    /**
     * The smallest positive value is stored as given.
     */
    public void testSetConnectTimeout1()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(1);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(1) did not throw SplkIllegalArgumentException");
        }
        assertEquals(1, impl.getConnectTimeout());
    }

    /**
     * Integer.MAX_VALUE is stored as given, so there is no upper bound below the int range.
     */
    public void testSetConnectTimeoutMAXINT()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(Integer.MAX_VALUE);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(Integer.MAX_VALUE) did not throw SplkIllegalArgumentException");
        }
        assertEquals(Integer.MAX_VALUE, impl.getConnectTimeout());
    }

	/**
	 * A 1 msec. connect timeout is too short to reach the remote service, so
	 * the connect fails and nothing about the host is resolved.
	 */
	public void testSetConnectTimeout1Connect() throws Exception {
		// Without the functional-test flag this test passes without doing anything.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetConnectTimeout1Connect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				"www.vendor.example", 80);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// The connect timeout is in milliseconds, as the method comment says, and 1 msec leaves no
		// time for a remote handshake.
		connImpl.setConnectTimeout(1);

		ConnectionManager manager = new ConnectionManager(
				"testSetConnectTimeout1Connect connection manager", connImpl);
		try {
			manager.connect();
			// fail() sits inside the try so that a connect returning normally is reported. Its
			// assertion error is not a SplkConnectException, so the catch does not swallow it.
			fail("ConnectionManager.connect() 1 valid service with 1 msec timeout did not throw SplkConnectException");
		} catch (SplkConnectException e) {
			// pass
		}

		// all 0's
		assertFalse(manager.isConnected());
		// A failed connect leaves the manager not connected but in recovery, with no operation
		// time recorded (0).
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());

		// No service was reached, so the implementer keeps nothing from the attempt: null objects,
		// an empty host name and port 0, not the values of the listed service.
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	public void testGetKeepAliveDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// Keep-alive defaults to on. The true-setter test therefore only shows that setting it
		// leaves it on, and the false case is the one that proves the setter works.
		assertEquals(true, impl.getKeepAlive());
	}

	public void testSetKeepAliveTrue() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setKeepAlive(true);
		assertTrue(impl.getKeepAlive());
	}

	public void testSetKeepAliveFalse() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setKeepAlive(false);
		assertFalse(impl.getKeepAlive());
	}

	/**
	 * This non-channel implementer case tests all the connection properties of
	 * the socket and the resolved hostname/ip/etc. from the connection manager
	 * for one attemptConnect.
	 */
	public void testSetKeepAliveTrueConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Each test takes its own port from UniqueServerPort so that a listener left by another
		// test cannot collide with this one.
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetKeepAliveTrueConnect ServiceThread");
		// The service must be bound, started and put into ACCEPT before the client connects. The
		// waits use timeouts from the test environment, with 100 and 400 as fallback values.
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetKeepAliveTrueConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// The local host name is used so that the host reported by the manager and the implementer
		// can be compared with it as given, and the resolved address with localHost.
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// The option is set before connect() so that it applies to the socket the connect creates.
		// The value is read back after connecting.
		connImpl.setKeepAlive(true);

		ConnectionManager manager = new ConnectionManager(
				"testSetKeepAliveTrueConnect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// These Java assert statements run only when the JVM has assertions enabled, while the
		// JUnit assert calls around them always run.
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		// With a single-entry list, the chosen connection information must be that entry.
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert null != addr;
		// The address resolved from the host name must equal the one the test listener is bound
		// to, both directly and through the socket address.
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert null != sockAddr;
		addr = sockAddr.getAddress();
		assert null != addr;
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertTrue(connImpl.getKeepAlive());

		// close the client and shut the service down
		serviceThread.resetClient();
		// Teardown runs in order: drop the client side, close and wait, then shut the service
		// thread down and wait.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetReuseAddressDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		assertEquals(true, impl.getReuseAddress());
	}

	public void testSetReuseAddressTrue() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setReuseAddress(true);
		assertTrue(impl.getReuseAddress());
	}

	public void testSetReuseAddressFalse() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		impl.setReuseAddress(false);
		assertFalse(impl.getReuseAddress());
	}

	public void testSetReuseAddressFalseConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetReuseAddressFalseConnect ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetReuseAddressFalseConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setReuseAddress(false);

		ConnectionManager manager = new ConnectionManager(
				"testSetReuseAddressFalseConnect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertFalse(connImpl.getReuseAddress());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testSetReuseAddressFalseUseChannelConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetReuseAddressFalseUseChannelConnect ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetReuseAddressFalseUseChannelConnect", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setReuseAddress(false);

		ConnectionManager manager = new ConnectionManager(
				"testSetReuseAddressFalseUseChannelConnect connection manager",
				connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertFalse(connImpl.getReuseAddress());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetLingerTimeDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// -1 is the linger value meaning linger is off. It is the default and also what any
		// setLingerTime(false, n) leaves.
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeTrue0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(true, 0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,0) throw SplkIllegalArgumentException");
		}
		// 0 is a valid linger time when linger is on and is stored as 0, distinct from the -1
		// "off" value.
		assertEquals(0, impl.getLingerTime());
	}

	public void testSetLingerTimeTrue1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(true, 1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, impl.getLingerTime());
	}

	public void testSetLingerTimeTrueMAXINT() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// The implementer stores Integer.MAX_VALUE unchanged, so no upper bound is applied at
			// this level.
			impl.setLingerTime(true, Integer.MAX_VALUE);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(true,Integer.MAX_VALUE) throw SplkIllegalArgumentException");
		}
		assertEquals(Integer.MAX_VALUE, impl.getLingerTime());
	}

	public void testSetLingerTimeTrueNeg() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// A negative linger time is rejected when linger is on.
			impl.setLingerTime(true, -1);
			fail("SocketConnectionImplementer.setLingerTime(true,-1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// pass
		}
	}

	public void testSetLingerTimeFalse0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(false, 0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(false,0) throw SplkIllegalArgumentException");
		}
		// With linger off, the time argument is dropped and the getter reports -1 for any
		// non-negative value passed.
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeFalse1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setLingerTime(false, 1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setLingerTime(false,1) throw SplkIllegalArgumentException");
		}
		assertEquals(-1, impl.getLingerTime());
	}

	public void testSetLingerTimeFalsNeg() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			// The time is still validated when linger is off, so -1 throws even though it would be
			// ignored.
			impl.setLingerTime(false, -1);
			fail("SocketConnectionImplementer.setLingerTime(false,-1) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// pass
		}
	}

	public void testSetLingerTime5Connect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetLingerTime5Connect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		// 5 is a valid linger time, and the same value must still be reported after the connect
		// has applied it.
		connImpl.setLingerTime(true, 5);

		ConnectionManager manager = new ConnectionManager(
				"testSetLingerTime5Connect connection manager", connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertEquals(5, connImpl.getLingerTime());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testSetLingerTime5UseChannelConnect() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();

		InetSocketAddress socketAddress = new InetSocketAddress(localHost,
				serverPort1);

		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testSetLingerTime5UseChannelConnect ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testSetLingerTime5UseChannelConnect", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(
				localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		connImpl.setLingerTime(true, 5);

		ConnectionManager manager = new ConnectionManager(
				"testSetLingerTime5UseChannelConnect connection manager",
				connImpl);
		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();

		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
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

		Socket socket = connImpl.getSocket();
		assert null != socket;

		// props
		assertEquals(5, connImpl.getLingerTime());

		// close the client and shut the service down
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	public void testGetSocketTimeoutDefault() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		// The socket timeout defaults to 0. The setter also accepts 0, and 1 is stored as given.
		assertEquals(0, impl.getSocketTimeout());
	}

	public void testSetSocketTimeout0() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setSocketTimeout(0);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setSocketTimeout(0) throw SplkIllegalArgumentException");
		}
		assertEquals(0, impl.getSocketTimeout());
	}

	public void testSetSocketTimeout1() throws Exception {
		SocketConnectionImplementer impl = new SocketConnectionImplementer(
				"hello");
		try {
			impl.setSocketTimeout(1);
		} catch (SplkIllegalArgumentException e) {
			fail("SocketConnectionImplementer.setSocketTimeout(1) throw SplkIllegalArgumentException");
		}
		assertEquals(1, impl.getSocketTimeout());
	}
  public void testSetSocketTimeoutMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // Integer.MAX_VALUE is accepted and read back unchanged. Only a negative timeout is shown to
    // be rejected.
    try { impl.setSocketTimeout(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSocketTimeout(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getSocketTimeout());
  }

  public void testSetSocketTimeoutNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // fail() sits inside the try after the call, so it runs only when the setter returns normally.
    // The catch takes only SplkIllegalArgumentException, so the expected rejection ends the test
    // with a pass.
    try { impl.setSocketTimeout(-1); fail("SocketConnectionImplementer.setSocketTimeout(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSocketTimeout5Connect() throws Exception {
    // Functional tests open real sockets. When functional testing is off, the test returns at once
    // and counts as passed.
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    // The same local address is bound by the service and, by host name, put in the host list. So
    // getHost, getInetAddress and getInetSocketAddress below must all resolve back to it.
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // A port from UniqueServerPort keeps these functional tests from binding the same port as each
    // other.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // The service thread must be running before ops are handed to it. isAlive below checks that it
    // started within the configured wait.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // ACCEPT is queued and given time to start before the client connects, so the connect below
    // finds a listener on the bound port.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    // The timeout is set before connect. The test then checks that 5 is still reported once the
    // connection is open.
    connImpl.setSocketTimeout(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      // Any connect failure against the one valid local service becomes a test failure with this
      // message.
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    // Connected and not in recovery means the single listed service was accepted on the first
    // attempt.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // These use the Java assert keyword, which runs only when the JVM is started with assertions
    // enabled. Without that flag the non-null and last-operation-time checks are skipped, unlike
    // the assertEquals calls around them.
    assert 0 < manager.getLastOperationTime();

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    // The active connection information must equal the one entry given to setRemoteServices.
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
    // A Socket must be available from the implementer after connect, with either constructor form.
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getSocketTimeout());

    // The accepted client is reset and closed, and that close is allowed to finish before the
    // service is shut down. Each waitForOpToComplete keeps the next op from being issued while the
    // previous one is still pending.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  public void testSetSocketTimeout5UseChannelConnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetSocketTimeout5UseChannelConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // Same scenario as testSetSocketTimeout5Connect, but built with the two-argument constructor
    // passing true. Every check after connect is the same.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetSocketTimeout5UseChannelConnect", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setSocketTimeout(5);

    ConnectionManager manager = new ConnectionManager("testSetSocketTimeout5UseChannelConnect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getSocketTimeout());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  public void testGetTrafficClassDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // Before any set the traffic class reads -1. The setter itself rejects that value, since it
    // accepts only 0 through 255.
    assertEquals(-1, impl.getTrafficClass());
  }

  /**
   * Lower bound of the accepted traffic class range.
   */
  public void testSetTrafficClass0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(0); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(0) throw SplkIllegalArgumentException"); }

    assertEquals(0, impl.getTrafficClass());
  }

  public void testSetTrafficClass1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getTrafficClass());
  }

  /**
   * Upper bound of the accepted traffic class range. 256, tested below, is the first value
   * rejected above it.
   */
  public void testSetTrafficClass255() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(255); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(255) throw SplkIllegalArgumentException"); }

    assertEquals(255, impl.getTrafficClass());
  }

  /**
   * -1 is rejected even though it is the value reported before any set.
   */
  public void testSetTrafficClassNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(-1); fail("SocketConnectionImplementer.setTrafficClass(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetTrafficClass256() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(256); fail("SocketConnectionImplementer.setTrafficClass(256) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testGetReceiveBufferSizeDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // The receive buffer reads 8192 without any call to the setter.
    assertEquals(8192, impl.getReceiveBufferSize());
  }

  /**
   * Smallest accepted receive buffer size. The accepted range runs from 1 to Integer.MAX_VALUE.
   */
  public void testSetReceiveBufferSize1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setReceiveBufferSize(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getReceiveBufferSize());
  }

  public void testSetReceiveBufferSizeMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setReceiveBufferSize(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getReceiveBufferSize());
  }

  /**
   * Zero is rejected, so a receive buffer size of at least 1 is required.
   */
  public void testSetReceiveBufferSize0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(0); fail("SocketConnectionImplementer.setReceiveBufferSize(0) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetReceiveBufferSizeNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(-1); fail("SocketConnectionImplementer.setReceiveBufferSize(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetReceiveBufferSize5Connect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setReceiveBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    // Expects exactly 5 after connecting, the value passed to setReceiveBufferSize before connect.
    assertEquals(5, connImpl.getReceiveBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same scenario as testSetReceiveBufferSize5Connect, but built with the two-argument constructor
   * passing true.
   */
  public void testSetReceiveBufferSize5UseChannelConnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetReceiveBufferSize5UseChannelConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetReceiveBufferSize5UseChannelConnect", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setReceiveBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetReceiveBufferSize5UseChannelConnect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getReceiveBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * The send buffer has the same default of 8192 and the same accepted range, 1 through
   * Integer.MAX_VALUE, as the receive buffer.
   */
  public void testGetSendBufferSizeDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    assertEquals(8192, impl.getSendBufferSize());
  }

  public void testSetSendBufferSize1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSendBufferSize(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getSendBufferSize());
  }

  public void testSetSendBufferSizeMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSendBufferSize(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getSendBufferSize());
  }

  /**
   * Zero is rejected for the send buffer as well, matching the receive buffer rule.
   */
  public void testSetSendBufferSize0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(0); fail("SocketConnectionImplementer.setSendBufferSize(0) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSendBufferSizeNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(-1); fail("SocketConnectionImplementer.setSendBufferSize(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSendBufferSize5Connect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setSendBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    // Expects exactly 5 after connecting, the value passed to setSendBufferSize before connect.
    assertEquals(5, connImpl.getSendBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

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

   /**
    * Functional test
    * 
    * The connect method of the ConnectionManager connects to a server
    * listening on an IPv4 address.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1ValidServiceIPV4AddressFamily() throws Exception {
      // Functional tests open real sockets. When they are turned off, the test returns at once and
      // passes without checking anything.
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddressUtils.getLocalHost(InetAddressFamily.IPV4);
      String     localHostName = localHost.getHostName();
      // Each test takes its own port from UniqueServerPort, so the tests do not bind the same
      // address.
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceIPV4AddressFamily ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      // Timeouts are read from SetupTestEnvironment under these keys. The string default applies
      // when a key is not set.
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      // The server's accept is started and awaited before the client connects, so the service
      // thread is already handling the accept when connect runs.
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceIPV4AddressFamily");
      // Restricts the implementer to IPv4. The family of the resolved address is checked below.
      connImpl.setAddressFamily(InetAddressFamily.IPV4);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      // The service is given by host name, not by address. The address the implementer ends up
      // with must equal localHost.
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service1);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceIPV4AddressFamily", connImpl);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 valid service throw " + e);
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      // The manager reports the host name exactly as given in the service entry.
      assertEquals(localHostName, manager.getHost());
      // The Java assert keyword is checked only when the JVM runs with assertions enabled (-ea).
      // Without that flag this line and the other assert lines are skipped, unlike the JUnit
      // assertXxx calls, which always run.
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service1, currentInfo);
      assertEquals(localHostName, connImpl.getHostName());
      InetAddress addr = connImpl.getInetAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, connImpl.getPort());
      assertEquals(InetAddressFamily.IPV4, InetAddressUtils.getAddressFamily(addr));
      InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
      assert (null != sockAddr);
      addr = sockAddr.getAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, sockAddr.getPort());
      // Built with the single-argument constructor, the implementer is expected to hold no channel
      // after connecting.
      assertEquals(null, connImpl.getChannel());
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      // Closing is awaited before shutdown, so the service thread finishes one operation before it
      // is told to stop.
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // Shutdown is awaited too, so the service thread is done before the test method returns.
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Functional test
    * 
    * The connect method of the ConnectionManager connects to a server
    * listening on an IPv6 address.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1ValidServiceIPV6AddressFamily() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddressUtils.getLocalHost(InetAddressFamily.IPV6);
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("testConnectionManagerconnect1ValidServiceIPV6AddressFamily.testConnectionManagerconnect1ValidServiceIPV4AddressFamily ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceIPV6AddressFamily");
      // Restricts the implementer to IPv6. The family of the resolved address is checked below.
      connImpl.setAddressFamily(InetAddressFamily.IPV6);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service1);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceIPV6AddressFamily", connImpl);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service1, currentInfo);
      assertEquals(localHostName, connImpl.getHostName());
      InetAddress addr = connImpl.getInetAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, connImpl.getPort());
      assertEquals(InetAddressFamily.IPV6, InetAddressUtils.getAddressFamily(addr));
      InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
      assert (null != sockAddr);
      addr = sockAddr.getAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, sockAddr.getPort());
      assertEquals(null, connImpl.getChannel());
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method successfully connects to
    * a valid service when the connection provider has 1 invalid and 1 valid
    * service in the list and the ConnectionManager is set to try all services.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      // Uses the JDK local host and sets no address family on the implementer, so no family is
      // asserted in this test.
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue");
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      // A second port from UniqueServerPort has no service bound to it, so service1 cannot be
      // reached. It is listed first so the manager has to get past it to reach service2.
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue", connImpl);
      // Try-all lets a single connect call move on from the unreachable service1 to service2
      // instead of throwing.
      manager.setTryAllServices(true);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 invalid and 1 valid service throw SplkConnectException");
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      // Shows the connection ended on the second entry, not the first.
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method successfully connects to
    * a valid service when the connection provider has 1 invalid and 1 valid
    * service in the list and the ConnectionManager is set to try all services
    * and the connection provider is using a channel.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // The extra true argument selects the channel variant. The same move from service1 to
      // service2 is expected.
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel", true);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel", connImpl);
      manager.setTryAllServices(true);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 invalid and 1 valid service throw SplkConnectException");
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method first fails when the
    * connection provider has 1 invalid and 1 valid service in the list and
    * the ConnectionManager is set to not try all services, and that the
    * ConnectionManager then recovers and connects to the valid service.
    * 
    * @throws Exception not expected
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse");
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse", connImpl);
      // With try-all off, connect stops after the first service in the list fails. service1 is
      // listed first and has no listener, so connect is expected to throw here.
      manager.setTryAllServices(false);
      // Recovery interval for the retry that the sleep below waits on.
      manager.setRecoveryInterval(10);
      try {
         manager.connect();
         // Reached only if connect returns normally. The expected failure goes to the catch below
         // instead.
         fail("ConnectionManager.connect() 1 invalid and 1 valid service did not throw SplkConnectException");
      }
      catch (SplkConnectException e) {
         //this is expected here
      }
      // The failed connect leaves the manager to recover on its own. The checks below rely on that
      // recovery having reached service2 within these 3000 ms, so a slower recovery makes them
      // fail.
      Thread.sleep(3000);
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      // After recovery the current service must be service2, the only entry with a listener.
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method sets the connected
    * flag to true when the ConnectionProvider has a valid service in
    * the list after an initial failure (fail -> recover).  Tests with
    * the connection provider using a channel.
    * 
    * @throws Exception not expected
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // Channel variant of the fail-then-recover case. The assertions after the sleep are the
      // same.
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel", true);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel", connImpl);
      manager.setTryAllServices(false);
      manager.setRecoveryInterval(10);
      try {
         manager.connect();
         fail("ConnectionManager.connect() 1 invalid and 1 valid service did not throw SplkConnectException");
      }
      catch (SplkConnectException e) {
         //this is expected here
      }
      Thread.sleep(3000);
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
	
	/**
	 * Two dead ports and one listening service, with trying all services turned off. The first
	 * connect() fails, and recovery must then connect to the third service.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// serverPort1 is the only port a SampleSocketService binds. service1 and service2 each
		// take a further port from UniqueServerPort that nothing in this test listens on, so they
		// are the two invalid entries.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse ServiceThread");
		serviceThread.bindAddress = socketAddress;
		// The bind address is assigned before initialize(), and the thread is started only after
		// that, in every test here.
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		// The thread must be running before operations are queued to it with runOp().
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// The service must already be accepting before connect() runs, so service3 can be reached.
		// Waiting here keeps the ACCEPT request from racing the client.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		// The valid entry is added last, so reaching it means getting past both dead entries
		// first.
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalse",
				connImpl);
		// With trying all services turned off, connect() is expected to throw even though the
		// third entry is listening. The manager has to reach service3 through its later attempts,
		// not through this call.
		manager.setTryAllServices(false);
		// The recovery interval must be short enough for retries to reach service3 within the 4000
		// ms pause below.
		manager.setRecoveryInterval(10);
		try {
			manager.connect();
			// fail() throws an AssertionFailedError, which the SplkConnectException handler below
			// does not catch. So if connect() succeeds, the test fails.
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		// This is a fixed 4000 ms pause, unlike the configurable waits. It must be long enough for
		// the later attempts to get past the two dead ports to service3, or isConnected() below
		// fails.
		Thread.sleep(4000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// Every entry was built with the name from InetAddress.getLocalHost(), so the host
		// reported back must match it exactly.
		assertEquals(localHostName, manager.getHost());
		// These assert statements run only when the JVM has assertions enabled (-ea). Without that
		// flag they are skipped, and only the assertXxx calls check anything.
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		// The connection must have ended on the third list entry, compared by
		// SocketConnectionInformation equality.
		assertEquals(service3, currentInfo);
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
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		// Each request to the service thread is followed by a wait for it to finish, so the close
		// has completed before shutdown is requested.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the test above, with the implementer built with the extra true argument
	 * that the UseChannel variants pass.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceTryAllFalseUseChannel", connImpl);
		manager.setTryAllServices(false);
		manager.setRecoveryInterval(10);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(4000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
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
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Two dead ports and one listening service, with recovery turned off, so the manager must end
	 * up disconnected.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled "
						+ "ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabled", connImpl);
		// With recovery disabled the failed connect() is final. After the wait the manager must
		// still be disconnected and not in recovery, even though service3 is listening.
		manager.setRecoveryEnabled(false);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		// This pause gives any background attempt time to happen, so the disconnected checks below
		// would catch one.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		// This is the never-connected state: an empty host string, zero operation time, null
		// connection information and addresses, and port 0.
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the test above, built with the UseChannel constructor.
	 */
	public void testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel()
			throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
				"SocketConnectionImplementer.testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel "
						+ "ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect2InvalidAnd1ValidServiceRecoveryDisabledUseChannel", connImpl);
		manager.setRecoveryEnabled(false);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 2 invalid and 1 valid service did not throw " +
				"SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * No service is listening on any of the three ports when connect() runs, so all three fail at
	 * first. The service on serverPort1 starts only after the manager is seen in recovery. The
	 * test then checks that recovery connects to it.
	 */
	public void testConnectionManagerconnect3InvalidThen1ValidService() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"connect3InvalidThen1ValidService");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("connect3InvalidThen1ValidService", connImpl);
		// Recovery stays enabled here, unlike the recovery-disabled tests, because the manager
		// must keep retrying until the service appears.
		manager.setRecoveryInterval(20);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		// After the failed connect() the manager must be retrying in the background. It still
		// reports the same empty connection state as a manager that never connected.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// The service binds serverPort1 only now, after the failed connect(), so service3 becomes
		// reachable while the manager is already recovering.
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer.testConnectionManagerconnect3InvalidThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		// This fixed pause gives a recovery attempt time to find the newly listening service3
		// before the connected-state checks.
		Thread.sleep(3000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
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
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as testConnectionManagerconnect3InvalidThen1ValidService, built with the
	 * UseChannel constructor.
	 */
	public void testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel() throws Exception {
		/*
		 * If not set to perform functional test then just return
		 */
		if ( ! SetupTestEnvironment.isDoFunctionalTest() )
		{
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
				UniqueServerPort.getInstance().getPort());
		hosts.add(service2);
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service3);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(20);
		try {
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce) {
			/*
			 * We expect to throw here
			 */
		}
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer.testConnectionManagerconnect3InvalidThen1ValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		/*
		 * Have server start accepting client connections
		 */
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		Thread.sleep(3000);
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert 0 < manager.getLastOperationTime();
		SocketConnectionInformation currentInfo = connImpl
				.getSocketConnectionInformation();
		assert null != currentInfo;
		assertEquals(service3, currentInfo);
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
		/*
		 * Have the server socket service thread Reset its client socket
		 */
		serviceThread.resetClient();
		/*
		 * Have the server socket service thread close its server socket
		 */
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
		/*
		 * Tell the server socket service thread to shutdown.
		 */
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
				"sock.conn.impl.operation.wait", "400"));
	}
	/**
	 * Test ConnectionManager.connect() 3 invalid services.
	 * Then ConnectionManager.setRecoveryEnabled(false).
	 */
	public void testConnectionManagerconnect3InvalidThenDisableRecovery()
		throws Exception
	{
		// Skipped unless functional tests are enabled, because this test resolves the local host
		// name and opens real sockets.
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// build a list of services that don't exist
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// This port is reserved before the other two but nothing ever listens on it, so the three
		// services get three distinct ports from UniqueServerPort and all three connect attempts
		// are expected to fail.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("connect3InvalidThenDisableRecovery");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service1);
		// create 2nd connection info class
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service2);
		// create 3rd connection info class
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName,
			serverPort1); // this port is not being opened
		hosts.add(service3);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		// The implementer must have its service list before it is handed to the manager, since
		// connect() picks from that list.
		ConnectionManager manager = new ConnectionManager("connect3InvalidThenDisableRecovery", connImpl);
		// set recovery interval
		manager.setRecoveryInterval(20);
		// ConnectionManager.connect()
		try
		{
			manager.connect();
			// fail() throws a JUnit assertion error, not SplkConnectException, so the catch below
			// does not swallow it; a connect that succeeds still fails the test.
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce)
		{
			// ok
		}
		// The state checks run only after this wait (key "sock.conn.impl.client.wait", default
		// "1000"), so they see the manager after its failed connect has had time to settle, not
		// the instant connect() returns.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// When every service fails, the manager is left in recovery rather than idle, yet no host
		// is chosen: host is "", last operation time stays 0, and the implementer keeps no
		// service, address or port.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// disable recovery
		manager.setRecoveryEnabled(false);
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// Disabling recovery must clear the in-recovery flag at once, without another connect()
		// call, and must not alter any of the empty connection state checked before it.
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.connect() 3 invalid services using a channel.
	 * Then ConnectionManager.setRecoveryEnabled(false).
	 */
	public void testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// build a list of services that don't exist
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Same port layout as the test above: the reserved port is used for the third service and
		// is never opened.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// The only difference from the test above is the true second argument; every assertion
		// below must match the non-channel run.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service1);
		// create 2nd connection info class
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName,
			UniqueServerPort.getInstance().getPort()); // this port is not being listened on
		hosts.add(service2);
		// create 3rd connection info class
		SocketConnectionInformation service3 = new SocketConnectionInformation(localHostName,
			serverPort1); // this port is not being opened
		hosts.add(service3);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect3InvalidThenDisableRecoveryUseChannel", connImpl);
		// set recovery interval
		manager.setRecoveryInterval(20);
		// ConnectionManager.connect()
		try
		{
			manager.connect();
			fail("ConnectionManager.connect() 3 invalid did not throw SplkConnectException");
		}
		catch (SplkConnectException ce)
		{
			// ok
		}
		// Same settle wait as the non-channel test; the checks below rely on it.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// A failed connect over a channel must also leave the manager in recovery with no host
		// recorded.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// disable recovery
		manager.setRecoveryEnabled(false);
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		// Turning recovery off must drop the in-recovery flag in channel mode too.
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.connect() 1 valid services on 1st call after shutting down the connection manager.
	 */
	public void testConnectionManagerconnect1ValidServiceAfterShutdown() 
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// build the socket address class
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceAfterShutdown ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		// The service thread must be started and accepting before connect() is called below, or
		// the single service would refuse the connection.
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// create a SocketConnectionImplementer
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceAfterShutdown");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			serverPort1); // this port is being listened on
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceAfterShutdown", connImpl);
		// shutdown the connection manager
		manager.shutdown();
		// test ConnectionManager.connect()
		try
		{
			// connect() is issued after shutdown() on purpose: a shut-down manager must still
			// connect normally when asked.
			manager.connect();
		}
		catch (SplkConnectException ce)
		{
			// Only SplkConnectException is turned into a test failure here; any other exception
			// propagates through "throws Exception".
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		// The selected connection information must equal the single service passed in, since it is
		// the only entry in the list.
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert(null != addr);
		// The host name taken from the local address must resolve back to that same address, so
		// the implementer's address equals localHost.
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		// Shutdown order matters: the client is reset and the socket closed, and that close must
		// finish, before the thread itself is shut down.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// Each waitForOpToComplete blocks until the previous request is done, so shutdown is never
		// sent while the close is still running.
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.connect() 1 valid services on 1st call after shutting down the connection manager.
	 */
	public void testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel() 
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Unlike the invalid-service tests, this port is bound by the service thread below, so the
		// single service is reachable.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// build the socket address class
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// create a SocketConnectionImplementer
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 
			serverPort1); // this port is being listened on
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceAfterShutdownUseChannel", connImpl);
		// shutdown the connection manager
		manager.shutdown();
		// test ConnectionManager.connect()
		try
		{
			// Channel mode must also allow connect() after shutdown().
			manager.connect();
		}
		catch (SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		// verify SocketConnectionImplementer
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
		// shutdown the service thread
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.disconnect() no services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnectNoServices()
		throws Exception
	{
		// No functional-test guard: nothing here opens a socket, so the test always runs.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnectNoServices");
		ConnectionManager manager = new ConnectionManager("disconnectNoServices connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// disconnect() on a manager that never connected and has no services must not throw.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// A disconnect that had nothing to close must not record an operation time.
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}
	
	/**
	 * Test ConnectionManager.disconnect() 1 invalid services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1InvalidServicesNotConnected()
		throws Exception
	{
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Port 9999 is only stored in the service list; disconnect() is expected neither to
		// resolve nor to record it, so the implementer's state stays empty.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1InvalidServicesNotConnected");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
		// With one service listed but no connect() call, disconnect() must still leave host "",
		// port 0 and null addresses.
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("disconnect1InvalidServicesNotConnected connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.disconnect() 1 invalid services ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel()
		throws Exception
	{
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// Channel-mode variant of the test above; the assertions must be the same.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1InvalidServicesNotConnectedUseChannel connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			// disconnect() in channel mode must not throw when there is no live connection.
			fail("ConnectionManager.disconnect() no service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * Test ConnectionManager.disconnect() 1 valid service ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1ValidServicesNotConnected()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// create server thread and put it into a listen state
		// build the socket address class
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// This port is bound by the service thread, so a connection would succeed; the test checks
		// that disconnect() does not make one.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.ConnectionManagerdisconnect1ValidServicesNotConnected ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// done we have a server running
		
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesNotConnected");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("disconnect1ValidServicesNotConnected connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// Even with a reachable service listening, disconnect() must not open a connection or
			// select the service.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// Last operation time stays 0 because no connect ever happened.
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		// The service thread is closed after the checks even though no client connected, so its
		// port is released for later tests.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Test ConnectionManager.disconnect() 1 valid service ....NOT CONNECTED ATM.
	 * To test.disconnect() does nothing when currently not connected.
	 */
	public void testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel()
		throws Exception
	{
		if (!SetupTestEnvironment.isDoFunctionalTest())
		{
			// skip this test
			return;
		}
		// create server thread and put it into a listen state
		// build the socket address class
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// will notify when serviceThread is ready to work
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
		// verify serviceThread
		assertTrue(serviceThread.isAlive());
		// put the service in a listen state and wait for an operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		// notified when operation has completed
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		// done we have a server running
		
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// create 1st connection info class
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// set the remote services
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesNotConnectedUseChannel connection manager", connImpl);
		// test ConnectionManager.disconnect()
		try
		{
			// Channel mode must also leave a reachable service untouched when only disconnect() is
			// called.
			manager.disconnect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}
		// verify ConnectionManager
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0, manager.getLastOperationTime());
		// verify SocketConnectionImplementer
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		// Port 0 here means no service was selected, not the listening port.
		assertEquals(0, connImpl.getPort());
		// shutdown the service thread
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		// done with serviceThread
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}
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

  /**
   * Connects to one live local service, then checks that disconnect is ignored while keep-alive is
   * on and takes effect once it is off.
   */
  public void testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel() throws Exception{

    // These tests open real sockets, so they run only when functional tests are enabled. The
    // doRecovery tests at the end have no such guard.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    // Each live-service test takes its own port from UniqueServerPort, so services started by
    // different tests do not collide on a bind.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel ServiceThread");
    // The bind address has to be set before initialize, which uses it.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Timeouts come from SetupTestEnvironment by key. The string is the default used when the key
    // is not configured.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    // The service must be accepting before connect is called, or the client has nothing to reach.
    // The wait is bounded by the configured timeout, so a slow start can still race the connect.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    // The true constructor argument is what the UseChannel tests vary. Every other step matches
    // the tests built with the one-argument constructor.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel",
                                                              true);

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // The port must equal the one the service is bound to. The host is given by name, and the
    // implementer is expected to resolve it to the same address as localHost.
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel",
                                                              connImpl);
    // Keep-alive is set true so the first disconnect below is expected to be ignored.
    manager.setKeepConnectionAlive( true );

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    // The manager reports the host name from the connected entry, not an address string.
    assertEquals(localHostName, manager.getHost());
    // These plain Java assert statements are checked only when the JVM runs with assertions
    // enabled; the assertEquals and assertTrue calls around them are always checked.
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    // The implementer must report the very entry from the configured list that it connected to.
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());


    // - disconnect (keep alive true)
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service connected keepalive true throw SplkConnectException");
    } // end - try & catch

    // With keep-alive on, disconnect leaves the connection in place: the manager stays connected
    // and every field of the implementer still matches the live service.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    // - disconnect (keep alive false)
    manager.setKeepConnectionAlive( false );
    // With keep-alive now off, the same disconnect call really tears the connection down.
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service connected keepalive true throw SplkConnectException");
    } // end - try & catch

    // After teardown the host reads as an empty string rather than null, the implementer fields go
    // to null or 0, but the last operation time keeps its earlier nonzero value.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    // Teardown order: drop the client, close, wait, then stop the thread and wait again. Each wait
    // is bounded by the operation timeout.
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel

  public void testConnectionManagerdisconnect2InvalidServicesDuringRecovery() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();

    // Ports 9999 and 9998 are assumed to have no listener, so connect has to fail on both entries.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, 9998);
    hosts.add(service2);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse",
                                                       connImpl);

    // - connect
    try {
      manager.connect();
      // If connect returned normally, fail throws an AssertionFailedError, which is not a
      // SplkConnectException, so the catch below cannot swallow it and the test still fails.
      fail("ConnectionManager.connect() 2 invalid service did not throw SplkConnectException");
    }
    catch (SplkConnectException e) {
      // do nothing - this is expected to occur
    } // end - try & catch

    assertFalse(manager.isConnected());
    // When every listed service refuses, connect throws and leaves the manager in recovery. The
    // last operation time stays 0 because no operation ever succeeded.
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // A long literal is used because getLastOperationTime is compared as a long.
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


    // - disconnect & verify that we go normal state
    try {
      // A disconnect while in recovery must not throw, and it must clear the recovery flag so the
      // manager returns to its plain disconnected state.
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 2 invalid service in recovery throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The failed connect never set an operation time, and disconnect does not set one either.
    assertEquals(0l, manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdisconnect2InvalidServicesDuringRecovery

  public void testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();

    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel",
                                                                           true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, 9998);
    hosts.add(service2);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel",
                                                       connImpl);
    // - connect
    try {
      manager.connect();
      fail("ConnectionManager.connect() 2 invalid service did not throw SplkConnectException");
    }
    catch (SplkConnectException e) {
      // do nothing - this is expected to occur
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


    // - disconnect & verify that we go normal state
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 2 invalid service in recovery throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel


  public void testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    // One-argument constructor, for comparison with the UseChannel variant below, which passes
    // true.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown");

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown",
                                                       connImpl);

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    // Shutdown before disconnect: keep-alive is never set in this test, yet shutdown followed by
    // disconnect still clears every connection detail without throwing.
    manager.shutdown();
    // - disconnect after shutdown
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service shutdown throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Shutdown and disconnect keep the last operation time from the successful connect.
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown

  public void testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel",
                                                                           true);

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel",
                                                      connImpl);

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    manager.shutdown();
    // - disconnect after shutdown
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service shutdown throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel



  public void testConnectionManagerdoRecoveryTrueNoServices() throws Exception{

    // No remote services are set, so recovery has no candidate to try.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrueNoServices");

    ConnectionManager manager = new ConnectionManager("doRecoveryTrueNoServices",
                                                       connImpl);

    // - do force recovery
    manager.doRecovery(true);

    assertFalse(manager.isConnected());
    // doRecovery does not leave the manager in recovery, even when there is nothing to connect to.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrueNoServices


  public void testConnectionManagerdoRecoveryFalseNoServices() throws Exception{

    // Same as the forced case above, but with doRecovery(false). The expected end state is
    // identical.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalseNoServices");

    ConnectionManager manager = new ConnectionManager("doRecoveryFalseNoServices connection manager",
                                                      connImpl);

    // - do recovery
    manager.doRecovery(false);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryFalseNoServices


  public void testConnectionManagerdoRecoveryTrue1InvalidServices() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    // A single entry on a port assumed to be unused, so every recovery attempt fails.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1InvalidServices");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("doRecoveryTrue1InvalidServices connection manager",
                                                      connImpl);

    // - do force recovery
    manager.doRecovery(true);

    // A forced doRecovery against an unreachable service ends outside recovery. A failed connect,
    // by contrast, leaves isInRecovery true.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrue1InvalidServices


  public void testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel connection manager",
                                                      connImpl);

    // - do force recovery
    manager.doRecovery(true);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel


  /**
   * Unforced recovery against the same unreachable service ends in the same cleared state as the
   * forced case.
   */
  public void testConnectionManagerdoRecoveryFalse1InvalidServices() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1InvalidServices");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("doRecoveryFalse1InvalidServices connection manager",
                                                      connImpl);

    // - do recovery
    manager.doRecovery(false);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


}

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

	/**
	 * ConnectionManager="1 valid service, use channel", [BEFORE] connect()="ok",
	 * doRecovery=false,
	 * [AFTER="client socket closed, sleep"],
	 * isConnected=true, host=1 valid service hostname, port=1 valid service port,
	 * SocketConnectionInformation=same 1 valid service connection information data,
	 * inetSocketAddress=same 1 valid service connection information data
	 */
	public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel() throws Exception {
		// When functional tests are disabled, the test returns at once and counts as passed; every
		// test here starts with this guard.
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		// With true, the two-argument constructor is used; the tests without "UseChannel" in their
		// name call the one-argument constructor.
		boolean useChannel = true;

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		// Each getPort() call gives the port for one listener or list entry. The same value is
		// used both to bind the service and to build the SocketConnectionInformation, so the two
		// must match.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel", useChannel);

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectThenNoValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(10);

		try {
			// A connect failure is turned into fail() so the report names the scenario instead of
			// surfacing an exception.
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// Unlike the assertXxx calls, these plain assert statements only run when the JVM is
		// started with assertions enabled (-ea); otherwise they are skipped and the test still
		// passes.
		assert (0 < manager.getLastOperationTime());
		
		// The current connection info must equal the list entry it came from. The host name,
		// address and port are checked separately, through both the plain getters and the
		// InetSocketAddress.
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

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Recovery is turned off after the server closed its side, so the manager is expected to
		// keep reporting the same connection. The assertions below repeat the pre-close checks
		// unchanged.
		manager.doRecovery(false);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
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

		// resetClient runs before shutdown, so the service thread is left without a client when
		// run exits.
		serviceThread.resetClient();
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
	}

	/**
	 * ConnectionManager="2 valid services", [BEFORE] connect()="ok", doRecovery=true,
	 * [AFTER="1st service shut down, sleep"],
	 * isConnected=false, host="", port=0, SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="2nd service started, sleep"],
	 * isConnected=true, host=2nd valid service hostname, port=2nd valid service port,
	 * SocketConnectionInformation=same 2nd valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 2nd valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		// Two separate getPort() calls give two ports, but only the first one gets a listener
		// before connect.
		int serverPort2 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		InetSocketAddress socketAddress2 = new InetSocketAddress(localHost, serverPort2);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService");

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// Valid
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort2);
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
		// The recovery interval is the only tuning knob set here. It has to let recovery retry
		// within the sleeps that follow, or the reconnect assertions will fail.
		manager.setRecoveryInterval(500);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		// Both services are listening only on the first port at connect time. The first list entry
		// is the one expected to be chosen.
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

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		// The wait lets the close finish before the next step changes the service state again.
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// The order matters here: both the client socket and the listener are closed before
		// recovery is switched on, so recovery finds neither listed service reachable. Port 2 has
		// no listener yet at this point.
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		// While in recovery with nothing reachable, the implementer is expected to clear its
		// state: host becomes an empty string rather than null, the address and connection info
		// become null, and the port becomes 0. The last operation time stays above 0, so it is not
		// reset.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
				
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		
		// Let's create a 2nd valid service
		serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress2;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Let's give the client threads some time to run recovery (1sec).
		Thread.sleep(1000);
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		// Recovery must switch to the second entry, because the first entry's listener was shut
		// down earlier and is never restarted.
		assertEquals(service2, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, sockAddr.getPort());

		// resetClient comes before doClose here. The first test, by contrast, closes first and
		// resets only at the end.
		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
	}

	/**
	 * ConnectionManager="2 valid services, use channel", [BEFORE] connect()="ok", doRecovery=true,
	 * [AFTER="1st service shut down, sleep"],
	 * isConnected=false, host="", port=0, SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="2nd service started, sleep"],
	 * isConnected=true, host=2nd valid service hostname, port=2nd valid service port,
	 * SocketConnectionInformation=same 2nd valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 2nd valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		boolean useChannel = true;

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		int serverPort2 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		InetSocketAddress socketAddress2 = new InetSocketAddress(localHost, serverPort2);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		// Same scenario as the previous test, but with useChannel set to true.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel", useChannel);

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// Valid
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort2);
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceUseChannel", connImpl);
		manager.setRecoveryInterval(500);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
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

		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// As in the non-channel test, both the close and the shutdown happen before recovery is
		// turned on.
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		
		// Let's create a 2nd valid service
		serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress2;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Let's give the client threads some time to run recovery (1sec).
		Thread.sleep(1000);
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
		assertEquals(service2, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		addr = connImpl.getInetAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, connImpl.getPort());
		sockAddr = connImpl.getInetSocketAddress();
		assert (null != sockAddr);
		addr = sockAddr.getAddress();
		assert (null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort2, sockAddr.getPort());

		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
	}

	/**
	 * ConnectionManager="1 valid service, 1 service without a listener", [BEFORE] connect()="ok",
	 * doRecovery=true,
	 * [AFTER="0 services, sleep"],
	 * isConnected=false, host="", port=0,
	 * SocketConnectionInformation=null, inetSocketAddress=null
	 * [AFTER="1 valid service, sleep"],
	 * isConnected=true, host=1 valid service hostname, port=1 valid service port,
	 * SocketConnectionInformation=same 1 valid service SocketConnectionInformation data,
	 * inetSocketAddress=same 1 valid service inetSocketAddress
	 */
	public void testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidService() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		
		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
				+ "testConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoServiceThen1ValidService ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		// Wait for the service thread to start
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100")); // 0.1s
		assertTrue(serviceThread.isAlive());
		// Do the ACCEPT operation
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s

		// The one-argument constructor is used here, even though the service list mixes a valid
		// entry with one that has no listener.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService");

		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		// Valid
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		// No service listens on this port
		SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service2);

		connImpl.setRemoteServices(hosts);
		
		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerdoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
		// A short interval is used so that recovery retries several times within each sleep below.
		manager.setRecoveryInterval(50);

		try {
			manager.connect();
		} catch (SplkConnectException e) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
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

		// Clearing the list and passing it again leaves recovery with no candidate at all, instead
		// of only unreachable ones. The same list object is reused below.
		hosts.clear();
		connImpl.setRemoteServices(hosts);
		
		manager.doRecovery(true);
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		// With an empty service list, recovery cannot connect and is expected to stay in recovery,
		// with the state cleared as below.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		// The listener on the first port was never shut down in this test, so putting only
		// service1 back is enough for recovery to reconnect to it.
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		
		// Let's give the client threads some time to run recovery.
		Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
		
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert (0 < manager.getLastOperationTime());
		
		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);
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

		serviceThread.resetClient();
		// Close the ClientSocket, so that the client thread disconnects.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
		
		// Call shutdown which will cause ServiceThread::run to exit
		serviceThread.shutdown();
		// Wait for the task to complete
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400")); // 0.4s
	}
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
  /**
   * Connects a ConnectionManager to a sample socket service, closes the service and calls
   * doRecovery(true). Verifies that the manager is in recovery and the implementer holds no
   * connection information, then disconnects and verifies that recovery has stopped.
   */
  public void testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
    // When functional tests are switched off the test returns at once and counts as passed without
    // opening any socket.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    // The test gives the implementer a host name rather than an address. The getHost and
    // getHostName checks expect that same string back.
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    // Each test takes its own port from UniqueServerPort, so a service left bound by one test
    // cannot clash with the next.
    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    // The thread name carries the test name, which lets a leftover service thread be traced to its
    // test.
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect ServiceThread");
    // The service binds to the same local address and port that service1 names, so the manager
    // connects to this service.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Timeouts come from SetupTestEnvironment by key, with the quoted string as the default when
    // the key is not set.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // Put the service into its accept operation before the manager connects, so connect() below
    // finds a listener on serverPort1.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    // A single service is listed, so after connect the implementer's current information must
    // equal service1.
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
    // A short recovery interval keeps recovery attempts well inside the client wait used later.
    manager.setRecoveryInterval(50);
    try {
      // A connect failure is turned into a named test failure instead of an exception escaping the
      // test.
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // These checks use the Java assert statement, so they run only when the JVM has assertions
    // enabled. The assertEquals calls around them always run.
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    // The implementer resolves the configured host name back to the same address that getLocalHost
    // returned.
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // close the service, and verify that the manager goes into recovery
    serviceThread.doClose();
    // Wait for the close to finish before triggering recovery, so recovery never finds the service
    // still accepting.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // doRecovery(true) drops the current connection and starts recovery. The only listed service
    // is closed, so recovery cannot reconnect and the manager should still be in recovery after
    // the wait below.
    manager.doRecovery(true);
    // Thread.sleep takes milliseconds, so the default wait is one second. This gives the recovery
    // started above time to run with the 50 interval before the state is checked.
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    // Once the connection is dropped, the host reads as an empty string rather than null, and the
    // implementer reports null information, an empty host name and port 0.
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    try {
      // Calling disconnect while recovery is running must end recovery as well as the connection,
      // as the isInRecovery check below shows.
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    // After disconnect the manager is neither connected nor in recovery, but its last operation
    // time stays above zero.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Cleanup order is reset the client, then shut the service down and wait for that to complete.
    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same test as testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect,
   * with the implementer created in channel mode.
   */
  public void testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", true);
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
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

    // close the service, and verify that the manager goes into recovery
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // The same recovery expectations as socket mode must hold when the implementer uses a channel.
    manager.doRecovery(true);
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }


  /**
   * Connects a ConnectionManager to a sample socket service, closes the service and calls
   * doRecovery(false). Verifies that the manager and the implementer still report the same
   * connection, then disconnects and verifies that the connection information is cleared.
   */
  public void testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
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

    // close the service; without recovery the manager keeps its connection state
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // doRecovery(false) leaves the existing connection state alone even though the service is
    // already closed. The state is checked right away, with no sleep, because the connection is
    // expected to stay exactly as it was.
    manager.doRecovery(false);
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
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

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    // Only disconnect clears the connection information in this test, since doRecovery(false) left
    // it in place.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same test as testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect,
   * with the implementer created in channel mode.
   */
  public void testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", true);
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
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

    // close the service; without recovery the manager keeps its connection state
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // As in the socket-mode test, the connection state must stay unchanged immediately after
    // doRecovery(false).
    manager.doRecovery(false);
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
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

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

  }


  /**
   * Connects a ConnectionManager to a sample socket service, disables recovery and calls
   * doRecovery(true). Verifies that the manager drops the connection without going into
   * recovery and that the implementer holds no connection information.
   */
  public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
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


    // with recovery disabled, doRecovery drops the connection and does not enter recovery
    manager.setRecoveryEnabled(false);
    // The service is still open here, unlike the other tests. So any disconnect comes from
    // doRecovery itself, not from a closed service.
    manager.doRecovery(true);
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    // Recovery was disabled just before the call, so the connection must be dropped without
    // entering recovery.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // The service was never closed in this test, so it is closed here. The close finishes before
    // shutdown starts.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

      // LocalHost  :   1 of our remote hosts
     // Port         :   1 of our remote ports
    @SuppressWarnings("boxing")
	public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled() throws Exception {
    	// Functional tests open real sockets, so they run only when the environment enables them.
    	// Otherwise the method returns at once and counts as a pass without checking anything.
    	if (!SetupTestEnvironment.isDoFunctionalTest()) {
    		return;
    	}
    	
    	// getLocalHost() can throw UnknownHostException on a misconfigured host, which the
    	// declared throws Exception passes on as a test error. Both the address and its host name
    	// are expected back from the manager and connImpl.
    	final InetAddress    localHost         = InetAddress.getLocalHost();
    	final String         localHostName     = localHost.getHostName();

    	// Each test takes its own port from UniqueServerPort so services started by different
    	// tests never compete for the same bind address.
    	final int            serverPort1       = UniqueServerPort.getInstance().getPort();
    	final InetSocketAddress socketAddress1 = new InetSocketAddress(localHost, serverPort1);
      
    	SampleSocketService sss = new SampleSocketService("SocketConnectionImplementer" +
    	     ".testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled " +
    	     "ServiceThread");
    	sss.bindAddress = socketAddress1;
    	sss.initialize();
    	sss.start();
    	sss.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait",
    			"100"));

    	// The service thread must be running before ACCEPT is queued; a dead thread would never
    	// accept the client.
    	assertTrue(sss.isAlive());

    	// The service must accept before the manager connects; otherwise connect() has no listener
    	// to complete against. The wait ensures the ACCEPT operation has been handed to the
    	// service thread.
    	sss.runOp(SampleSocketOp.ACCEPT);
    	sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
    			"400"));

    	SocketConnectionImplementer connImpl = new SocketConnectionImplementer("" +
    	        "ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled");

    	// Create the list of remote hosts
    	List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    	// [0] valid
    	SocketConnectionInformation service1 =
    		new SocketConnectionInformation(localHostName, serverPort1);         // valid
    	// The list holds a single entry, so index 0 is the only service that can be chosen. That
    	// is why getHost() is expected to equal localHostName after connect.
    	hosts.add(service1);

    	// The remote services are set before the manager is built and before connect(), so the
    	// first connect has a candidate list to work from.
    	connImpl.setRemoteServices(hosts);

    	// Create a ConnectionManager and pass in the Connection Implementer
    	final String       connMgrName   = "" +
    	    "ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled";
    	// The manager drives connImpl, and the test then reads state from both. The checks on
    	// connImpl below reflect what the manager did through it.
    	ConnectionManager  mgr           = new ConnectionManager(connMgrName, connImpl);

    	// Making recoveryInterval value smaller to make test run faster.
    	mgr.setRecoveryInterval(50);

    	// Try connecting initially
    	// ConnectionManager should not have to go into recovery (=false)
    	try {
    		mgr.connect();
    	}
    	catch (SplkConnectException sce) {
    		fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    	}

    	// As the connection is OK, isConnected() should return true
    	assertTrue(mgr.isConnected());
    	// As the connection is OK, isInRecovery() should return false
    	assertFalse(mgr.isInRecovery());

    	// host should be the first one, so localHostName
    	assertEquals(localHostName, mgr.getHost());

    	// last operation time should be S some positive number of millis
    	assert(0 < mgr.getLastOperationTime());

    	SocketConnectionInformation info;
    	           InetAddress      addr;
    	        InetSocketAddress sockAddr;

    	// check info from connImpl
    	info = connImpl.getSocketConnectionInformation();
    	// This is the Java assert keyword, not a JUnit assertion, so it is checked only when the
    	// JVM runs with assertions enabled (-ea); without that flag a null here passes silently.
    	// The JUnit assertEquals on the next line still fails on null.
    	assert(null != info);
    	// Only one service was registered, so the connected information must equal service1.
    	assertEquals(service1, info);
    	assertEquals(localHostName, connImpl.getHostName());
    	addr = connImpl.getInetAddress();
    	assert (null    != addr);
    	// This requires that localHostName, looked up again by connImpl, gives the same
    	// InetAddress as getLocalHost(). A host whose name resolves to a different address fails
    	// here even with a working connection.
    	assertEquals(localHost, addr);
    	assertEquals(serverPort1, connImpl.getPort());
    	sockAddr = connImpl.getInetSocketAddress();
    	assert (null != sockAddr);
    	addr = sockAddr.getAddress();
    	assert (null != addr);
    	assertEquals(localHost, addr);
    	assertEquals(serverPort1, sockAddr.getPort());

    	// Trigger doRecovery with specifying recoveryEnabled to false
    	// Before that, change recoveryEnabled to false
    	mgr.setRecoveryEnabled(false);
    	mgr.doRecovery(false);

    	// isConnected() returns true
    	assertTrue(mgr.isConnected());
    	// although doRecovery is called, recoveryEnabled is set to false,
    	// ConnectionManager should not go into recovery ==> isInRecovery() returns false
    	assertFalse(mgr.isInRecovery());

    	// connectionManager's host should still be localHostName
    	assertEquals(localHostName, mgr.getHost());
    	// last operation time should be S some positive number of millis
    	assert(0L < mgr.getLastOperationTime());

    	// still connected, this should be the same
    	// check info from connImpl
    	info = connImpl.getSocketConnectionInformation();
    	assert(null != info);
    	assertEquals(service1, info);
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

    	// shut down client and service
    	sss.resetClient();

    	sss.doClose();
    	sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
    			"400"));
    	// Shutdown comes after the close has completed, so the service thread is not stopped while
    	// a close is still pending.
    	sss.shutdown();
    	sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
    			"400"));
    	return;
    }
    // end of testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled

    public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledUseChannel
    () throws Exception {
    	if (!SetupTestEnvironment.isDoFunctionalTest()) {
    		return;
    	}

    	final InetAddress    localHost     = InetAddress.getLocalHost();
    	final String         localHostName = localHost.getHostName();

    	// A fresh port is taken here as well, so this test does not collide with the bind used by
    	// the preceding plain-socket test.
    	final int            serverPort1   = UniqueServerPort.getInstance().getPort();
    	final InetSocketAddress socketAddress1 = new InetSocketAddress(localHost, serverPort1);
    	
    	SampleSocketService sss = new SampleSocketService("SocketConnectionImplementer" +
    	    ".testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled" +
    	    "UseChannel ServiceThread");
    	sss.bindAddress = socketAddress1;
    	sss.initialize();
    	sss.start();
    	sss.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait",
    			"100"));

    	// Confirms the service thread started within the wait before any operation is sent to it.
    	assertTrue(sss.isAlive());

    	sss.runOp(SampleSocketOp.ACCEPT);
    	sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
    		"400"));

    	// The only difference from the preceding test's setup is the second constructor argument
    	// true. Everything the test checks afterwards is identical, so both paths must give the
    	// same observable state.
    	SocketConnectionImplementer connImpl = new SocketConnectionImplementer("" +
	    	"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled" +
	        "UseChannel", true);

        // Create the list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

        // [0] valid
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);         // valid
        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        // Create a ConnectionManager and pass in the Connection Implementer
        final String       connMgrName   = "" +
            "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled" +
            "UseChannel";
        ConnectionManager  mgr           = new ConnectionManager(connMgrName, connImpl);

        // Making recoveryInterval value smaller to make test run faster.
        mgr.setRecoveryInterval(50);

        // Try connecting initially
        // ConnectionManager should not have to go into recovery (=false)
        try {
            mgr.connect();
        }
        catch (SplkConnectException sce) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // As the connection is OK, isConnected() should return true
        assertTrue(mgr.isConnected());
        // As the connection is OK, isInRecovery() should return false
        assertFalse(mgr.isInRecovery());

        // host should be the first one, so localHostName
        assertEquals(localHostName, mgr.getHost());

        // last operation time should be S some positive number of millis
        assert(0 < mgr.getLastOperationTime());

        SocketConnectionInformation info;
                   InetAddress      addr;
                InetSocketAddress sockAddr;

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        assert(null != info);
        assertEquals(service1, info);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert (null    != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // Trigger doRecovery with specifying recoveryEnabled to false
        // Before that, change recoveryEnabled to false
        mgr.setRecoveryEnabled(false);
        mgr.doRecovery(false);

        // isConnected() returns true
        assertTrue(mgr.isConnected());
        // although doRecovery is called, recoveryEnabled is set to false,
        // ConnectionManager should not go into recovery ==> isInRecovery() returns false
        assertFalse(mgr.isInRecovery());

        // connectionManager's host should still be localHostName
        assertEquals(localHostName, mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0 < mgr.getLastOperationTime());

        // still connected, this should be the same
        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        assert(null != info);
        assertEquals(service1, info);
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

        // shut down client and service
        sss.resetClient();

        sss.doClose();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
        	"400"));
        sss.shutdown();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
            "400"));
    }
    // end of testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledUseChannel

    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledUseChannel
    () throws Exception {
    	if (!SetupTestEnvironment.isDoFunctionalTest()) {
    		return;
    	}

    	final InetAddress    localHost         = InetAddress.getLocalHost();
    	final String         localHostName     = localHost.getHostName();

    	// A separate port keeps this service apart from services left by earlier tests in the same
    	// run.
    	final int            serverPort1       = UniqueServerPort.getInstance().getPort();
    	final InetSocketAddress socketAddress1 = new InetSocketAddress(localHost, serverPort1);
    	
        SampleSocketService sss = new SampleSocketService("SocketConnectionImplementer" +
        	".testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
        	"UseChannel ServiceThread");
        sss.bindAddress = socketAddress1;
        sss.initialize();
        sss.start();
        sss.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

        assertTrue(sss.isAlive());

        sss.runOp(SampleSocketOp.ACCEPT);
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("" +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "UseChannel", true);

        // Create the list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

        // [0] valid
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);         // valid
        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        // Create a ConnectionManager and pass in the Connection Implementer
        final String       connMgrName   = "" +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "UseChannel";
        ConnectionManager  mgr           = new ConnectionManager(connMgrName, connImpl);

        // Making recoveryInterval value smaller to make test run faster.
        mgr.setRecoveryInterval(50);

        // Try connecting initially
        // ConnectionManager should not have to go into recovery (=false)
        try {
            mgr.connect();
        }
        catch (SplkConnectException sce) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // As the connection is OK, isConnected() should return true
        assertTrue(mgr.isConnected());
        // As the connection is OK, isInRecovery() should return false
        assertFalse(mgr.isInRecovery());

        // host should be the first one, so localHostName
        assertEquals(localHostName, mgr.getHost());

        // last operation time should be S some positive number of millis
        assert(0 < mgr.getLastOperationTime());

        SocketConnectionInformation info;
                   InetAddress      addr;
                InetSocketAddress sockAddr;

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        assert(null != info);
        assertEquals(service1, info);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert (null    != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // Trigger doRecovery with specifying recoveryEnabled to true
        // Before that, change recoveryEnabled to false
        mgr.setRecoveryEnabled(false);
        // Unlike doRecovery(false) in the earlier tests, doRecovery(true) drops the live
        // connection even though recovery is disabled. The manager then reports not connected and
        // not in recovery, with an empty host.
        mgr.doRecovery(true);

        // need to wait shortly here to give doRecovery time for client to set
        // to null, if it ever will set it to null at all
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // isConnected() returns false
        assertFalse(mgr.isConnected());
        // although doRecovery is called, recoveryEnabled is set to false,
        // ConnectionManager should not go into recovery ==> isInRecovery() returns false
        assertFalse(mgr.isInRecovery());

        // connectionManager's host should be the empty string
        assertEquals("", mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0L < mgr.getLastOperationTime());

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        // After the connection is dropped, connImpl keeps no trace of the old service: null
        // information, null socket address, empty host name and port 0. These are the values the
        // remaining checks rely on.
        assertEquals(null, info);
        sockAddr = connImpl.getInetSocketAddress();
        assertEquals(null, sockAddr);
        assertEquals("", connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assertEquals(null, addr);
        assertEquals(0, connImpl.getPort());

        // shut down client and service
        sss.resetClient();

        sss.doClose();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
        	"400"));
        sss.shutdown();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait",
        	"400"));
        return;
    }
    // end of testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledUseChannel

    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery
    () throws Exception {
    	if (!SetupTestEnvironment.isDoFunctionalTest()) {
    		return;
    	}

    	final InetAddress    localHost     = InetAddress.getLocalHost();
    	final String         localHostName = localHost.getHostName();

    	final int            serverPort1   = UniqueServerPort.getInstance().getPort();
    	final InetSocketAddress socketAddress1 = new InetSocketAddress(localHost, serverPort1);
    	
        SampleSocketService sss = new SampleSocketService("SocketConnectionImplementer" +
            ".testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "AfterDoRecovery ServiceThread");
    	sss.bindAddress = socketAddress1;
    	sss.initialize();
    	sss.start();
    	sss.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

    	assertTrue(sss.isAlive());

    	sss.runOp(SampleSocketOp.ACCEPT);
    	sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("" +
    	    "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery");

        // Create the list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

        // [0] valid
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);         // valid
        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        // Create a ConnectionManager and pass in the Connection Implementer
        final String       connMgrName   =
            "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery";
        ConnectionManager  mgr           = new ConnectionManager(connMgrName, connImpl);

        // Making recoveryInterval value smaller to make test run faster.
        mgr.setRecoveryInterval(50);

        // Try connecting initially
        // ConnectionManager should not have to go into recovery (=false)
        try {
            mgr.connect();
        }
        catch (SplkConnectException sce) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // As the connection is OK, isConnected() should return true
        assertTrue(mgr.isConnected());
        // As the connection is OK, isInRecovery() should return false
        assertFalse(mgr.isInRecovery());

        // host should be the first one, so localHostName
        assertEquals(localHostName, mgr.getHost());

        // last operation time should be S some positive number of millis
        assert(0 < mgr.getLastOperationTime());

        SocketConnectionInformation info;
                   InetAddress      addr;
                InetSocketAddress sockAddr;

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        assert(null != info);
        assertEquals(service1, info);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert (null    != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // Trigger doRecovery with only specifying recoveryEnabled to true
        sss.doClose();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // Recovery is still enabled here, because setRecoveryEnabled was not called before this
        // point. So unlike the disabled case, the manager is expected to stay in recovery, since
        // the closed service cannot be reconnected.
        mgr.doRecovery(true);

        // need to wait shortly here to give doRecovery time for client to set
        // to null, if it ever will set it to null at all
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // isConnected() returns false
        assertFalse(mgr.isConnected());
        // ConnectionManager should go into recovery ==> isInRecovery() returns true
        assertTrue(mgr.isInRecovery());

        // connectionManager's host should be the empty string
        assertEquals("", mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0L < mgr.getLastOperationTime());

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        // These are the cleared values from the drop done by doRecovery(true). Recovery has not
        // reconnected to the closed service during the wait.
        assertEquals(null, info);
        sockAddr = connImpl.getInetSocketAddress();
        assertEquals(null, sockAddr);
        assertEquals("", connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assertEquals(null, addr);
        assertEquals(0, connImpl.getPort());

        // Change recoveryEnabled to make ConnectionManager going out from recovery phase.
        mgr.setRecoveryEnabled(false);

        // isConnected() returns false
        assertFalse(mgr.isConnected());
        // recoveryEnabled flag is change to false, ConnectionManager should go out from
        // recovery ==> isInRecovery() returns false
        assertFalse(mgr.isInRecovery());

        // connectionManager's host should be the empty string
        assertEquals("", mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0L < mgr.getLastOperationTime());

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        // Leaving recovery does not restore the connection; connImpl still reports the cleared
        // values.
        assertEquals(null, info);
        sockAddr = connImpl.getInetSocketAddress();
        assertEquals(null, sockAddr);
        assertEquals("", connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assertEquals(null, addr);
        assertEquals(0, connImpl.getPort());

        // shut down client and service
        sss.resetClient();

        // doClose already ran before recovery was triggered, so only the client reset and the
        // thread shutdown remain.
        sss.shutdown();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        return;
    }
    // end of testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery

    public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel
    () throws Exception {
    	if (!SetupTestEnvironment.isDoFunctionalTest()) {
    		return;
    	}

    	final InetAddress    localHost     = InetAddress.getLocalHost();
    	final String         localHostName = localHost.getHostName();

    	final int            serverPort1   = UniqueServerPort.getInstance().getPort();
    	final InetSocketAddress socketAddress1 = new InetSocketAddress(localHost, serverPort1);
    	
        SampleSocketService sss = new SampleSocketService("SocketConnectionImplementer" +
            ".testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "AfterDoRecoveryUseChannel ServiceThread");
    	sss.bindAddress = socketAddress1;
    	sss.initialize();
        sss.start();
        sss.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

        assertTrue(sss.isAlive());

        sss.runOp(SampleSocketOp.ACCEPT);
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // The second constructor argument is true here; the preceding test builds connImpl with
        // the one-argument constructor and checks the same sequence.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("" +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "AfterDoRecoveryUseChannel", true);

        // Create the list of remote hosts
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

        // [0] valid
        SocketConnectionInformation service1 =
            new SocketConnectionInformation(localHostName, serverPort1);         // valid
        hosts.add(service1);

        connImpl.setRemoteServices(hosts);

        // Create a ConnectionManager and pass in the Connection Implementer
        final String       connMgrName   = "" +
            "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled" +
            "AfterDoRecoveryUseChannel";
        ConnectionManager  mgr           = new ConnectionManager(connMgrName, connImpl);

        // Making recoveryInterval value smaller to make test run faster.
        mgr.setRecoveryInterval(50);

        // Try connecting initially
        // ConnectionManager should not have to go into recovery (=false)
        try {
            mgr.connect();
        }
        catch (SplkConnectException sce) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // As the connection is OK, isConnected() should return true
        assertTrue(mgr.isConnected());
        // As the connection is OK, isInRecovery() should return false
        assertFalse(mgr.isInRecovery());

        // host should be the first one, so localHostName
        assertEquals(localHostName, mgr.getHost());

        // last operation time should be S some positive number of millis
        assert(0 < mgr.getLastOperationTime());

        SocketConnectionInformation info;
                   InetAddress      addr;
                InetSocketAddress sockAddr;

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        assert(null != info);
        assertEquals(service1, info);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert (null    != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert (null != sockAddr);
        addr = sockAddr.getAddress();
        assert (null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());

        // Trigger doRecovery with only specifying recoveryEnabled to true
        sss.doClose();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        // Same sequence as the plain-socket variant above. Recovery is still enabled, so
        // isInRecovery must read true after the wait, and every connImpl getter must report the
        // cleared state.
        mgr.doRecovery(true);

        // need to wait shortly here to give doRecovery time for client to set
        // to null, if it ever will set it to null at all
        Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

        // isConnected() returns false
        assertFalse(mgr.isConnected());
        // ConnectionManager should go into recovery ==> isInRecovery() returns true
        assertTrue(mgr.isInRecovery());

        // connectionManager's host should be the empty string
        assertEquals("", mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0L < mgr.getLastOperationTime());

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        // The channel variant must clear connImpl the same way while recovery is still running.
        assertEquals(null, info);
        sockAddr = connImpl.getInetSocketAddress();
        assertEquals(null, sockAddr);
        assertEquals("", connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assertEquals(null, addr);
        assertEquals(0, connImpl.getPort());

        // Change recoveryEnabled to make ConnectionManager going out from recovery phase.
        mgr.setRecoveryEnabled(false);

        // isConnected() returns false
        assertFalse(mgr.isConnected());
        // recoveryEnabled flag is change to false, ConnectionManager should go out from
        // recovery ==> isInRecovery() returns false
        assertFalse(mgr.isInRecovery());

        // connectionManager's host should be the empty string
        assertEquals("", mgr.getHost());
        // last operation time should be S some positive number of millis
        assert(0L < mgr.getLastOperationTime());

        // check info from connImpl
        info = connImpl.getSocketConnectionInformation();
        // As in the plain-socket variant, leaving recovery leaves connImpl cleared, with a null
        // address and port 0.
        assertEquals(null, info);
        sockAddr = connImpl.getInetSocketAddress();
        assertEquals(null, sockAddr);
        assertEquals("", connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assertEquals(null, addr);
        assertEquals(0, connImpl.getPort());

        // shut down client and service
        sss.resetClient();

        // The service was already closed before doRecovery, so teardown needs only the client
        // reset and the thread shutdown.
        sss.shutdown();
        sss.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
        return;
    }

	
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 valid service hostname:port and doRecovery is false.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception {
					// When functional tests are not enabled the body is skipped, no sockets are
					// opened and the test passes.
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						// start a TCP Service thread accept() on the port
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
						// Each test takes its own port so it never meets a listener left over from
						// another test.
						int serverPort1 = UniqueServerPort.getInstance().getPort();
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery"
				        			+ " ServiceThread");
				        // Set before initialize() and start() so the service listens on exactly
				        // the host and port the client is given below.
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        // Timeouts are looked up by key, with the second argument as the default;
				        // it is in milliseconds, the same unit Thread.sleep() takes below.
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        // The service is put into accept before the client is built, so that
				        // connect() finds a listener waiting.
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				        
				        SocketConnectionImplementer connImpl
				        		= new SocketConnectionImplementer(
				        				"ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery",
				        				connImpl);
				        manager.setRecoveryInterval(50);
						try {
							manager.connect();
						} catch (SplkConnectException cEx) {
							fail("ConnectionManager.connect() 1 valid service throw SplkConnectException"); 
						}
						
						// After a successful connect, the manager reports the host and a positive
						// last operation time. The implementer's address getters must all agree
						// with the single configured service.
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						// Plain Java assert statements are checked only when the JVM runs with
						// assertions enabled, while the JUnit assertX calls are always checked.
						assert 0 < tpTime;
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
						
						// tell the service thread to close its current connection
						serviceThread.doClose();
				        
				        // Wait for the service-side close to finish, so that doRecovery() runs
				        // against a connection whose peer has already closed.
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						
				        // The test expects doRecovery(false) on an established connection to leave
				        // it connected, out of recovery and with the same address details, even
				        // though the service has closed its end.
				        manager.doRecovery(false);
						
				        // since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// disable recovery
				        manager.setRecoveryEnabled(false);
				        
						// since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
				        // shutdown() follows resetClient(), and the wait gives it up to the
				        // operation timeout, 400 ms by default, to finish.
				        serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

					}
				}

				
				/**
				 * Test of constructing a ConnectionManager
				 * with 1 valid service hostname:port and doRecovery is false,
				 * using a SocketChannel.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						// start a TCP Service thread accept() on the port
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
						int serverPort1 = UniqueServerPort.getInstance().getPort();
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				        
				        // The true argument is the only difference from the previous test; per the
				        // method doc, it makes the implementer use a SocketChannel.
				        SocketConnectionImplementer connImpl
				        		= new SocketConnectionImplementer(
				        				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel",
				        				true);
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel",
				        				connImpl);
				        manager.setRecoveryInterval(50);
						try {
							manager.connect();
						} catch (SplkConnectException cEx) {
							fail("ConnectionManager.connect() 1 valid service throw SplkConnectException"); 
						}
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to close its current connection
						serviceThread.doClose();
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						
				        manager.doRecovery(false);
						
				        // since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// disable recovery
				        manager.setRecoveryEnabled(false);
				        
						// since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
				        serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

					}
				}

				
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 invalid service hostname:port and doRecovery is true before acquiring a connection.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"doRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		// The port is reserved but nothing listens on it yet, so the first
		        		// connect() has to fail. The same port is bound by the service further
		        		// down so that recovery can reach it.
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"doRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval",
				        				connImpl);
				    	// 30000 ms is far longer than the 1000 ms default sleep below. A
				    	// connection seen after that sleep can therefore be put down to the
				    	// explicit doRecovery() call rather than the recovery interval, which is
				    	// what "BeforeRecoveryInterval" in the name refers to.
				    	manager.setRecoveryInterval(30000);
						try {
							// connect() must throw here; if it returns normally the test fails.
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						// A failed connect leaves the manager in recovery, with every getter at
						// its empty value: "" for host names, 0 for the time and port, null for
						// the address objects.
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						// Unlike the first test, recovery here must open a new connection, to the
						// service that is now listening.
						manager.doRecovery(true/*recovery*/);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						// The close is waited on before shutdown() so that it has completed before
						// the thread is told to end.
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

				
				/**
				 * Test of constructing a ConnectionManager
				 * with 1 invalid service hostname:port and doRecovery is true
				 * before acquiring a connection,
				 * using a SocketChannel.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        // Same scenario as the previous test, with the channel flag set to true.
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel",
		        						true);
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel",
				        				connImpl);
				    	// Same 30000 ms reasoning as the socket variant: the interval outlasts the
				    	// sleep, so the reconnect is credited to doRecovery().
				    	manager.setRecoveryInterval(30000);
						try {
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						manager.doRecovery(true/*recovery*/);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

				
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 invalid service hostname:port and doRecovery is false before acquiring a connection.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"ConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"ConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval",
				        				connImpl);
				    	manager.setRecoveryInterval(30000);
						try {
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						// The test expects doRecovery(false) to connect here, because the manager
						// is in recovery with no connection. Compare the first test, where
						// doRecovery(false) on a live connection changed nothing.
						manager.doRecovery(false);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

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
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue()
			throws Exception
	{
	    // Returning here makes the test pass without checking anything when functional tests are
	    // off.
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		// The service is given its ACCEPT operation and allowed to finish starting it before the
		// client connects.
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		// These checks use the Java assert statement, which is evaluated only when the JVM runs
		// with assertions enabled. The JUnit assert calls around them always run.
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
		assert(null != currentInfo);
		assertEquals(service1, currentInfo);
		assertEquals(localHostName, connImpl.getHostName());
		InetAddress addr = connImpl.getInetAddress();
		assert(null != addr);
		// InetAddress equality compares IP addresses, so localHostName must resolve back to the
		// same address as getLocalHost().
		assertEquals(localHost, addr);
		assertEquals(serverPort1, connImpl.getPort());
		InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
		assert(null != sockAddr);
		addr = sockAddr.getAddress();
		assert(null != addr);
		assertEquals(localHost, addr);
		assertEquals(serverPort1, sockAddr.getPort());
		manager.setKeepConnectionAlive(true);
		// Recovery is forced while the service is still reachable. The checks below expect the
		// same service, host and port afterwards, with the manager connected and not in recovery.
		manager.doRecovery(true);
		// Thread.sleep takes milliseconds, so the default wait is 1000 ms. This gives recovery
		// time to run at the 50 interval set above before the state is checked.
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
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
		// Teardown runs in this order: client reset, close, then shutdown. Each close and shutdown
		// is followed by a wait so the thread finishes before the test returns.
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same scenario as the previous test. The only difference is the extra true passed to the
	 * SocketConnectionImplementer constructor, which the name marks as the channel variant.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		// The true argument is what separates this test from its non-channel twin.
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueUseChannel",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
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
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * The service is closed after a successful connect and before recovery is forced. Recovery
	 * then has nowhere to reconnect, and the manager must stay in recovery.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		// The close has to finish, which is what the wait is for, before doRecovery runs.
		// Otherwise recovery could still reach the old service.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		// After failed recovery, every accessor is expected to report the empty state: "" host,
		// null info and addresses, port 0.
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// The last operation time is still positive here. It keeps the value from the earlier
		// successful connect rather than being reset by the failure.
		assert(0 < manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// The service was already closed above. The client reset, second close and shutdown still
		// run so the thread ends.
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Channel variant of the closed-service recovery test. It differs only in the true passed to
	 * the SocketConnectionImplementer constructor.
	 */
	public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel()
			throws Exception
	{
	    if (!SetupTestEnvironment.isDoFunctionalTest()) return;
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		// get 1 unique port
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		java.net.InetSocketAddress socketAddress =
			new java.net.InetSocketAddress(localHost, serverPort1);
		SampleSocketService serviceThread = new SampleSocketService(
			"SocketConnectionImplementer."
			+ "testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel"
			+ " ServiceThread");
		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.thread.start.wait", "100"));
		assertTrue(serviceThread.isAlive());
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidServiceUseChannel",
			connImpl);
		// make recovery interval 50
		manager.setRecoveryInterval(50);
		try
		{
			manager.connect();
		}
		catch(SplkConnectException ce)
		{
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}
		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals(localHostName, manager.getHost());
		assert(0 < manager.getLastOperationTime());
		SocketConnectionInformation currentInfo =
				connImpl.getSocketConnectionInformation();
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
		manager.setKeepConnectionAlive(true);
		// The close completes before recovery so that recovery can only fail.
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		manager.doRecovery(true);
		java.lang.Thread.sleep(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.client.wait", "1000"));
		assertFalse(manager.isConnected());
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assert(0 < manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		serviceThread.resetClient();
		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        		"sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * With no remote services set and no connect attempted, shutdown must leave every field at its
	 * default. That means 0L operation time, "" host and port 0.
	 */
	public void testConnectionManagershutdownNoServices()
			throws Exception
	{
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdownNoServices");
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdownNoServices",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * The port comes from UniqueServerPort, but no service is bound to it in this test. The entry
	 * therefore counts as an invalid service, yet shutdown alone never tries it.
	 */
	public void testConnectionManagershutdown1InvalidServices()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdown1InvalidServices");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdown1InvalidServices",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		// 0L shows no operation was recorded, since connect() was never called.
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	public void testConnectionManagershutdown1InvalidServicesUseChannel()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"testConnectionManagershutdown1InvalidServicesUseChannel",
			true);
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"testConnectionManagershutdown1InvalidServicesUseChannel",
			connImpl);
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

	/**
	 * A connect attempt against an unbound port must throw. It leaves the manager in recovery, and
	 * shutdown must then clear that recovery state.
	 */
	public void testConnectionManagershutdown1InvalidServiceAfterConnect()
			throws Exception
	{
		// get a local host address since we are using one process so it is the host address for all services
		java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();
		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
			"ConnectionManagershutdown1InvalidServiceAfterConnect");
		List<SocketConnectionInformation> hosts =
				new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 =
			new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);
		ConnectionManager manager = new ConnectionManager(
			"ConnectionManagershutdown1InvalidServiceAfterConnect",
			connImpl);
		try
		{
			// fail() is reached only if connect() returns normally instead of throwing
			// SplkConnectException.
			manager.connect();
			fail("ConnectionManager.connect() 1 invalid service throw SplkConnectException");
		}
		catch(SplkConnectException ce)
		{
		}
		assertFalse(manager.isConnected());
		// A failed connect puts the manager into recovery without ever recording a host or an
		// operation time.
		assertTrue(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
		// Shutdown must take the manager out of recovery. The checks that follow are identical to
		// the pre-shutdown ones except isInRecovery, which flips to false.
		manager.shutdown();
		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());
		assertEquals("", manager.getHost());
		assertEquals(0L, manager.getLastOperationTime());
		assertEquals(null, connImpl.getSocketConnectionInformation());
		assertEquals(null, connImpl.getInetSocketAddress());
		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());
	}

  /**
   * This test needs no server. The port from UniqueServerPort has nothing listening on it, so
   * connect() must fail. The second constructor argument, true, selects the socket channel path.
   */
  public void testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel() throws Exception {
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        UniqueServerPort.getInstance().getPort());
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel", connImpl);
    // setup completed
    // exercise service -- 1 invalid port
    try {
      // connect() is expected to throw SplkConnectException. Returning normally means something
      // accepted on the port, and the test fails.
      manager.connect();
      fail("ConnectionManager.connect() 1 invalid service throw SplkConnectException");
    } catch (SplkConnectException spex) {
      // do nothing
    }
    // verify
    assertFalse(manager.isConnected());
    // A failed connect leaves the manager in recovery rather than idle. The later shutdown is what
    // clears this flag.
    assertTrue(manager.isInRecovery());
    // An unknown host is reported as the empty string, not null, by both manager and implementer.
    assertEquals("", manager.getHost());
    // A last operation time of 0L means no operation ever succeeded. Here it stays 0 through the
    // failed connect and the shutdown.
    assertEquals(0L, manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    // After a failed connect the implementer holds its defaults: null information and addresses,
    // empty host name, port 0.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // Shutdown must end recovery even though no connection was ever made.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0L, manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());
  }

  public void testConnectionManagershutdown1ConnectedServices() throws Exception {
    // Functional tests are skipped unless the environment enables them, because they bind a real
    // port on the local host.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    // The service binds to the address from getLocalHost(), not to loopback. That is why the
    // implementer's resolved address is later compared with localHost.
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdown1ConnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // The wait length is read from the named setting, with "100" as the fallback. The isAlive()
    // check below depends on this wait having let the thread start.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdown1ConnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "ConnectionManagershutdown1ConnectedServices", connImpl);
    // A short recovery interval keeps any recovery attempt from stretching the test if connect
    // fails.
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      // Unlike the first test, this connect must succeed. An exception here fails the test instead
      // of being swallowed.
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // This is a Java assert statement, not a JUnit assertion. It is checked only when the JVM runs
    // with assertions enabled, and is skipped silently otherwise.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    // The current information must equal the entry given to setRemoteServices, because the list
    // holds only that one service.
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    // The implementer resolves localHostName back to the same address that getLocalHost()
    // returned.
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    // The socket address must agree with the separately reported address and port.
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert(null != sockAddr);
    addr = sockAddr.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Shutdown clears the host, but the last operation time keeps its earlier positive value.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    // After shutdown the implementer is back to the same defaults seen after a failed connect.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * This repeats the connected-then-shutdown test with the socket channel path, selected by true
   * in the constructor. The expected state is identical for both paths.
   */
  public void testConnectionManagershutdown1ConnectedServicesUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdown1ConnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdown1ConnectedServicesUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdown1ConnectedServicesUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // As above, this is a plain Java assert and is only checked with assertions enabled.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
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

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The last operation time survives shutdown on the channel path as well.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Shutdown is called twice. The second call must not throw, and it must leave exactly the state
   * the first call produced.
   */
  public void testConnectionManagershutdownTwiceAfter1ConnectedServices() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdownTwiceAfter1ConnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdownTwiceAfter1ConnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "ConnectionManagershutdownTwiceAfter1ConnectedServices", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress addrSocket = connImpl.getInetSocketAddress();
    assert(null != addrSocket);
    addr = addrSocket.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, addrSocket.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The positive last operation time must hold after the first shutdown and also after the
    // second.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // The repeated shutdown must not restart recovery or bring back any host or address.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * This is the double-shutdown check on the socket channel path.
   */
  public void testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress addrSocket = connImpl.getInetSocketAddress();
    assert(null != addrSocket);
    addr = addrSocket.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, addrSocket.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // Recovery stays off after the second shutdown on the channel path as well.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * An explicit disconnect comes before shutdown. Disconnect must clear the same state as
   * shutdown, and a shutdown that follows it must still succeed.
   */
  public void testConnectionManagershutdown1DisconnectedServices() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagershutdown1DisconnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdown1DisconnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
      "ConnectionManagershutdown1DisconnectedServices", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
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

    // exercise service -- disconnect
    try {
      // disconnect() is expected not to throw while a connection is open.
      manager.disconnect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertFalse(manager.isConnected());
    // A requested disconnect does not put the manager into recovery, unlike the failed connect in
    // the first test.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Disconnect, like shutdown, keeps the positive last operation time.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // A shutdown after disconnect changes none of the observed values.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }
  /**
   * Connect with socket channels, then disconnect, then shut down. The post-shutdown checks
   * confirm that shutdown() after disconnect() leaves the state that disconnect() produced.
   */
  public void testConnectionManagershutdown1DisconnectedServicesUseChannel()
    throws Exception
    {
    // Unless functional testing is enabled, the test returns at once and passes without touching
    // the network.
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // The port comes from UniqueServerPort so that each test's service binds a port that no other
    // test uses.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    // The service binds to the address returned by getLocalHost(), not the wildcard. The client
    // connects by host name, so that name has to resolve to this same address.
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DisconnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    // The accept is requested before manager.connect() so the service is ready to take the
    // client's connection when it arrives.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Run with 'use socket channels'
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagershutdown1DisconnectedServicesUseChannel", true);
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager(
      "testConnectionManagershutdown1DisconnectedServicesUseChannel",
      connImpl);
    // The recovery interval is kept short so any recovery cycle runs within the test's waits.
    manager.setRecoveryInterval(50);

    try
      {
      // Only SplkConnectException is turned into a test failure with a message. Any other
      // exception leaves through "throws Exception" and is reported as an error.
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      // The host list holds a single valid service, so a connect exception here means that service
      // was unreachable.
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    // This is a Java assert, not a JUnit assertion. It is checked only when the JVM runs with
    // assertions enabled (-ea); otherwise it is skipped.
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    // The implementer should report the exact entry from the host list that it connected to. With
    // one entry this can only be service1.
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    // These checks assume that localHostName resolves back to the same InetAddress that
    // getLocalHost() returned. On a host with several addresses they could differ.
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

    try
      {
      // The disconnect is issued by the client side while the service still holds its end of the
      // connection.
      manager.disconnect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.disconnect() 1 valid service throw "
        + "SplkConnectException");
      }
    // Since we have disconnected we should be not connected
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    // After a disconnect the manager reports an empty host string rather than null.
    assertEquals("", manager.getHost());
    // The last operation time is not cleared by disconnect, so it stays positive from the earlier
    // connect.
    assert (0 < manager.getLastOperationTime());

    // Disconnecting resets every piece of the implementer's connection state: null objects, an
    // empty host name and port 0.
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    // No recovery was started, so shutdown has no recovery to end and this stays false.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Clean-up order: reset the service's client, close it, then shut the service down. Each step
    // waits for the service thread to finish before the next one is queued.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The service drops the connection first, then recovery is requested with true, using plain
   * sockets. The manager is expected to stay disconnected and in recovery until shutdown.
   */
  public void testConnectionManagershutdown1DoRecoveryTrueService()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryTrueService ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // There is no channel flag here, so this variant exercises the implementer's non-channel path,
    // unlike the "UseChannel" tests.
    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer(
          "ConnectionManagershutdown1DoRecoveryTrueService");
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "ConnectionManagershutdown1DoRecoveryTrueService",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Close the service's connection
    serviceThread.doClose();
    // Wait for the service's close to finish so the manager's recovery starts after the connection
    // is really gone.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(true);

    // Should be disconnected and in recovery
    assertFalse(manager.isConnected());
    // With doRecovery(true), the manager is left disconnected and marked in recovery, and the
    // implementer's connection state is already cleared.
    assertTrue(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    // Shutdown ends the recovery that doRecovery(true) started, so isInRecovery() is false
    // afterwards.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The same scenario as the plain-socket doRecovery(true) test, but with the implementer using
   * socket channels.
   */
  public void testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryTrueServiceUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer( 
          "testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel", true);
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(true);

    // Should be disconnected and in recovery
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The service drops the connection, then recovery is requested with false, using plain sockets.
   * The manager is expected to reconnect at once and not remain in recovery.
   */
  public void testConnectionManagershutdown1DoRecoveryFalseService()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryFalseService ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer(
          "ConnectionManagershutdown1DoRecoveryFalseService");
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "ConnectionManagershutdown1DoRecoveryFalseService", connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(false);

    // Should be connected and out of recovery
    assertTrue(manager.isConnected());
    // With doRecovery(false), the manager reconnects within the call. It reports connected and not
    // in recovery, with no wait for the recovery interval.
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    // The host list has only service1, so the reconnect must land on the same service with the
    // same name, address and port as before.
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The same scenario as the plain-socket doRecovery(false) test, but with the implementer using
   * socket channels.
   */
  public void testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryFalseServiceUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // The true argument selects socket channels, as in the other "UseChannel" tests.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer( 
      "testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel", true);
    List<SocketConnectionInformation> hosts =
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(false);

    // Should be connected and out of recovery
    assertTrue(manager.isConnected());
    // The reconnect through channels is expected to restore exactly the state seen after the first
    // connect.
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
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

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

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

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel() throws Exception {
    // When functional tests are switched off, the test returns at once and passes without opening
    // any socket.
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    // A fresh port per test keeps the services of different tests from binding the same address.
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Waits come from named settings, falling back to the given default. Thread.sleep takes
    // milliseconds, so the client wait defaults to one second.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // The accept is requested, and its wait returns, before the client connects, so a listener is
    // in place when connect() runs.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // The second argument true is the only difference in setup from the test without the
    // UseChannel suffix.
    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    // A short heartbeat interval makes the three successful sends and the failing fourth happen
    // well inside the client wait that follows.
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // Plain Java assert statements are checked only when the JVM runs with assertions enabled. The
    // JUnit assert calls around them are always checked.
    assert (0 < manager.getLastOperationTime());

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    // The drop expected here follows the fourth heartbeat throwing. The disable-heartbeat test
    // shows that closing the server side alone leaves the manager connected.
    assertFalse(manager.isConnected());
    // No recovery interval is set in this test, yet recovery is still expected to start after the
    // heartbeat failure.
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The last operation time keeps its earlier value across the disconnect instead of being reset
    // to zero.
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    // After a drop the implementer clears its connection state: null info and addresses, empty
    // host name and port 0.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Exactly three heartbeats succeeded before the sender began throwing. Failing attempts do not
    // add to the count.
    assertEquals(3, heartBeatSender.getCount());

    // Teardown resets the client and closes the server side. This test never shut the service down
    // earlier, so it is shut down here.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    // Recovery is retried every 50 units of the manager's interval, which gives it a chance to
    // reconnect within the client wait once the service is back.
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The service is shut down, not just closed, so recovery attempts during the wait below find
    // no listener. The manager must still be in recovery when it ends.
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    assertEquals(3, heartBeatSender.getCount());

    // Restart service
    serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    // The restarted service binds the same address and port, so the manager's single entry,
    // service1, points at it again.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The limit is raised so heartbeats after recovery succeed again, continuing from count 3.
    // With the limit left at 3, every further heartbeat would throw.
    heartBeatSender.setMaxSuccessfulSend(10000);

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Same scenario as the test above, but this implementer is built with the second constructor
    // argument true.
    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    assertEquals(3, heartBeatSender.getCount());

    // Restart service
    serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The raised limit here is 100 rather than 10000. Heartbeats only need to keep succeeding
    // through the client wait and the checks that follow.
    heartBeatSender.setMaxSuccessfulSend(100);

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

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

    // Disable HB before connection close
    manager.setHeartBeatEnabled(false);

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    // Heartbeats were disabled before the server closed, and the manager is still expected to
    // report connected with all host data intact. The server-side close by itself is therefore not
    // expected to move the manager into recovery; in these tests only a failing heartbeat does.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

	/**
	 * Heartbeat is enabled at connect and then turned off. Closing and shutting down the server
	 * must then leave the manager connected and not in recovery, with the implementer still
	 * holding the same host, address and port. This variant builds the implementer with the second
	 * constructor argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		// The server is bound to this port on the local address, and the client is given the local
		// host name with the same port. The address checks below rely on that name resolving to
		// InetAddress.getLocalHost() on this machine.
		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		// The accept is queued and allowed to start before connect(), so the client has a
		// listening peer when the manager connects.
		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		// With a limit of 3, heartbeat calls one to three take the count from 0 to 3, and the
		// fourth and every later call throws SplkConnectException.
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		// The flag stays false when connect() returns normally. fail() is used instead of letting
		// the exception propagate, so the report names the call that failed.
		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		// Plain Java assert statements only run when the JVM has assertions enabled. The
		// assertEquals checks around them run either way.
		assert (0L < manager.getLastOperationTime());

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

		// Heartbeat is turned off before the server side goes away. The checks after the wait
		// expect the manager state to be unchanged after the peer closes.
		manager.setHeartBeatEnabled(false);

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		// Thread.sleep takes milliseconds, so the default value gives the client 1000 ms before
		// its state is read.
		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

		currentInfo = connImpl.getSocketConnectionInformation();
		assert (null != currentInfo);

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

		// The server is closed and shut down again after resetClient, using the same teardown
		// sequence the other tests run.
		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Connects with heartbeat enabled and a sender limited to three sends, then disconnects
	 * explicitly. Afterwards the manager and implementer must report the empty state: not
	 * connected, not in recovery, empty host, null address and connection info, and port 0.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		// throwException is still false here, because a true value after connect() already ended
		// the test in fail(). A true value now can only come from disconnect().
		try {
			manager.disconnect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		// Disconnect clears the host and address, but the last operation time is still expected to
		// be above zero.
		assert (0L < manager.getLastOperationTime());

		// After disconnect the implementer returns null for its connection info and socket
		// address, an empty host name and port 0, rather than the values of the last service.
		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		// Server-side client state is reset before the server is closed and shut down. Each step
		// waits for its operation to finish before the next one starts.
		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same flow as the disconnect test, with the implementer built with the second constructor
	 * argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
		}

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same flow as the disconnect test, but the connection is ended with manager.shutdown(), which
	 * must leave the same empty state: not connected, empty host, null address and info, port 0.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect");
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"ConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		// Unlike disconnect(), shutdown() is not wrapped, so any exception it throws ends the test
		// as an error rather than through fail().
		manager.shutdown();

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		// Shutdown, like disconnect, still leaves a last operation time above zero.
		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
	}

	/**
	 * Same shutdown flow, with the implementer built with the second constructor argument true.
	 */
	public void testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		InetAddress localHost = InetAddress.getLocalHost();
		String localHostName = localHost.getHostName();

		int serverPort1 = UniqueServerPort.getInstance().getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

		SampleSocketService serviceThread =
				new SampleSocketService(
						"SocketConnectionImplementer." +
								"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel" +
								" ServiceThread");

		serviceThread.bindAddress = socketAddress;
		serviceThread.initialize();
		serviceThread.start();
		serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));

		assertTrue(serviceThread.isAlive());

		serviceThread.runOp(SampleSocketOp.ACCEPT);
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel", true);
		List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
		hosts.add(service1);
		connImpl.setRemoteServices(hosts);

		ConnectionManager manager = new ConnectionManager(
				"testConnectionManagerconnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnectUseChannel", connImpl);

		// set up heart beat
		MySendHeartBeat heartBeatSender = new MySendHeartBeat();
		heartBeatSender.setMaxSuccessfulSend(3);
		manager.setHeartBeatSender(heartBeatSender);

		manager.setHeartBeatInterval(5);
		manager.setHeartBeatEnabled(true);

		boolean throwException = false;
		try {
			manager.connect();
		}
		catch(SplkConnectException e) {
			throwException = true;
		}

		if(throwException) {
			fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
		}

		assertTrue(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals(localHostName, manager.getHost());

		assert (0L < manager.getLastOperationTime());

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

		manager.shutdown();

		Thread.sleep( SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));

		assertFalse(manager.isConnected());
		assertFalse(manager.isInRecovery());

		assertEquals("", manager.getHost());

		assert (0L < manager.getLastOperationTime());

		assertEquals(null, connImpl.getSocketConnectionInformation());

		assertEquals(null, connImpl.getInetSocketAddress());

		assertEquals("", connImpl.getHostName());
		assertEquals(null, connImpl.getInetAddress());
		assertEquals(0, connImpl.getPort());

		serviceThread.resetClient();

		serviceThread.doClose();
		serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

		serviceThread.shutdown();
		serviceThread.waitForOpToComplete(
				SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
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
