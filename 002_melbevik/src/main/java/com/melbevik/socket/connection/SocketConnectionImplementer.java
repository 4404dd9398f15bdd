package com.melbevik.socket.connection;

import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.InetAddressFamily;
import com.melbevik.socket.InetAddressUtils;
import com.melbevik.util.CollectionUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.connection.SplkConnectException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Socket implementation of a connectable connection.
 *
 */
public class SocketConnectionImplementer implements IConnectionImplementer {
    /** Default connection timeout in milliseconds (0 = indefinitely). */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 0;

    /** Default keep-alive (system specific behavior). */
    public static final boolean DEFAULT_KEEP_ALIVE = true;

    /** Default reuse address (system specific behavior). */
    public static final boolean DEFAULT_REUSE_ADDRESS = true;

    /** Default lingr time in milliseconds (negative value is off). */
    public static final int DEFAULT_LINGER_TIME = -1;

    /** Default socket timeout in milliseconds. */
    public static final int DEFAULT_SOCKET_TIMEOUT = 0;

    /** Default traffic class (negative value is default, positive value to set up a high priority connection. */
    public static final int DEFAULT_TRAFFIC_CLASS = -1;

    /** Default receive buffer size in bytes. */
    public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 8192;

    /** Default send buffer size in bytes. */
    public static final int DEFAULT_SEND_BUFFER_SIZE = 8192;

    /** Amount of time to poll for data in milliseconds. */
    public static final int READ_POLL_TIME = 50;

