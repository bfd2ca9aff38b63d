package com.ibm.es.wc.log;

import com.ibm.es.oss.Message;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is the Crawler's internal transient message class for all its {{CrawlerMessage}}
 * classes.  It keeps the function id, message code, level and arguments separately so that
 * a filter plug-in can see the contents without parsing text.
 */
public class WCMessage
{
	/*
	 * Constructors
	 */
	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident)
	{
		// The convenience constructors all delegate to the last one. A single argument is wrapped
		// in a one-element array, which may hold null.
		this(functionId, messageCode, level, ident, (Object[])null, (Throwable)null);
	}

	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident, Throwable t)
	{
		this(functionId, messageCode, level, ident, (Object[]) null, t);
	}

	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident, Object arg)
	{
		this(functionId, messageCode, level, ident, new Object[] { arg }, (Throwable)null);
	}

	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident, Object[] args)
	{
		this(functionId, messageCode, level, ident, args, (Throwable)null);
	}

	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident, Object arg, Throwable t)
	{
		this(functionId, messageCode, level, ident, new Object[] { arg }, t);
	}

	public WCMessage(int functionId, int messageCode, int level, WCLIdent ident, Object[] args, Throwable t)
	{
		m_fid       = functionId;
		m_code      = messageCode;
		m_level     = level;
		this.ident  = ident;
		m_exception = t;
		m_args      = args;
	}

	/**
	 * Returns the function ID of the message
	 */
	public int getFunctionId()
	{
		return m_fid;
	}
	/**
	 * Returns the message code of the message
	 */
	public int getMessageCode()
	{
		return m_code;
	}
	/**
	 * Returns the exception, or null.
	 */
	public Throwable getException()
	{
		return m_exception;
	}
	/**
	 * Sets a new exception into the message, perhaps from a chain of nested exceptions
	 */
	public void setException(Throwable t)
	{
		m_exception = t;
	}
	/**
	 * Returns the identification of source class, file, and line number if available.
	 */
	public WCLIdent getIdent()
	{
		return ident;
	}
	
	/**
	 * Gets the log-level of the message
	 */
	public int getLogLevel()
	{
		return m_level;
	}

	/**
	 * Returns the substitution arguments for this message.
	 */
	public Object[] getArguments()
	{
		return m_args;
	}

	/**
	 * Sets new arguments for the message.
	 */
	public synchronized void setArguments(Object[] args)
	{
		m_args = args;
	}

	/**
	 * Gets the stack trace string representation of this message.
	 * Will return an empty string ("") if there is no exception attached
	 */
	public String getStackTrace()
	{
		if (m_exception != null)
		{
	    StringWriter s = new StringWriter();
	    PrintWriter p = new PrintWriter(s);
	    m_exception.printStackTrace(p);
	    return s.toString();
		}
		return "";
	}
	
	/**
	 * Gets the stack trace string representation of the input Throwable.
	 * @return The string
	 */
	final static String getStackTraceString(Throwable t)
	{
    StringWriter s = new StringWriter();
    PrintWriter p = new PrintWriter(s);
    t.printStackTrace(p);
    return s.toString();
	}

	
	/**
	 * Builds the OSS message for this message.
	 */
	public Message getOSSMessage()
	{
		// The level indexes s_map directly, so it must lie from 0 to 6 or an
		// ArrayIndexOutOfBoundsException is thrown. ident must be non-null.
		Message ossmsg = new Message(s_map[m_level],m_fid, m_code, ident.getFileName(), 0);
		if (m_args != null)
			ossmsg.addArguments(m_args);
		return ossmsg;
	}

	WCLIdent ident;
	private Throwable m_exception;
	private Object[] m_args;
	private int m_fid;
	private int m_code;
	private int m_level;
	/**
	 * Levels 0, 1 and 6 map to informational, 2 maps to warning, and 3 to 5 map to error.
	 */
	private static Message.Level[] s_map = {
		Message.LevelInformational,
		Message.LevelInformational,
		Message.LevelWarning,
		Message.LevelError,
		Message.LevelError,
		Message.LevelError,
		Message.LevelInformational
	};
}
