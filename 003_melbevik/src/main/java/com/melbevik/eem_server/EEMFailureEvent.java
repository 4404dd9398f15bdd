/*
 * Defines a failure event with an empty body. localFromBytes reads nothing and localToBytes
 * returns a zero-length buffer, so only what EEMEvent itself handles travels with it. The class is
 * marked both @InputEvent and @OutputEvent.
 */
package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

@InputEvent
@OutputEvent
public class EEMFailureEvent extends EEMEvent
{
	public EEMFailureEvent() throws SplkIllegalArgumentException
	{
		super();
	}
	
	/**
	 * Passes the caller's sequence straight to EEMEvent rather than taking one from
	 * getNextSequence.
	 */
	public EEMFailureEvent( long sequence ) throws SplkIllegalArgumentException
	{
		super( sequence );
	}
	
	/**
	 * Leaves the buffer position where it was, since there are no body bytes to consume.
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
