package com.melbevik.pattern.functor;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.functor.helper.MyFunction0Arg;
import com.melbevik.pattern.functor.helper.MyFunction1IntCall1StringCallMethods;
import com.melbevik.pattern.functor.helper.MyFunction1IntCallMethod;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Tests for FunctionBoundMethodAdapter.
 */
public class FunctionBoundMethodAdapterTest extends TestCase {
    static {
        // Runs once when the class loads, before any test in this class.
        SetupTestEnvironment.setup();
    }

    public static Test suite() {
        return new TestSuite(FunctionBoundMethodAdapterTest.class);
    }
    
    public static void main(String[] args) {
        TestRunner.run(FunctionBoundMethodAdapterTest.class);
        FunctionBoundMethodAdapterTest.suite();
    }

    public FunctionBoundMethodAdapterTest(String name) {
        super(name);
    }

    /**
     *  Constructor with no method should throw.
     */
    public void testConstructorNullMethod() throws Exception {
        try {
            // Only the one-argument constructor matches, so null goes to the Method check.
            new FunctionBoundMethodAdapter<MyFunction0Arg>(null);
            fail("Null method constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a method should not throw.
     */
    public void testConstructorValidMethod() throws Exception {
        FunctionBoundMethodAdapter<MyFunction0Arg> adapter = null;
        // With no parameter types this finds the zero-argument apply. NoSuchMethodException would
        // fail the test through throws Exception.
        Method method = MyFunction0Arg.class.getMethod("apply");
        try {
            adapter = new FunctionBoundMethodAdapter<MyFunction0Arg>(method);
        }
        catch (SplkIllegalArgumentException e) {
            fail("Valid method constructor throw SplkIllegalArgumentException");
        }
        // The adapter must keep the exact Method it was given.
        assertEquals(method, adapter.getMethod());
    }

    /**
     *  Constructor with a null class and a valid methodname should throw.
     */
    public void testConstructorNullClassValidMethodname() throws Exception {
        try {
            // Two arguments select the (Class, String) constructor. The class is checked before
            // the name.
            new FunctionBoundMethodAdapter<MyFunction0Arg>(null, "apply");
            fail("Null class valid name constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a valid class and null methodname should throw.
     */
    public void testConstructorValidClassNullMethodname() throws Exception {
        try {
            new FunctionBoundMethodAdapter<MyFunction0Arg>(MyFunction0Arg.class, null);
            fail("Valid class null name constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a valid class and an empty methodname should throw.
     */
    public void testConstructorValidClassEmptyMethodname() throws Exception {
        try {
            // An empty name is rejected before any method lookup.
            new FunctionBoundMethodAdapter<MyFunction0Arg>(MyFunction0Arg.class, "");
            fail("Valid class empty name constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a valid class and an non-existent method name should throw.
     */
    public void testConstructorValidClassNotfoundMethodname() throws Exception {
        try {
            // No method has this name, so the count is 0 and the constructor must throw.
            new FunctionBoundMethodAdapter<MyFunction0Arg>(MyFunction0Arg.class, "hello");
            fail("Valid class not found name constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a valid class and a method name found twice should throw.
     */
    public void testConstructorValidClass2FoundMethodname() throws Exception {
        try {
            // Expects the helper to have two public methods named call, giving a count of 2.
            new FunctionBoundMethodAdapter<MyFunction1IntCall1StringCallMethods>(MyFunction1IntCall1StringCallMethods.class, "call");
            fail("Valid class 2 found name constructor did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // Expected
        }
    }

    /**
     *  Constructor with a valid class and an valid method name should not throw.
     */
    public void testConstructorValidClassValidMethodname() throws Exception {
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = null;
        // Looked up separately by parameter type to compare with the method found by name.
        Method method = MyFunction1IntCallMethod.class.getMethod("call", new Class[] { Integer.class });
        try {
            adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        }
        catch (SplkIllegalArgumentException e) {
            fail("Valid class valid name constructor throw SplkIllegalArgumentException");
        }
        // Method.equals compares declaring class, name, parameter types and return type, so two
        // separate lookups compare equal.
        assertEquals(method, adapter.getMethod());
    }

    /**
     *  Test toString of simple case.
     */
    public void testToString() throws Exception {
        FunctionBoundMethodAdapter<MyFunction0Arg> adapter = new FunctionBoundMethodAdapter<MyFunction0Arg>(MyFunction0Arg.class, "apply");
        // This is Method.toString() text: modifiers, return type, qualified class, name and
        // parameters. Renaming or moving the helper breaks it.
        assertEquals("FunctionBoundMethodAdapter{public void com.melbevik.pattern.functor.helper.MyFunction0Arg.apply()}", adapter.toString());
    }

    /**
     *  Test apply for null func with 0 arguments. Should throw.
     */
    public void testApplyMyFunction1IntCallMethodNullFunc0Arg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        try {
            // No varargs given, so args is an empty array. apply must reject the null func before
            // reflection.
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
    public void testApplyMyFunction1IntCallMethodNullFunc1Arg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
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
    public void testApplyNoCheckMyFunction1IntCallMethodNullFunc0Arg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        try {
            // applyNoCheck skips the func check, so the NullPointerException from Method.invoke
            // escapes unwrapped.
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
    public void testApplyNoCheckMyFunction1IntCallMethodNullFunc1Arg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        try {
            adapter.applyNoCheck(null, 5);
            fail("applyNoCheck(null, 5) did not throw NullPointerException");
        }
        catch (NullPointerException e) {
            // expected
        }
    }

    /**
     *  Test applyNoCheck for valid func with 0 arguments. Should throw.
     */
    public void testApplyNoCheckMyFunction1IntCallMethodValidFunc0Arg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        MyFunction1IntCallMethod myFunc = new MyFunction1IntCallMethod();
        try {
            // invoke rejects a missing argument with IllegalArgumentException, which is wrapped.
            // call never runs, so isCalled stays false.
            adapter.applyNoCheck(myFunc);
            fail("applyNoCheck(func) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     *  Test applyNoCheck for valid func with 1 int argument. Should not throw.
     */
    public void testApplyNoCheckMyFunction1IntCallMethodValidFunc1IntArg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        MyFunction1IntCallMethod myFunc = new MyFunction1IntCallMethod();
        try {
            // 5 is autoboxed to Integer, which matches call's parameter.
            adapter.applyNoCheck(myFunc,5);
        }
        catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(func, 5) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(5, myFunc.arg1);
    }

    /**
     *  Test applyNoCheck for valid func with 1 String argument. Should throw.
     */
    public void testApplyNoCheckMyFunction1IntCallMethodValidFunc1StringArg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        MyFunction1IntCallMethod myFunc = new MyFunction1IntCallMethod();
        try {
            // A String is not assignable to Integer, so invoke refuses before call runs.
            adapter.applyNoCheck(myFunc,"hello");
            fail("applyNoCheck(func, hello) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     *  Test applyNoCheck for valid func with 2 int arguments. Should throw.
     */
    public void testApplyNoCheckMyFunction1IntCallMethodValidFunc2IntArg() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        MyFunction1IntCallMethod myFunc = new MyFunction1IntCallMethod();
        try {
            // Extra arguments are rejected, not ignored.
            adapter.applyNoCheck(myFunc,5, 6);
            fail("applyNoCheck(func, 5, 6) did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     *  Test applyNoCheck for throwing func with 1 int argument. Should throw.
     */
    public void testApplyNoCheckMyFunction1IntCallMethodValidFunc1IntArgThrow() throws Exception {
        // constructed with "call", so it requires 1 integer argument.
        FunctionBoundMethodAdapter<MyFunction1IntCallMethod> adapter = new FunctionBoundMethodAdapter<MyFunction1IntCallMethod>(MyFunction1IntCallMethod.class, "call");
        // Built to throw from call. The exception arrives as InvocationTargetException and is
        // wrapped.
        MyFunction1IntCallMethod myFunc = new MyFunction1IntCallMethod(true);
        try {
            adapter.applyNoCheck(myFunc,5);
            fail("applyNoCheck(func, 5) of throwing func did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e) {
            // expected
        }
        // call ran before throwing, so isCalled and arg1 are already set.
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(5, myFunc.arg1);
    }

}
