package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.util.concurrent.TimeUnit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Responsible for test the functionality of a mapping
* <code>com.melbevik.socket.event.MelbevikEventFutures</code>
* <p/>
* @see MelbevikEventFutures
*/
public class MelbevikEventFuturesTest extends TestCase
{
  static
  {
    // Loads the test configuration once, before any test runs.
    SetupTestEnvironment.setup();
  }

  /**
   * Runs the test cases of <code>com.melbevik.socket.event.
   *    MelbevikEventFutures</code>.
   * @return Test suite to be run.
   */
  public static Test suite( )
  {
    // JUnit 3 builds the suite from every public void test* method of this class.
    return new TestSuite( MelbevikEventFuturesTest.class );
  }

  //----------------------------------------------------------------------//-----
  // Command line interface.
  //----------------------------------------------------------------------//-----

  /**
  * Allows the test to be run outside of a test harness framework.
  * @param  args command line arguments.
  */
  public static void main(String[] args)
  {
    TestRunner.run( MelbevikEventFuturesTest.class );
    suite( );
  }

  /**
  * Constructor.
  * @param name of test
  */
 public MelbevikEventFuturesTest( String name )
 {
  super( name );
 }

  /**
   * Unit test the isValidSequence() method when sequence does not exist
   * in futures .
   *
   * @throws Exception if not expected result.
   */
  public void testIsValidSequenceNotExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    // A fresh registry knows no sequence.
    assertFalse( futures.isValidSequence( 1 ) );
  }

  /**
   * Unit test the isValidSequence() method when sequence exists in
   * futures .
   *
   * @throws Exception if not expected result.
   */
  public void testIsValidSequenceExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    // newFuture is the only call shown that registers a sequence.
    futures.newFuture( 1 );
    assertTrue( futures.isValidSequence( 1 ) );
  }

  /**
   * Unit test the getFuture() method when sequence does not exist in
   * futures .
   *
   * @throws Exception if not expected result.
   */
  public void testGetFutureNotExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    assertNull( futures.getFuture( 1 ) );
  }

  /**
   * Unit test the getFuture() method when sequence exists in futures .
   *
   * @throws Exception if not expected result.
   */
  public void testGetFutureExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    MelbevikEventFuture future = futures.newFuture( 1 );
    // getFuture must hand back the future that newFuture returned for the same sequence.
    assertEquals( future, futures.getFuture( 1 ) );
  }

  /**
   * Unit test the size() method when futures is empty .
   *
   * @throws Exception if not expected result.
   */
  public void testSizeEmpty( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    assertEquals( 0, futures.size( ) );
  }

  /**
   * Unit test the size() method when futures is not empty .
   *
   * @throws Exception if not expected result.
   */
  public void testSizeNotEmpty( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    futures.newFuture( 2 );
    // Distinct sequences give distinct entries, so the size counts both.
    assertEquals( 2, futures.size( ) );
  }

  /**
   * Unit test the toString() method .
   *
   * @throws Exception if not expected result.
   */
  public void testToString( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    // The registry's toString never lists its contents, so the empty braces are expected whatever
    // it holds.
    assertEquals( "MelbevikEventFutures{}", futures.toString( ) );
  }

  /**
   * Unit test the newFuture() method when futures does not exist
   * the instance of MelbevikEventFuture with sequence equals to 1.
   *
   * @throws Exception if not expected result.
   */
  public void testNewFutureNotExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    try {
      futures.newFuture( 1 );
    } catch( SplkIllegalArgumentException e ) {
      // A first registration for a sequence must not throw.
      fail( "newFuture not exist throw SplkIllegalArgumentException" );
    }
  }

  /**
   * Unit test the newFuture() method when futures already contains
   * the instance of MelbevikEventFuture with sequence equals to 1.
   *
   * @throws Exception if not expected result.
   */
  public void testNewFutureExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    try {
      // Registering the same sequence again must throw, so reaching the empty catch is the passing
      // path.
      futures.newFuture( 1 );
      fail( "newFuture exist did throw SplkIllegalArgumentException" );
    } catch( SplkIllegalArgumentException e ) {

    }
  }

  /**
   * Unit test the setAndRemoveFuture() method when the input argument
   * is null and futures does not exist the instance of MelbevikEventFuture
   * with sequence equals to 1.
   *
   * @throws Exception if not expected result.
   */
  public void testSetAndRemoveFutureNullArgNotExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    // A null event is ignored without error and leaves the registry unchanged.
    futures.setAndRemoveFuture( null );
    assertEquals( 0, futures.size( ) );
  }

  /**
   * Unit test the setAndRemoveFuture() method when the input argument
   * is not null and futures does not contain a MelbevikEventFuture with
   * the sequence of the event (2).
   *
   * @throws Exception if not expected result.
   */
  public void testSetAndRemoveFutureNotNullArgNotExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    assertEquals( 1, futures.size( ) );
    // An event for the unregistered sequence 2 neither throws nor touches the entry for 1.
    futures.setAndRemoveFuture( new MelbevikEvent( "CORE",2L ) );
    assertEquals( 1, futures.size( ) );
  }

  /**
   * Unit test the setAndRemoveFuture() method when the input argument
   * is not null and futures does exist the instance of
   * MelbevikEventFuture with sequence equals to 1.
   *
   * @throws Exception if not expected result.
   */
  public void testSetAndRemoveFutureNotNullArgExist( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    MelbevikEventFuture future1 = futures.newFuture( 1 );
    MelbevikEventFuture future2 = futures.newFuture( 2 );
    assertEquals( 2, futures.size( ) );
    MelbevikEvent result = new MelbevikEvent( "CORE",1L );
    // Completes the future for sequence 1 and removes it, leaving only sequence 2 registered.
    futures.setAndRemoveFuture( result );
    assertEquals( 1, futures.size( ) );
    // The result is already set, so a 1 ms timeout is enough and get() returns without waiting.
    assertEquals( result, future1.get( 1,TimeUnit.MILLISECONDS ) );
    assertTrue( future1.isDone( ) );
    // Only the future whose sequence matches the event is completed.
    assertFalse( future2.isDone( ) );
  }


  /**
   * Unit test the removeFuture() method when futures does not exist the
   * instance of MelbevikEventFuture with the removed sequence (2).
   *
   * @throws Exception if not expected result.
   */
  public void testRemoveFutureNotExit( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    assertEquals( 1, futures.size( ) );
    // Removing an unknown sequence does nothing.
    futures.removeFuture( 2 );
    assertEquals( 1, futures.size( ) );
  }

  /**
   * Unit test the removeFuture() method when futures does exist the
   * instance of MelbevikEventFuture with sequence equals to 1.
   *
   * @throws Exception if not expected result.
   */
  public void testRemoveFutureExit( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    assertEquals( 1, futures.size( ) );
    futures.removeFuture( 1 );
    assertEquals( 0, futures.size( ) );
  }

  /**
   * Unit test the removeAllFutures() method when futures is empty.
   *
   * @throws Exception if not expected result.
   */
  public void testRemoveAllFuturesEmpty( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    // Clearing an empty registry is allowed and leaves it empty.
    futures.removeAllFutures( );
    assertEquals( 0, futures.size( ) );
  }

  /**
   * Unit test the removeAllFutures() method when futures is not empty.
   *
   * @throws Exception if not expected result.
   */
  public void testRemoveAllFuturesNotEmpty( ) throws Exception{
    final MelbevikEventFutures futures = new MelbevikEventFutures( );
    futures.newFuture( 1 );
    assertEquals( 1, futures.size( ) );
    futures.removeAllFutures( );
    assertEquals( 0, futures.size( ) );
  }
}
