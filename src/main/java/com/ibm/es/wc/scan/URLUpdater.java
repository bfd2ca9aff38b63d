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
import com.ibm.es.wc.err.scan.BatchIncompleteWarning;
import com.ibm.es.wc.err.scan.BatchRowFailedWarning;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.util.UnixTime;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Updates some data which is volatile when a URL has been crawled. This is
 * the httpcode, httpcodecount, crawldate, recrawldate, serverdate, expiredate, modifieddate, fingerprint, flags1 and hops
 * columns of the URL table.
 */
public class URLUpdater extends WCQRunnableImpl
{

	private static Logger logger = LogManager.instance().getLogger(URLUpdater.class);

	/* ------------------------------------------------------------------ */
	/* Inner Classes */
	/* ------------------------------------------------------------------ */
	public static class Request extends WCRequest {
		public long m_urlHash;

		public short m_httpCode;

		public short m_httpCodeCount;

		public int m_crawlDate;

		public int m_recrawlDate;

		public int m_serverDate;

		public int m_expireDate;

		public int m_modifiedDate;

		public int m_fingerprint;

		public int m_flags1;

		public int m_hops;

		public CrawlRec m_cr;

		public Request(
			long urlHash,
			int httpCode,
			int httpCodeCount,
			int crawlDate,
			int recrawlDate,
			int serverDate,
			int expireDate,
			int modifiedDate,
			int fingerprint,
			int flags1,
			int hops,
			CrawlRec cr) {
			m_urlHash = urlHash;
			m_httpCode = (short) httpCode;
			m_httpCodeCount = (short) httpCodeCount;
			m_crawlDate = crawlDate;
			m_recrawlDate = recrawlDate;
			m_serverDate = serverDate;
			m_expireDate = expireDate;
			m_modifiedDate = modifiedDate;
			m_fingerprint = fingerprint;
			m_flags1 = flags1;
			m_hops = hops;
			m_cr = cr;
		}

		public String toString() {
			return "UUR:" + m_urlHash + "," + m_httpCode + "," + m_httpCodeCount + "," + m_crawlDate + "," + m_recrawlDate
					+ "," + m_serverDate + "," + m_expireDate + "," + m_modifiedDate + "," + m_fingerprint + "," + m_flags1;
		}

		public Class getHandlerClass() {
			return URLUpdater.class;
		}

	} // public static class Request


	/* ------------------------------------------------------------------ */
	/* Static Constants */
	/* ------------------------------------------------------------------ */
	public static final String s_agent = "URLUpdater";

	public static final String SQL_UPDATE_URLDBS =
		"UPDATE %s.URL SET httpcode=?, httpcodecount=?, crawldate=?, recrawldate=?, serverdate=?, expiredate=?, modifieddate=?, fingerprint=?, flags1=?, hops=? WHERE urlhash = ?";
	
	public static final String SQL_SELECT_RE_CRAWL_DATE =
			"SELECT (ttl+baseUpdate) recrawldate FROM %s.RSSURL WHERE urlhash = ?";
	
	public static final String SQL_UPDATE_URLHASH = 
			"UPDATE %s.URL SET urlhash = ? WHERE urlhash = ?";

	public static final String SQL_CHECK_URLHASH =
			"SELECT urlhash FROM %s.URL WHERE urlhash = ?";

	public static final String SQL_DELETE_URLHASH = 
			"DELETE FROM %s.URL WHERE urlhash = ?";

	private static final int MAX_POOL = 50;
	
	/* ------------------------------------------------------------------ */
	/* Instance Variables */
	/* ------------------------------------------------------------------ */
	private int m_queueMaxSize;
	private ArrayList<WCRequest> waitingURLList;
	private Object m_waitingURLsLock = new Object();

	/* ------------------------------------------------------------------ */
	/* Singleton */
	/* ------------------------------------------------------------------ */
	private static URLUpdater s_instance = null;
	private static final Object s_instanceLock = new Object();

	/* ------------------------------------------------------------------ */
	/* Database Statements */
	/* ------------------------------------------------------------------ */
	DBStatement m_updateURLStatement;
	DBStatement m_updateURLHashStatement;
	DBStatement m_deleteURLHashStatement;
	DBStatement m_selectURLHashStatement;

	private DBConnection m_dbConnection;

