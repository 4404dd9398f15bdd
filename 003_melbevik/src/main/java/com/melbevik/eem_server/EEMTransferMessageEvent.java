/*
 * Carries four strings as an inbound request: agent id, source CSQ id, message id and destination
 * CSQ id. localToBytes passes them to BufferUtils in that order, and localFromBytes reads them
 * back from one shared buffer in the same order. The no-argument constructor leaves all four null
 * for a later read, while the four-argument one fills them and takes a fresh sequence from
 * getNextSequence.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

@InputEvent
public class EEMTransferMessageEvent extends EEMEvent
{
	private String agentId;
	private String sourceCsqId;
	private String messageId;
	private String destinationCsqId;
	
	public EEMTransferMessageEvent() throws SplkIllegalArgumentException
	{
		super();
		this.agentId = null;
		this.sourceCsqId = null;
		this.messageId = null;
		this.destinationCsqId = null;
	}
	
	/**
	 * Stores the four values in the same order they are serialized.
	 */
	public EEMTransferMessageEvent( String agentId, String sourceCsqId, String messageId, String destinationCsqId ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.agentId = agentId;
		this.sourceCsqId = sourceCsqId;
		this.messageId = messageId;
		this.destinationCsqId = destinationCsqId;
	}
	
	public String getAgentId()
	{
		return agentId;
	}
	
	public String getSourceCsqId()
	{
		return sourceCsqId;
	}
	
	public String getMessageId()
	{
		return messageId;
	}
	
	public String getDestinationCsqId()
	{
		return destinationCsqId;
	}
	
	/**
	 * Each of the four setters runs the modifiable check before assigning, so a refused call
	 * leaves its field unchanged.
	 */
	public void setAgentId( String agentId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.agentId = agentId;
	}
	
	public void setSourceCsqId( String sourceCsqId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.sourceCsqId = sourceCsqId;
	}
	
	public void setMessageId( String messageId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.messageId = messageId;
	}
	
	public void setDestinationCsqId( String destinationCsqId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.destinationCsqId = destinationCsqId;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// The read order must match the argument order in localToBytes. All four fields are plain
		// strings, so a mismatch would not fail; it would quietly put each value in the wrong
		// field, such as swapping the source and destination queues.
		agentId = BufferUtils.getInstance( charsetName ).getString( buffer );
		sourceCsqId = BufferUtils.getInstance( charsetName ).getString( buffer );
		messageId = BufferUtils.getInstance( charsetName ).getString( buffer );
		// Reaching this line means the buffer held all four strings; an earlier failure leaves the
		// fields read so far already overwritten.
		destinationCsqId = BufferUtils.getInstance( charsetName ).getString( buffer );
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( agentId, sourceCsqId, messageId, destinationCsqId );
	}
}
