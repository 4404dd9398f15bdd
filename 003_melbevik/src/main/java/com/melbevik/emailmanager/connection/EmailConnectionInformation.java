/*
 * Holds a host and port pair for an email service and converts it to and from bytes through the
 * AbstractByteStreamable contract. Either the validating constructor or fromBytes fills the fields
 * and then calls setIsNotModifiable, and after that fromBytes, setHost and setPort refuse to run.
 * toBytesList and getSize both pass host and port to the BufferUtils instance for the given
 * charset. fromBytes reads a string through that same helper and then an int from the packet.
 * equals and hashCode use only host and port.
 */
package com.melbevik.emailmanager.connection;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EmailConnectionInformation extends AbstractByteStreamable
{
	/*----------------------------------------------------------------------------*/

	private static final SplkLoggerEEM log = new SplkLoggerEEM( EmailConnectionInformation.class );

	/*----------------------------------------------------------------------------*/

	private String host;

	/**
	 * Only the constructor and setPort check the range 1 to 0xFFFF (65535); fromBytes stores
	 * whatever int it reads.
	 */
	private int port;

	/*----------------------------------------------------------------------------*/

	public EmailConnectionInformation()
	{
	}

	/*----------------------------------------------------------------------------*/

	public EmailConnectionInformation( String host, int port )
			throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin( "Host <%s> port <%d>.", host, port );
			// Both checks run before any field is assigned, so a port of 0 or 65536 throws
			// SplkIllegalArgumentException and leaves the object empty and unlocked.
			ExceptionUtils.isNullOrEmpty( host, "Host" );
			ExceptionUtils.outsideRange( port, 1, 0xFFFF, "Port" );

			this.host = host;
			this.port = port;

			// Locks the object, so a later fromBytes, setHost or setPort call on it fails with
			// SplkIllegalStateException.
			setIsNotModifiable();
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public String getHost()
	{
		return host;
	}

	/*----------------------------------------------------------------------------*/

	public int getPort()
	{
		return port;
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder( "EmailConnectionInformation{" );
		buffer.append( "host='" ).append( host );
		buffer.append( "',port=" ).append( port )
				.append( '}' );
		return buffer.toString();
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public List<ByteBuffer> toBytesList( String charsetName )
			throws SplkIllegalStateException
	{
		try
		{
			log.callBegin( "Begin. Name <%s>.", charsetName );

			// Serialising an object that was never filled is refused by the base class instead of
			// writing a null host.
			throwIfIsNotInitialized();

			List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();

			try
			{
				buffers.add( BufferUtils.getInstance( charsetName ).createByteBuffer( host, port ) );
			}
			catch ( SplkIllegalArgumentException e )
			{
				log.debug( "Caught <%s> which should not happen.", e );
			}

			return buffers;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	public void fromBytes( ByteBuffer packet, String charsetName )
			throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException
	{
		try
		{
			log.callBegin( "Begin. Name <%s>.", charsetName );

			// Decoding is allowed only on an unlocked instance. Because a successful decode locks
			// it, a second fromBytes on the same object throws.
			throwIfIsNotModifiable();

			try
			{
				host = BufferUtils.getInstance( charsetName ).getString( packet );
				// The port is read as a four-byte int in the packet's current byte order, and the
				// buffer position moves past it.
				port = packet.getInt();

				log.trace( "Host <%s> port <%d>.", host, port );
			}
			catch ( IllegalArgumentException nestedException )
			{
				SplkIllegalArgumentException e = new SplkIllegalArgumentException( "Internal error: Could not populate " +
						getClass().getName() + " object from data.", nestedException );
				log.EEM2004( getClass().getName() );
				throw e;
			}
			catch ( BufferUnderflowException nestedException )
			{
				SplkIllegalArgumentException e = new SplkIllegalArgumentException( "Internal error: Could not populate " +
						getClass().getName() + " object from data.", nestedException );
				log.EEM2004( getClass().getName() );
				throw e;
			}

			setIsNotModifiable();
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public int getSize( String charsetName )
			throws SplkIllegalStateException
	{
		throwIfIsNotInitialized();

		try
		{
			return BufferUtils.getInstance( charsetName ).getTotalSize( host, port );
		}
		catch ( SplkIllegalArgumentException e )
		{
			log.debug( "Caught <%s> which should not happen.", e );
		}
		// Zero is returned only when BufferUtils rejected the charset or the values.
		return 0;
	}

	/*----------------------------------------------------------------------------*/

	public boolean equalsKeys( Object other )
	{
		if ( this == other )
		{
			return true;
		}
		if ( other == null || !( other instanceof EmailConnectionInformation ) )
		{
			return false;
		}

		EmailConnectionInformation test = ( EmailConnectionInformation ) other;

		if ( port != test.port )
		{
			return false;
		}
		// Comparing the hosts is null-tolerant: two null hosts match, while a null host and a
		// non-null host do not.
		if ( host != null ? !host.equals( test.host ) : null != test.host )
		{
			return false;
		}

		return true;
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public boolean equals( Object other )
	{
		if ( this == other )
		{
			return true;
		}
		if ( other == null || getClass() != other.getClass() )
		{
			return false;
		}

		EmailConnectionInformation test = ( EmailConnectionInformation ) other;

		if ( port != test.port )
		{
			return false;
		}
		if ( host != null ? !host.equals( test.host ) : null != test.host )
		{
			return false;
		}

		return true;
	}

	/*----------------------------------------------------------------------------*/

	@Override
	public int hashCode()
	{
		int result = host != null ? host.hashCode() : 0;
		// Example: a host hash of h and port 25 give 29*h+25, with int overflow wrapping silently.
		result = 29 * result + port;
		return result;
	}

	/*----------------------------------------------------------------------------*/

	protected void setHost( String host )
			throws SplkIllegalArgumentException, SplkIllegalStateException
	{
		try
		{
			log.callBegin( "Host <%s>.", host );

			// The argument check comes before the lock check, so on a locked object an empty host
			// is reported as an argument error, not a state error.
			ExceptionUtils.isNullOrEmpty( host, "Host" );

			throwIfIsNotModifiable();

			this.host = host;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

	protected void setPort( int port )
			throws SplkIllegalArgumentException, SplkIllegalStateException
	{
		try
		{
			log.callBegin( "Port <%d>.", port );

			// Same 1 to 65535 rule as the constructor; the value is checked before the lock.
			ExceptionUtils.outsideRange( port, 1, 0xFFFF, "Port" );

			throwIfIsNotModifiable();

			this.port = port;
		}
		finally
		{
			log.callEnd();
		}
	}

	/*----------------------------------------------------------------------------*/

}
