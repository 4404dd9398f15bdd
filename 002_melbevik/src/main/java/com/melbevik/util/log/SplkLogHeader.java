/*
 * Builds the "VERSION INFO:" lines written at the head of a log: selected system properties, the
 * host name and current time, each root appender's threshold, size and file count read from the
 * log4j properties file, and the title and versions from each manifest the class loader finds.
 * getHeaderLines joins these four sections in that order. The configuration file path is the only
 * mutable state, and its getter and setter are synchronized. Until setConfigurationFile is given a
 * path, the configuration section has no appender lines, because an empty path yields empty
 * Properties.
 */
package com.melbevik.util.log;

import com.melbevik.util.DateUtil;
import com.melbevik.util.StringUtils;
import com.melbevik.util.socket.SocketUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Level;

/**
 * Singleton used to print header information at the head of each log.
 */
public class SplkLogHeader {
    public static final String MANIFEST_FILE
            = "META-INF/MANIFEST.MF";
    public static final String CURRENT_TIME_FORMAT
            = "'Current Time <'yyyy-MM-dd HH:mm:ss,SSS'> Timezone <'zzzz'> GMT offset <'Z'>'";
    public static final String CONFIGURATION_CHANGED_LINE
            = "Configuration file has changed.";
    private static final String VERSION_INFO_PREFIX
            = "VERSION INFO:";
    private static final String[] SYSTEM_PROPERTY_KEYS = {
            "os.name", "os.arch", "java.vm.version", "java.home",
            "java.library.path", "java.class.path",
            "user.name", "user.home", "user.dir", "user.timezone",
            "user.country", "user.language"
    };
    /**
     * These arrays run in parallel: index j pairs a property suffix with the label printed for it,
     * so they must stay the same length and order.
     */
    private static final String[] LOGGING_KEYS = {"Threshold", "MaxFileSize", "MaxBackupIndex"};
    private static final String[] LOGGING_KEYS_NAMES = {"threshold", "size", "files"};

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SplkLogHeader instance
            = new SplkLogHeader();

    private String configurationfile = "";

    private SplkLogHeader() {

    }

    public static SplkLogHeader getInstance() {
        return instance;
    }

    public synchronized String getConfigurationFile() {
        return configurationfile;
    }

    /**
     * A null or empty argument is ignored and the previous path is kept, so once a path is set it
     * cannot be cleared.
     */
    public synchronized void setConfigurationFile(String configurationfile) {
        if (StringUtils.isNotNullOrEmpty(configurationfile)) {
            this.configurationfile = configurationfile;
        }
    }

    public List<String> getHeaderLines() {
        final List<String> lines = new ArrayList<String>();

        lines.addAll(getSystemEnvironment());
        lines.addAll(getHostAndTime());
        lines.addAll(getLogConfigurationSettings(false));
        lines.addAll(getManifests());

        return lines;
    }

    public List<String> getSystemEnvironment() {
        final List<String> lines = new ArrayList<String>();

        // If System.getProperty throws a SecurityException, the loop stops early; lines already
        // added stay, followed by one privilege line.
        try {
            for (final String key : SYSTEM_PROPERTY_KEYS) {
                lines.add(String.format("%s Environment: %s = <%s>.",
                        VERSION_INFO_PREFIX, key, System.getProperty(key)));
            }

            return lines;
        } catch (SecurityException e) {
            lines.add(String.format("%s Insufficient privilege to access system environment information.",
                    VERSION_INFO_PREFIX));

            return lines;
        }
    }

    public List<String> getHostAndTime() {
        final List<String> lines = new ArrayList<String>();

        lines.add(String.format("%s Hostname <%s>.",
                VERSION_INFO_PREFIX, SocketUtils.getLocalHost()));

        lines.add(String.format("%s %s.", VERSION_INFO_PREFIX,
                DateUtil.getFormattedDate(new Date(), CURRENT_TIME_FORMAT)));

        return lines;
    }

    public List<String> getLogConfigurationSettings(boolean isConfigurationChanged) {
        final List<String> lines = new ArrayList<String>();

        // Only a caller passing true, when the file has been reloaded, gets the extra first line;
        // getHeaderLines passes false.
        if (isConfigurationChanged) {
            lines.add(String.format("%s %s", VERSION_INFO_PREFIX, CONFIGURATION_CHANGED_LINE));
        }

        final Properties configurationProperties = getConfigurationProperties();

        final String rootLogger = getPropertyWithDefault(configurationProperties, "log4j.rootLogger", "");
        // Splits the root logger value on commas and the blanks around them, e.g. "INFO, file,
        // console" gives ["INFO", "file", "console"]: a level followed by appender names. An empty
        // value gives [""], so the appender loop does not run.
        final String[] elements = rootLogger.trim().split("\\s*,\\s*");

        if (elements.length > 0) {
            final Level rootLevel = SplkLevel.toLevel(elements[0]);

            for (int i = 1; i < elements.length; i++) {
                final String prefix = String.format("log4j.appender.%s.", elements[i]);

                for (int j = 0; j < LOGGING_KEYS.length; j++) {
                    final String key = prefix + LOGGING_KEYS[j];
                    String value = getPropertyWithDefault(configurationProperties, key, "");

                    // Drops an inline comment, e.g. "10MB # limit" becomes "10MB " with its
                    // trailing blank kept; a value with no '#' is unchanged.
                    value = value.split("#")[0];

                    // When the root level is at or above the appender's threshold, the root level
                    // is reported instead, e.g. root WARN with Threshold DEBUG shows WARN: the
                    // stricter of the two.
                    if ("Threshold".equals(LOGGING_KEYS[j])) {
                        final Level appenderLevel = SplkLevel.toLevel(value);
                        if (rootLevel.isGreaterOrEqual(appenderLevel)) {
                            value = rootLevel.toString();
                        }
                    }

                    // Produces, for example, "VERSION INFO: file size <10MB>.".
                    lines.add(String.format("%s %s %s <%s>.", VERSION_INFO_PREFIX, elements[i],
                            LOGGING_KEYS_NAMES[j], value));
                }
            }
        }

        return lines;
    }

