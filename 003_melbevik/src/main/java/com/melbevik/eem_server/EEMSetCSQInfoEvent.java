/*
 * Carries a list of CSQInfo entries as an inbound request. The body is an int count followed by
 * that many CSQInfo records, each parsing itself from the shared buffer in turn. Writing hands the
 * whole list to BufferUtils.createByteBuffer.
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
import java.util.ArrayList;
import java.util.List;

@InputEvent
public class EEMSetCSQInfoEvent extends EEMEvent
{
	private List<CSQInfo> csqList;
	
	public EEMSetCSQInfoEvent() throws SplkIllegalArgumentException
	{
		super();
		csqList = null;
	}
	
	/**
	 * Keeps the caller's list by reference and takes a fresh sequence from getNextSequence.
	 */
	public EEMSetCSQInfoEvent( List<CSQInfo> csqList ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.csqList = csqList;
	}
	
	public List<CSQInfo> getCsqList()
	{
		return csqList;
	}
	
	public void setCsqList( List<CSQInfo> csqList ) throws SplkIllegalStateException
	{
		throwIfIsNotModifiable();
		this.csqList = csqList;
	}
	
	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		// Reads a four-byte count first; a negative count is refused before any list is built.
		final int csqListSize = buffer.getInt();
		if( csqListSize < 0 )
		{
			throw new IllegalArgumentException( "Invalid CSQ list size: " + csqListSize );
		}
		
		// Capacity is capped by the bytes remaining, so a large count cannot force a huge
		// allocation up front. For example, a count of 1000000 with 40 bytes left sizes the list
		// at 40. A count of 0 gives an empty list.
		csqList = new ArrayList<CSQInfo>( Math.min( csqListSize, buffer.remaining() ) );
		for( int count = 0 ; count < csqListSize ; count++ )
		{
			final CSQInfo info = new CSQInfo();
			// Checked Splk exceptions from a record are rethrown as IllegalArgumentException,
			// which ends the read partway through.
			try
			{
				info.fromBytes( buffer, charsetName );
			}
			catch( final SplkIllegalArgumentException ex )
			{
				throw new IllegalArgumentException( ex );
			}
			catch( final SplkIllegalStateException ex )
			{
				throw new IllegalArgumentException( ex );
			}
			
			csqList.add( info );
		}
	}
	
	@Override
	protected ByteBuffer localToBytes( final String charsetName ) throws SplkIllegalStateException, SplkIllegalArgumentException
	{
		return BufferUtils.getInstance( charsetName ).createByteBuffer( csqList );
	}
}
