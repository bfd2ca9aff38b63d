package com.ibm.es.wc.scan;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.db.DBConstants;
import com.ibm.es.wc.dns.DNSResolveUtil;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.RDException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.err.http.DownloadFailedException;
import com.ibm.es.wc.err.net.InvalidURLException;
import com.ibm.es.wc.http.HTTPCategory;
import com.ibm.es.wc.http.HTTPStatus;
import com.ibm.es.wc.http.commons.HttpClientWrapper;
import com.ibm.es.wc.net.CURL;
import com.ibm.es.wc.sql.CrawlRec;
import com.ibm.es.wc.util.Hash64;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RobotResolver {
	
	private static Logger logger = LogManager.instance().getLogger(RobotResolver.class);

	private static final int MAX_REDIRECT = 10;

	private FBAProcessor         m_fbaHandler     = new FBAProcessor();

	
	public void resolveDNSAndRobots() {
		
		boolean result = true;

		/*****************************************************************************
		 * Download & resolve DNS for hosts in the buckets.
		 *****************************************************************************/
		LinkedList bucketsForDNSUpdate = BucketManager.instance().getBucketsForDNSUpdate();
		if (bucketsForDNSUpdate.size() > 0)  {

			logger.debug(0, "DNS scan is starting.");

			logger.debug(0, "DNS scan (" + bucketsForDNSUpdate.size() + " hosts) completed successfully.");

			DNSResolveUtil._resolve(bucketsForDNSUpdate);
		}
		/*****************************************************************************
		 * Download Robots.txt for the buckets.
		 *****************************************************************************/
		LinkedList bucketsForRobotsUpdate = BucketManager.instance().getBucketsForRobotsUpdate();
		if (bucketsForRobotsUpdate.size() > 0)  {

			logger.debug(0, "Robots scan is starting.");
			
			logger.debug(0, "Robots scan (" + bucketsForRobotsUpdate.size() + " hosts) completed successfully.");

			/*****************************************************************************
			 * Download & process Robots.txt for hosts that are originally marked as Volatile.
			 *****************************************************************************/
			logger.debug(0, "Robots volatile download is starting.");
			int maxRetries = 2;
			for (int currentRetry = 0; currentRetry < maxRetries; currentRetry++) {
				// The first attempt passes false, so failures are audited in the first-attempt
				// form; later attempts pass true. With maxRetries of 2 each pass runs at most
				// twice, and a failed attempt still sleeps even when it is the last one.
				result = downloadAllRobots(bucketsForRobotsUpdate, true, currentRetry > 0);
				if (!result) {
					sleepForRetry();
				} else {
					break;
				}
			}
			logger.debug(0, "Robots volatile download (" + bucketsForRobotsUpdate.size() + " hosts left) completed successfully.");

			/*****************************************************************************
			 * Download & process Robots.txt for hosts that are originally marked as NonVolatile.
			 *****************************************************************************/
			logger.debug(0, "Robots nonvolatile download is starting.");
			for (int currentRetry = 0; currentRetry < maxRetries; currentRetry++) {
				result = downloadAllRobots(bucketsForRobotsUpdate, false, currentRetry > 0);
				if (!result) {
					sleepForRetry();
				} else {
					break;
				}
			}
			logger.debug(0, "Robots nonvolatile download (" + bucketsForRobotsUpdate.size() + " hosts left) completed successfully.");
		}
	}

	private void sleepForRetry() {
		try {
			// The interval is in seconds; the long literal makes the multiply 64-bit, so a large
			// interval like 3,000,000 s gives 3,000,000,000 ms with no int overflow.
			Thread.sleep(Config.instance().getURLScanIntervalSec() * 1000l);
		} catch (InterruptedException e) {
			// Restore the thread's interrupted status and go on.
			Thread.currentThread().interrupt();
		}
	}

	class RobotsTask implements Runnable {
		Bucket bucket;
		boolean retry;
		boolean result;
		
		public RobotsTask(Bucket b, boolean r) {
			this.bucket = b;
			this.retry = r;
			result = false;
		}

		@Override
		public void run() {
			result =  downloadRobots(bucket, retry); 
		}
		
		public boolean getResult() {
			return result;
		}
		
		public Bucket getBucket() {
			return bucket;
		}
	}

	/**
	 * Volatile pass submits only buckets whose isVolatile() is true; the non-volatile pass submits
	 * every bucket still in the list. Each submitted bucket is removed from the shared list, so
	 * the list holds only unsubmitted or aborted buckets and the return value is true only when it
	 * ends empty. The list must be a List<Bucket> that supports ListIterator.remove.
	 */
	private boolean downloadAllRobots(List<Bucket> buckets, boolean isVolatile, boolean currentRetry){
		if (buckets.isEmpty()) {
			return true;
		}

		// For large number of buckets, we need to have a limit on how may URLs we are crawling in parallel.
		ExecutorService executorService = Executors.newFixedThreadPool(Config.instance().getCrawlRate());

		try {
			Bucket b;
			for (ListIterator<Bucket> iter = buckets.listIterator(); iter.hasNext(); ) {
				// On out-of-memory the unstarted tasks are pulled back into the list, so the
				// caller sees false and the buckets stay pending.
				if (OOM.isOOM()) {
					_abortTasks(buckets, executorService);
					return false;
				}
				b = iter.next();
				if (isVolatile && !b.isVolatile()) {
					continue;
				}
				executorService.execute(new RobotsTask(b, currentRetry));
				iter.remove();
			}
			// Stop accepting new runnables and shutdown the threads after all the scheduled threads are completed.
			executorService.shutdown();
			// Wait for a maximum of 1hr for all the threads to stop.
 			if (!executorService.awaitTermination(1, TimeUnit.HOURS)) {
				// If the timeout has expired, we will force shutdown.
 				_abortTasks(buckets, executorService);
 			}
		} catch (InterruptedException e) {
			Message msg = new Message(0, 67113780, "Interrupted during download robots.txt");
			logger.error(msg);
		}
		
		return buckets.isEmpty();
	}

	/**
	 * Every queued runnable handed back by shutdownNow is cast to RobotsTask, so this must only be
	 * used on executors that were given RobotsTask instances. Tasks already running are not
	 * re-added.
	 */
	public static void _abortTasks(List<Bucket> bucketList, ExecutorService executorService)
	{
		List<Runnable> abortedTasks = executorService.shutdownNow();

		for (Runnable r : abortedTasks) {
			bucketList.add(((RobotsTask) r).getBucket());
		}
	}

	private CrawlRec getCrawlRecForRobots(Bucket bucket) {

		CrawlRec crawlRec = new CrawlRec();

		CURL url = bucket.getRobotsTxtURL();

		if (url == null || !url.isValid()) {
			logger.error(new InvalidURLException(0, "robots", url, bucket.toString()).getCrawlerMessage());
			return null;
		}

		crawlRec.setURL(url);
		crawlRec.setBucket(bucket);
		crawlRec.setHTTPBasicProxyAuthorizationCredential(bucket.getHTTPBasicProxyAuthorizationCredential());

		return crawlRec;
	}

	/**
	 * Returns true only for a successful HTTP category code. The order holds: the bucket is marked
	 * as started and its robots text is cleared before the fetch, the result is checked, the
	 * download is marked stopped, and only then is the crawl rec handed to URLSorter.
	 */
	private boolean downloadRobots(Bucket bucket, boolean currentRetry) 
	{
	
		int           httpRC    = 0;
		CrawlRec           crawlRec = null;
		
		// When robots.txt is ignored, the bucket is recorded as having no robots file and counts
		// as success, with no download.
		if (Config.instance().isIgnoreRobotsTxt()) {
			ignoreRobots(bucket);
			return true;
		}

		//start the robots operation
		logger.debug(603989516, "Operation Robots DL" + bucket + bucket + " is starting");

		//mark bucket has robots download started
		bucket.startRobotsDownload(Config.instance().getBucketTimeout());

		//reset the robots file contents
		bucket.setRobotsTxt(null, 0, null);

		//update robots.txt retrieval times
		bucket.updateRobotsDate();

		//retrieve the robots.txt file
		crawlRec = this.getCrawlRecForRobots(bucket);

		// getCrawlRecForRobots returns null for a missing or invalid robots URL (the bucket is then
		// in S_BS_ERROR); no fetch is made.
		if (crawlRec == null) {
			return false;
		}
		CURL url = crawlRec.getURL();

		Set<Hash64> redirectsFrom = new HashSet<Hash64>();
		Set<Hash64> fbaFrom = new HashSet<Hash64>();
		try {
			// This will contain all the redirected locations.
			redirectsFrom.add(url.getHostHash());

			httpRC = retrieveRobotsTxt(bucket, crawlRec, null, redirectsFrom, fbaFrom);
		}
		catch (DownloadFailedException e) {
			if (currentRetry) {
				logger.audit(e.getCrawlerMessage());
			} else {
				logger.audit(e.getCrawlerMessage());
			}
		}
		catch (Throwable t) {
			if (currentRetry) {
				logger.audit(new RDException.Thr(603989516, bucket.toString(), t).getMessage());
			} else {
				_auditlog(t.getMessage(), 603989516);
			}
		}

		// httpRC stays 0 when retrieval threw, and checkResult classifies it like any other code.
		checkResult(bucket, httpRC);

		//mark bucket has robots download finished
		bucket.stopRobotsDownload();

		//update crawl recs
		try {
			crawlRec.setWriteRDS(false);
			URLSorter.instance().processCrawlResults(crawlRec);
			logger.debug(603989516,"Operation Robots DL "+ bucket + " URL update" + " completed successfully");
		}
		catch (WebCrawlerException e) {
			logger.audit(new OperationFailedException(603989516, "Robots DL " + bucket + " URL update", e).getCrawlerMessage());
		}
		return HTTPCategory.successful(httpRC);
	}

	private void checkResult(Bucket bucket, int httpRC) {
		//report status
		if (HTTPCategory.serverOrConnectionProblem(httpRC)) {
			//count the error in the robots fail counter
			bucket.incrRobotsFailCount();
			_auditlog("Connection Failure bucket:" + bucket.toString(), 0);
		}
		else if (HTTPCategory.robotsNotInForce(httpRC)) {
			bucket.zeroRobotsFailCount();
			logger.audit(new OpCompletedNotice(0, "Robots DL " + bucket + " (no robots file)").getCrawlerMessage());
		}
		else if (HTTPCategory.successful(httpRC)) {
			bucket.zeroRobotsFailCount();
			logger.audit(new OpCompletedNotice(0, "Robots DL " + bucket + " (robots file downloaded)").getCrawlerMessage());
		}
		else if (httpRC == HTTPStatus.S_ROBOTS_TXT_TRUNCATED) {
			bucket.incrRobotsFailCount();
			logger.audit(new RDException.Truncation(0, bucket.toString()).getCrawlerMessage());
		}
		else {
			bucket.incrRobotsFailCount();
			_auditlog("Unknown Failure bucket: " + bucket, 0);
		}
	}

	private void ignoreRobots(Bucket bucket) {

		CURL            url      = null;

		//retrieve the robots.txt url associated to this bucket
		url = bucket.getRobotsTxtURL();
		if (url == null  ||  !url.isValid()) {
			logger.error(new InvalidURLException(0, "robots", url, bucket.toString()).getCrawlerMessage());
			return;
		}

		//mark bucket has robots download started
		bucket.startRobotsDownload(Config.instance().getBucketTimeout());

		//update robots.txt retrieval times
		bucket.updateRobotsDate();

		//build the crawl rec for the robots.txt url
		CrawlRec crawlRec = new CrawlRec();
		crawlRec.setURL(url);
		crawlRec.setBucket(bucket);

		bucket.zeroRobotsFailCount();
		logger.info(new OpCompletedNotice(0, "Robots DL " + bucket + " (no robots file)").getCrawlerMessage());

		//mark bucket has robots download finished
		bucket.stopRobotsDownload();

		//update crawl recs
		try {
			crawlRec.setWriteRDS(false);
			URLSorter.instance().processCrawlResults(crawlRec);
			logger.debug(0, "Operation Robots DL "+ bucket + " URL update" + " completed successfully");
		}
		catch (WebCrawlerException e) {
			logger.error(new OperationFailedException(0, "Robots DL " + bucket + " URL update", e).getCrawlerMessage());
		}
	}

	private int retrieveRobotsTxt(Bucket bucket, CrawlRec mainCrawlRec, CrawlRec fbaCrawlRec, Set<Hash64> redirectsFrom, Set<Hash64> fbaFrom) throws WebCrawlerException 
	{
		int httpRC;
		if (fbaCrawlRec != null) {
			// If we are trying to get the FBA response, we need to force send the FBA credential.
			m_fbaHandler.handleFBA(fbaCrawlRec);
		}
		// Always uses the first resolved address of the bucket; an empty address iterator would
		// throw here.
		mainCrawlRec.setInetSocketAddress((InetSocketAddress)bucket.isaIterator(0).next());
		HttpClientWrapper client = new HttpClientWrapper(mainCrawlRec);
		client.download();
		httpRC = client.getHTTPReturnCode();
		logger.debug(0, "Robots DL " + bucket + ": status code=" + httpRC);

		// Codes that mean no server reply, such as connection failures, are returned unchanged for
		// checkResult to count.
		if (!HTTPCategory.talkedToServer(httpRC)) {
			return httpRC;
		}
		logger.debug(0, "Robots DL " + bucket + ": Connected to server");

		if (HTTPCategory.successful(httpRC)) {
			// Success
			return processRobotsTxt(bucket, client);
		}

		// Handle redirects
		if (HTTPCategory.redirect(httpRC)) {
			String location = client.getHTTPHeaderProperties().getProperty("location");
			if (location == null) {
				// 618 is returned for a missing or invalid Location header and for too many
				// redirects.
				return HTTPStatus.S_INVALID_REDIRECT;
			}
			CURL newURL = new CURL(location);
			if (!newURL.isValid()) {
				return HTTPStatus.S_INVALID_REDIRECT;
			}
			// A redirect to another robots.txt is followed once per URL hash. A redirect anywhere
			// else is treated as a form-based login and retried once per source URL with the FBA
			// credential. A repeated target falls through and returns the redirect code itself.
			if (newURL.isRobots()) {
				// Process redirected robots.txt file.
				if (redirectsFrom.add(newURL.getURLHash())) {
					return processRedirect(bucket, mainCrawlRec, redirectsFrom, fbaFrom, newURL);
				} // If this location is already next to process, do not reprocess it again.
			} else {
				// Retry the robots.txt file with the fba credential.
				if (fbaFrom.add(mainCrawlRec.getURL().getURLHash())) {
					return processAsFBA(bucket, mainCrawlRec, redirectsFrom, fbaFrom, newURL);
				} // If this location was already retried with fba, do not retry it again.
			}
		} else if (httpRC == HTTPStatus.PROXY_AUTHENTICATION_REQUIRED) {
			// Proxy authentication error.
			processProxyAuthError(bucket, mainCrawlRec);
		}
		// Handle all other return codes
		return httpRC;
	}


	private int processRobotsTxt(Bucket bucket, HttpClientWrapper client) {
		logger.debug(0, "Robots DL " + bucket + ": Successful download");

		String content = client.getContentString();
		int length = client.getContentLength();
		boolean truncated = client.isTruncated();
		CURL url = client.getURL();

		// Process robots.txt content
		logger.debug(0, "Robots DL " + bucket + ": truncated=" + truncated + ", bytes=" + length);

		if (truncated) {
			// Truncation error: disallow everything for this host
			Message msg;
			msg = new Message(0, 67113795, url.toString());
			logger.audit(msg);
			// A truncated file is replaced by a rule that disallows the whole host, stored with a
			// forced length rather than the downloaded byte count.
			bucket.setRobotsTxt("User-agent: *\nDisallow: /\n", DBConstants.TXT_ROBOTS_FORCE_OUT_LENGTH, url.toString());
			return HTTPStatus.S_ROBOTS_TXT_TRUNCATED;
		}
		else {
			bucket.setRobotsTxt(content, client.getContentLength(), url.toString());
			return client.getHTTPReturnCode();
		}
	}

	private int processRedirect(Bucket bucket, CrawlRec crawlRec, Set<Hash64> redirectsFrom, Set<Hash64> fbaFrom, CURL newURL) throws RDException.RC, WebCrawlerException
	{
		// Too many redirects; stop to avoid a redirect loop.
		if (redirectsFrom.size() > MAX_REDIRECT) {
			return HTTPStatus.S_INVALID_REDIRECT;
		}

		Bucket redirectBucket = BucketManager.instance().bucketForURL(newURL);
		if (redirectBucket == null) {
			// There is no bucket for the target URL, so the redirect cannot be followed.
			throw new RDException.RC(0, bucket.toString(), 1000);
		}

		// Resolve DNS for redirected bucket.
		if (redirectBucket.needsDNSUpdate()) {
			DNSResolveUtil.resolve(redirectBucket);
		}

		_auditlog("Redirect from " + crawlRec.getURL() + " to " + newURL, 0);

		// Update status messages for redirection (robots.txt handling)
		Ant.instance().getAntStatus().recordRecentlyCrawledURL(crawlRec.getURL());

		// The same crawl rec is re-pointed at the target, so URLSorter later records the final URL
		// and bucket, not the original.
		crawlRec.setURL(newURL);
		crawlRec.setBucket(redirectBucket);

		return retrieveRobotsTxt(redirectBucket, crawlRec, null, redirectsFrom, fbaFrom);
	}

	private int processAsFBA(Bucket bucket, CrawlRec crawlRec, Set<Hash64> redirectsFrom, Set<Hash64> fbaFrom, CURL newURL) throws WebCrawlerException
	{
		_auditlog("Redirect from " + crawlRec.getURL().toString() + " to " + newURL.toString(), 0);

		// Update status messages for redirection (robots.txt handling)
		Ant.instance().getAntStatus().recordRecentlyCrawledURL(crawlRec.getURL());

		// A redirect away from robots.txt is retried with the FBA credential: build a crawl rec
		// for the original location and socket address so the credential is sent with the request.

		CrawlRec fbaCrawlRec = new CrawlRec();
		// The FBA rec targets the current URL, not the redirect location. It is passed so the
		// credential is forced onto the request, while mainCrawlRec is what gets downloaded again.
		fbaCrawlRec.setURL(crawlRec.getURL());
		fbaCrawlRec.setBucket(crawlRec.getBucket());
		fbaCrawlRec.setInetSocketAddress((InetSocketAddress)crawlRec.getBucket().isaIterator(0).next());

		return retrieveRobotsTxt(bucket, crawlRec, fbaCrawlRec, redirectsFrom, fbaFrom);
	}

	private void processProxyAuthError(Bucket bucket, CrawlRec curRec) {
		Message msg;

		//first check to see if proxy config still exists for this bucket.
		//if not, we don't want to log a 'proxy not responding error since
		//the proxy server is no longer associated to this bucket at this point.

		HTTPProxy proxyRecord = Config.instance().getProxyRecordFor(bucket.getHostname());
		// A proxy record gives a specific error naming its host, port and user; a null user ID is
		// logged as the text "null".
		if (proxyRecord != null) {
			String hostname = proxyRecord.getProxyHostname();
			String port = proxyRecord.getProxyPort();
			String userid = proxyRecord.getUserID();
			if (userid==null) {
				userid = "null";
			}
			String[] errArgs = {hostname,port,userid};
			msg = new Message(0, 67114182, errArgs);
			logger.error(msg);
		} 
		else {
			_auditlog("407 PROXY_AUTHENTICATION_REQUIRED Error while crawling for " + curRec, 0);

		}
	}

	//audit message logger
	private static void _auditlog(String s, int errno) {
		Message msg;

		msg = new Message(errno, 402654392, s);
		logger.audit(msg);
	}
	
}
