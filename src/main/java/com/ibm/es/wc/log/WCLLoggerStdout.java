package com.ibm.es.wc.log;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Message;
import com.ibm.es.oss.MessageFormatter;
import com.ibm.es.oss.NLSException;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.WCException;
import com.ibm.es.wc.th.WCRunnableImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

/**
 * Logger class for the WC runtime.  
 */
public class WCLLoggerStdout extends WCRunnableImpl implements WCLLogger {

    private static WCLLogger s_instance = null;
    private static Object s_instanceLock = new Object();
    private static String s_nl = "\n";

    static {
        // Change the default in the case the line separator is retrievable from the environment
        try {
            String sep = System.getProperty("line.separator");
            if (sep != null && sep.trim().length() > 0) {
                s_nl = sep; 
            }
        } catch (Exception e) {
            // Ignore. Keep the default line separator
        }
    }

    /** Singleton retrieval method.
     * @return the single Logger instance.
     */
    public static WCLLogger instance() {
        synchronized (s_instanceLock) {
            try {
                // A failed construction is printed and null is returned. The next call retries.
                if (s_instance == null) {
                    s_instance = new WCLLoggerStdout();
                }
            } catch (WebCrawlerException e) {
                e.printStackTrace();
            }
        }
        return s_instance;
    }

    // Constructor.
    private WCLLoggerStdout() throws WebCrawlerException {
        super("WCL");
    }

    /**
     * @param be a base exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#log(com.ibm.es.oss.BaseException, int, com.ibm.es.wc.log.WCLIdent)
     */
    public int log(BaseException be, int level, WCLIdent ident) {
        return _log(be.getErrorMessage().getFormattedMessage(), level, ident);
    }

    /**
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#log(com.ibm.es.wc.err.WCException, int, com.ibm.es.wc.log.WCLIdent)
     */
    public int log(WCException wce, int level, WCLIdent ident) {
        return _log(wce.getAllMessages(), level, ident);
    }

