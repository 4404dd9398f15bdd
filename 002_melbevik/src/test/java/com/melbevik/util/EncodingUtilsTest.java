/*
 * JUnit 3 tests for the static conversions in EncodingUtils: bytes to and from uppercase hex text,
 * bytes to and from dash-separated decimal text, the encodeString/decodeString pair that picks one
 * of those two forms from an encoding name, and the isValidCharacterSet name check. Every
 * conversion test first checks that null and empty input give null, then checks known byte/text
 * pairs, including a long repeated string to show longer input is converted in full. Byte arrays
 * are compared with the private compareByteArray helper, because assertEquals on two arrays
 * compares references, not contents. The static initializer prepares the shared test environment
 * once, when the class is loaded, before any test runs. Text inputs are turned into bytes with
 * getBytes(), so the expected values assume a default charset that stores these ASCII letters as
 * one byte each.
 */
package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each public void method whose name starts with test is found by reflection and run as a separate
 * test case on its own instance.
 */
public class EncodingUtilsTest extends TestCase
{
	static
	{
		// make sure that the test environment is set up appropriately.  This
		// should be called as a pre-requisite to any test that might need to 
		// load a Java class that is dependant on this.
		SetupTestEnvironment.setup();
	}

    // Static suite factory method.
    public static Test suite()
    {
        // Builds the suite by reflecting over this class, so a new test method is picked up as
        // long as it is public, returns void, takes no arguments and its name starts with test.
        return new TestSuite(EncodingUtilsTest.class);
    }

    public static void main(String[] args)
    {
        // Runs all tests with the text runner, which prints progress and failures to standard
        // output.
        TestRunner.run(EncodingUtilsTest.class);
        EncodingUtilsTest.suite();
    }

    /**
     * JUnit 3 passes the test method name here, and the base class uses it to decide which single
     * method this instance runs.
     */
    public EncodingUtilsTest(String name)
    {
        super(name);
    }

    //--------------------------------------------------------------------------
    
    public void testToHexString() throws Exception
    {
    	// A null array gives null, not an empty string.
    	assertEquals("toHexString - Null argument.", null, EncodingUtils.toHexString(null));
    	
    	byte[] zeroByteArray = new byte[0];
    	// An empty array also gives null rather than "", so callers can't tell the two inputs
    	// apart from the result.
    	assertEquals("toHexString - 0 size byte array argument.", null, EncodingUtils.toHexString(zeroByteArray));
    	
    	String hello = "hello";
    	// Each byte becomes two uppercase hex digits with no separator: h is 0x68, e is 0x65, l is
    	// 0x6C and o is 0x6F.
    	String helloHex = "68656C6C6F";
    	assertEquals("toHexString - hello bytes argument.", helloHex, EncodingUtils.toHexString(hello.getBytes()));
    	
    	byte[] byteArray = new byte[5];
    	byteArray[0] = 7;
    	byteArray[1] = 31;
    	byteArray[2] = 0;
    	byteArray[3] = 3;
    	byteArray[4] = 15;
    	// Shows the zero padding: 7 becomes "07", 31 becomes "1F" and 0 becomes "00", so every
    	// byte takes exactly two characters.
    	String byteArrayHex = "071F00030F";
    	assertEquals("toHexString - byte array argument.", byteArrayHex, EncodingUtils.toHexString(byteArray));
    	
    	String longString = "hellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohello";
    	String longStringHex = "68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F";
    	// The long input checks that output length grows as two characters per byte, with no
    	// cut-off or wrapping.
    	assertEquals("toHexString - long string bytes argument.", longStringHex, EncodingUtils.toHexString(longString.getBytes()));
    }
    
