/*
 * Functional tests for MelbevikRollingCompressFileAppender that write a log4j properties file per
 * test, point the appender at it through SplkLoggerSSFJ.configureAll, log messages of exact
 * lengths, wait, and then assert which numbered log files and .gz files exist. MaxFileSize is the
 * measured header size plus 2000 bytes, so each 1000-character message fills about half the
 * allowance and the number of messages decides whether a rollover happens. getHeaderSize measures
 * the header once by probing with its own configuration and caches the result in a static field.
 * Some tests hold a file open or locked before logging starts, and their expected results differ
 * between Windows and other systems.
 */
package com.melbevik.util.log;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.file.LockedFile;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.Paths;
import com.melbevik.util.FileUtils;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Functional tests for MelbevikRollingCompressFileAppender. They check which numbered log files
 * and .gz files exist after writing messages sized against MaxFileSize.
 */
public class MelbevikRollingCompressFileAppenderTest extends TestCase {
	
	/**
	 * All test configs, logs and .gz files go under this subdirectory of the test directory, with
	 * "log" and "tmp" subdirectories below it.
	 */
	public static final String COMPRESS_TEST_DIR = "MelbevikRollingCompressFileAppender";
	/**
	 * Exactly 100 characters; createString appends one copy for each full hundred in the requested
	 * length.
	 */
	private static final String HUNDRED = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
    private static final String TEN     = "1234567890";
    /**
     * Default wait in milliseconds before files are checked; it is passed with CONFIG_SLEEP_TIME
     * to SetupTestEnvironment.getTimeout.
     */
    private static final String SLEEP_TIME = "600";
    private static final String CONFIG_SLEEP_TIME = "cl.rolling.compessfile.wait";
    /**
     * Header size used when the probe in getHeaderSize finds no log file or throws.
     */
    private static final long DEFAULT_HEADER_SIZE = 5000;
    /**
     * Cached header size; -1 means not yet measured. It is static so that every test instance
     * shares one measurement, because JUnit builds a separate instance for each test method.
     */
    private static long headerSize = -1;
	
	/**
	 * Collects every public test method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(MelbevikRollingCompressFileAppenderTest.class);
	}
	
	/**
	 * Runs the whole class through the JUnit text runner.
	 */
	public static void main(String argv[]) {
        TestRunner.run(MelbevikRollingCompressFileAppenderTest.class);
		suite();
    }

    /**
     * Creates the log and tmp subdirectories if they are absent, so the tests and setPaths can
     * point at them.
     */
    private static void setupDirs() {
        File logDir = getCompressTestFilesLogDirectory();
        if (!logDir.exists()) {
        	logDir.mkdirs();
        }
        File tmpDir = getCompressTestFilesTmpDirectory();
        if (!tmpDir.exists()) {
        	tmpDir.mkdirs();
        }
    }
    
    private static File getCompressTestFilesDirectory() {
    	return new File(SetupTestEnvironment.getTestDirectory(), COMPRESS_TEST_DIR);
    }
    
    private static File getCompressTestFilesLogDirectory() {
    	return new File(getCompressTestFilesDirectory(), "log");
    }
    
    private static File getCompressTestFilesTmpDirectory() {
    	return new File(getCompressTestFilesDirectory(), "tmp");
    }

    /**
     * Runs once per test method, because TestSuite creates one instance for each method, so the
     * directories exist before any test body runs.
     */
    public MelbevikRollingCompressFileAppenderTest(final String name)  {
		super(name);
		setupDirs();
	}

