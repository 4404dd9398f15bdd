package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageCache;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.jetty.message.source.Range;
import com.melbevik.cad.eem.client.jetty.message.source.UnboundedMessageCache;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.csq.DraftKey;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.sun.mail.imap.IMAPFolder;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/**
 * Locates a message and its draft in the mail store and places them in the message servlet cache
 * for display.
 */
public class MessageFinder {
    private static final SplkLoggerEEM log = new SplkLoggerEEM(MessageFinder.class);

    /**
     * These are folder prefixes: agentId is appended to the Assignments one and csqId to the
     * deleted and queued ones. SENT_EMAIL_FOLDER is used as is.
     */
    public static final String ASSIGNED_EMAIL_FOLDER = "Assignments/";
    public static final String DELETED_EMAIL_FOLDER = "Pending Delete/CSQs/";
    public static final String SENT_EMAIL_FOLDER = "Handled";
    public static final String QUEUED_EMAIL_FOLDER = "INBOX/";
    
    
    public MessageFinder(){
    }
    
    /**
     * Search for the uniqueID in all subfolders located within the agent root folder.
     * Throw an exception if the uniqueID is not found
     * 
     * @param agentId - The ID of the agent whose root folder is contained in Assignments
     * @param uniqueId - The unique ID of the email
     * @param subject - The subject of the email
     * @return key for accessing all relevant messages having same uniqueId
     * @throws Exception if the message is not found or the mail store cannot be read
     */
    public MessageKey findAssignedMessage(String agentId, String uniqueId, String subject) throws Exception {
        log.callBegin("Begin. AgentId<%s> UniqueId<%s> Subject<%s>.", agentId, uniqueId, subject);
        MessageKey key = null;
    
        EmailUtils utils = MailClient.getInstance().getEemutil();
        try{
            StringBuilder folder = new StringBuilder(ASSIGNED_EMAIL_FOLDER).append(agentId);
            for(String subfolder : utils.listFolders(folder.toString())) {
                log.trace("Searching message in folder <%s>", subfolder);
                try{
                    // Each attempt closes every open folder first, even if it then fails in this
                    // subfolder.
                    key = populateCache(subfolder, uniqueId, subject, "", false);
                } catch (Exception errorPopulatingCache) {
                    log.stack(errorPopulatingCache);
                }
                if(null != key) {
                    log.trace("Message found returning key for displaying message");
                    break;
                }
                log.trace("Continuing with next folder");
            }

            if(null == key) {
                log.trace("Message not found for agent <%s>, for unique id <%s>, subject <%s>", agentId, uniqueId, subject);
                throw new SplkObjectNotFoundException("Failed to find message with uniqueId: " + uniqueId);
            }
            return key;
        }finally{
            log.callEnd();
        }
    }
    
    /**
     * Search in folder Pending Delete/CSQs/<csqId> for given unique ID.
     * Throw an exception if the unique ID is not found
     * 
     * @param uniqueId - The unique ID of the email
     * @param csqId - The ID of the CSQ folder
     * @param subject - The subject of the email
     * @return key for accessing all relevant messages having same uniqueId
     * @throws Exception if the message is not found or the mail store cannot be read
     */
    public MessageKey findDeletedMessage(String uniqueId, String csqId, String subject, String sender) throws Exception {
        log.callBegin("Begin. UniqueId<%s> CSQID<%s> Subject<%s> Sender<%s>.", uniqueId, csqId, subject, sender);
        MessageKey key = null;
        try {
            key = populateCache(DELETED_EMAIL_FOLDER + csqId, uniqueId, subject, sender, true);
        } finally {
            log.callEnd();
        }
        return key;
    }
    
    /**
     * Search the sent folder for given unique ID.
     * Throw an exception if the unique ID is not found
     * 
     * @param uniqueId - The unique ID of the email
     * @param subject - The subject of the email
     * @param sender - The email address of the sender
     * @return key for accessing all relevant messages having same uniqueId
     * @throws Exception if the message is not found or the mail store cannot be read
     */
    public MessageKey findSentMessage(String uniqueId, String subject, String sender) throws Exception {
        log.callBegin("Begin. UniqueId<%s> Subject<%s> Sender<%s>.", uniqueId, subject, sender);
        MessageKey key = null;
        try {
            key = populateCache(SENT_EMAIL_FOLDER, uniqueId, subject, sender, true);
        } finally {
            log.callEnd();
        }
        return key;
    }
    
