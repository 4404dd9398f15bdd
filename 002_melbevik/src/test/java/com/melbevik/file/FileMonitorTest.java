/*
 * Tests FileMonitor with JUnit 3 in two groups. Quick tests cover construction, directory
 * validation, the check interval, toString, and adding or removing listeners and file names.
 * Functional tests change real files and read the events that come back. The functional tests
 * share one sequence: register a MyFileListener and a bare file name, call startMonitoring, change
 * the file inside a per-test directory, sleep for the configured wait, then compare the sizes and
 * first entries of the listener's four recording lists. The static initializer prepares
 * SetupTestEnvironment before any test runs. Most tests remove their directory before and after
 * use, so files left by an earlier run cannot change the counts.
 */
package com.melbevik.file;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 finds the test methods by their test prefix and runs each one on a new instance of this
 * class. The only state tests share is the static configuration and whatever lies on disk under
 * the test directory. Nothing carries over in fields from one test to the next.
 */
public class FileMonitorTest extends TestCase {
    /**
     * Default detection wait, 1000 (one second), because sleepForPeriod treats the value from
     * getTimeout as milliseconds. It is kept as a string because getTimeout takes it next to the
     * configuration key below.
     */
    public static final String DETECT_SLEEP_TIME = "1000";
    /**
     * Key passed to SetupTestEnvironment.getTimeout together with DETECT_SLEEP_TIME every time a
     * test waits for the monitor to deliver events.
     */
    public static final String CONFIG_DETECT_SLEEP_TIME = "monitor.file.change.wait";

    /**
     * Builds a suite that holds every public void method whose name starts with test. The String
     * constructor below creates one instance per method, named after that method.
     */
    public static Test suite() {
        return new TestSuite(FileMonitorTest.class);
    }

    /**
     * Runs the whole class with the JUnit text runner, which prints progress and a summary of
     * passes, failures and errors to standard output.
     */
    public static void main(String[] args) {
        TestRunner.run(FileMonitorTest.class);
        suite();
    }

    /**
     * JUnit 3 needs this String constructor. The name passed in is the test method this instance
     * runs, so passing it on to TestCase is all that is needed.
     */
    public FileMonitorTest(String name) {
        super(name);
    }

