/*
 * Exercises ConfigurationSection as a store of comment and key/value ConfigurationElement objects,
 * covering naming, lookup, mutation, merging, visiting, clearing and copying. Each test builds a
 * fresh section, fills it with appendElement or setValue, and reads it back through getValue,
 * contains, getKeys, getValues and getSize. The tests pin down several rules. Names and lookup
 * keys lose surrounding whitespace, and absent keys read as an empty string. getSize counts
 * comment elements while getKeys and getValues skip them, and appending a key already present
 * replaces its value instead of adding a second element. A static initializer prepares the
 * environment once per class load, and a small recording visitor captures what visit hands out.
 */
package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit Test Class for ConfigurationSection.
 * @see ConfigurationSection
 */
public class ConfigurationSectionTest extends TestCase {
    
    /**
     * Runs once when the class is loaded, so the environment setup is done before JUnit constructs
     * or runs any test of this class, whether started from main or through suite.
     */
    static
    {
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite from every public void method whose name starts with test, found reflectively
     * on this class; JUnit 3 runners call this static method to discover the tests.
     */
    public static Test suite()
    {
        return new TestSuite(ConfigurationSectionTest.class);
    }
    
    /**
     * Runs all tests with the JUnit text runner when the class is launched directly; results are
     * printed to the console.
     */
    public static void main(String[] args)
    {
        TestRunner.run(ConfigurationSectionTest.class);
        ConfigurationSectionTest.suite();
    }
    
    /**
     * JUnit 3 creates one instance per test method and passes that method's name here, which
     * TestCase uses to choose the method to run.
     */
    public ConfigurationSectionTest(String name) {
        super(name);
    }
    
    public void testDefaultConstructor() throws Exception
    {

        // The no-argument constructor is expected to give an empty name, not null, and no
        // elements.
        ConfigurationSection sect = new ConfigurationSection();
        assertEquals("", sect.getName());
        assertEquals(0, sect.getSize());
    }
    
    public void testConstructorNullName() throws Exception
    {

        // A null name is normalized to the empty string, so getName gives "" here rather than
        // null.
        ConfigurationSection sect = new ConfigurationSection(null);
        assertEquals("", sect.getName());
        assertEquals(0, sect.getSize());
    }
    
    public void testConstructorEmptyName() throws Exception
    {

        // An empty name ends up identical to the null and default cases.
        ConfigurationSection sect = new ConfigurationSection("");
        assertEquals("", sect.getName());
        assertEquals(0, sect.getSize());
    }
    
    public void testConstructorNotEmptyName() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertEquals("Hi", sect.getName());
        assertEquals(0, sect.getSize());
    }

    public void testConstructorNotEmptyWhitespacePrefixEmbedSuffixName() throws Exception
    {

        // Leading and trailing spaces, tabs, CR and LF are stripped from the name, but the same
        // characters between words are kept: " \t\r\nHi \t\r\nWorld \t\r\n" becomes "Hi
        // \t\r\nWorld".
        ConfigurationSection sect = new ConfigurationSection(" \t\r\nHi \t\r\nWorld \t\r\n");
        assertEquals("Hi \t\r\nWorld", sect.getName());
        assertEquals(0, sect.getSize());
    }

