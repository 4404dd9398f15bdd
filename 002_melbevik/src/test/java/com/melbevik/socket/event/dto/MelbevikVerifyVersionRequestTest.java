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
 * Unit test for {@link com.melbevik.socket.event.dto.MelbevikVerifyVersionRequest}.
 */
public class MelbevikVerifyVersionRequestTest
        extends TestCase
{
    static {
        // Runs once when the class loads, before any test instance is created or any test runs.
        SetupTestEnvironment.setup();
    }

    /**
     * The constant names serve as component names, giving getComponent an enum type to map them
     * back to.
     */
    enum TestEnum
    {
        ENUM1, ENUM2, ENUM3
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        // JUnit 3 collects every public void test method of this class by reflection.
        return new TestSuite(MelbevikVerifyVersionRequestTest.class);
    }

    public static void main(String[] args)
    {
        // Runs all the tests with the JUnit 3 text runner.
        TestRunner.run(MelbevikVerifyVersionRequestTest.class);
        // The suite built here is discarded and not run.
        MelbevikVerifyVersionRequestTest.suite();
    }

    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public MelbevikVerifyVersionRequestTest(String testName)
    {
        // JUnit 3 uses this name to choose which test method this instance runs.
        super(testName);
    }

    /**
     * Test default constructor.
     *
     * @throws Exception
     */
    public void testDefaultConstructor()
            throws Exception
    {
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        /** Validate the event. */
        assertNotNull("Default constructor.", event);
        assertNull("Default constructor - getComponentName", event.getComponentName());
        assertEquals("Default constructor - getSequence", 0L, event.getSequence());
        // The default object stays modifiable, which is what lets fromBytes fill it later.
        assertTrue("Default constructor - isModifiable", event.isModifiable());
    }

    /**
     * Test valid constructor with null component and a valid version
     *
     * @throws Exception
     */
    public void testConstructorNullComponentValidVersion()
            throws Exception
    {
        /** Create an event with a null component. */
        try {
            // The version is valid here, so the null component alone causes the
            // SplkIllegalArgumentException.
            new MelbevikVerifyVersionRequest(null, "1.2");
            fail("Constructor with null component, valid version.");
        }
        catch (SplkIllegalArgumentException e) {
            /** Expected. */
        }
    }

    /**
     * Test valid constructor with empty component and a valid version
     *
     * @throws Exception
     */
    public void testConstructorEmptyComponentValidVersion()
            throws Exception
    {
        /** Create an event with an empty component. */
        try {
            // An empty component is rejected just like a null one.
            new MelbevikVerifyVersionRequest("", "1.2");
            fail("Constructor with empty component, valid version.");
        }
        catch (SplkIllegalArgumentException e) {
            /** Expected. */
        }
    }

    /**
     * Test valid constructor with valid component and valid version
     * named argument.
     *
     * @throws Exception
     */
    public void testConstructorValidComponentValidVersion()
            throws Exception
    {
        /** Create a valid event. */
        MelbevikVerifyVersionRequest event = null;
        try {
            event = new MelbevikVerifyVersionRequest("ENUM1", "1.2.3.4");
        }
        catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid version.");
        }

        /** Validate the event. */
        assertNotNull("Constructor with valid component, valid version.", event);
        assertEquals("Constructor with valid component, valid version - getComponentName", "ENUM1", event.getComponentName());
        // Events built with arguments get a nonzero sequence, while the default object keeps 0.
        // Only nonzero-ness is checked, because the exact value is not fixed.
        assertTrue("Constructor with valid component, valid version - getSequence", 0L != event.getSequence());
        // Construction with arguments leaves the event non-modifiable. Later fromBytes calls on it
        // fail because of this.
        assertFalse("Constructor with valid component, valid version - isModifiable", event.isModifiable());
        assertEquals("Constructor with valid component, valid version - getClientVersion", "1.2.3.4",
                event.getClientVersion());
    }

    /**
     * Test valid constructor with valid component and null version
     * named argument.
     *
     * @throws Exception
     */
    public void testConstructorValidComponentNullVersion()
            throws Exception
    {
        /** Create a valid event. */
        MelbevikVerifyVersionRequest event = null;
        try {
            event = new MelbevikVerifyVersionRequest("ENUM1", null);
        }
        catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, null version.");
        }

        /** Validate the event. */
        assertNotNull("Constructor with valid component, null version.", event);
        assertEquals("Constructor with valid component, null version - getComponentName", "ENUM1", event.getComponentName());
        assertTrue("Constructor with valid component, null version - getSequence", 0L != event.getSequence());
        assertFalse("Constructor with valid component, null version - isModifiable", event.isModifiable());
        // A null version passed to the constructor is stored as an empty string, so
        // getClientVersion returns "" rather than null here.
        assertEquals("Constructor with valid component, null version - getClientVersion", "",
                event.getClientVersion());
    }

    /**
     * Test valid constructor with valid component and empty version
     * named argument.
     *
     * @throws Exception
     */
    public void testConstructorValidComponentEmptyVersion()
            throws Exception
    {
        /** Create a valid event. */
        MelbevikVerifyVersionRequest event = null;
        try {
            event = new MelbevikVerifyVersionRequest("ENUM1", "");
        }
        catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, empty version.");
        }

        /** Validate the event. */
        assertNotNull("Constructor with valid component, empty version.", event);
        assertEquals("Constructor with valid component, empty version - getComponentName", "ENUM1", event.getComponentName());
        assertTrue("Constructor with valid component, empty version - getSequence", 0L != event.getSequence());
        assertFalse("Constructor with valid component, empty version - isModifiable", event.isModifiable());
        // An empty version is kept as is and does not cause the constructor to throw.
        assertEquals("Constructor with valid component, empty version - getClientVersion", "",
                event.getClientVersion());
    }

    /**
     * Test getComponent method against a valid event for the default object.
     *
     * @throws Exception
     */
    public void testGetComponentValidEnumDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        TestEnum component = null;
        try {
            // With no component name set, getComponent returns null instead of throwing.
            component = event.getComponent(TestEnum.class);
        }
        catch (SplkIllegalArgumentException e) {
            fail("getComponent of default object.");
        }

        assertNull("getComponent of default object - component", component);
    }

    /**
     * Test getComponent method against a null component for a valid event.
     *
     * @throws Exception
     */
    public void testGetComponentNullEnumENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        try {
            // A null enum class is rejected with SplkIllegalArgumentException even when a
            // component name is present.
            TestEnum component = event.getComponent(null);
            fail("getComponent(null) of valid object.");
        }
        catch (SplkIllegalArgumentException e) {
            /** Expected. */
        }
    }

    /**
     * Test getComponent method against a valid event for the configured object.
     *
     * @throws Exception
     */
    public void testGetComponentValidEnumENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        // The stored name "ENUM1" maps back to the constant with the same name. So the component
        // name must match an enum constant name exactly.
        TestEnum e = event.getComponent(TestEnum.class);
        assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
    }

    /**
     * Test getComponentName method against the default object.
     *
     * @throws Exception
     */
    public void testGetComponentNameDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        String name = event.getComponentName();
        assertNull("getComponentName of default object", name);
    }

    /**
     * Test getComponentName method against the configured object.
     *
     * @throws Exception
     */
    public void testGetComponentNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        String name = event.getComponentName();
        assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
    }

    /**
     * Test getSequence method against the default object.
     *
     * @throws Exception
     */
    public void testGetSequenceDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        long sequence = event.getSequence();
        assertEquals("getSequence of default object", 0L, sequence);
    }

    /**
     * Test getSequence method against the configured object.
     *
     * @throws Exception
     */
    public void testGetSequenceENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        long sequence = event.getSequence();
        assertTrue("getSequence of valid object", 0L != sequence);
    }

    /**
     * Test getClientVersion method against the default object.
     *
     * @throws Exception
     */
    public void testGetClientVersionDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        assertEquals("getClientVersion of default object", "", event.getClientVersion());
    }

    /**
     * Test getClientVersion method against the configured object.
     *
     * @throws Exception
     */
    public void testGetClientVersionENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        assertEquals("getClientVersion of default object", "1.2.3.4", event.getClientVersion());
    }

    /**
     * Test toString method against the default object.
     *
     * @throws Exception
     */
    public void testToStringDefault()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        // The default object shows component 'null' and clientVersion as empty, so its version is
        // held as an empty string, not null.
        assertEquals("toString - default constructor", "MelbevikVerifyVersionRequest{MelbevikRequest{MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0}},clientVersion=''}",
                event.toString());
    }

    /**
     * Test toString method against the configured object.
     *
     * @throws Exception
     */
    public void testToStringENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        // The sequence is spliced in from the event itself, because constructed events get a
        // nonzero value the test cannot predict. Each nested brace pair is one level of toString
        // in the class chain.
        String expected = "MelbevikVerifyVersionRequest{MelbevikRequest{MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='ENUM1',sequence=" + event.getSequence() + "}},clientVersion='1.2.3.4'}";
        assertEquals("toString - ENUM1 component, valid version constructor", expected, event.toString());
    }

    /**
     * Test toBytes method against the default object.
     *
     * @throws Exception
     */
    public void testToBytesDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            // Serialising the default object, whose component is null, is refused with
            // SplkIllegalStateException.
            event.toBytes();
            fail("toBytes - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test toBytes method against the default object.
     *
     * @throws Exception
     */
    public void testToBytesValidNameDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            // A name argument does not let the default object be serialised.
            event.toBytes("testToBytesListValidNameDefaultObj");
            fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test toBytes method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            buffer = event.toBytes();
        }
        catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytes - valid constructor - buffer.", buffer);

        /** Validate the component name */
        String component = BufferUtils.getInstance().getString(buffer);
        // The fields come back in write order: the component string first, then the long sequence,
        // then the version string. Each read advances the buffer position for the next.
        assertEquals("toBytes - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytes - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        assertEquals("toBytes - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytes method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesValidNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            buffer = event.toBytes("testToBytesValidNameENUM1ComponentValidVersion");
        }
        catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytes(\"testToBytesValidNameENUM1ComponentValidVersion\") - valid constructor - buffer.", buffer);

        /** Validate the component name */
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentValidVersion\") - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytes(\"testToBytesValidNameENUM1ComponentValidVersion\") - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentValidVersion\") - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytes method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesNullNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            // A null name yields the same bytes as the unnamed and named calls, so the name does
            // not change the layout.
            buffer = event.toBytes(null);
        }
        catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);

        /** Validate the component name */
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(null) - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytes(null) - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        assertEquals("toBytes(null) - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytes method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesEmptyNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            // An empty name is accepted and leaves the layout unchanged.
            buffer = event.toBytes("");
        }
        catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytes(empty name) - valid constructor - buffer.", buffer);

        /** Validate the component name */
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(empty name) - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytes(empty name) - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        assertEquals("toBytes(empty name) - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytesList method against the default object.
     *
     * @throws Exception
     */
    public void testToBytesListDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            // toBytesList refuses the default object in the same way toBytes does.
            event.toBytesList();
            fail("toBytesList - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test toBytesList method against the default object.
     *
     * @throws Exception
     */
    public void testToBytesListValidNameDefaultObj()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            event.toBytesList("testToBytesListValidNameDefaultObj");
            fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test toBytesList method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesListENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            buffers = event.toBytesList();
        }
        catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytesList - valid constructor - list.", buffers);
        // toBytesList splits the event in two: the first buffer carries the component and the
        // sequence, the second only the client version. Each buffer is read from its own start.
        assertEquals("toBytesList - valid constructor - list size", 2, buffers.size());

        /** Validate the component name */
        ByteBuffer buffer = buffers.get(0);
        // Reads must follow the write order: component string, then the 8-byte sequence. Swapping
        // them would misparse the buffer.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytesList - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        buffer = buffers.get(1);
        assertEquals("toBytes - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytesList method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesListValidNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            buffers = event.toBytesList("testToBytesListValidNameENUM1ComponentValidVersion");
        }
        catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytesList(valid name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(valid name) - valid constructor - list size", 2, buffers.size());

        /** Validate the component name */
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(valid name) - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytesList(valid name) - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        buffer = buffers.get(1);
        assertEquals("toBytes(valid name) - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytesList method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesListNullNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            // A null name is accepted by toBytesList and gives the same two buffers.
            buffers = event.toBytesList(null);
        }
        catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
        assertEquals("toBytesList(null) - valid constructor - list size", 2, buffers.size());

        /** Validate the component name */
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(null) - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytesList(null) - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        buffer = buffers.get(1);
        assertEquals("toBytes(null) - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test toBytesList method against the configured object.
     *
     * @throws Exception
     */
    public void testToBytesListEmptyNameENUM1ComponentValidVersion()
            throws Exception
    {
        /** Create an event. */
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");
        try {
            buffers = event.toBytesList("");
        }
        catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }

        /** Verify the buffer was created successfully. */
        assertNotNull("toBytesList(empty name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(empty name) - valid constructor - list size", 2, buffers.size());

        /** Validate the component name */
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(empty name) - valid constructor - component", TestEnum.ENUM1.name(), component);

        /** Validate the sequence number */
        assertTrue("toBytesList(empty name) - valid constructor - sequence", 0L != buffer.getLong());

        /** Validate the client version */
        buffer = buffers.get(1);
        assertEquals("toBytes(empty name) - valid constructor - client version", "1.2.3.4",
                BufferUtils.getInstance().getString(buffer));
    }

    /**
     * Test the fromBytes method for a valid constructor, null ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesNullValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        // On an event built with arguments, even a null buffer gets SplkIllegalStateException, not
        // the SplkInvalidPacketException the default-object tests expect for the same input. So
        // the modifiable check runs before the buffer is examined.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(null);
            fail("fromBytes - valid constructor, null buffer.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a valid constructor,
     * 0 sized ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytes0SizeBufferValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        /** Create a buffer */
        ByteBuffer buffer = ByteBuffer.allocate(0);

        // An empty buffer on a constructed event also fails on state first, for the same reason as
        // the null case above.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, 0 size buffer.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a valid constructor,
     * ENUM3 component, sequence==2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesEmptyComponent2SequenceValidVersionBufferValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM3.name(), new Long(2), "5.6.7.8");
        // Even a well-formed buffer is refused, because an event created with arguments is already
        // non-modifiable.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, valid buffer.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * null ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesNullDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        // On a default object a null buffer is reported as SplkInvalidPacketException, with no
        // NullPointerException reaching the caller.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(null);
            fail("fromBytes - default constructor, null buffer.");
        }
        catch (SplkInvalidPacketException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * 0 sized ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytes0SizeBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        /** Create a buffer */
        ByteBuffer buffer = ByteBuffer.allocate(0);

        // A zero-length buffer has no room for even the component's length, so it is an invalid
        // packet.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 0 size buffer.");
        }
        catch (SplkInvalidPacketException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * 2 byte ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytes2SizeBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        /** Create a buffer */
        ByteBuffer buffer = ByteBuffer.allocate(2);
        // Two bytes are fewer than the 4-byte length that a string read starts with, so the read
        // must fail as an invalid packet.
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        // flip makes the two written bytes readable, with limit 2 and position 0. Without it the
        // buffer would appear empty.
        buffer.flip();

        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 2 size buffer.");
        }
        catch (SplkInvalidPacketException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * DEFAULT_MAX_STRING_SIZE+1 sized ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        /** Create a buffer */
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // A length prefix of 65536, one past the limit the test name gives, with no string bytes
        // after it. It must be rejected as an invalid packet, because only the 4-byte prefix is
        // present.
        buffer.putInt(65536);
        // flip sets the limit to 4 and the position to 0. Without it the reader would see no
        // remaining bytes, and this would only repeat the empty-buffer case.
        buffer.flip();

        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
        }
        catch (SplkInvalidPacketException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * EMPTY component, sequence==2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesEmptyComponent2SequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2), "5.6.7.8");
        // An empty component name is accepted when reading from bytes, although both constructors
        // reject null and empty names.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", "", event.getComponentName());
        // The sequence comes straight from the buffer, here 2, and is not replaced with a
        // generated value.
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());
    }

    /**
     * Test the fromBytes method for a default constructor,
     * ENUM1 component, sequence=2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesENUM1Component2SequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(2), "5.6.7.8");
        // The buffer matches the layout exactly, long sequence included, so the read must succeed.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());
    }

    /**
     * Test the fromBytes method for a default constructor,
     * ENUM1 component, an int sequence of 2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesENUM1Component123IntSequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Integer(2), "5.6.7.8");
        // The sequence is written as a 4-byte int, but the reader takes an 8-byte long. The long
        // therefore also swallows the version's length prefix, and the bytes left cannot form the
        // string the reader expects next. This short read must surface as
        // SplkInvalidPacketException. If any other exception escapes, the test errors instead of
        // passing.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, underflow buffer.");
        }
        catch (SplkInvalidPacketException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor,
     * ENUM1 component, sequence=2, and "5.6.7.8" client version
     * in the ByteBuffer, called twice.
     *
     * @throws Exception
     */
    public void testFromBytesENUM1Component2SequenceValidVersionBufferTwiceDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(2), "5.6.7.8");
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer);
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer - first time.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());

        /** Rewind the buffer */
        buffer.rewind();

        // The first successful fromBytes leaves the event non-modifiable, so a second read is
        // refused and an event can be filled from bytes only once. The buffer was rewound first,
        // so this failure comes from state and not from an exhausted buffer.
        try {
            /** Stream the ByteBuffer twice. */
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, valid buffer - second time.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the fromBytes method for a default constructor with a null
     * name,ENUM1 component, sequence=2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesNullNameENUM1Component2SequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(2), "5.6.7.8");
        // A null name does not affect parsing. The fields read back are the same as with no name.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer, null);
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes null name - default constructor, valid buffer.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());
    }

    /**
     * Test the fromBytes method for a default constructor with an empty
     * name, ENUM1 component, sequence=2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesEmptyNameENUM1Component2SequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(2), "5.6.7.8");
        // An empty name is accepted and parsing is unchanged.
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer, "");
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes empty name - default constructor, valid buffer.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());
    }

    /**
     * Test the fromBytes method for a default constructor with a valid
     * name, ENUM1 component, sequence=2, and "5.6.7.8" client version
     * in the ByteBuffer.
     *
     * @throws Exception
     */
    public void testFromBytesValidNameENUM1Component2SequenceValidVersionBufferDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikVerifyVersionRequest event = new MelbevikVerifyVersionRequest();

        /** Create and populate the buffer. */
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(2), "5.6.7.8");
        try {
            /** Stream the ByteBuffer */
            event.fromBytes(buffer, "testFromBytesValidNameENUM1Component2SequenceValidVersionBufferDefaultConstructor");
        }
        catch (SplkInvalidPacketException e) {
            fail("fromBytes valid name - default constructor, valid buffer.");
        }

        /** Verify the contents of the buffer. */
        assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - client version", "5.6.7.8", event.getClientVersion());
    }

    /**
     * Test the getSize method for a default constructor.
     *
     * @throws Exception
     */
    public void testGetSizeDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            // getSize fails on the default object just as toBytes does, because there is nothing
            // valid to measure.
            event.getSize();
            fail("getSize - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the getSize method for a default constructor with a null name.
     *
     * @throws Exception
     */
    public void testGetSizeNullNameDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            // The default object cannot be measured whatever name is passed.
            event.getSize(null);
            fail("getSize(null) - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the getSize method for a default constructor with an empty name.
     *
     * @throws Exception
     */
    public void testGetSizeEmptyNameDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            event.getSize("");
            fail("getSize(\"\") - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the getSize method for a default constructor with a valid name.
     *
     * @throws Exception
     */
    public void testGetSizeValidNameDefaultConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest();

        try {
            event.getSize("testGetSizeValidNameDefaultConstructor");
            fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
        }
        catch (SplkIllegalStateException e) {
            /** Expected. */
        }
    }

    /**
     * Test the getSize method for a valid constructor.
     *
     * @throws Exception
     */
    public void testGetSizeValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        int size = 0;
        try {
            size = event.getSize();
        }
        catch (SplkIllegalStateException e) {
            fail("getSize - valid constructor.");
        }

        assertEquals("getSize - valid constructor - size", 28, size);
    }

    /**
     * Test the getSize method for a valid constructor with a null name.
     *
     * @throws Exception
     */
    public void testGetSizeNullNameValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        int size = 0;
        try {
            // Size stays 28 whether the name is null, empty or set, so the name adds no bytes.
            size = event.getSize(null);
        }
        catch (SplkIllegalStateException e) {
            fail("getSize(null) - valid constructor.");
        }

        assertEquals("getSize(null) - valid constructor - size", 28, size);
    }

    /**
     * Test the getSize method for a valid constructor with an empty name.
     *
     * @throws Exception
     */
    public void testGetSizeEmptyNameValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        int size = 0;
        try {
            size = event.getSize("");
        }
        catch (SplkIllegalStateException e) {
            fail("getSize(\"\") - valid constructor.");
        }

        assertEquals("getSize(\"\") - valid constructor - size", 28, size);
    }

    /**
     * Test the getSize method for a valid constructor with a valid name.
     *
     * @throws Exception
     */
    public void testGetSizeValidNameValidConstructor()
            throws Exception
    {
        /** Create an event. */
        MelbevikEvent event = new MelbevikVerifyVersionRequest(TestEnum.ENUM1.name(), "1.2.3.4");

        int size = 0;
        try {
            size = event.getSize("testGetSizeValidNameValidConstructor");
        }
        catch (SplkIllegalStateException e) {
            fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
        }

        assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 28, size);
    }
}
