package com.melbevik.util.prefs;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.util.SplkLoggerSSFJ;

import java.util.prefs.Preferences;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for the RegistryPreferencesFactory class.
 */
public class RegistryPreferencesFactoryTest extends TestCase
{
   static
   {
      // This runs once when the class loads, before any test or setUp.
      SetupTestEnvironment.setup();
   }

   /**
    * The factory providing the system and user roots.
    */
   private static RegistryPreferencesFactory regFactory = new RegistryPreferencesFactory();

   /**
    * Test suite.
    */
   public static Test suite()
   {
      // Suite type used by TestRunner
      return new TestSuite(RegistryPreferencesFactoryTest.class);
   }

   public static void main(String[] args)
   {
      TestRunner.run(RegistryPreferencesFactoryTest.class);
      suite();
   }

   public RegistryPreferencesFactoryTest(String name)
   {
      super(name);
   }

   /**
    * Testing a system root.
    *
    * @throws Exception
    */
   public void testSystemRoot() throws Exception
   {
      Preferences sysPref = regFactory.systemRoot();

      // The roots have no parent and an empty name, which AbstractPreferences reports as the path
      // "/".
      assertEquals("/", sysPref.absolutePath());
   }

   /**
    * Testing a user root.
    *
    * @throws Exception
    */
   public void testUserRoot() throws Exception
   {
      Preferences userPref = regFactory.userRoot();

      assertEquals("/", userPref.absolutePath());
   }

   /**
    * Selects the Registry preferences factory and configures logging from SplkStd4J.properties.
    *
    * @throws Exception
    */
   @Override
   protected void setUp() throws Exception
   {
      super.setUp();

      // Preferences reads this property only when it first picks its factory, so setting it later
      // has no effect. The tests here call the factory directly.
      System.setProperty("java.util.prefs.PreferencesFactory", "com.melbevik.util.prefs.RegistryPreferencesFactory");
      SplkLoggerSSFJ.configureAll("SplkStd4J.properties");
   }

   /**
    * Runs after every test method.
    *
    * @throws Exception
    */
   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }

}
