/*
 * Runs a background thread that, every 30 seconds, moves mail out of each sub-folder of the
 * "Transfer" folder into the CSQ folder named after that sub-folder. start and shutdown are
 * synchronized and share the volatile shutdown flag with the loop in run. shutdown also interrupts
 * the thread, so a pending sleep ends early. Each pass goes from run to processTransfers() and
 * then to processTransfers(util, folder) once per sub-folder. Every folder opened along the way is
 * closed in a finally block.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.emailmanager.server.base.imap.RoutingTable;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

public class TransferProcessor implements Runnable {

	private static final SplkLoggerEEM log = new SplkLoggerEEM(TransferProcessor.class);

	/**
	 * Supplies the EmailUtils used on each pass and receives the disconnected state when a pass
	 * fails.
	 */
	private Server server;
	private Thread thread;
	/**
	 * Volatile so that the loop in run sees a shutdown request made from another thread without
	 * locking.
	 */
	private volatile boolean shutdown;

	public TransferProcessor(Server server) {
		this.server = server;
		thread = new Thread(this, "TransferProcessor");
		shutdown = false;
	}

	public synchronized void start() {
		if (!thread.isAlive()) {
			shutdown = false;
			thread.start();
		}
	}

	public synchronized void shutdown() {
		if (thread.isAlive()) {
			shutdown = true;
			// The interrupt cuts the 30-second sleep short, so the loop rechecks the flag without
			// waiting out the delay.
			thread.interrupt();
		}
	}

	/**
	 * Scans the sub-folders of the "Transfer" folder every 30 seconds and
	 * routes their messages to the matching CSQ folders until shut down.
	 */
	@Override
	public void run() {
		log.callBegin();
		try {
			while (!shutdown) {
				try {
					processTransfers();

				} catch (SplkObjectNotFoundException e) {
					// Ignored; retried on the next pass.
				} catch (Exception e) {
					log.EEM3006(e);
					log.debug("Error processing transfers, trying again in 30s.");
					log.stack(e);
					// Any other failure marks the server disconnected. The loop still sleeps and
					// then tries a full pass again.
					server.setDisconnected();
				}

				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					log.debug("Got InterruptedException.");
				}
			}

			// Fall out of while loop
			log.debug("Shutting down");
		} finally {
			log.callEnd();
		}
	}

	private void processTransfers() throws MessagingException, SplkConnectException, SplkObjectNotFoundException {

		log.callBegin();
		EmailUtils util = server.getEmailUtils();

		try {
			log.debug("Checking transfer folders for new messages.");

			// Drop any cached folder object so the folder is opened afresh
			// when it is next requested.
			util.closeFolder("Transfer");
			log.trace("Closed folder <Transfer> so as to re-open when required.");

			Folder baseFolder = util.getFolder("Transfer");
			baseFolder.getType();
			Folder[] subFolders = baseFolder.list();

			log.debug("subFolders size: " + subFolders.length);

			// An exception from one sub-folder propagates out of this loop, so the remaining
			// sub-folders wait for the next pass.
			for (Folder subFolder : subFolders) {
				IMAPFolder transferFolder = (IMAPFolder) subFolder;
				processTransfers(util, transferFolder);

			}
		} finally {
			log.debug("Closing transfers folder.");
			util.closeFolder("Transfer");
			log.callEnd();
		}
	}

	private void processTransfers(EmailUtils util, IMAPFolder folder) throws MessagingException, SplkConnectException,
	        SplkObjectNotFoundException {

		log.callBegin("Begin. folder=<%s>.", folder.getFullName());
		String folderName = folder.getFullName();
		try {
			// The sub-folder's own name is the CSQ id.
			String csqId = folder.getName();
			log.debug("csqId: " + csqId + ", folderName: " + folderName);

			// The sub-folder is fetched again through util by its full name. That handle is the
			// one that is read, routed and expunged, and it is closed in the finally.
			IMAPFolder csqFolder = util.getFolder(folderName);
			Message[] messages = null;

			messages = csqFolder.getMessages();

			csqFolder.fetch(messages, FetchProfiles.CSQ_PROFILE);

			ArrayList<Message> drafts = new ArrayList<Message>();
			ArrayList<Message> msgs = new ArrayList<Message>();

			// Messages already flagged DELETED are left out, so a message marked for removal but
			// not yet expunged is not routed a second time.
			for (Message message : messages) {
				if (!message.isSet(Flags.Flag.DELETED)) {
					if (message.isSet(Flags.Flag.DRAFT)) {
						drafts.add(message);
					} else {
						msgs.add(message);
					}
				}
			}

			// Drafts and other messages are routed separately to the CSQ folder.
			String dstFolder = Server.getCsqFolderName(csqId);

			if (!drafts.isEmpty()) {
				log.trace("Routing <%d> drafts to <%s>.", drafts.size(), dstFolder);
				RoutingTable table = new RoutingTable(csqFolder);
				table.addAll(dstFolder, drafts);
				table.route();
			}

			if (!msgs.isEmpty()) {
				log.trace("Routing <%d> messages to <%s>.", msgs.size(), dstFolder);
				RoutingTable table = new RoutingTable(csqFolder);
				table.addAll(dstFolder, msgs);
				table.route();
			}
			// Expunge runs even when both lists are empty, and it removes whatever is flagged
			// DELETED in the sub-folder.
			csqFolder.expunge();

		} finally {
			util.closeFolder(folderName);
		}

	}
}
