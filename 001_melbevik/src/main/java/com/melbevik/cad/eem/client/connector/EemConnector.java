/*
 * Keeps a single process-wide link between a CADEEMConnectorClient on a configurable port and a
 * set of registered EmailMessageListener objects. Configuration replies arrive through the
 * observer callbacks, are stored in an EmailConfig and announced to listeners. Email actions are
 * forwarded to the client and may clear the active email. Listener notifications mostly run as
 * Executor tasks that iterate the listener set while holding its lock. A single pendingSave
 * command holds back any task routed through executeTask until the save has run, and pendingSet
 * with pendingSetCount stop a clear-display request from wiping an email that is about to become
 * active.
 */
package com.melbevik.cad.eem.client.connector;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.cmd.Executor;
import com.melbevik.cad.eem.client.cmd.LoadAssignmentsCommand;
import com.melbevik.cad.eem.client.cmd.SaveActiveEmailCommand;
import com.melbevik.cad.eem.client.cmd.SetActiveEmailCommand;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad_eem_connector.client.CADEEMConnectorClient;
import com.melbevik.cad_eem_connector.client.CADEEMConnectorClientObserverInterface;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.AttachmentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.mail.MessagingException;

public class EemConnector implements CADEEMConnectorClientObserverInterface
{
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi( EemConnector.class );

	/**
	 * Used unless setConnectorPort is called before initialize, which reads the port when it
	 * builds the client.
	 */
	private static final int DEFAULT_CONNECTOR_PORT = 59015;

	/**
	 * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
	 * connector.
	 */
	private static final EemConnector INSTANCE = new EemConnector();

	public static EemConnector getInstance()
	{
		return INSTANCE;
	}

	/**
	 * One shared instance, so removeAllClearDisplayTasks can hand this same object to pendingSave
	 * and drop every queued copy of the clear request.
	 */
	private final Runnable clearEmailDisplayTask = new Runnable()
	{
		@Override
		public void run()
		{
			log.callBegin( "clearEmailDisplayTask: Begin." );

			// Holding the listeners lock keeps addEmailListener and removeEmailListener from
			// changing the HashSet during iteration.
			synchronized ( listeners )
			{
				for ( EmailMessageListener listener : listeners )
					listener.onClearEmailDisplay();
			}

			log.callEnd( "clearEmailDisplayTask: End." );
		}
	};

	private int connectorPort;

	/**
	 * Stays null until initialize runs, so shutdown and every send method must be called after
	 * initialize.
	 */
	private CADEEMConnectorClient client;

	private EmailConfig emailConfig;

	/**
	 * Also serves as the lock held by every notification task while it walks the set.
	 */
	private Set<EmailMessageListener> listeners;

	private boolean draftsLoaded;

	/**
	 * Written only by applySetActveEmail, and read by the save and clear checks that compare
	 * message ids.
	 */
	private EmailMessageData activeEmail;

	/**
	 * Non-null while a save is in progress; while it is set, executeTask queues work on it instead
	 * of running it.
	 */
	private SaveActiveEmailCommand pendingSave;

	// Used to supress clearing the email display when a new email becomes active
	private volatile boolean pendingSet = false;

	// Number of notifySetActiveEmail tasks not yet run, guarded by the connector monitor
	private int pendingSetCount = 0;

	private EemConnector()
	{
		log.debug( "Initializing EemConnector" );
		connectorPort = DEFAULT_CONNECTOR_PORT;
		client = null;
		emailConfig = new EmailConfig();
		listeners = new HashSet<>();
		draftsLoaded = false;
	}

