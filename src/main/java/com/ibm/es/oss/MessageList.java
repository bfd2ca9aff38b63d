/*
 * Collects messages in insertion order and writes them as a run of Message elements, each with its
 * escaped arguments and formatted text. The result has no enclosing root element.
 */
package com.ibm.es.oss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of messages that can be serialized as XML.
 */
public class MessageList implements java.io.Serializable
{
  public int count()
  {
    return m_messages.size();
  }

  public void clear()
  {
    m_messages.clear();
  }

  public void addMessage(Message message)
  {
    m_messages.add(message);
  }

  public Iterator<Message> getMessages()
  {
    return m_messages.iterator();
  }

  /**
   * Each message as a Message element with its level, function, code and arguments.
   */
  public String serializeAsString() throws NLSException
  {
    StringBuilder sb = new StringBuilder();
    for (Message m : m_messages) {
      // The level prints as its letter I, W or E, and the function id and code appear in decimal,
      // unlike the hex code in the formatted text.
      sb.append("<Message Level=\"").append(m.getMessageLevel())
        .append("\" FunctionID=\"").append(m.getFunctionID())
        .append("\" Code=\"").append(m.getMessageCode()).append("\">");
      String[] args = m.getArguments();
      for (int i = 0; i < args.length; i++) {
        // Arguments are escaped because they may hold markup characters; a null argument gives an
        // empty element.
        sb.append("<Argument>").append(XMLTagger.escapeXMLValue(args[i])).append("</Argument>");
      }
      // The null locale is harmless because the formatter ignores the locale.
      sb.append("<Text>").append(XMLTagger.escapeXMLValue(MessageFormatter.format(m, null))).append("</Text>");
      sb.append("</Message>");
    }
    return sb.toString();
  }

  private final List<Message> m_messages = new ArrayList<Message>();

  private static final long serialVersionUID = 1L;
}
