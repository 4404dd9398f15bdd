/*
 * Runs the checker on a sample sentence without calling initialize, and prints the first bad
 * word's JSON.
 */
package com.melbevik.cad.eem.client.spelling;

public class TestSpellChecker {

    public static void main(String args[]) {

        SpellChecker checker = new SpellChecker("");

        checker.setText("This is sume text.");

        System.out.println(checker.nextWord("badWord"));

    }

}
