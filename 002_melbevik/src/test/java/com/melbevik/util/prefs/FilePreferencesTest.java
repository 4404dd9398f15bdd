package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;
import java.util.prefs.Preferences;
import junit.framework.TestCase;

/**
 * Functional tests of FilePreferences.systemRoot, driven only through the
 * java.util.prefs.Preferences API. Each test uses its own node path, named after the test, so
 * tests do not share keys. Most tests leave their node in place afterwards. A test that needs an
 * absent key therefore either uses a key no test ever writes, or removes and recreates its node
 * first.
 */
public class FilePreferencesTest 
  extends TestCase 
{
    /** Prefix for the node paths used by the tests: "/tmp" on Linux,
     * empty elsewhere.
     */
    private static final String PATH_PREFIX 
        = MelbevikSystem.isLinux() ? "/tmp" : "";
  
    /**
     * Test that an IllegalStateException is thrown if getBoolean() 
     * is called with a non empty key on a removed node.
     * @throws Exception
     */
    public void testGetBooleanNotEmptyKeyRemovedNode()
      throws Exception 
    {
      // Without functional testing enabled the test returns at once and counts as passed. The
      // tests below read and flush a real backing store.
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetBooleanNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      // Once removed, the node refuses reads and writes with IllegalStateException. flush() is
      // still allowed on a removed node and pushes the removal to the backing store. testPref
      // keeps pointing at the removed node on purpose.
      testPref.removeNode();
      testPref.flush();
  
      try {
        // The IllegalStateException comes from the removed node, not from the key. A non-empty key
        // is used so that empty-key handling cannot return the default before the removed check.
        testPref.getBoolean("testGetBooleanNotEmptyKeyRemovedNode", false);
        fail("getBoolean(not empty, false) removed node did not "
             + "throw IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Checks that getBoolean() with an empty key on a live node returns the default passed in.
     */
    public void testGetBooleanEmptyKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetBooleanEmptyKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
          
      // Both defaults are asserted, so the empty key must return whatever default is passed. Any
      // value stored under "" would make one of the two asserts fail.
      assertEquals(false, testPref.getBoolean("", false));
      assertEquals(true, testPref.getBoolean("", true));
    }
  
    /**
     * Checks that getBoolean() with a key that was never put returns the default passed in.
     */
    public void testGetBooleanNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetBooleanNotExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
          
      // No test in this class ever puts this key, so it is absent. Asserting with both defaults
      // catches a stored value of either boolean.
      assertEquals(false, 
          testPref.getBoolean("testGetBooleanNotExistKey", false));
      assertEquals(true, 
          testPref.getBoolean("testGetBooleanNotExistKey", true));
    }

    /**
     * Checks that a boolean put under a key is read back unchanged.
     */
    public void testGetBooleanExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetBooleanExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
          
      // flush() writes to the backing store before the read. A BackingStoreException from the
      // write fails the test through the method's throws clause.
      testPref.putBoolean("testGetBooleanExistKey", true);
      testPref.flush();
  
      // The default false differs from the stored true, so only the stored value can satisfy the
      // assert.
      assertEquals(true, 
          testPref.getBoolean("testGetBooleanExistKey", false));
    }
    
    /**
     * Test that an NullPointerException is thrown if putBoolean() 
     * is called with a null key.
     * @throws Exception
     */
    public void testPutBooleanNullKeyFalseValue()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanNullKeyFalseValue";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        // A null key must throw NullPointerException. The value passed does not matter.
        testPref.putBoolean(null, false);
        fail("putBoolean(null, false) did not throw NullPointerException");
      } catch (NullPointerException e) {
      }
    }
    
    /**
     * Test that a key of the maximum length supported is allowed.
     * @throws Exception
     */
    public void testPutBooleanMaxLengthKeyFalseValue()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanMaxLengthKeyFalseValue";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      // Two literals of 50 and 30 characters, 80 in total, equal to Preferences.MAX_KEY_LENGTH.
      // That is the longest key the API accepts.
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "123456789012345678901234567890";// 80 chars
      testPref.putBoolean(key, false);
      testPref.flush();
      
      // The default true differs from the stored false, so the assert only passes if the
      // 80-character key was actually stored.
      assertEquals(false, testPref.getBoolean(key, true));
    }
    
    /**
     * Test that an IllegalArgumentException is thrown if putBoolean() 
     * is called with a key with a length of Max + 1.
     * @throws Exception
     */
    public void testPutBooleanMaxLengthPlus1KeyFalseValue()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanMaxLengthPlus1KeyFalseValue";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      // 50 + 31 = 81 characters, one past Preferences.MAX_KEY_LENGTH. The put must be rejected
      // with IllegalArgumentException before anything is written.
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "1234567890123456789012345678901";// 81 chars
  
      try {
        testPref.putBoolean(key, false);
        fail("putBoolean(max length plus 1, false) did not throw " + 
              "IllegalArgumentException ");
      } catch (IllegalArgumentException e) {
      }
    }
    
    /**
     * Test that putBoolean() throws an IllegalStateException if called with a
     * non empty key on a removed node.
     * @throws Exception
     */
    public void testPutBooleanNotEmptyKeyFalseValueRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanNotEmptyKeyFalseValueRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();
  
      try {
        testPref.putBoolean("abc", false);
        fail("putBoolean(null, false) removed node did not throw " + 
             "IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
    
    /**
     * Test that after putBoolean() with an empty key, getBoolean() with
     * that key still returns the default value.
     * @throws Exception
     */
    public void testPutBooleanEmptyKeyFalseValue()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanEmptyKeyFalseValue";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      // Putting a value under the empty key and then reading it back with a default of true must
      // still give true. The false that was just written is never returned for "", so this node
      // treats the empty key as unstored.
      testPref.putBoolean("", false);
      testPref.flush();
      
      assertEquals(true, testPref.getBoolean("", true));
    }
  
    /**
     * Test that putBoolean() persists a new key in a freshly
     * recreated node.
     * @throws Exception
     */
    public void testPutBooleanNotExistKeyFalseValue() 
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanNotExistKeyFalseValue";
      Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      // The node is removed and then fetched again from systemRoot. This guarantees the key starts
      // absent even if an earlier run left it behind. The old reference is dead after removeNode()
      // and would throw IllegalStateException, so testPref is reassigned rather than final.
      testPref.removeNode();
      testPref.flush();

      // node() on a removed path creates a new, empty node at the same absolute path.
      testPref = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      testPref.putBoolean("testPutBooleanNotExistKeyFalseValue", false);
      testPref.flush();
  
      assertEquals(false, 
          testPref.getBoolean("testPutBooleanNotExistKeyFalseValue", true));
    }
  
    /**
     * Test that putBoolean() modifies an existing key and value pair
     * @throws Exception
     */
    public void testPutBooleanExistKeyFalseValue()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutBooleanExistKeyFalseValue";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);
      testPref.flush();
      assertEquals(false, 
          testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));
      testPref.putBoolean("testPutBooleanExistKeyFalseValue", false);
      testPref.flush();
      assertEquals(false, 
          testPref.getBoolean("testPutBooleanExistKeyFalseValue", true));
    }
  
    /**
     * Test that getDouble() throws a NullPointerException if called 
     * with a null key. 
     * @throws Exception
     */
    public void testGetDoubleNullKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetDoubleNullKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        // Double.MAX_VALUE as the default has no bearing here. The call must throw
        // NullPointerException before any default is used.
        testPref.getDouble(null, Double.MAX_VALUE);
        fail("getDouble(null, max val) did not throw NullPointerException");
      } catch (NullPointerException e) {
      }
    }
  
    /**
     * Test that an IllegalStateException is thrown if getDouble() 
     * is called with a non empty key on a removed node.
     * @throws Exception
     */
    public void testGetDoubleNotEmptyKeyRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetDoubleNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();
  
      try {
        // Any non-empty key will do. The node state alone must cause the IllegalStateException.
        testPref.getDouble("abc", Double.MAX_VALUE);
        fail("getDouble(not empty, max val) did not throw "
             + "IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Test that getDouble() returns the default value if called 
     * with an empty key.
     * @throws Exception
     */
    public void testGetDoubleEmptyKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetDoubleEmptyKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // Boxing selects assertEquals(Object, Object), which compares with Double.equals and so
      // needs an exact match. TestCase has no two-argument assertEquals for double, only the
      // version that takes a delta.
      assertEquals(
          Double.valueOf(Double.MAX_VALUE), 
          Double.valueOf(testPref.getDouble("", Double.MAX_VALUE)));
    }
  
    /**
     * Test that getDouble() returns the default value if called with
     * a non-empty key that has no value.
     * @throws Exception
     */
    public void testGetDoubleNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetDoubleNotExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // The key is never written by any test, so the default Double.MAX_VALUE is the only value
      // that can come back.
      assertEquals(
          Double.valueOf(Double.MAX_VALUE), 
          Double.valueOf(
              testPref.getDouble("testGetDoubleNotExistKey", Double.MAX_VALUE)));
    }

    /**
     * Test that getDouble() returns the value of an existing key
     * @throws Exception
     */
    public void testGetDoubleExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetDoubleExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      
      // 5.0 is exactly representable, so converting it to text and back must give the same double
      // with no rounding.
      final double val = 5.0;
      testPref.putDouble("testGetDoubleExistKey", val);
      testPref.flush();
  
      assertEquals(
          Double.valueOf(val), 
          Double.valueOf(testPref.getDouble(
              "testGetDoubleExistKey", Double.MAX_VALUE)));
    }

    /**
     * Test that an NullPointerException is thrown if putDouble() 
     * is called with a null key.
     * @throws Exception
     */
    public void testPutDoubleNullKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleNullKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        testPref.putDouble(null, Double.MAX_VALUE);
        fail("putDouble(null, max val) did not throw "
             + "NullPointerException");
      } catch (NullPointerException e) {
      }
    }
    
    /**
     * Test that a key of the maximum length supported is allowed.
     * @throws Exception
     */
    public void testPutDoubleMaxLengthKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleMaxLengthKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "123456789012345678901234567890";// 80 chars
      testPref.putDouble(key, Double.MAX_VALUE);
      testPref.flush();
      
      // The default 1 differs from the stored Double.MAX_VALUE, so a missing key fails the assert.
      // The stored text must read back to exactly Double.MAX_VALUE, the largest finite double.
      assertEquals(Double.valueOf(Double.MAX_VALUE), 
          Double.valueOf(testPref.getDouble(key, 1)));
    }
    
    /**
     * Test that an IllegalArgumentException is thrown if putDouble() 
     * is called with a key with a length of Max + 1.
     * @throws Exception
     */
    public void testPutDoubleMaxLengthPlus1Key()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleMaxLengthPlus1Key";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "1234567890123456789012345678901";// 81 chars
  
      try {
        testPref.putDouble(key, Double.MAX_VALUE);
        // The 81-character key must be rejected whatever the value, here Double.MAX_VALUE.
        fail("putDouble(max length plus 1, max val) did not throw " + 
              "IllegalArgumentException");
      } catch (IllegalArgumentException e) {
      }
    }
    
    /**
     * Test that putDouble() throws an IllegalStateException if called with a
     * non empty key on a removed node.
     * @throws Exception
     */
    public void testPutDoubleNotEmptyKeyRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();
  

      try {
        testPref.putDouble("abc", Double.MAX_VALUE);
        fail("putDouble(not empty, max val) removed node did not "
             + "throw IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Test that putDouble() persists a non empty key.
     * @throws Exception
     */
    public void testPutDoubleNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleNotExistKey";
      Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();

      testPref = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      final double val = 3.0;
      testPref.putDouble("testPutDoubleNotExistKey", val);
      testPref.flush();
  
      // The default 1 differs from 3.0, so the assert fails if the put on the recreated node was
      // lost.
      assertEquals(
          Double.valueOf(val), 
          Double.valueOf(
              testPref.getDouble("testPutDoubleNotExistKey", 1)));
    }
  
    /**
     * Test that putDouble() modifies an existing key
     * @throws Exception
     */
    public void testPutDoubleExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutDoubleExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      final double val = 3.0;
      testPref.putDouble("testPutDoubleExistKey", val);
      testPref.flush();
      assertEquals(
          Double.valueOf(val), 
          Double.valueOf(testPref.getDouble("testPutDoubleExistKey", 1)));
  
      // The second value differs from the first (3.0, then 5.0). The assert therefore proves the
      // existing entry was overwritten, not just kept.
      final double val1 = 5.0;
      testPref.putDouble("testPutDoubleExistKey", val1);
      testPref.flush();
      assertEquals(
          Double.valueOf(val1), 
          Double.valueOf(testPref.getDouble("testPutDoubleExistKey", 1)));
    }

    /**
     * Test that getFloat() throws a NullPointerException if called 
     * with a null key. 
     * @throws Exception
     */
    public void testGetFloatNullKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetFloatNullKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        testPref.getFloat(null, Float.MAX_VALUE);
        fail("getFloat(null, max val) did not throw NullPointerException");
      } catch (NullPointerException e) {
      }
    }
  
    /**
     * Test that an IllegalStateException is thrown if getFloat() 
     * is called with a non empty key on a removed node.
     * @throws Exception
     */
    public void testGetFloatNotEmptyKeyRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return; 
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetFloatNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      // The float accessors share the removed-node rule. Any access after removeNode() must throw
      // IllegalStateException.
      testPref.removeNode();
      testPref.flush();
  
      try {
        testPref.getFloat("abc", Float.MAX_VALUE);
        fail("getFloat(not empty, max val) did not throw "
             + "IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Test that getFloat() returns the default value if called 
     * with an empty key.
     * @throws Exception
     */
    public void testGetFloatEmptyKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetFloatEmptyKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      assertEquals(
          Float.valueOf(Float.MAX_VALUE), 
          Float.valueOf(testPref.getFloat("", Float.MAX_VALUE)));
    }
  
    /**
     * Test that getFloat() returns the default value if called with
     * a non-empty key that has no value.
     * @throws Exception
     */
    public void testGetFloatNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetFloatNotExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // Float.valueOf boxing makes the compare exact through Float.equals. This key is never
      // written, so the default must come back.
      assertEquals(
          Float.valueOf(Float.MAX_VALUE), 
          Float.valueOf(
              testPref.getFloat("testGetFloatNotExistKey", Float.MAX_VALUE)));
    }

    /**
     * Test that getFloat() returns the value of an existing key
     * @throws Exception
     */
    public void testGetFloatExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetFloatExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // The int literal 5 widens to 5.0f, which is exactly representable as a float.
      final float val = 5;
      testPref.putFloat("testGetFloatExistKey", val);
      testPref.flush();
  
      assertEquals(
          Float.valueOf(val), 
          Float.valueOf(testPref.getFloat(
              "testGetFloatExistKey", Float.MAX_VALUE)));
    }

    /**
     * Test that an NullPointerException is thrown if putFloat() 
     * is called with a null key.
     * @throws Exception
     */
    public void testPutFloatNullKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatNullKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        testPref.putFloat(null, Float.MAX_VALUE);
        fail("putFloat(null, max val) did not throw " 
              + "NullPointerException");
      } catch (NullPointerException e) {
      }
    }
    
    /**
     * Test that a key of the maximum length supported is allowed.
     * @throws Exception
     */
    public void testPutFloatMaxLengthKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatMaxLengthKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "123456789012345678901234567890";// 80 chars
      testPref.putFloat(key, Float.MAX_VALUE);
      testPref.flush();
      
      // Float.MAX_VALUE must survive the store and read back exactly. The default 1 exposes a
      // missing key.
      assertEquals(Float.valueOf(Float.MAX_VALUE), 
          Float.valueOf(testPref.getFloat(key, 1)));
    }
    
    /**
     * Test that an IllegalArgumentException is thrown if putFloat() 
     * is called with a key with a length of Max + 1.
     * @throws Exception
     */
    public void testPutFloatMaxLengthPlus1Key()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatMaxLengthPlus1Key";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      final String key 
        = "12345678901234567890123456789012345678901234567890" +
          "1234567890123456789012345678901";// 81 chars
  
      try {
        testPref.putFloat(key, Float.MAX_VALUE);
        fail("putFloat(max length plus 1, max val) did not throw " + 
              "IllegalArgumentException");
      } catch (IllegalArgumentException e) {
      }
    }
    
    /**
     * Test that putFloat() throws an IllegalStateException if called with a
     * non empty key on a removed node.
     * @throws Exception
     */
    public void testPutFloatNotEmptyKeyRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      // The removal is flushed before the put, so the put runs against a node that is removed in
      // the backing store as well.
      testPref.removeNode();
      testPref.flush();

      try {
        testPref.putFloat("abc", Float.MAX_VALUE);
        fail("putFloat(not empty, max val) removed node did not throw "
             + "IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Test that putFloat() persists a non empty key.
     * @throws Exception
     */
    public void testPutFloatNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatNotExistKey";
      Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();

      testPref = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      final float val = 3;
      testPref.putFloat("testPutFloatNotExistKey", val);
      testPref.flush();
  
      assertEquals(
          Float.valueOf(val), 
          Float.valueOf(
              testPref.getFloat("testPutFloatNotExistKey", 1)));
    }
  
    /**
     * Test that putFloat() modifies an existing key
     * @throws Exception
     */
    public void testPutFloatExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testPutFloatExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      float val = 3;
      testPref.putFloat("testPutFloatExistKey", val);
      testPref.flush();
      assertEquals(
          Float.valueOf(val), 
          Float.valueOf(testPref.getFloat("testPutFloatExistKey", 1)));
  
      // 3 is overwritten with 5 under the same key, so reading 5 proves the update replaced the
      // earlier value.
      val = 5;
      testPref.putFloat("testPutFloatExistKey", val);
      testPref.flush();
      assertEquals(
          Float.valueOf(val), 
          Float.valueOf(testPref.getFloat("testPutFloatExistKey", 1)));
    }

    /**
     * Test that getInt() throws a NullPointerException if called 
     * with a null key. 
     * @throws Exception
     */
    public void testGetIntNullKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetIntNullKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
  
      try {
        testPref.getInt(null, Integer.MAX_VALUE);
        fail("getInt(null, max val) did not throw NullPointerException");
      } catch (NullPointerException e) {
      }
    }
  
    /**
     * Test that an IllegalStateException is thrown if getInt() 
     * is called with a non empty key on a removed node.
     * @throws Exception
     */
    public void testGetIntNotEmptyKeyRemovedNode()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetIntNotEmptyKeyRemovedNode";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);
      testPref.removeNode();
      testPref.flush();
  
      try {
        testPref.getInt("abc", Integer.MAX_VALUE);
        fail("getInt(not empty, max val) did not throw "
             + "IllegalStateException");
      } catch (IllegalStateException e) {
      }
    }
  
    /**
     * Test that getInt() returns the default value if called 
     * with an empty key.
     * @throws Exception
     */
    public void testGetIntEmptyKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetIntEmptyKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // getInt() returns int, so the int overload of assertEquals compares it directly with no
      // boxing.
      assertEquals(
          Integer.MAX_VALUE, 
          testPref.getInt("", Integer.MAX_VALUE));
    }
  
    /**
     * Test that getInt() returns the default value if called with
     * a non-empty key that has no value.
     * @throws Exception
     */
    public void testGetIntNotExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;
      
      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetIntNotExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      // The key is never written, so the default Integer.MAX_VALUE must come back unchanged.
      assertEquals(
          Integer.MAX_VALUE, 
          testPref.getInt("testGetIntNotExistKey", Integer.MAX_VALUE));
    }

    /**
     * Test that getInt() returns the value of an existing key
     * @throws Exception
     */
    public void testGetIntExistKey()
      throws Exception 
    {
      if (!SetupTestEnvironment.isDoFunctionalTest())
          return;

      final String context1="/SOFTWARE/Test/FilePreferenceTest/testGetIntExistKey";
      final Preferences testPref
          = FilePreferences.systemRoot.node(PATH_PREFIX + context1);

      final int val = 5;
      testPref.putInt("testGetIntExistKey", val);
      testPref.flush();
  
      // The default Integer.MAX_VALUE differs from 5, so only the stored value satisfies the
      // assert.
      assertEquals(
          val, 
          testPref.getInt("testGetIntExistKey", Integer.MAX_VALUE));
    }

}
