package com.ibm.es.wc.db;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.err.ArgCheck;
import com.ibm.es.wc.err.DuplicateNameException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.th.WCRunnableImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/**
 * A singleton worker thread that opens JDBC connections and keeps named configurations and named
 * DBConnection objects.
 */
public class DBConnectionManager extends WCRunnableImpl {

	// Connections are opened on this manager's own thread: callers post a
	// DBConfig to the request queue and wait for the matching entry on the
	// response queue (a Connection, or the SQLException that occurred).

	//-----------------------------------------
	// the singleton instance of this class
	private static DBConnectionManager s_instance = null;

	// used as a synchronization monitor for accessing the DBCM instance
	private static final Object s_instanceLock = new Object();
	
	/**
	 * <p>get the singleton DBConnectionManager instance</p>
	 * 
	 * @return DBConnectionManager singleton object
	 * @throws WebCrawlerException
	 */
	public static DBConnectionManager instance() throws WebCrawlerException {

		// ensure the singleton instance is valid
		synchronized (s_instanceLock) {
			// The check and the creation share one lock so that two threads never build two
			// instances.
			if (s_instance == null) {
				s_instance = new DBConnectionManager();
			}
		}

		// return the current instance
		return s_instance;
	}
	
	// this class follows the singleton pattern implemented by instance
	/**
	 * <p>DBConnectionManager constructor</p>
	 * 
	 * @throws WebCrawlerException
	 */
	private DBConnectionManager() throws WebCrawlerException {

		super("DBCM");
	}

	//-----------------------------------------
	//-- connection configuration
	//-- -- manager data
	private HashMap<String, DBConfig> m_configurations = new HashMap<String, DBConfig>(8);

	private DBConfig m_defaultConfig;

	//-- -- utility methods
	/**
	 * <p>add a DBConfig to the list of m_configurations</p>
	 * 
	 * @param name
	 * @param dbConfig
	 * @throws DuplicateNameException
	 */
	public void addDBConfig(String name, DBConfig dbConfig) throws DuplicateNameException {

		addDBConfig(name, dbConfig, false);
	}
	
	/**
	 * <p>add a DBConfig to the list of m_configurations</p> 
	 * 
	 * @param name
	 * @param dbConfig
	 * @param isDefault
	 * @throws DuplicateNameException
	 */
	public void addDBConfig(String name, DBConfig dbConfig, boolean isDefault) throws DuplicateNameException {

		synchronized (m_configurations) {
			// Only a non-null mapping counts as taken, so a name mapped to null could be replaced.
			if (m_configurations.get(name) != null) {
				throw new DuplicateNameException(1073742276,
						name,
					"database configuration");
			}
			m_configurations.put(name, dbConfig);
			if (isDefault) {
				// A later default replaces an earlier one; without any default,
				// createConnection(name) fails its argument check.
				m_defaultConfig = dbConfig;
			}
		}

	}
	
	/**
	 * <p>get default DBConfig object</p>
	 * 
	 * @return default DBConfig object
	 */
	public DBConfig getDefaultConfiguration () {
		return m_defaultConfig;
	}

	//-----------------------------------------
	//-- connections
	//-- -- manager data
	private HashMap<String, DBConnection> m_connections = new HashMap<String, DBConnection>(16);

	//-- -- utility methods
	/**
	 * <p>create a DBConnection with the default configuration</p>
	 * 
	 * @param name
	 * @return DBConnection
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public DBConnection createConnection (String name) throws InterruptedException, SQLException, WebCrawlerException {

		// create using default
		return _createConnection(m_defaultConfig, name);
	}

	/**
	 * <p>create a DBConnection object</p>
	 * 
	 * @param configurationName
	 * @param name
	 * @return DBConnection
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	public DBConnection createConnection (String configurationName, String name) throws InterruptedException, SQLException,
			WebCrawlerException {

		// create using the configuration
		return _createConnection(m_configurations.get(configurationName), name);
	}

	/**
	 * <p>find the DBConnection object in the list of DBConnection objects</p>
	 * 
	 * @param name
	 * @return found DBConnection
	 */
	public DBConnection findConnection (String name) {

		// look up by name
		synchronized (m_connections) {
			// Returns null when no connection was registered under this name.
			return m_connections.get(name);
		}
	}

	// ** - helpers
	/**
	 * @param config
	 * @param name
	 * @return
	 * @throws WebCrawlerException
	 */
	private DBConnection _createConnection (DBConfig config, String name) throws WebCrawlerException {

		// diag
		ArgCheck.nonnullArg(1073742281, "database configuration", config);

		// Reads the map size outside the lock; the value is for logging only.
		logger.debug(1073742281,
			"DBCM:DEBUG: N connex:" + m_connections.size());

		// make it
		DBConnection connex = new DBConnection(config);
		synchronized (m_connections) {
			// A second connection with the same name replaces the first in the map without closing
			// it.
			m_connections.put(name, connex);
		}

		// return it
		return connex;
	}

