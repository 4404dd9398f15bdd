package com.melbevik.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.connection.AbstractNotificationThread;
import com.melbevik.util.connection.SplkConnectException;

import org.apache.log4j.NDC;

/**
 * This class provides recovery capability for modules with connection.
 * <p>
 * The connection implementer encapsulates the implementation specific connection object. This class keeps track of
 * the logical connection, recovers it when it is lost and optionally sends heart beats while it is up.
 * </p>
 */
public class ConnectionManager extends AbstractConnectionManager {
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(ConnectionManager.class);

	/**
	 * Both intervals are in milliseconds and must stay at least 1, as the setters enforce.
	 */
	public static final int DEFAULT_HEARTBEAT_INTERVAL = 30000;
	public static final int DEFAULT_RECOVERY_INTERVAL = 15000;

	// Name of the connection. This name is used for logging and for naming the recovery thread.
	private final String name;

	// The connection handler to be used. This is implementer specific.
	private final IConnectionImplementer connImpl;

	// List of listeners that are notified if the status of the connection changes. (Called via
	// notifyListeners)
	private final Observable<IConnectionStatusListener> listeners;

	// The heart beat sender used to check if the logical connection is still alive. If this is null, then
	// heart beat is not used.
	private ISendHeartBeat heartBeatSender;

	// Heart beat is enabled
	private boolean isHeartBeatEnabledFlag = false;

	// Specifies how often to send a heartbeat in milliseconds.
	private int heartBeatInterval = DEFAULT_HEARTBEAT_INTERVAL;

	// Specifies whether recovery is enabled.
	private boolean isRecoveryEnabledFlag = true;

	// If recovery is enabled, specifies how often to attempt to recover.
	private int recoveryInterval = DEFAULT_RECOVERY_INTERVAL;

	// Specifies how to pick an index to connection element.
	private IConnectionPolicy connectionPolicy = new ZeroStartConnectionPolicy();

	// Specifies whether the initial connect attempt loops through all the services until one connects or tries just
	// one service.
	private boolean isTryAllServicesFlag = false;

	// Used when user explicitly wants to keep a connection alive or not
	private boolean isKeepConnectionAliveFlag = false;

	// Is logical connection currently established
	private boolean isConnectedFlag = false;

	// Whether recovery is currently taking place
	private boolean isInRecoveryFlag = false;

	// Whether the user has explicitly asked for connection. This is not the same as isConnectedFlag. It is
	// possible that the user has asked for a connection, but the connection is not established yet because
	// the service is not up.
	private boolean isWantToBeConnectedFlag = false;

	// Last time an operation was performed
	private long lastOperationTime = 0;

	// Host of the current connection; empty if not connected.
	private String currentHost = "";

	// The recovery thread associated with this ConnectionManager.
	private AbstractNotificationThread recoveryThread;

