/*
 * Checks with JUnit 3 how SplkSocketException sets its error number, message, toString text and
 * nested exception for each constructor form. It also checks that these values survive when an
 * exception is wrapped and rethrown through a chain of calls. Every case throws inside a try, then
 * asserts in the catch on the outer exception and, through getNestedException, on the inner one. A
 * flag set as the catch block's last step is asserted after the try, so a case passes only if the
 * exception was thrown and every assertion in the catch held. The expected strings fix the format:
 * the message, then ': ', then the nested message; for toString, then '; --> nested ' and the
 * nested object's own toString.
 */
package com.melbevik.socket.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Follows the JUnit 3 convention: each public void method whose name starts with test is found by
 * reflection and run as a separate case on its own instance.
 */
public class SplkSocketExceptionTest extends TestCase {

    /**
     * Shared logger for the helper methods below; only callBegin and callEnd are used, to bracket
     * each helper's body.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkSocketExceptionTest.class);

    static {
        // Runs once, when the class is loaded, so the test environment is prepared before the
        // suite is built or any test method runs.
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite that holds every test method of this class; JUnit 3 runners call this static
     * method when a class declares it.
     */
    public static Test suite() {
        return new TestSuite(SplkSocketExceptionTest.class);
    }

    /**
     * Entry point for running the tests from the command line with the JUnit text runner, which
     * reports each case's result on standard output.
     */
    public static void main(String args[]) {
        TestRunner.run(SplkSocketExceptionTest.class);
        suite();
    }

    /**
     * The name given here is the test method that this instance runs; TestCase looks it up by
     * reflection.
     */
    public SplkSocketExceptionTest(String sName) {
        super(sName);
    }

