/*
 * Carries the agent's identity and queue list over the socket. An instance is either built whole
 * by the value constructor or created empty and filled by fromBytes from a received buffer. Both
 * paths end with setIsNotModifiable, so an instance is complete before it is frozen. toBytesList
 * and fromBytes must keep the same field order, because the reader takes each value by position.
 */
package com.melbevik.cad_eem_connector.data;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The logged-in agent: id, name, extension, whether a supervisor reviews the agent's replies, and
 * the queues the agent serves.
 * Wire order: id, name, extension, reviewed, then the CSQ list (count and entries).
 */
public class AgentInfo extends AbstractByteStreamable {
	private String agentID;
	private String agentName;
	private String agentExt;
	private boolean isReviewed;
	/**
	 * The constructor copies the caller's list into a new Vector, so later changes to that list do
	 * not reach this object; a null list becomes an empty one.
	 */
	private Vector<CSQInfo> csqList;

	/**
	 * Constructor used before fromBytes.
	 */
	public AgentInfo() {
	}

	public AgentInfo(String agentID, String agentName, String agentExt, boolean isReviewed, List<CSQInfo> csqList) {
		// Null strings become "" here, so toBytesList never has a null to write.
		this.agentID = DataUtils.notNull(agentID);
		this.agentName = DataUtils.notNull(agentName);
		this.agentExt = DataUtils.notNull(agentExt);
		this.isReviewed = isReviewed;
		this.csqList = csqList == null ? new Vector<CSQInfo>() : new Vector<CSQInfo>(csqList);
		setIsNotModifiable();
	}

	public String getAgentID() {
		return agentID;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getAgentExt() {
		return agentExt;
	}

	public boolean getIsReviewed() {
		return isReviewed;
	}

	public Vector<CSQInfo> getCSQList() {
		return csqList;
	}

	@Override
	public List<ByteBuffer> toBytesList(String characterSetName) throws SplkIllegalStateException {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		list.add(BufferUtils.getInstance(characterSetName).createByteBufferNoEx(agentID, agentName, agentExt, isReviewed, csqList));
		return list;
	}

	public void fromBytes(ByteBuffer buffer, String characterSetName) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			BufferUtils utils = BufferUtils.getInstance(characterSetName);
			agentID = utils.getString(buffer);
			agentName = utils.getString(buffer);
			agentExt = utils.getString(buffer);
			// The boolean travels as one byte, at the position where the writer put it.
			isReviewed = BufferUtils.byteToBoolean(buffer.get());
			// A negative count makes readList throw SplkIllegalArgumentException, which passes
			// through here unwrapped; each element is read by CSQInfo.fromBytes.
			csqList = DataUtils.readList(buffer, characterSetName, CSQInfo.class);
		} catch (BufferUnderflowException exception) {
			// Running out of bytes partway through becomes SplkIllegalArgumentException; the
			// fields read so far stay set and setIsNotModifiable is skipped.
			throw new SplkIllegalArgumentException("Internal error: Could not populate AgentInfo object from data.", exception);
		}
		setIsNotModifiable();
	}
}
