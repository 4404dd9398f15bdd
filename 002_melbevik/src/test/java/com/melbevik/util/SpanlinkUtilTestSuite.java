package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs all unit tests of this package.
 *
 */
public class SpanlinkUtilTestSuite extends TestCase {

  static {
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

    suite.addTest(BufferUtilsTest.suite());
    suite.addTest(CollectionUtilsTest.suite());
    suite.addTest(EncodingUtilsTest.suite());
    suite.addTest(FileTest.suite());
    suite.addTest(FileUtilsTest.suite());
    suite.addTest(SplkResourceBundleTest.suite());
    suite.addTest(SplkResourceBundlesTest.suite());
    suite.addTest(StringUtilsTest.suite());

    return suite;
  } // end suite()

  // end class
}
