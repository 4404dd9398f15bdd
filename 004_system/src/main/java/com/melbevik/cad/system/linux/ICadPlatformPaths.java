package com.melbevik.cad.system.linux;

/**
 * Common path locations for the CAD application
 *
 */
public interface ICadPlatformPaths {
    
    // System environment variable name to look for the root of the CAD installation
    public static final String UCCX_HOME_ENV_VAR = "UCCX_HOME";
    /**
     * Name of the Tomcat home environment variable. On Linux INSTALL_DIRECTORY_PATH is empty, so
     * relative entries such as CONFIG_PATH ("desktop/config") get no install prefix from it.
     * LOG_PATH, TMP_PATH, RUN_PATH, SPOOL_PATH and LOCK_PATH are absolute and do not depend on any
     * install root.
     */
    public static final String TOMCAT_HOME_ENV_VAR = "TOMCAT_HOME";
    
    // CAD root installation directory (modifier for all subsequent directory definitions)
    public static final String INSTALL_DIRECTORY_PATH = "";
    
    // CAD configuration directory
    public static final String CONFIG_PATH = "desktop/config";
    
    // CAD log directory
    public static final String LOG_PATH = "/var/opt/cisco/uccx/desktop/log";
    
    // CAD executable directory
    public static final String EXECUTABLE_PATH = "desktop/bin";
    
    // CAD library directory
    public static final String LIBRARY_PATH = "desktop/lib";
    
    // CAD temporary directory
    public static final String TMP_PATH = "/tmp/desktop";
    
    // CAD run directory
    public static final String RUN_PATH = "/var/run/desktop";
    
    // CAD database directory
    public static final String DATABASE_PATH = "desktop/database";
    
    // CAD database configuration xml's directory
    public static final String SCHEMA_PATH = "desktop/schemaconf";
    
    // CAD spooling directory
    public static final String SPOOL_PATH = "/var/opt/cisco/desktop/spool";
    
    // CAD lockfile directory
    public static final String LOCK_PATH = "/var/lock/desktop";
    
    // CAD image files (classic splash) directory
    public static final String IMAGE_PATH = "desktop/images";
    
    // CAD default recsvr database directory
    public static final String DEFAULT_DATA_PATH = "desktop/defdata";
    
    // CAD sql scripts
    public static final String SQL_PATH = "desktop/sql";
    
}