	/* ------------------------------------------------------------------ */
	/*
	 * Constructor:
	 */

	private URLUpdater() throws WebCrawlerException {
		super(URLUpdater.s_agent);

		// The batch size sets both the queue's delivery size and how many requests gather before a
		// database write; the 5-second timeout flushes a partial batch.
		if (Config.instance().isLargeMemoryModel()) {
			// Large memory model
			//   - use large Q batches
			this._setQueueSizes(new int[]{MAX_POOL});
			this._setQueueTimeoutSec(5);
			
			// Used by URLUpdater for Q
			m_queueMaxSize = MAX_POOL;
			waitingURLList = new ArrayList<WCRequest>(m_queueMaxSize);
		}
		else {
			// Small memory model
			//   - process every request on its own
			this._setQueueSizes(new int[]{1});
			this._setQueueTimeoutSec(5);

			// Used by URLUpdater for Q
			m_queueMaxSize = 1;
			waitingURLList = new ArrayList<WCRequest>(m_queueMaxSize);
		}		
		
	}

	/**
	 * Class initialisation.
	 */
	public void _clientInit() throws Exception {
		// Assign a thread identity for easy differentiation within
		// the logs.
		this._assignThread("Ant", URLUpdater.s_agent);

		m_updateURLStatement = new DBStatement(SQL_UPDATE_URLDBS, _getDBConnectionMC());
		m_updateURLHashStatement = new DBStatement(SQL_UPDATE_URLHASH, _getDBConnectionMC());		
		m_deleteURLHashStatement = new DBStatement(SQL_DELETE_URLHASH, _getDBConnectionMC());		
		m_selectURLHashStatement = new DBStatement(SQL_CHECK_URLHASH, _getDBConnectionMC());		
	}

	/**
	 * Handles an additional request. In this instance, we'll simply wait
	 * until the whole queue has grown to the maximum size and then process it.
	 *
	 * @param i_request The object to be processed.
	 */
	protected void _processRequest(WCRequest i_request) throws Exception {

		ArrayList<WCRequest> myList = null;


		synchronized(m_waitingURLsLock) {

			this.waitingURLList.add(i_request);
			
			// The full list is swapped out under the lock, so new requests gather while the
			// database work runs outside it.
			if (this.waitingURLList.size() >= m_queueMaxSize) {
				myList = waitingURLList;

				// Make a new list which is sized appropriately...
				waitingURLList = new ArrayList<WCRequest>(m_queueMaxSize);
			}
		}
		
		if (myList != null) {

			// Synchronize on a single monitor that provides mutual
			// exclusion across the Crawler landscape.
			synchronized (DBConnectionManager.URLTableMonitor) {
				_processWaitingURLs(myList);
			}
		}
	}

	/**
	 * On a queue timeout, flush whatever requests are waiting.
	 *
	 */
	 protected void _processTimeout() throws Exception {

		ArrayList<WCRequest> myList = null;

		synchronized(m_waitingURLsLock) {
			// A new list is made only when requests were waiting; an empty list is left in place.
			if (this.waitingURLList.size() > 0) {
				myList = waitingURLList;

			// Make a new list which is sized appropriately...
			waitingURLList = new ArrayList<WCRequest>(m_queueMaxSize);
			}
		}


		if (myList != null) {

			// Synchronize on a single monitor that provides mutual
			// exclusion across the Crawler landscape.
			synchronized (DBConnectionManager.URLTableMonitor) {
				_processWaitingURLs(myList);
			}
		}

	 }