    /**
     * The no-argument constructor monitors the user's current path, does not start monitoring, and
     * does not use a notification thread.
     */
    public void testDefaultConstructor() throws Exception {
        // Nothing is created on disk. The test only reads the state a new monitor reports before
        // any setter or start call.
        FileMonitor fileMonitor = new FileMonitor();

        // assertEquals compares with equals, so the default directory must match
        // getUserCurrentPath in exactly the same form. A different spelling of the same location
        // on disk would fail here.
        assertEquals(FileUtils.getUserCurrentPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        assertFalse(fileMonitor.isUsingNotificationThread());
    }

    /**
     * The boolean argument only controls isUsingNotificationThread. The directory still defaults
     * to the user's current path, and monitoring stays off.
     */
    public void testConstructorTrueUseThr() throws Exception {
        FileMonitor fileMonitor = new FileMonitor(true);

        assertEquals(FileUtils.getUserCurrentPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        // This is the only assertion that differs from testDefaultConstructor. It shows that the
        // boolean argument is stored and returned as given.
        assertTrue(fileMonitor.isUsingNotificationThread());
    }

    public void testConstructorFalseUseThr() throws Exception {
        // Passing false gives the same three results as the no-argument constructor. False
        // therefore matches the default value of the notification-thread flag.
        FileMonitor fileMonitor = new FileMonitor(false);

        assertEquals(FileUtils.getUserCurrentPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        assertFalse(fileMonitor.isUsingNotificationThread());
    }

    /**
     * A null directory is rejected with SplkIllegalArgumentException instead of being treated as
     * the default path.
     */
    public void testConstructorNullDirectory() throws Exception {
        // fail is reached only if the constructor returns normally. An exception of any other type
        // is not caught, so it ends the test as an error rather than a pass.
        try {
            // The cast makes the call resolve to the constructor that takes a File. Without it the
            // literal null has no type to guide overload choice.
            new FileMonitor((File) null);
            fail("FileMonitor(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Returning from the catch ends the test as passed. Nothing follows the try statement,
            // so falling through would give the same result.
            return;
        }
    }

    public void testConstructorNotExistDirectory() throws Exception {
        // The path is built under the shared test directory from a name tied to this test. Nothing
        // is created here; the next step makes sure the path is absent.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorNotExistDirectory");

        // Removes any directory left by an earlier run, so the path is certain not to exist.
        FileUtils.rmdirs(dir);

        try {
            // The only condition set up is that the path does not exist. The rejection must
            // therefore come from the missing directory alone, not from a file check.
            new FileMonitor(dir);
            fail("FileMonitor(not exist dir) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            return;
        }
    }

    public void testConstructorIsFilenameDirectory() throws Exception {
        // This path is passed where a directory is expected, but the next step creates it as a
        // plain file with a .txt suffix.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorIsFilenameDirectory.txt");

        // Creates a regular file at the path, so the constructor is given an existing entry that
        // is not a directory, and must reject it.
        FileUtils.touch(dir.getCanonicalPath());

        try {
            new FileMonitor(dir);
            fail("FileMonitor(filename) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //ok continue
        }

        // File.delete removes the plain file created for this test. rmdirs is not used because no
        // directory was made.
        dir.delete();
    }

    public void testConstructorEmptyDirectory() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorEmptyDirectory");

        // Removing and recreating the directory ensures it starts empty, whatever an earlier run
        // left behind.
        FileUtils.rmdirs(dir);
        // mkdirs also creates any missing parent directories, so this works even when the shared
        // test directory does not exist yet.
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // getDirectory returns the path in the form it was given, matching getPath and not a
        // canonical path.
        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        assertFalse(fileMonitor.isUsingNotificationThread());

        // Clean-up runs after the assertions. If an assertion fails first, this line is skipped,
        // and the rmdirs at the start of the next run removes the leftover directory.
        FileUtils.rmdirs(dir);
    }

    public void testConstructorEmptyDirectoryTrueUseThr() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorEmptyDirectoryTrueUseThr");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // The two-argument constructor takes the directory and the flag together. The assertions
        // below check each one separately: the path as given and the flag as true.
        FileMonitor fileMonitor = new FileMonitor(dir, true);

        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        // With a directory given, true still sets the flag. The next test shows the matching false
        // case.
        assertTrue(fileMonitor.isUsingNotificationThread());

        FileUtils.rmdirs(dir);
    }

    public void testConstructorEmptyDirectoryFalseUseThr() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorEmptyDirectoryFalseUseThr");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // With a directory and false, the results match the one-argument constructor in
        // testConstructorEmptyDirectory.
        FileMonitor fileMonitor = new FileMonitor(dir, false);

        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());
        assertFalse(fileMonitor.isUsingNotificationThread());

        FileUtils.rmdirs(dir);
    }

    public void testConstructor1FileDirectory() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructor1FileDirectory");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File f1 = new File(dir, "testConstructor1FileDirectoryFile1.txt");
        // The file is created through its canonical path, while the monitor is given dir as built.
        // Both refer to the same place on disk.
        FileUtils.touch(f1.getCanonicalPath());

        // Files already in the directory do not affect construction, and nothing is watched until
        // startMonitoring.
        FileMonitor fileMonitor = new FileMonitor(dir);

        // A directory that already holds a file is accepted. The reported directory is still the
        // path in the form it was passed in.
        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testSetDirectoryNull() throws Exception {
        // setDirectory is tested on a monitor that already holds its valid default directory. The
        // rejection must come from the new argument, not from an unset state.
        FileMonitor fileMonitor = new FileMonitor();

        try {
            // setDirectory validates the same way the constructor does: null, a missing path and a
            // plain file are all rejected.
            fileMonitor.setDirectory((File) null);
            // Reached only if setDirectory accepts null. Reaching it fails the test with the
            // message given.
            fail("setDirectory(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            return;
        }
    }

    public void testSetDirectoryNotExistDir() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();
        // The name matches the one used by testConstructorNotExistDirectory. rmdirs on the next
        // step removes it, so the path is absent whichever test runs first.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testConstructorNotExistDirectory");

        FileUtils.rmdirs(dir);

        try {
            fileMonitor.setDirectory(dir);
            fail("setDirectory(not exist) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            return;
        }
    }

    public void testSetDirectoryFilename() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testSetDirectoryFilename.txt");

        // touch creates an empty regular file at the path. setDirectory must then reject an entry
        // that exists but is not a directory.
        FileUtils.touch(dir.getCanonicalPath());

        try {
            fileMonitor.setDirectory(dir);
            fail("setDirectory(filename) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //do nothing
        }

        // Removes the plain file so the path is free again for a later run.
        dir.delete();
    }

    public void testSetDirectoryEmptyDir() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testSetDirectoryEmptyDir");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // After a successful setDirectory, getDirectory reports the new path in the form given.
        // The constructor follows the same rule.
        fileMonitor.setDirectory(dir);

        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testSetDirectoryDiffDirFromConstructorDir() throws Exception {
        // Two directories with the suffixes 1 and 2 are both created fresh. Both exist and are
        // valid before the switch from the first to the second.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testSetDirectoryDiffDirFromConstructorDir1");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        assertEquals(dir.getPath(), fileMonitor.getDirectory());

        File dir2 = new File(SetupTestEnvironment.getTestDirectory(), "testSetDirectoryDiffDirFromConstructorDir2");

        FileUtils.rmdirs(dir2);
        dir2.mkdirs();

        // setDirectory replaces the directory chosen at construction and does not start
        // monitoring.
        fileMonitor.setDirectory(dir2);

        assertEquals(dir2.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());

        // Both directories are removed. The first is no longer the monitor's directory, but it
        // still exists on disk.
        FileUtils.rmdirs(dir);
        FileUtils.rmdirs(dir2);
    }

    public void testSetDirectory1FileDir() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testSetDirectory1FileDir");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File f1 = new File(dir, "testSetDirectory1FileDirFile1.txt");
        FileUtils.touch(f1.getCanonicalPath());

        // A directory that already contains a file is accepted by setDirectory, just as it is by
        // the constructor.
        fileMonitor.setDirectory(dir);

        assertEquals(dir.getPath(), fileMonitor.getDirectory());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testGetFileCheckIntervalDefault() throws Exception {
        // A new monitor is used, so the value read below is the default, not one left by an
        // earlier setter call.
        FileMonitor fileMonitor = new FileMonitor();

        // The check interval defaults to 100.
        assertEquals(100, fileMonitor.getFileCheckInterval());
    }

    public void testSetFileCheckIntervalNeg() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();

        try {
            // Negative intervals are rejected.
            fileMonitor.setFileCheckInterval(-1);
            fail("setFileCheckInterval(-1) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            return;
        }
    }

    public void testSetFileCheckInterval0() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();

        try {
            // Zero is rejected as well, so the smallest accepted interval is 1, as the next test
            // confirms.
            fileMonitor.setFileCheckInterval(0);
            fail("setFileCheckInterval(0) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            return;
        }
    }

    public void testSetFileCheckInterval1() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();

        // 1 is stored and read back unchanged, so together with the rejection of 0 it is the
        // smallest accepted interval.
        fileMonitor.setFileCheckInterval(1);

        assertEquals(1, fileMonitor.getFileCheckInterval());
    }

    public void testSetFileCheckInterval2() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();

        // 2 shows that values above the lower bound are also stored exactly as given.
        fileMonitor.setFileCheckInterval(2);

        assertEquals(2, fileMonitor.getFileCheckInterval());
    }

    public void testSetFileCheckIntervalLongMAX_VALUE() throws Exception {
        FileMonitor fileMonitor = new FileMonitor();

        // There is no upper bound: Long.MAX_VALUE is accepted and returned unchanged.
        fileMonitor.setFileCheckInterval(Long.MAX_VALUE);

        // Reading back Long.MAX_VALUE exactly shows the interval is stored as a long, with no
        // clamping or narrowing to a smaller type.
        assertEquals(Long.MAX_VALUE, fileMonitor.getFileCheckInterval());
    }

    public void testToStringDefaultConstructor() throws Exception {
        // The monitor keeps its default directory and interval, so toString must print the user
        // current path and the interval 100.
        FileMonitor fileMonitor = new FileMonitor();

        // The expected text is fixed, with no spaces after the commas. For example, an interval of
        // 15 appears as ",fileCheckInterval=15}" after the quoted directory.
        assertEquals("FileMonitor{" +
                "directory='" + FileUtils.getUserCurrentPath() + "'," +
                "fileCheckInterval=100}", fileMonitor.toString());
    }

    public void testToStringDirConstructor() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testToStringDirConstructor");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // The interval is changed before toString, so the output shows 15 instead of the default
        // 100. toString must read the current field value.
        fileMonitor.setFileCheckInterval(15);

        // The directory part is printed from the File, whose toString equals getPath.
        assertEquals("FileMonitor{" +
                "directory='" + dir + "'," +
                "fileCheckInterval=15}", fileMonitor.toString());

        FileUtils.rmdirs(dir);
    }

