/*
 * Checks the heartbeat event's contract: what each constructor leaves behind, how components and
 * sequences are read back, the nested toString text, and the byte round trip through toBytes,
 * toBytesList, fromBytes and getSize. An event built with a component is not modifiable and can be
 * encoded. A default-built event is modifiable, cannot be encoded, and can be filled once by
 * fromBytes, after which it is locked. Several tests pin which exception wins: the
 * modifiable-state check comes before any buffer validation. Buffers come from BufferUtils, and
 * each test reads a string and then a long from them.
 */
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
 * Covers construction, accessors, toString, and the byte round trip of MelbevikHeartBeatEvent. The
 * tests check both the order of the error checks and the size of the encoded form.
 */
public class MelbevikHeartBeatEventTest extends TestCase {

    /* ***********************************************************************
     *
     * Static
     * 
     * *********************************************************************** */
   
    static {
        // Runs once when the class loads, so the environment is set up before any test in this
        // class constructs an event.
        SetupTestEnvironment.setup();
    }
    
    /**
     * Supplies constants whose name() strings serve as component names, so getComponent can be
     * checked by mapping a stored name back to an enum constant of a given class.
     */
    enum TestEnum {
        ENUM1, ENUM2, ENUM3
    }
    
    /**
     * JUnit 3 entry point: builds a suite from every public void method whose name starts with
     * "test".
     */
    public static Test suite() {
        return new TestSuite(MelbevikHeartBeatEventTest.class);
    }
    /**
     * Allows running from the command line; TestRunner.run reflects over the class itself, so the
     * suite built on the next line is not used by that run.
     */
    public static void main(String args[]) {
        TestRunner.run(MelbevikHeartBeatEventTest.class);
        suite();
    }
    
    /* ************************************************************** 
     * 
     * Instance
     * 
     * ************************************************************** */
    
    public MelbevikHeartBeatEventTest(String name) {
        super(name);
    }
    
