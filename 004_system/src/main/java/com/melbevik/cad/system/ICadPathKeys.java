package com.melbevik.cad.system;

import com.melbevik.system.ICommonPathKeys;

/**
 * @interface ICadPathKeys
 * @description Contains common CAD specific path keys for <i>keyToPaths</i>.
 */
public interface ICadPathKeys extends ICommonPathKeys {
	/**
	 * @description Path key corresponding to the system Tomcat path.
	 */
	public static final String SYSTEM_TOMCAT_PATH_KEY = "System Tomcat Path Key";

	/**
	 * @description Path key corresponding to the system image directory.
	 */
	public static final String SYSTEM_IMAGE_PATH_KEY = "System Image Path Key";

	/**
	 * @description Path key corresponding to the user image directory.
	 */
	public static final String USER_IMAGE_PATH_KEY = "User Image Path Key";

	/**
	 * @description Path key corresponding to the system default data directory.
	 */
	public static final String SYSTEM_DEFAULT_DATA_PATH_KEY =
		"System Default Data Path Key";

	/**
	 * @description Path key corresponding to the system SQL directory.
	 */
	public static final String SYSTEM_SQL_PATH_KEY = "System SQL Path Key";
}
