/*
 * Base for checked errors that can be turned into a BaseException carrying a numeric message code.
 * toBaseException asks the subclass for the code through _getMessageCode and then lets it fill in
 * arguments through _supplyArguments. A static flag is shared by every instance and is on by
 * default. It decides whether safeThrow throws the converted form or this exception.
 */
package com.ibm.es.wc.err;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class WCException extends Exception {
	public WCException( String message ) {
		this(message, null);
	}
	protected WCException() {
	}
	public WCException( String message, Throwable cause ) {
		// Stamps the message with the creation time, so "disk full" at 1700 ms becomes "disk full
		// (t=1700)", and a null message becomes "null (t=...)".
		super(message + " (t=" + System.currentTimeMillis() + ")",cause);
	}
	public String getDetailedDescription() {
		// The stack trace is rendered on the first call only, and later calls return that cached
		// text.
		if (m_detailedDescription == null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos,true);
			this.printStackTrace(ps);
			m_detailedDescription = bos.toString();
			ps.flush(); ps.close();
		}
		return m_detailedDescription;
	}

	public BaseException toBaseException() {
		return toBaseException(0, 3);
	}
	public BaseException toBaseException(int logid) {
		return toBaseException(logid, 3);
	}
	public BaseException toBaseException(int logid, int level) {
		Throwable cause = this.getCause();
		BaseException result = null;
		int code = _getMessageCode();
		if (cause == null) {
			result = new BaseException(logid, code);
		} else if (cause instanceof WCException) {
			result = new BaseException(logid, code, ((WCException)cause).toBaseException());
		} else {
			result = new BaseException(logid,code,cause);
		}
		Message m = result.getErrorMessage();

		// map the numeric level onto a message severity
		switch (level) {
			// Levels 0, 1, 4 and 6 become informational, 2 becomes warning, and 3 and 5 become
			// error; any other level leaves the severity as the BaseException constructor set it.
			case 0:
			case 1:
			case 4:
			case 6:
				m.setMessage(Message.LevelInformational,logid,code);
				break;
			case 2:
				m.setMessage(Message.LevelWarning,logid,code);
				break;
			case 3:
			case 5:
				m.setMessage(Message.LevelError,logid,code);
				break;
		}
		this._supplyArguments(result);
		return result;
	}
	public String getAllMessages() {
		StringBuffer sb = new StringBuffer(super.getMessage());
		Throwable cause = this.getCause();		
		// Walks the whole cause chain. A WCException cause adds its timestamped message, a
		// BaseException adds its formatted message, and any other cause adds its full stack trace.
		for (;cause != null; cause = cause.getCause()) {
			if (cause instanceof WCException)
				sb.append(" caused by " + ((WCException)cause).getMessage() );
			else if (cause instanceof BaseException) {
				sb.append( " caused by " + ((BaseException)cause).getErrorMessage().getFormattedMessage() );
			} else {								
				sb.append(" caused by " + stackTraceFor(cause) );
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string instead of propagating any exception raised while printing, which
	 * includes a null argument.
	 */
	public static String stackTraceFor( Throwable t ) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.flush();
			sw.flush();
			return sw.toString();
		}
		catch (Exception e) {
			// ignore
		}
		return "";
	}

	public void safeThrow() throws WCException, BaseException {
		// With the flag on (the default), callers get a BaseException at error level with log id
		// 0; otherwise they get this exception itself.
		if (s_omnifindMode)
			throw this.toBaseException();
		else throw this;
	}
	
	public static void setOmnifindMode(boolean omnifindMode) {
		s_omnifindMode = omnifindMode;
	}
	
	public static boolean isOmnifindMode() {
		return s_omnifindMode;
	}
	
	protected abstract void _supplyArguments( BaseException msg );
	protected abstract int _getMessageCode();
	protected long m_timestamp = System.currentTimeMillis();
	protected int m_messageCode;
    protected static boolean s_omnifindMode = true; // true by default
	protected String m_detailedDescription;

}
