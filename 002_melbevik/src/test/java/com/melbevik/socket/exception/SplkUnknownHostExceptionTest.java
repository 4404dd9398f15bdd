/*
 * Tests SplkUnknownHostException under JUnit 3 by throwing and catching each constructor variant,
 * then comparing its error number, message, toString text and nested exception with expected
 * literals. The expected strings fix the formatting rules. The error number defaults to 0 and does
 * not appear in either text. A message combined with a nested exception reads "outer: inner".
 * toString appends "; --> nested " followed by the nested exception's own toString. A second test
 * builds a three-level call chain in which function0 throws a base SplkException, function1 wraps
 * it and function2 passes it on, and checks that the wrapped values reach the caller unchanged.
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
	 * TestCases to test all SplkUnknownHostException constructors, access methods and formatting methods
	 * 
	 */	
	public class SplkUnknownHostExceptionTest extends TestCase {
		
		/**
		 * Logger tied to this test class; function0 through function2 use it to mark call entry
		 * and exit. Static initializers run in textual order, so this field is created first and
		 * the environment setup in the static block runs after it, still before any test method
		 * executes.
		 */
		private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkUnknownHostExceptionTest.class);

		/* Set up the default test environment for SplkLogger */
	    static {
	    	//Setup the System properties
	        SetupTestEnvironment.setup();

	    }

		/**
		 * Drive the run
		* @param args - not used
		 */
		public static void main(String[] args) {
			// TestRunner.run builds a suite from this class's public test methods, runs them and
			// prints the results to the console.
			TestRunner.run(SplkUnknownHostExceptionTest.class);
			suite();
		}	
		/**
		 * JUnit 3 finds each public void method whose name starts with "test" by reflection and
		 * makes one TestCase instance per method, each built through the String constructor.
		 */
		public static Test suite() {		
			return new TestSuite(SplkUnknownHostExceptionTest.class);
		}

		/**
		 * Constructor for SplkUnknownHostExceptionTest.
		 * @param name - test name
		 */
		public SplkUnknownHostExceptionTest(String name) {
			// JUnit 3 stores the name and uses it to choose which test method this instance runs,
			// so the name must match a test method exactly.
			super(name); 
		}
		
		/* Test all the Constructors and the related access methods */
		public void testConstructors() throws Exception
		{
			//fails if any constructor fails to build a correct SplkUnknownHostException
			boolean throwException = false;
			// Flags recording whether the caught exception had the expected type and whether the
			// catch block was reached; both are reset before each constructor case.
			boolean correctException = false;
			// The nested exception is held as Object and checked with instanceof before the cast.
			// A wrong type then fails the type assertion with a readable message instead of
			// throwing a ClassCastException.
			Object nestedObject;
			try {
				// Message-only constructor: the expected values show error number 0, no nested
				// exception, and toString as the fully qualified class name, ": ", then the
				// message.
				throw new SplkUnknownHostException("1");
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg - getErrorNumber",
						0, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg - getMessage", 
						"1", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1", e.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg - getNestedException",
						null, e.getNestedException());
				
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Msg arg - catch exception",
						true, throwException);
			}
				
			//test with no msg, nested exception			
			throwException = false;
			correctException = false;
			
			try {
				// Nested-only constructor: with no message of its own, getMessage is expected to
				// return the nested message "2", and toString repeats "2" once for the outer
				// exception and once inside the nested part.
				throw new SplkUnknownHostException(new SplkUnknownHostException("2"));
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - getErrorNumber",
						0, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - getMessage", 
						"2", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 2; --> nested com.melbevik.socket.exception.SplkUnknownHostException: 2", e.toString());
	
				correctException = false;
				// getNestedException must return the same kind of object that was passed in, with
				// its own fields untouched by the wrapping.
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkUnknownHostException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - nested exception type",
						true, correctException);
				SplkUnknownHostException nestedException = (SplkUnknownHostException)nestedObject;
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - nested getErrorNumber",
						0, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - nested getMessage", 
						"2", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - nested toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 2", nestedException.toString());
				// The inner exception was built with a message only, so it is expected to have no
				// nested exception of its own; nesting goes one level deep here.
				assertEquals("SplkUnknownHostException: testConstructors with No msg arg, nested exception - nested getNestedException",
						null, nestedException.getNestedException());
	
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw No msg arg, nested exception - catch exception",
						true, throwException);
			}
				
			//test with msg, nested exception			
			throwException = false;
			correctException = false;
			
			try {
				// Message plus nested exception: the outer message "1" and the nested message "2"
				// are joined with ": " to give "1: 2". The nested part of toString shows only the
				// inner exception's own text, "2".
				throw new SplkUnknownHostException("1", new SplkUnknownHostException("2"));
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - getErrorNumber",
						0, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - getMessage", 
						"1: 2", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1: 2; --> nested com.melbevik.socket.exception.SplkUnknownHostException: 2", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkUnknownHostException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - nested exception type",
						true, correctException);
				SplkUnknownHostException nestedException = (SplkUnknownHostException)nestedObject;
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - nested getErrorNumber",
						0, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - nested getMessage", 
						"2", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - nested toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 2", nestedException.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested exception - nested getNestedException",
						null, nestedException.getNestedException());
	
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Msg arg, nested exception - catch exception",
						true, throwException);
			}
			//test with msg, SplkException as nested exception			
			throwException = false;
			correctException = false;
			
			try {
				// The nested exception may be the base SplkException. Its own package,
				// com.melbevik.exception, then appears in the nested part of toString.
				throw new SplkUnknownHostException("1", new SplkException("2"));
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - getErrorNumber",
						0, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - getMessage", 
						"1: 2", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				// The nested exception is checked against the base SplkException type, since a
				// SplkUnknownHostException check would fail for this case.
				if(nestedObject instanceof SplkException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - nested exception type",
						true, correctException);
				SplkException nestedException = (SplkException)nestedObject;
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber",
						0, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - nested getMessage", 
						"2", nestedException.getMessage());
				// The package named in toString follows the runtime class of the object, so the
				// base class shows com.melbevik.exception instead of the socket package.
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - nested toString",
						"com.melbevik.exception.SplkException: 2", nestedException.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Msg arg, nested SplkException - nested getNestedException",
						null, nestedException.getNestedException());
	
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Msg arg, nested SplkException - catch exception",
						true, throwException);
			}
	
			//test with Errnum, msg			
			throwException = false;
			correctException = false;
			
			try {
				// Error number with message: 10 is returned by getErrorNumber but appears in
				// neither getMessage nor toString, which match the message-only case exactly.
				throw new SplkUnknownHostException(10, "1");
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg - getErrorNumber",
						10, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg - getMessage", 
						"1", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1", e.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg - getNestedException",
						null, e.getNestedException());
				
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Errnum, msg arg - catch exception",
						true, throwException);
			}
				
			//test with Errnum, msg, nested exception			
			throwException = false;
			correctException = false;
			
			try {
				// Each level keeps its own error number: the outer reports 10 and the nested
				// reports 20. The outer number is not taken from or passed to the inner exception.
				throw new SplkUnknownHostException(10, "1", new SplkUnknownHostException(20, "2"));
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber",
						10, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - getMessage", 
						"1: 2", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1: 2; --> nested com.melbevik.socket.exception.SplkUnknownHostException: 2", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkUnknownHostException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - nested exception type",
						true, correctException);
				// Each nested assertion in this block reads from the inner exception, so a failure
				// here points at how the wrapped object was stored, not at the outer formatting.
				SplkUnknownHostException nestedException = (SplkUnknownHostException)nestedObject;
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber",
						20, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", 
						"2", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - nested toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 2", nestedException.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException",
						null, nestedException.getNestedException());
	
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Errnum, msg arg, nested exception - catch exception",
						true, throwException);
			}
			//test with Errnum, msg, SplkException as nested exception			
			throwException = false;
			correctException = false;
			
			try {
				// Same check with the base SplkException as the nested exception, showing that
				// error numbers stay separate across the two classes as well.
				throw new SplkUnknownHostException(10, "1", new SplkException(20, "2"));
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber",
						10, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", 
						"1: 2", e.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type",
						true, correctException);
				SplkException nestedException = (SplkException)nestedObject;
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber",
						20, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", 
						"2", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - nested toString",
						"com.melbevik.exception.SplkException: 2", nestedException.toString());
				assertEquals("SplkUnknownHostException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException",
						null, nestedException.getNestedException());
	
				throwException = true;
				assertEquals("SplkUnknownHostException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception",
						true, throwException);
			}
		}//end testConstructors


		/* Provide functions used to create a nested exception stack trace */
		//function 0
		void function0() throws SplkException {
			// callBegin is inside the try so that the finally block pairs it with callEnd even
			// though this method always ends by throwing.
			try {
				log.callBegin();
				// Innermost exception of the chain; error number 5 and message "6" are the values
				// testGetStackTraceString later expects from the nested exception.
				SplkException e0 = new SplkException(5, "6");
				throw e0;
			} finally {
				log.callEnd();
			}
		}
		//function 1
		void function1() throws SplkUnknownHostException {
			try {
				log.callBegin();
				try {
					// function0 always throws, so control always reaches the catch block below and
					// function1 never returns normally.
					function0();
				} catch(SplkException ee0) {
					// SplkException is checked and function1 may only throw
					// SplkUnknownHostException, so the caught exception is wrapped here. Error
					// number 2 and message "3" give getMessage "3: 6" and toString
					// "...SplkUnknownHostException: 3: 6; --> nested
					// com.melbevik.exception.SplkException: 6".
					SplkUnknownHostException e1 = new SplkUnknownHostException(2, "3", ee0);
					throw e1;
				}
			} finally {
				// Runs after e1 is thrown, so the exit mark is logged while the wrapped exception
				// propagates to the caller.
				log.callEnd();
			}
		}//end function1		

		//function 2
		void function2() throws SplkUnknownHostException {
			try {
				log.callBegin();
				// function2 adds a stack frame but neither catches nor rewraps, so its caller
				// receives the same SplkUnknownHostException that function1 built.
				function1();
			} finally {
				log.callEnd();
			}
		}//end function2		
		
		/* getStackTraceString()
		 */
		public void testGetStackTraceString() throws Exception {
			//Test for proper stack trace when exception thrown from function 2 of exception created in function 1
			//Run fcn1() code ...
			boolean throwException = false;
			boolean correctException = false;
			Object nestedObject;
			
			try {
				// Expected to throw the wrapper from function1: error number 2 and message "3: 6",
				// holding the SplkException with error number 5.
				function1();
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - getErrorNumber",
						2, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - getMessage", 
						"3: 6", e.getMessage());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested exception type",
						true, correctException);
				SplkException nestedException = (SplkException)nestedObject;
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested getErrorNumber",
						5, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested getMessage", 
						"6", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested toString",
						"com.melbevik.exception.SplkException: 6", nestedException.toString());
				// The test expects getStackTraceString on the nested SplkException to return null
				// even though that exception was thrown and caught.
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested getStackTraceString",
						null, nestedException.getStackTraceString());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - nested getNestedException",
						null, nestedException.getNestedException());
	
				// Set only when the catch block completes; the assertion after the block then
				// fails if function1 returns without throwing.
				throwException = true;
			}
			// Placed outside the catch, unlike the constructor tests, so it also catches the case
			// where no exception was thrown at all.
			assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn1) - catch exception",
					true, throwException);


			//Run fcn2() code ...
			throwException = false;
			correctException = false;
			
			try {
				// Because function2 only propagates, every expected value below matches the
				// function1 case: outer error number 2 with message "3: 6", and nested error
				// number 5 with message "6".
				function2();
			} catch(SplkUnknownHostException e) {
				if(e instanceof SplkUnknownHostException) correctException = true;
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - exception type",
						true, correctException);
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - getErrorNumber",
						2, e.getErrorNumber());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - getMessage", 
						"3: 6", e.getMessage());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - toString",
						"com.melbevik.socket.exception.SplkUnknownHostException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
	
				correctException = false;
				nestedObject = e.getNestedException();
				if(nestedObject instanceof SplkException) correctException = true;
				
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested exception type",
						true, correctException);
				SplkException nestedException = (SplkException)nestedObject;
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested getErrorNumber",
						5, nestedException.getErrorNumber());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested getMessage", 
						"6", nestedException.getMessage());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested toString",
						"com.melbevik.exception.SplkException: 6", nestedException.toString());
				// The extra stack frame from function2 does not change the expected result; the
				// nested exception's stack trace string is still expected to be null.
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested getStackTraceString",
						null, nestedException.getStackTraceString());
				assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - nested getNestedException",
						null, nestedException.getNestedException());

				throwException = true;
			}
			// Fails if function2 returned normally, which would mean the exception from function0
			// was lost somewhere along the chain.
			assertEquals("SplkUnknownHostException: testGetStackTraceString (fcn2) - catch exception",
					true, throwException);
		}//end testGetStackTraceString

	}//end class SplkUnknownHostExceptionTest
