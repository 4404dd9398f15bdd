package com.melbevik.config;

import com.melbevik.config.ConfigurationChangeEvent.ChangeType;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.file.FileMonitor;
import com.melbevik.file.IFileListener;
import com.melbevik.file.SplkFileLockException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which wraps a standard 'key=value' configuration file in order
 * to be able to detect when the file changes and reload it as well as notify
 * listeners when significant events occur.
 */
public class MelbevikConfig extends ConfigurationFile implements IFileListener {

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Constants.
	//
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Maximum number of times we will try to load the configuration file before giving up.
	 */
	public static final int MAX_LOAD_TRIES = 5;

	/**
	 * How long to wait in-between attempts to load the configuration file when it fails.
	 * 
	 * Actual time will be a linear function of MAX_LOAD_TRIES and this value.
	 */
	public static final long TIME_BETWEEN_LOAD_TRIES = 100;

	/**
	 * Maximum number of times we will try to save the configuration file before giving up.
	 */
	public static final int MAX_SAVE_TRIES = 5;

	/**
	 * How long to wait in-between attempts to save the configuration file when it fails.
	 * 
	 * Actual time will be a linear function of MAX_SAVE_TRIES and this value.
	 */
	public static final long TIME_BETWEEN_SAVE_TRIES = 100;

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Member variables.
	//
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Logger.
	 */
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikConfig.class);

	/**
	 * List of configuration listeners we will notify when events occur.
	 */
	protected final Observable<IConfigurationListener> listeners;

	/**
	 * Monitors the configuration file for changes.
	 */
	protected final FileMonitor fileMonitor = new FileMonitor();

	/**
	 * Whether we are currently monitoring our configuration file or not.
	 */
	protected boolean monitor;

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Constructor.
	//
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * 
	 * @param file File we are wrapping.
	 * 
	 * @throws SplkIllegalArgumentException
	 */
	public MelbevikConfig(final File file) throws SplkIllegalArgumentException {
		// The parent constructor must run first, so the directory check below only happens after
		// ConfigurationFile has been built.
		super(file);

		// We can't be passed a directory!
		throwIfIsDirectory(file);

		// Listeners must exist before this object is registered with the monitor, because every
		// file callback ends up notifying them.
		listeners = newObservable();
		// The monitor watches the parent directory and matches the file by bare name;
		// getParentFile() returns null for a path with no directory part.
		fileMonitor.setDirectory(file.getParentFile());
		fileMonitor.addFile(new File(file.getName()));
		fileMonitor.addListener(this);
	}

	// //////////////////////////////////////////////////////////////////////////////
	//
	// Methods.
	//
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder("MelbevikConfig{");
		buffer.append(super.toString()).append("}");

		return buffer.toString();
	}

	/**
	 * Overridden to fire off a configuration changes. Adds the key/value if it
	 * doesn't exist, or modifies the existing key/value.
	 * 
	 * @param key Key to use in the file.
	 * @param value Value to use.
	 * 
	 * @throws SplkIllegalArgumentException
	 * 
	 * @see com.melbevik.config.ConfigurationFile#setValue(java.lang.String, java.lang.String)
	 */
	@Override
	public void setValue(final String key, final String value) throws SplkIllegalArgumentException {
		// Keys set without a section go to the "" section.
		this.setValue(key, value, "");
	}

	/**
	 * Overridden to fire off a configuration changes. Adds the key/value if it
	 * doesn't exist, or modifies the existing key/value.
	 * 
	 * @param key
	 * @param value
	 * @param section
	 * 
	 * @throws SplkIllegalArgumentException
	 * 
	 * @see com.melbevik.config.ConfigurationFile#setValue(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized void setValue(final String key, final String value, final String section) throws SplkIllegalArgumentException {

		// Sanity check.
		ExceptionUtils.isNullOrEmpty(key, "Key");

		// Clean up.
		final String tmpValue = StringUtils.trimRight(value);
		// Key and section are trimmed fully but the value only on the right, so leading spaces in
		// a value are kept.
		String realSection = StringUtils.trim(section);
		String realKey = StringUtils.trim(key);

		// Get the change type.
		ChangeType type = ChangeType.Added;
		// An existing key reports Changed, a new one Added; setting a key to its current value
		// writes nothing and sends no event. Example: stored "x", new value "x  " trims to "x" and
		// returns here.
		if (containsKey(realKey, realSection)) {
			type = ChangeType.Changed;

			// Check for changes.
			if (getValue(realKey, realSection).equals(tmpValue)) {
				return;
			}
		}

		// Call the parent.
		super.setValue(realKey, tmpValue, realSection);

		// Notify listeners.
		notifyListeners(new ConfigurationChangeEvent(getPath(), type, realSection, realKey, tmpValue));
	}

	/**
	 * Overridden to send change events.
	 * 
	 * @see com.melbevik.config.ConfigurationFile#addSection(com.melbevik.config.ConfigurationSection)
	 */
	@Override
	public synchronized void addSection(final ConfigurationSection section) {
		// A null section is ignored without any event.
		if (null == section) {
			return;
		}

		// If SplkIllegalArgumentException is thrown, no events are sent, even if the parent
		// already added the section.
		try {

			// Get a list of all of the keys.
			final List<String> keys = section.getKeys();

			// Loop through and get each key.
			final List<ConfigurationChangeEvent> events = new ArrayList<ConfigurationChangeEvent>();
			for (final String key : keys) {

				ChangeType type = ChangeType.Added;
				// Events are computed against the state before the parent call; after it, every
				// value would compare equal and nothing would be reported.
				if (containsKey(key, section.getName())) {

					type = ChangeType.Changed;
				}

				// Get the value for this key.
				final String value = section.getValue(key);

				// Only send change events if the value actually changed.
				if (!getValue(key, section.getName()).equals(value)) {

					events.add(new ConfigurationChangeEvent(getPath(), type, section.getName(), key, value));
				}

			}

			// Call the parent.
			super.addSection(section.newInstance());

			// Notify listeners.
			notifyListeners(events);

		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
		}
	}

	/**
	 * Overridden to send change events as needed.
	 * 
	 * @see com.melbevik.config.ConfigurationFile#removeSection(java.lang.String)
	 */
	@Override
	public synchronized boolean removeSection(final String name) {
		// Returns false for an unknown section or when the parent does not remove it.
		boolean retVal = false;

		try {
			// Clean up.
			final String tmpName = StringUtils.trim(name);

			// The section is copied before removal so the removed keys and values can still be
			// reported afterwards.
			if (containsSection(tmpName)) {

				// Get a copy of the section we are removing.
				final ConfigurationSection section = this.getSectionCopy(tmpName);

				// Call the parent.
				retVal = super.removeSection(tmpName);

				// One Removed event per key, sent only if the parent actually removed the section.
				if (retVal) {

					// Get a list of the keys being removed.
					final List<String> keys = section.getKeys();

					// Loop through and each key being removed.
					for (final String key : keys) {
						// Notify listeners.
						notifyListeners(new ConfigurationChangeEvent(getPath(), ChangeType.Removed, tmpName, key, section.getValue(key)));
					}
				}
			}

		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Overridden to fire off change events as needed.
	 * 
	 * @param key Key to remove.
	 * 
	 * @see com.melbevik.config.AbstractConfiguration#removeKeyValue(java.lang.String)
	 */
	@Override
	public boolean removeKeyValue(final String key) {
		// Keys removed without a section are looked up in the "" section.
		return removeKeyValue(key, "");
	}

	/**
	 * Overridden to fire off change events as needed.
	 * 
	 * @param key Key to remove.
	 * @param section Section to move the key from.
	 * 
	 * @see com.melbevik.config.ConfigurationFile#removeKeyValue(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public synchronized boolean removeKeyValue(final String key, final String section) {
		boolean retVal = false;

		try {
			// Clean up.
			final String tmpKey = StringUtils.trim(key);
			final String tmpSection = StringUtils.trim(section);

			// We need to change the file.
			String value = "";

			// The value is captured before removal because the Removed event carries the old
			// value.
			retVal = containsKey(tmpKey, tmpSection);
			if (retVal) {

				value = getValue(tmpKey, tmpSection);

				// Call the parent.
				retVal = super.removeKeyValue(tmpKey, tmpSection);

				if (retVal) {

					// Notify listeners.
					notifyListeners(new ConfigurationChangeEvent(getPath(), ChangeType.Removed, tmpSection, tmpKey, value));

				}
			}

		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Loads the file and ensures that it will be attempted a set number of times
	 * before giving up.
	 * 
	 * @throws SplkIOException If we are unable to load the configuration file.
	 * @throws SplkIllegalArgumentException
	 */
	public synchronized void loadWithRetry() throws SplkIOException, SplkIllegalArgumentException {
		// Waits 0, 100, 200, 300, 400 ms before attempts 1 to 5, at most 1000 ms in all, while
		// holding this object's lock. Only SplkFileLockException is retried; any other exception
		// ends the loop at once.
		for (int i = 0; i < MAX_LOAD_TRIES; i++) {
			// Wait at one point.
			sleepForPeriod(i * TIME_BETWEEN_LOAD_TRIES);

			try {
				// Attempt to load.
				super.load();

				// It loaded, we are done.
				break;

			} catch (final SplkFileLockException e) {
				// Failed to load, rethrow if we have tried too many times. Otherwise report the problem.
				log.debug("Unable to load configuration: %s.", e.getMessage());

				// The last failure is rethrown; earlier ones are only logged.
				if (MAX_LOAD_TRIES - 1 == i) {
					throw e;
				}
			}
		}
	}

	/**
	 * Saves to a file and ensures that it will be attempted a set number of
	 * times before giving up.
	 * 
	 * @throws SplkIOException If we are unable to save the configuration file.
	 * @throws SplkIllegalArgumentException
	 */
	public synchronized void saveWithRetry() throws SplkIOException, SplkIllegalArgumentException {
		// Same schedule as loadWithRetry: at most 1000 ms of waiting across 5 attempts, with the
		// lock held, and only SplkFileLockException is retried.
		for (int i = 0; i < MAX_SAVE_TRIES; i++) {
			// Wait at one point.
			sleepForPeriod(i * TIME_BETWEEN_SAVE_TRIES);

			try {
				// Attempt to save.
				super.save();

				// It saved, we are done.
				break;

			} catch (final SplkFileLockException e) {
				// Failed to save, rethrow if we have tried too many times. Otherwise report the problem.
				log.debug("Unable to save configuration: %s.", e.getMessage());

				if (MAX_SAVE_TRIES - 1 == i) {
					throw e;
				}
			}
		}
	}

	/**
	 * Adds a configuration listener to be notified when events happen.
	 * 
	 * @param listener Listener to add.
	 */
	public synchronized void addConfigurationListener(final IConfigurationListener listener) {
		try {
			// Monitoring starts with the first listener, so an unobserved config does not watch
			// its file.
			listeners.addObserver(listener);

			// Start monitoring if we aren't already.
			startMonitoring();

		} catch (final SplkIllegalArgumentException e) {
			log.debug("Caught <%s> which should not happen.", e);
		}
	}

	/**
	 * Removes a configuration listener.
	 * 
	 * @param listener Listener to remove.
	 */
	public synchronized void removeConfigurationListener(final IConfigurationListener listener) {
		try {
			listeners.removeObserver(listener);

			// If this was the last one, then stop monitoring.
			if (listeners.size() == 0) {
				// Monitoring stops when the last listener is removed and restarts when one is
				// added again.
				fileMonitor.stopMonitoring();
			}
		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
		}
	}

	/**
	 * @see com.melbevik.file.IFileListener#onFileDeleted(java.io.File)
	 */
	@Override
	public void onFileDeleted(final File file) {
		// A deletion skips reloading, so the diff is made against newConfig exactly as
		// constructed.
		checkFileForChanges(true);
	}

	/**
	 * @see com.melbevik.file.IFileListener#onFileCreated(java.io.File)
	 */
	@Override
	public void onFileCreated(final File file) {
		checkFileForChanges(false);
	}

	/**
	 * @see com.melbevik.file.IFileListener#onFileAttributeChange(java.io.File)
	 */
	@Override
	public void onFileAttributeChange(final File file) {
		checkFileForChanges(false);
	}

	/**
	 * @see com.melbevik.file.IFileListener#onFileContentChange(java.io.File)
	 */
	@Override
	public void onFileContentChange(final File file) {
		checkFileForChanges(false);
	}

	/**
	 * Starts monitoring our configuration file if we have any listeners configured.
	 */
	public synchronized void startMonitoring() {
		// Does nothing while there are no listeners, even if called directly.
		if (listeners.size() > 0) {

			// Start monitoring.
			fileMonitor.startMonitoring();
		}
	}

	/**
	 * @return Whether monitoring is enabled.
	 */
	public boolean isMonitoring() {
		return fileMonitor.isMonitoring();
	}

	/**
	 * @return Whether shutdown has been invoked.
	 */
	public boolean isShutdown() {
		return fileMonitor.isShutdown();
	}

	/**
	 * Shuts down the file monitor and the listener notifications.
	 */
	public void shutdown() {
		// Stops file callbacks before shutting down notifications.
		fileMonitor.shutdown();
		listeners.shutdown();
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Runs when the object is garbage collected, so an instance that is not shut down
		// explicitly still stops its monitor then.
		shutdown();
		super.finalize();
	}

	/**
	 * Returns a list of change events that account for the differences between
	 * this configuration and the specified one.
	 *
	 * @param newConfig The configuration that should result from applying these
	 *            changes.
	 * @return List of change events necessary to transform our current
	 *         configuration into the specified configuration.
	 */
	protected synchronized List<ConfigurationChangeEvent> getChangeEvents(final Configuration newConfig) {
		// Removals and changes come first, in current section order, then additions. Example: old
		// {a=1,b=2}, new {a=3,c=4} gives Changed a=3, Removed b=2, Added c=4.
		final List<ConfigurationChangeEvent> events = new ArrayList<ConfigurationChangeEvent>();

		try {
			// Check for changes.
			for (ConfigurationSection section : sections) {

				// Get the section name.
				final String sectionName = section.getName();

				// Get the keys for this section.
				final List<String> keys = section.getKeys();

				// Loop through the keys and check for removals and changes.
				for (final String key : keys) {

					// Check for removals.
					if (!newConfig.containsKey(key, sectionName)) {

						// Notify listeners.
						events.add(new ConfigurationChangeEvent(getPath(), ChangeType.Removed, sectionName, key, section.getValue(key)));

					} else {

						// Check for changes.
						final String newValue = newConfig.getValue(key, sectionName);
						// Changed events carry the new value; Removed events carry the old one.
						if (!newValue.equals(getValue(key, sectionName))) {
							// Notify listeners of the change.
							events.add(new ConfigurationChangeEvent(getPath(), ChangeType.Changed, sectionName, key, newValue));
						}
					}

				}
			}

			// Check for additions.
			final List<String> sectionNames = newConfig.getSectionNames();
			for (final String sectionName : sectionNames) {

				// Get the keys for this section.
				final List<String> keys = newConfig.getKeys(sectionName);

				// Loop through the keys.
				for (final String key : keys) {

					// Check for additions.
					if (!containsKey(key, sectionName)) {

						// Notify listeners.
						events.add(new ConfigurationChangeEvent(getPath(), ChangeType.Added, sectionName, key, newConfig.getValue(key,
								sectionName)));
					}
				}

			}

		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
		}

		return events;
	}

	/**
	 * Checks our configuration file for changes and notifies configuration listeners if there are any.
	 */
	protected void checkFileForChanges(final boolean deleted) {

		try {
			// Make a new ConfigurationFile to reload it.
			final ConfigurationFile newConfig = new ConfigurationFile(getPath(), this.getSerializer());

			// Loading happens outside the lock because its retries can sleep up to about 1000 ms;
			// only the diff and the swap take the lock.
			if (deleted || reloadConfig(newConfig)) {

				List<ConfigurationChangeEvent> events = null;
				// Diff and swap happen under one lock so no setValue or remove call can land
				// between computing the events and replacing the sections.
				synchronized (this) {

					// Find the changes.
					events = getChangeEvents(newConfig);

					// Now we are ready to update ourselves.
					sections = newConfig.copySections();
				}

				// Lock has been released, notify listeners.
				notifyListeners(events);
			}

		} catch (final SplkIllegalArgumentException e) {
			// Should never happen.
		}
	}

	/**
	 * Notifies listeners.
	 * 
	 * @param e Event to send to listeners.
	 */
	protected void notifyListeners(final ConfigurationChangeEvent e) {
		// Delivery failures are logged at debug level and dropped, so the remaining events in a
		// list are still sent.
		try {
			listeners.notifyObservers(e);

		} catch (final SplkIllegalArgumentException ex) {
			// Should never happen.
			log.debug("Caught <%s> which should not happen.", ex);
		} catch (final SplkIllegalStateException ex) {
			// Should never happen.
			log.debug("Caught <%s> which should not happen.", ex);
		}
	}

	/**
	 * Loops through the supplied change events and notifies listeners.
	 * 
	 * @param events Change events to send.
	 */
	protected void notifyListeners(final List<ConfigurationChangeEvent> events) {
		for (final ConfigurationChangeEvent event : events) {
			// Notify listeners.
			notifyListeners(event);
		}
	}

	/**
	 * Returns a new observable instance which will be used to deliver
	 * notifications to configuration listeners.
	 * 
	 * @return Observable to use for notifications.
	 * @throws SplkIllegalArgumentException
	 */
	@SuppressWarnings("synthetic-access")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON", justification = "legacy code.")
	private Observable<IConfigurationListener> newObservable() throws SplkIllegalArgumentException {

		// Create a functor adapter which will deliver notifications to the
		// listeners.
		final AbstractFunctionAdapter<IConfigurationListener> adapter = new AbstractFunctionAdapter<IConfigurationListener>() {
			/**
			 * @see com.melbevik.pattern.functor.AbstractFunctionAdapter#doApplyNoCheck(com.melbevik.pattern.functor.IHasFunction,
			 *      java.lang.Object[])
			 */
			@Override
			protected void doApplyNoCheck(final IConfigurationListener func, final Object... args) throws SplkIllegalArgumentException {

				// Sanity check.
				ExceptionUtils.isNull(args, "Arguments");
				// Each notification must carry exactly one non-null argument, which is cast to
				// ConfigurationChangeEvent.
				throwIfNotExpectedNumberOfArgs(args.length, 1);
				throwIfHasNullArgs(args);

				// Notify listener.
				func.onConfigChange((ConfigurationChangeEvent) args[0]);
			}
		};

		return new Observable<IConfigurationListener>("MelbevikConfig", adapter, true);
	}

	/**
	 * Reloads the configuration and handles retrying as necessary.
	 * 
	 * @param config Configuration to load.
	 * @return Whether we were able to reload the configuration or not.
	 */
	private boolean reloadConfig(final ConfigurationFile config) {
		// Unlike loadWithRetry, any SplkException is retried, the lock is not held, and the first
		// attempt starts after a zero sleep.
		try {
			for (int i = 0; i < MAX_LOAD_TRIES; i++) {

				// Wait a bit.
				Thread.sleep(i * TIME_BETWEEN_LOAD_TRIES);

				try {
					// Tell the new file to load.
					config.load();

					// We loaded.
					return true;

				} catch (final SplkException e) {
					// Failed, report the problem.
					log.debug("Unable to load configuration: %s.", e.getMessage());
				}
			}
			// Failed to load.
			log.debug("Unable to load configuration after %d attempts, giving up.", MAX_LOAD_TRIES);
			return false;
		} catch (final InterruptedException e) {
			// An interrupt abandons the reload at once and reports failure; the interrupt is
			// consumed here.
			return false;
		}
	}

	/**
	 * A MelbevikConfig cannot be a directory.
	 * 
	 * @param file File to check.
	 * 
	 * @throws SplkIllegalArgumentException
	 */
	private void throwIfIsDirectory(final File file) throws SplkIllegalArgumentException {
		// Only an existing directory is rejected; a path that does not exist yet is accepted.
		if (file.exists() && file.isDirectory()) {
			final SplkIllegalArgumentException e = new SplkIllegalArgumentException(file + " is a directory.");
			e.logDebug();
			throw e;
		}
	}

	/**
	 * Waits for the specified number of milliseconds.
	 * 
	 * @param msec Number of milliseconds to wait for.
	 */
	private void sleepForPeriod(final long msec) {
		try {
			// An interrupt only cuts the wait short; the retry loop carries on, and the interrupt
			// is consumed.
			Thread.sleep(msec);
		} catch (final InterruptedException e) {
			// Do nothing.
		}
	}
}
