package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import junit.framework.TestCase;

public class ConnectionManagerTest extends TestCase {

    /**
     * Queues each status change so a test can count events and check their order after the
     * notifications have had time to arrive.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener {
        /**
         * One recorded notification. The constructor always replaces host, so the "" initializer
         * is never seen through getHost().
         */
        public class Status {
            public boolean isUpFlag;
            public String host = "";

            public Status(boolean isUp, String host) {
                this.isUpFlag = isUp;
                this.host = host;
            }

            public boolean isUp(){ return this.isUpFlag; }

            public String getHost() { return this.host; }
        }

        /**
         * Bounded to 100 events. offer() returns false once the queue is full, so any event past
         * the hundredth is dropped without an error and size() stays at 100. FIFO order lets a
         * test read a down event before the up event that followed it.
         */
        private Queue<Status> events = new ArrayBlockingQueue<Status>(100);

        public MyConnectionStatusListener() {
        }

        @Override
        public String toString() {
            return "MyConnectionStatusListener{" +
                    '}';
        }

        /**
         * Removes and returns the oldest event, or null when none is queued. Each call consumes an
         * event, so tests must read events in the order they were fired, and later size() checks
         * count only what is left. The lock makes the size check and the poll one step against a
         * concurrent statusChanged().
         */
        public Status front() {
            synchronized (events) {
                Status result = null;
                if (events.size() > 0)
                    result = events.poll();
                return result;
            }
        }

        public int size() {
            synchronized (events) {
                return events.size();
            }
        }

