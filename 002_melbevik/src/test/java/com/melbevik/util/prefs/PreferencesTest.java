package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit Test the wrapper around Java Preferences API
 */
public class PreferencesTest extends TestCase {

	/**
	 * On Linux every test node sits under an extra "tmp" segment, for example
	 * "/tmp/SOFTWARE/Test/PreferenceTest/testName", while elsewhere paths start at "/SOFTWARE".
	 * Every expected absolutePath() below includes this prefix, and it adds 4 characters in the
	 * length tests.
	 */
	private static final String PATH_PREFIX = MelbevikSystem.isLinux() ? "/tmp" : "";

	//////////////////////////////////////////////////////////////
	// setup test environment
	static {
		// This runs once when the class loads, before suite() builds the tests and before any
		// setUp().
		SetupTestEnvironment.setup();
	}
	//////////////////////////////////////////////////////////////

	// how long to sleep waiting for preference change listener to be invoked
	public static final String SLEEP_TIME = "1000";
	/**
	 * SLEEP_TIME is the fallback, in milliseconds, when this setting is absent. Both are passed to
	 * SetupTestEnvironment.getTimeout.
	 */
	public static final String CONFIG_SLEEP_TIME = "preferences.prefs.wait";
	
	/**
	 * @return A new TestSuite loaded with all the tests in this class.
	 */
	public static Test suite() { 
		return new TestSuite(PreferencesTest.class);
	}

	/**
	 * Run just this one test.  Used when debugging
	 * @param args - not used
	 */
	public static void main(String[] args) {
		TestRunner.run(PreferencesTest.class);
		
		suite();
	}

	/**
	 * Constructor
	 * @param name Name of this test case.
	 */
	public PreferencesTest(String name) {
		super(name);
	}

	//////////////////////////////////////////////////////////////
/// NODE TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * Try to create a preference which is null
	 * 
	 * Expected Result: NullPointerException thrown
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeNullPath() throws Exception {

		// Every test starts with this guard. When functional tests are off it returns at once, and
		// JUnit counts the test as passed.
		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
		
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		try {
			// A null path must fail before any node is created.
			sysPref.node(null);
			fail( "node(null) did not throw NullPointerException " );
		} catch (NullPointerException e) { }        
	}


	/**
	 * Try to create a preference which is empty. 
	 * 
	 * Expected Result:  empty path is ignored and my path is used
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeEmptyPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// An empty path names this node itself, so the root's path comes back.
		assertEquals( "/", sysPref.node("").absolutePath() );        
	}

	/**
	 * Try to create a preference path that has more than one slash next to each other
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeMultiSlashPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		try {
			// Consecutive slashes are rejected, here at the start of an absolute path.
			sysPref.node("//hello");
			fail( "node(multi slash) did not throw IllegalArgumentException " );
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * Try to create a preference path that has a trailing slash.
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeEndWithSlashPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		try {
			// node() rejects a trailing slash on every platform, unlike nodeExists, which accepts
			// it on Linux.
			sysPref.node("/hello/");
			fail( "node(end with slash) did not throw IllegalArgumentException " );
		} catch (IllegalArgumentException e) { }  
	}

	/**
	 * Try to create a preference path that is valid
	 * 
	 * Expected Result: A new node created with desired key
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeValidPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// create empty node
		Preferences newPref = sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPath");
		// node() with an absolute path creates every missing ancestor, so this passes on a fresh
		// store.
		assertEquals( PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPath", newPref.absolutePath() );
		
	}
	
	/**
	 * Try to create a preference path in a parent that already exists
	 * 
	 * Expected Result: A new node created with desired key
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeValidPathParentExist() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;

		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// create node just to make sure it exists
		sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathParentExist");
		
		// create a subnode in it
		Preferences newPref = sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathParentExist/sub1");
		// The parent was created first, so this checks adding a child under a node that already
		// exists.
		assertEquals( PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathParentExist/sub1", newPref.absolutePath() );
		       
	}

	/**
	 * Try to create a preference path that already exists.
	 * 
	 * Expected Result: Nothing. It is ignored.
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeValidPathAlreadyExist() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// create node just to make sure it exists
		sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathAlreadyExist");
		
		// now do the test, create it a 2nd time
		Preferences newPref = sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathAlreadyExist");
		// Asking for an existing node again returns a node with the same path instead of failing.
		assertEquals( PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeValidPathAlreadyExist", newPref.absolutePath() );
		
	}
	
	/**
	 * Try to create a preference path that is at the max path length allowed (110)
	 * 
	 * Expected Result: A new node created with desired key
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeMaxLengthPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// create a path that is too long
		String pad = "";
		// Thirty runs of 10 digits give a 300-character pad, so the string is always longer than
		// the substring cuts below.
		for (int i = 0; i < 30; i++)
			pad = pad + "1234567890";		
		String path = PATH_PREFIX +  "/SOFTWARE/Test/PreferenceTest/testCreateNodeMaxLengthPath" + pad;
		// "/SOFTWARE/Test/PreferenceTest/" is 30 characters. With the empty prefix on Windows, the
		// cut at 110 leaves a last segment of 80 characters, which is Preferences.MAX_NAME_LENGTH.
		// On Linux the "/tmp" prefix adds 4, leaving 76.
		path = path.substring(0, 110); // max length is 110
		
		// create a new node with max length name
		Preferences newPref = sysPref.node(path);
		assertEquals( path, newPref.absolutePath() );
	}

	/**
	 * Try to create a preference path that is 1 longer than what is allowed
	 * 
	 * Expected Result:  IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeMaxLengthPlus1Path() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		String pad = "";
		for (int i = 0; i < 30; i++)
			pad = pad + "1234567890";		
		// On Windows the 111-character cut leaves an 81-character last segment, one past
		// Preferences.MAX_NAME_LENGTH of 80. On Linux the cut is at 255, and
		// "/tmp/SOFTWARE/Test/PreferenceTest/" is 34 characters, so the last segment is 221
		// characters. With the 300-character pad the string always reaches 255.
		String path = PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testCreateNodeMaxLengthPlus1Path" + pad;
		// truncate at 111 characters in Windows, anything greater than 255 is longer on Linux.
		if( MelbevikSystem.isWindows())
			path = path.substring(0, 111); // max length allowed is 110
		else
			path = path.substring(0, 255);
		
		try {
			sysPref.node(path);
			fail( "node(max length plus 1) did not throw IllegalArgumentException " );
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * Try to create a preference path with all spaces, commas, and periods
	 * 
	 * Expected Result: A new node is created
	 * 
	 * @throws Exception
	 */
	public void testCreateNodeSpaceCommaPeriodPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot( );
		assertEquals( "/", sysPref.absolutePath() );
		
		// create a new node 
		Preferences newPref = sysPref.node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/" 
										+ "testCreateNodeSpaceCommaPeriodPath/Space comma, period./Config");
		// Spaces, commas and periods are legal in a node name and come back unchanged.
		assertEquals( PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/"
							   + "testCreateNodeSpaceCommaPeriodPath/Space comma, period./Config", 
				      newPref.absolutePath() );
		
	}

	
	//////////////////////////////////////////////////////////////
