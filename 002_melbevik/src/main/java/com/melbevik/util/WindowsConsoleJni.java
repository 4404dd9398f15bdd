package com.melbevik.util;

public final class WindowsConsoleJni {
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(WindowsConsoleJni.class);

    /**
     * getInstance triggers class initialization, so the library below is loaded before any native
     * method can be called.
     */
    private static WindowsConsoleJni instance = new WindowsConsoleJni();

    // Load the native SplkStd library.
    static {
        try {
            System.loadLibrary("SplkStd");
        } catch (Error e) {
            log.SSFJ2008(e);
            throw e;
        }
    }

    /**
     * Private constructor.
     */
    private WindowsConsoleJni() {
    }

    /**
     * Factory method.
     */
    public static WindowsConsoleJni getInstance() {
        return instance;
    }

    /**
     * Set the title of the current executables window.
     *
     * @param title The new title.
     * @return 0 for an error, on success a non zero value for completion.
     */
    public native int setConsoleTitle(String title);

    /**
     * Get the current executable title.
     *
     * @return The current title, null indicates a error.
     */
    public native String getConsoleTitle();
}
