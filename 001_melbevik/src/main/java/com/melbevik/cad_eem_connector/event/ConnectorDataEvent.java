/*
 * Base of the connector events whose body is a single object of one IByteStreamable type. The
 * no-argument constructor makes an empty event that the event reader fills through localFromBytes.
 * The constructor that takes data gives the event the next sequence number so it can be sent.
 * localFromBytes builds the object by reflection and has it read itself. localToBytes hands the
 * object to BufferUtils.
 */
package com.melbevik.cad_eem_connector.event;

import com.melbevik.dto.EEMEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.IByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Base of the connector events whose body is one data object of the element type.
 */
public abstract class ConnectorDataEvent<T extends IByteStreamable> extends EEMEvent
{
	/**
	 * Class of the body object; localFromBytes creates it through its public no-argument
	 * constructor.
	 */
	private final Class<T> dataType;

	/**
	 * Stays null until it is set by the constructor or by localFromBytes.
	 */
	private T data;

	protected ConnectorDataEvent( Class<T> dataType )
	{
		super();
		this.dataType = dataType;
	}

	protected ConnectorDataEvent( Class<T> dataType, T data ) throws SplkIllegalArgumentException
	{
		super( getNextSequence() );
		this.dataType = dataType;
		this.data = data;
	}

	public T getData()
	{
		return data;
	}

	@Override
	protected void localFromBytes( final ByteBuffer buffer, final String charsetName ) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException
	{
		try
		{
			// Any reflection failure, such as a missing public no-argument constructor, is
			// rethrown as IllegalArgumentException, the only checked kind this method's signature
			// allows besides the packet ones.
			data = dataType.newInstance();
			data.fromBytes( buffer, charsetName );
		}
		catch( final ReflectiveOperationException ex )
		{
			throw new IllegalArgumentException( ex );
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
		return BufferUtils.getInstance( charsetName ).createByteBuffer( data );
	}
}
