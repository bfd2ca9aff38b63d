/*
 * Dumps every row of the ESADMIN.BUCKET table of an embedded Derby database into a text report,
 * one block of host fields per row. main checks the arguments and hands off to doJob. doJob loads
 * the driver and opens the report through the inherited CrawlRecordReader helpers, then queries
 * the table and writes each row between item separators. It ends with a row count and an end
 * marker. On success Derby is shut down only after the result set, statement and connection are
 * closed, and the report writer is closed in the finally block whether or not the query succeeds.
 */
package com.ibm.es.wc.cmd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads out all records in the bucket table. Information about the records
 * retrieved is written to a file.
 * 
 */
public class BucketReader extends CrawlRecordReader {

	public static void help() {
		System.out.println("Usage:");
		System.out.println("\tjava -jar URLFethcer.jar <directory> <outputfile>");
		System.out.println("\n");
	}

	/**
	 * Needs at least the database directory and the output file; extra arguments are ignored. Any
	 * failure, including SQL errors rethrown by doJob, is printed as a stack trace, and main then
	 * returns normally instead of exiting with a failure status.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			help();
			System.exit(-1);
		}
		String directory;
		String output;
		try {
			directory = args[0];
			output = args[1];
			BucketReader reader = new BucketReader();
			reader.doJob(directory, output);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads out all records in the bucket table. Information about the records
	 * retrieved is written to file <code>outputFile</code>.
	 * 
	 * @param dbPath
	 *            Bucket db directory
	 * @param outputFile
	 *            The name of the file to write information to.
	 */
	public void doJob(String dbPath, String outputFile) throws Throwable {

		Connection conn = null;
		ResultSet result = null;
		Statement statement = null;
		SQLException sqlExp;

		// The driver must load and the report must be open before the first write. open appends,
		// so repeated runs add to the same file.
		try {
			loadDerby();
			open(outputFile);
			write(getSeparator());
			write("Operation Start Time: " + getDateString(System.currentTimeMillis()));
			write("Path:" + dbPath);
			write(getItemSeparator());
			String SELECT_A = "SELECT hosthash, protonum, hostname, port, dnsdate, dnsfailcount, "
					+ "robotsdate, robotsfailcount, servertype, volatile, "
					+ "activatedate, scandate, scancount, crawldate, uncrawledcount, "
					+ "deactivatedate from ESADMIN.BUCKET";
			String sSourceURL = "jdbc:derby:" + dbPath;
			String sSourceShutdownURL = "jdbc:derby:;shutdown=true";
			conn = DriverManager.getConnection(sSourceURL);
			statement = conn.createStatement();
			result = statement.executeQuery(SELECT_A);
			int i = 0;
			while (result.next()) {
				i++;
				long hosthash = result.getLong(1);
				int protonum = result.getInt(2);
				String hostname = result.getString(3);
				int port = result.getInt(4);
				// Date columns are read as int seconds and widened to long before being scaled to
				// milliseconds. Multiplying in int would overflow for any value above 2,147,483;
				// for example, 1,200,000,000 s becomes 1,200,000,000,000 ms, far beyond the int
				// range.
				long dnsdate = (long) result.getInt(5) * 1000L;
				int dnsfailcount = result.getInt(6);
				long robotsdate = (long) result.getInt(7) * 1000L;
				int robotsfailcount = result.getInt(8);
				String servertype = result.getString(9);
				int volatility = result.getInt(10);
				long activatedate = (long) result.getInt(11) * 1000L;
				long scandate = (long) result.getInt(12) * 1000L;
				int scancount = result.getInt(13);
				long crawldate = (long) result.getInt(14) * 1000L;
				int uncrawledCount = result.getInt(15);
				long deactivatedate = (long) result.getInt(16) * 1000L;
				write("hostname:" + hostname);
				write("\tPort:" + port);
				write("\tprotoNum:" + protonum);
				write("\tServer:" + servertype);
				write("\thosthash:" + hosthash);
				write("\tUncrawled #docs:" + uncrawledCount);
				write("\tDNS Date:        " + getDateString(dnsdate) + "(" + dnsdate + ")");
				write("\tRobot Date:      " + getDateString(robotsdate) + "(" + robotsdate + ")");
				write("\tScan Date:       " + getDateString(scandate) + "(" + scandate + ")");
				write("\tScan count:" + scancount);
				write("\tDNS FailCount:" + dnsfailcount);
				write("\tRobot FailCount" + robotsfailcount);
				write("\tActivate Date:   " + getDateString(activatedate) + "(" + activatedate + ")");
				write("\tCrawl Date:      " + getDateString(crawldate) + "(" + crawldate + ")");
				write("\tDeactivate Date: " + getDateString(deactivatedate) + "(" + deactivatedate + ")");
				write("\tIsVolatile:" + volatility);

				conn.commit();
				write(getItemSeparator());
			}
			// i counts the rows read, so an empty table still yields a complete report with a
			// count of 0.
			write("Number of documents: " + i);
			write(getItemSeparator());
			write(getEndSeparator());
			result.close();
			statement.close();
			conn.close();
			shutdownDerby(sSourceShutdownURL);
		} catch (SQLException e) {
			sqlExp = e;
			// Walks the chain of SQL exceptions so every linked error is printed, then rethrows
			// the original to main.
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
