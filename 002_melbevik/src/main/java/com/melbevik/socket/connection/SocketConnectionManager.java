/*
 * Wraps a connection manager whose implementer is a SocketConnectionImplementer and adds
 * socket-specific operations on top of it. Each constructor ends with the inherited connectionMgr
 * field set. It is set either to a new ConnectionManager built from a name and implementer, or to
 * a supplied manager whose implementer is type-checked. The remote-services, socket and channel
 * accessors all forward to the implementer returned by getConnectionImplementer(), so they rely on
 * that field having been set.
 */
package com.melbevik.socket.connection;

import com.melbevik.connection.AbstractConnectionManager;
import com.melbevik.connection.ConnectionManager;
import com.melbevik.connection.ConnectionManagerTemplate;
import com.melbevik.connection.IConnectionImplementer;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.List;

public class SocketConnectionManager
extends ConnectionManagerTemplate<SocketConnectionImplementer>
{
//----------------------------------------------------------------------------
//                               STATIC VARIABLES
//----------------------------------------------------------------------------

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(SocketConnectionManager.class);

//----------------------------------------------------------------------------
//                               CONSTRUCTORS
//----------------------------------------------------------------------------

    public SocketConnectionManager(String name)
    throws SplkIllegalArgumentException
    {
        // Builds a fresh implementer under the same name, so the manager and its implementer are
        // created with one shared name.
        this(name, new SocketConnectionImplementer(name));
    }


    public SocketConnectionManager(String name,
                                   SocketConnectionImplementer connectionImpl)
    throws SplkIllegalArgumentException
    {
        // The try/finally pairs callBegin with callEnd even when construction throws, so the begin
        // and end log calls stay balanced.
        try
        {
            log.callBegin("Begin. Name <%s> Implementer <%s>.", name, connectionImpl);
            // Sets the inherited connectionMgr field; the parameter type already fixes the
            // implementer's type, so no runtime type check is made here.
            connectionMgr = new ConnectionManager(name, connectionImpl);
        }
        finally
        {
            log.callEnd();
        }
    }


    /**
     * SocketConnectionManager requires the connectionImpl to be of type
     * SocketConnectionImplementer or a derived class.  Use this constructor
     * if your connectionImpl is a derived class of SocketConnectionImplementer.
     *
     * @param connectionMgr connection manager whose implementer is a
     *                      SocketConnectionImplementer
     */
    public SocketConnectionManager(AbstractConnectionManager connectionMgr)
    throws SplkIllegalArgumentException
    {
        try
        {
            log.callBegin("Begin. Connection manager <%s>.", connectionMgr);
            ExceptionUtils.isNull(connectionMgr, "Connection manager");
            // Assigned before the type check because
            // throwIfNotSocketConnectionImplementerOrDerivedClass reads connectionMgr.getName()
            // for its message; if the check fails the constructor still throws.
            this.connectionMgr = connectionMgr;
            IConnectionImplementer impl = connectionMgr.getConnectionImplementer();
            ExceptionUtils.isNull(impl, "Connection implementer");
            // Rejects a manager whose implementer is not a SocketConnectionImplementer, which the
            // forwarding accessors below depend on.
            throwIfNotSocketConnectionImplementerOrDerivedClass(impl);
        }
        finally
        {
            log.callEnd();
        }
    }

    //----------------------------------------------------------------------------
    //                                   METHODS
    //----------------------------------------------------------------------------
    // delegate to ConnectionImplementer
    public List<SocketConnectionInformation> getRemoteServices()
    {
        return getConnectionImplementer().getRemoteServices();
    }
    
    // delegate to ConnectionImplementer
    public void setRemoteServices(List<SocketConnectionInformation> remoteServices) throws SplkIllegalArgumentException
    {
        getConnectionImplementer().setRemoteServices(remoteServices);
    }
    
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder("SocketConnectionManager{");
        // Nests the template's own text, giving SocketConnectionManager{ followed by the super
        // text and a closing brace.
        buffer.append(super.toString()).append("}");
        
        return (buffer.toString());
    }

    public Socket getSocket()
    {
        return getConnectionImplementer().getSocket();
    }

    public SocketChannel getChannel()
    {
        return getConnectionImplementer().getChannel();
    }

    // -----------------------------------------------------------------------

    private void throwIfNotSocketConnectionImplementerOrDerivedClass(IConnectionImplementer connectionImpl)
    throws SplkIllegalArgumentException
    {
        // A null implementer would also fail instanceof, but the only caller has already passed it
        // to ExceptionUtils.isNull. The exception is logged at debug level before it is thrown.
        if (connectionImpl instanceof SocketConnectionImplementer == false)
        {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(
            String.format("Connection implementer in connection manager %s " +
            "is not SocketConnectionImplementer.", connectionMgr.getName()));
            e.logDebug();
            throw e;
        }
    }
}
