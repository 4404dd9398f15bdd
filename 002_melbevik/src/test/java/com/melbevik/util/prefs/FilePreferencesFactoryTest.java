package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.prefs.Preferences;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the <code>java.util.prefs.PreferencesFactory</code>
 * implementation.
 *
 */
public class FilePreferencesFactoryTest extends TestCase
{

    static {
        // Runs before FilePreferences is first touched, because its static roots create their
        // directories during class initialization.
        SetupTestEnvironment.setup();
    }

    // *****************************************************************
    // Boilerplate

    /**
     * Defines a suite of unit tests to run.
     * This method is invoked automatically by JUnit.
     *
     * @return A Test suite to be executed.
     */
    public static Test suite()
    {
        return new TestSuite(FilePreferencesFactoryTest.class);
    }

    /**
     * Runs the unit tests from command line.
     *
     * @param args command line arguments (not used)
     */
    public static void main (String[] args)
    {
        TestRunner.run(FilePreferencesFactoryTest.class);
        suite();
    }

    /**
     * Standard TestCase constructor.
     *
     * @param name Name of the test case.
     */
    public FilePreferencesFactoryTest(String name)
    {
        super(name);
    }

    /** Instance of the preference factory being tested. */
    private static FilePreferencesFactory factory = new FilePreferencesFactory();

    /**
     * Test the creation of the systemRoot preferences instance.
     *
     * @throws Exception
     */
    public void testSystemRoot() throws Exception {
        Preferences pref = factory.systemRoot();
        // Root nodes always have absolute path "/", whichever hierarchy they belong to.
        assertEquals("/", pref.absolutePath());
    }

    /**
     * Test the creation of the userRoot preferences instance.
     *
     * @throws Exception
     */
    public void testUserRoot() throws Exception {
        Preferences pref = factory.userRoot();
        assertEquals("/", pref.absolutePath());
    }

    /**
     * Before unit test utility.
     */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp() ;
        // Preferences reads this property only once, when its factory is first needed, so it has
        // no effect after Preferences has been used in this JVM. The tests call the factory
        // directly.
        System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.FilePreferencesFactory" );
        SplkLoggerSSFJ.configureAll("SplkStd4J.properties");
    }

    /**
     * After unit test utility.
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown() ;
    }
}
