/*
 * JUnit 3 tests that fix the expected behaviour of BufferUtils, which turns ints, longs, booleans,
 * length-prefixed strings and byte arrays, collections, maps, map entries and IByteStreamable
 * objects into ByteBuffers, and reads strings and byte arrays back. Instances come from
 * getInstance by name, and the default instance and named ones such as hello persist across every
 * test in the run. The size tests and the encoding tests assert one layout: a 4-byte count or
 * length in front of variable data, 4 bytes per int, 8 per long and 1 per boolean. tearDown
 * returns the default instance to UTF-8 after each test, while named instances keep any charset a
 * test gave them. The inner MyStreamable supplies a fixed 5-byte streamable value, and
 * compareByteBuffers checks that two buffers hold the same bytes.
 */
package com.melbevik.socket;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.socket.event.dto.IByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 finds each public method whose name starts with test and runs it on a fresh
 * BufferUtilsTest object. The BufferUtils instances those methods use are not fresh, because
 * getInstance returns the same default object on every call (see the assertSame checks). State set
 * through an instance therefore carries from one test to the next unless tearDown resets it.
 */
public class BufferUtilsTest
    extends TestCase {
    static {
        // Runs once when the class is loaded, before the first test method, so the environment is
        // prepared a single time for the whole class rather than per test.
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite from every public test method by reflection, for runners that look for a
     * static suite() method.
     */
    public static Test suite() {
        return new TestSuite(BufferUtilsTest.class);
    }

    public static void main(String[] argv) {
        // Runs the whole class with the JUnit text runner when the class is started directly, and
        // prints the results to the console.
        TestRunner.run(BufferUtilsTest.class);
        suite();
    }


    /**
     * The name is the test method that JUnit will invoke on this object.
     */
    public BufferUtilsTest(String name) {
        super(name);
    }

    /**
     * The lookup without arguments is expected to return a non-null instance whose name is
     * default. Later null-name and empty-name lookups are compared against this object.
     */
    public void testGetInstanceNoArg() throws Exception {
        BufferUtils value = BufferUtils.getInstance();
        assertNotNull("BufferUtils.getInstance()", value);
        assertEquals("BufferUtils.getInstance().getName()", "default", value.getName());
        return;
    }

    /**
     * A named lookup must carry the requested name and must not reuse the default instance.
     */
    public void testGetInstanceHelloInstanceDefaultInstanceAreDiff() throws Exception {
        BufferUtils defaultValue = BufferUtils.getInstance();
        BufferUtils helloValue = BufferUtils.getInstance("hello");
        assertNotNull("BufferUtils.getInstance(\"hello\")", helloValue);
        assertEquals("BufferUtils.getInstance(\"hello\").getName()", "hello", helloValue.getName());

        // assertNotSame checks identity, so hello must be a separate object from default, not just
        // an unequal one.
        assertNotSame("Default and named BufferUtils instance", defaultValue, helloValue);
        return;
    }

    public void testGetInstance2InstanceSameNameAreSame() throws Exception {
        BufferUtils helloValue1 = BufferUtils.getInstance("hello");
        BufferUtils helloValue2 = BufferUtils.getInstance("hello");
        assertNotNull("2nd BufferUtils.getInstance(\"hello\")", helloValue2);

        // This check uses equals rather than assertSame, so it would also pass if two equal but
        // separate objects came back for the same name.
        assertEquals("Same name BufferUtils instance", helloValue1, helloValue2);
        return;
    }

    /**
     * Two different names must yield two different objects, each reporting its own name.
     */
    public void testGetInstance2InstanceDiffNameAreDiff() throws Exception {
        BufferUtils helloValue1 = BufferUtils.getInstance("hello");
        BufferUtils worldValue3 = BufferUtils.getInstance("world");
        assertNotNull("2nd BufferUtils.getInstance(\"world\")", worldValue3);
        assertEquals("BufferUtils.getInstance(\"world\").getName()", "world", worldValue3.getName());

        assertNotSame("Different named BufferUtils instance", helloValue1, worldValue3);
        return;
    }


    /**
     * A null name falls back to the default instance. The result must be the very same object that
     * the lookup without arguments returned, and it must report the name default.
     */
    public void testGetInstanceNullNameSameAsNoArg() throws Exception {
        BufferUtils defaultValue = BufferUtils.getInstance();
        BufferUtils invalidArgValue2 = BufferUtils.getInstance(null);
        assertNotNull("BufferUtils.getInstance(null)", invalidArgValue2);
        assertEquals("BufferUtils.getInstance(null).getName()", "default", invalidArgValue2.getName());

        assertSame("Default and null name BufferUtils instance", defaultValue, invalidArgValue2);
        return;
    }


    /**
     * The empty string is handled like null: it maps to the identical default instance rather than
     * creating an instance named by an empty string.
     */
    public void testGetInstanceEmptyNameSameAsNoArg() throws Exception {
        BufferUtils defaultValue = BufferUtils.getInstance();
        BufferUtils invalidArgValue2 = BufferUtils.getInstance("");
        assertNotNull("BufferUtils.getInstance(\"\")", invalidArgValue2);
        assertEquals("BufferUtils.getInstance(\"\").getName()", "default", invalidArgValue2.getName());

        assertSame("Default and empty name BufferUtils instance", defaultValue, invalidArgValue2);
        return;
    }

    /**
     * booleanToByte is static and needs no instance. TRUE must encode as the byte 1, and FALSE
     * must encode as 0 (next test). That single byte is the 1-byte boolean size that getTotalSize
     * and getSize report further down.
     */
    public void testBooleanToByteTrue() throws Exception {
        byte value = BufferUtils.booleanToByte(Boolean.TRUE);
        assertEquals("booleanToByte - Boolean.TRUE argument.", true, 1 == value);
        return;
    }

    public void testBooleanToByteFalse() throws Exception {
        byte value = BufferUtils.booleanToByte(Boolean.FALSE);
        assertEquals("booleanToByte - Boolean.FALSE argument.", true, 0 == value);
        return;
    }

    /**
     * byteToBoolean is the inverse of booleanToByte: the byte 1 must come back as Boolean.TRUE and
     * the byte 0 as Boolean.FALSE.
     */
    public void testByteToBoolean1() throws Exception {
        byte byteValue = 1;
        Boolean value = BufferUtils.byteToBoolean(byteValue);
        assertEquals("byteToBoolean - 1 argument.", Boolean.TRUE, value);
        return;
    }

    public void testByteToBoolean0() throws Exception {
        byte byteValue = 0;
        Boolean value = BufferUtils.byteToBoolean(byteValue);
        assertEquals("byteToBoolean - 0 argument.", Boolean.FALSE, value);
        return;
    }

    /**
     * The char 'q' is byte 113, which is neither 0 nor 1. The expected result is FALSE, so a
     * non-zero byte other than 1 must not read as true.
     */
    public void testByteToBooleanInvalid() throws Exception {
        byte byteValue = 'q';
        Boolean value = BufferUtils.byteToBoolean(byteValue);
        assertEquals("byteToBoolean - q argument.", Boolean.FALSE, value);
        return;
    }

    /**
     * The default instance is expected to report UTF-8. This holds only because tearDown resets
     * the default charset after the tests that change it.
     */
    public void testGetCharsetDefault() throws Exception {
        BufferUtils defaultValue = BufferUtils.getInstance();
        assertEquals("BufferUtils.getInstance().getCharset()", "UTF-8", defaultValue.getCharset());
        return;
    }

    /**
     * No test in this class changes the charset of the hello instance, so it still holds its
     * starting UTF-8 whichever test used it first.
     */
    public void testGetCharsetNameInstance() throws Exception {
        BufferUtils helloValue1 = BufferUtils.getInstance("hello");
        assertEquals("BufferUtils.getInstance(\"hello\").getCharset()", "UTF-8", helloValue1.getCharset());
        return;
    }


    /**
     * A null charset must be rejected with SplkIllegalArgumentException. Reaching fail means the
     * call accepted null.
     */
    public void testSetCharsetNull() throws Exception {
        try {
            BufferUtils.getInstance().setCharset(null);
            fail("setCharset(null) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
            // Returning from the catch block is the passing path.
            return;
        }
    }

    /**
     * The empty string must be refused in the same way as null, with SplkIllegalArgumentException.
     */
    public void testSetCharsetEmptyString() throws Exception {
        try {
            BufferUtils.getInstance().setCharset("");
            fail("setCharset(\"\") did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
            return;
        }
    }

    /**
     * Only the default instance's charset is changed here. The final assertion checks that hello
     * still differs from it, so the charset belongs to each instance and is not global. tearDown
     * restores UTF-8 on the default instance afterwards.
     */
    public void testSetCharsetWINDOWS_CHARSET() throws Exception {
        BufferUtils helloInstance = BufferUtils.getInstance("hello");
        BufferUtils defaultInstance = BufferUtils.getInstance();
        try {
            // Any SplkIllegalArgumentException here is turned into a test failure, so a known
            // charset name must be accepted.
            defaultInstance.setCharset("windows-1252");
        }
        catch (SplkIllegalArgumentException ex) {
            fail("setCharset(EncodingUtils.WINDOWS_CHARSET) throw SplkIllegalArgumentException.");
        }

        assertEquals("BufferUtils.getInstance().getCharset() after BufferUtils.getInstance().setCharset(EncodingUtils.WINDOWS_CHARSET)", "windows-1252", defaultInstance.getCharset());

        assertTrue("BufferUtils.getInstance(\"hello\").getCharset() after BufferUtils.getInstance().setCharset(EncodingUtils.WINDOWS_CHARSET)",
                   !(helloInstance.getCharset().equals(defaultInstance.getCharset())));
        return;
    }

    /**
     * setCharset is expected to store a name it does not recognise as given, without checking it.
     * getCharset must then echo junk back unchanged.
     */
    public void testSetCharsetInvalidString() throws Exception {
        BufferUtils defaultInstance = BufferUtils.getInstance();
        try {
            defaultInstance.setCharset("junk");
        }
        catch (SplkIllegalArgumentException ex) {
            fail("setCharset(junk) throw SplkIllegalArgumentException.");
        }

        assertEquals("BufferUtils.getInstance().getCharset() after BufferUtils.getInstance().setCharset(\"junk\")", "junk", defaultInstance.getCharset());
        return;
    }

    /**
     * Builds the exact expected text, BufferUtils{name='default',defaultCharset='UTF-8'}. Any
     * change to the field order, the quoting or the separators in toString breaks this test.
     */
    public void testToStringDefault() throws Exception {
        BufferUtils defaultValue = BufferUtils.getInstance();
        StringBuffer buff = new StringBuffer();
        buff.append("BufferUtils{");
        buff.append("name='").append("default");
        buff.append("',");
        buff.append("defaultCharset='").append("UTF-8");
        buff.append("'}");
        assertEquals("BufferUtils.getInstance().toString()", buff.toString(), defaultValue.toString());
        return;
    }

    /**
     * Uses its own instance name so that the junk charset cannot reach the default instance. This
     * named instance keeps junk for the rest of the run, because tearDown resets only the default
     * instance.
     */
    public void testToStringNamedInstance() throws Exception {
        BufferUtils testToInstance = BufferUtils.getInstance("testToString");
        testToInstance.setCharset("junk");
        StringBuffer buff = new StringBuffer();
        buff.append("BufferUtils{");
        buff.append("name='").append("testToString");
        buff.append("',");
        buff.append("defaultCharset='").append("junk");
        buff.append("'}");
        assertEquals("BufferUtils.getInstance(\"testToString\").toString()", buff.toString(), testToInstance.toString());
        return;
    }

    /**
     * createByteBufferNoSize copies raw bytes without a length field. A null array must give an
     * empty buffer with limit 0, not an exception.
     */
    public void testCreateByteBufferNoSizeNullArg() throws Exception {
        byte[] src = null;
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src);
        assertEquals("createByteArrayByteBuffer - null argument. Limit.", 0, arrayBuffer.limit());
    }

    /**
     * An empty array also gives limit 0, the same result as null.
     */
    public void testCreateByteBufferNoSize0ByteArg() throws Exception {
        byte[] src = new byte[0];
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src);
        assertEquals("createByteArrayByteBuffer - 0 byte array argument. Limit.", 0, arrayBuffer.limit());
    }

    /**
     * For abc the limit is 3, not 7, which shows that no 4-byte size field is written. The buffer
     * must be at position 0 for get(dst) to read a, b, c.
     */
    public void testCreateByteBufferNoSizeAbcBytesArg() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src);
        assertEquals("createByteArrayByteBuffer - abc byte array argument. Limit.", 3, arrayBuffer.limit());
        byte[] dst = new byte[3];
        arrayBuffer.get(dst);
        assertEquals("createByteArrayByteBuffer - abc byte array argument. Value.",
                     true, dst[0] == 'a' && dst[1] == 'b' && dst[2] == 'c');
    }

    /**
     * With an explicit length the copy is trimmed. A length of -1 or 0 gives limit 0; a length
     * from 1 to 3 copies that many leading bytes; a length of 4 is capped at the array's 3 bytes
     * (see the following tests).
     */
    public void testCreateByteBufferNoSizeAbcBytesArgNegLength() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, -1);
        assertEquals("createByteArrayByteBuffer - abc byte array, -1 length argument. Limit.", 0, arrayBuffer.limit());
    }

    public void testCreateByteBufferNoSizeAbcBytesArg0Length() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, 0);
        assertEquals("createByteArrayByteBuffer - abc byte array, 0 length argument. Limit.", 0, arrayBuffer.limit());
    }

    /**
     * A length of 1 keeps only the first byte a, so the limit is 1 and reading one byte yields a.
     */
    public void testCreateByteBufferNoSizeAbcBytesArg1Length() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, 1);
        assertEquals("createByteArrayByteBuffer - abc byte array, 1 length argument. Limit.", 1, arrayBuffer.limit());
        byte[] dst = new byte[1];
        arrayBuffer.get(dst);
        assertEquals("createByteArrayByteBuffer - abc byte array, 1 length argument. Value.",
                     true, dst[0] == 'a');
    }

    /**
     * A length of 2 keeps a and b and drops c, giving limit 2.
     */
    public void testCreateByteBufferNoSizeAbcBytesArg2Length() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, 2);
        assertEquals("createByteArrayByteBuffer - abc byte array, 2 length argument. Limit.", 2, arrayBuffer.limit());
        byte[] dst = new byte[2];
        arrayBuffer.get(dst);
        assertEquals("createByteArrayByteBuffer - abc byte array, 2 length argument. Value.",
                     true, dst[0] == 'a' && dst[1] == 'b');
    }

    /**
     * A length equal to the array size copies the whole array, as the call without a length does.
     */
    public void testCreateByteBufferNoSizeAbcBytesArg3Length() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, 3);
        assertEquals("createByteArrayByteBuffer - abc byte array, 3 length argument. Limit.", 3, arrayBuffer.limit());
        byte[] dst = new byte[3];
        arrayBuffer.get(dst);
        assertEquals("createByteArrayByteBuffer - abc byte array, 3 length argument. Value.",
                     true, dst[0] == 'a' && dst[1] == 'b' && dst[2] == 'c');
    }

    /**
     * A length of 4 is more than the 3-byte source holds. The expected limit of 3 shows the length
     * is capped at the array size instead of causing an error.
     */
    public void testCreateByteBufferNoSizeAbcBytesArg4Length() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteBufferNoSize(src, 4);
        assertEquals("createByteArrayByteBuffer - abc byte array, 4 length argument. Limit.", 3, arrayBuffer.limit());
        byte[] dst = new byte[3];
        arrayBuffer.get(dst);
        assertEquals("createByteArrayByteBuffer - abc byte array, 4 length argument. Value.",
                     true, dst[0] == 'a' && dst[1] == 'b' && dst[2] == 'c');
    }

    /**
     * getString reads a 4-byte length followed by that many bytes. A null buffer must raise
     * SplkInvalidPacketException, the packet error, rather than an argument exception.
     */
    public void testGetStringNullArg() throws Exception {
        try {
            String newValue = BufferUtils.getInstance().getString(null);
            fail("getString(null) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * Two bytes cannot hold the 4-byte length field. The test catches only
     * SplkInvalidPacketException, so a BufferUnderflowException from a bare getInt would fail it.
     */
    public void testGetStringLessThan4BytesArg() throws Exception {
        ByteBuffer stringValue = ByteBuffer.allocate(2);
        stringValue.put((byte) 1);
        stringValue.put((byte) 2);
        stringValue.flip();
        try {
            String newValue = BufferUtils.getInstance().getString(stringValue); // Only 2 bytes, too short for the size field
            fail("getString(<4 bytes) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A buffer holding only the int -2 is read as a string whose length field is negative. That
     * must give an empty string rather than an exception.
     */
    public void testGetStringNegIntArg() throws Exception {
        ByteBuffer stringValue = BufferUtils.getInstance().createIntByteBuffer(-2);
        String newValue = null;
        try {
            newValue = BufferUtils.getInstance().getString(stringValue);
        }
        catch (SplkInvalidPacketException ex) {
            // Reaching this line means the negative size was rejected, which this test counts as a
            // failure.
            fail("getString(neg int) throw SplkInvalidPacketException");
        }
        // newValue is non-null here, because the catch either fails the test or the call returned
        // a value.
        assertEquals("getString - negative integer field argument. Value length.",
                     0, newValue.length());
    }

    /**
     * The length field claims 100 bytes but nothing follows it. A declared size larger than what
     * remains must be reported as SplkInvalidPacketException.
     */
    public void testGetStringSizeExceedBufferSize() throws Exception {
        ByteBuffer stringValue = BufferUtils.getInstance().createIntByteBuffer(100);
        try {
            String newValue = BufferUtils.getInstance().getString(stringValue);
            fail("getString(size exceed buffer size) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A declared length of 100000 must also produce SplkInvalidPacketException. The test checks
     * only the type of the exception.
     */
    public void testGetStringSizeExceedMaxStringSize() throws Exception {
        ByteBuffer stringValue = BufferUtils.getInstance().createIntByteBuffer(100000);
        try {
            String newValue = BufferUtils.getInstance().getString(stringValue);
            fail("getString(size exceed max string size) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A zero length with no payload is a valid empty string, not an error.
     */
    public void testGetStringSize0Size() throws Exception {
        ByteBuffer stringValue = BufferUtils.getInstance().createIntByteBuffer(0);
        String newValue = null;
        try {
            newValue = BufferUtils.getInstance().getString(stringValue);
        }
        catch (SplkInvalidPacketException ex) {
            fail("getString(0 size) throw SplkInvalidPacketException");
        }
        assertEquals("getString - 0 size value.",
                     "", newValue);
    }

    /**
     * The string is encoded while the named instance still uses UTF-8. That instance is then
     * switched to junk, but decoding is done by the default instance, which still uses UTF-8, so
     * abc123 must come back unchanged.
     */
    public void testGetStringSizeValidStringInvalidCharset() throws Exception {

        BufferUtils instance = BufferUtils.getInstance("testGetString");
        final String setValue = "abc123";
        ByteBuffer stringValue = instance.createStringByteBuffer(setValue);

        instance.setCharset("junk");

        String newValue = BufferUtils.getInstance().getString(stringValue);
        assertEquals("getString - non empty argument using junk charset.",
                     setValue, newValue);
    }

    /**
     * ByteBuffer.equals compares only the remaining bytes. This asserts that a null string encodes
     * exactly like the int 0: a 4-byte zero length and no payload.
     */
    public void testCreateStringByteBufferNullArg() throws Exception {
        String setValueStr = null;
        ByteBuffer stringValue = BufferUtils.getInstance().createStringByteBuffer(setValueStr);
        ByteBuffer expectedValue = BufferUtils.getInstance().createIntByteBuffer(0);
        assertEquals("createStringByteBuffer - Null argument.", expectedValue, stringValue);
    }

    /**
     * An empty string must produce the same 4-byte zero-length buffer as null, so a reader cannot
     * tell the two apart.
     */
    public void testCreateStringByteBufferEmptyArg() throws Exception {
        String setValueStr = "";
        ByteBuffer stringValue = BufferUtils.getInstance().createStringByteBuffer(setValueStr);
        ByteBuffer expectedValue = BufferUtils.getInstance().createIntByteBuffer(0);
        assertEquals("createStringByteBuffer - Empty argument.", expectedValue, stringValue);
    }

    /**
     * Round trip on the default instance: createStringByteBuffer writes the length and then the
     * bytes, and getString must read both back to the same text. The created buffer must therefore
     * be positioned at its start.
     */
    public void testCreateStringByteBufferNotEmptyArg() throws Exception {

        String setValueStr = "abc123";
        ByteBuffer stringValue = BufferUtils.getInstance().createStringByteBuffer(setValueStr);
        String newValue = BufferUtils.getInstance().getString(stringValue);

        assertEquals("createStringByteBuffer - non empty argument.",
                     setValueStr, newValue);
    }

    /**
     * Encodes on a named instance set to another charset and decodes with the default UTF-8
     * instance. The text is expected not to survive, so the reader must use the same charset as
     * the writer.
     */
    public void testCreateStringByteBufferNotEmptyArgDiffCharset() throws Exception {

        BufferUtils instance = BufferUtils.getInstance("testCreateStringByteBufferNotEmptyArgDiffCharset");
        instance.setCharset("ISO-10646-UCS-2");
        final String setValueStr = "abc123";
        ByteBuffer stringValue = instance.createStringByteBuffer(setValueStr);
        String newValue = BufferUtils.getInstance().getString(stringValue);

        assertFalse("createStringByteBuffer - non empty argument getString with different charset than create.",
                    setValueStr.equals(newValue));
    }

    /**
     * A charset name that the writer does not recognise must still produce bytes that decode to
     * abc123 under UTF-8. This named instance keeps junk after the test.
     */
    public void testCreateStringByteBufferNotEmptyArgJunkCharset() throws Exception {

        BufferUtils instance = BufferUtils.getInstance("testCreateStringByteBufferNotEmptyArgJunkCharset");
        instance.setCharset("junk");
        final String setValueStr = "abc123";
        ByteBuffer stringValue = instance.createStringByteBuffer(setValueStr);
        String newValue = BufferUtils.getInstance().getString(stringValue);

        assertEquals("createStringByteBuffer - non empty argument using junk charset.",
                     setValueStr, newValue);
    }

    /**
     * getByteArray reads the same layout as getString: a 4-byte size and then the bytes. A null
     * buffer must give SplkInvalidPacketException.
     */
    public void testGetByteArrayNullArg() throws Exception {
        try {
            byte[] newValue = BufferUtils.getInstance().getByteArray(null);
            fail("getByteArray(null) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * As with getString, fewer than 4 bytes cannot hold the size field, and the result must be
     * SplkInvalidPacketException.
     */
    public void testGetByteArrayLessThan4Bytes() throws Exception {
        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.put((byte) 1);
        buff.put((byte) 2);
        buff.flip();
        try {
            byte[] byteValue = BufferUtils.getInstance().getByteArray(buff);
            fail("getByteArray(< 4 byte) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A negative size field must give an empty array of length 0, not an exception and not null,
     * since byteValue.length is read afterwards.
     */
    public void testGetByteArrayNegIntField() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(-2);
        byte[] byteValue = null;
        try {
            byteValue = BufferUtils.getInstance().getByteArray(buff);
        }
        catch (SplkInvalidPacketException ex) {
            fail("getByteArray(negative integer field) SplkInvalidPacketException");
        }
        assertEquals("getByteArray - negative integer field argument. Value length.", 0,
                     byteValue.length);
    }

    /**
     * A size of 100 with no bytes behind it is more than the buffer holds and must be refused.
     */
    public void testGetByteArraySizeExceedBufferSize() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(100);
        try {
            byte[] byteValue = BufferUtils.getInstance().getByteArray(buff);
            fail("getByteArray(size exceed buffer size) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A declared size of 100000 must be refused with SplkInvalidPacketException. The test checks
     * only the type of the exception.
     */
    public void testGetByteArraySizeExceedMaxByteArraySize() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(100000);
        try {
            byte[] byteValue = BufferUtils.getInstance().getByteArray(buff);
            fail("getByteArray(size exceed max byte array size) did not throw SplkInvalidPacketException");
        }
        catch (SplkInvalidPacketException ex) {
            return;
        }
    }

    /**
     * A null array is written as a zero size field, so getInt reads 0. The buffer is then rewound
     * so that getByteArray reads the same field again, and it must return an empty array rather
     * than null.
     */
    public void testCreateByteArrayByteBufferNullArg() throws Exception {
        byte[] src = null;
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteArrayByteBuffer(src);
        assertEquals("createByteArrayByteBuffer - null argument. Size.", 0, arrayBuffer.getInt());
        // Without this rewind the size field would already be consumed and getByteArray would see
        // an empty buffer. The short-buffer test shows that an empty buffer is an error.
        arrayBuffer.rewind();
        byte[] dst = BufferUtils.getInstance().getByteArray(arrayBuffer);

        assertEquals("createByteArrayByteBuffer - null argument. Byte array size.", 0, dst.length);
    }

    /**
     * A zero-length array encodes the same way as null: a single size field holding 0.
     */
    public void testCreateByteArrayByteBuffer0ByteArray() throws Exception {
        byte[] src = new byte[0];
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteArrayByteBuffer(src);
        assertEquals("createByteArrayByteBuffer - 0 byte array argument. Size.", 0, arrayBuffer.getInt());
        arrayBuffer.rewind();
        byte[] dst = BufferUtils.getInstance().getByteArray(arrayBuffer);

        assertEquals("createByteArrayByteBuffer - 0 byte array argument. Byte array size.", 0, dst.length);
    }

    /**
     * The expected layout is the size 3 followed by a, b, c, 7 bytes in all. It is checked first
     * by reading it by hand and then through getByteArray.
     */
    public void testCreateByteArrayByteBufferAbcByteArray() throws Exception {
        byte[] src = new byte[3];
        src[0] = 'a';
        src[1] = 'b';
        src[2] = 'c';
        ByteBuffer arrayBuffer = BufferUtils.getInstance().createByteArrayByteBuffer(src);
        assertEquals("createByteArrayByteBuffer - abc byte array argument. Size.", 3, arrayBuffer.getInt());
        byte[] dst = new byte[3];
        arrayBuffer.get(dst);
        assertTrue("createByteArrayByteBuffer - abc byte array argument. Value.",
                   dst[0] == 'a' && dst[1] == 'b' && dst[2] == 'c');
        // The rewind undoes the manual reads so that getByteArray starts again at the size field.
        arrayBuffer.rewind();
        dst = BufferUtils.getInstance().getByteArray(arrayBuffer);

        assertEquals("createByteArrayByteBuffer - abc byte array argument. Byte array size.", 3, dst.length);
        assertTrue("createByteArrayByteBuffer - abc byte array argument. Byte array value.",
                   dst[0] == 'a' && dst[1] == 'b' && dst[2] == 'c');
    }

    /**
     * createIntByteBuffer must return a buffer that is ready to read, at position 0, so that
     * getInt can be called at once.
     */
    public void testCreateIntByteBuffer0Arg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(0);
        int newValue = buff.getInt();
        assertEquals("createIntByteBuffer - 0 argument.", 0, newValue);
    }

    /**
     * The extreme values check that all four bytes survive and that the sign is kept: MAX_VALUE
     * and MIN_VALUE must read back unchanged.
     */
    public void testCreateIntByteBufferMAX_VALUEArg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(Integer.MAX_VALUE);
        int newValue = buff.getInt();
        assertEquals("createIntByteBuffer - MAX_VALUE argument.", Integer.MAX_VALUE, newValue);
    }

    public void testCreateIntByteBufferMIN_VALUEArg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createIntByteBuffer(Integer.MIN_VALUE);
        int newValue = buff.getInt();
        assertEquals("createIntByteBuffer - MIN_VALUE argument.", Integer.MIN_VALUE, newValue);
    }

    /**
     * createLongByteBuffer is the 8-byte counterpart of createIntByteBuffer, and its buffer is
     * also readable from position 0.
     */
    public void testCreateLongByteBuffer0Arg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createLongByteBuffer(0);
        long newValue = buff.getLong();
        assertEquals("createLongByteBuffer - 0 argument.", 0, newValue);
    }

    /**
     * Long.MAX_VALUE and MIN_VALUE check that all eight bytes and the sign round-trip.
     */
    public void testCreateLongByteBufferMAX_VALUEArg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createLongByteBuffer(Long.MAX_VALUE);
        long newValue = buff.getLong();
        assertEquals("createLongByteBuffer - MAX_VALUE argument.", Long.MAX_VALUE, newValue);
    }

    public void testCreateLongByteBufferMIN_VALUEArg() throws Exception {
        ByteBuffer buff = BufferUtils.getInstance().createLongByteBuffer(Long.MIN_VALUE);
        long newValue = buff.getLong();
        assertEquals("createLongByteBuffer - MIN_VALUE argument.", Long.MIN_VALUE, newValue);
    }

    /**
     * getTotalSize takes varargs. With no arguments the total is 0 bytes.
     */
    public void testGetTotalSizeNoArg() throws Exception {
        int totalSize = BufferUtils.getInstance().getTotalSize();
        assertEquals("getTotalSize - no argument.", 0, totalSize);
        return;
    }

    /**
     * A primitive int counts as 4 bytes whatever its value; the 6 here has no effect on the size.
     */
    public void testGetTotalSizeIntArg() throws Exception {
        int i = 6;
        int totalSize = BufferUtils.getInstance().getTotalSize(i);
        assertEquals("getTotalSize - int argument.", 4, totalSize);
        return;
    }

    /**
     * A primitive long counts as 8 bytes.
     */
    public void testGetTotalSizelongArg() throws Exception {
        long i = 7;
        int totalSize = BufferUtils.getInstance().getTotalSize(i);
        assertEquals("getTotalSize - long argument.", 8, totalSize);
        return;
    }

    /**
     * A primitive boolean counts as the 1 byte that booleanToByte produces.
     */
    public void testGetTotalSizeBoolArg() throws Exception {
        boolean i = true;
        int totalSize = BufferUtils.getInstance().getTotalSize(i);
        assertEquals("getTotalSize - boolean argument.", 1, totalSize);
        return;
    }

    /**
     * Boxed values cost the same as primitives: Integer 4, Long 8, Boolean 1.
     */
    public void testGetTotalSizeIntegerArg() throws Exception {
        int size = BufferUtils.getInstance().getTotalSize(new Integer(9));
        assertEquals("getTotalSize - Integer argument.", 4, size);
        return;
    }

    public void testGetTotalSizeLongArg() throws Exception {
        int size = BufferUtils.getInstance().getTotalSize(new Long(20));
        assertEquals("getTotalSize - Long argument.", 8, size);
        return;
    }

    public void testGetTotalSizeBooleanArg() throws Exception {
        int size = BufferUtils.getInstance().getTotalSize(Boolean.FALSE);
        assertEquals("getTotalSize - Boolean argument.", 1, size);
        return;
    }

    /**
     * A collection always costs a 4-byte element count. An empty list is therefore 4, one Integer
     * is 4+4=8, and two Integers are 4+4+4=12.
     */
    public void testGetTotalSizeEmptyListArg() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        int size = BufferUtils.getInstance().getTotalSize(list);
        assertEquals("getTotalSize - empty list argument.", 4, size);
        return;
    }

    public void testGetTotalSize1IntListArg() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        int size = BufferUtils.getInstance().getTotalSize(list);
        assertEquals("getTotalSize - 1 integer list argument.", 8, size);
        return;
    }

    public void testGetTotalSize2IntListArg() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        int size = BufferUtils.getInstance().getTotalSize(list);
        assertEquals("getTotalSize - 2 integer list argument.", 12, size);
        return;
    }

    /**
     * Null elements add nothing: two Integers and a null still total 4+4+4=12. This matches
     * createByteBuffer, which writes a count of 2 for the same list.
     */
    public void testGetTotalSize2Int1NullListArg() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        list.add(null);
        int size = BufferUtils.getInstance().getTotalSize(list);
        assertEquals("getTotalSize - 2 integer and 1 null list argument.", 12, size);
        return;
    }

    /**
     * Sets follow the same rule as lists, with 4, 8 and 12 bytes for zero, one and two Integers.
     */
    public void testGetTotalSizeEmptySetArg() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        int size = BufferUtils.getInstance().getTotalSize(set);
        assertEquals("getTotalSize - empty set argument.", 4, size);
        return;
    }

    public void testGetTotalSize1IntSetArg() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        int size = BufferUtils.getInstance().getTotalSize(set);
        assertEquals("getTotalSize - 1 integer set argument.", 8, size);
        return;
    }

    public void testGetTotalSize2IntSetArg() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        set.add(new Integer(35));
        int size = BufferUtils.getInstance().getTotalSize(set);
        assertEquals("getTotalSize - 2 integer set argument.", 12, size);
        return;
    }

    /**
     * ArrayBlockingQueue needs a fixed capacity, and 10 leaves room for the elements the queue
     * tests add. Queues are sized with the same count-plus-elements rule.
     */
    public void testGetTotalSizeEmptyQueueArg() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        int size = BufferUtils.getInstance().getTotalSize(queue);
        assertEquals("getTotalSize - empty queue argument.", 4, size);
        return;
    }

    public void testGetTotalSize1IntQueueArg() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        int size = BufferUtils.getInstance().getTotalSize(queue);
        assertEquals("getTotalSize - 1 integer queue argument.", 8, size);
        return;
    }

    public void testGetTotalSize2IntQueueArg() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        queue.add(new Integer(35));
        int size = BufferUtils.getInstance().getTotalSize(queue);
        assertEquals("getTotalSize - 2 integer queue argument.", 12, size);
        return;
    }

    /**
     * Vectors are sized like any other collection: a 4-byte count plus 4 bytes for each Integer.
     */
    public void testGetTotalSizeEmptyVectorArg() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        int size = BufferUtils.getInstance().getTotalSize(vector);
        assertEquals("getTotalSize - empty vector argument.", 4, size);
        return;
    }

    public void testGetTotalSize1IntVectorArg() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        int size = BufferUtils.getInstance().getTotalSize(vector);
        assertEquals("getTotalSize - 1 integer vector argument.", 8, size);
        return;
    }

    public void testGetTotalSize2IntVectorArg() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        vector.add(new Integer(35));
        int size = BufferUtils.getInstance().getTotalSize(vector);
        assertEquals("getTotalSize - 2 integer vector argument.", 12, size);
        return;
    }

    /**
     * A map costs a 4-byte entry count plus, for each entry, the size of its key and its value.
     * With an Integer key (4) and a Long value (8), one entry is 4+12=16 and two are 4+24=28.
     */
    public void testGetTotalSizeEmptyMapArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        int size = BufferUtils.getInstance().getTotalSize(map);
        assertEquals("getTotalSize - empty map argument.", 4, size);
        return;
    }

    public void testGetTotalSize1IntLongMapArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        int size = BufferUtils.getInstance().getTotalSize(map);
        assertEquals("getTotalSize - 1 integer/long map argument.", 16, size);
        return;
    }

    public void testGetTotalSize2IntLongMapArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        map.put(new Integer(45), new Long(66));
        int size = BufferUtils.getInstance().getTotalSize(map);
        assertEquals("getTotalSize - 2 integer/long map argument.", 28, size);
        return;
    }

    /**
     * A single Map.Entry is sized without a count field: 4 for the Integer key plus 8 for the Long
     * value gives 12.
     */
    public void testGetTotalSize1IntLongMapEntryArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        int size = BufferUtils.getInstance().getTotalSize(mapEntry);
        assertEquals("getTotalSize - 1 integer/long map entry argument.", 12, size);
        return;
    }

    /**
     * setValue on a HashMap entry writes through to the map. The null value must make getTotalSize
     * throw rather than count it as zero, unlike null list elements, which are skipped.
     */
    public void testGetTotalSize1IntLongMapEntryNullValueArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        mapEntry.setValue(null);
        try {
            int size = BufferUtils.getInstance().getTotalSize(mapEntry);
            fail("getTotalSize(integer/long map entry with null value) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * HashMap accepts a null key, and an entry that has one must also be rejected with
     * SplkIllegalArgumentException.
     */
    public void testGetTotalSize1IntLongMapEntryNullKeyArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(null, new Long(30));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        try {
            int size = BufferUtils.getInstance().getTotalSize(mapEntry);
            fail("getTotalSize(integer/long map entry with null key) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * MyStreamable writes an int and a boolean, so its size is 4+1=5, with no count or length
     * prefix.
     */
    public void testGetTotalSizeIByteStreamableArg() throws Exception {
        IByteStreamable myStr = new MyStreamable(5, true);
        int size = BufferUtils.getInstance().getTotalSize(myStr);
        assertEquals("getTotalSize - IByteStreamable argument.", 5, size);
        return;
    }

    /**
     * Passing a null Object[] gives the varargs parameter a null array, not an array that holds a
     * null. That case must throw SplkIllegalArgumentException.
     */
    public void testGetTotalSizeNullArg() throws Exception {
        try {
            Object[] args = null;
            BufferUtils.getInstance().getTotalSize(args);
            fail("getTotalSize(null argument) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * Double has no encoding here, so sizing one must throw SplkIllegalArgumentException.
     */
    public void testGetTotalSizeDoubleArg() throws Exception {
        try {
            int size = BufferUtils.getInstance().getTotalSize(new Double(1.3));
            fail("getTotalSize(Double) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * With no arguments, createByteBuffer must return an empty buffer with limit 0 rather than
     * throw.
     */
    public void testCreateByteBufferNoArg() throws Exception {
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer();
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer() throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - no argument - limit", 0, buff.limit());
        return;
    }

    /**
     * A null string argument must be rejected with SplkIllegalArgumentException, unlike a null
     * element inside a list, which is skipped.
     */
    public void testCreateByteBufferNullArg() throws Exception {
        String str = null;
        try {
            ByteBuffer buff = BufferUtils.getInstance().createByteBuffer(str);
            fail("createByteBuffer(null) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex2) {
        }
        return;
    }

    /**
     * The int 20 must read back with getInt straight away, so the returned buffer starts at
     * position 0.
     */
    public void testCreateByteBufferIntArg() throws Exception {
        int i = 20;
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(i);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(int arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - int argument - value", 20, buff.getInt());
        return;
    }

    /**
     * A primitive long is written as 8 bytes and must read back as 200.
     */
    public void testCreateByteBufferlongArg() throws Exception {
        ByteBuffer buff = null;
        long l = 200;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(l);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(long arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - long argument - value", 200, buff.getLong());
        return;
    }

    /**
     * The boolean false is written as one byte, and reading it back with get and byteToBoolean
     * must give FALSE.
     */
    public void testCreateByteBufferbooleanArg() throws Exception {
        ByteBuffer buff = null;
        boolean b = false;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(b);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(boolean arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - boolean argument - value", Boolean.FALSE,
                     BufferUtils.byteToBoolean(buff.get()));
        return;
    }

    /**
     * An empty string becomes a single length field holding 0.
     */
    public void testCreateByteBufferEmptyStringArg() throws Exception {
        ByteBuffer buff = null;
        String s = "";
        try {
            buff = BufferUtils.getInstance().createByteBuffer(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(empty string arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - empty string argument - size", 0, size);
        return;
    }

    /**
     * A string is written as a 4-byte length followed by its bytes. For abc the length is 3, and
     * the next three bytes decode to abc with the platform charset, which is enough for ASCII.
     */
    public void testCreateByteBufferAbcStringArg() throws Exception {
        ByteBuffer buff = null;
        String s = "abc";

        try {
            buff = BufferUtils.getInstance().createByteBuffer(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(abc string arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - abc string argument - size", 3, size);
        byte[] b = new byte[size];
        buff.get(b);
        assertEquals("createByteBuffer - abc string argument - val", "abc", new String(b));
        return;
    }

    public void testCreateByteBufferFrenchStringArg() throws Exception {
        // This test is skipped unless functional tests are enabled, and the early return counts as
        // a pass. The same gate guards the German and Chinese tests.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        ByteBuffer buff = null;
        // Six characters, one of them outside ASCII. The expected length of 6 means one byte per
        // character in this single-byte charset.
        String s = "s\u00E9isme";
        BufferUtils util = BufferUtils.getInstance("french");
        String charset = "iso-8859-2";
        // The charset is set on a named instance so that the default instance keeps UTF-8. The
        // check below decodes with the same charset, passed explicitly to new String.
        util.setCharset(charset);

        try {
            buff = util.createByteBuffer(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(french string arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - french string argument - size", 6, size);
        byte[] b = new byte[size];
        buff.get(b);
        assertEquals("createByteBuffer - french string argument - val", "s\u00E9isme", new String(b, charset));
        return;
    }

    public void testCreateByteBufferGermanStringArg() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        ByteBuffer buff = null;
        // Thirteen characters, counting the space. The expected length of 13 means one byte each
        // in the single-byte iso-8859-2 charset.
        String s = "h\u00E4ngige st\u00F6\u00DFt";
        BufferUtils util = BufferUtils.getInstance("german");
        String charset = "iso-8859-2";
        util.setCharset(charset);

        try {
            buff = util.createByteBuffer(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(German string arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - German string argument - size", 13, size);
        byte[] b = new byte[size];
        buff.get(b);
        assertEquals("createByteBuffer - German string argument - val", "h\u00E4ngige st\u00F6\u00DFt",
                     new String(b, charset));
        return;
    }

    public void testCreateByteBufferChineseStringArg() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        ByteBuffer buff = null;
        // Ten characters encoded with GB18030, but the expected length field is 22. The byte count
        // differs from the character count, so the length prefix must come from the encoded bytes
        // and not from String.length().
        String s = "\u8328\u57CE\u30FB\u6803\u6728\u3067\u9707\u5EA6\uFF15\u5F31";
        BufferUtils util = BufferUtils.getInstance("chinese");
        String charset = "GB18030";
        util.setCharset(charset);

        try {
            buff = util.createByteBuffer(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(chinese string arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - chinese string argument - size", 22, size);
        byte[] b = new byte[size];
        buff.get(b);
        assertEquals("createByteBuffer - chinese string argument - val", "\u8328\u57CE\u30FB\u6803\u6728\u3067\u9707\u5EA6\uFF15\u5F31",
                     new String(b, charset));
        return;
    }

    /**
     * A boxed Integer is encoded exactly like the primitive int: 4 bytes that read back as 5.
     */
    public void testCreateByteBufferIntegerArg() throws Exception {
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(new Integer(5));
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Integer arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - Integer argument - value", 5, buff.getInt());
        return;
    }

    /**
     * A boxed Long takes the same 8-byte form as a primitive long.
     */
    public void testCreateByteBufferLongArg() throws Exception {
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(new Long(8));
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Long arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - Long argument - value", 8, buff.getLong());
        return;
    }

    /**
     * Boolean.TRUE must become the single byte 1, the same value booleanToByte gives.
     */
    public void testCreateByteBufferBooleanArg() throws Exception {
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer(Boolean.TRUE);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Boolean arg) throw SplkIllegalArgumentException.");
        }
        byte getValue = buff.get();
        byte expectedValue = (byte) 1;
        assertEquals("createByteBuffer - Boolean argument - value", expectedValue,
                     getValue);
        return;
    }

    /**
     * An empty list is written as a count field holding 0 and nothing else.
     */
    public void testCreateByteBufferEmptyIntListArg() throws Exception {
        ByteBuffer buff = null;
        List<Integer> list = new ArrayList<Integer>();
        try {
            buff = BufferUtils.getInstance().createByteBuffer(list);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(List<Integer> empty arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - List<Integer> empty argument - size", 0, size);
        return;
    }

    /**
     * A list is written as an int element count followed by each element's own encoding. One
     * Integer gives the count 1 and then 20.
     */
    public void testCreateByteBuffer1IntListArg() throws Exception {
        ByteBuffer buff = null;
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(list);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(List<Integer> 1 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - List<Integer> 1 integer argument - size", 1, size);
        assertEquals("createByteBuffer - List<Integer> 1 integer argument - val", 20, buff.getInt());
        return;
    }

    /**
     * Elements keep list order: the count 2, then 20, then 35.
     */
    public void testCreateByteBuffer2IntListArg() throws Exception {
        ByteBuffer buff = null;
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(list);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(List<Integer> 2 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - List<Integer> 2 integer argument - size", 2, size);
        assertEquals("createByteBuffer - List<Integer> 2 integer argument - val1", 20, buff.getInt());
        assertEquals("createByteBuffer - List<Integer> 2 integer argument - val2", 35, buff.getInt());
        return;
    }

    /**
     * The null element is skipped and the count covers only the two values written. A reader that
     * takes the count 2 and then two ints stays aligned.
     */
    public void testCreateByteBuffer2Int1NullListArg() throws Exception {
        ByteBuffer buff = null;
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        list.add(null);
        try {
            buff = BufferUtils.getInstance().createByteBuffer(list);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(List<Integer> 2 integer and 1 null arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - List<Integer> 2 integer and 1 null argument - size", 2, size);
        assertEquals("createByteBuffer - List<Integer> 2 integer and 1 null argument - val1", 20, buff.getInt());
        assertEquals("createByteBuffer - List<Integer> 2 integer and 1 null argument - val2", 35, buff.getInt());
        return;
    }

    /**
     * An empty set, like an empty list, is a lone count field holding 0.
     */
    public void testCreateByteBufferEmptyIntSetArg() throws Exception {
        ByteBuffer buff = null;
        Set<Integer> set = new HashSet<Integer>();
        try {
            buff = BufferUtils.getInstance().createByteBuffer(set);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Set<Integer> empty arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Set<Integer> empty argument - size", 0, size);
        return;
    }

    public void testCreateByteBuffer1IntSetArg() throws Exception {
        ByteBuffer buff = null;
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(set);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Set<Integer> 1 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Set<Integer> 1 integer argument - size", 1, size);
        assertEquals("createByteBuffer - Set<Integer> 1 integer argument - val", 20, buff.getInt());
        return;
    }

    /**
     * HashSet iteration order is not specified, so either order of 20 and 35 is accepted after the
     * count 2.
     */
    public void testCreateByteBuffer2IntSetArg() throws Exception {
        ByteBuffer buff = null;
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        set.add(new Integer(35));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(set);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Set<Integer> 2 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Set<Integer> 2 integer argument - size", 2, size);
        int val1 = buff.getInt();
        int val2 = buff.getInt();
        assertTrue("createByteBuffer - Set<Integer> 2 integer argument - vals",
                   (20 == val1 && 35 == val2) || ((35 == val1 && 20 == val2)));
        return;
    }

    public void testCreateByteBufferEmptyIntQueueArg() throws Exception {
        ByteBuffer buff = null;
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        try {
            buff = BufferUtils.getInstance().createByteBuffer(queue);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Queue<Integer> empty arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Queue<Integer> empty argument - size", 0, size);
        return;
    }

    public void testCreateByteBuffer1IntQueueArg() throws Exception {
        ByteBuffer buff = null;
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(queue);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Queue<Integer> 1 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Queue<Integer> 1 integer argument - size", 1, size);
        assertEquals("createByteBuffer - Queue<Integer> 1 integer argument - val", 20, buff.getInt());
        return;
    }

    /**
     * ArrayBlockingQueue iterates in insertion order, so the values must come out as 20 and then
     * 35.
     */
    public void testCreateByteBuffer2IntQueueArg() throws Exception {
        ByteBuffer buff = null;
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        queue.add(new Integer(35));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(queue);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Queue<Integer> 2 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Queue<Integer> 2 integer argument - size", 2, size);
        assertEquals("createByteBuffer - Queue<Integer> 2 integer argument - val1", 20, buff.getInt());
        assertEquals("createByteBuffer - Queue<Integer> 2 integer argument - val2", 35, buff.getInt());
        return;
    }

    public void testCreateByteBufferEmptyIntVectorArg() throws Exception {
        ByteBuffer buff = null;
        Vector<Integer> vector = new Vector<Integer>();
        try {
            buff = BufferUtils.getInstance().createByteBuffer(vector);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Vector<Integer> empty arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Vector<Integer> empty argument - size", 0, size);
        return;
    }

    public void testCreateByteBuffer1IntVectorArg() throws Exception {
        ByteBuffer buff = null;
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(vector);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Vector<Integer> 1 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Vector<Integer> 1 integer argument - size", 1, size);
        assertEquals("createByteBuffer - Vector<Integer> 1 integer argument - val", 20, buff.getInt());
        return;
    }

    /**
     * Vector keeps insertion order, so the layout is the count 2, then 20, then 35.
     */
    public void testCreateByteBuffer2IntVectorArg() throws Exception {
        ByteBuffer buff = null;
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        vector.add(new Integer(35));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(vector);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Vector<Integer> 2 integer arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Vector<Integer> 2 integer argument - size", 2, size);
        assertEquals("createByteBuffer - Vector<Integer> 2 integer argument - val1", 20, buff.getInt());
        assertEquals("createByteBuffer - Vector<Integer> 2 integer argument - val2", 35, buff.getInt());
        return;
    }

    /**
     * An empty map is written as an entry count of 0 with no entries after it.
     */
    public void testCreateByteBufferEmptyIntLongMapArg() throws Exception {
        ByteBuffer buff = null;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        try {
            buff = BufferUtils.getInstance().createByteBuffer(map);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Map<Integer,Long> empty arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Map<Integer,Long> empty argument - size", 0, size);
        return;
    }

    /**
     * Each entry is written as its key followed by its value, each in its own encoding. After the
     * entry count 1 come the int 20 and then the long 30.
     */
    public void testCreateByteBuffer1IntLongMapArg() throws Exception {
        ByteBuffer buff = null;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(map);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Map<Integer,Long> 1 entry arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Map<Integer,Long> 1 entry argument - size", 1, size);
        assertEquals("createByteBuffer - Map<Integer,Long> 1 entry argument - key", 20, buff.getInt());
        assertEquals("createByteBuffer - Map<Integer,Long> 1 entry argument - value", 30, buff.getLong());
        return;
    }

    /**
     * HashMap order is not specified, so both entry orders are accepted. Each key must still sit
     * directly before its own value.
     */
    public void testCreateByteBuffer2IntLongMapArg() throws Exception {
        ByteBuffer buff = null;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        map.put(new Integer(45), new Long(66));
        try {
            buff = BufferUtils.getInstance().createByteBuffer(map);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Map<Integer,Long> 2 entry arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - Map<Integer,Long> 2 entry argument - size", 2, size);
        int key1 = buff.getInt();
        long val1 = buff.getLong();
        int key2 = buff.getInt();
        long val2 = buff.getLong();
        assertTrue("createByteBuffer - Map<Integer,Long> 2 entry argument",
                   (45 == key1 && 66 == val1 && 20 == key2 && 30 == val2) ||
                   (20 == key1 && 30 == val1 && 45 == key2 && 66 == val2));
        return;
    }

    /**
     * A lone entry is written without a count: the int key 45 first, then the long value 66.
     */
    public void testCreateByteBuffer1IntLongMapEntryArg() throws Exception {
        ByteBuffer buff = null;
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(45), new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        try {
            buff = BufferUtils.getInstance().createByteBuffer(mapEntry);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(Map.Entry<Integer, Long> valid arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - Map.Entry<Integer, Long> valid argument - key", 45, buff.getInt());
        assertEquals("createByteBuffer - Map.Entry<Integer, Long> valid argument - value", 66, buff.getLong());
        return;
    }

    /**
     * An entry with a null value cannot be encoded and must be rejected, which matches
     * getTotalSize and getSize for the same entry.
     */
    public void testCreateByteBuffer1IntLongMapEntryNullValueArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(45), new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        mapEntry.setValue(null);
        try {
            BufferUtils.getInstance().createByteBuffer(mapEntry);
            fail("createByteBuffer(Map.Entry<Integer, Long> null value arg) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A null key is rejected in the same way as a null value.
     */
    public void testCreateByteBuffer1IntLongMapEntryNullKeyArg() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(null, new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        try {
            BufferUtils.getInstance().createByteBuffer(mapEntry);
            fail("createByteBuffer(Map.Entry<Integer, Long> null key arg) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException ex) {
        }
    }

    /**
     * A minimal streamable used by the size and encoding tests; it serialises one int and one
     * boolean into a single 5-byte buffer. It is an inner class, so each instance is tied to the
     * test object that created it.
     */
    public class MyStreamable
        extends AbstractByteStreamable {

        private int i;
        private boolean b;

        public MyStreamable(int i, boolean b) {
            this.i = i;
            this.b = b;
            // The object is marked not modifiable as soon as its two fields are set.
            this.setIsNotModifiable();
        }

        @Override
        public List<ByteBuffer> toBytesList(String str) throws SplkIllegalStateException {
            List<ByteBuffer> ary = new ArrayList<ByteBuffer>();
            try {
                // Both values go into one createByteBuffer call, so they share a single buffer in
                // call order, as createByteBuffer orders its arguments in the mixed-argument test.
                ary.add(BufferUtils.getInstance().createByteBuffer(Integer.valueOf(i), Boolean.valueOf(b)));
            }
            catch (SplkIllegalArgumentException ex) {
            }
            return ary;
        }

        @Override
        public void fromBytes(ByteBuffer buff,
                              String str) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
            // The modifiability check runs before any byte is read, so a rejected call leaves both
            // the buffer position and the fields untouched.
            this.throwIfIsNotModifiable();
            i = buff.getInt();
            b = BufferUtils.byteToBoolean(buff.get()).booleanValue();
            // The object is marked not modifiable again once both fields are read.
            this.setIsNotModifiable();
        }

    }

    /**
     * The streamable's bytes are copied in without an extra prefix: the buffer starts directly
     * with the int 5, followed by the boolean byte for TRUE.
     */
    public void testCreateByteBufferIByteStreamableArg() throws Exception {
        ByteBuffer buff = null;
        IByteStreamable byteStr = new MyStreamable(5, true);
        try {
            buff = BufferUtils.getInstance().createByteBuffer(byteStr);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(IByteStreamable arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("createByteBuffer - IByteStreamable argument - int val", 5, buff.getInt());
        assertEquals("createByteBuffer - IByteStreamable argument - boolean val", Boolean.TRUE,
                     BufferUtils.byteToBoolean(buff.get()));
        return;
    }

    /**
     * The arguments are encoded in call order into one buffer: the length 3 and xyz, then the int
     * 2, then the long 9, which is 4+3+4+8=19 bytes. The variable size is reused to hold the int
     * value.
     */
    public void testCreateByteBufferStringIntLongArgs() throws Exception {
        ByteBuffer buff = null;
        try {
            buff = BufferUtils.getInstance().createByteBuffer("xyz", new Integer(2), new Long(9));
        }
        catch (SplkIllegalArgumentException ex) {
            fail("createByteBuffer(string, int, long arg) throw SplkIllegalArgumentException.");
        }
        int size = buff.getInt();
        assertEquals("createByteBuffer - string, int, long argument - size", 3, size);
        byte[] b = new byte[size];
        buff.get(b);
        assertEquals("createByteBuffer - string, int, long argument - val", "xyz", new String(b));
        size = buff.getInt();
        assertEquals("createByteBuffer - string, int, long argument - value", 2, size);
        long longVal = buff.getLong();
        assertEquals("createByteBuffer - string, int, long argument - value", 9, longVal);
        return;
    }

    /**
     * An unsupported type such as Double makes createByteBuffer throw
     * SplkIllegalArgumentException, the same rule getTotalSize and getSize follow.
     */
    public void testCreateByteBufferDoubleArg() throws Exception {
        try {
            BufferUtils.getInstance().createByteBuffer(new Double(5));
            fail("createByteBuffer(double arg)did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * createByteBufferNoEx is called outside any try block. For an int it must produce the same
     * 4-byte value, readable at once.
     */
    public void testCreateByteBufferNoExIntArg() throws Exception {
        int i = 20;
        ByteBuffer buff = null;

        buff = BufferUtils.getInstance().createByteBufferNoEx(i);

        assertEquals("createByteBuffer - int argument - value", 20, buff.getInt());
        return;
    }

    /**
     * getSize takes one typed argument. A null String is an error here, whereas getTotalSize with
     * no arguments returns 0.
     */
    public void testGetSizeNullString() throws Exception {
        String str = null;
        try {
            int size = BufferUtils.getInstance().getSize(str);
            fail("getSize(null string arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * An empty string still costs its 4-byte length field, so its size is 4, and abc is 4+3=7
     * (next test).
     */
    public void testGetSizeEmptyString() throws Exception {
        int size = 0;
        String s = "";
        try {
            size = BufferUtils.getInstance().getSize(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("getSize(empty string arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("getSize - empty string argument - value", 4, size);
        return;
    }

    public void testGetSizeAbcString() throws Exception {
        int size = 0;
        String s = "abc";
        try {
            size = BufferUtils.getInstance().getSize(s);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("getSize(abc string arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("getSize - abc string argument - value", 7, size);
        return;
    }

    /**
     * A null Integer is rejected with SplkIllegalArgumentException. The tests that follow expect
     * the same for null Long, Boolean, List, Set, Queue, Vector, Map, Map.Entry and
     * IByteStreamable arguments.
     */
    public void testGetSizeNullInteger() throws Exception {
        Integer i = null;
        try {
            int size = BufferUtils.getInstance().getSize(i);
            fail("getSize(null Integer arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A non-null Integer reports 4 bytes, matching getTotalSize.
     */
    public void testGetSizeInteger() throws Exception {
        int size = 0;
        try {
            size = BufferUtils.getInstance().getSize(new Integer(5));
        }
        catch (SplkIllegalArgumentException ex) {
            fail("getSize(Integer arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("getSize - Integer argument - value", 4, size);
        return;
    }

    public void testGetSizeNullLong() throws Exception {
        Long l = null;
        try {
            int size = BufferUtils.getInstance().getSize(l);
            fail("getSize(null Long arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A Long reports 8 bytes.
     */
    public void testGetSizeLong() throws Exception {
        int size = 0;
        try {
            size = BufferUtils.getInstance().getSize(new Long(8));
        }
        catch (SplkIllegalArgumentException ex) {
            fail("getSize(Long arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("getSize - Long argument - value", 8, size);
        return;
    }

    public void testGetSizeNullBoolean() throws Exception {
        Boolean b = null;
        try {
            int size = BufferUtils.getInstance().getSize(b);
            fail("getSize(null Boolean arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A Boolean reports 1 byte.
     */
    public void testGetSizeBoolean() throws Exception {
        int size = 0;
        try {
            size = BufferUtils.getInstance().getSize(Boolean.FALSE);
        }
        catch (SplkIllegalArgumentException ex) {
            fail("getSize(Boolean arg) throw SplkIllegalArgumentException.");
        }
        assertEquals("getSize - Boolean argument - value", 1, size);
        return;
    }

    public void testGetSizeNullList() throws Exception {
        List<Integer> list = null;
        try {
            int size = BufferUtils.getInstance().getSize(list);
            fail("getSize(null List arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * The collection sizes from getSize match getTotalSize: a 4-byte count plus 4 bytes for each
     * Integer, giving 4, 8 and 12.
     */
    public void testGetSizeEmptyList() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        int size = BufferUtils.getInstance().getSize(list);
        assertEquals("getSize - empty list argument.", 4, size);
        return;
    }

    public void testGetSize1IntList() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        int size = BufferUtils.getInstance().getSize(list);
        assertEquals("getSize - 1 integer list argument.", 8, size);
        return;
    }

    public void testGetSize2IntList() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        int size = BufferUtils.getInstance().getSize(list);
        assertEquals("getSize - 2 integer list argument.", 12, size);
        return;
    }

    /**
     * The null element is left out of the total, so the size is 12, the same as for two Integers.
     */
    public void testGetSize2Int1NullList() throws Exception {
        List<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(20));
        list.add(new Integer(35));
        list.add(null);
        int size = BufferUtils.getInstance().getSize(list);
        assertEquals("getSize - 2 integer and 1 null list argument.", 12, size);
        return;
    }

    public void testGetSizeNullSet() throws Exception {
        Set<Integer> set = null;
        try {
            int size = BufferUtils.getInstance().getSize(set);
            fail("getSize(null Set arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * Sets use the same arithmetic as lists.
     */
    public void testGetSizeEmptyIntSet() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        int size = BufferUtils.getInstance().getSize(set);
        assertEquals("getSize - empty set argument.", 4, size);
        return;
    }

    public void testGetSize1IntSet() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        int size = BufferUtils.getInstance().getSize(set);
        assertEquals("getSize - 1 integer set argument.", 8, size);
        return;
    }

    public void testGetSize2IntSet() throws Exception {
        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(20));
        set.add(new Integer(35));
        int size = BufferUtils.getInstance().getSize(set);
        assertEquals("getSize - 2 integer set argument.", 12, size);
        return;
    }

    public void testGetSizeNullQueue() throws Exception {
        Queue<Integer> queue = null;
        try {
            int size = BufferUtils.getInstance().getSize(queue);
            fail("getSize(null Queue arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * Queues use the same arithmetic: 4 for the count plus 4 for each element.
     */
    public void testGetSizeEmptyIntQueue() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        int size = BufferUtils.getInstance().getSize(queue);
        assertEquals("getSize - empty queue argument.", 4, size);
        return;
    }

    public void testGetSize1IntQueue() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        int size = BufferUtils.getInstance().getSize(queue);
        assertEquals("getSize - 1 integer queue argument.", 8, size);
        return;
    }

    public void testGetSize2IntQueue() throws Exception {
        Queue<Integer> queue = new ArrayBlockingQueue<Integer>(10);
        queue.add(new Integer(20));
        queue.add(new Integer(35));
        int size = BufferUtils.getInstance().getSize(queue);
        assertEquals("getSize - 2 integer queue argument.", 12, size);
        return;
    }

    public void testGetSizeNullVector() throws Exception {
        Vector<Integer> vector = null;
        try {
            int size = BufferUtils.getInstance().getSize(vector);
            fail("getSize(null Vector arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * Vectors follow the collection rule as well.
     */
    public void testGetSizeEmptyIntVector() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        int size = BufferUtils.getInstance().getSize(vector);
        assertEquals("getSize - empty vector argument.", 4, size);
        return;
    }

    public void testGetSize1IntVector() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        int size = BufferUtils.getInstance().getSize(vector);
        assertEquals("getSize - 1 integer vector argument.", 8, size);
        return;
    }

    public void testGetSize2IntVector() throws Exception {
        Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(20));
        vector.add(new Integer(35));
        int size = BufferUtils.getInstance().getSize(vector);
        assertEquals("getSize - 2 integer vector argument.", 12, size);
        return;
    }

    public void testGetSizeNullMap() throws Exception {
        Map<Integer, Long> map = null;
        try {
            int size = BufferUtils.getInstance().getSize(map);
            fail("getSize(null Map arg) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * An empty map is just its 4-byte count; one Integer/Long entry adds 12, giving 16, and two
     * entries give 28.
     */
    public void testGetSizeEmptyMap() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        int size = BufferUtils.getInstance().getSize(map);
        assertEquals("getSize - empty map argument.", 4, size);
        return;
    }

    public void testGetSize1IntLongMap() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        int size = BufferUtils.getInstance().getSize(map);
        assertEquals("getSize - 1 integer/long map argument.", 16, size);
        return;
    }

    public void testGetSize2IntLongMap() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(20), new Long(30));
        map.put(new Integer(45), new Long(66));
        int size = BufferUtils.getInstance().getSize(map);
        assertEquals("getSize - 2 integer/long map argument.", 28, size);
        return;
    }

    /**
     * One entry with no count field: 4+8=12.
     */
    public void testGetSize1IntLongMapEntry() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(45), new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        int size = BufferUtils.getInstance().getSize(mapEntry);
        assertEquals("getSize - 1 integer/long map entry argument.", 12, size);
        return;
    }

    /**
     * Changing the entry to a null value through setValue must make getSize throw, as getTotalSize
     * does.
     */
    public void testGetSize1IntLongMapEntryNullValue() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(new Integer(45), new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        mapEntry.setValue(null);
        try {
            int size = BufferUtils.getInstance().getSize(mapEntry);
            fail("getSize(integer/long map entry with null value) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A null key inside the entry must also make getSize throw.
     */
    public void testGetSize1IntLongMapEntryNullKey() throws Exception {
        Map<Integer, Long> map = new HashMap<Integer, Long>();
        map.put(null, new Long(66));
        Set<Map.Entry<Integer, Long>> mapEntrySet = map.entrySet();
        Iterator<Map.Entry<Integer, Long>> itr = mapEntrySet.iterator();
        Map.Entry<Integer, Long> mapEntry = itr.next();
        try {
            int size = BufferUtils.getInstance().getSize(mapEntry);
            fail("getSize(integer/long map entry with null key) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * A null entry, as opposed to an entry with null parts, is rejected as well.
     */
    public void testGetSizeNullIntLongMapEntry() throws Exception {
        Map.Entry<Integer, Long> mapEntry = null;
        try {
            int size = BufferUtils.getInstance().getSize(mapEntry);
            fail("getSize(null integer/long map entry) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    public void testGetSizeNullIByteStreamable() throws Exception {
        IByteStreamable myStr = null;
        try {
            BufferUtils.getInstance().getSize(myStr);
            fail("getSize(null IByteStreamable) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * getSize on MyStreamable gives 5, the int plus the boolean byte it writes.
     */
    public void testGetSizeIByteStreamable() throws Exception {
        IByteStreamable myStr = new MyStreamable(5, true);
        int size = BufferUtils.getInstance().getSize(myStr);
        assertEquals("getSize - IByteStreamable argument.", 5, size);
        return;
    }

    /**
     * Double is not a supported type for getSize either.
     */
    public void testGetSizeDouble() throws Exception {
        try {
            BufferUtils.getInstance().getSize(new Double(5));
            fail("getSize(double) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException ex) {
        }
        return;
    }

    /**
     * getTotalBufferSize adds up the byte sizes of a list of buffers. A null list counts as 0
     * rather than throwing.
     */
    public void testGetTotalBufferSizeNull() throws Exception {
        int size = BufferUtils.getInstance().getTotalBufferSize(null);
        assertEquals("getTotalBufferSize - null argument.", 0, size);
        return;
    }

    public void testGetTotalBufferSizeEmptyList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - empty list argument.", 0, size);
        return;
    }

    /**
     * A null buffer inside the list is skipped and adds 0.
     */
    public void testGetTotalBufferSize1NullList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(null);
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - list with null.", 0, size);
        return;
    }

    /**
     * Each int buffer contributes 4 bytes, so two int buffers give 8.
     */
    public void testGetTotalBufferSize1IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(BufferUtils.getInstance().createIntByteBuffer(50));
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - list with integer.", 4, size);
        return;
    }

    public void testGetTotalBufferSize2IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(BufferUtils.getInstance().createIntByteBuffer(50));
        list.add(BufferUtils.getInstance().createIntByteBuffer(123));
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - list with 2 integers.", 8, size);
        return;
    }

    /**
     * A string buffer contributes its length field plus its payload, 4+3=7 for abc. Adding an int
     * buffer gives 7+4=11.
     */
    public void testGetTotalBufferSize1StringList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(BufferUtils.getInstance().createStringByteBuffer("abc"));
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - list with abc string.", 7, size);
        return;
    }

    public void testGetTotalBufferSize1String1IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(BufferUtils.getInstance().createStringByteBuffer("abc"));
        list.add(BufferUtils.getInstance().createIntByteBuffer(123));
        int size = BufferUtils.getInstance().getTotalBufferSize(list);
        assertEquals("getTotalBufferSize - list with 1 integer & 1 string.", 11, size);
        return;
    }

    /**
     * consolidateList must return a buffer, never null, even when the list is null.
     */
    public void testConsolidateListNullArg() throws Exception {
        List<ByteBuffer> list = null;
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        assertNotNull("consolidateList - null argument.", buff);
        return;
    }

    /**
     * An empty list must also give a non-null buffer.
     */
    public void testConsolidateListEmptyList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        assertNotNull("consolidateList - empty list argument.", buff);
        return;
    }

    /**
     * A list holding only null is handled like an empty list and still gives a non-null buffer.
     */
    public void testConsolidateList1NullList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        list.add(null);
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        assertNotNull("consolidateList - list with null.", buff);
        return;
    }

    /**
     * Merging one buffer must yield the same limit and bytes as that buffer. intData is reused as
     * the expected value, so consolidateList must leave it where compareByteBuffers can read all
     * four bytes from position 0.
     */
    public void testConsolidateList1IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        ByteBuffer intData = BufferUtils.getInstance().createIntByteBuffer(50);
        list.add(intData);
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        boolean result = compareByteBuffers(intData, buff);
        assertTrue("consolidateList - list with integer.", result);
        return;
    }

    public void testConsolidateList2IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        ByteBuffer intData = BufferUtils.getInstance().createIntByteBuffer(50);
        list.add(intData);
        // The expected result is built by hand: 50 and then 123, 8 bytes, flipped so that the
        // limit is 8 and the position is 0.
        ByteBuffer intData1 = ByteBuffer.allocate(8);
        intData1.putInt(50);
        intData1.putInt(123);
        intData1.flip();
        // intData already holds 50, so the list order 50 then 123 matches the hand-built buffer.
        list.add(BufferUtils.getInstance().createIntByteBuffer(123));
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        boolean result = compareByteBuffers(intData1, buff);
        assertTrue("consolidateList - list with 2 integers.", result);
        return;
    }

    public void testConsolidateListStringList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        // The hand-built form of a string field is the length 3 and then the bytes of abc, 7
        // bytes. getBytes uses the platform charset, which for these ASCII letters must match what
        // the default instance writes.
        ByteBuffer strData = ByteBuffer.allocate(7);
        strData.putInt(3);
        strData.put(new String("abc").getBytes());
        strData.flip();
        // The list is replaced by a new empty one, so only the string buffer is merged.
        list = new ArrayList<ByteBuffer>();
        list.add(BufferUtils.getInstance().createStringByteBuffer("abc"));
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        boolean result = compareByteBuffers(strData, buff);
        assertTrue("consolidateList - list with abc string.", result);
        return;
    }

    public void testConsolidateList1String1IntList() throws Exception {
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        // Concatenation keeps list order: the 7-byte string field followed by the 4-byte int 123,
        // 11 bytes in all.
        ByteBuffer strData = ByteBuffer.allocate(11);
        strData.putInt(3);
        strData.put(new String("abc").getBytes());
        strData.putInt(123);
        strData.flip();

        list.add(BufferUtils.getInstance().createStringByteBuffer("abc"));
        list.add(BufferUtils.getInstance().createIntByteBuffer(123));
        ByteBuffer buff = BufferUtils.getInstance().consolidateList(list);
        boolean result = compareByteBuffers(strData, buff);
        assertTrue("consolidateList - list with 1 integer & 1 string.", result);
        return;
    }

    /**
     * A null iterable is accepted without an exception; there is no element to object to.
     */
    public void testHasNullOrModifiableElementNullIterable() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        Iterable<String> arg = null;
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
        }
        assertFalse(hasThrown);
        return;
    }

    /**
     * An empty list passes as well.
     */
    public void testHasNullOrModifiableElementNoElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<String> arg = new ArrayList<String>();
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
        }
        assertFalse(hasThrown);
        return;
    }

    /**
     * A null element must raise SplkIllegalArgumentException whose error number is the 1 passed in
     * and whose message contains the name argument, so callers can tell which parameter failed.
     */
    public void testHasNullOrModifiableElement1NullElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<String> arg = new ArrayList<String>();
        arg.add(null);
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
            assertEquals(1, ex.getErrorNumber());
            assertTrue(ex.getMessage().indexOf("name") != -1);
        }
        assertTrue(hasThrown);
        return;
    }

    /**
     * A plain String is not an AbstractByteStreamable, and it is rejected with the same error
     * number and name as a null element.
     */
    public void testHasNullOrModifiableElement1NonAbstractByteStreamableElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<String> arg = new ArrayList<String>();
        arg.add("Hi");
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
            assertEquals(1, ex.getErrorNumber());
            assertTrue(ex.getMessage().indexOf("name") != -1);
        }
        assertTrue(hasThrown);
        return;
    }

    /**
     * A MelbevikEvent built with no arguments is expected to still be modifiable, so it is
     * rejected. One built with a string (next test) is accepted.
     */
    public void testHasNullOrModifiableElement1ModifiableAbstractByteStreamableElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<AbstractByteStreamable> arg = new ArrayList<AbstractByteStreamable>();
        arg.add(new MelbevikEvent());
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
            assertEquals(1, ex.getErrorNumber());
            assertTrue(ex.getMessage().indexOf("name") != -1);
        }
        assertTrue(hasThrown);
        return;
    }

    /**
     * An event constructed with a value counts as finished, and a list holding only such events
     * raises no exception.
     */
    public void testHasNullOrModifiableElement1NonModifiableAbstractByteStreamableElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<AbstractByteStreamable> arg = new ArrayList<AbstractByteStreamable>();
        arg.add(new MelbevikEvent("hi"));
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
        }
        assertFalse(hasThrown);
        return;
    }

    /**
     * One valid event does not excuse a later null: the null element alone triggers the exception.
     */
    public void testHasNullOrModifiableElement1NonModifiableAbstractByteStreamableElem1NullElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<MelbevikEvent> arg = new ArrayList<MelbevikEvent>();
        arg.add(new MelbevikEvent("hi"));
        arg.add(null);
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
            assertEquals(1, ex.getErrorNumber());
            assertTrue(ex.getMessage().indexOf("name") != -1);
        }
        assertTrue(hasThrown);
        return;
    }

    /**
     * Two events that are no longer modifiable both pass, which shows that every element is
     * checked and none is refused for being second.
     */
    public void testHasNullOrModifiableElement2NonModifiableAbstractByteStreamableElem() throws Exception {
        BufferUtils instance = BufferUtils.getInstance();

        List<AbstractByteStreamable> arg = new ArrayList<AbstractByteStreamable>();
        arg.add(new MelbevikEvent("hi"));
        arg.add(new MelbevikEvent("there"));
        boolean hasThrown = false;
        try {
            instance.hasNullOrModifiableElement(arg, "name", 1);
        } catch (SplkIllegalArgumentException ex) {
            hasThrown = true;
        }
        assertFalse(hasThrown);
        return;
    }

    /**
     * Runs after every test, including failing ones, and puts the default instance back to UTF-8,
     * because testSetCharsetWINDOWS_CHARSET and testSetCharsetInvalidString change it. Without
     * this reset, the tests that expect UTF-8 or the default toString text would depend on run
     * order. Named instances are not reset.
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();

        //Reset the charset
        BufferUtils.getInstance().setCharset("UTF-8");
    }

    /**
     * Compares the limits first, then reads both buffers byte by byte from their current
     * positions, so both must start at 0. After a byte mismatch or a full match it rewinds both so
     * that callers can read them again. For example, a 7-byte and an 11-byte buffer fail at the
     * limit check without any byte being read.
     */
    private boolean compareByteBuffers(ByteBuffer b1, ByteBuffer b2) {
        if (b1.limit() != b2.limit()) {
            return false;
        }
        // Since the limits are equal, reading b1.limit() bytes from each stays within both limits
        // when both start at position 0.
        for (int i = 0; i < b1.limit(); i++) {
            byte bv1 = b1.get();
            byte bv2 = b2.get();
            if (bv1 != bv2) {
                b1.rewind();
                b2.rewind();
                return false;
            }
        }
        b1.rewind();
        b2.rewind();
        return true;
    }
}
