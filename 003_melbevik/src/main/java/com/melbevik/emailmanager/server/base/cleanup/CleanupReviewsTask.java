/*
 * Auto-sends stale review replies for every CSQ that is a review CSQ with auto-send of idle mail
 * enabled. It loads that CSQ's folder as message groups and keeps those whose newest message is
 * older than the retention.reviewMail period. For each kept group with exactly one draft, it saves
 * the draft's attachments to a temporary folder and builds a new message from the draft and the
 * original. It then copies the draft and original to "Handled", saves the new message to "Outbox",
 * and deletes both from the CSQ folder before expunging it. doCleanup stores the server and its
 * EmailUtils in fields that sendExpiredReviews and createFinalDraft then use.
 */
package com.melbevik.emailmanager.server.base.cleanup;

import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.CSQ;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.csq.MessageGroup;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.emailmanager.server.base.imap.FolderUtil;
import com.melbevik.emailmanager.server.utils.TempFolder;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

public class CleanupReviewsTask extends CleanupTask {
	private static SplkLoggerEEM log = new SplkLoggerEEM(CleanupReviewsTask.class);

	/**
	 * Used both inside the temporary folder's path and as its second argument; a draft with UID 42
	 * gives the path "draft_attachments__42_".
	 */
	private static final String TEMP_PREFIX = "draft_attachments_";
	private EmailUtils eemutil;
	/**
	 * Set by doCleanup and used afterwards to send the auto-sent notification.
	 */
	private Server server;

	@Override
	public void doCleanup(Server server) throws MessagingException, SplkConnectException {
		log.callBegin("Send idle Review mails.");

		this.server = server;
		eemutil = server.getEmailUtils();
		SearchCriteria criteria = new MostRecentCriteria(MostRecentCriteria.Type.BEFORE, filterDate(server.getConfiguration()));

		for (CSQ csq : server.csqs().configList()) {
			log.trace("Checking CSQ <csqId: " + csq.getId() + ">");

			// Only review CSQs with auto-send of idle mail turned on are processed; every other
			// CSQ is just logged.
			if (csq.isReviewCSQ() && csq.getAutoSendIdleEmails()) {
				String csqId = csq.getId();
				String folderName = Server.getCsqFolderName(csqId);
				try {
					log.trace("csq: <%s> is a review csq. folderName: <%s>. Is a review CSQ folder", csqId, folderName);
					IMAPFolder csqFolder = eemutil.getFolder(folderName);
					List<MessageGroup> messages = FolderUtil.fetchAll(eemutil, csqFolder, FetchProfiles.CSQ_PROFILE);
					log.trace("Got <%d> message groups fom the folder", messages.size());

					messages = FolderUtil.select(messages, criteria);
					log.trace("<%d> messages expired. Should send them", messages.size());
					sendExpiredReviews(messages, csqFolder);
					// Expunge removes from the CSQ folder the draft and original messages deleted
					// while sending.
					csqFolder.expunge();
				} catch (SplkObjectNotFoundException e) {
					// Ignored.
				} catch (Exception e) {
					log.stack(e);
					log.EEM3006(e);
				}
			}
		}

		log.callEnd();

	}

	private void sendExpiredReviews(List<MessageGroup> expiredMessages, IMAPFolder csqFolder) throws MessagingException,
	        SplkConnectException {
		log.callBegin();

		for (MessageGroup msgGrp : expiredMessages) {
			Message currentMessage = null;
			Message currentDraft = null;
			Message msgToBeSent = null;
			ParsedEmailMessage parsedCurrentMessage;
			ParsedEmailMessage parsedCurrentDraft;
			List<String> savedDraftAttachments = null;
			try {
				currentMessage = msgGrp.parent();
				log.trace("We have <%d> drafts for current mail", msgGrp.children().size());

				// Only a group with exactly one draft is sent; a group with no draft or with
				// several drafts is left in place.
				if (msgGrp.children().size() == 1) {
					currentDraft = msgGrp.children().get(0);
					parsedCurrentMessage = new ParsedEmailMessage(currentMessage, csqFolder);
					parsedCurrentDraft = new ParsedEmailMessage(currentDraft, csqFolder);

					// here i will make the existing draftMessage as to be
					// sent.
					savedDraftAttachments = downloadDraftAttachments(parsedCurrentDraft);

					msgToBeSent = createFinalDraft(parsedCurrentMessage, parsedCurrentDraft, savedDraftAttachments);

					try {
						// Save the existing draft to Handled folder.
						eemutil.saveMessage(currentDraft, "Handled");

						// Save the sender's email to Handled folder.
						eemutil.saveMessage(currentMessage, "Handled");

						eemutil.saveMessage(msgToBeSent, "Outbox");
						
						// close Outbox here.
						eemutil.closeFolder("Outbox");
						
						log.trace("Auto sent message Subject<%s>. Recieved on <%s>", currentMessage.getSubject(), currentMessage
						        .getReceivedDate().toString());

						// send notification, while the message can still be read (deleting expunges it)
						server.notifyReviewMailAutoSent(String.valueOf(eemutil.getMessageHashCode(currentMessage)));

						// Delete the existing draft from current folder.
						eemutil.deleteMessage(currentDraft, csqFolder.getFullName());

						eemutil.deleteMessage(currentMessage, csqFolder.getFullName());

					} catch (Exception e) {
						// ignore and contnue;
						log.debug("Caught Exception while sending the message:" + e.getMessage());
					}
				} else {
					// number of drafts is not 1
					log.debug("No of drafts is not 1. For the mail<%s>. Will ignore the mail", currentMessage.getSubject());
				}
			} catch (IOException e) {
				// just log this and carry one
				log.debug("Caught Exception while trying to parse the mail:" + e.getMessage());
			} catch (Exception e) {
				// just log this and carry one
				log.debug("Caught Exception while trying to parse the mail:" + e.getMessage());
			} finally {
				log.callEnd();
			}
		}
	}