    /**
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type entry
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#log(com.ibm.es.wc.err.WCException, int, com.ibm.es.wc.log.WCLIdent, int)
     */
    public int log(WCException wce, int level, WCLIdent ident, int auditcode) {
        // auditcode is ignored in this logger.
        return _log(wce.getAllMessages(), level, ident);
    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#log(java.lang.String, int, com.ibm.es.wc.log.WCLIdent)
     */
    public int log(String msg, int level, WCLIdent ident) {
        if (isTraced) {
            return (_log(msg, level, ident));
        }
        // Untraced string messages return 1 here, where WCLLoggerImpl returns 0.
        return 1;
    }

    /**
     * @param msg a message to log
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#auditlog(java.lang.String, com.ibm.es.wc.log.WCLIdent)
     */
    public int auditlog(String msg, WCLIdent ident) {
        return _log(msg, 1, ident);
    }

    /**
     * @param msg a message to log
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type entry
     * @return 1 if successful, -1 otherwise
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#auditlog(java.lang.String, com.ibm.es.wc.log.WCLIdent, int)
     */
    public int auditlog(String msg, WCLIdent ident, int auditcode) {
        // Audit messages use fixed level 1, and auditcode is ignored.
        return _log(msg, 1, ident);
    }

    /**
     * Provides caller with the default ident of the logger.
     * This default ident has the default threshold as defined by the
     * registry, and the same registry as the logger itself.
     * It should be used only in the rare cases where the caller does
     * not have a registered client class.
     * @return the default ident
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#getDefaultIdent()
     */
    public WCLIdent getDefaultIdent() {
        return m_defaultIdent;
    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param lineColor the color of the logging
     * @return 1 if successful, -1 otherwise
     */
    private int _log(String msg, int level, String lineColor) throws Exception {
        StringBuffer buf = new StringBuffer();
        long m = System.currentTimeMillis();
        Date d = new Date(m);
        // Line format is date,millis,color,level,thread,message, printed to standard output.
        buf.append(d.toString()).append(",");
        buf.append(m).append(",");
        buf.append(lineColor).append(",");
        buf.append(LVL_SHORT_STRINGS[level]).append(",");
        buf.append(Thread.currentThread().getName()).append(",");
        buf.append(msg);
        buf.append(s_nl);
        System.out.print(buf.toString());
        return (1);
    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    private int _log(String msg, int level, WCLIdent ident) {

        if (msg == null) {
            return 0;
        }

        // Messages with this prefix are always dropped, whatever their level.
        if (msg.startsWith("ANT inf: Thread Status:")) {
            return 0;
        }
        // Clamped to 0..7 for the LVL_SHORT_STRINGS index. There is no configured check, so
        // logging works right after construction.
        if (level < LVL_BOT) {
            level = LVL_BOT;
        } 
        else if (level > LVL_TOP) {
            level = LVL_TOP;
        }

        /*
         * Check:
         * 1. if client class threshold is higher than the log message level - LOG
         * 2. if pthread threshold is higher than the log message level - LOG
         * 3. if both thresholds are 7 and the log message level is higher 
         *      than the default threshold - LOG
         * Otherwise, don't LOG.
         */
        try {
            /*
             * If the caller does not have a registered client class,
             * and has not defined any new ident, use the default ident.
             */
            if (ident == null) {
                ident = m_defaultIdent;
            }

            /*
             * ... and a more or less ad-hoc rule for the line color.
             */
            int clientThresh = ident.getThreshold();
            if (level >= clientThresh) {
                return _log(msg, level, "C");
            }

            WCLRegistry registry = ident.getRegistry();
            int pthreadThresh = registry.getThreshold(Thread.currentThread());
            if (level >= pthreadThresh) {
                return _log(msg, level, "T");
            }

            /*
             * Check if log level is within a default threshold,
             */
            if (clientThresh == LVL_OFF && 
                pthreadThresh == LVL_OFF && 
                level >= registry.getDefaultThreshold()) {
                return _log(msg, level, "R");
            }
            else {
                return 0;
            }
        } catch (WCException wce) {
            System.err.println("WCException in logger: " + wce.getAllMessages());
            return -1;
        } catch (BaseException be) {
            System.err.println("Error in logger: " + be.toString());
            return -1;
        } catch (Exception jex) {
            System.err.println("Java exception in logger: " + jex);
            jex.printStackTrace();
            return -1;
        }
    }

    private boolean isTraced = false;
    /**
     * Same default registry threshold (3) as WCLLoggerImpl.
     */
    private WCLIdent m_defaultIdent = new WCLIdent(null, new WCLRegistry(3));

    /**
     * Sets the trace level of the wc error logging.
     * @param traceLevel The value of the trace level. If greater than zero
     * the error messages are logged, otherwise not.
     */
    /* 
     * @see com.ibm.es.wc.log.WCLLogger#setTraceLevel(int)
     */
    public void setTraceLevel(int traceLevel) {
        if (traceLevel > 0) {
            isTraced = true;
        }
    }

    /**
     * @param msg a WCMessage object
     * @return 1 if successful, -1 otherwise
     */
    public int log(WCMessage msg) {
        Message m = msg.getOSSMessage();
        String logMsg;
        try {
            // If formatting fails, the message's own toString is used so the entry is not lost.
            logMsg = MessageFormatter.format(m, Locale.getDefault());
        } catch (NLSException e) {
            logMsg = m.toString();
        }
        int retCode = _log(logMsg, msg.getLogLevel(), msg.getIdent());
        Throwable stackTrace = msg.getException();
        // The exception's trace goes to System.err via printStackTrace, even when the message
        // itself was filtered out.
        if (stackTrace != null) {
            stackTrace.printStackTrace();
        }
        return retCode;
    }

    /**
     * Logs a throwable, including stack trace information.
     * @param th The throwable to log
     */
    public void auditlog(Throwable th) {
        StringWriter w = new StringWriter();
        // The full stack trace text becomes the message body of one audit line.
        th.printStackTrace(new PrintWriter(w));
        StringBuffer origMsg = w.getBuffer();
        StringBuffer buf = new StringBuffer();
        long l = System.currentTimeMillis();
        Date d = new Date(l);

        buf.append("[AuditLog:").append(d.toString()).append(":")
           .append(Thread.currentThread().getName()).append("] ")
           .append(origMsg)
           .append(s_nl);
        System.out.print(buf.toString());
    }

    /**
     * Logs a first failure data capture message
     * @param msg the message to be logged
     * @param m_clientClass the class in which the FFDC message originated
     * @param auditCode the audit code to use for the FFDC message
     */
    public void auditlog(String msg, Class m_clientClass, int auditCode) {
        StringBuffer buf = new StringBuffer();
        long l = System.currentTimeMillis();
        Date d = new Date(l);

        buf.append("[AuditLog:").append(d.toString()).append(":")
           .append(m_clientClass.getName()).append(":")
           .append(Thread.currentThread().getName()).append("] ")
           .append(msg)
           .append(s_nl);
        System.out.print(buf.toString());
    }

}
