/*
 * Holds one host's batch of crawl records together with that host's connection state (resolved
 * addresses, robots.txt rules, DNS and robots check dates and failure counts) and saves that state
 * to the bucket, robots, ipv4 and ipv6 tables. Records are added with addCrawlRec up to a size
 * cap, and startCrawling puts the bucket in the BucketManager ready pool and arms a timeout.
 * Crawler threads then call takeCrawlRec, fetchStarting, fetchEnding and deregisterCrawlRec in
 * that order, which moves each record through the pending, fetching and finishing counters.
 * Politeness and readiness timers on a shared static Timer put the bucket back in the pool between
 * takes. When the list runs out or the timeout fires, the bucket enters the recycle state, and the
 * last outstanding record's deregistration clears the list, writes dirty data and returns the
 * bucket to inactive.
 */
package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.cfg.ws.RobotsRules;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.TimeoutException;
import com.ibm.es.wc.err.db.DBWriteError;
import com.ibm.es.wc.err.db.UnableToSaveException;
import com.ibm.es.wc.err.net.InvalidIPAddressException;
import com.ibm.es.wc.err.net.InvalidURLException;
import com.ibm.es.wc.err.scan.BatchIncompleteWarning;
import com.ibm.es.wc.http.commons.HttpSecureSocketFactory;
import com.ibm.es.wc.log.LogUtil;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.net.CipherSuites;
import com.ibm.es.wc.net.IPProto;
import com.ibm.es.wc.schedule.HostScheduleItem;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.UnixTime;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * A data structure used in the scheduling mechanism of the system to store a batch of URLs belonging to the same host.
 * 
 */
public class Bucket {

  private static Logger                   logger                       = LogManager.instance().getLogger(Bucket.class);

  // constants
  // External bucket state:
  public static final int                 S_BS_INACTIVE                = 0;
  public static final int                 S_BS_ACTIVE                  = 1;
  public static final int                 S_BS_SCANNING                = 2;
  public static final int                 S_BS_CRAWLING                = 3;
  public static final int                 S_BS_RECYCLE                 = 4;
  public static final int                 S_BS_ERROR                   = 5;
  public static final int                 S_BS_COMPLETE                = 6;

  public static final int                 S_BS_MAX_NONVOLATILE_URLS    = 1500;
  public static final int                 S_BS_MAX_VOLATILE_URLS       = 3000;

  public static final int                 S_BS_MAX_SCAN_PER_HOST       = 10000;

  // Database table indexes:
  public static final int                 S_TBL_BUCKET                 = 0;
  public static final int                 S_TBL_IPV4                   = 1;
  public static final int                 S_TBL_IPV6                   = 2;
  public static final int                 S_TBL_ROBOTS                 = 3;

  /**
   * Index of the next record takeCrawlRec hands out; entries before it in m_crawlRecs have already
   * been taken and set to null.
   */
  private int                             m_numCrawled;

  /**
   * Byte limit read from Config at construction; setRobotsTxt replaces rules for a robots.txt
   * longer than this with disallow-all.
   */
  private int                             m_maxLengthOfRobotsTxt;

  // plugin cipher
  private CipherSuites                    cipherSuites;

  /**
   * True only after clearCipherSuites has run with the plugin cipher option on; while false,
   * getCipherSuites returns null and setCipherSuites does nothing.
   */
  private boolean                         isCipherSuites;

  // /////////////////////////////////////////////////////
  /**
   * Time when this bucket started running
   */
  private long                            activeStartTime              = 0;

  /**
   * Time when this bucekt first became active
   */
  private long                            firstActiveTime              = 0;

  /**
   * Time when this bucket last became (as decided by the schedule) for crawling
   */
  private long                            lastActiveTime               = 0;

  /**
   * Time when this bucket finishes crawling (as decided by the schedule)
   */
  private long                            endTime                      = 0;

  /**
   * Selects between the two rule sets in isActivatable and the priority value passed to the ready
   * pool; changed only by turnOnSiteCrawlMode and turnOffSiteCrawlMode.
   */
  private boolean                         m_siteCrawlMode              = false;

  /**
   * Set to false by the constructors when the host's hash matches a schedule list entry with
   * URL-based scheduling off, which makes isActivatable reject the bucket outside site crawl mode.
   */
  private boolean                         enableUrlBasedSchedule       = true;

  /**
   * Marker for "no date known", used both for activeStartTime and for mostRecentNextCrawlDate,
   * where it makes isWaitForMostRecentCrawlDate report waiting.
   */
  private static final long               NO_CANDIDATE                 = -1;

  /**
   * A site's next crawl date is the next crawl date of all of its CURLs Therefore, a site's next crawl date should be the most recent one among all of its CURLs' next crawl date.
   */
  private long                            mostRecentNextCrawlDate;

  /**
   * Guards mostRecentNextCrawlDate only, so date updates do not contend with the crawl record
   * lock.
   */
  private Object                          lockNextCrwalDate;

  // connection info
  private Hash64                          m_hosthash;
  private int                             m_protocolNumber;
  private String                          m_hostname;
  private int                             m_port;
  /**
   * Dates here are UnixTime.now() values; each check compares a date plus a Config interval with
   * the current time, and a nonzero fail count blocks activation.
   */
  private int                             m_dnsDate;
  private int                             m_dnsFailCount;
  private int                             m_robotsDate;
  private int                             m_robotsFailCount;
  private String                          m_serverType;
  /**
   * Picks between the two Config thresholds in maxURLsAllowed and is saved as 1 or 0 in the
   * volatile column.
   */
  private boolean                         m_volatile;

  // scanning info
  private int                             m_activateDate;
  private int                             m_scanDate;
  /**
   * Set to the record count when crawling starts and to 0 for a robots download, then saved with
   * the bucket row.
   */
  private int                             m_scanCount;

  // crawling info
  private int                             m_crawlDate;
  /**
   * Set by _stopCrawling to the list size at the time of the stop, taken records included.
   */
  private int                             m_uncrawledCount;
  private int                             m_deactivateDate;

  // URL check
  private String                          m_robotsTxt;
  /**
   * Null when no rules are loaded or parsing failed; robotsExcludes then excludes nothing.
   */
  private RobotsRules                     m_robotsRules;
  /**
   * Both address lists stay null until an address of that family is added, and clearIPAddresses
   * sets them back to null.
   */
  private ArrayList<InetAddress>          m_ipv4;
  private ArrayList<InetAddress>          m_ipv6;

  // /////////////////////////////////////////////////////

  // Members that are related to the above but may be transient
  private int                             m_politenessIntervalSec;
  /**
   * Delay before the timeout task started by startCrawling calls _stopCrawling;
   * startRobotsDownload records it but arms no task.
   */
  private int                             m_timeoutSec;

  /**
   * The robots statements carry a %s placeholder that this class does not fill in; the address
   * bytes or robots text is bound first and the host hash second.
   */
  private static final String             s_saveRobotsDataInsert       = "INSERT INTO %s.ROBOTS"
                                                                         + " (robotstxt,hosthash)"
                                                                         + " VALUES (?,?)";
  private static final String             s_saveRobotsDataUpdate       = "UPDATE %s.ROBOTS SET robotstxt = ?"
                                                                         + " WHERE hosthash = ?";
  private static final String             s_deleteRobotsData           = "DELETE FROM %s.ROBOTS"
                                                                         + " WHERE hosthash = ?";

  // cached statements:
  private String                          m_saveBucketData;
  /**
   * Two-element arrays built on first use by _saveIPData: index 0 holds the delete statement and
   * index 1 the insert statement for that address family.
   */
  private String[]                        m_ipv4Data;
  private String[]                        m_ipv6Data;

  // /////////////////////////////////////////////////////

