package com.melbevik.util.connection;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Allows helper parsing utility classes to read and extract object byte streams.
 * Classes implementing this interface should not have any public data members
 */
public interface IByteStreamable
{
	/**
	 * Returns the entire contents of this object as a byte buffer.
	 * The fromBytes implementation will read this byte stream to
	 * reconstitute this object.
	 * @return The entire contents of this object as a byte buffer.
	 * @throws SplkIllegalStateException Thrown when internal exception occurs.
	 */
	ByteBuffer toBytes()
	throws SplkIllegalStateException;
	
	/**
	 * Returns the entire contents of this object as a list of byte
	 * buffers. The fromBytes implementation will read this byte stream
	 * to reconstitute this object.
	 * @return The entire contents of this object as a list of byte buffers.
	 * @throws SplkIllegalStateException Thrown when internal exception occurs.
	 */
	List<ByteBuffer> toBytesList()
	throws SplkIllegalStateException;

	/**
	 * Reads a byte stream from the underlying byte buffer to populate 
	 * contents of this object.
	 * @param byteStream The byte buffer containing the byte stream.
	 * @throws SplkIllegalArgumentException Thrown on argument error.
	 * @throws SplkIllegalStateException Thrown when internal exception occurs.
	 * @throws SplkInvalidPacketException Thrown on invalid packet.
	 */
	void fromBytes(ByteBuffer byteStream)
	throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException;
}
