package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the MelbevikEventObservableFactory.
 *
 */
public class MelbevikEventObservableFactoryTest extends TestCase
{
    // Prepare the test environment before any test runs.
    static
    {
        // Runs once when the class loads, before the suite is built, so every test method sees the
        // prepared environment without calling setup itself.
        SetupTestEnvironment.setup();
    }

    /**
     * Create the test suite
     *
     * @return a test suite (<code>TestSuite</code>) that includes all methods
     *         starting with "test"
     */
    public static Test suite()
    {
        // JUnit 3 picks up each public no-argument method whose name starts with "test" and builds
        // one instance per method.
        return new TestSuite(MelbevikEventObservableFactoryTest.class);
    }


    /**
     * The main method for running the test.
     */
    public static void main(String args[])
    {
        TestRunner.run(MelbevikEventObservableFactoryTest.class);
        suite();
    }


    /**
     * The constructor.
     *
     * @param name The name of the test.
     */
    public MelbevikEventObservableFactoryTest(String name)
    {
        // TestSuite creates each test through this String constructor; the name is the test method
        // that runTest invokes by reflection.
        super(name);
    }


    /**
     * Each test starts with no entries in the shared factory, whatever the order of the tests.
     */
    protected void setUp()
        throws Exception
    {
        MelbevikEventObservableFactory.getInstance().removeAllObjects();
    }


    /**
     * Test getInstance
     */
    public void testGetInstance()
        throws Exception
    {
        // getInstance returns one shared factory. setUp empties it before each test, but the
        // notification-thread flag left by one test remains for the next one in the same JVM.
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();
        // This is the Java assert statement, which is only evaluated when the JVM runs with
        // assertions enabled (-ea), unlike the JUnit assertXxx calls.
        assert (null != factory );

        // The shared factory starts with the notification thread turned on, and any test that
        // turns it off has to turn it back on.
        assertTrue(factory.isUsingNotificationThread());
    }


    /**
     * Test setIsUsingNotificationThread
     */
    public void testSetIsUsingNotificationThread()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        assertTrue(factory.isUsingNotificationThread());

        factory.setIsUsingNotificationThread(false);

        assertFalse(factory.isUsingNotificationThread());

        // Restores the default so later tests that expect true, such as testGetInstance and
        // testToString, still pass on the shared instance.
        factory.setIsUsingNotificationThread(true);

