/*
 * Exercises the guard helpers of ExceptionUtils under JUnit 3: each helper throws
 * SplkIllegalArgumentException when the condition in its name holds and returns normally
 * otherwise. A test that expects a throw puts fail() right after the call inside the try, so the
 * catch only swallows the wanted exception. A test that expects no throw puts fail() inside the
 * catch instead. Overloads with a trailing int are checked to hand that number back through
 * getErrorNumber(), and the checkIfNull tests also check the message, using a boolean flag to
 * prove the catch ran. The static initializer prepares the environment once, before any test runs.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each public void method whose name starts with test becomes one test case, because JUnit 3 finds
 * them by reflection; a method renamed without that prefix silently drops out of the run.
 */
public class ExceptionUtilsTest extends TestCase
{
    /**
     * Runs once when the class is initialized, so setup happens before the first test instance is
     * built, whether the class is started from main, from suite() or by an outside runner; an
     * unchecked exception here would stop class initialization and with it every test.
     */
    static
    {
        SetupTestEnvironment.setup();
    }

    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public ExceptionUtilsTest( String testName )
    {
        // JUnit 3 stores this name and later invokes the test method of the same name on this
        // instance, so one instance is made per test method.
        super( testName );
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        // Builds the suite by reflection over every public test-prefixed method of this class, so
        // a new test needs no registration here.
        return new TestSuite( ExceptionUtilsTest.class );
    }

    public static void main(String[] args)
    {
        // Runs every test with the text runner, which prints progress and a summary to standard
        // output.
        TestRunner.run(ExceptionUtilsTest.class);
        suite();
    }

    ///////////////////////////////////////////
    // equal

    /**
     * equal(null, 1) 
     */
    public void testEqualNullNotNull() throws Exception
    {
        try
        {
            // One null and one non-null argument count as unequal, so equal must return without
            // throwing.
            ExceptionUtils.equal(null, 1, "testEqualNullNotNull");
        }
        catch (SplkIllegalArgumentException re)
        {
            // Reached only if the call threw; fail turns an unwanted guard hit into a reported
            // test failure.
            fail("equal(null, 1) throw SplkIllegalArgumentException");
        }
    }

