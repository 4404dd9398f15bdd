package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.jetty.message.MessageRequest;
import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.ParsedEmailMessageReceivedComparator;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Default handler for html and text contents of E-mail.
 */
public class MessageContentsHandler implements MessageRequestHandler {

    private final static SplkLoggerEemUi log;

    static {
        log = new SplkLoggerEemUi(MessageContentsHandler.class);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.melbevik.cad.eem.client.jetty.message.handler.MessageRequestHandler#handle(com.melbevik.cad.eem.client.jetty.message.RequestContext, com.melbevik.emailmanager.ParsedEmailMessage)
     */
    @Override
    public void handle(final RequestContext context, final ParsedEmailMessage message) throws IOException {
        log.callBegin();
        PrintWriter out = null;
        try {
            if (MessageRequest.Disposition.attachment.equals(context.getMessageRequest().getDisposition())) {
            }

            final OutputStreamWriter outputWriter = new OutputStreamWriter(context.getResponse().getOutputStream(), "UTF-8");
            out = new PrintWriter(outputWriter);
            context.getResponse().setHeader("Content-Type", "text/html; charset=UTF-8");
            message.writeHtmlBody(out);
        } catch (final Exception e) {
            log.stack(e);
            // Not flushed, so the response stays uncommitted and the server sends an error status.
            out = null;
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            log.callEnd();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.melbevik.cad.eem.client.jetty.message.handler.MessageRequestHandler#handle(com.melbevik.cad.eem.client.jetty.message.RequestContext, java.util.Collection)
     */
    @Override
    public void handle(final RequestContext context, final Collection<ParsedEmailMessage> messages) throws IOException {
        log.callBegin();
        if (messages.isEmpty()) {
            context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        PrintWriter writer = null;
        try {
            // Sort the messages
            final List<ParsedEmailMessage> messageList = new ArrayList<>(messages);
            Collections.sort(messageList, new ParsedEmailMessageReceivedComparator());

            // Create the output writer
            final OutputStreamWriter outputWriter = new OutputStreamWriter(context.getResponse().getOutputStream(), "UTF-8");
            writer = new PrintWriter(outputWriter);
            context.getResponse().setHeader("Content-Type", "text/html; charset=UTF-8");

            // Write the html head
            writer.write(getPageHeader());

            // Write the messages
            boolean firstEmail = true;
            for (final ParsedEmailMessage message : messageList) {
                if (!firstEmail) {
                    writer.write(getResponseBreak());
                } else {
                    firstEmail = false;
                }

                if (message.typeIsHTML()) {
                    message.writeHtmlBody(writer);
                } else {
                    writer.write(escapeHtml(message.getTextBody()));
                }
            }

            // Write the footer
            writer.write(getPageFooter());
        } catch (final Exception e) {
            log.stack(e);
            // Not flushed, so the response stays uncommitted and the server sends an error status.
            writer = null;
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
            log.callEnd();
        }
    }

    /**
     * Encodes plain text so that it is shown as text within an html page.
     *
     * @param text The plain text.
     * @return The encoded text.
     */
    private static String escapeHtml(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return The contents of the html head section.
     */
    private String getPageHeader() {
        return "<html>\n"
                + "<head></head>\n"
                + "<body>\n";
    }

    /**
     * @return THe contents of the html footer.
     */
    private String getPageFooter() {
        return "\n\n"
                + "</body>\n"
                + "</html>";
    }

    /**
     * @return the html for a break between messages.
     */
    private String getResponseBreak() {
        StringBuilder sb = new StringBuilder("<br/><br/><br/><hr><h2>");
        sb.append(EEMAppStringHelper.getInstance().getString("Response", "Response"));
        sb.append("</h2>");
        return sb.toString();
    }

}
