/*
 * Renders one or more parsed email messages as a single UTF-8 HTML page meant for printing. Both
 * handle overloads end in the collection version. It copies the messages and sorts them by
 * received date, then writes a page head with an inlined stylesheet, an inlined script and a print
 * button. After that come the message bodies in turn, then the closing tags. Only the first
 * message gets the From/To/Subject header table, filled from an HTML template; each later one is
 * preceded by a Response divider instead. Template, stylesheet and script are read from classpath
 * resources on every call, and failures there are logged and swallowed so the page is still
 * written.
 */
package com.melbevik.cad.eem.client.jetty.message.handler;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.jetty.message.RequestContext;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.ParsedEmailMessageReceivedComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class is used to generate the email in a format that is suitable for printing.
 */
public class MessagePrintHandler implements MessageRequestHandler {
   
    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(MessagePrintHandler.class);
    
    @Override
    public void handle(RequestContext context, ParsedEmailMessage message) throws IOException {

        // callBegin and callEnd bracket the delegation, so the collection overload logs its own
        // begin/end pair nested inside this one.
        log.callBegin();

        try {

            // display only the message requested
            this.handle(context, Arrays.asList(message));
            
        } finally {
            log.callEnd();
        }
    }

    @Override
    public void handle(RequestContext context, Collection<ParsedEmailMessage> messages) throws IOException {
        
        log.callBegin();
        
        PrintWriter out = null;

        try {
            // Copies into a new list so sorting never reorders the caller's collection; the order
            // is whatever ParsedEmailMessageReceivedComparator defines.
            List<ParsedEmailMessage> emailIdsOrderedByDateReceived = new ArrayList<>(messages);
            // Order emails to print in correct sequence
            Collections.sort(emailIdsOrderedByDateReceived, new ParsedEmailMessageReceivedComparator());
            
            // The writer encodes as UTF-8, matching the charset announced in the Content-Type
            // header below; changing one without the other would garble non-ASCII text.
            OutputStreamWriter ou = new OutputStreamWriter(context.getResponse().getOutputStream(), "UTF-8");
            out = new PrintWriter(ou);
            
            // Set before anything is written, while the response can still take headers.
            context.getResponse().setHeader("Content-Type", "text/html; charset=UTF-8");
            
            // write out the document
            
            out.write(getPageHeader());
            
            // Trace for sorted messages A, B, C: A gets the header table, B and C each get a
            // Response divider instead, and all three get their bodies.
            boolean firstEmail = true;
            for (ParsedEmailMessage message : emailIdsOrderedByDateReceived) {
                if (!firstEmail) {
                    out.write(getResponseBreak());
                }
                else {
                    out.write(getFormattedMessageHeader(message));
                    firstEmail = false;
                }
                // HTML bodies are written as they are by the message itself; plain text bodies are
                // escaped so characters like < and & show literally instead of being read as
                // markup.
                if (message.typeIsHTML()) {
                    message.writeHtmlBody(out);
                } else {
                    out.write(escapeHtml(message.getTextBody()));
                }
            }
            
            out.write(getPageFooter());
            
            
                        
        } catch (Exception e) {
            log.stack(e);
            // Not flushed, so the response stays uncommitted and the server sends an error status.
            out = null;
            // Checked exceptions other than IOException are wrapped so the method keeps its
            // IOException-only signature.
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        } finally {
            // The writer is non-null here only after a successful run, so only a complete page is
            // flushed and closed.
            if (null != out) {
                out.flush();
                out.close();
            }
            log.callEnd();
        }
    }
    
