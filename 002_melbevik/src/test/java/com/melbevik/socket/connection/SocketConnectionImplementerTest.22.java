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
 * Functional tests of SocketConnectionImplementer driven through ConnectionManager against a local
 * SampleSocketService. They cover plain sockets and socket channels, each after a disconnect or
 * after a recovery with either flag.
 */
public class SocketConnectionImplementerTest extends TestCase
  {
  /**
   * Connect with socket channels, then disconnect, then shut down. The post-shutdown checks
   * confirm that shutdown() after disconnect() leaves the state that disconnect() produced.
   */
  public void testConnectionManagershutdown1DisconnectedServicesUseChannel()
    throws Exception
    {
    // Unless functional testing is enabled, the test returns at once and passes without touching
    // the network.
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // The port comes from UniqueServerPort so that each test's service binds a port that no other
    // test uses.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    // The service binds to the address returned by getLocalHost(), not the wildcard. The client
    // connects by host name, so that name has to resolve to this same address.
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DisconnectedServicesUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    // The accept is requested before manager.connect() so the service is ready to take the
    // client's connection when it arrives.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Run with 'use socket channels'
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
      "testConnectionManagershutdown1DisconnectedServicesUseChannel", true);
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager(
      "testConnectionManagershutdown1DisconnectedServicesUseChannel",
      connImpl);
    // The recovery interval is kept short so any recovery cycle runs within the test's waits.
    manager.setRecoveryInterval(50);

    try
      {
      // Only SplkConnectException is turned into a test failure with a message. Any other
      // exception leaves through "throws Exception" and is reported as an error.
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      // The host list holds a single valid service, so a connect exception here means that service
      // was unreachable.
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    // This is a Java assert, not a JUnit assertion. It is checked only when the JVM runs with
    // assertions enabled (-ea); otherwise it is skipped.
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    // The implementer should report the exact entry from the host list that it connected to. With
    // one entry this can only be service1.
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    // These checks assume that localHostName resolves back to the same InetAddress that
    // getLocalHost() returned. On a host with several addresses they could differ.
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    try
      {
      // The disconnect is issued by the client side while the service still holds its end of the
      // connection.
      manager.disconnect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.disconnect() 1 valid service throw "
        + "SplkConnectException");
      }
    // Since we have disconnected we should be not connected
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    // After a disconnect the manager reports an empty host string rather than null.
    assertEquals("", manager.getHost());
    // The last operation time is not cleared by disconnect, so it stays positive from the earlier
    // connect.
    assert (0 < manager.getLastOperationTime());

    // Disconnecting resets every piece of the implementer's connection state: null objects, an
    // empty host name and port 0.
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    // No recovery was started, so shutdown has no recovery to end and this stays false.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Clean-up order: reset the service's client, close it, then shut the service down. Each step
    // waits for the service thread to finish before the next one is queued.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The service drops the connection first, then recovery is requested with true, using plain
   * sockets. The manager is expected to stay disconnected and in recovery until shutdown.
   */
  public void testConnectionManagershutdown1DoRecoveryTrueService()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryTrueService ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // There is no channel flag here, so this variant exercises the implementer's non-channel path,
    // unlike the "UseChannel" tests.
    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer(
          "ConnectionManagershutdown1DoRecoveryTrueService");
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "ConnectionManagershutdown1DoRecoveryTrueService",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Close the service's connection
    serviceThread.doClose();
    // Wait for the service's close to finish so the manager's recovery starts after the connection
    // is really gone.
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(true);

    // Should be disconnected and in recovery
    assertFalse(manager.isConnected());
    // With doRecovery(true), the manager is left disconnected and marked in recovery, and the
    // implementer's connection state is already cleared.
    assertTrue(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    // Shutdown ends the recovery that doRecovery(true) started, so isInRecovery() is false
    // afterwards.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The same scenario as the plain-socket doRecovery(true) test, but with the implementer using
   * socket channels.
   */
  public void testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryTrueServiceUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer( 
          "testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel", true);
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "testConnectionManagershutdown1DoRecoveryTrueServiceUseChannel",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(true);

    // Should be disconnected and in recovery
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The service drops the connection, then recovery is requested with false, using plain sockets.
   * The manager is expected to reconnect at once and not remain in recovery.
   */
  public void testConnectionManagershutdown1DoRecoveryFalseService()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryFalseService ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer connImpl = 
        new SocketConnectionImplementer(
          "ConnectionManagershutdown1DoRecoveryFalseService");
    List<SocketConnectionInformation> hosts = 
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "ConnectionManagershutdown1DoRecoveryFalseService", connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(false);

    // Should be connected and out of recovery
    assertTrue(manager.isConnected());
    // With doRecovery(false), the manager reconnects within the call. It reports connected and not
    // in recovery, with no wait for the recovery interval.
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    // The host list has only service1, so the reconnect must land on the same service with the
    // same name, address and port as before.
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }

  /**
   * The same scenario as the plain-socket doRecovery(false) test, but with the implementer using
   * socket channels.
   */
  public void testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel()
    throws Exception
    {
    if (!SetupTestEnvironment.isDoFunctionalTest())
      {
      return;
      }
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, 
      serverPort1);
    SampleSocketService serviceThread = new SampleSocketService( 
      "SocketConnectionImplementer.testConnectionManagershutdown1" + 
      "DoRecoveryFalseServiceUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();

    // Give the service thread a chance to start running
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.thread.start.wait", "100"));

    // Verify the service thread started ok
    assertTrue(serviceThread.isAlive());

    // Have the service accept the incoming connection
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // The true argument selects socket channels, as in the other "UseChannel" tests.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer( 
      "testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel", true);
    List<SocketConnectionInformation> hosts =
      new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = 
      new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager( 
      "testConnectionManagershutdown1DoRecoveryFalseServiceUseChannel",
      connImpl);
    manager.setRecoveryInterval(50);

    try
      {
      manager.connect();
      }
    catch (SplkConnectException sce)
      {
      fail("ConnectionManager.connect() 1 valid service throw "
        + "SplkConnectException");
      }

    // At this point we should be connected
    assertTrue(manager.isConnected());
    // Haven't called doRecovery
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    SocketConnectionInformation currentInfo = 
      connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Close the service's connection
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));

    // Tell the manager to do recovery
    manager.doRecovery(false);

    // Should be connected and out of recovery
    assertTrue(manager.isConnected());
    // The reconnect through channels is expected to restore exactly the state seen after the first
    // connect.
    assertFalse(manager.isInRecovery());
    // Check that the manager's idea of things is correct.
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());
    // Verify the expected 'valid' service information set
    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);
    // Check that the implementer's idea of things is correct.
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    sockAddr = connImpl.getInetSocketAddress();
    assert (null != sockAddr);
    addr = sockAddr.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, sockAddr.getPort());

    // Wrap up tests
    manager.shutdown();

    // Ensure nothing has gone wrong in shutting down
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
      "sock.conn.impl.operation.wait", "400"));
    }
}
