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
 * Functional tests of SocketConnectionImplementer, driven through ConnectionManager against a
 * local SampleSocketService thread. Each scenario runs twice: once plainly, and once with the
 * implementer built with a true flag, which the method docs say means using a SocketChannel.
 */
public class SocketConnectionImplementerTest extends TestCase {

	
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 valid service hostname:port and doRecovery is false.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery() throws Exception {
					// When functional tests are not enabled the body is skipped, no sockets are
					// opened and the test passes.
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						// start a TCP Service thread accept() on the port
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
						// Each test takes its own port so it never meets a listener left over from
						// another test.
						int serverPort1 = UniqueServerPort.getInstance().getPort();
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery"
				        			+ " ServiceThread");
				        // Set before initialize() and start() so the service listens on exactly
				        // the host and port the client is given below.
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        // Timeouts are looked up by key, with the second argument as the default;
				        // it is in milliseconds, the same unit Thread.sleep() takes below.
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        // The service is put into accept before the client is built, so that
				        // connect() finds a listener waiting.
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				        
				        SocketConnectionImplementer connImpl
				        		= new SocketConnectionImplementer(
				        				"ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"ConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecovery",
				        				connImpl);
				        manager.setRecoveryInterval(50);
						try {
							manager.connect();
						} catch (SplkConnectException cEx) {
							fail("ConnectionManager.connect() 1 valid service throw SplkConnectException"); 
						}
						
						// After a successful connect, the manager reports the host and a positive
						// last operation time. The implementer's address getters must all agree
						// with the single configured service.
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						// Plain Java assert statements are checked only when the JVM runs with
						// assertions enabled, while the JUnit assertX calls are always checked.
						assert 0 < tpTime;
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
						
						// tell the service thread to close its current connection
						serviceThread.doClose();
				        
				        // Wait for the service-side close to finish, so that doRecovery() runs
				        // against a connection whose peer has already closed.
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						
				        // The test expects doRecovery(false) on an established connection to leave
				        // it connected, out of recovery and with the same address details, even
				        // though the service has closed its end.
				        manager.doRecovery(false);
						
				        // since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// disable recovery
				        manager.setRecoveryEnabled(false);
				        
