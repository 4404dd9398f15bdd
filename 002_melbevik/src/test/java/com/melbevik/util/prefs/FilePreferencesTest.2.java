package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;
import java.util.prefs.Preferences;
import junit.framework.TestCase;

/**
 * Functional tests for the put, get, remove, keys and children operations of file-based preferences.
 */
public class FilePreferencesTest extends TestCase
{
	/**
	 * On Linux the test nodes are placed under /tmp.
	 */
	private static final String PATH_PREFIX = (MelbevikSystem.isLinux() ? "/tmp" : "");

    public void testPutIntNullKey() throws Exception
    {
        // Tests return early, and so pass, when functional tests are turned off, because each one
        // reads and writes real preference files.
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // node() creates the node if it is absent. Each test uses its own path so tests do not see
        // each other's keys.
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNullKey");
        try
        {
            // A null key must be rejected with NullPointerException before anything is written.
            testPref.putInt(null, Integer.MAX_VALUE);
            fail("putInt(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testPutIntMaxLengthKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntMaxLengthKey");
        // The 80-character key is exactly Preferences.MAX_KEY_LENGTH, the longest key that must be
        // accepted.
        String key =
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890"; // 80 chars

        // The default of 1 on the read differs from the stored value, so a write that did not land
        // cannot pass the assertion.
        testPref.putInt(key, Integer.MAX_VALUE);
        testPref.flush();

        assertEquals(Integer.MAX_VALUE, testPref.getInt(key, 1));
    }

    public void testPutIntMaxLengthPlus1Key() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntMaxLengthPlus1Key");
        // At 81 characters, one past Preferences.MAX_KEY_LENGTH, putInt must throw
        // IllegalArgumentException.
        String key =
                "123456789012345678901234567890123456789012345678901234567890123456789012345678901"; // 81 chars

        try
        {
            testPref.putInt(key, Integer.MAX_VALUE);
            fail("putInt(max length plus 1, max val) did not throw IllegalArgumentException");
        }
        catch ( IllegalArgumentException e )
        {
            // EXPECT IllegalArgumentException
        }
    }

    public void testPutIntNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotEmptyKeyRemovedNode");
        // flush() on a removed node must not throw, or the test would fail before reaching the try
        // block.
        testPref.removeNode();
        testPref.flush();

