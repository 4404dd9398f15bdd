package com.melbevik.util.prefs;

import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.apache.log4j.NDC;

/**
 * A preferences node implementation backed by the Windows Registry.
 *
 * This class queries the Windows Registry using Java Native Interface (JNI) to
 * read and write to the Registry. Monitored Registry keys report changes through
 * callbacks from the DLL, which are processed by a JniCallbackThread. If a
 * PreferenceChangeListener is registered, an EventDispatchThread is started to
 * notify the listener(s). The object data received by the callback is an
 * instance of a class which implements the IJniCallback interface.
 * processData() is called by the JniCallbackThread with this data.
 */
public final class RegistryPreferences extends AbstractPreferences
{
    // Log4j logger to log messages to.
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(RegistryPreferences.class);

    // Registry root keys - defined in the Windows API.
    private static final int HKEY_CURRENT_USER = 0x80000001;
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;

    // Registry root key names used to build listener paths for user and system nodes.
    private static final String HKEY_CURRENT_USER_STR = "HKEY_CURRENT_USER";
    private static final String HKEY_LOCAL_MACHINE_STR = "HKEY_LOCAL_MACHINE";

    // Roots of the Windows Registry.
    public static final Preferences systemRoot = new RegistryPreferences(HKEY_LOCAL_MACHINE, "");
    public static final Preferences userRoot = new RegistryPreferences(HKEY_CURRENT_USER, "");

    // Instance of the JNI wrapper class.
    private static final RegistryPreferencesJni reg = RegistryPreferencesJni.getInstance();

    // Used for keeping track of PreferenceChangeListeners that are set on preferences nodes.
    private static final Map<String, List<PreferenceChangeListener>> preferenceChangeListeners = new HashMap<String, List<PreferenceChangeListener>>();

    // Used for keeping track of PreferenceChangeEvents that occur due to Registry Monitoring callbacks.
    private static final List<PreferenceChangeEvent> eventQueue = new ArrayList<PreferenceChangeEvent>();

    // Thread that delivers queued PreferenceChangeEvents to listeners.
    private static Thread eventDispatchThread;