	/**
	 * Where the work is done.
	 *
	 * @param aList the waiting requests to write to the database
	 * @throws Exception
	 */
	private void _processWaitingURLs(ArrayList<WCRequest> aList) throws Exception {

		int numAttempted = 0;
		int recrawlDate = 0;
		m_updateURLHashStatement.clearBatch();
		m_updateURLStatement.clearBatch();
		m_deleteURLHashStatement.clearBatch();
		int numFixed = 0;
		int numDeleted = 0;
		ArrayList<Request> requestsAttempted = new ArrayList<Request>();
		ArrayList<CrawlRec> liveCrawlRecs = new ArrayList<CrawlRec>();
		DBStatement dbs = null;

		try {
			// Now we're finally ready to go to the DB and process the list
			this._setSubRunLevel("Insert(0) " + aList.size() + "/" + m_queue.size(0));
			int iLoop = 0;

			// The loop stops early once OOM.isOOM() reports low memory; the check after the loop
			// then returns before any batch runs, but the finally block still deregisters every
			// crawl record gathered so far.
			for (iLoop = 0; (iLoop < aList.size() && !OOM.isOOM()); ++iLoop) {
				Request uur = null;
				uur = (Request) aList.get(iLoop);

				// uur.m_cr is dereferenced here before the null check further down, so every
				// request reaching this loop must carry a crawl record.
				boolean isFeed = uur.m_cr.isFeed();
				if (isFeed == true) {
					// check if this is an RSS/Atom feed
					CrawlRec cr = (CrawlRec) uur.m_cr;
					// A failed feed write is logged and stops the crawler, but the row still goes
					// into the URL batch below; recrawlDate then keeps whatever value the previous
					// feed in this batch set, or 0.
					try {
						
						if (logger.wouldLog(8)) {
							logger.debug(1073743381,"start time = " + UnixTime.now());
						}
						
						// create Insert or Update statement for feed
						recrawlDate = updateFeed(cr);
						
						if (logger.wouldLog(8)) {
							logger.debug(1073743381,"recrawldate = " + recrawlDate);
							logger.debug(1073743381,"end time = " + UnixTime.now());
						}
						
					} catch (SQLException ex) {
						Object values[] = { "RSSURL", String.valueOf(ex.getErrorCode()), String.valueOf(ex.getSQLState())};
						Message mesg = new Message(1073743381, 67113791, values, ex);
						logger.error(mesg);
						WebCrawlerException we = new WebCrawlerException(mesg);
						Ant.instance().getAntStatus().addMessageStatus(we);
						Ant.instance().requestStop();
					}
				}
				try {

					// Remember the crawl record so it gets deregistered afterwards
					if (uur.m_cr != null) {
						liveCrawlRecs.add(uur.m_cr);
					}

					// check first for errors or inproperly set URLHash for
					// this row's update row
					if (uur.m_httpCode != 0 && uur.m_urlHash != 0) {
						// Check consistency
						if (uur.m_urlHash != uur.m_cr.getOldURLHash()) {
							logger.audit("An inconsistent URL hash was found for " + uur.m_cr.getURL());
							
							// Avoid a primary key collision by deleting a 
							// record that does not conform to the current hashing algorithm.
							m_selectURLHashStatement.setLong(1, uur.m_urlHash);
							ResultSet rs = m_selectURLHashStatement.executeQuery();
							// If a row already holds the new hash, rekeying the old row would
							// collide on the primary key, so the old row is deleted instead and
							// this request's update is skipped.
							if (rs.next() && rs.getLong("urlhash") == uur.m_urlHash) {
								logger.audit("Inconsistent URL hash is being deleted because of the hash duplication: " + uur.m_cr.getURL());
								numDeleted ++;
								m_deleteURLHashStatement.setLong(1, uur.m_cr.getOldURLHash());
								m_deleteURLHashStatement.addBatch();
								// No URL update is queued for a deleted row, so numAttempted and
								// requestsAttempted do not count this request.
								continue;
							}
							
							// Fix inconsistent data
							logger.audit("The inconsistent URL hash is fixed: " + uur.m_cr.getURL());
							numFixed ++;
							m_updateURLHashStatement.setLong(1, uur.m_urlHash);
							m_updateURLHashStatement.setLong(2, uur.m_cr.getOldURLHash());
							// Rekeys queued here run in a separate batch that is executed and
							// committed before the main update batch, so the update finds the row
							// under its new hash.
							m_updateURLHashStatement.addBatch();
						}

						m_updateURLStatement.setShort(1, uur.m_httpCode);
						m_updateURLStatement.setShort(2, uur.m_httpCodeCount);
						m_updateURLStatement.setInt(3, uur.m_crawlDate);
						
						// Column 4 comes from the RSSURL recrawl date (ttl + baseUpdate) computed
						// by updateFeed for feeds, and from the request otherwise.
						if (isFeed) {
							// set recrawldate calculated for retrieved feed
							m_updateURLStatement.setInt(4, recrawlDate);
						}
						else {
							// set regular recrawldate
							m_updateURLStatement.setInt(4, uur.m_recrawlDate);
						}
						
						m_updateURLStatement.setInt(5, uur.m_serverDate);
						m_updateURLStatement.setInt(6, uur.m_expireDate);
						m_updateURLStatement.setInt(7, uur.m_modifiedDate);
						m_updateURLStatement.setInt(8, uur.m_fingerprint);
						m_updateURLStatement.setInt(9, uur.m_flags1);
						m_updateURLStatement.setInt(10, uur.m_hops);
						m_updateURLStatement.setLong(11, uur.m_urlHash);

						m_updateURLStatement.addBatch();
						++numAttempted;

						// requestsAttempted lines up index for index with the update batch, so
						// entry i of the update counts belongs to entry i here.
						requestsAttempted.add(uur);
					}
					else {
						if(Config.instance().getTraceMode() != 0) {
							String sMesg = "Invalid URLUpdater.Request: "
								+ uur.m_httpCode
								+ "/"
								+ uur.m_urlHash;
							logger.audit(sMesg);
						}
					}
				}
				catch (SQLException e) {
					BatchFillWarning mesg = new BatchFillWarning(1073743381, "URLUpdater" + uur.toString(), e);
					logger.warn(mesg.getCrawlerMessage());
					// Returning here drops every batch filled so far for this list; the finally
					// block still deregisters the crawl records collected up to this point.
					return;
				}
			}

			this._setSubRunLevel(
				"Insert(1)"
					+ requestsAttempted.size()
					+ "/"
					+ iLoop
					+ "/"
					+ m_queue.size(0));

			if (OOM.isOOM()) {
                                // return from method in response to out of memory condition
				return;
		        }
		        
			// Delete inconsistent url hashes first.
			if (numDeleted > 0) {
		        try {
					// Deletions run and commit even when no update follows, which is why this
					// comes before the numAttempted == 0 return.
					m_deleteURLHashStatement.executeBatch();
				} catch(BatchUpdateException bex) {
					Object args[] = { "URL", String.valueOf(bex.getErrorCode()), String.valueOf(bex.getSQLState())};
					Message mesg = new Message(1073743381, 67113791, args, bex);
					com.ibm.es.oss.Message uwmesg = null;
					GenericException brfmsg = null;
					logger.error(mesg);
					
					// This lists the update requests, not the deleted hashes; it serves only as
					// context in the debug log.
					for (int i = 0; i < (requestsAttempted == null ?  0 : requestsAttempted.size());i++) {
						brfmsg = new GenericException(1073743381, "Deletion failed: " + requestsAttempted.get(i));
						logger.debug(1073743381, brfmsg.getMessage());
					}
					uwmesg = new com.ibm.es.oss.Message(com.ibm.es.oss.Message.LevelError, 1073743381, 67113791);
					uwmesg.addArguments(args);
					Ant.instance().getAntStatus().addMessageStatus(uwmesg);
					
				} catch(SQLException e) {
					Object args[] = { "URL", String.valueOf(e.getErrorCode()), String.valueOf(e.getSQLState())};
					Message mesg = new Message(1073743381, 67113791, args, e);
					logger.error(mesg);
					com.ibm.es.oss.Message uwmesg = null;
					uwmesg = new com.ibm.es.oss.Message(com.ibm.es.oss.Message.LevelError, 1073743381, 67113791);
					uwmesg.addArguments(args);
					Ant.instance().getAntStatus().addMessageStatus(uwmesg);	
				} finally {
					// Commit is attempted whether or not the batch failed, so rows that succeeded
					// before a failure are kept.
					try {
						this._getDBConnectionMC().commit();
						logger.audit("Deleting inconsistent URL hashes are successfully committed.");
					} catch (Exception ex) {
						// whatever, just got to do it (this method can be aborted right here.)
					}
				}
			}
			if (numAttempted == 0) {
				// This implies that we have a bunch of error URLUpdater.Requests 
				// so we don't need to update the db
				if(Config.instance().getTraceMode() != 0) {
					String sMesg = "No URLs being attempted in URLUpdater";
					logger.audit(sMesg);
				}
				return;
			}

			int[] resultArray = null;
			boolean needStop = false;

			this._setSubRunLevel(
				"Insert(2) "
					+ requestsAttempted.size()
					+ "/"
					+ aList.size()
					+ "/"
					+ m_queue.size(0));
			try {

				// Update inconsistent url hashes.
				if (numFixed > 0) {
					resultArray = m_updateURLHashStatement.executeBatch();
					this._getDBConnectionMC().commit();
					logger.audit("Updaing inconsistent URL hashes are successfully committed.");
				}

				resultArray = m_updateURLStatement.executeBatch();

				this._setSubRunLevel(
					"Insert(3) "
						+ requestsAttempted.size()
						+ "/"
						+ aList.size()
						+ "/"
						+ m_queue.size(0));

			}
			catch (BatchUpdateException bex) {
				// Even if an exception was thrown, there can be a bunch of successful
				// updates as per the following

				this._setSubRunLevel(
					"Insert(4) "
						+ requestsAttempted.size()
						+ "/"
						+ aList.size()
						+ "/"
						+ m_queue.size(0));
						
					
						
				// Update counts may cover only the rows before the failing one, depending on the
				// driver; a shorter array is caught by the count check below.
				resultArray = bex.getUpdateCounts();
				
				Object args[] = { "URL", String.valueOf(bex.getErrorCode()), String.valueOf(bex.getSQLState())};
				Message mesg = new Message(1073743381, 67113791, args, bex);
				com.ibm.es.oss.Message uwmesg = null;
				GenericException brfmsg = null;
				logger.error(mesg);
				
				for (int i = 0; i < (requestsAttempted == null ?  0 : requestsAttempted.size());i++) {
					brfmsg = new GenericException(1073743381, "Attempted: " + requestsAttempted.get(i));
					logger.debug(1073743381, brfmsg.getMessage());
				}
				uwmesg = new com.ibm.es.oss.Message(com.ibm.es.oss.Message.LevelError, 1073743381, 67113791);
				uwmesg.addArguments(args);
				Ant.instance().getAntStatus().addMessageStatus(uwmesg);
				
			}
			catch (SQLException e) {

				Object args[] = { "URL", String.valueOf(e.getErrorCode()), String.valueOf(e.getSQLState())};
				Message mesg = new Message(1073743381, 67113791, args, e);
				logger.error(mesg);
				com.ibm.es.oss.Message uwmesg = null;
				uwmesg = new com.ibm.es.oss.Message(com.ibm.es.oss.Message.LevelError, 1073743381, 67113791);
				uwmesg.addArguments(args);
				Ant.instance().getAntStatus().addMessageStatus(uwmesg);
			} finally {
				try {
					// Any successful part of the batch is committed even after an error; commit
					// failures are ignored.
					this._getDBConnectionMC().commit();
				} catch (Exception ex) {
				}
			}


			int numProcessed = 0;
			// resultArray stays null when the rekey batch fails with a plain SQLException, so
			// numProcessed is 0 and the count check requests a stop. After a BatchUpdateException,
			// resultArray may also hold the rekey batch's counts instead of the update's.
			if(resultArray != null) {
				numProcessed = resultArray.length;
			}

			this._setSubRunLevel("Insert(5) " + numProcessed + "/" + numAttempted);
			// Example: 50 rows attempted and 37 counts returned means the driver stopped at a
			// failure, so the crawler is stopped.
			if (numProcessed != numAttempted) {
				needStop = true;
				logger.error(new BatchIncompleteWarning(
							1073743381,
							s_agent,
							numAttempted,
							numProcessed).getCrawlerMessage());
			}
			else {
				String sMessage =
					s_agent
						+ ": updated "
						+ numProcessed
						+ " URLs";
				logger.debug(1073743381, sMessage);
			}

			this._setSubRunLevel("Insert(6) " + numProcessed + "/" + numAttempted);
			int rowsSkipped = 0;
			for (int i = 0; i < numProcessed; i++) {
				// SUCCESS_NO_INFO is counted but otherwise treated as success; only EXECUTE_FAILED
				// stops the crawler.
				if (resultArray[i] < 0) {
					if (resultArray[i] == Statement.SUCCESS_NO_INFO) {
						rowsSkipped += 1;  // Row succeeded but the driver gave no update count
					}
					else if (resultArray[i] == Statement.EXECUTE_FAILED) {
						logger.error(new BatchRowFailedWarning(
								1073743381,
								s_agent + "[" + i + "](" + requestsAttempted.get(i) + ")").getCrawlerMessage()); // Row i has a failed update => stop the crawler
						needStop = true;
					}
				}
			} // for i=0..numProcessed

			if(needStop) {
				Ant.instance().requestStop();
			}

		} // try
		finally {
			// Close the statement if one was opened
			if (dbs != null) {
				try {
					dbs.close();
				}
				catch (Exception e) {
					// whatever
				}
				finally {
					dbs = null;
				}
			} // if

			// Deregistration always runs, even after an early return or exception, so no crawl
			// record stays registered after its batch.
			this._deregisterCrawlRecs(liveCrawlRecs);

		} // finally
	} // _processWaitingURLs


