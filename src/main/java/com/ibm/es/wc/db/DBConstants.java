package com.ibm.es.wc.db;

/**
 * <p>The interface provide constants used in database</p> 
 */
public interface DBConstants {

	// database error codes
	/**
	 * <p>This constant is related to database definition</p>
	 */
	static final int S_SQLEC_DUPLICATE_UNIQUE_KEY = -803;
	/**
	 * <p>This constant is related to database definition</p>
	 */
	static final int S_SQLEC_CS_DATABASE_NOT_FOUND = 40000;
	/**
	 * <p>This constant is related to database definition</p>
	 */
	static final int S_SQLEC_CS_DATABASE_SHUT_DOWN = 45000;
	/**
	 * <p>This constant is related to database definition</p>
	 */
	static final int S_SQLEC_CS_SYSTEM_SHUT_DOWN = 50000;

	// sizes
	// NOTE: some of these must be matched up with appropriate table columns!
	/**
	 * <p>The size of robots.txt in schema definition</p>
	 */
	static final int S_DDL_MAX_DB_ROBOTS_TXT_LENGTH = 32600;

	// table names
	/**
	 * <p>The table name of BUCKET</p>
	 */
	static final String DB_TABLENAME_BUCKET = "BUCKET";
	/**
	 * <p>The table name of URL</p>
	 */
	static final String DB_TABLENAME_URL = "URL";
	/**
	 * <p>The table name of ROBOTS</p>
	 */
	static final String DB_TABLENAME_ROBOTS = "ROBOTS";
	/**
	 * <p>The table name of IPv4 addresses</p>
	 */
	static final String DB_TABLENAME_IPV4 = "IPV4";
	/**
	 * <p>The table name of IPv6 addresses</p>
	 */
	static final String DB_TABLENAME_IPV6 = "IPV6";
	/**
	 * <p>The table name of ARCHIVEDATA</p>
	 */
	static final String DB_TABLENAME_ARCHIVEDATA = "ARCHIVEDATA";
	/**
	 * <p>The table name of RSSURL</p>
	 */
	static final String DB_TABLENAME_URL_RSS = "RSSURL";
	
	// special robots.txt entry for timed out sessions
	static final String TXT_ROBOTS_FORCE_OUT = "User-agent: *\nDisallow: /\n";
	/**
	 * Computed at class load from the robots text above, which has 26 characters.
	 */
	static final int TXT_ROBOTS_FORCE_OUT_LENGTH = TXT_ROBOTS_FORCE_OUT.length();
	
	//-------------------------------------------
	// Derby error codes
	String DERBY_SQLSTATE_DUPLICATE_UNIQUE_KEY = "23505";
}