	/** Class logger. */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketConnectionImplementer.class);

    /** Name of implementer used to help identify in the log. */
    private final String name;

    /** Flag to indicate whether to use socket channel for the connection. */
    private final boolean isUsingSocketChannel;

    /** Address family (see {@link InetAddressFamily}). */
	private InetAddressFamily addressFamily = InetAddressFamily.ANY;

    /** Bind point (result of {@code null} means no property is configured). */
    private InetSocketAddress bindpoint;

    /** List of service connection information representing remote endpoints to connect to. */
    private List<SocketConnectionInformation> remoteServices = new ArrayList<SocketConnectionInformation>();

	/** Connect timeout in milliseconds. */
    private int connectTimeout = DEFAULT_CONNECTION_TIMEOUT;

    /** Keep alive behavior. */
    private boolean isKeepAlive = DEFAULT_KEEP_ALIVE;

    /** Reuse address behavior. */
    private boolean isReuseAddress = DEFAULT_REUSE_ADDRESS;

    /** Linger time in milliseconds ({@code <0} means linger is off). */
    private int lingerTime = DEFAULT_LINGER_TIME;

    /** Socket timeout in milliseconds. */
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    /** Traffic class to use for the connection. */
    private int trafficClass = DEFAULT_TRAFFIC_CLASS;

    /** Receive buffer size in bytes. */
    private int receiveBufferSize = DEFAULT_RECEIVE_BUFFER_SIZE;

    /** Send buffer size in bytes. */
    private int sendBufferSize = DEFAULT_SEND_BUFFER_SIZE;

	/** Current socket (NB: Will be set by establishConnection()). */
	private Socket currentSocket;

    /** Current service (NB: Will be set by useServiceConnectionInfo()). */
	protected SocketConnectionInformation currentService;


	/**
	 *  Constructor.
	 *
	 * @param name						Name of the connection implementer.  NB: Used for logging purposes.
     *
     * @throws SplkIllegalArgumentException if name is invalid
     */
    public SocketConnectionImplementer(final String name) throws SplkIllegalArgumentException {
        // Uses a plain Socket rather than a socket channel.
        this(name, false);
    }

	/**
	 *  Constructor.
	 *
	 * @param name						Name of the connection implementer.  NB: Used for logging purposes.
	 * @param isUsingSocketChannel		Determines whether to use a socket channel as the essential connection mechanism.
     *
     * @throws SplkIllegalArgumentException if name is invalid
     */
    public SocketConnectionImplementer(final String name,
									   final boolean isUsingSocketChannel) throws SplkIllegalArgumentException {
        try {
			log.callBegin("Begin. Name <%s> Using socket channel <%b>.", name, isUsingSocketChannel);

			// Set the name of the implementer for logging purposes
			ExceptionUtils.isNullOrEmpty(name, "Connection implementer name");
			// The name is checked as non-null and non-empty before the final field is set; it is
			// fixed for the object's life and appears in error messages.
			this.name = name;

			// Set whether to use socket channel
			this.isUsingSocketChannel = isUsingSocketChannel;
		}
		finally {
            log.callEnd();
        }
    }

    /**
     * Gets the name of the connection implementer.
     *
     * @return                  Name of implementer.
     */
    public String getName() {
		return name;
	}

    /**
     * Determines whether implementer is set to use socket channel for the essential connection mechanism.
     *
     * @return                  Result of {@code true} indicates implementer is configured to use socket channel.
     */
    public boolean isUsingSocketChannel() {
		return isUsingSocketChannel;
	}

    /**
     * @return                  Address family.
     * @see                     #setAddressFamily(InetAddressFamily)
     */
    synchronized public InetAddressFamily getAddressFamily() {
		return addressFamily;
	}

    /**
     * @return                  Local address (NB: If current socket is not available it will use bindpoint if set).
     * @see                     #setBindPoint(InetSocketAddress)
     */
    synchronized public InetAddress getLocalAddress() {
		// A live socket wins over the configured bind point; the result is null when neither
		// exists.
		if (null != currentSocket) {
			return currentSocket.getLocalAddress();
		}
		else if (null != bindpoint) {
			return bindpoint.getAddress();
		}
		return null;
	}

	/**
	 * @return                  Local port
	 *                          (NB: If current socket is not available it will use bindpoint if set or will return -1).
	 * @see                     #setBindPoint(InetSocketAddress)
	 */
	synchronized public int getLocalPort() {
		if (null != currentSocket) {
			return currentSocket.getLocalPort();
		}
		else if (null != bindpoint) {
			return bindpoint.getPort();
		}
		// -1 separates "no local port known" from a real port.
		return -1;
    }

    /**
     * @return                  Get list of socket connection information to connect to.
     * @see                     #setRemoteServices(List)
     */
    synchronized public List<SocketConnectionInformation> getRemoteServices() {
		// Returns a copy so callers cannot change the configured list; the entries themselves are
		// shared.
		return new ArrayList<SocketConnectionInformation>(remoteServices);
	}

	/**
	 * @return                  Get connect timeout in milliseconds.
	 * @see                     #setConnectTimeout(int)
	 */
	synchronized public int getConnectTimeout() {
		return connectTimeout;
	}

    /**
     * @return                  Get keep alive flag.
     * @see                     #setKeepAlive(boolean)
     */
    synchronized public boolean getKeepAlive() {
		return isKeepAlive;
	}

    /**
     * @return Reuse address flag.
     * @see                     #setReuseAddress(boolean)
     */
    synchronized public boolean getReuseAddress() {
		return isReuseAddress;
	}

    /**
     * @return                  Linger time (negative value means linger is off).
     * @see                     #setLingerTime(boolean, int)
     */
    synchronized public int getLingerTime() {
		return lingerTime;
	}

	/**
	 * @return                  Socket timeout in milliseconds.
	 * @see                     #setSocketTimeout(int)
	 */
	synchronized public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * @return                  Traffic class.
	 * @see                     #setTrafficClass(int)
	 */
	synchronized public int getTrafficClass() {
		return trafficClass;
	}

    /**
     * @return                  Get receive buffer size in bytes.
     * @see                     #setReceiveBufferSize(int)
     */
    synchronized public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

    /**
     * @return                  Send buffer size in bytes.
     * @see                     #setSendBufferSize(int)
     */
    synchronized public int getSendBufferSize() {
		return sendBufferSize;
	}

    /**
     * Gets the current connection information.
     *
     * @return                  Result will be {@code null} if socket is not connected.
     */
    synchronized public SocketConnectionInformation getSocketConnectionInformation()  {
        // currentService stays set after a disconnect, so the socket decides whether there is a
        // current connection.
        return (null != currentSocket) ? currentService : null;
    }

    /**
     * Gets the current endpoint.
     *
     * @return                  Socket address where client is connected (i.e. remote socket address).
     *                          Result will be {@code null} if socket is not connected.
     */
    synchronized public InetSocketAddress getInetSocketAddress() {
        if (null != currentSocket) {
            SocketAddress address = currentSocket.getRemoteSocketAddress();
            // getRemoteSocketAddress returns null while the socket is unconnected.
            if (null != address && address instanceof InetSocketAddress) {
                return (InetSocketAddress) address;
            }
        }
        return null;
    }

    /**
     * Gets the host name to which session is connected.
     *
     * @return                  Host name (or {@code ""} if current socket is {@code null}).
     */
    synchronized public String getHostName() {
        // Returns an empty string rather than null when there is no socket.
        return (null != currentSocket) ? currentSocket.getInetAddress().getHostName() : "";
    }

    /**
     * Gets the InetAddress to which the socket is connected.
     *
     * @return                  The remote IP address (or {@code null} if socket is closed or not yet bound).
     */
    synchronized public InetAddress getInetAddress() {
        return (null != currentSocket) ? currentSocket.getInetAddress() : null;
    }

    /**
     * Gets the port to which the socket is connected.
     *
     * @return                  The remote port number (or {@code 0} is socket is not connected).
     */
    synchronized public int getPort() {
        // Returns 0 here when unconnected, unlike getLocalPort, which returns -1.
        return (null != currentSocket) ? currentSocket.getPort() : 0;
    }

    /**
     * Sets the address family.
     *
     * @param addressFamily     Address family to use for connection.
     * @throws SplkIllegalArgumentException if addressFamily is null
     * @see                     #getAddressFamily()
     */
    synchronized public void setAddressFamily(final InetAddressFamily addressFamily)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Address family <%s>.", addressFamily);

			// Null is rejected; ANY is the starting value.
			ExceptionUtils.isNull(addressFamily, "Address family");

			this.addressFamily = addressFamily;
		}
		finally {
	        log.callEnd();
	    }
	}

	/**
	 * Sets the local port information to use for a socket connection attempt.
	 *
	 * @param bindpoint         Bind point information to use.
     * @throws SplkIllegalArgumentException if bind point is unresolved
     * @see                     #getLocalAddress()
	 */
    synchronized public void setBindPoint(final InetSocketAddress bindpoint)
      throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Bind point <%s>.", bindpoint);

			// verify there is not an unresolved bind point
			if (null != bindpoint && bindpoint.isUnresolved()) {
				// An unresolved address has no InetAddress to bind to, so it is refused now rather
				// than at connect time. A null bind point is allowed and clears the setting.
				SplkIllegalArgumentException exception = new SplkIllegalArgumentException(
						String.format("Bind point %s is unresolved.", bindpoint));
				exception.logDebug();
				throw exception;
			}
			this.bindpoint = bindpoint;
		}
		finally {
	        log.callEnd();
	    }
	}

	/**
	 * Sets the list of socket connection information to connect to.
	 *
	 * @param remoteServices    List of services as remote endpoints.
	 * @throws SplkIllegalArgumentException if list item is not set with host or port
	 * @see                     #getRemoteServices()
	 */
    synchronized public void setRemoteServices(final List<SocketConnectionInformation> remoteServices)
      throws SplkIllegalArgumentException {
		try {
			// The size is logged null-safely because validation only runs after this line.
			log.callBegin("Begin. <%d> remote services.", (null != remoteServices) ? remoteServices.size() : 0);

			// validate input
			ExceptionUtils.isNull(remoteServices, "Remote services");
			// Every entry is checked before the field is replaced, so a rejected list leaves the
			// previous one in place. An empty list is accepted.
			throwIfInvalid(remoteServices);

			// The list is copied so later changes to the caller's list do not reach this object.
			this.remoteServices = new ArrayList<SocketConnectionInformation>(remoteServices);
		}
		finally {
	        log.callEnd();
	    }
	}

	/**
	 * Sets the connect timeout in milliseconds.
	 *
	 * @param connectTimeout    Connect timeout in milliseconds ({@code 0} means indefinitely).
     * @throws SplkIllegalArgumentException if connectTimeout is negative
     * @see                     #getConnectTimeout()
	 */
	synchronized public void setConnectTimeout(final int connectTimeout)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Connect timeout <%d>.", connectTimeout);

			// 0 is allowed and means wait indefinitely.
			ExceptionUtils.belowMin(connectTimeout, 0, "Connect timeout");

			this.connectTimeout = connectTimeout;
		}
		finally {
	        log.callEnd();
	    }
	}

	/**
	 * Sets the keep alive flag.
	 *
	 * @param isKeepAlive       Flag to use {@code true} is on {@code false} is off
	 *                          (i.e. system control behavior).
	 * @see                     #getKeepAlive()
	 */
	synchronized public void setKeepAlive(final boolean isKeepAlive) {
		try {
			log.callBegin("Begin. Keep alive <%b>.", isKeepAlive);
			this.isKeepAlive = isKeepAlive;
		}
		finally {
			log.callEnd();
		}
	}

	/**
	 * Sets the reuse address flag.
	 *
	 * @param isReuseAddress    Flag to use {@code true} is on {@code false} is off
	 *                          (i.e. system control behavior).
	 * @see                     #getReuseAddress()
	 */
	synchronized public void setReuseAddress(final boolean isReuseAddress) {
		try {
			log.callBegin("Begin. Reuse address <%b>.", isReuseAddress);
			this.isReuseAddress = isReuseAddress;
		}
		finally {
			log.callEnd();
		}
	}

	/**
	 * Sets the linger on/off state and linger time.
	 *
	 * @param isOn              Flag to turn on the linger behavior.
	 * @param lingerTime        Linger time in milliseconds (NB: Only used if isOn is {@code true}).
     * @throws SplkIllegalArgumentException if lingerTime is less than zero
     * @see                     #getLingerTime()
	 */
	synchronized public void setLingerTime(final boolean isOn,
										   final int lingerTime)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Linger on <%b> Linger time <%d>.", isOn, lingerTime);

			// This check runs even when isOn is false, so setLingerTime(false, -5) still throws.
			ExceptionUtils.belowMin(lingerTime, 0, "Linger time");

			// Off is stored as -1: setLingerTime(false, 30) stores -1, while setLingerTime(true,
			// 0) stores 0, meaning linger on with zero time.
			this.lingerTime = isOn ? lingerTime : -1;
		}
		finally {
	        log.callEnd();
	    }
	}

	/**
	 * Sets the socket timeout in milliseconds.
	 *
	 * @param socketTimeout     Socket timeout in milliseconds ({@code 0} means indefinitely).
     * @throws SplkIllegalArgumentException if socketTimeout is less than zero
     * @see                     #getSocketTimeout()
	 */
	synchronized public void setSocketTimeout(final int socketTimeout)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Socket timeout <%d>.", socketTimeout);

			// 0 lets reads block indefinitely.
			ExceptionUtils.belowMin(socketTimeout, 0, "Socket timeout");

			this.socketTimeout = socketTimeout;
		}
		finally {
			log.callEnd();
		}
	}

	/**
	 * Sets the traffic class.
	 *
	 * @param trafficClass      Traffic class between {@code 0x00} and {@code 0xFF} inclusive
     *                          (NB: {@code 0} leaves the system default).
     * @throws SplkIllegalArgumentException if trafficClass is outside 0x00-0xFF range
     * @see                     #getTrafficClass()
	 */
	synchronized public void setTrafficClass(final int trafficClass)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Traffic class <%d>.", trafficClass);

			// verify parameter is within bounds
			ExceptionUtils.outsideRange(trafficClass, 0, 255, "Traffic class");

			// 0 passes the range check but behaves like the default, because setupSocket applies
			// only positive values.
			this.trafficClass = trafficClass;
		}
		finally {
			log.callEnd();
		}
	}

	/**
	 * Sets the receive buffer size in bytes.
	 *
	 * @param size              Receive buffer size in bytes.
     * @throws SplkIllegalArgumentException if size is less than one
     * @see                     #getReceiveBufferSize()
	 */
	synchronized public void setReceiveBufferSize(final int size)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Receive buffer size <%d>.", size);

			// The value is passed to the socket as a size hint when the connection is made; the
			// system may adjust it.
			ExceptionUtils.belowMin(size, 1, "Receive buffer size");

			receiveBufferSize = size;
		}
		finally {
            log.callEnd();
        }
	}

	/**
	 * Sets the send buffer size in bytes.
	 *
	 * @param size              Send buffer size in bytes.
     * @throws SplkIllegalArgumentException if size is less than one
     * @see                     #getSendBufferSize()
	 */
	synchronized public void setSendBufferSize(final int size)
	  throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Send buffer size <%d>.", size);

			ExceptionUtils.belowMin(size, 1, "Send buffer size");

			sendBufferSize = size;
		}
		finally {
            log.callEnd();
		}
	}

	/**
	 * Output useful information about the class.
	 *
	 */
	@Override
	synchronized public String toString() {
		StringBuilder buffer = new StringBuilder("SocketConnectionImplementer{");

		buffer.append("name='").append(name).append("'");
		buffer.append(",isUsingSocketChannel=").append(isUsingSocketChannel);

		buffer.append(",addressFamily=").append(addressFamily);
		buffer.append(",bindpoint=").append(bindpoint);
		buffer.append(",").append(CollectionUtils.toString(remoteServices, "remoteServices"));

		buffer.append(",connectTimeout=").append(connectTimeout);
		buffer.append(",isKeepAlive=").append(isKeepAlive);
		buffer.append(",isReuseAddress=").append(isReuseAddress);
		buffer.append(",lingerTime=").append(lingerTime);
		buffer.append(",socketTimeout=").append(socketTimeout);
		buffer.append(",trafficClass=").append(trafficClass);
		buffer.append(",receiveBufferSize=").append(receiveBufferSize);
		buffer.append(",sendBufferSize=").append(sendBufferSize);

		buffer.append(",currentSocket=").append(currentSocket).append("}");

		return buffer.toString();
	}

    /**
     * Gets reference to the underlying connection.
     *
     * @return                  Socket connection object.
     * @see                     #getChannel()
     */
    synchronized public Socket getSocket() {
		try {
			log.callBegin();
			return currentSocket;
		}
		finally {
            log.callEnd();
        }
	}

    /**
     * Gets reference to the socket channel if using channels for the essential connections internals.
     *
     * @return                  Socket channel object
     *                          (result will be {@code null} if connection is not using channels or if connection
     *                          is invalid).
     * @see                     #getSocket()
     * @see	                    #SocketConnectionImplementer(String, boolean)
     */
    synchronized public SocketChannel getChannel() {
		try {
			log.callBegin();

			// Returns null in plain Socket mode or when there is no current socket.
			return (!isUsingSocketChannel || null == currentSocket) ? null : currentSocket.getChannel();
		}
		finally {
            log.callEnd();
        }
    }

	/**
	 * Use the specified service information from the list of services.
	 *
	 * @param index             Index of the remote service to make current.
	 * @return                  Current service's host address.
	 * @throws SplkObjectNotFoundException if index is not found
	 * @see                     com.melbevik.connection.IConnectionImplementer#useServiceConnectionInfo(int)
	 */
	@Override
	synchronized public String useServiceConnectionInfo(final int index)
	  throws SplkObjectNotFoundException {
		try {
			log.callBegin("Begin. Index <%d>.", index);

			// verify index is valid
			if (index >= remoteServices.size() || index < 0 || 0 == remoteServices.size()) {
				// A valid index runs from 0 to size-1, so an empty list always ends here.
				final SplkObjectNotFoundException e = new SplkObjectNotFoundException(
						String.format("There is no %s service for specified index <%d>.", name, index));
				e.logCall();
				throw e;
			}

			// use the information to connect to the service
			currentService = remoteServices.get(index);

			// Choosing a service does not connect; establishConnection uses the choice later.
			return currentService.getHost();
		}
		finally {
            log.callEnd();
        }
	}

	/**
	 * Establish connection with the service.
	 *
	 * @throws SplkConnectException if internal connection to the server fails.
	 * @see                     com.melbevik.connection.IConnectionImplementer#establishConnection()
	 */
	@Override
	synchronized public void establishConnection()
	  throws SplkConnectException {
		try {
			log.callBegin();

			// verify a current service is set
			throwIfHasNoCurrentServiceConnectionInfo();

			// useServiceConnectionInfo must have been called first, so that no socket is created
			// without a target.
			try {
				// establish connection
				currentSocket = createSocket(currentService.getHost(), currentService.getPort());
			}
			catch (SplkException nestedException) {
				// clear current socket
				currentSocket = null;

				// unable to connect
				final SplkConnectException e = new SplkConnectException(
						String.format("Unable to connect to host <%s> port <%d>.",
								currentService.getHost(), currentService.getPort()), nestedException);
				// The socket has been cleared above, so the getters report "not connected" after a
				// failed attempt. Host and port travel with the exception for the caller.
				e.setValue("Host", currentService.getHost());
				e.setValue("Port", Integer.toString(currentService.getPort()));
				e.logDebug();
				throw e;
			}
		}
		finally {
            log.callEnd();
        }
	}

	/**
	 * Disconnect from the service.
	 *
	 * @throws SplkConnectException if cannot close.
     * @see                     com.melbevik.connection.IConnectionImplementer#disconnectConnection()
	 */
	@Override
	synchronized public void disconnectConnection()
	  throws SplkConnectException {
		try {
			log.callBegin();

			try {
				// With no socket this does nothing, so repeated disconnects are harmless.
				if (null != currentSocket) {
					// currentService is set whenever a socket exists, because establishConnection
					// requires it.
					log.call("Disconnecting from host <%s> port <%d>.",
																		  currentService.getHost(),
																		  currentService.getPort());
					if (isUsingSocketChannel) {
						// In channel mode, closing the channel also closes its socket.
						currentSocket.getChannel().close();
					}
					else {
						currentSocket.close();
					}
					currentSocket = null;
				}
			}
			catch (IOException nestedException) {
				// close local socket object
				currentSocket = null;

				// unable to close socket connection
				final SplkConnectException e = new SplkConnectException(
						"Unable to close socket.", nestedException);
				// The socket reference was dropped even though close failed, so the object counts
				// as disconnected and a later establishConnection starts fresh.
				e.logDebug();
				throw e;
			}
		}
		finally {
            log.callEnd();
        }
	}

	@Override
    public Object internalGetConnection() {
        // Goes through the synchronized getter so the socket reference is read under the object
        // lock.
        return getSocket();
    }

	/**
	 * Verify that the service connection information in the list is valid.
	 *
	 * @param remoteServices    List of services as remote endpoints.
	 * @throws SplkIllegalArgumentException if one of the service connection information is null or network address
     *                          information is unset.
	 */
	private void throwIfInvalid(final List<SocketConnectionInformation> remoteServices)
	  throws SplkIllegalArgumentException {
		// Each entry must be non-null, have a non-empty host and a port from 1 to 65535; the first
		// failing entry throws.
		for (SocketConnectionInformation info : remoteServices) {
			ExceptionUtils.isNull(info, "One of remote service");

			ExceptionUtils.equal(info.isModifiable(), true,
					"One of the socket connection information is modifiable");
			ExceptionUtils.isNullOrEmpty(info.getHost(), "Host");
			ExceptionUtils.outsideRange(info.getPort(), 1, 65535, "Port");
		}
	}

	/**
	 * Verify current service connection information has been supplied.
	 *
	 * @throws SplkConnectException if not set
	 */
	private void throwIfHasNoCurrentServiceConnectionInfo()
	  throws SplkConnectException {
		// verify current service information is set
		if (null == currentService) {
			final SplkConnectException e = new SplkConnectException(
					"Internal error: Current service information is not set.");
            // Logged with the implementer name before throwing, since this message alone does not
            // say which connection failed.
            log.SSFJ2007(getName());
			throw e;
		}
	}

	/**
	 * Get the remote endpoint.
	 *
	 * @param host                  To be resolved to create a network address.
	 * @param port                  To be used with network address to create the endpoint.
	 * @return                      Remote endpoint.
     * @throws SplkIllegalArgumentException if host cannot be resolved
     * @throws SplkIOException if host cannot be resolved
	 */
	private SocketAddress getEndpoint(final String host,
									  final int port)
	  throws SplkIllegalArgumentException, SplkIOException {
		// set to connection selected address family
		InetAddressFamily localAddressFamily = addressFamily;

		// if bind point is set and has address then override
		if (null != bindpoint && null != bindpoint.getAddress()) {
			// The bind address decides the family, so the remote host resolves in the same family
			// as the local side. For example, an IPv4 bind point makes the host resolve as IPv4
			// even when addressFamily is ANY.
			localAddressFamily = InetAddressUtils.getAddressFamily(bindpoint.getAddress());
		}

		// The port is not checked here; entries reaching this point passed the 1-65535 check in
		// throwIfInvalid or in SocketConnectionInformation.
		return new InetSocketAddress(InetAddressUtils.getByName(host, localAddressFamily), port);
	}

	/**
	 * Initializes the object to its current settings.
	 *
	 * @param socket            Socket to set up.
	 * @throws java.io.IOException exception
	 */
	private void setupSocket(final Socket socket)
	  throws IOException {
		socket.setKeepAlive(isKeepAlive);
		// Reuse address has to be set before the bind below, because the socket API leaves its
		// effect undefined once the socket is bound.
		socket.setReuseAddress(isReuseAddress);
		// A negative lingerTime turns linger off, and 0 is passed because the time is ignored when
		// off. While on, the stored time is never negative, because setLingerTime rejects negative
		// values. The socket API takes seconds, so the milliseconds are rounded up to whole seconds.
		socket.setSoLinger(lingerTime >= 0, lingerTime < 0 ? 0 : (int) Math.ceil(lingerTime / 1000.0));
		socket.setSoTimeout(socketTimeout);
		// Only positive values are applied, so both the default -1 and a configured 0 leave the
		// platform traffic class untouched.
		if (trafficClass > 0) {
			socket.setTrafficClass(trafficClass);
		}

		// Buffer sizes are set before connecting so that the receive size can count toward the TCP
		// window agreed at connect time.
		socket.setReceiveBufferSize(receiveBufferSize);
		socket.setSendBufferSize(sendBufferSize);

		// Binds to the configured local address before connecting. With no bind point, the system
		// picks the local address and port during connect.
		if (null != bindpoint) {
			socket.bind(bindpoint);
		}
	}

    /**
     * Create a connection according to the current configuration (timeouts, socket or socket channel, etc.).
     *
     * @param host to establish connection to.
     * @param port to use in conjunction with host.
     * @throws SplkIllegalArgumentException if unknown host.
     * @throws SplkIOException if socket level problem.
     */
    private Socket createSocket(final String host,
								final int port)
      throws SplkIllegalArgumentException, SplkIOException {
		try {
			log.callBegin("Begin. Host <%s> Port <%d>.", host, port);

            Socket socket;
       		if (isUsingSocketChannel) {
       			SocketChannel channel = SocketChannel.open();
       			// A channel's socket can only connect in blocking mode; otherwise socket.connect()
       			// below would throw IllegalBlockingModeException.
       			channel.configureBlocking(true);

       			socket = channel.socket();
			}
			else {
				socket = new Socket();
			}
			boolean isConnected = false;
			try {
				// Options and the bind are applied before the endpoint is resolved and connected,
				// while the socket is still unconnected.
				setupSocket(socket);

				// Resolution failures leave getEndpoint as SplkIllegalArgumentException or
				// SplkIOException and do not pass through the catches below.
				SocketAddress endpoint = getEndpoint(host, port);

				// A connectTimeout of 0 blocks until the connection succeeds or fails.
				socket.connect(endpoint, connectTimeout);
				isConnected = true;
				return socket;
			}
			finally {
				if (!isConnected) {
					// Closing a channel's socket also closes the channel.
					try {
						socket.close();
					}
					catch (IOException ignored) {
						// the original failure is reported instead
					}
				}
			}
		}
		catch (UnknownHostException nestedException) {
			// incorrect host name
	        final SplkIllegalArgumentException e = new SplkIllegalArgumentException(
					String.format("Invalid host <%s>.", host), nestedException);
	        // This handler must stay ahead of the IOException one: UnknownHostException is an
	        // IOException and would otherwise be reported as a general socket error.
	        e.logCall();
	        throw e;
	    }
		catch (IOException nestedException) {
			// general socket exception
	        final SplkIOException e = new SplkIOException("Socket exception.", nestedException);
	        e.logCall();
	        throw e;
	    }
	    finally {
			log.callEnd();
		}
	}
}
