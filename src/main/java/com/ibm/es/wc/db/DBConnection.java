package com.ibm.es.wc.db;

import com.ibm.es.wc.WebCrawlerException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps one JDBC Connection that is opened lazily on first use through the DBConnectionManager
 * thread, using the auto-commit mode remembered before opening.
 */
public class DBConnection {

	// -- public constants
	/**
	 * The default metadata table name
	 */
	public static final String s_addURLTableName = "ADDURLRDS";

	/**
	 * The default metadata table name
	 */
	public static final String s_tmpURLTableName = "TMPADDURLRDS";
	
	/**
	 * The default metadata table name
	 */
	public static final String s_archiveEntryTableName = "ARCHIVEDATA";
	
	/**
	 * DBConnection constructor.
	 * 
	 * @param dbConfig
	 *            the configuration for the connection
	 */
	DBConnection(DBConfig dbConfig) {

		m_dbConfig = dbConfig;

	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DBConnection:");

		sb.append(" db" + ":" + m_dbConfig.getDBName());
		sb.append(" sch:" + m_dbConfig.getSchemaName());
		sb.append(" user:" + m_dbConfig.getUserName());
		// getPassword never returns null, so this always prints the mask and never the password
		// itself.
		sb.append(" pw:" + (m_dbConfig.getPassword() == null ? "null" : "***"));
		if (m_connection == null) {
			sb.append(" (unconnected)");
		}
		else {
			// Any SQLException from these probes is appended to the text rather than thrown, so
			// toString never fails on a broken connection.
			try {
				sb.append(" ac:" + m_connection.getAutoCommit());
				sb.append(" cat:" + m_connection.getCatalog());
				sb.append(" iso:" + m_connection.getTransactionIsolation());
				sb.append(" cls:" + m_connection.isClosed());
				sb.append(" ro:" + m_connection.isReadOnly());
			}
			catch (SQLException ex) {
				sb.append(" Error: " + ex.getMessage());
			}
		}

		return sb.toString();
	}

	/**
	 * <p>
	 * Closes this DBConnection
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void close() throws InterruptedException, SQLException, WebCrawlerException {
		// Calling close on an unopened DBConnection first opens a connection just to close it;
		// m_connection keeps the closed object afterwards.
		getConnection().close();
	}

	/**
	 * <p>
	 * Commits records in this DBConnection
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void commit() throws InterruptedException, SQLException, WebCrawlerException {
		getConnection().commit();
	}

	/**
	 * <p>
	 * Rolls back records in this DBConnection
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void rollback() throws InterruptedException, SQLException, WebCrawlerException {
		getConnection().rollback();
	}

	/**
	 * <p>
	 * Sets new auto-commit mode in this DBConnection
	 * </p>
	 * 
	 * @param autoCommit
	 *            the new auto-commit mode.
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setAutoCommit(boolean autoCommit) throws InterruptedException, SQLException, WebCrawlerException {

		// Before the first open, the mode is stored and applied by makeConnection; afterwards it
		// goes straight to the live connection.
		if (m_connection == null) {
			// remember for when opened
			m_configuredAutoCommit = autoCommit;
		}
		else {
			// apply to the open connection
			m_connection.setAutoCommit(autoCommit);
		}

	}

	// -- internal implementation
	// -- -- data
	// note: if there are any other configuration items add them here
	// & add an accessor below
	private DBConfig m_dbConfig;

	// note: if there are any other configuration items add them here
	// & add an accessor below
	private boolean m_configuredAutoCommit = true;

	// the connection, null if unconnected
	private Connection m_connection;

	// -- -- methods
	/**
	 * <p>
	 * Makes a connection ready as much as possible for this DBConnection
	 * </p>
	 * 
	 * @return Connection
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	Connection getConnection() throws InterruptedException, SQLException, WebCrawlerException {

		// get connection
		if (m_connection == null) {
			// Blocks until the manager thread has opened the connection or failed; on failure
			// m_connection stays null and the next call tries again.
			m_connection = DBConnectionManager.instance().makeConnection(m_dbConfig, m_configuredAutoCommit);
		}

		// return Connection object
		return m_connection;
	}

	/**
	 * <p>
	 * Returns schema name
	 * </p>
	 * 
	 * @return schema name
	 */
	String getSchemaName() {

		return m_dbConfig.getSchemaName();
	}

}
