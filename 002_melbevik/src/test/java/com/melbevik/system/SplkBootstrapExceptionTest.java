/*
 * Checks, with JUnit 3, how SplkBootstrapException fills in its error number, message, toString
 * text and nested exception for each constructor form, and how those values look after the
 * exception is thrown through helper methods. Each check throws an exception inside a try block
 * and inspects it in the matching catch block. After the block it asserts a flag that is set only
 * on the last line of the catch block, so the test fails unless that block ran to its end. Nested
 * exceptions are fetched as Object, type-checked with instanceof, then cast and checked the same
 * way. The stack trace test drives three package-private helpers that nest calls and bracket each
 * one with the shared static logger's callBegin and callEnd.
 */
package com.melbevik.system;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**

	This class tests the SplkBootstrapException class: a static "suite" method to run the tests,
	followed by the individual test methods.

*/
public class SplkBootstrapExceptionTest extends TestCase
{
	// This section is used for class static setup.
	
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkBootstrapExceptionTest.class);

	static {
		// Runs once, when the class is first loaded and before any test instance is built, so
		// every test method runs in an environment that is already set up.
		SetupTestEnvironment.setup();
	}

	/**
	 * JUnit 3's TestSuite, given a class, builds one test case for each public void method whose
	 * name starts with "test", here testConstructors and testGetStackTraceString.
	 */
	public static Test suite() {
		return new TestSuite(SplkBootstrapExceptionTest.class);
	}

	/**
	 * Lets the tests run from the command line with JUnit's text runner, which reports results on
	 * standard output.
	 */
	public static void main(String args[]) {
		TestRunner.run(SplkBootstrapExceptionTest.class);
		suite();
	}
  
	/**
	 * Constructor 
	 * @param name
	 */
	public SplkBootstrapExceptionTest(String name) {
        // JUnit 3 passes the name of the test method to run, and TestCase calls the method with
        // that name by reflection.
        super(name);
    }
     
	/**
	 * Tests for SplkBootstrapException constructors
	 * 
	 */
	public void testConstructors() throws Exception {
		
		// Each flag starts false and is reset before each case; throwException becomes true only
		// on the last line of a catch block, so the assertion after the block catches an exception
		// that was not caught or a catch block that did not finish.
		boolean throwException = false;
		boolean correctException = false;

		//establish basic constructor
		try { throw new SplkBootstrapException("1"); }
		
		catch (SplkBootstrapException e) { 
			
			//check basic constructor
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Msg arg - exception type", true, correctException);
			// A constructor given only a message is expected to leave the error number at its
			// default of 0.
			assertEquals("SplkBootstrapException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
			// The expected toString is the fully qualified runtime class name, a colon and a
			// space, then the message, here "com.melbevik.system.SplkBootstrapException: 1".
			assertEquals("SplkBootstrapException: testConstructors with Msg arg - toString", "com.melbevik.system.SplkBootstrapException: 1", e.toString());
			// Without a nested exception, getNestedException is expected to return null rather
			// than an empty value.
			assertEquals("SplkBootstrapException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
			throwException = true;
		
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Msg arg - catch exception", true, throwException);
 
		//establish single nested exception constructor
		throwException = false;
		correctException = false;
		// The constructor that takes only a nested exception has no message of its own.
		try { throw new SplkBootstrapException(new SplkBootstrapException("2")); }
		
		catch (SplkBootstrapException e) {
			
			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
			// With no outer message, getMessage is expected to give the nested exception's message
			// unchanged, so "2", with no colon joining.
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage());
			// With a nested exception, toString appends "; --> nested " and the nested exception's
			// own toString, which here is "com.melbevik.system.SplkBootstrapException: 2".
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.system.SplkBootstrapException: 2; --> nested com.melbevik.system.SplkBootstrapException: 2", e.toString());

			//check nested SplkBootstrapException
			correctException = false;
			// The nested exception is held as Object so its type can be checked before the cast
			// below.
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);
			// The cast is reached only if the instanceof assertion above passed, so a nested
			// object of the wrong type fails that assertion instead of raising ClassCastException.
			SplkBootstrapException nestedException = (SplkBootstrapException) nestedObject;
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.system.SplkBootstrapException: 2", nestedException.toString());
			// The inner exception was built from a message only, so it has no nested exception of
			// its own.
			assertEquals("SplkBootstrapException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;
			
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);
 
		//establish message and single nested exception constructor
		throwException = false;
		correctException = false;
		// This form takes both a message and a nested exception, and the two messages are
		// combined.
		try { throw new SplkBootstrapException("1", new SplkBootstrapException("2")); }
		
		catch (SplkBootstrapException e) {

			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
			// The outer message and the nested message are joined with a colon and a space: "1"
			// and "2" give "1: 2".
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage());
			// toString uses the combined message "1: 2" and then appends "; --> nested " followed
			// by the nested exception's own toString, which carries only its own message "2".
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.system.SplkBootstrapException: 1: 2; --> nested com.melbevik.system.SplkBootstrapException: 2", e.toString());

			//check nested SplkBootstrapException
			correctException = false;
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);
			SplkBootstrapException nestedException = (SplkBootstrapException) nestedObject;
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
			// The nested exception keeps its own message "2"; wrapping it does not change it.
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.system.SplkBootstrapException: 2", nestedException.toString());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;
			
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);
 
		//establish message and nested SplkException constructor
		throwException = false;
		correctException = false;
		// The nested exception here is a SplkException from another package, which shows that the
		// wrapping constructor also accepts a SplkException, not only SplkBootstrapException.
		try { throw new SplkBootstrapException("1", new SplkException("2")); }
		
		catch (SplkBootstrapException e) {

			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
			// The outer error number stays 0 because none was given to the outer constructor; it
			// is not copied from the nested exception.
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
			// The nested part of toString names the nested exception's runtime class, here
			// com.melbevik.exception.SplkException, not the outer class.
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.system.SplkBootstrapException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

			//check nested SplkException
			correctException = false;
			Object nestedObject = e.getNestedException();
			// The nested object is checked against SplkException, the type actually passed to the
			// constructor.
			if (nestedObject instanceof SplkException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);
			SplkException nestedException = (SplkException) nestedObject;
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
			assertEquals("SplkBootstrapException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;
			
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException);
  
		//establish error number and parm constructor
		throwException = false;
		correctException = false;
		
		// This form takes an explicit error number as well as a message.
		try { throw new SplkBootstrapException(10, "1"); }
		
		catch (SplkBootstrapException e) {

			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg - exception type", true, correctException);
			// The error number given to the constructor, 10, is expected back from getErrorNumber.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage());
			// The error number does not appear in toString; the text is the same as for the
			// message-only constructor.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg - toString", "com.melbevik.system.SplkBootstrapException: 1", e.toString());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException());
			throwException = true;
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);
 
		//establish error number, parm and nested SplkBootstrapException constructor
		throwException = false;
		correctException = false;
		// The outer and nested exceptions get different error numbers, 10 and 20, so the
		// assertions below can show that each one keeps its own.
		try { throw new SplkBootstrapException(10, "1", new SplkBootstrapException(20, "2")); }
		
		catch (SplkBootstrapException e) {

			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
			// The outer exception reports 10, its own number, not the nested 20.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber());
			// Messages are joined as before, "1" and "2" giving "1: 2", and the error numbers do
			// not affect the joined text.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.system.SplkBootstrapException: 1: 2; --> nested com.melbevik.system.SplkBootstrapException: 2", e.toString());

			//check nested SplkBootstrapException
			correctException = false;
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);
			SplkBootstrapException nestedException = (SplkBootstrapException) nestedObject;
			// The nested exception still reports 20 after being wrapped.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.system.SplkBootstrapException: 2", nestedException.toString());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);
 
		//establish error number, parm and nested SplkException constructor
		throwException = false;
		correctException = false;
		// Same checks as the previous case, but the nested exception is a SplkException built with
		// an error number.
		try { throw new SplkBootstrapException(10, "1", new SplkException(20, "2")); }
		
		catch (SplkBootstrapException e) {

			//check this constructor exception
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
			// The nested part of toString names com.melbevik.exception.SplkException, the nested
			// object's runtime class.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.system.SplkBootstrapException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());

			//check nested SplkException
			correctException = false;
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkException) { correctException = true; }
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
			SplkException nestedException = (SplkException) nestedObject;
			// The nested SplkException keeps the number 20 given to its own constructor.
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
			assertEquals("SplkBootstrapException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;
		}
		
		assertEquals("SplkBootstrapException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);
  
	}

	/**
	 * Called by testGetStackTraceString to throw a standard SplkException
	 * 
	 */
	void throwSplkException() throws SplkException {
		// callBegin and callEnd bracket the method on the shared logger; the finally block makes
		// callEnd run even though the body always ends by throwing.
		try {
			log.callBegin();
			// Error number 5 and message "6" are the values the stack trace test later expects on
			// the nested exception.
			throw new SplkException(5,"6");
		}
		finally { log.callEnd(); }
	}
	
	/**
	 * Called by testGetStackTraceString to catch a SplkException and then throw a SplkBootstrapException wrapping it
	 * 
	 */
	void wrapSplkException() throws SplkBootstrapException {
		// Catches the SplkException from throwSplkException and throws a SplkBootstrapException
		// with error number 2 and message "3" that wraps it. The logger calls therefore nest:
		// begin here, begin and end in throwSplkException, then end here in finally.
		try {
			log.callBegin();
			// Only SplkException is caught here; the new SplkBootstrapException thrown from the
			// catch block passes through the finally block and on to the caller.
			try { throwSplkException(); }
			catch (SplkException e1) { throw new SplkBootstrapException(2, "3", e1); }
		}
		finally { log.callEnd(); }
	}
	
	/**
	 * Called by testGetStackTraceString to call wrapSplkException from within another function
	 * 
	 */
	void callWrapper() throws SplkBootstrapException {
		// Adds one more call level above wrapSplkException, so the test can throw the same wrapped
		// exception from a deeper stack and compare the results.
		try {
			log.callBegin();
			// Nothing is caught here; the SplkBootstrapException from wrapSplkException passes
			// through after callEnd runs in finally.
			wrapSplkException();
		}
		finally { log.callEnd(); }
	}

	/**
	 * Tests the wrapped exception and its nested SplkException (whose getStackTraceString is expected to be null),
	 *		thrown through one and through two levels of calls.
	 *
	 */
	public void testGetStackTraceString() throws Exception {

		// The same flag pattern as in testConstructors: each catch block must run to its end for
		// the assertions after it to pass.
		boolean throwException = false;
		boolean correctException = false;

		//get the exception from the wrapSplkException method
		try { wrapSplkException(); }
		
		catch (SplkBootstrapException e) { 

			//check the wrapped SplkBootstrapException (the nested object is a SplkException with no nested exception)
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - exception type", true, correctException);
			// The error number 2 comes from the wrapping constructor call in wrapSplkException,
			// not from the nested exception's 5.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
			// The message joins the wrapper's "3" with the nested "6" to give "3: 6", the same
			// rule as in testConstructors.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
			// The expected text is the outer class name and "3: 6", then "; --> nested " and the
			// nested SplkException's own toString.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - toString", "com.melbevik.system.SplkBootstrapException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

			//check nested SplkException (getStackTraceString is expected to be null)
			correctException = false;
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkException) { correctException = true; }
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);
			SplkException nestedException = (SplkException) nestedObject;
			// The nested exception keeps the 5 it was given in throwSplkException.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
			// The nested SplkException, built with only an error number and a message, is expected
			// to return null from getStackTraceString even after it has been thrown and caught.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;

		}

		assertEquals("SplkBootstrapException: testGetStackTraceString (fcn1) - catch exception", true, throwException);

		//get the exception from the callWrapper method
		throwException = false;
		correctException = false;
		// The second pass goes through callWrapper; every expected value matches the first pass,
		// which shows that the extra call level does not change the number, the message, the
		// toString text or the nested stack trace string.
		try { callWrapper(); }
		
		catch (SplkBootstrapException e) { 

			//check the wrapped SplkBootstrapException (the nested object is a SplkException with no nested exception)
			if (e instanceof SplkBootstrapException) { correctException = true; }
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - exception type", true, correctException);
			// Still 2, from the wrapping constructor, whatever the call depth.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - toString", "com.melbevik.system.SplkBootstrapException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());

			//check nested SplkException (getStackTraceString is expected to be null)
			correctException = false;
			Object nestedObject = e.getNestedException();
			if (nestedObject instanceof SplkException) { correctException = true; }
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);
			SplkException nestedException = (SplkException) nestedObject;
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
			// The extra call level still leaves the nested getStackTraceString null, as in the
			// direct call above.
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString());
			assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException());
			throwException = true;

		}

		assertEquals("SplkBootstrapException: testGetStackTraceString (fcn2) - catch exception", true, throwException);
	}

}
