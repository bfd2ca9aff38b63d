package com.ibm.es.crawler.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads the dates of the configuration files, local time: "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
 */
public class TimeFormatter
{
  public static long getMilliSeconds(String date) throws ParseException
  {
    ParseException last = null;
    for (int i = 0; i < S_PATTERNS.length; i++) {
      try {
        SimpleDateFormat f = new SimpleDateFormat(S_PATTERNS[i]);
        f.setLenient(false);
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        String s = (date == null) ? "" : date.trim();
        java.util.Date d = f.parse(s, pos);
        if (d != null && pos.getIndex() == s.length()) {
          return d.getTime();
        }
        last = new ParseException(date, pos.getErrorIndex());
      } catch (IllegalArgumentException e) {
        last = new ParseException(date, 0);
      }
    }
    throw last;
  }

  private static final String[] S_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
}
