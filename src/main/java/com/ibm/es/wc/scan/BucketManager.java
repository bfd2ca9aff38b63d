/*
 * Keeps one in-memory list of per-host crawl buckets, loaded at startup from the bucket, ipv4,
 * ipv6 and robots tables, and passes those buckets between crawling stages. bucketForURL finds or
 * creates and saves a host's bucket. getEmptyBucket activates eligible buckets into an
 * empty-bucket list, then prunes, sorts and picks one to be filled. Filled buckets enter the
 * levelled ready pool through addToReadyPool, and getCrawlRec takes a bucket back out and pulls a
 * crawl record from it. Other methods list buckets due for DNS or robots refresh, report active
 * buckets as XML, track disallowed host hashes and switch host-based site crawl mode. configure
 * must run before the first instance() call, and init must run before the ready pool, web space or
 * loaded buckets are used.
 */
package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.XMLTagger;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.sync.BoundedPQ;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.UnixTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class BucketManager
{
  /**
   * Shared by the static _auditlog helper as well as the instance methods.
   */
  private static Logger logger = LogManager.instance().getLogger(BucketManager.class);

  /**
   * Sets the number of ready-pool levels used when the singleton
   * instance is created.
   */
  public static void configure(int iLevels)
  {
    // Only read when instance() first builds the singleton, so later calls do not resize an
    // existing manager.
    s_nLevels = iLevels;
  }
  
  /**
   * Default level count, used when configure is never called.
   */
  private static int s_nLevels = 2;
  
  public static BucketManager instance()
  {
    // The check and the creation run under one lock, so concurrent first callers all get the same
    // single instance.
    synchronized (s_instanceLock)
    {
      if (s_instance == null)
        s_instance = new BucketManager(s_nLevels);
    }
    return s_instance;
  }

  /**
   * Returns a bucket that can hold URLs from the given host, creating
   * and saving a new one if needed. Returns null if the hosts limit is
   * reached, the host is not allowed, or the new bucket cannot be saved.
   */
  public Bucket bucketForURL(CURL url)
  {   
    // A known host reuses its bucket, so the hosts limit and the web-space rule only apply to
    // hosts not seen before.
    Bucket b = bucketList.get(url.getHostHash());
    if (b != null)
      return b;

    if (bucketList.getSize() >= Config.instance().getHostsLimit())
      return null;

    String s = "bucket for " + url.getHostname();
    b = new Bucket(url);
    if (!m_localWS.isAllowed(b))
      return null;

    try
    {
      b.saveAsNew(_getDBConnection());
      // The bucket is added to the list only after the save succeeds, so a failed save leaves no
      // unsaved bucket behind for later lookups.
      bucketList.put(url.getHostHash(), b);
      
      logger.info(
        new OpCompletedNotice(603989548, s).getCrawlerMessage()
      );
      
      return b;
    }
    catch (Throwable ex)
    {
      logger.error
      (
        new OperationFailedException
        (
          603989548, s, ex
        ).getCrawlerMessage()
      );
      return null;
    }
  }
  
  public Bucket bucketForHostHash(Hash64 hosthash)
  {
    return bucketList.get(hosthash);
  }
  
  // Returns a bucket that exists solely for re-evaluation of the URL's
  // address. This bucket is not saved to the database.
  public Bucket tmpBucket(CURL url)
  {
    // An existing bucket is returned as is, so the temporary flag is only set on buckets that are
    // not in the list and are never saved.
    Bucket b = bucketList.get(url.getHostHash());
    if (b != null)
      return b;
    else
    {
      b = new Bucket(url);
      b.setTemporary();
      return b;
    }
  }

  //--------------------------------------------------------
  // Implementation
  //--------------------------------------------------------
  
  private static BucketManager s_instance = null;
  /**
   * Only guards singleton creation; instance state has its own locks.
   */
  private static Object s_instanceLock = new Object();
  /**
   * Wall-clock time in milliseconds before which _activateBuckets skips its scan.
   */
  private long m_nextURLScanAllowed;
  private int m_nLevels;
  /**
   * Keyed by host hash and also indexable by position, which the scan loops below rely on.
   */
  private BucketList bucketList;
  
  private BucketManager(int nLevels)
  {
    m_nLevels = nLevels;
    bucketList = new BucketList();
  }
  
  /**
   * Loads the bucket table first, so the proxy pass at the end has buckets to configure, and
   * fetches the local web space that bucketForURL checks.
   */
  public void init() throws WebCrawlerException
  {
    int[] capacities = null;
    
    // The level count must be at least 2, since levels 0 and 1 are both indexed.
    capacities = new int[m_nLevels];
    // Level 0 holds up to the configured maximum number of active buckets.
    capacities[0] = Config.instance().getMaxActiveBuckets();
    capacities[1] = Config.instance().getMaxActiveBuckets();
    for (int i=1; i<m_nLevels; i++)
      capacities[i] = 20;
    
    m_readyBuckets = new BoundedPQ(capacities);
    
    _loadBucketTable();
    m_localWS = (WebSpace)Glob.get("WSLocal");
    _setProxy();
  }
  
  /**
   * Re-reads the active-bucket limit while running and resizes only levels 0 and 1, and only when
   * the value has changed.
   */
  public void otfReconfig()
  {
    int nMaxActiveBuckets = Config.instance().getMaxActiveBuckets();
    
    if (m_readyBuckets.capacity(0) != nMaxActiveBuckets)
      m_readyBuckets.setCapacity(0, nMaxActiveBuckets);
    
    if (m_readyBuckets.capacity(1) != nMaxActiveBuckets)
      m_readyBuckets.setCapacity(1, nMaxActiveBuckets);
  }
  
  /**
   * Runs four loads in order: buckets, then IPv4 addresses, IPv6 addresses and robots text
   * attached by host hash. A failure in any stage throws and skips the later ones.
   */
  private void _loadBucketTable() throws WebCrawlerException
  {
    String taskDesc = "load buckets";
    DBStatement stmt = null;
    ResultSet rs = null;
    
    // Clearing first makes a reload replace the list rather than add to it.
    bucketList.clear();
    try
    {
      stmt = new DBStatement("SELECT * FROM %s.bucket", _getDBConnection());
      rs = stmt.executeQuery();
      
      while (rs.next())
      {
        Bucket b = new Bucket(rs);
        bucketList.put(b.getHostHash(), b);
      }
      logger.info(new OpCompletedNotice(603989554, taskDesc).getCrawlerMessage());
    }
    catch (Exception ex)
    {
      throw new OperationFailedException(603989554, taskDesc, ex);
    }
    finally
    {
      try { if (rs != null) rs.close(); rs = null; } catch (Exception ex) { rs = null; }
      try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception ex) { stmt = null; }
      // Inside finally, so the count is logged even when the load fails part-way.
      logger.info(
        new Message(
          603989554, 
          402653901, 
          "Loaded " + bucketList.getSize() + " buckets"));
    }
    
    taskDesc = "load IPV4";
    try
    {
      stmt = new DBStatement("SELECT hosthash,address FROM %s.ipv4", _getDBConnection());
      rs = stmt.executeQuery();
      
      while (rs.next())
      {
        long lHostHash = rs.getLong(1);
        byte[] ipv4Addr = rs.getBytes(2);
        // wasNull refers to the last column read, the address, so rows with an SQL NULL address
        // are skipped.
        if (rs.wasNull())
          continue;
        
        // Rows whose host hash has no loaded bucket are ignored.
        Bucket b = bucketList.get(lHostHash);
        if (b != null)
          b.addIPAddress(ipv4Addr);
      }
      logger.info(new OpCompletedNotice(603989554, taskDesc).getCrawlerMessage());
    }
    catch (Exception ex)
    {
      throw new OperationFailedException(603989554, taskDesc, ex);
    }
    finally
    {
      try { if (rs != null) rs.close(); rs = null; } catch (Exception ex) { rs = null; }
      try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception ex ) {stmt = null; }
    }
    
    taskDesc = "load IPV6";
    try
    {
      stmt = new DBStatement("SELECT hosthash,address FROM %s.ipv6", _getDBConnection());
      rs = stmt.executeQuery();
      
      while (rs.next())
      {
        long lHostHash = rs.getLong(1);
        byte[] ipv6Addr = rs.getBytes(2);
        if (rs.wasNull())
          continue;
        
        Bucket b = bucketList.get(lHostHash);
        if (b != null)
          b.addIPAddress(ipv6Addr);
      }
      logger.info(new OpCompletedNotice(603989554, taskDesc).getCrawlerMessage());
    }
    catch (Exception ex)
    {
      throw new OperationFailedException(603989554, taskDesc, ex);
    }
    finally
    {
      try { if (rs != null) rs.close(); rs = null; } catch (Exception ex) { rs = null; }
      try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception ex) { stmt = null; }
    }
    
    taskDesc = "load robots";
    try
    {
      stmt = new DBStatement("SELECT hosthash,robotstxt FROM %s.robots", _getDBConnection());
      rs = stmt.executeQuery();

      while (rs.next())
      {
        long lHostHash = rs.getLong(1);
        byte[] robotstxt = rs.getBytes(2);
        if (rs.wasNull())
          continue;
        
        // Stored robots text is decoded as UTF-8 before it is handed to the bucket.
        String szRobotsTxt = new String(robotstxt, "UTF-8");
        Bucket b = bucketList.get(lHostHash);
        if (b != null)
          b.setRobotsTxt(szRobotsTxt);
      }
      logger.info(new OpCompletedNotice(603989554, taskDesc).getCrawlerMessage());
    }
    catch (Exception ex)
    {
      throw new OperationFailedException(603989554, taskDesc, ex);
    }
    finally
    {
      try { if (rs != null) rs.close(); rs = null; } catch (Exception ex) { rs = null; }
      try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception ex) { stmt = null; }
    }    
  }
  
  public int count() 
  { 
    return bucketList.getSize(); 
  }
    
  /**
   * Counts buckets whose DNS state matches the flag; with 10 buckets of which 7 have good DNS,
   * true gives 7 and false gives 3.
   */
  public int countBucketsInDNSState(boolean goodState) 
    throws InterruptedException, TimeoutException
  {
    int nBuckets = 0;
    
    for (int i=0; i<bucketList.getSize(); i++)
    {
      if (bucketList.getBucket(i).hasGoodDNS())
      {
        if (goodState)
          nBuckets++;
      }
      else
      {
        if (!goodState)
          nBuckets++;
      }
    }
    return nBuckets;
  }
  
  /**
   * Returns a new list, so callers can work through it without holding this manager's lock.
   */
  public synchronized LinkedList<Bucket> getBucketsForDNSUpdate()
  {
    Bucket b;
    LinkedList<Bucket> bb = new LinkedList<Bucket>();
    
    for (int i=0; i<bucketList.getSize(); i++)
    {
      b = bucketList.getBucket(i);
      if (b.needsDNSUpdate())
        bb.add(b);
    }
    return bb;
  }

  /**
   * Linear scan over all buckets comparing the raw state code.
   */
  private int _nBucketsInState(int nFindState)
  {
    int nCount = 0;
    for (int i=0; i<bucketList.getSize(); i++)
    {
      Bucket b = bucketList.getBucket(i);
      if (b.getBucketState() == nFindState)
        nCount++;
    }
    return nCount;
  }
  
  /**
   * Called by getEmptyBucket while it holds the m_emptyBuckets lock, and it appends each bucket it
   * starts scanning to that list.
   */
  private void _activateBuckets() 
  {
    logger.debug(603989559, "FLOW: _activateBuckets called");
    
    Bucket b;
    long lNow = System.currentTimeMillis();
    if (lNow < m_nextURLScanAllowed)
    {
      logger.debug(603989559,
        "FLOW: _activateBuckets returning; not time yet");
      return;
    }
    // Limits full scans to one per second; a call at 5000 ms sets the next allowed time to 6000
    // ms, so a call at 5500 ms returns at once.
    m_nextURLScanAllowed = lNow + 1000;
    
    LinkedList<Bucket> newEmptyBuckets = new LinkedList<Bucket>();
    for (int i=0; i<bucketList.getSize(); i++)
    {
      b = bucketList.getBucket(i);
      if (b.isActivatable())
      {
        b.startScanning();

        newEmptyBuckets.add(b);
        logger.debug(603989559,
          "FLOW: " + b + " activated");
      }
      else
      {
        logger.debug(603989559,
          "FLOW: " + b + " not activated");
      }
    }
    
    logger.debug(603989559,
      "FLOW: " + newEmptyBuckets.size() + " buckets activated");      
    
    // Buckets are collected first and appended together after the loop.
    m_emptyBuckets.addAll(newEmptyBuckets);
  }
  
  /**
   * A bucket is listed only when it needs a robots update and its DNS is good.
   */
  public synchronized LinkedList<Bucket> getBucketsForRobotsUpdate()
  {
    Bucket b;
    LinkedList<Bucket> bb = new LinkedList<Bucket>();
    
    for (int i=0; i<bucketList.getSize(); i++)
    {
      b = bucketList.getBucket(i);
      if (b.needsRobotsUpdate())
      {
        if (b.hasGoodDNS())
          bb.add(b);
      }
    }
    return bb;
  }
  
  /**
   * Only buckets in states 3 or 4 are reported. Buckets whose time has run out are stopped here
   * and left out of the result, so this call can change bucket state.
   */
  public LinkedList<ActiveBucketInfo> getActiveBucketInfo() 
    throws InterruptedException, TimeoutException
  {
    LinkedList<ActiveBucketInfo> lActiveBuckets = new LinkedList<ActiveBucketInfo>();
    for (int i=0; i<bucketList.getSize(); i++)
    {
      Bucket b = bucketList.getBucket(i);
      int nState = b.getBucketState(); 
      if 
      (
        (nState == 3) || 
        (nState == 4)
      )
      {
        ActiveBucketInfo abi = new ActiveBucketInfo(b);
        if (abi.m_remainingTime < 0) // bucket's expired, stop it   
        {
          _auditlog("force to stop crawling expired bucket: " + b + ", timer tasks may fail to stop it.", 0);
          b.stopCrawling();
        }
        else
        {
          lActiveBuckets.add(abi);
        }
      }
    }
    return lActiveBuckets;
  }
  
  /**
   * Snapshot of one active bucket's progress, taken when it is built.
   */
  public static class ActiveBucketInfo
  {
    CURL m_url;
    int m_nActivatedURLs;
    int m_nCrawledURLs;
    int m_elapsedTime;
    int m_remainingTime;
    
    public ActiveBucketInfo(Bucket b)
    {
      m_url = b.siteURL("/");
      m_nActivatedURLs = b.getScanCount();
      // URLs still queued in the bucket are counted as not crawled; a scan count of 50 with 12
      // left gives 38.
      m_nCrawledURLs = m_nActivatedURLs - b.size();
      m_elapsedTime = UnixTime.now() - b.getCrawlDate();
      // Time values are seconds; a timeout of 3600 after 4000 elapsed gives -400, which
      // getActiveBucketInfo treats as expired.
      m_remainingTime = b.getTimeoutSec() - m_elapsedTime; 
    }
    
    /**
     * Writes one self-closing ActiveBucket element. Only the URL is XML-escaped; the other
     * attributes are integers.
     */
    public String toXML()
    {
      StringBuffer sb = new StringBuffer();
      
      sb.append("    <ActiveBucket URL=\"").append(XMLTagger.escapeXMLValue(m_url.toString())).append("\"");
      sb.append(" NumActURLs=\"").append(m_nActivatedURLs).append("\"");
      sb.append(" NumProcURLs=\"").append(m_nCrawledURLs).append("\"");
      sb.append(" TimeRem=\"").append(m_remainingTime).append("\"");
      sb.append(" Duration=\"").append(m_elapsedTime).append("\"");
      sb.append("/>\n");
      
      return sb.toString();
    }
  }
  
  /**
   * The whole selection runs under the m_emptyBuckets lock, and the returned bucket is removed
   * from the list, so no two callers get the same bucket from the list.
   */
  public Bucket getEmptyBucket()
  {
    synchronized (m_emptyBuckets)
    {
      // The list is refilled only when it is empty, and at most once a second because of the
      // throttle in _activateBuckets.
      if (m_emptyBuckets.size() == 0)
        _activateBuckets();
      
      if (m_emptyBuckets.size() == 0)
      {
        logger.debug(603989564,
          "FLOW: no empty buckets after scan");
        return null;
      }
        
      // Pruning runs after the emptiness check, so it can empty the list. In that case null is
      // returned.
      removeDisabledScheduleSites();
      if (m_emptyBuckets.size() == 0)
        return null;
      // Order the buckets with the bucket list's comparator
      Collections.sort(m_emptyBuckets, new BucketList.BucketComparator());
              
      // Optionally, prefer volatile buckets to be in this filling pool
      if (_preferVolatileBuckets())
      {
        logger.debug(603989564,
          "FLOW: taking pvb branch"); 
       
        // After sorting, the first volatile bucket in comparator order is taken; if there is none,
        // the head of the list is used.
        Bucket b;
        ListIterator iter = m_emptyBuckets.listIterator();
        
        while ((iter != null) && iter.hasNext())
        {
          b = (Bucket)iter.next();
          if (b.isVolatile())
          {
            logger.debug(603989564,
              "FLOW: pvb branch returning " + b);
            
            iter.remove();
            return b;
          }
        }
        logger.debug(603989564,
          "FLOW: pvb branch found no volatile buckets");
      }
      
      return m_emptyBuckets.removeFirst();
    }
  }
  
  /**
   * True while fewer buckets are in state 3 than the configured active-bucket maximum.
   */
  public boolean needsMoreBucketsFilled()
  {
    return 
      _nBucketsInState(3) < 
        Config.instance().getMaxActiveBuckets();
  }
  
  private boolean _preferVolatileBuckets()
  {
    // Integer division: a maximum of 30 and a divisor of 4 give 7, so volatile buckets are
    // preferred while fewer than 7 are in state 3. A divisor of 0 throws ArithmeticException.
    boolean b =
      (_nBucketsInState(3) <
       (Config.instance().getMaxActiveBuckets()/
        Config.instance().getPreferVolatileDivisor()));
    
    logger.debug(603989566,
      "FLOW: pvb is " + b);
    
    return b;
  }
  
  public void addToReadyPool(Bucket b, int nLevel)
  {
    try
    {
      logger.debug(603989567,
        "FLOW: adding " + b + ") to RP; pool at " + m_readyBuckets.size(nLevel) + "/" + m_readyBuckets.capacity(nLevel));
      
      // this may throw an InterruptedException if we are terminating
      m_readyBuckets.put(b, nLevel);
      
      logger.debug(603989567,
        "FLOW: added  " + b + ") to RP; pool at " + m_readyBuckets.size(nLevel) + "/" + m_readyBuckets.capacity(nLevel));
    }
    catch (InterruptedException ex)
    {
      // The bucket is not added; restoring the interrupt flag lets the calling thread see that it
      // was interrupted.
      Thread.currentThread().interrupt();
    }
  }
  
  /**
   * Returns null when the crawler is not running or when the ready pool hands back no bucket.
   */
  public CrawlRec getCrawlRec(int nLevel) throws InterruptedException, TimeoutException
  {
    if (!Ant.instance().isRunning())
      return null;
    
    logger.debug(603989568,
      "FLOW: requesting bucket  from RP; pool at " + m_readyBuckets.size(nLevel) + "/" + m_readyBuckets.capacity(nLevel));
    
    long l = 5*60*10000;
    
    Bucket b = (Bucket)m_readyBuckets.get(l);
    
    logger.debug(603989568,
      "FLOW: removed  " + b + ") from RP; pool at " + m_readyBuckets.size(nLevel) + "/" + m_readyBuckets.capacity(nLevel));    
    
    if (b == null)
      return null;
    
    // The bucket supplies the record; this manager does not put it back into the pool.
    return b.takeCrawlRec();
  }
  
  /**
   * Host hashes refused by address; this set is its own lock.
   */
  private HashSet<Hash64> m_disallowedByAddress = new HashSet<Hash64>(200);
  /**
   * Host hashes refused by name; this set is its own lock.
   */
  private HashSet<Hash64> m_disallowedByName = new HashSet<Hash64>(200);
  private BoundedPQ m_readyBuckets;
  /**
   * Buckets activated and waiting to be filled; also the lock that getEmptyBucket holds.
   */
  private LinkedList<Bucket> m_emptyBuckets = new LinkedList<Bucket>();
  private WebSpace m_localWS;
  private DBConnection m_dbConnection;
  
  /**
   * Opens the connection on first use and reuses it for every later load and save made by this
   * manager.
   */
  DBConnection _getDBConnection() 
    throws InterruptedException, SQLException, WebCrawlerException
  {
    if (m_dbConnection == null)
      m_dbConnection = DBConnectionManager.instance().createConnection("BMA");
    
    return m_dbConnection;
  }

  /**
   * Reads under the same lock the setter uses, so a check sees completed updates.
   */
  public boolean hostDisallowedByAddress(Hash64 argHosthash)
  {
    boolean q;
    
    synchronized(m_disallowedByAddress)
    {
      q = m_disallowedByAddress.contains(argHosthash);
    }
    return q;
  }
  
  public boolean hostDisallowedByName(Hash64 argHosthash)
  {
    boolean q;
    
    synchronized(m_disallowedByName)
    {
      q = m_disallowedByName.contains(argHosthash);
    }
    return q;
  }
  
  /**
   * Adding a hash already present or removing one that is absent leaves the set unchanged.
   */
  public void setDisallowedByAddress(Hash64 argHosthash, boolean disallowed)
  {
    synchronized(m_disallowedByAddress)
    {
      if (disallowed) 
        m_disallowedByAddress.add(argHosthash);
      else
        m_disallowedByAddress.remove(argHosthash);
    }
  }
  
  public void setDisallowedByName(Hash64 argHosthash, boolean disallowed)
  {
    synchronized(m_disallowedByName)
    {
      if (disallowed) 
        m_disallowedByName.add(argHosthash);
      else
        m_disallowedByName.remove(argHosthash);
    }
  }    
  
  /**
   * Gives each loaded bucket the proxy settings from configuration for its hostname.
   */
  private void _setProxy()
  {
    Bucket b;
    for (int i=0; i<bucketList.getSize(); i++)
    {
      b = bucketList.getBucket(i);
      _setProxy(b);
    }
  }
  private void _setProxy(Bucket b)
  {
    HTTPProxy proxy = Config.instance().getProxyRecordFor(b.getHostname());
    // Hosts with no proxy record keep their current settings.
    if (proxy != null)
    {
      b.setProxyAddress(proxy.getSocketAddress());
      b.setHTTPBasicProxyAuthorizationCredential(proxy.getHTTPBasicCredential());
      b.setHTTPProxy(proxy);
      _auditlog(b.getHostname() + "uses the proxy", 603989578);
    }
  }

  /**
   * Throws for a host with no bucket; buckets in site crawl mode keep their date.
   */
  public void updateMostRecentNextCrawlDate(Hash64 argHosthash, long argNextCrawlDate)
  {
    Bucket b=bucketList.get(argHosthash);
    if(b==null)
    {
      throw new RuntimeException("Bucket is null");
    }
    if(b.isSiteCrawlMode()==false)
      b.updateMostRecentNextCrawlDate(argNextCrawlDate);
  }
  
  /**
   * Same rule as the single-host form: buckets in site crawl mode are skipped.
   */
  public void updateMostRecentNextCrawlDateForAllBucket(long argNextCrawlDate)
  {
    for (int i=0; i<bucketList.getSize(); i++)
    {
      Bucket b=bucketList.getBucket(i);
      if(b.isSiteCrawlMode()==false)
        b.updateMostRecentNextCrawlDate(argNextCrawlDate);
    }
  }

  /**
   * With no buckets loaded this returns quietly, while an unknown host throws.
   */
  public void startSiteCrawl(String _host, boolean urlBased) throws WebCrawlerException
  {
    if(bucketList==null || bucketList.getSize()==0)
      return; 
    Bucket tempBucket = bucketList.get(new Hash64(_host));
    if (tempBucket == null){
      Message message = new Message(603990305, 67113801, _host);
      throw new WebCrawlerException(message);
    }
    // Set before the mode check, so the schedule flag changes even when the method returns early
    // below.
    tempBucket.setUrlBasedSchedule(urlBased);
    logger.debug(603990305, "[Bucket host="+tempBucket.getHostHash().longValue()+"]");
    logger.debug(603990305, "[Bucket state="+tempBucket.getBucketState()+"]");
    logger.debug(603990305, "[Bucket activatable="+tempBucket.isActivatable()+"]");
    logger.debug(603990305, "[Bucket is site crawl="+tempBucket.isSiteCrawlMode()+"]");
    // A bucket already in site crawl mode and not inactive is left as it is and only audited.
    if(tempBucket.isSiteCrawlMode()==true && tempBucket.getBucketState() != Bucket.S_BS_INACTIVE){
      _auditlog(tempBucket.getHostname()+" was being crawled in host-based mode.", 603990305);
      return;
    }
    tempBucket.turnOnSiteCrawlMode();
    logger.debug(603990305, "[Bucket is site crawl="+tempBucket.isSiteCrawlMode()+"]");
    logger.debug(603990305, "[Bucket activatable="+tempBucket.isActivatable()+"]");
  }
  
  public void startSiteCrawl(String _host) throws WebCrawlerException
  {
    startSiteCrawl(_host, true);
  }
  
  /**
   * An unknown host is audited and then thrown; an inactive bucket is audited and left unchanged.
   */
  public void stopSiteCrawl(String _host) throws WebCrawlerException
  {
    if(bucketList==null || bucketList.getSize()==0)
      return; 
    Bucket tempBucket = bucketList.get(new Hash64(_host));
    if (tempBucket == null)
    {
      Message msg = new Message(603990307, 402654392,
          "The host "+"\""+ _host +"\" is not avaiable.");
      logger.audit(msg);
      throw new WebCrawlerException(msg);
    }
    if(tempBucket.getBucketState() == Bucket.S_BS_INACTIVE)
    {
      _auditlog(tempBucket.getHostname()+" is inactive.", 603990307);
      return;
    }
    // Turning the mode off is skipped when it is already off.
    if(tempBucket.isSiteCrawlMode()==true)
      tempBucket.turnOffSiteCrawlMode();
  }
  
  /**
   * Same lookup rules as stopSiteCrawl, but a known bucket's flag is set whatever its state.
   */
  public void setUrlBasedSchedule(String _host, boolean enabled) throws WebCrawlerException
  {
    if(bucketList==null || bucketList.getSize()==0)
      return; 
    Bucket tempBucket = bucketList.get(new Hash64(_host));
    if (tempBucket == null)
    {
      Message msg = new Message(603990308, 402654392,
          "The host "+"\""+ _host +"\" is not avaiable.");
      _auditlog("The host \""+_host+"\" is not avaiable.", 603990308);
      throw new WebCrawlerException(msg);
    }
    
      tempBucket.setUrlBasedSchedule(enabled);
  }
  
  /**
   * Checks only the first maxSize buckets in list order and keeps those whose schedule was
   * started, so the result can be shorter than maxSize; with 10 buckets and maxSize 4, positions 0
   * to 3 are checked.
   */
  public ArrayList<Bucket> getBuckets(int maxSize)
  {
    BucketList bucketList1 = bucketList;
    ArrayList<Bucket> bucketArray_list = new ArrayList<Bucket>();
    int bucketCount =0, bucketListTotalSize =0;
 
     if(bucketList1==null || (bucketListTotalSize=bucketList1.getSize())==0)
        return bucketArray_list; 
     
     // Zero, a negative value or a value beyond the list size means the whole list.
     if(maxSize <=0 || maxSize >bucketListTotalSize)
       maxSize = bucketListTotalSize;
     for(bucketCount=0;bucketCount<maxSize;bucketCount++)
       if(bucketList1.getBucket(bucketCount).wasScheduleStarted()==true)
         bucketArray_list.add(bucketList1.getBucket(bucketCount));
     
    return bucketArray_list;
  }
  
  /**
   * Only called with the m_emptyBuckets lock held, from getEmptyBucket.
   */
  private void removeDisabledScheduleSites()
  {
	  // Remove the host that Schedule has been completed and Host-based scheduling was disabled.
	  ListIterator<Bucket> iter = m_emptyBuckets.listIterator();
      // Buckets are dropped when they are neither in site crawl mode nor on a URL-based schedule,
      // or when they are in site crawl mode, inactive, already started and not on a URL-based
      // schedule.
      while(iter != null && iter.hasNext())
      {
    	  Bucket tempBucket = iter.next();
    	  if(tempBucket.isSiteCrawlMode()==false && tempBucket.isEnableUrlBasedSchedule() == false)
    		  iter.remove();
    	  else if(tempBucket.isSiteCrawlMode()==true && tempBucket.getBucketState() == Bucket.S_BS_INACTIVE
    			  && tempBucket.wasScheduleStarted() == true 
    			  && tempBucket.isEnableUrlBasedSchedule()==false)
    		  iter.remove();
      }
  }
  
  /**
   * Wraps the text in an audit message under the given component id with a fixed message code.
   */
  private static void _auditlog(String arg_errorMessgae, int _component)
  {
    Message msg = new Message(_component, 
        402654392,
        arg_errorMessgae);
    logger.audit(msg);
  }
}
