/*
 * Sends the active email written in the editor, or forwards it for review instead. The agent's
 * review flag and the email's CSQ settings choose between the two paths. The review path saves the
 * draft with handled details and moves it to the forward CSQ. The direct path saves, sends,
 * finalizes and raises SENT. Any failure shows a localized error, and all folders are closed at
 * the end.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.connector.EmailConfig;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;
import com.melbevik.util.log.SplkLevel;

import java.util.Collections;
import java.util.List;

/**
 * Handle request to send the active email.
 *
 */
public class SendActiveEmailCommand implements Runnable {
    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SendActiveEmailCommand.class);

    private EmailMessageData activeEmail;
    private JsonObject contents;
    /**
     * Optional. It is used only on the direct-send path and stays null when the two-argument
     * constructor is used.
     */
    private String eMailIdToUseForReviewCSQ;

    /**
     * Create a new instance of {@link SendActiveEmailCommand}.
     */
    public SendActiveEmailCommand(EmailMessageData activeEmail, JsonObject contents) {
        this.activeEmail = activeEmail;
        this.contents = contents;
    }

    public SendActiveEmailCommand(EmailMessageData activeEmail, JsonObject contents, String eMailIdToUseForReviewCSQ) {
        this.activeEmail = activeEmail;
        this.contents = contents;
        this.eMailIdToUseForReviewCSQ = eMailIdToUseForReviewCSQ;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        SendActiveEmailCommand.log.callBegin();

        MailClient mailClient = MailClient.getInstance();

        try {
            log.trace("Getting contents.");
            String contentsHTML = this.contents.getString("contents");
            log.dump("HTML Contents: <%s>.", contentsHTML);

            log.trace("Converting contents to text.");
            // The text body is derived from the HTML so that both the draft and the sent message
            // carry both forms.
            String contentsText = ParsedEmailMessage.html2text(contentsHTML);
            log.dump("Text Contents: <%s>.", contentsText);

            log.trace("Getting CC Addresses.");
            String cc = this.contents.getString("cc");
            log.dump("CC: <%s>.", cc);

            log.trace("Getting BCC Addresses.");
            String bcc = this.contents.getString("bcc");
            log.dump("BCC: <%s>.", bcc);

            log.trace("Getting attachments");
            List<String> attachments = this.contents.getArray("attachments");
            if(log.wouldLog(SplkLevel.DUMP)) {
                log.dump("Attachments:");
                for (String attachment : attachments) {
                    log.dump("Attachment: <%s>", attachment);
                }
            }

            String forwardCSQ;
            String csqReviewType;
            boolean isAgentReviewed;
            EmailConfig emailConfig = EemConnector.getInstance().getConfig();
            isAgentReviewed = emailConfig.getAgentInfo().getIsReviewed();

            log.trace("Email of CSQ Id : %s", this.activeEmail.csqId);
            CSQInfo emailCSQInfo = emailConfig.getCSQInfo(this.activeEmail.csqId);
            forwardCSQ = emailCSQInfo.getCSQForwardCSQ();
            csqReviewType = emailCSQInfo.getCSQReviewType();
            boolean useReplyTo = emailConfig.getMailstoreConfig().getUseReplyTo() == 1;

            log.trace("Is agent reviewed : %s, ForwardCSQ is set to %s, ReviewType is %s ", isAgentReviewed, forwardCSQ, csqReviewType);
            // Review forwarding needs all three conditions: the review type is not "review", the
            // agent is flagged as reviewed, and the forward CSQ is not "--Select--". For example,
            // a reviewed agent on a CSQ of type "review" still sends directly.
            if (!"review".equals(csqReviewType) && isAgentReviewed && !"--Select--".equals(forwardCSQ)) {
                // Agents ID
                this.activeEmail.handledBy = emailConfig.getAgentInfo().getAgentID();

                // Current time
                this.activeEmail.handledDate = System.currentTimeMillis();

                // The handled details are set on the shared email object before the save and the
                // transfer, so both calls see them.
                log.debug("Setting handled details to handledBy=(%s), handledDate=(%s).", this.activeEmail.handledBy, this.activeEmail.handledDate);

                log.trace("Saving final draft.");
                mailClient.saveDraft(this.activeEmail, contentsText, contentsHTML, cc, bcc, attachments, useReplyTo);

                log.debug("Transferring message (%s) to (%s).", this.activeEmail, forwardCSQ);
                // The message is moved in the mail store first and reported to EEM afterwards, so
                // if the move throws, EEM is never told.
                mailClient.transferMessage(this.activeEmail, forwardCSQ);

                EemConnector.getInstance().transferMessageForReview(this.activeEmail, forwardCSQ);
            } else {
                log.trace("Saving final draft.");
                // The draft is saved with an empty attachment list and the extra "Handled"
                // argument, while the attachments go with the sent message on the next call.
                mailClient.saveDraft(this.activeEmail, contentsText, contentsHTML, cc, bcc, Collections.EMPTY_LIST, "Handled", useReplyTo);

                log.trace("Sending message with eMailIdToUseForReviewCSQ <%s>.", this.eMailIdToUseForReviewCSQ);
                mailClient.sendMessage(this.activeEmail, contentsText, contentsHTML, cc, bcc, attachments, this.eMailIdToUseForReviewCSQ, useReplyTo);

                log.trace("Deleting assignments folder");
                // Finalizing runs only after sendMessage returns. A failed send therefore skips
                // both the finalizing and the SENT event.
                mailClient.finalizeResponse(this.activeEmail);

                EemConnector.getInstance().sendMessage(this.activeEmail, EmailActionEvent.SENT);
            }

            // This is reached only when the chosen path finished without throwing. On failure the
            // display is left as it is.
            EemConnector.getInstance().notifyClearEmailDisplay(this.activeEmail);
        } catch (Exception e) {
            log.EEMUI3005(this.activeEmail);
            log.stack(e);

            String message;
            message = EEMAppStringHelper.getInstance().getString("Error3", "There was an error sending your message.");
            EemConnector.getInstance().notifyError(message, false);
        } finally {
            // Runs after success and after failure, so every send attempt ends with all mail
            // folders closed.
            MailClient.getInstance().closeAllFolders();
            SendActiveEmailCommand.log.callEnd();
        }
    }
}
