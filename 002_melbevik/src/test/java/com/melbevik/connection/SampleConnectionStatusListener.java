/*
 * Records each connection status change as a Status event in a bounded queue. Tests read the
 * events back in arrival order with front, count them with size and clear them with reset. All
 * four methods synchronize on the listener.
 */
package com.melbevik.connection;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class SampleConnectionStatusListener implements IConnectionStatusListener {
	
	public class Status {
		public boolean isUpFlag = false;
		public String host = "";
		
		public Status() {}
		
		public Status(boolean isUp, String host) {
			this.isUpFlag = isUp;
			this.host = host;
		}
		
		public boolean isUp() {
			return isUpFlag;
		}
		
		public String getHost() {
			return host;
		}
	}
	
	/**
	 * Holds at most 100 events; offer returns false when the queue is full, so further changes are
	 * dropped.
	 */
	private Queue<Status> events = new ArrayBlockingQueue<Status>(100);
    
	public String toString() {
        return "MyConnectionStatusListener{}";
    }

    public synchronized Status front() {
    	Status result = null;
    	
    	if (events.size() > 0) {
    		result = events.poll();
    	}
    	
    	return result;
    }
    
    public synchronized int size() {
    	return events.size();
    }
    
    public synchronized void reset() {
    	events.clear();
    }

    public synchronized void statusChanged(Boolean isUp, String host) {
    	// A null isUp throws NullPointerException when it is unboxed.
    	Status status = new Status(isUp.booleanValue(), host);
    	events.offer(status);
    }
}
