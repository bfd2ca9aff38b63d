/*
 * Crawler exception under code 67113762 with the rule type and rule text as arguments.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidRuleException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113762;
	/**
	 * This constructor attaches the cause both to the Message and to the superclass.
	 */
	public InvalidRuleException( int what, String ruleType , String rule, Exception t  ) {
		super(new Message(what,MSG_CODE,new Object[] { ruleType , rule },t),t);
	}

	/**
	 * This constructor has no cause.
	 */
	public InvalidRuleException( int what, String ruleType , String rule ) {
		super(new Message(what,MSG_CODE,new Object[] { ruleType , rule } ));
	}

}
