/*
 * Exercises SocketService through JUnit 3 tests. Constructor tests check which argument values
 * each overload rejects with SplkIllegalArgumentException and which values it reports back through
 * its getters. Lifecycle tests drive startService, isRunning and shutdown. Functional tests open
 * real loopback sockets against a service started on port 0 and ask it for the actual port. The
 * inner MyRequestHandler is given to each service; it counts callback calls in an array indexed by
 * its *_INDEX constants, keeps the set of registered channels and stores the last four-byte read.
 * Functional tests sleep after each client step because the service works on its own threads, then
 * read the handler's state under its monitor.
 */
package com.melbevik.socket.service;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.thread.ThreadUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit Test for SocketService class.
 */
public class SocketServiceTest extends TestCase {

    // static block to setup the test environment
    static {
        // Runs once, when the class is initialised and before any test method or instance field
        // initialiser. Every test, including the constructor-only ones, therefore runs after
        // SetupTestEnvironment.setup(). The functional tests later query the same
        // SetupTestEnvironment for their on/off flag and their sleep period.
        SetupTestEnvironment.setup();
    }

    // Time to sleep after various client operations.
    public static final String SOCKET_CLIENT_OP_SLEEP_TIME = "800";
    // Configuration option for the above sleep time.
    public static final String CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME = "sock.service.client.op.wait";

