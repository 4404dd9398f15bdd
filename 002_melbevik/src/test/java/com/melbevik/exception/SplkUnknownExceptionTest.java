/*
 * Checks SplkUnknownException by throwing and at once catching instances built with each
 * constructor, then asserting the error number, message, toString text and nested exception. The
 * expected strings pin down how messages are composed: with a nested exception, the outer message
 * becomes "outer: nested", or just the nested message when no outer message is given, and toString
 * appends "; --> nested " followed by the nested exception's own toString. The second test sends
 * an exception through function0, function1 and function2. function1 wraps the SplkException from
 * function0 in a SplkUnknownException, and function2 passes it on unchanged, so both call paths
 * must yield the same values. Each helper pairs log.callBegin with log.callEnd in a finally block,
 * so the end call runs even though every path leaves by throwing.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A JUnit 3 style test case: the runner finds tests by reflection on the public void methods whose
 * names start with "test", so renaming one drops it from the run.
 */
public class SplkUnknownExceptionTest extends TestCase {
    /**
     * One logger shared by all helper methods and instances. Java runs static field initializers
     * and static blocks in textual order, so this logger is built before the static block below
     * calls SetupTestEnvironment.setup().
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkUnknownExceptionTest.class);

   /**
    * Static class initializer.  Sets up the test environment for this test case.
    */
    static {
        // Runs once, when the class is first initialized, which happens before suite() or the
        // runner builds any test instance. Every test therefore sees the environment already set
        // up.
        SetupTestEnvironment.setup();
    }

   // ---------------------------------------------------------------------------------------------------------------------
    public static Test suite() {
        // Builds a suite that holds one test instance per test method, each created through the
        // String constructor with the method name.
        return new TestSuite(SplkUnknownExceptionTest.class) ;
    } //--- End of suite() ------------------------------------------------------------------------------------------------

    public static void main(String[] args) {
        // Runs every test of this class with text output on the console, so the class can be run
        // without an IDE or build tool.
        TestRunner.run(SplkUnknownExceptionTest.class);
        suite();
    } //--- End of main() -------------------------------------------------------------------------------------------------

   /**
    * Construct a SplkUnknownExceptionTest instance
    *
    * @param name name of the test case
    */
    public SplkUnknownExceptionTest(String name) {
        // TestCase uses this name to choose which test method the instance runs, so this
        // constructor must stay public and take exactly one String.
        super(name);
    } //--- End of SplkUnknownExceptionTest() -----------------------------------------------------------------------------

