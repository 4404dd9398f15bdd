package com.melbevik.cad.system;

/**
 * @interface ICadPrefKeys
 * @description Contains common CAD specific preference keys.
 */
public interface ICadPrefKeys {

	/**
	 * @description Preference key corresponding to the site setup configuration.
	 */
	public static final String SITE_SETUP_KEY = "SiteSetup";

	/**
	 * @description Preference key corresponding to the enterprise server setup configuration.
	 */
	public static final String ENTERPRISE_SERVER_SETUP_KEY = "EnterpriseServiceSetup";

	/**
	 * @description Preference key corresponding to the enterprise server config configuration.
	 */
	public static final String ENTERPRISE_SERVER_CONFIG_KEY = "EnterpriseServiceConfig";

	/**
	 * @description Preference key corresponding to the IPPA configuration.
	 */
	public static final String IPPA_CONFIG_KEY = "BIPPAConfig";

	/**
	 * @description Preference key corresponding to the recording and playback client setup configuration.
	 */
	public static final String RECORDING_CLIENT_SETUP_KEY = "RecordingPlaybackClientSetup";

	/**
	 * @description Preference key corresponding to the recording and playback server config configuration.
	 */
	public static final String RECORDING_SERVER_CONFIG_KEY = "RecordingPlaybackServiceConfig";

	/**
	 * @description Preference key corresponding to the recording and playback server setup configuration.
	 */
	public static final String RECORDING_SERVER_SETUP_KEY = "RecordingPlaybackServiceSetup";	

	/**
	 * @description Preference key corresponding to the rascal server config configuration.
	 */
	public static final String RASCAL_SERVER_CONFIG_KEY = "RascalServiceConfig";

	/**
	 * @description Preference key corresponding to the VoIP client config configuration.
	 */
	public static final String VOIP_CLIENT_CONFIG_KEY = "VoIPMonitorClientConfig";

	/**
	 * @description Preference key corresponding to the VoIP client setup configuration.
	 */
	public static final String VOIP_CLIENT_SETUP_KEY = "VoIPMonitorClientSetup";

	/**
	 * @description Preference key corresponding to the VoIP server config configuration.
	 */
	public static final String VOIP_SERVER_CONFIG_KEY = "VoIPMonitorServiceConfig";

	/**
	 * @description Preference key corresponding to the LDAP host1.
	 */
	public static final String LDAP_HOST1_KEY = "LDAP Host 1";

	/**
	 * @description Preference key corresponding to the LDAP host2.
	 */
	public static final String LDAP_HOST2_KEY = "LDAP Host 2";

	/**
	 * @description Preference key corresponding to the LDAP port1.
	 */
	public static final String LDAP_PORT1_KEY = "LDAP Port 1";

	/**
	 * @description Preference key corresponding to the LDAP port2.
	 */
	public static final String LDAP_PORT2_KEY = "LDAP Port 2";

	/**
	 * @description Preference key corresponding to the LDAP root distinguished name.
	 */
	public static final String LDAP_REG_ROOT_DN_KEY = "LDAP Root";

	/**
	 * @description Preference key corresponding to the LDAP bind distinguished name.
	 */
	public static final String LDAP_BIND_DN_KEY = "LDAP Bind DN";

	/**
	 * @description Preference key corresponding to the LDAP bind password.
	 */
	public static final String LDAP_PASS_KEY = "LDAP Pwd";

	/**
	 * @description Preference key corresponding to the LDAP LCC.
	 */
	public static final String LDAP_REG_LCC_KEY = "LDAP LCC";

	/**
	 * @description Preference key corresponding to the LDAP serial number.
	 */
	public static final String LDAP_SERIAL_NUMBER_KEY = "Serial Number";

	/**
	 * @description Preference key corresponding to the LDAP connection timeout.
	 */
	public static final String SITE_SETUP_LDAP_CONNECTION_TIMEOUT_KEY =
		"LDAP Connection Timeout";

	/**
	 * @description Preference key corresponding to the LDAP request timeout.
	 */
	public static final String LDAP_REQUEST_TIMEOUT_KEY = "LDAP Request Timeout";

	/**
	 * @description Preference key corresponding to the LDAP heartbeat enablement.
	 */
	public static final String LDAP_HEARTBEAT_ENABLED_KEY = "LDAP Heartbeat Enabled";

	/**
	 * @description Preference key corresponding to the LDAP heartbeat retry interval.
	 */
	public static final String LDAP_HEARTBEAT_INTERVAL_KEY =
		"LDAP Heartbeat Retry Time";

	/**
	 * @description Preference key corresponding to the LDAP recovery retry interval.
	 */
	public static final String LDAP_RECOVERY_INTERVAL_KEY =
		"LDAP Recovery Retry Time";

	/**
	 * @description Preference key corresponding to the LDAP host.
	 */
	public static final String LDAP_REG_HOST_KEY = "LDAP Host";

	/**
	 * @description Preference key corresponding to the LDAP port.
	 */
	public static final String LDAP_REG_PORT_KEY = "LDAP Port";

	/**
	 * @description Preference key corresponding to the CAD installation directory.
	 */
	public static final String INSTALL_DIRECTORY_KEY = "INSTALL DIRECTORY";

	/**
	 * @description Preference key corresponding to the CAD base installation directory.
	 */
	public static final String BASE_INSTALL_DIRECTORY_KEY = "INSTALLDIR";

	/**
	 * @description Preference key corresponding to the CAD IOR hostname.
	 */
	public static final String SITE_SETUP_IOR_HOSTNAME_KEY = "IOR Hostname";

	/**
	 * @description Preference key corresponding to the IPPA Tomcat home.
	 */
	public static final String IPPA_CONFIG_TOMCAT_HOME_KEY = "TOMCAT HOME";

	/**
	 * @description Preference key corresponding to the recording monitor device value in the
	 *  site setup configuration.
	 */
	public static final String SITE_SETUP_MONITOR_DEVICE_KEY = "MONITOR DEVICE";

}
