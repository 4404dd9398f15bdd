package com.melbevik.pattern;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashMap;
import java.util.Map;

/**
 * A class used to register and retrieve objects.  This registry
 * requires clients to register objects and then later retrieve
 * them based on a key(any object).  More generically the pattern
 * defines two types of objects:
 * <ul>
 *       <li>Key</li>
 *       <li>Object</li>
 * </ul>
 * So you need to register the object based on a key and then you
 * can retrieve the object later based on a key.
 */
public class  ObjecRegistry<T1, T2> {
    //********************************************************
    //* Static Members
    //*   Include things like logging and constants
    //********************************************************
    private static final SplkLoggerSSFJ log =
            new SplkLoggerSSFJ(ObjecRegistry.class);

    //********************************************************
    //* Members
    //********************************************************
    private Map<T1,T2> objectMap = new HashMap<>();

    //********************************************************
    //* Main Entry Points
    //********************************************************
    /**
     * Gets the object with the specified key.  If no object is
     * registered with the specified key, then function will
     * return {@code null}.
     * <p/>
     * @param key The key of the object to retrieve
     * <p/>
     * @return the object with the specified key or {@code null}
     * if no object is registered with the specified key.
     */
    public synchronized T2 getObject(T1 key) {
        // Null means only that the key is unregistered, because registerObject never stores a null
        // object.
        return objectMap.get(key);
    }

    /**
     * Registers the specified object with the specified key.
     * <p/>
     * @param key The key of the object to register
     * @param object The object to register.
     * <p/>
     * @throws SplkIllegalArgumentException Thrown if the object to
     * register is null, the key is considered to be invalid or an
     * object with the same key already exists.
     */
    public void registerObject(T1 key, T2 object) throws SplkIllegalArgumentException {
        // callEnd in the finally block runs even when validation throws, so every callBegin has
        // its callEnd.
        try {
            log.callBegin();

            // Validate the data
            ExceptionUtils.isNull(object, "Object to register");
            // Validation runs before the lock is taken, so validKey is called without this
            // registry's monitor held.
            if (!validKey(key)) {
                SplkIllegalArgumentException invalidKey =
                        new SplkIllegalArgumentException("Specified key " + key + " is invalid.");
                invalidKey.logDebug();
                throw invalidKey;
            }

            // Make sure not to add any duplicates.  Note that the key
            // can be null for a HashMap.
            //
            synchronized (this) {
                // The duplicate check and the put share one lock, so two callers cannot both
                // register the same key. On a duplicate the first object stays registered.
                if (objectMap.containsKey(key)) {
                    SplkIllegalArgumentException objectAlreadyExists =
                            new SplkIllegalArgumentException("Object already exists for key " + key + ".");
                    objectAlreadyExists.logDebug();
                    throw objectAlreadyExists;
                }

                // We can add the new object to the list since the above gave it a chance to vet
                // all the parameters.
                //
                objectMap.put(key, object);
            }
        } finally {
            log.callEnd();
        }
    }

    //********************************************************
    //* Protected Methods
    //********************************************************
    /**
     * Allows a derived class to prevent certain key values
     * from being used.
     * <p/>
     * @param key The key value to test
     *
     * @return true if the specified key value is valid otherwise
     * this function returns false.
     */
    protected boolean validKey(T1 key) { return true; }
}