	public void addEmailListener( EmailMessageListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	public boolean removeEmailListener( EmailMessageListener listener )
	{
		synchronized ( listeners )
		{
			return listeners.remove( listener );
		}
	}

	/**
	 * Passes this connector as the observer, so the five config replies come back through
	 * setAgentInfo, setMailstoreInfo, setAttachmentInfo, setTemplateInfo and setCSQInfo; the
	 * attachment reply is discarded.
	 */
	public void initialize()
	{
		log.debug( "Initializing client with port <%d>.", getConnectorPort() );

		client = new CADEEMConnectorClient( getConnectorPort(), this );
		client.sendConfigAgentInfoRequest();
		client.sendConfigMailstoreInfoRequest();
		client.sendConfigAttachmentInfoRequest();
		client.sendConfigTemplateInfoRequest();
		client.sendConfigCSQInfoRequest();
	}

	public void shutdown()
	{
		log.debug( "Shutting down client" );
		client.shutdown();
	}

	public CADEEMConnectorClient getClient()
	{
		return client;
	}

	public int getConnectorPort()
	{
		return connectorPort;
	}

	public void setConnectorPort( int connectorPort )
	{
		this.connectorPort = connectorPort;
	}

	/**
	 * Goes through notifyClearEmailDisplay, so a set-active still in flight keeps the display from
	 * being cleared.
	 */
	public void agentLoggedOut()
	{
		log.callBegin();
		notifyClearEmailDisplay();
		log.callEnd();
	}

	public void emailDraftsRequest()
	{
		// Uses executeIndependentTask rather than executeTask, so loading drafts is not held
		// behind a pending save.
		Executor.executeIndependentTask( new LoadAssignmentsCommand() );
	}

	/**
	 * Creates pendingSave, so later executeTask calls are held back, and broadcasts the given
	 * email as JSON; the command is neither initialized nor run here, and completeSave reuses it.
	 */
	public synchronized void saveEmail( EmailMessageData activeEmail )
	{
		log.callBegin( "Begin. activeEmail=<%s>.", activeEmail );

		// Tests the stored active email, not the parameter: with no active email, or one with an
		// empty messageId, nothing is saved.
		if ( this.activeEmail == null || this.activeEmail.messageId.length() <= 0 )
		{
			log.callEnd();
			return;
		}

		if ( pendingSave != null )
		{
			log.debug( "Save is already pending, cancelling." );
			return;
		}

		createPendingSave();

		log.debug( "Notifying save active email..." );

		JsonObject messageData = EmailMessageDataUtil.convertToJson( activeEmail );

		log.trace( "Notifying with: <%s>.", messageData );
		notifySaveActiveEmail( messageData );

		log.callEnd();
	}

	public synchronized void setActiveEmail( EmailMessageData activeEmail )
	{
		log.callBegin( "Begin. activeEmail=<%s>.", activeEmail );

		// Goes through executeTask, so while a save is pending, switching emails waits until that
		// save's command runs its scheduled tasks.
		executeTask( new SetActiveEmailCommand( activeEmail ) );

		log.callEnd();
	}

	public void setActiveEmailToNullIfNeeded( EmailMessageData message )
	{
		log.callBegin( "Begin. message <%s>, activeEmail <%s>", message, activeEmail );

		// Matches by messageId; with a null message or no active email, the active email is left
		// unchanged.
		if ( message != null && activeEmail != null && message.messageId.equals( activeEmail.messageId ) )
		{
			log.trace( "Setting active email to null" );
			setActiveEmail( null );
		}
		else
		{
			log.trace( "Not active email, not setting active email to null" );
		}
	}

	/**
	 * Each config callback ends in notifyConfigUpdated so listeners learn whether the
	 * configuration is now complete.
	 */
	public void setAgentInfo( AgentInfo agentInfo )
	{
		emailConfig.setAgentInfo( agentInfo );
		MailClient.getInstance().setAgentInfo( agentInfo );
		notifyConfigUpdated();
	}

	public void setAttachmentInfo( Vector<AttachmentInfo> attachments )
	{
		log.debug( "Operation not supported." );
	}

	public void setCSQInfo( Vector<CSQInfo> csqInfo )
	{
		emailConfig.setCSQInfo( csqInfo );
		notifyConfigUpdated();
	}

	public void setMailstoreInfo( final MailstoreInfo mailStoreInfo, final String deletedEmailAddress, final int maxAttachmentSize, final int requeueOnLogoutEnabled, final int resumeEmailProcessing, final int resumeEmailTimeoutSeconds, final int allowEmailPrint, final int useReplyTo )
	{
		// Stored synchronously, so the completeness check in notifyConfigUpdated already sees the
		// mailstore data even though the MailClient update below runs later on the Executor.
		emailConfig.setMailstoreInfo( mailStoreInfo, deletedEmailAddress, maxAttachmentSize, requeueOnLogoutEnabled, allowEmailPrint, useReplyTo );

		Executor.executeTask( new Runnable() {

			@Override
			public void run()
			{
				log.callBegin( "setMailstoreInfo: Begin." );
				MailClient.getInstance().setMailStoreInfo( mailStoreInfo );
				log.callEnd( "setMailstoreInfo. End." );
			}
		} );

		notifyConfigUpdated();
	}

	public void setTemplateInfo( Vector<TemplateInfo> templateInfo )
	{
		emailConfig.setTemplateInfo( templateInfo );
		notifyConfigUpdated();
	}

	/**
	 * Routes a task either onto the pending save command, to run after the save, or straight to
	 * the Executor when no save is pending.
	 */
	public synchronized void executeTask( Runnable task )
	{
		log.callBegin( "Begin. pendingSave=<%s>.", pendingSave );

		try
		{
			if ( pendingSave != null )
			{
				log.debug( "Attaching task to pendingSave." );
				pendingSave.schedule( task );
			}
			else
			{
				Executor.executeTask( task );
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Called from the set-active notification, so a clear queued behind a pending save cannot
	 * blank the newly shown email; without a pending save there is nothing to remove.
	 */
	public synchronized void removeAllClearDisplayTasks()
	{
		log.callBegin();

		try
		{
			if ( pendingSave != null )
			{
				log.trace( "removing all task instances." );
				pendingSave.removeAllTaskInstances( clearEmailDisplayTask );
			}
			else
			{
				log.dump( "pendingSave is null." );
			}
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Skipped whenever a save is already pending, so an autosave never overlaps another save;
	 * otherwise it builds a command flagged as an autosave and runs it.
	 */
	public synchronized void autosave( EmailMessageData message, boolean isDirty, JsonObject data )
	{
		log.callBegin( "Begin. message=<%s>.", message );

		try
		{
			if ( pendingSave != null )
			{
				log.debug( "A save is already pending, cancelling." );
				return;
			}

			createPendingSave();

			pendingSave.initialize( message, isDirty, true, data );
			Executor.executeTask( pendingSave );
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * Unlike autosave, reuses an existing pendingSave (for example the one saveEmail created) and
	 * reinitializes it as a non-autosave, so an explicit save is always executed.
	 */
	public synchronized void completeSave( EmailMessageData message, boolean isDirty, JsonObject data )
	{
		log.callBegin( "Begin. message=<%s>.", message );

		try
		{
			if ( pendingSave == null )
			{
				log.debug( "Pending save object is null, creating." );
				createPendingSave();
			}

			pendingSave.initialize( message, isDirty, false, data );
			Executor.executeTask( pendingSave );
		}
		finally
		{
			log.callEnd();
		}
	}

	/**
	 * This overload also clears the active email when it matches; the overload below with swapped
	 * arguments only sends the event.
	 */
	public void sendMessage( EmailMessageData activeEmail, int emailEvent )
	{
		log.callBegin( "Begin. sendEmail=<%s>, emailEvent=<%d>", activeEmail, emailEvent );

		getClient().sendEmailActionEvent( activeEmail, emailEvent );
		setActiveEmailToNullIfNeeded( activeEmail );

		log.callEnd();
	}

	public void sendMessage( int event, EmailMessageData activeEmail )
	{
		log.callBegin( "Begin. activeEmail=<%s>, emailEvent=<%d>", activeEmail, event );

		getClient().sendEmailActionEvent( activeEmail, event );

		log.callEnd();
	}

	public void sendDrafts( Vector<EmailMessageData> emails )
	{
		log.callBegin( "Begin. emails=<%s>", emails );

		getClient().sendEmailDraftsEvent( emails );

		log.callEnd();
	}

	public void requeueMessage( EmailMessageData message )
	{
		log.callBegin( "Begin. requeueEmail=<%s>", message );

		// The server is told first; a MessagingException from MailClient is only logged, so the
		// active email is still cleared afterwards.
		getClient().sendEmailActionEvent( message, EmailActionEvent.REQUEUED );

		try
		{
			MailClient.getInstance().messageRemoved( message );
		}
		catch ( MessagingException e )
		{
			log.debug( "Unable to update mail client." );
			log.stack( e );
		}

		setActiveEmailToNullIfNeeded( message );

		log.callEnd();
	}

	public void transferMessage( EmailMessageData message, String destinationCsqId )
	{
		log.callBegin( "Begin. transferEmail=<%s>, destination=<%s>", message, destinationCsqId );

		getClient().sendEmailActionEvent( message, EmailActionEvent.TRANSFERRED, destinationCsqId );

		try
		{
			MailClient.getInstance().messageRemoved( message );
		}
		catch ( MessagingException e )
		{
			log.debug( "Unable to update mail client." );
			log.stack( e );
		}

		setActiveEmailToNullIfNeeded( message );
		log.callEnd();
	}

	public void transferMessageForReview( EmailMessageData message, String reviewCSQ )
	{
		log.callBegin( "Begin. activeEmail=<%s> ", message );

		getClient().sendEmailActionEvent( message, EmailActionEvent.SENT_REVIEW_PENDING, reviewCSQ );

		try
		{
			MailClient.getInstance().messageRemoved( message );
		}
		catch ( MessagingException e )
		{
			log.debug( "Unable to update mail client." );
			log.stack( e );
		}

		setActiveEmailToNullIfNeeded( message );
		log.callEnd();
	}

	public void deleteMessage( EmailMessageData message )
	{
		log.callBegin( "Begin. deleteEmail=<%s>.", message );

		getClient().sendEmailActionEvent( message, EmailActionEvent.DELETED );

		setActiveEmailToNullIfNeeded( message );
		log.callEnd();
	}

	public void notifyConfigUpdated()
	{
		// Read once, before queuing, so listeners receive the completeness as it was when this
		// update arrived.
		final boolean complete = emailConfig.isComplete();
		log.debug( "Configuration updated. Complete=<%b>.", complete );

		Executor.executeTask( new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifyConfigUpdated: Begin. complete=<%b>.", complete );

					for ( EmailMessageListener listener : listeners )
					{
						listener.configUpdated( complete );
					}

					log.callEnd( "notifyConfigUpdated: End." );
				}
			}
		} );
	}

	public void notifySetActiveEmail( final JsonObject message )
	{
		log.debug( "Set Active Email. Message=<%s>.", message );

		// The task runs later and must reach the connector's fields through a named reference to
		// decrement the shared counter.
		final EemConnector self = this;
		// Set before queuing so that notifyClearEmailDisplay calls made before the task runs are
		// skipped. Cleared inside the last outstanding task only after listeners have the new email.
		synchronized ( this )
		{
			// Counts tasks queued but not yet finished. With two calls before either runs, the
			// count becomes 2; the first task lowers it to 1 and leaves pendingSet true, and the
			// second lowers it to 0 and clears the flag.
			pendingSetCount++;
			pendingSet = true;
		}
		Executor.executeTask( new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifySetActiveEmail: Begin. message=<%s>.", message );

					// Drops clear requests queued on a pending save before the new email is
					// delivered, so none of them run afterwards and blank it.
					removeAllClearDisplayTasks();

					try
					{
						for ( EmailMessageListener listener : listeners )
							listener.onSetActiveEmail( message );
					}
					finally
					{
						// Runs in finally so the count still drops if a listener throws; otherwise
						// pendingSet would stay true and block every later clear.
						synchronized ( self )
						{
							if ( --self.pendingSetCount == 0 )
								self.pendingSet = false;
						}
					}

					log.callEnd( "notifySetActiveEmail: End." );
				}
			}
		} );
	}

	public void notifySaveActiveEmail( final JsonObject message )
	{
		log.debug( "Save Active Email. Message=<%s>.", message );

		Executor.executeTask( new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifySaveActiveEmail: Begin. message=<%s>.", message );

					for ( EmailMessageListener listener : listeners )
						listener.onSaveActiveEmail( message );

					log.callEnd( "notifySaveActiveEmail: End." );
				}
			}
		} );
	}

	public void notifyError( final String message, boolean async )
	{
		log.debug( "Notify error <%s>.", message );

		Runnable task = new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifyError: Begin." );

					for ( EmailMessageListener listener : listeners )
						listener.onError( message );

					log.callEnd( "notifyError: End." );
				}
			}
		};

		// When async is false, listeners are called on the caller's thread before this method
		// returns.
		if ( async )
			Executor.executeTask( task );
		else
			task.run();
	}

	public void notifyLoading( boolean async )
	{
		log.debug( "Notify loading..." );

		Runnable task = new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifyLoading: Begin." );

					for ( EmailMessageListener listener : listeners )
						listener.onLoading();

					log.callEnd( "notifyLoading: End." );
				}
			}
		};

		if ( async )
			Executor.executeTask( task );
		else
			task.run();
	}

	public void notifyAutosaveResult( final boolean succeeded )
	{
		log.debug( "Notify autosave results..." );

		Runnable task = new Runnable() {

			@Override
			public void run()
			{
				synchronized ( listeners )
				{
					log.callBegin( "notifyAutosaveResult: Begin." );

					for ( EmailMessageListener listener : listeners )
						listener.onAutosaveResults( succeeded );

					log.callEnd( "notifyAutosaveResult: End." );
				}
			}
		};

		// Always queued, unlike notifyError and notifyLoading, which can run on the caller's
		// thread.
		Executor.executeTask( task );
	}

	public void notifyClearEmailDisplay()
	{
		// Reads the volatile flag without the connector lock; while a set-active is in flight the
		// clear is dropped, not deferred.
		if ( pendingSet == false )
		{
			log.debug( "Clear email display." );
			// Goes through executeTask, so with a save pending the clear waits behind that save.
			executeTask( clearEmailDisplayTask );
		}
		else
		{
			log.call( "setActiveEmail pending, do not clear display" );
		}
	}

	public void notifyClearEmailDisplay( EmailMessageData message )
	{
		log.callBegin( "Begin. message <%s>, activeEmail <%s>", message, activeEmail );

		// Clears only when there is no active email or the message matches it; for example, active
		// "A" with message "B" or null leaves the display alone.
		if ( activeEmail != null && ( message == null || !activeEmail.messageId.equals( message.messageId ) ) )
		{
			log.debug( "Message is not active email, don't clear display" );
		}
		else
		{
			notifyClearEmailDisplay();
		}
	}

	public EmailConfig getConfig()
	{
		return emailConfig;
	}

	public synchronized void draftsLoaded( boolean result )
	{
		draftsLoaded = result;
	}

	public synchronized boolean draftsLoaded()
	{
		return draftsLoaded;
	}

	public synchronized void applySetActveEmail( EmailMessageData activeEmail )
	{
		this.activeEmail = activeEmail;
	}

	public synchronized boolean isActiveEmailUnsaved()
	{
		// True only when an email is active and MailClient reports an unsaved draft for it.
		return !( null == activeEmail ) && MailClient.getInstance().hasUnsavedDraft( activeEmail );
	}

	/**
	 * Callers create a command only when pendingSave is null; the task scheduled at creation
	 * resets the field under the connector lock, after which executeTask sends tasks straight to
	 * the Executor again.
	 */
	private synchronized void createPendingSave()
	{
		final EemConnector self = this;

		log.debug( "Creating pending save action" );

		pendingSave = new SaveActiveEmailCommand();
		// Clears the pending save once the command has run its scheduled tasks
		pendingSave.schedule( new Runnable() {

			@Override
			public void run()
			{
				synchronized ( self )
				{
					log.debug( "createPendingSave: Setting PendingSave to null." );
					self.pendingSave = null;
				}
			}
		} );
	}
}
