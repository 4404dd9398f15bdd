package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.AttachmentInfo;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

/**
 * Sent by the agent desktop in answer to ConfigInfoRequest ATTACHMENT_INFO: the attachment settings (the client's setAttachmentInfo).
 */
@InputEvent
public class ConfigAttachmentInfoEvent extends ConnectorListEvent<AttachmentInfo>
{
	public ConfigAttachmentInfoEvent()
	{
		super( AttachmentInfo.class );
	}

	public ConfigAttachmentInfoEvent( List<AttachmentInfo> list ) throws SplkIllegalArgumentException
	{
		super( AttachmentInfo.class, list );
	}
}
