/*
 * Crawler exception under code 67113764, whose message gets the rule type, the rejected protocol
 * and the full rule text as a three-element array.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidRuleBadProtoException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113764;
	public InvalidRuleBadProtoException( int what, String ruleType , String proto , String rule  ) {
		super(new Message(what,MSG_CODE,new Object[] { ruleType , proto , rule }));
	}

}
