/*
 * Exercises SocketConnectionManager through JUnit 3 tests: its three constructors, the defaults it
 * reports before any connect, the recovery flag and last-operation time, checks on remote-service
 * lists, listener add and remove, the exact toString output, and connect(). Most tests build a
 * manager in memory and check getters or thrown exceptions. The functional tests run only when
 * SetupTestEnvironment.isDoFunctionalTest() is true. They start a SampleSocketService thread that
 * listens on a local port from UniqueServerPort and tell it to accept. They then point a
 * SocketConnectionImplementer at that port, connect, check state, and close the accepted client
 * and then the listener. The failing-connect tests expect nothing to be listening on local ports
 * 9999 and 9998.
 */
package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.AbstractConnectionManager;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.IConnectionStatusListener;
import com.melbevik.connection.SampleConnectionImplementer;
import com.melbevik.connection.SampleConnectionManager;
import com.melbevik.connection.SampleConnectionStatusListener;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.InetAddressUtils;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each test builds its own manager and implementer. The state shared between tests is the wait
 * constants, the one-time environment setup and the UniqueServerPort singleton that hands out
 * listener ports.
 */
public class SocketConnectionManagerTest extends TestCase {
    /**
     * Wait bound passed to SampleSocketService.waitForThreadToStart right after start(). The tests
     * then assert isAlive(), so the bound has to cover the helper thread's start-up.
     */
    public static final int THREAD_START_SLEEP_TIME = 100;
    /**
     * Wait bound for every waitForOpToComplete call: once after the ACCEPT request, and twice in
     * teardown, after doClose() and after shutdown().
     */
    public static final int OP_SLEEP_TIME = 400;

    static {
        // Runs once when the class loads, before suite() or any test method. Every test, including
        // the isDoFunctionalTest() checks, therefore sees the environment that
        // SetupTestEnvironment prepares.
        SetupTestEnvironment.setup();
    }

    /**
     * TestSuite built from the class collects every public no-argument method whose name starts
     * with test, by reflection.
     */
    public static Test suite() {
        return new TestSuite(SocketConnectionManagerTest.class);
    }

    public static void main(String args[]) {
        // Runs the whole class in the console runner, which prints results to standard output.
        TestRunner.run (SocketConnectionManagerTest.class);
        SocketConnectionManagerTest.suite();
    }

    /**
     * JUnit 3 calls this constructor once per test method, passing that method's name, so each
     * test runs on a fresh instance.
     */
    public SocketConnectionManagerTest(String name) {
        super(name);
    }