	//-----------------------------------------
	//-- connection creation - called by DBConnection
	// ** external entry
	/**
	 * <p>create a database connection for a configuration</p>
	 * 
	 * @param config
	 * @param autoCommit
	 * @return database connection
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	Connection makeConnection (DBConfig config, boolean autoCommit) throws InterruptedException, SQLException,
			WebCrawlerException {

		// verify input
		ArgCheck.nonnullArg(1073742282, "database configuration", config);

		// ensure the state is right to allow communication..
		_waitForState(RL_RUNNING);

		// post the configuration for processing. wake up the thread at the
		// other end
		synchronized (m_requestQueue) {
			// The request queue is a FIFO and the worker takes one request at a time, so the order
			// of responses matches the order of requests.
			m_requestQueue.addLast(config);
			m_requestQueue.notify();
		}

		// wait for a connection
		synchronized (m_responseQueue) {
			// The loop protects against spurious wakeups; another caller may take the response
			// meant for this one if several requests are in flight.
			while (m_responseQueue.size() == 0) {
				m_responseQueue.wait();
			}

			// get at connection
			Object response = m_responseQueue.removeFirst();
			try {
				// The response is either a Connection or the SQLException from the failed connect,
				// and the cast tells the two apart.
				Connection connection = (Connection) response;
				if (!autoCommit) {
					// Only false is applied; drivers start connections in auto-commit mode, so
					// true needs no call.
					connection.setAutoCommit(false);
				}
				return connection;
			}
			catch (ClassCastException ignored) {
				// the response is the error from the failed connect
				throw (SQLException) response;
			}
		}
	}

	//-----------------------------------------------------------------------------
	// processing configuration queue - actually a communications queue where the
	// database connections are returned synchronously
	private LinkedList<DBConfig> m_requestQueue = new LinkedList<DBConfig>();

	// processing response queue - actually a communications queue where the
	// requested connections are returned or error indications provided.
	private LinkedList<Object> m_responseQueue = new LinkedList<Object>();

	//-----------------------------------------
	//-- initialization
	//-- -- data & constants
	// defaults
	private static boolean s_jdbcDriversLoaded = false;

	//-- -- methods
	public void _clientInit () throws Exception {

		// load the JDBC drivers we know of
		_loadJDBCDrivers();

		// set the thread names
		_assignThread("WCDBC", "WCDBC");
	}

	// load a set of JDBC drivers the DBCM supports
	private static void _loadJDBCDrivers () {

		// skip if already done
		if (!s_jdbcDriversLoaded) {
			// get the jdbc driver list
			String[] jdbcDriverList = Config.instance().getJDBCDrivers();
			for (int i = 0; i < jdbcDriverList.length; i++) {
				try {
					logger.debug(1073744292,
						"Loading JDBC driver " + jdbcDriverList[i]);
					// Loading the class lets the driver register itself with DriverManager;
					// drivers that are missing are only logged and skipped.
					Class.forName(jdbcDriverList[i]);
					logger.debug(1073744292,
						"Loaded JDBC driver " + jdbcDriverList[i]);
				}
				catch (ClassNotFoundException ex) {
					logger.debug(1073744292,
						"Not found: JDBC driver " + jdbcDriverList[i]);
				}
			}
			// Set even if some drivers were missing, so the list is read only once per JVM.
			s_jdbcDriversLoaded = true;
		}
	}

	//-----------------------------------------
	//-- client run
	public void _clientRun () throws Exception {

		try {
			// while not stopping, process requests if present
			while (!_shouldStopLooping()) {

				// wait for a config to process then handle the event
				DBConfig config = null;
				synchronized (m_requestQueue) {
					_setSubRunLevel("Waiting for request");
					while (m_requestQueue.size() == 0) {
						// The worker waits here until makeConnection posts a config and notifies
						// it.
						m_requestQueue.wait();
					}

					// get at the configuration
					config = m_requestQueue.removeFirst();
				}

				// get a connection to the database
				_setSubRunLevel("Getting connection");
				String url = config.getDBName();
				Connection connection = null;
				SQLException ex = null;
				String user = config.getUserName();
				String password = config.getPassword();
				
				Properties prop = new Properties();
				// Properties rejects null values, which is why DBConfig returns empty strings
				// instead of null.
				prop.put("user", user);
				prop.put("password", password);
				// Derby lock wait timeout in seconds, passed to the driver as a connection
				// property.
				prop.put("derby.locks.waitTimeout", "300"); 
				try {
					connection = DriverManager.getConnection(url, prop);
				}
				catch (SQLException ex1) {
					logger.error(new OperationFailedException(1073742286,
						"DBC create",
						ex1).getCrawlerMessage());
					ex = ex1;
				}

				// post the connection back to the caller.. wake 'em up.
				_setSubRunLevel("Posting response");
				synchronized (m_responseQueue) {
					if (connection == null) {
						// Exactly one response is posted per request, so a waiting caller always
						// receives either a connection or an error.
						m_responseQueue.addLast(ex);
					}
					else {
						m_responseQueue.addLast(connection);
					}
					// All waiters are woken because several callers may be blocked on this one
					// queue.
					m_responseQueue.notifyAll();
				}
			}
		}
		catch (InterruptedException ex2) {

			// mark thread as interrupted
			Thread.currentThread().interrupt();
		}

		_setSubRunLevel("Exiting");
	}

	public static final Object URLTableMonitor = new Object();

	//-----------------------------------------
	public Connection createLocalConnection() throws SQLException {

		// Opens a connection directly on the calling thread from Config settings, without going
		// through the request queue.
		String localUrl = Config.instance().getDatabaseName();

		String localUser = Config.instance().getDatabaseUserName();
		String localPassword = Config.instance().getDatabasePassword();
		if (localUser == null) {
			localUser = "";
		}
		if (localPassword == null) {
			localPassword = "";
		}

		Properties prop = new Properties();
		prop.put("user", localUser);
		prop.put("password", localPassword);
		prop.put("derby.locks.waitTimeout", "300"); 

		return DriverManager.getConnection(localUrl, prop);
	}
	
	private static Logger logger = LogManager.instance().getLogger(DBConnectionManager.class);
}
