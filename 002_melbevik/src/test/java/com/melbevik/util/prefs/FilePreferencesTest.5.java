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
 * Functional tests for FilePreferences backed by prefs.cfg. They cover a node whose file is held
 * by a LockedFile in Read, Overwrite or Append mode: flush after the lock is released, and sync
 * while it is still held. Each test uses its own directory named after the test, so no two tests
 * share a file or a cached node.
 */
public class FilePreferencesTest extends TestCase {

  /**
   * On Linux every test directory, and with it the node path, is placed under /tmp.
   */
  private static final String PATH_PREFIX = MelbevikSystem.isLinux()?"/tmp":"";

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
    // Functional tests touch the real filesystem. When they are disabled, each test returns at
    // once and counts as passed.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock";
    // The same dirname serves as the preference node path and as the directory of prefs.cfg. The
    // tests rely on the node reading and writing that file.
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    // Drops any node and cached values left by an earlier run, so the test starts empty. A removed
    // node can no longer be used, which is why testPref is fetched again later.
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    // Creates the test directory so that prefs.cfg can be created in it.
    file.getParentFile().mkdirs();

    // Create a file with a string
    ConfigurationFile cfg = new ConfigurationFile(file);
    // Seeds the file with the key that the node is later expected not to see while locked.
    cfg.setValue("MyString", "OrigValue");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      // The node was obtained while the read lock was held, so it loaded none of the file's keys.
      // OrigValue must not show through here.
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      // The assertions below expect the in-memory MyValue to replace OrigValue on disk, not to sit
      // beside it as a second entry.
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      // On the normal path this is a second close of the same lock. It also releases the lock when
      // an assertion fails before the close inside the try.
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for overwrite access
    LockedFile lock = new LockedFile();
    String value;
    try {
      // Only the lock is taken and no content is written. After flush the file should therefore
      // hold just the new key.
      lock.open(file, LockedFile.AccessType.Overwrite);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Close the file and set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      lock.close();
      // The lock is released before put and flush, so flush is able to write the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the new key and value are present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      // The bytes carry no line terminator. The final assertions still expect ConfigurationFile to
      // read them as key hello with value world.
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      // flip sets the limit to the 11 bytes just put and the position back to 0, so write sends
      // all of "hello=world". Without it, position equals limit and nothing is written.
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("hello", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("hello", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      // After flush the file must hold both hello, written earlier under the lock, and MyString.
      // So flush combines the file's current keys with the in-memory change rather than writing
      // the memory map alone.
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Both the original and the new key are present
      List<String> keys = cfg.getKeys();
      // Two keys: the original hello plus the newly flushed MyString.
      assertEquals(2,keys.size());
      
      // The order of getKeys is not relied on; each expected key is looked for by name.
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

      // Check the values
      assertEquals("world",cfg.getValue("hello"));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      // Same buffer pattern, here for the 18 bytes of "MyString=OrigValue".
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for append access
    LockedFile lock = new LockedFile();
    String value;
    try {
      // As with the Overwrite case, nothing is written under this lock, so the file should end
      // with only MyString.
      lock.open(file, LockedFile.AccessType.Append);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Close the file and set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      lock.close();
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the new key and value are present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("hello", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("hello", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Both the original and the new key are present
      List<String> keys = cfg.getKeys();
      assertEquals(2,keys.size());
      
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

      // Check the values
      assertEquals("world",cfg.getValue("hello"));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create the file
    ConfigurationFile cfg = new ConfigurationFile(file);
    // Saving with no values leaves an existing prefs.cfg with zero keys. The read lock opens that
    // file, and the final count of 0 is checked against it.
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // sync must fail with BackingStoreException while the read lock is held. fail() throws an
        // AssertionFailedError, which this catch does not take, so a sync that succeeds fails the
        // test.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      // The failed sync leaves the put value in memory; only the file stays unchanged.
      assertEquals("MyValue", value);

      // Close the file, and check that no keys were saved out.
      lock.close();
      // Loading only after the lock is released shows what sync wrote to disk, which must be
      // nothing.
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create the file
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.setValue("hello","world");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file, and check that only the orig key is in the file.
      lock.close();
      // The file must still hold just hello, since the rejected sync added nothing.
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("hello",keys.get(0));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.setValue("MyString", "OrigValue");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
      
      // Close the file, and check that the file still holds the orig value.
      lock.close();
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      // OrigValue remains on disk even though the node reports MyValue.
      assertEquals("OrigValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }
  
  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for overwrite access
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // An Overwrite lock held by this test must block sync just as the read lock does.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify no values were saved out.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      // Zero keys means nothing was written by the lock holder or by the failed sync.
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }
  
  public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify only the orig keys are present.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("hello",keys.get(0));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify the orig values are still present.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("OrigValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for append access
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // An Append lock must block sync in the same way.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify no values were saved out.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }
  
}
