package com.melbevik.util.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.util.SplkLoggerSSFJ;

/**
 * Socket connection information.
 */
public class SocketConnectionInformation {
	/**
	 * Logger.
	 */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketConnectionInformation.class);

	/**
	 * Host running service.
	 */
	private String host;

	/**
	 * Port of the service.
	 */
	private int port;
	
	/** 
	 * Whether object can be modified.
	 * <p>The host and port should not be modified once set since they are 
	 * part of the hash key.
	 */
	private boolean isModifiable = true;

	/**
	 * Empty constructor.  Use setters to populate object.
	 * @see #SocketConnectionInformation(String, int)
	 */
	public SocketConnectionInformation() {
	}

	/**
	 * Constructs a connection information object.
	 * @param host host to connect to
	 * @param port port to connect to
	 * @throws SplkIllegalArgumentException parameter is null, empty, or out of range
	 */
	public SocketConnectionInformation(final String host, final int port) 
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Host <%s> port <%d>.", host, port);
			ExceptionUtils.isNullOrEmpty(host, "Host");
			// The port must lie in 1..65535. Zero and negative values are rejected here and again
			// in setPort.
			ExceptionUtils.belowMin(port, 1, "Port");
			ExceptionUtils.aboveMax(port, 65535, "Port");

			this.host = host;
			this.port = port;

			// Only this constructor freezes the object, and only after every check has passed. The
			// empty constructor leaves it modifiable until setIsNotModifiable is called. Host and
			// port feed equals and hashCode, so they must stay fixed once the object sits in a
			// collection.
			setIsNotModifiable();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Returns the host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the connection information.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("SocketConnectionInformation{");
		buffer.append("host='").append(host);
		buffer.append("',port=").append(port).append('}');
		return buffer.toString();
	}
	
	/**
	 * Whether a connection information object represents the same connection information (does <b>not</b>
	 * compare the other values)
	 * <p>
	 * @return true if the objects represent the same host and port
	 */
	public boolean equalsKeys(Object obj) {
		if (this == obj)
			return true;
		if (null == obj)
			return false;
		// This uses instanceof, so a subclass instance with the same host and port counts as a
		// match. equals requires the exact same class instead.
		if (!(obj instanceof SocketConnectionInformation))
			return false;
		final SocketConnectionInformation test = (SocketConnectionInformation) obj;
		if (port != test.port)
			return false;
		if (host != null ? !host.equals(test.host) : test.host != null)
			return false;
		return true;
	}

	/**
	 * Whether this socket connection object and another are the same (does <b>not</b>
	 * compare the other values)
	 * <p>
	 * @return true if the objects are the same
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A subclass instance never equals a base-class instance, even with the same host and
		// port.
		if (null == obj || getClass() != obj.getClass())
			return false;
		final SocketConnectionInformation test = (SocketConnectionInformation) obj;
		if (port != test.port)
			return false;
		if (host != null ? !host.equals(test.host) : test.host != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = host != null ? host.hashCode() : 0;
		// If host is null and port is 80, the result is 80. Equal host and port always give equal
		// hashes, which keeps this consistent with equals.
		result = 29 * result + port;
		return result;
	}

	/**
	 * Sets the host.
	 * @param host host to connect to
	 * @throws SplkIllegalArgumentException parameter is null or empty
	 */
	protected void setHost(final String host)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Host <%s>.", host);
			ExceptionUtils.isNullOrEmpty(host, "Host");
			this.host = host;
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Sets the port.
	 * @param port port to connect to
	 * @throws SplkIllegalArgumentException port is out of range
	 */
	protected void setPort(int port) 
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Port <%d>.", port);
			ExceptionUtils.belowMin(port, 1, "Port");
			ExceptionUtils.aboveMax(port, 65535, "Port");
			this.port = port;
		} finally {
			log.callEnd();
		}		
	}
	
	/**
	 * Sets the connection information object to not modifiable.
	 */
	protected void setIsNotModifiable() {
		isModifiable = false;
	}
	
	/**
	 * Checks whether the connection information object can be modified.
	 * @throws SplkIllegalStateException object cannot be modified
	 */
	protected void checkIfIsModifiable()
	throws SplkIllegalStateException {
		if (!isModifiable) {
			SplkIllegalStateException e = new SplkIllegalStateException("Internal error: Object cannot be modified.");
			throw e;
		}
	}
}
