/*
 * Crawler exception under code 67113739, whose message gets the feature name and the interval; the
 * int interval is boxed into an Integer for the argument array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class PeriodicFeatureEnabledNotice extends WebCrawlerException {
    private static final long serialVersionUID = 8722617298076504810L;
	private static final int MSG_CODE = 67113739;
	public PeriodicFeatureEnabledNotice( int what, String featureName , int interval ) {
		super(new Message(what,MSG_CODE,new Object[] { featureName , Integer.valueOf(interval) } ));
	}
}
