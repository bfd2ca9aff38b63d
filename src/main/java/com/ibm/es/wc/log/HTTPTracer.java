package com.ibm.es.wc.log;

import com.ibm.es.wc.cfg.WCSessionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A process-wide tracer that appends HTTP headers and contents to log files under the directory
 * given to init. Methods on the instance are synchronized, so writes are never interleaved.
 */
public class HTTPTracer 
{
	/** <code>TRACE_OFF</code> value of trace mode. */
	private static final int TRACE_OFF = 0;
	/** <code>TRACE_URL</code> value of trace mode. */
	private static final int TRACE_URL = 1;
	/** <code>TRACE_HEADER</code> value of trace mode. */
	private static final int TRACE_HEADER = 2;
	
	private static final String PRINT_HEADER = "--- HTTP Request/Response headers ----------------------------------------";
	private static final String PRINT_CONTENT = "--- contents -----------------------------";
	
	/**
	 * SimpleDateFormat is not thread-safe. The shared formatters are used only inside synchronized
	 * methods.
	 */
	private static final DateFormat dateFileFormatter = 
		new SimpleDateFormat("yyyyMMdd");
	private static final DateFormat dateFileFormatter2 = 
		new SimpleDateFormat("yyyyMMddHHmmss");
	
	private static HTTPTracer tracer = null;

	private int traceMode = TRACE_OFF;
	
	private String dirName = null;
	private String startDate;
	
	private static long seqno = 0;
	
	/**
	 * get an instance of this class
	 * @return the shared tracer
	 */
	public synchronized static HTTPTracer instance()
	{
		if ( tracer == null )
			tracer = new HTTPTracer();
		return tracer;
	}
	
	/**
	 * constructor
	 */
	protected HTTPTracer()
	{
	}
	
	/**
	 * initialize
	 */
	public synchronized void init(String dir)
	{
		dirName = dir;
		startDate = dateFileFormatter2.format(new Date()); 
		
	}
	
	/**
	 * set trace level
	 * @param mode
	 */
	public synchronized void setTraceMode(int mode)
	{
		traceMode = mode;
	}
	
	/**
	 * check if it is trace mode
	 * for request info and response header.
	 * @return true if header tracing is on
	 */
	public boolean wouldHeaderTrace()
	{
		// TRACE_URL and TRACE_HEADER both turn on header tracing. Only modes above TRACE_HEADER
		// turn on content tracing.
		return (traceMode>TRACE_OFF);
	}
	
	/**
	 * check if it is trace mode
	 * for response content.
	 * @return true if content tracing is on
	 */
	public boolean wouldContentTrace()
	{
		return (traceMode>TRACE_HEADER);
	}
	
	/**
	 * execute header trace
	 * @param url
	 * @param headers
	 */
	public synchronized void trace(String url, String headers)
	{
		String filename = createFileName();
		PrintWriter pw = null;
		try
		{
			// The file is opened in append mode, so every call adds to the file of the day for
			// that thread.
			pw = new PrintWriter(
					new OutputStreamWriter(
						new FileOutputStream(filename,true)));
			if (headers!=null)
				pw.println(PRINT_HEADER);
			
			long ctm = System.currentTimeMillis();
			pw.print(ctm);
			pw.print(",");

			pw.println((new Date(ctm)).toString());
			if (headers!=null)
				pw.println(headers);
			pw.print("\n");
			
			if (traceMode==TRACE_URL)
			{
				// print one line of status.
				if (url!=null)
				{
					// In URL mode only the text up to the first CR is printed. A url with no CR,
					// or one that starts with CR, prints nothing.
					int ix = url.indexOf("\r");
					if (ix>0)
						pw.println(url.substring(0,ix));
				}
			}
			else 
			{
				pw.println(url);
			}
			pw.flush();
		}
		catch (IOException ex)
		{
			System.err.println("I/O failed.");
			ex.printStackTrace();
			// After any write failure, tracing is switched off until setTraceMode is called again.
			traceMode = TRACE_OFF;
		}
		finally
		{
			try { if (pw!=null) pw.close();} catch (Throwable ignore)
			{ ignore.printStackTrace();}
		}
	}

	/**
	 * execute trace (for content)
	 * @param contents
	 */
	public synchronized void traceContents(String contents)
	{
		String filename = createFileName();
		PrintWriter pw = null;
		try
		{
			pw = new PrintWriter(
					new OutputStreamWriter(
						new FileOutputStream(filename,true)));
			pw.println(PRINT_CONTENT);
			pw.println(contents);
			pw.flush();
		}
		catch (IOException ex)
		{
			System.err.println("I/O failed.");
			ex.printStackTrace();
			traceMode = TRACE_OFF;
		}
		finally
		{
			try { if (pw!=null) pw.close();} catch (Throwable ignore)
			{ ignore.printStackTrace();}
		}
	}
	
	
	/**
	 * generate fileName
	 * @return generated file name
	 */
	private synchronized String createFileName()
	{
		return createFileName(null,".log");
	}
	
	/**
	 * generate fileName
	 * @param infix infix
	 * @param suffix suffix
	 * @return generated file name
	 */
	private synchronized String createFileName(String infix, String suffix)
	{
		Date now = new Date();
		String nowStr = dateFileFormatter.format(now);
		
		StringBuffer sb = new StringBuffer(128);
		// The name joins the init time, the current day, the thread name and the crawler ID. A new
		// file is therefore used each day and for each thread. If init was never called, dirName
		// appears as "null".
		sb.append(dirName).append(File.separator)
			.append("http_").append("_")
			.append(startDate).append("_")
			.append(nowStr).append("_")
			.append(Thread.currentThread().getName()).append("_")
			.append(WCSessionInfo.instance().getCrawlerID());
		if (infix!=null)
		{
			sb.append(infix);
		}
		sb.append(suffix);
		return sb.toString();
	}
	
	private synchronized static long getSequentialNumber()
	{
		return ++seqno;
	}
	
	/**
	 * execute trace (for binary content)
	 * @param contents
	 */
	public synchronized void traceBinaryContent(byte[] contents)
	{
		// The sequence number gives each binary dump its own file. The dump's name is recorded in
		// the text log first.
		String filename = createFileName("_"+getSequentialNumber(),".bin");
		traceContents("filename: "+filename);

		FileOutputStream fos = null;
		try
		{
			// This stream does not append, but the numbered name keeps earlier dumps from being
			// overwritten.
			fos = new FileOutputStream(filename);
			fos.write(contents);
			fos.flush();
		}
		catch (IOException ex)
		{
			System.err.println("I/O failed.");
			ex.printStackTrace();
			traceMode = TRACE_OFF;
		}
		finally
		{
			try { if (fos!=null) fos.close();} catch (Throwable ignore)
			{ignore.printStackTrace();}
		}
	}
	
}
