package com.melbevik.emailmanager.server.proxy;

import com.melbevik.emailmanager.server.base.Server;

/**
* Operation which will add an agent to receive
* new emails in their inbox.
*/
public class AddAgentToQueueOperation extends AgentQueueOperation {

	public AddAgentToQueueOperation(String agentId) {
		super(agentId, AGENT_REQUEST_PRIORITY);
	}

	@Override
	public void perform(Server server) throws InterruptedException {
		try {
			server.addAgentToQueue(agentId);
		} catch (Exception ex) {
			// The exception is kept as the result instead of propagating, so the processing
			// thread's batch carries on.
			setResult(ex);
			log.debug("Caught exception adding agent to queue");
			log.stack(ex);
		}
	}
}
