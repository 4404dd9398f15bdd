package com.melbevik.system;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The MelbevikProductBootstrapTest class provides unit tests for {@link MelbevikProductBootstrap}.
 *
 */
public class MelbevikProductBootstrapTest extends TestCase {

    static {
        // Runs once, when the class loads, before any test.
        SetupTestEnvironment.setup();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // main and suite methods

    public static Test suite() {
        return new TestSuite(MelbevikProductBootstrapTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(MelbevikProductBootstrapTest.class);

        // Test suite is here just for when we want this to run in the IDE in the 'Run As -> JUnit Test'.
        MelbevikProductBootstrapTest.suite();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // ctors

    public MelbevikProductBootstrapTest(String name) {
        super(name);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // test methods

    public void testBootstrapProductNullName() throws Exception {
        try {
            // null has to be rejected by the input check, before Class.forName is reached.
            MelbevikProductBootstrap.bootstrapProduct(null);
            fail("bootstrapProduct(null) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen.
        }
    }
    public void testBootstrapProductEmptyName() throws Exception {
        try {
            MelbevikProductBootstrap.bootstrapProduct("");
            fail("bootstrapProduct(empty) did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // Wanted this to happen.
        }
    }

    public void testBootstrapProductJunkName() throws Exception {
        try {
            // The name does not resolve, so the ClassNotFoundException comes out of the generic
            // catch as SplkObjectNotFoundException.
            MelbevikProductBootstrap.bootstrapProduct("com.melbevik.Junk");
            fail("bootstrapProduct(junk name) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Wanted this to happen.
        }
    }

    public void testBootstrapProductExistingButNotIProductBootstrapperName() throws Exception {
        try {
            // This class exists and has a public no-arg constructor but is not an
            // IProductBootstrapper, so it is the type check that throws.
            MelbevikProductBootstrap.bootstrapProduct("com.melbevik.system.SplkBootstrapException");
            fail("bootstrapProduct(exist not IProductBootstrapper name) did not throw SplkObjectNotFoundException");
        } catch (SplkObjectNotFoundException e) {
            // Wanted this to happen.
        }
    }

    /**
     * Nothing here clears bootstraptest.key afterwards. Running this test twice in the same JVM
     * therefore fails the first assertion.
     */
    public void testBootstrapProductValidName() throws Exception {

        // Make sure it's not already set.
        assertNull(System.getProperty("bootstraptest.key"));

        // Do the bootstrap.
        MelbevikProductBootstrap.bootstrapProduct("com.melbevik.system.helper.MyProductBootstrapper");

        // Make sure MyProductBootstrapper did its thing.
        assertEquals("bootstraptest.value",System.getProperty("bootstraptest.key"));
    }

    public void testBootstrapProductBootstrapperThrows() throws Exception {
        try {
            // A SplkBootstrapException thrown by bootstrap() must come through unwrapped, by way
            // of its own rethrow clause.
            MelbevikProductBootstrap.bootstrapProduct("com.melbevik.system.helper.MyThrowProductBootstrapper");
            fail("bootstrapProduct(throwing bootstrapper) did not throw SplkBootstrapException");
        } catch (SplkBootstrapException e) {
            // Wanted this to happen.
        }
    }

}