/// get(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * get a String where the key is null and the default is not
	 * 
	 * Expected Result: NullPointerException thrown
	 * 
	 * @throws Exception
	 */
	public void testGetStringsNullKeyNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsNullKeyNotEmptyDefault");
		
		try {
			 // A null key fails even though a default is supplied.
			 testPref.get(null, "abc");
			 fail( "get(null, not empty) did not throw NullPointerException");
		} catch (NullPointerException e) { }        

	}
	
	/**
	 * get a String where the key is not empty, default is not empty and Node is removed
	 * 
	 * Expected Result: IllegalStateException exception is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode");
		// removeNode() followed by flush() writes the removal out. flush is allowed on a removed
		// node, unlike most other calls.
		testPref.removeNode();
		testPref.flush();
		
		try {
			// Any access through a removed node throws IllegalStateException, even a get that
			// supplies a default.
			testPref.get("testGetStringsNotEmptyKeyNotEmptyDefaultRemovedNode", "abc");
			 fail( "get(not empty, not empty) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        

	}

	/**
	 * get a String where the key is empty and the default is not
	 * 
	 * Expected Result: the default value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsEmptyKeyNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsEmptyKeyNotEmptyDefault");
		// An empty key is legal and, with nothing stored under it, yields the default.
		assertEquals( "abc", testPref.get("", "abc"));
	}

	/**
	 * get a String where the key does not exist and the default is null
	 * 
	 * Expected Result: null returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsNotExistKeyNullDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsNotExistKeyNullDefault");
		// A null default is allowed and is returned as is for a missing key.
		assertNull( testPref.get("MyString", null));
	}

	/**
	 * get a String where the key does not exist and the default is not null
	 * 
	 * Expected Result: the default value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsNotExistKeyEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsNotExistKeyEmptyDefault");
		assertEquals( "", testPref.get("MyString", ""));
	}

	/**
	 * get a String where the key does not exist and the default is not null
	 * 
	 * Expected Result: the default value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsNotExistKeyNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsNotExistKeyNotEmptyDefault");
		assertEquals( "abc", testPref.get("MyString", "abc"));
	}

	/**
	 * get a String where the key exists and set as empty and the default is not empty
	 * 
	 * Expected Result: the Preference value (empty) is returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsExistKeyEmptyValueNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsExistKeyEmptyValueNotEmptyDefault");
		testPref.put("MyString", "");	
		// flush() pushes the write to the backing store, so a store failure surfaces here as an
		// exception before the read.
		testPref.flush();
		// A stored empty string counts as a value and wins over the default.
		assertEquals( "", testPref.get("MyString", "abc"));
	}

	/**
	 * get a String where the key exists and is set to a string and the default is not empty
	 * 
	 * Expected Result: the Preference value (set string) is returned
	 * 
	 * @throws Exception
	 */
	public void testGetStringsExistKeyNotEmptyValueNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsExistKeyEmptyValueNotEmptyDefault");
		testPref.put("MyString", "hi");	
		testPref.flush();
		// Each test here writes MyString before reading it, so whatever another test left on this
		// node does not matter.
		assertEquals( "hi", testPref.get("MyString", "abc"));
	}


	/**
	 * get a String where the key exists and set an integer and the default is not empty
	 * 
	 * Expected Result: the Preference value is returned as a String
	 * 
	 * @throws Exception
	 */
	public void testGetStringsExistKeyIntValueNotEmptyDefault() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetStringsExistKeyIntValueNotEmptyDefault");
		testPref.putInt("MyString", 5);	
		testPref.flush();
		// putInt stores the number in its string form, so a plain get returns "5".
		assertEquals( "5", testPref.get("MyString", "abc"));
	}



	//////////////////////////////////////////////////////////////
/// put(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * put a String where the key is null and the value is not empty
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNullKeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNullKeyNotEmptyValue");
		try {
			testPref.put(null, "value");
			fail( "put(null, not empty) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}

	/**
	 * put a String where the key is at the max length and the value is not empty
	 * 
	 * Expected Result: the value is set 
	 * 
	 * @throws Exception
	 */
	public void testPutStringsMaxLengthKeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsMaxLengthKeyNotEmptyValue");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		// The key is eight runs of "1234567890", exactly Preferences.MAX_KEY_LENGTH characters, so
		// it must be accepted.
		testPref.put(key, "value");	
		testPref.flush();
		assertEquals( "value", testPref.get(key, ""));
	}

	/**
	 * put a String where the key is 1 longer than allowed and value is not empty
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutStringsMaxLengthPlus1KeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsMaxLengthPlus1KeyNotEmptyValue");
		// This is eighty digits plus one more "1", 81 characters, one past
		// Preferences.MAX_KEY_LENGTH.
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.put(key, "value");	
			fail( "put(max length plus 1 key, not empty) did not throw IllegalArgumentException ");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * put a String where the value is at the max length limit
	 * 
	 * Expected Result: value is set
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotEmptyKeyMaxLengthValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotEmptyKeyMaxLengthValue");
	
		// max length of value is 8192
		StringBuilder buffer = new StringBuilder();	
		// 8192 is Preferences.MAX_VALUE_LENGTH, so a value of exactly that length must be
		// accepted.
		for (int i = 0; i < 8192; i++)
			buffer.append('1');
		String val = buffer.toString();
		testPref.put("my string", val);
		testPref.flush();
		assertEquals( val, testPref.get("my string", ""));
	}

	/**
	 * put a String where the value is bigger than allowed
	 * 
	 * Expected Result: IllegalArgumentException  exception is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotEmptyKeyMaxLengthPlus1Value() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotEmptyKeyMaxLengthPlus1Value");
		
		StringBuilder buffer = new StringBuilder();
		// This builds 8193 characters, one over Preferences.MAX_VALUE_LENGTH.
		for (int i = 0; i < 8193; i++)
			buffer.append('1');
		
		try {
			testPref.put("my string", buffer.toString());
			fail( "put(not empty, max length plus 1 ) did not throw IllegalArgumentException ");
		} catch (IllegalArgumentException e) { }        

	}

	/**
	 * put a String where key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException exception is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotEmptyKeyNotEmptyValueRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotEmptyKeyNotEmptyValueRemovedNode");
		testPref.removeNode();
		testPref.flush();

		try {
			testPref.put("MyString", "junk");
			fail( "put(not empty, not empty) removed node did not throw IllegalStateException ");
		} catch (IllegalStateException e) { }        
			
	}


	/**
	 * put a String where the key is empty
	 * 
	 * Expected Result: no change
	 * 
	 * @throws Exception
	 */
	public void testPutStringsEmptyKeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsEmptyKeyNotEmptyValue");
		testPref.put("", "value");
		testPref.flush();
		// The test expects the empty-key put to leave nothing readable, so get still returns the
		// default.
		assertEquals( "abc", testPref.get("", "abc"));
	}

	/**
	 * put a String where the key does not exist and value is null
	 * 
	 * Expected Result: exception is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotExistKeyNullValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotExistKeyNullValue");
		
		try {
			// A null value is rejected just like a null key.
			testPref.put("MyString", null);
			fail( "put(not empty, null) did not throw NullPointerException");
		} catch (NullPointerException e) { }        

	}

	/**
	 * put a String where the key does not exist and value is empty
	 * 
	 * Expected Result: value (empty) is set 
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotExistKeyEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotExistKeyEmptyValue");
		testPref.removeNode();
		// flush() on the removed node writes the removal. The old reference is dead from here on,
		// which is why a fresh lookup follows.
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotExistKeyEmptyValue");
		testPref.put("MyString", "");	
		testPref.flush();
		assertEquals( "", testPref.get("MyString", "abc"));
	}

	/**
	 * put a String where the key does not exist and value is not empty
	 * 
	 * Expected Result: value (hi) is set 
	 * 
	 * @throws Exception
	 */
	public void testPutStringsNotExistKeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotExistKeyNotEmptyValue");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsNotExistKeyNotEmptyValue");
		testPref.put("MyString", "hi");	
		testPref.flush();
		assertEquals( "hi", testPref.get("MyString", "abc"));
	}

	/**
	 * put a String where the key exists with not empty value and value is empty
	 * 
	 * Expected Result: value is empty 
	 * 
	 * @throws Exception
	 */
	public void testPutStringsExistKeyNotEmptyToEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsExistKeyNotEmptyToEmptyValue");
		testPref.put("MyString", "hi");	
		testPref.flush();
		assertEquals( "hi", testPref.get("MyString", "abc"));

		// Overwriting with an empty string replaces the old value rather than being ignored.
		testPref.put("MyString", "");	
		testPref.flush();
		assertEquals( "", testPref.get("MyString", "abc"));
	}

	/**
	 * put a String where the key exists with not empty value and value is not empty
	 * 
	 * Expected Result: value is the 2nd value
	 * 
	 * @throws Exception
	 */
	public void testPutStringsExistKeyNotEmptyToNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsExistKeyNotEmptyToNotEmptyValue");
		testPref.put("MyString", "hi");	
		testPref.flush();
		assertEquals( "hi", testPref.get("MyString", "abc"));

		testPref.put("MyString", "there");	
		testPref.flush();
		assertEquals( "there", testPref.get("MyString", "abc"));
	}
	
	/**
	 * put a String where the key exists with empty value and value is not empty
	 * 
	 * Expected Result: value is the 2nd value
	 * 
	 * @throws Exception
	 */
	public void testPutStringsExistKeyEmptyToNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsExistKeyNotEmptyToNotEmptyValue");
		// Writing "" first makes the start state independent of anything a previous run left under
		// MyString.
		testPref.put("MyString", "");	
		testPref.flush();
		assertEquals( "", testPref.get("MyString", "abc"));

		testPref.put("MyString", "there");	
		testPref.flush();
		assertEquals( "there", testPref.get("MyString", "abc"));
	}

	/**
	 * put a String where the key exists with an int value and the value is being set to a string
	 * 
	 * Expected Result: value is string
	 * 
	 * @throws Exception
	 */
	public void testPutStringsExistIntKeyNotEmptyValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutStringsExistIntKeyNotEmptyValue");
		testPref.putInt("MyString", 5);	
		testPref.flush();
		assertEquals( 5, testPref.getInt("MyString", 1));

		// Values are stored as strings, so a key written with putInt can be overwritten with put.
		testPref.put("MyString", "there");	
		testPref.flush();
		assertEquals( "there", testPref.get("MyString", "abc"));
	}


	//////////////////////////////////////////////////////////////
