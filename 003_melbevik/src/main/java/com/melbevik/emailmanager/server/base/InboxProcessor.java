package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.emailmanager.server.base.imap.RoutingTable;
import com.melbevik.emailmanager.server.utils.MiscUtils;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Processes the inbox of the email server in a separate thread.
 * When it finds new messages it routes them to CSQ folders.
 */
public class InboxProcessor implements Runnable {
	/**
	 * Pairs the matched CSQ with the lowercased recipient address that matched it. The arrival
	 * notification and the auto-response sender fallback both use that address.
	 */
	private static class RoutingResult {
		public CSQ csq;
		public String recipient;
		
		public RoutingResult(CSQ csq, String recipient) {
			this.csq = csq;
			this.recipient = recipient;
		}		
	}
	
	private static final SplkLoggerEEM log = new SplkLoggerEEM(InboxProcessor.class);
	
	/**
	 * Idle backoff starts here and doubles on each pass with no work, up to MAX_SLEEP_TIME: 200,
	 * 400, 800, 1600, 3200, 5000 ms. Any pass that routes something resets it to 200.
	 */
	public static final long SLEEP_TIME = 200;
	public static final long MAX_SLEEP_TIME = 5000;
	
	private Server server;
	/**
	 * Volatile because shutdown() sets it from another thread while run() polls it.
	 */
	private volatile boolean shutdown;
	private Thread thread;
	
