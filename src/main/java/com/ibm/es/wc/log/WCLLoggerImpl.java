package com.ibm.es.wc.log;

import com.ibm.es.oss.AuditLogger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Message;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.WCException;
import com.ibm.es.wc.th.WCRunnableImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Logger class for the WC runtime.  
 */
public class WCLLoggerImpl extends WCRunnableImpl implements WCLLogger {

//  PUBLIC

    /** Singleton retrieval method.
     * @return the single Logger instance.
     */
    public static WCLLogger instance() {
        // The instance is created lazily under the lock. If the constructor throws, null is
        // returned and the next call tries again.
        synchronized (s_instanceLock) {
            if (s_instance == null) {
                try {
                    s_instance = new WCLLoggerImpl();
                } catch (WebCrawlerException e) {
                    // Continue so that a null is returned.
                }
            }
        }
        return s_instance;
    }

    private static WCLLogger s_instance = null;
    private static Object s_instanceLock = new Object();

    // Constructor.
    private WCLLoggerImpl() throws WebCrawlerException {
        super("WCL");
        // Default threshold for the default ident's registry. The default ident computes 7 (no
        // client class), so for it only the registry-default rule in _log applies.
        int defaultThreshold = 3;
        m_defaultIdent = new WCLIdent(null, new WCLRegistry(defaultThreshold));
    }
    
    
    /**
     * Complete the configuration of this complex singleton object.
     * @param name the name of the log file
     * @param dirPath the path of the directory for the log file
     * @param extension the exension to be used with the file name
     * @param maxFileSize the maximum size for each file 
     * @param maxFiles the maximum number of files in the same directory
     * @exception WebCrawlerException if the arguments were not valid
     */
    public void configure(
            String name,
            String dirPath,
            String extension,
            long maxFileSize,
            int maxFiles) throws WebCrawlerException {

        // Cleared first so that if any setter throws, the logger stays unconfigured and _log drops
        // everything. Fields set before the failure keep their new values.
        m_configured = false;
        _setName(name);
        _setDirPath(dirPath);
        _setExtension(extension);
        _setMaxFileSize(maxFileSize);
        _setMaxFiles(maxFiles);
        m_configured = true;

    }

//  PRIVATE

    private boolean m_configured = false;
    private String m_name, m_dirPath, m_extension;
    private long m_maxFileSize;
    private int m_maxFiles;

    /**
     * Class specific initialization.
     * @exception Exception if non-basic exception occurs.
     */
    public void _clientInit() throws Exception {
        logTSD("Logger initialized");
    }

    /**
     * Class specific release code.
     * @exception Exception if non-basic exception occurs.
     */
    public void _clientRelease() throws Exception {
        logTSD("Logger released");
    }
    
    public int logTSD(String txt) {
        long m = System.currentTimeMillis();
        Date d = new Date(m);
        // Goes through _log at level 6, so it is silently dropped (returns 0) before configure has
        // succeeded.
        return _log(txt + " " + m + " = " + d, LVL_ADM, m_defaultIdent);
    }
    
    /**
     * @param be a base exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int log(BaseException be, int level, WCLIdent ident) {
        try {
        	// In Omnifind mode the bridge alone decides by level. The ident and the registry
        	// thresholds are not consulted.
        	if (WCException.isOmnifindMode()) {
                if (OSSLoggerBridge.wouldLog(level)) {
                    OSSLoggerBridge.log(be);
                    return 1;
                }
                else {
                    return 0;
                }
        	}
            else {
                return (_log(be.getErrorMessage().getFormattedMessage(), level, ident));
            }
        } catch (Exception jex) {
            System.err.println("Java exception in logger: " + jex);
            jex.printStackTrace();
            return -1;
        }
    }

    /**
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int log(WCException wce, int level, WCLIdent ident) {
        return (_logWCE(wce, level, 0, ident));
    }

    /**
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type message
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int log(WCException wce, int level, WCLIdent ident, int auditcode) {
        return (_logWCE(wce, level, auditcode, ident));
    }
    
    /**
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type message
     * @return 1 if successful, -1 otherwise
     */
    private int _logWCE(WCException wce, int level, int auditcode, WCLIdent ident) {
        try {
        	if (WCException.isOmnifindMode()) {
                if (OSSLoggerBridge.wouldLog(level)) {
                    OSSLoggerBridge.log(wce.toBaseException(auditcode, level), false);
                    return 1;
                }
                else {
                    return 0;
                }
        	}
            else {
                return (_log(wce.getAllMessages(), level, ident));
            }
        } catch (Exception jex) {
            System.err.println("Java exception in logger: " + jex);
            jex.printStackTrace();
            return -1;
        }
    }

    public synchronized int log(WCMessage msg) {
        try {
        	if (WCException.isOmnifindMode()) {
                if (OSSLoggerBridge.wouldLog(msg.getLogLevel())) {
                    OSSLoggerBridge.log(msg);
                    return 1;
                }
                else {
                    return 0;
                }
        	}
            else {
                return (_log(msg.getOSSMessage().getFormattedMessage(), msg.getLogLevel(), msg.getIdent()));
            }
        } catch (Exception jex) {
            System.err.println("Java exception in logger: " + jex);
            jex.printStackTrace();
            return -1;
        }
    }
    
