package com.melbevik.socket.event;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.ObjectFactory;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

/**
 * Concrete factory for MelbevikEvent observables.
 * <code>MelbevikEventObservableFactory</code> creates
 * MelbevikEventObservable instances by key.
 * <p>
 * It is a singleton class.
 * </p>
 */
public final class MelbevikEventObservableFactory
    extends ObjectFactory<String, MelbevikEventObservable>
{
  //------------------------------------------------------------------//---
  //  Member data
  //------------------------------------------------------------------//---

  /**
   * Logger used to track execution of the factory.
   */
  private static final SplkLoggerSSFJ log =
      new SplkLoggerSSFJ(MelbevikEventObservableFactory.class);

  //------------------------------------------------------------------//---
  // Static members.
  //------------------------------------------------------------------//---

  /**
   * Singleton instance of the factory.
   */
  private static final MelbevikEventObservableFactory instance =
    new MelbevikEventObservableFactory( );


  //------------------------------------------------------------------//---
  // Instance members.
  //------------------------------------------------------------------//---

  /**
   * The default new notification thread mode.
   */
  private boolean isUsingNotificationThread = true;

 /**
  * <code>getInstance</code> returns the singleton instance of
  * MelbevikEventObservableFactory
  *
  * @return MelbevikEventObservableFactory
  * Singleton instance of MelbevikEventObservableFactory
  */
 public static MelbevikEventObservableFactory getInstance( ) {
    // The single instance is built eagerly during class initialization, so this never returns null
    // and needs no lock.
    return instance;
  }

  //----------------------------------------------------------------------//-----
  //  Constructor
  //----------------------------------------------------------------------//-----

  /**
   * CONSTRUCTOR
   * <p>
   * Private because the factory is a singleton.
   * </p>
   */
  private MelbevikEventObservableFactory( ){
  }

 /**
  * <code>isUsingNotificationThread</code> checks whether new observables
  * use a notification thread.
  *
  * @return boolean
  * <code>true</code> upon the instance's notification thread is on,while
  * <code>false</code> otherwise.
  */
 public synchronized boolean isUsingNotificationThread( ) {
    // Synchronized with the setter, so a change made on one thread is seen by the next read on
    // another.
    return isUsingNotificationThread;
  }

  /**
   * <code>setIsUsingNotificationThread</code> changes the notification
   * thread mode used for observables created afterwards.
   *
   * @param b notification thread mode.
   */
  public synchronized void
    setIsUsingNotificationThread( final boolean b ){
    try {
      // callEnd sits in the finally block so it runs on every exit and stays paired with
      // callBegin.
      log.callBegin("Begin. Is using notification thread <%b>.", b);
     // Only observables created after this call pick up the new mode. Those already built keep the
     // mode they were created with.
     this.isUsingNotificationThread = b;
    } finally {
      log.callEnd();
    }
  }

  /**
   * @Override {@link Object#toString()}
   * <p>
   * The toString method- debugging support.
   * </p>
   *
   * @return String
   * the string of instance.
   */
  public String toString( ){
    final StringBuilder buffer =
      new StringBuilder("MelbevikEventObservableFactory{" );
    // Reads the flag through the synchronized getter, so the printed value is taken under the
    // factory lock.
    buffer.append( "isUsingNotificationThread=" ).
           append( isUsingNotificationThread( ) ).append( '}' );
    return buffer.toString( );
  }

  /**
   * Checks whether an string is valid for use as key in the registry. The
   * rule is just that the string has to be non-empty and not-null.
   *
   * @param key the key to be validated
   * @return <code>true</code> if the key is valid
   */
  protected boolean validKey( final String key ){
   return StringUtils.isNotNullOrEmpty( key );
  }


 /**
  * Returns a new instance of <code>MelbevikEventObservable</code> using
  * the specified key as id and the current notification thread mode.
  *
  * @param key
  *    key used by the Factory to create the instance with.
  * @return MelbevikEventObservable
  * instance of MelbevikEventObservable
  * @throws SplkIllegalArgumentException
  * invalid argument.
  */
  protected synchronized MelbevikEventObservable
    newObject(final String key )
      throws SplkIllegalArgumentException {
   // The key becomes the observable's id. The flag is read under the same lock as
   // setIsUsingNotificationThread, so each new observable gets the latest mode.
   return new MelbevikEventObservable( key,
       isUsingNotificationThread );
  }
}
