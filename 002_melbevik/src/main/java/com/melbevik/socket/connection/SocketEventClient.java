package com.melbevik.socket.connection;

import com.melbevik.connection.IConnectionStatusListener;
import com.melbevik.connection.ISendHeartBeat;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.MelbevikEventObservable;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.socket.event.dto.MelbevikHeartBeatEvent;
import com.melbevik.thread.ThreadUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.socket.SplkInvalidPacketException;
import com.melbevik.util.socket.SplkNotYetConnectedException;
import com.melbevik.util.socket.SplkSocketException;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is used by SSF clients to establish a connection to a socket based
 * SSF service which acts as the server. It listens for connection status changes
 * and starts a receiver thread once the connection is up.
 */
public class SocketEventClient implements IConnectionStatusListener {

    public final static int DEFAULT_CHECK_FOR_CONNECTION_INTERVAL = 1000;
    public final static int WAIT_FOR_THREAD_START_DELAY = 1000;

    private final static SplkLoggerSSFJ log = new SplkLoggerSSFJ(
            SocketEventClient.class);
    /**
     * This is a fair lock, so waiting threads get it in arrival order; a writer is not starved by
     * repeated readers.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(
            true);

    protected final MelbevikEventObservable observable;
    protected final SocketConnectionManager socketConnectionMgr;

    private Thread receiverThread;
    private boolean isShutdownFlag = false;
    private int checkForConnectionInterval = DEFAULT_CHECK_FOR_CONNECTION_INTERVAL;

    /**
     * Defaults to "HEART_BEAT"; the setter rejects null or empty names, so heart beats always
     * carry a non-empty component.
     */
    private String heartBeatComponent = "HEART_BEAT";

    public SocketEventClient(MelbevikEventObservable observable,
            String clientName) throws SplkIllegalArgumentException {
        this(observable, clientName, DEFAULT_CHECK_FOR_CONNECTION_INTERVAL);
    }

    public SocketEventClient(MelbevikEventObservable observable,
            String clientName, int checkForConnectionInterval)
            throws SplkIllegalArgumentException {
        this(observable, new SocketConnectionManager(clientName),
                checkForConnectionInterval);
    }

    /**
     * Creates a new <code>SocketEventClient</code> object.
     *
     * @param observable Observable that will be notified when the client receives an event from the remote server.
     * @param socketConnectionMgr Socket Connection information
     * @throws SplkIllegalArgumentException Any argument is null or check for connection time is less than 1.
     */
    public SocketEventClient(MelbevikEventObservable observable,
            SocketConnectionManager socketConnectionMgr)
            throws SplkIllegalArgumentException {
        this(observable, socketConnectionMgr,
                DEFAULT_CHECK_FOR_CONNECTION_INTERVAL);
    }

    public SocketEventClient(MelbevikEventObservable observable,
            SocketConnectionManager socketConnectionMgr,
            int checkForConnectionInterval) throws SplkIllegalArgumentException {
        try {
            log.callBegin(
                    "Begin. Observable <%s> Socket connection manager <%s> Check time <%d>.",
                    observable, socketConnectionMgr,
                    checkForConnectionInterval);

            // All arguments are checked before any field is set or this client is registered, so
            // an invalid argument leaves the manager untouched.
            ExceptionUtils.isNull(observable, "Observable");
            ExceptionUtils.isNull(socketConnectionMgr,
                    "Socket connection manager");
            // The interval is in milliseconds and must be at least 1, since the receiver sleeps
            // for this long between connection checks.
            ExceptionUtils.belowMin(checkForConnectionInterval, 1,
                    "Check for connection interval");

            this.observable = observable;

            this.socketConnectionMgr = socketConnectionMgr;
            this.checkForConnectionInterval = checkForConnectionInterval;

            // The fields are assigned before this object is registered as a listener, because
            // statusChanged and the heart beat sender use socketConnectionMgr and the component
            // name.
            socketConnectionMgr.addListener(this);
            socketConnectionMgr.getConnectionManager().setHeartBeatSender(
                    new DefaultHeartBeatSender());
        } finally {
            log.callEnd();
        }
    }

    public MelbevikEventObservable getObservable() {
        return observable;
    }

    public SocketConnectionManager getSocketConnectionManager() {
        return socketConnectionMgr;
    }

    public String getName() {
        return socketConnectionMgr.getName();
    }

    public boolean isConnected() {
        return socketConnectionMgr.isConnected();
    }

    public boolean isInRecovery() {
        return socketConnectionMgr.isInRecovery();
    }

    public boolean isShutdown() {
        return isShutdownFlag;
    }

    public int getCheckForConnectionInterval() {
        try {
            lock.readLock().lock();
            return checkForConnectionInterval;
        } finally {
            lock.readLock().unlock();
        }
    }

