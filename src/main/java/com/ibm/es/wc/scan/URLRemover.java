/*
 * Buffers URL-removal requests and deletes the matching rows in batches from the URL table, and
 * also from the RSSURL table for feeds. A singleton worker adds each Request to a shared list
 * under m_waitingURLsLock. When the list reaches m_queueSize, or a queue timeout finds pending
 * entries, the list is swapped out and passed to _removeURLs while
 * DBConnectionManager.URLTableMonitor is held. That method drops duplicate hashes, fills and runs
 * both batched DELETE statements on one lazily created non-autocommit connection, commits, adds
 * the success count to the current removing bucket and logs failures. _clientInit creates the two
 * statements, so it must run before any batch is processed.
 */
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
import com.ibm.es.wc.err.scan.BatchClearWarning;
import com.ibm.es.wc.err.scan.BatchFillWarning;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.th.WCQRunnableImpl;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;

public class URLRemover extends WCQRunnableImpl {
    private static Logger logger = LogManager.instance().getLogger(URLRemover.class);

    public static final String s_agent = "URLRemover";

    /**
     * The single parameter is the URL hash, which _loadRemoveStatement binds at index 1.
     */
    public static final String SQL_REMOVE_URLDBS = "DELETE FROM %s.URL WHERE urlhash=?";

    public static final String SQL_REMOVE_RSS_URLDBS = "DELETE FROM %s.RSSURL WHERE urlhash=?";

    /**
     * Batch size used when the large memory model is configured.
     */
    private static final int MAX_POOL = 50;

    /**
     * Created lazily by instance() and reused afterwards.
     */
    private static URLRemover s_instance = null;

    /**
     * Buffer length at which _processRequest flushes the pending requests.
     */
    private int m_queueSize;

    private Object m_waitingURLsLock = new Object();

    /**
     * Guarded by m_waitingURLsLock; it is replaced rather than cleared, so a flushed list can be
     * processed after the lock is released.
     */
    private ArrayList waitingURLList;

    private DBStatement m_removeURLDBS;

    private DBStatement m_removeRSS_URLDBS;

    private Object removingBucketLock = new Object();

    /**
     * Receives the number of deleted rows after each batch; while null, nothing is counted.
     */
    private Bucket removingBucket = null;

    private DBConnection m_dbConnection;

    /**
     * To set the removing bucket
     * 
     * @param removingBucket
     */
    public void setRemovingBucket(Bucket removingBucket) {
        // Uses the same lock as the read in _removeURLs, so a batch never sees a half-updated
        // bucket reference.
        synchronized (removingBucketLock) {
            this.removingBucket = removingBucket;
        }
    }

    /**
     * Returns the singleton instance
     * 
     * @return URLRemover
     * @throws WebCrawlerException
     */
    public synchronized static URLRemover instance() throws WebCrawlerException {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (s_instance == null) s_instance = new URLRemover();
        return s_instance;
    }

    /**
     * Constructor
     * 
     * @throws WebCrawlerException
     */
    private URLRemover() throws WebCrawlerException {
        super(s_agent);

        // With the large model, up to 50 requests are grouped per batch. Otherwise the size is 1,
        // so every request is flushed as soon as it is added. The 5-second queue timeout flushes
        // partial lists.
        if (Config.instance().isLargeMemoryModel()) {
            _setQueueSizes(new int[] { MAX_POOL });
            _setQueueTimeoutSec(5);
            m_queueSize = MAX_POOL;
            waitingURLList = new ArrayList(MAX_POOL);
        }
        else {
            _setQueueSizes(new int[] { 1 });
            _setQueueTimeoutSec(5);
            m_queueSize = 1;
            waitingURLList = new ArrayList(1);
        }
    }

    // Initialize common DBConnection and DBStatements
    public void _clientInit() throws Exception {
        _assignThread("Ant", s_agent);

        // Both statements share the connection from _getDBConnectionMC, so the single commit in
        // _removeURLs covers deletions from both tables.
        m_removeURLDBS = new DBStatement(SQL_REMOVE_URLDBS, _getDBConnectionMC());
        m_removeRSS_URLDBS = new DBStatement(SQL_REMOVE_RSS_URLDBS, _getDBConnectionMC());
    }

    protected void _processRequest(WCRequest request) throws Exception {
        ArrayList tmpWaitingURLList = null;

        synchronized (m_waitingURLsLock) {
            waitingURLList.add(request);
            // For example, with m_queueSize 50 the 50th add triggers the swap, and a fresh list
            // starts buffering the 51st request.
            if (waitingURLList.size() >= m_queueSize) {
                tmpWaitingURLList = waitingURLList;
                waitingURLList = new ArrayList(m_queueSize);
            }
        }
        if (tmpWaitingURLList != null) {
            // The removal runs outside m_waitingURLsLock so new requests can keep buffering.
            // URLTableMonitor serializes it with any other code that locks the same monitor.
            synchronized (DBConnectionManager.URLTableMonitor) {
                _removeURLs(tmpWaitingURLList);
            }
        }
    }

