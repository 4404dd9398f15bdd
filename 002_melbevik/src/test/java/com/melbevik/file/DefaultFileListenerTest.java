/*
 * Checks with JUnit 3 that DefaultFileListener can be constructed and that its toString() returns
 * the fixed text "DefaultFileListener{}". The static block runs SetupTestEnvironment.setup() once
 * when the class loads, before any test method runs.
 */
package com.melbevik.file;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for <code>DefaultFileListener</code> class.
 *
 * @see     DefaultFileListener
 */
public class DefaultFileListenerTest extends TestCase
{
    //================================
    // STATIC METHODS
    //================================
    public static Test suite()
    {
        // The TestSuite built from the class picks up every public method whose name starts with
        // test, here testConstructor and testToString.
        return new TestSuite(DefaultFileListenerTest.class);
    }

    public static void main(String[] args)
    {
        TestRunner.run(DefaultFileListenerTest.class);
        suite();
    }

    //================================
    // CONSTRUCTORS
    //================================

    /**
     * Constructs a <code>DefaultFileListenerTest</code> object.
     *
     * @param  name - name of test case.
     */
    public DefaultFileListenerTest(String name)
    {
        super(name);
    }

    //================================
    // PUBLIC METHODS
    //================================

    /**
     * Test object initialization.
     */
    public void testConstructor()
        throws Exception
    {
        DefaultFileListener DefaultFileListener_ = null;

        DefaultFileListener_ = new DefaultFileListener();
        assertTrue( null != DefaultFileListener_ );
    }

    /**
     * Test the <code>toString()</code> method.
     */
    public void testToString()
        throws Exception
    {
        DefaultFileListener DefaultFileListener_ = null;

        DefaultFileListener_ = new DefaultFileListener();
        // The expected value is the literal that DefaultFileListener.toString() returns, since
        // that class has no fields to print.
        assertEquals( "DefaultFileListener{}", DefaultFileListener_.toString() );
    }

    //================================
    // STATIC VARIABLES
    //================================
    static
    {
        // Runs at class load, so suite(), main() and any runner that loads the class all see the
        // setup already done.
        SetupTestEnvironment.setup();
    }
}
