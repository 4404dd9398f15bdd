/*
 * Tests SocketEventClient with JUnit 3 TestCase methods, covering its constructor and setter
 * argument checks, its connect, disconnect, doRecovery, shutdown and sendEvent behaviour, and
 * delivery of server-sent events to filtered observers. Functional tests start a local
 * SocketService whose request handler counts each callback. They point the client at
 * service.getPort() and, after each step, sleep for a configurable period before checking both the
 * client's flags and the handler's counters. MyRequestHandler records channels and call counts,
 * and MelbevikEventHandler extends it to decode whole events written by the client. TestObserver
 * collects the events the observable lets through its filter. Each functional test shuts the
 * client down before the service and ends by asserting that the service has stopped.
 */
package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.pattern.Arg1InSetObserverFilter;
import com.melbevik.pattern.IObserverFilter;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.MelbevikEventObservable;
import com.melbevik.socket.event.MelbevikEventObservableFactory;
import com.melbevik.socket.event.IMelbevikEventObserver;
import com.melbevik.socket.event.dto.MelbevikConfirmationEvent;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.socket.event.dto.MelbevikHeartBeatEvent;
import com.melbevik.socket.service.ISocketRequestHandler;
import com.melbevik.socket.service.SocketService;
import com.melbevik.thread.ThreadUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.socket.SplkInvalidPacketException;
import com.melbevik.util.socket.SplkNotYetConnectedException;
import com.melbevik.util.socket.SplkSocketException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each test method builds its own client, observable and, where needed, its own service and
 * handler. Apart from what SetupTestEnvironment and the getInstance() factories hold, no state
 * carries from one test method to the next.
 */
