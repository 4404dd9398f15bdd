package com.melbevik.util.prefs;

import com.melbevik.config.MelbevikConfig;
import com.melbevik.config.ConfigurationChangeEvent;
import com.melbevik.config.ConfigurationFile;
import com.melbevik.config.ConfigurationSection;
import com.melbevik.config.IConfigurationListener;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.file.DirectoryFilter;
import com.melbevik.util.FileUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.log.SplkLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 * File based implementation for <code>Preferences</code>.  This implementation
 * is thread safe for in process use.  The current configuration file gets loaded upon
 * creation whose data is merged with the in memory data upon flush or sync request thereby
 * potentially overwriting values in memory with values from file.
 */
public final class FilePreferences
extends AbstractPreferences
implements IConfigurationListener {

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(FilePreferences.class);

    /**
     * Node names may not contain this character because AbstractPreferences uses it to separate
     * path segments.
     */
    private static final char SLASH = '/';

    /**
     * These prefixes keep the listener paths of the two hierarchies apart, e.g. node "/a" maps to
     * "USER_ROOT/a" or "SYSTEM_ROOT/a".
     */
    private static final String SYSTEM_ROOT_STR = "SYSTEM_ROOT";
    private static final String USER_ROOT_STR = "USER_ROOT";

    private static enum RootType {
        /** Root represents the user hierarchy. */
        User,
        /** Root represents the system hierarchy. */
        System
    }

    /**
     * These must stay above systemRoot and userRoot. Static fields initialize in textual order,
     * and the root constructors read these values through rootTypePath.
     */
    private static final String USER_ROOT_PATH = FileUtils.getUserRootPath();
    private static final String SYSTEM_ROOT_PATH = FileUtils.getSystemRootPath();

    /** The <tt>FilePreferences</tt> instance that represents the system hierarchy. */
    public static final Preferences systemRoot = new FilePreferences(RootType.System, "");
    /** The <tt>FilePreferences</tt> instance that represents the user hierarchy. */
    public static final Preferences userRoot = new FilePreferences(RootType.User, "");

    /**
     * Each node owns one directory. Its child nodes are subdirectories and its values live in
     * prefs.cfg inside it.
     */
    private final File directory ;
    private final File file ;
    private final MelbevikConfig configurationFile;
    /**
     * True once the file has been read, at creation or by a merge. After that, flushSpi saves
     * without merging first.
     */
    private boolean isLoaded ;

    /** Name of the persistent file that will contain the preferences. */
    public static final String prefFileName = "prefs.cfg";

    public String toString()
    {
        StringBuilder buffer = new StringBuilder("FilePreferences{") ;
        buffer.append(super.toString()) ;
        buffer.append(",directory=").append(directory) ;
        buffer.append(",file=").append(file).append("}") ;

        return buffer.toString() ;
    }

    // <---  Preference change listener management methods

    @Override
    public synchronized void addPreferenceChangeListener(PreferenceChangeListener listener)
    throws NullPointerException, IllegalStateException {
        try {
            log.callBegin("Begin. Listener <%s>.", listener);
            throwIfIsNull(listener, "Listener") ;
            throwIfNodeWasRemoved();

            // The node listens to its configuration file so that file changes reach the notifier
            // under this node's listener path.
            configurationFile.addConfigurationListener(this);
            PreferenceChangeNotifier.getInstance().addPreferenceChangeListener(buildListenerPath(), listener);
        }
        catch (SplkIllegalArgumentException nestedException) {
            // The Preferences contract reports a null listener as NullPointerException, so the
            // notifier's argument exception is mapped to it.
            throw new NullPointerException(nestedException.getMessage());
        }
        finally {
            log.callEnd();
        }
    }

    @Override
    public synchronized void removePreferenceChangeListener(PreferenceChangeListener listener)
    throws NullPointerException, IllegalStateException {
        try {
            log.callBegin("Begin. Listener <%s>.", listener);
            throwIfIsNull(listener, "Listener") ;
            throwIfNodeWasRemoved();

            String path = buildListenerPath();
            // The count is taken before removal, so 1 means this listener is the last one and the
            // node stops listening to its file.
            if (1 == PreferenceChangeNotifier.getInstance().getNumberOfListeners(path)) {
                configurationFile.removeConfigurationListener(this);
            }
            PreferenceChangeNotifier.getInstance().removePreferenceChangeListener(path, listener);
        }
        catch (SplkIllegalArgumentException nestedException) {
            throw new NullPointerException(nestedException.getMessage());
        }
        finally {
            log.callEnd();
        }
    }

    @Override
    public synchronized void onConfigChange(ConfigurationChangeEvent configChangeEvent) {
        try {
            log.callBegin("Begin. Event <%s>.", configChangeEvent);
            // Events carry this node as their source, so listeners see the node whose file
            // changed.
            PreferenceChangeEvent prefEvent = new PreferenceChangeEvent(this,
                                                                        configChangeEvent.getKey(),
                                                                        configChangeEvent.getValue());
            PreferenceChangeNotifier.getInstance().enqueuePreferenceChangeEvent(buildListenerPath(),
                                                                                prefEvent);
        }
        catch (SplkIllegalArgumentException nestedException) {
            throw new NullPointerException(nestedException.getMessage());
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Root name plus absolute node path, e.g. user node "/a/b" gives "USER_ROOT/a/b". Both roots
     * have path "/" and differ only by prefix.
     */
    public String buildListenerPath() {
        return rootNativeHandleName() + absolutePath();
    }

    // --->

    /**
     * Creates a <tt>FilePreferences</tt> node.
     *
     * @param parent The parent of the node.
     * @param name The name of the node.
     */
    private FilePreferences(AbstractPreferences parent, String name) throws IllegalArgumentException {
        super(parent, name);

        try {
            log.callBegin("Begin. Parent <%s> Name <%s>.", parent, name);
            throwIfIsNull(name, "Name");
            throwIfAboveMax(name.length(), Preferences.MAX_NAME_LENGTH, "Name length");
            throwIfContainsSlash(name);

            directory = new File(((FilePreferences) parent).directory, name) ;
            // newNode is the AbstractPreferences flag. It is true only when the directory did not
            // exist yet, which makes the base class treat the node as newly added.
            newNode = createDirectory(directory);

            // A canonical path failure surfaces as IllegalArgumentException from the constructor.
            file = new File(directory.getCanonicalPath(), prefFileName);
            configurationFile = new MelbevikConfig(file);
            // A missing or unreadable file is not an error. The node starts empty and the first
            // flush merges from disk.
            loadConfigFile();
        }
        catch (SplkIllegalArgumentException nestedException) {
            throw new IllegalArgumentException(nestedException);
        }
        catch (IOException nestedException) {
            IllegalArgumentException e = new IllegalArgumentException("Unable to get canonical path for directory.", nestedException);
            log.debug(e.getMessage());
            throw e;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Creates a <tt>FilePreferences</tt> node which represents one of the
     * roots of the two <tt>Preferences</tt> trees.
     *
     * @param rootType Desired tree root type.
     * @param name Name of the root type.
     */
    private FilePreferences(RootType rootType, String name)
    throws IllegalArgumentException {
        // A null parent with an empty name is how AbstractPreferences marks a root node.
        super(null, "") ;

        try {
            log.callBegin("Begin. Root type <%s> Name <%s>.", rootType, name);
            throwIfIsNull(name, "Name");
            throwIfAboveMax(name.length(), Preferences.MAX_NAME_LENGTH, "Name length");
            throwIfContainsSlash(name);

            directory = new File(rootTypePath(rootType), name) ;
            newNode = createDirectory(directory);

            file = new File(directory.getCanonicalPath(), prefFileName);
            configurationFile = new MelbevikConfig(file);
            loadConfigFile();
        }
        catch (SplkIllegalArgumentException nestedException) {
            throw new IllegalArgumentException(nestedException);
        }
        catch (IOException nestedException) {
            IllegalArgumentException e = new IllegalArgumentException("Unable to get canonical path for directory.", nestedException);
            log.debug(e.getMessage());
            throw e;
        }
        finally {
            log.callEnd();
        }
    }

    //---> AbstractPreferences Implementation
    // Nodes handling.

    /**
     * Returns all known unremoved children of this internal node.
     *
     * @return All known unremoved children of this internal node.
     */
    @Override
    protected synchronized String[] childrenNamesSpi() throws BackingStoreException {
        try {
            log.callBegin();

            // A directory deleted outside this process simply has no children.
            if (directory.isDirectory()) {
                // Child nodes are subdirectories, since each node's constructor creates its own
                // directory.
                String[] subdirs = directory.list(new DirectoryFilter()) ;
                if (log.wouldLog(SplkLevel.DUMP)) {
                    for (String dir : subdirs) {
                        log.dump("Adding child <%s>.", dir);
                    }
                }

                return subdirs ;
            }

            return new String[0] ;
        }
        catch (Exception nestedException) {
            BackingStoreException e = new BackingStoreException(nestedException);
            log.debug("Caught <%s>.", e);
            throw e;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Returns a <tt>FilePreferences</tt> instance with the specified name,
     * which is a child of this node. Whether this child node previously existed
     * or not, upon return the <tt>childSpi</tt> method guarantees that the returned
     * node has not been removed.
     *
     * @param nodeName The name of the child to return.
     * @return A child of this node with the specified name.
     */
    @Override
    protected AbstractPreferences childSpi(String nodeName) {
        try {
            log.callBegin("Begin. Name <%s>.", nodeName);
            // Constructing the child creates its directory, so looking up a child node creates it
            // on disk before any flush.
            return new FilePreferences(this, nodeName) ;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Checks if a node with the specified name exists in the current node.
     *
     * @param nodeName Name of the node to check existance of.
     * @return <code>true</code> if the node exists and <code>false</code> if the
     * node does not exist.
     */
    protected boolean existsSpi(String nodeName) {
        try {
            log.callBegin("Begin. Name <%s>.", nodeName);
            // Any entry with that name counts, whether it is a directory or a file.
            return new File(directory, nodeName).exists() ;
        }
        finally {
            log.callEnd();
        }
    }

    //---> AbstractPreferences implementation
    // Key/Value handling

    /**
     * Returns all of the keys that have an associated value in this preference node.
     *
     * @return An array of the keys in this preference node.
     */
    protected synchronized String[] keysSpi()
    throws BackingStoreException {
        try {
            log.callBegin();

            // Until the first flush writes prefs.cfg, no keys are reported, even for values
            // already put in memory.
            if (!file.isFile()) {
                return new String[0] ;
            }

            List<String> configKeys = configurationFile.getKeys("") ;

            List<String> keysWithValues = new ArrayList<String>();
            for (String key : configKeys) {
                // Keys whose value is empty are not listed.
                if (configurationFile.getValue(key, "").length() > 0) {
                    keysWithValues.add(key);
                }
            }

            String[] keys = new String[keysWithValues.size()] ;
            for (int i=0; i < keys.length; i++) {
                keys[i] = keysWithValues.get(i) ;
            }

            return keys ;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Returns key's value.
     *
     * @param key Key whose value is to be returned.
     * @return The value of the specified key.
     */
    protected synchronized String getSpi(String key) {
        try {
            log.callBegin("Begin. Key <%s>.", key);

            // A key not held in memory reads as absent, with or without a file on disk, so
            // AbstractPreferences returns the caller's default.
            if (!configurationFile.containsKey(key)) {
                log.debug("Configuration file does not contain key <%s>.", key);
                return null;
            }

            return configurationFile.getValue(key);
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Sets the value to be associated with the specified key in this
     * preference node.
     *
     * @param key Key with which the specified value is to be associate.
     * @param newValue Value to be associated with the specified key.
     */
    protected synchronized void putSpi(String key, String newValue) {
        try {
            log.callBegin("Begin. Key <%s> Value <%s>.", key, newValue);
            configurationFile.setValue(key, newValue);
        }
        catch (SplkIllegalArgumentException e) {
            log.debug("Caught exception <%s>.", e);
            return;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Removes the value associated with the specified key in this preference node,
     * if any.
     *
     * @param key Key whose value is to be removed from this preference node.
     */
    protected synchronized void removeSpi(String key) {
        try {
            log.callBegin("Begin. Key <%s>.", key);

            throwIfNull(key, "Key");
            // While prefs.cfg does not exist yet, only keys held in memory are removed.
            if (file.isFile() || configurationFile.containsKey(key)) {
                configurationFile.removeKeyValue(key);
            }
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Flushes changes to a backing store.  Does nothing if the node has been removed.
     *
     * @throws BackingStoreException When there is an error flushing the file to
     * the backing store.
     */
    @Override
    protected synchronized void flushSpi()
    throws BackingStoreException {
        try {
            log.callBegin();
            // AbstractPreferences still calls flushSpi on a removed node. Saving here would write
            // a file into the deleted node's directory.
            if (isRemoved()) {
                return;
            }

            try {
                // Merging happens only if the file was never read or written. After that, flush
                // writes the in-memory state as it is.
                if (!isLoaded) {
                    loadAndMerge();
                }
                configurationFile.saveWithRetry();
                isLoaded = true ;
            }
            catch (SplkException e) {
                throw new BackingStoreException(e) ;
            }
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Synchronizes changes from a backing store.  Does nothing if the node has been removed.
     *
     * @throws BackingStoreException When there is an error synchronizing the file
     * with the backing store.
     */
    @Override
    protected synchronized void syncSpi() throws BackingStoreException {
        try {
            log.callBegin();
            if (isRemoved()) {
                return ;
            }

            try {
                // Unlike flushSpi, sync always merges with the file on disk before saving.
                loadAndMerge();
                configurationFile.saveWithRetry();
            }
            catch (SplkException e) {
                throw new BackingStoreException(e) ;
            }
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Removes the backing store for this node, including its directory, and
     * detaches all change listeners registered for it.
     */
    @Override
    protected synchronized void removeNodeSpi()
    throws BackingStoreException {
        try {
            log.callBegin();
            // Directory removal comes first. If it fails, listeners stay attached and node removal
            // fails with BackingStoreException.
            if (directory.exists() && !FileUtils.rmdirs(directory)) {
                BackingStoreException e = new BackingStoreException(String.format("Unable to remove node %s.", directory));
                log.debug(e.getMessage());
                throw e ;
            }

            // Stop listening and release the configuration file before dropping every listener
            // registered for this node's path.
            configurationFile.removeConfigurationListener(this);
            configurationFile.shutdown();
            PreferenceChangeNotifier.getInstance().removeAllPreferenceChangeListenerForPath(buildListenerPath());
        }
        catch (SplkIllegalArgumentException e) {
        }
        finally {
            log.callEnd();
        }
    }

    private void throwIfNull(String value, String name)
    throws NullPointerException {
        if (null == value) {
            NullPointerException e = new NullPointerException(name + " is null.");
            log.debug("%s is null.", name);
            throw e ;
        }
    }

    private String rootTypePath(RootType rootType) {
        return (RootType.User == rootType) ? USER_ROOT_PATH : SYSTEM_ROOT_PATH;
    }

    private String rootNativeHandleName() {
        // isUserNode comes from AbstractPreferences and picks the listener path prefix.
        return (isUserNode() ? USER_ROOT_STR : SYSTEM_ROOT_STR);
    }

    //---> Helper methods

    private void throwIfContainsSlash(String name) throws IllegalArgumentException {
        if (-1 != name.indexOf(SLASH)) {
            IllegalArgumentException e = new IllegalArgumentException(String.format("Name <%s> contains a forward slash", name));
            log.debug(e.getMessage());
            throw e ;
        }
    }

    private void throwIfIsNull(Object obj, String objName)
    throws NullPointerException {
        if (null == obj) {
            log.debug("%s is null.", objName);
            throw new NullPointerException(String.format("%s is null.", objName));
        }
    }

    private void throwIfAboveMax(int value, int max, String valueName)
    throws IllegalArgumentException {
        if (value > max) {
            IllegalArgumentException e = new IllegalArgumentException(String.format("%s value %d is greater than maximum value %d.", valueName, value, max));
            log.debug(e.getMessage());
            throw e ;
        }
    }

    private void throwIfNodeWasRemoved()
    throws IllegalStateException {
        if (isRemoved()) {
            log.debug("Node had been removed");
            throw new IllegalStateException("Node had been removed.") ;
        }
    }

    /**
     * Returns true if a new node was created, false if one existed.
     */
    private boolean createDirectory(File directory)
    throws SplkIllegalArgumentException {
        // An existing directory means an existing node. mkdirs also creates any missing parent
        // directories.
        boolean newNode = !directory.exists() ;
        if (newNode && !directory.mkdirs()) {
            SplkIllegalArgumentException e = new SplkIllegalArgumentException(String.format("Unable to create directory <%s>.", directory));
            e.logDebug() ;
            throw e ;
        }

        log.dump("Created directory <%s>.", directory);

        return newNode ;
    }

    // File methods.

    private synchronized void loadConfigFile() {
        try {
            // Errors are only logged so that node construction does not fail on a bad file.
            // isLoaded stays false and the next flush retries.
            if (configurationFile.getPath().canRead()) {
                configurationFile.loadWithRetry();
                isLoaded = true ;
            }
        }
        catch (SplkException e) {
            log.debug("Unable to load configuration: %s.", e.getMessage());
        }
    }

    private synchronized void loadAndMerge() {
        try {
            log.call("Reloading prefs file <%s>.", configurationFile.getPath());

            if (configurationFile.getPath().canRead()) {
                // The file is read into a separate ConfigurationFile and this node's sections are
                // added to it. The combined sections are then copied back, so data on disk is
                // merged with memory before the next save.
                ConfigurationFile tmpFile = new ConfigurationFile(file) ;
                tmpFile.load();

                List<ConfigurationSection> sections = configurationFile.copySections();
                for (ConfigurationSection section : sections) {
                    tmpFile.addSection(section);
                }

                sections = tmpFile.copySections() ;
                for (ConfigurationSection section : sections) {
                    configurationFile.addSection(section);
                }

                // Set only when the file could be read. Otherwise the next flush tries again.
                isLoaded = true ;
            }
        }
        catch (SplkException e) {
            log.debug("Unable to reload configuration: %s.", e.getMessage());
        }
    }
}
