package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;

/**
* Operation which will remove an agent from the queue.
*/
public class RemoveAgentFromQueueOperation extends AgentQueueOperation {

	public RemoveAgentFromQueueOperation(String agentId) {
		super(agentId, AGENT_CANCEL_PRIORITY);
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		// Unlike AddAgentToQueueOperation, exceptions propagate instead of being set as the
		// result.
		server.removeAgentFromQueue(agentId);
	}
}