        try
        {
            // Any access to a removed node through the old reference must throw
            // IllegalStateException.
            testPref.putInt("abc", Integer.MAX_VALUE);
            fail("putInt(not empty, max val) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testPutIntNotExistKey() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotExistKey");
        // Removing the node first means the key cannot be left over from an earlier run.
        testPref.removeNode();
        testPref.flush();

        // The old reference now points at a removed node, so the node is fetched again, which
        // creates it fresh.
        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotExistKey");

        int val = 3;
        testPref.putInt("testPutIntNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntNotExistKey", 1));
    }

    public void testPutIntExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntExistKey");

        int val = 3;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));

        // Writing to a key that already exists replaces its value rather than keeping the first
        // one.
        val = 5;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));

    }

    public void testGetLongNullKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNullKey");
        try
        {
            // getLong also rejects a null key with NullPointerException, even though a default is
            // supplied.
            testPref.getLong(null, Long.MAX_VALUE);
            fail("getLong(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testGetLongNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.getLong("abc", Long.MAX_VALUE);
            fail("getLong(not empty, max val) did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testGetLongEmptyKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongEmptyKey");
        // An empty key is legal for reading. Nothing is stored under it, so the default comes back
        // unchanged.
        assertEquals(Long.MAX_VALUE, testPref.getLong("", Long.MAX_VALUE));
    }

    public void testGetLongNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNotExistKey");
        // This node is never cleared. The test relies on nothing ever writing this key, so the
        // default is returned.
        assertEquals(Long.MAX_VALUE, testPref.getLong("testGetLongNotExistKey", Long.MAX_VALUE));
    }

    public void testGetLongExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongExistKey");
        long val = 5;
        testPref.putLong("testGetLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testGetLongExistKey", Long.MAX_VALUE));
    }

    public void testPutLongNullKey() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNullKey");
        try
        {
            testPref.putLong(null, Long.MAX_VALUE);
            fail("putLong(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testPutLongMaxLengthKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongMaxLengthKey");
        String key =
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890"; // 80 chars

        // Long.MAX_VALUE must round-trip through the file store without loss.
        testPref.putLong(key, Long.MAX_VALUE);
        testPref.flush();

        assertEquals(Long.MAX_VALUE, testPref.getLong(key, 1));
    }

    public void testPutLongMaxLengthPlus1Key() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongMaxLengthPlus1Key");
        String key =

                "123456789012345678901234567890123456789012345678901234567890123456789012345678901"; // 81 chars
        try
        {
            testPref.putLong(key, Long.MAX_VALUE);
            fail("putLong(max length plus 1, max val) did not throw IllegalArgumentException");
        }
        catch ( IllegalArgumentException e )
        {
            // EXPECT IllegalArgumentException
        }
    }

    public void testPutLongNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.putLong("abc", Long.MAX_VALUE);
            fail("putLong(not empty, max val) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testPutLongNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotExistKey");

        long val = 3;
        testPref.putLong("testPutLongNotExistKey", val);
        testPref.flush();
        // The default of 1 differs from the stored 3, so only a real write can satisfy the
        // assertion.
        assertEquals(val, testPref.getLong("testPutLongNotExistKey", 1));
    }

    public void testPutLongExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongExistKey");

        long val = 3;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", 1));

        val = 5;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", 1));

    }

    public void testRemoveNullKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNullKey");
        try
        {
            testPref.remove(null);
            fail("remove(null) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testRemoveNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.remove("abc");
            fail("remove(not empty) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testRemoveEmptyKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveEmptyKey");
        // Removing an empty key that was never stored must complete without an exception.
        testPref.remove("");
    }

    public void testRemoveNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotExistKey");
        // Removing a key that does not exist is a no-op. The later get still falls back to its
        // default.
        testPref.remove("abc");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "hello"));
    }

    public void testRemoveExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveExistKey");
        testPref.put("abc", "hello");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "world"));
        // After remove and flush, the default "world" must come back instead of the stored
        // "hello".
        testPref.remove("abc");
        testPref.flush();
        assertEquals("world", testPref.get("abc", "world"));
    }

    public void testRemoveNodeExist() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref =
                FilePreferences.systemRoot.node(PATH_PREFIX +
                		"/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExist");
        // No assertion is made. The test passes as long as removing and flushing an existing node
        // does not throw.
        testPref.removeNode();
        testPref.flush();
    }

    public void testRemoveNodeAlreadyRemoved() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // This test shares its path with testRemoveNodeExist. Because node() recreates the node,
        // the order in which the two run does not matter.
        Preferences testPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExist");
        testPref.removeNode();
        testPref.flush();
        try
        {
            // A second removeNode on the same reference must throw IllegalStateException.
            testPref.removeNode();
            fail("removeNode() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testRemoveNodeExistWithSubNodes() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExistWithSubNodes");
        // The child gets a stored value and is flushed, so the parent's removal has to delete a
        // non-empty subtree.
        Preferences subPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExistWithSubNodes/sub1");
        subPref.putBoolean("abc", true);
        subPref.flush();
        // removeNode on the parent must also remove its child and the child's keys without error.
        testPref.removeNode();
        testPref.flush();
    }

    public void testKeysRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeysRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.keys();
            fail("keys() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testKeysNoKeys() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeysNoKeys");
        testPref.removeNode();
        testPref.flush();

        testPref =
                FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testKeysNoKeys");
        // A freshly recreated node has no keys, so keys() returns an empty array rather than null.
        String[] keys = testPref.keys();
        assertEquals(0, keys.length);
    }

    public void testKeys1StringKeyNoVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyNoVal");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyNoVal");
        // In this store a key whose value is the empty string is not listed by keys().
        testPref.put("abc", "");
        testPref.flush();
        String[] keys = testPref.keys();
        // Zero keys are expected even though "abc" was put, because its value is empty.
        assertEquals(0, keys.length);
    }

    public void testKeys1StringKeyWithVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        // Clean the node first, in case it previously exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal");
        // The node is removed without a flush here. The flush after it is re-obtained persists the
        // fresh, empty node.
        testPref.removeNode();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX + 
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal");
        testPref.flush();
        testPref.put("abc", "hello");
        testPref.flush();

        String[] keys = testPref.keys();
        assertEquals(1, keys.length);
        assertEquals("abc", keys[0]);
    }

    public void testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // Clean the node first, in case it previously exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.removeNode();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.flush();
        testPref.put("abc", "hello");
        testPref.flush();
        // "abcd" has an empty value, so it must be left out of keys(). Only "abc" and "efg" count.
        testPref.put("abcd", "");
        testPref.flush();
        // An int value is stored as a key like any other, so "efg" appears in keys().
        testPref.putInt("efg", 5);
        testPref.flush();
        String[] keys = testPref.keys();
        assertEquals(2, keys.length);
        // keys() gives no guaranteed order, so each expected name is counted instead of checked by
        // index. Together with the length check, a count of 2 means exactly "abc" and "efg" were
        // returned.
        int count = 0;
        for( int i = 0; i < keys.length; ++i )
        {
            if ( "abc".equals(keys[i]) )
            {
                count++;
            }
            else if ( "efg".equals(keys[i]) )
            {
                count++;
            }
        }
        assertEquals(2, count);
    }

    public void testChildrenNamesRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesRemovedNode");
        testPref.removeNode();
        testPref.flush();
        try
        {
            // childrenNames() on a removed node must throw IllegalStateException, just as keys()
            // does.
            testPref.childrenNames();
            fail("childrenNames() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }

    }

    public void testChildrenNamesNoChild() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesNoChild");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesNoChild");
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    public void testChildrenNames1StringKeyWithValNoChild() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1StringKeyWithValNoChild");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1StringKeyWithValNoChild");
        // Keys stored on a node are not children, so childrenNames() stays empty.
        testPref.put("abc", "hello");
        testPref.flush();
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    public void testChildrenNames1Child() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child");
        // Creating the child through the root with node() is enough for it to be listed. No flush
        // or key is needed.
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child/sub1");

        String[] names = testPref.childrenNames();
        assertEquals(1, names.length);
        // Child names are returned relative to the parent, so the result is "sub1" and not the
        // full path.
        assertEquals("sub1", names[0]);
    }

    public void testChildrenNames2Child() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child");
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child/sub1");
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child/sub2");

        String[] names = testPref.childrenNames();
        assertEquals(2, names.length);
        int count = 0;
        // As with keys(), the order of children is not fixed, so the names are counted rather than
        // matched by position.
        for( int i = 0; i < names.length; ++i )
        {
            if ( "sub1".equals(names[i]) )
            {
                count++;
            }
            else if ( "sub2".equals(names[i]) )
            {
                count++;
            }
        }
        assertEquals(2, count);
    }
}