    // Associated logger.
    private final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketServiceTest.class);
    // InetAddress to use for local machine.
    private final InetAddress localhost = getLocalhost();

    /**
     * Gets the standard JUnit Test suite.
     * 
     * @return The standard Test suite.
     */
    public static Test suite() {
        // Builds the suite by reflection over every public void method whose name starts with
        // "test". A new test is picked up automatically as long as it follows that naming pattern;
        // no other registration is needed.
        return new TestSuite(SocketServiceTest.class);
    }

    /**
     * The main routine. Executes the suite of tests defined herein.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        // Runs all tests with the text-mode JUnit runner, which prints results to standard output.
        // The suite returned by the next call is not used.
        TestRunner.run(SocketServiceTest.class);
        suite();
    }

    /**
     * Get the InetAddress for the localhost.
     * 
     * @return The InetAddress for the localhost.
     */
    private static InetAddress getLocalhost() {
        // Starts at null so that a failed lookup leaves the method returning null rather than an
        // unassigned value.
        InetAddress addr = null;

        try {
            addr = InetAddress.getByName("localhost");
        } catch (IOException e) {
            // A lookup failure becomes a null address instead of an exception. The localhost field
            // is then null, and tests that pass it as a bind address, or that connect a client to
            // it, work with null instead.
            addr = null;
        }

        return addr;
    }

    /**
     * Creates test with specified name.
     * 
     * @param name The name of the test.
     */
    public SocketServiceTest(String name) {
        // JUnit 3 creates one instance per test method and passes the method name here. The
        // instance fields log and localhost are therefore created again for each test.
        super(name);
    }

    // SocketService Constructor Tests

    public void testConstructorNullNameNotNullHandlerPosPort() throws Exception {
        // The three-argument overload is (name, handler, port). A null name must be rejected even
        // when the other two arguments are valid. If the constructor returns normally, fail() is
        // reached; the catch block only takes SplkIllegalArgumentException, so any other exception
        // type also fails the test.
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with null name, not null handler and pos port. Expect an
            // exception.
            new SocketService(null, requestHandler_, 1);
            fail("SocketService(null name, not null handler, pos port) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * An empty name is rejected just like a null name. Both checks are needed: a constructor that
     * only tested for null would let "" through and reach fail().
     */
    public void testConstructorEmptyNameNotNullHandlerPosPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with empty name, not null handler and pos port. Expect an
            // exception.
            new SocketService("", requestHandler_, 1);
            fail("SocketService(empty name, not null handler, pos port) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A null request handler is rejected with a valid name and a valid port. No handler object is
     * created in this test because none is needed.
     */
    public void testConstructorNotEmptyNameNullHandlerPosPort() throws Exception {
        try {
            // Create SocketService with not empty name, null handler and pos port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNullHandlerPosPort", null, 1);
            fail("SocketService(not empty name, null handler, pos port) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Port -1 sits just below the accepted range. Together with the tests for 0, 1, 2, 65535 and
     * 65536 it pins the valid range to 0..65535 inclusive.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNegPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler and neg port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNegPort", requestHandler_, -1);
            fail("SocketService(not empty name, not null handler, neg port) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Port 0 is the lower bound and is accepted. The assertions that follow fix the defaults the
     * three-argument overload must use: a null bind address, a ThreadPoolExecutor with core size
     * 3, maximum Integer.MAX_VALUE and keep-alive 3600000 ms (3600 s, one hour), and a backlog of
     * 50.
     */
    public void testConstructorNotEmptyNameNotNullHandlerZeroPort() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        // Valid name, handler and port 0. The constructor must not throw here, so this also checks
        // that 0 passes the port validation.
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerZeroPort", requestHandler_,
                                                   0);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerZeroPort", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(0, service_.getPort());
        // With no address argument the service must report a null bind address rather than some
        // default address.
        assertEquals(null, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        // The service must create its own pool, and it must be a ThreadPoolExecutor, or the cast
        // on the next line would throw ClassCastException.
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        // The core size defaults to 3. The tests that pass an explicit core value show this
        // default is replaced only by the overloads that take a core argument.
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        // getKeepAliveTime converts the stored value to the unit asked for. The test asks for
        // milliseconds, so 3600000 means one hour whatever unit the service passed to the
        // executor.
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        // Backlog defaults to 50 in every overload that has no backlog parameter.
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 1 is the first value above the lower bound. It is accepted and reported back unchanged;
     * the defaults are the same as for port 0.
     */
    public void testConstructorNotEmptyNameNotNullHandler1Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1Port", requestHandler_, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 2 is accepted as well. Together with 0 and 1 this shows the validation is a range check
     * and not a test against a few special values.
     */
    public void testConstructorNotEmptyNameNotNullHandler2Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler2Port", requestHandler_, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler2Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(2, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 65535 is the upper bound, the largest value a 16-bit TCP port can hold. It is accepted
     * and stored as given.
     */
    public void testConstructorNotEmptyNameNotNullHandler65535Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler65535Port", requestHandler_,
                                                   65535);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler65535Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(65535, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 65536 is one past the largest 16-bit port and must be rejected. It closes the range
     * 0..65535.
     */
    public void testConstructorNotEmptyNameNotNullHandler65536Port() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler and 65536 port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler65536Port", requestHandler_, 65536);
            fail("SocketService(not empty name, not null handler, 65536 port) did not throw"
                 + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * The four-argument overload adds the bind address after the port. An explicit null is
     * accepted and gives the same state as the three-argument overload.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNullAddress() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNullAddress",
                                                   requestHandler_, 1, null);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNullAddress", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * A non-null bind address must be returned by getBindAddress. assertEquals uses
     * InetAddress.equals, which compares addresses, so any object with the same address would
     * pass.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress",
                                                   requestHandler_, 1, localhost);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * The five-argument overload adds the core pool size after the address. A core size of -1 must
     * be rejected.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddressNegCore() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr and neg core.
            // Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddressNegCore", requestHandler_,
                              1, localhost, -1);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, neg core) did not throw"
                 + " SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A core size of 0 is accepted, so the pool may keep no idle threads. The maximum stays
     * Integer.MAX_VALUE and the keep-alive keeps its one-hour default.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core",
                                                   requestHandler_, 1, localhost, 0);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        // Confirms that the core argument reaches the executor itself, not only a field of the
        // service.
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Core size 1 is accepted and passed through; the other pool settings keep their defaults.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core",
                                                   requestHandler_, 1, localhost, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(1, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Core size 2 is accepted and passed through; again only the core value changes.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress2Core() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress2Core",
                                                   requestHandler_, 1, localhost, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress2Core", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(2, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * The six-argument overload adds the maximum pool size after the core size. A maximum of -1 is
     * rejected even though core 0 is valid.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0CoreNegMax() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, zero core and neg
            // max. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0CoreNegMax", requestHandler_,
                              1, localhost, 0, -1);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, zero core, neg max) did"
                 + " not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A maximum of 0 is rejected even though it equals the core size of 0. The maximum must be at
     * least 1, which matches ThreadPoolExecutor's own rule that the maximum be positive.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core0Max() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, zero core and zero
            // max. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core0Max", requestHandler_,
                              1, localhost, 0, 0);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, zero core, zero max) did"
                 + " not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Core 0 with maximum 1 is the smallest accepted pair. The executor must report exactly these
     * values, and the keep-alive keeps its one-hour default.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core1Max() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core1Max",
                                                   requestHandler_, 1, localhost, 0, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core1Max", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(1, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Core 0 with maximum 2 is accepted. The keep-alive and backlog tests below build on this
     * pair.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max",
                                                   requestHandler_, 1, localhost, 0, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Equal core and maximum (1 and 1) are accepted. Together with the 2/1 test this shows the
     * rule is maximum >= core, not maximum > core.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core1Max() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core1Max",
                                                   requestHandler_, 1, localhost, 1, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress1Core1Max", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(1, thrPool_.getCorePoolSize());
        assertEquals(1, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Core 2 with maximum 1 must be rejected, because the maximum is below the core size.
     * ThreadPoolExecutor's own constructor would reject this pair with IllegalArgumentException,
     * but the test expects SplkIllegalArgumentException, so the service must detect it before or
     * in place of the executor.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress2Core1Max() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, two core and one max.
            // Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress2Core1Max", requestHandler_,
                              1, localhost, 2, 1);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, two core, one max) did"
                 + " not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * The seven-argument overload adds the keep-alive time after the maximum. A keep-alive of -1
     * must be rejected.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2MaxNegKeepAlive() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, zero core, two max
            // and neg keep alive. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2MaxNegKeepAlive",
                              requestHandler_, 1, localhost, 0, 2, -1);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, zero core, two max,"
                 + " neg keep alive) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A keep-alive of 0 is accepted and stored as 0. Asking in milliseconds gives 0L, so the
     * service must pass the value through in a unit where 0 stays 0.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max0KeepAlive() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max0KeepAlive",
                                                   requestHandler_, 1, localhost, 0, 2, 0);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max0KeepAlive", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(0L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * A keep-alive of 1 reads back as 1 millisecond. If the service stored it in a coarser unit
     * such as seconds, the read-back would be 1000, so this fixes the unit as milliseconds.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max1KeepAlive() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max1KeepAlive",
                                                   requestHandler_, 1, localhost, 0, 2, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max1KeepAlive", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(1L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * A keep-alive of 2 reads back as 2 ms, the same pass-through as for 1.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max2KeepAlive() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max2KeepAlive",
                                                   requestHandler_, 1, localhost, 0, 2, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max2KeepAlive", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(2L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * The eight-argument overload adds the backlog after the keep-alive. A backlog of -1 must be
     * rejected while every other argument is valid.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAliveNegBacklog() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, zero core, two max, 10
            // keep alive and neg backlog. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2MaxNegKeepAlive",
                              requestHandler_, 1, localhost, 0, 2, 10, -1);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, zero core, two max,"
                 + " 10 keep alive, neg backlog) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A backlog of 0 is also rejected, so the accepted range starts at 1. A value of 0 cannot be
     * used here to ask for an implementation default backlog.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAliveZeroBacklog() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, 1 port, not null addr, zero core, two max, 10
            // keep alive and 0 backlog. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAliveZeroBacklog",
                              requestHandler_, 1, localhost, 0, 2, 10, 0);
            fail("SocketService(not empty name, not null handler, 1 port, not null addr, zero core, two max,"
                 + " 10 keep alive, 0 backlog) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Backlog 1 is accepted and returned by getBacklog. Every other explicit pool argument is
     * returned unchanged as well.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive1Backlog() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive1Backlog",
                                                   requestHandler_, 1, localhost, 0, 2, 10, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive1Backlog",
                     service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(10L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(1, service_.getBacklog());
    }

    /**
     * Backlog 2 is accepted, which confirms the passed value replaces the default of 50.
     */
    public void testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive2Backlog() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive2Backlog",
                                                   requestHandler_, 1, localhost, 0, 2, 10, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandler1PortNotNullAddress0Core2Max10KeepAlive2Backlog",
                     service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        ExecutorService exeService_ = service_.getThreadPool();
        assertTrue(null != exeService_);
        assertTrue(exeService_ instanceof ThreadPoolExecutor);
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)exeService_;
        assertEquals(0, thrPool_.getCorePoolSize());
        assertEquals(2, thrPool_.getMaximumPoolSize());
        assertEquals(10L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(2, service_.getBacklog());
    }

    /**
     * The pool-taking overload is (name, handler, pool, port). Its pool has the same settings as
     * the built-in default, so only the null name can cause the rejection.
     */
    public void testConstructorNullNameNotNullHandlerNotNullPoolPosPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // An unbounded LinkedBlockingQueue. When it is used with a ThreadPoolExecutor, tasks
            // are queued once the core threads are busy, so no threads are added beyond the core
            // size.
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            // Core 3, maximum Integer.MAX_VALUE and keep-alive 3600000 ms match the defaults the
            // service reports, so these tests can use the same numeric assertions as the
            // self-built pool tests.
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with null name, not null handler, not null pool and pos port. Expect an
            // exception.
            new SocketService(null, requestHandler_, pool_, 1);
            fail("SocketService(null name, not null handler, not null thread pool, pos port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * The empty-name rule also holds for the pool-taking overload.
     */
    public void testConstructorEmptyNameNotNullHandlerNotNullPoolPosPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with empty name, not null handler, not null pool and pos port. Expect an
            // exception.
            new SocketService("", requestHandler_, pool_, 1);
            fail("SocketService(empty name, not null handler, not null thread pool, pos port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A null handler is rejected by the pool-taking overload as well.
     */
    public void testConstructorNotEmptyNameNullHandlerNotNullPoolPosPort() throws Exception {
        try {
            // Create objects.
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with not empty name, null handler, not null thread pool and pos port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNullHandlerNotNullPoolPosPort", null, pool_, 1);
            fail("SocketService(not empty name, null handler, not null thread pool, pos port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A null pool is rejected rather than replaced by a default pool.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNullPoolPosPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            // Create SocketService with not empty name, not null handler, null thread pool and pos port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNullPoolPosPort", requestHandler_, null, 1);
            fail("SocketService(not empty name, not null handler, null thread pool, pos port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A negative port is rejected by the pool-taking overload, matching the three-argument
     * overload.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPoolNegPort() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with not empty name, not null handler, not null pool and neg port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPoolNegPort", requestHandler_, pool_, -1);
            fail("SocketService(empty name, not null handler, not null thread pool, neg port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Port 0 is accepted with a caller-supplied pool. The service starts with a null bind address
     * and backlog 50, just as without a pool.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPoolZeroPort() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPoolZeroPort",
                                                   requestHandler_, pool_, 0);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPoolZeroPort", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(0, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        // The service must keep the caller's pool instance. assertEquals on an executor falls back
        // to Object.equals, which is identity, so a copy or a wrapper would fail.
        assertEquals(pool_, service_.getThreadPool());
        // The assertions below read the caller's executor. They confirm that the service did not
        // change its settings.
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 1 with a supplied pool. Identity of the pool and the default bind address and backlog
     * are checked again.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1Port",
                                                   requestHandler_, pool_, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool1Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 2 with a supplied pool. This gives the same range evidence as the three-argument
     * overload.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool2Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool2Port",
                                                   requestHandler_, pool_, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool2Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(2, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 65535 is the largest port accepted by the pool-taking overload.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool65535Port() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool65535Port",
                                                   requestHandler_, pool_, 65535);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool65535Port", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(65535, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * Port 65536 is rejected by the pool-taking overload. The port range is the same for both
     * families of constructors.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool65536Port() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with not empty name, not null handler, not null pool and 65536 port. Expect an
            // exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPoolNegPort", requestHandler_, pool_,
                              65536);
            fail("SocketService(empty name, not null handler, not null thread pool, 65536 port) did not"
                 + " throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * The pool-taking overload with an explicit null address. The result matches the overload
     * without an address.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNullAddr() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNullAddr",
                                                   requestHandler_, pool_, 1, null);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNullAddr", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(null, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * The pool-taking overload with a real address. The address and the caller's pool must both be
     * kept.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr",
                                                   requestHandler_, pool_, 1, localhost);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(50, service_.getBacklog());
    }

    /**
     * The pool-taking overload adds the backlog after the address. A backlog of -1 is rejected.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddrNegBacklog() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with not empty name, not null handler, not null pool, 1 port, not null addr and
            // neg backlog. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddrNegBacklog",
                              requestHandler_, pool_, 1, localhost, -1);
            fail("SocketService(empty name, not null handler, not null thread pool, 1 port, not null addr,"
                 + " neg backlog) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * A backlog of 0 is rejected here too, so both constructor families use the same lower bound
     * of 1.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr0Backlog() throws Exception {
        try {
            // Create objects.
            ISocketRequestHandler requestHandler_ = new MyRequestHandler();
            BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
            ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                           workQueue_);
            // Create SocketService with not empty name, not null handler, not null pool, 1 port, not null addr and 0
            // backlog. Expect an exception.
            new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr0Backlog",
                              requestHandler_, pool_, 1, localhost, 0);
            fail("SocketService(empty name, not null handler, not null thread pool, 1 port, not null addr,"
                 + " 0 backlog) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Ignore, expected.
        }
    }

    /**
     * Backlog 1 is accepted and kept. The supplied pool's settings stay as the test built them.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr1Backlog() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr1Backlog",
                                                   requestHandler_, pool_, 1, localhost, 1);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr1Backlog", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(1, service_.getBacklog());
    }

    /**
     * Backlog 2 is accepted and kept.
     */
    public void testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr2Backlog() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<Runnable>();
        ExecutorService pool_ = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 3600000L, TimeUnit.MILLISECONDS,
                                                       workQueue_);
        SocketService service_ = new SocketService("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr2Backlog",
                                                   requestHandler_, pool_, 1, localhost, 2);

        // Validate the SocketService.
        assertEquals("testConstructorNotEmptyNameNotNullHandlerNotNullPool1PortNotNullAddr2Backlog", service_.getName());
        assertEquals(requestHandler_, service_.getRequestHandler());
        assertEquals(1, service_.getPort());
        assertEquals(localhost, service_.getBindAddress());
        assertEquals(pool_, service_.getThreadPool());
        ThreadPoolExecutor thrPool_ = (ThreadPoolExecutor)pool_;
        assertEquals(3, thrPool_.getCorePoolSize());
        assertEquals(Integer.MAX_VALUE, thrPool_.getMaximumPoolSize());
        assertEquals(3600000L, thrPool_.getKeepAliveTime(TimeUnit.MILLISECONDS));
        assertEquals(2, service_.getBacklog());
    }

    // Other tests

    public void testGetPortUsingPort0AfterStart() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        // Port 0 is the only port the lifecycle and functional tests use. A fixed port could
        // collide with another process or with a test run at the same time.
        SocketService service_ = new SocketService("testGetPortUsingPort0AfterStart", requestHandler_, 0);

        // Validate port is 0.
        assertEquals(0, service_.getPort());

        // Start the service.
        service_.startService();

        // Validate the port is no longer 0.
        assertTrue(0 != service_.getPort());

        // Shut down the service.
        service_.shutdown();
    }

    /**
     * Checks the full state sequence: false after construction, true after startService, false
     * after shutdown.
     */
    public void testIsRunning() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testIsRunning", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The expected string spells out the fields in a fixed order: name, handler, pool, port,
     * bindAddress, backlog, serverChannel, isRunning. Any change to field order, separators or
     * quoting in SocketService.toString breaks this test.
     */
    public void testToStringDefault() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testToStringDefault", requestHandler_, 0);

        // Create expected toString() value.
        StringBuilder buffer_ = new StringBuilder("SocketService{name='testToStringDefault',requestHandler=MyRequestHandler{}");
        // The pool's text is taken from the live executor, because ThreadPoolExecutor.toString
        // includes an identity hash and run-time counters that the test cannot write out by hand.
        buffer_.append(",pool=").append(service_.getThreadPool().toString()).append(",port=0,bindAddress=null,backlog=50");
        // Before startService the server channel must print as null and the running flag as false.
        // The test also shows that building the object does not open a channel.
        buffer_.append(",serverChannel=null,isRunning=false}");

        // Validate.
        assertEquals(buffer_.toString(), service_.toString());
    }

    /**
     * Uses the eight-argument overload: port 1, localhost, core 0, maximum 2, keep-alive 10,
     * backlog 3. Only port, address and backlog appear in the string; the pool settings appear
     * only inside the pool's own text.
     */
    public void testToStringWithValues() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testToStringWithValues", requestHandler_, 1, localhost, 0, 2, 10, 3);

        // Create expected toString() value.
        StringBuilder buffer_ = new StringBuilder("SocketService{name='testToStringWithValues',requestHandler=MyRequestHandler{}");
        buffer_.append(",pool=").append(service_.getThreadPool().toString()).append(",port=1");
        // InetAddress.toString prints "hostname/literal address", so a resolved localhost prints
        // as localhost/127.0.0.1. The test relies on the resolver mapping localhost to the IPv4
        // loopback and not to ::1.
        buffer_.append(",bindAddress=localhost/127.0.0.1,backlog=3,serverChannel=null,isRunning=false}");

        // Validate.
        assertEquals(buffer_.toString(), service_.toString());
    }

    /**
     * Same sequence as testIsRunning, seen from startService: the first start on a fresh service
     * succeeds and sets the running flag.
     */
    public void testStartServiceNotStarted() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testStartServiceNotStarted", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * A second startService on a running service must neither throw nor stop the service. The test
     * only checks that isRunning stays true; it cannot see whether a second channel was opened.
     */
    public void testStartServiceAlreadyStarted() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testStartServiceAlreadyStarted", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * After shutdown a service cannot be started again; it must throw SplkIllegalStateException. A
     * new SocketService must be built instead.
     */
    public void testStartServiceAfterShutdown() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testStartServiceAfterShutdown", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // If startService returns normally, fail() is reached. Any exception other than
        // SplkIllegalStateException escapes and fails the test.
        try {
            // Start the service. Expect an exception.
            service_.startService();
            fail("startService after shutdown did not throw SplkIllegalStateException");
        } catch (SplkIllegalStateException e) {
            // Ignore, expected.
        }
    }

    /**
     * shutdown on a service that was never started must neither throw nor change the running flag.
     */
    public void testShutdownNotStarted() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testShutdownNotStarted", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Shut down the service. No exception expected.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * A shutdown right after start must clear the running flag before it returns, because the next
     * assertion runs without any sleep.
     */
    public void testShutdownAfterStarted() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testShutdownAfterStarted", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service. No exception expected.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * A second shutdown on an already stopped service must not throw.
     */
    public void testShutdownAfterShutdown() throws Exception {
        // Create objects.
        ISocketRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testShutdownAfterShutdown", requestHandler_, 0);

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Shut down the service. No exception expected.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Shut down the service. No exception expected.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The first functional test. It opens a real TCP connection and then closes it from the client
     * side, and expects exactly one register, one handleRequest and one unregister call in that
     * order.
     */
    public void testAcceptConnectionAndCloseClient() throws Exception {
        // Functional tests return early, and so pass, unless the environment enables them. They
        // need real sockets and depend on timing.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionAndCloseClient", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        // new Socket connects in its constructor, so the socket is already connected here. This
        // says nothing about whether the service has accepted or registered it yet.
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // After the sleep the service must have called registerSocket exactly once. Accepting a
        // connection on its own must not call isRegistered, handleRequest or
        // socketServiceIsShutdown.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        // The set holds the service-side SocketChannel that registerSocket received. It is not the
        // client Socket.
        assertEquals(1, requestHandler_.getChannels().size());

        // Close the connection.
        socket_.close();

        // Sleep to give some time for the close to be processed.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // After the client closes, the service must unregister the channel exactly once, and the
        // register count must stay at 1.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        // The close also produces one handleRequest call. The handler's read sees end of stream
        // (-1) and throws SplkInvalidPacketException. The test expects that call followed by
        // exactly one unregister, with no shutdown.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        // unregisterSocket removed the channel from the set, so after the close the set is empty
        // again.
        assertEquals(0, requestHandler_.getChannels().size());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The same flow with two clients, closed one at a time. The counters must grow per connection,
     * and the channel set must track each connection separately.
     */
    public void testAccept2ConnectionAndCloseClient() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAccept2ConnectionAndCloseClient", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Start a client connection.
        Socket socket2_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket2_.isConnected());
        assertFalse(socket2_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // The second client adds a second register call and a second channel. Because the set
        // holds two distinct channels, the service must pass a different SocketChannel per
        // connection.
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(2, requestHandler_.getChannels().size());

        // Close the connection.
        socket_.close();

        // Sleep to give some time for the close to be processed.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // Closing the first client unregisters only that channel. Counts: register 2, unregister
        // 1, handleRequest 1, set size 1.
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Close the connection.
        socket2_.close();

        // Sleep to give some time for the close to be processed.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // Closing the second client brings unregister and handleRequest to 2 and empties the set.
        // Each close is handled separately.
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(0, requestHandler_.getChannels().size());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * Shutdown while a client is still connected. The service must tell the handler through
     * socketServiceIsShutdown and must not unregister the channel one by one.
     */
    public void testAcceptConnectionThenShutdown() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenShutdown", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Sleep to give some time for the shutdown to be processed.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // Unregister stays 0 after shutdown. The open channel is not unregistered one by one
        // during shutdown.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        // socketServiceIsShutdown is called exactly once. The handler clears its own set in that
        // callback, which is why the set size in the next assertion is 0.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(0, requestHandler_.getChannels().size());
    }

    /**
     * Shutdown with two open connections. The service still calls socketServiceIsShutdown only
     * once, not once per connection.
     */
    public void testAccept2ConnectionThenShutdown() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAccept2ConnectionThenShutdown", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Start a client connection.
        Socket socket2_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket2_.isConnected());
        assertFalse(socket2_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(2, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(2, requestHandler_.getChannels().size());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Sleep to give some time for the shutdown to be processed.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // Both register calls stay counted, unregister stays 0, and one shutdown callback clears
        // both channels.
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(0, requestHandler_.getChannels().size());
    }

    /**
     * Closes the channel on the service side instead of the client side. The expected outcome
     * differs by operating system.
     */
    public void testAcceptConnectionThenCloseServiceSideClient() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenCloseServiceSideClient", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // getChannels returns the handler's live set, not a copy. Later changes by the service
        // threads would show through this reference.
        Set<SocketChannel> channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        // With exactly one entry, the iterator returns the one service-side channel the service
        // registered.
        SocketChannel channel_ = channels_.iterator().next();

        // Close the service side channel.
        channel_.close();

        // Sleep to give some time for the close to be processed.
        ThreadUtils.sleepForPeriod(2 * SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                       SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        // After the service-side close the test expects one unregister call on Windows and none
        // elsewhere. On other systems the closed channel stays registered with the handler.
        if (MelbevikSystem.isWindows()) {
            assertEquals(1, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        } else {
            assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        }

        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        // The set size follows the unregister count: 0 on Windows, where the channel was removed,
        // and 1 elsewhere, where it stays in the set.
        assertEquals(MelbevikSystem.isWindows() ? 0 : 1, requestHandler_.getChannels().size());

        // A further sleep before checking socket state, on top of the doubled sleep above. It
        // gives the service threads more time after the close.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        // The channel's socket reports closed because this test closed the channel itself.
        assertTrue(channel_.socket().isClosed());

        // Socket.isClosed only reflects a close made on that socket locally. The client socket
        // still reports open even though its peer has closed, because the client never read or
        // wrote after that.
        assertFalse(socket_.isClosed());

        // Losing one connection must not stop the service; only shutdown clears the running flag.
        assertTrue(service_.isRunning());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The client sends one four-byte integer. The service must call handleRequest once, and the
     * handler must keep exactly those bytes.
     */
    public void testAcceptConnectionThenClientWrite() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenClientWrite", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        // The value 10 is written in big-endian order, ByteBuffer's default, so the bytes sent are
        // 0, 0, 0, 10.
        int data_ = 10;
        buffer_.putInt(data_);
        // flip sets limit 4 and position 0. The write below sends the backing array directly and
        // ignores position and limit, but the flipped state matters when the buffer is rewound and
        // reused.
        buffer_.flip();

        // Write data to the service.
        OutputStream stream_ = socket_.getOutputStream();
        // Sends all 4 bytes of the backing array. The handler reads into a 4-byte buffer, so one
        // read can take the whole value.
        stream_.write(buffer_.array());
        stream_.flush();

        // The sleep lets the service notice readable data and call handleRequest on its own thread
        // before the counters are checked.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        // One write gives exactly one handleRequest call. Register stays 1 and nothing is
        // unregistered, because the read returned data and not end of stream.
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Get the data received by the handler.
        ByteBuffer data2_ = requestHandler_.getData();

        // Validate.
        assertTrue(null != data2_);
        // getInt reads the flipped buffer from position 0. The bytes 0, 0, 0, 10 decode to 10, so
        // the value made the round trip unchanged.
        assertEquals(data_, data2_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());

        // Close the client connection.
        socket_.close();
    }

    /**
     * Two writes on one connection. Each must produce its own handleRequest call, and the stored
     * data must be replaced by the second value.
     */
    public void testAcceptConnectionThenClientWriteTwice() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenClientWriteTwice", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        int data_ = 10;
        buffer_.putInt(data_);
        buffer_.flip();

        // Write data to the service.
        OutputStream stream_ = socket_.getOutputStream();
        stream_.write(buffer_.array());
        stream_.flush();

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Get the data received by the handler.
        ByteBuffer data2_ = requestHandler_.getData();

        // Validate.
        assertTrue(null != data2_);
        assertEquals(data_, data2_.getInt());

        // Reuses the send buffer for the value 5.
        data_ = 5;
        // rewind sets position to 0 without clearing the bytes. putInt then overwrites all four
        // bytes with 0, 0, 0, 5, and flip sets limit 4 and position 0 again.
        buffer_.rewind();
        buffer_.putInt(data_);
        buffer_.flip();

        // Write data to the service.
        stream_.write(buffer_.array());
        stream_.flush();

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        // The second write raises handleRequest to 2 while register stays 1. The connection is
        // reused, not registered again.
        assertEquals(2, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Get the data received by the handler.
        data2_ = requestHandler_.getData();

        // Validate.
        assertTrue(null != data2_);
        // handleRequest allocates a new buffer on each call, so this getData returns a new buffer
        // at position 0, and getInt gives 5. The buffer from the first read, already at position
        // 4, is not reused.
        assertEquals(data_, data2_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The service-side channel writes to the client. A write going out from the service must not
     * cause any handler callback.
     */
    public void testAcceptConnectionThenServiceWrite() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenServiceWrite", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        int data_ = 10;
        buffer_.putInt(data_);
        buffer_.flip();

        // Takes the live registered channel from the handler. This is the same SocketChannel the
        // service holds, so writing to it sends directly to the connected client.
        Set<SocketChannel> channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        SocketChannel channel_ = channels_.iterator().next();

        // Write data to the client.
        channel_.write(buffer_);

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        // handleRequest stays 0, because only the service wrote and the client sent nothing.
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // The read is done after the counter checks, so the bytes stay in the client's receive
        // buffer until this point.
        InputStream stream_ = socket_.getInputStream();
        byte[] read_ = new byte[4];
        // InputStream.read blocks until at least one byte arrives and may return fewer than
        // requested. The test expects all 4 bytes in one read, which it gets on the loopback
        // connection after the sleep above.
        int nbrRead_ = stream_.read(read_);
        assertEquals(4, nbrRead_);

        // Copies the received bytes into a fresh buffer and flips it so getInt decodes them from
        // position 0. The bytes 0, 0, 0, 10 give 10.
        ByteBuffer buff_ = ByteBuffer.allocate(4);
        buff_.put(read_);
        buff_.flip();
        assertEquals(data_, buff_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * Two service-to-client writes on one connection. Each must reach the client in order, and
     * neither may call handleRequest.
     */
    public void testAcceptConnectionThenServiceWriteTwice() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenServiceWriteTwice", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        int data_ = 10;
        buffer_.putInt(data_);
        buffer_.flip();

        Set<SocketChannel> channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        SocketChannel channel_ = channels_.iterator().next();

        // Write data to the client.
        channel_.write(buffer_);

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        InputStream stream_ = socket_.getInputStream();
        byte[] read_ = new byte[4];
        int nbrRead_ = stream_.read(read_);
        assertEquals(4, nbrRead_);

        ByteBuffer buff_ = ByteBuffer.allocate(4);
        buff_.put(read_);
        buff_.flip();
        assertEquals(data_, buff_.getInt());

        data_ = 5;
        buffer_.rewind();
        buffer_.putInt(data_);
        buffer_.flip();

        // The channel is fetched from the handler again and must still be the only entry. The
        // connection must still be registered after the first exchange.
        channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        channel_ = channels_.iterator().next();

        // Write data to the client.
        channel_.write(buffer_);

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Socket.getInputStream returns the socket's stream, so fetching it again continues the
        // same byte sequence. The next 4 bytes are the second value.
        stream_ = socket_.getInputStream();
        nbrRead_ = stream_.read(read_);
        assertEquals(4, nbrRead_);

        // After the first getInt, buff_ has position 4 and limit 4. rewind goes back to 0, put
        // fills 4 bytes, and flip gives limit 4 and position 0, so getInt decodes 0, 0, 0, 5 as 5.
        buff_.rewind();
        buff_.put(read_);
        buff_.flip();
        assertEquals(data_, buff_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The client writes first and the service writes back. This checks that one connection carries
     * traffic both ways, in this order.
     */
    public void testAcceptConnectionThenClientWriteServiceWrite() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenClientWriteServiceWrite", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        int data_ = 10;
        buffer_.putInt(data_);
        buffer_.flip();

        // Write data to the service.
        OutputStream stream_ = socket_.getOutputStream();
        stream_.write(buffer_.array());
        stream_.flush();

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Get the data received by the handler.
        ByteBuffer data2_ = requestHandler_.getData();

        // Validate.
        assertTrue(null != data2_);
        assertEquals(data_, data2_.getInt());

        data_ = 5;
        buffer_.rewind();
        buffer_.putInt(data_);
        buffer_.flip();

        Set<SocketChannel> channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        SocketChannel channel_ = channels_.iterator().next();

        // Write data to the client.
        channel_.write(buffer_);

        // There is no sleep between the service write and this read. The blocking read waits for
        // the bytes to arrive.
        InputStream instream_ = socket_.getInputStream();
        byte[] read_ = new byte[4];
        int nbrRead_ = instream_.read(read_);
        assertEquals(4, nbrRead_);

        ByteBuffer buff_ = ByteBuffer.allocate(4);
        buff_.put(read_);
        buff_.flip();
        assertEquals(data_, buff_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * The reverse order: the service writes first, then the client writes. The connection must
     * still deliver the later client write to handleRequest.
     */
    public void testAcceptConnectionThenServiceWriteClientWrite() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        // Create objects.
        MyRequestHandler requestHandler_ = new MyRequestHandler();
        SocketService service_ = new SocketService("testAcceptConnectionThenServiceWriteClientWrite", requestHandler_, 0);

        // Start the service.
        service_.startService();

        // Validate service is running.
        assertTrue(service_.isRunning());

        // Start a client connection.
        Socket socket_ = new Socket(localhost, service_.getPort());

        // Validate the client connection is connected and not closed.
        assertTrue(socket_.isConnected());
        assertFalse(socket_.isClosed());

        // Sleep to give some time for the connection to be registered.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Create ByteBuffer for writing the data to a service connection.
        ByteBuffer buffer_ = ByteBuffer.allocate(4);
        int data_ = 5;
        buffer_.putInt(data_);
        buffer_.flip();

        Set<SocketChannel> channels_ = requestHandler_.getChannels();
        assertEquals(1, channels_.size());
        SocketChannel channel_ = channels_.iterator().next();

        // Write data to the client.
        channel_.write(buffer_);

        // This read blocks until the service's 4 bytes arrive, so the client sees the value 5
        // before it sends anything.
        InputStream instream_ = socket_.getInputStream();
        byte[] read_ = new byte[4];
        int nbrRead_ = instream_.read(read_);
        assertEquals(4, nbrRead_);

        ByteBuffer buff_ = ByteBuffer.allocate(4);
        buff_.put(read_);
        buff_.flip();
        assertEquals(data_, buff_.getInt());

        // The sleep comes after the client read. The counters are then checked to confirm that the
        // outgoing write did not call handleRequest.
        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Reuses the send buffer: rewind, putInt(10) and flip leave the bytes 0, 0, 0, 10 with
        // limit 4. The write below sends the whole array, as in the other client-write tests.
        data_ = 10;
        buffer_.rewind();
        buffer_.putInt(data_);
        buffer_.flip();

        // Write data to the service.
        OutputStream stream_ = socket_.getOutputStream();
        stream_.write(buffer_.array());
        stream_.flush();

        ThreadUtils.sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SOCKET_CLIENT_OP_SLEEP_TIME,
                                                                   SOCKET_CLIENT_OP_SLEEP_TIME));

        assertEquals(1, requestHandler_.getCount(MyRequestHandler.REGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.UNREGISTER_SOCKET_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.IS_REGISTERED_INDEX));
        assertEquals(1, requestHandler_.getCount(MyRequestHandler.HANDLE_REQUEST_INDEX));
        assertEquals(0, requestHandler_.getCount(MyRequestHandler.SHUTDOWN_INDEX));
        assertEquals(1, requestHandler_.getChannels().size());

        // Get the data received by the handler.
        ByteBuffer data2_ = requestHandler_.getData();

        // Validate.
        assertTrue(null != data2_);
        // The one handleRequest call must have stored 10. An earlier outgoing write does not
        // affect what the handler receives.
        assertEquals(data_, data2_.getInt());

        // Shut down the service.
        service_.shutdown();

        // Validate service is not running.
        assertFalse(service_.isRunning());
    }

    /**
     * Handles communication for the service. Test version.
     */
    private class MyRequestHandler implements ISocketRequestHandler {

        /**
         * Maximum public method, plus 1.
         */
        public static final int MAX_METHOD = 5;
        /**
         * Index of registerSocket().
         */
        public static final int REGISTER_SOCKET_INDEX = 0;
        /**
         * Index of unregisterSocket().
         */
        public static final int UNREGISTER_SOCKET_INDEX = 1;
        /**
         * Index of isRegistered().
         */
        public static final int IS_REGISTERED_INDEX = 2;
        /**
         * Index of handleRequest().
         */
        public static final int HANDLE_REQUEST_INDEX = 3;
        /**
         * Index of socketServiceIsShutdown().
         */
        public static final int SHUTDOWN_INDEX = 4;

        /**
         * Should channels be accepted?
         */
        private boolean isAcceptChannel;
        /**
         * Stores invocation counts.
         */
        private int[] count;
        /**
         * Currently registered channels.
         */
        private Set<SocketChannel> channels;
        /**
         * Data from the last read.
         */
        private ByteBuffer data;

        /**
         * Constructs the version of the class to use for testing.
         */
        public MyRequestHandler() {
            // The array is sized by MAX_METHOD (5), so the valid indexes are 0..4, one per *_INDEX
            // constant. getCount guards against any index outside that range.
            count = new int[MAX_METHOD];
            channels = new HashSet<SocketChannel>();
            // registerSocket returns this flag. It is set to true here and never changed in the
            // shown code, so every registration is accepted.
            isAcceptChannel = true;

            // Sets each counter to 0 before any callback can run. Every count starts at 0, which
            // the first assertions in each functional test rely on.
            for (int index_ = 0; index_ < MAX_METHOD; index_++) {
                count[index_] = 0;
            }
        }

        // From Object class.

        /**
         * Gets the printable string for this class.
         *
         * @return The printable string for this class.
         */
        @Override
        public String toString() {
            // Returns a fixed text. The toString tests build their expected strings with exactly
            // "MyRequestHandler{}".
            return "MyRequestHandler{}";
        }

        // From ISocketRequestHandler interface.

        /**
         * Registers a new SocketChannel.
         * The handler can prevent the registration using the return value.
         *
         * @param channel New channel.
         *
         * @return True, if the socket is registered. False, otherwise.
         */
        @Override
        public synchronized boolean registerSocket(SocketChannel channel) {
            // The method is synchronized. The service thread's update and the test thread's
            // getCount and getChannels calls therefore use the same monitor, so the test sees the
            // new count and set.
            try {
                log.callBegin("Begin. Channel <%s>.", channel);
                count[REGISTER_SOCKET_INDEX]++;
                // The channel is added before the flag is returned, so it stays in the set even
                // when the flag is false. A set ignores duplicates, so registering the same
                // channel twice still leaves one entry while the counter goes up by 2.
                channels.add(channel);
                // The return happens inside the try, so the finally block still logs the end of
                // the call after the value is chosen.
                return isAcceptChannel;
            } finally {
                log.callEnd();
            }
        }

        /**
         * Unregisters a registered SocketChannel.
         *
         * @param channel The channel
         */
        @Override
        public synchronized void unregisterSocket(SocketChannel channel) {
            try {
                log.callBegin("Begin. Channel <%s>.", channel);
                count[UNREGISTER_SOCKET_INDEX]++;
                // Removing a channel that is not in the set does nothing. The counter still goes
                // up, so the unregister count is not always equal to the number of channels
                // removed.
                channels.remove(channel);
            } finally {
                log.callEnd();
            }
        }

        /**
         * Checks whether a SocketChannel is registered already.
         *
         * @param channel A SocketChannel
         *
         * @return True, if the channel is already registered. False, otherwise.
         */
        @Override
        public synchronized boolean isRegistered(SocketChannel channel) {
            try {
                log.callBegin("Begin. Channel <%s>.", channel);
                count[IS_REGISTERED_INDEX]++;
                // Answers from the same set that registerSocket and unregisterSocket maintain. The
                // functional tests expect the service never to call this, since its count stays 0.
                return channels.contains(channel);
            } finally {
                log.callEnd();
            }
        }

        /**
         * Handles the request of a socket channel.
         * Sets the data field so tests can check what was received.
         *
         * @param channel A SocketChannel that needs to be handled by this RequestHandler
         *
         * @throws SplkInvalidPacketException The read request has a invalid form.
         * @throws SplkObjectNotFoundException Object not found by id within data.
         */
        @Override
        public void handleRequest(SocketChannel channel) throws SplkInvalidPacketException, SplkObjectNotFoundException {
            // Unlike the other callbacks, this method is not synchronized as a whole. Only the
            // counter update and the data assignment take the monitor, so the test thread's
            // getCount and getData calls are not blocked while channel.read runs.
            try {
                log.callBegin("Begin. Channel <%s>.", channel);

                // The counter goes up before the read. A call whose read then fails or hits end of
                // stream is still counted. That is why closing a client shows one handleRequest
                // call.
                synchronized (this) {
                    count[HANDLE_REQUEST_INDEX]++;
                }

                // Four bytes is exactly one int as the tests send it. Any bytes beyond four stay
                // in the channel for a later read.
                ByteBuffer destination_ = ByteBuffer.allocate(4);

                try {
                    // read returns the number of bytes copied, -1 when the peer has closed its
                    // side, and can return 0 when nothing was read.
                    int size_ = channel.read(destination_);
                    log.trace("%d bytes read.", size_);

                    // Both -1 and 0 become SplkInvalidPacketException. For example, after a client
                    // close the read returns -1, and the exception tells the caller the channel
                    // gave no data. The shown code never stores a buffer for such a call.
                    if (size_ <= 0) {
                        SplkInvalidPacketException e = new SplkInvalidPacketException("Read " + size_
                                                                                      + " bytes. Channel may be closed.");
                        e.logCall();
                        throw e;
                    }

                    // flip changes the buffer from being written to being read: the limit becomes
                    // the byte count and the position 0. With 4 bytes read, getInt in the test
                    // decodes from the start. With fewer than 4 bytes, getInt would throw
                    // BufferUnderflowException.
                    synchronized (this) {
                        destination_.flip();
                        data = destination_;
                    }
                } catch (IOException e) {
                    // Any I/O failure during the read is wrapped, with its cause kept, and thrown
                    // as SplkInvalidPacketException. The method thus only throws the exception
                    // types it declares. The SplkInvalidPacketException thrown above is not an
                    // IOException, so it is not caught and wrapped again.
                    SplkInvalidPacketException e2 = new SplkInvalidPacketException("Problem in read.", e);
                    e2.logCall();
                    throw e2;
                }
            } finally {
                log.callEnd();
            }
        }

        /**
         * Event that is fired if the SocketService is being shutdown.
         */
        @Override
        public synchronized void socketServiceIsShutdown() {
            // Called by the service during shutdown. The shutdown tests expect it exactly once,
            // even with two open connections.
            try {
                log.callBegin();
                count[SHUTDOWN_INDEX]++;
                // Clearing the set here, without unregister calls, is why the shutdown tests see
                // an empty set while the unregister count stays 0.
                channels.clear();
            } finally {
                log.callEnd();
            }
        }

        // For tests.

        /**
         * Gets the count of invocations for the specified method index.
         *
         * @param index The method index.
         *
         * @return The invocation count, or 0 for an unknown index.
         */
        public synchronized int getCount(int index) {
            // An index outside 0..MAX_METHOD-1 gives 0 instead of ArrayIndexOutOfBoundsException.
            // A wrong index therefore reads as "never called" and does not raise an error.
            if ((index < 0) || (index >= MAX_METHOD)) {
                return 0;
            } else {
                return count[index];
            }
        }

        /**
         * Gets the Set of currently registered channels.
         *
         * @return The Set of currently registered channels.
         */
        public synchronized Set<SocketChannel> getChannels() {
            // Returns the live set, not a copy. A caller that iterates it after the monitor is
            // released can run into concurrent changes from service threads; the tests only
            // iterate while no client activity is pending.
            return channels;
        }

        /**
         * Gets the last data read.
         *
         * @return The last data read.
         */
        public synchronized ByteBuffer getData() {
            // Returns the buffer stored by the last successful handleRequest, or null if no read
            // has produced data yet. The caller gets the same object, so calling getInt on it
            // moves the buffer's position.
            return data;
        }
    }
}