/// getBoolean(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * getBoolean where the key is null
	 * 
	 * Expected Result: NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetBooleanNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetBooleanNullKey");
		try {
			testPref.getBoolean(null, false);
			fail( "getBoolean(null, false) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}

	/**
	 * getBoolean where the key is not empty, and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetBooleanNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetBooleanNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.getBoolean("testGetBooleanNotEmptyKeyRemovedNode", false);
			fail( "getBoolean(not empty, false) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        

	}

	/**
	 * getBoolean where the key is empty
	 * 
	 * Expected Result: the default value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetBooleanEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetBooleanEmptyKey");
		// Both defaults are checked so that a stored value cannot pass by matching one default by
		// chance.
		assertEquals( false, testPref.getBoolean("", false));
		assertEquals( true, testPref.getBoolean("", true));
	}

	/**
	 * getBoolean where the key does not exist value
	 * 
	 * Expected Result: the default value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetBooleanNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetBooleanNotExistKey");
		
		// Reading with both defaults shows that nothing is stored under this key.
		assertEquals( false, testPref.getBoolean("testGetBooleanNotExistKey", false));
		assertEquals( true, testPref.getBoolean("testGetBooleanNotExistKey", true));
	}

	/**
	 * getBoolean where the key does exists and value set to not empty
	 * 
	 * Expected Result: the value is returned
	 * 
	 * @throws Exception
	 */
	public void testGetBooleanExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetBooleanExistKey");
		
		testPref.putBoolean("testGetBooleanExistKey", true);
		testPref.flush();
		assertEquals( true, testPref.getBoolean("testGetBooleanExistKey", false));
	}

	//////////////////////////////////////////////////////////////
/// putBoolean(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * putBoolean where the key is null and the value is false
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanNullKeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanNullKeyFalseValue");
		try {
			testPref.putBoolean(null, false);
			fail( "putBoolean(null, false) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}

	/**
	 * putBoolean where the key is at the max length and the value is false
	 * 
	 * Expected Result: the value is set 
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanMaxLengthKeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanMaxLengthKeyFalseValue");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		testPref.putBoolean(key, false);	
		testPref.flush();
		assertEquals( false, testPref.getBoolean(key, true));
	}


	/**
	 * putBoolean where the key is 1 longer than allowed and value is false
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanMaxLengthPlus1KeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanMaxLengthPlus1KeyFalseValue");
		// This is the same 81-character key as in testPutStringsMaxLengthPlus1KeyNotEmptyValue,
		// one past the key limit.
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.putBoolean(key, false);	
			fail( "putBoolean(max length plus 1, false) did not throw IllegalArgumentException ");
		} catch (IllegalArgumentException e) { }        

	}


	/**
	 * putBoolean where the key is not empty, value is false and Node removed
	 * 
	 * Expected Result: IllegalStateException exception is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanNotEmptyKeyFalseValueRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanNotEmptyKeyFalseValueRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.putBoolean("abc", false);
			fail( "putBoolean(null, false) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        

	}


	/**
	 * putBoolean where the key is empty and value is false
	 * 
	 * Expected Result: no change
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanEmptyKeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanEmptyKeyFalseValue");
		testPref.putBoolean("", false);	
		testPref.flush();
		// Reading with default true shows that the false written under the empty key is not
		// returned.
		assertEquals( true, testPref.getBoolean("", true));
	}

	/**
	 * putBoolean where the key does not exist and value is false
	 * 
	 * Expected Result: value (false) is set 
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanNotExistKeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanNotExistKeyFalseValue");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanNotExistKeyFalseValue");
		testPref.putBoolean("testPutBooleanNotExistKeyFalseValue", false);	
		testPref.flush();
		assertEquals( false, testPref.getBoolean("testPutBooleanNotExistKeyFalseValue", true));
	}

	
	/**
	 * putBoolean where the key exists and the value has been set to false before, but value is false
	 * 
	 * Expected Result: the value is false 
	 * 
	 * @throws Exception
	 */
	public void testPutBooleanExistKeyFalseValue() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutBooleanExistKeyFalseValue");
		testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);	
		testPref.flush();
		assertEquals( false, testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));

		// Writing the same value twice keeps it. The read uses default true, so a lost value would
		// show.
		testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);	
		testPref.flush();
		assertEquals( false, testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));
	}

	//////////////////////////////////////////////////////////////
/// getDouble(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * getDouble where the key is null
	 * 
	 * Expected Result:  NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetDoubleNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetDoubleNullKey");
		try {
			testPref.getDouble(null, Double.MAX_VALUE);
			fail( "getDouble(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}

	/**
	 * getDouble where the key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetDoubleNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetDoubleNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.getDouble("abc", Double.MAX_VALUE);
			fail( "getDouble(not empty, max val) did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * getDouble where the key is empty
	 * 
	 * Expected Result: the value MAX_VALUE 
	 * 
	 * @throws Exception
	 */
	public void testGetDoubleEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetDoubleEmptyKey");
		// MAX_VALUE is used as the default, so a match shows the default came back for the empty
		// key.
		assertEquals( Double.MAX_VALUE, testPref.getDouble("", Double.MAX_VALUE));
	}

	/**
	 * getDouble where the key does not exist
	 * 
	 * Expected: the value MAX_VALUE is returned
	 * 
	 * @throws Exception
	 */
	public void testGetDoubleNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetDoubleNotExistKey");
		assertEquals( Double.MAX_VALUE, testPref.getDouble("testGetDoubleNotExistKey", Double.MAX_VALUE));
	}

	/** getDouble where the key does exists and value set to not empty
	 * 
	 * Expected Result: the value 5 is returned
	 * 
	 * @throws Exception
	 */
	public void testGetDoubleExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetDoubleExistKey");
		
		double val = 5;
		testPref.putDouble("testGetDoubleExistKey", val);
		testPref.flush();
		// No tolerance is given, so 5 must read back exactly from its stored string form.
		assertEquals( val, testPref.getDouble("testGetDoubleExistKey", Double.MAX_VALUE));
	}

	//////////////////////////////////////////////////////////////
