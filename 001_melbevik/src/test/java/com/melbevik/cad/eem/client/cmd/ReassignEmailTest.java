/*
 * Checks both ways of handing back the active email, one after the other in a single fixture.
 * First the mail is sent to queue "2". Then a second mail, assigned into the next numbered folder,
 * goes back with a null destination. Each step waits for the desktop's action event and the page's
 * clear call, then checks the Transfer folder and that the assignment folder is gone.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page hands the active email back: to another queue (Transfer/<that queue>, TRANSFERRED) or,
 * with no destination, to its own queue (Transfer/<its queue>, REQUEUED).
 */
public class ReassignEmailTest {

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
    public void transferAndRequeueMoveTheMailAndTellTheDesktop() throws Exception {
        EmailMessageData transferred = SendActiveEmailTest.assign(fixture, "Order 45");
        JsWindow.JsValue active = SendActiveEmailTest.activate(fixture, transferred);
        // Destination "2" is not the fixture's queue, so TRANSFERRED is expected, with queue id
        // "2" and folder "Transfer/2".
        fixture.applet.reassignEmail(active, "2");
        assertReassigned(transferred, EmailActionEvent.TRANSFERRED, "2", "Transfer/2");

        EmailMessageData requeued = SendActiveEmailTest.assign(fixture, "Order 46");
        active = SendActiveEmailTest.activate(fixture, requeued);
        // A null destination is expected to report REQUEUED with an empty queue id and to file the
        // mail under the fixture's own queue.
        fixture.applet.reassignEmail(active, null);
        assertReassigned(requeued, EmailActionEvent.REQUEUED, "", "Transfer/" + fixture.csqId);
    }

    /**
     * Each check awaits the next EmailActionEvent. The second reassignment starts only after the
     * first is checked, so events cannot be confused.
     */
    private void assertReassigned(EmailMessageData mail, int action, String csqId, String folder) throws Exception {
        EmailActionEvent event = fixture.desktop.await(EmailActionEvent.class, MailboxFixture.WAIT);
        assertNotNull("action event", event);
        assertEquals(action, event.getAction());
        assertEquals(csqId, event.getCsqId());
        assertEquals(mail.uniqueId, event.getMessageData().uniqueId);
        assertNotNull(fixture.window.await("onClearEmailDisplay", MailboxFixture.WAIT));
        assertTrue(SendActiveEmailTest.containsMail(SendActiveEmailTest.messages(fixture, folder), mail.subject));
        // The mail must leave its assignment folder entirely; the folder itself no longer exists.
        assertFalse(SendActiveEmailTest.exists(fixture, mail.folder));
    }
}
