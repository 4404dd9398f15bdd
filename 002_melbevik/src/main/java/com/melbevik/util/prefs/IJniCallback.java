/*
 * Callback type whose one method, in PreferenceChangeCallback, forwards a stored preference
 * change.
 */
package com.melbevik.util.prefs;

public interface IJniCallback
{
    /**
     * Takes no arguments, so implementers keep their data in fields.
     */
    public void processData();

}
