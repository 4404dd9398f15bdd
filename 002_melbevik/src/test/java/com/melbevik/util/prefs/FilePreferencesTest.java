package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.system.MelbevikSystem;
import java.util.prefs.Preferences;
import junit.framework.TestCase;
import com.melbevik.config.ConfigurationFile;
import com.melbevik.file.LockedFile;
import com.melbevik.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.prefs.BackingStoreException;
import com.melbevik.util.SplkLoggerSSFJ;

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

    public void testPutIntNullKey() throws Exception
    {
        // Tests return early, and so pass, when functional tests are turned off, because each one
        // reads and writes real preference files.
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // node() creates the node if it is absent. Each test uses its own path so tests do not see
        // each other's keys.
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNullKey");
        try
        {
            // A null key must be rejected with NullPointerException before anything is written.
            testPref.putInt(null, Integer.MAX_VALUE);
            fail("putInt(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testPutIntMaxLengthKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntMaxLengthKey");
        // The 80-character key is exactly Preferences.MAX_KEY_LENGTH, the longest key that must be
        // accepted.
        String key =
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890"; // 80 chars

        // The default of 1 on the read differs from the stored value, so a write that did not land
        // cannot pass the assertion.
        testPref.putInt(key, Integer.MAX_VALUE);
        testPref.flush();

        assertEquals(Integer.MAX_VALUE, testPref.getInt(key, 1));
    }

    public void testPutIntMaxLengthPlus1Key() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntMaxLengthPlus1Key");
        // At 81 characters, one past Preferences.MAX_KEY_LENGTH, putInt must throw
        // IllegalArgumentException.
        String key =
                "123456789012345678901234567890123456789012345678901234567890123456789012345678901"; // 81 chars

        try
        {
            testPref.putInt(key, Integer.MAX_VALUE);
            fail("putInt(max length plus 1, max val) did not throw IllegalArgumentException");
        }
        catch ( IllegalArgumentException e )
        {
            // EXPECT IllegalArgumentException
        }
    }

    public void testPutIntNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotEmptyKeyRemovedNode");
        // flush() on a removed node must not throw, or the test would fail before reaching the try
        // block.
        testPref.removeNode();
        testPref.flush();

        try
        {
            // Any access to a removed node through the old reference must throw
            // IllegalStateException.
            testPref.putInt("abc", Integer.MAX_VALUE);
            fail("putInt(not empty, max val) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testPutIntNotExistKey() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotExistKey");
        // Removing the node first means the key cannot be left over from an earlier run.
        testPref.removeNode();
        testPref.flush();

        // The old reference now points at a removed node, so the node is fetched again, which
        // creates it fresh.
        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntNotExistKey");

        int val = 3;
        testPref.putInt("testPutIntNotExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntNotExistKey", 1));
    }

    public void testPutIntExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutIntExistKey");

        int val = 3;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));

        // Writing to a key that already exists replaces its value rather than keeping the first
        // one.
        val = 5;
        testPref.putInt("testPutIntExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getInt("testPutIntExistKey", 1));

    }

    public void testGetLongNullKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNullKey");
        try
        {
            // getLong also rejects a null key with NullPointerException, even though a default is
            // supplied.
            testPref.getLong(null, Long.MAX_VALUE);
            fail("getLong(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testGetLongNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.getLong("abc", Long.MAX_VALUE);
            fail("getLong(not empty, max val) did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testGetLongEmptyKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongEmptyKey");
        // An empty key is legal for reading. Nothing is stored under it, so the default comes back
        // unchanged.
        assertEquals(Long.MAX_VALUE, testPref.getLong("", Long.MAX_VALUE));
    }

    public void testGetLongNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongNotExistKey");
        // This node is never cleared. The test relies on nothing ever writing this key, so the
        // default is returned.
        assertEquals(Long.MAX_VALUE, testPref.getLong("testGetLongNotExistKey", Long.MAX_VALUE));
    }

    public void testGetLongExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testGetLongExistKey");
        long val = 5;
        testPref.putLong("testGetLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testGetLongExistKey", Long.MAX_VALUE));
    }

    public void testPutLongNullKey() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNullKey");
        try
        {
            testPref.putLong(null, Long.MAX_VALUE);
            fail("putLong(null, max val) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testPutLongMaxLengthKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongMaxLengthKey");
        String key =
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890"; // 80 chars

        // Long.MAX_VALUE must round-trip through the file store without loss.
        testPref.putLong(key, Long.MAX_VALUE);
        testPref.flush();

        assertEquals(Long.MAX_VALUE, testPref.getLong(key, 1));
    }

    public void testPutLongMaxLengthPlus1Key() throws Exception
    {

        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongMaxLengthPlus1Key");
        String key =

                "123456789012345678901234567890123456789012345678901234567890123456789012345678901"; // 81 chars
        try
        {
            testPref.putLong(key, Long.MAX_VALUE);
            fail("putLong(max length plus 1, max val) did not throw IllegalArgumentException");
        }
        catch ( IllegalArgumentException e )
        {
            // EXPECT IllegalArgumentException
        }
    }

    public void testPutLongNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.putLong("abc", Long.MAX_VALUE);
            fail("putLong(not empty, max val) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testPutLongNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongNotExistKey");

        long val = 3;
        testPref.putLong("testPutLongNotExistKey", val);
        testPref.flush();
        // The default of 1 differs from the stored 3, so only a real write can satisfy the
        // assertion.
        assertEquals(val, testPref.getLong("testPutLongNotExistKey", 1));
    }

    public void testPutLongExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutLongExistKey");

        long val = 3;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", 1));

        val = 5;
        testPref.putLong("testPutLongExistKey", val);
        testPref.flush();
        assertEquals(val, testPref.getLong("testPutLongExistKey", 1));

    }

    public void testRemoveNullKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNullKey");
        try
        {
            testPref.remove(null);
            fail("remove(null) did not throw NullPointerException");
        }
        catch ( NullPointerException e )
        {
            // EXPECT NullPointerException
        }
    }

    public void testRemoveNotEmptyKeyRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotEmptyKeyRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.remove("abc");
            fail("remove(not empty) removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testRemoveEmptyKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveEmptyKey");
        // Removing an empty key that was never stored must complete without an exception.
        testPref.remove("");
    }

    public void testRemoveNotExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // make sure this node doesn't exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotExistKey");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveNotExistKey");
        // Removing a key that does not exist is a no-op. The later get still falls back to its
        // default.
        testPref.remove("abc");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "hello"));
    }

    public void testRemoveExistKey() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testRemoveExistKey");
        testPref.put("abc", "hello");
        testPref.flush();
        assertEquals("hello", testPref.get("abc", "world"));
        // After remove and flush, the default "world" must come back instead of the stored
        // "hello".
        testPref.remove("abc");
        testPref.flush();
        assertEquals("world", testPref.get("abc", "world"));
    }

    public void testPutRemoveKeyBeforeFirstFlush() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // make sure this node doesn't exist, so its file is not written yet
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutRemoveKeyBeforeFirstFlush");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testPutRemoveKeyBeforeFirstFlush");
        testPref.put("abc", "hello");
        assertEquals("hello", testPref.get("abc", "world"));
        // A key removed before the first flush must not be written by it.
        testPref.remove("abc");
        testPref.flush();
        assertEquals("world", testPref.get("abc", "world"));
    }

    public void testRemoveNodeExist() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref =
                FilePreferences.systemRoot.node(PATH_PREFIX +
                		"/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExist");
        // No assertion is made. The test passes as long as removing and flushing an existing node
        // does not throw.
        testPref.removeNode();
        testPref.flush();
    }

    public void testRemoveNodeAlreadyRemoved() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // This test shares its path with testRemoveNodeExist. Because node() recreates the node,
        // the order in which the two run does not matter.
        Preferences testPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExist");
        testPref.removeNode();
        testPref.flush();
        try
        {
            // A second removeNode on the same reference must throw IllegalStateException.
            testPref.removeNode();
            fail("removeNode() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testRemoveNodeExistWithSubNodes() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExistWithSubNodes");
        // The child gets a stored value and is flushed, so the parent's removal has to delete a
        // non-empty subtree.
        Preferences subPref =
                FilePreferences.systemRoot.node(
                        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testRemoveNodeExistWithSubNodes/sub1");
        subPref.putBoolean("abc", true);
        subPref.flush();
        // removeNode on the parent must also remove its child and the child's keys without error.
        testPref.removeNode();
        testPref.flush();
    }

    public void testKeysRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeysRemovedNode");
        testPref.removeNode();
        testPref.flush();

        try
        {
            testPref.keys();
            fail("keys() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }
    }

    public void testKeysNoKeys() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeysNoKeys");
        testPref.removeNode();
        testPref.flush();

        testPref =
                FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testKeysNoKeys");
        // A freshly recreated node has no keys, so keys() returns an empty array rather than null.
        String[] keys = testPref.keys();
        assertEquals(0, keys.length);
    }

    public void testKeys1StringKeyNoVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyNoVal");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyNoVal");
        // In this store a key whose value is the empty string is not listed by keys().
        testPref.put("abc", "");
        testPref.flush();
        String[] keys = testPref.keys();
        // Zero keys are expected even though "abc" was put, because its value is empty.
        assertEquals(0, keys.length);
    }

    public void testKeys1StringKeyWithVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        // Clean the node first, in case it previously exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal");
        // The node is removed without a flush here. The flush after it is re-obtained persists the
        // fresh, empty node.
        testPref.removeNode();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX + 
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal");
        testPref.flush();
        testPref.put("abc", "hello");
        testPref.flush();

        String[] keys = testPref.keys();
        assertEquals(1, keys.length);
        assertEquals("abc", keys[0]);
    }

    public void testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        // Clean the node first, in case it previously exist
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.removeNode();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testKeys1StringKeyWithVal1StringKeyWithNoVal1IntKeyWithVal");
        testPref.flush();
        testPref.put("abc", "hello");
        testPref.flush();
        // "abcd" has an empty value, so it must be left out of keys(). Only "abc" and "efg" count.
        testPref.put("abcd", "");
        testPref.flush();
        // An int value is stored as a key like any other, so "efg" appears in keys().
        testPref.putInt("efg", 5);
        testPref.flush();
        String[] keys = testPref.keys();
        assertEquals(2, keys.length);
        // keys() gives no guaranteed order, so each expected name is counted instead of checked by
        // index. Together with the length check, a count of 2 means exactly "abc" and "efg" were
        // returned.
        int count = 0;
        for( int i = 0; i < keys.length; ++i )
        {
            if ( "abc".equals(keys[i]) )
            {
                count++;
            }
            else if ( "efg".equals(keys[i]) )
            {
                count++;
            }
        }
        assertEquals(2, count);
    }

    public void testChildrenNamesRemovedNode() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesRemovedNode");
        testPref.removeNode();
        testPref.flush();
        try
        {
            // childrenNames() on a removed node must throw IllegalStateException, just as keys()
            // does.
            testPref.childrenNames();
            fail("childrenNames() removed node did not throw IllegalStateException");
        }
        catch ( IllegalStateException e )
        {
            // EXPECT IllegalStateException
        }

    }

    public void testChildrenNamesNoChild() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesNoChild");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNamesNoChild");
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    public void testChildrenNames1StringKeyWithValNoChild() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }

        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1StringKeyWithValNoChild");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1StringKeyWithValNoChild");
        // Keys stored on a node are not children, so childrenNames() stays empty.
        testPref.put("abc", "hello");
        testPref.flush();
        String[] names = testPref.childrenNames();
        assertEquals(0, names.length);
    }

    public void testChildrenNames1Child() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child");
        // Creating the child through the root with node() is enough for it to be listed. No flush
        // or key is needed.
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child/sub1");

        String[] names = testPref.childrenNames();
        assertEquals(1, names.length);
        // Child names are returned relative to the parent, so the result is "sub1" and not the
        // full path.
        assertEquals("sub1", names[0]);
    }

    public void testChildrenNames2Child() throws Exception
    {
        if ( !SetupTestEnvironment.isDoFunctionalTest() )
        {
            return;
        }
        Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child");
        testPref.removeNode();
        testPref.flush();

        testPref = FilePreferences.systemRoot.node(PATH_PREFIX +
                "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child");
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child/sub1");
        FilePreferences.systemRoot.node(PATH_PREFIX + 
            "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames2Child/sub2");

        String[] names = testPref.childrenNames();
        assertEquals(2, names.length);
        int count = 0;
        // As with keys(), the order of children is not fixed, so the names are counted rather than
        // matched by position.
        for( int i = 0; i < names.length; ++i )
        {
            if ( "sub1".equals(names[i]) )
            {
                count++;
            }
            else if ( "sub2".equals(names[i]) )
            {
                count++;
            }
        }
        assertEquals(2, count);
    }

  /**
   * Holds one change event (node path, key, new value) so a test can check it after the listener
   * has returned.
   */
  protected class PreferenceCallback
  {
    private String path;
    private String key;
    private String value;

    public PreferenceCallback(String path, String key, String value)
    {
      // normalize backslashes so paths compare the same on every platform
      this.path = path.replaceAll("\\\\", "/");
      this.key = key;
      this.value = value;
    }

    public String getPath() { return path; }

    public String getKey() { return key; }

    public String getValue() { return value; }
  }

  protected class TestPrefChgListener implements PreferenceChangeListener
  {
    @Override
    public void preferenceChange(PreferenceChangeEvent evt)
    {
      // Every listener writes to the same SyncQueue singleton. Tests that read the queue clear it
      // first so no event from an earlier test is counted.
      SyncQueue.getInstance().enqueue(new PreferenceCallback(evt.getNode()
          .absolutePath(), evt.getKey(), evt.getNewValue()));
    }
  }

  public void testChildrenNames1Child1GrandChild() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild");
    // Removing and flushing gives a fresh, empty node. The removed instance can't be used again
    // (see testClearRemovedNode), so the node is fetched again below.
    testPref.removeNode();
    testPref.flush();

    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild");
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild/sub1");
    FilePreferences.systemRoot.node(PATH_PREFIX +
                                    "/SOFTWARE/Test/FilePreferenceTest/testChildrenNames1Child1GrandChild/sub1/grand1");

    // childrenNames() lists direct children only, so grand1 is not counted.
    String[] names = testPref.childrenNames();
    assertEquals(1, names.length);
    assertEquals("sub1", names[0]);
  }

  public void testAbsolutePath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testAbsolutePath");
    // The absolute path comes back exactly as passed in, PATH_PREFIX included.
    assertEquals(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testAbsolutePath", testPref.absolutePath());
  }

  public void testClearRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearRemovedNode");
    testPref.removeNode();
    testPref.flush();
    try {
      // Any operation on a removed node must throw IllegalStateException.
      testPref.clear();
      fail("clar() removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testClearNoKeys() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearNoKeys");
    testPref.removeNode();
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClearNoKeys");
    testPref.clear();
    String[] keys;
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear1Key() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Key");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Key");
    testPref.put("abc", "efg");
    // Flushed so keys() reports the stored state.
    testPref.flush();
    String[] keys;
    keys = testPref.keys();
    assertEquals(1, keys.length);
    testPref.clear();
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear2Key() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear2Key");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear2Key");
    testPref.put("abc", "efg");
    testPref.put("hij", "klm");
    testPref.flush();
    String[] keys;
    keys = testPref.keys();
    assertEquals(2, keys.length);
    testPref.clear();
    keys = testPref.keys();
    assertEquals(0, keys.length);
  }

  public void testClear1Child() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child");
    testPref.removeNode();
    testPref.flush();
    testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child");
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testClear1Child/sub1");
    String[] names;
    names = testPref.childrenNames();
    assertEquals(1, names.length);
    testPref.clear();
    names = testPref.childrenNames();
    assertEquals(1, names.length); // clear() leaves child nodes in place
  }

  public void testExportNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest");
    File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportNode.txt");
    if (outputFile.exists()) {
      outputFile.delete();
    }
    // The old file was deleted above, so the size check only passes if this run wrote output.
    FileOutputStream outStream = new FileOutputStream(outputFile);
    testPref.exportNode(outStream);
    outStream.close();
    assertTrue(outputFile.exists());
    // Only checks that something was written. The exported content is not inspected.
    assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0L);
  }

  public void testExportSubtree() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest");
    File outputFile = new File(SetupTestEnvironment.getTestDirectory(), "exportSubtree.txt");
    if (outputFile.exists()) {
      outputFile.delete();
    }
    FileOutputStream outStream = new FileOutputStream(outputFile);
    testPref.exportSubtree(outStream);
    outStream.close();
    assertTrue(outputFile.exists());
    assertTrue(FileUtils.getFileSize(outputFile.getCanonicalPath()) > 0L);
  }

  public void testIsUserNodeSystemNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testIsUserNodeSystemNode");
    assertFalse(testPref.isUserNode());
  }

  public void testIsUserNodeUserNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    // Same path as the system-node test but under userRoot, which must report itself as a user
    // node.
    Preferences testPref = FilePreferences.userRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testIsUserNodeUserNode");
    assertTrue(testPref.isUserNode());
  }

  public void testName() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testName");
    assertEquals("testName", testPref.name());
  }

  public void testNodeExistsNullPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    try {
      // A null path must throw NullPointerException, not return false.
      testPref.nodeExists(null);
      fail("nodeExists(null) did not throw NullPointerException");
    } catch (NullPointerException ignore) {}
  }

  public void testNodeExistsMultiSlashPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    try {
      // Consecutive slashes make the path invalid.
      testPref.nodeExists("//hello");
      fail("nodeExists(multi slash) did not throw IllegalArgumentException");
    } catch (IllegalArgumentException ignore) {}
  }

  public void testNodeExistsEndWithSlashPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    // A trailing slash behaves differently per platform. Windows must throw
    // IllegalArgumentException, while Linux must return false without throwing. On any other OS
    // neither outcome fails the test.
    try {
      assertFalse(testPref.nodeExists("/hello/"));
      if (MelbevikSystem.isWindows()) {
        fail("nodeExists(end with slash) did not throw IllegalArgumentException");
      }
    } catch (IllegalArgumentException ignore) {
      if (MelbevikSystem.isLinux()) {
        fail("nodeExists(end with slash) throw IllegalArgumentException");
      }
    }
  }

  public void testNodeExistsNotEmptyPathRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotEmptyPathRemovedNode");
    testPref.removeNode();
    testPref.flush();
    try {
      // The path argument names a different node. The exception must come from this node having
      // been removed, whatever the argument is.
      testPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath/sub1");
      fail("nodeExists(not empty) removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testNodeExistsEmptyPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref = FilePreferences.systemRoot;
    // An empty path names the node itself, so it always exists.
    assertTrue(testPref.nodeExists(""));
  }

  public void testNodeExistsNotExistPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath");
    testPref.removeNode();
    testPref.flush();
    Preferences sysPref = FilePreferences.systemRoot;
    assertFalse(sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsNotExistPath"));
  }

  public void testNodeExistsExistPath() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    // node() creates the node, so nodeExists() is true without a flush.
    FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsExistPath");
    Preferences sysPref = FilePreferences.systemRoot;
    assertTrue(sysPref.nodeExists(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testNodeExistsExistPath"));
  }

  public void testParentRemovedNode() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences sub = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent/sub1");
    sub.removeNode();
    sub.flush();
    try {
      sub.parent();
      fail("parent() removed node did not throw IllegalStateException");
    } catch (IllegalStateException ignore) {}
  }

  public void testParent() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    Preferences parent = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent");
    Preferences sub = FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testParent/sub1");
    // Passes only if parent() returns an object equal to the one node() returned for the same
    // path.
    assertEquals(parent, sub.parent());
  }

  public void testAddRemovePreferenceChangeListener() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    SyncQueue queue = SyncQueue.getInstance();
    queue.clear();

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener");
    // delete then create to ensure clean state
    try {
      // Failures are ignored so a node left in an odd state by an earlier run doesn't stop the
      // test.
      testPref.removeNode();
    } catch (Exception ignore) {}
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener");
    Preferences otherPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener/sub1");
    // A listener is registered twice on testPref and a separate one on the child sub1. The checks
    // below show that the duplicate is delivered once and that changes to the parent don't reach
    // the child's listener.
    TestPrefChgListener listener = new TestPrefChgListener();

    // create a listener
    testPref.addPreferenceChangeListener(listener);
    // ensure only one per instance
    testPref.addPreferenceChangeListener(listener);
    // create a listener for another instance
    TestPrefChgListener otherListener = new TestPrefChgListener();
    otherPref.addPreferenceChangeListener(otherListener);

    // write data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    Object obj = queue.dequeue();
    assertNotNull(obj);
    PreferenceCallback data = (PreferenceCallback) obj;
    String correctPath = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/addRemovePreferenceChangeListener";
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a string", data.getValue());
    // Exactly one event, even though listener was added twice and otherListener is also
    // registered.
    assertEquals(0, queue.size());

    // write same data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // Writing the value the key already holds must not fire an event.
    assertNull(obj);

    // create another listener
    TestPrefChgListener listener2 = new TestPrefChgListener();
    testPref.addPreferenceChangeListener(listener2);

    // write data
    testPref.put("key2", "a string 2");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // Two events for key2, one from listener and one from listener2. This again shows that the
    // duplicate registration counts once.
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key2", data.getKey());
    assertEquals("a string 2", data.getValue());
    obj = queue.dequeue();
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key2", data.getKey());
    assertEquals("a string 2", data.getValue());
    assertEquals(0, queue.size());

    // remove first listener and ensure second listener still fires
    testPref.removePreferenceChangeListener(listener);

    // write data
    testPref.put("key3", "a string 3");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // With listener removed, only listener2 fires, so exactly one event arrives.
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key3", data.getKey());
    assertEquals("a string 3", data.getValue());
    assertEquals(0, queue.size());

    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // now remove all listeners and ensure nothing fires
    testPref.removePreferenceChangeListener(listener2);
    testPref.put("key4", "a string 4");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    obj = queue.dequeue();
    // No listener is left on testPref, so the put must queue nothing.
    assertNull(obj);

    // get rid of other listener
    otherPref.removePreferenceChangeListener(otherListener);
  }

  /**
   * Three changes (put, update, remove) must produce three events in that order, one per change,
   * with a single listener.
   */
  public void testPreferenceChangeListener() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    SyncQueue queue = SyncQueue.getInstance();
    queue.clear();

    Preferences testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener");
    // delete then create to ensure clean state
    try {
      testPref.removeNode();
    } catch (Exception ignore) {}
    testPref.flush();
    testPref =
        FilePreferences.systemRoot.node(PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener");
    TestPrefChgListener listener = new TestPrefChgListener();

    // create a listener
    testPref.addPreferenceChangeListener(listener);

    // write data
    testPref.put("key", "a string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // update data
    testPref.put("key", "a new string");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // remove key/value pair
    testPref.remove("key");
    testPref.flush();

    // delay so listener will pick up change
    sleep(SetupTestEnvironment.getTimeout("file.prefs.wait", "1000"));

    // check queue
    Object obj = queue.dequeue();
    assertNotNull(obj);
    PreferenceCallback data = (PreferenceCallback) obj;
    String correctPath = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/preferenceChangeListener";
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a string", data.getValue());

    obj = queue.dequeue();
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a new string", data.getValue());

    // The third event comes from remove("key").
    obj = queue.dequeue();
    assertNotNull(obj);
    data = (PreferenceCallback) obj;
    assertEquals(correctPath, data.getPath());
    assertEquals("key", data.getKey());
    assertEquals("a new string", data.getValue());

    assertEquals(0, queue.size());

    testPref.removePreferenceChangeListener(listener);
  }

  /**
   * Reading a node whose empty prefs.cfg is held under a read lock must return the default, not
   * block or throw.
   */
  public void testGetStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    // The node is removed and its file is then written directly through ConfigurationFile,
    // bypassing the preferences API.
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    // The node's absolute path is used as the directory that holds prefs.cfg.
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.save();
    LockedFile lock = new LockedFile();
    try {
      // The lock is held across the node lookup and the get(), so the node has to read the file
      // while another handle has it locked.
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      // Fetched again because the earlier instance was removed.
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname =
        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    // nuke the node
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    // create the file
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    // put a different key
    cfg.setValue("hello", "world");
    cfg.save();
    // test the access
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname =
        PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    // nuke the node
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    // create the file
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    ConfigurationFile cfg = new ConfigurationFile(file);
    // put a "MyString" matching key
    cfg.setValue("MyString", "world");
    cfg.save();
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Read); // IMPORTANT USE A READ-LOCK
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testGetStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception
  {
    if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    // No configuration is saved first, so the Overwrite lock is taken on a file this test has not
    // written. The node must still read as empty and return the default.
    LockedFile lock = new LockedFile();
    try {
      lock.open(file, LockedFile.AccessType.Overwrite); // IMPORTANT : SIMULTANEOUS ACCESS
      testPref = FilePreferences.systemRoot.node(dirname);
      String value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    } finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

    /*
    * get
    */

    // overwrite lock
    public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        // Unless the environment enables functional tests, the test returns at once and passes
        // without touching the filesystem.
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        // Each test uses its own directory named after the test, so one test's file and node never
        // affect another. The node path and the file's directory are the same string, which ties
        // the node to the prefs.cfg in that directory.
        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        // Removing the node first clears entries left by an earlier run, so each test starts from
        // a node with no keys.
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        // mkdirs creates the directory if it is missing; its result is ignored because the
        // directory may already exist.
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // The lock is opened before the node is obtained, so the node loads its state while
            // another handle holds the file.
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            // The buffer is sized to the exact encoded length, so only the entry text goes to the
            // file.
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            // flip sets the limit to the bytes just put (11 for "hello=world") and the position
            // back to 0. Without it write would see no remaining bytes and the file would stay
            // empty.
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "MyString=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            // The file holds MyString=world, but while the overwrite lock is held the node still
            // returns the default, so the locked file's contents never reach the node.
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // append lock
    public void testGetStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // Nothing is written under this append lock, so the file holds no entries and get can
            // only fall back to the default.
            lock.open(file, LockedFile.AccessType.Append);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testGetStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "MyString=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            String value = testPref.get("MyString", "Default");
            // As under the overwrite lock, MyString=world is in the file but the node returns the
            // default while the append lock is held.
            assertEquals("Default", value);
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    /*
     * put
     */

    // read lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, with an empty configuration file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        // Saving the empty configuration makes the file exist with zero keys before the read lock
        // is taken, so the key count at the end shows exactly what flush wrote.
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // A read lock held by another handle is enough to make flush fail below.
            lock.open(file, LockedFile.AccessType.Read);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                // Reached only if flush returns normally. While the file is locked flush must
                // throw BackingStoreException, and the empty catch below accepts that as the
                // expected outcome.
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            // The put survives the failed flush in memory, so get sees the new value though the
            // file does not hold it.
            assertEquals("MyValue", value);

            // The lock is released before the file is read back; the finally block closes it
            // again.
            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Zero keys shows the failed flush left the file as it was saved at the start.
            assertEquals(0, keys.size());
        }
        finally {
            // On the success path the body has already closed the lock, so this is a second close;
            // the tests need close to be callable again.
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Only hello remains, so MyString from the put never reached the file.
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile( file );
        cfg.setValue("MyString", "OrigValue");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The file still holds the original value, so the failed flush wrote nothing over it.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // overwrite lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            // Nothing was written under the overwrite lock and the flush failed, so the file read
            // back holds no keys.
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(0, keys.size());
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            // The file holds only what was written under the lock; the put went nowhere but
            // memory.
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Overwrite);

            // and write something into the file

            String byteString = "MyString=OrigValue";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // append lock
    public void testPutStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Nothing was appended and the flush failed, so the file still holds no keys.
            assertEquals(0, keys.size());
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "hello=world";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the directory for the test file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Append);

            // and write something into the file

            String byteString = "MyString=OrigValue";
            byte[] byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();

            lock.write(buffer);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            testPref.put("MyString", "MyValue");
            try {
                testPref.flush();
                fail("flush did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {

            }

            // the new value is in-memory
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // release the lock, then read the file back from disk
            lock.close();

            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The failed flush under the append lock leaves MyString at the value written through
            // the lock.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    // after read lock
    public void testPutStringEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, with an empty configuration file
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            // then re-obtain the node to force a reload from disk
            testPref = FilePreferences.systemRoot.node(dirname);

            // close the lock, then put a data value into the new blank configuration file
            lock.close();

            // The lock was released before the put, so unlike the locked cases this flush must
            // succeed; an exception here fails the test.
            testPref.put("MyString", "MyValue");
            testPref.flush();

            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // cfg is the same object that saved the empty file; load rereads the disk, so it now
            // shows the key that flush wrote.
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

    public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest())
            return;

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove the old, then create a new, node
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // create the new test file, holding one entry
        File file = new File(dirname, "prefs.cfg");
        file.getParentFile().mkdirs();
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            lock.open(file, LockedFile.AccessType.Read);

            testPref = FilePreferences.systemRoot.node(dirname);

            // read the existing key
            String value = testPref.get("hello", "Default");
            // The file holds hello=world, yet the default comes back: a node obtained while
            // another handle holds a read lock does not see the file's entries.
            assertEquals("Default", value);

            lock.close();

            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // add a new key
            testPref.put("MyString", "MyValue");
            testPref.flush();

            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys means flush kept "hello" from the file even though the node, loaded under
            // the read lock, never saw it (its get returned the default). So flush merges with
            // what is on disk rather than replacing the file with the node's entries alone.
            assertEquals(2, keys.size());

            boolean gotHello = false;
            boolean gotMyString = false;
            // No key order from getKeys is assumed, so each expected key is checked for presence.
            for (String key : keys) {
                if ("hello".equals(key)) { gotHello = true; }
                else if ("MyString".equals(key)) { gotMyString = true; }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);

            assertEquals("world", cfg.getValue("hello"));
            // Both values come from disk: hello as saved before the lock, MyString as flushed
            // after it.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            if (null != lock)
                lock.close();
        }
    }

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
    // Functional tests touch the real filesystem. When they are disabled, each test returns at
    // once and counts as passed.
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock";
    // The same dirname serves as the preference node path and as the directory of prefs.cfg. The
    // tests rely on the node reading and writing that file.
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    // Drops any node and cached values left by an earlier run, so the test starts empty. A removed
    // node can no longer be used, which is why testPref is fetched again later.
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    // Creates the test directory so that prefs.cfg can be created in it.
    file.getParentFile().mkdirs();

    // Create a file with a string
    ConfigurationFile cfg = new ConfigurationFile(file);
    // Seeds the file with the key that the node is later expected not to see while locked.
    cfg.setValue("MyString", "OrigValue");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      // The node was obtained while the read lock was held, so it loaded none of the file's keys.
      // OrigValue must not show through here.
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      // The assertions below expect the in-memory MyValue to replace OrigValue on disk, not to sit
      // beside it as a second entry.
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      // On the normal path this is a second close of the same lock. It also releases the lock when
      // an assertion fails before the close inside the try.
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for overwrite access
    LockedFile lock = new LockedFile();
    String value;
    try {
      // Only the lock is taken and no content is written. After flush the file should therefore
      // hold just the new key.
      lock.open(file, LockedFile.AccessType.Overwrite);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Close the file and set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      lock.close();
      // The lock is released before put and flush, so flush is able to write the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the new key and value are present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      // The bytes carry no line terminator. The final assertions still expect ConfigurationFile to
      // read them as key hello with value world.
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      // flip sets the limit to the 11 bytes just put and the position back to 0, so write sends
      // all of "hello=world". Without it, position equals limit and nothing is written.
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("hello", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("hello", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      // After flush the file must hold both hello, written earlier under the lock, and MyString.
      // So flush combines the file's current keys with the in-memory change rather than writing
      // the memory map alone.
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Both the original and the new key are present
      List<String> keys = cfg.getKeys();
      // Two keys: the original hello plus the newly flushed MyString.
      assertEquals(2,keys.size());
      
      // The order of getKeys is not relied on; each expected key is looked for by name.
      boolean gotHello = false;
      boolean gotMyString = false;
      for (String key : keys) {
        if ("hello".equals(key)) {
          gotHello = true;
        }
        else if ("MyString".equals(key)) {
          gotMyString = true;
        }
      }

      assertTrue(gotHello);
      assertTrue(gotMyString);

      // Check the values
      assertEquals("world",cfg.getValue("hello"));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      // Same buffer pattern, here for the 18 bytes of "MyString=OrigValue".
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for append access
    LockedFile lock = new LockedFile();
    String value;
    try {
      // As with the Overwrite case, nothing is written under this lock, so the file should end
      // with only MyString.
      lock.open(file, LockedFile.AccessType.Append);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Close the file and set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      lock.close();
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the new key and value are present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("hello", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("hello", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Both the original and the new key are present
      List<String> keys = cfg.getKeys();
      assertEquals(2,keys.size());
      
      boolean gotHello = false;
      boolean gotMyString = false;
      for (String key : keys) {
        if ("hello".equals(key)) {
          gotHello = true;
        }
        else if ("MyString".equals(key)) {
          gotMyString = true;
        }
      }

      assertTrue(gotHello);
      assertTrue(gotMyString);

      // Check the values
      assertEquals("world",cfg.getValue("hello"));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Read the value. Verify the default value is returned
      value = testPref.get("MyString", "Default");
      assertEquals("Default", value);
    
      // Close the file and read back the preferences again. In this case the
      // preferences stored in memory are returned and we get back the "Default"
      // value again, not the original value.
      lock.close();
      testPref.get("MyString", "Default");
      assertEquals("Default", value);

      // Set a new value for this key. Flush so that it takes the file lock
      // into account and attempts to re-read the file.
      testPref.put("MyString", "MyValue");
      testPref.flush();
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
    
      // Open the prefs.cfg file read the values
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();

      // Only the key with its new value is present
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("MyValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create the file
    ConfigurationFile cfg = new ConfigurationFile(file);
    // Saving with no values leaves an existing prefs.cfg with zero keys. The read lock opens that
    // file, and the final count of 0 is checked against it.
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // sync must fail with BackingStoreException while the read lock is held. fail() throws an
        // AssertionFailedError, which this catch does not take, so a sync that succeeds fails the
        // test.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      // The failed sync leaves the put value in memory; only the file stays unchanged.
      assertEquals("MyValue", value);

      // Close the file, and check that no keys were saved out.
      lock.close();
      // Loading only after the lock is released shows what sync wrote to disk, which must be
      // nothing.
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create the file
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.setValue("hello","world");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file, and check that only the orig key is in the file.
      lock.close();
      // The file must still hold just hello, since the rejected sync added nothing.
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("hello",keys.get(0));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyReadLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    ConfigurationFile cfg = new ConfigurationFile(file);
    cfg.setValue("MyString", "OrigValue");
    cfg.save();
    
    // Lock the file for read
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Read);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);
      
      // Close the file, and check that the file still holds the orig value.
      lock.close();
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      // OrigValue remains on disk even though the node reports MyValue.
      assertEquals("OrigValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }
  
  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for overwrite access
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // An Overwrite lock held by this test must block sync just as the read lock does.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify no values were saved out.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      // Zero keys means nothing was written by the lock holder or by the failed sync.
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }
  
  public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a key/vals
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "hello=world";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify only the orig keys are present.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("hello",keys.get(0));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyOverwriteLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();

    // Create a file with a string
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Overwrite);
      String byteString = "MyString=OrigValue";
      byte[] byteArray = byteString.getBytes("UTF-8");
      ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
      buffer.put(byteArray);
      buffer.flip();
      lock.write(buffer);
      
      // Open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify the orig values are still present.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(1,keys.size());
      assertEquals("MyString",keys.get(0));
      assertEquals("OrigValue",cfg.getValue("MyString"));
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

  public void testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
    if (!SetupTestEnvironment.isDoFunctionalTest()) {
      return;
    }
    
    String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAlreadyAppendLock";
    Preferences testPref = FilePreferences.systemRoot.node(dirname);
    testPref.removeNode();
    File file = new File(dirname, "prefs.cfg");
    file.getParentFile().mkdirs();
    
    // Lock the file for append access
    LockedFile lock = new LockedFile();
    String value;
    try {
      lock.open(file, LockedFile.AccessType.Append);
    
      // Now that the prefs.cfg file is locked with no write access
      // open the preference node.
      testPref = FilePreferences.systemRoot.node(dirname);
    
      // Set a new value for this key. Sync so that it takes the file lock
      // into account and attempts to re-read the file. We expect an exception to be thrown.
      testPref.put("MyString", "MyValue");
      try {
        // An Append lock must block sync in the same way.
        testPref.sync();
        fail("sync did not throw BackingStoreException");
      }
      catch (BackingStoreException e) {
        // This is expected.
      }
    
      // The new value is now present
      value = testPref.get("MyString", "Default");
      assertEquals("MyValue", value);

      // Close the file.
      lock.close();
      
      // Open the prefs.cfg file and verify no values were saved out.
      ConfigurationFile cfg = new ConfigurationFile(file);
      cfg.load();
      List<String> keys = cfg.getKeys();
      assertEquals(0,keys.size());
    }
    finally {
      if (null != lock) {
        lock.close();
      }
    }
  }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file is already opened in append mode and contains {hello=world}
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) pref.sync() throws BackingStoreException (can't overwrite file)
     *   2.) file was not changed
     * </pre>
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        // These tests touch the real file system, so each one returns early, and passes, unless
        // functional tests are enabled.
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        // The same path names both the preference node and the directory of prefs.cfg. Every file
        // check below relies on the node at this path being stored in that file.
        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        // Deleting the node clears keys left by earlier runs so the key counts below start from
        // nothing. A removed node cannot be used again, so it is fetched again with node() further
        // down.
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // The lock is created before the try so the finally block can always close it, even if
        // open or write throws.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "hello=world";
            // Buffer setup: "hello=world" is 11 UTF-8 bytes. After the put, the position is 11;
            // flip() sets the limit to 11 and the position to 0, so write sends all 11 bytes. No
            // line terminator is written.
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // put a string
            testPref.put("MyString", "MyValue");

            // try to sync
            try {
                // A sync is expected to fail while another handle holds the append lock. fail()
                // sits inside the try, but the AssertionFailedError it throws is not a
                // BackingStoreException, so it still propagates.
                testPref.sync();
                fail("sync did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {
                // expected to be here
            }

            // ensure the original preference data has not changed
            String value = testPref.get("MyString", "Default");
            // The in-memory value must survive the failed sync, so a failed write must not roll
            // back the put.
            assertEquals("MyValue", value);

            // unlock
            lock.close();

            // ensure the original file data has not changed
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Only the one line written through the lock may be present, which shows the failed
            // sync wrote nothing.
            assertEquals(1, keys.size());
            assertEquals("hello", keys.get(0));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file is already opened in append mode and contains {MyString=OrigValue}
     *   Put {MyString=MyValue} in preference
     *   3.) call pref.sync()
     * Then
     *   1.) pref.sync() throws BackingStoreException
     *   2.) existing cfgfile has not changed
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAlreadyAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // put a string
            testPref.put("MyString", "MyValue");

            // try to sync
            try {
                testPref.sync();
                // Reaching this line means the sync succeeded despite the lock, which this test
                // treats as a failure.
                fail("sync did not throw BackingStoreException");
            }
            catch (BackingStoreException e) {
                // expected to be here
            }

            // ensure the original preference data has not changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // unlock
            lock.close();

            // ensure the original file data has not changed
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The original value must remain, so the pending MyValue did not reach the file.
            assertEquals("OrigValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file exists and is opened as read
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        // Saving an empty configuration creates the file on disk, so the read lock below opens an
        // existing, empty file.
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);

            // unlock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: existing cfgfile {hello=world} is opened read mode, Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("hello", "world");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);
            // A node created while the file is read-locked does not see the file's contents, so
            // the default comes back.
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(2, keys.size());
            // The loop checks both keys by name because the order returned by getKeys is not
            // relied on.
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            // After the sync the file must hold both the original pair and the put pair, so sync
            // merges rather than replaces.
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file {MyString=OrigValue} is opened read mode; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has MyString=MyValue
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterReadLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // create an existing file
        ConfigurationFile cfg = new ConfigurationFile(file);
        cfg.setValue("MyString", "OrigValue");
        cfg.save();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for read
            lock.open(file, LockedFile.AccessType.Read);

            // create the preference after the lock
            testPref = FilePreferences.systemRoot.node(dirname);
            String value = testPref.get("MyString", "Default");
            // The node was created under the read lock, so the file's OrigValue is not visible
            // yet.
            assertEquals("Default", value);

            // unlock
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // For a key present in both places, the preference value replaces the file value on
            // sync, and no duplicate key appears.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file is opened for overwrite
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // Opening with Overwrite and writing nothing leaves an empty file, so the sync below
        // starts from no keys.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // release the lock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            // The overwrite lock left an empty file, so the only key after the sync is the one
            // that was put.
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file {hello=world} has an overwrite lock; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // These bytes are written under an overwrite lock that is still held, so the node
            // created next cannot read them.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            // The node was created while the overwrite lock was held, so hello is not visible and
            // the default comes back.
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys are expected, one from the locked write and one from the put.
            assertEquals(2, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: cfgfile {MyString=OrigValue} has an overwrite lock; Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has MyString=MyValue
     *
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterOverwriteLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for overwrite
            lock.open(file, LockedFile.AccessType.Overwrite);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // The original pair is written under the overwrite lock; the sync below must replace
            // it with MyValue rather than keep both.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("MyString", "Default");
            // MyString is not visible yet, because the file was locked when the node was created.
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: empty file is opened for append
     *   Call put("MyString", "MyValue")
     *   3.) call pref.sync()
     * Then
     *   1.) sync succeeds
     *   2.) file contains data from preference
     * </pre>
     *
     */
    public void testSyncAfterPutStringEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        // The append lock is held only while the node is created; nothing is written, so the file
        // stays empty.
        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // release the lock
            lock.close();

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            String value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data contains the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file exists with {hello=world}
     *   Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are still expected results.
     * </pre>
     *
     */
    public void testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringNotExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file
            lock.open(file, LockedFile.AccessType.Append);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // The pair written under the append lock must still be in the file after the sync,
            // merged with MyString.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("hello", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has contents which are merged with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Two keys show the appended pair was kept and the put pair was added.
            assertEquals(2, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file exists with {MyString=OrigValue}
     *   Pref put {MyString=MyValue}
     *   3.) call pref.sync()
     * Then
     *   1.) file should contain MyString=MyValue
     * </pre>
     *
     */
    public void testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testSyncAfterPutStringExistKeyNotEmptyPrefSystemRootFileAfterAppendLock";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);
            byte[] byteArray = null;
            String byteString = "MyString=OrigValue";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            // Without a line terminator the file holds exactly one key, and after the sync that
            // key must carry MyValue.
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            testPref.get("MyString", "Default");
            assertEquals("Default", value);

            // put a string
            testPref.put("MyString", "MyValue");

            // sync
            testPref.sync();

            // ensure the preference data has changed
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // ensure the file data has been replaced with the preference
            ConfigurationFile cfg = new ConfigurationFile(file);
            cfg.load();
            List<String> keys = cfg.getKeys();
            assertEquals(1, keys.size());
            assertEquals("MyString", keys.get(0));
            // The sync replaces the appended OrigValue, leaving a single MyString key.
            assertEquals("MyValue", cfg.getValue("MyString"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * <pre>
     * User story:
     *   Pre-reqs: file contains {hello=world}
     *   file changes (MyString=origValue)
     *   Pref put {MyString=MyValue}
     *   3.) pref.flush()
     *   4.) file changes (hi=there)
     *   5.) call pref.sync()
     * Then
     *   1.) existing cfgfile has extra key=value
     *   2.) Pref keys and values are expected results.
     * </pre>
     *
     */
    public void testMultiChangesContendWithPref() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) { return; }

        String dirname = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testMultiChangesContendWithPref";

        // remove any previously created keys
        Preferences testPref = FilePreferences.systemRoot.node(dirname);
        testPref.removeNode();

        // the file we're testing with
        File file = new File(dirname, "prefs.cfg");

        // ensure the directory exists
        file.getParentFile().mkdirs();

        LockedFile lock = new LockedFile();
        try {
            // lock the file for append
            lock.open(file, LockedFile.AccessType.Append);

            // write a value to the file
            byte[] byteArray = null;
            String byteString = "hello=world";
            byteArray = byteString.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(byteArray.length);
            buffer.put(byteArray);
            buffer.flip();
            lock.write(buffer);

            // create the preference
            testPref = FilePreferences.systemRoot.node(dirname);

            // ensure the preference data has not changed
            String value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // unlock the file
            lock.close();

            // read the value
            value = testPref.get("hello", "Default");
            assertEquals("Default", value);

            // change the file to MyString=origValue
            ConfigurationFile cfg = new ConfigurationFile(file);
            // The file is loaded before setting MyString so the save keeps hello=world; saving
            // without loading would leave only MyString.
            cfg.load();
            cfg.setValue("MyString", "origValue");
            cfg.save();

            // put a string
            testPref.put("MyString", "MyValue");

            // flush
            testPref.flush();

            // ensure the preference keeps the put value
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);

            // change the file to hi=there
            cfg.load();
            cfg.setValue("hi", "there");
            cfg.save();

            // ensure the preference has the flushed data but not the later file change
            value = testPref.get("hello", "Default");
            assertEquals("world", value);
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);
            // hi=there was saved after the flush, so the preference must not see it until the next
            // sync; this separates what flush reads from what sync reads.
            value = testPref.get("hi", "Default");
            assertEquals("Default", value);

            // sync
            testPref.sync();

            // ensure the preference now has the file change
            value = testPref.get("hello", "Default");
            assertEquals("world", value);
            value = testPref.get("MyString", "Default");
            assertEquals("MyValue", value);
            value = testPref.get("hi", "Default");
            assertEquals("there", value);

            // ensure the file data has contents which are merged with the preference
            cfg.load();
            List<String> keys = cfg.getKeys();
            // Three keys are expected: hello from the locked write, MyString from the put (which
            // wins over origValue), and hi from the second file change.
            assertEquals(3, keys.size());
            boolean gotHello = false;
            boolean gotMyString = false;
            boolean gotHi = false;
            for (String key : keys) {
                if ("hello".equals(key)) {
                    gotHello = true;
                }
                else if ("MyString".equals(key)) {
                    gotMyString = true;
                }
                else if ("hi".equals(key)) {
                    gotHi = true;
                }
            }
            assertTrue(gotHello);
            assertTrue(gotMyString);
            assertTrue(gotHi);
            assertEquals("world", cfg.getValue("hello"));
            assertEquals("MyValue", cfg.getValue("MyString"));
            assertEquals("there", cfg.getValue("hi"));
        }
        finally {
            // close the file
            if (null != lock) {
                lock.close();
            }
        }
    }

    /**
     * A child node's directory lies under its parent's directory, so the user and the system node
     * of one path keep separate files: the user one under the user's home.
     */
    public void testChildNodeDirectoryUnderItsRoot() throws Exception
    {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }

        final String context = PATH_PREFIX + "/SOFTWARE/Test/FilePreferenceTest/testChildNodeDirectoryUnderItsRoot";
        Preferences userPref = FilePreferences.userRoot.node(context);
        userPref.put("key", "user");
        userPref.flush();

        File userFile = new File(System.getProperty("user.home") + context, FilePreferences.prefFileName);
        assertTrue(userFile.isFile());
        assertFalse(new File(FileUtils.getSystemRootPath() + context, FilePreferences.prefFileName).isFile());
        userPref.removeNode();
        userPref.flush();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // set the preference factory
        System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.FilePreferencesFactory");

        // configure logging
        SplkLoggerSSFJ.configureAll("SplkStd4J.properties");
    }

    @Override
    protected void tearDown() throws Exception {
        // Nothing is cleaned up here; each test removes its own node at the start instead.
        super.tearDown();
    }

    /**
     * Pauses the current thread. An interrupt ends the wait early without an error.
     */
    protected void sleep(int msec) {
        try {
            Thread.sleep(msec);
        }
        catch (InterruptedException e) {
            // noop
        }
    }

}
