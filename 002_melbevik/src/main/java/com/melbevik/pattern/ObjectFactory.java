package com.melbevik.pattern;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashMap;
import java.util.Map;

/**
 * A Factory to create and cache objects and to retrieve object
 * based on a specified key.  This factory pattern terminology is:
 * <ul>
 *       <li>Key</li>
 *       <li>Object</li>
 *       <li>Operation</li>
 * </ul>
 * So a derived class supplies the creation {@code operation}, then
 * give the factory a {@code key} and it will return the cached
 * {@code object}.
 */
public abstract class ObjectFactory<T1, T2> {
    //********************************************************
    //* Static Members
    //*   Include things like logging and constants
    //********************************************************
    private static final SplkLoggerSSFJ log =
            new SplkLoggerSSFJ(ObjectFactory.class);

    //********************************************************
    //* Members
    //********************************************************
    private Map<T1, T2> objectMap = new HashMap<>();

    //********************************************************
    //* Public Methods
    //********************************************************
    @Override
    public String toString() {
        // Fixed text that shows neither the keys nor the cached objects.
        return "ObjectFactory{}";
    }

    /**
     * Gets the cached object for the specified key, creating and
     * caching a new object if none exists yet.
     *
     * @param key The key of the object
     *
     * @return the object that will needs access and not {@code null}.
     *
     * @throws SplkIllegalArgumentException Thrown if the specified key
     * is not considered a valid key.
     */
    //*??? Should this be synchronized and if so how
    //*??? - This should allow multiple interactions of the same key instead
    //*??? - of serializing the calls.
    public T2 getObject(T1 key) throws SplkIllegalArgumentException {
        try {
            log.callBegin();

            // Validation sees the raw key, before convertKey. An invalid key throws here and
            // nothing is cached.
            if (!validKey(key)) {
                SplkIllegalArgumentException invalidKey =
                        new SplkIllegalArgumentException("Specified key " + key + " is invalid.");
                invalidKey.logDebug();
                throw invalidKey;
            }

            // From here on the converted key is used, so keys that convert alike share one cached
            // object. For example, if null and "" both convert to "default", all three keys return
            // the same object.
            key = convertKey(key);
            // Lookup, creation and put run under one lock, so each key gets exactly one object.
            // newObject runs with the lock held, so creation is serialized even for different
            // keys.
            synchronized (this) {
                // containsKey locks the same monitor, and the lock is reentrant, so this call does
                // not block.
                if (containsKey(key)) {
                    return objectMap.get(key);
                }

                // If newObject throws, put is never reached and nothing is cached.
                T2 object = newObject(key);
                objectMap.put(key, object);
                return object;
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Test whether or not an object of the specified key has
     * been created.
     *
     * @return true, if an object exists(has been created) with the
     * given key.  The key is not converted.
     */
    synchronized public boolean containsKey(T1 key) {
        // Compares the key as given. A caller must pass the converted key to find an object stored
        // under a converted key.
        return objectMap.containsKey(key);
    }

    /**
     * Determines the number of objects that are cached by
     * this factory.
     *
     * @return the number of objects cached.
     */
    synchronized public int size() {
        return objectMap.size();
    }

    /**
     * Removes an object that was created with the specified
     * key.  If not such object exist then this function
     * does nothing.  This function does not do any validation
     * on the key.
     *
     * @param key The key of the object to remove from the cache
     */
    public synchronized void removeObject(T1 key) {
        try {
            log.callBegin("Begin. Key <" + key + ">.");
            // The key is used unconverted, so removing a raw key that convertKey changes leaves
            // the converted entry in place.
            objectMap.remove(key);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Removes all the objects from this object factory.
     */
    public synchronized void removeAllObjects() {
        try {
            log.callBegin();
            objectMap.clear();
        } finally {
            log.callEnd();
        }
    }

    //********************************************************
    //* Abstract Methods
    //********************************************************
    /**
     * Create a new object and cache the object based on the
     * specified key.
     * <p/>
     * @param key The key to cache the object by.
     * <p/>
     * @return The new object to cache and not {@code null}.
     * @throws SplkIllegalArgumentException Thrown if the data object or any
     * data within the module is invalid or corrupt.  The object
     * will not be cached.
     */
    protected abstract T2 newObject(T1 key) throws SplkIllegalArgumentException;

    //********************************************************
    //* Protected Methods
    //********************************************************
    /**
     * Allows a derived class to prevent certain key values
     * from being used.
     * @param key The key value to test
     *
     * @return true if the specified key value is valid otherwise
     * this function returns false.
     */
    protected boolean validKey(T1 key) { return true; }

    /**
     * Allow a derived class to do special processing with the key.
     * This could include converting the key to some standard value.
     * The default implementation will just return the specified key.
     *
     * @param key The key to validate
     *
     * @return a possible new key. The base implementation will just
     * return the parameter(key).
     */
    protected T1 convertKey(T1 key) { return key; }

}
