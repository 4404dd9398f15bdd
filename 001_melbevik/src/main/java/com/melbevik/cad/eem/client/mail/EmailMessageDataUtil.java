/*
 * Converts mail data between server objects and JsonObject form for the client. Parsed messages
 * and stored EmailMessageData records become JSON with both Date values and formatted date
 * strings, and JSON maps back into EmailMessageData. Attachments become JSON entries with download
 * URIs, or with local path and size for outgoing files. All members are static and share only the
 * logger. Inbound URIs are built by getInboundAttachments from getAttachmentId, and outbound lists
 * go through getFileAttachment.
 */
package com.melbevik.cad.eem.client.mail;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.jetty.message.MessageRequest;
import com.melbevik.emailmanager.EmailAttachment;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;

import javax.mail.MessagingException;

public class EmailMessageDataUtil {
    /**
     * Values of the "type" property on inbound attachment entries: a file entry carries "href", an
     * email entry carries "baseURI".
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_EMAIL = "email";

    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(EmailMessageDataUtil.class);
    
    /**
     * Builds the client view of a freshly parsed message; handledBy and handledDateStr are sent
     * empty, and contentURI is used as-is as the prefix of every attachment URI, with no separator
     * added before the id.
     */
    public static JsonObject convertToJson(ParsedEmailMessage message, String contentURI) throws MessagingException, UnsupportedEncodingException {
        JsonObject result = new JsonObject();
        // The received date is sent twice: as a Date under "received" and as text in the app's
        // configured date format under "receivedStr".
        String receivedStr = EEMAppStringHelper.getInstance().getDateFormat().format(message.getDateReceived());

        StringBuilder recipients = new StringBuilder(message.getTo());
        if(message.getCC() != null && !message.getCC().isEmpty()){
            if(recipients.length() > 0){
                recipients.append(",");
            }
            recipients.append(message.getCC());
        }
        
        result.putString("folder", message.getFoldername());
        // recipient holds the message's combined To/CC value, while to and cc are also sent
        // separately.
        result.putString("recipient", message.getCombinedToCC());
        result.putString("to", message.getTo());
        result.putString("cc", message.getCC());
        result.putString("bcc", message.getBCC());
        result.putString("sender", message.getFrom());
        result.putString("replyTo", message.getReplyTo());
        result.putString("subject", message.getSubject());
        result.putDate("received", message.getDateReceived());
        result.putString("receivedStr", receivedStr);

        result.putString("contentURI", contentURI);
        result.putString("handledBy", "");
        result.putString("handledDateStr", "");
        result.putArray("attachments", getInboundAttachments(message, contentURI));

        return result;
    }

    /**
     * Converts a stored record, where received and handledDate are epoch-millisecond longs that
     * are wrapped in Date for the JSON; a null record gives null.
     */
    public static JsonObject convertToJson(EmailMessageData message) {
        if(message == null) {
            return null;
        }
        String receivedStr = EEMAppStringHelper.getInstance().getDateFormat().format(message.received);
        String handledDateStr = ""; 
        
        try {
            // A handledDate of 0 means no handled time, so handledDateStr stays empty; a
            // formatting failure is logged and also leaves it empty.
            if(message.handledDate != 0){
                handledDateStr = EEMAppStringHelper.getInstance().getDateFormat().format(message.handledDate);
            }
        } catch (Exception e){
            log.debug("Unable to convert handleDate (%s)", message.handledDate);
            log.stack(e);
        }
        JsonObject result = new JsonObject();
        result.putString("messageId", message.messageId);
        result.putString("uniqueId", message.uniqueId);
        result.putString("csqId", message.csqId);
        result.putString("folder", message.folder);
        result.putString("recipient", message.recipient);
        result.putString("to", message.to);
        result.putString("cc", message.cc);
        result.putString("bcc", message.bcc);
        result.putString("sender", message.sender);
        result.putString("replyTo", message.replyTo);
        result.putString("subject", message.subject);
        result.putDate("received", new Date(message.received));
        result.putString("receivedStr", receivedStr);
        result.putString("respondFrom", message.respondFrom);
        // messageState is sent as its name, which convertFromJson maps back with getStateByName.
        result.putString("messageState", message.getStateName(message.messageState));
        result.putString("deletedBy",message.deletedBy);
        result.putString("handledBy", message.handledBy);
        
        // handledDate is written only when a string was produced, so an unhandled or unformattable
        // date omits the key while handledDateStr is still sent, empty.
        if(!handledDateStr.isEmpty()){
            result.putDate("handledDate", new Date(message.handledDate));
        }
        result.putString("handledDateStr", handledDateStr);
        return result;
    }

    /**
     * Convert from a JsonObject to a new EmailMessageData object
     * 
     * @param message - a JsonObject of the inbound EmailMessageData 
     * @return EmailMessageData
     * */
    public static EmailMessageData convertFromJson(JsonObject message) {
        if(message == null) {
            return null;
        }
        EmailMessageData result = new EmailMessageData();
        result.messageId = message.getString("messageId");
        result.uniqueId = message.getString("uniqueId");
        result.csqId = message.getString("csqId");
        result.folder = message.getString("folder");
        result.recipient = message.getString("recipient");
        result.to = message.getString("to");
        result.cc = message.getString("cc");
        result.bcc = message.getString("bcc");
        result.sender = message.getString("sender");
        result.replyTo =  message.getString("replyTo");
        result.subject = message.getString("subject");
        // Dates come back as Date objects and are stored as epoch milliseconds, matching what
        // convertToJson wraps.
        result.received = message.getDate("received").getTime();
        result.respondFrom = message.getString("respondFrom");
        result.messageState = result.getStateByName(message.getString("messageState"));
        result.deletedBy = message.getString("deletedBy");
        result.handledBy = message.getString("handledBy");
        
        // A missing or unreadable handledDate is logged and leaves the field as the new
        // EmailMessageData set it.
        try {
            if(message.getDate("handledDate") != null) {
                result.handledDate = message.getDate("handledDate").getTime();    
            }
        } catch(Exception e) {
            log.debug("Unable to convert handledDate (%s)", e.getMessage());
            log.stack(e);
        }
        return result;
    }
    
