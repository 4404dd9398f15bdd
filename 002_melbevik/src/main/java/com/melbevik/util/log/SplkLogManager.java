package com.melbevik.util.log;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.Observable;
import com.melbevik.pattern.functor.AbstractFunctionAdapter;
import com.melbevik.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Logging main helper functions. These functions return an instance of the Logger (define) and
 * define how to get logging properties from the production environment. See <tt>getLogger</tt>.
 * There is no need to initialize this class (it initializes itself). However, if you wish to
 * reconfigure the default logging setup, it can be done by doing: <code>
 * <pre>
 *  SplkLogManager.configureAll(theNewConfigurationFile);
 *  ...
 *  SplkLogManager.configureAll(originalDefaultConfigurationFile);
 * </pre></code>
 *
 * @see Logger
 */
@SuppressWarnings({"PMD.AvoidDeeplyNestedIfStmts", "PMD.ExcessiveParameterList"})
class SplkLogManager {
    // A private Hierarchy: loggers handed out here are separate from those in log4j's LogManager.
    private static final Logger rootLogger     = new RootLogger(Level.INFO);
    private static final LoggerRepository loggerRepository   = new Hierarchy(rootLogger);
    // Stays null until console or file configuration runs. Until then errMsg, warnMsg and debugMsg
    // print to stderr.
    private static Logger log                  = null;
    private static boolean initAttempted_      = false;
    // Check interval in milliseconds. Zero or less means no file watcher.
    private static long watchCheck_ = 0;
    // Error interval in seconds, passed to the watcher.
    private static int watchError_ = 600;
    private static FileWatcher watcher_        = null;
    private static Thread watcherThread_       = null;

    // Replaced by the splk4j.errorcode.suffix value on each configuration that has that key.
    static String ecSuffix_                    = " ";

    // keys in the "properties" object.
    private static final String LOG4J_CONFIG
            = "log4j.configuration";
    private static final String SPLK4J_CONFIG
            = "splk4j.configuration";
    private static final String SPLK4J_CONSOLE_STD
            = "splk4j.console";
    private static final String SPLK4J_CONSOLE_PATTERN
            = "splk4j.console.pattern";
    private static final String SPLK4J_CONSOLE_THRESHOLD
            = "splk4j.console.threshold";
    private static final String WATCH_CHK_PREFIX
            = "splk4j.watch.check.";
    private static final String WATCH_ERR_PREFIX
            = "splk4j.watch.error.sec";
    private static final String APPENDER_PREFIX
            = "splk4j.appender.";
    private static final String ACCEPT_SUFFIX
            = ".accept";
    private static final String EC_SUFFIX
            = "splk4j.errorcode.suffix";
    private static Level thresh = Level.INFO;

    // Built on first use, not while this class initializes: Observable's own logger initializes
    // this class, so a program whose first library call is new Observable would otherwise build
    // this one before Observable's logger is set.
    private static class Listeners {
        static final Observable<ILogConfigurationFileChangedListener> listeners =
                newObservable("SplkLogManager");
    }

    // Reloads the same file with isNewFile false, so appenders log the changed settings rather
    // than a full header. Listeners are told only after the reload succeeded.
    private static class WatcherCallback implements FileWatcherActionInterface {

        @Override
        public void watchedFileChanged(final FileWatcher watcher) {
            try {
                configureAll(watcher.getFilename(),false); // reconfig everything
                Listeners.listeners.notifyObservers(watcher.getFilename());
            } catch (IOException ex) {
                watchedFileError(ex.toString());
            } catch (SplkIllegalArgumentException e) {
                errMsg(e.toString());
            } catch (SplkIllegalStateException e) {
                errMsg(e.toString());
            }
        }

        @Override
        public void watchedFileError(final String message) {
            errMsg(message);
        }
    }

