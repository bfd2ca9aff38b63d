/*
 * Crawler exception under code 67113760, whose message gets the file name, the offending line text
 * and the line number boxed into an Integer.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidFileContentAtLineException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113760;
	public InvalidFileContentAtLineException( int what, String filename , String line , int lineNo  ) {
		super(new Message(what,MSG_CODE,new Object[] { filename , line , Integer.valueOf(lineNo) }));
	}

}
