/*
 * Checks forwarding of the active email. New agent and queue settings are first pushed from the
 * desktop, and both resulting page configurations are awaited. A multipart mail with a text body
 * and a receipt.txt attachment is then assigned and made active. forwardEmail is called with the
 * agent's reply text and no attachments of its own. The Outbox is polled until the forward
 * appears, and its subject, addresses, text order and attachment are checked.
 */
package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.event.ConfigAgentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigCSQInfoEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page forwards the active email: the forward goes to the Outbox from the queue's forward
 * address, its text headed by the queue's forward template, with the mail's own attachment.
 */
public class ForwardActiveEmailTest {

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
    public void forwardCarriesTheQueuesTemplateAndTheMailsAttachment() throws Exception {
        CSQInfo csq = new CSQInfo("1", "Sales", "sales@example.com", "", "default", "", "forward@example.com", "T1", true, true, false, true);
        // Each event makes the page get its own onConfiguration call, so both are awaited before
        // the mail is assigned. The fixture's constructor has already taken the first one.
        fixture.desktop.send(new ConfigAgentInfoEvent(new AgentInfo("agent1", "Alice", "1001", false, Arrays.asList(csq))));
        fixture.desktop.send(new ConfigCSQInfoEvent(Arrays.asList(csq)));
        fixture.window.await("onConfiguration", MailboxFixture.WAIT);
        fixture.window.await("onConfiguration", MailboxFixture.WAIT);

        MimeMessage mail = new MimeMessage(fixture.session());
        mail.setFrom(new InternetAddress("customer@example.com"));
        mail.setRecipients(Message.RecipientType.TO, "sales@example.com");
        mail.setSubject("Order 44");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText("Where is my order?");
        parts.addBodyPart(body);
        MimeBodyPart receipt = new MimeBodyPart();
        receipt.setDataHandler(new DataHandler(new ByteArrayDataSource("receipt 44", "text/plain")));
        receipt.setFileName("receipt.txt");
        receipt.setDisposition(Part.ATTACHMENT);
        parts.addBodyPart(receipt);
        mail.setContent(parts);
        // assign files the mail into a new Assignments folder and returns the data the server
        // would send; activate then makes it the page's active email.
        EmailMessageData assigned = fixture.assign(mail);
        JsWindow.JsValue active = SendActiveEmailTest.activate(fixture, assigned);

        // The reply JSON lists no attachments, so a receipt.txt in the forward can only come from
        // the original mail.
        fixture.applet.forwardEmail(active, new JsWindow.JsValue(
            "{\"contents\":\"<p>Please check.</p>\",\"to\":\"warehouse@example.com\",\"cc\":\"\",\"bcc\":\"\",\"attachments\":[]}"));

        // The page call can return before the forward reaches the Outbox, hence the polling.
        List<Message> outbox = awaitOutbox();
        assertEquals(1, outbox.size());
        Message forward = outbox.get(0);
        assertEquals("FWD: Order 44", forward.getSubject());
        assertEquals("warehouse@example.com", ((InternetAddress) forward.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertEquals("forward@example.com", ((InternetAddress) forward.getFrom()[0]).getAddress());
        String text = SendActiveEmailTest.text(forward);
        // If "Please check." were missing, its indexOf would be -1 and the check would fail, so
        // the check proves both texts are present and that the signature built from the agent's
        // name and extension comes first.
        assertTrue(text, text.indexOf("Regards, Alice (1001)") >= 0 && text.indexOf("Regards, Alice (1001)") < text.indexOf("Please check."));
        assertTrue(text, text.contains("Where is my order?"));
        assertTrue(text, hasAttachment((Multipart) forward.getContent(), "receipt.txt"));
    }

    /**
     * Polls every 100 ms for up to WAIT (20000 ms, about 200 polls). On timeout it returns the
     * empty list and leaves the failure to the caller's size check.
     */
    private List<Message> awaitOutbox() throws Exception {
        long end = System.currentTimeMillis() + MailboxFixture.WAIT;
        List<Message> outbox = SendActiveEmailTest.messages(fixture, "Outbox");
        while (outbox.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            outbox = SendActiveEmailTest.messages(fixture, "Outbox");
        }
        return outbox;
    }

    /**
     * Searches depth-first. Because && binds tighter than ||, getContent is only read for a part
     * whose file name does not match. A null file name simply fails equals.
     */
    private static boolean hasAttachment(Multipart multipart, String name) throws Exception {
        for (int i = 0; i < multipart.getCount(); i++) {
            Part part = multipart.getBodyPart(i);
            if (name.equals(part.getFileName())
                || part.getContent() instanceof Multipart && hasAttachment((Multipart) part.getContent(), name)) {
                return true;
            }
        }
        return false;
    }
}
