package com.melbevik.socket.event;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.util.HashMap;
import java.util.Map;

/**
* <code>MelbevikEventFutures</code> class organizes
* futures ( associated with given sequence ) and has following
* major responsibilities:<p/>
*   <ul>
*     <li>Serves as a delegate for an instance of class that is managing
*       the sequence</li>
*     <li>Effectively isolates the asynchronous behavior
*       (threading support)from the instance of a class that is managing
*       sequence</li>
*     <li>Manages all of the futures, and is able to find, create, and delete a
*       specified future </li>
*   </ul>
* @see MelbevikEventFuture
*/
 public class MelbevikEventFutures
 {
  //------------------------------------------------------------------//---
  //  Member data
  //------------------------------------------------------------------//---

  /**
   * <code>futures</code> is the hashmap to maintain the mapping of
   * sequence and future.
   */
  protected final Map<Long /* seq. */,
      MelbevikEventFuture /* future */> futures;

  /**
   * CONSTRUCTOR
   */
  public MelbevikEventFutures( ) {
    // A plain HashMap. Every access below locks on this final map, and that lock is what makes the
    // registry usable from several threads.
    futures = new HashMap< Long, MelbevikEventFuture >( );
  }

  /**
   * <code>isValidSequence</code> determines whether  a sequence is valid or not.
   *
   * @param sequence sequence number
   *
   * @return boolean
   * true     if the sequence is valid sequence.
   * false    if sequence is invalid sequence
   */
  public boolean isValidSequence( final long sequence ) {
    synchronized( futures ) {
      // Values are never null, because only newFuture puts entries and it always puts a new
      // future. A null lookup therefore means the sequence is unknown.
      return null != futures.get( sequence );
    }
  }

  /**
   * <code>getFuture</code> returns the future assigned with the
   * sequence.
   *
   * @param sequence sequence number
   *
   * @return MelbevikEventFuture
   * the future associated with given sequence.
   */
  public MelbevikEventFuture getFuture( final long sequence ) {
    synchronized( futures ) {
      return futures.get( sequence );
    }
  }

  /**
   * <code>size</code> returns numbers of pairs in HashMap
   * <code>futures</code>
   *
   * @return int
   * numbers of pairs in HashMap <code>futures</code>
   */
  public int size( ) {
    synchronized( futures ) {
      return futures.size( );
    }
  }

  /**
   * <code>toString</code> returns toString of the instance.
   *
   * @return String
   * the String as instance's toString
   */
  public String toString( ){
    return "MelbevikEventFutures{" + '}';
  }

  /**
   * <code>newFuture</code> creates a new future and returns it.
   *
   * @param sequence sequence number
   *
   * @return MelbevikEventFuture
   * new Future.
   * @throws SplkIllegalArgumentException
   * future already exist
   */
  public MelbevikEventFuture newFuture( final long sequence )
    throws SplkIllegalArgumentException {
    synchronized( futures ) {
      MelbevikEventFuture future = futures.get( sequence );

      // Throws SplkIllegalArgumentException if a future already exists for this sequence. Lookup
      // and insert happen under one lock, so two callers with the same sequence cannot both
      // succeed.
      ExceptionUtils.isNotNull( future, "Future" );

      future = new MelbevikEventFuture( sequence );
      futures.put( sequence, future );
      return future;
    }
  }

  /**
   * <code>setAndRemoveFuture</code> will set the result to future
   * then remove the mapping from <code>futures</code>.
   *
   * @param eventObj the event whose sequence identifies the future.
   */
  public void setAndRemoveFuture( final MelbevikEvent eventObj ) {
    // A null event is ignored and the registry is left unchanged.
    if( null == eventObj ){
      return;
    }
    synchronized( futures ) {
      MelbevikEventFuture future = futures.get( eventObj.getSequence( ) );

      // An event whose sequence has no future, such as a repeat for one already completed, is
      // dropped.
      if( null != future ) {
        future.setResult( eventObj );
        futures.remove( eventObj.getSequence( ) );
      }
    }
  }

  /**
   * <code>removeFuture</code> will remove the future according the
   * specific sequence number.
   *
   * @param sequence sequence number
   */
  public void removeFuture( long sequence ){
    synchronized( futures ) {
      // Removing does not complete the future. A thread blocked in its get() stays blocked until
      // it is cancelled, interrupted or times out.
      futures.remove( sequence );
    }
  }

  /**
   * <code>removeAllFutures</code> will remove all futures of instance.
   */
  public void removeAllFutures( ) {
    synchronized( futures ) {
      // Clearing likewise drops outstanding futures without completing them.
      futures.clear( );
    }
  }
}
