/*
 * Names relative preference paths for each CAD component, matching the constant names of the
 * Windows variant, whose values are absolute paths under /SOFTWARE/Melbevik/CAD; each value joins
 * a component folder with a setup or config leaf.
 */
package com.melbevik.cad.system.linux;

public interface ICadPlatformPrefs {
    
    // Site Setup
    public static final String SITE_SETUP_PATH = "sitesetup"; 
    
    // Enterprise Server
    public static final String ENTERPRISE_SERVER_SETUP_PATH = "enterpriseservice/setup"; 
    /**
     * Shares the enterpriseservice folder with the setup path above; only the leaf differs.
     */
    public static final String ENTERPRISE_SERVER_CONFIG_PATH = "enterpriseservice/config";
    
    // IPPA
    public static final String IPPA_CONFIG_PATH = "bippaservice/config";
    
    // Recording Client
    public static final String RECORDING_CLIENT_SETUP_PATH = "recordingclient/setup";
    
    // Recording Server
    public static final String RECORDING_SERVER_CONFIG_PATH = "recordingservice/config";
    /**
     * This component has both leaves, while the recording client has only setup.
     */
    public static final String RECORDING_SERVER_SETUP_PATH = "recordingservice/setup";
    
    // RASCAL Server
    public static final String RASCAL_SERVER_CONFIG_PATH = "rascalservice/config";
    
    // VoIP Monitor Client
    public static final String VOIP_CLIENT_CONFIG_PATH = "voipmonitorclient/config"; 
    /**
     * Shares the voipmonitorclient folder with the config path above.
     */
    public static final String VOIP_CLIENT_SETUP_PATH = "voipmonitorclient/setup"; 
    
    // VoIP Monitor Server
    public static final String VOIP_SERVER_CONFIG_PATH = "voipmonitorservice/config";
}
