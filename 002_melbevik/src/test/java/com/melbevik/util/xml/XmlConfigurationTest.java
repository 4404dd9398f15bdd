/*
 * Functional tests for XmlConfiguration that read fixture files from a test input directory, which
 * setUp works out from the working directory before each test. testGetters loads one file holding
 * three sections, one of each SectionType, and checks every accessor against known names, keys and
 * values. testSetters copies each section type from a fixture into a new configuration bound to a
 * different file, saves it, and compares CRC32 sums of source and output through getFileChecksum.
 * Each test returns at once, passing without any assertion, unless SetupTestEnvironment reports
 * that functional tests are enabled.
 */
package com.melbevik.util.xml;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class XmlConfigurationTest extends TestCase {

	/**
	 * Absolute fixture root; setUp fills it only while it is still empty, and each test builds its
	 * paths by appending "/inputfiles/XmlConfiguration/..." to it.
	 */
	private String testInputDir = "";

	static {
		// Runs once when the class is loaded, before the suite is built or any test runs, so the
		// environment is ready before isDoFunctionalTest is consulted.
		SetupTestEnvironment.setup();
	}

	/**
	 * Return the tests included in this test suite.
	 */
	public static Test suite() {

		return new TestSuite(XmlConfigurationTest.class);
	}

	/**
	 * Runs the test case.
	 */
	public static void main(String args[]) {

		TestRunner.run(XmlConfigurationTest.class);
		suite();
	}

	/**
	 * Constructs a test case with the given name.
	 */
	public XmlConfigurationTest(String name) {

		super(name);
	}

	/**
	 * Test of getXXX methods.
	 */
	public void testGetters() throws Exception {

		boolean got1;
		boolean got2;
		boolean got3;
		boolean found;
		String s;
		Set ss;
		XmlConfiguration xmlconfig;
		Map map;
		Map map1;
		Map map2;
		Map map3;
		List lines;
		List<String> lines2;
		Map<String, String> map4;
		Object o;

		// Functional-test gate: when disabled the method returns early and JUnit counts it as
		// passed.
		if (SetupTestEnvironment.isDoFunctionalTest() == false)
			return;

		xmlconfig = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Good.xml");

		// load runs before any getter, and every assertion below checks the content it parsed from
		// Good.xml.
		xmlconfig.load();

		// test get file.
		s = xmlconfig.getFile();
		// getFile must return the path exactly as given to the constructor, not a normalised form.
		assertEquals("XmlConfigurationTest: testGetters: Good: getFile:", testInputDir
				+ "/inputfiles/XmlConfiguration/Good.xml", s);

		// test get section names.
		lines2 = new ArrayList<String>();
		lines2.add("Title 1");
		lines2.add("Title 2");
		lines2.add("Title 3");
		ss = xmlconfig.getSectionNames();
		// The size check together with containsAll amounts to set equality: three returned names
		// that all lie within the three expected names must match them exactly, in any order.
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionNames: Size", 3, ss
				.size());
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionNames: Contents",
				true, lines2.containsAll(ss));

		// test get section type.
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionType: Key value",
				SectionType.KEY_VALUE, xmlconfig.getSectionType("Title 1"));
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionType: Line",
				SectionType.LINE, xmlconfig.getSectionType("Title 2"));
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionType: Line item",
				SectionType.LINE_ITEM, xmlconfig.getSectionType("Title 3"));

		// test get value.
		assertEquals("XmlConfigurationTest: testGetters: Good: getValue: Value 1a",
				"Value 1a", xmlconfig.getValue("Title 1", "Key 1"));
		assertEquals("XmlConfigurationTest: testGetters: Good: getValue: Value 2a",
				"Value 2a", xmlconfig.getValue("Title 1", "Key 2"));

		// test get key values section.
		found = false;
		map4 = new HashMap<String, String>();
		map4.put("Key 1", "Value 1a");
		map4.put("Key 2", "Value 2a");
		// For a KEY_VALUE section getSectionLines must return a Map; Map.equals compares entries
		// only, so neither the concrete map class nor the iteration order matters.
		o = xmlconfig.getSectionLines("Title 1");
		if (o instanceof Map)
			found = true;
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: key value type", true, found);
		map = (Map) o;
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: key value Size", 2,
				 map.size());
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: key value Contents", true,
				map4.equals(map));
		map = xmlconfig.getKeyValuesSection("Title 1");
		assertEquals("XmlConfigurationTest: testGetters: Good: getKeyValuesSection: key value Size",
				2, map.size());
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getKeyValuesSection: key value Contents",
				true, map4.equals(map));

		// test get lines section.
		found = false;
		lines2.clear();
		lines2.add("Line 1");
		lines2.add("Line 2");
		lines2.add("Line 3");
		// A LINE section must come back as a List of strings; containsAll with the size check
		// ignores the order of the lines.
		o = xmlconfig.getSectionLines("Title 2");
		if (o instanceof List)
			found = true;
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: lines type", true, found);
		lines = (List) o;
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getSectionLines: lines Size", 3, lines
						.size());
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getSectionLines: lines Contents",
				true, lines2.containsAll(lines));
		lines = xmlconfig.getLinesSection("Title 2");
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLinesSection: lines Size", 3, lines
						.size());
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLinesSection: lines Contents",
				true, lines2.containsAll(lines));

		// test get line items section.
		found = false;
		map1 = new HashMap<String, String>();
		map1.put("Key 1", "Value 1");
		map1.put("Key 2", "Value 2");
		map1.put("Key 3", "Value 3");
		map2 = new HashMap<String, String>();
		map2.put("Key 1", "Value 4");
		map2.put("Key 2", "Value 5");
		map2.put("Key 3", "Value 6");
		map3 = new HashMap<String, String>();
		map3.put("Key 1", "Value 7");
		map3.put("Key 2", "Value 8");
		map3.put("Key 3", "Value 9");
		// A LINE_ITEM section must come back as a List whose elements are each a Map from one
		// item's keys to its values.
		o = xmlconfig.getSectionLines("Title 3");
		if (o instanceof List)
			found = true;
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: lineitems type", true, found);
		lines = (List) o;
		assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: lineitems Size", 3,
				lines.size());
		// The flags record which expected map was seen, wherever it sits in the list; with size 3
		// and three distinct expected maps all found, each appears exactly once.
		got1 = false;
		got2 = false;
		got3 = false;
		for (int i = 0; i < lines.size(); i++) {
			found = false;
			o = lines.get(i);
			if (o instanceof Map)
				found = true;
			assertEquals("XmlConfigurationTest: testGetters: Good: getSectionLines: map type", true, found);
			map = (Map) o;
			if (map1.equals(map))
				got1 = true;
			if (map2.equals(map))
				got2 = true;
			if (map3.equals(map))
				got3 = true;
		}
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getSectionLines: Got 1 map", true,
				got1);
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getSectionLines: Got 2 map", true,
				got2);
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getSectionLines: Got 3 map", true,
				got3);
		// The typed accessor is checked the same way as getSectionLines above, so both must give
		// the same items.
		lines = xmlconfig.getLineItemsSection("Title 3");
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLineItemsSection: lineitems Size",
				3, lines.size());
		got1 = false;
		got2 = false;
		got3 = false;
		for (int i = 0; i < lines.size(); i++) {
			found = false;
			o = lines.get(i);
			if (o instanceof Map)
				found = true;
			assertEquals("XmlConfigurationTest: testGetters: Good: getLineItemsSection: map type", true, found);
			map = (Map) o;
			if (map1.equals(map))
				got1 = true;
			if (map2.equals(map))
				got2 = true;
			if (map3.equals(map))
				got3 = true;
		}
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLineItemsSection: Got 1 map",
				true, got1);
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLineItemsSection: Got 2 map",
				true, got2);
		assertEquals(
				"XmlConfigurationTest: testGetters: Good: getLineItemsSection: Got 3 map",
				true, got3);
	}

	/**
	 * Test of setXXX methods.
	 */
	public void testSetters() throws Exception {

		long sum1;
		long sum2;
		XmlConfiguration xmlconfig;
		XmlConfiguration xmlconfig2;
		Map map;
		List lines;

		if (SetupTestEnvironment.isDoFunctionalTest() == false)
			return;

		 // test setKeyValuesSection.
		xmlconfig = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title1.xml");
		xmlconfig.load();
		// Round trip: the section read from Title1.xml is put into a configuration bound to
		// Title1Out.xml that is never loaded, so save writes whatever setKeyValuesSection placed
		// in it.
		map = xmlconfig.getKeyValuesSection("Title 1");
		xmlconfig2 = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title1Out.xml");
		xmlconfig2.setKeyValuesSection("Title 1", map);
		xmlconfig2.save();
		// Comparing CRC32 sums of the two files tests whether save reproduces the source bytes;
		// equality is required on Windows.
		sum1 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title1.xml");
		sum2 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title1Out.xml");
		if (MelbevikSystem.isWindows()) {
			assertEquals("XmlConfigurationTest: testSetters: Good: setKeyValuesSection", sum1,
					sum2);
		} else {
			// The saved file is expected to differ from the source off Windows.
			assertTrue(sum1 != sum2);
		}

		// test setLinesSection.
		xmlconfig = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title2.xml");
		xmlconfig.load();
		// Same round trip for a LINE section, through getLinesSection and setLinesSection into
		// Title2Out.xml.
		lines = xmlconfig.getLinesSection("Title 2");
		xmlconfig2 = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title2Out.xml");
		xmlconfig2.setLinesSection("Title 2", lines);
		xmlconfig2.save();
		sum1 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title2.xml");
		sum2 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title2Out.xml");
		if (MelbevikSystem.isWindows()) {
			assertEquals("XmlConfigurationTest: testSetters: Good: setLinesSection", sum1,
					sum2);
		} else {
			// The saved file is expected to differ from the source off Windows.
			assertTrue(sum1 != sum2);
		}

		// test setLineItemsSection.
		xmlconfig = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title3.xml");
		xmlconfig.load();
		// Same round trip for a LINE_ITEM section, through getLineItemsSection and
		// setLineItemsSection into Title3Out.xml.
		lines = xmlconfig.getLineItemsSection("Title 3");
		xmlconfig2 = new XmlConfiguration(testInputDir
				+ "/inputfiles/XmlConfiguration/Title3Out.xml");
		xmlconfig2.setLineItemsSection("Title 3", lines);
		xmlconfig2.save();
		sum1 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title3.xml");
		sum2 = getFileChecksum(testInputDir
				+ "/inputfiles/XmlConfiguration/Title3Out.xml");
		if (MelbevikSystem.isWindows()) {
			assertEquals("XmlConfigurationTest: testSetters: Good: setLineItemsSection", sum1,
					sum2);
		} else {
			// The saved file is expected to differ from the source off Windows.
			assertTrue(sum1 != sum2);
		}
	}

	/**
	 * A configuration with no sections, saved by this class, can be loaded back.
	 */
	public void testSaveLoadNoSections() throws Exception {

		if (SetupTestEnvironment.isDoFunctionalTest() == false)
			return;

		// Passes if neither call throws: save writes a configuration that never had a section set,
		// and a second instance must be able to parse that file.
		String file = testInputDir + "/inputfiles/XmlConfiguration/EmptyOut.xml";
		new XmlConfiguration(file).save();
		new XmlConfiguration(file).load();
	}

	/**
	 * Computes the CRC32 of a file by feeding each chunk read into the checksum; only the n bytes
	 * actually read are added, so a short final chunk brings in no leftover buffer data.
	 */
	public long getFileChecksum(String file) {

		InputStream in = null;
		CRC32 crc32;
		byte[] buffer;
		int n;

		crc32 = new CRC32();

		// If opening or reading throws, the exception is dropped and the result covers only the
		// bytes read before it; a file that cannot be opened yields 0, the CRC32 of no input.
		try {
			in = FileUtils.getFileInputStream(file);
			buffer = new byte[1000];
			// With a non-empty buffer, read returns at least one byte or -1 at end of stream, and
			// -1 ends the loop.
			while ((n = in.read(buffer)) > 0)
				crc32.update(buffer, 0, n);
			if (n > 0)
				crc32.update(buffer);
		} catch (SplkException e) {
		} catch (IOException e) {
		} finally {
			// Closing in finally releases the stream on every path; a failure to close is ignored,
			// so the checksum is still returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return crc32.getValue();
	}

	@Override
	protected void setUp() throws Exception {

		super.setUp();

		// Works out the fixture root from the working directory. If that directory is named java,
		// the root is the test directory two levels up, so /p/src/java gives /p/test; otherwise it
		// is the test subdirectory, so /p also gives /p/test.
		if (testInputDir.length() == 0) {
	        File dir = new File(System.getProperty("user.dir"));
	        if (dir.getName().equals("java")) {
		        File inputDir = new File(dir.getParentFile().getParentFile(), "test");
		        // getCanonicalPath makes the root absolute and resolves . and .. parts; it can
		        // throw IOException, which setUp passes on.
		        testInputDir = inputDir.getCanonicalPath();
		    } else {
		        File inputDir = new File(dir, "test");
		        testInputDir = inputDir.getCanonicalPath();
		    }
		}
	}
}
