package com.melbevik.cad.system.windows;

/**
 * Common path locations for the CAD application
 *
 */
public interface ICadPlatformPaths {
    
	// CAD root installation directory (modifier for all subsequent directory definitions)
    public static final String INSTALL_DIRECTORY_PATH = "C:/Program Files/Cisco/Desktop/";
	
    // CAD configuration directory
    public static final String CONFIG_PATH = "config";
    
    // CAD log directory
    public static final String LOG_PATH = "log";
    
    // CAD executable directory
    public static final String EXECUTABLE_PATH = "bin";
    
    // CAD library directory
    public static final String LIBRARY_PATH = "bin";
    
    // CAD temporary directory
    public static final String TMP_PATH = "tmp";
    
    // CAD run directory
    public static final String RUN_PATH = "tmp";
    
    // CAD database directory
    public static final String DATABASE_PATH = "database";
    
    // CAD database configuration xml's directory
    public static final String SCHEMA_PATH = "schemaconf";
    
    // CAD spooling directory
    public static final String SPOOL_PATH = "log\\ReplLogs";
    
    // CAD lockfile directory
    public static final String LOCK_PATH = "log\\ReplLogs";
    
    // CAD image files (classic splash) directory
    public static final String IMAGE_PATH = "Images";
    
    // CAD default recsvr database directory
    public static final String DEFAULT_DATA_PATH = "DefData";
    
    // CAD sql scripts
    public static final String SQL_PATH = "db";
    
}
