/*
 * Keeps one socket link to the agent desktop's connector on this machine. The public send methods
 * wrap each request or action in an event and pass it through submit. A daemon receiver thread
 * reads incoming events, and dispatch routes each one, by its class, to a single observer
 * callback. submit and shutdown share the instance lock, so no send overlaps a shutdown, and the
 * volatile isShutdown flag is read by the senders and by the receiver loop. Every failure on the
 * send side, including an unreachable desktop at construction, is logged and swallowed, never
 * thrown to callers.
 */
package com.melbevik.cad_eem_connector.client;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad_eem_connector.event.AgentLoggedOutEvent;
import com.melbevik.cad_eem_connector.event.ConfigAgentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigAttachmentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigCSQInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigInfoRequest;
import com.melbevik.cad_eem_connector.event.ConfigMailstoreInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigTemplateInfoEvent;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.cad_eem_connector.event.EmailDraftsEvent;
import com.melbevik.cad_eem_connector.event.EmailDraftsRequest;
import com.melbevik.cad_eem_connector.event.SaveEmailEvent;
import com.melbevik.cad_eem_connector.event.SetActiveEmailEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.ConcreteConnectionManager;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.connection.AbstractNotificationThread;
import com.melbevik.util.socket.SocketConnectionInformation;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.net.SocketTimeoutException;
import java.util.Vector;

import org.apache.log4j.NDC;

/**
 * Client of the agent desktop's connector, which listens on this machine at the given port. It
 * sends the requests and action events of com.melbevik.cad_eem_connector.event over one socket,
 * framed by MelbevikEventFactory, and hands each event the desktop sends to the observer.
 * The connection manager reconnects on its own when the desktop goes away.
 */
public class CADEEMConnectorClient
{
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi( CADEEMConnectorClient.class );

	/**
	 * The agent desktop runs on the same machine as the client.
	 */
	private static final String CONNECTOR_HOST = "localhost";

	/**
	 * Used only by the receiver thread to read each incoming event off the socket.
	 */
	private static final MelbevikEventFactory eventFactory = MelbevikEventFactory.getInstance();

	/**
	 * Gets every recognised incoming event; its methods run on the receiver thread, not on the
	 * thread that sent a request.
	 */
	private final CADEEMConnectorClientObserverInterface observer;

	/**
	 * Created once in the constructor and never replaced; submit writes to it, the receiver reads
	 * from it and checks isConnected on it, and shutdown closes it.
	 */
	private ConcreteConnectionManager connection;

	/**
	 * Cleared by shutdown, so a second shutdown call skips stopping the thread again.
	 */
	private ReceiverThread receiverThread;

	/**
	 * Volatile because the receiver thread reads it without the lock that shutdown holds when it
	 * sets it.
	 */
	private volatile boolean isShutdown;

	/**
	 * Connects to the agent desktop at localhost:port and starts handing its events to the
	 * observer. When the desktop cannot be reached yet, the connection manager keeps trying.
	 */
	public CADEEMConnectorClient( int port, CADEEMConnectorClientObserverInterface observer )
	{
		log.callBegin( "Begin. Port <%d>.", port );
		this.observer = observer;
		try
		{
			// The manager is assigned before connect, so even when connect throws, connection is
			// non-null and the receiver can poll isConnected on it.
			connection = new ConcreteConnectionManager();
			connection.addServiceInformation( new SocketConnectionInformation( CONNECTOR_HOST, port ) );
			connection.connect();
		}
		catch ( Exception e )
		{
			// A failed first connect is not fatal: construction goes on and starts the receiver,
			// which waits until the manager reports a connection.
			log.debug( "Unable to connect to the agent desktop on port <%d>: <%s>.", port, e );
		}
		receiverThread = new ReceiverThread();
		// As a daemon thread it does not keep the JVM alive if shutdown is never called.
		receiverThread.setDaemon( true );
		receiverThread.start();
		log.callEnd();
	}

