/*
 * Dumps rows of the ESADMIN.URL table of an embedded Derby database into a text report, one block
 * per URL, and tallies their HTTP status codes. It matches URLReader except that the query is
 * fixed in code rather than read from a file. main therefore needs only the database directory and
 * the output file, with an optional row limit as the third argument. doJob writes a header, the
 * row blocks, the status summary (also shown on the console) and an end marker. It shuts Derby
 * down after the connection closes and closes the report in the finally block.
 */
package com.ibm.es.wc.cmd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads out all records in the doc table. Information about the records
 * retrieved is written to a file.
 * 
 */
public class URLReader2 extends CrawlRecordReader {

	public static void help() {
		System.out.println("Usage:");
		System.out.println("\tjava -jar URLFethcer.jar <directory> <outputfile> <max_count>");
		System.out.println("\n");
	}

	public static void main(String[] args) {
		// With fewer than two arguments, the usage text is printed and the JVM exits with status
		// -1.
		if (args.length < 2) {
			help();
			System.exit(-1);
		}

		String directory;
		String output;
		try {
			int maxCount = -1;
			directory = args[0];
			output = args[1];
			if (args.length > 2) {
				maxCount = Integer.parseInt(args[2]);
			}
			URLReader2 reader = new URLReader2();
			reader.doJob(directory, output, maxCount);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads out all records in the doc table. Information about the records
	 * retrieved is written to file <code>outputFile</code>.
	 * 
	 * @param dbPath
	 *            DOC db directory
	 * @param outputFile
	 *            The name of the file to write information to.
	 * @param maxCount
	 *            The limit to the maximum number of records that need to be
	 *            read. If maxCount<=0 then this limit is ignored.
	 */
	public void doJob(String dbPath, String outputFile, int maxCount) throws Throwable {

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
			String SELECT_A = "SELECT httpcode, httpcodecount, hosthash, discoverer, creationdate, crawldate, recrawldate, "
					+ "serverdate, expiredate, modifieddate, fingerprint, flags1, urlstr from ESADMIN.URL";

			String sSourceURL = "jdbc:derby:" + dbPath;
			String sSourceShutdownURL = "jdbc:derby:;shutdown=true";
			conn = DriverManager.getConnection(sSourceURL);
			statement = conn.createStatement();
			// setMaxRows caps the number of rows the result set returns; a limit of zero or below
			// keeps all rows.
			if (maxCount > 0) {
				statement.setMaxRows(maxCount);
			}
			result = statement.executeQuery(SELECT_A);
			HTTPCodes hc = new HTTPCodes();
			while (result.next()) {
				// Column positions match the SELECT list above, so changing its order requires
				// changing these indexes too.
				short httpcode = result.getShort(1);
				short httpcodeCount = result.getShort(2);
				long hosthash = result.getLong(3);
				long discoverer = result.getLong(4);
				// Stored dates are seconds; multiplying by 1000L gives the milliseconds
				// getDateString expects.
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
				// Zero dates print as "0" so an unset value is not shown as the epoch.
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

			System.out.println(hc.getResult());
			write(hc.getResult());
			write(getItemSeparator());
			write(getEndSeparator());
			result.close();
			statement.close();
			conn.close();
			// Shutdown comes after the connection is closed. Derby reports a normal shutdown as an
			// exception, which shutdownDerby absorbs.
			shutdownDerby(sSourceShutdownURL);
		} catch (SQLException e) {
			sqlExp = e;
			// Every exception in the chain is printed before the first is rethrown, and the
			// finally block still closes the report.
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
