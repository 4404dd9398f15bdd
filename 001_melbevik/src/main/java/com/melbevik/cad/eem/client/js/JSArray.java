/*
 * Wraps a JavaScript array object, reading its length member and indexed slots.
 */
package com.melbevik.cad.eem.client.js;

import netscape.javascript.JSObject;

public class JSArray {

   private JSObject array;

   public JSArray(JSObject array) {
      this.array = array;
   }

   public int getSize() {
      return (Integer)array.getMember("length");
   }
   
   public <T> T get(int idx) {
      return (T)array.getSlot(idx);
   }

}
