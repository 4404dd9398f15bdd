package com.melbevik.emailmanager;

import com.melbevik.emailmanager.connection.EmailConnectionInformation;
import com.melbevik.emailmanager.connection.ImapStoreConnectionManager;
import com.melbevik.emailmanager.connection.SmtpTransportConnectionManager;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.emailmanager.server.utils.MiscUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Mail API Utility Functions
 *
 */
public class EmailUtils {
    private static final SplkLoggerEEM log = new SplkLoggerEEM(EmailUtils.class);

	public static final String HEADER_CHARSET = "UTF-8";

	public final ImapStoreConnectionManager imapConnManager;
	public final SmtpTransportConnectionManager smtpConnManager;
	public final ImapStoreOperation imapOperation;

	private String fromL10nStr;
	private String replyToL10nStr;
	private String toL10nStr;
	private String ccL10nStr;
	private String subjL10nStr;
	private String dateL10nStr;
	private String replyL10nStr;

    // --------------------------------------------------------------------------------------------
    // Constructors and Connection Setup
    // --------------------------------------------------------------------------------------------

    /**
     * Email Utilities of User Sessions.
     */
    public EmailUtils(String name) {
        try {
            log.callBegin();
            // Hard-code English text fields in case the StringResource file is not yet set up.
            fromL10nStr = "FROM: ";
            toL10nStr = "TO: ";
            ccL10nStr = "CC: ";
            subjL10nStr = "SUBJECT: ";
            dateL10nStr = "DATE: ";
            replyL10nStr = "RE: ";
            replyToL10nStr = "REPLY-TO: ";

            // The managers are created through helpers that return null instead of throwing
            // SplkIllegalArgumentException.
            smtpConnManager = newSmtpTransportConnectionManager(name);
            imapOperation = newImapStoreOperation(name);
            // The IMAP connection manager is the one owned by imapOperation, so both always refer
            // to the same connection.
            imapConnManager = imapOperation.imapConnManager;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Email Utilities of User Sessions
     */
    public EmailUtils() {
       this("EmailUtils");
    }
    
    public void setOperationRecoveryEnabled(boolean enabled) {
    	imapOperation.setRecoveryEnabled(enabled);
    }
    
    public void setOperationRetryCount(int retryCount) {
    	imapOperation.setRetryCount(retryCount);
    }
    
    public void setOperationRetryWaitTime(int waitTimeMS) {
    	imapOperation.setRetryWaitMS(waitTimeMS);
    }

    /***
     * log into the IMAP server.
     *
     * Note that it is the caller's responsibility to ensure that the supplied
     * host and port belong to an IMAP server.
     *
     * @param host
     * @param port
     * @param username
     * @param password
     * @param secure Security hint; it is only logged here.
     * @throws Exception
     */
    public void loginIMAP(String host, String port, String username, String password, boolean secure) throws Exception {
        try {
            log.callBegin("Begin. Host <%s> Port <%s> Username <%s> SecureHint <%b>.",
            		host, port, username, secure);
            // Credentials and the single remote service are set before connecting. An existing
            // connection is closed first, so the new settings take effect on reconnect.
            imapConnManager.setUserName(username);
            imapConnManager.setPassword(password);

            // A port that is not numeric throws NumberFormatException before any connection state
            // changes.
            EmailConnectionInformation info = new EmailConnectionInformation(host, Integer.parseInt(port));
            List<EmailConnectionInformation> services = new ArrayList<EmailConnectionInformation>();
            services.add(info);
            // Any previously configured services are replaced with this one host.
            imapConnManager.setRemoteServices(services);

            if (imapConnManager.isConnected()) {
                imapConnManager.disconnect();
            }
            imapConnManager.connect();
        } finally {
            log.callEnd();
        }
    }

    public void logoutIMAP() throws SplkConnectException {
    	try {
    		log.callBegin();

    		// Close the open folders before the store is disconnected.
    		closeAllFolders();

    		log.EEM0003(imapConnManager.getHost(), imapConnManager.getPort(), imapConnManager.getUserName());
    		imapConnManager.disconnect();
    	} finally {
    		log.callEnd();
    	}
    }

    /**
     * @return true if the IMAP connection is secure.
     */
    public boolean imapIsSecure() {
        return imapConnManager.isSecure();
    }

    public void loginSMTP(String host, String port, String username, String password, boolean secure) throws Exception {
    	try {
    		log.callBegin("Begin. Host <%s> Port <%s> Username <%s> SecureHint <%b>.",
                    host, port, username, secure);

    		smtpConnManager.setUserName(username);
    		smtpConnManager.setPassword(password);

    		// A port that is not numeric throws NumberFormatException before any SMTP settings
    		// change.
    		EmailConnectionInformation info = new EmailConnectionInformation(host, Integer.parseInt(port));
            List<EmailConnectionInformation> services = new ArrayList<EmailConnectionInformation>();
            services.add(info);
            // As with IMAP, the service list is replaced. An existing connection is dropped before
            // reconnecting.
            smtpConnManager.setRemoteServices(services);

            if (smtpConnManager.isConnected()) {
            	smtpConnManager.disconnect();
            }
            smtpConnManager.connect();
    	} finally {
    		log.callEnd();
    	}
    }

    public void logoutSMTP() throws SplkConnectException {
    	try {
    		log.callBegin();

    		log.EEM0004(smtpConnManager.getHost(), smtpConnManager.getPort(), smtpConnManager.getUserName());
    		smtpConnManager.disconnect();
    	} finally {
    		log.callEnd();
    	}
    }

    /**
     * @return true if the SMTP connection is secure
     */
    public boolean smtpIsSecure() {
        return smtpConnManager.isSecure();
    }

    /**
     * JavaMail debugging is not supported; this method does nothing.
     * @param emailDebug
     */
    public void setemailDebug(boolean emailDebug) {
    }

    /**
     * Sets the maximum connection pool size. This pool is used for connections to the
     * remote IMAP server.
     *
     * @param connectionPoolSize The max number if IMAP connections to keep alive.
     */
    public void setConnectionPoolMaxSize(int connectionPoolSize) {
    	// This sets the limit on pooled IMAP connections. It does not affect SMTP.
    	imapConnManager.setConnectionPoolSize(connectionPoolSize);
    }

    /**
     * Retrieve the JavaMail Store.
     *
     * @return The JavaMail store.
     */
    public Store getStore() {
		return imapConnManager.getStore();
    }

    /**
     * Retrieve the JavaMail Transport.
     *
     * @return The JavaMail transport.
     */
    public Transport getTransport() {
		return smtpConnManager.getTransport();
    }

    /**
     * Retrieve a message by its unique ID.
     *
     * @param folder_name
     * @param uid
     * @return The message.
     * @throws MessagingException
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     */
	public javax.mail.Message getMessageByUID(String folder_name, long uid) throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		return imapOperation.getMessageByUID(folder_name, uid);
    }

    /**
     * Retrieve a message UID from a message object by the name of the folder in which it is located.
     * @param m
     * @param folder_name
     * @return The UID in storer folder if folder exists
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     */
    public long getMessageUID(Message m, String folder_name) throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.getMessageUID(m, folder_name);
    }

