/*
 * Turns a configuration date into epoch milliseconds in the default time zone by trying the
 * accepted patterns in turn, longest first.
 */
package com.ibm.es.crawler.utilities;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the dates of the configuration files, local time: "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
 */
public class TimeFormatter
{
  public static long getMilliSeconds(String date) throws ParseException
  {
    String s = (date == null) ? "" : date.trim();
    for (int i = 0; i < S_PATTERNS.length; i++) {
      SimpleDateFormat f = new SimpleDateFormat(S_PATTERNS[i]);
      // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over.
      f.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = f.parse(s, pos);
      // The whole text must be consumed, so a value with hours and minutes but no seconds fails
      // the first pattern and matches the second.
      if (d != null && pos.getIndex() == s.length()) {
        return d.getTime();
      }
    }
    // Null, blank or unmatched text ends here, always with error offset 0.
    throw new ParseException(date, 0);
  }

  private static final String[] S_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
}
