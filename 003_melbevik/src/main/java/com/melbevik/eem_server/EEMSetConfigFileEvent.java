/*
 * Carries one config file string as an inbound request. That string is the whole body, read by
 * localFromBytes and written by localToBytes through BufferUtils for the given charset.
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
public class EEMSetConfigFileEvent extends EEMEvent
{
	private String configFile;
	
	public EEMSetConfigFileEvent() throws SplkIllegalArgumentException
	{
		super();
		configFile = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence. The no-argument constructor leaves the sequence
	 * to EEMEvent and configFile null until a read fills it.
	 */
	public EEMSetConfigFileEvent( String configFile ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.configFile = configFile;
	}
	
	public String getConfigFile()
	{
		return configFile;
	}
	
	/**
	 * The modifiable check comes first, so a refused call throws before configFile is replaced.
	 */
	public void setConfigFile( String configFile ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.configFile = configFile;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// Overwrites configFile with the next string in the buffer.
		configFile = BufferUtils.getInstance( charsetName ).getString( buffer );
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( configFile );
	}
}