    /**
     * Retrieve a parsed message.
     *
     * @param folder_name
     * @param uid
     * @return The parsed message.
     * @throws Exception
     */
    public ParsedEmailMessage getParsedMessageByUID(String folder_name, long uid) throws Exception {
    	javax.mail.Message message = imapOperation.getMessageByUID(folder_name, uid);
    	return parseMessage(message, folder_name);
    }

    /**
     * Parse the most recent message in the given folder.
     *
     * @param folder_name
     * @return The parsed message.
     * @throws Exception
     */
    public ParsedEmailMessage parseLatestMessage(String folder_name) throws Exception {
    	return imapOperation.parseLatestMessage(folder_name);
    }

    /**
     * Parse a message, performing any necessary recovery.
     *
     * @param message
     * @param folder_name
     * @return a parsed message object
     * @throws Exception
     */
    public ParsedEmailMessage parseMessage(Message message, String folder_name) throws Exception {
    	// Recovery is enabled by default when parsing.
    	return parseMessage(message, folder_name, true);
    }

    public ParsedEmailMessage parseMessage(Message message, String folder_name, boolean doRecovery) throws Exception {
    	return imapOperation.parseMessage(message, folder_name, doRecovery);
    }

    /**
     * @return A new empty MimeMessage.
     * @throws MessagingException Should not happen.
     */
    public Message makeMessage() throws MessagingException {
    	try {
    		log.callBegin();
    		// The new message is bound to the IMAP session, even when it is later sent over SMTP.
    		return new MimeMessage(imapConnManager.getSession());
    	} finally {
    		log.callEnd();
    	}
    }

    /**
     * Create a message from a set of parameters.
     *
     * @param from
     * @param to
     * @param cc
     * @param bcc
     * @param subject
     * @param textMessageContent
     * @param htmlMessageContent
     * @param attachmentPaths
     * @return The new message.
     * @throws AddressException One of the recipients was not valid.
     * @throws MessagingException An unrecognized or unsupported MIME type was encountered.
     * @throws IOException
     */
    public Message makeMessage(String from, String to, String cc, String bcc, String subject,
    		String textMessageContent, String htmlMessageContent, List<String> attachmentPaths)
    			throws MessagingException, IOException {
    	try {
    		// The text and HTML bodies are cut to 100 characters in the log. attachmentPaths must
    		// not be null, because toString is called on it.
    		log.callBegin("fromAddress<%s> toAddress<%s> ccAddress<%s> bccAddress<%s> subject<%s> text(100)<%.100s> html(100)<%.100s> attachments<%s>",
    				from, to, cc, bcc, subject,
    				textMessageContent, htmlMessageContent, attachmentPaths.toString());

    		Message message = makeMessage();

    		setMessageFrom(message, from);
            setMessageTo(message, to);
            setMessageCC(message, cc);
            setMessageBCC(message, bcc);
            setMessageSubject(message, subject);
            setMessageContent(message, textMessageContent, htmlMessageContent, attachmentPaths);

    		return message;
    	} finally {
    		log.callEnd();
    	}
    }