    /**
     * equal(0, null) 
     */
    public void testEqualNotNullNull() throws Exception
    {
        try
        {
            // Mirror of the previous case with the null in second position, so the result must not
            // depend on which side holds the null.
            ExceptionUtils.equal(0, null, "testEqualNotNullNull");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("equal(0, null) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * equal(null, null) 
     */
    public void testEqualNullNull() throws Exception
    {
        try
        {
            // Two nulls count as equal, so this call must throw.
            ExceptionUtils.equal(null, null, "testEqualNullNull");
            // If equal returned, fail raises JUnit's assertion error, which the catch clause below
            // does not match, so the failure reaches the runner instead of being swallowed.
            fail("equal(null, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * equal(0, 1) 
     */
    public void testEqual01() throws Exception
    {
        try
        {
            // Distinct int values 0 and 1 are unequal, so no throw is expected.
            ExceptionUtils.equal(0, 1, "testEqual01");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("equal(0, 1) throw SplkIllegalArgumentException");
        }
    }

    /**
     * equal(1, 1) 
     */
    public void testEqual11() throws Exception
    {
        try
        {
            // Equal values 1 and 1 make the guard fire; the empty catch below is the passing path.
            ExceptionUtils.equal(1, 1, "testEqual11");
            fail("equal(1, 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * equal(1, 1, 10) 
     */
    public void testEqual11ErrorCode() throws Exception
    {
        try
        {
            // The trailing 10 is an error number that the thrown exception must carry.
            ExceptionUtils.equal(1, 1, "testEqual11ErrorCode", 10);
            fail("equal(1, 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // Runs only on the throwing path, so the error number is checked only when the guard
            // fired; getErrorNumber must return exactly the 10 passed in.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * equal(int 5, long 30) 
     */
    public void testEqualInt5Long30() throws Exception
    {
        try
        {
            int int5 = 5;
            long long30 = 30;
            // The int is boxed to Integer and the long to Long; 5 and 30 differ in value, so equal
            // must not throw whichever way the two types are compared.
            ExceptionUtils.equal(int5, long30, "testEqualInt5Long30");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("equal(int 5, long 30) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * equal(int 0, bool false)
     */
    public void testEqualInt0BoolFalse() throws Exception
    {
        try
        {
            int int5 = 0;
            boolean boolFalse = false;
            // The test requires int 0 and boolean false to count as different, so equal must
            // return here rather than treating false as 0.
            ExceptionUtils.equal(int5, boolFalse, "testEqualInt0BoolFalse");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("equal(int 0, bool false) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * equal(false, true) 
     */
    public void testEqualFalseTrue() throws Exception
    {
        try
        {
            // false and true differ, so no throw is expected.
            ExceptionUtils.equal(false, true, "testEqualFalseTrue");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("equal(false, true) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * equal(false, false) 
     */
    public void testEqualFalseFalse() throws Exception
    {
        try
        {
            // Two false values compare equal, so the guard must throw, the boolean counterpart of
            // equal(1, 1).
            ExceptionUtils.equal(false, false, "testEqualFalseFalse");
            fail("equal(false, false) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    
    ///////////////////////////////////////////
    // notEqual

    /**
     * notEqual(null, 1) 
     */
    public void testNotEqualNullNotNull() throws Exception
    {
        try
        {
            // notEqual is the inverse of equal: one null against a value counts as different, so
            // this call must throw.
            ExceptionUtils.notEqual(null, 1, "testNotEqualNullNotNull");
            fail("notEqual(null, 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * notEqual(0, null) 
     */
    public void testNotEqualNotNullNull() throws Exception
    {
        try
        {
            // Same rule with the null second; a null in either position must make notEqual throw.
            ExceptionUtils.notEqual(0, null, "testNotEqualNotNullNull");
            fail("notEqual(0, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * notEqual(null, null) 
     */
    public void testNotEqualNullNull() throws Exception
    {
        try
        {
            // Two nulls count as the same, so notEqual must return; this is the reverse of
            // testEqualNullNull, where the same pair throws.
            ExceptionUtils.notEqual(null, null, "testNotEqualNullNull");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("notEqual(null, null) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * notEqual(0, 1) 
     */
    public void testNotEqual01() throws Exception
    {
        try
        {
            // 0 and 1 differ, so the guard must throw.
            ExceptionUtils.notEqual(0, 1, "testNotEqual01");
            fail("notEqual(0, 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * notEqual(0, 1, 10) 
     */
    public void testNotEqual01ErrorCode() throws Exception
    {
        try
        {
            // Same throwing input as testNotEqual01, here with error number 10.
            ExceptionUtils.notEqual(0, 1, "testNotEqual01ErrorCode", 10);
            fail("notEqual(0, 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The number given to notEqual must come back unchanged from the exception.
            assertEquals(10, re.getErrorNumber());
        }
    }

    /**
     * notEqual(1, 1) 
     */
    public void testNotEqual11() throws Exception
    {
        try
        {
            // Equal values pass through notEqual without a throw.
            ExceptionUtils.notEqual(1, 1, "testNotEqual11");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("notEqual(1, 1) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * notEqual(int 5, long 30) 
     */
    public void testNotEqualInt5Long30() throws Exception
    {
        try
        {
            int int5 = 5;
            long long30 = 30;
            // int 5 and long 30 differ, so notEqual must throw; together with testEqualInt5Long30
            // this ties both helpers to the same idea of difference across boxed Integer and Long.
            ExceptionUtils.notEqual(int5, long30, "testNotEqualInt5Long30");
            fail("notEqual(int 5, long 30) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * notEqual(int 0, bool false)
     */
    public void testNotEqualInt0BoolFalse() throws Exception
    {
        try
        {
            int int5 = 0;
            boolean boolFalse = false;
            // Since equal treats int 0 and boolean false as different, notEqual must throw for
            // them; the pair of tests fixes the cross-type result in both directions.
            ExceptionUtils.notEqual(int5, boolFalse, "testNotEqualInt0BoolFalse");
            fail("notEqual(int 0, bool false) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * notEqual(false, true) 
     */
    public void testNotEqualFalseTrue() throws Exception
    {
        try
        {
            // false and true differ, so this must throw.
            ExceptionUtils.notEqual(false, true, "testNotEqualFalseTrue");
            fail("notEqual(false, true) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * notEqual(false, false) 
     */
    public void testNotEqualFalseFalse() throws Exception
    {
        try
        {
            // Two false values are equal, so notEqual must return.
            ExceptionUtils.notEqual(false, false, "testNotEqualFalseFalse");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("notEqual(false, false) throw SplkIllegalArgumentException");
        }
    }
    
    ///////////////////////////////////////////
    // belowMin
    
    /**
     * belowMin(null, 0) 
     */
    public void testBelowMinNull0() throws Exception
    {
        try
        {
            // belowMin(value, min) rejects a null value with a throw rather than comparing it.
            ExceptionUtils.belowMin(null, 0, "testBelowMinNull0");
            fail("belowMin(null, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * belowMin(0, null) 
     */
    public void testBelowMin0Null() throws Exception
    {
        try
        {
            // A null minimum is rejected as well.
            ExceptionUtils.belowMin(0, null, "testBelowMin0Null");
            fail("belowMin(0, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * belowMin(null, null) 
     */
    public void testBelowMinNullNull() throws Exception
    {
        try
        {
            // Even with both sides null the call must throw; none of the null cases of the range
            // guards is let through.
            ExceptionUtils.belowMin(null, null, "testBelowMinNullNull");
            fail("belowMin(null, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * belowMin(-1, 0) 
     */
    public void testBelowMinNeg0() throws Exception
    {
        try
        {
            // -1 is less than the minimum 0, so the value is below it and the guard must throw.
            ExceptionUtils.belowMin(-1, 0, "testBelowMinNeg0");
            fail("belowMin(-1, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * belowMin(-1, 0, 10) 
     */
    public void testBelowMinNeg0ErrorCode() throws Exception
    {
        try
        {
            // Same below-minimum input as testBelowMinNeg0, with error number 10 attached.
            ExceptionUtils.belowMin(-1, 0, "testBelowMinNeg0ErrorCode", 10);
            fail("belowMin(-1, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to belowMin.
            assertEquals(10, re.getErrorNumber());
        }
    }

    /**
     * belowMin(0, 0) 
     */
    public void testBelowMin00() throws Exception
    {
        try
        {
            // A value equal to the minimum is not below it: 0 against 0 must pass, so the lower
            // bound is inclusive.
            ExceptionUtils.belowMin(0, 0, "testBelowMin00");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("belowMin(0, 0) throw SplkIllegalArgumentException");
        }
    }

    /**
     * belowMin(1, 0) 
     */
    public void testBelowMin10() throws Exception
    {
        try
        {
            // 1 is above the minimum 0, so no throw is expected.
            ExceptionUtils.belowMin(1, 0, "testBelowMin10");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("belowMin(1, 0) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * belowMin(int 1, long 5) 
     */
    public void testBelowMinInt1Long5() throws Exception
    {
        try
        {
            // The cast makes the minimum a Long while the value stays an Integer; 1 < 5 by value,
            // so the call must throw, showing mixed boxed types are compared by magnitude.
            ExceptionUtils.belowMin(1, (long)5, "testBelowMinInt1Long5");
            fail("belowMin(int 1, long 5) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * belowMin(int 5, long 5) 
     */
    public void testBelowMinInt5Long5() throws Exception
    {
        try
        {
            // Integer 5 against Long 5 is equal in value and so not below, even though the two
            // boxed classes differ.
            ExceptionUtils.belowMin(5, (long)5, "testBelowMinInt5Long5");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("belowMin(int 5, long 5) throw SplkIllegalArgumentException");
        }
    }
    
    ///////////////////////////////////////////
    // aboveMax
    
    /**
     * aboveMax(null, 0) 
     */
    public void testAboveMaxNull0() throws Exception
    {
        try
        {
            // aboveMax(value, max) rejects a null value with a throw.
            ExceptionUtils.aboveMax(null, 0, "testAboveMaxNull0");
            fail("aboveMax(null, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * aboveMax(0, null) 
     */
    public void testAboveMax0Null() throws Exception
    {
        try
        {
            // A null maximum is rejected as well.
            ExceptionUtils.aboveMax(0, null, "testAboveMax0Null");
            fail("aboveMax(0, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * aboveMax(null, null) 
     */
    public void testAboveMaxNullNull() throws Exception
    {
        try
        {
            // Both sides null still throws.
            ExceptionUtils.aboveMax(null, null, "testAboveMaxNullNull");
            fail("aboveMax(null, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * aboveMax(-1, 0) 
     */
    public void testAboveMaxNeg0() throws Exception
    {
        try
        {
            // -1 is under the maximum 0, so it is not above it and must pass.
            ExceptionUtils.aboveMax(-1, 0, "testAboveMaxNeg0");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("aboveMax(-1, 0) throw SplkIllegalArgumentException");
        }
    }

    /**
     * aboveMax(0, 0) 
     */
    public void testAboveMax00() throws Exception
    {
        try
        {
            // A value equal to the maximum passes, so the upper bound is inclusive.
            ExceptionUtils.aboveMax(0, 0, "testAboveMax00");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("aboveMax(0, 0) throw SplkIllegalArgumentException");
        }
    }

    /**
     * aboveMax(1, 0) 
     */
    public void testAboveMax10() throws Exception
    {
        try
        {
            // 1 exceeds the maximum 0, so the guard must throw.
            ExceptionUtils.aboveMax(1, 0, "testAboveMax10");
            fail("aboveMax(1, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * aboveMax(1, 0, 10) 
     */
    public void testAboveMax10ErrorCode() throws Exception
    {
        try
        {
            // Same above-maximum input as testAboveMax10, with error number 10 attached.
            ExceptionUtils.aboveMax(1, 0, "testAboveMax10ErrorCode", 10);
            fail("aboveMax(1, 0) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to aboveMax.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * aboveMax(int 5, long 1) 
     */
    public void testAboveMaxInt5Long1() throws Exception
    {
        try
        {
            // Integer 5 against Long 1: 5 > 1 by value, so this must throw across the two boxed
            // types.
            ExceptionUtils.aboveMax(5, (long)1, "testAboveMaxInt1Long5");
            fail("aboveMax(int 5, long 1) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * aboveMax(int 5, long 5) 
     */
    public void testAboveMaxInt5Long5() throws Exception
    {
        try
        {
            // Integer 5 and Long 5 are equal in value, so not above the maximum and no throw is
            // expected.
            ExceptionUtils.aboveMax(5, (long)5, "testAboveMaxInt5Long5");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("aboveMax(int 5, long 5) throw SplkIllegalArgumentException");
        }
    }
        
    ///////////////////////////////////////////
    // withinRange
    
    /**
     * withinRange(null, 0, 2) 
     */
    public void testWithinRangeNull02() throws Exception
    {
        try
        {
            // withinRange(value, min, max) rejects null in the value position.
            ExceptionUtils.withinRange(null, 0, 2, "testWithinRangeNull02");
            fail("withinRange(null, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(0, null, 2) 
     */
    public void testWithinRange0Null2() throws Exception
    {
        try
        {
            // A null lower bound is rejected.
            ExceptionUtils.withinRange(0, null, 2, "testWithinRange0Null2");
            fail("withinRange(0, null, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(0, 2, null) 
     */
    public void testWithinRange02Null() throws Exception
    {
        try
        {
            // A null upper bound is rejected.
            ExceptionUtils.withinRange(0, 2, null, "testWithinRange02Null");
            fail("withinRange(0, 2, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(null, null, null) 
     */
    public void testWithinRangeNullNullNull() throws Exception
    {
        try
        {
            // All three null still throws.
            ExceptionUtils.withinRange(null, null, null, "testWithinRangeNullNullNull");
            fail("withinRange(null, null, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * withinRange(-1, 0, 2) 
     */
    public void testWithinRangeNeg02() throws Exception
    {
        try
        {
            // -1 lies under the range 0 to 2, so it is not within it and no throw is expected.
            ExceptionUtils.withinRange(-1, 0, 2, "testWithinRangeNeg02");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("withinRange(-1, 0, 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * withinRange(0, 0, 2) 
     */
    public void testWithinRange002() throws Exception
    {
        try
        {
            // 0 equals the lower bound and counts as inside, so the guard must throw; the lower
            // end is inclusive.
            ExceptionUtils.withinRange(0, 0, 2, "testWithinRange002");
            fail("withinRange(0, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(1, 0, 2) 
     */
    public void testWithinRange102() throws Exception
    {
        try
        {
            // 1 lies strictly between 0 and 2, so the guard must throw.
            ExceptionUtils.withinRange(1, 0, 2, "testWithinRange102");
            fail("withinRange(1, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(1, 0, 2, 10) 
     */
    public void testWithinRange102ErrorCode() throws Exception
    {
        try
        {
            // Same inside-range input as testWithinRange102, with error number 10 attached.
            ExceptionUtils.withinRange(1, 0, 2, "testWithinRange102ErrorCode", 10);
            fail("withinRange(1, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to withinRange.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * withinRange(2, 0, 2) 
     */
    public void testWithinRange202() throws Exception
    {
        try
        {
            // 2 equals the upper bound and also counts as inside, so both ends of the range are
            // inclusive and this must throw.
            ExceptionUtils.withinRange(2, 0, 2, "testWithinRange202");
            fail("withinRange(2, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(3, 0, 2) 
     */
    public void testWithinRange302() throws Exception
    {
        try
        {
            // 3 is past the upper bound 2, so no throw is expected.
            ExceptionUtils.withinRange(3, 0, 2, "testWithinRange302");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("withinRange(3, 0, 2) throw SplkIllegalArgumentException");
        }
    }

    /**
     * withinRange(int -1, long 0, double 2) 
     */
    public void testWithinRangeIntNegLong0Double2() throws Exception
    {
        try
        {
            // Value, minimum and maximum are boxed as Integer, Long and Double; each of these
            // mixed-type results must match the all-int case, so the guard compares by magnitude,
            // and -1 under the range passes.
            ExceptionUtils.withinRange(-1, (long)0, (double)2, "testWithinRangeIntNegLong0Double2");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("withinRange(int -1, long 0, double 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * withinRange(int 0, long 0, double 2) 
     */
    public void testWithinRangeInt0Long0Double2() throws Exception
    {
        try
        {
            // 0 equals the Long lower bound 0, so it is inside and must throw.
            ExceptionUtils.withinRange(0, (long)0, (double)2, "testWithinRangeInt0Long0Double2");
            fail("withinRange(int 0, long 0, double 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(int 1, long 0, double 2) 
     */
    public void testWithinRangeInt1Long0Double2() throws Exception
    {
        try
        {
            // 1 is between Long 0 and Double 2.0, so it is inside and must throw.
            ExceptionUtils.withinRange(1, (long)0, (double)2, "testWithinRangeInt1Long0Double2");
            fail("withinRange(int 1, long 0, double 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(int 2, long 0, double 2) 
     */
    public void testWithinRangeInt2Long0Double2() throws Exception
    {
        try
        {
            // 2 equals Double 2.0 at the top end, so it is inside and must throw.
            ExceptionUtils.withinRange(2, (long)0, (double)2, "testWithinRangeInt2Long0Double2");
            fail("withinRange(int 2, long 0, double 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * withinRange(int 3, long 0, double 2) 
     */
    public void testWithinRangeInt3Long0Double2() throws Exception
    {
        try
        {
            // 3 is above Double 2.0, so it is outside and must pass.
            ExceptionUtils.withinRange(3, (long)0, (double)2, "testWithinRangeInt3Long0Double2");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("withinRange(int 3, long 0, double 2) throw SplkIllegalArgumentException");
        }
    }
    
    ///////////////////////////////////////////
    // outsideRange
    
    /**
     * outsideRange(null, 0, 2) 
     */
    public void testOutsideRangeNull02() throws Exception
    {
        try
        {
            // outsideRange(value, min, max) rejects a null value like the other range guards.
            ExceptionUtils.outsideRange(null, 0, 2, "testOutsideRangeNull02");
            fail("outsideRange(null, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * outsideRange(0, null, 2) 
     */
    public void testOutsideRange0Null2() throws Exception
    {
        try
        {
            // A null lower bound is rejected.
            ExceptionUtils.outsideRange(0, null, 2, "testOutsideRange0Null2");
            fail("outsideRange(0, null, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * outsideRange(0, 2, null) 
     */
    public void testOutsideRange02Null() throws Exception
    {
        try
        {
            // A null upper bound is rejected.
            ExceptionUtils.outsideRange(0, 2, null, "testOutsideRange02Null");
            fail("outsideRange(0, 2, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * outsideRange(null, null, null) 
     */
    public void testOutsideRangeNullNullNull() throws Exception
    {
        try
        {
            // All three null still throws.
            ExceptionUtils.outsideRange(null, null, null, "testOutsideRangeNullNullNull");
            fail("outsideRange(null, null, null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * outsideRange(-1, 0, 2) 
     */
    public void testOutsideRangeNeg02() throws Exception
    {
        try
        {
            // -1 is below the lower bound 0, so the value is outside the range and the guard must
            // throw.
            ExceptionUtils.outsideRange(-1, 0, 2, "testOutsideRangeNeg02");
            fail("outsideRange(-1, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * outsideRange(-1, 0, 2, 10) 
     */
    public void testOutsideRangeNeg02ErrorCode() throws Exception
    {
        try
        {
            // Same outside-range input as testOutsideRangeNeg02, with error number 10 attached.
            ExceptionUtils.outsideRange(-1, 0, 2, "testOutsideRangeNeg02ErrorCode", 10);
            fail("outsideRange(-1, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to outsideRange.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * outsideRange(0, 0, 2) 
     */
    public void testOutsideRange002() throws Exception
    {
        try
        {
            // 0 equals the lower bound and is not outside, so it passes; for each value from -1 to
            // 3 tested here, outsideRange throws exactly where withinRange does not.
            ExceptionUtils.outsideRange(0, 0, 2, "testOutsideRange002");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(0, 0, 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(1, 0, 2) 
     */
    public void testOutsideRange102() throws Exception
    {
        try
        {
            // 1 is inside the range, so no throw is expected.
            ExceptionUtils.outsideRange(1, 0, 2, "testOutsideRange102");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(1, 0, 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(2, 0, 2) 
     */
    public void testOutsideRange202() throws Exception
    {
        try
        {
            // 2 equals the upper bound and is not outside, so no throw is expected.
            ExceptionUtils.outsideRange(2, 0, 2, "testOutsideRange202");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(2, 0, 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(3, 0, 2) 
     */
    public void testOutsideRange302() throws Exception
    {
        try
        {
            // 3 is above the upper bound 2, so the guard must throw.
            ExceptionUtils.outsideRange(3, 0, 2, "testOutsideRange302");
            fail("outsideRange(3, 0, 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * outsideRange(int -1, long 0, double 2) 
     */
    public void testOutsideRangeIntNegLong0Double2() throws Exception
    {
        try
        {
            // Integer -1 against Long 0 and Double 2.0 is below the range by value, so this must
            // throw.
            ExceptionUtils.outsideRange(-1, (long)0, (double)2, "testOutsideRangeIntNegLong0Double2");
            fail("outsideRange(int -1, long 0, double 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * outsideRange(int 0, long 0, double 2) 
     */
    public void testOutsideRangeInt0Long0Double2() throws Exception
    {
        try
        {
            // 0 equals the Long lower bound, so it is inside and must pass.
            ExceptionUtils.outsideRange(0, (long)0, (double)2, "testOutsideRangeInt0Long0Double2");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(int 0, long 0, double 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(int 1, long 0, double 2) 
     */
    public void testOutsideRangeInt1Long0Double2() throws Exception
    {
        try
        {
            // 1 lies between the bounds, so it must pass.
            ExceptionUtils.outsideRange(1, (long)0, (double)2, "testOutsideRangeInt1Long0Double2");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(int 1, long 0, double 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(int 2, long 0, double 2) 
     */
    public void testOutsideRangeInt2Long0Double2() throws Exception
    {
        try
        {
            // 2 equals the Double upper bound 2.0, so it is inside and must pass.
            ExceptionUtils.outsideRange(2, (long)0, (double)2, "testOutsideRangeInt2Long0Double2");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("outsideRange(int 2, long 0, double 2) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * outsideRange(int 3, long 0, double 2) 
     */
    public void testOutsideRangeInt3Long0Double2() throws Exception
    {
        try
        {
            // 3 is above Double 2.0, so it is outside and must throw.
            ExceptionUtils.outsideRange(3, (long)0, (double)2, "testOutsideRangeInt3Long0Double2");
            fail("outsideRange(int 3, long 0, double 2) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    ///////////////////////////////////////////
    // isNull
    
    /**
     * isNull(null) 
     */
    public void testIsNullNull() throws Exception
    {
        try
        {
            // A literal null must make isNull throw.
            ExceptionUtils.isNull(null, "testIsNullNull");
            fail("isNull(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNull(null, 10) 
     */
    public void testIsNullNullErrorCode() throws Exception
    {
        try
        {
            // Same null input with error number 10 attached.
            ExceptionUtils.isNull(null, "testIsNullNullErrorCode", 10);
            fail("isNull(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to isNull.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * isNull(null obj) 
     */
    public void testIsNullNullObject() throws Exception
    {
        try
        {
            Object obj = null;
            // Same rule when the null arrives through a variable declared as Object.
            ExceptionUtils.isNull(obj, "testIsNullNullObject");
            fail("isNull(null obj) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNull(valid obj) 
     */
    public void testIsNullValidObject() throws Exception
    {
        try
        {
            Object obj = new Object();
            // Any non-null object passes isNull.
            ExceptionUtils.isNull(obj, "testIsNullValidObject");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNull(valid obj) throw SplkIllegalArgumentException");
        }
    }

    ///////////////////////////////////////////
    // isNotNull
    
    /**
     * isNotNull(null) 
     */
    public void testIsNotNullNull() throws Exception
    {
        try
        {
            // isNotNull is the inverse guard: a null argument passes without a throw.
            ExceptionUtils.isNotNull(null, "testIsNotNullNull");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNotNull(null) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * isNotNull(null obj) 
     */
    public void testIsNotNullNullObject() throws Exception
    {
        try
        {
            Object obj = null;
            // A null held in an Object variable also passes.
            ExceptionUtils.isNotNull(obj, "testIsNotNullNullObject");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNotNull(null obj) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * isNotNull(valid obj) 
     */
    public void testIsNotNullValidObject() throws Exception
    {
        try
        {
            Object obj = new Object();
            // A non-null object must make isNotNull throw.
            ExceptionUtils.isNotNull(obj, "testIsNotNullValidObject");
            fail("isNotNull(valid obj) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNotNull(valid obj, 10) 
     */
    public void testIsNotNullValidObjectErrorCode() throws Exception
    {
        try
        {
            Object obj = new Object();
            // Same non-null input with error number 10 attached.
            ExceptionUtils.isNotNull(obj, "testIsNotNullValidObjectErrorCode", 10);
            fail("isNotNull(valid obj) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to isNotNull.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    ///////////////////////////////////////////
    // isNullOrEmpty
    
    /**
     * isNullOrEmpty(null) 
     */
    public void testIsNullOrEmptyNull() throws Exception
    {
        try
        {
            // A null argument must make isNullOrEmpty throw.
            ExceptionUtils.isNullOrEmpty(null, "testIsNullOrEmptyNull");
            fail("isNullOrEmpty(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrEmpty(null, 10) 
     */
    public void testIsNullOrEmptyNullErrorCode() throws Exception
    {
        try
        {
            // Same null input with error number 10 attached.
            ExceptionUtils.isNullOrEmpty(null, "testIsNullOrEmptyNullErrorCode", 10);
            fail("isNullOrEmpty(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to isNullOrEmpty.
            assertEquals(10, re.getErrorNumber());
        }
    }
    
    /**
     * isNullOrEmpty(null obj) 
     */
    public void testIsNullOrEmptyNullObject() throws Exception
    {
        try
        {
            Object obj = null;
            // A null held in an Object variable also throws.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyNullObject");
            fail("isNullOrEmpty(null obj) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrEmpty(valid obj) 
     */
    public void testIsNullOrEmptyValidObject() throws Exception
    {
        try
        {
            Object obj = new Object();
            // A plain Object has no length or size, and the test requires it to be accepted as
            // non-empty.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyValidObject");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrEmpty(valid obj) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * isNullOrEmpty(empty string) 
     */
    public void testIsNullOrEmptyEmptyString() throws Exception
    {
        try
        {
            // new String() has length 0, so the emptiness check applies to strings and must throw.
            String obj = new String();
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyEmptyString");
            fail("isNullOrEmpty(empty string) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrEmpty(not empty string) 
     */
    public void testIsNullOrEmptyNotEmptyString() throws Exception
    {
        try
        {
            String obj = new String("hello");
            // A string with content passes.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyNotEmptyString");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrEmpty(not empty string) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * isNullOrEmpty(empty list) 
     */
    public void testIsNullOrEmptyEmptyList() throws Exception
    {
        try
        {
            List<String> obj = new ArrayList();
            // A list with no elements counts as empty and must throw.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyEmptyList");
            fail("isNullOrEmpty(empty list) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrEmpty(not empty list) 
     */
    public void testIsNullOrEmptyNotEmptyList() throws Exception
    {
        try
        {
            List<String> obj = new ArrayList();
            obj.add("hello");
            // One element is enough for the list to pass.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyNotEmptyList");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrEmpty(not empty list) throw SplkIllegalArgumentException");
        }
    }
    
    /**
     * isNullOrEmpty(empty map) 
     */
    public void testIsNullOrEmptyEmptyMap() throws Exception
    {
        try
        {
            Map<String, String> obj = new HashMap();
            // A map with no entries counts as empty and must throw.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyEmptyMap");
            fail("isNullOrEmpty(empty map) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrEmpty(not empty map) 
     */
    public void testIsNullOrEmptyNotEmptyMap() throws Exception
    {
        try
        {
            Map<String, String> obj = new HashMap();
            obj.put("hello", "world");
            // One entry is enough for the map to pass.
            ExceptionUtils.isNullOrEmpty(obj, "testIsNullOrEmptyNotEmptyMap");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrEmpty(not empty map) throw SplkIllegalArgumentException");
        }
    }
    
    ///////////////////////////////////////////
    // isNullOrContainsNull
    
    /**
     * isNullOrContainsNull(null) 
     */
    public void testIsNullOrContainsNullNull() throws Exception
    {
        try
        {
            // A null argument must make isNullOrContainsNull throw.
            ExceptionUtils.isNullOrContainsNull(null, "testIsNullOrContainsNullNull");
            fail("isNullOrContainsNull(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }
    
    /**
     * isNullOrContainsNull(null, 10) 
     */
    public void testIsNullOrContainsNullNullErrorCode() throws Exception
    {
        try
        {
            // Same null input with error number 10 attached.
            ExceptionUtils.isNullOrContainsNull(null, "testIsNullOrContainsNullNullErrorCode", 10);
            fail("isNullOrContainsNull(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
            // The thrown exception must report the 10 given to isNullOrContainsNull.
            assertEquals(10, re.getErrorNumber());
        }
    }

    /**
     * isNullOrContainsNull(null collection) 
     */
    public void testIsNullOrContainsNullNullCollection() throws Exception
    {
        try
        {
            List coll = null;
            // A null held in a List variable also throws.
            ExceptionUtils.isNullOrContainsNull(coll, "testIsNullOrContainsNullNullCollection");
            fail("isNullOrContainsNull(null collection) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * isNullOrContainsNull(empty collection) 
     */
    public void testIsNullOrContainsNullEmptyCollection() throws Exception
    {
        try
        {
            List<Object> coll = new ArrayList<Object>();
            // An empty collection holds no null element and passes; unlike isNullOrEmpty,
            // emptiness alone is not a failure here.
            ExceptionUtils.isNullOrContainsNull(coll, "testIsNullOrContainsNullEmptyCollection");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrContainsNull(empty collection) throw SplkIllegalArgumentException");
        }
    }

    /**
     * isNullOrContainsNull(1 null value collection) 
     */
    public void testIsNullOrContainsNull1NullValueCollection() throws Exception
    {
        try
        {
            List<Object> coll = new ArrayList<Object>();
            coll.add(null);
            // A single null element is enough to throw.
            ExceptionUtils.isNullOrContainsNull(coll, "testIsNullOrContainsNull1NullValueCollection");
            fail("isNullOrContainsNull(1 null value collection) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * isNullOrContainsNull(1 not null value collection) 
     */
    public void testIsNullOrContainsNull1NotNullValueCollection() throws Exception
    {
        try
        {
            List<Object> coll = new ArrayList<Object>();
            coll.add(new Object());
            // One non-null element passes.
            ExceptionUtils.isNullOrContainsNull(coll, "testIsNullOrContainsNull1NotNullValueCollection");
        }
        catch (SplkIllegalArgumentException re)
        {
            fail("isNullOrContainsNull(1 not null value collection) throw SplkIllegalArgumentException");
        }
    }

    /**
     * isNullOrContainsNull(1 not null and 1 null value collection) 
     */
    public void testIsNullOrContainsNull1NotNull1NullValueCollection() throws Exception
    {
        try
        {
            List<Object> coll = new ArrayList<Object>();
            coll.add(new Object());
            coll.add(null);
            // The null sits after a non-null element, so the guard must look past the first
            // element to find it and throw.
            ExceptionUtils.isNullOrContainsNull(coll, "testIsNullOrContainsNull1NotNull1NullValueCollection");
            fail("isNullOrContainsNull(1 not null and 1 null value collection) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException re)
        {
        }
    }

    /**
     * checkIfNull takes its arguments in a different order from the guards above: the value, then
     * the error number, then the message.
     */
    public void testCheckIfNull() throws Exception
    {
        // Set only inside the catch, so the assertion after the try can tell a thrown exception
        // from a quiet return, which an empty catch alone could not.
        boolean thrownException = false;
        try
        {
            // A null value must throw, with 2 as the error number and the message "3" passed
            // through as the whole exception text.
            ExceptionUtils.checkIfNull(null, 2, "3");
        } 
        catch (SplkIllegalArgumentException eie)
        {
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", 2, eie.getErrorNumber());
            // getMessage must equal the given message exactly, so nothing may be added to it when
            // the exception is built.
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", "3", eie.getMessage());
            thrownException = true;
        }

        // Fails the test if checkIfNull returned for null without throwing.
        assertEquals("ExceptionUtils: testCheckIfNull Null value - caught exception", true, thrownException);

        // If isNullOrEmpty is used instead, then this should throw the exception
        thrownException = false;
        try
        {
            // An empty string is not null, so checkIfNull must accept it.
            ExceptionUtils.checkIfNull("", 2, "3");
        }
        catch (SplkIllegalArgumentException eie)
        {
            thrownException = true;
        }
        // Expected false: the flag stays unset because no exception was raised.
        assertEquals("ExceptionUtils: testCheckIfNull Empty value - caught exception", false, thrownException);

        // Reset so the result of the empty-string case cannot carry over into the next check.
        thrownException = false;
        try
        {
            // A non-empty value passes.
            ExceptionUtils.checkIfNull("1", 2, "3");
        } 
        catch (SplkIllegalArgumentException eie)
        {
            thrownException = true;
        }
        assertEquals("ExceptionUtils: testCheckIfNull Got value - caught exception", false, thrownException);
    }

    /**
     * Same three inputs as testCheckIfNull, but here the empty string joins null on the throwing
     * side.
     */
    public void testCheckIfNullOrEmpty() throws Exception
    {
        boolean thrownException = false;
        try
        {
            // A null value must throw with error number 2 and message "3".
            ExceptionUtils.checkIfNullOrEmpty(null, 2, "3");
        } 
        catch (SplkIllegalArgumentException eie)
        {
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", 2, eie.getErrorNumber());
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", "3", eie.getMessage());
            thrownException = true;
        }

        assertEquals("ExceptionUtils: testCheckIfNull Null value - caught exception", true, thrownException);

        thrownException = false;
        try
        {
            // An empty string must throw with the same error number and message as null, so both
            // rejections produce the same exception contents.
            ExceptionUtils.checkIfNullOrEmpty("", 2, "3");
        }
        catch (SplkIllegalArgumentException eie)
        {
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", 2, eie.getErrorNumber());
            assertEquals("ExceptionUtils: testCheckIfNull Null value - getErrorNumber", "3", eie.getMessage());
            thrownException = true;
        }

        // Fails the test if the empty string was accepted.
        assertEquals("ExceptionUtils: testCheckIfNull Null value - caught exception", true, thrownException);

        thrownException = false;
        try
        {
            // A non-empty value passes.
            ExceptionUtils.checkIfNullOrEmpty("1", 2, "3");
        } 
        catch (SplkIllegalArgumentException eie)
        {
            thrownException = true;
        }
        // Expected false: "1" raised no exception.
        assertEquals("ExceptionUtils: testCheckIfNull Got value - caught exception", false, thrownException);
    }
}
