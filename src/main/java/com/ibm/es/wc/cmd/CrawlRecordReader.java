/*
 * Shared helpers for the Derby dump tools: one appending report writer, Derby driver loading and
 * shutdown, date formatting, report separators, and reading a SQL statement from a file.
 * Subclasses call open before any write and close at the end. write throws NullPointerException if
 * open was not called first.
 */
package com.ibm.es.wc.cmd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrawlRecordReader {
	private String filename;
	private PrintWriter fWriter;
	/**
	 * Formats as weekday, day, month name, two-digit year, time and zone offset in English, using
	 * the JVM default time zone. The one formatter is reused by every call on this instance.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss Z", Locale.ENGLISH);

	public void open(String fileName) throws FileNotFoundException {

		setFilename(fileName);

		// The true flag appends to an existing file instead of truncating it. The writer has no
		// auto-flush, so text may stay buffered until close is called.
		fWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getFilename(), true)));
	}

	public void write(String msg) {
		fWriter.println(msg);
	}

	public void close() {
		// the output file may not have been opened yet
		if (fWriter != null) {
			fWriter.close();
		}
	}

	/**
	 * @return the filename
	 */
	private String getFilename() {
		return filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	private void setFilename(String filename) {
		this.filename = filename;
	}

	public void loadDerby() throws ClassNotFoundException {
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
	}

	/**
	 * Shuts Derby databases down
	 * 
	 * @param sDbAnnotationURLShutdown
	 *            the shutdown URL
	 * @throws SQLException
	 */

	public void shutdownDerby(String sDbAnnotationURLShutdown) throws SQLException {
		try {
			DriverManager.getConnection(sDbAnnotationURLShutdown);
		} catch (SQLException se) {
			// derby throws an exception if it shuts down successfully
			if (!se.getSQLState().equals("XJ015")) {
				System.out.println("SQLCODE  = " + se.getErrorCode());
				System.out.println("SQLMSG   = " + se.getMessage());
				System.out.println("SQLSTATE = " + se.getSQLState());
				throw se;
			}
		}
	}

	public String getDateString(long msecs) {
		return timeFormat.format(new Date(msecs));
	}

	String getSeparator() {
		return "===============================================================================";
	}

	String getItemSeparator() {
		return "----------------------------------------------------------------------";
	}

	String getEndSeparator() {
		return "======= End of Data ===========================================================";
	}

	/**
	 * Read in the SQL statement from input file
	 */
	protected String readSQL(String fileName) throws IOException {
		BufferedReader reader = null;
		String sql = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
			// Returns the first line that is non-blank after trimming and does not start with '#',
			// so a statement must fit on one line. If no such line exists, the loop ends with sql
			// set to null and null is returned.
			while ((sql = reader.readLine()) != null) {
				sql = sql.trim();
				if (sql.length() > 0 && !sql.startsWith("#"))
					break;
			}
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException ie) {
			}
		}
		return sql;
	}

}
