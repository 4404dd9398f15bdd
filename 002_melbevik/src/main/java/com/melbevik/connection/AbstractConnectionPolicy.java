/*
 * Records the indexes of the last attempted and last successful connection entries, while choosing
 * the next index is left to subclasses. The shorter next-index overloads pass isRecovery as false
 * and the second flag as true, all ending in the two-argument form, which this class does not
 * define. Both indexes are read and written under the instance lock, so callers on other threads
 * see the latest values.
 */
package com.melbevik.connection;

public abstract class AbstractConnectionPolicy implements IConnectionPolicy {
    /**
     * Both indexes stay at -1 until a setter records an index.
     */
    protected int indexOfLastAttempted = -1;
    protected int indexOfLastSuccessful = -1;

    @Override
    public synchronized int getIndexOfConnectionInfoInLastAttempt() {
        return this.indexOfLastAttempted;
    }

    @Override
    public synchronized int getIndexOfConnectionInfoInLastSuccessful() {
        return this.indexOfLastSuccessful;
    }

    @Override
    public int getIndexForNextConnectionAttempt() {
        return getIndexForNextConnectionAttempt(false);
    }

    @Override
    public int getIndexForNextConnectionAttempt(boolean isRecovery) {
        return getIndexForNextConnectionAttempt(isRecovery, true);
    }

    @Override
    public synchronized void setIndexOfConnectionInfoInLastAttempt(int index) {
        this.indexOfLastAttempted = index;
    }

    @Override
    public synchronized void setIndexOfConnectionInfoInLastSuccessful(int index) {
        this.indexOfLastSuccessful = index;
    }

    @Override
    public synchronized String toString() {
        StringBuilder buffer = new StringBuilder("AbstractConnectionPolicy{");
        buffer.append("indexOfLastAttempted=").append(this.indexOfLastAttempted);
        buffer.append(",indexOfLastSuccessful=").append(this.indexOfLastSuccessful).append('}');
        return buffer.toString();
    }
}
