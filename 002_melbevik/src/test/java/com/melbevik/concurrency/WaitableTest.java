/*
 * JUnit 3 tests that pin down how Waitable is built and reported: which auto-reset and signaled
 * flags each constructor form yields, the exact toString text, and that destroyed leaves a fresh
 * object unsignaled. Each test builds its own Waitable, so no state passes between tests. The
 * static block prepares the shared test environment once, when the class loads.
 */
package com.melbevik.concurrency;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class WaitableTest extends TestCase {

    static {
        SetupTestEnvironment.setup();
    }

    /**
     * suite collects every public test method by reflection, so JUnit 3 picks up any method whose
     * name starts with test without it being listed here.
     */
    public static Test suite() {
        return new TestSuite(WaitableTest.class);
    }

    public static void main(final String args[]) {
        TestRunner.run(WaitableTest.class);
        suite();
    }

    // //////////////////////////////////////////////////////////////////////////////
    //
    // Setup.
    //
    // //////////////////////////////////////////////////////////////////////////////

    public WaitableTest(final String name) {
        super(name);
    }

    // //////////////////////////////////////////////////////////////////////////////
    //
    // Test cases.
    //
    // //////////////////////////////////////////////////////////////////////////////

    public void testConstructorNoArg() throws Exception {
        // With no arguments the expected defaults are autoReset=true and signaled=false, the same
        // as new Waitable(true) and new Waitable(true, false).
        final Waitable w = new Waitable();
        assertNotNull(w);
        assertTrue(w.isAutoReset());
        assertFalse(w.isSignaled());
    }

    public void testConstructorTrueAutoReset() throws Exception {
        final Waitable w = new Waitable(true);
        assertNotNull(w);
        assertTrue(w.isAutoReset());
        assertFalse(w.isSignaled());
    }

    public void testConstructorFalseAutoReset() throws Exception {
        final Waitable w = new Waitable(false);
        assertNotNull(w);
        assertFalse(w.isAutoReset());
        assertFalse(w.isSignaled());
    }

    public void testConstructorTrueAutoResetFalseSignalled() throws Exception {
        // The two-argument form takes autoReset first and signaled second; the four combinations
        // below check that each flag is stored independently of the other.
        final Waitable w = new Waitable(true, false);
        assertNotNull(w);
        assertTrue(w.isAutoReset());
        assertFalse(w.isSignaled());
    }

    public void testConstructorTrueAutoResetTrueSignalled() throws Exception {
        final Waitable w = new Waitable(true, true);
        assertNotNull(w);
        assertTrue(w.isAutoReset());
        assertTrue(w.isSignaled());
    }

    public void testConstructorFalseAutoResetTrueSignalled() throws Exception {
        final Waitable w = new Waitable(false, true);
        assertNotNull(w);
        assertFalse(w.isAutoReset());
        assertTrue(w.isSignaled());
    }

    public void testConstructorFalseAutoResetFalseSignalled() throws Exception {
        final Waitable w = new Waitable(false, false);
        assertNotNull(w);
        assertFalse(w.isAutoReset());
        assertFalse(w.isSignaled());
    }

    public void testToStringNoArg() throws Exception {
        final Waitable w = new Waitable();
        // The expected text lists autoReset before signaled with no spaces, so a change in field
        // order or formatting breaks these three tests.
        assertEquals("Waitable{autoReset=true,signaled=false}", w.toString());
    }

    public void testToStringTrueAutoResetFalseSignalled() throws Exception {
        final Waitable w = new Waitable(true, false);
        assertEquals("Waitable{autoReset=true,signaled=false}", w.toString());
    }

    public void testToStringFalseAutoResetTrueSignalled() throws Exception {
        final Waitable w = new Waitable(false, true);
        assertEquals("Waitable{autoReset=false,signaled=true}", w.toString());
    }

    public void testDestroyed() throws Exception {
        final Waitable w = new Waitable();
        // Starting from the default unsignaled object, only the signaled flag is checked after
        // destroyed, not the auto-reset flag.
        w.destroyed();
        assertFalse(w.isSignaled());
    }
}
