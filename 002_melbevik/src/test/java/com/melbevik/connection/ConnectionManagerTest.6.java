package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.connection.SplkConnectException;

import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests for the {@link ConnectionManager}.
 */
public class ConnectionManagerTest
    extends TestCase
{
    public void testDoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception
    {
        // Timing-dependent tests return early, and so pass without checking anything, unless
        // functional testing is switched on.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        // A successful connect records a positive last operation time.
        assertTrue(0 < manager.getLastOperationTime());

        // From here on connect attempts cannot succeed, so any reconnect the manager tried would
        // leave it disconnected.
        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        manager.doRecovery(false);

        // The state matches the asserts before doRecovery(false), so that call neither dropped nor
        // replaced the live connection, even though no host could be reached any more.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        try {
            manager.disconnect();
        }
        catch (SplkConnectException e) {
            fail("disconnect() 1 invalid service throw SplkConnectException");
        }

        // Verify
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // disconnect() resets the host to an empty string, while getLastOperationTime() keeps its
        // earlier positive value.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Disabling recovery first turns doRecovery(true) into a plain disconnect: the manager
        // ends up disconnected and not in recovery.
        manager.setRecoveryEnabled(false);
        manager.doRecovery(true);

        // Verify
        assertFalse(manager.isConnected());
        // These are checked with no wait, so the disconnect has completed by the time
        // doRecovery(true) returns.
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabled", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        manager.setRecoveryEnabled(false);
        // With recovery disabled, doRecovery(false) leaves the connection untouched, the same as
        // with recovery enabled.
        manager.doRecovery(false);

        // Verify
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        // doRecovery(true) drops the working connection; since no host can connect now, the
        // manager stays disconnected and in recovery.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // The shorter minimum wait is enough here because only the disconnect is awaited, not a
        // new connection.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Turning recovery off ends a recovery in progress; the asserts below run without a wait,
        // so this takes effect before setRecoveryEnabled returns.
        manager.setRecoveryEnabled(false);

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        connImpl.setSuccessfulConnectHost("");      // Invalid service.
        manager.doRecovery(false);

        // Let the things happen.
        // Even the service is invalid now this connection will be preserved.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // Disabling recovery does not touch an existing connection either.
        manager.setRecoveryEnabled(false);

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * A connect() that fails still leaves the manager in recovery, and a later doRecovery() starts
     * a fresh attempt that picks up the host that has become valid.
     */
    public void testDoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        // No successful host is set yet, so the first connect() must fail with
        // SplkConnectException.
        connImpl.setHosts(hosts);

        // Set the interval high in order to prevent the recovery coming before doRecovery() will not be called.
        manager.setRecoveryInterval(30000);

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e) {
            // Expected exception.
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        // Zero means no operation has succeeded yet; the later asserts expect a positive value
        // once a connect succeeds.
        assertEquals(0, manager.getLastOperationTime());

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // With the 30000 interval the scheduled retry cannot come within the connect wait, so the
        // connection asserted below comes from this doRecovery() call.
        connImpl.setSuccessfulConnectHost("server1");       // One valid service.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * Same as the test above but with doRecovery(false): while disconnected the flag makes no
     * difference and the retry still connects.
     */
    public void testDoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);

        // Set the interval high in order to prevent the recovery coming before doRecovery() will not be called.
        manager.setRecoveryInterval(30000);

        try {
            manager.connect();
            fail("connect() 1 invalid service did not throw SplkConnectException");
        }
        catch (SplkConnectException e) {
            // Expected exception.
        }

        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        connImpl.setSuccessfulConnectHost("server1");       // One valid service.
        manager.doRecovery(false);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * A failing disconnect of the old connection does not block recovery: doRecovery(true) moves
     * to server2, the only host that accepts connections now.
     */
    public void testDoRecoveryTrue2ValidServicesAfterConnectDisconnectFails() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue2ValidServicesAfterConnectDisconnectFails", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // Both settings come after the first connect so that it goes to server1 as asserted above;
        // they only affect the recovery below.
        connImpl.setSuccessfulConnectHost("server2");
        connImpl.setIsSuccessfulDisconnect(false);

        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server2", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * doRecovery(false) keeps server1 although server2 is available and a disconnect would fail,
     * so no switch happens and the short wait is enough.
     */
    public void testDoRecoveryFalse2ValidServicesAfterConnectDisconnectFails() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse2ValidServicesAfterConnectDisconnectFails", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        hosts.add("server2");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        connImpl.setSuccessfulConnectHost("server2");
        connImpl.setIsSuccessfulDisconnect(false);

        manager.doRecovery(false);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectShutdown() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectShutdown", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        // After shutdown() the disconnect requested by doRecovery cannot be started, yet the
        // manager afterwards reports itself disconnected and not in recovery.
        manager.shutdown();
        manager.doRecovery(true);

        // Let the things happen - there should be disconnecting attempt but it cannot be initiated, because it is shut down.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());        // Connection is removed and preserve is ignored.
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryFalse1ValidServicesAfterConnectShutdown() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryFalse1ValidServicesAfterConnectShutdown", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());

        manager.shutdown();
        // The end state is the same as with doRecovery(true): once shut down, the flag makes no
        // difference.
        manager.doRecovery(false);

        // Let the things happen - there should be disconnecting attempt but it cannot be initiated, because it is shut down.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrue", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // With keep-alive set, doRecovery(true) keeps the existing connection to server1 as long
        // as that host still accepts connections.
        manager.setKeepConnectionAlive(true);

        // Do recovery with isConnectionProblem true.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        // KeepConnectionAlive = true, there should be the same connection as before.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    public void testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager =
            new ConnectionManager("testDoRecoveryTrue1ValidServicesAfterConnectKeepAliveTrueBecomeInvalidService", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // Keep-alive is set exactly as in the test above; the only difference is the invalid host
        // below, which makes the manager drop the connection and enter recovery anyway.
        manager.setKeepConnectionAlive(true);

        // Make the hostname changing to invalid
        connImpl.setSuccessfulConnectHost("");

        // Do recovery with isConnectionProblem true.
        manager.doRecovery(true);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.minimum.wait", "40"));

        // Service becomes invalid KeepConnectionAlive does not care = disconnected and in recovery.
        assertFalse(manager.isConnected());
        assertTrue(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
    }

    /**
     * This test and the next run without the functional-test guard and without waits, because no
     * connect() happens and the outcome is checked right after the call.
     */
    public void testDoRecoveryDiffConn1ValidServices() throws Exception
    {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryDiffConn1ValidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // Do recovery with diff connection (there was no connect before this call).
        manager.doRecovery(new Object());

        // A connection object the manager does not hold is ignored: no state changes and the last
        // operation time stays zero.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoveryNullConn1ValidServices() throws Exception
    {
        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoveryNullConn1ValidServices", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        // Do recovery with null connection (there was no connect before this call).
        manager.doRecovery(null);

        // A null connection is accepted without an exception and, like an unknown object, changes
        // nothing.
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assertEquals(0, manager.getLastOperationTime());
    }

    public void testDoRecoverySameConn1ValidServicesAfterConnect() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        MyConnectionImplementer connImpl = new MyConnectionImplementer();
        ConnectionManager manager = new ConnectionManager("testDoRecoverySameConn1ValidServicesAfterConnect", connImpl);

        List<String> hosts = new ArrayList<String>();
        hosts.add("server1");
        connImpl.setHosts(hosts);
        connImpl.setSuccessfulConnectHost("server1");

        try {
            manager.connect();
        }
        catch (SplkConnectException e) {
            fail("connect() 1 valid service throw SplkConnectException");
        }

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The current connection is captured so the recovery below can be given exactly this
        // object and the result compared against it.
        Object origConn = connImpl.internalGetConnection();

        // Do recovery with the same connection as for the connect().
        manager.doRecovery(origConn);

        // Let the things happen.
        sleepForPeriod(SetupTestEnvironment.getTimeout("conn.manager.connect.wait", "300"));

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("server1", manager.getHost());
        assertTrue(0 < manager.getLastOperationTime());
        // The connection object differs from the captured one, so passing the current connection
        // made the manager reconnect, even though it ended up on the same host.
        assertFalse(origConn.equals(connImpl.internalGetConnection()));
    }
}
