/*
 * Describes messages as JSON. EmailMessageDataUtil converts each message along with a content URI
 * from the MessageServlet singleton: one message becomes one object, and several become an array.
 * writeJson then sends the result straight to the response, or through a MessageTransport chosen
 * by the request's transport parameter. A MessagingException from the conversion is rethrown as
 * IOException, the only checked exception these handle methods declare.
 */
package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.jetty.message.MessageRequest;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.cad.eem.client.jetty.xdomain.MessageTransport;
import com.melbevik.cad.eem.client.jetty.xdomain.MessageTransportFactory;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;

import javax.mail.MessagingException;

/**
 * This object will print out data about a given E-mail message in JSON form.
 */
public class MessageInfoHandler implements MessageRequestHandler {

    /** Logger. */
    private final static SplkLoggerEemUi log;

    /** Static initializer. */
    static {
        log = new SplkLoggerEemUi(MessageInfoHandler.class);
    }

    /** {@inheritDoc} */
    @Override
    public void handle(final RequestContext context, final ParsedEmailMessage message) throws IOException {
        log.callBegin("Begin. handleSingleMessage.");
        try {
            final MessageRequest request = context.getMessageRequest();
            // Depends on the servlet singleton, so its base URI must already be set. With
            // attachment path "part/2", ".../_id/42/<range>/" becomes
            // ".../_id/42/<range>/part/2/", which points the content link at the attachment
            // instead of the whole message.
            String contentURI = MessageServlet.getInstance().getMessageContentURI(request.getKey());
            if (request.getAttachmentPath() != null) {
                contentURI += request.getAttachmentPath() + "/";
            }

            log.debug("ContentURI: <%s>.", contentURI);

            final JsonObject data = EmailMessageDataUtil.convertToJson(message, contentURI);
            writeJson(context, data);
        } catch (final MessagingException e) {
            log.debug("Unable to write message.");
            log.stack(e);
            throw new IOException("Unable to write message.", e);
        } finally {
            log.callEnd();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void handle(final RequestContext context, final Collection<ParsedEmailMessage> messages) throws IOException {
        log.callBegin("Begin. handleMultipleMessages.");
        try {
            final MessageRequest request = context.getMessageRequest();
            // Every message in the collection gets the same content URI, built from the request
            // key and not from the individual message.
            String contentURI = MessageServlet.getInstance().getMessageContentURI(request.getKey());
            if (request.getAttachmentPath() != null) {
                contentURI += request.getAttachmentPath() + "/";
            }
            log.debug("ContentURI: <%s>.", contentURI);
            final JsonArray<JsonObject> data = new JsonArray<>();
            for (final ParsedEmailMessage message : messages) {
                data.add(EmailMessageDataUtil.convertToJson(message, contentURI));
            }
            writeJson(context, data);
        }  catch (final MessagingException e) {
            log.debug("Unable to write message.");
            log.stack(e);
            throw new IOException("Unable to write message.", e);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Writes the given JSON value to the response, through the requested transport if there is one.
     *
     * @param context The request context.
     * @param json The JSON value to write.
     * @throws IOException if the response cannot be written.
     */
    public static final void writeJson(final RequestContext context, final Object json) throws IOException {
        PrintWriter out = null;
        try {
            // When the factory returns null, the JSON is written directly to the response as UTF-8
            // with an application/json content type.
            final MessageTransport transport = MessageTransportFactory.getTransport(context.getMessageRequest().getTransport());
            Writer writer = null;
            if (transport != null) {
                // The transport supplies the writer and completes the response in finalizeResponse
                // after the JSON is written, so this method neither flushes nor closes that
                // writer.
                writer = transport.prepareResponse(context.getRequest(), context.getResponse());
            } else {
                final OutputStreamWriter outputWriter =
                        new OutputStreamWriter(context.getResponse().getOutputStream(), "UTF-8");
                // out is set only on this path, so the finally block flushes and closes only the
                // writer created here.
                writer = out = new PrintWriter(outputWriter);
                // Setting the header after creating the writer still works, because nothing has
                // been written to the response yet.
                context.getResponse().setHeader("Content-Type", "application/json; charset=UTF-8");
            }
            JsonUtil.writeJson(json, writer);
            if (transport != null) {
                transport.finalizeResponse(context.getResponse(), writer);
            }
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            log.callEnd();
        }
    }

}
