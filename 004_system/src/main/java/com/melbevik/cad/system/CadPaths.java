/*
 * Fills the inherited keyToPaths map with directory locations and preference locations, keyed by
 * path and preference key names, for whichever platform the process runs on. The constructor calls
 * reloadPaths, which picks one of two loaders: the Linux loader builds paths from the UCCX_HOME
 * and TOMCAT_HOME environment variables, and the Windows loader reads install directories from
 * registry preference nodes. Both loaders write the same set of keys, so callers look up the same
 * names on either platform. Most file locations pass through buildPath, which canonicalizes them
 * and falls back to the bare child component if that fails.
 */
package com.melbevik.cad.system;

import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.Paths;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.prefs.RegistryPreferences;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * @class CadPaths
 */
public class CadPaths extends Paths {
	/**
	 * Used only by buildPath, to record canonicalization failures at debug level.
	 */
	private static final SplkLoggerSSFJ log =
		new SplkLoggerSSFJ(CadPaths.class);

	/**
	 * @name CadPaths
	 * @memberof CadPaths
	 * @description Constructor.
	 * @modifiers public
	 * @return Nothing.
	 * @throws Nothing.
	 */
	public CadPaths() {
		// Fills the map right away, so a new instance can answer lookups without a separate setup
		// call; reloadPaths is public and can be called again later to write the same keys from
		// current environment or registry values.
		reloadPaths();
	}

	/**
	 * @name toString
	 * @memberof CadPaths
	 * @modifiers public
	 * @description Returns a string representation of the CadPaths object.
	 * @return String - The string representation of the CadPaths object.
	 * @throws Nothing.
	 */
	@Override
	public String toString() {
		return "CadPaths{}";
	}

	/**
	 * Both branches write an identical key set, so the choice here only changes the values, never
	 * which keys exist.
	 */
	public void reloadPaths() {
		if (MelbevikSystem.isWindows()) {
			reloadWindowsPaths();
		} else {
			reloadLinuxPaths();
		}
	}

	/**
	 * @name reloadLinuxPaths
	 * @memberof CadPaths
	 * @modifiers private
	 * @description Reloads path key value pairs for non-Windows systems. These path
	 *  key / value pairs are added to the <i>keyToPaths</i> collection defined for this class.
	 * @return Nothing.
	 * @throws Nothing.
	 */
	private void reloadLinuxPaths() {
		// If UCCX_HOME is unset, getenv returns null, and new File(null, child) treats the child
		// as a relative path, so canonicalization resolves it against the working directory:
		// "desktop/config" becomes "<cwd>/desktop/config".
		String systemUccxHome = System.getenv("UCCX_HOME");
		// The user home is the same value as the system home, so every User entry built from it
		// equals its System counterpart.
		String userUccxHome = systemUccxHome;

		// Computed once and reused below as the parent of every preference-key location, so all of
		// those land under desktop/config.
		String configPath = buildPath(systemUccxHome, "desktop/config");

		keyToPaths.put("System Config Path Key", configPath);
		// Log, tmp, run, spool and lock locations are fixed absolute strings stored as they are:
		// they do not depend on UCCX_HOME and are not canonicalized.
		keyToPaths.put("System Log Path Key", "/var/opt/cisco/uccx/desktop/log");
		keyToPaths.put("System Executable Path Key", buildPath(systemUccxHome, "desktop/bin"));
		keyToPaths.put("System Library Path Key", buildPath(systemUccxHome, "desktop/lib"));
		keyToPaths.put("System Tmp Path Key", "/tmp/desktop");
		keyToPaths.put("System Run Path Key", "/var/run/desktop");
		keyToPaths.put("System Database Path Key", buildPath(systemUccxHome, "desktop/database"));
		keyToPaths.put("System Schema Path Key", buildPath(systemUccxHome, "desktop/schemaconf"));
		keyToPaths.put("System Spool Path Key", "/var/opt/cisco/desktop/spool");
		keyToPaths.put("System Lock Path Key", "/var/lock/desktop");

		keyToPaths.put("User Config Path Key", buildPath(userUccxHome, "desktop/config"));
		keyToPaths.put("User Log Path Key", "/var/opt/cisco/uccx/desktop/log");
		keyToPaths.put("User Executable Path Key", buildPath(userUccxHome, "desktop/bin"));
		keyToPaths.put("User Library Path Key", buildPath(userUccxHome, "desktop/lib"));
		keyToPaths.put("User Tmp Path Key", "/tmp/desktop");
		keyToPaths.put("User Run Path Key", "/var/run/desktop");
		keyToPaths.put("User Database Path Key", buildPath(userUccxHome, "desktop/database"));
		keyToPaths.put("User Schema Path Key", buildPath(userUccxHome, "desktop/schemaconf"));
		keyToPaths.put("User Spool Path Key", "/var/opt/cisco/desktop/spool");
		keyToPaths.put("User Lock Path Key", "/var/lock/desktop");
		
		// Stored raw rather than through buildPath, so this entry is null when TOMCAT_HOME is
		// unset.
		keyToPaths.put(ICadPathKeys.SYSTEM_TOMCAT_PATH_KEY, System.getenv("TOMCAT_HOME"));
		keyToPaths.put(ICadPathKeys.SYSTEM_IMAGE_PATH_KEY, buildPath(systemUccxHome, "desktop/images"));
		keyToPaths.put(ICadPathKeys.SYSTEM_DEFAULT_DATA_PATH_KEY, buildPath(systemUccxHome, "desktop/defdata"));
		keyToPaths.put(ICadPathKeys.SYSTEM_SQL_PATH_KEY, buildPath(systemUccxHome, "desktop/sql"));
		keyToPaths.put(ICadPathKeys.USER_IMAGE_PATH_KEY, buildPath(userUccxHome, "desktop/images"));		

		// On Linux each preference key maps to a file-system directory under the config path, for
		// example UCCX_HOME=/opt/uccx gives /opt/uccx/desktop/config/sitesetup.
		keyToPaths.put(ICadPrefKeys.SITE_SETUP_KEY,		
				buildPath(configPath, "sitesetup"));
		keyToPaths.put(ICadPrefKeys.ENTERPRISE_SERVER_SETUP_KEY,		
				buildPath(configPath, "enterpriseservice/setup"));
		keyToPaths.put(ICadPrefKeys.ENTERPRISE_SERVER_CONFIG_KEY,
				buildPath(configPath, "enterpriseservice/config"));
		keyToPaths.put(ICadPrefKeys.IPPA_CONFIG_KEY,
				buildPath(configPath, "bippaservice/config"));
		keyToPaths.put(ICadPrefKeys.RECORDING_CLIENT_SETUP_KEY,
				buildPath(configPath, "recordingclient/setup"));
		keyToPaths.put(ICadPrefKeys.RECORDING_SERVER_CONFIG_KEY,
				buildPath(configPath, "recordingservice/config"));
		keyToPaths.put(ICadPrefKeys.RECORDING_SERVER_SETUP_KEY, buildPath(
				configPath, "recordingservice/setup"));
		keyToPaths.put(ICadPrefKeys.RASCAL_SERVER_CONFIG_KEY,
				buildPath(configPath, "rascalservice/config"));
		keyToPaths.put(ICadPrefKeys.VOIP_CLIENT_CONFIG_KEY,
				buildPath(configPath, "voipmonitorclient/config"));
		keyToPaths.put(ICadPrefKeys.VOIP_CLIENT_SETUP_KEY,
				buildPath(configPath, "voipmonitorclient/setup"));
		keyToPaths.put(ICadPrefKeys.VOIP_SERVER_CONFIG_KEY,
				buildPath(configPath, "voipmonitorservice/config"));
	}
	
