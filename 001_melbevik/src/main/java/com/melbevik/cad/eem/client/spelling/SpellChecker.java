/*
 * Wraps a RapidSpellChecker engine for a step-by-step spell check. initialize loads a dictionary
 * chosen by language name from under the codebase, and setText hands the engine a text. Each
 * nextWord call then returns the next unresolved bad word as JSON, with its position, a context
 * snippet and suggestions. The caller answers that word with change, changeAll, add or ignoreAll
 * before calling nextWord again, and reads the corrected text from getAmendedText. Every public
 * method is synchronized on the instance, which guards the engine, the current word and the
 * replacement map.
 */
package com.melbevik.cad.eem.client.spelling;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;
import com.keyoti.rapidSpell.BadWord;
import com.keyoti.rapidSpell.NoCurrentBadWordException;
import com.keyoti.rapidSpell.RapidSpellChecker;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * High-level interface to the RapidSpell API. 
 */

public class SpellChecker {


    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SpellChecker.class);

    /**
     * Delimiters that bound the context snippet around a bad word; "\\n" is the two-character
     * sequence backslash-n, not a newline character.
     */
    private static final String CONTEXT_PATTERNS[] = { "\\n", ".", "<p>", "</p>", "<br>", "<br/>", "<br />" };

    private static final String DICTIONARY_PATH = "dictionary/";

    /**
     * A new engine is created on every initialize call, so anything the previous engine held is
     * dropped.
     */
    private RapidSpellChecker engine;

    /**
     * Prefixed directly to "dictionary/", so it must end with a path separator for the dictionary
     * URL to resolve as intended.
     */
    private String codebase;

    /**
     * Bad word the engine is positioned on; nextWord sets it, changeAll reads it, and setText
     * resets it to null.
     */
    private BadWord current;

    /**
     * Maps a misspelled word to the replacement chosen through changeAll, so nextWord can apply it
     * to later occurrences of that word.
     */
    private Map<String, String> replacements;

    public SpellChecker(String codebase) {
        this.codebase = codebase;
        engine = new RapidSpellChecker();
        replacements = new TreeMap<String, String>();
    }

    /**
     * Language names are matched case-insensitively. A name that is neither listed nor English
     * leaves the path empty, so new URL throws and the remaining engine setup is skipped, with the
     * exception only logged. Some branches also set a language parser on the engine, while others
     * set none.
     */
    public synchronized void initialize(String localeLanguage) {

        log.callBegin();

        log.debug("****************** LOADING SPELL CHECK DICTIONARY ************");

        String appletURL = codebase;

        String dictFilePath = "";

        engine = new RapidSpellChecker();

        try {

            if (localeLanguage.equalsIgnoreCase("Brazilian Portuguese")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "br-portuguese-v2.dict";
                engine.setLanguageParser(10007);

            } else if (localeLanguage.equalsIgnoreCase("Danish")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "DICT-DA-DA-Danish.dict";

            } else if (localeLanguage.equalsIgnoreCase("Dutch")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "nl-dutch-v2.dict";
                engine.setLanguageParser(10006);

            } else if (localeLanguage.equalsIgnoreCase("French")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "fr-french-v2.dict";
                engine.setLanguageParser(10002);

            } else if (localeLanguage.equalsIgnoreCase("German")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "de-German-v2.dict";
                engine.setLanguageParser(10003);

            } else if (localeLanguage.equalsIgnoreCase("Italian")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "DICT-IT-IT-Italian.dict";
                engine.setLanguageParser(10004);

            } else if (localeLanguage.equalsIgnoreCase("Norwegian")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "DICT-NO-NO-Norwegian.dict";

            } else if (localeLanguage.equalsIgnoreCase("Spanish")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "es-Spanish-v2.dict";
                engine.setLanguageParser(10005);

            } else if (localeLanguage.equalsIgnoreCase("Russian")) {

                dictFilePath = appletURL + DICTIONARY_PATH + "DICT-RU-RU-Russian.dict";

            }

            log.debug("SpellCheck Dictionary file path : " + dictFilePath);

            // English skips the stream, so no dictionary file is fetched for it.
            if (!localeLanguage.equalsIgnoreCase("English")) {

                URL url = new URL(dictFilePath);

                engine.setDictFileStream(url.openStream());
            }

            engine.optimizeForMemory = true;

            engine.setIgnoreXML(true);

            // Load search engine

            engine.findSuggestions("dummy");

            log.debug("Spell Check Dictionary loaded");

        } catch (Exception exp) {

            log.debug("Exception caught while loading the Dictionary for Spell Check");

            log.stack(exp);

        }

        log.callEnd();

    }

    /**
     * Clearing the map here limits changeAll choices to a single text.
     */
    public synchronized void setText(String text) {

        engine.check(text);

        replacements.clear();

        current = null;

    }

    /**
     * Returns null once the engine has no more bad words. Words already in the replacement map
     * never reach the caller: the loop changes them to their recorded replacement and moves on.
     * For example, after changeAll("some") on "sume", a later "sume" is fixed here and the next
     * different bad word is returned.
     */
    public synchronized JsonObject nextWord(String styleClass) {

        current = engine.nextBadWord();

        while (current != null) {

            if (!replacements.containsKey(current.getWord())) {

                JsonObject result = new JsonObject();

                result.putInteger("startIdx", current.getStartPosition());
                result.putInteger("endIdx", current.getEndPosition());

                result.putString("word", current.getWord());

                // The context is cut from the amended text, so earlier changes already show in it.
                result.putString("context", getContext(current.getStartPosition(), current.getEndPosition(), styleClass));

                JsonArray<String> suggestions = new JsonArray<String>();

                // If the engine reports no current bad word, the error is logged and the JSON
                // still carries an empty suggestions array.
                try {

                    for (Object suggest : engine.findSuggestions()) {

                        suggestions.add((String) suggest);

                    }

                } catch (NoCurrentBadWordException e) {

                    log.stack(e);

                    log.debug("No bad word exception.");

                }

                result.putArray("suggestions", suggestions);

                return result;

            }

            String newWord = replacements.get(current.getWord());

            try {

                engine.changeBadWord(newWord);

            } catch (NoCurrentBadWordException e) {

                log.stack(e);

            }

            current = engine.nextBadWord();

        }

        return null;

    }

    public synchronized void add(String word) {

        engine.addWord(word);

    }

    public synchronized void change(String newWord) {

        try {

            engine.changeBadWord(newWord);

        } catch (NoCurrentBadWordException e) {

            log.stack(e);

        }

    }

    /**
     * Requires a preceding nextWord that returned a word, since it reads the current bad word. It
     * records the choice for later occurrences and changes this occurrence at once.
     */
    public synchronized void changeAll(String newWord) {

        try {

            replacements.put(current.getWord(), newWord);

            engine.changeBadWord(newWord);

        } catch (NoCurrentBadWordException e) {

            log.stack(e);

        }

    }

    public synchronized void ignoreAll(String word) {

        engine.ignoreAll(word);

    }

    /**
     * Includes every change, changeAll and silent replacement made since setText.
     */
    public synchronized String getAmendedText() {

        return engine.getAmendedText();

    }

    /**
     * Cuts the amended text from the nearest delimiter at or before startIdx to the nearest one at
     * or after endIdx, and wraps the word in a span when styleClass is given. For "Hi. This is
     * sume text." with the word at 12 to 16, begin is 2 and end is 21, giving ". This is <span
     * class="x">sume</span> text". The leading delimiter stays in the snippet; the trailing one is
     * cut off.
     */
    private String getContext(int startIdx, int endIdx, String styleClass) {

        StringBuilder result = new StringBuilder();

        String styleBegin = "";
        String styleEnd = "";

        if ((styleClass != null) && (!styleClass.isEmpty())) {

            styleBegin = "<span class=\"" + styleClass + "\">";
            styleEnd = "</span>";

        }

        String text = engine.getAmendedText();

        int begin = 0;

        // determine the last pattern just before the bad word

        for (String srch : CONTEXT_PATTERNS) {

            // lastIndexOf returns -1 when a delimiter is absent, and taking the max with 0 keeps
            // begin at the start of the text.
            begin = Math.max(begin, text.lastIndexOf(srch, startIdx));

        }

        int end = text.length();

        // determine the first pattern just after the bad word

        for (String srch : CONTEXT_PATTERNS) {

            int tmp = text.indexOf(srch, endIdx);

            // A missing delimiter counts as the end of the text, so only delimiters actually found
            // can shorten the snippet.
            if (tmp == -1) {
                tmp = text.length();
            }

            end = Math.min(end, tmp);

        }

        // build up the context string

        result.append(text.substring(begin, startIdx));

        result.append(styleBegin);

        result.append(text.substring(startIdx, endIdx));

        result.append(styleEnd);

        result.append(text.substring(endIdx, end));

        return result.toString();

    }

}
