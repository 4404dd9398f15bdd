package com.melbevik.util.prefs;

import java.util.prefs.Preferences;

/**
 * Callback carrying a single preference change, which it forwards to the
 * system root <code>RegistryPreferences</code> when processed.
 */
final class PreferenceChangeCallback implements IJniCallback {

    /**
     * Root identifier, passed unchanged to enqueuePreferenceChangeEvent.
     */
    private int root;
    /** Absolute path of the preference node that changed. */
    private String path;
    /** Key of the preference value that changed. */
    private String key;
    /** Value that the key maps to at the time the notification is being processed. */
    private String value;

    /**
     * Creates a callback for one preference change.
     *
     * @param root Root hierarchy the change belongs to.
     * @param path Path of the node that changed.
     * @param key Key of the preference value that changed.
     * @param value Value that the key maps to at the time the notification is being processed.
     *
     */
    public PreferenceChangeCallback(int root, String path, String key, String value) {
        this.root = root;
        this.path = path;
        this.key = key;
        this.value = value;
    }

    /**
     * The cast throws ClassCastException unless the configured system root is a
     * RegistryPreferences.
     */
    @Override
    public void processData() {
        ((RegistryPreferences) Preferences.systemRoot()).enqueuePreferenceChangeEvent(root, path, key, value);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("Root <").append(root);
        buffer.append("> Path <").append(path);
        buffer.append("> Key <").append(key);
        buffer.append("> Value <").append(value).append(">.");

        return buffer.toString();
    }
}
