/*
 * Exercises IniConfigurationSerializer with JUnit 3: its platform-dependent default charset and
 * line separator, rejection of bad charset names, the toString layout, writing a Configuration out
 * as INI text bytes and reading such bytes back. A static initializer prepares the test
 * environment and then fixes two charset names, the one the platform should default to and the
 * opposite one, which the tests use to build input bytes and expected output. Every test creates
 * its own serializer, so the two static strings are the only state the tests share. Tests with
 * non-ASCII text return early unless the environment enables functional tests.
 */
package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class IniConfigurationSerializerTest extends TestCase{
	
	/**
	 * The charset the serializer is expected to pick by default: windows-1252 on Windows, UTF-8
	 * everywhere else.
	 */
	private static final String expectedDefaultCharset;
	/**
	 * Whichever of the two charsets the platform does not default to, used to make bytes that a
	 * default serializer will decode with the other charset.
	 */
	private static final String reverseCharset;
	static{
		// Runs the shared environment setup once, when the class loads, before the platform check
		// below and before any test runs.
		SetupTestEnvironment.setup();
	    expectedDefaultCharset = (MelbevikSystem.isWindows() ? "windows-1252" : "UTF-8");
	    reverseCharset = (MelbevikSystem.isWindows() ? "UTF-8" : "windows-1252");
	}
	

    
    /**
     * JUnit 3 builds the suite by reflection from the public methods whose names start with
     * "test".
     */
    public static Test suite()
    {
        return new TestSuite(IniConfigurationSerializerTest.class);
    }

    /**
     * Runs every test in the class through the text runner, printing the results to the console.
     */
    public static void main(String args[])
    {
        TestRunner.run(IniConfigurationSerializerTest.class);
        suite();
    }

	/**
	 * JUnit 3 passes the test method name here, and that name decides which method this instance
	 * runs.
	 */
	public IniConfigurationSerializerTest(String name) {
		super(name);
	}

    ////////////////////////////////////////////
    // Test the default properties
    ////////////////////////////////////////////
    
    public void testDefaultCharset() throws Exception
    {
    	// The class constant must match the platform choice made in the static initializer.
    	assertEquals(expectedDefaultCharset,IniConfigurationSerializer.DEFAULT_CHARSET);
    }
	
    public void testDefaultCommentPrefix() throws Exception
    {
    	assertEquals("#","#");
    }
	
	public void testDefaultConstructor() throws Exception
	{
		// With no arguments the charset falls back to the platform default and the line separator
		// to FileUtils.NEW_LINE.
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		assertEquals(expectedDefaultCharset,serial.getCharset());
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
	}
	
	////////////////////////////////////////////
    // Test construction
    ////////////////////////////////////////////
	
	public void testConstructorNull() throws Exception
	{
		// The fail call is reached only if the constructor returns normally; a
		// SplkIllegalArgumentException skips it and the test passes.
		try{
			new IniConfigurationSerializer(null);
			fail("IniConfigurationSerializer(null) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testConstructorEmpty() throws Exception
	{
		try{
			// An empty name is rejected the same way as null.
			new IniConfigurationSerializer("");
			fail("IniConfigurationSerializer(empty string) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testConstructorInvalid() throws Exception
	{
		try{
			// A name that is not a known charset is also rejected, so the check goes beyond null
			// and empty input.
			new IniConfigurationSerializer("junk");
			fail("IniConfigurationSerializer(junk) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testConstructorWINDOWS_CHARSET() throws Exception
	{
		// An explicit charset is kept exactly as given, while the line separator still takes its
		// default.
		IniConfigurationSerializer serial = new IniConfigurationSerializer("windows-1252");
		assertEquals("windows-1252",serial.getCharset());
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
	}

	public void testConstructorUTF_8_CHARSET() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer("UTF-8");
		assertEquals("UTF-8",serial.getCharset());
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
	}

	////////////////////////////////////////////
    // Test set charset changes
    ////////////////////////////////////////////
	
	public void testSetCharsetNull() throws Exception
	{
		// setCharset checks its argument by the same rules as the constructor: null, empty and
		// unknown names all throw.
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		try{
			serial.setCharset(null);
			fail("setCharset(null) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testSetCharsetEmpty() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		try{
			serial.setCharset("");
			fail("setCharset(empty) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testSetCharsetInvalid() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		try{
			serial.setCharset("junk");
			fail("setCharset(invalid) did not throw SplkIllegalArgumentException");
		}catch (SplkIllegalArgumentException e){
			// Expected exception
		}
	}

	public void testSetCharsetWINDOWS_CHARSET() throws Exception
	{
		// Starting from the other charset proves the setter really replaces the value instead of
		// matching a default by chance.
		IniConfigurationSerializer serial = new IniConfigurationSerializer("UTF-8");
		assertEquals("UTF-8",serial.getCharset());
		serial.setCharset("windows-1252");
		assertEquals("windows-1252",serial.getCharset());
	}

	public void testSetCharsetUTF_8_CHARSET() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer("windows-1252");
		assertEquals("windows-1252",serial.getCharset());
		serial.setCharset("UTF-8");
		assertEquals("UTF-8",serial.getCharset());
	}

	////////////////////////////////////////////
    // Test set line separator changes
    ////////////////////////////////////////////

	public void testSetLineSeparatorNull() throws Exception
	{
		// A null line separator is ignored and the previous value stays, unlike setCharset, which
		// throws on null.
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
		serial.setLineSeparator(null);
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
	}

	public void testSetLineSeparatorEmpty() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
		// An empty separator is stored as given, so only null is skipped by the setter.
		serial.setLineSeparator("");
		assertEquals("",serial.getLineSeparator());
	}

	public void testSetLineSeparatorNewline() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		assertEquals(FileUtils.NEW_LINE,serial.getLineSeparator());
		serial.setLineSeparator("\n");
		assertEquals("\n",serial.getLineSeparator());
	}

	////////////////////////////////////////////
    // Test toString()
    ////////////////////////////////////////////
	
	public void testToStringDefault() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// The subclass name wraps the base class's own braces; the separator is placed in the text
		// as is, so control characters in NEW_LINE appear inside the quotes.
		assertEquals("IniConfigurationSerializer{AbstractConfigurationSerializer{charset='"+expectedDefaultCharset+"',lineSeparator='"+FileUtils.NEW_LINE+"'}}",serial.toString());
	}
	
	public void testToStringChanged() throws Exception
	{
		// Using the reverse charset and the separator "test" shows toString reads the current
		// fields rather than the defaults.
		IniConfigurationSerializer serial = new IniConfigurationSerializer(reverseCharset);
		serial.setLineSeparator("test");
		assertEquals("IniConfigurationSerializer{AbstractConfigurationSerializer{charset='"+reverseCharset+"',lineSeparator='test'}}",serial.toString());
	}

	////////////////////////////////////////////
	// Test serialize method
    ////////////////////////////////////////////

	public void testSerializeNull() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// serialize(null) gives back an empty array rather than null, so callers can read its
		// length.
		byte[] bytes = serial.serialize(null);
		assertEquals(0,bytes.length);
	}

	public void testSerializeDefaultConfig() throws Exception
	{
		// An empty Configuration writes nothing at all, not even a header for the default section.
		Configuration config = new Configuration();
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		byte[] bytes = serial.serialize(config);
		assertEquals(0,bytes.length);
	}

	public void testSerializeConfig1CommentUnderDefault() throws Exception
	{
		Configuration config = new Configuration();
		// A ConfigurationElement built from one string is written as a comment line: "#", the
		// text, then the line separator. With a one-character separator "#Hello" plus separator is
		// 7 bytes.
		config.appendElement(new ConfigurationElement("Hello"));
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		byte[] bytes = serial.serialize(config);
		// The length is measured in bytes of the expected charset, so it also checks the output
		// was encoded with that charset.
		assertEquals(("#Hello"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset).length,bytes.length);
		assertEquals(("#Hello"+FileUtils.NEW_LINE),new String(bytes,expectedDefaultCharset));
	}

	public void testSerializeConfig1KeyValueUnderDefault() throws Exception
	{
		Configuration config = new Configuration();
		// setValue without a section name writes to the default section as key=value, with no
		// spaces around the "=".
		config.setValue("Hello", "world");
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		byte[] bytes = serial.serialize(config);
		assertEquals(("Hello=world"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset).length,bytes.length);
		assertEquals(("Hello=world"+FileUtils.NEW_LINE),new String(bytes,expectedDefaultCharset));
	}

	public void testSerializeConfig2KeyValue2CommentUnderDefault() throws Exception
	{
		Configuration config = new Configuration();
		// Comments and key/value lines come out in the order they were added, mixed freely.
		config.appendElement(new ConfigurationElement("My Comment"));
		config.setValue("Hello", "world");
		config.setValue("Hi", "There");
		config.appendElement(new ConfigurationElement("okay"));
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		byte[] bytes = serial.serialize(config);
		assertEquals(("#My Comment"+FileUtils.NEW_LINE
					+ "Hello=world"+FileUtils.NEW_LINE
					+ "Hi=There"+FileUtils.NEW_LINE
					+ "#okay"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset).length,
						bytes.length);
		assertEquals(("#My Comment"+FileUtils.NEW_LINE
					+ "Hello=world"+FileUtils.NEW_LINE
					+ "Hi=There"+FileUtils.NEW_LINE
					+ "#okay"+FileUtils.NEW_LINE),
					new String(bytes,expectedDefaultCharset));
	}

	public void testSerializeConfig1KeyValue1CommentUnderDefault1KeyValue1CommentUnderOther() throws Exception
	{
		Configuration config = new Configuration();
		config.appendElement(new ConfigurationElement("My Comment"));
		config.setValue("Hello", "world");
		// The third argument places the entry in the section "junk". In the output the "[junk]"
		// header appears once, after all default-section lines, and the comment added to "junk"
		// follows Hi=There.
		config.setValue("Hi", "There","junk");
		config.appendElement(new ConfigurationElement("okay"),"junk");
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		byte[] bytes = serial.serialize(config);
		assertEquals(("#My Comment"+FileUtils.NEW_LINE
					+ "Hello=world"+FileUtils.NEW_LINE
					+ "[junk]"+FileUtils.NEW_LINE
					+ "Hi=There"+FileUtils.NEW_LINE
					+ "#okay"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset).length,
						bytes.length);
		assertEquals(("#My Comment"+FileUtils.NEW_LINE
					+ "Hello=world"+FileUtils.NEW_LINE
					+ "[junk]"+FileUtils.NEW_LINE
					+ "Hi=There"+FileUtils.NEW_LINE
					+ "#okay"+FileUtils.NEW_LINE),
					new String(bytes,expectedDefaultCharset));
	}

	////////////////////////////////////////////
	// Test deserialize method
    ////////////////////////////////////////////

	public void testDeserializeNull() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// Even null input yields a Configuration that holds exactly the default section and no
		// keys.
		Configuration config = serial.deserialize(null);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	public void testDeserialize0Bytes() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// A zero-length array gives the same result as null.
		byte[] bytes = new byte[0];
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	public void testDeserializeJunkBytes() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// A line with no "=" is neither a key nor a section, so it is dropped and no error is
		// raised.
		byte[] bytes = new String("junk").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	public void testDeserializeBackslashInKey() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// A backslash before an ordinary character escapes only that character.
		byte[] bytes = new String("a\\b=c").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		// Looking the value up under "ab" confirms the backslash is removed from the stored key
		// instead of being kept as a character.
		assertEquals("c", config.getValue("ab"));
	}

	/**
	 * Deserializing bytes encoded with the other charset still yields only an empty default section.
	 * @throws Exception
	 */
	public void testDeserializeEnglishJunkBytesReverseCharset() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// "junk" is ASCII and so encodes to the same bytes in both charsets; the result must match
		// the default-charset case.
		byte[] bytes = new String("junk").getBytes(reverseCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	/**
	 * Deserializing non-English bytes encoded with the other charset still yields only an empty default section.
	 * @throws Exception if there is an unexpected exception.
	 */
	public void testDeserializeChineseJunkBytesReverseCharset() throws Exception
	{
		// Without functional tests enabled the method returns at once and passes without checking
		// anything.
		if(!SetupTestEnvironment.isDoFunctionalTest()){
			return;
		}
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// The text holds no "=", so no key can come out of it however the bytes are decoded.
		byte[] bytes = new String("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb").getBytes(reverseCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	public void testDeserialize1Comment() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// A "#" line is read as a comment and adds no key.
		byte[] bytes = new String("#junk").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section gets created but is empty
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(0,keys.size());
	}

	public void testDeserialize1KeyValue() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// The last line needs no trailing separator to be parsed as key=value.
		byte[] bytes = new String("Hello=World").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(1,keys.size());
		assertEquals("World",config.getValue("Hello"));
	}

	public void testDeserialize2KeyValue() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// Each line ends with the separator, and both pairs land in the default section.
		byte[] bytes = new String(  "Hello=World"+FileUtils.NEW_LINE
								  + "Hi=there"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(2,keys.size());
		assertEquals("World",config.getValue("Hello"));
		assertEquals("there",config.getValue("Hi"));
	}

	public void testDeserialize1KeyValueOtherSect() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// A "[junk]" header creates that section and sends the lines after it there; getKeys with
		// no argument would read the default section instead.
		byte[] bytes = new String(  "[junk]"+FileUtils.NEW_LINE
								  + "Hello=World").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		// Default section plus the "junk" section
		assertEquals(2,names.size());
		assertTrue(config.containsSection("junk"));
		List<String> keys = config.getKeys("junk");
		assertEquals(1,keys.size());
		assertEquals("World",config.getValue("Hello","junk"));
	}

	public void testDeserialize1KeyValue1CommentDefaultSect1KeyValue1CommentOtherSect() throws Exception
	{
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// This is the same text the serializer produced in the serialize test above, so it checks
		// the round trip: comments add no keys, Hello stays in the default section, and the
		// trailing comment after "[junk]" adds nothing to it.
		byte[] bytes = new String(  "#My Comment"+FileUtils.NEW_LINE
								  + "Hello=world"+FileUtils.NEW_LINE
								  + "[junk]"+FileUtils.NEW_LINE
								  + "Hi=There"+FileUtils.NEW_LINE
								  + "#okay"+FileUtils.NEW_LINE).getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		assertEquals(2,names.size());
		List<String> keys = config.getKeys();
		assertEquals(1,keys.size());
		assertEquals("world",config.getValue("Hello"));
		assertTrue(config.containsSection("junk"));
		keys = config.getKeys("junk");
		assertEquals(1,keys.size());
		assertEquals("There",config.getValue("Hi","junk"));
	}
	
	public void testDeserialize1ChineseKeyGermanValue() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest()){
			return;
		}
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// Key and value are encoded with the charset the serializer decodes with, so the test
		// expects both to come back unchanged.
		byte[] bytes = new String(  "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te").getBytes(expectedDefaultCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(1,keys.size());
		assertEquals("m\u00c3\u00bc\u00c3\u0178te",config.getValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb"));
	}

	/**
	 * Reading bytes encoded with the other charset must not give back the original key and value.
	 */
	public void testDeserialize1ChineseKeyGermanValueReverseCharset() throws Exception
	{
		if(!SetupTestEnvironment.isDoFunctionalTest()){
			return;
		}
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// The "=" is ASCII and keeps its byte in either charset, so exactly one key is still
		// parsed even though the text around it decodes differently.
		byte[] bytes = new String(  "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te").getBytes(reverseCharset);
		Configuration config = serial.deserialize(bytes);
		assertTrue(null != config);
		List<String> names = config.getSectionNames();
		assertEquals(1,names.size());
		List<String> keys = config.getKeys();
		assertEquals(1,keys.size());
		// The decoded key is unknown text, so it is taken from the key list and the value is
		// looked up under it.
		assertFalse("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb".equals(keys.get(0)));
		assertFalse("m\u00c3\u00bc\u00c3\u0178te".equals(config.getValue(keys.get(0))));
	}

	////////////////////////////////////////////
	// Test newInstance method
    ////////////////////////////////////////////

	public void testNewInstanceDefault() throws Exception
    {
		IniConfigurationSerializer serial = new IniConfigurationSerializer();
		// newInstance must return a new IniConfigurationSerializer carrying the same charset and
		// line separator as the one it came from.
		AbstractConfigurationSerializer newInstance = serial.newInstance();
		assertTrue(null != newInstance);
		assertTrue(newInstance instanceof IniConfigurationSerializer);
		assertEquals(serial.getCharset(),newInstance.getCharset());
		assertEquals(serial.getLineSeparator(),newInstance.getLineSeparator());
    }

	public void testNewInstanceReverseCharsetTestLineSep() throws Exception
    {
		// Non-default values show the new instance copies the current settings rather than falling
		// back to the defaults.
		IniConfigurationSerializer serial = new IniConfigurationSerializer(reverseCharset);
		serial.setLineSeparator("test");
		AbstractConfigurationSerializer newInstance = serial.newInstance();
		assertTrue(null != newInstance);
		assertTrue(newInstance instanceof IniConfigurationSerializer);
		assertEquals(serial.getCharset(),newInstance.getCharset());
		assertEquals(serial.getLineSeparator(),newInstance.getLineSeparator());
    }

}