	/**
	 * @name reloadWindowsPaths
	 * @memberof CadPaths
	 * @modifiers private
	 * @description Reloads path key value pairs for Windows systems. These path
	 *  key / value pairs are added to the <i>keyToPaths</i> collection defined for this class.
	 * @return Nothing.
	 * @throws Nothing.
	 */
	private void reloadWindowsPaths() {
		// The install directory is read from the machine-wide registry node; when the value is
		// absent, the fixed default directory is used instead.
		Preferences systemSiteSetup = RegistryPreferences.systemRoot().node("/SOFTWARE/Melbevik/CAD/Site Setup");
		String systemInstallDir = systemSiteSetup.get(ICadPrefKeys.INSTALL_DIRECTORY_KEY, "C:/Program Files/Cisco/Desktop/");

		// Read separately from the per-user node, so the System and User entries can differ; the
		// user value falls back to the same default.
		Preferences userSiteSetup = RegistryPreferences.userRoot().node("/SOFTWARE/Melbevik/CAD/Site Setup");
		String userInstallDir = userSiteSetup.get(ICadPrefKeys.INSTALL_DIRECTORY_KEY, "C:/Program Files/Cisco/Desktop/");

		keyToPaths.put("System Config Path Key", buildPath(systemInstallDir, "config"));
		keyToPaths.put("System Log Path Key", buildPath(systemInstallDir, "log"));
		keyToPaths.put("System Executable Path Key", buildPath(systemInstallDir, "bin"));
		// Several keys deliberately share a directory: executable and library both use bin, tmp
		// and run both use tmp, and spool and lock both use log\ReplLogs, where the escaped
		// backslash acts as a Windows separator.
		keyToPaths.put("System Library Path Key", buildPath(systemInstallDir, "bin"));
		keyToPaths.put("System Tmp Path Key", buildPath(systemInstallDir, "tmp"));
		keyToPaths.put("System Run Path Key", buildPath(systemInstallDir, "tmp"));
		keyToPaths.put("System Database Path Key", buildPath(systemInstallDir, "database"));
		keyToPaths.put("System Schema Path Key", buildPath(systemInstallDir, "schemaconf"));
		keyToPaths.put("System Spool Path Key", buildPath(systemInstallDir, "log\\ReplLogs"));
		keyToPaths.put("System Lock Path Key", buildPath(systemInstallDir, "log\\ReplLogs"));

		keyToPaths.put("User Config Path Key", buildPath(userInstallDir, "config"));
		keyToPaths.put("User Log Path Key", buildPath(userInstallDir, "log"));
		keyToPaths.put("User Executable Path Key", buildPath(userInstallDir, "bin"));
		keyToPaths.put("User Library Path Key", buildPath(userInstallDir, "bin"));
		keyToPaths.put("User Tmp Path Key", buildPath(userInstallDir, "tmp"));
		keyToPaths.put("User Run Path Key", buildPath(userInstallDir, "tmp"));
		keyToPaths.put("User Database Path Key", buildPath(userInstallDir, "database"));
		keyToPaths.put("User Schema Path Key", buildPath(userInstallDir, "schemaconf"));
		keyToPaths.put("User Spool Path Key", buildPath(userInstallDir, "log\\ReplLogs"));
		keyToPaths.put("User Lock Path Key", buildPath(userInstallDir, "log\\ReplLogs"));

		// Unlike the nodes above, this uses the standard Preferences root, whose backend depends
		// on the java.util.prefs.PreferencesFactory system property that the product bootstrapper
		// sets to the registry factory on Windows.
		Preferences ippaConfig = Preferences.systemRoot().node("/SOFTWARE/Melbevik/CAD/IPPA/Config");
		String tomcatHome = ippaConfig.get(ICadPrefKeys.IPPA_CONFIG_TOMCAT_HOME_KEY, "");

		keyToPaths.put(ICadPathKeys.SYSTEM_TOMCAT_PATH_KEY, buildPath("", tomcatHome));
		keyToPaths.put(ICadPathKeys.SYSTEM_IMAGE_PATH_KEY, buildPath(systemInstallDir, "Images"));
		keyToPaths.put(ICadPathKeys.SYSTEM_DEFAULT_DATA_PATH_KEY, buildPath(systemInstallDir, "DefData"));
		keyToPaths.put(ICadPathKeys.SYSTEM_SQL_PATH_KEY, buildPath(systemInstallDir, "db"));
		keyToPaths.put(ICadPathKeys.USER_IMAGE_PATH_KEY, buildPath(userInstallDir, "Images"));		

		// On Windows the preference keys map to registry node paths rather than directories, so
		// callers must interpret these values differently on each platform.
		keyToPaths.put(ICadPrefKeys.SITE_SETUP_KEY, "/SOFTWARE/Melbevik/CAD/Site Setup");
		keyToPaths.put(ICadPrefKeys.ENTERPRISE_SERVER_SETUP_KEY, "/SOFTWARE/Melbevik/CAD/Enterprise Server/setup");
		keyToPaths.put(ICadPrefKeys.ENTERPRISE_SERVER_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/Enterprise Server/config");
		keyToPaths.put(ICadPrefKeys.IPPA_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/IPPA/Config");
		keyToPaths.put(ICadPrefKeys.RECORDING_CLIENT_SETUP_KEY, "/SOFTWARE/Melbevik/CAD/Recording & Playback Client/setup");
		keyToPaths.put(ICadPrefKeys.RECORDING_SERVER_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/Recording & Playback Server/config");
		keyToPaths.put(ICadPrefKeys.RECORDING_SERVER_SETUP_KEY, "/SOFTWARE/Melbevik/CAD/Recording & Playback Server/setup");		
		keyToPaths.put(ICadPrefKeys.RASCAL_SERVER_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/RASCAL Server/config");
		keyToPaths.put(ICadPrefKeys.VOIP_CLIENT_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/VoIP Monitor Client/config");
		keyToPaths.put(ICadPrefKeys.VOIP_CLIENT_SETUP_KEY, "/SOFTWARE/Melbevik/CAD/VoIP Monitor Client/setup");
		keyToPaths.put(ICadPrefKeys.VOIP_SERVER_CONFIG_KEY, "/SOFTWARE/Melbevik/CAD/VoIP Monitor Server/config");
	}

	/**
	 * @name buildPath
	 * @memberof CadPaths
	 * @param parent - String representing the first component of the path to build.
	 * @param child - String representing the second component of the path to build.
	 * @modifiers private
	 * @description Build the canonical path from the specified path components.
	 * @return String - The canonical path from the specified path components, or <i>child</i>
	 *  if an <i>IOException</i> occurred.
	 * @throws Nothing.
	 */
	private String buildPath(String parent, String child) {
		String returnPath = null;
		try {
			// Joins parent and child, then resolves "." and ".." segments and normalizes
			// separators, so "C:/Program Files/Cisco/Desktop/" plus "config" becomes "C:\Program
			// Files\Cisco\Desktop\config".
			returnPath = new File(parent, child).getCanonicalPath();
		} catch (IOException e) {
			// On failure the parent is dropped and only the child is returned, so the caller gets
			// a relative path such as "config" instead of an absolute one.
			returnPath = child;
			log.debug("Unable to build path from parent <%s> child <%s>: %s",
				new Object[]{parent, child, e});
		}
		return returnPath;
	}
}
