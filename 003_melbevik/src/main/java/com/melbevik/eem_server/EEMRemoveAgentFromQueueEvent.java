/*
 * Carries one agent id as an inbound request. The id is the whole body: it is read as one string
 * through BufferUtils for the given charset and written back the same way, so the two methods
 * mirror each other.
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
public class EEMRemoveAgentFromQueueEvent extends EEMEvent
{
	private String agentId;
	
	public EEMRemoveAgentFromQueueEvent() throws SplkIllegalArgumentException
	{
		super();
		this.agentId = null;
	}
	
	/**
	 * Takes a fresh sequence from getNextSequence. The no-argument constructor leaves the sequence
	 * to EEMEvent and agentId null until a read fills it.
	 */
	public EEMRemoveAgentFromQueueEvent( String agentId ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.agentId = agentId;
	}
	
	public String getAgentId()
	{
		return agentId;
	}
	
	/**
	 * Checks modifiability before assigning, so a refused call leaves agentId intact.
	 */
	public void setAgentId( String agentId ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.agentId = agentId;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		agentId = BufferUtils.getInstance( charsetName ).getString( buffer );
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( agentId );
	}
}
