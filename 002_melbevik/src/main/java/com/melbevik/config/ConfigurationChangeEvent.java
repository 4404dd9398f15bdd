package com.melbevik.config;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.io.File;

/**
 * Class for holding pertinent information in config file change events.
 */
public class ConfigurationChangeEvent {

    /**
     * Kind of change reported for a single key.
     */
    public static enum ChangeType {
        Added, Removed, Changed
    }

    private final File path;
    private final ChangeType eventType;
    private final String section;
    private final String key;
    private final String value;


    /**
     * Constructor that stores the event information.
     *
     * @param aPath the path to the file
     * @param anEventType the type of event this is
     * @param aSection (nullable) the section the key was located in
     * @param aKey the key
     * @param aValue the value associated with the key
     * 
     * @throws SplkIllegalArgumentException if the file, event type, key, or
     *       value parameters are null
     */
    public ConfigurationChangeEvent(File aPath, ChangeType anEventType,
      String aSection, String aKey, String aValue)
      throws SplkIllegalArgumentException {
        // check parameters
        ExceptionUtils.isNull(aPath, "Path");
        // Every argument except the section is checked for null before any field is set, so a
        // failed check leaves no partial event.
        ExceptionUtils.isNull(anEventType, "Event type");
        ExceptionUtils.isNull(aKey, "Key");
        ExceptionUtils.isNull(aValue, "Value");

        // store parameters
        this.path = aPath;
        this.eventType = anEventType;
        // A null section is stored as "", the name Configuration uses for its default section, so
        // getSection() never returns null.
        this.section = null == aSection ? "" : aSection;
        this.key = aKey;
        this.value = aValue;
    }

    /**
     * @return the path
     */
    public File getPath() {
        return this.path;
    }

    /**
     * @return the eventType
     */
    public ChangeType getEventType() {
        return this.eventType;
    }

    /**
     * @return the section
     */
    public String getSection() {
        return this.section;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Formatter for debugging purposes.
     *
     * @return event summary
     */
    public String toString() {
        // For example:
        // ConfigurationChangeEvent{path='test',eventType=Added,section='sect',key='key',value='value'}
        StringBuilder buffer = new StringBuilder("ConfigurationChangeEvent{");
        buffer.append("path='").append(this.path);
        buffer.append("',eventType=").append(this.eventType);
        buffer.append(",section='").append(this.section);
        buffer.append("',key='").append(this.key);
        buffer.append("',value='").append(this.value).append("'}");

        return buffer.toString();
    }
}
