/*
 * Keeps one shared registry of transports keyed by their getName value, ordered by name, and
 * filled with the window-name and JSONP transports when the instance is built. A null or unknown
 * name looks up to null.
 */
package com.melbevik.cad.eem.client.jetty.xdomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessageTransportFactory {

   private Map<String, MessageTransport> transports = Collections
            .synchronizedMap(new TreeMap<String, MessageTransport>());

   private MessageTransportFactory() {
      addTransport(new WindowNameTransport());
      addTransport(new JSONPTransport());
   }

   private final static MessageTransportFactory INSTANCE = new MessageTransportFactory();

   public static MessageTransportFactory getInstance() {
      return INSTANCE;

   }

   public List<MessageTransport> getTransports() {
      // Returns a copy, so callers can't change the registry through the list.
      return new ArrayList<MessageTransport>(transports.values());
   }

   public void addTransport(MessageTransport transport) {
      if (transport != null) {
         // A transport whose name is already registered replaces the earlier one.
         transports.put(transport.getName(), transport);
      }
   }

   public static MessageTransport getTransport(String name) {
      if (name == null) {
         return null;
      }
      return INSTANCE.transports.get(name);
   }
}
