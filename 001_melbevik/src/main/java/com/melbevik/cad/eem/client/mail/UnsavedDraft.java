/*
 * Holds the body, HTML flag, CC, BCC and attachment names for a draft not yet saved; fields left
 * unset stay null and html stays false.
 */
package com.melbevik.cad.eem.client.mail;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple class containing the data needed to construct a new draft message.
 */
public class UnsavedDraft {
    
    private boolean html;
    
    private String cc;
    
    private String bcc;
    
    private String text = null;
    
    private List<String> attachments = new LinkedList<>();
    
    public UnsavedDraft(){        
    }
    
    public UnsavedDraft(String text, List<String> attachments){
        this();
        this.text = text;
        // The list is copied so later changes by the caller don't reach the draft; a null list
        // leaves it empty.
        if (attachments != null)
            this.attachments = new LinkedList<>(attachments);
    }
    
    public UnsavedDraft(String text, boolean html, String cc, String bcc, List<String> attachments){
        this(text, attachments);
        this.html = html;
        this.cc = cc;
        this.bcc = bcc;
    }
    
    public String getText(){
        return text;
    }
    
    public boolean isHtml(){
        return html;
    }
    
    public String getCC(){
        return cc;
    }
    
    public String getBCC(){
        return bcc;
    }
    
    public List<String> getAttachments(){
        // Returns a copy, so callers cannot change the stored list.
        return new LinkedList<>(attachments);
    }
}
