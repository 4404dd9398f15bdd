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
 * Functional tests of ConnectionManager's connect, recovery, shutdown and disconnect paths. They
 * check the listener events each path produces. Each test drives a MyConnectionImplementer whose
 * host list and successful host decide which connect attempts succeed.
 */
public class ConnectionManagerTest extends TestCase {
    /**
     * Records every statusChanged callback in arrival order so a test can count events and inspect
     * them one at a time.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener {
        /**
         * One captured callback: whether the connection was reported up, and the host named with
         * it.
         */
        public class Status {
            public boolean isUpFlag;
            public String host = "";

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

        /**
         * Every access holds the queue's monitor, so the size check in front() and the poll that
         * follows cannot interleave with an offer.
         */
        private Queue<Status> events;

        public MyConnectionStatusListener() {
            // Capacity 100 is far above what any test here produces. Once the queue is full,
            // offer() returns false and further events are dropped without error.
            events = new ArrayBlockingQueue<Status>(100);
        }

        public String toString() {
            return "MyConnectionStatusListener{}";
        }

        /**
         * Removes and returns the oldest event, or null when none is queued. Each call consumes an
         * event, so a later size() counts only what is left.
         */
        public Status front() {
            synchronized (events) {
                Status result = null;
                if (events.size() > 0) {
                    result = events.poll();
                }

                return result;
            }
        }

        public int size() {
            synchronized (events) {
                return events.size();
            }
        }

        /**
         * isUp is unboxed into the primitive field, so a null isUp throws NullPointerException
         * here.
         */
        public void statusChanged(Boolean isUp, String host) {
            synchronized (events) {
                events.offer(new Status(isUp, host));
            }
        }
    }

