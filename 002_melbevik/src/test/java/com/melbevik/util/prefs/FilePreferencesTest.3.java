package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.config.ConfigurationFile;
import com.melbevik.file.LockedFile;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;
import junit.framework.TestCase;

/**
 * Functional tests that run FilePreferences against real files on disk. Every test returns at
 * once, and so passes, unless SetupTestEnvironment enables functional tests. Each test uses its
 * own node name so tests don't share state.
 */
public class FilePreferencesTest extends TestCase
{
  /**
   * On Linux every test node lives under /tmp. The read-lock tests below also use a node's path
   * directly as a directory, e.g. "/tmp/SOFTWARE/Test/FilePreferenceTest/x" gives the file
   * "/tmp/SOFTWARE/Test/FilePreferenceTest/x/prefs.cfg".
   */
  private static final String PATH_PREFIX = MelbevikSystem.isLinux() ? "/tmp" : "";

  /**
   * Holds one change event (node path, key, new value) so a test can check it after the listener
   * has returned.
   */
  protected class PreferenceCallback
  {
    private String path;
    private String key;
    private String value;

    public PreferenceCallback(String path, String key, String value)
    {
      // normalize backslashes so paths compare the same on every platform
      this.path = path.replaceAll("\\\\", "/");
      this.key = key;
      this.value = value;
    }

    public String getPath() { return path; }

    public String getKey() { return key; }

    public String getValue() { return value; }
  }

  protected class TestPrefChgListener implements PreferenceChangeListener
  {
    @Override
    public void preferenceChange(PreferenceChangeEvent evt)
    {
      // Every listener writes to the same SyncQueue singleton. Tests that read the queue clear it
      // first so no event from an earlier test is counted.
      SyncQueue.getInstance().enqueue(new PreferenceCallback(evt.getNode()
          .absolutePath(), evt.getKey(), evt.getNewValue()));
    }
  }

  public void testChildrenNames1Child1GrandChild() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild");
    // Removing and flushing gives a fresh, empty node. The removed instance can't be used again
    // (see testClearRemovedNode), so the node is fetched again below.
    testPref.removeNode();
    testPref.flush();

    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild");
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild/sub1");
    FilePreferences.systemRoot.node(PATH_PREFIX +
                                    "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild/sub1/grand1");

