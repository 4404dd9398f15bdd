package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.sun.mail.smtp.SMTPSendFailedException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.SendFailedException;
import javax.mail.internet.MimeMessage;

/**
 * Used to access and process (actually sending the message) the Outbox folder in email.
 */
public	class	Outbox
{

	// Private data for Outbox config
	private String imapHost				= "";
    private String imapPort				= "";
    private String imapUsername			= "";
    private String imapPassword			= "";
    private String smtpHost				= "";
    private String smtpPort				= "";
    private String smtpUsername			= "";
    private String smtpPassword			= "";
    private String outboxFolderName			= "";
	private String sentFolderName			= "";
	private String notSendableFolderName	= "";
	private String pendingErrorFolderName	= "";

	/**
	 * Each message gets up to three sends per pass. Only an SMTP 421 timeout moves on to the next
	 * attempt.
	 */
	private static final int SMTP_ATTEMPTS  = 3;
	/**
	 * Counted in pending error retries. OutboxThread runs the pending error folder about once an
	 * hour, so 24 retries is roughly 24 hours.
	 */
	private static final int TTL = 24;									// Time to Live (retry duration) in hours
	private static int retryCtr = 0;
	private	EmailUtils		emailUtils		= null;
	private static final SplkLoggerEEM log = new SplkLoggerEEM(Outbox.class);

	public Outbox()
	{
	    emailUtils = new EmailUtils();
		// With recovery off, failures surface here, and processOutbox answers them by logging out.
		emailUtils.setOperationRecoveryEnabled(false);
	}

	public void setConfig(	String imapHost,
            				String imapPort,
            				String imapUsername,
            				String imapPassword,
            				String smtpHost,
            				String smtpPort,
            				String smtpUsername,
            				String smtpPassword,
            				String outboxFolderName,
            				String sentFolderName,
            				String notSendableFolderName,
            				String pendingErrorFolderName)
 	{
		log.callBegin();

		this.imapHost				= imapHost;
		this.imapPort				= imapPort;
		this.imapUsername			= imapUsername;
	    this.imapPassword			= imapPassword;
	    this.smtpHost				= smtpHost;
	    this.smtpPort				= smtpPort;
	    this.smtpUsername			= smtpUsername;
	    this.smtpPassword			= smtpPassword;
	    this.outboxFolderName		= outboxFolderName;
		this.sentFolderName			= sentFolderName;
		this.notSendableFolderName	= notSendableFolderName;
		this.pendingErrorFolderName	= pendingErrorFolderName;

		log.callEnd();
	}

	/**
	 * The password is not checked, so an empty password still counts as complete data.
	 */
	private boolean isImapDataMissing(){
		if(	imapHost == null || imapHost.equals("") ||
			imapPort == null || imapPort.equals("") ||
			imapUsername == null || imapUsername.equals(""))
		return true;
		return false;
	}

	/**
	 * SMTP credentials are optional. Only host and port are required.
	 */
	private boolean isSmtpDataMissing(){
		if(	smtpHost == null || smtpHost.equals("") ||
			smtpPort == null || smtpPort.equals(""))
		return true;
		return false;
	}

