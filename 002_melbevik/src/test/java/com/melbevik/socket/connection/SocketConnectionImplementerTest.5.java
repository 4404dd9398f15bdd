package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests for SocketConnectionImplementer. Range checks cover the timeout, traffic class and buffer
 * size setters. Functional tests connect through ConnectionManager to a SampleSocketService on the
 * local host and check that the value set before connecting is still reported afterwards.
 */
public class SocketConnectionImplementerTest extends TestCase {
  public void testSetSocketTimeoutMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // Integer.MAX_VALUE is accepted and read back unchanged. Only a negative timeout is shown to
    // be rejected.
    try { impl.setSocketTimeout(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSocketTimeout(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getSocketTimeout());
  }

  public void testSetSocketTimeoutNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // fail() sits inside the try after the call, so it runs only when the setter returns normally.
    // The catch takes only SplkIllegalArgumentException, so the expected rejection ends the test
    // with a pass.
    try { impl.setSocketTimeout(-1); fail("SocketConnectionImplementer.setSocketTimeout(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSocketTimeout5Connect() throws Exception {
    // Functional tests open real sockets. When functional testing is off, the test returns at once
    // and counts as passed.
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    // The same local address is bound by the service and, by host name, put in the host list. So
    // getHost, getInetAddress and getInetSocketAddress below must all resolve back to it.
    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    // A port from UniqueServerPort keeps these functional tests from binding the same port as each
    // other.
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // The service thread must be running before ops are handed to it. isAlive below checks that it
    // started within the configured wait.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // ACCEPT is queued and given time to start before the client connects, so the connect below
    // finds a listener on the bound port.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    // The timeout is set before connect. The test then checks that 5 is still reported once the
    // connection is open.
    connImpl.setSocketTimeout(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      // Any connect failure against the one valid local service becomes a test failure with this
      // message.
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    // Connected and not in recovery means the single listed service was accepted on the first
    // attempt.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // These use the Java assert keyword, which runs only when the JVM is started with assertions
    // enabled. Without that flag the non-null and last-operation-time checks are skipped, unlike
    // the assertEquals calls around them.
    assert 0 < manager.getLastOperationTime();

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert null != currentInfo;
    // The active connection information must equal the one entry given to setRemoteServices.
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
    // A Socket must be available from the implementer after connect, with either constructor form.
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getSocketTimeout());

    // The accepted client is reset and closed, and that close is allowed to finish before the
    // service is shut down. Each waitForOpToComplete keeps the next op from being issued while the
    // previous one is still pending.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  public void testSetSocketTimeout5UseChannelConnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetSocketTimeout5UseChannelConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // Same scenario as testSetSocketTimeout5Connect, but built with the two-argument constructor
    // passing true. Every check after connect is the same.
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetSocketTimeout5UseChannelConnect", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setSocketTimeout(5);

    ConnectionManager manager = new ConnectionManager("testSetSocketTimeout5UseChannelConnect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0 < manager.getLastOperationTime();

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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getSocketTimeout());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  public void testGetTrafficClassDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // Before any set the traffic class reads -1. The setter itself rejects that value, since it
    // accepts only 0 through 255.
    assertEquals(-1, impl.getTrafficClass());
  }

  /**
   * Lower bound of the accepted traffic class range.
   */
  public void testSetTrafficClass0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(0); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(0) throw SplkIllegalArgumentException"); }

    assertEquals(0, impl.getTrafficClass());
  }

  public void testSetTrafficClass1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getTrafficClass());
  }

  /**
   * Upper bound of the accepted traffic class range. 256, tested below, is the first value
   * rejected above it.
   */
  public void testSetTrafficClass255() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(255); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setTrafficClass(255) throw SplkIllegalArgumentException"); }

    assertEquals(255, impl.getTrafficClass());
  }

  /**
   * -1 is rejected even though it is the value reported before any set.
   */
  public void testSetTrafficClassNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(-1); fail("SocketConnectionImplementer.setTrafficClass(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetTrafficClass256() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setTrafficClass(256); fail("SocketConnectionImplementer.setTrafficClass(256) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testGetReceiveBufferSizeDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    // The receive buffer reads 8192 without any call to the setter.
    assertEquals(8192, impl.getReceiveBufferSize());
  }

  /**
   * Smallest accepted receive buffer size. The accepted range runs from 1 to Integer.MAX_VALUE.
   */
  public void testSetReceiveBufferSize1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setReceiveBufferSize(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getReceiveBufferSize());
  }

  public void testSetReceiveBufferSizeMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setReceiveBufferSize(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getReceiveBufferSize());
  }

  /**
   * Zero is rejected, so a receive buffer size of at least 1 is required.
   */
  public void testSetReceiveBufferSize0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(0); fail("SocketConnectionImplementer.setReceiveBufferSize(0) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetReceiveBufferSizeNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setReceiveBufferSize(-1); fail("SocketConnectionImplementer.setReceiveBufferSize(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetReceiveBufferSize5Connect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setReceiveBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0 < manager.getLastOperationTime();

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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    // Expects exactly 5 after connecting, the value passed to setReceiveBufferSize before connect.
    assertEquals(5, connImpl.getReceiveBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * Same scenario as testSetReceiveBufferSize5Connect, but built with the two-argument constructor
   * passing true.
   */
  public void testSetReceiveBufferSize5UseChannelConnect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetReceiveBufferSize5UseChannelConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetReceiveBufferSize5UseChannelConnect", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setReceiveBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetReceiveBufferSize5UseChannelConnect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0 < manager.getLastOperationTime();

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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    assertEquals(5, connImpl.getReceiveBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

  /**
   * The send buffer has the same default of 8192 and the same accepted range, 1 through
   * Integer.MAX_VALUE, as the receive buffer.
   */
  public void testGetSendBufferSizeDefault() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    assertEquals(8192, impl.getSendBufferSize());
  }

  public void testSetSendBufferSize1() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(1); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSendBufferSize(1) throw SplkIllegalArgumentException"); }

    assertEquals(1, impl.getSendBufferSize());
  }

  public void testSetSendBufferSizeMAXINT() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(Integer.MAX_VALUE); }
    catch (SplkIllegalArgumentException e) { fail("SocketConnectionImplementer.setSendBufferSize(Integer.MAX_VALUE) throw SplkIllegalArgumentException"); }

    assertEquals(Integer.MAX_VALUE, impl.getSendBufferSize());
  }

  /**
   * Zero is rejected for the send buffer as well, matching the receive buffer rule.
   */
  public void testSetSendBufferSize0() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(0); fail("SocketConnectionImplementer.setSendBufferSize(0) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSendBufferSizeNeg() throws Exception {
    SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
    try { impl.setSendBufferSize(-1); fail("SocketConnectionImplementer.setSendBufferSize(-1) did not throw SplkIllegalArgumentException"); }
    catch (SplkIllegalArgumentException e) { }
  }

  public void testSetSendBufferSize5Connect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) return;

    InetAddress localHost = InetAddress.getLocalHost();
    String localHostName = localHost.getHostName();
    int serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testSetLingerTime5Connect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testSetLingerTime5Connect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName,serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);
    connImpl.setSendBufferSize(5);

    ConnectionManager manager = new ConnectionManager("testSetLingerTime5Connect connection manager", connImpl);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }

    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert 0 < manager.getLastOperationTime();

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
    Socket socket = connImpl.getSocket();
    assert null != socket;

    // Expects exactly 5 after connecting, the value passed to setSendBufferSize before connect.
    assertEquals(5, connImpl.getSendBufferSize());

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
  }

}