    private static Observable<ILogConfigurationFileChangedListener> newObservable(final String name) {
        try {
            return new Observable<ILogConfigurationFileChangedListener>(name,
                    new AbstractFunctionAdapter<ILogConfigurationFileChangedListener>() {
                        @Override
                        protected void doApplyNoCheck(final ILogConfigurationFileChangedListener func,
                                final Object... args) throws SplkIllegalArgumentException {
                            // Expects exactly one non-null argument, the changed file name, which
                            // is cast to String.
                            ExceptionUtils.isNull(args, "Arguments");
                            throwIfNotExpectedNumberOfArgs(args.length, 1);
                            throwIfHasNullArgs(args);
                            func.logConfigChanged((String) args[0]);
                        }
                    }, true);
        } catch (SplkIllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Disable the default log4j initialization so that we have control over when we init
     * SplkLogManager.
     */
    static {
        // A SecurityManager may deny this. In that case only a message is printed and class
        // loading continues.
        try {
            System.setProperty("log4j.defaultInitOverride", "true");
        } catch (SecurityException e) {
            System.err.println("Access denied. " + e);
        }
    }

    public static Logger getRootLogger() {
        return rootLogger;
    }

    /**
     * Get the repository for getting the logger at the specified hierarchy level. If that level
     * does not exist, the root will be used.
     *
     * @param klass
     *            the class to get the logger for
     * @return the new logger
     * @see Hierarchy
     */
    public static Logger getLogger(final Class klass) {
        if (null == klass) {
            return rootLogger;
        }
        return loggerRepository.getLogger(klass.getName());
    }

    /**
     * Get the repository for getting the logger at the specified hierarchy level. If that level
     * does not exist, the root will be used.
     *
     * @param name
     *            the name of the logger
     * @return the new logger
     * @see Hierarchy
     */
    public static Logger getLogger(final String name) {
        if (StringUtils.isNullOrEmpty(name)) {
            return rootLogger;
        } else {
            return loggerRepository.getLogger(name);
        }
    }

    /**
     * Make sure this class is initialized.
     */
    static void init() {
        // Unsynchronized fast check. attemptInit checks again under the lock.
        if (!initAttempted_) {
            attemptInit();
        }
    }

    /**
     * Generate a stack trace for the specified throwable as a string.
     *
     * @param th
     *            Throwable to be converted to a string
     * @return
     *      the stack trace as a string, or "Null" for a null throwable
     */
    static String getStackTrace(final Throwable th) {
        if (null == th) {
            return "Null";
        }
        final OutputStream buf = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(buf);
        th.printStackTrace(ps);
        // Closing the stream before reading flushes any buffered output into buf.
        ps.close();
        return buf.toString();
    }

    /**
     * Observable notified when the watched configuration file changes.
     * @return The observable.
     */
    static Observable<ILogConfigurationFileChangedListener> getObservable() {
        return Listeners.listeners;
    }

    /**
     * Print an error message. If log is not initialized, print to stderr otherwise
     * use the log.
     *
     * @param msg
     *            message
     */
    private static void errMsg(final String msg) {
        if (null == log) {
            System.err.format( "ERROR-splk4j: %s\n", msg);
        } else {
            log.error(msg);
        }
    }

    /**
     * Print a warning message. If log is not initialized, print to stderr otherwise
     * use the log.
     *
     * @param msg
     *            message
     */
    private static void warnMsg(final String msg) {
        if (null == log) {
            System.err.format("WARN-splk4j: %s\n", msg);
        } else {
            log.warn(msg);
        }
    }

    /**
     * Print a debug message. If log is not initialized, print to stderr otherwise
     * use the log.
     *
     * @param msg message
     */
    private static void debugMsg(final String msg) {
        if (null == log) {
            System.err.format( "DEBUG-splk4j: %s\n", msg);
        } else {
            log.debug(msg);
        }
    }

    /**
     * Initialize logging once: from the console system properties if any is set, otherwise from
     * the configuration file named by splk4j.configuration, falling back to a simple console
     * appender on stderr.
     */
    private static synchronized void attemptInit() {
        try {
            if (initAttempted_) {
                return;
            }
            // Set before any work so a failed initialization is not retried.
            initAttempted_ = true;

            // Console system properties take priority over any configuration file.
            if (consoleConfig(false)) {
                return; // simple configuration
            }

            // use external configuration file otherwise
            String configFilename = System.getProperty(SPLK4J_CONFIG);
            if (!Util.isNullOrEmptyAfterTrim(configFilename)) {
                try {
                    configureAll(configFilename);
                    return;
                } catch (IOException ex) {
                    // A bad file falls through to the console setup below.
                    errMsg("cannot load logging configuration file: " + ex);
                }
            }

            // here:  no configuration file. notify warnings if settings detected
            boolean whined = false;
            if (null != System.getProperty(LOG4J_CONFIG)) {
                warnMsg("use 'splk4j.configuration=xxx' instead of 'log4j.configuration=xxx'");
                whined = true;
            }
            // Exactly one of the two hints is printed.
            if (!whined) {
                warnMsg("use 'splk4j.configuration=xxx' to configure logging");
            }

            // allow override of defaults
            warnMsg("using simple ConsoleAppender to stderr for logging");
            consoleConfig(true);
        } catch (SecurityException e) {
            System.err.println("Access denied. " + e);
        }
    }

    /**
     * Try to configure the root logger as a simple console appender.
     *
     * @return true if root logger configured this way; false if not
     */
    private static boolean consoleConfig(boolean force) {
        final String std = System.getProperty(SPLK4J_CONSOLE_STD);
        String pattern = System.getProperty(SPLK4J_CONSOLE_PATTERN);
        String threshold = System.getProperty(SPLK4J_CONSOLE_THRESHOLD);
        // Setting any one of the three properties, even to an empty value, selects console
        // configuration.
        force |= null != std || null != pattern || null != threshold;
        if (!force) {
            return false;
        }
        if (Util.isNullOrEmptyAfterTrim(pattern)) {
            pattern = "%p %m%n";
        }
        if (Util.isNullOrEmptyAfterTrim(threshold)) {
            threshold = "INFO";
        }
        String stdstr = "System.err";
        if (Util.isNullOrEmptyAfterTrim(std)) {
            stdstr = "System.err";
        } else if (std.equalsIgnoreCase("stdout")) {
            stdstr = "System.out";
        } else if (std.equalsIgnoreCase("stderr")) {
            stdstr = "System.err";
        } else {
            // Any other value is reported and System.err is used.
            warnMsg("unsupported value '" + std + "' for "
                    + SPLK4J_CONSOLE_STD + " setting; use either 'stdout' or 'stderr'");
        }

        PatternLayout layout = new PatternLayout(pattern);
        ConsoleAppender appender = new ConsoleAppender(layout, stdstr);
        appender.setThreshold(SplkLevel.toLevel(threshold, Level.INFO));
        // Adds to whatever the root logger already has. attemptInit reaches this at most once.
        rootLogger.addAppender(appender);
        log = getLogger(SplkLogManager.class);
        return true;
    }

    /**
     * Writes header information to each SplkRollingFileAppender appender.
     */
    static void logHeader() {
        // Only SplkRollingFileAppender instances on the root logger receive the header. Appenders
        // on other loggers are skipped.
        final Logger logger = SplkLogManager.getRootLogger();

        @SuppressWarnings(value = "rawtypes")
        final Enumeration appenders = logger.getAllAppenders();

        while (appenders.hasMoreElements()) {
            final Object appender = appenders.nextElement();

            if (appender instanceof SplkRollingFileAppender) {
                ((SplkRollingFileAppender) appender).logHeader();
            }
        }
    }

    /**
     * Log the SplkLogHeader.getInstance().getLogConfigurationSettings(true) data to each
     * SplkRollingFileAppender appender.
     */
    static void logConfigurationSettings() {
        final Logger logger = SplkLogManager.getRootLogger();

        @SuppressWarnings(value = "rawtypes")
        final Enumeration appenders = logger.getAllAppenders();

        while (appenders.hasMoreElements()) {
            final Object appender = appenders.nextElement();

            if (appender instanceof SplkRollingFileAppender) {
                ((SplkRollingFileAppender) appender).logConfigurationSettings();
            }
        }
    }

    /**
     * Configure all of splk4j and log4j.
     *
     * @param configFilename
     *            configuration file
     * @return true
     */
    static boolean configureAll(String configFilename) throws IOException {
        // Treats the file as new, so a full header is written.
        return configureAll(configFilename, true);
    }

    /**
     * Configure all of splk4j and log4j.
     *
     * @param configFilename
     *            configuration file
     * @param isNewFile True for a new file and false for an existing file.
     *
     * @return true
     */
    @SuppressWarnings({"PMD.AvoidSynchronizedAtMethodLevel", "PMD.AvoidThrowingRawExceptionTypes"})
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                    value = "DE_MIGHT_IGNORE",
            justification = "legacy code. Next statement sets variable.")
    static synchronized boolean configureAll(String configFilename, boolean isNewFile) throws IOException {
        // Recorded first so that the header lines written below describe this file.
        SplkLogHeader.getInstance().setConfigurationFile(configFilename);

        // a name without a path separator is loaded from the classpath
        boolean useCp = configFilename.indexOf(File.separatorChar) < 0;
        Properties configProps = null;
        try {
            // A load failure is not fatal. An empty Properties is used below, so an XML file can
            // still be applied by the DOMConfigurator.
            configProps = Util.loadProperties(configFilename,useCp);
        } catch (IOException ignore) {
            // probably doing XML configuration, but keep going and find out
        }
        if (null == configProps) {
            configProps = new Properties();
        }
        boolean isXml = Util.isXmlFile(configFilename);

        // Removes all previous appenders and levels from this repository before the new file is
        // applied.
        loggerRepository.resetConfiguration(); // blast everything previous
        if (!isXml) {
            final PropertyConfigurator propConfigurator = new PropertyConfigurator();
            propConfigurator.doConfigure(configProps, loggerRepository);
        } else {
            final DOMConfigurator domConfigurator = new DOMConfigurator();
            domConfigurator.doConfigure(configFilename, loggerRepository);
            // For XML the loaded properties are replaced by the appenders' conversion patterns.
            // Those keys all start with "log4j.appender.", so the watch, accept and suffix checks
            // in configureSplk4j never match and those settings keep their previous values.
            configProps = loadProperties();
        }
        if (null == log) {
            log = getLogger(SplkLogManager.class);
        }

        // New files get the full header and reloads only the settings section. Both are written
        // before accept filters are applied.
        if (isNewFile) {
            logHeader();
        } else {
            logConfigurationSettings();
        }

        // This must run after the configurator, because accept settings look up appenders that
        // exist only once the new configuration has been applied.
        configureSplk4j(configProps);

        // a watcher for a different file is stopped; a new one may be started below
        if (null != watcher_ && !configFilename.equals(watcher_.getFilename())) {
            watcher_.terminate();
            watcherThread_.interrupt();
            watcher_ = null;
            watcherThread_ = null;
        }

        // start a watcher if we want to (and not already have one running)
        if (watchCheck_ > 0 && null == watcher_) {
            debugMsg("Starting watcher for <" + configFilename + "> checking every "
                     + watchCheck_ + " ms");
            watcher_ = new FileWatcher(configFilename, useCp, watchCheck_,
                                        new WatcherCallback(), false);
            watcher_.setErrorInterval(watchError_);
            watcherThread_ = new Thread(watcher_, "FileWatcher-" + configFilename);
            // Marked as a daemon so the watcher does not keep the JVM alive.
            watcherThread_.setDaemon(true);
            watcherThread_.start();
        } else if (null != watcher_) {
            if (watchCheck_ <= 0) {
                debugMsg("Killing watcher for <" + configFilename + ">");

                // terminate before interrupting... use thread.interrupt to simple exit
                watcher_.terminate();
                watcherThread_.interrupt();
                watcher_ = null;
                watcherThread_ = null;
            } else {
                // modify timings for watcher
                if (watcher_.setCheckInterval(watchCheck_)
                        | watcher_.setErrorInterval(watchError_)) {
                    debugMsg("Reconfiguring watcher for <" + configFilename + "> to: "
                    + watchCheck_ + "ms," + watchError_ + "sec");
                }
            }
        }

        return true;
    }

    /**
     * Build log4j properties (the layout conversion patterns) from the root logger's current
     * appenders.
     *
     * @return Properties
     */
    private static Properties loadProperties() {
        final Properties property = new Properties();
        final Logger logger = getRootLogger();
        @SuppressWarnings(value = { "rawtypes" })
        final Enumeration appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            final Object appender = appenders.nextElement();
            if (appender instanceof Appender) {
                final Layout layout = ((Appender) appender).getLayout();
                // Only pattern layouts contribute, under the key
                // "log4j.appender.<name>.layout.ConversionPattern".
                if (layout instanceof PatternLayout) {
                    final String key = "log4j.appender."
                        + ((Appender) appender).getName() + ".layout.ConversionPattern";
                    property.setProperty(key, ((PatternLayout) layout).getConversionPattern());
                }
            }
        }
       return property;
    }

