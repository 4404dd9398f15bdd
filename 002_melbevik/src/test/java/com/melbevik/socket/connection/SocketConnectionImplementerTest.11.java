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

// Tests that exercise disconnect and doRecovery on a ConnectionManager backed by a
// SocketConnectionImplementer, covering valid, invalid and shut-down service cases.
public class SocketConnectionImplementerTest
    extends TestCase {

  /**
   * Connects to one live local service, then checks that disconnect is ignored while keep-alive is
   * on and takes effect once it is off.
   */
  public void testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel() throws Exception{

    // These tests open real sockets, so they run only when functional tests are enabled. The
    // doRecovery tests at the end have no such guard.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    // Each live-service test takes its own port from UniqueServerPort, so services started by
    // different tests do not collide on a bind.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel ServiceThread");
    // The bind address has to be set before initialize, which uses it.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Timeouts come from SetupTestEnvironment by key. The string is the default used when the key
    // is not configured.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    // The service must be accepting before connect is called, or the client has nothing to reach.
    // The wait is bounded by the configured timeout, so a slow start can still race the connect.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    // The true constructor argument is what the UseChannel tests vary. Every other step matches
    // the tests built with the one-argument constructor.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel",
                                                              true);

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    // The port must equal the one the service is bound to. The host is given by name, and the
    // implementer is expected to resolve it to the same address as localHost.
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel",
                                                              connImpl);
    // Keep-alive is set true so the first disconnect below is expected to be ignored.
    manager.setKeepConnectionAlive( true );

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    // The manager reports the host name from the connected entry, not an address string.
    assertEquals(localHostName, manager.getHost());
    // These plain Java assert statements are checked only when the JVM runs with assertions
    // enabled; the assertEquals and assertTrue calls around them are always checked.
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    // The implementer must report the very entry from the configured list that it connected to.
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());


    // - disconnect (keep alive true)
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service connected keepalive true throw SplkConnectException");
    } // end - try & catch

    // With keep-alive on, disconnect leaves the connection in place: the manager stays connected
    // and every field of the implementer still matches the live service.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    // - disconnect (keep alive false)
    manager.setKeepConnectionAlive( false );
    // With keep-alive now off, the same disconnect call really tears the connection down.
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service connected keepalive true throw SplkConnectException");
    } // end - try & catch

    // After teardown the host reads as an empty string rather than null, the implementer fields go
    // to null or 0, but the last operation time keeps its earlier nonzero value.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    // Teardown order: drop the client, close, wait, then stop the thread and wait again. Each wait
    // is bounded by the operation timeout.
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalseUseChannel

  public void testConnectionManagerdisconnect2InvalidServicesDuringRecovery() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();

    // Ports 9999 and 9998 are assumed to have no listener, so connect has to fail on both entries.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, 9998);
    hosts.add(service2);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerdisconnect1ValidServicesConnectedKeepAliveTrueThanFalse",
                                                       connImpl);

    // - connect
    try {
      manager.connect();
      // If connect returned normally, fail throws an AssertionFailedError, which is not a
      // SplkConnectException, so the catch below cannot swallow it and the test still fails.
      fail("ConnectionManager.connect() 2 invalid service did not throw SplkConnectException");
    }
    catch (SplkConnectException e) {
      // do nothing - this is expected to occur
    } // end - try & catch

    assertFalse(manager.isConnected());
    // When every listed service refuses, connect throws and leaves the manager in recovery. The
    // last operation time stays 0 because no operation ever succeeded.
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // A long literal is used because getLastOperationTime is compared as a long.
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


    // - disconnect & verify that we go normal state
    try {
      // A disconnect while in recovery must not throw, and it must clear the recovery flag so the
      // manager returns to its plain disconnected state.
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 2 invalid service in recovery throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The failed connect never set an operation time, and disconnect does not set one either.
    assertEquals(0l, manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdisconnect2InvalidServicesDuringRecovery

  public void testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();

    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel",
                                                                           true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, 9998);
    hosts.add(service2);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel",
                                                       connImpl);
    // - connect
    try {
      manager.connect();
      fail("ConnectionManager.connect() 2 invalid service did not throw SplkConnectException");
    }
    catch (SplkConnectException e) {
      // do nothing - this is expected to occur
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


    // - disconnect & verify that we go normal state
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 2 invalid service in recovery throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdisconnect2InvalidServicesDuringRecoveryUseChannel


  public void testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    // One-argument constructor, for comparison with the UseChannel variant below, which passes
    // true.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown");

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown",
                                                       connImpl);

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    // Shutdown before disconnect: keep-alive is never set in this test, yet shutdown followed by
    // disconnect still clears every connection detail without throwing.
    manager.shutdown();
    // - disconnect after shutdown
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service shutdown throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // Shutdown and disconnect keep the last operation time from the successful connect.
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdown

  public void testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel() throws Exception{

    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      // nothing to do
      return;
    } // end - if we are not doing functional tests

    // create our server address and port
    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    // get our service thread
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.thread.start.wait", "100"));

    // verify these is running
    assertTrue (serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));


    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel",
                                                                           true);

    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel",
                                                      connImpl);

    // - connect
    try {
      manager.connect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    } // end - try & catch

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert(0 < manager.getLastOperationTime());

    SocketConnectionInformation sci = connImpl.getSocketConnectionInformation();
    assert (null != sci);
    assertEquals(service1, sci);
    assertEquals(localHostName, connImpl.getHostName());
    InetAddress addr = connImpl.getInetAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, connImpl.getPort());
    InetSocketAddress ia = connImpl.getInetSocketAddress();
    assert (null != ia);
    addr = ia.getAddress();
    assert (null != addr);
    assertEquals(localHost, addr);
    assertEquals(serverPort1, ia.getPort());

    manager.shutdown();
    // - disconnect after shutdown
    try {
      manager.disconnect();
    }
    catch (SplkConnectException e) {
      fail("ConnectionManager.disconnect() 1 valid service shutdown throw SplkConnectException");
    } // end - try & catch

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert(0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // terminate the service
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout(
        "sock.conn.impl.operation.wait", "400"));

  } // end - testConnectionManagerdisconnect1ValidServicesConnectedAfterShutdownUseChannel



  public void testConnectionManagerdoRecoveryTrueNoServices() throws Exception{

    // No remote services are set, so recovery has no candidate to try.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrueNoServices");

    ConnectionManager manager = new ConnectionManager("doRecoveryTrueNoServices",
                                                       connImpl);

    // - do force recovery
    manager.doRecovery(true);

    assertFalse(manager.isConnected());
    // doRecovery does not leave the manager in recovery, even when there is nothing to connect to.
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrueNoServices


  public void testConnectionManagerdoRecoveryFalseNoServices() throws Exception{

    // Same as the forced case above, but with doRecovery(false). The expected end state is
    // identical.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalseNoServices");

    ConnectionManager manager = new ConnectionManager("doRecoveryFalseNoServices connection manager",
                                                      connImpl);

    // - do recovery
    manager.doRecovery(false);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryFalseNoServices


  public void testConnectionManagerdoRecoveryTrue1InvalidServices() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    // A single entry on a port assumed to be unused, so every recovery attempt fails.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryTrue1InvalidServices");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("doRecoveryTrue1InvalidServices connection manager",
                                                      connImpl);

    // - do force recovery
    manager.doRecovery(true);

    // A forced doRecovery against an unreachable service ends outside recovery. A failed connect,
    // by contrast, leaves isInRecovery true.
    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrue1InvalidServices


  public void testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel connection manager",
                                                      connImpl);

    // - do force recovery
    manager.doRecovery(true);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryTrue1InvalidServicesUseChannel


  /**
   * Unforced recovery against the same unreachable service ends in the same cleared state as the
   * forced case.
   */
  public void testConnectionManagerdoRecoveryFalse1InvalidServices() throws Exception{

    InetAddress localHost = InetAddress.getLocalHost();
    final String localHostName = localHost.getHostName();
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerdoRecoveryFalse1InvalidServices");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, 9999);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("doRecoveryFalse1InvalidServices connection manager",
                                                      connImpl);

    // - do recovery
    manager.doRecovery(false);

    assertFalse(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assertEquals(0l, manager.getLastOperationTime());
    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());


} // end - testConnectionManagerdoRecoveryFalse1InvalidServices

} // end - class SocketConnectionImplementerTest