    /**
     * Exercises five constructor forms over seven throw-and-catch blocks. Two of the blocks are
     * repeated with a plain SplkException as the cause, to show that the nested part is formatted
     * from the cause's own class.
     */
    public void testConstructors() throws Exception {

        // These are reset before every block: throwException proves the catch ran to its end, and
        // correctException records the instanceof result that is then asserted.
        boolean throwException = false;
        boolean correctException = false;

        try {
            // With only a message, the test expects error number 0, the message unchanged,
            // toString as the full class name plus ': ' plus the message, and no nested exception.
            throw new SplkSocketException("1");
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Msg arg - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
            assertEquals("SplkSocketException: testConstructors with Msg arg - toString", "com.melbevik.socket.exception.SplkSocketException: 1", e.toString());
            assertEquals("SplkSocketException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
            throwException = true;
        }
        // Reached only after the catch completes; if no exception had been thrown, throwException
        // would still be false and this assertion would fail.
        assertEquals("SplkSocketException: testConstructors throw Msg arg - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // With only a nested exception, the outer exception takes its message from the cause,
            // so getMessage is '2' and the ': ' join used for two messages does not appear.
            throw new SplkSocketException(new SplkSocketException("2"));
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage());
            // toString appends '; --> nested ' and the nested exception's own toString, so
            // 'SplkSocketException: 2' shows twice here, once for each level.
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.socket.exception.SplkSocketException: 2; --> nested com.melbevik.socket.exception.SplkSocketException: 2", e.toString());

            correctException = false;
            // The cause is read into an Object and checked with instanceof, so a wrong type fails
            // this assertion instead of throwing ClassCastException at the cast below.
            Object obj = e.getNestedException();
            if (obj instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);

            SplkSocketException based = (SplkSocketException) obj;
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, based.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getMessage", "2", based.getMessage());
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.socket.exception.SplkSocketException: 2", based.toString());
            // The inner exception was built from a message alone, so it has no nested exception of
            // its own and the chain ends here.
            assertEquals("SplkSocketException: testConstructors with No msg arg, nested exception - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // With both a message and a cause, getMessage joins them as '1: 2' (outer message,
            // colon and space, nested message), while the error number stays at the default 0.
            throw new SplkSocketException("1", new SplkSocketException("2"));
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage());
            // The joined message appears in the outer part of toString, but the nested part uses
            // only the inner exception's own message, '2'.
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.socket.exception.SplkSocketException: 1: 2; --> nested com.melbevik.socket.exception.SplkSocketException: 2", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            if (obj instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);

            SplkSocketException based = (SplkSocketException) obj;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, based.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getMessage", "2", based.getMessage());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.socket.exception.SplkSocketException: 2", based.toString());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested exception - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // Same as the previous block but with a SplkException as the cause, showing that such
            // a cause is accepted and joined into the message the same way.
            throw new SplkSocketException("1", new SplkException("2"));
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
            // The nested part of toString carries the nested object's own class name, here
            // com.melbevik.exception.SplkException.
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.socket.exception.SplkSocketException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            // The cause is checked and cast as SplkException, the class it was created as.
            if (obj instanceof SplkException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);

            SplkException based = (SplkException) obj;
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, based.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", based.getMessage());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", based.toString());
            assertEquals("SplkSocketException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // An explicit error number is returned by getErrorNumber as given. The message and
            // toString match the message-only form, because the number does not appear in
            // toString.
            throw new SplkSocketException(10, "1");
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - toString", "com.melbevik.socket.exception.SplkSocketException: 1", e.toString());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // Outer and inner each keep their own error number, 10 and 20; the outer number is not
            // taken from the cause, unlike the message, which is joined as '1: 2'.
            throw new SplkSocketException(10, "1", new SplkSocketException(20, "2"));
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.socket.exception.SplkSocketException: 1: 2; --> nested com.melbevik.socket.exception.SplkSocketException: 2", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            if (obj instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);

            SplkSocketException based = (SplkSocketException) obj;
            // The inner error number, 20, is read back through the nested exception, not through
            // the outer one.
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, based.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", based.getMessage());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.socket.exception.SplkSocketException: 2", based.toString());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // Repeats the previous case with a SplkException as the cause, carrying error number
            // 20, to show that numbers and messages are kept the same way for that class.
            throw new SplkSocketException(10, "1", new SplkException(20, "2"));
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.socket.exception.SplkSocketException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            if (obj instanceof SplkException) correctException = true;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);

            SplkException based = (SplkException) obj;
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, based.getErrorNumber());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", based.getMessage());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", based.toString());
            assertEquals("SplkSocketException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);

    }

    /**
     * Innermost of three helpers: it throws a SplkException with error number 5 and message '6'.
     * The finally block logs the end of the call even though the try never completes normally.
     */
    void throwInner() throws SplkException {
        try {
            log.callBegin();
            throw new SplkException(5, "6");
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Wraps the SplkException that throwInner raises in a SplkSocketException with error number 2
     * and message '3'. Callers therefore see '3: 6' as the message and the original exception as
     * the nested one.
     */
    void throwMiddle() throws SplkSocketException {
        try {
            log.callBegin();
            throwInner();
        }
        catch (SplkException e1) {
            throw new SplkSocketException(2, "3", e1);
        }
        finally {
            // This runs after the catch has built the new exception and before that exception
            // leaves the method, so callEnd is logged for this level too.
            log.callEnd();
        }
    }

    /**
     * Adds one more frame without catching anything: the SplkSocketException from throwMiddle
     * passes through unchanged, with only callBegin and callEnd logged around it.
     */
    void throwOuter() throws SplkSocketException {
        try {
            log.callBegin();
            throwMiddle();
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Throws through the helper chain at two depths and checks that the wrapped exception and its
     * cause look the same either way, since throwOuter neither catches nor rewraps.
     */
    public void testGetStackTraceString() throws Exception {

        boolean throwException = false;
        boolean correctException = false;
        try {
            // Two levels: throwMiddle wraps the SplkException(5, "6") from throwInner, giving
            // error number 2, message '3: 6' and the inner exception as the cause.
            throwMiddle();
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - exception type", true, correctException);
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - toString", "com.melbevik.socket.exception.SplkSocketException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            if (obj instanceof SplkException) correctException = true;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);

            SplkException based = (SplkException) obj;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, based.getErrorNumber());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getMessage", "6", based.getMessage());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", based.toString());
            // The nested exception is expected to return null from getStackTraceString, even
            // though it was thrown through two frames before being wrapped.
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, based.getStackTraceString());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testGetStackTraceString (fcn1) - catch exception", true, throwException);

        throwException = false;
        correctException = false;
        try {
            // Three levels: the expected values are the same as above, because the exception
            // leaving throwMiddle is the one that reaches this catch.
            throwOuter();
        }
        catch (SplkSocketException e) {
            if (e instanceof SplkSocketException) correctException = true;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - exception type", true, correctException);
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - toString", "com.melbevik.socket.exception.SplkSocketException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

            correctException = false;
            Object obj = e.getNestedException();
            if (obj instanceof SplkException) correctException = true;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);

            SplkException based = (SplkException) obj;
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, based.getErrorNumber());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getMessage", "6", based.getMessage());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", based.toString());
            // The same null stack-trace string is expected with the extra throwOuter frame in the
            // chain.
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, based.getStackTraceString());
            assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - nested getNestedException", null, based.getNestedException());
            throwException = true;
        }
        assertEquals("SplkSocketException: testGetStackTraceString (fcn2) - catch exception", true, throwException);

    }

}