    /**
     * Search in folder INBOX/<csqId> for given unique ID.
     * Throw an exception if the unique ID is not found
     * 
     * @param uniqueId - The unique ID of the email
     * @param csqId - The ID of the CSQ folder
     * @param subject - The subject of the email
     * @return key for accessing all relevant messages having same uniqueId
     * @throws Exception if the message is not found or the mail store cannot be read
     */
    public MessageKey findQueuedMessage(String uniqueId, String csqId, String subject, String sender) throws Exception {
        log.callBegin("Begin. UniqueId<%s> CSQID<%s> Subject<%s> Sender<%s>.", uniqueId, csqId, subject, sender);
        MessageKey key = null;
        try {
            key = populateCache(QUEUED_EMAIL_FOLDER + csqId, uniqueId, subject, sender, true);
        } finally {
            log.callEnd();
        }
        return key;
    }
    
    /**
     * Returns a key at index 0 for the message, or a key for Range(0, 1) when a draft is cached at
     * index 1 as well.
     */
    private MessageKey populateCache(String folder, String uniqueId, String subject, String sender, boolean draftHasUidSubject) throws Exception {
        log.callBegin("Begin. Folder<%s> UniqueId<%s> Subject<%s> Sender<%s> DraftHasUidSubject<%b>.",folder, uniqueId, subject, sender, draftHasUidSubject);
        MessageKey resultKey = null;
        try {
            EmailUtils utils = MailClient.getInstance().getEemutil();
            MessageCache oldCache = MessageServlet.getInstance().getCache();
            MessageCache newCache = new UnboundedMessageCache();

            // close all previously opened folders before searching
            log.trace("Clearing the cache and previoiusly opened IMAP folders.");
            // Every open folder is closed before the target folder is fetched.
            utils.closeAllFolders();
            log.trace("Finished cleanup. Start finding new messages.");
            
            IMAPFolder imapFolder = utils.getFolder(folder);
            
            // first get base message
            ParsedEmailMessage message = fetchMessage(imapFolder, uniqueId, subject, sender);
            
            // Closes the target folder and throws before setCache, so the servlet keeps its old
            // cache when the message is not found.
            if(null == message) {
                utils.closeFolder(folder);
                throw new SplkObjectNotFoundException("Failed to find message with uniqueId: " + uniqueId);
            }
            resultKey = new MessageKey(folder, uniqueId, 0);
            newCache.addMessage(resultKey, message);
            log.trace("Added base message to cache with key <%s>.", resultKey);
            
            // then draft
            ParsedEmailMessage draft = null;
            // Failing to read the draft never stops the message from being shown.
            try {
                draft = fetchDraft(imapFolder, uniqueId, draftHasUidSubject);
            } catch (Exception msgExp) {
                log.debug("Message fetched, unable to fetch draft, continue to display only message");
                log.stack(msgExp);
            }
    
            if(null != draft) {
                MessageKey dKey = new MessageKey(folder, uniqueId, 1);
                newCache.addMessage(dKey, draft);
                log.trace("Added draft message to cache with key <%s>.", dKey);
                resultKey = new MessageKey(folder, uniqueId, new Range(0, 1));
            }
            
            // The new cache is installed before the old one is cleared.
            MessageServlet.getInstance().setCache(newCache);
            oldCache.clear();
            oldCache = null;
        }finally{
            log.callEnd();
        }
        return resultKey;
    }

    
    
    
    /**
     * The IMAP search only narrows the candidates by subject and sender. The match is exact on the
     * decimal string of getMessageHashCode, and the first match wins.
     */
    private ParsedEmailMessage fetchMessage(IMAPFolder folder, String uniqueId, String subject, String sender) throws MessagingException, IOException {
        log.callBegin("Begin. Folder<%s> UniqueId<%s> Subject<%s> Sender<%s>.", folder, uniqueId, subject, sender);
        try{
            EmailUtils utils = MailClient.getInstance().getEemutil();

            Message[] messages = folder.search(generateMessageSearchTerm(subject, sender));
            if(messages.length > 0) {
                // Fetches the CSQ_PROFILE attributes for all candidates in bulk before hashing
                // each one. The fetch is skipped for an empty result.
                folder.fetch(messages, FetchProfiles.CSQ_PROFILE);
            }
            log.trace("Got <%d> messages.", messages.length);
            for(Message m : messages) {
                String uid = String.valueOf(utils.getMessageHashCode(m));
                log.trace("Unique ID: <%s>.", uid);
                if(uniqueId.equals(uid)) {
                    log.trace("Returning found message.");
                    return new ParsedEmailMessage(m, folder);
                }
            }
            log.debug("No message found matching Unique ID <%s>. Returning null.", uniqueId);
            return null;
        }finally{
            log.callEnd();
        }
    }
    
