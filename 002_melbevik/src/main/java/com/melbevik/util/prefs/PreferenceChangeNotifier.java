package com.melbevik.util.prefs;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.pattern.functor.ObserverAdapter;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

/**
 * Singleton notifier of <code>PreferenceChangeEvent</code> events.
 * Listeners are registered per preference node path, and each event
 * enqueued for a path is delivered to all listeners registered for it.
 *
 */
public final class PreferenceChangeNotifier {

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(PreferenceChangeNotifier.class);

    /**
     * Created eagerly during class initialization, which the JVM makes thread safe.
     */
    private static final PreferenceChangeNotifier instance = new PreferenceChangeNotifier();

    /** List of observers for each preference node.  The node path is the key. */
    private final Map<String, Observable<ObserverAdapter<PreferenceChangeListener>>> observers = new HashMap<>();

    /** Retrieves the single instance of this class. */
    public static PreferenceChangeNotifier getInstance() {
        return instance;
    }

    private PreferenceChangeNotifier() {
        log.callBegin();

        log.callEnd();
    }

    public String toString() {
        return "PreferenceChangeNotifier{}";
    }

    /**
     * Adds a <code>PreferenceChangeListener</code>.
     *
     *
     * @param path Path of the node for which change events should be delivered.
     * @param listener Instance of <code>PreferenceChangeListener</code>.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     */
    public synchronized void addPreferenceChangeListener(String path, PreferenceChangeListener listener)
    throws SplkIllegalArgumentException {
        try {
            log.callBegin("Begin. Path <%s> Listener <%s>.", path, listener);
            // A null or empty path and a null listener are rejected before any observable is
            // created.
            ExceptionUtils.isNullOrEmpty(path, "Path");
            ExceptionUtils.isNull(listener, "Listener");

            Observable<ObserverAdapter<PreferenceChangeListener>> observer = observers.get(path);
            // The first listener for a path creates its observable. Removal drops it again once it
            // is empty.
            if (null == observer) {
                observer = newObservable();
                observers.put(path, observer);
            }

            observer.addObserver(new ObserverAdapter<PreferenceChangeListener>(listener));
        } finally {
            log.callEnd();
        }
    }

    /**
     * Remove a <code>PreferenceChangeListener</code>.
     *
     * @param path Path the <code>PreferenceChangeListener</code> is listening on.
     * @param listener <code>PreferenceChangeListener</code> to remove.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     */
    public synchronized void removePreferenceChangeListener(String path, PreferenceChangeListener listener)
    throws SplkIllegalArgumentException {
        log.callBegin("Begin. Path <%s> Listener <%s>.", path, listener);
        ExceptionUtils.isNullOrEmpty(path, "Path");

        // Removing a null listener, or one on an unknown path, is a no-op rather than an error.
        if (null == listener) {
            return;
        }

        Observable<ObserverAdapter<PreferenceChangeListener>> observer = observers.get(path);
        if (null == observer) {
            return;
        }

        observer.removeObserver(new ObserverAdapter<PreferenceChangeListener>(listener));
        // An emptied observable is shut down and dropped, so the next add for this path starts a
        // fresh one and the map keeps no dead paths.
        if (observer.size() == 0) {
            observer.shutdown();
            observers.remove(path);
        }
    }

    /**
     * Used when a node is removed. It drops every listener for the path regardless of count.
     */
    public synchronized void removeAllPreferenceChangeListenerForPath(String path)
    throws SplkIllegalArgumentException {
        log.callBegin("Begin. Path <%s>.", path);
        ExceptionUtils.isNullOrEmpty(path, "Path");

        Observable<ObserverAdapter<PreferenceChangeListener>> observer = observers.get(path);
        if (null == observer) {
            return;
        }

        observer.removeAllObservers();
        observer.shutdown();
        observers.remove(path);
    }

    /**
     * Returns the number of <code>PreferenceChangeListener</code> registered on the
     * provided preference node path.
     *
     * @param path Preferences path.
     * @return number of listeners.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     */
    public synchronized int getNumberOfListeners(String path) throws SplkIllegalArgumentException {
        log.callBegin("Begin. Path <%s>.", path);
        ExceptionUtils.isNullOrEmpty(path, "Path");

        Observable<ObserverAdapter<PreferenceChangeListener>> observer = observers.get(path);
        if (null == observer) {
            // Unknown paths count as zero listeners.
            return 0;
        }

        return observer.size();
    }

    /**
     * Enqueues the <code>PreferenceChangeEvent</code> for listeners of the given path.
     *
     *
     * @param path Path of the preference node associated with the provided event.
     * @param prefChangeEvent Instance of <code>PreferenceChangeEvent</code>.
     *
     * @throws SplkIllegalArgumentException on illegal arguments.
     */
    public synchronized void enqueuePreferenceChangeEvent(String path, PreferenceChangeEvent prefChangeEvent)
    throws SplkIllegalArgumentException {
        log.callBegin("Begin. Path <%s> Event <%s>.", path, prefChangeEvent);
        ExceptionUtils.isNullOrEmpty(path, "Path");
        ExceptionUtils.isNull(prefChangeEvent, "Preference change event");

        Observable<ObserverAdapter<PreferenceChangeListener>> observer = observers.get(path);
        // Events for a path without listeners are dropped.
        if (null == observer) {
            return;
        }

        try {
             observer.notifyObservers(prefChangeEvent);
        } catch (SplkIllegalStateException e) {
            log.debug(e.toString());
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="SIC_INNER_SHOULD_BE_STATIC_ANON", justification="legacy code.")
    private Observable<ObserverAdapter<PreferenceChangeListener>> newObservable()
    throws SplkIllegalArgumentException {
        return new Observable<ObserverAdapter<PreferenceChangeListener>>(
                            "PreferenceChangeNotifier",
                            new AbstractFunctionAdapter<ObserverAdapter<PreferenceChangeListener>>() {
                                @Override
                                protected void doApplyNoCheck(ObserverAdapter<PreferenceChangeListener> func, Object... args)
                                throws SplkIllegalArgumentException {
                                    // notifyObservers passes the event as the first argument, and
                                    // each listener receives it through preferenceChange.
                                    func.observer.preferenceChange((PreferenceChangeEvent)args[0]);
                                }
                             },
                             true);
    }
}