    /**
     * Creates proper content for the reply message.
     *
     * @param content
     * @param req
     * @param textMessageContent
     * @param htmlMessageContent
     * @param attachmentPaths Files attached to the reply
     * @throws Exception
     */
    public void setIncludedEmailMessageContent(Message content, ParsedEmailMessage req, String textMessageContent,
                    String htmlMessageContent, List<String> attachmentPaths) throws Exception {
        log.callBegin();
        try {
        	// Normalizing the text to CRLF must happen before it is reused for both the plain and
        	// the HTML part.
        	textMessageContent = normalizeNewlines(textMessageContent);
        	String finalHtmlMessageContent = htmlMessageContent;
        	// The plain part always quotes the original message's header and text body below a
        	// dashed separator.
        	String finalPlainMessageContent = textMessageContent + "\n" +
                	"----------------------------------\n" +
                	req.getHeader() + "\n" + req.getTextBody();


        	// An HTML part is built when the caller supplies HTML or when the original message is
        	// HTML. Otherwise only the plain text part is set.
        	if (htmlMessageContent != null || req.typeIsHTML()) {
        		if (finalHtmlMessageContent == null) {
        			// With no HTML from the caller, the normalized plain text is used, with each
        			// line feed turned into "<br>".
        			finalHtmlMessageContent = textMessageContent.replaceAll("\n", "<br>");
        		}

        		finalHtmlMessageContent = "<html><body>" + finalHtmlMessageContent + "<hr>" +
        				req.getHeaderHTML() + "<br>" +
        				req.getHtmlBody();
        	}

        	setMessageContent(content, finalPlainMessageContent, finalHtmlMessageContent, attachmentPaths);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Send an email.
     *
     * @param message
     * @throws MessagingException An unrecognized or unsupported MIME type was encountered.
     */
    public void sendMessage(Message message) throws MessagingException, SendFailedException {
    	try {
    		log.callBegin();

            // The sent date is set first, because the debug log below reads getSentDate().
            message.setSentDate(new Date());

            // getAllRecipients returns null when the message has no To, Cc or Bcc. In that case
            // the message is refused before the transport is touched.
            Address[] recipients = message.getAllRecipients();
            if (recipients == null) {
            	String Msg = "The list of recipients for this message is null! " +
            			"This message cannot be sent.";
            	throw new SendFailedException(Msg);
            }

            log.debug("SMTP send message FROM <%s> TO <%s> CC <%s> BCC <%s> SUBJ <%s> DATE <%s>.",
				ParsedEmailMessage.parseAddress(message.getFrom()),
            	ParsedEmailMessage.parseAddress(message.getRecipients(Message.RecipientType.TO)),
            	ParsedEmailMessage.parseAddress(message.getRecipients(Message.RecipientType.CC)),
            	ParsedEmailMessage.parseAddress(message.getRecipients(Message.RecipientType.BCC)),
            	message.getSubject(),
            	message.getSentDate().toString());

    		// Recipients are passed explicitly so that Bcc addresses receive the message, even
    		// though they are not sent as a visible header.
    		getTransport().sendMessage(message, recipients);
    	} finally {
    		log.callEnd();
    	}
    }

    /**
     * Save a message to the specified folder.
     *
     * @param msg
     * @param folderName
     * @throws MessagingException If the message content is corrupt, or other connection exception.
     * @throws SplkObjectNotFoundException If the folder does not exist.
     * @throws SplkConnectException If there is a connection problem.
     */
    public void saveMessage(Message msg, String folderName)
    		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
		imapOperation.saveMessage(msg, folderName);
    }

    /**
     * Move a message, given by its UID, from one folder to another.
     *
     * @param uid
     * @param srcFolder
     * @param dstFolder
     * @throws Exception
     */
    public void moveMessage(long uid, String srcFolder, String dstFolder) throws Exception {
    	imapOperation.moveMessage(uid, srcFolder, dstFolder);
    }

    /**
     * Move all messages from one folder to another.
     *
     * @param srcFolder
     * @param dstFolder
     */
    public void moveAllMessages(String srcFolder, String dstFolder) throws Exception {
    	imapOperation.moveAllMessages(srcFolder, dstFolder);
    }

    /**
     * Move a message from one folder to another and return the resulting message.
     *
     * @param message
     * @param src_folder_name
     * @param dest_folder_name
     * @throws Exception
     */
    public javax.mail.Message moveMessageWithResult(javax.mail.Message message, String src_folder_name, String dest_folder_name) throws Exception {
    	return imapOperation.moveMessageWithResult(message, src_folder_name, dest_folder_name);
    }

    /**
     * Move a message from one folder to another.
     *
     * @param message
     * @param src_folder_name
     * @param dest_folder_name
     * @throws Exception
     */
    public void moveMessage(javax.mail.Message message, String src_folder_name, String dest_folder_name) throws Exception {
    	imapOperation.moveMessage(message, src_folder_name, dest_folder_name);
    }

    /**
     * Move the last message from one folder to another.
     *
     * @param folderName
     * @param newfolderName
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     */
    public synchronized void moveLatestMessage(String folderName, String newfolderName)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		imapOperation.moveLatestMessage(folderName, newfolderName);
    }

    /**
     * Set the delete flag.
     *
     * @param uid
     * @param folder_name
     * @throws Exception
     */
    public void deleteMessageByUID(long uid, String folder_name) throws Exception {
    	imapOperation.deleteMessageByUID(uid, folder_name);
    }

    /**
     * Set the delete flag.
     *
     * @param message
     * @param folder_name
     * @throws Exception
     */
    public void deleteMessage(javax.mail.Message message, String folder_name) throws Exception {
    	imapOperation.deleteMessage(message, folder_name);
    }

    /**
     * print all messages in the specified folder
     *
     * @param folder_name
     * @throws MessagingException If the folder was not found or other connection exceptions.
     */
    public long[] printAndListMessages(String folder_name) throws MessagingException {
    	try {
    		return imapOperation.printAndListMessages(folder_name);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /**
     * get all messages in the specified folder.
     *
     * @param folder_name
     * @return Array of messages.
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     */
    public javax.mail.Message[] listMessages(String folder_name)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.listMessages(folder_name);
    }

    /**
     * Get the number of emails in a folder
     *
     * @param folder_name
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     */
    public int getMessageCount(String folder_name)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.getMessageCount(folder_name);
    }

