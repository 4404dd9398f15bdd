/*
 * JUnit 3 tests that pin down what SplkObjectNotFoundException reports for its error number,
 * message, toString text and nested exception, and how a wrapped SplkException shows up after it
 * is caught and rethrown. testConstructors runs seven cases that cover five constructor shapes.
 * The cases sit in nested try/catch blocks, so each later case runs only after the earlier
 * exception was caught as the expected type. testGetStackTraceString drives function0, function1
 * and function2, a call chain in which function0 throws a SplkException, function1 wraps it and
 * function2 only lets it pass. Each helper brackets its body with callBegin and callEnd on the
 * shared static logger.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The SplkObjectNotFoundExceptionTest class provides JUnit tests for the SplkObjectNotFoundException class.
 */
public class SplkObjectNotFoundExceptionTest extends TestCase
{
    /**
     * Shared by all three helper methods for their callBegin/callEnd pairs; static fields and
     * static blocks initialise in textual order, so this logger is built before the
     * SetupTestEnvironment.setup call below runs.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkObjectNotFoundExceptionTest.class);


    /**
     * Runs once when the class is loaded, so the test environment is set up before suite, main or
     * any test method can execute.
     */
    static
    {
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite by reflection over every public void method whose name starts with "test",
     * which here means testConstructors and testGetStackTraceString.
     */
    public static Test suite()
    {
        return new TestSuite(SplkObjectNotFoundExceptionTest.class);
    }


    /**
     * Lets the class run on its own from the command line, outside a build tool's test runner.
     */
    public static void main(final String[] args)
    {
        // Runs every test method through the text runner and prints the results to standard
        // output.
        TestRunner.run(SplkObjectNotFoundExceptionTest.class);

        suite();
    }

    /**
     * JUnit 3 needs this name constructor; the suite passes each test method's name to it so that
     * one instance runs one method.
     */
    public SplkObjectNotFoundExceptionTest(final String name)
    {
        super(name);
    }

    /**
     * Each case is nested in the catch block of the one before it, so a failed assertion or an
     * uncaught exception in an earlier case stops every later case from running.
     */
    public void testConstructors() throws Exception
    {
        // The two flags are reset to false before each case and set inside its catch block;
        // correctException records the instanceof check and throwException records that the catch
        // block was reached.
        boolean throwException = false;
        boolean correctException = false;

        try
        {
            // Message-only case: the error number is expected to stay at its default of zero and
            // the nested exception to be null.
            throw new SplkObjectNotFoundException("1");
        }
        catch (SplkObjectNotFoundException e)
        {
            // message arg
            if (e instanceof SplkObjectNotFoundException) correctException = true;
            assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg - exception type", true, correctException);
            assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
            // With no nested exception the message is expected to come back unchanged, with no ":
            // " suffix added.
            assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
            // Expected toString form is the fully qualified class name, a colon and a space, then
            // the message, with no nested marker because nothing is wrapped.
            assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1", e.toString());
            assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
            throwException = true;
            assertEquals("SplkObjectNotFoundException: testConstructors throw Msg arg - catch exception", true, throwException);
            
            throwException = false;
            correctException = false;
            try
            {
                // Nested-only case: the outer exception gets no message of its own, so everything
                // it reports must come from the wrapped "2".
                throw new SplkObjectNotFoundException(new SplkObjectNotFoundException("2"));
            }
            catch (SplkObjectNotFoundException e1)
            {
                // No msg, nested SplkObjectNotFoundException arg
                if (e1 instanceof SplkObjectNotFoundException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e1.getErrorNumber());
                // The outer exception has no message, so the expected text is just the nested
                // message "2", with no leading ": ".
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - getMessage", "2", e1.getMessage());
                // Expected toString is the head "…SplkObjectNotFoundException: 2" taken from the
                // outer message, then "; --> nested " and the nested exception's own toString. As
                // a result "2" appears twice.
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.exception.SplkObjectNotFoundException: 2; --> nested com.melbevik.exception.SplkObjectNotFoundException: 2", e1.toString());
                correctException = false;
                Object nestedObject = e1.getNestedException();
                if (nestedObject instanceof SplkObjectNotFoundException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);
                SplkObjectNotFoundException nestedException = (SplkObjectNotFoundException)nestedObject;
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.exception.SplkObjectNotFoundException: 2", nestedException.toString());
                // The inner exception was built from a message alone, so it must report no nested
                // exception of its own; nesting is only one level deep here.
                assertEquals("SplkObjectNotFoundException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
                throwException = true;
                assertEquals("SplkObjectNotFoundException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);

                throwException = false;
                correctException = false;
                try
                {
                    // Message plus nested exception of the same type, with neither carrying an
                    // error number.
                    throw new SplkObjectNotFoundException("1", new SplkObjectNotFoundException("2"));
                }
                catch (SplkObjectNotFoundException e2)
                {
                    // msg, nested SplkObjectNotFoundException arg
                    if (e2 instanceof SplkObjectNotFoundException) correctException = true;
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e2.getErrorNumber());
                    // Expected message joins the outer "1" and the nested "2" with ": ", giving
                    // "1: 2".
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e2.getMessage());
                    // The head repeats the combined "1: 2" and the nested part adds the inner
                    // toString, giving "…: 1: 2; --> nested …SplkObjectNotFoundException: 2".
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1: 2; --> nested com.melbevik.exception.SplkObjectNotFoundException: 2", e2.toString());
                    correctException = false;
                    Object nestedObject1 = e2.getNestedException();
                    if (nestedObject1 instanceof SplkObjectNotFoundException) correctException = true;
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);
                    SplkObjectNotFoundException nestedException1 = (SplkObjectNotFoundException)nestedObject1;
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException1.getErrorNumber());
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException1.getMessage());
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.exception.SplkObjectNotFoundException: 2", nestedException1.toString());
                    assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException1.getNestedException());
                    throwException = true;
                    assertEquals("SplkObjectNotFoundException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);

                    throwException = false;
                    correctException = false;
                    try
                    {
                        // Same as the previous case except that the wrapped exception is a
                        // SplkException, which checks that nesting accepts another exception type.
                        throw new SplkObjectNotFoundException("1", new SplkException("2"));
                    }
                    catch (SplkObjectNotFoundException e3)
                    {
                        // msg, nested SplkException arg
                        if (e3 instanceof SplkObjectNotFoundException) correctException = true;
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e3.getErrorNumber());
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e3.getMessage());
                        // The text after the nested marker uses the wrapped object's own class
                        // name, here com.melbevik.exception.SplkException, not the outer class
                        // name.
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e3.toString());
                        correctException = false;
                        Object nestedObject2 = e3.getNestedException();
                        if (nestedObject2 instanceof SplkException) correctException = true;
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);
                        SplkException nestedException2 = (SplkException)nestedObject2;
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException2.getErrorNumber());
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException2.getMessage());
                        // The nested SplkException is expected to give the same "class: message"
                        // toString form as a SplkObjectNotFoundException with no nesting.
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException2.toString());
                        assertEquals("SplkObjectNotFoundException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException2.getNestedException());
                        throwException = true;
                        assertEquals("SplkObjectNotFoundException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException);

                        throwException = false;
                        correctException = false;
                        try
                        {
                            // Error number and message case: getErrorNumber must return the 10
                            // given here, while message and toString stay the same as in the
                            // message-only case.
                            throw new SplkObjectNotFoundException(10, "1");
                        }
                        catch (SplkObjectNotFoundException e4)
                        {
                            // err num, msg arg
                            if (e4 instanceof SplkObjectNotFoundException) correctException = true;
                            assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg - exception type", true, correctException);
                            // The error number is kept separately from the message, so 10 never
                            // appears in getMessage or toString.
                            assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e4.getErrorNumber());
                            assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg - getMessage", "1", e4.getMessage());
                            assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1", e4.toString());
                            assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg - getNestedException", null, e4.getNestedException());
                            throwException = true;
                            assertEquals("SplkObjectNotFoundException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);

                            throwException = false;
                            correctException = false;
                            try
                            {
                                // Both levels carry their own error numbers, 10 outside and 20
                                // inside, which checks that wrapping does not copy or merge them.
                                throw new SplkObjectNotFoundException(10, "1", new SplkObjectNotFoundException(20, "2"));
                            }
                            catch (SplkObjectNotFoundException e5)
                            {
                                // err num, msg, nested SplkObjectNotFoundException arg
                                if (e5 instanceof SplkObjectNotFoundException) correctException = true;
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
                                // The outer number stays 10 and is not replaced by the nested 20.
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e5.getErrorNumber());
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e5.getMessage());
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1: 2; --> nested com.melbevik.exception.SplkObjectNotFoundException: 2", e5.toString());
                                correctException = false;
                                Object nestedObject3 = e5.getNestedException();
                                if (nestedObject3 instanceof SplkObjectNotFoundException) correctException = true;
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);
                                SplkObjectNotFoundException nestedException3 = (SplkObjectNotFoundException)nestedObject3;
                                // The wrapped exception keeps its own 20, so a caller must ask the
                                // nested object to read the inner code.
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException3.getErrorNumber());
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException3.getMessage());
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.exception.SplkObjectNotFoundException: 2", nestedException3.toString());
                                assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException3.getNestedException());
                                throwException = true;
                                assertEquals("SplkObjectNotFoundException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);

                                throwException = false;
                                correctException = false;
                                try
                                {
                                    // Repeats the two-number case with a SplkException inside,
                                    // checking that the number travels the same way across the two
                                    // exception types.
                                    throw new SplkObjectNotFoundException(10, "1", new SplkException(20, "2"));
                                }
                                catch (SplkObjectNotFoundException e6)
                                {
                                    // err num, msg, nested SplkException arg
                                    if (e6 instanceof SplkObjectNotFoundException) correctException = true;
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e6.getErrorNumber());
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e6.getMessage());
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.exception.SplkObjectNotFoundException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e6.toString());
                                    correctException = false;
                                    Object nestedObject4 = e6.getNestedException();
                                    if (nestedObject4 instanceof SplkException) correctException = true;
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
                                    SplkException nestedException4 = (SplkException)nestedObject4;
                                    // The nested SplkException reports the 20 passed to its own
                                    // constructor.
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException4.getErrorNumber());
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException4.getMessage());
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException4.toString());
                                    assertEquals("SplkObjectNotFoundException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException4.getNestedException());
                                    throwException = true;
                                    assertEquals("SplkObjectNotFoundException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Innermost step of the chain: always throws SplkException with error number 5 and message
     * "6", which function1 then wraps.
     */
    void function0() throws SplkException
    {
        try
        {
            log.callBegin();

            // These values are what the assertions in testGetStackTraceString check for the nested
            // exception: number 5 and message "6".
            SplkException nestedException = new SplkException(5,"6");
            throw nestedException;
        }
        finally
        {
            // In a finally block, so callEnd pairs with callBegin even though the body always
            // throws.
            log.callEnd();
        }
    }

    /**
     * Middle step: catches function0's SplkException and turns it into a
     * SplkObjectNotFoundException, the only type this method declares.
     */
    void function1() throws SplkObjectNotFoundException
    {
        try
        {
            log.callBegin();

            function0();
        }
        catch (SplkException e)
        {
            // Wraps e as the nested exception, with number 2 and message "3". The outer message
            // then becomes "3: 6", the error number stays 2, and e keeps its own 5.
            SplkObjectNotFoundException nestedException = new SplkObjectNotFoundException(2, "3", e);
            throw nestedException;
        }
        finally
        {
            // Runs after the catch block has built the new exception but before that exception
            // leaves the method, so the logger's end call still comes after the wrapping.
            log.callEnd();
        }
    }

    /**
     * Outer step with no catch block: function1's exception passes through unchanged, so the fcn2
     * assertions expect the same values as the fcn1 ones.
     */
    void function2() throws SplkObjectNotFoundException
    {
        try
        {
            log.callBegin();

            function1();
        }
        finally
        {
            // Runs while function1's exception is passing out of this method; the exception itself
            // is not replaced.
            log.callEnd();
        }
    }

    /**
     * Checks a thrown-and-wrapped exception reached first through one helper frame (function1) and
     * then through two (function2).
     */
    public void testGetStackTraceString() throws Exception
    {
        boolean throwException = false;
        boolean correctException = false;
        
        try
        {
            // Goes straight to the wrapping step; only a SplkObjectNotFoundException is caught, so
            // any other exception type fails the test.
            function1();
        }
        catch (SplkObjectNotFoundException e)
        {
                if (e instanceof SplkObjectNotFoundException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - exception type", true, correctException);
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
                // Trace through function1: outer message "3" plus ": " plus nested "6" gives "3:
                // 6".
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
                // The head uses the combined message "3: 6", and the tail is the nested
                // SplkException's own toString "…SplkException: 6".
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - toString", "com.melbevik.exception.SplkObjectNotFoundException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
                correctException = false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);
                SplkException nestedException = (SplkException) nestedObject;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
                // The SplkException from function0 wraps nothing, so it is expected to have no
                // trace string; the assertions here cover only this nested level.
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException());
                throwException = true;
        }
        // Checked after the catch block, so this fails if function1 returns normally instead of
        // throwing.
        assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn1) - catch exception", true, throwException);
        
        throwException = false;
        correctException = false;
        try
        {
            // Same checks through one extra frame that only passes the exception on.
            function2();
        }
        catch (SplkObjectNotFoundException e)
        {
                if (e instanceof SplkObjectNotFoundException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - exception type", true, correctException);
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
                // The message is the same "3: 6" as through function1, which shows that function2
                // neither wraps the exception again nor changes it.
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - toString", "com.melbevik.exception.SplkObjectNotFoundException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
                correctException = false;
                Object nestedObject = e.getNestedException();
                if (nestedObject instanceof SplkException) correctException = true;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);
                SplkException nestedException = (SplkException) nestedObject;
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
                // The nested exception again has no trace string of its own, since function0 built
                // it from a number and a message only.
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString());
                assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException());
                throwException = true;
        }
        // As with the fcn1 case, this catches the case where function2 completes without throwing.
        assertEquals("SplkObjectNotFoundException: testGetStackTraceString (fcn2) - catch exception", true, throwException);
    }
}
