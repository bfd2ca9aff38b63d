package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.arc.ArchiveEntryManager;
import com.ibm.es.wc.arc.ArchiveEntryProcessor;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.rds.RDSRequest;
import com.ibm.es.wc.rds.SIAPIWriteException;
import com.ibm.es.wc.rds.SIAPIWriter;
import com.ibm.es.wc.sql.CrawlRec;

public class RDSWriter {
  private static Logger logger = LogManager.instance().getLogger(RDSWriter.class);

  // null when SIAPI is not used
  private SIAPIWriter m_siapiWriter;

  private ArchiveEntryManager m_arcEntManager;

  private WebSpace m_localWS;

  boolean isWaitingRDS;

  private final Object lockForRDSLimit = new Object();

  private static final int WAITTIME_FOR_RDSLIMIT = 3600000;

  public RDSWriter() throws WebCrawlerException {
    // Initialize the siapi writer
    _initSIAPIWriter();
    m_localWS = (WebSpace) Glob.get("WSLocal");
    m_arcEntManager = new ArchiveEntryManager();
    m_arcEntManager.prepare();
  }

  private void _initSIAPIWriter() throws WebCrawlerException {
    // Glob.get must hold a Boolean here; a null value throws NullPointerException on unboxing.
    if ((Boolean) (Glob.get("SIAPI_USED"))) {
      m_siapiWriter = new SIAPIWriter();
      m_siapiWriter.init();
      m_siapiWriter.open(false);
    } else {
      m_siapiWriter = null;
    }
  }

  /**
   * Transfer crawled object to Index Engine
   * 
   * @param rec
   * @throws WebCrawlerException
   */
  public void writeRDS(CrawlRec rec) throws WebCrawlerException {

    // Get document’s HTTP status code
    short httpstatuscode = rec.getNewHTTPStatus();

    // A status of 0 means none was set, and such records are skipped without writing.
    if (httpstatuscode == 0) { // ensure status code is set
      logger.debug(0, new GenericException(0,
          "Null HTTP status for " + rec).getMessage());
      return;
    }

    byte[] content = null;

    if (HTTPCategory.hasContentForParser(httpstatuscode)) {
      content = rec.getContent();
    } else {
      logger
          .audit("Http status code 2004, document does not contain any valid contents: "
              + rec.getURL());
    }

    CURL downstreamURL = rec.getDownstreamURL();
    if (downstreamURL == null) {
      downstreamURL = rec.getURL();
    }

    // Without a downstream or original URL the request has no key, so nothing is written.
    if (downstreamURL == null) {
      return;
    }


    /*
     * Archived content. Each archive entry is sent to the index individually
     * as a temporary record.
     * Archived content must not be sent into the content parser.
     */
    int compressed = rec.isCompressed() ? 1 : 0;

    if (ArchiveEntryProcessor.isArchive(downstreamURL, rec.getContentTypeLC())) {
      //check if the content was truncated
      if (rec.isArchiveTruncated()) {
        return;
      }

      // The manager is shared, so entries are extracted one archive at a time. Each entry is
      // written by a recursive call, and a nested archive recurses again while this thread already
      // holds the lock.
      synchronized (m_arcEntManager) {
        // handle archive entries
        String codepage = Config.instance().getDefaultCodePage();

        // use the ant webspace for the temporal path
        ArchiveEntryProcessor aep = m_arcEntManager.getProcessor(
            downstreamURL, rec, m_localWS, codepage);

        CrawlRec tmprec = null;
        while ((tmprec = aep.next()) != null) {
          // send the tmp record 
          writeRDS(tmprec);
        }
      }
    } else { // normal
      // The content was already copied into a local variable above, so clearing the record frees
      // the cached bytes while the request still has them.
      rec.setContent(null); // clear the byte array so that the cached contenty can be freed

      try {
        _insertURLs(new RDSRequest(rec, downstreamURL.downstreamString(),
            content, compressed));
      } catch (WebCrawlerException e) {
        throw e;
      } catch (Exception e) {
        WebCrawlerException wce = new GenericException(0,
            "UserAgent._writeRDS", e);
        logger.error(wce.getCrawlerMessage());
        throw wce;
      }
      
      rec.cleanMetadataFieldsCache();//DO Not use rec.clean() here, this is in the end of the processing.
    }
  }


  /**
   * Writes the request, pausing the crawler and retrying while the index engine is unavailable.
   * 
   * @param request
   * @throws Exception
   */
  private void _insertURLs(RDSRequest request) throws Exception {

    // Each call starts as not waiting, so crawler resume only happens after a failure within this
    // call.
    setWaitingRDS(false);

    while (true) {
      try {
        // m_siapiWriter is null when SIAPI is off. The resulting NullPointerException falls into
        // the Throwable branch, which pauses the crawler and retries.
        m_siapiWriter.write(request);
        
        if (isWaitingRDS()) {
          Ant.instance().setMonitorRunningStatus();
          _callResume();
        }
      } catch (SIAPIWriteException e) {
        logger.error(e.getCrawlerMessage());
        Ant.instance().getAntStatus().addMessageStatus(e);
        // Only failures marked as wait are retried; any other SIAPI failure drops this request
        // after logging it.
        if (e.isWait()) {
          Ant.instance().setMonitorPausedStatus();
          synchronized (lockForRDSLimit) {
            if (!isWaitingRDS) {
              _callSuspend();
              setWaitingRDS(true);
            }

            // The wait is up to one hour (3600000 ms) per attempt, and an earlier notify on
            // lockForRDSLimit ends it. The crawler stays paused until a write succeeds.
            lockForRDSLimit.wait(WAITTIME_FOR_RDSLIMIT);
          }
          continue;
        }
        if (isWaitingRDS()) {
          Ant.instance().setMonitorRunningStatus();
          _callResume();
        }
        break;
      } catch (Throwable t) {
        Message m = new Message(0, 67113786, t);
        logger.error(m);
        WebCrawlerException e = new WebCrawlerException(m);
        Ant.instance().getAntStatus().addMessageStatus(e);
        // Unexpected errors are always retried, pausing the crawler in the same way, so this loop
        // never gives up on them.
        synchronized (lockForRDSLimit) {
          if (!isWaitingRDS) {
            _callSuspend();
            setWaitingRDS(true);
          }

          lockForRDSLimit.wait(WAITTIME_FOR_RDSLIMIT);
        }
        continue;
      }
      return;
    }
  }

  private void _callSuspend() throws WebCrawlerException {
    Ant.instance().pause();
  }

  private void _callResume() throws WebCrawlerException {
    Ant.instance().resume();
  }

  /**
   * Reads and writes go through lockForRDSLimit so the flag is checked together with the wait
   * logic in _insertURLs.
   */
  private boolean isWaitingRDS() {
    synchronized (lockForRDSLimit) {
      return isWaitingRDS;
    }
  }

  private void setWaitingRDS(boolean isWaitingRDS) {
    synchronized (lockForRDSLimit) {
      this.isWaitingRDS = isWaitingRDS;
    }
  }
}
