/*
 * Holds Email Manager server settings as string key/value pairs in one HashMap. The constructor
 * seeds defaults for the retention periods, assignment limit, requeue-on-logout, reply-to use and
 * autoresponse rate. Each getter and setter is a thin get or put on that map under one of the key
 * constants, so a key never set (IMAP, SMTP, server id, deleted-email address) reads back as null.
 * Values are not parsed or checked when stored; only getMinAutoresponseDelayMs and getUseReplyTo
 * interpret them. setConfigurationFile configures logging only and loads nothing into the map.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.util.FileUtils;

import java.util.HashMap;

/**
 * A wrapper class for a hash table of key value pairs that are used as configuration
 * values for the Email Manager server software.
 */
public class Configuration
{
    // Property keys for IMAP configuration.
    public static final String imapKey             = "com.melbevik.eem.config.server.imap";
    /**
     * Getter and setter names say "host", but the stored key ends in ".address", giving
     * "com.melbevik.eem.config.server.imap.address".
     */
    public static final String imapHostKey         = imapKey + ".address";
    /**
     * Port, login and password keys share the imapKey prefix; values are kept as strings, so the
     * port is not checked as a number here.
     */
    public static final String imapPortKey         = imapKey + ".port";
    public static final String imapLoginKey        = imapKey + ".username";
    public static final String imapPasswordKey     = imapKey + ".password";

    // Property keys for SMTP configuration.
    public static final String smtpKey             = "com.melbevik.eem.config.server.smtp";
    /**
     * SMTP keys mirror the IMAP ones, and the host again lives under the ".address" suffix.
     */
    public static final String smtpHostKey         = smtpKey + ".address";
    public static final String smtpPortKey         = smtpKey + ".port";
    public static final String smtpLoginKey        = smtpKey + ".username";
    public static final String smtpPasswordKey     = smtpKey + ".password";

    /**
     * Server id has no default, so getServerId returns null until setServerId runs.
     */
    public static final String serverIdKey         = "com.melbevik.eem.config.server.id";

    /**
     * All six retention keys below are seeded by the constructor with infiniteRetentionPeriod.
     */
    public static final String handledRetentionPeriodKey     = "com.melbevik.eem.config.retention.handled";
    public static final String sentRetentionPeriodKey        = "com.melbevik.eem.config.retention.sent";
    public static final String deletedRetentionPeriodKey     = "com.melbevik.eem.config.retention.deleted";
    public static final String assignmentsRetentionPeriodKey = "com.melbevik.eem.config.retention.assignments";
    public static final String systemStatusRetentionPeriodKey = "com.melbevik.eem.config.retention.systemStatus";
    public static final String reviewRetentionPeriodKey      = "com.melbevik.eem.config.retention.reviewMail";

    public static final String maximumEmailAssignmentsKey    = "com.melbevik.eem.config.maximumEmailAssignments";

    /**
     * No default is seeded for the deleted-email address, so its getter returns null until it is
     * set.
     */
    public static final String deletedEmailAddressKey     = "com.melbevik.eem.config.deletedEmailAddress";

    public static final String requeueOnLogoutKey         = "com.melbevik.eem.config.requeueOnLogout";

    public static final String useReplyToKey         = "com.melbevik.eem.config.useReplyTo";

    // maximum auto replies to send out per hour

    public static final String autoresponseRateKey         = "com.melbevik.eem.config.autoresponseRate";


    // Default configuration values.
    public static final String infiniteRetentionPeriod               = "0";
    /**
     * Every retention default refers to the same "0" string.
     */
    public static final String defaultHandledRetentionPeriod         = infiniteRetentionPeriod;
    public static final String defaultSentRetentionPeriod            = infiniteRetentionPeriod;
    public static final String defaultDeletedRetentionPeriod         = infiniteRetentionPeriod;
    public static final String defaultAssignmentsRetentionPeriod     = infiniteRetentionPeriod;
    public static final String defaultSystemStatusRetentionPeriod    = infiniteRetentionPeriod;
    public static final String defaultReviewRetentionPeriod          = infiniteRetentionPeriod;
    /**
     * The assignment limit defaults to "1", stored as text like every other value.
     */
    public static final String defaultMaximumEmailAssignments        = "1";
    public static final String defaultAutoresponseRate               = "2"; // two autoreplies per hour, by default
    /**
     * Both flags default to "0"; getUseReplyTo treats only "1" as on, while the requeue-on-logout
     * value is returned as the raw string.
     */
    public static final String defaultRequeueOnLogoutEnabled         = "0";
    public static final String defaultUseReplyTo                     = "0";