    protected void _processTimeout() throws Exception {
        ArrayList tmpWaitingURLList = null;

        synchronized (m_waitingURLsLock) {
            // An empty list is not swapped, so a timeout with nothing pending does no database
            // work.
            if (waitingURLList.size() > 0) {
                tmpWaitingURLList = waitingURLList;
                waitingURLList = new ArrayList(m_queueSize);
            }
        }
        if (tmpWaitingURLList != null) {
            synchronized (DBConnectionManager.URLTableMonitor) {
                _removeURLs(tmpWaitingURLList);
            }
        }
    }

    private void _removeURLs(ArrayList waitingURLList) throws Exception {
        // clear batches
        try {
            // Clearing first discards entries left behind by an earlier round that returned after
            // addBatch because memory ran out.
            m_removeURLDBS.clearBatch();
            // clear the batch for the feeds removal
            m_removeRSS_URLDBS.clearBatch();
        }
        catch (SQLException e) {
            logger.warn(new BatchClearWarning(1073744705, s_agent, e).getCrawlerMessage());
        }
        if (waitingURLList == null || waitingURLList.size() == 0) return;
        // Status text shows this batch size and the queue length, for example "Remove 50/3".
        _setSubRunLevel("Remove " + waitingURLList.size() + "/" + m_queue.size(0));
        // First: Build a list of requests without duplicate URL hashes;
        // a later request replaces an earlier one with the same hash
        Request[] removeURLs = new Request[waitingURLList.size()];
        int removeURLCtr = 0;
        // Each request is compared with the entries kept so far. For hashes A, B, A the result is
        // [third A, B] with removeURLCtr 2, so the later request keeps the position of the first
        // one.
        for (int i = 0; i < waitingURLList.size(); i++) {
            Request tmpRemoveURL = (Request) waitingURLList.get(i);
            long urlHash = tmpRemoveURL.m_urlHash;
            boolean urlHashExist = false;
            for (int j = 0; j < removeURLCtr && !urlHashExist; j++)
                if (urlHash == removeURLs[j].m_urlHash) {
                    urlHashExist = true;
                    removeURLs[j] = tmpRemoveURL;
                }
            if (!urlHashExist) removeURLs[removeURLCtr++] = tmpRemoveURL;
        }
        if (removeURLCtr == 0) return;
        // Step 2: Fill the removal batch
        int nFeeds = 0;
        for (int i = 0; i < removeURLCtr; i++) {
            // On out-of-memory the round is abandoned. The swapped-out list is dropped, so these
            // requests are not removed later.
            if (OOM.isOOM()) return;
            try {
                // Every request is added to the URL batch, and feeds are also added to the RSSURL
                // batch. nFeeds decides whether that second batch is executed.
                _loadRemoveStatement(removeURLs[i]);
                m_removeURLDBS.addBatch();
                if (removeURLs[i].m_isFeed) {
                    m_removeRSS_URLDBS.addBatch();
                    nFeeds++;
                }
            }
            catch (SQLException e) {
                // A failure while adding is logged, and the loop continues with the next request.
                logger.warn(new BatchFillWarning(1073744705, s_agent, e).getCrawlerMessage());
            }
        }
        if (OOM.isOOM()) return;
        // Step3: Execute the removal batch
        int urldbsCounts[] = null;
        Object msgArray[] = null;

        // Set just before the RSSURL batch runs, so the catch blocks can name the table that
        // failed.
        boolean isRSS = false;
        try {
            urldbsCounts = m_removeURLDBS.executeBatch();
            if (nFeeds > 0) {
                isRSS = true;
                // use the RSSURL table for feeds
                m_removeRSS_URLDBS.executeBatch();
            }
        }
        catch (BatchUpdateException be) {
            // partial failure: the update counts are evaluated below
            urldbsCounts = be.getUpdateCounts();
            // A partial batch failure is logged but not fatal. Its update counts, which may be
            // shorter than the batch, are evaluated in step 4.
            if (!isRSS) msgArray = new Object[] { "URL", String.valueOf(be.getErrorCode()),
                                                  String.valueOf(be.getSQLState()) };
            else msgArray = new Object[] { "RSSURL", String.valueOf(be.getErrorCode()),
                                                  String.valueOf(be.getSQLState()) };

            Message errMsg = new Message(1073744705, 67113791,
                msgArray, be);
            logger.error(errMsg);
        }
        catch (SQLException e) {
            // Any other SQLException is treated as fatal: it is recorded in the Ant status, a stop
            // is requested, and nothing is counted.
            if (!isRSS) msgArray = new Object[] { "URL", String.valueOf(e.getErrorCode()),
                                                  String.valueOf(e.getSQLState()) };
            else msgArray = new Object[] { "RSSURL", String.valueOf(e.getErrorCode()),
                                                  String.valueOf(e.getSQLState()) };

            Message errMsg = new Message(1073744705, 67113791,
                msgArray, e);
            logger.error(errMsg);
            WebCrawlerException we = new WebCrawlerException(errMsg);
            Ant.instance().getAntStatus().addMessageStatus(we);
            Ant.instance().requestStop();
            return;

        }
        finally {
            try {
                // The commit is in finally, so it also runs on the fatal return path. A commit
                // failure is only logged at debug level.
                _getDBConnectionMC().commit();
            }
            catch (Exception ex) {
                logger.debug(1073744705,"Commit Exception :" + ex.getMessage());
            }
        }

        // Step4: Collect the failed removals
        LinkedList removeURLFails = null;
        // A null count array gives countsLen 0, and the tail check below then marks every request
        // as failed.
        int countsLen = urldbsCounts == null ? 0 : urldbsCounts.length;
        for (int i = 0; i < countsLen; i++) {
            // EXECUTE_FAILED entries are collected as failures. Any other non-positive value
            // except SUCCESS_NO_INFO, including 0 when no row matched, is logged as unexpected but
            // still counted as a success.
            if (urldbsCounts[i] <= 0) {
                if (urldbsCounts[i] == Statement.EXECUTE_FAILED) {
                    if (removeURLFails == null) removeURLFails = new LinkedList();
                    removeURLFails.add(removeURLs[i]);
                }
                else if (urldbsCounts[i] != Statement.SUCCESS_NO_INFO) logger
                    .error(new GenericException(1073744705,
                    "Unexpected count value "
                        + urldbsCounts[i]).getCrawlerMessage());
            }
        }
        // Requests with no count are treated as failed. For example, with removeURLCtr 10 and 6
        // counts, entries 6 to 9 are added.
        if (countsLen < removeURLCtr) {
            if (removeURLFails == null) removeURLFails = new LinkedList();
            for (int i = countsLen; i < removeURLCtr; i++)
                removeURLFails.add(removeURLs[i]);
        }
        int nFails = removeURLFails == null ? 0 : removeURLFails.size();
        // Every request that was not collected as a failure counts as removed.
        int nSuccess = removeURLCtr - nFails;
        synchronized (removingBucketLock) {
            // The bucket is only updated when it is set and at least one removal succeeded.
            if (removingBucket != null) if (nSuccess > 0) removingBucket
                .increaseDeletedCrawlRecs(nSuccess);
        }

        String msg = "Inserted " + nSuccess + " URLs with " + nFails + " failing URLs";
        logger.debug(1073744705, msg);
        // Failures are copied into an array before the list is cleared, then passed on for
        // reporting.
        if (nFails == 0) return;
        // Report the failed removes
        int nFailMDIDs = removeURLFails.size();
        Request[] retryInputs = new Request[nFailMDIDs];
        removeURLFails.toArray(retryInputs);
        removeURLFails.clear();
        _handleRemoveFails(retryInputs, 0, nFailMDIDs, removeURLFails);
    }

