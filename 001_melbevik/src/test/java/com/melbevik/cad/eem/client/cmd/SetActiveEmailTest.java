/*
 * Files a multipart mail with an HTML body and a spreadsheet attachment, makes it active through
 * the desktop, and reads the JSON the page receives. It then requests each URI from that JSON from
 * the internal server over HTTP, checking the status and the content that comes back. The get
 * helper asserts the status and reads the body only on 200; read drains a stream and closes it. A
 * new fixture is built before the test and closed after it.
 */
package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.event.SetActiveEmailEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The desktop makes an assigned mail active: the page gets it with its content and print URIs,
 * and the internal server answers those URIs (content, info as JSON, JSONP and window name, print
 * page, attachment bytes; 400 for a bad range, 404 for a message not shown).
 */
public class SetActiveEmailTest {

    /**
     * Attachment bytes compared exactly against the download; they include bytes that are not
     * valid text, so the bytes have to come back unchanged.
     */
    private static final byte[] SHEET = {0, 1, 2, (byte) 0xff, 'x', 'l', 's'};

    private MailboxFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new MailboxFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void activeEmailIsShownThroughTheInternalServer() throws Exception {
        MimeMessage mail = new MimeMessage(fixture.session());
        mail.setFrom(new InternetAddress("customer@example.com"));
        mail.setRecipients(MimeMessage.RecipientType.TO, "sales@example.com");
        mail.setSubject("Order 42");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setContent("<html><body><p>Where is <b>my order</b>?</p></body></html>", "text/html; charset=UTF-8");
        multipart.addBodyPart(body);
        MimeBodyPart sheet = new MimeBodyPart();
        sheet.setDataHandler(new DataHandler(new ByteArrayDataSource(SHEET, "application/vnd.ms-excel")));
        sheet.setFileName("order.xls");
        multipart.addBodyPart(sheet);
        mail.setContent(multipart);
        EmailMessageData assigned = fixture.assign(mail);

        fixture.desktop.send(new SetActiveEmailEvent(assigned));

        JsWindow.Call call = fixture.window.await("onSetActiveEmail", MailboxFixture.WAIT);
        assertNotNull("onSetActiveEmail", call);
        JsonObject active = JsonUtil.parseJsonObject(call.json(0));
        assertEquals("Order 42", active.getString("subject"));
        assertEquals(assigned.folder, active.getString("folder"));
        String content = active.getString("contentURI");
        String print = active.getString("printURI");
        // Content is served by the internal server on the loopback address.
        assertTrue(content, content.startsWith("http://127.0.0.1:"));

        String html = get(content, 200);
        assertTrue(html, html.contains("Where is <b>my order</b>?"));

        // The same content URI with disposition=info answers with the mail's headers as JSON
        // instead of its body.
        JsonObject info = JsonUtil.parseJsonObject(get(content + "?disposition=info", 200));
        assertEquals("Order 42", info.getString("subject"));
        assertEquals("customer@example.com", info.getString("sender"));
        // JSONP wraps that JSON in a call to the named callback, cb({...}); the windowName
        // transport assigns it to window.name as a quoted string.
        String jsonp = get(content + "?disposition=info&transport=JSONP&jsonp=cb", 200);
        assertTrue(jsonp, jsonp.startsWith("cb({") && jsonp.trim().endsWith("});"));
        String windowName = get(content + "?disposition=info&transport=dojox.io.windowName", 200);
        assertTrue(windowName, windowName.contains("window.name='{") && windowName.contains("Order 42"));

        // The print page carries the subject and the HTML body, plus the printPage() call.
        String printPage = get(print, 200);
        assertTrue(printPage, printPage.contains("printPage()") && printPage.contains("Order 42")
            && printPage.contains("Where is <b>my order</b>?"));

        List<JsonObject> attachments = active.getArray("attachments");
        assertEquals(1, attachments.size());
        assertEquals("order.xls", attachments.get(0).getString("name"));
        // Opened directly instead of through get, because the body is binary and is compared byte
        // for byte.
        HttpURLConnection download = (HttpURLConnection) new URL(attachments.get(0).getString("href")).openConnection();
        assertEquals(200, download.getResponseCode());
        assertArrayEquals(SHEET, read(download.getInputStream()));

        // Replaces the last two characters with x/, so a URI ending in one character and a slash
        // gets x in that character's place, which the server answers with 400.
        String range = content.substring(0, content.length() - 2) + "x/";
        get(range, 400);
        // Putting a 1 before the id names a message that is not being shown, for example id 7
        // becomes 17, which the server answers with 404.
        String unknown = content.replace("/_id/" + assigned.uniqueId + "/", "/_id/1" + assigned.uniqueId + "/");
        get(unknown, 404);
    }

    /**
     * Asserts the status, with the URI as the failure message, and reads the body as UTF-8 only on
     * 200; any other status returns null without reading.
     */
    private static String get(String uri, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(uri, status, connection.getResponseCode());
        return status == 200 ? new String(read(connection.getInputStream()), "UTF-8") : null;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1 at end of stream, writing only the n bytes filled on each
        // pass.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // Closes the stream itself, so callers do not.
        in.close();
        return out.toByteArray();
    }
}
