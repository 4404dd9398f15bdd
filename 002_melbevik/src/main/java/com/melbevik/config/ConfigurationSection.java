/*
 * Keeps a named section as an ordered list of configuration elements, holding key/value pairs and
 * comments together. Every key lookup, update and removal first passes the key through
 * StringUtils.trim and acts on the first element whose key equals the result. New pairs enter only
 * through setValue, which updates a match in place or appends at the end. appendElement,
 * appendElements and newInstance all route pairs through it, so a key added this way is stored
 * once and keeps its first position.
 */
package com.melbevik.config;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationSection {

    private final String name;

    /**
     * Order matters because visit hands elements out in this order, so comments stay beside the
     * pairs they were read with.
     */
    private final List<ConfigurationElement> elements;

    /**
     * The default section has an empty name, and the serializer writes no header for such a
     * section.
     */
    public ConfigurationSection() {
        this.name = "";
        this.elements = new ArrayList<ConfigurationElement>();
    }

    public ConfigurationSection(String name) {
        this.name = StringUtils.trim(name);
        this.elements = new ArrayList<ConfigurationElement>();
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return elements.size();
    }

    /**
     * Only key/value elements contribute, so getKeys and getValues line up index by index.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<String>();
        for (ConfigurationElement element : elements) {
            if (element.isKeyValue()) {
                keys.add(element.getKey());
            }
        }
        return keys;
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        for (ConfigurationElement element : elements) {
            if (element.isKeyValue()) {
                values.add(element.getValue());
            }
        }
        return values;
    }

    /**
     * Returns the value of the first match, or an empty string when none matches. A missing key
     * and an empty value therefore look the same; use contains to tell them apart.
     */
    public String getValue(String key) {
        String trimmedKey = StringUtils.trim(key);
        for (ConfigurationElement element : elements) {
            if (trimmedKey.equals(element.getKey())) {
                return element.getValue();
            }
        }
        return "";
    }

    /**
     * Updates the first element with this key in place, keeping its position, or appends a new
     * pair at the end. Either way the value passes through StringUtils.trimRight first.
     */
    public void setValue(String key, String value) throws SplkIllegalArgumentException {
        String trimmedKey = StringUtils.trim(key);
        for (ConfigurationElement element : elements) {
            if (trimmedKey.equals(element.getKey())) {
                element.setValue(StringUtils.trimRight(value));
                return;
            }
        }
        elements.add(new ConfigurationElement(trimmedKey, StringUtils.trimRight(value)));
    }

    /**
     * Removes only the first match. Returning right after remove stops the for-each loop before
     * its iterator advances over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public boolean removeKeyValue(String key) {
        String trimmedKey = StringUtils.trim(key);
        for (ConfigurationElement element : elements) {
            if (trimmedKey.equals(element.getKey())) {
                elements.remove(element);
                return true;
            }
        }
        return false;
    }

    public boolean contains(String key) {
        String trimmedKey = StringUtils.trim(key);
        for (ConfigurationElement element : elements) {
            if (trimmedKey.equals(element.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs go through setValue, so an existing key is overwritten rather than duplicated.
     * Comments are rebuilt from getComment as new elements. A SplkIllegalArgumentException is
     * swallowed, so a rejected pair is silently dropped.
     */
    public void appendElement(ConfigurationElement element) {
        if (null == element) {
            return;
        }
        try {
            if (element.isKeyValue()) {
                setValue(element.getKey(), element.getValue());
            } else {
                elements.add(new ConfigurationElement(element.getComment()));
            }
        } catch (SplkIllegalArgumentException e) {
        }
    }

    public void appendElements(ConfigurationSection section) {
        if (null == section) {
            return;
        }
        for (ConfigurationElement element : section.elements) {
            appendElement(element);
        }
    }

    /**
     * Passes each element to the visitor in list order; the section itself is not handed to
     * visitor.visit here.
     */
    public void visit(IConfigurationVisitor visitor) throws SplkIllegalArgumentException {
        ExceptionUtils.isNull(visitor, "Visitor");
        for (ConfigurationElement element : elements) {
            visitor.visit(element);
        }
    }

    public void clear() {
        elements.clear();
    }

    /**
     * Each element's newInstance copy is re-added through appendElement, so pairs follow the same
     * setValue path as any other insert.
     */
    public ConfigurationSection newInstance() {
        ConfigurationSection section = new ConfigurationSection(name);
        for (ConfigurationElement elem : elements) {
            section.appendElement(elem.newInstance());
        }
        return section;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("ConfigurationSection{");
        buffer.append("name='").append(name).append("'}");
        return buffer.toString();
    }
}
