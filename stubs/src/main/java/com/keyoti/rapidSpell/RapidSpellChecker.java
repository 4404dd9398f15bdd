/*
 * Small working replacement for the outside spell-check library's RapidSpellChecker
 * (com.keyoti.rapidSpell, not served by any registry), with the members the client calls.
 * It checks the words of a text against a plain word list (one word a line, UTF-8): the English
 * list english.dict beside this class (the SCOWL word list of Debian's wamerican-small; its notice is
 * english.dict.copyright), or the list given by setDictFileStream. Suggestions are the
 * dictionary words within two edits of the bad word.
 */
package com.keyoti.rapidSpell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class RapidSpellChecker {

    private static final String DEFAULT_DICTIONARY = "english.dict";

    private static final int MAX_EDITS = 2;

    private static final int MAX_SUGGESTIONS = 10;

    /** Kept for the caller's settings; a word list has nothing to trade for memory. */
    public boolean optimizeForMemory;

    private InputStream dictFileStream;

    private Set<String> dictionary;

    private final Set<String> userWords = new HashSet<String>();

    private final Set<String> ignoredWords = new HashSet<String>();

    private int languageParser;

    private boolean ignoreXML;

    private StringBuilder text = new StringBuilder();

    private int position;

    private BadWord current;

    public void setLanguageParser(int languageParser) {
        this.languageParser = languageParser;
    }

    /** The word list to use instead of the English one; read on the first lookup. */
    public void setDictFileStream(InputStream stream) {
        this.dictFileStream = stream;
        this.dictionary = null;
    }

    /** When set, text inside &lt;...&gt; tags is not checked. */
    public void setIgnoreXML(boolean ignoreXML) {
        this.ignoreXML = ignoreXML;
    }

    /** Starts checking a new text from its beginning. */
    public void check(String newText) {
        text = new StringBuilder(newText == null ? "" : newText);
        position = 0;
        current = null;
    }

    /** Returns the next word of the text the dictionary lacks, or null at the end of the text. */
    public BadWord nextBadWord() {
        current = null;
        int index = position;
        while (index < text.length()) {
            char c = text.charAt(index);
            if (ignoreXML && c == '<') {
                int close = text.indexOf(">", index);
                index = close < 0 ? text.length() : close + 1;
            } else if (Character.isLetter(c)) {
                int end = wordEnd(index);
                String word = text.substring(index, end);
                if (!isKnown(word)) {
                    current = new BadWord(word, index, end);
                    position = end;
                    return current;
                }
                index = end;
            } else {
                index++;
            }
        }
        position = index;
        return null;
    }

    /** Suggestions for the current bad word. */
    public Vector<String> findSuggestions() throws NoCurrentBadWordException {
        return findSuggestions(currentWord().getWord());
    }

    /** Dictionary words close to the given word, closest first, in the word's capitalization. */
    public Vector<String> findSuggestions(String word) {
        TreeMap<Integer, List<String>> byDistance = new TreeMap<Integer, List<String>>();
        String lower = word.toLowerCase(Locale.ROOT);
        for (String candidate : getDictionary()) {
            if (Math.abs(candidate.length() - lower.length()) > MAX_EDITS) {
                continue;
            }
            int distance = distance(lower, candidate.toLowerCase(Locale.ROOT));
            if (distance > 0 && distance <= MAX_EDITS) {
                List<String> list = byDistance.get(distance);
                if (list == null) {
                    list = new ArrayList<String>();
                    byDistance.put(distance, list);
                }
                list.add(candidate);
            }
        }
        Vector<String> result = new Vector<String>();
        for (List<String> list : byDistance.values()) {
            java.util.Collections.sort(list);
            for (String candidate : list) {
                if (result.size() < MAX_SUGGESTIONS && !result.contains(withCaseOf(word, candidate))) {
                    result.add(withCaseOf(word, candidate));
                }
            }
        }
        return result;
    }

    /** Replaces the current bad word in the text; checking goes on after the replacement. */
    public void changeBadWord(String newWord) throws NoCurrentBadWordException {
        BadWord word = currentWord();
        String replacement = newWord == null ? "" : newWord;
        text.replace(word.getStartPosition(), word.getEndPosition(), replacement);
        position = word.getStartPosition() + replacement.length();
        current = null;
    }

    public void addWord(String word) {
        userWords.add(word);
    }

    public void ignoreAll(String word) {
        ignoredWords.add(word);
    }

    public String getAmendedText() {
        return text.toString();
    }

    private BadWord currentWord() throws NoCurrentBadWordException {
        if (current == null) {
            throw new NoCurrentBadWordException("No current bad word.");
        }
        return current;
    }

    /** A word is letters, with single apostrophes between letters (don't, agent's). */
    private int wordEnd(int start) {
        int end = start;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (Character.isLetter(c)) {
                end++;
            } else if ((c == '\'' || c == '\u2019') && end + 1 < text.length() && Character.isLetter(text.charAt(end + 1))) {
                end++;
            } else {
                break;
            }
        }
        return end;
    }

    private boolean isKnown(String word) {
        if (userWords.contains(word) || ignoredWords.contains(word)) {
            return true;
        }
        Set<String> words = getDictionary();
        String normal = word.replace('\u2019', '\'');
        return words.contains(normal) || words.contains(normal.toLowerCase(Locale.ROOT));
    }

    private synchronized Set<String> getDictionary() {
        if (dictionary == null) {
            dictionary = new HashSet<String>();
            InputStream stream = dictFileStream != null ? dictFileStream : RapidSpellChecker.class.getResourceAsStream(DEFAULT_DICTIONARY);
            if (stream != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            dictionary.add(line.trim());
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Unable to read the dictionary.", e);
                }
            }
            dictFileStream = null;
        }
        return dictionary;
    }

    private static String withCaseOf(String word, String candidate) {
        if (!word.isEmpty() && Character.isUpperCase(word.charAt(0)) && !candidate.isEmpty()) {
            return Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
        }
        return candidate;
    }

    /** Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                row[j] = Math.min(Math.min(row[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = row;
            row = swap;
        }
        return previous[b.length()];
    }
}
