package com.melbevik.cad.system;

import com.melbevik.exception.SplkException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.Paths;

/**
 * @class CadPathsUtils
 */
public class CadPathsUtils {
	/**
	 * @name CadPathsUtils
	 * @memberof CadPathsUtils
	 * @description Objects cannot be instantiated from this class,
	 *  this class is only used for utility methods.
	 * @modifiers private
	 * @return Nothing.
	 * @throws Nothing.
	 */
	private CadPathsUtils() {
		super();
	}

	/**
	 * @name getConfigPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the config path from the <i>Paths</i> component.
	 * @return String - The config path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getConfigPath() {
		// The overloads without an argument always read the system key, never the user key.
		return getConfigPath(true);
	}

	/**
	 * @name getConfigPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the config path from the <i>Paths</i> component.
	 * @return String - The config path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getConfigPath(boolean isSystemPath) {
		// The fallbacks are bare relative names, not joined to the install directory or UCCX_HOME
		// as CadPaths does. A fallback result therefore resolves against the working directory.
		// Keep each default in step with CadPaths when renaming a directory.
		return getCadPath("System Config Path Key",
			"User Config Path Key", "config",
			"desktop/config", isSystemPath);
	}

	/**
	 * @name getLogPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the log path from the <i>Paths</i> component.
	 * @return String - The log path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLogPath() {
		return getLogPath(true);
	}

	/**
	 * @name getLogPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the log path from the <i>Paths</i> component.
	 * @return String - The log path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLogPath(boolean isSystemPath) {
		// The fallback on other systems is absolute and equals the fixed path CadPaths stores,
		// while the Windows fallback "log" stays relative.
		return getCadPath("System Log Path Key",
			"User Log Path Key", "log",
			"/var/opt/cisco/uccx/desktop/log", isSystemPath);
	}

	/**
	 * @name getExecutablePath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the executable path from the <i>Paths</i> component.
	 * @return String - The executable path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getExecutablePath() {
		return getExecutablePath(true);
	}

	/**
	 * @name getExecutablePath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the executable path from the <i>Paths</i> component.
	 * @return String - The executable path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getExecutablePath(boolean isSystemPath) {
		return getCadPath("System Executable Path Key",
			"User Executable Path Key", "bin", "desktop/bin", isSystemPath);
	}

	/**
	 * @name getLibraryPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the library path from the <i>Paths</i> component.
	 * @return String - The library path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLibraryPath() {
		return getLibraryPath(true);
	}

	/**
	 * @name getLibraryPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the library path from the <i>Paths</i> component.
	 * @return String - The library path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLibraryPath(boolean isSystemPath) {
		// "bin" on Windows matches CadPaths, which points the library key at the executable
		// directory there.
		return getCadPath("System Library Path Key",
			"User Library Path Key", "bin", "desktop/lib", isSystemPath);
	}

	/**
	 * @name getTmpPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the tmp path from the <i>Paths</i> component.
	 * @return String - The tmp path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getTmpPath() {
		return getTmpPath(true);
	}

	/**
	 * @name getTmpPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the tmp path from the <i>Paths</i> component.
	 * @return String - The tmp path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getTmpPath(boolean isSystemPath) {
		// Both fallbacks here are used as given. The one on other systems is absolute, the Windows
		// one relative.
		return getCadPath("System Tmp Path Key",
			"User Tmp Path Key", "tmp", "/tmp/desktop", isSystemPath);
	}

	/**
	 * @name getRunPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the run path from the <i>Paths</i> component.
	 * @return String - The run path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getRunPath() {
		return getRunPath(true);
	}

	/**
	 * @name getRunPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the run path from the <i>Paths</i> component.
	 * @return String - The run path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getRunPath(boolean isSystemPath) {
		// On Windows the run path falls back to "tmp", the same directory CadPaths uses for tmp.
		return getCadPath("System Run Path Key",
			"User Run Path Key", "tmp", "/var/run/desktop", isSystemPath);
	}

	/**
	 * @name getDatabasePath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the database path from the <i>Paths</i> component.
	 * @return String - The database path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getDatabasePath() {
		return getDatabasePath(true);
	}

	/**
	 * @name getDatabasePath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the database path from the <i>Paths</i> component.
	 * @return String - The database path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getDatabasePath(boolean isSystemPath) {
		return getCadPath("System Database Path Key",
			"User Database Path Key", "database",
			"desktop/database", isSystemPath);
	}

	/**
	 * @name getSchemaPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the schema path from the <i>Paths</i> component.
	 * @return String - The schema path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getSchemaPath() {
		return getSchemaPath(true);
	}

	/**
	 * @name getSchemaPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the schema path from the <i>Paths</i> component.
	 * @return String - The schema path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getSchemaPath(boolean isSystemPath) {
		return getCadPath("System Schema Path Key",
			"User Schema Path Key", "schemaconf",
			"desktop/schemaconf", isSystemPath);
	}

	/**
	 * @name getSpoolPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the spool path from the <i>Paths</i> component.
	 * @return String - The spool path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getSpoolPath() {
		return getSpoolPath(true);
	}

	/**
	 * @name getSpoolPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the spool path from the <i>Paths</i> component.
	 * @return String - The spool path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getSpoolPath(boolean isSystemPath) {
		// Spool and lock share the Windows fallback "log\\ReplLogs". The backslash must stay in
		// step with CadPaths.
		return getCadPath("System Spool Path Key",
			"User Spool Path Key", "log\\ReplLogs",
			"/var/opt/cisco/desktop/spool", isSystemPath);
	}

	/**
	 * @name getLockPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the lock path from the <i>Paths</i> component.
	 * @return String - The lock path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLockPath() {
		return getLockPath(true);
	}

	/**
	 * @name getLockPath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the lock path from the <i>Paths</i> component.
	 * @return String - The lock path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getLockPath(boolean isSystemPath) {
		return getCadPath("System Lock Path Key",
			"User Lock Path Key",	"log\\ReplLogs",
			"/var/lock/desktop", isSystemPath);
	}

	/**
	 * @name getImagePath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the image path from the <i>Paths</i> component.
	 * @return String - The image path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getImagePath() {
		return getImagePath(true);
	}

	/**
	 * @name getImagePath
	 * @memberof CadPathsUtils
	 * @param isSystemPath - boolean indicating if the path which should be returned is the system or
	 *  user path.
	 * @modifiers public
	 * @description Return the image path from the <i>Paths</i> component.
	 * @return String - The image path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getImagePath(boolean isSystemPath) {
		// The Windows fallback keeps the capital "Images" used by CadPaths.
		return getCadPath(ICadPathKeys.SYSTEM_IMAGE_PATH_KEY,
			ICadPathKeys.USER_IMAGE_PATH_KEY, "Images", "desktop/images", 
			isSystemPath);
	}

	/**
	 * @name getTomcatPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the Tomcat path from the <i>Paths</i> component.
	 * @return String - The Tomcat path from the <i>Paths</i> component if found,
	 *  or empty string if not found.
	 * @throws Nothing.
	 */
	public static String getTomcatPath() {
		// Both key arguments are the same because no user Tomcat key exists. The empty fallback
		// applies on every platform.
		return getCadPath(ICadPathKeys.SYSTEM_TOMCAT_PATH_KEY,
			ICadPathKeys.SYSTEM_TOMCAT_PATH_KEY, "", "", true);
	}

