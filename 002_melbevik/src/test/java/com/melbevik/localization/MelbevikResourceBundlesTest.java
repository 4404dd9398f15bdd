package com.melbevik.localization;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.thread.MelbevikThreadContext;

import java.util.Locale;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for MelbevikResourceBundles. The static block runs SetupTestEnvironment.setup() once, when
 * the class loads and before any test. Each test that writes MelbevikThreadContext clears it in a
 * finally block, so a failed assertion cannot leave values behind for later tests.
 */
public class MelbevikResourceBundlesTest extends TestCase {

	static {
		// Setup environment on which tests rely on.
		SetupTestEnvironment.setup();
	}

	/**
	 * Returns a JUnit test suite.
	 * 
	 * @return A JUnit test suite.
	 */
	public static Test suite() {
		return new TestSuite(MelbevikResourceBundlesTest.class);
	}

	public static void main(String[] args) {
		// Runs every test method through the text runner.
		TestRunner.run(MelbevikResourceBundlesTest.class);
		suite();
	}

	public MelbevikResourceBundlesTest(String name) {
		super(name);
	}

	/**
	 * The constructor rejects a null base name with SplkIllegalArgumentException.
	 */
	public void testConstructorNullName() throws Exception {
		try {
			new MelbevikResourceBundles(null);
			fail("MelbevikResourceBundles(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// Good. Expect a SplkIllegalArgumentException.
		}
	}

	public void testConstructorEmptyName() throws Exception {
		try {
			new MelbevikResourceBundles("");
			fail("MelbevikResourceBundles(empty) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// Good. Expect a SplkIllegalArgumentException.
		}
	}

	/**
	 * A non-empty name with no matching bundle must also throw, so a bad name fails at
	 * construction and not on a later lookup.
	 */
	public void testConstructorNotEmptyNameNotExistBundle() throws Exception {
		try {
			new MelbevikResourceBundles("hi");
			fail("MelbevikResourceBundles(not exist) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// Good. Expect a SplkIllegalArgumentException.
		}
	}

	public void testConstructorNotEmptyNameExistBundleNoLocale() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			assertEquals("TestStrings", testObj.getBaseName());
		} catch (SplkIllegalArgumentException e) {
			fail("MelbevikResourceBundles(exist no locale) throw SplkIllegalArgumentException");
		}
	}

	public void testConstructorNotEmptyNameExistBundleLanguageLocale() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestLangLocaleStrings");
			assertEquals("TestLangLocaleStrings", testObj.getBaseName());
		} catch (SplkIllegalArgumentException e) {
			fail("MelbevikResourceBundles(exist lang locale) throw SplkIllegalArgumentException");
		}
	}

	public void testConstructorNotEmptyNameExistBundleLanguageCountryLocale() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestLangCountryLocaleStrings");
			assertEquals("TestLangCountryLocaleStrings", testObj.getBaseName());
		} catch (SplkIllegalArgumentException e) {
			fail("MelbevikResourceBundles(exist lang country locale) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * The bundle family exists but has no bundle for the default Locale.US, so construction must
	 * still throw.
	 */
	public void testConstructorNotEmptyNameExistBundleDiffLanguageLocale() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly
			// with the default locale(Locale.US).
			// Expect the there's no bundle we can match.
			new MelbevikResourceBundles("TestDiffLangLocaleStrings");
			fail("MelbevikResourceBundles(exist diff lang locale) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// Good. Expect a SplkIllegalArgumentException.
		}
	}

	public void testGetBaseName() throws Exception {
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		assertEquals("TestStrings", testObj.getBaseName());
	}

	public void testGetDefaultLocale() throws Exception {
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		// When no locale is given, the default is Locale.US.
		assertEquals(Locale.US, testObj.getDefaultLocale());
	}

	public void testSetDefaultLocaleNull() throws Exception {
		try {
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			testObj.setDefaultLocale(null);
			fail("setDefaultLocale(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// Good. Expect a SplkIllegalArgumentException.
		}
	}

	/**
	 * The setter must accept a locale other than the construction default and return it unchanged
	 * from getDefaultLocale.
	 */
	public void testSetDefaultLocaleNotExistCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Expect there's no exception when setting a different default
			// locale.
			testObj.setDefaultLocale(Locale.UK);
			// Expect the new default locale is set correctly.
			assertEquals(Locale.UK, testObj.getDefaultLocale());
		} catch (SplkIllegalArgumentException e) {
			fail("setDefaultLocale(not exist country) throw SplkIllegalArgumentException");
		}
	}

	public void testSetDefaultLocaleNotExistLanguageCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Expect there's no exception when setting a different default
			// locale.
			testObj.setDefaultLocale(Locale.GERMANY);
			// Expect the new default locale is set correctly.
			assertEquals(Locale.GERMANY, testObj.getDefaultLocale());
		} catch (SplkIllegalArgumentException e) {
			fail("setDefaultLocale(not exist language and country) throw SplkIllegalArgumentException");
		}
	}

	/**
	 * A null key returns the fixed text "Unknown string." and does not throw.
	 */
	public void testGetStringNull() throws Exception {
		// Instantiate a MelbevikResourceBundles object implicitly with the
		// default locale(default Locale.US).
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		// Expect a "Unknown string." returned with a null key.
		assertEquals("Unknown string.", testObj.getString(null));
	}

	/**
	 * An empty key is handled the same way as null.
	 */
	public void testGetStringEmpty() throws Exception {
		// Instantiate a MelbevikResourceBundles object implicitly with the
		// default locale(default Locale.US).
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		// Expect a "Unknown string." returned with an empty key.
		assertEquals("Unknown string.", testObj.getString(""));
	}

	/**
	 * An unknown key also gives "Unknown string.", so callers never receive null.
	 */
	public void testGetStringNotMatchKey() throws Exception {
		// Instantiate a MelbevikResourceBundles object implicitly with the
		// default locale(default Locale.US).
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		// Expect a "Unknown string." returned with a key that doesn't exist in
		// the bundles.
		assertEquals("Unknown string.", testObj.getString("no match"));
	}

	public void testGetStringMatchKey() throws Exception {
		// Instantiate a MelbevikResourceBundles object implicitly with the
		// default locale(default Locale.US).
		MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
		assertEquals("there", testObj.getString("hi"));
		assertEquals("are you?", testObj.getString("how"));
	}

	public void testGetStringMatchKeyContextJunkLanguage() throws Exception {
		// An unrecognised language code falls back to the default locale's bundle, here en US.
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a junk language in the context.
			MelbevikThreadContext.setValue("language code", "ab");
			// Expect a "en US one" returned with a junk language.
			assertEquals("en US one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * The fallback follows the current default locale, not the one set at construction.
	 */
	public void testGetStringMatchKeyContextJunkLanguageAfterSetDefaultLocaleGermany() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object and change its
			// default locale to Locale.GERMANY.
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// After this call a junk language resolves to the de bundle.
			testObj.setDefaultLocale(Locale.GERMANY);
			// Set a junk language in the context.
			MelbevikThreadContext.setValue("language code", "ab");
			// Expect a "de one" returned with a junk language.
			assertEquals("de one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * The upper-case "EN" must still match the lower-case en bundle.
	 */
	public void testGetStringMatchKeyContextEnglishLanguage() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set an English language in the context.
			MelbevikThreadContext.setValue("language code", "EN");
			// Expect a "en US one" returned with an English language.
			assertEquals("en US one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextEnglishLanguageUSCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set an English language and US country in the context.
			MelbevikThreadContext.setValue("language code", "EN");
			// Language plus country selects the most specific bundle, here en US.
			MelbevikThreadContext.setValue("country code", "US");
			// Expect a "en US one" returned with an English language and US
			// country.
			assertEquals("en US one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * An unmatched variant is dropped, and lookup falls back to the language and country bundle.
	 */
	public void testGetStringMatchKeyContextEnglishLanguageUSCountryJunkVariant() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set an English language, US country and a junk variant in the
			// context.
			MelbevikThreadContext.setValue("language code", "EN");
			MelbevikThreadContext.setValue("country code", "US");
			// Variant is read only with language and country, and "junk" matches no bundle.
			MelbevikThreadContext.setValue("variant code", "junk");
			// Expect a "en US one" returned with an English language and US
			// country and a junk variant.
			assertEquals("en US one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextEnglishLanguageUKCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set an English language and UK country in the context.
			MelbevikThreadContext.setValue("language code", "EN");
			// The country code "UK" must select its own bundle, not the en US default.
			MelbevikThreadContext.setValue("country code", "UK");
			// Expect a "en UK one" returned with an English language and UK
			// country.
			assertEquals("en UK one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * With no bundle for the language, lookup returns to the default locale and not to an error.
	 */
	public void testGetStringMatchKeyContextFrenchLanguage() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a French language in the context.
			MelbevikThreadContext.setValue("language code", "FR");
			// We don't have a French bundle, so we expect a "en US one"
			// returned.
			assertEquals("en US one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * Language alone, upper-case, selects the de bundle.
	 */
	public void testGetStringMatchKeyContextGermanLanguage() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a German language in the context.
			MelbevikThreadContext.setValue("language code", "DE");
			// Expect a "de one" returned.
			assertEquals("de one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextChineseLanguage() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a Chinese language in the context.
			MelbevikThreadContext.setValue("language code", "zh");
			// Expect a "zh one" returned.
			assertEquals("zh one", testObj.getString("one"));
			// A non-ASCII key must resolve and return its non-ASCII value without change.
			assertEquals("\u60a8\u7684\u6d4f\u89c8\u5668\u7981", testObj.getString("\u4fe1\u606f\u3002"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextChineseLanguageChinaCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a Chinese language and China country in the context.
			MelbevikThreadContext.setValue("language code", "zh");
			// This language and country pair has its own bundle for "one".
			MelbevikThreadContext.setValue("country code", "CH");
			// Expect a "zh ch one" returned.
			assertEquals("zh ch one", testObj.getString("one"));
			// The same value is expected for zh with no country, with this country and with a junk
			// country.
			assertEquals("\u60a8\u7684\u6d4f\u89c8\u5668\u7981", testObj.getString("\u4fe1\u606f\u3002"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextChineseLanguageJunkCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a Chinese language and a junk country in the context.
			MelbevikThreadContext.setValue("language code", "zh");
			// An unmatched country falls back to the language-only zh bundle.
			MelbevikThreadContext.setValue("country code", "AB");
			// Expect a "zh one" returned.
			assertEquals("zh one", testObj.getString("one"));
			assertEquals("\u60a8\u7684\u6d4f\u89c8\u5668\u7981", testObj.getString("\u4fe1\u606f\u3002"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	public void testGetStringMatchKeyContextJapaneseLanguageJapanCountry() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a Japanese language and Japan country in the context.
			MelbevikThreadContext.setValue("language code", "ja");
			// The lower-case country "jp" must still match the JP bundle.
			MelbevikThreadContext.setValue("country code", "jp");
			// Expect a "ja JP one" returned.
			assertEquals("ja JP one", testObj.getString("one"));
			assertEquals("\u30d6\u30e9\u30a6\u30b6\u3067\u30dd", testObj.getString("\u60c5\u5831\u3002"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * Language, country and a known variant select the most specific bundle.
	 */
	public void testGetStringMatchKeyContextJapaneseLanguageJapanCountryJISVariant() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Set a Japanese language and Japan country and JIS variant in the
			// context.
			MelbevikThreadContext.setValue("language code", "ja");
			MelbevikThreadContext.setValue("country code", "jp");
			// The variant value must match the bundle variant exactly, so the constant is used and
			// not a literal.
			MelbevikThreadContext.setValue("variant code", IVariants.SHIFT_JIS_VARIANT);
			// Expect a "ja JP JIS one" returned.
			assertEquals("ja JP JIS one", testObj.getString("one"));
		} finally {
			MelbevikThreadContext.clearAll();
		}
	}

	/**
	 * One instance serves locales that change between calls. Each lookup must use the context as
	 * it is now, with no locale or bundle kept from an earlier call.
	 */
	public void testGetStringMatchKeyContextMixLanguages() throws Exception {
		try {
			// Instantiate a MelbevikResourceBundles object implicitly with the
			// default locale(default Locale.US).
			MelbevikResourceBundles testObj = new MelbevikResourceBundles("TestStrings");
			// Switch languages, see if there's mix up in localization in the
			// same holding bundle.

			// First getString is Japanese.
			MelbevikThreadContext.setValue("language code", "ja");
			MelbevikThreadContext.setValue("country code", "jp");
			MelbevikThreadContext.setValue("variant code", IVariants.SHIFT_JIS_VARIANT);
			assertEquals("ja JP JIS one", testObj.getString("one"));

			// Second getString is German.
			MelbevikThreadContext.clearAll();
			MelbevikThreadContext.setValue("language code", "DE");
			assertEquals("de one", testObj.getString("one"));

			// Third getString is Japanese again.
			MelbevikThreadContext.clearAll();
			MelbevikThreadContext.setValue("language code", "ja");
			MelbevikThreadContext.setValue("country code", "jp");
			MelbevikThreadContext.setValue("variant code", IVariants.SHIFT_JIS_VARIANT);
			// Expect a "ja JP JIS one" returned.
			assertEquals("ja JP JIS one", testObj.getString("one"));
		} finally {
			// Also clears the values set after the last clearAll in the try block.
			MelbevikThreadContext.clearAll();
		}
	}

}
