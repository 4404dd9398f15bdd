package com.melbevik.connection;

public class LastPlusOneConnectionPolicy extends AbstractConnectionPolicy {
    /**
     * Method to return next index to use for connection of interest: the last attempted index plus one.
     *
     * @param isRecovery Set true if the item being connected is in recovery; not used by this policy.
     * @param isFirst    Set true if this is the first connection attempt; not used by this policy.
     * @return Next index to use for connection of interest.
     */
    public synchronized int getIndexForNextConnectionAttempt(final boolean isRecovery, final boolean isFirst) {
        // Both flags are ignored. A fresh policy, with last attempt -1, yields 0; after 0 is
        // recorded as attempted, 1. At Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE.
        return indexOfLastAttempted + 1;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("LastPlusOneConnectionPolicy{");
        buffer.append(super.toString()).append('}');
        return buffer.toString();
    }

}
