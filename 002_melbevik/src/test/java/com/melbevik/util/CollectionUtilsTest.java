/*
 * Tests the static helpers in CollectionUtils. These helpers build sets and lists from arrays,
 * reject collections that hold a null element, count the non-null elements, copy a list of Double
 * into a double array, and render iterables, maps and map entries as text. Each test method builds
 * its own inputs, so no test depends on another. The static block runs the environment setup once,
 * when the class loads. The exception tests set a boolean flag in the catch block and assert it
 * after the try, so they check both that a throw happens and that none happens.
 */
package com.melbevik.util;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A JUnit 3 TestCase: the framework finds tests by reflection, taking each public, void,
 * no-argument method whose name starts with "test", so renaming a method drops it from the run.
 */
public class CollectionUtilsTest extends TestCase {
	static {
		// The static initializer runs once, when the JVM loads the class, so this setup finishes
		// before suite(), main or any test constructor runs.
		SetupTestEnvironment.setup();
	}

	
	/**
	 * TestSuite reflects over the class and creates one instance per test method through the
	 * String constructor below, so each test gets a fresh object.
	 */
	public static Test suite() {
		return new TestSuite(CollectionUtilsTest.class);
	}

	/**
	 * Lets the tests run from a command line without an IDE; TestRunner.run runs every test and
	 * prints the results to standard output.
	 */
	public static void main(String[] args) { 
		TestRunner.run(CollectionUtilsTest.class);
		suite();
	}

	/**
	 * The String is the name of the test method; TestSuite calls this constructor once per test
	 * name, so it must stay public with exactly this signature.
	 */
	public CollectionUtilsTest(String s) {
		super(s);
	}
	
	/**
	 * Covers newStringSet on null, empty, single, distinct, duplicate and null-holding arrays in
	 * one method; the first failing assertion ends the method, so the later cases are not checked.
	 */
	public void testNewStringSet() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		Set<String> set = CollectionUtils.newStringSet( (String[])null );
		// The cast makes the array reference itself null rather than a one-element array holding
		// null; a size of 0 shows that null input gives an empty set, not null and not an
		// exception.
		assertEquals("newStringSet - Null argument.", 0, set.size() );
		
		// *************
		// Empty String array test.
		// ***************
		String[] values = new String[0];
		set = CollectionUtils.newStringSet(values);
		// A zero-length array gives an empty set just as the null array does.
		assertEquals("newStringSet - Null argument.", 0, set.size() );

		// **************
		// Array containing 1 string test.
		// ***************
		values = new String[1];
		values[0] = "hello";
		
		// A single non-null value must come back as the only member.
		set = CollectionUtils.newStringSet(values);
		assertEquals("newStringSet - 1 string argument.", 1, set.size() );
		assertEquals("newStringSet - 1 string argument - value.", true, set.contains("hello") );
		
		// **************
		// Array containing 2 different string test.
		// ***************
		values = new String[2];
		values[0] = "hello";
		values[1] = "world";
		
		set = CollectionUtils.newStringSet(values);
		assertEquals("newStringSet - 2 different strings argument.", 2, set.size() );
		assertEquals("newStringSet - 2 different strings argument - value 1.", 
														true, set.contains("hello") );
		assertEquals("newStringSet - 2 different strings argument - value 2.", 
														true, set.contains("world") );		
		
		// **************
		// Array containing 2 identical string test.
		// ***************
		values = new String[2];
		values[0] = "hello";
		values[1] = "hello";
		
		set = CollectionUtils.newStringSet(values);
		// Two equal strings collapse to one entry, so the size is 1, not 2, because a Set keeps
		// equal elements once.
		assertEquals("newStringSet - 2 identical strings argument.", 1, set.size() );
		assertEquals("newStringSet - 2 identical strings argument - value.", 
				true, set.contains("hello") );
		
		
		// **************
		// Array containing 1 string and 1 null strings test.
		// ***************
		values = new String[2];
		values[0] = "hello";
		values[1] = null;
		
