package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.scan.BatchFillWarning;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.th.WCQRunnableImpl;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Queue-Thread carrying out URL-Inserts.
 */
public class URLInserter extends WCQRunnableImpl {

	private static Logger logger = LogManager.instance().getLogger(URLInserter.class);

	public static final String s_agent = "URLInserter";
	private static final int MAX_POOL = 50;
	private static URLInserter s_instance = null;
	private static final Object s_instanceLock = new Object();
	private static final int DEFAULT_CRAWL_DATE = -1;

	private int m_queueSize; // MAX_POOL or 1
	private Object m_waitingURLsLock = new Object();
	private ArrayList<WCRequest> waitingURLList;
	private boolean isBFUsed;

	private URLInserter() throws WebCrawlerException {
		super(s_agent);
		final Config cfg = Config.instance();

		/*
		 * If the user has selected large model then set queue size to
		 * MAX_POOL.
		 */
		if (cfg.isLargeMemoryModel()) {
			_setQueueSizes(new int[] { MAX_POOL });
			_setQueueTimeoutSec(5);
			m_queueSize = MAX_POOL;
			waitingURLList = new ArrayList<WCRequest>(MAX_POOL);
		} else {
			// Tiny model.. URLs are not inserted in a queue like fashion..
			_setQueueSizes(new int[] { 1 });
			_setQueueTimeoutSec(5);
			m_queueSize = 1;
			waitingURLList = new ArrayList<WCRequest>(1);
		}

	}


	/** {@inheritDoc} */
	@Override
	public void _clientInit() throws Exception {

		/*
		 * Assign a name to the thread
		 */
		_assignThread("Ant", s_agent);
		_createDB2Statements();
		setBFUsed(Config.instance()
				.isURLFilter());
	}

	/** {@inheritDoc} */
	@Override
	protected void _processRequest(WCRequest request) throws Exception {
		// Without the URL filter, a URL already in the table is not inserted again. Only its hop
		// count may be lowered. With the filter, every request goes straight to the batch.
		if (!isBFUsed()) {
			if(checkURLAndUpdateHops((Request)request)) {
				return;
			}
		}
		ArrayList list = null;
		synchronized (m_waitingURLsLock) {
			waitingURLList.add(request);
			// The full list is swapped out under the lock, and the database work runs outside that
			// lock. Producers adding requests are therefore not blocked by the insert. In the tiny
			// model m_queueSize is 1, so every request is inserted at once.
			if (waitingURLList.size() >= m_queueSize){
				list = waitingURLList;
				waitingURLList = new ArrayList<WCRequest>(m_queueSize);
			}
		}
		if (list != null) {
			/*
			 * URL table operations are serialized on
			 * DBConnectionManager.URLTableMonitor so that inserts do not
			 * deadlock with other updates and deletes on the same table.
			 */
			synchronized (DBConnectionManager.URLTableMonitor) {
			_insertURLs(list);
			}
		}
	}



	/** {@inheritDoc} */
	@Override
	protected void _processTimeout() throws Exception {
		// On a queue timeout, a partly filled list is flushed. This stops waiting URLs from
		// staying uninserted while traffic is low.
		ArrayList list = null;
		synchronized (m_waitingURLsLock) {
			if (waitingURLList.size() > 0) {
				list = waitingURLList;
				waitingURLList = new ArrayList<WCRequest>(m_queueSize);
			}
		}
		if (list != null) {
			synchronized (DBConnectionManager.URLTableMonitor) {
			_insertURLs(list);
			}
		}
	}

