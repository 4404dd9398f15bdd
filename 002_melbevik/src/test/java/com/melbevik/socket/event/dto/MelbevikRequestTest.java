/*
 * Exercises MelbevikRequest through its MelbevikEvent type with JUnit 3 test methods, each
 * building a fresh event so no state is shared between tests. Two kinds of object are compared
 * throughout: one from the no-argument constructor, which is modifiable with a null component and
 * sequence 0, and one built from a component name, which is locked and gets a nonzero sequence.
 * Encoding calls (toBytes, toBytesList, getSize) are expected to fail on the first kind and
 * succeed on the second, while fromBytes is expected to do the opposite. Encoded buffers are
 * checked by reading a string with BufferUtils and then a long, which pins the field order of the
 * layout.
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
 * Test the MelbevikRequest implementation.
 *
 */
public class MelbevikRequestTest extends TestCase {
	
	/**
	 * Runs once when the class loads, before the runner creates any test instance, so every test
	 * method sees whatever SetupTestEnvironment prepares.
	 */
	static 
	{
		SetupTestEnvironment.setup();
	}
	
	/**
	 * Supplies component names: constructors receive a constant's name() string, and
	 * getComponent(TestEnum.class) is expected to map that string back to the same constant.
	 */
	enum TestEnum {
		ENUM1, ENUM2, ENUM3;
	}
	
	/**
	 * Create the test case
	 * 
	 * @param testName
	 *            name of the test case
	 */
	public MelbevikRequestTest(String testName) {
		// JUnit 3 passes the test method name here, and the framework later uses it to find and
		// call that method by reflection.
		super(testName);
	}

	/**
	 * @return the suite of tests being tested.
	 */
	public static Test suite() {
		// The suite gathers every public void method whose name starts with test, so a new test
		// only needs that naming to be picked up.
		return new TestSuite(MelbevikRequestTest.class);
	}

