package com.melbevik.connection;

public class ZeroStartConnectionPolicy extends AbstractConnectionPolicy {
    /**
     * Method to return next index to use for connection of interest.
     *
     * @param isRecovery Set true if the item being connected is in recovery; not used by this policy.
     * @param isFirst    Set true if this is the first connection attempt; index 0 is then returned.
     * @return Next index to use for connection of interest.
     */
    public synchronized int getIndexForNextConnectionAttempt(final boolean isRecovery, final boolean isFirst) {
        // A first attempt always restarts at index 0, whatever was tried before. Otherwise the
        // next index is the last attempted plus one, for example 4 after 3. isRecovery is ignored.
        if (isFirst) {
            return 0;
        }
        return indexOfLastAttempted + 1;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("ZeroStartConnectionPolicy{");
        buffer.append(super.toString()).append('}');
        return buffer.toString();
    }

}
