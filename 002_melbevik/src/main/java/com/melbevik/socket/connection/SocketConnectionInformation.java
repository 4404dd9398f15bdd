package com.melbevik.socket.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.socket.event.dto.AbstractByteStreamable;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Socket connection information.
 *
 */
public class SocketConnectionInformation extends AbstractByteStreamable {
	/** Class logger. */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketConnectionInformation.class);


    /** Host name or IP address of another endpoint. */
	private String host;

    /** Network port of server on an endpoint to which to connect. */
	private int port;

    /**
     * Constructor.
     *
     */
    public SocketConnectionInformation() {
    }

	/**
	 * Constructor (make object not modifiable).
	 *
	 * @param host				Host name of int address of another endpoint.
	 * @param port				Port of server on an endpoint to which to connect.
     * @throws SplkIllegalArgumentException if host is null or empty or port is outside of 1-65535 range
     */
    public SocketConnectionInformation(final String host,
									   final int port)
	  throws SplkIllegalArgumentException {
        try {
			log.callBegin("Host <%s> port <%d>.", host, port);

			ExceptionUtils.isNullOrEmpty(host, "Host");
			ExceptionUtils.outsideRange(port, 1, 65535, "Port");

			this.host = host;
            this.port = port;

            // Objects built here are locked at once, so setHost, setPort and fromBytes on them
            // throw SplkIllegalStateException.
            setIsNotModifiable();
		}
		finally {
            log.callEnd();
        }
    }

	/**
	 * Gets the host name.
	 *
	 * @return 					Host name.
	 */
	public String getHost() {
		return host;
    }

	/**
	 * Gets the port.
	 *
	 * @return					Port.
	 */
	public int getPort() {
        return port;
    }

    @Override
    public String toString() {
		StringBuilder buffer = new StringBuilder("SocketConnectionInformation{");

		buffer.append("host='").append(host);
		buffer.append("',port=").append(port);

		buffer.append('}');

		return buffer.toString();
    }

	@Override
	public List<ByteBuffer> toBytesList(final String characterSet)
	  throws SplkIllegalStateException {
		try {
			log.callBegin("Begin. Name <%s>.", characterSet);

			// test for illegal state
			throwIfIsNotInitialized();

			// place members in order in byte buffer list
			List<ByteBuffer> bytesList = new ArrayList<ByteBuffer>();
			// Host is written first, then port. fromBytes reads them in this same order, so the
			// two methods must change together.
			bytesList.add(BufferUtils.getInstance(characterSet).createByteBufferNoEx(host, port));
			return bytesList;
		}
		finally {
			log.callEnd();
		}
	}

	@Override
    public void fromBytes(final java.nio.ByteBuffer buffer,
						  final String characterSet)
	  throws SplkIllegalArgumentException, SplkIllegalStateException, SplkInvalidPacketException {
		try {
			log.callBegin("Begin. Name <%s>.", characterSet);

			// test for illegal state
			throwIfIsNotModifiable();

			// read values from byte buffer
            try {
				host = BufferUtils.getInstance(characterSet).getString(buffer);
				// The port is read as a 4-byte int right after the host string.
				port = buffer.getInt();

             	log.trace("Host <%s> port <%d>.", host, port);

			} catch (final IllegalArgumentException nestedException) {
                // On failure the object stays modifiable, but host may already have been
                // overwritten if the port read is what failed.
                final SplkIllegalArgumentException e = new SplkIllegalArgumentException(
									String.format("Internal error: Could not populate %s object from data.",
                                                  getClass().getName()), nestedException);
				log.SSFJ2006(getClass().getName());
                throw e;
            } catch (final BufferUnderflowException nestedException) {
                final SplkIllegalArgumentException e = new SplkIllegalArgumentException(
									String.format("Internal error: Could not populate %s object from data.",
                                                  getClass().getName()), nestedException);
				log.SSFJ2006(getClass().getName());
                throw e;
            }

			// indicate object is full of data
			setIsNotModifiable();
		}
		finally {
			log.callEnd();
		}
	}

	@Override
    public int getSize(final String characterSet)
	  throws SplkIllegalStateException {
		// test for illegal state
		throwIfIsNotInitialized();

		try {
			return BufferUtils.getInstance(characterSet).getTotalSize(host, port);
		} catch (SplkIllegalArgumentException e) {
			// size cannot be determined here; report zero
			log.debug("Caught <%s> which should not happen.", e);
			// Returns 0 when the size cannot be worked out, so callers cannot tell this apart from
			// a real size.
			return 0;
		}
	}

	/**
     * Only compare the fields that represent the key (host and port);
     * unlike equals(), instances of subclasses are accepted.
     *
	 * @param o                 Other object for comparison.
     * @return                  Result of {@code true} if objects are the same; else {@code false}.
     */
    public boolean equalsKeys(final Object o)
	{
		if (this == o)
			return true;
		// instanceof accepts subclasses, unlike equals, which needs the exact same class.
		if ((null == o) || !(o instanceof SocketConnectionInformation))
			return false;

		SocketConnectionInformation test = (SocketConnectionInformation) o;

		if (port != test.port)
			return false;

		if (host != null ? !host.equals(test.host) : test.host != null)
			return false;

		return true;
	}

	@Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        // Exact class match keeps equals symmetric between this class and its subclasses.
        if (null == o || getClass() != o.getClass())
            return false;

        SocketConnectionInformation test = (SocketConnectionInformation) o;

        if (port != test.port)
            return false;

        if (host != null ? !host.equals(test.host) : test.host != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = host != null ? host.hashCode() : 0;
        // Uses the same fields as equals. For example, a null host with port 80 hashes to 80.
        result = 29 * result + port;
        return result;
    }

    /**
	 * Sets the host.
	 *
	 * @param host				Host name of int address of another endpoint.
     * @throws SplkIllegalArgumentException if host is null or empty
     * @throws SplkIllegalStateException if isModifiable is {@code false}
     */
    protected void setHost(final String host)
	  throws SplkIllegalArgumentException, SplkIllegalStateException {
        try {
			log.callBegin("Host <%s>.", host);

			ExceptionUtils.isNullOrEmpty(host, "Host");

			// The argument is checked before the lock, so a bad host is reported as an illegal
			// argument even on a locked object.
			throwIfIsNotModifiable();

			this.host = host;
		}
		finally {
            log.callEnd();
        }
    }

    /**
	 * Sets the port.
	 *
	 * @param port				Port of server on an endpoint to which to connect.
     * @throws SplkIllegalArgumentException if port is outside of 1-65535 range
     * @throws SplkIllegalStateException if isModifiable is {@code false}
     */
    protected void setPort(final int port)
	  throws SplkIllegalArgumentException, SplkIllegalStateException {
        try {
			log.callBegin("Port <%d>.", port);

			ExceptionUtils.outsideRange(port, 1, 65535, "Port");

			// As in setHost, the port range is checked before modifiability.
			throwIfIsNotModifiable();

			this.port = port;
		}
		finally {
            log.callEnd();
        }
    }
}
