/*
 * Exercises MelbevikConfig, a sectioned key=value configuration bound to one file, through JUnit 3
 * tests of construction checks, in-memory edits, file load and save with retries, listener
 * registration and monitoring, and shutdown. Most edit tests build a fresh directory under
 * testDir, create the config, attach a recording MyListener, make one or more calls, sleep for the
 * monitor-detect period and then check the recorded ConfigurationChangeEvents by index for type,
 * path, section, key and value. Cross-instance tests save from one config and expect a second
 * config on the same file, the one holding the listener, to report the change and hold the new
 * content. Lock tests run loadWithRetry or saveWithRetry on a worker thread while a LockedFile is
 * held, and judge the retry window by isAlive() at fixed times. The two charsets and testDir, set
 * in the static initializer, are shared by every test.
 */
package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.file.LockedFile;
import com.melbevik.file.SplkFileLockException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests share only the static fields below and the directory tree under testDir. Each works in a
 * subdirectory of testDir, and many finish with FileUtils.rmdirs(testDir), which removes the whole
 * tree. Running the tests in parallel would therefore let one test's cleanup delete files another
 * test is still using, so they depend on JUnit's usual one-at-a-time order within a TestCase.
 */
public class MelbevikConfigTest extends TestCase {

  /**
   * Charset name passed to String.getBytes when a test writes a fixture file by hand. Because it
   * matches what the serializer reads on this host, text written with it must come back from load
   * or from the monitor exactly as written.
   */
  private static final String expectedDefaultCharset;
  /**
   * Used only by the ReverseCharset tests, where the file bytes are produced with the charset the
   * serializer does not expect, so that decoding yields other text.
   */
  private static final String reverseCharset;
  /**
   * Every path a test touches is built beneath this directory, which is named after the class
   * inside the environment's test directory. The directory is not created here; each test calls
   * mkdirs on its own subdirectory, which also creates testDir when it is missing.
   */
  private static final File testDir;

  static {
    // Must run before getTestDirectory() below, because the test directory comes from the
    // environment prepared here.
    SetupTestEnvironment.setup();
    // Windows hosts expect windows-1252 and all others expect UTF-8. Tests encode file contents
    // with this charset so the text read back by the serializer must match exactly.
    expectedDefaultCharset = MelbevikSystem.isWindows() ? "windows-1252" : "UTF-8";
    // Always the opposite of the expected charset. Bytes written with it decode into different
    // text, and the reverse-charset tests assert only that the decoded key and value differ, never
    // what they turn into.
    reverseCharset = MelbevikSystem.isWindows() ? "UTF-8" : "windows-1252";
    // Only names the directory; nothing is created on disk at class load time.
    testDir = new File(SetupTestEnvironment.getTestDirectory(), "MelbevikConfigTest");
  }


  /**
   * Default event wait in milliseconds, 2000 meaning two seconds. It is kept as a string because
   * getTimeout takes the fallback in the same form as the configured value.
   */
  private static final String WAIT_FOR_MONITOR_DETECT = "2000";
  /**
   * Environment key consulted by getTimeout. When it is set, its value replaces the 2000 ms
   * default for every event wait in this class.
   */
  private static final String CONFIG_WAIT_FOR_MONITOR_DETECT = "monitor.detect.wait";

  /**
   * Builds one test per public test* method of this class.
   */
  public static Test suite() {
    // JUnit 3 builds the suite by reflection, picking every public no-argument method whose name
    // starts with test, the two constant checks included, and creating one MelbevikConfigTest per
    // method through the String constructor below.
    TestSuite theSuite = new TestSuite(MelbevikConfigTest.class);
    return theSuite;
  }

  /**
   * Runs every test with the text runner.
   */
  public static void main(String[] args) {
    // Runs the whole class through JUnit's console runner, which prints progress and a summary of
    // failures and errors.
    TestRunner.run(MelbevikConfigTest.class);
    suite();
  }

  /**
   * JUnit 3 passes in the method name, so each instance runs a single test.
   */
  public MelbevikConfigTest(String name) {
    super(name);
  }

  /**
   * Pins the number of load tries. The lock tests' 500 ms and 2500 ms checks depend on the window
   * this count and the spacing below produce.
   */
  public void testMAX_LOAD_TRIES() throws Exception {
    // Reads the constant directly, so a change to MAX_LOAD_TRIES fails here with a clear message
    // rather than only as a timing failure in the lock tests further down.
    assertEquals(5, MelbevikConfig.MAX_LOAD_TRIES);
  }

  /**
   * Milliseconds between load tries. With 5 tries this gives at least 400 ms of waiting before the
   * last one, which is why the locked-file thread is still alive at 500 ms.
   */
  public void testTIME_BETWEEN_LOAD_TRIES() throws Exception {
    // Pinned together with MAX_LOAD_TRIES. The lock tests expect all tries to be over within about
    // 2500 ms; raising either constant enough, for example to 600 ms spacing with 5 tries, gives
    // 2400 ms of waiting alone, which pushes the last try past that point and makes the
    // assertFalse(thread.isAlive()) checks fail.
    assertEquals(100, MelbevikConfig.TIME_BETWEEN_LOAD_TRIES);
  }