public class SocketEventClientTest
	extends TestCase {

	static {
		// Runs once, when the class is loaded, before suite() or any test method. Every test
		// therefore sees the environment that SetupTestEnvironment prepares, including the switch
		// read by isDoFunctionalTest and the values read by getTimeout.
		SetupTestEnvironment.setup();
	}

	/**
	 * Config key passed to SetupTestEnvironment.getTimeout together with CLIENT_SLEEP_TIME. Every
	 * wait in this file goes through this one pair, so changing the configured value lengthens or
	 * shortens all the waits at once.
	 */
	public static final String CONFIG_CLIENT_SLEEP_TIME = "socket.event.client.wait";
	/**
	 * Second argument to getTimeout beside the key above. It is kept as a String because that is
	 * the form getTimeout takes at every call site here.
	 */
	public static final String CLIENT_SLEEP_TIME = "3000";

	/**
	 * Create the test case.
	 *
	 * @param testName name of the test case.
	 */
	public SocketEventClientTest(String testName) {
		// TestSuite(Class) builds one instance per public test method through this constructor and
		// passes the method name. The name is how the JUnit 3 runner knows which method a given
		// instance runs.
		super(testName);
	}

	protected final SplkLoggerSSFJ logger = new SplkLoggerSSFJ(SocketEventClientTest.class);

	/**
	 * @return the suite of tests being tested.
	 */
	public static Test suite() {
		// TestSuite finds every public void method whose name starts with "test" by reflection. A
		// new test therefore needs no registration beyond following that naming rule.
		return new TestSuite(SocketEventClientTest.class);
	}


	public static void main(String[] args) {

		// Runs the whole class in the JUnit text runner, which prints the results to standard
		// output.
		TestRunner.run(SocketEventClientTest.class);

		SocketEventClientTest.suite();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Constructor tests

	// SocketEventClient(MelbevikEventObservable, String name)
	public void testConstructorNullObservableNotNullName()
			throws Exception {
		// The pattern used throughout: the call inside try must throw the caught type, and the
		// empty catch counts that as a pass. If the call returns normally, fail() reports it. Any
		// other exception type leaves the method and JUnit records an error rather than a failure.
		try {
			// Two-argument form with a valid name, so the only thing that can cause the rejection
			// is the null observable.
			new SocketEventClient(null, "testConstructorNullObservableNotNullName");
			fail("SocketEventClient(null observable, not null name) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNullName()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			// The typed local selects the (observable, String) overload. A bare null literal here
			// would be ambiguous between the String and SocketConnectionManager constructors and
			// would not compile.
			String name = null;
			new SocketEventClient(observable, name);
			fail("SocketEventClient(not null observable, null name) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableEmptyName()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			String name = "";
			// The empty name is rejected just like null. Together, the two cases require a name
			// with at least one character.
			new SocketEventClient(observable, name);
			fail("SocketEventClient(not null observable, empty name) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotEmptyName()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotEmptyName";
		// Valid case. The getters must return the name and observable given, the interval must
		// fall back to 1000 when none is passed, and a SocketConnectionManager must have been
		// created internally.
		SocketEventClient testInstance = new SocketEventClient(observable, name);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(1000, testInstance.getCheckForConnectionInterval());
		assertTrue(null != testInstance.getSocketConnectionManager());
	}

	// SocketEventClient(MelbevikEventObservable, String name, int checkForConnectionInterval)
	public void testConstructorNullObservableNotNullNamePosInterval()
			throws Exception {
		try {
			// Three-argument form repeats the observable check with a legal interval of 1, so the
			// rejection can only come from the null observable.
			new SocketEventClient(null, "testConstructorNullObservableNotNullNamePosInterval", 1);
			fail("SocketEventClient(null observable, not null name, pos interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNullNamePosInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			// The typed local again picks the String overload. With the int argument, a bare null
			// would be ambiguous between the (observable, String, int) and (observable,
			// SocketConnectionManager, int) forms.
			String name = null;
			new SocketEventClient(observable, name, 1);
			fail("SocketEventClient(not null observable, null name, pos interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableEmptyNamePosInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			String name = "";
			// The empty name is still rejected when an interval is given. The name check does not
			// depend on which constructor is used.
			new SocketEventClient(observable, name, 1);
			fail("SocketEventClient(not null observable, empty name, pos interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotEmptyNameNegInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			// A negative interval is rejected at construction time, not only later when the
			// interval would be used.
			new SocketEventClient(observable, "testConstructorNotNullObservableNotEmptyNameNegInterval", -1);
			fail("SocketEventClient(not null observable, not empty name, neg interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotEmptyNameZeroInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			// Zero is rejected too. Together with the next test, this sets 1 as the smallest
			// accepted interval.
			new SocketEventClient(observable, "testConstructorNotNullObservableNotEmptyNameZeroInterval", 0);
			fail("SocketEventClient(not null observable, not empty name, zero interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotEmptyName1Interval()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotEmptyName1Interval";
		// The smallest accepted interval must be stored and returned exactly, not replaced by the
		// 1000 default.
		SocketEventClient testInstance = new SocketEventClient(observable, name, 1);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(1, testInstance.getCheckForConnectionInterval());
		assertTrue(null != testInstance.getSocketConnectionManager());
	}

	public void testConstructorNotNullObservableNotEmptyName2Interval()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotEmptyName2Interval";
		// A second legal value, 2, shows that the interval is kept as given and not rounded or
		// clamped to some other step.
		SocketEventClient testInstance = new SocketEventClient(observable, name, 2);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(2, testInstance.getCheckForConnectionInterval());
		assertTrue(null != testInstance.getSocketConnectionManager());
	}

	// SocketEventClient(MelbevikEventObservable, SocketConnectionManager socketConnectionMgr)
	public void testConstructorNullObservableNotNullMgr()
			throws Exception {
		try {
			// The manager is built from a name only. In this overload the client takes its name
			// from the manager, as testConstructorNotNullObservableNotNullMgr checks.
			SocketConnectionManager socketConnectionMgr = new SocketConnectionManager("testConstructorNullObservableNotNullMgr");
			// A real manager does not excuse a null observable; the observable check applies to
			// every constructor form.
			new SocketEventClient(null, socketConnectionMgr);
			fail("SocketEventClient(null observable, not null mgr) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNullMgr()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			SocketConnectionManager socketConnectionMgr = null;
			// The typed local selects the manager overload, for the same reason as the String
			// local in the earlier tests.
			new SocketEventClient(observable, socketConnectionMgr);
			fail("SocketEventClient(not null observable, null mgr) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotNullMgr()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotEmptyName1Interval";
		SocketConnectionManager socketConnectionMgr = new SocketConnectionManager(name);
		// No name is passed to the client here. getName() must return the name given to the
		// manager, and the interval falls back to 1000 as in the name-based form.
		SocketEventClient testInstance = new SocketEventClient(observable, socketConnectionMgr);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(1000, testInstance.getCheckForConnectionInterval());
		// The client must report the manager it was given, not a new one built internally.
		assertEquals(socketConnectionMgr, testInstance.getSocketConnectionManager());
	}

	// SocketEventClient(MelbevikEventObservable, SocketConnectionManager socketConnectionMgr, int checkForConnectionInterval)
	public void testConstructorNullObservableNotNullMgrPosInterval()
			throws Exception {
		try {
			SocketConnectionManager socketConnectionMgr = new SocketConnectionManager("testConstructorNullObservableNotNullMgrPosInterval");
			// The manager-plus-interval form checks the observable first, with a valid interval of
			// 1.
			new SocketEventClient(null, socketConnectionMgr, 1);
			fail("SocketEventClient(null observable, not null mgr, pos interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNullMgrPosInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			SocketConnectionManager socketConnectionMgr = null;
			// The typed null picks the (observable, SocketConnectionManager, int) overload.
			new SocketEventClient(observable, socketConnectionMgr, 1);
			fail("SocketEventClient(not null observable, null mgr, pos interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotNullMgrNegInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			SocketConnectionManager socketConnectionMgr = new SocketConnectionManager("testConstructorNotNullObservableNotNullMgrNegInterval");
			// The interval range check is the same for the manager-based form: negative values are
			// rejected.
			new SocketEventClient(observable, socketConnectionMgr, -1);
			fail("SocketEventClient(not null observable, not null mgr, neg interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotNullMgrZeroInterval()
			throws Exception {
		try {
			MelbevikEventObservable observable = new MelbevikEventObservable();
			SocketConnectionManager socketConnectionMgr = new SocketConnectionManager("testConstructorNotNullObservableNotNullMgrZeroInterval");
			// Zero is rejected here as well, so every constructor enforces an interval of 1 or
			// more.
			new SocketEventClient(observable, socketConnectionMgr, 0);
			fail("SocketEventClient(not null observable, not null mgr, zero interval) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testConstructorNotNullObservableNotNullMgr1Interval()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotNullMgr1Interval";
		SocketConnectionManager socketConnectionMgr = new SocketConnectionManager(name);
		// The name again comes from the manager, while the interval is the one passed in, not the
		// default.
		SocketEventClient testInstance = new SocketEventClient(observable, socketConnectionMgr, 1);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(1, testInstance.getCheckForConnectionInterval());
		assertEquals(socketConnectionMgr, testInstance.getSocketConnectionManager());
	}

	public void testConstructorNotNullObservableNotNullMgr2Interval()
			throws Exception {
		MelbevikEventObservable observable = new MelbevikEventObservable();
		String name = "testConstructorNotNullObservableNotNullMgr2Interval";
		SocketConnectionManager socketConnectionMgr = new SocketConnectionManager(name);
		// With 2, the stored interval again matches the argument exactly.
		SocketEventClient testInstance = new SocketEventClient(observable, socketConnectionMgr, 2);
		assertEquals(name, testInstance.getName());
		assertEquals(observable, testInstance.getObservable());
		assertEquals(2, testInstance.getCheckForConnectionInterval());
		assertEquals(socketConnectionMgr, testInstance.getSocketConnectionManager());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Other opn tests

	public void testIsShutdown()
			throws Exception {
		// A new client is not shut down. shutdown() sets isShutdown to true even though no connect
		// has ever happened.
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testIsShutdown");
		assertFalse(testInstance.isShutdown());

		testInstance.shutdown();
		assertTrue(testInstance.isShutdown());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Property tests

	public void testSetRemoteServicesNull()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetRemoteServicesNull");
		try {
			// The setter rejects a null list outright, before any element is looked at.
			testInstance.setRemoteServices(null);
			fail("setRemoteServices(null) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testSetRemoteServicesEmptyList()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetRemoteServicesEmptyList");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		// An empty list is accepted and reads back with size 0. Having no services only becomes an
		// error later, in connect, as testConnectNoRemoteService shows.
		testInstance.setRemoteServices(remoteServices);
		assertEquals(0, testInstance.getRemoteServices().size());
	}

	public void testSetRemoteServicesNullElementList()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetRemoteServicesNullElementList");
		try {
			List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
			// A list that holds a null entry is rejected, so each element is checked, not just the
			// list reference.
			remoteServices.add(null);
			testInstance.setRemoteServices(remoteServices);
			fail("setRemoteServices(null element list) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testSetRemoteServicesModifiableElementList()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetRemoteServicesModifiableElementList");
		try {
			List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
			// An entry made with the no-argument SocketConnectionInformation constructor is
			// rejected. An entry made with a host and port, as in the next test, is accepted, so
			// the setter tells the two kinds of entry apart.
			remoteServices.add(new SocketConnectionInformation());
			testInstance.setRemoteServices(remoteServices);
			fail("setRemoteServices(modifiable element list) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testSetRemoteServices1ValidElementList()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetRemoteServices1ValidElementList");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		// Port 1 is only stored here. Nothing connects, so no service has to listen on it.
		remoteServices.add(new SocketConnectionInformation("localhost", 1));
		testInstance.setRemoteServices(remoteServices);
		// The returned list must hold one entry with the same host and port that were passed in.
		List<SocketConnectionInformation> remoteServices2 = testInstance.getRemoteServices();
		assertEquals(1, remoteServices2.size());
		SocketConnectionInformation info = remoteServices2.get(0);
		assertTrue(null != info);
		assertEquals("localhost", info.getHost());
		assertEquals(1, info.getPort());
	}

	public void testSetCheckForConnectionIntervalNeg()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetCheckForConnectionIntervalNeg");
		try {
			// The setter uses the same range as the constructors: negative intervals are refused.
			testInstance.setCheckForConnectionInterval(-1);
			fail("setCheckForConnectionInterval(-1) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testSetCheckForConnectionIntervalZero()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetCheckForConnectionIntervalZero");
		try {
			// Zero is refused by the setter too.
			testInstance.setCheckForConnectionInterval(0);
			fail("setCheckForConnectionInterval(0) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}
	}

	public void testSetCheckForConnectionInterval1()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetCheckForConnectionInterval1");
		// The smallest legal value set after construction replaces the 1000 default.
		testInstance.setCheckForConnectionInterval(1);
		assertEquals(1, testInstance.getCheckForConnectionInterval());
	}

	public void testSetCheckForConnectionInterval4()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSetCheckForConnectionInterval4");
		// An arbitrary larger value, 4, must read back unchanged.
		testInstance.setCheckForConnectionInterval(4);
		assertEquals(4, testInstance.getCheckForConnectionInterval());
	}

	public void testToString()
			throws Exception {
		SocketEventClient testSubject = new SocketEventClient(new MelbevikEventObservable(), "testToString");
		// Pins the full default state as toString renders it, down through the nested connection
		// manager, implementer and connection policy. Any change to a default value, to field
		// order or to a nested toString format breaks this string. The client's name appears as
		// the name of both the connection manager and the socket implementer.
		assertEquals("SocketEventClient{observable=MelbevikEventObservable{Observable{id='',adapter=IMelbevikEventObserverFunctionAdapter{},isUsingNotificationThread=true,isAbortOnException=true}},socketConnectionMgr=SocketConnectionManager{ConnectionManagerTemplate{connectionMgr=ConnectionManager{name='testToString',connImpl=SocketConnectionImplementer{name='testToString',isUsingSocketChannel=false,addressFamily=ANY,bindpoint=null,remoteServices={},connectTimeout=0,isKeepAlive=true,isReuseAddress=true,lingerTime=-1,socketTimeout=0,trafficClass=-1,receiveBufferSize=8192,sendBufferSize=8192,currentSocket=null},heartBeatSender=DefaultHeartBeatSender{},isHeartBeatEnabledFlag=false,heartBeatInterval=30000,isRecoveryEnabledFlag=true,recoveryInterval=15000,connectionPolicy=ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}},isTryAllServicesFlag=false,isKeepConnectionAliveFlag=false,isConnectedFlag=false,isInRecoveryFlag=false,isWantToBeConnectedFlag=false,lastOperationTime=0,currentHost=''}}},isShutdownFlag=false,checkForConnectionInterval=1000}", testSubject.toString());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Connect tests

	public void testConnectNoRemoteService()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectNoRemoteService");
		try {
			// No remote services have been set, so connect has nothing to try and must throw
			// SplkObjectNotFoundException instead of a connect error.
			testInstance.connect();
			fail("connect no remote service configured did not throw SplkObjectNotFoundException");
		} catch (SplkObjectNotFoundException expectedException) {
		}

		// shutdown() comes after the catch, so the client is still cleaned up when the expected
		// exception is thrown.
		testInstance.shutdown();
	}


	public void testConnect1ValidRemoteService()
			throws Exception {
		// Functional tests need a real listening socket. When SetupTestEnvironment turns them off,
		// the method returns at once and JUnit counts it as passed.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		// This handler counts every callback from the service. Here the test only checks the
		// client's flags, but the same handler lets later tests compare what the service saw.
		final MyRequestHandler requestHandler = new MyRequestHandler();

		// The port argument is 0, and the actual port is read back with service.getPort() when the
		// client is configured. The test therefore never hard-codes a port number.
		final SocketService service = new SocketService("testSendEventNullEventAfterConnect", requestHandler, 0);

		service.startService();

		// The service must be running before the client is pointed at it; otherwise connect would
		// fail as in testConnectServiceNotRunning.
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnect1ValidRemoteService");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		// The only entry is localhost with the service's port, so connect has exactly one service
		// to try.
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// After the wait, the client must be connected and not in recovery, which is the normal
		// state after a successful connect.
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// The client is shut down before the service, so the service is still running while the
		// client closes its side. The final assertion checks that the service then stopped.
		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testConnectAfterConnected()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testConnectAfterConnected", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectAfterConnected");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Should be no op.
		testInstance.connect();

		// allow time for same connection retries if connect() wasn't no op.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// After the wait that follows the repeated connect, both flags must still match the state
		// after the first connect.
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testConnectAfterConnectedAndDisconnected()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testConnectAfterConnectedAndDisconnected", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectAfterConnectedAndDisconnected");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// disconnect() is checked with no wait afterwards, unlike connect. The connected flag must
		// be false as soon as the call returns.
		testInstance.disconnect();

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// The same client instance with the same service list must be able to connect again after
		// a disconnect.
		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testConnectAfterShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testConnectAfterShutdown", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectAfterShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		// shutdown() before any connect leaves the client neither connected nor recovering.
		testInstance.shutdown();

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// connect after shutdown must still succeed, so shutdown does not stop this client from
		// connecting again.
		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testConnectAfterConnectedAndShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testConnectAfterConnectedAndShutdown", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectAfterConnectedAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Shutting down a connected client clears both flags at once, with no wait needed before
		// the checks.
		testInstance.shutdown();

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// As with a client that was never connected, a connect after shutdown brings the
		// connection back up.
		testInstance.connect();

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testConnectServiceNotRunning()
			throws Exception {

		// No service is started here, and the test expects connect to fail. It therefore depends
		// on nothing listening on local port 9000, and it runs even when functional tests are
		// turned off.
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectAfterConnectedAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", 9000));
		testInstance.setRemoteServices(remoteServices);

		try {
			// With no listener, connect throws SplkConnectException to the caller.
			testInstance.connect();
			fail("connect when service not running did not throw SplkConnectException");
		} catch (SplkConnectException expectedException) {
		}

		assertFalse(testInstance.isConnected());
		// The failed connect still leaves the client in recovery, not idle, so the failure
		// switches it into recovery mode.
		assertTrue(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	public void testConnectWhileInRecovery()
			throws Exception {

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testConnectWhileInRecovery");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", 9000));
		testInstance.setRemoteServices(remoteServices);

		try {
			testInstance.connect();
			fail("connect when service not running did not throw SplkConnectException");
		} catch (SplkConnectException expectedException) {
		}

		assertFalse(testInstance.isConnected());
		assertTrue(testInstance.isInRecovery());

		try {
			// A connect attempted while in recovery also throws SplkConnectException.
			testInstance.connect();
			fail("connect while in recovery did not throw SplkConnectException");
		} catch (SplkConnectException expectedException) {
		}

		assertFalse(testInstance.isConnected());
		// The second failed connect does not take the client out of recovery or change the flags
		// in any way.
		assertTrue(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Disconnect tests

	public void testDisconnectNotConnected()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDisconnectNotConnected");

		// disconnect() on a client that never connected does nothing visible: it throws no
		// exception and both flags stay false.
		testInstance.disconnect();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	public void testDisconnectAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDisconnectAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDisconnectAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Disconnect after a successful connect clears the connected flag and does not start
		// recovery.
		testInstance.disconnect();

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDisconnectAfterConnectAndDisconnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDisconnectAfterConnectAndDisconnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDisconnectAfterConnectAndDisconnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.disconnect();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// A second disconnect is also quiet and leaves both flags false.
		testInstance.disconnect();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDisconnectAfterConnectAndShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDisconnectAfterConnectAndShutdown", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDisconnectAfterConnectAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// disconnect after shutdown throws nothing and changes no flags.
		testInstance.disconnect();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// The client is shut down a second time here; testShutdownTwicee shows that this is
		// allowed.
		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// doRecovery(boolean) tests

	public void testDoRecoveryFalseNotConnected()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseNotConnected");

		// Without a connection, doRecovery(false) changes nothing and does not put the client into
		// recovery.
		testInstance.doRecovery(false);
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	public void testDoRecoveryTrueNotConnected()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryTrueNotConnected");

		// doRecovery(true) on a client that never connected leaves both flags false as well.
		testInstance.doRecovery(true);
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	public void testDoRecoveryFalseAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryFalseAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// Baseline after one connect: one registerSocket call and one channel on the service, and
		// no other callbacks. The checks after doRecovery compare against these exact numbers.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// doRecovery(false) on a healthy connection must leave it alone. Every count and the
		// channel set stay at the baseline after both waits.
		testInstance.doRecovery(false);

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryTrueAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryTrueAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryTrueAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// doRecovery(true) on a live connection drops it and connects again.
		testInstance.doRecovery(true);

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// recovery reconnected with a new connection.
		assertTrue(1 < requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertTrue(0 < requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertTrue(0 < requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryFalseAfterConnectAndDisconnect()
			throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryFalseAfterConnectAndDisconnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnectAndDisconnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// The client sends no data in this test. After the disconnect, the service shows one
		// unregisterSocket call, one handleRequest call and no channels left.
		testInstance.disconnect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		// doRecovery(false) after a disconnect does not reconnect; every service-side count stays
		// the same.
		testInstance.doRecovery(false);
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryTrueAfterConnectAndDisconnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryTrueAfterConnectAndDisconnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnectAndDisconnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.disconnect();

		// The flags are checked straight after disconnect, before the wait, as in the other
		// disconnect tests.
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		// doRecovery(true) after a disconnect does not reconnect either. The flags are false right
		// away, and no new registerSocket shows up after the wait.
		testInstance.doRecovery(true);

		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.  Should not have done recovery.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();
		assertFalse(service.isRunning());
	}

	public void testDoRecoveryFalseAfterConnectAndShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryFalseAfterConnectAndShutdown", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnectAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// The flags are checked directly after connect with no wait first, so connect must set
		// isConnected before it returns.
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// From the service's side, shutdown closes the connection the same way disconnect does:
		// one unregister, one handleRequest and an empty channel set after the wait.
		testInstance.shutdown();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		// doRecovery(false) after shutdown has no effect on the flags or on the counts.
		testInstance.doRecovery(false);
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryTrueAfterConnectAndShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryTrueAfterConnectAndShutdown", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryTrueAfterConnectAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// The connected flag is again checked before any wait, as in the doRecovery(false)
		// variant.
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		// After shutdown, doRecovery(true) does not reconnect, so the registerSocket count stays
		// at 1.
		testInstance.doRecovery(true);
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(1, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(0, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// doRecovery(Object) tests

	public void testDoRecoveryNullConnNotConnected()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryNullConnNotConnected");

		// Passing null on a client that never connected changes nothing and starts no recovery.
		testInstance.doRecovery(null);
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.shutdown();
	}

	public void testDoRecoverySameConnAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoverySameConnAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// internalGetConnection returns the implementer's current connection object. The test
		// keeps it as the token for doRecovery(Object) and compares against it afterwards.
		Object origConn = testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection();

		// Passing the current connection object makes doRecovery replace that connection.
		testInstance.doRecovery(origConn);

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// The implementer must now hold a different connection object. If the old one were kept,
		// equals would hold and this assertion would fail.
		assertFalse(origConn.equals(testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection()));

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be new connection.
		assertTrue(1 < requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		// As with doRecovery(true), the old channel was unregistered and a new one registered,
		// leaving one channel on the service.
		assertTrue(0 < requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertTrue(0 < requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryDiffConnAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryDiffConnAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		Object origConn = testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection();

		// A new Object matches no connection, so no recovery takes place.
		testInstance.doRecovery(new Object());

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// The implementer must still hold the original connection, and the counts below must stay
		// at the baseline.
		assertEquals(origConn, testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testDoRecoveryNullConnAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testDoRecoveryNullConnAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testDoRecoveryFalseAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		Object origConn = testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection();

		// null is handled like a non-matching object: the current connection stays in place and
		// nothing is re-registered.
		testInstance.doRecovery(null);

		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		assertEquals(origConn, testInstance.getSocketConnectionManager().getConnectionImplementer().internalGetConnection());

		// Wait for connect call to be called after successfully connecting.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// should be no change.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();
		service.shutdown();

		assertFalse(service.isRunning());
	}


	////////////////////////////////////////////////////////////////////////////////////////
	// shutdown tests

	public void testShutdownOnce()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testShutdownOnce");
		assertFalse(testInstance.isShutdown());

		// One shutdown turns isShutdown on.
		testInstance.shutdown();
		assertTrue(testInstance.isShutdown());
	}

	public void testShutdownTwicee()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testShutdownTwicee");
		assertFalse(testInstance.isShutdown());

		testInstance.shutdown();
		assertTrue(testInstance.isShutdown());

		// A second shutdown is harmless and keeps isShutdown true without throwing.
		testInstance.shutdown();
		assertTrue(testInstance.isShutdown());
	}

	public void testShutdownAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testShutdownAfterConnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testShutdownAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// shutdown of a connected client clears both flags at once, before the service is stopped.
		testInstance.shutdown();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testShutdownAfterConnectAndDisconnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testShutdownAfterConnectAndDisconnect", requestHandler, 0);

		service.startService();
		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testShutdownAfterConnectAndDisconnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		testInstance.disconnect();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		// shutdown after a disconnect leaves the flags false and throws nothing.
		testInstance.shutdown();
		assertFalse(testInstance.isConnected());
		assertFalse(testInstance.isInRecovery());

		service.shutdown();

		assertFalse(service.isRunning());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// sendEvent(Object) tests

	public void testSendEventValidEventNotConnected()
			throws Exception {
		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventValidEventNotConnected");
		try {
			// The event is built from a single string. Sending it before any connect throws
			// SplkNotYetConnectedException, which is what the catch accepts.
			MelbevikEvent evnt = new MelbevikEvent("hello");
			testInstance.sendEvent(evnt);
			fail("sendEvent(evnt) not connected did not throw SplkIllegalArgumentException.");
		} catch (SplkNotYetConnectedException expectedException) {
		}
	}

	public void testSendEventNullEventAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testSendEventNullEventAfterConnect", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventNullEventAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		try {
			// Even on a live connection, a null event is refused with
			// SplkIllegalArgumentException.
			testInstance.sendEvent(null);
			fail("sendEvent(null) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testSendEventNotInitializedEventAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MyRequestHandler requestHandler = new MyRequestHandler();

		final SocketService service = new SocketService("testSendEventNotInitializedEventAfterConnect", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventNotInitializedEventAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		// allow time for async notification.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		try {
			// An event from the no-argument constructor is refused as not initialized, while
			// events built with a component and a sequence are accepted in the tests below.
			MelbevikEvent evnt = new MelbevikEvent();
			testInstance.sendEvent(evnt);
			fail("sendEvent(not initialized event) did not throw SplkIllegalArgumentException.");
		} catch (SplkIllegalArgumentException expectedException) {
		}

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testSendEventValidEventAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		// MelbevikEventHandler decodes whole events, so the test can check which events arrived
		// and what they contain.
		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testSendEventValidEventAfterConnect", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventValidEventAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		// There is no wait between connect and sendEvent, so connect must leave a writable socket
		// in place by the time it returns.
		testInstance.connect();

		// The component is passed as the enum constant's name. The receiver maps it back to the
		// constant with getComponent(MyEnum.class).
		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		testInstance.sendEvent(evnt);

		// allow time for the event to reach the service.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MelbevikEventHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.IS_REGISTERED_INDEX));
		// One event leads to exactly one handleRequest call, so each event is read and decoded in
		// a single call.
		assertEquals(1, requestHandler.getCount(MelbevikEventHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		List<MelbevikEvent> events = requestHandler.getEvents();
		assertEquals(1, events.size());

		MelbevikEvent evnt2 = events.get(0);
		assertTrue(evnt2 instanceof MelbevikHeartBeatEvent);
		assertEquals(MyEnum.ENUM1, evnt2.getComponent(MyEnum.class));
		// The sequence passed at construction, 1, must survive encoding and decoding unchanged.
		assertEquals((long)1, evnt2.getSequence());

		testInstance.shutdown();
		service.shutdown();
		assertFalse(service.isRunning());
	}

	public void testSendEvent2ValidEventAfterConnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testSendEvent2ValidEventAfterConnect", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEvent2ValidEventAfterConnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		testInstance.sendEvent(evnt);
		MelbevikEvent evnt2 = new MelbevikEvent(MyEnum.ENUM2.name(), (long)2);
		// Two events sent back to back on one connection must arrive as two separate handleRequest
		// calls, in the order they were sent.
		testInstance.sendEvent(evnt2);

		// allow time for the events to reach the service.
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MelbevikEventHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.IS_REGISTERED_INDEX));
		assertEquals(2, requestHandler.getCount(MelbevikEventHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MelbevikEventHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		List<MelbevikEvent> events = requestHandler.getEvents();
		assertEquals(2, events.size());

		MelbevikEvent evnt3 = events.get(0);
		assertTrue(evnt3 instanceof MelbevikHeartBeatEvent);
		assertEquals(MyEnum.ENUM1, evnt3.getComponent(MyEnum.class));
		assertEquals((long)1, evnt3.getSequence());

		evnt3 = events.get(1);
		// A MelbevikHeartBeatEvent is also a MelbevikEvent, so this instanceof check passes for
		// either kind. The component ENUM2 and the sequence 2 are what identify the second event.
		assertTrue(evnt3 instanceof MelbevikEvent);
		assertEquals(MyEnum.ENUM2, evnt3.getComponent(MyEnum.class));
		assertEquals((long)2, evnt3.getSequence());

		testInstance.shutdown();
		service.shutdown();
		assertFalse(service.isRunning());
	}

	public void testSendEventValidEventAfterConnectAndDisconnect()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testSendEventValidEventAfterConnectAndDisconnect", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventValidEventAfterConnectAndDisconnect");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// The connection is closed right after opening it, and no wait comes between these calls.
		testInstance.disconnect();

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		try {
			// After a disconnect, sendEvent fails with SplkSocketException rather than the
			// not-yet-connected exception seen before any connect.
			testInstance.sendEvent(evnt);
			fail("sendEvent(valid event) after disconnect did not throw SplkSocketException");
		} catch (SplkSocketException expectedException) {
		}

		testInstance.shutdown();
		service.shutdown();
		assertFalse(service.isRunning());
	}

	public void testSendEventValidEventAfterConnectAndShutdown()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testSendEventValidEventAfterConnectAndShutdown", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		SocketEventClient testInstance = new SocketEventClient(new MelbevikEventObservable(), "testSendEventValidEventAfterConnectAndShutdown");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();

		// The client is shut down immediately after connecting.
		testInstance.shutdown();

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		try {
			// After shutdown, sendEvent also fails with SplkSocketException. The client is shut
			// down once more after the catch, which testShutdownTwicee allows.
			testInstance.sendEvent(evnt);
			fail("sendEvent(valid event) after shutdown did not throw SplkSocketException");
		} catch (SplkSocketException expectedException) {
		}

		testInstance.shutdown();
		service.shutdown();
		assertFalse(service.isRunning());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// events received tests

	public void testReceiveEventNoListener()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testReceiveEventNoListener", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		// The observable is fetched from MelbevikEventObservableFactory under the test's name
		// rather than built directly, so the client and any observer added later go through the
		// object this factory returns.
		MelbevikEventObservable observable = MelbevikEventObservableFactory.getInstance()
				.getObject("testReceiveEventNoListener");

		SocketEventClient testInstance = new SocketEventClient(observable, "testReceiveEventNoListener");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());

		// The service holds exactly one channel, the server end of the client's connection. The
		// test uses it to write events to the client.
		Set<SocketChannel> channels = requestHandler.getChannels();
		assertEquals(1, channels.size());
		SocketChannel channel = channels.iterator().next();

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		// The event is written from the server side onto that channel. The client must read and
		// decode it and hand it to its observable.
		MelbevikEventFactory.getInstance().writeEvent(channel, evnt);

		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		// These index constants are the ones MelbevikEventHandler inherits from MyRequestHandler,
		// so they address the same counters.
		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		// handleRequest stays at 0, so receiving the event makes the client send nothing back to
		// the service, even with no observer attached.
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testReceiveRegisteredEventWithListener()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testReceiveRegisteredEventWithListener", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		MelbevikEventObservable observable = MelbevikEventObservableFactory.getInstance()
				.getObject("testReceiveRegisteredEventWithListener");

		SocketEventClient testInstance = new SocketEventClient(observable, "testReceiveRegisteredEventWithListener");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());

		Set<SocketChannel> channels = requestHandler.getChannels();
		assertEquals(1, channels.size());
		SocketChannel channel = channels.iterator().next();

		// Only MelbevikHeartBeatEvent's canonical name is in the filter's set. The observer is
		// added before the event is written, so it cannot miss the notification.
		TestObserver observer = new TestObserver(new Arg1InSetObserverFilter<>(MelbevikHeartBeatEvent.class.getCanonicalName()));
		observable.addObserver(observer);

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		MelbevikEventFactory.getInstance().writeEvent(channel, evnt);

		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// The filter lets the heartbeat through, so exactly one event is collected. first()
		// removes it from the observer as it returns it.
		assertEquals(1, observer.size());
		MelbevikEvent evnt2 = observer.first();
		assertTrue(evnt2 instanceof MelbevikHeartBeatEvent);
		assertEquals(MyEnum.ENUM1, evnt2.getComponent(MyEnum.class));
		// The decoded event carries the same component and sequence that the server wrote.
		assertEquals((long)1, evnt2.getSequence());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testReceiveUnRegisteredEventWithListener()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testReceiveUnRegisteredEventWithListener", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		MelbevikEventObservable observable = MelbevikEventObservableFactory.getInstance()
				.getObject("testReceiveUnRegisteredEventWithListener");

		SocketEventClient testInstance = new SocketEventClient(observable, "testReceiveUnRegisteredEventWithListener");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());

		Set<SocketChannel> channels = requestHandler.getChannels();
		assertEquals(1, channels.size());
		SocketChannel channel = channels.iterator().next();

		TestObserver observer = new TestObserver(new Arg1InSetObserverFilter<>(MelbevikHeartBeatEvent.class.getCanonicalName()));
		observable.addObserver(observer);

		// A plain MelbevikEvent's class name is not in the filter's set, so the observer receives
		// nothing.
		MelbevikEvent evnt = new MelbevikEvent(MyEnum.ENUM1.name(), (long)1);
		MelbevikEventFactory.getInstance().writeEvent(channel, evnt);

		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		// The connection is still counted as registered, but the observer holds nothing, because
		// the filter rejected the plain event's class name.
		assertEquals(0, observer.size());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	public void testReceive2DiffRegisteredEventWithListener()
			throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}

		final MelbevikEventHandler requestHandler = new MelbevikEventHandler();

		final SocketService service = new SocketService("testReceive2DiffRegisteredEventWithListener", requestHandler, 0);

		service.startService();

		assertTrue(service.isRunning());

		MelbevikEventObservable observable = MelbevikEventObservableFactory.getInstance()
				.getObject("testReceive2DiffRegisteredEventWithListener");

		SocketEventClient testInstance = new SocketEventClient(observable, "testReceive2DiffRegisteredEventWithListener");
		List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();
		remoteServices.add(new SocketConnectionInformation("localhost", service.getPort()));
		testInstance.setRemoteServices(remoteServices);

		testInstance.connect();
		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));
		assertTrue(testInstance.isConnected());

		Set<SocketChannel> channels = requestHandler.getChannels();
		assertEquals(1, channels.size());
		SocketChannel channel = channels.iterator().next();

		List<String> evntNames = new ArrayList<String>();
		evntNames.add(MelbevikHeartBeatEvent.class.getCanonicalName());
		evntNames.add(MelbevikConfirmationEvent.class.getCanonicalName());
		// The filter is built from a list of two canonical names, so both the heartbeat and the
		// confirmation event pass it.
		TestObserver observer = new TestObserver(new Arg1InSetObserverFilter<>(evntNames));
		observable.addObserver(observer);

		MelbevikEvent evnt = new MelbevikHeartBeatEvent(MyEnum.ENUM1.name(), (long)1);
		MelbevikEventFactory.getInstance().writeEvent(channel, evnt);

		// A confirmation event carries a component, a request component, a success flag and a
		// sequence; here they are ENUM1, ENUM2, true and 3.
		evnt = new MelbevikConfirmationEvent(MyEnum.ENUM1.name(), MyEnum.ENUM2.name(), true, (long)3);
		MelbevikEventFactory.getInstance().writeEvent(channel, evnt);

		ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_SLEEP_TIME, CLIENT_SLEEP_TIME));

		assertEquals(1, requestHandler.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
		assertEquals(0, requestHandler.getCount(MyRequestHandler.SHUTDOWN_INDEX));
		assertEquals(1, requestHandler.getChannels().size());

		assertEquals(2, observer.size());
		MelbevikEvent evnt2 = observer.first();
		assertTrue(evnt2 instanceof MelbevikHeartBeatEvent);
		assertEquals(MyEnum.ENUM1, evnt2.getComponent(MyEnum.class));
		assertEquals((long)1, evnt2.getSequence());

		// first() already removed the heartbeat, so this call returns the confirmation. The
		// observer therefore sees events in the order the server wrote them.
		evnt2 = observer.first();
		assertTrue(evnt2 instanceof MelbevikConfirmationEvent);
		MelbevikConfirmationEvent evnt3 = (MelbevikConfirmationEvent)evnt2;
		assertEquals(MyEnum.ENUM1, evnt3.getComponent(MyEnum.class));
		// getRequestComponent maps the second name back to its constant, just as getComponent does
		// for the first.
		assertEquals(MyEnum.ENUM2, evnt3.getRequestComponent(MyEnum.class));
		assertTrue(evnt3.isSuccessful());
		assertEquals((long)3, evnt3.getSequence());

		testInstance.shutdown();

		service.shutdown();

		assertFalse(service.isRunning());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Utility methods/class

	private static enum MyEnum {
		/**
		 * These constants serve as event components. Events are built with name() and read back as
		 * constants through getComponent(MyEnum.class).
		 */
		ENUM1,
		ENUM2
	}

	/**
	 * ISocketRequestHandler that records its calls. Each callback increments its own slot in count
	 * and updates the set of channels, so tests can check exactly what the service invoked. The
	 * counters and the set are changed under the handler's lock, because the test thread reads
	 * them while the service is running.
	 */
	private class MyRequestHandler
			implements ISocketRequestHandler {

		/**
		 * Length of count. Each *_INDEX constant below is one slot, 0 to 4, one per
		 * ISocketRequestHandler callback.
		 */
		public static final int MAX_METHOD = 5;
		public static final int REGISTER_SOCKET_INDEX = 0;
		public static final int UNREGISTER_SOCKET_INDEX = 1;
		public static final int IS_REGISTERED_INDEX = 2;
		public static final int HANDLE_REQUEST_INDEX = 3;
		public static final int SHUTDOWN_INDEX = 4;

		protected final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MyRequestHandler.class);

		/**
		 * The value registerSocket returns. It is set to true in the constructor and never changed
		 * in this class, so every channel is accepted.
		 */
		protected boolean isAcceptChannel;
		protected int[] count = new int[MAX_METHOD];
		/**
		 * Channels registered and not yet unregistered. socketServiceIsShutdown clears it, and
		 * getChannels exposes it to the tests.
		 */
		protected Set<SocketChannel> channels = new HashSet<SocketChannel>();
		/**
		 * Holds up to 4 bytes from the latest handleRequest, flipped so that reading starts at the
		 * first byte received.
		 */
		protected ByteBuffer data;

		public MyRequestHandler() {
			isAcceptChannel = true;
			for (int i = 0; i < MAX_METHOD; i++) {
				count[i] = 0;
			}
		}

		@Override
		public String toString() {
			return "MyRequestHandler{" + "}";
		}

		@Override
		public synchronized boolean registerSocket(
				final SocketChannel channel) {
			try {
				log.callBegin("Begin. Channel <%s>.", channel);
				// The call is counted and the channel recorded before the answer is returned, so a
				// refused channel would still appear in channels.
				count[REGISTER_SOCKET_INDEX]++;
				channels.add(channel);
				return isAcceptChannel;
			} finally {
				log.callEnd();
			}
		}

		@Override
		public synchronized void unregisterSocket(
				final SocketChannel channel) {
			try {
				log.callBegin("Begin. Channel <%s>.", channel);
				count[UNREGISTER_SOCKET_INDEX]++;
				// HashSet.remove ignores a channel that is not present, so unregistering twice
				// just adds to the counter.
				channels.remove(channel);
			} finally {
				log.callEnd();
			}

		}

		@Override
		public synchronized boolean isRegistered(
				final SocketChannel channel) {
			try {
				log.callBegin("Begin. Channel <%s>.", channel);
				count[IS_REGISTERED_INDEX]++;
				// Besides answering, the lookup counts the call. In the tests above
				// IS_REGISTERED_INDEX always stays 0, so the service never asks during those
				// flows.
				return channels.contains(channel);
			} finally {
				log.callEnd();
			}

		}

		@Override
		public void handleRequest(
				final SocketChannel channel)
				throws SplkInvalidPacketException, SplkObjectNotFoundException {
			try {
				log.callBegin("Begin. Channel <%s>.", channel);
				// Only the counter update is locked. The channel read below runs outside the lock,
				// so a blocked read does not hold up getCount calls from the test thread.
				synchronized (this) {
					count[HANDLE_REQUEST_INDEX]++;
				}
				// Reads at most 4 bytes per call; anything beyond that stays on the channel for a
				// later handleRequest call.
				ByteBuffer destination = ByteBuffer.allocate(4);
				int size;
				try {
					size = channel.read(destination);
					log.trace("%d bytes read.", size);
					// A read of 0 bytes, or of -1, which SocketChannel.read returns at end of
					// stream, ends the call with SplkInvalidPacketException instead of storing an
					// empty buffer.
					if (size <= 0) {
						SplkInvalidPacketException e = new SplkInvalidPacketException(
								"Read " + size + " bytes. Channel may be closed.");
						e.logCall();
						throw e;
					}
					synchronized (this) {
						// flip sets the limit to the number of bytes read and the position to 0.
						// For example, after reading 3 bytes, limit is 3 and position is 0 when
						// the buffer is stored in data.
						destination.flip();
						this.data = destination;
					}
				} catch (final IOException nestedException) {
					// The IOException is wrapped so callers only ever see the declared
					// SplkInvalidPacketException; logCall is called before each throw.
					SplkInvalidPacketException e = new SplkInvalidPacketException("Problem in read.", nestedException);
					e.logCall();
					throw e;
				}
			} finally {
				log.callEnd();
			}
		}

		@Override
		public synchronized void socketServiceIsShutdown() {
			try {
				log.callBegin();
				count[SHUTDOWN_INDEX]++;
				// Clearing on shutdown leaves getChannels empty once the service has stopped.
				channels.clear();
			} finally {
				log.callEnd();
			}

		}

		public synchronized int getCount(
				final int index) {
			// An index outside 0 to MAX_METHOD-1 yields 0 instead of an
			// ArrayIndexOutOfBoundsException; for example, getCount(5) and getCount(-1) both
			// return 0.
			if (index >= 0 && index < MAX_METHOD) {
				return count[index];
			}
			return 0;
		}

		public synchronized Set<SocketChannel> getChannels() {
			// Returns the live set itself. Tests that call size() or iterator() on it afterwards
			// do so outside the handler's lock.
			return channels;
		}
	}

	/**
	 * Handler for the send tests. It decodes one whole MelbevikEvent per handleRequest call
	 * through the factory and keeps the events in arrival order. It inherits the counters, channel
	 * set and index constants of MyRequestHandler.
	 */
	private class MelbevikEventHandler
			extends MyRequestHandler {

		/**
		 * Factory obtained once per handler from getInstance() and used for every readEvent call
		 * on this handler.
		 */
		private MelbevikEventFactory factory = MelbevikEventFactory.getInstance();

		/**
		 * Decoded events in the order handleRequest produced them; getEvents returns this list
		 * itself.
		 */
		private List<MelbevikEvent> events = new ArrayList<MelbevikEvent>();

		@Override
		public void handleRequest(
				final SocketChannel channel)
				throws SplkInvalidPacketException, SplkObjectNotFoundException {
			try {
				log.callBegin("Begin. Channel <%s>.", channel);
				synchronized (this) {
					count[HANDLE_REQUEST_INDEX]++;
				}

				try {
					// readEvent is expected to consume one whole event per call, as the
					// one-call-per-event counts in the send tests show. The event is added under
					// the handler's lock.
					MelbevikEvent evnt = factory.readEvent(channel);
					synchronized (this) {
						events.add(evnt);
					}
				} catch (SplkIllegalArgumentException nestedException) {
					SplkInvalidPacketException e = new SplkInvalidPacketException("Problem in readEvent.", nestedException);
					e.logCall();
					throw e;
				}
			} finally {
				log.callEnd();
			}
		}

		public synchronized List<MelbevikEvent> getEvents() {
			return events;
		}
	}

	/**
	 * An observer that hands back the filter it was constructed with from getFilter and collects
	 * each event passed to onNotified. Tests read the collected events with size() and first().
	 */
	private class TestObserver
			implements IMelbevikEventObserver {

		private List<MelbevikEvent> events = new ArrayList<MelbevikEvent>();
		/**
		 * Final because getFilter must keep returning the same filter for the observer's whole
		 * life.
		 */
		private final IObserverFilter filter;

		public TestObserver(
				IObserverFilter filter) {
			super();
			this.filter = filter;
		}

		@Override
		public IObserverFilter getFilter() {
			return filter;
		}

		@Override
		public synchronized void onNotified(
				MelbevikEvent eventObj) {
			// Synchronized together with size and first, so the test thread never reads the list
			// in the middle of an add.
			events.add(eventObj);
		}

		public synchronized int size() {
			return events.size();
		}

		/**
		 * Removes and returns the oldest event, or returns null when none is left. With two
		 * collected events, two calls return them in arrival order.
		 */
		public synchronized MelbevikEvent first() {
			if (events.size() > 0) {
				MelbevikEvent evnt = events.get(0);
				events.remove(0);
				return evnt;
			}
			return null;
		}
	}
}
