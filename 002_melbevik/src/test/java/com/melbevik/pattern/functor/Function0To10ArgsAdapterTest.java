/*
 * JUnit 3 tests that pin down how Function0To10ArgsAdapter forwards a call to a function object
 * taking zero to ten arguments. Each test builds a fresh adapter typed on one helper function
 * class and calls apply or applyNoCheck with some argument list. It then inspects the helper's
 * public isCalled flag and its arg1 to argN fields. A rejected call must raise
 * SplkIllegalArgumentException and leave isCalled false, while an accepted call must set isCalled
 * and store every argument in its slot in the order given. A null function is a separate case:
 * apply must reject it with SplkIllegalArgumentException, but applyNoCheck lets a
 * NullPointerException surface.
 */
package com.melbevik.pattern.functor;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.functor.helper.FuncEnum;
import com.melbevik.pattern.functor.helper.ITestBaseClass;
import com.melbevik.pattern.functor.helper.MyFunction0Arg;
import com.melbevik.pattern.functor.helper.MyFunction10IntArg;
import com.melbevik.pattern.functor.helper.MyFunction1Int1String1Bool1Enum1DeriveArg;
import com.melbevik.pattern.functor.helper.MyFunction1Int1String1Bool1Enum1DeriveLongArg;
import com.melbevik.pattern.functor.helper.MyFunction1Int1String1Bool1EnumArg;
import com.melbevik.pattern.functor.helper.MyFunction1Int1String1BoolArg;
import com.melbevik.pattern.functor.helper.MyFunction1Int1StringArg;
import com.melbevik.pattern.functor.helper.MyFunction1IntArg;
import com.melbevik.pattern.functor.helper.MyFunction7IntArg;
import com.melbevik.pattern.functor.helper.MyFunction8IntArg;
import com.melbevik.pattern.functor.helper.MyFunction9IntArg;
import com.melbevik.pattern.functor.helper.MyTestDeriveClass;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs under the JUnit 3 model, in which the framework creates one instance per public test method
 * through the String constructor. Nothing set up inside one test is therefore seen by another,
 * except what the static block prepares.
 */
public class Function0To10ArgsAdapterTest extends TestCase {
    
    static {
        // Runs once, when the class is first loaded and before any instance or test exists, so
        // every test sees the prepared environment. Both main and suite touch the class first, so
        // neither path can skip this setup.
        SetupTestEnvironment.setup();
    }
    /**
     * Empty subclass used only to show that the adapter accepts a subtype of its type parameter;
     * it inherits isCalled, arg1 and all behaviour unchanged. Being a non-static inner class, it
     * can be created only from an instance context such as a test method, which is where the
     * derived-function test builds it.
     */
    public class NewMyFunction1IntArg extends MyFunction1IntArg {
    }
    
    /**
     * Create the test suite
     *
     * @return the suite of tests being tested
     */
    public static Test suite() {
        // TestSuite scans the class by reflection and adds one test for each public no-argument
        // method whose name starts with test. A new case therefore only needs a method that
        // follows that naming.
        return new TestSuite(Function0To10ArgsAdapterTest.class);
    }
    
    /**
     * Main method to run this test.
     */
    public static void main(String[] args) {
        // The text runner builds its own suite from the class, runs every test and prints the
        // results to standard output.
        TestRunner.run(Function0To10ArgsAdapterTest.class);
        suite();
    }
    /**
     * Test class constructor.
     * @param name - name of test.
     */
    public Function0To10ArgsAdapterTest(String name) {
        // JUnit 3 stores this name, and runTest later invokes the method with exactly that name,
        // so it must match a test method.
        super(name);
    }
    
    /**
     * Test toString
     */
    public void testToString() throws Exception {
        // A freshly constructed adapter with no function bound is the input here.
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        // The expected text is exact, including the empty braces, so any field later added to the
        // toString output would break this assertion.
        assertEquals("Function0To10ArgsAdapter{}", adapter.toString());
    }
    
