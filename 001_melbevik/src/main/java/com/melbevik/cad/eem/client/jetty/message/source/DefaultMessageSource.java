/*
 * Resolves email messages and nested attachments by MessageKey through a replaceable MessageCache.
 * Plain message lookups go straight to the cache. Attachment lookups split the key's
 * slash-separated attachment path and walk it from the top-level message down, one segment per
 * recursion level. Along the way every attachment that is itself an email is cached, so later
 * lookups of that path hit the cache. The synchronized public methods share one lock on this
 * source.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.cad.eem.client.util.PathUtil;
import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.ParsedEmailMessage;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.mail.MessagingException;

public class DefaultMessageSource implements MessageSource {
	// <editor-fold defaultstate="collapsed" desc="Constants" >
	/**
	 * The application logger utility
	 */
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(DefaultMessageSource.class);
	// </editor-fold>

    private MessageCache cache = new UnboundedMessageCache();
    
    /**
     * Passed to String.split, which takes a regular expression; a slash is literal there, but a
     * regex metacharacter here would change how paths split.
     */
    public final static String ATTACHMENT_PATH_SEPARATOR = "/";

    @Override
    public synchronized Object getAttachment(MessageKey key) throws MessagingException
    {
        // A cache hit on the full key, attachment path included, skips the walk entirely.
        Object result = cache.getMessage(key);
        
        if (result == null) {
            // get message without attachment path and its attachments
            String[] attachments = key.getAttachments().split(ATTACHMENT_PATH_SEPARATOR);
            
            // Starts at the last segment; e.g. path a/b gives segments [a, b] and index 1, which
            // first needs segment a resolved at index 0, which in turn needs the base message at
            // index -1.
            result = getAttachment(key.stripAttachments(), attachments, attachments.length - 1);
        }
        
        return result;
    }
    
    @Override
    public synchronized MessageCache getCache()
    {
        return this.cache;
    }
    
    @Override
    public synchronized void setCache(MessageCache cache)
    {
        if (cache == null) {
            throw new IllegalArgumentException("Cache must not be null");
        }
        
        this.cache = cache;
    }
    
    @Override
    public synchronized Collection<ParsedEmailMessage> getMessages(MessageKey key) throws MessagingException
    {
        return cache.getMessages(key);
    }
    
    @Override
    public synchronized ParsedEmailMessage getMessage(MessageKey key) throws MessagingException
    {
        return cache.getMessage(key);
    }    
    
    /**
     * Returns the object at segment index of the path: -1 means the base message, otherwise the
     * attachment found in the object at index - 1. The result is a ParsedEmailMessage for email
     * attachments, the EmailAttachment itself for other kinds, or null when the parent is missing,
     * is not an email, or has no attachment with that id.
     */
    public Object getAttachment(MessageKey key, String[] attachments, int index) throws MessagingException
    {
        Object result = null;
        
        if (index == -1) {
            result = getMessage(key);
        } else {
            String path = PathUtil.path(attachments, 0, index + 1);
            // Keeps the base key's folder, uid and first index, so a nested email is cached under
            // the same folder and uid as its parent but with its own path; only the first index of
            // the base key's range is carried over.
            MessageKey thisKey = new MessageKey(key.getFolder(), key.getUid(), key.getIndex(), path);
            result = cache.getMessage(thisKey);
            
            if (result == null) {
                Object prev = getAttachment(key, attachments, index - 1);
                
                if (prev != null && prev instanceof ParsedEmailMessage) {
                    ParsedEmailMessage parent = (ParsedEmailMessage)prev;                    
                    EmailAttachment attach = getAttachment(parent, attachments[index]);

                    // an EMAIL attachment is an attached email message
                    if (attach != null && EmailAttachment.EMAIL == attach.getType()) {
                        log.trace("Found email attachment, adding to cache", new Object[0]);
                        
                        try {
                            result = attach.getParsedEmailMessage();
                        } catch (IOException e) {
                            throw new MessagingException("Unable to parse message", e);
                        }
                        
                        // Only email attachments are cached; other attachments are looked up again
                        // from their parent on each call.
                        cache.addMessage(thisKey, (ParsedEmailMessage)result);
                    } else {
                        result = attach;
                    }
                }
            }
        }
        
        return result;
    }

	/**
	 * Linear scan comparing each attachment's id from EmailMessageDataUtil with cid; the loop
	 * stops at the first match, so with duplicate ids the earliest attachment wins, and no match
	 * returns null.
	 */
	protected EmailAttachment getAttachment(ParsedEmailMessage message, String cid)
    {
        
        log.callBegin();

        try {
            log.trace("Content ID: <%s>.", new Object[]{cid});
            
            Vector<EmailAttachment> attachments = message.getAttachments();
            log.trace("There are <%d> attachments.", new Object[]{attachments.size()});
            
            // loop thru the attachments looking for the content id
            
            EmailAttachment attachment = null;
            
           
            for (int i = 0; attachment == null && i < attachments.size(); i++) {
                // get a handle to the attachment to work with
                EmailAttachment a = attachments.get(i);
                String attachId = EmailMessageDataUtil.getAttachmentId(a);
                log.trace("Comparing: <%s> and <%s>.", new Object[]{cid, attachId});
                
                if (attachId.equals(cid)) {
                    attachment = a;
                }
                
            }
            
            return attachment;

        } finally {
            log.callEnd();
        }
    }
}
