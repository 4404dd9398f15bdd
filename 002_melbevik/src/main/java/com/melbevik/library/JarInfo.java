package com.melbevik.library;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Wrapper for accessing jar information.
 */
public class JarInfo {
  /**
   * Name of manifest file for jars.
   */
  public static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";

  /**
   * Jar product name attribute.
   */
  public static final Attributes.Name PRODUCT_NAME_ATTR = Attributes.Name.SPECIFICATION_TITLE;

  /**
   * Jar product version attribute.
   */
  public static final Attributes.Name PRODUCT_VERSION_ATTR = Attributes.Name.SPECIFICATION_VERSION;

  /**
   * Jar build attribute.
   */
  public static final Attributes.Name BUILD_ATTR = Attributes.Name.IMPLEMENTATION_VERSION;

  /**
   * SplkStd4J jar name.
   */
  public static final String SPLKSTD4J_JAR_NAME = "SplkStd4J.jar";

  /**
   * SPL-J logger for this class.
   */
  private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(JarInfo.class);

  /**
   * Jar name.
   */
  private String name;

  /**
   * Product name.
   */
  private String productName = "";

  /**
   * Product version.
   */
  private String productVersion = "";

  /**
   * Product build.
   */
  private String build = "";

  /**
   * Indicates if manifest is loaded.
   */
  private boolean isManifestLoaded;

  /**
   * Manifest information.
   */
  private Manifest manifest;

  /**
   * Manifest attributes map.
   */
  private Attributes attributes;

  /**
   * Create a new JarInfo.
   * @param name Name of this jar.
   * @throws SplkIllegalArgumentException Name is null or empty.
   */
  public JarInfo(final String name) throws SplkIllegalArgumentException {
    // callEnd sits in finally so the call trace is closed even when name validation throws.
    try {
      log.callBegin("Begin. Name <%s>.", name);
      // A null or empty name is rejected here. The name is never checked against the classpath; it
      // is only matched against manifest URL paths during loading.
      ExceptionUtils.isNullOrEmpty(name, "Jar name");
      this.name = name;
    } finally {
      log.callEnd();
    }
  }

  /**
   * Returns the product name.
   * @return Product name.
   */
  public synchronized String getProductName() {
    // Returns "" until loadManifestInformation succeeds; unlike getAttributeValue, this getter
    // does not require loading.
    return this.productName;
  }

  /**
   * Returns the product version.
   * @return Product version.
   */
  public synchronized String getProductVersion() {
    return this.productVersion;
  }

  /**
   * Returns the build.
   * @return Build.
   */
  public synchronized String getBuild() {
    return this.build;
  }

  /**
   * Returns an attribute value.
   * @param name Name to find
   * @param defaultValue Value to return if name not found.
   * @return Attribute value.
   * @throws SplkIllegalStateException
   *  Manifest information has not been loaded.
   */
  public synchronized String getAttributeValue(final Attributes.Name name,
      final String defaultValue) throws SplkIllegalStateException {
    // attributes is null before loading, so lookups must be refused rather than attempted.
    throwIfNotLoaded();
    return getAttributeValue(this.attributes, name, defaultValue);
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder("JarInfo{");
    buffer.append("name='");
    buffer.append(this.name);
    buffer.append("',isManifestLoaded=");
    buffer.append(this.isManifestLoaded);
    buffer.append(",productName='");
    buffer.append(this.productName);
    buffer.append("',productVersion='");
    buffer.append(this.productVersion);
    buffer.append("',build='");
    buffer.append(this.build);
    buffer.append("'}");
    return buffer.toString();
  }

  /**
   * Loads the manifest information for this jar.
   * @throws SplkObjectNotFoundException Manifest URL can not be found.
   * @throws SplkIOException I/O exception getting manifest.
   */
  public synchronized void loadManifestInformation()
      throws SplkObjectNotFoundException, SplkIOException {
    try {
      log.callBegin();
      // Loading happens at most once per instance; later calls do not reread the manifest.
      if (this.isManifestLoaded) {
        log.call("Manifest information has already been loaded.");
        return;
      }
      URL url = getManifestUrl(this.name);
      try (InputStream stream = url.openStream()) {
        this.manifest = new Manifest(stream);
      }
      this.attributes = this.manifest.getMainAttributes();
      // A missing or empty attribute is stored as "".
      this.productName = getAttributeValue(
          this.attributes, PRODUCT_NAME_ATTR, "");
      this.productVersion = getAttributeValue(
          this.attributes, PRODUCT_VERSION_ATTR, "");
      this.build = getAttributeValue(
          this.attributes, BUILD_ATTR, "");
      log.debug("Product name <%s> Version <%s> Build <%s>.",
          this.productName, this.productVersion, this.build);
      // Set only after every field is filled, so an I/O failure leaves the instance unloaded and a
      // later call tries again.
      this.isManifestLoaded = true;
    } catch (IOException nestedException) {
      SplkIOException e = new SplkIOException(String
          .format("Unable to access manifest for <%s>.", this.name),
          nestedException);
      e.logDebug();
      throw e;
    } finally {
      log.callEnd();
    }
  }

  /**
   * Throws an SplkIllegalStateException if not loaded.
   * @throws SplkIllegalStateException Manifest information has not been loaded.
   */
  private void throwIfNotLoaded() throws SplkIllegalStateException {
    if (!this.isManifestLoaded) {
      SplkIllegalStateException e = new SplkIllegalStateException(
          "Manifest has not been loaded.");
      e.logDebug();
      throw e;
    }
  }

  /**
   * Gets an attribute value.
   * @param attributes Attributes to search.
   * @param name Attribute name.
   * @param defaultValue Default value.
   * @return Attribute value.
   */
  private String getAttributeValue(final Attributes attributes,
      final Attributes.Name name, final String defaultValue) {
    // An empty value counts as absent. A null name finds nothing and also yields the default.
    String value = attributes.getValue(name);
    if (null == value || value.length() == 0) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Iterates over the manifest resources and returns the URL for the jar.
   * @param jar Name of jar to find manifest for.
   * @return Url for manifest information.
   * @throws SplkObjectNotFoundException Manifest URL can not be found.
   * @throws SplkIOException I/O exception getting manifest.
   */
  private URL getManifestUrl(final String jar)
      throws SplkObjectNotFoundException, SplkIOException {
    try {
      log.callBegin("Begin. Jar <%s>.", jar);
      // Only manifests visible to this class's loader are searched, in the order the loader
      // enumerates them.
      ClassLoader classLoader = JarInfo.class.getClassLoader();
      Enumeration<URL> manifestList = classLoader.getResources(MANIFEST_FILE);
      URL url = null;
      while (manifestList.hasMoreElements()) {
        url = manifestList.nextElement();
        log.dump("URL <%s>.", url);
        // This is a substring test on the path, and the first hit wins. For example,
        // "codec-1.4.jar" also matches a path ending in
        // "commons-codec-1.4.jar!/META-INF/MANIFEST.MF".
        if (url.getPath().indexOf(jar) != -1) {
          log.call("Manifest URL <%s>.", url);
          return url;
        }
      }
      // Reached when no manifest path contains the name, including when the loader finds no
      // manifests at all.
      SplkObjectNotFoundException e = new SplkObjectNotFoundException(
          String.format("Unable to find manifest for <%s>.", jar));
      e.logDebug();
      throw e;
    } catch (IOException nestedException) {
      SplkIOException e = new SplkIOException(String
          .format("Unable to access manifest for <%s>.", jar),
          nestedException);
      e.logDebug();
      throw e;
    } finally {
      log.callEnd();
    }
  }
}
