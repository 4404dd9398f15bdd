/*
 * Tests PreferencesUtils.getNode, getString and getInt, each in a form without the boolean flag
 * and a form with it set to true and to false. Most tests first register a path under a key in the
 * shared Paths instance, then pass that key to PreferencesUtils. Each test then checks either that
 * SplkIllegalArgumentException is thrown or that the returned node or value matches. Rejected
 * inputs are a null or empty key, a key with no registered path, and registered paths that are
 * empty, start with a double slash or end with a slash; accepted paths are built as PATH_PREFIX
 * plus /SOFTWARE/Test/ plus the test name. Every test except the null and empty key cases of
 * getNode(key) and getNode(key, true) returns at once, and so passes, unless
 * SetupTestEnvironment.isDoFunctionalTest() is true. setUp names a preferences factory class in a
 * system property before each test.
 */
package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.Paths;

import java.util.prefs.Preferences;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Performs junit tests on the {@link com.melbevik.util.prefs.PreferencesUtils} class.
 */
public class PreferencesUtilsTest extends TestCase {

    /**
     * Prefix put in front of every valid registered path and every expected absolutePath: "/tmp"
     * when MelbevikSystem.isLinux() is true, otherwise empty. For example testGetNodeExistingKey
     * expects /tmp/SOFTWARE/Test/testGetNodeExistingKey on Linux and
     * /SOFTWARE/Test/testGetNodeExistingKey elsewhere, so the registration and the assertion must
     * always use the same prefix.
     */
    private static final String PATH_PREFIX = MelbevikSystem.isLinux() ? "/tmp" : "";

    static {
        // Runs once when the class is initialised, before suite() builds any instance, so whatever
        // SetupTestEnvironment.setup() prepares is already in place when the first setUp runs and
        // when isDoFunctionalTest() is first asked.
        SetupTestEnvironment.setup();
    }

    /**
     * TestSuite built from the class collects every public void method whose name starts with
     * test, so a new case is picked up by that naming alone, with no registration step.
     */
    public static Test suite() {
        return new TestSuite(PreferencesUtilsTest.class);
    }

    public static void main(String[] args) {
        // Runs all tests through the JUnit 3 text runner, which prints progress and failures to
        // standard output.
        TestRunner.run(PreferencesUtilsTest.class);

        suite();
    }

    /**
     * JUnit 3 needs this constructor: the suite creates one instance per test method and passes
     * the method name, which TestCase uses to pick which method to run.
     */
    public PreferencesUtilsTest(String name) {
        super(name);
    }

