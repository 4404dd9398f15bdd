package com.melbevik.socket.event.dto;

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

/**
 * Tests the MelbevikMultiUserRequest
 */
public class MelbevikMultiUserRequestTest extends TestCase {

    static {
        // Runs once when the class loads, so the environment is ready before any test constructor
        // or test method runs.
        SetupTestEnvironment.setup();
    }

    /**
     * Test enum.
     */
    enum TestEnum {
        /**
         * Tests pass these constant names as component strings, so getComponent(TestEnum.class)
         * can map a stored name back to a constant.
         */
        ENUM1,
        ENUM2,
        ENUM3
    }

    /**
     * main method.
     */
    public static void main(String[] args) {
        // Runs all tests with the text runner. The suite() call after it builds a suite and
        // discards it.
        TestRunner.run(MelbevikMultiUserRequestTest.class);
        suite();
    }

    /**
     * the default test suite.
     */
    public static Test suite() {
        // Builds the suite by reflection from every public test method of this class.
        return new TestSuite(MelbevikMultiUserRequestTest.class);
    }

    /**
     * Constructor.
     * @param name
     *            the name of the test case.
     */
    public MelbevikMultiUserRequestTest(final String name) {
        super(name);
    }

    /* CONSTRUCTOR TESTS */
    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testDefaultConstructor() throws Exception {
        // A default-constructed request is the empty form that fromBytes fills. It has a null
        // component, sequence 0, and stays modifiable until decoded.
        final MelbevikMultiUserEvent event  = new MelbevikMultiUserRequest();
        assertNotNull("Default constructor.", event);
        assertNull("Default constructor - getComponentName", event.getComponentName());
        assertEquals("Default constructor - getSequence", 0L, event.getSequence());
        assertTrue("Default constructor - isModifiable", event.isModifiable());
    }

