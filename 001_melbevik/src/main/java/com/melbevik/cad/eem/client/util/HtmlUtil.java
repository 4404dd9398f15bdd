/*
 * Turns HTML into plain text in two steps. It first rewrites lowercase <br>, <br/>, <br /> and
 * </p> tags to newlines with regular expressions. It then runs Swing's parser delegator with a
 * callback that collects only the text runs.
 */
package com.melbevik.cad.eem.client.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HtmlUtil {

    /**
     * This isn't a great html-to-text converter, but it will do in a pinch.
     */

    public static class HtmlToTextParser extends HTMLEditorKit.ParserCallback {

        /**
         * Reset at the start of each parse, so one instance can be reused for several inputs.
         */
        private StringBuilder text = new StringBuilder();

        public HtmlToTextParser() {
        }

        public String parse(String src) {

            try {

                this.text.setLength(0);

                Reader reader = new StringReader(src);

                parse(reader);

            } catch (IOException e) {

                // A StringReader reads from memory, so the checked IOException is rethrown as an
                // Error instead of being declared.
                throw new Error("IOException parsing string.", e);

            }

            return this.text.toString();

        }

        public String parse(Reader in) throws IOException {

            this.text.setLength(0);

            ParserDelegator delegator = new ParserDelegator();

            // TRUE tells the parser to ignore charset declarations in the markup.
            delegator.parse(in, this, Boolean.TRUE);

            return this.text.toString();

        }

        /**
         * Appends each text run as-is, with no separator between runs; the source position is
         * unused.
         */
        @Override
        public void handleText(char[] buffer, int pos) {

            text.append(buffer);

        }

    }

    public static String convertToText(String html) {

        // replace breaks and paragraphs with carriage returns

        String src = html.replaceAll("<br\\s*(/)?>", "\n").replaceAll("</p>", "\n");

        // use our very... simple and not particularly great parser.

        HtmlToTextParser parser = new HtmlToTextParser();

        return parser.parse(src);

    }

}
