/*
 * Declares one heartbeat send that signals failure by throwing SplkConnectException.
 */
package com.melbevik.connection;

import com.melbevik.util.connection.SplkConnectException;

public interface ISendHeartBeat {
	void sendHeartBeat() throws SplkConnectException;
}
