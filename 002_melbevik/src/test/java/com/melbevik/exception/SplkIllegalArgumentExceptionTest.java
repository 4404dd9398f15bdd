/*
 * Tests that SplkIllegalArgumentException keeps the error number, message and nested exception
 * given to each constructor, and how getMessage and toString fold in the nested exception.
 * testConstructors throws each constructor form directly and catches it on the spot.
 * testGetStackTraceString throws through the helpers throwNested, throwWrapped and
 * throwWrappedTwice, which log entry and exit around each call. A static block runs
 * SetupTestEnvironment.setup once, when the class loads, before any test method runs.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SplkIllegalArgumentExceptionTest extends TestCase {

    /**
     * Used only by the helper methods, whose callBegin and callEnd calls bracket each throw; no
     * assertion reads what it logs.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ (SplkIllegalArgumentExceptionTest.class);

    static { SetupTestEnvironment.setup(); }

    /**
     * A TestSuite built from the class collects every public void test* method by reflection, so a
     * new test needs only that name pattern to be run.
     */
    public static Test suite () { return new TestSuite(SplkIllegalArgumentExceptionTest.class); }
    /**
     * Runs every test method through the JUnit text runner, which prints its results to the
     * console.
     */
    public static void main (String[] args) { TestRunner.run (SplkIllegalArgumentExceptionTest.class); suite(); }

    /**
     * JUnit 3 needs this name constructor so the suite can create one instance per test method.
     */
    public SplkIllegalArgumentExceptionTest (String name) { super (name); }

    /**
     * Seven cases, one after another, each throwing a freshly built exception and checking its
     * error number, message, toString and nested exception; where there is a nested exception, its
     * own fields are checked as well.
     */
    public void testConstructors()
        throws Exception
    {
        // Both flags are reset before every case so that a value left over from an earlier case
        // cannot satisfy a later assertion.
        boolean throwException = false;
        boolean correctException = false;
        try {
            // Message-only form: no error number is given, so getErrorNumber is expected to read
            // back as 0, and there is no nested exception.
            throw new SplkIllegalArgumentException("1");
        }
        catch (SplkIllegalArgumentException e) {
            if (e instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg - exception type"
                         , true
                         , correctException
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg - getErrorNumber"
                         , 0
                         , e.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg - getMessage"
                         , "1"
                         , e.getMessage()
                );

            // Without a nested exception, toString is just the fully qualified class name, a colon
            // and a space, then the message.
            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg - toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 1"
                         , e.toString()
                );

            // With no nested exception passed, getNestedException is expected to return null
            // rather than an empty placeholder.
            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg - getNestedException"
                         , null
                         , e.getNestedException()
                );


            // The flag is set inside the catch, so the assertion just below runs only once the
            // exception has been caught.
            throwException = true;
            assertEquals("SplkIllegalArgumentException: testConstructors throw Msg arg - catch exception"
                         , true
                         , throwException
                );
        }

        throwException = false;
        correctException = false;
        try {
            // Nested-only form: the outer exception is given no message of its own, only an inner
            // exception whose message is "2".
            throw new SplkIllegalArgumentException(new SplkIllegalArgumentException ("2"));
        }
        catch (SplkIllegalArgumentException e) {
            if (e instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - exception type"
                         , true
                         , correctException
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - getErrorNumber"
                         , 0
                         , e.getErrorNumber()
                );

            // Even though no message was passed in, getMessage returns "2": the outer message is
            // taken from the nested exception.
            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - getMessage"
                         , "2"
                         , e.getMessage()
                );

            // With a nested exception, toString adds "; --> nested " and then the nested
            // exception's own toString after the outer message.
            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 2; --> nested com.melbevik.exception.SplkIllegalArgumentException: 2"
                         , e.toString()
                );



            // correctException is reused here, this time to record the type of the nested
            // exception rather than the outer one.
            correctException= false;
            // Read into an Object first so that the instanceof check below decides the type before
            // any cast is made.
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - nested exception type"
                         , true
                         , correctException
                );

            // If the type assertion above fails, the test stops there, so this cast runs only when
            // the nested object has the expected type.
            SplkIllegalArgumentException nestedException = (SplkIllegalArgumentException)nestedObject;
            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - nested getErrorNumber"
                         , 0
                         , nestedException.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - nested getMessage"
                         , "2"
                         , nestedException.getMessage()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - nested toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 2"
                         , nestedException.toString()
                );

            // The inner exception was built with a message alone, so the chain ends after one
            // level.
            assertEquals("SplkIllegalArgumentException: testConstructors with No msg arg, nested exception - nested getNestedException"
                         , null
                         , nestedException.getNestedException()
                );


            throwException = true;
            assertEquals("SplkIllegalArgumentException: testConstructors throw No msg arg, nested exception - catch exception"
                         , true
                         , throwException
                );
        }

        throwException = false;
        correctException = false;
        try {
            // Message plus nested form: getMessage joins the outer "1" and the nested "2" with a
            // colon and a space, giving "1: 2".
            throw new SplkIllegalArgumentException("1", new SplkIllegalArgumentException ("2"));
        }
        catch (SplkIllegalArgumentException e) {
            if (e instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - exception type"
                         , true
                         , correctException
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - getErrorNumber"
                         , 0
                         , e.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - getMessage"
                         , "1: 2"
                         , e.getMessage()
                );

            // toString starts from the combined message "1: 2" and then appends the nested suffix,
            // so "2" appears twice in the text.
            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 1: 2; --> nested com.melbevik.exception.SplkIllegalArgumentException: 2"
                         , e.toString()
                );



            correctException= false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - nested exception type"
                         , true
                         , correctException
                );

            SplkIllegalArgumentException nestedException = (SplkIllegalArgumentException)nestedObject;
            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - nested getErrorNumber"
                         , 0
                         , nestedException.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - nested getMessage"
                         , "2"
                         , nestedException.getMessage()
                );

            // The nested exception's toString has no suffix of its own because it holds no further
            // nested exception.
            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - nested toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 2"
                         , nestedException.toString()
                );

            assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested exception - nested getNestedException"
                         , null
                         , nestedException.getNestedException()
                );


            throwException = true;
            assertEquals("SplkIllegalArgumentException: testConstructors throw Msg arg, nested exception - catch exception"
                         , true
                         , throwException
                );
        }

        throwException = false;
        correctException = false;
        try {
            // Same as the case before, but the nested exception is a plain SplkException, which
            // shows that joining messages does not depend on the subclass of the inner exception.
            throw new SplkIllegalArgumentException("1", new SplkException ("2"));
            }
            catch (SplkIllegalArgumentException e) {
                if (e instanceof SplkIllegalArgumentException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - exception type"
                             , true
                             , correctException
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - getErrorNumber"
                             , 0
                             , e.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - getMessage"
                             , "1: 2"
                             , e.getMessage()
                    );

                // The nested part of toString names the inner exception's actual class, here
                // com.melbevik.exception.SplkException, rather than the outer class.
                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - toString"
                             , "com.melbevik.exception.SplkIllegalArgumentException: 1: 2; --> nested com.melbevik.exception.SplkException: 2"
                             , e.toString()
                    );



                correctException = false;
                Object nestedObject = e.getNestedException();
                // Checked against SplkException, the type the nested exception was actually built
                // as.
                if (nestedObject instanceof SplkException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - nested exception type"
                             , true
                             , correctException
                    );

                SplkException nestedException = (SplkException)nestedObject;
                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber"
                             , 0
                             , nestedException.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - nested getMessage"
                             , "2"
                             , nestedException.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - nested toString"
                             , "com.melbevik.exception.SplkException: 2"
                             , nestedException.toString()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Msg arg, nested SplkException - nested getNestedException"
                             , null
                             , nestedException.getNestedException()
                    );

                throwException = true;
                assertEquals("SplkIllegalArgumentException: testConstructors throw Msg arg, nested SplkException - catch exception"
                             , true
                             , throwException
                    );
            }


            throwException = false;
            correctException = false;
            try {
                // Error number and message form: getErrorNumber returns 10, while the message,
                // toString and the null nested exception match the message-only case.
                throw new SplkIllegalArgumentException(10, "1");
            }
            catch (SplkIllegalArgumentException e) {
                if (e instanceof SplkIllegalArgumentException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg - exception type"
                             , true
                             , correctException
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg - getErrorNumber"
                             , 10
                             , e.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg - getMessage"
                             , "1"
                             , e.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg - toString"
                             , "com.melbevik.exception.SplkIllegalArgumentException: 1"
                             , e.toString()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg - getNestedException"
                             , null
                             , e.getNestedException()
                    );


                throwException = true;
                assertEquals("SplkIllegalArgumentException: testConstructors throw Errnum, msg arg - catch exception"
                             , true
                             , throwException
                    );
            }


            throwException = false;
            correctException = false;
            try {
                // Outer and nested exceptions carry different numbers, 10 and 20; only the
                // messages are merged, and the outer error number is not taken from the nested
                // one.
                throw new SplkIllegalArgumentException(10, "1", new SplkIllegalArgumentException(20, "2"));
            }
            catch (SplkIllegalArgumentException e) {
                if (e instanceof SplkIllegalArgumentException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - exception type"
                             , true
                             , correctException
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber"
                             , 10
                             , e.getErrorNumber()
                    );

                // The message merges exactly as it does without error numbers, so the numbers
                // never show up in getMessage or toString.
                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - getMessage"
                             , "1: 2"
                             , e.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - toString"
                             , "com.melbevik.exception.SplkIllegalArgumentException: 1: 2; --> nested com.melbevik.exception.SplkIllegalArgumentException: 2"
                             , e.toString()
                    );



                correctException= false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkIllegalArgumentException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - nested exception type"
                             , true
                             , correctException
                    );

                SplkIllegalArgumentException nestedException = (SplkIllegalArgumentException)nestedObject;
                // The nested exception keeps its own number, 20, independent of the outer 10.
                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber"
                             , 20
                             , nestedException.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - nested getMessage"
                             , "2"
                             , nestedException.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - nested toString"
                             , "com.melbevik.exception.SplkIllegalArgumentException: 2"
                             , nestedException.toString()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException"
                             , null
                             , nestedException.getNestedException()
                    );


                throwException = true;
                assertEquals("SplkIllegalArgumentException: testConstructors throw Errnum, msg arg, nested exception - catch exception"
                             , true
                             , throwException
                    );
            }


            throwException = false;
            correctException = false;
            try {
                // Last case: numbered form with a plain SplkException nested inside, which checks
                // the same rules as the case before against the base type.
                throw new SplkIllegalArgumentException(10, "1", new SplkException(20, "2"));
            }
            catch (SplkIllegalArgumentException e) {
                if (e instanceof SplkIllegalArgumentException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - exception type"
                             , true
                             , correctException
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber"
                             , 10
                             , e.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - getMessage"
                             , "1: 2"
                             , e.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - toString"
                             , "com.melbevik.exception.SplkIllegalArgumentException: 1: 2; --> nested com.melbevik.exception.SplkException: 2"
                             , e.toString()
                    );



                correctException = false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkException) {
                    correctException = true;
                }

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type"
                             , true
                             , correctException
                    );

                SplkException nestedException = (SplkException)nestedObject;
                // getErrorNumber on SplkException itself returns the 20 given at construction, so
                // error numbers belong to the base type.
                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber"
                             , 20
                             , nestedException.getErrorNumber()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage"
                             , "2"
                             , nestedException.getMessage()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - nested toString"
                             , "com.melbevik.exception.SplkException: 2"
                             , nestedException.toString()
                    );

                assertEquals("SplkIllegalArgumentException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException"
                             , null
                             , nestedException.getNestedException()
                    );


                throwException = true;
                assertEquals("SplkIllegalArgumentException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception"
                             , true
                             , throwException
                    );
            }
    }

    /**
     * Innermost helper: always throws a SplkException numbered 5 with message "6"; its finally
     * block still logs callEnd while the exception propagates.
     */
    void throwNested ()
        throws SplkException
    {
        try { log.callBegin();
            throw new SplkException (5, "6");
        }
        finally { log.callEnd(); }
    }

    /**
     * Catches the SplkException from throwNested and wraps it in a new exception numbered 2 with
     * message "3"; the finally block runs after the wrapper is built, just before it leaves.
     */
    void throwWrapped ()
        throws SplkIllegalArgumentException
    {
        try { log.callBegin();
            throwNested();
        }
        catch (SplkException nested) {
            throw new SplkIllegalArgumentException(2, "3", nested);
        }
        finally { log.callEnd(); }
    }

    /**
     * Adds one more call level without catching anything, so the exception from throwWrapped
     * reaches the caller unchanged.
     */
    void throwWrappedTwice()
        throws SplkIllegalArgumentException
    {
        try { log.callBegin();
            throwWrapped();
        }
        finally { log.callEnd(); }
    }

    /**
     * Runs the same checks on an exception thrown one call deep and then two calls deep; every
     * expected value is identical, showing that the extra stack frame changes neither the message,
     * the number nor the nesting.
     */
    public void testGetStackTraceString()
        throws Exception {

        boolean throwException = false;
        boolean correctException = false;
        try {
            throwWrapped();
        }
        catch (SplkIllegalArgumentException e) {
            if (e instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - exception type"
                         , true
                         , correctException
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - getErrorNumber"
                         , 2
                         , e.getErrorNumber()
                );

            // "3: 6" is the wrapper's own message "3" joined with the nested message "6" by the
            // same rule as in testConstructors.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - getMessage"
                         , "3: 6"
                         , e.getMessage()
                );

            // The nested part of toString shows the base class name, since throwNested built a
            // plain SplkException.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 3: 6; --> nested com.melbevik.exception.SplkException: 6"
                         , e.toString()
                );



            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested exception type"
                         , true
                         , correctException
                );

            SplkException nestedException = (SplkException)nestedObject;
            // The nested exception keeps the 5 it was given in throwNested, separate from the
            // wrapper's 2.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested getErrorNumber"
                         , 5
                         , nestedException.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested getMessage"
                         , "6"
                         , nestedException.getMessage()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested toString"
                         , "com.melbevik.exception.SplkException: 6"
                         , nestedException.toString()
                );

            // Expects getStackTraceString on the nested SplkException to return null, even though
            // it was really thrown and caught inside throwWrapped.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested getStackTraceString"
                         , null
                         , nestedException.getStackTraceString()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - nested getNestedException"
                         , null
                         , nestedException.getNestedException()
                );


            // Set inside the catch, but unlike testConstructors it is checked after the catch
            // block, so if throwWrapped returned normally the assertion below would fail.
            throwException = true;
        }

        // This assertion is what detects a call that failed to throw, because throwException stays
        // false when the catch block is skipped.
        assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn1) - catch exception"
                     , true
                     , throwException
            );


        throwException = false;
        correctException = false;
        try {
            // Second run: the same exception, now reaching this method through the extra call
            // level added by throwWrappedTwice.
            throwWrappedTwice();
        }
        catch (SplkIllegalArgumentException e) {
            if (e instanceof SplkIllegalArgumentException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - exception type"
                         , true
                         , correctException
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - getErrorNumber"
                         , 2
                         , e.getErrorNumber()
                );

            // Same message as in the first run, so passing through throwWrappedTwice does not wrap
            // the exception a second time.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - getMessage"
                         , "3: 6"
                         , e.getMessage()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - toString"
                         , "com.melbevik.exception.SplkIllegalArgumentException: 3: 6; --> nested com.melbevik.exception.SplkException: 6"
                         , e.toString()
                );



            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) {
                correctException = true;
            }

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested exception type"
                         , true
                         , correctException
                );

            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested getErrorNumber"
                         , 5
                         , nestedException.getErrorNumber()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested getMessage"
                         , "6"
                         , nestedException.getMessage()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested toString"
                         , "com.melbevik.exception.SplkException: 6"
                         , nestedException.toString()
                );

            // Expects the same null result as in the first run for the nested exception's stack
            // trace string.
            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested getStackTraceString"
                         , null
                         , nestedException.getStackTraceString()
                );

            assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - nested getNestedException"
                         , null
                         , nestedException.getNestedException()
                );

            throwException = true;
        }

        // As before, this sits outside the catch so that a call returning normally fails the test.
        assertEquals("SplkIllegalArgumentException: testGetStackTraceString (fcn2) - catch exception"
                     , true
                     , throwException
            );

    }

}
