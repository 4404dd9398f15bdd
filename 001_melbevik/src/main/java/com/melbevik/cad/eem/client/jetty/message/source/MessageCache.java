package com.melbevik.cad.eem.client.jetty.message.source;

import com.melbevik.emailmanager.ParsedEmailMessage;

import java.util.Collection;

public interface MessageCache
{
    /**
     * returns true if the key is found, otherwise false
     */
    boolean hasMessage(MessageKey key);
    
    /**
     * Returns the email messages associated with the specified key.
     */
    Collection<ParsedEmailMessage> getMessages(MessageKey key);
    
    /**
     * Returns the first email message associated with the specified key.
     */
    ParsedEmailMessage getMessage(MessageKey key);
    
    /**
     * Caches the specified email message associating it with the key
     */
    void addMessage(MessageKey key, ParsedEmailMessage email);
    
    /**
     * Clears the specified email message associated with the key. 
     */
    ParsedEmailMessage removeMessage(MessageKey key);
    
    /**
     * Clears the cache of all pre-fetched objects.
     */
    void clear();	
}
