package com.melbevik.cad_eem_connector.event;

import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Sent by the agent desktop to have the client save the agent's work on the given message (the client's saveEmail).
 */
@InputEvent
public class SaveEmailEvent extends ConnectorDataEvent<EmailMessageData>
{
	public SaveEmailEvent()
	{
		super( EmailMessageData.class );
	}

	public SaveEmailEvent( EmailMessageData data ) throws SplkIllegalArgumentException
	{
		super( EmailMessageData.class, data );
	}
}