	// =====================================================================
	// Method:		_deregisterCrawlRecs(ArrayList)
	// Input:		ArrayList crawlRecs -- could contain of CrawlRecs
	// Output:		None
	// Remarks:		Remove from CRT all the CrawlRecs in the supplied array;
	//              don't throw exceptions so no need for try/catch
	// =====================================================================
	private void _deregisterCrawlRecs(ArrayList crawlRecs) {
		CrawlRec cr = null;

		for (int iLoop = 0; iLoop < crawlRecs.size(); iLoop++) {
			cr = (CrawlRec) crawlRecs.get(iLoop);

			try {
				cr.deregister();
			}
			catch (Exception e) {
				// This shouldn't happen because we've just been doing work on this "guy"
				//   but if it does we log a warning and carry on
				GenericException mesg =
					new GenericException(
						1073743382,
						s_agent
							+ ": exception deregistering crawl record "
							+ cr,
						e);
				logger.warn(mesg.getCrawlerMessage());
			}
		} // for iLoop
	} // _deregisterCrawlRecs

	/**
	 * Update the neccessary columns for the given feed and return the 
	 * recrawl date calculated by the procedure
	 * 
	 * @param cr the crawl record of the feed
	 * @return the recrawl date (ttl + baseUpdate) stored for the feed
	 * @throws SQLException
	 * @throws InterruptedException
	 * @throws WebCrawlerException 
	 */
	private int updateFeed(CrawlRec cr) throws SQLException, InterruptedException, WebCrawlerException {

		StringBuffer sb = new StringBuffer();
		int recrawldate = 0;
		// The delete is a no-op on a new buffer.
		sb.delete(0, sb.length());
		
		String skipDays = cr.getS_SkipDays();
		String skipHours = cr.getS_SkipHours();

		long hash = cr.getURL().getURLHash().longValue();
		
		boolean isInsert = false;
		
		// check the hash value to see if an insert or update is needed
		isInsert = !(checkURL(hash));
		String operation = "INSERT INTO";
		
		int recrawlInterval = cr.getRecrawlInterval();
		if (isInsert) {
			// insert statement
			sb.append(operation).append(" %s.").append("RSSURL").append(" ");
			// ttl is written only for a positive recrawl interval; otherwise an existing ttl is
			// left as is and a new row gets the column default.
			if (recrawlInterval > 0) {
				sb.append("(urlhash, skipDays, skipHours, ttl, baseUpdate, rssVersion) ");
				sb.append("VALUES(?,?,?,?,?,?)");
			}
			else {
				sb.append("(urlhash, skipDays, skipHours, baseUpdate, rssVersion) ");
				sb.append("VALUES(?,?,?,?,?)");
			}

		} else {
			// update statement
			operation = "UPDATE";
			sb.append(operation).append(" %s.").append("RSSURL").append(" ");
			if (recrawlInterval > 0) {
				sb.append("SET skipDays = ?, skipHours = ?, ttl = ?, baseUpdate = ?, rssVersion = ? ");
				sb.append("WHERE urlhash = ?");
			}
			else {
				sb.append("SET skipDays = ?, skipHours = ?, baseUpdate = ?, rssVersion = ? ");
				sb.append("WHERE urlhash = ?");
			}
		}

		DBStatement ds = new DBStatement(sb.toString(), _getDBConnectionMC());
		try {
		
		// Parameter positions must follow the column order built above: the hash comes first for
		// INSERT and last for UPDATE.
		if (isInsert) {
            ds.setLong(1, hash);
            // insert
            ds.setString(2, skipDays);
	        ds.setString(3, skipHours);
	        if (recrawlInterval > 0) {
				ds.setInt(4, recrawlInterval);
				ds.setInt(5, cr.getUpdateBase());
				ds.setDouble(6, cr.getFeedVersion());
			}
			else {
		        ds.setInt(4, cr.getUpdateBase());
				ds.setDouble(5, cr.getFeedVersion());
			}
	
		}
		else {
	        // update
	        ds.setString(1, skipDays);
	        ds.setString(2, skipHours);
	        if (recrawlInterval > 0) {
				ds.setInt(3, recrawlInterval);
				ds.setInt(4, cr.getUpdateBase());
		        ds.setDouble(5, cr.getFeedVersion());
		        ds.setLong(6, hash);
			}
			else {
		        ds.setInt(3, cr.getUpdateBase());    
				ds.setDouble(4, cr.getFeedVersion());
				ds.setLong(5, hash); 
			}
	        
		}
		
		// make the insert into the RSSURL table
        ds.executeUpdate();
		} finally {
			_closeStatement(ds);
		}
		
		// query the RSSURL table for the recrawl date
        ds = new DBStatement(SQL_SELECT_RE_CRAWL_DATE, _getDBConnectionMC());
        try {
        ds.setLong(1, hash);
        ResultSet ds_rs = ds.executeQuery();
        // The result of next() is not checked; when the row is missing, reading the column throws
        // an SQLException, which the caller catches.
        ds_rs.next();
        recrawldate = ds_rs.getInt("recrawldate");
        ds_rs.close();
        } finally {
        	_closeStatement(ds);
        }
        
        return recrawldate;
		
	}

