package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Exercises ConnectionManager recovery against MyConnectionImplementer, whose "successful connect
 * host" decides which connect(host) calls succeed. Tests that need a live connection return early
 * unless functional testing is enabled. Those tests wait a configured period before asserting,
 * because connection attempts can finish after the call that starts them.
 */
public class ConnectionManagerTest extends TestCase {

    /**
     * Without a prior connect, doRecovery(true) must leave every field at its initial value: not
     * connected, not in recovery, empty host and a last operation time of 0.
     */
    public void testDoRecoveryTrue1ValidServices() throws Exception {
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServices", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // do recovery without ever having connected
        manager.doRecovery(true);
        // confirm state (unchanged)
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        // A last operation time of 0 marks a manager that has never done anything; every test that
        // connects expects a positive value from then on, even after a failed recovery or a
        // disconnect.
        assertEquals(0, manager.getLastOperationTime());
    }

    /**
     * Same as the test above with doRecovery(false): the flag makes no difference before the first
     * connect.
     */
    public void testDoRecoveryFalse1ValidServices() throws Exception {
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServices", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // do recovery without ever having connected
        manager.doRecovery(false);
        // confirm state (unchanged)
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            // Returning here makes the test pass without asserting anything when functional
            // testing is off.
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            // Connect is followed by the "conn.manager.connect.wait" period, the longer of the two
            // waits used here ("300" against "40"), so the attempt has time to complete before the
            // checks.
            manager.connect();
        }
        catch(SplkConnectException e) {
            // Only SplkConnectException becomes a failure with a message; any other exception
            // leaves through "throws Exception" and reports as a JUnit error.
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // Only the sign of the last operation time is checked, never its value, so these checks
        // hold whatever clock unit it uses.
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        // With server1 still accepting, recovery must end back on server1 and out of recovery
        // after the wait.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery
        manager.doRecovery(false);
        // confirm state (should not change)
        assertEquals(true, manager.isConnected());
        // doRecovery(false) on a live connection must change nothing, and no wait is needed to see
        // that.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectThenNoValidService", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to fail
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(false, manager.isConnected());
        // A recovery in which no host accepts leaves the manager disconnected, still in recovery
        // and with an empty host. It does not fall back to the old connection.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        // The last operation time survives the failed recovery rather than resetting to 0.
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectThenNoValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectThenNoValidService", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(false);
        // wait for any connection attempt
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state (should not change)
        assertEquals(true, manager.isConnected());
        // Although server1 now refuses, doRecovery(false) must keep the existing connection. Only
        // the short "conn.manager.minimum.wait" is used because no attempt is expected.
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidService", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        // List order matters to the policy tests: server1 is index 0 and server2 is index 1.
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // attempt to make a connection
        try {
            // The recovery interval of 10 set above lets recovery retry several times within one
            // connect wait. The second half of this test relies on that.
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(false, manager.isConnected());
        // The short wait lets these checks see recovery while every host still refuses, before
        // server2 is made to accept.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // now modify successfulConnectHost so that connect(host) for the second host will succeed
        connImpl.setSuccessfulConnectHost("server2");
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Server1 still refuses after the change, so server2 is the only host recovery can reach.
        // This result does not show where the default policy starts.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceLastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectThenNoValidServiceThen1ValidServiceLastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(false, manager.isConnected());
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // now modify successfulConnectHost so that connect(host) for the second host will succeed
        connImpl.setSuccessfulConnectHost("server2");
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state ( must be server 2 because last was server1, last plus one is server2 )
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Here server1 refuses anyway, so this ends on server2 just as the default-policy test
        // does. The next test, where every host accepts, is the one that separates the policies.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo1LastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo1LastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // Only server1 accepts for the first connect. It is swapped for the whole list before
        // recovery.
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Both hosts accept at this point, yet recovery must move to server2. The policy's start
        // index picks the host, not which host is available: last index 0, plus one, gives index
        // 1.
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo2LastPlusOneConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo2LastPlusOneConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        // Only server2 accepts, so the first connect can reach it only by moving past a refused
        // server1.
        connImpl.setSuccessfulConnectHost("server2");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start after the last used host
        manager.setConnectionPolicy(new LastPlusOneConnectionPolicy());
        // try all services so the connect reaches the second host
        manager.setTryAllServices(true);
        // attempt to make a connection
        try {
            // tryAllServices is on for this connect so it continues from server1 to server2. It is
            // switched off before recovery, so recovery makes a single attempt at the host the
            // policy picks.
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // turn off tryAllServices flag so that only one recovery attempt is tried
        manager.setTryAllServices(false);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // From server2 the next index is 1 + 1 = 2, past the end of the two-host list. Ending on
        // server1 means the index wraps to 0.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo1ZeroStartConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo1ZeroStartConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start at the first host
        manager.setConnectionPolicy(new ZeroStartConnectionPolicy());
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // ZeroStart sends recovery back to index 0, which is the host it was already on. The short
        // wait is enough because the first attempt succeeds.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue2ValidServicesAfterConnectTo2ZeroStartConnectionPolicy() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectTo2ZeroStartConnectionPolicy", connImpl);
        // set hosts, both with an "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server2");
        // set interval of retries for this test
        manager.setRecoveryInterval(10);
        // set connection policy to start at the first host
        manager.setConnectionPolicy(new ZeroStartConnectionPolicy());
        // try all services so the connect reaches the second host
        manager.setTryAllServices(true);
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 2 valid service throw SplkConnectException");
        }
        // wait for connection attempts to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // let connect(host) succeed for every host
        connImpl.setSuccessfulConnectHost(hosts);
        // turn off tryAllServices flag so that only one recovery attempt is tried
        manager.setTryAllServices(false);
        // do recovery
        manager.doRecovery(true);
        // wait for connection attempt to be done
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        // Recovery restarts at index 0 and lands on server1 even though server2 was the last host.
        // With LastPlusOne the same start gives server1 only through the wrap.
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrueAfterConnectThenDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrueAfterConnectThenDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // confirm state
        assertEquals(false, manager.isConnected());
        // Disconnect clears the connected flag and the host but keeps the last operation time.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery (which will not run because only run when "connected")
        manager.doRecovery(true);
        // confirm state
        assertEquals(false, manager.isConnected());
        // Recovery runs only on a connected manager, so after disconnect even doRecovery(true)
        // changes nothing.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalseAfterConnectThenDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalseAfterConnectThenDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 valid service throw SplkConnectException");
        }
        // confirm state
        assertEquals(false, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // do recovery (which will not run because only run when "connected")
        manager.doRecovery(false);
        // confirm state
        assertEquals(false, manager.isConnected());
        // The same holds for doRecovery(false) after a disconnect.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
        // run only when functional testing is enabled
        if(!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // create connection implementer
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        // create ConnectionManager instance
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
        // set hosts with one "valid" host
        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");
        // attempt to make a connection
        try {
            manager.connect();
        }
        catch(SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }
        // wait for connection attempt to succeed
        this.sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));
        // confirm state
        assertEquals(true, manager.isConnected());
        assertEquals(false, manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // set successfulConnectHost so that connect(host) fails when called by doRecovery
        connImpl.setSuccessfulConnectHost("");
        // do recovery
        manager.doRecovery(true);
        // confirm state
        assertEquals(false, manager.isConnected());
        // No wait precedes these checks, so doRecovery(true) must already have dropped the
        // connection and entered recovery by the time it returns.
        assertEquals(true, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
        // attempt to disconnect
        try {
            // Disconnect is called while recovery is still active and no host accepts. It must not
            // throw in that state.
            manager.disconnect();
        }
        catch(SplkConnectException e) {
            fail("disconnect() 1 invalid service throw SplkConnectException");
        }
        // confirm state ( disconnect ends recovery )
        assertEquals(false, manager.isConnected());
        // Besides ending recovery, disconnect leaves the host empty and the last operation time
        // positive, as it does after a normal connection.
        assertEquals(false, manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(true, 0 < manager.getLastOperationTime());
    }
}
