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
 * Functional tests for ConnectionManager that check which registered status listeners get notified
 * after a removeListener call. Each test builds its own manager over a MyConnectionImplementer
 * with the single host "server1", so no state is shared between tests.
 */
public class ConnectionManagerTest
    extends TestCase
{

    /**
     * Records every statusChanged call in arrival order so a test can count notifications and then
     * read them back oldest first.
     */
    private class MyConnectionStatusListener
        implements IConnectionStatusListener
    {

        /**
         * One recorded notification. The host is the one passed with the event, which can differ
         * from what the manager reports by the time the test reads it.
         */
        public class Status
        {
            public boolean isUpFlag;
            /**
             * The constructor always overwrites this, so the empty default is never seen on a
             * constructed Status.
             */
            public String host = "";

            /**
             * isUp is a primitive here, so a null Boolean passed to statusChanged fails when it is
             * unboxed on the way in.
             */
            public Status(boolean isUp, String host)
            {
                this.isUpFlag = isUp;
                this.host = host;
            }

            public boolean isUp()
            {
                return isUpFlag;
            }

            public String getHost()
            {
                return host;
            }
        }

        private Queue<Status> events;

        public MyConnectionStatusListener()
        {
            // Bounded at 100 entries. offer() on a full ArrayBlockingQueue returns false instead
            // of blocking, so events beyond 100 are silently dropped rather than stalling the
            // manager's notifying thread.
            events = new ArrayBlockingQueue<Status>(100);
        }

        @Override
        public String toString()
        {
            return "MyConnectionStatusListener{"
                + "}";
        }

        /**
         * Removes and returns the oldest event, or null when none is queued. Repeated calls walk
         * through the events in the order they were delivered, and a later size() counts only what
         * has not been taken yet.
         */
        public Status front()
        {
            Status result = null;
            // The size check and the poll run under one lock so that a concurrent statusChanged
            // cannot change the queue between them.
            synchronized (events)
            {
                if (0 < events.size())
                {
                    result = events.poll();
                }
            }
            return result;
        }

        public int size()
        {
            int size = 0;
            synchronized (events)
            {
                size = events.size();
            }
            return size;
        }

        @Override
        public void statusChanged(Boolean isUp, String host)
        {
            // This can be called from the manager's thread while the test thread reads, so it
            // takes the same lock as front() and size().
            synchronized (events)
            {
                events.offer(new Status(isUp, host));
            }
        }
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDisconnect()
        throws Exception
    {
        // Functional tests pass without running anything unless the test environment enables them.
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDisconnect",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // Connecting is not checked straight away; the test waits for the environment-configured
        // connect period before asserting state.
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // The host reads as empty once disconnected, but the last operation time stays set from
        // earlier work.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        // Waits before counting so that notifications sent from the disconnect have time to be
        // recorded.
        sleepForPeriod(50);
        // The removed listener must get nothing, while the listener that stayed registered gets
        // exactly one event.
        assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        // The down event carries the host that was connected before the disconnect ("server1"),
        // even though getHost() now returns "".
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListener1TwiceAfterAddListener2AndAfterConnectBeforeDisconnect()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1TwiceAfterAddListener2AndAfterConnectBeforeDisconnect",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            // Removing a listener that is no longer registered must not throw. A second removal is
            // accepted quietly, and the remaining listener still sees exactly one event.
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        try
        {
            manager.disconnect();
        }
        catch (SplkConnectException e)
        {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(50);
        assertEquals(0, myListener.size());
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryTrue()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryTrue",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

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
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Recovery that is forced while connected reconnects to the same host. Even with no
        // listeners left, the manager must end up connected and out of recovery.
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryTrue()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryTrue",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
        // A forced recovery produces two events for a still-registered listener: first down, then
        // up. Both carry "server1", and the removed listener gets neither.
        assertEquals(2, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());

        status = myListener2.front();
        assertTrue(null != status);
        assertTrue(status.isUp());
        assertEquals("server1", status.getHost());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryFalse()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeDoRecoveryFalse",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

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
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // Here doRecovery(false) is checked with no wait at all. While connected it leaves the
        // state unchanged.
        manager.doRecovery(false);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryFalse()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeDoRecoveryFalse",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }
        // With false, even the remaining listener gets no events. The short minimum wait gives any
        // unexpected notification a chance to arrive before the count.
        manager.doRecovery(false);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.minimum.wait", "40"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
        assertEquals(0, myListener2.size());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBecomeInvalidServiceDoRecoveryTrueThenRecover()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBecomeInvalidServiceDoRecoveryTrueThenRecover",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // A 20 ms retry interval lets several reconnect attempts fall inside the 50 ms sleep
        // further down.
        manager.setRecoveryInterval(20);
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        // An empty successful host makes every connect attempt fail, so the forced recovery below
        // cannot complete and the manager stays in recovery.
        connImpl.setSuccessfulConnectHost("");
        manager.doRecovery(true);
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        // While recovery keeps failing, the manager is disconnected, still in recovery and reports
        // no host.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        // The listener, still registered at this point, gets exactly one down event for "server1".
        // No further events arrive while attempts keep failing.
        assertEquals(1, myListener.size());
        // Taking the event here leaves the queue empty, so the later size check counts only events
        // delivered after the removal.
        MyConnectionStatusListener.Status status = myListener.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Lets the next retry succeed. The listener was removed before this, so it must not get
        // the up event when recovery finishes.
        connImpl.setSuccessfulConnectHost("server1");
        sleepForPeriod(50);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        assertEquals(0, myListener.size());
    }

    public void testRemoveListenerAfterAddListenerAndAfterConnectBeforeShutdown()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListenerAfterAddListenerAndAfterConnectBeforeShutdown",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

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
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Makes any connect attempt fail from here on, so shutdown is checked without a reconnect
        // being possible.
        connImpl.setSuccessfulConnectHost("");
        // Unlike a failed recovery, shutdown leaves the manager out of recovery as well as
        // disconnected. These states are asserted at once, without waiting.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.minimum.wait", "40"));
        // The removed listener gets nothing from the shutdown.
        assertEquals(0, myListener.size());
    }

    public void testRemoveListener1AfterAddListener2AndAfterConnectBeforeShutdown()
        throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager(
            "testRemoveListener1AfterAddListener2AndAfterConnectBeforeShutdown",
            connImpl
        );
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());

        MyConnectionStatusListener myListener = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }
        MyConnectionStatusListener myListener2 = new MyConnectionStatusListener();
        try
        {
            manager.addListener(myListener2);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("addListener(valid listener) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.removeListener(myListener);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("removeListener(valid listener) throw SplkIllegalArgumentException");
        }

        // Shutdown is called while "server1" is still the successful host.
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0l < manager.getLastOperationTime());
        sleepForPeriod(SetupTestEnvironment
            .getTimeout("conn.manager.connect.wait", "300"));
        assertEquals(0, myListener.size());
        // Only the listener that stayed registered gets an event: a single down event for the host
        // that was connected before shutdown.
        assertEquals(1, myListener2.size());

        MyConnectionStatusListener.Status status = myListener2.front();
        assertTrue(null != status);
        assertFalse(status.isUp());
        assertEquals("server1", status.getHost());
    }
}
