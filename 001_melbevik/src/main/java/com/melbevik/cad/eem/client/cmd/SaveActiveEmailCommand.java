/*
 * Writes the active email's draft when the editor reports changes or the mail client still holds
 * an unsaved draft, taking body, CC, BCC and attachments from a JSON object. initialize supplies
 * the email, the flags and the contents that execute reads, so it must be called first. An
 * autosave refreshes the message cache and reports a boolean result. A manual save clears the
 * display, sends a SAVED event and closes all folders.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad.eem.client.util.HtmlUtil;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;
import com.melbevik.util.log.SplkLevel;

import java.util.List;

import javax.mail.MessagingException;

/**
 * Process a request to save the current active email message.
 *
 */
public class SaveActiveEmailCommand extends BlockingCommand {
    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SaveActiveEmailCommand.class);

    private EmailMessageData activeEmail;
    /**
     * True when the editor content changed since the last save. Even when it is false, a draft
     * that was never saved is still written.
     */
    private boolean isDirty;
    /**
     * Chooses the ending. A manual save always clears the display and announces SAVED, even when
     * nothing needed writing.
     */
    private boolean isAutosave;
    private JsonObject contents;

    public void initialize(EmailMessageData activeEmail, boolean isDirty, boolean isAutosave, JsonObject contents) {
        this.activeEmail = activeEmail;
        this.isDirty = isDirty;
        this.isAutosave = isAutosave;
        this.contents = contents;
    }

    /**
     * Execute the command.
     */
    @Override
    public void execute() {
        log.callBegin("Begin. activeEmail=<%s>.", this.activeEmail);

        try {
            log.trace("isDirty=<%b>.", this.isDirty);

            //If doc was changed or draft not yet saved
            if ( this.isDirty || MailClient.getInstance().hasUnsavedDraft(this.activeEmail) ) {
                log.debug("Draft is dirty or was not previously saved, saving.");

                // The contents entry holds the editor HTML, and the plain-text body is derived
                // from it so the draft carries both forms.
                String contentsHTML = this.contents.getString("contents");
                log.dump("HTML Contents: <%s>.", contentsHTML);

                String contentsText = HtmlUtil.convertToText(contentsHTML);
                log.dump("Text Contents: <%s>.", contentsText);

                String cc = this.contents.getString("cc");
                log.dump("CC: <%s>.", cc);

                String bcc = this.contents.getString("bcc");
                log.dump("BCC: <%s>.", bcc);

                List<String> attachments = this.contents.getArray("attachments");
                if(log.wouldLog(SplkLevel.DUMP)) {
                    log.dump("Attachments:");
                    for (String attachment : attachments) {
                        log.dump("Attachment: <%s>", attachment);
                    }
                }

                // The mailstore setting is an int, and only the value 1 turns on reply-to
                // handling.
                boolean useReplyTo = EemConnector.getInstance().getConfig().getMailstoreConfig().getUseReplyTo() == 1;
                MailClient.getInstance().saveDraft(this.activeEmail, contentsText, contentsHTML, cc, bcc, attachments, useReplyTo);

                if (this.isAutosave) {
                    try {
                        ParsedEmailMessage parsedDraft = MailClient.getInstance().getParsedDraft(this.activeEmail);
                        // The cache key is built from the email's folder and unique id with 1 as
                        // its third part, and the just-saved parsed draft is stored under it.
                        MessageKey key = new MessageKey(this.activeEmail.folder, this.activeEmail.uniqueId, 1);
                        MessageServlet.getInstance().getCache().addMessage(key, parsedDraft);
                    } catch (Exception ex) {
                        log.debug("Unable to get parsed draft.");
                        log.stack(ex);
                    }

                    log.trace("Autosave callback");
                    EemConnector.getInstance().notifyAutosaveResult(true);
                }

            }

            if (!this.isAutosave) {
                EemConnector.getInstance().notifyClearEmailDisplay(this.activeEmail);
                log.trace("Sending message saved notification.");
                EemConnector.getInstance().sendMessage(EmailActionEvent.SAVED, this.activeEmail);
            }
        } catch (MessagingException e) {
            log.stack(e);
            e.printStackTrace();

            if (this.isAutosave) {
                log.trace("Autosave callback");
                EemConnector.getInstance().notifyAutosaveResult(false);
            } else {
                String message;
                message = EEMAppStringHelper.getInstance().getString("SaveError", "There was an error saving your message.");
                EemConnector.getInstance().notifyError(message, false);
            }
        } finally {
            log.debug("isAutosave=<%b>.", this.isAutosave);
            // Folders stay open across autosaves. They are closed only after a manual save,
            // whether that save succeeded or not.
            if (!this.isAutosave) {
                MailClient.getInstance().closeAllFolders();
            }
        }

        log.callEnd();
    }
}
