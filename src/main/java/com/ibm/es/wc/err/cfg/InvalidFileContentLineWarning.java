/*
 * Crawler exception under code 67113773, whose message gets the file name and the offending line,
 * the same arguments as the line exception with another code.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidFileContentLineWarning extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113773;
	public InvalidFileContentLineWarning( int what, String filename , String line  ) {
		super(new Message(what,MSG_CODE,new Object[] { filename , line }));
	}

}
