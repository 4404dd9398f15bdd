/*
 * Tests the constructors and accessors of SplkSocketException, by throwing, catching and checking
 * error number, message, toString text and nested exception for each constructor form. Each block
 * in testConstructors follows the same pattern: throw, check every accessor inside the catch, set
 * a flag as the catch's last step, then assert the flag after the try. The helpers function0,
 * function1 and function2 form a call chain that throws a SplkException and wraps it once in a
 * SplkSocketException. testGetStackTraceString uses that chain to check that the wrapped exception
 * keeps its values when thrown through one or two method levels.
 */
package com.melbevik.util.socket;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SplkSocketExceptionTest extends TestCase
{
    /**
     * Shared by the three helper methods, which bracket their work with callBegin and callEnd on
     * this logger.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkSocketExceptionTest.class);

    static {
        // Runs once when the class loads, before any test method, so the environment is prepared
        // before the first exception is built.
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a JUnit 3 suite from every public method whose name starts with "test" in this class.
     */
    public static Test suite()
    {
        return new TestSuite(SplkSocketExceptionTest.class);
    }

    /**
     * Runs the whole class with the text runner when the class is started directly.
     */
    public static void main(String args[]) {
        TestRunner.run(SplkSocketExceptionTest.class);
        suite();
    }

    public SplkSocketExceptionTest(String str)
    {
	super(str);
    }

    /**
     * Covers six constructor forms in turn: message only; nested only; message plus nested
     * SplkSocketException; message plus nested SplkException; error number plus message; and error
     * number plus message plus nested exception of either type.
     */
    public void testConstructors() throws Exception
    {
	// yes records the instanceof result for the caught exception. no is set only as the last step
	// of each catch, so it stays false if nothing is thrown or if an earlier step ends the catch
	// abruptly.
	boolean yes = false;
	boolean no = false;

	// The throw sits inside its own try so the catch block below can inspect the exact object that
	// was built.
	try {
	    throw new SplkSocketException("1");
	}
	catch (SplkSocketException testException) {
	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Msg arg - exception type",
			 true,
			 yes);

	    // No error number is passed to this constructor, so the test expects the default of 0.
	    assertEquals("SplkSocketException: testConstructors with Msg arg - getErrorNumber",
			 0,
			 testException.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Msg arg - getMessage",
			 "1",
			 testException.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Msg arg - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1",
			 testException.toString());

	    assertEquals("SplkSocketException: testConstructors with Msg arg - getNestedException",
			 null,
			 testException.getNestedException());
	    no = true;
	}
	// This check runs after the catch and fails if the catch body never reached its final
	// assignment.
	assertEquals("SplkSocketException: testConstructors throw Msg arg - catch exception",
		     true,
		     no);

	// Both flags are reset before each block, so a true value left from an earlier block cannot
	// hide a failure in a later one.
	no = false;
	yes = false;

	try {
	    // No message is given here, only a nested exception. The test expects the outer message to
	    // be the nested message "2", with no ": " joining.
	    throw new SplkSocketException(new SplkSocketException("2"));
	}
	catch (SplkSocketException testException) {
	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - exception type",
			 true,
			 yes);

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - getErrorNumber",
			 0,
			 testException.getErrorNumber());

	    // Compare the message-plus-nested case further down, where the expected message is "1: 2".
	    // Here there is no outer text, so only the nested "2" is expected.
	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - getMessage",
			 "2",
			 testException.getMessage());

	    // Expected format: outer class name, ": ", message, then "; --> nested " followed by the
	    // nested exception's own toString. In this case that gives "...SplkSocketException: 2; -->
	    // nested ...SplkSocketException: 2".
	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - toString",
			 "com.melbevik.util.socket.SplkSocketException: 2; --> nested com.melbevik.util.socket.SplkSocketException: 2",
			 testException.toString());

	    yes = false;
	    Object nestedException = testException.getNestedException();
	    if (nestedException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested exception type",
			 true,
			 yes);

	    // The cast is safe once the type check above has passed. It gives access to getErrorNumber
	    // and getNestedException on the inner exception.
	    SplkSocketException ne = (SplkSocketException) nestedException;

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getErrorNumber",
			 0,
			 ne.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getMessage",
			 "2",
			 ne.getMessage());

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested toString",
			 "com.melbevik.util.socket.SplkSocketException: 2",
			 ne.toString());

	    assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getNestedException",
			 null,
			 ne.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw No msg arg, nested exception - catch exception",
		     true,
		     no);

	no = false;
	yes = false;

	try {
	    // With both a message and a nested exception, the expected outer message joins them as "1"
	    // + ": " + "2" = "1: 2". The nested exception keeps its own plain "2".
	    throw new SplkSocketException("1", new SplkSocketException("2"));
	}
	catch (SplkSocketException testException) {
	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - exception type",
			 true,
			 yes);

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - getErrorNumber",
			 0,
			 testException.getErrorNumber());

	    // Only the outer getMessage is expected to include the nested text. The nested getMessage
	    // checked further down is still just "2".
	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - getMessage",
			 "1: 2",
			 testException.getMessage());

	    // The joined message "1: 2" appears first, then the nested exception's toString after ";
	    // --> nested ". As a result, the text "2" appears twice in the full string.
	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1: 2; --> nested com.melbevik.util.socket.SplkSocketException: 2",
			 testException.toString());

	    yes = false;
	    Object nestedException = testException.getNestedException();
	    if (nestedException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested exception type",
			 true,
			 yes);

	    SplkSocketException ne = (SplkSocketException) nestedException;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getErrorNumber",
			 0,
			 ne.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getMessage",
			 "2",
			 ne.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested toString",
			 "com.melbevik.util.socket.SplkSocketException: 2",
			 ne.toString());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getNestedException",
			 null,
			 ne.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw Msg arg, nested exception - catch exception",
		     true,
		     no);

	no = false;
	yes = false;

	try {
	    // The nested exception may be the base SplkException. toString then names that class, for
	    // example "...: 1: 2; --> nested com.melbevik.exception.SplkException: 2".
	    throw new SplkSocketException("1", new SplkException("2"));
	}
	catch (SplkSocketException testException) {

	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - exception type",
			 true,
			 yes);

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - getErrorNumber",
			 0,
			 testException.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - getMessage",
			 "1: 2",
			 testException.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1: 2; --> nested com.melbevik.exception.SplkException: 2",
			 testException.toString());

	    yes = false;
	    Object nestedException = testException.getNestedException();
	    if (nestedException instanceof SplkException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested exception type",
			 true,
			 yes);

	    SplkException ne = (SplkException) nestedException;

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber",
			 0,
			 ne.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getMessage",
			 "2",
			 ne.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested toString",
			 "com.melbevik.exception.SplkException: 2",
			 ne.toString());

	    assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getNestedException",
			 null,
			 ne.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw Msg arg, nested SplkException - catch exception",
		     true,
		     no);

	no = false;
	yes = false;

	try {
	    // Error number 10 with no nested exception. Message and toString are expected to match the
	    // message-only case, and only getErrorNumber differs.
	    throw new SplkSocketException(10, "1");
	}
	catch (SplkSocketException testException) {
	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - exception type",
			 true,
			 yes);

	    // The error number passed to the constructor is expected back unchanged. It does not
	    // appear anywhere in the toString text.
	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getErrorNumber",
			 10,
			 testException.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getMessage",
			 "1",
			 testException.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1",
			 testException.toString());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getNestedException",
			 null,
			 testException.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg - catch exception",
		     true,
		     no);

	no = false;
	yes = false;

	try {
	    // The outer and nested exceptions carry different error numbers (10 and 20). This shows
	    // that each exception keeps its own number and the outer does not take the nested one.
	    throw new SplkSocketException(10, "1", new SplkSocketException(20, "2"));
	}
	catch (SplkSocketException testException) {
	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - exception type",
			 true,
			 yes);

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber",
			 10,
			 testException.getErrorNumber());

	    // Message joining is expected to work the same way whether or not an error number was
	    // given: "1" and "2" become "1: 2".
	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - getMessage",
			 "1: 2",
			 testException.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1: 2; --> nested com.melbevik.util.socket.SplkSocketException: 2",
			 testException.toString());

	    yes = false;
	    Object nestedException = testException.getNestedException();
	    if (nestedException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested exception type",
			 true,
			 yes);

	    SplkSocketException ne = (SplkSocketException) nestedException;

	    // The nested exception reports its own 20, not the outer 10.
	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber",
			 20,
			 ne.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getMessage",
			 "2",
			 ne.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested toString",
			 "com.melbevik.util.socket.SplkSocketException: 2",
			 ne.toString());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException",
			 null,
			 ne.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg, nested exception - catch exception",
		     true,
		     no);

	no = false;
	yes = false;

	try {
	    // Same as the previous case, but the nested exception is the base SplkException. This
	    // checks that a nested exception of the base type keeps its error number and its own class
	    // name in toString.
	    throw new SplkSocketException(10, "1", new SplkException(20, "2"));
	}
	catch (SplkSocketException testException) {

	    if (testException instanceof SplkSocketException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - exception type",
			 true,
			 yes);

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber",
			 10, 
			 testException.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - getMessage",
			 "1: 2",
			 testException.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - toString",
			 "com.melbevik.util.socket.SplkSocketException: 1: 2; --> nested com.melbevik.exception.SplkException: 2",
			 testException.toString());

	    yes = false;
	    Object nestedException = testException.getNestedException();
	    if (nestedException instanceof SplkException)
		yes = true;

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type",
			 true,
			 yes);

	    SplkException ne = (SplkException) nestedException;

	    // The base-type nested exception is expected to keep its error number 20 independently of
	    // the outer 10.
	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber",
			 20, 
			 ne.getErrorNumber());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage",
			 "2",
			 ne.getMessage());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested toString",
			 "com.melbevik.exception.SplkException: 2",
			 ne.toString());

	    assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException",
			 null,
			 ne.getNestedException());
	    no = true;
	}
	assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception",
		     true,
		     no);
    }

    // Utility functions for other tests

    void function0() throws SplkException
    {
        // The finally block runs on both a throw and a normal return, so each callBegin here is
        // matched by a callEnd. This function always throws a SplkException with error number 5
        // and message "6".
        try {
            log.callBegin();
            throw new SplkException(5, "6");
    	}
    	finally {
            log.callEnd();
        }
    }

    /**
     * Wraps function0's SplkException in a SplkSocketException with error number 2 and message
     * "3". Callers therefore see the expected message "3: 6" and nested error number 5.
     */
    void function1() throws SplkSocketException
    {
    	try {
            log.callBegin();
            function0();
	    }
	    catch (SplkException inner) {
	    	// The original exception is passed as the nested cause, so its number and message stay
	    	// reachable through getNestedException after wrapping.
	    	throw new SplkSocketException(2, "3", inner);
	    }
    	finally {
            log.callEnd();
    	}
    }

    /**
     * Has no catch block, so the SplkSocketException from function1 passes through unchanged. The
     * finally still calls callEnd on the way out.
     */
    void function2() throws SplkSocketException
    {
    	try {
            log.callBegin();
            function1();
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Runs the same checks twice: once calling function1 directly, and once calling through
     * function2. The expected values are the same both times, because the extra call level adds no
     * wrapping.
     */
    public void testGetStackTraceString() throws Exception
    {
    	boolean yes = false;
    	boolean no = false;

    	try {
            function1();
    	}
    	catch (SplkSocketException testException) {
    	    if (testException instanceof SplkSocketException)
    		yes = true;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - exception type",
    			 true,
    			 yes);
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - getErrorNumber",
    			 2,
    			 testException.getErrorNumber());
    	    // Worked value: function1's message "3" is joined with function0's "6" to give "3: 6".
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - getMessage",
    			 "3: 6",
    			 testException.getMessage());
    	    // The nested part names the base exception class, because function0 throws
    	    // SplkException rather than the socket subclass.
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - toString",
    			 "com.melbevik.util.socket.SplkSocketException: 3: 6; --> nested com.melbevik.exception.SplkException: 6",
    			 testException.toString());

    	    yes = false;
    	    Object nestedException = testException.getNestedException();
    	    if (nestedException instanceof SplkException)
    		yes = true;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested exception type",
    			 true,
    			 yes);

    	    SplkException ne = (SplkException) nestedException;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getErrorNumber",
    			 5, 
    			 ne.getErrorNumber());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getMessage",
    			 "6",
    			 ne.getMessage());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested toString",
    			 "com.melbevik.exception.SplkException: 6",
    			 ne.toString());
    	    // The test expects no stack trace string on the nested exception. It is called after
    	    // the exception has been thrown and wrapped.
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getStackTraceString",
    			 null,
    			 ne.getStackTraceString());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getNestedException",
    			 null,
    			 ne.getNestedException());
    	    no = true;
    	}
    	assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - catch exception",
    		     true,
    		     no);

    	no = false;
    	yes = false;

    	try {
            // Goes one call level deeper than the first block. Any change in the results here
            // would show that function2 altered the exception.
            function2();
    	}
    	catch (SplkSocketException testException) {
    	    if (testException instanceof SplkSocketException)
    		yes = true;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - exception type",
    			 true,
    			 yes);
    	    // The outer error number 2 still comes from function1's wrap. function2 neither
    	    // replaces nor re-wraps the exception.
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - getErrorNumber",
    			 2,
    			 testException.getErrorNumber());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - getMessage",
    			 "3: 6",
    			 testException.getMessage());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - toString",
    			 "com.melbevik.util.socket.SplkSocketException: 3: 6; --> nested com.melbevik.exception.SplkException: 6",
    			 testException.toString());

    	    yes = false;
    	    Object nestedException = testException.getNestedException();
    	    if (nestedException instanceof SplkException)
    		yes = true;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested exception type",
    			 true,
    			 yes);

    	    SplkException ne = (SplkException) nestedException;

    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getErrorNumber",
    			 5, 
    			 ne.getErrorNumber());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getMessage",
    			 "6",
    			 ne.getMessage());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested toString",
    			 "com.melbevik.exception.SplkException: 6",
    			 ne.toString());
    	    // Same expectation as in the function1 block: passing through function2 is not
    	    // expected to give the nested exception a stack trace string.
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getStackTraceString",
    			 null,
    			 ne.getStackTraceString());
    	    assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getNestedException",
    			 null,
    			 ne.getNestedException());
    	    no = true;
    	}
    	assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - catch exception",
    		     true,
    		     no);
    }
}
