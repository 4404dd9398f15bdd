package com.melbevik.socket.event;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.socket.event.dto.MelbevikEvent;

/**
 * Concrete observable class for MelbevikEvent.
 * <code>MelbevikEventObservable</code> notifies its
 * <code>IMelbevikEventObserver</code> observers of events.
 */
public class MelbevikEventObservable
    extends Observable<IMelbevikEventObserver>
{

  /**
   * <code>newAdapter</code> creates an instance of AbstractFunctionAdapter
   * that applies an event object to an observer. If the observer's filter
   * is interested in the class name of the event, onNotified() is called
   * on the observer with the event.
   *
   * @return
   * an instance of AbstractFunctionAdapter as adapter.
   */
  private static AbstractFunctionAdapter<IMelbevikEventObserver>
    newAdapter( ) {
    // A new adapter is built for each observable, so no two observables share an adapter instance.
    return new AbstractFunctionAdapter<IMelbevikEventObserver>( ) {
      /**
       * Returns a string describing the adapter.
       *
       * @return String
       * instance's information in toString format.
       */
      public String toString( ) {
        return "IMelbevikEventObserverFunctionAdapter{}";
      }

      /**
       * Calls onNotified() of the observer with the single MelbevikEvent
       * argument, if the observer's filter is interested in it.
       * @see
       * AbstractFunctionAdapter#apply(Object,Object...)
       *
       * @param func the observer to notify.
       * @param  args arguments; exactly one non-null MelbevikEvent.
       * @throws SplkIllegalArgumentException if the arguments are null,
       * not exactly one, or contain null.
       * @see SplkIllegalArgumentException
       */
      @Override
      protected void doApplyNoCheck( final IMelbevikEventObserver func,
          final Object... args )
        throws SplkIllegalArgumentException {
        // First rejects a null argument array, then anything other than exactly one non-null
        // argument, all before the filter is consulted.
        ExceptionUtils.isNull( args, "Arguments" );

        throwIfNotExpectedNumberOfArgs( args.length, 1 );
        throwIfHasNullArgs( args );

        // The filter is asked about the fully qualified runtime class name of the event. A
        // subclass is therefore matched by its own name, not by MelbevikEvent's.
        if( func.getFilter( ).
              isInterested( args[ 0 ].getClass( ).getName( ) ) ) {
          // Events the filter does not want are dropped silently. Otherwise onNotified runs on
          // whichever thread invokes the adapter.
          func.onNotified( (MelbevikEvent) args[ 0 ] );
        }
      }
    };
  }

  /**
   * CONSTRUCTOR
   * <p>
   * Uses an empty id (String) and initialize using notification
   * threads.
   * </p>
   *
   * @throws SplkIllegalArgumentException
   * is thrown when invalid events occur and assigned with id
   */
  public MelbevikEventObservable( ) throws SplkIllegalArgumentException {
    // Delegates to the id constructor, so notification threads are on.
    this("");
  }

  /**
   * CONSTRUCTOR
   * <p>
   * Requires an id (String), and initialize using notification
   * threads.
   * </p>
   * @param id  the id(identifier) of the observable
   *
   * @throws SplkIllegalArgumentException
   * is thrown when invalid events occur and assigned with id
   */
  public MelbevikEventObservable(final String id )
    throws SplkIllegalArgumentException {
    // This constructor always turns notification threads on; use the two-argument form to choose.
    super( id, newAdapter( ), true );
  }

  /**
   * CONSTRUCTOR
   * <p>
   * Creates an observable.
   * </p>
   *
   * @param id the ID
   * @param isUsingNotificationThread whether notifications use a separate
   * thread
   */
  public MelbevikEventObservable(final String id,
      final boolean isUsingNotificationThread )
    throws SplkIllegalArgumentException {
    super( id, newAdapter( ), isUsingNotificationThread );
  }

  /**
   * @Override {@link Object#toString()}
   * <p>
   * The toString method- debugging support. Wraps the string of the
   * super class.
   * </p>
   *
   * @return String
   * the string of instance.
   */
  public String toString( ) {
    final StringBuilder buffer = new StringBuilder( "MelbevikEventObservable{" );
    buffer.append( super.toString( ) ).append( '}' );
    return buffer.toString( );
  }
}
