/*
 * Carries the IMAP connection settings over the socket. The value constructor makes the string
 * fields non-null, while fromBytes fills them straight from the buffer. The port is written and
 * read as a four-byte int between the hostname and the user name, so the string, int, string,
 * string order must match on both sides.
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
 * The IMAP store the agent's client reads: host, port and the user name and password as the agent
 * desktop sends them, encrypted (the client decrypts them with its cipher key).
 * Wire order: hostname, port, username, password.
 */
public class MailstoreInfo extends AbstractByteStreamable {
	private String imapHostname;
	/**
	 * No range check: any int, including zero or a negative number, is stored and sent as it is.
	 */
	private int imapPort;
	private String imapUsername;
	private String imapPassword;

	/**
	 * Constructor used before fromBytes.
	 */
	public MailstoreInfo() {
	}

	public MailstoreInfo(String imapHostname, int imapPort, String imapUsername, String imapPassword) {
		this.imapHostname = DataUtils.notNull(imapHostname);
		this.imapPort = imapPort;
		this.imapUsername = DataUtils.notNull(imapUsername);
		this.imapPassword = DataUtils.notNull(imapPassword);
		setIsNotModifiable();
	}

	public String getIMAPHostname() {
		return imapHostname;
	}

	public int getIMAPPort() {
		return imapPort;
	}

	public String getIMAPUsername() {
		return imapUsername;
	}

	/**
	 * Returned as stored; this class neither encrypts nor decrypts the value.
	 */
	public String getIMAPPassword() {
		return imapPassword;
	}

	@Override
	public List<ByteBuffer> toBytesList(String characterSetName) throws SplkIllegalStateException {
		List<ByteBuffer> list = new ArrayList<ByteBuffer>();
		list.add(BufferUtils.getInstance(characterSetName).createByteBufferNoEx(imapHostname, imapPort, imapUsername, imapPassword));
		return list;
	}

	public void fromBytes(ByteBuffer buffer, String characterSetName) throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			BufferUtils utils = BufferUtils.getInstance(characterSetName);
			imapHostname = utils.getString(buffer);
			// getInt reads four bytes in the buffer's byte order, which is big-endian unless the
			// order was changed on the buffer.
			imapPort = buffer.getInt();
			imapUsername = utils.getString(buffer);
			imapPassword = utils.getString(buffer);
		} catch (BufferUnderflowException exception) {
			throw new SplkIllegalArgumentException("Internal error: Could not populate MailstoreInfo object from data.", exception);
		}
		setIsNotModifiable();
	}
}
