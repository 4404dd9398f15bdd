/*
 * Runs the manager against real SMTP and IMAP traffic, with a fresh harness built before each test
 * and closed after it. One test mails the queue address, an address no queue lists, and a
 * delivery-status report, then checks where each message lands and that the controller hears of
 * only one arrival. The other logs an agent in and checks that new mail is assigned to that agent
 * and filed under its assignments folder.
 */
package com.melbevik.emailmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.eem_server.EEMMessageArrivedEvent;
import com.melbevik.eem_server.EEMMessageAssignedEvent;

import java.io.ByteArrayInputStream;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Inbox routing and assignment after Startup, through the e-mail manager as EEMServerMain starts
 * it, on mail sent by SMTP to the mail server.
 */
public class RoutingTest {
    /**
     * A raw multipart/report with a delivery-status part and CRLF line ends, sent to the queue
     * address; routesInbox expects it filed as a status message, not as queue mail.
     */
    private static final String REPORT = "From: MAILER-DAEMON@localhost\r\n"
        + "To: " + EmailManagerHarness.QUEUE_ADDRESS + "\r\n"
        + "Subject: Undelivered Mail Returned to Sender\r\n"
        + "MIME-Version: 1.0\r\n"
        + "Content-Type: multipart/report; report-type=delivery-status; boundary=\"b1\"\r\n\r\n"
        + "--b1\r\nContent-Type: text/plain\r\n\r\nDelivery failed.\r\n"
        + "--b1\r\nContent-Type: message/delivery-status\r\n\r\nReporting-MTA: dns; localhost\r\n\r\n"
        + "Final-Recipient: rfc822; nobody@example.com\r\nAction: failed\r\nStatus: 5.1.1\r\n"
        + "--b1--\r\n";

    private EmailManagerHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new EmailManagerHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    @Test
    public void routesInbox() throws Exception {
        harness.start(harness.settings());
        harness.sendMail(EmailManagerHarness.QUEUE_ADDRESS, "queued");
        // The plus address still lands in the manager's mailbox, but no queue lists it, so it is
        // expected under Pending Delete/Not Routable.
        harness.sendMail("eem+nobody@localhost", "unknown");
        // Sent through sendMessage rather than Transport.send, which would call saveChanges and
        // could rewrite the parsed headers.
        MimeMessage report = new MimeMessage(harness.session(), new ByteArrayInputStream(REPORT.getBytes("US-ASCII")));
        Transport transport = harness.session().getTransport("smtp");
        transport.connect();
        transport.sendMessage(report, report.getAllRecipients());
        transport.close();

        assertTrue(harness.awaitMail("INBOX/" + EmailManagerHarness.QUEUE, "queued"));
        EEMMessageArrivedEvent arrived = harness.controller.await(EEMMessageArrivedEvent.class, EmailManagerHarness.WAIT);
        assertNotNull(arrived);
        assertEquals(EmailManagerHarness.QUEUE, arrived.getMessageData().csqId);
        assertEquals("queued", arrived.getMessageData().subject);
        // await removes each event it returns, so this second call sees only a further arrival;
        // one second with none passes.
        assertNull("arrived once", harness.controller.await(EEMMessageArrivedEvent.class, 1000));
        assertTrue(harness.awaitMail("Pending Delete/Not Routable", "unknown"));
        assertTrue(harness.awaitMail("System Status Messages", "Undelivered Mail Returned to Sender"));
        // An empty INBOX shows all three messages were moved out.
        assertEquals("", harness.subjects("INBOX"));
    }

    @Test
    public void assignsToLoggedInAgent() throws Exception {
        harness.start(harness.settings());
        // Agents log in only after Startup, matching the order start keeps for the earlier events.
        harness.controller.sendAgents(harness.settings());
        harness.sendMail(EmailManagerHarness.QUEUE_ADDRESS, "assigned");

        EEMMessageAssignedEvent assigned = harness.controller.await(EEMMessageAssignedEvent.class, EmailManagerHarness.WAIT);
        assertNotNull(assigned);
        assertEquals(EmailManagerHarness.AGENT, assigned.getAgentId());
        assertEquals("assigned", assigned.getMessageData().subject);
        // Polls the folder the event names, and on failure prints the event's data as the message.
        assertTrue(assigned.getMessageData().toString(), harness.awaitMail(assigned.getMessageData().folder, "assigned"));
        assertTrue(assigned.getMessageData().folder.startsWith("Assignments/" + EmailManagerHarness.AGENT + "/"));
    }
}
