/*
 * Parses and orders subject keys made of a type followed by an id in angle brackets. toString
 * writes the same form, so parse(key.toString()) gives back the type and id when the type is word
 * characters.
 */
package com.melbevik.emailmanager.server.base.csq;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DraftKey implements Comparable<DraftKey> {

  // matches subjects of the form "<type> <<id>>...", e.g. "D <123>"
  @SuppressWarnings("nls")
  public  static final Pattern PATTERN = Pattern.compile("\\s*(\\w+)\\s*<(-?[\\d]+)>.*");
  public static final String DRAFT_TYPE = "D";  //$NON-NLS-1$

  private String type;
  private String id;

  public DraftKey(String type, String id) {
    this.type = type;
    this.id = id;
  }

  public String type() { return type; }
  public String id() { return id; }

  /**
   * Ids compare as strings, so "10" sorts before "9". When id and type are equal, the comparison
   * falls back to identity hash codes, which separate distinct objects unless those codes
   * coincide.
   */
  public int compareTo(DraftKey key) {
    int result = id.compareTo(key.id);
    if (result == 0) {
      result = type.compareTo(key.type);
    }
    if (result == 0) {
      result = System.identityHashCode(this) - System.identityHashCode(key);
    }
    return result;
  }

  public String toString() {
    return new StringBuilder(type).
        append(" ").
        append("<").
        append(id).
        append(">").
        toString();
  }

  /**
   * Returns null for null, blank or non-matching subjects. For example, "D <123> Re: hi" gives
   * type D and id 123, and "X<-4>" gives type X and id -4.
   */
  public static DraftKey parse(String subject) {
    if ((subject == null) || (subject.trim().isEmpty())) { return null; }
    DraftKey result = null;
    Matcher m = PATTERN.matcher(subject);

    if ((m != null) && m.matches()) {
      String type = m.group(1);
      String id = m.group(2);
      result = new DraftKey(type, id);
    }

    return result;

  }
}
