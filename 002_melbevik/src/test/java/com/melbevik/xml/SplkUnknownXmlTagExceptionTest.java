/*
 * Unit tests for SplkUnknownXmlTagException, run under JUnit 3 either through suite() or through
 * main. testConstructors builds one exception with each constructor, throws and catches it at
 * once, and checks error number, message, toString and nested exception on both the outer
 * exception and the one wrapped inside it. testGetStackTraceString goes through a chain of
 * helpers. In that chain throwBaseException raises a SplkException, throwWrappedException wraps it
 * in a SplkUnknownXmlTagException, and callThroughWrapper forwards it unchanged. The test then
 * checks that the outer fields and the wrapped base exception come through the extra call level
 * intact. The shared logger marks entry and exit of each of the three helpers.
 */
package com.melbevik.xml;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SplkUnknownXmlTagExceptionTest extends TestCase
{
	/**
	 * One logger shared by the three helper methods; the static block after it sets up the test
	 * environment once when the class loads, before any test method runs.
	 */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkUnknownXmlTagExceptionTest.class);
	static { SetupTestEnvironment.setup(); }

	/**
	 * Collects every public test method of this class into a suite that JUnit 3 runners can
	 * execute.
	 */
	public static Test suite()
	{
		TestSuite suite = new TestSuite(SplkUnknownXmlTagExceptionTest.class);

		return suite;
	}

	/**
	 * Lets the tests run from the command line through the JUnit text runner.
	 */
	public static void main(String[] args)
	{
		TestRunner.run(SplkUnknownXmlTagExceptionTest.class);
		suite();
	}

	/**
	 * JUnit 3 passes the name of the test method to run into this constructor.
	 */
	public SplkUnknownXmlTagExceptionTest(String name)
	{
		super(name);
	}

	/**
	 * Each block below follows one pattern: reset the two flags, throw a freshly built exception
	 * inside try, check it in catch, and set throwException there, so that the assertion after the
	 * block fails if the catch was never reached.
	 */
	public void testConstructors() throws Exception
	{
		// test simplest constructor  - no nested exceptions, no error number
		boolean throwException = false;
		// correctException records whether the caught object has the expected type; it is reset
		// before every block and again before each nested-type check.
		boolean correctException = false;
		
		try {
			// Message-only constructor: the test expects error number 0, the message unchanged,
			// toString as the class name plus ": " plus the message, and no nested exception.
			throw new SplkUnknownXmlTagException("1");
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg - exception type", true, correctException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg - getErrorNumber", 0, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg - getMessage", "1", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1", testException.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg - getNestedException", null, testException.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		// Runs whether or not the catch ran; throwException is true only if the throw was caught
		// as SplkUnknownXmlTagException.
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Msg arg - catch exception", true, throwException);

		// test simplest constructor  - nested SplkUnknownXmlTagException, no error number
		throwException = false;
		correctException = false;
		
		try {
			// Cause-only constructor: no message is passed, yet the test expects the outer message
			// to be taken from the nested one, "2", and toString to append "; --> nested "
			// followed by the nested exception's own toString.
			throw new SplkUnknownXmlTagException ( new SplkUnknownXmlTagException("2") );
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
			// Neither the outer nor the inner constructor received an error number, so both are
			// expected to report 0.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - getMessage", "2", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 2; --> nested com.melbevik.xml.SplkUnknownXmlTagException: 2", testException.toString());

			correctException = false;
			// Held as Object and type-tested before the cast below, so a nested exception of the
			// wrong type fails the assertion instead of throwing ClassCastException.
			Object nestedException = testException.getNestedException();
			
			if (nestedException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);
			SplkUnknownXmlTagException anotherTest = (SplkUnknownXmlTagException) (nestedException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - nested getMessage", "2", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.xml.SplkUnknownXmlTagException: 2", anotherTest.toString());
			// The inner exception was built with a message only, so it has no nested exception of
			// its own and the chain is exactly one level deep.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with No msg arg, nested exception - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException); 

		// test constructor  - message and nested SplkUnknownXmlTagException, no error number
		throwException = false;
		correctException = false;
		
		try {
			// Message plus cause: the expected outer message joins both with a colon, so "1" and
			// "2" give "1: 2".
			throw new SplkUnknownXmlTagException ( "1", new SplkUnknownXmlTagException("2") );
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", testException.getMessage());
			// The nested part of toString shows only the nested message "2", not "1: 2", so only
			// the outer message absorbs the nested one.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1: 2; --> nested com.melbevik.xml.SplkUnknownXmlTagException: 2", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();
			
			if (nestedException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);
			SplkUnknownXmlTagException anotherTest = (SplkUnknownXmlTagException) (nestedException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - nested getMessage", "2", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.xml.SplkUnknownXmlTagException: 2", anotherTest.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested exception - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException); 

		// test constructor  - message and nested SplkException, no error number
		throwException = false;
		correctException = false;
		
		try {
			// Same as the previous block, but the cause is a base SplkException, so the nested
			// part of toString must carry the base class name
			// com.melbevik.exception.SplkException.
			throw new SplkUnknownXmlTagException ( "1", new SplkException("2") );
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();
			
			// Checked against the base type only, which is all the cast below needs.
			if (nestedException instanceof SplkException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);
			SplkException anotherTest = (SplkException) (nestedException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", anotherTest.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException); 

		// test constructor - with error number, no others
		throwException = false;
		correctException = false;
		
		try {
			// Error number plus message: 10 must come back from getErrorNumber, yet it appears in
			// neither getMessage nor toString.
			throw new SplkUnknownXmlTagException (10, "1");
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg - exception type", true, correctException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg - getErrorNumber", 10, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg - getMessage", "1", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1", testException.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg - getNestedException", null, testException.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);

		// test constructor - with error number and nested SplkUnknownXmlTagException
		throwException = false;
		correctException = false;
		
		try {
			// Both levels carry their own error number, 10 outside and 20 inside, and the
			// assertions check that wrapping keeps each one separate rather than copying one into
			// the other.
			throw new SplkUnknownXmlTagException (10, "1", new SplkUnknownXmlTagException(20, "2") );
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
			// The outer exception reports its own 10, not the nested 20.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1: 2; --> nested com.melbevik.xml.SplkUnknownXmlTagException: 2", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();
			
			if (nestedException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);
			SplkUnknownXmlTagException anotherTest = (SplkUnknownXmlTagException) (nestedException);
			// 20 shows the nested exception kept its own error number after being wrapped under
			// 10.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.xml.SplkUnknownXmlTagException: 2", anotherTest.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);

		// test constructor - with error number and nested SplkException
		throwException = false;
		correctException = false;
		
		try {
			// Error number, message and a base SplkException cause; the checks are the same as in
			// the previous block, except that the nested part of toString reports the base class.
			throw new SplkUnknownXmlTagException (10, "1", new SplkException(20, "2") );
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
			// The outer error number stays 10; the base exception's 20 is not carried upward.
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();
			
			if (nestedException instanceof SplkException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
			SplkException anotherTest = (SplkException) (nestedException);
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", anotherTest.toString());
			assertEquals ("SplkUnknownXmlTagException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);
	}

	/**
	 * Innermost helper: it always throws a SplkException with error number 5 and message "6", and
	 * callEnd sits in finally so it runs even though the try block never completes normally.
	 */
	void throwBaseException() throws SplkException {
		try {
			log.callBegin();
			
			// catch will wrap, and rethrow, this exception
			SplkException testException = new SplkException(5, "6");
			throw (testException);
		}
		finally {
			log.callEnd();
		}
	}

	/**
	 * Middle helper: it catches the base exception and wraps it with error number 2 and message
	 * "3"; callEnd in finally runs before the wrapped exception leaves this method, so begin and
	 * end stay paired.
	 */
	void throwWrappedException() throws SplkUnknownXmlTagException
	{
		try {
			log.callBegin();
			
			throwBaseException();
		}
		catch (SplkException baseException){
			// wrap the base exception with its own error number and message
			SplkUnknownXmlTagException testException = new SplkUnknownXmlTagException(2, "3", baseException);
			// Thrown from inside catch, so callers reach the base exception only through
			// getNestedException.
			throw (testException);
		}
		finally {
			log.callEnd();
		}		
	}
	
	/**
	 * Outer helper with no catch: the wrapped exception passes through untouched, adding one stack
	 * frame and one more callBegin/callEnd pair.
	 */
	void callThroughWrapper() throws SplkUnknownXmlTagException {
		try {
			log.callBegin();
			
			throwWrappedException();
		}
		finally {
			log.callEnd();
		}		
	}

	/**
	 * Runs the same checks twice, first calling throwWrappedException directly and then through
	 * callThroughWrapper, so any value changed by the extra call level would fail an assertion.
	 */
	public void testGetStackTraceString() throws Exception
	{
		// test getStackTraceString
		boolean throwException = false;
		boolean correctException = false;
		
		try {
			throwWrappedException();
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - exception type", true, correctException);
			// The error number is the wrapper's 2 from throwWrappedException, not the base
			// exception's 5.
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - getErrorNumber", 2, testException.getErrorNumber());
			// The expected message traces the wrap: the wrapper's own "3" joined with the base
			// message "6" gives "3: 6".
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - getMessage", "3: 6", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();

			if (nestedException instanceof SplkException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);
			SplkException anotherTest = (SplkException) (nestedException);
			// The base exception keeps the error number 5 and message "6" given to it in
			// throwBaseException.
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested getMessage", "6", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", anotherTest.toString());
			// The base exception was thrown directly and wraps nothing, and the test expects its
			// getStackTraceString to be null; only the nested exception's value is asserted, not
			// the outer one's.
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, anotherTest.getStackTraceString());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn1) - catch exception", true, throwException); 

		// test getStackTraceString
		throwException = false;
		correctException = false;
		
		try {
			// The expectations match the first run, because the pass-through layer must neither
			// rewrap the exception nor change its fields.
			callThroughWrapper();
		}
		catch (SplkUnknownXmlTagException testException) {
			if (testException instanceof SplkUnknownXmlTagException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - exception type", true, correctException);
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - getErrorNumber", 2, testException.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - getMessage", "3: 6", testException.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - toString", "com.melbevik.xml.SplkUnknownXmlTagException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", testException.toString());

			correctException = false;
			Object nestedException = testException.getNestedException();

			if (nestedException instanceof SplkException) {
				correctException = true;
			}
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);
			SplkException anotherTest = (SplkException) (nestedException);
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, anotherTest.getErrorNumber());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested getMessage", "6", anotherTest.getMessage());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", anotherTest.toString());
			// As in the first run, the nested base exception's getStackTraceString is expected to
			// be null after the extra call level.
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, anotherTest.getStackTraceString());
			assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - nested getNestedException", null, anotherTest.getNestedException());
			
			throwException = true; // exception was thrown as expected
		}
		// Fails if callThroughWrapper returned normally, since only the catch block sets
		// throwException.
		assertEquals ("SplkUnknownXmlTagException: testGetStackTraceString (fcn2) - catch exception", true, throwException); 
	}
}
