package com.melbevik.localization;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.thread.MelbevikThreadContext;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The <code>MelbevikResourceBundles</code> class provides methods for getting
 * localized strings from {@link ResourceBundle}s.
 */
public class MelbevikResourceBundles {
  /// Key for getting the language code from the MelbevikThreadContext.
  public static final String LANGUAGE_KEY = "language code";
  /// Key for getting the country code from the MelbevikThreadContext.
  public static final String COUNTRY_KEY = "country code";
  /// Key for getting the variant code from the MelbevikThreadContext.
  public static final String VARIANT_KEY = "variant code";
  /// The string that is returned when a localized string cannot be found.
  public static final String UNKNOWN_STRING = "Unknown string.";
  
  ///SPL-J logger for this class.
  private static final SplkLoggerSSFJ log
      = new SplkLoggerSSFJ(MelbevikResourceBundles.class);

  /**
   * The base name of the properties file to use.
   */
  private final String baseName;
  
  /**
   * {@link HashMap} of {@link Locale}s and {@link ResourceBundle}s, accessed
   * only from synchronized methods.
   * New <code>Locale</code>s and <code>ResourceBundle</code>s are added to this
   * list as needed.
   */
  private final Map<Locale, ResourceBundle> bundles
      = new HashMap<Locale, ResourceBundle>();
  
  /**
   * The default <code>Locale</code> to use when no other <code>Locale</code>
   * can be found.
   */
  private Locale defaultLocale;
  
  /**
   * The default <code>ResourceBundle</code> to use when no other
   * <code>ResourceBundle</code> can be found.
   */
  private ResourceBundle defaultBundle;
  
  /**
   * Creates a new <code>MelbevikResourceBundles</code> instance.
   * @param baseName The base name of the <code>ResourceBundles</code> to use.
   * @throws SplkIllegalArgumentException Base name is null or empty.
   */
  public MelbevikResourceBundles(final String baseName)
      throws SplkIllegalArgumentException {
    // baseName must be assigned before setDefaultLocale, which uses it to load the en_US bundle
    // immediately. If that bundle is missing, construction throws.
    try {
      log.callBegin("Base name <%s>.", baseName);
      ExceptionUtils.isNullOrEmpty(baseName, "Base name");
      this.baseName = baseName;
      setDefaultLocale(new Locale("en", "US"));
    } finally {
      log.callEnd();
    }
  }
  
  /**
   * Returns the base name of this instance.
   * @return The base name of this instance.
   */
  public String getBaseName() {
    return baseName;
  }
  
  /**
   * Returns the default locale to use for this instance.
   * @return The default locale to use for this instance.
   */
  public synchronized Locale getDefaultLocale() {
    return defaultLocale;
  }
  /**
   * Sets the default locale to use for this instance.
   * @param locale The default locale to use for this instance.
   * @throws SplkIllegalArgumentException Locale is null.
   */
  public synchronized void setDefaultLocale(final Locale locale)
      throws SplkIllegalArgumentException {
    try {
      log.callBegin("Locale <%s>.", locale);
      ExceptionUtils.isNull(locale, "Locale");
      // Reselecting the current default skips the reload. Bundles cached under earlier defaults
      // stay in the map.
      if (!locale.equals(defaultLocale)) {
        // Assigned before defaultLocale, so a missing bundle throws with both fields unchanged.
        defaultBundle
            = PropertyResourceBundle.getBundle(baseName, locale);
        defaultLocale = locale;
        bundles.put(locale, defaultBundle);
        log.debug(
            "Added resource bundle for locale <%s> base name <%s>.",
            locale, baseName);
      }
    } catch (MissingResourceException nestedException) {
      SplkIllegalArgumentException e
          = new SplkIllegalArgumentException(
              "Resource bundle for base name "
              + baseName
              + " locale "
              + locale
              + " not found.",
              nestedException);
      e.logDebug();
      throw e;
    } finally {
      log.callEnd();
    }
  }
  
