package com.ibm.es.wc.err.db;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Thrown exception to report about error in database operation
 * 
 */
public class DBOperationFailedException extends WebCrawlerException {

	/**
	 * Exception serial version identifier.
	 */
	private static final long serialVersionUID = 8722617298076504810L;

	/**
	 * Internationalization message code descriptor.
	 */
	final private static int MSG_CODE = 67113752;

	/**
	 * Constructor for the exception.
	 * 
	 * @param tid
	 *            - thread id
	 * @param trigger
	 *            - trigger cause of the exception
	 * @param throwable
	 *            - associated low level exception or error
	 */
	public DBOperationFailedException(int tid, String trigger, Exception throwable) {
		// The low-level exception goes only to the message and is not passed on as the cause. This
		// differs from the cookie-table and download errors, which pass it on.
		super( new Message(tid, MSG_CODE, trigger , throwable) );
	}

}
