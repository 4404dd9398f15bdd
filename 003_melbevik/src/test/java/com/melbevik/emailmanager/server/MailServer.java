package com.melbevik.emailmanager.server;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * The mail server for tests: the repository's mailserver/run (Dovecot IMAP with folder delimiter
 * '/', Postfix SMTP) in a temporary folder on free loopback ports. Every user logs in with its own
 * name as password; mail to any address lands in the INBOX of its local part (user+detail@... in
 * user's). stop() and start() restart it on the same ports with the same mail.
 */
public class MailServer implements Closeable {
    public static final String HOST = "127.0.0.1";
    public final int imapPort;
    public final int smtpPort;
    private final File dir;
    private final File log;
    private Process process;

    public MailServer() throws IOException, InterruptedException {
        imapPort = freePort();
        smtpPort = freePort();
        dir = Files.createTempDirectory("mailserver").toFile();
        log = new File(dir, "run.log");
        start();
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** mailserver/run, found from the working folder (a module or the repository root) upwards. */
    private static File script() throws IOException {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File run = new File(d, "mailserver/run");
            if (run.isFile()) {
                return run;
            }
        }
        throw new IOException("mailserver/run not found above " + new File("").getAbsolutePath());
    }

    /** Starts the script and waits until it says both servers answer. */
    public void start() throws IOException, InterruptedException {
        process = new ProcessBuilder(script().getPath(), dir.getPath(), "" + imapPort, "" + smtpPort)
            .redirectErrorStream(true).redirectOutput(log).start();
        long end = System.currentTimeMillis() + 60000;
        while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ready")) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                stop();
                throw new IOException("The mail server did not start: "
                    + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            }
            Thread.sleep(100);
        }
    }

    /**
     * Stops both servers (the script stops them when its input closes); the mail stays. Open IMAP
     * sessions are ended first, as an outage ends them: Dovecot's own stop leaves them running here.
     */
    public void stop() throws InterruptedException {
        try {
            new ProcessBuilder("doveadm", "-c", new File(dir, "dovecot.conf").getPath(), "kick", "*")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start().waitFor();
            process.getOutputStream().close();
        } catch (IOException e) {
            // already gone
        }
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }

    public Session session() {
        Properties p = new Properties();
        p.setProperty("mail.smtp.host", HOST);
        p.setProperty("mail.smtp.port", "" + smtpPort);
        return Session.getInstance(p);
    }

    /** An IMAP store logged in as the user. */
    public Store store(String user) throws MessagingException {
        Store store = session().getStore("imap");
        store.connect(HOST, imapPort, user, user);
        return store;
    }

    /** Copies of the messages delivered to the user's INBOX (e.g. "customer" for customer@example.com). */
    public List<MimeMessage> received(String user) throws MessagingException {
        List<MimeMessage> messages = new ArrayList<MimeMessage>();
        Store store = store(user);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            for (Message m : inbox.getMessages()) {
                messages.add(new MimeMessage((MimeMessage) m));
            }
            inbox.close(false);
        } finally {
            store.close();
        }
        return messages;
    }

    /** Stops the servers and removes their folder, without waiting (the script takes a few seconds). */
    public void close() {
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            // already gone
        }
        Thread thread = new Thread("MailServer close") {
            public void run() {
                try {
                    MailServer.this.stop();
                } catch (InterruptedException e) {
                    return;
                }
                try (Stream<Path> files = Files.walk(dir.toPath())) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (IOException e) {
                    // left in the temp folder
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
