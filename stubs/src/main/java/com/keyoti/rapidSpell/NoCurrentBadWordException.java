/*
 * Small working replacement for the outside spell-check library's NoCurrentBadWordException
 * (com.keyoti.rapidSpell, not served by any registry): an operation on the current bad word was
 * asked for while there is none.
 */
package com.keyoti.rapidSpell;

public class NoCurrentBadWordException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoCurrentBadWordException(String message) {
        super(message);
    }
}
