package com.ibm.es.util;

import com.ibm.es.oss.BaseException;

/**
 * A property value that does not have the type asked for.
 */
public class PropertiesException extends BaseException
{
  public PropertiesException(String key, String value)
  {
    super(S_FUNCTION_ID, S_MSG_BAD_VALUE);
    // The key comes first, then the value, as the message's two arguments.
    getErrorMessage().addArgument(key);
    getErrorMessage().addArgument(value);
  }

  private static final int S_FUNCTION_ID = 0x18000003;
  private static final int S_MSG_BAD_VALUE = 0x18000301;
  private static final long serialVersionUID = 1L;
}
