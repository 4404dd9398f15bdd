/*
 * Exercises the class-name filter through its public methods with JUnit 3 tests. The constructor
 * tests check that a null set, an empty set or a set holding null is rejected, and that a null id
 * becomes an empty one. The remaining tests check the getter, toString and isInterested on small
 * sets built from strings such as hello and How. Each test builds its own HashSet and filter, so
 * tests share no state beyond the environment setup run when the class loads.
 */
package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MelbevikEventObserverEventClassNameFilterTest
  extends TestCase
{

  /**
   * Runs once when the class is first loaded, so the environment setup is in place before JUnit
   * builds or runs any test in this class.
   */
  static
  {
    SetupTestEnvironment.setup();
  }

  /**
   * Create the test case
   *
   * @param testName name of the test case
   */
  public MelbevikEventObserverEventClassNameFilterTest(String testName)
  {
    // JUnit 3 uses the name given here to pick which test method this instance runs.
    super(testName);
  }

  /**
   * @return the suite of tests being tested
   */
  public static Test suite()
  {
    // TestSuite finds each public void method whose name starts with test by reflection, so a new
    // test only needs that naming to be included.
    return new TestSuite(MelbevikEventObserverEventClassNameFilterTest.class);
  }

  public static void main(String[] args)
  {
    // Runs every test in the class with the text runner, which prints the results to the console.
    TestRunner.run(MelbevikEventObserverEventClassNameFilterTest.class);
    suite();
  }

  // ----------------- CONSTRUCTOR TESTS --------------------

  public void testConstructorNullSet()
    throws Exception
  {
    // The one-argument constructor delegates with an empty id, so this checks the same null-set
    // validation as the two-argument form; reaching fail means no exception was thrown.
    try
    {
      new MelbevikEventObserverEventClassNameFilter(null);

      fail("MelbevikEventObserverEventClassNameFilter(null) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructorEmptySet()
    throws Exception
  {
    // An empty set is rejected by the null-or-empty check, which runs before the null-element
    // check.
    Set<String> events = new HashSet<>();
    try
    {
      new MelbevikEventObserverEventClassNameFilter(events);

      fail("MelbevikEventObserverEventClassNameFilter(empty set) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructor1NullElemSet()
    throws Exception
  {
    Set<String> events = new HashSet<>();
    // HashSet accepts a null element, so this set is non-empty and gets past the first check; the
    // null-element check is the one that must throw.
    events.add(null);
    try
    {
      new MelbevikEventObserverEventClassNameFilter(events);

      fail("MelbevikEventObserverEventClassNameFilter(set with null) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructor1EmptyElemSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    // An empty string is a valid element because only null elements are refused, so construction
    // succeeds and the id defaults to empty.
    events.add("");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events);
    assertEquals("", fti.getId());
  }

  public void testConstructor1NotEmptyElemSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events);
    assertEquals("", fti.getId());
  }

  public void testConstructor2NotEmptyElemSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("world");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events);
    // With two elements the result is the same, since the one-argument constructor always passes
    // the empty id.
    assertEquals("", fti.getId());
  }

  // ---

  public void testConstructorNullSetNotEmptyId()
    throws Exception
  {
    try
    {
      new MelbevikEventObserverEventClassNameFilter(null, "hello");

      fail("MelbevikEventObserverEventClassNameFilter(null, hello) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructorEmptySetNotEmptyId()
    throws Exception
  {
    Set<String> events = new HashSet<>();
    try
    {
      new MelbevikEventObserverEventClassNameFilter(events, "hello");

      fail("MelbevikEventObserverEventClassNameFilter(empty set, hello) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructor1NullElemSetNotEmptyId()
    throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add(null);
    try
    {
      new MelbevikEventObserverEventClassNameFilter(events, "hello");

      fail("MelbevikEventObserverEventClassNameFilter(set with null, hello) did not throw SplkIllegalArgumentException.");
    }
    catch (SplkIllegalArgumentException e)
    {
      // success
    }
  }

  public void testConstructor1EmptyElemSetNotEmptyId()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "hello");
    // The element set and the id are checked separately, so an empty-string element has no effect
    // on the id passed in.
    assertEquals("hello", fti.getId());
  }

  public void testConstructor1NotEmptyElemSetNullId()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    // The constructor replaces a null id with the empty string, and the field is final, so getId
    // never returns null.
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, null);
    assertEquals("", fti.getId());
  }

  public void testConstructor1NotEmptyElemSetEmptyId()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "");
    assertEquals("", fti.getId());
  }

  public void testConstructor1NotEmptyElemSetNotEmptyId()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");
    assertEquals("world", fti.getId());
  }

  // ----------------- END: CONSTRUCTORS --------------------

  // ----------------- getters --------------------

  public void testGetInterestedEventsModifyReturnedSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // change elements in returned set
    Set<String> newEvents = fti.getInterestedEvents();
    // The getter hands back a fresh HashSet, so these edits touch only the copy and the filter's
    // own set still holds just hello.
    newEvents.add("world");
    newEvents.remove("hello");

    // get events again and make sure was not affected
    Set<String> newEvents2 = fti.getInterestedEvents();
    assertEquals(1, newEvents2.size());
    // With one element, toArray()[0] is that element whatever the set's order.
    assertEquals("hello", newEvents2.toArray()[0]);
  }

  // ----------------- toString --------------------

  public void testToString1ElemSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // The expected text is the class-name prefix, then the id in single quotes followed by a
    // comma, then what CollectionUtils.toString gives for the named set: each element followed by
    // a comma, inside braces.
    assertEquals("MelbevikEventObserverEventClassNameFilter{id='world',interestedEvents={hello,}}", fti.toString());
  }

  public void testToString2ElemSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("how");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // Two elements appear in the iteration order of the filter's HashSet copy, so this expectation
    // depends on hello coming before how in that order.
    assertEquals("MelbevikEventObserverEventClassNameFilter{id='world',interestedEvents={hello,how,}}", fti.toString());
  }

  // ----------------- isInterested --------------------

  public void testIsInterestedStringInSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // isInterested takes varargs, so a single String becomes args[0] and is looked up in the set.
    assertTrue(fti.isInterested("hello"));
  }

  public void testIsInterestedDiffCaseStringInSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // Matching uses String equality through the set, so a difference only in letter case gives
    // false.
    assertFalse(fti.isInterested("hEllo"));
  }

  public void testIsInterestedStringNotInSet()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    assertFalse(fti.isInterested("world"));
  }

  public void testIsInterestedNoArg()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // With no arguments, args is an empty array rather than null, so the length check fails and
    // the result is false.
    assertFalse(fti.isInterested());
  }

  public void testIsInterestedHelloArg1WorldArg2()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // Only args[0] is consulted and the second argument is ignored, so hello in first place is
    // enough for true.
    assertTrue(fti.isInterested("hello", "world"));
  }

  public void testIsInterestedWorldArg1HelloArg2()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // world is not in the set, and hello in second place is never looked at, so the result is
    // false even though hello is configured.
    assertFalse(fti.isInterested("world", "hello"));
  }

  public void testIsInterested1IntArg()
      throws Exception
  {
    Set<String> events = new HashSet<>();
    events.add("hello");
    events.add("How");
    MelbevikEventObserverEventClassNameFilter fti = new MelbevikEventObserverEventClassNameFilter(events, "world");

    // A non-String first argument fails the instanceof test, so the result is false without any
    // set lookup.
    assertFalse(fti.isInterested(Integer.valueOf(5)));
  }

  // ----------------- END: isInterested --------------------
}
