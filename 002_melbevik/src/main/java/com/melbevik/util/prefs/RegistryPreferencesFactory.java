package com.melbevik.util.prefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * A factory for Registry-backed Preferences.
 */
public final class RegistryPreferencesFactory implements PreferencesFactory
{

   /**
    * Get the system preference root node.
    */
   @Override
   public Preferences systemRoot()
   {
      return RegistryPreferences.systemRoot;
   }

   /**
    * Returns the shared user root, whose nodes map to HKEY_CURRENT_USER.
    */
   @Override
   public Preferences userRoot()
   {
      return RegistryPreferences.userRoot;
   }
}
