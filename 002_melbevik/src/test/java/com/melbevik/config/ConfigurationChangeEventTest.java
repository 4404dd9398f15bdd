package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the methods of the com.melbevik.config.ConfigurationChangeEvent class
 */
public class ConfigurationChangeEventTest extends TestCase {

    static {
    	// initialize test environment
        SetupTestEnvironment.setup();
    }

    /**
     * Collects every public test* method of this class.
     */
    public static Test suite() {
        return new TestSuite(ConfigurationChangeEventTest.class);
    }

    public static void main(String[] args) {
        // Runs the tests in text mode when launched outside a test runner.
        TestRunner.run(ConfigurationChangeEventTest.class);
        ConfigurationChangeEventTest.suite();
    }

    public ConfigurationChangeEventTest(String name) {
        super(name);
    }



    /**
     * Tests the be-have-attatters of the constructor when given a null path.
     */
    public void testConstructorNullPathAddedNotEmptySectNotEmptyKeyNotEmptyValue() throws Exception {
        // fail() is reached only if the constructor returns normally. Its assertion error is not a
        // SplkIllegalArgumentException, so the catch below does not swallow it.
        try {
         new ConfigurationChangeEvent(null, ConfigurationChangeEvent.ChangeType.Added, "sect", "key", "value");
         fail("constructor(null path) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
         // this is okay
        }
    }

    /**
     * Tests the be-have-attatters of the constructor when given a null event type.
     */
    public void testConstructorNotEmptyPathNullNotEmptySectNotEmptyKeyNotEmptyValue() throws Exception {
        try {
         new ConfigurationChangeEvent(new File("test"), null, "sect", "key", "value");
         fail("constructor(null event type) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
         // this is okay
        }
    }

    /**
     * Tests the be-have-attatters of the constructor when given a null section.
     */
    public void testConstructorNotEmptyPathAddedNullSectNotEmptyKeyNotEmptyValue() throws Exception {
        // A null section is accepted and normalized to "", while the other arguments are stored
        // unchanged.
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, null, "key", "value");
        assertEquals(new File("test"), obj.getPath());
        assertEquals(ConfigurationChangeEvent.ChangeType.Added, obj.getEventType());
        assertEquals("", obj.getSection());
        assertEquals("key", obj.getKey());
        assertEquals("value", obj.getValue());
    }

    /**
     * Tests the be-have-attatters of the constructor when given an empty
     * section.
     */
    public void testConstructorNotEmptyPathAddedEmptySectNotEmptyKeyNotEmptyValue() throws Exception {
        // An empty section is kept as "", the same result as a null section.
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "", "key", "value");
        assertEquals(new File("test"), obj.getPath());
        assertEquals(ConfigurationChangeEvent.ChangeType.Added, obj.getEventType());
        assertEquals("", obj.getSection());
        assertEquals("key", obj.getKey());
        assertEquals("value", obj.getValue());
    }

    /**
     * Tests the be-have-attatters of the constructor when given a null key.
     */
    public void testConstructorNotEmptyPathAddedNotEmptySectNullKeyNotEmptyValue() throws Exception {
        try {
         new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", null, "value");
         fail("constructor(null key) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
         // this is okay
        }
    }

    /**
     * Tests the be-have-attatters of the constructor when given an empty key.
     */
    public void testConstructorNotEmptyPathAddedNotEmptySectEmptyKeyNotEmptyValue() throws Exception {
        // Only null keys are rejected, so an empty key still builds an event.
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", "", "value");
        assertEquals(new File("test"), obj.getPath());
        assertEquals(ConfigurationChangeEvent.ChangeType.Added, obj.getEventType());
        assertEquals("sect", obj.getSection());
        assertEquals("", obj.getKey());
        assertEquals("value", obj.getValue());
   }

    /**
     * Tests the be-have-attatters of the constructor when given a null value.
     */
    public void testConstructorNotEmptyPathAddedNotEmptySectNotEmptyKeyNullValue() throws Exception {
        try {
         new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", "key", null);
         fail("constructor(null value) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
         // this is okay
        }
    }

    /**
     * Tests the be-have-attatters of the constructor when given an empty value.
     */
    public void testConstructorNotEmptyPathAddedNotEmptySectNotEmptyKeyEmptyValue() throws Exception {
        // An empty value is accepted; only null values throw.
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", "key", "");
        assertEquals(new File("test"), obj.getPath());
        assertEquals(ConfigurationChangeEvent.ChangeType.Added, obj.getEventType());
        assertEquals("sect", obj.getSection());
        assertEquals("key", obj.getKey());
        assertEquals("", obj.getValue());
    }

    /**
     * Tests the be-have-attatters of the constructor. All params are correct
     * and expected to pass without exception.
     */
    public void testConstructorNotEmptyPathAddedNotEmptySectNotEmptyKeyNotEmptyValue() throws Exception {
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", "key", "value");
        assertEquals(new File("test"), obj.getPath());
        assertEquals(ConfigurationChangeEvent.ChangeType.Added, obj.getEventType());
        assertEquals("sect", obj.getSection());
        assertEquals("key", obj.getKey());
        assertEquals("value", obj.getValue());
    }



    public void testToString() throws Exception {
        ConfigurationChangeEvent obj = new ConfigurationChangeEvent(new File("test"), ConfigurationChangeEvent.ChangeType.Added, "sect", "key", "value");
        // The path prints as 'test' because File.toString() returns the path as given to its
        // constructor.
        assertEquals("ConfigurationChangeEvent{path='test',eventType=Added,section='sect',key='key',value='value'}", obj.toString());
    }
}