    /**
     * A default-built event has no component and a zero sequence, and it stays modifiable so a
     * later fromBytes can fill it.
     */
    public void testDefaultConstructor()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        assertNotNull("Default constructor.", event);
        assertNull("Default constructor - getComponentName", event
                .getComponentName());
        assertEquals("Default constructor - getSequence", 0L, event
                .getSequence());
        // Modifiability is what later tests use to tell apart which exception fromBytes, toBytes
        // and getSize throw.
        assertTrue("Default constructor - isModifiable", event.isModifiable());
    }

    public void testConstructorNullComponent2Seq()
            throws Exception {
        try {
            // A null component must be rejected at construction with SplkIllegalArgumentException.
            // Any other exception type escapes the catch, and JUnit then reports an error instead
            // of a pass.
            new MelbevikHeartBeatEvent(null, 2L);
            fail("Constructor with null component, 2 seq.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    public void testConstructorEmptyComponent2Seq()
            throws Exception {
        try {
            // An empty string is refused just like null, so a built event always carries a
            // non-empty component name.
            new MelbevikHeartBeatEvent("", 2L);
            fail("Constructor with empty component, 2 seq.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     * The event is declared outside the try so that the asserts after the catch can still reach
     * it.
     */
    public void testConstructorValidComponent2Seq()
            throws Exception {
        MelbevikHeartBeatEvent event = null;
        try {
            event = new MelbevikHeartBeatEvent("ENUM1", 2L);
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, 2 seq.");
        }
        assertNotNull("Constructor with valid component, 2 seq.", event);
        assertEquals("Constructor with valid component, 2 seq - getComponentName", "ENUM1", event
                .getComponentName());
        assertEquals("Constructor with valid component, 2 seq - getSequence", 2L, event
                .getSequence());
        // Building with a component makes the event read-only at once, so fromBytes on it is later
        // refused with an illegal-state error.
        assertFalse("Constructor with valid component, 2 seq - isModifiable", event.isModifiable());
    }

    public void testConstructorNullComponentNoSeq()
            throws Exception {
        try {
            // The one-argument constructor applies the same null check as the two-argument form.
            new MelbevikHeartBeatEvent(null);
            fail("Constructor with null component, no seq.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    public void testConstructorEmptyComponentNoSeq()
            throws Exception {
        try {
            new MelbevikHeartBeatEvent("");
            fail("Constructor with empty component, no seq.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     * Without a sequence argument, the event keeps the default sequence 0L while still becoming
     * non-modifiable.
     */
    public void testConstructorValidComponentNoSeq()
            throws Exception {
        MelbevikHeartBeatEvent event = null;
        try {
            event = new MelbevikHeartBeatEvent("ENUM1");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, no seq.");
        }
        assertNotNull("Constructor with valid component, no seq.", event);
        assertEquals("Constructor with valid component, no seq - getComponentName", "ENUM1", event
                .getComponentName());
        assertEquals("Constructor with valid component, no seq - getSequence", 0L, event
                .getSequence());
        assertFalse("Constructor with valid component, no seq - isModifiable", event.isModifiable());
    }

    /**
     * getComponent on an event with no component returns null instead of throwing, even when given
     * a valid enum class.
     */
    public void testGetComponentValidEnumDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        TestEnum component = null;
        
        try {
           component = event.getComponent(TestEnum.class);
        } catch (SplkIllegalArgumentException e) {
            fail("getComponent of default object.");
        }
        // The null comes from the missing component name, not from a failed lookup in TestEnum.
        assertNull("getComponent of default object - component", component);
    }

    /**
     * A valid component name is not enough; the enum class argument itself must be non-null, or
     * SplkIllegalArgumentException is thrown.
     */
    public void testGetComponentNullEnumENUM1Component()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name());
        
        try {
            TestEnum component = event.getComponent(null);
            fail("getComponent(null) of valid object.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    public void testGetComponentValidEnumENUM1Component()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name());
        // The stored string "ENUM1" is resolved against TestEnum, so the result is the constant
        // TestEnum.ENUM1 and not just an equal string.
        TestEnum e = event.getComponent(TestEnum.class);
        
        assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
    }

    public void testGetComponentNameDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        String name = event.getComponentName();
        
        // The raw name accessor mirrors the default state: null, not an empty string.
        assertNull("getComponentName of default object", name);
    }

    public void testGetComponentNameENUM1Component()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name());
        String name = event.getComponentName();
        
        assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
    }
    
    public void testGetSequenceDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        long sequence = event.getSequence();
        
        assertEquals("getSequence of default object", 0L, sequence);
    }
    
    public void testGetSequenceENUM1Component2Sequence()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        long sequence = event.getSequence();
        
        assertEquals("getSequence of valid object", 2L, sequence);
    }
    
    /**
     * Fixes the exact toString text, so any change to a field name or to the nesting in the class
     * chain breaks this test.
     */
    public void testToStringDefault()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        
        // Each level wraps its parent's output in braces; a null component still prints inside
        // quotes as 'null'.
        assertEquals("toString - default constructor", 
                "MelbevikHeartBeatEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0}}",
                event.toString());
    }
    
    public void testToStringENUM1Component123Sequence()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        // Built with ENUM1 and 123L, the same template shows isModifiable=false, component='ENUM1'
        // and sequence=123.
        assertEquals("toString - valid constructor", 
                "MelbevikHeartBeatEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='ENUM1',sequence=123}}",
                        event.toString());
    }
    
    /* ****************************
     * toBytes tests
     * **************************** */
    
    public void testToBytesDefaultObj()
            throws Exception {
        // Encoding needs a component, so a default-built event fails with an illegal-state error,
        // not an argument error.
        MelbevikEvent event = new MelbevikHeartBeatEvent();

        try {
            event.toBytes();
            fail("toBytes - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }

    public void testToBytesValidNameDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();

        try {
            // Passing a name does not get around the missing-component check; the same
            // SplkIllegalStateException is expected.
            event.toBytes("testToBytesListValidNameDefaultObj");
            fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }

    public void testToBytesENUM1Component2Seq()
            throws Exception {
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        
        try {
            // Encoding a non-modifiable event with a component must succeed; an illegal-state
            // error here would mean the state checks are inverted.
            buffer = event.toBytes();
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }
        
        assertNotNull("toBytes - valid constructor - buffer.", buffer);
        
        // Reads straight from the returned buffer without a flip, so toBytes must hand back a
        // buffer positioned at its start with the string first.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes - valid constructor - component", "ENUM1", component);
        // The sequence follows the component as a long; with 2L written, getLong after getString
        // must yield 2.
        assertEquals("toBytes - valid constructor - sequence", 2L, buffer.getLong());
    }
    
    public void testToBytesValidNameENUM1Component2Seq()
            throws Exception {
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        
        try {
            buffer = event.toBytes("testToBytesValidNameENUM1Component2Seq");
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }
        
        assertNotNull("toBytes(\"testToBytesValidNameENUM1Component2Seq\") - valid constructor - buffer.", buffer);
        
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"testToBytesValidNameENUM1Component2Seq\") - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes(\"testToBytesValidNameENUM1Component2Seq\") - valid constructor - sequence", 2L, buffer.getLong());
    }
    
    public void testToBytesNullNameENUM1Component2Seq()
            throws Exception {
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        
        try {
            // A null name argument is accepted and does not change the encoded content.
            buffer = event.toBytes(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }
        
        assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
        
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(null) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes(null) - valid constructor - sequence", 2L, buffer.getLong());
    }
    
    public void testToBytesEmptyNameENUM1Component2Seq()
            throws Exception {
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        
        try {
            // An empty name is treated like null or a real name: the bytes still decode to ENUM1
            // then 2.
            buffer = event.toBytes("");
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }
        
        assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
        
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"\") - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes(\"\") - valid constructor - sequence", 2L, buffer.getLong());
    }

    
    /* ****************************
     * toBytesList tests
     * **************************** */
    
    public void testToBytesListDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();

        try {
            // The list form applies the same precondition as toBytes, failing with
            // SplkIllegalStateException when there is no component.
            event.toBytesList();
            fail("toBytesList - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
        
    }

    public void testToBytesListValidNameDefaultObj()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();

        try {
            // A name passed to toBytesList does not change the precondition; the default-built
            // event is still refused.
            event.toBytesList("testToBytesListValidNameDefaultObj");
            fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
        
    }

    /**
     * Uses 123L instead of 2L so that the sequence check would catch mixed-up or truncated fields.
     */
    public void testToBytesListENUM1Component123Seq()
            throws Exception {
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        try {
            buffers = event.toBytesList();
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        
        assertNotNull("toBytesList - valid constructor - list.", buffers);
        // A heartbeat fits in a single buffer, so the list always holds exactly one entry for a
        // valid event.
        assertEquals("toBytesList - valid constructor - list size", 1, buffers.size());
        
        ByteBuffer buffer = buffers.get(0);
        // The list entry is laid out exactly like the toBytes result: string component first, then
        // the long sequence.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList - valid constructor - sequence", 123L, buffer.getLong());
    }
    
    public void testToBytesListValidNameENUM1Component123Seq()
            throws Exception {
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        try {
            buffers = event.toBytesList("testToBytesListValidNameENUM1Component123Seq");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        
        assertNotNull("toBytesList(valid name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(valid name) - valid constructor - list size", 1, buffers.size());
        
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(valid name) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(valid name) - valid constructor - sequence", 123L, buffer.getLong());
    }

    public void testToBytesListNullNameENUM1Component123Seq()
            throws Exception {
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        try {
            // A null name still yields the single, correctly laid out buffer.
            buffers = event.toBytesList(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        
        assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
        assertEquals("toBytesList(null) - valid constructor - list size", 1, buffers.size());
        
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(null) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(null) - valid constructor - sequence", 123L, buffer.getLong());
    }
    
    public void testToBytesListEmptyNameENUM1Component123Seq()
            throws Exception {
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        try {
            buffers = event.toBytesList("");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        
        assertNotNull("toBytesList(empty name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(empty name) - valid constructor - list size", 1, buffers.size());
        
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(empty name) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(empty name) - valid constructor - sequence", 123L, buffer.getLong());
    }
    
    
    /**
     * The event is already locked by its constructor, so fromBytes must fail on state before it
     * ever looks at the null buffer.
     */
    public void testFromBytesNullValidConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        
        try {
            // If the buffer were checked first, this call would throw SplkInvalidPacketException
            // and the test would error out.
            event.fromBytes(null);
            fail("fromBytes - valid constructor, null buffer.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }
    
    /**
     * A zero-capacity buffer is likewise never inspected when the event is not modifiable.
     */
    public void testFromBytes0SizeBufferValidConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        ByteBuffer buffer = ByteBuffer.allocate(0);
        
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, 0 size buffer.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }
    
    public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() 
            throws Exception {
        // The buffer is well formed, which shows that refusal depends only on the event's state
        // and not on the content.
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 2L);
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM3", new Long(2L));
        
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, valid buffer.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }

    /**
     * On a modifiable event the state check passes, so a null buffer reaches validation and is
     * reported as an invalid packet.
     */
    public void testFromBytesNullDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();

        try {
            event.fromBytes(null);
            fail("fromBytes - default constructor, null buffer.");
        } catch (SplkInvalidPacketException e) {
            // Expected
        }
    }
    
    public void testFromBytes0SizeBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = ByteBuffer.allocate(0);
        
        // An empty buffer cannot even hold the component, so it is reported as an invalid packet.
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 0 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Expected
        }
    }

    public void testFromBytes2SizeBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        // Two arbitrary bytes, flipped so they are readable, are too short for a valid packet and
        // must fail as an invalid packet.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.flip();
        
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 2 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Expected
        }
    }
    
    public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        // Writes only the four-byte int 65536 and nothing after it; the test name calls this value
        // DEFAULT_MAX_STRING_SIZE+1, and fromBytes must reject it as an invalid packet.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(65536);
        buffer.flip();
        
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Expected
        }
    }
    
    public void testFromBytesEmptyComponent2SequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        // Decoding accepts an empty component even though the constructors refuse one, so a
        // decoded event can hold "".
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2L));
        
        try {
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        
        // Decoding keeps the empty string as it is, without turning it into null.
        assertEquals("fromBytes - valid buffer - component", "", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
    }

    public void testFromBytesENUM1Component2SequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L));
        
        try {
            // A well-formed buffer fills the default event; the asserts that follow compare both
            // fields against what was written.
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
    }

    /**
     * Writes the sequence as a four-byte Integer where a long is expected, so reading the long
     * runs short.
     */
    public void testFromBytesENUM1Component123IntSequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Integer(123));
        
        try {
            event.fromBytes(buffer);
            // That short read must surface as SplkIllegalArgumentException, not as an invalid
            // packet or a raw buffer exception.
            fail("fromBytes - default constructor, underflow buffer.");
        } catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }
    
    /**
     * Shows that fromBytes is one-shot: the first call fills the event and also locks it.
     */
    public void testFromBytesENUM1Component2SequenceBufferTwiceDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L));
        
        try {
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer - first time.");
        }
        
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());

        // Rewinding puts the same valid bytes back in play, so the second failure can only come
        // from the event's locked state.
        buffer.rewind();
        
        try {
            // The second decode must be refused with an illegal-state error, matching the
            // behaviour of events built with a component.
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, valid buffer - second time.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }
    
    public void testFromBytesNullNameENUM1Component2SequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L));
        
        try {
            // The named overload with null behaves like plain fromBytes and decodes both fields.
            event.fromBytes(buffer, null);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes null name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
    }
    
    public void testFromBytesEmptyNameENUM1Component2SequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L));
        
        try {
            // An empty name is accepted too; the decoded values match the unnamed call.
            event.fromBytes(buffer, "");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes empty name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
    }
    
    public void testFromBytesValidNameENUM1Component2SequenceBufferDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L));
        
        try {
            // A real name changes nothing in the decoded result, and the component and sequence
            // still come back as ENUM1 and 2.
            event.fromBytes(buffer, "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes valid name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
    }
    
    /**
     * getSize shares toBytes' precondition: with no component there is nothing to measure, so it
     * throws SplkIllegalStateException.
     */
    public void testGetSizeDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        
        try {
            event.getSize();
            fail("getSize - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }

    public void testGetSizeNullNameDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        
        try {
            // None of the name variants, whether null, empty or real, get past the
            // missing-component check.
            event.getSize(null);
            fail("getSize(null) - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }

    public void testGetSizeEmptyNameDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        
        try {
            event.getSize("");
            fail("getSize(\"\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }
    
    public void testGetSizeValidNameDefaultConstructor() 
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent();
        
        try {
            event.getSize("testGetSizeValidNameDefaultConstructor");
            fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Expected
        }
    }
    
    /**
     * Measures the encoded length of the ENUM1 and 123L event; this should match what toBytes
     * writes.
     */
    public void testGetSizeValidConstructor()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        int size = 0;
        
        try {
            size = event.getSize();
        } catch (SplkIllegalStateException e) {
            fail("getSize - valid constructor.");
        }
        
        // Of the 17 bytes, the long sequence read by getLong takes 8, which leaves 9 for the
        // encoded form of the five-character ENUM1.
        assertEquals("getSize - valid constructor - size", 17, size);
    }
    
    public void testGetSizeNullNameValidConstructor()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        int size = 0;
        
        try {
            // A null name yields the same 17 bytes, so the name argument does not add to the size.
            size = event.getSize(null);
        } catch (SplkIllegalStateException e) {
            fail("getSize(null) - valid constructor.");
        }
        
        assertEquals("getSize(null) - valid constructor - size", 17, size);
    }
    
    public void testGetSizeEmptyNameValidConstructor()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        int size = 0;
        
        try {
            // An empty name also yields 17.
            size = event.getSize("");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"\") - valid constructor.");
        }
        
        assertEquals("getSize(\"\") - valid constructor - size", 17, size);
    }
    
    public void testGetSizeValidNameValidConstructor()
            throws Exception {
        MelbevikEvent event = new MelbevikHeartBeatEvent(TestEnum.ENUM1.name(), 123L);
        
        int size = 0;
        
        try {
            // A real name still yields 17, which confirms that names are never written into the
            // encoded form.
            size = event.getSize("testGetSizeValidNameValidConstructor");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
        }
        
        assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 17, size);
    }
}
