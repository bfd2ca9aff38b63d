package com.ibm.es.wc.rds;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * This exception is created when an exception occurred in writing to Discovery Server.
 */
public class SIAPIWriteException extends WebCrawlerException {

	private static final long serialVersionUID = 8722617298076504810L;
	
	/**
	 * Tells the caller whether to wait before going on; false means only the failing document is
	 * skipped.
	 */
	private boolean isWait;

	/**
	 * @param message
	 */
	public SIAPIWriteException(Message message) {
		// With no flag given, the caller is asked to wait.
		this(message, true);
	}

	/**
	 * @param message
	 * @param isWait
	 */
	public SIAPIWriteException(Message message, boolean isWait) {
		super(message);
		setWait(isWait);
	}
	
	public boolean isWait() {
		return isWait;
	}
	public void setWait(boolean isWait) {
		this.isWait = isWait;
	}
}