    // List of csq names to add or remove.
    public static final String updateCsqListKey      = "com.melbevik.eem.update.csqlist";


    /**
     * Public and mutable: code can put or read keys directly, bypassing the typed accessors. A
     * HashMap gives no locking if several threads share one Configuration.
     */
    public HashMap<String, String> configurationData;


    /**
     * Create a set of configuration values holding the defaults.
     */
    public Configuration()
    {
        // The map is created fresh, then ten default entries are put; IMAP, SMTP, server id,
        // deleted-email address and the CSQ update key stay absent.
        this.configurationData = new HashMap<String, String>();

        // Add default configuration values to structure.
        configurationData.put(handledRetentionPeriodKey,
            defaultHandledRetentionPeriod);
        configurationData.put(sentRetentionPeriodKey,
            defaultSentRetentionPeriod);
        configurationData.put(deletedRetentionPeriodKey,
            defaultDeletedRetentionPeriod);
        configurationData.put(assignmentsRetentionPeriodKey,
            defaultAssignmentsRetentionPeriod);
        configurationData.put(systemStatusRetentionPeriodKey,
            defaultSystemStatusRetentionPeriod);
        configurationData.put(reviewRetentionPeriodKey,
            defaultReviewRetentionPeriod);
        configurationData.put(maximumEmailAssignmentsKey,
            defaultMaximumEmailAssignments);
        configurationData.put(requeueOnLogoutKey,
            defaultRequeueOnLogoutEnabled);
        configurationData.put(useReplyToKey,
            defaultUseReplyTo);
        configurationData.put(autoresponseRateKey,
            defaultAutoresponseRate);
    }

    /**
     * Returns the value stored under the ".address" key, or null if it was never set.
     */
    public String getImapHost()
    {
        return configurationData.get(imapHostKey);
    }

    public String getImapPort()
    {
        return configurationData.get(imapPortKey);
    }

    public String getImapLogin()
    {
        return configurationData.get(imapLoginKey);
    }

    public String getImapPassword()
    {
        return configurationData.get(imapPasswordKey);
    }

    public String getSmtpHost()
    {
        return configurationData.get(smtpHostKey);
    }

    public String getSmtpPort()
    {
        return configurationData.get(smtpPortKey);
    }

    public String getSmtpLogin()
    {
        return configurationData.get(smtpLoginKey);
    }

    public String getSmtpPassword()
    {
        return configurationData.get(smtpPasswordKey);
    }

    public String getServerId()
    {
        return configurationData.get(serverIdKey);
    }

    public String getHandledRetentionPeriod()
    {
        return configurationData.get(handledRetentionPeriodKey);
    }

    public String getSentRetentionPeriod()
    {
        return configurationData.get(sentRetentionPeriodKey);
    }

    public String getDeletedRetentionPeriod()
    {
        return configurationData.get(deletedRetentionPeriodKey);
    }

    public String getAssignmentsRetentionPeriod()
    {
        return configurationData.get(assignmentsRetentionPeriodKey);
    }

    public String getSystemStatusRetentionPeriod()
    {
        return configurationData.get(systemStatusRetentionPeriodKey);
    }

    public String getReviewRetentionPeriod()
    {
        return configurationData.get(reviewRetentionPeriodKey);
    }

    public String getMaximumAssignedEmails()
    {
        return configurationData.get(maximumEmailAssignmentsKey);
    }

    public String getDeletedEmailAddress()
    {
        return configurationData.get(deletedEmailAddressKey);
    }

    /**
     * Returns the raw text; getMinAutoresponseDelayMs gives the parsed, derived form.
     */
    public String getAutoresponseRate()
    {
        return configurationData.get(autoresponseRateKey);
    }

