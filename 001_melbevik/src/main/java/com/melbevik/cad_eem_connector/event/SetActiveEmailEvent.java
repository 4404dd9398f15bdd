package com.melbevik.cad_eem_connector.event;

import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Sent by the agent desktop when a message assigned to the agent becomes the one shown (the client's setActiveEmail).
 */
@InputEvent
public class SetActiveEmailEvent extends ConnectorDataEvent<EmailMessageData>
{
	public SetActiveEmailEvent()
	{
		super( EmailMessageData.class );
	}

	public SetActiveEmailEvent( EmailMessageData data ) throws SplkIllegalArgumentException
	{
		super( EmailMessageData.class, data );
	}
}
