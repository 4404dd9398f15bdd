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
 * JUnit TestCase of Configuration class.
 */
public class ConfigurationTest extends TestCase
{
	 /**
	  * Runs once when the class is loaded, so SetupTestEnvironment.setup() completes before any
	  * test method.
	  */
	 static
	 {
		  SetupTestEnvironment.setup();
	 }
	 
	 /**
	  * Main entry of unit test.  
	  * @param args - args
	  */
	 public static void main(String[] args) 
    { 
		 // Runs every test of this class through the JUnit text runner, which prints results to
		 // the console.
		 TestRunner.run(ConfigurationTest.class);
        ConfigurationTest.suite();
    }

	 /** 
	  * Returns a test suite of this test class.
	  * @return test suite of this test class.
	  */
    public static Test suite() 
	{
		// JUnit 3 builds the suite from every public method whose name starts with "test".
		return new TestSuite(ConfigurationTest.class);
    }
    
    /**
     * Constructor
     * @param name - name of test case
     */
    public ConfigurationTest(String name) 
    {
        // JUnit 3 uses this name to pick the test method to run.
        super(name);
    }
    
    /**
     * Test default section.
     * @throws Exception
     */
    public void testDefaultSection() throws Exception
    {
        assertEquals("", "");
    }
    
    /**
     * Test default constructor.
     *
     */
    public void testDefaultConstructor() throws Exception
    {
        Configuration config = new Configuration();
        List<String> names = config.getSectionNames();
        // A new configuration holds exactly one section, the default one named "".
        assertEquals(1, names.size());
        assertEquals("", names.get(0));
    }
    
    /**
     * Test toString().
     *
     */
    public void testToString() throws Exception
    {
        Configuration config = new Configuration();
        // A configuration with only an empty default section prints as "Configuration{}".
        assertEquals("Configuration{}", config.toString());
    }
    
    /**
     * Test getValue(null).
     * @throws Exception
     */
    public void testGetValueNullKey() throws Exception
    {
        Configuration config = new Configuration();
        // getValue does not return null for missing data. A null, empty or unknown key all read as
        // "".
        assertEquals("", config.getValue(null));
    }
    
    /**
     * Test getValue(empty).
     * @throws Exception
     */
    public void testGetValueEmptyKey() throws Exception
    {
        Configuration config = new Configuration();
        assertEquals("", config.getValue(""));
    }
    
    /**
     * Test getValue(not exist).
     * @throws Exception
     */
    public void testGetValueNotExistKey() throws Exception
    {
        Configuration config = new Configuration();
        assertEquals("", config.getValue("Hi"));
    }
    
