/*
 * Tests MelbevikMultiUserEvent under JUnit 3. The tests cover how its constructors set component,
 * sequence, token and modifiability, how getComponent turns a stored name back into an enum
 * constant, and how the event is written to and read from ByteBuffers. An event built without a
 * component starts modifiable and can be filled once by fromBytes. An event built with a
 * component, or already filled, refuses further reads with SplkIllegalStateException, while bad
 * buffer contents on a modifiable event give SplkInvalidPacketException. Serialized output is
 * checked by reading the component string and then the sequence long with BufferUtils, and input
 * buffers from BufferUtils.createByteBuffer carry component, sequence and token in that order.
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
 * Extends JUnit 3's TestCase, so JUnit builds a separate instance for each test method; tests
 * share nothing except the static environment setup below.
 */
public class MelbevikMultiUserEventTest extends TestCase {
	
	static {
		// Runs once when the class loads, so the environment is set up before JUnit builds any
		// test instance or calls any test method; no test repeats it.
		SetupTestEnvironment.setup();
	}

	/**
	 * Components are passed to the event only through name(), and getComponent(TestEnum.class)
	 * maps the stored string back to a constant, so these constant names are exactly the component
	 * strings the tests expect back.
	 */
	enum TestEnum {
		ENUM1, ENUM2, ENUM3
	}

	/**
	 * TestSuite(Class) collects every public void no-argument method whose name starts with
	 * "test", so a new test method is picked up without being registered here.
	 */
	public static Test suite() {
		return new TestSuite(MelbevikMultiUserEventTest.class);
	}

	/**
	 * Runs the whole class through JUnit's text runner, which prints the results to the console.
	 */
	public static void main(String[] args) {
		TestRunner.run(MelbevikMultiUserEventTest.class);
		suite();
	}

	/**
	 * JUnit 3 passes the name of the test method here, and TestCase uses it to decide which single
	 * method this instance runs.
	 */
	public MelbevikMultiUserEventTest(String s) {
		super(s);
	}