  Bucket(ResultSet rs) throws SQLException {
    // Columns 1 to 4 hold the key fields; columns 5 and 6 are not read because the DNS date and
    // fail count always start at zero, and each later nullable column falls back to 0, null or
    // false.
    m_hosthash = new Hash64(rs.getLong(1));
    m_protocolNumber = rs.getShort(2);
    m_hostname = rs.getString(3);
    m_port = rs.getInt(4);
    // The check uses m_hosthash, so it must follow the assignment above.
    if (isHostInDisableUrlScheduleList(this, Config.instance().getSheduleList()))
      setUrlBasedSchedule(false);
    // if this bucet need exclude from URL,then false;

    setDnsDate(0);
    setDnsFailCount(0);
    m_robotsDate = rs.getInt(7);
    if (rs.wasNull()) m_robotsDate = 0;
    int databaseDnsDate = rs.getInt(8);
    if (!rs.wasNull() && databaseDnsDate != 0) { // a non-zero stored value forces a fresh DNS and robots.txt check
      m_dnsDate = 0;
      m_robotsDate = 0;
    }
    m_robotsFailCount = 0;
    m_serverType = rs.getString(9);
    if (rs.wasNull()) m_serverType = null;
    m_volatile = rs.getInt(10) != 0;
    if (rs.wasNull()) m_volatile = false;
    m_activateDate = rs.getInt(11);
    if (rs.wasNull()) m_activateDate = 0;
    m_scanDate = rs.getInt(12);
    if (rs.wasNull()) m_scanDate = 0;
    m_scanCount = rs.getInt(13);
    if (rs.wasNull()) m_scanCount = 0;
    m_crawlDate = rs.getInt(14);
    if (rs.wasNull()) m_crawlDate = 0;
    m_uncrawledCount = rs.getInt(15);
    if (rs.wasNull()) m_uncrawledCount = 0;
    m_deactivateDate = rs.getInt(16);
    if (rs.wasNull()) m_deactivateDate = 0;

    // Runs after the row is read so the robots size limit, active start time and next crawl date
    // are set the same way for both constructors.
    _initLocal();
  }

  Bucket(CURL curl) {
    // Builds a bucket for a host seen for the first time; every date and count keeps its default
    // of 0 until saveAsNew or the setters change it.
    m_hosthash = curl.getHostHash();
    m_protocolNumber = curl.getProtocolNumber();
    m_hostname = curl.getHostname();
    m_port = curl.getPort();
    if (isHostInDisableUrlScheduleList(this, Config.instance().getSheduleList()))
      setUrlBasedSchedule(false); // if this bucet need exclude from
    // URL,then false;

    _initLocal();
  }

  private void _initLocal() {

    // Read once per bucket, so a later change to the Config limit reaches only buckets created
    // after it.
    m_maxLengthOfRobotsTxt = Config.instance().getRobotsMaxPageSize();

    // NO_CANDIDATE here means the bucket has not yet been started; startCrawling and
    // startRobotsDownload overwrite it with the current time in milliseconds.
    setActiveStartTime(NO_CANDIDATE);
    m_siteCrawlMode = false; // bucket scheduler

    // Created before the date is set because setMostRecentNextCrawlDate synchronizes on this
    // object.
    lockNextCrwalDate = new Object();
    setMostRecentNextCrawlDate(NO_CANDIDATE);
  }

  @Override
  public String toString() {
    // Built once and cached; it relies on protocol, host, port and hash, which this class never
    // reassigns after construction.
    if (m_toString == null) m_toString = "Bucket(" +
        IPProto.getProtocolName(m_protocolNumber) + "://" + m_hostname + ":" + m_port + "," + m_hosthash + ")";

    return m_toString;
  }

  /****************************************************
   * Add a CrawlRec to the CrawlRec list
   * 
   */
  public boolean addCrawlRec(CrawlRec c) {
    // Locking m_crawlRecs keeps the size check and the add atomic, so concurrent callers cannot
    // push the list past the cap; for example, a non-volatile bucket at its threshold returns
    // false and the caller drops the URL.
    synchronized (m_crawlRecs) {
      // check whether the bucket of this URL has exceeded the number of URLs
      // allowed,
      // if yes, return false to drop the URL.
      if (m_crawlRecs.size() >= maxURLsAllowed()) {
        return false;
      }
      c.setBucket(this);
      // The credential is copied onto the record when it is added, so a later
      // setHTTPBasicProxyAuthorizationCredential call does not reach records already in the list.
      c.setHTTPBasicProxyAuthorizationCredential(m_httpBasicProxyAuthorizationCredential);
      m_crawlRecs.add(c);
      return true;
    }
  }

  /**
   * A 4-byte address counts as IPv4 and any other length as IPv6; marking the matching family
   * dirty makes the next save replace that family's rows.
   */
  public void addInetAddress(InetAddress ia) {
    _addInetAddress(ia);
    if (ia.getAddress().length == 4)
      m_ipv4DataDirty = true;
    else
      m_ipv6DataDirty = true;
  }

  public void addIPAddress(byte[] address) {
    // Unlike addInetAddress, this path leaves both dirty flags unchanged; a rejected byte array is
    // logged as a warning and not added.
    try {
      _addInetAddress(InetAddress.getByAddress(address));
    } catch (UnknownHostException e) {
      logger.warn(new InvalidIPAddressException(0x4000055F, address, m_hostname, e).getCrawlerMessage());
    }
  }

  private void _addInetAddress(InetAddress ia) {
    // The same length test as addInetAddress decides the family, so the two methods always agree
    // on which list an address joins.
    if (ia.getAddress().length == 4) {
      if (m_ipv4 == null) m_ipv4 = new ArrayList<InetAddress>();
      m_ipv4.add(ia);
    } else {
      if (m_ipv6 == null) m_ipv6 = new ArrayList<InetAddress>();
      m_ipv6.add(ia);
    }
  }

  private void _checkReadiness() {
    // Records taken but not yet finished fetching count against m_maxActive; records in the
    // finishing phase do not.
    int pf = m_pending + m_fetching;
    logger.debug(0x40000560, "FLOW: checking readiness for " + this + " at " + pf + "/" + m_maxActive);
    logger.debug(0x40000560, "FLOW: pend,fetch,finish=" + m_pending + "," + m_fetching + "," + m_finishing + " for " + this);

    // For example, with m_maxActive 1 and one record pending, the bucket is not re-offered, and
    // the check repeats every second until a fetch ends.
    if (pf >= m_maxActive) {
      logger.debug(0x40000560, "FLOW: postponing readiness for " + this + " at " + pf + "/" + m_maxActive);
      // postpone for a second
      synchronized (m_postTaskLock) {
        // Only one postponed task is kept per bucket; cancelling the old one first stops two
        // timers from both re-adding the bucket to the ready pool.
        if (m_postTask != null) {
          m_postTask.cancel();
          m_postTask = null;
        }
        s_timer.schedule(m_postTask = new TimerTask() {
          public void run() {
            logger.debug(0x40000560, "FLOW: postpone interval for " + Bucket.this + " expired");
            _checkReadiness();
          }
        }, 1000);
      }
    } else {
      // The second argument is 1 in site crawl mode and 0 otherwise.
      BucketManager.instance().addToReadyPool(this, (isSiteCrawlMode()) ? 1 : 0);
    }
  }

  public void clearIPAddresses() {
    // Marking both families dirty is what makes the next save touch the address tables for this
    // host.
    m_ipv4 = null;
    m_ipv6 = null;
    m_ipv4DataDirty = true;
    m_ipv6DataDirty = true;
  }

  public void deregisterCrawlRec(CrawlRec c) {
    if (c == null) return;

    // The first record that reports a server ID fills in the server type; later records do not
    // replace it.
    if (m_serverType == null) {
      if (c.getServerID() != null) {
        setServerType(c.getServerID());
      }
    }

    synchronized (m_crawlRecs) {
      logger.debug(0x40000562, "FLOW: dereg " + c);
      logger.debug(0x40000562, "FLOW: pend, fetch, finish = " + m_pending + "," + m_fetching + "," + m_finishing + " for " + this);

      // Clamped at zero so an extra deregistration cannot push the counter negative and keep the
      // bucket from ever reaching the idle total checked below.
      if (--m_finishing < 0) {
        m_finishing = 0;
      }

      // This is where a bucket already stopped by _stopCrawling gets recycled once its last
      // outstanding record finishes; _recycle ignores the call in any other state.
      if (m_pending + m_fetching + m_finishing == 0) {
        logger.debug(0x40000562, "FLOW:      recycling " + this + " in deregister");
        _recycle();
        logger.debug(0x40000562, "FLOW: done recycling " + this + " in deregister");
      }
    }
  }