	/**
	 * Requires doCleanup to have set eemutil first. To, From, CC, BCC and the body text come from
	 * the draft, and the subject comes from the original message. The original is also passed to
	 * setIncludedEmailMessageContent, together with the saved attachment paths.
	 */
	public synchronized Message createFinalDraft(ParsedEmailMessage currentMessage, ParsedEmailMessage currentDraft,
	        List<String> savedDraftAttachments) throws MessagingException, Exception {
		log.callBegin();
		Message newMessage = null;
		log.trace("Creating draft.");
		newMessage = eemutil.makeMessage();

		log.trace("Created new message. Setting To:<%s>, From:<%s>, Subject:<%s>", currentDraft.getTo(), currentDraft.getFrom(),
		        currentMessage.getSubject());
		eemutil.setMessageTo(newMessage, currentDraft.getTo());
		eemutil.setMessageFrom(newMessage, currentDraft.getFrom());
		eemutil.setMessageSubject(newMessage, currentMessage.getSubject());

		eemutil.setIncludedEmailMessageContent(newMessage, currentMessage, currentDraft.getTextBody(), currentDraft.getHtmlBody(),
		        savedDraftAttachments);

		log.trace("Setting BCC:<%s>, CC:<%s>", currentDraft.getBCC(), currentDraft.getCC());
		eemutil.setMessageBCC(newMessage, currentDraft.getBCC());
		eemutil.setMessageCC(newMessage, currentDraft.getCC());
		log.callEnd();
		return newMessage;
	}

	/**
	 * Writes each FILE attachment of the draft into a new temporary folder and returns their
	 * absolute paths in attachment order. A save failure is rethrown as IOException, which
	 * sendExpiredReviews logs before skipping the group.
	 */
	private List<String> downloadDraftAttachments(ParsedEmailMessage currentDraft) throws IOException, Exception {
		// new list of pathname strings
		List<String> attachmentList = new LinkedList<String>();

		String tpath = TEMP_PREFIX + "_" + currentDraft.getUID() + "_";
		TempFolder tempAttachDir = TempFolder.createTempFolder(tpath, TEMP_PREFIX);

		log.debug("Saving attachments to <%s>.", tempAttachDir.getFolder().getAbsolutePath());
		for (EmailAttachment attachment : currentDraft.getAttachments()) {
			// Only FILE attachments are written to disk and returned in the list.
			if (attachment.getType() == EmailAttachment.FILE) {
				File destFile = attachmentFile(tempAttachDir.getFolder(), attachment.getName());
				try {
					attachment.save(destFile.getAbsolutePath());
				} catch (MessagingException e) {
					IOException ex = new IOException("Unable to save draft.");
					log.stack(ex);
					throw ex;
				}
				attachmentList.add(destFile.getAbsolutePath());
			}
		}

		return attachmentList;
	}

	/**
	 * Keeps only the last path element of name, then checks that the canonical path still lies
	 * inside dir. For example, "a/b.txt" becomes dir/b.txt, while ".." resolves outside dir and is
	 * rejected with IOException.
	 */
	private static File attachmentFile(File dir, String name) throws IOException {
		File file = new File(dir, new File(name).getName());
		// The trailing separator stops a sibling directory such as dir2 from passing the prefix
		// test for dir.
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid attachment name.");
		}
		return file;
	}

	@Override
	public String parameter() {
		return "com.melbevik.eem.config.retention.reviewMail";
	}

}
