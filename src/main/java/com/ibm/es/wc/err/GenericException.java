/*
 * Wraps a free-text context string in a message under one fixed code, and the second constructor
 * also attaches a cause.
 */
package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** WebCrawler <code>GenericException</code> is a generic exception */
public class GenericException extends WebCrawlerException {
	private static final long serialVersionUID = 8722617298076504810L;
	
	public GenericException(int functionCode, String context) {
          super (new Message(functionCode, MSG_CODE, context));
	}

	/**
	 * The cause is passed twice: into the message and to the superclass constructor.
	 */
	public GenericException(int functionCode, String context, Throwable cause) {
          super (new Message(functionCode, MSG_CODE, context, cause), cause);
	}
	
	private static final int MSG_CODE = 0x4001334;
}
