/*
 * Two checks on attachment handling. The first builds a two-part message, parses it and stores it
 * in the MessageServlet cache under a MessageKey. It then takes the attachment link built from
 * that message's content URI and requests it with its query and without, comparing the
 * Content-Disposition headers. The second parses raw MIME whose attachment is marked only by its
 * Content-Disposition header and checks that the parser lists it as an attachment and keeps it out
 * of the text body. Only the first test starts the internal server, and it stops it in finally.
 */
package com.melbevik.cad.eem.client.jetty.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.jetty.InternalServer;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * An attachment of the shown message is served inline, unless its URI asks for a download
 * (disposition=attachment, as the attachment links the client hands the page do).
 */
public class DefaultAttachmentHandlerTest {

    @Test
    public void attachmentIsInlineUnlessTheRequestAsksForADownload() throws Exception {
        // A session with empty properties is enough, since nothing is sent.
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
        mime.setFrom("customer@example.com");
        mime.setSubject("Order");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText("Please see the note.");
        multipart.addBodyPart(body);
        MimeBodyPart file = new MimeBodyPart();
        file.setText("hello", "UTF-8");
        file.setFileName("note.txt");
        multipart.addBodyPart(file);
        mime.setContent(multipart);
        // saveChanges brings the MIME headers in line with the multipart content before the
        // message is parsed.
        mime.saveChanges();
        ParsedEmailMessage message = new ParsedEmailMessage(mime);

        InternalServer server = new InternalServer();
        // Started before any URI is asked for, and stopped in finally so a failed assertion does
        // not leave it running.
        server.start();
        try {
            MessageKey key = new MessageKey("Assignments/agent1", "7", 0);
            // The content URI is asked for by the same key the message is cached under.
            MessageServlet.getInstance().getCache().addMessage(key, message);
            String contentUri = MessageServlet.getInstance().getMessageContentURI(key);
            assertTrue(contentUri, contentUri.startsWith("http://127.0.0.1:"));
            // The attachment link as the client hands it to the page; its href carries a query
            // asking for a download.
            JsonObject link = EmailMessageDataUtil.getInboundAttachments(message, contentUri).get(0);
            String href = link.getString("href");

            HttpURLConnection download = (HttpURLConnection) new URL(href).openConnection();
            assertEquals(200, download.getResponseCode());
            // The download answer names the attachment's file name, and the body is the part's
            // decoded text.
            assertEquals("attachment; filename=\"note.txt\"", download.getHeaderField("Content-Disposition"));
            assertEquals("hello", read(download.getInputStream()));

            // Dropping the href from the ? onward removes the download request, so the same
            // attachment comes back inline.
            HttpURLConnection inline = (HttpURLConnection) new URL(href.substring(0, href.indexOf('?'))).openConnection();
            assertEquals(200, inline.getResponseCode());
            assertEquals("inline; filename=\"note.txt\"", inline.getHeaderField("Content-Disposition"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void attachmentNamedOnlyInItsDispositionIsNotShownAsBody() throws Exception {
        // The second part has the same text/plain type as the body; only its Content-Disposition
        // header marks it as an attachment.
        String raw = "From: customer@example.com\r\nSubject: Order\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
            + "--b\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nPlease see the note.\r\n"
            + "--b\r\nContent-Type: text/plain; charset=UTF-8\r\n"
            + "Content-Disposition: attachment; filename=\"note.txt\"\r\n\r\nhello\r\n--b--\r\n";
        // The raw text is pure ASCII, so US-ASCII bytes carry it unchanged.
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()),
            new ByteArrayInputStream(raw.getBytes("US-ASCII")));
        ParsedEmailMessage message = new ParsedEmailMessage(mime);

        assertEquals(1, message.getAttachments().size());
        assertEquals("note.txt", message.getAttachments().get(0).getName());
        // The attachment's text must not be merged into the text body, even though its type
        // matches the body part's.
        assertFalse(message.getTextBody(), message.getTextBody().contains("hello"));
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