	/**
	 * @name getDefaultDataPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the default data path from the <i>Paths</i> component.
	 * @return String - The default data path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getDefaultDataPath() {
		// Only a system key exists for this path, so there is no overload taking isSystemPath.
		return getCadPath(ICadPathKeys.SYSTEM_DEFAULT_DATA_PATH_KEY,
			ICadPathKeys.SYSTEM_DEFAULT_DATA_PATH_KEY, "DefData",
			"desktop/defdata", true);
	}

	/**
	 * @name getSqlPath
	 * @memberof CadPathsUtils
	 * @modifiers public
	 * @description Return the SQL path from the <i>Paths</i> component.
	 * @return String - The SQL path from the <i>Paths</i> component if found,
	 *  or the platform specific default path if not found.
	 * @throws Nothing.
	 */
	public static String getSqlPath() {
		// The platforms use different directory names, "db" and "desktop/sql", matching CadPaths.
		return getCadPath(ICadPathKeys.SYSTEM_SQL_PATH_KEY, 
			ICadPathKeys.SYSTEM_SQL_PATH_KEY, "db", "desktop/sql", true);
	}

	/**
	 * @name getCadPath
	 * @memberof CadPathsUtils
	 * @param systemPathKey - String indicating the Paths key for the system path to get.
	 * @param userPathKey - String indicating the Paths key for the user path to get.
	 * @param defaultWindowsPath - String used as the default path on Windows.
	 * @param defaultLinuxPath - String used as the default path on other systems.
	 * @param isSystemPath - boolean indicating if the system path should be returned or the
	 *  user path.
	 * @modifiers private
	 * @description Return the specified path the <i>Paths</i> component, defaulting to the
	 *  platform specific path if no match is found for the path key(s).
	 * @return String - The specified Paths key / value pair, defaulting to the
	 *  platform specific path if no match is found for the Paths key.
	 * @throws Nothing.
	 */
	private static String getCadPath(String systemPathKey,
		String userPathKey, String defaultWindowsPath, String defaultLinuxPath,
		boolean isSystemPath) {
		// The default is chosen before the lookup. It is used both when the key is absent, since
		// it is passed to getPath, and when getPath throws.
		String defaultPath = MelbevikSystem.isWindows() ? defaultWindowsPath :
			defaultLinuxPath;
		try {
			// Only one of the two keys is consulted, and the other is ignored.
			return isSystemPath ? Paths.getInstance().getPath(systemPathKey, defaultPath) :
				Paths.getInstance().getPath(userPathKey, defaultPath);
		} catch (SplkException e) {
			// Any SplkException is absorbed here, so callers get the platform default instead of
			// an exception.
			return defaultPath;
		}
	}
}
