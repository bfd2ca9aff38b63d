package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Exception thrown by Prefetch
 */
public class PrefetchException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113753
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113753; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param tries the number of tries
   * @param url the URL with the error
   */
  public PrefetchException(int msgID, String url, int tries) {
    // The inserts are ordered tries and then url, which is the reverse of the parameter order.
    // Swapping them would change the message text.
    super(new Message(msgID, MSG_CODE, new Object[] {tries, url}));
  }
}
