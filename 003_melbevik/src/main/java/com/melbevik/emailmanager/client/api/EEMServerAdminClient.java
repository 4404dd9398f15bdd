/*
 * Sends a configuration-change notice to every registered server in turn, reusing one
 * EEMServerClient whose built-in recovery is switched off. Callers first register servers with
 * either addServer overload; notifyConfigChange then points the client at each server, calls
 * recoverConnection, logs in as administrator, sends the event, waits and disconnects. The call
 * counts as successful if any one server took the notice. Otherwise it rethrows the last failure,
 * or an IllegalStateException when no server was registered. All methods are synchronized, so the
 * shared list and client are never used by two calls at once.
 */
package com.melbevik.emailmanager.client.api;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.socket.EEMServerClient;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.LinkedList;
import java.util.List;

public class EEMServerAdminClient
{
	/*----------------------------------------------------------------------------*/

	public class ConnectionInfo
	{
		public String host;
		public int port;
	}

	/*----------------------------------------------------------------------------*/

	private static final SplkLoggerEEM log = new SplkLoggerEEM( EEMServerAdminClient.class );

	/*----------------------------------------------------------------------------*/

	private List<ConnectionInfo> servers;
	private EEMServerClient client;

	/*----------------------------------------------------------------------------*/

	public EEMServerAdminClient()
			throws SplkIllegalArgumentException
	{
		super();
		servers = new LinkedList<ConnectionInfo>();
		client = new EEMServerClient();
		// Recovery is turned off here, so reconnecting happens only through the explicit
		// recoverConnection call made for each server in notifyConfigChange.
		client.setRecoveryEnabled( false );
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void addServer( String host, int port )
	{
		ConnectionInfo info = new ConnectionInfo();
		info.host = host;
		info.port = port;
		servers.add( info );
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void addServer( ConnectionInfo server )
	{
		servers.add( server );
	}

	/*----------------------------------------------------------------------------*/

	public synchronized void notifyConfigChange( String propertyName )
			throws Exception
	{
		log.callBegin( "Begin. propertyName=<%s>.", propertyName );
		Exception lastException = null;
		boolean notifySucceeded = false;
		// Each server is tried on its own; a failure is logged and remembered, and the loop moves
		// on to the next server.
		for ( ConnectionInfo server : servers )
		{
			try
			{
				client.setServerInfo( server.host, server.port );
				client.recoverConnection();
				client.loginAdministrator();
				client.sendConfigurationChangeNotificationEvent( propertyName );
				// Keeps the connection open 2000 ms after sending, so each reachable server adds
				// at least two seconds to the call.
				Thread.sleep( 2000 );
				client.disconnect();
				notifySucceeded = true;
			}
			catch ( Exception e )
			{
				log.debug( "Unable to notify server: <%s>", server.host );
				lastException = e;
			}
		}
		// Example: with three servers where only the second answers, notifySucceeded is true and
		// nothing is thrown, even though two servers failed.
		if ( !notifySucceeded )
		{
			log.debug( "Unable to notify any of the specified services of the config change." );
			// lastException is still null only when the loop body never ran, which means the list
			// was empty.
			if ( lastException == null )
			{
				throw new IllegalStateException( "No servers have been added to notify of the config change." );
			}
			throw lastException;
		}
	}

	/*----------------------------------------------------------------------------*/

}
