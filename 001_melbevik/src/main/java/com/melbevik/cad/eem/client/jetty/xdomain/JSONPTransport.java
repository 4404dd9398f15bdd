/*
 * Wraps a servlet response body as a JSONP call. prepareResponse sets the UTF-8 JSON header,
 * writes the opening "callback(" and returns the writer. The caller writes the JSON payload
 * through that writer, and finalizeResponse then appends ");" and closes it.
 */
package com.melbevik.cad.eem.client.jetty.xdomain;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSONPTransport implements MessageTransport {

   public static final String PARAM_JSONP = "jsonp";

   @Override
   public String getName() {
      return "JSONP";
   }

   @Override
   public void finalizeResponse(HttpServletResponse response, Writer writer)
            throws IOException {
      // Closes the call opened in prepareResponse; closing the PrintWriter also closes the
      // response output stream beneath it.
      writer.write(");\n");
      writer.flush();
      writer.close();
   }

   @Override
   public Writer prepareResponse(HttpServletRequest request,
            HttpServletResponse response) throws IOException {

      OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
               response.getOutputStream(), "UTF-8");
      PrintWriter out = new PrintWriter(outputStreamWriter);

      response.setHeader("Content-Type", "application/json; charset=UTF-8");
      // Example: a jsonp value of "my.cb[0]<x>" is reduced to "my.cb[0]x"; with no parameter the
      // body starts with a bare "(" so the payload is only parenthesised.
      String callbackName = request.getParameter(PARAM_JSONP);
      if (callbackName != null) {
         // only keep characters that can form a callback reference
         callbackName = callbackName.replaceAll("[^\\w$.\\[\\]]", "");
      }
      out.print(callbackName != null ? callbackName : "");
      out.print("(");
      return out;
   }

}
