/*
 * Builds a one-argument message from the caller's string under a fixed code, tagged with the
 * caller's function code.
 */
package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/* String containing the form name. */
public class FBAFormLacksIDException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;

		public FBAFormLacksIDException(int functionCode, String p1) {
			super(new Message(functionCode, MSG_CODE, p1));
		}
		private static final int MSG_CODE = 0x40012DD;
	}