	public void sendConfigAgentInfoRequest()
	{
		sendConfigInfoRequest( ConfigInfoRequest.AGENT_INFO );
	}

	public void sendConfigMailstoreInfoRequest()
	{
		sendConfigInfoRequest( ConfigInfoRequest.MAILSTORE_INFO );
	}

	public void sendConfigAttachmentInfoRequest()
	{
		sendConfigInfoRequest( ConfigInfoRequest.ATTACHMENT_INFO );
	}

	public void sendConfigTemplateInfoRequest()
	{
		sendConfigInfoRequest( ConfigInfoRequest.TEMPLATE_INFO );
	}

	public void sendConfigCSQInfoRequest()
	{
		sendConfigInfoRequest( ConfigInfoRequest.CSQ_INFO );
	}

	public void sendEmailActionEvent( EmailMessageData message, int action )
	{
		// Delegates with an empty CSQ id rather than null.
		sendEmailActionEvent( message, action, "" );
	}

	public void sendEmailActionEvent( EmailMessageData message, int action, String csqId )
	{
		try
		{
			submit( new EmailActionEvent( action, message, csqId ) );
		}
		catch ( SplkIllegalArgumentException e )
		{
			// Creating the event can declare SplkIllegalArgumentException; it is logged here, so
			// callers of the send methods never have to handle it.
			log.debug( "Caught <%s> which should not happen.", e );
		}
	}

	public void sendEmailDraftsEvent( Vector<EmailMessageData> drafts )
	{
		try
		{
			submit( new EmailDraftsEvent( drafts ) );
		}
		catch ( SplkIllegalArgumentException e )
		{
			log.debug( "Caught <%s> which should not happen.", e );
		}
	}

	/**
	 * Stops the receiver and closes the connection. Events sent afterwards are dropped.
	 */
	public synchronized void shutdown()
	{
		log.callBegin();
		// Set first, under the lock, so any submit that is waiting for the lock sees it and drops
		// its event, and the receiver loop stops at its next check.
		isShutdown = true;
		if ( receiverThread != null )
		{
			receiverThread.shutdown();
			receiverThread = null;
		}
		// Because isShutdown is already true, a read that fails once the connection closes returns
		// without starting a recovery.
		connection.shutdown();
		log.callEnd();
	}

	private void sendConfigInfoRequest( int infoType )
	{
		try
		{
			// The request constructor takes the next sequence number, so each request sent carries
			// its own sequence.
			submit( new ConfigInfoRequest( infoType ) );
		}
		catch ( SplkIllegalArgumentException e )
		{
			log.debug( "Caught <%s> which should not happen.", e );
		}
	}

	/**
	 * Sends the event to the agent desktop; a failure is logged, not passed on.
	 */
	private synchronized void submit( MelbevikEvent event )
	{
		log.callBegin( "Begin. Event <%s>.", event );
		// Checked under the same lock shutdown takes, so no event is written once shutdown has
		// started closing the connection.
		if ( !isShutdown )
		{
			try
			{
				// Any exception, including a dropped socket, is only logged; the event is not
				// queued or retried.
				connection.sendEvent( event );
			}
			catch ( Exception e )
			{
				log.debug( "Unable to send <%s> to the agent desktop: <%s>.", event, e );
			}
		}
		log.callEnd();
	}

