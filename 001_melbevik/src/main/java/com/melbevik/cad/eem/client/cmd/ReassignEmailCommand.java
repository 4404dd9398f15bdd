package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import javax.mail.MessagingException;

/**
 * Process a request to re-queue or transfer the provided email.
 */
public class ReassignEmailCommand implements Runnable {
    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(ReassignEmailCommand.class);

    private EmailMessageData activeEmail;
    /**
     * Null means a requeue to the email's own CSQ. Any non-null value, including an empty string,
     * means a transfer to that CSQ.
     */
    private String destinationCsq = null;

    /**
     * Create a new instance of {@link ReassignEmailCommand}.
     */
    public ReassignEmailCommand(final EmailMessageData activeEmail) {
        this.activeEmail = activeEmail;
    }

    /**
     * Create a new instance of {@link ReassignEmailCommand}.
     */
    public ReassignEmailCommand(final EmailMessageData activeEmail, final String destinationCsq) {
        this.activeEmail = activeEmail;
        this.destinationCsq = destinationCsq;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        log.callBegin();

        try {
            // In both branches the mail store move comes before the EEM notification. If the move
            // throws, EEM is never told.
            if (this.destinationCsq != null) { performTransfer(); }
            else { performRequeue(); }

            // The display is cleared only after both the move and the notification succeed. On any
            // failure it is not cleared.
            EemConnector.getInstance().notifyClearEmailDisplay(this.activeEmail);
        } catch (Exception e) {
            log.EEMUI2002(this.activeEmail, e);
            log.stack(e);

            String message;
            // The transfer text replaces the requeue text whenever destinationCsq is set, matching
            // the branch chosen above.
            message = EEMAppStringHelper.getInstance().getString("Error5", "There was an error re-queuing your message.");
            if (this.destinationCsq != null) {
                message = EEMAppStringHelper.getInstance().getString("Error4", "There was an error transferring your message.");
            }

            EemConnector.getInstance().notifyError(message, false);
        } finally {
            // Folders are closed on success and on failure alike.
            MailClient.getInstance().closeAllFolders();
            log.callEnd();
        }
    }

    /**
     * Transfer the active email to the destination CSQ.
     */
    private void performTransfer() throws MessagingException {
        // Move the message in the mail store.
        MailClient.getInstance().transferMessage(this.activeEmail, this.destinationCsq);

        // Notify EEM of the transfer.
        EemConnector.getInstance().transferMessage(this.activeEmail, this.destinationCsq);
    }

    /**
     * Return the active email to its own CSQ.
     */
    private void performRequeue() throws MessagingException {
        // Move the message in the mail store.
        MailClient.getInstance().transferMessage(this.activeEmail, this.activeEmail.csqId);

        // Notify EEM of the requeue.
        EemConnector.getInstance().requeueMessage(this.activeEmail);
    }
}
