package com.melbevik.hosts;

import com.melbevik.cad.eem.client.EmailApplet;
import com.melbevik.cad.eem.client.JsWindow;
import com.melbevik.json.JsonArray;
import com.melbevik.json.JsonObject;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import netscape.javascript.JSObject;

/**
 * Stand-in for the browser that hosts the agent's e-mail client applet (no part of the product):
 * it does the browser's part and no more. It makes EmailApplet with an AppletStub (parameters
 * locale, port, Level, Pattern; the code base is the current folder, where dictionary/ would be),
 * gives it the page window (the tests' JsWindow: codo.eem._loaded, codo.eem.JSHelper
 * toJson/fromJson/callback, and the mail handler given to setMailHandler), calls init,
 * setMailHandler and start, and prints every call the client makes on the page (onConfiguration,
 * onSetActiveEmail, onSaveEmail, onAutosaveResults, onClearEmailDisplay, onError...). Typed
 * commands (help) call the applet's JS-facing methods as a page would, on the message of the last
 * onSetActiveEmail.
 *
 * Usage: BrowserMain [name=value...] (applet parameters; defaults locale=en_US port=59015 Level=WARN).
 * Needs the client's JVM options (client.jvm.args in 001_melbevik/pom.xml).
 */
public class BrowserMain {

    /** The page: prints the client's calls and keeps the active message. */
    static class Page extends JsWindow {
        volatile JsValue active;

        @Override
        public Object call(String methodName, Object... args) {
            if (methodName.equals("toJson") || methodName.equals("fromJson") || methodName.equals("toLogString")) {
                return super.call(methodName, args);
            }
            System.out.println("page <- " + methodName + (args == null ? "[]" : Arrays.deepToString(args)));
            if (methodName.equals("onSetActiveEmail")) {
                active = (JsValue) args[0];
            } else if (methodName.equals("onClearEmailDisplay")) {
                active = null;
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("locale", "en_US");
        parameters.put("port", "59015");
        parameters.put("Level", "WARN");
        for (String arg : args) {
            int equals = arg.indexOf('=');
            parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        final URL codeBase = new File("").getAbsoluteFile().toURI().toURL();
        final Page page = new Page();
        EmailApplet applet = new EmailApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return page; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        applet.setMailHandler(page);
        applet.start();

        JsonArray<String> attachments = new JsonArray<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            String name = words[0];
            String rest = words.length > 1 ? words[1] : "";
            try {
                if (name.equals("quit")) {
                    break;
                } else if (name.equals("attach")) {
                    if (rest.length() == 0) {
                        attachments.clear();
                    } else {
                        attachments.add(rest);
                    }
                } else if (name.equals("send")) {
                    applet.sendEmail(active(page), contents(rest, null, attachments));
                } else if (name.equals("save") || name.equals("autosave")) {
                    applet.saveEmail(active(page), true, name.equals("autosave"), contents(rest, null, attachments));
                } else if (name.equals("forward")) {
                    String[] to = rest.split("\\s+", 2);
                    applet.forwardEmail(active(page), contents(to.length > 1 ? to[1] : "", to[0], attachments));
                } else if (name.equals("reassign")) {
                    applet.reassignEmail(active(page), rest.length() == 0 ? null : rest);
                } else if (name.equals("delete")) {
                    applet.deleteEmail(active(page));
                } else if (name.equals("choose")) {
                    applet.chooseFile(rest, new JsWindow.JsValue("\"chooseFile callback\""));
                } else if (name.equals("open")) {
                    applet.openFile(rest);
                } else if (name.equals("savefile")) {
                    applet.saveFile(rest);
                } else if (name.equals("spell")) {
                    applet.scSetText(rest);
                } else if (name.equals("next")) {
                    System.out.println("scNextBadWord: " + applet.scNextBadWord(rest.length() == 0 ? "bad" : rest));
                } else if (name.equals("change")) {
                    applet.scChange(rest);
                } else if (name.equals("changeall")) {
                    applet.scChangeAll(rest);
                } else if (name.equals("ignoreall")) {
                    applet.scIgnoreAll(rest);
                } else if (name.equals("add")) {
                    applet.scAdd(rest);
                } else if (name.equals("amended")) {
                    System.out.println("scGetAmendedText: " + applet.scGetAmendedText());
                } else if (name.equals("log")) {
                    String[] text = rest.split("\\s+", 2);
                    applet.log(text[0], new JsWindow.JsValue(quoted(text.length > 1 ? text[1] : "")));
                } else if (name.length() > 0) {
                    System.out.println("Page commands, on the message of the last onSetActiveEmail: send <html>, save <html>,"
                        + " autosave <html>, forward <to> <html>, reassign [csq] (none: requeue), delete, attach <path> (for the"
                        + " next send/save/forward; attach alone clears), choose <title>, open <file>, savefile <file>;"
                        + " spelling: spell <text>, next [styleClass], change <word>, changeall <word>, ignoreall <word>,"
                        + " add <word>, amended; log <level> <text>; quit.");
                }
            } catch (Throwable t) {
                System.out.println("Unable to do that: " + t);
            }
        }
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    private static JSObject active(Page page) {
        if (page.active == null) {
            throw new IllegalStateException("no active message yet (onSetActiveEmail)");
        }
        return page.active;
    }

    /** The editor's contents as the page hands them over: HTML, cc, bcc, attachments (and to, to forward). */
    private static JSObject contents(String html, String to, JsonArray<String> attachments) {
        JsonObject contents = new JsonObject();
        contents.putString("contents", html);
        contents.putString("cc", "");
        contents.putString("bcc", "");
        contents.putArray("attachments", attachments);
        if (to != null) {
            contents.putString("to", to);
        }
        return new JsWindow.JsValue(contents.toString());
    }

    private static String quoted(String text) {
        JsonArray<String> array = new JsonArray<String>();
        array.add(text);
        return array.toString();
    }
}