    /**
     * @param msg the message to be logged
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int auditlog(String msg, WCLIdent ident) {
        // Fixed audit code 0. The three-argument overload is not synchronized itself.
        return auditlog(msg, ident, 0);
    }

    /**
     * @param msg the element to be logged
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type message
     * @return 1 if successful, -1 otherwise
     */
    public int auditlog(String msg, WCLIdent ident, int auditcode) {
        // Audit messages always use level 1 and, unlike log(String, ...), are not gated by
        // isTraced.
        return _logStr(msg, 1, ident, auditcode);
    }
    
    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int log(String msg, int level, WCLIdent ident) {
        // isTraced only ever becomes true through setTraceLevel. Until then plain string messages
        // return 0, as if below threshold.
        if (isTraced) {
            return (_logStr(msg, level, ident));
        }
        return 0;
    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    private int _logStr(String msg, int level, WCLIdent ident) {
        return _logStr(msg, level, ident, 0);
    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type message
     * @return 1 if successful, -1 otherwise
     */
    private int _logStr(String msg, int level, WCLIdent ident, int auditcode) {
        try {
        	if (WCException.isOmnifindMode()) {
                // In Omnifind mode the string goes to the audit log regardless of level. A null
                // ident gives an empty file name.
                OSSLoggerBridge.auditLog(msg, (ident == null) ? "" : ident.getFileName(), auditcode);
                return 1;
        	}
        	else {
                return (_log(msg, level, ident));
            }
        } catch (Exception jex) {
            System.err.println("Java exception in logger: " + jex);
            jex.printStackTrace();
            return -1;
        }

    }

    /**
     * @param msg the element to be logged
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    private int _log(String msg, int level, WCLIdent ident) {

        // A null message counts as not logged (0), not as a failure.
        if (msg == null) {
            return 0;
        }

        /*
         * No logging before the logger is configured.
         */
        if (!m_configured) {
            return 0;
        }

        // Clamped to 0..7 because level is used as an index into LVL_SHORT_STRINGS and m_streams.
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
         * 3. if both thresholds are 7 (so that if somebody lowers the default 
         *      threshold to, e.g., 5 it would not prevent the raw error messages being printed)
         *      and the log message level is higher than the default threshold - LOG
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
            // The line color records which rule admitted the line: C for client threshold, T for
            // thread threshold, R for registry default.
            if (level >= clientThresh) {
                return _log(msg, level, "C");
            }

            // Example with the default ident (threshold 7), no thread threshold (7) and registry
            // default 3: level 2 returns 0, level 4 is written with "R".
            WCLRegistry registry = ident.getRegistry();
            // This is 7 when the thread has no entry or thread thresholds are disabled.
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

    /**
     * Return a String describing the status of the object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("WCLLogger(" + m_name + "," + m_dirPath + "," + m_extension + "," +
                   m_maxFiles + "," + m_maxFileSize + ")");
        return (buf.toString());
    }

    //  Error handling methods

    public void clearErrors() {

        synchronized (m_errors) {
            m_errors.clear();
        }
    }

    /**
     * Remove files and streams.
     * @return 1 if successful, -1 otherwise
     */
    public synchronized int delete() {
        try {
            // Streams are created lazily per level, so levels never logged have null entries.
            for (int i = 0; i < m_streams.length; i++) {
                if (m_streams[i] != null) {
                    m_streams[i].delete();
                }
            }
            return 1;
        } catch (IOException ioex) {
            return -1;
        }
    }

    public WCLIdent getDefaultIdent() {
        return m_defaultIdent;
    }
    
    /**
     * Get this component's name.
     */
    public String getName() {
        return (m_name);
    }

    public int getNumberOfErrors() {
        synchronized (m_errors) {
            return (m_errors.size());
        }
    }

    /**
     * Returns true if the error queue is not empty.
     * @return true if the error queue is not empty; false otherwise.
     */
    public boolean hasErrors() {
        synchronized (m_errors) {
            return (m_errors.size() > 0);
        }
    }

    /**
     * Remove all errors from the current list.
     * @return Exception array or <code>null</code> if no errors.
     */
    public WCException[] removeAllErrors() {

        synchronized (m_errors) {
            int sz = m_errors.size();
            if (sz == 0) {
                return null;
            }
            else {
                // The copy and the clear happen under the same lock, so no error is lost or
                // returned twice.
                WCException[] alr = (WCException[]) m_errors.toArray(new WCException[sz]);
                m_errors.clear();
                return alr;
            }
        }
    }

    /**
     * Remove error from list.
     * @param k the index of the exception to be removed.
     * @return the specified error or <code>null</code> if index out of bounds.
     */
    public WCException removeError(int k) {
        synchronized (m_errors) {
            if (0 <= k && k < m_errors.size()) {
                return ((WCException) m_errors.remove(k));
            }
            else {
                return null;
            }
        }
    }

    /**
     * Retrieve the error from the list. The error remains on the list.
     * Index error is handled through a null return.
     * @param k the index of the desired error.
     * @return the requested error or null if there is no error at that value.
     */
    public WCException retrieveError(int k) {
        synchronized (m_errors) {
            if (0 <= k && k < m_errors.size()) {
                return ((WCException) m_errors.get(k));
            }
            else {
                return null;
            }
        }
    }

    /**
     * Retrieve error set. 
     * @param from The starting index of the errors in the list.
     * @param to The end index of the errors in the list.
     * @param truncate If true then clear the list after retrieving the set.
     * @return String containing the representation of the complete set of errors.
     */
    public String retrieveErrorsAsString(int from, int to, boolean truncate) {
        synchronized (m_errors) {
            // Bounds are clamped to the list. If from exceeds the clamped end, the result is
            // empty. truncate clears the whole list, not just the returned range.
            int low = Math.max(from, 0);
            int high = Math.min(to, m_errors.size() - 1);
            StringBuffer buf = new StringBuffer();
            for (int k = low; k <= high; k++) {
                buf.append(((WCException) m_errors.get(k)).toString() + s_nl);
            }
            if (truncate) {
                m_errors.clear();
            }
            return buf.toString();
        }
    }

    /* 
     * File logging methods 
     */

    private int _log(String msg, int level, String lineColor) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Line format is millis:name:color:level:thread:message, then the line separator.
        buf.append(System.currentTimeMillis()).append(":");
        buf.append(m_name).append(":");
        buf.append(lineColor).append(":");
        buf.append(LVL_SHORT_STRINGS[level]).append(":");
        buf.append(Thread.currentThread().getName()).append(":");
        buf.append(msg);
        buf.append(s_nl);
        // Encoded with the platform default charset.
        byte[] logline = buf.toString().getBytes();
        _getStream(level).write(logline, 0, logline.length);
        return (1);
    }

    private void _setMaxFileSize(long x) throws WebCrawlerException {
        m_maxFileSize = ArgCheck.inRange(
                1073743004,
                "WC logger max file size",
                x,
                maxFileSizeHL);
    }

    private void _setMaxFiles(int x) throws WebCrawlerException {
        m_maxFiles = ArgCheck.inRange(
                1073743005,
                "WC logger max files",
                x,
                maxFileCountHL);
    }

    private void _setDirPath(String path) throws WebCrawlerException {
        m_dirPath = ArgCheck.nonWSArg(
                1073743006,
                "WC logger directory path",
                path);
    }
    
    private void _setExtension(String ext) throws WebCrawlerException {
        m_extension = ArgCheck.nonWSArg(
                1073743007,
                "WC logger extension",
                ext);
    }
    
    private void _setName(String nm) throws WebCrawlerException {
        m_name = ArgCheck.nonWSArg(
                1073743008,
                "WC logger name",
                nm);
    }

    private WCLRotFile _getStream(int level) throws IOException, WCException {
        // Each level gets its own rotating file named name_LEVEL. If creation throws, the trace is
        // printed and null is returned, so the write in _log throws and the caller returns -1.
        if (m_streams[level] == null) {
            try {
                m_streams[level] =
                    new WCLRotFile(
                        m_dirPath,
                        m_name + "_" + LVL_SHORT_STRINGS[level],
                        m_extension,
                        m_maxFiles,
                        m_maxFileSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_streams[level];
    }

    private WCLRotFile[] m_streams = new WCLRotFile[8];
    private ArrayList m_errors = new ArrayList(4);                  // queue of WCException
    private boolean m_threadLoggingEnabled = true;
    private WCLIdent m_defaultIdent;
    private boolean isTraced = false;
    private static String s_nl = "\n";
    
    static {
        // Change the default in the case the line separator is retrievable from the environment
        try {
            String sep = System.getProperty("line.separator");
            // A null or whitespace-only separator keeps "\n".
            if (sep != null && sep.trim().length() > 0) {
                s_nl = sep; 
            }
        } catch (Exception e) {
            // Ignore. Keep the default line separator
        }
    }

    /**
     * Sets the trace level of the wc error logging.
     * @param traceLevel The value of the trace level. If greater than zero
     * the error messages are logged, otherwise not.
     */
    public void setTraceLevel(int traceLevel) {
        // Values of 0 or less leave the flag unchanged, so tracing cannot be switched off here.
        if (traceLevel > 0) {
            isTraced = true;
        }
    }

    /**
     * Logs a throwable, including stack trace information
     * @param th The throwable to log
     */
    public void auditlog(Throwable th)
    {
        if (th != null)
        {
            AuditLogger.logStackTrace(th);
        }
    }

    /**
     * Logs a first failure data capture message
     * @param fileName the name of the Java source file
     * @param m_clientClass the class in which the FFDC message originated
     * @param auditCode the audit code to use for the FFDC message
     */
    public void auditlog(String fileName, Class m_clientClass, int auditCode)
    {
        Message ossMessage =
                new Message(Message.LevelInformational, auditCode, 402654392, m_clientClass.getName(), 0);
        ossMessage.addArgument(fileName);
        AuditLogger.log(ossMessage);
    }
    
}