    public void testFromHexString() throws Exception 
    {
    	// Both null and "" give null, matching how toHexString treats null and empty input.
    	assertEquals("fromHexString - Null argument.", null, EncodingUtils.fromHexString(null));
    	assertEquals("fromHexString - Empty argument.", null, EncodingUtils.fromHexString(""));
    	
    	String hello = "hello";
    	String helloHex = "68656C6C6F";
    	// Decodes the pairs 68, 65, 6C, 6C, 6F back to bytes and rebuilds the string with the
    	// default charset.
    	assertEquals("fromHexString - hello bytes argument.", hello, new String(EncodingUtils.fromHexString(helloHex)));
    	
    	byte[] byteArray = new byte[4];
    	byteArray[0] = 7;
    	byteArray[1] = 31;
    	byteArray[2] = 0;
    	byteArray[3] = 3;
    	String byteArrayHex = "071F0003";
    	byte[] result = EncodingUtils.fromHexString(byteArrayHex);
    	// compareByteArray checks the contents, since assertEquals on arrays would only pass if
    	// both were the same object.
    	assertEquals("fromHexString - byte array argument.", true, compareByteArray(byteArray, result));
    	
    	String longString = "hellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohello";
    	String longStringHex = "68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F68656C6C6F";
    	// A round trip of the same long hex text used in testToHexString, decoded back to the
    	// original string.
    	assertEquals("fromHexString - long string bytes argument.", longString, new String(EncodingUtils.fromHexString(longStringHex)));
    }
    
    public void testToDelimString() throws Exception
    {
    	// As with toHexString, null and empty arrays both give null.
    	assertEquals("toDelimString - Null argument.", null, EncodingUtils.toDelimString(null));

    	byte[] zeroByteArray = new byte[0];
    	assertEquals("toDelimString - 0 size byte array argument.", null, EncodingUtils.toDelimString(zeroByteArray));

    	// test a few array sizes
    	byte[] input = new byte[1];
    	input[0] = 1;
    	// A single byte is written as its plain decimal value with no dash.
    	String value = EncodingUtils.toDelimString(input);
    	assertEquals("toDelimString 1 byte array with 1 value", "1", value);
    	// The char literal 'b' is stored as its code 98, so the expected text is "98".
    	input[0] = 'b';
     	value = EncodingUtils.toDelimString(input);
    	assertEquals("toDelimString 1 byte array with b value", "98", value);
    	
    	input = new byte[3];
    	input[0] = 4;
    	input[1] = 125;
    	input[2] = 49;
    	value = EncodingUtils.toDelimString(input);
    	// Values are decimal with no padding and are joined by single dashes, with none at the
    	// start or end: 4, 125, 49 gives "4-125-49".
    	assertEquals("toDelimString 1 byte array with 1 value", "4-125-49", value);
    	
    	String hello = "hello";
    	String helloDelim = "104-101-108-108-111";
    	// The bytes of "hello" are 104, 101, 108, 108, 111 in decimal.
    	assertEquals("hello bytes argument.", helloDelim, EncodingUtils.toDelimString(hello.getBytes()));

    	byte[] byteArray = new byte[4];
    	byteArray[0] = 7;
    	byteArray[1] = 31;
    	byteArray[2] = 0;
    	byteArray[3] = 3;
    	String byteArrayDelim = "7-31-0-3";
    	// A zero byte is written as "0", and 7 stays "7" rather than "07", unlike the hex form.
    	assertEquals("toDelimString - byte array argument.", byteArrayDelim, EncodingUtils.toDelimString(byteArray));

    	String longString = "hellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohello";
    	String longStringDelim = "104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111";
    	assertEquals("toDelimString - long string bytes argument.", longStringDelim, EncodingUtils.toDelimString(longString.getBytes()));
    }
    
