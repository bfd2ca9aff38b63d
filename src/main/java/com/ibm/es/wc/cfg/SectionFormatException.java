/*
 * Signals a malformed configuration section; carries its Message through to WebCrawlerException.
 */
package com.ibm.es.wc.cfg;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class SectionFormatException
					extends WebCrawlerException
{
	private static final long serialVersionUID = 1L;

	public SectionFormatException(Message msg)
	{
		super(msg);
	}
}
