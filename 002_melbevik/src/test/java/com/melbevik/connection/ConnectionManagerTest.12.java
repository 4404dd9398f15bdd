package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import junit.framework.TestCase;

public class ConnectionManagerTest extends TestCase {

    public void testConnect1ValidServiceHBDisabled() throws Exception {
        // Functional tests are skipped by returning early, so a disabled run passes without
        // checking anything.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBDisabled", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        // Heartbeats are never enabled here, so the limit of one send is expected not to affect
        // the connection.
        manager.setHeartBeatInterval(5);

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
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled1stHBFail() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFail", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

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
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled3rdHBFail() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFail", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        // Two heartbeats fit in each connect wait. With the default of 300 ms the interval is 150
        // ms, so three successful sends and the failing fourth fall inside the later wait of 600
        // ms.
        manager.setHeartBeatInterval(connTimeout / 2);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 2);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(3, myHB.getCount()); // send three times
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // Once the connection is lost and cannot be re-established, no heartbeat is sent, so the
        // count must not move while recovery keeps failing.
        assertEquals(3, myHB.getCount()); // count should still be 3 until recovered
    }

    public void testConnect1ValidServiceHBEnabled3rdHBFailThenRecover() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFailThenRecover", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        manager.setHeartBeatInterval(connTimeout / 2);
        manager.setHeartBeatEnabled(true);
        // The recovery interval matches the heartbeat interval, 150 ms by default, so at least one
        // reconnect attempt runs within the 300 ms wait after the host is made connectable again.
        manager.setRecoveryInterval(connTimeout / 2);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 2);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(3, myHB.getCount()); // send three times
        // recover connection
        connImpl.setSuccessfulConnectHost("server1");
        // Raising the limit above the current count of 3 lets heartbeats succeed again after
        // recovery, so the count can grow past 3.
        myHB.setMaxSuccessfulSend(30);
        sleepForPeriod(connTimeout);

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(connTimeout * 3);
        assertTrue(3 < myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(3);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(20);
        manager.setHeartBeatEnabled(true);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Asserted with no sleep, so connect() is expected to have finished connecting by the time
        // it returns.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");
        // At a 20 ms interval the fourth heartbeat fails after roughly 80 ms, well inside this
        // wait.
        sleepForPeriod(500);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }


    public void testConnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailDisconnectAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(10);
        manager.setHeartBeatEnabled(true);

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
        // expect no failure
        try {
            manager.disconnect();
        } catch (SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(20);
        assertFalse(manager.isConnected());
        // A requested disconnect is not expected to start recovery, unlike a heartbeat failure.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The heartbeat limit is 1, so at most one send can have been counted before the
        // disconnect.
        assertTrue(1 >= myHB.getCount()); // at most one heartbeat succeeds
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailShutdownAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(10);
        manager.setHeartBeatEnabled(true);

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
        // expect no failure
        manager.shutdown();
        sleepForPeriod(20);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertTrue(1 >= myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stConnectShutdownConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stConnectShutdownConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);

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
        sleepForPeriod(100);
        // expect no failure
        manager.shutdown();
        sleepForPeriod(100);
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The sender has no limit here, so at a 5 ms interval the extra 100 ms wait gives room for
        // more than one send.
        assertTrue(1 < myHB.getCount());
        // test connect again
        myHB.resetCount();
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
        sleepForPeriod(100);
        assertTrue(1 < myHB.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderBeforeConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        myHB.setMaxSuccessfulSend(1);
        MySendHeartBeat myHB2 = new MySendHeartBeat();
        manager.setHeartBeatSender(myHB);
        manager.setHeartBeatInterval(5);
        manager.setHeartBeatEnabled(true);
        // Replacing the sender before connect means myHB, the one with a limit, is never called,
        // so its count must stay 0.
        manager.setHeartBeatSender(myHB2);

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
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // The replacement sender never fails, and the connection is not re-established while it
        // stays up, so clearing the connectable host has no effect.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        sleepForPeriod(50);
        assertEquals(0, myHB.getCount());
        assertTrue(1 < myHB2.getCount());
    }

    public void testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testConnect1ValidServiceHBEnabled1stHBFailChangeHBSenderAfterConnect", connImpl);
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        MySendHeartBeat myHB = new MySendHeartBeat();
        MySendHeartBeat myHB2 = new MySendHeartBeat();
        myHB2.setMaxSuccessfulSend(1);
        manager.setHeartBeatSender(myHB);

        int connTimeout = SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300");
        // The interval is twice the connect wait, 600 ms by default. The first send succeeds and
        // the second fails, both within the 1800 ms wait below.
        manager.setHeartBeatInterval(connTimeout * 2);
        manager.setHeartBeatEnabled(true);
        manager.setHeartBeatSender(myHB2);

        try {
            manager.connect();
        } catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        sleepForPeriod(connTimeout);
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // setup to fail
        connImpl.setSuccessfulConnectHost("");

        sleepForPeriod(connTimeout * 6);
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        assertEquals(0, myHB.getCount());
        // myHB2 allows one successful send, so its count stops at exactly 1 after the failure.
        assertEquals(1, myHB2.getCount());
    }



    protected void sleepForPeriod(int sleepTime) {
        try {
            // An interrupt ends the sleep early, and the assertions that follow then run before
            // the full period has passed.
            Thread.sleep(sleepTime);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Test stub for the connection layer. It connects only to hosts listed as connectable and can
     * be set to fail on disconnect.
     */
    private class MyConnectionImplementer implements IConnectionImplementer {

        /**
         * Host currently in use.
         */
        private String currentHost;

        private List<String> hosts = new ArrayList<String>();

        /**
         * The hosts to succeed in connect
         */
        private List<String> successfulConnectHosts = new ArrayList<String>();
        private boolean isSuccessfulDisconnectFlag = true;
        /**
         * Sample connection object
         */
        private Object connection;


        /**
         * Constructor
         */
        public MyConnectionImplementer() {
        }

        /**
         * @return Returns String representation of <code>MyConnectionImplementer</code>
         */
        public String toString() {
            return "MyConnectionImplementer{" + '}';
        }

        public void setHosts(List<String> hosts) {
            // The list is stored without copying, so later changes by the caller change the hosts
            // seen here.
            this.hosts = hosts;
        }

        public void setSuccessfulConnectHost(String successfulConnectHost) {
            // Replaces the whole set of connectable hosts with this one. If the list form was used
            // before, the caller's own list is cleared.
            this.successfulConnectHosts.clear();
            this.successfulConnectHosts.add(successfulConnectHost);
        }

        public void setSuccessfulConnectHost(List<String> successfulConnectHosts) {
            // Stored without copying, so the caller's list and this stub share later changes.
            this.successfulConnectHosts = successfulConnectHosts;
        }


        public void setIsSuccessfulDisconnect(boolean successfulDisconnect) {
            this.isSuccessfulDisconnectFlag = successfulDisconnect;
        }


        /**
         * Indices run from 0 to hosts.size() - 1. Any index past the last host throws
         * SplkObjectNotFoundException. With one host, index 0 returns it and index 1 throws.
         */
        public String useServiceConnectionInfo(int index) throws SplkObjectNotFoundException {
            if (index > hosts.size() - 1) {
                SplkObjectNotFoundException e = new SplkObjectNotFoundException("Reached max.");
                throw e;
            }
            // Sets the host that establishConnection and throwIfCurrentHostIsEmpty check, so this
            // must run before a connect.
            currentHost = hosts.get(index);
            return currentHost;
        }

        public void establishConnection() throws SplkConnectException {
            throwIfCurrentHostIsEmpty();

            // The connect succeeds only when the current host is one of the hosts set through
            // setSuccessfulConnectHost. In every other case it throws.
            for (int i = 0; i < successfulConnectHosts.size(); i++) {
                if (successfulConnectHosts.get(i) == currentHost) {
                    connection = new Object();
                    return;
                }
            }
            SplkConnectException e = new SplkConnectException("Connect failed.");
            throw e;
        }

        public void disconnectConnection() throws SplkConnectException {
            // A failed disconnect leaves currentHost and connection unchanged.
            if (!isSuccessfulDisconnectFlag) {
                SplkConnectException e = new SplkConnectException("Disconnect failed.");
                throw e;
            } else {
                // Resetting to an empty host makes getHost() report no host after a disconnect and
                // makes any later establishConnection throw until a host is chosen again.
                currentHost = "";
                connection = null;
            }
        }

        public Object internalGetConnection() {
            return connection;
        }

        private void throwIfCurrentHostIsEmpty() throws SplkConnectException {
            // currentHost is null until useServiceConnectionInfo has run, so calling this before
            // then throws NullPointerException.
            if (currentHost.length() == 0) {
                SplkConnectException e = new SplkConnectException("Current host is empty.");
                throw e;
            }
        }
    }

    /**
     * Test stub that counts successful heartbeat sends and fails once a set limit is reached.
     */
    private class MySendHeartBeat implements ISendHeartBeat {
        /**
         * Indicates maximum number of successful send occurrence
         */
        private int maxSuccessfulSend = -1;
        /**
         * Number of send occurrence
         */
        private int count = 0;

        /**
         * Constructor
         */
        public MySendHeartBeat() {
        }

        /**
         * @return Returns String representation of <code>MySendHeartBeat</code>
         */
        public String toString() {
            return "MySendHeartBeat{" + '}';
        }

        public void setMaxSuccessfulSend(int maxSuccessfulSend) {
            this.maxSuccessfulSend = maxSuccessfulSend;
        }

        public int getCount() {
            return count;
        }

        public void resetCount() {
            this.count = 0;
        }

        public void sendHeartBeat() throws SplkConnectException {
            // A limit of zero or less means unlimited sends, which is the default of -1. Otherwise
            // only the first maxSuccessfulSend calls succeed and count stops there. With a limit
            // of 3, calls one to three raise count to 3, and every later call throws while count
            // stays 3.
            if (maxSuccessfulSend > 0 && count >= maxSuccessfulSend) {
                SplkConnectException e = new SplkConnectException("Reach max successful send");
                throw e;
            }
            count++;
        }
    }

    /**
     * Records every status change in arrival order so a test can read the events back one at a
     * time.
     */
    private class MyConnectionStatusListener implements IConnectionStatusListener {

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
         * The queue is bounded at 100. When it is full, offer drops the new event.
         */
        private Queue<Status> events = new ArrayBlockingQueue<Status>(100);

        public MyConnectionStatusListener() {
        }

        public String toString() {
            return "MyConnectionStatusListener{}";
        }

        /**
         * Returns and removes the oldest event, or null when none is queued.
         */
        public Status front() {
            // Locking the queue lets the size check and the poll act as one step against
            // concurrent statusChanged calls.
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


        public void statusChanged(Boolean isUp, String host) {
            synchronized (events) {
                events.offer(new Status(isUp, host));
            }
        }
    }
}
