/*
 * Finds a sent message by its id, subject and sender, with no CSQ id involved, and reports the
 * result to the SupervisorApi given at construction. It passes either the found MessageKey or the
 * failure message.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.SupervisorApi;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MessageFinder;

public class PrepareSentViewCommand implements Runnable {
    private static final SplkLoggerEemUi log =
            new SplkLoggerEemUi(PrepareSentViewCommand.class);
    private SupervisorApi supervisorApi;
    private String messageId;
    private String subject;
    private String sender;

    public PrepareSentViewCommand(final SupervisorApi callbackApi, final String messageId, final String subject,
                                  final String sender) {
        this.supervisorApi = callbackApi;
        this.messageId = messageId;
        this.subject = subject;
        this.sender = sender;
    }

    @Override
    public void run() {
        final MessageFinder finder = new MessageFinder();
        try {
            MessageKey key = finder.findSentMessage(this.messageId, this.subject, this.sender);
            log.debug("Find of message succeeded. Key<%s>.", key);
            this.supervisorApi.callbackSuccess(key, this.messageId, this.subject);
            log.trace("Finished calling callback function.");
        } catch (Exception e) {
            log.stack(e);
            this.supervisorApi.callbackFailure(e.getMessage(), this.messageId, this.subject);
        }
    }
}
