package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** Represents an invalid character.
 * Parameters:
 * <ol><li>(String) Configuration parameter name.</li>
 * <li>(String) Invalid configuration parameter value.</li>
 * <li>(char) Invalid character.</li>
 * </ol>
 */
public class InvalidCharacterException extends WebCrawlerException {
		private static final long serialVersionUID = 8722617298076504810L;
	
		public InvalidCharacterException(int functionCode, String p1, String p2, char p3) {
			// The char is boxed so it can sit in the Object[] argument array.
			super(new Message(functionCode, MSG_CODE, new Object[] { p1, p2, Character.valueOf(p3)}));
		}
		private static final int MSG_CODE = 0x40012CF;
	}
