/*
 * Carries a name and value pair as an inbound request. The body is two strings, name then value.
 * localToBytes passes them to BufferUtils in that order, and localFromBytes reads them back in the
 * same order from one buffer.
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
public class EEMSetParameterEvent extends EEMEvent
{
	private String name;
	private String value;
	
	public EEMSetParameterEvent() throws SplkIllegalArgumentException
	{
		super();
		name = null;
		value = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence and stores both strings as given.
	 */
	public EEMSetParameterEvent( final String name, final String value ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.name = name;
		this.value = value;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Both setters run the modifiable check before assigning, so a refusal changes neither field.
	 */
	public void setName( final String name ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.name = name;
	}
	
	public void setValue( final String value ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.value = value;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// The name must come first to match localToBytes; swapping these two reads would exchange
		// name and value.
		name = BufferUtils.getInstance( charsetName ).getString( buffer );
		value = BufferUtils.getInstance( charsetName ).getString( buffer );
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( name, value );
	}
}
