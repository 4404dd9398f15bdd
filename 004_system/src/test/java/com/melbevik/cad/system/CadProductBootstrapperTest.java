package com.melbevik.cad.system;

import static org.junit.Assert.assertEquals;

import com.melbevik.system.MelbevikProductBootstrap;
import com.melbevik.system.Paths;
import com.melbevik.util.prefs.PreferencesUtils;

import java.io.File;

import org.junit.Test;

/**
 * The bootstrap by class name as the client starts it, then a path and a preference lookup on
 * Linux (UCCX_HOME points at src/main/uccx, set by the pom).
 */
public class CadProductBootstrapperTest {

    @Test
    public void bootstrapByNameGivesPathAndPreferenceFromFiles() throws Exception {
        MelbevikProductBootstrap.bootstrapProduct("com.melbevik.cad.system.CadProductBootstrapper");

        String configPath = Paths.getInstance().getPath(ICadPathKeys.SYSTEM_CONFIG_PATH_KEY, null);
        assertEquals(new File(System.getenv("UCCX_HOME"), "desktop/config").getCanonicalPath(), configPath);

        // desktop/config/sitesetup/prefs.cfg holds MTS_CitrixInstall=0
        assertEquals(0, PreferencesUtils.getNode(ICadPrefKeys.SITE_SETUP_KEY).getInt("MTS_CitrixInstall", -1));
    }
}