   // ---------------------------------------------------------------------------------------------------------------------
    public void testConstructors() throws Exception {
       // Test all the SplkUnknownException constructors and throw one.
        {
            // Proves the catch block was reached. If the throw ended up somewhere else, the flag
            // stays false and the assert after the try fails.
            boolean throwException = false;
            // Holds the outcome of the type check so that it can be asserted with a descriptive
            // message.
            boolean correctException = false;
            {
                try {
                    // Message-only constructor. The assertions below expect error number 0, no
                    // nested exception, and a toString of the fully qualified class name, then ":
                    // ", then the message.
                    throw new SplkUnknownException("1");
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Msg arg - getErrorNumber",
                                 0, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg - getMessage",
                                 "1", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1", e.toString());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg - getNestedException",
                                 null, e.getNestedException());
                    throwException = true;
                }
                // Runs outside the catch block. If the constructor had thrown some other exception
                // type, the test would end with that error and never get here. A normal exit from
                // the try is ruled out because the try always throws.
                assertEquals("SplkUnknownException: testConstructors throw Msg arg - catch exception",
                             true, throwException);
            }
            {
                // The two flags are shared by all the blocks in this method, so each block must
                // reset them first. Otherwise a true left over from an earlier block would hide a
                // failure.
                throwException = false;
                correctException = false;
                try {
                    // Nested-only constructor. The outer exception takes the nested message "2" as
                    // its own message, with no prefix or separator, and its toString adds the
                    // nested suffix.
                    throw new SplkUnknownException(new SplkUnknownException("2"));
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - getErrorNumber",
                                 0, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - getMessage",
                                 "2", e.getMessage());
                    // Only the outer toString has the "; --> nested" part. The nested exception's
                    // toString below has none, because its own nested exception is null.
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - toString",
                                 "com.melbevik.exception.SplkUnknownException: 2; --> nested com.melbevik.exception.SplkUnknownException: 2", e.toString());

                    correctException = false;
                    // getNestedException is typed loosely enough that the result is held as an
                    // Object and then checked with instanceof before it is cast.
                    Object nestedObject = e.getNestedException();
                    if (nestedObject instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - nested exception type",
                                 true, correctException);

                    // This cast is reached only after the instanceof assertion passed. A failing
                    // assertEquals throws and ends the test before the cast could raise
                    // ClassCastException.
                    SplkUnknownException nestedException = (SplkUnknownException) nestedObject;
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - nested getErrorNumber",
                                 0, nestedException.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - nested getMessage",
                                 "2", nestedException.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - nested toString",
                                 "com.melbevik.exception.SplkUnknownException: 2", nestedException.toString());
                    assertEquals("SplkUnknownException: testConstructors with No msg arg, nested exception - nested getNestedException",
                                 null, nestedException.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw No msg arg, nested exception - catch exception",
                                 true, throwException);
            }
            {
                throwException = false;
                correctException = false;
                try {
                    // Message plus nested exception. The message is composed as the outer message,
                    // then ": ", then the nested message, so "1" and "2" give "1: 2". toString
                    // then shows that composed text and adds the nested suffix.
                    throw new SplkUnknownException("1", new SplkUnknownException("2"));
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - getErrorNumber",
                                 0, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - getMessage",
                                 "1: 2", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1: 2; --> nested com.melbevik.exception.SplkUnknownException: 2", e.toString());

                    // The flag is reused for the nested type check, so it is set back to false
                    // first. Otherwise it would still hold true from the outer check.
                    correctException = false;
                    Object nestedObject = e.getNestedException();
                    if (nestedObject instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - nested exception type",
                                 true, correctException);

                    SplkUnknownException nestedException = (SplkUnknownException) nestedObject;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - nested getErrorNumber",
                                 0, nestedException.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - nested getMessage",
                                 "2", nestedException.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - nested toString",
                                 "com.melbevik.exception.SplkUnknownException: 2", nestedException.toString());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested exception - nested getNestedException",
                                 null, nestedException.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw Msg arg, nested exception - catch exception",
                                 true, throwException);
            }
            {
                throwException = false;
                correctException = false;
                try {
                    // Same constructor, but the nested exception is a plain SplkException. The
                    // toString suffix shows the nested exception's runtime class name, so it reads
                    // SplkException here, not SplkUnknownException.
                    throw new SplkUnknownException("1", new SplkException("2"));
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - getErrorNumber",
                                 0, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - getMessage",
                                 "1: 2", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

                    correctException = false;
                    Object nestedObject = e.getNestedException();
                    // The check is against SplkException because that is the type the nested
                    // exception was built with. A SplkUnknownException check would fail, since the
                    // object was created as the base type.
                    if (nestedObject instanceof SplkException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - nested exception type",
                                 true, correctException);

                    // Casts to SplkException to reach getErrorNumber and getNestedException on the
                    // nested exception.
                    SplkException nestedException = (SplkException) nestedObject;
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber",
                                 0, nestedException.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - nested getMessage",
                                 "2", nestedException.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - nested toString",
                                 "com.melbevik.exception.SplkException: 2", nestedException.toString());
                    assertEquals("SplkUnknownException: testConstructors with Msg arg, nested SplkException - nested getNestedException",
                                 null, nestedException.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw Msg arg, nested SplkException - catch exception",
                                 true, throwException);
            }
            {
                throwException = false;
                correctException = false;
                try {
                    // Error-number constructor. The number 10 is stored and returned by
                    // getErrorNumber, but neither getMessage nor toString contains it, so the text
                    // matches the message-only case.
                    throw new SplkUnknownException(10, "1");
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg - getErrorNumber",
                                 10, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg - getMessage",
                                 "1", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1", e.toString());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg - getNestedException",
                                 null, e.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw Errnum, msg arg - catch exception",
                             true, throwException);
            }
            {
                throwException = false;
                correctException = false;
                try {
                    // The outer number 10 and nested number 20 are kept apart. The assertions show
                    // that the outer exception does not take its number from the nested one, while
                    // its message still combines to "1: 2".
                    throw new SplkUnknownException(10, "1", new SplkUnknownException(20, "2"));
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber",
                                 10, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - getMessage",
                                 "1: 2", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1: 2; --> nested com.melbevik.exception.SplkUnknownException: 2", e.toString());
                    correctException = false;
                    Object nestedObject = e.getNestedException();
                    if (nestedObject instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - nested exception type",
                                 true, correctException);

                    SplkUnknownException nestedException = (SplkUnknownException) nestedObject;
                    // The nested exception keeps its own number, 20, after wrapping, so callers
                    // can read both levels on their own.
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber",
                                 20, nestedException.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - nested getMessage",
                                 "2", nestedException.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - nested toString",
                                 "com.melbevik.exception.SplkUnknownException: 2", nestedException.toString());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException",
                                 null, nestedException.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw Errnum, msg arg, nested exception - catch exception",
                                 true, throwException);
            }
            {
                throwException = false;
                correctException = false;
                try {
                    // Same check with a base SplkException nested, showing that the number and
                    // message composition do not depend on whether the nested type is the subclass
                    // or the base class.
                    throw new SplkUnknownException(10, "1", new SplkException(20, "2"));
                } catch (SplkUnknownException e) {
                    if (e instanceof SplkUnknownException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - exception type",
                                 true, correctException);
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber",
                                 10, e.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - getMessage",
                                 "1: 2", e.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - toString",
                                 "com.melbevik.exception.SplkUnknownException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

                    correctException = false;
                    Object nestedObject = e.getNestedException();
                    if (nestedObject instanceof SplkException) correctException = true;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type",
                                 true, correctException);

                    SplkException nestedException = (SplkException) nestedObject;
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber",
                                 20, nestedException.getErrorNumber());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage",
                                 "2", nestedException.getMessage());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - nested toString",
                                 "com.melbevik.exception.SplkException: 2", nestedException.toString());
                    assertEquals("SplkUnknownException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException",
                                 null, nestedException.getNestedException());

                    throwException = true;
                }
                assertEquals("SplkUnknownException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception",
                                 true, throwException);
            }
        }
    } //--- End of testConstructors() -------------------------------------------------------------------------------------

   // ---------------------------------------------------------------------------------------------------------------------
    /**
    * Construct and throw a SplkException exception.
    */
    void function0() throws SplkException {
        try {
            log.callBegin();

            // Error number 5 and message "6" are what testGetStackTraceString expects to find on
            // the nested exception after function1 wraps it.
            SplkException e = new SplkException(5, "6");
            throw e;

        } finally {
            // Runs while the SplkException is leaving the method, so the begin and end logging
            // calls stay paired even though the try block never completes normally.
            log.callEnd();
        }
    } //--- End of function0() --------------------------------------------------------------------------------------------

    /**
    * Call the function0() method and catch any SplkException exception it may throw.
    * When such an exception is caught, construct and throw a SplkUnknownException
    * exception with the original SplkException exception nested in it.
    *
    */
    void function1() throws SplkUnknownException {
        try {
            log.callBegin();
            try {
                // function0 always throws, so control always goes into the catch below and this
                // method never returns normally.
                function0();
            } catch (SplkException e) {
                // Wraps the caught exception with number 2 and message "3". With nesting, the
                // message becomes "3" + ": " + "6", giving "3: 6", and the original SplkException
                // is kept for getNestedException.
                SplkUnknownException u = new SplkUnknownException(2, "3", e );

                // Thrown from inside the catch, so the outer finally still runs log.callEnd before
                // the exception reaches the caller.
                throw u;
            }

        } finally {
            log.callEnd();
        }
    } //--- End of function1() --------------------------------------------------------------------------------------------

    /**
    * Call the function1() method and pass along any SplkUnknownException exception it may
    * throw.
    *
    */
    void function2() throws SplkUnknownException {
        try {
            log.callBegin();

            // There is no catch here, so the SplkUnknownException from function1 passes through
            // unchanged, and only the finally block runs on the way out.
            function1();

        } finally {
            log.callEnd();
        }
    } //--- End of function2() --------------------------------------------------------------------------------------------

   /**
    * Test the SplkUnknownException thrown through function1() and function2(), including the
    * nested exception's getStackTraceString() value.
    */
    public void testGetStackTraceString() throws Exception {
        {
            // These flags are declared inside a block, so the second block below can declare fresh
            // flags with the same names and needs no reset.
            boolean throwException = false;
            boolean correctException = false;
            try {
                // Calls the wrapping method directly. Any exception other than
                // SplkUnknownException escapes and fails the test as an error.
                function1();
            } catch (SplkUnknownException e) {
                if (e instanceof SplkUnknownException) correctException = true;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - exception type",
                             true, correctException);
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - getErrorNumber",
                             2, e.getErrorNumber());
                // The expected value "3: 6" comes from function1's message "3" joined with
                // function0's message "6" by ": ".
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - getMessage",
                             "3: 6", e.getMessage());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - toString",
                             "com.melbevik.exception.SplkUnknownException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

                correctException = false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkException) correctException = true;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested exception type",
                             true, correctException);

                SplkException nestedException = (SplkException) nestedObject;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested getErrorNumber",
                             5, nestedException.getErrorNumber());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested getMessage",
                             "6", nestedException.getMessage());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested toString",
                             "com.melbevik.exception.SplkException: 6", nestedException.toString());
                // Fixes getStackTraceString as null for the nested SplkException, even though
                // function0 really threw it. A change that makes this method return text must
                // update this assertion and its twin in the function2 block.
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested getStackTraceString",
                             null, nestedException.getStackTraceString());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - nested getNestedException",
                             null, nestedException.getNestedException());

                throwException = true;
            }
            assertEquals("SplkUnknownException: testGetStackTraceString (fcn1) - catch exception",
                         true, throwException);
        }
        {
            boolean throwException = false;
            boolean correctException = false;
            try {
                // Goes through one more frame than the first block. The assertions below match the
                // first block exactly, showing that passing the exception through function2
                // changes neither its number, message, toString nor nested exception.
                function2();
            } catch (SplkUnknownException e) {
                if (e instanceof SplkUnknownException) correctException = true;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - exception type",
                             true, correctException);
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - getErrorNumber",
                             2, e.getErrorNumber());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - getMessage",
                             "3: 6", e.getMessage());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - toString",
                             "com.melbevik.exception.SplkUnknownException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

                correctException = false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkException) correctException = true;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested exception type",
                             true, correctException);

                SplkException nestedException = (SplkException) nestedObject;
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested getErrorNumber",
                             5, nestedException.getErrorNumber());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested getMessage",
                             "6", nestedException.getMessage());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested toString",
                             "com.melbevik.exception.SplkException: 6", nestedException.toString());
                // The same null expectation as in the first block: the extra call frame in
                // function2 does not change getStackTraceString on the nested exception.
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested getStackTraceString",
                             null, nestedException.getStackTraceString());
                assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - nested getNestedException",
                             null, nestedException.getNestedException());

                throwException = true;
            }
            // Confirms that function2 let the exception propagate. If function2 swallowed it or
            // returned normally, this flag would stay false and the test would fail here.
            assertEquals("SplkUnknownException: testGetStackTraceString (fcn2) - catch exception",
                         true, throwException);
        }
    } //--- End of testGetStackTraceString() ------------------------------------------------------------------------------

} //-- End of class SplkUnknownExceptionTest ---------------------------------------------------------------------------------