/// putDouble(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * putDouble where the key is null and the value is MAX_VALUE
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleNullKey");
		try {
			testPref.putDouble(null, Double.MAX_VALUE);
			fail( "putDouble(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}


	/**
	 * putDouble where the key is at the max length and the value is MAX_VALUE
	 * 
	 * Expected Result: the value is set
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleMaxLengthKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleMaxLengthKey");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		testPref.putDouble(key, Double.MAX_VALUE);	
		testPref.flush();
		// The read uses a default of 1, so only the stored MAX_VALUE can match. No tolerance is
		// given, so the value must survive its string round trip exactly.
		assertEquals( Double.MAX_VALUE, testPref.getDouble(key, 1));
	}

	/**
	 * putDouble where the key is 1 longer than allowed and value is MAX_VALUE
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleMaxLengthPlus1Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleMaxLengthPlus1Key");
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.putDouble(key, Double.MAX_VALUE);	
			fail( "putDouble(max length plus 1, max val) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * putDouble where the key is not empty and the value is MAX_VALUE and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.putDouble("abc", Double.MAX_VALUE);
			fail( "putDouble(not empty, max val) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * putDouble where the key does not exist and value is 3
	 * 
	 * Expected Result: value is 3
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleNotExistKey");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleNotExistKey");
		double val = 3;
		testPref.putDouble("testPutDoubleNotExistKey", val);	
		testPref.flush();
		// The read uses a default of 1, so only the stored 3 can match.
		assertEquals( val, testPref.getDouble("testPutDoubleNotExistKey", 1));
	}


	/**
	 * putDouble where the key exists and the value has been set to 3.0 before, but value is 5.0
	 * 
	 * Expected Result: value is 5.0  
	 * 
	 * @throws Exception
	 */
	public void testPutDoubleExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutDoubleExistKey");
		double val = 3;
		testPref.putDouble("testPutDoubleExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getDouble("testPutDoubleExistKey", 1));

		val = 5;
		testPref.putDouble("testPutDoubleExistKey", val);	
		testPref.flush();
		// The second write replaces 3 with 5 under the same key.
		assertEquals( val, testPref.getDouble("testPutDoubleExistKey", 1));
	}
	//////////////////////////////////////////////////////////////
/// getFloat(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * getFloat where the key is null
	 * 
	 * Expected Result:  NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetFloatNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetFloatNullKey");
		try {
			testPref.getFloat(null, Float.MAX_VALUE);
			fail( "getFloat(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}

	/**
	 * getFloat where the key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetFloatNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetFloatNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.getFloat("abc", Float.MAX_VALUE);
			fail( "getFloat(not empty, max val) did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * getFloat where the key is empty
	 * 
	 * Expected Result: the value MAX_VALUE 
	 * 
	 * @throws Exception
	 */
	public void testGetFloatEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetFloatEmptyKey");
		assertEquals( Float.MAX_VALUE, testPref.getFloat("", Float.MAX_VALUE));
	}

	/**
	 * getFloat where the key does not exist
	 * 
	 * Expected: the value MAX_VALUE is returned
	 * 
	 * @throws Exception
	 */
	public void testGetFloatNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetFloatNotExistKey");
		assertEquals( Float.MAX_VALUE, testPref.getFloat("testGetFloatNotExistKey", Float.MAX_VALUE));
	}

	/** getFloat where the key does exists and value set to not empty
	 * 
	 * Expected Result: the value 5 is returned
	 * 
	 * @throws Exception
	 */
	public void testGetFloatExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetFloatExistKey");
		
		float val = 5;
		testPref.putFloat("testGetFloatExistKey", val);
		testPref.flush();
		assertEquals( val, testPref.getFloat("testGetFloatExistKey", Float.MAX_VALUE));
	}

	//////////////////////////////////////////////////////////////
/// putFloat(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * putFloat where the key is null and the value is MAX_VALUE
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutFloatNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatNullKey");
		try {
			testPref.putFloat(null, Float.MAX_VALUE);
			fail( "putFloat(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}


	/**
	 * putFloat where the key is at the max length and the value is MAX_VALUE
	 * 
	 * Expected Result: the value is set
	 * 
	 * @throws Exception
	 */
	public void testPutFloatMaxLengthKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatMaxLengthKey");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		testPref.putFloat(key, Float.MAX_VALUE);	
		testPref.flush();
		// As with the double case, Float.MAX_VALUE must read back exactly after being stored in
		// string form.
		assertEquals( Float.MAX_VALUE, testPref.getFloat(key, 1));
	}

	/**
	 * putFloat where the key is 1 longer than allowed and value is MAX_VALUE
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutFloatMaxLengthPlus1Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatMaxLengthPlus1Key");
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.putFloat(key, Float.MAX_VALUE);	
			fail( "putFloat(max length plus 1, max val) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * putFloat where the key is not empty and the value is MAX_VALUE and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutFloatNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.putFloat("abc", Float.MAX_VALUE);
			fail( "putFloat(not empty, max val) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * putFloat where the key does not exist and value is 3
	 * 
	 * Expected Result: value is 3
	 * 
	 * @throws Exception
	 */
	public void testPutFloatNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatNotExistKey");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatNotExistKey");
		float val = 3;
		testPref.putFloat("testPutFloatNotExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getFloat("testPutFloatNotExistKey", 1));
	}


	/**
	 * putFloat where the key exists and the value has been set to 3.0 before, but value is 5.0
	 * 
	 * Expected Result: value is 5.0  
	 * 
	 * @throws Exception
	 */
	public void testPutFloatExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutFloatExistKey");
		float val = 3;
		testPref.putFloat("testPutFloatExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getFloat("testPutFloatExistKey", 1));

		val = 5;
		testPref.putFloat("testPutFloatExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getFloat("testPutFloatExistKey", 1));
	}

	
	//////////////////////////////////////////////////////////////
/// getInt(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * getInt where the key is null
	 * 
	 * Expected Result:  NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetIntNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetIntNullKey");
		try {
			testPref.getInt(null, Integer.MAX_VALUE);
			fail( "getInt(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}

	/**
	 * getInt where the key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetIntNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetIntNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.getInt("abc", Integer.MAX_VALUE);
			fail( "getInt(not empty, max val) did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * getInt where the key is empty
	 * 
	 * Expected Result: the value MAX_VALUE 
	 * 
	 * @throws Exception
	 */
	public void testGetIntEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetIntEmptyKey");
		assertEquals( Integer.MAX_VALUE, testPref.getInt("", Integer.MAX_VALUE));
	}

	/**
	 * getInt where the key does not exist
	 * 
	 * Expected: the value MAX_VALUE is returned
	 * 
	 * @throws Exception
	 */
	public void testGetIntNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetIntNotExistKey");
		assertEquals( Integer.MAX_VALUE, testPref.getInt("testGetIntNotExistKey", Integer.MAX_VALUE));
	}

	/**
	 * getInt where the key does exists and value set to not empty
	 * 
	 * Expected Result: the value 5 is returned
	 * 
	 * @throws Exception
	 */
	public void testGetIntExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetIntExistKey");
		
		int val = 5;
		testPref.putInt("testGetIntExistKey", val);
		testPref.flush();
		assertEquals( val, testPref.getInt("testGetIntExistKey", Integer.MAX_VALUE));
	}

	//////////////////////////////////////////////////////////////
/// putInt(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * putInt where the key is null and the value is MAX_VALUE
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutIntNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntNullKey");
		try {
			testPref.putInt(null, Integer.MAX_VALUE);
			fail( "putInt(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}


	/**
	 * putInt where the key is at the max length and the value is MAX_VALUE
	 * 
	 * Expected Result: the value is set
	 * 
	 * @throws Exception
	 */
	public void testPutIntMaxLengthKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntMaxLengthKey");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		testPref.putInt(key, Integer.MAX_VALUE);	
		testPref.flush();
		assertEquals( Integer.MAX_VALUE, testPref.getInt(key, 1));
	}

	/**
	 * putInt where the key is 1 longer than allowed and value is MAX_VALUE
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutIntMaxLengthPlus1Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntMaxLengthPlus1Key");
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.putInt(key, Integer.MAX_VALUE);	
			fail( "putInt(max length plus 1, max val) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * putInt where the key is not empty and the value is MAX_VALUE and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutIntNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.putInt("abc", Integer.MAX_VALUE);
			fail( "putInt(not empty, max val) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * putInt where the key does not exist and value is 3
	 * 
	 * Expected Result: value is 3
	 * 
	 * @throws Exception
	 */
	public void testPutIntNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntNotExistKey");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntNotExistKey");
		int val = 3;
		testPref.putInt("testPutIntNotExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getInt("testPutIntNotExistKey", 1));
	}


	/**
	 * putInt where the key exists and the value has been set to 3 before, but value is 5
	 * 
	 * Expected Result: value is 5  
	 * 
	 * @throws Exception
	 */
	public void testPutIntExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutIntExistKey");
		int val = 3;
		testPref.putInt("testPutIntExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getInt("testPutIntExistKey", 1));

		val = 5;
		testPref.putInt("testPutIntExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getInt("testPutIntExistKey", 1));
	}

	//////////////////////////////////////////////////////////////
/// getLong(key, default) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * getLong where the key is null
	 * 
	 * Expected Result:  NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetLongNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetLongNullKey");
		try {
			testPref.getLong(null, Long.MAX_VALUE);
			fail( "getLong(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}

	/**
	 * getLong where the key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testGetLongNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetLongNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.getLong("abc", Long.MAX_VALUE);
			fail( "getLong(not empty, max val) did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * getLong where the key is empty
	 * 
	 * Expected Result: the value MAX_VALUE 
	 * 
	 * @throws Exception
	 */
	public void testGetLongEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetLongEmptyKey");
		assertEquals( Long.MAX_VALUE, testPref.getLong("", Long.MAX_VALUE));
	}

	/**
	 * getLong where the key does not exist
	 * 
	 * Expected: the value MAX_VALUE is returned
	 * 
	 * @throws Exception
	 */
	public void testGetLongNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetLongNotExistKey");
		assertEquals( Long.MAX_VALUE, testPref.getLong("testGetLongNotExistKey", Long.MAX_VALUE));
	}

	/**
	 * getLong where the key does exists and value set to not empty
	 * 
	 * Expected Result: the value 5 is returned
	 * 
	 * @throws Exception
	 */
	public void testGetLongExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testGetLongExistKey");
		
		long val = 5;
		testPref.putLong("testGetLongExistKey", val);
		testPref.flush();
		assertEquals( val, testPref.getLong("testGetLongExistKey", Long.MAX_VALUE));
	}

	//////////////////////////////////////////////////////////////
/// putLong(key, default) TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * putLong where the key is null and the value is MAX_VALUE
	 * 
	 * Expected Result: NullpointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutLongNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongNullKey");
		try {
			testPref.putLong(null, Long.MAX_VALUE);
			fail( "putLong(null, max val) did not throw NullPointerException");
		} catch (NullPointerException e) { }       
	}


	/**
	 * putLong where the key is at the max length and the value is MAX_VALUE
	 * 
	 * Expected Result: the value is set
	 * 
	 * @throws Exception
	 */
	public void testPutLongMaxLengthKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongMaxLengthKey");
		// max key length is 80
		String key = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
		testPref.putLong(key, Long.MAX_VALUE);	
		testPref.flush();
		assertEquals( Long.MAX_VALUE, testPref.getLong(key, 1));
	}

	/**
	 * putLong where the key is 1 longer than allowed and value is MAX_VALUE
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutLongMaxLengthPlus1Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongMaxLengthPlus1Key");
		String key = "123456789012345678901234567890123456789012345678901234567890123456789012345678901";
		
		try {
			testPref.putLong(key, Long.MAX_VALUE);	
			fail( "putLong(max length plus 1, max val) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * putLong where the key is not empty and the value is MAX_VALUE and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testPutLongNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.putLong("abc", Long.MAX_VALUE);
			fail( "putLong(not empty, max val) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * putLong where the key does not exist and value is 3
	 * 
	 * Expected Result: value is 3
	 * 
	 * @throws Exception
	 */
	public void testPutLongNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear any test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongNotExistKey");
		testPref.removeNode();
		testPref.flush();
		
		// now create the node and preferences
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongNotExistKey");
		long val = 3;
		testPref.putLong("testPutLongNotExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getLong("testPutLongNotExistKey", 1));
	}


	/**
	 * putLong where the key exists and the value has been set to 3 before, but value is 5
	 * 
	 * Expected Result: value is 5  
	 * 
	 * @throws Exception
	 */
	public void testPutLongExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testPutLongExistKey");
		long val = 3;
		testPref.putLong("testPutLongExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getLong("testPutLongExistKey", 1));

		val = 5;
		testPref.putLong("testPutLongExistKey", val);	
		testPref.flush();
		assertEquals( val, testPref.getLong("testPutLongExistKey", 1));
	}

	
	//////////////////////////////////////////////////////////////
