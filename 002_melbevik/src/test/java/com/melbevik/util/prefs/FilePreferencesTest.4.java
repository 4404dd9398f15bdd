package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.config.ConfigurationFile;
import com.melbevik.file.LockedFile;
import com.melbevik.system.MelbevikSystem;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import junit.framework.TestCase;

/**
 * Functional tests of FilePreferences against a prefs.cfg that a separate LockedFile holds open in
 * Read, Overwrite or Append mode. While the file is held, get returns the default even for keys in
 * the file, and flush throws BackingStoreException. A put stays in memory only and the file keeps
 * its prior contents. Once the lock is closed, flush writes through.
 */
public class FilePreferencesTest extends TestCase {

    /**
     * On Linux the test tree is placed under /tmp; on other systems the path is used with no
     * prefix.
     */
    private static final String PATH_PREFIX = (MelbevikSystem.isLinux()) ? "/tmp" : "";

    /*
    * get
    */

    // overwrite lock
    public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        // Unless the environment enables functional tests, the test returns at once and passes
        // without touching the filesystem.
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        // Each test uses its own directory named after the test, so one test's file and node never
        // affect another. The node path and the file's directory are the same string, which ties
        // the node to the prefs.cfg in that directory.
        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        // Removing the node first clears entries left by an earlier run, so each test starts from
        // a node with no keys.
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        // mkdirs creates the directory if it is missing; its result is ignored because the
        // directory may already exist.
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // The lock is opened before the node is obtained, so the node loads its state while
            // another handle holds the file.
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            // The buffer is sized to the exact encoded length, so only the entry text goes to the
            // file.
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            // flip sets the limit to the bytes just put (11 for "hello=world") and the position
            // back to 0. Without it write would see no remaining bytes and the file would stay
            // empty.
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "MyString=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            // The file holds MyString=world, but while the overwrite lock is held the node still
            // returns the default, so the locked file's contents never reach the node.
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // append lock
    public void testGetStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // Nothing is written under this append lock, so the file holds no entries and get can
            // only fall back to the default.
            lock.open(file, LockedFile.AccessType.Append);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "MyString=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            // As under the overwrite lock, MyString=world is in the file but the node returns the
            // default while the append lock is held.
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    /*
     * put
     */

    // read lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, with an empty configuration file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        // Saving the empty configuration makes the file exist with zero keys before the read lock
        // is taken, so the key count at the end shows exactly what flush wrote.
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // A read lock held by another handle is enough to make flush fail below.
            lock.open(file, LockedFile.AccessType.Read);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                // Reached only if flush returns normally. While the file is locked flush must
                // throw BackingStoreException, and the empty catch below accepts that as the
                // expected outcome.
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            // The put survives the failed flush in memory, so get sees the new value though the
            // file does not hold it.
            assertEquals("MyValue", value);

            // The lock is released before the file is read back; the finally block closes it
            // again.
            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Zero keys shows the failed flush left the file as it was saved at the start.
            assertEquals(0, keys.size());
        }
        finally {
            // On the success path the body has already closed the lock, so this is a second close;
            // the tests need close to be callable again.
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Only hello remains, so MyString from the put never reached the file.
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile( file );
        cfg.setValue("MyString", "OrigValue");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The file still holds the original value, so the failed flush wrote nothing over it.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // overwrite lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            // Nothing was written under the overwrite lock and the flush failed, so the file read
            // back holds no keys.
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(0, keys.size());
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            // The file holds only what was written under the lock; the put went nowhere but
            // memory.
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "MyString=OrigValue";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // append lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Nothing was appended and the flush failed, so the file still holds no keys.
            assertEquals(0, keys.size());
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "MyString=OrigValue";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The failed flush under the append lock leaves MyString at the value written through
            // the lock.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // after read lock
    public void testPutStringEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, with an empty configuration file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            // close the lock, then put a data value into the new blank configuration file
            lock.close();

            // The lock was released before the put, so unlike the locked cases this flush must
            // succeed; an exception here fails the test.
            testPref.put("MyString", "MyValue");
            testPref.flush();

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // cfg is the same object that saved the empty file; load rereads the disk, so it now
            // shows the key that flush wrote.
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            // read the existing key
            String value = testPref.get("hello", "Default");
            // The file holds hello=world, yet the default comes back: a node obtained while
            // another handle holds a read lock does not see the file's entries.
            assertEquals("Default", value);

            lock.close();

            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // add a new key
            testPref.put("MyString", "MyValue");
            testPref.flush();

            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys means flush kept "hello" from the file even though the node, loaded under
            // the read lock, never saw it (its get returned the default). So flush merges with
            // what is on disk rather than replacing the file with the node's entries alone.
            assertEquals(2, keys.size());

            boolean gotHello = false;
            boolean gotMyString = false;
            // No key order from getKeys is assumed, so each expected key is checked for presence.
            for (String key : keys) {
                if ("hello".equals(key)) { gotHello = true; }
                else if ("MyString".equals(key)) { gotMyString = true; }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);

            assertEquals("world", cfg.getValue("hello"));
            // Both values come from disk: hello as saved before the lock, MyString as flushed
            // after it.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }
}
