/*
 * Answers product setting lookups. Each getter goes through get, which checks a system property of
 * the key's name first and then the settings file. The file is loaded by init, or lazily on the
 * first lookup from the path in the es.cfg system property; without either, file settings read as
 * absent. Required settings throw a BaseException naming the key, and optional ones return null or
 * a default.
 */
package com.ibm.es.oss;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product settings: a properties file named by init(path) or by the system property es.cfg.
 * A system property of the same name overrides each key of the file.
 */
public class ProductInfo
{
  private static final String S_SETTINGS_PROPERTY = "es.cfg";

  /**
   * Loads the settings file.
   */
  public static synchronized void init(String cfgPath) throws BaseException
  {
    // Loading into a fresh Properties and assigning only at the end keeps the previous settings
    // when the file cannot be read.
    Properties p = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(cfgPath);
      p.load(in);
    } catch (IOException e) {
      // The failure carries the path as its argument.
      BaseException be = new BaseException(S_FUNCTION_ID, S_MSG_SETTINGS_UNREADABLE, e);
      be.getErrorMessage().addArgument(cfgPath);
      throw be;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    // A later init replaces all earlier settings.
    s_settings = p;
  }

  public static String getLogDirectory() throws BaseException
  {
    return required("logDirectory");
  }

  public static String getJREDirectory() throws BaseException
  {
    // Without a configured JRE folder, the running JVM's home is used.
    String s = get("jreDirectory");
    return (s == null) ? System.getProperty("java.home") : s;
  }

  public static String getDBName() throws BaseException
  {
    return required("dbName");
  }

  public static String getUserName() throws BaseException
  {
    return required("userName");
  }

  public static String getUserPassword() throws BaseException
  {
    return required("userPassword");
  }

  public static String getDataDirectory()
  {
    return get("dataDirectory");
  }

  public static String getConfigDirectory()
  {
    return get("configDirectory");
  }

  public static String getInstallDirectory()
  {
    return get("installDirectory");
  }

  public static String getDerbyDataDirectory()
  {
    return get("derbyDataDirectory");
  }

  public static String getDerbyServerHostName()
  {
    String s = get("derbyServerHostName");
    return (s == null) ? "localhost" : s;
  }

  public static int getDerbyServerPort()
  {
    String s = get("derbyServerPort");
    // The port must be a decimal number; any other value throws NumberFormatException to the
    // caller.
    return (s == null) ? 1527 : Integer.parseInt(s.trim());
  }

  private static String required(String key) throws BaseException
  {
    // An empty value counts as set; only an absent key fails.
    String s = get(key);
    if (s == null) {
      BaseException be = new BaseException(S_FUNCTION_ID, S_MSG_SETTING_MISSING);
      be.getErrorMessage().addArgument(key);
      throw be;
    }
    return s;
  }

  private static synchronized String get(String key)
  {
    // A system property such as -DdbName=x overrides the file for that key, even before any file
    // is loaded.
    String s = System.getProperty(key);
    if (s != null) {
      return s;
    }
    // With no es.cfg property nothing is stored, so later lookups check again. With a path set,
    // the load is attempted only once.
    if (s_settings == null) {
      String path = System.getProperty(S_SETTINGS_PROPERTY);
      if (path != null) {
        try {
          // init is synchronized on the class like get, so this nested call re-enters the same
          // lock.
          init(path);
        } catch (BaseException e) {
          // the product log's folder is itself a setting, so this goes to standard error
          System.err.println(e.getErrorMessage());
          // An empty set is stored so later lookups neither retry nor report the failure again.
          s_settings = new Properties();
        }
      }
    }
    // With no settings file known, every file-based key is absent.
    return (s_settings == null) ? null : s_settings.getProperty(key);
  }

  private static Properties s_settings;

  private static final int S_FUNCTION_ID = 0x18000001;
  private static final int S_MSG_SETTINGS_UNREADABLE = 0x18000101;
  private static final int S_MSG_SETTING_MISSING = 0x18000102;
}
