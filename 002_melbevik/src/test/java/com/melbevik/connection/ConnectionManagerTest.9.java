package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import junit.framework.TestCase;

/**
 * Functional tests of when ConnectionManager notifies IConnectionStatusListener instances: before
 * or after connect, recovery and shutdown. Every test returns at once, and so passes, unless
 * functional testing is enabled. Results depend on sleeps, and the longer ones come from
 * configurable timeouts.
 */
public class ConnectionManagerTest extends TestCase {
    /**
     * Test listener that records every statusChanged call as a Status in its own queue. Tests use
     * it to count notifications and check their up flag and host. Access is synchronized on the
     * queue so that front()'s size check and poll act as one step against the notifying thread.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener {
        public class Status {
            public boolean isUpFlag;
            public String host = "";

            /**
             * The constructor always overwrites the default empty host with the host that was
             * passed in.
             */
            public Status( boolean isUp, final String host ) {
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
        
        /**
         * Capacity is 100 events. offer() returns false when the queue is full, so further
         * notifications are dropped instead of blocking the manager's notifying thread. No test
         * here comes close to that limit.
         */
        private Queue< Status > events = new ArrayBlockingQueue< Status >( 100 );
        
        public MyConnectionStatusListener() {
        }
        
        public String toString() {
            return "MyConnectionStatusListener{}";
        }
        
        /**
         * Removes and returns the oldest recorded event, or null when none is queued. Polling
         * consumes it, so a later size() is one lower. The shutdown test relies on this when it
         * expects exactly one event after shutdown.
         */
        public Status front() {
            synchronized( events ) {
                Status result = null;
                if( events.size() > 0 ) {
                    result = events.poll();
                }
                return result;
            }
        }
        
        public int size() {
            synchronized( events ) {
                return events.size();
            }
        }
        
        /**
         * The Boolean is unboxed into Status's boolean field, so a null isUp would throw
         * NullPointerException on whichever thread delivers the notification.
         */
        public void statusChanged( Boolean isUp, String host ) {
            synchronized( events ) {
                events.offer( new Status( isUp, host ) );
            }
        }
    }
    
    public void testAddListenerAfterDoRecoveryTrueWhenInvalidConnectedThenRecover() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenInvalidConnectedThenRecover", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        // A short recovery interval is set so that retries fall within the sleeps used below.
        manager.setRecoveryInterval( 20 );
        
        try {
            // No host has been marked as successful yet, so connect() must fail. The assertions
            // below show that the failure puts the manager into recovery without setting a host.
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        // State right after the failed connect: not connected, in recovery, no host, no operation
        // time.
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        // The last operation time stays zero until a connection succeeds. Later checks only
        // require it to be positive, because its exact value is not known.
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - true
        manager.doRecovery( true );
        final int RECOVERY_SLEEP = 5;
        // A short fixed pause, separate from the configurable minimum wait used elsewhere. It only
        // gives the recovery call time to act before the state is checked.
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify is connected after the connect timeout period
        connImpl.setSuccessfulConnectHost( "server1" );
        // The wait must cover at least one recovery retry plus the connect itself. The default is
        // 300 and can be overridden through the conn.manager.connect.wait setting.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_3 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_3 = false;
        final String EXPECTED_HOST_3 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_3 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_3, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_3, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_3, manager.getHost() );
        // Only checks that a successful operation time was recorded, not its exact value.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_3 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }
    
