package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents an invalid option.
 * Parameters:
 * <ol><li>(String) Option name.</li>
 * <li>(String) Option argument.</li>
 * </ol>
 */
public class InvalidOptionException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;
	
		public InvalidOptionException(int functionCode, String p1, String p2) {
			super(new Message(functionCode, MSG_CODE, new String[] {p1, p2}));
		}
		private static final int MSG_CODE = 0x40012C3;
	}
