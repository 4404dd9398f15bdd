package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.ImapOperation;
import com.melbevik.emailmanager.ImapOperationVoid;
import com.melbevik.emailmanager.MessageUtils;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.emailmanager.server.base.csq.DraftKey;
import com.melbevik.emailmanager.server.utils.TempFolder;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.security.CipherUtils;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

/**
 * The business end of the client. This is the interface to all things mail.
 */
public class MailClient
{
    public static final String ASSIGNMENTS_FOLDER_NAME = "Assignments";
    public static final String SENT_FOLDER_NAME = "Sent";
    public static final String HANDLED_FOLDER_NAME = "Handled";
    public static final String DRAFT_FOLDER_NAME = "draft";
    public static final String FINAL_DRAFT_FOLDER_NAME = "final";

    private static final String TEMP_INBOUND_ATTACHMENTS_FOLDERNAME = "_inbound_attachments";

    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(MailClient.class);

    // Localized strings from the properties file.
    private static final EEMAppStringHelper config = EEMAppStringHelper.getInstance();

    private static final String CIPHER_KEY = "5372b2bb35fc4b3412e3cfaa919db1d6";

    // e.g. Pending Delete/CSQs/1
    private static final String PENDING_DELETE_CSQS_FOLDER_NAME = "Pending Delete/CSQs";

    private static final String PENDING_TRANSFER_FOLDER_NAME = "Transfer";

    private MailstoreInfo mailStoreInfo;

    private AgentInfo agentInfo;

    private EmailUtils eemutil = new EmailUtils();
    
    private DraftCache messageCache;
    private static final MailClient instance = new MailClient();

    private boolean connected;
    
    public static MailClient getInstance()
    {
        return instance;
    }

    /**
     * Creates the client, sets the localized header strings and registers
     * the draft cache as an IMAP connection listener.
     */
    public MailClient()
    {
        this.mailStoreInfo = null;
        this.agentInfo = null;
        this.messageCache = new DraftCache();
        this.connected = false;
        this.eemutil.setLocalizedMessageStrings(
            config.getString("From", "From") + ": ",
            config.getString("ReplyTo", "Reply-To") + ": ",
            config.getString("To", "To") + ": ",
            config.getString("CC", "CC") + ": ",
            config.getString("Subject", "Subject") + ": ",
            config.getString("Date", "Date") + ": ",
            config.getString("ResponseHeader", "RE") + ": ",
            config.getString("LanguageParseError", ""),
            config.getString("EnrichedTextError", ""));

        try
        {
            this.eemutil.imapConnManager.addListener(new DraftCacheConnectionListener(this.messageCache));
        }
        catch(Exception e)
        {
        	log.stack(e);
        }
    }

    /**
     * @return The value of the {@link #mailStoreInfo} field.
     */
    public synchronized MailstoreInfo getMailStoreInfo()
    {
        return this.mailStoreInfo;
    }

    /**
     * @return The value of the {@link #agentInfo} field.
     */
    public synchronized AgentInfo getAgentInfo()
    {
        return this.agentInfo;
    }

    /**
     * @param mailStoreInfo
     *            Value to set on the {@link #mailStoreInfo} field.
     */
    public synchronized void setMailStoreInfo(MailstoreInfo mailStoreInfo)
    {
        log.callBegin();
        this.mailStoreInfo = mailStoreInfo;
        if (mailStoreInfo != null)
        {
            try {
                this.eemutil.logoutIMAP();
            } catch (Exception e) {
                log.trace("Unable to log out of IMAP: <%s>", e.getMessage());
            }
            try {
                login();
                log.EEMUI0003();
                this.connected = true;
                notifyAll();
            } catch (Exception e) {
                log.EEMUI1001();
                log.stack(e);
            }
        }
        log.callEnd();
    }

    /**
     * @param agentInfo
     *            Value to set on the {@link #agentInfo} field.
     */
    public synchronized void setAgentInfo(AgentInfo agentInfo)
    {
        this.agentInfo = agentInfo;
    }
    
    public synchronized void login() throws Exception 
    {
        log.callBegin();
        // Log in with IMAP manager.
        if (this.mailStoreInfo == null)
        {
            IllegalStateException e = new IllegalStateException("mailStoreInfo is null");
            log.debug(e.getMessage());
            throw e;
        }

        // Decrypt the username and password from mailStoreInfo.
        String imapUsername = CipherUtils.getInstance().decryptString(this.mailStoreInfo.getIMAPUsername(), CIPHER_KEY);
        String imapPassword = CipherUtils.getInstance().decryptString(this.mailStoreInfo.getIMAPPassword(), CIPHER_KEY);
        try
        {
            this.eemutil.loginIMAP(
                this.mailStoreInfo.getIMAPHostname(),
                Integer.toString(this.mailStoreInfo.getIMAPPort()),
                imapUsername,
                imapPassword,
                false);
        }
        finally
        {
            log.callEnd();
        }
    }
    
