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
}