/// remove(key ) TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * remove where the key is null
	 * 
	 * Expected Result: NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testRemoveNullKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNullKey");
		try {
			testPref.remove(null);
			fail( "remove(null) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
		
	}

	/**
	 * remove where the key is not empty and Node removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testRemoveNotEmptyKeyRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNotEmptyKeyRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.remove("abc");
			fail( "remove(not empty) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
		
	}

	/**
	 * remove where the key is empty
	 * 
	 * Expected Result: nothing (ignored)
	 * 
	 * @throws Exception
	 */
	public void testRemoveEmptyKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveEmptyKey");
		// This passes if removing under an empty key does not throw.
		testPref.remove("");	
	}

	
	/**
	 * remove where the key does not exist
	 * 
	 * Expected Result: nothing (ignored)
	 * 
	 * @throws Exception
	 */
	public void testRemoveNotExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNotExistKey");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNotExistKey");
		testPref.remove("abc");
		testPref.flush();
		// Removing a missing key is silent and leaves the default in force.
		assertEquals( "hello", testPref.get("abc", "hello"));
	}
	
	/**
	 * remove where the key exists
	 * 
	 * Expected Result: the key is removed
	 * 
	 * @throws Exception
	 */
	public void testRemoveExistKey() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveExistKey");
		testPref.put("abc", "hello");
		testPref.flush();
		assertEquals( "hello", testPref.get("abc", "world"));
		
		testPref.remove("abc");
		testPref.flush();
		// After remove, the default comes back rather than the old value.
		assertEquals( "world", testPref.get("abc", "world"));
	}

	//////////////////////////////////////////////////////////////
/// removeNode() TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * removeNode where node is exist
	 * 
	 * Expected Result: Node removed
	 * 
	 * @throws Exception
	 */
	public void testRemoveNodeExist() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNodeExist");
		// This passes if removal and flush complete without error, since node() creates the node
		// first if needed.
		testPref.removeNode();
		testPref.flush();
	}

	/**
	 * removeNode where the Node was already been removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testRemoveNodeAlreadyRemoved() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNodeExist");
		// This uses the same path as testRemoveNodeExist; node() recreates it, so either run order
		// works.
		testPref.removeNode();
		testPref.flush();

		// remove again should be exception
		try {
			// A second removeNode on the same reference throws, because the node is already
			// removed.
			testPref.removeNode();
			fail( "removeNode() removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        		
	}

	/**
	 * removeNode where node is exist and has subnodes
	 * 
	 * Expected Result: Node and all subnodes are removed
	 * 
	 * @throws Exception
	 */
	public void testRemoveNodeExistWithSubNodes() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNodeExistWithSubNodes");
		Preferences subPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testRemoveNodeExistWithSubNodes/sub1");
		subPref.putBoolean("abc", true);
		subPref.flush();
		// Removing a node also removes its children, here sub1 with a stored key. The test passes
		// if no exception is thrown.
		testPref.removeNode();
		testPref.flush();
	}

	//////////////////////////////////////////////////////////////
