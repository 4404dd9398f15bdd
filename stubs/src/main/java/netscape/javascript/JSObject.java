/*
 * Stand-in for the browser's Java plug-in API netscape.javascript.JSObject (a host API: the page's
 * JavaScript objects as seen from an applet). JDK 17's jdk.jsobject module has the class without
 * getWindow(Applet), so that module is left out of the compile and run (--limit-modules).
 * The host's AppletContext plays the page's window: getWindow returns it when it is a JSObject,
 * the way the plug-in hands the applet its page.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

/**
 * A JavaScript object: its members, its indexed slots and its methods.
 */
public abstract class JSObject {

    protected JSObject() {
    }

    public abstract Object call(String methodName, Object... args) throws JSException;

    public abstract Object eval(String s) throws JSException;

    public abstract Object getMember(String name) throws JSException;

    public abstract void setMember(String name, Object value) throws JSException;

    public abstract void removeMember(String name) throws JSException;

    public abstract Object getSlot(int index) throws JSException;

    public abstract void setSlot(int index, Object value) throws JSException;

    /**
     * Returns the window of the page that holds the applet: the applet's context, when the host
     * made it a JSObject.
     *
     * @throws JSException when the applet's host has no JavaScript window
     */
    public static JSObject getWindow(Applet applet) throws JSException {
        AppletContext context = applet.getAppletContext();
        if (context instanceof JSObject) {
            return (JSObject) context;
        }
        throw new JSException("No JavaScript window for this applet.");
    }
}
