/*
 * Crawler exception under code 67113719, whose message gets the operation and component name,
 * passed as a String array rather than Object array.
 */
package com.ibm.es.wc.err.adm;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class NotReadyException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113719;
	public NotReadyException( int what, String operation, String componentName  ) {
		super(new Message(what,MSG_CODE,new String[] { operation , componentName }));
	}

}
