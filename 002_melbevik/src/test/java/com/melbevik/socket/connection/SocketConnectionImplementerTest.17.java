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
 * Functional tests that start a SampleSocketService on the local host and drive a
 * ConnectionManager over a SocketConnectionImplementer. Each test checks the manager flags and
 * connImpl getters before and after doRecovery, with recovery enabled or disabled.
 */
public class SocketConnectionImplementerTest
extends TestCase
{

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
    // end of testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel
}
