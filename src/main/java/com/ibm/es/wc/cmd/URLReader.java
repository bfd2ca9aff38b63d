/*
 * Runs a caller-supplied query against an embedded Derby database and writes each returned row as
 * a block in a text report, tallying the first column as an HTTP status code. main requires the
 * database directory, the SQL file and the output file, with an optional row limit. doJob reads
 * the statement through readSQL, applies the limit and walks the result set. It finishes with the
 * status-code summary, which is also printed to the console. Rows are read by position, so the
 * query must return at least thirteen columns in the positions and types the loop reads.
 */
package com.ibm.es.wc.cmd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class URLReader extends CrawlRecordReader {

	public static void help() {
		System.out.println("Usage:");
		System.out.println("\tjava -jar URLFethcer.jar <directory> <sqlfile> <outputfile> <max_count>");
		System.out.println("\n");
	}

	/**
	 * read the records from derby SQL database
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			help();
			System.exit(-1);
		}

		String directory;
		String output;
		try {
			int maxCount = -1;
			directory = args[0];
			String sqlFile = args[1];
			output = args[2];
			if (args.length > 3) {
				// A non-numeric limit throws NumberFormatException, which the catch below prints
				// as a stack trace before any database work starts.
				maxCount = Integer.parseInt(args[3]);
			}
			URLReader reader = new URLReader();
			reader.doJob(directory, sqlFile, output, maxCount);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Read out a limited number of records in the doc table using SQL in
	 * <code>sqlFile</code>. Information about the records retrieved is written
	 * to <code>outputFile</code>.
	 * 
	 * @param dbPath
	 *            DOC db directory
	 * @param sqlFile
	 *            The name of the file containing SQL statement
	 * @param outputFile
	 *            The name of the file to write information to.
	 * @param maxCount
	 *            The limit to the maximum number of records that need to be
	 *            read. If maxCount<=0 then this limit is ignored.
	 */
	public void doJob(String dbPath, String sqlFile, String outputFile, int maxCount) throws Throwable {

		Connection conn = null;
		ResultSet result = null;
		Statement statement = null;
		SQLException sqlExp;

		try {
			loadDerby();
			open(outputFile);
			write(getSeparator());
			write("Operation Start Time: " + getDateString(System.currentTimeMillis()));
			write("Path:" + dbPath);
			write(getItemSeparator());
			String query = readSQL(sqlFile);
			String sSourceURL = "jdbc:derby:" + dbPath;
			String sSourceShutdownURL = "jdbc:derby:;shutdown=true";
			conn = DriverManager.getConnection(sSourceURL);
			statement = conn.createStatement();
			// Zero or a negative limit, including the default -1, leaves the statement unlimited.
			if (maxCount > 0) {
				statement.setMaxRows(maxCount);
			}
			result = statement.executeQuery(query);
			HTTPCodes hc = new HTTPCodes();
			while (result.next()) {
				short httpcode = result.getShort(1);
				short httpcodeCount = result.getShort(2);
				long hosthash = result.getLong(3);
				long discoverer = result.getLong(4);
				// Date columns hold seconds and are scaled to milliseconds, with the
				// multiplication done in long arithmetic.
				long crDate = (long) (1000L * result.getLong(5));
				long crawlDate = (long) (1000L * result.getLong(6));
				long reCrawlDate = (long) (1000L * result.getLong(7));
				long serverDate = (long) (1000L * result.getLong(8));
				long expireDate = (long) (1000L * result.getLong(9));
				long modifiedDate = (long) (1000L * result.getLong(10));
				long fingerPrint = result.getLong(11);
				int flags1 = result.getInt(12);
				String urlstr = result.getString(13);
				hc.addHttpCode(httpcode);
				write(httpcode + " : " + urlstr);
				write("\tHTTP Code Count:" + httpcodeCount);
				write("\thosthash:" + hosthash);
				write("\tdiscoverer:" + discoverer);
				// A zero date is printed as "0" instead of being formatted, since formatting 0 ms
				// would show the epoch rather than an unset value.
				write("\tCrawl Date:         " + ((crawlDate == 0) ? "0" : getDateString(crawlDate)) + "("
						+ crawlDate + ")");
				write("\tRecrawl Date:       " + ((reCrawlDate == 0) ? "0" : getDateString(reCrawlDate)) + "("
						+ reCrawlDate + ")");
				write("\tCreate Date:        " + ((crDate == 0) ? "0" : getDateString(crDate)) + "(" + crDate + ")");
				write("\tServer Date:        " + ((serverDate == 0) ? "0" : getDateString(serverDate)) + "("
						+ serverDate + ")");
				write("\tExpired Date:       " + ((expireDate == 0) ? "0" : getDateString(expireDate)) + "("
						+ expireDate + ")");
				write("\tModified Date:      " + ((modifiedDate == 0) ? "0" : getDateString(modifiedDate)) + "("
						+ modifiedDate + ")");
				write("\tfinger print:       " + fingerPrint);
				write("\tflags1:" + flags1);

				write(getItemSeparator());
			}
			// getResult builds the same text each time, so the console and the report receive
			// identical summaries.
			System.out.println(hc.getResult());
			write(hc.getResult());
			write(getItemSeparator());
			write(getEndSeparator());
			result.close();
			statement.close();
			conn.close();
			shutdownDerby(sSourceShutdownURL);
		} catch (SQLException e) {
			sqlExp = e;
			// Prints each exception in the SQLException chain, then rethrows the first so main
			// reports it.
			while (sqlExp != null) {
				System.out.println("SQLCODE  = " + sqlExp.getErrorCode());
				System.out.println("SQLMSG   = " + sqlExp.getMessage());
				System.out.println("SQLSTATE = " + sqlExp.getSQLState());
				sqlExp = sqlExp.getNextException();
			}
			throw e;
		} finally {
			close();
		}
	}

}
