package com.melbevik.cad_eem_connector.event;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Sent by the e-mail client to the agent desktop to ask for one piece of its configuration. The
 * desktop answers AGENT_INFO with ConfigAgentInfoEvent, MAILSTORE_INFO with
 * ConfigMailstoreInfoEvent, ATTACHMENT_INFO with ConfigAttachmentInfoEvent, TEMPLATE_INFO with
 * ConfigTemplateInfoEvent and CSQ_INFO with ConfigCSQInfoEvent. The body is the int infoType.
 */
@OutputEvent
public class ConfigInfoRequest extends EEMEvent
{
	public static final int AGENT_INFO = 1;
	public static final int MAILSTORE_INFO = 2;
	public static final int ATTACHMENT_INFO = 3;
	public static final int TEMPLATE_INFO = 4;
	public static final int CSQ_INFO = 5;

	private int infoType;

	public ConfigInfoRequest()
	{
		super();
	}

	public ConfigInfoRequest( int infoType ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.infoType = infoType;
	}

	public int getInfoType()
	{
		return infoType;
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		infoType = buffer.getInt();
	}

	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( infoType );
	}
}
