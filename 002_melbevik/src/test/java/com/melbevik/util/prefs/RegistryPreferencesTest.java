package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * RegistryPreferences unit tests.
 */
@SuppressWarnings("javadoc")
public class RegistryPreferencesTest extends TestCase {

    /**
     * On Linux every test node lives under "/tmp"; elsewhere it sits directly under the root. All
     * expected paths below are built with this same prefix, so it shifts both the created path and
     * the asserted one. It also adds four characters to every path length.
     */
    private static final String PATH_PREFIX = (MelbevikSystem.isLinux()) ? "/tmp" : "";
    
  
    /** Time to sleep between receiving a preference change event. */
    public static final String SLEEP_TIME = "1000";

    /** Wait for preference change system property. */
    public static final String CONFIG_SLEEP_TIME = "registry.prefs.wait";

    static {
        // This runs once when the class loads, before any constructor or setUp call.
        SetupTestEnvironment.setup();
    }
    
    /**
     * Construct RegistryPreferences test with the given name.
     * 
     * @param name
     *            The name of test method to be called.
     */
    public RegistryPreferencesTest(String name) {
        // JUnit passes the name of the test method to run.
        super(name);
    }

    /**
     * Create TestSuite for this class.
     * 
     * @return the test suite.
     */
    public static Test suite() {
        
        // JUnit builds the suite from every public test method of this class by reflection.
        return new TestSuite(RegistryPreferencesTest.class);
    }

    /**
     * Run the tests in this class.
     * 
     * @param args
     *            Command line args are ignored.
     */
    public static void main(String[] args) {
        // Runs every test in the class with the JUnit text runner.
        TestRunner.run(RegistryPreferencesTest.class);
        suite();
    }

    /** {@inheritDoc} */
    protected void setUp() throws Exception {
        super.setUp();
        // This is set before every test so that Preferences.systemRoot() and userRoot() build
        // their nodes through RegistryPreferencesFactory. The JDK reads this property once, when
        // it first creates its factory, so only a value set before that first use takes effect.
        // The tests themselves go through RegistryPreferences.systemRoot and userRoot.
        System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.RegistryPreferencesFactory");
    }

    /** {@inheritDoc} */
    protected void tearDown() throws Exception {
        // Nothing is cleaned up after a test, so nodes and values stay in the store between tests
        // and between runs. Tests that need an empty node remove it and recreate it first; the
        // rest write before they read.
        super.tearDown();
    }

