/*
 * Connects a Server to the socket link: events arriving on EEMServerSocketClient reach the notify
 * overloads, which turn most of them into ServerOperations queued on an EventProcessingThread and
 * answer with a failure event when queuing fails. Outgoing traffic goes the other way through
 * socket.submit: confirmations, failures, heartbeat echoes and the ServerCallbackProvider
 * callbacks (message arrived, assigned, review auto-sent). Login runs through LoginThread, with
 * the login event's sequence kept in loginSequence so a later confirmation or failure carrying
 * that sequence sets the login state. Shutdown sets the exited flag under exitObject, which
 * releases any thread blocked in waitForExit.
 */
package com.melbevik.emailmanager.server.socket;

import com.melbevik.dto.EEMEvent;
import com.melbevik.eem_server.EEMAddAgentToQueueEvent;
import com.melbevik.eem_server.EEMAdminLoginEvent;
import com.melbevik.eem_server.EEMAdminNotifyConfigChangeEvent;
import com.melbevik.eem_server.EEMAgentLoginEvent;
import com.melbevik.eem_server.EEMAgentLogoutEvent;
import com.melbevik.eem_server.EEMCSQStatisticsReportEvent;
import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMDumpThreadsEvent;
import com.melbevik.eem_server.EEMFailureEvent;
import com.melbevik.eem_server.EEMGetCSQStatisticsEvent;
import com.melbevik.eem_server.EEMHeartbeatEvent;
import com.melbevik.eem_server.EEMJavaEmailManagerLoginEvent;
import com.melbevik.eem_server.EEMMessageArrivedEvent;
import com.melbevik.eem_server.EEMMessageAssignedEvent;
import com.melbevik.eem_server.EEMRemoveAgentFromQueueEvent;
import com.melbevik.eem_server.EEMRemoveCSQEvent;
import com.melbevik.eem_server.EEMReviewEmailAutoSentEvent;
import com.melbevik.eem_server.EEMSetCSQInfoEvent;
import com.melbevik.eem_server.EEMSetConfigFileEvent;
import com.melbevik.eem_server.EEMSetParameterEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.eem_server.EEMStartupEvent;
import com.melbevik.eem_server.EEMTransferMessageEvent;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.ServerCallbackProvider;
import com.melbevik.emailmanager.server.base.ServerOperation;
import com.melbevik.emailmanager.server.proxy.AddAgentToQueueOperation;
import com.melbevik.emailmanager.server.proxy.DumpThreadsOperation;
import com.melbevik.emailmanager.server.proxy.EventProcessingThread;
import com.melbevik.emailmanager.server.proxy.GetCSQStatisticsOperation;
import com.melbevik.emailmanager.server.proxy.LoginAgentOperation;
import com.melbevik.emailmanager.server.proxy.LogoutAgentOperation;
import com.melbevik.emailmanager.server.proxy.RemoveAgentFromQueueOperation;
import com.melbevik.emailmanager.server.proxy.RemoveCsqOperation;
import com.melbevik.emailmanager.server.proxy.SetCSQInfoOperation;
import com.melbevik.emailmanager.server.proxy.SetConfigurationOperation;
import com.melbevik.emailmanager.server.proxy.SetParameterOperation;
import com.melbevik.emailmanager.server.proxy.TransferMessageOperation;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.socket.event.dto.MelbevikEvent;
import com.melbevik.util.connection.IConnectionListener;
import com.melbevik.util.connection.SplkConnectException;
import com.melbevik.util.socket.SocketConnectionInformation;
import com.melbevik.util.socket.SocketConnectionManager;