    /**
     * Determine if a folder has messages in it.
     */
    public boolean hasMessages(String folder_name)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
    	// The folder has messages only when its count is strictly greater than zero.
    	return imapOperation.getMessageCount(folder_name) > 0;
    }

    /**
     * List the folders in the specified folder.
     *
     * @param folder_name
     * @return The list of folders.
     * @throws MessagingException If the folder was not found or other connection exceptions.
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     */
    public String[] listFolders(String folder_name)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.listFolders(folder_name);
    }



	/**
	 * Get the next message UID of the specified folder.
	 *
	 * @param folderName
	 * @throws Exception
	 * @return uid
	 */
	public long getNextMessageUID(String folderName) throws Exception {
		return imapOperation.getNextMessageUID(folderName);
    }

	public String getMessageSenders(Message message) throws MessagingException {
		log.callBegin();
		String senders = "";

		boolean firstTime = true;
		Address[] senderAddresses = message.getFrom();
		if (senderAddresses != null) {
			for (Address senderAddress : senderAddresses) {
				if (!firstTime)
					senders = senders.concat("; ");

				// Each sender must be an InternetAddress, or the cast throws ClassCastException.
				// Multiple senders are joined with "; ", and no From header gives "".
				InternetAddress ia = (InternetAddress) senderAddress;
				senders = senders.concat(ia.toUnicodeString());

				firstTime = false;
			}
		}

		log.callEnd("End. Senders: " + senders);
		return senders;
	}

	public String getMessageReplyTo(Message message) throws MessagingException {
		log.callBegin();
		String replyTo = "";

		boolean firstTime = true;
		Address[] replyToAddresses = message.getReplyTo();
		if (replyToAddresses != null) {
			for (Address replyToAddress : replyToAddresses) {
				if (!firstTime)
					replyTo = replyTo.concat("; ");

				// Each entry must be an InternetAddress. Entries are joined with "; ", and no
				// Reply-To header gives "".
				InternetAddress ia = (InternetAddress) replyToAddress;
				replyTo = replyTo.concat(ia.toUnicodeString());

				firstTime = false;
			}
		}

		log.callEnd("End. ReplyTo: " + replyTo);
		return replyTo;
	}

    public synchronized String getMessageRecipients(Message message) throws MessagingException {
    	log.callBegin();
    	String recipients = new String();

    	// get the message information and output it
    	boolean firstTime = true;
    	// This covers To, Cc and Bcc together. Entries are joined with "; ", and no recipients
    	// give "".
    	Address[] recipientAddresses = message.getAllRecipients();
    	if (recipientAddresses != null) {
    		for (Address recipientAddress : recipientAddresses) {
    			if (!firstTime)
    				recipients = recipients.concat("; ");

    			InternetAddress ia = (InternetAddress) recipientAddress;
    			recipients = recipients.concat(ia.toUnicodeString());

    			firstTime = false;
    		}
    	}
    	log.callEnd("End. recipients: " + recipients);
    	return recipients;
    }

    public synchronized String getMessageRecipients(Message message, Message.RecipientType recipientType) throws MessagingException {
    	log.callBegin("RecipientType: " + recipientType.toString());
    	String recipients = new String();

    	// get the message information and output it
    	boolean firstTime = true;
    	// Only the requested recipient type is read. Entries are joined with "; ", and none gives
    	// "".
    	Address[] recipientAddresses = message.getRecipients(recipientType);
    	if (recipientAddresses != null) {
    		for (Address recipientAddress : recipientAddresses) {
    			if (!firstTime)
    				recipients = recipients.concat("; ");

    			InternetAddress ia = (InternetAddress) recipientAddress;
    			recipients = recipients.concat(ia.toUnicodeString());

    			firstTime = false;
    		}
    	}
    	log.callEnd("End. recipients: " + recipients);
    	return recipients;
    }

    public String getMessageToRecipients(Message message) throws MessagingException {
    	return getMessageRecipients(message, Message.RecipientType.TO);
    }

    public String getMessageCCRecipients(Message message) throws MessagingException {
    	return getMessageRecipients(message, Message.RecipientType.CC);
    }

    public String getMessageBCCRecipients(Message message) throws MessagingException {
    	return getMessageRecipients(message, Message.RecipientType.BCC);
    }


    /**
     * Get the UID of the most recent message.
     *
     * @param folderName
     * @throws Exception
     * @return the UID
     */
    public long getMostRecentMessageUID(String folderName) throws Exception {
    	return imapOperation.getMostRecentMessageUID(folderName);
    }

    public long getMostRecentDraftUID(String folderName) throws Exception {
    	return imapOperation.getMostRecentDraftUID(folderName);
    }

    public long getMostRecentMessageUID(String folderName, boolean recovery)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.getMostRecentMessageUID(folderName, recovery);
    }

    public javax.mail.Message getMostRecentMessage(String folderName) throws Exception {
    	return imapOperation.getMostRecentMessage(folderName);
    }

    /**
     * Get the UID of the oldest message.
     *
     * @param folderName
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     * @return the UID
     */
    public long getOldestNonDraftMessageUID(String folderName) throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
    	// The lookup always runs with recovery enabled.
    	return imapOperation.getOldestNonDraftMessageUID(folderName, true);
    }

    /**
     * Retrieve the oldest non-draft message in the specified folder.
     *
     * @param folderName
     * @return The oldest message in the specified folder
     * @throws SplkObjectNotFoundException 
     * @throws SplkConnectException 
     * @throws MessagingException 
     */
    public javax.mail.Message getOldestNonDraftMessage(String folderName) throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
    	// Recovery is enabled by default for this lookup.
    	return getOldestNonDraftMessage(folderName, true);
    }

    public javax.mail.Message getOldestNonDraftMessage(String folderName, boolean recovery)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		return imapOperation.getOldestNonDraftMessage(folderName, recovery);
    }

    /**
     * Copy a message with the given string header to the destination folder.
     *
     * @param msg
     * @param headerName
     * @param headerValue
     * @param destFolderName
     * @throws MessagingException If the message content is corrupt, or other connection exception.
     * @throws SplkObjectNotFoundException If the folder does not exist.
     * @throws SplkConnectException If there is a connection problem.
     */
    public void copyWithStringHeader(javax.mail.Message msg, String headerName, String headerValue, String destFolderName)
    		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
    	try {
    		log.callBegin("Subject<%s> Recv<%s> destFolderName<%s> headerName<%s> headerValue<%s>",
    				msg.getSubject(), msg.getReceivedDate(), destFolderName, headerName, headerValue);

    		// Copy the message with a new header
    		MimeMessage[] cmsg = new MimeMessage[1];
    		// The MimeMessage copy constructor makes a new message. The header is therefore set on
    		// the copy, and the source message is not changed. The source must be a MimeMessage,
    		// or the cast fails.
    		cmsg[0] = new MimeMessage((MimeMessage)msg);
    		cmsg[0].setHeader(headerName, headerValue);

    		IMAPFolder destfolder = getFolder(destFolderName);
    		// If getFolder returns null, nothing is appended and no error is raised.
    		if( null != destfolder){
    			destfolder.appendMessages(cmsg);
    		}
		} finally {
			log.callEnd();
		}
    }

    /**
     * Copy a message with specified date header to the destination folder.
     *
     * @param msg
     * @param headerName Name of the header
     * @param headerDate The date, written with the header date format
     * @param destFolderName
     * @throws MessagingException If the message content is corrupt, or other connection exception.
     * @throws SplkObjectNotFoundException If the folder does not exist.
     * @throws SplkConnectException If there is a connection problem.
     */
    public void copyWithDateHeader(javax.mail.Message msg, String headerName, Date headerDate, String destFolderName)
    		throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
    	// The date is formatted with headerDateFormat so that getDateHeader can parse it back.
    	String headerValue;
    	synchronized (headerDateFormat) {
    		headerValue = headerDateFormat.format(headerDate);
    	}
    	copyWithStringHeader(msg, headerName, headerValue, destFolderName);
    }

    /**
     * Set the Draft flag for the specified message.
     */
    public void setDraftFlag(javax.mail.Message message, String folderName) throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
    	imapOperation.setDraftFlag(message, folderName);
    }

    /**
     * Get the string value of the header.
     *
     * @param msg
     * @param headerName
     * @return The string value.
     */
    public String getStringHeader(javax.mail.Message msg, String headerName) {
    	return imapOperation.getStringHeader(msg, headerName);
    }

    /**
     * Get the Date value of the header.
     *
     * @param msg
     * @param headerName
     * @return The date value, or null if it cannot be read.
     */
    public Date getDateHeader(javax.mail.Message msg, String headerName) {
    	try {
    		// The value must match headerDateFormat, as written by copyWithDateHeader. A missing
    		// header, a different format or any other failure gives null rather than an exception.
    		String headerValue = getStringHeader(msg, headerName);
    		synchronized (headerDateFormat) {
    			return headerDateFormat.parse(headerValue);
    		}
    	} catch (Exception e) {
    		return null;
    	}
    }

    /**
     * Retrieve a folder on the current store.
     *
     * @param folderName
     * @return The folder
     * @throws SplkObjectNotFoundException
     * @throws MessagingException
     * @throws SplkConnectException 
     */
    public IMAPFolder getFolder(String folderName) throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
    	return imapOperation.getFolder(folderName);
    }

    /**
     * @return True if the specified folder exists.
     * @param folderName
     * @throws SplkObjectNotFoundException
     * @throws MessagingException
     * @throws SplkConnectException
     */
    public boolean folderExists(String folderName) throws MessagingException, SplkObjectNotFoundException, SplkConnectException {
    	return imapOperation.folderExists(folderName);
    }

    /**
     * Delete the specified folder and all its contents.
     *
     * @param folderName
     * @param recurse If true delete all subfolders and their contents.
     * @throws SplkConnectException
     * @throws SplkObjectNotFoundException
     * @throws MessagingException
     */
    public void deleteFolder(String folderName, boolean recurse)
    		throws SplkConnectException, SplkObjectNotFoundException, MessagingException {
		imapOperation.deleteFolder(folderName, recurse);
    }

	/**
	 * Close the specified folder.
	 *
	 * @param folderName
	 * @throws MessagingException
	 */
	public void closeFolder(String folderName) throws MessagingException {
		imapOperation.closeFolder(folderName);
    }

	/**
	 * Close all open folders; call this function when disposing of the store.
	 */
	public void closeAllFolders() {
		imapOperation.closeAllFolders();
	}

    /**
     * Set the From address
     *
     * @param message
     * @param from
     * @throws AddressException
     * @throws MessagingException If the content is bad or for an unrecognized or unsupported MIME type.
     */
    public void setMessageFrom(Message message, String from) throws AddressException, MessagingException {
    	try {
    		imapOperation.setMessageFrom(message, from);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /**
     * Set the TO address
     *
     * @param message
     * @param to
     * @throws AddressException
     * @throws MessagingException If the content is bad or for an unrecognized or unsupported MIME type.
     */
    public void setMessageTo(Message message, String to) throws AddressException, MessagingException {
    	try {
    		imapOperation.setMessageTo(message, to);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /**
     * Set the CC address
     *
     * @param message
     * @param cc
     * @throws AddressException
     * @throws MessagingException If the content is bad or for an unrecognized or unsupported MIME type.
     */
    public void setMessageCC(Message message, String cc) throws AddressException, MessagingException {
    	try {
    		imapOperation.setMessageCC(message, cc);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /**
     * Set the BCC address.
     *
     * @param message
     * @param bcc
     * @throws AddressException
     * @throws MessagingException If the content is bad or for an unrecognized or unsupported MIME type.
     */
    public void setMessageBCC(Message message, String bcc) throws AddressException, MessagingException {
    	try {
    		imapOperation.setMessageBCC(message, bcc);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /**
     * Set the subject
     *
     * @param message
     * @param subject
     * @throws MessagingException
     */
    public void setMessageSubject(Message message, String subject) throws MessagingException {
    	try {
    		// The subject is MIME-encoded here, before it is passed on, so callers pass plain
    		// text.
    		imapOperation.setMessageSubject(message, encodeHeader(subject));
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

	public void setMessageContent(Message message, String textMessageContent, String htmlMessageContent,
						List<String> attachmentPaths) throws MessagingException {
    	try {
    		imapOperation.setMessageContent(message, textMessageContent, htmlMessageContent, attachmentPaths);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
	}

    /**
     * Set the localized strings. Default is English.
     *
     * @param fromL10n
     * @param replyToL10n
     * @param toL10n
     * @param ccL10n
     * @param subjL10n
     * @param dateL10n
     * @param replyL10n
     * @param parseErrorL10n
     * @param enrichedTextErrorL10n
     */
    public void setLocalizedMessageStrings(String fromL10n, String replyToL10n, String toL10n, String ccL10n,
    		String subjL10n, String dateL10n, String replyL10n,
    		String parseErrorL10n, String enrichedTextErrorL10n) {
		try {
			log.callBegin("from<%s> replyTo<%s> to<%s> cc<%s> subj<%s> date<%s> reply<%s>",
					fromL10n, replyToL10n, toL10n, ccL10n, subjL10n, dateL10n, replyL10n);

			// These values replace the English defaults. replyL10nStr is the prefix that
			// getReplySubject checks and adds.
			this.fromL10nStr = fromL10n;
			this.replyToL10nStr = replyToL10n;
			this.toL10nStr = toL10n;
			this.ccL10nStr = ccL10n;
			this.subjL10nStr = subjL10n;
			this.dateL10nStr = dateL10n;
			this.replyL10nStr = replyL10n;
    		// parseErrorL10n and enrichedTextErrorL10n are not stored here. They are only passed
    		// on to ParsedEmailMessage through its static setter.
    		ParsedEmailMessage.setLocalizedMessageStrings(fromL10n, replyToL10n, toL10n, ccL10n, subjL10n,
    				dateL10n, replyL10n,
    				parseErrorL10n, enrichedTextErrorL10n);
		} finally {
			log.callEnd();
		}
    }

        public int getMessageHashCode(Message msg) throws MessagingException {
    	try {
    		return imapOperation.getMessageHashCode(msg);
    	} catch (SplkObjectNotFoundException e) {
    		throw new MessagingException("Caught object not found exception", e);
    	} catch (SplkConnectException e) {
    		throw new MessagingException("Caught connection exception", e);
    	}
    }

    /***
     * Identifies system status messages (rather than user messages).
     *
     * @param msg
     * @return true if the message is a system status message.
     * @throws Exception
     */
    public boolean isSystemStatusMessage(javax.mail.Message msg) throws Exception {
    	return imapOperation.isSystemStatusMessage(msg);
    }


    /***
     * Perform an IMAP operation and return its result.
     *
     * @param operation
     * @throws MessagingException
     * @throws SplkConnectException
     * @throws SplkObjectNotFoundException
     */
    public <ReturnType> ReturnType performOperation(ImapOperation<ReturnType> operation)
    		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
    	log.callBegin("Begin.");
    	// callEnd is not reached if the operation throws, so a failed call logs only its begin.
    	ReturnType result = imapOperation.performOperation(operation);
    	log.callEnd();

    	return result;
    }

    public void performOperation(ImapOperationVoid operation)
    		throws MessagingException, SplkConnectException, SplkObjectNotFoundException {
    	log.callBegin("Begin.");
    	imapOperation.performOperation(operation);
    	log.callEnd();
    }

    /***
     *
     * @return true if the SMTP and IMAP servers are both connected.
     */
    public boolean isConnected() {
    	// Both the IMAP and the SMTP connection must be up for this to return true.
    	return imapConnManager.isConnected() && smtpConnManager.isConnected();
    }

    /**
	 * Parse the addresslist string and return the corresponding array of InternetAddress objects.
	 * Semicolons are accepted as separators in place of commas.
	 *
	 * @param addresslist
	 * @return the array of the internet address objects
	 * @throws AddressException if there is an error during the process of parsing the addresslist
	 */
    public static InternetAddress[] parse(String addresslist) throws AddressException {
		InternetAddress[] result = null;
		try {
			result = parseInternetAddress(addresslist);
		} catch (AddressException e) {
			log.debug("AddressException: <%s>", e.getMessage());

			// if the error is not a semi colon error then re-throw exception
			if (!e.getMessage().contains("Illegal semicolon")) {
				throw e;
			}

			// Replace semicolons with commas
			addresslist = addresslist.replace(';', ',');

			// Parse the modified list
			result = parseInternetAddress(addresslist);
		}

		return result;
	}

	/**
	 * Helper method used by {@link #parse(String)}. The personal names are encoded with UTF-8,
	 * or with the default Java charset if UTF-8 is not supported.
	 *
	 * @param addresslist
	 * @return the array of the internet address objects
	 * @throws AddressException if there is an error during the process of parsing the addresslist
	 */
	public static InternetAddress[] parseInternetAddress(String addresslist) throws AddressException {
		log.callBegin("Begin. addresslist <%s>", addresslist);
		String formattedAddrString = "";
		// The list is parsed non-strictly first. Each entry is then rebuilt so that its personal
		// name is MIME-encoded in UTF-8, and the joined string is parsed once more.
		InternetAddress[] parsedAddress = InternetAddress.parse(addresslist, false);

		for (InternetAddress address: parsedAddress) {
			InternetAddress encodedAddress = null;
			try{
				encodedAddress = new InternetAddress(address.getAddress(), address.getPersonal(), EmailUtils.HEADER_CHARSET);
			}catch (UnsupportedEncodingException e){
				log.debug("Charset type not supported: <%s>. Using Java System Default Charset. Stack trace:", EmailUtils.HEADER_CHARSET);
				log.stack(e);
				try {
					encodedAddress = new InternetAddress(address.getAddress(),
										address.getPersonal(),
										MimeUtility.getDefaultJavaCharset());
				}catch(Exception ex){
					log.debug("Java System Default Charset not supported: <%s> Skipping encoding.", MimeUtility.getDefaultJavaCharset());
					log.stack(ex);
					log.callEnd("End. parsedAddresses <%s>", parsedAddress.toString());

					// If neither UTF-8 nor the default Java charset can encode a name, the whole
					// list is returned as first parsed, with no personal names encoded. Entries
					// already encoded are discarded.
					return parsedAddress;
				}
			}

			// Each entry ends with a comma, so the joined string has a trailing comma.
			// InternetAddress.parse skips the empty entry after it.
			formattedAddrString += encodedAddress.toString() + ",";
		}
		// For an empty address list, the result is an empty array.
		parsedAddress = InternetAddress.parse(formattedAddrString, false);

		log.callEnd("End. parsedAddresses <%s>", parsedAddress.toString());
		return parsedAddress;
	}

	private SmtpTransportConnectionManager newSmtpTransportConnectionManager(String name) {
		try {
			return new SmtpTransportConnectionManager(name);
		} catch (SplkIllegalArgumentException e) {
			// Null is returned instead of throwing, so the constructor's final field may be null.
			log.debug("Caught unexpected exception which should not occur.", e);
			return null;
		}
	}

	private ImapStoreOperation newImapStoreOperation(String name) {
		try {
			return new ImapStoreOperation(name);
		} catch (SplkIllegalArgumentException e) {
			// Null is returned here, and the constructor then reads imapConnManager from this
			// result.
			log.debug("Caught unexpected exception which should not occur.", e);
			return null;
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// Miscellaneous Functions
	// --------------------------------------------------------------------------------------------

	/**
	 * Build the message data of the oldest non-draft message in a folder.
	 *
	 * @param folderName
	 * @return The message data, or null if there is no message or it cannot be read.
	 */
	public EmailMessageData getAssignedMessage(String folderName) {
		log.callBegin("Begin. folder=<%s>", folderName);

		// Null is returned when the folder is empty, when no non-draft message is found, or when
		// any step throws. Every exception is logged and swallowed here.
		EmailMessageData result = null; // Assume the worst
		try {
	  		log.trace("Checking folder: %s", folderName);
			if (hasMessages(folderName)) {
	    		javax.mail.Message message = getOldestNonDraftMessage(folderName);
	    		if (message != null) {
	    			result = new EmailMessageData();

	    			// Set the queue ID.
	    			result.csqId = getCsqId(folderName);

	    			// Set the folder information.
	    			result.folder = folderName;
	    			result.messageId = getMessageId(folderName);

	    			// Set the unique ID.
	    			result.uniqueId = String.valueOf(getMessageHashCode(message));
	    		    result.messageState = EmailMessageData.DRAFT;

	    			// Set the timestamp.
	    			result.received = message.getReceivedDate().getTime();

	    			// Set the recipients
	    			result.recipient = getMessageRecipients(message);
	    			result.to = getMessageToRecipients(message);
	    			result.cc = getMessageCCRecipients(message);
	    			result.bcc = getMessageBCCRecipients(message);

	    			// Set the other fields.
	    			result.sender = getMessageSenders(message);
	    			result.replyTo = getMessageReplyTo(message);
	    			result.subject = message.getSubject();
	    			// A missing subject is stored as an empty string so that the field is never
	    			// null.
	    			if (result.subject == null) {
	    				result.subject = "";
	    			}
	    		} else {
	    	  		log.trace("No messages found in folder: %s", folderName);
	    		}
			} else {
	      		log.trace("No messages found in folder: %s", folderName);
			}
		} catch (Exception e) {
			log.debug("Unable to get assignment in folder: " + folderName);
			log.stack(e);
		}

		log.callEnd();
		return result;
	}

	/**
	 * Extract the queue ID from a folder name: the part of its last path element after the first '.'.
	 *
	 * @param folderName Folder name to be parsed.
	 * @return The queue ID.
	 */
	public static String getCsqId(String folderName) {
		// The queue ID is taken from the folder name, not from the message. It is the part of the
		// last path element after the first '.'. For example, "INBOX/12.34.5" gives "34.5". A name
		// with no '.' gives the whole last element.
		String result = tailName(folderName);
		int idx = result.indexOf('.');
		if (idx > -1) {
			result = result.substring(idx + 1);
		}
		return result;
	}

	/**
	 * This returns the part of the last path element before the first '.'. For example,
	 * "INBOX/12.34.5" gives "12", and "INBOX/abc" gives "abc".
	 */
	public static String getMessageId(String folderName) {
		String result = tailName(folderName);
		int idx = result.indexOf('.');
		if (idx > -1) {
			result = result.substring(0, idx);
		}
		return result;
	}

	public static String tailName(String folderName) {
		// Both '/' and '\' count as separators, and whichever occurs later wins. For example,
		// "a\b/c" gives "c". With no separator, the whole name is returned.
		int idx = Math.max(folderName.lastIndexOf('/'), folderName.lastIndexOf('\\'));
		String result = folderName;
		if(idx > -1) {
			result = folderName.substring(idx + 1);
		}
		return result;
	}

    final String assignedDateHeader = "EEM-Assigned-Date";
    final String handledDateHeader = "EEM-Handled-Date";
    /**
     * SimpleDateFormat is not thread-safe. This instance is shared by every date-header read and
     * write on this object. Its day and month names follow the default locale, so a header written
     * under one locale may fail to parse under another.
     */
    final DateFormat headerDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss.S a Z");

	/**
	 * Get the subject for a reply. Adds the localized reply prefix if it is not already there.
	 *
	 * @param subject
	 * @return The reply subject.
	 */
	public String getReplySubject(String subject) {
		if (subject != null) {
			// The prefix check is case-sensitive and uses the current localized prefix. With the
			// default "RE: ", "Hello" becomes "RE: Hello", "RE: Hello" stays the same, and "Re:
			// Hello" becomes "RE: Re: Hello". A null subject is returned as null.
			if (!subject.startsWith(replyL10nStr)) {
				subject = replyL10nStr + subject;
			}
		}
		return subject;
	}

    /**
     * Translates "\r\n" and "\n" newlines to "\r\n", the mail standard, and drops lone "\r".
     *
     * @param value
     * @return The new message.
     */
	private String normalizeNewlines(String value) {
		// A placeholder is used so that the "\r\n" pairs written back at the end are not touched
		// by the "\n" and "\r" replacements before them.
		final String EOL_PLACEHOLDER = "___EOL___";

		// Null passes through unchanged, so callers must still handle a null result.
		if (value == null) return value;

		// The order matters. "\r\n" is replaced before the lone "\n" so that a CRLF pair becomes
		// one line break, not two. Any "\r" still left after both steps is a lone carriage return,
		// and it is dropped. For example, "a\r\nb\nc\rd" becomes "a\r\nb\r\ncd".
		String result = value.replaceAll("\r\n", EOL_PLACEHOLDER);
		result = result.replaceAll("\n", EOL_PLACEHOLDER);
		result = result.replaceAll("\r", "");
		result = result.replaceAll(EOL_PLACEHOLDER, "\r\n");

		log.dump("Result: <%s>", MiscUtils.stringToHex(result));
		return result;
	}

	/**
	 * Encode a header string using the UTF-8 charset.
	 *
	 * @param header The header string to be encoded.
	 * @return The encoded header string.
	 */
	public static synchronized String encodeHeader(String header) {
		return encodeHeader(header, HEADER_CHARSET, false);
	}

	/**
	 * Encode a header string according to the requested charset.
	 *
	 * @param header The header string to be encoded.
	 * @param charset The requested character set.
	 * @param encodeQ True if Q encoding is to be used.
	 * @return The encoded header string.
	 */
	public static synchronized String encodeHeader(String header, String charset, boolean encodeQ) {
		log.callBegin("Begin. header: <%s>, charset: <%s>, encodeQ: <%b>", header, charset, encodeQ);
		String result = header;
		// "B" (Base64) is the default. "Q" is used only when encodeQ is true.
		String encodeType = "B"; // By default use Base64 encoding
		if (encodeQ) {
			encodeType = "Q";
		}
		try{
			// MimeUtility.encodeText returns pure US-ASCII text as it is. Only text with other
			// characters is turned into an encoded word.
			result =  MimeUtility.encodeText(header, charset, encodeType);
		}catch(UnsupportedEncodingException e){
			log.debug("Charset type not supported: <%s>. Using Java System Default Charset. Stack trace:", charset);
			log.stack(e);
			try{
				charset = MimeUtility.getDefaultJavaCharset();
				result = MimeUtility.encodeText(header, charset, encodeType);
			}catch(Exception ex){
				// If both the requested charset and the default Java charset fail, the header is
				// returned unencoded.
				log.debug("Charset type not supported: <%s>. Skipping encoding. Stack trace:", charset);
				log.stack(ex);
			}
		}
		log.callEnd("End. result: <%s>", result);
		return result;

	}
}
