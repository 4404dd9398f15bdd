package com.melbevik.util.connection;

/**
 * This interface sets up the method that are called on receipt of
 * event objects.
 */
public interface IProcessEventListener
{
	/**
	 * Called to process an event.
	 *
	 * @param socketEvent the event to process
	 */
	void processEvent(IEvent socketEvent);
}
