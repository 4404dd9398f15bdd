package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.file.LockedFile;
import com.melbevik.file.SplkFileLockException;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 tests for ConfigurationFile: construction, serializer and path rules, load and save
 * formats, charsets, and behaviour under a held file lock.
 */
public class ConfigurationFileTest extends TestCase {

	/**
	 * The test directory that contains the test files; it is removed by the tests that create files.
	 */
	private static final File testDir;
	
	/**
	 * The charset the default serializer is expected to use: windows-1252 on Windows, UTF-8 elsewhere.
	 */
	private final static String expectedDefaultCharset;
	static {
		// Must run before getTestDirectory() on the next line and before any test reads properties
		// or the functional-test flag.
		SetupTestEnvironment.setup();
		// The load tests write their bytes in this charset so the default serializer decodes them
		// exactly as written.
		expectedDefaultCharset = MelbevikSystem.isWindows() ? "windows-1252" : "UTF-8";
		// All test files live under one directory named after this class, so removing testDir
		// clears every test's files at once.
		testDir = new File(SetupTestEnvironment.getTestDirectory(), ConfigurationFileTest.class.getSimpleName()); 
	}

	/**
	 * A charset that is of different semantics than the expected default charset.
	 */
	private final static String reverseCharset = MelbevikSystem.isWindows() ? "UTF-8" : "windows-1252";

	/**
	 * Basetest constructor.
	 * @param name		Name of the test.
	 */
	public ConfigurationFileTest(final String name) {
		super(name);
	}

	/**
	 * Unit test suite to run: Body (Expect correct behaviour)
	 * @return                A list of JUnit test suites to run.
	 */
	public static Test suite() {
		// JUnit 3 collects every public test method of this class by reflection.
		return new TestSuite(ConfigurationFileTest.class);
	}


	/**
	 * Commandline jUnit driver; Intended for cases wherein IDE test driver not available.
	 * Runs the tests of this class.
	 *
	 * @param args                N/A
	 */
	public static void main(String[] args) {
		// Runs all tests of this class in the text runner.
		TestRunner.run(ConfigurationFileTest.class);
		suite();
	}

	/**
	 * The shared default is an ini serializer; the constructor tests compare against this object.
	 */
	public void testDEFAULT_SERIALIZER() throws Exception {
		AbstractConfigurationSerializer serializer = ConfigurationFile.DEFAULT_SERIALIZER;
		assertTrue(null!=serializer);
		assertTrue(serializer instanceof IniConfigurationSerializer);
		
	}