	/**
	 * Run the tests
	 * @param args	
	 */
	public static void main(String[] args) {
		// Runs every test method of this class in the text runner, which prints the results to
		// standard output.
		TestRunner.run(MelbevikRequestTest.class);
		suite();
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testDefaultConstructor() throws Exception {
		// A default event is the blank target that the fromBytes tests fill; it must start with no
		// component, sequence 0 and the modifiable flag set.
		MelbevikEvent event = new MelbevikRequest();
		assertNotNull("Default constructor.", event);
		assertNull("Default constructor - getComponentName", event
				.getComponentName());
		assertEquals("Default constructor - getSequence", 0, event
				.getSequence());
		assertTrue("Default constructor - isModifiable", event.isModifiable());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testConstructorNullComponent() throws Exception {
		// The expected SplkIllegalArgumentException is the passing path; fail is reached only if
		// the constructor returns normally, and the same pattern is used by every negative test
		// below.
		try {
			new MelbevikRequest((String) null);
			fail("Constructor with null component.");
		} catch (SplkIllegalArgumentException e) {
			
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testConstructorEmptyComponent() throws Exception {
		try {
			// The constructor refuses an empty name, although fromBytes further down accepts an
			// empty component read from a buffer.
			new MelbevikRequest("");
			fail("Constructor with empty component.");
		} catch (SplkIllegalArgumentException e) {
			
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testConstructorENUM1Component() throws Exception {
		MelbevikEvent event = null;
		try {
			// Passing name() keeps the stored component in step with TestEnum, which getComponent
			// needs to resolve it.
			event = new MelbevikRequest(TestEnum.ENUM1.name());
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM1 component.");
		}
		assertNotNull("Constructor with ENUM1 component.", event);
		assertEquals("Constructor with ENUM1 component - getComponentName",
				TestEnum.ENUM1.name(), event.getComponentName());
		// The constructor assigns the sequence itself, so the test can only check that it differs
		// from the default 0, not that it equals a fixed value.
		assertTrue("Constructor with ENUM1 component - getSequence",
				0 != event.getSequence());
		// A named request is locked at once; this is why fromBytes on such an object is expected
		// to fail with SplkIllegalStateException further down.
		assertFalse("Constructor with ENUM1 component - isModifiable", event
				.isModifiable());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testConstructorENUM2Component() throws Exception {
		MelbevikEvent event = null;
		try {
			// Same checks as for ENUM1 with another constant, showing the component is stored
			// exactly as given.
			event = new MelbevikRequest(TestEnum.ENUM2.name());
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM2 component.");
		}
		assertNotNull("Constructor with ENUM2 component.", event);
		assertEquals("Constructor with ENUM2 component - getComponentName",
				TestEnum.ENUM2.name(), event.getComponentName());
		assertTrue("Constructor with ENUM2 component - getSequence",
				0 != event.getSequence());
		assertFalse("Constructor with ENUM2 component - isModifiable", event
				.isModifiable());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetComponentValidEnumDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		TestEnum component = null;
		try {
			// With a null stored name, getComponent is expected to return null rather than throw.
			component = event.getComponent(TestEnum.class);
		} catch (SplkIllegalArgumentException e) {
			fail("getComponent of default object.");
		}
		assertNull("getComponent of default object - component", component);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetComponentNullEnumENUM1Component() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// Even on an object with a valid component, a null enum class is refused with
			// SplkIllegalArgumentException, so the class argument is checked whatever the object
			// holds.
			TestEnum component = event.getComponent(null);
			fail("getComponent(null) of valid object.");
		} catch (SplkIllegalArgumentException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetComponentValidEnumENUM1Component() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		// Round trip from constant to name and back: the string "ENUM1" stored by the constructor
		// must resolve to TestEnum.ENUM1.
		TestEnum e = event.getComponent(TestEnum.class);
		assertEquals("getComponent(TestEnum.class) of valid object",
				TestEnum.ENUM1, e);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetComponentNameDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		String name = event.getComponentName();
		assertNull("getComponentName of default object", name);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetComponentNameENUM1Component() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		String name = event.getComponentName();
		assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(),
				name);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSequenceDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		long sequence = event.getSequence();
		assertEquals("getSequence of default object", 0, sequence);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSequenceENUM1Component() throws Exception {
		// Repeats the constructor check on its own: any sequence other than 0 passes.
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		long sequence = event.getSequence();
		assertTrue("getSequence of valid object", 0 != sequence);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToStringDefault() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// This exact nested format depends on the toString of MelbevikRequest, MelbevikEvent and
		// AbstractByteStreamable together; changing any one of them breaks this assertion.
		assertEquals(
				"toString - default constructor",
				"MelbevikRequest{MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0}}",
				event.toString());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToStringENUM1Component() throws Exception {
		MelbevikEvent event = new MelbevikRequest("ENUM1");
		// The sequence is read back from the event because the constructor picks it; only the
		// class nesting, the locked flag and the component are fixed, so a sequence of 42 would
		// make the tail read component='ENUM1',sequence=42}}.
		String expected = "MelbevikRequest{MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='ENUM1',sequence="
				+ event.getSequence() + "}}";
		assertEquals("toString - ENUM1 component, 123 seq constructor",
				expected, event.toString());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// Without a component there is nothing to encode, so toBytes is expected to throw
			// SplkIllegalStateException instead of returning a buffer.
			event.toBytes();
			fail("toBytes - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesValidNameDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		final String name = "testToBytesListValidNameDefaultObj";
		try {
			// Supplying a name does not lift that requirement; a default object still fails.
			event.toBytes(name);
			fail("toBytes(\"" + name + "\") - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesENUM1Component() throws Exception {
		ByteBuffer buffer = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			buffer = event.toBytes();
		} catch (SplkIllegalStateException e) {
			fail("toBytes - valid constructor.");
		}
		assertNotNull("toBytes - valid constructor - buffer.", buffer);
		// getString consumes the component from the buffer's current position, so the getLong that
		// follows reads the sequence placed right after it; reading the long first would misparse
		// the buffer.
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytes - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesValidNameENUM1Component() throws Exception {
		ByteBuffer buffer = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		final String name = "testToBytesValidNameENUM1Component";
		try {
			// The name argument leaves no visible trace in the decoded fields: the buffer yields
			// the same component and sequence as the call without a name.
			buffer = event.toBytes(name);
		} catch (SplkIllegalStateException e) {
			fail("toBytes(\"" + name + "\") - valid constructor.");
		}
		assertNotNull("toBytes(\"" + name + "\") - valid constructor - buffer.",
				buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(\"" + name + "\") - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytes(\"" + name + "\") - valid constructor - sequence",
				0 != buffer.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesNullNameENUM1Component() throws Exception {
		ByteBuffer buffer = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// A null name is tolerated and gives the same layout, with no exception.
			buffer = event.toBytes(null);
		} catch (SplkIllegalStateException e) {
			fail("toBytes(null) - valid constructor.");
		}
		assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(null) - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytes(null) - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesEmptyNameENUM1Component() throws Exception {
		ByteBuffer buffer = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// An empty name behaves like null and like a real name.
			buffer = event.toBytes("");
		} catch (SplkIllegalStateException e) {
			fail("toBytes(\"\") - valid constructor.");
		}
		assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(\"\") - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytes(\"\") - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// toBytesList follows the same rule as toBytes: no component, no encoding.
			event.toBytesList();
			fail("toBytesList - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListValidNameDefaultObj() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		final String name = "testToBytesListValidNameDefaultObj";
		try {
			// A name does not change that outcome for the default object.
			event.toBytesList(name);
			fail("toBytesList(\"" + name + "\") - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListENUM1Component() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			buffers = event.toBytesList();
		} catch (SplkIllegalStateException e) {
			fail("toBytesList - valid constructor.");
		}
		assertNotNull("toBytesList - valid constructor - list.", buffers);
		// The request fits in a single buffer, so the list holds exactly one element, laid out as
		// component string then long sequence.
		assertEquals("toBytesList - valid constructor - list size", 1, buffers
				.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytesList - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListValidNameENUM1Component() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		final String name = "testToBytesListValidNameENUM1Component";
		try {
			// Named variant of the list call; size and layout must match the call without a name.
			buffers = event.toBytesList(name);
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(\"" + name + "\") - valid constructor.");
		}
		assertNotNull("toBytesList(\"" + name + "\") - valid constructor - list.", buffers);
		assertEquals("toBytesList(\"" + name + "\") - valid constructor - list size", 1, buffers
				.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(\"" + name + "\") - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytesList(\"" + name + "\") - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListNullNameENUM1Component() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// A null name still yields a one-element list with the same fields.
			buffers = event.toBytesList(null);
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(null) - valid constructor.");
		}
		assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
		assertEquals("toBytesList(null) - valid constructor - list size", 1, buffers
				.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(null) - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytesList(null) - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testToBytesListEmptyNameENUM1Component() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// An empty name is treated like the other names.
			buffers = event.toBytesList("");
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(\"\") - valid constructor.");
		}
		assertNotNull("toBytesList(\"\") - valid constructor - list.", buffers);
		assertEquals("toBytesList(\"\") - valid constructor - list size", 1, buffers
				.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(\"\") - valid constructor - component",
				TestEnum.ENUM1.name(), component);
		assertTrue("toBytesList(\"\") - valid constructor - sequence", 0 != buffer
				.getLong());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesNullValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		try {
			// A named request is locked, so even a null buffer gives SplkIllegalStateException;
			// the state check therefore happens before the buffer is looked at, whereas a default
			// object gets SplkInvalidPacketException for the same null.
			event.fromBytes(null);
			fail("fromBytes - valid constructor, null buffer.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytes0SizeBufferValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		// A zero-capacity buffer has nothing to read, yet the state error still wins over any
		// packet error.
		ByteBuffer buffer = ByteBuffer.allocate(0);
		try {
			event.fromBytes(buffer);
			fail("fromBytes - valid constructor, 0 size buffer.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		// Even a well-formed buffer is refused when the target object is locked.
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2));
		try {
			event.fromBytes(buffer);
			fail("fromBytes - valid constructor, valid buffer.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesNullDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// On a modifiable object the buffer itself is judged, and null counts as an invalid
			// packet rather than an illegal argument.
			event.fromBytes(null);
			fail("fromBytes - default constructor, null buffer.");
		} catch (SplkInvalidPacketException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytes0SizeBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// A buffer with no remaining bytes cannot hold a component, so it is rejected as an
		// invalid packet.
		ByteBuffer buffer = ByteBuffer.allocate(0);
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, 0 size buffer.");
		} catch (SplkInvalidPacketException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytes2SizeBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.put((byte)1);
		buffer.put((byte)2);
		// flip sets the limit to 2 and the position to 0, so the decoder sees exactly the two
		// bytes 1 and 2, fewer than the 8 a long sequence alone needs.
		buffer.flip();
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, 2 size buffer.");
		} catch (SplkInvalidPacketException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// The buffer holds nothing but the int 65536, which the test name ties to the string size
		// limit plus one; an invalid packet is expected whether decoding stops at that size or at
		// the missing bytes after it.
		buffer.putInt(65536);
		buffer.flip();
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
		} catch (SplkInvalidPacketException e) {
		}
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesEmptyComponent2SequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// Built with the same helper as the other decode tests; an empty component is accepted
		// from a buffer even though the constructor refuses it.
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2));
		try {
			event.fromBytes(buffer);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer.");
		}
		assertEquals("fromBytes - valid buffer - component",
				"", event.getComponentName());
		// The decoded sequence comes from the buffer, 2 here, replacing the default 0 rather than
		// being numbered by the event.
		assertEquals("fromBytes - valid buffer - sequence", 2, event
				.getSequence());
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// A complete buffer with component ENUM1 and sequence 123 must decode without error into
		// both fields.
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
		try {
			event.fromBytes(buffer);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer.");
		}
		assertEquals("fromBytes - valid buffer - component",
				TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes - valid buffer - sequence", 123, event
				.getSequence());
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesENUM1Component123IntSequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// The sequence is supplied as an Integer instead of a Long, which the fail message calls
		// an underflow; the decoder is expected to report SplkIllegalArgumentException here, not
		// SplkInvalidPacketException.
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Integer(123));
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, underflow buffer.");
		} catch (SplkIllegalArgumentException e) {
		}
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesENUM1Component123SequenceBufferTwiceDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		// Decodes the same bytes twice into one default object to show the event accepts only one
		// successful fromBytes.
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
		try {
			//first time
			event.fromBytes(buffer);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer - first time.");
		}
		assertEquals("fromBytes - valid buffer - component",
				TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes - valid buffer - sequence", 123, event
				.getSequence());

		//reset buffer and parse further to second time around
		buffer.rewind();

		// rewind returned the position to 0, so the bytes are as valid as on the first call; the
		// failure therefore comes from the event's state and must be SplkIllegalStateException.
		try {
			//second time
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, valid buffer - second time.");
		} catch (SplkIllegalStateException e) {
		}
		
	}
	

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesNullNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
		try {
			// The name argument does not affect decoding: null still yields ENUM1 and 123.
			event.fromBytes(buffer, null);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes null name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes null name - valid buffer - component",
				TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes null name - valid buffer - sequence", 123, event
				.getSequence());
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesEmptyNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
		try {
			// An empty name decodes the same fields as null.
			event.fromBytes(buffer, "");
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes empty name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes empty name - valid buffer - component",
				TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes empty name - valid buffer - sequence", 123, event
				.getSequence());
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123));
		final String name = "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor";
		try {
			// A real name also decodes the same fields, so the three name cases are
			// interchangeable for this class.
			event.fromBytes(buffer, name);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes valid name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes valid name - valid buffer - component",
				TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes valid name - valid buffer - sequence", 123, event
				.getSequence());
	}
	
	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// getSize needs a component just as toBytes does, so a default object is expected to
			// throw SplkIllegalStateException.
			event.getSize();
			fail("getSize - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeNullNameDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// A null name does not change the outcome for the default object.
			event.getSize(null);
			fail("getSize(null) - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeEmptyNameDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		try {
			// Nor does an empty name.
			event.getSize("");
			fail("getSize(\"\") - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeValidNameDefaultConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest();
		final String name = "testGetSizeValidNameDefaultConstructor";
		try {
			// Nor does a real name; every getSize overload shares the component requirement.
			event.getSize(name);
			fail("getSize(\"" + name + "\") - default constructor.");
		} catch (SplkIllegalStateException e) {
		}
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize();
		} catch(SplkIllegalStateException e) {
			fail("getSize - valid constructor.");
		}
		// 17 is 4 + 5 + 8, which fits an int length prefix, the five characters of ENUM1 and the
		// long sequence that the toBytes tests read back; a longer component name would change
		// this number.
		assertEquals("getSize - valid constructor - size", 17, size);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeNullNameValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize(null);
		} catch(SplkIllegalStateException e) {
			fail("getSize(null) - valid constructor.");
		}
		// The name argument adds nothing to the size: null still gives 17.
		assertEquals("getSize(null) - valid constructor - size", 17, size);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeEmptyNameValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize("");
		} catch(SplkIllegalStateException e) {
			fail("getSize(\"\") - valid constructor.");
		}
		// An empty name also gives 17.
		assertEquals("getSize(\"\") - valid constructor - size", 17, size);
	}

	/**
	 * @throws Exception
	 *             .
	 */
	public void testGetSizeValidNameValidConstructor() throws Exception {
		MelbevikEvent event = new MelbevikRequest(TestEnum.ENUM1.name());
		final String name = "testGetSizeValidNameValidConstructor";
		int size = 0;
		try {
			// A real name gives 17 as well, so the name never enters the size of a request.
			size = event.getSize(name);
		} catch(SplkIllegalStateException e) {
			fail("getSize(\"" + name + "\") - valid constructor.");
		}
		assertEquals("getSize(\"" + name + "\") - valid constructor - size", 17, size);
	}
			
}
