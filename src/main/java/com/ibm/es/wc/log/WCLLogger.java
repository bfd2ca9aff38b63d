package com.ibm.es.wc.log;

import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.err.WCException;

/**
 * Logger interface for the WC runtime. 
 * Deals with the logging facilities of the WC for errors and trace messages.
 * Supports the following functions:
 * <ul>
 * <li>logging of errors and trace information.
 * <li>log rotation - preserve a number of previous log results.
 * <li>configuration to support different log levels on a per-client class, 
 *     per group affiliation, and per thread basis. 
 * </ul>
 */
public interface WCLLogger extends WCLConstants {

    /**
     * Log a Java exception to the physical storage.
     * @param be an OSS base exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    public int log(BaseException be, int level, WCLIdent ident);

    /**
     * Log a WC exception to the physical storage.
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    public int log(WCException wce, int level, WCLIdent ident);

    /**
     * Log a WC exception to the physical storage.
     * @param wce a WC exception
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating a log entry of type AUDIT
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    public int log(WCException wce, int level, WCLIdent ident, int auditcode);

    /**
     * Log a string to the physical storage.
     * @param msg a String to log
     * @param level the log level for this message, one of <code>VERBOSE, L_TRACE, L_INFO, L_WARNING and L_FAULT</code>
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    public int log(String msg, int level, WCLIdent ident);

    /**
     * Log a WCMessage to the physical storage.
     * @param msg the WCMessage to be logged
     * @return 1 if successful; 0 if <code>level</code> is below the log threshold; -1 otherwise
     */
    public int log(WCMessage msg);

    /**
     * Log an audit message to the physical storage.
     * @param msg a String to log
     * @param ident the identification of the object that is calling the logger
     * @return 1 if successful, -1 otherwise
     */
    public int auditlog(String msg, WCLIdent ident);

    /**
     * Log an audit message to the physical storage.
     * @param msg a String to log
     * @param ident the identification of the object that is calling the logger
     * @param auditcode the audit code to use when creating an AUDIT type message
     * @return 1 if successful, -1 otherwise
     */
    public int auditlog(String msg, WCLIdent ident, int auditcode);


    /**
     *
     * Logs a throwable, including stack trace information
     * @param throwable the throwable to log
     */
    public void auditlog(Throwable throwable);

    /**
     * Logs a first failure data capture message
     * @param fileName the name of the Java source file
     * @param m_clientClass the class in which the FFDC message originated
     * @param auditCode the audit code to use for the FFDC message
     */
    void auditlog(String fileName, Class m_clientClass, int auditCode);

    /**
     * Provides caller with the default ident of the logger.
     * This default ident has the default threshold as defined by the
     * registry, and the same registry as the logger itself.
     * It should be used only in the rare cases where the caller does
     * not have a registered client class.
     * @return the default ident
     */
    public WCLIdent getDefaultIdent();

    /**
     * Sets the trace level of the wc error logging. 
     * @param level trace level
     */
    public void setTraceLevel(int level);

}
