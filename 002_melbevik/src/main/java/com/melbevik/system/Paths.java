package com.melbevik.system;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkAccessException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The Paths class maps path keys to paths. A product can write subclasses and select
 * which Paths class is instantiated.
 * <br/>
 * Setting the default Paths class name can be done in the following ways:<br/>
 *  1. Set the environment variable Paths.DEFAULT_PATHS_KEY's value to the name of the Paths
 *  class.
 *  <br/>
 *  2. Set the system property Paths.DEFAULT_PATHS_KEY's value to the name of the Paths
 *  class.
 *  <br/>
 *  3. Otherwise 'defaultPaths' is used, which names this class.
 *  <br/>
 * This class is thread safe and no synchronization needs to be done on these objects.
 *
 */
public class Paths {

    //////////////////////////////////////////////////////////////////////////////////
    // Constants

    public static final String DEFAULT_PATHS_KEY = "default.Paths";

    /**
     * Shared by the static lookup methods and by every instance.
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(Paths.class);

    //////////////////////////////////////////////////////////////////////////////////
    // Static data elements

    private static String defaultPaths = Paths.class.getCanonicalName();

    /**
     * Guards currentPathsName and currentPaths together, so the cache check always reads them as a
     * pair.
     */
    private static final Object currentLock = new Object();

    /**
     * Starts empty so the first lookup misses the cache. getPathClassName never returns an empty
     * name while defaultPaths holds a name.
     */
    private static String currentPathsName = "";

    /**
     * Stays null until the first successful load.
     */
    private static Paths currentPaths;

    //////////////////////////////////////////////////////////////////////////////////
    // Static public methods

