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
 * Performs unit tests against the MelbevikEvent Class.
 * 
 */

public class MelbevikEventTest extends TestCase
{
    //
    // Static Data Members
    //
    
    // Make sure that the test environment is setup.
    static
    {
        // This runs once when the class loads, before any test method.
        SetupTestEnvironment.setup();
    }
    
    // Component types used by the tests.
    enum TestEnum
    {
        /**
         * Component names are built from these constants' names, so getComponent can map them back
         * to the enum.
         */
        ENUM1, ENUM2, ENUM3
    }

    
    //
    //  Methods
    //
    public static Test suite()
    {
        // Each public test method becomes a separate test case in the suite.
        return new TestSuite(MelbevikEventTest.class);
    }
    
    /**
     * Runs the tests of the MelbevikEvent class.
     * 
     * @param args
     *            The list of command line arguments.
     */
    
    public static void main(final String[] args)
    {
        // Runs every test method of this class through the text runner.
        TestRunner.run(MelbevikEventTest.class);
        
        suite();
    }
    
    /**
     * Creates the default JUnit test case.
     * 
     * @param name
     *            The calling instance's test name.
     */
    public MelbevikEventTest(String name)
    {
        // JUnit creates one instance of this class per test method, passing the method's name.
        super(name);
    }


    /**
     * Tests the Default Constructor of the Class.
     */
    public void testDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        assertNotNull("Default constructor.", event);
        
        assertNull("Default constructor - getComponentName", event.getComponentName());
        
        assertEquals("Default constructor - getSequence", 0, event.getSequence());
        
