/*
 * Crawler exception for robots rules, built from a logging Message with an optional cause, both
 * passed to WebCrawlerException.
 */
package com.ibm.es.wc.cfg.ws;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class RobotsRuleException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;
	public RobotsRuleException(Message msg)
    {
        super(msg);
    }
	public RobotsRuleException(Message msg, Throwable t)
    {
        super(msg, t);
    }      
}
