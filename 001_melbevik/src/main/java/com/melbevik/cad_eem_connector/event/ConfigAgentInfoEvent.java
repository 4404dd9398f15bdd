package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Sent by the agent desktop in answer to ConfigInfoRequest AGENT_INFO: the logged-in agent (the client's setAgentInfo).
 */
@InputEvent
public class ConfigAgentInfoEvent extends ConnectorDataEvent<AgentInfo>
{
	public ConfigAgentInfoEvent()
	{
		super( AgentInfo.class );
	}

	public ConfigAgentInfoEvent( AgentInfo data ) throws SplkIllegalArgumentException
	{
		super( AgentInfo.class, data );
	}
}
