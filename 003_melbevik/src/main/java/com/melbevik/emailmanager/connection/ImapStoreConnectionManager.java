/*
 * Puts a ConnectionManager around an ImapStoreConnectionImplementer and installs a heartbeat that
 * checks whether the IMAP store is still alive. All three constructors end with the heartbeat
 * sender set and heartbeat enabled. The first creates a new implementer, the second takes one from
 * the caller, and the third adopts an existing manager after checking that its implementer is an
 * IMAP implementer. The remaining methods pass user, service, pool size, session and store calls
 * through to that implementer.
 */
package com.melbevik.emailmanager.connection;

import com.melbevik.connection.AbstractConnectionManager;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.ConnectionManagerTemplate;
import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.connection.ISendHeartBeat;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Provides connection management for the IMAP store service.
 */
public class ImapStoreConnectionManager
extends ConnectionManagerTemplate<ImapStoreConnectionImplementer> {

    private static final SplkLoggerEEM log =
        new SplkLoggerEEM(ImapStoreConnectionManager.class);

   /**
    * Constructs the object.
    * @param name Name to be applied to connection manager.
    * @throws SplkIllegalArgumentException Thrown if an invalid argument is encountered.
    */
    public ImapStoreConnectionManager(String name)
    throws SplkIllegalArgumentException {
        // Builds a new implementer under the same name as the manager.
        this(name, new ImapStoreConnectionImplementer(name));
    }

   /**
    * Constructs the object with the specified connection implementer.
    * @param name Name to be applied to connection manager.
    * @param connectionImpl Connection implementer.
    * @throws SplkIllegalArgumentException Thrown if an invalid argument is encountered.
    */
    public ImapStoreConnectionManager(
        String name,
        ImapStoreConnectionImplementer connectionImpl)
    throws SplkIllegalArgumentException {
        super();
        try {
            log.callBegin("Begin. Name <%s> Implementer <%s>.", name, connectionImpl);
            // Assigns the connectionMgr field from the template. The later constructors and the
            // heartbeat rely on it.
            this.connectionMgr = new ConnectionManager(name, connectionImpl);
            ((ConnectionManager)connectionMgr).setHeartBeatSender(
                new ImapStoreHeartBeatSender());
            ((ConnectionManager)connectionMgr).setHeartBeatEnabled(true);
        } finally {
            log.callEnd();
        }
    }

   /**
    * Constructs the object with the existing connection manager.
    * @param connectionMgr Existing connection manager.
    * @throws SplkIllegalArgumentException Thrown if an invalid argument is encountered.
    */
    public ImapStoreConnectionManager(AbstractConnectionManager connectionMgr)
    throws SplkIllegalArgumentException {
        super();
        try {
            log.callBegin("Begin. Connection manager <%s>.", connectionMgr);
            // Checks the manager and then its implementer for null before they are used.
            ExceptionUtils.isNull(connectionMgr, "Connection manager");
            this.connectionMgr = connectionMgr;
            IConnectionImplementer impl =
                this.connectionMgr.getConnectionImplementer();
            ExceptionUtils.isNull(
                impl, "Connection implementer");
            // Runs after connectionMgr is assigned, because the error message reads the manager's
            // name. Accepting subclasses keeps the typed getConnectionImplementer calls valid.
            throwIfNotImapStoreConnectionImplementerOrDerivedClass(
                impl);
            this.connectionMgr.setHeartBeatSender(new ImapStoreHeartBeatSender());
            this.connectionMgr.setHeartBeatEnabled(true);
        } finally {
            log.callEnd();
        }
    }

    public List<EmailConnectionInformation> getRemoteServices() {
        return getConnectionImplementer().getRemoteServices();
    }

    public String getUserName() {
        return getConnectionImplementer().getUserName();
    }

    public int getPort() {
        return getConnectionImplementer().getPort();
    }

	/**
	 * Returns false whenever the manager is disconnected. When connected, it reflects the hint
	 * recorded by the implementer's last successful connect.
	 */
	public boolean isSecure() {
		if( isConnected() ) {
			return EmailSecurityConnectionType.SECURE ==
				getConnectionImplementer().getSecurityHint();
		}
		return false;
	}

    public void setRemoteServices(
    	List<EmailConnectionInformation> remoteServices)
    throws SplkIllegalArgumentException {
        getConnectionImplementer().setRemoteServices(remoteServices);
    }

    public void setUserName(String userName)
    throws SplkIllegalArgumentException {
        getConnectionImplementer().setUserName(userName);
    }

    /**
     * Values of zero or below are stored as 1 by the implementer.
     */
    public void setConnectionPoolSize(int connectionPoolSize) {
        getConnectionImplementer()
            .setConnectionPoolSize(connectionPoolSize);
    }

    public void setPassword(String password)
    throws SplkIllegalArgumentException {
        getConnectionImplementer().setPassword(password);
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("ImapStoreConnectionManager{");
        buffer.append(super.toString()).append("}");
        return buffer.toString();
    }


    public Session getSession() {
        return getConnectionImplementer().getSession();
    }

    /**
     * May return null before a connect, after a failed connect, or after the service is destroyed.
     */
    public Store getStore() {
        return getConnectionImplementer().getStore();
    }


    private void throwIfNotImapStoreConnectionImplementerOrDerivedClass(
        IConnectionImplementer connectionImpl
    ) throws SplkIllegalArgumentException {
        if( !(connectionImpl instanceof ImapStoreConnectionImplementer) ) {
                SplkIllegalArgumentException e =
                    new SplkIllegalArgumentException(
                        "Connection implementer in connection manager " +
                            connectionMgr.getName() +
                            " is not ImapStoreConnectionImplementer.");
                e.logDebug();
                throw e;
        }
    }

    /**
     * A non-static inner class, so it reads the enclosing manager's current store at each
     * heartbeat instead of keeping a reference to one store.
     */
    private class ImapStoreHeartBeatSender
    implements ISendHeartBeat {

        public String toString() {
            return "ImapStoreHeartBeatSender{}";
        }

        /**
         * Reports a dead connection with SplkConnectException for three cases: a missing store, a
         * disconnected store, or a store whose default folder cannot be obtained.
         * MessagingException and IllegalStateException from the store calls are turned into the
         * same exception, with the original as its cause.
         */
        public void sendHeartBeat()
        throws SplkConnectException {
            try {
                log.callBegin();
                Store store =
                    ImapStoreConnectionManager.this.getStore();
                log.dump("Store <%s>.", store);
                // The order matters. The null check guards the later calls, and isConnected is
                // tested before getDefaultFolder asks the server for a folder.
                if (null == store || !store.isConnected() ||
                    null == store.getDefaultFolder()) {
                    SplkConnectException e =
                        new SplkConnectException(
                            ImapStoreConnectionManager.this.getName() +
                                " client is no longer connected to service.");
                    e.logDebug();
                    throw e;
                }
            } catch (MessagingException e) {
                SplkConnectException exception =
                    new SplkConnectException(
                        ImapStoreConnectionManager.this.getName() +
                            " client is no longer connected to service.",
                        e);
                exception.logDebug();
                throw exception;
            } catch (IllegalStateException e) {
                SplkConnectException exception =
                    new SplkConnectException(
                        ImapStoreConnectionManager.this.getName() +
                            " client is no longer connected to service.",
                        e);
                exception.logDebug();
                throw exception;
            } finally {
                log.callEnd();
            }
        }
    }
}
