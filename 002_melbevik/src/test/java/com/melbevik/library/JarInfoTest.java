package com.melbevik.library;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.jar.Attributes;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests JarInfo.
 */
public class JarInfoTest extends TestCase {
  /**
   * Configure test environment.
   */
  static {
    // Runs once, before any test in this class.
    SetupTestEnvironment.setup();
  }

  /**
   * Returns the suite of tests to run.
   * @return suite of tests to run.
   */
  public static Test suite() {
    Test test = new TestSuite(JarInfoTest.class);
    return test;
  }

  /**
   * Run the suite of tests.
   * @param args unused
   */
  public static void main(final String[] args) {
    TestRunner.run(JarInfoTest.class);
    suite();

  }

  /** Jar used for testing. */
  private static final String TEST_JAR_NAME = "commons-codec-1.4.jar";

  /**
   * Constructor for JarInfoTest.
   * @param name Name of the test.
   */
  public JarInfoTest(final String name) {
    super(name);
  }

  /**
   * Tests JarInfo(null name).
   * @throws Exception Unexpected exception.
   */
  public void testConstructorNullName() throws Exception {
    // Validation happens at construction, so a null name never produces an instance.
    try {
      new JarInfo(null);
      fail("JarInfo(null) did not throw SplkIllegalArgumentException");
    } catch (SplkIllegalArgumentException e) {
      // Pass.
    }
  }

  /**
   * Tests JarInfo(empty name).
   * @throws Exception Unexpected exception.
   */
  public void testConstructorEmptyName() throws Exception {
    try {
      new JarInfo("");
      fail("JarInfo(empty name) did not throw SplkIllegalArgumentException");
    } catch (SplkIllegalArgumentException e) {
      // Pass.
    }
  }

  /**
   * Tests JarInfo(junk name).
   * @throws Exception Unexpected exception.
   */
  public void testConstructorJunkName() throws Exception {
    // The constructor does not look for the jar, so an unknown name is accepted. The failure comes
    // later, at load time.
    try {
      new JarInfo("junk.jar");
    } catch (SplkIllegalArgumentException e) {
      fail("JarInfo(junk name) throw SplkIllegalArgumentException");
    }
  }

  /**
   * Tests JarInfo(test jar name).
   * @throws Exception Unexpected exception.
   */
  public void testConstructorSplkStd4JName() throws Exception {
    try {
      new JarInfo(TEST_JAR_NAME);
    } catch (SplkIllegalArgumentException e) {
      fail("JarInfo(SPLKSTD4J_JAR_NAME) throw SplkIllegalArgumentException");
    }
  }

