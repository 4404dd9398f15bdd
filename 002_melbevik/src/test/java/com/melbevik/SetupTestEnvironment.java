package com.melbevik;

import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.FileUtils;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This class should be used (statically initialized) to setup the test environment and provide access to common
 * test environment functionality:
 * <pre>
 * SetupTestEnvironment.setup();
 * </pre>
 */
public class SetupTestEnvironment
{
  /** Name of the common properties configuration file; located under the base config directory */
  public static final String CONFIG_FILE = "SplkStd4J.properties";
  /** Name of the local properties configuration file; located under the base config directory */
  public static final String LOCAL_CONFIG_FILE = "SplkStd4J_local.properties";
  /** Default logging pattern layout conversion pattern */
  public static final String DEFAULT_LOGGING_PATTERN = "%d %-5p %m%n";
  /** Property name for specifying that the test is to run against a real system */
  public static final String DO_FUNCTIONAL_TESTS_KEY = "test.realsystem";
  /** Property name for specifying that a manual test is to run */
  public static final String MANUAL_TEST_KEY = "test.manual";
  /** Top level config directory name */
  public static final String CONFIG_DIR = "config";
  /** Top level test directory name */
  public static final String TEST_DIR = "test";
  /** Top level test input files directory name */
  public static final String TEST_INPUTFILES_DIR = "inputfiles";

  /**
   * Stays null until loadTestProps runs. getProperty calls loadTestProps first, so it never reads
   * this before the load is attempted.
   */
  private static Properties testProps = null; // combined properties files (common & local)

  /**
   * Set up the test environment details; logging and resolving local config file details to prepare for logging.
   */
  public static void setup()
  {
    // If the common config path cannot be resolved, both the file-based logging and the early
    // property load are skipped. getProperty still attempts the load later.
    try
    {
      String configFile = getConfigFile();
      // First try setting up the logging via the configuration files
      SplkLoggerSSFJ.configureAll(createConfigWithLogPaths(configFile));
      // On a successful configuration of logging, statically load the combined test properties files
      loadTestProps();
    }
    catch (IOException e)
    {
      // If we weren't able to get the path to the common config file
      // then set up default logging
      setupDefaultLogging();
      // skip statically loading the test properties
    }
  }

  /**
   * Loads the common file and then the local file into one Properties object. Load failures are
   * only logged or ignored.
   */
  private static void loadTestProps()
  {
    try
    {
      // The object is assigned before either load, so one attempt is all there is. A load that
      // fails part way leaves whatever was read, and no later call retries.
      if (testProps == null)
      {
        testProps = new Properties();
        InputStream inStream = FileUtils.getFileInputStream(getConfigFile());
        try { testProps.load(inStream); } finally { inStream.close(); }
        // The local file is loaded second, so any key it shares with the common file overrides the
        // common value.
        inStream = FileUtils.getFileInputStream(getLocalConfigFile());
        try { testProps.load(inStream); } finally { inStream.close(); }
      }
    }
    catch (SplkObjectNotFoundException ex)
    {
      ex.logWarn();
    }
    catch (SplkAccessException ex)
    {
      ex.logWarn();
    }
    catch (Exception ex) { }
  }

  /**
   * Get the String property value associated with the specified name, using the specified default if null.
   * The combined test properties are loaded on first use.
   *
   * @param name The name of the property to return
   * @param defaultValue The value to return if the property has no value
   * @return The property value.
   */
  public static String getProperty(String name, String defaultValue)
  {
    loadTestProps(); // make sure the test properties are loaded
    return testProps.getProperty(name, defaultValue);
  }

  /**
   * Return the configurable timeout value by the specified property key. If the property
   * isn't supplied, the recommendedValue is used.
   *
   * @param propertyKey the property key to look for.
   * @param recommendedValue value to use if the property isn't supplied.
   * @return the timeout value.
   */
  public static int getTimeout(String propertyKey, String recommendedValue)
  {
    try
    {
      // A missing key falls back to recommendedValue, as does a non-numeric value. For example,
      // "abc" with a recommendedValue of "500" gives 500.
      return Integer.parseInt(getProperty(propertyKey, recommendedValue));
    }
    catch (NumberFormatException e)
    {
      // recommendedValue must itself be an integer string, or the NumberFormatException from this
      // line reaches the caller.
      return Integer.parseInt(recommendedValue);
    }
  }

  /**
   * For testing purposes, a method to sleep a thread for the specified amount of time.
   * An interrupt while sleeping is ignored.
   *
   * @param msec Number of milliseconds to sleep
   */
  public static void sleepForPeriod(long msec)
  {
    try { Thread.sleep(msec); } catch (InterruptedException e) { }
  }

