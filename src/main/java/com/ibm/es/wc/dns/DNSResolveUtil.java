package com.ibm.es.wc.dns;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.adm.OOM;
import com.ibm.es.wc.af.Glob;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.cfg.HTTPProxy;
import com.ibm.es.wc.cfg.ws.WebSpace;
import com.ibm.es.wc.err.DNSLookupFailureException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.err.adm.OpStartNotice;
import com.ibm.es.wc.err.cfg.NotInWSException;
import com.ibm.es.wc.scan.Bucket;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DNSResolveUtil {

	/** Logger used for logging */
	private static Logger logger = LogManager.instance().getLogger(DNSResolveUtil.class);

	public static void resolve(Bucket bkt) {
		// Clearing first means stale addresses from an earlier lookup never survive a failed one.
		bkt.clearIPAddresses();

		String op = "DNS lookup:" + bkt;
		try {
			logger.audit(new OpStartNotice(1073744694, op)
					.getCrawlerMessage());

			// Attach the proxy settings configured for this host, if any.
			HTTPProxy proxyRec = Config.instance().getProxyRecordFor(
					bkt.getHostname());
			// Proxy settings are attached before the lookup. A bucket with a proxy still counts as
			// resolved when DNS fails.
			if (proxyRec != null) {
				bkt.setProxyAddress(proxyRec.getSocketAddress());
				bkt.setHTTPBasicProxyAuthorizationCredential(proxyRec
						.getHTTPBasicCredential());
				bkt.setHTTPProxy(proxyRec);
			}

			// Perform the DNS lookup, acquire InetAddress's
			InetAddress[] inetAddresses = InetAddress.getAllByName(bkt
					.getHostname());
			if (inetAddresses == null) {
				Message m = new Message(1073744694,
						67113680, "no available InetAddress for bucket:"
								+ bkt.toString());
				logger.audit(m);
			} else {
				WebSpace ws = ((WebSpace) Glob.get("WSLocal"));
				// Only addresses the web space allows are kept. If every address is rejected, the
				// bucket falls through to the proxy or failure branch below.
				for (int i = 0; i < inetAddresses.length; i++) {
					// check the resolved addresses against the WS.
					if (ws.isAllowed(inetAddresses[i])) {
						bkt.addInetAddress(inetAddresses[i]);
					} else {
						logger.audit((new NotInWSException(
								1073744694, "DNSResolveUtil",
								inetAddresses[i].toString(), bkt.toString()))
								.getCrawlerMessage());
					}
				}
			}
		} catch (UnknownHostException uhe) {
			// An unknown host is expected and only audited. Any other exception is logged as an
			// error. Both still reach the outcome check below.
			logger.audit((new OperationFailedException(1073744694,
					op, uhe)).getCrawlerMessage());
		} catch (Exception e) {
			logger.error((new OperationFailedException(1073744694,
					op, e)).getCrawlerMessage());
		}

		// Record the outcome: direct address, proxy only, or failure
		if (bkt.getInetAddress(0) != null) {
			bkt.zeroDNSFailCount();
			logger.audit((new OpCompletedNotice(1073744694,
					op + "(direct)")).getCrawlerMessage());
		} else if (bkt.getProxyAddress() != null) {
			bkt.zeroDNSFailCount();
			logger.audit((new OpCompletedNotice(1073744694,
					op + "(proxied)")).getCrawlerMessage());
		} else {
			bkt.incrDNSFailCount();
			logger.audit((new DNSLookupFailureException(1073744694,
					"DNSResolveUtil", bkt.getHostname())).getCrawlerMessage());
		}

		// The DNS date is stamped on every path, success or failure.
		bkt.updateDNSDate();
	}

	/**
	 * Attempts to resolve a batch of buckets in parallel, removing each
	 * bucket from the list as it is handed to the thread pool.
	 * 
	 * This method will return when all hostnames are resolved or attempts to
	 * resolve all of them. Buckets whose tasks never ran (out of memory,
	 * timeout or interruption) are put back into the list.
	 * 
	 * @param bktList
	 */
	public static void _resolve(List<Bucket> bktList) {
		// Thread pool sized by the configured crawl rate
		ExecutorService executor = Executors.newFixedThreadPool(Config.instance().getCrawlRate());

		try {
			Runnable task;

			// Submit one resolve task per bucket to the executor service
			while (bktList.size() > 0) {

				// Check if OOM?
				if (OOM.isOOM()) {
					// On out-of-memory, tasks not yet started are cancelled and their buckets
					// returned to the list. The remaining unsubmitted buckets stay in it too.
					_abortTasks(bktList, executor);
					return;
				}

				// Removing before execute means the list holds only buckets that are not yet
				// handed out, until an abort adds the unstarted ones back.
				task = new ResolveTask(bktList.remove(0));
				executor.execute(task);
			}

			// Accept no more tasks
			executor.shutdown();

			// Waits for a duration of 1 hour.
			// If timeout then next step is delete all threads.
			if (!executor.awaitTermination(1, TimeUnit.HOURS))
				_abortTasks(bktList, executor);

		} catch (InterruptedException ex) {
			Message m = new Message(1073742371,
					67113780,
					"Interrupted in resolving DNS address");
			logger.audit(m);
			_abortTasks(bktList, executor);
		}
	}

	/**
	 * Abort resolve task, delete all threads.
	 * 
	 * @param bktList
	 * @param executor
	 */
	public static void _abortTasks(List<Bucket> bktList, ExecutorService executor) {
		/*
		 * Shutting down, returned tasks are resolve tasks that never
		 * started, add their buckets back to the bucket list.
		 */
		List<Runnable> remainingTasks = executor.shutdownNow();
		for (Runnable taskRemaining : remainingTasks) {
			// The cast is valid because _resolve submits only ResolveTask instances to this
			// executor.
			bktList.add(((ResolveTask) taskRemaining).getBucket());
		}
	}

	/**
	 * A task to resolve a bucket from its host name.
	 *
	 */
	private static class ResolveTask implements Runnable {
		Bucket bucket;

		public ResolveTask(Bucket bucket) {
			this.bucket = bucket;
		}

		public void run() {
			// Locking the bucket keeps other code that synchronizes on it from seeing a
			// half-updated resolve.
			synchronized(bucket) {
				resolve(bucket);
			}
		}

		public Bucket getBucket() {
			return bucket;
		}
	}
}
