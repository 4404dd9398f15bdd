package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import junit.framework.TestCase;

/**
 * Each test builds its own ConnectionManager, named after the test, so no state carries over from
 * one test to the next.
 */
public class ConnectionManagerTest extends TestCase {

    private class MySendHeartBeat implements ISendHeartBeat {
        /**
         * Only a positive value turns the limit on; -1 and 0 both mean every send succeeds.
         */
        private int maxSuccessfulSend = -1;   // Max number of successful sends before we throw exception.
        private int count = 0;

        public MySendHeartBeat() {
        }

        @Override
        public String toString() {
            // testToStringSetValues expects exactly "MySendHeartBeat{}" inside the manager dump,
            // so a change here must be matched there.
            String result = "MySendHeartBeat{";
            result += "}";

            return result;
        }

        /**
         * Takes effect on the next send. The count is not reset, so sends already made count
         * against the new limit.
         */
        public void setMaxSuccessfulSend(int maxSuccessfulSend) {
            this.maxSuccessfulSend = maxSuccessfulSend;
        }

        public int getCount() {
            return count;
        }

        /**
         * Clears the count but leaves the limit as it is.
         */
        public void resetCount() {
            this.count = 0;
        }

        @Override
        public void sendHeartBeat() throws SplkConnectException {
            // With the limit at 3, sends one to three succeed and raise the count to 3; the fourth
            // and every later send throw and leave the count at 3.
            if(maxSuccessfulSend > 0) {
                if(count >= maxSuccessfulSend) {
                    SplkConnectException e = new SplkConnectException("Reach max successful send");
                    throw e;
                }
            }

            // This runs only after the limit check, so the count equals successful sends, not
            // attempts.
            count++;
        }
    }

    /**
     * Records every status change the manager reports, in arrival order, so a test can read them
     * back one at a time.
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
         * Holds at most 100 events. offer returns false when the queue is full, so later changes
         * are dropped rather than blocking the notifying thread.
         */
        private Queue<Status> events = new ArrayBlockingQueue<Status>(100);

        public MyConnectionStatusListener() {
        }

        @Override
        public String toString() {
            String result = "MyConnectionStatusListener{";
            result += "}";

            return result;
        }

        /**
         * Removes and returns the oldest event, or null when nothing is queued.
         */
        public Status front() {
            Status result = null;

            // The size check and the poll share the lock with statusChanged, so no event can be
            // added or taken between them.
            synchronized (events) {
                if(events.size() > 0) {
                    result = events.poll();
                }
            }

            return result;
        }

        /**
         * The result is a snapshot; events may arrive as soon as the lock is released.
         */
        public int size(){
            int result = 0;

            synchronized (events) {
                result = events.size();
            }

            return result;
        }