    /**
     * A first connect that fails leaves the manager in recovery. Neither a listener added before
     * it nor one added during recovery receives any event while recovery keeps failing.
     */
    public void testAddListener1BeforeInvalidConnectAnd1After() throws Exception {
        // With functional tests disabled, the test returns at once and counts as passed.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListener1BeforeInvalidConnectAnd1After", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        manager.setRecoveryInterval(20);

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            // No successful host is set, so the only host fails and connect() is expected to
            // throw.
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         // After a failed first connect, no host is recorded and the operation time stays 0. The
         // manager is already retrying.
         assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // A failed connect and failed recovery attempts produce no down event.
         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait","40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());
    }

    /**
     * The same as the test above, but recovery is then allowed to succeed. Both listeners get
     * exactly one up event, including the one added mid-recovery.
     */
    public void testAddListener1BeforeInvalidConnectAnd1AfterThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListener1BeforeInvalidConnectAnd1AfterThenRecover",
                connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        manager.setRecoveryInterval(20);

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // The interval is changed after a listener is added and before connect(), so the retries
        // run at 25.
        manager.setRecoveryInterval(25);

         try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());

         // Tell next connect to succeed
        connImpl.setSuccessfulConnectHost("server1");

        // Allow a recovery to succeed
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         // The host must have been reached by a recovery attempt, since connect() itself threw.
         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // Exactly one event: the earlier failures queued nothing, so this up event is the only
         // entry.
         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * tryAllServices is left at its setting from construction. connect() tries server1, fails and
     * throws, even though server2 would succeed. Recovery then reaches server2.
     */
    public void testAddListener2BeforeConnect2ndValidServiceTryAllFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         // Register two listeners against the connection manager.
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListener2BeforeConnect2ndValidServiceTryAllFalse",
                connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server2");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
            // The test requires connect() to throw here; moving on to the second host is left to
            // recovery.
            fail("connect() 2nd valid did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }

         // The connect wait gives recovery time to move from server1 to server2.
         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());
    }

    /**
     * With tryAllServices on, the same hosts as the test above connect inside connect() itself.
     * connect() is then expected not to throw.
     */
    public void testAddListener2BeforeConnect2ndValidServiceTryAllTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // Register two listeners against the connection manager.

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListener2BeforeConnect2ndValidServiceTryAllTrue", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // The end state of ths test we want to be connected to "server2".
        connImpl.setSuccessfulConnectHost("server2");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener2) throw SplkIllegalArgumentException");
        }

         manager.setTryAllServices(true);
        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // An extra pause so that the listener event has been delivered before the queues are
         // counted.
         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertEquals(1, myListener2.size());
        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());
    }

    // Tests the scenario where there are two connection managers but they both have the same listener.
    public void testAddListenerDiffConnMgrBeforeConnect() throws Exception {
        // One listener registered on two managers must receive events from each, and the two
        // managers' states stay separate.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionImplementer connImpl2 = new MyConnectionImplementer();
        // manager2 reuses manager's name. The assertions below still expect separate connection
        // state and separate listener lists.
        ConnectionManager manager2 = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl2);

         List<String> hosts2 = new ArrayList<String>();
        hosts2.add("server2");
        connImpl2.setHosts(hosts2);
        connImpl2.setSuccessfulConnectHost("server2");

         try {
            manager2.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }


         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         // Allow some time for the listeners to get the event.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertEquals(1, myListener.size());
        // front() consumes the server1 event, so the next size() counts only events that arrive
        // after this point.
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         try {
            manager2.connect();
        } catch (SplkConnectException e) {
            fail("connect2() 1 valid service throw SplkConnectException");
        }

         // Checked without a wait: a successful connect() is expected to leave the manager
         // connected when it returns. Only the listener event is waited for below.
         assertTrue(manager2.isConnected());
        assertFalse(manager2.isInRecovery());
        assertEquals("server2", manager2.getHost());
        assertTrue(0 < manager2.getLastOperationTime());

         sleepForPeriod(50);

         // One new event, from manager2, shows that manager raised nothing further when manager2
         // connected.
         assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         // manager2's connect must not have disturbed manager's connection.
         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    // Will have the listeners on different connection managers and ensure that they run independent
    // of the others.
    public void testAddListenerDiffListenerToDiffConnMgrBeforeConnect() throws Exception {
        // Each listener is registered on one manager only, and must see only that manager's
        // events.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerDiffListenerToDiffConnMgrBeforeConnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionImplementer connImpl2 = new MyConnectionImplementer();
        ConnectionManager manager2 = new ConnectionManager("testAddListenerDiffConnMgrBeforeConnect", connImpl2);

         List<String> hosts2 = new ArrayList<String>();
        hosts2.add("server2");
        connImpl2.setHosts(hosts2);
        connImpl2.setSuccessfulConnectHost("server2");

         MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            manager2.addListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener2(valid listener2) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        // manager2 has not connected yet, so its listener must still be empty.
        assertEquals(0, myListener2.size());

         MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         try {
            manager2.connect();
        } catch (SplkConnectException e) {
            fail("connect2() 1 valid service throw SplkConnectException");
        }

         assertTrue(manager2.isConnected());
        assertFalse(manager2.isInRecovery());
        assertEquals("server2", manager2.getHost());
        assertTrue(0 < manager2.getLastOperationTime());

         // Allow some time for the listeners to get the event.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         // myListener's only event was consumed above; manager2 connecting must add nothing to it.
         assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

         status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server2", status.getHost());

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * Shutdown of a connected manager raises one down event that still names the host it was
     * connected to.
     */
    public void testAddListenerBeforeShutdownWhenConnectedThenConnectAgain() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testAddListenerBeforeShutdownWhenConnectedThenConnectAgain",
                connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

         // Synchronous: the state checks below run straight after it returns.
         manager.shutdown();

         assertFalse(manager.isConnected());
        // Shutdown does not start recovery, unlike a failed connect.
        assertFalse(manager.isInRecovery());
        // getHost() is cleared, but the operation time keeps a nonzero value.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        // The down event carries "server1" even though getHost() now returns "".
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * A listener removed before connect() receives nothing when the connect succeeds.
     */
    public void testRemoveListenerAfterAddListenerAndBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerAndBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.removeListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // No up event reached the removed listener.
         assertEquals(0, myListener.size());
    }

    /**
     * Removing a listener that was never added must not throw, and must not affect the listener
     * that is registered.
     */
    public void testRemoveListenerAfterAddListenerDiffAndBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerDiffAndBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try {
            // myListener2 was never registered with this manager.
            manager.removeListener(myListener2);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(50);

         // The registered listener still gets its single up event.
         assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * A listener added while already connected is not told the current state. Once removed, it is
     * not told about the disconnect either.
     */
    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDisconnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

         MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
                "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDisconnect", connImpl);

         List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

         try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

         assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Added after the connection is up, so no up event is expected for it.
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            manager.removeListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

         try {
            // Like shutdown, disconnect leaves the manager out of recovery with the host cleared.
            // The state is asserted right after the call returns.
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }

         assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

         sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

         // Neither the earlier connect nor the disconnect reached this listener.
         assertEquals(0, myListener.size());
    }
}

// End of Class ConnectionManagerTest.
