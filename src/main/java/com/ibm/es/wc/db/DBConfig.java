package com.ibm.es.wc.db;

/**
 * Holds the connection settings for one database; the two-argument constructor leaves user and
 * password null, which the getters turn into empty strings.
 */
public class DBConfig {

	/**
	 * <p>
	 * Constructs DBConfig object
	 * </p>
	 * 
	 * @param dbName
	 *            database name
	 * @param schemaName
	 *            schema name
	 * @param user
	 *            user name
	 * @param password
	 *            password
	 */
	public DBConfig(String dbName, String schemaName, String user, String password) {
		m_dbName = dbName;
		m_schemaName = schemaName;
		m_userName = user;
		m_password = password;
	}

	/**
	 * <p>
	 * Constructs DBConfig object
	 * </p>
	 * 
	 * @param dbName
	 *            database name
	 * @param schemaName
	 *            schema name
	 */
	public DBConfig(String dbName, String schemaName) {
		m_dbName = dbName;
		m_schemaName = schemaName;
	}

	/**
	 * <p>
	 * Returns database name.
	 * </p>
	 * 
	 * @return database name
	 */
	public String getDBName() {
		return m_dbName;
	}

	/**
	 * <p>
	 * Returns schema name.
	 * </p>
	 * 
	 * @return schema name
	 */
	public String getSchemaName() {
		return m_schemaName;
	}

	/**
	 * <p>
	 * Returns user name.
	 * </p>
	 * 
	 * @return user name
	 */
	public String getUserName() {
		// A null user is returned as an empty string so it can be put into a Properties object
		// without failing.
		if (m_userName == null)
			return "";
		return m_userName;
	}

	/**
	 * <p>
	 * Returns password.
	 * </p>
	 * 
	 * @return password
	 */
	public String getPassword() {
		// A null password is returned as an empty string for the same reason, so this getter never
		// returns null.
		if (m_password == null)
			return "";
		return m_password;
	}

	// user name of database
	String m_userName;
	// password of database user
	String m_password;
	// database name, like Webcrawler
	String m_dbName;
	// schema name of the database tables
	String m_schemaName;

};
