/*
 * Wraps a generic ConnectionManager around an SMTP transport implementer and exposes the
 * implementer's user name, port, remote services, Session and Transport through methods that
 * delegate to it. The constructors either build a new ConnectionManager from a name and
 * implementer, or adopt an existing manager after checking that its implementer is an
 * SmtpTransportConnectionImplementer. Both paths install the inner heart-beat sender and enable
 * heart beats. The sender reads the Transport back through the outer instance and reports a null
 * or disconnected transport, or an IllegalStateException, as SplkConnectException. The setters
 * pass values straight to the implementer, and isSecure reports true only while connected with a
 * SECURE hint.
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

import javax.mail.Session;
import javax.mail.Transport;

public class SmtpTransportConnectionManager
    extends ConnectionManagerTemplate<SmtpTransportConnectionImplementer>
{
    private static final SplkLoggerEEM log = new SplkLoggerEEM(SmtpTransportConnectionManager.class);
    /**
     * Constructor
     * @param name name of the connection used for logging and other purposes
     */
    public SmtpTransportConnectionManager(String name)
            throws SplkIllegalArgumentException
    {
        // Delegates to the two-argument constructor with a new implementer that carries the same
        // name.
        this(name, new SmtpTransportConnectionImplementer(name));
    }

    /**
     * Constructor
     * @param name name of the connection used for logging and other purposes
     * @param connectionImpl object that implements the connection implementer interface. This gives the caller
     *                       complete control over how the connection is established.
     */
    @SuppressWarnings("unchecked")
	public SmtpTransportConnectionManager(String name, SmtpTransportConnectionImplementer connectionImpl)
            throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Name <%s> Implementer <%s>.", name, connectionImpl);
            // connectionMgr is not declared here, so this assigns the field inherited from
            // ConnectionManagerTemplate, which the delegating getters rely on.
            connectionMgr = new ConnectionManager(name, connectionImpl);
            // Installs the SMTP liveness check and switches it on; the adopting constructor below
            // does the same, so every instance built here sends heart beats.
            connectionMgr.setHeartBeatSender(new SmtpTransportHeartBeatSender());
            connectionMgr.setHeartBeatEnabled(true);
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Adopts a manager built elsewhere. The field is assigned before the implementer type check
     * because that check's error message reads the manager's name through the field.
     */
    public SmtpTransportConnectionManager(AbstractConnectionManager connectionMgr)
            throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Connection manager <%s>.", connectionMgr);
            ExceptionUtils.isNull(connectionMgr, "Connection manager");
            this.connectionMgr = connectionMgr;
            IConnectionImplementer impl = connectionMgr.getConnectionImplementer();
            ExceptionUtils.isNull(impl, "Connection implementer");
            // Rejects a manager whose implementer is some other IConnectionImplementer, so the
            // getters and setters here can work with the SMTP implementer.
            throwIfNotSmtpTransportConnectionImplementerOrDerivedClass(impl);
            connectionMgr.setHeartBeatSender(new SmtpTransportHeartBeatSender());
            connectionMgr.setHeartBeatEnabled(true);
        }
        finally
        {
            log.callEnd();
        }
    }
    public List<EmailConnectionInformation> getRemoteServices()
    {
        return getConnectionImplementer().getRemoteServices();
    }

    public String getUserName()
    {
        return getConnectionImplementer().getUserName();
    }

    public int getPort()
    {
        return getConnectionImplementer().getPort();
    }

    /**
     * Returns false whenever the manager is not connected, even if the implementer's security hint
     * is SECURE.
     */
    public boolean isSecure()
    {
        boolean answer = false;
        if(isConnected())
        {
            // Enum constants are singletons, so the identity comparison is exact: any hint other
            // than SECURE, or a null hint, gives false.
            answer = EmailSecurityConnectionType.SECURE == getConnectionImplementer().getSecurityHint();
        }
        return answer;
    }

    public void setRemoteServices(List<EmailConnectionInformation> remoteServices)
            throws SplkIllegalArgumentException
    {
        getConnectionImplementer().setRemoteServices(remoteServices);
    }

    public void setUserName(String userName)
            throws SplkIllegalArgumentException
    {
        getConnectionImplementer().setUserName(userName);
    }

    public void setPassword(String password)
            throws SplkIllegalArgumentException
    {
        getConnectionImplementer().setPassword(password);
    }

    public String toString()
    {
        StringBuilder buffer = new StringBuilder("SmtpTransportConnectionManager{");
        buffer.append(super.toString());
        buffer.append("}");
        return buffer.toString();
    }

    public Session getSession()
    {
        return getConnectionImplementer().getSession();
    }

    public Transport getTransport()
    {
        return getConnectionImplementer().getTransport();
    }

    private void throwIfNotSmtpTransportConnectionImplementerOrDerivedClass(IConnectionImplementer connectionImpl)
            throws SplkIllegalArgumentException
    {
        // instanceof also accepts subclasses of SmtpTransportConnectionImplementer, which the
        // method name allows for.
        if(!(connectionImpl instanceof SmtpTransportConnectionImplementer))
        {
            SplkIllegalArgumentException e =
                new SplkIllegalArgumentException("Connection implementer in connection manager " +
                                                 connectionMgr.getName() +
                                                 " is not SmtpTransportConnectionImplementer.");
            e.logDebug();
            throw e;
        }
    }

    /**
     * Non-static so that it can reach the outer manager's getTransport and getName for each heart
     * beat.
     */
    private class SmtpTransportHeartBeatSender implements ISendHeartBeat
    {
        public String toString()
        {
            return "SmtpTransportHeartBeatSender{}";
        }
        public void sendHeartBeat() throws SplkConnectException
        {
            try
            {
                log.callBegin();
                Transport transport = SmtpTransportConnectionManager.this.getTransport();
                log.dump("Transport <%s>.",transport);
                // Both a missing transport and one whose isConnected returns false count as a lost
                // connection and are reported the same way.
                if(null == transport || !transport.isConnected())
                {
                    SplkConnectException e = new SplkConnectException(SmtpTransportConnectionManager.this.getName() +
                                                                      " client is no longer connected to service.");
                    e.logDebug();
                    throw e;
                }
            }
            catch(IllegalStateException nestedException)
            {
                // An IllegalStateException from the transport checks is rewrapped as the cause of
                // a SplkConnectException, so callers of sendHeartBeat deal with one exception
                // type.
                SplkConnectException e = new SplkConnectException(SmtpTransportConnectionManager.this.getName() +
                                                                  " client is no longer connected to service.",
                                                                  nestedException);
                e.logDebug();
                throw e;
            }
            finally
            {
                log.callEnd();
            }
        }
    }
}
