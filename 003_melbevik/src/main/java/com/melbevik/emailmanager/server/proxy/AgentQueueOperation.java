package com.melbevik.emailmanager.server.proxy;

/**
* General purpose operation which adds/removes
* agents from a CSQ and returns a result
*/
public abstract class AgentQueueOperation extends ServerResultOperation<Exception> {

	protected String agentId;

	public AgentQueueOperation(String agentId, int priority) {
		super(priority);
		this.agentId = agentId;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof AgentQueueOperation)
			return equals((AgentQueueOperation)other);
		else
			return super.equals(other);
	}

	/**
	 * Equal whenever the agent IDs match, whatever the subclass, so an add and a remove for the
	 * same agent match each other in EventProcessingThread.remove.
	 */
	public boolean equals(AgentQueueOperation other) {
		return agentId.equals(other.getAgentId());
	}

	public String getAgentId() {
		return agentId;
	}
}
