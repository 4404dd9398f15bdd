package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.socket.InetAddressFamily;
import com.melbevik.socket.InetAddressUtils;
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
 * Tests for the socket connection implementer.
 */
public class SocketConnectionImplementerTest extends TestCase {

   /**
    * Functional test
    * 
    * The connect method of the ConnectionManager connects to a server
    * listening on an IPv4 address.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1ValidServiceIPV4AddressFamily() throws Exception {
      // Functional tests open real sockets. When they are turned off, the test returns at once and
      // passes without checking anything.
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddressUtils.getLocalHost(InetAddressFamily.IPV4);
      String     localHostName = localHost.getHostName();
      // Each test takes its own port from UniqueServerPort, so the tests do not bind the same
      // address.
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1ValidServiceIPV4AddressFamily ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      // Timeouts are read from SetupTestEnvironment under these keys. The string default applies
      // when a key is not set.
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      // The server's accept is started and awaited before the client connects, so the service
      // thread is already handling the accept when connect runs.
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceIPV4AddressFamily");
      // Restricts the implementer to IPv4. The family of the resolved address is checked below.
      connImpl.setAddressFamily(InetAddressFamily.IPV4);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      // The service is given by host name, not by address. The address the implementer ends up
      // with must equal localHost.
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service1);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceIPV4AddressFamily", connImpl);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 valid service throw " + e);
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      // The manager reports the host name exactly as given in the service entry.
      assertEquals(localHostName, manager.getHost());
      // The Java assert keyword is checked only when the JVM runs with assertions enabled (-ea).
      // Without that flag this line and the other assert lines are skipped, unlike the JUnit
      // assertXxx calls, which always run.
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service1, currentInfo);
      assertEquals(localHostName, connImpl.getHostName());
      InetAddress addr = connImpl.getInetAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, connImpl.getPort());
      assertEquals(InetAddressFamily.IPV4, InetAddressUtils.getAddressFamily(addr));
      InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
      assert (null != sockAddr);
      addr = sockAddr.getAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, sockAddr.getPort());
      // Built with the single-argument constructor, the implementer is expected to hold no channel
      // after connecting.
      assertEquals(null, connImpl.getChannel());
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      // Closing is awaited before shutdown, so the service thread finishes one operation before it
      // is told to stop.
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // Shutdown is awaited too, so the service thread is done before the test method returns.
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Functional test
    * 
    * The connect method of the ConnectionManager connects to a server
    * listening on an IPv6 address.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1ValidServiceIPV6AddressFamily() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddressUtils.getLocalHost(InetAddressFamily.IPV6);
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("testConnectionManagerconnect1ValidServiceIPV6AddressFamily.testConnectionManagerconnect1ValidServiceIPV4AddressFamily ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1ValidServiceIPV6AddressFamily");
      // Restricts the implementer to IPv6. The family of the resolved address is checked below.
      connImpl.setAddressFamily(InetAddressFamily.IPV6);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service1);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1ValidServiceIPV6AddressFamily", connImpl);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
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
      assertEquals(InetAddressFamily.IPV6, InetAddressUtils.getAddressFamily(addr));
      InetSocketAddress sockAddr = connImpl.getInetSocketAddress();
      assert (null != sockAddr);
      addr = sockAddr.getAddress();
      assert (null != addr);
      assertEquals(localHost, addr);
      assertEquals(serverPort1, sockAddr.getPort());
      assertEquals(null, connImpl.getChannel());
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method successfully connects to
    * a valid service when the connection provider has 1 invalid and 1 valid
    * service in the list and the ConnectionManager is set to try all services.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      // Uses the JDK local host and sets no address family on the implementer, so no family is
      // asserted in this test.
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue");
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      // A second port from UniqueServerPort has no service bound to it, so service1 cannot be
      // reached. It is listed first so the manager has to get past it to reach service2.
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrue", connImpl);
      // Try-all lets a single connect call move on from the unreachable service1 to service2
      // instead of throwing.
      manager.setTryAllServices(true);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 invalid and 1 valid service throw SplkConnectException");
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      // Shows the connection ended on the second entry, not the first.
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method successfully connects to
    * a valid service when the connection provider has 1 invalid and 1 valid
    * service in the list and the ConnectionManager is set to try all services
    * and the connection provider is using a channel.
    * 
    * @throws Exception
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // The extra true argument selects the channel variant. The same move from service1 to
      // service2 is expected.
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel", true);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllTrueUseChannel", connImpl);
      manager.setTryAllServices(true);
      try {
         manager.connect();
      }
      catch (SplkConnectException e) {
         fail("ConnectionManager.connect() 1 invalid and 1 valid service throw SplkConnectException");
      }
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method first fails when the
    * connection provider has 1 invalid and 1 valid service in the list and
    * the ConnectionManager is set to not try all services, and that the
    * ConnectionManager then recovers and connects to the valid service.
    * 
    * @throws Exception not expected
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse");
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("ConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalse", connImpl);
      // With try-all off, connect stops after the first service in the list fails. service1 is
      // listed first and has no listener, so connect is expected to throw here.
      manager.setTryAllServices(false);
      // Recovery interval for the retry that the sleep below waits on.
      manager.setRecoveryInterval(10);
      try {
         manager.connect();
         // Reached only if connect returns normally. The expected failure goes to the catch below
         // instead.
         fail("ConnectionManager.connect() 1 invalid and 1 valid service did not throw SplkConnectException");
      }
      catch (SplkConnectException e) {
         //this is expected here
      }
      // The failed connect leaves the manager to recover on its own. The checks below rely on that
      // recovery having reached service2 within these 3000 ms, so a slower recovery makes them
      // fail.
      Thread.sleep(3000);
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      // After recovery the current service must be service2, the only entry with a listener.
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
   /**
    * Tests that the ConnectionManager connect method sets the connected
    * flag to true when the ConnectionProvider has a valid service in
    * the list after an initial failure (fail -> recover).  Tests with
    * the connection provider using a channel.
    * 
    * @throws Exception not expected
    */
   public void testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel() throws Exception {
      if (! SetupTestEnvironment.isDoFunctionalTest()) return;
      InetAddress localHost = InetAddress.getLocalHost();
      String     localHostName = localHost.getHostName();
      int serverPort1 = UniqueServerPort.getInstance().getPort();
      InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
      SampleSocketService serviceThread = new SampleSocketService("SocketConnectionImplementer.testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel ServiceThread");
      serviceThread.bindAddress = socketAddress;
      serviceThread.initialize();
      serviceThread.start();
      serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
      assertTrue(serviceThread.isAlive());
      serviceThread.runOp(SampleSocketOp.ACCEPT);
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      // Channel variant of the fail-then-recover case. The assertions after the sleep are the
      // same.
      SocketConnectionImplementer connImpl = new SocketConnectionImplementer("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel", true);
      List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
      SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, UniqueServerPort.getInstance().getPort());
      hosts.add(service1);
      SocketConnectionInformation service2 = new SocketConnectionInformation(localHostName, serverPort1);
      hosts.add(service2);
      connImpl.setRemoteServices(hosts);
      ConnectionManager manager = new ConnectionManager("testConnectionManagerconnect1InvalidAnd1ValidServiceTryAllFalseUseChannel", connImpl);
      manager.setTryAllServices(false);
      manager.setRecoveryInterval(10);
      try {
         manager.connect();
         fail("ConnectionManager.connect() 1 invalid and 1 valid service did not throw SplkConnectException");
      }
      catch (SplkConnectException e) {
         //this is expected here
      }
      Thread.sleep(3000);
      assertTrue(manager.isConnected());
      assertFalse(manager.isInRecovery());
      assertEquals(localHostName, manager.getHost());
      assert (0 < manager.getLastOperationTime());
      SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
      assert (null != currentInfo);
      assertEquals(service2, currentInfo);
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
      //
      //shutdown the local SocketService
      //
      serviceThread.resetClient();
      serviceThread.doClose();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
      serviceThread.shutdown();
      serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
   }
   
}
