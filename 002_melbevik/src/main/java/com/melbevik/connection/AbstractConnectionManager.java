/*
 * Gives connection managers a base whose last-operation-time hook does nothing unless overridden.
 */
package com.melbevik.connection;

public abstract class AbstractConnectionManager implements IConnectionManager {
    @Override
    public void setLastOperationTime() {
        // No-op by default.
    }
}
