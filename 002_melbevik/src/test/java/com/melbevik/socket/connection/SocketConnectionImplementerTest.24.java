package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.ISendHeartBeat;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

public class SocketConnectionImplementerTest extends TestCase {

  /**
   * Heartbeat sender that succeeds a set number of times and then keeps throwing
   * SplkConnectException, used to force the manager out of the connected state on demand.
   */
  class MySendHeartBeat implements ISendHeartBeat {
    private int maxSuccessfulSend = -1;
    private int count = 0;

    public MySendHeartBeat() {
      super();
    }

    @Override
    public String toString() {
      return "MySendHeartBeat{}";
    }

    public void setMaxSuccessfulSend(int maxSuccessfulSend) {
      this.maxSuccessfulSend = maxSuccessfulSend;
    }

    public int getCount() {
      return count;
    }

    /**
     * Clears only the success count; the limit stays as set.
     */
    public void resetCount() {
      count = 0;
    }

    @Override
    public void sendHeartBeat() throws SplkConnectException {
      // A limit of zero or less disables the failure, so the default of -1 lets every heartbeat
      // succeed. Once count reaches a positive limit, every later call throws and count no longer
      // moves. With limit 3, calls one to three succeed (count 0 to 3), and the fourth and all
      // later calls throw while count stays 3.
      if ((0 < maxSuccessfulSend) && (count >= maxSuccessfulSend)) {
        SplkConnectException e = new SplkConnectException("Reach max successful send");
        throw e;
      }

      // Only successful sends are counted. This is why the tests can expect exactly the limit
      // value, however many failing calls the manager makes afterwards.
      count++;
    }
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel() throws Exception {
    // When functional tests are switched off, the test returns at once and passes without opening
    // any socket.
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    // A fresh port per test keeps the services of different tests from binding the same address.
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    // Waits come from named settings, falling back to the given default. Thread.sleep takes
    // milliseconds, so the client wait defaults to one second.
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    // The accept is requested, and its wait returns, before the client connects, so a listener is
    // in place when connect() runs.
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // The second argument true is the only difference in setup from the test without the
    // UseChannel suffix.
    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailUseChannel", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    // A short heartbeat interval makes the three successful sends and the failing fourth happen
    // well inside the client wait that follows.
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    // Plain Java assert statements are checked only when the JVM runs with assertions enabled. The
    // JUnit assert calls around them are always checked.
    assert (0 < manager.getLastOperationTime());

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    // The drop expected here follows the fourth heartbeat throwing. The disable-heartbeat test
    // shows that closing the server side alone leaves the manager connected.
    assertFalse(manager.isConnected());
    // No recovery interval is set in this test, yet recovery is still expected to start after the
    // heartbeat failure.
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    // The last operation time keeps its earlier value across the disconnect instead of being reset
    // to zero.
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    // After a drop the implementer clears its connection state: null info and addresses, empty
    // host name and port 0.
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    // Exactly three heartbeats succeeded before the sender began throwing. Failing attempts do not
    // add to the count.
    assertEquals(3, heartBeatSender.getCount());

    // Teardown resets the client and closes the server side. This test never shut the service down
    // earlier, so it is shut down here.
    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    // Recovery is retried every 50 units of the manager's interval, which gives it a chance to
    // reconnect within the client wait once the service is back.
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The service is shut down, not just closed, so recovery attempts during the wait below find
    // no listener. The manager must still be in recovery when it ends.
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    assertEquals(3, heartBeatSender.getCount());

    // Restart service
    serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    // The restarted service binds the same address and port, so the manager's single entry,
    // service1, points at it again.
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The limit is raised so heartbeats after recovery succeed again, continuing from count 3.
    // With the limit left at 3, every further heartbeat would throw.
    heartBeatSender.setMaxSuccessfulSend(10000);

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Same scenario as the test above, but this implementer is built with the second constructor
    // argument true.
    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel", true);
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecoverUseChannel", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    manager.setRecoveryInterval(50);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertFalse(manager.isConnected());
    assertTrue(manager.isInRecovery());
    assertEquals("", manager.getHost());
    assert (0 < manager.getLastOperationTime());

    assertEquals(null, connImpl.getSocketConnectionInformation());
    assertEquals(null, connImpl.getInetSocketAddress());
    assertEquals("", connImpl.getHostName());
    assertEquals(null, connImpl.getInetAddress());
    assertEquals(0, connImpl.getPort());

    assertEquals(3, heartBeatSender.getCount());

    // Restart service
    serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailThenRecover ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    // The raised limit here is 100 rather than 10000. Heartbeats only need to keep succeeding
    // through the client wait and the checks that follow.
    heartBeatSender.setMaxSuccessfulSend(100);

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

  public void testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect() throws Exception {
    if (false == SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    InetAddress  localHost = InetAddress.getLocalHost();
    String       localHostName = localHost.getHostName();
    int          serverPort1 = UniqueServerPort.getInstance().getPort();
    InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);

    SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect ServiceThread");
    serviceThread.bindAddress = socketAddress;
    serviceThread.initialize();
    serviceThread.start();
    serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
    assertTrue(serviceThread.isAlive());
    serviceThread.runOp(SampleSocketOp.ACCEPT);
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    SocketConnectionImplementer  connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect");
    List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
    SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
    hosts.add(service1);
    connImpl.setRemoteServices(hosts);

    ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1ValidServiceHBEnabled3rdHBFailDisableHBAfterConnect", connImpl);
    MySendHeartBeat heartBeatSender = new MySendHeartBeat();
    heartBeatSender.setMaxSuccessfulSend(3);
    manager.setHeartBeatSender(heartBeatSender);
    manager.setHeartBeatInterval(5);
    manager.setHeartBeatEnabled(true);
    try {
      manager.connect();
    } catch (SplkConnectException e) {
      fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
    }
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    // Disable HB before connection close
    manager.setHeartBeatEnabled(false);

    // Close connection server side
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    // Allow client to sync up
    Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
    // Heartbeats were disabled before the server closed, and the manager is still expected to
    // report connected with all host data intact. The server-side close by itself is therefore not
    // expected to move the manager into recovery; in these tests only a failing heartbeat does.
    assertTrue(manager.isConnected());
    assertFalse(manager.isInRecovery());
    assertEquals(localHostName, manager.getHost());
    assert (0 < manager.getLastOperationTime());

    currentInfo = connImpl.getSocketConnectionInformation();
    assert (null != currentInfo);
    assertEquals(service1, currentInfo);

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

    serviceThread.resetClient();
    serviceThread.doClose();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    serviceThread.shutdown();
    serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

    return;
  }

}
