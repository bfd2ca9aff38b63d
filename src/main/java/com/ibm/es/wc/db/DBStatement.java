package com.ibm.es.wc.db;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.ArgCheck;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds SQL text in which every "%s" is replaced by the upper-cased schema name, and prepares the
 * statement lazily, once per underlying Connection.
 */
public class DBStatement {

	// -- public constants

	/**
	 * <p>Indicate the updatable result set for SQL statement</p>
	 */
	public static final int S_UPDATABLE = 1;

	// -- public methods
	/**
	 * DBStatement constructor.
	 * 
	 * @param sqlString
	 *            the SQL statement to be managed
	 * @param dbConnection
	 *            the connection that the statement is to be created on
	 */
	public DBStatement (String sqlString, DBConnection dbConnection) throws WebCrawlerException {

		// save the macro sql string
		ArgCheck.nonnullArg(1073742289, "SQL string", sqlString);
		ArgCheck.nonnullArg(1073742289, "database connection", dbConnection);
		m_macroSQLString = sqlString;

		m_dbConnection = dbConnection;
	}

	/**
	 * DBStatement constructor; the statement gets an updatable result set.
	 * 
	 * @param flags
	 *            options for sql operation (not inspected)
	 * @param sqlString
	 *            the SQL statement to be managed
	 * @param dbConnection
	 *            the connection that the statement is to be created on
	 */
	public DBStatement (String sqlString, DBConnection dbConnection, int flags) throws WebCrawlerException {

		// save the macro sql string
		ArgCheck.nonnullArg(1073742289, "SQL string", sqlString);
		ArgCheck.nonnullArg(1073742289, "database connection", dbConnection);
		m_macroSQLString = sqlString;

		m_dbConnection = dbConnection;
		// The flags value is not inspected; using this constructor at all makes the result set
		// updatable.
		m_updatable = true;
	}

	/**
	 * <p>
	 * Adds a batch of statements
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void addBatch() throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.addBatch();
	}

	/**
	 * <p>
	 * Clears the batch of statements
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void clearBatch() throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.clearBatch();
	}

	/**
	 * <p>
	 * Clears this cache
	 * </p>
	 */
	public void clearCache() {

		m_sqlString = null;
		// The next access rebuilds the SQL string and prepares a new statement; the old statement
		// is dropped without being closed.
		m_preparedStatement = null;
	}

	/**
	 * <p>
	 * Closes this DBStatement
	 * </p>
	 * 
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void close() throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		// Like every method here, this prepares a statement first if none exists yet, just so it
		// can be closed.
		ps.close();
	}

	/**
	 * <p>
	 * Sumbits a batch of commands, returns an array of update counts with the same order of command execution
	 * </p>
	 * 
	 * @return an array of update counts with the same order of command execution
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public int[] executeBatch() throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		return ps.executeBatch();

	}

	/**
	 * <p>
	 * Executes this SQL statement
	 * </p>
	 * 
	 * @return result set
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public ResultSet executeQuery() throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		return ps.executeQuery();
	}

	/**
	 * <p>
	 * Executes this SQL statement as an update
	 * </p>
	 * 
	 * @return update count
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public int executeUpdate() throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		return ps.executeUpdate();
	}

	/**
	 * <p>
	 * Loads blob.
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 *            blob
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setBlob (int parameterIndex, Blob x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setBlob(parameterIndex, x);
	}

	/**
	 * <p>
	 * Loads blob as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */

