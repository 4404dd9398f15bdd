package com.melbevik.xml;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs all unit tests of this package.
 *
 */
public class XmlTestSuite extends TestCase {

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

    suite.addTest(SplkUnknownXmlTagExceptionTest.suite());
    suite.addTest(SplkXmlParsingExceptionTest.suite());

    return suite;
  } // end suite()

  // end class
}