		set = CollectionUtils.newStringSet(values);
		// The null element counts as a member, so the size is 2; this relies on the returned set
		// accepting null.
		assertEquals("newStringSet - 1 string and 1 null argument.", 2, set.size() );
		assertEquals("newStringSet - 1 string and 1 null argument - value 1.", 
				true, set.contains("hello") );
		// contains(null) being true confirms that null is stored, not silently skipped.
		assertEquals("newStringSet - 1 string and 1 null argument - value 2.", 
								true, set.contains(null) );		
	}

	
	/**
	 * The cast to String[] fixes the generic type parameter as String, so the call resolves to the
	 * array form of newSet and returns Set<String>.
	 */
	public void testNewSetStringTypeNullArg() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		Set<String> set = CollectionUtils.newSet( (String[])null );
		
		// assertNotNull runs before size(), so a null return fails with a clear assertion instead
		// of a NullPointerException.
		assertNotNull(set);
		assertEquals(0, set.size() );		
	}

	public void testNewSetStringTypeNullArrayArg() throws Exception {
		String[] values = null;
		// Passing the null through a typed variable instead of a cast literal reaches the same
		// null-array path and must give the same empty result.
		Set<String> set = CollectionUtils.newSet(values);
		
		assertNotNull(set);
		assertEquals(0, set.size() );
	}

	public void testNewSetStringType0SizeArg() throws Exception {
		String[] values = new String[0];
		Set<String> set = CollectionUtils.newSet(values);
		
		assertNotNull(set);
		assertEquals(0, set.size() );
	}

	public void testNewSetStringType1SizeNotInitArg() throws Exception {
		// A fresh String[1] holds a default null in its only slot, so this case shows that newSet
		// copies null elements instead of dropping them.
		String[] values = new String[1];
		Set<String> set = CollectionUtils.newSet(values);
		
		assertNotNull(set);
		assertEquals(1, set.size() );
		
		assertTrue( set.contains(null) );
	}

	
	public void testNewSetStringType1SizeValidValueArg() throws Exception {
		String[] values = new String[1];
		values[0] = "Hello";
		Set<String> set = CollectionUtils.newSet(values);
		
		assertNotNull(set);
		assertEquals(1, set.size() );
		
		assertTrue( set.contains("Hello") );		
	}

	
	public void testNewSetStringType2SizeValidValuesArg() throws Exception {
		String[] values = new String[2];
		values[0] = "Hello";
		values[1] = "World";
		// Only size and membership are asserted, never iteration order, since a Set does not
		// promise any order.
		Set<String> set = CollectionUtils.newSet(values);
		
		assertNotNull(set);
		assertEquals(2, set.size() );
		
		assertTrue( set.contains("Hello") );
		assertTrue( set.contains("World") );		
	}

	
	// ****************************************************
	// Same tests but using Integer type.
	// ****************************************************
	public void testNewSetIntegerTypeNullArg() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		Set<Integer> set = CollectionUtils.newSet( (Integer[])null );
		
		// With Integer[] the generic method infers Integer as its type, and a null array still
		// yields an empty, non-null set.
		assertNotNull(set);
		assertEquals(0, set.size() );		
	}

	

	
	
	/**
	 * Mirrors the newSet tests for newList, with the same null, empty, null-slot and valued inputs
	 * and the same expected sizes.
	 */
	public void testNewListStringTypeNullArg() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		List<String> list = CollectionUtils.newList( (String[])null );
		
		assertNotNull(list);
		assertEquals(0, list.size() );		
	}

	public void testNewListStringTypeNullArrayArg() throws Exception {
		String[] values = null;
		List<String> list = CollectionUtils.newList(values);
		
		assertNotNull(list);
		assertEquals(0, list.size() );
	}

	public void testNewListStringType0SizeArg() throws Exception {
		String[] values = new String[0];
		List<String> list = CollectionUtils.newList(values);
		
		assertNotNull(list);
		assertEquals(0, list.size() );
	}

	public void testNewListStringType1SizeNotInitArg() throws Exception {
		// The default null slot becomes a real list element, giving a size of 1 and contains(null)
		// true.
		String[] values = new String[1];
		List<String> list = CollectionUtils.newList(values);
		
		assertNotNull(list);
		assertEquals(1, list.size() );
		
		assertTrue( list.contains(null) );
	}

	
	public void testNewListStringType1SizeValidValueArg() throws Exception {
		String[] values = new String[1];
		values[0] = "Hello";
		List<String> list = CollectionUtils.newList(values);
		
		assertNotNull(list);
		assertEquals(1, list.size() );
		
		assertTrue( list.contains("Hello") );		
	}

	
	public void testNewListStringType2SizeValidValuesArg() throws Exception {
		String[] values = new String[2];
		values[0] = "Hello";
		values[1] = "World";
		// contains checks membership only, so these tests do not prove that the list keeps the
		// array's order.
		List<String> list = CollectionUtils.newList(values);
		
		assertNotNull(list);
		assertEquals(2, list.size() );
		
		assertTrue( list.contains("Hello") );
		assertTrue( list.contains("World") );		
	}

	
	// ****************************************************
	// Same tests but using Integer type.
	// ****************************************************
	public void testNewListIntegerTypeNullArg() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		List<Integer> list = CollectionUtils.newList( (Integer[])null );
		
		// The Integer form behaves like the String form: a null array gives an empty, non-null
		// list.
		assertNotNull(list);
		assertEquals(0, list.size() );		
	}

	

	
	
	/**
	 * By these cases, checkForNullElement stays silent on a null or empty list and throws
	 * SplkIllegalArgumentException when any element is null; the flag is reset to false before
	 * each case so a true from an earlier case cannot carry over.
	 */
	public void testCheckForNullElement() throws Exception {
		boolean throwException = false;
		
		// **************************************
		// null argument test.
		// *****************************************
		try {			
			// A null container does not throw; only null elements inside a collection are
			// rejected.
			CollectionUtils.checkForNullElement(null);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertEquals("checkForNullElement - Null argument.", false, throwException);

		// **************************************
		// Empty list argument test.
		// *****************************************
		throwException = false;
		
		try {			
			CollectionUtils.checkForNullElement(new ArrayList<String>());
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertEquals("checkForNullElement - 0 size List.", false, throwException);
		
		// **************************************
		// List with one non null element.
		// *****************************************
		throwException = false;
		List<String> list = new ArrayList<String>();
		list.add("hello");
		
		try {			
			CollectionUtils.checkForNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertEquals("checkForNullElement - list with 1 non null element.", false, throwException);		

		// **************************************
		// List with one null element.
		// *****************************************
		throwException = false;
		// The same list is reused, so clear() must run first; otherwise "hello" would remain and
		// the case would no longer test a lone null.
		list.clear();
		list.add(null);
		
		try {			
			CollectionUtils.checkForNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		// A list whose only element is null must cause the throw, so the flag must be true.
		assertEquals("checkForNullElement - list with 1 null element.", true, throwException);
		
		// **************************************
		// List with one null element and one non-null element.
		// *****************************************
		throwException = false;
		// The null stays at index 0 and "world" is appended after it; the check still throws, so
		// one null among non-null elements is enough to fail.
		list.add("world");
		
		try {			
			CollectionUtils.checkForNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertEquals("checkForNullElement - list with 1 null and 1 non null element.", true, throwException);

	}

	
	/**
	 * hasNullElement follows the same rules as checkForNullElement in these tests; its return
	 * value is never checked, only whether it throws.
	 */
	public void testHasNullElementNullIterable() throws Exception {
		Iterable<Integer> list = null;
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		// A null Iterable is allowed, so no exception is expected.
		assertFalse(throwException);		
	}
	
	
	public void testHasNullElementEmptyIterable() throws Exception {
		List<String> list = new ArrayList<String>();
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}

	

	/**
	 * One null element is enough for hasNullElement to throw.
	 */
	public void testHasNullElement1NullElement() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add(null);
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertTrue(throwException);		
	}

	

	public void testHasNullElement1NotNullElement() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("hi");
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}

	
	/**
	 * The null comes first and a non-null value follows; the exception is still expected, so the
	 * position of the null does not matter.
	 */
	public void testHasNullElement1Null1NotNullElement() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add(null);
		list.add("hi");		
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertTrue(throwException);		
	}

	
	public void testHasNullElement2NotNullElement() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("hi");
		list.add("there");		
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}

	
	
	/**
	 * The two-argument form takes an int error code; with a null Iterable nothing is thrown, so
	 * the code never shows up.
	 */
	public void testHasNullElementNullIterableValidErrorCode() throws Exception {
		Iterable<Integer> list = null;
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}
	
	
	public void testHasNullElementEmptyIterableValidErrorCode() throws Exception {
		List<String> list = new ArrayList<String>();
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);	
	}
	
	

	
	/**
	 * Same inputs as the one-argument test, plus a check that the thrown exception carries the
	 * error code that was passed in.
	 */
	public void testHasNullElement1NullElementValidErrorCode() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add(null);
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
			// This assertion sits inside the catch, so it runs only when the exception is thrown;
			// the assertTrue after the try catches the case where nothing was thrown.
			assertEquals(1, e.getErrorNumber() );
		}
		assertTrue(throwException);		
	}
	

	public void testHasNullElement1NotNullElementValidErrorCode() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("hi");
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}

	
	public void testHasNullElement1Null1NotNullElementValidErrorCode() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add(null);
		list.add("hi");		
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
			// The code 1 passed in comes back from getErrorNumber even when the null is followed
			// by a non-null element.
			assertEquals(1, e.getErrorNumber() );			
		}
		assertTrue(throwException);		
	}
	
	
	public void testHasNullElement2NotNullElementValidErrorCode() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("hi");
		list.add("there");	
		
		boolean throwException = false;
		try {			
			CollectionUtils.hasNullElement(list, 1);
		}
		catch (SplkIllegalArgumentException e) {
			throwException = true;
		}
		assertFalse(throwException);		
	}
	

	/**
	 * getNotNullSize counts only non-null elements, and a null Iterable counts as 0 instead of
	 * throwing.
	 */
	public void testGetNotNullSizeNull() throws Exception {
		assertEquals(0, CollectionUtils.getNotNullSize(null));
	}
	

	public void testGetNotNullSizeEmptyList() throws Exception {
		Iterable<Integer> iterable = new ArrayList<Integer>();
		assertEquals(0, CollectionUtils.getNotNullSize(iterable));
	}	

	public void testGetNotNullSize1NotNullList() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(5);
		assertEquals(1, CollectionUtils.getNotNullSize(iterable));
	}
	

	public void testGetNotNullSize2NotNullList() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(5);
		iterable.add(10);
		assertEquals(2, CollectionUtils.getNotNullSize(iterable));
	}
	

	public void testGetNotNullSize1NullList() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		// The list's size() is 1, but its only element is null, so the count of non-null elements
		// is 0.
		iterable.add(null);
		assertEquals(0, CollectionUtils.getNotNullSize(iterable));
	}
	

	public void testGetNotNullSize1Null1NotNullList() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(null);
		iterable.add(5);				
		assertEquals(1, CollectionUtils.getNotNullSize(iterable));
	}
	

	public void testGetNotNullSize1Null2NotNullList() throws Exception {
		// The list holds 10, null, 5; the null in the middle is skipped and the two values count,
		// giving 2.
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(10);
		iterable.add(null);				
		iterable.add(5);				
		assertEquals(2, CollectionUtils.getNotNullSize(iterable));
	}
	
	public void testGetNotNullSize1Null2NotNullSet() throws Exception {
		// A HashSet can hold one null, so {10, null, 5} has size 3 while the count is 2; this
		// shows the method works on any Iterable, not only a List.
		Set<Integer> iterable = new HashSet<Integer>();
		iterable.add(10);
		iterable.add(null);				
		iterable.add(5);				
		assertEquals(2, CollectionUtils.getNotNullSize(iterable));
	}
	
	

	/**
	 * getDoubleArray unboxes a list of Double into a primitive array; a null list and an empty
	 * list both give a length-0 array, never null.
	 */
	public void testGetDoubleArray() throws Exception {

		// ***********
		// Null driver argument test.
		// *************
		double[] result = CollectionUtils.getDoubleArray( (List<Double>)null );
		assertEquals("getDoubleArray - Null argument.", 0, result.length);
		
		// *************
		// Empty list test.
		// ***************
		result = CollectionUtils.getDoubleArray(new ArrayList<Double>());
		assertEquals("getDoubleArray - 0 size List.", 0, result.length);		

		// **************
		// List containing one element.
		// ***************
		List<Double> list = new ArrayList<Double>();
		list.add(1.0);
		result = CollectionUtils.getDoubleArray(list);
		assertEquals("getDoubleArray - list with 1 element: length", 1, result.length);
		// With no delta argument the doubles are boxed and compared with equals, so the values
		// must match exactly; 1.0 passes through the copy unchanged.
		assertEquals("getDoubleArray - list with 1 element: value", 1.0D, result[0]);

		// **************
		// List containing two elements.
		// ***************
		list.add(5.3);
		result = CollectionUtils.getDoubleArray(list);
		assertEquals("getDoubleArray - list with 2 elements: length", 2, result.length);
		assertEquals("getDoubleArray - list with 2 element: value 1", 1.0D, result[0]);
		assertEquals("getDoubleArray - list with 2 element: value 2", 5.3D, result[1]);

	}
	
	
	/**
	 * Iterable rendering is the name, then "={", then each element followed by a comma, then "}";
	 * a null Iterable renders the same as an empty one.
	 */
	public void testToStringNullIterableNotEmptyName() throws Exception {
		List<Integer> iterable = null;
		assertEquals("hi={}", CollectionUtils.toString(iterable, "hi"));		
	}
	
	public void testToStringEmptyListNotEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		assertEquals("hi={}", CollectionUtils.toString(iterable, "hi"));		
	}
	
	
	public void testToStringEmptyListNullName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		// A null name renders as nothing, giving "={}", the same output as the empty name in the
		// next test.
		assertEquals("={}", CollectionUtils.toString(iterable, null));		
	}

	public void testToStringEmptyListEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		assertEquals("={}", CollectionUtils.toString(iterable, ""));		
	}
	

	public void testToString1NullElemListNotEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(null);
		// A null element prints as "null" and still gets its trailing comma, giving "hi={null,}".
		assertEquals("hi={null,}", CollectionUtils.toString(iterable, "hi"));		
	}
	

	public void testToString1NotNullElemListNotEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(5);
		assertEquals("hi={5,}", CollectionUtils.toString(iterable, "hi"));		
	}
	
	
	public void testToString2NotNullElemListNotEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(5);
		iterable.add(10);
		assertEquals("hi={5,10,}", CollectionUtils.toString(iterable, "hi"));		
	}
	
	
	public void testToString2NotNull1NullElemListNotEmptyName() throws Exception {
		List<Integer> iterable = new ArrayList<Integer>();
		iterable.add(5);
		iterable.add(null);
		iterable.add(10);
		// Traced: 5 gives "5,", null gives "null,", 10 gives "10,", so the result is
		// "hi={5,null,10,}"; every element, the last one included, ends with a comma.
		assertEquals("hi={5,null,10,}", CollectionUtils.toString(iterable, "hi"));		
	}
	
	
	/**
	 * The Map form uses the same name and brace framing, with each entry written as key=value
	 * followed by a comma; a null map gives "hi={}".
	 */
	public void testToStringNullMapNotEmptyName() throws Exception {
		Map<String, Integer> map = null;
		assertEquals("hi={}", CollectionUtils.toString(map, "hi"));		
	}
	
	
	public void testToStringEmptyMapNotEmptyName() throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		assertEquals("hi={}", CollectionUtils.toString(map, "hi"));		
	}
	
	
	public void testToStringEmptyMapNullName() throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// As with iterables, a null name and an empty name both give "={}".
		assertEquals("={}", CollectionUtils.toString(map, null));		
	}

	public void testToStringEmptyMapEmptyName() throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		assertEquals("={}", CollectionUtils.toString(map, ""));		
	}
	

	public void testToString1NotNullElemMapNotEmptyName() throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// The map holds one entry, so HashMap's unspecified iteration order cannot affect the
		// expected text "hi={hello=5,}".
		map.put("hello", 5);
		assertEquals("hi={hello=5,}", CollectionUtils.toString(map, "hi"));		
	}
	

	public void testToString2NotNullElemMapNotEmptyName() throws Exception {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("hello", 5);
		map.put("world", 10);
		// The expected text follows the map's iteration order; a LinkedHashMap keeps insertion
		// order, so "hello" always comes before "world".
		assertEquals("hi={hello=5,world=10,}", CollectionUtils.toString(map, "hi"));		
	}
	
	public void testToStringNullMapEntry() throws Exception {
		Map.Entry<String, Integer> entry = null;
		// A null entry renders as the four-character text "null" instead of throwing.
		assertEquals("null", CollectionUtils.toString(entry));		
	}
	

	public void testToStringNotNullMapEntry() throws Exception {

		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("hello", 5);

		// The map has exactly one entry, so iterator().next() returns it; an entry renders as
		// plain key=value, with no name, braces or trailing comma.
		assertEquals("hello=5", CollectionUtils.toString( map.entrySet().iterator().next() ));		
	}
	
}