    public List<SocketConnectionInformation> getRemoteServices() {
        return socketConnectionMgr.getRemoteServices();
    }

    public String getHeartBeatComponent() {
        try {
            lock.readLock().lock();
            return heartBeatComponent;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setRemoteServices(List<SocketConnectionInformation> remoteServices)
            throws SplkIllegalArgumentException {
        socketConnectionMgr.setRemoteServices(remoteServices);
    }

    /**
     * Sets the time in milliseconds to wait between checks for the
     * connection to be up.
     *
     * @param checkForConnectionInterval Time in milliseconds
     * @throws SplkIllegalArgumentException Value is less than 1.
     */
    public void setCheckForConnectionInterval(int checkForConnectionInterval)
            throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Time <%d>.", checkForConnectionInterval);

            ExceptionUtils.belowMin(checkForConnectionInterval, 1,
                    "Check for connection interval");

            try {
                lock.writeLock().lock();
                this.checkForConnectionInterval = checkForConnectionInterval;
            } finally {
                lock.writeLock().unlock();
            }
        } finally {
            log.callEnd();
        }
    }

    public void setHeartBeatComponent(String heartBeatComponent)
            throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Heart beat component name <%s>.",
                    heartBeatComponent);

            ExceptionUtils.isNullOrEmpty(heartBeatComponent,
                    "Heart beat component name");

            try {
                lock.writeLock().lock();
                this.heartBeatComponent = heartBeatComponent;
            } finally {
                lock.writeLock().unlock();
            }
        } finally {
            log.callEnd();
        }
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder("SocketEventClient{");

        buffer.append("observable=").append(observable);
        buffer.append(",socketConnectionMgr=").append(socketConnectionMgr);
        // These fields are read without taking the lock.
        buffer.append(",isShutdownFlag=").append(isShutdownFlag);
        buffer.append(",checkForConnectionInterval=").append(
                checkForConnectionInterval).append('}');

        return buffer.toString();
    }

    public void connect() throws SplkConnectException,
            SplkObjectNotFoundException {
        socketConnectionMgr.connect();
    }

    public void disconnect() throws SplkConnectException {
        socketConnectionMgr.disconnect();
    }

    public void doRecovery(boolean dropActiveConnection) {
        socketConnectionMgr.doRecovery(dropActiveConnection);
    }

    public void doRecovery(Object currentConn) {
        socketConnectionMgr.doRecovery(currentConn);
    }

    /**
     * Shutdown runs only once: later calls return at once, and the flag is checked again under the
     * write lock so that only one of several concurrent callers shuts down the manager and
     * interrupts the receiver.
     */
    public void shutdown() {
        try {
            log.callBegin();

            // Return if already shutdown.
            if (isShutdownFlag) {
                return;
            }

            try {
                lock.writeLock().lock();

                // A second caller may have set the flag between the unlocked check above and
                // taking the lock; returning here stops the manager being shut down twice.
                if (isShutdownFlag) {
                    return;
                }

                isShutdownFlag = true;
            } finally {
                lock.writeLock().unlock();
            }

            // Shut down the connection manager.
            socketConnectionMgr.shutdown();
            // Interrupt receiver thread.

            final Thread localReceiverThread = receiverThread;

            if (null != localReceiverThread) {
                localReceiverThread.interrupt();
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Sends an event over the connection socket. Updates last operation time before returning.
     * 
     * @param melbevikEvent Event to send.
     * @throws SplkNotYetConnectedException Socket has not connected yet.
     * @throws SplkSocketException Error occurred with socket.
     * @throws SplkIllegalArgumentException Any argument is invalid.
     */
    public void sendEvent(final MelbevikEvent melbevikEvent)
            throws SplkNotYetConnectedException, SplkSocketException,
            SplkIllegalArgumentException {

        try {
            log.callBegin("Begin. Event <%s>.", melbevikEvent);

            final Socket channel = socketConnectionMgr.getSocket();

            // No active connection.
            if (null == channel) {
                // Sending is refused until the manager has a socket; no event is queued for later.
                final SplkNotYetConnectedException e = new SplkNotYetConnectedException(
                        "Client <" + getName()
                                + "> has not connected to socket service yet.");
                e.logCall();
                throw e;
            }

            MelbevikEventFactory.getInstance().writeEvent(channel,
                    melbevikEvent);

            // The last operation time is only updated after the write succeeds. A failed write
            // throws first and leaves the time as it was.
            socketConnectionMgr.setLastOperationTime();
        } finally {
            log.callEnd();
        }
    }

    /**
     * Invoked to indicate the connection to this service has been established or
     * torn down. When it is up, a receiver thread is created to start listening
     * for data from the remote service.
     *
     * @param isUp Status of connection.
     * @param host Remote host.
     */
    @Override
    public void statusChanged(Boolean isUp, String host) {
        try {
            log.callBegin("Begin. Is up <%s> Host <%s>.", isUp, host);

            // Only create a new thread if none is running.
            if (isUp && ((null == receiverThread) || (Thread.State.TERMINATED == receiverThread.getState()))) {
                receiverThread = new ReceiverThread(socketConnectionMgr.getName());
                receiverThread.start();

                // The wait is capped at WAIT_FOR_THREAD_START_DELAY (1000 ms); a timeout is only
                // logged, and the thread may still start later.
                if (!ThreadUtils.waitForStart(receiverThread, WAIT_FOR_THREAD_START_DELAY)) {
                    log.debug("Timeout waiting for <%s> receiver thread to start.", getName());
                }
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Attempts to receive and dispatch an event from the socket. On invalid data,
     * recovery is initiated unless the client has been shut down.
     *
     * @throws SplkIllegalStateException Raised while dispatching the event.
     */
    private void receiveAndDispatchEvent() throws SplkIllegalStateException {
        try {
            log.callBegin();

            final Socket conn = socketConnectionMgr.getSocket();

            try {
                final MelbevikEvent newEvent = MelbevikEventFactory.getInstance()
                        .readEvent(conn);

                // Data was read from the socket channel. Notify registered observers.
                observable.notifyObservers(newEvent);
            } catch (final SplkInvalidPacketException e) {
                // Once the client is shut down, an invalid packet is expected and recovery is
                // skipped. Otherwise recovery is asked for on the socket this read used, not
                // whatever socket the manager holds by then.
                if (!isShutdown()) {
                    log.debug(
                            "Caught <%s> which should not happen. Initiating recovery.",
                            e);
                    log.SSFJ3002(socketConnectionMgr.getName(), e);
                    socketConnectionMgr.doRecovery(conn);
                } else {
                    log.debug("Timeout while reading from socket. <%s>", e);
                }
            } catch (SplkIllegalArgumentException e) {
                // Same rule as above: recovery is skipped after shutdown. A
                // SplkIllegalStateException raised while notifying observers is not caught here
                // and ends the receiver thread.
                if (!isShutdown()) {
                    log.debug(
                            "Caught <%s> which should not happen. Initiating recovery.",
                            e);
                    log.SSFJ3002(socketConnectionMgr.getName(), e);
                    socketConnectionMgr.doRecovery(conn);
                }
            }
        } finally {
            log.callEnd();
        }
    }

    private class ReceiverThread extends Thread {
        public ReceiverThread(final String name) {
            super(name + " socket event receiver thread");
            // As a daemon thread, the receiver does not keep the JVM running.
            setDaemon(true);
        }

        /**
         * Called by socket receiver thread to wait for event notification. After an event has been received and
         * the observers notified, we will wait for more events.
         *
         * <p>We will continue this cycle until the client is shut down.
         */
        @Override
        public void run() {
            try {
                log.callBegin();

                // The outer loop runs until shutdown. While connected, the inner loop reads events
                // back to back with no pause; when not connected, the thread sleeps for the check
                // interval (at least 1 ms) and then checks again.
                while (!isShutdown()) {
                    // Read while connected, otherwise wait and check again.
                    while (socketConnectionMgr.isConnected()) {
                        receiveAndDispatchEvent();
                    }

                    ThreadUtils.sleepForPeriod(getCheckForConnectionInterval());
                }
            } catch (SplkIllegalStateException e) {
                // An illegal state stops the receiver thread.
                return;
            } finally {
                log.callEnd();
            }
        }
    }

    /**
     * This class sends MelbevikHeartBeatEvents to the server to indicate that the 
     * client is still alive.
     */
    private class DefaultHeartBeatSender implements ISendHeartBeat {
        @Override
        public String toString() {

            StringBuilder buffer = new StringBuilder("DefaultHeartBeatSender{");

            buffer.append('}');

            return buffer.toString();
        }

        @Override
        public void sendHeartBeat() throws SplkConnectException {
            try {
                sendEvent(new MelbevikHeartBeatEvent(getHeartBeatComponent()));
                // Not connected yet or invalid event: the heart beat is skipped.
            } catch (SplkNotYetConnectedException notYetConnectedException) {
            } catch (SplkSocketException e) {
                // A socket failure is rethrown as a connect failure with the same error number, so
                // the connection manager's heart beat handling sees it. Not being connected yet,
                // or a rejected event, just skips this beat.
                throw new SplkConnectException(e.getErrorNumber(), e
                        .getMessage(), e);
            } catch (SplkIllegalArgumentException illegalArgumentException) {
            }
        }

    }

}
