package com.melbevik.cad_eem_connector.data;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.event.dto.IByteStreamable;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Helpers shared by the connector's data and event classes: the wire cannot carry a null string,
 * and lists travel as a count followed by their elements.
 */
public final class DataUtils {

	private DataUtils() {
	}

	public static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Reads a list written by BufferUtils (an int count, then each element).
	 *
	 * @param type the element class; it needs a public no-argument constructor
	 */
	public static <T extends IByteStreamable> Vector<T> readList(ByteBuffer buffer, String characterSetName, Class<T> type) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		int size = buffer.getInt();
		if (size < 0) {
			throw new SplkIllegalArgumentException("Invalid list size: " + size);
		}
		Vector<T> list = new Vector<T>(Math.min(size, buffer.remaining()));
		for (int count = 0; count < size; count++) {
			T element;
			try {
				element = type.newInstance();
			} catch (Exception e) {
				throw new SplkIllegalArgumentException("Internal error: Could not create " + type.getName() + ".", e);
			}
			element.fromBytes(buffer, characterSetName);
			list.add(element);
		}
		return list;
	}
}
