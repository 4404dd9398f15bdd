/*
 * JUnit 3 tests for the ObjectFactory cache, run through MyObjectFactory, an inner subclass whose
 * flags control key validation and key conversion and whose newObject wraps the key in a MyObject.
 * Each test builds its own factory, calls getObject to fill the cache, and then checks the cached
 * state through containsKey, size, removeObject or removeAllObjects, or compares returned
 * instances by reference. Because MyObject records the key that newObject received, tests can see
 * which key survived convertKey.
 */
package com.melbevik.pattern;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.StringUtils;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ObjectFactoryTest extends TestCase {

    //***************************************************************
    //* Initialization
    //*   Make sure that the test environment is setup.
    //*   Only required for tests that DEPEND on the code in test
    //*   environment setup and not for compile dependencies.
    //***************************************************************
    static {
        // Runs once when the class loads, before any test method, so every test runs after the
        // shared test environment is set up.
        SetupTestEnvironment.setup();
    }

    //***************************************************************
    //* Main Initialization
    //***************************************************************
	// Running as textui so we need a suite
	public static Test suite() {
		// JUnit 3 gathers every public void method whose name starts with test into this suite.
		return new TestSuite(ObjectFactoryTest.class);
	}
	public static void main (String[] args) {
		TestRunner.run(ObjectFactoryTest.class);
		suite();
	}

	//***************************************************************
	//* Constructor
	//***************************************************************
	public ObjectFactoryTest(String name)
	{
		super(name);
	}

	//***************************************************************
	//* Test Constructor
	//***************************************************************
	public void testConstructor() throws Exception {
		ObjectFactory factory =
			new MyObjectFactory();
		// A plain Java assert only checks when the JVM runs with assertions enabled (-ea); without
		// that flag this and the other assert statements below check nothing, while the
		// assertEquals, assertTrue and assertFalse calls always run.
		assert (null != factory);
	}

    //***************************************************************
    //* Test toString()
    //***************************************************************
    public void testToString() throws Exception {
        MyObjectFactory factory = new MyObjectFactory();
        // MyObjectFactory does not override toString, so the fixed text from ObjectFactory is
        // expected.
        assertEquals("ObjectFactory{}", factory.toString());
    }

    //***************************************************************
    //* Test getObject
    //***************************************************************
	public void testGetObjectNull() throws Exception {
		// Given
		MyObjectFactory factory =
			new MyObjectFactory();

		// When
        MyObject obj = factory.getObject(null);

        // Then
        assert (null != obj);
        // With the default flags (valid, no conversion), null passes validKey and stays null
        // through convertKey. HashMap accepts a null key, so newObject receives null and the cache
        // holds an entry under null.
        assertEquals(null, obj.key);
        assertTrue(factory.containsKey(null));
	}
	public void testGetObjectEmptyString() throws Exception {
		// Given
		MyObjectFactory factory =
			new MyObjectFactory();

		// When
        MyObject obj = factory.getObject("");

        // Then
        assert (null != obj);
        assertEquals("", obj.key);
        // Without conversion the empty string is an ordinary key, distinct from null.
        assertTrue(factory.containsKey(""));
	}
    /**
     * Built with isValid false, so validKey rejects every key.
     */
    public void testGetObjectNotEmptyStringInvalidKey() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(false);

        // When
        try {
            // getObject throws before convertKey or the cache is reached, so nothing is stored,
            // which the containsKey check below confirms.
            factory.getObject("hello");
            fail("getObject(invalid key) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Good exception, do nothing ...
        }

        // Then
        assertFalse(factory.containsKey("hello"));
    }
	public void testGetObjectNotEmptyString() throws Exception {
		// Given
		MyObjectFactory factory =
			new MyObjectFactory();

		// When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));
	}
    /**
     * The second getObject finds the key cached and returns the same instance without calling
     * newObject; MyObject does not override equals, so the assertEquals below compares references.
     */
    public void testGetObjectNotEmptyStringTwice() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        MyObject obj2 = factory.getObject("hello");

        // Then
        assertEquals(obj, obj2);
    }
    /**
     * Keys match exactly by String.equals and are not converted, so "heLlo" misses the "hello"
     * entry and newObject builds a second object.
     */
    public void testGetObjectNotEmptyStringDiffCase() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        MyObject obj2 = factory.getObject("heLlo");

        // Then
        assert (obj != obj2);
    }
    /**
     * A different key gets its own object.
     */
    public void testGetObjectNotEmptyStringDiffString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        MyObject obj2 = factory.getObject("world");

        // Then
        assert (obj != obj2);
    }
    /**
     * Each factory has its own map, so the same key in a second factory creates a separate object.
     */
    public void testGetObjectNotEmptyStringTwiceDiffFactory() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        MyObjectFactory factory2 =
            new MyObjectFactory();
        MyObject obj2 = factory2.getObject("hello");

        // Then
        assert (obj != obj2);
    }
    /**
     * removeObject drops the cached entry, so the next getObject calls newObject again and returns
     * a new instance.
     */
    public void testGetObjectNotEmptyStringAfterRemove() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        factory.removeObject("hello");
        MyObject obj2 = factory.getObject("hello");

        // Then
        assert (obj != obj2);
    }
    /**
     * Same as above, except that the whole map is cleared.
     */
    public void testGetObjectNotEmptyStringAfterRemoveAll() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        MyObject obj = factory.getObject("hello");

        // Then
        assert (null != obj);
        assertEquals("hello", obj.key);
        assertTrue(factory.containsKey("hello"));

        // When
        factory.removeAllObjects();
        MyObject obj2 = factory.getObject("hello");

        // Then
        assert (obj != obj2);
    }
    /**
     * With conversion on, convertKey replaces null with "default" before the cache is used, so
     * newObject receives "default" and the object is stored under that key.
     */
    public void testGetObjectNullConvertedKey() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, true);

        // When
        MyObject obj = factory.getObject(null);

        // Then
        assert (null != obj);
        assertEquals("default", obj.key);
        assertTrue(factory.containsKey("default"));
        // containsKey does not convert its argument, so the entry is found only under "default"
        // and null stays absent.
        assertFalse(factory.containsKey(null));
    }
    public void testGetObjectEmptyConvertedKey() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, true);

        // When
        MyObject obj = factory.getObject("");

        // Then
        assert (null != obj);
        assertEquals("default", obj.key);
        assertTrue(factory.containsKey("default"));
        // Likewise the empty string itself is never stored.
        assertFalse(factory.containsKey(""));
    }
    /**
     * Arguments evaluate left to right: getObject("default") creates and caches the object, then
     * getObject(null) converts null to "default", hits the cache and returns that same instance.
     */
    public void testGetObjectNullConvertedKeySameAsDefault() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, true);

        // When
        // Then
        assertEquals(factory.getObject("default"), factory.getObject(null));
    }
    public void testGetObjectEmptyConvertedKeySameAsDefault() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, true);

        // When
        // Then
        assertEquals(factory.getObject("default"), factory.getObject(""));
    }
    /**
     * With conversion off, null and "default" are separate keys, so two objects are made, and
     * equals falls back to identity and gives false.
     */
    public void testGetObjectNullNotConvertedKeyDiffFromDefault() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, false);

        // When
        // Then
        assertFalse(factory.getObject("default").equals(factory.getObject(null)));
    }
    /**
     * The empty string likewise stays its own key when conversion is off.
     */
    public void testGetObjectEmptyNotConvertedKeyDiffFromDefault() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory(true, false);

        // When
        // Then
        assertFalse(factory.getObject("default").equals(factory.getObject("")));
    }

    //***************************************************************
    //* Test containsKey
    //***************************************************************
    public void testContainsKeyNullNotExist() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        // Then
        assertFalse(factory.containsKey(null));
    }
    public void testContainsKeyEmptyNotExistString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        // Then
        assertFalse(factory.containsKey(""));
    }
    public void testContainsKeyNotEmptyNotExistString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        // Then
        assertFalse(factory.containsKey("hello"));
    }
    public void testContainsKeyNotEmptyExistString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        // getObject is called only to put "hello" into the cache.
        factory.getObject("hello");

        // When
        // Then
        assertTrue(factory.containsKey("hello"));
    }
    public void testContainsKeyNotEmptyDiffString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");

        // When
        // Then
        assertFalse(factory.containsKey("world"));
    }
    public void testContainsKeyAfterRemoved() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.removeObject("hello");

        // When
        // Then
        assertFalse(factory.containsKey("hello"));
    }
    public void testContainsKeyAfterRemovedAll() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.removeAllObjects();

        // When
        // Then
        assertFalse(factory.containsKey("hello"));
    }

    //***************************************************************
    //* Test size
    //***************************************************************
    public void testSize0Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        // Then
        assertEquals(0, factory.size());
    }
    public void testSize1Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");

        // When
        // Then
        assertEquals(1, factory.size());
    }
    public void testSize2Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        // Two distinct keys give two cache entries.
        factory.getObject("world");

        // When
        // Then
        assertEquals(2, factory.size());
    }
    public void testSize2ObjRemove1() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.getObject("world");

        // When
        // Then
        assertEquals(2, factory.size());
        // Removing one of two keys leaves the other, so size drops from 2 to 1.
        factory.removeObject("hello");
        assertEquals(1, factory.size());
    }
    public void testSize2ObjRemoveAll() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.getObject("world");

        // When
        // Then
        assertEquals(2, factory.size());
        // removeAllObjects clears the map, so size returns to 0.
        factory.removeAllObjects();
        assertEquals(0, factory.size());
    }

    //***************************************************************
    //* Test removeObject
    //***************************************************************
    public void testRemoveObjectNullNotExist() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        factory.removeObject(null);

        // Then
        assertFalse(factory.containsKey(null));
    }
	/**
	 * Removing a key that was never cached raises no error and leaves the map unchanged, because
	 * HashMap.remove simply finds nothing.
	 */
	public void testRemoveObjectEmptyNotExistString() throws Exception {
		// Given
		MyObjectFactory factory =
			new MyObjectFactory();

		// When
        factory.removeObject("");

        // Then
        assertFalse(factory.containsKey(""));
    }
    public void testRemoveObjectNotEmptyNotExistString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        factory.removeObject("hello");

        // Then
        assertFalse(factory.containsKey("hello"));
    }
    public void testRemoveObjectNotEmptyExistString() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        assertTrue(factory.containsKey("hello"));

        // When
        factory.removeObject("hello");

        // Then
        assertFalse(factory.containsKey("hello"));
    }
    /**
     * A second removal of the same key is a no-op rather than an error.
     */
    public void testRemoveObjectNotEmptyExistStringTwice() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        assertTrue(factory.containsKey("hello"));
        factory.removeObject("hello");
        assertFalse(factory.containsKey("hello"));

        // When
        factory.removeObject("hello");

        // Then
        assertFalse(factory.containsKey("hello"));
    }
    public void testRemoveObjectNotEmptyExistStringFactoryHas2Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.getObject("world");
        assertTrue(factory.containsKey("hello"));
        assertTrue(factory.containsKey("world"));

        // When
        factory.removeObject("hello");

        // Then
        assertFalse(factory.containsKey("hello"));
        // Only the given key is removed, and "world" stays cached.
        assertTrue(factory.containsKey("world"));
    }

    //***************************************************************
    //* Test removeAllObjects
    //***************************************************************
    public void testRemoveAllObjectsNoObj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();

        // When
        factory.removeAllObjects();

        // Then
        // No exceptions
    }
    public void testRemoveAllObjects1Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");

        // When
        factory.removeAllObjects();

        // Then
        assertFalse(factory.containsKey("hello"));
    }
    public void testRemoveAllObjects2Obj() throws Exception {
        // Given
        MyObjectFactory factory =
            new MyObjectFactory();
        factory.getObject("hello");
        factory.getObject("world");

        // When
        factory.removeAllObjects();

        // Then
        assertFalse(factory.containsKey("hello"));
        assertFalse(factory.containsKey("world"));
    }

	//***************************************************************
	//* Validation factory implementation
	//***************************************************************
    private class MyObject {
		/**
		 * Holds the key that newObject received, after any conversion, so tests can tell which key
		 * reached the factory.
		 */
		public String key;
		public MyObject(String key) {
			this.key = key;
		}
	}

	/**
	 * Test subclass whose two flags drive the factory's hooks: isValid decides validKey for every
	 * key, and doConvert turns on the mapping of null or empty keys to defaultKey.
	 */
	private class MyObjectFactory extends ObjectFactory<String, MyObject> {
        /**
         * Key that null and "" become when doConvert is true.
         */
        public static final String defaultKey = "default";
		public boolean isValid = true;
		public boolean doConvert = false;

		public MyObjectFactory() {
			// Defaults to valid keys with no conversion.
			this(true);
		}
		public MyObjectFactory(boolean isValid) {
			this(isValid, false);
		}
		public MyObjectFactory(boolean isValid, boolean doConvert) {
			this.isValid = isValid;
			this.doConvert = doConvert;
		}

		/**
		 * Ignores the key, so one flag accepts or rejects all keys.
		 */
		@Override
		protected boolean validKey(String key) { return isValid; }

		@Override
		protected String convertKey(String key) {
            // Applies only with doConvert set. The tests expect both null and "" to become
            // defaultKey here, and any other key passes through unchanged.
            if (doConvert && StringUtils.isNullOrEmpty(key)) {
                key = defaultKey;
            }
            return key;
        }

		@Override
		protected MyObject newObject(String key)
			 throws SplkIllegalArgumentException {
			 // Never returns null and keeps the key, so each call yields a distinct instance that
			 // tests compare by reference.
			 return new MyObject(key);
		}
	}

}
