/*
 * Crawler exception under code 67113720 with feature and file names; the IOException goes only
 * into the Message, not to the superclass as a cause.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

import java.io.IOException;

public class FeatureInitFromFileFailedException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113720;
	public FeatureInitFromFileFailedException( int what, String featureName , String fileName , IOException cause ) {
		super(new Message(what,MSG_CODE,new Object[] { featureName , fileName },cause));
	}

}