        assertTrue(factory.isUsingNotificationThread());
    }


    /**
     * Test toString
     */
    public void testToString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // The expected text holds the current flag value, so this matches only while the flag is
        // still at its default of true.
        assertEquals("MelbevikEventObservableFactory{isUsingNotificationThread=true}", factory.toString());
    }


    /**
     * Test toString after setting IsUsingNotificationThread
     */
    public void testToStringAfterSet()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.setIsUsingNotificationThread(false);
        assertEquals("MelbevikEventObservableFactory{isUsingNotificationThread=false}", factory.toString());

        // Puts the flag back to true after the check; without this, testToString and
        // testGetInstance would fail if they ran after this test.
        factory.setIsUsingNotificationThread(true);
    }


    /**
     * Test getObject() with null
     *
     * @throws Exception
     */
    public void testGetObjectNull()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        try
        {
            // getObject rejects a null key with SplkIllegalArgumentException, unlike containsKey
            // and removeObject, which accept null.
            factory.getObject(null);

            // This is reached only if no exception was thrown. The AssertionFailedError from fail
            // is not a SplkIllegalArgumentException, so the catch below does not swallow it.
            fail("getObject(null) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // ignore
        }
    }


    /**
     * Test getObject() with empty String
     */
    public void testGetObjectEmptyString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        try
        {
            // An empty key is rejected just like null.
            factory.getObject("");

            fail("getObject(empty) did not throw SplkIllegalArgumentException.");
        }
        catch (SplkIllegalArgumentException e)
        {
            // ignore
        }
    }


    /**
     * Test getObject() with String that is not empty
     */
    public void testGetObjectNotEmptyString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        // getObject both creates the observable and registers it under its id.
        assertTrue(factory.containsKey("hello"));
    }


    /**
     * Test getObject() with String that is not empty twice.
     */
    public void testGetObjectNotEmptyStringTwice()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        assertTrue(factory.containsKey("hello"));

        MelbevikEventObservable obj2 = factory.getObject("hello");

        // A second lookup with the same key must return the cached observable, not build a new
        // one.
        assertEquals(obj, obj2);
    }


    /**
     * Test getObject() with String that is not empty, but different case
     */
    public void testGetObjectNotEmptyStringDiffCase()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        assertTrue(factory.containsKey("hello"));

        // Keys are case-sensitive, so "heLlo" gets a separate observable from "hello".
        MelbevikEventObservable obj2 = factory.getObject("heLlo");

        assert (obj != obj2);
    }


    /**
     * Test getObject() with String that is not empty, but different string
     */
    public void testGetObjectNotEmptyStringDiffString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        assertTrue(factory.containsKey("hello"));

        MelbevikEventObservable obj2 = factory.getObject("world");

        assert (obj != obj2);
    }


    /**
     * Test getObject() with String not empty then removing the object, then getting by same string
     */
    public void testGetObjectNotEmptyStringAfterRemove()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        assertTrue(factory.containsKey("hello"));

        factory.removeObject("hello");

        // Once the key is removed, getObject creates a fresh observable instead of returning the
        // earlier one.
        MelbevikEventObservable obj2 = factory.getObject("hello");

        assert (obj != obj2);
    }


    /**
     * Test getObject() with String not empty then removing all the objects, then getting by same string
     */
    public void testGetObjectNotEmptyStringAfterRemoveAll()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        MelbevikEventObservable obj = factory.getObject("hello");

        assert (null != obj);

        assertEquals("hello", obj.getId());

        assertTrue(factory.containsKey("hello"));

        factory.removeAllObjects();

        // removeAllObjects drops the cache, so the same key afterwards yields a new instance.
        MelbevikEventObservable obj2 = factory.getObject("hello");

        assert (obj != obj2);
    }


    /**
     * Test containsKey with null when there's nothing in the list
     */
    public void testContainsKeyNullNotExist()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // containsKey answers false for null instead of throwing.
        assertFalse(factory.containsKey(null));
    }


    /**
     * Test containsKey with an empty string when there's nothing in the list
     */
    public void testContainsKeyEmptyNotExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        assertFalse(factory.containsKey(""));
    }


    /**
     * Test containsKey with a string not empty when there's nothing in the list
     */
    public void testContainsKeyNotEmptyNotExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // Uses a key no other test registers, so the result does not depend on what earlier tests
        // left in the shared factory.
        assertFalse(factory.containsKey("testContainsKeyNotEmptyNotExistString"));
    }


    /**
     * Test containsKey with a string not empty when it already exist in the factory
     */
    public void testContainsKeyNotEmptyExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        assertTrue(factory.containsKey("hello"));
    }


    /**
     * Test containsKey with a string not empty when a different string exist in the factory
     */
    public void testContainsKeyNotEmptyDiffString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        assertFalse(factory.containsKey("world"));
    }


    /**
     * Test containsKey with a string not empty when the object is already removed from the factory
     */
    public void testContainsKeyAfterRemoved()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test containsKey with a string not empty when all the objects are removed from the factory
     */
    public void testContainsKeyAfterRemovedAll()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        factory.removeAllObjects();

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test size when the factory is empty
     */
    public void testSize0Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // Passes only if the shared factory holds no entries when this test runs.
        assertEquals(0, factory.size());
    }


    /**
     * Test size when the factory has one object
     */
    public void testSize1Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        // Expects exactly one entry, so the factory must be empty before the call.
        assertEquals(1, factory.size());
    }


    /**
     * Test size when the factory has 2 object
     */
    public void testSize2Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");
        factory.getObject("world");

        assertEquals(2, factory.size());
    }


    /**
     * Test size when the factory has 2 object then removing one object.
     */
    public void testSize2ObjRemove1()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");
        factory.getObject("world");

        // Two distinct keys give two entries.
        assertEquals(2, factory.size());

        factory.removeObject("hello");

        assertEquals(1, factory.size());
    }


    /**
     * Test size when the factory has 2 object then removing all the object.
     */
    public void testSize2ObjRemoveAll()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");
        factory.getObject("world");

        assertEquals(2, factory.size());

        factory.removeAllObjects();

        assertEquals(0, factory.size());
    }


    /**
     * Test removeObject with null when there's nothing in the list
     */
    public void testRemoveObjectNullNotExist()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // removeObject on a null key returns without throwing.
        factory.removeObject(null);

        assertFalse(factory.containsKey(null));
    }


    /**
     * Test removeObject with an empty string when there's nothing in the list
     */
    public void testRemoveObjectEmptyNotExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // An empty key is also accepted by removeObject and does nothing.
        factory.removeObject("");

        assertFalse(factory.containsKey(""));
    }


    /**
     * Test removeObject with a string not empty when there's nothing in the list
     */
    public void testRemoveObjectNotEmptyNotExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test removeObject with a string not empty when it already exist in the factory
     */
    public void testRemoveObjectNotEmptyExistString()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        assertTrue(factory.containsKey("hello"));

        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test removeObject with a string not empty when it already exist in the factory, then remove twice.
     */
    public void testRemoveObjectNotEmptyExistStringTwice()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        assertTrue(factory.containsKey("hello"));

        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));

        // Removing a key that is already gone has no effect and does not throw.
        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test removeObject with a string not empty when the factory has two objects.
     */
    public void testRemoveObjectNotEmptyExistStringFactoryHas2Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");
        factory.getObject("world");

        assertTrue(factory.containsKey("hello"));
        assertTrue(factory.containsKey("world"));

        // Removal touches only the given key and leaves "world" registered.
        factory.removeObject("hello");

        assertFalse(factory.containsKey("hello"));
        assertTrue(factory.containsKey("world"));
    }


    /**
     * Test removeAllObjects when the factory is empty
     */
    public void testRemoveAllObjectsNoObj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        // The test passes as long as clearing an empty factory does not throw.
        factory.removeAllObjects();
    }


    /**
     * Test removeAllObjects when the factory has one object
     */
    public void testRemoveAllObjects1Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");

        factory.removeAllObjects();

        assertFalse(factory.containsKey("hello"));
    }


    /**
     * Test removeAllObjects when the factory has two objects
     */
    public void testRemoveAllObjects2Obj()
        throws Exception
    {
        MelbevikEventObservableFactory factory = MelbevikEventObservableFactory.getInstance();

        factory.getObject("hello");
        factory.getObject("world");

        factory.removeAllObjects();

        assertFalse(factory.containsKey("hello"));
        assertFalse(factory.containsKey("world"));
    }
}
