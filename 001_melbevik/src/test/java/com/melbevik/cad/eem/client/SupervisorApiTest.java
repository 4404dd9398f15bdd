/*
 * Runs SupervisorApi against a MailServer on loopback ports. setUp starts the server, opens a
 * "supervisor" store, routes System.out so that each printed line beginning with "{" lands in a
 * queue, and initializes the API with encrypted IMAP settings. The test files one message in each
 * folder a view reads, calls the matching prepare method, and takes the answer from that queue,
 * waiting at most 20 seconds each time. tearDown restores System.out, then shuts the API down and
 * closes the store and the server.
 */
package com.melbevik.cad.eem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.emailmanager.server.MailServer;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;
import com.melbevik.security.CipherUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The supervisor desktop's use of SupervisorApi: initialize logs in to the mail store, and each
 * prepare request answers through the native callback, here the C stand-in that prints the JSON.
 */
public class SupervisorApiTest {

    /** The key SupervisorApi decrypts the IMAP user and password with (shared with the desktop). */
    private static final String CIPHER_KEY = "5372b2bb35fc4b3412e3cfaa919db1d6";

    private MailServer mailServer;
    private SupervisorApi api;
    private Store store;
    private PrintStream stdout;
    /**
     * Answers arrive in print order and awaitCallback takes them first in, first out, so each
     * assertion expects the answer to the most recent prepare call.
     */
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();

    /**
     * Runs once before any test in the class; if the library is not on java.library.path,
     * loadLibrary throws UnsatisfiedLinkError and every test fails.
     */
    @BeforeClass
    public static void loadHost() {
        // What the supervisor desktop does: its library holds SupervisorApi.callback.
        System.loadLibrary("SupervisorDesktop");
    }