    /**
     * Apply the splk4j-specific settings (watch intervals, MDC flags, accept levels and the
     * error code suffix) from the loaded configuration.
     *
     * @param props
     *            Properties object loaded from a properties or xml file
     */
    private static void configureSplk4j(final Properties props) {
        final Collection<Object> keyset = props.keySet();
        for (Object objKey : keyset) {
            final String key = (String) objKey;
            final String val = (String) props.get(key);
            // The first matching handler wins. Unknown keys starting with "splk4j." are warned
            // about. All other keys, such as log4j ones, are left to log4j.
            if (Util.isNullOrEmptyAfterTrim(key)) {
                continue; // sanity
            } else if (checkForWatchSettings(key, val)) {
                // nop-- handled the watch settings
            } else if (MdcHelper.setMdcFlags(key, val)) {
                // nop-- handled mdc flag
            } else if (checkForMaxLevel(key, val)) {
                // nop-- handled accept level
            } else if (EC_SUFFIX.equals(key)) {
                ecSuffix_ = val;
            } else if (key.startsWith("splk4j.")) {
                warnMsg("unsupported property key <" + key + ">");
            }
        }
    }

    /**
     * Attempt to parse this key and value as a special logging routine. The log record would be
     * accepted if it is <= the specified value. There needs to be a "splk4j.appender." prefix and
     * a ".accept" suffix:<tt><pre>
     *      splk4j.appender.App.accept = FINE
     * </pre></tt> means this must get accepted by App too.
     *
     * @param key property key
     * @param value property value
     * @return true if this was attempt triggered; false if not
     */
    @SuppressWarnings({"PMD.AvoidReassigningLoopVariables",
            "PMD.OnlyOneReturn",
            "PMD.AvoidInstantiatingObjectsInLoops"})
    private static synchronized boolean checkForMaxLevel(final String key, final String value) {
        if (!key.startsWith(APPENDER_PREFIX) || !key.endsWith(ACCEPT_SUFFIX)) {
            return false;
        }

        String levelWord = value;
        int pound = levelWord.indexOf('#');
        // Drops an inline comment after the first '#', so "FINE # note" becomes "FINE ". A '#' at
        // index 0 is left in place.
        if (pound > 0) {
            levelWord = levelWord.substring(0, pound);
        }
        // A null default makes an unparseable level word detectable here.
        final Level accept = SplkLevel.toLevel(levelWord,null);
        if (null == accept) {
            warnMsg("ignoring invalid logging level <" + value + "> for property key <" + key + ">");
            return false;
        }

        // fetch the name back again
        final int suffixStart = key.indexOf(ACCEPT_SUFFIX);
        // "splk4j.appender.App.accept" gives appName "App": the prefix is 16 characters long and
        // ".accept" starts at index 19.
        final String appName = key.substring(APPENDER_PREFIX.length(), suffixStart);

        // Only appenders attached to the root logger can be given an accept level.
        final Appender appender = getRootLogger().getAppender(appName);
        if (null == appender) {
            warnMsg("ignoring unknown appender <" + appName + "> in property key <" + key + ">");
            return false;
        }
        if (!(appender instanceof AppenderSkeleton)) {
            warnMsg("ignoring unsupported appender type <" + appName
                + "> for property key <" + key + ">");
            return false;
        }
        AppenderSkeleton sa = (AppenderSkeleton)appender;

        // reset for this appender (calling this multiple times should disable all but the last)
        thresh = null == sa.getThreshold() ? Level.ALL : SplkLevel.toLevel(sa.getThreshold().toInt());

        // make this filter and set the smallest minimum for this appender
        final ThresholdAcceptFilter filter = new ThresholdAcceptFilter(thresh, accept);
        // The threshold is lowered to the filter's minimum so that events the filter may accept
        // are not dropped by the threshold first.
        sa.setThreshold(filter.getMinLevel());
        // Drops filters from the configuration so this filter is the only one on the appender.
        appender.clearFilters();
        appender.addFilter(filter);

        return true; // did something -- both filters and maybe the level
    }

