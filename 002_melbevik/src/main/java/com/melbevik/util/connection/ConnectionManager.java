package com.melbevik.util.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.NDC;

/**
 * ConnectionManager.
 * <p>The ConnectionManager encapsulates the behavior needed for connection heart beating
 * and automatic recovery to a service.</p>
 */
public abstract class ConnectionManager implements IConnectionManager
{
	/// Default names, timeouts and intervals
	public static final String NAME = "Connection Manager";
	/**
	 * Milliseconds. The heart beat interval is added to System.currentTimeMillis() values, and the
	 * recovery interval goes to the same sleep, so the defaults are 30 s and 15 s.
	 */
	public static final int HEARTBEAT_INTERVAL = 30000;
	public static final int RECOVERY_INTERVAL = 15000;

	/// Logging
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(ConnectionManager.class);

	/// Instance members to keep track of state
	private String name = NAME;
	private int heartBeatInterval = HEARTBEAT_INTERVAL;
	private int recoveryInterval = RECOVERY_INTERVAL;
	private boolean heartBeatEnabled;
	private boolean recoveryEnabled;
	private boolean keepConnectionAlive;
	private boolean tryAllServices;

	/// Listeners to be notified of connection events
	private final Set<IConnectionListener> listeners = new HashSet<IConnectionListener>();

	/// Other members to keep track of state
	private ISendHeartBeat heartBeatSender;
	private boolean connected;
	private boolean inRecovery;
	private boolean wantToBeConnected;
	private long lastOperationTime;

	/// Recovery
	private AbstractNotificationThread recoveryThread;

	/// Notification
	private final List<ServiceStatus> notificationQueue = new ArrayList<ServiceStatus>();
	private AbstractNotificationThread notificationThread;

	/**
	 * <code>isConnected</code>
	 *
	 * @return true if connected
	 */
	@Override
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * <code>isInRecovery</code>
	 *
	 * @return true if in recovery
	 */
	@Override
	public boolean isInRecovery()
	{
		return inRecovery;
	}