						// since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
				        // shutdown() follows resetClient(), and the wait gives it up to the
				        // operation timeout, 400 ms by default, to finish.
				        serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

					}
				}

				
				/**
				 * Test of constructing a ConnectionManager
				 * with 1 valid service hostname:port and doRecovery is false,
				 * using a SocketChannel.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						// start a TCP Service thread accept() on the port
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
						int serverPort1 = UniqueServerPort.getInstance().getPort();
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				        
				        // The true argument is the only difference from the previous test; per the
				        // method doc, it makes the implementer use a SocketChannel.
				        SocketConnectionImplementer connImpl
				        		= new SocketConnectionImplementer(
				        				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel",
				        				true);
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"testConnectionManagerdoRecoveryFalse1ValidServicesAfterConnectRecoveryDisabledAfterDoRecoveryUseChannel",
				        				connImpl);
				        manager.setRecoveryInterval(50);
						try {
							manager.connect();
						} catch (SplkConnectException cEx) {
							fail("ConnectionManager.connect() 1 valid service throw SplkConnectException"); 
						}
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to close its current connection
						serviceThread.doClose();
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						
				        manager.doRecovery(false);
						
				        // since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// disable recovery
				        manager.setRecoveryEnabled(false);
				        
						// since the manager connect()'d successfully, there is still a connection
				        assertTrue(manager.isConnected());
				        assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
				        serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

					}
				}

				
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 invalid service hostname:port and doRecovery is true before acquiring a connection.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"doRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		// The port is reserved but nothing listens on it yet, so the first
		        		// connect() has to fail. The same port is bound by the service further
		        		// down so that recovery can reach it.
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"doRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval",
				        				connImpl);
				    	// 30000 ms is far longer than the 1000 ms default sleep below. A
				    	// connection seen after that sleep can therefore be put down to the
				    	// explicit doRecovery() call rather than the recovery interval, which is
				    	// what "BeforeRecoveryInterval" in the name refers to.
				    	manager.setRecoveryInterval(30000);
						try {
							// connect() must throw here; if it returns normally the test fails.
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						// A failed connect leaves the manager in recovery, with every getter at
						// its empty value: "" for host names, 0 for the time and port, null for
						// the address objects.
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryInterval"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						// Unlike the first test, recovery here must open a new connection, to the
						// service that is now listening.
						manager.doRecovery(true/*recovery*/);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						// The close is waited on before shutdown() so that it has completed before
						// the thread is told to end.
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

				
				/**
				 * Test of constructing a ConnectionManager
				 * with 1 invalid service hostname:port and doRecovery is true
				 * before acquiring a connection,
				 * using a SocketChannel.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        // Same scenario as the previous test, with the channel flag set to true.
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel",
		        						true);
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel",
				        				connImpl);
				    	// Same 30000 ms reasoning as the socket variant: the interval outlasts the
				    	// sleep, so the reconnect is credited to doRecovery().
				    	manager.setRecoveryInterval(30000);
						try {
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryTrue1InvalidServicesAfterConnectBeforeRecoveryIntervalUseChannel"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						manager.doRecovery(true/*recovery*/);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

				
				/**
				 * Test of constructing a ConnectionManager with timeouts
				 * and then using doRecovery(boolean).
				 * With 1 invalid service hostname:port and doRecovery is false before acquiring a connection.
				 * @test
				 */
				public void testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval() throws Exception {
					if (SetupTestEnvironment.isDoFunctionalTest()) {
						InetAddress localHost = InetAddress.getLocalHost();
						String localHostName = localHost.getHostName();
						
				        SocketConnectionImplementer connImpl
		        				= new SocketConnectionImplementer(
		        						"ConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval");
				        List<SocketConnectionInformation> hosts = new ArrayList<SocketConnectionInformation>();
		        		int serverPort1 = UniqueServerPort.getInstance().getPort(); 
				        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
				        hosts.add(service1);
				        connImpl.setRemoteServices(hosts);

				        ConnectionManager manager
				        		= new ConnectionManager(
				        				"ConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval",
				        				connImpl);
				    	manager.setRecoveryInterval(30000);
						try {
							manager.connect();
							fail("ConnectionManager.connect() 1 invalid service did not throw SplkConnectException");
						} catch (SplkConnectException cEx) {
						}
						// since the manager did NOT connect()'d successfully, there is NO connection
						assertFalse(manager.isConnected());
						assertTrue(manager.isInRecovery());
						assertEquals("", manager.getHost());
						assertEquals(0, manager.getLastOperationTime());
						assertEquals(null, connImpl.getSocketConnectionInformation());
				        assertEquals(null, connImpl.getInetSocketAddress());
				        assertEquals("", connImpl.getHostName());
				        assertEquals(null, connImpl.getInetAddress());
						assertEquals(0, connImpl.getPort());

						// now start the service on the same port so recovery can connect
				        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
				        SampleSocketService serviceThread
				        	= new SampleSocketService(
				        			"SocketConnectionImplementer."
				        			+ "testConnectionManagerdoRecoveryFalse1InvalidServicesAfterConnectBeforeRecoveryInterval"
				        			+ " ServiceThread");
				        serviceThread.bindAddress = socketAddress;
				        serviceThread.initialize();
				        serviceThread.start();
				        
				        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
				        assertTrue(serviceThread.isAlive());
				        
				        serviceThread.runOp(SampleSocketOp.ACCEPT);
				        
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
				     
						// The test expects doRecovery(false) to connect here, because the manager
						// is in recovery with no connection. Compare the first test, where
						// doRecovery(false) on a live connection changed nothing.
						manager.doRecovery(false);
						
						// allow sufficient time for doRecovery() to happen
						Thread.sleep(SetupTestEnvironment.getTimeout("sock.conn.impl.client.wait", "1000"));
						
						assertTrue(manager.isConnected());
						assertFalse(manager.isInRecovery());
						assertEquals(localHostName, manager.getHost());
						long tpTime = manager.getLastOperationTime();
						assert 0 < tpTime;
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
						
						// tell the service thread to resetClient() and die
						serviceThread.resetClient();
						serviceThread.doClose();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
						serviceThread.shutdown();
				        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
					}
				}

				
}
