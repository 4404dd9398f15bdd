/*
 * JUnit 3 tests that check how SplkRuntimeException builds its error number, message, toString
 * text and nested cause for each constructor, with either a SplkRuntimeException or a checked
 * SplkException as the cause. testConstructors places each case inside the catch block of the case
 * before it, so a later case runs only after the earlier throw was caught. testGetStackTraceString
 * drives three helpers: throwNestedException throws SplkException(5, "6"), throwWrappedException
 * wraps it as SplkRuntimeException(2, "3", e), and callWrappedException adds one more call frame.
 * Each helper brackets its body with log.callBegin and log.callEnd in a finally block. The static
 * initializer runs SetupTestEnvironment.setup() once, when the class loads.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SplkRuntimeExceptionTest extends TestCase {
	/**
	 * Shared by the three helper methods, which use it only to trace entry and exit through
	 * callBegin and callEnd.
	 */
	private static final SplkLoggerSSFJ	log = new SplkLoggerSSFJ(SplkRuntimeExceptionTest.class);  

	// Static Initializer
	//
	static	{
		// Runs once when the class is loaded, before suite(), main or any test constructor, so the
		// environment is prepared before the first test method executes.
		SetupTestEnvironment.setup();
	}
	
	/**
	 * Returns the test suite.
	 */
	public static Test suite() {
		// The suite is built reflectively from every public void test* method, which here means
		// testConstructors and testGetStackTraceString.
		return new TestSuite(SplkRuntimeExceptionTest.class);
	}

	/**
	 * Main method
	 */
	public static void main(String[] args) {
	    // Runs every test method of this class with the text runner, which prints its results to
	    // standard output.
	    TestRunner.run(SplkRuntimeExceptionTest.class);
	    suite();
	}

	/**
	 * Constructor for TestRunner.
	 * 
	 * @param name
	 */
	public SplkRuntimeExceptionTest(String name) {
		// JUnit 3 uses the name to pick which test method this instance runs.
		super(name);
	}

	// Constructors, getMessage(), getErrorNumber(), getNestedException()
	//
	public void testConstructors() throws Exception {
		// throwException records that a catch block was reached, and correctException records the
		// instanceof check; both are reset to false before each new case.
		boolean			throwException = false, correctException = false;
		final String	test = "SplkRuntimeException: testConstructors ";
		
		// with "msg" String
		try {
			// Message-only constructor: the test expects error number 0, the message returned
			// unchanged, and no nested exception.
			throw new SplkRuntimeException("1");
		} catch (SplkRuntimeException splkex) {
			// Given the catch type this check is always true; it is still asserted so that every
			// case follows the same pattern.
			if (splkex instanceof SplkRuntimeException)
				correctException = true;
			
			assertEquals(test + "with Msg arg - exception type", true, correctException);
			assertEquals(test + "with Msg arg - getErrorNumber", 0, splkex.getErrorNumber());
			assertEquals(test + "with Msg arg - getMessage", "1", splkex.getMessage());
			// Expected format is the fully qualified class name, then ": ", then the message, with
			// nothing added when there is no cause.
			assertEquals(test + "with Msg arg - toString", "com.melbevik.exception.SplkRuntimeException: 1", splkex.toString());
			assertEquals(test + "with Msg arg - getNestedException", null, splkex.getNestedException());
			
			throwException = true;
			assertEquals(test + "throw Msg arg - catch exception", true, throwException);
			
			
			// with no "msg" ==> Use Nested Throwable The Exception Message
			// with Nested Throwable 
			// 
			throwException = false;
			correctException = false;
			try {
				// Cause-only constructor: with no message of its own, the outer exception is
				// expected to report the cause's message "2" as its own.
				throw new SplkRuntimeException(new SplkRuntimeException("2"));
			} catch (SplkRuntimeException splkex2) {
				if (splkex2 instanceof SplkRuntimeException)
					correctException = true;
				
				assertEquals(test + "with No msg arg, nested exception - exception type", true, correctException);
				assertEquals(test + "with No msg arg, nested exception - getErrorNumber", 0, splkex2.getErrorNumber());
				assertEquals(test + "with No msg arg, nested exception - getMessage", "2", splkex2.getMessage());
				// When there is a cause, toString adds "; --> nested " followed by the cause's own
				// toString after the outer class name and message.
				assertEquals(test + "with No msg arg, nested exception - toString", 
									"com.melbevik.exception.SplkRuntimeException: 2; --> nested com.melbevik.exception.SplkRuntimeException: 2", 
									splkex2.toString());
				
				
				// Get Nested misc. parms
				correctException = false;
				// getNestedException is expected to return the exact cause object; it is
				// type-checked first so that the cast on the next lines cannot fail silently.
				Object			Cause = splkex2.getNestedException();
				if (Cause instanceof SplkRuntimeException)
					correctException = true;
				
				assertEquals(test + "with No msg arg, nested exception - nested exception type", true, correctException);
				SplkRuntimeException	nested = (SplkRuntimeException)Cause;
				assertEquals(test + "with No msg arg, nested exception - nested getErrorNumber", 0, nested.getErrorNumber());
				assertEquals(test + "with No msg arg, nested exception - nested getMessage", "2", nested.getMessage());
				assertEquals(test + "with No msg arg, nested exception - nested toString", 
							"com.melbevik.exception.SplkRuntimeException: 2", 
							nested.toString());
				// The inner exception was built from a message only, so it has no cause of its own
				// and its toString has no nested part.
				assertEquals(test + "with No msg arg, nested exception - nested getNestedException", null, nested.getNestedException());
					
				throwException = true;
				assertEquals(test + "throw No msg arg, nested exception - catch exception", true, throwException);

				
				// with a "msg" String et al
				// With Nested Throwable 
				// 
				throwException = false;
				correctException = false;
				try {
					// Message plus cause: getMessage is expected to join the outer message and the
					// cause message with ": ", so "1" and "2" give "1: 2".
					throw new SplkRuntimeException("1", new SplkRuntimeException("2"));
				} catch (SplkRuntimeException splkex3) {
					if (splkex3 instanceof SplkRuntimeException)
						correctException = true;
					
					assertEquals(test + "with Msg arg, nested exception - exception type", true, correctException);
					assertEquals(test + "with Msg arg, nested exception - getErrorNumber", 0, splkex3.getErrorNumber());
					assertEquals(test + "with Msg arg, nested exception - getMessage", "1: 2", splkex3.getMessage());
					// The outer part of toString uses the combined "1: 2", while the nested part
					// uses only the cause's own toString ending in ": 2".
					assertEquals(test + "with Msg arg, nested exception - toString", 
							"com.melbevik.exception.SplkRuntimeException: 1: 2; --> nested com.melbevik.exception.SplkRuntimeException: 2", 
							splkex3.toString());
					
					
					// Get Nested misc. parms
					correctException = false;
					Cause = splkex3.getNestedException();
					if (Cause instanceof SplkRuntimeException)
						correctException = true;
					
					assertEquals(test + "with Msg arg, nested exception - nested exception type", true, correctException);
					nested = (SplkRuntimeException)Cause;
					assertEquals(test + "with Msg arg, nested exception - nested getErrorNumber", 0, nested.getErrorNumber());
					assertEquals(test + "with Msg arg, nested exception - nested getMessage", "2", nested.getMessage());
					assertEquals(test + "with Msg arg, nested exception - nested toString", 
								"com.melbevik.exception.SplkRuntimeException: 2", 
								nested.toString());
					assertEquals(test + "with Msg arg, nested exception - nested getNestedException", null, nested.getNestedException());
						
					throwException = true;
					assertEquals(test + "throw Msg arg, nested exception - catch exception", true, throwException);
					
					
					// with a "msg" String et al
					// With Nested SplkException
					// 
					throwException = false;
					correctException = false;
					try {
						// Same as the previous case, but the cause is the checked SplkException;
						// the formatting is expected to be identical except for the nested class
						// name.
						throw new SplkRuntimeException("1", new SplkException("2"));
					} catch (SplkRuntimeException splkex4) {
						if (splkex4 instanceof SplkRuntimeException)
							correctException = true;
						
						assertEquals(test + "with Msg arg, nested SplkException - exception type", true, correctException);
						assertEquals(test + "with Msg arg, nested SplkException - getErrorNumber", 0, splkex4.getErrorNumber());
						assertEquals(test + "with Msg arg, nested SplkException - getMessage", "1: 2", splkex4.getMessage());
						assertEquals(test + "with Msg arg, nested SplkException - toString", 
								"com.melbevik.exception.SplkRuntimeException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", 
								splkex4.toString());
						
						
						// Get Nested misc. parms
						correctException = false;
						Cause = splkex4.getNestedException();
						if (Cause instanceof SplkException)
							correctException = true;
						
						assertEquals(test + "with Msg arg, nested SplkException - nested exception type", true, correctException);
						// SplkException exposes the same getters; built from a message only, it is
						// expected to have error number 0 and no cause.
						SplkException	nestedSplk = (SplkException)Cause;
						assertEquals(test + "with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedSplk.getErrorNumber());
						assertEquals(test + "with Msg arg, nested SplkException - nested getMessage", "2", nestedSplk.getMessage());
						assertEquals(test + "with Msg arg, nested SplkException - nested toString", 
									"com.melbevik.exception.SplkException: 2", 
									nestedSplk.toString());
						assertEquals(test + "with Msg arg, nested SplkException - nested getNestedException", null, nestedSplk.getNestedException());
							
						throwException = true;
						assertEquals(test + "throw Msg arg, nested SplkException - catch exception", true, throwException);

	
						// Now with an Error Number & Message!!

						// with no nested exception
						// 
						throwException = false;
						correctException = false;
						try {
							// Error-number constructor: 10 is kept and returned by getErrorNumber
							// but does not appear in either getMessage or toString.
							throw new SplkRuntimeException(10, "1");
						} catch (SplkRuntimeException splkex5) {
							if (splkex5 instanceof SplkRuntimeException)
								correctException = true;
							
							assertEquals(test + "with Errnum, msg arg - exception type", true, correctException);
							assertEquals(test + "with Errnum, msg arg - getErrorNumber", 10, splkex5.getErrorNumber());
							assertEquals(test + "with Errnum, msg arg - getMessage", "1", splkex5.getMessage());
							assertEquals(test + "with Errnum, msg arg - toString", "com.melbevik.exception.SplkRuntimeException: 1", splkex5.toString());
							assertEquals(test + "with Errnum, msg arg - getNestedException", null, splkex5.getNestedException());
							
							throwException = true;
							assertEquals(test + "throw Errnum, msg arg - catch exception", true, throwException);
							
							// with Nested Throwable
							// 
							throwException = false;
							correctException = false;
							try {
								// The outer and inner exceptions each keep their own error number,
								// 10 and 20, while the messages still combine to "1: 2".
								throw new SplkRuntimeException(10, "1", new SplkRuntimeException(20, "2"));
							} catch (SplkRuntimeException splkex6) {
								if (splkex6 instanceof SplkRuntimeException)
									correctException = true;
								
								assertEquals(test + "with Errnum, msg arg, nested exception - exception type", true, correctException);
								assertEquals(test + "with Errnum, msg arg, nested exception - getErrorNumber", 10, splkex6.getErrorNumber());
								assertEquals(test + "with Errnum, msg arg, nested exception - getMessage", "1: 2", splkex6.getMessage());
								assertEquals(test + "with Errnum, msg arg, nested exception - toString", 
										"com.melbevik.exception.SplkRuntimeException: 1: 2; --> nested com.melbevik.exception.SplkRuntimeException: 2", 
										splkex6.toString());
								
								
								// Get Nested Cause and misc. parms
								correctException = false;
								Cause = splkex6.getNestedException();
								if (Cause instanceof SplkRuntimeException)
									correctException = true;
								
								assertEquals(test + "with Errnum, msg arg, nested exception - nested exception type", true, correctException);
								nested = (SplkRuntimeException)Cause;
								// The cause's number 20 is not copied to or mixed with the outer
								// number 10, which was checked above.
								assertEquals(test + "with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nested.getErrorNumber());
								assertEquals(test + "with Errnum, msg arg, nested exception - nested getMessage", "2", nested.getMessage());
								assertEquals(test + "with Errnum, msg arg, nested exception - nested toString", 
											"com.melbevik.exception.SplkRuntimeException: 2", 
											nested.toString());
								assertEquals(test + "with Errnum, msg arg, nested exception - nested getNestedException", null, nested.getNestedException());
									
								throwException = true;
								assertEquals(test + "throw Errnum, msg arg, nested exception - catch exception", true, throwException);

								
								
								
								// with Nested SplkException
								// 
								throwException = false;
								correctException = false;
								try {
									// Same as the previous case, with a checked SplkException(20,
									// "2") as the cause, so that toString names that class in its
									// nested part.
									throw new SplkRuntimeException(10, "1", new SplkException(20, "2"));
								} catch (SplkRuntimeException splkex7) {
									if (splkex7 instanceof SplkRuntimeException)
										correctException = true;
									
									assertEquals(test + "with Errnum, msg arg, nested SplkException - exception type", true, correctException);
									assertEquals(test + "with Errnum, msg arg, nested SplkException - getErrorNumber", 10, splkex7.getErrorNumber());
									assertEquals(test + "with Errnum, msg arg, nested SplkException - getMessage", "1: 2", splkex7.getMessage());
									assertEquals(test + "with Errnum, msg arg, nested SplkException - toString", 
											"com.melbevik.exception.SplkRuntimeException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", 
											splkex7.toString());
									
									
									// Get Nested Cause and misc. parms
									correctException = false;
									Cause = splkex7.getNestedException();
									if (Cause instanceof SplkException)
										correctException = true;
									
									assertEquals(test + "with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
									nestedSplk = (SplkException)Cause;
									assertEquals(test + "with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedSplk.getErrorNumber());
									assertEquals(test + "with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedSplk.getMessage());
									assertEquals(test + "with Errnum, msg arg, nested SplkException - nested toString", 
												"com.melbevik.exception.SplkException: 2", 
												nestedSplk.toString());
									assertEquals(test + "with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedSplk.getNestedException());
										
									throwException = true;
									assertEquals(test + "throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);

								}
							}
						}
					}
				}
			}
		}
	}
	
	
	// Get Stack Trace String
	//
	void throwNestedException() throws SplkException {
		// The try/finally makes log.callEnd run even though the body always ends by throwing.
		try {
			log.callBegin();
			// testGetStackTraceString expects error number 5 and message "6" on the cause it
			// receives from this method.
			SplkException	nested = new SplkException(5, "6");
			throw nested;
		} finally {
			log.callEnd();
		}
	}
	
	// throwWrappedException()
	// 
	void throwWrappedException() {
		try {
			log.callBegin();
			try {					
				throwNestedException();
			} catch (SplkException e) {
				// The checked exception is wrapped in an unchecked one, so this method needs no
				// throws clause; the wrapper's message becomes "3: 6" and its number is 2.
				SplkRuntimeException	wrap = new SplkRuntimeException(2, "3", e);				
				throw wrap;
			}
		}
		finally {
			// Runs after the wrapper has been thrown out of the inner catch, so the exit trace is
			// logged on the failure path too.
			log.callEnd();
		}
	}
	
	// callWrappedException()
	// 
	void callWrappedException() {
		try {
			log.callBegin();
			// Adds one call frame compared with calling throwWrappedException directly; the test
			// expects the same number, message and cause either way.
			throwWrappedException();
		} finally {
			log.callEnd();
		}
	}
	
	// testGetStackTraceString()
	// 
	public void testGetStackTraceString() throws Exception {
		boolean			throwException = false, correctException = false;
		final String	test = "SplkRuntimeException: testGetStackTraceString ";
		
		
		// 1st function call
		// 
		try {
			// First path: throwWrappedException is called directly from the test.
			throwWrappedException();
		} catch (SplkRuntimeException splkex) {
			if (splkex instanceof SplkRuntimeException)
				correctException = true;
			
			assertEquals(test + "(fcn1) - exception type", true, correctException);
			assertEquals(test + "(fcn1) - getErrorNumber", 2, splkex.getErrorNumber());
			// The outer message "3" joined with the cause message "6" gives "3: 6".
			assertEquals(test + "(fcn1) - getMessage", "3: 6", splkex.getMessage());
			assertEquals(test + "(fcn1) - toString", 
						"com.melbevik.exception.SplkRuntimeException: 3: 6; --> " +
						"nested com.melbevik.exception.SplkException: 6", 
						splkex.toString());
			
			correctException = false;
			Object					Cause = splkex.getNestedException();
			if (Cause instanceof SplkException)
				correctException = true;
			
			assertEquals(test + "(fcn1) - nested exception type", true, correctException);
			SplkException	nested = (SplkException)Cause;
			assertEquals(test + "(fcn1) - nested getErrorNumber", 5, nested.getErrorNumber());
			assertEquals(test + "(fcn1) - nested getMessage", "6", nested.getMessage());
			assertEquals(test + "(fcn1) - nested toString", 
						"com.melbevik.exception.SplkException: 6", 
						nested.toString());
			// The test expects getStackTraceString on the cause, built with (5, "6") and never
			// wrapped further, to return null.
			assertEquals(test + "(fcn1) - nested getStackTraceString", null, nested.getStackTraceString());
			assertEquals(test + "(fcn1) - nested getNestedException", null, nested.getNestedException());
			
			// Set only inside the catch, so the assertion after the block fails if
			// throwWrappedException returns without throwing.
			throwException = true;
		}
		assertEquals(test + "(fcn1) - catch exception", true, throwException);		
		
		
		// 2nd function call
		// 
		throwException = false;
		correctException = false;
		try {
			// Second path: the same exception passes through callWrappedException, which adds one
			// frame, and the assertions below repeat the first path's values.
			callWrappedException();
		} catch (SplkRuntimeException splkex) {
			if (splkex instanceof SplkRuntimeException)
				correctException = true;
			
			assertEquals(test + "(fcn2) - exception type", true, correctException);
			assertEquals(test + "(fcn2) - getErrorNumber", 2, splkex.getErrorNumber());
			assertEquals(test + "(fcn2) - getMessage", "3: 6", splkex.getMessage());
			assertEquals(test + "(fcn2) - toString", 
						"com.melbevik.exception.SplkRuntimeException: 3: 6; --> " +
						"nested com.melbevik.exception.SplkException: 6", 
						splkex.toString());
			
			correctException = false;
			Object					Cause = splkex.getNestedException();
			if (Cause instanceof SplkException)
				correctException = true;
			
			assertEquals(test + "(fcn2) - nested exception type", true, correctException);
			SplkException	nested = (SplkException)Cause;
			assertEquals(test + "(fcn2) - nested getErrorNumber", 5, nested.getErrorNumber());
			assertEquals(test + "(fcn2) - nested getMessage", "6", nested.getMessage());
			assertEquals(test + "(fcn2) - nested toString", 
						"com.melbevik.exception.SplkException: 6", 
						nested.toString());
			// The cause is expected to behave the same as in the first path, again returning null
			// here.
			assertEquals(test + "(fcn2) - nested getStackTraceString", null, nested.getStackTraceString());
			assertEquals(test + "(fcn2) - nested getNestedException", null, nested.getNestedException());
			
			throwException = true;
		}
		// Fails if callWrappedException did not propagate a SplkRuntimeException to the catch
		// block above.
		assertEquals(test + "(fcn2) - catch exception", true, throwException);		
	}	
	
}
