/*
 * Exercises the checked exception type of the package and its runtime counterpart through JUnit 3.
 * Each block throws an exception built by one constructor, catches it, and asserts the error
 * number, message, toString text and nested exception it exposes. A chain of three helper methods
 * throws a runtime exception from the deepest call, wraps it once in the middle one and passes it
 * up unchanged through the outermost, so the caught result can be compared at two call depths. The
 * last tests check the string key/value map an exception carries: empty, after one entry added
 * singly, and after one entry supplied as a map.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for SplkException
 */
public class SplkExceptionTest extends TestCase
{
    /**
     * Shared by the three helper methods below, which pair callBegin and callEnd on it around each
     * call; no assertion reads anything from it.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkExceptionTest.class);

    /**
     * Static initializer to set up the test environment
     */
    static
    {
        // Runs once when the class is loaded, so every test method in a run finds the environment
        // already prepared and no test instance repeats the setup.
        SetupTestEnvironment.setup();
    }
    

    /**
     * Return a suite
     * 
     * @return             Test  - The suite
     */
    public static Test suite() 
    {
        // JUnit 3 builds the suite by reflection, adding one test instance for each public
        // no-argument method whose name starts with test, which here gives the five test methods
        // below.
        return new TestSuite(SplkExceptionTest.class);
    }
    

    /**
     * Main 
     * 
     * @param args     String[] - arguments
     */
    public static void main(String[] args) 
    {
        // Runs the whole class through the text runner, which prints progress and failures to
        // standard output, so the tests can be launched directly from a main method.
        TestRunner.run(SplkExceptionTest.class);
        suite();
    }

    /**
     * SplkExceptionTest 
     * 
     * @param testName      String - name of test
     * 
     */
    public SplkExceptionTest(String testName)
    {
        // JUnit 3 keeps this name and, when the test runs, invokes the method with that name by
        // reflection, so it must match one of the test methods.
        super( testName );
    }    
    

    /**
     * testConstructors - test the constructors
     * @throws Exception 
     *     
     */
    public void testConstructors() 
        throws Exception
    {
        // Each block below follows one pattern: throwException becomes true only as the last
        // statement of the catch block, so the assertion after the try fails if the expected
        // exception was never caught; correctException carries the result of each instanceof check
        // into an assertion.
        boolean throwException  = false;
        boolean correctException= false;
        
        try 
        {
            // With only a message, the test expects error number 0 as the default, the message
            // returned unchanged, toString as the class name, a colon, a space and the message,
            // and no nested exception.
            throw new SplkException("1");            
        }
        catch(SplkException e)
        {
            if (e instanceof SplkException)
                correctException = true;
            
            assertEquals("SplkException: testConstructors with Msg arg - exception type", true, correctException);
            assertEquals("SplkException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
            assertEquals("SplkException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
            assertEquals("SplkException: testConstructors with Msg arg - toString", 
                         "com.melbevik.exception.SplkException: 1", e.toString());
            assertEquals("SplkException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
            
            throwException = true;
        }        
        assertEquals("SplkException: testConstructors throw Msg arg - catch exception", true, throwException);
        

        // Both flags are reset before each block so a true left over from the block above cannot
        // satisfy the next assertion.
        throwException  = false;
        correctException= false;
        try 
        {
            // Wrapping with no message of its own: the outer message is expected to be taken from
            // the nested one, so both report 2, while the outer error number stays 0 instead of
            // coming from the nested exception.
            throw new SplkException(new SplkException("2"));
        }
        catch(SplkException eNoMsg)
        { 
            if (eNoMsg instanceof SplkException)
                correctException = true;            
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - exception type", true, correctException);            
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, eNoMsg.getErrorNumber());
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - getMessage", "2", eNoMsg.getMessage());
            // The expected toString is the outer text, then the separator "; --> nested ", then
            // the nested exception's own toString; the nested one has no cause, so its own text
            // carries no separator.
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - toString", 
                         "com.melbevik.exception.SplkException: 2; --> nested com.melbevik.exception.SplkException: 2", 
                         eNoMsg.toString());            

            correctException = false;
            Object nestedObjectNoMsg = eNoMsg.getNestedException();
            if (nestedObjectNoMsg instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - nested exception type", 
                         true, correctException);            
            
            // The cast cannot throw here, because the instanceof assertion just above would
            // already have failed the test if the nested object were of another type.
            SplkException nestedExceptionNoMsg = (SplkException)nestedObjectNoMsg;
            
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedExceptionNoMsg.getErrorNumber());
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedExceptionNoMsg.getMessage());
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - nested toString", 
                         "com.melbevik.exception.SplkException: 2", nestedExceptionNoMsg.toString());            
            assertEquals("SplkException: testConstructors with No msg arg, nested exception - nested getNestedException", 
                         null, nestedExceptionNoMsg.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);

