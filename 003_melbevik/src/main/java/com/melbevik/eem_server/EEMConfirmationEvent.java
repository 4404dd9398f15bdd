package com.melbevik.eem_server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.dto.InputEvent;
import com.melbevik.dto.OutputEvent;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Confirmation event without payload, used as both input and output event.
 */
@InputEvent
@OutputEvent
public class EEMConfirmationEvent extends EEMEvent {

	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMConfirmationEvent() throws SplkIllegalArgumentException {
		super();
	}


    /**
     * Constructs a confirmation event with the specified sequence number.
     * @param sequence
     * @throws SplkIllegalArgumentException
     */
    public EEMConfirmationEvent(long sequence) throws SplkIllegalArgumentException {
		// The sequence comes from the caller, not from getNextSequence.
		super(sequence);
	}

    /**
     * There is no payload, so nothing is read after the header.
     */
    @Override
    protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException, IllegalArgumentException, SplkInvalidPacketException {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevik.dto.EEMEvent#localToBytes(String)
     */
	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		// A zero-length buffer is still added, so the list keeps one local entry after the header.
		return ByteBuffer.allocate(0);
	}
}
