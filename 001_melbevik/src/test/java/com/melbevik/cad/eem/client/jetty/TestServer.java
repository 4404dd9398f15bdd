/*
 * Manual test that logs in to an IMAP server, loads every message of one folder into an unbounded
 * cache, hands that cache to the message servlet, then serves it on port 1337.
 */
package com.melbevik.cad.eem.client.jetty;

import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageCache;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.jetty.message.source.UnboundedMessageCache;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.ParsedEmailMessage;

import javax.mail.Folder;
import javax.mail.Message;

public class TestServer {

    public static void main(String[] args) {
        try {
            EmailUtils util= new EmailUtils();

            util.setOperationRecoveryEnabled(false);

            try {
                util.logoutIMAP();

                // A login failure is only printed, and the run goes on after two seconds, so
                // getFolder may then fail and the outer catch exits with -1.
                util.loginIMAP("203.0.113.10", "143", "testuser", "<password>", false);
            }
            catch (Exception e) {
                e.printStackTrace();

                Thread.sleep(2000);
            }

            MessageCache cache = new UnboundedMessageCache();
            MessageKey key = new MessageKey("Notes/12345", "12345", 0);
            Folder f = util.getFolder("Notes/Sample");


            for (Message m : f.getMessages()) {
                ParsedEmailMessage em= new ParsedEmailMessage(m);

                cache.addMessage(key, em);

                // Folder and uid stay the same and only the index rises, so three messages are
                // stored at indexes 0, 1 and 2.
                key= new MessageKey(key.getFolder(), key.getUid(), key.getIndex() + 1);
            }

            // The cache is set before start, so the servlet holds it by the time the server takes
            // requests.
            MessageServlet.getInstance().setCache(cache);

            InternalServer server = new InternalServer(1337);

            server.start();

            System.out.println("Server is running, base URI: " + server.getBaseUri());
        }
        catch (Exception e) {
            e.printStackTrace();

            System.out.println("Could not connect, exiting.");

            System.exit(-1);
        }
    }
}