        // A default event starts modifiable, which is what lets fromBytes fill it in later.
        assertTrue("Default constructor - isModifiable", event.isModifiable());
    }
  
    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorNullComponent() throws Exception
    {
        // Test parameters that throw an exception.
        try
        {
            // The constructor refuses a null component with an illegal-argument error.
            new MelbevikEvent(null);
        	
        	fail("Constructor with null component.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorEmptyComponent() throws Exception
    {
        // Test parameters that throw an exception.
        try
        {
            // An empty component is refused as well, so a constructed event always has a non-empty
            // name.
            new MelbevikEvent("");
            
        	fail("Constructor with empty component.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorENUM1Component() throws Exception
    {
        MelbevikEvent event = null;
        
        // Test acceptable parameters.
        try
        {
            event = new MelbevikEvent(TestEnum.ENUM1.name());
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Constructor with ENUM1 component.");
        }
        
        assertNotNull("Constructor with ENUM1 component.", event);
        
        assertEquals("Constructor with ENUM1 component - getComponentName", TestEnum.ENUM1.name(), event.getComponentName());
        
        // The sequence is 0 when the constructor is not given one.
        assertEquals("Constructor with ENUM1 component - getSequence", 0, event.getSequence());
        
        // Supplying a component makes the event unmodifiable, and any later fromBytes on it is
        // refused.
        assertFalse("Constructor with ENUM1 component - isModifiable", event.isModifiable());
    }

    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorENUM2Component() throws Exception
    {
        MelbevikEvent event = null;
        
        // Test acceptable parameters.
        try
        {
            event = new MelbevikEvent(TestEnum.ENUM2.name());
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Constructor with ENUM2 component.");
        }
        
        assertNotNull("Constructor with ENUM2 component.", event);
        
        assertEquals("Constructor with ENUM2 component - getComponentName", TestEnum.ENUM2.name(), event.getComponentName());
        
        assertEquals("Constructor with ENUM2 component - getSequence", 0, event.getSequence());
        
        assertFalse("Constructor with ENUM2 component - isModifiable", event.isModifiable());
    }

    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorNullComponent1Sequence() throws Exception
    {
        // Test parameters that throw an exception.
        try
        {
            // Adding a sequence does not relax the component rule.
            new MelbevikEvent(null, 1);
        	
        	fail("Constructor with null component, 1 seq.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorEmptyComponent1Sequence() throws Exception
    {
        // Test parameters that throw an exception.
        try
        {
            new MelbevikEvent("", 1);
            
        	fail("Constructor with empty component, 1 seq.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorENUM1Component1Sequence() throws Exception
    {
        MelbevikEvent event = null;
        
        // Test acceptable parameters.
        try
        {
            event = new MelbevikEvent(TestEnum.ENUM1.name(), 1);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Constructor with ENUM1 component, 1 seq.");
        }
        
        assertNotNull("Constructor with ENUM1 component, 1 seq.", event);
        
        assertEquals("Constructor with ENUM1 component, 1 seq - getComponentName", TestEnum.ENUM1.name(), event.getComponentName());
        
        // The sequence passed to the constructor is kept as given.
        assertEquals("Constructor with ENUM1 component, 1 seq - getSequence", 1, event.getSequence());
        
        assertFalse("Constructor with ENUM1 component, 1 seq - isModifiable", event.isModifiable());
    }

    /**
     * Tests the DTO String Constructor of the Class.
     */
    public void testConstructorENUM2Component123Sequence() throws Exception
    {
        MelbevikEvent event = null;
        
        // Test acceptable parameters.
        try
        {
            event = new MelbevikEvent(TestEnum.ENUM2.name(), 123);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Constructor with ENUM2 component, 123 seq.");
        }
        
        assertNotNull("Constructor with ENUM2 component, 123 seq.", event);
        
        assertEquals("Constructor with ENUM2 component, 123 seq - getComponentName", TestEnum.ENUM2.name(), event.getComponentName());
        
        assertEquals("Constructor with ENUM2 component, 123 seq - getSequence", 123, event.getSequence());
        
        assertFalse("Constructor with ENUM2 component, 123 seq - isModifiable", event.isModifiable());
    }

    /**
     * Tests the getComponent() method of the Class.
     */
    public void testGetComponentValidEnumDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        TestEnum component = null;
        
        // Test acceptable parameters.
        try
        {
            component = event.getComponent(TestEnum.class);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("getComponent of default object.");
        }
        
        // With no component set, getComponent returns null rather than throwing.
        assertNull("getComponent of default object - component", component);
    }

    /**
     * Tests the getComponent() method of the Class.
     */
    public void testGetComponentNullEnumENUM1Component() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        // Test parameters that throw an exception.
        try
        {
        	// getComponent needs the enum class to map the stored name back to a constant, and
        	// rejects null as an illegal argument.
        	TestEnum component = event.getComponent(null);
        	
        	fail("getComponent(null) of valid object.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }

    /**
     * Tests the getComponent() method of the Class.
     */
    public void testGetComponentValidEnumENUM1Component() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        // The stored name "ENUM1" is matched to the TestEnum constant of the same name.
        final TestEnum e = event.getComponent(TestEnum.class);
        
        assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
    }

    /**
     * Tests the getComponentName() method of the Class.
     */
    public void testGetComponentNameDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test valid behavior.
        final String name = event.getComponentName();
        
        assertNull("getComponentName of default object", name);
    }

    /**
     * Tests the getComponentName() method of the Class.
     */
    public void testGetComponentNameENUM1Component() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        // Test valid behavior.
        final String name = event.getComponentName();
        
        assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
    }

    /**
     * Tests the getSequence() method of the Class.
     */
    public void testGetSequenceDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test valid behavior.
        final long sequence = event.getSequence();
        
        assertEquals("getSequence of default object", 0, sequence);
    }

    /**
     * Tests the getSequence() method of the Class.
     */
    public void testGetSequenceENUM1Component2Sequence() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 2);
        
        // Test valid behavior.
        final long sequence = event.getSequence();
        
        assertEquals("getSequence of valid object", 2, sequence);
    }

    /**
     * Tests the toString() method of the Class.
     */
    public void testToStringDefault() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // The text nests the parent's modifiable state, and a null component shows as 'null' in
        // quotes.
        assertEquals("toString - default constructor",
                "MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0}",
                event.toString());
    }
  
    /**
     * Tests the toString() method of the Class.
     */
    public void testToStringENUM1Component123Sequence() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Once built with a component, the event reports isModifiable=false in its text.
        assertEquals("toString - ENUM1 component, 123 seq constructor",
                "MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='ENUM1',sequence=123}",
                event.toString());
    }
  
    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // A default event has no component, so it cannot be serialized.
            event.toBytes();
        	
        	fail("toBytes - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesValidNameDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // The name argument does not lift the need for a component.
            event.toBytes("testToBytesListValidNameDefaultObj");
        	
        	fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesENUM1Component123Sequence() throws Exception
    {
        ByteBuffer buffer = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            buffer = event.toBytes();
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytes - valid constructor.");
        }
        
        assertNotNull("toBytes - valid constructor - buffer.", buffer);
        
        // toBytes returns the buffer positioned at the start of the data. The component string can
        // be read straight away, and the long sequence follows it.
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytes - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytes - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesValidNameENUM1Component123Sequence() throws Exception
    {
        ByteBuffer buffer = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            buffer = event.toBytes("testToBytesListValidNameENUM1Component123Sequence");
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor.");
        }
        
        assertNotNull("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - buffer.", buffer);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesNullNameENUM1Component123Sequence() throws Exception
    {
        ByteBuffer buffer = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            // A null name is accepted and leaves the bytes the same as the no-argument form.
            buffer = event.toBytes(null);
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytes(null) - valid constructor.");
        }
        
        assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytes(null) - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytes(null) - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytes() method of the Class.
     */
    public void testToBytesEmptyNameENUM1Component123Sequence() throws Exception
    {
        ByteBuffer buffer = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            // An empty name is accepted as well, with the same bytes.
            buffer = event.toBytes("");
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytes(\"\") - valid constructor.");
        }
        
        assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytes(\"\") - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytes(\"\") - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // The list form has the same precondition as toBytes: a component must be set.
            event.toBytesList();
        	
        	fail("toBytesList - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListValidNameDefaultObj() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            event.toBytesList("testToBytesListValidNameDefaultObj");
        	
        	fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListENUM1Component123Sequence() throws Exception
    {
        List<ByteBuffer> buffers = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            buffers = event.toBytesList();
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytesList - valid constructor.");
        }
        
        assertNotNull("toBytesList - valid constructor - list.", buffers);
        
        // This event fits in one buffer, so the list holds exactly one element.
        assertEquals("toBytesList - valid constructor - list size", 1, buffers.size());
        
        final ByteBuffer buffer = buffers.get(0);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytesList - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytesList - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListValidNameENUM1Component123Sequence() throws Exception
    {
        List<ByteBuffer> buffers = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            buffers = event.toBytesList("testToBytesListValidNameENUM1Component123Sequence");
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor.");
        }
        
        assertNotNull("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - list.", buffers);
        
        assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - list size", 1, buffers.size());
        
        final ByteBuffer buffer = buffers.get(0);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListNullNameENUM1Component123Sequence() throws Exception
    {
        List<ByteBuffer> buffers = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            // A null name is accepted by the list form too.
            buffers = event.toBytesList(null);
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytesList(null) - valid constructor.");
        }
        
        assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
        
        assertEquals("toBytesList(null) - valid constructor - list size", 1, buffers.size());
        
        final ByteBuffer buffer = buffers.get(0);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytesList(null) - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytesList(null) - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the toBytesList() method of the Class.
     */
    public void testToBytesListEmptyNameENUM1Component123Sequence() throws Exception
    {
        List<ByteBuffer> buffers = null;
        
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        // Test acceptable parameters.
        try
        {
            buffers = event.toBytesList("");
        }
        catch (SplkIllegalStateException e)
        {
            fail("toBytesList(\"\") - valid constructor.");
        }
        
        assertNotNull("toBytesList(\"\") - valid constructor - list.", buffers);
        
        assertEquals("toBytesList(\"\") - valid constructor - list size", 1, buffers.size());
        
        final ByteBuffer buffer = buffers.get(0);
        
        final String component = BufferUtils.getInstance().getString(buffer);
        
        assertEquals("toBytesList(\"\") - valid constructor - component", TestEnum.ENUM1.name(), component);
        
        assertEquals("toBytesList(\"\") - valid constructor - sequence", 123, buffer.getLong());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesNullValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        // Test parameters that throw an exception.
        try
        {
            // This event was built with a component, so it is no longer modifiable. The state
            // check runs before the buffer is looked at, so a null buffer gives
            // SplkIllegalStateException here but SplkInvalidPacketException on a default event.
            event.fromBytes(null);
        	
        	fail("fromBytes - valid constructor, null buffer.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytes0SizeBufferValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        final ByteBuffer buffer = ByteBuffer.allocate(0);
        
        // Test parameters that throw an exception.
        try
        {
            // The state check fires before the buffer size matters, so a zero-length buffer also
            // gives SplkIllegalStateException here.
            event.fromBytes(buffer);
        	
        	fail("fromBytes - valid constructor, 0 size buffer.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2));
        
        // Test parameters that throw an exception.
        try
        {
            // Even a well-formed buffer is refused once the event is unmodifiable.
            event.fromBytes(buffer);
        	
        	fail("fromBytes - valid constructor, valid buffer.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesNullDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // A default event is modifiable and gets past the state check, so here the null buffer
            // itself is rejected as an invalid packet.
            event.fromBytes(null);
        	
        	fail("fromBytes - default constructor, null buffer.");
        }
        catch (SplkInvalidPacketException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytes0SizeBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = ByteBuffer.allocate(0);
        
        // Test parameters that throw an exception.
        try
        {
            // On a modifiable event a buffer with no bytes fails as an invalid packet, since it
            // cannot hold the length prefix.
            event.fromBytes(buffer);
        	
        	fail("fromBytes - default constructor, 0 size buffer.");
        }
        catch (SplkInvalidPacketException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytes2SizeBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte)1);
        buffer.put((byte)2);
        // Flipping sets the limit to the two bytes written and the position back to zero; without
        // it fromBytes would see no remaining bytes.
        buffer.flip();
        
        // Test parameters that throw an exception.
        try
        {
            // Two bytes cannot hold the 4-byte string length prefix, so the packet is rejected
            // before any string is read.
            event.fromBytes(buffer);
        	
        	fail("fromBytes - default constructor, 2 size buffer.");
        }
        catch (SplkInvalidPacketException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = ByteBuffer.allocate(4);
        // String length one past the maximum string size.
        buffer.putInt(65536);
        // The buffer holds only the length prefix; no string bytes follow it.
        buffer.flip();
        
        // Test parameters that throw an exception.
        try
        {
            event.fromBytes(buffer);
        	
        	fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
        }
        catch (SplkInvalidPacketException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesEmptyComponent2SequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2));
        
        // Test acceptable parameters.
        try
        {
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes - default constructor, valid buffer.");
        }
        
        // Deserializing accepts an empty component, unlike the constructors, which reject it.
        assertEquals("fromBytes - valid buffer - component", "", event.getComponentName());
        
        assertEquals("fromBytes - valid buffer - sequence", 2, event.getSequence());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesENUM1Component123SequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
        
        // Test acceptable parameters.
        try
        {
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes - valid buffer - sequence", 123, event.getSequence());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesENUM1Component123SequenceUsingToBytesDefaultConstructor() throws Exception
    {
        final MelbevikEvent sourceEvent = new MelbevikEvent(TestEnum.ENUM1.name(), 123);
        
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test acceptable parameters.
        try
        {
            // The round trip only works if toBytes writes exactly the layout fromBytes reads: the
            // component string, then the long sequence.
            event.fromBytes(sourceEvent.toBytes());
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes - valid buffer - sequence", 123, event.getSequence());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesENUM1Component123IntSequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // The sequence is written as a 4-byte int, but an 8-byte long is read. Reading the
        // sequence runs out of bytes, and this comes back as SplkIllegalArgumentException rather
        // than SplkInvalidPacketException.
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Integer(123));
        
        // Test parameters that throw an exception.
        try
        {
            event.fromBytes(buffer);
        	
        	fail("fromBytes - default constructor, underflow buffer.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesENUM1Component123SequenceBufferTwiceDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
        
        // Test acceptable parameters.
        try
        {
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes - default constructor, valid buffer - first time.");
        }
        
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes - valid buffer - sequence", 123, event.getSequence());
        
        // Rewinding lets the second call read the same valid bytes. Its failure can then only come
        // from the event having become unmodifiable after the first successful fromBytes.
        buffer.rewind();
        
        // Test parameters that throw an exception.
        try
        {
            event.fromBytes(buffer);
        	
        	fail("fromBytes - default constructor, valid buffer - second time.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesNullNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
        
        // Test acceptable parameters.
        try
        {
            // The name argument may be null without affecting what is read.
            event.fromBytes(buffer, null);
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes null name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes null name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes null name - valid buffer - sequence", 123, event.getSequence());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesEmptyNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
        
        // Test acceptable parameters.
        try
        {
            // An empty name is accepted and reads the same values.
            event.fromBytes(buffer, "");
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes empty name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes empty name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes empty name - valid buffer - sequence", 123, event.getSequence());
    }

    /**
     * Tests the fromBytes() method of the Class.
     */
    public void testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        final ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
        
        // Test acceptable parameters.
        try
        {
            event.fromBytes(buffer, "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor");
        }
        catch (SplkInvalidPacketException e)
        {
            fail("fromBytes valid name - default constructor, valid buffer.");
        }
        
        assertEquals("fromBytes valid name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        
        assertEquals("fromBytes valid name - valid buffer - sequence", 123, event.getSequence());
    }

    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // With no component there is nothing to size, so getSize reports an illegal state.
            event.getSize();
        	
        	fail("getSize - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeNullNameDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            // The name argument does not lift the precondition; a null name still fails on a
            // default event.
            event.getSize(null);
        	
        	fail("getSize(null) - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeEmptyNameDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            event.getSize("");
        	
        	fail("getSize(\"\") - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeValidNameDefaultConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent();
        
        // Test parameters that throw an exception.
        try
        {
            event.getSize("testGetSizeValidNameDefaultConstructor");
        	
        	fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
        }
        catch (SplkIllegalStateException e)
        {
            // This is what is expected.
        }
    }
  
    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        int size = 0;
        
        // Test acceptable parameters.
        try
        {
            size = event.getSize();
        }
        catch (SplkIllegalStateException e)
        {
            fail("getSize - valid constructor.");
        }
        
        // 17 bytes is the serialized size of "ENUM1" with sequence 0. That is a 4-byte int length
        // prefix, 5 bytes for the name and 8 bytes for the long sequence (4 + 5 + 8).
        assertEquals("getSize - valid constructor - size", 17, size);
    }

    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeNullNameValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        int size = 0;
        
        // Test acceptable parameters.
        try
        {
            size = event.getSize(null);
        }
        catch (SplkIllegalStateException e)
        {
            fail("getSize(null) - valid constructor.");
        }
        
        // The name argument does not change the result; a null name gives the same 17 bytes as the
        // no-argument form.
        assertEquals("getSize(null) - valid constructor - size", 17, size);
    }

    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeEmptyNameValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        int size = 0;
        
        // Test acceptable parameters.
        try
        {
            size = event.getSize("");
        }
        catch (SplkIllegalStateException e)
        {
            fail("getSize(\"\") - valid constructor.");
        }
        
        // An empty name also leaves the size at 17 bytes.
        assertEquals("getSize(\"\") - valid constructor - size", 17, size);
    }

    /**
     * Tests the getSize() method of the Class.
     */
    public void testGetSizeValidNameValidConstructor() throws Exception
    {
        final MelbevikEvent event = new MelbevikEvent(TestEnum.ENUM1.name());
        
        int size = 0;
        
        // Test acceptable parameters.
        try
        {
            size = event.getSize("testGetSizeValidNameValidConstructor");
        }
        catch (SplkIllegalStateException e)
        {
            fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
        }
        
        // A non-empty name gives the same 17 bytes too.
        assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 17, size);
    }
  
}
