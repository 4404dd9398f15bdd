/*
 * Builds everything a test needs on loopback ports: a mail server, a ControllingServer that prints
 * nothing, and an EEMServerMain pointed at that controller, whose private server field is exposed
 * and which is then logged in. A test calls start with settings() (or its own properties) to put
 * the manager to work, sends mail by SMTP with sendMail, and polls folders by IMAP with subjects
 * or awaitMail. close shuts the manager down through the controller before closing the sockets and
 * the mail server.
 */
package com.melbevik.emailmanager.server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.emailmanager.server.base.Configuration;
import com.melbevik.emailmanager.server.base.EEMServerMain;
import com.melbevik.emailmanager.server.base.Server;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Test harness: the mail server (MailServer: IMAP with folder delimiter '/', SMTP) and the
 * controlling-server stand-in on free loopback ports, and the e-mail manager started as EEMServerMain
 * starts it (constructor, then login). Mail to eem+anything@localhost lands in the manager's mailbox (eem).
 */
public class EmailManagerHarness implements Closeable {
    public static final String HOST = "127.0.0.1";
    public static final String USER = "eem";
    public static final String PASSWORD = "eem";
    public static final String QUEUE = "support";
    public static final String QUEUE_ADDRESS = "eem+support@localhost";
    public static final String AGENT = "agent1";
    public static final long WAIT = 20000;

    public final MailServer mailServer;
    public final ControllingServer controller;
    public final EEMServerMain main;
    public final Server server;

    public EmailManagerHarness() throws Exception {
        mailServer = new MailServer();
        controller = new ControllingServer(0, null);
        // The controller must exist first because its listening port is what the manager connects
        // to.
        main = new EEMServerMain(HOST, controller.getPort(), "conf/log4j.properties");
        // Reads the private field by name through reflection, so renaming that field in
        // EEMServerMain makes the constructor throw NoSuchFieldException.
        Field field = EEMServerMain.class.getDeclaredField("server");
        field.setAccessible(true);
        server = (Server) field.get(main);
        // The controller's reader thread answers this login with a confirmation and records the
        // link; awaitLogin polls for that record.
        main.login();
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket, so the number returned
     * is no longer held by anything.
     */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** The settings the stand-in would read from its file: this mail server, one queue, one agent. */
    public Properties settings() {
        Properties p = new Properties();
        p.setProperty(Configuration.imapHostKey, HOST);
        p.setProperty(Configuration.imapPortKey, "" + mailServer.imapPort);
        p.setProperty(Configuration.imapLoginKey, USER);
        p.setProperty(Configuration.imapPasswordKey, PASSWORD);
        p.setProperty(Configuration.smtpHostKey, HOST);
        p.setProperty(Configuration.smtpPortKey, "" + mailServer.smtpPort);
        p.setProperty(Configuration.smtpLoginKey, USER);
        p.setProperty(Configuration.smtpPasswordKey, PASSWORD);
        // ControllingServer.sendQueues turns the key csq.support.addresses into queue id support;
        // with no responseAddress key the response address becomes the first sorted address, here
        // eem+support@localhost.
        p.setProperty("csq." + QUEUE + ".addresses", QUEUE_ADDRESS);
        // Used only by sendAgents, which start does not call, so agents log in only when a test
        // asks.
        p.setProperty("agent." + AGENT + ".csqs", QUEUE);
        return p;
    }

    /** Waits for the login, then sends the settings, the queues and Startup. */
    public void start(Properties settings) throws Exception {
        // Every send throws IllegalStateException until the manager has logged in, so this wait
        // comes first; Startup goes last, after the parameters and queues it relies on.
        waitForLogin();
        controller.sendParameters(settings);
        controller.sendQueues(settings);
        controller.sendStartup();
    }

    public void waitForLogin() throws Exception {
        // WAIT is 20000 ms, so a manager that never logs in fails the test after 20 seconds.
        if (!controller.awaitLogin(WAIT)) {
            throw new IllegalStateException("The e-mail manager did not log in.");
        }
    }

    public Session session() {
        Properties p = new Properties();
        p.setProperty("mail.smtp.host", HOST);
        p.setProperty("mail.smtp.port", "" + mailServer.smtpPort);
        return Session.getInstance(p);
    }

    /** Sends a mail by SMTP. */
    public void sendMail(String to, String subject) throws Exception {
        MimeMessage message = new MimeMessage(session());
        message.setFrom(new InternetAddress("customer@example.com"));
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject(subject);
        message.setText("Hello from " + subject);
        Transport.send(message);
    }

    /** Subjects of the messages in a folder of the manager's mailbox, read by IMAP; empty if none. */
    public String subjects(String folderName) throws Exception {
        Store store = session().getStore("imap");
        store.connect(HOST, mailServer.imapPort, USER, PASSWORD);
        try {
            Folder folder = store.getFolder(folderName);
            // A missing folder yields an empty string instead of an error, so awaitMail can poll a
            // folder the manager has not created yet.
            if (!folder.exists()) {
                return "";
            }
            folder.open(Folder.READ_ONLY);
            StringBuilder subjects = new StringBuilder();
            for (Message m : folder.getMessages()) {
                // Messages flagged deleted but not yet expunged are skipped, so a message moved
                // elsewhere stops counting here.
                if (!m.isSet(javax.mail.Flags.Flag.DELETED)) {
                    // Ending each subject with a newline lets awaitMail match whole subjects:
                    // "queued\n" does not match a message titled "queued later".
                    subjects.append(m.getSubject()).append('\n');
                }
            }
            folder.close(false);
            return subjects.toString();
        } finally {
            store.close();
        }
    }

    /** Waits until the folder holds a message with the subject. */
    public boolean awaitMail(String folderName, String subject) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // Each pass opens a new IMAP connection; at a 200 ms pause and a 20000 ms limit that is
        // roughly 100 polls at most.
        while (!subjects(folderName).contains(subject + "\n")) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    public void close() {
        try {
            // If the manager never logged in, send throws and is caught; a missing confirmation
            // within 2000 ms is not an error either, so close always goes on to the sockets and
            // the mail server.
            controller.send(new EEMShutdownEvent(EEMEvent.getNextSequence()));
            controller.await(EEMConfirmationEvent.class, 2000);
        } catch (Exception e) {
            // not logged in
        }
        controller.close();
        mailServer.close();
    }
}
