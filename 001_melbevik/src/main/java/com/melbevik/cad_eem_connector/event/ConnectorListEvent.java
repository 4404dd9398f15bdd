/*
 * Base of the connector events whose body is a single list of one IByteStreamable type. As in the
 * single-object base, the empty constructor serves reading and the list constructor takes the next
 * sequence number for sending. Reading goes through DataUtils.readList with the element class.
 * Writing hands the whole Vector to BufferUtils. getList returns the stored Vector itself, so
 * changes a caller makes to it are what localToBytes later writes.
 */
package com.melbevik.cad_eem_connector.event;

import com.melbevik.cad_eem_connector.data.DataUtils;
import com.melbevik.dto.EEMEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.IByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

/**
 * Base of the connector events whose body is one list: a 4-byte count followed by that many
 * entries of the element type.
 */
public abstract class ConnectorListEvent<T extends IByteStreamable> extends EEMEvent
{
	private final Class<T> elementType;

	private Vector<T> list;

	protected ConnectorListEvent( Class<T> elementType )
	{
		super();
		this.elementType = elementType;
	}

	protected ConnectorListEvent( Class<T> elementType, List<T> list ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.elementType = elementType;
		// Copies the caller's list, so later changes to that list do not reach the event; a null
		// list makes the Vector constructor throw NullPointerException.
		this.list = new Vector<T>( list );
	}

	public Vector<T> getList()
	{
		return list;
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		try
		{
			// Replaces any earlier list; the library's checked exceptions are turned into
			// IllegalArgumentException to fit the signature.
			list = DataUtils.readList( buffer, charsetName, elementType );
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
		return BufferUtils.getInstance( charsetName ).createByteBuffer( list );
	}
}
