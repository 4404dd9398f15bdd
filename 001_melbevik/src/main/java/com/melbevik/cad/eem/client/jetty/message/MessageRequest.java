package com.melbevik.cad.eem.client.jetty.message;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.jetty.message.source.Range;
import com.melbevik.cad.eem.client.util.PathUtil;

import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

/**
 * Container for information submitted in an HTTP request for an Message or part of a Message.
 */
public class MessageRequest {

    private final static SplkLoggerEemUi    log;

    public final static  String PARAM_DISPOSITION = "disposition";
    public final static String PARAM_TRANSPORT    = "transport";
    public final static String              TAG_ID        = "_id";

    static {
        log = new SplkLoggerEemUi(MessageRequest.class);
    }

    private String      folder;
    private String      uid   = "";
    private Range       range = new Range(new int[] {0});
    private String      attachmentPath = null;
    private Disposition disposition;
    private String      transport = null;

    private MessageRequest() {
        this.disposition = Disposition.inline;
    }

    /**
     * public constructor - builds the details from the request.
     *
     * @param contextPath The context path for the requests we'll be processing.
     * @param request The HTTP servlet request.
     * @throws java.text.ParseException If the request does not contain the expect components.
     */
    public MessageRequest(final String contextPath, final HttpServletRequest request) throws ParseException {
        this();
        final String uri = request.getRequestURI().substring(contextPath.length());
        final String[] parts = uri.split("/");
        final int id = getIdTag(parts);
        if (id > 0) {
            this.folder = PathUtil.path(parts, 0, id);
            log.trace("Folder: <%s>.", this.folder);
            int idx = id + 1;
            if (idx < parts.length) {
                this.uid = parts[idx];
                log.trace("UID: <%s>.", this.uid);
                if ("0".equals(this.uid)) {
                    this.uid = "";
                }

                idx++;
            }

            if (idx < parts.length) {
                final String sidx = parts[idx];
                if (sidx != null) {
                    this.range = Range.parse(sidx);
                }
                log.trace("Index: <%d>.", idx);
                idx++;
            }

            if (idx < parts.length) {
                this.attachmentPath = PathUtil.path(parts, idx, parts.length - idx);
                log.trace("Attachment Path: <%s>.", this.attachmentPath);
            }
        } else {
            this.folder = uri;
        }

        final String disp = request.getParameter(PARAM_DISPOSITION);
        if (disp != null) {
            try {
                this.disposition = Disposition.valueOf(disp.toLowerCase());
            } catch (final Exception e) {
                // Unknown dispositions are ignored
            }
        }

        if (this.disposition == null) {
            this.disposition = Disposition.inline;
        }

        log.trace("Disposition: <%s>.", this.disposition);

        this.transport = request.getParameter(PARAM_TRANSPORT);
        log.trace("Transport: <%s>.", this.transport);
    }

    /**
     * @return the complete key of the Message requested.
     */
    public MessageKey getKey() {
        return new MessageKey(this.folder, this.uid, this.range, this.attachmentPath);
    }

    /**
     * @return the attachment path.
     */
    public String getAttachmentPath() {
        return this.attachmentPath;
    }

    /**
     * @return the disposition
     */
    public Disposition getDisposition() {
        return this.disposition;
    }

    /**
     * @return the transport
     */
    public String getTransport() {
        return this.transport;
    }

    /**
     * Finds the index of the tag before the Message UID portion of the request.
     *
     * @param parts The request parsed into parts.
     * @return the index of the tag before the Message UID portion of the request.
     */
    private static int getIdTag(final String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (TAG_ID.equals(parts[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * How to handle the email data.
     */
    public enum Disposition {
        info, inline, attachment, print;
    }

}