        /**
         * Records every status change, up or down, with the host it names. The Boolean is unboxed
         * into Status, so a null isUp throws NullPointerException here and no event is queued. It
         * locks the same queue as front() and size().
         */
        @Override
        public void statusChanged(Boolean isUp, String host) {
            synchronized (events) {
                events.offer(new Status(isUp, host));
            }
        }
    }

    /**
     * This test verifies that a call to ConnectionManager::addListener()
     * on a newly constructed connection manager that has not been connected
     * succeeds, and that a following disconnect fires no event.
     */
    public void testAddListenerBeforeDisconnectWhenNotConnected() throws Exception {
        // With functional tests turned off, the test returns at once and passes without checking
        // anything.
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDisconnectWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        // Only "server1" is set to accept a connection. Tests that skip this call make connect()
        // fail.
        connImpl.setSuccessfulConnectHost("server1");

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() non connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // A manager that was never connected reports no host and an operation time of 0, even
        // after disconnect().
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // This waits before asserting that no event arrived, so a late notification would still be
        // counted.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // disconnect() on a manager that was never connected fires no event.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that adding a connection listener to
     * a newly constructed connection works, and triggers a fire
     * message when the connection is disconnected.
     */
    public void testAddListenerBeforeDisconnectWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDisconnectWhenConnected", connImpl);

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
        // This waits for the connection to come up before its state is checked.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect records a nonzero operation time.
        assertTrue(0 < manager.getLastOperationTime());

        // The event count is checked only after a further wait, so the up event has had time to
        // reach the listener.
        sleepForPeriod(50);   // let the listener receive the event

        // Exactly one event, the up from connect(). Reading it with front() empties the queue, so
        // the next count covers only the disconnect.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // After disconnect the host reads "" but the last operation time stays above 0. Only a
        // manager that was never connected reports 0.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the event

        // The earlier up event was consumed by front(), so this single event is the down from
        // disconnect().
        assertEquals(1, myListener.size());
        status = myListener.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        // The down event still names "server1" even though getHost() already returns "".
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that adding a connection listener to
     * a connection manager after a disconnect works as expected, and
     * that the listener receives no event.
     */
    public void testAddListenerAfterDisconnectWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDisconnectWhenNotConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() non connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // An early disconnect() leaves the initial state untouched.
        assertEquals(0, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The listener is added after the disconnect, and no earlier state change is replayed to
        // it.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that adding a connection listener to
     * a connection manager after a disconnect works as expected.
     */
    public void testAddListenerAfterDisconnectWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDisconnectWhenConnected", connImpl);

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

        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() connected throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The operation time stays above 0 after the disconnect, unlike a manager that was never
        // connected.
        assertTrue(0 < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The earlier up and down events are not replayed to a listener added after them.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a connection manager
     * that was never connected changes nothing and fires no event to a
     * listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenNotConnected", connImpl);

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

        // we are not started, timing loop should not be active
        manager.doRecovery(true);

        // doRecovery(true) on a manager that was never connected leaves every value at its initial
        // state.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a connected manager
     * runs a single recovery cycle, firing a down and then an up event
     * to a listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenConnected", connImpl);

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

        sleepForPeriod(50);   // let the listener receive the event

        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // The manager is connected again after one minimum wait, so both the down and the up must
        // happen within that wait.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        sleepForPeriod(50);   // let the listener receive the events

        // Two events in firing order, down first and then up; front() returns the oldest first.
        assertEquals(2, myListener.size());
        status = myListener.front();   ///< for the down action from the doRecovery()
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
        status = myListener.front();   ///< for the up action from the doRecovery()
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that doRecovery(false) on a connection manager
     * that was never connected changes nothing and fires no event to a
     * listener added before.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenNotConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenNotConnected", connImpl);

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

        // we are not started, timing loop should not be active
        manager.doRecovery(false);

        // doRecovery(false) on a manager that was never connected also leaves every value at its
        // initial state.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(false) on a connected manager
     * leaves it connected and fires no further event to a listener
     * added before.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenConnected", connImpl);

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

        sleepForPeriod(50);   // let the listener receive the event

        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());

        manager.doRecovery(false);

        // Unlike doRecovery(true), doRecovery(false) on a connected manager neither reconnects nor
        // fires events.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // The up event was already consumed by front(), so any count here comes from
        // doRecovery(false) alone.
        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that doRecovery(true) on a manager that is in
     * recovery after a failed connect keeps it in recovery and fires no
     * event to a listener added before.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        // No successful host is set, so connect() must fail and leave the manager in recovery.
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try {
            manager.connect();
            // fail() throws an AssertionFailedError, not a SplkConnectException, so the empty
            // catch below does not swallow it. Only the expected connect failure is swallowed.
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // After the failed connect there is no host and the time is still 0. No event fires
        // because the manager was never up.
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // doRecovery(true) while the manager is in recovery and was never up fires no down event
        // and does not leave recovery.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());
    }

    /**
     * This test validates that a manager in recovery after a failed connect
     * stays in recovery after doRecovery(true), and recovers with a single
     * up event once the host becomes reachable.
     */
    public void testAddListenerBeforeDoRecoveryTrueWhenInvalidConnectedThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryTrueWhenInvalidConnectedThenRecover", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Shortened before connect() so the recovery loop retries soon after the host becomes
        // valid. The later wait of 50 spans two intervals of 25.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertEquals(0, myListener.size());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        // The forced recovery does not end recovery while no host accepts a connection.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());

        // No new connect() call is made; the recovery loop that is already running has to pick up
        // the valid host on a later attempt.
        connImpl.setSuccessfulConnectHost("server1");   // now its a valid connection
        sleepForPeriod(50);   ///< for the recover

        // should be out of recovery mode now...
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Only an up event arrives. The manager was never up before, so recovery fires no down.
        assertEquals(1, myListener.size());   ///< the rec up message
        MyConnectionStatusListener.Status status = myListener.front();   ///< for the up action from the recovery
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that a manager in recovery after a failed connect
     * stays in recovery after doRecovery(false), and recovers with a single
     * up event once the host becomes reachable.
     */
    public void testAddListenerBeforeDoRecoveryFalseWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeDoRecoveryFalseWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Shortened before connect() so the recovery loop retries within the connect wait after
        // the host becomes valid.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // This waits before asserting that the failed connect fired nothing.
        sleepForPeriod(50);   // give the listener time to receive any event

        assertEquals(0, myListener.size());

        manager.doRecovery(false);

        sleepForPeriod(50);

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        // The manager stays in recovery while no host accepts a connection.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        assertEquals(0, myListener.size());

        connImpl.setSuccessfulConnectHost("server1");   // now its a valid connection
        // The longer connect wait is used here, not 50, to give the recovery loop time to reach
        // the now valid host.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300")); ///< for the recover

        // should be out of recovery mode now...
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Only an up event arrives, with no down before it, since the manager was never up.
        assertEquals(1, myListener.size());   ///< the rec up message
        MyConnectionStatusListener.Status status = myListener.front();   ///< for the up action from the recovery
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    /**
     * This test validates that a listener added to a connection manager
     * that is still in recovery receives no event.
     */
    public void testAddListenerAfterDoRecoveryTrueWhenInvalidConnected() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testAddListenerAfterDoRecoveryTrueWhenInvalidConnected", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // No listener is attached yet, so any events from the failed connect and the forced
        // recovery are lost to the test.
        manager.setRecoveryInterval(25);   ///< override the recover interval

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
        }
        // the failed connect leaves the manager in recovery mode
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // force a die condition to disconnect and then start the recovery thread again...
        manager.doRecovery(true);

        // Gives the restarted recovery loop time to start before its state is checked.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));   ///< for the recover start-up

        // should still be in recovery mode...
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();

        try {
            manager.addListener(myListener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // still in recovery, so no event is expected
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // The listener joins while the manager is still in recovery, so it receives neither
        // earlier events nor any new one.
        assertEquals(0, myListener.size());
    }
}
