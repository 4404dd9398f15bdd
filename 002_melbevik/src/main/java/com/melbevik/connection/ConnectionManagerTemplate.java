/*
 * Wraps a connection manager and passes every call straight to it, adding only a typed view of its
 * connection implementer through the T1 parameter. Subclasses must assign connectionMgr before any
 * method is used, because every method dereferences it and would otherwise throw
 * NullPointerException. No method here keeps or changes state of its own.
 */
package com.melbevik.connection;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

public abstract class ConnectionManagerTemplate<T1 extends IConnectionImplementer> {
	protected AbstractConnectionManager connectionMgr;

    public AbstractConnectionManager getConnectionManager() {
        return connectionMgr;
    }

    @SuppressWarnings("unchecked")
    public T1 getConnectionImplementer() {
        // The cast to T1 is erased to IConnectionImplementer, so a mismatched implementer fails
        // with ClassCastException where the caller uses the result, not inside this method.
        return (T1)connectionMgr.getConnectionImplementer();
    }

    public String getName() {
        return connectionMgr.getName();
    }

    public boolean isRecoveryEnabled() {
        return connectionMgr.isRecoveryEnabled();
    }

    public boolean isConnected() {
        return connectionMgr.isConnected();
    }

    public boolean isInRecovery() {
        return connectionMgr.isInRecovery();
    }

    public String getHost() {
        return connectionMgr.getHost();
    }

    public void setRecoveryEnabled(boolean isEnabled) {
        connectionMgr.setRecoveryEnabled(isEnabled);
    }

    public void setLastOperationTime() {
        connectionMgr.setLastOperationTime();
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("ConnectionManagerTemplate{");
        // With a manager whose toString is empty, this yields
        // ConnectionManagerTemplate{connectionMgr=}; a null connectionMgr prints as null instead.
        buffer.append("connectionMgr=").append(connectionMgr).append("}");
        return buffer.toString();
    }

	/****** Methods Related to Connection Manager's Connection Routines **********/
    public void addListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {
        connectionMgr.addListener(listener);
    }
    public void removeListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {
        connectionMgr.removeListener(listener);
    }
    public void connect() throws SplkConnectException, SplkObjectNotFoundException {
        connectionMgr.connect();
    }
    public void disconnect() throws SplkConnectException {
        connectionMgr.disconnect();
    }
    public void doRecovery(boolean dropActiveConnection) {
        connectionMgr.doRecovery(dropActiveConnection);
    }
    public void doRecovery(Object currentConn) {
        connectionMgr.doRecovery(currentConn);
    }

    public void shutdown() {
        connectionMgr.shutdown();
    }
}