/// keys() TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * keys where removed Node
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testKeysRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeysRemovedNode");
		testPref.removeNode();
		testPref.flush();
		
		try {
			testPref.keys();
			fail( "keys() removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * keys where node exist and has no keys
	 * 
	 * Expected Result: returns a String array length zero
	 * 
	 * @throws Exception
	 */
	public void testKeysNoKeys() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeysNoKeys");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeysNoKeys");
		// A freshly recreated node has no keys, so keys() returns an empty array rather than null.
		String[] keys = testPref.keys();
		assertEquals( 0, keys.length);
	}
	
	/**
	 * keys where node exist has one key, but the value is empty
	 * 
	 * Expected Result: a String array length zero is returned
	 * 
	 * @throws Exception
	 */
	public void testKeys1StringKeyNoVal() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyNoVal");
		testPref.removeNode();
		testPref.flush();
		
		// now create parent node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyNoVal");
		testPref.put("abc", "");
		testPref.flush();
		String[] keys = testPref.keys();
		assertEquals( 0, keys.length); // a key is not defined unless and unit it has a value
	}

	/**
	* keys where node exist has one key and the value is not empty
	 * 
	 * Expected Result: a String array length one is returned with the key
	 * 
	 * @throws Exception
	 */
	public void testKeys1StringKeyWithVal() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyWithVal");
		testPref.removeNode();
		
		// now create parent node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyWithVal");
		testPref.flush();
		testPref.put("abc", "hello");
		testPref.flush();
		String[] keys = testPref.keys();
		assertEquals( 1, keys.length); 
		assertEquals( "abc", keys[0] );
	}

	/**
	 * keys where node exist has 3 keys: 1 string key with value, 1 string key without value, and 1 int key with value
	 * 
	 * Expected Result: a String array length two is returned with the keys in the 1st and 3rd place
	 * 
	 * @throws Exception
	 */
	public void testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove parent node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
		testPref.removeNode();
		
		// now create parent node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
		testPref.flush();
		testPref.put("abc", "hello");
		testPref.flush();
		testPref.put("abcd", "");
		testPref.flush();
		testPref.putInt("efg", 5);
		testPref.flush();
		String[] keys = testPref.keys();
		assertEquals( 2, keys.length); // a key is not defined unless and unit it has a value
		
		// the keys come back in unpredictable order -- determine the ones we got
		int count = 0;
		// keys() gives no fixed order, so each expected name is counted. "abc" and "efg" give 2,
		// while "abcd", holding an empty value, is expected to be absent.
		for( int i = 0; i < keys.length; i++) {
			if( "abc".equals(keys[i]))
				count++;
			else
				if( "efg".equals(keys[i]))
					count++;
		}
		
		assertEquals( 2, count);        
	}


	//////////////////////////////////////////////////////////////
/// childrenNames() TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * childrenNames where the Node has been removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testChildrenNamesRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNamesRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.childrenNames();
			fail( "childrenNames() removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * childrenNames where the Node exist and there are no sub nodes
	 * 
	 * Expected Result: a String array length zero is returned
	 * 
	 * @throws Exception
	 */
	public void testChildrenNamesNoChild() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNamesNoChild");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNamesNoChild");
		String[] names = testPref.childrenNames();
		assertEquals( 0, names.length);
	}
	
	/**
	 * childrenNames where the Node exist and there are keys, but no sub nodes
	 * 
	 * Expected Result: a String array length zero is returned
	 * 
	 * @throws Exception
	 */
	public void testChildrenNames1StringKeyWithValNoChild() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1StringKeyWithValNoChild");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1StringKeyWithValNoChild");
		testPref.put("abc", "hello");
		testPref.flush();
		String[] names = testPref.childrenNames();
		// Keys are not children, so only sub-nodes are listed.
		assertEquals( 0, names.length);
	}

	/**
	 * childrenNames where the Node exist and there are keys and there is one sub node
	 * 
	 * Expected Result: a String array with the name of the sub node is returned
	 * 
	 * @throws Exception
	 */
	public void testChildrenNames1Child() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child");
		// node() alone creates sub1 as a child; no put is needed for it to be listed.
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child/sub1");
		String[] names = testPref.childrenNames();
		assertEquals( 1, names.length);
		assertEquals( "sub1", names[0]);
	}

	/**
	 * childrenNames where the Node exist and there are keys and there is two sub nodes
	 * 
	 * Expected Result: a String array with length two is returned with both names
	 * 
	 * @throws Exception
	 */
	public void testChildrenNames2Child() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames2Child");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames2Child");
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames2Child/sub1");
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames2Child/sub2");
		String[] names = testPref.childrenNames();
		assertEquals( 2, names.length);
		
		// determine the node names we got
		int count = 0;
		// The order of childrenNames() is not fixed, so both names are counted.
		for( int i = 0; i < names.length; i++) {
			if( "sub1".equals(names[i]))
				count++;
			else
				if( "sub2".equals(names[i]))
					count++;
		}
		
		assertEquals( 2, count); 
	}


	/**
	 * childrenNames where the Node exist and there are keys and there is a subnode and one grandchild
	 * 
	 * Expected Result: a String array length one is returned with the sub1 node name
	 * 
	 * @throws Exception
	 */
	public void testChildrenNames1Child1GrandChild() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child1GrandChild");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child1GrandChild");
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child1GrandChild/sub1");
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testChildrenNames1Child1GrandChild/sub1/grand1");
		// Only direct children are listed, so grand1 under sub1 is not.
		String[] names = testPref.childrenNames();
		assertEquals( 1, names.length);
		assertEquals( "sub1", names[0]);
	}


	//////////////////////////////////////////////////////////////
/// absolutePath TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * absolutePath where the Node exists and the path is not empty
	 * 
	 * Expected Result: the absolute path of the Node is returned
	 * 
	 * @throws Exception
	 */
	public void testAbsolutePath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testAbsolutePath");
		assertEquals( PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testAbsolutePath", testPref.absolutePath());
	}

	//////////////////////////////////////////////////////////////
/// clear() TESTS
	//////////////////////////////////////////////////////////////
	
	/**
	 * clear where the Node is already removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testClearRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClearRemovedNode");
		testPref.removeNode();
		testPref.flush();
		try {
			testPref.clear();
			fail( "clar() removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * clear  where the Node exists and there are no keys
	 * 
	 * Expected Result: the node has no keys
	 * 
	 * @throws Exception
	 */
	public void testClearNoKeys() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClearNoKeys");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClearNoKeys");
		// clear() on a node with no keys is a no-op.
		testPref.clear();
		String[] keys = testPref.keys();
		assertEquals( 0, keys.length );
	}

	/**
	 *  clear where the Node exists and there is 1 key
	 * 
	 * Expected Result: the node has no keys
	 * 
	 * @throws Exception
	 */
	public void testClear1Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear1Key");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear1Key");
		testPref.put("abc", "efg");
		testPref.flush();
		String[] keys = testPref.keys();
		assertEquals( 1, keys.length );
		
		// clear() removes keys, leaving the node itself in place.
		testPref.clear();
		keys = testPref.keys();
		assertEquals( 0, keys.length );        
	}

	/**
	 *  clear where the Node exists and there are two key
	 * 
	 * Expected Result: the node has no keys
	 * 
	 * @throws Exception
	 */
	public void testClear2Key() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear2Key");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear2Key");
		testPref.put("abc", "efg");
		testPref.put("hij", "klm");
		testPref.flush();
		String[] keys = testPref.keys();
		assertEquals( 2, keys.length );
		
		testPref.clear();
		keys = testPref.keys();
		assertEquals( 0, keys.length );        
	}

	
	/**
	 *  clear where the Node exists and there are no keys but there is one child
	 * 
	 * Expected Result: the node has no keys but child is unchanged
	 * 
	 * @throws Exception
	 */
	public void testClear1Child() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear1Child");
		testPref.removeNode();
		testPref.flush();
		
		// now create node for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear1Child");
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testClear1Child/sub1");
		String[] names = testPref.childrenNames();
		assertEquals( 1, names.length );
		
		// clear() leaves child nodes alone, so sub1 is still listed.
		testPref.clear();
		names = testPref.childrenNames();
		assertEquals( 1, names.length );        
	}

	//////////////////////////////////////////////////////////////
