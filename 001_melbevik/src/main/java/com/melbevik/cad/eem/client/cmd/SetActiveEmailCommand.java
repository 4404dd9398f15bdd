/*
 * Loads an email into the UI when run. It fetches the body from the mail client, retrying until
 * the body's received time, sender and subject agree with the header data, and caches that body in
 * the message servlet. It then sends the connector a JSON record with content and print URIs,
 * inbound attachments and any draft. A null email clears the display instead. loadDraft prefers an
 * in-memory unsaved draft over a stored one; for a stored draft it also caches the draft, may
 * record its sender for review CSQs, and writes its file attachments to a temp folder through
 * downloadDraftAttachments.
 */
package com.melbevik.cad.eem.client.cmd;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.connector.EmailConfig;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageCache;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.cad.eem.client.mail.UnsavedDraft;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.emailmanager.server.utils.TempFolder;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;

/**
 * Command for setting the active email.
 */
public class SetActiveEmailCommand implements Runnable {
  /**
   * The log.
   */
  private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SetActiveEmailCommand.class);

  /**
   * Constant for suffix of temp folder.
   */
  private static final String TEMP_SUFFIX = "_draft_attachments";

  /**
   * The active email.
   */
  private EmailMessageData activeEmail;

  /**
   * To determine whether the email is associated with a review CSQ.
   */
  private boolean isMailForReviewCSQ;

  /**
   * Email Id to be used if the mail is for Review CSQ.
   */
  private String eMailIdToUseForReviewCSQ;

  /**
   * Constructor
   * @param activeEmail the email to make active, or null to clear the display
   */
  public SetActiveEmailCommand(EmailMessageData activeEmail) {
    // Only stores the email; all fetching and notification happens in run.
    this.activeEmail = activeEmail;
  }

  @Override
  public void run() {
    log.callBegin();
    try {
      if (activeEmail != null) {
        EemConnector.getInstance().notifyLoading(false);
        // The save error is reported but does not stop the switch; the new email is still applied
        // below.
        if (EemConnector.getInstance().isActiveEmailUnsaved()) {
          String message = EEMAppStringHelper.getInstance().getString("SaveError",
                  "There was an error saving your message.");
          EemConnector.getInstance().notifyError(message, true);
        }
        EemConnector.getInstance().applySetActveEmail(activeEmail);
        EmailConfig emailConfig = EemConnector.getInstance().getConfig();
        CSQInfo emailCSQInfo = emailConfig.getCSQInfo(activeEmail.csqId);
        String csqReviewType = emailCSQInfo.getCSQReviewType();
        // Must be set before loadDraft runs, because loadDraft reads it to decide whether to
        // capture the stored draft's sender. Comparing with the constant first gives false for a
        // null review type.
        isMailForReviewCSQ = "review".equals(csqReviewType);
        log.trace("Is the e-Mail for a review CSQ <%s>", isMailForReviewCSQ);

        // Sometimes the header pulled from the mailserver doesn't match the body of that header
        // So let's try to load it a few times and see if we get just one that works
        ParsedEmailMessage message = null;
        boolean match = false;
        // At most three fetches; the loop stops at the first attempt where all three fields agree.
        for (int i = 0; i < 3; i++) {
          message = MailClient.getInstance().getAssignedMessage(activeEmail);


          long hReceived = activeEmail.received;
          long bReceived = message.getDateReceived().getTime();
          String hSender = activeEmail.sender;
          String bSender = message.getFrom();
          String hSubject = activeEmail.subject;
          String bSubject = message.getSubject();

          log.trace("Retrieve mail body. Attempt # <%d>, hReceived=<%d>, bReceived=<%d>, hSender=<%s>, bSender=<%s>, hsubject=<%s>, bsubject=<%s>", i+1, hReceived, bReceived, hSender, bSender, hSubject, bSubject);

          // Example: header received 1000 ms and body 1000 ms with the same sender, but different
          // subjects, gives no match and another fetch. The received times must be exactly equal.
          if (hReceived == bReceived
              && hSender.equals(bSender)
              && hSubject.equals(bSubject)) {
            //everything good. Go about our business
            match = true;
            break;
          }

          //Got bad data. Keep trying
          log.debug("Mismatched body & header detected! Will retry to re-download body from IMAP. Attempt # <%d>", i+1);
        }

        // After three mismatches, message still holds the last body fetched, and that body is what
        // gets cached and displayed.
        if (!match) {
          //Well that was a complete failure...
          log.EEMUI3012(activeEmail, message);
          log.debug("Mismatched body & header detected! Maximum number of attempts reached! Will default and display message from IMAP.");
        }

        // Part 0 identifies the received message; loadDraft caches the draft under the same folder
        // and uniqueId with part 1.
        MessageKey key = new MessageKey(activeEmail.folder, activeEmail.uniqueId, 0);
        MessageCache cache = MessageServlet.getInstance().getCache();
        // Clearing first leaves the cache holding only this email's message and, later, its draft.
        cache.clear();
        cache.addMessage(key, message);
        String uri = MessageServlet.getInstance().getMessageContentURI(key);
        log.trace("Content URI: <%s>.", uri);
        String printUri = MessageServlet.getInstance().getMessagePrintURI(key);
        log.trace("Print URI: <%s>.", printUri);

        JsonObject messageData = EmailMessageDataUtil.convertToJson(activeEmail);
        messageData.putString("contentURI", uri);
        messageData.putString("printURI", printUri);
        
        // A null draft (none stored, or its fetch failed) adds no draft or respond_from fields.
        JsonObject draft = loadDraft();
        if (draft != null && !draft.isEmpty()) {
          log.trace("emailIdToUseForReviewCSQ <%s>.", eMailIdToUseForReviewCSQ);
          // Only set when loadDraft used a stored draft for a review CSQ, so unsaved drafts never
          // add respond_from.
          if (eMailIdToUseForReviewCSQ != null) {
            messageData.putString("respond_from", eMailIdToUseForReviewCSQ);
          }
          messageData.putJsonObject("draft", draft);
        }
        
        messageData.putArray("attachments", EmailMessageDataUtil.getInboundAttachments(message, uri));

        EemConnector.getInstance().notifySetActiveEmail(messageData);
      } else {
        //We are clearing the active email.  This is allowed.
        log.debug("Active Email is null.");
        EemConnector.getInstance().notifyClearEmailDisplay();
      }
    } catch (Exception e) {
      log.EEMUI3003(activeEmail);
      log.stack(e);
      String message = EEMAppStringHelper.getInstance().getString("Error8", "An error has occurred.");
      EemConnector.getInstance().notifyError(message, false);
    } finally {
      log.callEnd();
    }
  }

  /**
   * Load the draft from MailClient.
   * @return JsonObject representation of the draft.
   */
  private JsonObject loadDraft() {
    log.callBegin();
    // Starts empty and becomes null only when neither an unsaved nor a stored draft is found.
    JsonObject result = new JsonObject();
    try {
      ParsedEmailMessage parsedDraft = null;
      // An in-memory unsaved draft takes priority, so the stored copy is fetched only when none
      // exists.
      UnsavedDraft unsavedDraft = MailClient.getInstance().getUnsavedDraft(activeEmail);

      // This IMAP server call will throw an exception if the draft is not yet
      // saved.
      // Only make the IMAP server call if we have no unsaved draft available.
      if (unsavedDraft == null) {
        try {
          parsedDraft = MailClient.getInstance().getParsedDraft(activeEmail);
        } catch (Exception ex) {
          log.debug("Unable to get draft text. This is probably because the draft does not yet exist.");
          log.stack(ex);
          // A failed fetch is treated as no draft, not as an error for run.
          return null;
        }
      }
      
      log.trace("Getting draft text.");
      if (unsavedDraft != null) {
        log.debug("Using unsaved draft.");
        if (unsavedDraft.isHtml()) {
          result.putString("format", "html");
        } else {
          result.putString("format", "text");
        }
        result.putString("cc", unsavedDraft.getCC());
        result.putString("bcc", unsavedDraft.getBCC());
        result.putString("contents", unsavedDraft.getText());
        
        JsonArray<JsonObject> attachments = new JsonArray<JsonObject>();

        // The unsaved draft already holds its attachments, so nothing is downloaded here.
        attachments.addAll(EmailMessageDataUtil.getOutboundAttachments(unsavedDraft.getAttachments()));
        
        result.putArray("attachments", attachments);
      } else if (parsedDraft != null) {
        log.debug("Using loaded draft.");
        if (isMailForReviewCSQ) {
          // The stored draft's From address is kept so run can send it as respond_from.
          eMailIdToUseForReviewCSQ = parsedDraft.getFrom();
          log.debug("Mail is assigned to review CSQ, got the normal CSQs configured emailId as (%s).",
                  eMailIdToUseForReviewCSQ);
        }
        // Added after run cleared the cache, so the draft sits beside the message cached under
        // part 0.
        MessageKey key = new MessageKey(activeEmail.folder, activeEmail.uniqueId, 1);
        MessageServlet.getInstance().getCache().addMessage(key, parsedDraft);
        
        String contents = "";
        if (parsedDraft.typeIsHTML()) {
          result.putString("format", "html");
          contents = parsedDraft.getHtmlBody();
        } else {
          result.putString("format", "text");
          contents = parsedDraft.getTextBody();
        }
        
        log.trace("Formatted CC field in SetActive Email Command : <%s>.", parsedDraft.getCCAddressesOnly());
        result.putString("cc", parsedDraft.getCCAddressesOnly());
        log.trace("Formatted BCC field in SetActive Email Command : <%s>.", parsedDraft.getBCCAddressesOnly());
        result.putString("bcc", parsedDraft.getBCCAddressesOnly());
        result.putString("contents", contents);
        
        log.trace("Getting draft attachments.");
        List<File> attachmentFiles = null;
        try {
          // If downloading fails, the draft is still returned, only without an attachments entry.
          attachmentFiles = downloadDraftAttachments(parsedDraft);
          JsonArray<JsonObject> attachments = EmailMessageDataUtil
                  .getOutboundAttachments(attachmentFiles);
          result.putArray("attachments", attachments);
        } catch (IOException e) {
          log.debug("Unable to get file draft attachments");
        }
      } else {
        result = null;
      }
    } finally {
      log.callEnd();
    }
    return result;
  }

  /**
   * Download the draft attachments.
   * @param parsedDraft the draft whose attachments are saved
   * @return list file objects
   */
  private List<File> downloadDraftAttachments(ParsedEmailMessage parsedDraft) throws IOException {
    List<File> result = new LinkedList<File>();
    // Builds the prefix from csqId and messageId, so each message's draft attachments go to their
    // own temp folder.
    String tempPrefix = activeEmail.csqId + "_" + activeEmail.messageId + "_";
    TempFolder tempFolder = TempFolder.createTempFolder(tempPrefix, TEMP_SUFFIX);
    log.debug("Saving attachments to <%s>.", tempFolder.getFolder().getAbsolutePath());
    // Non-file attachments are skipped and are missing from the returned list.
    for (EmailAttachment attachment : parsedDraft.getAttachments()) {
      // Only FILE attachments are saved to disk
      if (attachment.getType() == EmailAttachment.FILE) {
        // Keep only the file name so the attachment stays inside the temp folder
        File outputFile = new File(tempFolder.getFolder(), new File(attachment.getName()).getName());
        try {
          attachment.save(outputFile.getAbsolutePath());
        } catch (MessagingException ex) {
          // Wrapping the MessagingException lets loadDraft's IOException handler cover save
          // failures. Later attachments are not saved, and files already written stay in the
          // folder.
          IOException e = new IOException("Unable to save draft.", ex);
          log.stack(e);
          throw e;
        }
        // Added only after a successful save, so every listed file was written.
        result.add(outputFile);
      }
    }
    return result;
  }

}
