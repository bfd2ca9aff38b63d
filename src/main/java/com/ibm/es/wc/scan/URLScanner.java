/*
 * Fills empty crawl buckets with URLs read from a host's rows in the URL table. On each run,
 * URLScanner takes an empty bucket from BucketManager and queries that host for never-crawled URLs
 * first, then for URLs due for recrawl. It filters each row into either a crawl list or a removal
 * list. Accepted records go into the bucket, which then starts crawling; rejected records go to
 * URLSorter. When nothing is found, it records when the host next has work. _clientInit must run
 * before _clientRunCore, because it sets the webspaces, the database connection and the robots
 * resolver that every later step uses.
 */
package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.PolitenessManager;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.IPProto;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.sync.BoundedPQ;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.util.UnixTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class URLScanner 
  extends WCRunnableImpl
{
	/**
	 * The same name serves as the runnable name passed to the superclass and as the thread
	 * assignment in _clientInit.
	 */
	public static final String s_agent = "URLScan";
  private static Logger logger = LogManager.instance().getLogger(URLScanner.class);
	
  /**
   * createCrawlRec reads these columns by name. The rss columns come through a LEFT JOIN, so they
   * are NULL for URLs that have no RSSURL row.
   */
  private static final String COLUMNS =
	"u.urlstr, u.crawldate, u.recrawldate, u.httpcode, u.httpcodecount, " +
	"u.fingerprint, u.hops, u.urlhash, r.skipDays, r.skipHours, " +
	"r.rssVersion, r.ttl ";

  private static final String FROM_URL = 
	"FROM %s.URL u ";

  private static final String JOIN_RSS = 
	"JOIN %s.RSSURL r ON r.urlhash = u.urlhash ";

  private static final String SQL_SELECT_URL = "SELECT " + COLUMNS 
	  + FROM_URL + "LEFT " + JOIN_RSS;

  /**
   * Only used when a bucket ends up empty, to find the earliest recrawl date (epoch seconds) among
   * the host's URLs.
   */
  private static final String SQL_SELECT_MIN_NEXTDATE = 
	"SELECT MIN(u.recrawldate) FROM %s.URL u WHERE hosthash = ? WITH UR";

  /**
   * Smallest feed ttl over the host's RSS URLs; it is added to the current time when the earliest
   * recrawl date has already passed.
   */
  private static final String SQL_SELECT_MIN_TTL = 
	"SELECT MIN(r.ttl) FROM %s.URL u INNER JOIN %s.RSSURL r " +
	"ON r.urlhash = u.urlhash WHERE u.hosthash = ? WITH UR";

  /**
   * Return codes of retrieveURLs. RESULT_OOM makes the run return before the bucket is filled.
   */
  private static final int RESULT_OK = 1;
  private static final int RESULT_OOM = 2;

  ArrayList<CrawlRec> newList = new ArrayList<CrawlRec>();
  ArrayList<CrawlRec> oldList = new ArrayList<CrawlRec>();
  ArrayList<CrawlRec> rssList = new ArrayList<CrawlRec>();

  private WebSpace    m_localWS;
  private WebSpace    m_globalWS;
  private DBConnection m_dbConnection;
  /**
   * Starts at 0, so the first run scans at once. It is pushed one interval ahead whenever there is
   * nothing to fill.
   */
  private long         m_nextRunTime;
  /**
   * Milliseconds, derived from the configured seconds; for example, 30 s becomes 30000. It also
   * serves as the sleep length.
   */
  private long         urlScanInterval = Config.instance().getURLScanIntervalSec() * 1000L;
  private RobotResolver m_robotsResolver;

	public URLScanner()
    throws WebCrawlerException
  {
    super(s_agent);
	}
	
	public void configure(BoundedPQ aQue)
  {
	}
	
	/**
	 * Sets the fields that _clientRunCore, _urlFilter, getBucketHTTPStatus and the queries depend
	 * on, so it must complete first.
	 */
	public void _clientInit() throws Exception
  {
    _assignThread("Ant", s_agent);
    m_localWS = (WebSpace)Glob.get( "WSLocal" );
    m_globalWS = (WebSpace)Glob.get( "WSGlobal" );
    m_dbConnection = DBConnectionManager.instance().createConnection("URLScan");
    m_robotsResolver = new RobotResolver();
  }

  @SuppressWarnings("empty-statement")
  protected void _clientRunCore() throws Exception
  {    

    // The thread sleeps a whole interval and then rechecks, so the real restart can lag
    // m_nextRunTime by up to one interval.
    if (System.currentTimeMillis() < m_nextRunTime)
    {
      _setSubRunLevel("Sleeping");
      Thread.sleep(urlScanInterval);
      return;
    }
    
    // DNS and robots resolution runs on every non-sleeping pass, even one that then finds no
    // bucket to fill.
    m_robotsResolver.resolveDNSAndRobots();

    try
    {
      _setSubRunLevel("Requesting");
      logger.debug(603989507, "URLScanner: requesting empty buckets");
      // are we already crawling as many bucket as allowed?
      if ( ! BucketManager.instance().needsMoreBucketsFilled() )
      {
        logger.debug(603989507, "URLScanner: max buckets already crawling");
        m_nextRunTime = System.currentTimeMillis() + urlScanInterval;
        return;
      }
      Bucket leBucket = BucketManager.instance().getEmptyBucket();
      // On low memory the run returns without moving m_nextRunTime, so the next pass retries
      // immediately.
      if ( OOM.isOOM() )
      {
        return;
      }
      if ( leBucket == null )
      {
        logger.debug(603989507, "URLScanner: no empty buckets");
        m_nextRunTime = System.currentTimeMillis() + urlScanInterval;
        return;
      }
      logger.debug(603989507, "URLScanner: got empty bucket " + leBucket);
      _setSubRunLevel("Scanning");
      List urlList = new ArrayList();
      List removedList = new ArrayList();
      // The monitor covers both queries and the bucket filling, so table reads are serialised with
      // any other code that locks the same object.
      synchronized (DBConnectionManager.URLTableMonitor)
      {
        try
        {
          int maxScanCount = Config.instance().getBucketThreshold2();
          // get new (never crawled) URLs first
          if (retrieveURLs(urlList, removedList, leBucket, maxScanCount, true) == RESULT_OOM )
          {
            return;
          }
          List skippedList = new ArrayList();
          // Example: threshold2 = 100 and percentNew = 30 give 30. If 50 new URLs came back, the
          // last 20 move to skippedList, last one first.
          int maxScanCount2 = maxScanCount*Config.instance().getPercentNew()/100;
          // keep only the allowed share of new URLs
          while (maxScanCount2 < urlList.size())
          {
            skippedList.add(urlList.remove(urlList.size()-1));
          }
          // fill the remaining room with already crawled URLs; the
          // skipped new URLs take whatever room is left below maxScanCount (in site crawl mode
          // the first query already returned the crawled URLs)
          if (!leBucket.isSiteCrawlMode() && retrieveURLs(urlList, removedList, leBucket, maxScanCount-urlList.size(), false) == RESULT_OOM )
          {
            return;
          }
          for (Iterator itr = skippedList.iterator(); itr.hasNext(); )
          {
            if (urlList.size() >= maxScanCount)
              break;  
            urlList.add(itr.next());
          }
          // A bucket above threshold1 is marked volatile, which doubles its timeout when crawling
          // starts.
          leBucket.setVolatile(urlList.size() > Config.instance().getBucketThreshold1() );
          for (Iterator iterator = urlList.iterator(); iterator.hasNext();)
          {
			      // Once the bucket refuses a record, the remaining records are neither added nor
			      // sent for removal; their table rows stay as they are.
			      if ( ! leBucket.addCrawlRec( (CrawlRec)iterator.next() ) )
            {
              // no more room in the bucket
              break;
            }
          }
          logger.debug(603989507, "URLScanner: " + leBucket + " has " +
                leBucket.size() + " URLs");
        }
        catch( SQLException sqle )
        {
          Object[] msgArgs = {"URL", String.valueOf(sqle.getErrorCode()),
                                       String.valueOf(sqle.getSQLState())};
          Message msg =
          new Message( 603989507, 67113791, msgArgs, sqle);
          logger.error(msg);
          WebCrawlerException aWCE = new WebCrawlerException(msg);
          Ant.instance().getAntStatus().addMessageStatus(aWCE);
          Ant.instance().requestStop();
				  return;
        }
      }
      Thread.yield();
      URLSorter sorter = URLSorter.instance();
      // The removal list is processed after the monitor is released. It holds invalid, filtered,
      // previously removed and too-deep records.
      for (Iterator itr = removedList.iterator(); itr.hasNext(); )
      {
        sorter.processCrawlResultsForRemoval((CrawlRec)itr.next());
      }
      logger.debug(603989507, "URLScanner: found " + leBucket.size()
        + " URL(s) to crawl for " + leBucket);
      if ( leBucket.size() > 0 )
      {
        // Timeout in minutes; for example, 10 becomes 20 for a volatile bucket.
        int timeOutMins = Config.instance().getBucketTimeout();
        if ( leBucket.isVolatile() )
        {
          timeOutMins *= 2;
        }
        leBucket.startCrawling(timeOutMins,
          PolitenessManager.instance().getPoliteness(leBucket.getHostHash()));
      }
      else
      {
        boolean isSiteCrawlMode = false;
        // An empty pass in site crawl mode ends site crawl mode. The next-date lookup and
        // skipCrawling below are then bypassed.
        if (leBucket.isSiteCrawlMode() )
        {
          isSiteCrawlMode = true;
          leBucket.setEndTime( System.currentTimeMillis() );
          leBucket.turnOffSiteCrawlMode();
        }
        // urlList can be non-empty even though the bucket is empty if the bucket refused the first
        // record. getMinNextCrawlDate returns milliseconds, 0 or -1.
        if (urlList.size() < Config.instance().getBucketThreshold3()
              && !isSiteCrawlMode )
        {
          leBucket.setMostRecentNextCrawlDate(getMinNextCrawlDate(leBucket
              .getHostHash().longValue()));
        }
        if(!isSiteCrawlMode && leBucket.isEnableUrlBasedSchedule())
        {
        	String msg = "Bucket "+leBucket.getHostname()+" is skipped crawling.";
  	        logger.debug(603989507, msg);
  	        leBucket.skipCrawling();
        }

      }
    }
    catch (InterruptedException aIE)
    {
      // Restores the interrupt flag so the surrounding thread loop can observe it.
      _getThread().interrupt();
    }
  }

  /**
   * Appends accepted records to urlList and rejected ones to removedList. Both lists are shared
   * across the two calls in a run. The threshold3 check counts everything already in urlList, so
   * the total across both queries is capped.
   */
  private int retrieveURLs(final List urlList,
                           final List removedList,
                           final Bucket leBucket,
                           final int maxScanCount,
                           final boolean isNew)
    throws InterruptedException, SQLException, WebCrawlerException
  {
    // Computed once per call. A nonzero bucket status is given to every valid URL, which sends all
    // of them to removal.
    int bucketHTTPStatus = getBucketHTTPStatus(leBucket);
    int maxNextBucketThreshold =
      Config.instance().getBucketThreshold3();
    
    DBStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getQueryForURLs(leBucket, maxScanCount, isNew);
      rs = stmt.executeQuery();
      while(rs.next())
      {
        // The check runs before each row is turned into a record, so no row beyond the cap is read
        // into a CrawlRec.
        if ( urlList.size() >= maxNextBucketThreshold )
        {
          logger.debug(0, "URLScanner: bucket "
              + leBucket + " reached max scan count");
          return RESULT_OK;
        }
        if ( OOM.isOOM() )
        {
          return RESULT_OOM;
        }
        CrawlRec aCrawlRec = createCrawlRec(rs);
        // verify that URL
        CURL toBeCrawledURL = aCrawlRec.getURL();
        if (!toBeCrawledURL.isValid())
        {
          logger.debug(0, "URLScanner: invalid URL "
              + toBeCrawledURL.badString()
              + " found for " + leBucket);
          aCrawlRec.setNewHTTPStatus(HTTPStatus.S_INVALID_URL);
          aCrawlRec.metadataProcessing();
          removedList.add(aCrawlRec);
          continue;
        }
        // determine whether this URL needs to be
        // removed from the URLTable.)
        int finalHTTPStatus;
        if (bucketHTTPStatus == 0)
        {
          finalHTTPStatus = _urlFilter( toBeCrawledURL, leBucket );
        }
        else
        {
          finalHTTPStatus = bucketHTTPStatus;
        }
        if ( finalHTTPStatus != 0 )
        {
          logger.debug(0, "URLScanner: assigning status "
                + finalHTTPStatus + " to "
                + aCrawlRec + " for " + leBucket);
          aCrawlRec.setNewHTTPStatus(finalHTTPStatus);
          removedList.add(aCrawlRec);
          continue;
        }
        // determine if we need to purge already removed
        // URL from URLTable
        short oldHTTPStatus = aCrawlRec.getOldHTTPStatus();
        if (URLSorter.instance().isRemovedURL(oldHTTPStatus))
        {
          logger.debug(0, "URLScanner: removed URL (state:"
              + oldHTTPStatus + ") " + aCrawlRec);
          //put the oldhttpstatus back - we expect the URLSorter
          //to deal with it.
          aCrawlRec.setNewHTTPStatus(aCrawlRec.getOldHTTPStatus());
          removedList.add(aCrawlRec);
          continue;
        }
        // check to see if URL's depth is greater than
        // max_link_hops
        int maxLinkHops = Config.instance().getMaxLinkHops();
        if ((maxLinkHops >= 0) && (aCrawlRec.getHops() > maxLinkHops))
        {
          logger.debug(0,"URLScanner: exceed max_link_hops="
              + maxLinkHops + " " + aCrawlRec);
          aCrawlRec.setNewHTTPStatus(HTTPStatus.S_WEBSPACE);
          removedList.add(aCrawlRec);
          continue;
        }
        aCrawlRec.checkDownstreamURLNeeded();
        // all OK
        urlList.add(aCrawlRec);       
      }
    }
    finally
    {
      try { stmt.close(); stmt = null; } catch (Exception e) {}    
      try { rs.close(); rs = null; } catch (Exception e) {}
    }
    return RESULT_OK;
  }

  /**
   * 
   * @param aBucket
   * @return int preliminary HTTP status for the whole bucket, 0 if none
   */
  private int  getBucketHTTPStatus(Bucket aBucket)
  {
    int httpStatus = 0;
    // A bucket whose isaIterator(0) yields nothing gets S_WEBSPACE outright, and the webspace
    // checks are skipped.
    Iterator itr = aBucket.isaIterator(0);
    if ( ! itr.hasNext() )
    {
      httpStatus = HTTPStatus.S_WEBSPACE;
    }
    if ( httpStatus == 0 )
    {
      // Outside the local webspace gives S_WEBSPACE, unless the global webspace allows the bucket,
      // which gives S_WEBSPACE_LOCAL.
      if ( !m_localWS.isAllowed(aBucket) ) 
      {
        httpStatus = HTTPStatus.S_WEBSPACE;
        if ( m_globalWS != null )
        {
          if (m_globalWS.isAllowed(aBucket))
          {
            httpStatus = HTTPStatus.S_WEBSPACE_LOCAL;
          }
        }
      }
    }
    logger.debug(0, "URLScanner: prelim HTTP status is "
          + httpStatus + " for " + aBucket);
    return httpStatus;
  }

  /**
   * Builds the per-host query. Site crawl mode ignores isNew and returns both uncrawled URLs and
   * URLs crawled before the bucket's last active time. Otherwise a query returns either uncrawled
   * URLs or crawled URLs whose recrawl date has passed. All dates are epoch seconds.
   */
  private DBStatement getQueryForURLs(Bucket leBucket, int maxScanCount,
                                      boolean isNew)
    throws InterruptedException, SQLException, WebCrawlerException
  {
    String sql;
    String dateCol = null;
    String orderCol = "";
    long timeNow;
    if ( leBucket.isSiteCrawlMode() )
    {
      dateCol = "AND (u.crawldate < ? OR u.crawldate IS NULL) ";
      if ( Config.instance().getCrawlOrder() )
      {
        orderCol = "ORDER BY u.crawldate ";
      }
      //In site crawl mode compare against the bucket's
      //last active time instead of now.
      timeNow = leBucket.getLastActiveTime()/1000;
    }
    else
    {
      dateCol = isNew ? "AND u.crawldate IS NULL "
                      : "AND u.recrawldate < ? AND u.crawldate IS NOT NULL ";
      if ( Config.instance().getCrawlOrder() )
      {
        orderCol = "ORDER BY u.recrawldate ";
      }
      timeNow = System.currentTimeMillis()/1000;
    }
    sql = SQL_SELECT_URL + "WHERE u.hosthash = ? " + dateCol
        + orderCol + "WITH UR";
    if (logger.wouldLog(8))
    {
      logger.debug(0, "isNew = " + isNew);
      logger.debug(0, ("CrawlOrder = " + Config.instance()
                                                           .getCrawlOrder()));
      logger.debug(0, ("SiteCrawlMode = " + leBucket.isSiteCrawlMode()));
      logger.debug(0, ( "sql = '" + sql + "'"));    
    }
    
    DBStatement stmt = new DBStatement(sql,m_dbConnection);
    // The row limit is the smaller of the caller's limit and threshold3; for example, min(70, 200)
    // = 70.
    stmt.setMaxRows(Math.min(maxScanCount,
                             Config.instance().getBucketThreshold3()));
    stmt.setLong(1, leBucket.getHostHash().longValue());
    // only these queries have a date parameter
    if ( leBucket.isSiteCrawlMode() || !isNew )
    {
      stmt.setLong(2, timeNow);
    }
    return stmt;
  }
  
  private CrawlRec createCrawlRec(ResultSet rs)
    throws SQLException
  {
    CrawlRec newCrawlRec = new CrawlRec();
    newCrawlRec.setURL(new CURL(rs.getString("urlstr")));
    // Each wasNull call reports on the column read just before it, telling the setter whether that
    // value was NULL.
    newCrawlRec.setCrawlDate(rs.getInt("crawldate"), rs.wasNull());
    // The old interval is recrawldate minus crawldate; for example, 87400 - 1000 = 86400 seconds.
    // Here wasNull refers to recrawldate.
    newCrawlRec.setOldCrawlIntervalSec(rs.getInt("recrawldate") - 
      newCrawlRec.getCrawlDate(), rs.wasNull());
    newCrawlRec.setOldHTTPStatus(rs.getShort("httpcode"), rs.wasNull());
    newCrawlRec.setHTTPStatusCount(rs.getShort("httpcodecount"), rs.wasNull());
    newCrawlRec.setOldFingerprint(rs.getInt("fingerprint"), rs.wasNull());
    newCrawlRec.setHops(rs.getInt("hops"), rs.wasNull());
    newCrawlRec.setOldURLHash(rs.getLong("urlhash"));
    // JDBC returns 0 for a NULL double, so URLs without an RSSURL row skip the RSS fields.
    double rssVer = rs.getDouble("rssVersion");
    if (rssVer > 0)
    {
      newCrawlRec.setRssVersion(rssVer);
      String tmp;
      if ((tmp = rs.getString("skipDays")) != null)
        newCrawlRec.setS_SkipDays(tmp);
      if ((tmp = rs.getString("skipHours")) != null)
        newCrawlRec.setS_SkipHours(tmp);
      rs.getInt("ttl");
    }
    return newCrawlRec;
  }

	/**
	 * Each check overwrites retCode, so the last one that matches decides the result. For example,
	 * a URL that is both explicitly excluded and outside the webspace gets S_WEBSPACE.
	 */
	private int _urlFilter( CURL aURL, Bucket aBucket )
  {
    int retCode = 0;
    int urlSchemeNo = aURL.getProtocolNumber();
    int urlPortNo = aURL.getPort();
    // only protocol numbers 0 and 1 are accepted
    if ( ( urlSchemeNo != 0 )
         && ( urlSchemeNo != 1 ) )
    {
      retCode = HTTPStatus.S_PROTOCOL;
    }
    // check port number
    if ( ( urlPortNo != IPProto.getStandardPort( urlSchemeNo ) )
         && ( urlPortNo <= 1000 ) )
    {
      retCode = HTTPStatus.S_PROTOCOL;
    }
    // robots.txt excluded this URL?
    if (aBucket.robotsExcludes(aURL))
    {
      retCode = Config.instance().getRobotsExclusionReturnCode();
    }
    // explicitly excluded?
    if (m_localWS.isExcluded(aURL))
    {
      retCode = HTTPStatus.S_EXCLUDED;
    }
    // not allowed?
    if(!m_localWS.isAllowed(aURL))
    {
      retCode = HTTPStatus.S_WEBSPACE;
    }
    // A rejected start URL is reported as an error in the Ant status, but it is still rejected
    // with the same code.
    if ( retCode != 0 && m_localWS.isStartURL(aURL) )
    {
      StringBuffer urlAndRetCode = new StringBuffer();
      urlAndRetCode.append(aURL.toString());
      urlAndRetCode.append(" (HTTP status code:");
      urlAndRetCode.append(retCode);
      urlAndRetCode.append(")");
      Message msg =
        new Message( 603989510, 67113749,
                     urlAndRetCode.toString() );
      logger.error(msg);
      WebCrawlerException wce = new WebCrawlerException(msg);
      Ant.instance().getAntStatus().addMessageStatus(wce);
    }
    return retCode;
  }

  /**
   * Returns milliseconds. It returns 0 when the minimum is NULL (no URLs for the host), -1 when
   * the minimum recrawl date is 0, and otherwise the earliest recrawl date. A SQL failure is
   * logged and rethrown to the caller, out of _clientRunCore.
   */
  public long getMinNextCrawlDate(long aHostHash)
    throws WebCrawlerException, InterruptedException, SQLException
  {
	  try
	  {
		  long nextDate=0;
		  DBStatement stmt = new DBStatement(SQL_SELECT_MIN_NEXTDATE, m_dbConnection);
		  stmt.setLong(1, aHostHash);
		  ResultSet rs = stmt.executeQuery();
		  if (rs.next())
		  {
			  nextDate = rs.getLong(1);
        if (rs.wasNull())
        {
          rs.close();
          stmt.close();
          return 0;
        }
        if (nextDate == 0)
        {
          rs.close();
          stmt.close();
          return -1;
        }
			  // A date already past is replaced by now plus the smallest RSS ttl; for example, now
			  // 1000 and ttl 600 give 1600, returned as 1600000 ms. A NULL ttl reads as 0, which
			  // gives the current time.
			  if (nextDate <= UnixTime.now())
			  {
          rs.close();
          stmt.close();
          stmt =
          new DBStatement(SQL_SELECT_MIN_TTL, m_dbConnection);
				  stmt.setLong(1, aHostHash);
				  rs = stmt.executeQuery();
				  if (rs.next())
				  {
					  long minTTL = rs.getLong(1);
					  logger.debug(603989511,"MIN TTL = "+minTTL);
					  nextDate = UnixTime.now()+minTTL;
				  }
			  }
			  StringBuffer msgText = new StringBuffer();
			  msgText.append("Bucket hosthash: ");
			  msgText.append(aHostHash);
			  msgText.append(" becomes the waiting mode. The next crawldate is ");
			  // The audit text shows the chosen date both as milliseconds and as a formatted Date.
			  msgText.append(nextDate*1000);
			  msgText.append("/");
			  msgText.append(new Date(nextDate*1000));
			  logger.audit(
					  new Message( 603989511, 402653901,
							  msgText.toString()) );
        
		  }
		  rs.close();
		  stmt.close();
		  return nextDate*1000;
	  }
	  catch( SQLException aSqle )
	  {
		  Object[] msgArgs = {"URL", String.valueOf(aSqle.getErrorCode()),
		  String.valueOf(aSqle.getSQLState())};
		  Message msg =
			  new Message( 603989511, 67113791,
					  msgArgs, aSqle);
		  logger.error(msg);
      throw aSqle;
	  }
  }

}