    // childrenNames() lists direct children only, so grand1 is not counted.
    String[] names = testPref.childrenNames();
    assertEquals(1, names.length);
    assertEquals("sub1", names[0]);
  }

  public void testAbsolutePath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testAbsolutePath");
    // The absolute path comes back exactly as passed in, PATH_PREFIX included.
    assertEquals(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testAbsolutePath", testPref.absolutePath());
  }

  public void testClearRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearRemovedNode");
    testPref.removeNode();
    testPref.flush();
    try {
      // Any operation on a removed node must throw IllegalStateException.
      testPref.clear();
      fail("clar() removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testClearNoKeys() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearNoKeys");
    testPref.removeNode();
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearNoKeys");
    testPref.clear();
    String[] keys;
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear1Key() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Key");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Key");
    testPref.put("abc", "efg");
    // Flushed so keys() reports the stored state.
    testPref.flush();
    String[] keys;
    keys = testPref.keys();
    assertEquals(1, keys.length);
    testPref.clear();
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear2Key() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear2Key");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear2Key");
    testPref.put("abc", "efg");
    testPref.put("hij", "klm");
    testPref.flush();
    String[] keys;
    keys = testPref.keys();
    assertEquals(2, keys.length);
    testPref.clear();
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear1Child() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child");
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child/sub1");
    String[] names;
    names = testPref.childrenNames();
    assertEquals(1, names.length);
    testPref.clear();
    names = testPref.childrenNames();
    assertEquals(1, names.length); // clear() leaves child nodes in place
  }

  public void testExportNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest");
    File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportNode.txt");
    if (outputFile.exists()) {
      outputFile.delete();
    }
    // The old file was deleted above, so the size check only passes if this run wrote output.
    FileOutputStream outStream = new FileOutputStream(outputFile);
    testPref.exportNode(outStream);
    outStream.close();
    assertTrue(outputFile.exists());
    // Only checks that something was written. The exported content is not inspected.
    assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0L);
  }

  public void testExportSubtree() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest");
    File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportSubtree.txt");
    if (outputFile.exists()) {
      outputFile.delete();
    }
    FileOutputStream outStream = new FileOutputStream(outputFile);
    testPref.exportSubtree(outStream);
    outStream.close();
    assertTrue(outputFile.exists());
    assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0L);
  }

  public void testIsUserNodeSystemNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testIsUserNodeSystemNode");
    assertFalse(testPref.isUserNode());
  }

  public void testIsUserNodeUserNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    // Same path as the system-node test but under userRoot, which must report itself as a user
    // node.
    Preferences testPref = FilePreferences.userRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testIsUserNodeUserNode");
    assertTrue(testPref.isUserNode());
  }

  public void testName() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testName");
    assertEquals("testName", testPref.name());
  }

  public void testNodeExistsNullPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    try {
      // A null path must throw NullPointerException, not return false.
      testPref.nodeExists(null);
      fail("nodeExists(null) did not throw NullPointerException");
    } catch (NullPointerException ignore) {}
  }

  public void testNodeExistsMultiSlashPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    try {
      // Consecutive slashes make the path invalid.
      testPref.nodeExists("//hello");
      fail("nodeExists(multi slash) did not throw IllegalArgumentException");
    } catch (IllegalArgumentException ignore) {}
  }

  public void testNodeExistsEndWithSlashPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    // A trailing slash behaves differently per platform. Windows must throw
    // IllegalArgumentException, while Linux must return false without throwing. On any other OS
    // neither outcome fails the test.
    try {
      assertFalse(testPref.nodeExists("/hello/"));
      if (MelbevikSystem.isWindows()) {
        fail("nodeExists(end with slash) did not throw IllegalArgumentException");
      }
    } catch (IllegalArgumentException ignore) {
      if (MelbevikSystem.isLinux()) {
        fail("nodeExists(end with slash) throw IllegalArgumentException");
      }
    }
  }

  public void testNodeExistsNotEmptyPathRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotEmptyPathRemovedNode");
    testPref.removeNode();
    testPref.flush();
    try {
      // The path argument names a different node. The exception must come from this node having
      // been removed, whatever the argument is.
      testPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath/sub1");
      fail("nodeExists(not empty) removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testNodeExistsEmptyPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    // An empty path names the node itself, so it always exists.
    assertTrue(testPref.nodeExists(""));
  }

  public void testNodeExistsNotExistPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath");
    testPref.removeNode();
    testPref.flush();
    Preferences sysPref = FilePreferences.systemRoot;
    assertFalse(sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath"));
  }

  public void testNodeExistsExistPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    // node() creates the node, so nodeExists() is true without a flush.
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsExistPath");
    Preferences sysPref = FilePreferences.systemRoot;
    assertTrue(sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsExistPath"));
  }

  public void testParentRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences sub = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent/sub1");
    sub.removeNode();
    sub.flush();
    try {
      sub.parent();
      fail("parent() removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testParent() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences parent = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent");
    Preferences sub = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent/sub1");
    // Passes only if parent() returns an object equal to the one node() returned for the same
    // path.
    assertEquals(parent, sub.parent());
  }

  public void testAddRemovePreferenceChangeListener() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    SyncQueue queue = SyncQueue.getInstance();
    queue.clear();

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener");
    // delete then create to ensure clean state
    try {
      // Failures are ignored so a node left in an odd state by an earlier run doesn't stop the
      // test.
      testPref.removeNode();
    } catch (Exception ignore) {}
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener");
    Preferences otherPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener/sub1");
    // A listener is registered twice on testPref and a separate one on the child sub1. The checks
    // below show that the duplicate is delivered once and that changes to the parent don't reach
    // the child's listener.
    TestPrefChgListener listener = new TestPrefChgListener();

    // create a listener
    testPref.addPreferenceChangeListener(listener);
    // ensure only one per instance
    testPref.addPreferenceChangeListener(listener);
    // create a listener for another instance
    TestPrefChgListener otherListener = new TestPrefChgListener();
    otherPref.addPreferenceChangeListener(otherListener);

    // write data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    Object obj = queue.dequeue();
    assertNotNull(obj);
    PreferenceCallback data = (PreferenceCallback) obj;
    String correctPath = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener";
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a string", data.getValue());
    // Exactly one event, even though listener was added twice and otherListener is also
    // registered.
    assertEquals(0, queue.size());

    // write same data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // Writing the value the key already holds must not fire an event.
    assertNull(obj);

    // create another listener
    TestPrefChgListener listener2 = new TestPrefChgListener();
    testPref.addPreferenceChangeListener(listener2);

    // write data
    testPref.put("key2", "a string 2");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // Two events for key2, one from listener and one from listener2. This again shows that the
    // duplicate registration counts once.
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

    // remove first listener and ensure second listener still fires
    testPref.removePreferenceChangeListener(listener);

    // write data
    testPref.put("key3", "a string 3");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // With listener removed, only listener2 fires, so exactly one event arrives.
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key3", data.getKey());
    assertEquals("a string 3", data.getValue());
    assertEquals(0, queue.size());

    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // now remove all listeners and ensure nothing fires
    testPref.removePreferenceChangeListener(listener2);
    testPref.put("key4", "a string 4");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // No listener is left on testPref, so the put must queue nothing.
    assertNull(obj);

    // get rid of other listener
    otherPref.removePreferenceChangeListener(otherListener);
  }

  /**
   * Three changes (put, update, remove) must produce three events in that order, one per change,
   * with a single listener.
   */
  public void testPreferenceChangeListener() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    SyncQueue queue = SyncQueue.getInstance();
    queue.clear();

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener");
    // delete then create to ensure clean state
    try {
      testPref.removeNode();
    } catch (Exception ignore) {}
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener");
    TestPrefChgListener listener = new TestPrefChgListener();

    // create a listener
    testPref.addPreferenceChangeListener(listener);

    // write data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // update data
    testPref.put("key", "a new string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // remove key/value pair
    testPref.remove("key");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    Object obj = queue.dequeue();
    assertNotNull(obj);
    PreferenceCallback data = (PreferenceCallback) obj;
    String correctPath = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener";
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a string", data.getValue());

    obj = queue.dequeue();
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a new string", data.getValue());

    // The third event comes from remove("key").
    obj = queue.dequeue();
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a new string", data.getValue());

    assertEquals(0, queue.size());

    testPref.removePreferenceChangeListener(listener);
  }

  /**
   * Reading a node whose empty prefs.cfg is held under a read lock must return the default, not
   * block or throw.
   */
  public void testGetStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    // The node is removed and its file is then written directly through ConfigurationFile,
    // bypassing the preferences API.
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    // The node's absolute path is used as the directory that holds prefs.cfg.
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.save();
    LockedFile lock = new LockedFile();
    try {
      // The lock is held across the node lookup and the get(), so the node has to read the file
      // while another handle has it locked.
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      // Fetched again because the earlier instance was removed.
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname =
        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    // nuke the node
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    // create the file
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    // put a different key
    cfg.setValue("hello", "world");
    cfg.save();
    // test the access
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname =
        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    // nuke the node
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    // create the file
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    // put a "MyString" matching key
    cfg.setValue("MyString", "world");
    cfg.save();
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    // No configuration is saved first, so the Overwrite lock is taken on a file this test has not
    // written. The node must still read as empty and return the default.
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Overwrite); // IMPORTANT : SIMULTANEOUS ACCESS
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

}
