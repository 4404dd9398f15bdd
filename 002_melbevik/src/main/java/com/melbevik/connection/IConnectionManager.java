package com.melbevik.connection;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

/**
 * Contract for a managed connection to a service. It connects through an IConnectionImplementer,
 * can check the link with heartbeats at a set interval, can try to recover after losing it, and
 * tells IConnectionStatusListener objects when the status changes. All intervals are in
 * milliseconds. The interval setters may reject a value with SplkIllegalArgumentException, but the
 * allowed range is left to each implementation. getHost keeps the host of the last connect() call,
 * so it can be non-empty while isConnected() is false. addListener and removeListener reject null
 * instead of ignoring it.
 */
public interface IConnectionManager {
	/**
	 * Returns the connection implementer used by this connection manager.
	 *
	 * @return the connection implementer
	 */
	IConnectionImplementer getConnectionImplementer();

	/**
	 * Returns name of this connection manager.
	 *
	 * @return name of this connection manager.
	 */
	String getName();

	/**
	 * Returns Heart Beat Sender.
	 *
	 * @return Heart Beat Sender.
	 */
	ISendHeartBeat getHeartBeatSender();

	/**
	 * Returns true only if this connection manager is checking connections at regular intervals,
	 * false otherwise.
	 *
	 * @return true only if this connection manager is checking connections at regular intervals,
	 *         false otherwise.
	 */
	boolean isHeartBeatEnabled();

	/**
	 * Returns time in milliseconds between heartbeat checks of connection.
	 *
	 * @return time in milliseconds between heartbeat checks of connection.
	 */
	int getHeartBeatInterval();

	/**
	 * Returns true only if this connection manager will try to recover connectivity to
	 * external resources upon becoming disconnected from last used resource,
	 * false otherwise.
	 *
	 * @return true only if this connection manager will try to recover connectivity to
	 *         external resources upon becoming disconnected from last used resource,
	 *         false otherwise.
	 */
	boolean isRecoveryEnabled();

	/**
	 * Returns time in milliseconds between attempts to recover disconnected from service to it.
	 *
	 * @return time in milliseconds between attempts to recover disconnected from service to it.
	 */
	int getRecoveryInterval();

	/**
	 * Returns true only if this connection manager is connected to service,
	 * false otherwise.
	 *
	 * @return true only if this connection manager is connected to service,
	 *         false otherwise.
	 */
	boolean isConnected();

	/**
	 * Returns true only if this connection manager is in recovery mode,
	 * false otherwise.
	 *
	 * @return true only if this connection manager is in recovery mode,
	 *         false otherwise.
	 */
	boolean isInRecovery();

	/**
	 * getHost - The host for the server connected to, or that was connected to when connect() was last
	 *           called.
	 * @return  String that is the host.
	 */
	String getHost();

	/**
	 * Sets Heart Beat Sender.
	 *
	 * @param heartBeatSender new heart beat sender
	 */
	void setHeartBeatSender(final ISendHeartBeat heartBeatSender);

	/**
	 * Enables or disables heart beat checks.
	 *
	 * @param isEnabled true iff enabled, false iff disabled
	 */
	void setHeartBeatEnabled(final boolean isEnabled);

	/**
	 * Sets Heart Beat Interval.
	 *
	 * @param interval time in milliseconds between heartbeat checks of connection
	 * @exception com.melbevik.exception.SplkIllegalArgumentException if the specified interval is
	 *            out of allowable range
	 */
	void setHeartBeatInterval(final int interval)
			throws SplkIllegalArgumentException;

	/**
	 * Enables or disables recovery.
	 *
	 * @param isEnabled true iff enabled, false iff disabled
	 */
	void setRecoveryEnabled(final boolean isEnabled);

	/**
	 * Sets Recovery Interval.
	 *
	 * @param interval time in milliseconds between attempts to recover the connection
	 * @exception com.melbevik.exception.SplkIllegalArgumentException if the specified interval is
	 *             out of allowable range.
	 */
	void setRecoveryInterval(final int interval)
			throws SplkIllegalArgumentException;

	/**
	 * setLastOperationTime - set last operation time of this connection manager to
	 * current date/time
	 */
	void setLastOperationTime();

	/**
	 * addListener - add a listener to notify when the connection status changes.
	 * @param listener Object to have its statusChanged() method called when the connection
	 *                      status changes.
	 * @exception com.melbevik.exception.SplkIllegalArgumentException if listener to be added
	 *                is null.
	 */
	void addListener(final IConnectionStatusListener listener)
			throws SplkIllegalArgumentException;

	/**
	 * Remove listener if it was added to this class previously.
	 * @param listener Object to remove from the status listeners list.
	 * @exception com.melbevik.exception.SplkIllegalArgumentException if listener to be removed
	 *                is null.
	 */
	void removeListener(final IConnectionStatusListener listener)
			throws SplkIllegalArgumentException;

	/**
	 * connect to a service
	 * @exception com.melbevik.util.connection.SplkConnectException if a connection
	 *                                      cannot be established to the service.
	 * @exception com.melbevik.exception.SplkObjectNotFoundException if the connection
	 *                information to use is not found.
	 */
	void connect()
			throws SplkConnectException, SplkObjectNotFoundException;

	/**
	 * disconnect from a service
	 * @exception com.melbevik.util.connection.SplkConnectException if the connection cannot be
	 *                                      gracefully disconnected.
	 */
	void disconnect()
			throws SplkConnectException;

	/**
	 * Starts recovery mode.
	 * @param dropActiveConnection whether to drop the active connection.
	 */
	void doRecovery(final boolean dropActiveConnection);

	/**
	 * Starts recovery mode for the given connection.
	 * @param currentConn connection to recover.
	 */
	void doRecovery(final Object currentConn);

	/**
	 * Ends the manager's activity. Unlike disconnect it declares no checked exception, so an
	 * implementation has to deal with a failure itself instead of passing it to the caller. This
	 * contract does not say whether connect() may be called again afterwards, so code should not
	 * count on reusing a shut-down manager.
	 */
	void shutdown();
}