    /*
     =======================================================
     Test:  new SocketConnectionManager(String name)  constructor

     Testcases:
     *  name is null                 ... throws SplkIllegalArgumentException
     *  name is empty                ... throws SplkIllegalArgumentException
     *  name is valid                ... creates a SocketConnectionManager object
    */
    public void testConstructorNullName() throws Exception {
        // Pattern used by all the rejection tests: if the constructor returns, fail() reports it.
        // Catching SplkIllegalArgumentException is the only passing path. Any other exception type
        // escapes and counts as an error rather than a failure.
        try {
            // The typed local selects the String constructor. A bare null literal would not
            // compile, because both the String and the AbstractConnectionManager single-argument
            // constructors would apply and neither is more specific.
            String name = null;
            new SocketConnectionManager(name);
            fail("SocketConnectionManager(null name) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorEmptyName() throws Exception {
        try {
            // Both null and an empty name must fail, so the name check covers zero length as well
            // as a missing reference.
            new SocketConnectionManager("");
            fail("SocketConnectionManager(empty name) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorValidName() throws Exception {
        // Baseline for a manager built from a name alone. It must create its own connection
        // manager and implementer and keep the given name. Recovery is on, it is neither connected
        // nor in recovery, the host is "" rather than null, and it has no remote services, socket
        // or channel. The later constructor tests repeat this same list of checks.
        SocketConnectionManager manager = new SocketConnectionManager("hello");
        assert(null != manager.getConnectionManager());
        assert(null != manager.getConnectionImplementer());
        assertEquals("hello", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }


    /*
     =======================================================
     Test:  new SocketConnectionManager(String name, SocketConnectionImplementer connImpl)  constructor

     Testcases:
     *  name is null,   connImpl is valid    ... throws SplkIllegalArgumentException
     *  name is empty,  connImpl is valid    ... throws SplkIllegalArgumentException
     *  name is valid,  connImpl is valid    ... creates a SocketConnectionManager object
    */
    public void testConstructorNullNameValidImpl() throws Exception {
        try {
            // The implementer is valid, so the exception can only come from the null manager name.
            SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
            new SocketConnectionManager(null, impl);
            fail("SocketConnectionManager(null name, valid impl) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorEmptyNameValidImpl() throws Exception {
        try {
            // Same as above with an empty manager name. The implementer's own valid name "hello"
            // does not rescue the manager.
            SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
            new SocketConnectionManager("", impl);
            fail("SocketConnectionManager(empty name, valid impl) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorValidNameValidImpl() throws Exception {
        // The implementer is named "hello" and the manager "world". This lets the test show that
        // getName() returns the manager's name, not the implementer's.
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        SocketConnectionManager manager = new SocketConnectionManager("world", impl);
        assert(null != manager.getConnectionManager());
        // The manager must hand back the implementer it was given, compared with equals, instead
        // of making a new one.
        assertEquals(impl, manager.getConnectionImplementer());
        assertEquals("world", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }

    public void testConstructorValidNameDeriveImpl() throws Exception {
        // A subclass with no overrides is passed in. The constructor must accept any
        // SocketConnectionImplementer subtype, not only the exact class, and report the same
        // defaults.
        SocketConnectionImplementer impl = new MySocketConnectionImplementer("hello");
        SocketConnectionManager manager = new SocketConnectionManager("world", impl);
        assert(null != manager.getConnectionManager());
        assertEquals(impl, manager.getConnectionImplementer());
        assertEquals("world", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }

    /*
     =======================================================
     Test:  new SocketConnectionManager(AbstractConnectionManager connectionMgr)  constructor

     Testcases:
     *  connectionMgr is null  ... throws SplkIllegalArgumentException
     *  connectionMgr implementation not a SocketConnectionImplementer  ... throws SplkIllegalArgumentException
     *  creates a SocketConnectionManager object from the connectionMgr
    */
    public void testConstructorNullManager() throws Exception {
        try {
            // Typed null again, here to select the AbstractConnectionManager constructor over the
            // String one.
            AbstractConnectionManager manager = null;
            new SocketConnectionManager(manager);
            fail("SocketConnectionManager(null manager) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorManagerWrongImpl() throws Exception {
        try {
            // The ConnectionManager itself is an accepted type. The rejection must come from the
            // SampleConnectionImplementer inside it, which is not a socket implementer.
            ConnectionManager manager = new ConnectionManager("hello", new SampleConnectionImplementer());
            new SocketConnectionManager(manager);
            fail("SocketConnectionManager(manager with wrong impl) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorValidManager() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        ConnectionManager connManager = new ConnectionManager("world", impl);
        // Wrapping an existing manager. The socket manager must reuse connManager rather than
        // create its own. Name "world" and the implementer are taken from the wrapped object, and
        // the same defaults must hold.
        SocketConnectionManager manager = new SocketConnectionManager(connManager);

        assertEquals(connManager, manager.getConnectionManager());
        assertEquals(impl, manager.getConnectionImplementer());
        assertEquals("world", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }

    public void testConstructorTestManagerNullImpl() throws Exception {
        // A different AbstractConnectionManager subtype, still holding a non-socket implementer,
        // must also be refused. The type check is on the implementer, whatever the manager class.
        AbstractConnectionManager connManager = new SampleConnectionManager("world", new SampleConnectionImplementer());
        try {
            new SocketConnectionManager(connManager);
            fail("SocketConnectionManager(other mgr with wrong impl) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorTestManagerWrongImpl() throws Exception {
        // The wrapped manager holds a null implementer, and the constructor must reject this too
        // rather than store it.
        AbstractConnectionManager connManager = new SampleConnectionManager("world", null);
        try {
            new SocketConnectionManager(connManager);
            fail("SocketConnectionManager(other mgr with null impl) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
    }

    public void testConstructorTestManagerValidImpl() throws Exception {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        // With a SocketConnectionImplementer inside, a SampleConnectionManager is accepted.
        // Manager, name and implementer are all read back from the wrapped object.
        AbstractConnectionManager connManager = new SampleConnectionManager("world", impl);
        SocketConnectionManager manager = new SocketConnectionManager(connManager);

        assertEquals(connManager, manager.getConnectionManager());
        assertEquals(impl, manager.getConnectionImplementer());
        assertEquals("world", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }

    public void testConstructorTestManagerDerivedImpl() throws Exception {
        // Combines the two variations: a subclassed socket implementer inside a non-standard
        // manager type must still be accepted unchanged.
        SocketConnectionImplementer impl = new MySocketConnectionImplementer("hello");
        AbstractConnectionManager connManager = new SampleConnectionManager("world", impl);
        SocketConnectionManager manager = new SocketConnectionManager(connManager);

        assertEquals(connManager, manager.getConnectionManager());
        assertEquals(impl, manager.getConnectionImplementer());
        assertEquals("world", manager.getName());
        assertTrue(manager.isRecoveryEnabled());
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        List<SocketConnectionInformation> services = manager.getRemoteServices();
        assertEquals(0, services.size());

        assertEquals(null, manager.getSocket());
        assertEquals(null, manager.getChannel());

        manager.shutdown();
    }


    /*
     =======================================================
     Test:  isRecoveryEnabled ()
     Testcases:
     *  no changes      ... returns true
     *  AbstractConnectionManager.setRecoveryEnabled(false)   ... returns false
    */
    public void testIsRecoveryEnabledDefault() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("isRecoveryEnabledDefault");
        // Recovery is enabled by default, matching isRecoveryEnabledFlag=true in the toString
        // expectation below.
        assertTrue(manager.isRecoveryEnabled());
    }

    public void testIsRecoveryEnabledConnMgrSetToFalse() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("isRecoveryEnabledConnMgrSetToFalse");
        // Turning recovery off on the wrapped manager must show through the socket manager.
        // isRecoveryEnabled() must therefore read the wrapped manager's flag, not a value copied
        // at construction.
        AbstractConnectionManager connMgr = manager.getConnectionManager();
        connMgr.setRecoveryEnabled(false);
        assertFalse(manager.isRecoveryEnabled());
    }


     /*
     =======================================================
     Test:  isConnected ()
     Testcases:
     *  no connection      ... returns false
     *  successfully connected   ... returns true
    */
    public void testIsConnectedDefault() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testIsConnectedDefault");
        // No connect has been attempted, so the manager must report not connected.
        assertFalse(manager.isConnected());
    }

    public void testIsConnectedConnected() throws Exception  {
        // This test needs a real listening socket. When functional tests are off, the method
        // returns at once and JUnit counts it as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // The listener binds to the local host address while the implementer is given the host
        // name. That name must resolve back to this address for connect() to reach the listener.
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        // Takes the port from the shared UniqueServerPort instance rather than a fixed number, so
        // this listener's port is chosen by that helper.
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("testIsConnectedConnected ServiceThread");
        // The public bindAddress field is assigned before initialize() and start(), the order used
        // by every functional test here.
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        // ACCEPT is issued and waited on before the manager connects. A listener is then waiting
        // when connect() opens its socket.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        // The one remote service, the local listener, is set on the implementer before the manager
        // is built around it.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testIsConnectedConnected");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("testIsConnectedConnected", connImpl);

        try {
            // connect() signals failure with the checked SplkConnectException. Catching it turns
            // an unexpected failure into a JUnit failure with a message instead of an error.
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("SocketConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());

        // Teardown closes the accepted client, then the listener, and waits after each step. The
        // port is released before the next functional test starts its own listener. The manager
        // itself is shut down first.
        manager.shutdown();
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }

    /*
     =======================================================
     Test:  isInRecovery ()
     Testcases:
     *  no connect attempt yet      ... returns false
     * after   can't create a connection   ... returns true
    */
    public void testIsInRecoveryDefault() throws Exception  {
        // A fresh manager has made no connect attempt, so it must not report recovery.
        SocketConnectionManager manager = new SocketConnectionManager("testIsInRecoveryDefault");
        assertFalse(manager.isInRecovery());
    }

    public void testIsInRecoveryAfterConnectAttempt() throws Exception  {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // No service is started on the port taken from UniqueServerPort. connect() therefore finds
        // nothing listening, throws SplkConnectException and should leave the manager in recovery.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testIsInRecoveryAfterConnectAttempt");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(InetAddress.getLocalHost().getHostName(), UniqueServerPort.getInstance().getPort());
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        SocketConnectionManager manager = new SocketConnectionManager("testIsInRecoveryAfterConnectAttempt", connImpl);

        Thread.sleep(1000);

        // Failure is the expected outcome here. The empty catch is the passing path, and fail()
        // runs only if connect() returns normally.
        try {
            manager.connect();
            fail("SocketConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
        }
        catch(SplkConnectException badConnection) {}

        // A failed connect with at least one configured service puts the manager into recovery.
        // Compare testConnectNoServices, where an empty service list leaves it out of recovery.
        assertTrue(manager.isInRecovery());
    }


    /*
     =======================================================
     Test:  getHost ()
     Testcases:
     *  no connection      ... returns ""
     * one or more connection   ... returns host name of connected host
    */
    public void testGetHostDefault() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testGetHostDefault");
        // Before any connect, getHost() returns the empty string, never null.
        assertEquals("", manager.getHost());
    }

    public void testGetHostConnected() throws Exception  {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("testGetHostConnected ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testGetHostConnected");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("testGetHostConnected", connImpl);

        try {
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("SocketConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // After connecting, getHost() reports the host name of the configured service, here the
        // local host name used to build service1.
        assertEquals(localHostName, manager.getHost());

        manager.shutdown();
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }


    /*
     =======================================================
     Test: setRecoveryEnabled(boolean)

    */
    public void testSetRecoveryEnabledFalse() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRecoveryEnabledFalse");
        // The setter on the socket manager must be read back by isRecoveryEnabled(). The next test
        // shows it can be switched back on after being turned off.
        manager.setRecoveryEnabled(false);
        assertFalse(manager.isRecoveryEnabled());
    }

    public void testSetRecoveryEnabledTrueAfterFalse() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRecoveryEnabledTrueAfterFalse");
        manager.setRecoveryEnabled(false);
        assertFalse(manager.isRecoveryEnabled());
        manager.setRecoveryEnabled(true);
        assertTrue(manager.isRecoveryEnabled());
    }



    /*
     =======================================================
     Test: setRemoteServices(List<SocketConnectionInformation>)

    */
    public void testSetRemoteServicesNullList() throws Exception  {
        // A null list must be refused with SplkIllegalArgumentException rather than kept as the
        // service list.
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = null;
        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(null) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }

        manager.shutdown();
    }



    public void testSetLastOperationTime() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRecoveryEnabledFalse");
        // getLastOperationTime() is reached by casting the wrapped manager to ConnectionManager. A
        // name-only manager must therefore wrap that exact class, or the cast throws
        // ClassCastException.
        long start = ((ConnectionManager)manager.getConnectionManager()).getLastOperationTime();
        // The toString expectation shows lastOperationTime=0 for a fresh manager, so start is
        // normally 0. The check stop - start > 0 then holds once setLastOperationTime() stores any
        // positive time, and the 10 ms sleep separates the two readings.
        Thread.sleep(10);
        manager.setLastOperationTime();
        long stop = ((ConnectionManager)manager.getConnectionManager()).getLastOperationTime();
        assert(stop - start  > 0);
    }



    public void testSetRemoteServicesNullElementList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        // A list whose only element is null must be refused. The element is checked, not just the
        // list reference.
        services.add(null);
        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(null element list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }

        manager.shutdown();
    }

    public void testSetRemoteServices1ModifiableInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        // An info made with the no-argument constructor, with neither host nor port supplied, must
        // be refused.
        services.add(new SocketConnectionInformation());
        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(1 modifiable info list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }

        manager.shutdown();
    }

    public void testSetRemoteServices1EmptyHostInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");

        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        // The info is filled by fromBytes from a buffer that BufferUtils builds from an empty
        // string and 1. The manager must still refuse the result, so setRemoteServices checks each
        // element's contents itself.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", 1);
        info.fromBytes(buffer);
        services.add(info);

        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(1 empty host info list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }

        manager.shutdown();
    }

    public void testSetRemoteServices0PortInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        // Same buffer route with "hello" and 0. Port 0 must be refused, while port 1 is accepted
        // in testSetRemoteServices1ValidInfoList, so 1 is the lowest port that passes.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 0);
        info.fromBytes(buffer);
        services.add(info);

        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(0 port host info list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }

        manager.shutdown();
    }

    public void testSetRemoteServices65536PortInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        // 65536 is one past 65535, the highest TCP port, and must be refused. Together with the 0
        // case this fixes the accepted range at 1 to 65535.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 65536);
        info.fromBytes(buffer);
        services.add(info);
        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(65536 port host info list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
        manager.shutdown();
    }

    public void testSetRemoteServices1ValidInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        // "hello" with port 1 is accepted. The list is taken without any connection attempt, so
        // the host does not have to exist at this point.
        services.add(new SocketConnectionInformation("hello", 1));
        manager.setRemoteServices(services);
        List<SocketConnectionInformation> result = manager.getRemoteServices();
        // assertEquals on two lists compares them element by element in order. getRemoteServices()
        // must return the same entries in the order given.
        assertEquals(services, result);
        manager.shutdown();
    }

    public void testSetRemoteServices2ValidInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        services.add(new SocketConnectionInformation("hello", 1));
        services.add(new SocketConnectionInformation("world", 2));
        manager.setRemoteServices(services);
        List<SocketConnectionInformation> result = manager.getRemoteServices();
        assertEquals(services, result);
        manager.shutdown();
    }

    public void testSetRemoteServices2SameValidInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info =  new SocketConnectionInformation("hello", 1);
        services.add(info);
        // The same object appears twice and both copies must survive. setRemoteServices keeps
        // duplicates instead of removing them.
        services.add(info);
        manager.setRemoteServices(services);
        List<SocketConnectionInformation> result = manager.getRemoteServices();
        assertEquals(services, result);
        manager.shutdown();
    }

    public void testSetRemoteServices1Valid1NullInfoList() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testSetRemoteServicesNullList");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        services.add(new SocketConnectionInformation("hello", 1));
        // One null element makes the whole list invalid, even after a valid first entry.
        services.add(null);
        try {
            manager.setRemoteServices(services);
            fail("setRemoteServices(1 valid 1 null info list) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException splkIllegalArgumentException) {
            // Test passes.
        }
        manager.shutdown();
    }

    /*
     =======================================================
     Test: toString()
    */
    public void testToStringDefault() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testToStringDefault");
        // Pins the full default state in one string, spelled exactly. This includes buffer sizes
        // 8192, heartbeat interval 30000, recovery interval 15000, lingerTime and trafficClass -1,
        // keep-alive and reuse-address on, and a ZeroStartConnectionPolicy with both indexes at
        // -1. Renaming a field, changing a default or changing the format of any of the nested
        // toString methods breaks this assertion.
        assertEquals("SocketConnectionManager{ConnectionManagerTemplate{connectionMgr=ConnectionManager{name='testToStringDefault',connImpl=SocketConnectionImplementer{name='testToStringDefault',isUsingSocketChannel=false,addressFamily=ANY,bindpoint=null,remoteServices={},connectTimeout=0,isKeepAlive=true,isReuseAddress=true,lingerTime=-1,socketTimeout=0,trafficClass=-1,receiveBufferSize=8192,sendBufferSize=8192,currentSocket=null},heartBeatSender=null,isHeartBeatEnabledFlag=false,heartBeatInterval=30000,isRecoveryEnabledFlag=true,recoveryInterval=15000,connectionPolicy=ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}},isTryAllServicesFlag=false,isKeepConnectionAliveFlag=false,isConnectedFlag=false,isInRecoveryFlag=false,isWantToBeConnectedFlag=false,lastOperationTime=0,currentHost=''}}}", manager.toString());
        manager.shutdown();
    }


     /*
     =======================================================
     Test:  getSocket ()
     Testcases:
     *  no connection      ... returns null
     * one or more connection   ... returns nonnull value
    */
    public void testGetSocketNotConnected() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testGetSocketNotConnected");
        // Without a connection, getSocket() returns null rather than an unconnected socket.
        assertEquals(null, manager.getSocket());
        manager.shutdown();
    }

    public void testGetSocketConnected() throws Exception  {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("testGetSocketConnected ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testGetSocketConnected");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("testGetSocketConnected", connImpl);

        try {
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("SocketConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // After a successful connect with the default implementer, the manager must expose a
        // non-null socket.
        assert(null != manager.getSocket());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }

     /*
     =======================================================
     Test:  getChannel ()
     Testcases:
     *  no connection      ... returns null
     *  connected without socket channel   ... returns null
     *  connected with socket channel   ... returns nonnull value
    */
    public void testGetChannelNotConnected() throws Exception  {
        SocketConnectionManager manager = new SocketConnectionManager("testGetChannelNotConnected");
        // Without a connection, getChannel() is null as well.
        assertEquals(null, manager.getChannel());
        manager.shutdown();
    }

    public void testGetChannelConnected() throws Exception  {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("testGetChannelConnected ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testGetChannelConnected");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("testGetChannelConnected", connImpl);

        try {
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("SocketConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assert(null != manager.getSocket());
        // The implementer was built with the one-argument constructor. The connection must then
        // expose a socket but no channel.
        assertEquals(null, manager.getChannel());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }

    public void testGetChannelConnectedChannel() throws Exception  {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("testGetChannelConnected ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        // The second constructor argument true is the only change from testGetChannelConnected.
        // With it, connect() must leave both a socket and a channel non-null.
        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testGetChannelConnected", true);
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("testGetChannelConnected", connImpl);

        try {
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("SocketConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assert(null != manager.getSocket());
        assert(null != manager.getChannel());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }


    /*
    =======================================================
    addListener(IConnectionStatusListener Listener)
    Testcases:
    *  listener is null      ... throws SplkIllegalArgumentException
    *  listener is valid ... added to list of listeners
    *  two different valid listeners ... both added
    *  same valid listener added twice ... no exception
    *  valid listener added after shutdown ... no exception
   */
    public void testAddListenerNullListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testAddListenerNullListener");
        IConnectionStatusListener listener = null;
        try {
            // A null listener must be refused with SplkIllegalArgumentException.
            manager.addListener(listener);
            fail("SocketSocketConnectionManager.addListener(null) did not throw SplkIllegalArgumentException");
        }
        catch(SplkIllegalArgumentException expected) {
        }
    }


    public void testAddListenerValidListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testAddListenerValidListener");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        // The listener tests pass when no exception escapes. They never inspect the stored
        // listeners or whether notifications arrive.
        manager.addListener(listener);
    }

    public void testAddListenerDifferentListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testAddListenerDifferentListener");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        manager.addListener(listener);
        IConnectionStatusListener listener2 = new SampleConnectionStatusListener();
        // Two distinct listener instances can both be added without error.
        manager.addListener(listener2);
    }

    public void testAddListenerSameListenerTwice() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testAddListenerSameListenerTwice");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        manager.addListener(listener);
        // Adding the same listener twice must not throw. Whether it is stored once or twice is not
        // checked.
        manager.addListener(listener);
    }

     public void testAddListenerValidListenerAfterShutdown() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testAddListenerValidListenerAfterShutdown");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        // The manager is shut down before the listener is added. addListener must still accept a
        // valid listener afterwards.
        manager.shutdown();
        try {
            manager.addListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketConnectionManager.addListener(valid listener) throw SplkIllegalArgumentException");
        }
    }


    /*
    =======================================================
    removeListener(IConnectionStatusListener Listener)
    Testcases:
    *  listener is null      ... throws SplkIllegalArgumentException
    *  listener is not added yet and listener valid ... no exception
    *  listener is added and listener valid ... no exception
    *  listener is added, removed twice and listener valid ... no exception
    *  two listeners added, one removed ... no exception
    *  listener is added, manager shut down, listener removed ... no exception
   */
    public void testRemoveListenerNullListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListenerNullListener");
        IConnectionStatusListener listener = null;
        try {
            // Removal also refuses a null listener, the same rule addListener applies.
            manager.removeListener(listener);
            fail("SocketSocketConnectionManager.removeListener(null) did not throw SplkIllegalArgumentException");
        }
        catch(SplkIllegalArgumentException expected) {
        }
    }

    public void testRemoveListeneValidNotAddedListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListeneValidNotAddedListener");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        try {
            // Removing a listener that was never added is not an error.
            manager.removeListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListeneValidAddedListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListeneValidAddedListener");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        manager.addListener(listener);
        try {
            manager.removeListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListeneTwiceValidAddedListener() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListeneTwiceValidAddedListener");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        manager.addListener(listener);
        try {
            manager.removeListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            // A second removal of the same listener, now absent, must not throw either.
            manager.removeListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener) 2nd time throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListeneAdd2ListenersRemove1() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListeneAdd2ListenersRemove1");
        IConnectionStatusListener listener1 = new SampleConnectionStatusListener();
        manager.addListener(listener1);
        IConnectionStatusListener listener2 = new SampleConnectionStatusListener();
        manager.addListener(listener2);
        try {
            // Removing one of two registered listeners must succeed. The remaining listener is not
            // checked.
            manager.removeListener(listener1);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener1) throw SplkIllegalArgumentException");
        }
    }

     public void testRemoveListeneValidAddedListenerAfterShutdown() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testRemoveListeneValidAddedListenerAfterShutdown");
        IConnectionStatusListener listener = new SampleConnectionStatusListener();
        manager.addListener(listener);
        // Shutdown comes between add and remove. removeListener must still work after shutdown.
        manager.shutdown();
        try {
            manager.removeListener(listener);
        }
        catch(SplkIllegalArgumentException e) {
            fail("SocketSocketConnectionManager.removeListener(valid listener) throw SplkIllegalArgumentException");
        }
    }


    /*
    =======================================================
    connect()

    *  No services  ... throws SplkObjectNotFoundException
    *  1 invalid service   ... throws SplkConnectException
    *  2 invalid services ... throws SplkConnectException
    *  1 valid service     ... connects
    */

    public void testConnectNoServices() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager("testConnectNoServices");
        SocketConnectionImplementer impl = manager.getConnectionImplementer();
        try {
            // With an empty service list, connect() throws SplkObjectNotFoundException, not
            // SplkConnectException. The manager stays out of recovery, unlike the cases with
            // unreachable services below.
            manager.connect();
            fail("connect() no services did not throw SplkObjectNotFoundException");
        }
        catch(SplkObjectNotFoundException e) {
            // expected
        }

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());

        // The implementer's current-service getters must all be empty when nothing was selected:
        // null info, socket address and address, host name "" and port 0.
        assertEquals(null, impl.getSocketConnectionInformation());
        assertEquals(null, impl.getInetSocketAddress());
        assertEquals("", impl.getHostName());
        assertEquals(null, impl.getInetAddress());
        assertEquals(0, impl.getPort());
    }

    public void testConnect1InvalidServices() throws Exception {
        // InetAddressUtils supplies the local host here. Only its host name is used, for the
        // unreachable service entry.
        InetAddress localHost = InetAddressUtils.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionManager manager = new SocketConnectionManager("testConnect1InvalidServices");
        SocketConnectionImplementer impl = manager.getConnectionImplementer();
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        // This test is not gated on the functional flag. It runs every time and relies on nothing
        // listening on local port 9999.
        hosts.add(new SocketConnectionInformation(localHostName, 9999));
        impl.setRemoteServices(hosts);

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch(SplkConnectException e) {
            // expected
        }

        assertFalse(manager.isConnected());
        // A refused connection leaves the manager in recovery. The implementer's current-service
        // getters are back to their empty values, as if no service had been chosen.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());

        assertEquals(null, impl.getSocketConnectionInformation());
        assertEquals(null, impl.getInetSocketAddress());
        assertEquals("", impl.getHostName());
        assertEquals(null, impl.getInetAddress());
        assertEquals(0, impl.getPort());
    }

    /**
     Connect once for 2 bad hosts
     */
    public void testConnect2InvalidServices() throws Exception {
        InetAddress localHost = InetAddressUtils.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionManager manager = new SocketConnectionManager("testConnect2InvalidServices");
        SocketConnectionImplementer impl = manager.getConnectionImplementer();
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        hosts.add(new SocketConnectionInformation(localHostName, 9999));
        // Both entries point at ports expected to be closed. Whichever services connect() tries,
        // it must fail and leave no current service selected.
        hosts.add(new SocketConnectionInformation(localHostName, 9998));
        impl.setRemoteServices(hosts);

        try {
            manager.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        }
        catch(SplkConnectException e) {
            // expected
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());

        assertEquals(null, impl.getSocketConnectionInformation());
        assertEquals(null, impl.getInetSocketAddress());
        assertEquals("", impl.getHostName());
        assertEquals(null, impl.getInetAddress());
        assertEquals(0, impl.getPort());
    }

     /**
     check for recovery thread problem by waiting for 20ms >recoveryInterval(10ms)
     then trying to verify isconnected() etc. is still correct
     */
    public void testConnect2InvalidServicesEvenAfterRecoveryTime() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddressUtils.getLocalHost();
        String localHostName = localHost.getHostName();

        SocketConnectionManager manager = new SocketConnectionManager("testConnect2InvalidServicesEvenAfterRecoveryTime");
        SocketConnectionImplementer impl = manager.getConnectionImplementer();
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        hosts.add(new SocketConnectionInformation(localHostName, 9999));
        hosts.add(new SocketConnectionInformation(localHostName, 9998));
        impl.setRemoteServices(hosts);
        // Recovery interval set to 10, down from the default 15000 shown in the toString
        // expectation, so that recovery attempts can fall within the 20 ms sleep below.
        manager.getConnectionManager().setRecoveryInterval(10);

        try {
            manager.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        }
        catch(SplkConnectException e) {
            // expected
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());

        assertEquals(null, impl.getSocketConnectionInformation());
        assertEquals(null, impl.getInetSocketAddress());
        assertEquals("", impl.getHostName());
        assertEquals(null, impl.getInetAddress());
        assertEquals(0, impl.getPort());

        // The checks are repeated after the sleep. Any recovery attempts in that time also meet
        // closed ports, so the observed state must not change.
        Thread.sleep(20);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());

        assertEquals(null, impl.getSocketConnectionInformation());
        assertEquals(null, impl.getInetSocketAddress());
        assertEquals("", impl.getHostName());
        assertEquals(null, impl.getInetAddress());
        assertEquals(0, impl.getPort());


    }


    public void testConnectionManagerconnect1ValidService() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();

        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread = new SampleSocketService("SocketConnectionManager.testConnectionManagerconnect1ValidService ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(THREAD_START_SLEEP_TIME);
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidService");
        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);

        SocketConnectionManager manager = new SocketConnectionManager("ConnectionManagerconnect1ValidService", connImpl);

        try {
            manager.connect();
        }
        catch(SplkConnectException badConnection) {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // A successful connect leaves the manager connected, out of recovery, and reporting the
        // service's host name.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());

        // The implementer's current-service getters now describe the one configured service. Its
        // info equals service1, and host name and port match it.
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        InetAddress addr = connImpl.getInetAddress();
        assert(null != addr);
        // The resolved address must equal InetAddress.getLocalHost(), the address the listener was
        // bound to. This needs the host name to resolve back to that same address.
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
        assert(null != sockAddr);
        addr = sockAddr.getAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        // The socket address must carry the same address and the listener's port, serverPort1.
        assertEquals(serverPort1, sockAddr.getPort());
        assert(null != connImpl.getSocket());
        // With the default implementer, the connection must have a socket and no channel, matching
        // testGetChannelConnected.
        assertEquals(null, connImpl.getChannel());


        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(OP_SLEEP_TIME);
    }

    /**
     * Adds nothing to its parent. It lets the constructor tests pass a subtype. As a non-static
     * inner class it can only be created from an instance of this test.
     */
    private class MySocketConnectionImplementer extends SocketConnectionImplementer {
        public MySocketConnectionImplementer(String name) throws SplkIllegalArgumentException {
            super(name);
        }
    }
}
