/*
 * Input event that carries the id of one agent. Its fields are handled through EEMEvent:
 * toBytesList appends the buffer from localToBytes after the superclass buffers, and fromBytes
 * calls localFromBytes after the superclass has read its part. The no-argument constructor is
 * there so fromBytes can create an instance.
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

/**
 * Event to tell the server that an agent has logged out.
 */
@InputEvent
public class EEMAgentLogoutEvent extends EEMEvent {

	private String agentId;

	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMAgentLogoutEvent() throws SplkIllegalArgumentException {
		super();
		agentId=null;
	}

	public EEMAgentLogoutEvent(String agentId) throws SplkIllegalArgumentException {
		// Draws a fresh number from the shared synchronized counter, which starts at 1 for the
		// first event.
		super(getNextSequence());
		this.agentId = agentId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) throws SplkIllegalStateException {
		throwIfIsNotModifiable();
		this.agentId = agentId;
	}

	@Override
	protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException,
			IllegalArgumentException, SplkInvalidPacketException {
		// Must read exactly what localToBytes wrote, one string; an underflow is wrapped by
		// EEMEvent.fromBytes.
		this.agentId = BufferUtils.getInstance(character_set_name).getString(buffer);
	}

	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		return BufferUtils.getInstance(character_set_name).createByteBuffer(agentId);
	}

}
