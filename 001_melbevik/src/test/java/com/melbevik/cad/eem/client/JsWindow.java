package com.melbevik.cad.eem.client;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netscape.javascript.JSObject;

/**
 * The page's side for the tests: the window the applet gets from JSObject.getWindow, the objects
 * codo.eem and codo.eem.JSHelper below it (toJson/fromJson/callback/toLogString) and the mail
 * handler passed to setMailHandler. Every other call is recorded for the test to take.
 */
public class JsWindow extends JSObject implements AppletContext {

    /** A JavaScript value made by fromJson: it keeps its JSON text. */
    public static class JsValue extends JSObject {
        public final String json;

        public JsValue(String json) {
            this.json = json;
        }

        public Object call(String methodName, Object... args) { throw new UnsupportedOperationException(methodName); }
        public Object eval(String s) { throw new UnsupportedOperationException(s); }
        public Object getMember(String name) { throw new UnsupportedOperationException(name); }
        public void setMember(String name, Object value) { throw new UnsupportedOperationException(name); }
        public void removeMember(String name) { throw new UnsupportedOperationException(name); }
        public Object getSlot(int index) { throw new UnsupportedOperationException(); }
        public void setSlot(int index, Object value) { throw new UnsupportedOperationException(); }

        @Override
        public String toString() {
            return json;
        }
    }

    /** One call the client made on the page: the method and its arguments. */
    public static class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        public String json(int index) {
            return args[index] == null ? null : args[index].toString();
        }
    }

    private final BlockingQueue<Call> calls = new LinkedBlockingQueue<Call>();

    /** Waits for the next call of the given method, dropping other calls on the way. */
    public Call await(String method, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
            Call call = calls.poll(left, TimeUnit.MILLISECONDS);
            if (call != null && call.method.equals(method)) {
                return call;
            }
        }
        return null;
    }

    public Object call(String methodName, Object... args) {
        if (methodName.equals("toJson")) {
            return args[0] == null ? "null" : ((JsValue) args[0]).json;
        }
        if (methodName.equals("fromJson")) {
            return new JsValue((String) args[0]);
        }
        if (methodName.equals("toLogString")) {
            return String.valueOf(args[0]);
        }
        calls.add(new Call(methodName, args));
        return null;
    }

    /** codo, codo.eem and codo.eem.JSHelper are all this object. */
    public Object getMember(String name) {
        return this;
    }

    public Object eval(String s) { throw new UnsupportedOperationException(s); }
    public void setMember(String name, Object value) { throw new UnsupportedOperationException(name); }
    public void removeMember(String name) { throw new UnsupportedOperationException(name); }
    public Object getSlot(int index) { throw new UnsupportedOperationException(); }
    public void setSlot(int index, Object value) { throw new UnsupportedOperationException(); }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
