/*
 * Exercises MelbevikEventFactory: the range checks on its two static settings, its toString text,
 * and readEvent and writeEvent over both SocketChannel and plain Socket. Argument and
 * not-connected cases call the singleton directly on the test thread. Functional cases start a
 * helper service thread that accepts, connect a helper client, hand each side an op through runOp,
 * and inspect hasRunOp, exceptionCaught and eventRead after a fixed wait. Read cases send
 * hand-built byte frames through WRITE_BUFFER, and eventToBuffer builds the well-formed ones.
 * Write cases pass events through writeEvent on one side and readEvent on the other.
 */
package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.socket.event.dto.MelbevikRequest;
import com.melbevik.socket.helper.SampleSocket;
import com.melbevik.socket.helper.SampleSocketChannel;
import com.melbevik.socket.helper.SampleSocketOp;
import com.melbevik.socket.helper.SampleSocketService;
import com.melbevik.socket.helper.SampleSocketServiceChannel;
import com.melbevik.util.socket.SplkInvalidPacketException;
import com.melbevik.util.socket.SplkNotYetConnectedException;
import com.melbevik.util.socket.SplkSocketException;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests MelbevikEventFactory's limits and its read and write paths over both SocketChannel and
 * plain Socket. The factory settings are static, so all tests here share them. tearDown puts them
 * back to 1000000 and 50 after every method.
 */
public class MelbevikEventFactoryTest extends TestCase {

    static {
        // Runs once when the class loads, ahead of every test method and ahead of every
        // SetupTestEnvironment.isDoFunctionalTest() check that those methods make.
        SetupTestEnvironment.setup();
    }

    /**
     * Tests build events from these constants' names and read the component back with
     * getComponent(TestEnum.class), so each round-trip assertion compares the returned constant
     * with the one whose name went into the event.
     */
    enum TestEnum {
        ENUM_1, ENUM_2, ENUM_3
    }

    /**
     * The # of milliseconds to wait for the thread to start before continuing
     * the test
     */
    public static final int THREAD_START_SLEEP_TIME = 100;
    /** The # of milliseconds to wait before asserting an op */
    public static final int OP_SLEEP_TIME = 400;

    /**
     * JUnit 3 builds this suite by reflection from every public no-argument method whose name
     * starts with test, creating one instance per method through the String constructor below.
     */
    public static Test suite() {
        return new TestSuite(MelbevikEventFactoryTest.class);
    }

    /**
     * Runs every test of the class in the JUnit text runner, which prints its results to standard
     * output.
     */
    public static void main(String[] args) {
        TestRunner.run(MelbevikEventFactoryTest.class);
        suite();
    }

    /**
     * JUnit 3 passes the test method's name here, and TestCase uses it to choose which method
     * runTest invokes for this instance.
     */
    public MelbevikEventFactoryTest(String name) {
        super(name);
    }

