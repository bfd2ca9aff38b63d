package com.ibm.es.oss;

import java.util.ArrayList;
import java.util.List;

/**
 * A product message: a severity level, the function that raised it, a message code and its
 * arguments. No text is kept here; the text is formatted from the code and the arguments.
 */
public class Message implements java.io.Serializable
{
  /**
   * Message severity.
   */
  public static final class Level implements java.io.Serializable
  {
    private Level(String name, int severity)
    {
      m_name = name;
      m_severity = severity;
    }

    public int getSeverity()
    {
      return m_severity;
    }

    public String toString()
    {
      return m_name;
    }

    private final String m_name;
    private final int m_severity;
    private static final long serialVersionUID = 1L;
  }

  /**
   * Severities 0 to 2 order the levels for Logger.wouldLog. The names are the letters printed
   * after the code.
   */
  public static final Level LevelInformational = new Level("I", 0);
  public static final Level LevelWarning = new Level("W", 1);
  public static final Level LevelError = new Level("E", 2);

  public Message()
  {
    this(LevelInformational, 0, 0);
  }

  public Message(Level level, int functionID, int messageCode)
  {
    this(level, functionID, messageCode, null, 0);
  }

  public Message(Level level, int functionID, int messageCode, String fileName, int line)
  {
    setMessage(level, functionID, messageCode);
    m_fileName = fileName;
  }

  /**
   * Sets level, function id and code; the arguments collected so far are dropped.
   */
  public void setMessage(Level level, int functionID, int messageCode)
  {
    // A null level becomes informational, so getMessageLevel never returns null.
    m_level = (level == null) ? LevelInformational : level;
    m_functionID = functionID;
    m_messageCode = messageCode;
    // Reusing a message for a new code starts its argument list empty.
    m_arguments.clear();
  }

  public void addArgument(Object argument)
  {
    // Arguments are stored as text at the moment they are added. null stays null and prints as
    // "null".
    m_arguments.add(argument == null ? null : String.valueOf(argument));
  }

  public void addArguments(Object[] arguments)
  {
    if (arguments == null) {
      return;
    }
    for (int i = 0; i < arguments.length; i++) {
      addArgument(arguments[i]);
    }
  }

  public Level getMessageLevel()
  {
    return m_level;
  }

  public int getFunctionID()
  {
    return m_functionID;
  }

  public int getMessageCode()
  {
    return m_messageCode;
  }

  public String getFileName()
  {
    return m_fileName;
  }

  public String[] getArguments()
  {
    // A copy, so changing the returned array does not change the message.
    return m_arguments.toArray(new String[m_arguments.size()]);
  }

  /**
   * The message as its level, code and arguments.
   */
  public String getFormattedMessage()
  {
    return MessageFormatter.formatCode(this);
  }

  public String toString()
  {
    // Example: code 0x18000202 at error level with argument "x" and no file name gives "18000202E:
    // x (function 0x18000002)".
    StringBuilder sb = new StringBuilder(getFormattedMessage());
    sb.append(" (function 0x").append(Integer.toHexString(m_functionID));
    if (m_fileName != null) {
      sb.append(", ").append(m_fileName);
    }
    sb.append(')');
    return sb.toString();
  }

  private Level m_level;
  private int m_functionID;
  private int m_messageCode;
  private String m_fileName;
  private final List<String> m_arguments = new ArrayList<String>();

  private static final long serialVersionUID = 1L;
}
