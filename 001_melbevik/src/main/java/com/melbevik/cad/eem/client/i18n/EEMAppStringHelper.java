package com.melbevik.cad.eem.client.i18n;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/* For extraction purposes. Do not remove.
e("com.melbevik.cad.eem.client.resources.strings.AemClientStrings")
*/



/**
 * The Class <code>EEMAppStringHelper</code>.
 * @see #getInstance()
 * @see #getString(String)
 * @see <code>IEEMAppStrings</code>
 * @see <code>ResourceBundle</code>
 */
public class EEMAppStringHelper implements IEEMAppStrings {
	
	/** The logger instance for this class. */
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(EEMAppStringHelper.class);

    /** Locale object.  Default is US. */
	private Locale locale = Locale.US;

	/** The default app bundle. */	
	private ResourceBundle defaultBundle;

	/** The localized app bundle. */
	private ResourceBundle localizedBundle;

	/** Date/time format for the locale. */
	private DateFormat dateFormat;

    /**
     * The singleton instance.
     */
	private static final EEMAppStringHelper instance = new EEMAppStringHelper();


    /**
     *  Sets the date format for the default US locale and loads the default bundle.
     */
	private EEMAppStringHelper()
	{
	    // Set before the bundle load so getDateFormat has a US value even when the default bundle
	    // fails to load.
	    setDateFormat(locale);
        defaultBundle = null;
        try
        {
            // The US bundle is the fallback for keys missing from the localized bundle. If this
            // load fails it stays null, and a missing localized key then fails outright.
            defaultBundle = PropertyResourceBundle.getBundle(IEEMAppStrings.EEMAPP_BUNDLE, Locale.US);
        }
        catch (Exception e)
        {
            log.EEMUI2000("defaultBundle", IEEMAppStrings.EEMAPP_BUNDLE, Locale.US);
            log.debug("Unable to load default bundle.");
            log.stack(e);
        }
	}

    /**
     * Gets the singleton instance.
     * @return the singleton instance of this class.
     */
	public static EEMAppStringHelper getInstance() {
		return instance;
	}

    /**
	 * This method finds the appropriate resource for the app to use and returns it to the caller.
	 * Falls back to the default bundle if the key is missing from the localized bundle.
	 * @param key the identifier for the resource that the UI wants
	 * @return the resource in a string format.
	 * @throws SplkIllegalArgumentException
	 */
	public synchronized String getString(final String key) throws SplkIllegalArgumentException
	{
		try
		{
			ExceptionUtils.checkIfNullOrEmpty(key, 9999, "Internal error: Key is null or empty.");

            // If setLocale was never called, the localized bundle is loaded here for the current
            // locale. This throws SplkIllegalArgumentException when no bundle exists.
            checkIfResourceBundleExist();

			String result = null;
			try
			{
				// getBundle already chains parent bundles for the locale, so this fallback only
				// adds keys found in the US bundle.
				result = localizedBundle.getString(key);
            }
            catch (MissingResourceException missingException)
            {
                log.debug("Unable to get string <%s> from localized bundle.", key);
                if (defaultBundle == null)
                {
                    log.debug("Default bundle is not loaded.");
                    throw missingException;
                }
                log.debug("Using default bundle.");
                result = defaultBundle.getString(key);
            }

            // Property values are trimmed. result is non-null here because getString throws rather
            // than returning null.
            return result.trim();
		}
		catch (MissingResourceException nestedException)
		{
			// Both paths end here: a key missing with no default bundle, and a key missing from
			// the default bundle too.
			final SplkIllegalArgumentException e = new SplkIllegalArgumentException("No object for the given key  " + key + " can be found.", nestedException);
			
			log.EEMUI2001(key);
			log.debug(e.toString());
			
			throw e;
		}

	}

    /**
     * Gets the string for the given key or returns the default value.
     * @param key          The identifier for the resource that the caller wants.
     * @param defaultValue The value to return if the resource isn't found.
     * @return The resource in a string format.
     */
    public synchronized String getString(String key, String defaultValue)
    {
        String result = defaultValue;

        // A null or blank key, including whitespace-only such as "  ", returns defaultValue
        // without a lookup or a log entry.
        if ((key != null) && (!key.trim().equals("")))
        {
            try
            {
                // The lock is reentrant, so this nested synchronized call on the same instance
                // does not block.
                result = getString(key);
            }
            catch (SplkIllegalArgumentException ex)
            {
                log.debug("Unable to load resource for <%s> using default value <%s>.", key, defaultValue);
                log.stack(ex);
            }
        }

        return result;
    }

    /**
	 * Returns the localized date format for this locale.
	 * @return The localized date format.
	 */
	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Returns the current locale.
	 * @return The current locale.
	 */
	public Locale getLocale()
	{
		return locale;
	}
	
	/**
	 * Sets the locale and refreshes the corresponding localized resource bundle.
	 * @param locale The new locale.
	 * @throws SplkIllegalArgumentException 
	 */
	public synchronized void setLocale(final Locale locale) throws SplkIllegalArgumentException 
	{
	    try
	    {
	        log.callBegin("Locale <%s>.", locale);
	        
    		ExceptionUtils.checkIfNull(locale, 9999, "Internal error: Locale is null.");
    		log.debug("Setting locale to <%s>.", locale); 
    		
            // If setBundle throws below, locale and the JVM default keep the new value and
            // localizedBundle is left null. The next getString then retries the load.
            this.locale = locale;
            
            // This changes the default locale for the whole JVM, not just this helper.
            Locale.setDefault(locale);
            
            setBundle(locale);
            setDateFormat(locale);
            
            log.EEMUI0000(locale);
	    }
	    finally
	    {
	        log.callEnd();
	    }
	}
	
	/**
	 * Loads the localized bundle for the current locale if it isn't loaded yet.
	 * The synchronization here blocks the other synchronized methods while it runs.
	 * @throws SplkIllegalArgumentException 
	 */
	private synchronized void checkIfResourceBundleExist() throws SplkIllegalArgumentException
	{
		// A null bundle means not yet loaded or a failed previous load.
		if (localizedBundle == null)
		{
			setBundle(locale);
		}
	}

    /**
	 * Builds the localized resource bundle object.
	 * This is where the properties files are wrapped into a resource bundle object.
	 * @param locale The new locale.
	 * @throws SplkIllegalArgumentException 
	 */
	private void setBundle(final Locale locale) throws SplkIllegalArgumentException
	{
		try
		{
			// Cleared first so a failed load leaves null rather than the previous locale's bundle.
			localizedBundle = null;
			localizedBundle = PropertyResourceBundle.getBundle(EEMAPP_BUNDLE, locale);
		}
		catch (MissingResourceException nestedException)
		{
			final SplkIllegalArgumentException e = new SplkIllegalArgumentException("No resource localizedBundle for the base name " + EEMAPP_BUNDLE + " locale " + locale + " can be found.", nestedException);
			
			log.EEMUI2000("localizedBundle", EEMAPP_BUNDLE, locale);
			log.debug(e.toString());
			
			throw e;
		}

	}


	/**
	 * Sets the date format.
	 * @param locale The locale.
	 */
	private void setDateFormat(final Locale locale)
	{
		dateFormat = null;
		// LONG date style with LONG time style.
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
	}
}
