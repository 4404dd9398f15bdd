/*
 * Exercises FunctionVarArgsAdapter with JUnit 3 test methods, each building a fresh adapter and,
 * where a call must succeed, a fresh MyFunctionVarArgs whose isCalled flag and args array record
 * what reached it. The checked apply path is expected to reject a null function with
 * SplkIllegalArgumentException. applyNoCheck on a null function is expected to fail with
 * NullPointerException instead. Successful calls verify that the arguments arrive unchanged in
 * count, order and type, including the empty case.
 */
package com.melbevik.pattern.functor;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.functor.helper.MyFunctionVarArgs;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Tests for functor adapter for "any args".
 */
public class FunctionVarArgsAdapterTest extends TestCase {
    static {
        // Runs once when the class loads, so the environment is prepared before any test method
        // runs.
        SetupTestEnvironment.setup();
    }
    /**
     * Collects every public method named test* into a suite for JUnit 3 runners.
     */
    public static Test suite() {
        return new TestSuite(FunctionVarArgsAdapterTest.class);
    }
    /**
     * Lets the tests run in a text runner when the class is launched directly.
     */
    public static void main(String[] args) {
        TestRunner.run(FunctionVarArgsAdapterTest.class);
        FunctionVarArgsAdapterTest.suite();
    }

    public FunctionVarArgsAdapterTest(String name) {
        super(name);
    }

    /**
     *  Test toString of simple case.
     */
    public void testToString() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        // The adapter holds no state, so its text form is a fixed string.
        assertEquals("FunctionVarArgsAdapter{}", adapter.toString());
    }

    /**
     *  Test apply for null func with 0 arguments. Should throw.
     */
    public void testApplyMyFunctionVarArgsNullFunc0Arg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        try {
            // A lone null binds to func with an empty argument array, so the checked path must
            // reject it before anything is invoked.
            adapter.apply(null);
            fail("apply(null) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
    }

    /**
     *  Test apply for null func with 1 argument. Should throw.
     */
    public void testApplyMyFunctionVarArgsNullFunc1Arg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        try {
            adapter.apply(null, 5);
            fail("apply(null, 5) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
    }

    /**
     *  Test applyNoCheck for null func with 0 arguments. Should throw NullPointerException.
     */
    public void testApplyNoCheckMyFunctionVarArgsNullFunc0Arg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        try {
            // applyNoCheck performs no checks, so the failure is the NullPointerException from
            // invoking the null func rather than SplkIllegalArgumentException.
            adapter.applyNoCheck(null);
            fail("applyNoCheck(null) did not throw NullPointerException");
        }
        catch (NullPointerException e) {
            // expected
        }
    }

    /**
     *  Test applyNoCheck for null func with 1 argument. Should throw.
     */
    public void testApplyNoCheckMyFunctionVarArgsNullFunc1Arg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        try {
            // The extra argument does not change the outcome, since the null func fails before any
            // argument is used.
            adapter.applyNoCheck(null, 5);
            fail("applyNoCheck(null, 5) did not throw NullPointerException");
        }
        catch (NullPointerException e) {
            // expected
        }
    }

    /**
     *  Test applyNoCheck for valid func with 0 arguments. Should not throw.
     */
    public void testApplyNoCheckMyFunctionVarArgsValidFunc0Arg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        MyFunctionVarArgs myFunc = new MyFunctionVarArgs();
        try {
            // With nothing after func, Java passes an empty array, which the function receives
            // directly.
            adapter.applyNoCheck(myFunc);
        }
        catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(func) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        // Length 0 confirms the function got an empty array rather than null.
        assertEquals(0, myFunc.args.length);
    }

    /**
     *  Test applyNoCheck for valid func with 1 int argument. Should not throw.
     */
    public void testApplyNoCheckMyFunctionVarArgsValidFunc1IntArg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        MyFunctionVarArgs myFunc = new MyFunctionVarArgs();
        try {
            // The int 5 is autoboxed to an Integer when the varargs array is built.
            adapter.applyNoCheck(myFunc,5);
        }
        catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(func, 5) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(1, myFunc.args.length);
        // Compared with Integer.valueOf(5) because the array holds the boxed value.
        assertEquals(Integer.valueOf(5), myFunc.args[0]);
    }

    /**
     *  Test applyNoCheck for valid func with 1 int and 1 String argument. Should not throw.
     */
    public void testApplyNoCheckMyFunctionVarArgsValidFunc1Int1StrArg() throws Exception {
        FunctionVarArgsAdapter<MyFunctionVarArgs> adapter = new FunctionVarArgsAdapter<MyFunctionVarArgs>();
        MyFunctionVarArgs myFunc = new MyFunctionVarArgs();
        try {
            // Mixed types are allowed because every element is carried as Object.
            adapter.applyNoCheck(myFunc, 5, "hi");
        }
        catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(func, 5, hi) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(2, myFunc.args.length);
        // Order is kept: index 0 holds the boxed 5 and index 1 the String.
        assertEquals(Integer.valueOf(5), myFunc.args[0]);
        assertEquals("hi", myFunc.args[1]);
    }

}
