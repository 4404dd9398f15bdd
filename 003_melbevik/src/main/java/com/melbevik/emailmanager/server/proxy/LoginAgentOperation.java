package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerOperation;

import java.util.Set;

/**
* Operation which will log in an agent
* for the given set of CSQs.
*/
public class LoginAgentOperation extends ServerOperation {

	private String agentId;
	private Set<String> csqSet;

	public LoginAgentOperation(String agentId, Set<String> csqSet) {
		super(AGENT_LOGIN_PRIORITY);
		this.agentId = agentId;
		// The set is stored by reference, so changes made to it before the operation runs are seen
		// by perform.
		this.csqSet = csqSet;
	}
	
	@Override
	public void perform(Server server) throws InterruptedException {
		server.loginAgent(agentId, csqSet);
	}

}
