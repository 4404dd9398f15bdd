package com.melbevik.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements a thread local storage in a static method way.  The current
 * implementation creates no additional threads.
 */
public final class MelbevikThreadContext {
    /**
     * Holds all the values. Key of Map is the ThreadId, Value is the Map of Key/Value
     * pairs for that thread.  Since this map is static, access to it is synchronized.
     */
    private static final Map<Long, Map<String, Object>> threadsContext = new HashMap<Long, Map<String, Object>>();

    /**
     * Gets the value stored under the specified key for the calling thread.  Will
     * return a <code>T</code> if one is found with the specified key or @param defaultValue
     * if one was not found.  A key stored with a null value returns null.
     *
     * @param key The key used to find the value.
     * @param defaultValue The value to return if the key was not found.
     *
     * @return Either the found value or @param defaultValue if one was not found.
     */
    public static synchronized <T> T getValue(String key, T defaultValue) {
        // Entries are filed under the thread id, so one thread never reads another thread's
        // values. They stay until clearAll, and a thread id may be reused once its thread ends.
        final long id = Thread.currentThread().getId();

        final Map<String, Object> keyValues = threadsContext.get(id);
        // containsKey separates a key stored with a null value from an absent key. Only the absent
        // case falls back to defaultValue. A null key is a valid HashMap key here.
        if (null != keyValues && keyValues.containsKey(key)) {
            final Object value = keyValues.get(key);
            if (null == value) {
                return null;
            } else {
                // This cast is unchecked. A stored value of another type fails with
                // ClassCastException only where the caller uses the result as T, not inside this
                // method.
                @SuppressWarnings("unchecked")
                final T retVal = (T)value;
                return retVal;
            }
        }

        return defaultValue;
    }

    /**
     * Sets thread local @param key to @param value.  If key already exists it is updated.
     *
     * @param key Will be associated to @param value, overwriting any current values.
     * @param value Will be associated to @param key, overwriting any current values.
     */
    public static synchronized void setValue(String key, Object value) {
        final long id = Thread.currentThread().getId();

        Map<String, Object> keyValues = threadsContext.get(id);
        if (null == keyValues) {
            keyValues = new HashMap<String, Object>();
        }
        keyValues.put(key, value);
        // The map is put back every time. It is a no-op when it was already present, and required
        // when it was just created above.
        threadsContext.put(id, keyValues);
    }

    /**
     * Clears the thread local storage for this element.
     *
     * @param key The key to clear
     */
    public static synchronized void clearKey(String key) {
        final long id = Thread.currentThread().getId();

        final Map<String, Object> keyValues = threadsContext.get(id);
        if (null != keyValues) {
            // The thread's inner map stays even when emptied; only clearAll removes it.
            keyValues.remove(key);
        }
    }

    /**
     * Clears all thread local storage for this thread.
     */
    public static synchronized void clearAll() {
        final long id = Thread.currentThread().getId();

        threadsContext.remove(id);
    }

    /**
     * Do not allow construction
     */
    private MelbevikThreadContext() {
    }
}