	/**
	 * Returns false only when connection data is missing, so the caller reloads config. Every
	 * other outcome returns true, including failures caught below, which log out IMAP and SMTP so
	 * the next call logs in again.
	 */
	public boolean processOutbox(String folderName) throws Exception {
		log.callBegin();
	    try {
  	      // See if IMAP connection is set up.
	      if (!emailUtils.imapConnManager.isConnected()) {
	        if (isImapDataMissing()) {
	          log.debug("IMAP Connection data missing Host <%s>, Port <%s>, Username <%s>", imapHost, imapPort, imapUsername);
	          return false;
	        }
	        emailUtils.loginIMAP(imapHost, imapPort, imapUsername, imapPassword, false);
	      }

	      // See if SMTP connection is set up.
	      if (!emailUtils.smtpConnManager.isConnected()) {
	        if (isSmtpDataMissing()) {
	          log.debug("SMTP Connection data missing Host <%s>, Port <%s>, Username <%s>", smtpHost, smtpPort, smtpUsername);
	          return false;
	        }

	        emailUtils.loginSMTP(smtpHost, smtpPort, smtpUsername, smtpPassword, false);
	      }

	      // get messages from Outbox or PendingError folder.
	      Folder outbox;
	      // Any other folderName selects the pending error folder.
	      if(folderName == "Outbox" )    { outbox = emailUtils.getFolder(outboxFolderName); }
	  		else    { outbox = emailUtils.getFolder(pendingErrorFolderName);  }
	      Message messages[] = outbox.getMessages();
	      boolean atLeastOneExceptionOccured = false;

	      // Close the sent folder so that it is re-opened when required.
	      emailUtils.closeFolder(sentFolderName);
	      log.trace("Closed folder <" + sentFolderName + "> so as to re-open when required.");
	      for (Message message : messages) {
	        // The trailing break ends the loop after one attempt unless the 421 timeout branch
	        // continues it.
	        for(int smtpResend = 1; smtpResend <= SMTP_ATTEMPTS; smtpResend++){
	          try{
	            if (message instanceof MimeMessage) {

	              // retry messages from previous failures (i.e. if folderName == PendingError)
	              //Only for the first timr send between a retry interval, i.e. when smtpResend == 1. Retrying with these stuff for each of the SMTP retry attempts is not needed.
	              if(folderName == "PendingError" && smtpResend == 1){
	                // Set the USER flag for this message (will be needed for smtpResend failures too)
  	              // See if the USER flag is set for this message (if not then mark this message for retry)
  	              // If we fail to re-try the message for Time-to-Live (TTL) duration then give up re-trying.
  	              if (!message.isSet(Flags.Flag.USER)) {
  	                message.setFlag(Flags.Flag.USER, true);
  	              }

  	              // Start the retry counter for the message (by counting the number of User Flags that have been set for this message -> which is indicative of the number of retries already made).
  	              String[] userFlags = message.getFlags().getUserFlags();
  	              // retryCtr ends at the number of user flags, or 1 when there are none. It
  	              // reaches TTL only with 25 or more flags; then the SendFailedException thrown
  	              // here is caught below and moves the message to Not Sendable.
  	              for(retryCtr = 1; retryCtr < userFlags.length; retryCtr++){
  	                if(retryCtr == TTL){
  	                  log.EEM2010(message.getSubject(), TTL);
  	                  throw new SendFailedException("SMTP Pending Error re-attempts have all FAILED. Time-to-Live of " + TTL + " hours has expired");
  	                }
  	              }
	            	  message.setFlags(new Flags("PendingError" + (userFlags.length + 1)), true);
  	              log.debug("Retrying to send a message in the Pending Error folder. Retry number: " + retryCtr + ", TTL: " + TTL);
	              }

	              log.debug("Sending message. Subject: " + ((MimeMessage)message).getSubject());

	              // send a copy of the message
	              MimeMessage messageToSend = new MimeMessage((MimeMessage)message);
	              emailUtils.sendMessage(messageToSend);

	              // move message from Outbox to Sent Items folder
	              log.debug("Moving message to sent folder.");
	              emailUtils.moveMessage(message, outbox.getFullName(), sentFolderName);
	            } else {
	              log.EEM2003();
	            }
	          } catch (SMTPSendFailedException e) {
	            log.debug("Got exception: " + e.toString());
	            log.debug("e.getMessage: " + e.getMessage());
	            log.stack(e);
	            // Only this exact reply text counts as transient. Any other
	            // SMTPSendFailedException moves the message to Not Sendable at once. This catch
	            // must stay ahead of SendFailedException, its superclass.
	            boolean smtpTimeout = e.getMessage().contains("421 4.4.1 Connection timed out");
	            try {
	              // Move to Not Sendable folder copy, other than in cases where SMTP timeout occurs
	              if(!smtpTimeout) {
	                log.EEM2006(message.getSubject(), emailUtils.getMessageSenders(message));
	                emailUtils.moveMessage(message, outbox.getFullName(), notSendableFolderName);
	              }
	              else if(smtpResend != SMTP_ATTEMPTS){
	                log.EEM3007(message.getSubject(), smtpResend, SMTP_ATTEMPTS);
	                continue;
	              }
	              else{
	                if(folderName == "PendingError") log.EEM2009(message.getSubject(),retryCtr,TTL);
	                else{log.EEM2008(message.getSubject(), SMTP_ATTEMPTS);}
	                // Move it to the Pending Error folder. To be re-tried depending on the TTL.
	                emailUtils.moveMessage(message, outbox.getFullName(), pendingErrorFolderName);
	              }
	            } catch (Exception moveException) {
	              log.debug("Unable to move message to folder.");
	              log.stack(moveException);
	            }
	          } catch (SendFailedException e) {
	            log.debug("Got exception: " + e.toString());
	            log.debug("e.getMessage: " + e.getMessage());
	            log.stack(e);
	            try {
	              // A SendFailedException, including TTL expiry, is not retried.
	              log.EEM2007(message.getSubject());

	              // move it to the Not Sendable folder
	              emailUtils.moveMessage(message, outbox.getFullName(), notSendableFolderName);
	            } catch (Exception moveException) {
	              log.debug("Unable to move message to Not Sendable folder.");
	              log.stack(moveException);
	            }
	          } catch (Exception e) {
	            log.debug("Got exception: " + e.toString());
	            log.debug("e.getMessage: " + e.getMessage());
	            log.stack(e);
	            // We want to skip this message and continue with processing the rest of the messages in the outbox.
	            // If/once we are done processing all the messages in the outbox we want to throw an exception to the outermost try-catch handler so we can initiate recovery.
	            log.debug("An exception occurred while processing a message in the Outbox. Skipping this message and will initiate recovery after done processing all messages.");
	            // The message is skipped and the rest still run. The exception thrown after the
	            // loop then logs out both connections.
	            atLeastOneExceptionOccured = true;
	          }
	          break;
	        }
	      }
	      // If/once we are done processing all the messages in the outbox we want to throw an exception to the outermost try-catch handler so we can initiate recovery.
	      if(atLeastOneExceptionOccured){
	        log.debug("At least one exception occured while processing messages. Initating recovery by throwing an exception to the outer handler.");
	        // Caught by the handler just below, so the method still returns true.
	        throw new Exception();
	    }

	    } catch (Exception e) {
	      log.stack(e);
	      if (emailUtils.imapConnManager.isConnected()) {
	        emailUtils.logoutIMAP();
	      }
	      if (emailUtils.smtpConnManager.isConnected()) {
	        emailUtils.logoutSMTP();
	      }
	    }
	    log.callEnd();
		return true;
	}

}
