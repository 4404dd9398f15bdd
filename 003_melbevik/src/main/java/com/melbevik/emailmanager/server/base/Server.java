package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.csq.MessageRouter;
import com.melbevik.emailmanager.server.base.imap.ImapFolderPool;
import com.melbevik.emailmanager.server.message.EmailMessageInfo;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.log4j.Level;

/**
 * The server side of the email manager: holds agents, CSQs and configuration and runs the worker threads.
 */
public class Server {
	private static final SplkLoggerEEM log = new SplkLoggerEEM(Server.class);
	private Agents agents;
	private Configuration configuration;
	private CSQMap csqs;
	private EmailUtils emailUtils;
	private ServerCallbackProvider callbackProvider;
	private Outbox outbox;
	private volatile boolean connected;		// This is volatile so that if one thread has a lock other threads can see quickly if it is true or false to avoid useless calls to tryLock().
	private boolean started;
	private boolean wasLoggedIn;
	private boolean requeueOnLogout;

	private RecoveryThread recoveryThread;
	private Lock recoveryLock;		// TODO this should be more than just a lock.
	private OutboxThread outboxThread;
	private DumpListsThread dumpListsThread;

	private AutoResponseProcessor	autoResponseProcessor;
	private InboxProcessor			inboxProcessor;
	private MessageRouter			router;
	private TransferProcessor		transferProcessor;
	private CleanupProcessor		cleanupProcessor;


	private ImapFolderPool folderPool;

	/** This is the system messages folder name. */
	public static final String systemStatusMessagesFolderName = "System Status Messages";		// Could be anywhere, but for now it is the base.
	public static final String assignmentsFolderName = "Assignments";
	public static final String inboxFolderName = "INBOX";

	/** The name of the folder in the email server. */
	public static final String pendingDeleteFolderName = "Pending Delete";
	public static final String pendingDeleteCsqsFolderName = pendingDeleteFolderName + "/CSQs";
	public static final String notRoutableFolderName = pendingDeleteFolderName + "/Not Routable";

	public static final String handledFolderName = "Handled";
	public static final String sentFolderName = "Sent";
	public static final String notSendableFolderName = "Not Sendable";
	public static final String outboxFolderName = "Outbox";
	public static final String pendingErrorFolderName = outboxFolderName + "/Pending Error";
	public static final String transferFolderName = "Transfer";


	/**
	 * The base connection pool size.  This will be incremented for each CSQ added.
	 */
	private static final int BASE_CONNECTION_POOL_SIZE = 15;
	private static final int MAX_POOLED_FOLDERS = 20;

	/** Number of times to attempt a transfer of a message before giving up. */
	private static final int REQUEUE_RETRIES = 5;

	/** Default constructor. */
	public Server() {
		agents = new Agents();
		configuration = new Configuration();
		csqs = new CSQMap();
		emailUtils = new EmailUtils();
		emailUtils.setOperationRecoveryEnabled(false);		// Server will handle recovery.
		emailUtils.setConnectionPoolMaxSize(BASE_CONNECTION_POOL_SIZE);
		callbackProvider = null;
		connected = false;
		// A fair lock: waiting recovery callers acquire it in the order they asked for it.
		recoveryLock = new ReentrantLock(true);
		started = false;

		wasLoggedIn = false;
		outbox = new Outbox();
		requeueOnLogout = false;

		folderPool = new ImapFolderPool(MAX_POOLED_FOLDERS, ImapFolderPool.DEFAULT_MAX_SIZE_PER_FOLDER);
	}

	public synchronized void setParameter(String key, String value) {
		log.callBegin("key: " + key + ", value: " + (key != null && key.endsWith(".password") ? "****" : value));

		// Save to configuration data.
		configuration.configurationData.put(key, value);

		log.callEnd();
	}

