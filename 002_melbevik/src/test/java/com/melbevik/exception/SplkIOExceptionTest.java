/*
 * Exercises SplkIOException through JUnit 3 by throwing instances and checking the error number,
 * message, toString text and nested exception each one reports. testConstructors covers every
 * constructor form, nesting either another SplkIOException or a base SplkException, and pins down
 * the formatting rules: the error number is 0 unless one is passed, a message with a nested
 * exception reads "outer: nested", and toString appends "; --> nested " plus the nested
 * exception's own toString. testGetStackTraceString throws through a chain of helper methods, in
 * which throwWrapped wraps the inner exception, and checks what reaches the test. The helpers
 * share one static logger and pair callBegin with callEnd in try/finally, so every begin gets its
 * end even when an exception leaves the method.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SplkIOExceptionTest extends TestCase {
	// static log object for this class
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ (SplkIOExceptionTest.class) ;

	// Setup the test environment once when the class is loaded
	static { SetupTestEnvironment.setup() ; }

	/**
	* return the named test suite
	*/
	public static Test suite() {
		// JUnit 3 builds the suite by reflection from the public methods whose names start with
		// "test", so the package-private throw helpers below are never run as tests.
		return new TestSuite(SplkIOExceptionTest.class);
	}

	/**
	* main program execution method
	* @param args passed-in arguments
	*/
	public static void main(String[] args) {
		// Runs all tests of this class with the text runner and prints the results to the console.
		TestRunner.run(SplkIOExceptionTest.class);
		suite();
	}

	/**
	 * Create the test case for this class 
	 */
	public SplkIOExceptionTest(String name) {
		// In JUnit 3 the name picks the test method that this TestCase instance runs.
		super(name);
	}

	/*************************************************************************************/
	/*********************************** constructor tests *******************************/
	/*************************************************************************************/
	public void testConstructors() throws Exception {
		// throwException becomes true only after every assertion inside a catch block has passed,
		// and the assertion after each try block checks it. correctException records whether the
		// caught object (or its nested object) has the expected type; it is reset before each
		// case.
		boolean throwException = false ;
		boolean correctException = false ;

		Object nestedObject ;
		SplkIOException nestedException ;

		try {
			// Message-only form: there is no nested exception and no error number, so the error
			// number is expected to default to 0 and toString to be the class name, ": " and the
			// message.
			throw new SplkIOException("1") ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Msg arg - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg - getMessage", "1", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg - toString", "com.melbevik.exception.SplkIOException: 1", e.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg - getNestedException", null, e.getNestedException()) ;
			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Msg arg - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// Nested-only form: no message is passed, so the outer message is expected to be taken
			// from the nested exception ("2"), and toString then shows "2" on both sides of the ";
			// --> nested " separator.
			throw new SplkIOException(new SplkIOException("2")) ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.exception.SplkIOException: 2; --> nested com.melbevik.exception.SplkIOException: 2", e.toString()) ;

			// Reset so that the type check on the nested object is judged on its own, not carried
			// over from the outer check.
			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException) ;

			// If the instanceof check failed, the assertion just before would already have thrown,
			// so this cast only runs on an object of the checked type.
			nestedException = (SplkIOException)nestedObject ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.exception.SplkIOException: 2", nestedException.toString()) ;
			assertEquals ("SplkIOException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException()) ;

			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// Message plus nested exception: the messages are joined with ": ", so "1" and "2"
			// give "1: 2". The nested exception keeps its own plain message "2", and its toString
			// carries no nested suffix.
			throw new SplkIOException("1", new SplkIOException("2")) ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.exception.SplkIOException: 1: 2; --> nested com.melbevik.exception.SplkIOException: 2", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException) ;

			nestedException = (SplkIOException)nestedObject ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.exception.SplkIOException: 2", nestedException.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException()) ;

			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// A base SplkException can be nested as well. The nested part of toString names
			// SplkException, which shows that the suffix is built from the nested object's own
			// toString and not from the outer class name.
			throw new SplkIOException("1", new SplkException("2")) ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.exception.SplkIOException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException) ;

			// A separate local typed as SplkException is needed because nestedException is
			// declared as SplkIOException and could not hold this object.
			SplkException nestedException2 = (SplkException)nestedObject ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException2.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException2.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException2.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException2.getNestedException()) ;

			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException) ;

		/************************************** Now the case with an error number *****************************************/
		throwException = false ;
		correctException = false ;

		try {
			// Error number form: 10 is returned by getErrorNumber but appears in neither
			// getMessage nor toString, which match the message-only case exactly.
			throw new SplkIOException(10, "1") ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg - toString", "com.melbevik.exception.SplkIOException: 1", e.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException()) ;
			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Errnum, msg arg - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// Outer and nested exceptions each keep their own error number (10 and 20). The nested
			// number does not replace the outer one, and neither number shows up in the joined
			// message "1: 2".
			throw new SplkIOException(10, "1", new SplkIOException(20, "2")) ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.exception.SplkIOException: 1: 2; --> nested com.melbevik.exception.SplkIOException: 2", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException) ;

			nestedException = (SplkIOException)nestedObject ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.exception.SplkIOException: 2", nestedException.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException()) ;

			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// Same as the previous case, but nesting a base SplkException with its own error
			// number 20, which must come back unchanged through getNestedException.
			throw new SplkIOException(10, "1", new SplkException(20, "2")) ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.exception.SplkIOException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkException) correctException = true ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException) ;

			SplkException nestedException3 = (SplkException)nestedObject ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException3.getErrorNumber()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException3.getMessage()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException3.toString()) ;
			assertEquals ("SplkIOException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException3.getNestedException()) ;

			throwException = true ;
		}

		assertEquals ("SplkIOException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException) ;
	}

	/*************************************************************************************/
	/*********************************** getStackTraceString tests ***********************/
	/*************************************************************************************/
	void throwInner() throws SplkException {
		// Throws a base SplkException with error number 5 and message "6"; the finally block still
		// calls callEnd as the exception leaves.
		try {
			log.callBegin() ;
			SplkException myException = new SplkException(5, "6") ;
			throw myException ;
		} finally {
			log.callEnd() ;
		}
	}

	/**
	 * Wraps whatever throwInner throws in a SplkIOException with error number 2 and message "3".
	 * The joined message therefore becomes "3: 6", and the original exception is kept as the
	 * nested one.
	 */
	void throwWrapped() throws SplkIOException {
		try {
			log.callBegin() ;
			throwInner() ;
		} catch (SplkException e) {
			// The caught exception is passed as the nested argument, so its number 5 and message
			// "6" stay reachable through getNestedException.
			SplkIOException myException = new SplkIOException(2, "3", e) ;
			throw myException ;
		} finally {
			log.callEnd() ;
		}
	}

	/**
	 * Adds one more stack frame without catching anything, so the wrapped exception from
	 * throwWrapped passes through unchanged; only its finally runs callEnd.
	 */
	void throwOuter() throws SplkIOException {
		try {
			log.callBegin() ;
			throwWrapped() ;
		} finally {
			log.callEnd() ;
		}
	}

	/**
	 * Checks that wrapping inside throwWrapped yields the same number, message and toString
	 * whether it is called directly (fcn1) or one frame deeper through throwOuter (fcn2).
	 */
	public void testGetStackTraceString() throws Exception {
		boolean throwException = false ;
		boolean correctException = false ;

		Object nestedObject ;
		SplkException nestedException ;

		try {
			throwWrapped() ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber()) ;
			// "3: 6" is the wrapper message "3" joined with the inner message "6", while the error
			// number stays the wrapper's 2 and not the inner 5.
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - toString", "com.melbevik.exception.SplkIOException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkException) correctException = true ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested exception type", true, correctException) ;

			nestedException = (SplkException)nestedObject ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString()) ;
			// The test expects the inner exception, although it was thrown and caught, to report
			// null from getStackTraceString.
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException()) ;
			throwException = true ;
		}

		assertEquals ("SplkIOException: testGetStackTraceString (fcn1) - catch exception", true, throwException) ;

		throwException = false ;
		correctException = false ;

		try {
			// Same expectations as the direct call above: the extra frame in throwOuter must not
			// change the error number, message, toString or nested exception.
			throwOuter() ;
		} catch (SplkIOException e) {
			if (e instanceof SplkIOException) correctException = true ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - exception type", true, correctException) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - toString", "com.melbevik.exception.SplkIOException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString()) ;

			correctException = false ;
			nestedObject = e.getNestedException() ;
			if (nestedObject instanceof SplkException) correctException = true ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested exception type", true, correctException) ;

			nestedException = (SplkException)nestedObject ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString()) ;
			assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException()) ;
			throwException = true ;
		}

		assertEquals ("SplkIOException: testGetStackTraceString (fcn2) - catch exception", true, throwException) ;
	}
}
