/*
 * Exercises the SplkResourceBundles registry through its single shared instance, so every test
 * method sees the map of bundles left by the methods that ran before it. testLoad walks one base
 * name through several loads and checks, after each one, both the bundle fetched with getBundle
 * and the registry's own pass-through lookups. The other tests first load the US bundle. They then
 * check that each lookup method rejects a null, empty or unknown base name with
 * SplkIllegalArgumentException, and that for a known name it returns what the bundle itself
 * returns for bad and good keys.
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
 * SplkResourceBundles test. Requires the "BaseName" resource bundle properties for the default, US and UK locales.
 */
public class SplkResourceBundlesTest
        extends TestCase {

    static {
        // Setup runs once when the class loads, before any test first touches the singleton.
        SetupTestEnvironment.setup();
    }

    /**
     * Standard suite
     *
     * @return  suite
     */
    public static Test suite() {
        return new TestSuite(SplkResourceBundlesTest.class);
    }

    /**
     * Standard main.
     *
     * @param args
     */
    public static void main(String[] args) {
        TestRunner.run(SplkResourceBundlesTest.class);
        // The suite built here is not used; TestRunner.run on the line above already ran the
        // tests.
        suite();
    }

    /**
     * Standard constructor
     *
     * @param testName
     */
    public SplkResourceBundlesTest(String testName) {
        super(testName);
    }


    /**
     * Test of SplkResourceBundles.load method.
     */
    public void testLoad()
            throws Exception {
        boolean throwException = false;
        boolean throwNotFoundException = false;
        // getInstance always returns the same object, so bundles loaded here stay in the registry
        // for later test methods; the registry offers no way to remove them.
        SplkResourceBundles object = SplkResourceBundles.getInstance();

        // Null base name and basic locale.
        try {
            // load checks the name before touching the map, so a null name is expected to throw
            // SplkIllegalArgumentException and leave the map unchanged.
            object.load(null, Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testLoad null basename - caught exception", true, throwException);

        // Basic base name and null locale.
        throwNotFoundException = throwException = false;
        try {
            // If "BaseName" is already registered, for example by an earlier test, its locale is
            // compared with null, which is never equal, so a new bundle is built and replaces the
            // old entry.
            object.load("BaseName", null);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundles: testLoad null locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundles: testLoad null locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundles: testLoad null locale - getBundle.getBaseName", "BaseName", object.getBundle("BaseName").getBaseName());
        // Expected to be Locale.US even though null was passed to load.
        assertEquals("SplkResourceBundles: testLoad null locale - getBundle.getLocale", Locale.US, object.getBundle("BaseName").getLocale());
        assertEquals("SplkResourceBundles: testLoad null locale - getBundle.getValue", "Error", object.getBundle("BaseName").getValue("ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad null locale - getBundle.getStringValue", "Error", object.getBundle("BaseName").getStringValue("ErrorTitle"));
        assertEquals(
                "SplkResourceBundles: testLoad null locale - getBundle.getErrorDescription", "My error", object.getBundle("BaseName").getErrorDescription(1));
        assertEquals("SplkResourceBundles: testLoad null locale - getBundle.getErrorNumber", 1, object.getBundle("BaseName").getErrorNumber("My error").intValue());
        // Each registry lookup fetches the bundle by name and delegates to it, so these results
        // must match the getBundle results just above.
        assertEquals("SplkResourceBundles: testLoad null locale - getValue", "Error", object.getValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad null locale - getStringValue", "Error", object.getStringValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad null locale - getErrorDescription", "My error", object.getErrorDescription("BaseName", 1));
        assertEquals("SplkResourceBundles: testLoad null locale - getErrorNumber", 1, object.getErrorNumber("BaseName", "My error").intValue());

        // Empty base name and basic locale.
        throwException = false;
        try {
            // Rejected by the same name check as null, before any lookup in the map.
            object.load("", Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testLoad empty basename - caught exception", true, throwException);

        // Invalid base name and basic locale.
        throwException = false;
        try {
            // load constructs the bundle before putting it in the map, so when construction throws
            // SplkObjectNotFoundException the map still holds the bundle from the null-locale
            // load.
            object.load("hello world", Locale.US);
        }
        catch (SplkObjectNotFoundException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testLoad invalid basename - caught exception", true, throwException);

        // Basic base name and locale.
        throwNotFoundException = throwException = false;
        try {
            // The registered bundle already has Locale.US, so load returns early and keeps that
            // same object instead of building a new one; the assertions below therefore check the
            // bundle from the null-locale load.
            object.load("BaseName", Locale.US);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundles: testLoad US locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundles: testLoad US locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundles: testLoad US locale - getBundle.getBaseName", "BaseName", object.getBundle("BaseName").getBaseName());
        assertEquals("SplkResourceBundles: testLoad US locale - getBundle.getLocale", Locale.US, object.getBundle("BaseName").getLocale());
        assertEquals("SplkResourceBundles: testLoad US locale - getBundle.getValue", "Error", object.getBundle("BaseName").getValue("ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad US locale - getBundle.getStringValue", "Error", object.getBundle("BaseName").getStringValue("ErrorTitle"));
        assertEquals(
                "SplkResourceBundles: testLoad US locale - getBundle.getErrorDescription", "My error", object.getBundle("BaseName").getErrorDescription(1));
        assertEquals("SplkResourceBundles: testLoad US locale - getBundle.getErrorNumber", 1, object.getBundle("BaseName").getErrorNumber("My error").intValue());
        assertEquals("SplkResourceBundles: testLoad US locale - getValue", "Error", object.getValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad US locale - getStringValue", "Error", object.getStringValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad US locale - getErrorDescription", "My error", object.getErrorDescription("BaseName", 1));
        assertEquals("SplkResourceBundles: testLoad US locale - getErrorNumber", 1, object.getErrorNumber("BaseName", "My error").intValue());

        // Basic base name and a UK locale.
        throwNotFoundException = throwException = false;
        try {
            // Locale.UK differs from the registered bundle's US locale, so load builds a UK bundle
            // and puts it over the old entry under the same name.
            object.load("BaseName", Locale.UK);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        catch (SplkObjectNotFoundException ex) {
            throwNotFoundException = true;
        }
        assertEquals("SplkResourceBundles: testLoad UK locale - caught exception", false, throwException);
        assertEquals("SplkResourceBundles: testLoad UK locale - caught not found exception", false, throwNotFoundException);
        assertEquals("SplkResourceBundles: testLoad UK locale - getBundle.getBaseName", "BaseName", object.getBundle("BaseName").getBaseName());
        // This is the only check here that tells the UK bundle from the US one, since the tested
        // values are the same in both.
        assertEquals("SplkResourceBundles: testLoad UK locale - getBundle.getLocale", Locale.UK, object.getBundle("BaseName").getLocale());
        assertEquals("SplkResourceBundles: testLoad UK locale - getBundle.getValue", "Error", object.getBundle("BaseName").getValue("ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad UK locale - getBundle.getStringValue", "Error", object.getBundle("BaseName").getStringValue("ErrorTitle"));
        assertEquals(
                "SplkResourceBundles: testLoad UK locale - getBundle.getErrorDescription", "My error", object.getBundle("BaseName").getErrorDescription(1));
        assertEquals("SplkResourceBundles: testLoad UK locale - getBundle.getErrorNumber", 1, object.getBundle("BaseName").getErrorNumber("My error").intValue());
        assertEquals("SplkResourceBundles: testLoad UK locale - getValue", "Error", object.getValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad UK locale - getStringValue", "Error", object.getStringValue("BaseName", "ErrorTitle"));
        assertEquals("SplkResourceBundles: testLoad UK locale - getErrorDescription", "My error", object.getErrorDescription("BaseName", 1));
        assertEquals("SplkResourceBundles: testLoad UK locale - getErrorNumber", 1, object.getErrorNumber("BaseName", "My error").intValue());
    }


    /**
     * Test of SplkResourceBundles.getBundle method.
     */
    public void testGetBundle()
            throws Exception {
        SplkResourceBundles object = SplkResourceBundles.getInstance();
        // Loading US first keeps the test independent of what earlier test methods left in the
        // shared registry, such as the UK bundle from testLoad, which this call replaces.
        object.load("BaseName", Locale.US);

        // getBundle answers an unregistered name with null instead of throwing; load never stores
        // a null or empty name, so a HashMap lookup for either finds nothing.
        assertEquals("SplkResourceBundles: testGetBundle null key", null, object.getBundle(null));
        assertEquals("SplkResourceBundles: testGetBundle empty key", null, object.getBundle(""));
        assertEquals("SplkResourceBundles: testGetBundle wrong key", null, object.getBundle("abc"));
        // A registered name returns the stored bundle, whose base name is the key it was
        // registered under.
        assertEquals("SplkResourceBundles: testGetBundle good key", "BaseName", object.getBundle("BaseName").getBaseName());
    }

    /**
     * Test of SplkResourceBundles.getValue method.
     */
    public void testGetValue()
            throws Exception {
        SplkResourceBundles object = SplkResourceBundles.getInstance();
        object.load("BaseName", Locale.US);

        boolean throwException = false;
        try {
            // getBundle returns null for this name, and the null check on that bundle is where the
            // expected SplkIllegalArgumentException comes from; the empty and unknown names below
            // fail at the same check because none of them is ever stored.
            object.getValue(null, "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetValue null basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getValue("", "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetValue empty basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getValue("junk", "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetValue wrong basename - caught exception", true, throwException);

        // Once the bundle is found, a bad key no longer throws; the bundle's own getValue result,
        // null here, is passed straight back.
        assertEquals("SplkResourceBundles: testGetValue null key - getValue", null, object.getValue("BaseName", null));
        assertEquals("SplkResourceBundles: testGetValue empty key - getValue", null, object.getValue("BaseName", ""));
        assertEquals("SplkResourceBundles: testGetValue wrong key - getValue", null, object.getValue("BaseName", "abc"));
        assertEquals("SplkResourceBundles: testGetValue good key - getValue", "Error", object.getValue("BaseName", "ErrorTitle"));
    }

    /**
     * Test of SplkResourceBundles.getStringValue method.
     */
    public void testGetStringValue()
            throws Exception {
        SplkResourceBundles object = SplkResourceBundles.getInstance();
        object.load("BaseName", Locale.US);

        boolean throwException = false;
        try {
            // Same path as getValue: the bundle lookup fails before the key is used, so the key
            // plays no part in these three cases.
            object.getStringValue(null, "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetStringValue null basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getStringValue("", "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetStringValue empty basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getStringValue("junk", "ErrorTitle");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetStringValue wrong basename - caught exception", true, throwException);

        // For a known bundle, the empty string from the bundle's getStringValue is returned
        // unchanged for a null, empty or unknown key.
        assertEquals("SplkResourceBundles: testGetStringValue null key - getValue", "", object.getStringValue("BaseName", null));
        assertEquals("SplkResourceBundles: testGetStringValue empty key - getValue", "", object.getStringValue("BaseName", ""));
        assertEquals("SplkResourceBundles: testGetStringValue wrong key - getValue", "", object.getStringValue("BaseName", "abc"));
        assertEquals("SplkResourceBundles: testGetStringValue good key - getValue", "Error", object.getValue("BaseName", "ErrorTitle"));
    }

    /**
     * Test of SplkResourceBundles.getErrorDescription method.
     */
    public void testGetErrorDescription()
            throws Exception {
        SplkResourceBundles object = SplkResourceBundles.getInstance();
        object.load("BaseName", Locale.US);

        boolean throwException = false;
        try {
            // The error number plays no part in these three cases; only the base name lookup is
            // under test.
            object.getErrorDescription(null, 1);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorDescription null basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getErrorDescription("", 1);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorDescription empty basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getErrorDescription("junk", 1);
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorDescription wrong basename - caught exception", true, throwException);

        // Number 3 is not in the bundle, so the registry passes the bundle's null through.
        assertEquals("SplkResourceBundles: testGetErrorDescription wrong key - getErrorDescription", null, object.getErrorDescription("BaseName", 3));
        assertEquals("SplkResourceBundles: testGetErrorDescription good key - getErrorDescription", "My error", object.getErrorDescription("BaseName", 1));
    }

    /**
     * Test of SplkResourceBundles.getErrorNumber method.
     */
    public void testGetErrorNumber()
            throws Exception {
        SplkResourceBundles object = SplkResourceBundles.getInstance();
        object.load("BaseName", Locale.US);

        boolean throwException = false;
        try {
            // The description "hello world" is never looked up, because the failed bundle lookup
            // throws first.
            object.getErrorNumber(null, "hello world");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorNumber null basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getErrorNumber("", "hello world");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorNumber empty basename - caught exception", true, throwException);

        throwException = false;
        try {
            object.getErrorNumber("junk", "hello world");
        }
        catch (SplkIllegalArgumentException ex) {
            throwException = true;
        }
        assertEquals("SplkResourceBundles: testGetErrorNumber wrong basename - caught exception", true, throwException);

        // A null Integer is expected for bad descriptions, which is why intValue is called only on
        // the last, known description.
        assertEquals("SplkResourceBundles: testGetErrorNumber null key - getErrorNumber", null, object.getErrorNumber("BaseName", null));
        assertEquals("SplkResourceBundles: testGetErrorNumber empty key - getErrorNumber", null, object.getErrorNumber("BaseName", ""));
        assertEquals("SplkResourceBundles: testGetErrorNumber wrong key - getErrorNumber", null, object.getErrorNumber("BaseName", "abc"));
        assertEquals("SplkResourceBundles: testGetErrorNumber good key - getErrorNumber", 1, object.getErrorNumber("BaseName", "My error").intValue());
    }

 }
