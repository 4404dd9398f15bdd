/*
 * Tests SplkFileLockException under JUnit 3 by throwing and catching each constructor form, then
 * comparing its error number, message, toString text and nested exception with fixed expected
 * values. Those values define a format: a message with a cause reads "outer: inner", toString
 * appends "; --> nested " and the cause's own toString, and the error number is 0 when none is
 * given. A second test throws through two or three levels of small helper methods that log entry
 * and exit and wrap a SplkException on the way up, then checks the same properties at the top. The
 * static block prepares the shared test environment once, when the class loads.
 */
package com.melbevik.file;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.util.SplkLoggerSSFJ;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test cases for {@link SplkFileLockException}.
 */
public class SplkFileLockExceptionTest extends TestCase {
   /** Class logger (programmer diagnostics *ONLY*)     */
   private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SplkFileLockExceptionTest.class);
   
   /** usual setup for all test apps */
   static {
      // Runs once when the class is loaded, before suite(), main or any test method can run. The
      // log field above is already set by then, because static initializers run in source order.
      SetupTestEnvironment.setup();
   }
   
   /** 
    * standard test runner method.
    * @return the suite of tests being tested
    */
   public static Test suite() {
      // TestSuite builds one test instance for each public void method whose name starts with
      // "test", found by reflection. A new test method is therefore picked up without being
      // registered here.
      return new TestSuite(SplkFileLockExceptionTest.class);
   }
   
   /** standard main method to run standalone */
   @SuppressWarnings("unused")
   public static void main( String args[]) {
      // The text-mode runner builds its own suite from the class and prints the results to
      // standard output.
      TestRunner.run(SplkFileLockExceptionTest.class);
      Test testCons = suite(); // to hide warning
   }
   
   /**
    * Constructor
    * @param name
    */
   public SplkFileLockExceptionTest(String name) {
      // The name is the test method this instance will run; TestSuite passes a different one for
      // each test method it finds.
      super(name);
   }

   /** Test all constructors */   
   public void testConstructors() throws Exception {
      // Most catch blocks below reset both flags at their end, so each case starts from false.
      // throwException is only set after that case's other assertions have passed.
      boolean throwException = false;
      boolean correctException = false;

      try {
         // Message-only form: the expected error number is 0 and there is no nested exception.
         // toString is expected to be just the fully qualified class name, a colon and space, then
         // the message.
         throw new SplkFileLockException("1");
      } catch (SplkFileLockException e) {
         if (e instanceof SplkFileLockException) correctException = true;
         assertEquals("SplkFileLockException: testConstructors with Msg arg - exception type", true, correctException );
         assertEquals("SplkFileLockException: testConstructors with Msg arg - getErrorNumber", 0, e.getErrorNumber() );
         assertEquals("SplkFileLockException: testConstructors with Msg arg - getMessage", "1", e.getMessage() );
         assertEquals("SplkFileLockException: testConstructors with Msg arg - toString", "com.melbevik.file.SplkFileLockException: 1", e.toString() );
         assertEquals("SplkFileLockException: testConstructors with Msg arg - getNestedException", null, e.getNestedException() );
         
         throwException = true;   
         assertEquals("SplkFileLockException: testConstructors throw Msg arg - catch exception", true, throwException );
         throwException = false;
         correctException = false;
      }
      
      // nested SplkFileLockException without message 
      try {
          // Cause-only form: the outer exception has no text of its own, so its message is
          // expected to be the nested message "2". toString appends "; --> nested " followed by
          // the nested exception's own toString.
          throw new SplkFileLockException (new SplkFileLockException ("2") );
       } catch (SplkFileLockException e) {
          if (e instanceof SplkFileLockException) correctException = true;
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - exception type", true, correctException );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber() );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - getMessage", "2", e.getMessage() );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - toString", "com.melbevik.file.SplkFileLockException: 2; --> nested com.melbevik.file.SplkFileLockException: 2", e.toString() );
          correctException = false;
          // The cause is read as Object and checked with instanceof before the cast. A cause of
          // the wrong type therefore fails the assertion instead of throwing ClassCastException.
          Object nestedObject = e.getNestedException();
          if (nestedObject instanceof SplkFileLockException) correctException = true;
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - nested exception type", true, correctException );
          SplkFileLockException nestedException = (SplkFileLockException)nestedObject;
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber() );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - nested getMessage", "2", nestedException.getMessage() );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - nested toString", "com.melbevik.file.SplkFileLockException: 2", nestedException.toString() );
          assertEquals("SplkFileLockException: testConstructors with No msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException() );
          
          throwException = true;   
          assertEquals("SplkFileLockException: testConstructors throw No msg arg, nested exception - catch exception", true, throwException );
          throwException = false;
          correctException = false;
      }
      
      // nested SplkFileLockException with message 
       try {
           // Message plus cause: the outer message is expected to be "1: 2", which is its own
           // text, a colon and space, then the nested message. The nested exception keeps its
           // plain message "2" and has no cause of its own.
           throw new SplkFileLockException ("1", new SplkFileLockException ("2") );
        } catch (SplkFileLockException e) {
           if (e instanceof SplkFileLockException) correctException = true;
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - exception type", true, correctException );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - getErrorNumber", 0, e.getErrorNumber() );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - getMessage", "1: 2", e.getMessage() );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - toString", "com.melbevik.file.SplkFileLockException: 1: 2; --> nested com.melbevik.file.SplkFileLockException: 2", e.toString() );
           correctException = false;
           Object nestedObject = e.getNestedException();
           if (nestedObject instanceof SplkFileLockException) correctException = true;
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - nested exception type", true, correctException );
           SplkFileLockException nestedException = (SplkFileLockException)nestedObject;
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - nested getErrorNumber", 0, nestedException.getErrorNumber() );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - nested getMessage", "2", nestedException.getMessage() );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - nested toString", "com.melbevik.file.SplkFileLockException: 2", nestedException.toString() );
           assertEquals("SplkFileLockException: testConstructors with Msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException() );
           
           throwException = true;   
           assertEquals("SplkFileLockException: testConstructors throw Msg arg, nested exception - catch exception", true, throwException );
           throwException = false;
           correctException = false;
       }
       
       // nested SplkException with message
        try {
            // Same shape as the case above, but the cause is the base SplkException. The nested
            // part of toString therefore carries the com.melbevik.exception package name, not
            // com.melbevik.file.
            throw new SplkFileLockException ("1", new SplkException ("2") );
         } catch (SplkFileLockException e) {
            if (e instanceof SplkFileLockException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - exception type", true, correctException );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - getErrorNumber", 0, e.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - getMessage", "1: 2", e.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - toString", "com.melbevik.file.SplkFileLockException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString() );
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - nested exception type", true, correctException );
            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - nested getErrorNumber", 0, nestedException.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString() );
            assertEquals("SplkFileLockException: testConstructors with Msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException() );
            
            throwException = true;   
            assertEquals("SplkFileLockException: testConstructors throw Msg arg, nested SplkException - catch exception", true, throwException );
            throwException = false;
            correctException = false;
        }
       
       // with error number 
       try {
           // Error-number form: getErrorNumber returns 10, but the message and toString are the
           // same as with the message-only constructor. toString never includes the error number.
           throw new SplkFileLockException(10, "1");
        } catch (SplkFileLockException e) {
           if (e instanceof SplkFileLockException) correctException = true;
           assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg - exception type", true, correctException );
           assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg - getErrorNumber", 10, e.getErrorNumber() );
           assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg - getMessage", "1", e.getMessage() );
           assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg - toString", "com.melbevik.file.SplkFileLockException: 1", e.toString() );
           assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg - getNestedException", null, e.getNestedException() );
           
           throwException = true;   
           assertEquals("SplkFileLockException: testConstructors throw Errnum, msg arg - catch exception", true, throwException );
           throwException = false;
           correctException = false;
        }
      
      // with error number and nested SplkFileLockException 
        try {
            // Each level keeps its own error number: the outer reports 10 and the nested one 20.
            // The outer number is not taken from the cause, while the messages still join as "1:
            // 2".
            throw new SplkFileLockException(10, "1", new SplkFileLockException (20, "2") );
         } catch (SplkFileLockException e) {
            if (e instanceof SplkFileLockException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - exception type", true, correctException );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - getErrorNumber", 10, e.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - getMessage", "1: 2", e.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - toString", "com.melbevik.file.SplkFileLockException: 1: 2; --> nested com.melbevik.file.SplkFileLockException: 2", e.toString() );
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkFileLockException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - nested exception type", true, correctException );
            SplkFileLockException nestedException = (SplkFileLockException)nestedObject;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - nested getErrorNumber", 20, nestedException.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - nested getMessage", "2", nestedException.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - nested toString", "com.melbevik.file.SplkFileLockException: 2", nestedException.toString() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested exception - nested getNestedException", null, nestedException.getNestedException() );
            
            throwException = true;   
            assertEquals("SplkFileLockException: testConstructors throw Errnum, msg arg, nested exception - catch exception", true, throwException );
            throwException = false;
            correctException = false;
        }

        // with error number and nested SplkException 
        try {
            // Same numbers as the case above, but the cause is the base SplkException. This shows
            // that the joined message and the toString format do not depend on the cause being a
            // SplkFileLockException.
            throw new SplkFileLockException(10, "1", new SplkException (20, "2") );
         } catch (SplkFileLockException e) {
            if (e instanceof SplkFileLockException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - exception type", true, correctException );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - getErrorNumber", 10, e.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - getMessage", "1: 2", e.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - toString", "com.melbevik.file.SplkFileLockException: 1: 2; --> nested com.melbevik.exception.SplkException: 2", e.toString() );
            correctException = false;
            Object nestedObject = e.getNestedException();
            if (nestedObject instanceof SplkException) correctException = true;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - nested exception type", true, correctException );
            SplkException nestedException = (SplkException)nestedObject;
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - nested getErrorNumber", 20, nestedException.getErrorNumber() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - nested getMessage", "2", nestedException.getMessage() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - nested toString", "com.melbevik.exception.SplkException: 2", nestedException.toString() );
            assertEquals("SplkFileLockException: testConstructors with Errnum, msg arg, nested SplkException - nested getNestedException", null, nestedException.getNestedException() );
            
            throwException = true;   
            assertEquals("SplkFileLockException: testConstructors throw Errnum, msg arg, nested SplkException - catch exception", true, throwException );
        }
      
   }

   //
   // Throws a SplkException with error number 5.
   //
   void throwSplkException () throws SplkException {
      // The finally block makes log.callEnd run even though the body always leaves by throwing, so
      // each callBegin is paired with a callEnd.
      try {
         log.callBegin();
         // Error number 5 and message "6" are the values testGetStackTraceString later expects on
         // the nested exception.
         SplkException nestedException = new SplkException(5, "6");
         throw nestedException;
      } finally {
         log.callEnd();
      }
   }

   //
   // Wraps the SplkException in a SplkFileLockException.
   //
   void throwFileLockException() throws SplkFileLockException {
      try {
         log.callBegin();
         throwSplkException();
      } catch (SplkException nestedException) {
         // Wraps the caught exception with error number 2 and message "3". The test expects error
         // number 2 and message "3: 6", which is this text followed by the nested message "6".
         SplkFileLockException exception = new SplkFileLockException(2, "3", nestedException);
         throw exception;
      } finally {
         // Runs after the new exception is thrown from the catch block, so the log records the end
         // of this call before the exception reaches the caller.
         log.callEnd();
      }
   }

   //
   // Passes the SplkFileLockException through one more call level.
   //
   void callThroughFileLock() throws SplkFileLockException {
      // There is no catch here, so the exception from throwFileLockException passes through
      // unchanged. Only the logging calls and one extra stack frame are added between the throw
      // and the test.
      try {
         log.callBegin();
         throwFileLockException();
      } finally {
         log.callEnd();
      }
   }

   /** Test stack trace */   
   public void testGetStackTraceString() throws Exception {
      boolean throwException = false;
      boolean correctException = false;

      // thrown directly
      try {
         // Direct call chain: throwFileLockException calls throwSplkException, so the wrapped
         // exception is created two levels below this method.
         throwFileLockException();
      } catch (SplkFileLockException e) {
         if (e instanceof SplkFileLockException) correctException = true;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - exception type", true, correctException );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - getErrorNumber", 2, e.getErrorNumber() );
         // The outer text "3" and the nested text "6" are joined with a colon and space, the same
         // way as in the constructor tests.
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - getMessage", "3: 6", e.getMessage() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - toString", "com.melbevik.file.SplkFileLockException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString() );
         correctException = false;
         Object nestedObject = e.getNestedException();
         if (nestedObject instanceof SplkException) correctException = true;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested exception type", true, correctException );
         SplkException nestedException = (SplkException)nestedObject;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested getErrorNumber", 5, nestedException.getErrorNumber() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested getMessage", "6", nestedException.getMessage() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString() );
         // The nested SplkException is expected to report a null stack trace string after being
         // caught and wrapped.
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested getStackTraceString", null, nestedException.getStackTraceString() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - nested getNestedException", null, nestedException.getNestedException() );
         throwException = true;
      }
      // This is checked outside the catch, so the test fails if the call returns without throwing.
      assertEquals("SplkFileLockException: testGetStackTraceString (fcn1) - catch exception", true, throwException );
      throwException = false;
      correctException = false;
      
      // thrown through an extra call level
      try {
         // The same exception arrives one call level deeper through callThroughFileLock. Every
         // expected value matches the direct case, so the extra frame must not change the error
         // numbers, messages, toString text or nesting.
         callThroughFileLock();
      } catch (SplkFileLockException e) {
         if (e instanceof SplkFileLockException) correctException = true;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - exception type", true, correctException );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - getErrorNumber", 2, e.getErrorNumber() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - getMessage", "3: 6", e.getMessage() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - toString", "com.melbevik.file.SplkFileLockException: 3: 6; --> nested com.melbevik.exception.SplkException: 6", e.toString() );
         correctException = false;
         Object nestedObject = e.getNestedException();
         if (nestedObject instanceof SplkException) correctException = true;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested exception type", true, correctException );
         SplkException nestedException = (SplkException)nestedObject;
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested getErrorNumber", 5, nestedException.getErrorNumber() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested getMessage", "6", nestedException.getMessage() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested toString", "com.melbevik.exception.SplkException: 6", nestedException.toString() );
         // As in the direct case, the nested exception is expected to give a null stack trace
         // string even with the extra call level.
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested getStackTraceString", null, nestedException.getStackTraceString() );
         assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - nested getNestedException", null, nestedException.getNestedException() );
         throwException = true;
      }
      // This is checked after the catch, as in the first case, so a call that returns normally
      // fails here.
      assertEquals("SplkFileLockException: testGetStackTraceString (fcn2) - catch exception", true, throwException );
   }
}
