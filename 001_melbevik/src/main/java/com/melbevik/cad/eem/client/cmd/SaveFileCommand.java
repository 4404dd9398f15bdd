/*
 * Copies a file, given by its path, to a destination the user picks in a save dialog. The dialog
 * is titled with a localized prompt and prefilled with the source file's name. Cancelling leaves
 * the file system untouched. Any failure is logged and shown to the user as a localized error.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.util.MiscUtil;

import java.io.File;

/**
 * Handle the request to save an attachment to the user's file system.
 */
public class SaveFileCommand implements Runnable {
    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SaveFileCommand.class);

    private String path;

    /**
     * Create a new instance of {@link SaveFileCommand}.
     */
    public SaveFileCommand(final String path) {
        this.path = path;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        log.callBegin();

        try {
            final String title = EEMAppStringHelper.getInstance().getString("SaveFilePrompt", "Save File As...");
            // Only the name part of the path is offered as the default, so "/tmp/a/report.pdf" is
            // offered as "report.pdf".
            File source = new File(this.path);
            String dest = MiscUtil.showChooseFileDialog(title, false, source.getName(), null);

            // A null result means the user cancelled, so no copy happens and no error is shown.
            if (dest != null) {
                File destinationFile = new File(dest);
                log.debug("Copying <%s> to <%s>.", source, destinationFile);
                MiscUtil.copyFile(source, destinationFile);
            } else {
                log.debug("User cancelled the operation.");
            }
        } catch(Exception e) {
            // Failures are logged and the user is shown an error.
            log.debug("Unable to save <%s>.", this.path);
            log.stack(e);
            String message = EEMAppStringHelper.getInstance().getString("SaveFileError", "Unable to save the file.");
            EemConnector.getInstance().notifyError(message, false);
        } finally{
            log.callEnd();
        }
    }
}
