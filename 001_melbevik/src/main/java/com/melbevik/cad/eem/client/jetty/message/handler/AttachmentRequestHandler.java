package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.emailmanager.EmailAttachment;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * Interface for classes that will handle returning a single attachment.
 */
public interface AttachmentRequestHandler {

    /**
     * Processes the supplied attachment.
     *
     * @param context contains the processing instructions as well as the objects to be modified.
     * @param attachment the attachment to process.
     * @throws java.io.IOException if there is a problem with the request.
     * @throws javax.mail.MessagingException if there is a problem processing the messages.
     */
    void handle(RequestContext context, EmailAttachment attachment)  throws IOException, MessagingException;

}