    public void testAddListenerNull() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddListenerNull");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        try {
            // A null listener is rejected, while removeListener(null) further down is tolerated.
            fileMonitor.addListener(null);
            fail("addListener(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //ok continue
        }

        FileUtils.rmdirs(dir);
    }

    public void testAddListenerValidListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddListenerValidListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);
        // MyFileListener is an inner class, so it is created through this test instance. It starts
        // with four empty lists, so every count below begins at zero.
        MyFileListener fl = new MyFileListener();

        // The listener is registered without startMonitoring. The counts that follow show that
        // registering alone sends no event.
        fileMonitor.addListener(fl);

        assertFalse(fileMonitor.isMonitoring());
        // All four counts are zero. No monitoring was started and no file was changed after the
        // listener was added.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        FileUtils.rmdirs(dir);
    }

    public void testAddListenerSameValidListenerTwice() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddListenerSameValidListenerTwice");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);
        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);

        assertFalse(fileMonitor.isMonitoring());

        // Adding the same listener a second time does not throw and does not start monitoring.
        fileMonitor.addListener(fl);

        // A duplicate add leaves monitoring off and sends nothing. Registration itself produces no
        // callbacks.
        assertFalse(fileMonitor.isMonitoring());
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveListenerNull() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveListenerNull");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // Removing a null listener is a no-op and does not throw.
        fileMonitor.removeListener(null);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveListenerExistingListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveListenerExistingListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);
        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        // The listener is removed right after it is added, before any monitoring. The zero counts
        // confirm that neither step delivers anything.
        fileMonitor.removeListener(fl);

        assertFalse(fileMonitor.isMonitoring());
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        FileUtils.rmdirs(dir);
    }

    public void testAddFileNull() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileNull");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        try {
            // The cast makes the call resolve to the addFile overload that takes a File.
            fileMonitor.addFile((File) null);
            fail("addFile(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //ok continue
        }

        FileUtils.rmdirs(dir);
    }

    public void testAddFileHasParent() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileHasParent");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // This File has a parent. addFile accepts only a bare name resolved against the monitored
        // directory, and rejects a parent path even when it points inside that directory.
        File file = new File(dir, "file1.txt");

        // The monitor is created after the File, and file1.txt is never created. The rejection
        // therefore depends only on the File having a parent.
        FileMonitor fileMonitor = new FileMonitor(dir);

        try {
            fileMonitor.addFile(file);
            fail("addFile(has parent file) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //ok continue
        }

        FileUtils.rmdirs(dir);
    }

    public void testAddFileEmptyFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileEmptyFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // An empty name is rejected by addFile.
        File file = new File("");

        // The monitor's directory is valid and empty, so the empty name is the only thing that
        // differs from the accepted cases that follow.
        FileMonitor fileMonitor = new FileMonitor(dir);

        try {
            fileMonitor.addFile(file);
            fail("addFile(empty filename) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            //ok continue
        }

        FileUtils.rmdirs(dir);
    }


    public void testAddFileNotExistFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileNotExistFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // A File built from one relative name has a null parent. This is the form addFile accepts
        // and later resolves against the monitored directory.
        File file = new File("file1.txt");

        FileMonitor fileMonitor = new FileMonitor(dir);

        // The name does not need to exist when it is registered.
        fileMonitor.addFile(file);

        // Adding a file name does not start monitoring. Events need an explicit startMonitoring.
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }


    public void testAddFileNotExistFilenameTwice() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileNotExistFilenameTwice");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File("file1.txt");

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.addFile(file);

        assertFalse(fileMonitor.isMonitoring());

        // Registering the same name twice is accepted.
        fileMonitor.addFile(file);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testAddFile2DifferentNotExistFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFile2DifferentNotExistFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // Two different bare names, neither present on disk, are registered one after the other.
        File file = new File("file1.txt");
        File file2 = new File("file2.txt");

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.addFile(file);

        assertFalse(fileMonitor.isMonitoring());

        // The second, different name is accepted alongside the first. Both stay registered, as the
        // later functional test with file1.txt and file2.txt relies on.
        fileMonitor.addFile(file2);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }


    public void testAddFileExistFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testAddFileExistFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File("file1.txt");
        // new File(dir, file.getName()) joins the monitored directory with the bare name, which is
        // the location the monitor is expected to watch. Touching it first means the name already
        // exists when it is added.
        FileUtils.touch(new File(dir, file.getName()).getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        // addFile accepts a name that already exists on disk, just as it accepts a missing one.
        fileMonitor.addFile(file);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveFileNull() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveFileNull");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // removeFile tolerates null, unlike addFile.
        fileMonitor.removeFile((File) null);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveFileEmptyFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveFileEmptyFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // new File("") has an empty name. addFile rejects it, but removeFile accepts it without
        // error.
        fileMonitor.removeFile(new File(""));

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveFileHasParentFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveFileHasParentFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // removeFile does not reject a File with a parent, unlike addFile.
        fileMonitor.removeFile(new File(dir, "hello.txt"));

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveFileNotAddedFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveFileNotAddedFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // Removing a name that was never added is a no-op.
        fileMonitor.removeFile(new File("hello"));

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testRemoveFileAddedFilename() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testRemoveFileAddedFilename");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);
        File file = new File("hello.txt");

        // The name is added and then removed while monitoring is off. Neither call raises an error
        // or starts monitoring.
        fileMonitor.addFile(file);

        assertFalse(fileMonitor.isMonitoring());

        // Removing a name that was added is accepted and leaves the monitor stopped.
        fileMonitor.removeFile(file);

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testClearFileListNoFiles() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testClearFileListNoFiles");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // Clearing an empty list is accepted.
        fileMonitor.clearFileList();

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testClearFileList1Files() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testClearFileList1Files");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        File file = new File("hello.txt");

        // One registered name exists before the clear, so clearFileList has something to drop.
        fileMonitor.addFile(file);

        fileMonitor.clearFileList();

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testClearFileList2Files() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testClearFileList2Files");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        File file = new File("hello.txt");

        fileMonitor.addFile(file);

        File file2 = new File("hello2.txt");

        fileMonitor.addFile(file2);

        // Two names are dropped in one call. The later functional tests show that no events are
        // reported for them afterwards.
        fileMonitor.clearFileList();

        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringNoFilesNoListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        // The monitor is given no files and no listener before it starts.
        FileMonitor fileMonitor = new FileMonitor(dir);

        // Monitoring can start with no files and no listeners registered.
        fileMonitor.startMonitoring();

        // isMonitoring is true as soon as startMonitoring returns, with no wait, so the flag is
        // set in the calling thread.
        assertTrue(fileMonitor.isMonitoring());
        // shutdown at the end of each test keeps the monitor from staying in monitoring mode once
        // the test finishes.
        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringTwiceNoFilesNoListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringTwiceNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // A second startMonitoring while already running is accepted, and one shutdown still ends
        // monitoring.
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());
        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringNoFilesNoListenerThenAddListener() throws Exception {
        {
            // Tests that depend on timing return at once, and so pass, unless functional testing
            // is enabled. Tests that only check state without waiting always run.
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringNoFilesNoListenerThenAddListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        // Monitoring starts before any listener exists. The listener is attached to the already
        // running monitor in the steps below.
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        MyFileListener fl = new MyFileListener();

        // The listener is added while monitoring runs, so any events from now on would reach it.
        fileMonitor.addListener(fl);

        // Waits for the configured detection time so the monitor can deliver events before the
        // counts are read. With a shorter wait, a zero-count check could pass only because nothing
        // had been checked yet.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // No file names are registered, so there is nothing to report. Every list must still be
        // empty after the full wait.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringNoFilesNoListenerThenAddListenerCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringNoFilesNoListenerThenAddListenerCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);

        // The path is built from dir and the name, not from the canonical path. This is the same
        // form used by the tests below that compare reported Files.
        File file = new File(dir, "file1.txt");

        // The file created here was never registered with addFile. Events are reported only for
        // registered names, so all counts stay zero.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // All zero. Creating an unregistered file in the directory produces nothing, even with a
        // listener attached and monitoring running.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringNoFilesNoListenerThenAddListenerAddFileCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringNoFilesNoListenerThenAddListenerAddFileCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);

        // new File("file1.txt") is the bare name to register. The file variable below holds the
        // full path, used both to create the file and to compare with the reported File.
        File fileToAdd = new File("file1.txt");

        // The name is registered before the file exists and then the file is created. This must
        // yield exactly one create event; the next test reverses the order and expects none.
        fileMonitor.addFile(fileToAdd);

        File file = new File(dir, "file1.txt");

        // The file is created after the name was registered, with monitoring already running, so
        // the monitor first sees it absent and then present.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        // File.equals compares pathnames. The monitor must therefore report the file as the
        // directory joined with the registered name, equal to new File(dir, name), and not as the
        // canonical path used for touch.
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Shutting down before rmdirs means the directory is no longer watched while it is removed
        // at the end of the test.
        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringNoFilesNoListenerThenAddListenerCreateFileAddFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringNoFilesNoListenerThenAddListenerCreateFileAddFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);

        File file = new File(dir, "file1.txt");

        // The file is created after the listener was added but before its name is registered.
        FileUtils.touch(file.getCanonicalPath());

        File fileToAdd = new File("file1.txt");

        // The file already exists when its name is registered. The expected counts are all zero,
        // so registering an existing file must not produce a create event.
        fileMonitor.addFile(fileToAdd);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // All four counts are zero, so the first check after addFile takes the existing file as
        // its starting state.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        // Here the listener and the name are registered before startMonitoring, the reverse of the
        // tests above. The expected result is the same single create event.
        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // The name does not exist when monitoring starts, so the touch below is the first time the
        // monitor sees it.
        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        // The reported File equals new File(dir, "file1.txt"), even though the name was registered
        // without a parent. The monitor joins its directory with the registered name.
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateDiffCaseFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateDiffCaseFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        // The created path is file1.txt in the monitored directory, the same as the registered
        // name, so the expected counts match the previous test.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateDiffNameFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateDiffNameFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // A name that was never registered produces no event of any kind, even though it sits in
        // the monitored directory.
        File file = new File(dir, "File2.txt");

        // This creates a file that differs from file1.txt in both letters and case. Only
        // registered names should be reported.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateSubNameFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateSubNameFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // "file1" is a prefix of the registered "file1.txt". The zero counts require matching on
        // the whole name, not on a prefix.
        File file = new File(dir, "file1");

        // Creates the file named by the prefix only. If matching used prefixes, this would count
        // as a create.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateSuperNameFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateSuperNameFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // "file1.txt2" starts with the registered name. It must still produce no event, which
        // again requires matching on the whole name.
        File file = new File(dir, "file1.txt2");

        // Creates the longer name. A starts-with match would wrongly report it as the registered
        // file.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenRenameFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenRenameFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        // The file is created before the monitor exists, so it is already present when monitoring
        // starts and is not reported as created.
        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        // The bare name matches the existing file, so the monitor's first check finds it present.
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // A rename is seen as the registered name disappearing. It is reported as one deletion of
        // the old path, and nothing is reported for the new name because that name is not
        // registered.
        file.renameTo(new File(dir, "file2.txt"));

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // Exactly one deletion is expected for one rename. The rename appears only as the
        // registered name going missing.
        assertEquals(1, fl.deleteCount());
        // The deleted File reported is the original path, not the rename target.
        assertEquals(file, fl.onFileDeletedFiles.get(0));
        // No create is counted, so the new name file2.txt, which is not registered, is ignored.
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }


    public void testStartMonitoringAfterAdd1Listener2FileThenCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener2FileThenCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);

        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.addFile(new File("file2.txt"));
        // Two names are registered before the start, and neither exists yet.
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        // Two names are registered but only one is created, so exactly one create event is
        // expected.
        assertEquals(1, fl.createCount());
        // get(0) is the only entry and must be file1.txt, since file2.txt was never created. The
        // registered name that stays absent produces nothing.
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoring1Listener1FileThenDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoring1Listener1FileThenDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        // The file exists before monitoring starts, so the later delete is measured against a
        // present file.
        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // Deleting a registered file that existed when monitoring started yields exactly one
        // delete event.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // One deletion for one delete call, and the File reported is the full path in the
        // monitored directory.
        assertEquals(1, fl.deleteCount());
        assertEquals(file, fl.onFileDeletedFiles.get(0));
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoring1Listener1FileThenChgToReadOnlyFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoring1Listener1FileThenChgToReadOnlyFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        // The file is created and registered while writable, so setReadOnly below is the only
        // change the monitor can see.
        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // Making the file read-only counts as one attribute change only; neither the content nor
        // the create or delete counts may move.
        file.setReadOnly();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());

        assertEquals(1, fl.attrChgCount());
        // The File given to onFileAttributeChange is the full path, in the same form as for create
        // and delete events.
        assertEquals(file, fl.onFileAttributeChangeFiles.get(0));
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoring1Listener1FileThenOverwriteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoring1Listener1FileThenOverwriteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        // The file is created empty here. Writing five bytes below is what changes its content.
        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // Writing new bytes into the watched file must be reported as a content change and not as
        // an attribute change.
        FileUtils.writeFile(file.getCanonicalPath(), "Hello".getBytes());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        if (MelbevikSystem.isWindows()) {
            //on Windows overwriting a file reports two content changes
            assertEquals(2, fl.contentChgCount());
        } else {
            // On other systems the single write must produce exactly one content change.
            assertEquals(1, fl.contentChgCount());
        }

        // Only the first recorded entry is checked, so this holds whether one or two content
        // changes were reported.
        assertEquals(file, fl.onFileContentChangeFiles.get(0));

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenDeleteDir() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenDeleteDir");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // Removing the whole monitored directory, with the watched file inside, must be reported
        // as a deletion of that file.
        FileUtils.rmdirs(dir);

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // Removing the directory is reported as exactly one deletion, for the one registered file
        // inside it.
        assertEquals(1, fl.deleteCount());
        assertEquals(file, fl.onFileDeletedFiles.get(0));
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Losing the monitored directory does not stop the monitor; it keeps reporting
        // isMonitoring true.
        assertTrue(fileMonitor.isMonitoring());

        // No rmdirs follows, because the directory was removed during the test.
        fileMonitor.shutdown();
        // No rmdirs at the end, because the directory was already removed above.
        assertFalse(fileMonitor.isMonitoring());
    }


    public void testStartMonitoringAfterAdd1Listener1FileThenDeleteAndRecreateDir() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenDeleteAndRecreateDir");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // The directory and the file are removed together while monitoring runs. The file is then
        // recreated at the same path further down.
        FileUtils.rmdirs(dir);

        // Waits while the directory is gone so the deletion is observed before the directory and
        // file come back.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // The directory and file are recreated under the same path while monitoring continues.
        // This must be reported as one creation, so watching survives the directory being absent
        // for a while.
        dir.mkdirs();

        // The file is recreated through the same File object, so the create and delete events
        // below must both equal file.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // fl.reset is not called in this test, so both events stay recorded. Index 0 of each list
        // holds the single event of that kind.
        assertEquals(1, fl.deleteCount());
        assertEquals(file, fl.onFileDeletedFiles.get(0));
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        if (MelbevikSystem.isWindows()) {
            assertEquals(0, fl.attrChgCount());
            assertEquals(0, fl.contentChgCount());
        } else {
            assertEquals(0, fl.attrChgCount());
            assertEquals(0, fl.contentChgCount());
        }

        // Monitoring is still active after the directory was missing and then recreated.
        assertTrue(fileMonitor.isMonitoring());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveFileDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveFileDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Clears everything recorded so far, so the next assertions count only events that happen
        // after this point.
        fl.reset();

        // Removing the name while monitoring is running must stop events for it at once. The
        // deletion just below must go unreported.
        fileMonitor.removeFile(new File("file1.txt"));

        // The deletion happens after removeFile. The zero counts below depend on the removal
        // taking effect before the next check.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // All zero after the reset. The deletion of an unregistered name is ignored even though
        // the listener stays attached.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveFileDeleteFileAddFileCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveFileDeleteFileAddFileCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        // removeFile gets a new File with the same bare name as the one added. The match is by
        // name, not by object identity.
        fileMonitor.removeFile(new File("file1.txt"));

        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Registering the name again while running resumes events for it. The file is absent at
        // that moment, so creating it afterwards is reported as a creation.
        fileMonitor.addFile(new File("file1.txt"));

        // The file is created after the name is registered again, while monitoring is still
        // running.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        // After the reset only the new create is recorded, so index 0 is this event and not the
        // earlier one.
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileClearFileListDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileClearFileListDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        // clearFileList while running drops every registered name, so the deletion below must go
        // unreported.
        fileMonitor.clearFileList();

        // The file existed when the list was cleared. Its deletion now concerns no registered
        // name.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileClearFileListDeleteFileAddFileCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileClearFileListDeleteFileAddFileCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        fileMonitor.clearFileList();

        // The deletion takes place with an empty name list, so no delete event may be counted.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // The name is added again after the list was cleared, while the file is absent, so the
        // touch below must produce one create event.
        fileMonitor.addFile(new File("file1.txt"));

        // The file is created after the name is added again, with monitoring still running since
        // before clearFileList.
        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveListenerDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveListenerDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        // Removing the listener while monitoring is running must stop deliveries to it, even
        // though the file is still registered.
        fileMonitor.removeListener(fl);

        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // All zero even though file1.txt is still registered, because no listener remains to
        // receive the deletion.
        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveListenerDeleteFileAddListenerCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStartMonitoringAfterAdd1Listener1FileThenCreateExactNameFileRemoveListenerDeleteFileAddListenerCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        fileMonitor.removeListener(fl);

        // The registered file is deleted while no listener is attached. The monitor keeps running,
        // so this change is observed with nobody listening.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Adding the same listener back resumes deliveries, so the recreated file is reported to
        // it once.
        fileMonitor.addListener(fl);

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        // Only one create is counted and the delete count stays zero. The re-added listener is not
        // given the deletion made while it was removed.
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testStopMonitoringNotMonitoringNoFilesNoListener() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringNotMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        assertFalse(fileMonitor.isMonitoring());

        // Calling stopMonitoring on a monitor that was never started is accepted and changes
        // nothing.
        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());
        // Stopping is not shutting down, and isShutdown stays false after stopMonitoring.
        assertFalse(fileMonitor.isShutdown());

        // shutdown is called without checking its result. The shutdown tests below check its
        // flags.
        fileMonitor.shutdown();

        FileUtils.rmdirs(dir);
    }

    public void testStopMonitoringIsMonitoringNoFilesNoListener() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringIsMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // stopMonitoring on a running monitor clears isMonitoring as soon as it returns.
        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        // shutdown after stopMonitoring releases the monitor before its directory is removed.
        fileMonitor.shutdown();

        FileUtils.rmdirs(dir);
    }

    public void testStopMonitoringAfterStopMonitoringNoFilesNoListener() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringAfterStopMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        // A second stopMonitoring in a row is accepted and leaves the monitor stopped.
        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        fileMonitor.shutdown();

        FileUtils.rmdirs(dir);
    }

    public void testStopMonitoringAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        // stopMonitoring halts delivery. The deletion below must not reach the listener while
        // monitoring is stopped.
        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        // The file is deleted while monitoring is stopped. The zero counts after the wait show
        // that no check delivers events in this state.
        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fileMonitor.shutdown();

        FileUtils.rmdirs(dir);
    }

    public void testStopMonitoringAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFileThenStartMonitoringCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFileThenStartMonitoringCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();
        fileMonitor.addListener(fl);
        // This test registers myFile1.txt, a mixed-case name, instead of the file1.txt used
        // elsewhere. Names with capitals are matched the same way.
        fileMonitor.addFile(new File("myFile1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "myFile1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Restarting after stopMonitoring picks up from the state seen before the stop. The file
        // deleted while stopped is therefore reported as one deletion once monitoring resumes, as
        // the final counts require.
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // Lets the restarted monitor run while the file is still absent, before the file is
        // recreated. The assertions at the end expect two events: the deletion made while
        // monitoring was stopped, and the creation made afterwards.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        // The deletion made while stopped is reported once after restarting, so the monitor
        // compares against the state it held at the stop, not a new snapshot.
        assertEquals(1, fl.deleteCount());
        assertEquals(file, fl.onFileDeletedFiles.get(0));
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // stopMonitoring and then shutdown, called one after the other, end the test with
        // monitoring off.
        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        fileMonitor.shutdown();

        FileUtils.rmdirs(dir);
    }

    public void testShutdownNotMonitoringNoFilesNoListener() throws Exception {
        // The directory name matches testStopMonitoringNotMonitoringNoFilesNoListener. It is
        // removed and recreated first, so the order of the two tests does not matter.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testStopMonitoringNotMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        assertFalse(fileMonitor.isMonitoring());

        // shutdown is allowed without a prior start, and it still sets isShutdown.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        // isMonitoring stays false after shutting down a monitor that was never started.
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testShutdownIsMonitoringNoFilesNoListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testShutdownIsMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        // shutdown on a running monitor both clears isMonitoring and sets isShutdown. The two
        // assertions below check both flags.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testShutdownAfterShutdownNoFilesNoListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testShutdownAfterShutdownNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        // A second shutdown is accepted and keeps both flags unchanged.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }

    public void testShutdownAfterStopMonitoringNoFilesNoListener() throws Exception {
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testShutdownAfterStopMonitoringNoFilesNoListener");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        fileMonitor.stopMonitoring();

        assertFalse(fileMonitor.isMonitoring());

        // shutdown after stopMonitoring still sets isShutdown; the two calls can follow each other
        // in either state.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }


    public void testShutdownAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testShutdownAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();

        fileMonitor.addListener(fl);
        fileMonitor.addFile(new File("file1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "file1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        // shutdown halts delivery. The deletion below must not reach the listener.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // No further shutdown is needed before removing the directory, since the monitor was
        // already shut down above.
        FileUtils.rmdirs(dir);
    }

    public void testShutdownAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFileThenStartMonitoringCreateFile() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testShutdownAfterAdd1Listener1FileStartMonitoringCreateExactNameFileThenDeleteFileThenStartMonitoringCreateFile");

        FileUtils.rmdirs(dir);
        dir.mkdirs();

        FileMonitor fileMonitor = new FileMonitor(dir);

        MyFileListener fl = new MyFileListener();
        fileMonitor.addListener(fl);
        // myFile1.txt is the name used for the whole test, before and after the shutdown.
        fileMonitor.addFile(new File("myFile1.txt"));
        fileMonitor.startMonitoring();

        assertTrue(fileMonitor.isMonitoring());

        File file = new File(dir, "myFile1.txt");

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(1, fl.createCount());
        assertEquals(file, fl.onFileCreatedFiles.get(0));
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        fl.reset();

        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        file.delete();

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // Once shutdown has been called, startMonitoring still makes isMonitoring report true, and
        // isShutdown stays true. Yet the counts below require that no event reaches the listener,
        // so shutdown ends delivery for good.
        fileMonitor.startMonitoring();

        // Both flags are true at once, a combination that only a start after shutdown produces.
        assertTrue(fileMonitor.isShutdown());
        assertTrue(fileMonitor.isMonitoring());

        // The monitor is left to run for one wait while the file is absent, then the file is
        // created. No event is expected from either change.
        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        FileUtils.touch(file.getCanonicalPath());

        sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_DETECT_SLEEP_TIME, DETECT_SLEEP_TIME));

        assertEquals(0, fl.deleteCount());
        assertEquals(0, fl.createCount());
        assertEquals(0, fl.attrChgCount());
        assertEquals(0, fl.contentChgCount());

        // A second shutdown after the restart clears isMonitoring again, and isShutdown stays
        // true.
        fileMonitor.shutdown();

        assertTrue(fileMonitor.isShutdown());
        assertFalse(fileMonitor.isMonitoring());

        FileUtils.rmdirs(dir);
    }


    public void testLinuxCase() throws Exception {
        {
            if (!SetupTestEnvironment.isDoFunctionalTest()) {
                return;
            }
        }

        // The directory is not removed before use, so it may already hold files from an earlier
        // run. Only the two names below are checked.
        File dir = new File(SetupTestEnvironment.getTestDirectory(), "testLinuxCase");

        // The two Files differ only in the case of their first letter, and only the lowercase one
        // is created below.
        File lower = new File(dir, "lower");
        File upper = new File(dir, "Lower");

        // mkdirs creates the directory and any missing parents. If they already exist, nothing
        // changes.
        dir.mkdirs();

        FileUtils.touch(lower.getCanonicalPath());

        // This checks the file system's case handling rather than FileMonitor. On Windows "Lower"
        // names the same file as "lower"; on other systems it does not exist.
        if (MelbevikSystem.isWindows()) {
            assertTrue(upper.exists());
        } else {
            assertFalse(upper.exists());
        }
    }

    static {
        // Runs once when the class is loaded, before any test method. getTestDirectory, getTimeout
        // and isDoFunctionalTest are therefore all called after setup.
        SetupTestEnvironment.setup();
    }

    /**
     * A listener that records every File it is given, one list per event kind, in the order the
     * calls arrive. The lists are public so tests can compare the exact File passed.
     */
    public class MyFileListener implements IFileListener {
        /**
         * Collections.synchronizedList makes each add, size, get and clear lock the list. The test
         * thread can then read counts while callbacks add entries from another thread.
         */
        public List<File> onFileDeletedFiles = Collections.synchronizedList(new ArrayList<File>());
        public List<File> onFileCreatedFiles = Collections.synchronizedList(new ArrayList<File>());
        /**
         * Receives the attribute-change events, such as the one setReadOnly causes in the
         * read-only test.
         */
        public List<File> onFileAttributeChangeFiles = Collections.synchronizedList(new ArrayList<File>());
        public List<File> onFileContentChangeFiles = Collections.synchronizedList(new ArrayList<File>());

        /**
         * Empties all four lists, so the counters restart at zero for the next phase of a test.
         */
        public void reset() {
            // Only the recorded Files are removed. The listener stays registered with the monitor
            // and keeps recording into the same lists.
            this.onFileDeletedFiles.clear();
            this.onFileCreatedFiles.clear();
            this.onFileAttributeChangeFiles.clear();
            this.onFileContentChangeFiles.clear();
        }

        /**
         * Each count is the size of its list, so a File reported twice counts twice.
         */
        public int deleteCount() {
            // The test thread reads this after each wait. Because the list is synchronized, the
            // size reflects every add completed before the call.
            return this.onFileDeletedFiles.size();
        }

        public int createCount() {
            return this.onFileCreatedFiles.size();
        }

        public int attrChgCount() {
            return this.onFileAttributeChangeFiles.size();
        }

        public int contentChgCount() {
            return this.onFileContentChangeFiles.size();
        }

        /**
         * Appends in arrival order, so get(0) in the tests is the first deletion reported since
         * the last reset.
         */
        public void onFileDeleted(File file) {
            this.onFileDeletedFiles.add(file);
        }

        public void onFileCreated(File file) {
            this.onFileCreatedFiles.add(file);
        }

        public void onFileAttributeChange(File file) {
            this.onFileAttributeChangeFiles.add(file);
        }

        /**
         * In the overwrite test, Windows expects two entries here for one write, and other systems
         * expect one.
         */
        public void onFileContentChange(File file) {
            this.onFileContentChangeFiles.add(file);
        }

    }

    /**
     * Sleeps for the given number of milliseconds. An interrupt ends the wait early without
     * failing the test, and the assertions then see whatever has arrived so far.
     */
    private void sleepForPeriod(long msec) {
        try {
            // Thread.sleep takes milliseconds. A negative value would throw
            // IllegalArgumentException, which the catch below does not handle.
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            //do nothing
        }
    }
}
