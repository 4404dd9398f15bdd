package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.List;

/**
 * Sent by the agent desktop in answer to ConfigInfoRequest TEMPLATE_INFO: the agent's templates (the client's setTemplateInfo).
 */
@InputEvent
public class ConfigTemplateInfoEvent extends ConnectorListEvent<TemplateInfo>
{
	public ConfigTemplateInfoEvent()
	{
		super( TemplateInfo.class );
	}

	public ConfigTemplateInfoEvent( List<TemplateInfo> list ) throws SplkIllegalArgumentException
	{
		super( TemplateInfo.class, list );
	}
}
