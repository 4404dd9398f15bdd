/*
 * Runnable queued by SupervisorApi.prepareDeletedView. It finds the deleted message by UID, CSQ
 * id, subject and sender with a new MessageFinder and passes the key to callbackSuccess. Any
 * exception, including one thrown while calling back, becomes callbackFailure with the exception's
 * message. Only the message id and subject are reported back; the CSQ id and sender are used just
 * for the lookup.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.SupervisorApi;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MessageFinder;

public class PrepareDeletedViewCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(PrepareDeletedViewCommand.class);

   private SupervisorApi supervisorApi;
   private String messageId;
   private String csqId;
   private String subject;
   private String sender;

   public PrepareDeletedViewCommand(SupervisorApi callbackApi, String messageId, String csqId, String subject, String sender)
   {
      this.supervisorApi = callbackApi;
      this.messageId = messageId;
      this.csqId = csqId;
      this.subject = subject;
      this.sender = sender;
   }

   @Override
   public void run()
   {
      MessageFinder finder = new MessageFinder();
      try
      {
         MessageKey key = finder.findDeletedMessage(messageId, csqId, subject, sender);
         log.debug("Find of message succeeded. Key<%s>.", key);
         supervisorApi.callbackSuccess(key, messageId, subject);
         log.trace("Finished calling callback function.");
      }
      catch (Exception e)
      {
         log.stack(e);
         supervisorApi.callbackFailure(e.getMessage(), messageId, subject);
      }
   }
}
