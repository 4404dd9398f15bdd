package com.melbevik.system;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.helper.MyPaths;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The PathsTest class provides unit tests for {@link Paths}.
 *
 */
public class PathsTest extends TestCase {

    static {
        // Runs once, when the class loads, before any test.
        SetupTestEnvironment.setup();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // main and suite methods

    public static Test suite() {
        return new TestSuite(PathsTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(PathsTest.class);

        // Test suite is here just for when we want this to run in the IDE in the 'Run As -> JUnit Test' .
        PathsTest.suite();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // ctors

    public PathsTest(String name) {
        super(name);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Test methods

    /**
     * Make sure we get a Path with the system property is not set.
     *
     * @throws Exception
     */
    public void testGetInstanceDefault() throws Exception {
        // set the system property to nothing.
        System.setProperty(Paths.DEFAULT_PATHS_KEY, "");

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Make sure we got the Paths.
        assertNotNull(paths);
        // With the property "" and no environment value, getPathClassName falls back to
        // defaultPaths, which is the canonical name of Paths.
        assertEquals("com.melbevik.system.Paths",paths.getClass().getName());
    }

    /**
     * Make sure an exception is thrown when the system property is set to an invalid
     * class name.
     *
     * @throws Exception
     */
    public void testGetInstanceInvalidPathsSpecifiedSytemProp() throws Exception {
        // set the system property to a class name that does not exist.
        System.setProperty(Paths.DEFAULT_PATHS_KEY, "com.melbevik.Junk");

        // Let's get an instance of Paths.
        try {
            // The class does not exist, so the ClassNotFoundException is wrapped in
            // SplkAccessException.
            Paths.getInstance();
            fail("Paths.getInstance() invalid path in system prop did not throw SplkAccessException");
        } catch (SplkAccessException e) {
            // Wanted this to happen.
        }
    }

    /**
     * Make sure an exception is thrown when the system property is set to not
     * a Paths class name.
     *
     * @throws Exception
     */
    public void testGetInstanceNotPathsSpecifiedSytemProp() throws Exception {
        // set the system property to a SplkBootstrapException class name.
        System.setProperty(Paths.DEFAULT_PATHS_KEY, "com.melbevik.system.SplkBootstrapException");

        // Let's get an instance of Paths.
        try {
            // This class loads and constructs but is not a Paths, so the ClassCastException is
            // wrapped in SplkAccessException.
            Paths.getInstance();
            fail("Paths.getInstance() not path in system prop did not throw SplkAccessException");
        } catch (SplkAccessException e) {
            // Wanted this to happen.
        }
    }

    /**
     * Make sure we get a Path with the system property is set to valid class name.
     *
     * @throws Exception
     */
    public void testGetInstanceValidPathsSpecifiedSytemProp() throws Exception {
        // getInstance builds its own object by reflection, so the test can only compare classes,
        // never the instances.
        MyPaths myPaths = new MyPaths();

        // set the system property to my paths class name.
        System.setProperty(Paths.DEFAULT_PATHS_KEY, myPaths.getMyClassName());

        // Let's get an instance of Paths.
        final Paths newPaths = Paths.getInstance();

        // Make sure both the same class.
        assertNotNull(newPaths);
        // The cached instance is now a MyPaths. tearDown resets the property so later tests get a
        // default Paths again.
        assertEquals(myPaths.getClass(),newPaths.getClass());
    }

    /**
     * Makes sure an exception is thrown when a pathKey key is passed
     * in as null.
     *
     * @throws Exception
     */
    public void testGetPathNullKeyNotEmptyDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Now get a path.
        try {
            // The key check throws before any lock is taken.
            paths.getPath(null, "hi");
            fail("paths.getPath(null, empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen
        }
    }

    /**
     * Makes sure an exception is thrown when a pathKey key is passed
     * in as empty.
     *
     * @throws Exception
     */
    public void testGetPathEmptyKeyNotEmptyDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Now get a path.
        try {
            // An empty key is rejected the same way as null.
            paths.getPath("", "hi");
            fail("paths.getPath(empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen
        }
    }

    /**
     * Makes sure we get a null when a pathKey key is passed
     * in is non empty but the pathKey doesn't exist and the
     * default passed in null.
     *
     * @throws Exception
     */
    public void testGetPathNotExistKeyNullDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // A null default is returned as is when the key is absent.
        assertNull(paths.getPath("testGetPathNotExistKeyNullDefault", null));
    }


    /**
     * Makes sure we get the default when a pathKey key is passed
     * in is non empty but the pathKey doesn't exist and the
     * default passed in empty.
     *
     * @throws Exception
     */
    public void testGetPathNotExistKeyEmptyDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        assertEquals("", paths.getPath("testGetPathNotExistKeyEmptyDefault", ""));
    }

    /**
     * Makes sure we get the default when a pathKey key is passed
     * in is non empty but the pathKey doesn't exist and the
     * default passed in non empty.
     *
     * @throws Exception
     */
    public void testGetPathNotExistKeyNotEmptyDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        assertEquals("hi", paths.getPath("testGetPathNotExistKeyNotEmptyDefault", "hi"));
    }

    /**
     * make sure we can set the path for given pathKey path.
     *
     * @throws Exception
     */
    public void testGetPathExistingKeyEmptyDefault() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set 3 paths values.
        paths.setPath("v1", "100");
        // The default instance is cached per class name, so these keys may remain for later tests
        // in the same JVM. The other tests use keys named after themselves to avoid colliding with
        // them.
        paths.setPath("v2", "200");
        paths.setPath("v3", "300");

        // Each key keeps its own value, and none overwrites another.
        assertEquals("100", paths.getPath("v1", ""));
        assertEquals("200", paths.getPath("v2", ""));
        assertEquals("300", paths.getPath("v3", ""));
    }

