/*
 * Runs the e-mail manager through an EmailManagerHarness, a new one for each test, and judges its
 * periodic jobs by their effects: mail moved between mailbox folders, mail the mail server
 * delivers, and events the controller receives. When a job's first pass must find mail, the test
 * seeds folders with append before start. wake interrupts a named periodic thread so that its next
 * pass comes at once. Every wait polls against a deadline, so an unmet expectation fails the test
 * instead of hanging it. Two tests stop and restart the mail server to check that cleanup and
 * routing carry on after the manager logs in again.
 */
package com.melbevik.emailmanager.server;

import static com.melbevik.emailmanager.server.EmailManagerHarness.AGENT;
import static com.melbevik.emailmanager.server.EmailManagerHarness.QUEUE;
import static com.melbevik.emailmanager.server.EmailManagerHarness.QUEUE_ADDRESS;
import static com.melbevik.emailmanager.server.EmailManagerHarness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.dto.EEMEvent;
import com.melbevik.eem_server.EEMAddAgentToQueueEvent;
import com.melbevik.eem_server.EEMAgentLogoutEvent;
import com.melbevik.eem_server.EEMCSQStatisticsReportEvent;
import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMDumpThreadsEvent;
import com.melbevik.eem_server.EEMFailureEvent;
import com.melbevik.eem_server.EEMGetCSQStatisticsEvent;
import com.melbevik.eem_server.EEMJavaEmailManagerLoginEvent;
import com.melbevik.eem_server.EEMMessageAssignedEvent;
import com.melbevik.eem_server.EEMReviewEmailAutoSentEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.emailmanager.server.base.Configuration;
import com.melbevik.emailmanager.server.base.EEMServerMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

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
 * The e-mail manager's jobs after Startup (auto-response, outbox, transfer, statistics, cleanup,
 * mail store recovery), each from the program's start on real mail.
 */
public class ServerJobsTest {
    private EmailManagerHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new EmailManagerHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** Appends a message dated daysOld days back to a folder of the manager's mailbox; returns its Message-ID. */
    private String append(String folderName, String subject, String to, int daysOld, boolean draft) throws Exception {
        MimeMessage message = new MimeMessage(harness.session());
        message.setFrom(new InternetAddress("customer@example.com"));
        // With a null recipient no To header is set; the outbox test uses this to make a mail that
        // it expects in Not Sendable.
        if (to != null) {
            message.setRecipients(Message.RecipientType.TO, to);
        }
        message.setSubject(subject);
        message.setText("Text of " + subject);
        // The long literal makes the product long: daysOld 3 gives 259,200,000 ms back, whereas
        // int arithmetic would already overflow at 25 days (2,160,000,000).
        message.setSentDate(new Date(System.currentTimeMillis() - daysOld * 86400000L));
        message.setFlag(Flags.Flag.DRAFT, draft);
        // saveChanges generates the headers, among them the Message-ID returned at the end; before
        // it, getMessageID gives null.
        message.saveChanges();
        Store store = harness.mailServer.store(EmailManagerHarness.USER);
        try {
            Folder folder = store.getFolder(folderName);
            if (!folder.exists()) {
                folder.create(Folder.HOLDS_MESSAGES);
            }
            folder.appendMessages(new Message[] { message });
        } finally {
            store.close();
        }
        // The cleanup test hashes this id into the subjects of the draft replies and compares it
        // with the auto-sent event.
        return message.getMessageID();
    }