    /**
     * Test getValue(exist).
     * @throws Exception
     */
    public void testGetValueExistKey() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        assertEquals("There", config.getValue("Hi"));
    }
    
    /**
     * Test getValue("whitespace or prefix embed suffix") where element key is "whitespace or prefix embed suffix".
     * @throws Exception
     */
    public void testGetValueExistWhitespacePrefixEmbedSuffixKey() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi \t\r\nYou", "There");
        // The lookup key is trimmed at the ends, so the padded form finds the stored key.
        assertEquals("There", config.getValue(" \t\r\nHi \t\r\nYou \t\r\n"));  // white space and prefix embed suffix
    }
    
    /**
     * Test getValue() - key exists in default and other section.
     */
    public void testGetValueExistKeyInDefaultAndOtherSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        config.setValue("Hi", "you", "test");
        // Without a section name the default section is read, even when another section holds the
        // same key.
        assertEquals("There", config.getValue("Hi"));
    }


    /**
     * Test getValue(null, not empty).
     * @throws Exception
     */
    public void testGetValueNullKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertEquals("", config.getValue(null, "junk"));       
    }
    
    /**
     * Test getValue(empty, not empty).
     * @throws Exception
     */
    public void testGetValueEmptyKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertEquals("", config.getValue("", "junk"));
    }
    
    /**
     * Test getValue(not exist, not empty).
     * @throws Exception
     */
    public void testGetValueNotExistKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertEquals("", config.getValue("Hi", "junk"));

    }
    
    /**
     * Test getValue(exist, not empty).
     * @throws Exception
     */
    public void testGetValueExistKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "junk");
        // setValue with an unknown section name creates the section.
        assertEquals("There", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test getValue(exist, null).
     * @throws Exception
     */
    public void testGetValueExistKeyNullSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        // A null section name reads the default section.
        assertEquals("There", config.getValue("Hi", null));
    }
    
    /**
     * Test getValue(exist, empty).
     * @throws Exception
     */
    public void testGetValueExistKeyEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        // "" also names the default section.
        assertEquals("There", config.getValue("Hi", ""));
    }
    
    /**
     * Test getValue(exist, not exist).
     * @throws Exception
     */
    public void testGetValueExistKeyNotExistSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        // A named section never falls back to the default one. A key held only by the default
        // section reads as "" through any other section name.
        assertEquals("", config.getValue("Hi", "you"));
    }
    
    /**
     * Test getValue("whitespace or prefix embed suffix", "whitespace or prefix embed suffix") - 
     *  where element key is "whitespace or prefix embed suffix" and section key is "whitespace or prefix embed suffix".
     */
    public void testGetValueExistWhitespacePrefixEmbedSuffixKeyWhitespacePrefixEmbedSuffixSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi \t\r\nYou", "There", "junk \t\r\ntoo");
        // Key and section name are both trimmed at the ends before lookup, with inner whitespace
        // kept.
        assertEquals("There", config.getValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\njunk \t\r\ntoo \t\r\n"));  // white space and prefix embed suffix
    }
    
    /**
     * Test getValue() - key exists in default and other section.
     */
    public void testGetValueExistKeyEmptySectInDefaultAndOtherSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        config.setValue("Hi", "you", "junk");
        assertEquals("There", config.getValue("Hi", ""));
    }
    
    /**
     * Test getValue() - key exists in default and other section.
     */
    public void testGetValueExistKeyNotEmptySectInDefaultAndOtherSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        config.setValue("Hi", "you", "junk");
        // Naming the section selects its own value over the default section's value for the same
        // key.
        assertEquals("you", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test getSectNames() - default section only.
     * @throws Exception
     */
    public void testGetSectionNamesDefSect() throws Exception
    {
        Configuration config = new Configuration();
        List<String> sects = config.getSectionNames();
        assertEquals(1, sects.size());
        assertEquals("", sects.get(0));
    }

    /**
     * Test getSectNames() - default section and 1 other section.
     * @throws Exception
     */
    public void testGetSectionNamesDefSect1OtherSect() throws Exception
    {
        Configuration config = new Configuration();
        config.addSection(new ConfigurationSection("hi"));
        List<String> sects = config.getSectionNames();
        assertEquals(2, sects.size());
        // Section name order is not assumed, so membership is checked instead of position.
        assertTrue(sects.contains(""));
        assertTrue(sects.contains("hi"));
    }

    /**
     * Test getSectNames() - default section and 2 other section.
     * @throws Exception
     */
    public void testGetSectionNamesDefSect2OtherSect() throws Exception
    {
        Configuration config = new Configuration();
        config.addSection(new ConfigurationSection("hi"));
        config.addSection(new ConfigurationSection("thEre"));
        List<String> sects = config.getSectionNames();
        assertEquals(3, sects.size());
        assertTrue(sects.contains(""));
        assertTrue(sects.contains("hi"));
        assertTrue(sects.contains("thEre"));
    }
    
    /**
     * Test setValue(null, not empty).
     * @throws Exception
     */
    public void testSetValueNullKeyNotEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        try {
            config.setValue(null, "Hi");
            // A null or empty key is rejected with SplkIllegalArgumentException, not ignored.
            // Reaching fail means nothing was thrown.
            fail("setValue(null, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // success
        }
    }
    
    /**
     * Test setValue(empty, not empty).
     * @throws Exception
     */
    public void testSetValueEmptyKeyNotEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        try {
            config.setValue("", "Hi");
            fail("setValue(empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // success
        }
    }
    
    /**
     * Test setValue(not empty, null).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNullValue() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", null);
        assertTrue(config.containsKey("Hi"));
        // A null value is stored as a present key whose value reads back as "". Only containsKey
        // tells it apart from a missing key.
        assertEquals("", config.getValue("Hi"));
    }
    
    /**
     * Test setValue(not empty, empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "");
        assertTrue(config.containsKey("Hi"));
        assertEquals("", config.getValue("Hi"));
    }
    
    /**
     * Test setValue(not empty, not empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNotEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        assertTrue(config.containsKey("Hi"));
        assertEquals("There", config.getValue("Hi"));
    }
    
    /**
     * Test setValue("whitespace or prefix embed suffix", "whitespace or prefix embed suffix") - 
     *  where element key is "whitespace or prefix embed suffix" and element value is "whitespace or prefix embed suffix".
     */
    public void testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValue() throws Exception
    {
        Configuration config = new Configuration();
        // check white space and prefix embedded suffix
        config.setValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nThere \t\r\nFor \t\r\n");
        // The key is trimmed at both ends but keeps the whitespace between words, so the padded
        // key is found as "Hi \t\r\nYou".
        assertTrue(config.containsKey("Hi \t\r\nYou"));
        // Values keep their leading whitespace but lose trailing whitespace, while keys are
        // trimmed at both ends. " \t\r\nThere \t\r\nFor \t\r\n" is stored as " \t\r\nThere
        // \t\r\nFor".
        assertEquals(" \t\r\nThere \t\r\nFor", config.getValue("Hi \t\r\nYou"));
    }
    
    /**
     * Test setValue(exist, not empty).
     * @throws Exception
     */
    public void testSetValueExistKeyNotEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There");
        // A second setValue for the same key overwrites the first; no duplicate key is kept.
        config.setValue("Hi", "You");
        assertTrue(config.containsKey("Hi"));
        assertEquals("You", config.getValue("Hi"));
    }
    
   /**
     * Test setValue(exist, not empty) key exists in different section.
     * @throws Exception
     */
    public void testSetValueExistDiffSectKeyNotEmptyValue() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "junk");
        // Writing the default section leaves the same key in "junk" unchanged, and each section
        // answers with its own value.
        config.setValue("Hi", "You");
        assertTrue(config.containsKey("Hi"));
        assertEquals("You", config.getValue("Hi"));
        assertEquals("There", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test setValue(null, not empty, not empty).
     * @throws Exception
     */
    public void testSetValueNullKeyNotEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        try {
            // The key rule holds whatever section is named.
            config.setValue(null, "Hi", "junk");
            fail("setValue(null, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // success
        }
    }
    
    /**
     * Test setValue(empty, not empty, not empty).
     * @throws Exception
     */
    public void testSetValueEmptyKeyNotEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        try {
            config.setValue("", "Hi", "junk");
            fail("setValue(empty, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // success
        }
    }
    
    /**
     * Test setValue(not empty, null, not empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNullValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", null, "junk");
        assertTrue(config.containsKey("Hi", "junk"));
        assertEquals("", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test setValue(not empty, empty, not empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "", "junk");
        // An empty value in a named section behaves like null. The key exists and reads as "".
        assertTrue(config.containsKey("Hi", "junk"));
        assertEquals("", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test setValue(not empty, not empty, not empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNotEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "junk");
        assertTrue(config.containsKey("Hi", "junk"));
        assertEquals("There", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test setValue(not empty, not empty, null).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNotEmptyValueNullSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", null);
        // A null section name writes to the default section, so the key is found without a section
        // name.
        assertTrue(config.containsKey("Hi"));
        assertEquals("There", config.getValue("Hi"));
    }
    
    /**
     * Test setValue(not empty, not empty, empty).
     * @throws Exception
     */
    public void testSetValueNotEmptyKeyNotEmptyValueEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "");
        assertTrue(config.containsKey("Hi"));
        assertEquals("There", config.getValue("Hi"));
    }
    
    /**
     * Test setValue("whitespace or prefix embed suffix", "whitespace or prefix embed suffix", "whitespace or prefix embed suffix") - 
     *  where element key is "whitespace or prefix embed suffix", element value is "whitespace or prefix embed suffix" and section key is "whitespace or prefix embed suffix".
     */
    public void testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValueNotEmptyWhitespacePrefixEmbedSuffixSect() throws Exception
    {
        Configuration config = new Configuration();
        // check white space and prefix embedded suffix
        config.setValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nThere \t\r\nFor \t\r\n", " \t\r\njunk \t\r\ntoo \t\r\n");
        assertTrue(config.containsKey("Hi \t\r\nYou", "junk \t\r\ntoo"));
        // The same rules apply with a named section. Key and section name are trimmed at both
        // ends, the value only at its end.
        assertEquals(" \t\r\nThere \t\r\nFor", config.getValue("Hi \t\r\nYou", "junk \t\r\ntoo"));
    }
   
    /**
     * Test setValue(exist, not empty, not empty) key exists in the same section.
     * @throws Exception
     */
    public void testSetValueExistKeyNotEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "junk");
        config.setValue("Hi", "You", "junk");
        assertTrue(config.containsKey("Hi", "junk"));
        assertEquals("You", config.getValue("Hi", "junk"));
    }

    /**
     * Test setValue(exist, not empty, not empty) key exists in different section.
     * @throws Exception
     */
    public void testSetValueExistDiffSectKeyNotEmptyValueNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("Hi", "There", "junk");
        // Writing to "junk2" creates a separate entry, and "junk" keeps its own value.
        config.setValue("Hi", "You", "junk2");
        assertTrue(config.containsKey("Hi", "junk2"));
        assertEquals("You", config.getValue("Hi", "junk2"));
        assertEquals("There", config.getValue("Hi", "junk"));
    }
    
    /**
     * Test containsKey(null).
     * @throws Exception
     */
    public void testContainsKeyNullKey() throws Exception
    {
        Configuration config = new Configuration();
        // Null and empty keys are reported as absent, never rejected.
        assertFalse(config.containsKey(null));
    }
    
    /**
     * Test containsKey(empty).
     * @throws Exception
     */
    public void testContainsKeyEmptyKey() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsKey(""));
    }
    
    /**
     * Test containsKey(not exist).
     * @throws Exception
     */
    public void testContainsKeyNotExistKey() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsKey("hi"));
    }
    
    /**
     * Test containsKey(exist).
     * @throws Exception
     */
    public void testContainsKeyExistKey() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there");
        assertTrue(config.containsKey("hi"));
    }
    
    /**
     * Test containsKey(not empty) in different section.
     * @throws Exception
     */
    public void testContainsKeyNotEmptyKeyInDiffSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there", "junk");
        // Calls without a section name see only the default section, so a key stored under "junk"
        // is not found.
        assertFalse(config.containsKey("hi"));
    }
    
    /**
     * Test containsKey(whitespace or embedded prefix white space or suffix).
     * @throws Exception
     */
    public void testContainsKeyExistWhitespacePrefixEmbedSuffixKey() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue(" \t\r\nJohn \t\r\nDoe \t\r\n", "there");
        assertTrue(config.containsKey("John \t\r\nDoe"));
    }

    /**
     * Test containsKey(null, not empty).
     * @throws Exception
     */
    public void testContainsKeyNullKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsKey(null, "junk"));
    }
    
    /**
     * Test containsKey(empty, not empty).
     * @throws Exception
     */
    public void testContainsKeyEmptyKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsKey("", "junk"));
    }
    
    /**
     * Test containsKey(not exist). not empty section
     * @throws Exception
     */
    public void testContainsKeyNotExistKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsKey("hi", "junk"));
    }
    
    /**
     * Test containsKey(exist) in the same section.
     * @throws Exception
     */
    public void testContainsKeyExistKeyNotEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there", "junk");
        assertTrue(config.containsKey("hi", "junk"));
    }
    
    /**
     * Test containsKey(exist in default section).
     * @throws Exception
     */
    public void testContainsKeyExistKeyNullSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there");
        assertTrue(config.containsKey("hi", null));
    }
    
    /**
     * Test containsKey(exist in default section).
     * @throws Exception
     */
    public void testContainsKeyExistKeyEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there");
        assertTrue(config.containsKey("hi", ""));
    }
    
    /**
     * Test containsKey(not empty, not empty) in the different section.
     * @throws Exception
     */
    public void testContainsKeyNotEmptyKeyNotEmptySectInDiffSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue("hi", "there", "test");
        assertFalse(config.containsKey("hi", "junk"));
    }
    
    /**
     * Test containsKey(whitespace or embedded prefix white space or suffix, whitespace or embedded prefix white space or suffix).
     * @throws Exception
     */
    public void testContainsKeyExistWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixSect() throws Exception
    {
        Configuration config = new Configuration();
        config.setValue(" \t\r\nJohn \t\r\nDoe \t\r\n", "there", "junk \t\r\ntoo");
        // Section names are trimmed in containsKey, so padding around "junk \t\r\ntoo" still
        // matches.
        assertTrue(config.containsKey("John \t\r\nDoe", " \t\r\njunk \t\r\ntoo \t\r\n"));
    }
    
    /**
     * Test containsSection(null).
     * @throws Exception
     */
    public void testContainsSectionNullSect() throws Exception
    {
        Configuration config = new Configuration();
        // Null and "" both name the default section, which always exists, so both report true on a
        // fresh configuration.
        assertTrue(config.containsSection(null));
    }

    /**
     * Test containsSection(empty).
     * @throws Exception
     */
    public void testContainsSectionEmptySect() throws Exception
    {
        Configuration config = new Configuration();
        assertTrue(config.containsSection(""));
    }

    /**
     * Test containsSection(not exist).
     * @throws Exception
     */
    public void testContainsSectionNotExistSect() throws Exception
    {
        Configuration config = new Configuration();
        assertFalse(config.containsSection("junk"));
    }


    /**
     * Test containsSection(exist).
     * @throws Exception
     */
    public void testContainsSectionExistSect() throws Exception
    {
        Configuration config = new Configuration();
        config.addSection(new ConfigurationSection("Hi"));
        assertTrue(config.containsSection("Hi"));
     }

    /**
     * Test containsSection(whitespace or embedded prefix white space or suffix).
     * @throws Exception
     */
    public void testContainsSectionExistWhitespacePrefixEmbedSuffixSect() throws Exception
    {
        Configuration config = new Configuration();
        config.addSection(new ConfigurationSection("Hi \t\r\nThere"));
        // Section names are trimmed when a section is looked up.
        assertTrue(config.containsSection(" \t\r\nHi \t\r\nThere \t\r\n"));
     }

     /**
      * Test removeKeyValue(null).
      * @throws Exception
      */
     public void testRemoveKeyValueNullKey() throws Exception
     {
         Configuration config = new Configuration();
         // removeKeyValue returns true only when an entry was removed. Null, empty or unknown keys
         // give false.
         assertFalse(config.removeKeyValue(null));
     }

     /**
      * Test removeKeyValue(empty).
      * @throws Exception
      */
     public void testRemoveKeyValueEmptyKey() throws Exception
     {
         Configuration config = new Configuration();
         assertFalse(config.removeKeyValue(""));
     }

     /**
      * Test removeKeyValue(not exist).
      * @throws Exception
      */
     public void testRemoveKeyValueNotExistKey() throws Exception
     {
         Configuration config = new Configuration();
         assertFalse(config.removeKeyValue("junk"));
     }


     /**
      * Test removeKeyValue(exist).
      * @throws Exception
      */
     public void testRemoveKeyValueExistKey() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there");
         assertTrue(config.containsKey("Hi")); // check setup
         assertTrue(config.removeKeyValue("Hi"));
         assertFalse(config.containsKey("Hi")); // check value has been removed
     }

     /**
      * Test removeKeyValue(diff key).
      * @throws Exception
      */
     public void testRemoveKeyValueDiffKey() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hello", "there");
         assertTrue(config.containsKey("Hello")); // check setup
         assertFalse(config.removeKeyValue("Hi"));
         assertTrue(config.containsKey("Hello")); // check value left untouch
     }

     /**
      * Test removeKeyValue(same key in different section).
      * @throws Exception
      */
     public void testRemoveKeyValueSameKeyDiffSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there", "junk");
         assertTrue(config.containsKey("Hi", "junk")); // check setup
         // removeKeyValue without a section name acts only on the default section. The entry in
         // "junk" stays, and false is returned.
         assertFalse(config.removeKeyValue("Hi"));
         assertTrue(config.containsKey("Hi", "junk")); // check value left untouch
     }

     /**
      * Test removeKeyValue(whitespace or embedded prefix white space or suffix)).
      * @throws Exception
      */
     public void testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKey() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi \t\r\nYou", "there");
         assertTrue(config.containsKey("Hi \t\r\nYou")); // check setup
         // The key to remove is trimmed before matching, as with lookups.
         assertTrue(config.removeKeyValue(" \t\r\nHi \t\r\nYou \t\r\n"));
         assertFalse(config.containsKey("Hi \t\r\nYou")); // check value has been removed
     }

     /**
      * Test removeKeyValue(null, not empty).
      * @throws Exception
      */
     public void testRemoveKeyValueNullKeyNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         assertFalse(config.removeKeyValue(null, "doe"));
     }

     /**
      * Test removeKeyValue(empty, not empty).
      * @throws Exception
      */
     public void testRemoveKeyValueEmptyKeyNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         assertFalse(config.removeKeyValue("", "doe"));
     }

     /**
      * Test removeKeyValue(not exist, not empty).
      * @throws Exception
      */
     public void testRemoveKeyValueNotExistKeyNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         assertFalse(config.removeKeyValue("junk", "doe"));
     }


     /**
      * Test removeKeyValue(exist, null).
      * @throws Exception
      */
     public void testRemoveKeyValueExistKeyNullSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there");
         assertTrue(config.containsKey("Hi")); // check setup
         // A null section name removes from the default section.
         assertTrue(config.removeKeyValue("Hi", null));
         assertFalse(config.containsKey("Hi")); // check value has been removed
     }

     /**
      * Test removeKeyValue(exist, empty).
      * @throws Exception
      */
     public void testRemoveKeyValueExistKeyEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there");
         assertTrue(config.containsKey("Hi")); // check setup
         assertTrue(config.removeKeyValue("Hi", ""));
         assertFalse(config.containsKey("Hi")); // check value has been removed
     }

     /**
      * Test removeKeyValue(exist, not empty).
      * @throws Exception
      */
     public void testRemoveKeyValueExistKeyNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there", "doe");
         assertTrue(config.containsKey("Hi", "doe")); // check setup
         assertTrue(config.removeKeyValue("Hi", "doe"));
         assertFalse(config.containsKey("Hi", "doe")); // check value has been removed
     }

     /**
      * Test removeKeyValue(diff key, not empty).
      * @throws Exception
      */
     public void testRemoveKeyValueDiffKeyNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hello", "there", "doe");
         assertTrue(config.containsKey("Hello", "doe")); // check setup
         assertFalse(config.removeKeyValue("Hi", "doe"));
         assertTrue(config.containsKey("Hello", "doe")); // check value left untouch
     }

     /**
      * Test removeKeyValue(same key in different section, same key in different section).
      * @throws Exception
      */
     public void testRemoveKeyValueSameKeyNotEmptySectDiffSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi", "there", "junk");
         assertTrue(config.containsKey("Hi", "junk")); // check setup
         // Removal looks only in the named section, so "Hi" in "junk" is untouched by a request
         // for "doe".
         assertFalse(config.removeKeyValue("Hi", "doe"));
         assertTrue(config.containsKey("Hi", "junk")); // check value left untouch
     }

     /**
      * Test removeKeyValue(whitespace or embedded prefix white space or suffix, whitespace or embedded prefix white space or suffix)).
      * @throws Exception
      */
     public void testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("Hi \t\r\nYou", "there", "John \t\r\ndoe");
         assertTrue(config.containsKey("Hi \t\r\nYou", "John \t\r\ndoe")); // check setup
         // Both key and section name are trimmed before matching.
         assertTrue(config.removeKeyValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nJohn \t\r\ndoe \t\r\n"));
         assertFalse(config.containsKey("Hi \t\r\nYou", "John \t\r\ndoe")); // check value has been removed
     }

     /**
      * Test addSection(null).
      * @throws Exception
      */
     public void testAddSectionNullSect() throws Exception
     {
         Configuration config = new Configuration();
         config.addSection(null);
         List<String> names = config.getSectionNames();
         // A null section is ignored, and only the default section remains.
         assertEquals(1, names.size());
     }

     /**
      * Test addSection(default) which has < 1 element.
      * @throws Exception
      */
     public void testAddSectionDefaultSect() throws Exception
     {
         Configuration config = new Configuration();
         ConfigurationSection sect = new ConfigurationSection();
         config.addSection(sect);
         List<String> names = config.getSectionNames();
         // An unnamed section merges into the default one. With no elements it changes nothing,
         // and the count stays at 1.
         assertEquals(1, names.size());
     }

     /**
      * Test addSection(default with 2 KeyValue, first KayValue has the same key name as first KeyValue of config).
      * @throws Exception
      */
     public void testAddSectionDefault2ElemSectOrig2Elem1CommonKey() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("key1", "value1");
         config.setValue("key2", "value2");

         ConfigurationSection sect = new ConfigurationSection();
         sect.setValue("key1", "value10");
         sect.setValue("key3", "value3");
         // A section whose name matches an existing one is merged into it rather than added beside
         // it. Here key1 changes from value1 to value10, key2 keeps value2, key3 is added, and the
         // section count stays at 1.
         config.addSection(sect);
         List<String> names = config.getSectionNames();
         assertEquals(1, names.size());
         assertEquals("value10", config.getValue("key1"));
         assertEquals("value2", config.getValue("key2"));
         assertEquals("value3", config.getValue("key3"));
     }

     /**
      * Test addSection(sect != default with 2 KeyValue, first KayValue has the same key name as first KeyValue of config).
      * @throws Exception
      */
     public void testAddSection2ElemSectOrig2Elem1CommonKeyDiffSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("key1", "value1");
         config.setValue("key2", "value2");

         ConfigurationSection sect = new ConfigurationSection("hi");
         sect.setValue("key1", "value10");
         sect.setValue("key3", "value3");
         // A section with a new name is added beside the default one. Equal keys in the two
         // sections do not affect each other, so key1 reads value1 by default and value10 in "hi".
         config.addSection(sect);
         List<String> names = config.getSectionNames();
         assertEquals(2, names.size());
         assertTrue(config.containsSection(""));
         assertTrue(config.containsSection("hi"));
         assertEquals("value1", config.getValue("key1"));
         assertEquals("value2", config.getValue("key2"));
         assertEquals("value10", config.getValue("key1", "hi"));
         assertEquals("value3", config.getValue("key3", "hi"));
     }

     /**
      * Test addSection(sect =~ default with 2 KeyValue, first KayValue has the same key name as first KeyValue of config).
      * @throws Exception
      */
     public void testAddSection2ElemSectOrig2Elem1CommonKeySameNotDefaultSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("key1", "value1", "hi");
         config.setValue("key2", "value2", "hi");

         ConfigurationSection sect = new ConfigurationSection("hi");
         sect.setValue("key1", "value10");
         sect.setValue("key3", "value3");
         // Named sections merge too. The existing "hi" section takes in the added one, and the
         // added value wins for key1 while key2 survives.
         config.addSection(sect);
         List<String> names = config.getSectionNames();
         assertEquals(2, names.size());
         assertTrue(config.containsSection(""));
         assertTrue(config.containsSection("hi"));
         assertEquals("value10", config.getValue("key1", "hi"));
         assertEquals("value2", config.getValue("key2", "hi"));
         assertEquals("value3", config.getValue("key3", "hi"));
     }

     /**
      * Test appendElement(null).
      * @throws Exception
      */
     public void testAppendElementNullElem() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(null);
         List<String> keys = config.getKeys();
         // A null element is ignored, so the default section stays without keys.
         assertEquals(0, keys.size());
     }

     /**
      * Test appendElement(elem not exist in other section).
      * @throws Exception
      */
     public void testAppendElementNotExistElem() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi", "there"));
         assertEquals("there", config.getValue("hi"));
     }

     /**
      * Test appendElement(elem key exist in default section).
      * @throws Exception
      */
     public void testAppendElementExistElem() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there");
         assertEquals("there", config.getValue("hi"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"));
         // appendElement with a key the section already holds replaces the value instead of adding
         // a second entry, so each key appears once per section.
         assertEquals("you", config.getValue("hi")); // default only has 1 "hi" key
     }

     /**
      * Test appendElement(elem with same key in different section).
      * @throws Exception
      */
     public void testAppendElementSameKeyElemDiffSect() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there", "too");
         assertEquals("there", config.getValue("hi", "too"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"));
         assertEquals("there", config.getValue("hi", "too")); // too section untouch
         assertEquals("you", config.getValue("hi")); // default only has 1 "hi" key
     }

     /**
      * Test appendElement(null, not empty).
      * @throws Exception
      */
     public void testAppendElementNullElemNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(null, "test");
         List<String> keys = config.getKeys("test");
         // A null element is also ignored when a section is named. The section list of keys stays
         // empty.
         assertEquals(0, keys.size());
     }

     /**
      * Test appendElement(elem not exist in other section).
      * @throws Exception
      */
     public void testAppendElementNotExistElemNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi", "there"), "test");
         // Appending to a section name that does not exist yet creates that section.
         assertEquals("there", config.getValue("hi", "test"));
     }

     /**
      * Test appendElement(elem key exist in default section, null).
      * @throws Exception
      */
     public void testAppendElementExistElemNullSect() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there");
         assertEquals("there", config.getValue("hi"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"), null);
         assertEquals("you", config.getValue("hi")); // default only has 1 "hi" key
     }

     /**
      * Test appendElement(elem key exist in default section, empty).
      * @throws Exception
      */
     public void testAppendElementExistElemEmptySect() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there");
         assertEquals("there", config.getValue("hi"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"), "");
         assertEquals("you", config.getValue("hi")); // default only has 1 "hi" key
     }

     /**
      * Test appendElement(elem key exist in the same section).
      * @throws Exception
      */
     public void testAppendElementExistElemNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there", "test");
         assertEquals("there", config.getValue("hi", "test"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"), "test");
         assertEquals("you", config.getValue("hi", "test")); // test only has 1 "hi" key
     }

     /**
      * Test appendElement(elem with same key in different section).
      * @throws Exception
      */
     public void testAppendElementSameKeyElemNotEmptySectDiffSect() throws Exception
     {
         Configuration config = new Configuration();

         // check setup
         config.setValue("hi", "there", "too");
         assertEquals("there", config.getValue("hi", "too"));

         // now append element
         config.appendElement(new ConfigurationElement("hi", "you"), "test");
         assertEquals("there", config.getValue("hi", "too")); // too section untouch
         assertEquals("you", config.getValue("hi", "test")); // test only has 1 "hi" key
     }

     /**
      * Test removeSection(null).
      * @throws Exception
      */
     public void testRemoveSectionNullSect() throws Exception
     {
         Configuration config = new Configuration();
         // Null names the default section, which is reported as removed yet still exists
         // afterwards.
         assertTrue(config.removeSection(null));
         assertTrue(config.containsSection(""));
     }

     /**
      * Test removeSection(empty).
      * @throws Exception
      */
     public void testRemoveSectionEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         assertTrue(config.removeSection(""));
         assertTrue(config.containsSection(""));
     }

     /**
      * Test removeSection(empty in default section with key value).
      * @throws Exception
      */
     public void testRemoveSectionEmptySectDefaultHasKey() throws Exception
     {
         Configuration config = new Configuration();
		  config.setValue("hi", "world");
         // Removing the default section reports true but keeps the section and empties it. The
         // section named "" cannot disappear.
         assertTrue(config.removeSection(""));
         assertTrue(config.containsSection(""));
			assertFalse(config.containsKey("hi"));// default has just been cleared out
     }

     /**
      * Test removeSection(not exist).
      * @throws Exception
      */
     public void testRemoveSectionNotExistSect() throws Exception
     {
         Configuration config = new Configuration();
         // Only a section that is actually present counts as removed.
         assertFalse(config.removeSection("junk"));
     }


     /**
      * Test removeSection(exist, empty).
      * @throws Exception
      */
     public void testRemoveSectionExistEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         config.addSection(new ConfigurationSection("junk"));
         assertTrue(config.removeSection("junk"));
         assertFalse(config.containsSection("junk"));
     }

     /**
      * Test removeSection(exist, not empty).
      * @throws Exception
      */
     public void testRemoveSectionExistNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         ConfigurationSection sect = new ConfigurationSection("junk");
			sect.setValue("hi", "world");
         config.addSection(sect);
         assertTrue(config.removeSection("junk"));
         assertFalse(config.containsSection("junk"));
     }

     /**
      * Test removeSection(exist, not empty) when there are 2 other sections.
      * @throws Exception
      */
     public void testRemoveSectionExistNotEmptySectHad2OtherSect() throws Exception
     {
         Configuration config = new Configuration();

			ConfigurationSection sect = new ConfigurationSection("junk");
			sect.setValue("hi", "world");
			config.addSection(sect);

         config.addSection(new ConfigurationSection("test"));
         assertTrue(config.removeSection("junk"));
         assertFalse(config.containsSection("junk"));
         // Removing one named section leaves the others in place.
         assertTrue(config.containsSection("test"));
     }

     /**
      * Test removeSection(whitespace or embedded prefix white space or suffix)).
      * @throws Exception
      */
     public void testRemoveSectionExistWhitespacePrefixEmbedSuffixSect() throws Exception
     {
         Configuration config = new Configuration();
         config.addSection(new ConfigurationSection(" \t\r\nHi \t\r\nWorld \t\r\n"));
         // The name given to the section constructor ends up trimmed, so the padded section is
         // removed through its trimmed form.
         assertTrue(config.removeSection("Hi \t\r\nWorld"));
         assertFalse(config.containsSection("Hi \t\r\nWorld"));
     }

     /**
      * Test clear() on default comfig.
      * @throws Exception
      */
     public void testClearDefault() throws Exception
     {
         Configuration config = new Configuration();
         config.clear();
         List<String> names = config.getSectionNames();
         assertEquals(1, names.size());
         assertTrue(config.containsSection(""));
         List<String> keys = config.getKeys();
         assertEquals(0, keys.size());
     }

     /**
      * Test clear() on config that has 1 key value in default section.
      * @throws Exception
      */
     public void testClear1KeyValueInDefault() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world");
         config.clear();
         List<String> names = config.getSectionNames();
         assertEquals(1, names.size());
         assertTrue(config.containsSection(""));
         List<String> keys = config.getKeys();
         assertEquals(0, keys.size());
     }

     /**
      * Test clear() on config that has 1 other section with 1 key value.
      * @throws Exception
      */
     public void testClear1KeyValueInOtherSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "junk");
         // clear() drops every named section and empties the default one. Afterwards there is
         // exactly one section, "", with no keys.
         config.clear();
         List<String> names = config.getSectionNames();
         assertEquals(1, names.size());
         assertTrue(config.containsSection(""));
         List<String> keys = config.getKeys();
         assertEquals(0, keys.size());
     }

     /**
      * Test visit(null).
      * @throws Exception
      */
     public void testVisitNullVisitor() throws Exception
     {
			Configuration config = new Configuration();
			try
			{
				// A null visitor is rejected with SplkIllegalArgumentException. Reaching fail
				// means it was accepted.
				config.visit(null);
				fail("visit(null) did not throw SplkIllegalArgumentException");
			}
			catch (SplkIllegalArgumentException e)
			{
				// success
			}
     }

     /**
      * Test using a mock IConfigurationVisitor().
      * @throws Exception
      */
     public void testVisitNoElem() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();
         Configuration config = new Configuration();
		   config.visit(visitor);
         // Visiting an empty configuration still calls the visitor once for the default section
         // and never for an element.
         assertEquals(1, visitor.getSectVisitedCount());
	      assertEquals(0, visitor.getElemVisitedCount());
     }

     /**
      * Test using a mock IConfigurationVisitor.
		* Add one section in config.
      * @throws Exception
      */
     public void testVisit1CommentElem() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();

			ConfigurationSection sect = new ConfigurationSection();
			ConfigurationElement elem = new ConfigurationElement("Hello");
			sect.appendElement(elem);

			Configuration config = new Configuration();
			config.addSection(sect);

		   config.visit(visitor);
         // The comment element is visited like any other element. A visitor therefore sees
         // comments that getKeys and getValues hide.
         assertEquals(1, visitor.getSectVisitedCount());
	      assertEquals(1, visitor.getElemVisitedCount());
	      // Key, value and comment are compared field by field, so the check does not depend on
	      // whether the visitor gets the appended object itself.
	      ConfigurationElement elem2 = visitor.elemVisited.get(0);
	      assertEquals(elem.getKey(), elem2.getKey());
	      assertEquals(elem.getValue(), elem2.getValue());
	      assertEquals(elem.getComment(), elem2.getComment());
     }

     /**
      * Test using a mock IConfigurationVisitor.
		* Add 1 key value to default section.
      * @throws Exception
      */
     public void testVisit1KeyValueElem() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();

			ConfigurationSection sect = new ConfigurationSection();
			ConfigurationElement elem = new ConfigurationElement("Hi", "There");
			sect.appendElement(elem);

			Configuration config = new Configuration();
			config.addSection(sect);

		   config.visit(visitor);
         assertEquals(1, visitor.getSectVisitedCount());
	      assertEquals(1, visitor.getElemVisitedCount());
	      ConfigurationElement elem2 = visitor.elemVisited.get(0);
	      assertEquals(elem.getKey(), elem2.getKey());
	      assertEquals(elem.getValue(), elem2.getValue());
	      assertEquals(elem.getComment(), elem2.getComment());
     }

     /**
      * Test using a mock IConfigurationVisitor.
      * @throws Exception
      */
     public void testVisit12Elem() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();

			ConfigurationSection sect = new ConfigurationSection();
			ConfigurationElement elem = new ConfigurationElement("Hi", "There");
			sect.appendElement(elem);
			ConfigurationElement elem3 = new ConfigurationElement("Hello");
			sect.appendElement(elem3);

			Configuration config = new Configuration();
			config.addSection(sect);

		   config.visit(visitor);
         assertEquals(1, visitor.getSectVisitedCount());
	      assertEquals(2, visitor.getElemVisitedCount());
	      ConfigurationElement elem2 = visitor.elemVisited.get(0);
	      // The order in which elements are visited is not fixed, so both orders are accepted.
	      if(elem2.getKey().equals("Hi"))
	      {
	      	assertEquals(elem.getKey(), elem2.getKey());
	      	assertEquals(elem.getValue(), elem2.getValue());
	      	assertEquals(elem.getComment(), elem2.getComment());
	      	elem2 = visitor.elemVisited.get(1);
	      	assertEquals(elem3.getKey(), elem2.getKey());
	      	assertEquals(elem3.getValue(), elem2.getValue());
	      	assertEquals(elem3.getComment(), elem2.getComment());
	      }
	      else
	      {
	      	assertEquals(elem3.getKey(), elem2.getKey());
	      	assertEquals(elem3.getValue(), elem2.getValue());
	      	assertEquals(elem3.getComment(), elem2.getComment());
	      	elem2 = visitor.elemVisited.get(1);
	      	assertEquals(elem.getKey(), elem2.getKey());
	      	assertEquals(elem.getValue(), elem2.getValue());
	      	assertEquals(elem.getComment(), elem2.getComment());
	      }
     }

     /**
      * Test using a mock IConfigurationVisitor.
		* Add 1 empty section to config, giving 2 sections with the default.
      *
      * @throws Exception
      */
     public void testVisit2SectNoElem() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();

			ConfigurationSection sect = new ConfigurationSection("hi");

			Configuration config = new Configuration();
			config.addSection(sect);

		   config.visit(visitor);
         assertEquals(2, visitor.getSectVisitedCount());
	      assertEquals(0, visitor.getElemVisitedCount());
	      ConfigurationSection s = visitor.sectVisited.get(0);
	      // Section visiting order is not fixed either. The default section may come first or
	      // second.
	      if(s.getName().equals(""))
	      {
	      	assertEquals("hi", visitor.sectVisited.get(1).getName());
	      }
	      else
	      {
	      	assertEquals("hi", s.getName());
	      	assertEquals("", visitor.sectVisited.get(1).getName());
	      }
     }

     /**
      * Test using a mock IConfigurationVisitor.
		* Add 1 key value to each of 2 sections (default and other).
      * @throws Exception
      */
     public void testVisit2Sect1ElemEach() throws Exception
     {
			MyConfigurationVisitor visitor = new MyConfigurationVisitor();

			Configuration config = new Configuration();
			config.setValue("key1", "value1");
			config.setValue("key2", "value2", "junk");

		   // Each section and each element is visited once, so 2 sections with 1 element each give
		   // 2 visits of each kind.
		   config.visit(visitor);
         assertEquals(2, visitor.getSectVisitedCount());
	      assertEquals(2, visitor.getElemVisitedCount());
	      ConfigurationSection s = visitor.sectVisited.get(0);
	      if(s.getName().equals(""))
	      {
	      	assertEquals("junk", visitor.sectVisited.get(1).getName());
	      }
	      else
	      {
	      	assertEquals("junk", s.getName());
	      	assertEquals("", visitor.sectVisited.get(1).getName());
	      }
	      ConfigurationElement e = visitor.elemVisited.get(0);
	      if(e.getKey().equals("key1"))
	      {
	      	assertEquals("key2", visitor.elemVisited.get(1).getKey());
	      }
	      else
	      {
	      	assertEquals("key2", e.getKey());
	      	assertEquals("key1", visitor.elemVisited.get(1).getKey());
	      }
     }

     /**
      * Test getKeys().
      * @throws Exception
      */
     public void testGetKeysDefault() throws Exception
     {
			Configuration config = new Configuration();
         List<String> keys = config.getKeys();
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys() 1 comment added to config.
      * @throws Exception
      */
     public void testGetKeys1Comment() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi"));
         List<String> keys = config.getKeys();
         // An element built from a single argument is a comment. It is stored but left out of
         // getKeys.
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys().
      * 1 key value added.
      * @throws Exception
      */
     public void testGetKeys1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world");
         List<String> keys = config.getKeys();
         assertEquals(1, keys.size());
         assertEquals("hi", keys.get(0));
     }

     /**
      * Test getKeys().
      * 2 key values added.
      * @throws Exception
      */
     public void testGetKeys2KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world");
         config.setValue("there", "too");
         List<String> keys = config.getKeys();
         assertEquals(2, keys.size());
         assertTrue(keys.contains("hi"));
         assertTrue(keys.contains("there"));
     }

     /**
      * Test getKeys().
      * 1 key value added to other section.
      * @throws Exception
      */
     public void testGetKeys1KeyValueOtherSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "too");
         List<String> keys = config.getKeys();
         // getKeys without a name lists only the default section.
         assertEquals(0, keys.size());
     }


     /**
      * Test getKeys(null).
      * @throws Exception
      */
     public void testGetKeysNullSect() throws Exception
     {
         Configuration config = new Configuration();
         // A null section name lists the default section, which is empty here.
         List<String> keys = config.getKeys(null);
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys(empty) for default section.
      * @throws Exception
      */
     public void testGetKeysEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         List<String> keys = config.getKeys("");
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys(not empty, not exist section).
      * @throws Exception
      */
     public void testGetKeysNotEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         List<String> keys = config.getKeys("test");
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys() 1 comment added to config.
      * @throws Exception
      */
     public void testGetKeysNotEmptySect1Comment() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi"), "test");
         List<String> keys = config.getKeys("test");
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys(not empty).
      * 1 key value added.
      * @throws Exception
      */
     public void testGetKeysNotEmptySect1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "test");
         List<String> keys = config.getKeys("test");
         assertEquals(1, keys.size());
         assertEquals("hi", keys.get(0));
     }

     /**
      * Test getKeys(not empty).
      * 2 key values added.
      * @throws Exception
      */
     public void testGetKeysNotEmptySect2KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "test");
         config.setValue("there", "too", "test");
         List<String> keys = config.getKeys("test");
         assertEquals(2, keys.size());
         assertTrue(keys.contains("hi"));
         assertTrue(keys.contains("there"));
     }

     /**
      * Test getKeys(not empty).
      * 1 key value added to other section.
      * @throws Exception
      */
     public void testGetKeysNotEmptySect1KeyValueOtherSect() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "too");
         List<String> keys = config.getKeys("test");
         // A section that was never created yields an empty list, not an error.
         assertEquals(0, keys.size());
     }

     /**
      * Test getKeys(whitespace or embedded prefix white space or suffix) for the section.
      * @throws Exception
      */
     public void testGetKeysNotEmptyWhitespacePrefixEmbedSuffixSect1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world", "test \t\r\nme");
         // Section names are trimmed here too.
         List<String> keys = config.getKeys(" \t\r\ntest \t\r\nme \t\r\n");
         assertEquals(1, keys.size());
         assertEquals("hi", keys.get(0));
     }

     /**
      * Test getValues().
      * @throws Exception
      */
     public void testGetValuesDefault() throws Exception
     {
			Configuration config = new Configuration();
         List<String> values = config.getValues();
         assertEquals(0, values.size());
     }

     /**
      * Test getValues() 1 comment added to config.
      * @throws Exception
      */
     public void testGetValues1Comment() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi"));
         List<String> values = config.getValues();
         // Comment elements are skipped by getValues as well.
         assertEquals(0, values.size());
     }

     /**
      * Test getValues().
      * 1 key value added.
      * @throws Exception
      */
     public void testGetValues1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there");
         List<String> values = config.getValues();
         assertEquals(1, values.size());
         assertTrue(values.contains("there"));
     }

     /**
      * Test getValues().
      * 2 key value added.
      * @throws Exception
      */
     public void testGetValues2DiffKeyDiffValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there");
         config.setValue("How", "are");
         List<String> values = config.getValues();
         assertEquals(2, values.size());
         assertTrue(values.contains("there"));
         assertTrue(values.contains("are"));
     }

     /**
      * Test getValues().
      * 2 key value added.
      * @throws Exception
      */
     public void testGetValues2DiffKeySameValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there");
         config.setValue("How", "there");
         List<String> values = config.getValues();
         // getValues returns one entry per key, duplicates included. Two keys holding "there" give
         // two entries.
         assertEquals(2, values.size());
         // Both entries are equal, so indexing them does not depend on key order.
         assertTrue(values.get(0).equals("there"));
         assertTrue(values.get(1).equals("there"));
     }

     /**
      * Test getValues(null) for default section.
      * @throws Exception
      */
     public void testGetValuesNullSect() throws Exception
     {
         Configuration config = new Configuration();
         List<String> values = config.getValues(null);
         assertEquals(0, values.size());
     }

     /**
      * Test getValues(empty) for default section.
      * @throws Exception
      */
     public void testGetValuesEmptySect() throws Exception
     {
         Configuration config = new Configuration();
         List<String> values = config.getValues("");
         assertEquals(0, values.size());
     }

     /**
      * Test getValues(not exist section).
      * @throws Exception
      */
     public void testGetValuesNotExistSect() throws Exception
     {
         Configuration config = new Configuration();
         List<String> values = config.getValues("junk");
         assertEquals(0, values.size());
     }

     /**
      * Test getValues(not empty).
      * 1 comment in the section
      * @throws Exception
      */
     public void testGetValuesNotEmptySect1Comment() throws Exception
     {
         Configuration config = new Configuration();
         config.appendElement(new ConfigurationElement("hi"), "test");
         List<String> values = config.getValues("test");
         assertEquals(0, values.size());
     }

     /**
      * Test getValues(not empty).
      * 1 key value in the section
      * @throws Exception
      */
     public void testGetValuesNotEmptySect1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there", "test");
         List<String> values = config.getValues("test");
         assertEquals(1, values.size());
         assertTrue(values.contains("there"));
     }


     /**
      * Test getValues(not empty).
      * 2 key value added in the section.
      * @throws Exception
      */
     public void testGetValuesNotEmptySect2DiffKeyDiffValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there", "test");
         config.setValue("How", "are", "test");
         List<String> values = config.getValues("test");
         assertEquals(2, values.size());
         assertTrue(values.contains("there"));
         assertTrue(values.contains("are"));
     }

     /**
      * Test getValues(not empty).
      * 2 keys with the same value added in the section.
      * @throws Exception
      */
     public void testGetValuesNotEmptySect2DiffKeySameValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there", "test");
         config.setValue("How", "there", "test");
         List<String> values = config.getValues("test");
         assertEquals(2, values.size());
         // Duplicates are kept in named sections too, and the equal entries make order irrelevant.
         assertTrue(values.get(0).equals("there"));
         assertTrue(values.get(1).equals("there"));
     }

     /**
      * Test getValues(not empty) when there are 2 sectons with 1 KeyValue each.
      * @throws Exception
      */
     public void testGetValuesDiffSect1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there", "test1");
         config.setValue("How", "are", "test2");
         List<String> values = config.getValues("test1");
         // Only the named section contributes values; "test2" is not mixed in.
         assertEquals(1, values.size());
         assertTrue(values.get(0).equals("there"));
     }

     /**
      * Test getValues(whitespace or embedded prefix white space or suffix) for the section.
      * 1 key value in the section
      * @throws Exception
      */
     public void testGetValuesNotEmptyWhitespacePrefixEmbedSuffixSect1KeyValue() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "there", "test \t\r\nme");
         // The padded section name is trimmed before lookup.
         List<String> values = config.getValues(" \t\r\ntest \t\r\nme \t\r\n");
         assertEquals(1, values.size());
         assertTrue(values.contains("there"));
     }


     /**
      * Test copySections().
      * @throws Exception
      */
     public void testCopySectionsDefault() throws Exception
     {
			Configuration config = new Configuration();
         List<ConfigurationSection> sects = config.copySections();
         // A fresh configuration copies to a list holding only the default section.
         assertEquals(1, sects.size());
         assertEquals("", sects.get(0).getName());
     }

     /**
      * Test copySections().
		* Configuration has 1 KeyValue with default section name and 1 Comment.
      * @throws Exception
      */
     public void testCopySections1KeyValue1CommentInDefault() throws Exception
     {
        Configuration config = new Configuration();
        config.setValue("hi", "world");
        config.appendElement(new ConfigurationElement("Hello"));    // comment
        List<ConfigurationSection> sects = config.copySections();
        assertEquals(1, sects.size());
        ConfigurationSection sect = sects.get(0);
        assertEquals("", sect.getName());
        // The comment appended after "hi" does not hide or replace the key-value element in the
        // copy.
        assertTrue(sect.contains("hi"));
        assertEquals("world", sect.getValue("hi"));
     }

     /**
      * Test copySections().
		* Configuration has 1 KeyValue with default section name and 1 KeyValue with other section name.
      * @throws Exception
      */
     public void testCopySections1KeyValueInDefault1KeyValueInOther() throws Exception
     {
         Configuration config = new Configuration();
         config.setValue("hi", "world");
         config.setValue("there", "too", "junk");

         List<ConfigurationSection> sects = config.copySections();
         assertEquals(2, sects.size());

         ConfigurationSection sect = sects.get(0);
         // copySections promises no section order, so either section may come first.
         if(sect.getName().equals(""))
         {
	        assertTrue(sect.contains("hi"));
	        assertEquals("world", sect.getValue("hi"));
         	sect = sects.get(1);
         	assertEquals("junk", sect.getName());
	        assertTrue(sect.contains("there"));
	        assertEquals("too", sect.getValue("there"));
         }
         else
         {
         	assertEquals("junk", sect.getName());
	        assertTrue(sect.contains("there"));
	        assertEquals("too", sect.getValue("there"));
         	sect = sects.get(1);
         	assertEquals("", sect.getName());
	        assertTrue(sect.contains("hi"));
	        assertEquals("world", sect.getValue("hi"));
         }
     }

    /**
     * Records every section and element handed to it, in call order, so tests can count visits and
     * inspect what was passed. The lists are public so tests can read them directly.
     */
    class MyConfigurationVisitor implements IConfigurationVisitor
    {
		public List<ConfigurationSection> sectVisited = new ArrayList<ConfigurationSection>();
		public List<ConfigurationElement> elemVisited = new ArrayList<ConfigurationElement>();

		/**
		 * Get number of sections visited.
		 * @return number of sections visited.
		 */
    	public int getSectVisitedCount()
    	{
    	   return sectVisited.size();
    	}

		/**
		 * Get number of elements visited.
		 * @return number of elements visited.
		 */
    	public int getElemVisitedCount()
    	{
    	   return elemVisited.size();
    	}

		/**
		 * Visit a section.
		 * @param section - section to visit
		 */
      @Override
      public void visit(ConfigurationSection section) throws SplkIllegalArgumentException
      {
      	// Stores the reference it receives. Its position in the list gives the visiting order the
      	// tests check.
      	sectVisited.add(section);
      }

      /**
       * Visit an element.
       * @param element - element to visit
       */
      @Override
      public void visit(ConfigurationElement element) throws SplkIllegalArgumentException
      {
      	elemVisited.add(element);
      }
    }
}