  private void _enforcePoliteness() {

    logger.debug(0x40000563, "FLOW: enforcing politeness for " + this);
    // A positive interval delays the next readiness check by that many seconds; zero or a negative
    // value checks right away and relies on m_maxActive to limit concurrency.
    if (m_politenessIntervalSec > 0) {
      // enforce the interval
      synchronized (m_postTaskLock) {
        if (m_postTask != null) {
          m_postTask.cancel();
          m_postTask = null;
        }
        s_timer.schedule(m_postTask = new TimerTask() {
          public void run() {
            logger.debug(0x40000563, "FLOW: politeness interval expired for " + Bucket.this);
            _checkReadiness();
          }
        }, m_politenessIntervalSec * 1000L);
      }
    } else {
      _checkReadiness();
    }
  }

  public void fetchEnding() {
    logger.debug(0x40000564, "FLOW: fetch ending on " + this);

    synchronized (m_crawlRecs) {
      // Moves one record from fetching to finishing under the same lock deregisterCrawlRec uses,
      // so the idle test there sees a consistent total.
      m_fetching--;
      if (m_fetching < 0) {
        m_fetching = 0;
      }

      m_finishing++;
    }
  }

  public void fetchStarting() {

    logger.debug(0x40000565, "FLOW: fetch starting on " + this);

    synchronized (m_crawlRecs) {
      logger.debug(0x40000565, "FLOW: pend,fetch,finish=" + m_pending + "," + m_fetching + "," + m_finishing + " for " + this);

      // Moves one record from pending to fetching; the clamp keeps the counter at zero if this is
      // called without a matching take.
      m_pending--;
      if (m_pending < 0) {
        m_pending = 0;
      }

      m_fetching++;
    }
  }

  public int getActivateDate() {
    return m_activateDate;
  }

  /**
   * Returns one of the S_BS_ values: startScanning sets scanning, startCrawling and
   * startRobotsDownload set crawling, skipCrawling and _recycle set inactive, the stop methods set
   * recycle, and an invalid robots URL sets error.
   */
  public int getBucketState() {
    return m_state;
  }

  public int getCrawlDate() {
    return m_crawlDate;
  }

  public int getDeactivateDate() {
    return m_deactivateDate;
  }

  public Hash64 getHostHash() {
    return m_hosthash;
  }

  public String getHostname() {
    return m_hostname;
  }

  public String getHTTPBasicProxyAuthorizationCredential() {
    return m_httpBasicProxyAuthorizationCredential;
  }

  public InetAddress getInetAddress(int which) {

    // Indexes IPv4 addresses first and IPv6 after them; with two IPv4 and one IPv6 address, index
    // 2 gives the IPv6 address and index 3 gives null.
    int s1 = (m_ipv4 == null) ? 0 : m_ipv4.size();
    int s2 = (m_ipv6 == null) ? 0 : m_ipv6.size();

    if (s1 > which) {
      return m_ipv4.get(which);
    } else {
      which -= s1;
      if (s2 > which) return m_ipv6.get(which);
    }
    return null;
  }

  public int getPort() {
    return m_port;
  }

  public int getProtocolNumber() {
    return m_protocolNumber;
  }

  public java.net.InetSocketAddress getProxyAddress() {
    return m_proxyAddress;
  }

  public synchronized int getRobotsDate() {
    return m_robotsDate;
  }

  public synchronized int getRobotsFailCount() {
    return m_robotsFailCount;
  }

  public String getRobotsTxt() {
    return m_robotsTxt;
  }

  public CURL getRobotsTxtURL() {
    // Built once from the bucket's protocol, host and port; if it is null or invalid the bucket is
    // put in the error state and the result is still cached and returned.
    if (m_robotsTxtURL == null) {
      m_robotsTxtURL = siteURL("/robots.txt");
      if (m_robotsTxtURL == null || !m_robotsTxtURL.isValid()) {
        m_state = S_BS_ERROR;
        logger.warn(new InvalidURLException(0x40000576, "robots", m_robotsTxtURL, m_hostname).getCrawlerMessage());
      }
    }

    return m_robotsTxtURL;
  }

  public int getScanDate() {
    return m_scanDate;
  }

  public int getScanCount() {
    return m_scanCount;
  }

  public String getServerType() {
    return m_serverType;
  }

  public int getTimeoutSec() {
    return m_timeoutSec;
  }

  public int getUncrawledCount() {
    return m_uncrawledCount;
  }

  public synchronized boolean hasGoodDNS() {
    // Good means no recorded failure and a last check within the DNS check interval of now.
    if (m_dnsFailCount > 0) {
      return false;
    }

    int ut = UnixTime.now();
    if (m_dnsDate + Config.instance().getDNSCheckInterval() >= ut) {
      return true;
    }
    return false;
  }

  public synchronized void incrRobotsFailCount() {
    // Capped at Integer.MAX_VALUE so repeated failures cannot wrap the count negative; each
    // increment marks the bucket row for saving.
    if (m_robotsFailCount < Integer.MAX_VALUE) {
      m_robotsFailCount++;
      m_bucketDataDirty = true;
    }
  }

  public synchronized boolean isActivatable() {
    // In site crawl mode a date of 0 counts as stale, so both a DNS check and a robots check must
    // have succeeded within their intervals before the bucket can start.
    if (isSiteCrawlMode()) {
      if (m_state != S_BS_INACTIVE) return false;

      if (m_dnsFailCount > 0) return false;

      if (m_robotsFailCount > 0) return false;

      int ut = UnixTime.now();
      if (m_dnsDate + Config.instance().getDNSCheckInterval() < ut) return false;
      if (m_robotsDate + Config.instance().getRobotsCheckInterval() < ut) return false;

      return true;
    } else {
      // In URL mode the bucket must also have a known next crawl date that has been reached, but a
      // date of 0 is accepted as not yet checked.
      if (!this.isEnableUrlBasedSchedule()) return false; // if need to exclude
      // from url schedule.
      if (m_state != S_BS_INACTIVE) return false;

      if (isWaitForMostRecentCrawlDate()) return false;

      if (m_dnsFailCount > 0) return false;

      if (m_robotsFailCount > 0) return false;

      int ut = UnixTime.now();
      // For example, with a DNS check interval of 3600 and a DNS date of 1000, the bucket is
      // refused once now passes 4600; with a DNS date of 0 this test is skipped.
      if (m_dnsDate > 0 && (m_dnsDate + Config.instance().getDNSCheckInterval() < ut)) return false;

      if (m_robotsDate > 0 && (m_robotsDate + Config.instance().getRobotsCheckInterval() < ut)) return false;

      return true;

    }

  }

  public ISAIterator isaIterator(int i) {
    return new ISAIterator(i);
  }

  public boolean isBucketDataDirty() {
    return m_bucketDataDirty;
  }

  public boolean isDirty() {
    // True if any of the four tables needs writing; _persistBucketData returns at once when this
    // is false.
    return m_bucketDataDirty || m_ipv4DataDirty || m_ipv6DataDirty || m_robotsDataDirty;
  }

  public boolean isFBADone(String subURLKey) {

    if (m_fbaDoneList.contains(subURLKey)) return true;
    return false;
  }

  public boolean isIPV4DataDirty() {
    return m_ipv4DataDirty;
  }

  public boolean isIPV6DataDirty() {
    return m_ipv6DataDirty;
  }

  public boolean isRobotsDataDirty() {
    return m_robotsDataDirty;
  }

  public boolean isVolatile() {
    return m_volatile;
  }

  public int maxURLsAllowed() {
    // Both thresholds come from Config on each call, so a change there applies to the next
    // addCrawlRec.
    if (m_volatile) {
      return Config.instance().getBucketThreshold2();
    } else {
      return Config.instance().getBucketThreshold1();
    }
  }

  public synchronized boolean needsDNSUpdate() {
    // Only inactive buckets are checked, so a host being crawled never has its addresses refreshed
    // under it.
    if (m_state != S_BS_INACTIVE) return false;

    Config cfg = Config.instance();
    if (m_dnsDate + cfg.getDNSCheckInterval() < UnixTime.now()) return true;
    // After 1 up to the Config maximum failures the shorter retry interval applies: with a retry
    // interval of 600 and a DNS date of 1000, a retry is due after 1600. Past the maximum, only
    // the full check interval triggers another attempt.
    if (m_dnsFailCount != 0 && m_dnsFailCount <= cfg.getDNSMaxFailCount()) {

      if (m_dnsDate + cfg.getDNSRetryInterval() < UnixTime.now()) return true;
      return false;
    }

    return false;
  }

