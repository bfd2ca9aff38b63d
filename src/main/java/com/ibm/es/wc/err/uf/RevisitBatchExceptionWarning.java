package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Caught if the revisit batch continuously fails, and the revisit thread must be stopped
 */
public class RevisitBatchExceptionWarning extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113747
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113747; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   * @param original the original exception
   */
  public RevisitBatchExceptionWarning(int msgID, Exception original) {
    // The whole exception, not just its text, goes into the Message, and it is also chained as the
    // cause.
    super(new Message(msgID, MSG_CODE, original), original);
  }
}
