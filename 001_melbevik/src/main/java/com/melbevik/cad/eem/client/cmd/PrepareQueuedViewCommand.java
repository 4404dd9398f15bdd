/*
 * Looks up a queued message by its id, CSQ id, subject and sender, then reports the result to the
 * SupervisorApi given at construction. It calls callbackSuccess with the found MessageKey, or
 * callbackFailure with the exception's message.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.SupervisorApi;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MessageFinder;

public class PrepareQueuedViewCommand implements Runnable {
    private static final SplkLoggerEemUi log =
            new SplkLoggerEemUi(PrepareQueuedViewCommand.class);
    private SupervisorApi supervisorApi;
    private String messageId;
    private String csqId;
    private String subject;
    private String sender;

    public PrepareQueuedViewCommand(final SupervisorApi callbackApi, final String messageId, final String csqId,
            final String subject, final String sender) {
        this.supervisorApi = callbackApi;
        this.messageId = messageId;
        this.csqId = csqId;
        this.subject = subject;
        this.sender = sender;
    }

    @Override
    public void run() {
        // A new finder is created on every run, and none is kept between runs.
        MessageFinder finder = new MessageFinder();
        try {
            MessageKey key = finder.findQueuedMessage(this.messageId, this.csqId, this.subject, this.sender);
            log.debug("Find of message succeeded. Key<%s>.", key);
            this.supervisorApi.callbackSuccess(key, this.messageId, this.subject);
            log.trace("Finished calling callback function.");
        } catch (Exception e) {
            log.stack(e);
            this.supervisorApi.callbackFailure(e.getMessage(), this.messageId, this.subject);
        }
    }
}
