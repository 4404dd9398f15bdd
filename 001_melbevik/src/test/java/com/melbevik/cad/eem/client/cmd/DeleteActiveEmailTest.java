/*
 * Checks deletion of the active email end to end. A fresh MailboxFixture per test starts the mail
 * server, the desktop side and the applet. SendActiveEmailTest's helpers assign a mail and make it
 * active on the page. After deleteEmail, the desktop event, the page's clear call, the Pending
 * Delete folder, the removed assignment folder and the Outbox copy are all checked.
 */
package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page deletes the active email: it goes to Pending Delete/CSQs/<queue>, a copy is forwarded
 * to the deleted-mail address the desktop configured, and the desktop hears DELETED.
 */
public class DeleteActiveEmailTest {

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
    public void deletedMailIsPendingDeleteAndForwardedToTheDeletedAddress() throws Exception {
        EmailMessageData assigned = SendActiveEmailTest.assign(fixture, "Order 47");
        JsWindow.JsValue active = SendActiveEmailTest.activate(fixture, assigned);

        // The page passes back the active email value it received, as in the browser.
        fixture.applet.deleteEmail(active);

        // The null check treats a wait that times out as a missing event.
        EmailActionEvent event = fixture.desktop.await(EmailActionEvent.class, MailboxFixture.WAIT);
        assertNotNull("action event", event);
        assertEquals(EmailActionEvent.DELETED, event.getAction());
        assertEquals(assigned.uniqueId, event.getMessageData().uniqueId);
        assertNotNull(fixture.window.await("onClearEmailDisplay", MailboxFixture.WAIT));

        assertTrue(SendActiveEmailTest.containsMail(SendActiveEmailTest.messages(fixture, "Pending Delete/CSQs/" + fixture.csqId), "Order 47"));
        // The assignment folder itself must be gone, not just empty.
        assertFalse(SendActiveEmailTest.exists(fixture, assigned.folder));
        // Exactly one Outbox message: the forwarded copy, addressed to deletedEmailAddress and
        // carrying the original body text.
        List<Message> outbox = SendActiveEmailTest.messages(fixture, "Outbox");
        assertEquals(1, outbox.size());
        assertEquals(fixture.desktop.deletedEmailAddress,
            ((InternetAddress) outbox.get(0).getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertTrue(SendActiveEmailTest.text(outbox.get(0)).contains("Where is my order?"));
    }
}
