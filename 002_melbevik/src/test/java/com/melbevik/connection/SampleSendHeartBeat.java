/*
 * Counts heartbeat sends for tests and can be made to fail after a set number: with
 * maxSuccessfulSend 3, calls one to three succeed and the fourth throws.
 */
package com.melbevik.connection;

import com.melbevik.util.connection.SplkConnectException;

public class SampleSendHeartBeat {
	
	private int maxSuccessfulSend = -1;
	private int count = 0;
	
    public String toString() {
        return "MySendHeartBeat{}";
    }
    
    public void setMaxSuccessfulSend(int maxSuccessfulSend) {
    	this.maxSuccessfulSend = maxSuccessfulSend;
    }
    
    public int getCount() {
    	return count;
    }
    
    public void resetCount() {
    	count = 0;
    }
    
    public void sendHeartBeat() throws SplkConnectException {
    	// Zero or the default -1 disables the limit, and a call that throws leaves count
    	// unchanged.
    	if ( (maxSuccessfulSend > 0) && (count >= maxSuccessfulSend) ) {
    	    SplkConnectException e = new SplkConnectException("Reach max successful send");
    	    throw e;
    	}
    	
    	count++;
    }
}