  public synchronized boolean needsRobotsUpdate() {
    // Same rules as needsDNSUpdate, using the robots date, fail count and the robots intervals
    // from Config.
    if (m_state != S_BS_INACTIVE) return false;

    Config cfg = Config.instance();
    if (m_robotsDate + cfg.getRobotsCheckInterval() < UnixTime.now()) return true;
    if (m_robotsFailCount != 0 && m_robotsFailCount <= cfg.getRobotsMaxFailCount()) {

      if (m_robotsDate + cfg.getRobotsRetryInterval() < UnixTime.now()) return true;
      return false;
    }

    return false;
  }

  private void _recycle() {
    // Callers must first set the recycle state; any other state only logs, so a stray call cannot
    // empty a bucket that is still crawling.
    if (m_state != S_BS_RECYCLE) {
      logger.debug(0x4000058B, "FLOW: Warn:  recycle called for " + this + " in state " + m_state);
      return;
    }
    logger.debug(0x4000058B, "FLOW:      recycling " + this + " # CRs = " + m_crawlRecs.size());

    // The list and taken counts are stored before clearing so countCrawlRecs and countCrawledRecs
    // can still report the last run.
    crawlRecs = m_crawlRecs.size();
    m_crawlRecs.clear();
    m_crawlRecs.trimToSize();
    crawledRecs = m_numCrawled;
    m_numCrawled = 0;
    m_finishing = 0;
    m_fetching = 0;
    m_pending = 0;
    m_bucketDataDirty = true;
    // Counters are zeroed and the row is written before the state turns inactive, so a bucket that
    // isActivatable accepts has already been saved.
    _persistBucketData();
    m_state = S_BS_INACTIVE;
    logger.debug(0x4000058B, "FLOW: done recycling " + this);

  }

  public boolean robotsExcludes(CURL c) {
    // Without parsed rules no URL is excluded.
    return (m_robotsRules != null) ? m_robotsRules.excludes(c) : false;
  }

