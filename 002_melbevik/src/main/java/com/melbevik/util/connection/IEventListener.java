package com.melbevik.util.connection;

import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Event listener interface used for the dispatching of events.
 */
public interface IEventListener
{
	/**
	 * Receives each event the dispatcher delivers for a name this listener registered for.
	 */
	void submit(IEvent socketEvent)
	throws SplkIllegalArgumentException;
}
