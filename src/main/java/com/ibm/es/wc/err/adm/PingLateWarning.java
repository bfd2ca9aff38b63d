/*
 * Crawler exception under code 67113711, whose message gets the late threshold boxed into an
 * Integer as its only argument, not in an array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class PingLateWarning extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113711;
	public PingLateWarning( int what, int lateThreshold ) {
		super(new Message(what,MSG_CODE,Integer.valueOf(lateThreshold)));
	}

}
