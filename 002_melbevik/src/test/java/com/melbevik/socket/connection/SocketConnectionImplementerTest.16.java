package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Functional tests of SocketConnectionImplementer driven through ConnectionManager against a
 * SampleSocketService on the local host. They cover doRecovery with true and false, with recovery
 * enabled and disabled, in both socket and channel mode.
 */
public class SocketConnectionImplementerTest extends TestCase {
  /**
   * Connects a ConnectionManager to a sample socket service, closes the service and calls
   * doRecovery(true). Verifies that the manager is in recovery and the implementer holds no
   * connection information, then disconnects and verifies that recovery has stopped.
   */
  public void testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
    // When functional tests are switched off the test returns at once and counts as passed without
    // opening any socket.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    // The test gives the implementer a host name rather than an address. The getHost and
    // getHostName checks expect that same string back.
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    // Each test takes its own port from UniqueServerPort, so a service left bound by one test
    // cannot clash with the next.
    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    // The thread name carries the test name, which lets a leftover service thread be traced to its
    // test.
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect ServiceThread");
    // The service binds to the same local address and port that service1 names, so the manager
    // connects to this service.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Timeouts come from SetupTestEnvironment by key, with the quoted string as the default when
    // the key is not set.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // Put the service into its accept operation before the manager connects, so connect() below
    // finds a listener on serverPort1.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    // A single service is listed, so after connect the implementer's current information must
    // equal service1.
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
    // A short recovery interval keeps recovery attempts well inside the client wait used later.
    manager.setRecoveryInterval(50);
    try {
      // A connect failure is turned into a named test failure instead of an exception escaping the
      // test.
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // These checks use the Java assert statement, so they run only when the JVM has assertions
    // enabled. The assertEquals calls around them always run.
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    // The implementer resolves the configured host name back to the same address that getLocalHost
    // returned.
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // close the service, and verify that the manager goes into recovery
    serviceThread.doClose();
    // Wait for the close to finish before triggering recovery, so recovery never finds the service
    // still accepting.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // doRecovery(true) drops the current connection and starts recovery. The only listed service
    // is closed, so recovery cannot reconnect and the manager should still be in recovery after
    // the wait below.
    manager.doRecovery(true);
    // Thread.sleep takes milliseconds, so the default wait is one second. This gives the recovery
    // started above time to run with the 50 interval before the state is checked.
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    // Once the connection is dropped, the host reads as an empty string rather than null, and the
    // implementer reports null information, an empty host name and port 0.
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    try {
      // Calling disconnect while recovery is running must end recovery as well as the connection,
      // as the isInRecovery check below shows.
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    // After disconnect the manager is neither connected nor in recovery, but its last operation
    // time stays above zero.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Cleanup order is reset the client, then shut the service down and wait for that to complete.
    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same test as testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnect,
   * with the implementer created in channel mode.
   */
  public void testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", true);
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "testConnectionManagerdoRecoveryTrueConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // close the service, and verify that the manager goes into recovery
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // The same recovery expectations as socket mode must hold when the implementer uses a channel.
    manager.doRecovery(true);
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }


  /**
   * Connects a ConnectionManager to a sample socket service, closes the service and calls
   * doRecovery(false). Verifies that the manager and the implementer still report the same
   * connection, then disconnects and verifies that the connection information is cleared.
   */
  public void testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // close the service; without recovery the manager keeps its connection state
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // doRecovery(false) leaves the existing connection state alone even though the service is
    // already closed. The state is checked right away, with no sleep, because the connection is
    // expected to stay exactly as it was.
    manager.doRecovery(false);
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();

    currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    // Only disconnect clears the connection information in this test, since doRecovery(false) left
    // it in place.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same test as testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnect,
   * with the implementer created in channel mode.
   */
  public void testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", true);
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "testConnectionManagerdoRecoveryFalseConnectThenInvalidServiceDoRecoveryDisconnectUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // close the service; without recovery the manager keeps its connection state
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    // As in the socket-mode test, the connection state must stay unchanged immediately after
    // doRecovery(false).
    manager.doRecovery(false);
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();

    currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    try {
      manager.disconnect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 invalid service connected throw SplkConnectException");

    }
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

  }


  /**
   * Connects a ConnectionManager to a sample socket service, disables recovery and calls
   * doRecovery(true). Verifies that the manager drops the connection without going into
   * recovery and that the implementer holds no connection information.
   */
  public void testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    final InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1;
    InetSocketAddress socketAddress;
    SampleSocketService serviceThread;

    serverPort1 = UniqueServerPort.getInstance().getPort();
    socketAddress = new InetSocketAddress(localHost, serverPort1);
    serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));


    final SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled");
    final List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();

    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    final ConnectionManager manager = new ConnectionManager(
      "ConnectionManagerdoRecoveryTrue1ValidServicesAfterConnectRecoveryDisabled", connImpl);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0L < manager.getLastOperationTime();
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    assertEquals(service1, currentInfo);
    assertEquals(localHostName, connImpl.getHostName());

    InetAddress addr = connImpl.getInetAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert null != sockAddr;
    addr = sockAddr.getAddress();
    assert null != addr;
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());


    // with recovery disabled, doRecovery drops the connection and does not enter recovery
    manager.setRecoveryEnabled(false);
    // The service is still open here, unlike the other tests. So any disconnect comes from
    // doRecovery itself, not from a closed service.
    manager.doRecovery(true);
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    // Recovery was disabled just before the call, so the connection must be dropped without
    // entering recovery.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert 0L < manager.getLastOperationTime();
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // The service was never closed in this test, so it is closed here. The close finishes before
    // shutdown starts.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

}
