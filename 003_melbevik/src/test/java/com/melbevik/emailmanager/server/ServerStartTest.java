/*
 * Starts the e-mail manager through a fresh EmailManagerHarness for each test and checks its link
 * to the controlling server. It covers logging in and echoing a heartbeat, logging in again after
 * the controller is closed and reopened on the same port, and taking the Startup settings and
 * queues.
 */
package com.melbevik.emailmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMHeartbeatEvent;
import com.melbevik.emailmanager.server.base.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The e-mail manager started as EEMServerMain starts it, against the mail server and the
 * controlling-server stand-in.
 */
public class ServerStartTest {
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
    public void logsInAndEchoesHeartbeat() throws Exception {
        harness.waitForLogin();
        // The echo must carry the sequence that heartbeat returned, so it answers this heartbeat
        // and not an earlier one.
        long sequence = harness.controller.heartbeat();
        EEMHeartbeatEvent echo = harness.controller.await(EEMHeartbeatEvent.class, EmailManagerHarness.WAIT);
        assertNotNull(echo);
        assertEquals(sequence, echo.getSequence());
    }

    @Test
    public void logsInAgainWhenTheControllingServerComesBack() throws Exception {
        harness.waitForLogin();
        int port = harness.controller.getPort();
        harness.controller.close();
        // The manager spends three seconds with no controller listening before the port is opened
        // again.
        Thread.sleep(3000);
        // the same port again; no mail comes, so nothing but the manager's own login opens a link
        ControllingServer restarted = new ControllingServer(port, null);
        try {
            assertTrue(restarted.awaitLogin(EmailManagerHarness.WAIT));
        } finally {
            restarted.close();
        }
    }

    @Test
    public void takesSettingsAndQueues() throws Exception {
        harness.start(harness.settings());
        assertNotNull(harness.controller.await(EEMConfirmationEvent.class, EmailManagerHarness.WAIT));
        Configuration configuration = harness.server.getConfiguration();
        // the settings are queued for the manager's event thread, Startup is answered at once
        for (long end = System.currentTimeMillis() + EmailManagerHarness.WAIT;
             (configuration.getSmtpLogin() == null || harness.server.csqs().size() == 0)
                 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        // The port is compared as a string, the form in which getImapPort returns it.
        assertEquals("" + harness.mailServer.imapPort, configuration.getImapPort());
        assertEquals(EmailManagerHarness.USER, configuration.getSmtpLogin());
        // Exactly one queue is expected from the harness settings; on failure, the message lists
        // the queues found.
        assertTrue(harness.server.csqs().toString(), harness.server.csqs().size() == 1);
    }
}
