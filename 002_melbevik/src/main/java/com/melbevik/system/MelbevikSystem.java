package com.melbevik.system;

import java.util.Locale;

/**
 * The MelbevikSystem class provides static methods related to the operating system.
 */
public final class MelbevikSystem {

    //////////////////////////////////////////////////////////////////////////////////
    // OSType enum

    /**
     * Operating System.
     */
    public enum OSType {Windows, Linux}

    //////////////////////////////////////////////////////////////////////////////////
    // Data elements

    private final static OSType osType;

    //////////////////////////////////////////////////////////////////////////////////
    // Static ctor/s

    static {
        // Computed once when the class loads. Later changes to os.name are never seen.
        osType = determineOSType();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Static public methods

    /**
     * Get what operating system we are running on.
     *
     * @return OSType the operating system type.
     */
    public static OSType getOSType() {
        // Fixed at class load, so repeated calls always return the same value.
        return osType;
    }


    /**
     * Get if we are running on windows or not.
     *
     * @return boolean {@code true} if we are running on windows; {@code false} otherwise.
     */
    public static boolean isWindows() {
        return (OSType.Windows == osType);
    }

    /**
     * Get if we are running on linux or not.
     *
     * @return boolean {@code true} if we are running on linux; {@code false} otherwise.
     */
    public static boolean isLinux() {
        return (OSType.Linux == osType);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // private helper methods

    private static OSType determineOSType() {
        // Any name not recognised as Windows is treated as Linux, for example "Mac OS X".
        OSType rc = OSType.Linux;

        final String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);

        // Figure out what os type we are.
        if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            // A match anywhere in the name counts. "Windows 10" matches on "windows", and any name
            // containing "nt" matches as well.
            rc = OSType.Windows;
        }

        return rc;

    }
    //////////////////////////////////////////////////////////////////////////////////
    // Ctor/s

    private MelbevikSystem() {}
}