    /**
     * Waits up to the given time for a connection if not yet connected.
     * 
     * @param timeout
     * @return Whether the client is connected.
     */
    public synchronized boolean waitForConnection(long timeout) throws InterruptedException
    {
        if(!this.connected)
        {
            wait(timeout);
        }
        
        return this.connected;
    }

    /**
     * Calculates the size of the HTML body of the oldest non-draft message in the
     * assignments folder of the provided <code>EmailMessageData</code>.
     * 
     * @param activeEmail
     *     The email whose size should be returned. This should come from the user's
     *     assignment pool such as waiting, assigned, etc.
     *  
     * @return The size in bytes, or -1 if it can't be determined.
     */
    public synchronized int getHtmlBodySize(final EmailMessageData activeEmail)
    {
        int result = -1;
        try
        {
            ImapOperation<Integer> op = new ImapOperation<Integer>(activeEmail)
            {
                @Override
                public Integer perform(Store store) 
                    throws MessagingException, SplkConnectException, SplkObjectNotFoundException 
                {
                    EmailMessageData activeEmail = getArgument(0);
                    String assignmentsFolder = getAssignmentsFolderName(activeEmail);
                    
                    Message message = eemutil.getOldestNonDraftMessage(assignmentsFolder, false);
                    
                    try
                    {
                        return MessageUtils.getHtmlSize(message);
                    }
                    catch(Exception e)
                    {
                        throw new MessagingException("Caught unknown exception parsing message", e);
                    }
                }
            };
            
            result = eemutil.performOperation(op);
        }
        catch(Exception e)
        {
            log.debug("Error getting message size, returning -1.");
            log.stack(e);
        }
        finally {
            log.callEnd();
        }
        
        return result;
    }

    public synchronized ParsedEmailMessage getAssignedMessage(final EmailMessageData activeEmail) throws Exception
    {
        log.callBegin("Begin. activeEmail=<%s>.", activeEmail);
        try
        {
            ImapOperation<ParsedEmailMessage> op = new ImapOperation<ParsedEmailMessage>(activeEmail) 
            {
                @Override
                public ParsedEmailMessage perform(Store store) 
                    throws MessagingException, SplkConnectException, SplkObjectNotFoundException 
                {
                    EmailMessageData activeEmail = getArgument(0);
                    String assignmentsFolder = getAssignmentsFolderName(activeEmail);
                    
                    Message message = eemutil.getOldestNonDraftMessage(assignmentsFolder, false);
                    
                    try
                    {
                        return eemutil.parseMessage(message, assignmentsFolder, false);
                    }
                    catch(Exception e)
                    {
                        throw new MessagingException("Caught unknown exception parsing message", e);
                    }
                }
            };
            
            return eemutil.performOperation(op);
        }
        finally
        {
            log.callEnd();
        }
    }
    
    /**
     * Closes the assignments folder for the given activeEmail.
     * 
     * @param activeEmail
     * @throws MessagingException 
     */
    public synchronized void closeAssignmentsFolder(final EmailMessageData activeEmail) throws MessagingException
    {
        String assignmentsFolder = getAssignmentsFolderName(activeEmail);
        try
        {
            this.eemutil.closeFolder(assignmentsFolder);
        }
        catch(Exception e)
        {
            log.debug("Unable to close assignments folder.");
            log.stack(e);
        }
    }
    
    /**
     * Removes the current agent's assignment folders that are empty or hold
     * no non-draft message.
     * 
     * @throws MessagingException 
     */
    public synchronized void cleanupAssignments() throws MessagingException
    {
        log.callBegin();
        try
        {
            String agentFolderName = ASSIGNMENTS_FOLDER_NAME + "/" + this.agentInfo.getAgentID();
            
            for(String folder: this.eemutil.listFolders(agentFolderName))
            {
                log.trace("Checking folder: %s", folder);
                
                if(!this.eemutil.hasMessages(folder) || this.eemutil.getOldestNonDraftMessageUID(folder) <= 0)
                {
                    log.debug("Folder %s is empty, deleting.", folder);
                    this.eemutil.deleteFolder(folder, true);
                }
            }
        }
        catch(Exception e)
        {
            throw new MessagingException("Could not load assignments", e);
        }
        log.callEnd();
    }
    
