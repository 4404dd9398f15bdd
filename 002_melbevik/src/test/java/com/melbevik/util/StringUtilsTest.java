package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class StringUtilsTest extends TestCase {

static { SetupTestEnvironment.setup(); }

/**
 * TestSuite(Class) collects each public no-argument method whose name starts with "test". A method
 * renamed without that prefix is skipped.
 */
public static Test suite() { return new TestSuite(StringUtilsTest.class); }

public static void main(String args[]) {
    // TestRunner.run builds the suite and runs it in text mode, printing the results.
    TestRunner.run(StringUtilsTest.class);
    suite();
}

public StringUtilsTest(String methodName) {
    // The name passed in selects the one test method this instance runs, so TestSuite creates one
    // instance per test method.
    super(methodName);
}

/**
 * Test StringUtils.isEmpy() by passing a null string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsEmptyNull() throws Exception
{
try {
    StringUtils.isEmpty(null);
}
catch( NullPointerException npe ) { }
}

/**
 * Test StringUtils.isEmpy() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsEmptyEmptyString() throws Exception
{
assertTrue(StringUtils.isEmpty(""));
}

/**
 * Test StringUtils.isEmpy() by passing a non-empty ("a") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsEmptyNotEmptyString() throws Exception
{
assertFalse(StringUtils.isEmpty("a"));
}

/**
 * Test StringUtils.isNotEmpy() by passing a null string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotEmptyNull() throws Exception
{
try {
    StringUtils.isNotEmpty(null);
}
catch( NullPointerException npe ) { }
}

/**
 * Test StringUtils.isNotEmpy() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotEmptyEmptyString() throws Exception
{
assertFalse(StringUtils.isNotEmpty(""));
}

/**
 * Test StringUtils.isNotEmpy() by passing a non-empty ("a") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotEmptyNotEmptyString() throws Exception
{
assertTrue(StringUtils.isNotEmpty("a"));
}

/**
 * Test StringUtils.isNullOrEmpy() by passing a null string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyNull() throws Exception
{
// Null counts as empty here and does not throw.
assertTrue(StringUtils.isNullOrEmpty(null));
}

/**
 * Test StringUtils.isNullOrEmpy() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyEmptyString() throws Exception
{
assertTrue(StringUtils.isNullOrEmpty(""));
}

/**
 * Test StringUtils.isNullOrEmpy() by passing a non-empty ("a") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyNotEmptyString() throws Exception
{
assertFalse(StringUtils.isNullOrEmpty("a"));
}

/**
 * Test StringUtils.isNotNullOrEmpy() by passing a null string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyNull() throws Exception
{
// Null is reported as not non-empty, matching isNullOrEmpty.
assertFalse(StringUtils.isNotNullOrEmpty(null));
}

/**
 * Test StringUtils.isNotNullOrEmpy() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyEmptyString() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmpty(""));
}

/**
 * Test StringUtils.isNotNullOrEmpy() by passing a non-empty ("a") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyNotEmptyString() throws Exception
{
assertTrue(StringUtils.isNotNullOrEmpty("a"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a null string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrimNull() throws Exception
{
// Null counts as blank rather than throwing.
assertEquals("isNullOrEmptyAfterTrim - Null argument.", true, StringUtils.isNullOrEmptyAfterTrim(null));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrimEmpty() throws Exception
{
assertEquals("isNullOrEmptyAfterTrim - Empty argument.", true, StringUtils.isNullOrEmptyAfterTrim(""));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a string of 1 space.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1SpaceArg() throws Exception
{
assertEquals("isNullOrEmptyAfterTrim - 1 space argument.", true, StringUtils.isNullOrEmptyAfterTrim(" "));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a string of 1 tab ("\t").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1TagArg() throws Exception
{
// Tab counts as whitespace and is trimmed away.
assertEquals("isNullOrEmptyAfterTrim - 1 tag argument.", true, StringUtils.isNullOrEmptyAfterTrim("\t"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a string of 1 newline ("\n").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1Newline() throws Exception
{
// Newline counts as whitespace too.
assertEquals("isNullOrEmptyAfterTrim - 1 newline argument.", true, StringUtils.isNullOrEmptyAfterTrim("\n"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a string of multiple whitespace characters (" \t \n ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrimMultiWhitespace() throws Exception
{
// Any mix of space, tab and newline is blank.
assertEquals("isNullOrEmptyAfterTrim - multiple whitespace argument.", true, StringUtils.isNullOrEmptyAfterTrim(" \t \n "));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a 1 char ("a") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1Char() throws Exception
{
assertEquals("isNullOrEmptyAfterTrim - 1 char argument.", false, StringUtils.isNullOrEmptyAfterTrim("a"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a 1 word ("hello") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1Word() throws Exception
{
assertEquals("isNullOrEmptyAfterTrim - 1 words argument.", false, StringUtils.isNullOrEmptyAfterTrim("hello"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a 1 word with whitespace prefix (" hello") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1WordWithWhitespacePrefix() throws Exception
{
// Leading whitespace is ignored once a non-blank character remains.
assertEquals("isNullOrEmptyAfterTrim - 1 words with whitespace prefix argument.", false, StringUtils.isNullOrEmptyAfterTrim(" hello"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing a 1 word with whitespace suffix ("hello\t") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim1WordWithWhitespaceSuffix() throws Exception
{
assertEquals("isNullOrEmptyAfterTrim - 1 words with whitespace suffix argument.", false, StringUtils.isNullOrEmptyAfterTrim("hello\t"));
}

/**
 * Test StringUtils.isNullOrEmpyAfterTrim() by passing 2 words with whitespace embedded (" hello\tworld ") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNullOrEmptyAfterTrim2WordWithWhitespaceEnbedded() throws Exception
{
// Whitespace inside the text does not matter once non-blank characters remain.
assertEquals("isNullOrEmptyAfterTrim - 2 words with whitespace enbedded argument.", false, StringUtils.isNullOrEmptyAfterTrim(" hello\tworld "));
}


/**
 * Test StringUtils.isDigitString() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringNull() throws Exception
{
// A null string counts as a digit string, so isDigitString alone does not reject missing input.
assertTrue(StringUtils.isDigitString(null));
}

/**
 * Test StringUtils.isDigitString() by passing empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringEmpty() throws Exception
{
// An empty string has no non-digit character and is accepted.
assertTrue(StringUtils.isDigitString(""));
}

/**
 * Test StringUtils.isDigitString() by passing string of 1 space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitString1Space() throws Exception
{
// A space is not a digit, and the string is not trimmed before the check.
assertFalse(StringUtils.isDigitString(" "));
}

/**
 * Test StringUtils.isDigitString() by passing a string of 1 digit ("1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitString1Digit() throws Exception
{
assertTrue(StringUtils.isDigitString("1"));
}

/**
 * Test StringUtils.isDigitString() by passing a string of 1 or more digits ("1234567890").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringDigits() throws Exception
{
assertTrue(StringUtils.isDigitString("1234567890"));
}

/**
 * Test StringUtils.isDigitString() by passing a string of 1 alpha ("a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringAlpha() throws Exception
{
assertFalse(StringUtils.isDigitString("a"));
}

/**
 * Test StringUtils.isDigitString() by passing a string with digit first ("1a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitString1a() throws Exception
{
assertFalse(StringUtils.isDigitString("1a"));
}

/**
 * Test StringUtils.isDigitString() by passing a string with alpha first ("a1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringa1() throws Exception
{
assertFalse(StringUtils.isDigitString("a1"));
}

/**
 * Test StringUtils.isDigitString() by passing a string with digit first and last ("1a1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitString1a1() throws Exception
{
// Digits at both ends do not help when an inner character is not a digit; every character must be
// a digit.
assertFalse(StringUtils.isDigitString("1a1"));
}

/**
 * Test StringUtils.isDigitString() by passing a string with alpha first and last ("a1a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsDigitStringa1a() throws Exception
{
assertFalse(StringUtils.isDigitString("a1a"));
}


/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringNull() throws Exception
{
// Unlike isDigitString, null is rejected here.
assertFalse(StringUtils.isNotNullOrEmptyDigitString(null));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringEmpty() throws Exception
{
// At least one digit is required: "" is rejected here although isDigitString accepts it.
assertFalse(StringUtils.isNotNullOrEmptyDigitString(""));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing string of 1 space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitString1Space() throws Exception
{
// Whitespace alone is not a digit string here either.
assertFalse(StringUtils.isNotNullOrEmptyDigitString(" "));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string of 1 digit ("1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitString1Digit() throws Exception
{
assertTrue(StringUtils.isNotNullOrEmptyDigitString("1"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string of 1 or more digits ("1234567890").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringDigits() throws Exception
{
assertTrue(StringUtils.isNotNullOrEmptyDigitString("1234567890"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string of 1 alpha ("a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringAlpha() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmptyDigitString("a"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string with digit first ("1a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitString1a() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmptyDigitString("1a"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string with alpha first ("a1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringa1() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmptyDigitString("a1"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string with digit first and last ("1a1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitString1a1() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmptyDigitString("1a1"));
}

/**
 * Test StringUtils.isNotNullOrEmptyDigitString() by passing a string with alpha first and last ("a1a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testIsNotNullOrEmptyDigitStringa1a() throws Exception
{
assertFalse(StringUtils.isNotNullOrEmptyDigitString("a1a"));
}


/**
 * Test StringUtils.getInteger() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetIntegerNull() throws Exception
{
try {
    // Null is reported as SplkIllegalArgumentException, not NullPointerException.
    StringUtils.getInteger(null);
    // fail() sits inside the try so it runs only if getInteger returns normally. The
    // AssertionFailedError it throws is not a SplkIllegalArgumentException, so the catch below
    // does not swallow it.
    fail("StringUtils.getInteger(null) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}

/**
 * Test StringUtils.getInteger() by passing empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetIntegerEmpty() throws Exception
{
try {
    StringUtils.getInteger("");
    fail("StringUtils.getInteger(empty) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}

/**
 * Test StringUtils.getInteger() by passing a string of 1 space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetIntegerSpace() throws Exception
{
try {
    StringUtils.getInteger(" ");
    fail("StringUtils.getInteger(space) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}

/**
 * Test StringUtils.getInteger() by passing a string of 1 digit ("1").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetInteger1() throws Exception
{
// Integer.valueOf builds the expected boxed value, and assertEquals(Object, Object) compares it
// with equals.
assertEquals(Integer.valueOf(1), StringUtils.getInteger("1"));
}

/**
 * Test StringUtils.getInteger() by passing a string of 1 or more digits ("123").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetInteger123() throws Exception
{
assertEquals(Integer.valueOf(123), StringUtils.getInteger("123"));
}

/**
 * Test StringUtils.getInteger() by passing a string with 1 digit and 1 space ("1 ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetInteger1Space() throws Exception
{
try {
    // No trimming happens before parsing: "1 " is rejected instead of read as 1.
    StringUtils.getInteger("1 ");
    fail("StringUtils.getInteger(1 space) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}

/**
 * Test StringUtils.getInteger() by passing a string of 1 alpha ("a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetIntegerAlpha() throws Exception
{
try {
    StringUtils.getInteger("a");
    fail("StringUtils.getInteger(a) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}

/**
 * Test StringUtils.getInteger() by passing a string of digits exceeding (2^31 - 1) ("12345678901234567890").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetIntegerExceedMaxInt() throws Exception
{
try {
    // Twenty digits are far above 2147483647. Only SplkIllegalArgumentException is caught, so a
    // NumberFormatException escaping from parsing would count as an error, not a pass.
    StringUtils.getInteger("12345678901234567890");
    fail("StringUtils.getInteger(exceed max int) did not throw SplkIllegalArgumentException");
}
catch( SplkIllegalArgumentException ex ) { }
}


/**
 * Test StringUtils.concatenateStrings() by passing no String argument.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStringsNoArg() throws Exception
{
	// With no arguments varargs passes an empty array, and the result is "".
	assertEquals("", StringUtils.concatenateStrings());
}

/**
 * Test StringUtils.concatenateStrings() by passing a null String array.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings1Null() throws Exception
{
String[] s = null;
	// A variable of type String[] is passed as the varargs array itself, so the method receives a
	// null array and must return "" for it.
	assertEquals("", StringUtils.concatenateStrings(s));
}

/**
 * Test StringUtils.concatenateStrings() by passing 1 null String.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings1NullString() throws Exception
{
String o = null;
	// A single String variable is wrapped by varargs into a one-element array, and its null
	// element comes out as the text "null".
	assertEquals("null", StringUtils.concatenateStrings(o));
}

/**
 * Test StringUtils.concatenateStrings() by passing 1 empty String ("").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings1EmptyString() throws Exception
{
String o = "";
	assertEquals("", StringUtils.concatenateStrings(o));
}

/**
 * Test StringUtils.concatenateStrings() by passing 1 String of one space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings1SpaceString() throws Exception
{
String o = " ";
	assertEquals(" ", StringUtils.concatenateStrings(o));
}

/**
 * Test StringUtils.concatenateStrings() by passing 1 non-empty String ("a").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings1AlphaString() throws Exception
{
String o = "a";
	assertEquals("a", StringUtils.concatenateStrings(o));
}

/**
 * Test StringUtils.concatenateStrings() by passing 2 non-empty Strings ("a") and ("b").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testConcatenateStrings2Strings() throws Exception
{
	// Strings are joined with nothing between them: "a" and "b" give "ab".
	assertEquals("ab", StringUtils.concatenateStrings("a","b"));
}


/**
 * Test StringUtils.trim() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimNull() throws Exception
{
	// trim maps null to "" rather than returning null.
	assertEquals("", StringUtils.trim(null));
}

/**
 * Test StringUtils.trim() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimEmpty() throws Exception
{
	assertEquals("", StringUtils.trim(""));
}

/**
 * Test StringUtils.trim() by passing a string of 1 space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrim1Space() throws Exception
{
	assertEquals("", StringUtils.trim(" "));
}

/**
 * Test StringUtils.trim() by passing a string of of whitespace (" \t\n").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimSpaceTabNewline() throws Exception
{
	// Tab and newline are removed as well as spaces.
	assertEquals("", StringUtils.trim(" \t\n"));
}

/**
 * Test StringUtils.trim() by passing a 1 word ("abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimWord() throws Exception
{
	assertEquals("abc", StringUtils.trim("abc"));
}

/**
 * Test StringUtils.trim() by passing a 1 word with prefix whitespace (" abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimSpacePrefixWord() throws Exception
{
	assertEquals("abc", StringUtils.trim(" abc"));
}

/**
 * Test StringUtils.trim() by passing a 1 word with suffix whitespace ("abc ") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimSpaceSuffixWord() throws Exception
{
	assertEquals("abc", StringUtils.trim("abc "));
}

/**
 * Test StringUtils.trim() by passing a 1 word with prefix+suffix whitespace (" abc ") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimSpacePrefixSuffixWord() throws Exception
{
	assertEquals("abc", StringUtils.trim(" abc "));
}

/**
 * Test StringUtils.trim() by passing 2 words with whitespace embedded ("hi abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimSpaceEmbeddedIn2Word() throws Exception
{
	// Only the ends are trimmed; the inner space in "hi abc" stays.
	assertEquals("hi abc", StringUtils.trim("hi abc"));
}


/**
 * Test StringUtils.trimRight() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightNull() throws Exception
{
	// trimRight maps null to "" as trim does.
	assertEquals("", StringUtils.trimRight(null));
}

/**
 * Test StringUtils.trimRight() by passing an empty ("") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightEmpty() throws Exception
{
	assertEquals("", StringUtils.trimRight(""));
}

/**
 * Test StringUtils.trimRight() by passing a string of 1 space (" ").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRight1Space() throws Exception
{
	assertEquals("", StringUtils.trimRight(" "));
}

/**
 * Test StringUtils.trimRight() by passing a string of of whitespace (" \t\n").
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightSpaceTabNewline() throws Exception
{
	assertEquals("", StringUtils.trimRight(" \t\n"));
}

/**
 * Test StringUtils.trimRight() by passing a 1 word ("abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightWord() throws Exception
{
	assertEquals("abc", StringUtils.trimRight("abc"));
}

/**
 * Test StringUtils.trimRight() by passing a 1 word with prefix whitespace (" abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightSpacePrefixWord() throws Exception
{
	// trimRight keeps leading whitespace, so " abc" comes back unchanged.
	assertEquals(" abc", StringUtils.trimRight(" abc"));
}

/**
 * Test StringUtils.trimRight() by passing a 1 word with suffix whitespace ("abc ") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightSpaceSuffixWord() throws Exception
{
	assertEquals("abc", StringUtils.trimRight("abc "));
}

/**
 * Test StringUtils.trimRight() by passing a 1 word with prefix+suffix whitespace (" abc ") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightSpacePrefixSuffixWord() throws Exception
{
	// Only the trailing space goes: " abc " becomes " abc".
	assertEquals(" abc", StringUtils.trimRight(" abc "));
}

/**
 * Test StringUtils.trimRight() by passing 2 words with whitespace embedded ("hi abc") string.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testTrimRightSpaceEmbeddedIn2Word() throws Exception
{
	assertEquals("hi abc", StringUtils.trimRight("hi abc"));
}


/**
 * Test StringUtils.getLineSeparator() by passing a null buffer.
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorNull() throws Exception
{
	// A null buffer gives "" rather than null, so callers can compare the result without a null
	// check.
	assertEquals("", StringUtils.getLineSeparator(null));
}

/**
 * Test StringUtils.getLineSeparator() by passing a [0] buffer.
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparator0Size() throws Exception
{
byte[] buffer = new byte[0];
	assertEquals("", StringUtils.getLineSeparator(buffer));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 character ("a").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatora() throws Exception
{
byte[] buffer = new byte[1];
	// The char literal 'a' is a compile-time constant that fits in a byte, so it can be assigned
	// without a cast.
	buffer[0] = 'a';
	assertEquals("", StringUtils.getLineSeparator(buffer));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 or more word ("hello").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorWord() throws Exception
{
	// getBytes() with no argument uses the platform default charset. The text holds no CR or LF,
	// so the expected separator is the empty string.
	assertEquals("", StringUtils.getLineSeparator("hello".getBytes()));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 or more word terminated with CR ("hello\r").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorWordCR() throws Exception
{
	// The one-argument overload is handed UCS-2 bytes here, two per character, and must still find
	// the CR at the end of the text.
	assertEquals("\r", StringUtils.getLineSeparator("hello\r".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing a CRLF ("\r\n").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLF() throws Exception
{
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing a CR ("\r").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCR() throws Exception
{
	assertEquals("\r", StringUtils.getLineSeparator("\r".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing a LF ("\n").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorLF() throws Exception
{
	assertEquals("\n", StringUtils.getLineSeparator("\n".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing a CRLF followed by LF ("\r\n\n").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFThenLF() throws Exception
{
	// CR LF is taken as one separator, and the LF after it does not change the result; only the
	// first separator decides.
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n\n".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing CRLF followed by space followed by LF ("\r\n \n").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFSpaceThenLF() throws Exception
{
	// The first separator found decides, so whatever follows the leading CR LF is not examined.
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n \n".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing CR followed by space followed by LF ("\r \n").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRSpaceLF() throws Exception
{
	// The space after CR means CR is not followed directly by LF, so CR alone is reported and the
	// later LF is never considered.
	assertEquals("\r", StringUtils.getLineSeparator("\r \n".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing LF followed by CR ("\n\r").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorLFThenCR() throws Exception
{
	// LF followed by CR is not one separator; the first character found, LF, is reported alone.
	assertEquals("\n", StringUtils.getLineSeparator("\n\r".getBytes("ISO-10646-UCS-2")));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer containing CRLF followed by CR ("\r\n\r").
 * Use ASCII content type (default charset)
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFThenCR() throws Exception
{
	// A CR after the leading CR LF does not turn the answer into "\r"; the first separator wins.
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n\r".getBytes("ISO-10646-UCS-2")));
}


/**
 * Test StringUtils.getLineSeparator() by passing a null buffer.
 * Use default unicode content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorNullUnicodeCharset() throws Exception
{
	// A null buffer gives "" even when a charset is named.
	assertEquals("", StringUtils.getLineSeparator(null, "ISO-10646-UCS-2"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a [0] buffer with null charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparator0SizeNullCharset() throws Exception
{
byte[] buffer = new byte[0];
	// A null charset with an empty buffer returns "" rather than throwing.
	assertEquals("", StringUtils.getLineSeparator(buffer, null));
}

/**
 * Test StringUtils.getLineSeparator() by passing a [0] buffer.
 * Use default unicode content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparator0SizeUnicodeCharset() throws Exception
{
byte[] buffer = new byte[0];
	assertEquals("", StringUtils.getLineSeparator(buffer, "ISO-10646-UCS-2"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 character ("a").
 * Use default unicode content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatoraUnicodeCharset() throws Exception
{
byte[] buffer = new byte[1];
	// One byte is half of a two-byte UCS-2 character; the call must return "" rather than fail on
	// the odd length.
	buffer[0] = 'a';
	assertEquals("", StringUtils.getLineSeparator(buffer, "ISO-10646-UCS-2"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 character ("a") for UTF-8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatoraUtf8Charset() throws Exception
{
byte[] buffer = new byte[1];
	buffer[0] = 'a';
	// Under UTF-8 the single byte is a whole character with no separator, so the result is "".
	assertEquals("", StringUtils.getLineSeparator(buffer, "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 unicode strin ("hello").
 * Use default unicode content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorUnicodeWordUnicodeCharset() throws Exception
{
	assertEquals("", StringUtils.getLineSeparator("hello".getBytes("ISO-10646-UCS-2"), "ISO-10646-UCS-2"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a buffer of 1 UTF8 string ("hello").
 * Use default unicode content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorUtf8WordUnicodeCharset() throws Exception
{
	// UTF-8 bytes read as UCS-2 give different characters, none of them CR or LF, so no separator
	// is found.
	assertEquals("", StringUtils.getLineSeparator("hello".getBytes("UTF-8"), "ISO-10646-UCS-2"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer of 1 or more word terminated with CR ("hello\r").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorWordCRUtf8Charset() throws Exception
{
	assertEquals("\r", StringUtils.getLineSeparator("hello\r".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing a CRLF ("\r\n").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFUtf8Charset() throws Exception
{
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing a CR ("\r").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRUtf8Charset() throws Exception
{
	assertEquals("\r", StringUtils.getLineSeparator("\r".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing a LF ("\n").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorLFUtf8Charset() throws Exception
{
	assertEquals("\n", StringUtils.getLineSeparator("\n".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing a CRLF followed by LF ("\r\n\n").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFThenLFUtf8Charset() throws Exception
{
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n\n".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing CRLF followed by space followed by LF ("\r\n \n").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFSpaceThenLFUtf8Charset() throws Exception
{
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n \n".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing CR followed by space followed by LF ("\r \n").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRSpaceLFUtf8Charset() throws Exception
{
	// Same rule under UTF-8: CR not followed directly by LF is reported alone, and the LF after
	// the space is ignored.
	assertEquals("\r", StringUtils.getLineSeparator("\r \n".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing LF followed by CR ("\n\r").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorLFThenCRUtf8Charset() throws Exception
{
	// Under UTF-8 too, LF then CR gives "\n", not a two-character separator.
	assertEquals("\n", StringUtils.getLineSeparator("\n\r".getBytes("UTF-8"), "UTF-8"));
}

/**
 * Test StringUtils.getLineSeparator() by passing a UTF8 buffer containing CRLF followed by CR ("\r\n\r").
 * Use UTF8 content type.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLineSeparatorCRLFThenCRUtf8Charset() throws Exception
{
	assertEquals("\r\n", StringUtils.getLineSeparator("\r\n\r".getBytes("UTF-8"), "UTF-8"));
}


/**
 * Test StringUtils.getLines() by passing null.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesNull() throws Exception
{
// A null buffer gives an empty, non-null list, so callers can iterate without a null check.
List<String> lines = StringUtils.getLines(null);
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing an empty buffer (new byte[0]);
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLines0Size() throws Exception
{
byte[] buffer = new byte[0];
List<String> lines = StringUtils.getLines(buffer);
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing a buffer containing a "hello" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWord() throws Exception
{
List<String> lines = StringUtils.getLines("hello".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\n" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordLF() throws Exception
{
// A trailing separator does not add an empty last line: "hello\n" yields one line, not two.
List<String> lines = StringUtils.getLines("hello\n".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\nWorld" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordLFWord() throws Exception
{
List<String> lines = StringUtils.getLines("hello\nWorld".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCR() throws Exception
{
// CR alone also ends a line, and as the last character it adds no empty line.
List<String> lines = StringUtils.getLines("hello\r".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\rWorld" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRWord() throws Exception
{
List<String> lines = StringUtils.getLines("hello\rWorld".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\n" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLF() throws Exception
{
// CR LF counts as one separator, so no empty line appears between the CR and the LF.
List<String> lines = StringUtils.getLines("hello\r\n".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\nWorld" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLFWord() throws Exception
{
List<String> lines = StringUtils.getLines("hello\r\nWorld".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\nWorld\rhi" string;
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLFWordLFWordCRWord() throws Exception
{
// Different separators in one buffer are all honored: CR LF after "hello" and CR after "World"
// give three lines.
List<String> lines = StringUtils.getLines("hello\r\nWorld\rhi".getBytes("ISO-10646-UCS-2"));
	assertNotNull(lines);
	assertEquals(3, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
	assertEquals("hi",    lines.get(2));
}


/**
 * Test StringUtils.getLines() by passing null and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesNullUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines(null, "UTF-8");
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing a [0] buffer and null charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLines0SizeNull() throws Exception
{
// An empty buffer with a null charset also gives an empty list, the same as a null buffer.
byte[] buffer = new byte[0];
List<String> lines = StringUtils.getLines(buffer, null);
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing an empty buffer (new byte[0]) and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLines0SizeUtf8Charset() throws Exception
{
byte[] buffer = new byte[0];
List<String> lines = StringUtils.getLines(buffer, "UTF-8");
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello" string and null charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordNull() throws Exception
{
// An explicit null charset yields no lines even for a nonempty buffer. The one-argument getLines
// does split the same kind of text, so that overload does not behave like passing null here.
List<String> lines = StringUtils.getLines("hello".getBytes("UTF-8"), null);
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello" string and invalid charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordInvalidCharset() throws Exception
{
// An unknown charset name yields an empty list rather than an exception, so by the result alone
// this case looks the same as empty input.
List<String> lines = StringUtils.getLines("hello".getBytes("UTF-8"), "junk");
	assertNotNull(lines);
	assertEquals(0, lines.size());
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello" string and Unicode charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordUnicodeCharset() throws Exception
{
List<String> lines = StringUtils.getLines("hello".getBytes("UTF-8"), "ISO-10646-UCS-2");
	assertNotNull(lines);
	assertEquals(1, lines.size());
	// UTF-8 "hello" is five bytes, and read as two-byte units they cannot form the five characters
	// of "hello". The test only requires one line that differs from "hello", so any handling of
	// the odd trailing byte passes.
	assertTrue(!"hello".equals(lines.get(0)));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\n" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordLFUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\n".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\nWorld" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordLFWordUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\nWorld".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\r".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\rWorld" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRWordUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\rWorld".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\n" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLFUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\r\n".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(1, lines.size());
	assertEquals("hello", lines.get(0));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\nWorld" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLFWordUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\r\nWorld".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(2, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
}

/**
 * Test StringUtils.getLines() by passing a buffer containing "hello\r\nWorld\rhi" string and UTF8 charset.
 *
 * @exception Exception if an unexpected error occurs.
 */
public void testGetLinesUnicodeWordCRLFWordLFWordCRWordUtf8Charset() throws Exception
{
List<String> lines = StringUtils.getLines("hello\r\nWorld\rhi".getBytes("UTF-8"), "UTF-8");
	assertNotNull(lines);
	assertEquals(3, lines.size());
	assertEquals("hello", lines.get(0));
	assertEquals("World", lines.get(1));
	assertEquals("hi",    lines.get(2));
}

}
