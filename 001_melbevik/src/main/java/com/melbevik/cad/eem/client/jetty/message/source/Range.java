/*
 * Holds a sorted set of integers, with bulk add and remove by value, inclusive span, collection or
 * other range. parse turns text such as 1-3, 7 into a range, and toString writes runs of
 * consecutive values back in the same compact form.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class represents an ordered set of integer values.
 * For example, <code>"1-5,10-15"</code> would represent <code>[1,2,3,4,5,10,11,12,13,14,15]</code>.
 * 
 * <p>
 * <strong>Note:</strong> The internal implementation uses a {@link TreeSet}
 * so values can be added/removed in any order.
 */
public class Range implements Iterable<Integer> {
  private TreeSet<Integer> values;
  
  public Range() {
    this.values = new TreeSet<Integer>();
  }
  
  public Range(int... values) {
    this.values = new TreeSet<Integer>();
    this.add(values);
  }
  
  public Range(Collection<Integer> values) {
    this.values = new TreeSet<Integer>(values);
  }
  
  public void add(int... values) {
    for (int value : values)
      this.values.add(value);
  }
  
  /**
   * Inclusive on both ends; when min is greater than max nothing is added, e.g. add(5, 3) leaves
   * the set unchanged.
   */
  public void add(int min, int max) {
    for (int x = min; x <= max; x += 1)
      this.values.add(x);
  }
  
  public void add(Collection<Integer> values) {
    this.values.addAll(values);
  }
  
  public void add(Range range) {
    this.values.addAll(range.values);
  }
  
  public void remove(int... values) {
    for (int value : values)
      this.values.remove(value);
  }
  
  public void remove(int min, int max) {
    for (int x = min; x <= max; x += 1)
      this.values.remove(x);
  }

  public void remove(Collection<Integer> values) {
    this.values.removeAll(values);
  }
  
  public void remove(Range range) {
    this.values.removeAll(range.values);
  }
  
  public void clear() {
    this.values.clear();
  }
  
  /**
   * first and last throw NoSuchElementException on an empty range.
   */
  public Integer first() {
    return this.values.first();
  }
  
  public Integer last() {
    return this.values.last();
  }
  
  public boolean contains(Integer value) {
    return this.values.contains(value);
  }
  
  @Override
  public Iterator<Integer> iterator() {
    return this.values.iterator();
  }
  
  @Override
  public Range clone() {
    // The collection constructor copies the set, so the clone is independent of this range.
    return new Range(this.values);
  }
  
  @Override
  public String toString() {
    // Collapses runs. For [1,2,3,5] it writes 1, grows part to -2 and then -3, stops at 5, and
    // appends -3, and 5, giving 1-3, 5. A run that reaches the last value is closed with -N and
    // returned at once.
    StringBuilder  result = new StringBuilder();
    
    if (!this.values.isEmpty()) {
      Iterator<Integer> itr = this.values.iterator();
      int                 a = itr.next();

      result.append(a);
      
      while (itr.hasNext()) {
        int b = itr.next();
        String   part = ", ";
        
        while (b - 1 == a) {
          part = "-" + b + ", ";
          a = b;
          
          if (itr.hasNext()) {
            b = itr.next();
          } else {
            result.append("-" + b);
            return result.toString();
          }
        }
        
        a = b;
        result.append(part);
        result.append(a);
      }
    }
    
    return result.toString();
  }
  
  /**
   * Reads character by character: digits build the current number, whitespace is skipped (so 1 2
   * reads as 12), and a comma ends an item. A dash starts a negative number when nothing precedes
   * it, otherwise it ends the low bound of a span. Any other character throws ParseException with
   * its offset.
   */
  public static Range parse(CharSequence value) throws ParseException {
    Range result   = new Range();
    String   current = "";
    String   previous = null;
    int           i = 0;
    
    try {
      for ( ; i < value.length(); i += 1) {
        char c = value.charAt(i);
        
        if (c == ',') {
          current = current.trim();
          
          if (!current.isEmpty()) {
            int max = Integer.parseInt(current);
            int min = max;
            
            if (previous != null)
              min = Integer.parseInt(previous);
            
            result.add(min, max);
            current = "";
            previous = null;
          }
        } else if (c == '-') {
          // E.g. in -4 the dash becomes a sign, while in 2-4 it moves 2 into previous.
          if (current.trim().isEmpty())
            current += c;
          else {
            previous = current;
            current = "";
          }
        } else if (Character.isDigit(c)) {
          current += c;
        } else if (!Character.isWhitespace(c)) {
          throw new ParseException("Unexpected character '" + c + "'", i);
        }
      }
      
      current = current.trim();
      
      if (!current.isEmpty()) {
        int max = Integer.parseInt(current);
        int min = max;
        
        if (previous != null)
          min = Integer.parseInt(previous);
        
        result.add(min, max);
      } else if (previous != null) {
        throw new ParseException("Expected value", i);
      }
      
    } catch (NumberFormatException e) {
      throw new ParseException("NumberFormatException: " + e.getMessage(), i);
    }
    
    return result;
  }
}
