/*
 * Defines an inbound shutdown event with an empty body. Reading consumes no bytes and writing
 * returns a zero-length buffer, so the event is only what EEMEvent adds.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

@InputEvent
public class EEMShutdownEvent extends EEMEvent
{
	public EEMShutdownEvent() throws SplkIllegalArgumentException
	{
		super();
	}
	
	/**
	 * Hands the caller's sequence to EEMEvent unchanged instead of drawing a new one.
	 */
	public EEMShutdownEvent( long sequence ) throws SplkIllegalArgumentException
	{
		super( sequence );
	}
	
	/**
	 * Nothing is read, so the buffer position is left as it was.
	 */
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		//do nothing
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return ByteBuffer.allocate( 0 );
	}
}
