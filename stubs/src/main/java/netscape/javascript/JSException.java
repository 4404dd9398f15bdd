/*
 * Stand-in for the browser's Java plug-in API netscape.javascript.JSException (a host API), kept
 * beside the JSObject stand-in: a JavaScript call from Java failed.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSException() {
    }

    public JSException(String message) {
        super(message);
    }
}
