package com.melbevik.socket;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A test case for the InetAddressFamily.
 */
public class InetAddressFamilyTest
    extends TestCase {

    static {

        // Runs once when the class loads, before any test method in this class, so every test sees
        // the prepared environment.
        SetupTestEnvironment.setup();
    }

    /**
     * Runs all of the test cases.
     *
     * @return all of the test cases.
     */
    public static Test suite() {

        return new TestSuite(InetAddressFamilyTest.class);
    }

    /**
     * Run this test case.
     *
     * @param args The command-line arguments.
     */
    public static void main(String[] args) {

        TestRunner.run(InetAddressFamilyTest.class);
        suite();
    }

    /**
     * <p>This will create a new test case with the given <i>name</i>.</p>
     *
     * @param name The name of this test case.
     */
    public InetAddressFamilyTest(String name) {
        super(name);
    }

    /**
     * <p>This is the same as the <i>toString</i>: "ANY".</p>
     */
    public void testToStringANY()
        throws Exception {

        // Enum toString returns the constant name, so renaming a constant breaks these tests.
        assertEquals("ANY", InetAddressFamily.ANY.toString());
    }

    /**
     * <p>This is the same as the <i>toString</i>: "IPV4".</p>
     */
    public void testToStringIPV4()
        throws Exception {

        assertEquals("IPV4", InetAddressFamily.IPV4.toString());
    }

    /**
     * <p>This is the same as the <i>toString</i>: "IPV6".</p>
     */
    public void testToStringIPV6()
        throws Exception {

        assertEquals("IPV6", InetAddressFamily.IPV6.toString());
    }
}
