/*
 * Runs a periodic worker that takes URL lists from the ADDURL table of a Derby database and marks
 * each URL for a new crawl in the crawler's url table. The Derby schema holding ADDURL is looked
 * up once in ESADMIN.SCHEMAS by collection and crawler id, and rows are deleted as they are read.
 * URLs without '*' are checked, then inserted or updated one at a time on s_dbConnection. Wildcard
 * entries become SQL LIKE patterns, and each matching url hash is queued to the inner BatchUpdater
 * thread, which updates them in batches on s_dbConnectionMC and commits. The singleton must run
 * _clientInit, which opens connections, builds statements and starts that thread, before
 * _clientRunCore can scan.
 */
package com.ibm.es.wc.uf;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.WCSessionInfo;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.adm.PeriodicFeatureEnabledNotice;
import com.ibm.es.wc.err.scan.BatchClearWarning;
import com.ibm.es.wc.err.scan.BatchFillWarning;
import com.ibm.es.wc.err.scan.BatchIncompleteWarning;
import com.ibm.es.wc.err.scan.BatchRowFailedWarning;
import com.ibm.es.wc.err.uf.RevisitException;
import com.ibm.es.wc.err.uf.RevisitInitException;
import com.ibm.es.wc.err.uf.RevisitInvalidHostException;
import com.ibm.es.wc.err.uf.RevisitNoDLMasterTableException;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.req.RevisitURLRequest;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.scan.BucketManager;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.util.UnixTime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class RevisitURLsScanner extends WCRunnableImpl
{
  private static Logger logger =
    LogManager.instance().getLogger(RevisitURLsScanner.class);
  /**
   * Agent name, used both for the thread assignment and in the periodic-feature notice.
   */
  private static final String s_agent = "Revisit URLs";

  private static final String MASTER_SCHEMA = "ESADMIN";
  private static final String MASTER_TABLE = "SCHEMAS";
  /**
   * Qualified master table that maps a collection id and crawler id to the Derby schema holding
   * ADDURL.
   */
  private static final String MASTER_DB = "ESADMIN.SCHEMAS";
  private static final String ADDURL_TABLE = "ADDURL";
  
  private static final String DERBY_COLUMN_COLID = "COLID";
  private static final String DERBY_COLUMN_CRWLID = "CRWLID";
  private static final String DERBY_COLUMN_SCHEMANAME = "SCHEMANAME";
  private static final String DERBY_COLUMN_URLS = "URLS";
  
  private static RevisitURLsScanner s_instance = null;
  /**
   * Guards the lazy creation in instance() so concurrent first callers share one object.
   */
  private static Object s_instanceLock = new Object();  // Make UrlScanner Singleton
  
  private final static String SQL_SELECT_MASTERTABLE = 
    "SELECT " + DERBY_COLUMN_SCHEMANAME +
    " FROM " + MASTER_DB + " WHERE " + 
    DERBY_COLUMN_COLID + "=? AND " + DERBY_COLUMN_CRWLID + "=?";
  
  /**
   * Stays null until the master-table lookup succeeds; once set, _checkMasterTable returns true at
   * once and selectForUpdateStatement is already built.
   */
  private String m_schemaForAddURL = null;
  /**
   * Opened lazily in _checkMasterTable with autocommit off, so reads and deletes are committed or
   * rolled back explicitly; closed in _clientRelease.
   */
  private Connection m_derbyNetConnection = null;
  private String selectForUpdateStatement;
  
  /**
   * True when the last scan found URLs, which makes the next pass skip its sleep so a large ADDURL
   * backlog is drained in chunks without waiting.
   */
  private boolean isEntries;
  
  /** 
   * Factory method for singleton
   * @return Instance of class
   * @exception WebCrawlerException 
   */
  public static RevisitURLsScanner instance() throws WebCrawlerException
  {
    // The null check and the assignment sit inside one lock so two threads cannot each build an
    // instance; the return reads the field after the lock is released.
    synchronized (s_instanceLock)
    {
      if (s_instance == null)
      {
        s_instance = new RevisitURLsScanner();
      }
    }
    
    return s_instance;
  }
  
  private RevisitURLsScanner() throws WebCrawlerException
  {
    super(s_agent);
    // The first forced GC is due no earlier than six hours after construction.
    setElapsedTime(System.currentTimeMillis() + GC_INTERVAL);
  }
  
  public void _clientInit() throws Exception
  {
    _assignThread("Ant", s_agent);
    
    // The boolean result is ignored here; if no schema is found yet, _getInputURLs repeats the
    // lookup on every scan until one appears.
    _checkMasterTable();
    
    // Statements are built before the batch thread starts, because that thread's flush uses
    // m_updateURLBatchedStatement and s_dbConnectionMC.
    _initDBStatements();
    
    _initUpdaterThread();
    
    // Starting with no entries makes the first pass sleep a full interval before it scans.
    setEntries(false);
    logger.info(new PeriodicFeatureEnabledNotice(
      1073743730, s_agent, Config.instance().getRevisitInterval()
    ).getCrawlerMessage());
  }
  
  /**
   * Maximum ADDURL rows read and deleted per pass.
   */
  private final static int SELECT_LIMITS = 100;
  /** 
   * Handle revisited URLs.  
   * Get rows from derby ADDURL table, and marked those rows' URL for revisit.
   * @exception Exception 
   */
  public void _clientRunCore() throws Exception
  {
    ArrayList urls;
    String url = "";
    
    try {
      // Example with 250 pending rows: pass 1 sleeps then reads 100, pass 2 reads 100 at once,
      // pass 3 reads 50, pass 4 reads none and clears the flag, and pass 5 sleeps again.
      if (!isEntries()) {
        _setSubRunLevel("Sleeping");
        // The cast applies before the multiply, so the seconds-to-milliseconds conversion is done
        // in long arithmetic.
        Thread.sleep((long)Config.instance().getRevisitInterval() * 1000);
        _setSubRunLevel("Scanning");
      }
      
      // Checked before reading, so while it reports true no ADDURL rows are consumed.
      if (OOM.isOOM()) return;
      
      urls = _getInputURLs();
      if (!urls.isEmpty()) {
        setEntries(true);
        
        // call URL mark-for-revisit method for each URL
        for (int i=0; i < urls.size(); i++) {
          url = (String)urls.get(i);
          
          // Ends the pass; URLs after this one in the list are not processed.
          if (OOM.isOOM()) return;
          
          // 1.If ADDURL value contain "*", call markURLsForRevisitByPattern
          // 2.If ADDURL value does not contain "*", call markURLForRevisit
          if (url.indexOf('*') < 0) {
            CURL curl = new CURL(url);
            if (curl.isValid()) {
              if (BucketManager.instance().bucketForURL(curl) != null) {
                _markSingleURLForRevisit(curl);
              }
              else {
                logger.error(new GenericException(
                  1073743731,
                  "Revisit URL: can't create bucket for " + curl
                ).getCrawlerMessage());
              }
            }
            else {
              logger.error(new RevisitInvalidHostException(
                  1073743731,
                  curl
              ).getCrawlerMessage());
            }
          }
          else {
            // Wildcard entries do not go through CURL validation; they are turned into a LIKE
            // pattern and handled in bulk.
            _markURLsForRevisitByPattern(_createURLPattern(url));
          }
          
        }
      } else {
        setEntries(false);
      }
      
      // Called on every pass, but it only acts once its six-hour deadline has passed.
      _forceGC();
      
    } catch (InterruptedException e) {
      // Restores the interrupt flag so code above this method can still see the interruption.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      // url holds the URL being handled when the failure hit, or the empty string if it happened
      // before the loop.
      logger.error(new RevisitException(
        1073743731, e, url
      ).getCrawlerMessage());
    }
  }
  
  /** 
   * Release objects and variables. 
   * @exception Exception 
   */
  protected void _clientRelease() throws Exception
  {
    // A failure to close is only logged, so release continues.
    try {
      if(m_derbyNetConnection != null)
        m_derbyNetConnection.close();
    } catch (SQLException e) {
      GenericException e1 = new GenericException(
        1073744414,
        "Failed to close",
        e
      );
      logger.error(e1.getCrawlerMessage());
    }
    
  }
  
  /**
   * Decides between insert and update by probing the url table for the URL hash; on an SQL error
   * it logs, records the message on the Ant status, requests a crawler stop and rethrows.
   */
  private void _markSingleURLForRevisit(CURL curl) throws InterruptedException, SQLException, WebCrawlerException
  {
    try {
      m_checkURLStatement.setLong(1, curl.getURLHash().longValue());
      ResultSet rs = m_checkURLStatement.executeQuery();
      // Only whether a row exists matters; the result set is closed before the write.
      boolean found = rs.next();
      rs.close();
      
      if (found) {
        _updateSingleURLForRevisit(curl);
      }
      else {
        _insertSingleURLForRevisit(curl);
      }
    } catch (SQLException se) {
      Object[] params = { "URL", 
          String.valueOf(se.getErrorCode()), 
          String.valueOf(se.getSQLState()) };
  
      Message msg = new Message(
          1073743733,
          67113791,
          params,  
          se
      );
 
      logger.error(msg);
      
      WebCrawlerException e = new WebCrawlerException(msg);
      Ant.instance().getAntStatus().addMessageStatus(e);
      Ant.instance().requestStop();
      throw se;
    }
  }

  private void _insertSingleURLForRevisit(CURL curl) throws InterruptedException, SQLException, WebCrawlerException
  {
    try {
      // Parameter order must match the INSERT column list built in _initDBStatements: hosthash,
      // urlhash, discoverer, creationdate, urlstr and, with crawl order on, recrawldate.
      m_insertURLStatement.setLong(1, curl.getHostHash().longValue());
      m_insertURLStatement.setLong(2, curl.getURLHash().longValue());
      m_insertURLStatement.setLong(3, 0L); // discoverer
      // creation date
      m_insertURLStatement.setInt(4, UnixTime.now());
      // URL string
      m_insertURLStatement.setString(5, curl.toString());
      // The sixth parameter is bound only when the statement was built with the six-column form,
      // so both checks must read the same crawl-order setting.
      if (Config.instance().getCrawlOrder())
      {
        m_insertURLStatement.setLong(6, -1L); // recrawldate
      }
      
      m_insertURLStatement.executeUpdate();
      
      // Runs only after the insert succeeded; an SQL failure jumps to the catch and skips this and
      // the audit entry.
      BucketManager.instance().updateMostRecentNextCrawlDate(curl.getHostHash(),0L);
      
      _auditlog("Revisit: marked single URL for insert " + curl, 1073743733 );
      
    } catch (SQLException se) {
      Object[] params = { "URL", 
          String.valueOf(se.getErrorCode()), 
          String.valueOf(se.getSQLState()) };
  
      Message msg = new Message(
          1073743733,
          67113791,
          params,  
          se
      );
 
      logger.error(msg);
      
      WebCrawlerException e = new WebCrawlerException(msg);
      Ant.instance().getAntStatus().addMessageStatus(e);
      Ant.instance().requestStop();
      throw se;
    }
    
  }

  /**
   * Resets an existing row so it is crawled again: crawldate null, fingerprint 0, and recrawldate
   * -1 or null depending on crawl order, as built in _initDBStatements.
   */
  private void _updateSingleURLForRevisit(CURL curl) throws InterruptedException, SQLException, WebCrawlerException
  {
    try {
      m_updateURLStatement.setLong(1, curl.getURLHash().longValue());
      
      m_updateURLStatement.executeUpdate();
      
      BucketManager.instance().updateMostRecentNextCrawlDate(curl.getHostHash(),0L);
      
      _auditlog("Revisit: marked single URL for update " + curl, 1073743733 );
      
    } catch (SQLException se) {
      Object[] params = { "URL", 
          String.valueOf(se.getErrorCode()), 
          String.valueOf(se.getSQLState()) };
  
      Message msg = new Message(
          1073743733,
          67113791,
          params,  
          se
      );
 
      logger.error(msg);
      
      WebCrawlerException e = new WebCrawlerException(msg);
      Ant.instance().getAntStatus().addMessageStatus(e);
      Ant.instance().requestStop();
      throw se;
    }
    
  }

  /**
   * Send request to mark URLs for recrawl to the queue for batch processing
   * @param urlPattern SQL LIKE pattern of the URLs to mark
   * @throws InterruptedException
   * @throws SQLException
   * @throws WebCrawlerException
   */
  public void _markURLsForRevisitByPattern(String urlPattern) 
    throws InterruptedException, SQLException, WebCrawlerException
  {
    // WITH UR reads at uncommitted-read isolation, so the scan does not wait on locks held by
    // other writers.
    String sql = "SELECT urlhash FROM %s.url WHERE urlstr LIKE ? WITH UR";
    
    DBStatement dbStmt = null;
    
    try {
      dbStmt = new DBStatement(sql, s_dbConnection);
      dbStmt.setString(1, urlPattern);
      ResultSet rs = dbStmt.executeQuery();
      while(rs.next()) {
        long urlHash = rs.getLong(1);
        // Null and zero hashes are skipped rather than queued.
        if(!rs.wasNull() && urlHash != 0) {
          // Only queues the hash; the update happens later on the BatchUpdater thread, so this
          // method returns before any row is changed.
          m_batchUpdater.enqueueRequest(new RevisitURLRequest(urlHash));
        }
      }
    } finally {
      // Close errors are swallowed, but a failing query still propagates to _clientRunCore.
      try {if (dbStmt != null) dbStmt.close();} catch (Exception e) {}
    }
    
  }

  /** 
   * Retrieve URLs from Derby ADDURL table, deleting the rows read.
   * At most SELECT_LIMITS rows are read per call.
   * @return A list of URL
   * @exception InterruptedException, SQLException, WebCrawlerException 
   */
  private ArrayList<String> _getInputURLs() throws InterruptedException, SQLException, WebCrawlerException 
  {
    ArrayList urlList = new ArrayList();
    PreparedStatement delStmt = null;
    ResultSet rs = null;

    // Without a schema an empty list comes back, which makes the caller clear isEntries and sleep
    // before the next try.
    if (!_checkMasterTable()) return urlList;
    
    try {
      // An updatable forward-only cursor lets deleteRow remove each row as soon as it is read.
      delStmt = m_derbyNetConnection.prepareStatement(selectForUpdateStatement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      delStmt.setMaxRows(SELECT_LIMITS);
      delStmt.clearParameters();
      rs = delStmt.executeQuery();
      
      while(rs.next()) {
        String urls = rs.getString(DERBY_COLUMN_URLS);
        // The row is deleted before its content is checked, so null or blank entries are also
        // removed.
        rs.deleteRow();
        if (urls == null) {continue;}
        urls = urls.trim();
        if (urls.length() == 0) {continue;}
        String[] urlArr = urls.split("[\r\n \t]+", -1);
        if (urlArr == null || urlArr.length == 0) { continue; }
        int length = urlArr.length;
        for (int i=0; i<length; i++) {
          String url = urlArr[i].trim();
          if (url.length() == 0) { continue; }
          urlList.add(url);
        }
      }
      
      // Deletions become permanent only here, after every fetched row has been read into the list.
      m_derbyNetConnection.commit();
      
    } catch (SQLException e) {
      e.printStackTrace();
      // Rolls back the deletes so the rows can be read again on a later pass, then rethrows to the
      // caller.
      m_derbyNetConnection.rollback();
      throw e;
    } finally {
      try {if (rs != null) rs.close();} catch (SQLException e) {}
      try {if (delStmt != null) delStmt.close();} catch (SQLException e) {}
    }
    
    return urlList;
  }

  /** 
   * Initialize the sub batch worker thread
   *
   */
  private void _initUpdaterThread() throws WebCrawlerException
  {
    m_batchUpdater = new BatchUpdater();

    ((BatchUpdater) m_batchUpdater).configure();
    
    m_batchUpdater.init();
    
    m_batchUpdater.start();
  }
  
  /**
   * Runs as a queue consumer on its own thread, gathering RevisitURLRequest hashes and writing
   * them as one JDBC batch when 100 are pending or when the queue times out with some left.
   */
  public class BatchUpdater extends WCQRunnableImpl {
    private static final String s_iagent = "RUBU";
    
    public BatchUpdater() throws WebCrawlerException
    {
      super(s_iagent);
    }
    /**
     * set the size of the crawl queue appropriately
     */
    public void configure()
    {
      _setQueueSizes(new int[]{200,1});
    }
    
    public void _clientInit() throws Exception
    {
      _assignThread("Ant", s_iagent);
      _setQueueTimeoutSec(5);
    }
    private LinkedList<WCRequest> m_waitingHashes = new LinkedList<WCRequest>();
    
    protected void _processRequest(WCRequest request) throws Exception 
    {
      m_waitingHashes.add(request);
      // Example: 250 pattern matches give two flushes of 100 as they arrive, and the last 50 are
      // written by _processTimeout.
      if(m_waitingHashes.size() >= 100)
      {
        _processWaitingHashes();
      }
    }

    protected void _processTimeout() throws Exception
    {
      if(m_waitingHashes.size() > 0)
      {
        _processWaitingHashes();
      }
    }
    
    private void _processWaitingHashes() throws Exception
    {
      int batchCount = 0;
      // The pending list is swapped for a fresh one before processing, so requests that arrive
      // meanwhile go to the new list and are not lost.
      LinkedList waitingHashes = m_waitingHashes;
      m_waitingHashes = new LinkedList<WCRequest>();
      try {
        // Clears anything left in the batch from a flush that stopped early; a failure here is
        // only warned.
        m_updateURLBatchedStatement.clearBatch();
      } catch (SQLException e) {
        logger.warn(new BatchClearWarning(
            1073743747,
            BatchUpdater.s_iagent,
            e
        ).getCrawlerMessage());
      }
      
      // Drains the list until removeFirst throws on empty; a failure to add one hash is warned and
      // the loop moves on to the next.
      while (!OOM.isOOM()) {
        try {
          //LinkedList will never return null here so it's ok
          RevisitURLRequest r = (RevisitURLRequest)waitingHashes.removeFirst();
          m_updateURLBatchedStatement.setLong(1, r.getHash());
          m_updateURLBatchedStatement.addBatch();
          batchCount++;
        } catch (NoSuchElementException e) {
          // No more to do
          break;
        } catch (SQLException e) {
          logger.warn(new BatchFillWarning(
              1073743747,
              BatchUpdater.s_iagent,
              e
          ).getCrawlerMessage());
        }
      }  // End while we have something to do

      // The filled batch is neither executed nor committed; it is cleared at the start of the next
      // flush.
      if (OOM.isOOM()) return;
      
      int batchSuccesses = 0;
      boolean sentAlert = false;
      
      try {
        int[] results = m_updateURLBatchedStatement.executeBatch();
        // A null result counts as zero successes, so any non-empty batch then produces the
        // incomplete warning.
        batchSuccesses = (results==null)?0:results.length;
  
        if(batchSuccesses != batchCount) {
          logger.warn(new BatchIncompleteWarning(
              1073743747,
              BatchUpdater.s_iagent,
              batchCount,
              batchSuccesses
          ).getCrawlerMessage());
        }
        else
        {
          logger.info(new GenericException(
              1073743747,
              "Revisit: marked " + batchSuccesses + " URLs" 
          ).getCrawlerMessage());
        }
        // Check for batch failures (since these won't throw exceptions)
        // Stop if we see any of these in the queue
        for(int i=0;i<batchSuccesses;i++) {
          // Rows marked EXECUTE_FAILED do not throw, so each one is checked here; the warning is
          // logged once, but a stop is requested for every failed row.
          switch (results[i]) {
            case PreparedStatement.EXECUTE_FAILED:
              if (!sentAlert) {
                logger.warn(new BatchRowFailedWarning(
                    1073743747,
                    BatchUpdater.s_iagent
                ).getCrawlerMessage());
              }
              sentAlert = true;
              Ant.instance().requestStop();
              break;
            default:
              // Other results need no action
              break;
          }
        }        
      } catch (SQLException e) {
        // A batch-level SQL error is warned, recorded on the Ant status and stops the crawler.
        BatchRowFailedWarning w = new BatchRowFailedWarning(
            1073743747,
            BatchUpdater.s_iagent,
            e
        );
        logger.warn(w.getCrawlerMessage());
        Ant.instance().getAntStatus().addMessageStatus(w);
        Ant.instance().requestStop();

      } finally {
        // Commit the batch and reset the next crawl date of all buckets
        try {s_dbConnectionMC.commit();} catch (Exception e) {}
        // Runs after success or failure, so rows that were updated are committed; commit errors
        // are ignored and every bucket's next crawl date is then reset with 0L.
        BucketManager.instance().updateMostRecentNextCrawlDateForAllBucket(0L);
      }
    }

  }
  
  /** 
   * Initialize DB statements
   * @exception WebCrawlerException 
   */
  private void _initDBStatements() throws WebCrawlerException
  {
    // The static connection doubles as a done-once flag, so later calls keep the statements
    // already built.
    if (s_dbConnection != null) return;
    
    try {
      s_dbConnection = DBConnectionManager.instance().createConnection("RevisitAuto");
      s_dbConnectionMC = DBConnectionManager.instance().createConnection("RevisitManual");
      // Autocommit is off only on the batch connection, whose work is committed by BatchUpdater
      // after each batch.
      s_dbConnectionMC.setAutoCommit(false);
      
      StringBuffer sb = new StringBuffer();
      
      sb.delete(0, sb.length());
      sb.append("SELECT urlhash FROM %s.url WHERE urlhash=?");
      m_checkURLStatement = new DBStatement(sb.toString(), s_dbConnection);
      
      sb.delete(0, sb.length());
      sb.append("INSERT INTO %s.url");
      // The column count here decides whether _insertSingleURLForRevisit binds a sixth parameter.
      if (Config.instance().getCrawlOrder())
      {
        sb.append(" (hosthash,urlhash,discoverer,creationdate,urlstr,recrawldate)");
        sb.append(" VALUES (?,?,?,?,?,?)");
      }
      else
      {
        sb.append(" (hosthash,urlhash,discoverer,creationdate,urlstr)");
        sb.append(" VALUES (?,?,?,?,?)");
      }
      m_insertURLStatement = new DBStatement(sb.toString(), s_dbConnection);
      
      // For individual updates
      sb.delete(0, sb.length());
      sb.append("UPDATE %s.url");
      if (Config.instance().getCrawlOrder())
      {
        // With crawl order on, recrawldate is set to -1 rather than null.
        sb.append(" set crawldate = null, recrawldate = -1, fingerprint = 0");
      }
      else
      {
        sb.append(" set crawldate = null, recrawldate = null, fingerprint = 0");
      }
      sb.append(" where urlhash = ?");
      m_updateURLStatement = new DBStatement(sb.toString(), s_dbConnection);
      
      // For batch updates
      sb.delete(0, sb.length());
      sb.append("UPDATE %s.url");
      if (Config.instance().getCrawlOrder())
      {
        sb.append(" set crawldate = null, recrawldate = -1, fingerprint = 0");
      }
      else
      {
        sb.append(" set crawldate = null, recrawldate = null, fingerprint = 0");
      }
      sb.append(" where urlhash = ?");
      // Same SQL as the single update but on the manually committed connection, so batch updates
      // stay pending until BatchUpdater commits.
      m_updateURLBatchedStatement = new DBStatement(sb.toString(), s_dbConnectionMC);
      
    } catch (Exception e) {
      // Any failure while connecting or building statements is wrapped, so _clientInit fails as a
      // whole.
      throw new RevisitInitException(1073743741,
      e);
    }
  }
  
  /** 
   * Construct SQL statement for AddURL for Derby 
   * SQL: SELECT [URLS] FROM [schema].ADDURL
   */
  private void _prepareSQLForAddURLonDerby() {
    
    // For a schema S this yields "SELECT URLS FROM S.ADDURL"; it has no WHERE clause, and the row
    // cap comes from setMaxRows in _getInputURLs.
    StringBuffer sb = new StringBuffer();
    
    sb.delete(0, sb.length());
    sb.append("SELECT ");
    sb.append(DERBY_COLUMN_URLS);
    sb.append(" FROM ");
    sb.append(m_schemaForAddURL);
    sb.append(".");
    sb.append(ADDURL_TABLE);
    
    selectForUpdateStatement = sb.toString();
    
  }
  
  /* Connections, statements and batch worker */
  static DBConnection s_dbConnection = null;
  static DBConnection s_dbConnectionMC = null;
  DBStatement m_checkURLStatement;
  DBStatement m_insertURLStatement;
  DBStatement m_updateURLStatement;
  DBStatement m_updateURLBatchedStatement;
  WCQRunnableImpl m_batchUpdater;
  

  /** 
   * Look up the AddURL schema for this collection and crawler
   * in the master table and prepare the AddURL select statement.
   * @return true if the schema was found
   * @exception WebCrawlerException 
   */
  private boolean _checkMasterTable() throws WebCrawlerException {
    
    // Once a schema is known no further lookups run.
    if (m_schemaForAddURL != null) return true;
    
    boolean found = false;
    WCSessionInfo wcsi = WCSessionInfo.instance();
    String addURLDBName = wcsi.getAddURLDBName();
    
    PreparedStatement st = null;
    ResultSet rs = null;
    
    try {
      
      // Loads the Derby network client driver; if the class is missing, the ClassNotFoundException
      // branch stops the crawler.
      Class.forName("org.apache.derby.jdbc.ClientDriver");
      
      if (m_derbyNetConnection == null) {
        // The connection is opened once and kept even when no schema is found, so later calls only
        // repeat the query.
        m_derbyNetConnection = DriverManager.getConnection(addURLDBName);
        m_derbyNetConnection.setAutoCommit(false);
        
      }
      
      st = m_derbyNetConnection.prepareStatement(SQL_SELECT_MASTERTABLE);
      st.clearParameters();
      st.setString(1, wcsi.getColID());
      st.setString(2, wcsi.getCrawlerID());
  
      rs = st.executeQuery();
      
      if (rs.next()) {
        m_schemaForAddURL = rs.getString(DERBY_COLUMN_SCHEMANAME);
        _prepareSQLForAddURLonDerby();
        found = true;
      }
      
      // Ends the read transaction, needed because autocommit is off.
      m_derbyNetConnection.commit();
      
    } catch(SQLException se) {
      // An SQL failure is logged, recorded on the Ant status, stops the crawler and is rethrown as
      // a missing master-table error.
      Object[] params = { "URL", 
          String.valueOf(se.getErrorCode()), 
          String.valueOf(se.getSQLState()) };

      Message msg = new Message(
          1073744392,
          67113791,
          params,
          se
      );
      
      logger.error(msg);
      
      WebCrawlerException e = new WebCrawlerException(msg);
      Ant.instance().getAntStatus().addMessageStatus(e);
      Ant.instance().requestStop();
      throw new RevisitNoDLMasterTableException(1073744392,
          se);

    } catch (ClassNotFoundException ce) {
      
      RevisitNoDLMasterTableException e = new RevisitNoDLMasterTableException(1073744392,
          ce);
      logger.error(e.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(e);
      Ant.instance().requestStop();
      throw e;
      
    } finally {
      try {if (rs != null) rs.close();} catch (SQLException e) {}
      try {if (st != null) st.close();} catch (SQLException e) {}
    }
    
    return found;
  }
  
  /**
   * <p>
   * Create SQL LIKE compatible URL pattern from $ADDURL_TABLE value. 
   * <p>
   * If user uses * (wildcard) in its spec, the value contains * (wildcard) and it conflicts with operator LIKE in SQL.
   * So this method will convert * to % which matches any number of any character. 
   * <ul>
   * <li>convert * to %</li>
   * <li>add %:// if no scheme</li>
   * <li>add :% to host part if no port is given and a path follows</li>
   * </ul>
   * @param urlPattern URL pattern of $ADDURL_TABLE value.
   * @return SQL LIKE compatible URL pattern
   */
  private String _createURLPattern(String urlPattern) {
    
    // 1. convert * to %
    urlPattern = urlPattern.replaceAll("\\*", "%");
    
    // 2. add scheme pattern
    if (urlPattern.indexOf("://")==-1) {
      urlPattern = "%://" + urlPattern;
    }
    
    // 3. add host pattern
    int longBegin = urlPattern.indexOf("://");
    // The last colon equals the scheme separator only when no port follows; any later colon, in a
    // port or elsewhere, skips the host step.
    int longEnd = urlPattern.lastIndexOf(":");
    if (longBegin == longEnd) {
      String host = urlPattern.substring(longBegin + "://".length());
      int longBegin2 = host.indexOf("/");
      if (longBegin2 != -1) {
        StringBuffer sb = new StringBuffer(256);
        // scheme
        sb.append(urlPattern.substring(0, longBegin + "://".length()));
        // host
        sb.append(host.substring(0, longBegin2));
        // add :%
        sb.append(":%");
        // remainder
        sb.append(host.substring(longBegin2));
        urlPattern = new String(sb);
      }
    }
    
    return urlPattern;
  }
  
  /**
   * Read at the top of each pass to decide whether to sleep.
   */
  public boolean isEntries() {
    return isEntries;
  }

  public void setEntries(boolean isEntries) {
    this.isEntries = isEntries;
  }

  /** 
   * Main method just to test _createURLPattern() 
   */
  public static void main(String[] args) {
    String[] org = {
        "http://www.site.example*",
        "http://www.site.example/*",
        "http://www.site.example/public*",
        "http://www.site.example:80/public*",
        "*/public",
        "*/public*",
        "*:80/public*",
        "*:80/public*",
    };
    try {
      RevisitURLsScanner r = RevisitURLsScanner.instance();
      for (int i=0; i<org.length; i++) {
        System.out.println("org["+i+"]:"+org[i]);
        System.out.println("res["+i+"]:"+r._createURLPattern(org[i]));
      }
      
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
  
  private static final long GC_INTERVAL = 6L * 60L * 60L * 1000L; //6 hours in ms
  /**
   * Holds an absolute millisecond time at which the next forced GC is due, not a duration.
   */
  private long elapsedTime;

  private long getElapsedTime() {
    return elapsedTime;
  }

  private void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  /**
   * force GC every 6 hours
   */
  private void _forceGC()
  {
    long now = System.currentTimeMillis();
    
    // Due once the stored deadline lies in the past.
    if (getElapsedTime() < now) {
      long freeMemB = Runtime.getRuntime().freeMemory();
      long totalMemB = Runtime.getRuntime().totalMemory();
      long startGC = System.currentTimeMillis();
      System.gc();
      long finishGC = System.currentTimeMillis();
      long freeMemA = Runtime.getRuntime().freeMemory();
      long totalMemA = Runtime.getRuntime().totalMemory();
      
      // The next deadline counts from the time taken before the collection.
      setElapsedTime(now + GC_INTERVAL);
      
      StringBuffer sb = new StringBuffer(64);
      // Audit text has the form "Mem:freeBefore/totalBefore:freeAfter/totalAfter:gcMillis", for
      // example "Mem:100/500:300/500:42".
      sb.append("Mem:");
      sb.append(freeMemB).append("/")
        .append(totalMemB).append(":")
        .append(freeMemA).append("/")
        .append(totalMemA).append(":")
        .append(finishGC-startGC);
      _auditlog(sb.toString(), 1073744581);
    }
  }
  
  /** 
   * audit log helper 
   */
  private static void _auditlog(String log, int msgCode) {
    // Every audit entry from this class uses the same fixed second code, with only the caller's
    // message code varying.
    Message msg = new Message(
        msgCode, 
        402654392, 
        log);
    
    logger.audit(msg);
  }
  
}
