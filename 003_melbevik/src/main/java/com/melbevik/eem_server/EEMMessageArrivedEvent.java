/*
 * Carries one EmailMessageData as an outbound arrival notice. Writing hands the object to
 * BufferUtils.createByteBuffer. Reading builds a new EmailMessageData and has it parse itself from
 * the same buffer, so the buffer position ends just after the message.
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
public class EEMMessageArrivedEvent extends EEMEvent
{
	private EmailMessageData messageData;
	
	public EEMMessageArrivedEvent() throws SplkIllegalArgumentException
	{
		super();
		messageData = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence and keeps the given object by reference.
	 */
	public EEMMessageArrivedEvent( EmailMessageData messageData ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.messageData = messageData;
	}
	
	public EmailMessageData getMessageData()
	{
		return messageData;
	}
	
	/**
	 * The modifiable check comes before the assignment, so a refused call leaves messageData as it
	 * was.
	 */
	public void setMessageData( EmailMessageData messageData ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.messageData = messageData;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// A new object is made on each read, so any earlier messageData is replaced, not merged.
		this.messageData = new EmailMessageData();
		// The checked Splk exceptions are rethrown as IllegalArgumentException, which fits the
		// method's throws clause, so callers see one exception type for a bad body.
		try
		{
			this.messageData.fromBytes( buffer, charsetName );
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
		return BufferUtils.getInstance( charsetName ).createByteBuffer( messageData );
	}
}