    /**
     * Test that apply with null func and no args throws SplkIllegalArgumentException
     */
    public void testApplyMyFunction1IntArgNullFunc0Arg() throws Exception {
        // The type parameter only fixes the expected function class. The null passed below carries
        // no type information, so the adapter has to detect it at run time.
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        // The fail call sits inside the try and throws AssertionFailedError, which the catch for
        // SplkIllegalArgumentException does not match, so a call that throws nothing still fails
        // the test. Every later negative test relies on this same layout.
        try {
            // With a null function and no further arguments, apply must reject the call itself
            // rather than let a NullPointerException escape.
            adapter.apply(null);
            fail("apply(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
    }
    
    /**
     * Test that apply with null func and 1 arg throws SplkIllegalArgumentException
     */
    public void testApplyMyFunction1IntArgNullFunc1Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        try {
            // Adding an argument must not change the outcome: the check on the null function has
            // to win over any matching of the argument 5.
            adapter.apply(null, 5);
            fail("apply(null, 5) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
    }
    
    /**
     * Test that applyNoCheck with null func and no args throws NullPointerException
     */
    public void testApplyNoCheckMyFunction1IntArgNullFunc0Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        try {
            // Unlike apply, applyNoCheck is expected to let the null reach code that dereferences
            // it. That is why this test catches NullPointerException and not
            // SplkIllegalArgumentException.
            adapter.applyNoCheck(null);
            fail("applyNoCheck(null) did not throw NullPointerException");
        } catch (NullPointerException e) {
            // Pass
        }
    }
    
    /**
     * Test that applyNoCheck with null func and 1 arg throws NullPointerException
     */
    public void testApplyNoCheckMyFunction1IntArgNullFunc1Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        try {
            // Same null case with one argument: the NullPointerException must come before any
            // argument count or type mismatch is reported.
            adapter.applyNoCheck(null, 5);
            fail("applyNoCheck(null, 5) did not throw NullPointerException");
        } catch (NullPointerException e) {
            // Pass
        }
    }
    
    /**
     * Test that applyNoCheck with 0 arg func and no args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction0ArgValidFunc0Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction0Arg> adapter = new Function0To10ArgsAdapter<MyFunction0Arg>();
        MyFunction0Arg myFunc = new MyFunction0Arg();
        try {
            // A zero-argument function called with no arguments is the matching case. Only
            // SplkIllegalArgumentException is turned into a failure here; any other exception
            // propagates through throws Exception and errors the test.
            adapter.applyNoCheck(myFunc);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(0 arg func) throw SplkIllegalArgumentException");
        }
        // isCalled shows that the helper's body actually ran, not merely that no exception was
        // thrown.
        assertTrue("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 0 arg func and 1 arg throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction0ArgValidFunc1Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction0Arg> adapter = new Function0To10ArgsAdapter<MyFunction0Arg>();
        MyFunction0Arg myFunc = new MyFunction0Arg();
        try {
            // One surplus argument, 4, against a function that takes none. Too many arguments must
            // be rejected even by applyNoCheck.
            adapter.applyNoCheck(myFunc, 4);
            fail("applyNoCheck(0 arg func, 5) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        // isCalled staying false shows that the mismatch is found before the function is invoked,
        // so a rejected call leaves the function untouched.
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1 int arg func and no args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1IntArgValidFunc0Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        MyFunction1IntArg myFunc = new MyFunction1IntArg();
        try {
            // Too few arguments: the one-int function gets none at all.
            adapter.applyNoCheck(myFunc);
            fail("applyNoCheck(1 arg func) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1 int arg func and 1 string arg throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1IntArgValidFunc1StringArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        MyFunction1IntArg myFunc = new MyFunction1IntArg();
        try {
            // Right count but wrong type: a String where an int is expected must be rejected. The
            // adapter therefore checks the argument types, not just how many arguments there are.
            adapter.applyNoCheck(myFunc, "hello");
            fail("applyNoCheck(1 arg func, hello) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1 int arg func and 1 int arg does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1IntArgValidFunc1IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        MyFunction1IntArg myFunc = new MyFunction1IntArg();
        try {
            // Exact match: one int argument for a one-int function.
            adapter.applyNoCheck(myFunc, 6);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int func, 6) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        // arg1 must hold the exact value passed, 6, which shows the argument was forwarded and not
        // left at the int default of 0.
        assertEquals(6, myFunc.arg1);
    }

    /**
     * Test that applyNoCheck with 1 int arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1IntArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        MyFunction1IntArg myFunc = new MyFunction1IntArg();
        try {
            // Two ints against a one-int function is one argument too many.
            adapter.applyNoCheck(myFunc, 6, 7);
            fail("applyNoCheck(1 int func, 6, 7) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with a derived 1 int arg func and 1 int arg does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1IntArgDerivedFunc1IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter = new Function0To10ArgsAdapter<MyFunction1IntArg>();
        // The static type is MyFunction1IntArg but the runtime class is the subclass, so the
        // adapter must also locate the function's method on a derived class.
        MyFunction1IntArg myFunc = new NewMyFunction1IntArg();
        try {
            adapter.applyNoCheck(myFunc, 6);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int derived func, 6) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        // The subclass declares nothing of its own, so the inherited behaviour must still fill
        // arg1 with 6 when the call goes through the subclass instance.
        assertEquals(6, myFunc.arg1);
    }

    /**
     * Test that applyNoCheck with 1int1string arg func and no args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1StrArgValidFunc0Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1StringArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1StringArg>();
        MyFunction1Int1StringArg myFunc = new MyFunction1Int1StringArg();
        try {
            // No arguments at all for a function that needs an int and a String.
            adapter.applyNoCheck(myFunc);
            fail("applyNoCheck(1 int 1 str func) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1int1string arg func and 1 int arg throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1StrArgValidFunc1IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1StringArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1StringArg>();
        MyFunction1Int1StringArg myFunc = new MyFunction1Int1StringArg();
        try {
            // Only the first of two parameters is supplied: 9 fits the int, but the absent String
            // must still cause rejection.
            adapter.applyNoCheck(myFunc, 9);
            fail("applyNoCheck(1 int 1 str func, 9) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1int1string arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1StrArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1StringArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1StringArg>();
        MyFunction1Int1StringArg myFunc = new MyFunction1Int1StringArg();
        try {
            // The count matches at two, but 20 is an int where a String is required, so this case
            // fails on type alone.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(1 int 1 str func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1int1string arg func and matching args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1StrArgValidFunc1Int1StrArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1StringArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1StringArg>();
        MyFunction1Int1StringArg myFunc = new MyFunction1Int1StringArg();
        try {
            // Mixed types are passed in declared order, int then String; swapping them would be a
            // type mismatch.
            adapter.applyNoCheck(myFunc, 9, "hello");
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int 1 str func, 9, hello) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(9, myFunc.arg1);
        // Both slots are checked, so the order is verified: 9 must be in arg1 and hello in arg2.
        assertEquals("hello", myFunc.arg2);
    }

    /**
     * Test that applyNoCheck with 1int1string1bool arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1BoolArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1BoolArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1BoolArg>();
        MyFunction1Int1String1BoolArg myFunc = new MyFunction1Int1String1BoolArg();
        try {
            // Two arguments for a three-parameter function: the count is short and the second
            // value has the wrong type.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(1 int 1 str 1 bool func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    
    /**
     * Test that applyNoCheck with 1int1string1bool arg func and matching args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1BoolArgValidFunc1Int1StrTrueArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1BoolArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1BoolArg>();
        MyFunction1Int1String1BoolArg myFunc = new MyFunction1Int1String1BoolArg();
        try {
            // The primitive true is passed for the boolean parameter.
            adapter.applyNoCheck(myFunc, 9, "hello", true);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int 1 str 1 bool func, 9, hello, true) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(9, myFunc.arg1);
        assertEquals("hello", myFunc.arg2);
        // arg3 is asserted true, the value passed, so a boolean left at its default false would
        // fail here.
        assertTrue(myFunc.arg3);
    }    
    
    
    /**
     * Test that applyNoCheck with 1int1string1bool1enum arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1EnumArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1EnumArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1EnumArg>();
        MyFunction1Int1String1Bool1EnumArg myFunc = new MyFunction1Int1String1Bool1EnumArg();
        try {
            // The same two-int mismatch, now against a four-parameter function that includes an
            // enum.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1int1string1bool1enum arg func and matching args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1EnumArgValidFunc1Int1StrTrueENUM2Arg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1EnumArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1EnumArg>();
        MyFunction1Int1String1Bool1EnumArg myFunc = new MyFunction1Int1String1Bool1EnumArg();
        try {
            // An enum constant fills the fourth parameter.
            adapter.applyNoCheck(myFunc, 9, "hello", true, FuncEnum.ENUM2);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum func, 9, hello, true, ENUM2) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(9, myFunc.arg1);
        assertEquals("hello", myFunc.arg2);
        assertTrue(myFunc.arg3);
        // Equality on the enum checks that exactly ENUM2 arrived, not just any FuncEnum value.
        assertEquals(FuncEnum.ENUM2, myFunc.arg4);
    }    

    /**
     * Test that applyNoCheck with 1int1string1bool1enum1derive arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1Enum1DeriveArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveArg>();
        MyFunction1Int1String1Bool1Enum1DeriveArg myFunc = new MyFunction1Int1String1Bool1Enum1DeriveArg();
        try {
            // Two ints against five parameters is rejected for both count and type.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum 1 derive func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }

    /**
     * Test that applyNoCheck with 1int1string1bool1enum1derive arg func and matching args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1Enum1DeriveArgValidFunc1Int1StrTrueENUM2DeriveArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveArg>();
        MyFunction1Int1String1Bool1Enum1DeriveArg myFunc = new MyFunction1Int1String1Bool1Enum1DeriveArg();
        // The argument is held in an ITestBaseClass variable while the object is a
        // MyTestDeriveClass. This exercises an argument whose declared class and runtime class
        // differ.
        ITestBaseClass deriveClass = new MyTestDeriveClass();
        try {
            adapter.applyNoCheck(myFunc, 9, "hello", true, FuncEnum.ENUM2, deriveClass);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum 1 derive func, 9, hello, true, ENUM2) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(9, myFunc.arg1);
        assertEquals("hello", myFunc.arg2);
        assertTrue(myFunc.arg3);
        assertEquals(FuncEnum.ENUM2, myFunc.arg4);
        // instanceof confirms that the value stored in arg5 keeps its MyTestDeriveClass runtime
        // type.
        assertTrue(myFunc.arg5  instanceof MyTestDeriveClass);
    }    
    /**
     * Test that applyNoCheck with 1int1string1bool1enum1derivelong arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1Enum1DeriveLongArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveLongArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveLongArg>();
        MyFunction1Int1String1Bool1Enum1DeriveLongArg myFunc = new MyFunction1Int1String1Bool1Enum1DeriveLongArg();
        try {
            // Two ints against six parameters is rejected.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum 1 derive long func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    

    /**
     * Test that applyNoCheck with 1int1string1bool1enum1derivelong arg func and matching args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction1Int1Str1Bool1Enum1DeriveLongArgValidFunc1Int1StrTrueENUM2DeriveLongArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveLongArg> adapter = new Function0To10ArgsAdapter<MyFunction1Int1String1Bool1Enum1DeriveLongArg>();
        MyFunction1Int1String1Bool1Enum1DeriveLongArg myFunc = new MyFunction1Int1String1Bool1Enum1DeriveLongArg();
        ITestBaseClass deriveClass = new MyTestDeriveClass();
        // A long primitive, 89, is passed for the sixth parameter.
        long l = 89L;
        try {
            adapter.applyNoCheck(myFunc, 9, "hello", true, FuncEnum.ENUM2, deriveClass, l);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(1 int 1 str 1 bool 1 enum 1 derive long func, 9, hello, true, ENUM2, 89) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(9, myFunc.arg1);
        assertEquals("hello", myFunc.arg2);
        assertTrue(myFunc.arg3);
        assertEquals(FuncEnum.ENUM2, myFunc.arg4);
        assertTrue(myFunc.arg5 instanceof MyTestDeriveClass);
        // arg6 offers longValue(), so it holds a boxed value. Unboxing it and comparing with ==
        // against the primitive 89 checks that the number arrived intact.
        assertTrue(l == myFunc.arg6.longValue());
    }    
    /**
     * Test that applyNoCheck with 7 int arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction7IntArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction7IntArg> adapter = new Function0To10ArgsAdapter<MyFunction7IntArg>();
        MyFunction7IntArg myFunc = new MyFunction7IntArg();
        try {
            // From here on the helpers take only ints. Two of them against seven parameters is a
            // pure count mismatch, since the types would otherwise fit.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(7 int func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    /**
     * Test that applyNoCheck with 7 int arg func and 7 int args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction7IntArgValidFunc7IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction7IntArg> adapter = new Function0To10ArgsAdapter<MyFunction7IntArg>();
        MyFunction7IntArg myFunc = new MyFunction7IntArg();
        try {
            // The distinct values 1 to 7 make any reordering visible: each argN must equal N.
            adapter.applyNoCheck(myFunc, 1, 2, 3, 4, 5, 6, 7);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(7 int func, 1, 2, 3, 4, 5, 6, 7) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(1, myFunc.arg1);
        assertEquals(2, myFunc.arg2);
        assertEquals(3, myFunc.arg3);
        assertEquals(4, myFunc.arg4);
        assertEquals(5, myFunc.arg5);
        assertEquals(6, myFunc.arg6);
        // The last slot is checked too, so dropping or shifting the final argument would fail.
        assertEquals(7, myFunc.arg7);
    }
    /**
     * Test that applyNoCheck with 8 int arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction8IntArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction8IntArg> adapter = new Function0To10ArgsAdapter<MyFunction8IntArg>();
        MyFunction8IntArg myFunc = new MyFunction8IntArg();
        try {
            // Two ints against eight parameters is a count mismatch.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(8 int func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    
    /**
     * Test that applyNoCheck with 8 int arg func and 8 int args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction8IntArgValidFunc8IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction8IntArg> adapter = new Function0To10ArgsAdapter<MyFunction8IntArg>();
        MyFunction8IntArg myFunc = new MyFunction8IntArg();
        try {
            // The values 1 to 8 go in order, so arg1 must receive 1 and arg8 must receive 8.
            adapter.applyNoCheck(myFunc, 1, 2, 3, 4, 5, 6, 7, 8);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(8 int func, 1, 2, 3, 4, 5, 6, 7, 8) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(1, myFunc.arg1);
        assertEquals(2, myFunc.arg2);
        assertEquals(3, myFunc.arg3);
        assertEquals(4, myFunc.arg4);
        assertEquals(5, myFunc.arg5);
        assertEquals(6, myFunc.arg6);
        assertEquals(7, myFunc.arg7);
        assertEquals(8, myFunc.arg8);
    }
    /**
     * Test that applyNoCheck with 9 int arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction9IntArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction9IntArg> adapter = new Function0To10ArgsAdapter<MyFunction9IntArg>();
        MyFunction9IntArg myFunc = new MyFunction9IntArg();
        try {
            // Two ints against nine parameters is a count mismatch.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(9 int func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    
    /**
     * Test that applyNoCheck with 9 int arg func and 9 int args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction9IntArgValidFunc9IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction9IntArg> adapter = new Function0To10ArgsAdapter<MyFunction9IntArg>();
        MyFunction9IntArg myFunc = new MyFunction9IntArg();
        try {
            // Each of the nine values equals its position, so arg9 must receive 9.
            adapter.applyNoCheck(myFunc, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(9 int func, 1, 2, 3, 4, 5, 6, 7, 8, 9) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(1, myFunc.arg1);
        assertEquals(2, myFunc.arg2);
        assertEquals(3, myFunc.arg3);
        assertEquals(4, myFunc.arg4);
        assertEquals(5, myFunc.arg5);
        assertEquals(6, myFunc.arg6);
        assertEquals(7, myFunc.arg7);
        assertEquals(8, myFunc.arg8);
        assertEquals(9, myFunc.arg9);
    }
    /**
     * Test that applyNoCheck with 10 int arg func and 2 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction10IntArgValidFunc2IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction10IntArg> adapter = new Function0To10ArgsAdapter<MyFunction10IntArg>();
        MyFunction10IntArg myFunc = new MyFunction10IntArg();
        try {
            // Two ints against ten parameters, the largest arity these tests use.
            adapter.applyNoCheck(myFunc, 9, 20);
            fail("applyNoCheck(10 int func, 9, 20) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        assertFalse("isCalled", myFunc.isCalled);
    }
    
    /**
     * Test that applyNoCheck with 10 int arg func and 10 int args does not throw SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction10IntArgValidFunc10IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction10IntArg> adapter = new Function0To10ArgsAdapter<MyFunction10IntArg>();
        MyFunction10IntArg myFunc = new MyFunction10IntArg();
        try {
            // Ten arguments, the upper end of what the adapter is tested to forward; each argN
            // must equal N.
            adapter.applyNoCheck(myFunc, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        } catch (SplkIllegalArgumentException e) {
            fail("applyNoCheck(9 int func, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10) throw SplkIllegalArgumentException");
        }
        assertTrue("isCalled", myFunc.isCalled);
        assertEquals(1, myFunc.arg1);
        assertEquals(2, myFunc.arg2);
        assertEquals(3, myFunc.arg3);
        assertEquals(4, myFunc.arg4);
        assertEquals(5, myFunc.arg5);
        assertEquals(6, myFunc.arg6);
        assertEquals(7, myFunc.arg7);
        assertEquals(8, myFunc.arg8);
        assertEquals(9, myFunc.arg9);
        // The tenth slot receives 10, which covers the final position.
        assertEquals(10, myFunc.arg10);
    }
    /**
     * Test that applyNoCheck with 10 int arg func and 11 int args throws SplkIllegalArgumentException
     */
    public void testApplyNoCheckMyFunction10IntArgValidFunc11IntArg() throws Exception {
        Function0To10ArgsAdapter<MyFunction10IntArg> adapter = new Function0To10ArgsAdapter<MyFunction10IntArg>();
        MyFunction10IntArg myFunc = new MyFunction10IntArg();
        try {
            // Eleven arguments exceed the ten-parameter function by one, and the extra argument
            // must be rejected, not ignored.
            adapter.applyNoCheck(myFunc, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
            fail("applyNoCheck(9 int func, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Pass
        }
        // isCalled stays false because the surplus argument stops the call before the function
        // runs.
        assertFalse("isCalled", myFunc.isCalled);
    }    }
