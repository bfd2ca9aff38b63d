/*
 * Crawler exception under code 67113738 with the file name and the boxed interval as arguments;
 * the cause goes both into the Message and to the superclass.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class ConfigFileLoadFailedException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113738;
	public ConfigFileLoadFailedException( int what, String filename, int interval, Exception t  ) {
		super(new Message(what,MSG_CODE,new Object[] { filename, Integer.valueOf(interval) },t),t);
	}

}
