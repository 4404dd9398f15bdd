package com.melbevik.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Socket utilities for writing to a socket.
 * 
 */
public final class SocketUtils {

	/** Maximum size for strings. */
	public static final int MAX_STRING_SIZE = 0xffff;

	/** Maximum array size for byte arrays. */
	public static final int MAX_BYTE_ARRAY_SIZE = 0xffff;

	/**
	 * Constructor.
	 */
	private SocketUtils() {}

	/**
	 * Writes a single ByteBuffer to the socket.
	 * 
	 * @param socket
	 *            Socket to write to.
	 * @param buffer
	 *            Byte buffer to write.
	 * @throws SplkIllegalArgumentException
	 * @throws SplkInvalidPacketException
	 */
	public static void socketWrite( Socket socket, ByteBuffer buffer )
			throws SplkIllegalArgumentException, SplkInvalidPacketException {
		ExceptionUtils.checkIfNull( socket, 9999, "Internal error: Socket is null." );
		ExceptionUtils.checkIfNull( buffer, 9999, "Internal error: Buffer is null." );
		try {
			OutputStream stream = socket.getOutputStream();
			// Writes the whole backing array regardless of position and limit. The buffer must be
			// array-backed and sized exactly to the data to send.
			stream.write( buffer.array() );
			stream.flush();

			// Position goes back to zero so later readers of the buffer start at its beginning.
			buffer.rewind();
		} catch ( IOException ioe ) {
			// Write failures surface as an invalid-packet exception that keeps the IOException as
			// its cause.
			SplkInvalidPacketException e2 = new SplkInvalidPacketException( "Problem writing to socket.", ioe );
			throw e2;
		} 
	}

	/**
	 * Writes a list of ByteBuffer's to a socket.
	 * 
	 * @param socket
	 *            Socket to write to.
	 * @param buffers
	 *            List of ByteBuffer's to write.
	 * @throws SplkIllegalArgumentException
	 * @throws SplkInvalidPacketException
	 */
	public static void socketWrite( Socket socket, List<ByteBuffer> buffers )
			throws SplkIllegalArgumentException, SplkInvalidPacketException {
		ExceptionUtils.checkIfNull( socket, 9999, "Internal error: Socket is null." );
		ExceptionUtils.checkIfNull( buffers, 9999, "Internal error: List of buffers is null." );
		try {
			OutputStream stream = socket.getOutputStream();

			for ( ByteBuffer buffer : buffers ) {
				// Null entries are skipped. The others are written in list order and flushed once
				// after the last.
				if ( null != buffer ) {
					stream.write( buffer.array() );
					buffer.rewind();
				}
			}

			stream.flush();
		} catch ( IOException ioe ) {
			SplkInvalidPacketException e2 = new SplkInvalidPacketException( "Problem writing to socket.", ioe );
			throw e2;
		} 
	}
}
