/*
 * Keeps parsed messages indefinitely in a two-level map. The outer TreeMap is ordered by
 * MessageKey.compareTo, which ignores the range, so all indexes of one folder, uid and path share
 * one entry. The inner map holds messages by index. Entries leave only through removeMessage or
 * clear.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

import com.melbevik.emailmanager.ParsedEmailMessage;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UnboundedMessageCache implements MessageCache
{
    public Map<MessageKey, Map<Integer, ParsedEmailMessage>> cache = new TreeMap<MessageKey, Map<Integer,ParsedEmailMessage>>();
    
    public UnboundedMessageCache()
    {

    }

    @Override
    public synchronized void addMessage(MessageKey key, ParsedEmailMessage message)
    {
        Map<Integer, ParsedEmailMessage> messages = this.cache.get(key);
        
        if (messages == null) {
            messages = new TreeMap<Integer, ParsedEmailMessage>();
            this.cache.put(key, messages);
        }
        
        // Stores under the key's first index only; a key with range 2-5 files the message at 2.
        messages.put(key.getIndex(), message);
    }

    @Override
    public synchronized void clear()
    {
        this.cache.clear();
    }
    
    @Override
    public synchronized Collection<ParsedEmailMessage> getMessages(MessageKey key)
    {
        List<ParsedEmailMessage>    result = new LinkedList<ParsedEmailMessage>();
        Map<Integer, ParsedEmailMessage> messages = this.cache.get(key);
        
        if (messages != null) {
            // Walks the key's range in ascending order and skips missing indexes; e.g. with 0 and
            // 2 cached, range 0-3 returns the messages at 0 and 2.
            for (Integer idx : key.getRange()) {
                ParsedEmailMessage em = messages.get(idx);
                
                if (em != null) {
                    result.add(em);
                }
            }
        }
        
        return result;
    }

    @Override
    public ParsedEmailMessage getMessage(MessageKey key) {
        // Returns the message at the lowest cached index in the range, which need not be the key's
        // first index.
        Collection<ParsedEmailMessage> result = this.getMessages(key);
        
        if (!result.isEmpty())
            return result.iterator().next();
        
        return null;
    }

    @Override
    public synchronized boolean hasMessage(MessageKey key)
    {
        Map<Integer, ParsedEmailMessage> messages = this.cache.get(key);
        
        if (messages != null) {
            return messages.containsKey(key.getIndex());
        } else {
            return false;
        }
    }
    
    @Override
    public synchronized ParsedEmailMessage removeMessage(MessageKey key) {
        ParsedEmailMessage  result = null;
        Map<Integer, ParsedEmailMessage> messages = cache.get(key);
        
        if (messages != null) {
            result = messages.remove(key.getIndex());
            
            // Drops the emptied inner map so no key remains without messages.
            if (messages.isEmpty())
                cache.remove(key);
        }
        
        return result;
    }
}