	private void _closeStatement(DBStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				// whatever
			}
		}
	}

	/** Synchronized by caller
	 *
	 * @return DBConnection	To MC
	 */
	private DBConnection _getDBConnectionMC()
		throws InterruptedException, SQLException, WebCrawlerException {

		// The connection is created lazily and shared by all statements; callers hold
		// URLTableMonitor or run during init.
		if (m_dbConnection == null) {
			m_dbConnection =
				DBConnectionManager.instance().createConnection(s_agent);

			// Act like a component until we have to act as a multi-call
			// (up to quiesce say)
			m_dbConnection.setAutoCommit(false);

		} // if

		return m_dbConnection;
	}

	/* ---------------------------------------------------------------- */
	/* Singleton */

	/**
	 *
	 * @return the URLUpdater singleton
	 */
	public static URLUpdater instance() throws WebCrawlerException {

		// Creating the instance under this lock ensures that only one URLUpdater, and so one
		// queue, is ever built.
		synchronized (s_instanceLock) {
			if (s_instance == null) {
				s_instance = new URLUpdater();
			} // if
		} // synchronized

		return s_instance;
	} // instance

	/**
	 * Checks if the given URL already has a record in the RSSURL table.
	 * 
	 * @param hash the URL hash to look up
	 * @return true if a record was found (also on an SQL error)
	 * @throws WebCrawlerException 
	 */
	private boolean checkURL(long hash) throws WebCrawlerException, InterruptedException {
		// Starts as true so that an SQL error reports the URL as found.
		boolean didWeFindTheURL = true;
		ResultSet rs_tab = null;
		DBStatement stmt = null;

		String query = "SELECT urlhash FROM %s.RSSURL WHERE urlhash = ? ";
		
		try {
			stmt = new DBStatement(query, _getDBConnectionMC());
			stmt.setLong(1, hash);
			rs_tab = stmt.executeQuery();
			if (rs_tab.next()) {
				didWeFindTheURL = true;
			} else {
				didWeFindTheURL = false;
			}
		} catch (SQLException ex) {
			Object[] args = { "RSSURL", String.valueOf(ex.getErrorCode()), String.valueOf(ex.getSQLState()) };
			Message mesg = new Message(0, 67113791, args, ex);
			logger.error(mesg);
			WebCrawlerException we = new WebCrawlerException(mesg);
			Ant.instance().getAntStatus().addMessageStatus(we);
			// The crawler is asked to stop, but the method still returns normally, so the caller
			// goes on with an UPDATE.
			Ant.instance().requestStop();
		} finally {
			if (rs_tab != null) {
				try {
					rs_tab.close();
				} catch (Exception ex) {
				} finally {
					rs_tab = null;
				}
			} // if
			_closeStatement(stmt);
		} // finally

		return didWeFindTheURL;
	
	}

} // public class URLUpdater
