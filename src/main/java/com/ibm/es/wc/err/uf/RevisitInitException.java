package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * RevisitInitException is thrown when the revisit initialization fails
 */
public class RevisitInitException extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113748
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113748; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param th the original exception
   */
  public RevisitInitException(int msgID, Exception th) {
    // th is the only message argument and is also chained as the cause.
    super(new Message(msgID, MSG_CODE, th), th);
  }
}
