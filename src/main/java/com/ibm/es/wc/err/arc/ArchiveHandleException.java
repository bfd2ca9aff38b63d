/*
 * Crawler exception under code 67111878 that hands the given Throwable to the Message; it is not
 * passed to the superclass as a separate cause.
 */
package com.ibm.es.wc.err.arc;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class ArchiveHandleException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67111878;
	public ArchiveHandleException( int what, Throwable t ) {
		super(new Message(what,MSG_CODE,t));
	}

}
