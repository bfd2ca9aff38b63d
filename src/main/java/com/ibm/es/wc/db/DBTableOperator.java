/*
 * Makes sure the crawler's tables exist and that the URL table has the HOPS column, creating what
 * is missing. checkTables runs the class-path script web_cs.sql through _executeSQL, with
 * statement errors ignored, in two cases: when the Derby directory is absent, or when any of the
 * seven tables is not found in the schema. It then adds HOPS when _existColumn does not find it.
 * Each helper opens its own connection from DBConnectionManager.createLocalConnection and closes
 * it, so calls share no connection state. An SQLException is wrapped in a WebCrawlerException,
 * logged, recorded in the Ant status and rethrown.
 */
package com.ibm.es.wc.db;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.WCSessionInfo;
import com.ibm.es.wc.err.GenericException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class DBTableOperator {

	private static Logger logger = LogManager.instance().getLogger(DBTableOperator.class);

	public static final String TABLE_BUCKET = "BUCKET";
	public static final String TABLE_ROBOTS = "ROBOTS";
	public static final String TABLE_IPV4 = "IPV4";
	public static final String TABLE_IPV6 = "IPV6";
	public static final String TABLE_URL = "URL";
	public static final String TABLE_ARCHIVEDATA = "ARCHIVEDATA";
	public static final String TABLE_RSSURL = "RSSURL";

	public static final String COLUMN_HOPS = "HOPS";

	public static final String TYPE_INTEGER = "INTEGER";

	private static DBTableOperator instance;

	private static final String SQL_FILE = "web_cs.sql";

	/**
	 * Creates the shared instance on first use; the method is synchronized, so concurrent first
	 * calls cannot build two.
	 */
	public static synchronized DBTableOperator instance() {
		if (instance == null) {
			instance = new DBTableOperator();
		}
		return instance;
	}

	/**
	 * check tables and create tables if they don't exist
	 * 
	 * @throws WebCrawlerException
	 */
	public void checkTables()
	throws WebCrawlerException {

		// retrieve session info
		WCSessionInfo sessionInfo = WCSessionInfo.instance();

		try {

			String schemaName = sessionInfo.getSchemaName();
			String derbyDirName = sessionInfo.getDerbyDirName();

			File derbyDir = new File(derbyDirName);
			// With no Derby directory, no table lookup is done and the script runs at once.
			if (!derbyDir.exists()) {
				// create necessary tables
				_executeSQL(SQL_FILE, schemaName, true);
			}
			else {

				// check table existence
				if (!_existTable(schemaName, TABLE_BUCKET) || !_existTable(schemaName, TABLE_ROBOTS)
					|| !_existTable(schemaName, TABLE_IPV4) || !_existTable(schemaName, TABLE_IPV6)
					|| !_existTable(schemaName, TABLE_URL) || !_existTable(schemaName, TABLE_RSSURL)
					|| !_existTable(schemaName, TABLE_ARCHIVEDATA)) {

					// create necessary tables, ignoring errors for ones that exist
					_executeSQL(SQL_FILE, schemaName, true);
				}

			}

			// add column that doesn't exist
			if (!_existColumn(schemaName, TABLE_URL, COLUMN_HOPS)) {

				// This check runs on every call, after any table creation. If the URL table is
				// still missing, no column is found and the ALTER fails with an SQLException,
				// which is handled below.
				_addColumn(schemaName, TABLE_URL, COLUMN_HOPS, TYPE_INTEGER);
			}
		}
		catch (SQLException sqle) {
			// The message arguments are the URL table name and the vendor error code and SQLState
			// as strings. String.valueOf turns a null SQLState into "null".
			Object[] arguments = { TABLE_URL, String.valueOf(sqle.getErrorCode()), String.valueOf(sqle.getSQLState()) };
			Message message = new Message(1073744295, 67113791, arguments, sqle);

			logger.error(message);
			WebCrawlerException ce = new WebCrawlerException(message);
			Ant.instance().getAntStatus().addMessageStatus(ce);

			throw ce;
		}
		catch (WebCrawlerException e) {
			GenericException ce = new GenericException(1073744295, "An unexpected Exception while checking tables", e);
			logger.error(ce.getCrawlerMessage());
			Ant.instance().getAntStatus().addMessageStatus(ce);
			throw ce;
		}
	}

	// -- -- methods
	/**
	 * <p>
	 * check if the table exists
	 * </p>
	 * 
	 * @param schemaName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	private boolean _existTable(String schemaName, String tableName)
	throws SQLException, WebCrawlerException {

		// Names are upper-cased because the metadata lookup matches names as stored, and unquoted
		// identifiers are stored in upper case.
		Connection connection = DBConnectionManager.instance().createLocalConnection();

		DatabaseMetaData dbmd = connection.getMetaData();
		String catalog = connection.getCatalog();
		schemaName = schemaName.toUpperCase();
		String table = tableName.toUpperCase();
		String[] types = { "TABLE" };

		ResultSet rs = dbmd.getTables(catalog, schemaName, table, types);

		// True if at least one table row matches. The name is used as a pattern, where "_" would
		// match any character; none of the table names here contain one.
		boolean exists = rs.next();

		connection.rollback();
		rs.close();
		rs = null;

		connection.close();
		connection = null;

		return exists;
	}

	/**
	 * Builds statements from the script. Lines are trimmed, lines starting with "--" are skipped,
	 * and the schema replaces {0} through MessageFormat. Text accumulates until a line ends with
	 * ";". For example, with schema WC, "CREATE TABLE {0}.URL (" followed by "ID INT);" yields
	 * "CREATE TABLE WC.URL (ID INT)". Lines are joined with no separator, and a literal single
	 * quote in the script must be doubled for MessageFormat.
	 */
	private void _executeSQL(String resourcePath, String schema, boolean ignoreErrors)
	throws SQLException, WebCrawlerException {
		// get sql setup stream

		InputStream inputStream = DBTableOperator.class.getResourceAsStream(resourcePath);
		if (inputStream == null) {
			GenericException e = new GenericException(1073744297, "Could not read sql : " + resourcePath);
			logger.error(e.getCrawlerMessage());
			Ant.instance().getAntStatus().addMessageStatus(e);
			throw e;
		}

		Connection connection = null;
		try {

			connection = DBConnectionManager.instance().createLocalConnection();
			synchronized (connection) {
				try {
					// create reader for the input stream
					InputStreamReader isr = new InputStreamReader(inputStream);
					Statement st = connection.createStatement();
					// read the appropriate DDL
					try {
						BufferedReader br = new BufferedReader(isr);
						try {
							StringBuffer stmt = new StringBuffer(256);
							for (;;) {
								String line = br.readLine();
								if (line == null) {
									break;
								}

								String l = line.trim();
								if (l.startsWith("--")) {
									continue;
								}

								String sql = MessageFormat.format(l, new Object[] { schema });
								stmt.append(sql);

								// The trailing ";" is removed before execute, because execute
								// takes one statement without a terminator.
								if (sql.endsWith(";")) {
									// remove it
									stmt.deleteCharAt(stmt.length() - 1);
									try {
										logger.debug(1073744297, "sql = " + stmt.toString());
										st.execute(stmt.toString());
									}
									catch (SQLException e) {
										// With ignoreErrors set, the failed statement is skipped
										// and the buffer is still cleared, so later statements
										// run. checkTables depends on this when it re-runs CREATE
										// statements for tables that already exist.
										if (!ignoreErrors) {
											GenericException ge = new GenericException(1073744297, "failed to _executeSQL", e);
											logger.error(ge.getCrawlerMessage());
											throw ge;
										}
									}

									// flush statement buffer
									stmt.setLength(0);
								}
							}
						}
						finally {
							br.close();
						}
					}
					finally {
						isr.close();
					}
					st.close();
					connection.commit();
				}
				catch (IOException ex) {
					GenericException ge = new GenericException(1073744297, "failed to _executeSQL", ex);

					logger.error(ge.getCrawlerMessage());
					throw ge;
				}
			}
		}
		finally {
			// clean off the DDL stream if last time
			try {
				// This close also covers a failure in createLocalConnection, which happens before
				// the reader that would otherwise close the stream is built.
				inputStream.close();
			}
			catch (IOException ex) {
			}

			if (connection != null) {
				connection.close();
				connection = null;
			}
		}

	}

	/**
	 * add a column
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param columnName
	 * @param columnType
	 * @throws WebCrawlerException
	 * @throws SQLException
	 */
	public void _addColumn(String schemaName, String tableName, String columnName, String columnType)
	throws WebCrawlerException, SQLException {

		Connection connection = DBConnectionManager.instance().createLocalConnection();
		Statement st = connection.createStatement();

		tableName = tableName.toUpperCase();
		columnName = columnName.toUpperCase();
		columnType = columnType.toUpperCase();
		StringBuilder sql = new StringBuilder();
		sql.append("alter table ");
		// Produces "alter table <schema>.URL add column HOPS INTEGER". The schema is not
		// upper-cased here, unlike in the lookups; as an unquoted identifier it is folded to upper
		// case by the database.
		sql.append(schemaName).append(".").append(tableName);
		sql.append(" add column ");

		sql.append(columnName).append(" ").append(columnType);
		st.execute(sql.toString());
		connection.commit();
		st.close();
		st = null;
		connection.close();
		connection = null;
	}

	/**
	 * check if the column exists
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param columnName
	 * @return
	 * @throws WebCrawlerException
	 * @throws SQLException
	 */
	public boolean _existColumn(String schemaName, String tableName, String columnName)
	throws WebCrawlerException, SQLException {

		Connection connection = DBConnectionManager.instance().createLocalConnection();

		DatabaseMetaData dbmd = connection.getMetaData();
		String catalog = connection.getCatalog();
		schemaName = schemaName.toUpperCase();
		tableName = tableName.toUpperCase();

		columnName = columnName.toUpperCase();

		// Column lookup with every name upper-cased to match the stored form; true when any row is
		// returned.
		ResultSet rs = dbmd.getColumns(catalog, schemaName, tableName, columnName);

		boolean exists = rs.next();

		connection.rollback();
		rs.close();
		rs = null;

		connection.close();
		connection = null;

		return exists;
	}
}
