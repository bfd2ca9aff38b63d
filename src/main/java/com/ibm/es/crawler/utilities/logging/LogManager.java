package com.ibm.es.crawler.utilities.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the crawler's loggers. instance(type, params) sets up the current manager:
 * "Simple" takes { log file name or null for the console, Integer level } and "OSS" takes
 * { Integer level } and writes through the product log. instance() gives the current manager;
 * before one was set up, a "Simple" one on the console at level INFO.
 */
public class LogManager
{
  private static final String TYPE_SIMPLE = "Simple";
  private static final String TYPE_OSS = "OSS";

  private LogManager(String type, String fileName, int level)
  {
    m_type = type;
    m_fileName = fileName;
    m_level = level;
  }

  public static synchronized LogManager instance()
  {
    // This lazily made default stays until instance(type, params) replaces it.
    if (s_instance == null) {
      s_instance = new LogManager(TYPE_SIMPLE, null, S_DEFAULT_LEVEL);
    }
    return s_instance;
  }

  public static synchronized LogManager instance(String type)
  {
    return instance(type, null);
  }

  /**
   * Any type other than "OSS" (case ignored) gives a Simple manager. A level that is not an
   * Integer, or a file name that is not a String, throws ClassCastException.
   */
  public static synchronized LogManager instance(String type, Object[] params)
  {
    String fileName = null;
    int level = S_DEFAULT_LEVEL;
    if (TYPE_OSS.equalsIgnoreCase(type)) {
      if (params != null && params.length > 0 && params[0] != null) {
        level = ((Integer) params[0]).intValue();
      }
    } else {
      if (params != null && params.length > 0) {
        fileName = (String) params[0];
      }
      if (params != null && params.length > 1 && params[1] != null) {
        level = ((Integer) params[1]).intValue();
      }
    }
    // Loggers handed out by the previous manager keep their old settings.
    s_instance = new LogManager(TYPE_OSS.equalsIgnoreCase(type) ? TYPE_OSS : TYPE_SIMPLE, fileName, level);
    return s_instance;
  }

  public synchronized Logger getLogger(Class<?> clazz)
  {
    // Cached by full class name, but the logger is named by the simple name.
    Logger logger = m_loggers.get(clazz.getName());
    if (logger == null) {
      // The == test holds because the constructor is only given TYPE_OSS or TYPE_SIMPLE.
      logger = new Logger(clazz.getSimpleName(), m_type == TYPE_OSS, m_fileName, m_level);
      m_loggers.put(clazz.getName(), logger);
    }
    return logger;
  }

  private final String m_type;
  private final String m_fileName;
  private final int m_level;
  private final Map<String, Logger> m_loggers = new HashMap<String, Logger>();

  private static LogManager s_instance;
  private static final int S_DEFAULT_LEVEL = Logger.INFO;
}