    /**
     * Get a list of attachments as JsonObjects. The object structure will contain the name and type
     * of attachment. The type dictates the second property. If a type is a file then the object will
     * contain an href property. Else the type will contain a baseURI property.
     * 
     * @param message - the message containing attachments
     * @param baseURI - the baseURI of where the attachments are retrieved.
     */
    public static JsonArray<JsonObject> getInboundAttachments(ParsedEmailMessage message, String baseURI) throws UnsupportedEncodingException {
        // Only EMAIL, FILE and EMBED attachments produce entries. For a text-type message, every
        // attachment that is not EMAIL takes the file branch. Other types are left out of the array.
        log.callBegin();
        try {
            final JsonArray<JsonObject> attachments = new JsonArray<JsonObject>();
            for(final EmailAttachment emailAttachment : message.getAttachments()) {
                // an EMAIL attachment is an attached email, served under its own base URI
                if(EmailAttachment.EMAIL == emailAttachment.getType()) {
                    // Example: baseURI "/m/" and id "a b" give "/m/a+b/"; URLEncoder turns the
                    // space into a plus and a slash into %2F, so the id stays one path segment.
                    String attachURI = baseURI + URLEncoder.encode(getAttachmentId(emailAttachment), "UTF-8") + "/";
                    JsonObject attachment = new JsonObject();
                    attachment.putString("name", emailAttachment.getName());
                    attachment.putString("type", TYPE_EMAIL);
                    attachment.putString("baseURI", attachURI);
                    attachments.add(attachment);
    
                } else if (EmailAttachment.FILE == emailAttachment.getType() || message.typeIsText()) {
                    // File URIs add a query asking for attachment disposition, e.g.
                    // "/m/61/?disposition=" followed by the string form of
                    // MessageRequest.Disposition.attachment.
                    String attachURI = baseURI
                            + URLEncoder.encode(getAttachmentId(emailAttachment), "UTF-8") + "/?"
                            + "disposition=" + MessageRequest.Disposition.attachment;

                    JsonObject attachment = new JsonObject();
                    attachment.putString("name", emailAttachment.getName());
                    attachment.putString("type", TYPE_FILE);
                    attachment.putString("href", attachURI);
                    attachments.add(attachment);
                    
                } else if(EmailAttachment.EMBED == emailAttachment.getType()) {
                    String attachURI = baseURI
                            + URLEncoder.encode(getAttachmentId(emailAttachment), "UTF-8") + "/?"
                            + "disposition=" + MessageRequest.Disposition.attachment;
                    JsonObject attachment = new JsonObject();
                    attachment.putString("name", emailAttachment.getName());
                    attachment.putString("type", TYPE_FILE);
                    attachment.putString("href", attachURI);
                    attachments.add(attachment);
                }
            }
            return attachments;
        } finally {
            // Running callEnd in finally keeps it paired with callBegin even when URL encoding
            // throws.
            log.callEnd();
        }
    }

    /**
     * Prefers the content ID and otherwise hashes the name, e.g. name "a" has hashCode 97 and
     * gives "61"; two attachments with the same name and no content ID get the same id and so the
     * same URI.
     */
    public static String getAttachmentId(EmailAttachment attachment){
        if(attachment.getContentID() != null){
            return attachment.getContentID();
        } else if(attachment.getName() != null) {
            return Integer.toHexString(attachment.getName().hashCode());
        }
        return "";
    }
    
    /**
     * Convert a file into a JsonObject
     * 
     * @param filename - the absolute path and name of the file as a string
     * @return JsonObject for a file attachment.
     */
    public static JsonObject getFileAttachment(String filename) {
        // The path is taken as given; a relative one is resolved against the working directory
        // when getAbsolutePath is called.
        return getFileAttachment(new File(filename));
    }

    /**
     * Convert a file into a JsonObject
     * 
     * @param file - the file object
     * @return JsonObject for a file attachment.
     */
    public static JsonObject getFileAttachment(File file) {
        log.callBegin();
        try {
            JsonObject result = new JsonObject();
            result.putString("path", file.getAbsolutePath());
            // File.length returns 0 for a path that does not exist, so a missing file still yields
            // an entry.
            result.putLong("size", file.length());
            return result;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Convert a list of files or file paths into JsonObjects.
     * 
     * @param files - a collection of files and file paths
     * @return Array of JsonObjects representing file attachments.
     */
    public static JsonArray<JsonObject> getOutboundAttachments(Collection<?> files) {
        log.callBegin();
        try {
            JsonArray<JsonObject> result = new JsonArray<JsonObject>();
            // Strings and Files may be mixed; any other element, including null since instanceof
            // is then false, throws IllegalArgumentException and no partial array is returned.
            for (Object file : files) {
                if (file instanceof String) {
                    result.add(getFileAttachment((String) file));
                } else if (file instanceof File) {
                    result.add(getFileAttachment((File) file));
                } else {
                    throw new IllegalArgumentException("Unknown type");
                }
            }
            return result;
        } finally {
            log.callEnd();
        }
    }

}
