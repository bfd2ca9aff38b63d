/*
 * Writes audit entries and stack traces to audit.log through the product log's line writer, with
 * no level check.
 */
package com.ibm.es.oss;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The product audit log: every entry is written, whatever its level.
 */
public class AuditLogger extends Logger
{
  private AuditLogger()
  {
    // Same folder lookup as the product log, but a separate file.
    super("audit.log");
  }

  public static void log(Message message)
  {
    if (message != null) {
      s_audit.writeLine(message.toString());
    }
  }

  /**
   * The whole trace is one entry with a single timestamp on its first line.
   */
  public static void logStackTrace(Throwable t)
  {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    s_audit.writeLine(sw.toString());
  }

  private static final AuditLogger s_audit = new AuditLogger();
}
