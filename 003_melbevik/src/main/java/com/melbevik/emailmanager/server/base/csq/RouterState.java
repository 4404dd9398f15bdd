/*
 * Snapshots a MessageRouter's waiting-agent count and each CSQ's info size. shouldRead compares
 * this snapshot with the previous one and two refresh timestamps, and chooses between no re-read,
 * re-reading empty CSQs, and re-reading all of them. It also records the choice in shouldReadMap,
 * which starts with an "all" key and one key per CSQ id, each set to false.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.CSQMap;

import java.util.Map;
import java.util.TreeMap;

public class RouterState {
	
	private final static SplkLoggerEEM log = new SplkLoggerEEM(RouterState.class);
	
	public static final long MAX_WAIT_TIME = 180000L, CSQ_WAIT_TIME = 5000L;
	/**
	 * A count below 1, that is zero, is treated as depleted.
	 */
	public static final int CSQ_THRESHOLD = 1, AGENT_THRESHOLD = 1;
	
	public Map<String, Boolean> shouldReadMap;
	
	private Map<String, Integer> csqs;
	private int waitingAgents;

	public RouterState(MessageRouter router) {
		
		waitingAgents = router.waitingCount();
		csqs = new TreeMap<String, Integer>();
		shouldReadMap = new TreeMap<String, Boolean>();
		
		shouldReadMap.put("all", false);
		
		CSQMap csqMap = router.server().csqs();
		for (String id : csqMap.csqIds()) {
			csqs.put(id, csqMap.getCsqInfo(id).size());
			shouldReadMap.put(id, false);
		}
	}

	/**
	 * 
	 * @param oldState previous snapshot of all CSQ and Agent counts
	 * @param lastRefreshTime time of the last refresh
	 * @param lastTotalRefreshTime time of the last total refresh
	 * @return 0 for 'do not re-read any CSQs', 1 for re-read 'depleted CSQs', 2 for 're-read all CSQs'
	 */
	public int shouldRead(RouterState oldState, long lastRefreshTime, long lastTotalRefreshTime) {
		log.callBegin();
		int returnCode = 0;
		
		long sysTime = System.currentTimeMillis();
		
		if (oldState == null) {
			log.debug("Old state not initialized, re-reading all CSQs.");
			shouldReadMap.put("all", true);
			log.call("End. Returning true.");
			return 2;
		}
		
		// The first full-refresh trigger that matches wins; CSQs are examined one by one only when
		// none of the three fires.
		if (sysTime - lastTotalRefreshTime > MAX_WAIT_TIME) {
			log.debug("It has been greater than <%d> seconds since last complete refresh, re-reading all CSQs.", MAX_WAIT_TIME/1000);
			shouldReadMap.put("all", true);
			log.call("End. Returning true.");
			return 2;
			
		} else if (oldState.csqs.size() != csqs.size()) {
			log.debug("Different number of CSQs, re-reading all CSQs -- oldState.csqs.size = <%d>, csqs.size = <%d>", oldState.csqs.size(), csqs.size());
			shouldReadMap.put("all", true);
			log.call("End. Returning true.");
			return 2;
			
		} else if (waitingAgents < oldState.waitingAgents && waitingAgents < AGENT_THRESHOLD) {
			log.debug("Waiting agents are depleted, re-reading all CSQs -- oldState.waitingAgents = <%d>, waitingAgents = <%d>", oldState.waitingAgents, waitingAgents);
			shouldReadMap.put("all", true);
			log.call("End. Returning true.");
			return 2;
			
		} else {
			// An empty CSQ is marked only if more than 5000 ms have passed since lastRefreshTime:
			// {A:0, B:3} with the last refresh 6000 ms ago marks A and returns 1.
			for (String id : csqs.keySet()) {
				Integer now = csqs.get(id);
				if (now < CSQ_THRESHOLD) {
					if (sysTime - lastRefreshTime > CSQ_WAIT_TIME) {
						log.debug("CSQ <%s> is depleted, adding this CSQ to the list of CSQs to be re-read", id);
						shouldReadMap.put(id, true);
						returnCode = 1;
					}
				}
			}
		}
		log.callEnd("End. Returning <%d>", returnCode);
		return returnCode;
	}
}
