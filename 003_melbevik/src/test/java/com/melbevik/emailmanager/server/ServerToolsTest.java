/*
 * Checks three programs around the e-mail manager against the harness's mail server and
 * controller: the mail simulator run in a child JVM, the admin client sending config-change
 * notices, and EmailManagerAPI driving a manager through startup, agent calls and shutdown. Each
 * test gets its own harness, which is closed after the test, and every wait polls until WAIT runs
 * out.
 */
package com.melbevik.emailmanager.server;

import static com.melbevik.emailmanager.server.EmailManagerHarness.HOST;
import static com.melbevik.emailmanager.server.EmailManagerHarness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.eem_server.EEMAdminLoginEvent;
import com.melbevik.eem_server.EEMAdminNotifyConfigChangeEvent;
import com.melbevik.emailmanager.client.api.EEMServerAdminClient;
import com.melbevik.emailmanager.server.api.EmailManagerAPI;
import com.melbevik.emailmanager.server.base.Configuration;
import com.melbevik.emailmanager.server.simulator.EmailSimulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The programs and entry points around the e-mail manager: the mail simulator, the admin client and
 * the EmailManagerAPI.
 */
public class ServerToolsTest {
    private EmailManagerHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new EmailManagerHarness();
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /** Subjects of the mails the mail server has delivered to the user's INBOX. */
    private Set<String> delivered(String user) throws Exception {
        // A set, so repeated deliveries of one subject count only once.
        Set<String> subjects = new HashSet<String>();
        for (MimeMessage message : harness.mailServer.received(user)) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    @Test
    public void simulatorSendsTheShippedMessagesToTheShippedAddresses() throws Exception {
        File dir = Files.createTempDirectory("simulator").toFile();
        // The shipped simulator files are copied into a temporary directory, so the ports and rate
        // can be changed without touching conf/simulator.
        File shipped = new File("conf/simulator");
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(new File(shipped, EmailSimulator.DEFAULT_PROPERTIES_FILE));
        settings.load(in);
        in.close();
        settings.setProperty("smtpPort", "" + harness.mailServer.smtpPort);
        settings.setProperty("imapPort", "" + harness.mailServer.imapPort);
        // 600 a minute is ten a second, so the three mails the test waits for can arrive well
        // within WAIT.
        settings.setProperty("emailsPerMinute", "600");
        File properties = new File(dir, EmailSimulator.DEFAULT_PROPERTIES_FILE);
        FileOutputStream out = new FileOutputStream(properties);
        settings.store(out, null);
        out.close();
        for (String name : new String[] { "fromAddresses.txt", "toAddresses.txt" }) {
            Files.copy(new File(shipped, name).toPath(), new File(dir, name).toPath());
        }
        Files.createDirectory(new File(dir, "messages").toPath());
        for (File message : new File(shipped, "messages").listFiles()) {
            Files.copy(message.toPath(), new File(dir, "messages/" + message.getName()).toPath());
        }

        // The simulator runs in its own JVM with this classpath and the edited properties file;
        // its output goes to out.log in the temporary directory.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), EmailSimulator.class.getName(), properties.getPath())
            .redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        try {
            long end = System.currentTimeMillis() + WAIT;
            while (harness.mailServer.received(EmailManagerHarness.USER).size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            // The test asks for at least three mails, not exactly three, since more may arrive
            // before the check.
            assertTrue(harness.mailServer.received(EmailManagerHarness.USER).size() >= 3);
            for (MimeMessage message : harness.mailServer.received(EmailManagerHarness.USER)) {
                // Every delivered mail must go to the single shipped recipient, come from one of
                // the two shipped senders and carry one of the two shipped subjects.
                assertEquals("eem+support@localhost", InternetAddress.toString(message.getAllRecipients()));
                assertTrue(InternetAddress.toString(message.getFrom()).matches("customer[12]@example.com"));
                assertTrue(message.getSubject(), message.getSubject().matches("Order status|Delivery address"));
            }
        } finally {
            // The simulator is killed in finally even when an assertion fails; the temporary
            // directory is left in place.
            process.destroyForcibly();
        }
    }

    @Test
    public void adminClientNotifiesTheControllingServer() throws Exception {
        EEMServerAdminClient admin = new EEMServerAdminClient();
        admin.addServer(HOST, harness.controller.getPort());
        // Each key is sent on its own, and for each one the controller must see an admin login
        // before the notice.
        for (String key : new String[] { Configuration.requeueOnLogoutKey, Configuration.imapPortKey }) {
            admin.notifyConfigChange(key);

            assertNotNull(harness.controller.await(EEMAdminLoginEvent.class, WAIT));
            EEMAdminNotifyConfigChangeEvent notice = harness.controller.await(EEMAdminNotifyConfigChangeEvent.class, WAIT);
            assertNotNull(notice);
            // The notice carries the key in its config-file field.
            assertEquals(key, notice.getConfigFile());
        }
    }

    @Test
    public void emailManagerApiCallsReachTheServer() throws Exception {
        // This answer is placed in Outbox before the API starts its server; its delivery to the
        // customer shows that the API's server ran the outbox.
        MimeMessage answer = new MimeMessage(harness.session());
        answer.setRecipients(Message.RecipientType.TO, "customer@example.com");
        answer.setSubject("Sent by the API's server");
        answer.setText("Answer");
        Store store = harness.mailServer.store(EmailManagerHarness.USER);
        Folder outbox = store.getFolder("Outbox");
        outbox.create(Folder.HOLDS_MESSAGES);
        outbox.appendMessages(new Message[] { answer });
        store.close();

        EmailManagerAPI api = new EmailManagerAPI();
        Properties settings = harness.settings();
        // The harness settings are handed over one by one through setParameter before startup.
        for (String key : settings.stringPropertyNames()) {
            api.setParameter(key, settings.getProperty(key));
        }
        api.startup();
        // These agent calls name a queue the settings do not define; the test requires only that
        // they complete without an exception, and statistics for that queue come back null.
        api.loginAgent("agent9", Collections.singleton("nosuchqueue"));
        api.addAgentToQueue("agent9");
        api.removeAgentFromQueue("agent9");
        api.logoutAgent("agent9");
        assertNull(api.getCSQStatistics("nosuchqueue"));

        long end = System.currentTimeMillis() + WAIT;
        while (!delivered("customer").contains("Sent by the API's server") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(delivered("customer").contains("Sent by the API's server"));
        // After shutdown, no live thread named OutboxThread may remain.
        api.shutdown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().equals("OutboxThread") && thread.isAlive());
        }
    }
}
