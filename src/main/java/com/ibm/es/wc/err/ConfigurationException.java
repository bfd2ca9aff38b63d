/*
 * Wraps a failure as a configuration error under one fixed code, keeping only the cause's text: a
 * BaseException cause gives its formatted error message, and any other exception gives
 * getMessage().
 */
package com.ibm.es.wc.err;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.oss.BaseException;
import com.ibm.es.wc.WebCrawlerException;

/** Represents a configuration failure. */
public class ConfigurationException extends WebCrawlerException {
  private static final long serialVersionUID = 8722617298076504810L;

	public ConfigurationException(int functionCode, BaseException cause) {
		super(new Message(functionCode, MSG_CODE, cause.getErrorMessage().getFormattedMessage()));
	}
	public ConfigurationException(int functionCode, Exception cause) {
		super(new Message (functionCode, MSG_CODE, cause.getMessage()));
	}
	private static final int MSG_CODE = 0x40012CE;
}