    /**
     * The limits are read and written through static methods, but the read and write tests call
     * readEvent and writeEvent through this instance, so it has to be non-null for them to run at
     * all.
     */
    public void testGetInstance() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        assertNotNull("getInstance.", instance);
    }

    public void testGetMaxBodySize() throws Exception {

        // Holds only while no earlier test has left a different limit behind; the reset in
        // tearDown is what makes this default check independent of the order in which JUnit runs
        // the methods.
        assertEquals("getMaxBodySize - default", 1000000,
                MelbevikEventFactory.getMaxBodySize());
    }

    public void testSetMaxBodySizeNeg() throws Exception {

        try {
            // -1 sits just below 0, which testSetMaxBodySizeZero shows is accepted, so this pins
            // the lower edge. The empty catch is the passing path; fail() is reached only if the
            // setter returns normally.
            MelbevikEventFactory.setMaxBodySize(-1);
            fail("setMaxBodySize(-1) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testSetMaxBodySizeZero() throws Exception {

        // Checking the default first proves that the 0 read back below came from this call and not
        // from a setting left over by another test.
        assertEquals("setMaxBodySize - default", 1000000,
                MelbevikEventFactory.getMaxBodySize());

        // Zero is accepted and stored, so the valid range starts at 0 inclusive; together with the
        // -1 test this fixes the boundary exactly. tearDown puts 1000000 back afterwards.
        MelbevikEventFactory.setMaxBodySize(0);

        assertEquals("setMaxBodySize - after set", 0, MelbevikEventFactory.getMaxBodySize());
    }

    public void testSetMaxBodySizePos() throws Exception {

        assertEquals("setMaxBodySize - default", 1000000,
                MelbevikEventFactory.getMaxBodySize());

        // A positive value is stored unchanged: 100 goes in and 100 is read back.
        MelbevikEventFactory.setMaxBodySize(100);

        assertEquals("setMaxBodySize - after set", 100, MelbevikEventFactory.getMaxBodySize());
    }

    public void testSetMaxBodySizeIntMax() throws Exception {

        assertEquals("setMaxBodySize - default", 1000000,
                MelbevikEventFactory.getMaxBodySize());

        // The largest int is accepted as well, so the setter has no upper bound below
        // Integer.MAX_VALUE.
        MelbevikEventFactory.setMaxBodySize(Integer.MAX_VALUE);

        assertEquals("setMaxBodySize - after set", Integer.MAX_VALUE, MelbevikEventFactory.getMaxBodySize());
    }

    public void testSetMaxBodySizeIntMaxPlus1() throws Exception {

        assertEquals("setMaxBodySize - default", 1000000,
                MelbevikEventFactory.getMaxBodySize());

        try {
            // In int arithmetic Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE (2147483647 + 1
            // becomes -2147483648), so passing MIN_VALUE is what an overflowing caller would
            // actually send. Being negative, it has to be refused.
            MelbevikEventFactory.setMaxBodySize(Integer.MIN_VALUE);
            fail("setMaxBodySize(Integer.MAX_VALUE+1) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }

        // A refused call must not change the stored limit, so the default 1000000 is still what
        // the getter returns after the exception.
        assertEquals("getMaxBodySize - after set", 1000000,
                MelbevikEventFactory.getMaxBodySize());
    }

    public void testGetReadPollTime() throws Exception {

        // 50 is the default poll time; testToStringDefault expects the same 50 in the factory's
        // text form.
        assertEquals("getReadPollTime - default", 50,
                MelbevikEventFactory.getReadPollTime());
    }

    public void testSetReadPollTimeNeg() throws Exception {

        try {
            // Same lower-edge check as for the body size: -1 is refused, while 0 is accepted by
            // the next test.
            MelbevikEventFactory.setReadPollTime(-1);
            fail("setReadPollTime(-1) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testSetReadPollTimeZero() throws Exception {

        assertEquals("setReadPollTime - default", 50,
                MelbevikEventFactory.getReadPollTime());

        // Zero is a valid poll time, so this setting's range also starts at 0 inclusive.
        MelbevikEventFactory.setReadPollTime(0);

        assertEquals("setReadPollTime - after set", 0, MelbevikEventFactory.getReadPollTime());
    }

    public void testSetReadPollTimePos() throws Exception {

        assertEquals("setReadPollTime - default", 50,
                MelbevikEventFactory.getReadPollTime());

        // 100 is stored and read back unchanged.
        MelbevikEventFactory.setReadPollTime(100);

        assertEquals("setReadPollTime - after set", 100, MelbevikEventFactory.getReadPollTime());
    }

    public void testSetReadPollTimeIntMax() throws Exception {

        assertEquals("setReadPollTime - default", 50,
                MelbevikEventFactory.getReadPollTime());

        // No cap below Integer.MAX_VALUE for the poll time either.
        MelbevikEventFactory.setReadPollTime(Integer.MAX_VALUE);

        assertEquals("setReadPollTime - after set", Integer.MAX_VALUE, MelbevikEventFactory.getReadPollTime());
    }

    public void testSetReadPollTimeIntMaxPlus1() throws Exception {

        assertEquals("setReadPollTime - default", 50,
                MelbevikEventFactory.getReadPollTime());

        try {
            // Integer.MIN_VALUE again stands for the wrapped result of Integer.MAX_VALUE + 1 and
            // is refused because it is negative.
            MelbevikEventFactory.setReadPollTime(Integer.MIN_VALUE);
            fail("setReadPollTime(Integer.MAX_VALUE+1) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }

        // After the refused call the poll time is still the default 50, so a failed set leaves the
        // setting untouched.
        assertEquals("getReadPollTime - after set", 50,
                MelbevikEventFactory.getReadPollTime());
    }

    public void testToStringDefault() throws Exception {

        // Exact text with both fields, separated by a comma and no spaces; a change to the
        // factory's toString format or to either default breaks this equality.
        assertEquals(
                "toString - default",
                "MelbevikEventFactory{maxBodySize=1000000,readPollTime=50}",
                MelbevikEventFactory.getInstance().toString());
    }

    public void testToStringMax100() throws Exception {

        // Both setters are static, so the new values appear in the singleton's toString without
        // touching the instance; tearDown resets both limits once the method ends.
        MelbevikEventFactory.setMaxBodySize(100);
        MelbevikEventFactory.setReadPollTime(200);

        assertEquals("toString - max of 100, poll 200", "MelbevikEventFactory{maxBodySize=100,readPollTime=200}",
                MelbevikEventFactory.getInstance().toString());
    }

    public void testReadEventNullChannel() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();

        try {
            // readEvent has a SocketChannel and a Socket overload, so a bare null argument would
            // be ambiguous and not compile; the typed local selects the SocketChannel one.
            SocketChannel channel = null;
            instance.readEvent(channel);
            fail("readEvent(null channel) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    /**
     * read from a channel that is not connected
     */
    public void testReadEventNotConnectedChannel() throws Exception {
        // An opened but never connected channel makes readEvent throw SplkInvalidPacketException,
        // whereas writeEvent with a valid event on such a channel throws
        // SplkNotYetConnectedException (testWriteEventNotConnectedChannelValidEvent).
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        SocketChannel channel;

        try {
            channel = SocketChannel.open();
            instance.readEvent(channel);
            fail("readEvent(not connected channel) did not throw SplkInvalidPacketException");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * read from a connected channel that receives no data
     */
    public void testReadEventConnectedChannelNoData10Timeout() throws Exception {
        // When functional tests are switched off the method returns at once, and JUnit counts it
        // as passed; every socket-level test below starts with the same gate.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        // The service is initialized, given the ACCEPT op, started, and allowed
        // THREAD_START_SLEEP_TIME before the client connects; a false initialize() stops the test
        // before any thread is started.
        service = new SampleSocketServiceChannel("testReadEventConnectedChannelNoData10Timeout");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        // connect() needs the service's port, so servicePort is copied from the service before the
        // call.
        client.servicePort = service.getServicePort();
        client.connect();
        // acceptedChannel is checked only after waitForOpToComplete, so a null here means the
        // accept had not finished within OP_SLEEP_TIME, 400 ms.
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // have the client read an event with the service not sending anything
        client.runOp(SampleSocketOp.READ_EVENT);
        // The READ_EVENT op is set before start(), and results are read only after the 400 ms
        // wait. hasRunOp true with nothing sent shows the read gave up on its own inside that time
        // instead of blocking, and reported SplkInvalidPacketException.
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(connected channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(connected channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(connected channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * read client closed socket #1
     */
    public void testReadEventOnClientClosedChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnClientClosedChannel");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // have the client close the channel and then try to read
        client.channel.close();
        // After the client closes its own channel, readEvent still fails with
        // SplkInvalidPacketException, the same type as the empty-connection case, so a caller
        // cannot tell the two apart by exception type.
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(closed channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(closed channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(closed channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * read service closed socket
     */
    public void testReadEventOnServiceClosedChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnServiceClosedChannel");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        // Confirms the client side is connected before the service closes its end, so the failure
        // below comes from the peer's close and not from a connection that never formed.
        assertTrue("Client connected", client.channel.isConnected());
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // have the service close the channel and then have the client try to read
        service.acceptedChannel.close();
        // The peer's close reaches the client as end of stream, and readEvent reports that case as
        // SplkInvalidPacketException too.
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(closed channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(closed channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(closed channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * Not enough data #1
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWrite2Bytes() throws Exception {
        // Reads from a connection on which the service sends two loose bytes rather than a frame.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWrite2Bytes");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // have the service write 2 bytes, then have the client try to read
        // an event
        service.writeBuffer = ByteBuffer.allocate(2);
        service.writeBuffer.put((byte) 1);
        service.writeBuffer.put((byte) 2);
        // flip sets the limit to 2 and the position to 0, so the service writes exactly these two
        // bytes and nothing more.
        service.writeBuffer.flip();
        // The write op goes to the service thread started earlier; no second start() is called on
        // it, and the client's read is started right after.
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        // Two bytes are fewer than the four-byte header-size int that opens every frame
        // eventToBuffer builds, so the reader cannot learn even the header size.
        assertTrue("readEvent(2 bytes channel) - has not run", client.hasRunOp());
        assertNotNull("readEvent(2 bytes channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(2 bytes channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * Not enough data #2
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWrite1Int() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWrite1Int");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedChannel);

        // have the server write an int, then have the client try to read an
        // event
        service.writeBuffer = ByteBuffer.allocate(4);
        // 21 gives a header size, but no header bytes follow it, so the reader runs out of data
        // right after the first four bytes.
        service.writeBuffer.putInt(21);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(1 int channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(1 int channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(1 int channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header size is less than the min header size
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteBelowMinHeaderSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteBelowMinHeaderSize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(4);
        // 11 is one below the 12 that the four-int header tests send. By eventToBuffer's rule a
        // 12-byte header is 8 bytes of version and body size plus 4 more, so 11 is too short for
        // those two ints plus a name-size int.
        service.writeBuffer.putInt(11);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(below min header size channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(below min header size channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(below min header size channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header size is more than the max header size
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteAboveMaxHeaderSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteAboveMaxHeaderSize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(4);
        // 2049 is sent with nothing after it; the assertion pins the resulting exception type,
        // SplkInvalidPacketException.
        service.writeBuffer.putInt(2049);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(above max header size channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(above max header size channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(above max header size channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header is in, but with the wrong packet version
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderWrongVersione() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderWrongVersione");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Frame: header size 12, version 3, body size 0, name size 0. eventToBuffer writes version
        // 1, so 3 differs from the version carried by every valid frame in this class.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(3);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(wrong header version channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(wrong header version channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(wrong header version channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in, body size is < 0
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderNegBodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderNegBodySize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Same layout with version 1 and a body size of -1 in the third int; a negative body size
        // is reported as an invalid packet.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(-1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(neg body size channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(neg body size channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(neg body size channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in, body size is > MAX
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderMaxPlus1BodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderMaxPlus1BodySize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // 1000001 is the default limit 1000000 plus one. It is over the limit only because
        // tearDown restored the default, since testSetMaxBodySizeIntMax shows much larger limits
        // are accepted.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(1000001);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(max body size +1 channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(max body size +1 channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(max body size +1 channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is < 0
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderNegClassnameSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderNegClassnameSize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Version 1 and body size 0 are in range here; only the fourth int, the class-name size,
        // is out of range at -1.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(-1);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(neg classname size channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(neg classname size channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(neg classname size channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is 0
     */
    public void testReadEventOnValidChannelt10MSecTimeoutServiceWriteHeaderZeroClassnameSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeaderZeroClassnameSize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Every size after the version is zero, so no class name can be read from which to pick
        // the event type.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(0 classname size channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(0 classname size channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(0 classname size channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is 1, but no actual name
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteHeader1ClassnameSizeNoValue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteHeader1ClassnameSizeNoValue");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(16);
        // The name size announces one byte of name, but the frame ends after the fourth int, so
        // the reader runs out of data mid-header.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(1);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(1 classname size, no value channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(1 classname size, no value channel) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(1 classname size, no value channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid, but not a MelbevikEvent
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderNotMelbevikEventClassnameNoBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel(
                "testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderNotCalabrioEventClassnameNoBody");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(18);
        // 18 bytes hold four ints (16 bytes) plus one 2-byte char. Whatever name is read from
        // this, it cannot be a MelbevikEvent type, and that must surface as an invalid packet.
        service.writeBuffer.putInt(13);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putChar('a');
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header not melbevik event classname, no body channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header not melbevik event classname, no body channel) - exception caught",
                client.exceptionCaught);
        assertTrue("readEvent(valid header not melbevik event classname, no body channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid and is MelbevikEvent, but no body
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderMelbevikEventClassnameNoBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel(
                "testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderCalabrioEventClassnameNoBody");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(59);
        // 55 follows eventToBuffer's rule of 8 plus the class-name buffer length, which puts that
        // buffer at 47 bytes, four more than the 43 characters of the name; 12 + 47 gives the 59
        // allocated.
        service.writeBuffer.putInt(55);
        service.writeBuffer.putInt(1);
        // Body size 0 with a real event class name: a MelbevikEvent frame with an empty body is
        // still refused, as SplkInvalidPacketException.
        service.writeBuffer.putInt(0);
        service.writeBuffer.put(BufferUtils.getInstance()
                .createStringByteBuffer("com.melbevik.socket.event.dto.MelbevikEvent"));
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header melbevik event classname, no body channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header melbevik event classname, no body channel) - exception caught",
                client.exceptionCaught);
        assertTrue("readEvent(valid header melbevik event classname, no body channel) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid and is MelbevikEvent, and the body holds a single int
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderMelbevikEventClassnameIntInBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel(
                "testReadEventOnValidChannel10MSecTimeoutServiceWriteValidHeaderCalabrioEventClassnameIntInBody");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        service.writeBuffer = ByteBuffer.allocate(63);
        service.writeBuffer.putInt(55);
        service.writeBuffer.putInt(1);
        // Same header as the no-body test, but the body size is now 4 and one int is appended, so
        // 59 + 4 = 63 bytes are allocated.
        service.writeBuffer.putInt(4);
        service.writeBuffer.put(BufferUtils.getInstance()
                .createStringByteBuffer("com.melbevik.socket.event.dto.MelbevikEvent"));
        // The frame is complete and its sizes agree, so reading gets past the framing stage and
        // fails while turning a body of a single zero int into an event.
        service.writeBuffer.putInt( 0 );
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header melbevik event classname, int in body channel) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header melbevik event classname, int in body channel) - exception caught",
                client.exceptionCaught);
        // The expected type changes to SplkIllegalArgumentException here, which separates a body
        // the event cannot accept from the framing errors above, all reported as
        // SplkInvalidPacketException.
        assertTrue(
                "readEvent(valid header melbevik event classname, int in body channel) - is SplkIllegalArgumentException",
                client.exceptionCaught instanceof SplkIllegalArgumentException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in and is a valid MelbevikEvent
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteValidMelbevikEvent() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteValidCalabrioEvent");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // The sequence 1L set here is asserted on the read side below. WRITE_BUFFER sends
        // eventToBuffer's bytes directly, so this tests readEvent without going through
        // writeEvent.
        MelbevikEvent sourceEvent = new MelbevikEvent(TestEnum.ENUM_1.name(), 1L);
        service.writeBuffer = eventToBuffer(sourceEvent);
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid melbevik event channel) - has run", client.hasRunOp());
        // A successful read leaves exceptionCaught null and eventRead set; the class is compared
        // by name, the component through TestEnum, and the sequence against 1.
        assertNull("readEvent(valid melbevik event channel) - exception caught", client.exceptionCaught);
        assertNotNull("readEvent(valid melbevik event channel) - event", client.eventRead);
        assertEquals("readEvent(valid melbevik event channel) - event class", "com.melbevik.socket.event.dto.MelbevikEvent",
                client.eventRead.getClass().getName());
        assertEquals("readEvent(valid melbevik event channel) - event component", TestEnum.ENUM_1,
                client.eventRead.getComponent(TestEnum.class));
        assertEquals("readEvent(valid melbevik event channel) - event sequence", 1L, client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is valid, is MelbevikRequest
     */
    public void testReadEventOnValidChannel10MSecTimeoutServiceWriteValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel("testReadEventOnValidChannel10MSecTimeoutServiceWriteValidCalabrioRequest");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // The variable is typed as the base class, but the frame carries the MelbevikRequest class
        // name, and the read must produce that subtype.
        MelbevikEvent sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        service.writeBuffer = eventToBuffer(sourceEvent);
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid melbevik request channel) - has run", client.hasRunOp());
        assertNull("readEvent(valid melbevik request channel) - exception caught", client.exceptionCaught);
        assertNotNull("readEvent(valid melbevik request channel) - event", client.eventRead);
        // The object read has the subclass type named in the frame, not the base MelbevikEvent
        // type, so the frame's class name decides what readEvent returns.
        assertEquals("readEvent(valid melbevik request channel) - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                client.eventRead.getClass().getName());
        assertEquals("readEvent(valid melbevik request channel) - event component", TestEnum.ENUM_2,
                client.eventRead.getComponent(TestEnum.class));
        assertEquals("readEvent(valid melbevik request channel) - event sequence", 1L, client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    /**
     * client to server, MelbevikRequest
     */
    public void testReadEventOnServerUsingValidChannel10MSecTimeoutClientWriteValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel(
                "testReadEventOnServerUsingValidChannel10MSecTimeoutClientWriteValidCalabrioRequest");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // The client writes with writeEvent and the service reads with readEvent, so both halves
        // of the factory meet over one connection.
        MelbevikEvent sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertNull("readEvent - exception caught", client.exceptionCaught);
        // The service gets READ_EVENT only after the wait for the client's write, so the frame is
        // already on the connection when the read starts; the running service thread is reused
        // through runOp without another start().
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent - has run", service.hasRunOp());
        assertNull("readEvent - exception caught", service.exceptionCaught);
        assertNotNull("readEvent - event", service.eventRead);
        assertEquals("readEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                service.eventRead.getClass().getName());
        assertEquals("readEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        // The request was built without a sequence, so the expected value comes from
        // sourceEvent.getSequence() rather than a literal.
        assertEquals("readEvent - event sequence", sourceEvent.getSequence(), service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventNullChannelValidEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // The event here is valid, so only the null channel can cause the
        // SplkIllegalArgumentException.
        SocketChannel channel = null;
        MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM_2.name());

        try {
            instance.writeEvent(channel, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedChannelNullEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // The channel is open but unconnected and the event is null; getting
        // SplkIllegalArgumentException rather than SplkNotYetConnectedException shows the null
        // event is reported ahead of the connection state.
        SocketChannel channel = SocketChannel.open();
        MelbevikEvent event = null;

        try {
            instance.writeEvent(channel, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedChannelNotInitializedEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        SocketChannel channel = SocketChannel.open();
        // A MelbevikEvent made with the no-argument constructor is refused as an illegal argument,
        // again ahead of the unconnected-channel check.
        MelbevikEvent event = new MelbevikEvent();

        try {
            instance.writeEvent(channel, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedChannelValidEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        SocketChannel channel = SocketChannel.open();
        // Of the four argument cases this is the one with both a valid event and a non-null
        // channel, and it is the one that reaches the connection check.
        MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM_2.name());

        // The catch names SplkNotYetConnectedException; if writeEvent throws any other type it
        // escapes this catch and JUnit records an error for the method.
        try {
            instance.writeEvent(channel, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkNotYetConnectedException e) {
        }
    }

    public void testWriteEventOnAcceptedChannel10MSecTimeoutValidMelbevikEvent() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketServiceChannel("testWriteEventOnAcceptedChannel10MSecTimeoutValidCalabrioEvent");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // 2L is compared as a literal on the service side after the round trip.
        sourceEvent = new MelbevikEvent(TestEnum.ENUM_2.name(), 2L);
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        // As in the read-side round trip, the service gets READ_EVENT only after the client's
        // write wait, and hasRunOp is then asked of the service, which did the read.
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", service.hasRunOp());
        assertNull("writeEvent - exception caught", service.exceptionCaught);
        assertNotNull("writeEvent - event", service.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikEvent",
                service.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        assertEquals("writeEvent - event sequence", 2L, service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventOnAcceptedChannel10MSecTimeoutValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketServiceChannel("testWriteEventOnAcceptedChannel10MSecTimeoutValidCalabrioRequest");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // Same round trip with the request subclass; the class name and the source's own sequence
        // are checked on arrival.
        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", service.hasRunOp());
        assertNull("writeEvent - exception caught", service.exceptionCaught);
        assertNotNull("writeEvent - event", service.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                service.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        assertEquals("writeEvent - event sequence", sourceEvent.getSequence(), service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventServerWriteOnAcceptedChannel10MSecTimeoutValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;

        service = new SampleSocketServiceChannel(
                "testWriteEventServerWriteOnAcceptedChannel10MSecTimeoutValidCalabrioRequest");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        // eventToWrite is set before WRITE_EVENT is handed to the already running service thread,
        // and the client starts its read right after, so the write and the read can overlap in
        // time.
        service.eventToWrite = new MelbevikRequest(TestEnum.ENUM_2.name());
        service.runOp(SampleSocketOp.WRITE_EVENT);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNull("writeEvent - exception caught", client.exceptionCaught);
        assertNotNull("writeEvent - event", client.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                client.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, client.eventRead.getComponent(TestEnum.class));
        // The expected sequence is taken from service.eventToWrite, the very object the service
        // sent.
        assertEquals("writeEvent - event sequence", service.eventToWrite.getSequence(), client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventOnClosedChannel() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketServiceChannel("testWriteEventOnClosedChannel");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;
        // The client closes its channel before its write starts; a closed channel gives
        // SplkSocketException (or a subtype, as instanceof accepts), unlike the null and
        // never-connected cases above.
        client.channel.close();
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNotNull("writeEvent - exception caught", client.exceptionCaught);
        assertTrue("writeEvent - is SplkSocketException", client.exceptionCaught instanceof SplkSocketException);

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventChannelBodySizeGreaterThanMaxBodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketServiceChannel service;
        SampleSocketChannel client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketServiceChannel("testWriteEventChannelBodySizeGreaterThanMaxBodySize");
        assertTrue("SampleSocketServiceChannel.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocketChannel();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted channel", service.acceptedChannel);

        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;

        // set the max body size to 2 bytes so that the MelbevikRequest is too
        // big on the sending to even try to send
        MelbevikEventFactory.setMaxBodySize(2);

        // The lower limit is in place before start(), so writeEvent on the client thread measures
        // the request's body against 2 bytes and refuses it with SplkIllegalArgumentException,
        // while an over-limit header on the read side gives SplkInvalidPacketException.
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNotNull("writeEvent - exception caught", client.exceptionCaught);
        // tearDown resets the limit to 1000000 after this method, so the tests that follow see the
        // default again.
        assertTrue("writeEvent - is SplkIllegalArgumentException",
                client.exceptionCaught instanceof SplkIllegalArgumentException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * read null socket
     */
    public void testReadEventNullSocket() throws Exception {
        // From here the same cases run through the Socket overloads of readEvent and writeEvent,
        // with the same expected exception types as the SocketChannel versions.
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();

        try {
            // The typed local selects the Socket overload, since a bare null would match both
            // readEvent signatures.
            Socket socket = null;
            instance.readEvent(socket);
            fail("readEvent(null socket) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    /**
     * read from a socket that is not connected
     */
    public void testReadEventNotConnectedSocket() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        Socket socket;

        try {
            // new Socket() is unbound and unconnected; reading from it gives
            // SplkInvalidPacketException, as with the unconnected channel.
            socket = new Socket();
            instance.readEvent(socket);
            fail("readEvent(not connected socket) did not throw SplkInvalidPacketException");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * read from a connected socket that receives no data
     */
    public void testReadEventConnectedSocketNoData10Timeout() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        // SampleSocketService and SampleSocket replace the channel helpers; the service exposes
        // acceptedSocket instead of acceptedChannel, and the op sequence is unchanged.
        service = new SampleSocketService("testReadEventConnectedSocketNoData20Timeout");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // have the client read an event with the service not sending anything
        client.runOp(SampleSocketOp.READ_EVENT);
        // The client reads with no data coming; hasRunOp true after the 400 ms wait shows the read
        // returned on its own with SplkInvalidPacketException.
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(connected socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(connected socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(connected socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * read client closed socket #1
     */
    public void testReadEventOnClientClosedSocket() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnClientClosedSocket");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // have the client close the socket and then try to read
        client.socket.close();
        // Reading after the client's own close gives the same SplkInvalidPacketException as in the
        // channel version.
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(closed socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(closed socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(closed socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * read service closed socket
     */
    public void testReadEventOnServiceClosedSocket() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnServiceClosedSocket");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        // Confirms the client socket is connected, so the failure below follows the service's
        // close and not a missing connection.
        assertTrue("Client connected", client.socket.isConnected());
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // have the service close the socket and then try to read
        service.acceptedSocket.close();
        // The peer's close is reported to the reading client as SplkInvalidPacketException, the
        // same as on a SocketChannel.
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(closed socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(closed socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(closed socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * Not enough data #1
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWrite2Bytes() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWrite2Bytes");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // have the service write 2 bytes, then have the client try to read
        // an event
        service.writeBuffer = ByteBuffer.allocate(2);
        service.writeBuffer.put((byte) 1);
        service.writeBuffer.put((byte) 2);
        // flip leaves limit 2 and position 0, so exactly two bytes go out, fewer than the
        // four-byte header-size int.
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(2 bytes socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(2 bytes socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(2 bytes socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * Not enough data #2
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWrite1Int() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWrite1Int");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // have the server write an int, then have the client try to read an
        // event
        service.writeBuffer = ByteBuffer.allocate(4);
        // Only the header-size int 21 is sent, so the reader runs out of data before any header
        // byte.
        service.writeBuffer.putInt(21);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(1 int socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(1 int socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(1 int socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header size is less than the min header size
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteBelowMinHeaderSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteBelowMinHeaderSize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(4);
        // 11 is one below the 12-byte header of version, body size and name size used in the tests
        // below.
        service.writeBuffer.putInt(11);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(below min header size socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(below min header size socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(below min header size socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header size is more than the max header size
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteAboveMaxHeaderSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteAboveMaxHeaderSize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(4);
        // Only the size int 2049 is sent; the test pins the exception type,
        // SplkInvalidPacketException.
        service.writeBuffer.putInt(2049);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(above max header size socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(above max header size socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(above max header size socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * header is in, but with the wrong packet version
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderWrongVersione() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderWrongVersione");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Frame: header size 12, version 3, body size 0, name size 0; valid frames built by
        // eventToBuffer carry version 1.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(3);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(wrong header version socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(wrong header version socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(wrong header version socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in, body size is < 0
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderNegBodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderNegBodySize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Version 1 with a body size of -1 in the third int, reported as an invalid packet.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(-1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(neg body size socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(neg body size socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(neg body size socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in, body size is > MAX
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderMaxPlus1BodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderMaxPlus1BodySize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        // 1000001 is one over the default limit 1000000 that tearDown keeps in place between
        // tests.
        service.writeBuffer.putInt(1000001);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(max body size +1 socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(max body size +1 socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(max body size +1 socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is < 0
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderNegClassnameSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderNegClassnameSize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        // Only the class-name size is out of range, at -1, after an in-range version and body
        // size.
        service.writeBuffer.putInt(-1);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(neg classname size socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(neg classname size socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(neg classname size socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is 0
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderZeroClassnameSize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeaderZeroClassnameSize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        // Version 1 with zero body size and zero name size, so no class name is there to choose
        // the event type.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(0);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(0 classname size socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(0 classname size socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(0 classname size socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * class name size is 1, but no actual name
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteHeader1ClassnameSizeNoValue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteHeader1ClassnameSizeNoValue");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(16);
        // A name size of 1 with no name byte after it leaves the reader short of data mid-header.
        service.writeBuffer.putInt(12);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(1);
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(1 classname size, no value socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(1 classname size, no value socket) - exception caught", client.exceptionCaught);
        assertTrue("readEvent(1 classname size, no value socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid, but not a MelbevikEvent
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderNotMelbevikEventClassnameNoBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService(
                "testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderNotCalabrioEventClassnameNoBody");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // Four ints plus one 2-byte char make 18 bytes. The resulting name is not a MelbevikEvent
        // type.
        service.writeBuffer = ByteBuffer.allocate(18);
        // 13 is 8 + 5: version and body-size ints, the name-size int, and one byte for the
        // announced single-character name.
        service.writeBuffer.putInt(13);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putChar('a');
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header not melbevik event classname, no body socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header not melbevik event classname, no body socket) - exception caught",
                client.exceptionCaught);
        assertTrue("readEvent(valid header not melbevik event classname, no body socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid and is MelbevikEvent, but no body
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderMelbevikEventClassnameNoBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService(
                "testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderCalabrioEventClassnameNoBody");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(59);
        // 55 is 8 plus the 47-byte class-name buffer, the same rule eventToBuffer applies, and 12
        // + 47 gives the 59 allocated; body size 0 follows.
        service.writeBuffer.putInt(55);
        service.writeBuffer.putInt(1);
        service.writeBuffer.putInt(0);
        service.writeBuffer.put(BufferUtils.getInstance()
                .createStringByteBuffer("com.melbevik.socket.event.dto.MelbevikEvent"));
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header melbevik event classname, no body socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header melbevik event classname, no body socket) - exception caught",
                client.exceptionCaught);
        assertTrue("readEvent(valid header melbevik event classname, no body socket) - is SplkInvalidPacketException",
                client.exceptionCaught instanceof SplkInvalidPacketException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * classname is valid and is MelbevikEvent, and the body holds a single int
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderMelbevikEventClassnameIntInBody()
            throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService(
                "testReadEventOnValidSocket10MSecTimeoutServiceWriteValidHeaderCalabrioEventClassnameIntInBody");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        service.writeBuffer = ByteBuffer.allocate(63);
        service.writeBuffer.putInt(55);
        service.writeBuffer.putInt(1);
        // Body size 4 matches the single int appended after the name, for 63 bytes in all.
        service.writeBuffer.putInt(4);
        service.writeBuffer.put(BufferUtils.getInstance()
                .createStringByteBuffer("com.melbevik.socket.event.dto.MelbevikEvent"));
        service.writeBuffer.putInt( 0 );
        service.writeBuffer.flip();
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid header melbevik event classname, int in body socket) - has run", client.hasRunOp());
        assertNotNull("readEvent(valid header melbevik event classname, int in body socket) - exception caught",
                client.exceptionCaught);
        // A well-framed packet whose body holds only a zero int fails as
        // SplkIllegalArgumentException, not SplkInvalidPacketException, matching the channel
        // version.
        assertTrue(
                "readEvent(valid header melbevik event classname, int in body socket) - is SplkIllegalArgumentException",
                client.exceptionCaught instanceof SplkIllegalArgumentException);

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is in and is a valid MelbevikEvent
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteValidMelbevikEvent() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteValidCalabrioEvent");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // The frame comes from eventToBuffer and goes out raw through WRITE_BUFFER, so only
        // readEvent is under test; the sequence 1L is asserted after the read.
        MelbevikEvent sourceEvent = new MelbevikEvent(TestEnum.ENUM_1.name(), 1L);
        service.writeBuffer = eventToBuffer(sourceEvent);
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid melbevik event socket) - has run", client.hasRunOp());
        assertNull("readEvent(valid melbevik event socket) - exception caught", client.exceptionCaught);
        assertNotNull("readEvent(valid melbevik event socket) - event", client.eventRead);
        assertEquals("readEvent(valid melbevik event socket) - event class", "com.melbevik.socket.event.dto.MelbevikEvent",
                client.eventRead.getClass().getName());
        assertEquals("readEvent(valid melbevik event socket) - event component", TestEnum.ENUM_1,
                client.eventRead.getComponent(TestEnum.class));
        assertEquals("readEvent(valid melbevik event socket) - event sequence", 1L, client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    /**
     * data is valid, is MelbevikRequest
     */
    public void testReadEventOnValidSocket10MSecTimeoutServiceWriteValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService("testReadEventOnValidSocket10MSecTimeoutServiceWriteValidCalabrioRequest");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        MelbevikEvent sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        // The frame carries the MelbevikRequest class name, and the read must produce that
        // subtype.
        service.writeBuffer = eventToBuffer(sourceEvent);
        service.runOp(SampleSocketOp.WRITE_BUFFER);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent(valid melbevik request socket) - has run", client.hasRunOp());
        assertNull("readEvent(valid melbevik request socket) - exception caught", client.exceptionCaught);
        assertNotNull("readEvent(valid melbevik request socket) - event", client.eventRead);
        assertEquals("readEvent(valid melbevik request socket) - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                client.eventRead.getClass().getName());
        assertEquals("readEvent(valid melbevik request socket) - event component", TestEnum.ENUM_2,
                client.eventRead.getComponent(TestEnum.class));
        // The expected sequence is read from the source request rather than given as a literal.
        assertEquals("readEvent(valid melbevik request socket) - event sequence", sourceEvent.getSequence(),
                client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    /**
     * client to server, MelbevikRequest
     */
    public void testReadEventOnServerUsingValidConnection10MSecTimeoutClientWriteValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService(
                "testReadEventOnServerUsingValidConnection10MSecTimeoutClientWriteValidCalabrioRequest");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        MelbevikEvent sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        // The client writes with writeEvent over the Socket overload, and the service reads the
        // frame back with readEvent.
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        // READ_EVENT is handed to the running service thread only after the wait for the client's
        // write; no second start() is called.
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("readEvent - has run", service.hasRunOp());
        assertNull("readEvent - exception caught", service.exceptionCaught);
        assertNotNull("readEvent - event", service.eventRead);
        assertEquals("readEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                service.eventRead.getClass().getName());
        assertEquals("readEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        assertEquals("readEvent - event sequence", sourceEvent.getSequence(), service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventNullSocketValidEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // A valid event with a typed null Socket, so only the missing socket can cause the
        // SplkIllegalArgumentException.
        Socket socket = null;
        MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM_2.name());

        try {
            instance.writeEvent(socket, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedSocketNullEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // Null event on an unconnected socket gives SplkIllegalArgumentException, so the event
        // check comes before the connection state here too.
        Socket socket = new Socket();
        MelbevikEvent event = null;

        try {
            instance.writeEvent(socket, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedSocketNotInitializedEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // A no-argument MelbevikEvent is refused as an illegal argument before the unconnected
        // socket matters.
        Socket socket = new Socket();
        MelbevikEvent event = new MelbevikEvent();

        try {
            instance.writeEvent(socket, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void testWriteEventNotConnectedSocketValidEvent() throws Exception {
        MelbevikEventFactory instance = MelbevikEventFactory.getInstance();
        // Valid event, unconnected socket: the only one of the four Socket argument cases expected
        // to reach the connection check.
        Socket socket = new Socket();
        MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM_2.name());

        // Only SplkNotYetConnectedException is caught; any other exception type escapes and JUnit
        // records an error for the method.
        try {
            instance.writeEvent(socket, event);
            fail("writeEvent did not throw SplkIllegalArgumentException");
        } catch (SplkNotYetConnectedException e) {
        }
    }

    public void testWriteEventOnAcceptedConnection10MSecTimeoutValidMelbevikEvent() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketService("testWriteEventOnAcceptedConnection10MSecTimeoutValidCalabrioEvent");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // 2L is compared as a literal once the service has read the event.
        sourceEvent = new MelbevikEvent(TestEnum.ENUM_2.name(), 2L);
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", service.hasRunOp());
        assertNull("writeEvent - exception caught", service.exceptionCaught);
        assertNotNull("writeEvent - event", service.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikEvent",
                service.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        assertEquals("writeEvent - event sequence", 2L, service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventOnAcceptedConnection10MSecTimeoutValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketService("testWriteEventOnAcceptedConnection10MSecTimeoutValidCalabrioRequest");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // Same round trip with the request subclass; the service must read back a MelbevikRequest
        // carrying the source's sequence.
        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        service.runOp(SampleSocketOp.READ_EVENT);
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", service.hasRunOp());
        assertNull("writeEvent - exception caught", service.exceptionCaught);
        assertNotNull("writeEvent - event", service.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                service.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, service.eventRead.getComponent(TestEnum.class));
        assertEquals("writeEvent - event sequence", sourceEvent.getSequence(), service.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventServerWriteOnAcceptedConnection10MSecTimeoutValidMelbevikRequest() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;

        service = new SampleSocketService(
                "testWriteEventServerWriteOnAcceptedConnection10MSecTimeoutValidCalabrioRequest");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        // The service writes through writeEvent on the running thread while the client starts its
        // READ_EVENT, so the write and the read can overlap.
        service.eventToWrite = new MelbevikRequest(TestEnum.ENUM_2.name());
        service.runOp(SampleSocketOp.WRITE_EVENT);
        client.runOp(SampleSocketOp.READ_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNull("writeEvent - exception caught", client.exceptionCaught);
        assertNotNull("writeEvent - event", client.eventRead);
        assertEquals("writeEvent - event class", "com.melbevik.socket.event.dto.MelbevikRequest",
                client.eventRead.getClass().getName());
        assertEquals("writeEvent - event component", TestEnum.ENUM_2, client.eventRead.getComponent(TestEnum.class));
        assertEquals("writeEvent - event sequence", service.eventToWrite.getSequence(), client.eventRead.getSequence());

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventOnClosedConnection() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketService("testWriteEventOnClosedConnection");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;
        // The socket is closed before the write op starts, so writeEvent fails with
        // SplkSocketException or a subtype.
        client.socket.close();
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNotNull("writeEvent - exception caught", client.exceptionCaught);
        assertTrue("writeEvent - is SplkSocketException", client.exceptionCaught instanceof SplkSocketException);

        client.shutdown();
        service.shutdown();
    }

    public void testWriteEventBodySizeGreaterThanMaxBodySize() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        SampleSocketService service;
        SampleSocket client;
        MelbevikEvent sourceEvent;

        service = new SampleSocketService("testWriteEventBodySizeGreaterThanMaxBodySize");
        assertTrue("SampleSocketService.initialize() result", service.initialize());
        service.runOp(SampleSocketOp.ACCEPT);
        service.start();
        service.waitForThreadToStart(THREAD_START_SLEEP_TIME);

        client = new SampleSocket();
        client.servicePort = service.getServicePort();
        client.connect();
        service.waitForOpToComplete(OP_SLEEP_TIME);
        assertNotNull("Service accepted socket", service.acceptedSocket);

        sourceEvent = new MelbevikRequest(TestEnum.ENUM_2.name());
        client.eventToWrite = sourceEvent;

        // set the max body size to 2 bytes so that the MelbevikRequest is too
        // big on the sending to even try to send
        MelbevikEventFactory.setMaxBodySize(2);

        // The 2-byte limit is set before the client starts, so writeEvent refuses the request as
        // SplkIllegalArgumentException; tearDown restores 1000000 afterwards.
        client.runOp(SampleSocketOp.WRITE_EVENT);
        client.start();
        client.waitForOpToComplete(OP_SLEEP_TIME);
        assertTrue("writeEvent - has run", client.hasRunOp());
        assertNotNull("writeEvent - exception caught", client.exceptionCaught);
        assertTrue("writeEvent - is SplkIllegalArgumentException",
                client.exceptionCaught instanceof SplkIllegalArgumentException);

        client.shutdown();
        service.shutdown();
    }


    /**
     * JUnit 3 calls tearDown after every test method, in a finally block, so a limit changed by
     * any test (0, 2, 100, 200 or Integer.MAX_VALUE) is reset even when that test failed, and the
     * default checks in later tests hold whatever the run order.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        // restore the factory defaults changed by the tests
        if (MelbevikEventFactory.getMaxBodySize() != 1000000) {
            // Each limit is set back only when it differs; 1000000 and 50 are the defaults
            // testGetMaxBodySize and testGetReadPollTime expect.
            MelbevikEventFactory.setMaxBodySize(1000000);
        }
        if (MelbevikEventFactory.getReadPollTime() != 50) {
            MelbevikEventFactory.setReadPollTime(50);
        }
    }

    /**
     * Builds a complete, well-formed frame for an event, the layout the read tests accept:
     * header-size int, version int, body-size int, class-name buffer, then the event's body.
     */
    private ByteBuffer eventToBuffer(MelbevikEvent event) throws Exception {

        // The body bytes come from the event itself, and their limit is taken as the body size
        // written into the header.
        ByteBuffer sourceEventBuffer = event.toBytes();
        int bodySize = sourceEventBuffer.limit();
        // getClass() gives the runtime type, so a MelbevikRequest held in a MelbevikEvent variable
        // still sends the subclass name, which is what the read side turns back into a
        // MelbevikRequest.
        ByteBuffer className = BufferUtils.getInstance().createStringByteBuffer(event.getClass().getName());
        // 12 covers the three ints; the rest is the name buffer and the body, so the buffer is
        // filled exactly.
        ByteBuffer writeBuffer = ByteBuffer.allocate(12 + className.limit() + bodySize);
        // The header size leaves out its own four bytes and counts the version int, the body-size
        // int and the name buffer; for the 47-byte MelbevikEvent name buffer that is 8 + 47 = 55,
        // for a frame of 59 + bodySize bytes.
        writeBuffer.putInt(8 + className.limit());
        // Version 1, the value every valid frame in these tests uses; the wrong-version tests send
        // 3.
        writeBuffer.putInt(1);
        writeBuffer.putInt(bodySize);
        // Each put copies the remaining bytes of its source buffer, the name first and the body
        // after it, following the three ints.
        writeBuffer.put(className);
        writeBuffer.put(sourceEventBuffer);

        // flip sets position 0 and the limit at the end of the written bytes, so the service
        // writes the whole frame and no unused space.
        writeBuffer.flip();
        return writeBuffer;
    }
}
