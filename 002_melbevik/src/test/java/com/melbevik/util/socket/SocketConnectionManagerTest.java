/*
 * Tests SocketConnectionManager with JUnit 3 test cases. Plain tests check that setters reject bad
 * arguments and that getters return the stored values. Functional tests run only when
 * SetupTestEnvironment enables them. They start local SocketService instances on ports 9000 and
 * 9001 and drive connect, disconnect, recovery, heartbeat and listener notification against them.
 * Each functional test stores its manager in globalManager so that sendHeartBeat, which this class
 * supplies as the heartbeat sender, can reach the live socket. Every functional test pauses with
 * sleepForPeriod between service changes and checks, and disconnects and stops its services in a
 * finally block so the ports are free for the next test.
 */
package com.melbevik.util.socket;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.IConnectionListener;
import com.melbevik.util.connection.ISendHeartBeat;
import com.melbevik.util.connection.SplkConnectException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The Class SocketConnectionManagerTest.
 */
public class SocketConnectionManagerTest extends TestCase implements ISendHeartBeat {

    /** The global manager. */
    private SocketConnectionManager globalManager = null;
    
    static {
        // Runs once when the class is loaded, before JUnit builds any test instance. This makes
        // sure the environment is set up before isDoFunctionalTest or getTimeout is first called
        // by any test.
        SetupTestEnvironment.setup();
    }

    /** The Constant CLIENT_OP_SLEEP_TIME. */
    private static final String CLIENT_OP_SLEEP_TIME = "500";
    
    /** The Constant CONFIG_CLIENT_OP_SLEEP_TIME. */
    private static final String CONFIG_CLIENT_OP_SLEEP_TIME = "sock.conn.mgr.client.wait"; 

    /** The Constant SERVICE_OP_SLEEP_TIME. */
    private static final String SERVICE_OP_SLEEP_TIME = "1000";       
    
    /** The Constant CONFIG_SERVICE_OP_SLEEP_TIME. */
    private static final String CONFIG_SERVICE_OP_SLEEP_TIME = "sock.conn.mgr.service.wait";
        
    /**
     * Simple main method to run any tests defined.
     * 
     * @param args
     *            - Command line arguments. Not used.
     */
    public static void main(final String[] args) {
        // Runs the whole suite with the text-mode JUnit runner, which prints results to standard
        // output; args are ignored.
        TestRunner.run(suite());
    }

    /**
     * Basic method to construct the test suite(s).
     * 
     * @return - The test suite
     */
    public static Test suite() {
        // TestSuite finds, by reflection, every public void method whose name starts with "test".
        // It creates one instance of this class per method through the String constructor, so no
        // test shares field state with another.
        return new TestSuite(SocketConnectionManagerTest.class);
    }

    /**
     * Constructor.
     * 
     * @param aName
     *            - Test name.
     */
    public SocketConnectionManagerTest(final String aName) {
        // Passes the method name to TestCase, which uses it to pick the test method that runTest
        // invokes.
        super(aName);
    }

