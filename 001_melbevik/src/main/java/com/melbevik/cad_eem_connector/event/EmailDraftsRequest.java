package com.melbevik.cad_eem_connector.event;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Sent by the agent desktop to ask the client for the messages in the agent's assignment folders (the client's emailDraftsRequest); the client answers with EmailDraftsEvent. The body is empty.
 */
@InputEvent
public class EmailDraftsRequest extends EEMEvent
{
	/**
	 * Constructor used before fromBytes.
	 */
	public EmailDraftsRequest()
	{
		super();
	}

	public EmailDraftsRequest( long sequence ) throws SplkIllegalArgumentException
	{
		super( sequence );
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
	}

	@Override
	protected ByteBuffer localToBytes( final String charsetName )
	{
		return ByteBuffer.allocate( 0 );
	}
}