    /**
     * Tests the constructor with a null component name.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testConstructorNullComponent() throws Exception {
        try {
            // The cast picks the single-String constructor, because a bare null would be ambiguous
            // between overloads.
            new MelbevikMultiUserRequest((String)null);
            fail("Constructor with null component.");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    /**
     * Tests the constructor with a empty component name.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testConstructorEmptyComponent() throws Exception {
        try {
            // The constructor rejects an empty name as it does null. fromBytes on a default object
            // still accepts an empty component.
            new MelbevikMultiUserRequest("");
            fail("Constructor with empty component.");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    /**
     * Tests the constructor with a ENUM1 component name.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testConstructorENUM1Component() throws Exception {
        MelbevikMultiUserEvent event = null;
        try {
            // Building with a component assigns a sequence and makes the event unmodifiable,
            // unlike the default constructor.
            event = new MelbevikMultiUserRequest("ENUM1");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with ENUM1 component.");
        }
        assertNotNull("Constructor with ENUM1 component.", event);
        assertEquals("Constructor with ENUM1 component - getComponentName", "ENUM1", event.getComponentName());
        // The exact sequence value is not fixed, so only non-zero is checked.
        assertTrue("Constructor with ENUM1 component - getSequence", 0L != event.getSequence());
        assertFalse("Constructor with ENUM1 component - isModifiable", event.isModifiable());
    }

    /**
     * Tests the constructor with a ENUM2 component name.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testConstructorENUM2Component() throws Exception {
        MelbevikMultiUserEvent event = null;
        try {
            event = new MelbevikMultiUserRequest("ENUM2");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with ENUM2 component.");
        }
        assertNotNull("Constructor with ENUM2 component.", event);
        assertEquals("Constructor with ENUM2 component - getComponentName", "ENUM2", event.getComponentName());
        assertTrue("Constructor with ENUM2 component - getSequence", 0L != event.getSequence());
        assertFalse("Constructor with ENUM2 component - isModifiable", event.isModifiable());
    }

    /**
     * Tests the constructor with a ENUM2 component name with the valid token.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testConstructorENUM2ComponentToken() throws Exception {
        MelbevikMultiUserEvent event = null;
        try {
            // The token given to the constructor is returned by getToken unchanged.
            event = new MelbevikMultiUserRequest("ENUM2", "token");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with ENUM2 component.");
        }
        assertNotNull("Constructor with ENUM2 component.", event);
        assertEquals("Constructor with ENUM2 component - getComponentName", "ENUM2", event.getComponentName());
        assertTrue("Constructor with ENUM2 component - getSequence", 0L != event.getSequence());
        assertFalse("Constructor with ENUM2 component - isModifiable", event.isModifiable());
        assertEquals("token", event.getToken());
    }

    /* GET COMPONENT TESTS */
    /**
     * Tests getComponent against a valid event with default values.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetComponentValidEnumDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        TestEnum c = null;
        try {
            // A default object has no component name, so getComponent returns null here rather
            // than throwing.
            c = event.getComponent(TestEnum.class);
        } catch (SplkIllegalArgumentException e) {
            fail("getComponent of default object.");
        }
        assertNull("getComponent of default object - component", c);
    }

    /**
     * Tests getComponent against null.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetComponentNullEnumENUM1Component() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest(TestEnum.ENUM1.name());
        try {
            // A null enum class is rejected with SplkIllegalArgumentException even when the event
            // has a component.
            TestEnum component = event.getComponent(null);
            fail("getComponent(null) of valid object.");
        } catch (SplkIllegalArgumentException e) {
        }
    }

    /**
     * Tests getComponent against a valid event with the ENUM1 type.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetComponentValidEnumENUM1Component() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest(TestEnum.ENUM1.name());
        // The stored name "ENUM1" resolves to the TestEnum constant of the same name.
        final TestEnum e = event.getComponent(TestEnum.class);
        assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
    }

    /* GET COMPONENT NAME TESTS */
    /**
     * Tests getComponentName against a valid event with default values.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetComponentNameDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final String name = event.getComponentName();
        assertNull("getComponentName of default object", name);
    }

    /**
     * Tests getComponentName against an event with the ENUM1 component.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetComponentNameENUM1Component() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest(TestEnum.ENUM1.name());
        final String name = event.getComponentName();
        assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
    }

    /* GET SEQUENCE TESTS */
    /**
     * Tests getSequence against a valid event with default values.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSequenceDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final long sequence = event.getSequence();
        assertEquals("getSequence of default object", 0L, sequence);
    }

    /**
     * Tests getSequence against an event with the ENUM1 component.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSequenceENUM1Component() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest(TestEnum.ENUM1.name());
        final long sequence = event.getSequence();
        assertTrue("getSequence of valid object", 0L != sequence);
    }

    /* TO STRING TESTS */
    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToStringDefault() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // Each class level wraps its parent's text in braces. The default object shows component
        // 'null', sequence 0 and an empty token.
        assertEquals("toString - default constructor", 
                     "MelbevikMultiUserRequest"
                     + "{MelbevikMultiUserEvent"
                        + "{MelbevikEvent"
                            + "{AbstractByteStreamable{isModifiable=true}"
                            + ",component='null',sequence=0}"
                            + ",token=''"
                        + "}"
                     + "}", 
                     event.toString());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToStringENUM1Component() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        // The sequence is read back from the event because the constructor assigns it.
        final String expected = "MelbevikMultiUserRequest"
                + "{MelbevikMultiUserEvent"
                + "{MelbevikEvent"
                + "{AbstractByteStreamable{isModifiable=false}"
                + ",component='ENUM1',sequence="+event.getSequence()+"}"
                + ",token=''"
                + "}" + "}";
        assertEquals("toString - ENUM1 component, 123 seq constructor", expected, event.toString());
    }

    /* TO BYTE TESTS */
    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            // Serializing needs a component, so a default object fails with
            // SplkIllegalStateException rather than writing nulls.
            event.toBytes();
            fail("toBytes - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesValidNameDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            event.toBytes("testToBytesListValidNameDefaultObj");
            fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesENUM1Component() throws Exception {
        ByteBuffer buffer = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            buffer = event.toBytes();
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }
        assertNotNull("toBytes - valid constructor - buffer.", buffer);
        // The buffer is read in write order: component string first, then the long sequence.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes - valid constructor - component", "ENUM1", component);
        assertTrue("toBytes - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesValidNameENUM1Component() throws Exception {
        ByteBuffer buffer = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            buffer = event.toBytes("testToBytesValidNameENUM1Component");
        } catch (SplkIllegalStateException e) {
            fail("toBytes(\"testToBytesValidNameENUM1Component\") - valid constructor.");
        }
        assertNotNull("toBytes(\"testToBytesValidNameENUM1Component\") - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"testToBytesValidNameENUM1Component\") - valid constructor - component", "ENUM1", component);
        assertTrue("toBytes(\"testToBytesValidNameENUM1Component\") - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesNullNameENUM1Component() throws Exception {
        ByteBuffer buffer = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            // The name argument does not change the encoded content. Null, empty and a real name
            // all give the same component and sequence.
            buffer = event.toBytes(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytes(null) - valid constructor.");
        }
        assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(null) - valid constructor - component", "ENUM1", component);
        assertTrue("toBytes(null) - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesEmptyNameENUM1Component() throws Exception {
        ByteBuffer buffer = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            buffer = event.toBytes("");
        } catch (SplkIllegalStateException e) {
            fail("toBytes(\"\") - valid constructor.");
        }
        assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"\") - valid constructor - component", "ENUM1", component);
        assertTrue("toBytes(\"\") - valid constructor - sequence", 0L != buffer.getLong());
    }

    /* TO BYTES LIST TESTS */
    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            // toBytesList has the same precondition as toBytes: a default object with no component
            // is rejected.
            event.toBytesList();
            fail("toBytesList - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListValidNameDefaultObj() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            event.toBytesList("testToBytesListValidNameDefaultObj");
            fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListENUM1Component() throws Exception {
        List<ByteBuffer> list = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            list = event.toBytesList();
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        assertNotNull("toBytesList - valid constructor - list.", list);
        // The list holds exactly two buffers. Only the first is checked, and it starts with the
        // component and sequence like toBytes.
        assertEquals("toBytesList - valid constructor - list size", 2, list.size());
        ByteBuffer buffer = list.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList - valid constructor - component", "ENUM1", component);
        assertTrue("toBytesList - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListValidNameENUM1Component() throws Exception {
        List<ByteBuffer> list = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            list = event.toBytesList("testToBytesListValidNameENUM1Component");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList(\"testToBytesListValidNameENUM1Component\") - valid constructor.");
        }
        assertNotNull("toBytesList(\"testToBytesListValidNameENUM1Component\") - valid constructor - list.", list);
        assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component\") - valid constructor - list size", 2, list.size());
        ByteBuffer buffer = list.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component\") - valid constructor - component", "ENUM1", component);
        assertTrue("toBytesList(\"testToBytesListValidNameENUM1Component\") - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListNullNameENUM1Component() throws Exception {
        List<ByteBuffer> list = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            list = event.toBytesList(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytesList(null) - valid constructor.");
        }
        assertNotNull("toBytesList(null) - valid constructor - list.", list);
        assertEquals("toBytesList(null) - valid constructor - list size", 2, list.size());
        ByteBuffer buffer = list.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(null) - valid constructor - component", "ENUM1", component);
        assertTrue("toBytesList(null) - valid constructor - sequence", 0L != buffer.getLong());
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testToBytesListEmptyNameENUM1Component() throws Exception {
        List<ByteBuffer> list = null;
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            list = event.toBytesList("");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList(\"\") - valid constructor.");
        }
        assertNotNull("toBytesList(\"\") - valid constructor - list.", list);
        assertEquals("toBytesList(\"\") - valid constructor - list size", 2, list.size());
        ByteBuffer buffer = list.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(\"\") - valid constructor - component", "ENUM1", component);
        assertTrue("toBytesList(\"\") - valid constructor - sequence", 0L != buffer.getLong());
    }

    /* FROM BYTES TESTS */
    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesNullValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        try {
            // The event was built with a component and is unmodifiable. The state check comes
            // before the buffer is looked at, so even null yields SplkIllegalStateException and
            // not SplkInvalidPacketException.
            event.fromBytes(null);
            fail("fromBytes - valid constructor, null buffer.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytes0SizeBufferValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        // An empty buffer also hits the state check first on an unmodifiable event.
        final ByteBuffer buffer = ByteBuffer.allocate(0);
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, 0 size buffer.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        // This buffer is well formed apart from the token, but decoding into an unmodifiable event
        // is refused regardless of content.
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2L));
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, valid buffer.");
        } catch (SplkIllegalStateException e) {
        }
    }



    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesNullDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            // On a modifiable event, a null buffer is reported as an invalid packet.
            event.fromBytes(null);
            fail("fromBytes - default constructor, null buffer.");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytes0SizeBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // No bytes at all: even the 4-byte string length prefix cannot be read.
        final ByteBuffer buffer = ByteBuffer.allocate(0);
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 0 size buffer.");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytes2SizeBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // Two bytes are fewer than the 4-byte int length prefix of the component string, so
        // decoding must fail.
        final ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte)1);
        buffer.put((byte)2);
        // Switches the buffer from writing to reading (position 0, limit 2). Without it, remaining
        // would be 0 and this would repeat the empty-buffer case.
        buffer.flip();
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 2 size buffer.");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // Exactly room for the int prefix. No string bytes follow it.
        final ByteBuffer buffer = ByteBuffer.allocate(4);
        // string length prefix one past the maximum string size
        buffer.putInt(65536);
        // Makes the 4 prefix bytes readable from position 0.
        buffer.flip();
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesEmptyComponent2SequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // An empty component string is valid on the wire even though the constructor rejects it.
        // Decoding sets the component, sequence and token.
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2L), "token");
        try {
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("token", event.getToken());
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // The layout expected by fromBytes is component string, long sequence, then token string.
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(123L), "token");
        try {
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 123L, event.getSequence());
        assertEquals("token", event.getToken());
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesENUM1Component123IntSequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        // The sequence is written as a 4-byte int instead of an 8-byte long. This shifts every
        // later field, so reading the long and then the token no longer lines up with what was
        // written, and decoding must fail with SplkInvalidPacketException.
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Integer(123), "token");
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, underflow buffer.");
        } catch (SplkInvalidPacketException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesENUM1Component123SequenceBufferTwiceDefaultConstructor() throws Exception {
        // A successful decode makes the event unmodifiable, so a second decode into the same
        // object is refused.
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(123L), "token");
        try {
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer - first time.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 123L, event.getSequence());
        assertEquals("token", event.getToken());
        // Resets the position so the second call sees the same valid bytes. The failure then comes
        // only from the event's state, not from an exhausted buffer.
        buffer.rewind();
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, valid buffer - second time.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesNullNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(123L), "token");
        try {
            // The name argument does not affect decoding. Null, empty and a real name give the
            // same result.
            event.fromBytes(buffer, null);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes null name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes null name - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes null name - valid buffer - sequence", 123L, event.getSequence());
        assertEquals("token", event.getToken());
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesEmptyNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(123L), "token");
        try {
            event.fromBytes(buffer, "");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes empty name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes empty name - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes empty name - valid buffer - sequence", 123L, event.getSequence());
        assertEquals("token", event.getToken());
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(123L), "token");
        try {
            event.fromBytes(buffer, "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes valid name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes valid name - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes valid name - valid buffer - sequence", 123L, event.getSequence());
        assertEquals("token", event.getToken());
    }

    /* GET SIZE TESTS */
    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            // Size cannot be computed without a component, so getSize fails on a default object
            // whatever name is passed.
            event.getSize();
            fail("getSize - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeNullNameDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            // A null name does not bypass the missing-component check.
            event.getSize(null);
            fail("getSize(null) - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeEmptyNameDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            event.getSize("");
            fail("getSize(\"\") - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the default constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeValidNameDefaultConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest();
        try {
            event.getSize("testGetSizeValidNameDefaultConstructor");
            fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
        } catch (SplkIllegalStateException e) {
        }
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        int size = 0;
        try {
            size = event.getSize();
        } catch (SplkIllegalStateException e) {
            fail("getSize - valid constructor.");
        }
        // Size is a 4-byte int length prefix, 5 bytes for "ENUM1", an 8-byte long sequence and the
        // empty token's 4-byte length prefix: 4 + 5 + 8 + 4 = 21.
        assertEquals("getSize - valid constructor - size", 4 + 5 + 8 + 4, size);
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeNullNameValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        int size = 0;
        try {
            // Passing a null name does not change the computed size.
            size = event.getSize(null);
        } catch (SplkIllegalStateException e) {
            fail("getSize(null) - valid constructor.");
        }
        assertEquals("getSize(null) - valid constructor - size", 4 + 5 + 8 + 4, size);
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeEmptyNameValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        int size = 0;
        try {
            // An empty name gives the same size as no name.
            size = event.getSize("");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"\") - valid constructor.");
        }
        assertEquals("getSize(\"\") - valid constructor - size", 4 + 5 + 8 + 4, size);
    }

    /**
     * Tests the valid constructor.
     * 
     * @throws Exception
     *             on any error encountered.
     */
    public void testGetSizeValidNameValidConstructor() throws Exception {
        final MelbevikMultiUserEvent event = new MelbevikMultiUserRequest("ENUM1");
        int size = 0;
        try {
            // A real name gives the same size; the name is not counted in the size.
            size = event.getSize("testGetSizeValidNameValidConstructor");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
        }
        assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 4 + 5 + 8 + 4, size);
    }
}
