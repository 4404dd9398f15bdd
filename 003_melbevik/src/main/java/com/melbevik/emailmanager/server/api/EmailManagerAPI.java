package com.melbevik.emailmanager.server.api;

import com.melbevik.emailmanager.server.base.CSQStatistics;

import java.util.Set;

/**
 * Entry points for server lifecycle, agent login and logout, queue membership and per-CSQ
 * statistics.
 */
public class EmailManagerAPI
{
	// Global setting
	public void setParameter(String key, String value) {
	}

	// Start the server
	public void startup() {
    }

    // Shutdown the server
	public void shutdown() {
    }

	// A call for each Agent who starts the Email Gadget
	// agentId is the Agent's login Id
	// csqSet is a set containing the list of CallServeiceQueue assigned to the Agent
	public void loginAgent(String agentId, Set<String> csqSet) {
	}

	// A call for each Agent who stops the Email Gadget
	// agentId is the Agent's login Id
	public void logoutAgent(String agentId) {
	}

	// A call to add the agentId to the queue
	public void addAgentToQueue(String agentId) {
	}

	// A call to remove the agentId from the queue
	public void removeAgentFromQueue(String agentId) {
	}

	// Obtain the statistics for the passed in CSQ
	public CSQStatistics getCSQStatistics(String csqId) {
		// The csqId is not looked up. Every call gets a new object with queue size 0 and oldest
		// time 0.
		CSQStatistics stats = new CSQStatistics();
		return stats;
	}
}
