package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.UniqueServerPort;
import com.melbevik.util.connection.SplkConnectException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests for SocketConnectionImplementer. The two functional tests open real sockets on the local
 * host. The other tests only check argument validation and the values the getters return.
 */
public class SocketConnectionImplementerTest extends TestCase
{
    public void testSetBindPointValidAddressGotPortConnectShutdownConnect()
        throws Exception
    {
        // Functional tests are skipped unless the environment enables them, because they need a
        // live local listener and free ports.
        if (false == SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread
            = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortConnectShutdownConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        // The service thread must be running before an operation is queued on it. Otherwise runOp
        // has nothing to hand the operation to.
        assertTrue(serviceThread.isAlive());

        // The service starts accepting before the client connects, so manager.connect() below
        // finds a listener on serverPort1.
        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortConnectShutdownConnect");
        List<SocketConnectionInformation> hosts = new ArrayList();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortConnectShutdownConnect connection manager", connImpl);

        // A second unique port is used for the client side. The asserts below can then tell the
        // local port (serverPort2) apart from the remote port (serverPort1).
        int serverPort2 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try
        {
            // The bind point is set before connect() so the client socket is bound to serverPort2
            // when the connection is made.
            connImpl.setBindPoint(bindpoint);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        // The manager reports the host of the service it reached, and getLastOperationTime must
        // have advanced past zero.
        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        // A plain Java assert only runs when the JVM is started with assertions enabled (-ea).
        // Without that flag this line and the other assert lines check nothing. Only the assertX
        // calls always run.
        assert(0 < manager.getLastOperationTime());

        // With one entry in the service list, the connection information must be that same entry.
        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        assertEquals(service1, currentInfo);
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
        // The local side must match the bind point: the local host address and serverPort2.
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        // After shutdown the remote details are cleared. Host name becomes "" rather than null,
        // remote port becomes 0, and the socket is null.
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        // The local address and port still read back the bind point after shutdown. The bind point
        // outlives the connection and is reused by the next connect().
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assertEquals(null, socket);

        // The reconnect uses the same ConnectionManager and implementer without calling
        // setBindPoint again. It must land on serverPort1 and bind locally to serverPort2 once
        // more.
        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());
        currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert(null != sockAddr);
        addr = sockAddr.getAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        // Teardown closes the client on the service side first, then shuts the service down. Each
        // step waits for its operation to complete, so the thread has finished before the test
        // returns.
        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }
    
    /**
     * Same sequence as the test above, but with the implementer built with its second constructor
     * argument set to true. Every expectation is identical, so both modes must report the same
     * connected and shut-down state.
     */
    public void testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect()
        throws Exception
    {
        if (false == SetupTestEnvironment.isDoFunctionalTest())
        {
            return;
        }
        InetAddress localHost = InetAddress.getLocalHost();
        String localHostName = localHost.getHostName();
        int serverPort1 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress socketAddress = new InetSocketAddress(localHost, serverPort1);
        SampleSocketService serviceThread
            = new SampleSocketService("SocketConnectionImplementer.testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect ServiceThread");
        serviceThread.bindAddress = socketAddress;
        serviceThread.initialize();
        serviceThread.start();
        serviceThread.waitForThreadToStart(SetupTestEnvironment.getTimeout("sock.conn.impl.thread.start.wait", "100"));
        assertTrue(serviceThread.isAlive());

        serviceThread.runOp(SampleSocketOp.ACCEPT);
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        SocketConnectionImplementer connImpl = new SocketConnectionImplementer(
            "testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect", true);
        List<SocketConnectionInformation> hosts = new ArrayList();
        SocketConnectionInformation service1 = new SocketConnectionInformation(localHostName, serverPort1);
        hosts.add(service1);
        connImpl.setRemoteServices(hosts);
        ConnectionManager manager = new ConnectionManager(
            "testSetBindPointValidAddressGotPortUseChannelConnectShutdownConnect connection manager", connImpl);

        int serverPort2 = UniqueServerPort.getInstance().getPort();
        InetSocketAddress bindpoint = new InetSocketAddress(localHost, serverPort2);
        try
        {
            connImpl.setBindPoint(bindpoint);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setBindPoint(valid address and valid port) throw SplkIllegalArgumentException");
        }

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());

        SocketConnectionInformation currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        assertEquals(service1, currentInfo);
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
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        Socket socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        manager.shutdown();
        assertFalse(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals("", manager.getHost());
        assert(0 < manager.getLastOperationTime());
        assertEquals(null, connImpl.getSocketConnectionInformation());
        assertEquals(null, connImpl.getInetSocketAddress());
        assertEquals("", connImpl.getHostName());
        assertEquals(null, connImpl.getInetAddress());
        assertEquals(0, connImpl.getPort());
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assertEquals(null, socket);

        try
        {
            manager.connect();
        }
        catch (SplkConnectException e)
        {
            fail("ConnectionManager.connect() 1 valid service throw SplkConnectException");
        }

        assertTrue(manager.isConnected());
        assertFalse(manager.isInRecovery());
        assertEquals(localHostName, manager.getHost());
        assert(0 < manager.getLastOperationTime());
        currentInfo = connImpl.getSocketConnectionInformation();
        assert(null != currentInfo);
        assertEquals(service1, currentInfo);
        assertEquals(localHostName, connImpl.getHostName());
        addr = connImpl.getInetAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, connImpl.getPort());
        sockAddr = connImpl.getInetSocketAddress();
        assert(null != sockAddr);
        addr = sockAddr.getAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort1, sockAddr.getPort());
        addr = connImpl.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, connImpl.getLocalPort());
        socket = connImpl.getSocket();
        assert(null != socket);
        addr = socket.getLocalAddress();
        assert(null != addr);
        assertEquals(localHost, addr);
        assertEquals(serverPort2, socket.getLocalPort());

        serviceThread.resetClient();
        serviceThread.doClose();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));

        serviceThread.shutdown();
        serviceThread.waitForOpToComplete(SetupTestEnvironment.getTimeout("sock.conn.impl.operation.wait", "400"));
    }

    /**
     * A new implementer returns an empty service list, not null, so callers can take its size
     * without a null check.
     */
    public void testGetRemoteServicesDefault()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        assertEquals(0, impl.getRemoteServices().size());
    }

    public void testGetRemoteServicesHas1Service()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        impl.setRemoteServices(services);
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(1, result.size());
        assertEquals(service1, result.get(0));
    }

    public void testGetRemoteServicesHas2Service()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        SocketConnectionInformation service2 = new SocketConnectionInformation("service2", 2);
        services.add(service2);
        impl.setRemoteServices(services);
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(2, result.size());
        assertEquals(service1, result.get(0));
        assertEquals(service2, result.get(1));
    }

    /**
     * A null list is rejected.
     */
    public void testSetRemoteServicesNull()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setRemoteServices(null);
            fail("SocketConnectionImplementer.setRemoteServices(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
        // The rejected call must leave the list as it was: still empty.
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(0, result.size());
    }

    /**
     * An empty list is accepted. It is not an error to have no services configured.
     */
    public void testSetRemoteServicesEmpty()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(empty) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(0, result.size());
    }

    /**
     * A list holding a null entry is rejected as a whole.
     */
    public void testSetRemoteServicesHasNull()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        services.add(null);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(has null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * An entry made with the no-argument constructor is rejected.
     */
    public void testSetRemoteServicesHaMutable()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        services.add(new SocketConnectionInformation());
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(has mutable) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * The host name is empty while the port (1) is in range, so only the host check can reject
     * this entry. The entry is filled through fromBytes, which leaves the check to
     * setRemoteServices.
     */
    public void testSetRemoteServices1EmptyHostInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", 1);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(1 empty host info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Port 0 is rejected. Port 1, used by the valid-entry tests, is accepted.
     */
    public void testSetRemoteServices0PortInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 0);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(0 port info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Port 65536 is rejected. It is one past the highest TCP port, 65535.
     */
    public void testSetRemoteServices65536PortInfoList()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation info = new SocketConnectionInformation();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("hello", 65536);
        info.fromBytes(buffer);
        services.add(info);
        try
        {
            impl.setRemoteServices(services);
            fail("SocketConnectionImplementer.setRemoteServices(65536 port info list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * A valid entry is stored and returned in the same position.
     */
    public void testSetRemoteServices1Info()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(1 info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(1, result.size());
        assertEquals(service1, result.get(0));
    }

    /**
     * Three entries come back in the order they were given.
     */
    public void testSetRemoteServices3Info()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        SocketConnectionInformation service2 = new SocketConnectionInformation("service2", 2);
        services.add(service2);
        SocketConnectionInformation service3 = new SocketConnectionInformation("service3", 3);
        services.add(service3);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(3 info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(3, result.size());
        assertEquals(service1, result.get(0));
        assertEquals(service2, result.get(1));
        assertEquals(service3, result.get(2));
    }

    /**
     * Duplicate entries are not removed. Adding the same entry twice yields a list of size 2.
     */
    public void testSetRemoteServicesDuplicates()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        List<SocketConnectionInformation> services
            = new ArrayList<SocketConnectionInformation>();
        SocketConnectionInformation service1 = new SocketConnectionInformation("service1", 1);
        services.add(service1);
        services.add(service1);
        try
        {
            impl.setRemoteServices(services);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setRemoteServices(2 dup info) throw SplkIllegalArgumentException");
        }
        List<SocketConnectionInformation> result = impl.getRemoteServices();
        assertEquals(2, result.size());
    }

    /**
     * The connect timeout defaults to 0.
     */
    public void testGetConnectTimeoutDefault()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        assertEquals(0, impl.getConnectTimeout());
    }

    /**
     * A negative timeout is rejected.
     */
    public void testSetConnectTimeoutNegative()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(-1);
            fail("SocketConnectionImplementer.setConnectTimeout(neg) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
        }
    }

    /**
     * Zero is accepted and read back unchanged.
     */
    public void testSetConnectTimeoutZero()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(0);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(0) did not throw SplkIllegalArgumentException");
        }
        assertEquals(0, impl.getConnectTimeout());
    }

    /**
     * The smallest positive value is stored as given.
     */
    public void testSetConnectTimeout1()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(1);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(1) did not throw SplkIllegalArgumentException");
        }
        assertEquals(1, impl.getConnectTimeout());
    }

    /**
     * Integer.MAX_VALUE is stored as given, so there is no upper bound below the int range.
     */
    public void testSetConnectTimeoutMAXINT()
        throws Exception
    {
        SocketConnectionImplementer impl = new SocketConnectionImplementer("hello");
        try
        {
            impl.setConnectTimeout(Integer.MAX_VALUE);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("SocketConnectionImplementer.setConnectTimeout(Integer.MAX_VALUE) did not throw SplkIllegalArgumentException");
        }
        assertEquals(Integer.MAX_VALUE, impl.getConnectTimeout());
    }
}
