/*
 * Declares the fixed string keys under which Paths stores and looks up directory paths, one set
 * for system-wide locations and a parallel set for per-user locations. Paths keeps them in a
 * HashMap, so each value must stay distinct, or two keys would share one stored path.
 */
package com.melbevik.system;

/**
 * The ICommonPathKeys interface specifies common path key/s that can be used in the
 * {@link Paths#getPath(String,String)} and related methods.
 */
public interface ICommonPathKeys {

    // SYSTEM paths

    public static final String SYSTEM_CONFIG_PATH_KEY = "System Config Path Key";

    /**
     * The value is only a map key, not a filesystem path; getPath returns the caller's default
     * until setPath stores one.
     */
    public static final String SYSTEM_LOG_PATH_KEY = "System Log Path Key";

    public static final String SYSTEM_EXECUTABLE_PATH_KEY = "System Executable Path Key";

    public static final String SYSTEM_LIBRARY_PATH_KEY = "System Library Path Key";

    public static final String SYSTEM_TMP_PATH_KEY = "System Tmp Path Key";

    public static final String SYSTEM_RUN_PATH_KEY = "System Run Path Key";

    public static final String SYSTEM_DATABASE_PATH_KEY = "System Database Path Key";

    public static final String SYSTEM_SCHEMA_PATH_KEY = "System Schema Path Key";

    public static final String SYSTEM_SPOOL_PATH_KEY = "System Spool Path Key";

    public static final String SYSTEM_LOCK_PATH_KEY = "System Lock Path Key";

    // USER paths

    public static final String USER_CONFIG_PATH_KEY = "User Config Path Key";

    /**
     * The user keys differ from the matching system keys only by prefix, so the system and user
     * paths of one kind are stored separately.
     */
    public static final String USER_LOG_PATH_KEY = "User Log Path Key";

    public static final String USER_EXECUTABLE_PATH_KEY = "User Executable Path Key";

    public static final String USER_LIBRARY_PATH_KEY = "User Library Path Key";

    public static final String USER_TMP_PATH_KEY = "User Tmp Path Key";

    public static final String USER_RUN_PATH_KEY = "User Run Path Key";

    public static final String USER_DATABASE_PATH_KEY = "User Database Path Key";

    public static final String USER_SCHEMA_PATH_KEY = "User Schema Path Key";

    public static final String USER_SPOOL_PATH_KEY = "User Spool Path Key";

    public static final String USER_LOCK_PATH_KEY = "User Lock Path Key";

}