  /**
   * Construction rejects a null path with SplkIllegalArgumentException.
   */
  public void testConstructorNull() throws Exception {
    // The try/fail/catch pattern used throughout: reaching fail means no exception was thrown,
    // while an exception of another type escapes the catch and makes JUnit report an error instead
    // of a failure.
    try {
      // No directory is prepared, since a null path names nothing on disk; the check must happen
      // before any file access for this case to pass.
      new MelbevikConfig(null);
      fail("MelbevikConfig(null) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
  }


  /**
   * Needs no test directory, because new File("") is refused whatever the disk holds.
   */
  public void testConstructorEmptyPath() throws Exception {
    try {
      // An empty path is rejected as well.
      new MelbevikConfig(new File(""));
      fail("MelbevikConfig(empty) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
  }


  /**
   * Covers a path that exists neither as a file nor as a directory. Because the whole testDir tree
   * is deleted first, the parent of this path is missing too, so this case overlaps with the
   * missing-parent file case further down.
   */
  public void testConstructorIsNotExistDir() throws Exception {
    // Only a File object is made here; nothing is created at this path.
    File dir = new File(testDir, "testConstructorIsNotExistDir");
    // Removing the whole test tree guarantees the named directory is absent when the config is
    // built.
    FileUtils.rmdirs(testDir);
    try {
      new MelbevikConfig(dir);
      fail("MelbevikConfig(dir) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
  }



  /**
   * The opposite of the previous test: the directory does exist, yet the constructor must still
   * refuse it.
   */
  public void testConstructorIsExistDir() throws Exception {
    File dir = new File(testDir, "testConstructorIsExistDir");
    // Creates the directory together with any missing parents, testDir included.
    dir.mkdirs();
    try {
      // A path that names an existing directory is rejected, because the path must name a file.
      new MelbevikConfig(dir);
      fail("MelbevikConfig(dir) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
    // Removes testDir and everything beneath it, including the directory made above, so later
    // tests that expect a missing path start without it.
    FileUtils.rmdirs(testDir);
  }


  /**
   * A file whose parent directory does not exist is rejected. The directory is never created on
   * the way.
   */
  public void testConstructorNotExistDirFile() throws Exception {
    // Neither dir nor testDir is created in this test, so inFile's parent is absent as long as the
    // previous test removed its tree.
    File dir = new File(testDir, "testConstructorNotExistDirFile");
    File inFile = new File(dir, "file1");
    try {
      new MelbevikConfig(inFile);
      fail("MelbevikConfig(not exist dir file) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
  }


  /**
   * A missing file inside an existing directory is accepted. Construction neither creates the file
   * nor starts monitoring.
   */
  public void testConstructorExistDirNotExistFile() throws Exception {
    File dir = new File(testDir, "testConstructorExistDirNotExistFile");
    // The parent directory must exist for the constructor to accept a file that does not, so it is
    // made before the config is built.
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // File.equals compares abstract path names, so this holds when the config keeps the File it
    // was given or an equal one; a canonicalised or absolute form of a relative path would fail
    // here.
    assertEquals(inFile, config.getPath());
    // Monitoring starts only once a listener is registered, as the listener tests further down
    // show, so a freshly built config is not monitoring.
    assertFalse(config.isMonitoring());
    // isShutdown becomes true only after shutdown() is called; see testShutdownNotMonitoring and
    // testShutdownIsMonitoring.
    assertFalse(config.isShutdown());
    FileUtils.rmdirs(testDir);
  }


  /**
   * Runs without the functional gate, because toString needs neither file monitoring nor timed
   * waits.
   */
  public void testToStringExistDirNotExistFile() throws Exception {
    File dir = new File(testDir, "testToStringExistDirNotExistFile");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Pins the exact toString form. An empty config prints Configuration{} even though
    // getSectionNames reports the default section.
    assertEquals("MelbevikConfig{ConfigurationFile{Configuration{},path='" + inFile + "'}}", config.toString());
    FileUtils.rmdirs(testDir);
  }


  /**
   * The setValue tests share one shape: make the directory, build the config, register a listener,
   * call setValue, wait for the monitor period, then compare the listener's events by index
   * against the expected type, path, section, key and value, and finally remove the listener, shut
   * down and delete the files.
   */
  public void testSetValueNullKeyNotEmptyValue() throws Exception {
    // Functional tests return early, and so pass, when the environment turns them off. They depend
    // on timed waits for file monitoring.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNullKeyNotEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    // file1 is never written in this test; everything stays in memory and no save is made.
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    // Registering a listener also turns monitoring on, which is why this test ends with shutdown()
    // after the listener is removed.
    config.addConfigurationListener(listener);
    try {
      // The cast selects the String overload of setValue for the null key.
      config.setValue((String) null, "Hi");
      fail("setValue(null, not empty) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
    // The wait gives any late notification time to arrive, so a count of 0 shows none was sent.
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // A rejected setValue leaves no trace: nothing is stored and no event is sent.
    assertEquals(0, listener.getCount());
    // Removing the only listener turns monitoring off again before shutdown is called.
    config.removeConfigurationListener(listener);
    config.shutdown();
    // Deletes the whole testDir tree, not just this test's directory.
    FileUtils.rmdirs(testDir);
  }


  /**
   * Same check as the null-key test but with an empty key; setValue refuses both with the same
   * exception type.
   */
  public void testSetValueEmptyKeyNotEmptyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueEmptyKeyNotEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    try {
      // The key is "" here instead of null; the non-empty value does not make the call acceptable.
      config.setValue("", "Hi");
      fail("setValue(empty, not empty) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Unlike a null key, a null value is accepted; this test pins how it is stored and reported.
   */
  public void testSetValueNotEmptyKeyNullValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNullValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // A null value is stored as the empty string. The Added event also carries "" rather than
    // null.
    config.setValue("Hi", null);
    // The one-argument containsKey looks in the default section, where the one-argument setValue
    // put the key.
    assertTrue(config.containsKey("Hi"));
    assertEquals("", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Exactly one event, for the single setValue call; a second one would mean setValue reported
    // the same change twice.
    assertEquals(1, listener.getCount());
    // events holds notifications in arrival order, so index 0 is the first change.
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    // The default section appears in events as "", the same name containsSection("") accepts
    // elsewhere.
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    // Compared with "" rather than null, so a listener reading the value never has to handle null
    // for a key set with a null value.
    assertEquals("", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Differs from the null-value test only in passing "" directly; both end with an empty stored
   * value and an empty event value.
   */
  public void testSetValueNotEmptyKeyEmptyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "");
    assertTrue(config.containsKey("Hi"));
    assertEquals("", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Baseline case: a plain key and value in the default section give one Added event carrying both
   * unchanged, tagged with file1's path.
   */
  public void testSetValueNotEmptyKeyNotEmptyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "There");
    assertTrue(config.containsKey("Hi"));
    assertEquals("There", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValue() throws
      Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // The key loses whitespace at both ends but keeps it inside. The value loses only its trailing
    // whitespace. Example: " \t\r\nThere \t\r\nFor \t\r\n" is stored as " \t\r\nThere \t\r\nFor",
    // with the leading blanks kept.
    config.setValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nThere \t\r\nFor \t\r\n");
    // Lookups must use the trimmed key; the padded form passed to setValue is never what is
    // stored.
    assertTrue(config.containsKey("Hi \t\r\nYou"));
    assertEquals(" \t\r\nThere \t\r\nFor", config.getValue("Hi \t\r\nYou"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    // The event carries the same trimmed key and right-trimmed value as the store, so a listener
    // sees exactly what getValue returns.
    assertEquals("Hi \t\r\nYou", event.getKey());
    assertEquals(" \t\r\nThere \t\r\nFor", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that a second set of the same key is told apart from the first: Added, then Changed.
   */
  public void testSetValueExistKeyNotEmptyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueExistKeyNotEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "There");
    // Setting a key that already exists in the same section reports Changed, not a second Added.
    // Events arrive in call order.
    config.setValue("Hi", "You");
    assertTrue(config.containsKey("Hi"));
    assertEquals("You", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    // The variable is reused for the second event; index 1 is the later setValue call.
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Changed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    // The Changed event carries the new value "You", not the old "There".
    assertEquals("You", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that sections keep separate key spaces, even when the key name is the same.
   */
  public void testSetValueExistDiffSectKeyNotEmptyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueExistDiffSectKeyNotEmptyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // The same key in a different section is a separate entry. The later default-section set
    // reports Added, and the "junk" value survives untouched.
    config.setValue("Hi", "There", "junk");
    config.setValue("Hi", "You");
    assertTrue(config.containsKey("Hi"));
    assertEquals("You", config.getValue("Hi"));
    // The two-argument getValue takes the key first and the section name second, matching the
    // argument order of setValue.
    assertEquals("There", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    // The first event is tagged with the named section and the second with the default one,
    // mirroring the call order.
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("You", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Same null-key rule for the three-argument overload: a valid section name does not make a null
   * key acceptable.
   */
  public void testSetValueNullKeyNotEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNullKeyNotEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    try {
      config.setValue(null, "Hi", "junk");
      fail("setValue(null, not empty, not empty) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // No event: the failed call neither created the key nor, as far as listeners can tell, the
    // "junk" section.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * The empty-key counterpart of the test above, again in a named section.
   */
  public void testSetValueEmptyKeyNotEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueEmptyKeyNotEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    try {
      config.setValue("", "Hi", "junk");
      fail("setValue(empty, not empty, not empty) did not throw SplkIllegalArgumentException");
    }
    catch (SplkIllegalArgumentException e) {
    }
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * A null value in a named section is stored as "" there, just as in the default section.
   */
  public void testSetValueNotEmptyKeyNullValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNullValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", null, "junk");
    // The two-argument containsKey checks only the named section.
    assertTrue(config.containsKey("Hi", "junk"));
    assertEquals("", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Same as the null-value case in "junk", with "" passed directly.
   */
  public void testSetValueNotEmptyKeyEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "", "junk");
    assertTrue(config.containsKey("Hi", "junk"));
    assertEquals("", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Named-section baseline: the pair is stored under "junk" and the event reports that section
   * name.
   */
  public void testSetValueNotEmptyKeyNotEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "There", "junk");
    assertTrue(config.containsKey("Hi", "junk"));
    assertEquals("There", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testSetValueNotEmptyKeyNotEmptyValueNullSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValueNullSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // A null section means the default section, which events report as "".
    config.setValue("Hi", "There", null);
    // The one-argument lookups find the key, confirming that a null section put it in the default
    // section.
    assertTrue(config.containsKey("Hi"));
    assertEquals("There", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testSetValueNotEmptyKeyNotEmptyValueEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValueEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // An empty section name also selects the default section.
    config.setValue("Hi", "There", "");
    // Found through the one-argument lookup, so "" and the default section are one and the same.
    assertTrue(config.containsKey("Hi"));
    assertEquals("There", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValueNotEmptyWhitespacePrefixEmbedSuffixSect() throws
      Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixValueNotEmptyWhitespacePrefixEmbedSuffixSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Section names are trimmed like keys, at both ends only. " \t\r\njunk \t\r\ntoo \t\r\n"
    // becomes "junk \t\r\ntoo", and that trimmed form is what the event reports.
    config.setValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nThere \t\r\nFor \t\r\n", " \t\r\njunk \t\r\ntoo \t\r\n");
    // Both the key and the section must be given in their trimmed forms to find the entry.
    assertTrue(config.containsKey("Hi \t\r\nYou", "junk \t\r\ntoo"));
    assertEquals(" \t\r\nThere \t\r\nFor", config.getValue("Hi \t\r\nYou", "junk \t\r\ntoo"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk \t\r\ntoo", event.getSection());
    assertEquals("Hi \t\r\nYou", event.getKey());
    assertEquals(" \t\r\nThere \t\r\nFor", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks overwrite reporting inside a named section rather than the default one.
   */
  public void testSetValueExistKeyNotEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    File dir = new File(testDir, "testSetValueExistKeyNotEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "There", "junk");
    // Overwriting within a named section reports Changed, tagged with that section.
    config.setValue("Hi", "You", "junk");
    assertTrue(config.containsKey("Hi", "junk"));
    assertEquals("You", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Two events, one per call; the second reports Changed because "Hi" already existed in "junk".
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Changed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("You", event.getValue());

    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that the same key in two named sections gives two independent entries.
   */
  public void testSetValueExistDiffSectKeyNotEmptyValueNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueExistDiffSectKeyNotEmptyValueNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.setValue("Hi", "There", "junk");
    // Writing to a second section never touches the first, so both sets report Added.
    config.setValue("Hi", "You", "junk2");
    assertTrue(config.containsKey("Hi", "junk2"));
    assertEquals("You", config.getValue("Hi", "junk2"));
    // The first section's value is untouched by the set in the second section.
    assertEquals("There", config.getValue("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk2", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("You", event.getValue());

    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Runs ungated: with no listener there is nothing to wait for.
   */
  public void testSetValueNotEmptyKeyNotEmptyValueNoListener() throws Exception {
    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValueNoListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Without any listener setValue still stores the pair; the checks run at once, with no wait.
    config.setValue("Hi", "There");
    assertTrue(config.containsKey("Hi"));
    assertEquals("There", config.getValue("Hi"));
    // No shutdown call: with no listener added, monitoring never started.
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that each registered listener gets its own copy of the notification.
   */
  public void testSetValueNotEmptyKeyNotEmptyValue2Listener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    MyListener listener2 = new MyListener();
    // A distinct listener object with its own event list, so the two counts are checked
    // separately.
    config.addConfigurationListener(listener2);
    config.setValue("Hi", "There");
    assertTrue(config.containsKey("Hi"));
    assertEquals("There", config.getValue("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Every registered listener receives each event.
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    // listener2 must record an event equal in every checked field; the test does not check whether
    // both listeners received the same event object.
    assertEquals(1, listener2.getCount());
    event = listener2.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Two configs on one file: config makes and saves the change, while config2 holds the listener.
   */
  public void testSetValueNotEmptyKeyNotEmptyValueNotEmptySectOtherInstanceHasListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValueNotEmptySectOtherInstanceHasListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Two instances on one file share only the file. Nothing set in config reaches config2 until
    // it is saved.
    MelbevikConfig config2 = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config2.addConfigurationListener(listener);
    // The change is made only in config's memory; config2 has neither key nor section yet.
    config.setValue("Hi", "There", "junk");
    assertTrue(config.containsKey("Hi", "junk"));
    assertEquals("There", config.getValue("Hi", "junk"));
    // The save is what lets config2's monitoring see the change. Without it config2's listener
    // would get nothing.
    config.save();
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // config2's listener reports one Added event although config2 itself never called setValue;
    // the event comes from config2's monitoring of the saved file.
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("There", event.getValue());
    // After reporting the change, config2's own lookups return the saved value.
    assertTrue(config2.containsKey("Hi", "junk"));
    assertEquals("There", config2.getValue("Hi", "junk"));

    // Removing config2's only listener turns its monitoring off; config is shut down next, since
    // it is the instance the test acts on.
    config2.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Same flow with non-ASCII key, value and section, to check that save and the other instance's
   * read of the file agree on one charset.
   */
  public void testSetValueChineseKeyGermanValueRussianSectOtherInstanceHasListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueChineseKeyGermanValueRussianSectOtherInstanceHasListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MelbevikConfig config2 = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config2.addConfigurationListener(listener);
    // These strings must survive save and the other instance's read byte-for-byte through the
    // serializer's charset. They are only compared, never interpreted.
    config.setValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "m\u00c3\u00bc\u00c3\u0178te",
        "\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0");
    assertTrue(config.containsKey("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0"));
    assertEquals("m\u00c3\u00bc\u00c3\u0178te",
        config.getValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0"));
    // Writes the file with the serializer's charset; config2's monitoring must decode the same
    // text to pass the checks below.
    config.save();
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    // The section name survives the file round trip just as the key and the value do.
    assertEquals("\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0",
        event.getSection());
    assertEquals("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        event.getKey());
    assertEquals("m\u00c3\u00bc\u00c3\u0178te", event.getValue());
    assertTrue(config2.containsKey("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0"));
    assertEquals("m\u00c3\u00bc\u00c3\u0178te",
        config2.getValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "\u00d0\u0161\u00d0\u00b0\u00d0\u00bd\u00d0\u00b4\u00d0\u00b8\u00d0\u00b4\u00d0\u00b0\u00d1\u201a\u00d1\u0192\u00d1\u20ac\u00d0\u00b0"));

    config2.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * The addSection tests check merge rules and per-key events when a section object is added to
   * the config.
   */
  public void testAddSectionNullSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // A null section is ignored: no section is added and no event is sent.
    config.addSection(null);
    // getSectionNames counts sections, the default one included.
    List<String> names = config.getSectionNames();
    // The default section always exists, so even a config with no keys reports one section name.
    assertEquals(1, names.size());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Zero events after the wait confirms that addSection(null) was ignored rather than handled
    // later.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testAddSectionDefaultSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // The no-argument constructor makes a section under the default name, as the merge into the
    // single default section shows.
    ConfigurationSection sect = new ConfigurationSection();
    // An empty default section merges into the existing one, leaving nothing to report.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    // Still one name: merging did not create a second default section.
    assertEquals(1, names.size());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testAddSectionDefault2ElemSectOrig2Elem1CommonKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Set before the listener is added, so these two Added changes are never seen by it; only the
    // merge is reported.
    config.setValue("key1", "value1");
    config.setValue("key2", "value2");
    // A separate section object, not yet part of config; its values reach config only through
    // addSection.
    ConfigurationSection sect = new ConfigurationSection();
    sect.setValue("key1", "value10");
    sect.setValue("key3", "value3");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);

    // Merging into an existing section overwrites common keys (Changed), adds new ones (Added) and
    // leaves the rest alone without an event. Here key1 goes from value1 to value10, key3 is added
    // and key2 stays value2, which gives exactly 2 events in the section's key order.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    // Merging into the default section creates no new section.
    assertEquals(1, names.size());
    // key1 now holds the merged value value10, replacing value1.
    assertEquals("value10", config.getValue("key1"));
    assertEquals("value2", config.getValue("key2"));
    assertEquals("value3", config.getValue("key3"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    // key1 comes first because it was set first in sect.
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Changed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value10", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key3", event.getKey());
    assertEquals("value3", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * The same two-key section as above, but under a new name, so nothing in it collides with the
   * default section.
   */
  public void testAddSection2ElemSectOrig2Elem1CommonKeyDiffSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("key1", "value1");
    config.setValue("key2", "value2");
    // Named constructor: "hi" is a section config does not hold yet.
    ConfigurationSection sect = new ConfigurationSection("hi");
    sect.setValue("key1", "value10");
    sect.setValue("key3", "value3");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);

    // A section with a new name is added whole, and each of its keys is reported as Added. The
    // default section keeps its own key1=value1 beside "hi"'s key1=value10.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    // The default section plus "hi".
    assertEquals(2, names.size());
    assertTrue(config.containsSection(""));
    assertTrue(config.containsSection("hi"));
    // The default section's key1 still holds value1; the two key1 entries are independent.
    assertEquals("value1", config.getValue("key1"));
    assertEquals("value2", config.getValue("key2"));
    assertEquals("value10", config.getValue("key1", "hi"));
    assertEquals("value3", config.getValue("key3", "hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    // Both events are Added, even for key1, because "hi" had no key1 before the merge.
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("hi", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value10", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("hi", event.getSection());
    assertEquals("key3", event.getKey());
    assertEquals("value3", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that the merge rule in a named section matches the one in the default section.
   */
  public void testAddSection2ElemSectOrig2Elem1CommonKeySameNotDefaultSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSetValueNotEmptyKeyNotEmptyValue2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Builds the existing "hi" section in config before the listener is attached, so only the
    // merge is reported.
    config.setValue("key1", "value1", "hi");
    config.setValue("key2", "value2", "hi");
    ConfigurationSection sect = new ConfigurationSection("hi");
    sect.setValue("key1", "value10");
    sect.setValue("key3", "value3");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);

    // The merge rule is the same for a named section: key1 Changed, key3 Added, key2 kept
    // silently.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    // Still two: the default section and the merged "hi".
    assertEquals(2, names.size());
    assertTrue(config.containsSection(""));
    assertTrue(config.containsSection("hi"));
    assertEquals("value10", config.getValue("key1", "hi"));
    assertEquals("value2", config.getValue("key2", "hi"));
    assertEquals("value3", config.getValue("key3", "hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Changed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("hi", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value10", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("hi", event.getSection());
    assertEquals("key3", event.getKey());
    assertEquals("value3", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Ungated: with no listener there are no events to wait for, so only the stored values are
   * checked.
   */
  public void testAddSectionDefault1ElemSectNoListeners() throws Exception {

    File dir = new File(testDir, "testAddSectionDefault1ElemSectNoListeners");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection();
    sect.setValue("key1", "value1");
    sect.setValue("key2", "value2");
    // Both keys land in the existing default section.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    assertEquals(1, names.size());
    assertEquals("value1", config.getValue("key1"));
    assertEquals("value2", config.getValue("key2"));
    // No shutdown call: no listener was added, so monitoring never started.
    FileUtils.rmdirs(testDir);
  }


  /**
   * The same merge seen by two listeners; each gets both Added events in key order.
   */
  public void testAddSectionDefault1ElemSect2Listeners() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddSectionDefault1ElemSect2Listeners");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection();
    sect.setValue("key1", "value1");
    sect.setValue("key2", "value2");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    MyListener listener2 = new MyListener();
    config.addConfigurationListener(listener2);

    config.addSection(sect);
    List<String> names = config.getSectionNames();
    assertEquals(1, names.size());
    assertEquals("value1", config.getValue("key1"));
    assertEquals("value2", config.getValue("key2"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Two events per listener: key1 and key2 were both new to the empty default section.
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value1", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key2", event.getKey());
    assertEquals("value2", event.getValue());
    assertEquals(2, listener2.getCount());
    event = listener2.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value1", event.getValue());
    event = listener2.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key2", event.getKey());
    assertEquals("value2", event.getValue());
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }

  /**
   * The merge is made in one instance and saved; a second instance that loaded the earlier file
   * content holds the listener.
   */
  public void testAddSectionDefault2ElemSectOrig2Elem1CommonKeyOtherInstanceHasListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddSectionDefault2ElemSectOrig2Elem1CommonKeyOtherInstanceHasListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("key1", "value1");
    config.setValue("key2", "value2");
    // The first save creates file1 holding key1=value1 and key2=value2.
    config.save();
    ConfigurationSection sect = new ConfigurationSection();
    sect.setValue("key1", "value10");
    sect.setValue("key3", "value3");
    MelbevikConfig config2 = new MelbevikConfig(inFile);
    // config2 loads the saved baseline before listening, so the later change is reported against
    // it (key1 Changed, key3 Added) rather than as every key Added.
    config2.load();
    MyListener listener = new MyListener();
    config2.addConfigurationListener(listener);
    // Gives config2's just-started monitoring a full wait before the file changes, so the next
    // save is seen as a change.
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));

    // The merge changes only config's memory at this point.
    config.addSection(sect);
    List<String> names = config.getSectionNames();
    assertEquals(1, names.size());
    assertEquals("value10", config.getValue("key1"));
    assertEquals("value2", config.getValue("key2"));
    assertEquals("value3", config.getValue("key3"));
    // The merged section reaches config2 only once it is written to the file.
    config.save();
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Worked example: the file goes from key1=value1, key2=value2 to key1=value10, key2=value2,
    // key3=value3; key1 is reported Changed, key3 Added, and key2, equal in both versions, yields
    // no event, which gives exactly 2.
    assertEquals(2, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Changed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value10", event.getValue());
    event = listener.events.get(1);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key3", event.getKey());
    assertEquals("value3", event.getValue());

    // After the detected change, config2 holds the merged content and still has a single default
    // section.
    names = config2.getSectionNames();
    assertEquals(1, names.size());
    assertEquals("value10", config2.getValue("key1"));
    assertEquals("value2", config2.getValue("key2"));
    assertEquals("value3", config2.getValue("key3"));

    config2.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }

  /**
   * Checks how removeSection treats the default section when named by null.
   */
  public void testRemoveSectionNullSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionNullSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Null names the default section. Removal returns true, but the section stays present and can
    // only be emptied.
    assertTrue(config.removeSection(null));
    // containsSection("") is how the default section is named in lookups.
    assertTrue(config.containsSection(""));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Zero events: the default section held no keys to drop.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  public void testRemoveSectionEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // "" also names the default section and behaves the same way: true returned, section kept,
    // nothing reported since it held no keys.
    assertTrue(config.removeSection(""));
    assertTrue(config.containsSection(""));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveSectionEmptySectDefaultHasKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionEmptySectDefaultHasKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // The key is set before the listener is attached, so only the removal is reported.
    config.setValue("hi", "world");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Emptying the default section drops its keys, each reported as Removed with the value it
    // held, while the section itself remains.
    assertTrue(config.removeSection(""));
    assertTrue(config.containsSection(""));
    // The key is gone even though the section it lived in is still present.
    assertFalse(config.containsKey("hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Removing a section that was never added.
   */
  public void testRemoveSectionNotExistSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionNotExistSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Removing an unknown section returns false and reports nothing.
    assertFalse(config.removeSection("junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveSectionExistEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // An empty named section can be added and counts as a section with no keys, as removeSection
    // returning true shows.
    config.addSection(new ConfigurationSection("junk"));
    // Events are per key, so removing an empty section returns true yet reports nothing.
    assertTrue(config.removeSection("junk"));
    // Unlike the default section, a named section is gone after removal.
    assertFalse(config.containsSection("junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Adds a one-key section before listening, then removes it and expects one Removed event.
   */
  public void testRemoveSectionExistNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection("junk");
    sect.setValue("hi", "world");
    config.addSection(sect);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Removing a section sends one Removed event per key it held, carrying the section name and
    // the old value.
    assertTrue(config.removeSection("junk"));
    // The section itself is gone, not only its keys.
    assertFalse(config.containsSection("junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveSectionExistNotEmptySectHad2OtherSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistNotEmptySectHad2OtherSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection("junk");
    sect.setValue("hi", "world");
    config.addSection(sect);
    // A second, empty section that must survive the removal of "junk".
    config.addSection(new ConfigurationSection("test"));
    assertTrue(config.containsSection("test"));
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.removeSection("junk"));
    assertFalse(config.containsSection("junk"));
    // Removing one section leaves other sections in place.
    assertTrue(config.containsSection("test"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Only the key in "junk" is reported; the empty "test" section contributes no events.
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveSectionExistWhitespacePrefixEmbedSuffixSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistWhitespacePrefixEmbedSuffixSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // The section is added with its name padded by whitespace.
    config.addSection(new ConfigurationSection(" \t\r\nHi \t\r\nWorld \t\r\n"));
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Looking it up by the trimmed name finds it, so section names are stored trimmed. No event
    // follows because the section has no keys.
    assertTrue(config.removeSection("Hi \t\r\nWorld"));
    assertFalse(config.containsSection("Hi \t\r\nWorld"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Ungated: no listener and no wait, only the return value and the section's absence are checked.
   */
  public void testRemoveSectionExistNotEmptySectNoListener() throws Exception {

    File dir = new File(testDir, "testRemoveSectionExistNotEmptySectNoListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection("junk");
    sect.setValue("hi", "world");
    config.addSection(sect);
    assertTrue(config.removeSection("junk"));
    assertFalse(config.containsSection("junk"));
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks that a section removal reaches every registered listener.
   */
  public void testRemoveSectionExistNotEmptySect2Listener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistNotEmptySect2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection("junk");
    sect.setValue("hi", "world");
    config.addSection(sect);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    MyListener listener2 = new MyListener();
    config.addConfigurationListener(listener2);
    assertTrue(config.removeSection("junk"));
    assertFalse(config.containsSection("junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Each of the two listeners receives the single Removed event.
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    assertEquals(1, listener2.getCount());
    event = listener2.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  /**
   * Removal made in one instance and saved; the other instance holds the listener.
   */
  public void testRemoveSectionExistNotEmptySectOtherInstanceHasListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveSectionExistNotEmptySectOtherInstanceHasListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    ConfigurationSection sect = new ConfigurationSection("junk");
    sect.setValue("hi", "world");
    config.addSection(sect);
    // Saved first so config2 can load a baseline that contains "junk".
    config.save();
    MelbevikConfig config2 = new MelbevikConfig(inFile);
    // Loads "junk" from the file into config2 before its listener is attached, so the later
    // removal is seen as a change against that content.
    config2.load();
    MyListener listener = new MyListener();
    config2.addConfigurationListener(listener);
    // At this point only config's memory has changed; the file still holds "junk".
    assertTrue(config.removeSection("junk"));
    assertFalse(config.containsSection("junk"));
    // The removal reaches config2 only through this save. config2 then drops the section as well.
    config.save();
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("junk", event.getSection());
    assertEquals("hi", event.getKey());
    assertEquals("world", event.getValue());
    // config2's own content drops "junk" once the change has been detected.
    assertFalse(config2.containsSection("junk"));

    config2.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * The removeKeyValue tests check return values, section scoping and Removed events for single
   * keys.
   */
  public void testRemoveKeyValueNullKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueNullKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Unlike setValue, removeKeyValue accepts a null or empty key without throwing; it just
    // returns false.
    assertFalse(config.removeKeyValue(null));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueEmptyKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueEmptyKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // An empty key is handled like null here: false, and no event.
    assertFalse(config.removeKeyValue(""));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  public void testRemoveKeyValueNotExistKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueNotExistKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // A well-formed but absent key also returns false with no event, so false alone does not tell
    // the caller which of these cases occurred.
    assertFalse(config.removeKeyValue("junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  /**
   * Basic successful removal from the default section.
   */
  public void testRemoveKeyValueExistKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi"));
    // true means the key existed and was removed; the event carries the removed value "there".
    assertTrue(config.removeKeyValue("Hi"));
    assertFalse(config.containsKey("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  /**
   * Removing a key that differs from the stored one.
   */
  public void testRemoveKeyValueDiffKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueDiffKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hello", "there");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hello"));
    // Removing a different key returns false and leaves "Hello" in place.
    assertFalse(config.removeKeyValue("Hi"));
    assertTrue(config.containsKey("Hello"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueSameKeyDiffSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueSameKeyDiffSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there", "junk");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi", "junk"));
    // Without a section argument only the default section is searched. The key in "junk" is
    // neither matched nor removed.
    assertFalse(config.removeKeyValue("Hi"));
    assertTrue(config.containsKey("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKey() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKey");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi \t\r\nYou", "there");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi \t\r\nYou"));
    // The key argument is trimmed before the lookup, just as setValue trimmed it, so the padded
    // form matches the stored "Hi \t\r\nYou".
    assertTrue(config.removeKeyValue(" \t\r\nHi \t\r\nYou \t\r\n"));
    assertFalse(config.containsKey("Hi \t\r\nYou"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi \t\r\nYou", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Two-argument overload with a null key.
   */
  public void testRemoveKeyValueNullKeyNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueNullKeyNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Returns false rather than throwing, even though the "doe" section does not exist either.
    assertFalse(config.removeKeyValue(null, "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Two-argument overload with an empty key.
   */
  public void testRemoveKeyValueEmptyKeyNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueEmptyKeyNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // An empty key with a section name also returns false, with no event.
    assertFalse(config.removeKeyValue("", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  /**
   * Key and section both absent.
   */
  public void testRemoveKeyValueNotExistKeyNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueNotExistKeyNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Neither "junk" nor the "doe" section exists; the result is false and the missing section
    // raises no exception.
    assertFalse(config.removeKeyValue("junk", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }



  public void testRemoveKeyValueExistKeyNullSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyNullSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi"));
    // A null section means the default section here too.
    assertTrue(config.removeKeyValue("Hi", null));
    assertFalse(config.containsKey("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueExistKeyEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi"));
    // An empty section selects the default section as well.
    assertTrue(config.removeKeyValue("Hi", ""));
    assertFalse(config.containsKey("Hi"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Removal from a named section.
   */
  public void testRemoveKeyValueExistKeyNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there", "doe");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi", "doe"));
    // Removes from "doe" only; the event reports "doe" as its section.
    assertTrue(config.removeKeyValue("Hi", "doe"));
    assertFalse(config.containsKey("Hi", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("doe", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * A different key in a named section.
   */
  public void testRemoveKeyValueDiffKeyNotEmptySect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueDiffKeyNotEmptySect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hello", "there", "doe");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hello", "doe"));
    // "Hi" is not in "doe", so nothing is removed and "Hello" stays.
    assertFalse(config.removeKeyValue("Hi", "doe"));
    assertTrue(config.containsKey("Hello", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueSameKeyNotEmptySectDiffSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueSameKeyNotEmptySectDiffSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there", "junk");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi", "junk"));
    // The key is looked up only in the named section. The same key in "junk" is left alone.
    assertFalse(config.removeKeyValue("Hi", "doe"));
    assertTrue(config.containsKey("Hi", "junk"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixSect() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistWhitespacePrefixEmbedSuffixKeyNotEmptyWhitespacePrefixEmbedSuffixSect");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi \t\r\nYou", "there", "John \t\r\ndoe");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi \t\r\nYou", "John \t\r\ndoe"));
    // Both the key and the section argument are trimmed before the lookup. The event reports the
    // stored, trimmed forms.
    assertTrue(config.removeKeyValue(" \t\r\nHi \t\r\nYou \t\r\n", " \t\r\nJohn \t\r\ndoe \t\r\n"));
    assertFalse(config.containsKey("Hi \t\r\nYou", "John \t\r\ndoe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("John \t\r\ndoe", event.getSection());
    assertEquals("Hi \t\r\nYou", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  public void testRemoveKeyValueExistKeyNotEmptySectNoListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyNotEmptySectNoListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Setting the key in "doe" creates that section, as the containsKey check on the next line
    // shows.
    config.setValue("Hi", "there", "doe");
    assertTrue(config.containsKey("Hi", "doe"));
    assertTrue(config.removeKeyValue("Hi", "doe"));
    assertFalse(config.containsKey("Hi", "doe"));
    // No shutdown call: no listener was added, so monitoring never started.
    FileUtils.rmdirs(testDir);
  }



  /**
   * Checks that a single-key removal in a named section reaches both listeners.
   */
  public void testRemoveKeyValueExistKeyNotEmptySect2Listeners() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyNotEmptySect2Listeners");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there", "doe");
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    MyListener listener2 = new MyListener();
    config.addConfigurationListener(listener2);
    assertTrue(config.containsKey("Hi", "doe"));
    assertTrue(config.removeKeyValue("Hi", "doe"));
    assertFalse(config.containsKey("Hi", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Each listener records the one Removed event on its own.
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("doe", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    assertEquals(1, listener2.getCount());
    event = listener2.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("doe", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * Removal made in one instance, saved, and seen by the other instance's listener.
   */
  public void testRemoveKeyValueExistKeyNotEmptySectOtherInstanceHasListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveKeyValueExistKeyNotEmptySectOtherInstanceHasListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("Hi", "there", "doe");
    // The first save writes Hi=there under "doe" so config2 can load it.
    config.save();
    MelbevikConfig config2 = new MelbevikConfig(inFile);
    // config2 now holds Hi=there in "doe" as its baseline before listening.
    config2.load();
    MyListener listener = new MyListener();
    config2.addConfigurationListener(listener);
    assertTrue(config.containsKey("Hi", "doe"));
    assertTrue(config.removeKeyValue("Hi", "doe"));
    // The removal is saved before config2 can see it. config2's listener then reports Removed with
    // the value it had loaded.
    config.save();
    assertFalse(config.containsKey("Hi", "doe"));
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("doe", event.getSection());
    assertEquals("Hi", event.getKey());
    assertEquals("there", event.getValue());
    // config2's own content no longer has the key after the detected change.
    assertFalse(config2.containsKey("Hi", "doe"));
    config2.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(testDir);
  }


  /**
   * The loadWithRetry tests write the file directly with known bytes, then load and inspect
   * sections and keys.
   */
  public void testLoadWithRetryExistEmptyFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryNotExistEmptyFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryNotExistEmptyFile");
    // A zero-length file loads as the default section alone with no keys.
    FileUtils.touch(inFile.getCanonicalPath());
    MelbevikConfig file = new MelbevikConfig(inFile);
    // With the file unlocked, the first try succeeds.
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    // getKeys with no argument lists the default section's keys.
    List<String> keys = file.getKeys();
    assertEquals(0, keys.size());
    FileUtils.rmdirs(testDir);
  }


  /**
   * A file holding a single comment line.
   */
  public void testLoadWithRetryExist1CommentFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1CommentFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1CommentFile");
    // A line starting with # is a comment and yields no key.
    FileUtils.writeFile(inFile.getCanonicalPath(), "#junk".getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    // Still one section: a comment line opens no section.
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(0, keys.size());
    FileUtils.rmdirs(testDir);
  }


  /**
   * A single key=value line.
   */
  public void testLoadWithRetryExist1KeyValueFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1KeyValueFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1KeyValueFile");
    // No trailing newline: the last line is parsed even without a line end.
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(1, keys.size());
    // The text after = becomes the value, "World".
    assertEquals("World", file.getValue("Hello"));
    FileUtils.rmdirs(testDir);
  }

  public void testLoadWithRetryExist2KeyValueFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist2KeyValueFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist2KeyValueFile");
    // Each line is one key=value pair, and NEW_LINE separates the lines.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" +
        FileUtils.NEW_LINE +
        "Hi=There").getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(2, keys.size());
    assertEquals("World", file.getValue("Hello"));
    assertEquals("There", file.getValue("Hi"));
    FileUtils.rmdirs(testDir);
  }


  public void testLoadWithRetryExist2KeyValueInDefault2KeyValueInOtherFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist2KeyValueInDefault2KeyValueInOtherFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist2KeyValueInDefault2KeyValueInOtherFile");
    // Lines before the first [header] belong to the default section. "[junk]" starts a section
    // holding the lines after it, giving 2 section names in total.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" +
        FileUtils.NEW_LINE +
        "Hi=There" +
        FileUtils.NEW_LINE +
        "[junk]" +
        FileUtils.NEW_LINE +
        "key1=val1" +
        FileUtils.NEW_LINE +
        "key2=val2").getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(2, names.size());
    assertTrue(file.containsSection("junk"));
    List<String> keys = file.getKeys();
    // Only the two lines before [junk] count as default keys.
    assertEquals(2, keys.size());
    assertEquals("World", file.getValue("Hello"));
    assertEquals("There", file.getValue("Hi"));
    // getKeys(section) lists just that section's keys.
    keys = file.getKeys("junk");
    assertEquals(2, keys.size());
    assertEquals("val1", file.getValue("key1", "junk"));
    assertEquals("val2", file.getValue("key2", "junk"));
    FileUtils.rmdirs(testDir);
  }


  public void testLoadWithRetryExistDuplicateKeyDiffValueFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExistDuplicateKeyDiffValueFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExistDuplicateKeyDiffValueFile");
    // A repeated key keeps the later line's value and still counts as one key.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" +
        FileUtils.NEW_LINE +
        "Hello=There").getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(1, keys.size());
    // The later line's value, "There", replaces "World".
    assertEquals("There", file.getValue("Hello"));
    FileUtils.rmdirs(testDir);
  }


  public void testLoadWithRetryExistDuplicateSection1DuplicateKeyDiffValueFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExistDuplicateSection1DuplicateKeyDiffValueFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExistDuplicateSection1DuplicateKeyDiffValueFile");
    // A repeated header reopens the same section rather than adding a second one. Keys merge and
    // later values win, so junk ends with key1=val11, key2=val2 and key3=val3. The default section
    // stays empty, and 2 names are reported.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("[junk]" +
        FileUtils.NEW_LINE +
        "key1=val1" +
        FileUtils.NEW_LINE +
        "key2=val2" +
        FileUtils.NEW_LINE +
        "[junk]" +
        FileUtils.NEW_LINE +
        "key1=val11" +
        FileUtils.NEW_LINE +
        "key3=val3").getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(2, names.size());
    assertTrue(file.containsSection("junk"));
    List<String> keys = file.getKeys();
    // The default section is empty because the file opens with a header.
    assertEquals(0, keys.size());
    keys = file.getKeys("junk");
    assertEquals(3, keys.size());
    assertEquals("val11", file.getValue("key1", "junk"));
    assertEquals("val2", file.getValue("key2", "junk"));
    assertEquals("val3", file.getValue("key3", "junk"));
    FileUtils.rmdirs(testDir);
  }


  /**
   * Checks whether loading merges into or replaces what is already in memory.
   */
  public void testLoadWithRetryExist1KeyValueFileOrigHasData() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1KeyValueFileOrigHasData");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1KeyValueFileOrigHasData");
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("key1", "value1");
    file.setValue("key2", "value2", "test");
    // Loading replaces the in-memory content instead of merging with it. The key1 and the "test"
    // section set above are gone after the load.
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    // One name: the "test" section set before the load is gone.
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(1, keys.size());
    assertEquals("World", file.getValue("Hello"));
    FileUtils.rmdirs(testDir);
  }


  /**
   * A non-ASCII key and value written in the expected charset.
   */
  public void testLoadWithRetryExist1ChineseKeyGermanValueFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1ChineseKeyGermanValueFile");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1ChineseKeyGermanValueFile");
    // Encoded with the expected charset, so the loader decodes the same text that was written.
    FileUtils.writeFile(inFile.getCanonicalPath(),
        "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te"
        .getBytes(expectedDefaultCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    assertEquals(1, keys.size());
    // The value is found under the same key string that was written.
    assertEquals("m\u00c3\u00bc\u00c3\u0178te",
        file.getValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb"));
    FileUtils.rmdirs(testDir);
  }


  public void testLoadWithRetryExist1ChineseKeyGermanValueFileReverseCharset() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1ChineseKeyGermanValueFileReverseCharset");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1ChineseKeyGermanValueFileReverseCharset");
    // Written in the other charset. The loader still finds a single key=value line but decodes
    // different text.
    FileUtils.writeFile(inFile.getCanonicalPath(),
        "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te"
        .getBytes(reverseCharset));
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.loadWithRetry();
    List<String> names = file.getSectionNames();
    assertEquals(1, names.size());
    List<String> keys = file.getKeys();
    // Still one key: the = separator and the line structure survive the charset mismatch.
    assertEquals(1, keys.size());
    assertFalse("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb"
        .equals(keys.get(0)));
    // Only the mismatch is asserted. The exact decoded text depends on the charset pair.
    assertFalse("m\u00c3\u00bc\u00c3\u0178te".equals(file.getValue(keys.get(0))));
    FileUtils.rmdirs(testDir);
  }


  /**
   * Lock test: the load runs on a worker thread while the file stays locked, and isAlive is
   * sampled at fixed times.
   */
  public void testLoadWithRetryExist1KeyValueFileIsLocked() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1KeyValueFileIsLocked");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1KeyValueFileIsLocked");
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    LockedFile lockFile = new LockedFile();
    // While this LockedFile holds file1 open, each load try fails with a lock error, as the
    // SplkFileLockException check below confirms.
    lockFile.open(inFile, LockedFile.AccessType.Append);
    MelbevikConfig file = new MelbevikConfig(inFile);
    // Wraps the config so loadWithRetry runs off the test thread, which keeps the lock and
    // watches.
    LoadWithRetryConfigFile blocker = new LoadWithRetryConfigFile(file);
    Thread thread = new Thread(blocker);
    // The retries start at once; the waits below are counted from here.
    thread.start();
    // At 500 ms the loader must still be retrying against the held lock. This check and the 2000
    // ms one after it rely on the retry budget pinned by testMAX_LOAD_TRIES and
    // testTIME_BETWEEN_LOAD_TRIES.
    sleepForPeriod(500L);
    assertTrue(thread.isAlive());
    // By about 2500 ms in total every try must have failed and the thread ended. The lock is still
    // held at this point, so no try can succeed.
    sleepForPeriod(2000L);
    assertFalse(thread.isAlive());
    // Released only after the thread is seen dead, so every load try met the lock.
    lockFile.close();
    // Read only after isAlive() returned false; that observed termination makes the worker's write
    // to exception visible to this thread.
    assertTrue(null != blocker.exception);
    // Running out of tries surfaces as a SplkFileLockException rather than an empty or partial
    // load.
    assertTrue(blocker.exception instanceof SplkFileLockException);
    FileUtils.rmdirs(testDir);
  }


  /**
   * Same setup as above, but the lock is released while the loader is still retrying.
   */
  public void testLoadWithRetryExist1KeyValueFileIsLockedThenUnlock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testLoadWithRetryExist1KeyValueFileIsLockedThenUnlock");
    dir.mkdirs();
    File inFile = new File(dir, "testLoadWithRetryExist1KeyValueFileIsLockedThenUnlock");
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    LockedFile lockFile = new LockedFile();
    // Locks file1 so the first load tries fail.
    lockFile.open(inFile, LockedFile.AccessType.Append);
    MelbevikConfig file = new MelbevikConfig(inFile);
    LoadWithRetryConfigFile blocker = new LoadWithRetryConfigFile(file);
    Thread thread = new Thread(blocker);
    thread.start();
    // Checked early, at 100 ms, while the first tries are still failing against the lock.
    sleepForPeriod(100L);
    assertTrue(thread.isAlive());
    // Releasing the lock inside the retry window lets a later try get through. This test asserts
    // only that the thread ends, not that it ended without an exception.
    lockFile.close();
    sleepForPeriod(2000L);
    assertFalse(thread.isAlive());
    // The lock was already closed above, so nothing else needs releasing before cleanup.
    FileUtils.rmdirs(testDir);
  }


  /**
   * Saving an empty config to a file that does not exist.
   */
  public void testSaveWithRetryExistFileDefault() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetryNotExistFileDefault");
    // Removes any leftover directory so the file is absent and the save must create it.
    FileUtils.rmdirs(dir);
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    // No setValue: the config holds only the default section.
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.saveWithRetry();
    // saveWithRetry creates file1 when it is absent.
    assertTrue(inFile.exists());
    // Saving a config with no keys writes zero bytes, with no header for the default section.
    assertEquals(0L, inFile.length());
    FileUtils.rmdirs(testDir);
  }


  /**
   * Saving an empty config over a file that already holds data.
   */
  public void testSaveWithRetryExistNotEmptyFileDefault() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetryExistNotEmptyFileDefault");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    // "junk" is 4 bytes in any ASCII-compatible default charset, as checked next before the save
    // replaces it.
    FileUtils.writeFile(inFile.getCanonicalPath(), "junk".getBytes());
    assertEquals(4L, inFile.length());
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.saveWithRetry();
    assertTrue(inFile.exists());
    // Saving replaces the file contents rather than appending; the stale 4 bytes are gone.
    assertEquals(0L, inFile.length());
    FileUtils.rmdirs(testDir);
  }


  /**
   * Saving a comment element.
   */
  public void testSaveWithRetry1Comment() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetry1Comment");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig file = new MelbevikConfig(inFile);
    // An element built from a single string is written as a comment line, "#hello".
    file.appendElement(new ConfigurationElement("hello"));
    file.saveWithRetry();
    assertTrue(inFile.exists());
    FileUtils.readData(inFile.getCanonicalPath());
    // readData returns the file as text; the comment line ends with NEW_LINE like key lines do.
    assertEquals("#hello" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
    FileUtils.rmdirs(testDir);
  }


  public void testSaveWithRetry1KeyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetry1Comment");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("hi", "there");
    file.saveWithRetry();
    assertTrue(inFile.exists());
    // The saved format is key=value, and every line, the last one included, ends with NEW_LINE.
    assertEquals("hi=there" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
    FileUtils.rmdirs(testDir);
  }


  /**
   * Saving two keys in the default section.
   */
  public void testSaveWithRetry2KeyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetry1Comment");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("key1", "val1");
    file.setValue("key2", "val2");
    file.saveWithRetry();
    assertTrue(inFile.exists());
    // Keys are written in the order they were set: key1, then key2.
    assertEquals("key1=val1" +
        FileUtils.NEW_LINE +
        "key2=val2" +
        FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
    FileUtils.rmdirs(testDir);
  }


  public void testSaveWithRetry2KeyValueInDefault2KeyValueInOther() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetry1Comment");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("key1", "val1");
    file.setValue("key2", "val2");
    // Default-section keys are written first with no header, then "[junk]" followed by its keys,
    // in the order they were set.
    file.setValue("key3", "val3", "junk");
    file.setValue("key4", "val4", "junk");
    file.saveWithRetry();
    assertTrue(inFile.exists());
    assertEquals("key1=val1" +
        FileUtils.NEW_LINE +
        "key2=val2" +
        FileUtils.NEW_LINE +
        "[junk]" +
        FileUtils.NEW_LINE +
        "key3=val3" +
        FileUtils.NEW_LINE +
        "key4=val4" +
        FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
    FileUtils.rmdirs(testDir);
  }


  /**
   * Saving a non-ASCII key and value and reading the file back independently.
   */
  public void testSaveWithRetry1ChineseKeyGermanValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetry1Comment");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        "m\u00c3\u00bc\u00c3\u0178te");
    file.saveWithRetry();
    assertTrue(inFile.exists());
    // read back with the serializer's charset
    StringBuffer buffer = new StringBuffer();
    FileInputStream fin = new FileInputStream(inFile);
    // getSerializer().getCharset() names the charset save used, so decoding with it reverses the
    // write exactly.
    InputStreamReader isr = new InputStreamReader(fin, file.getSerializer().getCharset());
    Reader in = new BufferedReader(isr);
    int ch;
    // read() returns -1 at end of stream. Every other value is one decoded char.
    while ((ch = in.read()) > -1) {
      buffer.append((char) ch);
    }
    // Closing the BufferedReader also closes the InputStreamReader and FileInputStream beneath it.
    in.close();
    assertEquals("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te" +
        FileUtils.NEW_LINE, buffer.toString());
    FileUtils.rmdirs(testDir);
  }


  /**
   * The save counterpart of the locked-file load test.
   */
  public void testSaveWithRetryExist1KeyValueFileIsLocked() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetryExist1KeyValueFileIsLocked");
    dir.mkdirs();
    File inFile = new File(dir, "testSaveWithRetryExist1KeyValueFileIsLocked");
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    LockedFile lockFile = new LockedFile();
    // Locks file1 for the whole retry window so every save try fails.
    lockFile.open(inFile, LockedFile.AccessType.Append);
    MelbevikConfig file = new MelbevikConfig(inFile);
    // Wraps the config so saveWithRetry runs on its own thread.
    SaveWithRetryConfigFile blocker = new SaveWithRetryConfigFile(file);
    Thread thread = new Thread(blocker);
    thread.start();
    // Same timing as the load lock test: still retrying at 500 ms, done by about 2500 ms, with the
    // lock held the whole time.
    sleepForPeriod(500L);
    assertTrue(thread.isAlive());
    sleepForPeriod(2000L);
    assertFalse(thread.isAlive());
    // Closed only after the save thread has ended, so every save try met the lock.
    lockFile.close();
    // Safe to read here because isAlive() already returned false; a failed save reports
    // SplkFileLockException just as load does.
    assertTrue(null != blocker.exception);
    assertTrue(blocker.exception instanceof SplkFileLockException);
    FileUtils.rmdirs(testDir);
  }


  /**
   * The save counterpart of the lock-then-unlock load test.
   */
  public void testSaveWithRetryExist1KeyValueFileIsLockedThenUnlock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testSaveWithRetryExist1KeyValueFileIsLockedThenUnlock");
    dir.mkdirs();
    File inFile = new File(dir, "testSaveWithRetryExist1KeyValueFileIsLockedThenUnlock");
    FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
    LockedFile lockFile = new LockedFile();
    lockFile.open(inFile, LockedFile.AccessType.Append);
    MelbevikConfig file = new MelbevikConfig(inFile);
    file.setValue("hi", "there");
    SaveWithRetryConfigFile blocker = new SaveWithRetryConfigFile(file);
    Thread thread = new Thread(blocker);
    thread.start();
    // Checked at 100 ms, within the first tries, while the lock is still held.
    sleepForPeriod(100L);
    assertTrue(thread.isAlive());
    // The lock is dropped within the retry window, so a later save try can write the pending "hi"
    // value; only thread completion is asserted.
    lockFile.close();
    sleepForPeriod(2000L);
    assertFalse(thread.isAlive());
    FileUtils.rmdirs(testDir);
  }


  /**
   * Ungated: adding null throws nothing, and no monitoring state is checked.
   */
  public void testAddListenerNull() throws Exception {
    File dir = new File(testDir, "testAddListenerNull");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // A null listener is accepted without an exception.
    config.addConfigurationListener(null);
    // Deletes only this test's directory, leaving testDir in place.
    FileUtils.rmdirs(dir);
  }


  /**
   * The first listener starts monitoring, with no event while the file stays untouched.
   */
  public void testAddListenerValidListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddListenerValidListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // Adding the first listener turns monitoring on. Nothing has changed, so no event follows.
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * Registering the same listener twice.
   */
  public void testAddListenerSameValidListenerTwice() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddListenerSameValidListenerTwice");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // Adding the same listener again keeps monitoring on and produces no spurious event.
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Zero events: registering twice did not make the listener fire on its own.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }



  /**
   * Two different listeners at once.
   */
  public void testAddListenerDiffValidListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddListenerDiffValidListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    MyListener listener2 = new MyListener();
    config.addConfigurationListener(listener2);
    // A second listener keeps monitoring on.
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    // Neither listener fires while nothing changes.
    assertEquals(0, listener2.getCount());
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();

    FileUtils.rmdirs(dir);
  }


  public void testAddListenerValidListenerAfterAddAndRemoveThatListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testAddListenerValidListenerAfterAddAndRemoveThatListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // Removing the last listener turns monitoring off. Adding one again restarts it.
    config.removeConfigurationListener(listener);
    assertFalse(config.isMonitoring());
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * Ungated: removing null needs no waits.
   */
  public void testRemoveListenerNull() throws Exception {
    File dir = new File(testDir, "testRemoveListenerNull");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // Removes a listener that was never added.
    config.removeConfigurationListener(null);
    // Removing null throws nothing and leaves monitoring off.
    assertFalse(config.isMonitoring());
    FileUtils.rmdirs(dir);
  }


  /**
   * Removing the only listener, then removing it again.
   */
  public void testRemoveListenerExistingListenerHas1Listener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveListenerExistingListenerHas1Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    config.removeConfigurationListener(listener);
    // The only listener is gone, so monitoring stops.
    assertFalse(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // No event even though monitoring briefly ran, since nothing changed.
    assertEquals(0, listener.getCount());
    // Removing a listener that is already gone is harmless.
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * Two listeners; one is removed while the other keeps monitoring alive.
   */
  public void testRemoveListenerExistingListenerHad2Listener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testRemoveListenerExistingListenerHad2Listener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    MyListener listener2 = new MyListener();
    config.addConfigurationListener(listener2);
    config.removeConfigurationListener(listener);
    // Monitoring continues while any listener remains registered.
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    assertEquals(0, listener2.getCount());
    // listener is removed a second time here; as in the previous test this throws nothing.
    config.removeConfigurationListener(listener);
    config.removeConfigurationListener(listener2);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringNoListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    // startMonitoring with no listeners does nothing. Monitoring follows listener registration,
    // not this call.
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringTwiceNoListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringTwiceNoListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    // A repeated startMonitoring with no listeners still leaves monitoring off.
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * startMonitoring first, then a listener turns monitoring on.
   */
  public void testStartMonitoringNoListenerThenAddListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // Monitoring is on but nothing changed, so no event.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * Monitoring goes on with the listener and off again when it is removed.
   */
  public void testStartMonitoringNoListenerThenAddRemoveListener() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddRemoveListener");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    config.removeConfigurationListener(listener);
    // Removing the only listener ends monitoring despite the earlier startMonitoring call.
    assertFalse(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    // No events, since monitoring stopped before any change and nothing changed anyway.
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringNoListenerThenAddListenerCreateFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListenerCreateFile");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // An empty file yields no keys, which matches the empty in-memory config, so the monitor
    // reports nothing.
    FileUtils.touch(inFile.getCanonicalPath());
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValue() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValue");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // A key appearing in the watched file is reported as Added by the monitor; no setValue is
    // involved.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("key1=val1" +
        FileUtils.NEW_LINE).getBytes(expectedDefaultCharset));
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("val1", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * The monitor reads a non-ASCII line written in the expected charset.
   */
  public void testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValueExpectedCharset() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValueExpectedCharset");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // Written with the expected charset, so the event's key and value must equal the strings
    // written.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te" +
        FileUtils.NEW_LINE).getBytes(expectedDefaultCharset));
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb",
        event.getKey());
    // The value decoded by the monitor matches the written value exactly.
    assertEquals("m\u00c3\u00bc\u00c3\u0178te", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValueReverseCharset() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListenerCreateFile1KeyValueReverseCharset");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    // Mismatched bytes still produce one Added event. Only its key and value text differ.
    FileUtils.writeFile(inFile.getCanonicalPath(), ("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te" +
        FileUtils.NEW_LINE).getBytes(reverseCharset));
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Added, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertFalse("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb"
        .equals(event.getKey()));
    assertFalse("m\u00c3\u00bc\u00c3\u0178te".equals(event.getValue()));
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testStartMonitoringNoListenerThenAddListenerCreateDeleteFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringNoListenerThenAddListenerCreateDeleteFile");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.startMonitoring();
    assertFalse(config.isMonitoring());
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    assertTrue(config.isMonitoring());
    FileUtils.touch(inFile.getCanonicalPath());
    assertTrue(config.isMonitoring());
    // The file is created and deleted before the wait, and it never held a key, so no event
    // results.
    inFile.delete();
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(0, listener.getCount());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  /**
   * A saved key, then the file deleted while monitoring.
   */
  public void testStartMonitoringHasListener1KeyValueDeleteFile() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testStartMonitoringHasListener1KeyValueDeleteFile");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    config.setValue("key1", "value1");
    // Saves key1 so the watched file holds it before it is deleted.
    config.save();
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // A listener is already monitoring; this extra call must not disturb that.
    config.startMonitoring();
    // Lets monitoring take in the file's current contents, so the deletion is seen as a change.
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertTrue(config.isMonitoring());
    // Deleting the file reports each key it held as Removed with its last value.
    inFile.delete();
    assertTrue(config.isMonitoring());
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertEquals(1, listener.getCount());
    ConfigurationChangeEvent event = listener.events.get(0);
    assertEquals(ConfigurationChangeEvent.ChangeType.Removed, event.getEventType());
    assertEquals(inFile, event.getPath());
    assertEquals("", event.getSection());
    assertEquals("key1", event.getKey());
    assertEquals("value1", event.getValue());
    config.removeConfigurationListener(listener);
    config.shutdown();
    FileUtils.rmdirs(dir);
  }


  public void testShutdownNotMonitoring() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testShutdownNotMonitoring");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    assertFalse(config.isShutdown());
    // shutdown works even when nothing is monitoring, and it sets isShutdown.
    config.shutdown();
    // Still not monitoring after shutdown.
    assertFalse(config.isMonitoring());
    assertTrue(config.isShutdown());
    FileUtils.rmdirs(testDir);
  }


  /**
   * shutdown while a listener keeps monitoring active.
   */
  public void testShutdownIsMonitoring() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }

    File dir = new File(testDir, "testShutdownIsMonitoring");
    dir.mkdirs();
    File inFile = new File(dir, "file1");
    MelbevikConfig config = new MelbevikConfig(inFile);
    MyListener listener = new MyListener();
    config.addConfigurationListener(listener);
    // An extra call while already monitoring, as in the delete-file test.
    config.startMonitoring();
    // Waits so the checks below run after monitoring has been active for a full period.
    sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_WAIT_FOR_MONITOR_DETECT, WAIT_FOR_MONITOR_DETECT));
    assertTrue(config.isMonitoring());
    assertFalse(config.isShutdown());
    // shutdown stops active monitoring while a listener is still registered.
    config.shutdown();
    assertFalse(config.isMonitoring());
    assertTrue(config.isShutdown());
    FileUtils.rmdirs(testDir);
  }

  /**
   * An interrupt ends the wait early and is swallowed. The caller then asserts on whatever events
   * have arrived so far.
   */
  private void sleepForPeriod(long msec) {
    // Thread.sleep returns no earlier than msec milliseconds unless interrupted, so each wait in
    // the tests is a lower bound on elapsed time.
    try {
      Thread.sleep(msec);
    }
    catch (InterruptedException e) {
    }
  }

  /**
   * Records every change event in arrival order, so tests can check type, path, section, key and
   * value by index.
   */
  class MyListener implements IConfigurationListener {

    /**
     * A synchronized wrapper, because onConfigChange can run on another thread while the test
     * thread calls size() and get(); each single call on the list is then atomic.
     */
    public final List<ConfigurationChangeEvent> events =
        Collections.synchronizedList(new ArrayList<ConfigurationChangeEvent>());

    public MyListener() {
      // do nothing
    }

    /*
     * @see IConfigurationListener#onConfigChange(ConfigurationChangeEvent)
     */

    @Override
    public void onConfigChange(ConfigurationChangeEvent configChangeEvent) {
      // Appends in the order calls arrive; nothing removes entries except reset.
      events.add(configChangeEvent);
    }

    /**
     * The number of events recorded so far; tests read it after the wait, so an event that arrives
     * later is not counted.
     */
    public int getCount() {
      return events.size();
    }

    public void reset() {
      events.clear();
    }

  }


  /**
   * Runs loadWithRetry on its own thread so the test thread can watch it retry against a held lock
   * and release the lock mid-retry.
   */
  class LoadWithRetryConfigFile implements Runnable {

    /**
     * The config this runnable acts on, set once in the constructor.
     */
    MelbevikConfig file;
    /**
     * Set only when loadWithRetry throws SplkException and stays null otherwise. It is read only
     * after the thread has ended.
     */
    SplkException exception;

    public LoadWithRetryConfigFile(MelbevikConfig file) {
      this.file = file;
    }

    /*
     * @see Runnable#run()
     */
    public void run() {
      // Only SplkException is caught; any other exception ends the thread through the default
      // uncaught handler and leaves exception null.
      try {
        file.loadWithRetry();
      }
      catch (SplkException e) {
        exception = e;
      }
    }
  }


  /**
   * Save counterpart of the loader above, used to watch saveWithRetry retry against a held lock.
   */
  class SaveWithRetryConfigFile implements Runnable {

    /**
     * The config whose saveWithRetry is run, set once in the constructor.
     */
    MelbevikConfig file;
    /**
     * Holds the SplkException from the final failed save, or null if the save went through.
     */
    SplkException exception;

    public SaveWithRetryConfigFile(MelbevikConfig file) {
      this.file = file;
    }

    /*
     * @see Runnable#run()
     */
    public void run() {
      // As in the loader, only SplkException is kept; other exceptions end the thread without
      // being recorded.
      try {
        file.saveWithRetry();
      }
      catch (SplkException e) {
        exception = e;
      }
    }
  }
}
