package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs all unit tests.
 *
 */
public class SpanlinkExceptionTestSuite extends TestCase {

  // Block that runs before any other blocks.
  static {
    // Runs once at class load, so the environment is ready before any collected suite is built.
    SetupTestEnvironment.setup();
  }

  /**
   * Main entry point for command line.
   *
   * @param args command line arguments
   */
  public static void main(final String[] args) {
    TestRunner.run(suite());
  }

  /**
   * Test suite.
   *
   * @return test suite
   */
  public static Test suite() {

    TestSuite suite = new TestSuite();

    // The suites run in the order they are added here.
    suite.addTest(ExceptionUtilsTest.suite());
    suite.addTest(SplkAccessExceptionTest.suite());
    suite.addTest(SplkExceptionTest.suite());
    suite.addTest(SplkIllegalArgumentExceptionTest.suite());
    suite.addTest(SplkIllegalStateExceptionTest.suite());
    suite.addTest(SplkObjectNotFoundExceptionTest.suite());
    suite.addTest(SplkRuntimeExceptionTest.suite());
    suite.addTest(SplkUnknownExceptionTest.suite());

    return suite;
  } // end suite()

  // end class
}