    /**
     * Returns assignments for the current agent. Full parsing should be done using
     * {@link #getAssignedMessage(EmailMessageData)}.
     * 
     * @return Vector of assignments.
     * @throws MessagingException 
     */
    public synchronized Vector<EmailMessageData> getAssignments() throws MessagingException
    {
        log.callBegin();
        Vector<EmailMessageData> result = new Vector<EmailMessageData>();
        try
        {
            String agentFolderName = ASSIGNMENTS_FOLDER_NAME + "/" + this.agentInfo.getAgentID();
            
            for(String folder: this.eemutil.listFolders(agentFolderName))
            {
                EmailMessageData data = eemutil.getAssignedMessage(folder);
                log.trace("Got assignment: %s", data);
                if(data != null)
                {
                    result.add(data);
                }
            }
        }
        catch(Exception e)
        {
            throw new MessagingException("Could not load assignments", e);
        }
        log.callEnd();
        return result;
    }

    public synchronized Message saveDraft(final EmailMessageData activeEmail, String text,
            List<String> attachments, boolean useReplyTo) throws MessagingException
    {
        return saveDraft(activeEmail, text, text, attachments, useReplyTo);
    }

    public synchronized Message saveDraft(EmailMessageData activeEmail, String text,
            String html, List<String> attachments, boolean useReplyTo) throws MessagingException
    {
        return saveDraft(activeEmail, text, html, "", "", attachments, useReplyTo);
    }

    public synchronized Message saveDraft(EmailMessageData activeEmail, String text,
            String html, String cc, String bcc, List<String> attachments, boolean useReplyTo) throws MessagingException
    {
        String assignmentsFolderName = getAssignmentsFolderName(activeEmail);
        return saveDraft(activeEmail, text, html, cc, bcc, attachments, assignmentsFolderName, useReplyTo);
    }

    public synchronized Message saveDraft(EmailMessageData activeEmail, String text,
            String html, String cc, String bcc, List<String> attachments, String folderName,
            boolean useReplyTo) throws MessagingException
    {
        text = normalizeNewlines(text);
        log.callBegin();
        Message message = makeDraft(activeEmail, "", useReplyTo);
        setDraftKey(message, activeEmail.uniqueId);
        this.eemutil.setMessageContent(message, text, html, attachments);
        if (cc != null && !cc.isEmpty())
        {
            log.trace("Setting CC: <%s>.", cc);
            this.eemutil.setMessageCC(message, cc);
        }

        if (bcc != null && !bcc.isEmpty())
        {
            log.trace("Setting BCC: <%s>.", bcc);
            this.eemutil.setMessageBCC(message, bcc);
        }

        try
        {
            message.setFlag(Flags.Flag.DRAFT, true);
            this.eemutil.saveMessage(message, folderName);

            log.trace("Purging old drafts.");
            purgeOldDrafts(activeEmail);
            
            this.messageCache.invalidateDraft(activeEmail.messageId);
        }
        catch(OutOfMemoryError e)
        {
            log.stack(e);
            throw new MessagingException("Not enough memory to save draft");
        }
        catch(Exception e)
        {
            log.EEMUI3010(activeEmail);
            this.messageCache.invalidateDraft(activeEmail.messageId);
            
            // Create an unsaved draft.
            boolean isHtml = html != null;
            String content = html != null ? html : text;
            this.messageCache.setUnsavedDraft(activeEmail.messageId, content, isHtml, cc, bcc, attachments);
            
            throw new MessagingException("Failed to save draft", e);
        }
        finally
        {
            log.callEnd();
        }

        return message;
    }

    public synchronized void purgeOldDrafts(final EmailMessageData activeEmail) 
        throws SplkConnectException, SplkObjectNotFoundException, MessagingException 
    {
        ImapOperationVoid op = new ImapOperationVoid(activeEmail)
        {
            public void voidPerform(Store store) 
                throws MessagingException, SplkConnectException, SplkObjectNotFoundException
            {
                EmailMessageData activeEmail = getArgument(0);
                MailClient.log.callBegin("Begin. activeEmail=<%s>.", activeEmail);
                String assignmentsFolder = getAssignmentsFolderName(activeEmail);
                IMAPFolder folder = eemutil.getFolder(assignmentsFolder);
                
                Message[] drafts = folder.search(
                    new FlagTerm(new Flags(Flags.Flag.DRAFT), true));

                MailClient.log.trace("Found <%d> drafts.", drafts.length);

                if (drafts.length > 1)
                {
                    Date newestDraftDate = null;
                    Message newestDraft = null;

                    for(Message draft: drafts)
                    {
                        if (newestDraft == null || !draft.getReceivedDate().before(newestDraftDate))
                        {
                            newestDraft = draft;
                            newestDraftDate = draft.getReceivedDate();
                        }
                    }

                    Message[] oldDrafts = new Message[drafts.length - 1];

                    int idx = 0;
                    for(Message draft: drafts) 
                    {
                        if (!draft.equals(newestDraft)) 
                        {
                            oldDrafts[idx++] = draft;
                        }
                    }

                    folder.setFlags(oldDrafts, new Flags(Flags.Flag.DELETED), true);
                    folder.expunge();
                }
                MailClient.log.callEnd();
            }
        };
        this.eemutil.performOperation(op);
    }

