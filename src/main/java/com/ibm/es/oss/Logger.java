/*
 * Appends timestamped lines to a named file in the log folder, reopening the file for each line.
 * When no folder is found or the file cannot be opened, the line goes to standard error. getLogger
 * gives one shared instance writing system.log, and AuditLogger reuses writeLine for its own file.
 */
package com.ibm.es.oss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The product log. Entries go to a file in the folder named by the system property
 * es.crw.logger.dir (or the product log directory), else to standard error.
 */
public class Logger
{
  protected Logger(String fileName)
  {
    m_fileName = fileName;
  }

  public static synchronized Logger getLogger()
  {
    if (s_logger == null) {
      s_logger = new Logger("system.log");
    }
    return s_logger;
  }

  /**
   * True when messages of this level reach the log.
   */
  public static boolean wouldLog(Message.Level level)
  {
    // Severities are 0, 1 and 2 for I, W and E; with the threshold at informational, every
    // non-null level passes.
    return level != null && level.getSeverity() >= s_threshold.getSeverity();
  }

  public static void log(Message message)
  {
    getLogger().write(message);
  }

  public void write(Message message)
  {
    if (message != null && wouldLog(message.getMessageLevel())) {
      writeLine(message.toString());
    }
  }

  public void write(BaseException ex)
  {
    write(ex.getErrorMessage());
  }

  public synchronized void writeLine(String text)
  {
    // Synchronized per instance, so the system log and the audit log each write one line at a
    // time.
    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + text;
    PrintWriter out = open();
    if (out == null) {
      System.err.println(line);
      return;
    }
    out.println(line);
    out.close();
  }

  private PrintWriter open()
  {
    // The system property wins; otherwise the settings are asked, which fails when no log
    // directory is configured.
    String dir = System.getProperty("es.crw.logger.dir");
    if (dir == null) {
      try {
        dir = ProductInfo.getLogDirectory();
      } catch (BaseException e) {
        // With no log directory, writeLine falls back to standard error.
        return null;
      }
    }
    try {
      // The result of mkdirs is not checked; a failure shows up as the open failing.
      new File(dir).mkdirs();
      return new PrintWriter(new OutputStreamWriter(
          new FileOutputStream(new File(dir, m_fileName), true), "UTF-8"));
    } catch (IOException e) {
      return null;
    }
  }

  private final String m_fileName;
  private static Logger s_logger;
  private static final Message.Level s_threshold = Message.LevelInformational;
}
