/*
 * Archive-handling error carrying a logging Message, thrown by ArchiveEntryProcessor when an
 * archive cannot be processed.
 */
package com.ibm.es.wc.arc;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

public class ArchiveFileHandleException extends WebCrawlerException {

	private static final long serialVersionUID = 8722617298076504810L;
	public ArchiveFileHandleException(Message msg){
		super(msg);
	}
}