    public void testGetValueNullKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // getValue reports a missing key as "" rather than null, and a null key is handled the
        // same way instead of throwing.
        assertEquals("", sect.getValue(null));

    }

    public void testGetValueEmptyKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertEquals("", sect.getValue(""));

    }

    public void testGetValueNotEmptyKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertEquals("", sect.getValue("World"));

    }

    public void testGetValueNotEmptyKey1Comment() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // An element built from one string is expected to act as a comment: its text "World" is
        // not treated as a key, so getValue still gives "".
        sect.appendElement(new ConfigurationElement("World"));
        assertEquals("", sect.getValue("World"));

    }

    public void testGetValueHelloKey1HelloKeyEmptyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", ""));
        // An existing key holding an empty value and a missing key both read as "", so only
        // contains can tell them apart, as the contains tests below show.
        assertEquals("", sect.getValue("Hello"));

    }

    public void testGetValueHelloKey1HelloKeyWorldValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        assertEquals("World", sect.getValue("Hello"));

    }

    public void testGetValueHelloKey1HelloKeyWorldValueElem1HeLLoKeyYouValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        // Appending an equal key replaces its value, as the append tests show, so the expected
        // "World" means "HeLLo" is kept as a different key; lookups here are case-sensitive.
        sect.appendElement(new ConfigurationElement("HeLLo", "You"));
        assertEquals("World", sect.getValue("Hello"));

    }

    public void testGetValueNotEmptyWhitespacePrefixEmbedSuffixKey1MatchKeyWorldValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello \t\r\nYou", "World"));
        // The lookup key is trimmed the same way as a name before matching, so " \t\r\nHello
        // \t\r\nYou \t\r\n" finds the stored key "Hello \t\r\nYou"; inner whitespace must still
        // match exactly.
        assertEquals("World", sect.getValue(" \t\r\nHello \t\r\nYou \t\r\n"));

    }

    public void testGetKeysNoElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // getKeys returns an empty list, not null, for a section with no elements.
        List<String> keys = sect.getKeys();
        assertTrue(null != keys);
        assertEquals(0, keys.size());

    }

    public void testGetKeys1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // A comment element contributes nothing to getKeys.
        sect.appendElement(new ConfigurationElement("World"));
        List<String> keys = sect.getKeys();
        assertTrue(null != keys);
        assertEquals(0, keys.size());

    }

    public void testGetKeys1KeyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        List<String> keys = sect.getKeys();
        // A single key/value element yields its key exactly once.
        assertTrue(null != keys);
        assertEquals(1, keys.size());
        assertEquals("John", keys.get(0));

    }

    public void testGetKeys1KeyValue1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        sect.appendElement(new ConfigurationElement("World"));
        List<String> keys = sect.getKeys();
        assertTrue(null != keys);
        assertEquals(1, keys.size());
        assertEquals("John", keys.get(0));

    }

    public void testGetKeys2KeyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        sect.appendElement(new ConfigurationElement("Jane", "Doe"));
        List<String> keys = sect.getKeys();
        assertTrue(null != keys);
        assertEquals(2, keys.size());
        // The order of getKeys is not relied on, so each expected key is searched for in both
        // positions and counted. A count of two together with a size of two means exactly these
        // keys came back.
        int count = 0;
        if ("John".equals(keys.get(0)) || "John".equals(keys.get(1)))
            count++;
        if ("Jane".equals(keys.get(0)) || "Jane".equals(keys.get(1)))
            count++;
        assertEquals(2, count);

    }

    public void testGetValuesNoElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // getValues mirrors getKeys: an empty list rather than null when nothing is stored.
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(0, values.size());

    }

    public void testGetValues1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("World"));
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(0, values.size());

    }

    public void testGetValues1KeyEmptyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // An empty value still counts as a value, so the list holds one "" entry.
        sect.appendElement(new ConfigurationElement("John", ""));
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(1, values.size());
        assertEquals("", values.get(0));

    }

    public void testGetValues1KeyNotEmptyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(1, values.size());
        assertEquals("Doe", values.get(0));

    }

    public void testGetValues1KeyValue1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        sect.appendElement(new ConfigurationElement("World"));

        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(1, values.size());
        assertEquals("Doe", values.get(0));

    }

    public void testGetValues2DiffKeySameValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        sect.appendElement(new ConfigurationElement("Jane", "Doe"));
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(2, values.size());
        // Equal values under different keys are not merged; both "Doe" entries come back.
        assertTrue("Doe".equals(values.get(0)) && "Doe".equals(values.get(1)));

    }

    public void testGetValues2DiffKeyDiffValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        sect.appendElement(new ConfigurationElement("Jane", "Moe"));
        List<String> values = sect.getValues();
        assertTrue(null != values);
        assertEquals(2, values.size());
        // As with getKeys, order is not assumed: each value is looked for in both slots and the
        // hits are counted.
        int count = 0;
        if ("Doe".equals(values.get(0)) || "Doe".equals(values.get(1)))
            count++;
        if ("Moe".equals(values.get(0)) || "Moe".equals(values.get(1)))
            count++;
        assertEquals(2, count);

    }

    public void testGetSizeNoElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertEquals(0, sect.getSize());
    }

    public void testGetSize1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // getSize counts every element, comments included, unlike getKeys and getValues; one
        // comment gives size 1 but no keys.
        sect.appendElement(new ConfigurationElement("World"));
        assertEquals(1, sect.getSize());

    }

    public void testGetSize1KeyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        assertEquals(1, sect.getSize());

    }

    public void testGetSize1KeyValue1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        sect.appendElement(new ConfigurationElement("World"));
        // One key/value element plus one comment gives a size of 2.
        assertEquals(2, sect.getSize());

    }

    public void testGetSize2KeyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        assertEquals(2, sect.getSize());

    }

    public void testContainsNullKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // contains(null) is expected to return false rather than throw.
        assertFalse(sect.contains(null));

    }

    public void testContainsEmptyKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertFalse(sect.contains(""));

    }

    public void testContainsNotEmptyKeyNoKeys() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertFalse(sect.contains("World"));

    }

    public void testContainsNotEmptyKey1Comment() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("World"));
        // The comment text "World" is not a key, so contains is false.
        assertFalse(sect.contains("World"));

    }

    public void testContainsHelloKey1HelloKeyEmptyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", ""));
        // Unlike getValue, contains tells a key holding "" apart from a missing key.
        assertTrue(sect.contains("Hello"));

    }

    public void testContainsHelloKey1HelloKeyWorldValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        assertTrue(sect.contains("Hello"));

    }

    public void testContainsExistWhitespaceEmbedKey1ExistWhitespaceEmbedKeyWhitespacePrefixEmbedValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // The stored key keeps its inner whitespace and is found by the identical string; the
        // value's whitespace plays no part in the match.
        sect.appendElement(new ConfigurationElement("Hello \t\r\nWorld", " \t\r\nHow \t\r\nare"));
        assertTrue(sect.contains("Hello \t\r\nWorld"));

    }

    public void testContainsHelloKey1HelloKeyWorldValueElem1HeLLoKeyYouValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        sect.appendElement(new ConfigurationElement("HeLLo", "You"));
        // contains still finds "Hello" with a "HeLLo" element present, consistent with the
        // case-sensitive getValue check above.
        assertTrue(sect.contains("Hello"));

    }

    public void testContainsNotEmptyWhitespacePrefixEmbedSuffixKey1MatchKeyWorldValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hello \t\r\nYou", "World"));
        // contains trims its argument before matching, so the padded key finds "Hello \t\r\nYou".
        assertTrue(sect.contains(" \t\r\nHello \t\r\nYou \t\r\n"));

    }

    public void testSetValueNullKeyNotEmptyValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // setValue must reject a null key with SplkIllegalArgumentException; fail runs only if the
        // call returns normally, and any other exception type ends the test as an error.
        try {
            sect.setValue(null, "Hi");
            fail("setValue(null, not empty) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }

    }

    public void testSetValueEmptyKeyNotEmptyValue() throws Exception
    {

        // An empty key is rejected the same way as null, so a key of "" cannot be created through
        // setValue.
        ConfigurationSection sect = new ConfigurationSection("Hi");
        try {
            sect.setValue("", "Hi");
            fail("setValue(empty, not empty) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }

    }

    public void testSetValueNotExistKeyNullValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // Setting a new key with a null value adds one element whose value then reads back as "".
        sect.setValue("Hi", null);
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("", sect.getValue("Hi"));

    }

    public void testSetValueNotExistKeyEmptyValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.setValue("Hi", "");
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        // Null and empty values read back the same way, so after setValue the two cases cannot be
        // told apart through getValue.
        assertEquals("", sect.getValue("Hi"));

    }

    public void testSetValueNotExistKeyNotEmptyValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.setValue("Hi", "World");
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("World", sect.getValue("Hi"));

    }

    public void testSetValueExistKeyNullValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // For an existing key, setValue overwrites in place: the size stays 1 and the null value
        // reads back as "".
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        sect.setValue("Hi", null);
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("", sect.getValue("Hi"));

    }

    public void testSetValueExistKeyEmptyValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        sect.setValue("Hi", "");
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("", sect.getValue("Hi"));

    }

    public void testSetValueExistKeyNotEmptyValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        sect.setValue("Hi", "You");
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("You", sect.getValue("Hi"));

    }

    public void testSetValueExistKeyNotEmptyValueHas2Elem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // With two elements present only the matching one changes and the size stays 2, so
        // setValue updates rather than appends when the key exists.
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        sect.appendElement(new ConfigurationElement("Hi2", "You2"));
        sect.setValue("Hi", "You");
        assertEquals(2, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("You", sect.getValue("Hi"));

    }

    public void testSetValueExistWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValue() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        // Worked case: the padded key compares as "Hi \t\r\nHow" both when appended and in
        // setValue, so setValue finds the element and the size stays 1. The value " \t\r\nAre
        // \t\r\nYou \t\r\n" keeps its leading whitespace but loses the trailing run, reading back
        // as " \t\r\nAre \t\r\nYou".
        sect.appendElement(new ConfigurationElement(" \t\r\nHi \t\r\nHow \t\r\n", "World"));
        sect.setValue(" \t\r\nHi \t\r\nHow \t\r\n", " \t\r\nAre \t\r\nYou \t\r\n");
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi \t\r\nHow"));
        assertEquals(" \t\r\nAre \t\r\nYou", sect.getValue("Hi \t\r\nHow"));

    }

    public void testToStringDefault() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        // toString shows only the name inside single quotes, not the elements; the default section
        // prints with empty quotes.
        assertEquals("ConfigurationSection{name=''}", sect.toString());

    }

    public void testToStringWithName() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection("Hi");
        assertEquals("ConfigurationSection{name='Hi'}", sect.toString());

    }

    public void testRemoveKeyValueNullKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        // removeKeyValue returns false rather than throwing for a null key, and likewise for an
        // empty or absent key below; true means an element was actually removed.
        assertFalse(sect.removeKeyValue(null));
    }

    public void testRemoveKeyValueEmptyKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        assertFalse(sect.removeKeyValue(""));

    }

    public void testRemoveKeyValueNotExistKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        assertFalse(sect.removeKeyValue("Hi"));

    }

    public void testRemoveKeyValueExistKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        assertEquals(1, sect.getSize());
        // A successful removal returns true and drops the size back to 0.
        assertTrue(sect.removeKeyValue("Hi"));
        assertEquals(0, sect.getSize());

    }

    public void testRemoveKeyValueExistKey2Elems() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi", "World"));
        sect.appendElement(new ConfigurationElement("Hello", "World"));
        assertEquals(2, sect.getSize());

        // Removing one key leaves the other element in place and still reachable.
        assertTrue(sect.removeKeyValue("Hi"));
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hello"));

    }

    public void testAppendElementNullElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationElement elem = null;
        // A null element is ignored: no exception is thrown and the size stays 0.
        sect.appendElement(elem);
        assertEquals(0, sect.getSize());

    }

    public void testAppendElementNotExistComment() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        // One comment raises the size to 1 while getKeys stays empty.
        sect.appendElement(new ConfigurationElement("Hi"));
        assertEquals(1, sect.getSize());
        List<String> keys = sect.getKeys();
        assertEquals(0, keys.size());

    }

    public void testAppendElementExistComment() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi"));
        assertEquals(1, sect.getSize());
        // Comments are not deduplicated: the same text appended twice yields two elements.
        sect.appendElement(new ConfigurationElement("Hi"));
        assertEquals(2, sect.getSize());
        List<String> keys = sect.getKeys();
        assertEquals(0, keys.size());

    }
    
    public void testAppendElementNotExistKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi", "there"));
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("there", sect.getValue("Hi"));

    }

    public void testAppendElementExistKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi", "there"));
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("there", sect.getValue("Hi"));

        // Appending an element whose key already exists replaces the stored value instead of
        // adding a second element, so the size stays 1 and the value becomes "You".
        sect.appendElement(new ConfigurationElement("Hi", "You"));
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("You", sect.getValue("Hi"));

    }

    public void testAppendElementExistKey2Elems() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi", "there"));
        assertEquals(1, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("there", sect.getValue("Hi"));
        
        sect.appendElement(new ConfigurationElement("Hello", "You"));
        assertEquals(2, sect.getSize());
        assertTrue(sect.contains("Hello"));
        assertEquals("You", sect.getValue("Hello"));

        // Replacement touches only the matching key: "Hi" becomes "Me", the size stays 2 and
        // "Hello" keeps "You".
        sect.appendElement(new ConfigurationElement("Hi", "Me"));
        assertEquals(2, sect.getSize());
        assertTrue(sect.contains("Hi"));
        assertEquals("Me", sect.getValue("Hi"));
        assertEquals("You", sect.getValue("Hello"));


    }

    public void testAppendElementsNullSect() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationSection other = null;
        // A null source section is ignored by appendElements, leaving the target empty.
        sect.appendElements(other);
        assertEquals(0, sect.getSize());

    }

    public void testAppendElementsEmptySect() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationSection other = new ConfigurationSection();
        sect.appendElements(other);
        assertEquals(0, sect.getSize());

    }

    public void testAppendElementsEmptySectThisHasElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("hi", "There"));
        assertEquals(1, sect.getSize());
        
        ConfigurationSection other = new ConfigurationSection();
        // Merging an empty section changes nothing in the target.
        sect.appendElements(other);
        assertEquals(1, sect.getSize());
        assertEquals("There", sect.getValue("hi"));

    }

    public void testAppendElements1KeyValueElemSectThisHas0Elem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        
        ConfigurationSection other = new ConfigurationSection();
        other.appendElement(new ConfigurationElement("hi", "There"));
        assertEquals(1, other.getSize());
        assertEquals(0, sect.getSize());
        
        sect.appendElements(other);
        assertEquals(1, sect.getSize());
        assertEquals("There", sect.getValue("hi"));
        // The source keeps its element after the merge, so appendElements reads from the other
        // section without emptying it.
        assertEquals(1, other.getSize());

    }

    public void testAppendElements1CommentElemSectThisHas0Elem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        
        ConfigurationSection other = new ConfigurationSection();
        other.appendElement(new ConfigurationElement("There"));
        assertEquals(1, other.getSize());
        assertEquals(0, sect.getSize());
        
        // Comment elements are copied across in a merge, though they add no keys.
        sect.appendElements(other);
        assertEquals(1, sect.getSize());
        List<String> keys = sect.getKeys();
        assertEquals(0, keys.size());

    }

    public void testAppendElements1CommentElemSectThisHas1DiffCommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hi"));
        
        ConfigurationSection other = new ConfigurationSection();
        other.appendElement(new ConfigurationElement("There"));
        assertEquals(1, other.getSize());
        assertEquals(1, sect.getSize());
        
        sect.appendElements(other);
        assertEquals(2, sect.getSize());
        List<String> keys = sect.getKeys();
        assertEquals(0, keys.size());

    }

    public void testAppendElements1CommentElemSectThisHas1SameCommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("There"));
        
        ConfigurationSection other = new ConfigurationSection();
        other.appendElement(new ConfigurationElement("There"));
        assertEquals(1, other.getSize());
        assertEquals(1, sect.getSize());
        
        sect.appendElements(other);
        // Merged comments follow the same rule as appended ones: an identical comment is added
        // again, giving size 2.
        assertEquals(2, sect.getSize());
        List<String> keys = sect.getKeys();
        assertEquals(0, keys.size());

    }

    public void testAppendElements2ElemSectThisHas2Elem1CommonKey() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("hi", "You"));
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        
        ConfigurationSection other = new ConfigurationSection();
        other.appendElement(new ConfigurationElement("hi", "There"));
        other.appendElement(new ConfigurationElement("How", "are"));
        assertEquals(2, other.getSize());
        assertEquals(2, sect.getSize());
        
        // Worked merge: target {hi=You, John=Doe} plus source {hi=There, How=are} gives three
        // elements. The shared key "hi" takes the source value "There", "John" is kept and "How"
        // is added.
        sect.appendElements(other);
        assertEquals(3, sect.getSize());
        assertEquals("There", sect.getValue("hi"));
        assertEquals("Doe", sect.getValue("John"));
        assertEquals("are", sect.getValue("How"));

    }

    /**
     * Test visitor that records every section and element it is handed, in call order, in public
     * lists so tests can count and inspect them. As an inner class it is created from within the
     * test methods.
     */
    class MyConfigurationVisitor implements IConfigurationVisitor {
        
        /**
         * Sections passed to visit(ConfigurationSection), in the order received.
         */
        public List<ConfigurationSection> sectVisited = new ArrayList<ConfigurationSection>();
        /**
         * Elements passed to visit(ConfigurationElement), in the order received; tests read these
         * back by index.
         */
        public List<ConfigurationElement> elemVisited = new ArrayList<ConfigurationElement>();
        
        public int getSectVisitedCount() {
            return this.sectVisited.size();
        }

        public int getElemVisitedCount() {
            return this.elemVisited.size();
        }

        /**
         * Only records the section; it never throws, even though the signature allows
         * SplkIllegalArgumentException.
         */
        public void visit(ConfigurationSection section) throws SplkIllegalArgumentException
        {
            this.sectVisited.add(section);
        }


        /**
         * The fully qualified parameter names the same ConfigurationElement type used unqualified
         * elsewhere in this package.
         */
        public void visit(com.melbevik.config.ConfigurationElement element)  throws SplkIllegalArgumentException
        {
            this.elemVisited.add(element);
        }

    }

    public void testVisitNullVisitor() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        
        try {
            // A null visitor must be rejected with SplkIllegalArgumentException rather than
            // ignored.
            sect.visit(null);
            fail("visit(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }

    }

    public void testVisitNoElem() throws Exception
    {

        MyConfigurationVisitor visitor = new MyConfigurationVisitor();
        ConfigurationSection sect = new ConfigurationSection();
        
        sect.visit(visitor);
        // With no elements the visitor receives nothing at all, not even the section itself.
        assertEquals(0, visitor.getSectVisitedCount());
        assertEquals(0, visitor.getElemVisitedCount());

    }

    public void testVisit1CommentElem() throws Exception
    {

        MyConfigurationVisitor visitor = new MyConfigurationVisitor();
        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationElement elem = new ConfigurationElement("Hello");
        
        sect.appendElement(elem);
        sect.visit(visitor);
        // A comment element is handed to the visitor too, while the section is never passed to it.
        // Its key, value and comment are compared field by field with the appended element;
        // JUnit's assertEquals treats two nulls as equal.
        assertEquals(0, visitor.getSectVisitedCount());
        assertEquals(1, visitor.getElemVisitedCount());
        
        ConfigurationElement elem2 = visitor.elemVisited.get(0);
        assertEquals(elem.getKey(),  elem2.getKey());
        assertEquals(elem.getValue(),  elem2.getValue());
        assertEquals(elem.getComment(),  elem2.getComment());

    }

    public void testVisit1KeyValueElem() throws Exception
    {

        MyConfigurationVisitor visitor = new MyConfigurationVisitor();
        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationElement elem = new ConfigurationElement("Hi", "There");
        
        sect.appendElement(elem);
        sect.visit(visitor);
        assertEquals(0, visitor.getSectVisitedCount());
        assertEquals(1, visitor.getElemVisitedCount());
        
        // Fields are compared rather than identity, so the test holds whether the visitor receives
        // the appended element itself or an equal one.
        ConfigurationElement elem2 = visitor.elemVisited.get(0);
        assertEquals(elem.getKey(),  elem2.getKey());
        assertEquals(elem.getValue(),  elem2.getValue());
        assertEquals(elem.getComment(),  elem2.getComment());

    }

    public void testVisit12Elem() throws Exception
    {

        MyConfigurationVisitor visitor = new MyConfigurationVisitor();
        ConfigurationSection sect = new ConfigurationSection();
        ConfigurationElement elem = new ConfigurationElement("Hi", "There");
        
        sect.appendElement(elem);
        ConfigurationElement elem3 = new ConfigurationElement("Hello");
        sect.appendElement(elem3);
        
        sect.visit(visitor);
        assertEquals(0, visitor.getSectVisitedCount());
        assertEquals(2, visitor.getElemVisitedCount());
        
        // Visit order is not assumed: the first visited element is identified by key "Hi", and the
        // other element is then expected in the second slot.
        ConfigurationElement elem2 = visitor.elemVisited.get(0);
        if (elem2.getKey().equals("Hi")) {
            assertEquals(elem.getKey(),  elem2.getKey());
            assertEquals(elem.getValue(),  elem2.getValue());
            assertEquals(elem.getComment(),  elem2.getComment());
            elem2 = visitor.elemVisited.get(1);
            assertEquals(elem3.getKey(),  elem2.getKey());
            assertEquals(elem3.getValue(),  elem2.getValue());
            assertEquals(elem3.getComment(),  elem2.getComment());
        }
        else {
            assertEquals(elem3.getKey(),  elem2.getKey());
            assertEquals(elem3.getValue(),  elem2.getValue());
            assertEquals(elem3.getComment(),  elem2.getComment());
            elem2 = visitor.elemVisited.get(1);
            assertEquals(elem.getKey(),  elem2.getKey());
            assertEquals(elem.getValue(),  elem2.getValue());
            assertEquals(elem.getComment(),  elem2.getComment());
            
            
        }

    }

    public void testClearNoElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        // Clearing an empty section is expected to succeed and leave the size at 0.
        sect.clear();
        assertEquals(0, sect.getSize());

    }

    public void testClear1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hello"));
        assertEquals(1, sect.getSize());
        
        sect.clear();
        assertEquals(0, sect.getSize());

    }

    public void testClear1KeyValueElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hello", "there"));
        assertEquals(1, sect.getSize());
        
        sect.clear();
        assertEquals(0, sect.getSize());

    }

    public void testClear2KeyValue1CommentElem() throws Exception
    {

        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("Hello", "there"));
        sect.appendElement(new ConfigurationElement("Hi"));
        sect.appendElement(new ConfigurationElement("John", "Doe"));
        assertEquals(3, sect.getSize());
        
        // clear removes comments and key/value elements alike: three elements drop to zero.
        sect.clear();
        assertEquals(0, sect.getSize());

    }

    public void testNewInstanceDefault() throws Exception
    {
        ConfigurationSection sect = new ConfigurationSection();
        // newInstance is expected to return a non-null section with the same name and size; here
        // an empty name and no elements carry over.
        ConfigurationSection newSect = sect.newInstance();
        assertTrue(null != newSect);
        assertEquals(sect.getName(), newSect.getName());
        assertEquals(sect.getSize(), newSect.getSize());
        
    }

    public void testNewInstance1Comment() throws Exception
    {
        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("hello"));
        ConfigurationSection newSect = sect.newInstance();
        assertTrue(null != newSect);
        assertEquals(sect.getName(), newSect.getName());
        assertEquals(sect.getSize(), newSect.getSize());
        // The copied comment counts toward the size but, as in the original, yields no keys.
        List<String> keys = newSect.getKeys();
        assertEquals(0, keys.size());
        
    }

    public void testNewInstance1KeyValue() throws Exception
    {
        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("hello", "world"));
        ConfigurationSection newSect = sect.newInstance();
        assertTrue(null != newSect);
        assertEquals(sect.getName(), newSect.getName());
        assertEquals(sect.getSize(), newSect.getSize());
        List<String> keys = newSect.getKeys();
        assertEquals(1, keys.size());
        // Key/value content carries over, not just the count: "hello" reads back "world" in the
        // copy.
        assertEquals("world", newSect.getValue("hello"));
        
    }

    public void testNewInstance2KeyValue() throws Exception
    {
        ConfigurationSection sect = new ConfigurationSection();
        sect.appendElement(new ConfigurationElement("key1", "val1"));
        sect.appendElement(new ConfigurationElement("key2", "val2"));
        ConfigurationSection newSect = sect.newInstance();
        assertTrue(null != newSect);
        assertEquals(sect.getName(), newSect.getName());
        assertEquals(sect.getSize(), newSect.getSize());

        // Both keys and both values must come across; every check reads from newSect, so the copy
        // alone must hold them.
        List<String> keys = newSect.getKeys();
        assertEquals(2, keys.size());
        assertEquals("val1", newSect.getValue("key1"));
        assertEquals("val2", newSect.getValue("key2"));
        
    }

}
