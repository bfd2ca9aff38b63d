package com.ibm.es.crawler.utilities.logging;

import java.util.Arrays;

/**
 * A crawler log message: the function that raised it, the message code, its arguments and an
 * optional exception. No text is kept here; the log shows the code and the arguments.
 */
public class Message
{
  public Message(int functionId, int messageCode)
  {
    this(functionId, messageCode, (Object[]) null, null);
  }

  public Message(int functionId, int messageCode, Object argument)
  {
    // A null argument still gives a one-element array, so toString shows "[null]".
    this(functionId, messageCode, new Object[] { argument }, null);
  }

  public Message(int functionId, int messageCode, Object[] arguments)
  {
    this(functionId, messageCode, arguments, null);
  }

  public Message(int functionId, int messageCode, Throwable exception)
  {
    this(functionId, messageCode, (Object[]) null, exception);
  }

  public Message(int functionId, int messageCode, Object argument, Throwable exception)
  {
    this(functionId, messageCode, new Object[] { argument }, exception);
  }

  public Message(int functionId, int messageCode, Object[] arguments, Throwable exception)
  {
    m_functionId = functionId;
    m_messageCode = messageCode;
    // The array is stored as given, not copied. getArguments returns that same array.
    m_arguments = (arguments == null) ? new Object[0] : arguments;
    m_exception = exception;
  }

  public int getFunctionId()
  {
    return m_functionId;
  }

  public int getMessageCode()
  {
    return m_messageCode;
  }

  public Object[] getArguments()
  {
    return m_arguments;
  }

  public Throwable getException()
  {
    return m_exception;
  }

  /**
   * The code in hex, then the arguments, then the exception if there is one.
   */
  public String toString()
  {
    // Example: code 0x18000201 gives "18000201". The function id is not part of the text.
    StringBuilder sb = new StringBuilder(String.format("%08X", m_messageCode));
    if (m_arguments.length > 0) {
      sb.append(' ').append(Arrays.toString(m_arguments));
    }
    if (m_exception != null) {
      sb.append(' ').append(m_exception);
    }
    return sb.toString();
  }

  private final int m_functionId;
  private final int m_messageCode;
  private final Object[] m_arguments;
  private final Throwable m_exception;
}
