/*
 * Drives the client end to end through MailboxFixture. A customer mail is filed for the agent, the
 * desktop makes it active so the page receives it through onSetActiveEmail, and the page's
 * sendEmail call carries the reply back. Each test then waits on the fixture's desktop for the
 * EmailActionEvent and inspects the mail store's folders through helpers that each open and close
 * their own Store. A new fixture is built before each test and closed after it, so folders and
 * events do not carry over between tests. The review test pushes agent and queue configuration and
 * waits for both before it files the mail.
 */
package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.event.ConfigAgentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigCSQInfoEvent;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.cad_eem_connector.event.SetActiveEmailEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page sends the agent's reply to the active email: the reply goes to the Outbox, the mail
 * and its final draft to Handled, and the desktop hears SENT; a reviewed agent's reply instead
 * waits with the mail in Transfer/<forward queue> and the desktop hears SENT_REVIEW_PENDING.
 */
public class SendActiveEmailTest {

    /**
     * Reply JSON as the page hands it to sendEmail, with empty to, cc and bcc and no attachments,
     * so the addresses checked on the outgoing reply do not come from this payload.
     */
    static final String REPLY = "{\"contents\":\"<p>It ships today.</p>\",\"to\":\"\",\"cc\":\"\",\"bcc\":\"\",\"attachments\":[]}";

