package com.melbevik.cad.eem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Test;

/**
 * Spelling as the page drives it through the applet: bad words one by one with their context and
 * suggestions, change, change all, ignore all, add, and the amended text.
 */
public class SpellingTest {

    private EmailApplet applet;
    private DesktopSide desktop;

    @After
    public void tearDown() throws Exception {
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
        if (desktop != null) {
            desktop.close();
        }
    }

    @Test
    public void pageWalksTheBadWordsAndGetsTheAmendedText() throws Exception {
        desktop = new DesktopSide();
        applet = EmailAppletStartTest.startApplet(new JsWindow(), desktop.getPort());
        String text = "Thes is sume text. Zorblat likes sume tea. Zorblat and Qwzx.";

        JsonObject word = firstBadWord(text);
        assertEquals("Thes", word.getString("word"));
        assertEquals("<span class=\"bad\">Thes</span> is sume text", word.getString("context"));
        assertFalse(word.<String>getArray("suggestions").isEmpty());
        applet.scChange("This");

        assertEquals("sume", next().getString("word"));
        applet.scChangeAll("some");

        assertEquals("Zorblat", next().getString("word"));
        applet.scIgnoreAll("Zorblat");

        assertEquals("Qwzx", next().getString("word"));
        applet.scAdd("Qwzx");

        assertNull(applet.scNextBadWord("bad"));
        assertEquals("This is some text. Zorblat likes some tea. Zorblat and Qwzx.", applet.scGetAmendedText());

        applet.scSetText("Qwzx again");
        assertNull(applet.scNextBadWord("bad"));
    }

    /**
     * The checker is made and loaded on a thread of its own at init: wait until it is loaded (it
     * then skips markup), then take the first bad word of the text.
     */
    private JsonObject firstBadWord(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                applet.scSetText("<zq>good</zq>");
                if (applet.scNextBadWord("bad") == null) {
                    break;
                }
            } catch (NullPointerException notYet) {
                // spellChecker not made yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("spell checker did not load");
            }
            Thread.sleep(50);
        }
        applet.scSetText(text);
        return next();
    }

    private JsonObject next() throws Exception {
        JSObject word = applet.scNextBadWord("bad");
        return word == null ? null : JsonUtil.parseJsonObject(word.toString());
    }
}