  /**
   * Tests getProductName() not loaded.
   * @throws Exception Unexpected exception.
   */
  public void testGetProductNameNotLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    // Before loading, the getters return "" instead of throwing.
    assertEquals("", jarInfo.getProductName());
  }

  /**
   * Tests getProductName() loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetProductNameValidJarLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // Expected values come from the commons-codec-1.4 manifest, so these tests need that jar on
    // the test classpath.
    assertEquals("Commons Codec", jarInfo.getProductName());
  }

  /**
   * Tests getProductVersion() not loaded.
   * @throws Exception Unexpected exception.
   */
  public void testGetProductVersionNotLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    assertEquals("", jarInfo.getProductVersion());
  }

  /**
   * Tests getProductVersion() loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetProductVersionValidJarLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    assertEquals("1.4", jarInfo.getProductVersion());
  }

  /**
   * Tests getBuild() not loaded.
   * @throws Exception Unexpected exception.
   */
  public void testGetBuildNotLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    assertEquals("", jarInfo.getBuild());
  }

  /**
   * Tests getBuild() loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetBuildValidJarLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // The build comes from Implementation-Version, which in this jar equals the specification
    // version "1.4".
    assertEquals("1.4", jarInfo.getBuild());
  }

  /**
   * Tests getAttributeValue(...) not loaded.
   * @throws Exception Unexpected exception.
   */
  public void testGetAttributeValueNotLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    try {
      // Unlike the getters, arbitrary attribute lookup throws until the manifest is loaded.
      jarInfo.getAttributeValue(Attributes.Name.IMPLEMENTATION_VENDOR, "");
      fail(
        "getAttributeValue not loaded did not throw SplkIllegalStateException");
    } catch (SplkIllegalStateException e) {
      // Pass
    }
  }

  /**
   * Tests getAttributeValue(validName, "") loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetAttributeValueValidNameEmptyDefaultValidJarLoaded()
      throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // Attributes other than the three cached fields are still readable once loaded.
    assertEquals("The Apache Software Foundation",
        jarInfo.getAttributeValue(Attributes.Name.IMPLEMENTATION_VENDOR, ""));
  }

  /**
   * Tests getAttributeValue(null, "") loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetAttributeValueNullNameEmptyDefaultValidJarLoaded()
      throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // A null attribute name returns the default instead of throwing.
    assertEquals("", jarInfo.getAttributeValue(null, ""));
  }


  /**
   * Tests getAttributeValue(notFound, "") loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetAttributeValueNotFoundNameEmptyDefaultValidJarLoaded()
      throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // EXTENSION_INSTALLATION is absent from this manifest, so the supplied default comes back.
    assertEquals("",
        jarInfo.getAttributeValue(Attributes.Name.EXTENSION_INSTALLATION, ""));
  }

  /**
   * Tests getAttributeValue(notFound, "Hello") loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testGetAttributeValueNotFoundNameHelloDefaultValidJarLoaded()
      throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    // A non-empty default shows that the caller's value, not a fixed "", is returned.
    assertEquals("Hello",
        jarInfo.getAttributeValue(Attributes.Name.EXTENSION_INSTALLATION, "Hello"));
  }

  /**
   * Tests toString() not loaded.
   * @throws Exception Unexpected exception.
   */
  public void testToStringValidJarNotLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo("commons-codec-1.4.jar");
    // Pins the exact toString layout, so any change to field order, quoting or separators breaks
    // this test.
    assertEquals("JarInfo{name='"
        + TEST_JAR_NAME
        + "'," + "isManifestLoaded=false," + "productName=''"
        + "," + "productVersion=''"
        + "," + "build=''}", jarInfo.toString());
  }

  /**
   * Tests toString() loaded with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testToStringValidJarLoaded() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    jarInfo.loadManifestInformation();
    assertEquals("JarInfo{name='"
        + TEST_JAR_NAME
        + "'," + "isManifestLoaded=true," + "productName='Commons Codec'"
        + "," + "productVersion='1.4'"
        + "," + "build='1.4'}", jarInfo.toString());
  }

  /**
   * Tests loadManifestInformation() with invalid name.
   * @throws Exception Unexpected exception.
   */
  public void testLoadManifestInformationJunkName() throws Exception {
    JarInfo jarInfo = new JarInfo("junk.jar");
    try {
      // Fails at load with not-found, not with an I/O error, because no manifest path contains
      // "junk.jar".
      jarInfo.loadManifestInformation();
      fail("loadManifestInformation() junk.jar did not throw "
          + "SplkObjectNotFoundException");
    } catch (SplkObjectNotFoundException e) {
      // Pass.
    }
  }

  /**
   * Tests loadManifestInformation() with valid name.
   * @throws Exception Unexpected exception.
   */
  public void testLoadManifestInformationValidName() throws Exception {
    JarInfo jarInfo = new JarInfo(TEST_JAR_NAME);
    try {
      jarInfo.loadManifestInformation();
    } catch (SplkException e) {
      fail("loadManifestInformation() valid name throw "
          + e);
    }
  }

  /**
   * Sets up the test environment.
   * @throws Exception Unexpected exception.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Logging is reconfigured before every test.
    SplkLoggerSSFJ.configureAll("SplkStd4J.properties");
  }

  /**
   * Tears down the test environment.
   * @throws Exception Unexpected exception.
   */
  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }
}
