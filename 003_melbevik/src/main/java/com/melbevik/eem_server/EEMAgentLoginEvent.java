/*
 * Input event that carries an agent id and a set of CSQ ids. EEMEvent drives serialization:
 * toBytesList appends the buffer from localToBytes, and fromBytes calls localFromBytes after the
 * superclass fields are read. Setters run the inherited modifiable check before they assign a
 * value.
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
import java.util.Set;
import java.util.TreeSet;

/**
 * Event to tell the server that an agent has logged in to a set of CSQs.
 */
@InputEvent
public class EEMAgentLoginEvent extends EEMEvent {

	private String agentId;
	private Set<String> csqSet;

	/**
	 * Zero argument constructor. DO NOT USE.
	 * @throws SplkIllegalArgumentException
	 */
	public EEMAgentLoginEvent() throws SplkIllegalArgumentException {
		super();
		agentId = null;
		csqSet = null;
	}
	
	public EEMAgentLoginEvent(String agentId, Set<String> csqSet) throws SplkIllegalArgumentException {
		super(getNextSequence());
		this.agentId = agentId;
		// The caller's set is stored by reference and is not copied, so later changes to it show
		// up in this event and in its serialized form.
		this.csqSet = csqSet;
	}

	public String getAgentId() {
		return agentId;
	}
	
	public Set<String> getCsqSet() {
		return csqSet;
	}


	public void setAgentId(String agentId) throws SplkIllegalStateException {
		throwIfIsNotModifiable();
		this.agentId = agentId;
	}

	public void setCsqSet(Set<String> csqSet) throws SplkIllegalStateException {
		throwIfIsNotModifiable();
		this.csqSet = csqSet;
	}
	
	@Override
	protected void localFromBytes(ByteBuffer buffer, String character_set_name) throws BufferUnderflowException,
			IllegalArgumentException, SplkInvalidPacketException {
		this.agentId = BufferUtils.getInstance(character_set_name).getString(buffer);
		
		csqSet = new TreeSet<String>();
		
		// Reads the count, then that many strings. A count of zero or less gives an empty set,
		// duplicates collapse, and the TreeSet sorts the ids, so "q2","q1" becomes {q1, q2}.
		int setSize = buffer.getInt();
		
		for (int count = 0; count < setSize; count++) {
			String csqId = BufferUtils.getInstance(character_set_name).getString(buffer);
			csqSet.add(csqId);
		}
	}

	@Override
	protected ByteBuffer localToBytes(String character_set_name) throws SplkIllegalStateException,
			SplkIllegalArgumentException {
		// The output must follow the layout the reader expects: the agent id, then an int count,
		// then that many strings.
		return BufferUtils.getInstance(character_set_name).createByteBuffer(agentId, csqSet);
	}

}
