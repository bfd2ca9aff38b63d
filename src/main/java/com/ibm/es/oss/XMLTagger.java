/*
 * Escapes text for use in XML element content or attribute values.
 */
package com.ibm.es.oss;

/**
 * XML helpers.
 */
public class XMLTagger
{
  /**
   * Escapes the five XML special characters; null gives "".
   */
  public static String escapeXMLValue(String value)
  {
    if (value == null) {
      return "";
    }
    // Sized to the input; each escaped character adds three to five characters, so a&b becomes
    // a&amp;b.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        // All other characters, control characters included, are copied unchanged.
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
