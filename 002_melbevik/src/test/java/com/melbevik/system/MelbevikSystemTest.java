package com.melbevik.system;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * The MelbevikSystemTest class provides unit tests for {@link MelbevikSystem}.
 *
 */

public class MelbevikSystemTest extends TestCase {

    static {
        // Runs once, when the class loads, before any test.
        SetupTestEnvironment.setup();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // main and suite methods

    public static Test suite() {
        return new TestSuite(MelbevikSystemTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(MelbevikSystemTest.class);

        // Test suite is here just for when we want this to run in the IDE in the 'Run As -> JUnit Test'.
        MelbevikSystemTest.suite();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // ctors

    public MelbevikSystemTest(String name) {
        super(name);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // test methods

    public void testGetOSType() throws Exception {
        // The expected value is derived with the same substring rule as determineOSType. Changing
        // that rule means changing all three tests here.
        String os = System.getProperty("os.name").toLowerCase();

        // Make sure we match up.
        if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            assertEquals("getOSType",MelbevikSystem.OSType.Windows,MelbevikSystem.getOSType());
        } else {
            assertEquals("getOSType",MelbevikSystem.OSType.Linux,MelbevikSystem.getOSType());
        }
    }

    public void testIsWindows() throws Exception {
        // The result depends on the machine running the test, so each branch is exercised only on
        // that kind of host.
        String os = System.getProperty("os.name").toLowerCase();

        // Make sure we are the correct type.
        if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            assertTrue("isWindows",MelbevikSystem.isWindows());
        } else {
            assertFalse("isWindows",MelbevikSystem.isWindows());
        }
    }

    public void testIsLinux() throws Exception {
        // OSType has exactly two values, so isLinux is always the opposite of isWindows.
        String os = System.getProperty("os.name").toLowerCase();

        // Make sure we are the correct type.
        if ((os.indexOf("nt") > -1) || (os.indexOf("windows") > -1)) {
            assertFalse("isLinux",MelbevikSystem.isLinux());
        } else {
            assertTrue("isLinux",MelbevikSystem.isLinux());
        }
    }
}