    /**
     * Private constructor.
     *
     * @param parent
     *            A \c RegistryPreferences object which represents the parent of
     *            this new node.
     *
     * @param name
     *            A \c String which represents the name of this new node.
     */
    private RegistryPreferences(RegistryPreferences parent, String name)
    {
        super(parent, name);
        try
        {
            log.callBegin();

            String parentPath = parent.absolutePath();
            log.call("Name <%s> Parent <%s>.", name, parentPath);

            if (StringUtils.isNullOrEmpty(name))
            {
                log.call("Empty name.");
                return;
            }

            // Example: parent "/Software" and name "App" give Software\App; parent "/" and name
            // "App" give App.
            String path = buildRegistryPath(parentPath, name);

            // Passed to the native code, which reports through it whether the key already exists.
            Boolean alreadyExists = new Boolean(false);

            try
            {
                // A native failure is only logged, and the node object is still created.
                reg.createKey(rootNativeHandle(), path, alreadyExists);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }

            newNode = !alreadyExists.booleanValue();
            log.call("New node <%b>.", newNode);
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Private constructor for a node object of an existing Registry key. Unlike the
     * other constructors, this one does not access the Registry.
     *
     * @param name
     *            A \c String which represents the name of this new node.
     *
     * @param parent
     *            A \c RegistryPreferences object which represents the parent of
     *            this new node.
     */
    private RegistryPreferences(String name, RegistryPreferences parent)
    {
        super(parent, name);
    }

    /**
     * Private constructor. This is used only at static initialization when
     * \c systemRoot and \c userRoot are created.
     *
     * @param nativeHandle
     *            An \c int which represents a handle to the root of the tree to
     *            be accessed. This is an HKEY_* constant.
     *
     * @param name
     *            A \c String which represents the name of this new node.
     */
    private RegistryPreferences(int nativeHandle, String name)
    {
        // A root must have no parent and the empty name in AbstractPreferences; the name argument
        // here is only checked and passed to the native code.
        super(null, "");
        try
        {
            log.callBegin("Begin. Handle <%d> Name <%s>.", nativeHandle, name);

            // Both roots are built with "", so for them this always returns here without touching
            // the Registry.
            if (StringUtils.isNullOrEmpty(name))
            {
                log.call("Empty name.");
                return;
            }

            // Passed to the native code, which reports through it whether the key already exists.
            Boolean alreadyExists = new Boolean(false);
            try
            {
                reg.createKey(nativeHandle, name, alreadyExists);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }

            newNode = alreadyExists.booleanValue();
            log.call("New node <%b>.", newNode);
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns the value associated with the specified key in this preference
     * node. If the specified key does not exist, the default is used.
     *
     * @param key
     *            A \c String which represents the key whose value is to be
     *            returned.
     *
     * @param def
     *            An \c int which represents the value to be returned if
     *            no value associated with \c key exists, or if the backing
     *            store is inaccessible.
     *
     * @return
     *      An \c int.
     *
     * @throws IllegalStateException
     *             When the node has been removed.
     *
     * @throws NullPointerException
     *             When \c key isn't specified.
     */
    @Override
    public int getInt(String key, int def)
    {
        try
        {
            log.callBegin("Begin. Key <%s> Default <%d>.", key, def);

            // getInt bypasses AbstractPreferences.get, so the removed-node and null-key checks
            // that get would make are repeated here.
            if (isRemoved())
            {
                throw new IllegalStateException("This node has already been removed.");
            }

            throwIfNull(key, "Key");

            int value = def;

            try
            {
                // Uses the native int call instead of the string getSpi. Any native failure leaves
                // value at def.
                value = reg.getIntValue(rootNativeHandle(), buildRegistryPath(absolutePath()), key, def);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }

            log.call("Value <%d>.", value);
            return value;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Associates the specified value with the specified key in this preference
     * node.
     *
     * @param key
     *            A \c String which represents the key with which the value is
     *            to be associated.
     *
     * @param value
     *            An \c int which represents the value to be associated
     *            with \c key.
     *
     * @throws IllegalStateException
     *             When the node has been removed.
     *
     * @throws NullPointerException
     *             When \c key isn't specified.
     *
     * @throws IllegalArgumentException
     *             When the \c key length is greater than 80.
     */
    @Override
    public void putInt(String key, int value)
    {
        try
        {
            log.callBegin("Begin. Key <%s> Value <%d>.", key, value);

            if (isRemoved())
            {
                throw new IllegalStateException("This node has already been removed.");
            }

            throwIfNull(key, "Key");
            // MAX_KEY_LENGTH is inherited from Preferences and is 80.
            throwIfKeyLengthExceedsMax(key);

            try
            {
                // Uses the native int call instead of the string putSpi. A native failure is only
                // logged, so the caller sees no exception when the value is not written.
                reg.setIntValue(rootNativeHandle(), buildRegistryPath(absolutePath()), key, value);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns a string representation of this preferences node.
     *
     * @return
     *      A \c String.
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder("RegistryPreferences{");
        buffer.append(super.toString()).append("}");
        return buffer.toString();
    }

    /**
     * Add a PreferenceChangeListener to a preferences node.
     *
     * @param listener
     *            The \c PreferenceChangeListener to add.
     *
     * @throws NullPointerException
     *             When \c listener is null.
     */
    @Override
    public void addPreferenceChangeListener(PreferenceChangeListener listener)
    {
        try
        {
            log.callBegin("Begin. Listener <%s>.", listener);

            // The listener handling of AbstractPreferences is replaced here, so this override has
            // to do its own null check.
            if (null == listener)
            {
                log.debug("Change listener is null.");
                throw new NullPointerException("Change listener is null.");
            }

            // The node is registered and its key monitored first. Both threads below start only
            // when not already running, so later adds reuse them.
            addPreferenceChangeListenerInternal(listener);

            // Start processing PreferenceChangeListener events.
            startEventDispatchThreadIfNecessary();

            // Start processing JNI callback data.
            reg.startJniCallbackThreadIfNecessary();
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Remove the specified PreferenceChangeListener from a preferences node.
     *
     * @param listener
     *            The \c PreferenceChangeListener to remove.
     *
     * @throws IllegalArgumentException
     *             When \c listener is not registered on this node.
     *
     * @see RegistryPreferences#addPreferenceChangeListener(PreferenceChangeListener)
     */
    @Override
    public void removePreferenceChangeListener(PreferenceChangeListener listener)
    {
        try
        {
            log.callBegin("Begin. Listener <%s>.", listener);

            synchronized (preferenceChangeListeners)
            {
                // The map is final and never null. It is empty only when no node at all has a
                // listener.
                if (null == preferenceChangeListeners || preferenceChangeListeners.isEmpty())
                {
                    log.debug("Listener is null or listener list is empty.");
                    throw new IllegalArgumentException("Listener not registered.");
                }

                String path = buildListenerPath();
                // A path with no entry yields a new empty list, so an unregistered listener fails
                // the contains check below.
                List<PreferenceChangeListener> list = getPrefChgListeners(path);
                log.trace("<%d> listeners for path <%s>.", list.size(), path);

                if (!list.contains(listener))
                {
                    log.debug("Listener not registered.");
                    throw new IllegalArgumentException("Listener not registered.");
                }

                list.remove(listener);
                // Removing the last listener for this Registry key drops the map entry and stops
                // monitoring the key.
                if (list.isEmpty())
                {
                    removePreferenceChangeListenerFromMap(path);
                }
                else
                {
                    preferenceChangeListeners.put(path, list);
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Associates the specified value with the specified key in this preference node.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @param key
     *            A \c String which represents the key with which the value is
     *            to be associated.
     *
     * @param value
     *            A \c String which represents the value to be associated
     *            with \c key.
     */
    @Override
    protected void putSpi(String key, String value)
    {
        try
        {
            // AbstractPreferences.put checks key and value for null and length, and holds this
            // node's lock, before calling this. Native failures are only logged, so put does not
            // report them.
            log.callBegin("Begin. Key <%s> Value <%s>.", key, value);
            try
            {
                reg.setStrValue(rootNativeHandle(), buildRegistryPath(absolutePath()), key, value);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns the value associated with the specified key in this preference
     * node, or \c null if there is no value associated with the specified key.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @param key
     *            A \c String which represents the key whose value is to be
     *            returned.
     *
     * @return
     *      A \c String.
     */
    @Override
    protected String getSpi(String key)
    {
        try
        {
            log.callBegin("Begin. Key <%s>.", key);

            String value = null;

            try
            {
                // value stays null when the native call fails; AbstractPreferences.get then
                // returns the caller's default.
                value = reg.getStrValue(rootNativeHandle(), buildRegistryPath(absolutePath()), key);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }

            log.call("Value <%s>.", value);
            return value;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Removes the specified key from this preference node.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @param key
     *            A \c String which represents the key whose value is to be
     *            removed as a key/value pair.
     *
     * @throws NullPointerException
     *             When \c key isn't specified.
     */
    @Override
    protected void removeSpi(String key)
    {
        try
        {
            log.callBegin("Begin. Key <%s>.", key);
            throwIfNull(key, "Key");

            try
            {
                reg.deleteValue(rootNativeHandle(), buildRegistryPath(absolutePath()), key);
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Removes this preferences node from the backing store.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @throws BackingStoreException
     *             When the Registry key cannot be deleted.
     */
    @Override
    protected void removeNodeSpi() throws BackingStoreException
    {
        try
        {
            log.callBegin();

            try
            {
                // AbstractPreferences.removeNode removes the children before calling this, so keys
                // are deleted from the bottom up.
                reg.deleteKey(rootNativeHandle(), buildRegistryPath(absolutePath()));
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
                throw new BackingStoreException(e);
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns all of the keys that have an associated value in this preference node.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @return
     *      A \c String array containing all of the keys in this node.
     *
     * @throws BackingStoreException
     *             When the values of the Registry key cannot be read.
     */
    @Override
    protected String[] keysSpi() throws BackingStoreException
    {
        try
        {
            log.callBegin();

            String[] keys = null;
            try
            {
                // On failure a BackingStoreException is thrown.
                keys = reg.getKeysWithValue(rootNativeHandle(), buildRegistryPath(absolutePath()));
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
                throw new BackingStoreException(e);
            }
            return keys;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns the names of the children of this preference node.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @return
     *      A \c String array containing the names of all the children of this node.
     *
     * @throws BackingStoreException
     *             When the subkeys of the Registry key cannot be read.
     */
    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        try
        {
            log.callBegin();

            String[] names = null;
            try
            {
                // AbstractPreferences combines these subkey names with the children it already
                // caches.
                names = reg.getKeys(rootNativeHandle(), buildRegistryPath(absolutePath()));
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
                throw new BackingStoreException(e);
            }
            return names;
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Returns the named child of this preference node.
     * See AbstractPreferences for complete documentation on this method.
     *
     * @param name
     *            A \c String which represents the name of this new node.
     *
     * @return
     *      A \c RegistryPreferences.
     */
    @Override
    protected AbstractPreferences childSpi(String name)
    {
        // Building the child creates its Registry key through the constructor. AbstractPreferences
        // caches the child, so this runs once per name for each parent object.
        return new RegistryPreferences(this, name);
    }

    /**
     * See AbstractPreferences for complete documentation on this method.
     *
     * @throws BackingStoreException
     *             Never thrown here.
     */
    @Override
    protected void syncSpi() throws BackingStoreException
    {
        // Nothing needs to be synchronized.
        return;
    }

    /**
     * See AbstractPreferences for complete documentation on this method.
     *
     * @throws BackingStoreException
     *             Never thrown here.
     */
    @Override
    protected void flushSpi() throws BackingStoreException
    {
        // There's nothing that needs to be flushed.
        return;
    }

    /**
     * Queues a PreferenceChangeEvent for a node based on the path of a changed
     * Registry key, if any listeners are registered.
     *
     * @param root
     *            An \c int which represents a handle to the root of the tree to
     *            be accessed. This is an HKEY_* constant.
     *
     * @param path
     *            A \c String which represents the name of the node affected.
     *
     * @param key
     *            A \c String key whose value changed.
     *
     * @param newValue
     *            A \c String value which represents the new value for \c key.
     */
    void enqueuePreferenceChangeEvent(int root, String path, String key, String newValue)
    {
        try
        {
            log.callBegin("Begin. Handle <%d> Path <%s> Key <%s> Value <%s>.", root, path, key, newValue);

            synchronized (preferenceChangeListeners)
            {
                // The map is shared by all nodes, so an event is dropped only when no node has any
                // listener.
                if (preferenceChangeListeners.isEmpty())
                {
                    log.call("No listeners.");
                    return;
                }

                synchronized (eventQueue)
                {
                    RegistryPreferences node;

                    // Any root other than HKEY_LOCAL_MACHINE is treated as the user root.
                    if (HKEY_LOCAL_MACHINE == root)
                    {
                        // path becomes a single node name under the root. AbstractPreferences
                        // rejects a name that contains '/'. Backslashes are kept through
                        // buildListenerPath, so for example Software\App gives
                        // HKEY_LOCAL_MACHINE\Software\App, the same listener key as the node
                        // /Software/App. Building the node does not access the Registry.
                        node = new RegistryPreferences(path, (RegistryPreferences) systemRoot);
                    }
                    else
                    {
                        node = new RegistryPreferences(path, (RegistryPreferences) userRoot);
                    }

                    // notifyAll wakes the dispatch thread waiting in getEventFromQueue. Locks are
                    // taken as the listener map, then eventQueue; the dispatch thread takes only
                    // eventQueue.
                    eventQueue.add(new PreferenceChangeEvent(node, key, newValue));
                    eventQueue.notifyAll();
                }
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * This method replaces forward slashes with back slashes in order to build
     * the correct Registry path. If \c path starts with a '/', this character
     * is removed first.
     *
     * @param path
     *            A \c String which represents the location in the Registry to
     *            be built.
     */
    private static String buildRegistryPath(String path)
    {
        // The caller must pass a non-empty path, because charAt(0) throws on an empty string.
        // absolutePath() is at least "/", which becomes the empty string.
        if (path.charAt(0) == '/')
        {
            path = path.substring(1);
        }
        // The replacement literal "\\\\" is two backslash characters, which replaceAll reads as
        // one literal backslash. Example: /Software/App becomes Software\App.
        path = path.replaceAll("/", "\\\\");
        return path;
    }

    /**
     * Builds the Registry path of \c node under \c parent. A parent of "/" (the root)
     * is not prepended.
     *
     * @param parent
     *            A \c String which represents where in the Registry to build \c node.
     *
     * @param node
     *            A \c String which represents the node to be placed into \c parent.
     */
    private static String buildRegistryPath(String parent, String node)
    {
        String path;
        if (parent.equals("/"))
        {
            path = node;
        }
        else
        {
            path = parent + '/' + node;
        }

        return buildRegistryPath(path);
    }

    /**
     * Throws a NullPointerException if a value is null.
     *
     * @param value
     *            A \c String representing the object that will throw an
     *            NullPointerException if it is null.
     *
     * @param name
     *            A \c String representing the variable name used in a log
     *            message.
     *
     * @throws NullPointerException
     *             When \c value is null.
     */
    private void throwIfNull(String value, String name) throws NullPointerException
    {
        if (null == value)
        {
            NullPointerException e = new NullPointerException(name + " is null.");
            log.debug("%s is null.", name);
            throw e;
        }
    }

    /**
     * This method checks the length of a key and throws if it is greater than 80 characters.
     *
     * @param key
     *            A \c String representing the object to be written into the Windows Registry.
     *
     * @throws IllegalArgumentException
     *             When the \c key length is greater than 80.
     */
    private void throwIfKeyLengthExceedsMax(String key) throws IllegalArgumentException
    {
        // A null key passes this check; callers test for null first.
        if ((null != key) && (key.length() > MAX_KEY_LENGTH))
        {
            String message = String.format("Key length <%d> is greater than max length <%d>.", key.length(),
                    MAX_KEY_LENGTH);
            IllegalArgumentException e = new IllegalArgumentException(message);
            log.debug(message);
            throw e;
        }
    }

    /**
     * Returns the key under which listeners of this node are stored: the Registry root
     * name followed by the node's path, so that different node objects for the same
     * Registry key share their listeners.
     */
    private String buildListenerPath()
    {
        // Example: the user node /Software/App gives HKEY_CURRENT_USER\Software\App, so different
        // objects for the same key share one listener list.
        return buildRegistryPath(rootNativeHandleName() + absolutePath());
    }

    /**
     * This is the method that starts the dispatch thread for notifying PreferenceChangeListeners.
     */
    private static synchronized void startEventDispatchThreadIfNecessary()
    {
        try
        {
            log.callBegin();

            // A dead thread is replaced. It is a daemon, so it never keeps the JVM running.
            if ((null == eventDispatchThread) || !eventDispatchThread.isAlive())
            {
                log.debug("Starting event dispatch thread.");
                eventDispatchThread = new EventDispatchThread();
                eventDispatchThread.setDaemon(true);
                eventDispatchThread.start();
            }
        }
        finally
        {
            log.callEnd();
        }
    }

    /**
     * Return the Windows Registry HKEY_XXX constant associated with this node.
     *
     * @return
     *      An \c int.
     */
    private int rootNativeHandle()
    {
        // isUserNode compares this node's root with Preferences.userRoot(). It maps to
        // HKEY_CURRENT_USER only when RegistryPreferencesFactory is the configured factory.
        return isUserNode() ? HKEY_CURRENT_USER : HKEY_LOCAL_MACHINE;
    }

    /**
     * Return a \c String representing the Windows Registry root of this node,
     * used to build listener paths.
     *
     * @return
     *      A \c String.
     */
    private String rootNativeHandleName()
    {
        return isUserNode() ? HKEY_CURRENT_USER_STR : HKEY_LOCAL_MACHINE_STR;
    }

    /**
     * This returns a list of \c PreferenceChangeListener for a
     * given preferences node. If no such list exists, none have been registered
     * yet, so return an empty list.
     *
     * @return
     *      A list of \c PreferenceChangeListener.
     */
    private List<PreferenceChangeListener> getPrefChgListeners(String path)
    {
        synchronized (preferenceChangeListeners)
        {
            // A new list is not stored in the map; a caller that adds to it must put it back.
            List<PreferenceChangeListener> list = preferenceChangeListeners.get(path);
            if (null == list)
            {
                list = new ArrayList<PreferenceChangeListener>();
            }

            return list;
        }
    }

    /**
     * This takes a PreferenceChangeListener and puts it into the 'map' object,
     * and starts monitoring the Registry key of this node.
     */
    private void addPreferenceChangeListenerInternal(PreferenceChangeListener listener)
    {
        synchronized (preferenceChangeListeners)
        {
            String path = buildListenerPath();
            List<PreferenceChangeListener> list = getPrefChgListeners(path);

            if (list.contains(listener))
            {
                log.call("Change listener already in list.");
                return;
            }

            log.trace("Adding <%s> path.", path);
            list.add(listener);
            preferenceChangeListeners.put(path, list);

            try
            {
                // Monitoring starts for every listener added. A failure is only logged, so the
                // listener stays registered even if the key is not monitored.
                reg.startMonitoringKey(rootNativeHandle(), buildRegistryPath(absolutePath()));
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }
        }
    }

    /**
     * This removes a path from the 'map' object and stops monitoring the Registry key of this node.
     */
    private void removePreferenceChangeListenerFromMap(String path)
    {
        synchronized (preferenceChangeListeners)
        {
            // The only caller reaches this when no listeners are left for the path.
            preferenceChangeListeners.remove(path);

            try
            {
                reg.stopMonitoringKey(rootNativeHandle(), buildRegistryPath(absolutePath()));
            }
            catch (Exception e)
            {
                log.debug("Caught exception <%s>", e);
            }

            log.trace("<%s> path removed from listeners.", path);
        }
    }

    /**
     * This thread delivers queued preference change events to the registered listeners.
     */
    private static class EventDispatchThread extends Thread
    {
        public EventDispatchThread()
        {
            super("EventDispatchThread");
        }

        /**
         * Main thread run method. Loop forever, waiting for change events
         * off the queue and notifying listeners.
         */
        @Override
        public void run()
        {
            try
            {
                log.callBegin();
                // The loop has no exit; the thread ends only when an exception escapes.
                for (;;)
                {
                    // Wait on an event, then deliver it.
                    EventObject event = getEventFromQueue();
                    handlePreferenceChangeEvent((PreferenceChangeEvent) event);
                }
            }
            finally
            {
                log.callEnd();

                // reset the NDC, in case this thread is ever reused
                NDC.remove();
            }
        }

        /**
         * This method removes the next available PreferenceChangeEvent from \c eventQueue,
         * waiting until one is available.
         *
         * @return
         *      A \c PreferenceChangeEvent, or \c null if the wait was interrupted.
         */
        private PreferenceChangeEvent getEventFromQueue()
        {
            PreferenceChangeEvent event = null;
            synchronized (eventQueue)
            {
                try
                {
                    // The loop covers spurious wakeups; notifyAll in enqueuePreferenceChangeEvent
                    // ends the wait.
                    while (eventQueue.isEmpty())
                    {
                        eventQueue.wait();
                    }

                    // Events are delivered in the order they were queued.
                    event = eventQueue.remove(0);
                    log.trace("Got event.");
                }
                catch (InterruptedException e)
                {
                    log.debug("Event dispatch thread interrupted.");
                }
            }
            return event;
        }

        /**
         * This method notifies the listeners of the node an event is for.
         *
         * @param event
         *            A \c PreferenceChangeEvent to notify for.
         */
        private void handlePreferenceChangeEvent(PreferenceChangeEvent event)
        {
            try
            {
                log.callBegin();

                // The event's node is a fresh object made in enqueuePreferenceChangeEvent, so
                // listeners are looked up by Registry path, not by node identity.
                String path = ((RegistryPreferences) event.getNode()).buildListenerPath();
                log.trace("Checking <%s> path.", path);

                List<PreferenceChangeListener> listeners;
                synchronized (preferenceChangeListeners)
                {
                    listeners = new ArrayList<PreferenceChangeListener>(
                            ((RegistryPreferences) event.getSource()).getPrefChgListeners(path));
                }
                log.trace("Notifying <%d> listeners.", listeners.size());

                for (PreferenceChangeListener listener : listeners)
                {
                    // Listeners run one at a time on this thread, outside the queue lock. A slow
                    // listener delays later events, but it does not block new events from being
                    // queued.
                    try
                    {
                        listener.preferenceChange(event);
                    }
                    catch (RuntimeException e)
                    {
                        log.debug("Caught exception <%s>", e);
                    }
                }

                log.trace("Finish notifying listeners.");
            }
            finally
            {
                log.callEnd();
            }
        }
    }
}