    /**
     * Look for and set watch check settings.
     *
     * WATCH_CHK_PREFIX splk4j.watch.check.[ms,sec,min]
     * WATCH_ERR_PREFIX splk4j.watch.error.sec
     *
     * @param key property key
     * @param value property value
     * @return true if processed; false if not (does not recognize the key)
     */
    private static boolean checkForWatchSettings(final String key, final String value) {
        // The suffix selects the unit, so "splk4j.watch.check.sec=30" gives 30000 ms. An unknown
        // unit is warned about but still counts as handled, so no second warning follows.
        if (key.startsWith(WATCH_CHK_PREFIX)) {
            final String subkey = key.substring(WATCH_CHK_PREFIX.length());
            if ("ms".equals(subkey)) {
                setWatchTime(key, value, 1);
            } else if ("sec".equals(subkey)) {
                setWatchTime(key, value, 1000);
            } else if ("min".equals(subkey)) {
                setWatchTime(key, value, 60*1000);
            } else {
                warnMsg("ignoring unsupported property key <" + key + "> (use .ms or .sec or .min)");
            }
        } else if (WATCH_ERR_PREFIX.equals(key)) {
            try {
                // An unparseable value keeps the previous interval.
                watchError_ = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                warnMsg("ignoring invalid value <" + value + "> for property key <" + key
                        + ">: " + ex);
            }
        } else {
            return false; // did not process
        }
        return true; // pre handled
    }

    private static void setWatchTime(final String key, final String value, int mult) {
        try {
            // Invalid numbers leave watchCheck_ unchanged. A result of zero or less stops a
            // running watcher when this configuration is applied.
            watchCheck_ = Long.parseLong(value) * mult;
        } catch (NumberFormatException ex) {
            warnMsg("ignoring invalid value <" + value + "> for property key <" + key
                    + ">: " + ex);
        }
    }
}