    /**
     * Test constructors.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testConstructor() throws Exception {
        // The no-argument constructor must succeed without a name; this instance is replaced below
        // and is never checked.
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // The flag is set only inside the catch, so it records exactly the expected exception
        // type. Any other exception type escapes and ends the test as an error rather than a
        // failed assertion.
        boolean exceptionThrown = false;
        try {
            // A null name is expected to be rejected with SplkIllegalArgumentException.
            manager = new SocketConnectionManager(null);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("Constructor - Null argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            // A non-null name is accepted. Because the assignment only completes on success,
            // manager now refers to the named instance that getName is checked against below.
            manager = new SocketConnectionManager("abc");
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("Constructor - Non null argument.", false, exceptionThrown);
        
        assertEquals("Constructor - Non null argument getName.", "abc", manager.getName());
    }
    
    /**
     * Test set name.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetName() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        boolean exceptionThrown = false;
        try {
            // Same contract as the named constructor: setName rejects null, and a non-null value
            // is stored and returned unchanged by getName.
            manager.setName(null);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setName - Null argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            manager.setName("abc");
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setName - Non null argument.", false, exceptionThrown);
        
        assertEquals("setName - Non null argument getName.", "abc", manager.getName());
    }    

    /**
     * Test set heart beat interval.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetHeartBeatInterval() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        boolean exceptionThrown = false;
        try {
            // Zero and -1 must both be rejected, and 1 must be accepted and read back. So the
            // valid range the test expects starts at 1, with 1 as the smallest allowed value.
            manager.setHeartBeatInterval(0);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setHeartBeatInterval - 0 argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            manager.setHeartBeatInterval(-1);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setHeartBeatInterval - negative argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            manager.setHeartBeatInterval(1);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setHeartBeatInterval - Positive argument.", false, exceptionThrown);
        
        assertEquals("setHeartBeatInterval - Positive argument getHeartBeatInterval.", 1, manager.getHeartBeatInterval());
    }
    
    /**
     * Test set recovery interval.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetRecoveryInterval() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        boolean exceptionThrown = false;
        try {
            // The recovery interval follows the same range rule as the heartbeat interval: 0 and
            // negative values are rejected, and 1 is stored as given.
            manager.setRecoveryInterval(0);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setRecoveryInterval - 0 argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            manager.setRecoveryInterval(-1);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setRecoveryInterval - negative argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            manager.setRecoveryInterval(1);            
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("setRecoveryInterval - Positive argument.", false, exceptionThrown);
        
        assertEquals("setRecoveryInterval - Positive argument getRecoveryInterval.", 1, manager.getRecoveryInterval());
    }    

    /**
     * Test set heart beat enabled.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetHeartBeatEnabled() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // Setting true and then false checks that each call overwrites the flag, rather than the
        // first call latching it.
        manager.setHeartBeatEnabled(true);
        assertEquals("setHeartBeatEnabled - True argument isHeartBeatEnabled.", true, manager.isHeartBeatEnabled());
        
        manager.setHeartBeatEnabled(false);
        assertEquals("setHeartBeatEnabled - False argument isHeartBeatEnabled.", false, manager.isHeartBeatEnabled());        
    }
    
    /**
     * Test set recovery enabled.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetRecoveryEnabled() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // Same true-then-false check for the recovery flag, so a stuck value in either direction
        // fails one of the two assertions.
        manager.setRecoveryEnabled(true);
        assertEquals("setRecoveryEnabled - True argument isRecoveryEnabled.", true, manager.isRecoveryEnabled());
        
        manager.setRecoveryEnabled(false);
        assertEquals("setRecoveryEnabled - False argument isRecoveryEnabled.", false, manager.isRecoveryEnabled());        
    }

    /**
     * Test set keep connection alive.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetKeepConnectionAlive() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // Same overwrite check for keep-alive. testDisconnect relies on this flag changing what
        // disconnect does.
        manager.setKeepConnectionAlive(true);
        assertEquals("setKeepConnectionAlive - True argument isKeepConnectionAlive.", true, manager.isKeepConnectionAlive());
        
        manager.setKeepConnectionAlive(false);
        assertEquals("setKeepConnectionAlive - False argument isKeepConnectionAlive.", false, manager.isKeepConnectionAlive());        
    }
    
    /**
     * Test set try all services.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetTryAllServices() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // Same overwrite check for try-all-services. testConnect relies on this flag to choose
        // between the first entry only and all entries.
        manager.setTryAllServices(true);
        assertEquals("setTryAllServices - True argument isTryAllServices.", true, manager.isTryAllServices());
        
        manager.setTryAllServices(false);
        assertEquals("setTryAllServices - False argument isTryAllServices.", false, manager.isTryAllServices());        
    }

    /**
     * Test set sender.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testSetHeartBeatSender() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        // A null sender is accepted without an exception and read back as null, so clearing the
        // sender is allowed.
        manager.setHeartBeatSender(null);
        assertEquals("setHeartBeatSender - Null argument getHeartBeatSender.", null, manager.getHeartBeatSender());
        
        // A do-nothing anonymous sender. The assertEquals below uses Object.equals, which an
        // anonymous class keeps as identity, so the manager must return this exact instance.
        ISendHeartBeat sender = new ISendHeartBeat () {
            @Override
            public void sendHeartBeat() throws SplkConnectException {
                // No-op
            }            
        };
        
        manager.setHeartBeatSender(sender);
        assertEquals("setHeartBeatSender - Valid argument getHeartBeatSender.", sender, manager.getHeartBeatSender());        
    }
    
    /**
     * Test add service information.
     * 
     * @throws Exception
     *             - THrown if an unexpected exception occurs.
     */
    public void testAddServiceInformation() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        boolean exceptionThrown = false;
        try {
            // The cast selects the single-entry overload. A bare null literal would be ambiguous
            // between this overload and the List overload and would not compile.
            manager.addServiceInformation((SocketConnectionInformation) null);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation - Null argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        try {
            // The raw List cast selects the list overload; a null list is rejected in the same way
            // as a null entry.
            manager.addServiceInformation((List) null);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation List - Null argument.", true, exceptionThrown);                

        exceptionThrown = false;
        SocketConnectionInformation info = null;
        try {
            // Any host and port will do here, because this test never connects; only the stored
            // list is checked.
            info = new SocketConnectionInformation("123", 456);
            manager.addServiceInformation(info);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation - Non existing SocketConnectionInformation argument.", false, exceptionThrown);
        // After one add, the list must hold exactly that entry at index 0.
        List<SocketConnectionInformation> list = manager.getAllServicesInformation();
        assertEquals("addServiceInformation - Non existing SocketConnectionInformation argument - getAllServicesInformation size",
                    1, list.size());
        assertEquals("addServiceInformation - Non existing SocketConnectionInformation argument - getAllServicesInformation value",
                    info, list.get(0));
        exceptionThrown = false;
        SocketConnectionInformation info2 = null;
        try {
            // A second object with the same host and port as info. The test expects it to count as
            // a duplicate: it is accepted without an error, the size stays 1, and index 0 still
            // equals info.
            info2 = new SocketConnectionInformation("123", 456);
            manager.addServiceInformation(info2);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation - Existing SocketConnectionInformation argument.", false, exceptionThrown);
        list = manager.getAllServicesInformation();
        assertEquals("addServiceInformation - Existing SocketConnectionInformation argument - getAllServicesInformation size",
                     1, list.size());
        assertEquals("addServiceInformation - Existing SocketConnectionInformation argument - getAllServicesInformation value 1",
                     info, list.get(0));        

        exceptionThrown = false;
        SocketConnectionInformation info3 = null;
        try {
            // A new host and port added through the list overload. It is expected to go after the
            // existing entry, giving size 2 with info at index 0 and info3 at index 1.
            info3 = new SocketConnectionInformation("abc", 789);
            // A fresh ArrayList is built, so the list passed in is a new object rather than the
            // one just read back from getAllServicesInformation.
            list = new ArrayList<SocketConnectionInformation>();
            list.add(info3);
            manager.addServiceInformation(list);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation List - Non existing SocketConnectionInformation argument.", false, exceptionThrown);
        list = manager.getAllServicesInformation();
        assertEquals("addServiceInformation List - Non existing SocketConnectionInformation argument - getAllServicesInformation size",
                     2, list.size());
        assertEquals("addServiceInformation List - Non existing SocketConnectionInformation argument - getAllServicesInformation value 1",
                     info, list.get(0));
        assertEquals("addServiceInformation List - Non existing SocketConnectionInformation argument - getAllServicesInformation value 2",
                    info3, list.get(1));
        
        exceptionThrown = false;
        try {
            // Re-adding info3 through the list overload checks that duplicates are skipped for
            // lists too, leaving the size at 2 and the order unchanged.
            list = new ArrayList<SocketConnectionInformation>();
            list.add(info3);
            manager.addServiceInformation(list);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("addServiceInformation List - Existing SocketConnectionInformation argument.", false, exceptionThrown);
        list = manager.getAllServicesInformation();
        assertEquals("addServiceInformation List - Existing SocketConnectionInformation argument - getAllServicesInformation size",
                     2, list.size());
        assertEquals("addServiceInformation List - Existing SocketConnectionInformation argument - getAllServicesInformation value 1",
                     info, list.get(0));
        assertEquals("addServiceInformation List - Existing SocketConnectionInformation argument - getAllServicesInformation value 2",
                    info3, list.get(1));
    }

    /**
     * Test remove service information.
     * 
     * @throws Exception
     *             - THrown if an unexpected exception occurs.
     */
    public void testRemoveServiceInformation() throws Exception {
        SocketConnectionManager manager = new SocketConnectionManager();
        
        boolean exceptionThrown = false;
        try {
            // A null entry is rejected with SplkIllegalArgumentException.
            manager.removeServiceInformation(null);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("removeServiceInformation - Null argument.", true, exceptionThrown);
        
        exceptionThrown = false;
        SocketConnectionInformation info = null;
        try {
            info = new SocketConnectionInformation("123", 456);
            // Removing an entry that was never added is expected to do nothing quietly; the list
            // stays empty and no exception is raised.
            manager.removeServiceInformation(info);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("removeServiceInformation - Non existing SocketConnectionInformation argument.", false, exceptionThrown);
        List<SocketConnectionInformation> list = manager.getAllServicesInformation();
        assertEquals("removeServiceInformation - Non existing SocketConnectionInformation argument - getAllServicesInformation size",
                    0, list.size());
        
        exceptionThrown = false;
        try {
            // Add and remove run in one try, so a failure in either call sets the flag. Afterwards
            // the list must be empty again.
            manager.addServiceInformation(info);
            manager.removeServiceInformation(info);
        } catch (SplkIllegalArgumentException e) {
            exceptionThrown = true;
        }
        assertEquals("removeServiceInformation - Existing SocketConnectionInformation argument.", false, exceptionThrown);
        list = manager.getAllServicesInformation();
        assertEquals("removeServiceInformation - Existing SocketConnectionInformation argument - getAllServicesInformation size",
                     0, list.size());
    }
    
    /**
     * Test connect.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testConnect()  throws Exception {
        
        // Functional tests open real sockets on local ports. Unless the environment enables them
        // they return at once, and JUnit then counts them as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
                  
        SocketConnectionManager manager = new SocketConnectionManager();
        // Published so that sendHeartBeat can reach this manager once the test registers itself as
        // heartbeat sender further down.
        globalManager = manager;
        manager.setSOTimeout(4000);
        SplkException exception = null;
        // One shared handler serves both services. It accepts every channel and ignores requests,
        // so the services only need to accept connections.
        SocketServiceHandler handler = new SocketServiceHandler();
        // Two services on ports 9000 and 9001 are created but not started. The phases below start
        // and stop them to control which port is reachable.
        SocketService service1 = new SocketService(handler, 9000, "BIPPA1");
        SocketService service2 = new SocketService(handler, 9001, "BIPPA2");
        
        try {
            
            // Test with nothing set up
            try {
                // With no service entries registered, connect is expected to fail with
                // SplkObjectNotFoundException rather than with a connection error.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - No host setup.", exception);
            // The exact class name is compared, so even a subclass of the expected exception would
            // fail this check.
            assertEquals("connect - No host setup: exception type",
                         "com.melbevik.exception.SplkObjectNotFoundException", exception.getClass().getName());
            
            // Test with information set up, but not running
            exception = null;
            try {
                // Port 9000 is registered, but nothing listens there, so connect must fail with
                // SplkConnectException. Even after the failure, getHost is expected to report
                // localhost, the host of the entry that was attempted.
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9000));
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 1 host setup, not running", exception);
            assertEquals("connect - 1 host setup, not running exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 1 host setup, not running: isConnected", false, manager.isConnected());
            assertEquals("connect - 1 host setup, not running: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 1 host setup, not running: getHost", "localhost", manager.getHost());
            // disconnect resets the manager between phases and must be allowed even though no
            // connection was made.
            manager.disconnect();
            
            exception = null;
            try {
                // A second entry on port 9001 is added. With try-all-services still off, the
                // result is the same as with one entry: a connect failure, with getHost still
                // reporting localhost.
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9001));
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 2 host setup, not running", exception);
            assertEquals("connect - 2 host setup, not running exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 2 host setup, not running: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, not running: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 2 host setup, not running: getHost", "localhost", manager.getHost());
            manager.disconnect();

            // Try all services while none is running
            exception = null;
            // With try-all-services on and nothing running, the error type is unchanged. Unlike
            // the attempts above, getHost is now expected to be null afterwards.
            manager.setTryAllServices(true);
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 2 host setup, not running, try all services", exception);
            assertEquals("connect - 2 host setup, not running, try all services exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 2 host setup, not running, try all services: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, not running, try all services: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 2 host setup, not running, try all services: getHost", null, manager.getHost());
            manager.disconnect();
            
            // Back to single-entry mode. The next phases show that in this mode only the first
            // registered entry, port 9000, is used.
            manager.setTryAllServices(false);
            
            // Set up one service            
            service1.startService();
            // Gives the service time to bind and accept before connecting. The wait is read
            // through getTimeout with the service key and the "1000" default.
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            
            // Test with running                    
            exception = null;
            try {
                // Only port 9000 is up, and it is the first entry, so a plain connect succeeds.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("connect - 2 host setup, 1st running", null, exception);
            assertEquals("connect - 2 host setup, 1st running: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, 1st running: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 2 host setup, 1st running: getHost", "localhost", manager.getHost());
            manager.disconnect();
            
            // Stops 9000 and starts 9001, waiting after each change so the port state has settled
            // before the next connect.
            service1.shutdown();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            service2.startService();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            
            exception = null;
            try {
                // With try-all-services off, this connect is expected to fail even though 9001 is
                // listening, because only the first entry is tried.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 2 host setup, 2nd running", exception);
            assertEquals("connect - 2 host setup, 2nd running exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 2 host setup, 2nd running: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, 2nd running: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 2 host setup, 2nd running: getHost", "localhost", manager.getHost());
            manager.disconnect();
            
            // With both services running, a plain connect succeeds again through the first entry.
            service1.startService();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            exception = null;
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("connect - 2 host setup, both running", null, exception);
            assertEquals("connect - 2 host setup, both running: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, both running: isInRecovery", false, manager.isInRecovery());
            assertEquals("connect - 2 host setup, both running: getHost", "localhost", manager.getHost());
            manager.disconnect();
            // Stopping 9000 and then waiting leaves only 9001 reachable for the try-all-services
            // connect below.
            service1.shutdown();
            
            // Test that with the 1st down, trying all services connects to the 2nd
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            // With try-all-services on, the manager is expected to pass the dead 9000 entry and
            // connect to 9001. getCurrentServiceInformation confirms this by reporting port 9001.
            manager.setTryAllServices(true);
            exception = null;
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("connect - 2 host setup, 2nd running, try all services", null, exception);
            assertEquals("connect - 2 host setup, 2nd running, try all services: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, 2nd running, try all services: isInRecovery", false, manager.isInRecovery());
            SocketConnectionInformation info = manager.getCurrentServiceInformation();
            assertEquals("connect - 2 host setup, 2nd running, try all services: getHost", "localhost", info.getHost());
            assertEquals("connect - 2 host setup, 2nd running, try all services: getPort", 9001, info.getPort());
            manager.disconnect();
            
            // With 9001 also stopped, both entries are down; try-all-services stays on for the
            // next connect.
            service2.shutdown();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            
            // Test fail to connect when both are down
            exception = null;
            try {
                // Both entries are down, so connect fails. Recovery has not been enabled on this
                // manager, so isInRecovery must stay false.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 2 host setup, both down.", exception);
            assertEquals("connect - 2 host setup, both down exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 2 host setup, both down: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, both down: isInRecovery", false, manager.isInRecovery());
            
            // Test that no recovery happens while recovery is disabled
            service1.startService();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            // Port 9000 was started after the failed connect, but with recovery disabled the
            // manager must not reconnect on its own during the wait.
            assertEquals("connect - 2 host setup, started 1st: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, started 1st: isInRecovery", false, manager.isInRecovery());
            
            manager.disconnect();
            service1.shutdown();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            // Recovery is now enabled with an interval of 1000 while both services are down. With
            // the defaults, the wait after restarting 9000 below is 1000 ms, the same number as
            // this interval.
            manager.setRecoveryInterval(1000);
            manager.setRecoveryEnabled(true);
            
            exception = null;
            try {
                // A failed connect with recovery on is still expected to throw
                // SplkConnectException, but it must leave the manager in recovery.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertNotNull("connect - 2 host setup, both down, recovery on.", exception);
            assertEquals("connect - 2 host setup, both down, recovery on exception type",
                         "com.melbevik.util.connection.SplkConnectException", exception.getClass().getName());
            assertEquals("connect - 2 host setup, both down, recovery on: isConnected", false, manager.isConnected());
            assertEquals("connect - 2 host setup, both down, recovery on: isInRecovery", true, manager.isInRecovery());
            
            service1.startService();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            // No connect call happens between the service start and this check. isConnected being
            // true here can only result from the manager's own recovery, which must also end the
            // recovery state.
            assertEquals("connect - 2 host setup, started 1st, recovery on: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, started 1st, recovery on: isInRecovery", false, manager.isInRecovery());
            // Recovery reconnected through the first entry, port 9000, even though
            // try-all-services is on.
            info = manager.getCurrentServiceInformation();
            assertEquals("connect - 2 host setup, started 1st, recovery on: getHost", "localhost", info.getHost());
            assertEquals("connect - 2 host setup, started 1st, recovery on: getPort", 9000, info.getPort());
            manager.disconnect();
            
            // The test instance becomes the heartbeat sender with an interval of 500. While
            // connected, the manager may call sendHeartBeat, which writes to the socket that
            // globalManager, this same manager, hands out.
            manager.setHeartBeatSender(this);
            manager.setHeartBeatEnabled(true);
            manager.setHeartBeatInterval(500);
            // Both services are up now; with recovery and heartbeat on, the connect is still
            // expected to pick the first entry, port 9000.
            service2.startService();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            exception = null;
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("connect - 2 host setup, both up, recovery/hb on.", null, exception);
            assertEquals("connect - 2 host setup, both up, recovery/hb on: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, both up, recovery/hb on: isInRecovery", false, manager.isInRecovery());
            info = manager.getCurrentServiceInformation();
            assertEquals("connect - 2 host setup, both up, recovery/hb on: getHost", "localhost", info.getHost());
            assertEquals("connect - 2 host setup, both up, recovery/hb on: getPort", 9000, info.getPort());
            // Stops 9000 while connected, then disconnects, stops 9001 and restarts 9000. Only the
            // first entry is reachable for the final connect, with recovery and heartbeat still
            // on.
            service1.shutdown();
            manager.disconnect();
            service2.shutdown();
            service1.startService();
            
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            exception = null;
            try {
                // With only 9000 up, the final connect must succeed on port 9000 and leave the
                // manager outside recovery.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("connect - 2 host setup, 1st up, recovery/hb on.", null, exception);
            assertEquals("connect - 2 host setup, 1st up, recovery/hb on: isConnected", true, manager.isConnected());
            assertEquals("connect - 2 host setup, 1st up, recovery/hb on: isInRecovery", false, manager.isInRecovery());
            info = manager.getCurrentServiceInformation();
            assertEquals("connect - 2 host setup, 1st up, recovery/hb on: getHost", "localhost", info.getHost());
            assertEquals("connect - 2 host setup, 1st up, recovery/hb on: getPort", 9000, info.getPort());
            service1.shutdown();            
        } finally {
            // Runs even after a failed assertion. It relies on shutdown accepting a service that
            // is already stopped or was never started. The final wait lets the ports be released
            // before the next test binds them.
            manager.disconnect();
            manager = null;
            service1.shutdown();
            service2.shutdown();
            service1 = null;
            service2 = null;
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        }        
    }
    
    /**
     * Test disconnect.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testDisconnect() throws Exception {
        
        // Skipped unless the environment enables functional tests, because this test binds port
        // 9000.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        SocketConnectionManager manager = new SocketConnectionManager();
        // Published for sendHeartBeat, as in testConnect; no heartbeat sender is set in this test.
        globalManager = manager;
        SplkException exception = null;
        SocketServiceHandler handler = new SocketServiceHandler();
        SocketService service1 = new SocketService(handler, 9000, "BIPPA1");
        // The service is started and given the service wait before the first connect, so it is
        // already accepting connections.
        service1.startService();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        
        try {
            
            // Test disconnect when keep alive is false          
            try {
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9000));
                // A plain connect to the single running entry succeeds, and the current entry is
                // reported as localhost:9000.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("disconnect - keep alive false.", null, exception);
            assertEquals("disconnect - keep alive false: isConnected", true, manager.isConnected());
            assertEquals("disconnect - keep alive false: isInRecovery", false, manager.isInRecovery());
            SocketConnectionInformation info = manager.getCurrentServiceInformation();
            assertEquals("disconnect - keep alive false: getHost", "localhost", info.getHost());
            assertEquals("disconnect - keep alive false: getPort", 9000, info.getPort());
            
            // keep-alive has not been set yet, and disconnect is expected to drop the link, with
            // isConnected becoming false and no recovery.
            manager.disconnect();
            assertEquals("disconnect - keep alive false: isConnected", false, manager.isConnected());
            assertEquals("disconnect - keep alive false: isInRecovery", false, manager.isInRecovery());
            
            // Test disconnect when keep alive is true          
            exception = null;
            // With keep-alive on, a later disconnect is expected to leave the connection open and
            // keep localhost:9000 as the current entry.
            manager.setKeepConnectionAlive(true);
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("disconnect - keep alive true.", null, exception);
            assertEquals("disconnect - keep alive true: isConnected", true, manager.isConnected());
            assertEquals("disconnect - keep alive true: isInRecovery", false, manager.isInRecovery());
            info = manager.getCurrentServiceInformation();
            assertEquals("disconnect - keep alive true: getHost", "localhost", info.getHost());
            assertEquals("disconnect - keep alive true: getPort", 9000, info.getPort());
            
            manager.disconnect();
            assertEquals("disconnect - keep alive true: isConnected", true, manager.isConnected());
            assertEquals("disconnect - keep alive true: isInRecovery", false, manager.isInRecovery());
            
            info = manager.getCurrentServiceInformation();
            assertEquals("disconnect - keep alive true: getHost", "localhost", info.getHost());
            assertEquals("disconnect - keep alive true: getPort", 9000, info.getPort());
            
            // Set keep alive to false, make sure disconnect again, works            
            exception = null;
            // Turning keep-alive off again means the next disconnect must actually close the link.
            // The exception checked next is the value reset just above, since nothing in this step
            // assigns it.
            manager.setKeepConnectionAlive(false);
            manager.disconnect();            
            assertEquals("disconnect - keep alive reset to false.", null, exception);
            assertEquals("disconnect - keep alive reset to false: isConnected", false, manager.isConnected());
            assertEquals("disconnect - keep alive reset to false: isInRecovery", false, manager.isInRecovery());
                                                
        } finally {
            manager.disconnect();
            manager = null;
            service1.shutdown();
            service1 = null;
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        }        
    }
    
    /**
     * Test do recovery.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testDoRecovery() throws Exception {
        
        // Skipped unless functional tests are enabled, because this test binds port 9000.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        SocketConnectionManager manager = new SocketConnectionManager();
        globalManager = manager;
        SplkException exception = null;
        SocketServiceHandler handler = new SocketServiceHandler();
        SocketService service1 = new SocketService(handler, 9000, "BIPPA1");
        service1.startService();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        
        try {
            
            // Test with recovery false, sooner       
            try {
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9000));
                // On a manager that has never connected and has recovery disabled,
                // doRecovery(false) must not throw, connect, or enter recovery.
                manager.doRecovery(false);
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("doRecovery false - recovery false.", null, exception);
            assertEquals("doRecovery false - recovery false: isConnected", false, manager.isConnected());
            assertEquals("doRecovery false - recovery false: isInRecovery", false, manager.isInRecovery());
            // doRecovery(true) with recovery disabled is likewise expected to leave the manager
            // idle: not connected and not in recovery.
            manager.doRecovery(true);
            assertEquals("doRecovery false - recovery false: isConnected", false, manager.isConnected());
            assertEquals("doRecovery false - recovery false: isInRecovery", false, manager.isInRecovery());
            
            // Test with doRecovery false, at time of failure
            try {
                // A plain connect to the running 9000 service succeeds; exception still holds the
                // null from the first block.
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("doRecovery false - recovery false.", null, exception);
            assertEquals("doRecovery false - recovery false: isConnected", true, manager.isConnected());
            assertEquals("doRecovery false - recovery false: isInRecovery", false, manager.isInRecovery());
                  
            // On a live connection, doRecovery(false) is expected to leave the connection up.
            manager.doRecovery(false);
            assertEquals("doRecovery false - recovery false: isConnected", true, manager.isConnected());
            assertEquals("doRecovery false - recovery false: isInRecovery", false, manager.isInRecovery());
            
            // On a live connection, doRecovery(true) is expected to drop it. With recovery
            // disabled, the manager then stays disconnected and does not enter recovery.
            manager.doRecovery(true);
            assertEquals("doRecovery true - recovery false: isConnected", false, manager.isConnected());
            assertEquals("doRecovery true - recovery false: isInRecovery", false, manager.isInRecovery());

            // Test with doRecovery true, sooner
            manager.setRecoveryEnabled(true);
            // A fixed 3000 ms wait, not read through getTimeout, before connecting again with
            // recovery now enabled.
            sleepForPeriod(3000);
            try {
                manager.connect();
            } catch (SplkException e) {
                exception = e;
            }
            assertEquals("doRecovery true - recovery true.", null, exception);
            assertEquals("doRecovery true - recovery true: isConnected", true, manager.isConnected());
            assertEquals("doRecovery true - recovery true: isInRecovery", false, manager.isInRecovery());
                  
            // With recovery enabled and 9000 still running, doRecovery(true) is expected to end,
            // after the service wait, with the manager connected again and out of recovery.
            manager.doRecovery(true);
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            assertEquals("doRecovery true - recovery true: isConnected", true, manager.isConnected());
            assertEquals("doRecovery true - recovery true: isInRecovery", false, manager.isInRecovery());                                                            
        } finally {
            manager.disconnect();
            manager = null;
            service1.shutdown();
            service1 = null;
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        }        
    }
    
    /**
     * Test add listener.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testAddListener() throws Exception {
        
        // Skipped unless functional tests are enabled, because this test binds port 9000.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        SocketConnectionManager manager = new SocketConnectionManager();
        globalManager = manager;
        SocketServiceHandler handler = new SocketServiceHandler();
        SocketService service1 = new SocketService(handler, 9000, "BIPPA1");
        service1.startService();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        
        try {            
            
            boolean exceptionThrown = false;
            try {
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9000));
                // A null listener is rejected with SplkIllegalArgumentException.
                manager.addListener(null);
            } catch (SplkIllegalArgumentException e) {
                exceptionThrown = true;
            }
            assertEquals("addListener - Null listener.", true, exceptionThrown);
            
            exceptionThrown = false;
            // The listener keeps the last status and host it was given, plus a call count, which
            // the assertions below read directly.
            ConnectionListener listener1 = new ConnectionListener();
            try {
                manager.addListener(listener1);
            } catch (SplkIllegalArgumentException e) {
                exceptionThrown = true;
            }
            assertEquals("addListener - Valid listener.", false, exceptionThrown);
            
            // connect is outside any inner try, so an unexpected failure ends the test through the
            // finally block. The client wait, with the "500" default, passes before the listener
            // fields are read.
            manager.connect();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_OP_SLEEP_TIME, CLIENT_OP_SLEEP_TIME));
            assertEquals("addListener - Connect - status.", true, listener1.isUp);
            assertEquals("addListener - Connect - host.", "localhost", listener1.host);
            // Clearing host means the disconnect check below can only see localhost if the
            // disconnect notification itself supplied it.
            listener1.host = null;

            manager.disconnect();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_OP_SLEEP_TIME, CLIENT_OP_SLEEP_TIME));
            assertEquals("addListener - Disconnect - status.", false, listener1.isUp);
            assertEquals("addListener - Disconnect - host.", "localhost", listener1.host);
            
            // Recovery is turned on with an interval of 1000 and the manager connects. count is
            // zeroed after the wait so that only notifications caused by doRecovery are counted.
            manager.setRecoveryEnabled(true);
            manager.setRecoveryInterval(1000);
            manager.connect();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            listener1.count = 0;
            
            // doRecovery(true) is expected to produce exactly two notifications, with up as the
            // last status. That fits a drop followed by a reconnect, as testDoRecovery shows the
            // drop part.
            manager.doRecovery(true);
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            assertEquals("addListener - DoRecovery - status.", true, listener1.isUp);
            assertEquals("addListener - DoRecovery - host.", "localhost", listener1.host);
            assertEquals("addListener - DoRecovery - count.", 2, listener1.count);
            
            // After the disconnect and zeroing listener1's count, a second listener is added. The
            // next connect must notify each listener exactly once, so listener1 gets no extra call
            // because listener2 was added.
            manager.disconnect();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
            listener1.count = 0;
            ConnectionListener listener2 = new ConnectionListener();
            manager.addListener(listener2);
            manager.connect();
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_CLIENT_OP_SLEEP_TIME, CLIENT_OP_SLEEP_TIME));
            assertEquals("addListener - 2 listener - 1 status.", true, listener1.isUp);
            assertEquals("addListener - 2 listener - 1 host.", "localhost", listener1.host);
            assertEquals("addListener - 2 listener - 1 count.", 1, listener1.count);
            assertEquals("addListener - 2 listener - 2 status.", true, listener2.isUp);
            assertEquals("addListener - 2 listener - 2 host.", "localhost", listener2.host);
            assertEquals("addListener - 2 listener - 2 count.", 1, listener2.count);                       
        } finally {
            manager.disconnect();
            manager = null;
            service1.shutdown();
            service1 = null;
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        }                
    }
    
    /**
     * Test remove listener.
     * 
     * @throws Exception
     *             - Thrown if an unexpected exception occurs.
     */
    public void testRemoveListener() throws Exception {
        
        // Skipped unless functional tests are enabled, because this test binds port 9000.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        
        SocketConnectionManager manager = new SocketConnectionManager();
        globalManager = manager;
        SocketServiceHandler handler = new SocketServiceHandler();
        SocketService service1 = new SocketService(handler, 9000, "BIPPA1");
        service1.startService();
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        
        try {            
            
            boolean exceptionThrown = false;
            try {
                manager.addServiceInformation(new SocketConnectionInformation("localhost", 9000));
                // A null listener is rejected with SplkIllegalArgumentException, the same as in
                // addListener.
                manager.removeListener(null);
            } catch (SplkIllegalArgumentException e) {
                exceptionThrown = true;
            }
            assertEquals("removeListener - Null listener.", true, exceptionThrown);
            
            exceptionThrown = false;
            ConnectionListener listener1 = new ConnectionListener();
            try {
                // Removing a listener that was never added is expected to do nothing, without an
                // error.
                manager.removeListener(listener1);
            } catch (SplkIllegalArgumentException e) {
                exceptionThrown = true;
            }
            assertEquals("removeListener - Non existing listener.", false, exceptionThrown);
            
            exceptionThrown = false;
            try {
                // Add and then remove in one try; neither call may throw.
                manager.addListener(listener1);
                manager.removeListener(listener1);
            } catch (SplkIllegalArgumentException e) {
                exceptionThrown = true;
            }
            assertEquals("removeListener - Existing listener.", false, exceptionThrown);
            
            // After being added again, the listener must receive the connect notification: status
            // up and host localhost after a fixed 1000 ms wait.
            manager.addListener(listener1);
            manager.connect();
            sleepForPeriod(1000L);
            assertEquals("removeListener - Connect - status.", true, listener1.isUp);
            assertEquals("removeListener - Connect - host.", "localhost", listener1.host);
            
            // After removal, host and count are cleared. The disconnect must not notify this
            // listener, so isUp keeps the true value from the connect and host stays null.
            manager.removeListener(listener1);
            listener1.host = null;
            listener1.count = 0;
            manager.disconnect();
            sleepForPeriod(1000L);
            assertEquals("removeListener - Remove before disconnect - status.", true, listener1.isUp);
            assertEquals("removeListener - Remove before disconnect - host.", null, listener1.host);
        } finally {
            manager.disconnect();
            manager = null;
            service1.shutdown();
            service1 = null;
            sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SERVICE_OP_SLEEP_TIME, SERVICE_OP_SLEEP_TIME));
        }                
    }

    /**
     * Heartbeat callback used when this test instance is the manager's sender. It takes the socket
     * from globalManager, sets a read timeout and writes a fixed text message. Both I/O failures
     * and a missing connection are rethrown as SplkConnectException, the type this method
     * declares, with the original exception kept as the cause.
     */
    @Override
    public void sendHeartBeat() throws SplkConnectException {
        try {
            // Precondition: globalManager must have been set by the running functional test;
            // before any functional test has run it is null.
            Socket socket = globalManager.getConnection(false);
            // A 500 ms read timeout is set on the socket held by the manager. It stays in effect
            // for any later read on that same socket.
            socket.setSoTimeout(500);
            OutputStream outStream = socket.getOutputStream();
            final String HB_MSG = "hello world";
            // getBytes uses the platform default charset; this plain ASCII text encodes to the
            // same bytes in common charsets. The flush pushes the message out at once.
            outStream.write(HB_MSG.getBytes());        
            outStream.flush();
        } catch (IOException nestedException) {
            // Wraps write or timeout errors from the socket so callers of the heartbeat see the
            // one declared exception type.
            SplkConnectException e = new SplkConnectException("Failed to send heartbeat.", nestedException);
            throw e;
        } catch (SplkObjectNotFoundException nestedException) {
            // Raised when getConnection finds no connection; it is wrapped so that the absence of
            // a link is reported as a connect failure.
            SplkConnectException e = new SplkConnectException("Failed to get connection to do heartbeat.", nestedException);
            throw e;
        }        
    }
    
    /**
     * Test handler.
     */
    private class SocketServiceHandler implements IServiceRequestHandler {

        /**
         * Minimal handler for the test services. It accepts every channel by returning true, so
         * the services only need to accept connections.
         */
        @Override
        public boolean register(SocketChannel aChannel) {
            return true;
        }

        @Override
        public void unregister(SocketChannel aChannel) {
            // No Op
        }

        @Override
        public boolean isRegistered(SocketChannel aChannel) {
            // Every channel is reported as registered, whatever it is, so the service never treats
            // a connection as unknown.
            return true;
        }

        /**
         * The channel is never read here, so the heartbeat text written by sendHeartBeat is not
         * consumed by this handler.
         */
        @Override
        public void handleRequest(SocketChannel aChannel) throws SplkInvalidPacketException, SplkObjectNotFoundException {
            // No Op
        }

        /**
         * Shutdown notice from the service is ignored; the tests track service state through their
         * own waits.
         */
        @Override
        public void socketServiceIsShutdown() {
            // No Op
        }        
    }
    
    /**
     * Tests helper class.
     */
    private class ConnectionListener implements IConnectionListener {
        
        /** The status. */
        public boolean isUp;
        
        /** The host. */
        public String host;
        
        /** The count. */
        public int count;
        
        /**
         * Synchronized so that concurrent calls do not lose a count increment. Each call
         * overwrites isUp and host with the latest values, so tests see only the last change plus
         * the number of calls since count was last zeroed. The tests read the public fields
         * directly, after a wait, without taking this lock.
         */
        @Override
        public synchronized void statusChanged(final boolean aStatus, final String aHost) {
            isUp = aStatus;
            host = aHost;
            count++;
        }        
    }
    
    /**
     * Utility to sleep till the given time period is reached.
     * 
     * @param aTime
     *            - The amount of time to sleep.
     */
    private synchronized void sleepForPeriod(final long aTime) {
        try {
            // wait needs this object's monitor, which the synchronized modifier provides; without
            // it wait throws IllegalMonitorStateException. It returns after aTime ms, on notify or
            // on a spurious wakeup. An interrupt only ends the pause early, and a value of 0 would
            // wait until notified.
            this.wait(aTime);
        } catch (InterruptedException e) {
            // no op
        }
    }
}
