/*
 * Carries an agent id and an EmailMessageData as an outbound assignment notice. The body is the
 * agent id string followed by the message record. localToBytes passes both to BufferUtils in that
 * order, and localFromBytes reads them back in the same order from one shared buffer.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

@OutputEvent
public class EEMMessageAssignedEvent extends EEMEvent
{
	private String agentId;
	private EmailMessageData messageData;
		
	public EEMMessageAssignedEvent() throws SplkIllegalArgumentException
	{
		super();
		this.agentId = null;
		this.messageData = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence and stores both values as given.
	 */
	public EEMMessageAssignedEvent( String agentId, EmailMessageData messageData ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.agentId = agentId;
		this.messageData = messageData;
	}
	
	public String getAgentId()
	{
		return agentId;
	}
	
	public EmailMessageData getMessageData()
	{
		return messageData;
	}
	
	/**
	 * Each setter runs the modifiable check before assigning, so a refusal leaves the field
	 * unchanged.
	 */
	public void setAgentId( String agentId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.agentId = agentId;
	}
	
	public void setMessageData( EmailMessageData messageData ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.messageData = messageData;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// The agent id must be read first, matching the argument order in localToBytes; reversing
		// one side without the other would parse the message bytes as the id.
		agentId = BufferUtils.getInstance( charsetName ).getString( buffer );
		
		// A new message object is created per read and fills itself from the bytes after the id.
		messageData = new EmailMessageData();
		// Both checked Splk exceptions become IllegalArgumentException, as the throws clause
		// allows.
		try
		{
			messageData.fromBytes( buffer, charsetName );
		}
		catch( final SplkIllegalArgumentException ex )
		{
			throw new IllegalArgumentException( ex );
		}
		catch( final SplkIllegalStateException ex )
		{
			throw new IllegalArgumentException( ex );
		}
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( agentId, messageData );
	}
}
