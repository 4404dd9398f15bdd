package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test suite for <code>com.melbevik.connection.ZeroStartConnectionPolicy</code>.
 *
 */
public class ZeroStartConnectionPolicyTest extends TestCase {

  // Block that runs before any other blocks.
  static {
    // Runs once when the class is loaded, so the test environment is prepared before the suite is
    // built or any test instance exists.
    SetupTestEnvironment.setup();
  }

  /**
   * Build and return a new test suite object.
   *
   * @return unit test suite
   */
  public static Test suite() {
    // The suite is built by reflection from every public no-argument method whose name starts with
    // test.
    return new TestSuite(ZeroStartConnectionPolicyTest.class);
  }

  /**
   * Main entry point.
   *
   * @param args command-line arguments
   */
  public static void main(final String[] args) {
    // Runs every test in this class through the text runner, which reports results to standard
    // output.
    TestRunner.run(ZeroStartConnectionPolicyTest.class);
    suite();
  }

  /**
   * Constructor.
   *
   * @param name unit test name
   */
  public ZeroStartConnectionPolicyTest(final String name) {
    // TestSuite creates one instance per test method and passes that method's name here, so this
    // public String constructor is needed.
    super(name);
  }

  //
  // CONSTRUCTOR TESTS HERE
  //

  /**
   * Constructor test.
   *
   * @throws Exception untested exception
   */
  public void testConstructor() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(-1, prob.getIndexOfConnectionInfoInLastAttempt());
    // A fresh policy reports -1 for both indexes, meaning nothing has been attempted or succeeded
    // yet. From that state every overload of getIndexForNextConnectionAttempt returns 0, as the
    // tests below show.
    assertEquals(-1, prob.getIndexOfConnectionInfoInLastSuccessful());
  }

  //
  // METHOD TESTS HERE
  //

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttemptDefaultNoArgs() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt());

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultNoArgs

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttemptDefaultFalseRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(false));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultFalseRecovery

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttemptDefaultTrueRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(true));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultTrueRecovery

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttemptDefaultFalseRecoveryFalseFirst() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(false, false));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultFalseRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttemptDefaultFalseRecoveryTrueFirst() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(false, true));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultFalseRecoveryTrueFirst

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttemptDefaultTrueRecoveryFalseFirst() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(true, false));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultTrueRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttemptDefaultTrueRecoveryTrueFirst() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(true, true));

    // end block
  } // end testGetIndexForNextConnectionAttemptDefaultTrueRecoveryTrueFirst

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessNoArg() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    // Only the attempt index is set; the successful index stays at -1. The no-argument and
    // one-argument forms still start over at 0 here.
    prob.setIndexOfConnectionInfoInLastAttempt(0);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt());

    // end block
  } // end testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessNoArg

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(0);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(false));

    // end block
  } // end testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecovery

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(0);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(true));

    // end block
  } // end testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecovery

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecoveryFalseFirst()
      throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    // The two-argument form with false as its second argument moves one past the last attempt, so
    // 0 becomes 1. The recovery flag does not change the result, as the matching true-recovery
    // test shows.
    prob.setIndexOfConnectionInfoInLastAttempt(0);

    // run test.
    assertEquals(1, prob.getIndexForNextConnectionAttempt(false, false));

    // end block
  } // end testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecoveryFalseFirst()
      throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(0);

    // run test.
    assertEquals(1, prob.getIndexForNextConnectionAttempt(true, false));

    // end block
  } // end testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessNoArg() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    // Even after attempt 1, the no-argument and one-argument forms return 0; in these cases they
    // do not continue from the last attempt.
    prob.setIndexOfConnectionInfoInLastAttempt(1);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt());

    // end block
  } // end testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessNoArg

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(1);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(false));

    // end block
  } // end testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecovery

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecovery() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(1);

    // run test.
    assertEquals(0, prob.getIndexForNextConnectionAttempt(true));

    // end block
  } // end testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecovery

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecoveryFalseFirst()
      throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    // Last attempt 1 gives 2, one past it, for either recovery flag.
    prob.setIndexOfConnectionInfoInLastAttempt(1);

    // run test.
    assertEquals(2, prob.getIndexForNextConnectionAttempt(false, false));

    // end block
  } // end testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void
      testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecoveryFalseFirst()
      throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    prob.setIndexOfConnectionInfoInLastAttempt(1);

    // run test.
    assertEquals(2, prob.getIndexForNextConnectionAttempt(true, false));

    // end block
  } // end testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecoveryFalseFirst

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastAttemptNeg() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastAttempt(-2);
    // The setter keeps a negative value other than -1 as given and does not reject it.
    assertEquals(-2, prob.getIndexOfConnectionInfoInLastAttempt());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastAttemptNeg

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastAttemptZero() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastAttempt(0);
    assertEquals(0, prob.getIndexOfConnectionInfoInLastAttempt());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastAttemptZero

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastAttemptOne() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastAttempt(1);
    assertEquals(1, prob.getIndexOfConnectionInfoInLastAttempt());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastAttemptOne

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastAttemptIntMax() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastAttempt(Integer.MAX_VALUE);
    // The largest int is stored unchanged, so no upper bound applies to the attempt index.
    assertEquals(Integer.MAX_VALUE, prob.getIndexOfConnectionInfoInLastAttempt());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastAttemptIntMax

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastSuccessfulNeg() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastSuccessful(-2);
    // The successful index accepts the same range as the attempt index, negatives included.
    assertEquals(-2, prob.getIndexOfConnectionInfoInLastSuccessful());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastSuccessfulNeg

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastSuccessfulZero() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastSuccessful(0);
    assertEquals(0, prob.getIndexOfConnectionInfoInLastSuccessful());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastSuccessfulZero

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastSuccessfulOne() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastSuccessful(1);
    assertEquals(1, prob.getIndexOfConnectionInfoInLastSuccessful());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastSuccessfulOne

  /**
   * Unit test.
   */
  public void testSetGetIndexOfConnectionInfoInLastSuccessfulIntMax() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    prob.setIndexOfConnectionInfoInLastSuccessful(Integer.MAX_VALUE);
    assertEquals(Integer.MAX_VALUE, prob.getIndexOfConnectionInfoInLastSuccessful());

    // end block
  } // end testSetGetIndexOfConnectionInfoInLastSuccessfulIntMax

  /**
   * Unit test.
   */
  public void testToStringDefault() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();

    // run test.
    assertEquals(
          "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}"
        , prob.toString());

    // end block
  } // end testToStringDefault

  /**
   * Unit test.
   */
  public void testToString1Attempt3Success() throws Exception {
    // test setup
    ZeroStartConnectionPolicy prob = new ZeroStartConnectionPolicy();
    // A successful index above the attempt index is accepted. toString wraps the base class text
    // and lists attempted before successful, giving
    // indexOfLastAttempted=1,indexOfLastSuccessful=3.
    prob.setIndexOfConnectionInfoInLastAttempt(1);
    prob.setIndexOfConnectionInfoInLastSuccessful(3);

    // run test.
    assertEquals(
          "ZeroStartConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=1,indexOfLastSuccessful=3}}"
        , prob.toString());

    // end block
  } // end testToString1Attempt3Success

  // end class
}
