/*
 * Connects Java code to a JavaScript helper object that it reaches from the given context object.
 * init resolves the dotted path "codo.eem.JSHelper" and stores the result. Every instance method
 * except getObject forwards its arguments to a named function on that helper, so init must run
 * first. Conversions between JsonObject and JSObject pass through JSON text.
 */
package com.melbevik.cad.eem.client.js;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JSHelper {

   private final static SplkLoggerEemUi log = new SplkLoggerEemUi(
            JSHelper.class);

   private JSObject context;
   private JSObject helper;

   public JSHelper(JSObject context) {
      this.context = context;
   }

   public static JSObject getDocument(JSObject window)
            throws JSException {
      return (JSObject) window.getMember("document");
   }

   /**
    * Reads one member per dotted segment, starting from the given object; "a.b" reads a, then b on
    * the result.
    */
   public JSObject getObject(JSObject window, String name) throws JSException {
      JSObject result = window;
      for (String node : name.split("\\.")) {
         result = (JSObject) result.getMember(node);
      }
      return result;
   }

   public Set<String> listMembers(JSObject obj) {
      // The TreeSet returns member names sorted and without duplicates.
      Set<String> result = new TreeSet<String>();
      JSObject[] args = { obj };
      JSArray members = new JSArray((JSObject) helper.call("listMembers",
               args));
      for (int i = 0; i < members.getSize(); i++) {
         result.add((String) members.get(i));
      }
      return result;
   }

   public JsonObject toJsonObject(JSObject obj) {
      JSObject[] args = { obj };
      String json = (String) helper.call("toJson", args);
      // Only the parse is guarded, so a parse failure is logged and yields null, while an
      // exception from the helper call above still propagates.
      try {
         log.trace("json: <%s>.", json);
         return JsonUtil.parseJsonObject(json);
      } catch (Exception e) {
         log.debug("Unable to convert JsonObject");
         log.stack(e);
         return null;
      }

   }

   public JSObject toJSObject(JsonObject obj) {
      String[] args = { obj.toString() };
    JSObject result = null;
      // A failure here is logged and gives null, whereas the String and JsonArray overloads let
      // exceptions through.
      try {
         result = (JSObject) helper.call("fromJson", args);
      } catch (Exception e) {
         log.debug("Unable to convert to JSObject");
         log.stack(e);
      }
    return result;
   }

   public JSObject toJSObject(String json) {
      return (JSObject) helper.call("fromJson", new String[] { json });
   }

   public JSObject toJSObject(JsonArray<?> array) {
      String[] args = { array.toString() };
      JSObject result = (JSObject) helper.call("fromJson", args);
      return result;
   }

   public String toString(JSObject obj) {
      JSObject[] args = { obj };
      return (String) helper.call("convertToString", args);
   }

   public String toLogString(JSObject obj) {
      JSObject[] args = { obj };
      return (String)helper.call("toLogString", args);
   }
   
   public void callback(JSObject function, Object... fArgs) {
      // The function goes first and fArgs follow in order; callback(f, 1, "x") sends [f, 1, "x"]
      // to the helper.
      Object[] args = new Object[fArgs.length + 1];
      args[0] = function;
      for (int i = 0; i < fArgs.length; i++) {
         args[i + 1] = fArgs[i];
      }
      helper.call("callback", args);
   }

   public void init() throws IOException, JSException {
      helper = getObject(context, "codo.eem.JSHelper");
   }
}
