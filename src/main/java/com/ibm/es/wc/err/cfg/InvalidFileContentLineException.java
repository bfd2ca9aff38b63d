/*
 * Crawler exception under code 67113761, whose message gets the file name and the offending line
 * text; it has no line number, unlike the at-line variant.
 */
package com.ibm.es.wc.err.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class InvalidFileContentLineException extends WebCrawlerException {

    private static final long serialVersionUID = 8722617298076504810L;

	private static final int MSG_CODE = 67113761;
	public InvalidFileContentLineException( int what, String filename , String line  ) {
		super(new Message(what,MSG_CODE,new Object[] { filename , line }));
	}

}
