package com.ibm.es.wc.err.uf;

import com.ibm.es.crawler.utilities.logging.Message;
import com.ibm.es.wc.WebCrawlerException;

/**
 * Caught if the DL commit table could not be cleared on Revisit
 */
public class RevisitNoTableWarning extends WebCrawlerException {
  /**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8722617298076504810L;
	
  /**
   * message code<pre>
   * Value   : 67113742
   * Bit     : 26
   * </pre> 
   */
  private final static int MSG_CODE = 67113742; 
  
  /**
   * This constructor sets up the specific message code for the message ID and exception message
   * @param msgID the message ID for the crawl error message
   */
  public RevisitNoTableWarning(int msgID) {
    // There are no inserts and no cause, so the code pair alone identifies the condition.
    super(new Message(msgID, MSG_CODE));
  }
}