        throwException  = false;
        correctException= false;
        try 
        {
            // With both an outer message and a nested exception, the expected message joins them
            // with a colon and a space: outer 1 and nested 2 give 1: 2, while the nested
            // exception's own message stays plain 2.
            throw new SplkException("1", new SplkException("2"));
        }
        catch(SplkException eMsg)
        { 
            if (eMsg instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - exception type", true, correctException);            
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, eMsg.getErrorNumber());
            // Only the outer message is combined; toString then repeats the nested text after the
            // separator, so 2 appears twice in the expected string.
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", eMsg.getMessage());
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - toString", 
                         "com.melbevik.exception.SplkException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", 
                         eMsg.toString());            

            correctException = false;
            Object nestedObjectMsg = eMsg.getNestedException();            
            if (nestedObjectMsg instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - nested exception type", 
                         true, correctException);            
            
            SplkException nestedExceptionMsg = (SplkException)nestedObjectMsg;
            
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedExceptionMsg.getErrorNumber());
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedExceptionMsg.getMessage());
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - nested toString", 
                         "com.melbevik.exception.SplkException: 2", nestedExceptionMsg.toString());            
            assertEquals("SplkException: testConstructors with Msg arg, nested exception - nested getNestedException", 
                         null, nestedExceptionMsg.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);

        throwException  = false;
        correctException= false;
        try 
        {
            // Same shape as the block above, but the cause is the runtime variant; the nested part
            // of the expected toString names SplkRuntimeException, showing the cause keeps its own
            // class.
            throw new SplkException("1", new SplkRuntimeException("2"));
        }
        catch(SplkException eRuntime)
        { 
            if (eRuntime instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - exception type", 
                         true, correctException);            
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - getErrorNumber", 0, eRuntime.getErrorNumber());
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - getMessage", "1: 2", eRuntime.getMessage());
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - toString", 
                         "com.melbevik.exception.SplkException: 1: 2; --> nested com.melbevik.exception.SplkRuntimeException: 2", 
                         eRuntime.toString());            
            
            correctException = false;
            Object nestedObjectRuntime = eRuntime.getNestedException();
            if (nestedObjectRuntime instanceof SplkRuntimeException)
                correctException = true;
            
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - nested exception type", 
                         true, correctException);            
            
            // The runtime variant is expected to expose the same accessors as the checked type,
            // with error number 0 and no nested exception when built from a message alone.
            SplkRuntimeException nestedExceptionRuntime = (SplkRuntimeException)nestedObjectRuntime;
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - nested getErrorNumber", 0, nestedExceptionRuntime.getErrorNumber());
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - nested getMessage", "2", nestedExceptionRuntime.getMessage());
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - nested toString", 
                         "com.melbevik.exception.SplkRuntimeException: 2", nestedExceptionRuntime.toString());            
            assertEquals("SplkException: testConstructors with Msg arg, nested SplkRuntimeException - nested getNestedException", 
                         null, nestedExceptionRuntime.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw Msg arg, nested SplkRuntimeException - catch exception", true, throwException);
        
        
        throwException  = false;
        correctException= false;
        try 
        {
            // The error number is stored as given, 10 here, while message, toString and cause
            // behave as in the message-only case, so the number never appears in toString.
            throw new SplkException(10, "1");
        }
        catch(SplkException eErrNum)
        {
            if (eErrNum instanceof SplkException)
                correctException = true;            
            assertEquals("SplkException: testConstructors with Errnum, msg arg - exception type", true, correctException);            
            assertEquals("SplkException: testConstructors with Errnum, msg arg - getErrorNumber", 10, eErrNum.getErrorNumber());
            assertEquals("SplkException: testConstructors with Errnum, msg arg - getMessage", "1", eErrNum.getMessage());
            assertEquals("SplkException: testConstructors with Errnum, msg arg - toString", 
                         "com.melbevik.exception.SplkException: 1", eErrNum.toString());            
            assertEquals("SplkException: testConstructors with Errnum, msg arg - getNestedException", null, eErrNum.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);
 
        
        
        throwException  = false;
        correctException= false;
        try 
        {
            // Outer error number 10 and nested 20 stay separate: getErrorNumber on the wrapper
            // returns 10, not the nested value, while the message still combines to 1: 2.
            throw new SplkException(10, "1", new SplkException(20, "2"));
        }
        catch(SplkException eErrNumMsg)
        {
            if (eErrNumMsg instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - exception type", 
                          true, correctException);
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, eErrNumMsg.getErrorNumber());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", eErrNumMsg.getMessage());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - toString", 
                         "com.melbevik.exception.SplkException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", 
                         eErrNumMsg.toString());            
            
            correctException = false;
            Object nestedObjectErrNumMsg = eErrNumMsg.getNestedException();
            if (nestedObjectErrNumMsg instanceof SplkException)
                correctException = true;
            
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - nested exception type", 
                         true, correctException);
            
            SplkException nestedExceptionErrNumMsg = (SplkException)nestedObjectErrNumMsg;
            
            // Reading 20 back from the nested object confirms the wrapper keeps the cause itself,
            // with its own number, instead of copying only its message.
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 
                         20, nestedExceptionErrNumMsg.getErrorNumber());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", 
                         "2", nestedExceptionErrNumMsg.getMessage());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - nested toString", 
                         "com.melbevik.exception.SplkException: 2", nestedExceptionErrNumMsg.toString());            
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", 
                         null, nestedExceptionErrNumMsg.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);
        
        throwException  = false;
        correctException= false;
        try 
        {
            // Mirrors the block above with a runtime cause carrying its own error number 20, which
            // is read back from the nested object after the cast.
            throw new SplkException(10, "1", new SplkRuntimeException(20, "2"));
        }
        catch(SplkException eErrNumRuntime)
        { 
            if (eErrNumRuntime instanceof SplkException)
                correctException = true;
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - exception type", 
                         true, correctException);            
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - getErrorNumber", 
                         10, eErrNumRuntime.getErrorNumber());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - getMessage", 
                         "1: 2", eErrNumRuntime.getMessage());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - toString", 
                         "com.melbevik.exception.SplkException: 1: 2; --> nested com.melbevik.exception.SplkRuntimeException: 2", 
                         eErrNumRuntime.toString());            
            
            correctException = false;
            Object nestedObjectErrNumRuntime = eErrNumRuntime.getNestedException();
            if (nestedObjectErrNumRuntime instanceof SplkRuntimeException)
                correctException = true;
            
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - nested exception type", 
                         true, correctException);            
            
            SplkRuntimeException nestedExceptionErrNumRuntime = (SplkRuntimeException)nestedObjectErrNumRuntime;
        
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - nested getErrorNumber", 
                         20, nestedExceptionErrNumRuntime.getErrorNumber());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - nested getMessage", 
                         "2", nestedExceptionErrNumRuntime.getMessage());
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - nested toString", 
                         "com.melbevik.exception.SplkRuntimeException: 2", nestedExceptionErrNumRuntime.toString());            
            assertEquals("SplkException: testConstructors with Errnum, msg arg, nested SplkRuntimeException - nested getNestedException", 
                         null, nestedExceptionErrNumRuntime.getNestedException());
            
            throwException = true;            
        }        
        assertEquals("SplkException: testConstructors throw Errnum, msg arg, nested SplkRuntimeException - catch exception", true, throwException);
    }
    
    /**
     * Internal function to use for testGetStackTraceString
     */
    void function0()
    {
        // Deepest helper: it always throws a runtime exception with error number 5 and message 6,
        // which function1 wraps and the assertions in testGetStackTraceString trace back.
        try
        {
                log.callBegin();
                SplkRuntimeException runtimeException = new SplkRuntimeException(5, "6");
                throw runtimeException;
        }
        finally
        {
                // callEnd sits in finally so it still pairs with callBegin even though the try
                // block always ends by throwing.
                log.callEnd();
        }
    }
    
    /**
     * Internal function to use for testGetStackTraceString
     * @throws SplkException 
     */
    void function1() 
        throws SplkException
    {
        // Middle helper: it catches only the runtime exception from function0 and rethrows it
        // wrapped in a checked exception with error number 2 and message 3, which yields the
        // combined message 3: 6 seen by the test.
        try
        {
                log.callBegin();            
            function0();
        }
        catch(SplkRuntimeException e)
        {
            // Passing e as the cause keeps the original error number 5 and message 6 reachable
            // through getNestedException on the wrapper.
            SplkException splkException = new SplkException(2, "3", e);
            throw splkException;
        }
        finally
        {
                // The finally block runs after the wrapped exception leaves the catch block, so
                // callEnd still pairs with this method's callBegin.
                log.callEnd();
        }
    }
    
    /**
     * Internal function to use for testGetStackTraceString
     * @throws SplkException 
     */
    void function2() 
        throws SplkException
    {
        // Outer helper: it neither catches nor wraps, so the exception from function1 leaves it
        // unchanged and the second half of the test expects exactly the same values as the first.
        try
        {
                log.callBegin();
            function1();
        }
        finally
        {
                log.callEnd();            
        }
    }
    
    /**
     * Test getStackTraceString
     * @throws Exception 
     */
    public void testGetStackTraceString() 
    throws Exception
    {
        /**
         * testGetStackTraceString test for function 1
         */            
        boolean throwException  = false;
        boolean correctException= false;
        try 
        {
            // Expected values follow from the chain: wrapper number 2, wrapper message 3 joined
            // with nested message 6 into 3: 6, nested number 5.
            function1();
        }
        catch(SplkException e)
        {
            if (e instanceof SplkException)
                correctException = true;
            
            assertEquals("SplkException: testGetStackTraceString (fcn1) - exception type", true, correctException);
            assertEquals("SplkException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
            assertEquals("SplkException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
            assertEquals("SplkException: testGetStackTraceString (fcn1) - toString", 
                         "com.melbevik.exception.SplkException: 3: 6; --> nested com.melbevik.exception.SplkRuntimeException: 6", e.toString());            
            
            
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkRuntimeException)
                correctException = true;
            
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested exception type", 
                         true, correctException);
            
            SplkRuntimeException nestedException = (SplkRuntimeException)(nestedObject);            
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber());
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage());
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested toString", 
                         "com.melbevik.exception.SplkRuntimeException: 6", nestedException.toString());            
            // The nested runtime exception is expected to report null from getStackTraceString, so
            // code reading it from a caught cause must handle null.
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested getStackTraceString", 
                         null, nestedException.getStackTraceString());            
            assertEquals("SplkException: testGetStackTraceString (fcn1) - nested getNestedException", 
                         null, nestedException.getNestedException());
            
            throwException = true;
        }
        
        assertEquals("SplkException: testGetStackTraceString (fcn1) - catch exception", true, throwException);
        
        
        /**
         * testGetStackTraceString test for function 2
         */            
        throwException  = false;
        correctException= false;
        try 
        {
            // Calling through function2 adds one more frame that only rethrows; identical
            // assertions check that this extra level changes none of the reported values.
            function2();
        }
        catch(SplkException e)
        {
            if (e instanceof SplkException)
                correctException = true;
            
            assertEquals("SplkException: testGetStackTraceString (fcn2) - exception type", true, correctException);
            assertEquals("SplkException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
            assertEquals("SplkException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
            assertEquals("SplkException: testGetStackTraceString (fcn2) - toString", 
                         "com.melbevik.exception.SplkException: 3: 6; --> nested com.melbevik.exception.SplkRuntimeException: 6", e.toString());            
            
            
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkRuntimeException)
                correctException = true;
            
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested exception type", 
                         true, correctException);
            
            SplkRuntimeException nestedException = (SplkRuntimeException)(nestedObject);            
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber());
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage());
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested toString", 
                         "com.melbevik.exception.SplkRuntimeException: 6", nestedException.toString());            
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested getStackTraceString", 
                         null, nestedException.getStackTraceString());            
            assertEquals("SplkException: testGetStackTraceString (fcn2) - nested getNestedException", 
                         null, nestedException.getNestedException());
            
            throwException = true;
        }
        
        assertEquals("SplkException: testGetStackTraceString (fcn2) - catch exception", true, throwException);
    }
    
    /*
     * Test getKeyValues with no keys or values
     */
    public void testGetKeyValuesNoKeyValue()
    throws Exception
    {
        // A freshly built exception must return an empty map, not null, because size is called on
        // the result directly and null would throw.
        SplkException exception = new SplkException();
        Map<String, String> keyValues = exception.getKeyValues();

        assertEquals(0, keyValues.size());
    }
    
    /*
     * Test getKeyValues with a key value pair
     */
    public void testGetKeyValuesGotKeyValue()
    throws Exception
    {
        SplkException exception = new SplkException();
        // setValue adds one entry under the given key, which getKeyValues then returns as the
        // map's only entry.
        exception.setValue("hi", "hello");
        Map<String, String> keyValues = exception.getKeyValues();
        
        assertEquals(1, keyValues.size());
        assertEquals("hello", keyValues.get("hi"));
    }
    
    /*
     * test setKeyValues
     */
    public void testSetKeyValues()
    throws Exception
    {
        SplkException exception = new SplkException();
        Map<String, String> inKeyValues = new HashMap<String, String>();
        inKeyValues.put("hi","there");
        // On a fresh exception, passing a map with one entry leaves getKeyValues holding exactly
        // that entry, key hi with value there.
        exception.setKeyValues(inKeyValues);
        
        Map<String, String> keyValues = exception.getKeyValues();        
        assertEquals(1, keyValues.size());
        assertEquals("there", keyValues.get("hi"));        
    }
}
