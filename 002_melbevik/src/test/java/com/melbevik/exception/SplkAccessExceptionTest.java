/*
 * Checks that SplkAccessException keeps and formats its message, error number and nested exception
 * the way SplkException does, using JUnit 3 TestCase methods that are found by name.
 * testConstructors throws each constructor form in turn and compares the caught exception's
 * getters and toString with strings built from SplkException.NESTED_EXCEPTION_STR.
 * testGetStackTraceString throws a SplkException from function0, has function1 wrap it in a
 * SplkAccessException, and lets function2 pass that one on unchanged. Both call paths must give
 * the same result. The static logger and the one-time environment setup are shared by every test
 * in the class.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each public void method whose name starts with "test" runs as its own case, on a new instance
 * built through the String constructor.
 */
public class SplkAccessExceptionTest extends TestCase {
    
    /**
     * This is shared by all instances, and function0, function1 and function2 use it to mark where
     * each call begins and ends.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkAccessExceptionTest.class);
    
	static {
		// This runs once, when the class is first initialised, so it comes before the suite builds
		// any test instance and before any test method runs.
		SetupTestEnvironment.setup();
	}

    /**
     * Builds a suite from every test method that reflection finds on this class, for runners that
     * look for a static suite method.
     */
    public static Test suite() {
        return new TestSuite(SplkAccessExceptionTest.class);
    }

    
    /**
     * Runs all tests of this class with the text runner, which prints the results to the console.
     */
    public static void main(String args[]) {
        TestRunner.run(SplkAccessExceptionTest.class);
        suite();
    }
    
    // Constructor 
    //
    public SplkAccessExceptionTest(java.lang.String testName) {
        // The name passed in selects which test method this instance runs.
        super(testName);
    }
         
         
    
