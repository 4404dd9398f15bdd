/*
 * Unit tests for SplkInterruptedException that check, through the JUnit 3 TestCase API, what each
 * constructor stores and how the error number, message, toString text and nested exception come
 * out. testConstructors builds each constructor form, throws it, catches it and compares every
 * getter to fixed expected values. testGetStackTraceString drives a call chain function2 to
 * function1 to function0, where function0 throws a SplkException and function1 wraps it in a
 * SplkInterruptedException, then checks that the wrapper arrives the same at both depths. One
 * static logger is shared by the three helper methods, and a static initializer runs the
 * environment setup once for the class.
 */
package com.melbevik.exception;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 runs each public no-argument void method whose name starts with "test" as its own test;
 * function0, function1 and function2 are package-private and lack that prefix, so they are only
 * reached through the tests that call them.
 */
public class SplkInterruptedExceptionTest extends TestCase 
{  
  /**
   * Static, so every test instance in the suite shares one logger; the helper methods pair
   * callBegin and callEnd on it around their bodies.
   */
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkInterruptedExceptionTest.class);
  /**
   * Static initializers run in textual order, so the logger above is created before this setup
   * call; both happen once, when the class is loaded, before any test method runs.
   */
  static 
  {
    SetupTestEnvironment.setup();
  }

  /**
   * Lets a JUnit 3 runner collect every public test method of this class by reflection.
   */
  public static Test suite() {
    return new TestSuite(SplkInterruptedExceptionTest.class);
  }

  /**
   * Runs the tests in text mode from the command line; the arguments are not read.
   */
  public static void main(String args[]) 
  {
    TestRunner.run(SplkInterruptedExceptionTest.class);
    suite();
  }

  /**
   * JUnit 3 creates one instance per test method and passes the name of the method it will invoke
   * on that instance.
   */
  public SplkInterruptedExceptionTest(String name) 
  {
    super(name);
  }

  /**
   * Each try block throws one constructor form and checks it in the catch; an exception of any
   * other type would escape the catch and fail the test through the throws clause.
   */
  public void testConstructors() throws Exception 
  {
    try {
      // Message-only form: the test expects error number 0 as the default, the message unchanged,
      // toString as the fully qualified class name, a colon, a space and the message, and no
      // nested exception.
      throw new SplkInterruptedException("1");
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Msg arg - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg - getMessage", "1", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg - toString", "com.melbevik.exception.SplkInterruptedException: 1", e.toString());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg - getNestedException", null, e.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Msg arg - catch exception", true, throwException);
    }

    try {
      // Cause-only form: with no message of its own, the expected message is the nested message
      // "2" alone, and toString appends "; --> nested " followed by the nested exception's own
      // toString text.
      throw new SplkInterruptedException(new SplkInterruptedException("2"));
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.exception.SplkInterruptedException: 2; --> nested com.melbevik.exception.SplkInterruptedException: 2", e.toString());
      // Reset so the nested type check below starts from false and cannot pass on the result of
      // the outer check.
      correctException = false;

      // Read into an Object and cast only after the instanceof assertion, so a nested exception of
      // the wrong type fails that assertion before the cast can throw ClassCastException.
      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException);
      SplkInterruptedException nestedException = (SplkInterruptedException) nestedObject;
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.exception.SplkInterruptedException: 2", nestedException.toString());
      // The nested exception was built from a message only, so its own nested exception is
      // expected to be null, ending the chain after one level.
      assertEquals("SplkInterruptedException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException);
    }
    try {
      // Message plus cause: the two messages are joined with a colon and a space, so "1" and "2"
      // give "1: 2", while the nested part of toString still shows the nested message "2" alone.
      throw new SplkInterruptedException("1", new SplkInterruptedException("2"));
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.exception.SplkInterruptedException: 1: 2; --> nested com.melbevik.exception.SplkInterruptedException: 2", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException);
      SplkInterruptedException nestedException = (SplkInterruptedException) nestedObject;
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.exception.SplkInterruptedException: 2", nestedException.toString());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException);
    }

    try {
      // Same form with a plain SplkException as the cause, checking that the wrapper accepts the
      // base type and that toString names the nested class as SplkException.
      throw new SplkInterruptedException("1", new SplkException("2"));
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.exception.SplkInterruptedException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException);
      // Cast to the base type here, because the cause built above is a SplkException rather than a
      // SplkInterruptedException.
      SplkException nestedException = (SplkException) nestedObject;
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
      assertEquals("SplkInterruptedException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException);
    }

    try {
      // Explicit error number: 10 replaces the default 0, and the test expects message and
      // toString to be the same as for the message-only form, so the number never appears in
      // either text.
      throw new SplkInterruptedException(10, "1");
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg - toString", "com.melbevik.exception.SplkInterruptedException: 1", e.toString());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Errnum, msg arg - catch exception", true, throwException);
    }
    try {
      // Error numbers are kept per exception: the wrapper reports 10 and the nested one 20, so the
      // test expects getErrorNumber to read only the exception it is called on and not its cause.
      throw new SplkInterruptedException(10, "1", new SplkInterruptedException(20, "2"));
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.exception.SplkInterruptedException: 1: 2; --> nested com.melbevik.exception.SplkInterruptedException: 2", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException);
      SplkInterruptedException nestedException = (SplkInterruptedException) nestedObject;
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.exception.SplkInterruptedException: 2", nestedException.toString());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException);
    }

    try {
      // Same check as above with a plain SplkException cause carrying 20, so the per-exception
      // error number must hold for the base type as well.
      throw new SplkInterruptedException(10, "1", new SplkException(20, "2"));
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException);
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.exception.SplkInterruptedException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException);
      SplkException nestedException = (SplkException) nestedObject;
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString());
      assertEquals("SplkInterruptedException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException());
      boolean throwException = true;
      assertEquals("SplkInterruptedException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException);
    }

  }

  /**
   * Innermost step of the chain: it always throws SplkException with error number 5 and message
   * "6"; the finally block makes callEnd run even though the try never completes normally.
   */
  void function0 () throws com.melbevik.exception.SplkException
  {
    try {
      log.callBegin();
      SplkException ex = new SplkException(5, "6");
      throw ex;
    }
    finally 
    {
      log.callEnd();
    }
  }

  /**
   * Catches the SplkException from function0 and rethrows it wrapped with error number 2 and
   * message "3"; by the joining rule checked in testConstructors, the wrapper's message is
   * expected to read "3: 6".
   */
  void function1 () throws com.melbevik.exception.SplkInterruptedException
  {
    try {
      log.callBegin();
      function0();
    }
    catch (com.melbevik.exception.SplkException ex) {
      SplkInterruptedException wrapped = new SplkInterruptedException(2, "3", ex);
      throw wrapped;
    }
    finally 
    {    
      // Runs after the wrapped exception has been thrown from the catch, so callBegin and callEnd
      // stay paired on this path too.
      log.callEnd();
    }
  }

  /**
   * Adds one more frame with no catch, so the wrapper thrown by function1 passes through
   * unchanged; only the finally block runs on the way out.
   */
  void function2 () throws com.melbevik.exception.SplkInterruptedException
  {
    try {
      log.callBegin();
      function1();
    }
    finally 
    {    
      log.callEnd();
    }
  }


  /**
   * Calls the chain at two depths and expects the same error number, message, toString and nested
   * values from both, showing that passing through function2 alters none of them.
   */
  public void testGetStackTraceString() throws Exception 
  {
    // Set to true only at the end of the catch block, so the assertion after the try fails if
    // function1 ever returns without throwing.
    boolean throwException = false;
    try {
      function1();
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - exception type", true, correctException);
      // The values 2 and "3: 6" come from function1's wrapper: its own number 2, and its message
      // "3" joined with the nested message "6".
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - toString", "com.melbevik.exception.SplkInterruptedException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested exception type", true, correctException);
      SplkException nestedException = (SplkException) nestedObject;
      // The values 5 and "6" are those function0 gave the original SplkException, so the cause
      // reaches the test with its own fields intact.
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
      // The test expects getStackTraceString to return null for the nested SplkException, which
      // function0 built from an error number and message only.
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException());
      throwException = true;
    }
    assertEquals("SplkInterruptedException: testGetStackTraceString (fcn1) - catch exception", true, throwException);
    // Cleared before the second call so the assertion after it reflects only whether the function2
    // path threw.
    throwException = false;
    try {
      function2();
    }
    catch (com.melbevik.exception.SplkInterruptedException e) {
      boolean correctException = false;
      if (e instanceof com.melbevik.exception.SplkInterruptedException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - exception type", true, correctException);
      // Expected values match the function1 case exactly, since function2 only forwards the same
      // wrapper object.
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - toString", "com.melbevik.exception.SplkInterruptedException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString());
      correctException = false;

      Object nestedObject = e.getNestedException();
      if (nestedObject instanceof com.melbevik.exception.SplkException) {
        correctException = true;
      }
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested exception type", true, correctException);
      SplkException nestedException = (SplkException) nestedObject;
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString());
      assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException());
      throwException = true;
    }
    // Fails if function2 returns normally instead of propagating the wrapper from function1.
    assertEquals("SplkInterruptedException: testGetStackTraceString (fcn2) - catch exception", true, throwException);

  }

}