	/**
	 * Construct a connection manager.
	 * 
	 * @param name
	 *            Name of the connection used in logging.
	 * @param connImpl
	 *            The implementation of the connection.
	 */
	public ConnectionManager(String name, IConnectionImplementer connImpl) throws SplkIllegalArgumentException {
		try {
			log.callBegin("Begin. Name <%s> Connection implementer <%s>.", name, connImpl);
			// Null or empty arguments are rejected before any field is assigned, so a constructed
			// manager always has a name and an implementer.
			ExceptionUtils.isNullOrEmpty(name, "Connection manager name");
			ExceptionUtils.isNull(connImpl, "Connection implementer");

			this.name = name;
			this.connImpl = connImpl;
			this.listeners = newObservable(name + " observable");
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Return the connection handler implementation.
	 * 
	 * @return <code>IConnectionImplementer</code> The implementation of the connection.
	 */
	@Override
	public IConnectionImplementer getConnectionImplementer() {
		return this.connImpl;
	}

	/**
	 * Obtain the name of this connection.
	 * 
	 * @return String The name of this connection.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Return the heartbeat sender.
	 * 
	 * @return The heartbeat sender.
	 */
	@Override
	public synchronized ISendHeartBeat getHeartBeatSender() {
		return this.heartBeatSender;
	}

	/**
	 * Return whether heartbeat is enabled.
	 * 
	 * @return Whether heartbeat is enabled.
	 */
	@Override
	public synchronized boolean isHeartBeatEnabled() {
		return this.isHeartBeatEnabledFlag;
	}

	/**
	 * Return the heartbeat interval.
	 * 
	 * @return An integer indicating how often to send heartbeat messages in milliseconds.
	 */
	@Override
	public synchronized int getHeartBeatInterval() {
		return this.heartBeatInterval;
	}

	/**
	 * Return whether recovery is enabled.
	 * 
	 * @return Whether recovery is enabled.
	 */
	@Override
	public synchronized boolean isRecoveryEnabled() {
		return this.isRecoveryEnabledFlag;
	}

	/**
	 * Return the recovery interval of this connection.
	 * 
	 * @return An integer indicating how often to try recovery in milliseconds.
	 */
	@Override
	public synchronized int getRecoveryInterval() {
		return this.recoveryInterval;
	}

	/**
	 * Return the Recovery Policy to be used
	 * 
	 * @return object that implement the IConnectionPolicy interface.
	 */
	public synchronized IConnectionPolicy getConnectionPolicy() {
		return this.connectionPolicy;
	}

	/**
	 * @return Whether all the services are tried on the initial connect attempt. If true, then looping through the
	 *         services continues till either a service connects or no further service is found; else only the service
	 *         referred by the connection policy is tried.
	 */
	public synchronized boolean isTryAllServices() {
		return this.isTryAllServicesFlag;
	}

	/**
	 * @return Whether the connection should be kept alive.
	 */
	public synchronized boolean isKeepConnectionAlive() {
		return this.isKeepConnectionAliveFlag;
	}

	/**
	 * Return whether the logical connection is currently up.
	 * 
	 * @return Whether the logical connection is established now.
	 */
	@Override
	public synchronized boolean isConnected() {
		return this.isConnectedFlag;
	}

	/**
	 * Return whether the logical connection is currently in recovery.
	 * 
	 * @return <code>boolean</code> Whether recovery is in progress.
	 */
	@Override
	public synchronized boolean isInRecovery() {
		return this.isInRecoveryFlag;
	}

	/**
	 * Return the time of the last operation in milliseconds.
	 * 
	 * @return The last operation time.
	 */
	public synchronized long getLastOperationTime() {
		return this.lastOperationTime;
	}

	/**
	 * Return the host name of this connection.
	 * 
	 * @return The host name of this channel.
	 */
	@Override
	public synchronized String getHost() {
		return this.currentHost;
	}

	/**
	 * Set the heartbeat sender. If this is null, then no heartbeat will be sent.
	 * 
	 * @param heartBeatSender
	 *            The heartbeat sender to set.
	 */
	@Override
	public synchronized void setHeartBeatSender(ISendHeartBeat heartBeatSender) {
		try {
			log.callBegin("%s. Begin. Heart beat sender <%s>.", getName(), heartBeatSender);
			this.heartBeatSender = heartBeatSender;
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set whether heartbeat is enabled.
	 * 
	 * @param isEnabled
	 *            Whether heartbeat is enabled.
	 */
	@Override
	public synchronized void setHeartBeatEnabled(boolean isEnabled) {
		try {
			log.callBegin("%s. Begin. Heart beat enabled <%b>.", getName(), isEnabled);
			this.isHeartBeatEnabledFlag = isEnabled;
			// Enabling starts the recovery thread if needed; disabling only wakes it so it can
			// recompute its sleep period.
			if (isEnabled) {
				startRecoveryThreadIfNecessary();
			}
			wakeRecoveryThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set the heartbeat interval. This interval is not used if heartbeat is disabled.
	 * 
	 * @param interval
	 *            An integer specifying how often to send heart beats in milliseconds.
	 */
	@Override
	public synchronized void setHeartBeatInterval(int interval) throws SplkIllegalArgumentException {
		try {
			log.callBegin("%s. Begin. Heart beat interval <%d>.", getName(), interval);
			// Zero and negative intervals are rejected; the value is used as the thread's sleep
			// period.
			ExceptionUtils.belowMin(Integer.valueOf(interval), Integer.valueOf(1), "Heart beat interval");

			this.heartBeatInterval = interval;
			wakeRecoveryThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set whether to enable recovery.
	 * 
	 * @param isEnabled
	 *            Whether to enable recovery.
	 */
	@Override
	public synchronized void setRecoveryEnabled(boolean isEnabled) {
		try {
			log.callBegin("%s. Begin. Recovery enabled <%b>.", getName(), isEnabled);
			this.isRecoveryEnabledFlag = isEnabled;
			if (isEnabled) {
				// Enabling starts recovery at once, but only if the user wants a connection and
				// none is up.
				doRecovery(false);
			} else {
				// Clearing the flag stops further attempts; the wake lets the thread leave its
				// recovery-interval wait.
				setInRecovery(false);
				wakeRecoveryThread();
			}
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set the interval in milliseconds between two recoveries.
	 * 
	 * @param interval
	 *            How often to attempt to recovery in milliseconds.
	 */
	@Override
	public synchronized void setRecoveryInterval(int interval) throws SplkIllegalArgumentException {
		try {
			log.callBegin("%s. Begin. Recovery interval <%d>.", getName(), interval);
			ExceptionUtils.belowMin(Integer.valueOf(interval), Integer.valueOf(1), "Recovery interval");

			this.recoveryInterval = interval;
			wakeRecoveryThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set a new IConnectionPolicy to be used.
	 * 
	 * @param policy
	 *            - IConnection(Recovery)Policy implementation.
	 * @throws SplkIllegalArgumentException
	 *             - If policy is null
	 */
	public synchronized void setConnectionPolicy(IConnectionPolicy policy) throws SplkIllegalArgumentException {
		try {
			log.callBegin("%s. Begin. Connection policy <%s>.", getName(), policy);
			ExceptionUtils.isNull(policy, "Connection policy");

			this.connectionPolicy = policy;
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set whether to attempt to try all services or use just one on the initial connect attempt.
	 * 
	 * @param tryAll
	 *            Whether to try all services.
	 */
	public synchronized void setTryAllServices(boolean tryAll) {
		try {
			log.callBegin("%s. Begin. Try all services <%b>.", getName(), tryAll);
			this.isTryAllServicesFlag = tryAll;
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set whether keep connection alive infinitely.
	 * 
	 * @param keepAlive
	 *            Whether to keep the connection alive.
	 */
	public synchronized void setKeepConnectionAlive(boolean keepAlive) {
		try {
			log.callBegin("%s. Begin. Keep connection alive <%b>.", getName(), keepAlive);
			this.isKeepConnectionAliveFlag = keepAlive;
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Set the last operation time to be the current time. The last operation time is used to determine whether to send
	 * a heart beat request.
	 */
	@Override
	public synchronized void setLastOperationTime() {
		this.lastOperationTime = System.currentTimeMillis();
	}

	/**
	 * @return the string representation of this object.
	 */
	@Override
	public synchronized String toString() {
		StringBuilder buffer = new StringBuilder("ConnectionManager{");
		buffer.append("name='").append(this.name);
		buffer.append("',connImpl=").append(this.connImpl);
		buffer.append(",heartBeatSender=").append(this.heartBeatSender);
		buffer.append(",isHeartBeatEnabledFlag=").append(this.isHeartBeatEnabledFlag);
		buffer.append(",heartBeatInterval=").append(this.heartBeatInterval);
		buffer.append(",isRecoveryEnabledFlag=").append(this.isRecoveryEnabledFlag);
		buffer.append(",recoveryInterval=").append(this.recoveryInterval);
		buffer.append(",connectionPolicy=").append(this.connectionPolicy);
		buffer.append(",isTryAllServicesFlag=").append(this.isTryAllServicesFlag);
		buffer.append(",isKeepConnectionAliveFlag=").append(this.isKeepConnectionAliveFlag);
		buffer.append(",isConnectedFlag=").append(this.isConnectedFlag);
		buffer.append(",isInRecoveryFlag=").append(this.isInRecoveryFlag);
		buffer.append(",isWantToBeConnectedFlag=").append(this.isWantToBeConnectedFlag);
		buffer.append(",lastOperationTime=").append(this.lastOperationTime);
		buffer.append(",currentHost='").append(this.currentHost).append("'}");
		return buffer.toString();
	}

	/**
	 * The listener is notified if the status of this connection changes. However, this does not mean the connection
	 * object will be able to continue the communication. Listeners should take additional actions when notified.
	 * 
	 * @param listener
	 *            A class implementing the IConnectionStatusListener interface.
	 */
	@Override
	public void addListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {
		log.call("%s. Add listener <%s>.", getName(), listener);
		this.listeners.addObserver(listener);
	}

	/**
	 * Remove the listener from the observable list of listeners.
	 * 
	 * @param listener
	 *            the listener to be removed.
	 */
	@Override
	public void removeListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {
		log.call("%s. Remove listener <%s>.", getName(), listener);
		this.listeners.removeObserver(listener);
	}

	/**
	 * Establish the logical connection. If the attempt fails, recovery is started.
	 * 
	 * @throws SplkConnectException
	 *             Unable to establish the connection to the server.
	 */
	@Override
	public synchronized void connect() throws SplkConnectException, SplkObjectNotFoundException {
		try {
			log.callBegin("%s. Begin.", getName());
			setWantToBeConnected(true);
			// The wish to connect is recorded before this check, so an ongoing recovery still
			// connects and notifies listeners.
			throwIfIsInRecovery();

			if (isConnected()) {
				log.call("Already connected.");
				return;
			}

			// Actually create a connection
			try {
				initialConnectAttempt();
			} catch (SplkConnectException e) {
				// Initial connect failed, enter recovery.
				log.SSFJ2000(getName());
				// isConnected is false here, so nothing is dropped; this only starts recovery. The
				// exception is rethrown even though recovery continues in the background.
				doRecovery(true);
				log.call("Doing recovery.");
				throw e;
			}

			// The flag is set before the thread is started or woken, so its first pass sees a live
			// connection and takes the heartbeat path.
			setIsConnected(true);
			// Counts the connect as activity, so the first heartbeat waits a full interval.
			setLastOperationTime();

			startRecoveryThreadIfNecessary();
			wakeRecoveryThread();

			log.SSFJ0000(getName(), getHost());
			notifyListeners(true, getHost());
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Disconnect the logical connection.
	 * 
	 * @throws SplkConnectException
	 *             Unable to disconnect from the server.
	 */
	@Override
	public synchronized void disconnect() throws SplkConnectException {
		try {
			log.callBegin("%s. Begin.", getName());
			// Keep-alive turns disconnect into a no-op, including the wish to be connected;
			// shutdown clears it first.
			if (isKeepConnectionAlive()) {
				log.call("Keep connection alive enabled.");
				return;
			}

			setWantToBeConnected(false);
			// A manager that is only recovering has nothing to close, but clearing the recovery
			// flag stops the thread from retrying.
			if (!isConnected()) {
				setInRecovery(false);
				log.call("Is not connected.");
				return;
			}

			// The host is read before it is cleared, so listeners are told which host went down.
			String host = getHost();
			// If this throws, the flags are left unchanged and listeners are not notified.
			this.connImpl.disconnectConnection();
			setCurrentHost("");
			setIsConnected(false);
			wakeRecoveryThread();

			log.SSFJ0001(getName(), host);
			notifyListeners(false, host);
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Attempts to recover the logical connection, if not already connected. If requested, the active connection is
	 * dropped first.
	 * 
	 * @param dropActiveConnection
	 *            Whether to drop the active connection first.
	 */
	@Override
	public synchronized void doRecovery(boolean dropActiveConnection) {
		try {
			log.callBegin("%s. Begin. Drop active connection <%b>.", getName(), dropActiveConnection);
			// The drop happens only if a connection is up; failure to disconnect is logged, and
			// the manager is marked down anyway.
			if (dropActiveConnection && isConnected()) {
				String host = getHost();
				try {
					this.connImpl.disconnectConnection();
				} catch (SplkException e) {
					log.debug("Caught <%s> which is ignored.", e);
				}

				// Recovery is reset here and set again below only if the user still wants a
				// connection and recovery is enabled.
				setInRecovery(false);
				setCurrentHost("");
				setIsConnected(false);

				log.SSFJ0001(getName(), host);
				notifyListeners(false, host);
			}
			// Recovery starts only when a connection is wanted, recovery is enabled and nothing is
			// connected.
			if (!isWantToBeConnected() || !isRecoveryEnabled() || isConnected()) {
				return;
			}

			log.call("Initiate recovery.");
			setInRecovery(true);
			startRecoveryThreadIfNecessary();
			wakeRecoveryThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Check whether the channel is recovering. If not, start the recovery thread. This API will be called by
	 * implementers when the connection needs to be recovered. The active connection is dropped only if it is still the
	 * given faulty one.
	 * 
	 * @param currentConn
	 *            The current channel that is faulty.
	 */
	@Override
	public synchronized void doRecovery(Object currentConn) {
		try {
			log.callBegin("%s. Begin.", getName());
			// The connection is dropped only if the faulty one is still the current one, so a late
			// report about a replaced connection does not break the new one. Two nulls count as a
			// match.
			if (isConnected()
					&& ((null != currentConn && currentConn.equals(this.connImpl.internalGetConnection())) || (null == currentConn && null == this.connImpl
							.internalGetConnection()))) {
				String host = getHost();
				try {
					this.connImpl.disconnectConnection();
				} catch (SplkException e) {
					log.debug("Caught <%s> which is ignored.", e);
				}

				setInRecovery(false);
				setCurrentHost("");
				setIsConnected(false);

				log.SSFJ0001(getName(), host);
				notifyListeners(false, host);
			}
			if (!isWantToBeConnected() || !isRecoveryEnabled() || isConnected()) {
				return;
			}

			log.call("Initiate recovery.");
			setInRecovery(true);
			startRecoveryThreadIfNecessary();
			wakeRecoveryThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * This method shuts down the connection manager. This API is to be called when the connection manager is no longer
	 * used. This also tries to disconnect the logical connection if there is an active one, stops the recovery thread
	 * and shuts down the listeners.
	 */
	@Override
	public synchronized void shutdown() {
		try {
			log.callBegin("%s. Begin.", getName());
			// Must come before disconnect, which would otherwise return early under keep-alive.
			setKeepConnectionAlive(false);

			// Disconnect the logical connection if there is one
			try {
				disconnect();
			} catch (SplkConnectException e) {
				log.debug("Caught <%s> which is ignored.", e);
			}

			// The thread is stopped after the disconnect, and listeners are shut down last, so the
			// disconnect notification can still be delivered.
			if (null != this.recoveryThread) {
				this.recoveryThread.shutdown();
				this.recoveryThread = null;
			}

			this.listeners.shutdown();
		} finally {
			log.callEnd();
		}
	}

	// Throw exception if the connection is currently in recovery
	private void throwIfIsInRecovery() throws SplkConnectException {
		if (this.isInRecoveryFlag) {
			SplkConnectException e = new SplkConnectException(getName() + ". Automatic recovery to service is in progress.");
			e.logDebug();
			throw e;
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON", justification = "legacy code.")
	private Observable<IConnectionStatusListener> newObservable(String name) throws SplkIllegalArgumentException {
		return new Observable<IConnectionStatusListener>(name, new AbstractFunctionAdapter<IConnectionStatusListener>() {
			@Override
			protected void doApplyNoCheck(IConnectionStatusListener func, Object... args)
			throws SplkIllegalArgumentException {
				// The argument order, a Boolean then a String, must match the call in
				// notifyListeners.
				func.statusChanged((Boolean) args[0], (String) args[1]);
			}
		}, true);
	}

	/**
	 * Return whether the user has explicitly asked for connection. This is not the same as isConnectedFlag. It is
	 * possible that the user has asked for a connection, but the connection is not established yet because the service
	 * is not up.
	 * 
	 * @return <code>boolean</code> Whether the user has explicitly asked for connection.
	 */
	private boolean isWantToBeConnected() {
		return this.isWantToBeConnectedFlag;
	}

	/**
	 * Set the flag indicating whether the user has explicitly asked for connection. This is not the same as
	 * isConnectedFlag. It is possible that the user has asked for a connection, but the connection is not established
	 * yet because the service is not up.
	 * 
	 * @param wantToBeConnected
	 *            whether the user has explicitly asked for connection.
	 */
	private void setWantToBeConnected(boolean wantToBeConnected) {
		log.call("%s. Set want to be connected <%b>.", getName(), wantToBeConnected);
		this.isWantToBeConnectedFlag = wantToBeConnected;
	}

	private void setIsConnected(boolean isConnected) {
		log.call("%s. Set is connected <%b>.", getName(), isConnected);
		this.isConnectedFlag = isConnected;
	}

	private void setInRecovery(boolean inRecovery) {
		log.call("%s. Set in recovery <%b>.", getName(), inRecovery);
		this.isInRecoveryFlag = inRecovery;
	}

	private void setCurrentHost(String host) {
		log.call("%s. Set current host <%s>.", getName(), host);
		this.currentHost = host;
	}

	// If there is not an alive recovery thread, start one
	private synchronized void startRecoveryThreadIfNecessary() {
		try {
			log.callBegin("%s. Begin.", getName());
			// A thread that has exited, for example after an exception in run, is replaced rather
			// than reused.
			if (null == this.recoveryThread || !this.recoveryThread.isAlive()) {
				log.call("Creating recovery thread for %s.", this.name);
				this.recoveryThread = new RecoveryThread(getName());
				// Daemon, so a forgotten manager does not keep the JVM running.
				this.recoveryThread.setDaemon(true);
				this.recoveryThread.start();
				log.call("Created recovery thread for %s.", this.name);
			}
		} finally {
			log.callEnd();
		}
	}

	// If there is an alive recovery thread, wake it up
	private synchronized void wakeRecoveryThread() {
		// This method can be called when the recovery thread has not been started yet
		if (null == this.recoveryThread || !this.recoveryThread.isAlive()) {
			log.call("There is no recovery thread for %s or it is not alive.", this.name);
		} else {
			log.call("Waking recovery thread for %s.", this.name);
			synchronized (this.recoveryThread) {
				this.recoveryThread.wakeup();
			}
		}
	}

	// The recovery thread class.
	private class RecoveryThread extends AbstractNotificationThread {
		private final SplkLoggerSSFJ logger = new SplkLoggerSSFJ(RecoveryThread.class);
		private static final String RECOVERY_THREAD_NAME = "recovery thread";

		/**
		 * Constructor for the recovery thread. The recovery thread tries to recover the channel when it is down. It also
		 * sends hearbeat requests when the channel is connected and heartBeat is enabled.
		 * 
		 * @param name
		 *            The name of the channel used to recover.
		 */
		public RecoveryThread(String name) {
			super(String.format("%s %s", name, RECOVERY_THREAD_NAME));
		}

		/**
		 * This is the main method of the recovery thread. The recovery thread wakes up to detect whether the channel is
		 * down and to try to recover. It also sends a heartBeat request to make sure the logical channel is not broken.
		 */
		@Override
		public void run() {
			try {
				log.callBegin();
				while (!isShutdown()) {
					// No work is done unless a connection is wanted; recovery takes priority over
					// heartbeat.
					if (isWantToBeConnected()) {
						if (isInRecovery()) {
							processRecovery();
						} else if (isConnected() && isHeartBeatEnabled()) {
							sendHeartBeat();
						}
					}
					// The flags are read without the manager's lock held across the whole pass, so
					// they may change between the checks above and the work.
					waitForWork();
				}
			} catch (Exception e) {
				log.debug("Caught <%s> which should not happen.", e);
			} finally {
				log.callEnd();
				// Clears this thread's log4j nested diagnostic context before the thread ends.
				NDC.remove();
			}
		}

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder("RecoveryThread{");
			buffer.append("name=").append(super.getName()).append('}');
			return buffer.toString();
		}

		// If the channel is up and there is a heartBeat sender, send a heartBeat request if approriate.
		private void sendHeartBeat() {
			try {
				log.callBegin();
				// The connection is captured before sending, so a failure drops only this
				// connection and not one that replaced it meanwhile.
				Object conn = ConnectionManager.this.connImpl.internalGetConnection();
				ISendHeartBeat sender = getHeartBeatSender();
				// Sends only if there was no operation within the interval. With the last
				// operation at 1000 ms and an interval of 30000, a heartbeat goes out only after
				// 31000 ms.
				if (sender != null && getLastOperationTime() + getHeartBeatInterval() < System.currentTimeMillis()) {
					try {
						sender.sendHeartBeat();
						this.logger.trace("Heartbeat successful.");
					} catch (SplkConnectException e) {
						this.logger.SSFJ2001(super.getName(), getHost());
						// Only a connect failure triggers recovery; any other throwable is logged
						// and the connection is kept.
						doRecovery(conn);
					} catch (Throwable e) {
						log.debug("%s. ISendHeartBeat.sendHeartBeat unexpectedly throw <%s>.", super.getName(), e);
					}
				}
			} finally {
				log.callEnd();
			}
		}

		// Wait for work (call recovery or send heartbeat) to do
		private void waitForWork() {
			int sleepTime = 0;
			// Same priority as in run: the recovery interval wins over the heartbeat interval, and
			// the period stays 0 when neither applies.
			if (isInRecovery()) {
				sleepTime = getRecoveryInterval();
			} else if (isConnected() && isHeartBeatEnabled()) {
				sleepTime = getHeartBeatInterval();
			}
			sleepForPeriod(sleepTime);
		}
	}

	/**
	 * Connects to the host specified by the connection policy. Updates the policy indexes and currentHost.
	 * 
	 * @throws SplkConnectException
	 *             If the connect fails.
	 */
	private void attemptToConnectToOneHost() throws SplkConnectException, SplkObjectNotFoundException {
		try {
			log.callBegin();
			// With recovery disabled the policy is not consulted and index 0 is always used.
			int index = !(isRecoveryEnabledFlag) ? 0 : this.connectionPolicy.getIndexForNextConnectionAttempt();
			String host = "";
			try {
				host = this.connImpl.useServiceConnectionInfo(index);
			} catch (SplkObjectNotFoundException e) {
				// When the index is not found, the attempt falls back to index 0; a missing index
				// 0 means no service exists, so the exception is rethrown.
				if (0 == index) {
					throw e;
				}
				index = 0; // try to connect to host 0
				host = this.connImpl.useServiceConnectionInfo(index);
			}
			// got the service entry from the index

			this.connectionPolicy.setIndexOfConnectionInfoInLastAttempt(index);

			// Establishes a physical connection to the server
			this.connImpl.establishConnection();

			this.connectionPolicy.setIndexOfConnectionInfoInLastSuccessful(index);
			// Reached only on success, so the host stays unchanged when the connect throws.
			setCurrentHost(host);
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Loops through all the host until any host connects. Updates the policy indexes and currentHost
	 * 
	 * @param isRecovery
	 *            - indicates whether this is for recovery or for normal connection
	 * @throws SplkConnectException
	 *             If the connect fails.
	 */
	private void attemptToConnectToAllHosts(boolean isRecovery) throws SplkConnectException, SplkObjectNotFoundException {
		try {
			log.callBegin("Begin. Is recovery <%b>.", isRecovery);
			String host = "";
			// Looping ends only when a host connects or an index lookup fails a second time; each
			// failed connect asks the policy for the next index with false as the second argument.
			int index = this.connectionPolicy.getIndexForNextConnectionAttempt(isRecovery, true);
			boolean firstTry = true;
			try {
				while (true) {
					log.trace("Attempting host <%d>.", index);
					try {
						host = this.connImpl.useServiceConnectionInfo(index);
					} catch (SplkObjectNotFoundException e) {
						if (!firstTry) {
							throw e;
						}
						// loop around to start from beginning
						firstTry = false;
						// The first lookup failure wraps around to index 0 once; another failure
						// ends the loop.
						if (0 == index) {
							throw e;
						}
						index = 0; // try to connect to host 0
						host = this.connImpl.useServiceConnectionInfo(index);
					}
					// got the service entry from the index

					try {
						this.connectionPolicy.setIndexOfConnectionInfoInLastAttempt(index);
						// Establishes a physical connection to the server
						this.connImpl.establishConnection();
						break;
					} catch (SplkConnectException e) {
						// We tried a host, but we were unable to connect. So get index of the next host to try
						log.debug("Caught <%s> which is ignored.", e);
						index = this.connectionPolicy.getIndexForNextConnectionAttempt(isRecovery, false);
					}
				}
			} catch (SplkObjectNotFoundException nestedException) {
				// Index 0 missing means no service is configured, which propagates as is; any
				// other lookup failure becomes a connect failure.
				if (0 == index) {
					log.call("No service configured.");
					throw nestedException;
				}
				SplkConnectException e = new SplkConnectException(getName() + ". Unable to connect to any service.",
						nestedException);
				e.logDebug();
				throw e;
			}
			// Reached only after break, so the index and host always belong to the host that
			// connected.
			this.connectionPolicy.setIndexOfConnectionInfoInLastSuccessful(index);
			setCurrentHost(host);
		} finally {
			log.callEnd();
		}
	}

	/**
	 * hooks the logic of trying to all hosts or one host
	 * 
	 * @throws SplkConnectException
	 *             If the connect fails.
	 */
	private void initialConnectAttempt() throws SplkConnectException, SplkObjectNotFoundException {
		// Only the initial connect honours isTryAllServices; recovery always tries all hosts.
		if (isTryAllServices()) {
			attemptToConnectToAllHosts(false);
		} else {
			attemptToConnectToOneHost();
		}
	}

	// This is the core of recovery. The recovery thread calls this method while the connection is in recovery and
	// the user wants to be connected.
	private synchronized void processRecovery() {
		try {
			log.callBegin("%s. Begin.", this.name);
			// Recover the connection
			try {
				// On failure the recovery flag stays set, so the thread retries after the recovery
				// interval.
				attemptToConnectToAllHosts(true);
			} catch (SplkConnectException e) {
				// Recovery failed; it is tried again later.
				log.SSFJ2000(getName());
				return;
			} catch (SplkObjectNotFoundException e) {
				// this means none of the services are set up
				log.SSFJ2000(getName());
				return;
			}
			setInRecovery(false);
			// The thread checks the wish to be connected before taking the lock, so a disconnect
			// may have run in between; the new connection is then closed instead of reported.
			if (isWantToBeConnected()) {
				// Successfully recovered the connection and the user still wants it.
				setIsConnected(true);
				setLastOperationTime();
				log.SSFJ0000(getName(), getHost());
				notifyListeners(true, getHost());
			} else {
				// Successfully recovered the connection, but the user has closed it.
				try {
					this.connImpl.disconnectConnection();
				} catch (SplkConnectException e) {
					log.debug("Caught <%s> which is ignored.", e);
				}
			}
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Notification failures are logged and swallowed, so connect, disconnect and recovery finish
	 * their state changes regardless.
	 */
	private void notifyListeners(boolean isUp, String host) {
		try {
			this.listeners.notifyObservers(Boolean.valueOf(isUp), host);
		} catch (SplkIllegalArgumentException e) {
			log.debug("Caught <%s> which is ignored.", e);
		} catch (SplkIllegalStateException e) {
			log.debug("Caught unexpected exception <%s> while notifying listeners.", e);
		}
	}
}