    /**
     * get the instance of the default Paths for this product.
     *
     * @return Paths the specific instance for this product.
     * @throws SplkAccessException from this method.
     */
    public static Paths getInstance()
        throws SplkAccessException {
        // callEnd runs in the finally, so the exit is logged even when the lookup throws.
        try {
            log.callBegin();

            // Let's get the default instance name.
            final String pathsName = getPathClassName();
            log.dump("Path name <%s>.",pathsName);

            // Let's get the actual Paths object.
            final Paths paths = getPathsByName(pathsName);
            log.dump("Path object <%s>.",paths);

            // Each Paths has its own map. Switching the configured name yields a new instance, and
            // paths set on the previous instance are not carried over.
            return paths;
        } finally {
            log.callEnd();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Not-private helper methods

    /*
     * This method is not private so we can create a junit test and adjust the default
     * name not using reflection api and make modifications to the variable.
     */
    protected static String getPathClassName() {

        // Pickup the environment variable, if it is available.
        String pathsName = System.getenv(DEFAULT_PATHS_KEY);
        // An empty environment value counts as unset and falls through to the system property.
        if ((null == pathsName) || (0 == pathsName.length())) {

            // Pickup the system property, if it is available. If not use what is set.
            pathsName = System.getProperty(DEFAULT_PATHS_KEY, defaultPaths);
            // getProperty returns defaultPaths only when the property is absent. A property set to
            // "", as the tests do, comes back empty, and this check maps that to defaultPaths as
            // well.
            if ((null == pathsName) || (0 == pathsName.length())) {

                // Nothing set so use what is in defaultPaths.
                pathsName = defaultPaths;
            }
        }

        return pathsName;
    }

    /*
     * This method is not private so we can create a junit test and test this logic.
     */
    protected static Paths getPathsByName(final String pathsName)
        throws SplkAccessException {

        // Return the cached Paths if it has the requested name; otherwise create a new one.
        try {
            // Fast path: when the name matches the cached one, the cached instance is returned
            // without any reflection.
            synchronized (currentLock) {
                if ((currentPathsName.equals(pathsName)) && (null != currentPaths)) {
                    return currentPaths;
                }
            }

            // Not cached, so load the class.
            final Class pathClass = Class.forName(pathsName);
            throwIfNull(pathClass,pathsName);

            // Let's get it constructed.
            final Object paths = pathClass.newInstance();
            throwIfNull(paths,pathsName);

            // We need to check again for it being set.
            boolean hasChanged = false;
            // Another thread may have loaded a class between the two locked sections, so the name
            // is compared again. If two threads race on the same new name, both construct an
            // instance, but only the first one is cached. The other caller still returns its own
            // new object.
            synchronized(currentLock) {
                // It _really_ has changed here.
                if (!currentPathsName.equals(pathsName)) {
                    hasChanged = true;
                    currentPathsName = pathsName;
                    currentPaths = (Paths)paths;
                }
            }

            // If the locals have changed, then the global has just changed.
            if (hasChanged) {
                // Logged outside the lock, so logging never holds up other callers.
                log.SSFJ0006(pathsName);
            }

            return (Paths)paths;

        } catch (SplkAccessException e) {
            // Already built by throwIfNull, so it is rethrown as is rather than wrapped again.
            throw e;
        } catch (Exception ex) {
            // Any other failure becomes SplkAccessException with the cause attached. This covers
            // an unknown class, no usable no-arg constructor, and a class that is not a Paths,
            // which fails the cast with ClassCastException.
            final SplkAccessException e = new SplkAccessException(
                String.format("Unable to get Paths named <%s>.",pathsName),ex);
            e.logDebug();
            throw e;
        }

    }

    /**
     * Throws SplkAccessException naming pathsName when obj is null.
     */
    private static void throwIfNull(final Object obj, final String pathsName)
        throws SplkAccessException {
        if (null == obj) {
            final SplkAccessException e = new SplkAccessException(
                String.format("Unable to get Paths named <%s>.",pathsName));
            e.logDebug();
            throw e;
        }
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Data elements

    protected Map<String, String> keyToPaths = new HashMap<>();

    /**
     * keyToPaths is a plain HashMap, so every access must hold this lock, including access from
     * subclasses. Passing true makes the lock fair, so a waiting writer is not starved by a stream
     * of readers.
     */
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    //////////////////////////////////////////////////////////////////////////////////
    // ctors

    /**
     * Default ctor. Constructs this object.
     */
    protected Paths() {}

    //////////////////////////////////////////////////////////////////////////////////
    // Object overrides

    @Override
    public String toString() {
        // Lists no entries, so log.dump in getInstance shows only "Paths{}" for this class.
        return "Paths{" +
            "}";
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Public methods

    /**
     * Sets the path based on the provided path key and path.
     *
     * @param key   the key to use to find the path. Cannot be {@code null} or empty.
     * @param path  the path to persist from the key.
     * @throws SplkIllegalArgumentException from this method.
     */
    public void setPath(final String key, final String path)
        throws SplkIllegalArgumentException {

        try {

            log.callBegin("Begin. Key <%s> Path <%s>.",key,path);

            // Let's validate the inputs.
            ExceptionUtils.isNullOrEmpty(key,"Path key");

            // If the path is null, let's assume an empty path.
            final String actualPath = null == path ? "" : path;

            // A null path is stored as "". A later getPath for the key then returns "" rather than
            // its default, e.g. setPath("k", null) followed by getPath("k", "hi") gives "".
            try {
                // The write lock keeps readers out, so getPath never sees the key missing between
                // the remove and the put.
                lock.writeLock().lock();

                // REMOVE the value first.
                keyToPaths.remove(key);

                // Now add it back.
                keyToPaths.put(key,actualPath);

            } finally {
                // Released in the finally, so an exception between lock and unlock never leaves
                // the lock held.
                lock.writeLock().unlock();
            }

        } finally {
            log.callEnd();
        }
    }

    /**
     * Gets the path based off the key path.
     *
     * @param key           the key to use to find the path. Cannot be {@code null} or empty.
     * @param defaultValue  the value to return if the path is not currently managed. Can be empty.
     * @return String       the path as stored for the key or the {@code defaultValue} if the
     *                      path is not found.
     * @throws SplkIllegalArgumentException from this method.
     */
    public String getPath(final String key, final String defaultValue)
        throws SplkIllegalArgumentException {
        // callEnd runs in the finally, even when the key check throws.
        try {
            log.callBegin("Begin. Key <%s> Default value <%s>.",key,defaultValue);

            // Let's validate the inputs.
            ExceptionUtils.isNullOrEmpty(key, "Path key");

            try {
                // The read lock lets getPath calls run concurrently while blocking setPath. Stored
                // values are never null, so a null result means the key is absent and defaultValue
                // was null.
                lock.readLock().lock();

                // Get the mapping.
                final String path = keyToPaths.get(key);

                // Did we find it?
                return null == path ? defaultValue : path;

            } finally {
                lock.readLock().unlock();
            }
        } finally {
            log.callEnd();
        }
    }

}
