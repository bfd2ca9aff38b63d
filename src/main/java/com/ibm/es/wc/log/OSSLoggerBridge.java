/*
 * Routes crawler logging to the OSS Logger and AuditLogger. init prepares a "wcl" folder under the
 * product log directory, hands it to the shared HTTPTracer and marks the bridge as initialised,
 * which the file-size and file-count getters check before reading s_logPrp. The wouldLog overloads
 * ask the OSS Logger whether a level would be written, with WCL severities 0 to 6 translated
 * through s_map. The log overloads write to the main log and, where asked, to the audit log.
 */
package com.ibm.es.wc.log;

import com.ibm.es.oss.AuditLogger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Logger;
import com.ibm.es.oss.Message;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.util.ExtendedProperties;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.WCException;

import java.io.File;

public class OSSLoggerBridge {
	public static void configure(String propFileName) {
	}

	public static boolean init() {
		try {
			String dirName = ProductInfo.getLogDirectory()
					+ File.separator + "wcl";
			File dir = new File(dirName);
			// mkdirs also creates any missing parent folders.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			HTTPTracer.instance().init(dirName);
		} catch (Throwable th) {
			// Any Throwable from folder creation or tracer setup is swallowed; only in OmniFind
			// mode is it reported, as an informational audit message.
			if (WCException.isOmnifindMode()) {
				Message msg = new Message(Message.LevelInformational, 0x40000470, 0x180004B8,
						OSSLoggerBridge.class.getName() + ".java", 0);
				msg.addArgument(
						"Failed to initialize the HTTPTracer");
				AuditLogger.log(msg);
			}
		}		
		// The status is set to okay and true is returned even when the tracer setup above failed.
		_initStatus = S_INIT_OKAY;
		return true;
	}

	private static ExtendedProperties s_logPrp = null;

	public static long getMaxFileSize() {
		long value = 0;
		// Before init has run this answers 0 without touching the properties.
		if ( S_INIT_OKAY != _initStatus ) {
			return 0;
		}

		try {
			// A missing or non-numeric value, or any other exception while reading it, yields 0.
			value = Long.parseLong(s_logPrp.getProperty("MaxFileSize")); //$NON-NLS-1$
		} catch (Exception x) {
			value = 0;
		}
		return value;
	}

	public static int getMaxNumberOfFiles() {
		if (S_INIT_OKAY != _initStatus) {
			return 0;
		}
		try {
			return Integer.parseInt(s_logPrp.getProperty("MaxNumFiles")); //$NON-NLS-1$
		} catch (Exception x) {
			return 0;
		}
	}

	public static boolean wouldLog(BaseException ex) {
		return Logger.wouldLog(ex.getErrorMessage().getMessageLevel());
	}

	public static boolean wouldLog(int severity) {
		try {
			// If the range check throws, the catch below answers false; otherwise, for example,
			// severity 3 maps to s_map[3], LevelError.
			ArgCheck.inRange(0x40000473,
					"log severity", severity, 0, 6); //$NON-NLS-1$
			return Logger.wouldLog(s_map[severity]);
		} catch (WebCrawlerException ignore) {
			return false;
		}
	}

	// maps WCL log levels to OSS message levels
	private static Message.Level[] s_map = { Message.LevelInformational,
			Message.LevelInformational, Message.LevelWarning, Message.LevelError,
			Message.LevelError, Message.LevelError, Message.LevelInformational, };

	protected static final int S_INIT_NOTDONE = 0;
	protected static final int S_INIT_OKAY = 1;
	protected static final int S_INIT_FAILED = 2;

	/**
	 * The exception always goes to the main log; audit true also sends its error message to the
	 * audit log.
	 */
	public static void log(BaseException ex, boolean audit) {
		Logger.getLogger().write(ex);
		if (!audit) {
			return;
		}
		AuditLogger.log(ex.getErrorMessage());
	}

	public static void log(BaseException ex) {
		log(ex, false);
	}

	public static void log(Message msg) {
		Logger.getLogger().write(msg);
	}

	public static void log(WCMessage msg) {
		Message oss = msg.getOSSMessage();
		Logger.getLogger().write(oss);
		Throwable cause = msg.getException();

		if (cause != null) {
			// Non-BaseException causes get their stack trace logged as a second message with the
			// same level, function ID and file name.
			if (!(cause instanceof BaseException)) {
				// We need to put the stack trace for Java causes,
				// duplicating the functionality of the BaseException
				// and RuntimeException classes.
				String stackTrace = getLineFeed() + "Caused by: "
						+ WCMessage.getStackTraceString(cause); //$NON-NLS-1$
				// This is not a BaseException. We must fake the message.
				Message cmsg = new Message(oss.getMessageLevel(), oss.getFunctionID(), 0x04000DE0,
						oss.getFileName(), 0);
				cmsg.addArgument(stackTrace);
				Logger.log(cmsg);
			}
			// Any non-null cause has its stack trace written to the audit log.
			AuditLogger.logStackTrace(cause);
		}
	}

	public static void auditLog(String msgStr, String fileName, int functionID) {
		Message auditMsg = new Message(Message.LevelInformational, functionID, 0x180004B8, fileName, 0);
		auditMsg.addArgument(msgStr);

		AuditLogger.log(auditMsg);
	}

	protected static int _initStatus = S_INIT_NOTDONE;

	protected static Object _initLock = new Object();

	/**
	 * Line feed <br>
	 * Depends on platform. Defaults to "\r\n".
	 */
	private static String LINEFEED = null;

	/**
	 * Computed once and cached: "\n" when the file separator is "/", so on Windows, where it is
	 * "\", the result is "\r\n".
	 */
	private static synchronized String getLineFeed() {
		if (null == LINEFEED) {
			String fileSep = File.separator;
			if(fileSep.equals("/"))  //$NON-NLS-1$
				LINEFEED = "\n"; //$NON-NLS-1$
			else
				LINEFEED = "\r\n"; //$NON-NLS-1$
		}
		return LINEFEED;
	}

}
