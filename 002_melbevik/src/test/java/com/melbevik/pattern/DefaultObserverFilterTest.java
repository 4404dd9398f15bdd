package com.melbevik.pattern;

import com.melbevik.SetupTestEnvironment;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Checks that the default filter accepts every argument shape: none, a null, one value and several
 * values.
 */
public class DefaultObserverFilterTest extends TestCase {
	//***************************************************************
	//* Initialization
	//*   Make sure that the test environment is setup.
	//*   Only required for tests that DEPEND on the code in test
	//*   environment setup and not for compile dependencies.
	//***************************************************************
	static {
		// Runs once when the class loads, before any test in it.
		SetupTestEnvironment.setup();
	}

	//***************************************************************
	//* Main Initialization
	//***************************************************************
		// Running as textui so we need a suite
	public static Test suite() { return new TestSuite(DefaultObserverFilterTest.class); }
	/**
	 * Runs the tests with the text runner when the class is started directly.
	 */
	public static void main (String[] args) {
		TestRunner.run(DefaultObserverFilterTest.class);
		suite();
	}

	//***************************************************************
	//* Constructor
	//***************************************************************
	public DefaultObserverFilterTest(String name) { super(name); }

	//***************************************************************
	//* Test isInterested
	//***************************************************************
	public void testIsInterestedNoArg() throws Exception {
        // Given
        DefaultObserverFilter filter = new DefaultObserverFilter();

        // When
        // Then
        assertEquals(true, filter.isInterested());
	}
	/**
	 * The String-typed null is passed as a one-element array holding null, not as a null array.
	 */
	public void testIsInterested1NullArg() throws Exception {
        // Given
        DefaultObserverFilter filter = new DefaultObserverFilter();

        // When
        // Then
        String nullString = null;
        assertEquals(true, filter.isInterested(nullString));
	}
    public void testIsInterested1IntArg() throws Exception {
        // Given
        DefaultObserverFilter filter = new DefaultObserverFilter();

        // When
        // Then
        assertEquals(true, filter.isInterested(Integer.valueOf(5)));
    }
    public void testIsInterested1stringArg() throws Exception {
        // Given
        DefaultObserverFilter filter = new DefaultObserverFilter();

        // When
        // Then
        assertEquals(true, filter.isInterested("hello"));
    }
    /**
     * Extra arguments do not change the answer.
     */
    public void testIsInterested1String1IntArg() throws Exception {
        // Given
        DefaultObserverFilter filter = new DefaultObserverFilter();

        // When
        // Then
        assertEquals(true, filter.isInterested("hello", Integer.valueOf(5)));
    }
}
