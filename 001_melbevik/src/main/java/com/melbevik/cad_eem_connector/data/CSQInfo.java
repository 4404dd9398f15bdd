/*
 * Describes one queue as twelve fields, eight strings and four flags, that travel between the
 * desktop and the client. It is either built whole by the constructor, which turns null strings
 * into empty ones, or created empty and filled by fromBytes; both routes end with
 * setIsNotModifiable. Each value is read back by position, with no tags, so toBytesList and
 * fromBytes must list the fields in exactly the same order. AgentInfo reads a list of these
 * through DataUtils.readList, which calls the no-argument constructor for each element.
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

/**
 * A contact service queue as the agent's client sees it: its addresses, review settings, forward
 * settings and which composing features the agent may use on its mail.
 * Wire order: the eight strings as in the constructor, then the four booleans.
 */
public class CSQInfo extends AbstractByteStreamable {
	private String csqID;
	private String csqName;
	private String csqEmail;
	private String csqBCCEmail;
	private String csqReviewType;
	private String csqForwardCSQ;
	private String csqForwardEmailFromAddress;
	private String csqForwardEmailTemplate;
	private boolean csqAllowForward;
	private boolean csqAllowCC;
	private boolean csqAllowBCC;
	private boolean csqAllowAttachments;

	/**
	 * Constructor used before fromBytes.
	 */
	public CSQInfo() {
	}

	public CSQInfo(String csqID, String csqName, String csqEmail, String csqBCCEmail, String csqReviewType, String csqForwardCSQ,
			String csqForwardEmailFromAddress, String csqForwardEmailTemplate, boolean csqAllowForward, boolean csqAllowCC,
			boolean csqAllowBCC, boolean csqAllowAttachments) {
		// After this step every string field is non-null; for example, a queue with no BCC address
		// passed as null is written as an empty string.
		this.csqID = DataUtils.notNull(csqID);
		this.csqName = DataUtils.notNull(csqName);
		this.csqEmail = DataUtils.notNull(csqEmail);
		this.csqBCCEmail = DataUtils.notNull(csqBCCEmail);
		this.csqReviewType = DataUtils.notNull(csqReviewType);
		this.csqForwardCSQ = DataUtils.notNull(csqForwardCSQ);
		this.csqForwardEmailFromAddress = DataUtils.notNull(csqForwardEmailFromAddress);
		this.csqForwardEmailTemplate = DataUtils.notNull(csqForwardEmailTemplate);
		// The flags are stored as given, and nothing ties them to the string fields; for example,
		// csqAllowForward can be true while csqForwardCSQ is empty.
		this.csqAllowForward = csqAllowForward;
		this.csqAllowCC = csqAllowCC;
		this.csqAllowBCC = csqAllowBCC;
		this.csqAllowAttachments = csqAllowAttachments;
		setIsNotModifiable();
	}

	public String getCSQID() {
		return csqID;
	}

	public String getCSQName() {
		return csqName;
	}

	public String getCSQEmail() {
		return csqEmail;
	}

	public String getCSQBCCEmail() {
		return csqBCCEmail;
	}

	public String getCSQReviewType() {
		return csqReviewType;
	}

	public String getCSQForwardCSQ() {
		return csqForwardCSQ;
	}

	public String getCSQForwardEmailFromAddress() {
		return csqForwardEmailFromAddress;
	}

	public String getCSQForwardEmailTemplate() {
		return csqForwardEmailTemplate;
	}

	public boolean getCSQAllowForward() {
		return csqAllowForward;
	}

	public boolean getCSQAllowCC() {
		return csqAllowCC;
	}

	public boolean getCSQAllowBCC() {
		return csqAllowBCC;
	}

	public boolean getCSQAllowAttachments() {
		return csqAllowAttachments;
	}

	@Override
	public List<ByteBuffer> toBytesList(String characterSetName) throws SplkIllegalStateException {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		// Arguments follow the field declaration order. A new field must be added here and at the
		// same position in fromBytes.
		list.add(BufferUtils.getInstance(characterSetName).createByteBufferNoEx(csqID, csqName, csqEmail, csqBCCEmail, csqReviewType,
				csqForwardCSQ, csqForwardEmailFromAddress, csqForwardEmailTemplate, csqAllowForward, csqAllowCC, csqAllowBCC,
				csqAllowAttachments));
		return list;
	}

	public void fromBytes(ByteBuffer buffer, String characterSetName) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			BufferUtils utils = BufferUtils.getInstance(characterSetName);
			csqID = utils.getString(buffer);
			csqName = utils.getString(buffer);
			csqEmail = utils.getString(buffer);
			csqBCCEmail = utils.getString(buffer);
			csqReviewType = utils.getString(buffer);
			csqForwardCSQ = utils.getString(buffer);
			csqForwardEmailFromAddress = utils.getString(buffer);
			csqForwardEmailTemplate = utils.getString(buffer);
			// Each flag takes one byte, converted by byteToBoolean. Reordering these reads would
			// silently swap permissions between flags.
			csqAllowForward = BufferUtils.byteToBoolean(buffer.get());
			csqAllowCC = BufferUtils.byteToBoolean(buffer.get());
			csqAllowBCC = BufferUtils.byteToBoolean(buffer.get());
			csqAllowAttachments = BufferUtils.byteToBoolean(buffer.get());
		} catch (BufferUnderflowException exception) {
			// Underflow partway through leaves the earlier fields set, the later ones at their
			// defaults and the object unfrozen; the caller gets SplkIllegalArgumentException
			// instead.
			throw new SplkIllegalArgumentException("Internal error: Could not populate CSQInfo object from data.", exception);
		}
		setIsNotModifiable();
	}
}
