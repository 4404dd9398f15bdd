package com.melbevik.cad.eem.client.jetty.xdomain;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A way of wrapping a response body. getName() is the key MessageTransportFactory stores it under.
 */
public interface MessageTransport {

   /**
    * Returns the name of the transport.
    */
   public String getName();

   /**
    * Prepares the response to be sent in the transport.
    * 
    * @throws IOException
    */
   public Writer prepareResponse(HttpServletRequest request,
                                 HttpServletResponse response)
      throws IOException;

   /**
    * The writer must be the one prepareResponse returned for the same response. Writes the closing
    * text matching that opening.
    */
   public void finalizeResponse(HttpServletResponse response, Writer writer)
      throws IOException;

}
