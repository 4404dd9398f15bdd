/*
 * Moves one message group from a CSQ folder into a new agent assignment folder, then notifies the
 * agent, retrying each IMAP step with growing pauses. run takes the source folder from the
 * server's folder pool or opens it, creates the destination, and copies and flags the group
 * through a RoutingTable and RouteMessagesCommand. It then builds assignment data from the oldest
 * non-draft message in the destination. If copying fails the destination is deleted; if notifying
 * fails the messages are moved back to the CSQ folder; in both cases, and on any other exception,
 * the agent is queued again.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.imap.CreateFolderCommand;
import com.melbevik.emailmanager.server.base.imap.RouteMessagesCommand;
import com.melbevik.emailmanager.server.base.imap.RoutingTable;
import com.melbevik.emailmanager.server.message.EmailMessageInfo;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

public class RoutingTask implements Runnable {
	
	private final static SplkLoggerEEM log = new SplkLoggerEEM(RoutingTask.class);
	
	private Server server;
	private String agentId, csqId;
	private MessageGroup messages;
	private EmailUtils emailUtils;
	
	/**
	 * Each retry loop sleeps 1000 ms after the first failure and 3000 ms longer after each later
	 * one, including the last: three copy failures wait 1000+4000+7000 = 12000 ms, and ten
	 * failures wait 145000 ms.
	 */
	private static final int COPY_RETRIES = 3, MAXIMUM_RETRIES = 10;
	public static final long SLEEP_TIME = 1000L;

	public RoutingTask(Server server, String agentId, String csqId, MessageGroup messages) {
		this.server = server;
		this.agentId = agentId;
		this.csqId = csqId;
		this.messages = messages;
		
		emailUtils = server.getEmailUtils();
	}

	@Override
	public void run() {
		
		log.callBegin();
		IMAPFolder src = null;
		String dstFolder = null;
		String srcFolder = Server.getCsqFolderName(csqId);
		
		try {
			// The same folderId names the destination folder and is passed, as a string, into the
			// assignment data.
			Integer folderId = server.getNextAgentFolderId(agentId);
			
			dstFolder = server.getAssignmentsFolderName(agentId, folderId, csqId); 
			
			log.debug("Routing messages from <%s> to <%s>.", srcFolder, dstFolder);
			
			src = getPooledFolder(srcFolder);

			IMAPFolder.ProtocolCommand cmd = new CreateFolderCommand(dstFolder);
			log.debug("Creating folder.");
			// The create runs on the source folder's connection; a failure here is not retried and
			// falls to the outer catch, which only requeues the agent.
			src.doCommand(cmd);

			RoutingTable table = new RoutingTable(src);
			
			table.addAll(dstFolder, messages);
			
			cmd = new RouteMessagesCommand(table);
			boolean success = false;
			int attempt = 0;
			long sleepTimer, sleepStagger = 0;
			// An interrupted sleep ends that pause early and the loop goes on to the next attempt.
			while (!success && attempt < COPY_RETRIES) {
				log.debug("Routing messages to assignment folder. Attempt #<%d>.", ++attempt);
				try {
					src.doCommand(cmd);
					success = true;
				} catch (Exception ex) {
					log.debug("Error copying assignment messages to folder: <%s>.", agentId);
					log.stack(ex);
					try {
						sleepTimer = SLEEP_TIME + sleepStagger;
						sleepStagger += 3000L;
						log.trace("Sleeping <%d> ms.", sleepTimer);
						Thread.sleep(sleepTimer);
					} catch (InterruptedException e) {
						// do nothing
					}
				}
			}
			
			// After three failed copies the destination is removed and the agent requeued; the
			// finally block still closes the destination and pools the source.
			if (!success) {
				log.debug("Could not route messages to assignment folder, assignment attempt will be aborted and agent requeued.");
				deleteFolder(dstFolder);
				server.addAgentToQueue(agentId);
				return;
			}
			
			Message latestMessage = messages.parent();
			
			success = false;
			attempt = 0;
			sleepStagger = 0;
			while (!success && attempt < MAXIMUM_RETRIES) {
				log.debug("Notifying agent of assignment. Attempt #<%d>.", ++attempt);
				try {
					// Each attempt closes the destination through emailUtils before reading its
					// oldest non-draft message, which becomes the message described to the agent.
					emailUtils.closeFolder(dstFolder);
					latestMessage = emailUtils.getOldestNonDraftMessage(dstFolder);

					EmailMessageInfo info = new EmailMessageInfo(latestMessage, csqId);
					EmailMessageData data = server.createAssignedEmailMessageData(info, dstFolder, String.valueOf(folderId));

					server.notifyMessageAssigned(agentId, data);
					success = true;
				} catch (Exception ex) {
					log.debug("Error while notifying agent of assignment: <%s>.", agentId);
					log.stack(ex);
					try {
						sleepTimer = SLEEP_TIME + sleepStagger;
						sleepStagger += 3000L;
						log.trace("Sleeping <%d> ms.", sleepTimer);
						Thread.sleep(sleepTimer);
					} catch (InterruptedException e) {
						// do nothing
					}
					
					// After a failed notification the source folder is closed and dropped, so the
					// finally block does not return it to the pool.
					if (src != null) {
						try {
							src.close(false);
							src = null;
						} catch (Exception e) {
							// do nothing
						}
					}
					latestMessage = null;
				}
				
			}
			
			// Ten failed notifications move everything in the destination back to the CSQ folder
			// and requeue the agent.
			if (!success) {
				log.EEM1009(agentId, dstFolder, MAXIMUM_RETRIES);
				requeueMessage(dstFolder, srcFolder);
				server.addAgentToQueue(agentId);
			}
		} catch (Exception e) {
			log.stack(e);
			log.debug("Caught exception, requeuing agent.");
			server.addAgentToQueue(agentId);
		} finally {
			try {
				emailUtils.closeFolder(dstFolder);
			} catch (Exception e) {
				// do nothing
			}
			// Only a still-open source goes back to the pool; a closed one, or one dropped above,
			// is left out.
			if (src != null && src.isOpen()) {
				server.folderPool().put(srcFolder, src);
			}
			log.callEnd();
		}
	}

	private IMAPFolder getPooledFolder(String srcFolder) throws MessagingException {
		IMAPFolder src = server.folderPool().get(srcFolder);
		if (src == null || !src.isOpen()) {
			src = openFolder(srcFolder);
		}
		return src;
	}
	
	private IMAPFolder openFolder(String path) throws MessagingException {
		IMAPFolder result = (IMAPFolder) server.getEmailUtils().imapConnManager.getStore().getFolder(path);
		result.open(Folder.READ_WRITE);
		return result;
	}

	private void deleteFolder(String dstFolder) {
		log.debug("Deleting folder <%s>.", dstFolder);
		boolean success = false;
		int attempt = 0;
		long sleepTimer, sleepStagger = 0;
		
		while (!success && attempt < MAXIMUM_RETRIES){
			log.debug("Attempt #<%d>.", ++attempt);
			try {
				emailUtils.deleteFolder(dstFolder, true);
				success = true;
				log.debug("Success.");
			} catch (Exception ex) {
				log.debug("Error deleting folder: <%s>.", dstFolder);
				log.stack(ex);
				try {
					sleepTimer = SLEEP_TIME + sleepStagger;
					sleepStagger += 3000L;
					log.trace("Sleeping <%d> ms.", sleepTimer);
					Thread.sleep(sleepTimer);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}

		if (!success) {
			log.EEM1010(agentId, dstFolder, MAXIMUM_RETRIES);
		}
	}
	

	private void requeueMessage(String assignmentsFolder, String csqFolder) {
		log.debug("Requeuing from <%s> to <%s>.", assignmentsFolder, csqFolder);
		boolean success = false;
		int attempt = 0;
		long sleepTimer, sleepStagger = 0;
		
		while (!success && attempt < MAXIMUM_RETRIES){
			log.debug("Attempt #<%d>.", ++attempt);
			try {
				// deleteFolder retries on its own and catches its failures, so once the move
				// succeeds the attempt counts as a success even if the delete gave up.
				emailUtils.moveAllMessages(assignmentsFolder, csqFolder);
				log.trace("Deleting assignments folder.");
				deleteFolder(assignmentsFolder);
				success = true;
				log.debug("Success.");
			} catch (Exception ex) {
				log.debug("Error requeuing message from: <%s>.", assignmentsFolder);
				log.stack(ex);
				try {
					sleepTimer = SLEEP_TIME + sleepStagger;
					sleepStagger += 3000L;
					log.trace("Sleeping <%d> ms.", sleepTimer);
					Thread.sleep(sleepTimer);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}

		if (!success) {
			log.EEM1010(agentId, assignmentsFolder, MAXIMUM_RETRIES);
		}
	}
	
}
