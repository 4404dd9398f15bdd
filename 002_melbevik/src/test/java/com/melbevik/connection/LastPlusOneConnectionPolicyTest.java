/*
 * Checks LastPlusOneConnectionPolicy with JUnit 3, and the tests expect the following. A fresh
 * policy reports -1 for both stored indexes. Every overload of getIndexForNextConnectionAttempt
 * returns the last attempted index plus one, whatever the recovery and first flags. Both setters
 * store the given int unchanged. toString nests the parent's field dump inside the class name.
 * Each test builds its own policy, so no state is shared between tests.
 */
package com.melbevik.connection;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LastPlusOneConnectionPolicyTest extends TestCase {
    static {
		// Runs once when the class is loaded, so the environment is prepared before suite() or any
		// test constructor runs.
		SetupTestEnvironment.setup();
	}

	/*****************************
	 * test built ups for TestRunner *
	 *****************************/
	public static Test suite() {
		// Builds a suite from every public void method whose name starts with test, each run on
		// its own new instance.
		return new TestSuite(
				LastPlusOneConnectionPolicyTest.class);
	}

	public static void main(String[] args) {
		// Runs all tests through the text runner, which prints results to standard output.
		TestRunner.run(LastPlusOneConnectionPolicyTest.class);
		suite();
	}
	public LastPlusOneConnectionPolicyTest(String testName) {
		// JUnit 3 passes the test method's name here, and TestCase uses it to pick which method
		// runTest invokes.
		super(testName);
	}
    public void testConstructor() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        // A fresh policy reports -1 for both indexes, so nothing counts as attempted or successful
        // yet.
        assertEquals(-1, empty.getIndexOfConnectionInfoInLastAttempt());
        assertEquals(-1, empty.getIndexOfConnectionInfoInLastSuccessful());
    }

    public void testGetIndexForNextConnectionAttemptDefaultNoArgs() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        // With last attempted at -1 the next index is -1 + 1 = 0; the no-argument overload is
        // expected to agree with the two-flag one.
        assertEquals(0, empty.getIndexForNextConnectionAttempt());
    }

    public void testGetIndexForNextConnectionAttemptDefaultFalseRecovery() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        // The recovery flag does not change the result: false here and true below both give 0 on a
        // fresh policy.
        assertEquals(0, empty.getIndexForNextConnectionAttempt(false));
    }

    public void testGetIndexForNextConnectionAttemptDefaultTrueRecovery() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        assertEquals(0, empty.getIndexForNextConnectionAttempt(true));
    }

    public void testGetIndexForNextConnectionAttemptDefaultFalseRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        // All four flag combinations give 0, since the two-flag method ignores both flags.
        assertEquals(0, empty.getIndexForNextConnectionAttempt(false, false));
    }

    public void testGetIndexForNextConnectionAttemptDefaultFalseRecoveryTrueFirst() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        // isFirst true is ignored too, so the result stays last attempted plus one rather than a
        // forced 0 as in ZeroStartConnectionPolicy, though both give 0 on a fresh policy.
        assertEquals(0, empty.getIndexForNextConnectionAttempt(false, true));
    }

    public void testGetIndexForNextConnectionAttemptDefaultTrueRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        assertEquals(0, empty.getIndexForNextConnectionAttempt(true, false));
    }

    public void testGetIndexForNextConnectionAttemptDefaultTrueRecoveryTrueFirst() throws Exception {
        LastPlusOneConnectionPolicy empty = new LastPlusOneConnectionPolicy();
        assertEquals(0, empty.getIndexForNextConnectionAttempt(true, true));
    }

    public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessNoArg() throws Exception {
        LastPlusOneConnectionPolicy default0 = new LastPlusOneConnectionPolicy();
        default0.setIndexOfConnectionInfoInLastAttempt(0);
        // After recording attempt 0 the next index is 0 + 1 = 1; no successful index is set, and
        // it plays no part in the result.
        assertEquals(1, default0.getIndexForNextConnectionAttempt());
    }

    public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecovery() throws Exception {
        LastPlusOneConnectionPolicy default0 = new LastPlusOneConnectionPolicy();
        default0.setIndexOfConnectionInfoInLastAttempt(0);
        assertEquals(1, default0.getIndexForNextConnectionAttempt(false));
    }

    public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecovery() throws Exception {
        LastPlusOneConnectionPolicy default0 = new LastPlusOneConnectionPolicy();
        default0.setIndexOfConnectionInfoInLastAttempt(0);
        assertEquals(1, default0.getIndexForNextConnectionAttempt(true));
    }

    public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessFalseRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy default0 = new LastPlusOneConnectionPolicy();
        default0.setIndexOfConnectionInfoInLastAttempt(0);
        // With both flags given, the result is still 0 + 1 = 1, matching the no-argument and
        // one-flag overloads above.
        assertEquals(1, default0.getIndexForNextConnectionAttempt(false, false));
    }

    public void testGetIndexForNextConnectionAttempt0AttemptNotSetSuccessTrueRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy default0 = new LastPlusOneConnectionPolicy();
        default0.setIndexOfConnectionInfoInLastAttempt(0);
        assertEquals(1, default0.getIndexForNextConnectionAttempt(true, false));
    }

    public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessNoArg() throws Exception {
        LastPlusOneConnectionPolicy default1 = new LastPlusOneConnectionPolicy();
        default1.setIndexOfConnectionInfoInLastAttempt(1);
        // Recording attempt 1 gives 1 + 1 = 2, showing the step is taken from the stored value
        // rather than from a call counter.
        assertEquals(2, default1.getIndexForNextConnectionAttempt());
    }

    public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecovery() throws Exception {
        LastPlusOneConnectionPolicy default1 = new LastPlusOneConnectionPolicy();
        default1.setIndexOfConnectionInfoInLastAttempt(1);
        assertEquals(2, default1.getIndexForNextConnectionAttempt(false));
    }

    public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecovery() throws Exception {
        LastPlusOneConnectionPolicy default1 = new LastPlusOneConnectionPolicy();
        default1.setIndexOfConnectionInfoInLastAttempt(1);
        assertEquals(2, default1.getIndexForNextConnectionAttempt(true));
    }

    public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessFalseRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy default1 = new LastPlusOneConnectionPolicy();
        default1.setIndexOfConnectionInfoInLastAttempt(1);
        assertEquals(2, default1.getIndexForNextConnectionAttempt(false, false));
    }

    public void testGetIndexForNextConnectionAttempt1AttemptNotSetSuccessTrueRecoveryFalseFirst() throws Exception {
        LastPlusOneConnectionPolicy default1 = new LastPlusOneConnectionPolicy();
        default1.setIndexOfConnectionInfoInLastAttempt(1);
        assertEquals(2, default1.getIndexForNextConnectionAttempt(true, false));
    }

    public void testSetGetIndexOfConnectionInfoInLastAttemptNeg() throws Exception {
        int neg = -2;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastAttempt(neg);
        // The test expects -2 to read back unchanged, even though it is below the -1 start value.
        assertEquals(neg, aPol.getIndexOfConnectionInfoInLastAttempt());
    }

    public void testSetGetIndexOfConnectionInfoInLastAttemptZero() throws Exception {
        int zero = 0;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastAttempt(zero);
        // Zero reads back unchanged, so a first index can be stored distinct from the -1 start.
        assertEquals(zero, aPol.getIndexOfConnectionInfoInLastAttempt());
    }

    public void testSetGetIndexOfConnectionInfoInLastAttemptOne() throws Exception {
        int one = 1;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastAttempt(one);
        assertEquals(one, aPol.getIndexOfConnectionInfoInLastAttempt());
    }

    public void testSetGetIndexOfConnectionInfoInLastAttemptIntMax() throws Exception {
        int max = Integer.MAX_VALUE;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastAttempt(max);
        // The upper bound of int reads back unchanged, so the field keeps the full int range.
        assertEquals(max, aPol.getIndexOfConnectionInfoInLastAttempt());
    }

    public void testSetGetIndexOfConnectionInfoInLastSuccessfulNeg() throws Exception {
        int neg = -2;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastSuccessful(neg);
        // The successful-index setter is tested with the same values, -2, 0, 1 and
        // Integer.MAX_VALUE, without touching the attempted index.
        assertEquals(neg, aPol.getIndexOfConnectionInfoInLastSuccessful());
    }

    public void testSetGetIndexOfConnectionInfoInLastSuccessfulZero() throws Exception {
        int zero = 0;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastSuccessful(zero);
        assertEquals(zero, aPol.getIndexOfConnectionInfoInLastSuccessful());
    }

    public void testSetGetIndexOfConnectionInfoInLastSuccessfulOne() throws Exception {
        int one = 1;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastSuccessful(one);
        assertEquals(one, aPol.getIndexOfConnectionInfoInLastSuccessful());
    }

    public void testSetGetIndexOfConnectionInfoInLastSuccessfulIntMax() throws Exception {
        int max = Integer.MAX_VALUE;
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastSuccessful(max);
        assertEquals(max, aPol.getIndexOfConnectionInfoInLastSuccessful());
    }

    public void testToStringDefault() throws Exception {
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        // The expected text is the class name wrapping the parent's dump, each closed by its own
        // brace; the outer brace comes from the append of '}' in
        // LastPlusOneConnectionPolicy.toString.
        assertEquals("LastPlusOneConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=-1,indexOfLastSuccessful=-1}}",
                aPol.toString());
    }

    public void testToString1Attempt3Success() throws Exception {
        LastPlusOneConnectionPolicy aPol = new LastPlusOneConnectionPolicy();
        aPol.setIndexOfConnectionInfoInLastAttempt(1);
        aPol.setIndexOfConnectionInfoInLastSuccessful(3);
        // The test sets attempted 1 and successful 3 independently, and both appear as given, in
        // that field order.
        assertEquals("LastPlusOneConnectionPolicy{AbstractConnectionPolicy{indexOfLastAttempted=1,indexOfLastSuccessful=3}}",
                aPol.toString());
    }
}
