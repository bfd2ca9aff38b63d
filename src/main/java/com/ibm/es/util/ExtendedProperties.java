/*
 * Loads a properties file at construction and reads typed values from it. Every value comes back
 * trimmed through getProperty, which the typed getters build on. For booleans and ints, an absent
 * or empty value gives the caller's default, and a value of the wrong form throws
 * PropertiesException naming the key and the value.
 */
package com.ibm.es.util;

import com.ibm.es.oss.BaseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A properties file with typed getters. A value that does not parse as the type asked for
 * throws PropertiesException; a missing key gives the default.
 */
public class ExtendedProperties extends Properties
{
  public ExtendedProperties(String path) throws BaseException
  {
    InputStream in = null;
    try {
      in = new FileInputStream(path);
      // Properties.load reads the stream as ISO-8859-1, with backslash escapes for other
      // characters.
      load(in);
    } catch (IOException e) {
      BaseException be = new BaseException(S_FUNCTION_ID, S_MSG_UNREADABLE, e);
      be.getErrorMessage().addArgument(path);
      // For an unreadable file, the exception names the path and no object is made.
      throw be;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public String getProperty(String key)
  {
    // Trimming here covers every typed getter, so trailing spaces in the file do not break
    // parsing.
    String s = super.getProperty(key);
    return (s == null) ? null : s.trim();
  }

  public boolean getPropertyAsBoolean(String key, boolean defaultValue) throws PropertiesException
  {
    String s = getProperty(key);
    // A key written with no value is treated like a missing one.
    if (s == null || s.length() == 0) {
      return defaultValue;
    }
    // Only true or false, in any case, are accepted; yes, 1 or on throw.
    if (s.equalsIgnoreCase("true")) {
      return true;
    }
    if (s.equalsIgnoreCase("false")) {
      return false;
    }
    throw new PropertiesException(key, s);
  }

  public int getPropertyAsInt(String key, int defaultValue) throws PropertiesException
  {
    String s = getProperty(key);
    if (s == null || s.length() == 0) {
      return defaultValue;
    }
    try {
      // A leading sign is accepted; values outside the int range, such as 3000000000, throw like
      // non-numbers.
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      throw new PropertiesException(key, s);
    }
  }

  /**
   * The value split at commas, each part trimmed.
   */
  public String[] getPropertyAsStringArray(String key, String[] defaultValue)
  {
    String s = getProperty(key);
    // Unlike the other getters, an empty value does not give the default: it yields an empty
    // array.
    if (s == null) {
      return defaultValue;
    }
    List<String> parts = new ArrayList<String>();
    // StringTokenizer skips empty parts, so a,,b gives two items, while a part of only spaces
    // becomes an empty string after trimming.
    StringTokenizer st = new StringTokenizer(s, ",");
    while (st.hasMoreTokens()) {
      parts.add(st.nextToken().trim());
    }
    return parts.toArray(new String[parts.size()]);
  }

  private static final int S_FUNCTION_ID = 0x18000004;
  private static final int S_MSG_UNREADABLE = 0x18000401;
  private static final long serialVersionUID = 1L;
}
