package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents the inability to use DNS to look up a host name.
 * Parameters:
 * <ol><li>(String) The attempted host name.</li>
 * <li>(String) The specific reason for the failure.</li>
 * </ol>
 */
public class DNSLookupFailureException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;

		public DNSLookupFailureException(int functionCode, String p1, String p2) {
			// The host name comes first and the reason second, as documented above.
			super(new Message(functionCode, MSG_CODE, new Object[] { p1, p2}));
		}
		private static final int MSG_CODE = 0x40012DC;
	}
