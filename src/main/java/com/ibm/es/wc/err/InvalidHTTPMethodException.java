/*
 * Passes the caller's argument array unchanged into a message under a fixed code, so callers set
 * the order and number of arguments.
 */
package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/* Invalid HTTP method. */
public class InvalidHTTPMethodException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;

		public InvalidHTTPMethodException(int functionCode, Object[] args) {
			super(new Message(functionCode, MSG_CODE, args));
		}
		private static final int MSG_CODE = 0x40012DB;
	}
