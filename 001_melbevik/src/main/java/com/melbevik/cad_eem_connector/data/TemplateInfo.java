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
 * A text template the agent can insert into a reply (the forward template of a queue is one of
 * them). The text may hold the agent variables ${agentId}, ${agentName} and ${agentExt}, which
 * fillTemplateVariables replaces. Wire order: id, text, type.
 */
public class TemplateInfo extends AbstractByteStreamable {
	public static final String AGENT_ID_VARIABLE = "${agentId}";
	public static final String AGENT_NAME_VARIABLE = "${agentName}";
	public static final String AGENT_EXT_VARIABLE = "${agentExt}";

	public String templateID;
	public String templateText;
	private String templateType;

	/**
	 * Constructor used before fromBytes.
	 */
	public TemplateInfo() {
	}

	public TemplateInfo(String templateID, String templateText, String templateType) {
		this.templateID = DataUtils.notNull(templateID);
		this.templateText = DataUtils.notNull(templateText);
		this.templateType = DataUtils.notNull(templateType);
		setIsNotModifiable();
	}

	public String getTemplateID() {
		return templateID;
	}

	public String getTemplateText() {
		return templateText;
	}

	public String getTemplateType() {
		return templateType;
	}

	/**
	 * Replaces the agent variables in the template text with the given values.
	 */
	public void fillTemplateVariables(String agentID, String agentName, String agentExt) {
		templateText = templateText.replace(AGENT_ID_VARIABLE, DataUtils.notNull(agentID))
				.replace(AGENT_NAME_VARIABLE, DataUtils.notNull(agentName))
				.replace(AGENT_EXT_VARIABLE, DataUtils.notNull(agentExt));
	}

	@Override
	public List<ByteBuffer> toBytesList(String characterSetName) throws SplkIllegalStateException {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		list.add(BufferUtils.getInstance(characterSetName).createByteBufferNoEx(templateID, templateText, templateType));
		return list;
	}

	public void fromBytes(ByteBuffer buffer, String characterSetName) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			BufferUtils utils = BufferUtils.getInstance(characterSetName);
			templateID = utils.getString(buffer);
			templateText = utils.getString(buffer);
			templateType = utils.getString(buffer);
		} catch (BufferUnderflowException exception) {
			throw new SplkIllegalArgumentException("Internal error: Could not populate TemplateInfo object from data.", exception);
		}
		setIsNotModifiable();
	}
}