    public synchronized void forwardMessage(final EmailMessageData activeEmail, String text,
            String html, String to, String cc, String bcc, List<String> attachments, String emailAddressToUseForForward) throws Exception 
    {
        log.callBegin();
        log.trace("Forward Message Details: to <%s>, cc <%s>, bcc <%s>, emailAddressToUseForForward <%s>", to, cc, bcc, emailAddressToUseForForward);
        
        Message message = eemutil.makeMessage();
        
        eemutil.setMessageTo(message, to);
        setBccAddress(message, null, bcc);
        setCcAddress(message, cc);
        if (emailAddressToUseForForward != null && !emailAddressToUseForForward.equals(""))
        {
            eemutil.setMessageFrom(message, emailAddressToUseForForward);
        }
        else
        {
            eemutil.setMessageFrom(message, getRespondFrom(activeEmail));
        }
        eemutil.setMessageSubject(message, getFwdSubject(activeEmail));

        setIncludedEmailMessageContent(message, activeEmail, text, html, attachments);
        
        try
        {
            eemutil.saveMessage(message, getFinalDraftFolderName(activeEmail));
            eemutil.closeFolder(getFinalDraftFolderName(activeEmail));
        }
        catch(OutOfMemoryError e)
        {
            log.stack(e);
            throw new Exception("Not enough memory to save forwarded message");
        }
        finally 
        {
            log.callEnd();
        }
    }

    public synchronized void sendPlainTextMessage(EmailMessageData activeEmail, 
            String text, List<String> attachments, boolean useReplyTo) throws Exception
    {
        sendMessage(activeEmail, text, null, null, null, attachments, "", useReplyTo);
    }
    
    public synchronized void sendMessage(final EmailMessageData activeEmail, String text, String html, String cc, String bcc, List<String> attachments, String eMailIdToUseForReviewCSQ, boolean useReplyTo) throws Exception
    {
        Message message = makeDraft(activeEmail, eMailIdToUseForReviewCSQ, useReplyTo);
        setIncludedEmailMessageContent(message, activeEmail, text, html, attachments);
        setBccAddress(message, activeEmail.csqId, bcc);
        setCcAddress(message, cc);
        try
        {
            eemutil.saveMessage(message, getFinalDraftFolderName(activeEmail));
            eemutil.closeFolder(getFinalDraftFolderName(activeEmail));
            
            // The message is sent, so drop it from the draft cache.
            this.messageCache.removeMessage(activeEmail.messageId);
        }
        catch(OutOfMemoryError e)
        {
            log.stack(e);
            throw new Exception("Not enough memory to save draft");
        }
    }
    
