package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Event sent to Administration clients to indicate that it has
 * successfully established a connection.
 */
@OutputEvent
public class EEMAdminLoginEvent extends EEMEvent {
	
	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMAdminLoginEvent() throws SplkIllegalArgumentException {
		super();
	}
	
	/**
	 * The caller supplies the sequence here rather than drawing it from getNextSequence.
	 */
	public EEMAdminLoginEvent(long sequence) throws SplkIllegalArgumentException {
		super(sequence);
	}

	/**
	 * There is no payload, so nothing is read after the header.
	 */
	@Override
	protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException,
			IllegalArgumentException, SplkInvalidPacketException {
	}

	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		// A zero-length buffer is still added, so the list keeps one local entry after the header.
		return ByteBuffer.allocate(0);
	}

}