	/**
	 * Hands one event from the agent desktop to the observer.
	 */
	private void dispatch( MelbevikEvent event )
	{
		log.debug( "Received <%s>.", event.getClass().getSimpleName() );
		// Each known class is matched by instanceof and its payload is unpacked and handed to one
		// observer method; the mailstore branch spreads its eight values over separate arguments.
		if ( event instanceof ConfigAgentInfoEvent )
		{
			observer.setAgentInfo( ( (ConfigAgentInfoEvent) event ).getData() );
		}
		else if ( event instanceof ConfigMailstoreInfoEvent )
		{
			ConfigMailstoreInfoEvent info = (ConfigMailstoreInfoEvent) event;
			observer.setMailstoreInfo( info.getMailstoreInfo(), info.getDeletedEmailAddress(), info.getMaxAttachmentSize(), info.getRequeueOnLogoutEnabled(), info.getResumeEmailProcessing(), info.getResumeEmailTimeoutSeconds(), info.getAllowEmailPrint(), info.getUseReplyTo() );
		}
		else if ( event instanceof ConfigAttachmentInfoEvent )
		{
			observer.setAttachmentInfo( ( (ConfigAttachmentInfoEvent) event ).getList() );
		}
		else if ( event instanceof ConfigTemplateInfoEvent )
		{
			observer.setTemplateInfo( ( (ConfigTemplateInfoEvent) event ).getList() );
		}
		else if ( event instanceof ConfigCSQInfoEvent )
		{
			observer.setCSQInfo( ( (ConfigCSQInfoEvent) event ).getList() );
		}
		else if ( event instanceof EmailDraftsRequest )
		{
			observer.emailDraftsRequest();
		}
		else if ( event instanceof SetActiveEmailEvent )
		{
			observer.setActiveEmail( ( (SetActiveEmailEvent) event ).getData() );
		}
		else if ( event instanceof SaveEmailEvent )
		{
			observer.saveEmail( ( (SaveEmailEvent) event ).getData() );
		}
		else if ( event instanceof AgentLoggedOutEvent )
		{
			observer.agentLoggedOut();
		}
		else
		{
			// An unknown event type is logged and dropped, and the receiver keeps reading.
			log.debug( "Unable to notify for event type <%s>", event.getClass().getName() );
		}
	}

	/**
	 * Reads the events the agent desktop sends while connected, the way EEMServerSocketClient's
	 * receiver does: read timeouts are the idle case, other read failures start a recovery.
	 */
	private class ReceiverThread extends AbstractNotificationThread
	{
		/**
		 * Pause between isConnected checks while the link is down, so the outer loop does not
		 * spin.
		 */
		private static final int POLL_CONNECTION_INTERVAL = 500;

		private ReceiverThread()
		{
			super( "Connector receiver thread" );
		}

		@Override
		public void run()
		{
			try
			{
				while ( !isShutdown )
				{
					// Reads for as long as the link is up. When it drops, the outer loop sleeps
					// and checks again until the connection is back or shutdown ends both loops.
					while ( connection.isConnected() && !isShutdown )
					{
						receiveEvent();
					}
					sleepForPeriod( POLL_CONNECTION_INTERVAL );
				}
			}
			finally
			{
				// Removes this thread's log4j nested diagnostic context as the thread exits.
				NDC.remove();
			}
		}

		private void receiveEvent()
		{
			MelbevikEvent event;
			try
			{
				// A read timeout arrives as a SplkInvalidPacketException that wraps a
				// SocketTimeoutException.
				event = eventFactory.readEvent( connection.getConnection( true ) );
			}
			catch ( SplkInvalidPacketException e )
			{
				final Throwable nested = e.getNestedException();
				// Recovery needs all three conditions: no shutdown, error number 0, and no timeout
				// as the cause. A timeout with error 0 just returns so the loop reads again, and a
				// nonzero error number returns without any recovery.
				if ( !isShutdown && e.getErrorNumber() == 0 && !( nested instanceof SocketTimeoutException ) )
				{
					log.debug( "Caught <%s>. Initiating recovery.", e );
					connection.doRecovery( true );
				}
				return;
			}
			catch ( Exception e )
			{
				// Any other read failure is treated as a lost connection, unless shutdown is under
				// way.
				if ( !isShutdown )
				{
					log.debug( "Caught <%s>. Initiating recovery.", e );
					connection.doRecovery( true );
				}
				return;
			}

			try
			{
				// Reached only after a successful read. Observer exceptions are caught here, so
				// one failing callback does not end the receiver thread.
				dispatch( event );
			}
			catch ( RuntimeException e )
			{
				log.debug( "Caught exception notifying for event type <%s>", event.getClass().getName() );
				log.stack( e );
			}
		}
	}
}
