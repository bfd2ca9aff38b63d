package com.ibm.es.wc;

import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.Message;
import com.ibm.es.wc.adm.WCMonitor;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.net.CURL;

import java.util.LinkedList;

/**
 * Class to encapsulate status of the Ant
 */

public class AntStatus
{
  // class variables
  private boolean    m_atValidURLLimit;                                // TRUE if at the valid URL limit

  /**
   * get the # URL's reported this session
   * 
   * @return count
   */
  public int getNURLsReportedThisSession()
  {
    return m_nURLsReportedThisSession;
  }
  
  /**
   * get the URL's recently crawled
   * 
   * @return list of crawled URLS
   */
  public LinkedList getRecentlyCrawledURLs()
  {
    // The copy is taken under the same lock the writer uses, so callers can iterate the result
    // without racing recordRecentlyCrawledURL.
    LinkedList list = new LinkedList();
    
    synchronized (m_recentlyCrawledURLs)
    { list.addAll(m_recentlyCrawledURLs); }
    
    return list;
  }
  
  /**
   * get the stop reason, if any
   * 
   * @return if set, the stop reason
   */
  public String getStopReason()
  {
    return(m_stopReason);
  }

  /**
   * get whether stop has been requested
   * 
   * @return TRUE if a stop has been requested
   */
  public boolean getStopRequested()
  {
    return(m_stopRequested);
  }
  
  /**
   * get the recent throughput in pages per second
   * 
   * @return throughput
   */
  public double getThroughput()
  {
    double throughput;
        
    synchronized (m_tpLock)
    {
      _updateThroughput();
      
      // The two slots alternate: m_tpIndex is the slot to overwrite next, so 1 - m_tpIndex holds
      // the newest sample and m_tpIndex the older one.
      int indexNew = 1 - m_tpIndex;
      int indexOld = m_tpIndex;
      // Example: samples 1500 ms apart with counts 30 and 60 give 30 / 1.5 = 20 pages per second.
      // Before two updates both times may be equal, making secs zero and the result infinite or
      // NaN.
      double secs = (double) (m_tpTimes[indexNew] - m_tpTimes[indexOld]) / 1000.0;
      
      throughput = ((double) m_tpCounts[indexNew] - (double) m_tpCounts[indexOld]) / secs;
    }
    
    return throughput;
  }
  
  /**
   * is the Ant at it's valid URL storing limit?
   * 
   * @return TRUE if at the valid URL storing limit  
   */
  public boolean isAtValidURLLimit()
  {
    return(m_atValidURLLimit);
  }
  

  /**
   * record the fact that a URL has been crawled and reported
   * 
   * @param cURL
   */
  public void recordRecentlyCrawledURL(CURL cURL)
  {
    synchronized (m_recentlyCrawledURLs)
    { 
      m_recentlyCrawledURLs.addFirst(cURL);
      // Newest entries go at the head, so trimming from the tail drops the oldest; the limit is
      // reread on every call, so lowering it shrinks the list on the next record.
      while (m_recentlyCrawledURLs.size() > Config.instance().getMaxRecentlyCrawledURLs())
      { m_recentlyCrawledURLs.removeLast(); }
    }
    
    // This increment happens outside any lock, so concurrent callers can lose counts; the
    // throughput figures inherit that.
    m_nURLsReportedThisSession++;
  }

  /**
   * set if the Ant is at it's valid URL storing limit?
   * 
   * @param valid TRUE if at the valid URL storing limit  
   */
  public void setAtValidURLLimit(boolean valid)
  {
    m_atValidURLLimit = valid;
  }

  /**
   * set a stop reason, and request a stop
   * 
   * @param reason
   */
  public void stopRequested(String reason)
  {
    // The flag is set before the reason, so a reader seeing the reason can expect the flag already
    // set, though neither field is volatile.
    m_stopRequested = true;
    m_stopReason = reason;
  }
  
  /**
   * set a message string on WCMonitor
   * 
   * @param message
   */
  public void setMessageStatus(Message message)
  {
    WCMonitor.instance().setMessage(message);
  }
 
  /**
   * add a message string on WCMonitor
   * 
   * @param message
   */
  public void addMessageStatus(Message message)
  {
    WCMonitor.instance().addMessage(message);
  }
 
  /**
   * set an exception on WCMonitor
   * 
   * @param be base exception
   */
  public void setMessageStatus(BaseException be)
  {
    WCMonitor.instance().setException(be);
  }
 
  /**
   * add an exception on WCMonitor
   * 
   * @param be base exception
   */
  public void addMessageStatus(BaseException be)
  {
    WCMonitor.instance().addException(be);
  }

  /**
   * clear the message and exception on WCMonitor
   */
  public void clearMessageStatus()
  {
    WCMonitor.instance().clearMessage();
  }
    

  /**
   * update the throughput stats
   */
  private void _updateThroughput()
  {
    // Called only while holding m_tpLock, which keeps the slot swap and index flip atomic with
    // respect to getThroughput.
    long now = System.currentTimeMillis();
    
    // low pass filter
    if (now - m_tpTimes[1 - m_tpIndex] < 1000)
    { return; }
    
    // Overwrites the older slot with the current count and time, then flips the index so this slot
    // becomes the newest.
    m_tpCounts[m_tpIndex] = m_nURLsReportedThisSession;
    m_tpTimes[m_tpIndex] = now;
    m_tpIndex = 1 - m_tpIndex;
  }
  
  // manager state variables
  private LinkedList<CURL> m_recentlyCrawledURLs = new LinkedList();
                                                                  // recently crawled URL's
  private int        m_nURLsReportedThisSession;                    // # URL's reported this session
  
  // state variables for throughput calculation
  private int[]      m_tpCounts = { 0, 0 };                         // request counters
  private long[]     m_tpTimes = { System.currentTimeMillis(), System.currentTimeMillis() };
                                                                    // request times
  private int        m_tpIndex;                                     // throughput index
  private Object     m_tpLock = new Object();                     // synchronization lock
  
  private boolean    m_stopRequested;                               // true if Ant is stopping
  private String     m_stopReason;                                  // stop reason (if any)
}