	/**
	 * Pass the configuration file on to the configuration.
	 * @param configurationFile
	 */
	public void setConfigurationFile(String configurationFile) {
		log.callBegin("configurationFile: " + configurationFile);
		configuration.setConfigurationFile(configurationFile);
		log.callEnd();
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public synchronized void setCsqInfo(String csqId,
										String responseAddress,
										String autoResponseAddress,
										String autoResponseTemplate,
										String reviewType,
										boolean autoSendIdleEmails,
										Set<String> addresses)
										throws Exception
	{
		log.callBegin("csqId: " + csqId + ", responseAddress: " + responseAddress + ", autoResponseAddress: " +
						autoResponseAddress + ", autoresponseTemplate: " + autoResponseTemplate +
						", reviewType: " + reviewType + ", autoSendIdleEmails: " + autoSendIdleEmails);

		CSQ csq = CSQ.builder(csqId)
							.responseAddress(responseAddress)
							.autoResponseAddress(autoResponseAddress)
							.autoResponseTemplateText(autoResponseTemplate)
							.reviewType(reviewType)
							.autoSendIdleEmails(autoSendIdleEmails)
							.addresses(addresses)
							.build();
		csqs.addCSQ(csq);

		// The pool grows by one connection per CSQ; with 3 CSQs the maximum is 15 + 3 = 18.
		emailUtils.setConnectionPoolMaxSize(BASE_CONNECTION_POOL_SIZE + csqs.size());

		log.callEnd();
	}

	public CSQMap csqs() {
		return csqs;
	}

	public synchronized void setCallbackProvider(ServerCallbackProvider callbackProvider) {
		log.callBegin();
		this.callbackProvider = callbackProvider;
		log.callEnd();
	}

	public synchronized void testCallback() {
		log.callBegin();
		if (callbackProvider != null) {
			// Sends a fixed message with id "-1" to agent "Test". Nothing is sent when no provider
			// is set.
			EmailMessageData message = new EmailMessageData();
			message.messageId = "-1";
			message.subject = "Test";
			callbackProvider.messageAssigned("Test", message);
		}
		log.callEnd();
	}

	public synchronized void removeCsq(String csqId) {
		log.callBegin("csqId: " + csqId);
		
		log.debug("Removing csq: <%s>.", csqId);

		csqs.removeCsq(csqId);

		log.callEnd();
	}


	public synchronized void copyDataForOutboxThread() {
		String imapHost = configuration.configurationData.get("com.melbevik.eem.config.server.imap.address");
		String imapPort = configuration.configurationData.get("com.melbevik.eem.config.server.imap.port");
		String imapLogin = configuration.configurationData.get("com.melbevik.eem.config.server.imap.username");
		String imapPassword = configuration.configurationData.get("com.melbevik.eem.config.server.imap.password");

		String smtpHost = configuration.configurationData.get("com.melbevik.eem.config.server.smtp.address");
		String smtpPort = configuration.configurationData.get("com.melbevik.eem.config.server.smtp.port");
		String smtpLogin = configuration.configurationData.get("com.melbevik.eem.config.server.smtp.username");
		String smtpPassword = configuration.configurationData.get("com.melbevik.eem.config.server.smtp.password");

		outbox.setConfig(imapHost, imapPort, imapLogin, imapPassword, smtpHost, smtpPort, smtpLogin, smtpPassword, outboxFolderName, sentFolderName, notSendableFolderName, pendingErrorFolderName);
	}


	public synchronized void startup() {
		log.callBegin();

		if (started) {
			log.debug("Already started.");
		} else {
			log.debug("Starting threads.");

			// First create all of the threads, before any of them is started, because the threads may use each other.
			autoResponseProcessor = new AutoResponseProcessor(this);
			inboxProcessor = new InboxProcessor(this);
			router = new MessageRouter(this);
			transferProcessor = new TransferProcessor(this);
			cleanupProcessor = new CleanupProcessor(this);
			recoveryThread = new RecoveryThread(this);
			outboxThread = new OutboxThread(this);
			dumpListsThread = new DumpListsThread(this);

			// Now start the threads, recovery first; recovery starts the cleanup processor once logged in.
			recoveryThread.start();

			// The outbox gets its IMAP and SMTP settings before its thread starts. Later
			// setParameter changes reach it only if this method is called again.
			copyDataForOutboxThread();
			outboxThread.start();

			autoResponseProcessor.start();
			inboxProcessor.start();
			router.start();
			transferProcessor.start();
			dumpListsThread.start();

			// Update state to show started.
			setStarted(true);
		}

		log.callEnd();
	}

	/**
	 * Must follow startup(), because the processor and thread fields are null until then.
	 * Processors are stopped first, then each thread is interrupted and joined in turn. started is
	 * cleared only after all have exited, and stays true if a join is interrupted.
	 */
	public void shutdown() throws InterruptedException {
		log.callBegin();

		log.debug("Stopping inbox processor.");
		inboxProcessor.shutdown();

		log.debug("Stopping autoresponse processor.");
		autoResponseProcessor.shutdown();

		log.debug("Stopping Router");
		router.shutdown();

		log.debug("Stopping transfer processor.");
		transferProcessor.shutdown();

		log.debug("Stopping cleanup processor.");
		cleanupProcessor.shutdown();

		log.debug("Interrupting recoveryThread.");
		recoveryThread.interrupt();
		recoveryThread.join();

		log.debug("Interrupting outboxThread.");
		outboxThread.interrupt();
		outboxThread.join();


		log.debug("Interrupting dumpListsThread.");
		dumpListsThread.interrupt();
		dumpListsThread.join();

		setStarted(false);

		log.callEnd();
	}

	/**
	 * Set the started flag.
	 * @param started
	 */
	private synchronized void setStarted(boolean started) {
		log.callBegin();
		this.started = started;
		log.callEnd();
	}


	/**
	 * Build the full folder name including agent id and folder id, and close that folder on the email server.
	 * @param agentId The agent id.
	 * @param folderId The email folder id.
	 * @param csqId The csq id.
	 * @return The full folder name.
	 */
	public String getAssignmentsFolderName(String agentId, Integer folderId, String csqId) {
		// The format is Assignments/<agentId>/<folderId>.<csqId>; agent "a1", folder 5 and CSQ
		// "c2" give "Assignments/a1/5.c2". This getter also closes that folder. A close failure is
		// only logged, and the name is still returned.
		String folderName = assignmentsFolderName + "/" + agentId + "/" + folderId + "." + csqId;

		// Close the folder on the email server; it will be opened again when it is accessed.
		try { emailUtils.closeFolder(folderName); } catch (MessagingException e) { log.stack("Unable to close folder <" + folderName + ">", e); };

		return folderName;
	}

	public static String getCsqFolderName(String csqId) {

		// For example, CSQ "c2" maps to "INBOX/c2".
		return inboxFolderName + "/" + csqId;
	}

	/**
	 * Register the agent with the given CSQs.
	 * @param agentId
	 * @param csqSet
	 */
	public synchronized void loginAgent(String agentId, Set<String> csqSet) {
		log.callBegin("agentId: " + agentId + " csqs: " + csqSet.size());
		agents.addAgent(agentId, csqSet);
		log.callEnd();
	}

	public synchronized void logoutAgent(String agentId) {
		log.callBegin("agentId: " + agentId);
		// Remove agent from queue
		removeAgentFromQueue(agentId);
		// Call transferFunction
		requeueOnLogout = Integer.valueOf(configuration.getRequeueOnLogoutValue()) != 0;
		if (requeueOnLogout) {
			try {
				requeueAllMessagesOnLogout(agentId);
			}
			catch (MessagingException e) {
				log.debug("Unable to requeue messages on Logout for Agent: " + agentId);
				log.stack(e);
			}
		}

		// The agent is removed even when requeueing failed; that failure is only logged.
		agents.removeAgent(agentId);
		log.callEnd();
	}

	public synchronized void requeueAllMessagesOnLogout(String agentId) throws MessagingException {
		log.callBegin("agentId: "+agentId);

		String agentFolderName = Server.assignmentsFolderName + "/" + agentId;

		try {
			// Each subfolder under Assignments/<agentId> holds one assignment, and a folder
			// without one is skipped. The first failure stops the loop and is rethrown wrapped in
			// a MessagingException.
			for (String folder : emailUtils.listFolders(agentFolderName)) {
				EmailMessageData mail = emailUtils.getAssignedMessage(folder);

				log.trace("Got assignment: %s", mail);
				if (mail != null) {
					// The destination is the message's own CSQ, so the message returns to the
					// queue it came from.
					transferMessage(mail, mail.csqId, agentId);
				}
			}
		}
		catch (Exception e) {
			throw new MessagingException("Email(s) could not be transfered.", e);
		}

		log.callEnd();
	}

	public synchronized void transferMessage(EmailMessageData activeEmail, String dstCsq, String agentID)
			throws MessagingException {
		log.callBegin();
		boolean success = false;
		int attempt = 0;

		try {
			// There are up to REQUEUE_RETRIES (5) attempts. An exception in either the move or the
			// folder delete causes another full attempt.
			while (success == false && attempt < REQUEUE_RETRIES) {
				attempt++;
				log.debug("Transfer message, attempt #<%d>.", attempt);
				try {
					String destFolderName = transferFolderName + "/" + dstCsq;
					log.trace("Moving email message to <%s>.", destFolderName);

					String assignmentsFolderName = getAssignmentsFolderName(activeEmail, agentID);

					log.debug("Moving all messages from <%s> to <%s>.", assignmentsFolderName, destFolderName);
					// Move the Email to the Transfer folder for the destination CSQ
					emailUtils.moveAllMessages(assignmentsFolderName, destFolderName);

					// Delete old Assignments folder
					log.trace("Deleting assignments folder.");
					deleteAssignmentsFolder(activeEmail, agentID);
					success = true;
				}
				catch (Exception e) {
					log.debug("Unable to reassign agent messages.");
					log.stack(e);
				}
			}

			// When all attempts fail, this is only logged and the caller gets no exception.
			if (success == false) {
				log.debug("Unable to requeue agent messages after logout!");
			}
		}
		finally {
			log.callEnd();
		}
	}

	public ImapFolderPool folderPool() {
		return folderPool;
	}

	/**
	 * @return  True if agents are waiting, false if not.
	 */
	public synchronized boolean hasWaitingAgents() {
		// Valid only after startup(), because router is null before then.
		int waitingCount = router.waitingCount();
		log.trace("There are <%d> agents waiting.", waitingCount);
		return waitingCount > 0;
	}

	/**
	 * Build the full assignments folder name from agent id, message id and csq id so that
	 * all threads use the same format for this concept.
	 * @param activeEmail The message.
	 * @param agentID The agent id.
	 * @return The assignments folder name of the message.
	 */
	private String getAssignmentsFolderName(EmailMessageData activeEmail, String agentID) {
		String folder;

		if (activeEmail == null) {
			throw new IllegalArgumentException("activeEmail is null");
		}

		if (agentID == null) {
			throw new IllegalArgumentException("agentID is null");
		}

		// Same layout as the public overload, with messageId in the folder-id position. Unlike
		// that overload, this one does not close the folder.
		folder = Server.assignmentsFolderName + "/" + agentID + "/" + activeEmail.messageId + "." + activeEmail.csqId;

		return folder;
	}

	/**
	 * Delete the Assignments folder, since it should be empty on logout.
	 */
	private synchronized void deleteAssignmentsFolder(EmailMessageData activeEmail, String agentID)
			throws MessagingException
	{
		log.callBegin();

		String baseFolderName;

		baseFolderName = getAssignmentsFolderName(activeEmail, agentID);

		// Close the folder on the email server before deleting it.
		emailUtils.closeFolder(baseFolderName);

		try {
			emailUtils.deleteFolder(baseFolderName, true);
		} catch (Exception e) {
			throw new MessagingException("Error deleting assignments folder.", e);
		}

		log.callEnd();
	}


	public void addAgentToQueue(String agentId) {
		log.callBegin("agentId: " + agentId);
		try {

			// Unknown agent ids are ignored, so only logged-in agents reach the router.
			if (!agents.isAgent(agentId)) {
				log.debug("Invalid agent id.");
				return;
			}
	
			router.addAgent(agentId);
		}
		finally {
			log.callEnd();
		}
	}

	public void removeAgentFromQueue(String agentId) {
		log.callBegin("agentId: " + agentId);
		router.removeAgent(agentId);
		log.callEnd();
	}

	/**
	 * @param csqId
	 * @return May return null of there are no statistics for the CSQ.
	 */
	public CSQStatistics getCSQStatistics(String csqId) {
		log.callBegin("Begin csqId: " + csqId);

		CSQStatistics statistics = csqs.stats(csqId);

		if (statistics != null) {
			log.debug("csqId: " + csqId + ", oldestInQueue: " + statistics.getOldestInQueue() + ", queueSize: " + statistics.getQueueSize());
		} else {
			log.debug("No statistics found. Probably unknown CSQ.");
		}
		log.callEnd();

		return statistics;
	}

	/**
	 * If not connected, try to recover the mailstore.
	 *
	 * @throws Exception on error.
	 */
	public void mailStoreRecovery() throws Exception {
		log.callBegin();
		try {

			// The connection manager is checked first, so a dropped connection triggers recovery
			// even when setDisconnected was never called.
			if (!emailUtils.imapConnManager.isConnected()) {
				log.debug("IMAP is not connected, setting connected=false");
				connected = false;
			}

			// connected is read without the lock. The fair lock then admits waiting callers in
			// arrival order.
			if (!connected) {
				recoveryLock.lock();
				try {
					if (connected) {
						log.debug("Already recovered by another thread.");
						return;
					}
					log.debug("Attempting to recover.");

					// Pause threads while recovering.
					if (!router.isPaused()) {
						router.pauseThreads();
					}

					log.debug("Attempting to login.");
					if (loginMailStore()) {
						// If connection restores, reset the message lists.
						csqs.clearMessages();
						folderPool.clear();		// If we lost a connection, it is better to start from scratch on folder pool.
						connected = true;

						// Resume threads only after login is good.
						router.resumeThreads();
						// The first cleanup pass runs once logged in; later logins find it running.
						cleanupProcessor.start();
					} else {
						log.debug("Login failed.");
						// Leave the state disconnected and paused.
					}
				} finally {
					// Always unlock the lock.
					recoveryLock.unlock();
				}

			}
			// If connected don't do anything and keep on chugging.
		} finally {
			log.callEnd();
		}
	}

 	/**
 	 * Change state to disconnect, so that when recovery is called it will attempt to restore the connection.
 	 * This uses a tryLock because if recovery is locked then we don't need to update the state, as it is already being updated.
 	 */
	public void setDisconnected() {
 		log.callBegin();

 		if (recoveryLock.tryLock()) {
	 		try {
	 			connected = false;
 			} finally {
 				recoveryLock.unlock();
 			}

 		}

		log.callEnd();
	}

	public boolean processOutbox(String folderName) throws Exception {
		log.callBegin();
		boolean outboxProcessed = outbox.processOutbox(folderName);
		log.callEnd();
		return outboxProcessed;
	}

	/** Print out a stack dump of all the threads to the trace level for debugging. */
	public void dumpThreads() {
		Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
		log.callBegin("Dumping " + stackTraces.size() + " threads.");

		StringBuffer stackTrace = new StringBuffer();
		// Loop through a bunch of strings until I have them joined.
		String newline = System.getProperty("line.separator");
		for (Thread thread : stackTraces.keySet()) {
			stackTrace.append(thread.toString() + newline);

			StackTraceElement[] elements = stackTraces.get(thread);
			for (StackTraceElement el : elements) {
				stackTrace.append("\tat " + el.toString() + newline);
			}
		}
		// getAllStackTraces always includes the calling thread, so the buffer ends with exactly
		// one trailing separator, which this removes.
		stackTrace.delete(stackTrace.length() - newline.length(), stackTrace.length());
		log.trace(stackTrace.toString());

		log.callEnd();
	}

	/**
	 * Only logs its arguments; the transfer itself is not performed.
	 */
	public synchronized void transferMessage(String agentId, String sourceCsqId, String messageId, String destinationCsqId)
			throws Exception
	{
		log.callBegin();
		log.debug("agentId: " + agentId + ", sourceCsqId: " + sourceCsqId + ", messageId: " + messageId + ", destinationCsqId: " + destinationCsqId);

		log.debug("Implementation removed. Should not be called.");

		log.callEnd();
	}

	public Agents getAgents() {
		return agents;
	}

	public EmailUtils getEmailUtils() {
		return emailUtils;
	}

	/**
	 * Send an automatic response to a message.
	 *
	 * @param respondFrom Address to respond from
	 * @param text Autosponse mail text
	 * @param message Message need for reply
	 * @throws MessagingException Throws an Exception if the response can't be sent.
	 * @throws IllegalStateException Thrown if the autoresponder is not setup properly.
	 */
	public void sendAutoResponse(String respondFrom, String text, Message message)
			throws IllegalStateException, MessagingException
	{
		autoResponseProcessor.add(respondFrom, text, message);
	}

	public EmailMessageData createArrivedEmailMessageData(Message message, String csqId, String recipient) throws MessagingException {
		log.callBegin();

		EmailMessageData messageData = new EmailMessageData();
		messageData.csqId = csqId;
		messageData.subject = message.getSubject();
		messageData.messageState = EmailMessageData.NEW;		// The state is always arrived when created.
		messageData.received = message.getReceivedDate().getTime();
		messageData.recipient = recipient;
		messageData.sender = emailUtils.getMessageSenders(message);
		messageData.replyTo = emailUtils.getMessageReplyTo(message);
		// uniqueId is the decimal string of the message hash code, derived the same way for
		// assigned messages.
		messageData.uniqueId = String.valueOf(emailUtils.getMessageHashCode(message));


		log.callEnd();
		return messageData;
	}

	/**
	 * @param messageInfo This should have been modified already to include addresses.
	 * @param folder This should be a full folder name, not just the last folder name.
	 * @return
	 * @throws MessagingException If something could not be derived from the messages.
	 */
	public EmailMessageData createAssignedEmailMessageData(EmailMessageInfo messageInfo, String folder, String messageId) throws MessagingException {
		log.callBegin();
		CSQ csq = csqs.getCsq(messageInfo.csqId);
    	EmailMessageData messageData = new EmailMessageData();

    	messageData.csqId = messageInfo.csqId;
    	messageData.folder = folder;			// This needs to be the full folder, so include the agent and message id folders.
    	messageData.messageId = messageId;
        messageData.uniqueId = String.valueOf(emailUtils.getMessageHashCode(messageInfo.message));
        messageData.subject = messageInfo.message.getSubject();
        // A missing subject becomes an empty string here, while createArrivedEmailMessageData
        // keeps whatever the message returns.
        if (messageData.subject == null) {
        	messageData.subject = "";
        }
        messageData.messageState = EmailMessageData.NEW;		// The state is always arrived when created.
        messageData.received = messageInfo.receivedDate.getTime();
        messageData.recipient = emailUtils.getMessageRecipients(messageInfo.message);
        messageData.to = emailUtils.getMessageToRecipients(messageInfo.message);
        messageData.cc = emailUtils.getMessageCCRecipients(messageInfo.message);
        messageData.bcc = emailUtils.getMessageBCCRecipients(messageInfo.message);
        messageData.sender = emailUtils.getMessageSenders(messageInfo.message);
        messageData.replyTo = emailUtils.getMessageReplyTo(messageInfo.message);
        messageData.respondFrom = csq.getResponseAddress();

		log.callEnd();
		return messageData;
	}


	/**
	 * Log in to the IMAP mail store, logging out first if a previous login succeeded.
	 * @return True if the login succeeded.
	 */
	private synchronized boolean loginMailStore() {
		log.callBegin();

		// IMAP settings are re-read from configurationData on every recovery login, so parameter
		// changes apply at the next reconnect.
		String imapHost = configuration.configurationData.get("com.melbevik.eem.config.server.imap.address");
		String imapPort = configuration.configurationData.get("com.melbevik.eem.config.server.imap.port");
		String imapLogin = configuration.configurationData.get("com.melbevik.eem.config.server.imap.username");
		String imapPassword = configuration.configurationData.get("com.melbevik.eem.config.server.imap.password");
		boolean secure = false;		// TODO - change this to pick up SSL/SSL setting
		boolean result = false;		// True if login was successful, false if it is not.

		// wasLoggedIn is cleared only when logout succeeds. A failed logout is logged and login is
		// still attempted.
		if (wasLoggedIn) {
			try {
				emailUtils.logoutIMAP();
				wasLoggedIn = false;
			} catch (Exception e) {
				log.stack("logout exception.", e);
			}
		}

		try {
			emailUtils.loginIMAP(imapHost, imapPort, imapLogin, imapPassword, secure);
			result = true;
			wasLoggedIn = true;
		} catch (Exception e) {
			log.stack("login exception.", e);
			result = false;
			// The exception is only logged.
		}

		log.callEnd("result = " + result);

		return result;
	}

	/**
	 * This generates the nextAgentFolderId from the current time: bits 8 to 35 of the
	 * milliseconds are used, and the value is incremented if it equals the agent's current folder id.
	 *
	 * @param agentId
	 * @return nextAgentFolderId
	 */
	public synchronized Integer getNextAgentFolderId(String agentId) {
		log.callBegin("agentId: " + agentId);

		int result;
		Long id = System.currentTimeMillis();

		// Keeps bits 8 to 35 of the millisecond clock, so the id changes every 256 ms and repeats
		// after 2^36 ms. For example, 0x18F2A3B4C5D masks to 0xF2A3B4C00.
		id = id & 0xfffffff00l;
		log.trace("id=<%s>", Long.toHexString(id));

		// Dropping the 8 low zero bits leaves at most 28 bits, so the cast never gives a negative
		// int. The example above becomes 0xF2A3B4C.
		result = (int)(id >> 8);
		log.trace("result=<%s>", Integer.toHexString(result));

		// Verify it is different from the current id.
		Integer currentAgentFolderId = agents.getAgentFolderId(agentId);
		// Two calls within the same 256 ms window give the same value, so it is bumped by one to
		// keep the new id different from the agent's current one.
		if (result == currentAgentFolderId) {
			result++;
		}


		agents.setAgentFolderId(agentId, result);

		log.callEnd("nextAgentFolderId: " + result);

		return result;
	}


	/**
	 * When a message gets assigned we need to notify anyone using the server that something has changed.
	 * The callbackProvider getting called is used to do this.
	 * @param agentId Id of the agent the message is assigned to.
	 * @param messageData Data of the message assigned.
	 */
	public synchronized void notifyMessageAssigned(String agentId, EmailMessageData messageData) {
		log.callBegin();
		if (callbackProvider != null) {
			log.trace("Notify, Agent ID: " + agentId + ", Message ID: " + messageData.messageId);
			callbackProvider.messageAssigned(agentId, messageData);
		}
		log.callEnd();
	}

	/**
	 * This callback occurs when a new message is added to a CSQ.
	 * @param messageData Data of the message that arrived.
	 */
	public synchronized void notifyMessageArrived(EmailMessageData messageData) {
		log.callBegin();
		if (callbackProvider != null) {
			log.trace("Notify, Message ID: " + messageData.messageId);
			callbackProvider.messageArrived(messageData);
		}
		log.callEnd();
	}

	/**
	 * This callback occurs when a mail enters the outbox in a review state and the mail is autosent.
	 * @param uniqueId identifies the mail to display the Gateway agent
	 */
	public synchronized void notifyReviewMailAutoSent(String uniqueId) {
		log.callBegin();
		if (callbackProvider != null) {
			log.trace("Notify, Message  with uniqueID: <%s>", uniqueId);
			callbackProvider.reviewMailAutoSent(uniqueId);
		}
		log.callEnd();
	}

	/**
	 * A method to dump the contents of all the lists for debugging purposes,
	 * to help find out what state the system is in.
	 *
	 * There is a test for debugging before calling, to avoid synchronization cost
	 * when not necessary.
	 */
	public void dumpLists() {
		log.callBegin();
		if (log.wouldLog(Level.DEBUG)) {
			log.debug("Agents");
			log.debug("------");
			// Only the agents dump runs under the server's monitor; the router and CSQ dumps run
			// without it.
			synchronized (this) {
				agents.dumpLists();
			}

			log.debug("Waiting Agents");
			log.debug("--------------");
			router.dumpWaitingAgents();

			log.debug("CSQs");
			log.debug("----");
			csqs.dumpLists();
		}
		log.callEnd();
	}
}
