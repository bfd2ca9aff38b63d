package com.ibm.es.oss;

/**
 * Raised when a message cannot be formatted or serialized.
 */
public class NLSException extends Exception
{
  /**
   * MessageFormatter.format throws this when given a null message.
   */
  public NLSException(String reason)
  {
    super(reason);
  }

  private static final long serialVersionUID = 1L;
}