	public void testDefaultConstructor() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		// The file never holds the shared DEFAULT_SERIALIZER object itself, only a separate
		// serializer of the same class.
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNullSerializer() throws Exception {
		AbstractConfigurationSerializer nullSerializer = null;
		// A null serializer falls back to an ini serializer instead of being rejected;
		// setSerializer(null), by contrast, throws.
		ConfigurationFile file = new ConfigurationFile(nullSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorIniConfigurationSerializer() throws Exception {
		AbstractConfigurationSerializer inSerializer = new IniConfigurationSerializer();
		ConfigurationFile file = new ConfigurationFile(inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		// A serializer handed to the constructor is not the one kept; the file holds a different
		// object of the same class, so the argument and the getter's result are not equal.
		assertFalse(inSerializer.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorMyConfigurationSerializer() throws Exception {
		AbstractConfigurationSerializer inSerializer = new MyConfigurationSerializer();
		ConfigurationFile file = new ConfigurationFile(inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(inSerializer.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof MyConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNullPath() throws Exception {
		File inFile = null;
		try {
			// A null File is rejected, whereas new File("") is accepted and stored as given.
			new ConfigurationFile(inFile);
			fail("ConfigurationFile(null file) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testConstructorEmptyPath() throws Exception {
		File inFile = new File("");
		ConfigurationFile file = new ConfigurationFile(inFile);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		// The empty path is kept exactly as passed, not resolved or replaced.
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNotEmptyPath() throws Exception {
		File dir = new File(testDir, "testConstructorNotEmptyPath");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNullPathNotNullSerializer() throws Exception {
		File inFile = null;
		try {
			new ConfigurationFile(inFile, ConfigurationFile.DEFAULT_SERIALIZER);
			fail("ConfigurationFile(null file, not null serializer) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testConstructorEmptyPathNullSerializer() throws Exception {
		File inFile = new File("");
		// With a path as well, a null serializer still falls back to an ini serializer.
		ConfigurationFile file = new ConfigurationFile(inFile, null);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer); // default serializer
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorEmptyPathNotNullSerializer() throws Exception {
		File inFile = new File("");
		ConfigurationFile file = new ConfigurationFile(inFile, ConfigurationFile.DEFAULT_SERIALIZER);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNotEmptyPathIniSerializer() throws Exception {
		File dir = new File(testDir,"testConstructorNotEmptyPathIniSerializer");
		File inFile = new File(dir, "file1");
		AbstractConfigurationSerializer inSerializer = new IniConfigurationSerializer();
		ConfigurationFile file = new ConfigurationFile(inFile, inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer));
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNotEmptyPathMyConfigurationSerializer() throws Exception {
		File dir = new File(testDir,"testConstructorNotEmptyPathMyConfigurationSerializer");
		File inFile = new File(dir, "file1");
		AbstractConfigurationSerializer inSerializer = new MyConfigurationSerializer();
		ConfigurationFile file = new ConfigurationFile(inFile, inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer));
		assertTrue(serializer instanceof MyConfigurationSerializer);
		assertEquals(inFile, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testConstructorNullConfig() throws Exception {
		Configuration config = null;
		try {
			new ConfigurationFile(config);
			fail("ConfigurationFile(null config) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testConstructorDefaultConfig() throws Exception {
		Configuration config = new Configuration();
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		// A fresh configuration always has one section, the default one, even with no keys.
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section is empty
	}

	public void testConstructor1KeyValueInDefConfig() throws Exception {
		Configuration config = new Configuration();
		config.setValue("hello", "world");
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section
		// getValue with one argument reads from the default section.
		assertEquals("world", file.getValue("hello"));
	}

	public void testConstructor2KeyValueInDef2KeyValueInOtherConfig() throws Exception {
		Configuration config = new Configuration();
		config.setValue("hello", "world");
		config.setValue("key1", "val1");
		// The third argument names the section; the two-argument form writes to the default
		// section.
		config.setValue("key2", "val2", "junk");
		config.setValue("key3", "val3", "junk");
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(2, names.size()); // default section, "junk" section
		assertTrue(file.containsSection("junk"));
		
		List<String> keys = file.getKeys();
		// getKeys() with no argument counts the default section only, so the two junk keys are not
		// included.
		assertEquals(2, keys.size()); // default section
		assertEquals("world", file.getValue("hello"));
		assertEquals("val1", file.getValue("key1"));

		// now check the other section
		keys = file.getKeys("junk");
		assertEquals(2, keys.size());
		assertEquals("val2", file.getValue("key2", "junk"));
		assertEquals("val3", file.getValue("key3", "junk"));
	}

	public void testConstructorNullConfigFile() throws Exception {
		ConfigurationFile config = null;
		try {
			new ConfigurationFile(config);
			fail("ConfigurationFile(null config) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testConstructorDefaultConfigFile() throws Exception {
		ConfigurationFile config = new ConfigurationFile();
		// Building from another ConfigurationFile carries over its contents and its serializer
		// class, while the path stays null.
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section is empty
	}

	public void testConstructorConfigFileWithMyConfigurationSerializer() throws Exception {
		ConfigurationFile config = new ConfigurationFile(new MyConfigurationSerializer());
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		// The copy keeps the source's custom serializer class rather than reverting to the ini
		// one.
		assertTrue(serializer instanceof MyConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section is empty
	}

	public void testConstructor1KeyValueInDefConfigFile() throws Exception {
		ConfigurationFile config = new ConfigurationFile();
		config.setValue("hello", "world");
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section
		assertEquals("world", file.getValue("hello"));
	}

	public void testConstructor2KeyValueInDef2KeyValueInOtherConfigFile() throws Exception {
		ConfigurationFile config = new ConfigurationFile();
		config.setValue("hello", "world");
		config.setValue("key1", "val1");
		config.setValue("key2", "val2", "junk");
		config.setValue("key3", "val3", "junk");
		ConfigurationFile file = new ConfigurationFile(config);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(ConfigurationFile.DEFAULT_SERIALIZER.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
		
		List<String> names = file.getSectionNames();
		assertEquals(2, names.size()); // default section, "junk" section
		assertTrue(file.containsSection("junk"));
		
		List<String> keys = file.getKeys();
		assertEquals(2, keys.size()); // default section
		assertEquals("world", file.getValue("hello"));
		assertEquals("val1", file.getValue("key1"));

		// now check the other section
		keys = file.getKeys("junk");
		assertEquals(2, keys.size());
		assertEquals("val2", file.getValue("key2", "junk"));
		assertEquals("val3", file.getValue("key3", "junk"));
	}

	public void testSetSerializerNull() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		try {
				file.setSerializer(null);
			fail("setSerializer(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testSetSerializerIniSerializer() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		AbstractConfigurationSerializer inSerializer = new IniConfigurationSerializer();
		file.setSerializer(inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(inSerializer.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof IniConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	public void testSetSerializerMyConfigurationSerializer() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		AbstractConfigurationSerializer inSerializer = new MyConfigurationSerializer();
		file.setSerializer(inSerializer);
		AbstractConfigurationSerializer serializer = file.getSerializer();
		assertTrue(null!=serializer);
		assertFalse(inSerializer.equals(serializer)); // this will be false 
		assertTrue(serializer instanceof MyConfigurationSerializer);
		assertEquals(null, file.getPath());
		assertEquals(FileUtils.NEW_LINE, file.getLineSeparator());
	}

	/**
	 * Null new path is invalid.
	 */
	public void testSetPathNull() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		try {
			// The path may be null only as left by a constructor without one; setPath never
			// accepts null.
			file.setPath(null);
			fail("setPath(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	public void testSetPathEmpty() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		File path = new File("");
		file.setPath(path);
		assertEquals(path, file.getPath());
	}

	public void testSetPathNotEmpty() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		File dir = new File(testDir, "testSetPathNotEmpty");
		File inFile = new File(dir, "file1");
		file.setPath(inFile);
		assertEquals(inFile, file.getPath());
	}

	/**
	 * Null is considered invalid for the new line separator.
	 */
	public void testSetLineSeparatorNull() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		try {
			// Null is rejected, while an empty separator is accepted below.
			file.setLineSeparator(null);
			fail("setLineSeparator(null) did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	/**
	 * An empty string is a valid sequence of characters for a line separator; however,
	 * it effectively makes the file a single line.
	 */
	public void testSetLineSeparatorEmpty() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		file.setLineSeparator("");
		assertEquals("", file.getLineSeparator());
	}

	public void testSetLineSeparatorNotEmpty() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		file.setLineSeparator("test");
		assertEquals("test", file.getLineSeparator());
	}

	public void testToStringDefault() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		// When no path is set, toString shows path='null' after the configuration's own text.
		assertEquals("ConfigurationFile{Configuration{},path='null'}", file.toString());
	}

	public void testToStringWithPath() throws Exception {
		File dir = new File(testDir, "testToStringWithPath");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		assertEquals("ConfigurationFile{Configuration{},path='" + inFile + "'}" , file.toString());
	}

	/**
	 * Calling load without setting a file to be loaded from is considered an error.
	 */
	public void testLoadNoPathSet() throws Exception {
		// Load with no path is rejected as an illegal argument, not as an I/O failure.
		ConfigurationFile file = new ConfigurationFile();
		try {
			file.load();
			fail("load() no path set did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	/**
	 * File is a directory is considered an error.
	 */
	public void testLoadPathIsDir() throws Exception {
		File dir = new File(testDir, "testLoadPathIsDir");
		dir.mkdirs();
		ConfigurationFile file = new ConfigurationFile(dir);
		try {
			// A path that names a directory passes the argument check and fails as I/O instead.
			file.load();
			fail("load() path is dir did not throw SplkIOException");
		} catch (SplkIOException e) {
			// ignored
		}
		// Removes the whole class directory, not only this test's subdirectory.
		FileUtils.rmdirs(testDir);
	}

	/**
	 * File is non-existent is considered an error.
	 */
	public void testLoadNotExistPath() throws Exception {
		File dir = new File(testDir, "testLoadNotExistPath");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		try {
			// A missing file is an I/O failure; load does not treat it as an empty configuration.
			file.load();
			fail("load() not exist path did not throw SplkIOException");
		} catch (SplkIOException e) {
			// ignored
		}
	}

	/**
	 *  File is exists but is empty has only one section: the default section, and the file has no keys in it
	 */
	public void testLoadExistEmptyFile() throws Exception {
		File dir = new File(testDir,"testLoadNotExistEmptyFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadNotExistEmptyFile");
		// Creates a zero-byte file; loading it yields only the default section with no keys.
		FileUtils.touch(inFile.getCanonicalPath());
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section is empty
		FileUtils.rmdirs(testDir);
	}

	/**
	 *  File is exists and has only one comment line. section: the default section, and the file has no keys in it
	 */
	public void testLoadExist1CommentFile() throws Exception {
		File dir = new File(testDir,"testLoadExist1CommentFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1CommentFile");
		// A line starting with # is a comment and adds no key.
		FileUtils.writeFile(inFile.getCanonicalPath(), "#junk".getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section is empty
		FileUtils.rmdirs(testDir);
	}


	/**
	 *  File is exists and has a single 'key=value' line. section: the default section, and the file has one key in it
	 */
	public void testLoadExist1KeyValueFile() throws Exception {
		File dir = new File(testDir,"testLoadExist1KeyValueFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1KeyValueFile");
		FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section has 1 key
		assertEquals("World", file.getValue("Hello"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 *  File is exists and has 2 'key=value' line. section: the default section, and the file has two keys in it
	 */
	public void testLoadExist2KeyValueFile() throws Exception {
		File dir = new File(testDir,"testLoadExist2KeyValueFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist2KeyValueFile");
		// Lines are joined with FileUtils.NEW_LINE, the same separator the file uses by default.
		FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" + FileUtils.NEW_LINE + "Hi=There").getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(2, keys.size()); // default section has 2 keys
		assertEquals("World", file.getValue("Hello"));
		assertEquals("There", file.getValue("Hi"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 * File is exist; it will have two 'key=value' in the default section, and then a '[junk]' section with two keys
	 */
	public void testLoadExist2KeyValueInDefault2KeyValueInOtherFile() throws Exception {
		File dir = new File(testDir , "testLoadExist2KeyValueInDefault2KeyValueInOtherFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist2KeyValueInDefault2KeyValueInOtherFile");
		FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" + FileUtils.NEW_LINE + "Hi=There" + FileUtils.NEW_LINE + "[junk]" +
				FileUtils.NEW_LINE + "key1=val1" + FileUtils.NEW_LINE + "key2=val2").getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		
		List<String> names = file.getSectionNames();
		assertEquals(2, names.size()); // default section, and a "junk" section
		assertTrue(file.containsSection("junk"));
		
		List<String> keys = file.getKeys();
		assertEquals(2, keys.size()); // default section has 2 keys
		assertEquals("World", file.getValue("Hello"));
		assertEquals("There", file.getValue("Hi"));
		
		keys = file.getKeys("junk");
		assertEquals(2, keys.size()); // junk section has 2 keys
		assertEquals("val1", file.getValue("key1", "junk"));
		assertEquals("val2", file.getValue("key2", "junk"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 *  File is exists and has two 'key=value' for the same key; last one in file wins
	 */
	public void testLoadExistDuplicateKeyDiffValueFile() throws Exception {
		File dir = new File(testDir,"testLoadExistDuplicateKeyDiffValueFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExistDuplicateKeyDiffValueFile");
		// A repeated key keeps one entry and the last value read, so the key count stays 1 and the
		// value is There.
		FileUtils.writeFile(inFile.getCanonicalPath(), ("Hello=World" + FileUtils.NEW_LINE + "Hello=There").getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section has 1 key
		assertEquals("There", file.getValue("Hello"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 * File has two sections named '[junk]', with same keys with different values.
	 * In the end, there is only one "junk" section holding the keys of both; for a repeated key
	 * the last value in the file wins.
	 */
	public void testLoadExistDuplicateSection1DuplicateKeyDiffValueFile() throws Exception {
		File dir = new File(testDir,"testLoadExistDuplicateSection1DuplicateKeyDiffValueFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExistDuplicateSection1DuplicateKeyDiffValueFile");
		// The repeated [junk] header merges into one section: key1 ends as val11 from the second
		// block, key2 and key3 are both kept, so junk holds 3 keys.
		FileUtils.writeFile(inFile.getCanonicalPath(), ("[junk]" + FileUtils.NEW_LINE + "key1=val1" + FileUtils.NEW_LINE + "key2=val2" + FileUtils.NEW_LINE +
				"[junk]" + FileUtils.NEW_LINE + "key1=val11" + FileUtils.NEW_LINE + "key3=val3").getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		
		List<String> names = file.getSectionNames();
		assertEquals(2, names.size()); // default section and "junk" section
		assertTrue(file.containsSection("junk"));
		
		List<String> keys = file.getKeys();
		assertEquals(0, keys.size()); // default section empty
		
		keys = file.getKeys("junk");
		assertEquals(3, keys.size()); // junk section has 3 keys in it
		assertEquals("val11", file.getValue("key1", "junk"));
		assertEquals("val2", file.getValue("key2", "junk"));
		assertEquals("val3", file.getValue("key3", "junk"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 * Existing configuration is wiped during the load
	 */
	public void testLoadExist1KeyValueFileOrigHasData() throws Exception {
		File dir = new File(testDir,"testLoadExist1KeyValueFileOrigHasData");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1KeyValueFileOrigHasData");
		FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
		ConfigurationFile file = new ConfigurationFile(inFile);

		// set some values
		file.setValue("key1", "value1");
		// Values set before load, including the whole "test" section, are dropped; load replaces
		// the contents instead of merging into them.
		file.setValue("key2", "value2", "test");
		
		// now wipe it out
		file.load();
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section has 1 key
		assertEquals("World", file.getValue("Hello"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 * This is testing if we can load a file written in the default charset
	 */	
	public void testLoadExist1ChineseKeyGermanValueFile() throws Exception {
		// Invoke only if running in Functional Test mode.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}		
		
		File dir = new File(testDir,"testLoadExist1ChineseKeyGermanValueFile");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1ChineseKeyGermanValueFile");
		// Written in the charset the default serializer reads with, so the key and value must
		// survive the round trip unchanged.
		FileUtils.writeFile(inFile.getCanonicalPath(), "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te".getBytes(expectedDefaultCharset));
		
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section has 1 key
		assertEquals("m\u00c3\u00bc\u00c3\u0178te", file.getValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb"));
		FileUtils.rmdirs(testDir);
	}

	/**
	 * This is testing if we degrade gracefully if we get a file written with a charset other than what
	 * we would want to read with.
	 */
	public void testLoadExist1ChineseKeyGermanValueFileReverseCharset() throws Exception {
		// Invoke only if running in Functional Test mode.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}
	
		File dir = new File(testDir,"testLoadExist1ChineseKeyGermanValueFileReverseCharset");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1ChineseKeyGermanValueFileReverseCharset");
		// The same text is written in the other charset, and load is expected not to throw: it
		// still yields one key, but neither key nor value matches the original text.
		FileUtils.writeFile(inFile.getCanonicalPath(), "\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te".getBytes(reverseCharset));
		
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.load();
		
		List<String> names = file.getSectionNames();
		assertEquals(1, names.size()); // default section
		
		List<String> keys = file.getKeys();
		assertEquals(1, keys.size()); // default section has 1 key
		// Keys and values will be garbled.
		assertFalse("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb".equals(keys.get(0)));
		assertFalse("m\u00c3\u00bc\u00c3\u0178te".equals(file.getValue(keys.get(0))));
		FileUtils.rmdirs(testDir);
	}
	
	/**
	 * File is locked. Another instance can't load the file
	 */
	public void testLoadExist1KeyValueFileIsLocked() throws Exception {
		// Invoke only if running in Functional Test mode.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}	
		File dir = new File(testDir, "testLoadExist1KeyValueFileIsLocked");
		dir.mkdirs();
		File inFile = new File(dir, "testLoadExist1KeyValueFileIsLocked");
		FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));
		
		// first lock the file
		LockedFile lockFile = new LockedFile();
		// Holding the file open in Append mode keeps the lock for the whole test; a second
		// ConfigurationFile on the same path must fail with SplkFileLockException rather than
		// block until the lock is freed.
		lockFile.open(inFile, LockedFile.AccessType.Append);
		LoadConfigFile blocker;
		try {
		
		// now create another config file on the same physical file
		ConfigurationFile file = new ConfigurationFile(inFile);
		blocker = new LoadConfigFile(file);
		Thread thread = new Thread(blocker);
		thread.start();
		
		// give thread time to attempt to do locking
		sleepForPeriod(Integer.parseInt(SetupTestEnvironment.getProperty(CONFIG_FILE_CHG_SLEEP_TIME, FILE_CHG_SLEEP_TIME)));
		
		// the load should have already failed
		assertFalse(thread.isAlive());
		} finally {
			// now release the file
			lockFile.close();
		}
		
		// the blocker thread should have run to completion with an exception set
		assertTrue(null!=blocker.exception);
		assertTrue(blocker.exception instanceof SplkFileLockException);
		
		FileUtils.rmdirs(testDir);
	}

	/**
	 * Calling save without setting a file to be saved to is considered an error.
	 */
	public void testSaveNoPathSet() throws Exception {
		ConfigurationFile file = new ConfigurationFile();
		try {
			file.save();
			fail("save() no path set did not throw SplkIllegalArgumentException");
		} catch (SplkIllegalArgumentException e) {
			// ignored
		}
	}

	/**
	 * File is a directory is considered an error.
	 */
	public void testSavePathIsDir() throws Exception {
		File dir = new File(testDir, "testSavePathIsDir");
		dir.mkdirs();
		ConfigurationFile file = new ConfigurationFile(dir);
		try {
			file.save();
			fail("save() path is dir did not throw SplkIOException");
		} catch (SplkIOException e) {
			// ignored
		}
		FileUtils.rmdirs(testDir);
	}

	/**
	 * Only default section, and no keys in it will yield a file with 0 bytes
	 */
	public void testSaveNotExistFileDefault() throws Exception {
		File dir = new File(testDir,"testSaveNotExistFileDefault");
		File inFile = new File(dir, "file1");
		// Removing the directory first makes save create the missing parent directory as well as
		// the file.
		FileUtils.rmdirs(dir);
		
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.save();
		assertTrue(inFile.exists());
		// A configuration with only an empty default section serializes to zero bytes.
		assertEquals(0, inFile.length());
		FileUtils.rmdirs(testDir);
	}

	/**
	 * Only default section, and no keys in it will trash the existing file and contents and yield a file with 0 bytes
	 */
	public void testSaveExistNotEmptyFileDefault() throws Exception {
		File dir = new File(testDir,"testSaveExistNotEmptyFileDefault");
		dir.mkdirs();
		File inFile = new File(dir, "file1");
		// Written with the platform default charset; "junk" is 4 bytes in any ASCII-compatible
		// charset, as the next line checks.
		FileUtils.writeFile(inFile.getCanonicalPath(), "junk".getBytes());
		assertEquals(4, inFile.length());
		
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.save();
		assertTrue(inFile.exists());
		// Save truncates the existing file instead of appending, so the old 4 bytes are gone.
		assertEquals(0, inFile.length());
		FileUtils.rmdirs(testDir);
	}

	/**
	 * when you have a file with just a comment
	 */
	public void testSave1Comment() throws Exception {
		File dir = new File(testDir,"testSave1Comment");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		// An element built from a single string is a comment, written back as #hello followed by
		// the line separator.
		file.appendElement(new ConfigurationElement("hello"));
		file.save();
		assertTrue(inFile.exists());
		FileUtils.readData(inFile.getCanonicalPath());
		assertEquals("#hello" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
		FileUtils.rmdirs(testDir);
	}

	public void testSave1KeyValue() throws Exception {
		// Several save tests share this directory name; each removes testDir at the end so the
		// next one starts without the previous file.
		File dir = new File(testDir,"testSave1Comment");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.setValue("hi", "there");
		file.save();
		assertTrue(inFile.exists());
		// Every line, including the last, ends with the separator, which defaults to
		// FileUtils.NEW_LINE.
		assertEquals("hi=there" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
		FileUtils.rmdirs(testDir);
	}

	public void testSave2KeyValue() throws Exception {
		File dir = new File(testDir,"testSave1Comment");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.setValue("key1", "val1");
		file.setValue("key2", "val2");
		file.save();
		assertTrue(inFile.exists());
		assertEquals("key1=val1" + FileUtils.NEW_LINE + "key2=val2" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
		FileUtils.rmdirs(testDir);
	}

	public void testSave2KeyValueInDefault2KeyValueInOther() throws Exception {
		File dir = new File(testDir,"testSave1Comment");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.setValue("key1", "val1");
		file.setValue("key2", "val2");
		file.setValue("key3", "val3", "junk");
		file.setValue("key4", "val4", "junk");
		file.save();
		assertTrue(inFile.exists());
		// The default section is written first with no header; a named section follows, preceded
		// by its [junk] header line.
		assertEquals("key1=val1" + FileUtils.NEW_LINE + "key2=val2" + FileUtils.NEW_LINE + "[junk]" + FileUtils.NEW_LINE + 
				"key3=val3" + FileUtils.NEW_LINE + "key4=val4" + FileUtils.NEW_LINE, FileUtils.readData(inFile.getCanonicalPath()));
		FileUtils.rmdirs(testDir);
	}

	public void testSave1ChineseKeyGermanValue() throws Exception {
		// Invoke only if running in Functional Test mode.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}	
		
		File dir = new File(testDir,"testSave1Comment");
		File inFile = new File(dir, "file1");
		ConfigurationFile file = new ConfigurationFile(inFile);
		file.setValue("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb", "m\u00c3\u00bc\u00c3\u0178te");
		file.save();
		assertTrue(inFile.exists());
		
		StringBuffer buffer = new StringBuffer();
		FileInputStream fin = new FileInputStream(inFile);
		// Reading back with the serializer's own charset makes the comparison use the same
		// encoding the save used.
		InputStreamReader isr = new InputStreamReader(fin, file.getSerializer().getCharset());
		Reader in = new BufferedReader(isr);
		int ch;
		// Characters are read one by one until read() returns -1 at end of stream.
		while ((ch = in.read()) > -1) {
			buffer.append((char)ch);
		}
		in.close();
		
		assertEquals("\u00e9\u203a\u2026\u00e8\u2122\u017d\u00e4\u00b8\u00ad\u00e6\u2013\u2021\u00e6\u2013\u00b0\u00e9\u2014\u00bb=m\u00c3\u00bc\u00c3\u0178te" + FileUtils.NEW_LINE, buffer.toString());

		FileUtils.rmdirs(testDir);
	}

	/**
	 * The actual file is locked by an external entity. Attempts to save the file will fail, and leave
	 * the file locked by the external entity.
	 */
	public void testSaveExist1KeyValueFileIsLocked() throws Exception {
		// Invoke only if running in Functional Test mode.
		if (!SetupTestEnvironment.isDoFunctionalTest()) {
			return;
		}	
		
		File dir = new File(testDir, "testSaveExist1KeyValueFileIsLocked");
		dir.mkdirs();
		File inFile = new File(dir, "testSaveExist1KeyValueFileIsLocked");
		FileUtils.writeFile(inFile.getCanonicalPath(), "Hello=World".getBytes(expectedDefaultCharset));

		// first lock the file
		LockedFile lockFile = new LockedFile();
		// As with load, save under a held lock is expected to fail at once with
		// SplkFileLockException rather than wait, leaving the external lock in place.
		lockFile.open(inFile, LockedFile.AccessType.Append);
		
		// now create another config file on the same physical file
		ConfigurationFile file = new ConfigurationFile(inFile);
		SaveConfigFile blocker = new SaveConfigFile(file);
		Thread thread = new Thread(blocker);
		thread.start();
		
		// give thread time to attempt to do locking
		sleepForPeriod(Integer.parseInt(SetupTestEnvironment.getProperty(CONFIG_FILE_CHG_SLEEP_TIME, FILE_CHG_SLEEP_TIME)));
		
		// the save should have already failed
		assertFalse(thread.isAlive());
		
		// now release the file
		lockFile.close();
		
		// the blocker thread should have run to completion with an exception set
		assertTrue(null!=blocker.exception);
		assertTrue(blocker.exception instanceof SplkFileLockException);
		
		FileUtils.rmdirs(testDir);
	}
	
	/**
	 * Runnable that loads a file on another thread and records the SplkException it raises, if
	 * any.
	 */
	class LoadConfigFile implements Runnable {

		ConfigurationFile file;
		/**
		 * Only SplkException is caught and stored, so any other exception ends the thread with
		 * this field still null, which fails the null check in the lock tests.
		 */
		SplkException exception;
		
		public LoadConfigFile(ConfigurationFile file) {
			this.file = file;
		}
		
		/**
		 * Loads on the worker thread so the main thread can check whether the load returned while
		 * the lock was held.
		 */
		@Override
		public void run() {
			try {
				file.load();
			} catch (SplkException e) {
				this.exception = e;
			}
		}
	}

	/**
	 * Runnable that saves a file on another thread and records the SplkException it raises, if
	 * any.
	 */
	class SaveConfigFile implements Runnable {
		ConfigurationFile file;
		SplkException exception;
		
		public SaveConfigFile(ConfigurationFile file) {
			this.file = file;
		}
		
		/**
		 * Saves on the worker thread so the main thread can check whether the save returned while
		 * the lock was held.
		 */
		@Override
		public void run() {
			try {
				file.save();
			} catch (SplkException e) {
				this.exception = e;
			}
		}
	}
	
	/**
	 * An interrupt is swallowed and ends the sleep early, so the caller may check the worker
	 * thread before the full period has passed.
	 */
	private void sleepForPeriod(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// ignored
		}
	}

	/**
	 * The default time to wait (in mSec) for a blocked thread.
	 */
	private static final String FILE_CHG_SLEEP_TIME = "400";
	/**
	 * Used to obtain a config element that represents the sleep time for file changes.
	 * Default value is FILE_CHG_SLEEP_TIME
	 */
	private static final String CONFIG_FILE_CHG_SLEEP_TIME = "config.file.change.wait";

	/**
	 * Minimal serializer used to check that ConfigurationFile keeps the class of a non-default
	 * serializer rather than falling back to the ini one.
	 */
	class MyConfigurationSerializer extends AbstractConfigurationSerializer {
		
		public MyConfigurationSerializer() throws SplkIllegalArgumentException {
			super();
		}

		@Override
		public byte[] serialize(Configuration config) {
			// Any configuration serializes to no bytes and any input deserializes to an empty
			// configuration; this class only shows that a custom serializer's class is carried
			// through.
			return new byte[0];
		}

		@Override
		public Configuration deserialize(byte[] buffer) throws SplkIllegalArgumentException {
			return new Configuration();
		}

		/**
		 * Returns a new object of this class on each call; the constructor and setter tests expect
		 * the file to hold such a distinct instance of the class handed in.
		 */
		@Override
		public AbstractConfigurationSerializer newInstance() {
			try {
				return new MyConfigurationSerializer();
			} catch (SplkIllegalArgumentException e) {
				// The constructor is declared to throw SplkIllegalArgumentException, so a failure
				// here yields null instead of an exception.
				return null;
			}
		}
	}
}
