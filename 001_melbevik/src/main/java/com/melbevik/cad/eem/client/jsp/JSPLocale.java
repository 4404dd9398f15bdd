/*
 * Builds a locale string such as "en" or "en_US" from the eemapp.language and eemapp.country
 * properties of a config file located relative to a base directory. All state is static.
 * getInstance records the latest base directory and returns one shared instance. getLocale rereads
 * the file whenever the cached locale is null, so once it has returned a value, later directory
 * changes no longer matter.
 */
package com.melbevik.cad.eem.client.jsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class JSPLocale {

  private static String LANGUAGE_CODE_KEY = null;
  private static String COUNTRY_CODE_KEY = null;
  private static String locale = null;
  private static String path = "";
  private static String basedir = null;
  private static JSPLocale instance = null;
  
  private static final String EEMAPP_CFG_FILE = "../../EemAppLocale.cfg";
  
  private JSPLocale() {
    
  }
  
  /**
   * If resolving the canonical path fails, the previous path is kept.
   */
  private void setFilePath() {
    File configFile = new File(basedir, EEMAPP_CFG_FILE);
    try {
      path = configFile.getCanonicalPath();
    }
    catch (IOException e) {
      // keep the previous path
    }
  }
  
  /**
   * Missing keys default to "", so a file holding only eemapp.language=en yields "en". When
   * reading fails, the keys keep their earlier values, which are null on the first read.
   */
  private void setLocale() {
    FileInputStream fin = null;
    Properties props = null;
    
    try {
      fin = new FileInputStream(path);
      props = new Properties();
      props.load(fin);
      LANGUAGE_CODE_KEY = props.getProperty("eemapp.language", "");
      COUNTRY_CODE_KEY = props.getProperty("eemapp.country", "");
    }
    catch (FileNotFoundException f) {
      locale = null;
    }
    catch (Exception f) {
      locale = null;
    }
    finally {
      try {
        if (fin != null) {
          fin.close();
        }
      }
      catch (IOException e) {
        locale = null;
      }
    }
  }
  
  
  public static JSPLocale getInstance(String basedirectory) {
    // The base directory is replaced on every call, even when the instance already exists.
    basedir = basedirectory;
    if (instance == null) {
         instance = new JSPLocale();
     }
     return instance;
  }
  
  public String getLocale() {
    //If locale is not yet set or is null, then read and set the locale.
    if (locale == null) {
      setFilePath();
      setLocale();
    }
    
    // Example: language "en" with country "US" gives "en_US", and "en" with "" gives "en". When
    // both are empty, null is returned and locale stays null, so the file is read again next time.
    if (COUNTRY_CODE_KEY == null && LANGUAGE_CODE_KEY == null)
    {
      return null;
    }
    else if (COUNTRY_CODE_KEY.equals("") && LANGUAGE_CODE_KEY.equals("")) {
      return null;
    }
    else if (COUNTRY_CODE_KEY.equals("")) {
      locale = LANGUAGE_CODE_KEY;
      return locale;
    }
    locale = LANGUAGE_CODE_KEY + "_" + COUNTRY_CODE_KEY;
    return locale;
  }
  
}
