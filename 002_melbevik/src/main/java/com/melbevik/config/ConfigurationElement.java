package com.melbevik.config;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.StringUtils;

/**
 * Class to hold either a configuration element (key value pair) or a comment.
 * If the key value is empty, then only a comment is expected to be held in
 * this instance.
 */
public class ConfigurationElement {

    /**
     * An empty key marks this element as a comment. isKeyValue(), isComment() and isEmpty() depend
     * only on key length, so none of the fields may be null.
     */
    private String key;
    private String value;
    private String comment;


    /**
     * Default constructor.
     */
    public ConfigurationElement() {
        this.key = "";
        this.value = "";
        this.comment = "";
    }

    /**
     * Convenience constructor that initializes the comment field.
     *
     * @param cmt the comment to set this element to
     */
    public ConfigurationElement(String cmt) {
        this();

        // A null comment keeps the "" set by this(), so the field stays non-null.
        this.comment = (null == cmt) ? this.comment : cmt;
    }

    /**
     * Convenience constructor that initializes the key and value fields.
     *
     * @param key the key to set this element to
     * @param value the value to set this element to
     *
     * @throws SplkIllegalArgumentException if the given key is invalid
     */
    public ConfigurationElement(String key, String value)
      throws SplkIllegalArgumentException {
        // Runs first so the comment is "" and no field is left null.
        this();

        // store the key
        this.key = StringUtils.trim(key);
        // The key is trimmed before the check, so a key of only spaces is rejected. The value is
        // trimmed only on the right, so "  a b  " is stored as "  a b".
        ExceptionUtils.isNullOrEmpty(this.key, "Key");

        // store the value
        this.value = StringUtils.trimRight(value);
    }

    /**
     * Function that gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Function that gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Function that gets the comment.
     *
     * @return the comment
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Function that checks if this element is a key/value pair.
     *
     * @return true if this is a key/value pair, always the opposite of
     *      isComment()
     */
    public boolean isKeyValue() {
        return this.key.length() != 0;
    }

    /**
     * Function that checks if this element is only a comment.
     *
     * @return true if this is a comment only, always the opposite of
     *      isKeyValue()
     */
    public boolean isComment() {
        return this.key.length() == 0;
    }

    /**
     * Function that checks if this element is empty.
     *
     * @return true if this is a comment only, and the comment is empty
     */
    public boolean isEmpty() {
        return this.key.length() == 0 && this.comment.length() == 0;
    }

    /**
     * Function that sets the key.
     *
     * @param key the key to set
     */
    public void setKey(String key) {
        // No validation here. Setting an empty or blank key turns this element into a comment.
        this.key = StringUtils.trim(key);
    }

    /**
     * Function that sets the value.
     *
     * @param value the value to set
     */
    public void setValue(String value) {
        // Only trailing whitespace is removed, as in the two-argument constructor.
        this.value = StringUtils.trimRight(value);
    }

    /**
     * Function that sets the comment.
     *
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        // A null comment becomes "" so length() calls stay valid.
        this.comment = (null == comment) ? "" : comment;
    }

    /**
     * Formatter for debugging purposes.
     *
     * @return summary
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder("ConfigurationElement{");
        buffer.append("key='").append(this.key);
        buffer.append("',value='").append(this.value);
        buffer.append("',comment='").append(this.comment).append("'}");

        return buffer.toString();
    }

    /**
     * @return an instance of this class with the same values
     */
    public ConfigurationElement newInstance() {
        // Built from the comment constructor and then given key and value directly. This copies
        // comment elements with empty keys, which the two-argument constructor would reject, and
        // it skips re-trimming.
        ConfigurationElement elem = new ConfigurationElement(this.comment);
        elem.key = this.key;
        elem.value = this.value;

        return elem;
    }
}
