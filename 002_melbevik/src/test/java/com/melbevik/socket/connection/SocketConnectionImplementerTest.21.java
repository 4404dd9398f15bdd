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
 * Each test drives a ConnectionManager over a SocketConnectionImplementer and checks that both
 * report matching state after connect, disconnect and shutdown. Tests that need a live local
 * server return early unless SetupTestEnvironment.isDoFunctionalTest() is true, so only the first
 * test always runs.
 */
public class SocketConnectionImplementerTest extends TestCase {

  /**
   * This test needs no server. The port from UniqueServerPort has nothing listening on it, so
   * connect() must fail. The second constructor argument, true, selects the socket channel path.
   */
  public void testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel() throws Exception {
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        UniqueServerPort.getInstance().getPort());
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdown1InvalidServiceAfterConnectUseChannel", connImpl);
    // setup completed
    // exercise service -- 1 invalid port
    try {
      // connect() is expected to throw SplkConnectException. Returning normally means something
      // accepted on the port, and the test fails.
      manager.connect();
      fail("ConnectionManager.connect() 1 invalid service throw SplkConnectException");
    } catch (SplkConnectException spex) {
      // do nothing
    }
    // verify
    assertFalse(manager.isConnected());
    // A failed connect leaves the manager in recovery rather than idle. The later shutdown is what
    // clears this flag.
    assertTrue(manager.isInRecovery());
    // An unknown host is reported as the empty string, not null, by both manager and implementer.
    assertEquals("", manager.getHost());
    // A last operation time of 0L means no operation ever succeeded. Here it stays 0 through the
    // failed connect and the shutdown.
    assertEquals(0L, manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    // After a failed connect the implementer holds its defaults: null information and addresses,
    // empty host name, port 0.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // Shutdown must end recovery even though no connection was ever made.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0L, manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());
  }

  public void testConnectionManagershutdown1ConnectedServices() throws Exception {
    // Functional tests are skipped unless the environment enables them, because they bind a real
    // port on the local host.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    // The service binds to the address from getLocalHost(), not to loopback. That is why the
    // implementer's resolved address is later compared with localHost.
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdown1ConnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // The wait length is read from the named setting, with "100" as the fallback. The isAlive()
    // check below depends on this wait having let the thread start.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdown1ConnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "ConnectionManagershutdown1ConnectedServices", connImpl);
    // A short recovery interval keeps any recovery attempt from stretching the test if connect
    // fails.
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      // Unlike the first test, this connect must succeed. An exception here fails the test instead
      // of being swallowed.
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // This is a Java assert statement, not a JUnit assertion. It is checked only when the JVM runs
    // with assertions enabled, and is skipped silently otherwise.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    // The current information must equal the entry given to setRemoteServices, because the list
    // holds only that one service.
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    // The implementer resolves localHostName back to the same address that getLocalHost()
    // returned.
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    // The socket address must agree with the separately reported address and port.
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert(null != sockAddr);
    addr = sockAddr.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Shutdown clears the host, but the last operation time keeps its earlier positive value.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    // After shutdown the implementer is back to the same defaults seen after a failed connect.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * This repeats the connected-then-shutdown test with the socket channel path, selected by true
   * in the constructor. The expected state is identical for both paths.
   */
  public void testConnectionManagershutdown1ConnectedServicesUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdown1ConnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdown1ConnectedServicesUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdown1ConnectedServicesUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // As above, this is a plain Java assert and is only checked with assertions enabled.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert(null != sockAddr);
    addr = sockAddr.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The last operation time survives shutdown on the channel path as well.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Shutdown is called twice. The second call must not throw, and it must leave exactly the state
   * the first call produced.
   */
  public void testConnectionManagershutdownTwiceAfter1ConnectedServices() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdownTwiceAfter1ConnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdownTwiceAfter1ConnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "ConnectionManagershutdownTwiceAfter1ConnectedServices", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress addrSocket = connImpl.getInetSocketAddress();
    assert(null != addrSocket);
    addr = addrSocket.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, addrSocket.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The positive last operation time must hold after the first shutdown and also after the
    // second.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // The repeated shutdown must not restart recovery or bring back any host or address.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * This is the double-shutdown check on the socket channel path.
   */
  public void testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
        "SocketConnectionImplementer.testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // using the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel", true);
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
        "testConnectionManagershutdownTwiceAfter1ConnectedServicesUseChannel", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress addrSocket = connImpl.getInetSocketAddress();
    assert(null != addrSocket);
    addr = addrSocket.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, addrSocket.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // Recovery stays off after the second shutdown on the channel path as well.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * An explicit disconnect comes before shutdown. Disconnect must clear the same state as
   * shutdown, and a shutdown that follows it must still succeed.
   */
  public void testConnectionManagershutdown1DisconnectedServices() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // build test environment
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    // fake service thread
    SampleSocketService serviceThread = new SampleSocketService(
      "SocketConnectionImplementer.testConnectionManagershutdown1DisconnectedServices ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // setup service -- connect
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // socket connection implementer instance to test
    // without the socket channel
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
        "ConnectionManagershutdown1DisconnectedServices");
    // connection data for fake remote service
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // one connection information for server
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,
        serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    ConnectionManager manager = new ConnectionManager(
      "ConnectionManagershutdown1DisconnectedServices", connImpl);
    manager.setRecoveryInterval(50);
    // setup completed
    // exercise service -- 1 valid port
    try {
      manager.connect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert(null != currentInfo);
    assertEquals(service1, currentInfo);
    // verify socket state
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert(null != sockAddr);
    addr = sockAddr.getAddress();
    assert(null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // exercise service -- disconnect
    try {
      // disconnect() is expected not to throw while a connection is open.
      manager.disconnect();
    } catch (SplkConnectException spex) {
      fail("ConnectionManager.disconnect() 1 valid service throw SplkConnectException");
    }
    // verify
    assertFalse(manager.isConnected());
    // A requested disconnect does not put the manager into recovery, unlike the failed connect in
    // the first test.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Disconnect, like shutdown, keeps the positive last operation time.
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // exercise service -- shutdown
    manager.shutdown();
    // verify
    assertFalse(manager.isConnected());
    // A shutdown after disconnect changes none of the observed values.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0L < manager.getLastOperationTime());
    // verify connection state
    assertEquals(null, connImpl.getSocketConnectionInformation());
    // verify socket state
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // put fake service back in its default state
    serviceThread.resetClient();
    // close service
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // shutdown fake service
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }
}
