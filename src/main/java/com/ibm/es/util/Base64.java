package com.ibm.es.util;

/**
 * Base64 encoding (RFC 2045 alphabet, no line breaks).
 */
public class Base64
{
  public static String encode(byte[] data)
  {
    // The output is padded with "=" and has no line breaks.
    return java.util.Base64.getEncoder().encodeToString(data);
  }
}
