package com.melbevik.emailmanager.server.socket;

import com.melbevik.dto.IInputOutputEvents;
import com.melbevik.dto.PackageAnnotationEvents;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.ConcreteConnectionManager;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.connection.AbstractNotificationThread;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.NDC;

/**
 * Client class which receives and sends events from and to CAD.
 */
public class EEMServerSocketClient implements IInputOutputEvents {

	private static final SplkLoggerEEM log = new SplkLoggerEEM(EEMServerSocketClient.class);

	/**
	 * The name of the package containing the event classes.
	 */
	private static final String EVENTS_PACKAGE = "com.melbevik.eem_server";

	private static final MelbevikEventFactory eventFactory = MelbevikEventFactory.getInstance();

	/**
	 * The connection wrapper containing sockets and communications.
	 */
	private final ConcreteConnectionManager connection;

	/**
	 * Thread which handles inbound events from the server.
	 */
	private AbstractNotificationThread receiverThread;

	/**
	 * Set once this client has been shut down.
	 */
	private volatile boolean isShutdown;

	/**
	 * Class used to get the in/out event names from a package.
	 */
	private PackageAnnotationEvents events;

	public Vector<IEEMEventListener> listeners;

	public EventDispatcher<MelbevikEvent, IEEMEventListener> dispatcher;

