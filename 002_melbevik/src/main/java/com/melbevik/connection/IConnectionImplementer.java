package com.melbevik.connection;

import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

/**
 * Service-specific operations a connection manager drives. The index given to
 * useServiceConnectionInfo is the kind an IConnectionPolicy hands out, so an index past the end of
 * the list surfaces as SplkObjectNotFoundException.
 */
public interface IConnectionImplementer {

	/**
	 * Selects the connection information to use for the associated service.
	 * @param whichConnToUse index of the connection to use in the list of connection
	 *                       information for the associated service.
	 * @return a result string.
	 * @exception com.melbevik.exception.SplkObjectNotFoundException if
	 *                    the specified index of the connection to use in the list of connection
	 *                    information for the associated service is not found.
	 */
	public String useServiceConnectionInfo(int whichConnToUse)
			throws SplkObjectNotFoundException;
	
	/**
	 * establish connection to service
	 *
	 * @exception com.melbevik.util.connection.SplkConnectException if a connection
	 *                                      cannot be established to the service.
	 */
	public void establishConnection()
			throws SplkConnectException;

	/**
	 * method to disconnect connection from service
	 * @exception com.melbevik.util.connection.SplkConnectException if the connection cannot
	 *                                      be gracefully disconnected.
	 */
	public void disconnectConnection()
			throws SplkConnectException;

	/**
	 * method to return connection
	 * @return the underlying connection object
	 */
	public Object internalGetConnection();
}
