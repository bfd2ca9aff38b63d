package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/** WebCrawler <code>EncodingException</code> indicates that a requested character encoding is unsupported.
 */
public class EncodingException extends WebCrawlerException {  
	/** Encoding exception constructor.
	 * @param encoding     Requested encoding.
   * @param description  Exception description.
   * @param cause        <code>Exception</code> that caused this <code>EncodingException</code>.
	 */
	public EncodingException(int functionCode, String encoding, String description, Exception cause) {
		// The cause is handed only to the Message. It is not chained with the super(…, cause) form
		// that GenericException uses.
		super(new Message(functionCode, MSG_CODE, new String[] {encoding, description}, cause));
	}
	private static final long serialVersionUID = 8722617298076504810L;
	private static final int MSG_CODE = 0x400131B;
}