    /**
     * doRecovery(false) while already in recovery, with the host never made reachable. The manager
     * stays in recovery, and a listener added later must receive nothing.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenInvalidConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenInvalidConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        manager.setRecoveryInterval( 20 );
        
        try {
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        sleepForPeriod( 15 );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * Same as the test above, except the host becomes reachable after the listener is added.
     * Recovery must still complete and deliver one up event even though doRecovery was called with
     * false.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenInvalidConnectedThenRecover() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenInvalidConnectedThenRecover", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        manager.setRecoveryInterval( 20 );
        
        try {
            manager.connect();
            fail( "connect() 1 invalid service did not throw SplkConnectException" );
        }
        catch( SplkConnectException e ) {
        }
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = true;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = true;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_2, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify is connected after the connect timeout period
        connImpl.setSuccessfulConnectHost( "server1" );
        // A fixed 500 rather than the conn.manager.connect.wait setting, so this test does not
        // shorten if that setting is lowered.
        sleepForPeriod( 500 );
        final boolean EXPECTED_IS_CONNECTED_3 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_3 = false;
        final String EXPECTED_HOST_3 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_3 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_3, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_3, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_3, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_3 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }
    
    /**
     * doRecovery(true) on a manager that never connected must not start recovery. No host,
     * operation time or notification results from it.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        // doRecovery() - true
        manager.doRecovery( true );
        // The suffix 0 marks the state before any connect attempt; it should still equal a freshly
        // built manager.
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * A listener added after the connection is already up gets no catch-up event for the current
     * state. Notifications only report later changes.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryTrueWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // doRecovery() - true
        manager.doRecovery( true );
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_2 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        // Checked without a wait, because nothing after addListener should change the connection
        // state.
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    public void testAddListenerAfterDoRecoveryFalseWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        // A reachable host is configured but connect() is never called. The checks below show that
        // doRecovery(false) alone does not open a connection.
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // doRecovery() - false
        manager.doRecovery( false );
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications after a minimum wait time
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Same as the connected case above, but with doRecovery(false). The connection and its
     * operation time must survive the call unchanged.
     */
    public void testAddListenerAfterDoRecoveryFalseWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterDoRecoveryFalseWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // doRecovery() - false
        manager.doRecovery( false );
        // A minimum wait gives any state change triggered by doRecovery(false) time to show before
        // the checks.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final boolean EXPECTED_IS_CONNECTED_2 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Shutdown of a manager that never connected is a no-op for listeners. No down event is sent
     * even though a listener is registered.
     */
    public void testAddListenerBeforeShutdownWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerBeforeShutdownWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // shutdown should not have a status of connected
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_1 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_1, manager.getLastOperationTime() );

        // verify listener was not notified of event after a minimum wait time
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * Full cycle with one listener registered before connect: exactly one up event on connect,
     * then exactly one down event on shutdown, both naming server1.
     */
    public void testAddListenerBeforeShutdownWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerBeforeShutdownWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP_1 = true;
        assertEquals( EXPECTED_STATUS_IS_UP_1, status.isUp() );
        final String EXPECTED_STATUS_HOST_1 = "server1";
        assertEquals( EXPECTED_STATUS_HOST_1, status.getHost() );
        
        // A synchronous shutdown: the state checks that follow run without waiting.
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        // Unlike the host, the last operation time is not reset to zero by shutdown(), so it stays
        // positive.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        // Still exactly one event, because front() above already removed the up event. Only the
        // down event from shutdown() remains.
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        status = myListener.front();
        assertTrue( null != status );
        // Shutdown of a live connection reports down, and it reports it with the host that had
        // been connected. Meanwhile getHost() on the manager already returns the empty string.
        final boolean EXPECTED_STATUS_IS_UP_2 = false;
        assertEquals( EXPECTED_STATUS_IS_UP_2, status.isUp() );
        final String EXPECTED_STATUS_HOST_2 = "server1";
        assertEquals( EXPECTED_STATUS_HOST_2, status.getHost() );
    }
    
    /**
     * Shutdown before any connect leaves all state at its initial values. A listener added
     * afterwards must stay silent.
     */
    public void testAddListenerAfterShutdownWhenNotConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterShutdownWhenNotConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_0 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_0 = false;
        final String EXPECTED_HOST_0 = "";
        final long EXPECTED_LAST_OPERATION_TIME_0 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_0, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_0, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_0, manager.getHost() );
        assertEquals( EXPECTED_LAST_OPERATION_TIME_0, manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify listener was not notified of event(s) after a minimum wait time
        final int RECOVERY_SLEEP = SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" );
        sleepForPeriod( RECOVERY_SLEEP );
        final int EXPECTED_QUEUE_SIZE = 0;
        assertEquals( EXPECTED_QUEUE_SIZE, myListener.size() );
    }
    
    /**
     * After a connect and shutdown cycle, a newly added listener must not be told of either past
     * transition.
     */
    public void testAddListenerAfterShutdownWhenConnected() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListenerAfterShutdownWhenConnected", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED_1 = true;
        final boolean EXPECTED_IS_IN_RECOVERY_1 = false;
        final String EXPECTED_HOST_1 = "server1";
        final long EXPECTED_LAST_OPERATION_TIME_1 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_1, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_1, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_1, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME_1 < manager.getLastOperationTime() );
        
        // shutdown
        manager.shutdown();
        final boolean EXPECTED_IS_CONNECTED_2 = false;
        final boolean EXPECTED_IS_IN_RECOVERY_2 = false;
        final String EXPECTED_HOST_2 = "";
        final long EXPECTED_LAST_OPERATION_TIME_2 = 0;
        assertEquals( EXPECTED_IS_CONNECTED_2, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY_2, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST_2, manager.getHost() );
        // The operation time recorded while connected remains after shutdown.
        assertTrue( EXPECTED_LAST_OPERATION_TIME_2 < manager.getLastOperationTime() );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener.size() );
    }
    
    /**
     * Only listeners registered at the time of a change are notified. The second listener, added
     * after the up event, must not receive it late.
     */
    public void testAddListener1BeforeConnectAnd1After() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListener1BeforeConnectAnd1After", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED = true;
        final boolean EXPECTED_IS_IN_RECOVERY = false;
        final String EXPECTED_HOST = "server1";
        final long EXPECTED_LAST_OPERATION_TIME = 0;
        assertEquals( EXPECTED_IS_CONNECTED, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME < manager.getLastOperationTime() );

        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
        
        // verify no event yet for the second listener
        assertEquals( 0, myListener2.size() );
        
        // add second listener
        try {
            manager.addListener( myListener2 );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener2) throw SplkIllegalArgumentException" );
        }
        
        // verify no listener notifications after a minimum wait time
        final int EXPECTED_QUEUE_SIZE_1 = 0;
        // The minimum wait gives any late or replayed notification time to arrive before the
        // second listener's queue is checked.
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.minimum.wait", "40" ) );
        assertEquals( EXPECTED_QUEUE_SIZE_1, myListener2.size() );
    }
    
    /**
     * Two listeners registered before connect must each receive the same single up event. Each
     * listener has its own queue, so the counts are independent.
     */
    public void testAddListener2BeforeConnect() throws Exception {
        if( !SetupTestEnvironment.isDoFunctionalTest() ) {
            return;
        }
        
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager( "testAddListener2BeforeConnect", connImpl );

        List< String > hosts = new ArrayList< String >();
        hosts.add( "server1" );
        connImpl.setHosts( hosts );
        
        manager.setRecoveryInterval( 20 );
        connImpl.setSuccessfulConnectHost( "server1" );
        
        // addListener()
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        
        try {
            manager.addListener( myListener );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener) throw SplkIllegalArgumentException" );
        }
        try {
            manager.addListener( myListener2 );
        }
        catch( SplkIllegalArgumentException e ) {
            fail( "addListener(valid listener2) throw SplkIllegalArgumentException" );
        }
        
        // connect()
        try {
            manager.connect();
        }
        catch( SplkConnectException e ) {
            fail( "connect() 1 valid service throw SplkConnectException" );
        }
        
        // verify is connected after the connect timeout period
        sleepForPeriod( SetupTestEnvironment.getTimeout( "conn.manager.connect.wait", "300" ) );
        final boolean EXPECTED_IS_CONNECTED = true;
        final boolean EXPECTED_IS_IN_RECOVERY = false;
        final String EXPECTED_HOST = "server1";
        final long EXPECTED_LAST_OPERATION_TIME = 0;
        assertEquals( EXPECTED_IS_CONNECTED, manager.isConnected() );
        assertEquals( EXPECTED_IS_IN_RECOVERY, manager.isInRecovery() );
        assertEquals( EXPECTED_HOST, manager.getHost() );
        assertTrue( EXPECTED_LAST_OPERATION_TIME < manager.getLastOperationTime() );

        // verify listener notified of event(s)
        sleepForPeriod( 50 );
        assertEquals( 1, myListener.size() );
        
        // verify the listener was called with the correct state and host
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue( null != status );
        final boolean EXPECTED_STATUS_IS_UP = true;
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        final String EXPECTED_STATUS_HOST = "server1";
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
        
        // verify second listener notified
        assertEquals( 1, myListener2.size() );
        // The same expected values as for the first listener apply, since both were notified of
        // the same transition.
        status = myListener2.front();
        assertTrue( null != status );
        assertEquals( EXPECTED_STATUS_IS_UP, status.isUp() );
        assertEquals( EXPECTED_STATUS_HOST, status.getHost() );
    }
}