    /**
     * Deletes a message by moving it and its drafts to the CSQ's pending-delete
     * folder. If a delete address is configured and differs from the recipient,
     * the original email is forwarded to it first.
     * 
     * @param activeEmail 
     * @param deletedEmailAddress
     * @throws MessagingException 
     */
    public synchronized void deleteMessage(final EmailMessageData activeEmail, String deletedEmailAddress) throws MessagingException
    {
        log.callBegin();
        try
        {
            // A failure to forward is logged and the deletion still goes ahead.
            if(deletedEmailAddress != null && !deletedEmailAddress.trim().equals(""))
            {
                try
                {
                    log.trace("Delete Email address configured in webadmin <%s>, Delete request is from: <%s>", deletedEmailAddress, activeEmail.recipient);
                    if(!deletedEmailAddress.equals(activeEmail.recipient))
                    {
                        //Generate the Inbound attachments
                        List<String> inboundAttachmentPaths = downloadInboundattachments(activeEmail);
                        log.trace("Forward original email to email id configured as reviewer");
                        forwardMessage( activeEmail, "", "", deletedEmailAddress, "", "", inboundAttachmentPaths, getRespondFrom(activeEmail));
                        
                    }
                }
                catch(Exception e)
                {
                	log.EEMUI3006(deletedEmailAddress);
                	log.stack(e);
                }
            }
            
            log.trace("Purging drafts");
            purgeOldDrafts(activeEmail);
            
            // Move the original message and its draft to the pending-delete folder.
            String destFolderName = PENDING_DELETE_CSQS_FOLDER_NAME + "/" + activeEmail.csqId;
            log.trace("Moving deleted message and draft to <%s>.", destFolderName);
            String assignmentsFolderName = getAssignmentsFolderName(activeEmail);
            this.eemutil.moveAllMessages(assignmentsFolderName, destFolderName);
            
            log.trace("Deleting assignments folder.");
            deleteAssignmentsFolder(activeEmail);
            DraftUtil.deleteTemporaryFolders();
            this.messageCache.removeMessage(activeEmail.messageId);
        }
        catch(Exception e)
        {
            log.debug("Unable to delete assignments folder <%s>.", e.getMessage());
            throw new MessagingException("Unable to delete folder", e);
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Transfers a message to the queue of a different Reply CSQ.
     * 
     * @param activeEmail 
     * @param dstCsq
     * @throws MessagingException 
     */
    public synchronized void transferMessage(final EmailMessageData activeEmail, String dstCsq) throws MessagingException
    {
        log.callBegin();
        try
        {
            // Move the original message to the transfer folder of the destination CSQ.
            String destFolderName = PENDING_TRANSFER_FOLDER_NAME+"/"+dstCsq;
            
            log.trace("Moving email message to <%s>.", destFolderName);
            String assignmentsFolderName = getAssignmentsFolderName(activeEmail);
            log.trace("Purging any old drafts.");
            purgeOldDrafts(activeEmail);
            this.eemutil.moveAllMessages(assignmentsFolderName, destFolderName);
            
            log.trace("Deleting assignments folder.");
            deleteAssignmentsFolder(activeEmail);
            this.messageCache.removeMessage(activeEmail.messageId);
        }
        catch(Exception e)
        {
            log.debug("Unable to delete assignments folder <%s>.", e.getMessage());
            throw new MessagingException("Unable to delete folder", e);
        }
        finally
        {
            log.callEnd();
        }
    }
    
    /**
     * Moves the assigned message to the handled folder and deletes the
     * assignments folder.
     */
    public synchronized void finalizeResponse(final EmailMessageData activeEmail) throws Exception 
    {
        log.callBegin();
        // Move email to HANDLED first.
        log.trace("Getting assigned folder.");
        String assignmentFolderName = getAssignmentsFolderName(activeEmail);
        long assignmentUid = this.eemutil.getOldestNonDraftMessageUID(assignmentFolderName);

        log.trace("Moving message to handled folder.");
        this.eemutil.moveMessage(assignmentUid, assignmentFolderName, HANDLED_FOLDER_NAME); 
        
        log.trace("Deleting assignments folder.");
        deleteAssignmentsFolder(activeEmail);
        log.callEnd();
    }
    
    /**
     * Deletes the assignments folder for the given activeEmail. 
     */
    private synchronized void deleteAssignmentsFolder(final EmailMessageData activeEmail) throws MessagingException
    {
        log.callBegin();
        String baseFolderName = this.getAssignmentsFolderName(activeEmail);
        
        this.eemutil.closeFolder(baseFolderName);

        try
        {
            this.eemutil.deleteFolder(baseFolderName, true);
            log.debug("Calling delete Temporary Folders");
            DraftUtil.deleteTemporaryFolders();
        }
        catch(Exception e)
        {
            throw new MessagingException("Error deleting assignments folder.", e);
        }
        log.callEnd();
    }

    public synchronized Message makeDraft(EmailMessageData activeEmail, String eMailIdToUseForReviewCSQ,
            boolean useReplyTo) throws MessagingException
    {
        log.callBegin();
        Message result = null;
        try
        {
            result = this.eemutil.makeMessage();
    
            // Use the Reply-To header when requested and present.
            if (useReplyTo && !activeEmail.replyTo.isEmpty())
            {
                log.trace("Setting message TO field using replyTo header <%s>.", activeEmail.replyTo);
                this.eemutil.setMessageTo(result, activeEmail.replyTo);
            }
            else
            {
                log.trace("Setting message TO field using sender header <%s>.", activeEmail.sender);
                this.eemutil.setMessageTo(result, activeEmail.sender);
            }
            if(eMailIdToUseForReviewCSQ !=null && !eMailIdToUseForReviewCSQ.isEmpty())
            {
                log.trace("Creating draft with eMailIdToUseForReviewCSQ as <%s>.", eMailIdToUseForReviewCSQ);
                this.eemutil.setMessageFrom(result, eMailIdToUseForReviewCSQ);
            }
            else
            {
                this.eemutil.setMessageFrom(result, getRespondFrom(activeEmail));
            }
            this.eemutil.setMessageSubject(result, getReSubject(activeEmail));
        }
        finally
        {
            log.callEnd();
        }    
        
        return result;
    }
    
    /**
     * Gets the most recent draft for the provided email.
     * Draft will be from the cache if possible.
     * 
     * @param activeEmail
     * @return The draft or null if no draft exists.
     * @throws MessagingException 
     */
    public synchronized Message getDraft(final EmailMessageData activeEmail) 
            throws MessagingException, SplkConnectException, SplkObjectNotFoundException
    {
        log.callBegin();
        // Try to get from the draft cache.
        Message result = this.messageCache.getDraft(activeEmail.messageId);
        
        if (result == null)
        {
            log.trace("Cache miss.");

            String folderName = getAssignmentsFolderName(activeEmail);
            log.trace("Draft folder: <%s>.", folderName);

            long draftUid = 0;
            
            if (this.eemutil.hasMessages(folderName))
            {
                try
                {
                    draftUid = this.eemutil.getMostRecentDraftUID(folderName);
                }
                catch (Exception e)
                {
                    log.trace("Draft does not exist for message.");
                    log.stack(e);
                }
                log.trace("Draft UID: <%d>.", draftUid);
            }
            else
            {
                log.trace("There are currently no drafts in the draft folder.");
            }
            
            // Get the draft by UID.
            if(draftUid != 0)
            {
                log.trace("Loading draft.");
                try
                {
                    result = this.eemutil.getMessageByUID(folderName, draftUid);
                }
                catch(Exception e)
                {
                    log.debug("Unable to load draft.");
                    log.stack(e);
                }
            }
        }
        log.callEnd();
        return result;
    }

    /**
     * Gets the most recent draft for the given email, parsed.
     * 
     * @param activeEmail
     * @return The parsed draft, or null if no draft exists.
     * @throws MessagingException 
     * @throws java.io.IOException 
     */
    public synchronized ParsedEmailMessage getParsedDraft(final EmailMessageData activeEmail) 
            throws MessagingException, IOException, SplkConnectException, SplkObjectNotFoundException
    {
        ImapOperation<ParsedEmailMessage> op = new ImapOperation<ParsedEmailMessage>(activeEmail)
        {
            @Override
            public ParsedEmailMessage perform(Store store) 
                    throws MessagingException, SplkConnectException, SplkObjectNotFoundException
            {
                EmailMessageData activeEmail = getArgument(0);
                ParsedEmailMessage result = null;
                
                log.trace("Cache miss");
                
                // Load the draft, from the cache if possible.
                Message draft = getDraft(activeEmail);
                
                if (draft != null)
                {
                    String draftFolderName = getAssignmentsFolderName(activeEmail);
                    try
                    {
                        result = eemutil.parseMessage(draft, draftFolderName);
                    }
                    catch(Exception e)
                    {
                        throw new MessagingException("Unable to parse message.", e);
                    }
                }
                
                return result;
            }
        };
        
        return eemutil.performOperation(op);
    }

    /**
     * @return TRUE if unsaved drafts exist, FALSE otherwise.
     */
    public synchronized boolean hasUnsavedDrafts()
    {
        return this.messageCache.hasUnsavedDrafts();
    }
    
    /**
     * Indicates if an unsaved draft exists for the given message.
     * 
     * @param activeEmail An email message to find a draft for.
     * @return True if a draft exists, false otherwise.
     */
    public synchronized boolean hasUnsavedDraft(EmailMessageData activeEmail)
    {
        if(activeEmail == null)
        {
            return false;
        }
    
        return this.messageCache.hasUnsavedDraft(activeEmail.messageId);
    }
    
    /**
     * @param activeEmail The message to get unsaved draft information for.
     * @return The draft or null if no draft exists.
     */
    public synchronized UnsavedDraft getUnsavedDraft(EmailMessageData activeEmail)
    {
        return this.messageCache.getUnsavedDraft(activeEmail.messageId);
    } 

    public synchronized void messageRemoved(EmailMessageData activeEmail) throws MessagingException
    {
        log.callBegin();
        this.closeAssignmentsFolder(activeEmail);
        this.messageCache.removeMessage(activeEmail.messageId);
        log.callEnd();
    }
    
    // Private helpers.

    /**
     * Gets a RE subject line based on activeEmail. The string found in the 
     * properties file will be prepended if it does not already appear in the 
     * subject.
     * 
     * @param activeEmail The source email of the reply.
     * @return The subject line for a reply of activeEmail.
     */
    private String getReSubject(EmailMessageData activeEmail)
    {
        String result = activeEmail.subject;
        String prefix = EEMAppStringHelper.getInstance().getString("ResponseHeader", "RE:");
        if (!result.toLowerCase().startsWith(prefix.toLowerCase()))
        {
            result = prefix + " " + result;
        }
        return result;
    }
    
    /**
     * Gets a FWD subject line based on activeEmail. The string found in the 
     * properties file will be prepended if it does not already appear in the 
     * subject.
     * 
     * @param activeEmail The source email of the reply.
     * @return The subject line for a forward of activeEmail.
     */
    private String getFwdSubject(EmailMessageData activeEmail)
    {
        String result = activeEmail.subject;
        String prefix = EEMAppStringHelper.getInstance().getString("ForwardHeader", "FWD:");
        if (!result.toLowerCase().startsWith(prefix.toLowerCase()))
        {
            result = prefix + " " + result;
        }
        return result;
    }
        
    /**
     * Gets the best available Reply-From address. 
     * 
     * First, the respondFrom of the email is checked. If it is non-empty,
     * it is used.
     * 
     * Second, the reply address of the CSQ is used.
     * 
     * If neither of these exist, the recipient address is used as a last
     * resort.
     * 
     * @param activeEmail The active email being worked.
     * @return An address for the new message.
     */
    private String getRespondFrom(EmailMessageData activeEmail)
    {
        String result = activeEmail.respondFrom;
        if (result == null || result.trim().equals(""))
        {
            log.trace("respondFrom is empty, checking csq map.");
            result = getReplyAddress(activeEmail.csqId);
        }
        if (result == null || result.trim().equals(""))
        {
            log.trace("respondFrom is still empty, using recipient.");
            result = activeEmail.recipient;
        }
        log.trace("Respond from: " + result);
        return result;
    }
   
    /**
     * Retrieves the correct BCC address for a given CSQ. If there is no BCC
     * address, null is returned.
     * 
     * @param csqId The CSQ ID to retrieve the BCC address for.
     * @return The BCC address for a given CSQ or null.
     */
    public String getBccEmailAddress(String csqId)
    {
        for(CSQInfo csqInfo: agentInfo.getCSQList())
        {
            if(csqInfo.getCSQID().equals(csqId))
            {
                return csqInfo.getCSQBCCEmail();
            }
        }
        return null;
    }
    
    /**
     * Sets the unique identifier for the draft as the message's subject.
     * 
     * @param message The new message to set the draft ID on.
     * @param uniqueId The unique identifier for associating the draft.
     */
    public void setDraftKey(Message message, String uniqueId) throws MessagingException
    {
        DraftKey key = new DraftKey("D", uniqueId);
        eemutil.setMessageSubject(message, key.toString());
    }
    
    public synchronized void closeAllFolders()
    {
        log.debug("Begin. Closing all folders.");
        this.eemutil.closeAllFolders();
        log.debug("End.");
    }
        
    /** 
     * Downloads inbound attachments to a temporary location on disk.
     * 
     * Only inbound files and attached emails will be downloaded. Files will be
     * saved with the original file name to a temporary folder named after the
     * CSQ and message.
     * 
     * @param activeEmail The email to download attachments from.
     * @return A list of absolute paths of each file that was downloaded.
     */
    public List<String> downloadInboundattachments(final EmailMessageData activeEmail) throws IOException
    {
        String tempPrefix = activeEmail.csqId+"_"+activeEmail.messageId+"_";
        TempFolder tempFolder = TempFolder.createTempFolder(tempPrefix, TEMP_INBOUND_ATTACHMENTS_FOLDERNAME);

        ArrayList<String> inboundAttachmentPaths = new ArrayList<String>();
        
        log.debug("Saving attachments to <%s>.", tempFolder.getFolder().getAbsolutePath());

        try
        {
            ParsedEmailMessage inboundMsg = this.getAssignedMessage(activeEmail);
            int attachmentsCount = inboundMsg.getAttachments().size(); 
            log.debug("Number of attachments are <%d>", attachmentsCount);
            
            for(EmailAttachment a: inboundMsg.getAttachments())
            {
                // Only FILE and EMBED attachments are saved.
                if (a.getType() == EmailAttachment.FILE || a.getType() == EmailAttachment.EMBED)
                {
                    File outputFile = new File(tempFolder.getFolder(), a.getName());
                    a.save(outputFile.getAbsolutePath());
                    log.trace("Inbound attachment path is:<%s>",outputFile.getAbsolutePath());
                    inboundAttachmentPaths.add(outputFile.getAbsolutePath());
                }
            }
        }
        catch(Exception ex)
        {
            log.stack(ex);
        }
        return inboundAttachmentPaths;
    }
    
    /**
     * Gets the non-root general IMAP folder name of the assignments folder for an
     * agent and the given email.
     *
     * All operations directly concerned with assignments should deal exclusively with 
     * sub-folders, passing the returned name to the EEM utility.
     * 
     * @param activeEmail The currently assigned email.
     * @return The sub-folder name for the currently assigned email.
     */
    private String getAssignmentsFolderName(EmailMessageData activeEmail)
    {
        if(agentInfo == null) 
        {
            IllegalStateException e = new IllegalStateException("agentInfo is null");
            log.debug(e.getMessage());
            throw e;
        }
        if(activeEmail == null) throw new IllegalArgumentException("activeEmail is null");
        
        String agentId = agentInfo.getAgentID();
        String msgId = activeEmail.messageId;
        String csqId = activeEmail.csqId;
        
        // Assignments/id/messageId.csqId
        // e.g. Assignments/1234/907877.1
        String folder = ASSIGNMENTS_FOLDER_NAME+"/"+agentId+"/"+msgId+"."+csqId;
        
        return folder;
    }
    
    /**
     * Gets the non-root general IMAP folder name for where a final draft should be moved 
     * prior to finalization.
     * 
     * @param activeEmail An assigned message.
     * @return The sub-folder name for the outgoing draft.
     */
    private String getFinalDraftFolderName(EmailMessageData activeEmail)
    {
        return "Outbox";
    }
    
    /**
     * Looks up the replyFrom address for a CSQ.
     * 
     * @param csqId
     * @return The CSQ's reply address, or null if the CSQ is not found.
     */
    private String getReplyAddress(String csqId)
    {
        for(CSQInfo csqInfo: agentInfo.getCSQList())
        {
            if(csqInfo.getCSQID().equals(csqId))
            {
                return csqInfo.getCSQEmail();
            }
        }
        return null;
    }
    
    /**
     * Sets the content of a reply or forward, appending the header and body of
     * the original assigned email to the given text and HTML. Errors are logged
     * and rethrown.
     */
    private void setIncludedEmailMessageContent(Message message, 
            EmailMessageData activeEmail, String text, String html, List<String> attachments) throws Exception
    {
        log.callBegin();
        try {
            ParsedEmailMessage parsedMessage = getAssignedMessage(activeEmail);
            
            text = this.normalizeNewlines(text);
            
            String htmlText = html;
            
            String plainText = text+"\n----------------------------------\n"+parsedMessage.getHeader()+"\n"+parsedMessage.getTextBody();
            if (htmlText == null)
            {
                htmlText = text.replaceAll("\n", "<br>");
            }
            String htmlHeader = parsedMessage.getHeaderHTML();
            htmlText = "<html>" +
                "<body>"+
                htmlText+
                "<hr>"+
                htmlHeader+
                "<br>"+
                parsedMessage.getHtmlBody()+
                "</body>"+
                "</html>";  
                       
            this.eemutil.setMessageContent(message, plainText, htmlText, attachments);
            
        }
        catch (Exception e)
        {
        	log.stack(e);
        	throw e;
        }
        finally 
        {
            log.callEnd();
        }
    }

    
    /**
     * Sets the BCC of the message from the given addresses combined with the
     * CSQ's configured BCC address, if any.
     * 
     * @param message
     * @param csqId
     * @param bcc 
     */
    private void setBccAddress(Message message,
            String csqId, String bcc) throws Exception
    {
        log.callBegin();
        try {
            String combinedBccAddress = "";
            String autoBccAddress = "";
            
            if(null !=  bcc) 
            {
                combinedBccAddress = bcc.trim();
            } 
            
            // Add the CSQ's BCC address, if one is configured.
            if(null !=  csqId) 
            {
                autoBccAddress = getBccEmailAddress(csqId);
                if (null != autoBccAddress) 
                {
                    autoBccAddress = autoBccAddress.trim();
                    if(autoBccAddress.length() > 0) 
                    {
                        if (combinedBccAddress.length() >0)
                        {
                            combinedBccAddress = combinedBccAddress.concat(",").concat(autoBccAddress);
                        }
                        else
                        {
                            combinedBccAddress = autoBccAddress;
                        }
                    }
                }
            }
    
            if (combinedBccAddress.length() > 0) 
            {
                log.trace("Setting bcc address: <%s>.", combinedBccAddress);
                this.eemutil.setMessageBCC(message, combinedBccAddress);
            }
        }
        finally 
        {
            log.callEnd();
        }
    }

    private void setCcAddress(Message message, String cc) throws Exception
    {
        log.callBegin();
        try {
            String combinedCcAddress = "";
        
            if(null !=  cc) 
            {
                combinedCcAddress = cc.trim();
            } 
    
            if (combinedCcAddress.length() >0) 
            {
                log.trace("Setting cc address: <%s>.", combinedCcAddress);
                this.eemutil.setMessageCC(message, combinedCcAddress);
            }
        }
        finally 
        {
            log.callEnd();
        }
    }
    
    /**
     * Normalizes all line endings to CRLF.
     * 
     * @param message The message to fix newlines in.
     * @return The message with newlines normalized to CRLF (\r\n)
     */
    private String normalizeNewlines(String message)
    {
        final String EOL_PLACEHOLDER = "___EOL___";
        
        if (message == null)
        {
            return message;
        }
        
        String result = message.replaceAll("\r\n", EOL_PLACEHOLDER);
        result = result.replaceAll("\n", EOL_PLACEHOLDER);
        result = result.replaceAll("\r", "");
        result = result.replaceAll(EOL_PLACEHOLDER, "\r\n");
        
        log.dump("Result: <%s>", result);
        
        return result;
    }

    public EmailUtils getEemutil() {
        return eemutil;
    }
}
