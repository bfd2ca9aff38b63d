package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a missing argument to an option.
 *  Parameters:
 * <ol><li>(String) Option argument name (example: "File name").</li>
 * <li>(String) Option name.</li>
 * </ol>
 */
public class MissingArgumentException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;
	
		public MissingArgumentException(int functionCode, String p1, String p2) {
			// The argument name comes first and the option name second.
			super(new Message(functionCode, MSG_CODE, new String[] {p1, p2}));
		}
		private static final int MSG_CODE = 0x40012C4;
	}
