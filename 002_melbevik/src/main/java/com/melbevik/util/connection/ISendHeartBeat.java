package com.melbevik.util.connection;

/**
 * For any connection that supports idle connect heart beat recovery
 * ISendHeartBeat interface must be implemented to allow the send of a heart beat
 * message to the given connection. This allows any threads that monitor connection
 * to verify the liveliness of the connection if no activity occurs over a given interval.
 */
public interface ISendHeartBeat
{
	/**
	 * Sends a generic heart beat message to the vendor service host.
	 * @throws SplkConnectException Thrown on connection error.
	 */
	void sendHeartBeat()
	throws SplkConnectException;
}
