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
 * Tests ConnectionManager against MyConnectionImplementer, whose setHosts and
 * setSuccessfulConnectHost decide which connect attempts succeed. Tests that first check
 * isDoFunctionalTest return at once and pass without asserting anything when functional tests are
 * turned off. Only the shutdown tests that never call connect always run.
 */
public class ConnectionManagerTest extends TestCase
{
    /**
     * Records every statusChanged call in arrival order, so a test can count notifications and
     * inspect the oldest one.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener
    {
        /**
         * Snapshot of one notification: the up or down flag and the host it reported.
         */
        public class Status
        {
            public boolean isUpFlag = false;
            public String  host = "";

            public Status(
                final boolean isUp,
                final String  host)
            {
                this.isUpFlag = isUp;
                this.host = host;
            }

            public boolean isUp()
            {
                return this.isUpFlag;
            }

            public String getHost()
            {
                return this.host;
            }
        }

        /**
         * Holds at most 100 events. When the queue is full, offer returns false and the event is
         * dropped without any error, so size never exceeds 100.
         */
        private Queue<Status> events = new ArrayBlockingQueue<Status>(100);

        public MyConnectionStatusListener()
        {
        }

        public String toString()
        {
            return "MyConnectionStatusListener{}";
        }

        /**
         * Removes and returns the oldest recorded event, or returns null when none is queued.
         */
        public Status front()
        {
            // The lock makes the size check and the poll one atomic step with respect to
            // statusChanged, which may run on a thread other than the test's.
            synchronized (this.events)
            {
                Status result = null;
                if (this.events.size() > 0)
                {
                    result = this.events.poll();
                }

                return result;
            }
        }

        public int size()
        {
            synchronized (this.events)
            {
                return this.events.size();
            }
        }

        @Override
        public void statusChanged(
            final Boolean isUp,
            final String  host)
        {
            synchronized (this.events)
            {
                // Boolean is auto-unboxed into the boolean constructor parameter, so a null isUp
                // would throw NullPointerException here instead of being recorded.
                this.events.offer(new Status(isUp, host));
            }
        }
    }

    public void testDoRecoveryDiffConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testDoRecoveryDiffConn1ValidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // Connect state is only asserted after waiting for the period named
        // conn.manager.connect.wait, with "300" passed as its fallback value.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect sets a positive last operation time. A manager that never connected
        // keeps 0.
        assertTrue(0L < manager.getLastOperationTime());

        // Keep the live connection so the test can check afterwards that recovery did not replace
        // it.
        Object origConn = connImpl.internalGetConnection();
        Object conn     = new Object();
        // This object is not the manager's current connection, so recovery for it is expected to
        // be ignored.
        manager.doRecovery(conn);
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
        // The connection must be the same as before, which shows that a recovery request for an
        // unrelated connection leaves a healthy link untouched.
        assertTrue(origConn.equals(connImpl.internalGetConnection()));
    }

    public void testDoRecoveryNullConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testDoRecoveryNullConn1ValidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        Object origConn = connImpl.internalGetConnection();
        // A null connection must be ignored in the same way as an unrelated one.
        Object conn     = null;
        manager.doRecovery(conn);
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
        assertTrue(origConn.equals(connImpl.internalGetConnection()));
    }

    public void testShutdownNoServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdownNoServices", connImpl);

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // A manager with no host reports an empty string, not null.
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1InvalidServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1InvalidServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1ValidServices() throws Exception
    {
        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1ValidServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1InvalidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1InvalidServicesAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        try
        {
            manager.connect();
            // Reaching fail means connect returned normally. The expected SplkConnectException is
            // swallowed by the empty catch below.
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        // A failed connect leaves the manager in recovery rather than simply disconnected.
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        // Shutdown must also end recovery mode, not only an open connection.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());
    }

    public void testShutdown1ConnectedServicest() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1ConnectedServicest", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // After shutdown the host is cleared, but the last operation time keeps its positive value
        // from the earlier connect.
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdownTwiceAfter1ConnectedServices() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdownTwiceAfter1ConnectedServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A second shutdown must leave exactly the same state as the first one.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DisconnectedServices() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DisconnectedServices", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        try
        {
            // An explicit disconnect clears the host but does not start recovery.
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DoRecoveryTrueService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DoRecoveryTrueService", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // With no successful host configured, every later reconnect attempt fails.
        connImpl.setSuccessfulConnectHost("");
        // doRecovery(true) drops the connection and enters recovery. The state is asserted without
        // a sleep, so the switch must already be visible when the call returns.
        manager.doRecovery(true);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testShutdown1DoRecoveryFalseService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testShutdown1DoRecoveryFalseService", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");
        // doRecovery(false) must leave a working connection alone, even though a reconnect would
        // now fail.
        manager.doRecovery(false);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());
    }

    public void testAddListenerBeforeConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // Extra 50 wait so the listener notification, which may arrive after the connected state
        // is visible, is queued before it is counted.
        this.sleepForPeriod(50);
        // One successful connect yields exactly one up event carrying the connected host.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testAddListenerAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // when / then
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Waits for the period named conn.manager.minimum.wait, with "40" passed as its fallback
        // value.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // A listener added after the connect gets no replay of the current state.
        assertEquals(0, myListener.size());
    }

    public void testAddListenerBeforeInvalidConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeInvalidConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // A failed connect produces no down event, so the listener stays empty.
        assertEquals(0, myListener.size());
    }

    public void testAddListenerAfterInvalidConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterInvalidConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertEquals(0, myListener.size());
    }

    public void testAddListenerBeforeInvalidConnectThatRecover() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerBeforeInvalidConnectThatRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // A recovery interval of 20, below the default minimum wait of 40, lets background retries
        // run several times during the waits that follow.
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // While every retry keeps failing, still no event is sent.
        assertEquals(0, myListener.size());

        // The next background retry now succeeds. No further connect call is made; recovery alone
        // must reconnect within the connect wait.
        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A recovery that succeeds sends exactly one up event, just like a direct connect.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testAddListenerAfterInvalidConnectThatRecover() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // given
        MyConnectionImplementer connImpl = new MyConnectionImplementer();

        ConnectionManager manager = new ConnectionManager("testAddListenerAfterInvalidConnectThatRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // when / then
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e)
        {
        }
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0L, manager.getLastOperationTime());

        // The listener is registered while recovery is already running.
        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        assertEquals(0, myListener.size());

        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0L < manager.getLastOperationTime());

        // A listener added during recovery still receives the up event when recovery succeeds.
        assertEquals(1, myListener.size());
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }
}