	public void setBlobNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		// Typed setNull calls carry the SQL type; the types used must match the column types.
		ps.setNull(parameterIndex, Types.BLOB);
	}

	/**
	 * <p>
	 * Sets a Byte array
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setBytes (int parameterIndex, byte[] x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setBytes(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets a Double
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setDouble (int parameterIndex, double x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setDouble(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets Double as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setDoubleNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		ps.setNull(parameterIndex, Types.DOUBLE);
	}

	/**
	 * <p>
	 * Sets Bytes as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException
	 *             to handle waiting
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setBytesNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		ps.setNull(parameterIndex, Types.VARBINARY);
	}

	/**
	 * <p>
	 * Sets Int
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setInt (int parameterIndex, int x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setInt(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets Integer as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setIntNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		ps.setNull(parameterIndex, Types.INTEGER);
	}

	/**
	 * <p>
	 * Sets Long
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setLong (int parameterIndex, long x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setLong(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets Long as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setLongNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		ps.setNull(parameterIndex, Types.BIGINT);
	}

	/**
	 * <p>
	 * Sets Short
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setShort (int parameterIndex, short x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setShort(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets Short as a null value
	 * </p>
	 * 
	 * @param parameterIndex
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setShortNull (int parameterIndex) throws InterruptedException, SQLException, WebCrawlerException {

		PreparedStatement ps = _getPreparedStatement();
		ps.setNull(parameterIndex, Types.SMALLINT);
	}

	/**
	 * <p>
	 * Sets String
	 * </p>
	 * 
	 * @param parameterIndex
	 * @param x
	 * @throws InterruptedException
	 *             to handle waiting for entry
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public void setString (int parameterIndex, String x) throws InterruptedException, SQLException, WebCrawlerException {
		PreparedStatement ps = _getPreparedStatement();
		ps.setString(parameterIndex, x);
	}

	/**
	 * <p>
	 * Sets maximun number of rows
	 * </p>
	 * 
	 * @param max
	 * @throws SQLException
	 * @throws InterruptedException
	 *             to handle waiting
	 * @throws WebCrawlerException
	 */
	public void setMaxRows (int max) throws SQLException, InterruptedException, WebCrawlerException {
		_getPreparedStatement().setMaxRows(max);
	}

	/**
	 * <p>
	 * Returns string value of the statement
	 * </p>
	 * 
	 * @return string value of the statement
	 */
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(m_macroSQLString);
		sb.append("]");
		sb.append("[");
		sb.append(m_sqlString);
		sb.append("]");
		sb.append("[");
		sb.append(m_preparedStatement);
		sb.append("]");

		return sb.toString();
	}

	// -- internal implementation

	// -- -- data

	// the database connection implied
	DBConnection m_dbConnection;

	// variants off of which the prepared statement may be made
	String m_macroSQLString;

	String m_sqlString;

	PreparedStatement m_preparedStatement;

	boolean m_updatable;

	Connection m_connection;

	// -- methods
	/**
	 * <p>
	 * Returns PreparedStatement object
	 * </p>
	 * 
	 * @return PreparedStatement object
	 * @throws InterruptedException
	 *             to handle waiting for database connection readiness
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public PreparedStatement _getPreparedStatement() throws InterruptedException, SQLException, WebCrawlerException {

		// Ensure the connection is ready
		Connection connection = m_dbConnection.getConnection();
		// Fails with a state error rather than a NullPointerException when no connection could be
		// obtained.
		ArgCheck.nonnullState(1073742310, "database connection", connection);

		PreparedStatement pst = null;

		synchronized (m_lock) {
			// detect if we have an old pair (prepared statement/connection)
			if (connection != m_connection) {
				// A different Connection invalidates the cached statement, because a prepared
				// statement belongs to the connection that created it.
				m_preparedStatement = null;
				m_sqlString = null;
				m_connection = connection;
			}

			// For example, schema "wc" turns "select * from %s.URL" into "select * from WC.URL".
			if (m_sqlString == null) {
				// set & optimize statement string
				m_sqlString = m_macroSQLString.replaceAll("%s", m_dbConnection.getSchemaName().toUpperCase());
			}

			// create the SQL statement if needed
			if (m_preparedStatement == null) {
				if (m_updatable) {
					// Forward-only and updatable, so rows can be changed through the ResultSet but
					// only read in one pass.
					m_preparedStatement = m_connection.prepareStatement(m_sqlString,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
				}
				else {
					m_preparedStatement = m_connection.prepareStatement(m_sqlString);
				}
			}
			// Copied inside the lock so the caller gets a consistent statement even if another
			// thread resets the cache.
			pst = m_preparedStatement;
		}

		return pst;
	}

	Object m_lock = new Object();
}