    /**
     * Each variation below throws one constructor form, catches it right away and checks every
     * getter. Where there is a nested exception, the nested one is checked too. The expected
     * strings follow SplkException.getMessage: a message of its own plus a nested one become "own:
     * nested", and with no message of its own only the nested message is left.
     */
    public void testConstructors() throws java.lang.Exception
    {
        // throwException is set only inside a catch block, so it shows that the block was really
        // reached.
        boolean throwException = false;
        boolean correctException = false;
        
        // Variation 1
        try {
            // Message only: no error number and no nested exception are given.
            throw new SplkAccessException("1");
        }
        
        catch (SplkAccessException splkAccessException) {
            
            // The catch parameter's declared type already makes this test true, so
            // correctException turns true whenever the block runs.
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg - exception type",
                               true, correctException);
            // No error number was passed, so the test expects 0, the default value of
            // SplkException's int field errorNumber.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg - getErrorNumber",
                               0, splkAccessException.getErrorNumber());
            // With no nested exception, getMessage returns the plain message unchanged, so "1"
            // stays "1".
            this.assertEquals("SplkAccessException: testConstructors with Msg arg - getMessage",
                               "1", splkAccessException.getMessage());
            // Throwable.toString gives the fully qualified class name, then ": " and the message;
            // with nothing nested, no NESTED_EXCEPTION_STR part is added.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg - toString",
                               "com.melbevik.exception.SplkAccessException: 1",
                               splkAccessException.toString());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg - getNestedException",
                               null, splkAccessException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Msg arg - catch exception",
                               true, throwException);
        }
        
        
        // Variation 2
        throwException = false;
        // Both flags are reset before each variation, so a value left over from the one before
        // cannot make its checks pass.
        correctException = false;
        try {
            // Nested exception only. The outer exception has no message of its own, so its
            // expected getMessage and toString come entirely from the inner "2".
            throw new SplkAccessException(new SplkAccessException("2"));
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - getErrorNumber",
                               0, splkAccessException.getErrorNumber());
            // The outer exception has no message of its own, so getMessage takes the nested branch
            // and returns just the nested message, "2", with no leading ": ".
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - getMessage",
                               "2", splkAccessException.getMessage());
            // The expected string is built as "...SplkAccessException: 2", then "; --> nested ",
            // then the inner toString "...SplkAccessException: 2". The first "2" is the outer
            // getMessage, which it borrowed from the inner exception.
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - toString",
                               "com.melbevik.exception.SplkAccessException: 2" +
                               SplkException.NESTED_EXCEPTION_STR +
                               "com.melbevik.exception.SplkAccessException: 2",
                               splkAccessException.toString());
            
            // correctException is used a second time, now to check the type of the nested
            // exception that getNestedException returns.
            correctException = false;
            Object result = splkAccessException.getNestedException();
            if (result instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - nested exception type",
                               true, correctException);
            // The cast is done only after the instanceof assertion above has passed, so a wrong
            // type fails that assertion and never reaches this cast.
            SplkAccessException nestedSplkAccessException = (SplkAccessException) result;
            
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - nested getErrorNumber",
                               0, nestedSplkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - nested getMessage",
                               "2", nestedSplkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - nested toString",
                               "com.melbevik.exception.SplkAccessException: 2",
                               nestedSplkAccessException.toString());
            // The inner exception was built from a message alone, so it has nothing nested and
            // nesting stops one level down.
            this.assertEquals("SplkAccessException: testConstructors with No msg arg, nested exception - nested getNestedException",
                               null, nestedSplkAccessException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw No msg arg, nested exception - catch exception",
                               true, throwException);
        }
        
        
        
        // Variation 3
        throwException = false;
        correctException = false;
        try {
            // Message together with a nested exception, so getMessage joins both messages: "1" +
            // ": " + "2".
            throw new SplkAccessException("1", new SplkAccessException("2"));
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - getErrorNumber",
                               0, splkAccessException.getErrorNumber());
            // The expected "1: 2" is the outer message, then ": ", then the inner getMessage.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - getMessage",
                               "1" + ": 2" , splkAccessException.getMessage());
            // toString repeats the inner message twice: once inside the combined message, and once
            // in the inner toString that comes after NESTED_EXCEPTION_STR.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - toString",
                               "com.melbevik.exception.SplkAccessException: 1: 2" +
                               SplkException.NESTED_EXCEPTION_STR +
                               "com.melbevik.exception.SplkAccessException: 2",
                               splkAccessException.toString());
            
            correctException = false;
            Object result = splkAccessException.getNestedException();
            if (result instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - nested exception type",
                               true, correctException);
            SplkAccessException nestedSplkAccessException = (SplkAccessException) result;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - nested getErrorNumber",
                               0, nestedSplkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - nested getMessage",
                               "2", nestedSplkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - nested toString",
                               "com.melbevik.exception.SplkAccessException: 2",
                               nestedSplkAccessException.toString());
            // Only one level of nesting is built here, so the inner exception's nested exception
            // must be null.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested exception - nested getNestedException",
                               null,nestedSplkAccessException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Msg arg, nested exception - catch exception",
                               true, throwException);
        }
        
        
        // Variation 4
        throwException = false;
        correctException = false;
        try {
            // The same case as variation 3, except that the nested exception is a plain
            // SplkException. The class name in the nested part of toString must change to match.
            throw new SplkAccessException("1", new SplkException("2"));
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - getErrorNumber",
                               0, splkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - getMessage",
                               "1" + ": 2" , splkAccessException.getMessage());
            // The nested part uses the inner exception's own toString, so here it shows
            // "com.melbevik.exception.SplkException" and not the outer class name.
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - toString",
                               "com.melbevik.exception.SplkAccessException: 1: 2" +
                               SplkException.NESTED_EXCEPTION_STR +
                               "com.melbevik.exception.SplkException: 2",
                               splkAccessException.toString());
            
            correctException = false;
            Object result = splkAccessException.getNestedException();
            // This checks against SplkException, not SplkAccessException, because the nested
            // object is the base type.
            if (result instanceof SplkException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - nested exception type",
                               true, correctException);
            
            // The nested value is cast to SplkException, so only base-class getters are used on
            // it.
            SplkException nestedSplkException = (SplkException) result;
            
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber",
                               0, nestedSplkException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - nested getMessage",
                               "2", nestedSplkException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - nested toString",
                               "com.melbevik.exception.SplkException: 2",
                               nestedSplkException.toString());
            this.assertEquals("SplkAccessException: testConstructors with Msg arg, nested SplkException - nested getNestedException",
                               null,nestedSplkException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Msg arg, nested SplkException - catch exception",
                               true, throwException);
        }
        
        
        // Variation 5
        throwException = false;
        correctException = false;
        try {
            // Error number and message, with nothing nested. Only getErrorNumber should differ
            // from variation 1.
            throw new SplkAccessException(10, "1");
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg - exception type",
                               true, correctException);
            // The number passed in, 10, is expected back as it is. It plays no part in getMessage
            // or toString, which still show just "1".
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg - getErrorNumber",
                               10, splkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg - getMessage",
                               "1", splkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg - toString",
                               "com.melbevik.exception.SplkAccessException: 1",
                               splkAccessException.toString());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg - getNestedException",
                               null, splkAccessException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Errnum, msg arg - catch exception",
                               true, throwException);
        }
        
        
        // Variation 6
        throwException = false;
        correctException = false;
        try {
            // Both levels have their own number, 10 outside and 20 inside. Neither getter adds
            // them up or passes one on to the other.
            throw new SplkAccessException(10, "1", new SplkAccessException(20, "2"));
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber",
                               10, splkAccessException.getErrorNumber());
            // Error numbers never appear in the message, so it is "1: 2", just as in variation 3.
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - getMessage",
                               "1" + ": 2" , splkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - toString",
                               "com.melbevik.exception.SplkAccessException: 1: 2"+
                               SplkException.NESTED_EXCEPTION_STR +
                               "com.melbevik.exception.SplkAccessException: 2",
                               splkAccessException.toString());
            
            correctException = false;
            Object result = splkAccessException.getNestedException();
            if (result instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - nested exception type",
                               true, correctException);
            SplkAccessException nestedSplkAccessException = (SplkAccessException) result;
            
            // The inner exception keeps its own number, 20. This is separate from the outer 10
            // checked above.
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber",
                               20, nestedSplkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - nested getMessage",
                               "2", nestedSplkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - nested toString",
                               "com.melbevik.exception.SplkAccessException: 2",
                               nestedSplkAccessException.toString());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException",
                               null, nestedSplkAccessException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Errnum, msg arg, nested exception - catch exception",
                               true, throwException);
        }
        
        
        
        // Variation 7
        throwException = false;
        correctException = false;
        try {
            // The same as variation 6, but the nested exception is a plain SplkException holding
            // its own error number.
            throw new SplkAccessException(10, "1", new SplkException(20, "2"));
        }
        
        catch (SplkAccessException splkAccessException) {
            
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber",
                               10, splkAccessException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - getMessage",
                               "1" + ": 2" , splkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - toString",
                               "com.melbevik.exception.SplkAccessException: 1: 2"+
                               SplkException.NESTED_EXCEPTION_STR +
                               "com.melbevik.exception.SplkException: 2",
                               splkAccessException.toString());
            
            correctException = false;
            Object result = splkAccessException.getNestedException();
            // This checks the base type, because a SplkException was nested in this variation.
            if (result instanceof SplkException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type",
                               true, correctException);
            SplkException nestedSplkException = (SplkException) result;
            
            // The number given to the nested SplkException, 20, is stored on that object and read
            // back from it.
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber",
                               20, nestedSplkException.getErrorNumber());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage",
                               "2", nestedSplkException.getMessage());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - nested toString",
                               "com.melbevik.exception.SplkException: 2",
                               nestedSplkException.toString());
            this.assertEquals("SplkAccessException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException",
                               null, nestedSplkException.getNestedException());
            
            throwException = true;
            this.assertEquals("SplkAccessException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception",
                               true, throwException);
        }
    }
    
    /**
     * The innermost call. It always throws SplkException(5, "6"), and the finally block still runs
     * callEnd as the exception leaves.
     */
    void function0() throws SplkException
    {
        try
        {
            // log the call
            log.callBegin();            
            
            // Built with no nested exception, so its getStackTraceString returns null.
            // testGetStackTraceString checks for exactly that.
            SplkException splkException = new SplkException(5,"6");
            throw splkException;
        }

        finally
        {
            // Log the end of the call
            log.callEnd();
        }
    }
    
    /**
     * Catches the SplkException that function0 throws and rethrows it wrapped, so the caller gets
     * a SplkAccessException with the original one nested inside.
     */
    void function1() throws SplkAccessException
    {
        try
        {
            // log the call
            log.callBegin();            
            
            // Any SplkException that comes out of this call goes to the catch block below.
            function0();
        }

        catch (SplkException splkException)
        {

            // Create a SplkAccessException that contains the SplkException
            SplkAccessException splkAccessException =
                new SplkAccessException(2, "3", splkException);
            
            // The outer exception has error number 2 and message "3", so the caller sees
            // getMessage "3: 6". The wrapped SplkException keeps its own 5 and "6".
            throw splkAccessException;
        }

        finally
        {                  
            // Log the end of the call
            log.callEnd();
        }
    }

    /**
     * Has no catch, so the SplkAccessException from function1 passes through unchanged, after this
     * method's own finally block has run.
     */
    void function2() throws SplkAccessException
    {
        try
        {
            // log the call
            log.callBegin();            
            
            // This adds one more call level, so the test can show that passing through it does not
            // change what the caller catches.
            function1();
        }

        finally
        {
            // Log the end of the call
            log.callEnd();
        }
    }
    
    /**
     * Runs the call chain twice, once starting at function1 and once at function2. Both times it
     * expects the same exception: number 2, message "3: 6", with a SplkException (5, "6") nested
     * inside.
     */
    public void testGetStackTraceString() throws java.lang.Exception
    {
        boolean throwException = false;
        boolean correctException = false;
        
        try
        {
        	// The call must throw. If it returns normally, throwException stays false and the
        	// assertion after the catch block fails.
        	function1();
        }
        
        catch (SplkAccessException splkAccessException)
        {
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - exception type",
                               true, correctException);
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - getErrorNumber",
                               2, splkAccessException.getErrorNumber());
            // "3" is the wrapper's own message and "6" comes from the nested SplkException, joined
            // by ": " in SplkException.getMessage.
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - getMessage",
                               "3" + ": " + "6" , splkAccessException.getMessage());
            // The outer toString is "...SplkAccessException: 3: 6", then "; --> nested ", then the
            // nested exception's toString "...SplkException: 6".
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - toString",
                               "com.melbevik.exception.SplkAccessException: 3" + ": " + "6" +
                                SplkException.NESTED_EXCEPTION_STR +
                                "com.melbevik.exception.SplkException: 6",
                               splkAccessException.toString());

            correctException = false;
            Object result = splkAccessException.getNestedException();
            // function1 wrapped a SplkException, so the nested object must be of the base type.
            if (result instanceof SplkException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested exception type",
                               true, correctException);
            SplkException nestedSplkException = (SplkException) result;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested getErrorNumber",
                               5, nestedSplkException.getErrorNumber());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested getMessage",
                               "6", nestedSplkException.getMessage());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested toString",
                                "com.melbevik.exception.SplkException: 6" ,nestedSplkException.toString());
            // getStackTraceString returns null when nothing is nested, and function0 built its
            // exception with no nested exception.
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested getStackTraceString",
                               null, nestedSplkException.getStackTraceString());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - nested getNestedException",
                               null, nestedSplkException.getNestedException());
            
            throwException = true;
        }
        
        // This assertion sits outside the catch block, so it fails if function1 returned without
        // throwing.
        this.assertEquals("SplkAccessException: testGetStackTraceString (fcn1) - catch exception",
                           true, throwException);
        
        
        throwException = false;
        correctException = false;
        
        try
        {
        	// The same checks are repeated through function2. Because function2 has no catch, each
        	// expected value matches the function1 case.
        	function2();
        }
        
        catch (SplkAccessException splkAccessException)
        {
            if (splkAccessException instanceof SplkAccessException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - exception type",
                           true, correctException);
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - getErrorNumber",
                               2, splkAccessException.getErrorNumber());
            // Passing through function2's finally block does not change the message, which is
            // still "3: 6".
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - getMessage",
                               "3" + ": " + "6" , splkAccessException.getMessage());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - toString",
                               "com.melbevik.exception.SplkAccessException: 3" + ": " + "6" +
                                SplkException.NESTED_EXCEPTION_STR +
                                "com.melbevik.exception.SplkException: 6",
                               splkAccessException.toString());

            correctException = false;
            Object result = splkAccessException.getNestedException();
            if (result instanceof SplkException)
                correctException = true;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested exception type",
                               true, correctException);
            SplkException nestedSplkException = (SplkException) result;
            
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested getErrorNumber",
                               5, nestedSplkException.getErrorNumber());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested getMessage",
                               "6", nestedSplkException.getMessage());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested toString",
                                "com.melbevik.exception.SplkException: 6" ,nestedSplkException.toString());
            // The innermost exception still has nothing nested, so this is null on the function2
            // path as well.
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested getStackTraceString",
                               null, nestedSplkException.getStackTraceString());
            this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - nested getNestedException",
                               null, nestedSplkException.getNestedException());
            
            throwException = true;
        }
        
        // This fails if function2 returned normally, which would mean the exception from function1
        // never reached this method.
        this.assertEquals("SplkAccessException: testGetStackTraceString (fcn2) - catch exception",
                           true, throwException);
        

    } 
    
}
