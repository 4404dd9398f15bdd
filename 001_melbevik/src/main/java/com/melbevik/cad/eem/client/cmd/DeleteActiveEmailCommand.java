/*
 * Deletes the active email in two steps: first in the mail store, using the configured
 * deleted-email address, then in the connector, which also clears the email display. If any step
 * fails, the rest are skipped, the error is logged and a localized message with a default text is
 * shown.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.emailmanager.server.base.EmailMessageData;

public class DeleteActiveEmailCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(DeleteActiveEmailCommand.class);
      
   private EmailMessageData activeEmail;
   
   public DeleteActiveEmailCommand(EmailMessageData activeEmail)
   {
      this.activeEmail = activeEmail;
   }
   
   @Override
   public void run() 
   {
      log.callBegin();
      EemConnector connector = EemConnector.getInstance();

      try 
      {  
         String deletedAddress = connector.getConfig().getMailstoreConfig().getDeletedEmailAddress();
         MailClient.getInstance().deleteMessage(activeEmail, deletedAddress);
         // The connector is updated only after the mail store delete succeeds, so a mail-side
         // failure leaves the connector's view unchanged.
         connector.deleteMessage(activeEmail); 
         connector.notifyClearEmailDisplay(activeEmail);
      }
      catch (Exception e)  
      {
         log.EEMUI3001(activeEmail);
         log.stack(e);
         String message = EEMAppStringHelper.getInstance().getString("Error7", "There was an error deleting your message."); 
         EemConnector.getInstance().notifyError(message,  false);
      } finally 
      {
         // Folders are closed whether the delete succeeded or failed.
         MailClient.getInstance().closeAllFolders();
         log.callEnd();
      } 

   }
}
