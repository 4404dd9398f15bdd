package com.melbevik.config;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent a 'configuration' type of file. The requirements of
 * such a file are 'key'='value' pairs and comments. The equal sign and the
 * comment sign are the only fixed characters within this class. There is also
 * the concept of sections. Any section may have any number of 'key'='value'
 * pairs or comments, or even other sections. The very first section can be
 * used, or not, as the programmer sees fit, but the rest of the section names
 * are names that are be descrip-tive of their contained 'key'='value' pairs.
 * There is also built into this class the concept of a 'null' section. This
 * section is the first section in the list. It doesn't have a name (or it has
 * on 'zero length' name), but the rest of the code in this class can use it
 * as a section if they need too. Several accessor functions will only look at
 * this section, other access functions will ONLY look at the unnamed section
 * (and do nothing if the unnamed section doesn't exist), while others will
 * allow/assume the programmer knows/wants to look in this section.
 */
public class Configuration {

    // section name to use as the default section
    public static final String DEFAULT_SECTION_NAME = "";

    /**
     * Holds every section in insertion order, with names unique after trimming. The constructor,
     * clear() and removeSection() keep an empty-named default section in the list, so
     * default-section lookups always find it.
     */
    protected List<ConfigurationSection> sections;


    /**
     * Default constructor.
     */
    public Configuration() {
        // The default section is added first, so it is at index 0 and getSectionNames() lists ""
        // first.
        this.sections = new ArrayList<ConfigurationSection>();

        // add the default section to the list of other sections
        this.sections.add(new ConfigurationSection(Configuration.DEFAULT_SECTION_NAME));
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return "Configuration{}";
    }

    /**
     * Function that returns the value associated with the key in the default
     * section.
     *
     * @param key the key to search for
     *
     * @return the value associated with the key or the empty string if the key
     *      is not found or an error occured
     */
    public synchronized String getValue(String key) {
        return this.getValue(key, Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that returns the value associated with the key.
     *
     * @param key the key to search for
     * @param sectName the section name to search for
     *
     * @return the value associated the key in the named section or the empty
     *      string if the key is not found or an error is occured
     */
    public synchronized String getValue(String key, String sectName) {
        String retval = "";
        // Checked first so that a missing section returns "" quietly. getSectionConst() would
        // build and debug-log an exception, and getSection() would create the section.
        if (!this.containsSection(sectName)) {
            return retval;
        }

        try {
            // Any SplkIllegalArgumentException from the section lookup is returned as "", so
            // callers cannot tell a missing key from an empty value.
            retval = this.getSectionConst(sectName).getValue(key);
        } catch (SplkIllegalArgumentException e) {
            retval = "";
        }

        return retval;
    }

    /**
     * Function that returns a list of all section names contained in this
     * configuration.
     *
     * @return the list of section names contained in this configuration
     */
    public synchronized List<String> getSectionNames() {
        List<String> retval = new ArrayList<String>();

        // Names come out in list order, so the default section's "" is first unless copy() loaded
        // a list in another order.
        for (ConfigurationSection sect : this.sections) {
            retval.add(sect.getName());
        }

        return retval;
    }

    /**
     * Function that sets the value associated with the key in the default
     * section. If the no default section exists, then one is created.
     *
     * @param key the key to search for
     * @param value the value to associate with the key
     *
     * @throws SplkIllegalArgumentException if any parameters are invalid
     */
    public void setValue(String key, String value)
      throws SplkIllegalArgumentException {
        // This method is not synchronized itself; locking happens in the three-argument overload.
        this.setValue(key, value, Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that sets the value associated with the key.
     *
     * @param key the key to search for
     * @param value the value to associate with the key
     * @param sectName the section name to search for
     *
     * @throws SplkIllegalArgumentException if any parameters are invalid
     */
    public synchronized void setValue(String key, String value, String sectName)
      throws SplkIllegalArgumentException {
        // getSection() creates the section when it is missing, so setting a value in an unknown
        // section adds that section. Exceptions from the section's setValue() reach the caller.
        this.getSection(sectName).setValue(key, value);
    }

    /**
     * Function that checks if the configuration contains the key. The lookup
     * is done in the default section.
     *
     * @param key the key to search for
     *
     * @return true the key exists in the cfg file, false if it does not
     */
    public boolean containsKey(String key) {
        return this.containsKey(key, Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that checks if the configuration contains the key.
     *
     * @param key the key to search for
     * @param sectName the name of the section to look in
     *
     * @return true the key exists in the given section of the cfg file, false
     *      if it does not
     */
    public synchronized boolean containsKey(String key, String sectName) {
        boolean retval = false;
        if (!this.containsSection(sectName)) {
            return retval;
        }

        try {
            retval = this.getSectionConst(sectName).contains(key);
        } catch (SplkIllegalArgumentException e) {
            retval = false;
        }

        return retval;
    }

    /**
     * Function that checks if the configuration contains the a section
     * matching the given name.
     *
     * @param sectName the name of the section to look for
     *
     * @return true if the section exists, false if it does not
     */
    public synchronized boolean containsSection(String sectName) {
        boolean retval = false;

        // trim the section name
        sectName = StringUtils.trim(sectName);

        for (ConfigurationSection sect : this.sections) {
            if (sectName.equals(sect.getName())) {
                return true;
            }
        }

        return retval;
    }

    /**
     * Function that will remove the key from the default section.
     *
     * @param key the key to remove
     *
     * @return true if the key was removed, false if not
     */
    public boolean removeKeyValue(String key) {
        return this.removeKeyValue(key, Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that will remove the key from the named section.
     *
     * @param key the key to remove
     * @param sectName the name of the section to to remove the key from
     *
     * @return true if the key was removed, false if not
     */
    public synchronized boolean removeKeyValue(String key, String sectName) {
        // Checked first so that removing from an unknown section returns false instead of creating
        // an empty section through getSection().
        if (!this.containsSection(sectName)) {
            return false;
        }

        return this.getSection(sectName).removeKeyValue(key);
    }

    /**
     * Function that will add the given section into this configuration. If
     * the section already exists, the elements in the given section are
     * merged into that section.
     *
     * @param sect the section to add to this configuration
     */
    public synchronized void addSection(ConfigurationSection sect) {
        if (null == sect) {
            return;
        }

        // A new section is stored as whatever sect.newInstance() returns, not as the caller's
        // object. An existing section of the same name gets the elements appended instead.
        if (!this.containsSection(sect.getName())) {
            this.sections.add(sect.newInstance());
        } else {
            this.getSection(sect.getName()).appendElements(sect);
        }
    }

    /**
     * Function that will add the given element to the default section. If the
     * default section does not exist, one is created.
     *
     * @param elem the element to add
     */
    public void appendElement(ConfigurationElement elem)
      throws SplkIllegalArgumentException {
        this.appendElement(elem, Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that will add the given element to the given section. If the
     * section does not exist, one is created.
     *
     * @param elem the element to add
     * @param sectName the section name to add the element to
     */
    public synchronized void appendElement(ConfigurationElement elem,
      String sectName) {
        if (null == elem) {
            return;
        }

        // Creates the section when it is missing. A null element is ignored without error.
        this.getSection(sectName).appendElement(elem);
    }

    /**
     * Function that will remove the named section from this configuration if
     * possible.
     *
     * @param sectName the name of the section to remove
     *
     * @return true if the section was removed, false if not
     */
    public synchronized boolean removeSection(String sectName) {
        // trim the section name
        sectName = StringUtils.trim(sectName);

        for (ConfigurationSection sect : this.sections) {
            if (sectName.equals(sect.getName())) {
                // will always keep the null section, just clear it out
                if (sectName.equals(Configuration.DEFAULT_SECTION_NAME)) {
                    sect.clear();
                } else {
                    // The return right after this removal is required. Continuing the for-each
                    // loop after modifying the list would throw ConcurrentModificationException.
                    this.sections.remove(sect);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Function that will logically remove all values in this configuration.
     */
    public synchronized void clear() {
        // The whole list is dropped, including the default section, so it must be re-added on the
        // next line to keep the invariant.
        this.sections.clear();
        this.addSection(new ConfigurationSection(Configuration.DEFAULT_SECTION_NAME));
    }

    /**
     * Function that is to be used to visit each section in this configuration.
     *
     * @param visitor the visitor that is to visit each section and element in
     *       this configuration
     *
     * @throws SplkIllegalArgumentException if the given visitor is null
     */
    public synchronized void visit(IConfigurationVisitor visitor)
      throws SplkIllegalArgumentException {
        // A null visitor throws before any section is visited.
        ExceptionUtils.isNull(visitor, "Visitor");

        for (ConfigurationSection sect : this.sections) {
            // Each section is passed to the visitor before its own elements are visited.
            visitor.visit(sect);
            sect.visit(visitor);
        }
    }

    /**
     * Function that will look in the default section and return a list of all
     * keys in that section.
     *
     * @return the list of all keys in the section
     */
    public List<String> getKeys() {
        return this.getKeys(Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that will look in the given section and return a list of all
     * keys in that section.
     *
     * @param sectName the section to look in
     *
     * @return the list of all keys in the section
     */
    public synchronized List<String> getKeys(String sectName) {
        // An unknown section gives a new empty list rather than creating the section.
        if (!this.containsSection(sectName)) {
            return new ArrayList<String>();
        }

        List<String> retval = null;

        try {
            retval = this.getSectionConst(sectName).getKeys();
        } catch (SplkIllegalArgumentException e) {
            retval = new ArrayList<String>();
        }

        return retval;
    }

    /**
     * Function that will look in the default section and return a list of all
     * values in that section.
     *
     * @return the list of all values in the section
     */
    public List<String> getValues() {
        return this.getValues(Configuration.DEFAULT_SECTION_NAME);
    }

    /**
     * Function that will look in the given section and return a list of all
     * values in that section.
     *
     * @param sectName the section to look in
     *
     * @return the list of all values in the section
     */
    public synchronized List<String> getValues(String sectName) {
        if (!this.containsSection(sectName)) {
            return new ArrayList<String>();
        }

        List<String> retval = null;

        try {
            retval = this.getSectionConst(sectName).getValues();
        } catch (SplkIllegalArgumentException e) {
            retval = new ArrayList<String>();
        }

        return retval;
    }

    /**
     * Function that will return a copy of the sections in this configuration.
     *
     * @return the list of sections that can be modified without affecting the
     *      values in this configuration
     */
    public synchronized List<ConfigurationSection> copySections() {
        List<ConfigurationSection> retval = new ArrayList<ConfigurationSection>();

        // copy all of the sections and append them to the return value
        for (ConfigurationSection sect : this.sections) {
            // The returned list is new and holds newInstance() results, so adding to or removing
            // from it leaves this configuration's list unchanged.
            retval.add(sect.newInstance());
        }

        return retval;
    }

    /**
     * Function that returns a reference to the named section. If the named
     * section doesn't match any existing section, then one is created and
     * returned.
     * 
     * Warning: No synchronization is done in this function, so any changes
     * made to the section returned by this function may not be preceded by a
     * synchronized block.
     *
     * @param sectName the name of the section to search for
     *
     * @return a reference to the named section
     */
    protected ConfigurationSection getSection(String sectName) {
        // trim the section name
        sectName = StringUtils.trim(sectName);

        // Callers must already hold this object's lock. getSectionCopy() calls this without taking
        // it.
        for (ConfigurationSection sect : this.sections) {
            if (sectName.equals(sect.getName())) {
                return sect;
            }
        }

        // if here, haven't found one, so create one and return it
        ConfigurationSection retval = new ConfigurationSection(sectName);
        this.sections.add(retval);

        return retval;
    }

    /**
     * Function that returns a copy of the named
     * section. If the named section doesn't match any existing section, an
     * instance of that section is added to the list and a 'copy' of that
     * section will be returned.
     *
     * @param sectName the name of the section to search for
     *
     * @return a copy of the named section
     */
    protected ConfigurationSection getSectionCopy(String sectName) {
        return this.getSection(sectName).newInstance();
    }

    /**
     * Function that looks up the named section and returns a reference to it.
     *
     * Warning: No synchronization is done in this function, so any changes
     * made to the section returned by this function may not be preceded by a
     * synchronized block.
     *
     * @param sectName the name of the section to search for
     *
     * @return a reference to the named section
     *
     * @throws SplkIllegalArgumentException if the section was not found
     */
    protected ConfigurationSection getSectionConst(String sectName)
      throws SplkIllegalArgumentException {
        // trim the section name
        String trimmedName = StringUtils.trim(sectName);

        for (ConfigurationSection sect : this.sections) {
            if (trimmedName.equals(sect.getName())) {
                return sect;
            }
        }

        // if here, haven't found one, so throw
        SplkIllegalArgumentException e = new SplkIllegalArgumentException(
          String.format("Unable to find section named %s.", sectName));
        // The message uses the untrimmed name as the caller passed it.
        e.logDebug();

        throw e;
    }

    /**
     * Function that copies the contents in the given configuration into this
     * configuration instance.
     * 
     * @param orig the original configuration to copy from
     */
    protected synchronized void copy(Configuration orig) {
        // Holds this object's lock while copySections() takes the lock of orig. The old list is
        // replaced, not merged.
        this.sections = orig.copySections();
    }
}
