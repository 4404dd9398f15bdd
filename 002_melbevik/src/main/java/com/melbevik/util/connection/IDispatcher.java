package com.melbevik.util.connection;

import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Dispatches submitted events to the listeners registered for them.
 */
public interface IDispatcher
{
	/**
	 * Adds a listener and its associated event to the collection of
	 * registers. Once an event is submitted it will be dispatch to
	 * all listeners registered for that specific event name.
	 * @param listener Listener to be registered. Cannot be null.
	 * @param eventName Name of the event. Cannot be null or empty.
	 * @throws SplkIllegalArgumentException Thrown on null or empty parameters.
	 */
	void addListener(IEventListener listener, String eventName)
	throws SplkIllegalArgumentException;

	/**
	 * Adds a listener and all its associated events to the collection of
	 * registers. Once an event is submitted it will be dispatch to
	 * all listeners registered for that specific event name.
	 * @param listener Listener to be registered. Cannot be null.
	 * @param eventNames Names of the event. Cannot be null and can be
	 * an empty list.
	 * @throws SplkIllegalArgumentException Thrown on null parameters.
	 */
	void addListener(IEventListener listener, String[] eventNames)
	throws SplkIllegalArgumentException;

	/**
	 * Removes a listener and its associated event from the collection of
	 * registers.
	 * No error will be returned if eventName is not currently 
	 * registered.
	 * @param listener Listener to be removed. Cannot be null.
	 * @param eventName Name of the event. Cannot be null or empty.
	 * @throws SplkIllegalArgumentException Thrown on null or empty parameters.
	 */
	void removeListener(IEventListener listener, String eventName)
	throws SplkIllegalArgumentException;

	/**
	 * Removes a listener and all its associated events from the collection of
	 * registers.
	 * No error will be returned if an eventName is not currently 
	 * registered.
	 * @param listener Listener to be removed. Cannot be null.
	 * @param eventNames Names of the event. Cannot be null and can be
	 * an empty list.
	 * @throws SplkIllegalArgumentException Thrown on null parameters.
	 */
	void removeListener(IEventListener listener, String[] eventNames)
	throws SplkIllegalArgumentException;

	/**
	 * Removes all the events registered for a given listener.
	 * No error will be returned if listener is not registered.
	 * @param listener Listener to be removed. Cannot be null.
	 * @throws SplkIllegalArgumentException Thrown on null parameter.
	 */
	void removeListener(IEventListener listener)
	throws SplkIllegalArgumentException;

	/**
	 * All listeners registered to receive events under the event's name
	 * will have their listener.submit() method called. Nothing happens
	 * if there are no listeners for the event name or simply no listeners
	 * registered at all.
	 * @param event The message to be send.
	 * @throws SplkIllegalArgumentException Thrown if the event is null.
	 */
	void submit(IEvent event)
	throws SplkIllegalArgumentException;
	
	/**
	 * Removes all registered listeners.
	 */
	void removeAllListeners();
}