public class EEMServerClient implements IEEMEventListener, IConnectionListener,
                                       ServerCallbackProvider {
  private static final SplkLoggerEEM log = new SplkLoggerEEM( EEMServerClient.class );

  /**
   * Two-way event channel; because this object is added as its listener, incoming events are
   * dispatched to the matching notify overload.
   */
  private EEMServerSocketClient socket;

  /**
   * May be null; then no EventProcessingThread is made, startup is confirmed without running
   * anything, and shutdown never sets exited.
   */
  private Server server;

  /**
   * Queue that runs ServerOperations against the server. When it is null, the call in schedule
   * throws NullPointerException, which the catch turns into a failure event.
   */
  private EventProcessingThread eventThread;

  /**
   * Monitor shared by waitForExit and the shutdown handler; exited is only read and written while
   * holding it.
   */
  private Object exitObject = new Object();
  /**
   * Set under exitObject once the shutdown handler has finished; read by waitForExit.
   */
  private boolean exited;
  /**
   * Sequence of the last login event submitted from login(); compared with incoming confirmation
   * and failure sequences to find the answer to that login.
   */
  private long loginSequence;
  private LoginThread loginThread;

  /**
   * Creates no server or event thread, leaves recovery as the connection has it, and does not
   * register for connection status changes, so statusChanged is not called through this
   * constructor.
   */
  public EEMServerClient() throws SplkIllegalArgumentException {
    socket = new EEMServerSocketClient();
    socket.addListener( this );
    
    loginThread = new LoginThread( this );
  }

  public EEMServerClient(Server server, String host, int port )
    throws SplkIllegalArgumentException {
    this.server = server;
    // The server gets this object as its callback provider, so messageArrived, messageAssigned and
    // reviewMailAutoSent below become its outgoing path.
    if (server != null) {
      server.setCallbackProvider( this );
      eventThread = new EventProcessingThread( server );
    }
    socket = new EEMServerSocketClient( host, port );
    socket.addListener( this );

    log.debug( "Disabling auto-recovery for EEMServerClient", new Object[0] );
    // Recovery is switched off here; setRecoveryEnabled or recoverConnection are the ways to turn
    // it back on or use it.
    socket.getConnection().setRecoveryEnabled( false );
    
    loginThread = new LoginThread( this );
    // Needed so statusChanged runs on every up or down change and clears the login state.
    socket.getConnection().addListener( this );
  }
  
  /**
   * First call starts LoginThread. Later calls, while that thread runs and is not logged in,
   * submit a login event directly. A call made while already logged in does nothing.
   */
  public void login() {
    log.callBegin();
    
    if (!this.loginThread.isAlive()) {
      log.debug( "Starting the LoginThread.", new Object[0] );
      this.loginThread.start();
    } else {
      if (!this.loginThread.isLoggedIn()) {
        try {
          MelbevikEvent loginEvent = new EEMJavaEmailManagerLoginEvent( EEMEvent.getNextSequence() );
          // Recorded before submit so a fast confirmation cannot arrive before the sequence it
          // must match is known.
          this.loginSequence = loginEvent.getSequence();
          this.socket.submit( loginEvent );
        } catch (SplkIllegalArgumentException e) {
          log.debug( "Should not happen...", new Object[0] );
          log.stack( e );
        }
      }
    }
    
    log.callEnd();
  }

  /**
   * Unlike login(), errors from the socket propagate to the caller, and no sequence is kept, so
   * the reply does not change the login state.
   */
  public void loginAdministrator() throws Exception {
    log.callBegin();

    MelbevikEvent loginEvent = new EEMAdminLoginEvent(EEMEvent.getNextSequence());
    this.socket.submitWithExceptions( loginEvent );

    log.callEnd();
  }

  public void sendConfigurationChangeNotificationEvent(String propertyName) throws Exception {
    log.callBegin( "Begin. propertyName=<%s>.", new Object[] { propertyName } );
    this.socket.submitWithExceptions( new EEMAdminNotifyConfigChangeEvent(propertyName) );
    log.callEnd();
  }

  /**
   * The given sequence is sent back in the report, tying it to the statistics request it answers.
   */
  public void sendCSQStatisticsReport(long sequence, CSQStatistics stats) {
    try {
      this.socket.submit( new EEMCSQStatisticsReportEvent(sequence, stats) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }
  }

  /**
   * Catches only SplkIllegalArgumentException; the callback messageArrived below sends the same
   * event but catches every Exception.
   */
  public void sendEmailArrivedEvent(EmailMessageData messageData) {
    try {
      this.socket.submit( new EEMMessageArrivedEvent(messageData) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }
  }

  public void sendEmailAssignedEvent(String agentId, EmailMessageData messageData) {
    try {
      this.socket.submit( new EEMMessageAssignedEvent(agentId, messageData) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }
  }

  public void sendReviewEmailAutoSentEvent(String uniqueId) {
    try {
      this.socket.submit( new EEMReviewEmailAutoSentEvent(uniqueId) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }
  }

  public void recoverConnection() {
    log.callBegin();
    this.socket.recoverConnection();
    log.callEnd();
  }

  public void setRecoveryEnabled(boolean recoveryEnabled) {
    log.callBegin( "Begin. recoveryEnabled=<%s>", new Object[] { recoveryEnabled } );
    this.socket.getConnection().setRecoveryEnabled( recoveryEnabled );
    log.callEnd();
  }

  public void connect() throws SplkConnectException, SplkObjectNotFoundException {
    log.callBegin();
    this.socket.getConnection().connect();
    log.callEnd();
  }

  public void disconnect() throws SplkConnectException {
    log.callBegin();
    this.socket.getConnection().disconnect();
    log.callEnd();
  }

  /**
   * Replaces every known service entry with one entry for host and port. The current connection is
   * not dropped, and any exception is only logged, which can leave the list partly cleared.
   */
  public void setServerInfo(String host, int port) {
    log.callBegin( "Begin. host=<%s>, port=<%d>.", new Object[] { host, port } );
    try {
      SocketConnectionManager connection = this.socket.getConnection();

      for (SocketConnectionInformation info : connection.getAllServicesInformation()) {
        connection.removeServiceInformation( info );
      }

      connection.addServiceInformation( new SocketConnectionInformation(host, port) );
    } catch (Exception e) {
      log.debug( "Unable to change the server information.", new Object[0] );
      log.stack( e );
    }

    log.callEnd();
  }

  /**
   * Blocks until the shutdown handler sets exited. The loop rechecks the flag after each wake-up,
   * so a spurious wake-up does not return early. With no server the flag is never set by this
   * class.
   */
  public void waitForExit() throws InterruptedException {
    synchronized (this.exitObject) {
      while (!this.exited) {
        this.exitObject.wait();
      }
    }
  }

  /**
   * Answers an incoming event by echoing its sequence in a confirmation event; sendFailure below
   * does the same with a failure event.
   */
  public void sendConfirmation(MelbevikEvent event) {
    log.callBegin( "Begin. sequence=<%d>.", new Object[] { event.getSequence() } );
    try {
      this.socket.submit( new EEMConfirmationEvent(event.getSequence()) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }

    log.callEnd();
  }

  public void sendFailure(MelbevikEvent event) {
    log.callBegin( "Begin. sequence=<%d>.", new Object[] { event.getSequence() } );
    try {
      this.socket.submit( new EEMFailureEvent(event.getSequence()) );
    } catch (SplkIllegalArgumentException e) {
      log.debug( "Should not happen...", new Object[0] );
      log.stack( e );
    }

    log.callEnd();
  }

  /**
   * Removes a pending operation matching op from the queue before adding the new one, so a
   * repeated request does not pile up behind an older one. The null check covers only the remove;
   * schedule still reports failure when there is no event thread.
   */
  private void scheduleUnique(ServerOperation op, EEMEvent event) {
    log.callBegin();
    if (this.eventThread != null) this.eventThread.remove( op );
    schedule( op, event );
    log.callEnd();
  }

  /**
   * Only a failure to queue is answered here, by sending a failure for the triggering event; a
   * successful queue sends nothing from this method.
   */
  private void schedule(ServerOperation op, EEMEvent event) {
    log.callBegin();
    try {
      this.eventThread.schedule( op );
    } catch (Exception e) {
      log.debug( "Caught exception adding operation <%s> to queue.", new Object[] { op.getClass()
        .getName() } );
      log.stack( e );

      sendFailure( event );
    }
    log.callEnd();
  }

  /**
   * Uses scheduleUnique, as does removal from the queue below, while login, logout and the other
   * requests use plain schedule and may queue repeats.
   */
  public void notify(EEMAddAgentToQueueEvent event) {
    log.callBegin( "Begin. agentId=<%s>, sequence=<%d>.", new Object[] { event.getAgentId(),
      event.getSequence() } );
    scheduleUnique( new AddAgentToQueueOperation(event.getAgentId()), event );
    log.callEnd();
  }

  public void notify(EEMAgentLoginEvent event) {
    log.callBegin( "Begin. agentId=<%s>, sequence=<%d>.", new Object[] { event.getAgentId(),
      event.getSequence() } );
    schedule( new LoginAgentOperation(event.getAgentId(), event.getCsqSet()), event );
    log.callEnd();
  }

  public void notify(EEMAgentLogoutEvent event) {
    log.callBegin( "Begin. agentId=<%s>, sequence=<%d>.", new Object[] { event.getAgentId(),
      event.getSequence() } );
    schedule( new LogoutAgentOperation(event.getAgentId()), event );
    log.callEnd();
  }

  /**
   * Only the confirmation matching loginSequence matters here; confirmations for any other
   * sequence are logged and ignored.
   */
  public void notify(EEMConfirmationEvent event) {
    log.callBegin( "Begin Confirmation. sequence=<%d>.", new Object[] { event.getSequence() } );
    
    if (event.getSequence() == this.loginSequence) {
      log.debug( "Logged in to server.", new Object[0] );
      this.loginThread.setLoginState( true );
    }
    
    log.callEnd();
  }

  public void notify(EEMDumpThreadsEvent event) {
    log.callBegin( "Begin DumpThreads. sequence=<%d>.", new Object[] { event.getSequence() } );
    schedule( new DumpThreadsOperation(), event );
    log.callEnd();
  }

  /**
   * A failure matching loginSequence marks the client as not logged in, leaving LoginThread to
   * retry; other failures are only logged.
   */
  public void notify(EEMFailureEvent event) {
    log.callBegin( "Begin Failure. sequence=<%d>.", new Object[] { event.getSequence() } );
    
    if (event.getSequence() == this.loginSequence) {
      log.debug( "Unable to log in to server.", new Object[0] );
      this.loginThread.setLoginState( false );
    }
    log.callEnd();
  }

  /**
   * Schedules directly instead of through schedule, passing the event and this client to the
   * operation; a queuing error still ends in a failure event.
   */
  public void notify(EEMGetCSQStatisticsEvent event) {
    log.callBegin( "Begin. csqId=<%s>, sequence=<%d>.", new Object[] { event.getCsqId(),
      event.getSequence() } );
    try {
      this.eventThread.schedule( new GetCSQStatisticsOperation(event, this) );
    } catch (Exception e) {
      log.debug( "Unable to schedule getCSQStats operation.", new Object[0] );
      log.stack( e );

      sendFailure( event );
    }
    log.callEnd();
  }

  public void notify(EEMRemoveAgentFromQueueEvent event) {
    log.callBegin( "Begin. agentId=<%s>, sequence=<%d>.", new Object[] { event.getAgentId(),
      event.getSequence() } );
    scheduleUnique( new RemoveAgentFromQueueOperation(event.getAgentId()), event );
    log.callEnd();
  }

  public void notify(EEMRemoveCSQEvent event) {
    log.callBegin( "Begin. csqId=<%s>, sequence=<%d>.", new Object[] { event.getCsqId(),
      event.getSequence() } );
    schedule( new RemoveCsqOperation(event.getCsqId()), event );
    log.callEnd();
  }

  public void notify(EEMSetConfigFileEvent event) {
    log.callBegin( "Begin. configFile=<%s>, sequence=<%d>.", new Object[] { event.getConfigFile(),
      event.getSequence() } );

    schedule( new SetConfigurationOperation(event.getConfigFile()), event );

    log.callEnd();
  }
  
  public void notify( EEMSetCSQInfoEvent event ) {
    log.callBegin( "Begin SetCSQInfo. sequence=<%d>.", new Object[] {
      event.getSequence() } );
    
    schedule( new SetCSQInfoOperation(event.getCsqList()), event);
    
    log.callEnd();
  }
  
  /**
   * Values whose parameter name ends in ".password" are logged as "****"; the real value is still
   * passed to the operation.
   */
  public void notify(EEMSetParameterEvent event) {
    log.callBegin( "Begin. name=<%s>, value=<%s>, sequence=<%d>.", new Object[] { event.getName(),
      (event.getName() != null && event.getName().endsWith(".password") ? "****" : event.getValue()), event.getSequence() } );

    schedule( new SetParameterOperation( event.getName(), event.getValue() ), event );

    log.callEnd();
  }
  
  /**
   * The confirmation is sent before shutdown begins. If server or event-thread shutdown throws, a
   * failure event follows the confirmation already sent and exited stays false.
   */
  public void notify(EEMShutdownEvent event) {
    log.callBegin( "Begin. sequence=<%d>.", new Object[] { event.getSequence() } );

    try {
      sendConfirmation( event );

      if (this.server != null) {
        log.debug( "Shutting down...", new Object[0] );

        this.server.shutdown();
        // Stops the event thread after the server, so no queued operation runs against a server
        // that is already shut down.
        this.eventThread.shutdown( 500L );

        log.debug( "Done.", new Object[0] );
        log.trace( "Notifying exit.", new Object[0] );
        synchronized (this.exitObject) {
          this.exited = true;
          this.exitObject.notifyAll();
        }
      }
    } catch (Exception e) {
      sendFailure( event );
    }

    log.callEnd();
  }

  public void notify(final EEMStartupEvent event) {
    log.callBegin( "Begin. sequence=<%d>.", new Object[] { event.getSequence() } );

    // The server is started before the confirmation is sent, after the settings queued before it
    // (they come first by priority). With no server, the event is still confirmed.
    if (this.server == null) sendConfirmation( event );
    else schedule( new ServerOperation( ServerOperation.SERVER_REQUEST_PRIORITY ) {
      // Runs on the event thread with the server it is handed; the confirmation is sent only after
      // startup() returns.
      public void perform(Server server) { server.startup(); sendConfirmation( event ); }
    }, event );

    log.callEnd();
  }

  public void notify(EEMTransferMessageEvent event) {
    log.callBegin( "Begin. agentId=<%s>, messageId=<%s>, sourceCsq=<%s>, destCsq=<%s>, sequence=<%d>.", 
      new Object[] {
        event.getAgentId(), event.getMessageId(), event.getSourceCsqId(),
        event.getDestinationCsqId(), event.getSequence()
      } );

    schedule( 
      new TransferMessageOperation( 
        event.getAgentId(), event.getSourceCsqId(), event.getMessageId(),
        event.getDestinationCsqId()
      ), event 
    );

    log.callEnd();
  }

  /**
   * Answers a heartbeat by sending one back with the same sequence. A send error is logged without
   * a stack trace and produces no failure event.
   */
  public void notify(EEMHeartbeatEvent event) {
    log.callBegin();

    try {
      this.socket.submit( new EEMHeartbeatEvent(event.getSequence()) );
    } catch (Exception e) {
      log.debug( "Unable to send heartbeat event.", new Object[0] );
    }

    log.callEnd();
  }

  /**
   * Server callback: any Exception from submit is logged and swallowed, so the server's own
   * processing continues even if the notice is lost.
   */
  public void messageArrived(EmailMessageData messageData) {
    log.callBegin( "Begin. message=<%s>.", new Object[] { messageData } );

    try {
      this.socket.submit( new EEMMessageArrivedEvent(messageData) );
    } catch (Exception e) {
      log.debug( "Unable to send message arrived notification.", new Object[0] );
      log.stack( e );
    }

    log.callEnd();
  }

  /**
   * Same pattern as messageArrived, carrying the agent the message went to.
   */
  public void messageAssigned(String agentId, EmailMessageData messageData) {
    log.callBegin( "Begin. agentId=<%s>, message=<%s>.", new Object[] { agentId, messageData } );

    try {
      this.socket.submit( new EEMMessageAssignedEvent(agentId, messageData) );
    } catch (Exception e) {
      log.debug( "Unable to send message arrived notification.", new Object[0] );
      log.stack( e );
    }

    log.callEnd();
  }

  /**
   * Tells the peer, by the message's unique id, that a review email was sent automatically; errors
   * are only logged.
   */
  public void reviewMailAutoSent(String uniqueId) {
    log.callBegin( "Begin. uniqueID=<%s>.", new Object[] { uniqueId } );
    try {
      this.socket.submit(new EEMReviewEmailAutoSentEvent(uniqueId));
    } catch (Exception e) {
      log.debug("Unable to send review email auto sent notification.", new Object[0]);
      log.stack(e);
    }
    log.callEnd();
  }

  @Override
  public void statusChanged(boolean isUp, String host) {
    // The login state is reset each time the connection goes down or comes up, so LoginThread
    // logs in again after a dropped link and a new login must be confirmed after every reconnect.
    this.loginThread.setLoginState( false );
  }
}
