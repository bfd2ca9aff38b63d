/*
 * Crawler exception under code 67113699 that keeps only the cause's message text, not the cause
 * itself; a null cause fails with NullPointerException during construction.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class EntityResolutionException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113699;
	public EntityResolutionException( int what, Exception cause  ) {
		super(new Message(what,MSG_CODE,cause.getMessage()));
	}

}