	/**
	 * Creates a client instance configured with the specified host name and
	 * port
	 *
	 * @param host the host socket address
	 * @param port the host socket port
	 * @throws SplkIllegalArgumentException if the host or port is invalid
	 */
	public EEMServerSocketClient(String host, int port) throws SplkIllegalArgumentException {
		try {
			log.callBegin();
			this.events = new PackageAnnotationEvents(EVENTS_PACKAGE);
			this.listeners = new Vector<IEEMEventListener>();
			this.dispatcher = new EventDispatcher<MelbevikEvent, IEEMEventListener>(IEEMEventListener.SUBMIT_METHOD_NAME);
			connection = new ConcreteConnectionManager(host, port);
			// The thread is started last because its loop reads connection, listeners and
			// dispatcher, so all of them must already be set.
			createReceiverThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Creates a client instance.
	 *
	 * @throws SplkIllegalArgumentException if the connection cannot be created
	 */
	public EEMServerSocketClient() throws SplkIllegalArgumentException {
		try {
			log.callBegin();
			this.events = new PackageAnnotationEvents(EVENTS_PACKAGE);
			this.listeners = new Vector<IEEMEventListener>();
			this.dispatcher = new EventDispatcher<MelbevikEvent, IEEMEventListener>(IEEMEventListener.SUBMIT_METHOD_NAME);

			// Creates the connection manager with its default settings
			connection = new ConcreteConnectionManager();
			// Same order as the other constructor: the receiver thread starts only after every
			// field it reads is assigned.
			createReceiverThread();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Return true if shutdown otherwise false.
	 *
	 * @return true if shutdown otherwise false.
	 */
	public boolean isShutdown() {
		log.trace("Is shutdown <%b>.", isShutdown);

		return isShutdown;
	}

	/**
	 * See IInputOutputEvents#getInputEventNames().
	 */
	@Override
	public Set<String> getInputEventNames() {
		return events.getInputEventNames();
	}

	/**
	 * See IInputOutputEvents#getOutputEventNames().
	 */
	@Override
	public Set<String> getOutputEventNames() {
		return events.getOutputEventNames();
	}

	/**
	 * Add the specified listener.
	 *
	 * @param listener the listener interface
	 */
	public void addListener(IEEMEventListener listener) {
		// Duplicates are skipped, so a listener added twice is still notified once per event.
		// Locking on listeners matches receiveEvent, which holds the same lock while iterating.
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Remove the specified listener.
	 *
	 * @param listener the listener interface
	 */
	public void removeListener(IEEMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Re-initializes the connection, if needed.
	 */
	public void recoverConnection() {
		connection.doRecovery(true);
	}

	/**
	 * Creates the thread that handles receipt of inbound events.
	 */
	private void createReceiverThread() {
		try {
			log.callBegin();
			log.call("Creating receiver thread.");
			receiverThread = new ReceiverThread();
			// Daemon, so this thread alone never keeps the JVM running.
			receiverThread.setDaemon(true);
			receiverThread.start();
			log.call("Created receiver thread.");
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Transmits the specified event to the eem_server. Construct an event and
	 * then call submit to send it.
	 *
	 * <pre>
	 * For example:
	 * ReloadAppConfigEvent event = new ReloadAppConfigEvent();
	 * client.submit(event);
	 * </pre>
	 *
	 * @param event the event
	 * @throws SplkIllegalArgumentException if the event is invalid
	 */
	public synchronized void submit(MelbevikEvent event) throws SplkIllegalArgumentException {
		try {
			log.callBegin("Event <%s>", event);

			// A null event is rejected even after shutdown, before the shutdown check.
			ExceptionUtils.checkIfNull(event, 9999, "Internal error: Event is null.");

			// After shutdown the event is dropped silently. Only submitWithExceptions reports
			// this.
			if (!isShutdown()) {
				try {
					// sends the event to the server
					connection.sendEvent(event);
				} catch (SplkConnectException e) {
					// Send failures never reach the caller; they are only logged at debug level.
					log.debug("Caught <%s> which is ignored.", e);
				} catch (SplkObjectNotFoundException e) {
					log.debug("Caught <%s> which is ignored.", e);
				} catch (SplkIllegalArgumentException e) {
					log.debug("Caught <%s> which is ignored.", e);
				} catch (Throwable e) {
					// OutOfMemoryError gets its own log code but, like every other Throwable here,
					// is not rethrown.
					if (e instanceof OutOfMemoryError) {
						log.EEM2001(e);
					} else {
						log.debug("Caught <%s> which should not happen.", e);
					}
				}
			}
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Transmits the specified event to the eem_server. It does not
	 * attempt recovery in case of failure and passes send errors on to
	 * the caller. Throws IllegalStateException if the client is shut down.
	 *
	 * @param event the event
	 * @throws Exception if the event is invalid or cannot be sent
	 *
	 */
	public synchronized void submitWithExceptions(MelbevikEvent event) throws Exception {
		try {
			log.callBegin("Event <%s>", event);

			ExceptionUtils.checkIfNull(event, 9999, "Internal error: Event is null.");

			if (!isShutdown()) {
				connection.sendEvent(event);
			} else {
				throw new IllegalStateException("Socket is shutdown.");
			}
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Shutdown by closing the connections.
	 */
	public synchronized void shutdown() {
		try {
			log.callBegin();
			// The EEM0005 message is logged only on the first call; later calls still repeat the
			// remaining steps.
			if (!isShutdown)
				log.EEM0005();
			// Set before stopping the receiver so its loops see the flag and exit, and so that
			// errors raised while closing skip recovery.
			isShutdown = true;

			if (receiverThread != null) {
				receiverThread.shutdown();
				// Cleared so a second shutdown does not stop the thread again.
				receiverThread = null;
			}

			connection.shutdown();
		} finally {
			log.callEnd();
		}
	}

	/**
	 * Human readable form of this instance.
	 *
	 * @return human readable form of this instance.
	 */
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder("CADEEMConnectorSocketClient{");

		buffer.append("',connection=").append(connection);
		buffer.append(",isShutdown=").append(isShutdown);
		buffer.append('}');

		return buffer.toString();
	}

	/**
	 * Inner class which is loop relaying events sent from CAD to its listeners.
	 */
	private class ReceiverThread extends AbstractNotificationThread {

		/**
		 * The poll interval, in milliseconds, when monitoring for incoming data
		 * from the host.
		 */
		public static final int POLL_CONNECTION_INTERVAL = 500;

		/**
		 * Monitor whose waiters are notified on wakeup.
		 */
		private final List<MelbevikEvent> dispatcherQueue = new ArrayList<MelbevikEvent>();

		/**
		 * Constructor.
		 */
		private ReceiverThread() {
			super("Connector receiver thread");
		}

		/**
		 * See java.lang.Runnable#run().
		 */
		@Override
		public void run() 
		{
			try {
				log.callBegin();

				// The inner loop reads events back to back while connected. When disconnected, the
				// outer loop checks again every 500 ms until shutdown.
				while (!isShutdown()) {
					while (connection.isConnected() && !isShutdown()) {
						receiveEvent();
					}

					sleepForPeriod(POLL_CONNECTION_INTERVAL);
				}

				log.call("Thread stopped.");
			} finally {
				log.callEnd();
				// Clears the log4j nested diagnostic context held for this thread.
				NDC.remove();
			}
		}

		/**
		 * See com.melbevik.util.connection.AbstractNotificationThread#wakeup().
		 */
		@Override
		public void wakeup() {
			super.wakeup();

			// Also wakes any thread waiting on the dispatcherQueue monitor, not only the base
			// class waiters.
			synchronized (dispatcherQueue) {
				dispatcherQueue.notifyAll();
			}
		}

		/**
		 * Receives a single event and dispatches it.
		 */
		private void receiveEvent() {
			Socket link = null;
			try {
				link = connection.getConnection(true);
				MelbevikEvent event = eventFactory.readEvent(link);
				
				try 
				{
					// The lock is held for the whole dispatch, so addListener and removeListener
					// block until every listener has handled the event. An exception from one
					// listener ends the loop, so later listeners miss that event.
					synchronized (listeners) 
					{
						for (IEEMEventListener listener : listeners) 
						{
							dispatcher.dispatch(event, listener);
						}
					}
				} 
				catch (NoSuchMethodException e) {
					log.debug("Unable to notify for event type <%s>", event.getClass().getName());
				} catch (IllegalArgumentException e) {
					log.debug("Unable to notify for event type <%s>", event.getClass().getName());
				} catch (InvocationTargetException e) {
					log.debug("Caught exception notifying for event type <%s>", event.getClass().getName());
					log.stack(e.getCause());
				}
			} catch (SplkInvalidPacketException e) {
				// A link this client closed itself (recoverConnection) was dropped already, so the
				// active connection, opened after it, is not dropped for its failed read.
				if (!isShutdown && !link.isClosed()) {
					final Throwable nestedException = e.getNestedException();

					// Recovery runs only for error number 0 when the cause is not a
					// SocketTimeoutException. Read timeouts are the normal idle case and do not
					// recover.
					if ((e.getErrorNumber() == 0) && ((null == nestedException) || !(nestedException instanceof SocketTimeoutException))) {
						log.debug("Caught <%s> which should not happen. Initiating recovery.", e);

						connection.doRecovery(true);
					}
				}

				// This is logged for every invalid packet, including those that just started
				// recovery.
				log.dump("Timeout while reading from socket. <%s>", e);
			} catch (SplkConnectException e) {
				log.debug("Caught <%s> which should not happen.", e);
			} catch (SplkObjectNotFoundException e) {
				log.debug("Caught <%s> which should not happen.", e);
			} catch (SplkIllegalArgumentException e) {
				// Unlike connect and not-found errors, an invalid argument while reading triggers
				// recovery unless shut down.
				if (!isShutdown) {
					log.debug("Caught <%s> which should not happen. Initiating recovery.", e);

					connection.doRecovery(true);
				}
			} catch (Throwable e) {
				// Any other failure also triggers recovery unless shut down; OutOfMemoryError is
				// logged with its own code first.
				if (!isShutdown) {
					if (e instanceof OutOfMemoryError) {
						log.EEM2001(e);
					} else {
						log.debug("Caught <%s> which should not happen.", e);
					}

					connection.doRecovery(true);
				}
			}
		}
	}
	
	public ConcreteConnectionManager getConnection() 
	{
		return connection;
	}
}