  /**
   * Get the current working directory.
   *
   * @return Path of the current working directory
   */
  public static String getCurrentDirectory()
  {
    return System.getProperty("user.dir");
  }

  /**
   * Get the root directory for this project.
   *
   * @return The project root directory
   */
  public static File getRootDirectory()
  {
    // user.dir is read on every call, so every directory below is relative to the JVM's working
    // directory.
    File root = new File(getCurrentDirectory());
    // If the current directory is named 'java', step up two levels to reach the project root
    if ("java".equals(root.getName()))
    {
      // For example, "/proj/src/java" becomes "/proj". This assumes at least two parent
      // directories exist.
      root = root.getParentFile().getParentFile();
    }
    return root;
  }

  /**
   * Absolute directory location for the base config directory
   * @return Absolute path for the config directory
   */
  public static File getConfigDirectory()
  {
    return new File(getRootDirectory(), CONFIG_DIR);
  }

  /**
   * Absolute directory location for the base test directory
   * @return Absolute path for the test directory
   */
  public static File getTestDirectory()
  {
    return new File(getRootDirectory(), TEST_DIR);
  }

  /**
   * Absolute directory location for the base test input files directory
   * @return Absolute path for the test input files subdirectory
   */
  public static File getTestInputFilesDirectory()
  {
    return new File(getTestDirectory(), TEST_INPUTFILES_DIR);
  }

  /**
   * Should this test do tests against a real server on the local machine?
   * Only enabled when the test property test.realsystem is true.
   * @return True: do these functional against real server tests.  False: don't.
   */
  public static boolean isDoFunctionalTest()
  {
    return Boolean.parseBoolean(getProperty(DO_FUNCTIONAL_TESTS_KEY, "false"));
  }

  /**
   * Should this test run manual tests?
   * Only enabled when the test property test.manual is true.
   * @return True: run manual test cases.  False: don't.
   */
  public static boolean isManualTestEnabled()
  {
    return Boolean.parseBoolean(getProperty(MANUAL_TEST_KEY, "false"));
  }

  private static String getConfigFile()
    throws java.io.IOException
  {
    File file = new File(getConfigDirectory(), CONFIG_FILE);
    // getCanonicalPath can throw IOException, and setup treats that as having no config file.
    return file.getCanonicalPath();
  }

  private static String getLocalConfigFile()
    throws java.io.IOException
  {
    File file = new File(getConfigDirectory(), LOCAL_CONFIG_FILE);
    return file.getCanonicalPath();
  }

  private static void setupDefaultLogging()
  {
    PatternLayout layout = new PatternLayout(DEFAULT_LOGGING_PATTERN);
    ConsoleAppender appender = new ConsoleAppender(layout);
    // This attaches the console appender to the root logger, and the root level is then set to
    // INFO.
    BasicConfigurator.configure(appender);
    Logger logger = Logger.getRootLogger();
    logger.setLevel(org.apache.log4j.Level.INFO);
  }

  /**
   * Writes a copy of the config file, "tmp" plus the file name, beside the original. In the copy,
   * the LOG and DBG appender files point under <root>/log. Returns the copy's path, or the
   * original path if reading or writing fails.
   */
  private static String createConfigWithLogPaths(String configFile)
  {
    try
    {
      Properties prop = new Properties();
      InputStream inStream = FileUtils.getFileInputStream(configFile);
      try { prop.load(inStream); } finally { inStream.close(); }
      File root = getRootDirectory();
      String name = new File(configFile).getName();
      // The tmp name must be built here from the full file name, before name is cut down to its
      // base below.
      File tmpConfigFile = new File(new File(configFile).getParent(), "tmp" + name);
      // For example, "SplkStd4J.properties" splits into ["SplkStd4J", "properties"]. That gives
      // log/SplkStd4J.log and log/SplkStd4J.dbg. A name without a dot is used whole.
      String[] components = name.split("\\.");
      if (components.length > 1)
      {
        // Got some extension - use the part before the last extension as the name.
        name = components[components.length - 2];
      }
      File logFile = new File(root, "log" + File.separator + name + ".log");
      prop.setProperty("log4j.appender.LOG.File", logFile.getCanonicalPath());
      File dbgFile = new File(root, "log" + File.separator + name + ".dbg");
      prop.setProperty("log4j.appender.DBG.File", dbgFile.getCanonicalPath());
      OutputStream outStream = FileUtils.getFileOutputStream(tmpConfigFile.getCanonicalPath());
      prop.store(outStream, "Updated by TestLoggingSetup");
      outStream.close();
      return tmpConfigFile.getCanonicalPath();
    }
    catch (SplkException e)
    {
      // Fall back to the provided config file name
    }
    catch (IOException e)
    {
      // Fall back to the provided config file name
    }
    return configFile;
  }
}
