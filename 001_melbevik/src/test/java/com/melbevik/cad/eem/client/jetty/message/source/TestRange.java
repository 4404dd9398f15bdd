/*
 * Parses a sample list and prints its values, here 1 2 3 10 11 12 13 14 15 19, then its collapsed
 * form 1-3, 10-15, 19, or the error offset.
 */
package com.melbevik.cad.eem.client.jetty.message.source;

import java.text.ParseException;

public class TestRange {
    public static void main(String[] args) {
        try {
            Range range = Range.parse("1,2,3, 10-15, 19");
            
            for (Integer i : range) {
                System.out.print(i + " ");
            }
            
            System.out.println();
            System.out.println("str: " + range);
        } catch (ParseException e) {
            System.out.println("ParseException [" + e.getErrorOffset() + "]:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
