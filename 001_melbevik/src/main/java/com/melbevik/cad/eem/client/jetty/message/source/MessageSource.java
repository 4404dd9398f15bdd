/*
 * Looks up messages and attachments by MessageKey over a swappable MessageCache; getAttachment
 * returns Object because DefaultMessageSource yields either a ParsedEmailMessage or an
 * EmailAttachment.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

import com.melbevik.emailmanager.ParsedEmailMessage;

import java.util.Collection;

import javax.mail.MessagingException;

public interface MessageSource {
    
    public MessageCache getCache();
    public void setCache(MessageCache cache);
    
    public Collection<ParsedEmailMessage> getMessages(MessageKey key) throws MessagingException;
    
    public ParsedEmailMessage getMessage(MessageKey key) throws MessagingException;
    
    public Object getAttachment(MessageKey key) throws MessagingException;
    
}
