/*
 * Crawler exception under code 67113756, built from the message code alone with no message
 * arguments; only the first constructor value varies.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class SynchronousShutdownNotice extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113756;
	public SynchronousShutdownNotice( int what ) {
		super(new Message(what,MSG_CODE));
	}

}
