/*
 * JUnit 3 tests for ObjecRegistry, covering registerObject's checks on the object, the key and
 * duplicates, and the lookups done by getObject. Most tests use the registry directly with String
 * or Integer keys. The invalid-key test uses MyObjecRegistry, whose public isValid flag decides
 * what validKey returns. Tests either register and then read back with getObject, or expect
 * SplkIllegalArgumentException and call fail if it is not thrown.
 */
package com.melbevik.pattern;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ObjectRegistryTest extends TestCase {
    //***************************************************************
    //* Initialization
    //*   Make sure that the test environment is setup.
    //*   Only required for tests that DEPEND on the code in test
    //*   environment setup and not for compile dependencies.
    //***************************************************************
    static {
        // Runs once at class load, so the shared test environment exists before any test.
        SetupTestEnvironment.setup();
    }

    //***************************************************************
    //* Main Initialization
    //***************************************************************
	// Running as textui so we need a suite
	public static Test suite() {
		return new TestSuite(ObjectRegistryTest.class);
	}
	public static void main (String[] args) {
		TestRunner.run(ObjectRegistryTest.class);
		suite();
	}

	//***************************************************************
	//* Constructor
	//***************************************************************
	public ObjectRegistryTest(String name)
	{
		super(name);
	}

	//***************************************************************
	//* Test Constructor
	//***************************************************************
	public void testConstructor() throws Exception {
		// Raw type, so no type arguments are checked; the test only confirms construction.
		ObjecRegistry factory =
			new ObjecRegistry<>();
		assert (null != factory);
	}

    //***************************************************************
    //* Test registerObject
    //***************************************************************
    public void testRegisterObjectStringStringValidKeyNullObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // When
        try {
            // The null object is checked before the key; the test expects
            // SplkIllegalArgumentException and fails if the call returns normally.
            factory.registerObject("hello", null);
            fail("registerObject(valid, null) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Good exception, do nothing ...
        }

        // Then - no need to check anything
    }
    public void testRegisterObjectStringStringInvalidKeyValidObj() throws Exception {
        // Given
        MyObjecRegistry<String, String> factory =
            new MyObjecRegistry<>();
        // Set after construction so validKey answers false for every key, and registerObject
        // throws before touching the map.
        factory.isValid = false;

        // When
        try {
            factory.registerObject("hello", "world");
            fail("registerObject(invalid, valid) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Good exception, do nothing ...
        }

        // Then - no need to check anything
    }
    public void testRegisterObjectStringStringNullKeyValidObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // The base validKey accepts every key and HashMap allows a null key, so null works as a
        // registry key and getObject(null) finds the value.
        factory.registerObject(null, "world");
        assertEquals("world", factory.getObject(null));
    }
    public void testRegisterObjectStringStringEmptyKeyValidObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        factory.registerObject("", "world");
        assertEquals("world", factory.getObject(""));
    }
    public void testRegisterObjectStringStringValidKeyValidObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        factory.registerObject("hello", "world");
        assertEquals("world", factory.getObject("hello"));
    }
    public void testRegisterObjectStringStringExistingKeyValidObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        factory.registerObject("hello", "world");
        assertEquals("world", factory.getObject("hello"));
        // The duplicate check runs under the lock before put, so this second call throws and
        // "world" stays registered for "hello".
        try {
            // When
            factory.registerObject("hello", "how");
            fail("registerObject(valid, valid) 2nd time did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Good exception, do nothing ...
        }
    }
    public void testRegisterObjectStringStringValidKeyEmptyObj() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // An empty string is a non-null object, so it is accepted.
        factory.registerObject("hello", "");
        assertEquals("", factory.getObject("hello"));
    }
    public void testRegisterObjectIntStringValidKeyValidObj() throws Exception {
        // Given
        ObjecRegistry<Integer, String> factory =
            new ObjecRegistry<>();

        // 5 is boxed to Integer, and the lookup succeeds because Integer.valueOf(5) equals the
        // stored key.
        factory.registerObject(5, "world");
        assertEquals("world", factory.getObject(Integer.valueOf(5)));
    }

    //***************************************************************
    //* Test getObject
    //***************************************************************
    public void testGetObjectNullKey() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // When
        // Then
        assertEquals(null, factory.getObject(null));
    }
    public void testGetObjectEmptyKey() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // When
        // Then
        assertEquals(null, factory.getObject(""));
    }
    /**
     * A key that was never registered gives null. Because the tests expect registerObject to
     * refuse null objects, a null result means only that the key is absent.
     */
    public void testGetObjectNotRegisterKey() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();

        // When
        // Then
        assertEquals(null, factory.getObject("hello"));
    }
    public void testGetObjectRegisteredKey() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();
        factory.registerObject("hello", "world");

        // When
        // Then
        assertEquals("world", factory.getObject("hello"));
    }
    public void testGetObjectDiffRegisteredKey() throws Exception {
        // Given
        ObjecRegistry<String, String> factory =
            new ObjecRegistry<>();
        factory.registerObject("hello", "world");
        // A second registration under a different key leaves the first entry untouched.
        factory.registerObject("how", "are");

        // When
        // Then
        assertEquals("world", factory.getObject("hello"));
    }

	//***************************************************************
	//* Test Factory Overwrites
	//***************************************************************
	private class MyObjecRegistry<T1, T2> extends ObjecRegistry<T1, T2> {
		/**
		 * Public so a test can switch validation off after the registry is built.
		 */
		public boolean isValid = true;
		/**
		 * Returns the flag regardless of the key.
		 */
		@Override
		protected boolean validKey(T1 key) { return isValid; }
	}
}
