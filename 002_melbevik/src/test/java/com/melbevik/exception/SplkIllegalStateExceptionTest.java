/*
 * JUnit 3 test case that checks how SplkIllegalStateException reports its error number, message,
 * text form and nested exception for each constructor form, and for a base SplkException wrapped
 * inside it. testConstructors throws and catches one instance per form and asserts on both the
 * outer exception and the one it wraps. testGetStackTraceString builds a short call chain,
 * function2 calling function1 calling function0, in which the deepest call throws a SplkException
 * and the middle one wraps it, then checks what arrives at the test. The shared static logger
 * brackets each of those calls with callBegin and callEnd.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit Testcase for SplkIllegalStateException
 */
public class SplkIllegalStateExceptionTest extends TestCase 
{
            /**
             * One logger for the whole class, shared by function0, function1 and function2 to mark
             * entry and exit of each call in the chain.
             */
            private static final SplkLoggerSSFJ log = 
                    new SplkLoggerSSFJ(SplkIllegalStateExceptionTest.class);

            static {
                    // Runs once, when the class is first initialized and before any test method
                    // runs; because static initializers run in textual order, the log field above
                    // is already built when this runs.
                    SetupTestEnvironment.setup();
            }

            // testing
            public static Test suite ( ) {
                    // Collects every public void method whose name starts with "test" into a
                    // suite, which is how the JUnit 3 runner finds testConstructors and
                    // testGetStackTraceString.
                    return new TestSuite(SplkIllegalStateExceptionTest.class);
            }

	    // main
	    public static void main(String[] args) {
	    	// Runs all test methods in this class with the text runner and prints the results to
	    	// standard output.
	    	TestRunner.run (SplkIllegalStateExceptionTest.class);
	    	SplkIllegalStateExceptionTest.suite();
	    }

            /**
             * JUnit 3 passes the name of the test method to run, and the base class uses it to
             * pick which method this instance runs.
             */
            public SplkIllegalStateExceptionTest(String name)
            {
                    super(name);
            }