    /**
     * we are configured with a number of autoresponses to send each hour.
     * return the minimum time to delay between each autoresponse.
     */
    public long getMinAutoresponseDelayMs()
    {
        // Milliseconds in one hour (60 * 60 * 1000).
        final long hoursMs = 3600000;
        long result = 0;
        try {
            // A null or non-numeric rate makes parseLong throw NumberFormatException, which is
            // caught below and gives 0.
            result = Long.parseLong(getAutoresponseRate());
            if (result!=0) {
                // Integer division spreads one hour over the rate. The default "2" gives 3600000 /
                // 2 = 1800000 ms (30 minutes), and "7" gives 514285 after truncation. Any rate
                // above 3600000 gives 0.
                result = hoursMs / result;
            }
            else {
                // A rate of "0" yields a delay of 0 rather than dividing by zero.
                result = 0;
            }
        }
        catch (Exception ex) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the stored string as-is (default "0"), not a boolean.
     */
    public String getRequeueOnLogoutValue()
    {
        return configurationData.get(requeueOnLogoutKey);
    }

    public boolean getUseReplyTo()
    {
        // True only for the exact string "1"; the default "0", or a value such as "true", gives
        // false.
        return (configurationData.get(useReplyToKey)).equals("1");
    }


    /**
     * Setters put the value unchanged with no validation, so a later getter returns exactly what
     * was passed; for example, setImapPort("abc") reads back as "abc".
     */
    public void setImapHost(String imapHost)
    {
        configurationData.put(imapHostKey, imapHost);
    }

    public void setImapPort(String imapPort)
    {
        configurationData.put(imapPortKey, imapPort);
    }

    public void setImapLogin(String imapLogin)
    {
        configurationData.put(imapLoginKey, imapLogin);
    }

    public void setImapPassword(String imapPassword)
    {
        configurationData.put(imapPasswordKey, imapPassword);
    }

    public void setSmtpHost(String smtpHost)
    {
        configurationData.put(smtpHostKey, smtpHost);
    }

    public void setSmtpPort(String smtpPort)
    {
        configurationData.put(smtpPortKey, smtpPort);
    }

    public void setSmtpLogin(String smtpLogin)
    {
        configurationData.put(smtpLoginKey, smtpLogin);
    }

    public void setSmtpPassword(String smtpPassword)
    {
        configurationData.put(smtpPasswordKey, smtpPassword);
    }

    public void setServerId(String serverId)
    {
        configurationData.put(serverIdKey, serverId);
    }

    public void setHandledRetentionPeriod(String handledRetentionPeriod)
    {
        configurationData.put(handledRetentionPeriodKey,
            handledRetentionPeriod);
    }

    public void setSentRetentionPeriod(String sentRetentionPeriod)
    {
        configurationData.put(sentRetentionPeriodKey, sentRetentionPeriod);
    }

    public void setDeletedRetentionPeriod(String deletedRetentionPeriod)
    {
        configurationData.put(deletedRetentionPeriodKey,
            deletedRetentionPeriod);
    }

    public void setAssignmentsRetentionPeriod(
        String assignmentsRetentionPeriod)
    {
        configurationData.put(assignmentsRetentionPeriodKey,
            assignmentsRetentionPeriod);
    }

    public void setSystemStatusRetentionPeriod(
        String systemStatusRetentionPeriod)
    {
        configurationData.put(systemStatusRetentionPeriodKey,
            systemStatusRetentionPeriod);
    }

    public void setReviewRetentionPeriod(
        String reviewRetentionPeriod)
    {
        configurationData.put(reviewRetentionPeriodKey,
            reviewRetentionPeriod);
    }

    public void setMaximumAssignedEmails(String maximumEmailAssignments)
    {
        configurationData.put(maximumEmailAssignmentsKey,
            maximumEmailAssignments);
    }

    public void setDeletedEmailAddress(String deletedEmailAddress)
    {
        configurationData.put(deletedEmailAddressKey,
            deletedEmailAddress);
    }

    /**
     * Any text is accepted, but a value that parseLong rejects later makes
     * getMinAutoresponseDelayMs return 0.
     */
    public void setAutoresponseRate(String autoresponseRate)
    {
        configurationData.put(autoresponseRateKey,
            autoresponseRate);
    }

    public void setRequeueOnLogoutValue(String requeueOnLogout)
    {
        configurationData.put(requeueOnLogoutKey,
            requeueOnLogout);
    }

    /**
     * Pass "1" to enable; any other text reads back as false from getUseReplyTo.
     */
    public void setUseReplyTo(String useReplyTo)
    {
        configurationData.put(useReplyToKey, useReplyTo);
    }

    /**
     * setConfigurationFile - configure logging
     */
    public void setConfigurationFile(String configurationFile)
    {
        try
        {
            // A path that does not exist is skipped silently, leaving logging as it was.
            if(FileUtils.isFileExist(configurationFile))
            {
                // Only logging is configured from the file; configurationData is not touched.
                SplkLoggerEEM.configureAll(configurationFile);
            }
        }
        catch (Exception e)
        {
            // Failures are printed to standard output and swallowed, so the caller gets no
            // exception.
            System.out.println("Error encountered in configuring logging: " + e);
        }
    }

}
