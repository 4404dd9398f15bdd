package com.melbevik.util;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Retrieves key-value pairs for the specified resource bundle base name and locale.
 */
public final class SplkResourceBundle
{
    /**
     * Resource base name.
     */
    private final String baseName;

    /**
     * Locale name (i.e. en_US).
     */
    private final Locale locale;

    /**
     * Resource bundle.
     */
    private final ResourceBundle resource;

    /**
     * List of resource key values.
     */
    private final Map keyValues = new HashMap();

    /**
     * List of message id and description key-value pairs.
     */
    private final Map idToMessageMap = new HashMap();

    /**
     * List of description to number pairs.
     */
    private final Map messageToIdMap = new HashMap();

    /**
     * Constructs the resource bundle.<br>
     * 
     * @param baseName Resource bundle base name.
     * @param locale Locale of the resource bundle. <br>
     * If null then {@link Locale#US} is used.
     * 
     * @exception SplkObjectNotFoundException Throws ObjectNotFoundException if could not find the resource bundle for
     * the given base name and locale.
     * @throws SplkIllegalArgumentException If the parameters are {@code null} and or empty.
     */
    public SplkResourceBundle(String baseName, Locale locale)
        throws SplkObjectNotFoundException, SplkIllegalArgumentException
    {
        // A null or empty base name is rejected before any bundle lookup.
        ExceptionUtils.isNullOrEmpty(baseName, "Bundle");

        if (null == locale)
        {
            // A null locale becomes Locale.US, which is then used in the lookup, the error message
            // and getLocale.
            locale = Locale.US;
        }

        ResourceBundle aResource = null;

        try
        {
            // getBundle may fall back to a less specific or default locale. getLocale still
            // reports the locale that was requested.
            aResource = PropertyResourceBundle.getBundle(baseName, locale);
        }
        catch (MissingResourceException mre)
        {
            SplkObjectNotFoundException splkException
                = new SplkObjectNotFoundException(baseName + " resource bundle not found for locale " + locale.toString(), mre);

            splkException.logWarn();
            throw splkException;
        }

        this.resource = aResource;

        // resource must be assigned before this call because loadMessages reads it.
        loadMessages();
        this.baseName = baseName;
        this.locale = locale;
    }

    /**
     * Returns the base name of the resource bundle.
     * 
     * @return the base name of the resource bundle.
     */
    public String getBaseName()
    {
        return baseName;
    }

    /**
     * Returns the locale.
     * 
     * @return the locale.
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Returns the value for a key.
     * 
     * @param key The name of the key.
     * 
     * @return The terminal value for the key; {@code null} if the key is not found.
     */
    public Object getValue(String key)
    {
        return keyValues.get(key);
    }

    /**
     * Returns the string value for a key.
     * 
     * @param key The name of the key.
     * 
     * @return The terminal string value for the key; an empty string if the key is not found or its value is not a
     * string.
     */
    public String getStringValue(String key)
    {
        Object object = keyValues.get(key);

        if (null == object)
        {
            return "";
        }
        else if (object instanceof String)
        {
            return (String) object;
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the message associated with a numeric identifier.
     * 
     * @param number The numeric identifier of a message.
     * 
     * @return the message associated with a numeric identifier.
     */
    public String getErrorDescription(int number)
    {
        // The int is boxed to Integer so it matches the keys stored by Integer.valueOf.
        Object object = idToMessageMap.get(number);

        if (null == object)
        {
            return null;
        }
        else
        {
            // Values read from a properties bundle are Strings, so the cast holds for them.
            return (String) object;
        }
    }

    /**
     * Returns the numeric identifier associated with a message.
     * 
     * @param description The description of a message.
     * 
     * @return the numeric identifier associated with a message.
     */
    public Integer getErrorNumber(String description)
    {
        // This reverse lookup needs the exact message text. If two ids share one text, whichever
        // was enumerated last wins.
        Object object = messageToIdMap.get(description);

        if (null == object)
        {
            return null;
        }
        else
        {
            return (Integer) object;
        }
    }

    /**
     * Extracts the error messages with numeric identifiers from resource bundle into memory; all other keys are
     * stored as plain key values.
     */
    private void loadMessages()
    {
        Integer number = null;

        // get keys
        for (Enumeration keys = resource.getKeys(); keys.hasMoreElements();)
        {
            boolean messageFound = true;
            // getKeys also returns keys inherited from parent bundles.
            String key = (String) keys.nextElement();
            Object value = resource.getObject(key);

            try
            {
                // Integer.valueOf accepts "2005", "-1" and "+7" but not " 7" or "0x1F". Numeric
                // keys never go into keyValues, so getValue("2005") returns null.
                number = Integer.valueOf(key);
            }
            catch (NumberFormatException e)
            {
                keyValues.put(key, value);
                messageFound = false;
            }

            if (messageFound)
            {
                idToMessageMap.put(number, value);
                messageToIdMap.put(value, number);
            }
        }
    }

}// end of class SplkResourceBundle
