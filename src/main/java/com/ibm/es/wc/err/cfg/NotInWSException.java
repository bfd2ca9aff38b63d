/*
 * Crawler exception under code 67113776, whose message gets a name, a field and that field's value
 * as a three-element argument array.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class NotInWSException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113776;
	public NotInWSException( int what, String name , String field, String value  ) {
		super(new Message(what,MSG_CODE,new Object[] { name , field, value }));
	}

}
