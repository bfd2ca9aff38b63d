package com.ibm.es.wc.dbt;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 *  Exception class for migrator
 */
public class MigratorException extends WebCrawlerException {
	private static final long serialVersionUID = 8722617298076504810L;

	/**
	 * Wraps a migrator failure message. The second constructor keeps the cause for chaining.
	 */
	public MigratorException(Message m) {
		super(m);
	}

	/**
	 * Chain exception
	 * @param m
	 * @param exception
	 */
	public MigratorException(Message m, Throwable exception) {
		super(m, exception);
	}
}
