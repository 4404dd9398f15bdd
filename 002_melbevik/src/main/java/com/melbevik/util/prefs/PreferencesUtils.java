package com.melbevik.util.prefs;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.system.Paths;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.prefs.Preferences;

/**
 * Utility class to access Preference information from the Java
 * <code>Preference</code> store.
 *
 */
public class PreferencesUtils
{

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(PreferencesUtils.class);

    /**
     * Return the preference node in the system root hierarchy.
     *
     * @param key Preferences key for the node.
     * @return Preferences store entry.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static Preferences getNode(String key)
    throws SplkIllegalArgumentException, SplkAccessException {
        // Defaults to the system hierarchy.
        return getNode(key, true);
    }

    /**
     * Return the preference node from the specified hierarchy.
     *
     * @param key Preferences key for the node.
     * @param isSystemNode If <code>true</code>, node will be looked up in system
     * root hierarchy.  Otherwise it will be looked up in the user root hierarchy.
     * @return Preferences store entry.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static Preferences getNode(String key, boolean isSystemNode)
    throws SplkIllegalArgumentException, SplkAccessException {
        try {
            log.callBegin("Begin. Key <%s> System node <%b>.", key, isSystemNode);

            Paths paths = Paths.getInstance();
            // key names an entry in Paths, not a node path. A missing entry gives an empty path,
            // which the next check rejects.
            String path = paths.getPath(key, "");
            ExceptionUtils.isNullOrEmpty(path, "Preferences path");

        if (isSystemNode) {
            // node() creates the node if it does not exist yet.
            return Preferences.systemRoot().node(path);
        }

        return Preferences.userRoot().node(path);
        } catch (IllegalArgumentException nestedException) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException("Invalid path", nestedException);
            e.logDebug();
            throw e;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Gets a string preference value from the system root hierarchy.
     *
     * @param path Path of the preference node.
     * @param key Key of the preference to return.
     * @param defaultValue Value that will be returned if the key has no value.
     * @return String value of the preference.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static String getString(String path, String key, String defaultValue)
    throws SplkIllegalArgumentException, SplkAccessException {
        return getString(path, key, defaultValue, true);
    }

    /**
     * Get a string preference value from the specified hierarchy.
     *
     * @param path Path of the preference node.
     * @param key Key of the preference to return.
     * @param defaultValue Value that will be returned if the key has no value.
     * @param isSystemNode If <code>true</code>, reads the value from the system root
     * hierarchy.  Otherwise, the value will be read from the current user hierarchy.
     * @return String value of the preference.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static String getString(String path, String key, String defaultValue, boolean isSystemNode)
    throws SplkIllegalArgumentException, SplkAccessException {
        try {
            log.callBegin("Begin. Path <%s> Key <%s> Default value <%s> System node <%b>.", path, key, defaultValue, isSystemNode);
            // The key is checked before the node lookup, so an empty key fails without creating a
            // node.
            ExceptionUtils.isNullOrEmpty(key, "Preferences key");

            // path is passed to getNode as a Paths key, so it is resolved through Paths rather
            // than used as a node path.
            Preferences node = getNode(path, isSystemNode);
            // Returns defaultValue when the key has no value or the backing store cannot be read.
            return node.get(key, defaultValue);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Gets an int preference value from the system root hierarchy.
     *
     * @param path Path of the preference node.
     * @param key Key of the preference to return.
     * @param defaultValue Value that will be returned if the key has no value.
     * @return Int value of the preference.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static int getInt(String path, String key, int defaultValue)
    throws SplkIllegalArgumentException, SplkAccessException {
        return getInt(path, key, defaultValue, true);
    }

    /**
     * Get an int preference value from the specified hierarchy.
     *
     * @param path Path of the preference node.
     * @param key Key of the preference to return.
     * @param defaultValue Value that will be returned if the key has no value.
     * @param isSystemNode If <code>true</code>, reads the value from the system root
     * hierarchy.  Otherwise, the value will be read from the current user hierarchy.
     * @return Int value of the preference.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     * @throws SplkAccessException on access errors.
     */
    public static int getInt(String path, String key, int defaultValue, boolean isSystemNode)
    throws SplkIllegalArgumentException, SplkAccessException {
        try {
            log.callBegin("Begin. Path <%s> Key <%s> Default value <%d> System node <%b>.", path, key, defaultValue, isSystemNode);
            ExceptionUtils.isNullOrEmpty(key, "Preferences key");

            Preferences node = getNode(path, isSystemNode);
            // Also returns defaultValue when the stored value is not a valid int, e.g. "12a".
            return node.getInt(key, defaultValue);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Static methods only, so the class cannot be instantiated.
     */
    private PreferencesUtils() { }
}
