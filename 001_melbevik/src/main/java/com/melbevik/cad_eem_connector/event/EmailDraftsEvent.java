package com.melbevik.cad_eem_connector.event;

import com.melbevik.dto.OutputEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

/**
 * Sent by the e-mail client to the agent desktop in answer to EmailDraftsRequest: the messages
 * held in the agent's assignment folders.
 */
@OutputEvent
public class EmailDraftsEvent extends ConnectorListEvent<EmailMessageData>
{
	public EmailDraftsEvent()
	{
		super( EmailMessageData.class );
	}

	public EmailDraftsEvent( List<EmailMessageData> list ) throws SplkIllegalArgumentException
	{
		super( EmailMessageData.class, list );
	}
}
