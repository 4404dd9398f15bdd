package com.melbevik.cad.eem.client;

import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.connector.EmailConfig;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.server.MailServer;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.security.CipherUtils;

import java.io.Closeable;
import java.lang.reflect.Field;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * The client against a real mailbox: MailServer (IMAP with folder delimiter '/' and SMTP on free
 * loopback ports) holding the folders the e-mail manager server makes, the agent desktop side
 * handing the client that IMAP store (user and password encrypted as MailClient decrypts them),
 * and the applet started as its host starts it. assign() files a mail for the agent the way the server's routing does.
 */
public class MailboxFixture implements Closeable {
    public static final String HOST = MailServer.HOST;
    public static final String USER = "eem";
    public static final String PASSWORD = "eem";
    public static final long WAIT = 20000;

    public final MailServer mailServer;
    public final DesktopSide desktop;
    public final JsWindow window = new JsWindow();
    public final EmailApplet applet;
    public final String agentId;
    public final String csqId;

    private int nextFolderId = 1;

    public MailboxFixture() throws Exception {
        mailServer = new MailServer();
        desktop = new DesktopSide();
        agentId = desktop.agent.getAgentID();
        csqId = desktop.csqs.get(0).getCSQID();
        Store store = store();
        try {
            for (String name : new String[] {"INBOX/" + csqId, "Handled", "Outbox", "Transfer/" + csqId}) {
                store.getFolder(name).create(Folder.HOLDS_MESSAGES);
            }
        } finally {
            store.close();
        }
        Field key = MailClient.class.getDeclaredField("CIPHER_KEY");
        key.setAccessible(true);
        String cipherKey = (String) key.get(null);
        desktop.mailstore = new MailstoreInfo(HOST, mailServer.imapPort,
            CipherUtils.getInstance().encryptString(USER, cipherKey), CipherUtils.getInstance().encryptString(PASSWORD, cipherKey));
        // EemConnector is one per JVM and keeps the configuration of an earlier test, which the page
        // would get at once: start without one, as a new page does.
        Field config = EemConnector.class.getDeclaredField("emailConfig");
        config.setAccessible(true);
        config.set(EemConnector.getInstance(), new EmailConfig());
        applet = EmailAppletStartTest.startApplet(window, desktop.getPort());
        if (window.await("onConfiguration", WAIT) == null || !awaitLogin()) {
            close();
            throw new IllegalStateException("The client did not take its configuration.");
        }
    }

    /** MailClient is one per JVM: waits until it has logged in to this mail server. */
    private boolean awaitLogin() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            MailstoreInfo info = MailClient.getInstance().getMailStoreInfo();
            if (info != null && info.getIMAPPort() == mailServer.imapPort) {
                return MailClient.getInstance().waitForConnection(WAIT);
            }
            Thread.sleep(50);
        }
        return false;
    }

    public Session session() {
        return mailServer.session();
    }

    /** The e-mail manager's mailbox, connected. */
    public Store store() throws Exception {
        return mailServer.store(USER);
    }

    /**
     * Files the mail as the server does: into INBOX/csq, then copied into a new
     * Assignments/agent/folderId.csq and flagged deleted in the queue folder. Returns the data the
     * server sends for it (Server.createAssignedEmailMessageData).
     */
    public EmailMessageData assign(MimeMessage mail) throws Exception {
        Store store = store();
        try {
            Folder queue = store.getFolder("INBOX/" + csqId);
            queue.appendMessages(new Message[] {mail});
            String folderId = Integer.toString(nextFolderId++);
            String folderName = "Assignments/" + agentId + "/" + folderId + "." + csqId;
            Folder assigned = store.getFolder(folderName);
            assigned.create(Folder.HOLDS_MESSAGES);
            queue.open(Folder.READ_WRITE);
            Message[] queued = queue.getMessages();
            queue.copyMessages(queued, assigned);
            queue.setFlags(queued, new Flags(Flags.Flag.DELETED), true);
            queue.close(true);

            assigned.open(Folder.READ_ONLY);
            MimeMessage message = (MimeMessage) assigned.getMessage(1);
            EmailUtils utils = new EmailUtils();
            EmailMessageData data = new EmailMessageData();
            data.csqId = csqId;
            data.folder = folderName;
            data.messageId = folderId;
            data.uniqueId = String.valueOf(String.valueOf(message.getMessageID()).hashCode());
            data.subject = message.getSubject() == null ? "" : message.getSubject();
            data.messageState = EmailMessageData.NEW;
            data.received = message.getReceivedDate().getTime();
            data.recipient = utils.getMessageRecipients(message);
            data.to = utils.getMessageToRecipients(message);
            data.cc = utils.getMessageCCRecipients(message);
            data.bcc = utils.getMessageBCCRecipients(message);
            data.sender = utils.getMessageSenders(message);
            data.replyTo = utils.getMessageReplyTo(message);
            data.respondFrom = desktop.csqs.get(0).getCSQEmail();
            assigned.close(false);
            return data;
        } finally {
            store.close();
        }
    }

    public void close() {
        applet.stop();
        applet.destroy();
        try {
            desktop.close();
        } catch (Exception e) {
            // closed
        }
        mailServer.close();
    }
}
