package com.melbevik.util.connection;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provide necessary functionality to dispatch events to registered listeners.
 */
public final class Dispatcher implements IDispatcher {
    /** Logging class. */
    private final static SplkLoggerSSFJ log = new SplkLoggerSSFJ(Dispatcher.class);
    /** Dispatcher unique key */
    private final Object key;
    /** Registered listeners by event name. */
    private final Map<String, Set<IEventListener>> listeners = new HashMap<String, Set<IEventListener>>();

    /**
     * Package-private constructor. To get an instance of this class get it from the
     * DispatcherFactory.
     *
     * @param key Dispatcher unique key.
     * @see DispatcherFactory#getDispatcher(Object)
     */
    Dispatcher(Object key) {
        // Put down the attributes.
        this.key = key;
    }

    /**
     * @see IDispatcher#addListener(com.melbevik.util.connection.IEventListener,java.lang.String)
     */
    @Override
    public void addListener(IEventListener listener, String eventName) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Listener <%s> Event name <%s>.", listener, eventName);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(listener, "Event listener");
            ExceptionUtils.isNullOrEmpty(eventName, "Event name");

            // The map is a plain HashMap, so every read and write of it in this class goes through
            // this same lock.
            synchronized(listeners) {
                Set<IEventListener> values = listeners.get(eventName);

                // The first listener for a name creates its set. A listener already in the set is
                // not added twice, so a second add for the same name has no effect.
                if(null == values) {
                    values = new HashSet<IEventListener>();
                }

                values.add(listener);
                // Only a newly created set needs storing. For an existing set this stores the same
                // instance again.
                listeners.put(eventName, values);
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * @see IDispatcher#addListener(com.melbevik.util.connection.IEventListener,java.lang.String[])
     */
    @Override
    public void addListener(IEventListener listener, String[] events) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Listener <%s> Event <%s>.", listener, events);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(listener, "Event listener");
            ExceptionUtils.isNull(events, "Events list");

            synchronized(listeners) {
                // Iterate over events array parameter.
                for(int i = 0; i < events.length; i++) {
                    // Null or empty names in the array are skipped silently, while the single-name
                    // overload throws for them.
                    if(!StringUtils.isNullOrEmpty(events[i])) {
                        log.trace("Adding event <%s>.", events[i]);
                        Set<IEventListener> values = listeners.get(events[i]);

                        if(null == values) {
                            values = new HashSet<IEventListener>();
                        }

                        values.add(listener);
                        listeners.put(events[i], values);
                        values = null;
                    }
                }
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * @see IDispatcher#removeListener(com.melbevik.util.connection.IEventListener,java.lang.String)
     */
    @Override
    public void removeListener(IEventListener listener, String eventName) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Listener <%s> Event name <%s>.", listener, eventName);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(listener, "Event listener");
            ExceptionUtils.isNullOrEmpty(eventName, "Event name");

            synchronized(listeners) {
                Set<IEventListener> values = listeners.get(eventName);

                // Removing from an event name with no listeners is not an error. The call returns
                // without changing anything.
                if(null == values) {
                    return;
                }

                values.remove(listener);

                // A set left empty is dropped so that names with no listeners leave no entry
                // behind. Submit then takes its no-listener path, and the key snapshot used to
                // remove a listener from every event does not include that name.
                if(values.isEmpty()) {
                    listeners.remove(eventName);
                } else {
                    listeners.put(eventName, values);
                }
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * @see IDispatcher#removeListener(com.melbevik.util.connection.IEventListener,java.lang.String[])
     */
    @Override
    public void removeListener(IEventListener listener, String[] events) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Listener <%s> Event <%s>.", listener, events);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(listener, "Event listener");
            ExceptionUtils.isNull(events, "Events list");

            synchronized(listeners) {
                // Iterate over events array parameter.
                for(int i = 0; i < events.length; i++) {
                    if(!StringUtils.isNullOrEmpty(events[i])) {
                        log.trace("Removing event <%s>.", events[i]);
                        Set<IEventListener> values = listeners.get(events[i]);

                        if(null != values) {
                            values.remove(listener);

                            if(values.isEmpty()) {
                                listeners.remove(events[i]);
                            } else {
                                listeners.put(events[i], values);
                            }

                            values = null;
                        }
                    }
                }
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * @see IDispatcher#removeListener(com.melbevik.util.connection.IEventListener)
     */
    @Override
    public void removeListener(IEventListener listener) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Listener <%s>.", listener);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(listener, "Event listener");

            String[] events = null;

            synchronized(listeners) {
                // The key snapshot is taken under the lock, but the removal takes the lock again
                // separately. A listener added under a new name between the two steps stays
                // registered.
                events = listeners.keySet().toArray(new String[listeners.size()]);
            }

            removeListener(listener, events);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Remove all listeners.
     *
     */
    @Override
    public void removeAllListeners() {
        try {
            log.callBegin();

            synchronized(listeners) {
                listeners.clear();
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * @see IDispatcher#submit(com.melbevik.util.connection.IEvent)
     */
    @Override
    public void submit(IEvent event) throws SplkIllegalArgumentException {
        try {
            log.callBegin("Event <%s>.", event);
            // Check parameters for null and/or invalid values.
            ExceptionUtils.isNull(event, "Event");

            // Check if there are any this event's listeners in the queue
            Set<IEventListener> values = null;

            synchronized(listeners) {
                // Listeners are found by the event's runtime class name. A listener must register
                // under the fully qualified class name, and an event of a subclass does not reach
                // listeners registered under its superclass.
                values = listeners.get(event.getClass().getName());

                // If none, just finish!
                if(null == values) {
                    log.call("No listeners registered for this event. End.");
                    return;
                }

                // Copy registered listeners.
                values = new HashSet<IEventListener>(values);
            }

            // Dispatch event to listeners.
            log.trace("Informing listeners.");

            // Listeners run outside the lock on the copy, so a listener may add or remove
            // listeners while handling the event. Such changes apply from the next event. Call
            // order follows set iteration, not registration order. An exception from one listener
            // stops delivery to the rest and reaches the caller.
            for(IEventListener listener : values) {
                log.dump("Dispatching to listener <%s>.", listener);
                listener.submit(event);
            }

            values = null;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Provide a String representation of this object.
     * @return String representation of this object.
     */
    @Override
    public String toString() {
        // Create buffer ;).
        StringBuilder buffer = new StringBuilder("Dispatcher{");

        // Dump all fields.
        buffer.append("key=").append(key);
        // This reads the map under its lock.
        synchronized(listeners) {
            buffer.append(",listeners=").append(listeners).append('}');
        }

        // Return its String representation.
        return(buffer.toString());
    }
}
// End Dispatcher.java
