/*
 * Configuration-specific crawler exception that only forwards a logged Message, and optionally a
 * cause, to the WebCrawlerException constructors.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class WCConfigurationException extends WebCrawlerException
{
	private static final long serialVersionUID = 1L;

	public WCConfigurationException(Message msg) {
		super(msg);
	}
	
	public WCConfigurationException(Message msg, Throwable th) {
		super(msg, th);
	}

}