    /**
     * Tests RegistryPreferences.getSystemRoot()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetSystemRoot() throws Exception {
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.getUserRoot()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetUserRoot() throws Exception {
        Preferences userPref = RegistryPreferences.userRoot;
        assertEquals("/", userPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with null
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeNullPath() throws Exception {

      // Every functional test begins with this check. When functional tests are off, it returns at
      // once and the test counts as passed without touching the store.
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        try {
            // A null path must throw NullPointerException, not IllegalArgumentException.
            sysPref.node(null);
            fail("node(null) did not throw NullPointerException ");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.node(String path) with empty string
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeEmptyPath() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        // An empty path names the receiving node itself, so the root comes back.
        assertEquals("/", sysPref.node("").absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with multiple slashes
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeMultiSlashPath() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        try {
            // Two consecutive slashes form an empty name and must be rejected.
            sysPref.node("//hello");
            fail("node(multi slash) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.node(String path) with path ending in slash
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeEndWithSlashPath() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        try {
            // A trailing slash on any path other than the root "/" must be rejected.
            sysPref.node("/hello/");
            fail("node(end with slash) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.node(String path) with valid path
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeValidPath() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        Preferences newPref = sysPref
                .node(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPath");
        // absolutePath returns the path exactly as given, including PATH_PREFIX.
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPath", newPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with valid path, immediate
     * parent exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeValidPathParentExist() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        // The parent is created first, so the next call only adds the last level below an existing
        // node.
        sysPref.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathParentExist");
        Preferences newPref = sysPref.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathParentExist/sub1");
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathParentExist/sub1",
                newPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with valid path, node already
     * exists
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeValidPathAlreadyExist() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        sysPref.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathAlreadyExist");
        // Asking for an existing path again returns a node with the same path instead of failing.
        Preferences newPref = sysPref.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathAlreadyExist");
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeValidPathAlreadyExist", newPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with path length of 110, max
     * length
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeMaxLengthPath() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        String fiftythree = "12345678901234567890123456789012345678901234567890123";

        // Without the prefix this string is 119 characters: 38 for
        // "/SOFTWARE/Test/RegistryPreferencesTest", 28 for the last name and 53 digits. With
        // "/tmp" it is 123. Cutting to 110 therefore never runs past the end, and the node created
        // has a path of exactly 110 characters, which node() must accept.
        String path = PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeMaxLengthPath"
                + fiftythree;
        // Trim down
        path = path.substring(0, 110);
        Preferences newPref = sysPref.node(path);
        assertEquals(path, newPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.node(String path) with path longer than the
     * max length
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeMaxLengthPlus1Path() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        String hundred = "12345678901234567890123456789012345678901234567890"
                + "12345678901234567890123456789012345678901234567890";

        // This string is 171 characters (38 + 33 + 100), or 175 with "/tmp". Cut to 120, it is 10
        // characters longer than the 110 accepted above, and node() must reject it with
        // IllegalArgumentException.
        String path = PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeMaxLengthPlus1Path"
                + hundred;
        // Trim down
        path = path.substring(0, 120);

        try {
            sysPref.node(path);
            fail("node(max length plus 1) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
            // Expected
        }
    }

    /**
     * Tests RegistryPreferences.node(String path) with valid spaces, comma, and
     * periods in path
     * 
     * @throws Exception
     *             test failure.
     */
    public void testCreateNodeSpaceCommaPeriodPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }
        Preferences sysPref = RegistryPreferences.systemRoot;
        assertEquals("/", sysPref.absolutePath());
        // Spaces, commas and periods are accepted as ordinary characters in a node name.
        Preferences newPref = sysPref
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeSpaceCommaPeriodPath/Space comma, period./Config");
        assertEquals(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testCreateNodeSpaceCommaPeriodPath/Space comma, period./Config",
                newPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.toString()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testToString() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot.
                node(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testToString");
        // The expected form is "RegistryPreferences{", then "System Preference Node: " and the
        // absolute path, then "}".
        assertEquals("RegistryPreferences{System Preference Node: " + PATH_PREFIX + "/SOFTWARE/Test/" 
                + "RegistryPreferencesTest/testToString}",
                testPref.toString());
    }

    
    /**
     * Tests RegistryPreferences.get(String key, String default) with null keys and
     * not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsNullKeyNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsNullKeyNotEmptyDefault");
        try {
            testPref.get(null, "abc");
            fail("get(null, not empty) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }

    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys and not empty default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode");
        // Once removeNode has run, this object stands for a removed node. Reads and writes through
        // it throw IllegalStateException, even though a new node() call for the same path would
        // create a fresh node.
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.get("testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode", "abc");
            fail("get(not empty, not empty) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with empty keys
     * and not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsEmptyKeyNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsEmptyKeyNotEmptyDefault");
        // No value is ever stored under the empty key, so get returns the default.
        assertEquals("abc", testPref.get("", "abc"));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does not exist and null default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsNotExistKeyNullDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsNotExistKeyNullDefault");
        // A null default is allowed, and it is what comes back for a missing key.
        assertNull(testPref.get("MyString", null));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does not exist and empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsNotExistKeyEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsNotExistKeyEmptyDefault");
        assertEquals("", testPref.get("MyString", ""));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does not exist and not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsNotExistKeyNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsNotExistKeyNotEmptyDefault");
        assertEquals("abc", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does exist and empty value and not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsExistKeyEmptyValueNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsExistKeyEmptyValueNotEmptyDefault");
        // An empty value is stored as such: get returns "" rather than the default. An empty value
        // and a missing key therefore read differently.
        testPref.put("MyString", "");
        // Each write is flushed before it is read back. Preferences.flush forces pending changes
        // out to the store, so the read covers the written-out value.
        testPref.flush();
        assertEquals("", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does exist and not empty value and not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsExistKeyNotEmptyValueNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // This test uses the same node path as the test above. Both write "MyString" before
        // reading it, so the order the two run in does not matter.
        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsExistKeyEmptyValueNotEmptyDefault");
        testPref.put("MyString", "hi");
        testPref.flush();
        assertEquals("hi", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.get(String key, String default) with not empty
     * keys, key does exist and value is int and not empty default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetStringsExistKeyIntValueNotEmptyDefault() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetStringsExistKeyIntValueNotEmptyDefault");
        testPref.putInt("MyString", 5);
        testPref.flush();
        // A value written with putInt reads back through get as its decimal text.
        assertEquals("5", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with null keys and
     * not empty value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNullKeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNullKeyNotEmptyValue");
        try {
            testPref.put(null, "value");
            fail("put(null, not empty) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with max length
     * keys and not empty value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsMaxLengthKeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsMaxLengthKeyNotEmptyValue");

        // 50 plus 30 digits gives an 80-character key, the longest key Preferences accepts
        // (MAX_KEY_LENGTH). The typed put tests below use the same 80-character key.
        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.put(key, "value");
        testPref.flush();
        assertEquals("value", testPref.get(key, ""));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with max length
     * plus 1 keys and not empty value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsMaxLengthPlus1KeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsMaxLengthPlus1KeyNotEmptyValue");

        // This key is 81 characters, one past MAX_KEY_LENGTH, so put must throw
        // IllegalArgumentException. The typed put tests below use the same 81-character key.
        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.put(key, "value");
            fail("put(max length plus 1 key, not empty) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys and max length value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotEmptyKeyMaxLengthValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotEmptyKeyMaxLengthValue");

        StringBuilder buffer = new StringBuilder();
        // 8192 characters equals Preferences.MAX_VALUE_LENGTH, the longest value allowed, and it
        // must come back unchanged.
        for (int i = 0; i < 8192; i++) {
            buffer.append('1');
        }
        String val = buffer.toString();
        testPref.put("my string", val);
        testPref.flush();
        assertEquals(val, testPref.get("my string", ""));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys and max length plus 1 value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotEmptyKeyMaxLengthPlus1Value() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotEmptyKeyMaxLengthPlus1Value");

        StringBuilder buffer = new StringBuilder();
        // 8193 characters is one over the value limit.
        for (int i = 0; i < 8193; i++) {
            buffer.append('1');
        }
        try {
            testPref.put("my string", buffer.toString());
            fail("put(not empty, max length plus 1 ) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys and not empty value values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotEmptyKeyNotEmptyValueRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotEmptyKeyNotEmptyValueRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.put("MyString", "junk");
            fail("put(not empty, not empty) removed node did not throw IllegalStateException ");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with empty keys
     * and not empty value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsEmptyKeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsEmptyKeyNotEmptyValue");
        testPref.put("", "value");
        testPref.flush();
        // An empty key is not stored, so the default comes back
        assertEquals("abc", testPref.get("", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys that do not exist and null value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotExistKeyNullValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotExistKeyNullValue");

        try {
            testPref.put("MyString", null);
            fail("put(not empty, null) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys, key does not exist and empty value values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotExistKeyEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotExistKeyEmptyValue");
        // Remove the node, then ask node() again for the same path. The removed object can no
        // longer be used, and the new one starts with no keys, so the key really is absent before
        // the put.
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotExistKeyEmptyValue");
        testPref.put("MyString", "");
        testPref.flush();
        assertEquals("", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys and not empty value values, key does not exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsNotExistKeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotExistKeyNotEmptyValue");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsNotExistKeyNotEmptyValue");
        testPref.put("MyString", "hi");
        testPref.flush();
        assertEquals("hi", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys, key exists, old val not empty, new val empty.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsExistKeyNotEmptyToEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsExistKeyNotEmptyToEmptyValue");

        testPref.put("MyString", "hi");
        testPref.flush();
        assertEquals("hi", testPref.get("MyString", "abc"));
        // Overwriting a non-empty value with "" keeps the key. get returns "" and not the default.
        testPref.put("MyString", "");
        testPref.flush();
        assertEquals("", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys, key exists, old val not empty, new val not empty.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsExistKeyNotEmptyToNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsExistKeyNotEmptyToNotEmptyValue");

        testPref.put("MyString", "hi");
        testPref.flush();
        assertEquals("hi", testPref.get("MyString", "abc"));
        testPref.put("MyString", "there");
        testPref.flush();
        assertEquals("there", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys, key exists, old val empty, new val not empty.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsExistKeyEmptyToNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsExistKeyNotEmptyToNotEmptyValue");

        testPref.put("MyString", "");
        testPref.flush();
        assertEquals("", testPref.get("MyString", "abc"));
        testPref.put("MyString", "there");
        testPref.flush();
        assertEquals("there", testPref.get("MyString", "abc"));

    }

    /**
     * Tests RegistryPreferences.put(String key, String value) with not empty
     * keys and not empty value values, where key has numeric value.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutStringsExistIntKeyNotEmptyValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutStringsExistIntKeyNotEmptyValue");

        testPref.putInt("MyString", 5);
        testPref.flush();
        assertEquals(5, testPref.getInt("MyString", 1));
        // A key that held an int can be overwritten with a string; the type of the existing value
        // does not block the put.
        testPref.put("MyString", "there");
        testPref.flush();
        assertEquals("there", testPref.get("MyString", "abc"));
    }

    /**
     * Tests RegistryPreferences.getBoolean(String key, boolean default) with
     * null key and false default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetBooleanNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetBooleanNullKey");
        try {
            testPref.getBoolean(null, false);
            fail("getBoolean(null, false) did not throw NullPointerException");
        } catch (java.lang.NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getBoolean(String key, boolean default) with
     * not empty keys and false default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetBooleanNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetBooleanNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.getBoolean("testGetBooleanNotEmptyKeyRemovedNode", false);
            fail("getBoolean(not empty, false) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getBoolean(String key, boolean default) with
     * empty keys and false and true default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetBooleanEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetBooleanEmptyKey");
        // Both defaults come back, so neither read depends on a stored value.
        assertEquals(false, testPref.getBoolean("", false));
        assertEquals(true, testPref.getBoolean("", true));
    }

    /**
     * Tests RegistryPreferences.getBoolean(String key, boolean default) with
     * not empty keys that do not exist and false and true default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetBooleanNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetBooleanNotExistKey");
        assertEquals(false, testPref.getBoolean("testGetBooleanNotExistKey", false));
        assertEquals(true, testPref.getBoolean("testGetBooleanNotExistKey", true));

    }
    /**
     * Tests RegistryPreferences.getBoolean(String key, boolean default) with
     * not empty keys that exist and a false default value.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetBooleanExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetBooleanExistKey");
        testPref.putBoolean("testGetBooleanExistKey", true);
        testPref.flush();
        // The default false differs from the stored true, so a pass shows the value was actually
        // read.
        assertEquals(true, testPref.getBoolean("testGetBooleanExistKey", false));

    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with
     * false value and null key.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanNullKeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanNullKeyFalseValue");
        try {
            testPref.putBoolean(null, false);
            fail("putBoolean(null, false) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with max
     * length keys and false values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanMaxLengthKeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanMaxLengthKeyFalseValue");

        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.putBoolean(key, false);
        testPref.flush();
        assertEquals(false, testPref.getBoolean(key, true));
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with max
     * length plus 1 keys and false values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanMaxLengthPlus1KeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanMaxLengthPlus1KeyFalseValue");

        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.putBoolean(key, false);
            fail("putBoolean(max length plus 1, false) did not throw IllegalArgumentException ");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with not
     * empty keys and false values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanNotEmptyKeyFalseValueRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanNotEmptyKeyFalseValueRemovedNode");

        testPref.removeNode();
        testPref.flush();

        try {
            testPref.putBoolean("abc", false);
            fail("putBoolean(null, false) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with
     * empty keys and false values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanEmptyKeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanEmptyKeyFalseValue");

        testPref.putBoolean("", false);
        testPref.flush();
        // An empty key is not stored by putBoolean either, so the default true comes back.
        assertEquals(true, testPref.getBoolean("", true));
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with not
     * empty keys that not exist and false values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanNotExistKeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanNotExistKeyFalseValue");

        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanNotExistKeyFalseValue");

        testPref.putBoolean("testPutBooleanNotExistKeyFalseValue", false);
        testPref.flush();
        assertEquals(false, testPref.getBoolean("testPutBooleanNotExistKeyFalseValue", true));
    }

    /**
     * Tests RegistryPreferences.putBoolean(String key, boolean value) with not
     * empty keys that exist and false values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutBooleanExistKeyFalseValue() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutBooleanExistKeyFalseValue");

        testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);
        testPref.flush();
        assertEquals(false, testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));
        // Writing the same value again must leave it unchanged and throw nothing.
        testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);
        testPref.flush();
        assertEquals(false, testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));
    }

    /**
     * Tests RegistryPreferences.getDouble(String key, double default) with null
     * key and max double default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetDoubleNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetDoubleNullKey");

        try {
            testPref.getDouble(null, Double.MAX_VALUE);
            fail("getDouble(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getDouble(String key, double default) with not
     * empty key and max double default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetDoubleNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetDoubleNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.getDouble("abc", Double.MAX_VALUE);
            fail("getDouble(not empty, max val) did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getDouble(String key, double default) with
     * empty key and max double default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetDoubleEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetDoubleEmptyKey");
        // JUnit 3 has no two-argument assertEquals for double, so both values are boxed and
        // compared with equals, which needs an exact match. The same applies to the two-argument
        // float and double assertions below.
        assertEquals(Double.MAX_VALUE, testPref.getDouble("", Double.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getDouble(String key, double default) with not
     * exist key and max double default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetDoubleNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetDoubleNotExistKey");
        assertEquals(Double.MAX_VALUE, testPref.getDouble("testGetDoubleNotExistKey", Double.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getDouble(String key, double default) with
     * exist key and max double default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetDoubleExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetDoubleExistKey");
        double val = 5.0;
        testPref.putDouble("testGetDoubleExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getDouble("testGetDoubleExistKey", Double.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with null
     * key and max double val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleNullKey");

        try {
            testPref.putDouble(null, Double.MAX_VALUE);
            fail("putDouble(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with max
     * length key and max double val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleMaxLengthKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleMaxLengthKey");

        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.putDouble(key, Double.MAX_VALUE);
        testPref.flush();
        // Double.MAX_VALUE must survive the round trip through the store exactly. The default of 1
        // makes a missing value visible.
        assertEquals(Double.MAX_VALUE, testPref.getDouble(key, (double) 1));
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with max
     * length plus 1 key and max double val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleMaxLengthPlus1Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleMaxLengthPlus1Key");

        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.putDouble(key, Double.MAX_VALUE);
            fail("putDouble(max length plus 1, max val) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with not
     * empty key and max double val values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleNotEmptyKeyRemovedNode");

        testPref.removeNode();
        testPref.flush();

        try {
            testPref.putDouble("abc", Double.MAX_VALUE);
            fail("putDouble(not empty, max val) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with not
     * empty key that does not exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleNotExistKey");

        double val = 3.0;
        testPref.putDouble("testPutDoubleNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getDouble("testPutDoubleNotExistKey", (double) 1));
    }

    /**
     * Tests RegistryPreferences.putDouble(String key, double val) with not
     * empty key that exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutDoubleExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutDoubleExistKey");

        double val = 3.0;
        testPref.putDouble("testPutDoubleExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getDouble("testPutDoubleExistKey", (double) 1));

        val = 5.0;
        testPref.putDouble("testPutDoubleExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getDouble("testPutDoubleExistKey", (double) 1));
    }

    /**
     * Tests RegistryPreferences.getFloat(String key, Float default) with null
     * key and max Float default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetFloatNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetFloatNullKey");

        try {
            testPref.getFloat(null, Float.MAX_VALUE);
            fail("getFloat(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getFloat(String key, Float default) with not
     * empty key and max Float default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetFloatNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetFloatNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.getFloat("abc", Float.MAX_VALUE);
            fail("getFloat(not empty, max val) did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getFloat(String key, Float default) with empty
     * key and max Float default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetFloatEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetFloatEmptyKey");
        assertEquals(Float.MAX_VALUE, testPref.getFloat("", Float.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getFloat(String key, Float default) with not
     * exist key and max Float default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetFloatNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetFloatNotExistKey");
        assertEquals(Float.MAX_VALUE, testPref.getFloat("testGetFloatNotExistKey", Float.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getFloat(String key, Float default) with exist
     * key and max Float default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetFloatExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetFloatExistKey");
        float val = 5.0F;
        testPref.putFloat("testGetFloatExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getFloat("testGetFloatExistKey", Float.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with null key
     * and max Float val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatNullKey");

        try {
            testPref.putFloat(null, Float.MAX_VALUE);
            fail("putFloat(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with max length
     * key and max Float val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatMaxLengthKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatMaxLengthKey");

        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.putFloat(key, Float.MAX_VALUE);
        testPref.flush();
        // Float.MAX_VALUE must come back exactly. The default of 1.0F makes a missing value
        // visible.
        assertEquals(Float.MAX_VALUE, testPref.getFloat(key, 1.0F));
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with max length
     * plus 1 key and max Float val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatMaxLengthPlus1Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatMaxLengthPlus1Key");

        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.putFloat(key, Float.MAX_VALUE);
            fail("putFloat(max length plus 1, max val) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with not empty
     * key and max Float val values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatNotEmptyKeyRemovedNode");

        testPref.removeNode();
        testPref.flush();

        try {
            testPref.putFloat("abc", Float.MAX_VALUE);
            fail("putFloat(not empty, max val) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with not empty
     * key that does not exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatNotExistKey");

        float val = 3.0F;
        testPref.putFloat("testPutFloatNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getFloat("testPutFloatNotExistKey", 1.0F));
    }

    /**
     * Tests RegistryPreferences.putFloat(String key, Float val) with not empty
     * key that exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutFloatExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutFloatExistKey");

        float val = 3.0F;
        testPref.putFloat("testPutFloatExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getFloat("testPutFloatExistKey", 1.0F));

        val = 5.0F;
        testPref.putFloat("testPutFloatExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getFloat("testPutFloatExistKey", 1.0F));
    }

    /**
     * Tests RegistryPreferences.getInt(String key, int default) with null key
     * and max int default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetIntNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetIntNullKey");

        try {
            testPref.getInt(null, Integer.MAX_VALUE);
            fail("getInt(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getInt(String key, int default) with not empty
     * key and max int default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetIntNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetIntNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.getInt("abc", Integer.MAX_VALUE);
            fail("getInt(not empty, max val) did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getInt(String key, int default) with empty key
     * and max int default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetIntEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetIntEmptyKey");
        assertEquals(Integer.MAX_VALUE, testPref.getInt("", Integer.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getInt(String key, int default) with not exist
     * key and max int default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetIntNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetIntNotExistKey");
        assertEquals(Integer.MAX_VALUE, testPref.getInt("testGetIntNotExistKey", Integer.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getInt(String key, int default) with exist key
     * and max int default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetIntExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetIntExistKey");
        int val = 5;
        testPref.putInt("testGetIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testGetIntExistKey", Integer.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with null key and
     * max int val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntNullKey");

        try {
            testPref.putInt(null, Integer.MAX_VALUE);
            fail("putInt(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with max length key
     * and max int val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntMaxLengthKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntMaxLengthKey");

        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.putInt(key, Integer.MAX_VALUE);
        testPref.flush();
        // Integer.MAX_VALUE, the largest int, must be stored and read back unchanged.
        assertEquals(Integer.MAX_VALUE, testPref.getInt(key, 1));
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with max length
     * plus 1 key and max int val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntMaxLengthPlus1Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntMaxLengthPlus1Key");

        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.putInt(key, Integer.MAX_VALUE);
            fail("putInt(max length plus 1, max val) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with not empty key
     * and max int val values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntNotEmptyKeyRemovedNode");

        testPref.removeNode();
        testPref.flush();

        try {
            testPref.putInt("abc", Integer.MAX_VALUE);
            fail("putInt(not empty, max val) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with not empty key
     * that does not exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntNotExistKey");

        int val = 3;
        testPref.putInt("testPutIntNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntNotExistKey", 1));
    }

    /**
     * Tests RegistryPreferences.putInt(String key, int val) with not empty key
     * that exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutIntExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutIntExistKey");

        int val = 3;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));

        val = 5;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));
    }

    /**
     * Tests RegistryPreferences.getLong(String key, long default) with null key
     * and max long default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetLongNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetLongNullKey");

        try {
            testPref.getLong(null, Long.MAX_VALUE);
            fail("getLong(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getLong(String key, long default) with not
     * empty key and max long default values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetLongNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetLongNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.getLong("abc", Long.MAX_VALUE);
            fail("getLong(not empty, max val) did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.getLong(String key, long default) with empty
     * key and max long default values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetLongEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetLongEmptyKey");
        assertEquals(Long.MAX_VALUE, testPref.getLong("", Long.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getLong(String key, long default) with not
     * exist key and max long default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetLongNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetLongNotExistKey");
        assertEquals(Long.MAX_VALUE, testPref.getLong("testGetLongNotExistKey", Long.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.getLong(String key, long default) with exist
     * key and max long default values
     * 
     * @throws Exception
     *             test failure.
     */
    public void testGetLongExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testGetLongExistKey");
        long val = 5;
        testPref.putLong("testGetLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testGetLongExistKey", Long.MAX_VALUE));
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with null key and
     * max long val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongNullKey");

        try {
            testPref.putLong(null, Long.MAX_VALUE);
            fail("putLong(null, max val) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with max length
     * key and max long val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongMaxLengthKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongMaxLengthKey");

        String key = "12345678901234567890123456789012345678901234567890"
                + "123456789012345678901234567890";
        testPref.putLong(key, Long.MAX_VALUE);
        testPref.flush();
        // Long.MAX_VALUE must be stored and read back unchanged, with no loss in the upper bits.
        assertEquals(Long.MAX_VALUE, testPref.getLong(key, (long) 1));
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with max length
     * plus 1 key and max long val values.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongMaxLengthPlus1Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongMaxLengthPlus1Key");

        String key = "12345678901234567890123456789012345678901234567890"
                + "1234567890123456789012345678901";
        try {
            testPref.putLong(key, Long.MAX_VALUE);
            fail("putLong(max length plus 1, max val) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with not empty
     * key and max long val values, where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongNotEmptyKeyRemovedNode");

        testPref.removeNode();
        testPref.flush();

        try {
            testPref.putLong("abc", Long.MAX_VALUE);
            fail("putLong(not empty, max val) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with not empty
     * key that does not exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongNotExistKey");

        long val = 3;
        testPref.putLong("testPutLongNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongNotExistKey", (long) 1));
    }

    /**
     * Tests RegistryPreferences.putLong(String key, long val) with not empty
     * key that exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPutLongExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testPutLongExistKey");

        long val = 3;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", (long) 1));

        val = 5;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", (long) 1));
    }

    /**
     * Tests RegistryPreferences.remove(String key) with null key.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNullKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNullKey");

        try {
            testPref.remove(null);
            fail("remove(null) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.remove(String key) with not empty keys, where
     * node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNotEmptyKeyRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.remove("abc");
            fail("remove(not empty) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.remove(String key) with empty keys.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveEmptyKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveEmptyKey");
        // There is no assertion here: the test passes as long as removing the empty key does not
        // throw.
        testPref.remove("");
    }

    /**
     * Tests RegistryPreferences.remove(String key) with not exist key.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNotExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNotExistKey");
        testPref.removeNode();
        testPref.flush();
        testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNotExistKey");
        // Removing a key that was never set is not an error, and get still returns the default.
        testPref.remove("abc");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "hello"));
    }

    /**
     * Tests RegistryPreferences.remove(String key) with exist key.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveExistKey() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveExistKey");

        testPref.put("abc", "hello");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "world"));

        testPref.remove("abc");
        testPref.flush();
        assertEquals("world", testPref.get("abc", "world"));
    }

    /**
     * Tests RegistryPreferences.removeNode() where node exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNodeExist() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNodeExist");
        testPref.removeNode();
        testPref.flush();
    }

    /**
     * Tests RegistryPreferences.removeNode() where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNodeAlreadyRemoved() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // This test uses the same path as testRemoveNodeExist. node() recreates the node if that
        // test already removed it, so either order works.
        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNodeExist");
        testPref.removeNode();
        testPref.flush();

        try {
            // A second removeNode on the same object must throw IllegalStateException.
            testPref.removeNode();
            fail("removeNode() removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.removeNode() where node has subnodes.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testRemoveNodeExistWithSubNodes() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNodeExistWithSubNodes");

        // The child is given a value and flushed, so removeNode on the parent has to remove a
        // non-empty subtree. Passing shows only that no exception was thrown.
        Preferences subPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testRemoveNodeExistWithSubNodes/sub1");
        subPref.putBoolean("abc", true);
        subPref.flush();

        testPref.removeNode();
        testPref.flush();
    }

    /**
     * Tests RegistryPreferences.keys() where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testKeysRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeysRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.keys();
            fail("keys() removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.keys() where node has no keys
     * 
     * @throws Exception
     *             test failure.
     */
    public void testKeysNoKeys() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeysNoKeys");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testKeysNoKeys");
        String[] keys = testPref.keys();
        // A freshly recreated node has no keys.
        assertEquals(0, keys.length);
    }

    /**
     * Tests RegistryPreferences.keys() where node has 1 key, with no value
     * 
     * @throws Exception
     *             test failure.
     */
    public void testKeys1StringKeyNoVal() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyNoVal");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyNoVal");
        testPref.put("abc", "");
        testPref.flush();
        String[] keys = testPref.keys();
        // A key whose value is the empty string is not listed by keys(), although get still
        // returns "" for such a key.
        assertEquals(0, keys.length);
    }

    /**
     * Tests RegistryPreferences.keys() where node has 1 key with value
     * 
     * @throws Exception
     *             test failure.
     */
    public void testKeys1StringKeyWithVal() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyWithVal");
        // Here flush comes after the node is recreated, not between removal and recreation.
        testPref.removeNode();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyWithVal");
        testPref.flush();

        testPref.put("abc", "hello");
        testPref.flush();
        String[] keys = testPref.keys();
        assertEquals(1, keys.length);
        assertEquals("abc", keys[0]);
    }

    /**
     * Tests RegistryPreferences.keys() where node has 1 key with value, and 1
     * key with no value, with different types.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.removeNode();
        testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.flush();
        testPref.put("abc", "hello");
        testPref.flush();
        testPref.put("abcd", "");
        testPref.flush();
        testPref.putInt("efg", 5);
        testPref.flush();

        String[] keys = testPref.keys();
        // There are three puts but only two keys: "abcd" holds "" and is left out, while the int
        // key "efg" is listed.
        assertEquals(2, keys.length);
        int count = 0;
        // keys() gives no fixed order, so each expected name is counted instead of being checked
        // by index.
        for (int i = 0; i < keys.length; i++) {
            if ("abc".equals(keys[i])) {
                ++count;
            }
            else if ("efg".equals(keys[i])) {
                ++count;
            }        
        }
        // Both expected keys were found; together with the length check, the node holds exactly
        // those two.
        assertEquals(2,count);
    }

    /**
     * Tests RegistryPreferences.childrenNames() where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNamesRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNamesRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.childrenNames();
            fail("childrenNames() removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.childrenNames() where node has no subnodes
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNamesNoChild() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNamesNoChild");
        testPref.removeNode();
        testPref.flush();
        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNamesNoChild");
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    /**
     * Tests RegistryPreferences.childrenNames() where node 1 key with values
     * and no child
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNames1StringKeyWithValNoChild() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1StringKeyWithValNoChild");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1StringKeyWithValNoChild");
        testPref.put("abc", "hello");
        testPref.flush();
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    /**
     * Tests RegistryPreferences.childrenNames() where there is 1 child
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNames1Child() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child");
        // The child is created through an absolute path from the root, not through testPref, and
        // without a flush. childrenNames must still list it.
        RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child/sub1");
        String[] names = testPref.childrenNames();
        assertEquals(1, names.length);
        assertEquals("sub1", names[0]);

    }

    /**
     * Tests RegistryPreferences.childrenNames() with 2 children
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNames2Child() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames2Child");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames2Child");
        RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames2Child/sub1");
        RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames2Child/sub2");

        String[] names = testPref.childrenNames();
        assertEquals(2, names.length);
        int count = 0;
        // childrenNames gives no fixed order either, so names are counted rather than indexed.
        for (int i = 0; i< names.length; i++) {
            if ("sub1".equals(names[i])) {
                ++count;
            }
            else if ("sub2".equals(names[i])) {
                ++count;
            }
        }
        assertEquals(2,count);
    }

    /**
     * Tests RegistryPreferences.childrenNames() with 1 child, with 1 child
     * 
     * @throws Exception
     *             test failure.
     */
    public void testChildrenNames1Child1GrandChild() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child1GrandChild");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child1GrandChild");
        RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child1GrandChild/sub1");
        RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testChildrenNames1Child1GrandChild/sub1/grand1");

        // Only direct children are listed; grand1 under sub1 is not.
        String[] names = testPref.childrenNames();
        assertEquals(1, names.length);
        assertEquals("sub1", names[0]);
    }

    /**
     * Tests RegistryPreferences.absolutePath()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testAbsolutePath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testAbsolutePath");
        // absolutePath includes PATH_PREFIX exactly as it was passed to node().
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/testAbsolutePath", testPref.absolutePath());
    }

    /**
     * Tests RegistryPreferences.clear() where node has been removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testClearRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testClearRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            testPref.clear();
            fail("clar() removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.clear() where node has no keys
     * 
     * @throws Exception
     *             test failure.
     */
    public void testClearNoKeys() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testClearNoKeys");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testClearNoKeys");
        // Clearing a node that has no keys is not an error.
        testPref.clear();
        String[] keys = testPref.keys();
        assertEquals(0, keys.length);
    }

    /**
     * Tests RegistryPreferences.clear() where node has 1 key
     * 
     * @throws Exception
     *             test failure.
     */
    public void testClear1Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testClear1Key");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testClear1Key");
        testPref.put("abc", "efg");
        testPref.flush();
        String[] keys = testPref.keys();
        assertEquals(1, keys.length);
        // keys() right after clear, with no flush in between, must already show no keys.
        testPref.clear();
        keys = testPref.keys();
        assertEquals(0, keys.length);
    }

    /**
     * Tests RegistryPreferences.clear() where node has 2 keys
     * 
     * @throws Exception
     *             test failure.
     */
    public void testClear2Key() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testClear2Key");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testClear2Key");
        testPref.put("abc", "efg");
        testPref.put("hij", "klm");
        testPref.flush();
        String[] keys = testPref.keys();
        assertEquals(2, keys.length);
        testPref.clear();
        keys = testPref.keys();
        assertEquals(0, keys.length);
    }

    /**
     * Tests RegistryPreferences.clear() where node has 1 child, but no keys
     * 
     * @throws Exception
     *             test failure.
     */
    public void testClear1Child() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testClear1Child");
        testPref.removeNode();
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testClear1Child");
        RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testClear1Child/sub1");
        String[] names = testPref.childrenNames();
        assertEquals(1, names.length);
        // clear removes keys only; the child node survives.
        testPref.clear();
        names = testPref.childrenNames();
        assertEquals(1, names.length);
    }

    /**
     * Tests RegistryPreferences.exportNode() using a valid stream, on a node
     * that exists.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testExportNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // This exports the common parent of all test nodes, so the content depends on what earlier
        // tests left. Only a non-empty file is checked.
        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest");

        File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportNode.txt");
        // Any file from an earlier run is deleted first, so exists() after the export shows that
        // this run created it.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream outStream = new FileOutputStream(outputFile);
        testPref.exportNode(outStream);
        outStream.close();

        assertTrue(outputFile.exists());
        // A size above zero shows only that something was written, not what it contains.
        assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0);
    }

    /**
     * Tests RegistryPreferences.exportSubtree() using a valid stream, that
     * exists
     * 
     * @throws Exception
     *             test failure.
     */
    public void testExportSubtree() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest");

        File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportSubtree.txt");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream outStream = new FileOutputStream(outputFile);
        // exportSubtree also writes every descendant node, unlike exportNode above.
        testPref.exportSubtree(outStream);
        outStream.close();

        assertTrue(outputFile.exists());
        assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0);
    }

    /**
     * Tests RegistryPreferences.isUserNode() from system node
     * 
     * @throws Exception
     *             test failure.
     */
    public void testIsUserNodeSystemNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testIsUserNodeSystemNode");
        // Any node under systemRoot is a system node.
        assertFalse(testPref.isUserNode());
    }

    /**
     * Tests RegistryPreferences.isUserNode() from user node
     * 
     * @throws Exception
     *             test failure.
     */
    public void testIsUserNodeUserNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.userRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testIsUserNodeUserNode");
        // Nodes under userRoot report true.
        assertTrue(testPref.isUserNode());
    }

    /**
     * Tests RegistryPreferences.name()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testName() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testName");
        // name() is the last path component only, without the prefix or any parent names.
        assertEquals("testName", testPref.name());
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with a null path.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsNullPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // The path checks run on the root itself; a bad path must fail before any node is looked
        // up.
        Preferences testPref = RegistryPreferences.systemRoot;
        try {
            testPref.nodeExists(null);
            fail("nodeExists(null) did not throw NullPointerException");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with a path that
     * starts with two slashes.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsMultiSlashPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot;
        try {
            testPref.nodeExists("//hello");
            fail("nodeExists(multi slash) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with a path ending in a
     * slash
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsEndWithSlashPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot;
        try {
            testPref.nodeExists("/hello/");
            fail("nodeExists(end with slash) did not throw IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) calling node removed.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsNotEmptyPathRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsNotEmptyPathRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try {
            // The path names a different node, but the call still throws IllegalStateException
            // because this object was removed.
            testPref.nodeExists(PATH_PREFIX
                    + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsNotExistPath/sub1");
            fail("nodeExists(not empty) removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with empty path, should
     * be true
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsEmptyPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot;
        // The empty path names the receiving node itself, so the root always exists.
        assertTrue(testPref.nodeExists(""));
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with a path that
     * doesn't exist.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsNotExistPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences testPref = RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsNotExistPath");
        testPref.removeNode();
        testPref.flush();

        Preferences sysPref = RegistryPreferences.systemRoot;

        // After removal and flush, the path must no longer exist. nodeExists does not recreate it,
        // unlike node().
        assertFalse(sysPref.nodeExists(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsNotExistPath"));
    }

    /**
     * Tests RegistryPreferences.nodeExists(String path) with a path that has
     * been created, but doesn't have keys or subnodes
     * 
     * @throws Exception
     *             test failure.
     */
    public void testNodeExistsExistPath() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // The node is created without any key, child or flush, and nodeExists must still report
        // it.
        RegistryPreferences.systemRoot
                .node(PATH_PREFIX
                        + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsExistPath");

        Preferences sysPref = RegistryPreferences.systemRoot;

        assertTrue(sysPref.nodeExists(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testNodeExistsExistPath"));
    }

    /**
     * Tests RegistryPreferences.parent() with removed node
     * 
     * @throws Exception
     *             test failure.
     */
    public void testParentRemovedNode() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // This test uses the sub1 path from testParent. node() recreates it if needed, so the two
        // tests work in either order.
        Preferences sub = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testParent/sub1");
        sub.removeNode();
        sub.flush();

        try {
            sub.parent();
            fail("parent() removed node did not throw IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tests RegistryPreferences.parent()
     * 
     * @throws Exception
     *             test failure.
     */
    public void testParent() throws Exception {
      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        Preferences parent = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testParent");
        Preferences sub = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/testParent/sub1");
        // assertEquals goes through equals, so parent() must return a node equal to the one node()
        // gave for the parent path.
        assertEquals(parent, sub.parent());
    }

    /**
     * Tests RegistryPreferences addPreferenceChangeListener and
     * removePreferenceChangeListener. Creates a new node, flushes, then adds
     * listener. Tests for change event, and makes sure listener's event now
     * worked. Removes listener, and makes sure listener does not listen to
     * changes any longer. Adds 2 different listeners, and removes the first one
     * added, and makes sure 2nd listener still fires.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testAddRemovePreferenceChangeListener() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        // Every TestPrefChgListener writes to this one shared instance. Events from any listener
        // still attached to some node land here too, which is why the queue is cleared before
        // counting.
        SyncQueue queue = SyncQueue.getInstance();
        queue.clear(); // Make sure no other leftover events on queue

        // Must call node to ensure registry entries are created
        // before adding listener
        Preferences testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/addRemovePreferenceChangeListener");
        // The node may or may not exist from an earlier run. Any failure to remove it is ignored
        // so the test starts either way, and the node() call below rebuilds it empty.
        try {
            testPref.removeNode();
        } catch (Exception e) {

        }
        testPref.flush();
        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/addRemovePreferenceChangeListener");
        // otherPref is a child of testPref with its own listener. Every change below is made on
        // testPref, and both listeners write to the same queue. The queue-size checks therefore
        // also show that a parent's changes are not reported to listeners on its child.
        Preferences otherPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/addRemovePreferenceChangeListener/sub1");

        TestPrefChgListener listener = new TestPrefChgListener();
        testPref.addPreferenceChangeListener(listener);
        testPref.addPreferenceChangeListener(listener); // Test adding listener
        // twice (should not

        // double events)
        TestPrefChgListener otherListener = new TestPrefChgListener();
        otherPref.addPreferenceChangeListener(otherListener);

        testPref.put("key", "a string");
        testPref.flush();
        // Change events reach the listener asynchronously, so the test waits before it reads the
        // queue. The wait comes from SetupTestEnvironment.getTimeout, given the CONFIG_SLEEP_TIME
        // setting name and SLEEP_TIME ("1000" milliseconds). If the wait is shorter than delivery
        // takes, dequeue finds nothing and the assertNotNull below fails.
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        Object obj = queue.dequeue();
        assertNotNull(obj);
        PreferenceCallback data = (PreferenceCallback) obj;
        String correctPath = PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/addRemovePreferenceChangeListener";
        assertEquals(correctPath, data.getPath());
        assertEquals("key", data.getKey());
        assertEquals("a string", data.getValue());

        // One dequeue emptied the queue. So the listener added twice produced one event, and
        // otherListener produced none.
        assertEquals(0, queue.size());

        // Put the same value again, make sure no event is fired
        testPref.put("key", "a string");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        obj = queue.dequeue();
        // dequeue returns null on an empty queue, and this assertion relies on that. Rewriting a
        // key with the value it already holds must fire no change event.
        assertNull(obj);

        // Add a listener, make sure still works for previous listener
        TestPrefChgListener listener2 = new TestPrefChgListener();
        testPref.addPreferenceChangeListener(listener2);
        testPref.put("key2", "a string 2");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        // Should be 2 of them, one for each listener
        obj = queue.dequeue();
        assertNotNull(obj);
        data = (PreferenceCallback) obj;
        assertEquals(correctPath, data.getPath());
        assertEquals("key2", data.getKey());
        assertEquals("a string 2", data.getValue());

        obj = queue.dequeue();
        assertNotNull(obj);
        data = (PreferenceCallback) obj;
        assertEquals(correctPath, data.getPath());
        assertEquals("key2", data.getKey());
        assertEquals("a string 2", data.getValue());

        assertEquals(0, queue.size());

        // Remove first listener, make sure it no longer fires, but 2nd one does
        testPref.removePreferenceChangeListener(listener);

        testPref.put("key3", "a string 3");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        // Event from the 2nd listener
        obj = queue.dequeue();
        assertNotNull(obj);
        data = (PreferenceCallback) obj;
        assertEquals(correctPath, data.getPath());
        assertEquals("key3", data.getKey());
        assertEquals("a string 3", data.getValue());

        assertEquals(0, queue.size());    // removed listener added nothing

        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        // Remove last one
        testPref.removePreferenceChangeListener(listener2);

        testPref.put("key4", "a string 4");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        // With both listeners removed, no event may arrive.
        obj = queue.dequeue();
        assertNull(obj);

        // otherListener is detached so it does not keep writing into the shared queue after this
        // test.
        otherPref.removePreferenceChangeListener(otherListener);  // cleanup

    }

    /**
     * Unit test RegistryPreferences.addPreferenceChangeListener(). Strictly not
     * in the method api, but seems easier to doing callback tests that way.
     * 
     * @throws Exception
     *             test failure.
     */
    public void testPreferenceChangeListener() throws Exception {

      if (!SetupTestEnvironment.isDoFunctionalTest()) { return;  }

        SyncQueue queue = SyncQueue.getInstance();
        queue.clear(); // Make sure no other leftover events on queue

        // Must call node to ensure registry entries are created
        // before adding listener
        Preferences testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/preferenceChangeListener");
        try {
            testPref.removeNode();
        } catch (Exception e) {

        }
        testPref.flush();

        testPref = RegistryPreferences.systemRoot.node(PATH_PREFIX
                + "/SOFTWARE/Test/RegistryPreferencesTest/preferenceChangeListener");

        TestPrefChgListener listener = new TestPrefChgListener();
        testPref.addPreferenceChangeListener(listener);

        // Each change is flushed and followed by a wait, so the three events are queued in the
        // order they were made: put, overwrite, remove.
        testPref.put("key", "a string");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
        testPref.put("key", "a new string");
        testPref.flush();
        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
        testPref.remove("key");
        testPref.flush();

        sleep(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

        // The sync queue holds the callbacks added by the listener for
        // the 3 changes
        Object obj = queue.dequeue();
        assertNotNull(obj);
        PreferenceCallback data = (PreferenceCallback) obj;
        String correctPath = PATH_PREFIX + "/SOFTWARE/Test/RegistryPreferencesTest/preferenceChangeListener";
        assertEquals(correctPath, data.getPath());
        assertEquals("key", data.getKey());
        assertEquals("a string", data.getValue());

        obj = queue.dequeue();
        assertNotNull(obj);
        data = (PreferenceCallback) obj;
        assertEquals(correctPath, data.getPath());
        assertEquals("key", data.getKey());
        assertEquals("a new string", data.getValue());

        obj = queue.dequeue();
        assertNotNull(obj);
        data = (PreferenceCallback) obj;
        assertEquals(correctPath, data.getPath());
        assertEquals("key", data.getKey());
        // A removal is expected to arrive with an empty string as its value, not null, even though
        // getValue allows null.
        assertEquals("", data.getValue());

        assertEquals(0, queue.size());

        testPref.removePreferenceChangeListener(listener);
    }

    /**
     * Sleep, just catches any interrupted exceptions.
     * 
     * @param msec
     *            sleep time in milliseconds.
     */
    protected void sleep(int msec) {
        try {
            // An interrupt ends the wait early and is swallowed, so the next dequeue may run
            // before the event has arrived.
            Thread.sleep(msec);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Inner implementation of the preference change listener. All it does is
     * enqueue the path, key and value strings on a queue for later processing.
     */
    protected class TestPrefChgListener implements PreferenceChangeListener {

        /**
         * {@inheritDoc}
         */
        public void preferenceChange(PreferenceChangeEvent evt) {

            // This may run on a thread other than the test's. It only copies the node path, key
            // and new value into the shared queue, and all assertions happen later on the test
            // thread.
            SyncQueue.getInstance().enqueue(new PreferenceCallback(evt.getNode().absolutePath(), evt.getKey(),
                    evt.getNewValue()));
        }
    }

    /**
     * Convenient holder class to represent the path, key, and new value passed
     * to the change listener. Path string have java standard slashes that are
     * easier to parse, if so desired.
     */
    protected class PreferenceCallback {

        private String path;

        private String key;

        private String value;

        /**
         * Takes the path, key, and value strings.
         * 
         * @param path
         *            the path
         * @param key
         *            the key
         * @param value
         *            the value
         */
        public PreferenceCallback(String path, String key, String value) {
            // replaceAll takes a regex, and "\\\\" in Java source is the two-character regex that
            // matches one backslash. For example, "\SOFTWARE\Test" becomes "/SOFTWARE/Test", and a
            // path with no backslashes is unchanged. A null path throws NullPointerException here.
            this.path = path.replaceAll("\\\\", "/");
            this.key = key;
            this.value = value;
        }

        /**
         * Gets the path string, java path separators are slashes.
         * 
         * @return the path string, java path separators are slashes.
         */
        public String getPath() {
            return this.path;
        }

        /**
         * Gets the key string.
         * 
         * @return The key string.
         */
        public String getKey() {
            return this.key;
        }

        /**
         * Gets the value string, may be null.
         * 
         * @return The value string, may be null.
         */
        public String getValue() {
            return this.value;
        }

    }

}