    /**
     * Fills the print header template by plain string substitution; String.replace swaps every
     * occurrence, so a placeholder used twice in the template is filled in both places. On any
     * failure the text built so far is returned, which may be empty or only partly filled.
     */
    private String getFormattedMessageHeader(ParsedEmailMessage message) {
        
        log.callBegin();
        
        // Handled data is never shown, so its rows always get the "hide" class
        boolean showHandled = false;
        String result = "";
        String hideRowClass = "hideRow";
        
        try {
            result = getResourceContent("/com/melbevik/cad/eem/client/resources/html/PrintHeaderTemplate.html");

            result = result.replace("${fromLabel}", EEMAppStringHelper.getInstance().getString("From", "From"));
            result = result.replace("${receivedLabel}", EEMAppStringHelper.getInstance().getString("Received", "Received"));
            result = result.replace("${toLabel}", EEMAppStringHelper.getInstance().getString("To", "To"));
            result = result.replace("${subjectLabel}", EEMAppStringHelper.getInstance().getString("Subject", "Subject"));
            result = result.replace("${fromValue}", escapeHtml(message.getFrom()));
            // The received date goes through the shared date format from the string helper and is
            // not escaped, unlike the address and subject values.
            result = result.replace("${receivedValue}", EEMAppStringHelper.getInstance().getDateFormat().format(message.getDateReceived()));
            result = result.replace("${toValue}", escapeHtml(message.getCombinedToCC()));

            // any of the below could be empty so check if they are and hide that element if they are
            if (message.getCC().isEmpty()) {
                // When the CC row gets the hide class, its ${ccLabel} and ${ccValue} placeholders
                // stay in the output text, only hidden by that class; the same holds for the BCC
                // row below.
                result = result.replace("${ccClass}", hideRowClass);
            } else {
                result = result.replace("${ccClass}", "");
                result = result.replace("${ccLabel}", EEMAppStringHelper.getInstance().getString("CC", "CC"));
                result = result.replace("${ccValue}", escapeHtml(message.getCC()));
            }
            
            if (message.getBCC().isEmpty()) {
                result = result.replace("${bccClass}", hideRowClass);
            } else {
                result = result.replace("${bccClass}", "");
                result = result.replace("${bccLabel}", EEMAppStringHelper.getInstance().getString("BCC", "BCC"));
                result = result.replace("${bccValue}", escapeHtml(message.getBCC()));
            }

            result = result.replace("${subjectValue}", escapeHtml(message.getSubject()));

            if (showHandled) {
                result = result.replace("${handledClass}", "");
                result = result.replace("${handledByLabel}", EEMAppStringHelper.getInstance().getString("HandledBy", "Handled By"));
                result = result.replace("${handledOnLabel}", EEMAppStringHelper.getInstance().getString("HandledOn", "Handled On"));
                // handledByValue and handledOnValue are not filled in
            } else {
                result = result.replace("${handledClass}", hideRowClass);
            }
            
        } catch (Exception ex) {
            log.debug("Failed to read in html template content", new Object[0]);
            log.stack(ex);
        } finally {
            log.callEnd();
        }

        return result;

    }
    
    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;; null passes through as null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Reads a classpath resource as UTF-8 line by line; readLine drops line endings, so each line
     * is re-terminated with a newline and a non-empty result always ends with one. Read failures
     * are logged and rethrown, while errors on close are only logged.
     */
    private String getResourceContent(String resourcePath) throws Exception {
        
        InputStream is = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String nl = "\n";
        String result = "";

        try {
            is = this.getClass().getResourceAsStream(resourcePath);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = reader.readLine();
            while (null != line) {
                sb.append(line).append(nl);
                line = reader.readLine();
            }
            result = sb.toString();

        } catch (Exception ex) {
            log.debug("Failed to read in resource content", new Object[0]);
            throw ex;
        } finally {

            try {

                if (null != reader) {
                    reader.close();
                }

                if (null != is) {
                    is.close();
                }

            } catch (Exception ex) {
                log.stack(ex);
            }
            
            log.callEnd();

        }

        return result;
    }
    
    /**
     * Wraps the print stylesheet in a style element; on failure it returns an empty string rather
     * than a half-open tag, because result is assigned only after all three appends succeed.
     */
    private String getCssContent() {

        log.callBegin();

        StringBuilder sb = new StringBuilder();
        String result = "";

        try {

            // write css style to the page
            sb.append("<style type=\"text/css\">\n");
            // read in the css file and insert it as a string
            sb.append(getResourceContent("/com/melbevik/cad/eem/client/resources/style/PrintView.css"));
            sb.append("</style>\n");
            result = sb.toString();

        } catch (Exception ex) {
            log.debug("Failed to read in css content", new Object[0]);
            log.stack(ex);
        } finally {
            log.callEnd();
        }

        return result;
    }
    
    /**
     * Same pattern as getCssContent for the print script: a failed read yields an empty string and
     * the page renders without script.
     */
    private String getJsContent() {

        log.callBegin();

        StringBuilder sb = new StringBuilder();
        String result = "";

        try {

            // write js code to the page
            sb.append("<script type=\"text/javascript\">\n");
            sb.append(getResourceContent("/com/melbevik/cad/eem/client/resources/js/PrintView.js"));
            sb.append("</script>\n");
            result = sb.toString();

        } catch (Exception ex) {
            log.debug("Failed to read in js content", new Object[0]);
            log.stack(ex);
        } finally {
            log.callEnd();
        }

        return result;
    }
    
    /**
     * Builds everything from the opening html tag through the print button; the button's onClick
     * calls printPage(), and the only script on the page is the one inlined by getJsContent.
     */
    private String getPageHeader() {                
        StringBuilder sb = new StringBuilder("<html>\n<head>\n");
        sb.append(getCssContent());
        sb.append(getJsContent());
        sb.append("</head>\n<body>\n");

        // add a button to print the page
        sb.append("<div id=\"printButtonDiv\">");
        sb.append("<input type=\"button\" onClick=\"printPage()\" value=\"");
        sb.append(EEMAppStringHelper.getInstance().getString("Print","Print"));
        sb.append("\"/></div>");        
        
        return sb.toString();
    }
    
    /**
     * Closes the body and html elements opened by getPageHeader.
     */
    private String getPageFooter() {
        return "\n\n</body>\n</html>";
    }
    
    /**
     * Divider written before every message after the first: vertical space, a rule and a localized
     * Response heading.
     */
    private String getResponseBreak() {
        StringBuilder sb = new StringBuilder("<br/><br/><br/><hr><h2>");
        sb.append(EEMAppStringHelper.getInstance().getString("Response", "Response"));
        sb.append("</h2>");
        return sb.toString();
    }
}
