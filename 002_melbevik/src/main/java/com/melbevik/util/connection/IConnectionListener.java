package com.melbevik.util.connection;

/**
 * This interface can be implemented by any object that must react
 * on the status of a connection being changed to connected or disconnected
 * status.
 */
public interface IConnectionListener
{
	/**
	 * Called when the connection status changes.
	 *
	 * @param connected Indicates whether or not the connection is established.
	 * @param hostPort Brief description of the host and port connection.
	 */
	void statusChanged(boolean connected, String hostPort);
}