        @Override
        public void statusChanged(Boolean isUp, String host) {
            synchronized (events) {
                events.offer(new Status(isUp, host));
            }
        }
    }

    public void testIsTryAllServicesDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsTryAllServicesDefault", connImpl);
        // The cast selects assertEquals(boolean, boolean), so the flag is compared as a primitive.
        assertEquals(false, (boolean) mgr.isTryAllServices());
    }

    /**
     * shutdown must not fail and must not change this flag.
     */
    public void testIsTryAllServicesDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsTryAllServicesDefaultAfterShutdown", connImpl);

        mgr.shutdown();
        assertEquals(false, (boolean) mgr.isTryAllServices());
    }

    public void testSetTryAllServicesTrueDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueDefault", connImpl);

        mgr.setTryAllServices(true);
        assertEquals(true, (boolean) mgr.isTryAllServices());
    }

    public void testSetTryAllServicesTrueTrueThenFalse() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueTrueThenFalse", connImpl);

        mgr.setTryAllServices(true);
        assertEquals(true, (boolean) mgr.isTryAllServices());

        mgr.setTryAllServices(false);
        assertEquals(false, (boolean) mgr.isTryAllServices());
    }

    /**
     * Setters keep working after shutdown, and the values set are read back unchanged.
     */
    public void testSetTryAllServicesTrueTrueThenFalseAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetTryAllServicesTrueTrueThenFalseAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setTryAllServices(true);
        assertEquals(true, (boolean) mgr.isTryAllServices());

        mgr.setTryAllServices(false);
        assertEquals(false, (boolean) mgr.isTryAllServices());
    }

    public void testIsKeepConnectionAlive() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsKeepConnectionAlive", connImpl);

        assertEquals(false, (boolean) mgr.isKeepConnectionAlive());
    }

    public void testIsKeepConnectionAliveAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testIsKeepConnectionAliveAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals(false, (boolean) mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueDefault", connImpl);

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, (boolean) mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueThanFalse() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueThanFalse", connImpl);

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, (boolean) mgr.isKeepConnectionAlive());

        mgr.setKeepConnectionAlive(false);
        assertEquals(false, (boolean) mgr.isKeepConnectionAlive());
    }

    public void testSetKeepConnectionAliveTrueDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetKeepConnectionAliveTrueDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setKeepConnectionAlive(true);
        assertEquals(true, (boolean) mgr.isKeepConnectionAlive());
    }

    /**
     * A new manager reports 0 until setLastOperationTime is first called. The connect tests below
     * expect 0 after every failed connect.
     */
    public void testGetLastOperationTimeDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetLastOperationTimeDefault", connImpl);

        assertEquals(0L, mgr.getLastOperationTime());
    }

    public void testGetLastOperationTimeDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetLastOperationTimeDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals(0L, mgr.getLastOperationTime());
    }

    public void testSetLastOperationTimeOnce() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeOnce", connImpl);

        mgr.setLastOperationTime();
        assertTrue(0L < mgr.getLastOperationTime());
    }

    public void testSetLastOperationTimeTwice() throws Exception {
        // Skipped unless functional tests are enabled, because it sleeps and depends on the wall
        // clock.
        if(!SetupTestEnvironment.isDoFunctionalTest()) return;

        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeTwice", connImpl);

        mgr.setLastOperationTime();
        long first = mgr.getLastOperationTime();
        assertTrue(0L < first);

        // The pause makes the second timestamp strictly later. Without it both calls can land on
        // the same clock tick and first < second fails.
        sleepForPeriod(20);

        mgr.setLastOperationTime();
        long second = mgr.getLastOperationTime();
        assertTrue(0L < second);

        assertTrue(first < second);
    }

    public void testSetLastOperationTimeOnceAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testSetLastOperationTimeOnceAfterShutdown", connImpl);
        mgr.shutdown();

        mgr.setLastOperationTime();
        assertTrue(0L < mgr.getLastOperationTime());
    }

    /**
     * The expected value before any connection is the empty string, not null.
     */
    public void testGetHostDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetHostDefault", connImpl);

        assertEquals("", mgr.getHost());
    }

    public void testGetHostDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testGetHostDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        assertEquals("", mgr.getHost());
    }

    /**
     * Pins the exact field order, separators and defaults of ConnectionManager.toString: heartbeat
     * off at 30000, recovery on at 15000, and a ZeroStartConnectionPolicy. Changing any default or
     * the field order means updating this string.
     */
    public void testToStringDefault() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringDefault", connImpl);

        String expectedResult = "ConnectionManager{name='testToStringDefault'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=null";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=false";
        expectedResult += ","; expectedResult += "heartBeatInterval=30000";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=true";
        expectedResult += ","; expectedResult += "recoveryInterval=15000";

        // A fresh policy reports -1 for both indices.
        String policyDump = "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=false";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=false";

        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=0";
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * Every settable field gets a non-default value, so a field missing from toString, or printed
     * from the wrong member, shows up as a mismatch.
     */
    public void testToStringSetValues() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringSetValues", connImpl);

        ISendHeartBeat sender = new MySendHeartBeat();
        mgr.setHeartBeatSender(sender);
        mgr.setHeartBeatEnabled(true);
        mgr.setHeartBeatInterval(10);
        mgr.setRecoveryEnabled(false);
        mgr.setRecoveryInterval(11);

        IConnectionPolicy policy = new LastPlusOneConnectionPolicy();

        // These are set before the policy is handed over; the dump expects 2 and 7, so the manager
        // must print the policy it was given, not a default one.
        policy.setIndexOfConnectionInfoInLastAttempt(2);
        policy.setIndexOfConnectionInfoInLastSuccessful(7);
        mgr.setConnectionPolicy(policy);

        mgr.setTryAllServices(true);
        mgr.setKeepConnectionAlive(true);
        mgr.setLastOperationTime();
        // The time comes from the clock, so it is read back and put into the expected string
        // instead of being predicted.
        long lastTime = mgr.getLastOperationTime();

        String expectedResult = "ConnectionManager{name='testToStringSetValues'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=MySendHeartBeat{}";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=true";
        expectedResult += ","; expectedResult += "heartBeatInterval=10";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=false";
        expectedResult += ","; expectedResult += "recoveryInterval=11";

        String policyDump = "LastPlusOneConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=2,indexOfLastSuccessful=7}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=true";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=true";

        // Only configuration changed and connect was never called, so the state flags stay at
        // their defaults.
        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=";expectedResult += Long.toString(lastTime);
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * shutdown must leave every default in place, so this dump matches testToStringDefault apart
     * from the name.
     */
    public void testToStringDefaultAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testToStringDefaultAfterShutdown", connImpl);
        mgr.shutdown();

        String expectedResult = "ConnectionManager{name='testToStringDefaultAfterShutdown'";
        expectedResult += ","; expectedResult += "connImpl=MyConnectionImplementer{}";
        expectedResult += ","; expectedResult += "heartBeatSender=null";
        expectedResult += ","; expectedResult += "isHeartBeatEnabledFlag=false";
        expectedResult += ","; expectedResult += "heartBeatInterval=30000";
        expectedResult += ","; expectedResult += "isRecoveryEnabledFlag=true";
        expectedResult += ","; expectedResult += "recoveryInterval=15000";

        String policyDump = "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}";
        expectedResult += ","; expectedResult += "connectionPolicy=" + policyDump;

        expectedResult += ","; expectedResult += "isTryAllServicesFlag=false";
        expectedResult += ","; expectedResult += "isKeepConnectionAliveFlag=false";

        expectedResult += ","; expectedResult += "isConnectedFlag=false";
        expectedResult += ","; expectedResult += "isInRecoveryFlag=false";
        expectedResult += ","; expectedResult += "isWantToBeConnectedFlag=false";

        expectedResult += ","; expectedResult += "lastOperationTime=0";
        expectedResult += ","; expectedResult += "currentHost=''";
        expectedResult += "}";

        assertEquals(expectedResult, mgr.toString());
    }

    /**
     * A null listener is rejected with SplkIllegalArgumentException.
     */
    public void testAddListenerNullListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerNullListener", connImpl);
        IConnectionStatusListener listener = null;

        try {
            mgr.addListener(listener);
            fail("addListener(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // correct path
        }
    }

    public void testAddListenerValidListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerValidListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testAddListenerDifferentListeners() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerDifferentListeners", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 1) throw SplkIllegalArgumentException");
        }

        IConnectionStatusListener listener2 = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 2) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Adding the same listener twice must not throw. Whether it is then notified twice is not
     * checked here.
     */
    public void testAddListenerSameListenerTwice() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerSameListenerTwice", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) 2nd time throw SplkIllegalArgumentException");
        }
    }

    public void testAddListenerValidListenerAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testAddListenerValidListenerAfterShutdown", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        mgr.shutdown();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerNullListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerNullListener", connImpl);
        IConnectionStatusListener listener = null;

        try {
            mgr.removeListener(listener);
            fail("removeListener(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // correct path
        }
    }

    /**
     * Removing a listener that was never added must not throw.
     */
    public void testRemoveListenerValidNotAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidNotAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerValidAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * A second removal of the same listener must not throw either.
     */
    public void testRemoveListenerTwiceValidAddedListener() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerTwiceValidAddedListener", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) 2nd time throw SplkIllegalArgumentException");
        }
    }

    public void testRemoveListenerAdd2ListenersRemove1() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerAdd2ListenersRemove1", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 1) throw SplkIllegalArgumentException");
        }

        IConnectionStatusListener listener2 = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener2);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid 2) throw SplkIllegalArgumentException");
        }

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid 1) throw SplkIllegalArgumentException");
        }
    }

    /**
     * Removing a listener still works after shutdown.
     */
    public void testRemoveListenerValidAddedListenerAfterShutdown() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testRemoveListenerValidAddedListenerAfterShutdown", connImpl);
        IConnectionStatusListener listener = new MyConnectionStatusListener();

        try {
            mgr.addListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("addListener(valid) throw SplkIllegalArgumentException");
        }

        mgr.shutdown();

        try {
            mgr.removeListener(listener);
        } catch (SplkIllegalArgumentException e) {
            fail("removeListener(valid) throw SplkIllegalArgumentException");
        }
    }

    /**
     * With no hosts configured, connect fails with SplkObjectNotFoundException rather than
     * SplkConnectException.
     */
    public void testConnectNoServices() throws Exception {
        IConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnectNoServices", connImpl);

        try {
            mgr.connect();
            fail("connect() no services did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // correct path
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        // With no hosts there is nothing to retry, so the manager must not enter recovery.
        assertEquals(false, mgr.isInRecovery());

        // connected host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * One configured host that connect cannot reach; the expected exception and recovery state
     * differ from the no-host case.
     */
    public void testConnect1InvalidServices() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect1InvalidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        connImpl.setHosts(hosts);

        try {
            mgr.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        // A failed attempt against configured hosts puts the manager into recovery, unlike the
        // no-host case.
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * Every configured host fails, so connect still ends in SplkConnectException and no host is
     * recorded.
     */
    public void testConnect2InvalidServices() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect2InvalidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        hosts.add("me");
        connImpl.setHosts(hosts);

        try {
            mgr.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

    /**
     * The recovery interval is cut to 10 so a short sleep can outlast it.
     */
    public void testConnect2InvalidServicesEvenAfterRecoveryTime() throws Exception {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager mgr = new ConnectionManager("testConnect2InvalidServicesEvenAfterRecoveryTime", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("junk");
        hosts.add("me");
        connImpl.setHosts(hosts);
        mgr.setRecoveryInterval(10);

        try {
            mgr.connect();
            fail("connect() 2 invalid service did not throw SplkConnectException");
        } catch (SplkConnectException e) {
            // correct path for connect()
        }

        // connection state
        assertEquals(false, mgr.isConnected());
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());

        sleepForPeriod(15); // wait past the recovery interval

        // connection state
        assertEquals(false, mgr.isConnected());
        // The hosts are still unreachable after the interval, so the manager must remain
        // disconnected and in recovery.
        assertEquals(true, mgr.isInRecovery());

        // connection host
        assertEquals("", mgr.getHost());

        // last operation time
        assertEquals(0L, mgr.getLastOperationTime());
    }

}
