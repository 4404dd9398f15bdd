package com.melbevik.util.xml;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A fixed set of three instances. XmlConfiguration compares them with ==, which holds because the
 * private constructor allows no others.
 */
public final class SectionType {
   /** A map of name value pairs. */
   public static final SectionType KEY_VALUE = new SectionType("KeyValue");

   /** A list of strings. */
   public static final SectionType LINE = new SectionType("Line");

   /** A list of key/value maps. */
   public static final SectionType LINE_ITEM = new SectionType("LineItem");

   /** The "private" list of keys. */
   private static final SectionType[] PRIVATE_KEYS = { KEY_VALUE, LINE, LINE_ITEM };

   /** Use this list to access the keys. */
   public static final List KEYS = Collections.unmodifiableList(Arrays.asList(PRIVATE_KEYS));

   private final String name;

   // Private constructor limits constants to this object
   private SectionType(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return "SectionType{name='" + name + "'}";
   }
}