    /**
     * Makes sure an exception is thrown when a pathKey key is passed
     * in as null.
     *
     * @throws Exception
     */
    public void testSetPathNullKeyNotEmptyValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        try {
            paths.setPath(null, "hi");
            fail("paths.setPath(null, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen
        }
    }

    /**
     * Makes sure an exception is thrown when a pathKey key is passed
     * in as empty.
     *
     * @throws Exception
     */
    public void testSetPathEmptyKeyNotEmptyValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        try {
            paths.setPath("", "hi");
            fail("paths.setPath(empty, not empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen
        }
    }

    /**
     * Makes sure we do not get an exception and we get the empty string
     * back when the key path is non empty and the path is null.
     *
     * @throws Exception
     */
    public void testSetPathNotExistKeyNullValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        paths.setPath("testSetPathNotExistKeyNullValue", null);

        // null was stored as "", so "" comes back rather than the default "hi".
        assertEquals("", paths.getPath("testSetPathNotExistKeyNullValue", "hi"));
    }

    /**
     * Makes sure we do not get an exception and we get the empty string
     * back when the key path is non empty and the path is empty.
     *
     * @throws Exception
     */
    public void testSetPathNotExistKeyEmptyValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        paths.setPath("testSetPathNotExistKeyNullValue", "");

        // Uses the same key as testSetPathNotExistKeyNullValue. Both tests set the key before
        // reading it, so their run order does not matter.
        assertEquals("", paths.getPath("testSetPathNotExistKeyNullValue", "hi"));
    }

    /**
     * Makes sure we get the path can be set correctly when the
     * key is not set and the path is non-empty.
     *
     * @throws Exception
     */
    public void testSetPathNotExistKeyNotEmptyValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        paths.setPath("testSetPathNotExistKeyNotEmptyValue", "100");

        // The stored value wins over the supplied default "".
        assertEquals("100", paths.getPath("testSetPathNotExistKeyNotEmptyValue", ""));
    }

    /**
     * Makes sure we get the path can be set correctly when the
     * key is set and the path is non-empty.
     *
     * @throws Exception
     */
    public void testSetPathExistKeyNotEmptyValue() throws Exception {

        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Set the path.
        paths.setPath("testSetPathExistKeyNotEmptyValue", "100");

        assertEquals("100", paths.getPath("testSetPathExistKeyNotEmptyValue", ""));

        // Set the path.
        paths.setPath("testSetPathExistKeyNotEmptyValue", "200");

        // The second setPath replaces the first value for the same key.
        assertEquals("200", paths.getPath("testSetPathExistKeyNotEmptyValue", ""));
    }

    /**
     * Makes sure none of the {@link ICommonPathKeys} keys has a path set, so the
     * default value is returned for each.
     *
     * @throws Exception
     */
    public void testICommonPathKeys() throws Exception {
        // Let's get an instance of Paths.
        final Paths paths = Paths.getInstance();

        // Go through each key and make sure the default value comes back.
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_CONFIG_PATH_KEY,"No value"));
        // These assertions hold only while nothing sets these keys on the cached default instance
        // in the same JVM.
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_LOG_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_EXECUTABLE_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_LIBRARY_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_TMP_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_RUN_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_DATABASE_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_SCHEMA_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_SPOOL_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.SYSTEM_LOCK_PATH_KEY,"No value"));

        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_CONFIG_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_LOG_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_EXECUTABLE_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_LIBRARY_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_TMP_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_RUN_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_DATABASE_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_SCHEMA_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_SPOOL_PATH_KEY,"No value"));
        assertEquals("No value",paths.getPath(ICommonPathKeys.USER_LOCK_PATH_KEY,"No value"));
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Override methods

    @Override
    protected void setUp() throws Exception {
        super.setUp();

    }

    /**
     * The property is reset to "" rather than cleared. getPathClassName treats "" as unset and
     * returns to defaultPaths.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        // Let's reset it back to using what Paths.defaultPaths is defined to
        System.setProperty(Paths.DEFAULT_PATHS_KEY,"");
    }
}
