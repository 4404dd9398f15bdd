/*
 * Forwards the active email. The user's HTML contents, addresses and attachment paths come from a
 * JSON object, and the inbound attachments are downloaded and added to the user's attachments. The
 * sender address and template come from the email's CSQ settings. A matching template text is put
 * in front of both the plain-text and HTML bodies before the mail client sends the forward.
 * Temporary folders are deleted afterwards, and any failure inside the try shows a localized
 * error.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.connector.EmailConfig;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.mail.DraftUtil;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad.eem.client.util.HtmlUtil;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonObject;
import com.melbevik.util.log.SplkLevel;

import java.util.Collection;
import java.util.List;

public class ForwardActiveEmailCommand implements Runnable
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(ForwardActiveEmailCommand.class);
   private EmailMessageData activeEmail;
   private JsonObject contents;   
   
   public ForwardActiveEmailCommand(EmailMessageData activeEmail, JsonObject contents)
   {
      this.activeEmail = activeEmail;
      this.contents = contents;
   }

   /**
    * Returns the text of the first template whose templateID equals the CSQ's forward template id,
    * searched in collection order. It returns an empty string when none matches, including when
    * the id is null, and run treats that as no template.
    */
   private String getEmailTemplateText(Collection<TemplateInfo> templates, String emailTemplateToUseForForward)
   {        
      for(TemplateInfo templateInfo: templates)
      {
         if(templateInfo.templateID.equals(emailTemplateToUseForForward))
         {
            return templateInfo.templateText;
         }
      }
      return "";
   }
   
   @Override
   public void run()
   {
      log.callBegin();
      MailClient mailClient = MailClient.getInstance();
      EmailConfig emailConfig = EemConnector.getInstance().getConfig();
      
      // These lookups sit before the try, so an exception here leaves run without the error
      // notification. A null CSQ info only fails later, inside the try.
      CSQInfo emailCSQInfo = emailConfig.getCSQInfo(activeEmail.csqId);
      Collection<TemplateInfo> templates = emailConfig.getTemplateInfo();
      
      try
      {
         // Downloads the original message's attachments and returns their local paths, which are
         // appended to the outgoing list below.
         List<String> inboundAttachPaths = MailClient.getInstance().downloadInboundattachments(activeEmail);
         log.trace("Getting contents.");
         String contentsHTML = contents.getString("contents");
         log.dump("HTML Contents: <%s>.", contentsHTML);
         log.trace("Converting contents to text.");
         // The plain-text body is derived from the HTML, so both parts of the forward carry the
         // same content.
         String contentsText = HtmlUtil.convertToText(contentsHTML);
         log.dump("Text Contents: <%s>.", contentsText);

         log.trace("Getting TO Addresses.");
         String to = contents.getString("to");
         log.dump("TO: <%s>.", to);         

         log.trace("Getting CC Addresses.");
         String cc = contents.getString("cc");
         log.dump("CC: <%s>.", cc);         

         log.trace("Getting BCC Addresses.");
         String bcc = contents.getString("bcc");
         log.dump("BCC: <%s>.", bcc);         
         
         log.trace("Getting attachments");         
         List<String> attachments = contents.getArray("attachments");
         
         //adding inbound attachments to the list of attachments
         for(String inboundAttachment : inboundAttachPaths)
         {
            log.debug("inbound Attachment paths: <%s>",inboundAttachment);
            // Inbound paths are appended to the list returned for the attachments key, so the
            // forward carries both the user's files and the original ones.
            attachments.add(inboundAttachment);
         }         
         
         // The guard skips the loop entirely when DUMP output would be discarded.
         if (log.wouldLog(SplkLevel.DUMP))
         {
            log.dump("Attachments:");
            for(String attachment : attachments)
            {
               log.dump("Attachment: <%s>", attachment);
            }         
         }
         
         String emailAddressToUseForForward = emailCSQInfo.getCSQForwardEmailFromAddress();         
         String emailTemplateToUseForForward = emailCSQInfo.getCSQForwardEmailTemplate();         
         
         // Get the email template text        
         String emailTemplateText = getEmailTemplateText(templates,emailTemplateToUseForForward);
         
         //Prepend the content with the emailTemplateText
         log.trace("Forwarding message. with template text <%s>, from email id as <%s> ", 
                 emailTemplateText, emailAddressToUseForForward);
         
         // Example: template "FYI" with HTML "<p>Hi</p>" and text "Hi" gives HTML
         // "FYI<hr><p>Hi</p>" and text "FYI\nHi". An empty template leaves both bodies unchanged.
         if(!"".equals(emailTemplateText))
         {
             contentsText =  emailTemplateText + "\n" + contentsText;
             contentsHTML = emailTemplateText + "<hr>" + contentsHTML;
         }         
         
         // Temporary folders are deleted only after a successful forward. If forwardMessage
         // throws, control goes to the catch and they are left in place.
         mailClient.forwardMessage(this.activeEmail, contentsText, contentsHTML, to, cc, bcc, attachments, emailAddressToUseForForward);

         //deleting temporary folders used for attachments
         DraftUtil.deleteTemporaryFolders();         

      }
      catch (Exception e)
      {
         log.EEMUI3011(activeEmail);
         log.stack(e);
         String message = EEMAppStringHelper.getInstance().getString("ErrorForwarding", "There was an error forwarding your message.");
         EemConnector.getInstance().notifyError(message, false);
      }
      finally
      {
         log.callEnd();
      }
   }
}