	/**
	 * Test that sizes the initial log file at 2000 bytes more than the header size. This ensures that when a 1000 byte message
	 * is logged that it is not rolled over. 
	 */
	public void testLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B() throws Exception {
		// With functional tests switched off, the test returns at once and JUnit counts it as
		// passed.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B";
		// Expected names carry a four-digit index, so this resolves to ...Debug1000B0001.log, and
		// the zip file is that path plus ".gz".
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		// Removes files left by an earlier run whose names start with the test name, so a stale
		// log or .gz file cannot satisfy the assertions.
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// getHeaderSize() runs before this setupLogging call; its probe configures logging with
		// its own file, and this call then replaces that configuration with the test's.
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		// The layout writes only the message and a line separator, so the file grows to about
		// header + 1001 bytes, under the header + 2000 limit.
		log.debug(createString(1000));
		// The assertions run only after this wait, which gives the appender time to finish
		// writing.
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertTrue(logFile1.exists());
        // No rollover: only file 0001 exists and nothing has been compressed.
        assertFalse(logFile2.exists());
        assertFalse(zipFile1.exists());
        assertFalse(zipFile2.exists());
        // Cleanup runs only when every assertion passes; a failed test leaves its files for the
        // next run's delete at the start.
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));	
	}
	/**
	 * Test that only attempts to log one message that reaches the max file size.
	 * Should not get rolled over.
	 */
	public void testLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1940B() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1940B";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		// 19 hundreds plus 4 tens give 1940 characters; with the separator the file stays just
		// under header + 2000.
		log.debug(createString(1940));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertTrue(logFile1.exists());
        assertFalse(logFile2.exists());
        assertFalse(zipFile1.exists());
        assertFalse(zipFile2.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test logging with bigger size that hits the max file size and automatically rolls over.
	 * It should rollover on the second logging call
	 */
	public void testALogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2Times() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testALogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2Times";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		// The second 1000-character message brings the total past header + 2000 (2 × 1001 > 2000),
		// which triggers a rollover.
		log.debug(createString(1000));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertFalse(logFile1.exists());
        // After the rollover, 0001 exists only as 0001.log.gz, and output continues in 0002.
        assertTrue(logFile2.exists());
        assertTrue(zipFile1.exists());
        assertFalse(zipFile2.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test logging with bigger size that hits the max file size and automatically rolls over.
	 * It should rollover on the second logging call and log a smaller message on the third message.
	 */
	public void testBLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus1() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testBLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus1";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		log.debug(createString(1000));
		// A one-character third message goes into 0002 and must not cause a second rollover.
		log.debug("1");
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertFalse(logFile1.exists());
        assertTrue(logFile2.exists());
        assertTrue(zipFile1.exists());
        assertFalse(zipFile2.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test logging with a large enough size to hit the max file size and rollover. Then add a smaller message to roll over again.
	 * Note: We are testing that it doesn't immediately roll over after the first file roll. Therefore we are putting a sleep
	 * in between the fourth and fifth message send.
	 */
		public void testCLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B4TimesPlus200() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testCLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B4TimesPlus200";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		log.debug(createString(1000));
		log.debug(createString(1000));
		log.debug(createString(1000));
		// The short pause before the fifth message checks that the appender does not roll again
		// straight after a rollover.
		sleepForPeriod(100);
		// With MaxBackupIndex 2, the expected result after 4000+ bytes is that output is back in
		// 0001 while both earlier files exist only as .gz.
		log.debug(createString(400));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertTrue(logFile1.exists());
        // 0002 has been rolled and compressed, so only its .gz remains.
        assertFalse(logFile2.exists());
        assertTrue(zipFile1.exists());
        assertTrue(zipFile2.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test logging with a large enough size to hit the max file size and rollover to a second file, and then
	 * roll over to the third. The third file should not be rolled over.
	 */
	public void testDLogTmpPathsNotSetSizeHeaderPlus2000Files3Debug1000B4TimesPlus200() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testDLogTmpPathsNotSetSizeHeaderPlus2000Files3Debug1000B4TimesPlus200";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File logFile3 = getActualLogFile(getLogFileName(func), 3);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		File zipFile3 = getActualZipFile(logFile3);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		long firstFileHeaderSize = getHeaderSize();
		// The first file's header size is kept so it can be compared with the header of the file
		// that follows a rollover.
		setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(firstFileHeaderSize+2000), 3);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		log.debug(createString(1000));
		// An empty message writes only a line separator, so the length of 0002 read next is close
		// to the size a rolled-to file starts with.
		log.debug(""); 
		// This is read without a wait, so it is whatever has reached 0002 at this moment.
		long consecutiveFileHeaderSize = logFile2.length();
		// A positive value means 0002 started smaller than 0001 did; the gap is logged as padding
		// below.
		long diffHeaderSize = firstFileHeaderSize - consecutiveFileHeaderSize;
		log.debug(createString(1000));
		log.debug(createString(1000));
		// Pads 0002 by the header gap; createString returns an empty string if the gap is zero or
		// negative.
		log.debug(createString((int)diffHeaderSize));
		// The final 200 characters land in 0003, which must not be rolled with MaxBackupIndex 3.
		log.debug(createString(200));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertFalse(logFile1.exists());
        // Both earlier files have been rolled, so they exist only as .gz files; 0003 stays
        // uncompressed.
        assertFalse(logFile2.exists());
        assertTrue(logFile3.exists());
        assertTrue(zipFile1.exists());
        assertTrue(zipFile2.exists());
        assertFalse(zipFile3.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test that the message is still written while the destination output file is held open for reading.
	 */
	public void testELogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsOpen() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testELogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsOpen";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// Open up and hold the first file for reading
		InputStream stream = null;
		try {
			// touch creates the file first, so the FileInputStream below can open it before the
			// appender is configured.
			FileUtils.touch(logFile1.getCanonicalPath());
			// The stream stays open through logging and the assertions and is closed only in the
			// finally block.
			stream = new FileInputStream(logFile1);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
	        assertTrue(logFile1.exists());
	        // The appender still wrote to 0001 even though a reader held it open.
	        assertTrue(logFile1.length() > 0);
	        assertFalse(logFile2.exists());
	        assertFalse(zipFile1.exists());
	        assertFalse(zipFile2.exists());
		} finally {
	        // Closed in finally so the handle is released before the cleanup delete, even if an
	        // assertion fails.
	        FileUtils.closeInputStream(stream);
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}

	/**
	 * Test rolling over while the first output file is held open for reading.
	 */
	public void testFLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400LogFile1IsOpen() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testFLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400LogFile1IsOpen";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// Open up and hold the first file for reading
		InputStream stream = null;
		try {
			// The open handle on 0001 is in place before the two 1000-character messages force a
			// rollover.
			FileUtils.touch(logFile1.getCanonicalPath());
			stream = new FileInputStream(logFile1);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			log.debug(createString(1000));
			log.debug(createString(400));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
	        if (MelbevikSystem.isWindows()) {
	        	//We can't delete a file that has an open handle, so it should still sit there
	        	assertTrue(logFile1.exists());
	        	// On Windows the open handle also keeps 0001 from being compressed, which is why
	        	// its .gz is expected to be missing below.
	        	assertTrue(logFile1.length() > 0);
	        } else {
	        	// Elsewhere an open reader does not block deletion, so 0001 is rolled away as in
	        	// the unblocked case.
	        	assertFalse(logFile1.exists());
	        }
	        assertTrue(logFile2.exists());
	        assertTrue(logFile2.length() > 0);
	        // The .gz for 0001 exists only where 0001 could be rolled, matching the branch above.
	        if (MelbevikSystem.isWindows()) {
		        assertFalse(zipFile1.exists());
		    } else {
		        assertTrue(zipFile1.exists());
		    }
	        assertFalse(zipFile2.exists());
		} finally {
	        FileUtils.closeInputStream(stream);
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	/**
	 * Test rolling over while the second output file is held open for reading.
	 */
	public void testGLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400LogFile2IsOpen() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testGLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400LogFile2IsOpen";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// Open up and hold the second file for reading
		InputStream stream = null;
		try {
			// Here the rollover target 0002 is pre-created and held open, rather than the file
			// being rolled.
			FileUtils.touch(logFile2.getCanonicalPath());
			stream = new FileInputStream(logFile2);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			log.debug(createString(1000));
			log.debug(createString(400));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
			assertFalse(logFile1.exists());
			assertTrue(logFile2.exists());
			// Output still reaches the held 0002 after the rollover.
			assertTrue(logFile2.length() > 0);
			assertTrue(zipFile1.exists());
			assertTrue(zipFile1.length() > 0);
			assertFalse(zipFile2.exists());
		} finally {
	        FileUtils.closeInputStream(stream);
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test rolling over while the first compressed output file is held open for reading.
	 */
	public void testILogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400ZipFile1IsOpen() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testILogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B2TimesPlus400ZipFile1IsOpen";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// Open up and hold the first compressed file for reading
		InputStream stream = null;
		try {
			// touch creates an empty 0001.log.gz so it can be opened and held before any
			// compression happens.
			FileUtils.touch(zipFile1.getCanonicalPath());
			// The next assertions can only fail if the appender's output differs, not because the
			// .gz was never created.
			assertTrue(zipFile1.exists());
			stream = new FileInputStream(zipFile1);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			log.debug(createString(1000));
			log.debug(createString(400));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
	        assertFalse(logFile1.exists());
	        assertTrue(logFile2.exists());
	        assertTrue(logFile2.length() > 0);
	        assertTrue(zipFile1.exists());
	        // The length was zero after touch, so a positive length shows that compressed data was
	        // written into the held file.
	        assertTrue(zipFile1.length() > 0);
	        assertFalse(zipFile2.exists());
		} finally {
	        FileUtils.closeInputStream(stream);
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test if the destination output file is locked for read. Except on Windows the message
	 * should be written even though the file is locked.
	 */
	public void testJLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsReadLock() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testJLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsReadLock";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		
		// LockedFile holds an OS-level lock of the chosen access type until close() in the finally
		// block.
		LockedFile lockFile = new LockedFile();
		try {
			// Open up and hold a lock on the first file for reading
			FileUtils.touch(logFile1.getCanonicalPath());
			// Read lock on 0001, taken before logging is configured so the appender starts against
			// a locked file.
			lockFile.open(logFile1, LockedFile.AccessType.Read);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
			assertTrue(logFile1.exists());
	        // On Windows the lock stops the write, so 0001 stays at the zero length touch gave it.
	        if (MelbevikSystem.isWindows()) {
	    		assertEquals(0L, logFile1.length());
	    	} else {
	    		// Elsewhere the header and the 1000-character message are written despite the
	    		// lock; getHeaderSize() returns the value cached by the setupLogging call above.
	    		assertTrue(logFile1.length() >= getHeaderSize() + 1000);
	    	}

	        assertFalse(logFile2.exists());
	        assertFalse(zipFile1.exists());
	        assertFalse(zipFile2.exists());
		} finally {
	        // Releases the lock even when an assertion fails, so cleanup can delete the file.
	        lockFile.close();
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test if the destination output file is locked for overwrite. On Windows the message is not written,
	 * elsewhere it is. The file should not roll over.
	 */
	public void testKLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsOverwriteLock() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testKLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000BLogFile1IsOverwriteLock";
		
		File logFile1 = getActualLogFile(getLogFileName(func), 1);
		File logFile2 = getActualLogFile(getLogFileName(func), 2);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		LockedFile lockFile = new LockedFile();
		try {
			// Open up and hold a overwrite lock on the first file
			FileUtils.touch(logFile1.getCanonicalPath());
			// Overwrite lock on 0001, held through logging and the assertions.
			lockFile.open(logFile1, LockedFile.AccessType.Overwrite);
	
			setupLogging(getConfigFileName(func), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2);
			
			//Write the logs
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			log.debug(createString(1000));
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			
			//Test
			assertTrue(logFile1.exists());
			// On Windows nothing is written under the overwrite lock, so the length stays zero.
			if (MelbevikSystem.isWindows()) {
				assertEquals(0L, logFile1.length());
			} else {
				// The comparison is strict because the line separator adds bytes beyond header +
				// 1000.
				assertTrue(logFile1.length() > getHeaderSize() + 1000);
			}
			assertFalse(logFile2.exists());
			assertFalse(zipFile1.exists());
			assertFalse(zipFile2.exists());
		} finally {
	        lockFile.close();
		}
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Test that a relative log path is resolved against the working directory.
	 */
	public void testLLogTmpPathsNotSetRelativeLogPathSizeHeaderPlus2000Files2Debug1000B() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		String func = "testLLogTmpPathsNotSetRelativeLogPathSizeHeaderPlus2000Files2Debug1000B";
		// The working directory comes from the user.dir property, falling back to the test
		// environment's root directory when it is unset.
		File root = new File(System.getProperty("user.dir", SetupTestEnvironment.getRootDirectory().getCanonicalPath()));
		// The expected log files are in the working directory, not the test directory, because the
		// configured file name has no directory.
		File logFile1 = getActualLogFile(getLogFileName(func), 1, root);
		File logFile2 = getActualLogFile(getLogFileName(func), 2, root);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		// Both directories are cleared, since the config lives in the test directory and the logs
		// in the working directory.
		FileUtils.deleteFilesInDirectory(root.getCanonicalPath(), getRegex(func));
		
		// isAbsolutePath true passes the bare log file name through unchanged, so the appender
		// must resolve it itself; the config path is made canonical here instead.
		setupLogging(getConfigFile(getConfigFileName(func)).getCanonicalPath(), getLogFileName(func), Long.toString(getHeaderSize()+2000), 2, true);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertTrue(logFile1.exists());
        assertFalse(logFile2.exists());
        assertFalse(zipFile1.exists());
        assertFalse(zipFile2.exists());
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
        FileUtils.deleteFilesInDirectory(root.getCanonicalPath(), getRegex(func));
	}

	
	/**
	 * Test that sets the System Log and System Tmp Paths keys and function like
	 * the testLogTmpPathsNotSetSizeHeaderPlus2000Files2Debug1000B test
	 */
	public void testMLogTmpPathsSetSizeHeaderPlus2000Files2Debug1000B() throws Exception {
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
		// Sets the log and tmp path keys before the config is written and logging is configured.
		setPaths();
		
		String func = "testMLogTmpPathsSetSizeHeaderPlus2000Files2Debug1000B";
		// isSubDir true puts the expected files under the "log" subdirectory.
		File logFile1 = getActualLogFile(getLogFileName(func), 1, true);
		File logFile2 = getActualLogFile(getLogFileName(func), 2, true);
		File zipFile1 = getActualZipFile(logFile1);
		File zipFile2 = getActualZipFile(logFile2);
		
		FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
		// The log file is given as a canonical path in the log subdirectory, with isAbsolutePath
		// true so setupLogging does not move it into the test directory.
		setupLogging(getConfigFile(getConfigFileName(func)).getCanonicalPath(), new File(getCompressTestFilesLogDirectory(), getLogFileName(func)).getCanonicalPath(), Long.toString(getHeaderSize()+2000), 2, true);
		
		//Write the logs
		SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
		log.debug(createString(1000));
		sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		//Test
        assertTrue(logFile1.exists());
        assertFalse(logFile2.exists());
        assertFalse(zipFile1.exists());
        assertFalse(zipFile2.exists());
        
        FileUtils.deleteFilesInDirectory(getCompressTestFilesDirectory().getCanonicalPath(), getRegex(func));
	}
	
	/**
	 * Points the "System Log Path Key" and "System Tmp Path Key" entries of Paths at this test's
	 * log and tmp subdirectories.
	 */
	private void setPaths() throws Exception {
		Paths paths = Paths.getInstance();
		paths.setPath("System Log Path Key", getCompressTestFilesLogDirectory().getCanonicalPath());
		paths.setPath("System Tmp Path Key", getCompressTestFilesTmpDirectory().getCanonicalPath());
	}
	
	/** Determine the header size by writing an empty string to a very big file. Then read the file size after the sleep. */
	private long getHeaderSize() {
		// Only a positive value counts as cached; a measured length of 0 makes the next call probe
		// again.
		if (headerSize > 0) {
			return headerSize;
		}
		try {
			File configFile = getConfigFile("getHeaderSize.properties");
			// The probe's actual file has the 0001 index that the appender adds to
			// "getHeaderSize.log".
			File logFile = getLogFile("getHeaderSize0001.log");
			FileUtils.deleteFiles(configFile, logFile);
			// MaxFileSize 100000 is far above what one empty message writes, so the probe file
			// cannot roll over before it is measured.
			setupLogging("getHeaderSize.properties", "getHeaderSize.log", "100000", 1);
			
			SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikRollingCompressFileAppenderTest.class);
			// The empty message adds only a line separator, so the measured length is the header
			// plus that separator.
			log.debug("");
			// Wait for the log file to be written before reading its length
			sleepForPeriod(SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
			// Probe files are deleted only after a successful measurement; otherwise the fallback
			// is used and the files are left.
			if (logFile.exists() && logFile.isFile()) {
				headerSize = logFile.length();
				FileUtils.deleteFiles(configFile, logFile);
			} else {
				// The probe file was not written in time, so the fixed 5000-byte default is used.
				headerSize = DEFAULT_HEADER_SIZE;
			}
		} catch (Exception e) {
			// Any failure in probing, including config writing or logging setup, also falls back
			// to the default.
			headerSize = DEFAULT_HEADER_SIZE;
		}
		return headerSize;
	}
	
    /**
     * An interrupt ends the wait early and is ignored, so the test continues with whatever has
     * been written.
     */
    private void sleepForPeriod(final long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {}
    }
    
    /**
     * Builds a string of exactly the requested length from whole hundreds, whole tens, then single
     * digits; for example 1234 gives 12 copies of HUNDRED, 3 of TEN and "0123".
     */
    private String createString(final int length) {
        final StringBuilder buffer  = new StringBuilder();
        int tmpLength = length;
        // Zero or negative lengths skip every loop, so the result is an empty string.
        if (tmpLength >= 100) {
            final int hunds = tmpLength / 100;
            for (int i = 0; i < hunds; ++i) {
                buffer.append(HUNDRED);
            }
        }
        // After taking the hundreds, only the part below 100 remains, for example 1940 leaves 40.
        tmpLength %= 100;
        if (tmpLength >= 10) {
            final int tens = tmpLength / 10;
            for (int i = 0; i < tens; ++i) {
                buffer.append(TEN);
            }
        }
        tmpLength %= 10;
        // The remainder is below 10, so each appended i is one digit and adds exactly one
        // character.
        for (int i = 0; i < tmpLength; ++i) {
            buffer.append(i);
        }
        return buffer.toString();
    }
    
    /**
     * Backslashes are doubled because properties files treat a backslash as an escape, so a
     * Windows log path would otherwise be mangled when read.
     */
    private String escapeBackslsh(final String buffer) {
        return buffer.replace("\\", "\\\\");
    }

    /**
     * Relative form: the config and log file names are resolved inside the test directory.
     */
    private void setupLogging(final String configFileName, final String logFileName, final String fileSize, final int numFiles) throws Exception {
    	setupLogging(configFileName, logFileName, fileSize, numFiles, false);
    }
    
    /**
     * Writes the properties file and then reconfigures all logging from it, so the order must
     * stay: the file must exist before configureAll reads it.
     */
    private void setupLogging(final String configFileName, final String logFileName, final String fileSize, final int numFiles, final boolean isAbsolutePath) throws Exception {
    	// With isAbsolutePath the config name is used as given, which the callers pass as a
    	// canonical path.
    	File configFile= isAbsolutePath ? new File(configFileName) : getConfigFile(configFileName);
    	// With isAbsolutePath the log name is passed through unresolved, which is what lets the
    	// relative-path test leave resolution to the appender.
    	String logFile = isAbsolutePath ? logFileName : getLogFile(logFileName).getCanonicalPath();
    	
    	createConfigFile(configFile.getCanonicalPath(), escapeBackslsh(logFile), fileSize, numFiles);
    	SplkLoggerSSFJ.configureAll(configFile.getCanonicalPath());
    }
    
    private File getConfigFile(final String configFileName) {
    	return new File(getCompressTestFilesDirectory(), configFileName);
    }
    
    private File getLogFile(final String logFileName) {
    	return new File(getCompressTestFilesDirectory(), logFileName);
    }
    
    private File getActualLogFile(final String logFileName, final int index) {
    	return getActualLogFile(logFileName, index, false);
    }
    
    /**
     * Builds the name the appender is expected to write: name without extension, four-digit index,
     * then the extension, for example "a.log" and 2 give "a0002.log".
     */
    private File getActualLogFile(final String logFileName, final int index, final boolean isSubDir) {
    	final StringBuilder buffer = new StringBuilder(FileUtils.getFilenameWithoutExtension(logFileName));
    	buffer.append(String.format("%1$04d", index));
    	buffer.append(".").append(FileUtils.getFileExtension(logFileName));
    	return new File(isSubDir ? getCompressTestFilesLogDirectory() : getCompressTestFilesDirectory(), buffer.toString());
    }
    
    /**
     * Same naming as above, but in a caller-chosen directory such as the working directory.
     */
    private File getActualLogFile(final String logFileName, final int index, final File logDir) {
    	final StringBuilder buffer = new StringBuilder(FileUtils.getFilenameWithoutExtension(logFileName));
    	buffer.append(String.format("%1$04d", index));
    	buffer.append(".").append(FileUtils.getFileExtension(logFileName));
    	return new File(logDir, buffer.toString());
    }
    
    /**
     * The compressed form of a log file is expected beside it, with ".gz" appended to the full
     * name, for example "a0002.log.gz".
     */
    private File getActualZipFile(final File logFile) throws Exception {
    	return new File(logFile.getCanonicalPath() + ".gz");
    }
    
    private String getLogFileName(String func) {
    	return func + ".log";
    }
    
    private String getConfigFileName(String func) {
    	return func + ".properties";
    }
    
    /**
     * Matches every file whose name starts with the test method's name: its config, its numbered
     * logs and their .gz files.
     */
    private String getRegex(String func) {
    	return func + ".*";
    }
    
    /**
     * touch makes sure the file exists before writeFile puts the properties text into it.
     */
    private void createConfigFile(final String configFileName, final String logFileName, final String fileSize, final int numFiles) throws Exception {
    	FileUtils.touch(configFileName);
    	FileUtils.writeFile(configFileName, createConfigFileString(logFileName, fileSize, numFiles).getBytes());
    }
    
    /**
     * Produces a log4j 1.x properties configuration that sends all DEBUG output to the appender
     * under test through the LOG appender.
     */
    private String createConfigFileString(final String logFileName, final String fileSize, final int numFiles) {
        final StringBuilder buffer  = new StringBuilder();
        buffer.append("log4j.rootLogger=DEBUG,LOG").append(FileUtils.NEW_LINE);
        buffer.append("log4j.appender.LOG=com.melbevik.util.log.MelbevikRollingCompressFileAppender").append(FileUtils.NEW_LINE);
        buffer.append("log4j.appender.LOG.layout=org.apache.log4j.PatternLayout").append(FileUtils.NEW_LINE);
        // The value#class form names the class that parses the DEBUG level for the threshold.
        buffer.append("log4j.appender.LOG.Threshold=DEBUG#com.melbevik.util.log.SplkLevel").append(FileUtils.NEW_LINE);
        buffer.append("log4j.appender.LOG.File=").append(logFileName).append(FileUtils.NEW_LINE);
        buffer.append("log4j.appender.LOG.MaxFileSize=").append(fileSize).append(FileUtils.NEW_LINE);
        buffer.append("log4j.appender.LOG.MaxBackupIndex=").append(numFiles).append(FileUtils.NEW_LINE);
        // The pattern writes only the message and a line separator, so file sizes depend only on
        // the header and the message lengths.
        buffer.append("log4j.appender.LOG.layout.ConversionPattern=%m%n").append(FileUtils.NEW_LINE);
        // These splk4j entries are passed along unchanged to SplkLoggerSSFJ.configureAll with the
        // log4j settings.
        buffer.append("splk4j.appender.LOG.accept=STACK#com.melbevik.util.log.SplkLevel").append(FileUtils.NEW_LINE);
        buffer.append("splk4j.watch.check.sec=5").append(FileUtils.NEW_LINE);
        buffer.append("splk4j.watch.error.sec=600").append(FileUtils.NEW_LINE);
        return buffer.toString();
    }
    

}