	/**
	 * Default construction leaves no component and sequence 0, and it is the only construction
	 * these tests find modifiable; that flag is what lets a later fromBytes fill the event.
	 */
	public void testDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		assertNotNull("Default constructor.", event);
		assertNull("Default constructor - getComponentName", event.getComponentName());
		assertEquals("Default constructor - getSequence", 0L, event.getSequence());
		assertTrue("Default constructor - isModifiable", event.isModifiable());
	}

	/**
	 * A null component is rejected at construction with SplkIllegalArgumentException; the fail
	 * call runs only if no exception is thrown, and any other exception type ends the test as an
	 * error.
	 */
	public void testConstructorNullComponent() throws Exception {
		try {
			new MelbevikMultiUserEvent((String)null);
			fail("Constructor with null component.");
		} catch (SplkIllegalArgumentException e) {
			// Expected
		}
	}

	/**
	 * The constructor rejects an empty string just as it rejects null, although fromBytes later
	 * accepts an empty component read from a buffer.
	 */
	public void testConstructorEmptyComponent() throws Exception {
		try {
			new MelbevikMultiUserEvent("");
			fail("Constructor with empty component.");
		} catch (SplkIllegalArgumentException e) {
			// Expected
		}
	}

	/**
	 * Any non-empty name is accepted as it stands; an event built with a component starts with
	 * sequence 0 and is not modifiable, unlike the default-constructed one.
	 */
	public void testConstructorENUM1Component() throws Exception {
		MelbevikMultiUserEvent event = null;
		try {
			event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM1 component.");
		}
		assertNotNull("Constructor with ENUM1 component.", event);
		assertEquals("Constructor with ENUM1 component - getComponentName", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("Constructor with ENUM1 component - getSequence", 0L, event.getSequence());
		assertFalse("Constructor with ENUM1 component - isModifiable", event.isModifiable());
	}

	/**
	 * A second name gives the same results, showing that getComponentName returns exactly the
	 * string passed in and nothing specific to ENUM1.
	 */
	public void testConstructorENUM2Component() throws Exception {
		MelbevikMultiUserEvent event = null;
		try {
			event = new MelbevikMultiUserEvent(TestEnum.ENUM2.name());
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM2 component.");
		}
		assertNotNull("Constructor with ENUM2 component.", event);
		assertEquals("Constructor with ENUM2 component - getComponentName", TestEnum.ENUM2.name(), event.getComponentName());
		assertEquals("Constructor with ENUM2 component - getSequence", 0L, event.getSequence());
		assertFalse("Constructor with ENUM2 component - isModifiable", event.isModifiable());
	}

	/**
	 * The two-argument form applies the same null check as the one-argument form; the sequence
	 * value plays no part in that rejection.
	 */
	public void testConstructorNullComponent1Sequence() throws Exception {
		try {
			new MelbevikMultiUserEvent((String)null, 1);
			fail("Constructor with null component, 1 seq.");
		} catch (SplkIllegalArgumentException e) {
			// Expected.
		}
	}

	public void testConstructorEmptyComponent1Sequence() throws Exception {
		try {
			new MelbevikMultiUserEvent("", 1);
			fail("Constructor with empty component, 1 seq.");
		} catch (SplkIllegalArgumentException e) {
			// Expected
		}
	}

	/**
	 * The int literal 1 widens to the long parameter and is read back as 1L, so int sequences are
	 * stored without change.
	 */
	public void testConstructorENUM1Component1Sequence() throws Exception {
		MelbevikMultiUserEvent event = null;
		try {
			event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 1);
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM1 component, 1 seq.");
		}
		assertNotNull("Constructor with ENUM1 component, 1 seq.", event);
		assertEquals("Constructor with ENUM1 component, 1 seq - getComponentName", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("Constructor with ENUM1 component, 1 seq - getSequence", 1L, event.getSequence());
		assertFalse("Constructor with ENUM1 component, 1 seq - isModifiable", event.isModifiable());
	}

	public void testConstructorENUM2Component123Sequence() throws Exception {
		MelbevikMultiUserEvent event = null;
		try {
			event = new MelbevikMultiUserEvent(TestEnum.ENUM2.name(), 123L);
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM2 component, 123 seq.");
		}
		assertNotNull("Constructor with ENUM2 component, 123 seq.", event);
		assertEquals("Constructor with ENUM2 component, 123 seq - getComponentName", TestEnum.ENUM2.name(), event.getComponentName());
		assertEquals("Constructor with ENUM2 component, 123 seq - getSequence", 123L, event.getSequence());
		assertFalse("Constructor with ENUM2 component, 123 seq - isModifiable", event.isModifiable());
	}
	
	/**
	 * The three-argument form also stores a token, and getToken returns it unchanged; component,
	 * sequence and modifiability behave as in the two-argument form.
	 */
	public void testConstructorENUM2Component123SequenceToken() throws Exception {
		MelbevikMultiUserEvent event = null;
		try {
			event = new MelbevikMultiUserEvent(TestEnum.ENUM2.name(), 123L, "token");
		} catch (SplkIllegalArgumentException e) {
			fail("Constructor with ENUM2 component, 123 seq.");
		}
		assertNotNull("Constructor with ENUM2 component, 123 seq.", event);
		assertEquals("Constructor with ENUM2 component, 123 seq - getComponentName", TestEnum.ENUM2.name(), event.getComponentName());
		assertEquals("Constructor with ENUM2 component, 123 seq - getSequence", 123L, event.getSequence());
		assertFalse("Constructor with ENUM2 component, 123 seq - isModifiable", event.isModifiable());
		assertEquals("token", event.getToken());
	}

	/**
	 * On a default event getComponent returns null rather than throwing, because there is no
	 * stored name to convert.
	 */
	public void testGetComponentValidEnumDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		TestEnum component = null;
		try {
			component = event.getComponent(TestEnum.class);
		} catch (SplkIllegalArgumentException e) {
			fail("getComponent of default object.");
		}
		assertNull("getComponent of default object - component", component);
	}

	/**
	 * A null enum class is rejected with SplkIllegalArgumentException even though a component name
	 * is present, so this check does not depend on the stored name.
	 */
	public void testGetComponentNullEnumENUM1Component() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		try {
			TestEnum component = event.getComponent(null);
			fail("getComponent(null) of valid object.");
		} catch (SplkIllegalArgumentException e) {
			// Expected
		}
	}

	/**
	 * The stored name resolves to TestEnum.ENUM1, so getComponent looks the string up among the
	 * constants of the enum type it is given.
	 */
	public void testGetComponentValidEnumENUM1Component() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		TestEnum e = event.getComponent(TestEnum.class);
		assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
	}

	public void testGetComponentNameDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		String name = event.getComponentName();
		assertNull("getComponentName of default object", name);
	}

	public void testGetComponentNameENUM1Component() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		String name = event.getComponentName();
		assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
	}

	/**
	 * With no sequence given, the default event reports 0 rather than any other start value.
	 */
	public void testGetSequenceDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		long sequence = event.getSequence();
		assertEquals("getSequence of default object", 0L, sequence);
	}

	public void testGetSequenceENUM1Component2Sequence() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 2);
		long sequence = event.getSequence();
		assertEquals("getSequence of valid object", 2L, sequence);
	}

	/**
	 * The expected text shows toString nesting layer by layer: AbstractByteStreamable inside
	 * MelbevikEvent inside MelbevikMultiUserEvent, with the token added last. A null component
	 * prints as null inside quotes, and a token that was never set prints as empty quotes. A
	 * change to any toString in that chain changes this literal.
	 */
	public void testToStringDefault() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		assertEquals("toString - default constructor", "MelbevikMultiUserEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0},token=''}",
				event.toString());
	}

	/**
	 * With a component, the modifiable flag prints as false and the sequence prints as a plain
	 * decimal, 123 here; the token still prints as empty quotes because none was given.
	 */
	public void testToStringENUM1Component123Sequence() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		assertEquals("toString - ENUM1 component, 123 seq constructor", "MelbevikMultiUserEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='" + TestEnum.ENUM1.name()
				+ "',sequence=123},token=''}", event.toString());
	}

	/**
	 * Serializing needs a component, so a default event throws SplkIllegalStateException instead
	 * of writing a buffer with a null name.
	 */
	public void testToBytesDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.toBytes();
			fail("toBytes - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * Passing a name to toBytes does not relax that rule, and a default event still fails in the
	 * same way.
	 */
	public void testToBytesValidNameDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.toBytes("testToBytesListValidNameDefaultObj");
			fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * Reading order matters here: getString takes the component first and leaves the position at
	 * the sequence, so the next getLong yields 123. This works only if toBytes returns the buffer
	 * positioned at its first byte, ready to read. The token that follows the sequence is not
	 * checked here.
	 */
	public void testToBytesENUM1Component123Sequence() throws Exception {
		ByteBuffer buffer = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffer = event.toBytes();
		} catch (SplkIllegalStateException e) {
			fail("toBytes - valid constructor.");
		}
		assertNotNull("toBytes - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytes - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * A non-null name passed to toBytes leaves the layout unchanged, and the same reads recover
	 * the component and then the sequence.
	 */
	public void testToBytesValidNameENUM1Component123Sequence() throws Exception {
		ByteBuffer buffer = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffer = event.toBytes("testToBytesListValidNameENUM1Component123Sequence");
		} catch (SplkIllegalStateException e) {
			fail("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor.");
		}
		assertNotNull("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytes(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * A null name must be accepted and must give the same buffer as the call with no name; any
	 * exception other than the caught state error would end the test as an error.
	 */
	public void testToBytesNullNameENUM1Component123Sequence() throws Exception {
		ByteBuffer buffer = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffer = event.toBytes(null);
		} catch (SplkIllegalStateException e) {
			fail("toBytes(null) - valid constructor.");
		}
		assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(null) - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytes(null) - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * An empty name is accepted too, and it produces the same component-then-sequence layout.
	 */
	public void testToBytesEmptyNameENUM1Component123Sequence() throws Exception {
		ByteBuffer buffer = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffer = event.toBytes("");
		} catch (SplkIllegalStateException e) {
			fail("toBytes(\"\") - valid constructor.");
		}
		assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytes(\"\") - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytes(\"\") - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * toBytesList shares the component requirement with toBytes and fails the same way on a
	 * default event.
	 */
	public void testToBytesListDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.toBytesList();
			fail("toBytesList - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	public void testToBytesListValidNameDefaultObj() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.toBytesList("testToBytesListValidNameDefaultObj");
			fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * toBytesList returns two buffers for this event. The first starts with the component and
	 * sequence in the same layout toBytes uses; the test does not inspect the second buffer.
	 */
	public void testToBytesListENUM1Component123Sequence() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffers = event.toBytesList();
		} catch (SplkIllegalStateException e) {
			fail("toBytesList - valid constructor.");
		}
		assertNotNull("toBytesList - valid constructor - list.", buffers);
		assertEquals("toBytesList - valid constructor - list size", 2, buffers.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytesList - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * Giving a name keeps the list at two buffers with the same content at the front of the first.
	 */
	public void testToBytesListValidNameENUM1Component123Sequence() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffers = event.toBytesList("testToBytesListValidNameENUM1Component123Sequence");
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor.");
		}
		assertNotNull("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - list.", buffers);
		assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - list size", 2, buffers.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytesList(\"testToBytesListValidNameENUM1Component123Sequence\") - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * A null name still yields two buffers, so the split into buffers does not depend on a name
	 * being present.
	 */
	public void testToBytesListNullNameENUM1Component123Sequence() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffers = event.toBytesList(null);
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(null) - valid constructor.");
		}
		assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
		assertEquals("toBytesList(null) - valid constructor - list size", 2, buffers.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(null) - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytesList(null) - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * The empty-name case matches the others, which completes the set of null, empty and arbitrary
	 * names.
	 */
	public void testToBytesListEmptyNameENUM1Component123Sequence() throws Exception {
		List<ByteBuffer> buffers = null;
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L);
		try {
			buffers = event.toBytesList("");
		} catch (SplkIllegalStateException e) {
			fail("toBytesList(\"\") - valid constructor.");
		}
		assertNotNull("toBytesList(\"\") - valid constructor - list.", buffers);
		assertEquals("toBytesList(\"\") - valid constructor - list size", 2, buffers.size());
		ByteBuffer buffer = buffers.get(0);
		String component = BufferUtils.getInstance().getString(buffer);
		assertEquals("toBytesList(\"\") - valid constructor - component", TestEnum.ENUM1.name(), component);
		assertEquals("toBytesList(\"\") - valid constructor - sequence", 123L, buffer.getLong());
	}

	/**
	 * An event built with a component is not modifiable, so fromBytes fails with
	 * SplkIllegalStateException even for a null buffer. The state check therefore comes before any
	 * look at the buffer; on a modifiable event a null buffer gives SplkInvalidPacketException
	 * instead.
	 */
	public void testFromBytesNullValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		try {
			event.fromBytes(null);
			fail("fromBytes - valid constructor, null buffer.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * The same order holds for a zero-length buffer: the state error wins over the empty input.
	 */
	public void testFromBytes0SizeBufferValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		ByteBuffer buffer = ByteBuffer.allocate(0);
		try {
			event.fromBytes(buffer);
			fail("fromBytes - valid constructor, 0 size buffer.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * A well-formed buffer is also refused by a non-modifiable event. This buffer also has no
	 * token, but the state check fires first, so that never comes into play.
	 */
	public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2L));
		try {
			event.fromBytes(buffer);
			fail("fromBytes - valid constructor, valid buffer.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * On a modifiable event a null buffer is reported as an invalid packet, not as a state error,
	 * which lets callers tell bad input apart from a call on the wrong event.
	 */
	public void testFromBytesNullDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.fromBytes(null);
			fail("fromBytes - default constructor, null buffer.");
		} catch (SplkInvalidPacketException e) {
			// Expected
		}
	}

	/**
	 * A zero-length buffer has nothing to read, and the test requires fromBytes to report that as
	 * SplkInvalidPacketException; a raw buffer underflow escaping would end the test as an error.
	 */
	public void testFromBytes0SizeBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = ByteBuffer.allocate(0);
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, 0 size buffer.");
		} catch (SplkInvalidPacketException e) {
			// Expected
		}
	}

	/**
	 * flip sets the limit to 2 and the position to 0, so exactly the two written bytes are
	 * readable. Two bytes cannot hold a component, an eight-byte sequence and a token, so the
	 * parse must fail as an invalid packet.
	 */
	public void testFromBytes2SizeBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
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

	/**
	 * putInt fills all four bytes and flip makes them the entire readable content, so fromBytes
	 * finds the int 65536 first and no string bytes after it. The test name treats that value as
	 * one past a default maximum string size; either way the parse must end in
	 * SplkInvalidPacketException.
	 */
	public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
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

	/**
	 * Unlike the constructors, fromBytes accepts an empty component, so reading bytes can produce
	 * an event that the constructors would refuse. The Long box gives the sequence the eight bytes
	 * that fromBytes reads as a long, unlike the Integer case below.
	 */
	public void testFromBytesEmptyComponent2SequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2L), "token");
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
	 * Fields are laid out as component, sequence, token, matching the order in which fromBytes
	 * consumes them, and all three come back unchanged.
	 */
	public void testFromBytesENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123L), "token");
		try {
			event.fromBytes(buffer);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer.");
		}
		assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
	}
	
	/**
	 * A round trip: toBytes of a three-argument event must be readable by fromBytes on a fresh
	 * default event. toBytes therefore writes the token after the sequence in the layout that
	 * createByteBuffer produces.
	 */
	public void testFromBytesENUM1Component123SequenceUsingToBytesDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent sourceEvent = new MelbevikMultiUserEvent(TestEnum.ENUM1.name(), 123L, "token");
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		
		try {
			event.fromBytes(sourceEvent.toBytes());
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer.");
		}
		assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
	}

	/**
	 * Boxing the sequence as Integer writes four bytes where fromBytes reads an eight-byte long,
	 * so every later field is misaligned. The test requires this to surface as
	 * SplkInvalidPacketException, not as a wrong sequence or token.
	 */
	public void testFromBytesENUM1Component123IntSequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Integer(123), "token");
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, underflow buffer.");
		} catch (SplkInvalidPacketException e) {
			// Expected
		}
	}

	/**
	 * A successful fromBytes fills the event and leaves it no longer modifiable. rewind moves the
	 * position back to 0, so the second call sees the same valid bytes, and its
	 * SplkIllegalStateException comes from the event's state, not from a used-up buffer.
	 */
	public void testFromBytesENUM1Component123SequenceBufferTwiceDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123L), "token");
		try {
			event.fromBytes(buffer);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes - default constructor, valid buffer - first time.");
		}
		assertEquals("fromBytes - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
		buffer.rewind();
		try {
			event.fromBytes(buffer);
			fail("fromBytes - default constructor, valid buffer - second time.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * fromBytes also takes a name; null is accepted, and all three fields are read exactly as in
	 * the one-argument form.
	 */
	public void testFromBytesNullNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123L), "token");
		try {
			event.fromBytes(buffer, null);
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes null name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes null name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes null name - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
	}

	/**
	 * An empty name gives the same result as null, so the name does not change how the buffer is
	 * parsed.
	 */
	public void testFromBytesEmptyNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123L), "token");
		try {
			event.fromBytes(buffer, "");
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes empty name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes empty name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes empty name - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
	}

	/**
	 * An arbitrary name gives the same three fields too, which completes the set of null, empty
	 * and arbitrary names.
	 */
	public void testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer(TestEnum.ENUM1.name(), new Long(123L), "token");
		try {
			event.fromBytes(buffer, "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor");
		} catch (SplkInvalidPacketException e) {
			fail("fromBytes valid name - default constructor, valid buffer.");
		}
		assertEquals("fromBytes valid name - valid buffer - component", TestEnum.ENUM1.name(), event.getComponentName());
		assertEquals("fromBytes valid name - valid buffer - sequence", 123L, event.getSequence());
		assertEquals("token", event.getToken());
	}

	/**
	 * getSize needs a component just as toBytes does, and on a default event it throws
	 * SplkIllegalStateException.
	 */
	public void testGetSizeDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.getSize();
			fail("getSize - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * Passing a name does not lift that requirement, whether the name is null, empty or any other
	 * string.
	 */
	public void testGetSizeNullNameDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.getSize(null);
			fail("getSize(null) - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	public void testGetSizeEmptyNameDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.getSize("");
			fail("getSize(\"\") - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	public void testGetSizeValidNameDefaultConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent();
		try {
			event.getSize("testGetSizeValidNameDefaultConstructor");
			fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
		} catch (SplkIllegalStateException e) {
			// Expected
		}
	}

	/**
	 * Only a component is given here, so the default sequence and the empty token also count
	 * toward the size.
	 */
	public void testGetSizeValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize();
		} catch (SplkIllegalStateException e) {
			fail("getSize - valid constructor.");
		}
		// Twenty-one bytes is the serialized size of an event built only from ENUM1's
		// five-character name, with the default sequence and an empty token. Renaming the enum constant
		// or changing how the component, sequence or token are written will change this expected
		// value.
		assertEquals("getSize - valid constructor - size", 21, size);
	}

	/**
	 * A null name gives the same 21 bytes as the call with no name, so the name adds nothing to
	 * the computed size.
	 */
	public void testGetSizeNullNameValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize(null);
		} catch (SplkIllegalStateException e) {
			fail("getSize(null) - valid constructor.");
		}
		assertEquals("getSize(null) - valid constructor - size", 21, size);
	}

	/**
	 * An empty name leaves the size unchanged as well.
	 */
	public void testGetSizeEmptyNameValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize("");
		} catch (SplkIllegalStateException e) {
			fail("getSize(\"\") - valid constructor.");
		}
		assertEquals("getSize(\"\") - valid constructor - size", 21, size);
	}

	/**
	 * An arbitrary name also gives 21, so getSize depends only on the event's own fields.
	 */
	public void testGetSizeValidNameValidConstructor() throws Exception {
		MelbevikMultiUserEvent event = new MelbevikMultiUserEvent(TestEnum.ENUM1.name());
		int size = 0;
		try {
			size = event.getSize("testGetSizeValidNameValidConstructor");
		} catch (SplkIllegalStateException e) {
			fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
		}
		assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 21, size);
	}

}
