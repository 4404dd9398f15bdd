package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.util.concurrent.TimeUnit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Responsible for test the functionality of a mapping
* <code>com.melbevik.socket.event.MelbevikEventFuture</code>.
* @see MelbevikEventFuture
*/
 public class MelbevikEventFutureTest extends TestCase
 {
 /**
  * Runs once when the class loads, before any test. This means settings such as the
  * functional-test switch and the sleep period are in place when the tests read them.
  */
 static
 {
 SetupTestEnvironment.setup();
 }

 /**
  * The time to wait before checking the state of the test.
  */
 public static final String OP_SLEEP_TIME = "400";

 /**
  * The config setting that specifies the time to wait before checking the
  * state of the test.
  */
 public static final String CONFIG_OP_SLEEP_TIME = "future.event.wait";


 /**
  * Runs the test cases of <code>com.melbevik.socket.event.
  *    MelbevikEventFuture</code>.
  * @return Test suite to be run.
  */
 public static Test suite( )
 {
  // JUnit 3 builds the suite from every public void test* method of this class.
  return new TestSuite( MelbevikEventFutureTest.class );
 }


//----------------------------------------------------------------------//-----
// Command line interface.
//----------------------------------------------------------------------//-----

 /**
  * Allows the test to be run outside of a test harness framework.
  *
  * @param  args command line arguments.
  */
 public static void main(String[] args)
 {
   // Runs the whole class in the text runner without an external harness.
   TestRunner.run( MelbevikEventFutureTest.class );
   suite( );
 }

 /**
  * Constructor.
  *
  * @param name of test
  */
 public MelbevikEventFutureTest( String name )
 {
  super( name );
 }

 /**
  * Unit test the constructor.
  *
  * @throws Exception if not expected result.
  */
 public void testConstructor( ) throws Exception {
   // The sequence passed in must come back unchanged from getSequence(). A fresh future is neither
   // cancelled nor done.
   final MelbevikEventFuture future = new MelbevikEventFuture( 1 );
   assertEquals( 1, future.getSequence() );
   assertFalse( future.isCancelled() );
   assertFalse( future.isDone() );
 }

 /**
  * Unit test the toString() method.
  *
  * @throws Exception if not expected result.
  */
 public void testToString() throws Exception {
   final MelbevikEventFuture future = new MelbevikEventFuture( 2 );
   // The exact format is pinned, including field order and the absence of spaces. Any change to
   // MelbevikEventFuture.toString() must be mirrored here.
   assertEquals( "MelbevikEventFuture{sequence=2,isCancelled=false"+
       ",isDone=false}", future.toString());
 }

 /**
  * Unit test the get() method that takes no arguments (blocking until some
  * data). The wait between checks is 400ms by default. As no results are
  * set or future cancelled, it should just block until the exception is
  * caused by external interrupt, and thus is no result will be returned and
  * caught exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testGetNoArgNoResult() throws Exception{
  // Functional tests start threads and sleep, so they are skipped entirely unless the test
  // environment enables them. When skipped, they pass without checking anything.
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }

  // The helper calls get() on its own thread, so this thread can check, interrupt or complete the
  // future while get() blocks.
  final CallFutureNoArg cf = new CallFutureNoArg( 1 );
  final Thread th = new Thread( cf );
  th.start();
  // The wait comes from the "future.event.wait" setting and is 400 ms by default. It must be long
  // enough for the helper thread to enter get() and store its outcome, or the assertions below
  // race with it.
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  // Nothing has completed the future yet, so get() must still be blocked, with neither a result
  // nor an exception stored.
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // generate op interrupt which shall cause the get method to throw an
  // exception.
  th.interrupt();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  // An interrupt ends the wait with an exception but leaves the future itself untouched: it is
  // still not cancelled and not done.
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes no arguments (blocking until some
  * data). The wait between checks is 400ms by default. As a result is set,
  * the future shall be assigned correctly and marked as finished.
  *
  * @throws Exception if not expected result.
  */
 public void testGetNoArgSetResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureNoArg cf = new CallFutureNoArg( 1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // The event carries sequence 1 like the future, but the test only checks that get() hands back
  // this same object.
  final MelbevikEvent result = new MelbevikEvent( "CORE", 1L );
  // setResult must wake the blocked get(), which then returns this event, and must mark the future
  // done.
  cf.future.setResult( result );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNotNull( cf.result );
  assertEquals(result, cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertTrue( cf.future.isDone() );
 }


 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to -1). The wait between checks is 400ms by default. As
  * no results are set or future cancelled, it should just block until the
  * exception is caused by external interrupt, and thus is no result will
  * be returned and caught exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testGetNegTimeoutNoResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  // A -1 ms timeout behaves as an unbounded wait: the first check still finds get() blocked, and
  // only the interrupt ends it.
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      -1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // generate op interrupt which shall cause the get method to throw an
  // exception.
  th.interrupt();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to 0). The wait between checks is 400ms by default. As
  * no results are set or future cancelled, it should just block until the
  * exception is caused by external interrupt, and thus is no result will
  * be returned and caught exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testGet0TimeoutNoResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }

  // A 0 ms timeout also waits without limit here rather than returning at once. The first check
  // after the sleep therefore finds no exception.
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      0 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // generate op interrupt which shall cause the get method to throw an
  // exception.
  th.interrupt();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to 1). The wait before checking is 400ms by default. As
  * no results are set or future cancelled, it should just block until the
  * exception is timeout, and thus is no result will be returned and caught
  * exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testGet1TimeoutNoResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }

  // With a 1 ms timeout, get() gives up long before the 400 ms sleep ends. The exception is
  // already stored at the first check, so no interrupt is needed.
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  // Expiry of the timeout changes nothing in the future: it stays neither cancelled nor done.
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }


 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to -1). The wait between checks is 400ms by default. As
  * a result is set, the future shall be assigned correctly and marked as
  * finished.
  *
  * @throws Exception if not expected result.
  */
 public void testGetNegTimeSetResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      -1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  final MelbevikEvent result = new MelbevikEvent( "CORE", 1L );
  // Completing the future must wake a get() waiting with a negative timeout, just as it wakes the
  // no-argument get().
  cf.future.setResult( result );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNotNull( cf.result );
  assertEquals(result, cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertTrue( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to 0). The wait between checks is 400ms by default. As a
  * result is set, the future shall be assigned correctly and marked as
  * finished.
  *
  * @throws Exception if not expected result.
  */
 public void testGet0TimeSetResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      0 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  final MelbevikEvent result = new MelbevikEvent( "CORE", 1L );
  // The same holds for a get() waiting with a zero timeout.
  cf.future.setResult( result );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNotNull( cf.result );
  assertEquals(result, cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertTrue( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to 10). As a result is set before the timeout, the
  * future shall be assigned correctly and marked as finished.
  *
  * @throws Exception if not expected result.
  */
 public void testGet10TimeSetResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      10 );
  final Thread th = new Thread( cf );
  th.start();
  // The sleep is only 1 ms, so the result is set well inside the 10 ms timeout. A sleep near 10 ms
  // would let get() time out first.
  SetupTestEnvironment.
    sleepForPeriod( 1 );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  final MelbevikEvent result = new MelbevikEvent( "CORE", 1L );
  cf.future.setResult( result );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNotNull( cf.result );
  assertEquals(result, cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertTrue( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes no arguments (blocking until some
  * data) when get the cancelled future. The wait between checks is 400ms
  * by default. As no result is set, it should just block until the
  * exception is caused by the cancel, and thus is no result will be
  * returned and caught exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testCancelGetNoArgNoResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }

  final CallFutureNoArg cf = new CallFutureNoArg( 1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // cancel the future , which shall cause the get method to stop blocking
  // and throw an exception because of cancel.
  cf.future.cancel( true );
  // cancel(true) must end the blocked get() with an exception.
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  // After cancel the future reports cancelled but not done; this pins that isDone stays false
  // after a cancel.
  assertTrue( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the get() method that takes timeout as argument (meanwhile,
  * timeout equals to -1) when get the cancelled future. The wait between
  * checks is 400ms by default. As no result is set, it should just block
  * until the exception is caused by the cancel, and thus is no result will
  * be returned and caught exception shall be saved.
  *
  * @throws Exception if not expected result.
  */
 public void testCancelGetNegTimeout() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      -1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // Cancelling also releases a get() that waits with a negative timeout.
  cf.future.cancel( true );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  assertTrue( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the setException() method and get() method that takes no
  * arguments when only set exception to uncompleted future. The wait
  * between checks is 400ms by default.
  *
  * @throws Exception if not expected result.
  */
 public void testSetExceptionGetNoArgNoResult() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureNoArg cf = new CallFutureNoArg( 1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // set exception to future
  final SplkException ex = new SplkException( "hello" );
  // setException must end the blocked get() with an exception that wraps this instance.
  cf.future.setException( ex );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  // get() wraps the stored exception instead of rethrowing it, so the original is reached through
  // getCause().
  assertEquals(ex, cf.caughtException.getCause() );
  assertFalse( cf.future.isCancelled() );
  // Failing a future with an exception leaves isDone false, as a cancel does.
  assertFalse( cf.future.isDone() );
 }

 /**
  * Unit test the setException() method and get() method that takes timeout
  * as argument (meanwhile, timeout equals to -1)
  *  when only set exception to uncompleted future. The wait between checks
  * is 400ms by default.
  *
  * @throws Exception if not expected result.
  */
 public void testSetExceptionGetNegTimeout() throws Exception{
  if( !SetupTestEnvironment.isDoFunctionalTest( ) ) {
    return;
  }
  final CallFutureTimeoutArg cf = new CallFutureTimeoutArg( 1,
      -1 );
  final Thread th = new Thread( cf );
  th.start();
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNull( cf.caughtException );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
  // set exception to future
  final SplkException ex = new SplkException( "hello" );
  // A get() with a negative timeout is released by setException in the same way.
  cf.future.setException( ex );
  SetupTestEnvironment.
    sleepForPeriod( SetupTestEnvironment.
      getTimeout( CONFIG_OP_SLEEP_TIME, OP_SLEEP_TIME ) );
  assertNull( cf.result );
  assertNotNull( cf.caughtException );
  assertEquals(ex, cf.caughtException.getCause() );
  assertFalse( cf.future.isCancelled() );
  assertFalse( cf.future.isDone() );
 }


//----------------------------------------------------------------------//-----
// Built-in helper classes.
//----------------------------------------------------------------------//-----

  /**
   * Helper class which calls the blocking get() of a MelbevikEvent future
   * and saves either the result or the caught exception.
   */
  public class CallFutureNoArg implements Runnable
  {
    //------------------------------------------------------------------//---
    // Instance Data.
    //------------------------------------------------------------------//---
    /**
     * The future whose result is awaited.
     */
    public final MelbevikEventFuture future;
    /**
     * Written by the helper thread and read by the test thread after a sleep. At most one of these
     * two fields is set, depending on whether get() returned or threw.
     */
    public volatile Exception caughtException;
    public volatile MelbevikEvent result;

    //------------------------------------------------------------------//---
    // Constructor.
    //------------------------------------------------------------------//---
    public CallFutureNoArg( long sequence){
      // Each helper owns a fresh future, so no two tests share state.
      this.future = new MelbevikEventFuture( sequence );
    }

    //------------------------------------------------------------------//---
    // Running the logic.
    //------------------------------------------------------------------//---
    /**
     * Waits for the result of the future.
     */
    public void run( ) {
      try {
        // Interrupt, cancel, timeout and a set exception all land in the catch below. The tests
        // tell them apart only by which action preceded the check.
        result = future.get( );
      } catch( Exception e ) {
        caughtException = e;
      }
    }
  }

  /**
   * Helper class which calls get() with a timeout in milliseconds on a
   * MelbevikEvent future and saves either the result or the caught
   * exception.
   */
  public class CallFutureTimeoutArg implements Runnable
  {
    //------------------------------------------------------------------//---
    // Instance Data.
    //------------------------------------------------------------------//---
    /**
     * The future whose result is awaited.
     */
    public final MelbevikEventFuture future;
    /**
     * Milliseconds, passed unchanged to get(). The tests use -1, 0, 1 and 10.
     */
    public final long timeout;
    public Exception caughtException;
    public MelbevikEvent result;

    //------------------------------------------------------------------//---
    // Constructor.
    //------------------------------------------------------------------//---
    public CallFutureTimeoutArg( long sequence,long timeout){
      this.future = new MelbevikEventFuture( sequence );
      this.timeout = timeout;
    }

    //------------------------------------------------------------------//---
    // Running the logic.
    //------------------------------------------------------------------//---
    /**
     * Waits for the result of the future up to the configured timeout.
     */
    public void run( ) {
      try {
        result = future.get( timeout,
            TimeUnit.MILLISECONDS  );
      } catch( Exception e ) {
        caughtException = e;
      }
    }
  }
}
