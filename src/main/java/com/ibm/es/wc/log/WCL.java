package com.ibm.es.wc.log;

import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.WCException;

public class WCL 
{
	/**
	 * Set the current WCL Logger.
	 * 
	 * @param logger
	 */
	public static void setLogger(WCLLogger logger) {
		s_logger = logger;
	}
	private static WCLLogger s_logger = null;
	
	/**
	 * Get the current WCL logger.
	 * 
	 * @return the logger set, or a default logger
	 */
	public static WCLLogger getLogger() {
		// A logger that was set always wins. The default is created lazily and without locking, so
		// two threads may each create one.
		if (null != s_logger) return s_logger;
		if (null == s_defaultLogger) {
			s_defaultLogger = new DummyLoggerImpl();
		}
		return s_defaultLogger;
	}
	private static WCLLogger s_defaultLogger = null;
	
	/**
	 * Default logger: forwards exceptions to the OSS logger in OmniFind mode
	 * and ignores everything else.
	 */
	private static class DummyLoggerImpl implements WCLLogger {

		/**
		 * Log an exception using all the information contained in the BaseException.
		 * 
		 * @param causingException
		 * @param severity
		 * @param ident
		 * @return LOG_SUCCESS, LOG_DID_NOTHING or LOG_FAILURE
		 */
		public int log(BaseException causingException, int severity, WCLIdent ident) {
			try {
				if (!WCException.isOmnifindMode()) {
					return LOG_DID_NOTHING;
				}

				// is it above the trace level?
				if (!OSSLoggerBridge.wouldLog(severity)) {
					return LOG_DID_NOTHING;
				}

				// the BaseException explains it all.	
				OSSLoggerBridge.log(causingException);

			} catch (Exception rx) {
				// if the exception is thrown in logging, it cannot propagate!
				System.err.println("Java exception in logger: " + rx); //$NON-NLS-1$
				rx.printStackTrace();
				return LOG_FAILURE;
			}
			return LOG_SUCCESS;
		}		

		public int log(WCException causingException, int severity, WCLIdent ident) {
			// The general severity defaults to 0 when it is not given.
			return log(causingException, severity, ident, 0);
		}

		public int log(WCException causingException, int severity, WCLIdent ident,
				int general_severity) {
			try {
				if (!WCException.isOmnifindMode()) {
					return LOG_DID_NOTHING;
				}

				// is it above the trace level?
				if (!OSSLoggerBridge.wouldLog(severity)) {
					return LOG_DID_NOTHING;
				}

				OSSLoggerBridge.log(causingException.toBaseException(general_severity, severity));

			} catch (Exception rx) {
				// if the exception is thrown in logging, it cannot propagate!
				System.err.println("Java exception in logger: " + rx);
				rx.printStackTrace();
				return LOG_FAILURE;
			}
			return LOG_SUCCESS;
		}

		/**
		 * Does nothing.
		 * 
		 * @param message
		 * @param severity
		 * @param ident
		 * @return LOG_DID_NOTHING
		 */
		public int log(String message, int severity, WCLIdent ident) {
			return LOG_DID_NOTHING;		
		}		

		public int log(WCMessage msg) {
			return LOG_DID_NOTHING;
		}
		
		/**
		 * Get the default Ident.
		 * 
		 * @return the default ident, or null if it cannot be created
		 */
		public WCLIdent getDefaultIdent() {
			try {
				if (m_defaultIdent == null) {
					// A failed creation returns null and leaves the field unset, so the next call
					// tries again.
					m_defaultIdent = new WCLIdent(null, new WCLRegistry(3));
				}
				return m_defaultIdent;
			} catch (WebCrawlerException dx) {
				return null;
			}
		}
		private WCLIdent m_defaultIdent;

		public int auditlog(String message, WCLIdent ident) {
			return LOG_DID_NOTHING;
		}

		public int auditlog(String msg, WCLIdent ident, int sev) {
			return LOG_DID_NOTHING;
		}

		public void auditlog(Throwable e) {
		}
		public void auditlog(String message, Class cls, int policy) {
		}
		/**
		* This is an operation that consumers can use to change the log level during a crawl.
		* Implementations are optional; this one does nothing.
		*/
		public void setTraceLevel(int traceLevel)
		{
		}
	} // end class DummyLoggerImpl
}