    public void testFromDelimString() throws Exception 
    {
    	// Null and "" both give null, mirroring toDelimString.
    	assertEquals("fromDelimString - Null argument.", null, EncodingUtils.fromDelimString(null));
    	assertEquals("fromDelimString - Empty argument.", null, EncodingUtils.fromDelimString(""));

    	// test a few array sizes
    	String input = "1";
    	byte[] value = EncodingUtils.fromDelimString(input);
    	// Checks for null before reading value.length, so a null result fails this assertion with
    	// a clear message.
    	assertEquals("fromDelimString string with 1 - not null", true, null != value);
		assertEquals("fromDelimString string with 1 - length 1", 1, value.length);
    	assertEquals("fromDelimString string with 1 - value", 1, value[0]);
    	
    	input = "98";
    	value = EncodingUtils.fromDelimString(input);
    	assertEquals("fromDelimString string with 98 - not null", true, null != value);
		assertEquals("fromDelimString string with 98 - length 1", 1, value.length);
    	// The single field "98" parses to one byte with value 98.
    	assertEquals("fromDelimString string with 98 - value", 98, value[0]);
    	
    	input = "4-125-49";
    	value = EncodingUtils.fromDelimString(input);
    	assertEquals("fromDelimString string with 4-125-49 - not null", true, null != value);
		assertEquals("fromDelimString string with 4-125-49 - length 3", 3, value.length);
    	// All three values are below 128, so each fits in a signed byte unchanged, and the array
    	// keeps the order of the fields.
    	assertEquals("fromDelimString string with 4-125-49 - value 0", 4, value[0]);
    	assertEquals("fromDelimString string with 4-125-49 - value 1", 125, value[1]);
    	assertEquals("fromDelimString string with 4-125-49 - value 2", 49, value[2]);
    	
    	String hello = "hello";
    	String helloDelim = "104-101-108-108-111";
    	assertEquals("fromDelimString - hello bytes argument.", hello, new String(EncodingUtils.fromDelimString(helloDelim)));
    	
    	byte[] byteArray = new byte[4];
    	byteArray[0] = 7;
    	byteArray[1] = 31;
    	byteArray[2] = 0;
    	byteArray[3] = 3;
    	String byteArrayDelim = "7-31-0-3";
    	byte[] result = EncodingUtils.fromDelimString(byteArrayDelim);
    	// Checks that "0" inside the list decodes to a zero byte in the right position.
    	assertEquals("fromDelimString - byte array argument.", true, compareByteArray(byteArray, result));
    	
    	String longString = "hellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohellohello";
    	String longStringDelim = "104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111-104-101-108-108-111";
    	assertEquals("fromDelimString - long string bytes argument.", longString, new String(EncodingUtils.fromDelimString(longStringDelim)));
    }

    public void testEncodeString() throws Exception
    {
    	String value = null;
    	
    	// With a null buffer the result is null whatever the encoding name is: null, empty,
    	// unknown ("junk") or either known name.
    	value = EncodingUtils.encodeString(null, null);
		assertEquals("EncodingUtilsTest: encodeString null buffer, null encoding", null, value);
		value = EncodingUtils.encodeString(null, "");
		assertEquals("EncodingUtilsTest: encodeString null buffer, empty encoding", null, value);
		value = EncodingUtils.encodeString(null, "junk");
		assertEquals("EncodingUtilsTest: encodeString null buffer, invalid encoding", null, value);
		value = EncodingUtils.encodeString(null, "DelimiteredEncoding");
		assertEquals("EncodingUtilsTest: encodeString null buffer, DELIMITERED_ENCODING encoding", null, value);
		value = EncodingUtils.encodeString(null, "HexEncoding");
		assertEquals("EncodingUtilsTest: encodeString null buffer, HEX_ENCODING encoding", null, value);
		
		byte[] zero = new byte[0];
		value = EncodingUtils.encodeString(zero, "");
		// A zero-length buffer with an empty encoding name also gives null.
		assertEquals("EncodingUtilsTest: encodeString zero length buffer, empty encoding", null, value);

		byte[] one = new byte[1];
		one[0] = 15;
		value = EncodingUtils.encodeString(one, "");
		// An empty encoding name falls back to hex output: byte 15 gives "0F".
		assertEquals("EncodingUtilsTest: encodeString one length buffer, empty encoding", "0F", value);
		value = EncodingUtils.encodeString(one, "DelimiteredEncoding");
		// The name "DelimiteredEncoding" selects the decimal form, so the same byte 15 gives "15".
		assertEquals("EncodingUtilsTest: encodeString one length buffer, DELIMITERED_ENCODING encoding", "15", value);

		byte[] three = new byte[3];
		three[0] = 7;
		three[1] = 0;
		three[2] = 31;
		value = EncodingUtils.encodeString(three, "HexEncoding");
		// "HexEncoding" gives the hex form: 7, 0, 31 becomes "07001F".
		assertEquals("EncodingUtilsTest: encodeString three length buffer, HEX_ENCODING encoding", "07001F", value);
		value = EncodingUtils.encodeString(three, "DelimiteredEncoding");
		// The same three bytes in the delimited form give "7-0-31".
		assertEquals("EncodingUtilsTest: encodeString three length buffer, DELIMITERED_ENCODING encoding", "7-0-31", value);
    }

