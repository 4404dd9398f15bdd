/*
 * JUnit 3 test case that pins down the contract of SocketConnectionInformation. A default object
 * is modifiable with a null host and port 0, while the host/port constructor validates its
 * arguments and yields an unmodifiable object. The tests also check the toString format, the byte
 * encoding from toBytes and toBytesList, decoding through fromBytes including its failure modes,
 * value equality, and the setters' argument and state checks. The setters are reached through the
 * inner MySocketConnectionInformation subclass, and each test builds its own instance, so no state
 * is shared between tests.
 */
package com.melbevik.socket.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SocketConnectionInformationTest extends TestCase
{
    /**
     * Runs once when the class loads, so SetupTestEnvironment has prepared the environment before
     * any test method runs or the suite is built.
     */
    static
    {
        SetupTestEnvironment.setup();
    }
    
    /**
     * Collects every public test method of this class into one suite for runners that call
     * suite().
     */
    public static Test suite()
    {
        return(new TestSuite(SocketConnectionInformationTest.class));
    }
    
    public static void main(String[] args)
    {
        TestRunner.run(SocketConnectionInformationTest.class);
        SocketConnectionInformationTest.suite();
    }

    public SocketConnectionInformationTest(String name)
    {
        super(name);
    }

    public void testConstructorDefault() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        
        // A default instance starts modifiable, which is what lets the setter tests below change
        // it.
        assertEquals(true, info.isModifiable());
        assertEquals(null, info.getHost());
        assertEquals(0, info.getPort());
    }
    
    public void testConstructorNull1() throws Exception
    {
        try
        {
            // A null host is rejected even with the valid port 1, so the failure can only come
            // from the host check.
            new SocketConnectionInformation(null, 1);
            fail("SocketConnectionInformation(null, 1) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testConstructorEmpty1() throws Exception
    {
        try
        {
            // An empty host is rejected just like a null one.
            new SocketConnectionInformation("", 1);
            fail("SocketConnectionInformation(empty, 1) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testConstructorNotEmptyNeg() throws Exception
    {
        try
        {
            // Ports below 1 are invalid. Together with the 0 and 65536 cases and the accepted 1
            // and 65535 cases, this fixes the valid range at 1 to 65535 inclusive.
            new SocketConnectionInformation("hello", -1);
            fail("SocketConnectionInformation(hello, -1) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testConstructorNotEmpty0() throws Exception
    {
        try
        {
            new SocketConnectionInformation("hello", 0);
            fail("SocketConnectionInformation(hello, 0) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testConstructorNotEmpty65536() throws Exception
    {
        try
        {
            // 65536 is one past the largest accepted port.
            new SocketConnectionInformation("hello", 65536);
            fail("SocketConnectionInformation(hello, 65536) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testConstructorNotEmpty1() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 1);
        
        // An object built with both values is unmodifiable at once, unlike the default-constructed
        // one.
        assertEquals(false, info.isModifiable());
        assertEquals("hello", info.getHost());
        assertEquals(1, info.getPort());
    }

    public void testConstructorNotEmpty65535() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 65535);
        
        assertEquals(false, info.isModifiable());
        assertEquals("hello", info.getHost());
        assertEquals(65535, info.getPort());
    }

    public void testToStringDefault() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        
        // The host is printed inside single quotes even when null, giving host='null'.
        assertEquals("SocketConnectionInformation{host='null',port=0}", info.toString());
    }

    public void testToStringHello123() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 123);
        
        assertEquals("SocketConnectionInformation{host='hello',port=123}", info.toString());
    }

    public void testToBytesDefault() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        
        try
        {
            // toBytes on a default object, whose host is null and port 0, must fail with a state
            // error rather than encode invalid values.
            info.toBytes();
            fail("Uninitialized toBytes() did not throw SplkIllegalStateException");
        }
        catch(SplkIllegalStateException expected)
        {
        }
    }

    public void testToBytesHello123() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 123);
        ByteBuffer                     buffer;
        
        buffer = info.toBytes();
        // The buffer holds 13 bytes: the trailing getInt reads the 4-byte port 123, leaving 9
        // bytes for the host encoding that BufferUtils.getString consumes. Reading in this order
        // also checks that the host comes before the port.
        assertEquals(13, buffer.limit());
        assertEquals("hello", BufferUtils.getInstance().getString(buffer));
        assertEquals(123, buffer.getInt());
    }

    public void testToBytesListDefault() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        
        try
        {
            info.toBytesList();
            fail("Uninitialized toBytesList() did not throw SplkIllegalStateException");
        }
        catch(SplkIllegalStateException expected)
        {
        }
    }

    public void testToBytesListHello123() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 123);
        List<ByteBuffer>               buffers;
        ByteBuffer                     buffer;
        
        buffers = info.toBytesList();
        // toBytesList returns the same single encoding wrapped in a one-element list.
        assertEquals(1, buffers.size());
        buffer = buffers.get(0);
        assertEquals(13, buffer.limit());
        assertEquals("hello", BufferUtils.getInstance().getString(buffer));
        assertEquals(123, buffer.getInt());
    }

    public void testFromBytesDefaultNullBuffer() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        ByteBuffer                     buffer = null;
        
        try
        {
            // A null buffer is reported as SplkInvalidPacketException, as is the zero-capacity
            // buffer below, whereas non-empty but invalid content yields
            // SplkIllegalArgumentException.
            info.fromBytes(buffer);
            fail("Uninitialized fromBytes(null) did not throw SplkInvalidPacketException");
        }
        catch(SplkInvalidPacketException expected)
        {
        }
    }

    public void testFromBytesDefault0CapBuffer() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        ByteBuffer                     buffer = ByteBuffer.allocate(0);
        
        try
        {
            info.fromBytes(buffer);
            fail("Uninitialized fromBytes(0 cap) did not throw SplkInvalidPacketException");
        }
        catch(SplkInvalidPacketException expected)
        {
        }
    }

    public void testFromBytesDefault1IntBuffer() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        ByteBuffer                     buffer = ByteBuffer.allocate(4);
        
        buffer.putInt(0);
        // flip() sets the limit to the 4 written bytes and moves the position back to 0; without
        // it the buffer would show fromBytes no remaining bytes.
        buffer.flip();
        try
        {
            // Four bytes holding 0 do not decode into a valid host and port. The expected error is
            // SplkIllegalArgumentException, not the packet exception used for null or empty
            // buffers.
            info.fromBytes(buffer);
            fail("Uninitialized fromBytes(1 int) did not throw SplkIllegalArgumentException");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testFromBytesDefault2IntBuffer() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        ByteBuffer                     buffer = ByteBuffer.allocate(8);
        
        buffer.putInt(1);
        buffer.putInt(2);
        buffer.flip();
        try
        {
            // The ints 1 and 2 fill 8 bytes but still do not decode into a valid host and port, so
            // an argument error is expected.
            info.fromBytes(buffer);
            fail("Uninitialized fromBytes(2 int) did not throw SplkIllegalArgumentException");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testFromBytesDefaultValidHostPortBuffer() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        ByteBuffer                     buffer;
        
        // createByteBuffer builds the host-then-port layout that fromBytes reads, here with host
        // hello and port 5.
        buffer = BufferUtils.getInstance().createByteBuffer("hello", 5);
        info.fromBytes(buffer);
        // Decoding fills a default object and then leaves it unmodifiable, the same state the
        // two-argument constructor produces.
        assertEquals(false, info.isModifiable());
        assertEquals("hello", info.getHost());
        assertEquals(5, info.getPort());
    }

    public void testEqualitySameObj() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        
        // Reflexive case on a default object whose host is null.
        assertEquals(info, info);
    }

    public void testEqualityDiffDefaultObj() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation();
        SocketConnectionInformation    info2 = new SocketConnectionInformation();
        
        // Two default objects with null host and port 0 compare equal, so equals must handle a
        // null host on both sides.
        assertEquals(info, info2);
    }

    public void testEqualitySameValuesDiffNotDefaultObj() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 1);
        SocketConnectionInformation    info2 = new SocketConnectionInformation("hello", 1);
        
        assertEquals(info, info2);
    }

    public void testEqualityDiffHost() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 1);
        SocketConnectionInformation    info2 = new SocketConnectionInformation("world", 1);
        
        // Hosts hello and world differ while both ports are 1, so equals compares the host and not
        // only the port.
        assertEquals(false, info.equals(info2));
    }

    public void testEqualityDiffCaseHost() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 1);
        SocketConnectionInformation    info2 = new SocketConnectionInformation("hEllo", 1);
        
        // Host comparison is case-sensitive: hello and hEllo are not equal.
        assertEquals(false, info.equals(info2));
    }

    public void testEqualityDiffPort() throws Exception
    {
        SocketConnectionInformation    info = new SocketConnectionInformation("hello", 1);
        SocketConnectionInformation    info2 = new SocketConnectionInformation("hello", 2);
        
        // The same host with ports 1 and 2 is unequal, so the port also takes part in equality.
        assertEquals(false, info.equals(info2));
    }

    public void testSetHostEmpty() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        try
        {
            // The empty host is tried on a still-modifiable object, so the failure must come from
            // argument validation, not from the state check.
            info.setHost("");
            fail("SocketConnectionInformation.setHost(empty) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testSetHostWhenNotModifiable() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        info.setIsNotModifiable();
        try
        {
            // A valid host is used so that only the unmodifiable state can cause the expected
            // SplkIllegalStateException.
            info.setHost("world");
            fail("Not modifiable SocketConnectionInformation.setHost(empty) did not throw SplkIllegalStateException.");
        }
        catch(SplkIllegalStateException expected)
        {
        }
    }

    public void testSetHostValid() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        info.setHost("hello");
        assertEquals("hello", info.getHost());
    }

    public void testSetPort0() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        try
        {
            info.setPort(0);
            fail("SocketConnectionInformation.setPort(0) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testSetPortNeg() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        try
        {
            info.setPort(-1);
            fail("SocketConnectionInformation.setPort(-1) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testSetPort65536() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        try
        {
            info.setPort(65536);
            fail("SocketConnectionInformation.setPort(65536) did not throw SplkIllegalArgumentException.");
        }
        catch(SplkIllegalArgumentException expected)
        {
        }
    }

    public void testSetPortWhenNotModifiable() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        info.setIsNotModifiable();
        try
        {
            // The valid port 1 is used so that only the unmodifiable state can cause the expected
            // SplkIllegalStateException.
            info.setPort(1);
            fail("Not modifiable SocketConnectionInformation.setPort(1) did not throw SplkIllegalStateException.");
        }
        catch(SplkIllegalStateException expected)
        {
        }
    }

    public void testSetPort1() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        info.setPort(1);
        // The lower bound 1 is accepted by the setter, just as by the constructor.
        assertEquals(1, info.getPort());
    }

    public void testSetPort65535() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        info.setPort(65535);
        // The upper bound 65535 is accepted by the setter as well.
        assertEquals(65535, info.getPort());
    }

    public void testSetIsNotModifiable() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        assertEquals(true, info.isModifiable());
        info.setIsNotModifiable();
        assertEquals(false, info.isModifiable());
    }

    public void testSetIsNotModifiableTwice() throws Exception
    {
        MySocketConnectionInformation    info = new MySocketConnectionInformation();
        
        assertEquals(true, info.isModifiable());
        info.setIsNotModifiable();
        assertEquals(false, info.isModifiable());
        // Calling setIsNotModifiable a second time neither throws nor restores modifiability.
        info.setIsNotModifiable();
        assertEquals(false, info.isModifiable());
    }

    // Subclass that makes the setters of SocketConnectionInformation
    // callable from the tests.
    class MySocketConnectionInformation extends SocketConnectionInformation
    {
        MySocketConnectionInformation()
        {
            super();
        }
        
        MySocketConnectionInformation(String host, int port) throws SplkIllegalArgumentException
        {
            super(host, port);
        }
        
        /**
         * Each override only calls super, so test outcomes reflect the base class's own validation
         * and state checks.
         */
        @Override
        public void setHost(String host)
        throws SplkIllegalArgumentException, SplkIllegalStateException
        {
            super.setHost(host);
        }
        
        @Override
        public void setPort(int port)
        throws SplkIllegalArgumentException, SplkIllegalStateException
        {
            super.setPort(port);
        }
        
        @Override
        public void setIsNotModifiable()
        {
            super.setIsNotModifiable();
        }
    }

}
