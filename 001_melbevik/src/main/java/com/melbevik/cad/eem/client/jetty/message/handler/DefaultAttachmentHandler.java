/*
 * Streams one EmailAttachment to the HTTP response. It sets the attachment's content type, a
 * sandbox Content-Security-Policy and a Content-Disposition header carrying the attachment's name.
 */
package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.jetty.message.MessageRequest;
import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.emailmanager.EmailAttachment;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * Default handler for individual attachments on messages. This will set the content type and
 * write out the contents of that attachment.
 */
public class DefaultAttachmentHandler implements AttachmentRequestHandler {

    private final static SplkLoggerEemUi log;

    static {
        log = new SplkLoggerEemUi(DefaultAttachmentHandler.class);
    }

    /** {@inheritDoc} */
    @Override
    public void handle(final RequestContext context, final EmailAttachment attachment) throws IOException, MessagingException {
        log.callBegin();
        try {
            // Only the inline disposition is sent as inline. The info, print and attachment
            // dispositions all produce "attachment", which asks the browser to download the file
            // instead of showing it.
            final String disposition = (MessageRequest.Disposition.inline.equals(context.getMessageRequest().getDisposition()) ? "inline" : "attachment");
            context.getResponse().setContentType(attachment.getContentType());
            // The sandbox directive makes browsers treat attachment content that is shown in the
            // page as sandboxed, which limits scripts and same-origin access.
            context.getResponse().setHeader("Content-Security-Policy", "sandbox");
            context.getResponse().setHeader(
                    "Content-Disposition", disposition + "; filename=\"" + attachment.getName() + "\"");
            try {
                attachment.save(context.getResponse().getOutputStream());
            } catch (final IOException e) {
                log.debug("Error saving attachment");
                log.stack(e);
                // Rethrown after logging, so the failure passes up through MessageServlet.doGet,
                // which does not catch IOException.
                throw e;
            }
        } finally {
            log.callEnd();
        }
    }

}
