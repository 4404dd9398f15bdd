package com.melbevik.emailmanager.server.api;

import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.emailmanager.server.base.Server;

import java.util.Set;

/**
 * Entry points for server lifecycle, agent login and logout, queue membership and per-CSQ
 * statistics.
 */
public class EmailManagerAPI
{
	private final Server server = new Server();

	// Global setting
	public void setParameter(String key, String value) {
		server.setParameter(key, value);
	}

	// Start the server
	public void startup() {
		server.startup();
    }

    // Shutdown the server
	public void shutdown() {
		try { server.shutdown(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

	// A call for each Agent who starts the Email Gadget
	// agentId is the Agent's login Id
	// csqSet is a set containing the list of CallServeiceQueue assigned to the Agent
	public void loginAgent(String agentId, Set<String> csqSet) {
		server.loginAgent(agentId, csqSet);
	}

	// A call for each Agent who stops the Email Gadget
	// agentId is the Agent's login Id
	public void logoutAgent(String agentId) {
		server.logoutAgent(agentId);
	}

	// A call to add the agentId to the queue
	public void addAgentToQueue(String agentId) {
		server.addAgentToQueue(agentId);
	}

	// A call to remove the agentId from the queue
	public void removeAgentFromQueue(String agentId) {
		server.removeAgentFromQueue(agentId);
	}

	// Obtain the statistics for the passed in CSQ
	public CSQStatistics getCSQStatistics(String csqId) {
		// Null for an unknown CSQ.
		return server.getCSQStatistics(csqId);
	}
}
