package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.AntStatus;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.db.DBConnection;
import com.ibm.es.wc.db.DBConnectionManager;
import com.ibm.es.wc.db.DBStatement;
import com.ibm.es.wc.err.GenericException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.th.WCRunnableImpl;
import com.ibm.es.wc.util.BloomFilter;
import com.ibm.es.wc.util.Hash64;
import com.ibm.es.wc.util.Strings;
import com.ibm.es.wc.util.UnixTime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class URLSorter extends WCRunnableImpl implements OOM.OOMListener {
    private static Logger logger = LogManager.instance().getLogger(URLSorter.class);
    
    public static final String s_agent = "URLSorter";

    private boolean isLoggedURLLimit;
    private boolean isLoggedValidURLLimit;

    private long numOfSavedPages;
    private Object lockForSavedPages;
    private ArrayList listOfRemovalCode;

    private BloomFilter m_urlBF; ///< filter for all URLs (crawled, uncrawled) 
    private BloomFilter m_fpBF;  ///< filter for fingerprints of crawled pages

    private RDSWriter rdsWriter; ///< writer for removed docs queue

    private WebSpace m_localWS; ///< local web space, derived from job config

  
    private AntStatus m_antStatus; ///<status accumulator for running ant

    // cached DB connection, created on demand
    private DBConnection m_dbConnection;

    @Override
    public void _clientInit() throws Exception {
        try {
            setLoggedURLLimit(false);
            setLoggedValidURLLimit(false);

            lockForSavedPages = new Object();
            setNumOfSavedPages(0l);

            long nExpected = Config.instance().getExpectedURLs();
            long nExpectedF1 = Config.instance().getExpectedURLsF1();
            //number of fingerprints assumed crawled
            long nExpectedFP = nExpectedF1 * 5 / 6;
            //number of hash functions to use
            int nFunctions = Config.instance().getExpectedURLsF2();
            // A null filter means the filter is disabled. Every later use checks for null, and
            // triggerOOM relies on the same convention.
            if (Config.instance().isURLFilter())
                m_urlBF = new BloomFilter(nExpected * nExpectedF1, nFunctions);
            else
                m_urlBF = null;
            if (Config.instance().isFPFilter())
                m_fpBF = new BloomFilter(nExpected * nExpectedFP, nFunctions);
            else
                m_fpBF = null;

            m_localWS = (WebSpace) Glob.get("WSLocal");
            m_antStatus = Ant.instance().getAntStatus();

            listOfRemovalCode = Config.instance().getHttpCodesForRemoval();
            rdsWriter = new RDSWriter();
        }
        catch (OutOfMemoryError ee) {
            // The error is logged before being rethrown, so the failure is recorded even if the
            // caller cannot handle it.
            logger.debug(1073743352, new OperationFailedException(1073743352, "Init", ee)
                    .getMessage());
            // This is rethrown rather than wrapped, so callers still see an OutOfMemoryError.
            throw ee; // no memory to go forward
        }
    }

    public void otfReconfig(HashSet changedItems) throws Exception {
        // A change to seed URLs re-runs seed handling. The URL filter skips seeds already seen,
        // and the web space records each seed again.
        if (changedItems != null && changedItems.contains("seed URLs"))
            handleSeedURLs();
    }

    @Override
    public void _clientStart() throws Exception {
        super._clientStart();
        // Filters are loaded from the URL table before seeds are inserted, so seeds already in the
        // table are recognised as seen.
        _loadFilters();

        // handle seed URLs
        handleSeedURLs();
    }

    public int getNumberOfURLsDiscovered() throws WebCrawlerException {
        return URLInserter.instance().getDiscoveredURLCounter();
    }

    /**
     * Examine the list of seed URLs, adding each (as if it had just been discovered) if allowed.
     */
    private void handleSeedURLs() throws WebCrawlerException {

        ArrayList<CURL> seedURLs = Config.instance().getSeedURLs();
        // Seeds have no discovering page, so a source hash of 0 and hop count 0 are used.
        insert(seedURLs, 0L, 0); // no URL discoverer to log

        // save seed details in local webspace
        for (int i = 0; i < seedURLs.size(); i++) {
            CURL seed = seedURLs.get(i);
            // Every configured seed is recorded as a start URL, including ones the insert filtered
            // out.
            m_localWS.addStartURLHash(seed);
        } // end-for

    } // end-handleSeedURLs

    /**
     * Process results from one crawl, reinserting discovered outlinks as new URLs and updating SQL database.
     * After this, {@link CrawlRec#cleanIntenrlLinkCache()} is called to dereference the cached links collected
     * during parsing.
     * 
     * @param rec
     *            results from crawling
     */
    public void processCrawlResults(CrawlRec rec) {
        try {
            _writeURL(rec);
            m_antStatus.recordRecentlyCrawledURL(rec.getURL());
            calculateSavedPages(rec.getNewHTTPStatus(), rec.getOldHTTPStatus());

            // The crawl result is already written and counted. Under memory pressure, only the
            // outlink handling is skipped.
            if (OOM.isOOM())
                return;

            // test whether we should follow the outlinks
            // obey noFollow and configured MaxLinkHops
            int maxHops = Config.instance().getMaxLinkHops();
            // A negative maxHops means no limit. Otherwise, with maxHops 2, a page at hop 2 does
            // not have its links followed.
            if (rec.isNoFollow() || (maxHops >= 0 && rec.getHops() >= maxHops))
                return;

            // see if the document is ruled out or redirected
            short code = rec.getNewHTTPStatus();
            boolean redirect = HTTPCategory.redirect(code);
            boolean fresh = false;

            // without a fingerprint filter every page with content counts as fresh
            if (!redirect && HTTPCategory.hasContent(code)) {
                if (m_fpBF == null)
                    fresh = true;
                else {
                    int fp = rec.getNewFingerprint();
                    // A fingerprint of 0 is treated as absent, so such a page is never fresh when
                    // the fingerprint filter is on.
                    if (fp != 0)
                        fresh = m_fpBF.insert(fp);
                }
            }

            // Discovered links are one hop further than the page they came from.
            int hops = rec.getHops() + 1;
            
            // handle inserting outlinks into the DB
            if (redirect || fresh || rec.isOutLinkUpdated()) {
                ArrayList outLinks = rec.getOutLinks();
                CURL redirectURL = rec.getRedirectURL();
                // A redirect or fresh page with no links and no target leaves nothing to queue.
                if (outLinks == null && redirectURL == null)
                    return; // nothing to write to discovered URL table
                if (outLinks == null)
                    outLinks = new ArrayList();
                if (redirectURL != null)
                    outLinks.add(redirectURL); // add redirect link to discovered URL set
                // The source page's URL hash is recorded as the discoverer of each link.
                insert(outLinks, rec.getURL().getURLHash().longValue(), hops);
            } // end-else we have outlinks

        } // end-try
        catch (WebCrawlerException fe) {
            logger.error(fe.getCrawlerMessage());
        } // end-catch
        catch (Exception e) {
            logger.error(new GenericException(1073743356, "processing crawl results for " + rec + ":"
                    + e.toString(), e).getCrawlerMessage());
        } // end-catch
        finally {
            // always deref outlinks after processing
            rec.cleanIntenrlLinkCache();
        } // end-finally
    } // end-processCrawlResults(CrawlRec )

    /**
     * Queue a crawl record detailing the changes for processing by the URLUpdater.
     * 
     * @param rec
     *            results from crawling
     */
    private void _writeURL(CrawlRec rec) throws WebCrawlerException {
        try {
            // handle bookkeeping: count of same HTTP status
            int count = 1;
            int sec = 0;

            // calculate recrawl date
            int recrawl = _calculateRecrawlDate(rec);

            // update count of same HTTP status
            if (rec.getNewHTTPStatus() == rec.getOldHTTPStatus()) { // count the crawler hit of same code
                // Count is the number of consecutive crawls returning the same status. A change
                // resets it to 1.
                count = rec.getHTTPStatusCount() + 1;
            } // end-if same status
            // set SecurityIndicators
            if (rec.isNoFollow()) {
                // Security indicator bits are 0x01 noindex, 0x02 nofollow and 0x04 truncated
                // archive. They combine, e.g. a truncated archive marked nofollow gives 0x07.
                sec |= 0x02;
            }
            if (rec.isNoIndex()) {
                sec |= 0x01;
            }
            if (rec.isArchiveTruncated()) {
                sec |= 0x04; //set SECBIT_ARCHIVE_TRUNCATED_PAGE 0x04
                sec |= 0x01;//archives that are truncated should add secbit_noindex
            }
            // The update goes through the URLUpdater queue rather than being written to the
            // database here.
            URLUpdater.instance().enqueueRequest(
                    new URLUpdater.Request(rec.getURL().getURLHash().longValue(), rec.getNewHTTPStatus(),
                            count, rec.getCrawlDate(), recrawl, rec.getServerDate(), rec.getExpirationDate(),
                            rec.getLastModifiedDate(), rec.getNewFingerprint(), sec, rec.getHops(), rec));
        } // end-try
        catch (WebCrawlerException e) {
            throw e;
        } // end-catch
        catch (Exception e) {
            WebCrawlerException wce = new GenericException(1073743358, "URLSorter._writeURL", e);
            logger.error(wce.getCrawlerMessage());
            throw wce;
        } // end-catch

    } // end-_writeURL(CrawlRec )

    /**
     * Calculate the next recrawl date for this crawl record conforming to the configured recrawl limits. This is
     * based on whether the document actually changed & whether it had errors.
     * 
     * @param rec
     *            results from crawling
     * @return next recrawl date for this record
     */
    private int _calculateRecrawlDate(CrawlRec rec) {
        // start with previous interval
        int prev = rec.getOldCrawlIntervalSec();
        if (prev <= 0) // if no previous interval, figure a reasonable one
            prev = (Config.instance().getMaxRecrawlInterval() + Config.instance().getMinRecrawlInterval()) / 2;
        int interval = prev; // default is no change in interval

        // increase interval where there were problems when retrieving this page
        if (HTTPCategory.tempUnavailable(rec.getNewHTTPStatus())) {
            // When the status stays temporarily unavailable, the interval backs off by 1.7×, e.g.
            // 10000 becomes 17000. When the status has just turned unavailable, it shortens to
            // 0.8×, giving 8000.
            double increase = 1.7;
            if (rec.getNewHTTPStatus() != rec.getOldHTTPStatus())
                increase = 0.8;
            interval = (int) (increase * prev);
        } // end-if HTTP error code
        else if (HTTPCategory.ruledOut(rec.getNewHTTPStatus())) {
            interval = 31104000; //for not available page, recrawl after 360 days
        } // end-if HTTP error code
        else {
            // increase/decrease interval based on changes to page's fingerprint
            double factor = 0.5;
            // An unchanged fingerprint stretches the interval by 1.5×. Any change, or an old
            // fingerprint of 0, halves it, e.g. 10000 becomes 5000.
            if (rec.getOldFingerprint() != 0 && rec.getOldFingerprint() == rec.getNewFingerprint())
                factor = 1.5; //document did not change, increase interval
            interval = (int) (factor * prev);
        } // end-else not an HTTP error code

        // truncate to range bounded by minimum and maximum (specified above)
        int min = Config.instance().getMinRecrawlInterval();
        int max = Config.instance().getMaxRecrawlInterval();
        // The clamp also applies to the fixed 360-day value, so it never exceeds the configured
        // maximum.
        if (interval < min)
            interval = min;
        if (interval > max)
            interval = max;

        // return the next recrawl time
        return UnixTime.now() + interval;
    } // end-_calculateRecrawlDate(CrawlRec )

    public void insert(ArrayList epis, long sourceURLHash, int hops) throws WebCrawlerException {

        if (epis == null || epis.size() == 0)
            return;// 'if nothing to do, do nothing'

        // Once the discovered-URL limit is reached, the whole batch is dropped. The warning is
        // logged only once per run.
        int ul = Config.instance().getDiscoveredURLLimit();
        if (getNumberOfURLsDiscovered() >= ul) {
            if (!isLoggedURLLimit()) {
                setLoggedURLLimit(true);
                Message logMsg = new Message(1073743360, 67113796, new String[] { String.valueOf(ul) });
                logger.warn(logMsg);
            } // end-if
            return;
        } // end-if
        
        if (OOM.isOOM())
            return;
        
        // filter URLs of invalid characters, exclude URLs that should be excluded,
        // disallow other hosts than those allowed by the web space, etc.

        // compile a hash set of URLs to be discovered, filtered using the web space
        final int hhashSize = 16;
        HashSet hhashes = new HashSet(hhashSize);
        ArrayList filtered = new ArrayList();

        for (int i = 0; i < epis.size(); i++) {
            final CURL curl = (CURL) epis.get(i);
            if (!curl.isValid()) {
                logger.info(new GenericException(1073743360, "Discarding invalid URL, reason=" + curl.getStatus()
                        + ": " + curl.badString()).getCrawlerMessage());
                continue; // skip invalid URLs
            }
            // skip URLs whose path is too deep or that match the excluded URL patterns
            if (Strings.nInstances(curl.getPath(), '/', Config.instance().getMaxPathDepth()) < 0
                    || m_localWS.isExcluded(curl))
                continue; // skip excluded URLs

            // first URL of this host in the list
            if (!hhashes.contains(curl.getHostHash())) {

                if (BucketManager.instance().bucketForURL(curl) == null || !m_localWS.isAllowed(curl))
                    continue; // skip this URL since we don't crawl this site

                final Hash64 hhh = curl.getHostHash();
                hhashes.add(hhh);

                // This resets the host's next crawl date to 0 so newly discovered URLs on the host
                // can be scheduled at once.
                BucketManager.instance().updateMostRecentNextCrawlDate(hhh, 0L);

            } // end-if
            else if (!m_localWS.isAllowed(curl)) {
                continue; // skip this URL since we don't crawl this site
            }
            
            // discard the URL from further consideration if the D2 says we've seen it before
            if (m_urlBF != null && m_urlBF.contains(curl.getURLHash()))
                continue;

            filtered.add(curl);

        } // end-for

        for (Iterator it = filtered.iterator(); it.hasNext();) {

            // The limit is checked again for each URL because the counter grows while the batch is
            // queued. It logs on every batch that hits the limit, unlike the early check, which
            // logs once.
            if (getNumberOfURLsDiscovered() >= ul) {
                setLoggedURLLimit(true);
                Message logMsg = new Message(1073743360, 67113796, new String[] { String
                        .valueOf(ul) });
                logger.warn(logMsg);
                break;
            } // end-if

            final CURL curl = (CURL) it.next();
            // A false return means the hash was already present. This catches duplicates inside
            // the same batch, which the contains check above cannot see because nothing was
            // inserted yet.
            if (m_urlBF != null && !m_urlBF.insert(curl.getURLHash()))
                continue;

            // A publication date in the future is passed as the scheduled date, so the URL is not
            // crawled before it.
            if (curl.getPubDate() > UnixTime.now()) {
                URLInserter.instance().enqueueRequest(
                        new URLInserter.Request(curl.getHostHash().longValue(), curl.getURLHash().longValue(),
                                sourceURLHash, UnixTime.now(), curl.getPubDate(), hops, curl.toString()));
            } else
                URLInserter.instance().enqueueRequest(
                        new URLInserter.Request(curl.getHostHash().longValue(), curl.getURLHash().longValue(),
                                sourceURLHash, UnixTime.now(), hops, curl.toString()));
        } // end-for

    } // end-insert(ArrayList)

    /**
     * Load D2 & fingerprints from DB. This is done in the main controller thread after filters are created.
     */
    private void _loadFilters() throws Exception {
        String STEP = "load Bloom filters";
        
        // make query to fill D2 & fingerprint filters
        ResultSet rs = null;
        String query = "SELECT urlhash,fingerprint,HTTPCODE,HOSTHASH,RECRAWLDATE FROM %s.url";
        int nSeen = 0;
        int nAdded = 0;
        DBStatement dbs = null;

        try { // into finally
            dbs = new DBStatement(query, _getDBConnection());
            rs = dbs.executeQuery();

            // loop over all rows
            final BucketManager bm = BucketManager.instance();
            while (true) {

                // get the next URL record from SQL page
                if (!rs.next())
                    break;
                // Stopping here skips the completion notice, but the finally block still adds
                // nAdded to the discovered counter and closes the result set and statement.
                if (OOM.isOOM())
                    return;

                // read the fields for this iteration
                final long urlhash = rs.getLong(1);
                final int fp = rs.getInt(2);
                final int code = rs.getInt(3);
                final long hosthash = rs.getLong(4);
                // The table stores the recrawl date in seconds. It is scaled to milliseconds for
                // the bucket manager, e.g. 1000 becomes 1000000.
                final long date = rs.getLong(5) * 1000L;
                // The saved-page counter is seeded from rows already stored with status 200.
                // calculateSavedPages then keeps it current through status transitions.
                if(code == HTTPStatus.S_OKAY)
                	incrNumOfSavedPages();

                // decide whether to insert fingerprints
                boolean useFP = !rs.wasNull();

                nSeen++;

                // check D2 for this URL, and insert if it's not there.
                if (m_urlBF != null) {
                    // An insert that returns true means the hash was not yet in the filter, so
                    // nAdded counts distinct URLs only. When there is no filter, every row counts.
                    if (m_urlBF.insert(urlhash))
                        nAdded++;
                } else
                    nAdded++;

                // insert this fingerprint if it's available
                if (useFP && m_fpBF != null)
                    m_fpBF.insert(fp);

                // update recrawl date
                bm.updateMostRecentNextCrawlDate(new Hash64(hosthash), date);

            } // end-forever

            logger.info(new OpCompletedNotice(1073743361, STEP).getCrawlerMessage());
        } // end-try
        catch (Exception e) {
            throw new OperationFailedException(1073743361, STEP, e);
        } // end-catch
        finally {
            // add the number of URLs discovered from the URL table to the discovered counter
            URLInserter.instance().addDiscoveredURLCounter(nAdded);
            // clean up
            try {
                if (rs != null)
                    rs.close();
                rs = null;
            } catch (Exception ee) {
            }
            ;
            try {
                if (dbs != null)
                    dbs.close();
                dbs = null;
            } catch (Exception ee) {
            }
            ;
            logger.info(new Message(1073743361, 402653901, "Saw " + nSeen + " URLs; loaded "
                    + getNumberOfURLsDiscovered() + " into filters"));
        } // end-finally

    } // end-_loadFilter()

    private DBConnection _getDBConnection() throws InterruptedException, SQLException, WebCrawlerException {
        // check cached reference and create on demand
        if (m_dbConnection == null) {
            // The connection is created once on first use and then reused for the life of the
            // instance.
            m_dbConnection = DBConnectionManager.instance().createConnection(s_agent);
        } // end-if

        return m_dbConnection;

    } // end-_getDBConnection()

    // ****************************************************************
    //
    // Singleton functionality
    //
    // ****************************************************************

    /**
     * Return the live instance, creating it on first use.
     * 
     * @return The live URLSorter instance
     */
    public static URLSorter instance() throws WebCrawlerException {
        // Creation is synchronized so concurrent first calls share one instance.
        synchronized (s_instanceLock) {
            if (s_instance == null)
                s_instance = new URLSorter();
        }
        return s_instance;
    } // end-instance()

    /**
     * For singleton instance creation. Never instantiate me!
     */
    private URLSorter() throws WebCrawlerException {
        super(s_agent);
    }

    private static URLSorter s_instance = null;
    private static final Object s_instanceLock = new Object();

    /**
     * Called when we're on the ragged edge of OOM. Set data members to flush memory.
     */
    public void triggerOOM() {
        // Dropping both filters frees their memory. Afterwards, URL de-duplication stops and every
        // page with content counts as fresh.
        m_urlBF = null;
        m_fpBF = null;
    }

    private synchronized boolean isLoggedURLLimit() {
        return isLoggedURLLimit;
    } // end-isLoggedURLLimit()

    /** 
     * Method setLoggedURLLimit.
     * @param isLoggedURLLimit
     */
    private synchronized void setLoggedURLLimit(boolean isLoggedURLLimit) {
        this.isLoggedURLLimit = isLoggedURLLimit;
    } // end-setLoggedURLLimit(boolean)


    /**
     * Get numOfSavedPages property.
     *
     * @return long - the number of saved pages.
     */
    public long getNumOfSavedPages() {
        // All access to the saved-page counter goes through lockForSavedPages, which _clientInit
        // creates. The counter must not be touched before init.
        synchronized (lockForSavedPages) {
            return numOfSavedPages;
        }
    }

    /**
     * Set number of saved pages.
     *
     * @param pages The pages to set.
     */
    public void setNumOfSavedPages(long pages) {
        synchronized (lockForSavedPages) {
            numOfSavedPages = pages;
        }
    }

    /**
     * Increment 1 to numOfSavedPages.
     */
    public void incrNumOfSavedPages() {
        synchronized (lockForSavedPages) {
            ++numOfSavedPages;
        }

    }

    /**
     * Decrement 1 from numOfSavedPages.
     */
    public void decrNumOfSavedPages() {
        synchronized (lockForSavedPages) {
            --numOfSavedPages;
        }
    }

    /**
     * calculate the new number pages
     * @param newCode
     * @param oldCode
     */
    private void calculateSavedPages(int newCode, int oldCode) {
        if (newCode == oldCode) //no change
            return;
        // Only transitions into or out of status 200 change the count. Other status changes leave
        // it as is.
        if (newCode == HTTPStatus.S_OKAY) { //increase number of saved pages
            incrNumOfSavedPages();
        } else if (oldCode == HTTPStatus.S_OKAY) { //decrease number of saved pages
            decrNumOfSavedPages();
        } // end-else
        // The limit message is recorded only once. It also puts an error into the job status and
        // asks the crawl to stop.
        if (getNumOfSavedPages() > Config.instance().getValidURLLimit() && !isLoggedValidURLLimit()) {
            setLoggedValidURLLimit(true);
            StringBuffer buf = new StringBuffer(1024);
            buf.append("The number of saved URLs reached the value configured for the maximum number of unique documents: ")
                    .append(Config.instance().getValidURLLimit())
                    .append(".")
                    .append(" In the enterprise search administration console, edit the crawler properties for the Web crawler. On the Advanced Web Crawler Properties page, increase the Maximum number of URLs value and the Maximum number of unique documents value. ");
            Message logMsg = new Message(1073744539, 402654392, buf.toString());
            logger.error(logMsg);
            WebCrawlerException wce = new WebCrawlerException(logMsg);
            Ant.instance().getAntStatus().addMessageStatus(wce); //error overload must be recorded in jobstatus
            //now stop crawling
            Ant.instance().requestStopCrawling();
        } // end-if
    } // end-addNewSavedPages

    /**
     * Method isLoggedValidURLLimit.
     * 
     * @return boolean
     */
    private boolean isLoggedValidURLLimit() {
        return isLoggedValidURLLimit;
    } // end-isLoggedValidURLLimit()

    /**
     * Method setLoggedValidURLLimit.
     * 
     * @param b
     */
    private void setLoggedValidURLLimit(boolean b) {
        // Unlike the URL-limit flag, this flag is read and written without synchronization.
        isLoggedValidURLLimit = b;
    }

    // ///////////////////////////////////////////////////////////////////
    // Methods to handle removing
    // removing queue generation, removed doc URL queue generation
    // ///////////////////////////////////////////////////////////////////

    /**
     * @param rec
     * @throws WebCrawlerException
     */
    private void _removeURL(CrawlRec rec) throws WebCrawlerException {
        try {
            // The removing bucket is set before the request is queued, and only when the record
            // carries a bucket.
            if (rec.getBucket() != null)
                URLRemover.instance().setRemovingBucket(rec.getBucket());
            URLRemover.instance().enqueueRequest(
                    new URLRemover.Request(rec.getURL().getURLHash().longValue(), rec.isFeed()));
        } // end-try
        catch (WebCrawlerException e) {
            throw e;
        } // end-catch
        catch (Exception e) {
            WebCrawlerException wce = new GenericException(1073744697, "URLSorter._removeURL", e);
            logger.error(wce.getCrawlerMessage());
            throw wce;
        } // end-catch
    } // end-_removeURL(CrawlRec )

    /**
     * Checks whether the URL needs to be removed or not
     * 
     * @param code
     * @return true if the URL needs to be removed
     */
    public boolean isRemovedURL(int code) {
        // Code 760 is always treated as a removal, whatever the configured list holds.
        if (code == HTTPStatus.S_WEBSPACE)
            return true;
        if (listOfRemovalCode == null)
            return false;
        String codeStr = String.valueOf(code);
        // The configured removal codes are held as strings, so the code is compared in its decimal
        // text form.
        return listOfRemovalCode.contains(codeStr);
    } // end-isRemovedURL(int )

    /**
     * Process removing the removal check results for one crawl. This is similar to
     * {@link #processCrawlResults(CrawlRec)} but removal codes are queued for removal.
     * 
     * @param rec
     *            results from crawling
     */
    public void processCrawlResultsForRemoval(CrawlRec rec) {
        try {
            if (rec.doWriteRDS()) {
                try {
                    // The removed-document record is written only when a page goes from having
                    // parser content to not having it.
                    if (isPublished(rec.getOldHTTPStatus()) && (!isPublished(rec.getNewHTTPStatus())))
                        rdsWriter.writeRDS(rec);
                } // end-try
                catch (WebCrawlerException e) {
                    ByteArrayOutputStream s = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(s);
                    e.printStackTrace(ps);
                    logger
                            .warn(new GenericException(1073744760, "processing crawl results for " + rec
                                    + ": " + s.toString("UTF-8")).getCrawlerMessage());
                    // When the removed-document write fails, the record is marked with status 9000
                    // and noindex. Neither removal nor normal processing runs for it.
                    rec.setNewHTTPStatus(HTTPStatus.S_URL_FOR_REMOVAL);
                    rec.setNoIndex(true);
                    return;
                } // end-catch
            } // end-if

            // Removal codes go to the URLRemover. All other results take the normal path,
            // including outlink discovery.
            if (isRemovedURL(rec.getNewHTTPStatus()))
                _removeURL(rec);
            else
                processCrawlResults(rec);

        } // end-try
        catch (WebCrawlerException fe) {
            logger.error(fe.getCrawlerMessage());
        } // end-catch
        catch (Exception e) {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(s);
            e.printStackTrace(ps);
            logger.error(new GenericException(1073744760, "processing removed crawl results for " + rec
                    + ":" + e.toString() + s.toString(), e).getCrawlerMessage());
        } // end-catch
    } // end-processCrawlResultsForRemoval(CrawlRec)

    /**
     * @param newStatus
     * @return true if the status has content for the parser
     */
    private static boolean isPublished(int newStatus) {
        // Published means the status carries content for the parser.
        return HTTPCategory.hasContentForParser(newStatus);
    }

} // End-class URLSorter