	private void _insertURLs(ArrayList list) throws Exception {
		/*
		 * Clean any pre-existing batch on this statement.
		 */
		try{
		// This clears any batch left over from an earlier call that returned before executeBatch,
		// such as on OOM. Without it, those stale rows would be sent with this batch.
		m_insertURLDBS.clearBatch();
		}catch(SQLException e){
			// ignored
		}
		int count = list == null ? 0 : list.size();
		if (count == 0)
			return;
		_setSubRunLevel("Insert " + count + "/" + m_queue.size( /* prio= */0));
		/*
		 * Remove duplicate URL hashes. A later request replaces an earlier
		 * one with the same hash.
		 */
		int uniqueUrlCount = 0;

		Request[] requestArray = new Request[count];
		for (int i = 0; i < count; i++) {

			Request req = (Request) list.get(i);
			/*
			 * Remove the duplicates..
			 */
			long urlHash = req.m_urlHash;
			boolean foundDup = false;

			// This is a linear scan over the entries already kept, so the cost is quadratic in the
			// batch size. That is acceptable because a batch holds at most MAX_POOL (50) requests.
			// A duplicate replaces the entry in place, so the first position is kept and the later
			// request's data wins.
			for (int j = 0; j < uniqueUrlCount && foundDup == false; j++) {
				if (urlHash == requestArray[j].m_urlHash) {
					foundDup = true;
					requestArray[j] = req;
				}
			}
			if (foundDup == false) {
				requestArray[uniqueUrlCount] = req;
				uniqueUrlCount++;
			}
		}

		if (uniqueUrlCount == 0) {
			return;
		}

		// Filling stops as soon as OOM is signalled. A row that fails to bind is skipped with a
		// warning and the rest of the batch continues.
		for (int i = 0; i < uniqueUrlCount && !OOM.isOOM(); i++) {
			try {
				_loadInsertStatement(requestArray[i]); 
				m_insertURLDBS.addBatch();
			} catch (SQLException se) {
				logger.warn(new BatchFillWarning(1073743336, s_agent, se).getCrawlerMessage());
			}
		}


		// Under OOM nothing is executed. The requests in this list are dropped, and their batch
		// rows are cleared at the next call.
		if (OOM.isOOM()) {
			return;
		}

		int[] counts = null;
		try{
			counts = m_insertURLDBS.executeBatch();
		} catch (BatchUpdateException be) {
			counts = be.getUpdateCounts();
			Object[] msgInserts = { "URL", String.valueOf(be.getErrorCode()),
					String.valueOf(be.getSQLState()) };
			Message msg = new Message(
					1073743336,
					67113791,
					msgInserts, be);
			logger.error(msg);

		} catch (SQLException se) {
			Object[] msgInserts = { "URL", String.valueOf(se.getErrorCode()),
					String.valueOf(se.getSQLState()) };
			Message msg = new Message(
					1073743336,
					67113791,
					msgInserts, se);
			WebCrawlerException e = new WebCrawlerException(msg);
			logger.error(msg);
			Ant.instance().getAntStatus()
			.addMessageStatus(e);
			Ant.instance().requestStop();
			return;
		}
		finally{
			try{
				_getDBConnectionMC().commit();
			}catch(Exception e){
				logger.debug(1073743336,"Commit Exception = "+e.getMessage());
			}
		}

		/*
		 * Go through the update counts and collect the requests whose
		 * insert failed.
		 */
		LinkedList failedList = null;
		int updateLength = (counts == null) ? 0 : counts.length;

		for (int i = 0; i < updateLength; i++) {
			// A count that is not positive and not SUCCESS_NO_INFO is a problem.
			if (counts[i] <= 0 && counts[i] != java.sql.Statement.SUCCESS_NO_INFO) {
				/*
				 * EXECUTE_FAILED entries are collected as failed inserts; any
				 * other value is logged as unexpected.
				 */
				if (counts[i] == java.sql.Statement.EXECUTE_FAILED) {
					if (failedList == null)
						failedList = new LinkedList();
					// Update counts follow batch order, and that is the order of requestArray.
					// Index i of counts therefore matches requestArray[i].
					failedList.add(requestArray[i]);
				} else {
					logger.error(new GenericException(1073743336, "Unexpected count value " + counts[i]).getCrawlerMessage());
				}
			}
		}

		// Some drivers stop at the first failing row and return counts only for the rows before
		// it. Every request from updateLength up to uniqueUrlCount then counts as failed. Example:
		// 10 unique requests and 7 counts means requests 7 to 9 are failed.
		if (updateLength < uniqueUrlCount) {
			if (failedList == null)
				failedList = new LinkedList();
			// Requests without an update count are treated as failed.
			for (int i = updateLength; i < uniqueUrlCount; i++)
				failedList.add(requestArray[i]);
		}

		/*
		 * Print out the number of inserted URLs.
		 */
		int failListLength = failedList != null ? failedList.size() : 0;
		// The counter grows by the requests not marked failed. Duplicates removed within the batch
		// are not counted.
		addDiscoveredURLCounter(uniqueUrlCount - failListLength);
		logger.debug(1073743336, "Inserted " + (uniqueUrlCount - failListLength) + " URLs with " + failListLength + " failing URLs");


		// Nothing failed
		if (failListLength == 0)
			return;
		int failedLength = failedList.size();
		// requestArray is reused as the target array, and failed entries overwrite positions 0 to
		// failedLength-1. Entries after that still hold older requests, so only the first
		// failedLength entries are valid.
		failedList.toArray(requestArray);
		failedList.clear();

		_handleInsertFails(requestArray, 0, failedLength, failedList);
	}

	private void _handleInsertFails(Request[] requestArray, int offset, int countsLength, LinkedList failedList) {
		/*
		 * Failed inserts are only logged.
		 */
		Request req = null;
		for (int i = offset; i < offset + countsLength; i++) {
			req = requestArray[i];
			logger.debug(1073743337, "Insert-URL " + req.m_urlHash + " failed");
		}
	}


