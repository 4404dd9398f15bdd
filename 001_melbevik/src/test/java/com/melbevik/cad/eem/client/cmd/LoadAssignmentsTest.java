/*
 * Checks the reply to the desktop's drafts request. A fresh fixture and one assigned mail mean the
 * agent's Assignments tree holds exactly one folder. The answer's single entry must match the
 * assign data field for field, plus the subject and sender.
 */
package com.melbevik.cad.eem.client.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melbevik.cad.eem.client.MailboxFixture;
import com.melbevik.cad_eem_connector.event.EmailDraftsEvent;
import com.melbevik.cad_eem_connector.event.EmailDraftsRequest;
import com.melbevik.dto.EEMEvent;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On the desktop's drafts request the client answers with the mail assigned to the agent, as
 * found in the agent's Assignments folders (Assignments/agent/id.csq).
 */
public class LoadAssignmentsTest {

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
    public void draftsRequestIsAnsweredWithTheAgentsAssignments() throws Exception {
        EmailMessageData assigned = SendActiveEmailTest.assign(fixture, "Order 42");

        // The request carries the next sequence number from EEMEvent.
        fixture.desktop.send(new EmailDraftsRequest(EEMEvent.getNextSequence()));

        EmailDraftsEvent drafts = fixture.desktop.await(EmailDraftsEvent.class, MailboxFixture.WAIT);
        assertNotNull("drafts event", drafts);
        List<EmailMessageData> list = drafts.getList();
        // The fixture's folder counter starts at 1 and its mailbox is new for each test, so only
        // "Assignments/<agent>/1.<csq>" exists.
        assertEquals(1, list.size());
        EmailMessageData draft = list.get(0);
        assertEquals(assigned.folder, draft.folder);
        assertEquals(assigned.messageId, draft.messageId);
        assertEquals(assigned.csqId, draft.csqId);
        assertEquals(assigned.uniqueId, draft.uniqueId);
        assertEquals("Order 42", draft.subject);
        // The sender compared here is the from address that SendActiveEmailTest.assign gives its
        // mails.
        assertEquals("customer@example.com", draft.sender);
    }
}