            ///////////////////////////////////////////////////////////////////
            public void testConstructors() throws Exception 
            {
                    // The two flags are shared by every case below and reset before each one:
                    // throwException is only set as the last step of a catch block, so the assert
                    // after each try proves the throw reached the catch and every assert inside it
                    // passed, and correctException records the type check.
                    boolean throwException = false;
                    boolean correctException = false;
                    // SplkIllegalStateException(String msg)
                    try {
                            // Message-only form: the asserts below expect the error number to
                            // default to 0, the message to be returned unchanged, and no nested
                            // exception.
                            throw new SplkIllegalStateException("1");
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg - exception type", true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg - getErrorNumber", 0, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg - getMessage", "1", e.getMessage());
                            // The text form is the fully qualified class name, a colon and a
                            // space, then the message; with nothing nested no "--> nested" part
                            // follows.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg - toString", 
                                        "com.melbevik.exception.SplkIllegalStateException: 1", 
                                        e.toString());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg - getNestedException", null,  e.getNestedException());
                            throwException = true;
                    }
                    // Runs after the try/catch, so it fails if the catch block was never entered
                    // or ended early.
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw Msg arg - catch exception", true, throwException);
                    throwException = false;
                    correctException = false;
                    // SplkIllegalStateException(Throwable t)
                    try {
                            // Wrap-only form with no message of its own: the asserts expect the
                            // outer message to be taken from the wrapped exception, so both report
                            // "2".
                            throw new SplkIllegalStateException(new SplkIllegalStateException("2"));
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - exception type", 
                                            true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - getErrorNumber", 
                                            0, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - getMessage", 
                                            "2", e.getMessage());
                            // With a nested exception the text form has two parts joined by "; -->
                            // nested ": the outer class and message, then the nested exception's
                            // own class and message, here giving "...SplkIllegalStateException: 2;
                            // --> nested ...SplkIllegalStateException: 2".
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 2; --> " +
                                       "nested com.melbevik.exception.SplkIllegalStateException: 2",
                                            e.toString());
                            // The flag is reused for the nested type check, so it is cleared
                            // first; otherwise the earlier outer check would let this one pass on
                            // its own.
                            correctException = false;
                            // getNestedException is expected to return the very exception passed
                            // to the constructor, so its type and fields can be checked as if it
                            // were thrown alone.
                            Object nestedObject = e.getNestedException();
                            if ( nestedObject instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - nested exception type", 
                                            true, correctException);
                            SplkIllegalStateException nestedException = 
                                    (SplkIllegalStateException) nestedObject;
                            // The nested exception was built with the message-only form, so its
                            // error number is also the default 0.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - nested getErrorNumber", 
                                            0, nestedException.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - nested getMessage", 
                                            "2", nestedException.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - nested toString",
                                            "com.melbevik.exception.SplkIllegalStateException: 2",
                                                nestedException.toString());
                            // Nesting is one level deep here, so the inner exception must report
                            // nothing nested of its own.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with No msg arg, nested exception - nested getNestedException", 
                                        null, nestedException.getNestedException());
                            throwException = true;
                    }
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw No msg arg, nested exception - catch exception", true, throwException);
                    throwException = false;
                    correctException = false;
                    // SplkIllegalStateException(String msg, Throwable t)
                    try {
                            // Message plus wrapped exception: the asserts expect the outer message
                            // to be the outer text, a colon and a space, then the nested message,
                            // so "1" wrapping "2" gives "1: 2".
                            throw new SplkIllegalStateException("1", new SplkIllegalStateException("2"));
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - exception type", 
                                        true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - getErrorNumber", 
                                            0, e.getErrorNumber());
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - getMessage", 
                                            "1: 2", e.getMessage());
                                // The combined message "1: 2" shows up in the outer part of the
                                // text form, while the nested part keeps only the inner message
                                // "2".
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - toString",
                                            "com.melbevik.exception.SplkIllegalStateException: 1: 2; --> " +
                                            "nested com.melbevik.exception.SplkIllegalStateException: 2",
                                                e.toString());
                                correctException = false;
                                Object nestedObject = e.getNestedException();
                                if ( nestedObject instanceof SplkIllegalStateException ) 
                                    correctException = true;
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - nested exception type", 
                                            true, correctException);
                                SplkIllegalStateException nestedException = 
                                    (SplkIllegalStateException) nestedObject;
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - nested getErrorNumber", 
                                        0, nestedException.getErrorNumber());
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - nested getMessage", 
                                        "2", nestedException.getMessage());
                                // The inner exception's text form must stay unchanged by being
                                // wrapped, showing the combining happens only on the outer side.
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - nested toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 2",
                                            nestedException.toString());
                                assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested exception - nested getNestedException", 
                                        null, nestedException.getNestedException());
                                throwException = true;
                    }
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw Msg arg, nested exception - catch exception", true, throwException);
                    throwException = false;
                    correctException = false;
                    try {
                            // Same form with the base SplkException as the wrapped exception,
                            // which checks that a parent type can be nested and that the nested
                            // part of the text form names the base class.
                            throw new SplkIllegalStateException("1", new SplkException("2"));
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - exception type", 
                                        true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - getErrorNumber", 
                                        0, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - getMessage", 
                                        "1: 2", e.getMessage());
                            // The nested part names com.melbevik.exception.SplkException, so the
                            // text form uses each exception's actual runtime class rather than the
                            // outer type.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 1: 2; --> " +
                                        "nested com.melbevik.exception.SplkException: 2",
                                            e.toString());
                            correctException = false;
                            Object nestedObject = e.getNestedException();
                            if ( nestedObject instanceof SplkException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - nested exception type", 
                                        true, correctException);
                            // The cast targets SplkException here because the nested object is not
                            // a SplkIllegalStateException in this case.
                            SplkException nestedException = (SplkException) nestedObject;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - nested getErrorNumber", 
                                        0, nestedException.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - nested getMessage", 
                                        "2", nestedException.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - nested toString",
                                        "com.melbevik.exception.SplkException: 2",
                                            nestedException.toString());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Msg arg, nested SplkException - nested getNestedException", 
                                        null, nestedException.getNestedException());
                            throwException = true;
                    }
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw Msg arg, nested SplkException - catch exception", 
                                true, throwException);
                    throwException = false;
                    correctException = false;
                    // SplkIllegalStateException(int errno, String msg)
                    try {
                            // Error number plus message: the asserts expect the number to be
                            // stored as given, 10, while the message and text form match the
                            // message-only case, so the number never appears in the text form.
                            throw new SplkIllegalStateException(10, "1");
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg - exception type", true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg - getMessage", "1", e.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg - toString", 
                                        "com.melbevik.exception.SplkIllegalStateException: 1", 
                                            e.toString());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg - getNestedException", null, e.getNestedException());
                            throwException = true;
                    }
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw Errnum, msg arg - catch exception", true, throwException);
                    throwException = false;
                    correctException = false;
                    // SplkIllegalStateException(int errno, String msg, Throwable t)
                    try {
                            // Error number, message and wrapped exception: the outer number 10 and
                            // inner number 20 are expected to stay separate, while messages
                            // combine into "1: 2".
                            throw new SplkIllegalStateException(10, "1", 
                                    new SplkIllegalStateException(20, "2"));
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - exception type", 
                                        true, correctException);
                            // getErrorNumber reports only the outer exception's own number, 10,
                            // and does not take the nested 20.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - getErrorNumber", 
                                        10, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - getMessage", 
                                        "1: 2", e.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 1: 2; --> " +
                                        "nested com.melbevik.exception.SplkIllegalStateException: 2",
                                            e.toString());
                            correctException = false;
                            Object nestedObject = e.getNestedException();
                            if ( nestedObject instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - nested exception type", 
                                        true, correctException);
                            SplkIllegalStateException nestedException = 
                                    (SplkIllegalStateException) nestedObject;
                            // The inner exception keeps its own error number, 20, after being
                            // wrapped.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - nested getErrorNumber", 
                                        20, nestedException.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - nested getMessage", 
                                        "2", nestedException.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - nested toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 2",
                                            nestedException.toString());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested exception - nested getNestedException", 
                                        null, nestedException.getNestedException());
                            throwException = true;
                    }
                    assertEquals("SplkIllegalStateException: testConstructors " +
                            "throw Errnum, msg arg, nested exception - catch exception", 
                                true, throwException);
                    throwException = false;
                    correctException = false;
                    try {
                            // Same three-argument form with a base SplkException carrying error
                            // number 20 as the wrapped exception.
                            throw new SplkIllegalStateException(10, "1", new SplkException(20, "2"));
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - exception type", 
                                        true, correctException);
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - getErrorNumber", 
                                        10, e.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - getMessage", 
                                        "1: 2", e.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - toString",
                                        "com.melbevik.exception.SplkIllegalStateException: 1: 2; --> " +
                                        "nested com.melbevik.exception.SplkException: 2",
                                            e.toString());
                            correctException = false;
                            Object nestedObject = e.getNestedException();
                            if ( nestedObject instanceof SplkException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - nested exception type", 
                                        true, correctException);
                            SplkException nestedException = (SplkException) nestedObject;
                            // The number set on the base SplkException, 20, must survive wrapping,
                            // just as it did for the subclass case above.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - nested getErrorNumber", 
                                        20, nestedException.getErrorNumber());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - nested getMessage", 
                                        "2", nestedException.getMessage());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - nested toString",
                                        "com.melbevik.exception.SplkException: 2",
                                            nestedException.toString());
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "with Errnum, msg arg, nested SplkException - nested getNestedException", 
                                        null, nestedException.getNestedException());
                            throwException = true;
                            // This final check sits inside the catch block, so it runs only when
                            // the catch was entered.
                            assertEquals("SplkIllegalStateException: testConstructors " +
                                    "throw Errnum, msg arg, nested SplkException - catch exception", 
                                        true, throwException);
                    }
            }

            /**
             * Deepest call of the chain: always throws a SplkException with error number 5 and
             * message "6".
             */
            void function0() throws SplkException
            {
            	try {
					// Called inside the try so that the finally block's callEnd pairs with it even
					// though the method always exits by throwing.
					log.callBegin();
					SplkException e = new SplkException(5, "6");
					throw e;
                } finally {
                	// Runs on the way out as the exception propagates, keeping callBegin and
                	// callEnd balanced.
                	log.callEnd();
                }
            }

            /**
             * Middle call of the chain: turns the SplkException from function0 into a
             * SplkIllegalStateException, which is the type the test catches.
             */
            void function1() throws SplkIllegalStateException
            {
            	try {
					log.callBegin();
					function0();
                } catch (SplkException e) {
                	// Wraps with error number 2 and message "3"; by the combining rule checked in
                	// testConstructors, the result reports message "3: 6" and keeps the original,
                	// with number 5, as its nested exception.
                	SplkIllegalStateException e2 = new SplkIllegalStateException(2, "3", e);
                	throw e2;
                } finally {
                	// Runs after the catch block has thrown the wrapper, so the log bracket closes
                	// before the new exception leaves this method.
                	log.callEnd();
                }
            }

            /**
             * Outer call of the chain: adds no catch, so whatever function1 throws passes through
             * unchanged after the finally block runs.
             */
            void function2() throws SplkIllegalStateException
            {
            	try {
					log.callBegin();
					// Adds a second layer of logged calls above function1, so the test can check
					// that passing through another frame changes nothing in the exception.
					function1();
                } finally {
                	log.callEnd();
                }
            }

            ///////////////////////////////////////////////////////////////////
            public void testGetStackTraceString() throws Exception 
            {
                    // Both flags play the same roles as in testConstructors and are reset between
                    // the two calls below.
                    boolean throwException = false;
                    boolean correctException = false;
                    try {
                        // Called directly: function0 throws (5, "6"), function1 wraps it as (2,
                        // "3", cause), and the wrapper arrives here.
                        function1();
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "exception type", true, correctException);
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "getErrorNumber", 2, e.getErrorNumber());
							// Worked through: outer message "3" plus nested message "6" joined by
							// a colon and a space gives "3: 6".
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "getMessage", "3: 6", e.getMessage());
							// Outer part uses the combined "3: 6"; nested part is the base
							// exception's class and its own "6".
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "toString", "com.melbevik.exception.SplkIllegalStateException: 3: 6; --> " +
                                    "nested com.melbevik.exception.SplkException: 6",
                                            e.toString());
                            correctException = false;
							Object nestedObject = e.getNestedException();
							if ( nestedObject instanceof SplkException ) 
								correctException = true;
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested exception type", true, correctException);
							SplkException nestedException = (SplkException) nestedObject;
							// The nested exception is the one function0 built, so it must still
							// carry error number 5.
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested getErrorNumber", 5, nestedException.getErrorNumber());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested getMessage", "6", nestedException.getMessage());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested toString", "com.melbevik.exception.SplkException: 6",
                                            nestedException.toString());
							// The nested exception is expected to return null from
							// getStackTraceString, even though it was really thrown and caught in
							// the chain.
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested getStackTraceString", 
                                    	null, nestedException.getStackTraceString());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                                    "nested getNestedException", 
                                    	null, nestedException.getNestedException());
                            throwException = true;
                    }
                    // Fails if function1 returned normally or threw something other than
                    // SplkIllegalStateException.
                    assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn1) - " +
                            "catch exception", true, throwException);
                    throwException = false;
                    correctException = false;
                    try {
                        // Same chain with one more pass-through frame; every expectation below
                        // matches the function1 case, so the extra layer must not change number,
                        // message, text form or nesting.
                        function2();
                    } catch (SplkIllegalStateException e) {
                            if ( e instanceof SplkIllegalStateException ) 
                                    correctException = true;
                            assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "exception type", true, correctException);
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "getErrorNumber", 2, e.getErrorNumber());
							// Still "3: 6": function2 rethrows the same wrapper instance, so no
							// further message is prepended.
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "getMessage", "3: 6", e.getMessage());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "toString", "com.melbevik.exception.SplkIllegalStateException: 3: 6; --> " +
                                    "nested com.melbevik.exception.SplkException: 6",
                                            e.toString());
                            correctException = false;
							Object nestedObject = e.getNestedException();
							if ( nestedObject instanceof SplkException ) 
								correctException = true;
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested exception type", true, correctException);
							SplkException nestedException = (SplkException) nestedObject;
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested getErrorNumber", 5, nestedException.getErrorNumber());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested getMessage", "6", nestedException.getMessage());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested toString", "com.melbevik.exception.SplkException: 6",
                                            nestedException.toString());
							// Same expectation as for the direct call: the nested exception's
							// getStackTraceString is null here too.
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested getStackTraceString", 
                                    	null, nestedException.getStackTraceString());
							assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                                    "nested getNestedException", 
                                    	null, nestedException.getNestedException());
                            throwException = true;
                    }
                    // Confirms the wrapper thrown in function1 escaped function2's try/finally and
                    // reached this catch.
                    assertEquals("SplkIllegalStateException: testGetStackTraceString (fcn2) - " +
                            "catch exception", true, throwException);
            }

}