    /**
     * Once the server is logged in to the mail store, cuts the sleep of one of its periodic threads
     * short, so that it runs its next pass now instead of after its period.
     */
    private void wake(String threadName) throws Exception {
        // Waits up to WAIT for the connection manager to report a connection; if none comes, the
        // interrupt is still sent after the deadline.
        long end = System.currentTimeMillis() + WAIT;
        while (!harness.server.getEmailUtils().imapConnManager.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Interrupts each live thread with exactly that name; a name that no thread has does
        // nothing, and several threads sharing a name are all interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName)) {
                thread.interrupt();
            }
        }
    }

    /** True once the mail server has delivered a mail with the subject to the user's INBOX. */
    private boolean awaitDelivered(String user, String subject) throws Exception {
        // Rescans the full received list every 200 ms and returns false at the deadline instead of
        // throwing, so callers assert on the result.
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            for (MimeMessage message : harness.mailServer.received(user)) {
                if (subject.equals(message.getSubject())) {
                    return true;
                }
            }
            Thread.sleep(200);
        }
        return false;
    }

    @Test
    public void autoResponseGoesToOutboxAndIsSent() throws Exception {
        Properties settings = harness.settings();
        // A template for the test queue makes the manager answer mail sent to the queue address;
        // the answer is expected in Outbox, with the subject prefixed RE:.
        settings.setProperty("csq." + QUEUE + ".autoResponseTemplate", "We have your mail.");
        harness.start(settings);
        harness.sendMail(QUEUE_ADDRESS, "Question");
        assertTrue(harness.awaitMail("Outbox", "RE: Question"));

        // The outbox's next pass; it asks the mail server for new mail in its open Outbox only after
        // a second without commands, as between the outbox thread's passes.
        Thread.sleep(1500);
        // Runs the outbox pass directly on the folder named Outbox, then expects the reply to be
        // delivered to the customer and filed in Sent.
        harness.server.processOutbox("Outbox");
        assertTrue(awaitDelivered("customer", "RE: Question"));
        assertTrue(harness.awaitMail("Sent", "RE: Question"));
    }

    @Test
    public void outboxSendsMovesUnsendableAndRetriesPendingErrors() throws Exception {
        // All three are seeded before start so the outbox thread's first pass meets them: one
        // sendable, one without a recipient, and one in the pending-error subfolder.
        append("Outbox", "Answer", "customer@example.com", 0, false);
        append("Outbox", "No recipient", null, 0, false);
        append("Outbox/Pending Error", "Retried", "customer@example.com", 0, false);
        harness.start(harness.settings());

        // The outbox thread's first pass.
        assertTrue(awaitDelivered("customer", "Answer"));
        assertTrue(harness.awaitMail("Sent", "Answer"));
        assertTrue(harness.awaitMail("Not Sendable", "No recipient"));

        // The hourly retry of the pending errors.
        harness.server.processOutbox("PendingError");
        assertTrue(awaitDelivered("customer", "Retried"));
        assertTrue(harness.awaitMail("Sent", "Retried"));
        // An empty string from subjects means no messages; for a folder with mail it gives one
        // subject per line, each ending in a newline.
        assertEquals("", harness.subjects("Outbox/Pending Error"));
    }

    @Test
    public void logoutRequeuesToTransferAndTransferReturnsToQueue() throws Exception {
        Properties settings = harness.settings();
        // With requeue-on-logout set to 1, an agent logout is expected to move the agent's mail
        // into the queue's Transfer folder.
        settings.setProperty(Configuration.requeueOnLogoutKey, "1");
        harness.start(settings);
        harness.controller.sendAgents(settings);
        harness.sendMail(QUEUE_ADDRESS, "Requeued");
        EEMMessageAssignedEvent assigned = harness.controller.await(EEMMessageAssignedEvent.class, WAIT);
        assertNotNull(assigned);
        assertTrue(harness.awaitMail(assigned.getMessageData().folder, "Requeued"));

        harness.controller.send(new EEMAgentLogoutEvent(AGENT));
        assertTrue(harness.awaitMail("Transfer/" + QUEUE, "Requeued"));
        assertEquals("", harness.subjects(assigned.getMessageData().folder));

        // Without the wake, the transfer thread would move the mail back only after its period,
        // which may exceed WAIT.
        wake("TransferProcessor");
        assertTrue(harness.awaitMail("INBOX/" + QUEUE, "Requeued"));
        assertEquals("", harness.subjects("Transfer/" + QUEUE));
    }

    @Test
    public void statisticsForKnownQueueAndFailureForUnknown() throws Exception {
        harness.start(harness.settings());
        harness.sendMail(QUEUE_ADDRESS, "Counted");
        assertTrue(harness.awaitMail("INBOX/" + QUEUE, "Counted"));

        EEMCSQStatisticsReportEvent report = null;
        long end = System.currentTimeMillis() + WAIT;
        // Statistics can trail the mail's arrival in the queue folder, so the request is repeated
        // until a report shows one queued mail or WAIT is spent.
        while ((report == null || report.getCsqStats().getQueueSize() != 1) && System.currentTimeMillis() < end) {
            EEMGetCSQStatisticsEvent request = new EEMGetCSQStatisticsEvent(QUEUE);
            harness.controller.send(request);
            report = harness.controller.await(EEMCSQStatisticsReportEvent.class, WAIT);
            // Each report must carry the sequence of the request it answers, which keeps a late
            // reply to an earlier request from passing.
            assertEquals(request.getSequence(), report.getSequence());
        }
        assertEquals(1, report.getCsqStats().getQueueSize());
        assertTrue(report.getCsqStats().getOldestInQueue() > 0);

        // A queue name the manager was never given must yield an EEMFailureEvent with the
        // request's sequence rather than a report.
        EEMGetCSQStatisticsEvent unknown = new EEMGetCSQStatisticsEvent("nosuchqueue");
        harness.controller.send(unknown);
        EEMFailureEvent failure = harness.controller.await(EEMFailureEvent.class, WAIT);
        assertNotNull(failure);
        assertEquals(unknown.getSequence(), failure.getSequence());
    }

    @Test
    public void cleanupDeletesOldMailAndAutoSendsIdleReviews() throws Exception {
        // One three-day-old mail goes into each folder that the retention settings cover; all of
        // them are expected to be deleted by the first cleanup pass.
        for (String folder : new String[] { "Handled", "Sent", "System Status Messages", "Pending Delete/CSQs/" + QUEUE }) {
            append(folder, "Old in " + folder, QUEUE_ADDRESS, 3, false);
        }
        append("Sent", "New in Sent", QUEUE_ADDRESS, 0, false);
        String review = "INBOX/review";
        // Each original in the review folder is paired with a draft reply whose subject embeds the
        // original's Message-ID hashCode; the idle pair is three days old and the fresh pair is
        // from today.
        String idle = append(review, "Idle review", "eem+review@localhost", 3, false);
        append(review, "D <" + idle.hashCode() + "> reply", "customer@example.com", 3, true);
        String fresh = append(review, "Fresh review", "eem+review@localhost", 0, false);
        append(review, "D <" + fresh.hashCode() + "> reply", "customer@example.com", 0, true);

        Properties settings = harness.settings();
        for (String key : new String[] { Configuration.handledRetentionPeriodKey, Configuration.sentRetentionPeriodKey,
                Configuration.deletedRetentionPeriodKey, Configuration.systemStatusRetentionPeriodKey,
                Configuration.reviewRetentionPeriodKey }) {
            // Every retention period is set to 1, which the three-day-old mails are expected to
            // exceed and the same-day ones not.
            settings.setProperty(key, "1");
        }
        settings.setProperty("csq.review.addresses", "eem+review@localhost");
        settings.setProperty("csq.review.reviewType", "review");
        // Sets up a queue on the review address with auto-sending of idle mail turned on; only the
        // old original is expected to be auto-sent.
        settings.setProperty("csq.review.autoSendIdleEmails", "true");
        // The mail server is down at Startup and for a second after, so the manager starts its
        // threads before it is logged in to the mail store.
        harness.mailServer.stop();
        harness.start(settings);
        assertNotNull(harness.controller.await(EEMConfirmationEvent.class, WAIT));
        Thread.sleep(1000);
        harness.mailServer.start();
        // The first pass runs once the manager is logged in to the mail store, without a wake.
        long end = System.currentTimeMillis() + 2 * WAIT;
        // Allows twice WAIT because the manager first has to log in to the restarted mail server
        // before its pass can run; the same-day mail left alone in Sent shows that the pass ran.
        while (!harness.subjects("Sent").equals("New in Sent\n") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("New in Sent\n", harness.subjects("Sent"));
        // A pass can meet the queue folder closed by the queue's reader (they share it): wake again.
        EEMReviewEmailAutoSentEvent autoSent = null;
        for (int pass = 0; autoSent == null && pass < 5; pass++) {
            wake("CleanupProcessor");
            autoSent = harness.controller.await(EEMReviewEmailAutoSentEvent.class, 4000);
        }
        assertNotNull(autoSent);
        // The event's unique id is that hashCode in decimal, the same number as in the idle
        // reply's subject.
        assertEquals(String.valueOf(idle.hashCode()), autoSent.getUniqueId());
        assertTrue(harness.awaitMail("Outbox", "Idle review"));
        // The fresh pair remains, original first, while the idle original and its reply are gone.
        assertEquals("Fresh review\nD <" + fresh.hashCode() + "> reply\n", harness.subjects(review));
        for (String folder : new String[] { "Handled", "System Status Messages", "Pending Delete/CSQs/" + QUEUE }) {
            assertFalse(folder, harness.subjects(folder).contains("Old in"));
        }
    }

    @Test
    public void routingResumesAfterTheMailServerComesBack() throws Exception {
        harness.start(harness.settings());
        harness.controller.sendAgents(harness.settings());
        // The assignment leaves the queue's folder open in the manager's folder pool.
        harness.sendMail(QUEUE_ADDRESS, "Before");
        assertNotNull(harness.controller.await(EEMMessageAssignedEvent.class, WAIT));

        harness.mailServer.stop();
        // The mail server stays down for twelve seconds before it starts again; the manager must
        // then log in again on its own to route the next mail.
        Thread.sleep(12000);
        harness.mailServer.start();

        harness.controller.send(new EEMAddAgentToQueueEvent(AGENT));
        harness.sendMail(QUEUE_ADDRESS, "After");
        // The connection manager retries every 15 s; the server logs in again after that.
        EEMMessageAssignedEvent assigned = harness.controller.await(EEMMessageAssignedEvent.class, 2 * WAIT);
        assertNotNull(assigned);
        assertEquals("After", assigned.getMessageData().subject);
    }
    @Test
    public void dumpThreadsThenShutdownConfirmsAndTheProcessExits() throws Exception {
        // The harness's manager logs in before the child process starts, so the first of the two
        // login events below is its own.
        harness.waitForLogin();
        File log = File.createTempFile("eem", ".log");
        File logConfig = File.createTempFile("eem", ".properties");
        // The log4j file keeps the root logger at WARN and raises only the base Server logger to
        // TRACE; the test expects the child's thread dump in the log.
        Files.write(logConfig.toPath(), ("log4j.rootLogger=WARN, out\n"
            + "log4j.logger.com.melbevik.emailmanager.server.base.Server=TRACE\n"
            + "log4j.appender.out=org.apache.log4j.ConsoleAppender\n"
            + "log4j.appender.out.layout=org.apache.log4j.PatternLayout\n").getBytes("UTF-8"));
        // Runs EEMServerMain in a child JVM with this classpath and the controller's host and
        // port; its stdout and stderr both go into the log file.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), EEMServerMain.class.getName(), EmailManagerHarness.HOST,
            "" + harness.controller.getPort(), logConfig.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // The first login is the harness's own manager, the second the one in the new process.
            assertNotNull(harness.controller.await(EEMJavaEmailManagerLoginEvent.class, WAIT));
            assertNotNull(harness.controller.await(EEMJavaEmailManagerLoginEvent.class, WAIT));
            harness.start(harness.settings());
            assertNotNull(harness.controller.await(EEMConfirmationEvent.class, WAIT));

            harness.controller.send(new EEMDumpThreadsEvent(EEMEvent.getNextSequence()));
            long end = System.currentTimeMillis() + WAIT;
            while (!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Thread[OutboxThread")
                    && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Thread[InboxProcessor"));

            EEMShutdownEvent shutdown = new EEMShutdownEvent(EEMEvent.getNextSequence());
            harness.controller.send(shutdown);
            EEMConfirmationEvent confirmation = harness.controller.await(EEMConfirmationEvent.class, WAIT);
            assertNotNull(confirmation);
            assertEquals(shutdown.getSequence(), confirmation.getSequence());
            // waitFor with a timeout returns false if the child is still running after WAIT; exit
            // value 0 shows that the shutdown ended it normally.
            assertTrue(process.waitFor(WAIT, TimeUnit.MILLISECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            process.destroyForcibly();
            log.delete();
            logConfig.delete();
        }
    }
}