    /**
     * Looks for an undeleted, DRAFT-flagged message. With draftHasUidSubject, its subject must
     * also contain the DraftKey text for uniqueId. When several messages match, the first is used.
     */
    private ParsedEmailMessage fetchDraft(IMAPFolder folder, String uniqueId, boolean draftHasUidSubject) throws MessagingException, IOException {
        log.callBegin("Begin. Folder<%s> UniqueId<%s> DraftHasUidSubject<%b>.", folder, uniqueId, draftHasUidSubject);
        try{
            SearchTerm searchTerm;

            if (draftHasUidSubject)
                searchTerm = specificDraftTerm(uniqueId);
            else
                searchTerm = specificDraftTerm("");

            Message[] messages = folder.search(searchTerm);

            if (messages.length > 0)
                folder.fetch(messages, FetchProfiles.CSQ_PROFILE);
            log.trace("Got <%d> messages.", messages.length);
            if(messages.length < 1) {
                log.trace("No draft found.");
                return null;
            }
            return new ParsedEmailMessage(messages[0], folder);
        }finally{
            log.callEnd();
        }
    }
    
    /**
     * A null value is treated as empty, and an empty value adds no term. A sender that fails to
     * parse is logged and dropped, so the search then narrows by subject only. Only the bare
     * address part of the sender is matched against FROM.
     */
    private static SearchTerm generateMessageSearchTerm(String subject, String sender) {
        log.callBegin("Begin. Subject<%s> Sender<%s>.", subject, sender);
        try{
            if (null == subject)
                subject = "";
            if (null == sender)
                sender = "";
    
            List<SearchTerm> terms = new LinkedList<>();
            if(!subject.isEmpty()) {
                terms.add(new SubjectTerm(subject));
            } else {
                log.debug("No subject term added to search term");
            }
            if(!sender.isEmpty()) {
                try {
                    InternetAddress addr = new InternetAddress(sender);
                    
                    if (addr != null && addr.getAddress() != null && !addr.getAddress().isEmpty()) {
                        log.call("getAddress retrieves <%s>", addr.getAddress());
                        terms.add(new HeaderTerm("FROM", addr.getAddress()));
                    } else  {
                        log.debug("No sender term added to search term");
                    }
                } catch(AddressException e) {
                    log.stack("Bad email address", e);
                }
            }
                
            SearchTerm[] termsArray = new SearchTerm[terms.size()];
            return new AndTerm(terms.toArray(termsArray));
        }finally{
            log.callEnd();
        }
    }
    
    private static SearchTerm specificDraftTerm(String uniqueId){
        log.callBegin("Begin. UniqueId<%s>.", uniqueId);
        try{
            List<SearchTerm> terms = new LinkedList<>();
    
            // Excludes messages flagged for deletion and requires the DRAFT flag.
            terms.add(new FlagTerm(new Flags(Flags.Flag.DELETED), false));
            terms.add(new FlagTerm(new Flags(Flags.Flag.DRAFT), true));
    
            // An empty uniqueId adds no subject term, so any undeleted draft matches.
            if (!uniqueId.isEmpty()) {
                DraftKey key = new DraftKey("D", uniqueId);
                terms.add(new SubjectTerm(key.toString()));
            }
    
            SearchTerm[] termsArray = new SearchTerm[terms.size()];
            return new AndTerm(terms.toArray(termsArray));
        }finally{
            log.callEnd();
        }
    }
}
