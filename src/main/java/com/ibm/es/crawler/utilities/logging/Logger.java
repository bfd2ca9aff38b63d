/*
 * Writes crawler log entries either through the product log or as timestamped text lines to a file
 * or the console. The error, warn and info methods go through log, which drops null messages and
 * those above the logger's level. Debug and trace check the level themselves, and the audit
 * methods skip the check and pass level 0. Every path meets in the synchronized write, so one
 * logger's entries are written one at a time.
 */
package com.ibm.es.crawler.utilities.logging;

import com.ibm.es.oss.AuditLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A crawler logger. Levels: 1 ERROR, 2 WARN, 4 INFO, 8 DEBUG, 16 TRACE, 32 DETAIL; a message
 * reaches the log when its level is at most the logger's level. Audit entries are always written.
 */
public class Logger
{
  private static final int ERROR = 1;
  private static final int WARN = 2;
  static final int INFO = 4;
  private static final int DEBUG = 8;
  private static final int TRACE = 16;
  private static final int DETAIL = 32;

  /**
   * oss selects the product log; a null fileName sends plain entries to the console.
   */
  Logger(String name, boolean oss, String fileName, int level)
  {
    m_name = name;
    m_oss = oss;
    m_fileName = fileName;
    m_level = level;
  }

  /**
   * Smaller numbers are more severe: at logger level INFO (4), a WARN (2) passes and a DEBUG (8)
   * does not.
   */
  public boolean wouldLog(int level)
  {
    return level <= m_level;
  }

  public void error(Message message)
  {
    log(ERROR, message);
  }

  public void warn(Message message)
  {
    log(WARN, message);
  }

  public void info(Message message)
  {
    log(INFO, message);
  }

  /**
   * Debug and trace entries carry plain text and message code 0 instead of a Message.
   */
  public void debug(int functionId, String text)
  {
    if (wouldLog(DEBUG)) {
      write(DEBUG, functionId, 0, text, null);
    }
  }

  public void trace(int functionId, String text)
  {
    if (wouldLog(TRACE)) {
      write(TRACE, functionId, 0, text, null);
    }
  }

  /**
   * Level 0 marks an audit entry: write sends it to the audit log in product mode and labels it
   * AUDIT otherwise.
   */
  public void audit(Message message)
  {
    write(0, message.getFunctionId(), message.getMessageCode(), message.toString(), message.getException());
  }

  public void audit(String text)
  {
    write(0, 0, 0, text, null);
  }

  public void auditStackTrace(Throwable t)
  {
    write(0, 0, 0, "", t);
  }

  /**
   * Entry and exit traces appear only when the logger's level is TRACE (16) or higher.
   */
  public void entry2(int functionId)
  {
    trace(functionId, "entry");
  }

  public void exit2(int functionId, int rc)
  {
    trace(functionId, "exit " + rc);
  }

  private void log(int level, Message message)
  {
    if (message != null && wouldLog(level)) {
      write(level, message.getFunctionId(), message.getMessageCode(), message.toString(), message.getException());
    }
  }

  private synchronized void write(int level, int functionId, int code, String text, Throwable t)
  {
    // In product mode the text becomes the single argument of a product Message whose file name is
    // this logger's name.
    if (m_oss) {
      com.ibm.es.oss.Message m = new com.ibm.es.oss.Message(ossLevel(level), functionId, code, m_name, 0);
      m.addArgument(text);
      // Audit entries go to the audit log; all others go to the shared product log instance.
      if (level == 0) {
        AuditLogger.log(m);
      } else {
        com.ibm.es.oss.Logger.getLogger().write(m);
      }
      // A stack trace always goes to the audit log, even for non-audit entries.
      if (t != null) {
        AuditLogger.logStackTrace(t);
      }
      return;
    }
    StringBuilder sb = new StringBuilder();
    // Line form: timestamp, level name, bracketed logger name, then text, with any stack trace on
    // the following lines.
    sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    sb.append(' ').append(levelName(level)).append(" [").append(m_name).append("] ").append(text);
    if (t != null) {
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      sb.append(System.lineSeparator()).append(sw);
    }
    if (m_fileName == null) {
      // On the console, errors and warnings go to standard error; everything else, audit included,
      // goes to standard output.
      PrintStream out = (level == ERROR || level == WARN) ? System.err : System.out;
      out.println(sb);
      return;
    }
    PrintWriter out = null;
    try {
      // The file is opened in append mode for each entry and closed right after, so nothing stays
      // open between entries.
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(m_fileName, true), "UTF-8"));
      out.println(sb);
    } catch (IOException e) {
      System.err.println(sb);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * The product log has only three levels: INFO, DEBUG, TRACE, DETAIL and audit (0) all map to
   * informational.
   */
  private static com.ibm.es.oss.Message.Level ossLevel(int level)
  {
    if (level == ERROR) {
      return com.ibm.es.oss.Message.LevelError;
    }
    if (level == WARN) {
      return com.ibm.es.oss.Message.LevelWarning;
    }
    return com.ibm.es.oss.Message.LevelInformational;
  }

  /**
   * Any level without a name, including audit level 0, prints as AUDIT.
   */
  private static String levelName(int level)
  {
    switch (level) {
      case ERROR: return "ERROR";
      case WARN: return "WARN";
      case INFO: return "INFO";
      case DEBUG: return "DEBUG";
      case TRACE: return "TRACE";
      case DETAIL: return "DETAIL";
      default: return "AUDIT";
    }
  }

  private final String m_name;
  private final boolean m_oss;
  private final String m_fileName;
  private final int m_level;
}
