package com.melbevik.system;

/**
 * The IProductBootstrapper interface is a general interface used in the initialization of
 * a system. Each product will have their own implementation. This will allow some things
 * that a product may want to do in their own environment.
 *
 */
public interface IProductBootstrapper {

    /**
     * This method is called to bootstrap a product. The product can do any custom initialization
     * it likes within this method.
     *
     * @throws SplkBootstrapException from this method.
     */
    public void bootstrap()
        throws SplkBootstrapException;

}
