/*
 * Test bootstrapper whose bootstrap records that it ran by setting a known system property.
 */
package com.melbevik.system.helper;

import com.melbevik.system.IProductBootstrapper;
import com.melbevik.system.SplkBootstrapException;

public class MyProductBootstrapper implements IProductBootstrapper {
    // system property set by bootstrap()
    public static final String BOOTSTRAPPER_TEST_KEY = "bootstraptest.key";
    public static final String BOOTSTRAPPER_TEST_VALUE = "bootstraptest.value";

    public MyProductBootstrapper() {

    }

    @Override
    public void bootstrap() throws SplkBootstrapException {
        // Tests can read BOOTSTRAPPER_TEST_KEY afterwards and compare it with
        // BOOTSTRAPPER_TEST_VALUE.
        System.setProperty(BOOTSTRAPPER_TEST_KEY, BOOTSTRAPPER_TEST_VALUE);
    }
}
