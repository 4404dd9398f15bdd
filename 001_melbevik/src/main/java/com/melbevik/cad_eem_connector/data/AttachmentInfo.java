/*
 * Holds one name-value pair for the byte stream. The value constructor turns nulls into empty
 * strings and freezes the object; the empty constructor followed by fromBytes reads the two
 * strings back in the same order toBytesList writes them.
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
 * One attachment setting the agent desktop sends (a name and its value). The client receives the
 * list but keeps none of it. Wire order: name, value.
 */
public class AttachmentInfo extends AbstractByteStreamable {
	private String name;
	private String value;

	/**
	 * Constructor used before fromBytes.
	 */
	public AttachmentInfo() {
	}

	public AttachmentInfo(String name, String value) {
		this.name = DataUtils.notNull(name);
		this.value = DataUtils.notNull(value);
		setIsNotModifiable();
	}

	@Override
	public String toString() {
		// Prints as name=value; for example, name "a" with value "b" gives a=b.
		return name + "=" + value;
	}

	@Override
	public List<ByteBuffer> toBytesList(String characterSetName) throws SplkIllegalStateException {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		list.add(BufferUtils.getInstance(characterSetName).createByteBufferNoEx(name, value));
		return list;
	}

	public void fromBytes(ByteBuffer buffer, String characterSetName) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			BufferUtils utils = BufferUtils.getInstance(characterSetName);
			name = utils.getString(buffer);
			value = utils.getString(buffer);
		} catch (BufferUnderflowException exception) {
			// A buffer that ends too early becomes SplkIllegalArgumentException, and the object is
			// left unfrozen.
			throw new SplkIllegalArgumentException("Internal error: Could not populate AttachmentInfo object from data.", exception);
		}
		setIsNotModifiable();
	}
}
