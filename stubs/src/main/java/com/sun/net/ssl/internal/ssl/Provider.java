/*
 * Stand-in for the JSSE provider class of old JDKs, gone from JDK 17. It carries the JDK's own
 * JSSE provider name, so Security.addProvider leaves the JDK's SunJSSE, which does the real work,
 * in place. See the README.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", System.getProperty("java.specification.version"), "JDK JSSE provider");
    }
}
