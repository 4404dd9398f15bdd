/*
 * JUnit 3 tests that pin down how SplkXmlParsingException reports its error number, message,
 * string form and nested cause. Each block of testConstructors throws the result of one
 * constructor, catches it and checks every accessor. Two boolean flags are reset before each block
 * and asserted after it. The assertions fix a format: the error number defaults to 0, a message
 * with a nested cause reads "outer: inner", and toString appends "; --> nested " followed by the
 * cause's own toString. testGetStackTraceString builds the same kind of exception through a chain
 * of helper methods that log entry and exit, so wrapping and propagation are checked as well as
 * direct construction.
 */
package com.melbevik.xml;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Extends junit.framework.TestCase, so each public void method whose name starts with test is
 * picked up by the TestSuite built in suite(); the String constructor passes the test name through
 * to TestCase.
 */
public class SplkXmlParsingExceptionTest extends TestCase {

    /***********************************************************************/
    // private static fields
    /***********************************************************************/
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkXmlParsingExceptionTest.class);
    
    
    /***********************************************************************/
    // static initializers
    /***********************************************************************/
    static  {
        // Setup test environment
        SetupTestEnvironment.setup();
    }
    
    
    /***********************************************************************/
    // static public methods
    /***********************************************************************/
    public static Test suite() { return new TestSuite(SplkXmlParsingExceptionTest.class); }

    /**
     * Command-line entry point that runs every test of this class through the JUnit text runner.
     */
    public static void main(String args[]) { TestRunner.run(SplkXmlParsingExceptionTest.class); suite(); }


    /***********************************************************************/
    // instance public methods
    /***********************************************************************/
    // Test structors
    /*************************************/
    public SplkXmlParsingExceptionTest(String name) { super(name); }

    
    /*************************************/
    // Test methods
    /*************************************/
    public void testConstructors() throws Exception {
        // throwException is set only on the last line of each catch block, after all of its
        // assertions have passed; the assertion after each try then proves the catch block was
        // entered and ran to its end.
        boolean throwException = false;
        // correctException carries each instanceof result into an assertion; it is reused first
        // for the outer exception and then for the nested one, so it is cleared in between.
        boolean correctException = false;
        
        // Constructor: SplkXmlParsingException(String msg)
        try {
            // Message-only constructor: with no error number the exception reports 0, getMessage
            // returns exactly the message, toString is the fully qualified class name, a colon, a
            // space and the message, and there is no nested exception.
            throw new SplkXmlParsingException("1");
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg - toString", "com.melbevik.xml.SplkXmlParsingException: 1", e.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
            throwException = true;
        }
        // The flag is set only on the last line of the catch block, so this check needs that block
        // to have run all of its assertions.
        assertEquals("SplkXmlParsingException: testConstructors throw Msg arg - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(SplkXmlParsingException nestedException)
        throwException = false;
        // Both flags are cleared before every block, so a result left over from the previous
        // constructor cannot satisfy this block's checks.
        correctException = false;
        try {
            // Cause-only constructor: the outer exception takes the nested message as its own, so
            // getMessage is "2" rather than an empty or joined text, while the error number still
            // defaults to 0.
            throw new SplkXmlParsingException(new SplkXmlParsingException("2"));
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
			assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage());
			// With a cause, toString is the outer "class: message" followed by "; --> nested " and
			// the cause's own toString, which here gives the same class name and message on both
			// sides.
			assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.xml.SplkXmlParsingException: 2; --> nested com.melbevik.xml.SplkXmlParsingException: 2", e.toString());
            correctException = false;
            // getNestedException is read into an Object and type-checked before the cast, so a
            // cause of the wrong type fails the assertion with its message instead of throwing a
            // ClassCastException.
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);
            SplkXmlParsingException nestedException = (SplkXmlParsingException)nestedObject;
            // The cause keeps its own state (error number 0, message "2" and no further nesting),
            // so wrapping does not change the inner exception.
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.xml.SplkXmlParsingException: 2", nestedException.toString());
			assertEquals("SplkXmlParsingException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(String msg, SplkXmlParsingException nestedException)
        throwException = false;
        correctException = false;
        try {
            // Message plus cause: getMessage joins the two messages with a colon and a space, so
            // "1" and "2" give "1: 2", and toString uses that joined message before the nested
            // part.
            throw new SplkXmlParsingException("1", new SplkXmlParsingException("2"));
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
            // No error number was passed, so the outer exception reports 0 even with a cause
            // attached.
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.xml.SplkXmlParsingException: 1: 2; --> nested com.melbevik.xml.SplkXmlParsingException: 2", e.toString());
            // Cleared so that the nested-type check below rests only on its own result.
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);
            SplkXmlParsingException nestedException = (SplkXmlParsingException)nestedObject;
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.xml.SplkXmlParsingException: 2", nestedException.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(String msg, SplkException nestedException)
        throwException = false;
        correctException = false;
        try {
            // The nested cause may be a plain SplkException. The nested part of toString then
            // shows that class's own package, com.melbevik.exception.
            throw new SplkXmlParsingException("1", new SplkException("2"));
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber());
			// A plain SplkException cause joins messages the same way as an
			// SplkXmlParsingException cause, so the "1: 2" rule does not depend on the class of
			// the cause.
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.xml.SplkXmlParsingException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
            correctException = false;
            Object nestedObject = e.getNestedException();
            // Checked against SplkException, the type that was passed in, so the cast that follows
            // matches what was nested.
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);
            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(int errorNumber, String msg)
        throwException = false;
        correctException = false;
        try {
            // Error number and message constructor: getErrorNumber returns the given 10, while the
            // message and toString match the message-only form and no cause is set.
            throw new SplkXmlParsingException(10, "1");
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg - toString", "com.melbevik.xml.SplkXmlParsingException: 1", e.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(int errorNumber, String msg, SplkXmlParsingException nestedException)
        throwException = false;
        correctException = false;
        try {
            // Both exceptions carry their own error numbers: the outer reports 10 and the cause
            // 20, so the outer number is not replaced by the cause's, even though the message is
            // joined with the cause's.
            throw new SplkXmlParsingException(10, "1", new SplkXmlParsingException(20, "2"));
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber());
			// Error numbers do not affect the message rule: "1" and "2" still become "1: 2".
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.xml.SplkXmlParsingException: 1: 2; --> nested com.melbevik.xml.SplkXmlParsingException: 2", e.toString());
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);
            SplkXmlParsingException nestedException = (SplkXmlParsingException)nestedObject;
            // 20 shows that the cause keeps the number it was built with.
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.xml.SplkXmlParsingException: 2", nestedException.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);

        // Constructor: SplkXmlParsingException(int errorNumber, String msg, SplkException nestedException)
        throwException = false;
        correctException = false;
        try {
            // Same as the block above but with a plain SplkException cause carrying error 20; the
            // expected values differ only in the nested class name shown by toString.
            throw new SplkXmlParsingException(10, "1", new SplkException(20, "2"));
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.xml.SplkXmlParsingException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
			assertEquals("SplkXmlParsingException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);
    }

    /**
     * Innermost helper: it always throws an SplkException with error 5 and message "6". The
     * finally block logs callEnd on the way out even though the try ends in a throw, so each
     * callBegin here is paired with a callEnd.
     */
    void function0() throws SplkException {
		try {
      log.callBegin();
      SplkException nestedException = new SplkException(5, "6");
      throw nestedException;
    }
		finally {
			log.callEnd();
		}
    }

    /**
     * Catches the SplkException from function0 and wraps it as the cause of a new
     * SplkXmlParsingException with error 2 and message "3". The caller therefore sees error 2 and
     * getMessage "3: 6", and the number 5 stays only on the cause.
     */
    void function1() throws SplkXmlParsingException {
		try {
      log.callBegin();
      try {
          function0();
      }
      catch (SplkException nestedException) {
          SplkXmlParsingException e = new SplkXmlParsingException(2, "3", nestedException);
          throw e;
      }
  }
		finally {
			// Runs after the wrapped exception is thrown, so the log records this call ending
			// before the exception reaches the caller.
			log.callEnd();
		}
    }

    /**
     * Adds one more call level without catching anything, so the exception from function1 passes
     * through unchanged; this lets the test compare results with and without an extra frame.
     */
    void function2() throws SplkXmlParsingException {
		try {
      log.callBegin();
      function1();
    }
		finally {
			log.callEnd();
		}
    }

    /**
     * Raises the same wrapped exception directly through function1 and then through function2, and
     * expects the same values both times, so an extra method level does not change the error
     * number, message, string form or cause.
     */
    public void testGetStackTraceString() throws Exception {
        boolean throwException = false;
        boolean correctException = false;
        
        try {
            function1();
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - exception type", true, correctException);
            // The outer number 2 comes from function1, not the 5 that function0 gave the cause.
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
            // Outer message "3" and cause message "6" combine to "3: 6", by the same rule that the
            // constructor tests fix.
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
			assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - toString", "com.melbevik.xml.SplkXmlParsingException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);
            SplkException nestedException = (SplkException)nestedObject;
            // The cause keeps error 5 from function0; the wrapping in function1 sets 2 only on the
            // outer exception.
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
            // For the SplkException cause raised in function0, the test expects
            // getStackTraceString to return null.
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn1) - catch exception", true, throwException);

                
        // Flags are reset before the second run, which goes through function2.
        throwException = false;
        correctException = false;
        try {
            // function2 only adds a call level, so the exception caught here is the one function1
            // throws.
            function2();
        }
        catch (SplkXmlParsingException e) {
            if (e instanceof SplkXmlParsingException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - exception type", true, correctException);
            // Still 2, the outer number set in function1, because function2 does not wrap the
            // exception again.
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
			assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - toString", "com.melbevik.xml.SplkXmlParsingException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);
            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage());
            assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
			assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString());
			assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException());
            throwException = true;
        }
        // Confirms that the function2 path reached the end of its catch block.
        assertEquals("SplkXmlParsingException: testGetStackTraceString (fcn2) - catch exception", true, throwException);
    }

}    // public class SplkXmlParsingExceptionTest extends TestCase
