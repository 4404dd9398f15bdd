/*
 * Provides a do-nothing IConnectionImplementer for tests: selecting connection info returns an
 * empty string for any index, connecting and disconnecting never throw, and the underlying
 * connection is always null.
 */
package com.melbevik.connection;

import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

public class SampleConnectionImplementer implements IConnectionImplementer {

	public String useServiceConnectionInfo(int whichConnToUse) throws SplkObjectNotFoundException {
		return "";  
	}

	public void establishConnection() throws SplkConnectException {}

	public void disconnectConnection() throws SplkConnectException {}
    
    public Object internalGetConnection() {
    	return null;
    }
}
