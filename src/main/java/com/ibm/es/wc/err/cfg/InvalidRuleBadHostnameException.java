/*
 * Crawler exception under code 67113765, whose message gets the rule type, the rejected host name
 * and the full rule text as a three-element array.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidRuleBadHostnameException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113765;
	public InvalidRuleBadHostnameException( int what, String ruleType , String hostname, String rule ) {
		super(new Message(what,MSG_CODE,new Object[] { ruleType , hostname , rule }));
	}

}
