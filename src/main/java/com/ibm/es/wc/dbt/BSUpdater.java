package com.ibm.es.wc.dbt;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.scan.Bucket;
import com.ibm.es.wc.sync.BoundedPQ;
import com.ibm.es.wc.th.WCQRunnableImpl;
import com.ibm.es.wc.util.Hash64;

/**
 * This class can be used to update the bucket statuses. 
 * 
 */
public class BSUpdater extends WCQRunnableImpl {
	/**
	 * the agent string.
	 */
	public final static String s_agent = "BSUpd";

	/**
	 * Each queue holds host hashes, all put at priority 0. The bound array's single entry is
	 * passed to BoundedPQ as given.
	 */
	private BoundedPQ m_upgradeQueue = new BoundedPQ(new int[] { 100 });
	private BoundedPQ m_downgradeQueue = new BoundedPQ(new int[] { 100 });
	
	public BSUpdater() throws WebCrawlerException {
		super(s_agent);
		// Sizes are passed to the base runnable as given; their meaning is set there.
		this._setQueueSizes(new int[] { 10, 2 });
	}

	/**
	 * Upgrade and downgrade requests only queue the host hash. An execute request, or one that
	 * answers false to all three tests, does nothing here.
	 */
	protected void _processRequest(WCRequest req) throws Exception {
		BSUpdateRequest bsUpd = (BSUpdateRequest) req;

		if (bsUpd.isUpgradeRequest()) {
			this.m_upgradeQueue.put(bsUpd.getHostHash(), /* thisPri */0);
		} else if (bsUpd.isDowngradeRequest()) {
			this.m_downgradeQueue.put(bsUpd.getHostHash(), /* thisPri */0);
		} else if (bsUpd.isExecuteRequest()) {
		}
	}

	/*
	 * interior class definitions
	 */

	/**
	 * Base class for BSUpdater requests. Do not instantiate this class.
	 */
	public static class BSUpdateRequest extends WCRequest {
		/**
		 * The base request carries no host. Only the upgrade and downgrade subclasses return a
		 * non-null hash.
		 */
		public Hash64 getHostHash() {
			return null;
		}

		public boolean isUpgradeRequest() {
			return false;
		}

		public boolean isDowngradeRequest() {
			return false;
		}

		public boolean isExecuteRequest() {
			return false;
		}

		/**
		 * Every subclass inherits this, so all BSUpdater requests are routed to this handler.
		 */
		public Class getHandlerClass() {
			return BSUpdater.class;
		}
	}

	/**
	 * Used to request an execute update on the bucket statuses table.
	 */
	public static class BSUpdateExecuteRequest extends BSUpdateRequest {
		public boolean isExecuteRequest() {
			return true;
		}
	}

	/**
	 * Used to request a status upgrade on a single bucket.
	 */
	public static class BSUpdateUpgradeRequest extends BSUpdateRequest {
		private Hash64 m_hostHash;

		/**
		 * The hash is read once at construction. bkt must not be null.
		 */
		public BSUpdateUpgradeRequest(Bucket bkt) {
			m_hostHash = bkt.getHostHash();
		}

		public Hash64 getHostHash() {
			return m_hostHash;
		}

		public boolean isUpgradeRequest() {
			return true;
		}

	};

	/**
	 * Used to request a status downgrade on a single bucket.
	 */
	public static class BSUpdateDowngradeRequest extends BSUpdateRequest {
		private Hash64 m_hostHash;

		public BSUpdateDowngradeRequest(Bucket bkt) {
			m_hostHash = bkt.getHostHash();
		}

		public Hash64 getHostHash() {
			return m_hostHash;
		}

		public boolean isDowngradeRequest() {
			return true;
		}

	};
}