	public InboxProcessor(Server server) {
		this.server = server;
		this.shutdown = false;
		this.thread = new Thread(this, "InboxProcessor");
	}
	
	
	@Override
	public void run() {
		long sleepTime = SLEEP_TIME;
		
		while (!shutdown) {
			try {
				long start = System.currentTimeMillis();
				
				EmailUtils util = server.getEmailUtils();
				boolean isNotRoutableMsgsAvailable = false;
				// fetch messages from INBOX
				IMAPFolder inbox = util.getFolder("INBOX");
				Message messages[] = inbox.getMessages();
				log.trace("Fetching <%d> messages.", messages.length);
				// Bulk-fetches the INBOX_PROFILE fields for all messages at once, before the loop
				// reads them one by one.
				inbox.fetch(messages, FetchProfiles.INBOX_PROFILE);
        	
				// Moves are collected in the table and applied only after every message is
				// classified.
				RoutingTable table = new RoutingTable(inbox);
				
				for (Message message : messages) {
					boolean routed = false;
					
					// Delivery status reports are checked before CSQ routing, so bounces never
					// reach a queue or trigger an auto-response.
					if (isSystemStatusMessage(message)) {
						log.trace("System status message.");
						if (!util.folderExists("System Status Messages")) {
							util.getFolder("System Status Messages");	// creates it
							util.closeFolder("System Status Messages");
						}
						table.add("System Status Messages", message);					
						routed = true;
					} 
					else {
						RoutingResult result = routeMessageToCsq(message);
						if (result != null) {
							util.getFolder(Server.getCsqFolderName(result.csq.getId()));	// creates it
							table.add(Server.getCsqFolderName(result.csq.getId()), message);
							routed = true;	
							
							// Notification and auto-response happen during classification, before
							// table.route() moves the message.
							EmailMessageData	data	= server.createArrivedEmailMessageData(message, result.csq.getId(), result.recipient);
							server.notifyMessageArrived(data);
							
							String autoResponseFrom = getAutoResponseFromAddress(result.csq, result.recipient);
							scheduleAutoResponse(message,result.csq.getAutoResponseTemplateText(),autoResponseFrom);
						}
					}
					if (!routed) {
						isNotRoutableMsgsAvailable = true;
						log.EEM3004(message.getSubject(), util.getMessageRecipients(message));
						table.add("Pending Delete/Not Routable", message);
					}
				}
				
				// Create Pending Delete/Not Routable only if there are any messages to route there.
				if(isNotRoutableMsgsAvailable){
					log.trace("Creating <%s> Folder if it does not exist", "Pending Delete/Not Routable");
					// Created only when some message goes there. The log line treats getFolder as
					// the call that creates it, and it is closed straight away.
					if(!util.folderExists("Pending Delete/Not Routable")){
						IMAPFolder notRoutableFolder = util.getFolder("Pending Delete/Not Routable");
						log.trace("Folder created");
						//To disconnect from the created folder
						if(null != notRoutableFolder){	util.closeFolder("Pending Delete/Not Routable"); }
					}
				}
				
				// Expunge runs only when something was routed. An empty pass grows the sleep
				// instead.
				if (!table.isEmpty()) {
					table.route();
					// expunge deleted messages
					inbox.expunge();	
					long end = System.currentTimeMillis();
					log.debug("Processed <%d> messages in <%d> ms.", messages.length, end - start);
					sleepTime = SLEEP_TIME;
				}
				else {
					log.trace("No work, sleeping for <%d> ms.", sleepTime);
					sleepTime = Math.min(sleepTime * 2, MAX_SLEEP_TIME);
				}
			}
			catch (SplkObjectNotFoundException e) {
				log.stack(e);
			}
			catch (Exception e) {
				// Any other failure marks the server disconnected and keeps sleepTime as it was.
				// SplkObjectNotFoundException is logged without disconnecting.
				log.stack(e);
				log.EEM3006(e);
				server.setDisconnected();
			}
			finally {
				try {
					log.trace("Sleeping <%d> ms.", sleepTime);
					// The finally block sleeps after every pass, failed ones included. shutdown()
					// interrupts this sleep so the loop re-checks the flag at once.
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * @param message
	 * @return true if the message is as system status message. 
	 * @throws MessagingException
	 */
	public static boolean isSystemStatusMessage(Message message)
			throws MessagingException {
		// Matches, case-insensitively, any Content-Type header that contains both multipart/report
		// and delivery-status. No Content-Type header gives false.
		log.callBegin();		
		try {
			
			String contentType[] = message.getHeader("Content-Type");
			if (contentType != null) {
				for (String ct : contentType) {
					log.trace("Content-Type: <%s>", ct);
					ct = ct.toLowerCase();

					if (ct.contains("multipart/report")
							&& ct.contains("delivery-status")) {
						return true;
					}
				}
			}

			return false;
		} finally {
			log.callEnd();
		}
	}

	
	/**
	 * Run the InboxProcessor thread
	 */
	public synchronized void start() {
		// The Thread object is made once in the constructor. After it has ended, isAlive() is
		// false and start() on it throws IllegalThreadStateException.
		if (! thread.isAlive()) {
			shutdown = false;
			thread.start();
		}
	}

	/**
	 * Stops the InboxProcessor thread
	 */
	public synchronized void shutdown() {
		if (thread.isAlive()) {
			shutdown = true;
			thread.interrupt();
		}
	}
	
	/**
	 * Routes a message received in the Inbox to a CSQ by matching up the CSQ qualifier with
	 * the email address of a recipient of the message.
	 * @param message
	 * @return the CSQ to route to or null if there isn't one.
	 */
	private RoutingResult routeMessageToCsq(Message message) throws MessagingException {
		// Covers To, Cc and Bcc, and is null when the message has none.
		Address recipients[] = message.getAllRecipients();
		if (recipients == null) {
			log.debug("Unable to route message because there are no recipients.");
			return null;
		}
		
		// Try see if any of the recipients match a queue address
		// Iterate through TO, CC and BCC
		for (Address rawRecipient : recipients) {
			InternetAddress recipient = (InternetAddress) rawRecipient;
			String address = MiscUtils.parseAddress(recipient.toUnicodeString()).toLowerCase();
			
			log.trace("Address: <%s>.", address);		
			
			// Look for a CSQ that matches
			for (CSQ csq : server.csqs().configList()) {
				// The first recipient in header order and the first CSQ in configList order win. A
				// message sent to two queues is routed to only one.
				if (csq.inQueue(address)) {
					log.trace("Matches <%s>.", csq.getId());
					
					// Return on first match.
					return new RoutingResult(csq, address);
				}
			}
		}
		
		log.trace("No match found.");
		return null;
	}
	
	/**
	 * Fallback order is CSQ auto-response address, then CSQ response address, then the matched
	 * recipient. A null or empty value skips that step.
	 */
	private String getAutoResponseFromAddress(CSQ csq, String recipient) {
		if (csq.getAutoResponseAddress()!=null && !csq.getAutoResponseAddress().isEmpty()) {
			log.trace("Returning auto response from address <%s>",csq.getAutoResponseAddress());
			return csq.getAutoResponseAddress();
		}
		
		if (csq.getResponseAddress()!=null && !csq.getResponseAddress().isEmpty()) {
			log.trace("Returning csq response from address <%s>",csq.getResponseAddress());						
			return csq.getResponseAddress();
		}

		if (recipient!=null && !recipient.isEmpty()) {
			log.trace("Returning recipient address <%s>",recipient);
			return recipient;
		}
		
		log.trace("Returning null for auto response address.");
		
		return null;			
	}
	
	private void scheduleAutoResponse(Message message, String autoresponseTemplateText, String responseAddress) throws MessagingException {
		
		log.callBegin();
		
		try {
			if (responseAddress!=null
				&&autoresponseTemplateText!=null
				&&!autoresponseTemplateText.isEmpty()
				&&message.getFrom()!=null)
			{
				// ArrayUtils.addAll copes with a null Reply-To. If any From or Reply-To address is
				// a CSQ address, no reply is sent, so queues never auto-respond to each other.
				Address[] msgAddresses = ArrayUtils.addAll(message.getFrom(), message.getReplyTo());
				for (Address fromAddr : msgAddresses) {
					String from = MiscUtils.parseAddress(fromAddr.toString());
					if (server.csqs().isCsqAddress(from))	{
						log.debug("Address <%s> is configured as a CSQ.  Skipping.", from);					
						return;
					}
				}
				log.debug("Sending autoresponse to message using response address <%s>. ",responseAddress);
				server.sendAutoResponse(responseAddress, autoresponseTemplateText, message);
			} else {
				log.trace("No Autoresponse configured for this CSQ or sender/from address is null.");
			}		
		} finally {
			log.callEnd();		
		}
	}
}
