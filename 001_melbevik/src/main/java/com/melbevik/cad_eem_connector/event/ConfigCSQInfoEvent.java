package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

/**
 * Sent by the agent desktop in answer to ConfigInfoRequest CSQ_INFO: the queues of the contact center (the client's setCSQInfo).
 */
@InputEvent
public class ConfigCSQInfoEvent extends ConnectorListEvent<CSQInfo>
{
	public ConfigCSQInfoEvent()
	{
		super( CSQInfo.class );
	}

	public ConfigCSQInfoEvent( List<CSQInfo> list ) throws SplkIllegalArgumentException
	{
		super( CSQInfo.class, list );
	}
}
