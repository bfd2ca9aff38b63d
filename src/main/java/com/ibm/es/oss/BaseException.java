package com.ibm.es.oss;

/**
 * Checked exception of the product. It carries a Message built from the function id and the
 * message code; callers add the arguments.
 */
public class BaseException extends Exception
{
  public BaseException(int functionID, int messageCode)
  {
    super();
    // Always error level. Arguments added later through getErrorMessage show in getMessage, which
    // formats on each call.
    m_message = new Message(Message.LevelError, functionID, messageCode);
  }

  public BaseException(int functionID, int messageCode, Throwable cause)
  {
    super(cause);
    m_message = new Message(Message.LevelError, functionID, messageCode);
  }

  public BaseException(int functionID, int messageCode, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace)
  {
    // No message text is passed, so getMessage supplies it from the Message.
    super(null, cause, enableSuppression, writableStackTrace);
    m_message = new Message(Message.LevelError, functionID, messageCode);
  }

  public Message getErrorMessage()
  {
    return m_message;
  }

  public String getMessage()
  {
    return m_message.getFormattedMessage();
  }

  private final Message m_message;

  private static final long serialVersionUID = 1L;
}
