package com.ibm.es.oss;

import java.util.Locale;

/**
 * Formats a message from its code and arguments. The product's message catalog is not part of
 * this tree, so the formatted form is the code followed by the arguments.
 */
public class MessageFormatter
{
  public static String format(Message message, Locale locale) throws NLSException
  {
    // The locale is not used. Only a null message fails.
    if (message == null) {
      throw new NLSException("no message");
    }
    return formatCode(message);
  }

  static String formatCode(Message message)
  {
    StringBuilder sb = new StringBuilder();
    // Example: code 0x101 at warning level gives "00000101W". Arguments follow after ": ",
    // separated by ", ".
    sb.append(String.format("%08X%s", message.getMessageCode(), message.getMessageLevel()));
    String[] args = message.getArguments();
    for (int i = 0; i < args.length; i++) {
      sb.append(i == 0 ? ": " : ", ").append(args[i]);
    }
    return sb.toString();
  }
}