/// exportNode TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * exportNode to a file
	 * 
	 * Expected Result: the file exists with some content
	 * 
	 * @throws Exception
	 */
	public void testExportNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// This exports the shared parent of all test nodes, so the output reflects whatever
		// earlier tests left there.
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest");

		File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportNode.txt");
		// The old file is deleted first so that its presence and size afterwards show this export
		// wrote it.
		if( outputFile.exists() )
			outputFile.delete();
			
		FileOutputStream outStream = new FileOutputStream(outputFile);
		// exportNode writes only this node's own keys as XML. The size check passes even with no
		// keys, since the XML document wrapper alone is not empty.
		testPref.exportNode(outStream);
		outStream.close();
		
		assertTrue( outputFile.exists());
		assertTrue( FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0);
	}

	/**
	 * exportSubtree to a file
	 * 
	 * Expected Result: the file exists with some content
	 * 
	 * @throws Exception
	 */
	public void testExportSubtree() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest");

		File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportSubtree.txt");
		if( outputFile.exists() )
			outputFile.delete();
			
		FileOutputStream outStream = new FileOutputStream(outputFile);
		// exportSubtree also writes every descendant node.
		testPref.exportSubtree(outStream);
		outStream.close();
		
		assertTrue( outputFile.exists());
		assertTrue( FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0);
		
	}

	//////////////////////////////////////////////////////////////
/// isUserNode TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * isUserNode where the Node is not a user node
	 * 
	 * Expected Result: return FALSE
	 * 
	 * @throws Exception
	 */
	public void testIsUserNodeSystemNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// root node is system
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testIsUserNodeSystemNode");
		// A node reached from systemRoot() is a system node.
		assertFalse( testPref.isUserNode());
		
	}

	/**
	 * isUserNode where the Node is a user node
	 * 
	 * Expected Result: returns TRUE
	 * 
	 * @throws Exception
	 */
	public void testIsUserNodeUserNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// root node is user
		Preferences testPref = Preferences.userRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testIsUserNodeUserNode");
		// Nodes under userRoot() report true. The relative path is the same as for the system
		// node, but the two trees are separate.
		assertTrue( testPref.isUserNode());
		
	}

	
	
	//////////////////////////////////////////////////////////////
/// name TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * name where the Node exists and the path is not empty
	 * 
	 * Expected Result: the name of the Node is returned
	 * 
	 * @throws Exception
	 */
	public void testName() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testName");
		// name() is only the last path segment, without PATH_PREFIX or any parents.
		assertEquals( "testName", testPref.name());
	}

	//////////////////////////////////////////////////////////////
/// nodeExists TESTS
	//////////////////////////////////////////////////////////////


	/**
	 * nodeExists where the path is null
	 * 
	 * Expected Result: NullPointerException is thrown
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsNullPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences testPref = Preferences.systemRoot( );
		
		try {
			testPref.nodeExists(null);
			fail( "nodeExists(null) did not throw NullPointerException");
		} catch (NullPointerException e) { }        
	}


	/**
	 * nodeExists where the path is having more than one slash next to each other
	 * 
	 * Expected Result: IllegalArgumentException is thrown
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsMultiSlashPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences testPref = Preferences.systemRoot( );
		
		try {
			testPref.nodeExists("//hello");
			fail( "nodeExists(multi slash) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { }        
	}

	/**
	 * nodeExists where the path has a trailing slash.
	 * 
	 * Expected Result: IllegalArgumentException is thrown on Windows, accepted on Linux
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsEndWithSlashPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences testPref = Preferences.systemRoot( );
		
		// A trailing slash is rejected on Windows and accepted on Linux. On any other platform
		// neither branch fails.
		try {
			testPref.nodeExists("/hello/");
			if( MelbevikSystem.isWindows())
				fail( "nodeExists(end with slash) did not throw IllegalArgumentException");
		} catch (IllegalArgumentException e) { 
			if( MelbevikSystem.isLinux())
				fail( "nodeExists(end with slash) throw IllegalArgumentException");
		}        
	}

	/**
	 * nodeExists where the path is not empty and the Node has been removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsNotEmptyPathRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsNotEmptyPathRemovedNode");
		testPref.removeNode();
		testPref.flush();
		
		try {
			// A non-empty path is used because nodeExists("") on a removed node returns false
			// instead of throwing.
			testPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsNotExistPath/sub1");
			fail( "nodeExists(not empty) removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}

	/**
	 * nodeExists where the path is empty
	 * 
	 * Expected Result: TRUE is returned
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsEmptyPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// get my root preference node
		Preferences testPref = Preferences.systemRoot( );
		
		// An empty path names this node, which exists.
		assertTrue( testPref.nodeExists(""));
	}

	/**
	 * nodeExists where the path does not exists
	 * 
	 * Expected Result: FALSE is returned
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsNotExistPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsNotExistPath");
		testPref.removeNode();
		testPref.flush();
		
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot();
		// The node was removed and flushed, so looking it up from the root must report it missing.
		assertFalse( sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsNotExistPath"));
	}

	/**
	 * nodeExists where the path does exists
	 * 
	 * Expected Result: return TRUE
	 * 
	 * @throws Exception
	 */
	public void testNodeExistsExistPath() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		// create the path
		Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsExistPath");
		
		// get my root preference node
		Preferences sysPref = Preferences.systemRoot();
		// node() above created the path, so it must now be reported as existing.
		assertTrue( sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testNodeExistsExistPath"));
	}

	//////////////////////////////////////////////////////////////
/// parent TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * parent where the Node has been removed
	 * 
	 * Expected Result: IllegalStateException is thrown
	 * 
	 * @throws Exception
	 */
	public void testParentRemovedNode() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences sub = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testParent/sub1");
		// Only sub1 is removed; its parent testParent is left in place.
		sub.removeNode();
		sub.flush();
		try {
			// parent() on a removed node throws rather than returning the surviving parent.
			sub.parent();
			fail( "parent() removed node did not throw IllegalStateException");
		} catch (IllegalStateException e) { }        
	}


	/**
	 * parent where the Node exist
	 * 
	 * Expected Result: parent is returned
	 * 
	 * @throws Exception
	 */
	public void testParent() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;
				
		Preferences parent = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testParent");
		Preferences sub = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/testParent/sub1");
		// The two nodes are compared with equals(), and both lookups go through the same root.
		assertEquals( parent, sub.parent());       
	}

	//////////////////////////////////////////////////////////////