    private void _handleRemoveFails(Request[] inputs, int beginIdx, int len,
        LinkedList retryRemove) {
        // Each failed hash in the range from beginIdx to beginIdx+len is logged at debug level.
        for (int i = beginIdx; i < beginIdx + len; i++) {
            String msg = "Remove-URL " + inputs[i].m_urlHash + " failed";
            logger.debug(1073744706, msg);
        }
    }

    /**
     * Load remove statement
     * 
     * @param request
     * @throws InterruptedException
     * @throws WebCrawlerException
     */
    private void _loadRemoveStatement(Request request) throws InterruptedException,
        WebCrawlerException {
        try {
            // Each DELETE has only one placeholder. The RSSURL parameter is bound only for feeds,
            // which matches the feed-only addBatch in _removeURLs.
            m_removeURLDBS.setLong(1, request.m_urlHash);
            if (request.m_isFeed)
            m_removeRSS_URLDBS.setLong(1, request.m_urlHash);
        }
        catch (SQLException e) {
            // The error is logged and not rethrown, so the caller goes on to call addBatch.
            logger.error(new BatchFillWarning(1073744707, s_agent,
                e).getCrawlerMessage());
        }
    }

    private DBConnection _getDBConnectionMC() throws InterruptedException, SQLException,
        WebCrawlerException {
        // The connection is created on first use and kept. Autocommit is off, so deletions take
        // effect only at the commit in _removeURLs.
        if (m_dbConnection == null) {
            m_dbConnection = DBConnectionManager.instance().createConnection(s_agent);
            m_dbConnection.setAutoCommit(false);
        }
        return m_dbConnection;
    }

    /**
     * Remove request
     * 
     */

    public static class Request extends WCRequest {
        /**
         * Key for both DELETE statements and for removing duplicates within a batch.
         */
        public long m_urlHash;

        /**
         * When true, the row is also deleted from the RSSURL table.
         */
        public boolean m_isFeed;

        public Request(long urlHash, boolean isFeed) {
            m_urlHash = urlHash;
            m_isFeed = isFeed;
        }

        /**
         * Returns URLRemover.class as the handler for this request type.
         */
        public Class getHandlerClass() {
            return URLRemover.class;
        }
    }
}
