/*
 * Serves message bodies, message metadata and attachments under /mail/content/ from a single
 * shared servlet instance. doGet turns the request into a MessageRequest, looks its key up in the
 * MessageSource, and passes the result to a handler that MessageHandlerFactory picks from the
 * request's disposition, or to the attachment handler when the lookup yields an attachment.
 * getMessageContentURI and getMessagePrintURI build URLs in the same folder/_id/uid/range layout
 * that MessageRequest parses, so a change to one side must be mirrored in the other. Call
 * setBaseURI before either URI builder, and call setSource before setCache, because setCache
 * configures whichever source is current.
 */
package com.melbevik.cad.eem.client.jetty.message;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.jetty.message.handler.AttachmentRequestHandler;
import com.melbevik.cad.eem.client.jetty.message.handler.MessageHandlerFactory;
import com.melbevik.cad.eem.client.jetty.message.handler.MessageRequestHandler;
import com.melbevik.cad.eem.client.jetty.message.source.DefaultMessageSource;
import com.melbevik.cad.eem.client.jetty.message.source.MessageCache;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.jetty.message.source.MessageSource;
import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.ParsedEmailMessage;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that returns data from Messages.
 *
 */
public class MessageServlet extends HttpServlet {
    /** Logger. */
    private static final SplkLoggerEemUi log;

    /**
     * MessageRequest strips this prefix from the front of the request URI by its length before
     * splitting on "/", and every URI built here starts with it, so both sides rely on this one
     * value.
     */
    public static final String CONTEXT_PATH = "/mail/content/";
    public static final String URL_PATTERN = CONTEXT_PATH + "*";
    /**
     * Created eagerly in the static block, and the constructor is private, so callers such as
     * MessageInfoHandler reach the servlet only through getInstance.
     */
    private final static MessageServlet INSTANCE;

    static {
        log = new SplkLoggerEemUi(MessageServlet.class);
        INSTANCE = new MessageServlet();
    }

    /**
     * setSource replaces this field, and a cache passed to an earlier setCache stays with the old
     * source object.
     */
    private MessageSource source = new DefaultMessageSource();

    private MessageHandlerFactory factory;
    /**
     * Null until setBaseURI is called, and both URI builders dereference it, so calling them
     * earlier throws NullPointerException.
     */
    private URI baseUri;

    private MessageServlet() {
        this.factory = new MessageHandlerFactory();
    }

    /**
     * @return the instance
     */
    public static MessageServlet getInstance() {
        return INSTANCE;
    }

