package com.melbevik.util.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.connection.ConnectionManager;
import com.melbevik.util.connection.SplkConnectException;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages socket connections.
 * <p>
 * <h5>Thread Safe</h5>
 */
public class SocketConnectionManager extends ConnectionManager {
	/**
	 * Default SO_TIMEOUT, in milliseconds.  It's also known as socket timeout or socket I/O timeout.
	 */
	public static final int SO_TIMEOUT = 10000;

	/**
	 * Default socket receive buffer size.
	 * @see Socket#setReceiveBufferSize(int) 
	 */
	public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 0x2000;

	/**
	 * Default socket Send buffer size.
	 * @see Socket#setSendBufferSize(int) 
	 */
	public static final int DEFAULT_SEND_BUFFER_SIZE = 0x2000;

	/**
	 * Logger.
	 */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketConnectionManager.class);

	/**
	 * SO timeout, in milliseconds.  The default is 10 seconds.
	 */
	private int soTimeout = SO_TIMEOUT;

	/**
	 * Socket receive buffer size.
	 * @see Socket#setReceiveBufferSize(int)
	 */
	private int receiveBufferSize = DEFAULT_RECEIVE_BUFFER_SIZE;

	/**
	 * Socket send buffer size.
	 * @see Socket#setSendBufferSize(int) 
	 */
	private int sendBufferSize = DEFAULT_SEND_BUFFER_SIZE;

	/**
	 * Socket (maybe null).
	 */
	protected Socket socket;

	/**
	 * List of service information objects to manage.
	 * <p>
	 * <b>Synchronization:</b> synchronize object reference before access.
	 */
	private List<SocketConnectionInformation> services = new ArrayList<SocketConnectionInformation>();

	/**
	 * Current service.  May be <code>null</code>.
	 * <p> The access to this object is treated as a transaction and should always be synchronized.
	 */
	protected SocketConnectionInformation currentService;

	/**
	 * Constructs a manager with default values.
	 * @throws SplkIllegalArgumentException parameter is invalid
	 */
	public SocketConnectionManager()
	throws SplkIllegalArgumentException {
		this("Socket connection manager");
	}

	/**
	 * Constructs a manager with the specified name and default values.
	 * @param name manager name
	 * @throws SplkIllegalArgumentException parameter is invalid
	 */
	public SocketConnectionManager(String name) 
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Name <%s>.", name);
			setName(name);
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Returns the host of the current service.
	 * @return current host; may be <code>null</code>
	 */
	@Override
	public synchronized String getHost() {
		if (null == currentService) {
			return null;
		}

		return currentService.getHost();
	}

	/**
	 * @return current port; may be 0
	 */
	public synchronized int getPort() {
		if (null == currentService) {
			return 0;
		}

		return currentService.getPort();
	}

	/**
	 * Returns the information used to connect to the current service.
	 * @return current service information; may be <code>null</code>
	 */
	public synchronized SocketConnectionInformation getCurrentServiceInformation() {
		return currentService;
	}

	/**
	 * Returns the current connection or <code>null</code> if not connected.
	 * @param autoConnect <code>true</code> to open a new connection if one isn't connected
	 * @return connected socket or <code>null</code> if no connection is open or established
	 * @throws SplkConnectException problem establishing connection
	 * @throws SplkObjectNotFoundException problem retrieving service information
	 */
	public Socket getConnection(final boolean autoConnect)
	throws SplkConnectException, SplkObjectNotFoundException {
		try {
			log.callBegin("Auto connection <%b>.", autoConnect);
			synchronized (this) {
				// An existing socket is returned without checking that it is still open. With
				// autoConnect false and no connection, this returns null.
				if (null != socket || !autoConnect) {
					log.call("Return socket <%s>.", socket);
					return socket;
				}
			}

			// connect() runs without this lock held, so the socket is read again under the lock
			// afterwards.
			log.call("Need to establish connection.");
			connect();
			synchronized (this) {
				return socket;
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Returns all services (alternate servers).
	 * @return copy of the configured services; empty list if there are none
	 */
	public List<SocketConnectionInformation> getAllServicesInformation() {
		synchronized (services) {
			// The copy lets callers iterate without holding the services lock. The information
			// objects inside are shared with this manager.
			return new ArrayList<SocketConnectionInformation>(services);
		}
	}

	/**
	 * SO timeout, in milliseconds.
	 * @return so timeout
	 */
	public synchronized int getSOTimeout() {
		return soTimeout;
	}

	/**
	 * Socket receive buffer size, in bytes.
	 * @return receive buffer size
	 */
	public synchronized int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * Socket send buffer size, in bytes.
	 * @return send buffer size
	 */
	public synchronized int getSendBufferSize() {
		return sendBufferSize;
	}

	/**
	 * Sets the SO timeout, in milliseconds.
	 * @param soTimeout SO timeout
	 * @throws SplkIllegalArgumentException timeout is invalid
	 */
	public synchronized void setSOTimeout(int soTimeout)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("SO timeout <%d>.", soTimeout);
			// Zero is accepted; Socket.setSoTimeout treats 0 as an infinite read timeout.
			ExceptionUtils.belowMin(soTimeout, 0, "Timeout");
			this.soTimeout = soTimeout;
			// The timeout takes effect on an open socket immediately. Buffer sizes, by contrast,
			// apply only when establishConnection next runs.
			if (socket != null) {
				try {
					socket.setSoTimeout(soTimeout);
				}
				catch (SocketException nestedException) {
					// The field has already been updated, so the new timeout still applies to
					// later connections even if this throws.
					SplkIllegalArgumentException e = new SplkIllegalArgumentException("Cannot set SO_TIMEOUT for socket.", nestedException);
					throw e;
				}
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Sets the socket receive buffer size.
	 * @param receiveBufferSize socket receive buffer size
	 * @throws SplkIllegalArgumentException buffer size is out of range
	 * @see #DEFAULT_RECEIVE_BUFFER_SIZE
	 */
	public synchronized void setReceiveBufferSize(int receiveBufferSize)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Receive buffer size <%d>.", receiveBufferSize);
			ExceptionUtils.belowMin(receiveBufferSize, 1, "Receive buffer size");
			this.receiveBufferSize = receiveBufferSize;
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Sets the socket send buffer size.
	 * @param sendBufferSize socket send buffer size
	 * @throws SplkIllegalArgumentException buffer size is out of range
	 * @see #DEFAULT_SEND_BUFFER_SIZE
	 */
	public synchronized void setSendBufferSize(int sendBufferSize)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Send buffer size <%d>.", sendBufferSize);
			ExceptionUtils.belowMin(sendBufferSize, 1, "Send buffer size");
			this.sendBufferSize = sendBufferSize;
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Adds backup service information.
	 * @param service socket service to add
	 * @throws SplkIllegalArgumentException information is invalid
	 */
	public void addServiceInformation(final SocketConnectionInformation service)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Service <%s>.", service);
			ExceptionUtils.isNull(service, "Socket connection information");
			synchronized (services) {
				// This duplicate check uses equals, which needs the same class. The list overload
				// uses equalsKeys, which does not, so the two overloads can treat subclass
				// instances differently.
				if (!services.contains(service)) {
					services.add(service);
				}
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Adds backup service information.
	 * @param services information for connecting to sockets; null entries and entries with
	 * an already added host and port are skipped
	 * @throws SplkIllegalArgumentException null connection information objects
	 */
	public void addServiceInformation(final List<? extends SocketConnectionInformation> services)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Services <%s>.", services);
			ExceptionUtils.isNull(services, "List of socket connection information");

			synchronized (this.services) {
				// Null entries are skipped without error. Duplicates within the given list are
				// also skipped, because each add is seen by the next contains call.
				for (SocketConnectionInformation info : services) {
					if (info != null) {
						if (!contains(info)) {
							this.services.add(info);
						}
					}
				}
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Removes a backup service.
	 * @param service service to remove
	 * @throws SplkIllegalArgumentException parameter is invalid
	 */
	public void removeServiceInformation(final SocketConnectionInformation service)
	throws SplkIllegalArgumentException {
		try {
			log.callBegin("Service <%s>.", service);
			ExceptionUtils.isNull(service, "Socket connection information");
			synchronized (services) {
				// Removal uses equals, so it removes the first entry with the same class, host and
				// port, not necessarily this instance. currentService is left unchanged.
				services.remove(service);
			}
		} finally {
			log.callEnd();
		}	
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("SocketConnectionManager{");
		buffer.append(super.toString());
		buffer.append(",soTimeout=").append(soTimeout);
		buffer.append(",receiveBufferSize=").append(receiveBufferSize);
		buffer.append(",sendBufferSize=").append(sendBufferSize);
		synchronized (services) {
			buffer.append(",services=").append(services);
		}
		buffer.append(",currentService=").append(currentService).append('}');
		return buffer.toString();
	}

	/**
	 * Uses the service connection information at the specified index as the current service.
	 * If the index is out of range, the current service is set to <code>null</code>.
	 * @param serviceIndex index of the service information to use
	 * @throws SplkObjectNotFoundException The service information with 
	 * the specified index is not found.
	 */
	@Override
	protected synchronized void useServiceConnectionInfo(final int serviceIndex)
	throws SplkObjectNotFoundException {
		try {
			log.callBegin("Index <%d>.", serviceIndex);
			// An out-of-range index clears currentService before throwing. Until a valid index is
			// used, establishConnection fails its null check.
			synchronized (services) {
				if (serviceIndex >= services.size() || serviceIndex < 0)
				{
					this.currentService = null;
					SplkObjectNotFoundException e = new SplkObjectNotFoundException(
							String.format("There is no service for specified index <%d>.", serviceIndex));
					log.debug(e.getMessage());
					throw e;
				}
				currentService = services.get(serviceIndex);
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Opens a socket to the <b>current</b> service.
	 * @throws SplkConnectException unable to connect to current service
	 */
	@Override
	protected synchronized void establishConnection()
	throws SplkConnectException {
		try {
			log.callBegin();
			checkCurrentServiceConnectionInfo();

			try {
				log.debug("Connecting to host <%s> port <%d>.", currentService.getHost(), currentService.getPort());
				// The field is cleared first so that a failure in the Socket constructor leaves it
				// null.
				socket = null;
				// The constructor resolves the host and connects in one step. soTimeout bounds
				// only reads made after this, not the connect itself. The following timeout and
				// linger settings abort the connection if they fail.
				socket = new Socket(currentService.getHost(), currentService.getPort());

				// set read timeout
				socket.setSoTimeout(soTimeout);
				log.trace("SO timeout <%d>.", soTimeout);

				// disable socket linger
				socket.setSoLinger(false, 1);

				// set receive buffer size
				try {
					// Buffer sizes are hints applied after connecting, so a failure here is only
					// logged. The defaults are 0x2000, which is 8192 bytes.
					socket.setReceiveBufferSize(receiveBufferSize);
					log.trace("Socket receive buffer size <%d>.", receiveBufferSize);
				} catch (SocketException e) {
					log.debug("Unable to set socket receive buffer size to %d: %s", receiveBufferSize, e);
				}

				// set send buffer size
				try {
					socket.setSendBufferSize(sendBufferSize);
					log.trace("Socket send buffer size <%d>.", sendBufferSize);
				} catch (SocketException e) {
					log.debug("Unable to set socket send buffer size to %d: %s", sendBufferSize, e);
				}

				log.debug("Connected to host <%s> port <%d>", currentService.getHost(), currentService.getPort());
			} catch (IOException nestedException) {
				log.debug("Unable to connect to host <%s> port <%d>", currentService.getHost(), currentService.getPort());
				// This is also reached when setting the timeout or linger fails after the connect
				// succeeded. Dropping the reference keeps getConnection from returning that
				// socket.
				socket = null;
				SplkConnectException e = new SplkConnectException(
					String.format("Unable to open socket to host <%s> port <%d>.", currentService.getHost(), currentService.getPort()), 
					nestedException);
				throw e;
			}
		} finally {
			log.callEnd();
		}	
	}

	/**
	 * Disconnects from current service.
	 * @throws SplkConnectException there was a problem closing the connection
	 */
	@Override
	protected synchronized void disconnectConnection()
	throws SplkConnectException {
		try {
			log.callBegin();
			if (null != socket) {
				if (null != currentService) {
					log.call("Disconnecting from host <%s> port <%d>.", currentService.getHost(), currentService.getPort());
				}

				// socket.close() runs before the field is cleared. If close fails, the field is
				// still cleared, so the next getConnection with autoConnect opens a new socket.
				socket.close();
				socket = null;
			}
		} catch (IOException nestedException) {
			socket = null;
			SplkConnectException e = new SplkConnectException("Unable to close socket.", nestedException);
			log.debug("Exception <%s>.", e);
			throw e;
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Checks that there is a connection information object for the current service.
	 * @throws SplkConnectException no information object for the current service
	 */
	private synchronized void checkCurrentServiceConnectionInfo()
	throws SplkConnectException {
		if (null == currentService) {
			SplkConnectException e = new SplkConnectException("Internal error: Current service information is null.");
			// The manager name is logged before throwing, because the exception text does not
			// include it.
			log.SSFJ2002(this.getName());
			throw e;
		}
	}

	/**
	 * Whether a service with the same host and port is already added.
	 */
	private boolean contains(SocketConnectionInformation info) {
		synchronized (services) {
			for (SocketConnectionInformation test : services) {
				// Entries match on host and port only, whatever their subclass.
				if (test.equalsKeys(info)) {
					return true;
				}
			}

			return false;
		}
	}
}