    //testGetNodeKey
    public void testGetNodeNullKey() throws Exception {
        // No functional-test guard here, so this check must pass in every environment. The empty
        // catch block is the passing path; fail is reached only if getNode(null) returns normally.
        try {
            PreferencesUtils.getNode(null);
            fail("getNode(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeEmptyKey() throws Exception {
        try {
            // An empty string key must be refused just as null is. Any exception other than
            // SplkIllegalArgumentException is not caught, so it escapes and JUnit reports an error
            // rather than a pass.
            PreferencesUtils.getNode("");
            fail("getNode(empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeNotExistKey() throws Exception {
        // When functional tests are off the method returns here and counts as passed; the cases
        // from here on need Paths and a working preferences store, so they are all guarded this
        // way.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // Nothing in this method registers the key, so the call covers a key with no path. The
            // key is the method's own name, so the case holds only while no other test registers
            // that same name on the shared Paths instance.
            PreferencesUtils.getNode("testGetNodeNotExistKey");
            fail("getNode(not exist) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEmptyPath() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        // Paths.getInstance() returns an instance shared across tests, so a registration made here
        // stays visible to later tests in the same JVM; using the method name as key keeps one
        // test's path from being read by another.
        Paths paths = Paths.getInstance();
        // The key is registered, but with an empty path, so the expected exception has to come
        // from the path value and not from an unknown key.
        paths.setPath("testGetNodeExistKeyEmptyPath", ""); //empty path.

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEmptyPath");
            fail("getNode(exist key empty path) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyMultislashPath() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // //hello begins with two consecutive slashes; java.util.prefs treats a path name with
        // consecutive slashes as invalid, and the test requires the failure to surface as
        // SplkIllegalArgumentException.
        paths.setPath("testGetNodeExistKeyMultislashPath", "//hello"); //multi slash path.

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyMultislashPath");
            fail("getNode(exist key multi slash path) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEndWithSlashPath() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // /hello/ ends with a slash and is longer than one character, which java.util.prefs path
        // rules also treat as invalid; a lone "/" would name the root and is a different case.
        paths.setPath("testGetNodeExistKeyEndWithSlashPath", "/hello/"); //end with slash path.

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEndWithSlashPath");
            fail("getNode(exist key end with slash path) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistingKey() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A well-formed absolute path: one leading slash, no doubled slashes, no trailing slash,
        // for example /tmp/SOFTWARE/Test/testGetNodeExistingKey on Linux.
        paths.setPath("testGetNodeExistingKey", PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKey");

        Preferences pref = PreferencesUtils.getNode("testGetNodeExistingKey");
        assertNotNull(pref);
        // The node must report absolutePath() exactly equal to the registered string, so the test
        // passes only if getNode used the path stored under the key; the key alone, without
        // /SOFTWARE/Test and the prefix, would give a different path.
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKey", pref.absolutePath());
    }

    //testGetNodeKey + canCreate
    public void testGetNodeNullKeyTrue() throws Exception {
        try {
            // Same null-key check for the two-argument form with the flag true; it also runs
            // without the guard, so the refusal may not depend on the flag or on the environment.
            PreferencesUtils.getNode(null, true);
            fail("getNode(null, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeEmptyKeyTrue() throws Exception {
        try {
            // An empty key with the flag true is refused the same way, in every environment.
            PreferencesUtils.getNode("", true);
            fail("getNode(empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeNotExistKeyTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // Even with the flag true, a key that has no registered path must be refused; the flag
            // does not let getNode invent a path for an unknown key.
            PreferencesUtils.getNode("testGetNodeNotExistKeyTrue", true);
            fail("getNode(not exist, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEmptyPathTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // With the flag true an empty registered path is still refused, so the path check applies
        // whatever the flag.
        paths.setPath("testGetNodeExistKeyEmptyPathTrue", "");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEmptyPathTrue", true);
            fail("getNode(exist key empty path, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyMultislashPathTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // The doubled leading slash is refused with the flag true as well as without it.
        paths.setPath("testGetNodeExistKeyMultislashPathTrue", "//hello");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyMultislashPathTrue", true);
            fail("getNode(exist key multi slash path, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEndWithSlashPathTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // The trailing slash is refused with the flag true as well as without it.
        paths.setPath("testGetNodeExistKeyEndWithSlashPathTrue", "/hello/");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEndWithSlashPathTrue", true);
            fail("getNode(exist key end with slash path, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistingKeyTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetNodeExistingKeyTrue", PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKeyTrue");

        // With the flag true the returned node must sit exactly at the registered path; the
        // assertion is the same whether or not the node already existed in the store.
        Preferences pref = PreferencesUtils.getNode("testGetNodeExistingKeyTrue", true);
        assertNotNull(pref);
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKeyTrue", pref.absolutePath());
    }

    //testGetNodeKey + !canCreate
    public void testGetNodeNullKeyFalse() throws Exception {
        // Unlike the true variant, this null-key check is behind the functional guard and is
        // skipped when functional tests are off.
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            PreferencesUtils.getNode(null, false);
            fail("getNode(null, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeEmptyKeyFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty key is refused with the flag false, matching the other two forms of
            // getNode.
            PreferencesUtils.getNode("", false);
            fail("getNode(empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeNotExistKeyFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An unregistered key is refused with the flag false too, so an unknown key fails
            // whatever the flag.
            PreferencesUtils.getNode("testGetNodeNotExistKeyFalse", false);
            fail("getNode(not exist, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEmptyPathFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // An empty registered path is refused with the flag false.
        paths.setPath("testGetNodeExistKeyEmptyPathFalse", "");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEmptyPathFalse", false);
            fail("getNode(exist key empty path, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyMultislashPathFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // The doubled leading slash is refused with the flag false.
        paths.setPath("testGetNodeExistKeyMultislashPathFalse", "//hello");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyMultislashPathFalse", false);
            fail("getNode(exist key multi slash path, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistKeyEndWithSlashPathFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // The trailing slash is refused with the flag false; together with the true and no-flag
        // variants, each bad path is checked under all three forms.
        paths.setPath("testGetNodeExistKeyEndWithSlashPathFalse", "/hello/");

        try {
            PreferencesUtils.getNode("testGetNodeExistKeyEndWithSlashPathFalse", false);
            fail("getNode(exist key end with slash path, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetNodeExistingKeyFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetNodeExistingKeyFalse", PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKeyFalse");

        // Even with the flag false the test expects a non-null node at the registered path, and
        // this method does not create the node first, so the assertion depends on getNode(key,
        // false) itself returning a node for this path.
        Preferences pref = PreferencesUtils.getNode("testGetNodeExistingKeyFalse", false);
        assertNotNull(pref);
        assertEquals(PATH_PREFIX + "/SOFTWARE/Test/testGetNodeExistingKeyFalse", pref.absolutePath());
    }

    //testGetStringKey + Default
    public void testGetStringNullPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // Arguments are the Paths key, then the preference key inside the node, then the
            // default; here the Paths key is null, so the default "world" must never be returned.
            PreferencesUtils.getString(null, "hi", "world");
            fail("getNode(null, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringEmptyPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty Paths key is refused before any default could be returned.
            PreferencesUtils.getString("", "hi", "world");
            fail("getString(empty, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathNullKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // The preference key is held to the same rule as the Paths key: a null value must
            // raise SplkIllegalArgumentException.
            PreferencesUtils.getString("hi", null, "world");
            fail("getString(not empty, null, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty preference key is refused too, so both arguments reject null and "".
            PreferencesUtils.getString("hi", "", "world");
            fail("getString(not empty, empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotExistPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // The Paths key is never registered here, so getString fails rather than falling back
            // to the default "world".
            PreferencesUtils.getString("testGetStringNotExistPathNotEmptyKeyNotEmptyDefault", "hi", "world");
            fail("getString(not exist, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A registered but empty path makes getString throw; the default is returned only for a
        // missing preference key, never for a bad path.
        paths.setPath("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefault", "");

        try {
            PreferencesUtils.getString("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefault", "hi", "world");
            fail("getString(exist empty path, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A doubled leading slash in the registered path is refused by getString just as by
        // getNode.
        paths.setPath("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefault", "//hello");

        try {
            PreferencesUtils.getString("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefault", "hi", "world");
            fail("getString(exist multi slash path, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A trailing slash in the registered path is refused by getString as well.
        paths.setPath("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefault", "/hello/");
        try {
            PreferencesUtils.getString("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefault", "hi", "world");
            fail("getString(exist end with slash path, not empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringValidPathNotExistKeyNullDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNullDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNullDefault");

        // Valid path, preference key "hi" never written: the default comes back unchanged, and a
        // null default yields null, not an exception or an empty string.
        assertNull(PreferencesUtils.getString("testGetStringValidPathNotExistKeyNullDefault", "hi", null));
    }

    public void testGetStringValidPathNotExistKeyEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyEmptyDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyEmptyDefault");

        // An empty default comes back as "", so an empty default is passed through as it is.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathNotExistKeyEmptyDefault", "hi", ""));
    }

    public void testGetStringValidPathNotExistKeyNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNotEmptyDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNotEmptyDefault");

        // Worked case: "hi" is absent from the node, so getString returns the third argument,
        // "world".
        assertEquals("world", PreferencesUtils.getString("testGetStringValidPathNotExistKeyNotEmptyDefault", "hi", "world"));
    }

    public void testGetStringValidPathExistKeyEmptyValueNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // This test and the next register the same Paths key with the same path and so share one
        // preferences node; each writes "hi" itself before reading, which keeps both results
        // independent of run order.
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefault");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefault");
        // Writes go straight through the java.util.prefs API on the node returned by getNode, not
        // through PreferencesUtils.
        pref.put("hi", "");
        // flush pushes the write to the backing store of the configured factory before getString
        // looks the key up again.
        pref.flush();

        // A stored empty string wins over the default: the key exists, so "" is returned and
        // "world" is not.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefault", "hi", "world"));
    }

    public void testGetStringValidPathExistKeyNotEmptyValueNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefault");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefault");
        // Overwrites whatever the previous test left under "hi" on the shared node, so the value
        // read below comes from this test alone.
        pref.put("hi", "what's up");
        pref.flush();

        // Stored "what's up" is returned as it is, ignoring the default "world".
        assertEquals("what's up", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefault", "hi", "world"));
    }

    public void testGetStringValidPathExistKeyIntValueNotEmptyDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyIntValueNotEmptyDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyIntValueNotEmptyDefault");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyIntValueNotEmptyDefault");
        // putInt stores the number in its string form, so the stored value under "hi" is the text
        // 99.
        pref.putInt("hi", 99);
        pref.flush();

        // Because of that string form, getString reads back "99" rather than the default, showing
        // that int values are readable as text.
        assertEquals("99", PreferencesUtils.getString("testGetStringValidPathExistKeyIntValueNotEmptyDefault", "hi", "world"));
    }

    //testGetStringKey + Default + canCreate
    public void testGetStringNullPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // Four-argument form with the flag true; a null Paths key must still be refused, so
            // the flag does not relax the argument checks.
            PreferencesUtils.getString(null, "hi", "world", true);
            fail("getString(null, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringEmptyPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty Paths key is refused with the flag true.
            PreferencesUtils.getString("", "hi", "world", true);
            fail("getString(empty, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathNullKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // A null preference key is refused with the flag true.
            PreferencesUtils.getString("hi", null, "world", true);
            fail("getString(not empty, null, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty preference key is refused with the flag true.
            PreferencesUtils.getString("hi", "", "world", true);
            fail("getString(not empty, empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotExistPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An unregistered Paths key is refused with the flag true; the flag does not produce a
            // path for it.
            PreferencesUtils.getString("testGetStringNotExistPathNotEmptyKeyNotEmptyDefaultTrue", "hi", "world", true);
            fail("getString(not exist, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // An empty registered path is refused with the flag true.
        paths.setPath("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultTrue", "");

        try {
            PreferencesUtils.getString("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultTrue", "hi", "world", true);
            fail("getString(exist empty path, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A doubled leading slash is refused with the flag true.
        paths.setPath("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultTrue", "//hello");

        try {
            PreferencesUtils.getString("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultTrue", "hi", "world", true);
            fail("getString(exist multi slash path, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A trailing slash is refused with the flag true.
        paths.setPath("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultTrue", "/hello/");

        try {
            PreferencesUtils.getString("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultTrue", "hi", "world", true);
            fail("getString(exist end with slash path, not empty, not empty, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringValidPathNotExistKeyNullDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNullDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNullDefaultTrue");

        // A missing preference key with a null default returns null with the flag true, the same
        // as the three-argument form.
        assertNull(PreferencesUtils.getString("testGetStringValidPathNotExistKeyNullDefaultTrue", "hi", null, true));
    }

    public void testGetStringValidPathNotExistKeyEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyEmptyDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyEmptyDefaultTrue");

        // A missing preference key with an empty default returns "" with the flag true.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathNotExistKeyEmptyDefaultTrue", "hi", "", true));
    }

    public void testGetStringValidPathNotExistKeyNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNotEmptyDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNotEmptyDefaultTrue");

        // A missing preference key returns the default "world" with the flag true.
        assertEquals("world", PreferencesUtils.getString("testGetStringValidPathNotExistKeyNotEmptyDefaultTrue", "hi", "world", true));
    }

    public void testGetStringValidPathExistKeyEmptyValueNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // Shares its Paths key and path with the next test, so both use one node; each sets "hi"
        // before reading.
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefaultTrue");

        // The node is fetched with the same flag, true, that getString is given below, so the
        // write and the read go through the same form of lookup.
        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefaultTrue", true);
        pref.put("hi", "");
        pref.flush();

        // The stored "" is returned instead of "world", as in the form without a flag.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefaultTrue", "hi", "world", true));
    }

    public void testGetStringValidPathExistKeyNotEmptyValueNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefaultTrue");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefaultTrue", true);
        // Replaces the empty value the previous test may have left on the shared node.
        pref.put("hi", "what's up");
        pref.flush();

        // The stored text comes back unchanged with the flag true.
        assertEquals("what's up", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefaultTrue", "hi", "world", true));
    }

    public void testGetStringValidPathExistKeyIntValueNotEmptyDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyIntValueNotEmptyDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyIntValueNotEmptyDefaultTrue");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyIntValueNotEmptyDefaultTrue", true);
        // The int 99 is stored in its string form, as in the form without a flag.
        pref.putInt("hi", 99);
        pref.flush();

        // getString with the flag true also reads the int back as "99".
        assertEquals("99", PreferencesUtils.getString("testGetStringValidPathExistKeyIntValueNotEmptyDefaultTrue", "hi", "world", true));
    }

    //testGetStringKey + Default + !canCreate
    public void testGetStringNullPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // Four-argument form with the flag false; a null Paths key is refused just as with
            // true.
            PreferencesUtils.getString(null, "hi", "world", false);
            fail("getString(null, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringEmptyPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty Paths key is refused with the flag false.
            PreferencesUtils.getString("", "hi", "world", false);
            fail("getString(empty, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathNullKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // A null preference key is refused with the flag false.
            PreferencesUtils.getString("hi", null, "world", false);
            fail("getString(not empty, null, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotEmptyPathEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty preference key is refused with the flag false.
            PreferencesUtils.getString("hi", "", "world", false);
            fail("getString(not empty, empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringNotExistPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An unregistered Paths key is refused with the flag false.
            PreferencesUtils.getString("testGetStringNotExistPathNotEmptyKeyNotEmptyDefaultFalse", "hi", "world", false);
            fail("getString(not exist, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // An empty registered path is refused with the flag false.
        paths.setPath("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultFalse", "");

        try {
            PreferencesUtils.getString("testGetStringExistEmptyPathNotEmptyKeyNotEmptyDefaultFalse", "hi", "world", false);
            fail("getString(exist empty path, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A doubled leading slash is refused with the flag false.
        paths.setPath("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultFalse", "//hello");

        try {
            PreferencesUtils.getString("testGetStringExistMultiSlashPathNotEmptyKeyNotEmptyDefaultFalse", "hi", "world", false);
            fail("getString(exist multi slash path, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A trailing slash is refused with the flag false, completing the bad-path checks for
        // every form of getString.
        paths.setPath("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultFalse", "/hello/");

        try {
            PreferencesUtils.getString("testGetStringExistEndWithSlashPathNotEmptyKeyNotEmptyDefaultFalse", "hi", "world", false);
            fail("getString(exist end with slash path, not empty, not empty, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetStringValidPathNotExistKeyNullDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNullDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNullDefaultFalse");

        // A missing preference key with a null default returns null with the flag false; the
        // default is passed back before any question of creating the node arises in the assertion.
        assertNull(PreferencesUtils.getString("testGetStringValidPathNotExistKeyNullDefaultFalse", "hi", null, false));
    }

    public void testGetStringValidPathNotExistKeyEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyEmptyDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyEmptyDefaultFalse");

        // A missing preference key with an empty default returns "" with the flag false.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathNotExistKeyEmptyDefaultFalse", "hi", "", false));
    }

    public void testGetStringValidPathNotExistKeyNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathNotExistKeyNotEmptyDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathNotExistKeyNotEmptyDefaultFalse");

        // A missing preference key returns "world" with the flag false.
        assertEquals("world", PreferencesUtils.getString("testGetStringValidPathNotExistKeyNotEmptyDefaultFalse", "hi", "world", false));
    }

    public void testGetStringValidPathExistKeyEmptyValueNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // Shares its Paths key and path with the next test, so both use one node and each writes
        // "hi" first.
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefaultFalse");

        // The node comes from getNode with the flag false and is then written, so put and flush
        // have to succeed on the node that call returns.
        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefaultFalse", false);
        pref.put("hi", "");
        pref.flush();

        // The stored "" is returned in place of "world" with the flag false.
        assertEquals("", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefaultFalse", "hi", "world", false));
    }

    public void testGetStringValidPathExistKeyNotEmptyValueNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyNotEmptyDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyNotEmptyDefaultFalse");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyNotEmptyDefaultFalse", false);
        pref.put("hi", "what's up");
        pref.flush();

        // Stored text is returned unchanged with the flag false.
        assertEquals("what's up", PreferencesUtils.getString("testGetStringValidPathExistKeyNotEmptyDefaultFalse", "hi", "world", false));
    }

    public void testGetStringValidPathExistKeyIntValueNotEmptyDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetStringValidPathExistKeyIntValueNotEmptyDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetStringValidPathExistKeyIntValueNotEmptyDefaultFalse");

        Preferences pref = PreferencesUtils.getNode("testGetStringValidPathExistKeyIntValueNotEmptyDefaultFalse", false);
        pref.putInt("hi", 99);
        pref.flush();

        // The int 11 is not used here; 99 is written and read back as "99" with the flag false, as
        // in the other two forms.
        assertEquals("99", PreferencesUtils.getString("testGetStringValidPathExistKeyIntValueNotEmptyDefaultFalse", "hi", "world", false));
    }

    //testGetIntKey + DefaultValue
    public void testGetIntNullPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // Arguments are the Paths key, the preference key and an int default; here the Paths
            // key is null, so the default 1 must not be returned.
            PreferencesUtils.getInt(null, "hi", 1);
            fail("getInt(null, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntEmptyPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // An empty Paths key makes getInt throw instead of returning 1.
            PreferencesUtils.getInt("", "hi", 1);
            fail("getInt(empty, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathNullKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // A null preference key is refused by getInt, matching getString.
            PreferencesUtils.getInt("hi", null, 1);
            fail("getInt(not empty, null, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An empty preference key is refused by getInt.
            PreferencesUtils.getInt("hi", "", 1);
            fail("getInt(not empty, empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotExistPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // An unregistered Paths key is refused by getInt rather than answered with the
            // default.
            PreferencesUtils.getInt("testGetIntNotExistPathNotEmptyKeyValidDefault", "hi", 1);
            fail("getInt(not exist, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEmptyPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // An empty registered path is refused by getInt.
        paths.setPath("testGetIntExistEmptyPathNotEmptyKeyValidDefault", "");

        try {
            PreferencesUtils.getInt("testGetIntExistEmptyPathNotEmptyKeyValidDefault", "hi", 1);
            fail("getInt(exist empty path, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistMultiSlashPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A doubled leading slash is refused by getInt.
        paths.setPath("testGetIntExistMultiSlashPathNotEmptyKeyValidDefault", "//hello");

        try {
            PreferencesUtils.getInt("testGetIntExistMultiSlashPathNotEmptyKeyValidDefault", "hi", 1);
            fail("getInt(exist multi slash path, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEndWithSlashPathNotEmptyKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // A trailing slash is refused by getInt.
        paths.setPath("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefault", "/hello/");

        try {
            PreferencesUtils.getInt("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefault", "hi", 1);
            fail("getInt(exist end with slash path, not empty, valid) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntValidPathNotExistKeyValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathNotExistKeyValidDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathNotExistKeyValidDefault");

        // Worked case: "hi" was never written on this node, so getInt returns the default 1.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathNotExistKeyValidDefault", "hi", 1));
    }

    public void testGetIntValidPathExistKeyValidValueValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyValidDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyValidDefault");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyValidDefault");
        // Stores 5 and flushes it so the lookup below reads it back from the store.
        pref.putInt("hi", 5);
        pref.flush();

        // The stored 5 is returned in place of the default 1.
        assertEquals(5, PreferencesUtils.getInt("testGetIntValidPathExistKeyValidDefault", "hi", 1));        
    }

    public void testGetIntValidPathExistKeyStringValueValidDefault() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyStringValueValidDefault",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyStringValueValidDefault");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyStringValueValidDefault");
        // Stores text that is not a number under the key getInt reads below.
        pref.put("hi", "howdy");
        pref.flush();

        // Preferences.getInt returns the default when the stored string cannot be parsed as an
        // int, so "howdy" yields 1 and no exception is expected.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathExistKeyStringValueValidDefault", "hi", 1));
    }

    //testGetIntKey + DefaultValue + canCreate
    public void testGetIntNullPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag true refuses a null Paths key.
            PreferencesUtils.getInt(null, "hi", 1, true);
            fail("getInt(null, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntEmptyPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag true refuses an empty Paths key.
            PreferencesUtils.getInt("", "hi", 1, true);
            fail("getInt(empty, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathNullKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // getInt with the flag true refuses a null preference key.
            PreferencesUtils.getInt("hi", null, 1, true);
            fail("getInt(not empty, null, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // getInt with the flag true refuses an empty preference key.
            PreferencesUtils.getInt("hi", "", 1, true);
            fail("getInt(not empty, empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotExistPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // getInt with the flag true refuses an unregistered Paths key.
            PreferencesUtils.getInt("testGetIntNotExistPathNotEmptyKeyValidDefaultTrue", "hi", 1, true);
            fail("getInt(not exist, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEmptyPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        Paths paths = Paths.getInstance();
        // getInt with the flag true refuses an empty registered path.
        paths.setPath("testGetIntExistEmptyPathNotEmptyKeyValidDefaultTrue", "");

        try {
            PreferencesUtils.getInt("testGetIntExistEmptyPathNotEmptyKeyValidDefaultTrue", "hi", 1, true);
            fail("getInt(exist empty path, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        Paths paths = Paths.getInstance();
        // getInt with the flag true refuses a doubled leading slash.
        paths.setPath("testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultTrue", "//hello");

        try {
            PreferencesUtils.getInt("testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultTrue", "hi", 1, true);
            fail("getInt(exist multi slash path, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // getInt with the flag true refuses a trailing slash.
        paths.setPath("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultTrue", "/hello/");

        try {
            PreferencesUtils.getInt("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultTrue", "hi", 1, true);
            fail("getInt(exist end with slash path, not empty, valid, true) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntValidPathNotExistKeyValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathNotExistKeyValidDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathNotExistKeyValidDefaultTrue");

        // A missing preference key gives the default 1 with the flag true.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathNotExistKeyValidDefaultTrue", "hi", 1, true));
    }

    public void testGetIntValidPathExistKeyValidValueValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyValidDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyValidDefaultTrue");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyValidDefaultTrue", true);
        // Stores 7, a value distinct from the default 1, so the assertion below can tell the
        // stored value from the fallback.
        pref.putInt("hi", 7);
        pref.flush();

        // The stored 7 is returned with the flag true.
        assertEquals(7, PreferencesUtils.getInt("testGetIntValidPathExistKeyValidDefaultTrue", "hi", 1, true));
    }

    public void testGetIntValidPathExistKeyStringValueValidDefaultTrue() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyStringValueValidDefaultTrue",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyStringValueValidDefaultTrue");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyStringValueValidDefaultTrue", true);
        // Non-numeric text under "hi" on a node fetched with the flag true.
        pref.put("hi", "howdy");
        pref.flush();

        // Unparsable "howdy" falls back to the default 1 with the flag true.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathExistKeyStringValueValidDefaultTrue", "hi", 1, true));
    }

    //testGetIntKey + DefaultValue + !canCreate
    public void testGetIntNullPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag false refuses a null Paths key.
            PreferencesUtils.getInt(null, "hi", 1, false);
            fail("getInt(null, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntEmptyPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag false refuses an empty Paths key.
            PreferencesUtils.getInt("", "hi", 1, false);
            fail("getInt(empty, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathNullKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        try {
            // getInt with the flag false refuses a null preference key.
            PreferencesUtils.getInt("hi", null, 1, false);
            fail("getInt(not empty, null, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotEmptyPathEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag false refuses an empty preference key.
            PreferencesUtils.getInt("hi", "", 1, false);
            fail("getInt(not empty, empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntNotExistPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        try {
            // getInt with the flag false refuses an unregistered Paths key.
            PreferencesUtils.getInt("testGetIntNotExistPathNotEmptyKeyValidDefaultFalse", "hi", 1, false);
            fail("getInt(not exist, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEmptyPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        // getInt with the flag false refuses an empty registered path.
        paths.setPath("testGetIntExistEmptyPathNotEmptyKeyValidDefaultFalse", "");

        try {
            PreferencesUtils.getInt("testGetIntExistEmptyPathNotEmptyKeyValidDefaultFalse", "hi", 1, false);
            fail("getInt(exist empty path, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        Paths paths = Paths.getInstance();
        // getInt with the flag false refuses a doubled leading slash.
        paths.setPath("testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultFalse", "//hello");

        try {
            PreferencesUtils.getInt("testGetIntExistMultiSlashPathNotEmptyKeyValidDefaultFalse", "hi", 1, false);
            fail("getInt(exist multi slash path, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        Paths paths = Paths.getInstance();
        // getInt with the flag false refuses a trailing slash.
        paths.setPath("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultFalse", "/hello/");

        try {
            PreferencesUtils.getInt("testGetIntExistEndWithSlashPathNotEmptyKeyValidDefaultFalse", "hi", 1, false);
            fail("getInt(exist end with slash path, not empty, valid, false) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException expected) {
        }
    }

    public void testGetIntValidPathNotExistKeyValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return; 

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathNotExistKeyValidDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathNotExistKeyValidDefaultFalse");

        // A missing preference key gives the default 1 with the flag false.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathNotExistKeyValidDefaultFalse", "hi", 1, false));
    }

    public void testGetIntValidPathExistKeyNotEmptyValueValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyValidDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyValidDefaultFalse");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyValidDefaultFalse", false);
        // Stores 11 on a node obtained with the flag false; it differs from the default 1 so the
        // two outcomes cannot be confused.
        pref.putInt("hi", 11);
        pref.flush();

        // The stored 11 is returned with the flag false.
        assertEquals(11, PreferencesUtils.getInt("testGetIntValidPathExistKeyValidDefaultFalse", "hi", 1, false));
    }

    public void testGetIntValidPathExistKeyStringValueValidDefaultFalse() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) return;

        Paths paths = Paths.getInstance();
        paths.setPath("testGetIntValidPathExistKeyStringValueValidDefaultFalse",
                      PATH_PREFIX + "/SOFTWARE/Test/testGetIntValidPathExistKeyStringValueValidDefaultFalse");

        Preferences pref = PreferencesUtils.getNode("testGetIntValidPathExistKeyStringValueValidDefaultFalse", false);
        // Non-numeric text under "hi" on a node fetched with the flag false.
        pref.put("hi", "howdy");
        pref.flush();

        // Unparsable "howdy" falls back to the default 1 with the flag false, as in the other two
        // forms.
        assertEquals(1, PreferencesUtils.getInt("testGetIntValidPathExistKeyStringValueValidDefaultFalse", "hi", 1, false));
    }

    /**
     * Runs before every test and names a preferences factory class in the
     * java.util.prefs.PreferencesFactory system property. The JDK reads this property when it
     * first chooses its factory, so the value in place at the first Preferences use in the JVM is
     * the one that counts; each later call sets the same value again.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (MelbevikSystem.isWindows()) {
            // On Windows the factory is RegistryPreferencesFactory, while PATH_PREFIX stays empty,
            // so paths start at /SOFTWARE.
            System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.RegistryPreferencesFactory");
        } else {
            // Every system other than Windows gets FilePreferencesFactory; PATH_PREFIX is "/tmp"
            // only on Linux, so another such system uses this factory with paths starting at
            // /SOFTWARE.
            System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.FilePreferencesFactory");
        }
    }

    /**
     * Only delegates to TestCase: nothing here removes the Paths registrations or the preference
     * nodes and values the tests wrote, so they stay in place after each test.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

    }

}