    @Before
    public void setUp() throws Exception {
        mailServer = new MailServer();
        store = mailServer.store("supervisor");

        // The real stream is kept so the wrapper can echo every byte to it and tearDown can put it
        // back.
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            // Synchronized so bytes printed from different threads do not interleave within one
            // buffered line. Each byte goes to the real stdout first and is buffered until '\n'.
            // Example: "  {\"uid\":\"5\"}\r\n" is trimmed to "{\"uid\":\"5\"}" and queued, while a
            // line such as "connected" is echoed but dropped.
            public synchronized void write(int b) {
                stdout.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = line.toString().trim();
                line.reset();
                if (text.startsWith("{")) {
                    callbacks.add(text);
                }
            }
        }, true));

        // The port goes in as a string, and the user and password are encrypted with CIPHER_KEY,
        // which is the form initialize reads them in.
        CipherUtils cipher = CipherUtils.getInstance();
        JsonObject settings = new JsonObject();
        settings.putString(SupervisorApi.CONFIGURATION_IMAP_HOST, MailServer.HOST);
        settings.putString(SupervisorApi.CONFIGURATION_IMAP_PORT, Integer.toString(mailServer.imapPort));
        settings.putString(SupervisorApi.CONFIGURATION_IMAP_USERNAME, cipher.encryptString("supervisor", CIPHER_KEY));
        settings.putString(SupervisorApi.CONFIGURATION_IMAP_PASSWORD, cipher.encryptString("supervisor", CIPHER_KEY));
        api = new SupervisorApi();
        api.initialize(settings.toString());
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        if (api != null) {
            api.shutdown();
        }
        if (store != null) {
            store.close();
        }
        if (mailServer != null) {
            mailServer.close();
        }
    }

    /**
     * One message per view, each in its own folder, so a wrong folder lookup shows up as an error
     * answer rather than as a different mail.
     */
    @Test
    public void eachViewIsPreparedFromItsFolderAndAnsweredThroughTheCallback() throws Exception {
        // The server's layout: Assignments/<agent>/<id>.<csq>.
        String assigned = put(store.getFolder("Assignments/agent1/1.1"), "Assigned one", "customer@example.com");
        String sent = put(store.getFolder("Handled"), "Sent one", "sales@example.com");
        String deleted = put(store.getFolder("Pending Delete/CSQs/1"), "Deleted one", "customer@example.com");
        String queued = put(store.getFolder("INBOX/1"), "Queued one", "customer@example.com");

        // The third argument is a JSON object of headers, and the answer echoes its Subject under
        // EMAIL_SUBJECT_HEADER.
        api.prepareAssignmentView("agent1", assigned, "{\"Subject\":\"Assigned one\"}");
        JsonObject result = awaitCallback();
        assertEquals(assigned, result.getString(SupervisorApi.CALLBACK_RESULT_UID));
        assertEquals("Assigned one", result.getString(SupervisorApi.EMAIL_SUBJECT_HEADER));
        String uri = result.getString(SupervisorApi.CALLBACK_RESULT_URI);
        assertTrue(uri, uri.startsWith("/EemUi/view.jsp?baseURI=http://127.0.0.1:"));
        assertTrue(read(uri.substring(uri.indexOf('=') + 1)).contains("Body of Assigned one"));

        api.prepareSentView(sent, "{\"Subject\":\"Sent one\",\"Sender\":\"sales@example.com\"}");
        assertView(sent, "Sent one");
        api.prepareDeletedView(deleted, "1", "{\"Subject\":\"Deleted one\",\"Sender\":\"customer@example.com\"}");
        assertView(deleted, "Deleted one");
        api.prepareQueuedView(queued, "1", "{\"Subject\":\"Queued one\",\"Sender\":\"customer@example.com\"}");
        assertView(queued, "Queued one");

        // A message that is not in the queue answers with an error in place of a URI.
        api.prepareQueuedView("12345", "1", "{\"Subject\":\"Queued one\",\"Sender\":\"customer@example.com\"}");
        // Even on failure the answer carries the requested uid, with no URI and with an error
        // text.
        result = awaitCallback();
        assertEquals("12345", result.getString(SupervisorApi.CALLBACK_RESULT_UID));
        assertNull(result.getString(SupervisorApi.CALLBACK_RESULT_URI));
        assertNotNull(result.getString(SupervisorApi.CALLBACK_RESULT_ERROR));
    }

    /**
     * Each prepare call is awaited before the next one is made, so the answer read here belongs to
     * the call just made.
     */
    private void assertView(String uid, String subject) throws Exception {
        JsonObject result = awaitCallback();
        assertEquals(uid, result.getString(SupervisorApi.CALLBACK_RESULT_UID));
        assertEquals(subject, result.getString(SupervisorApi.EMAIL_SUBJECT_HEADER));
        assertNotNull(result.toString(), result.getString(SupervisorApi.CALLBACK_RESULT_URI));
    }

    /**
     * poll returns null after 20 seconds, and the assertion turns a missing answer into a failure
     * labelled "callback".
     */
    private JsonObject awaitCallback() throws Exception {
        String json = callbacks.poll(20, TimeUnit.SECONDS);
        assertNotNull("callback", json);
        return JsonUtil.parseJsonObject(json);
    }

    /** Files a message in the folder and returns its unique id as the mail manager computes it. */
    private String put(Folder folder, String subject, String from) throws Exception {
        // A Session built from empty Properties is enough, because the message is only built here
        // and appended by IMAP, never sent.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, "queue@example.com");
        message.setSubject(subject);
        message.setText("Body of " + subject);
        // saveChanges sets the Message-ID header; without it getMessageID returns null and the
        // hashCode on the return line would throw.
        message.saveChanges();
        folder.create(Folder.HOLDS_MESSAGES);
        folder.appendMessages(new Message[] { message });
        // The id is the decimal String.hashCode of the Message-ID, so it may be negative. It is
        // computed the same way MailboxFixture.assign computes uniqueId.
        return String.valueOf(message.getMessageID().hashCode());
    }

    /**
     * Reads the served page whole and decodes it as UTF-8. The loop ends when read returns -1, and
     * the finally block closes the stream even if a read fails.
     */
    private static String read(String uri) throws Exception {
        InputStream in = new URL(uri).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
