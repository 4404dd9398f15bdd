/*
 * Small working replacement for the outside spell-check library's BadWord (com.keyoti.rapidSpell,
 * not served by any registry): a word of the checked text the dictionary lacks.
 */
package com.keyoti.rapidSpell;

public class BadWord {

    private final String word;
    private final int startPosition;
    private final int endPosition;

    public BadWord(String word, int startPosition, int endPosition) {
        this.word = word;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public String getWord() {
        return word;
    }

    /** Index of the word's first character in the amended text. */
    public int getStartPosition() {
        return startPosition;
    }

    /** Index just past the word's last character in the amended text. */
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public String toString() {
        return word + "[" + startPosition + "," + endPosition + ")";
    }
}