    public void testDecodeString() throws Exception
    {
    	byte[] value = null;
    	
    	// As with encodeString, a null string gives null for every encoding name tried.
    	value = EncodingUtils.decodeString(null, null);
		assertEquals("EncodingUtilsTest: decodeString null buffer, null encoding", null, value);
		value = EncodingUtils.decodeString(null, "");
		assertEquals("EncodingUtilsTest: decodeString null buffer, empty encoding", null, value);
		value = EncodingUtils.decodeString(null, "junk");
		assertEquals("EncodingUtilsTest: decodeString null buffer, invalid encoding", null, value);
		value = EncodingUtils.decodeString(null, "DelimiteredEncoding");
		assertEquals("EncodingUtilsTest: decodeString null buffer, DELIMITERED_ENCODING encoding", null, value);
		value = EncodingUtils.decodeString(null, "HexEncoding");
		assertEquals("EncodingUtilsTest: decodeString null buffer, HEX_ENCODING encoding", null, value);
		
		String empty = "";
		value = EncodingUtils.decodeString(empty, "");
		// An empty string with an empty encoding name gives null.
		assertEquals("EncodingUtilsTest: decodeString empty buffer, empty encoding", null, value);

		byte[] one = new byte[1];
		one[0] = 15;
		// An empty encoding name parses the text as hex, so "0F" decodes to byte 15.
		value = EncodingUtils.decodeString("0F", "");
		assertEquals("EncodingUtilsTest: decodeString 1 hex buffer, empty encoding", true, compareByteArray(one, value));
		// "15" under the delimited name also decodes to byte 15, so the encoding name decides how
		// the same digits are read.
		value = EncodingUtils.decodeString("15", "DelimiteredEncoding");
		assertEquals("EncodingUtilsTest: decodeString 1 delim buffer, DELIMITERED_ENCODING encoding", true, compareByteArray(one, value));

		byte[] three = new byte[3];
		three[0] = 7;
		three[1] = 0;
		three[2] = 31;
		// Hex text is read two characters per byte: "07", "00", "1F" give 7, 0, 31.
		value = EncodingUtils.decodeString("07001F", "HexEncoding");
		assertEquals("EncodingUtilsTest: decodeString 3 hex buffer, HEX_ENCODING encoding", true, compareByteArray(three, value));
		// Delimited text is split on dashes, and each field is read as a decimal value.
		value = EncodingUtils.decodeString("7-0-31", "DelimiteredEncoding");
		assertEquals("EncodingUtilsTest: decodeString 3 delim buffer, DELIMITERED_ENCODING encoding", true, compareByteArray(three, value));
    }

    public void testIsValidCharacterSetNull() throws Exception
    {
    	// A null name is reported as not valid.
    	assertFalse(EncodingUtils.isValidCharacterSet(null));
    }

    public void testIsValidCharacterSetEmptyString() throws Exception
    {
    	// An empty name is reported as not valid.
    	assertFalse(EncodingUtils.isValidCharacterSet(""));
    }

    public void testIsValidCharacterSetJunkString() throws Exception
    {
    	// A name the platform does not know is reported as not valid.
    	assertFalse(EncodingUtils.isValidCharacterSet("junk"));
    }

    public void testIsValidCharacterSetUnicodeCharset() throws Exception
    {
    	// The true cases expect the running JVM to recognise this charset name.
    	assertTrue(EncodingUtils.isValidCharacterSet("ISO-10646-UCS-2"));
    }

    public void testIsValidCharacterSetUTF8Charset() throws Exception
    {
    	assertTrue(EncodingUtils.isValidCharacterSet("UTF-8"));
    }

    public void testIsValidCharacterSetWindowsCharset() throws Exception
    {
    	assertTrue(EncodingUtils.isValidCharacterSet("windows-1252"));
    }

    //--------------------------------------------------------------------------

    private boolean compareByteArray(byte[] first, byte[] second)
	{
		// Two null arrays count as equal, so a null expected value matches a null result.
		if ((null == first) && (null == second))
		{
			return true;
		}

		// Exactly one null array means the arrays differ; the next check covers the other way
		// round.
		if ((null == first) && (null != second))
		{
			return false;
		}

		if ((null != first) && (null == second))
		{
			return false;
		}

		// The null cases are handled above, so reading length here cannot throw; different lengths
		// mean the arrays differ without checking their contents.
		if (first.length != second.length)
		{
			return false;
		}

		// Compares elements in order and returns at the first mismatch: {7,0,31} against {7,0,30}
		// returns false when i is 2.
		for (int i = 0; i < first.length; i++)
		{
			if (first[i] != second[i])
			{
				return false;
			}
		}

		// The lengths match and every element matched, so the contents are equal.
		return true;
	}

}
