package com.ibm.es.wc.cmd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Updates records in a Derby database. The SQL statement is read from a
 * user specified file.
 * 
 */
public class URLWriter extends CrawlRecordReader {

	public static void help() {
		System.out.println("Usage:");
		System.out.println("\tjava -jar URLFethcer.jar <directory> <sql_file>");
		System.out.println("\n");
	}

	/**
	 * run an update statement against a derby SQL database
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Both the database directory and the SQL file are required.
		if (args.length < 2) {
			help();
			System.exit(-1);
		}

		String directory;
		String sqlFile;

		try {
			directory = args[0];
			sqlFile = args[1];
			URLWriter writer = new URLWriter();
			writer.doJob(directory, sqlFile);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Update the database at <code>dbPath</code>. SQL statement is read from
	 * file <code>sqlFile</code>.
	 * 
	 * @param dbPath
	 *            DOC db path
	 * @param sqlFile
	 *            The name of the file containing SQL statement
	 */
	public void doJob(String dbPath, String sqlFile) throws Throwable {

		Connection conn = null;
		Statement statement = null;

		try {
			loadDerby();
			// Only the first SQL line that is not a comment is run, as a single statement.
			String sql = readSQL(sqlFile);
			String sSourceURL = "jdbc:derby:" + dbPath;
			String sSourceShutdownURL = "jdbc:derby:;shutdown=true";
			conn = DriverManager.getConnection(sSourceURL);
			statement = conn.createStatement();
			// executeUpdate returns the number of affected rows; DDL statements return 0.
			long result = statement.executeUpdate(sql);
			// A result of 0 means no rows matched or the statement was not a DML statement.
			if (result == 0) {
				System.out.println("No record was updated successfully.");
			} else if (result == 1) {
				System.out.println(result + "record was updated successfully.");
			} else {
				System.out.println(result + "records were updated successfully.");
			}
			// The engine is shut down before the finally block, so the closes there may act on an
			// already closed connection; their errors are ignored.
			shutdownDerby(sSourceShutdownURL);
		} catch (SQLException e) {
			SQLException sqlExp;
			sqlExp = e;
			while (sqlExp != null) {
				System.out.println("SQLCODE  = " + sqlExp.getErrorCode());
				System.out.println("SQLMSG   = " + sqlExp.getMessage());
				System.out.println("SQLSTATE = " + sqlExp.getSQLState());
				sqlExp = sqlExp.getNextException();
			}
			throw e;
		} finally {
			// Close errors are swallowed so they cannot replace an SQLException that is already
			// being thrown.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				// ignore
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

}