    public List<String> getManifests() {
        final List<String> lines = new ArrayList<String>();

        try {
            // Returns every manifest resource visible to this class's loader, typically one per
            // jar or classpath directory.
            final Enumeration<URL> urls = SplkLogHeader.class.getClassLoader().getResources(MANIFEST_FILE);

            while (urls.hasMoreElements()) {
                final URL url = urls.nextElement();
                final InputStream inputStream = url.openStream();
                final Manifest manifest;
                // The stream is closed even if parsing fails; an IOException then reaches the
                // catch below, which returns the lines gathered so far and skips the remaining
                // manifests.
                try {
                    manifest = new Manifest(inputStream);
                } finally {
                    inputStream.close();
                }
                final Map<String, Attributes> entries = manifest.getEntries();

                // Named sections are printed only when they carry a title or version; if none
                // does, or there are no sections, the main attributes are printed, so each
                // manifest that parses yields at least one line.
                if (entries.size() > 0) {
                    boolean hasInformation = false;
                    for (final Map.Entry<String, Attributes> entry : entries.entrySet()) {
                        if (getJarEntry(lines, entry.getValue(), url, entry.getKey())) {
                            hasInformation = true;
                        }
                    }

                    if (!hasInformation) {
                        getJarEntry(lines, manifest.getMainAttributes(), url, null);
                    }
                } else {
                    getJarEntry(lines, manifest.getMainAttributes(), url, null);
                }
            }

            return lines;
        } catch (IOException e) {
            return lines;
        }
    }

    /**
     * A missing or unreadable file gives empty or partial Properties instead of an exception, so
     * the caller only ever sees absent settings.
     */
    private Properties getConfigurationProperties() {
        final Properties configurationProperties = new Properties();

        if (StringUtils.isNullOrEmpty(getConfigurationFile())) {
            return configurationProperties;
        }

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(getConfigurationFile()));

            configurationProperties.load(inputStream);
            inputStream.close();

            return configurationProperties;
        } catch (IOException e) {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                System.out.println(e);
            }

            return configurationProperties;
        }
    }

    private String getPropertyWithDefault(Properties configurationProperties, String key, String defaultValue) {
        String value = configurationProperties.getProperty(key);

        if (null == value) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * An empty attribute counts as absent and gets the default.
     */
    private String getAttributeValue(Attributes attributes, Attributes.Name name, String defaultValue) {
        final String value = attributes.getValue(name);

        if ((null == value) || (value.length() == 0)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Takes the last path segment before any '!', e.g.
     * "file:/opt/lib/foo.jar!/META-INF/MANIFEST.MF" gives "foo.jar"; for a manifest in a plain
     * directory it gives "MANIFEST.MF".
     */
    private String getJarName(URL url) {
        final String path = url.getPath();
        String[] elements = path.split("!");

        elements = elements[0].split("/");

        return elements[elements.length - 1];
    }

    /**
     * Returns false only for a named section whose three attributes are all empty; with a null
     * entryName a line is always added, even if every field is blank.
     */
    private boolean getJarEntry(List<String> lines, Attributes attributes, URL url, String entryName) {
        boolean hasInformation = true;

        final String product = getAttributeValue(attributes, Attributes.Name.SPECIFICATION_TITLE, "");
        final String version = getAttributeValue(attributes, Attributes.Name.SPECIFICATION_VERSION, "");
        final String build = getAttributeValue(attributes, Attributes.Name.IMPLEMENTATION_VERSION, "");

        if (null == entryName) {
            lines.add(String.format("%s Manifest: %s: Product <%s> Version <%s> Build <%s>.",
                    VERSION_INFO_PREFIX, getJarName(url), product, version, build));
        } else if ((product.length() > 0) || (version.length() > 0) || (build.length() > 0)) {
            lines.add(String.format("%s Manifest: %s(%s): Product <%s> Version <%s> Build <%s>.",
                    VERSION_INFO_PREFIX, getJarName(url), entryName, product, version, build));
        } else {
            hasInformation = false;
        }

        return hasInformation;
    }
}
