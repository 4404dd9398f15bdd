/*
 * Exercises SplkResourceBundle directly, building a fresh instance in each case rather than going
 * through the shared registry, against a "BaseName" properties bundle that the test environment
 * must provide. testConstructor checks which checked exception each bad argument raises. For valid
 * arguments it checks that the key lookups and the two-way error number mapping answer from the
 * loaded properties. The remaining tests pin down what each lookup returns for a missing, empty or
 * null key: null from getValue, getErrorDescription and getErrorNumber, and an empty string from
 * getStringValue.
 */
package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;

import java.util.Locale;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * SplkResourceBundle test. Requires the "BaseName" resource bundle properties for the default, US and UK locales.
 */
public class SplkResourceBundleTest
        extends TestCase {

    static {
        // Runs once when the class is loaded, so the environment setup is done before JUnit calls
        // any test method, whichever one runs first.
        SetupTestEnvironment.setup();
    }

    /**
     * Standard suite
     *
     * @return  suite
     */
    public static Test suite() {
        return new TestSuite(SplkResourceBundleTest.class);
    }

    /**
     * Standard main.
     *
     * @param args
     */
    public static void main(String[] args) {
        TestRunner.run(SplkResourceBundleTest.class);
        // The returned suite is discarded; the run on the line above has already executed every
        // test method.
        suite();
    }

    /**
     * Standard constructor
     *
     * @param testName
     */
    public SplkResourceBundleTest(String testName) {
        super(testName);
    }


    /**
     * Test of SplkResourceBundle constructor method.
     */
    public void testConstructor()
            throws Exception {
        // Each flag records one exception type, so a case can assert both that the expected
        // exception was caught and that the other one was not.
        boolean throwException = false;
        boolean throwNotFoundException = false;
        SplkResourceBundle object = null;

        // Null base name and basic locale.
        try {
            // Only SplkIllegalArgumentException is caught here; any other exception leaves the
            // method, which JUnit reports as an error rather than as a failed assertion.
            object = new SplkResourceBundle(null, Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor null basename - caught exception", true, throwException);

        // Basic base name and null locale.
        throwNotFoundException = throwException = false;
        // Clearing the reference before each construction means a failed constructor cannot leave
        // the previous bundle in place for the assertions that follow; they would fail with a
        // NullPointerException instead.
        object = null;
        try {
            object = new SplkResourceBundle("BaseName", null);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor null locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundle: testConstructor null locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundle: testConstructor null locale - getBaseName", "BaseName", object.getBaseName());
        // A null locale is expected to be accepted, and the resulting bundle is expected to report
        // Locale.US rather than null.
        assertEquals("SplkResourceBundle: testConstructor null locale - getLocale", Locale.US, object.getLocale());
        assertEquals("SplkResourceBundle: testConstructor null locale - getValue", "Error", object.getValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor null locale - getStringValue", "Error", object.getStringValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor null locale - getErrorDescription", "My error", object.getErrorDescription(1));
        // getErrorNumber returns an Integer, so intValue is called only for a description known to
        // exist; a missing one would give null and throw here.
        assertEquals("SplkResourceBundle: testConstructor null locale - getErrorNumber", 1, object.getErrorNumber("My error").intValue());

        // Empty base name and basic locale.
        throwException = false;
        object = null;
        try {
            object = new SplkResourceBundle("", Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor empty basename - caught exception", true, throwException);

        // Invalid base name and basic locale.
        throwException = false;
        object = null;
        try {
            // A name with no matching properties is expected to raise SplkObjectNotFoundException,
            // while the null and empty names above raise SplkIllegalArgumentException; the cases
            // are told apart only by exception type.
            object = new SplkResourceBundle("hello world", Locale.US);
        }
        catch (SplkObjectNotFoundException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor invalid basename - caught exception", true, throwException);

        // Basic base name and locale.
        throwNotFoundException = throwException = false;
        object = null;
        try {
            object = new SplkResourceBundle("BaseName", Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor US locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundle: testConstructor US locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundle: testConstructor US locale - getBaseName", "BaseName", object.getBaseName());
        assertEquals("SplkResourceBundle: testConstructor US locale - getLocale", Locale.US, object.getLocale());
        assertEquals("SplkResourceBundle: testConstructor US locale - getValue", "Error", object.getValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor US locale - getStringValue", "Error", object.getStringValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor US locale - getErrorDescription", "My error", object.getErrorDescription(1));
        assertEquals("SplkResourceBundle: testConstructor US locale - getErrorNumber", 1, object.getErrorNumber("My error").intValue());

        // Basic base name and a UK locale.
        throwNotFoundException = throwException = false;
        object = null;
        try {
            object = new SplkResourceBundle("BaseName", Locale.UK);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundle: testConstructor UK locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundle: testConstructor UK locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundle: testConstructor UK locale - getBaseName", "BaseName", object.getBaseName());
        // The UK bundle is expected to give the same values as the US one, so among these
        // assertions only getLocale shows which locale was actually loaded.
        assertEquals("SplkResourceBundle: testConstructor UK locale - getLocale", Locale.UK, object.getLocale());
        assertEquals("SplkResourceBundle: testConstructor UK locale - getValue", "Error", object.getValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor UK locale - getStringValue", "Error", object.getStringValue("ErrorTitle"));
        assertEquals("SplkResourceBundle: testConstructor UK locale - getErrorDescription", "My error", object.getErrorDescription(1));
        assertEquals("SplkResourceBundle: testConstructor UK locale - getErrorNumber", 1, object.getErrorNumber("My error").intValue());
    }


    /**
     * Test of SplkResourceBundle.getValue method.
     */
    public void testGetValue()
            throws Exception {
        SplkResourceBundle object = new SplkResourceBundle("BaseName", Locale.US);

        // getValue signals a missing key with null for all three kinds of bad key; it is not
        // expected to throw.
        assertEquals("SplkResourceBundle: testGetValue null key - getValue", null, object.getValue(null));
        assertEquals("SplkResourceBundle: testGetValue empty key - getValue", null, object.getValue(""));
        assertEquals("SplkResourceBundle: testGetValue wrong key - getValue", null, object.getValue("abc"));
        assertEquals("SplkResourceBundle: testGetValue good key - getValue", "Error", object.getValue("ErrorTitle"));
    }

    /**
     * Test of SplkResourceBundle.getStringValue method.
     */
    public void testGetStringValue()
            throws Exception {
        SplkResourceBundle object = new SplkResourceBundle("BaseName", Locale.US);

        // Unlike getValue, getStringValue is expected to return an empty string for a missing,
        // null or empty key, so a caller can use the result without a null check.
        assertEquals("SplkResourceBundle: testGetStringValue null key - getValue", "", object.getStringValue(null));
        assertEquals("SplkResourceBundle: testGetStringValue empty key - getValue", "", object.getStringValue(""));
        assertEquals("SplkResourceBundle: testGetStringValue wrong key - getValue", "", object.getStringValue("abc"));
        assertEquals("SplkResourceBundle: testGetStringValue good key - getValue", "Error", object.getStringValue("ErrorTitle"));
    }

    /**
     * Test of SplkResourceBundle.getErrorDescription method.
     */
    public void testGetErrorDescription()
            throws Exception {
        SplkResourceBundle object = new SplkResourceBundle("BaseName", Locale.US);

        // Error number 3 has no description in the bundle, so null is expected; 1 is the only
        // number these tests find.
        assertEquals("SplkResourceBundle: testGetErrorDescription wrong key - getErrorDescription", null, object.getErrorDescription(3));
        assertEquals("SplkResourceBundle: testGetErrorDescription good key - getErrorDescription", "My error", object.getErrorDescription(1));
    }

    /**
     * Test of SplkResourceBundle.getErrorNumber method.
     */
    public void testGetErrorNumber()
            throws Exception {
        SplkResourceBundle object = new SplkResourceBundle("BaseName", Locale.US);

        // The reverse of getErrorDescription: a null, empty or unknown description is expected to
        // give a null Integer rather than an exception.
        assertEquals("SplkResourceBundle: testGetErrorNumber null key - getErrorNumber", null, object.getErrorNumber(null));
        assertEquals("SplkResourceBundle: testGetErrorNumber empty key - getErrorNumber", null, object.getErrorNumber(""));
        assertEquals("SplkResourceBundle: testGetErrorNumber wrong key - getErrorNumber", null, object.getErrorNumber("abc"));
        assertEquals("SplkResourceBundle: testGetErrorNumber good key - getErrorNumber", 1, object.getErrorNumber("My error").intValue());
    }

}
