/*
 * Crawler exception under code 67113712, whose message gets the request name and an identifier of
 * any type as a two-element array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class UnrecognizedRequestWarning extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113712;
	public UnrecognizedRequestWarning( int what, String requestName, Object id  ) {
		super(new Message(what,MSG_CODE,new Object[] { requestName , id }));
	}

}
