/*
 * Crawler exception under message code 67113736, whose message gets the feature name and file name
 * as a two-element argument array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class FeatureNotEnabledNotice extends WebCrawlerException {
    private static final long serialVersionUID = 8722617298076504810L;
	private static final int MSG_CODE = 67113736;
	public FeatureNotEnabledNotice( int what, String featureName , String fileName ) {
		super(new Message(what,MSG_CODE,new Object[] { featureName , fileName }));
	}
}
