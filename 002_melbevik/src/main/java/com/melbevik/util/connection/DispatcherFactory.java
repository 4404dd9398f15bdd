package com.melbevik.util.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Event dispatcher factory.
 */
public final class DispatcherFactory {
    /** Logging class. */
    private final static SplkLoggerSSFJ log = new SplkLoggerSSFJ(DispatcherFactory.class);
    /** Singleton instance. */
    private final static DispatcherFactory instance = new DispatcherFactory();
    /** Dispatchers by key. */
    private final Map<Object, IDispatcher> dispatchers = Collections.synchronizedMap(new HashMap<Object, IDispatcher>());

    /**
     * Private constructor. Defined here to enforce the Singleton pattern.
     */
    private DispatcherFactory() {
    }

    /**
     * Get the instance of the dispatcher factory.
     * @return Instance of the dispatcher factory.
     */
    public static DispatcherFactory getInstance() {
        // The single instance is created when the class loads. Every caller shares it and its
        // dispatchers.
        return(instance);
    }

    /**
     * Check if an specific dispatcher key is a valid one, e.g. one that has a
     * valid active dispatcher instance.
     *
     * @param key Dispatcher's key. This can be anything.
     * @return True if key is valid. False otherwise.
     */
    public boolean isValidKey(Object key) {
        // A null key returns false, because getDispatcher rejects null and never stores it.
        return(dispatchers.containsKey(key));
    }

    /**
     * Get the specific dispatcher, if it exists; otherwise, it will be created.
     *
     * @param key Dispatcher's key. This can be anything.
     * @return An Dispatcher instance.
     *
     * @throws SplkIllegalArgumentException If any argument is incorrect.
     */
    public synchronized IDispatcher getDispatcher(Object key) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Key <%s>.", key);

            // Check if parameters are incorrect.
            ExceptionUtils.isNull(key, "Key");

            // The method is synchronized, so the check and the put below happen as one step for
            // concurrent callers. Equal keys always get the same dispatcher. Keys match by equals,
            // so Integer 5 and "5" get different dispatchers.
            if(isValidKey(key)) {
                log.call("Existing dispatcher.");
                return(dispatchers.get(key));
            }

            // Create a new dispatcher.
            IDispatcher dispatcher = new Dispatcher(key);
            // Entries are never removed, so every distinct key keeps its dispatcher for the life
            // of the factory.
            dispatchers.put(key, dispatcher);

            log.call("New dispatcher.");
            return(dispatcher);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Provide a String representation of the dispatcher factory.
     * @return String representation.
     */
    @Override
    public String toString() {
        // Create buffer ;).
        StringBuilder buffer = new StringBuilder("DispatcherFactory{");
        // Dump the variable.
        buffer.append("dispatchers=").append(dispatchers).append('}');
        // Return string representation.
        return(buffer.toString());
    }
}
// End DispatcherFactory.java
