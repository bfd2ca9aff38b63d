/*
 * Keeps one process-wide set of session settings: crawler and collection IDs, the DataCollection
 * server address and login, and the names and login for the crawler and add-URL databases. Callers
 * get the shared object from instance() and then read or replace each value through an accessor.
 * Every accessor is synchronized on that one object, so a value set by one thread is seen by the
 * next reader. No value is checked when it is set.
 */
package com.ibm.es.wc.cfg;

public class WCSessionInfo
{
	// Section for constants
	public static final String DL_DEFAULT_SERVER = "localhost";

	public static final int DL_DEFAULT_PORT = 6668;

	private static final String SCHEMANAME_LOCAL = "ESADMIN";

	// Variables for session info.
	// The crawler ID
	private String m_crawlerID = null;

	// The Collection ID
	private String m_colID = null;

	// The server name of the DataCollection server
	private String m_dlServer = DL_DEFAULT_SERVER;
	// The listening port of the DataCollection server
	private int m_dlPort = DL_DEFAULT_PORT;

	// The ID that the crawler uses to log onto the DataCollection
	private String m_dlID = null;
	// The Password that the crawler uses to log onto the DataCollection
	private String m_dlPassword = null;

	// The name of the Crawler database
	private String m_databaseName = null;

	private String m_derbyDirName = null;

	private String m_addURLDBName = null;

	/**
	 * Unlike the other strings it has no explicit initializer, but as a field it still starts as
	 * null.
	 */
	private String m_addURLSchema;

	private String m_addURLUserName = null;
	private String m_addURLPassword = null;

	/**
	 * Created on the first call to instance() and then returned to every later caller; nothing
	 * here resets it.
	 */
	private static WCSessionInfo instance;

	/**
	 * Synchronized on the class so that two concurrent first calls cannot each build a separate
	 * object.
	 */
	public static synchronized WCSessionInfo instance() {
		if (instance == null) {
			instance = new WCSessionInfo();
		}

		return (instance);
	}

	/**
	 * Protected rather than private, but instance() only ever builds this exact class.
	 */
	protected WCSessionInfo() {
	}

	public synchronized String getCrawlerID() {
		return m_crawlerID;
	}

	public synchronized void setCrawlerID(String _id) {
		m_crawlerID = _id;
	}

	public synchronized String getColID() {
		return m_colID;
	}

	public synchronized void setColID(String _id) {
		m_colID = _id;
	}

	public synchronized String getDlID() {
		return m_dlID;
	}

	public synchronized void setDlID(String id) {
		m_dlID = id;
	}

	public synchronized String getDlPassword() {
		return m_dlPassword;
	}

	public synchronized void setDlPassword(String password) {
		m_dlPassword = password;
	}

	public synchronized int getDlPort() {
		return m_dlPort;
	}

	public synchronized void setDlPort(int port) {
		m_dlPort = port;
	}

	public synchronized String getDlServer() {
		return m_dlServer;
	}

	public synchronized void setDlServer(String dlserver) {
		m_dlServer = dlserver;
	}

	public synchronized String getDatabaseName() {
		return m_databaseName;
	}

	public synchronized void setDatabaseName(String databaseName) {
		m_databaseName = databaseName;
	}

	/**
	 * Returns the fixed constant; there is no setter, so the schema name cannot be changed per
	 * session.
	 */
	public synchronized String getSchemaName() {
		return SCHEMANAME_LOCAL;
	}

	public synchronized String getDerbyDirName() {
		return m_derbyDirName;
	}

	public synchronized void setDerbyDirName(String derbyDirName) {
		m_derbyDirName = derbyDirName;
	}

	public synchronized String getAddURLDBName() {
		return m_addURLDBName;
	}

	public synchronized void setAddURLDBName(String addURLDBName) {
		m_addURLDBName = addURLDBName;
	}

	public synchronized String getAddURLPassword() {
		return m_addURLPassword;
	}

	public synchronized void setAddURLPassword(String addURLPassword) {
		m_addURLPassword = addURLPassword;
	}

	public synchronized String getAddURLUserName() {
		return m_addURLUserName;
	}

	public synchronized void setAddURLUserName(String addURLUserName) {
		m_addURLUserName = addURLUserName;
	}

	public synchronized String getAddURLSchema() {
		return m_addURLSchema;
	}

	public synchronized void setAddURLSchema(String addURLSchema) {
		m_addURLSchema = addURLSchema;
	}

}