    /**
     * Rebuilt in setUp and closed in tearDown; supplies the applet, desktop and window doubles,
     * plus the session and store the helpers use.
     */
    private MailboxFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new MailboxFixture();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a failing test does not leave the
        // fixture open.
        fixture.close();
    }

    @Test
    public void replyGoesToTheOutboxAndTheMailToHandled() throws Exception {
        EmailMessageData assigned = assign(fixture, "Order 42");
        // Keeps the value the page was given, so sendEmail gets back the very object the page
        // holds.
        JsWindow.JsValue active = activate(fixture, assigned);

        fixture.applet.sendEmail(active, new JsWindow.JsValue(REPLY));

        // Waits up to MailboxFixture.WAIT for the desktop to receive the action; the assertNotNull
        // that follows fails the test when nothing arrived.
        EmailActionEvent event = fixture.desktop.await(EmailActionEvent.class, MailboxFixture.WAIT);
        assertNotNull("action event", event);
        assertEquals(EmailActionEvent.SENT, event.getAction());
        assertEquals(assigned.uniqueId, event.getMessageData().uniqueId);
        // The page is also told to clear its display after a plain send.
        assertNotNull(fixture.window.await("onClearEmailDisplay", MailboxFixture.WAIT));

        List<Message> outbox = messages(fixture, "Outbox");
        assertEquals(1, outbox.size());
        Message reply = outbox.get(0);
        assertEquals("RE: Order 42", reply.getSubject());
        // The reply goes back to the original sender and comes from the queue address that mail
        // was sent to, since the reply JSON names no recipient.
        assertEquals("customer@example.com", ((InternetAddress) reply.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertEquals("sales@example.com", ((InternetAddress) reply.getFrom()[0]).getAddress());
        assertTrue(text(reply).contains("It ships today."));

        List<Message> handled = messages(fixture, "Handled");
        // Two messages: the original mail, not flagged DRAFT, and the agent's final draft, flagged
        // DRAFT.
        assertEquals(2, handled.size());
        assertTrue(containsMail(handled, "Order 42"));
        assertTrue(containsDraft(handled));
        // The assignment folder the mail was filed in no longer exists once the send is done.
        assertFalse(exists(fixture, assigned.folder));
    }

    @Test
    public void reviewedAgentsReplyWaitsForTheForwardQueue() throws Exception {
        // A queue set up so the agent's replies are reviewed; by the expectations below, its
        // forward queue is 2, which shows up as the event's CSQ id and as the Transfer/2 folder.
        CSQInfo reviewed = new CSQInfo("1", "Sales", "sales@example.com", "", "default", "2", "", "", true, true, false, true);
        fixture.desktop.send(new ConfigAgentInfoEvent(new AgentInfo("agent1", "Alice", "1001", true, Arrays.asList(reviewed))));
        fixture.desktop.send(new ConfigCSQInfoEvent(Arrays.asList(reviewed)));
        // One onConfiguration call is awaited for each of the two events sent, so both settings
        // are applied before the mail is filed.
        fixture.window.await("onConfiguration", MailboxFixture.WAIT);
        fixture.window.await("onConfiguration", MailboxFixture.WAIT);
        EmailMessageData assigned = assign(fixture, "Order 43");
        JsWindow.JsValue active = activate(fixture, assigned);

        fixture.applet.sendEmail(active, new JsWindow.JsValue(REPLY));

        EmailActionEvent event = fixture.desktop.await(EmailActionEvent.class, MailboxFixture.WAIT);
        assertNotNull("action event", event);
        assertEquals(EmailActionEvent.SENT_REVIEW_PENDING, event.getAction());
        assertEquals("2", event.getCsqId());
        // The mail records the agent id given in the AgentInfo above as the one who handled it.
        assertEquals("agent1", event.getMessageData().handledBy);

        // Mail and draft wait together in the forward queue's Transfer folder; nothing reaches the
        // Outbox until the review is done.
        List<Message> pending = messages(fixture, "Transfer/2");
        assertEquals(2, pending.size());
        assertTrue(containsMail(pending, "Order 43"));
        assertTrue(containsDraft(pending));
        assertEquals(0, messages(fixture, "Outbox").size());
        assertFalse(exists(fixture, assigned.folder));
    }

    /** A customer's mail filed for the agent as the server does. */
    static EmailMessageData assign(MailboxFixture fixture, String subject) throws Exception {
        // Built on the fixture's session, with sender and recipient the reverse of what the first
        // test expects on the reply.
        MimeMessage mail = new MimeMessage(fixture.session());
        mail.setFrom(new InternetAddress("customer@example.com"));
        mail.setRecipients(Message.RecipientType.TO, "sales@example.com");
        mail.setSubject(subject);
        mail.setText("Where is my order?");
        // Files the mail for the agent and returns the data the desktop uses to refer to it.
        return fixture.assign(mail);
    }

    /** The desktop makes the mail active; returns it as the page holds it. */
    static JsWindow.JsValue activate(MailboxFixture fixture, EmailMessageData assigned) throws Exception {
        fixture.desktop.send(new SetActiveEmailEvent(assigned));
        // The first argument of the page call is the mail as JSON; it is wrapped back into a
        // JsValue for sendEmail.
        JsWindow.Call call = fixture.window.await("onSetActiveEmail", MailboxFixture.WAIT);
        assertNotNull("onSetActiveEmail", call);
        return new JsWindow.JsValue(call.json(0));
    }

    /** The messages in the folder not marked deleted, loaded (flags kept). */
    static List<Message> messages(MailboxFixture fixture, String name) throws Exception {
        // A new Store for each call, closed in finally, so each result shows the folder as the
        // client left it at that moment.
        Store store = fixture.store();
        try {
            Folder folder = store.getFolder(name);
            List<Message> result = new ArrayList<Message>();
            // A missing folder yields an empty list instead of an error, so a folder that was
            // never created counts as holding nothing.
            if (!folder.exists()) {
                return result;
            }
            folder.open(Folder.READ_ONLY);
            for (Message message : folder.getMessages()) {
                // Messages flagged DELETED that are still waiting to be expunged are skipped, so
                // only live messages are counted.
                if (!message.isSet(Flags.Flag.DELETED)) {
                    // Copied through the MimeMessage copy constructor so the content can still be
                    // read after the folder and store close below.
                    result.add(new MimeMessage((MimeMessage) message));
                }
            }
            // false: the folder is closed without expunging anything.
            folder.close(false);
            return result;
        } finally {
            store.close();
        }
    }

    /**
     * Checks the folder through its own Store, closed in finally.
     */
    static boolean exists(MailboxFixture fixture, String name) throws Exception {
        Store store = fixture.store();
        try {
            return store.getFolder(name).exists();
        } finally {
            store.close();
        }
    }

    static boolean containsMail(List<Message> messages, String subject) throws Exception {
        for (Message message : messages) {
            // Only messages without the DRAFT flag can match, so the reply draft is never taken
            // for the original mail.
            if (subject.equals(message.getSubject()) && !message.isSet(Flags.Flag.DRAFT)) {
                return true;
            }
        }
        return false;
    }

    static boolean containsDraft(List<Message> messages) throws Exception {
        for (Message message : messages) {
            // Any DRAFT-flagged message counts; its subject is not checked.
            if (message.isSet(Flags.Flag.DRAFT)) {
                return true;
            }
        }
        return false;
    }

    /** The message as it is stored, all its parts. */
    static String text(Message message) throws Exception {
        // Writes the raw MIME form, headers and every part, and decodes it as UTF-8, so the first
        // test's contains check searches the whole stored message.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toString("UTF-8");
    }
}
