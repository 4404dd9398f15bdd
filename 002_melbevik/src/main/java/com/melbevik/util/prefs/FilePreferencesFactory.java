package com.melbevik.util.prefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Implementation of the <code>PreferencesFactory</code> interface that hands out the
 * file based <code>FilePreferences</code> root instances.
 */
public class FilePreferencesFactory
implements PreferencesFactory {

    /**
     * Returns the root single instance of the system preferences.
     *
     * @return The root single instance of the system preferences.
     */
    @Override
    public Preferences systemRoot() {
        // Each call returns the same shared root instance. java.util.prefs uses this factory when
        // the java.util.prefs.PreferencesFactory system property names it.
        return FilePreferences.systemRoot ;
    }

    /**
     * Returns the root single instance of the user preferences.
     *
     * @return The root single instance of the user preferences.
     */
    @Override
    public Preferences userRoot() {
        return FilePreferences.userRoot ;
    }
}