	/**
	 * <code>getHost</code> is the host/service to which the connection is based.
	 *
	 * @return host/service
	 */
	public abstract String getHost();

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#getHeartBeatInterval()
	 */
	@Override
	public int getHeartBeatInterval()
	{
		return heartBeatInterval;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#getRecoveryInterval()
	 */
	@Override
	public int getRecoveryInterval()
	{
		return recoveryInterval;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#isHeartBeatEnabled()
	 */
	@Override
	public boolean isHeartBeatEnabled()
	{
		return heartBeatEnabled;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#isRecoveryEnabled()
	 */
	@Override
	public boolean isRecoveryEnabled()
	{
		return recoveryEnabled;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#isKeepConnectionAlive()
	 */
	@Override
	public boolean isKeepConnectionAlive()
	{
		return keepConnectionAlive;
	}

    /* (non-Javadoc)
     * @see com.melbevik.util.connection.IConnectionManager#isTryAllServices()
     */
	@Override
	public boolean isTryAllServices()
	{
		return tryAllServices;
	}

	/**
	 * <code>getLastOperationTime</code> returns the last time the service was used.
	 *
	 * @return last time of operation
	 */
	public long getLastOperationTime()
	{
		return lastOperationTime;
	}

	/**
	 * <code>getHeartBeatSender</code>
	 *
	 * @return heart beat sender
	 */
	public ISendHeartBeat getHeartBeatSender()
	{
		return heartBeatSender;
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setName(java.lang.String)
	 */
	@Override
	public void setName(final String name) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Name <%s>.", name);

			ExceptionUtils.isNullOrEmpty(name, "Connection manager name");
			this.name = name;
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setHeartBeatInterval(int)
	 */
	@Override
	public void setHeartBeatInterval(final int interval) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Heart beat interval <%d>.", interval);

			// Intervals under 1 ms are rejected.
			ExceptionUtils.belowMin(interval, 1, "Heart beat interval");
			heartBeatInterval = interval;

			// There is work to do so wake the recovery thread.
			wakeRecoveryThread();
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setRecoveryInterval(int)
	 */
	@Override
	public void setRecoveryInterval(final int interval) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Recovery interval <%d>.", interval);

			ExceptionUtils.belowMin(interval, 1, "Recovery interval");
			recoveryInterval = interval;

			// There is work to do so wake the recovery thread.
			wakeRecoveryThread();
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setHeartBeatEnabled(boolean)
	 */
	@Override
	public void setHeartBeatEnabled(final boolean isEnabled)
	{
		try
		{
			log.callBegin("Heart beat enabled <%b>.", isEnabled);

			heartBeatEnabled = isEnabled;

			if (heartBeatEnabled)
			{
				// The recovery thread also sends heart beats, so it must be running for them even
				// when no recovery is pending.
				startRecoveryThreadIfNecessary();
			}

			// There is work to do so wake the recovery thread.
			wakeRecoveryThread();
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setRecoveryEnabled(boolean)
	 */
	@Override
	public void setRecoveryEnabled(final boolean isEnabled)
	{
		try
		{
			log.callBegin("Recovery enabled <%b>.", isEnabled);

			recoveryEnabled = isEnabled;

			if (recoveryEnabled)
			{
				// Assume the service we are trying to connect to just went down.
				doRecovery(false);
			}
			else
			{
				// Clearing inRecovery stops the thread's retries and lets connect() try again
				// instead of throwing.
				setInRecovery(false);
				// There is work to do so wake the recovery thread.
				wakeRecoveryThread();
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setKeepConnectionAlive(boolean)
	 */
	@Override
	public void setKeepConnectionAlive(final boolean keepAlive)
	{
		try
		{
			log.callBegin("Keep connection alive <%b>.", keepAlive);

			keepConnectionAlive = keepAlive;
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#setTryAllServices(boolean)
	 */
	@Override
	public void setTryAllServices(final boolean tryAll)
	{
		try
		{
			log.callBegin("Try all services <%b>.", tryAll);

			tryAllServices = tryAll;
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>setLastOperationTime</code> should be called whenever using the service.
	 */
	public void setLastOperationTime()
	{
		// Each call postpones the next heart beat by a full interval.
		lastOperationTime = System.currentTimeMillis();
	}

	/**
	 * <code>setHeartBeatSender</code> sets the sender. Must be set to perform heart beats.
	 *
	 * @param heartBeatSender sender
	 */
	public void setHeartBeatSender(final ISendHeartBeat heartBeatSender)
	{
		try
		{
			log.callBegin("Heart beat sender <%s>.", heartBeatSender);
			this.heartBeatSender = heartBeatSender;
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#addListener(com.melbevik.util.connection.IConnectionListener)
	 */
	@Override
	public void addListener(final IConnectionListener listener) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Listener <%s>.", listener);

			ExceptionUtils.isNull(listener, "Listener");
			synchronized (listeners)
			{
				// A HashSet, so adding the same listener twice still notifies it once per status.
				listeners.add(listener);
				// Statuses queued before the first listener is added wait in the queue, since no
				// notification thread exists yet to wake. Starting the thread here delivers them.
				startNotificationThreadIfNecessary();
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#removeListener(com.melbevik.util.connection.IConnectionListener)
	 */
	@Override
	public void removeListener(final IConnectionListener listener) throws SplkIllegalArgumentException
	{
		try
		{
			log.callBegin("Listener <%s>.", listener);

			ExceptionUtils.isNull(listener, "Listener");
			synchronized (listeners)
			{
				listeners.remove(listener);
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#connect()
	 */
	@Override
	public synchronized void connect() throws SplkConnectException, SplkObjectNotFoundException
	{
		try
		{
			log.callBegin();

			// Indicate we want to be connected regardless as to whether the connect attempt succeeds.
			setWantToBeConnected(true);

			// Don't blindly attempt to connect since doing so can cause problems.
			checkIfIsInRecovery();

			// Don't attempt if we are already connected.
			if (isConnected())
			{
				log.call("Already connected. End.");
				return;
			}

			// A SplkObjectNotFoundException is not caught here, so it leaves connect() without
			// starting recovery.
			try
			{
				// Attempt to establish the connection.
				initialConnectAttempt();
			}
			catch (final SplkConnectException e)
			{
				// Problems connecting so a new State must be rebuilt.
				log.SSFJ2000(getName());
				// connected is still false here, so the drop does nothing. This only enters
				// recovery when recovery is enabled, and the caller still gets the exception.
				// Recovery then keeps trying because wantToBeConnected is already true.
				doRecovery(true);
				log.call("Doing recovery. End.");
				throw e;
			}

			/* Great, we are connected. Set our new state. We are connected so no need to recover
			 * to any service. Set the current time as the last operation time. Wake the recovery
			 * thread and notify listeners of the state change.
			 */
			setIsConnected(true);
			setLastOperationTime();
			wakeRecoveryThread();
			log.SSFJ0000(getName(), getHost());
			notifyListeners(true, getHost());
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#disconnect()
	 */
	@Override
	public synchronized void disconnect() throws SplkConnectException
	{
		try
		{
			log.callBegin();

			// Don't attempt to disconnect if we must keep the connection alive.
			if (isKeepConnectionAlive())
			{
				log.call("Keep connection alive enabled. End.");
				// Returns before clearing wantToBeConnected, so recovery and heart beats carry on.
				// shutdown() turns keep-alive off first so that its disconnect() takes effect.
				return;
			}

			/* Don't indicate we want the service if the user chose to disconnect.
			 * This must be here or a connection will be forced during the next heart beat.
			 */
			setWantToBeConnected(false);

			// Don't attempt to disconnect if we are not connected.
			if (!isConnected())
			{
				// This will insure we protect against the scenario where we are already in recovery.
				setInRecovery(false);

				log.call("Is not connected. End.");
				return;
			}

			/* Attempt to disconnect from the service. Set our new state. We are disconnected so no
			 * need to recover to any service. Wake the recovery thread and notify the listeners of
			 * the state change.
			 */
			disconnectConnection();
			// Only reached if disconnectConnection() did not throw. On failure connected stays
			// true and no listener is told.
			setIsConnected(false);
			wakeRecoveryThread();
			log.SSFJ0001(getName(), getHost());
			notifyListeners(false, getHost());
		}
		finally
		{
			log.callEnd();
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevik.util.connection.IConnectionManager#doRecovery(boolean)
	 */
	@Override
	public synchronized void doRecovery(final boolean dropActiveConnection)
	{
		try
		{
			log.callBegin("Drop active connection <%b>.", dropActiveConnection);

			/* If desired, then drop the active connection. Don't attempt to recover anyone if the
			 * recovery is not enabled, we are already connected, or we don't want to be
			 * connected. Set the new state and notify listeners that the service is down.
			 */
			if (dropActiveConnection && isConnected())
			{
				// Any error has been logged so just ignore it.
				try
				{
					// Failures are swallowed so the local state below still goes to disconnected.
					disconnectConnection();
				}
				catch (SplkException e)
				{
					log.dump("Caught <%s> which is ignored.", e);
				}

				/* Don't allow future recovery calls to automatically occur. This will allow
				 * a user to close a connection.
				 */
				setInRecovery(false);

				// inRecovery was cleared just above, but the check below sets it again in this
				// same call when recovery is still wanted and enabled.
				setIsConnected(false);
				log.SSFJ0001(getName(), getHost());

				// Do user notification.
				notifyListeners(false, getHost());
			}

			// Recovery is only entered when a connection is wanted, recovery is enabled and no
			// connection is up. If any of these fails, inRecovery is left as it was.
			if (!isWantToBeConnected() || !isRecoveryEnabled() || isConnected())
			{
				// Nothing to do.
				return;
			}

			// Time to try to recover.
			log.call("Initiate recovery.");

			setInRecovery(true);
			startRecoveryThreadIfNecessary();
			wakeRecoveryThread();
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>shutdown</code> kills any threads. This should be called after the 
	 * connection is no longer needed.
	 */
	public synchronized void shutdown()
	{
		try
		{
			log.callBegin();

			// Must come before disconnect(); with keep-alive on, disconnect() would return without
			// closing anything.
			setKeepConnectionAlive(false);

			try
			{
				disconnect();
			}
			catch (SplkConnectException e)
			{
				// Swallowed so the threads below are still shut down.
				log.dump("Caught <%s> which is ignored.", e);
			}

			if (recoveryThread != null)
			{
				recoveryThread.shutdown();
				recoveryThread = null;
			}

			if (notificationThread != null)
			{
				notificationThread.shutdown();
				notificationThread = null;
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>toString</code> dumps the contents as a comma-separated list.
	 *
	 * @return contents
	 */
	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder("ConnectionManager{");
		buffer.append("name='").append(name);
		buffer.append("',heartBeatInterval=").append(heartBeatInterval);
		buffer.append(",recoveryInterval=").append(recoveryInterval);
		buffer.append(",heartBeatEnabled=").append(heartBeatEnabled);
		buffer.append(",recoveryEnabled=").append(recoveryEnabled);
		buffer.append(",keepConnectionAlive=").append(keepConnectionAlive);
		buffer.append(",tryAllServices=").append(tryAllServices);
		buffer.append(",connected=").append(connected);
		buffer.append(",inRecovery=").append(inRecovery);
		buffer.append(",wantToBeConnected=").append(wantToBeConnected);
		buffer.append(",lastOperationTime=").append(lastOperationTime).append('}');
		return buffer.toString();
	}

	/**
	 * <code>useServiceConnectionInfo</code> performs whatever setup is necessary in order
	 * to connect.
	 *
	 * @param index index in the array where the service connection information is retrieved
	 * @throws SplkObjectNotFoundException thrown when the service connection information is not found
	 */
	protected abstract void useServiceConnectionInfo(int index) throws SplkObjectNotFoundException;

	/**
	 * <code>establishConnection</code> attempts to connect to the service.
	 *
	 * @throws SplkConnectException if there is a connection problem
	 */
	protected abstract void establishConnection() throws SplkConnectException;

	/**
	 * <code>disconnectConnection</code> attempts to disconnect to the service.
	 *
	 * @throws SplkConnectException if there is a connection problem
	 */
	protected abstract void disconnectConnection() throws SplkConnectException;

	/**
	 * <code>checkIfIsInRecovery</code> throws a SplkConnectException if the connection is in 
	 * recovery. This is used to throw a known exception indicating this state.
	 * 
	 * @throws SplkConnectException thrown when in recovery
	 */
	private void checkIfIsInRecovery() throws SplkConnectException
	{
		if (isInRecovery())
		{
			// Automatic recovery is in progress.
			final SplkConnectException e = new SplkConnectException(
					9999, "Automatic recovery to service is in progress.");
			log.debug(e.toString());
			// connect() sets wantToBeConnected before this check, so the recovery thread finishes
			// the connection later and callers learn of it through listeners.
			throw e;
		}
	}

	/**
	 * <code>attemptToConnectToOneHost</code> is used for single connections.
	 * 
	 * @throws SplkConnectException thrown when there is a connection exception
	 * @throws SplkObjectNotFoundException thrown when the connection info is not found
	 */
	private void attemptToConnectToOneHost() throws SplkConnectException, 
			SplkObjectNotFoundException
	{
		try
		{
			log.callBegin();

			// Since there is only one host, the value 0 will always be used to access the information.
			useServiceConnectionInfo(0);
			establishConnection();
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>attemptToConnectToAllHosts</code> tries connecting with all hosts that have connection
	 * information. This method is used for multi-homed connections. 
	 * 
	 * @throws SplkConnectException thrown when there is a connection exception
	 * @throws SplkObjectNotFoundException thrown when the connection info is not found
	 */
	private void attemptToConnectToAllHosts() throws SplkConnectException, 
			SplkObjectNotFoundException
	{
		try
		{
			log.callBegin();
			// Index of the host being tried. It moves on only after a SplkConnectException, and
			// the walk ends when useServiceConnectionInfo() throws SplkObjectNotFoundException for
			// the first index past the last host. Example: hosts 0 and 1 refuse, index 2 is not
			// found, and a SplkConnectException is thrown.
			int index = 0;

			try
			{
				/* Continue attempting to establish a connection to each host in the array until 
				 * an exception occurs or a successful connection is established.
				 */
				while (true)
				{
					try
					{
						log.trace("Attempting host <%d>.", index);
						useServiceConnectionInfo(index);
						establishConnection();

						// Connected so return out.
						break;
					}
					catch (final SplkConnectException e)
					{
						// This was not successful. Try the next host.
						++index;
					}
				}
			}
			catch (final SplkObjectNotFoundException e)
			{
				/* This exception is thrown when the entire array of hosts has been iterated through.
				 * If this is the first object not found exception then no services were configured.
				 * If not the first one then the user is not able to connect to any services.
				 */
				if (index == 0)
				{
					// Not-found at index 0 means there are no hosts at all, so the original
					// exception goes up instead of a connect failure.
					log.call("No service configured.");
					throw e;
				}

				/* Since we were able to grab data for at least one host, and we couldn't connect
				 * to it, throw a more useful connect exception defining that there was an error
				 * connecting to a valid service.
				 */
				final SplkConnectException connectException = new SplkConnectException(
						"Unable to connect to any service.");
				log.call("%s.", connectException.getMessage());
				throw connectException;
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>initialConnectAttempt</code> makes a connection attempt. This method will pick the
	 * proper method to execute depending on whether or not the service is multi-homed.
	 * 
	 * @throws SplkConnectException thrown when there is a connection exception
	 * @throws SplkObjectNotFoundException thrown when the connection info is not found
	 */
	private void initialConnectAttempt() throws SplkConnectException, 
			SplkObjectNotFoundException
	{
		if (isTryAllServices())
		{
			attemptToConnectToAllHosts();
		}
		else
		{
			attemptToConnectToOneHost();
		}
	}

	/**
	 * <code>processRecovery</code> tries to restore the connection.
	 */
	private synchronized void processRecovery()
	{
		try
		{
			log.callBegin();

			// Recovery always walks every configured host from index 0, whatever
			// isTryAllServices() says.
			try
			{
				// If this succeeds then recovery to the previous service succeeded.
				attemptToConnectToAllHosts();
			}
			catch (final SplkConnectException e)
			{
				/* Unfortunately, this isn't going to end very well. Setting connected to false
				 * isn't necessary here since that is how this method was called. 
				 */
				log.SSFJ2000(getName());
				// inRecovery stays true, so the next pass of the recovery thread tries again after
				// sleeping the recovery interval.
				return;
			}
			catch (SplkObjectNotFoundException e)
			{
				// Unfortunately, this isn't going to end very well.
				log.SSFJ2000(getName());
				return;
			}

			// We're back in business.
			setInRecovery(false);

			// If we wanted to be connected them continue. Else disconnect.
			if (isWantToBeConnected())
			{
				setIsConnected(true);
				setLastOperationTime();
				log.SSFJ0000(getName(), getHost());
				notifyListeners(true, getHost());
			}
			else
			{
				// Any error has been logged so just ignore it.
				try
				{
					// The wanted-connection check in run() is made without the lock, so
					// disconnect() can clear it before this method gets the lock. The connection
					// just opened is then closed again and connected stays false.
					disconnectConnection();
				}
				catch (SplkConnectException e)
				{
					log.dump("Caught <%s> which is ignored.", e);
				}
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>isWantToBeConnected</code> means we want to be connected, but may not be connected.
	 *
	 * @return true if we want to be connected
	 */
	private boolean isWantToBeConnected()
	{
		return wantToBeConnected;
	}

	/**
	 * <code>setWantToBeConnected</code> indicates we want to be connected
	 *
	 * @param wantToBeConnected true if we want to be connected
	 */
	private void setWantToBeConnected(final boolean wantToBeConnected)
	{
		log.call("Set want to be connected <%b>.", wantToBeConnected);
		this.wantToBeConnected = wantToBeConnected;
	}

	/**
	 * <code>setIsConnected</code> indicates we are connected
	 *
	 * @param isConnected true if connected
	 */
	private void setIsConnected(final boolean isConnected)
	{
		log.call("Set is connected <%b>.", isConnected);
		this.connected = isConnected;
	}

	/**
	 * <code>setInRecovery</code> indicates we are in the process of looking for a new service
	 *
	 * @param inRecovery true if looking for service
	 */
	private void setInRecovery(final boolean inRecovery)
	{
		log.call("Set in recovery <%b>.", inRecovery);
		this.inRecovery = inRecovery;
	}

	/**
	 * <code>startRecoveryThreadIfNecessary</code> only starts the recovery thread if one is not 
	 * already running.
	 */
	private synchronized void startRecoveryThreadIfNecessary()
	{
		try
		{
			log.callBegin();

			// A thread that has ended, for instance after the last-resort catch in run(), is
			// replaced with a new one.
			if ((recoveryThread == null) || (!recoveryThread.isAlive()))
			{
				/* There was no recovery thread running yet, or the thread has died. Create a 
				 * thread and call start().
				 */
				log.call("Creating recovery thread for %s.", getName());
				recoveryThread = null;
				recoveryThread = new RecoveryThread(getName());

				// Make this a daemon thread.
				recoveryThread.setDaemon(true);
				recoveryThread.start();
				log.call("Created recovery thread for %s.", getName());
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>wakeRecoveryThread</code> wakes up the recovery thread if exists and is alive. If there
	 * is no recovery thread or it is not alive then no connection is maintained and no recovery
	 * is occurring.
	 */
	private synchronized void wakeRecoveryThread()
	{
		if ((recoveryThread != null) && (recoveryThread.isAlive()))
		{
			log.call("Waking recovery thread.");
			synchronized (recoveryThread)
			{
				recoveryThread.wakeup();
			}
		}
		else
		{
			log.call("There is no recovery thread or it is not alive.");
		}
	}

    /**
     * <code>startNotificationThreadIfNecessary</code> only starts the notification thread if one is
     * not already running.
     */
	private synchronized void startNotificationThreadIfNecessary()
	{
		try
		{
			log.callBegin();

			if ((notificationThread == null) || (!notificationThread.isAlive()))
			{
				/* There was no notification thread running yet, or the thread has died. Create a 
				 * thread and call start().
				 */
				log.call("Creating notification thread for %s.", getName());
				notificationThread = null;
				notificationThread = new NotificationThread(getName());

				// Make this a daemon thread.
				notificationThread.setDaemon(true);
				notificationThread.start();
				log.call("Created notification thread for %s.", getName());
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * <code>wakeNotificationThread</code> wakes up the notification thread if exists and is alive. If there
	 * is no notification thread or it is not alive then no connection is maintained and no notification
	 * is occurring.
	 */
	private synchronized void wakeNotificationThread()
	{
		if ((notificationThread != null) && (notificationThread.isAlive()))
		{
			log.call("Waking notification thread.");
			synchronized (notificationThread)
			{
				notificationThread.wakeup();
			}
		}
		else
		{
			log.call("There is no notification thread or it is not alive.");
		}
	}

	/**
	 * <code>notifyListeners</code> add a new service status to queue and wakes the notification
	 * thread.
	 *
	 * @param isUp true if service is up
	 * @param host host/service to which the connection is based
	 */
	private void notifyListeners(final boolean isUp, final String host)
	{
		try
		{
			log.callBegin("Connection is up <%b> Host <%s>.", isUp, host);

			synchronized (notificationQueue)
			{
				notificationQueue.add(new ServiceStatus(isUp, host));
			}

			// Wake up the NotificationThread to process the new status.
			wakeNotificationThread();
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * This class is used to describe the status of the service to which this manager is connected.
	 */
	private static class ServiceStatus
	{
		/// Instance members which provide status.
		private final boolean isUp;
		private final String host;

		/**
		 * <code>ServiceStatus</code> connection status
		 *
		 * @param isUp true if the service is up
		 * @param host host/service to which the connection is based
		 */
		private ServiceStatus(final boolean isUp, final String host)
		{
			this.isUp = isUp;
			this.host = host;
		}

		/**
		 * <code>isUp</code> is used to determine if the service is up.
		 *
		 * @return true if service is up
		 */
		private boolean isUp()
		{
			return isUp;
		}

		/**
		 * <code>getHost</code> is the connection host/service.
		 *
		 * @return host/service
		 */ 
		private String getHost()
		{
			return host;
		}

		/**
		 * <code>toString</code> dumps the contents as a comma-separated list.
		 *
		 * @return contents
		 */
		public String toString()
		{
			final StringBuilder buffer = new StringBuilder("ServiceStatus{");
			buffer.append("isUp=").append(isUp);
			buffer.append(",host='").append(host).append("'}");
			return buffer.toString();
		}
	}

	/** 
	 * This class extends AbstractNotificationThread and provides the implementation
	 * for the abstract methods defined by AbstractNotificationThread. This class then runs in a
	 * separate thread to maintain the connection and perform automatic recovery to the service.
	 */
	private class RecoveryThread extends AbstractNotificationThread
	{
		/// Logging
		private final SplkLoggerSSFJ logger = new SplkLoggerSSFJ(RecoveryThread.class);

		/// Base name of the thread
		private static final String RECOVERY_THREAD_NAME = "recovery thread";

		/** <code>RecoveryThread</code> constructor which gives the thread the name <name>
		 * recovery thread. Allows the caller to provide a generic, meaningful name.
		 *
		 * @param name thread name
		 */
		public RecoveryThread(final String name)
		{
			super(name + " " + RECOVERY_THREAD_NAME);
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			try
			{
				log.callBegin();

				/* The request to shutdown the thread will result in 
				 * AbstractNotificationThread.isShutDown() returning true.
				 */
				while (!isShutdown())
				{
					// There is nothing to do unless we want to be connected.
					if (isWantToBeConnected())
					{
						// Recovery takes precedence. Heart beats are only sent while connected and
						// not recovering.
						if (isInRecovery())
						{
							// processRecovery() holds the manager lock for the whole walk over the
							// hosts. Calls to connect(), disconnect() and doRecovery() from other
							// threads wait until it returns.
							processRecovery();
						}
						else if (isConnected() && isHeartBeatEnabled())
						{
							// Send a heart beat to the service.
							sendHeartBeat();
						}
					}

					// Sleep until it is time to perform some more work.
					waitForWork();
				}
			}
			// This catch is a last resort if an uncaught exception is thrown.
			catch (final Exception nestedException)
			{
				// Any exception reaching here ends the thread. startRecoveryThreadIfNecessary()
				// builds a new one on the next call that needs it.
				final SplkIllegalStateException e = new SplkIllegalStateException(nestedException);
				log.debug("Caught <%s> which should not happen.", e);
			}
			finally
			{
				log.callEnd();
				// Clears the log4j nested diagnostic context kept for this thread as it ends.
				NDC.remove();
			}
		}

		/**
		 * <code>toString</code> dumps the contents as a comma-separated list.
		 *
		 * @return contents
		 */
		@Override
		public String toString()
		{
			final StringBuilder buffer = new StringBuilder("RecoveryThread{");
			buffer.append("name=").append(super.getName()).append('}');
			return buffer.toString();
		}

		/**
		 * <code>sendHeartBeat</code> sends a heart beat to the service
		 */
		private void sendHeartBeat()
		{
			try
			{
				log.callBegin();

				final ISendHeartBeat sender = getHeartBeatSender();

				// A heart beat is sent only when nothing has used the service for a full interval.
				// Example: with the default 30000 ms interval and a last operation at 100000 ms,
				// nothing is sent until the clock passes 130000 ms.
				if ((sender != null) && ((getLastOperationTime() + getHeartBeatInterval()) 
						< System.currentTimeMillis()))
				{
					try
					{
						sender.sendHeartBeat();
						logger.trace("Heartbeat successful.");
					}
					catch (SplkConnectException e)
					{
						// doRecovery(true) runs on this thread. It drops the connection, tells
						// listeners the service is down, and sets inRecovery when recovery is
						// enabled and a connection is still wanted, so the next loop pass calls
						// processRecovery().
						logger.SSFJ2001(super.getName(), ConnectionManager.this.getHost());

						/* Any error has already been logged above so just initiate smart recovery to 
						 * any available service. This will drop the connection and attempt to reconnect
						 * to the service.
						 */
						doRecovery(true);
					}
				}
			}
			finally
			{
				log.callEnd();
			}
		}

		/**
		 * <code>waitForWork</code> sleeps for a configured period of time. The time is 
		 * based on two things:
		 * <pre><code> 1. The state of the connection
		 * 2. The configured retry intervals</code></pre>
		 */
		private void waitForWork()
		{
			// Stays 0 when the manager is neither in recovery nor connected with heart beats
			// enabled.
			int sleepTime = 0;

			if (isInRecovery())
			{
				// We are in recovery mode so sleep for the recovery interval.
				sleepTime = getRecoveryInterval();
			}
			else if (isConnected() && isHeartBeatEnabled()) 
			{
				// We are in heartbeat mode so sleep for the heart beat interval.
				sleepTime = getHeartBeatInterval();
			}

			sleepForPeriod(sleepTime);
		}
	}

	/**
	 * This class extends AbstractNotificationThread and provides the implementation
	 * for the abstract methods defined by AbstractNotificationThread. This class then runs in a
	 * separate thread to maintain listeners and notify them when the service goes down or comes 
	 * back online, etc.
	 */
	private class NotificationThread extends AbstractNotificationThread
	{
		/// Logging
		private final SplkLoggerSSFJ logger = new SplkLoggerSSFJ(NotificationThread.class);

		/// Base name of the thread
		private static final String NOTIFICATION_THREAD_NAME = "notification thread";

		/** <code>NotificationThread</code> constructor which gives the thread the name <name>
		 *  notification thread. Allows the caller to provide a generic, meaningful name.
		 *
		 * @param name thread name
		 */
		public NotificationThread(final String name)
		{
			super(name + " " + NOTIFICATION_THREAD_NAME);
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			try
			{
				log.callBegin();

				/* The request to shutdown the thread will result in 
				 * AbstractNotificationThread.isShutDown() returning true.
				 */
				while (!isShutdown())
				{
					notifyListeners();

					// Sleep until it is time to perform some more work.
					sleepForPeriod(0L);
				}
			}
			// This catch is a last resort if an uncaught exception is thrown.
			catch (final Exception nestedException)
			{
				final SplkIllegalStateException e = new SplkIllegalStateException(nestedException);
				log.debug("Caught <%s> which should not happen.", e);
			}
			finally
			{
				log.callEnd();
				NDC.remove();
			}
		}

		/**
		 * <code>toString</code> dumps the contents as a comma-separated list.
		 *
		 * @return contents
		 */
		@Override
		public String toString()
		{
			final StringBuilder buffer = new StringBuilder("NotificationThread{");
			buffer.append("name=").append(super.getName()).append("'}");
			return buffer.toString();
		}

		/**
		 * <code>notifyListeners</code> sends out notifications when needed. This method sends out a notification
		 * as long as there is a status in the notification queue.
		 */
		private void notifyListeners()
		{
			try
			{
				ServiceStatus status = null;

				// Do this until someone causes an exception.
				while (!isShutdown())
				{
					// Retrieve a status from the queue.
					status = getStatus();

					// Notify the listeners about the status.
					notifyListeners(status.isUp(), status.getHost());

					// Remove the utilized status.
					status = null;
				}
			}
			// When this is caught it is because there are no more status elements in the queue.
			catch (final IndexOutOfBoundsException e)
			{
				// Reaching here is the normal end of a drain: every queued status has been
				// delivered and run() goes back to sleep.
				log.dump("Caught <%s> which is ignored.", e);
			}
		}

		/**
		 * <code>getStatus</code> returns the element in the queue. Since this object is used as a
		 * synchronization point, care should be taken to minimize processing done.
		 *
		 * @return ServiceStatus containing the status of the service
		 */
		private ServiceStatus getStatus()
		{
			ServiceStatus status = null;
			synchronized (ConnectionManager.this.notificationQueue)
			{
				// An empty queue makes remove(0) throw IndexOutOfBoundsException, and the draining
				// loop in notifyListeners() relies on that to stop. Returning null here instead
				// would fail at status.isUp().
				status = ConnectionManager.this.notificationQueue.remove(0);

				logger.call("Got <%s> status.", status);
			}
			return status;
		}

		/**
		 * <code>notifyListeners</code> passes the state of the service and host to the listeners.
		 *
		 * @param isUp true if service is up
		 * @param host host/service to which the connection is based 
		 */
		private void notifyListeners(final boolean isUp, final String host)
		{
			try
			{
				log.callBegin("Connection is up <%b> Host <%s>.", isUp, host);

				// So we don't hold the lock for very long, make a local copy.
				Set<IConnectionListener> localListeners = null;
				synchronized (ConnectionManager.this.listeners)
				{
					// Listeners added after this copy miss the status being delivered, and one
					// removed after it still gets it.
					localListeners = new HashSet<IConnectionListener>(ConnectionManager.this.listeners);
				}

				/* Iterate through and notify each listener. By doing this on a copy,
				 * we allow the listener to remove itself without causing concurrent
				 * modification issues.
				 */
				for (IConnectionListener listener : localListeners)
				{
					logger.trace("Notifying <%s> listener.", listener);
					// Runtime exceptions from a listener are logged and ignored, so the other
					// listeners are still told and this thread keeps running.
					try
					{
						listener.statusChanged(isUp, host);
					}
					catch (final RuntimeException e)
					{
						log.dump("Caught <%s> which is ignored.", e);
					}
				}
			}
			finally
			{
				log.callEnd();
			}
		}
	}
}
