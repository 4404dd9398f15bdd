package com.melbevik.cad.system;

import com.melbevik.system.MelbevikSystem;
import com.melbevik.system.IProductBootstrapper;
import com.melbevik.system.SplkBootstrapException;
import com.melbevik.util.prefs.FilePreferencesFactory;
import com.melbevik.util.prefs.RegistryPreferencesFactory;

/**
 * @class CadProductBootstrapper
 */
public class CadProductBootstrapper implements IProductBootstrapper {

	/**
	 * @name bootstrap
	 * @memberof CadProductBootstrapper
	 * @modifiers public
	 * @description Bootstrap the product configuration into the system.
	 * @return Nothing.
	 * @throws SplkBootstrapException to indicate an error in the bootstrap process.
	 */
	public void bootstrap()
		throws SplkBootstrapException {
		
		try {
			System.setProperty("default.Paths", CadPaths.class.getCanonicalName());
			
			if (MelbevikSystem.isWindows()) {
				// java.util.prefs reads this property once, when a preferences root is first
				// needed. It must be set before any preferences use in the JVM.
				System.setProperty("java.util.prefs.PreferencesFactory",
					RegistryPreferencesFactory.class.getCanonicalName());
			} else {
				System.setProperty("java.util.prefs.PreferencesFactory",
					FilePreferencesFactory.class.getCanonicalName());
			}
		} catch (Exception nestedException) {
			// Failures, such as a SecurityException from setProperty, are rethrown with their
			// cause kept.
			SplkBootstrapException e = new SplkBootstrapException("Unable to bootstrap CAD product.", nestedException);
			e.logDebug();
			throw e;
		}
	}
}