	private void _loadInsertStatement(Request req) throws InterruptedException, WebCrawlerException {
		try {

			/*
			 *  hosthash, urlhash, discoverer, creationdate, urlstr, crawldate, recrawldate, hops
			 */

			m_insertURLDBS.setLong(1, req.m_hostHash);
			m_insertURLDBS.setLong(2, req.m_urlHash);
			m_insertURLDBS.setLong(3, req.m_discoverer);
			m_insertURLDBS.setInt(4, req.m_creationDate);
			m_insertURLDBS.setString(5, req.m_urlString);
			// A next crawl date of 0 means none was given. With crawl order set, column 6 is
			// bound to SQL NULL and column 7 to 0. Otherwise
			// both columns are bound to SQL NULL.
			if (req.m_nextcrawldate == 0) {
				if (Config.instance().getCrawlOrder()){ 
					m_insertURLDBS.setIntNull(6);
					m_insertURLDBS.setLong(7,0L);
				}
				else{
					m_insertURLDBS.setIntNull(6);
					m_insertURLDBS.setIntNull(7);   
				}
			} else {
				m_insertURLDBS.setInt(6, req.m_crawldate);
				m_insertURLDBS.setInt(7, req.m_nextcrawldate);
			}
			m_insertURLDBS.setInt(8, req.m_hops);
		} catch (SQLException se) {
			logger.error(new BatchFillWarning(1073743338,s_agent, se).getCrawlerMessage());
		}	
	}

	private void _createDB2Statements() throws SQLException, InterruptedException, WebCrawlerException {
		/*
		 * Load SQL for the URL table
		 */
		m_insertURLDBS = new DBStatement(SQL_INSERT_URLDBS, _getDBConnectionMC());
		m_selectURLDBS = new DBStatement(SQL_SELECT_URLDBS, _getDBConnectionMC());
		m_selectForUpdateHops = new DBStatement(SQL_SELECT_FOR_UPDATE_HOPS, _getDBConnectionMC(), 0);
	}

	/**
	 * Create a Database connection for uses of this module in the multi threaded
	 * sense requests
	 * 
	 * @return DBConnection The Database connection for use of this module in the multi
	 *         threaded case.
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws WebCrawlerException
	 */
	private DBConnection _getDBConnectionMC() throws InterruptedException, SQLException, WebCrawlerException {
		// The connection is created once and shared by all three statements, with auto-commit
		// turned off. Because of this, commits in this class cover every statement on it.
		if (m_dbConnection == null) {
			m_dbConnection = DBConnectionManager.instance().createConnection(s_agent);
			m_dbConnection.setAutoCommit(false);
		}
		return m_dbConnection;
	}

	/**
	 *
	 * Returns instance of URLInserter <br>
	 * <br>
	 * 
	 * @return URLInserter Instance
	 * @throws WebCrawlerException If it is not possible to create URLInserter instance
	 */
	public static URLInserter instance() throws WebCrawlerException {
		// Creation is guarded so that only one inserter, with its single queue and connection,
		// ever exists.
		synchronized (s_instanceLock) {
			if (s_instance == null) {
				s_instance = new URLInserter();
			}
		}
		return s_instance;
	}

	/**
	 * Database connection of this module.
	 */
	private DBConnection m_dbConnection;

	public static class Request extends WCRequest {
		public long m_hostHash; // URL
		public long m_urlHash; // URL
		public long m_discoverer; // URL
		public int m_creationDate; // URL
		public String m_urlString; // URL

		/**
		 * Indicates as when to restart the crawling of this URL
		 */
		public int m_nextcrawldate = 0;

		/**
		 * Crawl date written to the crawldate column.
		 */
		public int m_crawldate;

		/**
		 * Number of hops.
		 */
		public int m_hops;

		public Request(long hostHash, long urlHash, long discoverer, int creationDate, int hops, String urlString) {
			m_hostHash = hostHash;
			m_urlHash = urlHash;
			m_discoverer = discoverer;
			m_creationDate = creationDate;
			m_urlString = urlString;
			m_hops = hops;
		}
		
		public Request(long hostHash, long urlHash, long discoverer, int creationDate,int nextcrawldate, int hops, String urlString) {
			m_hostHash = hostHash;
			m_urlHash = urlHash;
			m_discoverer = discoverer;
			m_creationDate = creationDate;
			m_urlString = urlString;
			// Only this constructor sets the crawl date to DEFAULT_CRAWL_DATE (-1). The other
			// constructor leaves it at 0 and the next crawl date at 0.
			m_crawldate = DEFAULT_CRAWL_DATE;
			m_nextcrawldate = nextcrawldate;
			m_hops = hops;
		}

		@Override
		public Class getHandlerClass() {
			return URLInserter.class;
		}
	}

	/**
	 * Counter of the URLs inserted into the url table by this thread.
	 */