  /**
   * Returns a localized string.  First a {@link MelbevikThreadContext} is
   * checked for language, country, and variant codes.  If no context is found,
   * then the default locale is used.
   * @param key The key used to find the localized string.
   * @return The localized string using the current {@link Locale}.
   */
  public String getString(final String key) {
    try {
      log.callBegin("Key <%s>.",
          key);
      // A null or empty key yields UNKNOWN_STRING rather than an exception.
      if (StringUtils.isNullOrEmpty(key)) {
        log.debug("Internal error: Key is null or empty.");
        return UNKNOWN_STRING;
      }
      /* Get the resource bundle and string. */
      ResourceBundle bundle = getResourceBundle();
      // A key absent from the bundle throws MissingResourceException, which is turned into
      // UNKNOWN_STRING below.
      String result = bundle.getString(key);
      log.trace("Result <%s>.", result);
      return result;
    } catch (MissingResourceException nestedException) {
      log.SSFJ3000(key, getLocale(), baseName, nestedException);
      return UNKNOWN_STRING;
    } finally {
      log.callEnd();
    }
  }
  
  /**
   * This method returns a <code>Locale</code> instance using the current
   * {@link MelbevikThreadContext} values.  If the context is not set, then the
   * default locale's language, country, and variant codes are used.
   * @return A <code>Locale</code> instance for this query.
   */
  private Locale getLocale() {
    /* Check context and then default locale. */
    Locale defLocale = getDefaultLocale();
    // Each part falls back on its own. With an en_US default and only language "fr" in the
    // context, the result is fr_US.
    String language
        = MelbevikThreadContext.getValue(
            LANGUAGE_KEY, defLocale.getLanguage());
    String country
        = MelbevikThreadContext.getValue(COUNTRY_KEY, defLocale.getCountry());
    String variant
        = MelbevikThreadContext.getValue(VARIANT_KEY, defLocale.getVariant());
    // This locale is the cache key, so each distinct context combination gets its own entry.
    return new Locale(language, country, variant);
  }
  
  /**
   * Returns a suitable {@link ResourceBundle} instance.  First look for one
   * that matches the current locale.  If only the US English bundle is found
   * and the default locale is not US English, the default bundle is used.
   * @return A suitable <code>ResourceBundle</code> based on the current locale.
   */
  private synchronized ResourceBundle getResourceBundle() {
    /* Find the bundle if it's already loaded. */
    Locale locale = getLocale();
    try {
      ResourceBundle bundle = bundles.get(locale);
      if (null == bundle) {
        /*
         * Bundle doesn't exist. Make sure the ResourceBundle exists for the
         * locale being requested. This is done by asking for the locale and
         * getting a locale in return. If the locale returned is different than
         * the one request then the requested resource bundle does not exist.
         */
        bundle = PropertyResourceBundle.getBundle(baseName, locale);
        // When a non-US request resolves to the en_US bundle and the default locale is not en_US,
        // the default bundle is used instead. With a de_DE default, an unmatched fr_FR request
        // then gets German text, not English.
        if (!Locale.US.equals(locale)
            && Locale.US.equals(bundle.getLocale())
            && !Locale.US.equals(defaultLocale)) {
          log.debug("No resource bundle found for locale <%s>."
              + " Using default resource bundle for locale <%s>.",
              locale, defaultLocale);
          bundle = defaultBundle;
        }
        // The result is cached, including a substituted default bundle. Later default-locale
        // changes do not update entries already stored.
        bundles.put(locale, bundle);
        log.debug("Added resource bundle for locale <%s> base name <%s>.",
            locale, baseName);
      }
      return bundle;
    } catch (MissingResourceException nestedException) {
      /* Fall back to the default resource bundle. */
      log.SSFJ3001(locale, baseName, nestedException);
      // This fallback is not cached, so the next call looks the bundle up again.
      return defaultBundle;
    }
  }
}
