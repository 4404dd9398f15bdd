/*
 * Uses JUnit 3 to check how ConfigurationElement normalizes and classifies its key, value and
 * comment strings. The assertions fix these rules: null becomes an empty string, keys are trimmed
 * at both ends, values only at the end, and comments are kept verbatim. In every case tested,
 * isKeyValue holds when the key is non-empty and isComment otherwise. All three strings are kept
 * when the element changes kind. Each test builds a fresh element, so nothing passes between tests
 * except the one-time environment setup.
 */
package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ConfigurationElementTest extends TestCase
{
	/**
	 * Runs once when the class loads, before any test method, whichever entry point starts the
	 * tests.
	 */
	static
	{
		SetupTestEnvironment.setup();
	}

	public ConfigurationElementTest(String name)
	{
		super(name);
	}

	/**
	 * Collects every public test-prefixed method by reflection, so a new test needs only that name
	 * prefix to be run.
	 */
	public static Test suite()
	{
		return new TestSuite(ConfigurationElementTest.class);
	}

	/**
	 * Runs the whole class through the text runner when it is launched directly.
	 */
	public static void main(String[] args)
	{
		TestRunner.run(ConfigurationElementTest.class);
		suite();
	}

	/**
	 * The default element and those built from a null or empty comment all come out the same:
	 * empty strings rather than nulls, and an empty comment rather than a key-value.
	 */
	public void testDefaultConstructor() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement();
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertTrue(elem.isEmpty());
	}

	public void testConstructorNullComment() throws Exception
	{
		// Null is normalized to an empty string, so getComment returns "" here, not null.
		ConfigurationElement elem = new ConfigurationElement(null);
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertTrue(elem.isEmpty());
	}

	public void testConstructorEmptyComment() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertTrue(elem.isEmpty());
	}

	public void testConstructorNotEmptyComment() throws Exception
	{
		// A non-empty comment makes the element non-empty while it is still a comment.
		ConfigurationElement elem = new ConfigurationElement("Hi World");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("Hi World", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyWhitespacePrefixEmbedSuffixComment() throws Exception
	{
		// Comments are stored verbatim; leading, embedded and trailing spaces, tabs, CR and LF all
		// survive.
		ConfigurationElement elem = new ConfigurationElement(" \t\r\nHi \t\r\nWorld \t\r\n");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals(" \t\r\nHi \t\r\nWorld \t\r\n", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNullKeyNotEmptyValue() throws Exception
	{
		// Passes only when the constructor throws SplkIllegalArgumentException, since fail is
		// reached only if it returns. The two-argument constructor demands a key, while setKey
		// accepts null, as later tests show.
		try
		{
			new ConfigurationElement(null, "Hi");
			fail("ConfigurationElement(null, not empty) did not throw SplkIllegalArgumentException");
		}
		catch (SplkIllegalArgumentException e)
		{
		}
	}

	public void testConstructorEmptyKeyNotEmptyValue() throws Exception
	{
		try
		{
			// An empty key is refused just like a null one.
			new ConfigurationElement("", "Hi");
			fail("ConfigurationElement(empty, not empty) did not throw SplkIllegalArgumentException");
		}
		catch (SplkIllegalArgumentException e)
		{
		}
	}

	public void testConstructorNotEmptyKeyNullValue() throws Exception
	{
		// A null value becomes an empty string and still leaves the element a key-value.
		ConfigurationElement elem = new ConfigurationElement("Hi", null);
		assertEquals("Hi", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyKeyEmptyValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "");
		assertEquals("Hi", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyKeyNotEmptyValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyWhitespaceSuffixKeyNotEmptyWhitespaceSuffixValue() throws Exception
	{
		// Trailing whitespace is stripped from both key and value, so "Hi \t\r\n" reads back as
		// "Hi".
		ConfigurationElement elem = new ConfigurationElement("Hi \t\r\n", "World \t\r\n");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyWhitespacePrefixKeyNotEmptyWhitespacePrefixValue() throws Exception
	{
		// Key and value differ here: the key loses its leading whitespace, but the value keeps it,
		// so " \t\r\nWorld" comes back unchanged.
		ConfigurationElement elem = new ConfigurationElement(" \t\r\nHi", " \t\r\nWorld");
		assertEquals("Hi", elem.getKey());
		assertEquals(" \t\r\nWorld", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testConstructorNotEmptyWhitespacePrefixSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValue() throws Exception
	{
		// Only the ends are trimmed. The whitespace between words stays, so the key keeps "Hi
		// \t\r\nYou" and the value loses only its trailing run.
		ConfigurationElement elem = new ConfigurationElement(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nWorld \t\r\nYou \t\r\n");
		assertEquals("Hi \t\r\nYou", elem.getKey());
		assertEquals(" \t\r\nWorld \t\r\nYou", elem.getValue());
		assertEquals("", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyNullKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		// A comment set on a key-value element is stored next to the key and value without
		// changing the element's kind.
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// Clearing the key through the setter does not throw. It turns the element into a comment
		// that shows the stored "junk", keeps the value "World", and leaves the element non-empty.
		elem.setKey(null);
		assertEquals("", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyEmptyKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// An empty key has the same effect as null, so the setter treats both alike.
		elem.setKey("");
		assertEquals("", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyNotEmptyKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// Replacing the key keeps both value and comment.
		elem.setKey("Hello");
		assertEquals("Hello", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyNotEmptyWhitespaceSuffixKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// setKey trims as the constructor does: the trailing run here, the leading run and both
		// ends in the next two tests.
		elem.setKey("Hello \t\r\n");
		assertEquals("Hello", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyNotEmptyWhitespacePrefixKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setKey(" \t\r\nHello");
		assertEquals("Hello", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetKeyNotEmptyWhitespacePrefixEmbedSuffixKey() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setKey(" \t\r\nHello \t\r\nYou \t\r\n");
		assertEquals("Hello \t\r\nYou", elem.getKey());
		assertEquals("World", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueNullValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// A null or empty value leaves the element a key-value, with the value read back as an
		// empty string.
		elem.setValue(null);
		assertEquals("Hi", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueEmptyValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setValue("");
		assertEquals("Hi", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueNotEmptyValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setValue("Hello");
		assertEquals("Hi", elem.getKey());
		assertEquals("Hello", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueNotEmptyWhitespaceSuffixValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setValue("Hello \t\r\n");
		assertEquals("Hi", elem.getKey());
		assertEquals("Hello", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueNotEmptyWhitespacePrefixValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		// setValue keeps leading whitespace as the constructor does and trims only the end.
		elem.setValue(" \t\r\nHello");
		assertEquals("Hi", elem.getKey());
		assertEquals(" \t\r\nHello", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetValueNotEmptyWhitespacePrefixEmbedSuffixValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi", "World");
		elem.setComment("junk");
		assertEquals("Hi", elem.getKey());
		assertEquals("World", elem.getValue());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());

		elem.setValue(" \t\r\nHello \t\r\nYou \t\r\n");
		assertEquals("Hi", elem.getKey());
		assertEquals(" \t\r\nHello \t\r\nYou", elem.getValue());
		assertEquals("junk", elem.getComment());
		assertTrue(elem.isKeyValue());
		assertFalse(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetCommentNullComment() throws Exception
	{
		// Starts from a comment-only element, so clearing the comment below makes it empty again.
		ConfigurationElement elem = new ConfigurationElement("Hi");
		assertEquals("Hi", elem.getComment());

		// setComment(null) stores an empty comment, the same result as the empty-string case that
		// follows.
		elem.setComment(null);
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertTrue(elem.isEmpty());
	}

	public void testSetCommentEmptyComment() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi");
		assertEquals("Hi", elem.getComment());

		elem.setComment("");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertTrue(elem.isEmpty());
	}

	public void testSetCommentNotEmptyComment() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi");
		assertEquals("Hi", elem.getComment());

		elem.setComment("World");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals("World", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testSetCommentNotEmptyWhitespacePrefixEmbedSuffixComment() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hi");
		assertEquals("Hi", elem.getComment());

		// Verbatim storage holds for setComment as well as for the constructor.
		elem.setComment(" \t\r\nWorld \t\r\nYou \t\r\n");
		assertEquals("", elem.getKey());
		assertEquals("", elem.getValue());
		assertEquals(" \t\r\nWorld \t\r\nYou \t\r\n", elem.getComment());
		assertFalse(elem.isKeyValue());
		assertTrue(elem.isComment());
		assertFalse(elem.isEmpty());
	}

	public void testToStringDefault() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement();
		// Fields appear in key, value, comment order, each in single quotes, with empty ones shown
		// as ''.
		assertEquals("ConfigurationElement{key='',value='',comment=''}", elem.toString());
	}

	public void testToStringWithContents() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("Hello", "World");
		elem.setComment("Hi");
		assertEquals("ConfigurationElement{key='Hello',value='World',comment='Hi'}", elem.toString());
	}

	/**
	 * The newInstance checks cover the default, comment-only, key-value and key-value-with-comment
	 * cases. Each expects a non-null result whose key, value and comment equal those of the
	 * source.
	 */
	public void testNewInstanceDefault() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement();
		ConfigurationElement newElem = elem.newInstance();
		assertTrue(null != newElem);
		assertEquals(elem.getKey(), newElem.getKey());
		assertEquals(elem.getValue(), newElem.getValue());
		assertEquals(elem.getComment(), newElem.getComment());
	}

	public void testNewInstanceComment() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("hello");
		ConfigurationElement newElem = elem.newInstance();
		assertTrue(null != newElem);
		assertEquals(elem.getKey(), newElem.getKey());
		assertEquals(elem.getValue(), newElem.getValue());
		assertEquals(elem.getComment(), newElem.getComment());
	}

	public void testNewInstanceKeyValue() throws Exception
	{
		ConfigurationElement elem = new ConfigurationElement("hello", "world");
		ConfigurationElement newElem = elem.newInstance();
		assertTrue(null != newElem);
		assertEquals(elem.getKey(), newElem.getKey());
		assertEquals(elem.getValue(), newElem.getValue());
		assertEquals(elem.getComment(), newElem.getComment());
	}

	public void testNewInstanceKeyValueComment() throws Exception
	{
		// The comment set on a key-value element is also expected on the new instance.
		ConfigurationElement elem = new ConfigurationElement("hello", "world");
		elem.setComment("test");
		ConfigurationElement newElem = elem.newInstance();
		assertTrue(null != newElem);
		assertEquals(elem.getKey(), newElem.getKey());
		assertEquals(elem.getValue(), newElem.getValue());
		assertEquals(elem.getComment(), newElem.getComment());
	}
}
