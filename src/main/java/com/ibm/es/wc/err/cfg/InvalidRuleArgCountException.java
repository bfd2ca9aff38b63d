/*
 * Crawler exception under code 67113763, whose message gets the rule type, the actual argument
 * count boxed as an Integer, the required count as text, and the rule.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidRuleArgCountException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113763;
	public InvalidRuleArgCountException( int what, String ruleType , int argCount, String requiredArgCount, String rule  ) {
		super(new Message(what,MSG_CODE,new Object[] { ruleType , Integer.valueOf(argCount) , requiredArgCount, rule }));
	}

}
