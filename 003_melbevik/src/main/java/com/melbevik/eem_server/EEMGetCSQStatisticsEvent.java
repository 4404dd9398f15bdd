/*
 * Carries one CSQ id as an inbound request. The id is the whole body: localFromBytes reads it as a
 * single string through BufferUtils for the given charset, and localToBytes writes it back the
 * same way.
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
public class EEMGetCSQStatisticsEvent extends EEMEvent
{
	private String csqId;
	
	public EEMGetCSQStatisticsEvent() throws SplkIllegalArgumentException
	{
		super();
		csqId = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence. The no-argument constructor instead leaves the
	 * sequence to EEMEvent and csqId null until localFromBytes fills it.
	 */
	public EEMGetCSQStatisticsEvent( String csqId ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.csqId = csqId;
	}
	public String getCsqId()
	{
		return csqId;
	}
	/**
	 * The modifiable check runs first, so a refusal throws before csqId changes.
	 */
	public void setCsqId( String csqId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.csqId = csqId;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		csqId = BufferUtils.getInstance( charsetName ).getString( buffer );
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( csqId );
	}
}