	public synchronized int getDiscoveredURLCounter() {
		return m_discoveredURLCounter;
	}

	public synchronized void addDiscoveredURLCounter(int numberOfURLs) {
		m_discoveredURLCounter = m_discoveredURLCounter + numberOfURLs;
	}

	private int m_discoveredURLCounter;

	/**
	 * Returning Bloom Filter use status.
	 * @return <code>TRUE</code> if Bloom Filter is used, else
	 *  <code>FALSE</code>.
	 */
	private boolean isBFUsed() {
		return isBFUsed;
	}

	/**
	 * Set Bloom Filter use status.
	 * @param isBFUsed boolean value
	 */
	private void setBFUsed(boolean isBFUsed) {
		this.isBFUsed = isBFUsed;
	}
	/**
	 * Executes the select statement for the URL hash of the request.
	 * Used when Bloom filter option is selected
	 * @param req: Request containing URL information
	 * @return found : TRUE if URL present in the url table.
	 * @throws WebCrawlerException Thrown in case WebCrawlerexception
	 * @throws InterruptedException
	 */
	private boolean checkURL(Request req) throws WebCrawlerException, InterruptedException {

		// On an SQLException, found stays true. The caller then treats the URL as present, and a
		// crawler stop is requested.
		boolean found = true;
		ResultSet rs = null;
		try {
			m_selectURLDBS.setLong(1, req.m_urlHash);
			rs = m_selectURLDBS.executeQuery();
			if (rs.next()) {
				found = true;
			} else {
				found = false;
			}
		} catch (SQLException e) {
			Object[] msgInserts = { "URL", String.valueOf(e.getErrorCode()),
					String.valueOf(e.getSQLState()) };
			Message msg = new Message(
					1073744758, 
					67113791 , msgInserts, e);
			WebCrawlerException e1 = new WebCrawlerException(msg);
			logger.error(msg);
			Ant.instance().getAntStatus()
			.addMessageStatus(e1);
			/*
			 * Stop the crawling
			 */
			Ant.instance().requestStop();

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				// ignored
			}
		}
		return found;
	}
	/** 
	 * Executes the select for update Hops statement for the URL hash of the
	 * request and lowers the stored hop count if the request has fewer hops.
	 * @param req: Request containing URL information
	 * @return found : TRUE if URL present in the url table.
	 * @throws WebCrawlerException Thrown in case WebCrawlerexception
	 * @throws InterruptedException
	 */
	private boolean checkURLAndUpdateHops(Request req) throws WebCrawlerException, InterruptedException {

		// On an SQLException, found stays true, so the request is dropped and not inserted. A
		// crawler stop is also requested.
		boolean found = true;
		ResultSet rs = null;
		try {
			m_selectForUpdateHops.setLong(1, req.m_urlHash);
			rs = m_selectForUpdateHops.executeQuery();
			if (rs.next()) {
				found = true;
				// This casts the hops column to Integer. A NULL hops value would throw on
				// intValue().
				Integer hops = (Integer)rs.getObject("hops");
				// The stored hop count is only ever lowered, to the shortest path seen, and each
				// change is committed right away. The commit also ends the transaction that holds
				// the FOR UPDATE row lock.
				if(req.m_hops < (hops.intValue())){
					rs.updateInt("hops", req.m_hops);
					rs.updateRow();
					_getDBConnectionMC().commit();										
				}    
			} else {
				found = false;
			}
		} catch (SQLException e) {
			Object[] msgInserts = { "URL", String.valueOf(e.getErrorCode()),
					String.valueOf(e.getSQLState()) };
			Message msg = new Message(
					1073744758, 
					67113791 , msgInserts, e);
			WebCrawlerException e1 = new WebCrawlerException(msg);
			logger.error(msg);
			Ant.instance().getAntStatus()
			.addMessageStatus(e1);
			/*
			 * Stop the crawling
			 */
			Ant.instance().requestStop();

		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				// ignored
			}
		}
		return found;
	}
	/**
	 * Select / insert SQL for URL_Table
	 */
	public static final String SQL_INSERT_URLDBS = "INSERT INTO %s.url (hosthash,urlhash,discoverer,creationdate,urlstr,crawldate,recrawldate,hops) VALUES (?,?,?,?,?,?,?,?)";
	public static final String SQL_SELECT_URLDBS = "SELECT urlhash from %s.url where urlhash=?";
	private DBStatement m_insertURLDBS;
	private DBStatement m_selectURLDBS;
	
	/*
	 * For Hops update during duplicate url insertion; the row is selected
	 * for update.
	 */
	private DBStatement m_selectForUpdateHops;
	public static final String SQL_SELECT_FOR_UPDATE_HOPS = "SELECT urlhash,hops from %s.url where urlhash=? for update";

}
