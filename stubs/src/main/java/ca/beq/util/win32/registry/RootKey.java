/*
 * Stand-in for the outside Windows registry library (ca.beq.util.win32.registry), which no
 * registry serves: only the members the project calls. See the README.
 */
package ca.beq.util.win32.registry;

public enum RootKey {
    HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS, HKEY_CURRENT_CONFIG
}
