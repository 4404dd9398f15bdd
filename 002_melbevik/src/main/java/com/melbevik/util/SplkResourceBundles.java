package com.melbevik.util;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SplkResourceBundles class maintains resource bundles, by name, currently used by the application. To get a bundle outside of the
 * SplkResourceBundles use the SplkResourceBundle. Note: There is no unload.
 */
public final class SplkResourceBundles {

    /**
     * The singleton instance variable.
     */
    private static SplkResourceBundles instance = new SplkResourceBundles();

    /**
     * The resource bundles by name.
     */
    private Map resourceBundles = new HashMap();


    /**
     * This private constructor prevents the instantiation of the singleton instance.
     */
    private SplkResourceBundles() {
    }

    /**
     * The getInstance method gets the singleton instance of the SplkResourceBundles.
     * <p/>
     * @return The singleton instance of the SplkResourceBundles.
     */
    public static SplkResourceBundles getInstance() {
        // The instance is built during class initialisation, which the JVM performs once under its
        // own lock, so this getter needs no synchronisation.
        return instance;
    }


    /**
     * The getBundle gets the resource bundle by name. NOTE: It doesn't validate the existence of the bundle being retrieved.
     * <p/>
     * @param baseName  The bundle name whose values are to be returned.
     * @return  The resource bundle values with the provided name, or null if none is loaded.
     */
    public synchronized SplkResourceBundle getBundle(String baseName) {
        Object object;
        // The HashMap itself is unsynchronised. This method and load hold the instance lock, and
        // the value getters below reach the map only through this method. A null or unknown name
        // yields null, because load never stores a null key.
        object = resourceBundles.get(baseName);
        if (null == object) {
            return (null);
        }
        else {
            return (SplkResourceBundle) object;
        }
    }

    /**
     * The getValue method gets the value for the resource bundle name and key.
     * <p/>
     * @param baseName  The resource bundle name.
     * @param key       The resource bundle key.
     * @return The value for the resource bundle name and key.
     * @throws SplkIllegalArgumentException
     *          The baseName is empty, null, or not an existing resource bundle name.
     */
    public Object getValue(String baseName, String key)
            throws SplkIllegalArgumentException {
        SplkResourceBundle bundle = getBundle(baseName);
        // A missing bundle, whether from a null, empty or never-loaded name, turns into
        // SplkIllegalArgumentException here rather than a NullPointerException on the next line.
        ExceptionUtils.isNull(bundle, "Bundle");
        return (bundle.getValue(key));
    }


    /**
     * The getStringValue method gets the string value using the provided resourse bundle and key.
     * <p/>
     * @param baseName  The resource bundle name.
     * @param key       The resource bundle key.
     * @return The value using the provided resourse bundle and key.
     * @throws SplkIllegalArgumentException
     *          The baseName is empty, null, or not an existing resource bundle name.
     */
    public String getStringValue(String baseName, String key)
            throws SplkIllegalArgumentException {
        SplkResourceBundle bundle = getBundle(baseName);
        ExceptionUtils.isNull(bundle, "Resource bundle");
        return bundle.getStringValue(key);
    }


    /**
     * The getErrorDescription method gets the error description using the resource bundle and error number.
     * <p/>
     * @param baseName  The resource bundle name.
     * @param errorNumber   The error number.
     * @return  The error description using the resource bundle and error number.
     * @throws SplkIllegalArgumentException
     *          The baseName is empty, null, or not an existing resource bundle name.
     */
    public String getErrorDescription(String baseName, int errorNumber)
            throws SplkIllegalArgumentException {
        SplkResourceBundle bundle = getBundle(baseName);
        ExceptionUtils.isNull(bundle, "Resource bundle");
        return bundle.getErrorDescription(errorNumber);
    }


    /**
     * The getErrorNumber method gets the error number using the resource bundle and description.
     * <p/>
     * @param baseName The resource bundle name.
     * @param errorDescription  The error description.
     * @return The error number using the resource bundle and description.
     * @throws SplkIllegalArgumentException
     *          The baseName is empty, null, or not an existing resource bundle name.
     */
    public Integer getErrorNumber(String baseName, String errorDescription)
            throws SplkIllegalArgumentException {
        SplkResourceBundle bundle = getBundle(baseName);
        ExceptionUtils.isNull(bundle, "Resource bundle");
        return bundle.getErrorNumber(errorDescription);
    }

    /**
     * The load method loads the resource bundle by name and locale.
     * <p/>
     * @param baseName  The base name of the resource bundle.
     * @param locale    The locale to load the resource bundle.
     * @throws SplkObjectNotFoundException  The baseName is not found.
     * @throws SplkIllegalArgumentException
     *          The baseName is empty or null.
     */
    public synchronized void load(String baseName, Locale locale)
            throws SplkObjectNotFoundException, SplkIllegalArgumentException {
        // Checked before any map access, so a null or empty name never becomes a key.
        ExceptionUtils.isNullOrEmpty(baseName, "Base name");

        // See if a resource bundle exists with the same locale. If so, keep it.
        Object object = resourceBundles.get(baseName);
        if (null != object && object instanceof SplkResourceBundle) {
            SplkResourceBundle bundle = (SplkResourceBundle) object;
            // A null locale never equals the stored one, so such a call always builds a new
            // bundle. For example, after load("BaseName", US), a call to load("BaseName", UK)
            // replaces the entry, and a later load("BaseName", US) replaces it again.
            if (bundle.getLocale().equals(locale)) {
                return;
            }
        }

        // Load the resource bundle and put/replace in map.
        SplkResourceBundle bundle = new SplkResourceBundle(baseName, locale);
        resourceBundles.put(baseName, bundle);
    }

}
