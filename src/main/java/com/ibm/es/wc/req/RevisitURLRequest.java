package com.ibm.es.wc.req;

import com.ibm.es.wc.uf.RevisitURLsScanner;

/**
 * Request object (no response), to request a scan for new/modified pages.
 * 
 *
 */
public class RevisitURLRequest extends WCRequest {
	
	private long m_hash;

	public RevisitURLRequest(long hash) {
		m_hash = hash;
	}
	
	public long getHash() {
		return m_hash;
	}
	
	public Class getHandlerClass() {
		// Handled by the batch updater class nested in the scanner, not by this class.
		return RevisitURLsScanner.BatchUpdater.class;
	}

}
