package com.melbevik.util.connection;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;

/**
 * Interface for explicitly connection to and explicitly disconnection from the vendor enterprise application.
 */
public interface IConnectionManager
{
    /**
     * Returns the current connect state of this service connection
     * @return The current connect state of this service connection
     */
    boolean isConnected();

    /**
     * Returns true if currently in recovery state
     * @return true if currently in recovery state
     */
    boolean isInRecovery();

    /**
     * Returns the name of this service connection.
     * @return the name of this service connection.
     */
    String getName();

    /**
     * Returns the number of seconds this service connection will wait before sending the next heart beat message
     * to the enterprise application to verify the liveliness of the connection.
     * @return the heart beat interval in seconds.
     */
    int getHeartBeatInterval();

    /**
     * Returns the number of seconds this service connection will wait before reattempting to connect
     * to the enterprise application.
     * @return the recovery interval in seconds.
     */
    int getRecoveryInterval();

    /**
     * Returns the idle timer enabled state of this vendor service connection
     * @return returns true if the idle timer is enabled.
     */
    boolean isHeartBeatEnabled();

    /**
     * Returns the recovery enabled state of this vendor service connection
     * @return returns true if recovery is enabled.
     */
    boolean isRecoveryEnabled();

    /**
     * Returns the keep connection alive state of this vendor service connection.
     * @return returns true if the vendor service connection is to be kept alive.
     */
    boolean isKeepConnectionAlive();

    /**
     * Returns the try all services state of this vendor service connection.
     * @return returns true if the vendor service connection is to try all services.
     */
    boolean isTryAllServices();

    /**
     * Sets the optional connection name for testing purposes.
     * @param name The human readable name used with debug and testing.
     * @throws SplkIllegalArgumentException Thrown on name error.
     */
    void setName(String name)
    throws SplkIllegalArgumentException;

    /**
     * Sets the idle timer heart beat interval of the vendor service connection in seconds. This value is only
     * applicable if the idle timer is enabled.
     * @param heartBeatInterval The idle timer heart beat interval of the vendor service connection in seconds.
     * @throws SplkIllegalArgumentException Thrown on error.
     */
    void setHeartBeatInterval(int heartBeatInterval)
    throws SplkIllegalArgumentException;

    /**
     * Sets the recovery interval of the vendor service connection after miss idle timer heart beat message.
     * This value is only applicable if recovery is enabled.
     * @param recoveryInterval The recovery interval of the vendor service connection after miss idle timer heart beat message, in seconds.
     * @throws SplkIllegalArgumentException Thrown on error.
     */
    void setRecoveryInterval(int recoveryInterval)
    throws SplkIllegalArgumentException;

    /**
     * Sets the idle timer enabled state of this vendor service connection.
     * @param heartBeatEnabled The idle timer enabled state.
     */
    void setHeartBeatEnabled(boolean heartBeatEnabled);

    /**
     * Sets the recovery enabled state of this vendor service connection.
     * @param recoveryEnabled The recovery enabled state.
     */
    void setRecoveryEnabled(boolean recoveryEnabled);

    /**
     * Sets the keep connection alive state of this service connection.
     * @param keepConnectionAlive determines if the service connection is to be kept alive or not.
     */
    void setKeepConnectionAlive(boolean keepConnectionAlive);

    /**
     * Sets the try all services state of this vendor service connection.
     * @param tryAllServices The try all services state.
     */
    void setTryAllServices(boolean tryAllServices);

    /**
     * Adds a connection listener to this connection. When connection status changes, listeners will be notified.
     * @param connectionListener The connection listener to be registered.
     * @throws SplkIllegalArgumentException Thrown if connectionListener is invalid.
     */
    void addListener(IConnectionListener connectionListener)
    throws SplkIllegalArgumentException;

    /**
     * Removes a connection listener attached to this connection.
     * @param connectionListener The connection listener to be removed.
     * @throws SplkIllegalArgumentException Thrown if connectionListener is invalid.
     */
    void removeListener(IConnectionListener connectionListener)
    throws SplkIllegalArgumentException;

    /**
     * Connects to the enterprise application.
     * @throws SplkConnectException Thrown when is already connected or if there is a connection error.
     * @throws SplkObjectNotFoundException Thrown if a required object cannot be found.
     */
    void connect()
    throws SplkConnectException, SplkObjectNotFoundException;

    /**
     * Disconnects from the enterprise application.
     * @throws SplkConnectException Thrown on disconnect error.
     */
    void disconnect()
    throws SplkConnectException;

    /**
     * Performs a recovery process on the connection.
     * @param force If true, this ignores the recoveryEnable property.
     */
    void doRecovery(boolean force);
}
