package com.melbevik.cad.system.windows;

/**
 * Preference settings paths
 *
 */
public interface ICadPlatformPrefs {
//	Site Setup
	public static final String SITE_SETUP_PATH = "/SOFTWARE/Melbevik/CAD/Site Setup"; 
	
//	Enterprise Server
	public static final String ENTERPRISE_SERVER_SETUP_PATH = "/SOFTWARE/Melbevik/CAD/Enterprise Server/setup"; 
	/**
	 * These paths are absolute under /SOFTWARE/Melbevik/CAD, while the Linux variant uses relative
	 * names; each component splits into setup and config leaves.
	 */
	public static final String ENTERPRISE_SERVER_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/Enterprise Server/config";
	
//	IPPA
	public static final String IPPA_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/IPPA/Config";
//	Recording Client
	public static final String RECORDING_CLIENT_SETUP_PATH = "/SOFTWARE/Melbevik/CAD/Recording & Playback Client/setup";
	
//	Recording Server
	public static final String RECORDING_SERVER_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/Recording & Playback Server/config";
	/**
	 * Node names keep their spaces and '&' as written, so keep the exact spelling when editing.
	 */
	public static final String RECORDING_SERVER_SETUP_PATH = "/SOFTWARE/Melbevik/CAD/Recording & Playback Server/setup";
	
//	RASCAL Server
	public static final String RASCAL_SERVER_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/RASCAL Server/config";
	
//	VoIP Monitor Client
	public static final String VOIP_CLIENT_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/VoIP Monitor Client/config"; 
	public static final String VOIP_CLIENT_SETUP_PATH = "/SOFTWARE/Melbevik/CAD/VoIP Monitor Client/setup"; 
	
//	VoIP Monitor Server
	public static final String VOIP_SERVER_CONFIG_PATH = "/SOFTWARE/Melbevik/CAD/VoIP Monitor Server/config";
}
