/*
 * Runnable queued by SupervisorApi.prepareAssignmentView. It looks up the message for the given
 * agent, message UID and subject with a new MessageFinder and reports the key through
 * callbackSuccess. Any exception, including one thrown inside callbackSuccess, is logged and
 * turned into callbackFailure with the exception's message, which may be null. Both callbacks
 * carry the same message id and subject.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.SupervisorApi;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MessageFinder;

public class PrepareAssignmentViewCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(PrepareAssignmentViewCommand.class);

   private SupervisorApi supervisorApi;
   private String agentId;
   private String messageId;
   private String subject;

   public PrepareAssignmentViewCommand(SupervisorApi callbackApi, String agentId, String messageId, String subject)
   {
      this.supervisorApi = callbackApi;
      this.agentId = agentId;
      this.messageId = messageId;
      this.subject = subject;
   }

   @Override
   public void run()
   {
      MessageFinder finder = new MessageFinder();
      try
      {
         MessageKey key = finder.findAssignedMessage(agentId, messageId, subject);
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
