/*
 * Crawler exception under code 67113757, whose message gets the operation string directly as its
 * single argument, not wrapped in an array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class OpStartNotice extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113757;
	public OpStartNotice( int what, String operation ) {
		super(new Message(what,MSG_CODE,operation));
	}

}
