/*
 * Answers in the dojox window.name cross-domain style. prepareResponse emits an HTML page whose
 * script starts assigning a single-quoted string to window.name, then hands back an escaping
 * writer for the payload. finalizeResponse closes the string literal and the page, and it throws
 * IllegalArgumentException unless it gets the writer prepareResponse returned.
 */
package com.melbevik.cad.eem.client.jetty.xdomain;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WindowNameTransport implements MessageTransport {

   /**
    * Escapes each written chunk so payload text can't end the quoted literal early.
    */
   private class EscapingWriter extends Writer {

      public PrintWriter composite;

      public EscapingWriter(PrintWriter composite) {
         this.composite = composite;
      }

      @Override
      public void close() throws IOException {
         this.composite.close();
      }

      @Override
      public void flush() throws IOException {
         this.composite.flush();
      }

      @Override
      public void write(char[] chars, int off, int len) throws IOException {
         // Backslashes are doubled before quotes are escaped; the other order would double the
         // backslash placed before each quote. Example: a'b\c becomes a\'b\\c.
         this.composite.write(new String(chars, off, len).replace("\\", "\\\\")
                  .replace("'", "\\'"));
      }
   }

   @Override
   public String getName() {
      return "dojox.io.windowName";
   }

   @Override
   public Writer prepareResponse(HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException {
      response.setContentType("text/html");
      PrintWriter out = response.getWriter();
      out.println("<html><script type=\"text/javascript\">");
      out.print("window.name='");

      // wrap in a writer that escapes backslashes and single quotes.
      return new EscapingWriter(out);
   }

   @Override
   public void finalizeResponse(HttpServletResponse response, Writer uncast)
            throws IOException {
      if (!(uncast instanceof EscapingWriter)) {
         throw new IllegalArgumentException("Invalid writer object provided.");
      }
      EscapingWriter esc = (EscapingWriter) uncast;
      // Writes to the underlying writer directly, so the closing quote is not escaped.
      esc.composite.println("';");
      esc.composite.println("</script></html>");
   }
}
