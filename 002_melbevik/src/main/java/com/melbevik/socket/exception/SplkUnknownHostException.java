/*
 * Defines a socket exception for unknown hosts that adds no state of its own. Every constructor
 * hands its arguments unchanged to the matching SplkSocketException constructor, so the error
 * number, message and nested cause behave as they do in the parent.
 */
package com.melbevik.socket.exception;

public class SplkUnknownHostException extends SplkSocketException {

    public SplkUnknownHostException() {
        super();
    }

    public SplkUnknownHostException(String message) {
        super(message);
    }

    public SplkUnknownHostException(Throwable nestedException) {
        super(nestedException);
    }

    public SplkUnknownHostException(String message, Throwable nestedException) {
        super(message, nestedException);
    }

    public SplkUnknownHostException(int errorNumber, String message) {
        super(errorNumber, message);
    }

    public SplkUnknownHostException(int errorNumber, String message, Throwable nestedException) {
        super(errorNumber, message, nestedException);
    }

}
