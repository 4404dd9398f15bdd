package com.melbevik.socket;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.socket.SocketConnectionInformation;
import com.melbevik.util.socket.SocketConnectionManager;

import java.net.Socket;

/**
 * Connection manager for the Connector.
 * 
 */
public final class ConcreteConnectionManager extends SocketConnectionManager {

	/**
	 * Socket read timeout in milliseconds (15 seconds), applied through setSOTimeout.
	 */
	public static final int READ_TIMEOUT = 15000;
	
	/**
	 * Constructor for an empty connection to be formed later.
	 * 
	 * @throws SplkIllegalArgumentException
	 */
	public ConcreteConnectionManager() 
	throws SplkIllegalArgumentException {
		// No service is registered or connected here. Both must happen later.
		super( "Connector connection manager" );
		setKeepConnectionAlive( true );
		setRecoveryEnabled( true );
		setTryAllServices( true );
		setSOTimeout( ConcreteConnectionManager.READ_TIMEOUT );
	}

	/**
	 * Constructor for a new connection.
	 * 
	 * @param host
	 *            Host to connect to
	 * @param port
	 *            Port to connect to
	 * @throws SplkIllegalArgumentException
	 */
	public ConcreteConnectionManager( String host, int port ) 
	throws SplkIllegalArgumentException {
		super( "Connector connection manager" );

		// Registered as the service before connect() runs, so the connection targets this host and
		// port.
		this.currentService = new SocketConnectionInformation( host, port );
		log.call( "Connection info <%s>.", currentService );
		setKeepConnectionAlive( true );
		setRecoveryEnabled( true );
		setTryAllServices( true );

		try {
			setSOTimeout( ConcreteConnectionManager.READ_TIMEOUT );
			addServiceInformation( this.currentService );
			connect();
		} catch ( SplkObjectNotFoundException e ) {
			// Not possible.
			log.debug( "Caught <%s> which should not happen.", e );
		} catch ( SplkConnectException e ) {
			// Connection failed.
			log.debug( "Caught <%s> which should not happen.", e );
			// A failed connect makes construction throw, so no unconnected manager is handed back
			// from this constructor.
			throw new SplkIllegalArgumentException();
		}

		log.callEnd();
	}

	/**
	 * Send an event to the server.
	 * @param event MelbevikEvent to be sent
	 * @throws SplkConnectException
	 * @throws SplkObjectNotFoundException
	 * @throws SplkIllegalArgumentException
	 */
	public void sendEvent( MelbevikEvent event ) 
	throws SplkConnectException, SplkObjectNotFoundException, SplkIllegalArgumentException {
		try {
			log.callBegin( "Event <%s>.", event );

			// Null events are rejected before any connection is requested.
			ExceptionUtils.checkIfNull( event, 9999, "Internal error: Event is null." );

			Socket socket = getConnection( true );

			MelbevikEventFactory.getInstance().writeEvent( socket, event );

		} catch ( SplkConnectException e ) {
			// Nothing to do here.
			throw e;
		} catch ( SplkObjectNotFoundException e ) {
			// Not possible.
			throw e;
		} catch ( SplkIllegalArgumentException e ) {
			// Not possible.
			throw e;
		} catch ( Throwable e ) {
			// The checked exceptions above pass through unchanged. Anything else, including
			// errors, is wrapped in SplkConnectException, so callers deal with the declared types
			// only. Out-of-memory gets its own log entry.
			if ( e instanceof OutOfMemoryError ) {
				log.EEM2001( e );
			} else {
				// This shouldn't happen with the checks above.
				log.debug( "Caught <%s> which should not happen.", e );
			}
			
			SplkConnectException e2 = new SplkConnectException( "Internal error: Unexpected exception caught.", e );
			throw e2;
		} finally {
			// Runs on every path, including the rethrows.
			log.callEnd();
		}
	}

	/**
	 * Establish connection to server.
	 * @throws SplkConnectException
	 */
	@Override
	synchronized protected void establishConnection() throws SplkConnectException {
		log.callBegin();

		// Failures are logged here and passed on unchanged to the caller.
		try {
			super.establishConnection();
		} catch ( SplkConnectException e ) {
			log.debug( "Caught execption: %s", e.toString() );
			throw e;
		}

		log.callEnd();
	}

	/**
	 * Disconnect from server.
	 * @throws SplkConnectException
	 */
	@Override
	synchronized protected void disconnectConnection() 
	throws SplkConnectException {
		// callEnd is logged even when the disconnect throws.
		try {
			log.callBegin();

			super.disconnectConnection();
		} finally {
			log.callEnd();
		}
	}

	private static final SplkLoggerEEM log = new SplkLoggerEEM( ConcreteConnectionManager.class );
}