    /**
     * @param baseUri the baseUri to set
     */
    public void setBaseURI(final URI baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Sets this servlet's cache of messages.
     *
     * @param cache The {@link MessageCache} instance
     */
    public void setCache(final MessageCache cache) {
        this.source.setCache(cache);
    }

    /**
     * @return The {@link MessageCache} associated with this Servlet.
     */
    public synchronized MessageCache getCache() {
        return this.source.getCache();
    }

    /**
     * Sets the {@link MessageSource} used to fetch messages.
     *
     * @param source The {@link MessageSource}.
     */
    public void setSource(final MessageSource source) {
        this.source = source;
    }

    /**
     * @return The {@link MessageSource} associated with this Servlet.
     */
    public synchronized MessageSource getSource() {
        return this.source;
    }

    /**
     * Creates a URI to get a message's content.
     *
     * @param key The message key.
     * @return The URI.
     */
    public String getMessageContentURI(final MessageKey key) {
        final String base = this.baseUri.toString();
        final StringBuilder result = new StringBuilder(base);
        if (base.endsWith("/")) {
            result.deleteCharAt(result.length() - 1);
        }

        String uid = key.getUid();
        // A null or blank uid is written as "0" so the uid segment is never empty, and
        // MessageRequest turns "0" back into an empty uid when it parses the URI.
        if ((uid == null) || (uid.trim().isEmpty())) {
            uid = "0";
        }

        // Result shape: base + "/mail/content/" + folder + "/_id/" + uid + "/" + range + "/", for
        // example ".../mail/content/INBOX/_id/42/<range>/". The trailing slash lets
        // MessageInfoHandler append an attachment path directly.
        result.append(CONTEXT_PATH);
        result.append(key.getFolder());
        result.append("/");
        result.append(MessageRequest.TAG_ID);
        result.append("/");
        result.append(uid);
        result.append("/");
        result.append(key.getRange());
        result.append("/");

        return result.toString();
    }

    /**
     * Create a URI to print a message.
     *
     * @param key The message key.
     * @return The URI.
     */
    public String getMessagePrintURI(final MessageKey key) {
        final String base = this.baseUri.toString();
        final StringBuilder result = new StringBuilder(base);
        if (base.endsWith("/")) {
            result.deleteCharAt(result.length() - 1);
        }

        String uid = key.getUid();
        if ((uid == null) || (uid.trim().isEmpty())) {
            uid = "0";
        }

        result.append(CONTEXT_PATH);
        result.append(key.getFolder());
        result.append("/");
        result.append(MessageRequest.TAG_ID);
        result.append("/");
        result.append(uid);
        result.append("/");
        // Writes the range as the index and the index plus one, so index 3 gives "3-4". The
        // disposition=print parameter makes MessageRequest pick Disposition.print, which the
        // factory maps to MessagePrintHandler.
        result.append(key.getIndex()).append("-").append(key.getIndex() + 1);
        result.append("/?disposition=print");

        return result.toString();
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     *     , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(final javax.servlet.http.HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        log.callBegin("Begin. Request URL: <%s>, URI: <%s>.", req.getRequestURL(), req.getRequestURI());
        MessageRequest request = null;
        try {
            try {
                // Only a ParseException from building the MessageRequest becomes a 400 response,
                // with the exception message as the error text.
                request = MessageServlet.getRequestInfo(req);
            } catch (final ParseException e) {
                log.stack(e);
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                return;
            }

            final MessageKey key = request.getKey();
            final RequestContext context = new RequestContext(request, req, resp);

            // Get the Message objects from the store
            Collection<ParsedEmailMessage> messages = null;
            EmailAttachment attachment = null;
            if (request.getAttachmentPath() == null) {
                log.trace("Getting messages.");
                messages = this.source.getMessages(key);
                // With no attachment path the key names whole messages, and a null or empty result
                // is a 404.
                if ((messages == null) || (messages.isEmpty())) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Message " + key + " not found.");
                    return;
                }
                log.trace("Got <%d> messages.", messages.size());
            } else {
                log.trace("Getting attachment.");
                // The source returns an Object. A ParsedEmailMessage, which is an attached
                // message, is wrapped in a one-element list and handled like any message. An
                // EmailAttachment goes to the attachment handler. Anything else, including null,
                // is a 404.
                final Object found = this.source.getAttachment(key);
                log.trace("Got <%s>.", found);
                if (found instanceof ParsedEmailMessage) {
                    messages = Arrays.asList((ParsedEmailMessage)found);
                } else if (found instanceof EmailAttachment) {
                    attachment = (EmailAttachment)found;
                } else {
                    log.debug("Attachment <%s> unknown type.", key.getAttachments());
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Attachment " + key.getAttachments() + " not found.");
                    return;
                }
            }

            // Exactly one of messages or attachment is set at this point, because every other path
            // has already returned with an error.
            if ((messages != null) && (!messages.isEmpty())) {
                // handling messages
                final MessageRequestHandler handler = this.factory.getMessageHandler(context);
                // A single message uses the one-message overload, so MessageInfoHandler, for
                // example, writes one JSON object instead of an array.
                if (messages.size() == 1) {
                    log.trace("Handling single message");
                    handler.handle(context, messages.iterator().next());
                } else {
                    log.trace("Handling multiple messages.");
                    handler.handle(context, messages);
                }
            } else {
                // handling attachment
                final AttachmentRequestHandler handler = this.factory.getAttachmentHandler(context);
                log.trace("Handling attachment");
                handler.handle(context, attachment);
            }

        } catch (final MessagingException e) {
            log.debug("Unable to write message.");
            log.stack(e);
            // An error status can be sent only while the response is still uncommitted. Once a
            // handler has flushed output, the failure is only logged. IOException is not caught
            // here and reaches the container.
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to write message.");
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Converts the servlet request into a more fuzzy request for a Message.
     *
     * @param req The servlet request.
     * @return The MessageRequest.
     * @throws java.text.ParseException If the request URI cannot be parsed.
     */
    private static MessageRequest getRequestInfo(final HttpServletRequest req) throws ParseException {

        return new MessageRequest(MessageServlet.CONTEXT_PATH, req);
    }

}
