/*
 * Test bootstrapper whose bootstrap always throws SplkBootstrapException, for checking how callers
 * handle a failing bootstrap.
 */
package com.melbevik.system.helper;

import com.melbevik.system.IProductBootstrapper;
import com.melbevik.system.SplkBootstrapException;

public class MyThrowProductBootstrapper implements IProductBootstrapper {
    public MyThrowProductBootstrapper() {

    }

    @Override
    public void bootstrap() throws SplkBootstrapException {
        throw new SplkBootstrapException("testing");
    }
}
