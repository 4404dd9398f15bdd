package com.melbevik;

import com.melbevik.exception.SpanlinkExceptionTestSuite;
import com.melbevik.security.SpanlinkSecurityTestSuite;
import com.melbevik.util.SpanlinkUtilTestSuite;
import com.melbevik.util.connection.SpanlinkUtilConnectionTestSuite;
import com.melbevik.util.prefs.SpanlinkUtilPrefsTestSuite;
import com.melbevik.util.socket.SpanlinkUtilSocketTestSuite;
import com.melbevik.util.xml.XmlConfigurationTest;
import com.melbevik.xml.XmlTestSuite;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Aggregates the test suites of this project into a single suite.
 */
public class SpanlinkTestSuite
  extends TestCase
{
  static {
    // The static block will get executed when this class gets statically loaded up and TestRunner.run() invoked
    SetupTestEnvironment.setup();
  }

  /**
   * Runs the combined suite with the text UI test runner.
   * @param args Command line arguments; not used.
   */
  public static void main(String[] args)
  {
    // The static block has already run setup by this point, so logging and the test properties are
    // in place before any child test.
    TestRunner.run(suite());
  }

  /**
   * Builds the combined suite. The child suites run in the order they are added here.
   */
  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest(SpanlinkExceptionTestSuite.suite());
    suite.addTest(SpanlinkUtilTestSuite.suite());
    suite.addTest(SpanlinkUtilConnectionTestSuite.suite());
    suite.addTest(SpanlinkUtilPrefsTestSuite.suite());
    suite.addTest(SpanlinkUtilSocketTestSuite.suite());
    suite.addTest(XmlConfigurationTest.suite());
    suite.addTest(XmlTestSuite.suite());
    suite.addTest(SpanlinkSecurityTestSuite.suite());
    return suite;
  }
}
