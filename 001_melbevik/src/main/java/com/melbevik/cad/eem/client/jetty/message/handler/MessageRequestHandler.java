package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.emailmanager.ParsedEmailMessage;

import java.io.IOException;
import java.util.Collection;

public interface MessageRequestHandler {

    /**
     * Performs the handler's action on one email message.
     * 
     * @param context the request context the document is written to
     * @param message the parsed email message object
     * 
     */
    public void handle(RequestContext context, ParsedEmailMessage message) throws IOException;
    
    /**
     * Performs the handler's action on one or more email message.
     * 
     * @param context the request context the document is written to
     * @param messages the parsed email message objects
     */
    public void handle(RequestContext context, Collection<ParsedEmailMessage> messages) throws IOException;
    
}
