/*
 * Logs one agent, given by its stored ID, out of the server when the event-processing thread
 * performs it while holding the server lock.
 */
package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

/**
* Operation which will log out an agent.
*/
public class LogoutAgentOperation extends ServerOperation {

	private String agentId;

	public LogoutAgentOperation(String agentId) {
		super(7);
		this.agentId = agentId;
	}
	
	@Override
	public void perform(Server server) throws InterruptedException {
		server.logoutAgent(agentId);
	}

}