/// add/remove PreferenceChange TESTS
	//////////////////////////////////////////////////////////////

	/**
	 * add/remove Preference Change Listener
	 * 
	 * Expected Result: listeners are called when preferences change
	 * 
	 * @throws Exception
	 */
	public void testAddRemovePreferenceChangeListener() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;

		// make sure queue is empty
		SyncQueue queue = SyncQueue.getInstance();
		// Every TestPrefChgListener enqueues into SyncQueue.getInstance(). Entries left over from
		// earlier tests would otherwise be read here and break the path, key and value checks.
		queue.clear();
		
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/addRemovePreferenceChangeListener");
		// Any failure while removing leftover state is ignored, because the node is looked up
		// again below either way.
		try {
			testPref.removeNode();
		} catch (Exception e) {}		
		// flush() is allowed on a removed node and writes the removal out. The old reference stays
		// removed, so a fresh lookup follows to get a live node.
		testPref.flush();
		
		// now create preference for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/addRemovePreferenceChangeListener");
		// now create preference for subnode test
		Preferences otherPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/addRemovePreferenceChangeListener/sub1");

		//register for change on 1st prefs and change keys
		TestPrefChgListener listener = new TestPrefChgListener();
		testPref.addPreferenceChangeListener( listener );	
		// The checks below treat this duplicate registration as a single one. The first change
		// yields exactly one queue entry. After listener2 joins, the key2 change yields two
		// entries, not three, and once listener is removed only listener2 still fires.
		testPref.addPreferenceChangeListener( listener );		// register it twice -- should only get called 1 time		
						
		// just to make sure that other prefer objects don't get events
		TestPrefChgListener otherListener = new TestPrefChgListener();
		// otherListener watches only sub1. Changes made on the parent must not reach it, and the
		// queue-size checks of 0 confirm that.
		otherPref.addPreferenceChangeListener( otherListener );	
		
		// add new key
		testPref.put("key", "a string");
		testPref.flush();
		// Events reach the listener asynchronously, so the test waits before reading the queue.
		// The wait comes from the preferences.prefs.wait setting and falls back to SLEEP_TIME,
		// 1000 ms, when that is unset.
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		PreferenceCallback data;
		// dequeue() yields null on an empty queue here, and the null checks further down rely on
		// that to show that no event fired.
		Object obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;
		
		String correctPath = PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/addRemovePreferenceChangeListener";
								
		assertEquals( correctPath, data.getPath());
		assertEquals( "key", data.getKey());
		assertEquals( "a string", data.getValue());
		
		// there should not be additional object on the q (i.e. from sub node update)
		assertEquals( 0, queue.size() );
		
		// set exisiting key to same value should not cause update
		testPref.put("key", "a string");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		// Writing the same value again must not fire a change event.
		obj = queue.dequeue();
		assertNull( obj);
				
		// register new listener and then change different key
		TestPrefChgListener listener2 = new TestPrefChgListener();
		testPref.addPreferenceChangeListener( listener2 );
		
		// add new key
		testPref.put("key2", "a string 2");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;

		assertEquals( correctPath, data.getPath());
		assertEquals( "key2", data.getKey());
		assertEquals( "a string 2", data.getValue());
		
		// This is the second entry for the same key2 change, coming from the other registered
		// listener.
		obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;
	
		assertEquals( correctPath, data.getPath());
		assertEquals( "key2", data.getKey());
		assertEquals( "a string 2", data.getValue());
		
		// there should not be a 3rd object on the q (i.e. from sub node update)
		assertEquals( 0, queue.size() );
		
		// now unregister first listener
		testPref.removePreferenceChangeListener( listener );
		//change a key 
		testPref.put("key3", "a string 3");
		testPref.flush();
		
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;

		assertEquals( correctPath, data.getPath());
		assertEquals( "key3", data.getKey());
		assertEquals( "a string 3", data.getValue());
		
		// there should not be a 2rd object on the q (i.e. from sub node update)
		assertEquals( 0, queue.size() );
		// This extra wait lets any late key3 event arrive before listener2 is removed. Otherwise
		// it would land in the queue and fail the key4 null check.
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		// now unregister 2nd listener
		testPref.removePreferenceChangeListener( listener2 );
		testPref.put("key4", "a string 4");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		obj = queue.dequeue();
		// With both listeners removed, the key4 change must enqueue nothing.
		assertNull( obj);
		
		// clear the pref objects
		otherPref.removePreferenceChangeListener( otherListener );		
	}
	
	/**
	 * add Preference Change Listener
	 * 
	 * Expected Result: listeners are called when preferences change
	 * 
	 * @throws Exception
	 */
	public void testPreferenceChangeListener() throws Exception {

		if (!SetupTestEnvironment.isDoFunctionalTest() ) return;

		// make sure queue is empty
		SyncQueue queue = SyncQueue.getInstance();
		queue.clear();
		
		// remove node to clear test state
		Preferences testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/preferenceChangeListener");
		try {
			testPref.removeNode();
		} catch (Exception e) {}		
		testPref.flush();
		
		// now create preference for test
		testPref = Preferences.systemRoot().node(PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/preferenceChangeListener");

		// add the listener and modify and then remove a key
		TestPrefChgListener listener = new TestPrefChgListener();
		// Three changes follow, each flushed and waited on, so the queue holds them in put,
		// update, remove order.
		testPref.addPreferenceChangeListener( listener );	
		testPref.put("key", "a string");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		testPref.put("key", "a new string");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));
		
		testPref.remove("key");
		testPref.flush();
		sleep( SetupTestEnvironment.getTimeout(CONFIG_SLEEP_TIME, SLEEP_TIME));

		// check to see if we got three updates		
		Object obj = queue.dequeue();
		assertNotNull( obj);
		PreferenceCallback data = (PreferenceCallback) obj;
		
		String correctPath = PATH_PREFIX + "/SOFTWARE/Test/PreferenceTest/preferenceChangeListener";
								
		assertEquals( correctPath, data.getPath());
		assertEquals( "key", data.getKey());
		assertEquals( "a string", data.getValue());

		obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;
		
		assertEquals( correctPath, data.getPath());
		assertEquals( "key", data.getKey());
		assertEquals( "a new string", data.getValue());

		obj = queue.dequeue();
		assertNotNull( obj);
		data = (PreferenceCallback) obj;
		
		assertEquals( correctPath, data.getPath());
		assertEquals( "key", data.getKey());
		// The event for a removed key carries a different value per platform: an empty string on
		// Windows, and the last stored value, "a new string", elsewhere.
		if( MelbevikSystem.isWindows())		
			assertEquals( "", data.getValue());
		else		
			assertEquals( "a new string", data.getValue());
			
		// No fourth event may arrive. The failure message lists the queue contents to show what
		// did.
		assertEquals( String.format("Expected Queue size %d but was %d  Contents %s",0, queue.size(), queue.toString() ), 0, queue.size() );
				
		// clear the pref objects
		testPref.removePreferenceChangeListener( listener );		
	}

	//////////////////////////////////////////////////////////////
/// INTERNAL METHODS USED BY TESTS TO FACILITATE PREF CALLBACKS
	//////////////////////////////////////////////////////////////
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		// The JDK chooses its Preferences factory once, the first time the Preferences class needs
		// one, and reads the java.util.prefs.PreferencesFactory property only then. This setting
		// takes effect only if no Preferences call happened earlier in the JVM; later setUp runs
		// rewrite the property with no effect. Linux gets FilePreferencesFactory and every other
		// platform gets RegistryPreferencesFactory.
		super.setUp();

		// set override for java perferences for unit test
		if ( MelbevikSystem.isLinux() )
			System.setProperty("java.util.prefs.PreferencesFactory","com.melbevik.util.prefs.FilePreferencesFactory");
		else
			System.setProperty("java.util.prefs.PreferencesFactory","com.melbevik.util.prefs.RegistryPreferencesFactory");
		
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
		

	}
	
	/**
	 * Sleep for the given amount of time.
	 * @param msec Time to sleep, in milliseconds.
	 */
	protected void sleep(int msec) {
		try {
			// An interrupt only ends the wait early, and callers then read whatever the queue
			// holds.
			Thread.sleep(msec);
		} catch (InterruptedException e) { }
	}


///////////////////////////////////////////////////
// helper classes
///////////////////////////////////////////////////


	/**
	 * class to hold events raised
	 *
	 */
	protected class PreferenceCallback {
		
		/**
		 * Each instance is one queued change event as read back by the listener tests: node path,
		 * key and new value.
		 */
		private String path;
		private String key;
		private String value;
		
		public PreferenceCallback( String path, String key, String value ) {
			// replaceAll takes a regex. The four backslashes in source become the two-character
			// pattern that matches one backslash, so "\SOFTWARE\Test" becomes "/SOFTWARE/Test" and
			// path checks can compare the forward-slash form. path must not be null.
			this.path = path.replaceAll("\\\\", "/");  // backslashes in the node path are replaced with forward slashes
			this.key = key;
			this.value = value;
		}

		/**
		 * @return the path
		 */
		public String getPath()
		{
			return path;
		}

		/**
		 * @return the key
		 */
		public String getKey()
		{
			return key;
		}

		/**
		 * @return the value
		 */
		public String getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return "PreferenceCallback [key=" + key + ", path=" + path + ", value=" + value + "]";
		}
		
		
	}
	
	protected class TestPrefChgListener implements PreferenceChangeListener {

		@Override
		public void preferenceChange(PreferenceChangeEvent evt)
		{			
			// The node's absolutePath(), the key and getNewValue() are stored unchanged apart from
			// the slash rewrite; the value may be null.
			SyncQueue.getInstance().enqueue(new PreferenceCallback(evt.getNode().absolutePath(), evt.getKey(), evt.getNewValue()));
		}
	}
	
}
