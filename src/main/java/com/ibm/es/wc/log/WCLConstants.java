package com.ibm.es.wc.log;

import com.ibm.es.wc.util.MinMaxSpec;

/**
 * constant declarations for WebCrawlers
 */
public interface WCLConstants 
{
	/**
	 * WCL MaxFileSize option high and low limits
	 */
	public static final MinMaxSpec maxFileSizeHL = new MinMaxSpec("max log file size", 128L, 1024L*1024*1024);

	/**
	 * WCL MaxNumFiles option high and low limits
	 */
	public static final MinMaxSpec maxFileCountHL = new MinMaxSpec("max log files in rotation", 1, 1000);

	/**
	 * Lowest logging level: everything
	 */
	public static final int LVL_ALL = 0;
	/**
	 * Debugging logging level
	 */
	public static final int LVL_DBG = 0;
	/**
	 * Informational logging level
	 */
	public static final int LVL_INF = 1;
	/**
	 * Warning logging level
	 */
	public static final int LVL_WRN = 2;
	/**
	 * Error logging level
	 */
	public static final int LVL_ERR = 3;
	/**
	 * Important logging level
	 */
	public static final int LVL_IMP = 4;
	/**
	 * Fatal logging level
	 */
	public static final int LVL_FTL = 5;
	/**
	 * Administrative logging level
	 */
	public static final int LVL_ADM = 6;
	/**
	 * Off logging level
	 */
	public static final int LVL_OFF = 7;
	
	/**
	 * Bottom legal logging level: <code>LVL_ALL</code>
	 */
	public static final int LVL_BOT = LVL_ALL;
	/**
	 * Top legal logging level: <code>LVL_OFF</code>
	 */
	public static final int LVL_TOP = LVL_OFF;
	
	/**
	 * Short strings for logging levels
	 */
	public static final String[] LVL_SHORT_STRINGS = 
		{ "DBG",
		  "INF",
		  "WRN",
		  "ERR",
		  "IMP",
		  "FTL",
		  "ADM",
		  "OFF" };
	/**
	 * Full text strings for logging levels
	 */
	public static final String[] LVL_FULLTEXT_STRINGS = 
		{ "DEBUG",
		  "INFO",
		  "WARNING",
		  "ERROR",
		  "IMPORTANT",
		  "FATAL",
		  "ADMIN",
		  "OFF" };
	
	/**
	 * Error code returned when a logger fails to log.
	 */
	public static final int LOG_FAILURE = -1;
	/**
	 * Code returned when a logger has no additional action to take on a message.
	 */
	public static final int LOG_DID_NOTHING = 0;
	
	/**
	 * Code returned when a logger successfully logs a message.
	 */
	public static final int LOG_SUCCESS = 1;
	
	
	/**
	 * Constant callFlag result: Forbidden
	 */
	public static final int LOG_FORBIDDEN = -1;
	/**
	 * Constant callFlag result: Unresolved
	 */
	public static final int LOG_UNRESOLVED = 0;
	/**
	 * Constant callFlag result: Allowed
	 */
	public static final int LOG_ALLOWED = 1;

	// log correlator column generation
	/**
	 * log correlator column generation type: D
	 */
	public static final String LOG_DRDT = "D";
	/**
	 * log correlator column generation type: C
	 */
	public static final String LOG_CRCT = "C";
	/**
	 * log correlator column generation type: T
	 */
	public static final String LOG_CRTT = "T";

	/**
	 * log correlator column generation type: R
	 */
	public static final String LOG_CRDT = "R";
	
	/**
	 * Log policy as determined by the current trace level: Forbidden
	 */
	public static final int s_logPolForbidden = 0;
	/**
	 * Log policy as determined by the current trace level: Bottom
	 */
	public static final int s_logPolBot = 0;
	/**
	 * Log policy as determined by the current trace level: Optional
	 */
	public static final int s_logPolOptional = 1;
	/**
	 * Log policy as determined by the current trace level: Required
	 */
	public static final int s_logPolRequired = 2;
	/**
	 * Log policy as determined by the current trace level: Top
	 */
	public static final int s_logPolTop = 2;
	/**
	 * Mask for the log policy subfield
	 */
	public static final int LOG_POL_MASK = 3;
}
