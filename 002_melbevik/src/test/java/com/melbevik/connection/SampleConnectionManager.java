/*
 * Supplies a stub connection manager for tests that stores only a name, a connection implementer
 * and a heartbeat sender, and answers every other query with a fixed value. Setters other than
 * setHeartBeatSender discard their argument, and the connection routines do nothing. This lets
 * tests drive a wrapper such as ConnectionManagerTemplate without a real service.
 */
package com.melbevik.connection;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

public class SampleConnectionManager extends AbstractConnectionManager {
    private String name;
    private IConnectionImplementer connImpl;
    private ISendHeartBeat heartBeatSender;
    
    /**
     * Leaves connImpl null, so getConnectionImplementer returns null for a manager built this way.
     */
    public SampleConnectionManager(String name) {
        this.name = name;
    }
    
    public SampleConnectionManager(String name, IConnectionImplementer connImpl) {
        this.name = name;
        this.connImpl = connImpl;
    }

    public IConnectionImplementer getConnectionImplementer() {
        return connImpl;
    }

	public String getName() {
		return name;
	}

    public ISendHeartBeat getHeartBeatSender() {
        return heartBeatSender;
    }
    
    public boolean isHeartBeatEnabled() {
        return false;
    }
    
    public int getHeartBeatInterval() {
        return 0;
    }
    
    /**
     * Always true, whatever setRecoveryEnabled was given: calling setRecoveryEnabled(false) and
     * then isRecoveryEnabled() still gives true.
     */
    public boolean isRecoveryEnabled() {
        return true;
    }
    
	public int getRecoveryInterval() {
		return 0;
	}
    
    public boolean isConnected() {
        return false;
    }
    
	public boolean isInRecovery() {
		return false;
	}
    
    public String getHost() {
        return "";
    }
    
    public void setHeartBeatSender(ISendHeartBeat heartBeatSender) { 
        this.heartBeatSender = heartBeatSender;
    }
    
    public void setHeartBeatEnabled(boolean isEnabled) {
    }
    
    public void setHeartBeatInterval(int interval) throws SplkIllegalArgumentException {
    }
    
    public void setRecoveryEnabled(boolean isEnabled) {
    }
    
	public void setRecoveryInterval(int interval) throws SplkIllegalArgumentException {}
    
    public void setLastOperationTime() {
    }
    
    /**
     * Empty, so ConnectionManagerTemplate.toString over this manager yields
     * ConnectionManagerTemplate{connectionMgr=}.
     */
    public String toString() {
        return "";
    }
	
	public void addListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {}
    
	public void removeListener(IConnectionStatusListener listener) throws SplkIllegalArgumentException {}
    
	public void connect() throws SplkConnectException, SplkObjectNotFoundException {}
    
	public void disconnect() throws SplkConnectException {}
    
	public void doRecovery(boolean dropActiveConnection) {}
    
	public void doRecovery(Object currentConn) {}
    
	public void shutdown() {}
}
