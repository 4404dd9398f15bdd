package com.melbevik.util.connection;

/**
 * General event interface.
 */
public interface IEvent
{
	/**
	 * Returns the name of the component this event is for.
	 * @return The name of the component this event is for.
	 */
	String getComponentName();
}
