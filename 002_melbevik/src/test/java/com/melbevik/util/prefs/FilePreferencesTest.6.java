package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.config.ConfigurationFile;
import com.melbevik.file.LockedFile;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;
import junit.framework.TestCase;

/**
 * Tests for file-backed preferences, covering sync behaviour under different
 * file lock modes, contention between file and preference changes, and
 * helper types used to forward preference changes.
 */
public class FilePreferencesTest extends TestCase {

    /**
     * On Linux the test paths are placed under /tmp. Elsewhere the paths start with "/", which
     * Java resolves against the root of the current drive.
     */
    private static final String PATH_PREFIX = MelbevikSystem.isLinux() ? "/tmp" : "";

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file is already opened in append mode and contains {hello=world}
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) pref.sync() throws BackingStoreException (can't overwrite file)
     *   2.) file was not changed
     * </pre>
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        // These tests touch the real file system, so each one returns early, and passes, unless
        // functional tests are enabled.
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        // The same path names both the preference node and the directory of prefs.cfg. Every file
        // check below relies on the node at this path being stored in that file.
        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        // Deleting the node clears keys left by earlier runs so the key counts below start from
        // nothing. A removed node cannot be used again, so it is fetched again with node() further
        // down.
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // The lock is created before the try so the finally block can always close it, even if
        // open or write throws.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "hello=world";
            // Buffer setup: "hello=world" is 11 UTF-8 bytes. After the put, the position is 11;
            // flip() sets the limit to 11 and the position to 0, so write sends all 11 bytes. No
            // line terminator is written.
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // put a string
            testPref.put("MyString", "MyValue");

            // try to sync
            try {
                // A sync is expected to fail while another handle holds the append lock. fail()
                // sits inside the try, but the AssertionFailedError it throws is not a
                // BackingStoreException, so it still propagates.
                testPref.sync();
                fail("sync did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {
                // expected to be here
            }

            // ensure the original preference data has not changed
            String value = testPref.get("MyString", "Default");
            // The in-memory value must survive the failed sync, so a failed write must not roll
            // back the put.
            assertEquals("MyValue", value);

            // unlock
            lock.close();

            // ensure the original file data has not changed
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Only the one line written through the lock may be present, which shows the failed
            // sync wrote nothing.
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file is already opened in append mode and contains {MyString=OrigValue}
     *   Put {MyString=MyValue} in preference
     *   3.) call pref.sync()
     * Then
     *   1.) pref.sync() throws BackingStoreException
     *   2.) existing cfgfile has not changed
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // put a string
            testPref.put("MyString", "MyValue");

            // try to sync
            try {
                testPref.sync();
                // Reaching this line means the sync succeeded despite the lock, which this test
                // treats as a failure.
                fail("sync did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {
                // expected to be here
            }

            // ensure the original preference data has not changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // unlock
            lock.close();

            // ensure the original file data has not changed
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The original value must remain, so the pending MyValue did not reach the file.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file exists and is opened as read
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        // Saving an empty configuration creates the file on disk, so the read lock below opens an
        // existing, empty file.
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);

            // unlock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: existing cfgfile {hello=world} is opened read mode, Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);
            // A node created while the file is read-locked does not see the file's contents, so
            // the default comes back.
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(2, keys.size());
            // The loop checks both keys by name because the order returned by getKeys is not
            // relied on.
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            // After the sync the file must hold both the original pair and the put pair, so sync
            // merges rather than replaces.
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file {MyString=OrigValue} is opened read mode; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has MyString=MyValue
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("MyString", "OrigValue");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);
            String value = testPref.get("MyString", "Default");
            // The node was created under the read lock, so the file's OrigValue is not visible
            // yet.
            assertEquals("Default", value);

            // unlock
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // For a key present in both places, the preference value replaces the file value on
            // sync, and no duplicate key appears.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file is opened for overwrite
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // Opening with Overwrite and writing nothing leaves an empty file, so the sync below
        // starts from no keys.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // release the lock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            // The overwrite lock left an empty file, so the only key after the sync is the one
            // that was put.
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file {hello=world} has an overwrite lock; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // These bytes are written under an overwrite lock that is still held, so the node
            // created next cannot read them.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            // The node was created while the overwrite lock was held, so hello is not visible and
            // the default comes back.
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys are expected, one from the locked write and one from the put.
            assertEquals(2, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: cfgfile {MyString=OrigValue} has an overwrite lock; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has MyString=MyValue
     *
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // The original pair is written under the overwrite lock; the sync below must replace
            // it with MyValue rather than keep both.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("MyString", "Default");
            // MyString is not visible yet, because the file was locked when the node was created.
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file is opened for append
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // The append lock is held only while the node is created; nothing is written, so the file
        // stays empty.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // release the lock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file exists with {hello=world}
     *   Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file
            lock.open(file, LockedFile.AccessType.Append);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // The pair written under the append lock must still be in the file after the sync,
            // merged with MyString.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys show the appended pair was kept and the put pair was added.
            assertEquals(2, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file exists with {MyString=OrigValue}
     *   Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) file should contain MyString=MyValue
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // Without a line terminator the file holds exactly one key, and after the sync that
            // key must carry MyValue.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The sync replaces the appended OrigValue, leaving a single MyString key.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file contains {hello=world}
     *   file changes (MyString=origValue)
     *   Pref put {MyString=MyValue}
     *   3.) pref.flush()
     *   4.) file changes (hi=there)
     *   5.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are expected results.
     * </pre>
     *
     */
    public void testMultiChangesContendWithPref() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testMultiChangesContendWithPref";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // change the file to MyString=origValue
            ConfigurationFile cfg = new ConfigurationFile(file);
            // The file is loaded before setting MyString so the save keeps hello=world; saving
            // without loading would leave only MyString.
            cfg.load();
            cfg.setValue("MyString", "origValue");
            cfg.save();

            // put a string
            testPref.put("MyString", "MyValue");

            // flush
            testPref.flush();

            // ensure the preference keeps the put value
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // change the file to hi=there
            cfg.load();
            cfg.setValue("hi", "there");
            cfg.save();

            // ensure the preference has the flushed data but not the later file change
            value = testPref.get("hello", "Default");
            assertEquals("world", value);
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);
            // hi=there was saved after the flush, so the preference must not see it until the next
            // sync; this separates what flush reads from what sync reads.
            value = testPref.get("hi", "Default");
            assertEquals("Default", value);

            // sync
            testPref.sync();

            // ensure the preference now has the file change
            value = testPref.get("hello", "Default");
            assertEquals("world", value);
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);
            value = testPref.get("hi", "Default");
            assertEquals("there", value);

            // ensure the file data has contents which are merged with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Three keys are expected: hello from the locked write, MyString from the put (which
            // wins over origValue), and hi from the second file change.
            assertEquals(3, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            boolean gotHi = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
                else if ("hi".equals(key)) {
                    gotHi = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertTrue(gotHi);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
            assertEquals("there", cfg.getValue("hi"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // set the preference factory
        System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.FilePreferencesFactory");

        // configure logging
        SplkLoggerSSFJ.configureAll("SplkStd4J.properties");
    }

    @Override
    protected void tearDown() throws Exception {
        // Nothing is cleaned up here; each test removes its own node at the start instead.
        super.tearDown();
    }

    /**
     * Pauses the current thread. An interrupt ends the wait early without an error.
     */
    protected void sleep(int msec) {
        try {
            Thread.sleep(msec);
        }
        catch (InterruptedException e) {
            // noop
        }
    }

    /**
     * A snapshot of one preference change, holding the node path, the key and the new value, for
     * queueing.
     */
    protected class PreferenceCallback {
        private String path;
        private String key;
        private String value;

        public PreferenceCallback(String path, String key, String value) {
            // Backslashes become forward slashes, so "\SOFTWARE\Test" is stored as
            // "/SOFTWARE/Test". The regex "\\\\" matches one backslash. A null path throws here.
            this.path = path.replaceAll("\\\\", "/");
            this.key = key;
            this.value = value;
        }

        public String getPath() {
            return this.path;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }

    }

    /**
     * Forwards each preference change to the shared SyncQueue instead of handling it on the
     * notifying thread.
     */
    protected class TestPrefChgListener implements PreferenceChangeListener {

        @Override
        public void preferenceChange(PreferenceChangeEvent evt) {

            // getNewValue() is null when the key was removed, so a callback may carry a null
            // value.
            SyncQueue.getInstance().enqueue(
                    new PreferenceCallback(evt.getNode().absolutePath(), evt
                            .getKey(), evt.getNewValue()));
        }
    }
}
