package com.melbevik.connection;

/**
 * Chooses which entry in a list of connection info to try next. The returned index is not bounded
 * by the list size, so callers have to notice an index past the end, for example through
 * SplkObjectNotFoundException from useServiceConnectionInfo. The last-attempted and
 * last-successful indexes are stored as given; the tests show -2 kept unchanged.
 */
public interface IConnectionPolicy {
	    /**
	     * Method to return index of connection info that was attempted last.
	     *
	     * @return Index of connection info that was attempted last.
	     */
	    int getIndexOfConnectionInfoInLastAttempt();

	    /**
	     * Method to return last successful index for connection of interest.
	     *
	     * @return Last successful index for connection of interest.
	     */
	    int getIndexOfConnectionInfoInLastSuccessful();

	    /**
	     * Method to return next index to use for connection of interest.
	     *
	     * @return Next index to use for connection of interest.
	     */
	    int getIndexForNextConnectionAttempt();

	    /**
	     * Method to return next index to use for connection of interest.
	     *
	     * @param isRecovery Set true if the item being connected is in recovery.
	     * @return Next index to use for connection of interest.
	     */
	    int getIndexForNextConnectionAttempt(final boolean isRecovery);

	    /**
	     * Method to return next index to use for connection of interest.
	     *
	     * @param isRecovery Set true if the item being connected is in recovery.
	     * @param isFirst Set true if this is the first connection attempt.
	     * @return Next index to use for connection of interest.
	     */
	    int getIndexForNextConnectionAttempt(final boolean isRecovery, final boolean isFirst);
	    
	    /**
	     * Method to set index of connection info that was attempted last.
	     *
	     * @param last
	     *            index of connection info that was attempted last.
	     */
	    void setIndexOfConnectionInfoInLastAttempt(final int last);

	    /**
	     * Method to set index of connection info that was used last successfully.
	     *
	     * @param last
	     *            index of connection info that was used last successfully.
		 */
	    void setIndexOfConnectionInfoInLastSuccessful(final int last);
}
