package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.WebCrawlerException;

/** Thrown when configuration file could not be parsed.
 */
public class ConfigurationParserException extends WebCrawlerException {
	private static final long serialVersionUID = 8722617298076504810L;

	/** Construct a exception with a <code>BaseException</code> as the causing exception.
	 * @param ex Exception.
	 */
	public ConfigurationParserException(int functionCode, BaseException ex) {
		// Only the formatted message survives; the stack and cause of the BaseException are
		// dropped.
		super(new Message(functionCode, MSG_CODE, ex.getErrorMessage().getFormattedMessage()));
	}
	/** Construct a exception with an <code>Exception</code> as the causing exception.
	 * @param ex     Exception.
	 */
	public ConfigurationParserException(int functionCode, Exception ex) {
        // getMessage() may be null for some exceptions, and that null becomes the message
        // argument.
        super(new Message(functionCode, MSG_CODE, ex.getMessage()));
    }
	private static final int MSG_CODE = 0x40012DE;
}