  private void _persistBucketData() {
    // The bucket row, robots row and address rows are written in three separate try blocks, so a
    // failure in one is logged and requests a crawler stop but does not skip the others.
    if (!isDirty()) return;

    byte[] robotsBytes = null;
    boolean saveRobotsData = true;
    // getBytes uses the platform default charset; the resulting length is what is compared with
    // the 32600-byte column limit.
    if (m_robotsTxt != null) {
      robotsBytes = m_robotsTxt.getBytes();
      if (robotsBytes != null && robotsBytes.length > 32600) {
        // too long to be stored
        saveRobotsData = false;
      }
    }

    String trace = "Save state of " + this;
    logger.debug(0x4000058D, trace);

    DBStatement s = null;
    try {
      // The statement binds twelve values in column order and the host hash last for the WHERE
      // clause, matching the placeholders of s_saveBucketData.
      if (m_bucketDataDirty) {
        if (m_saveBucketData == null) {
          m_saveBucketData = s_saveBucketData;
        }
        s = new DBStatement(m_saveBucketData, BucketManager.instance()._getDBConnection());
        s.setInt(1, m_dnsDate);
        s.setShort(2, (short) m_dnsFailCount);
        // A robots date of 0 is stored when the text is too long to keep, so after a reload the
        // stored date reads as never checked.
        if (saveRobotsData) {
          s.setInt(3, m_robotsDate);
        } else {
          s.setInt(3, 0);
        }
        s.setShort(4, (short) m_robotsFailCount);
        s.setString(5, m_serverType);
        s.setInt(6, (m_volatile) ? 1 : 0);
        s.setInt(7, m_activateDate);
        s.setInt(8, m_scanDate);
        s.setInt(9, m_scanCount);
        s.setInt(10, m_crawlDate);
        s.setInt(11, m_uncrawledCount);
        s.setInt(12, m_deactivateDate);
        s.setLong(13, m_hosthash.longValue());

        s.executeUpdate();
        m_bucketDataDirty = false;
      }
    } catch (WebCrawlerException wce) {
      logger.error(wce.getCrawlerMessage());

    } catch (SQLException e) {
      // This is fatal... because it's the BUCKET table
      DBWriteError dbw = new DBWriteError(0x4000058D, this.toString(), "save", e);
      logger.error(dbw.getCrawlerMessage());

      Ant.instance().getAntStatus().addMessageStatus(dbw);
      Ant.instance().requestStop();
    } catch (Throwable t) {
      OperationFailedException ofe = new OperationFailedException(0x4000058D, trace, t);
      logger.error(ofe.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(ofe);
      Ant.instance().requestStop();
    } finally {
      try {
        if (s != null) s.close();
        s = null;
      } catch (Exception x) {
      }
    }

    // save robots data
    s = null;
    DBStatement ps = null;
    try {
      // The robots write first queries for an existing row to choose between update and insert.
      if (m_robotsDataDirty) {
        trace = "Save robots data of " + this;
        logger.debug(0x4000058D, trace);

        String sql = null;
        boolean update = false;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * from %s.").append(s_robotsTxtTable).append(" WHERE hosthash = ?");
        s = new DBStatement(sb.toString(), BucketManager.instance()._getDBConnection());
        s.setLong(1, m_hosthash.longValue());
        ResultSet rs = s.executeQuery();
        if (rs.next()) { // already exists
          update = true;
          sql = s_saveRobotsDataUpdate;
        } else {
          update = false;
          sql = s_saveRobotsDataInsert;
        }

        if (!saveRobotsData) { // too long: remove any stored copy
          // If the text is too long and no row exists, nothing is written, yet the dirty flag is
          // still cleared below.
          if (update) {
            ps = new DBStatement(s_deleteRobotsData, BucketManager.instance()._getDBConnection());
            ps.setLong(1, m_hosthash.longValue());
            ps.executeUpdate();
          }
        } else {
          ps = new DBStatement(sql, BucketManager.instance()._getDBConnection());
          ps.setBytes(1, robotsBytes);
          ps.setLong(2, m_hosthash.longValue());
          ps.executeUpdate();
        }

        // Cleared only when no exception was thrown above, so a failed write leaves the robots
        // data marked for another attempt.
        m_robotsDataDirty = false;
      }
    } catch (WebCrawlerException wce) {
      OperationFailedException ofe = new OperationFailedException(0x4000058D, trace, wce);
      logger.error(ofe.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(ofe);
      Ant.instance().requestStop();
    } catch (SQLException e) {
      // This is fatal... because it's the DB table
      DBWriteError dbw = new DBWriteError(0x4000058D, this.toString(), "save robots data", e);
      logger.error(dbw.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(dbw);
      Ant.instance().requestStop();
    } catch (Throwable t) {
      OperationFailedException ofe = new OperationFailedException(0x4000058D, trace, t);
      logger.error(ofe.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(ofe);
      Ant.instance().requestStop();
    } finally {
      try {
        if (s != null) s.close();
        s = null;
      } catch (Exception x) {
      }
      try {
        if (ps != null) ps.close();
        ps = null;
      } catch (Exception x) {
      }
    }

    try {
      // save IP data
      trace = "Save IP data of " + this;
      // Each family is written only when its own flag is set; _saveIPData clears that flag on
      // success.
      if (m_ipv4DataDirty) _saveIPData(4);
      if (m_ipv6DataDirty) _saveIPData(6);
    } catch (WebCrawlerException wce) {
      OperationFailedException ofe = new OperationFailedException(0x4000058D, trace, wce);
      logger.error(ofe.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(ofe);
      Ant.instance().requestStop();
    } catch (SQLException e) {
      // This is fatal... because it's the DB table
      DBWriteError dbw = new DBWriteError(0x4000058D, this.toString(), "save ip data", e);
      logger.error(dbw.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(dbw);
      Ant.instance().requestStop();
    } catch (Throwable t) {
      OperationFailedException ofe = new OperationFailedException(0x4000058D, trace, t);
      logger.error(ofe.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(ofe);
      Ant.instance().requestStop();
    }
    trace = "Done saving state of " + this;
    logger.debug(0x4000058D, trace);

  }

  private void _saveIPData(int ipVer) throws WebCrawlerException, SQLException, InterruptedException {
    DBStatement s;
    String[] strings = null;
    ArrayList<InetAddress> ips = null;
    // Picks the statement pair and address list for the requested family; any value other than 4
    // is handled as IPv6.
    if (ipVer == 4) {
      if (m_ipv4Data == null) {
        m_ipv4Data = new String[2];
        m_ipv4Data[0] = s_deleteIPV4Data;
        m_ipv4Data[1] = s_saveIPV4Data;
      }
      strings = m_ipv4Data;
      ips = m_ipv4;
    } else {
      if (m_ipv6Data == null) {
        m_ipv6Data = new String[2];
        m_ipv6Data[0] = s_deleteIPV6Data;
        m_ipv6Data[1] = s_saveIPV6Data;
      }
      strings = m_ipv6Data;
      ips = m_ipv6;
    }

    // With no addresses nothing is deleted or inserted, and the dirty flag for that family stays
    // set.
    if (ips == null || ips.size() == 0) return;

    s = null;
    try {
      // Deleting every row for the host before inserting makes the table match the current list
      // exactly, with no stale or duplicate addresses.
      s = new DBStatement(strings[0], BucketManager.instance()._getDBConnection());
      s.setLong(1, m_hosthash.longValue());
      s.executeUpdate();
    } finally {
      try {
        if (s != null) s.close();
        s = null;
      } catch (Exception x) {
      }
    }

    s = null;
    try {
      s = new DBStatement(strings[1], BucketManager.instance()._getDBConnection());
      // All addresses go in one batch, each bound to the same host hash.
      for (int i = 0; i < ips.size(); i++) {
        s.setBytes(1, ips.get(i).getAddress());
        s.setLong(2, m_hosthash.longValue());
        s.addBatch();
      }

      int[] r = s.executeBatch();
      int nips = ips.size();
      int nres = (r == null) ? 0 : r.length;
      // A result array shorter or longer than the address list is reported and a crawler stop is
      // requested, but the results that did arrive are still checked below.
      if (nres != nips) {
        String mess1 = "Save " + this;
        BatchIncompleteWarning tis = new BatchIncompleteWarning(0x4000058E, mess1, nips, nres);

        logger.warn(tis.getCrawlerMessage());
        Ant.instance().requestStop();
      }
      // Only negative codes are inspected: SUCCESS_NO_INFO and EXECUTE_FAILED match the JDBC
      // Statement values, and only a failed entry is reported and requests a stop.
      for (int i = 0; i < nres; i++) {
        if (r[i] < 0) {
          switch (r[i]) {
            case SUCCESS_NO_INFO:
              break;
            case EXECUTE_FAILED:
              String s2 = "IPV" + ipVer + " " + ips.get(i);
              UnableToSaveException us = new UnableToSaveException(0x4000058E, s2);

              logger.warn(us.getCrawlerMessage());
              Ant.instance().requestStop();
              break;
          }
        }
      }

      // The flag is cleared even after a reported failure, since those paths only warn and request
      // a stop without throwing.
      if (ipVer == 4)
        m_ipv4DataDirty = false;
      else
        m_ipv6DataDirty = false;
      String mess2 = "IP update:" + this;
      logger.debug(0x4000058E, mess2);

    } finally {
      try {
        if (s != null) s.close();
        s = null;
      } catch (Exception x) {
      }
    }
  }

  /**
   * Save a new bucket with the constant information
   */
  void saveAsNew(DBConnection conn) throws InterruptedException, WebCrawlerException, SQLException {
    DBStatement ds = null;
    try {
      // Only the four key columns are inserted; the other columns are filled later by the update
      // in _persistBucketData.
      ds = new DBStatement(s_insertBucket, conn);

      ds.setLong(1, m_hosthash.longValue());
      ds.setShort(2, (short) m_protocolNumber);
      ds.setString(3, m_hostname);
      ds.setInt(4, m_port);

      ds.executeUpdate();
    } catch (SQLException e) {
      // duplicate key: the bucket already exists
      if (e.getSQLState().equals("23505")) return;

      Object[] args = { "BUCKET", String.valueOf(e.getErrorCode()), String.valueOf(e.getSQLState()) };
      Message error = new Message(0x4000058F, 0x400133F, args, e);
      WebCrawlerException wce = new WebCrawlerException(error);

      logger.error(wce.getCrawlerMessage());
      Ant.instance().getAntStatus().addMessageStatus(wce);
      Ant.instance().requestStop();
      // Any other SQL error is logged, recorded in the crawler status with a stop request, and
      // then rethrown to the caller.
      throw e;
    } finally {
      try {
        if (ds != null) ds.close();
        ds = null;
      } catch (Exception x) {
      }
    }
  }

  public void setFBARecord(String subURLKey) {
    // Records a key that isFBADone will report until the next start clears the set.
    if (!m_fbaDoneList.contains(subURLKey)) {
      m_fbaDoneList.add(subURLKey);
    }
  }

  public void clearFBARecords() {
    m_fbaDoneList.clear();
  }

  /**
   * Set the per-bucket proxy address
   */
  public void setProxyAddress(java.net.InetSocketAddress proxyAddr) {
    // When set, ISAIterator yields only this address, so every record of the next crawl is sent to
    // the proxy instead of the host's addresses.
    m_proxyAddress = proxyAddr;
  }

  public void setHTTPBasicProxyAuthorizationCredential(String c) {
    m_httpBasicProxyAuthorizationCredential = c;
  }

  public void setHTTPProxy(HTTPProxy httpProxy) {
    m_httpProxy = httpProxy;
  }

  public HTTPProxy getHTTPProxy() {
    return m_httpProxy;
  }

  /**
   * Stored for callers through the getter and setter; no other code in this class reads it.
   */
  HTTPProxy m_httpProxy     = null;

  private String       m_toString;

  public void setRobotsTxt(String robotsTxt) {
    // Parses the text without marking robots data dirty, so nothing is written for it on the next
    // save.
    m_robotsTxt = robotsTxt;
    _setRobotsRules(m_robotsTxt);
  }

  public void setRobotsTxt(String robotsTxt, int byteCount, String url) {
    m_robotsTxt = robotsTxt;
    // Marked dirty before the length check, so even oversized text leads to a robots table write
    // or delete on the next save.
    m_robotsDataDirty = true;
    // For example, with a limit of 500 bytes and a 600-byte download, the text is kept but the
    // rules become disallow-all and an audit message names the URL or "null".
    if (byteCount > m_maxLengthOfRobotsTxt) {

      Message msg = null;
      if (url != null) {
        msg = new Message(0x40000594, 0x4001343, new Object[] { url });
      } else {
        msg = new Message(0x40000594, 0x4001343, new Object[] { "null" });
      }
      logger.audit(msg);
      _setRobotsRules("User-agent: *\nDisallow: /\n");
    } else if (!_setRobotsRules(m_robotsTxt)) {
      _setRobotsRules("User-agent: *\nDisallow: /\n"); // disallow all
      // (if there was
      // some parsing
      // error)
    }
  }

  private boolean _setRobotsRules(String r) {
    try {
      // s_localWS must have been set by s_init; a parse failure leaves no rules and logs an audit
      // message.
      m_robotsRules = s_localWS.parseRobotsTxt(r);
      return true;
    } catch (WebCrawlerException wce) {
      m_robotsRules = null;
      logger.audit(new GenericException(0x400008A8, "No robots rules for " + this, wce).getCrawlerMessage());
      return true;
    }
  }

  public void setServerType(String serverType) {

    // The length is measured in UTF-8 bytes: a value whose encoding exceeds 255 bytes is stored as
    // "unknown", while null is stored as given.
    if (serverType != null) {
      try {
        byte[] b = serverType.getBytes("UTF-8");
        if (b != null && b.length > 255) {
          serverType = "unknown";
        }
      } catch (UnsupportedEncodingException e) {
      }
    }

    m_serverType = serverType;
    m_bucketDataDirty = true;
  }

  public void setVolatile(boolean vol) {
    m_volatile = vol;
    m_bucketDataDirty = true;
  }

  /**
   * Generate a site URL from the content in this bucket. The specified file system path is used in the site URL that is created
   * 
   * @param filesystemPath
   */
  public CURL siteURL(String filesystemPath) {
    // The path is appended to this bucket's protocol, host and port, as getRobotsTxtURL does with
    // "/robots.txt".
    return CURL.createURL(m_protocolNumber, m_hostname, m_port, filesystemPath);
  }

  public int size() {
    // Records remaining to be taken; for example, 10 records with 4 taken gives 6.
    return m_crawlRecs.size() - m_numCrawled;
  }

  public void skipCrawling() {
    // Only a bucket that is scanning can skip; it goes back to inactive with the current time as
    // its deactivate date.
    if (m_state != S_BS_SCANNING) return;

    m_state = S_BS_INACTIVE;
    m_deactivateDate = UnixTime.now();
  }

  public void startCrawling(int timeoutSec, int interval) {
    synchronized (m_startStopLock) {

      // Holding m_startStopLock keeps this setup from interleaving with _stopCrawling, which a
      // timeout or the last take can run on another thread.
      m_state = S_BS_CRAWLING;
      m_scanCount = m_crawlRecs.size();
      m_crawlDate = UnixTime.now();
      m_bucketDataDirty = true; // need to save now
      m_timeoutSec = timeoutSec;
      // A negative interval is read as a concurrency count with no delay: -3 allows three active
      // records, while any interval of zero or more allows one.
      m_politenessIntervalSec = interval;
      // compute the number of URLs that can be active at one time
      m_maxActive = (m_politenessIntervalSec < 0) ? (0 - m_politenessIntervalSec) : 1;

      // Addresses are chosen before the bucket enters the ready pool because takeCrawlRec picks
      // from this list for every record.
      m_crawlAddresses = _selectCrawlAddresses();
      m_crawlAddressesIndex = 0;

      // re-enter as active bucket
      clearFBARecords();
      // A fresh CipherSuites object per run means ciphers collected in one run do not carry into
      // the next.
      clearCipherSuites();

      m_numCrawled = 0;

      // init the active_start_time when the schedule changes to active
      setActiveStartTime(System.currentTimeMillis());

      // The bucket becomes available to crawler threads here, after all counters and addresses for
      // the run are set.
      BucketManager.instance().addToReadyPool(this, (isSiteCrawlMode()) ? 1 : 0);

      // Any earlier timeout is cancelled before the new one is armed, so a stale task cannot stop
      // this run early.
      if (m_timeoutTask != null) {
        m_timeoutTask.cancel();
        m_timeoutTask = null;
      }
      s_timer.schedule(m_timeoutTask = new TimerTask() {
        public void run() {
          _stopCrawling();
        }
      }, m_timeoutSec * 1000L);

      logger.debug(0x4000059A, "Start crawling: " + this + " with " + m_scanCount + " URLs");
    }
  }

  public void stopCrawling() {

    _stopCrawling();
  }

  public void startRobotsDownload(int ts) {

    // Marks the bucket as crawling with no URL records, so only the robots.txt fetch runs;
    // stopRobotsDownload ends this state.
    m_state = S_BS_CRAWLING;
    m_scanCount = 0;
    m_crawlDate = UnixTime.now();
    m_bucketDataDirty = true;
    m_timeoutSec = ts;
    clearFBARecords();

    // init the active_start_time when the schedule changes to active
    setActiveStartTime(System.currentTimeMillis());

    logger.debug(0x4000059B, "Robots download:" + this);
  }

  public void startScanning() {

    // Both dates take the same current time, and the row is marked for saving.
    m_state = S_BS_SCANNING;
    m_activateDate = UnixTime.now();
    m_scanDate = UnixTime.now();
    m_bucketDataDirty = true;
  }

  private void _stopCrawling() {

    // Locks are taken in the order start-stop, crawl records, post task; keeping this order
    // elsewhere avoids deadlock with startCrawling and deregisterCrawlRec.
    synchronized (m_startStopLock) {

      logger.debug(0x4000059D, "FLOW: stopCrawling called on " + this);
      m_deactivateDate = UnixTime.now();

      synchronized (m_crawlRecs) {
        // The size includes taken slots, which are nulled but not removed.
        m_uncrawledCount = m_crawlRecs.size();
        m_bucketDataDirty = true;
        if (m_timeoutTask != null) {
          m_timeoutTask.cancel();
          m_timeoutTask = null;
        }

        synchronized (m_postTaskLock) {
          if (m_postTask != null) {
            m_postTask.cancel();
            m_postTask = null;
          }
        }

        // Setting recycle state here lets deregisterCrawlRec recycle later if records are still
        // outstanding.
        m_state = S_BS_RECYCLE;

        logger.debug(0x4000059D, "FLOW: pend,fetch,finish=" + m_pending + "," + m_fetching + "," + m_finishing + " for " + this);

        // With nothing pending, fetching or finishing, the bucket is recycled immediately;
        // otherwise the last deregistration does it.
        if (m_pending + m_fetching + m_finishing == 0) {

          logger.debug(0, "FLOW: recycling " + this + " in stopCrawling");
          _recycle();
          logger.debug(0x4000059D, "FLOW: recycled  " + this + " in stopCrawling");
        }
      }
    }
  }

  public void stopRobotsDownload() {
    logger.debug(0x4000059E, "Robots download:" + this);

    // Recycles at once without looking at the counters.
    m_state = S_BS_RECYCLE;
    m_deactivateDate = UnixTime.now();

    _recycle();
  }

  /**
   * Take a CrawlRec from the bucket for crawling
   * 
   * @throws TimeoutException
   */
  public CrawlRec takeCrawlRec() throws InterruptedException, TimeoutException {
    CrawlRec r;

    // Any state other than crawling returns null, for example after a timeout has already stopped
    // the bucket.
    if (m_state != S_BS_CRAWLING) {
      logger.debug(0x4000059F, "FLOW: CR requested from " + this + "while not crawling! state=" + m_state);

      return null;
    }

    boolean stop = false;

    synchronized (m_crawlRecs) {
      logger.debug(0x4000059F, "FLOW: CR requested from " + this + ", CR count=" + m_crawlRecs.size());
      logger.debug(0x4000059F, "FLOW: pend,fetch,finish=" + m_pending + "," + m_fetching + "," + m_finishing + " for " + this);

      // Slots are taken in insertion order and nulled so the list no longer references handed-out
      // records.
      r = m_crawlRecs.get(m_numCrawled);
      m_crawlRecs.set(m_numCrawled, null);
      m_numCrawled++;
      Ant.instance().setCrawledRec(getBucketName(), this.m_numCrawled);

      // Taking the last record stops crawling; for example, in a list of 5, the fifth take sets
      // stop.
      if (m_numCrawled == m_crawlRecs.size()) {
        stop = true;
      }
      // Counting the record as pending before _stopCrawling runs keeps the total above zero, so
      // the stop does not recycle and clear the bucket before this record finishes.
      m_pending++;

    }

    // Only a non-final take arms the politeness timer for the next readiness check.
    if (stop) {
      _stopCrawling();
    } else {
      _enforcePoliteness();
    }

    // Addresses are assigned round robin: with 3 addresses, the fifth record taken gets index 4
    // mod 3, that is 1.
    r.setInetSocketAddress((InetSocketAddress) m_crawlAddresses.get(m_crawlAddressesIndex++ % m_crawlAddresses.size()));
    logger.debug(0x4000059F, "FLOW: returning " + r + " from " + this + ", CR count=" + m_crawlRecs.size());

    return r;
  }

  public synchronized void updateDNSDate() {
    // A successful DNS check dates the bucket, but if failures are still counted the bucket is
    // moved to recycle and recycled at once.
    m_dnsDate = UnixTime.now();
    m_bucketDataDirty = true;

    // target host has degraded, recycle it
    if (m_dnsFailCount > 0) {
      m_state = S_BS_RECYCLE;
      _recycle();
    }
  }

  public synchronized void updateRobotsDate() {
    m_robotsDate = UnixTime.now();
    m_bucketDataDirty = true;
  }

  public synchronized void zeroDNSFailCount() {
    m_dnsFailCount = 0;
    m_bucketDataDirty = true;
  }

  public synchronized void zeroRobotsFailCount() {
    m_robotsFailCount = 0;
    m_bucketDataDirty = true;
  }

  private ArrayList<InetSocketAddress> _selectCrawlAddresses() {
    // Collects every address ISAIterator yields for both families, or just the proxy address when
    // one is set.
    ArrayList<InetSocketAddress> output = new ArrayList<InetSocketAddress>(4);
    ISAIterator iter = isaIterator(0);

    while (iter.hasNext()) {
      output.add((InetSocketAddress) iter.next());
    }

    return output;
  }

  // /////////////////////////////////////////////////////

  private int                      m_state               = S_BS_INACTIVE;
  /**
   * Records in insertion order; the list also serves as the lock for the pending, fetching and
   * finishing counters.
   */
  private ArrayList<CrawlRec>      m_crawlRecs           = new ArrayList<CrawlRec>();

  // assignment context:
  private TimerTask                m_postTask;
  private TimerTask                m_timeoutTask;
  /**
   * Guards m_postTask, which holds at most one scheduled readiness or politeness check.
   */
  private Object                   m_postTaskLock        = new Object();
  /**
   * Serializes startCrawling and _stopCrawling on the same bucket.
   */
  private Object                   m_startStopLock       = new Object();
  private boolean                  m_bucketDataDirty;
  private boolean                  m_ipv4DataDirty;
  private boolean                  m_ipv6DataDirty;

  /**
   * Each taken record is counted in exactly one of these three phases until deregistered; their
   * sum reaching zero in the recycle state triggers _recycle.
   */
  private int                      m_pending             = 0;
  private int                      m_fetching            = 0;
  private int                      m_finishing           = 0;
  /**
   * Upper limit on pending plus fetching records, set by startCrawling from the politeness
   * interval.
   */
  private int                      m_maxActive           = 0;

  private boolean                  m_robotsDataDirty;
  private CURL                     m_robotsTxtURL;

  private InetSocketAddress        m_proxyAddress;

  /**
   * Addresses fixed at the start of a run; takeCrawlRec cycles through them with
   * m_crawlAddressesIndex.
   */
  private ArrayList                m_crawlAddresses;
  private int                      m_crawlAddressesIndex;
  /**
   * Keys recorded by setFBARecord and cleared whenever a crawl or robots download starts.
   */
  private HashSet<String>          m_fbaDoneList         = new HashSet<String>();

  private String                   m_httpBasicProxyAuthorizationCredential;

  public static void s_init() {
    try {
      // Any failure is swallowed and leaves s_localWS null; robots parsing and address filtering
      // both use it.
      s_localWS = (WebSpace) Glob.get("WSLocal");

    } catch (Exception e) {
    }
  }

  /**
   * One daemon timer shared by all buckets, so its tasks run one after another on a single
   * background thread and do not keep the JVM alive.
   */
  private static final Timer      s_timer     = new Timer(true);
  private static WebSpace         s_localWS   = null; // web rules parser
  /**
   * Set once by setTemporary and never cleared.
   */
  private boolean                 m_temporary;

  /*****************************************************************************
   * Iterates over the socket addresses of this bucket's host that the local web space allows, or over the proxy address if one is set
   * 
   * 
   */
  public class ISAIterator implements Iterator {
    private Bucket               m_bucket;
    private int                  m_index;
    private int                  m_which;
    private InetSocketAddress[] m_clearedAddresses;

    public ISAIterator() {
      this(0);
    }

    @SuppressWarnings("unchecked")
    public ISAIterator(int which) {
      m_bucket = Bucket.this;
      m_which = which;

      // A proxy address replaces all host addresses.
      if (m_bucket.m_proxyAddress != null) {
        m_clearedAddresses = new InetSocketAddress[] { m_bucket.m_proxyAddress };
      } else {
        LinkedList list = new LinkedList();

        // which 4 yields IPv4 only, 6 yields IPv6 only, and any other value yields IPv4 followed
        // by IPv6.
        if (m_which != 6) {
          ArrayList list4 = m_bucket.m_ipv4;
          int s = (list4 == null) ? 0 : list4.size();
          for (int i = 0; i < s; i++) {
            InetAddress ia = (InetAddress) list4.get(i);
            if (Bucket.s_localWS.isAllowed(ia)) {
              InetSocketAddress isa = new InetSocketAddress(ia, m_bucket.getPort());
              list.add(isa);
            }
          }
        }

        if (m_which != 4) {
          ArrayList list6 = m_bucket.m_ipv6;
          int s = (list6 == null) ? 0 : list6.size();
          for (int i = 0; i < s; i++) {
            InetAddress ia = (InetAddress) list6.get(i);
            if (Bucket.s_localWS.isAllowed(ia)) {
              InetSocketAddress isa = new InetSocketAddress(ia, m_bucket.getPort());
              list.add(isa);
            }
          }
        }

        // With no allowed address the array stays null, and hasNext is then false from the start.
        if (list.size() > 0) {
          m_clearedAddresses = (InetSocketAddress[]) list.toArray(new InetSocketAddress[list.size()]);
        }
      }
    }

    public boolean hasNext() {
      // Iterates over a snapshot taken at construction, so later address changes do not affect an
      // iterator already created.
      return (m_index < ((m_clearedAddresses == null) ? 0 : m_clearedAddresses.length));
    }

    public Object next() {
      if (m_index < ((m_clearedAddresses == null) ? 0 : m_clearedAddresses.length)) {
        return m_clearedAddresses[m_index++];
      }

      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  // /////////////////////////////////////////////////////
  // static statements cached for efficiency
  private static final String     s_saveBucketData             = "UPDATE %s.bucket SET "
                                                                  + "dnsdate=?,dnsfailcount=?,robotsdate=?,robotsfailcount=?,servertype=?,volatile=?,activatedate=?,"
                                                                  + "scandate=?,scancount=?,crawldate=?,uncrawledcount=?,deactivatedate=? WHERE hosthash = ?";
  private static final String     s_deleteIPV4Data             = "DELETE FROM %s.ipv4 WHERE hosthash = ?";
  private static final String     s_saveIPV4Data               = "INSERT INTO %s.ipv4"
                                                                  + " (address,hosthash)" + " VALUES (?,?)";
  private static final String     s_deleteIPV6Data             = "DELETE FROM %s.ipv6 WHERE hosthash = ?";
  private static final String     s_saveIPV6Data               = "INSERT INTO %s.ipv6"
                                                                  + " (address,hosthash)" + " VALUES (?,?)";
  private static final String     s_insertBucket               = "INSERT INTO %s.bucket"
                                                                  + " (HOSTHASH,PROTONUM,HOSTNAME,PORT)" + " VALUES (?,?,?,?)";
  private static final String     s_robotsTxtTable             = "ROBOTS";

  // States for batch return value:
  private static final int        SUCCESS_NO_INFO              = -2;
  private static final int        EXECUTE_FAILED               = -3;

  public void dumpInfo() {
    logger.debug(0x400005AE, "Start " + this);
    logger.debug(0x400005AE, "Robots rules:" + ((m_robotsRules == null) ? 0 : m_robotsRules.size()));
    logger.debug(0x400005AE, "Robots text:" + ((m_robotsTxt == null) ? 0 : m_robotsTxt.length()));
    logger.debug(0x400005AE, "Crawl recs:" + ((m_crawlRecs == null) ? 0 : m_crawlRecs.size()));
    logger.debug(0x400005AE, "End " + this);
  }

  public boolean isTemporary() {
    return m_temporary;
  }

  void setTemporary() {
    m_temporary = true;
  }

  public int getNumCrawled() {
    return m_numCrawled;
  }

  // add the cipher suites for SSL crawling
  public String[] getCipherSuites() {

    // Returns null until clearCipherSuites has enabled collection for the current run.
    if (!isCipherSuites) return null;

    String[] cipherList;
    synchronized (cipherSuites) {
      cipherList = cipherSuites.getCipherList();
    }
    return cipherList;

  }

  public void setCipherSuites(SSLSocket socket) {

    // Collection happens under the CipherSuites object's lock, as does the read in
    // getCipherSuites.
    if (!isCipherSuites) return;

    synchronized (cipherSuites) {
      cipherSuites.collectCiphers(socket);
    }
  }

  ProtocolSocketFactory socketFacotry = null;

  public ProtocolSocketFactory getSocketFactory() {

    // Created once per bucket; if construction fails the error is logged, null is returned, and
    // the next call tries again.
    if (socketFacotry == null)
      try {
        socketFacotry = new HttpSecureSocketFactory(this);
      } catch (Exception e) {
        logger.error(LogUtil.getMessage(0, "failed to get the ProtocolSocketFacotry for " + toString(), e));
      }
    return socketFacotry;
  }

  public void clearCipherSuites() {

    // Reads the Config option on every call, so each crawl start picks up the current setting.
    if (Config.instance().isPluginSSLCipher()) {
      isCipherSuites = true;
      cipherSuites = new CipherSuites();
    } else
      isCipherSuites = false;
  }

  public synchronized void incrDNSFailCount() {
    if (m_dnsFailCount < Integer.MAX_VALUE) {
      m_dnsFailCount++;
      m_bucketDataDirty = true;
    }
  }

  public synchronized int getDNSDate() {
    return m_dnsDate;
  }

  private synchronized void setDnsDate(int m_dnsDate) {
    this.m_dnsDate = m_dnsDate;
  }

  public synchronized int getDNSFailCount() {
    return m_dnsFailCount;
  }

  private synchronized void setDnsFailCount(int m_dnsFailCount) {
    this.m_dnsFailCount = m_dnsFailCount;
  }

  public long getActiveStartTime() {
    return activeStartTime;
  }

  public void setActiveStartTime(long activeStartTime) {
    this.activeStartTime = activeStartTime;
  }

  public long getFirstActiveTime() {
    return firstActiveTime;
  }

  public void setFirstActiveTime(long firstActiveTime) {
    this.firstActiveTime = firstActiveTime;
  }

  public long getLastActiveTime() {
    return lastActiveTime;
  }

  public void setLastActiveTime(long lastActiveTime) {
    this.lastActiveTime = lastActiveTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void turnOnSiteCrawlMode() {
    // Counters are zeroed first so that _stopCrawling finds no outstanding records and recycles
    // immediately.
    m_pending = 0;
    m_fetching = 0;
    m_finishing = 0;
    m_siteCrawlMode = true;
    this.m_wasScheduleStarted = true;
    _stopCrawling();
    // Only the first switch sets the first active time; each switch updates the last active time
    // and clears the end time.
    if (getFirstActiveTime() == 0) { // first time
      setFirstActiveTime(System.currentTimeMillis());
    }
    setLastActiveTime(System.currentTimeMillis());
    setEndTime(-1); // clear end time
  }

  public void turnOffSiteCrawlMode() {
    // Stops crawling and records the current time as the end time.
    m_siteCrawlMode = false;
    _stopCrawling();
    setEndTime(System.currentTimeMillis());
  }

  public boolean isSiteCrawlMode() {

    return m_siteCrawlMode;
  }

  private boolean m_wasScheduleStarted = false;

  public boolean wasScheduleStarted() {
    return m_wasScheduleStarted;
  }

  private int crawlRecs = 0;

  public int countCrawlRecs() {
    // With an empty list, such as after a recycle, this returns the last count saved instead of 0.
    if (m_crawlRecs.size() > 0) {
      crawlRecs = m_crawlRecs.size();
    }
    return (crawlRecs);
  }

  private int crawledRecs = 0;

  public int countCrawledRecs() {
    if (m_numCrawled > 0) {
      crawledRecs = m_numCrawled;
    }
    return (crawledRecs);
  }

  public int countPendingCrawlRecs() {
    // Built on the two counters above, so after a recycle it reports the previous run's remainder.
    return (countCrawlRecs() - countCrawledRecs());
  }

  private Object insertedCrawlRecsLock = new Object();
  /**
   * The inserted, deleted and updated counters each have their own lock, so updates to one do not
   * block the others.
   */
  private int    insertedCrawlRecs     = 0;

  public int countInsertedCrawlRecs() {
    synchronized (insertedCrawlRecsLock) {
      return (insertedCrawlRecs);
    }
  }

  public void increaseInsertedCrawlRecs(int count) {
    synchronized (insertedCrawlRecsLock) {
      insertedCrawlRecs = insertedCrawlRecs + count;
    }
  }

  public void increaseInsertedCrawlRecs() {
    synchronized (insertedCrawlRecsLock) {
      insertedCrawlRecs = insertedCrawlRecs + 1;
    }
  }

  private Object deletedCrawlRecsLock = new Object();
  private int    deletedCrawlRecs     = 0;

  public int countDeletedCrawlRecs() {
    synchronized (deletedCrawlRecsLock) {
      return (deletedCrawlRecs);
    }
  }

  public void increaseDeletedCrawlRecs(int count) {
    synchronized (deletedCrawlRecsLock) {
      deletedCrawlRecs = deletedCrawlRecs + count;
    }
  }

  public void increaseDeletedCrawlRecs() {
    synchronized (deletedCrawlRecsLock) {
      deletedCrawlRecs = deletedCrawlRecs + 1;
    }
  }

  private Object updatedCrawlRecsLock = new Object();
  private int    updatedCrawlRecs     = 0;

  public int countUpdatedCrawlRecs() {
    synchronized (updatedCrawlRecsLock) {
      return (updatedCrawlRecs);
    }
  }

  public void increaseUpdatedCrawlRecs(int count) {
    synchronized (updatedCrawlRecsLock) {
      updatedCrawlRecs = updatedCrawlRecs + count;
    }
  }

  public void increaseUpdatedCrawlRecs() {
    synchronized (updatedCrawlRecsLock) {
      updatedCrawlRecs = updatedCrawlRecs + 1;
    }
  }

  public boolean isEnableUrlBasedSchedule() {
    return this.enableUrlBasedSchedule;
  }

  public void setUrlBasedSchedule(boolean enable2urlBasedSchedule) {
    this.enableUrlBasedSchedule = enable2urlBasedSchedule;
  }

  private int[] defaultPorts = { 80, 443 };

  private String hostPortToString(int port) {
    // The port is omitted only for 80 with protocol number 0 or 443 with protocol number 1; any
    // other pairing returns the port as text.
    for (int i = 0; i < defaultPorts.length; i++) {
      if (port == defaultPorts[i]) {
        if (m_protocolNumber == i) return "";
      }
    }
    return String.valueOf(port);
  }

  public String getBucketName() {
    String portString = hostPortToString(m_port);
    portString = ("".equals(portString)) ? "" : ":" + portString;
    return IPProto.getProtocolName(m_protocolNumber) + "://" + m_hostname + portString + "/";
  }

  public void setMostRecentNextCrawlDate(long nextCrawlDate) {
    synchronized (lockNextCrwalDate) {
      this.mostRecentNextCrawlDate = nextCrawlDate;
    }
  }

  void updateMostRecentNextCrawlDate(long nextCrawlDate) {
    synchronized (lockNextCrwalDate) {
      // Keeps the earliest date reported: with a current value of 5000, a report of 3000 replaces
      // it and a report of 7000 does not.
      if (this.mostRecentNextCrawlDate < 0) { // first time
        this.mostRecentNextCrawlDate = nextCrawlDate;
      } else {
        if (this.mostRecentNextCrawlDate > nextCrawlDate) this.mostRecentNextCrawlDate = nextCrawlDate;
      }
    }
  }

  private boolean isWaitForMostRecentCrawlDate() {
    synchronized (lockNextCrwalDate) {
      // Site crawl mode never waits; otherwise an unknown date or a date later than the current
      // time in milliseconds makes the bucket wait.
      if (isSiteCrawlMode()) return false;
      if (this.mostRecentNextCrawlDate == NO_CANDIDATE) return true;
      if (!this.m_siteCrawlMode && System.currentTimeMillis() < this.mostRecentNextCrawlDate) {
        return true;
      }
      return false;
    }
  }

  private boolean isHostInDisableUrlScheduleList(Bucket host, List<HostScheduleItem> disableUrlScheduledList) {
    if (disableUrlScheduledList == null || disableUrlScheduledList.size() == 0) return false;
    Iterator itor = disableUrlScheduledList.iterator();
    while (itor != null && itor.hasNext()) {
      HostScheduleItem hostSchedule = (HostScheduleItem) itor.next();
      // Each server name is hashed with Hash64 and compared with this host's hash; only an entry
      // that also has URL-based scheduling off counts.
      if (new Hash64(hostSchedule.getServerName()).longValue() == host.getHostHash().longValue() && hostSchedule.isEnableUrlBasedSchedule() == false) {
        return true;
      }
    }
    return false;
  }

  /**
   * Held for callers through the getter and setter; this class does not create or use it.
   */
  private HttpClient httpClient = null;

  public HttpClient getHttpClient() {
    return httpClient;
  }

  public void setHttpClient(HttpClient httpClient) {
    this.httpClient = httpClient;
  }

}
