/*
 * Loads the agent's assignments once the mail connection is ready. It waits for the connection,
 * tries to tidy the assignment folders, then fetches the assignments and sends them to the
 * connector's client as a drafts event. It then marks drafts as loaded and clears the email
 * display. Mail folders are closed whatever the outcome.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.emailmanager.server.base.EmailMessageData;

import java.util.Vector;

public class LoadAssignmentsCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(LoadAssignmentsCommand.class);
   

   @Override
   public void run()
   {
      log.callBegin();

      try 
      {
         // The timeout is 1000 * 60 = 60,000 milliseconds, one minute. A false result skips
         // loading and only logs.
         boolean connected = MailClient.getInstance().waitForConnection(1000L * 60);
         if (connected)
         {
            try
            {
               log.debug("Cleaning up assignments folders.");
               // A cleanup failure is logged at debug level and loading continues.
               MailClient.getInstance().cleanupAssignments();
            }
            catch (Exception e)
            {
               log.debug("Unable to cleanup assignments.");
               log.stack(e);
            }
            
            // The drafts event is sent before draftsLoaded(true), and the display is cleared last.
            Vector<EmailMessageData> assignments = MailClient.getInstance().getAssignments();
            EemConnector.getInstance().getClient().sendEmailDraftsEvent(assignments);
            EemConnector.getInstance().draftsLoaded(true);
            EemConnector.getInstance().notifyClearEmailDisplay();
         }
         else
         {
            log.EEMUI3002();
            log.debug("Not connected to mail server.");
         }
      }
      catch (Exception e) 
      {
         log.EEMUI3002();
         log.stack(e);
      }
      finally
      {
         MailClient.getInstance().closeAllFolders();
      }
      log.callEnd();
   }   
}
